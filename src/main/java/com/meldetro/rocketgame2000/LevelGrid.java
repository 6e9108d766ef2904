package com.meldetro.rocketgame2000;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tiles of one level of all_maps, a byte[row][column] in this code: 0 empty, 1 wall, 2 start
 * pad (the rocket starts above its middle tile), 3 to 6 goal entered in direction 0 to 3 (toward
 * higher y, higher x, lower y, lower x), 7 to 10 the field tiles bumper, hazard, mirror, booster,
 * 11 to 15 items of type 1 to 5, 16 gravity well, 20 + k both ends of wormhole k (k from 0, at
 * most 10). Walls, start and goal tiles are solid; the others are open.
 */
public class LevelGrid
{

	public static final int tileSize = (int) (32.0F * GameSettings.uiScale);

	public int width;
	public int height;
	public boolean[][] solids, startArea, goalArea, bumpers, hazards, mirrors, boosters;
	public int startRow, startCol, goalRow = -1, goalCol, direction;
	public List<Cell> items = new ArrayList<Cell>();
	public Slot[] portals;
	public Body[] blackHoles;

	public LevelGrid(byte[][] level, int levelWidth, int levelHeight)
	{
		width = levelWidth;
		height = levelHeight;
		solids = new boolean[height][width];
		startArea = new boolean[height][width];
		goalArea = new boolean[height][width];
		bumpers = new boolean[height][width];
		hazards = new boolean[height][width];
		mirrors = new boolean[height][width];
		boosters = new boolean[height][width];
		List<Body> wells = new ArrayList<Body>();
		Slot[] ends = new Slot[11];
		int portalCount = 0;
		int startLast = -1;
		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
			{
				int code = level[row][col];
				solids[row][col] = code >= 1 && code <= 6;
				startArea[row][col] = code == 2;
				goalArea[row][col] = code >= 3 && code <= 6;
				bumpers[row][col] = code == 7;
				hazards[row][col] = code == 8;
				mirrors[row][col] = code == 9;
				boosters[row][col] = code == 10;
				if (code == 2)
				{
					if (startLast < 0)
					{
						startRow = row;
						startCol = col;
					}
					startLast = col;
				}
				else if (code >= 3 && code <= 6 && goalRow < 0)
				{
					goalRow = row;
					goalCol = col;
					direction = code - 3;
				}
				else if (code >= 11 && code <= 15)
				{
					items.add(new Cell(code - 10, col, row));
				}
				else if (code == 16)
				{
					wells.add(new Body(col, row));
				}
				else if (code >= 20)
				{
					int k = code - 20;
					if (ends[k] == null)
					{
						ends[k] = new Slot(col, row);
						portalCount = Math.max(portalCount, k + 1);
					}
					else
					{
						ends[k].setPosition(col, row);
					}
				}
			}
		}
		// the rocket starts above the middle of the first pad's row of tiles
		startCol = (startCol + startLast) / 2;
		portals = Arrays.copyOf(ends, portalCount);
		blackHoles = wells.toArray(new Body[0]);
	}

	// The neighbour at offset (dA, dB) of tile (tileA, tileB): A is the axis being crossed (y when
	// swapAB), and dA counts toward lower values when swapAxes. Gives 0 open, 1 wall, 2 start, 3
	// goal; outside the level is wall.
	private int neighbour(int tileA, int tileB, int dA, int dB, boolean swapAxes, boolean swapAB)
	{
		int a = swapAxes ? tileA - dA : tileA + dA;
		int b = tileB + dB;
		int x = swapAB ? b : a;
		int y = swapAB ? a : b;
		if (x < 0 || y < 0 || x >= width || y >= height)
		{
			return 1;
		}
		if (!solids[y][x])
		{
			return 0;
		}
		return startArea[y][x] ? 2 : goalArea[y][x] ? 3 : 1;
	}

	public boolean isBlocked(int tileA, int tileB, int dA, int dB, boolean swapAxes, boolean swapAB)
	{
		return neighbour(tileA, tileB, dA, dB, swapAxes, swapAB) != 0;
	}

	public boolean isHardWall(int tileA, int tileB, int dA, int dB, boolean swapAxes, boolean swapAB)
	{
		return neighbour(tileA, tileB, dA, dB, swapAxes, swapAB) == 1;
	}

	public boolean isPlatform(int tileA, int tileB, int dA, int dB, boolean swapAxes, boolean swapAB)
	{
		return neighbour(tileA, tileB, dA, dB, swapAxes, swapAB) == 2;
	}

	public boolean isGoalTile(int tileA, int tileB, int dA, int dB, boolean swapAxes, boolean swapAB)
	{
		return neighbour(tileA, tileB, dA, dB, swapAxes, swapAB) == 3;
	}
}
