package com.meldetro.rocketgame2000;

import static com.meldetro.rocketgame2000.FlightKit.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/** Flight records: written and read back, older file forms, kept when a flight does not beat the ghost. */
public class FlightRecordRulesTest
{
	@Before
	public void setUp() throws Exception
	{
		keep();
	}

	@After
	public void tearDown() throws Exception
	{
		restore(6, 111);
	}

	/** Writes bf_111 as saveFlightRecord does, with the flags as flags, up to the given field count (6 to 10). */
	private static void write(SaveData d, Object flags, int fields) throws Exception
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("bf_111")))
		{
			Object[] tracks = {d.scores, d.tries, d.times, d.completed, flags, d.cleared};
			for (Object track : tracks) out.writeObject(track);
			if (fields > 6) out.writeInt(d.world);
			if (fields > 7) out.writeInt(d.score);
			if (fields > 8) out.writeUTF(d.playerName);
			if (fields > 9) out.writeObject(d.turns);
		}
	}

	@Test
	public void aRecordIsReadBackAsWrittenAlsoInItsOlderForms() throws Exception
	{
		SaveData d = new SaveData();
		d.scores[0] = 11;
		d.tries[1] = 22;
		d.times[2] = 3.5f;
		d.completed[3] = true;
		d.flags[4] = 77;
		d.cleared[5] = true;
		d.world = 123;
		d.score = 456;
		d.playerName = "Ann";
		d.turns[6] = 2;
		Assets.saveFlightRecord(d, 13, 7);
		SaveData r = Assets.loadFlightRecord(13, 7);
		assertEquals(11, r.scores[0]);
		assertEquals(22, r.tries[1]);
		assertEquals(3.5f, r.times[2], 0f);
		assertTrue(r.completed[3]);
		assertEquals(77, r.flags[4]);
		assertTrue(r.cleared[5]);
		assertEquals(123, r.world);
		assertEquals(456, r.score);
		assertEquals("Ann", r.playerName);
		assertEquals(2, r.turns[6]);
		// flags as int[] are narrowed to short; a file ending after the length has no score, name or turns
		int[] wide = new int[3750];
		wide[4] = 70000;
		write(d, wide, 7);
		r = Assets.loadFlightRecord(13, 7);
		assertEquals((short) 70000, r.flags[4]);
		assertEquals(123, r.world);
		assertEquals(0, r.score);
		assertEquals("Unknown", r.playerName);
		assertEquals(0, r.turns[6]);
		// a file ending after the name keeps the default turns
		write(d, d.flags, 9);
		r = Assets.loadFlightRecord(13, 7);
		assertEquals(456, r.score);
		assertEquals("Ann", r.playerName);
		assertEquals(0, r.turns[6]);
		// a file ending before the length, and a missing file, give no record
		write(d, d.flags, 6);
		assertNull(Assets.loadFlightRecord(13, 7));
		new java.io.File("bf_111").delete();
		assertNull(Assets.loadFlightRecord(13, 7));
	}

	@Test
	public void aFlightThatDoesNotBeatTheGhostKeepsTheRecord() throws Exception
	{
		GameSettings.ghostEnabled = true;
		GameSettings.levelBestScoreRecorded[0][6] = 10000;
		SaveData best = new SaveData();
		best.score = 10000;
		Assets.saveFlightRecord(best, 0, 6);
		GameScreen screen = fly(0, 6, DROP_ON_GOAL);
		assertEquals(10000, (int) get(screen, "ghostScore"));
		tapSpace();
		assertTrue(await(GameState.LevelFinished, 200));
		assertEquals(10000, Assets.loadFlightRecord(0, 6).score);
		assertEquals(10000, GameSettings.levelBestScoreRecorded[0][6]);
	}
}
