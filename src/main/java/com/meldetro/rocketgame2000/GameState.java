package com.meldetro.rocketgame2000;

/**
 * States of the game screen.
 *
 */

enum GameState
{
	Ready, Running, Paused, LevelFinished, Scoring, GameOver, LevelsScreen
}
