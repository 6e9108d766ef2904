package com.meldetro.rocketgame2000;

// Plain container for saved game data.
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
	public byte[] extras = new byte[3750];

}
