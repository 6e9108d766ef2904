package com.meldetro.rocketgame2000;

// Plain container for saved game data.
// It holds a flight record, one entry a tick for up to 3750 ticks (150 seconds at 25 a second):
// scores and tries are the rocket's x and y at uiScale 1, times its angle, completed whether it
// thrusts, flags its health, cleared whether it was hit and turns the level's quarter turns;
// world is the number of ticks recorded.
public class SaveData
{
	public int[] scores = new int[3750];
	public int[] tries = new int[3750];
	public float[] times = new float[3750];
	public boolean[] completed = new boolean[3750];
	public short[] flags = new short[3750];
	public boolean[] cleared = new boolean[3750];
	public int world = 0;
	public int score = 0;
	public String playerName = GameSettings.userName; // taken when the object is created
	public byte[] turns = new byte[3750];

}
