/*
 * Drives the main menu through GameHarness clicks and key presses to check the start, the leave
 * question, the about links, the settings panel, the pro purchase offer, and music and effect
 * sounds. The menu's private widgets and state are read through Jobs.get and Jobs.state. Each test
 * shares the static GameSettings and Assets fields and GameHarness.game with the others. A test
 * that changes them takes a Jobs.saved snapshot first and puts it back in finally, usually
 * reopening the menu with Jobs.menu so the next test starts from a fresh one.
 */
package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.Jobs.get;
import static com.meldetro.rocketgame2000.Jobs.state;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 1 to 5 and 17: start, leave, about, settings, pro purchase, music and sounds. */
public class MenuJobsTest
{
	/**
	 * Saves one set of values, then flips them in memory. After Jobs.restart the asserts can only
	 * pass if the start reloads them from storage. Each menu button must fit inside 1280 by 720,
	 * and so must each world icon.
	 */
	@Test
	public void startLoadsTheSavedSettingsAndOpensTheMainMenu() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			GameSettings.musicEnabled = false;
			GameSettings.highGraphics = false;
			GameSettings.userName = "Starter";
			// The save runs inside the harness so it uses the running game's storage.
			GameHarness.run(() -> GameSettings.saveSettings(GameHarness.game));
			// These differ from the saved values, so a restart that skipped loading would fail the
			// asserts below.
			GameSettings.musicEnabled = true;
			GameSettings.highGraphics = true;
			GameSettings.userName = "";

			ProVersionPurchase game = Jobs.restart();

			assertFalse(GameSettings.musicEnabled);
			assertFalse(GameSettings.highGraphics);
			assertEquals("Starter", GameSettings.userName);
			MainMenuScreen menu = (MainMenuScreen) game.getScreen();
			assertEquals(MenuState.Normal, state(menu));
			assertNotNull(Assets.menuRegion);
			for (String name : new String[] { "playButton", "leaderboardButton", "proButton", "settingsButton", "aboutButton", "backButton" })
			{
				Button b = get(menu, name);
				assertNotNull(name, b.texture);
				// A button fits when its x and y are not negative and x plus the region width and
				// y plus the region height stay within 1280 and 720.
				assertTrue(name, b.getX() >= 0 && b.getY() >= 0 && b.getX() + b.texture.getRegionWidth() <= 1280
						&& b.getY() + b.texture.getRegionHeight() <= 720);
			}
			assertEquals(Planet.presetCount, Assets.worldEntries.length);
			// Each world icon is taken as a square of side iconMargin centred on its position.
			// With a margin of 80 the half is 40, so posX must lie from 40 to 1240 and posY from
			// 40 to 680.
			int half = Assets.iconMargin / 2;
			for (Planet star : Assets.worldEntries)
				assertTrue(star.getPosX() + "," + star.getPosY(), star.getPosX() - half >= 0 && star.getPosX() + half <= 1280
						&& star.getPosY() - half >= 0 && star.getPosY() + half <= 720);
		} finally {
			// Restoring in finally puts back the stored settings even when an assert fails part
			// way.
			saved.restore();
		}
	}

	/**
	 * Escape and the back button both open the exit question. Its first option returns to the
	 * menu, and its second saves and ends the program.
	 */
	@Test
	public void backAsksAndYesSavesAndEndsTheProgram() throws Exception
	{
		MainMenuScreen menu = Jobs.menu();
		OptionDialog exit = get(menu, "exitDialog");
		GameHarness.key(Input.Keys.ESCAPE);
		assertEquals(MenuState.Exit, state(menu));
		GameHarness.click(exit.itemBounds[0]);
		assertEquals(MenuState.Normal, state(menu));
		GameHarness.click(menu.backButton);
		assertEquals(MenuState.Exit, state(menu));

		// The marker is 12.5 plus a value below 1000 taken from the clock, such as 449.5. Finding
		// it under "last_fps" shows that the settings were written while leaving.
		float marker = 12.5f + System.nanoTime() % 1000;
		GameSettings.lastFps = marker;
		Jobs.clickAndLeave(exit.itemBounds[1]);
		GameHarness.awaitEnd();

		assertFalse(GameHarness.running());
		// A zero delta is enough because the stored text is parsed back to the same float.
		assertEquals(marker, Float.parseFloat(Jobs.storedValue("last_fps")), 0f);
	}

	@Test
	public void aboutShowsThreeLinkLinesThatOpenTheirAddresses() throws Exception
	{
		MainMenuScreen menu = Jobs.menu();
		Net net = Gdx.net;
		List<String> opened = new ArrayList<>();
		// The proxy records each openURI address instead of opening it and passes every other Net
		// call to the original object.
		Net recording = (Net) java.lang.reflect.Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.class },
				(p, m, a) -> m.getName().equals("openURI") ? opened.add((String) a[0]) : m.invoke(net, a));
		// The original Net is put back in finally, so later tests do not record into this list.
		GameHarness.run(() -> Gdx.net = recording);
		try
		{
			GameHarness.click(Jobs.button(menu, "aboutButton"));
			assertEquals(MenuState.About, state(menu));
			OptionDialog about = get(menu, "aboutDialog");
			assertEquals(3, about.highlightBounds.length);
			// Clicks each of the three highlighted lines in order, so the list must hold three
			// addresses in that same order.
			for (int[] link : about.highlightBounds) GameHarness.click(link);
			assertEquals(Arrays.asList("http://www.studio.example/ExampleGame/credits.html", "http://studio.example/ExampleGame/",
					"http://facebook.com/ExampleGame"), opened);
			// Opening a link leaves the about dialog open; only its first option closes it.
			assertEquals(MenuState.About, state(menu));
			GameHarness.click(about.itemBounds[0]);
			assertEquals(MenuState.Normal, state(menu));
		} finally {
			GameHarness.run(() -> Gdx.net = net);
		}
	}

	/**
	 * Item 0 toggles music, item 1 sound, item 2 vibration and item 3 graphics; panel.enabled
	 * shows them in that item order. Both the OK button and a second tap on the settings button
	 * must close the panel and save.
	 */
	@Test
	public void settingsToggleTheirChoicesAndOkOrTheSettingsButtonSavesThem() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			// All three on and vibration off, so one click on each item flips every choice.
			GameSettings.musicEnabled = GameSettings.soundEnabled = GameSettings.highGraphics = true;
			GameSettings.vibrationEnabled = false;
			// With hasNewId true the vibration item may toggle; after it is set to false, the same
			// click leaves vibration on.
			GameSettings.hasNewId = true;
			MainMenuScreen menu = Jobs.menu();
			Button settings = get(menu, "settingsButton");
			MenuPanel panel = get(menu, "settingsDialog");
			GameHarness.click(settings);
			assertEquals(MenuState.Settings, state(menu));
			for (int item : new int[] { 0, 1, 2, 3 }) GameHarness.click(panel.getItemBounds(item));
			assertFalse(GameSettings.musicEnabled || GameSettings.soundEnabled || GameSettings.highGraphics);
			assertTrue(GameSettings.vibrationEnabled);
			assertArrayEquals(new boolean[] { false, false, true, false }, panel.enabled);
			GameSettings.hasNewId = false;
			GameHarness.click(panel.getItemBounds(2));
			assertTrue("vibration stays without a pro-unlocked start", GameSettings.vibrationEnabled);
			// OK closes the panel. assertReloaded then reads the stored values to prove they were
			// saved.
			GameHarness.click(panel.buttonPositions[0]);
			assertEquals(MenuState.Normal, state(menu));
			assertReloaded(false, false, false);

			// Second round: the music item turns music back on and the settings button itself
			// closes and saves, so the reload expects music on only.
			GameHarness.click(settings);
			GameHarness.click(panel.getItemBounds(0));
			GameHarness.click(settings);
			assertEquals(MenuState.Normal, state(menu));
			assertReloaded(true, false, false);
		} finally {
			saved.restore();
			// Reopens the menu after the restore so the panel and the buttons reflect the restored
			// settings.
			Jobs.menu();
		}
	}

	/** Scrambles the three choices in memory, loads the settings as the start does and compares. */
	private static void assertReloaded(boolean music, boolean sound, boolean graphics) throws Exception
	{
		// Each value is set to the opposite of what storage should hold, so only a real load can
		// make the asserts pass.
		GameSettings.musicEnabled = !music;
		GameSettings.soundEnabled = !sound;
		GameSettings.highGraphics = !graphics;
		// Vibration is cleared here and must come back true, since both rounds saved it as on.
		GameSettings.vibrationEnabled = false;
		GameHarness.run(() -> GameSettings.loadSettings(GameHarness.game));
		assertEquals(music, GameSettings.musicEnabled);
		assertEquals(sound, GameSettings.soundEnabled);
		assertEquals(graphics, GameSettings.highGraphics);
		assertTrue(GameSettings.vibrationEnabled);
	}

	/**
	 * The buy option ends in a purchase error, the restore option in a restore error, and the
	 * third option returns to the menu. The store dialog is then dismissed. After all of this the
	 * pro flag must stay off in memory and in storage.
	 */
	@Test
	public void proPurchaseAndRestoreEndInTheirErrorsAndEverythingStaysLocked() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			GameSettings.isFullVersion = false;
			MainMenuScreen menu = Jobs.menu();
			Button pro = get(menu, "proButton");
			OptionDialog offer = get(menu, "proDialog");

			GameHarness.click(pro);
			assertEquals(MenuState.Pro, state(menu));
			GameHarness.click(offer.itemBounds[0]);
			assertEquals(MenuState.PurchaseError, state(menu));
			OptionDialog error = get(menu, "purchaseErrorDialog");
			assertEquals("The payment was not made.", error.text);
			GameHarness.click(error.itemBounds[0]);
			assertEquals(MenuState.Normal, state(menu));

			GameHarness.click(pro);
			GameHarness.click(offer.itemBounds[1]);
			assertEquals(MenuState.RestoreError, state(menu));
			GameHarness.click(((OptionDialog) get(menu, "restoreErrorDialog")).itemBounds[0]);
			assertEquals(MenuState.Normal, state(menu));

			GameHarness.click(pro);
			GameHarness.click(offer.itemBounds[2]);
			assertEquals(MenuState.Normal, state(menu));
			// the store dialog waits for an answer that the stand-in gives at once, so it is opened here
			GameHarness.run(() -> Jobs.set(menu, "state", MenuState.Store));
			GameHarness.click(((OptionDialog) get(menu, "storeDialog")).itemBounds[0]);
			assertEquals(MenuState.Normal, state(menu));

			assertFalse(GameSettings.isFullVersion);
			// The flag is stored under an encrypted key. A missing entry reads as false, so the
			// assert also passes if nothing was stored.
			assertFalse(GameHarness.game.preferences.getBoolean(GameHarness.game.storeHelper.toEncryptedKey("isFullVersion"), false));
			GameHarness.click(pro);
			// A locked game still opens the offer from the pro slot; an owned one would not.
			assertEquals("the pro slot still offers the pro version", MenuState.Pro, state(menu));
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}

	/**
	 * Music, the tick and the unlock sound are replaced by fakes that record their calls. The
	 * music is started first, so switching music off has something to stop.
	 */
	@Test
	public void musicFollowsItsSettingAndThePauseOfTheProgramAndEffectsOnlyPlayWithSoundOn() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		Music music = Assets.bossRideMusic;
		Sound tick = Assets.effectTickSound, unlock = Assets.unlockSound;
		List<String> musicCalls = new ArrayList<>(), ticks = new ArrayList<>(), unlocks = new ArrayList<>();
		ProVersionPurchase game = GameHarness.game;
		try
		{
			GameSettings.musicEnabled = GameSettings.soundEnabled = true;
			GameHarness.run(() -> {
				Assets.bossRideMusic = Jobs.fake(Music.class, musicCalls);
				Assets.effectTickSound = Jobs.fake(Sound.class, ticks);
				Assets.unlockSound = Jobs.fake(Sound.class, unlocks);
				Assets.bossRideMusic.play();
			});
			MainMenuScreen menu = Jobs.menu();
			MenuPanel panel = get(menu, "settingsDialog");
			GameHarness.click(Jobs.button(menu, "settingsButton"));
			// Opening the settings panel plays the tick once.
			assertEquals(1, Jobs.count(ticks, "play"));

			GameHarness.click(panel.getItemBounds(0));
			assertFalse(GameSettings.musicEnabled || Assets.bossRideMusic.isPlaying());
			// Pause then resume while music is off must not start it again.
			GameHarness.run(game::pause);
			GameHarness.run(game::resume);
			assertFalse("resume keeps disabled music off", Assets.bossRideMusic.isPlaying());
			GameHarness.click(panel.getItemBounds(0));
			assertTrue(GameSettings.musicEnabled && Assets.bossRideMusic.isPlaying());
			GameHarness.run(game::pause);
			assertFalse("pause pauses the music", Assets.bossRideMusic.isPlaying());
			GameHarness.run(game::resume);
			assertTrue("resume plays the music again", Assets.bossRideMusic.isPlaying());

			// With sound off, neither the graphics click nor playSound may play an effect. Once
			// sound is back on, its own click and the graphics click add two ticks and playSound
			// plays the unlock sound once.
			GameHarness.click(panel.getItemBounds(1));
			assertFalse(GameSettings.soundEnabled);
			int played = Jobs.count(ticks, "play");
			GameHarness.click(panel.getItemBounds(3));
			Assets.playSound(Assets.unlockSound);
			assertEquals("no effect with sound off", played, Jobs.count(ticks, "play"));
			assertEquals(0, Jobs.count(unlocks, "play"));
			GameHarness.click(panel.getItemBounds(1));
			GameHarness.click(panel.getItemBounds(3));
			Assets.playSound(Assets.unlockSound);
			assertEquals(played + 2, Jobs.count(ticks, "play"));
			assertEquals(1, Jobs.count(unlocks, "play"));
		} finally {
			// The real sounds are put back inside the harness before the settings restore.
			GameHarness.run(() -> {
				Assets.bossRideMusic = music;
				Assets.effectTickSound = tick;
				Assets.unlockSound = unlock;
			});
			saved.restore();
			Jobs.menu();
		}
	}
}
