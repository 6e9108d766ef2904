/*
 * Stand-in for the platform's ad banner behind ActivityControl. No ad service is reached and
 * nothing is drawn: it only logs when the banner would be shown or hidden, and when it is told
 * that the pro version changed.
 */
package com.meldetro.rocketgame2000.stubs;

import com.badlogic.gdx.Gdx;
import com.meldetro.rocketgame2000.ActivityControl;

public class AdBanner implements ActivityControl
{
	@Override
	public void onProChanged()
	{
		Gdx.app.log("ads", "pro version changed");
	}

	@Override
	public void setActivityVisible(boolean visibility)
	{
		Gdx.app.log("ads", visibility ? "banner shown" : "banner hidden");
	}
}
