package com.meldetro.rocketgame2000;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.meldetro.rocketgame2000.stubs.ScoreServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** What the job and rule tests share: screens, waiting, private fields, fakes and the server stand-in. */
final class Jobs
{
	static ProVersionPurchase game() throws Exception
	{
		return GameHarness.start();
	}

	/** A fresh screen as the stage. */
	static <T extends BaseScreen> T show(java.util.function.Function<ProVersionPurchase, T> make) throws Exception
	{
		ProVersionPurchase game = game();
		T screen = GameHarness.onRender(() -> {
			T s = make.apply(game);
			game.setScreen(s);
			return s;
		});
		GameHarness.frames(2);
		return screen;
	}

	static MainMenuScreen menu() throws Exception
	{
		return show(MainMenuScreen::new);
	}

	static HighscoreScreen scores() throws Exception
	{
		return show(HighscoreScreen::new);
	}

	/** Ends the program (without the exit question) and starts it again as the desktop start does. */
	static ProVersionPurchase restart() throws Exception
	{
		Gdx.app.postRunnable(() -> Gdx.app.exit());
		GameHarness.awaitEnd();
		return GameHarness.start();
	}

	static void await(String what, Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!done.call())
		{
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			GameHarness.frames(1);
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object owner, String name)
	{
		try
		{
			return (T) field(owner.getClass(), name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object owner, String name, Object value)
	{
		try
		{
			field(owner.getClass(), name).set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException
	{
		for (Class<?> c = type; c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	static Object call(Object owner, String name, Object... args) throws Exception
	{
		for (Method m : owner.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return m.invoke(owner, args);
			}
		throw new NoSuchMethodException(name);
	}

	static Button button(Object screen, String name)
	{
		return get(screen, name);
	}

	static Object state(Object screen)
	{
		return get(screen, "state");
	}

	/**
	 * Clicks the middle of the part inside the window of a rectangle given in the high-score
	 * screen's shifted view.
	 */
	static void click(HighscoreScreen screen, int x, int y, int w, int h) throws Exception
	{
		Vector2 offset = get(screen, "cameraOffset");
		int top = Math.max(0, y - (int) offset.y), bottom = Math.min(720, y + h - (int) offset.y);
		GameHarness.click(x + w / 2 - (int) offset.x, (top + bottom) / 2);
	}

	static void click(HighscoreScreen screen, int[] bounds) throws Exception
	{
		click(screen, bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	/** A real click that does not wait for frames afterwards (for a click that ends the program). */
	static void clickAndLeave(int[] bounds) throws Exception
	{
		Lwjgl3Window window = GameHarness.onRender(() -> ((Lwjgl3Graphics) Gdx.graphics).getWindow());
		Robot robot = new Robot();
		robot.mouseMove(window.getPositionX() + bounds[0] + bounds[2] / 2, window.getPositionY() + bounds[1] + bounds[3] / 2);
		Thread.sleep(200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(200);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Records the text the screen draws from now on, as {text, y, color}. */
	static List<Object[]> recordText(Object screen) throws Exception
	{
		List<Object[]> drawn = new ArrayList<>();
		GameHarness.run(() -> set(screen, "textRenderer", new TextRenderer((SpriteBatch) get(screen, "batch"))
		{
			@Override
			public void drawTextAligned(BitmapFont font, String text, float x, float y, Color color, int alignment)
			{
				drawn.add(new Object[] { text, y, color });
				super.drawTextAligned(font, text, x, y, color, alignment);
			}
		}));
		return drawn;
	}

	/** The text last drawn at height y, read on the render thread after a fresh frame. */
	static String drawnAt(List<Object[]> drawn, float y) throws Exception
	{
		GameHarness.run(drawn::clear);
		GameHarness.frames(2);
		return GameHarness.onRender(() -> {
			for (Object[] d : drawn) if ((Float) d[1] == y) return (String) d[0];
			return null;
		});
	}

	/** Answers the text input's Swing dialog with text, or cancels it when text is null. */
	static void answerTextInput(String text) throws Exception
	{
		await("the text input dialog", () -> dialog() != null);
		SwingUtilities.invokeAndWait(() -> {
			JDialog dialog = dialog();
			List<JButton> buttons = find(dialog, JButton.class, new ArrayList<>());
			if (text != null) find(dialog, JTextField.class, new ArrayList<>()).get(0).setText(text);
			buttons.get(text == null ? 1 : 0).doClick();
		});
		await("the text input dialog to close", () -> dialog() == null);
	}

	private static JDialog dialog()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		return null;
	}

	private static <T> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) find((Container) k, type, found);
		}
		return found;
	}

	/**
	 * A recording fake of an interface (Music, Sound): every call's method name goes to calls;
	 * isPlaying follows play and pause/stop; everything else gives its default.
	 */
	static <T> T fake(Class<T> type, List<String> calls)
	{
		boolean[] playing = { false };
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			String n = m.getName();
			synchronized (calls)
			{
				calls.add(n);
			}
			if (n.equals("play")) playing[0] = true;
			if (n.equals("pause") || n.equals("stop")) playing[0] = false;
			Class<?> r = m.getReturnType();
			if (r == boolean.class) return n.equals("isPlaying") && playing[0];
			if (r == long.class) return 0L;
			if (r == int.class) return 0;
			if (r == float.class) return 0f;
			return null;
		}));
	}

	static Net.HttpResponse answer(String body)
	{
		return (Net.HttpResponse) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.HttpResponse.class },
				(p, m, a) -> m.getName().equals("getResultAsString") ? body : null);
	}

	static int count(List<String> calls, String name)
	{
		synchronized (calls)
		{
			int n = 0;
			for (String c : calls) if (c.equals(name)) n++;
			return n;
		}
	}

	// the score server stand-in

	static String url;

	/** Starts a new, empty score server stand-in and points the game's server addresses at it. */
	static String newServer() throws Exception
	{
		int port = freePort();
		ScoreServer.main(new String[] { "" + port });
		url = "http://127.0.0.1:" + port;
		System.setProperty("rg2k.server", url);
		return url;
	}

	/** Points the game's server addresses at a port where nothing listens. */
	static void noServer() throws Exception
	{
		System.setProperty("rg2k.server", "http://127.0.0.1:" + freePort());
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** A request to the stand-in, as another player's device would send it. */
	static String ask(String pathAndQuery, String body) throws Exception
	{
		return FlightRecordExchange.post(url + pathAndQuery, body);
	}

	// the preferences

	/** The preferences as they are on disk (read between two frames, where the game saves them). */
	static Properties stored() throws Exception
	{
		Callable<Properties> read = () -> {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(GameHarness.PREFERENCES, "RocketGame")))
			{
				p.loadFromXML(in);
			}
			return p;
		};
		return GameHarness.running() ? GameHarness.onRender(read) : read.call();
	}

	static String storedValue(String key) throws Exception
	{
		return stored().getProperty(GameHarness.game.storeHelper.toEncryptedKey(key));
	}

	// the settings

	/** The static fields of GameSettings, kept to be put back (and saved) when a test ends. */
	static final class Saved
	{
		private final Map<Field, Object> values = new HashMap<>();

		Saved() throws Exception
		{
			for (Field f : GameSettings.class.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) values.put(f, copy(f.get(null)));
		}

		void restore() throws Exception
		{
			for (Map.Entry<Field, Object> e : values.entrySet())
				if (e.getValue() != null && e.getValue().getClass().isArray()) put(e.getKey().get(null), e.getValue());
				else e.getKey().set(null, e.getValue());
			if (GameHarness.running()) GameHarness.run(() -> GameSettings.saveSettings(GameHarness.game));
		}
	}

	static Saved saved() throws Exception
	{
		game();
		return new Saved();
	}

	static Object copy(Object v)
	{
		if (v == null || !v.getClass().isArray()) return v;
		Object c = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
		for (int i = 0; i < Array.getLength(v); i++) Array.set(c, i, copy(Array.get(v, i)));
		return c;
	}

	private static void put(Object into, Object from)
	{
		for (int i = 0; i < Array.getLength(from); i++)
		{
			Object v = Array.get(from, i);
			if (v != null && v.getClass().isArray()) put(Array.get(into, i), v);
			else Array.set(into, i, v);
		}
	}

	/** Clears the progress of every level (scores, medals, tries, records, unlocked worlds). */
	static void clearProgress()
	{
		java.util.Arrays.fill(GameSettings.worldUnlocked, false);
		for (int w = 0; w < 14; w++)
		{
			java.util.Arrays.fill(GameSettings.levelCompleted[w], false);
			java.util.Arrays.fill(GameSettings.levelGold[w], false);
			for (int[][] a : new int[][][] { GameSettings.levelHighscore, GameSettings.levelBestScoreRecorded, GameSettings.levelBestPlayersScore,
					GameSettings.levelTries, GameSettings.levelTriesUntilSilver, GameSettings.levelTriesUntilGold })
				java.util.Arrays.fill(a[w], 0);
		}
	}
}
