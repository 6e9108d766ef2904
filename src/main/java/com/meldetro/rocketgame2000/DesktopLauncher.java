package com.meldetro.rocketgame2000;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.meldetro.rocketgame2000.stubs.AdBanner;
import com.meldetro.rocketgame2000.stubs.BillingStandIn;
import com.meldetro.rocketgame2000.stubs.DesktopTextInput;

import java.util.UUID;

/**
 * The desktop start: a 1280x720 window running the game with the desktop's parts (see README for
 * the stand-ins it uses).
 */
public class DesktopLauncher
{
	static final String APP_NAME = "Rocket Game";

	public static void main(String[] args)
	{
		run(createGame(), config());
	}

	static Lwjgl3ApplicationConfiguration config()
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(APP_NAME);
		config.setWindowedMode(1280, 720);
		config.setResizable(false);
		// the menus count frames, so they run at the 60 frames of a display's refresh also without one
		config.setForegroundFPS(60);
		return config;
	}

	// returns when the game ends
	static void run(ProVersionPurchase game, Lwjgl3ApplicationConfiguration config)
	{
		new Lwjgl3Application(game, config)
		{
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window)
			{
				return new DesktopTextInput(window);
			}
		};
	}

	static ProVersionPurchase createGame()
	{
		BaseGame.setPlatformResolver(new PurchaseHandler()
		{
		});
		// the player id is only taken the first time; afterwards the saved one is used
		return new ProVersionPurchase(new AdBanner(), false, UUID.randomUUID().toString(),
				System.getProperty("os.name") + " " + System.getProperty("os.version"), 1, APP_NAME, "Desktop",
				new EncryptedTextStore(), new FlightRecordExchange(), false)
		{
			@Override
			public void create()
			{
				super.create();
				// the purchase system logs through Gdx.app, so it gets its manager once the application runs
				getPlatformResolver().initialize(new BillingStandIn(), purchaseObserver, purchaseManager);
			}
		};
	}
}
