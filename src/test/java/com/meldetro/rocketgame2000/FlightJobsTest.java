package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.FlightKit.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Texture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 12 to 16: fly a level, pause, level cleared, game over, flight record and ghost. */
public class FlightJobsTest
{
	@Before
	public void setUp() throws Exception
	{
		keep();
	}

	@After
	public void tearDown() throws Exception
	{
		restore(0, 3, 5, 7);
	}

	@Test
	public void job12FlyALevel() throws Exception
	{
		GameScreen screen = play(0, 0);
		LevelGrid grid = get(screen, "grid");
		assertEquals(Assets.allMaps[0][0].length, grid.height);
		assertEquals(Assets.allMaps[0][0][1].length, grid.width);
		// the rocket falls with the world's gravity before any key is pressed
		double[] vy = new double[3];
		int[] n = {0};
		drive(() -> {
			vy[n[0]++] = GameScreen.rocket.getVelocityY();
			return n[0] == 3;
		}, 3);
		assertEquals(0.04 * GameSettings.worldGravity[0], vy[2] - vy[1], 1e-9);
		assertEquals(0.04 * GameSettings.worldGravity[0], vy[1] - vy[0], 1e-9);
		assertFalse(screen.timerStarted);
		// the right key turns the rocket, the left key turns it back
		GameHarness.keyDown(RIGHT);
		GameHarness.frames(3);
		GameHarness.keyUp(RIGHT);
		double turned = GameHarness.onRender(() -> GameScreen.rocket.getAngle());
		assertTrue(turned > 0);
		GameHarness.keyDown(LEFT);
		assertTrue(drive(() -> GameScreen.rocket.getAngle() <= 0, 20));
		GameHarness.keyUp(LEFT);
		// a touch thrusts, starts the timer and the zoom and counts a try
		float minZoom = get(screen, "minZoom");
		mouse(640, 500, true);
		assertTrue(GameHarness.onRender(() -> GameScreen.rocket.isThrusting()));
		mouse(640, 500, false);
		assertFalse(GameHarness.onRender(() -> GameScreen.rocket.isThrusting()));
		assertTrue(screen.timerStarted);
		assertTrue(screen.zoomStarted);
		assertEquals(1, GameSettings.levelTries[0][0]);
		// the autopilot flies across with space, left and right and lands on the goal
		assertTrue(autopilot(new double[][] {{4.5, 8}, {23, 8}, {23, 13}}, 1500));
		assertEquals(GameState.LevelFinished, screen.state);
		assertEquals(100, GameScreen.rocket.getHealth());
		int ticks = get(screen, "finishTick"), start = get(screen, "startTick"), score = get(screen, "score");
		assertEquals(100 - (ticks - start) / 25, score);
		assertTrue(score < 100);
		assertEquals(1f, (float) get(screen, "zoom"), 0f);
		assertTrue(minZoom < 1f);
	}

	@Test
	public void job13Pause() throws Exception
	{
		GameScreen screen = play(0, 0);
		GameHarness.frames(5);
		// a click on the pause icon pauses; the game stands still
		GameHarness.click(GameSettings.screenWidth / 2, GameSettings.largeLineSpacing + Assets.pauseIcon.getRegionHeight() / 2);
		assertEquals(GameState.Paused, screen.state);
		int ticks = get(screen, "ticks");
		GameHarness.frames(5);
		assertEquals(ticks, (int) get(screen, "ticks"));
		// resume
		GameHarness.click(screen.pauseDialog.itemBounds[2]);
		assertEquals(GameState.Running, screen.state);
		assertTrue((int) get(screen, "ticks") > ticks);
		// the back key pauses and resumes
		GameHarness.key(BACK);
		assertEquals(GameState.Paused, screen.state);
		GameHarness.key(BACK);
		assertEquals(GameState.Running, screen.state);
		// retry starts the level again
		GameHarness.key(BACK);
		GameHarness.click(screen.pauseDialog.itemBounds[1]);
		GameScreen again = screen();
		assertNotSame(screen, again);
		// the level left has released its graphics
		assertEquals(0, ((Texture) get(screen, "levelTexture")).getTextureObjectHandle());
		assertEquals(GameState.Running, again.state);
		assertEquals(0, GameSettings.currentLevel);
		// the list goes to the world's levels
		GameHarness.key(BACK);
		GameHarness.click(again.pauseDialog.itemBounds[0]);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen2);
	}

	/** Drops onto the goal after a tap on space, and waits for the card's details. */
	static GameScreen finish() throws Exception
	{
		GameScreen screen = screen();
		tapSpace();
		assertTrue(await(GameState.LevelFinished, 200));
		assertTrue(drive(() -> screen.showDetails && screen.buttonBounds[0][0] > 0, 60));
		return screen;
	}

	@Test
	public void job14LevelCleared() throws Exception
	{
		GameSettings.levelBestPlayersScore[0][3] = 100;
		int points = GameSettings.score;
		GameScreen screen = fly(0, 3, DROP_ON_GOAL);
		tapSpace();
		assertTrue(await(GameState.LevelFinished, 200));
		// the card slides in; its buttons act only when the details show
		assertFalse(screen.showDetails);
		GameHarness.click(GameSettings.screenWidth / 2, GameSettings.screenHeight * 3 / 4);
		assertSame(screen, screen());
		assertTrue(drive(() -> screen.showDetails && screen.buttonBounds[0][0] > 0, 60));
		int total = get(screen, "totalScore");
		// gold without damage, a cup at or above the best players' score
		assertSame(Assets.cupGold, get(screen, "activeRegion"));
		assertTrue(GameSettings.levelCompleted[0][3]);
		assertTrue(GameSettings.levelGold[0][3]);
		assertEquals(total, GameSettings.levelHighscore[0][3]);
		assertEquals(points + total, GameSettings.score);
		assertEquals("" + total, saved("world0level3highscore"));
		assertEquals("1", saved("world0level3nrOfTries"));
		// list
		GameHarness.click(screen.buttonBounds[0]);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen2);
		// retry
		GameSettings.levelBestPlayersScore[0][3] = 0;
		play(0, 3);
		GameScreen second = finish();
		assertSame(Assets.goldenStar, get(second, "activeRegion"));
		GameHarness.click(second.buttonBounds[1]);
		assertNotSame(second, screen());
		assertEquals(3, GameSettings.currentLevel);
		// next goes to the next level of the world
		GameScreen third = finish();
		assertEquals(3, GameSettings.levelTries[0][3]);
		GameHarness.click(third.buttonBounds[2]);
		assertNotSame(third, screen());
		assertEquals(4, GameSettings.currentLevel);
		// the level that completes the world unlocks the next one; next goes to its first level
		for (int l = 0; l < 7; l++)
		{
			GameSettings.levelCompleted[0][l] = true;
			GameSettings.levelGold[0][l] = l < 3;
		}
		fly(0, 7, DROP_ON_GOAL);
		GameScreen last = finish();
		assertTrue(GameSettings.worldUnlocked[0]);
		assertTrue(last.unlockShown);
		assertEquals("true", saved("world0"));
		GameHarness.click(last.buttonBounds[2]);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen);
		assertEquals(1, GameSettings.currentWorld);
		assertEquals(0, GameSettings.currentLevel);
	}

	@Test
	public void job15GameOver() throws Exception
	{
		// a gravity well below the start: the rocket explodes and its health runs out
		GameScreen screen = fly(0, 3, shaft("...@"));
		assertTrue(await(GameState.GameOver, 200));
		assertEquals(0, GameScreen.rocket.getHealth());
		GameHarness.click(screen.gameOverDialog.itemBounds[1]);
		GameScreen again = screen();
		assertNotSame(screen, again);
		assertEquals(GameState.Running, again.state);
		assertTrue(await(GameState.GameOver, 200));
		GameHarness.click(again.gameOverDialog.itemBounds[0]);
		assertTrue(GameHarness.game.getScreen() instanceof LevelSelectScreen2);
	}

	@Test
	public void job16FlightRecordAndGhost() throws Exception
	{
		GameSettings.ghostEnabled = true;
		fly(0, 5, DROP_ON_GOAL);
		GameScreen screen = finish();
		int total = get(screen, "totalScore");
		SaveData record = Assets.loadFlightRecord(0, 5);
		assertNotNull(record);
		assertEquals(total, record.score);
		assertEquals(total, GameSettings.levelBestScoreRecorded[0][5]);
		assertEquals((int) get(screen, "finishTick") - (int) get(screen, "startTick"), record.world);
		assertEquals(4, (int) (record.scores[0] * GameSettings.uiScale) / LevelGrid.tileSize);
		// the next flight of the level loads the record and draws the ghost beside the rocket
		GameHarness.click(screen.buttonBounds[1]);
		GameScreen next = screen();
		assertNotNull(get(next, "ghost"));
		assertEquals(total, (int) get(next, "ghostScore"));
		FlightKit.SpyBatch batch = GameHarness.onRender(() -> spy(next, "textRenderer"));
		assertEquals(2, drawsNextFrame(batch, Assets.rocketFrames[0]));
		GameSettings.ghostEnabled = false;
		assertEquals(1, drawsNextFrame(batch, Assets.rocketFrames[0]));
	}
}
