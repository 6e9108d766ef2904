package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Test helpers for the flying jobs: own levels, per-frame driving, private state, spies. */
final class FlightKit
{
	static final int SPACE = 62, LEFT = 21, RIGHT = 22, BACK = 4, ESCAPE = 111;
	private static final Map<Integer, byte[][]> savedMaps = new HashMap<>();
	private static Object[] progress;
	private static Robot robot;

	/** A level in the legend of tools/MapGenerator (one char per tile). */
	static byte[][] level(String... rows)
	{
		byte[][] m = new byte[rows.length][];
		for (int r = 0; r < rows.length; r++)
		{
			m[r] = new byte[rows[r].length()];
			for (int c = 0; c < rows[r].length(); c++)
			{
				char ch = rows[r].charAt(c);
				m[r][c] = (byte) (ch >= 'A' && ch <= 'K' ? 20 + ch - 'A' : ".#Sv>^<bhmo12345@".indexOf(ch));
			}
		}
		return m;
	}

	/**
	 * A 14x14 box whose row 3 holds start pads at columns 3 and 5, so the rocket starts above the
	 * open column 4 and falls down it; rows 4 to 12 are given (open tiles and walls added).
	 */
	static String[] shaft(String... inner)
	{
		String[] rows = new String[14];
		rows[0] = rows[13] = "##############";
		rows[1] = rows[2] = "#............#";
		rows[3] = "#..S.S.......#";
		for (int r = 4; r <= 12; r++) rows[r] = "#" + ((r - 4 < inner.length ? inner[r - 4] : "") + "............").substring(0, 12) + "#";
		return rows;
	}

	/** Falls straight from the start onto a goal entered moving down. */
	static final String[] DROP_ON_GOAL = shaft("", "vvvvvvvvvvvv");

	/** Puts the level at (world, level) of all_maps until restore() and starts a GameScreen on it. */
	static GameScreen fly(int world, int level, String... rows) throws Exception
	{
		savedMaps.putIfAbsent(world * 8 + level, Assets.allMaps[world][level]);
		Assets.allMaps[world][level] = level(rows);
		return play(world, level);
	}

	/** Starts a GameScreen on (world, level) of all_maps. */
	static GameScreen play(int world, int level) throws Exception
	{
		GameSettings.currentWorld = world;
		GameSettings.currentLevel = level;
		return GameHarness.onRender(() -> {
			GameHarness.game.setScreen(new GameScreen(GameHarness.game));
			return (GameScreen) GameHarness.game.getScreen();
		});
	}

	/** Keeps the progress the tests change, to be put back by restore(), and starts from none. */
	static void keep() throws Exception
	{
		GameHarness.start();
		progress = new Object[] {copy(GameSettings.worldUnlocked), copy(GameSettings.levelCompleted), copy(GameSettings.levelGold),
				copy(GameSettings.levelHighscore), copy(GameSettings.levelBestScoreRecorded), copy(GameSettings.levelBestPlayersScore),
				copy(GameSettings.levelTries), copy(GameSettings.levelTriesUntilSilver), copy(GameSettings.levelTriesUntilGold),
				GameSettings.score, GameSettings.isFullVersion, GameSettings.ghostEnabled, GameSettings.currentWorld, GameSettings.currentLevel};
		freshProgress();
	}

	/** Restores the level, the progress and the flight records, and leaves a fresh main menu. */
	static void restore(int... records) throws Exception
	{
		for (Map.Entry<Integer, byte[][]> e : savedMaps.entrySet()) Assets.allMaps[e.getKey() / 8][e.getKey() % 8] = e.getValue();
		savedMaps.clear();
		for (int n : records) new File("bf_" + n).delete();
		if (GameHarness.running())
		{
			GameHarness.run(() -> {
				if (progress != null)
				{
					int i = 0;
					GameSettings.worldUnlocked = (boolean[]) progress[i++];
					GameSettings.levelCompleted = (boolean[][]) progress[i++];
					GameSettings.levelGold = (boolean[][]) progress[i++];
					GameSettings.levelHighscore = (int[][]) progress[i++];
					GameSettings.levelBestScoreRecorded = (int[][]) progress[i++];
					GameSettings.levelBestPlayersScore = (int[][]) progress[i++];
					GameSettings.levelTries = (int[][]) progress[i++];
					GameSettings.levelTriesUntilSilver = (int[][]) progress[i++];
					GameSettings.levelTriesUntilGold = (int[][]) progress[i++];
					GameSettings.score = (Integer) progress[i++];
					GameSettings.isFullVersion = (Boolean) progress[i++];
					GameSettings.ghostEnabled = (Boolean) progress[i++];
					GameSettings.currentWorld = (Integer) progress[i++];
					GameSettings.currentLevel = (Integer) progress[i];
					GameSettings.saveSettings(GameHarness.game);
				}
				GameHarness.game.setScreen(new MainMenuScreen(GameHarness.game));
			});
		}
		progress = null;
	}

	/** Fresh progress: nothing completed, no server scores, no full version, ghosts off. */
	static void freshProgress()
	{
		GameSettings.worldUnlocked = new boolean[14];
		GameSettings.levelCompleted = new boolean[14][8];
		GameSettings.levelGold = new boolean[14][8];
		GameSettings.levelHighscore = new int[14][8];
		GameSettings.levelBestScoreRecorded = new int[14][8];
		GameSettings.levelBestPlayersScore = new int[14][8];
		GameSettings.levelTries = new int[14][8];
		GameSettings.levelTriesUntilSilver = new int[14][8];
		GameSettings.levelTriesUntilGold = new int[14][8];
		GameSettings.isFullVersion = false;
		GameSettings.ghostEnabled = false;
	}

	private static Object copy(Object array)
	{
		if (array instanceof boolean[]) return ((boolean[]) array).clone();
		Object[] rows = ((Object[]) array).clone();
		for (int i = 0; i < rows.length; i++) rows[i] = rows[i] instanceof int[] ? ((int[]) rows[i]).clone() : ((boolean[]) rows[i]).clone();
		return rows;
	}

	/**
	 * Calls step on the render thread once after every rendered frame until it returns true
	 * (gives true) or maxFrames frames passed (gives false).
	 */
	static boolean drive(Callable<Boolean> step, int maxFrames) throws Exception
	{
		CompletableFuture<Boolean> done = new CompletableFuture<>();
		Runnable frame = new Runnable()
		{
			int count;

			@Override
			public void run()
			{
				try
				{
					if (step.call()) done.complete(true);
					else if (++count >= maxFrames) done.complete(false);
					else Gdx.app.postRunnable(this);
				}
				catch (Throwable t)
				{
					done.completeExceptionally(t);
				}
			}
		};
		Gdx.app.postRunnable(frame);
		return done.get(maxFrames / 5 + 30, TimeUnit.SECONDS);
	}

	/**
	 * Records the rocket after every frame while the screen runs, at most maxFrames: {tick, x, y,
	 * vx, vy, health, exploded (1/0)}.
	 */
	static List<double[]> record(int maxFrames) throws Exception
	{
		List<double[]> track = new ArrayList<>();
		drive(() -> {
			Rocket r = GameScreen.rocket;
			track.add(new double[] {(int) get(screen(), "ticks"), r.getX(), r.getY(), r.getVelocityX(), r.getVelocityY(), r.getHealth(),
					r.exploded ? 1 : 0});
			return screen().state != GameState.Running;
		}, maxFrames);
		return track;
	}

	static GameScreen screen()
	{
		return (GameScreen) GameHarness.game.getScreen();
	}

	static GameState state()
	{
		return screen().state;
	}

	/** Waits for the screen's state (the screen may be replaced meanwhile by a button). */
	static boolean await(GameState state, int maxFrames) throws Exception
	{
		return drive(() -> GameHarness.game.getScreen() instanceof GameScreen && state() == state, maxFrames);
	}

	/** A tap on space: starts the timer (and counts a try) without thrusting. */
	static void tapSpace() throws Exception
	{
		GameHarness.run(() -> {
			Gdx.input.getInputProcessor().keyDown(SPACE);
			Gdx.input.getInputProcessor().keyUp(SPACE);
		});
	}

	@SuppressWarnings("unchecked")
	static <V> V get(Object owner, String name) throws Exception
	{
		return (V) field(owner, name).get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception
	{
		field(owner, name).set(owner, value);
	}

	private static Field field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The value saveSettings wrote under key to the preferences file on disk (as a string). */
	static String saved(String key)
	{
		Preferences prefs = new com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences(new com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle(
				new File(GameHarness.PREFERENCES, "RocketGame"), com.badlogic.gdx.Files.FileType.Absolute));
		return String.valueOf(prefs.get().get(GameHarness.game.storeHelper.toEncryptedKey(key)));
	}

	/** Moves the real mouse to (x, y) of the window, then presses or releases its button (or neither, for null). */
	static void mouse(int x, int y, Boolean press) throws Exception
	{
		if (robot == null) robot = new Robot();
		Lwjgl3Window w = GameHarness.onRender(() -> ((Lwjgl3Graphics) Gdx.graphics).getWindow());
		robot.mouseMove(w.getPositionX() + x, w.getPositionY() + y);
		GameHarness.frames(2);
		if (press == null) return;
		if (press) robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		else robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		GameHarness.frames(2);
	}

	/**
	 * Flies the current GameScreen through waypoints (tile units, the last one is the landing
	 * spot) with the keys, one decision per frame; gives true when the level is left running.
	 */
	static boolean autopilot(double[][] wps, int maxFrames) throws Exception
	{
		double g = GameSettings.worldGravity[GameSettings.currentWorld];
		double[] s = new double[4]; // waypoint, pwm, last x, last y
		return drive(() -> {
			GameScreen screen = screen();
			if (screen.state != GameState.Running) return true;
			Rocket rocket = GameScreen.rocket;
			double x = rocket.getX() / LevelGrid.tileSize, y = rocket.getY() / LevelGrid.tileSize;
			int d = get(screen, "quarterTurns");
			double[] r = {Math.cos(d * Math.PI / 2), -Math.sin(d * Math.PI / 2)}, down = {Math.sin(d * Math.PI / 2), Math.cos(d * Math.PI / 2)};
			int wp = (int) s[0];
			boolean last = wp == wps.length - 1;
			if (!last && (Math.hypot(wps[wp][0] - x, wps[wp][1] - y) < 0.5 || Math.hypot(x - s[2], y - s[3]) > 3)) wp++;
			s[2] = x;
			s[3] = y;
			if (wp + 1 < wps.length && Math.hypot(wps[wp + 1][0] - x, wps[wp + 1][1] - y) < 1.5) wp++;
			last = wp == wps.length - 1;
			s[0] = wp;
			double gx = wps[wp][0] - x, gy = wps[wp][1] - y;
			double ex = gx * r[0] + gy * r[1], ey = gx * down[0] + gy * down[1];
			double vx = rocket.getVelocityX() * r[0] + rocket.getVelocityY() * r[1];
			double vy = rocket.getVelocityX() * down[0] + rocket.getVelocityY() * down[1];
			double dvx = Math.max(-4, Math.min(4, ex * 1.5));
			double dvy = Math.max(-Math.min(4, 0.7 * Math.sqrt(2 * 0.04 * g * Math.max(0, -ey) * 32)), Math.min(last ? 2 : 4, ey * 1.5));
			if (last && Math.abs(ex) > 0.6) dvy = Math.min(dvy, 0);
			double ax = (dvx - vx) * 5, ay = (dvy - vy) * 5, up = Math.max(0, g - ay);
			double tilt = Math.max(-75, Math.min(75, Math.toDegrees(Math.atan2(ax, Math.max(up, 1)))));
			s[1] += Math.min(20, Math.hypot(ax, up)) / 20;
			boolean thrust = s[1] >= 1 && (Math.abs(rocket.getAngle() - tilt) < 12 || up > 2 * Math.abs(ax));
			if (thrust) s[1] -= 1;
			press(SPACE, thrust);
			press(RIGHT, rocket.getAngle() < tilt - 2);
			press(LEFT, rocket.getAngle() > tilt + 2);
			return false;
		}, maxFrames);
	}

	/** Key down or up through the game's own input processor (on the render thread). */
	static void press(int key, boolean down)
	{
		if (down) Gdx.input.getInputProcessor().keyDown(key);
		else Gdx.input.getInputProcessor().keyUp(key);
	}

	/** A sprite batch that notes the regions drawn with a size or a transform. */
	static final class SpyBatch extends SpriteBatch
	{
		final List<TextureRegion> drawn = new ArrayList<>();
		SpyText text;
		List<TextureRegion> frame;
		List<String> texts;

		@Override
		public void draw(TextureRegion region, float x, float y, float width, float height)
		{
			drawn.add(region);
			super.draw(region, x, y, width, height);
		}

		@Override
		public void draw(TextureRegion region, float width, float height, Affine2 transform)
		{
			drawn.add(region);
			super.draw(region, width, height, transform);
		}
	}

	/** A text renderer that notes the centred texts. */
	static final class SpyText extends TextRenderer
	{
		final List<String> centred = new ArrayList<>();

		SpyText(SpriteBatch batch)
		{
			super(batch);
		}

		@Override
		public void drawTextCentered(BitmapFont font, String text, float x, float y)
		{
			centred.add(text);
			super.drawTextCentered(font, text, x, y);
		}
	}

	/** The number of times region is drawn in the next frame, whose draws and texts the batch keeps. */
	static int drawsNextFrame(SpyBatch batch, TextureRegion region) throws Exception
	{
		int[] calls = {0};
		drive(() -> {
			boolean second = calls[0]++ == 1;
			if (second)
			{
				batch.frame = new ArrayList<>(batch.drawn);
				batch.texts = new ArrayList<>(batch.text.centred);
			}
			batch.drawn.clear();
			batch.text.centred.clear();
			return second;
		}, 2);
		int n = 0;
		for (TextureRegion r : batch.frame) if (r == region) n++;
		return n;
	}

	/** Puts a spy batch (and a text renderer on it) into a screen; must run on the render thread. */
	static SpyBatch spy(Object screen, String textField) throws Exception
	{
		SpyBatch batch = new SpyBatch();
		SpriteBatch old = get(screen, "spriteBatch");
		batch.setProjectionMatrix(old.getProjectionMatrix());
		old.dispose();
		set(screen, "spriteBatch", batch);
		batch.text = new SpyText(batch);
		set(screen, textField, batch.text);
		return batch;
	}
}
