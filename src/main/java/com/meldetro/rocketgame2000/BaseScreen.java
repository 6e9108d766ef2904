package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

/**
 * Base of every screen: holds the game it was made for and turns the libGDX Screen calls into the
 * hooks the screens override.
 */
public abstract class BaseScreen implements Screen
{
	final ProVersionPurchase game;

	public BaseScreen(ProVersionPurchase game)
	{
		this.game = game;
	}

	@Override
	public void show()
	{
	}

	@Override
	public void resize(int width, int height)
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
		onResume();
	}

	@Override
	public void hide()
	{
		onHide();
		// every screen is made for one showing: it is released once the frame that left it has ended
		Gdx.app.postRunnable(this::dispose);
	}

	@Override
	public void dispose()
	{
		onDispose();
	}

	// the back key or the back button
	public void onBack()
	{
	}

	public void goBack()
	{
	}

	public void onHide()
	{
	}

	public void onResume()
	{
	}

	public void onDispose()
	{
	}
}
