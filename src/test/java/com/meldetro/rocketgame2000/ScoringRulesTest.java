/*
 * Flies world 0 level 7 to its goal with the FlightKit helpers and checks the total and medal
 * shown on the finish and what GameSettings keeps. setUp marks levels 0 to 6 completed with gold
 * on 0 to 2, so level 7 decides whether the world reaches the gold count that unlocks it. keep and
 * restore bracket each test.
 */
package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.FlightKit.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What a finish scores and saves: total, medal, high score, points, world completion. */
public class ScoringRulesTest
{
	@Before
	public void setUp() throws Exception
	{
		keep();
		for (int l = 0; l < 7; l++)
		{
			GameSettings.levelCompleted[0][l] = true;
			GameSettings.levelGold[0][l] = l < 3;
		}
	}

	@After
	public void tearDown() throws Exception
	{
		restore(7);
	}

	/**
	 * The total must be the level score plus the rocket's remaining fuel plus the screen's score.
	 * For example 120, 40 and 15 make 175.
	 */
	private static int total(GameScreen screen, int levelScore) throws Exception
	{
		int total = get(screen, "totalScore");
		assertEquals(levelScore, (int) get(screen, "levelScore"));
		assertEquals(levelScore + GameScreen.rocket.getFuel() + (int) get(screen, "score"), total);
		return total;
	}

	@Test
	public void aDamagedFinishScoresNoBonusNoGoldAndDoesNotCompleteTheWorld() throws Exception
	{
		GameSettings.levelHighscore[0][7] = 500;
		int points = GameSettings.score;
		// up against the ceiling, then down onto the goal
		GameScreen screen = fly(0, 7, DROP_ON_GOAL);
		// Holding space drives the rocket into the ceiling until its health falls below 100.
		GameHarness.keyDown(SPACE);
		assertTrue(drive(() -> GameScreen.rocket.getHealth() < 100, 30));
		GameHarness.keyUp(SPACE);
		assertTrue(await(GameState.LevelFinished, 200));
		GameHarness.frames(2);
		// A damaged finish scores its remaining health as the level score.
		total(screen, GameScreen.rocket.getHealth());
		assertSame(Assets.silverStar, get(screen, "activeRegion"));
		assertTrue(GameSettings.levelCompleted[0][7]);
		assertFalse(GameSettings.levelGold[0][7]);
		// The old best of 500 stays and the points do not change.
		assertEquals(500, GameSettings.levelHighscore[0][7]);
		assertEquals(points, GameSettings.score);
		// 8 levels completed, but only 3 of them gold
		assertFalse(GameSettings.worldUnlocked[0]);
	}

	@Test
	public void anUndamagedFinishScoresTheBonusAndGoldAndTheFourthGoldCompletesTheWorld() throws Exception
	{
		GameSettings.levelCompleted[0][7] = true;
		GameSettings.levelHighscore[0][7] = 100;
		int points = GameSettings.score;
		GameScreen screen = fly(0, 7, DROP_ON_GOAL);
		tapSpace();
		assertTrue(await(GameState.LevelFinished, 200));
		// An undamaged finish scores 120.
		int total = total(screen, 120);
		assertTrue(GameSettings.levelGold[0][7]);
		// the high score and the points rise by the gain over the old best
		assertEquals(total, GameSettings.levelHighscore[0][7]);
		// With an old best of 100 and a total of 300, the points rise by 200.
		assertEquals(points + total - 100, GameSettings.score);
		assertTrue(GameSettings.worldUnlocked[0]);
	}
}
