/*
 * Holds one current screen and forwards each application lifecycle call (resize, render, pause,
 * resume, dispose) to it whenever one is set. setScreen hides the old screen, then shows the new
 * one and sizes it to the current window. A static PurchaseHandler is shared by the whole game,
 * and log prints to standard output until the libGDX application exists.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ApplicationListener;

public abstract class BaseGame implements ApplicationListener
{

	protected com.badlogic.gdx.Screen stage;

	protected static PurchaseHandler platformResolver = null;
	public static void setPlatformResolver (PurchaseHandler resolver)
	{
		platformResolver = resolver;
		log("rg2k", "platformResolver set.");
	}
	public static PurchaseHandler getPlatformResolver()
	{
		if (platformResolver == null)
		{
			Gdx.app.debug("rg2k", "PlatformResolver is null");
		}
		return platformResolver;
	}

	@Override
	public void resize(int width, int height)
	{
		if (stage != null)
		{
			stage.resize(width, height);
		}
	}

	public void setScreen (com.badlogic.gdx.Screen inputStage)
	{
		if (stage != null)
			stage.hide();

		this.stage = inputStage;

		if (stage != null)
		{
			stage.show();
			// Sizes the new screen at once, so it does not wait for the next window resize event.
			stage.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
	}

	@Override
	public void render()
	{
		if (stage != null)
		{
			stage.render(Gdx.graphics.getDeltaTime());
		}
	}

	@Override
	public void pause()
	{
		if (stage != null)
		{
			stage.pause();
		}
	}

	@Override
	public void resume()
	{
		if (stage != null)
		{
			stage.resume();
		}
	}

	@Override
	public void dispose()
	{
		if (stage != null)
		{
			stage.hide();
		}
	}

	public com.badlogic.gdx.Screen getScreen()
	{
		return stage;
	}

	static protected void log(String feed, String message)
	{
		// Gdx.app is null before the backend starts, so log calls made then, such as from
		// setPlatformResolver, still print.
		if (Gdx.app == null)
		{
			System.out.println(feed +": "+message);
		} else {
			Gdx.app.log(feed, message);
		}
	}

}
