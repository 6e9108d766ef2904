/*
 * Calls the score list parser and the ghost, progress and level-score callbacks directly with
 * prepared answers, and checks ranks, dialog texts, GameSettings and the menu or screen state.
 * Jobs.call reaches the private parseScores, and Jobs.answer turns a body into the response given
 * to handleHttpResponse. The ghost tests swap ProVersionPurchase.reporter for a recorder and put
 * it back in finally. Every test brackets its GameSettings changes with Jobs.saved.
 */
package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.Jobs.get;
import static com.meldetro.rocketgame2000.Jobs.state;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the server jobs rest on: the score list, its footer statuses and the sync answers. */
public class ServerRulesTest
{
	/**
	 * Every value is written as a JSON string, and the star, gold and cup counts are fixed at 1, 2
	 * and 3.
	 */
	private static String row(int rank, String name, int score)
	{
		return "{\"rank\":\"" + rank + "\",\"name\":\"" + name + "\",\"score\":\"" + score + "\",\"stars\":\"1\",\"gold\":\"2\",\"cups\":\"3\"}";
	}

	@Test
	public void equalScoresShareTheFirstRankAndThePlayersRankComesFromItsRow() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.noServer();
			GameSettings.userName = "Me";
			GameSettings.score = 400;
			GameSettings.highscoreList = "";
			HighscoreScreen screen = GameHarness.onRender(() -> new HighscoreScreen(GameHarness.game));
			int[] ranks = get(screen, "ranks");
			Jobs.call(screen, "parseScores", "[" + row(1, "A", 500) + "," + row(2, "B", 400) + "," + row(3, "Me", 400) + "," + row(4, "C", 400) + ","
					+ row(5, "D", 300) + "]", ranks, get(screen, "scores"), get(screen, "names"), get(screen, "gold"), get(screen, "stars"), get(screen, "cups"));
			// The three rows at 400 share the rank of the first of them, 2. The next score keeps
			// its own position, 5. The player's rank comes from the "Me" row.
			assertArrayEquals(new int[] { 1, 2, 2, 2, 5 }, Arrays.copyOf(ranks, 5));
			assertEquals(2, GameSettings.rank);

			// the player's own row below the top ten, tied with row ten
			StringBuilder list = new StringBuilder("[");
			// Rows P1 to P10 score 1000 down to 100, so the player's 100 ties row ten and also
			// ranks 10, in an eleventh row.
			for (int i = 1; i <= 10; i++) list.append(row(i, "P" + i, 1100 - i * 100)).append(",");
			GameSettings.score = 100;
			Jobs.call(screen, "parseScores", list + row(11, "Me", 100) + "]", ranks, get(screen, "scores"), get(screen, "names"),
					get(screen, "gold"), get(screen, "stars"), get(screen, "cups"));
			assertEquals(10, ranks[10]);
			assertEquals(10, GameSettings.rank);
			assertEquals(11, (int) get(screen, "rowCount"));
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}

	@Test
	public void theFooterStatusesAndAMissingServerOpenTheirDialogs() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.newServer();
			Jobs.ask("/game/highscore_json.php?id=other&name=Ace&score=900", "");
			GameSettings.userID = "me-" + System.nanoTime();
			GameSettings.userName = "Ace";
			GameSettings.score = 100;
			HighscoreScreen screen = Jobs.scores();
			// The server already lists the name Ace under another id, so the footer status becomes
			// name taken.
			Jobs.await("the name taken", () -> state(screen) == ScreenState.NameAlreadyTaken);
			OptionDialog taken = get(screen, "nameTakenDialog");
			assertTrue(taken.text, taken.text.startsWith("The name Ace is"));
			Jobs.click(screen, taken.itemBounds[0]);
			assertEquals(ScreenState.View, state(screen));
			Jobs.answerTextInput(null);

			// Ten players at 1001 to 1010 fill the list. The lowest listed score is 1001, and the
			// dialog text must name 1002 points.
			for (int i = 1; i <= 10; i++) Jobs.ask("/game/highscore_json.php?id=p" + i + "&name=P" + i + "&score=" + (1000 + i), "");
			GameSettings.userName = "Newbie";
			HighscoreScreen notIn = Jobs.scores();
			Jobs.await("not in the list", () -> state(notIn) == ScreenState.NotInList);
			assertTrue(((OptionDialog) get(notIn, "notInListDialog")).text.contains("1002 points"));

			Jobs.noServer();
			HighscoreScreen offline = Jobs.scores();
			Jobs.await("the update error", () -> state(offline) == ScreenState.UpdateError);
			Jobs.click(offline, ((OptionDialog) get(offline, "errorDialog")).itemBounds[0]);
			assertEquals(ScreenState.View, state(offline));
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}

	/** A flight-record source that records what it is asked to send and to fetch. */
	private static ScoreListSource recorder(List<List<?>> sent, List<List<?>> fetched, boolean sends)
	{
		return new ScoreListSource()
		{
			@Override
			public boolean readScores(List list)
			{
				sent.add(new ArrayList<>(list));
				return sends;
			}

			@Override
			public boolean readScores(List list, int[] scores)
			{
				fetched.add(new ArrayList<>(list));
				return true;
			}
		};
	}

	private static String ghostScores(int... firstScores)
	{
		// Pads the given scores with zeros to 112 entries, so ghostScores(40, 60) gives "[40, 60,
		// 0, ...]".
		int[] all = Arrays.copyOf(firstScores, 112);
		return Arrays.toString(all);
	}

	@Test
	public void theGhostSyncSendsWhereLocalIsBetterFetchesWhereTheServerIsAndReportsTheCounts() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		ScoreListSource reporter = ProVersionPurchase.reporter;
		List<List<?>> sent = new ArrayList<>(), fetched = new ArrayList<>();
		try
		{
			ProVersionPurchase.reporter = recorder(sent, fetched, true);
			Jobs.clearProgress();
			int[] local = GameSettings.levelBestScoreRecorded[0];
			// Against the server's 40, 60, 50 and 0, the local 50 wins at index 0 and 3, loses at
			// 1 and ties at 2. So 0 and 3 are sent, 1 is fetched and 2 is left alone.
			local[0] = local[1] = local[2] = local[3] = 50;
			MainMenuScreen menu = Jobs.menu();
			GameHarness.run(() -> new GhostScoreCallback(menu, GameHarness.game).handleHttpResponse(Jobs.answer(ghostScores(40, 60, 50, 0))));
			assertEquals(Arrays.asList(Arrays.asList(0, 3)), sent);
			assertEquals(Arrays.asList(Arrays.asList(1)), fetched);
			assertEquals(MenuState.SyncSuccessReport, state(menu));
			assertEquals("Flights sent: 2\nFlights received: 1", ((OptionDialog) get(menu, "syncSuccessReportDialog")).text);
			assertEquals("Sending: 2 flights\nReceiving: 1 flights\nAbout 192 KB", ((OptionDialog) get(menu, "syncGhostRunningDialog")).text);

			// With every score tied nothing is sent, and the report says everything is up to date.
			GameHarness.run(() -> new GhostScoreCallback(menu, GameHarness.game).handleHttpResponse(Jobs.answer(ghostScores(50, 50, 50, 50))));
			assertEquals("nothing more to send", 1, sent.size());
			assertEquals("All ghost flights\nare up to date.", ((OptionDialog) get(menu, "syncSuccessReportDialog")).text);

			GameHarness.run(() -> new GhostScoreCallback(menu, GameHarness.game).handleHttpResponse(Jobs.answer("not json")));
			assertEquals(MenuState.SyncError, state(menu));
			// The menu is reset first, so the error state must come from this failure and not from
			// the previous answer.
			GameHarness.run(() -> {
				menu.showMainMenu();
				new GhostScoreCallback(menu, GameHarness.game).failed(new java.io.IOException("offline"));
			});
			assertEquals(MenuState.SyncError, state(menu));
		} finally {
			ProVersionPurchase.reporter = reporter;
			saved.restore();
			Jobs.menu();
		}
	}

	// A failed send ends the ghost sync in the error; no success report follows.
	@Test
	public void aFailedSendEndsTheGhostSyncInTheError() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		ScoreListSource reporter = ProVersionPurchase.reporter;
		try
		{
			ProVersionPurchase.reporter = recorder(new ArrayList<>(), new ArrayList<>(), false);
			Jobs.clearProgress();
			GameSettings.levelBestScoreRecorded[0][0] = 50;
			MainMenuScreen menu = Jobs.menu();
			GameHarness.run(() -> new GhostScoreCallback(menu, GameHarness.game).handleHttpResponse(Jobs.answer(ghostScores())));
			assertEquals(MenuState.SyncError, state(menu));
		} finally {
			ProVersionPurchase.reporter = reporter;
			saved.restore();
			Jobs.menu();
		}
	}

	private static String world(int world, int score)
	{
		// Builds a world entry with two levels scoring 10 and the given score, the second of them
		// gold.
		return "{\"world\":" + world + ",\"worldComplete\":true,\"scores\":[10," + score + "],\"complete\":[true,true],\"gold\":[false,true],"
				+ "\"tries\":[1,2],\"triesSilver\":[1,1],\"triesGold\":[0,2]}";
	}

	@Test
	public void theProgressAnswerIsMergedSavedOrShownAsAnError() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.clearProgress();
			GameSettings.isFullVersion = false;
			GameSettings.score = 0;
			GameSettings.levelHighscore[0][0] = 100;
			MainMenuScreen menu = Jobs.menu();
			// Only the world 2 entry lands, at index 1. The local 100 stays, and the points become
			// 100 plus 10 plus 20, which is 130. The pro flag in the answer leads to the pro
			// success dialog.
			GameHarness.run(() -> new ProgressSyncCallback("token-1", GameHarness.game, menu).handleHttpResponse(Jobs.answer(
					"success:[{\"name\":\"Synced\",\"pro\":true}," + world(2, 20) + "," + world(15, 9) + ",{\"world\":0}]")));
			assertEquals(MenuState.SyncSuccessPro, state(menu));
			assertEquals("Synced", GameSettings.userName);
			assertTrue(GameSettings.isFullVersion && GameSettings.worldUnlocked[1] && GameSettings.levelGold[1][1] && GameSettings.levelCompleted[1][0]);
			assertEquals(Arrays.asList(100, 0, 10, 20), Arrays.asList(GameSettings.levelHighscore[0][0], GameSettings.levelHighscore[0][1],
					GameSettings.levelHighscore[1][0], GameSettings.levelHighscore[1][1]));
			assertEquals(Arrays.asList(2, 1, 2), Arrays.asList(GameSettings.levelTries[1][1], GameSettings.levelTriesUntilSilver[1][1],
					GameSettings.levelTriesUntilGold[1][1]));
			assertEquals(130, GameSettings.score);
			assertEquals("token-1", GameSettings.userID);
			assertEquals("20", Jobs.storedValue("world1level1highscore"));

			// A plain "saved" answer shows the sync success and still takes the new token as the
			// user id.
			GameHarness.run(() -> new ProgressSyncCallback("token-2", GameHarness.game, menu).handleHttpResponse(Jobs.answer("saved")));
			assertEquals(MenuState.SyncSuccess, state(menu));
			assertEquals("token-2", GameSettings.userID);
			for (String bad : new String[] { "error: unknown id", "success:{broken" })
			{
				GameHarness.run(() -> {
					menu.showMainMenu();
					new ProgressSyncCallback("token-3", GameHarness.game, menu).handleHttpResponse(Jobs.answer(bad));
				});
				assertEquals(bad, MenuState.SyncError, state(menu));
			}
			// A failed answer leaves the user id from the last good sync.
			assertEquals("token-2", GameSettings.userID);
		} finally {
			saved.restore();
			Jobs.menu();
		}
	}

	@Test
	public void theLevelScoreAnswerSetsTheBestPlayersScoresOfKnownLevelsOnly() throws Exception
	{
		Jobs.Saved saved = Jobs.saved();
		try
		{
			Jobs.clearProgress();
			GameHarness.run(() -> new LevelScoreCallback().handleHttpResponse(Jobs.answer(
					"[{\"world\":0,\"scores\":[7]},{\"world\":2,\"scores\":[1,2,3,4,5,6,7,8,9]},{\"world\":15,\"scores\":[7]}]")));
			// Only world 2 lands, at index 1, and only its first eight scores are kept. The sum of
			// 36, which is 1 to 8, shows that worlds 0 and 15 changed nothing.
			assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8 }, GameSettings.levelBestPlayersScore[1]);
			int sum = 0;
			for (int[] w : GameSettings.levelBestPlayersScore) for (int s : w) sum += s;
			assertEquals(36, sum);
			assertTrue(GameSettings.dirty);
		} finally {
			saved.restore();
		}
	}
}
