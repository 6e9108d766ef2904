/*
 * Starts the game once on a daemon thread named "game", with preferences kept in an absolute
 * "prefs" directory, and blocks until the main menu shows and a purchase manager exists. Tests
 * reach the render thread by posting a FutureTask through Gdx.app.postRunnable and waiting for it,
 * and frames(n) repeats an empty task n times, each waiting for at least one render pass. Key
 * helpers call the current input processor directly, while click moves the real pointer with an
 * AWT Robot, offset by the window's position. The other helpers use Gdx.app and game, so start
 * must have run first.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game the way the desktop start does, in a real 1280x720 window (under Xvfb), and lets a
 * test click into it, press keys through the game's own input processor, and run code on the
 * render thread.
 */
final class GameHarness
{
	static final File PREFERENCES = new File("prefs").getAbsoluteFile();
	static ProVersionPurchase game;
	private static Thread loop;
	private static Robot robot;

	static synchronized ProVersionPurchase start() throws Exception
	{
		// A live loop thread means the game is already up, so a repeated call returns the same
		// game and opens no second window.
		if (loop != null && loop.isAlive()) return game;
		final ProVersionPurchase started = DesktopLauncher.createGame();
		final Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
		config.setPreferencesConfig(PREFERENCES.getPath(), Files.FileType.Absolute);
		loop = new Thread(() -> DesktopLauncher.run(started, config), "game");
		// A daemon thread does not keep the JVM alive after the tests end.
		loop.setDaemon(true);
		loop.start();
		game = started;
		// Gives up after 60 seconds, or at once if the game thread has died.
		long end = System.currentTimeMillis() + 60000;
		while (!(game.getScreen() instanceof MainMenuScreen) || BaseGame.getPlatformResolver().purchaseManager == null)
		{
			if (System.currentTimeMillis() > end || !loop.isAlive()) throw new IllegalStateException("the game did not start");
			Thread.sleep(50);
		}
		frames(5);
		return game;
	}

	static boolean running()
	{
		return loop != null && loop.isAlive();
	}

	static void awaitEnd() throws InterruptedException
	{
		loop.join(20000);
	}

	static <T> T onRender(Callable<T> work) throws Exception
	{
		FutureTask<T> task = new FutureTask<>(work);
		Gdx.app.postRunnable(task);
		// An exception thrown by work comes back wrapped in an ExecutionException; after 30
		// seconds this throws a TimeoutException.
		return task.get(30, TimeUnit.SECONDS);
	}

	static void run(Runnable work) throws Exception
	{
		onRender(() -> {
			work.run();
			return null;
		});
	}

	static void frames(int count) throws Exception
	{
		for (int i = 0; i < count; i++) run(() -> { });
	}

	/** A real mouse click at (x, y) of the 1280x720 window, delivered through X. */
	static void click(int x, int y) throws Exception
	{
		if (robot == null) robot = new Robot();
		Lwjgl3Window window = onRender(() -> ((Lwjgl3Graphics) Gdx.graphics).getWindow());
		robot.mouseMove(window.getPositionX() + x, window.getPositionY() + y);
		frames(2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		frames(2);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		frames(3);
	}

	static void click(int[] bounds) throws Exception
	{
		// bounds is {x, y, width, height}, so {100, 200, 40, 20} clicks at (120, 210).
		click(bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
	}

	static void click(Button button) throws Exception
	{
		// Clicks 5 pixels inside the button's corner at (getX, getY).
		click(button.getX() + 5, button.getY() + 5);
	}

	static void keyDown(int keycode) throws Exception
	{
		run(() -> Gdx.input.getInputProcessor().keyDown(keycode));
	}

	static void keyUp(int keycode) throws Exception
	{
		run(() -> Gdx.input.getInputProcessor().keyUp(keycode));
	}

	static void key(int keycode) throws Exception
	{
		keyDown(keycode);
		keyUp(keycode);
		frames(2);
	}
}
