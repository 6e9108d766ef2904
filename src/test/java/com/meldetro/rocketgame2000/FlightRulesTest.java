package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.FlightKit.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The rules a flight rests on: collisions, goal direction, pickups, field tiles, wormholes, wells, the end of a flight. */
public class FlightRulesTest
{
	@Before
	public void setUp() throws Exception
	{
		keep();
	}

	@After
	public void tearDown() throws Exception
	{
		restore(2);
	}

	private static boolean noDamage() throws Exception
	{
		return get(screen(), "noDamage");
	}

	private static void fuel(double fuel) throws Exception
	{
		GameHarness.onRender(() -> {
			set(GameScreen.rocket, "fuel", fuel);
			return null;
		});
	}

	/** Waits until the rocket rests on something below it (it bounced up or stands still). */
	private static void land() throws Exception
	{
		assertTrue(drive(() -> (int) get(screen(), "ticks") > 5 && GameScreen.rocket.getVelocityY() <= 0, 100));
	}

	@Test
	public void wallsHurtAndPadsOnlyFromTheSide() throws Exception
	{
		// onto the floor wall: the damage is 2.5 times the speed it hit with
		fly(0, 2, shaft());
		List<double[]> track = record(100);
		int hit = 1;
		while (track.get(hit)[5] == 100) hit++;
		double speed = Math.min(10, track.get(hit - 1)[4] + 0.04 * GameSettings.worldGravity[0]);
		assertEquals(100 - Math.max(3, (int) (2.5 * speed)), (int) track.get(hit)[5]);
		assertFalse(noDamage());
		// onto a start pad from above: no harm, even falling fast; into its side: damage
		fly(0, 2, shaft("", "", "", "", "", "", "", ".....S", "..SSS"));
		land();
		GameHarness.frames(10);
		assertEquals(100, GameScreen.rocket.getHealth());
		assertTrue(noDamage());
		GameHarness.run(() -> GameScreen.rocket.setVelocityX(3));
		assertTrue(drive(() -> GameScreen.rocket.getHealth() < 100, 40));
		assertFalse(noDamage());
	}

	@Test
	public void aGoalIsHarmlessAndCountsOnlyFromItsDirectionWithTheLevelTurnedToIt() throws Exception
	{
		// a goal entered upward, fallen onto from above: damage, no finish
		fly(0, 2, shaft("", "", "", "", "", "", "", "", "^^^^^^^^^^^^"));
		land();
		assertEquals(GameState.Running, state());
		assertTrue(GameScreen.rocket.getHealth() < 100);
		// a right turn (+5 fuel) turns the gravity to the right, into a goal entered rightward
		String[] rightGoal = shaft(".......>", "...5...>", ".......>", ".......>", ".......>", ".......>", ".......>", ".......>", ".......>");
		fly(0, 2, rightGoal);
		fuel(50);
		assertTrue(await(GameState.LevelFinished, 100));
		assertEquals(1, (int) get(screen(), "quarterTurns"));
		assertEquals(55, GameScreen.rocket.getFuel());
		assertTrue(noDamage());
		// a left turn; then a goal entered downward is landed on unharmed, but does not count
		fly(0, 2, shaft("", "...4", "", "", "vvvvvvvvvvvv"));
		land();
		assertEquals(3, (int) get(screen(), "quarterTurns"));
		assertTrue(GameScreen.rocket.getVelocityX() < 0);
		assertEquals(GameState.Running, state());
		assertEquals(100, GameScreen.rocket.getHealth());
	}

	@Test
	public void itemsGiveHealthFuelAndTimeOnce() throws Exception
	{
		fly(0, 2, shaft("", "...1", "", "...2", "", "...3", "", "", "..SSS"));
		GameHarness.run(() -> GameScreen.rocket.damage(30));
		fuel(50);
		tapSpace();
		land();
		GameHarness.frames(3);
		assertEquals(80, GameScreen.rocket.getHealth());
		assertEquals(60, GameScreen.rocket.getFuel());
		int elapsed = (int) get(screen(), "ticks") - (int) get(screen(), "startTick");
		assertEquals(100 - elapsed / 25 + 10, (int) get(screen(), "score"));
	}

	@Test
	public void fieldTilesPushTheRocketWhileItsCentreIsOnThem() throws Exception
	{
		// world 8 has the strongest gravity (14), so the booster only slows the fall
		fly(8, 2, shaft("oooooooooooo", "", "mmmmmmmmmmmm", "", "bbbbbbbbbbbb", "", "hhhhhhhhhhhh"));
		List<double[]> track = record(100);
		double g = GameSettings.worldGravity[8];
		int t = LevelGrid.tileSize;
		int[] seen = new int[4];
		for (int i = 1; i < track.size() && track.get(i)[2] < 11 * t; i++)
		{
			double[] a = track.get(i - 1), b = track.get(i);
			assertEquals(a[0] + 1, b[0], 0);
			int tile = Assets.allMaps[8][2][(int) (a[2] / t)][(int) (a[1] / t)];
			double fx = 0, fy = 0;
			if (tile >= 7 && tile <= 10)
			{
				seen[tile - 7]++;
				fx = tile == 7 ? 10 : tile == 8 ? -10 : 0;
				fy = tile == 9 ? 10 : tile == 10 ? -10 : 0;
			}
			assertEquals("vx after tick " + a[0], Math.max(-10, Math.min(10, a[3] + 0.04 * fx)), b[3], 1e-9);
			assertEquals("vy after tick " + a[0], Math.max(-10, Math.min(10, a[4] + 0.04 * (g + fy))), b[4], 1e-9);
		}
		for (int n : seen) assertTrue(n > 0);
	}

	@Test
	public void aWormholeMovesTheRocketToItsOtherEnd() throws Exception
	{
		fly(0, 2, shaft("", "...A.....A"));
		List<double[]> track = record(60);
		int jumps = 0;
		for (int i = 1; i < track.size(); i++)
		{
			double dx = track.get(i)[1] - track.get(i - 1)[1];
			if (dx != 0)
			{
				assertEquals(6 * LevelGrid.tileSize, dx, 0);
				jumps++;
			}
		}
		assertEquals(1, jumps);
		LevelGrid grid = get(screen(), "grid");
		assertFalse(grid.portals[0].isOpen());
	}

	@Test
	public void aGravityWellPullsTheRocketAndExplodesItWithinReach() throws Exception
	{
		fly(0, 2, shaft("", "", "", "", "", "....@"));
		List<double[]> track = record(200);
		double g = GameSettings.worldGravity[0], reach = 0.5 * Rocket.TURN_SCALE;
		double wellX = 5.5 * LevelGrid.tileSize, wellY = 9.5 * LevelGrid.tileSize;
		// pulled toward the well (right and down) from the first tick
		assertTrue(track.get(1)[3] > 0);
		assertTrue(track.get(1)[4] - track.get(0)[4] > 0.04 * g);
		int blast = 0;
		while (track.get(blast)[6] == 0) blast++;
		for (int i = 0; i <= blast; i++)
		{
			boolean near = Math.abs(track.get(i)[1] - wellX) <= reach && Math.abs(track.get(i)[2] - wellY) <= reach;
			assertEquals(i == blast, near);
		}
		// the exploded rocket loses 3 health a tick until the game is over
		assertEquals(track.get(blast)[5] - 3, track.get(blast + 1)[5], 0);
		assertEquals(GameState.GameOver, state());
		assertEquals(0, GameScreen.rocket.getHealth());
		assertFalse(noDamage());
	}

	@Test
	public void theFlightEndsWhenFuelOrTimeRunsOut() throws Exception
	{
		String[] pad = shaft("", "", "", "", "", "", "", "", "..SSS");
		fly(0, 2, pad);
		fuel(0.3);
		GameHarness.keyDown(SPACE);
		assertTrue(await(GameState.GameOver, 10));
		assertEquals(0, GameScreen.rocket.getFuel());
		assertFalse(GameScreen.rocket.isThrusting());
		// the time score loses a point every 25 ticks and ends the flight at 0
		fly(0, 2, pad);
		tapSpace();
		GameHarness.frames(2);
		GameHarness.onRender(() -> {
			set(screen(), "ticks", (int) get(screen(), "startTick") + 2474);
			return null;
		});
		assertTrue(drive(() -> (int) get(screen(), "score") == 1, 3));
		assertEquals(GameState.Running, state());
		assertTrue(await(GameState.GameOver, 40));
		assertEquals(0, (int) get(screen(), "score"));
	}

	@Test
	public void escapePauses() throws Exception
	{
		play(0, 0);
		GameHarness.key(ESCAPE);
		assertEquals(GameState.Paused, state());
	}

	@Test
	public void theThrustStopsWhenTheBackKeyPauses() throws Exception
	{
		play(0, 0);
		GameHarness.keyDown(SPACE);
		GameHarness.key(BACK);
		GameHarness.keyUp(SPACE);
		GameHarness.key(BACK);
		assertEquals(GameState.Running, state());
		assertFalse(GameScreen.rocket.isThrusting());
	}
}
