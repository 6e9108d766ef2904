/*
 * Checks, through the running game in GameHarness, that GameSettings.saveSettings and loadSettings
 * give back every listed static setting, that the stored preferences hold only hashed keys and no
 * readable player text, that multiplayer games survive the first save from unencrypted
 * preferences, and how legacy plain values are merged with encrypted ones on load. Each test first
 * takes a Jobs.Saved snapshot and restores it in a finally block, which also saves the settings
 * again. Saves and loads run on the render thread through GameHarness.run.
 */
package com.meldetro.rocketgame2000;

import static org.junit.Assert.*;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;

import org.junit.Test;

/** The rules the settings jobs rest on: saving and loading through the TextStore. */
public class SettingsRulesTest
{
	/**
	 * The round-trip test reads these public static GameSettings fields by name with getField.
	 * Each value must be a Boolean, Integer, Float, String, Date or array of these, because
	 * scrambled sends any other type to Array.getLength, which throws.
	 */
	static final String[] SAVED = { "musicEnabled", "soundEnabled", "vibrationEnabled", "ghostEnabled", "highGraphics", "usingNewId",
			"isFullVersion", "oldFlightRecordsTransformed", "currentLevel", "currentWorld", "score", "rank", "lastLevel", "userName", "userID",
			"highscoreList", "fps11", "fps36", "fps37", "fps88", "lastFps", "highscoreUpdate", "worldUnlocked", "levelCompleted", "levelGold",
			"levelHighscore", "levelBestScoreRecorded", "levelBestPlayersScore", "levelTries", "levelTriesUntilSilver", "levelTriesUntilGold" };

	@Test
	public void aSaveThenALoadGivesEverySettingBackAndNoPlainTextIsStored() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		ProVersionPurchase game = GameHarness.game;
		try
		{
			// Gives each field its own value per world and level, so a load that swaps arrays or
			// indices fails deepEquals. For example, world 2 level 3 gets highscore 203, recorded
			// 204 and best players' score 205.
			for (int w = 0; w < 14; w++)
			{
				GameSettings.worldUnlocked[w] = w % 2 == 0;
				for (int l = 0; l < 8; l++)
				{
					GameSettings.levelCompleted[w][l] = (w + l) % 2 == 0;
					GameSettings.levelGold[w][l] = (w * l) % 3 == 0;
					GameSettings.levelHighscore[w][l] = w * 100 + l;
					GameSettings.levelBestScoreRecorded[w][l] = w * 100 + l + 1;
					GameSettings.levelBestPlayersScore[w][l] = w * 100 + l + 2;
					GameSettings.levelTries[w][l] = w + l + 3;
					GameSettings.levelTriesUntilSilver[w][l] = w + l + 4;
					GameSettings.levelTriesUntilGold[w][l] = w + l + 5;
				}
			}
			GameSettings.musicEnabled = GameSettings.soundEnabled = GameSettings.highGraphics = false;
			GameSettings.vibrationEnabled = GameSettings.ghostEnabled = GameSettings.usingNewId = GameSettings.isFullVersion = true;
			GameSettings.oldFlightRecordsTransformed = true;
			GameSettings.currentLevel = 5;
			GameSettings.currentWorld = 7;
			GameSettings.score = 99999;
			GameSettings.rank = 42;
			GameSettings.lastLevel = 3;
			GameSettings.userName = "Zoë Pilot";
			GameSettings.userID = "id-42";
			GameSettings.highscoreList = "[{\"rank\":\"1\",\"name\":\"Zoë Pilot\"}]";
			GameSettings.fps11 = 1.5f;
			GameSettings.fps36 = 2.5f;
			GameSettings.fps37 = 3.5f;
			GameSettings.fps88 = 4.5f;
			GameSettings.lastFps = 5.5f;
			GameSettings.highscoreUpdate = new Date(1700000000000L);
			// Deep copies are taken before scrambling, because scrambled changes arrays in place
			// and would otherwise change the expected values too.
			Object[] want = new Object[SAVED.length];
			for (int i = 0; i < SAVED.length; i++) want[i] = Jobs.copy(GameSettings.class.getField(SAVED[i]).get(null));

			GameHarness.run(() -> GameSettings.saveSettings(game));
			Properties stored = Jobs.stored();
			for (String key : stored.stringPropertyNames())
			{
				// Only keys starting with "k" and the usingEncryptedPreferences marker may appear.
				// No value may show the player's name or id as it was typed.
				assertTrue("only hashed keys: " + key, key.startsWith("k") || key.equals("usingEncryptedPreferences"));
				assertFalse("no plain text: " + stored.getProperty(key), stored.getProperty(key).contains("Pilot") || stored.getProperty(key).equals("id-42"));
			}
			// Decrypting the stored name shows that it was saved encrypted and not dropped.
			assertEquals("Zoë Pilot", game.storeHelper.decrypt(Jobs.storedValue("userName")));

			// Every saved field is changed before the load: booleans are flipped, numbers get +1,
			// strings get "?" and dates get one more second. So each match at the end can only
			// come from loadSettings.
			for (String name : SAVED) GameSettings.class.getField(name).set(null, scrambled(GameSettings.class.getField(name).get(null)));
			GameHarness.run(() -> GameSettings.loadSettings(game));
			for (int i = 0; i < SAVED.length; i++) assertTrue(SAVED[i], Objects.deepEquals(want[i], GameSettings.class.getField(SAVED[i]).get(null)));
		} finally {
			saved.restore();
		}
	}

	@Test
	public void theFirstSaveOfPlainPreferencesKeepsTheMultiplayerGames() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		ProVersionPurchase game = GameHarness.game;
		try
		{
			// Marks the preferences as not yet encrypted, so the save takes its first-save path.
			// The lists are then emptied, so the asserts pass only if the load brings back 7 and
			// "Ann".
			GameSettings.usingEncryptedPreferences = false;
			GameSettings.multiplayerGameCount = 1;
			GameSettings.multiplayerGames = new ArrayList<>(Arrays.asList(7));
			GameSettings.multiplayerOpponents = new ArrayList<>(Arrays.asList("Ann"));
			GameHarness.run(() -> GameSettings.saveSettings(game));
			GameSettings.multiplayerGames = new ArrayList<>();
			GameSettings.multiplayerOpponents = new ArrayList<>();
			GameHarness.run(() -> GameSettings.loadSettings(game));
			assertEquals(Arrays.asList(7), GameSettings.multiplayerGames);
			assertEquals(Arrays.asList("Ann"), GameSettings.multiplayerOpponents);
		} finally {
			saved.restore();
		}
	}

	/**
	 * Boxed values come back as new changed values, while arrays are changed element by element in
	 * place and the same array is returned. Setting the field to the result works for both.
	 */
	private static Object scrambled(Object v)
	{
		if (v instanceof Boolean) return !(Boolean) v;
		if (v instanceof Integer) return (Integer) v + 1;
		if (v instanceof Float) return (Float) v + 1;
		if (v instanceof String) return v + "?";
		if (v instanceof Date) return new Date(((Date) v).getTime() + 1000);
		for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++)
			java.lang.reflect.Array.set(v, i, scrambled(java.lang.reflect.Array.get(v, i)));
		return v;
	}

	@Test
	public void theHigherOfTheLegacyAndEncryptedValueWinsAndTheTotalIsNeverBelowTheLevels() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		ProVersionPurchase game = GameHarness.game;
		Preferences preferences = game.preferences;
		try
		{
			// Clears all progress, so the level sum comes only from the two highscores set here.
			Jobs.clearProgress();
			GameSettings.levelHighscore[0][0] = 300;
			GameSettings.levelHighscore[1][2] = 320;
			GameSettings.score = 10;
			// The encrypted values are saved first, then legacy plain keys are written before the
			// load. For level 0/0, legacy 250 is below encrypted 300, so 300 stays. For 1/2,
			// legacy 400 beats 320. Both totals, 5 and 10, are below the level sum 300 + 400 =
			// 700, so the total becomes 700.
			GameHarness.run(() -> {
				GameSettings.saveSettings(game);
				preferences.putInteger("world0level0highscore", 250);
				preferences.putInteger("world1level2highscore", 400);
				preferences.putInteger("score", 5);
				GameSettings.loadSettings(game);
			});
			assertEquals(300, GameSettings.levelHighscore[0][0]);
			assertEquals(400, GameSettings.levelHighscore[1][2]);
			assertEquals("the total is the sum of the levels", 700, GameSettings.score);

			// A legacy total of 5000 is above the level sum of 700, so it is kept as the score.
			GameHarness.run(() -> {
				preferences.putInteger("score", 5000);
				GameSettings.loadSettings(game);
			});
			assertEquals(5000, GameSettings.score);
		} finally {
			// Removes and flushes the legacy keys before restore saves again, so they cannot feed
			// later loads.
			GameHarness.run(() -> {
				for (String key : new String[] { "world0level0highscore", "world1level2highscore", "score" }) preferences.remove(key);
				preferences.flush();
			});
			saved.restore();
		}
	}
}
