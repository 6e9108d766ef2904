package com.meldetro.rocketgame2000;

/**
 * An item of a given type placed at a column and row of the level grid.
 */

public class Cell
{

	private int type;
	private int column;
	private int row;
	private boolean collected;
	private boolean active;
	private int countdown;

	public Cell(int boosterType, int cellColumn, int cellRow)
	{
		type = boosterType;
		column = cellColumn;
		row = cellRow;
		collected = false;
		active = false;
	}

	public int getType()
	{
		return type;
	}

	public int getTileX()
	{
		return column;
	}

	public int getTileY()
	{
		return row;
	}

	public boolean isCollected()
	{
		return collected;
	}

	public void collect()
	{
		collected = true;
		if (type <= 3 || type == 5)
		{
			// types up to 3 and type 5 become active for a countdown
			active = true;
			countdown = 10;
		}
	}

	public boolean isScoreVisible()
	{
		return active;
	}

	public void updateScore()
	{
		// count down; the cell stops being active once it reaches zero
		countdown--;
		if (countdown < 0)
		{
			countdown = 0;
		}
		if (countdown == 0)
		{
			active = false;
		}
	}

	public int getScoreX()
	{
		return (int) ((column + 0.5f) * LevelGrid.tileSize);
	}

	public int getScoreY()
	{
		return (int) ((row + 0.5f) * LevelGrid.tileSize);
	}
}
