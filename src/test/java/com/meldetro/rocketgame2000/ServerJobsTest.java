/*
 * Runs the pro purchase, the ghost and progress syncs, the score list and the name question
 * against a fresh score server from Jobs.newServer. The server is seeded through Jobs.ask on the
 * same paths the game uses. Slow answers are waited for with Jobs.await. Each test snapshots
 * GameSettings with Jobs.saved and in finally restores it and reopens the menu.
 */
package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.Jobs.get;
import static com.meldetro.rocketgame2000.Jobs.state;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.meldetro.rocketgame2000.stubs.BillingStandIn;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 6 to 9: ghost mode and ghost sync, progress sync, high scores, the player name; with the score server stand-in. */
public class ServerJobsTest
{
	@Test
	public void ghostModeOnceOwnedAsksToSyncAndTradesTheFlightRecords() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		BillingStandIn billing = (BillingStandIn) PurchaseSystem.getManager();
		try
		{
			Jobs.newServer();
			SaveData better = new SaveData();
			better.score = 800;
			// Index 109 is world 13 times 8 plus level 5, which matches the bf_ file numbers
			// deleted in finally.
			Jobs.ask("/flightrecords_upload_json.php", "[{\"index\":109,\"score\":800,\"record\":\"" + FlightRecordExchange.encode(better) + "\"}]");
			Jobs.clearProgress();
			GameSettings.isFullVersion = GameSettings.ghostEnabled = false;
			int[] local = GameSettings.levelBestScoreRecorded[13];
			local[5] = 100; // index 109: the server's 800 is better
			local[6] = 500; // indices 110 and 111: the server has none
			local[7] = 400;
			// Local record files are written for levels 6 and 7 only.
			for (int level = 6; level < 8; level++)
			{
				SaveData record = new SaveData();
				record.score = local[level];
				Assets.saveFlightRecord(record, 13, level);
			}
			// The billing manager now answers that the payment went through, so the buy option
			// succeeds.
			billing.answerPaid(true);
			MainMenuScreen menu = Jobs.menu();
			Button slot = Jobs.button(menu, "proButton");
			GameHarness.click(slot);
			GameHarness.click(((OptionDialog) get(menu, "proDialog")).itemBounds[0]);
			assertEquals(MenuState.PurchaseSuccessful, state(menu));
			assertTrue(GameSettings.isFullVersion);
			GameHarness.click(((OptionDialog) get(menu, "purchaseSuccessDialog")).itemBounds[0]);
			assertTrue(GameSettings.ghostEnabled);
			OptionDialog question = get(menu, "syncGhostDialog");
			assertEquals(MenuState.SyncGhost, state(menu));
			// Declining the sync question returns to the menu without syncing.
			GameHarness.click(question.itemBounds[1]);
			assertEquals(MenuState.Normal, state(menu));

			// Once the pro version is owned, the pro slot toggles ghost mode. Turning it off
			// returns straight to the menu, and turning it back on asks to sync again.
			GameHarness.click(slot);
			assertFalse(GameSettings.ghostEnabled);
			assertEquals(MenuState.Normal, state(menu));
			GameHarness.click(slot);
			assertTrue(GameSettings.ghostEnabled);
			assertEquals(MenuState.SyncGhost, state(menu));
			GameHarness.click(question.itemBounds[0]);
			Jobs.await("the ghost sync report", () -> state(menu) == MenuState.SyncSuccessReport);

			OptionDialog report = get(menu, "syncSuccessReportDialog");
			// Levels 6 and 7 are sent because the server has none. Level 5 is received because the
			// server's 800 beats the local 100.
			assertEquals("Flights sent: 2\nFlights received: 1", report.text);
			JSONArray server = new JSONArray(Jobs.ask("/ghostscores_json.php", ""));
			// Positions 109 to 111 must now hold 800, 500 and 400.
			assertEquals(Arrays.asList(800, 500, 400), server.toList().subList(109, 112));
			assertEquals(800, local[5]);
			assertEquals(800, Assets.loadFlightRecord(13, 5).score);
			GameHarness.click(report.itemBounds[0]);
			assertEquals(MenuState.Normal, state(menu));
		} finally {
			billing.answerPaid(false);
			// Record files are named bf_ plus world times 8 plus level, here 109 to 111.
			for (int level = 5; level < 8; level++) Gdx.files.local("bf_" + (13 * 8 + level)).delete();
			saved.restore();
			Jobs.menu();
		}
	}

	@Test
	public void progressSyncBehindTheSettingsTapsMergesTheServersProgress() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.newServer();
			String id = "pilot-" + System.nanoTime();
			// The server's world 3 lands at index 2 in GameSettings, as the asserts below show.
			Jobs.ask("/sync_progress_json.php", "[{\"id\":\"" + id + "\",\"name\":\"Test Pilot\",\"score\":700},"
					+ "{\"world\":3,\"worldComplete\":true,\"scores\":[0,0,700],\"complete\":[false,false,true],\"tries\":[0,0,5]}]");
			Jobs.clearProgress();
			GameSettings.userName = "Test Pilot";
			GameSettings.userID = id;
			GameSettings.usingNewId = true;
			GameSettings.isFullVersion = false;
			GameSettings.score = 250;
			GameSettings.levelHighscore[0][0] = 250;
			GameSettings.levelTries[0][0] = 3;
			MainMenuScreen menu = Jobs.menu();
			Button settings = Jobs.button(menu, "settingsButton");
			// Taps up to 16 times until the hidden sync button unlocks. The taps may leave the
			// settings panel open, so Escape returns to the menu.
			for (int taps = 0; taps < 16 && !(Boolean) get(menu, "secretUnlocked"); taps++) GameHarness.click(settings);
			assertTrue("the sync button unlocked", get(menu, "secretUnlocked"));
			GameHarness.key(com.badlogic.gdx.Input.Keys.ESCAPE);
			assertEquals(MenuState.Normal, state(menu));

			GameHarness.click(Jobs.button(menu, "syncButton"));
			assertEquals(MenuState.Sync, state(menu));
			GameHarness.click(((OptionDialog) get(menu, "syncDialog")).itemBounds[0]);
			Jobs.await("the sync success", () -> state(menu) == MenuState.SyncSuccess);

			// The merge keeps the local 250 and adds the server's 700, so the points become 950.
			assertEquals(250, GameSettings.levelHighscore[0][0]);
			assertEquals(700, GameSettings.levelHighscore[2][2]);
			assertTrue(GameSettings.worldUnlocked[2] && GameSettings.levelCompleted[2][2]);
			assertEquals(5, GameSettings.levelTries[2][2]);
			assertEquals(950, GameSettings.score);
			assertEquals("700", Jobs.storedValue("world2level2highscore"));
			GameHarness.click(((OptionDialog) get(menu, "syncSuccessDialog")).itemBounds[0]);
			assertEquals(MenuState.Normal, state(menu));
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}

	/**
	 * The server holds Bob at 2000, so the player at 1234 ranks 2. After Dee is added at 3000, the
	 * update button must move the player to rank 3. The click at the top-left margin returns to
	 * the menu.
	 */
	@Test
	public void highScoresShowTheServersListAndUpdateAndTakeBackTheBestLevelScores() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.newServer();
			Jobs.ask("/game/highscore_json.php?id=bob&name=Bob&score=2000", "");
			Jobs.ask("/levelscores_json.php", "[{\"id\":\"bob\",\"name\":\"Bob\"},{\"world\":1,\"scores\":[900]}]");
			Jobs.clearProgress();
			GameSettings.userID = "ace-" + System.nanoTime();
			GameSettings.userName = "Ace";
			GameSettings.score = 1234;
			GameSettings.highscoreList = "";
			MainMenuScreen menu = Jobs.menu();
			GameHarness.click(Jobs.button(menu, "leaderboardButton"));
			HighscoreScreen screen = (HighscoreScreen) GameHarness.game.getScreen();
			List<Object[]> drawn = Jobs.recordText(screen);
			String[] names = get(screen, "names");
			// The names array is read live, so the wait ends once the answer has filled it.
			Jobs.await("the list", () -> state(screen) == ScreenState.View && "Ace".equals(names[1]));
			assertEquals("Bob", names[0]);
			assertEquals(2, GameSettings.rank);
			assertNotEquals("-", get(screen, "lastUpdateText"));
			Jobs.await("the best players' scores", () -> GameSettings.levelBestPlayersScore[0][0] == 900);
			// The player's own row is drawn yellow and the others white.
			assertEquals(Color.YELLOW, colorOf(drawn, "Ace"));
			assertEquals(Color.WHITE, colorOf(drawn, "Bob"));

			Jobs.ask("/game/highscore_json.php?id=dee&name=Dee&score=3000", "");
			// Clicks the update button box at the text indent, 12.5 line spacings down.
			Jobs.click(screen, GameSettings.textSize, (int) (12.5 * GameSettings.mediumLineSpacing), get(screen, "boxWidth"), get(screen, "buttonHeight"));
			Jobs.await("the updated list", () -> state(screen) == ScreenState.View && "Dee".equals(names[0]));
			assertEquals(3, GameSettings.rank);

			GameHarness.click(MainMenuScreen.MARGIN + 10, MainMenuScreen.MARGIN + 10);
			assertTrue(GameHarness.game.getScreen() instanceof MainMenuScreen);
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}

	/**
	 * Clears the recorded draws and renders two frames. It then returns the first non-white colour
	 * used for that text, or white if there is none.
	 */
	private static Color colorOf(List<Object[]> drawn, String text) throws Exception
	{
		GameHarness.run(drawn::clear);
		GameHarness.frames(2);
		return GameHarness.onRender(() -> {
			for (Object[] d : drawn) if (text.equals(d[0]) && d[2] != Color.WHITE) return (Color) d[2];
			return Color.WHITE;
		});
	}

	/**
	 * An empty name is drawn as a dash. Updating asks for a name, and its second option opens the
	 * text input. The answer is stored encrypted under "userName" straight away. Clicking the name
	 * line, five line spacings down, asks again, and an empty answer brings the dash back.
	 */
	@Test
	public void theNameIsAskedForAfterUpdateStoredAtOnceAndAnEmptyNameShowsADash() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.newServer();
			GameSettings.userID = "nameless-" + System.nanoTime();
			GameSettings.userName = "";
			GameSettings.score = 50;
			HighscoreScreen screen = Jobs.scores();
			List<Object[]> drawn = Jobs.recordText(screen);
			// The cast to int before widening to float matches the y value the name is drawn at; a
			// spacing of 30 gives 135.0.
			float nameLine = (int) (4.5 * GameSettings.mediumLineSpacing);
			Jobs.await("the list", () -> state(screen) == ScreenState.View);
			assertEquals("-", Jobs.drawnAt(drawn, nameLine));

			int boxWidth = get(screen, "boxWidth"), buttonHeight = get(screen, "buttonHeight");
			Jobs.click(screen, GameSettings.textSize, (int) (12.5 * GameSettings.mediumLineSpacing), boxWidth, buttonHeight);
			Jobs.await("the name question", () -> state(screen) == ScreenState.AskForName);
			Jobs.click(screen, ((OptionDialog) get(screen, "nameDialog")).itemBounds[1]);
			Jobs.answerTextInput("Ace");
			Jobs.await("the name saved", () -> "Ace".equals(GameSettings.userName)
					&& "Ace".equals(GameHarness.game.storeHelper.decrypt(Jobs.storedValue("userName"))));
			Jobs.await("the list", () -> state(screen) == ScreenState.View);
			assertEquals("Ace", Jobs.drawnAt(drawn, nameLine));

			Jobs.click(screen, GameSettings.textSize, GameSettings.mediumLineSpacing * 5, boxWidth, buttonHeight);
			Jobs.answerTextInput("");
			Jobs.await("the empty name", () -> "".equals(GameSettings.userName));
			assertEquals("-", Jobs.drawnAt(drawn, nameLine));
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}
}
