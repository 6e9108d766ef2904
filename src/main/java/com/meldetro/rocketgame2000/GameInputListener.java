/*
 * Turns keyboard and touch input into actions on a GameScreen, reading and writing its state,
 * timer and zoom flags, dialogs and button bounds, and driving the static rocket. While the state
 * is Running, space or a touch starts thrust and releasing it stops thrust. The first thrust on a
 * new GameScreen starts the timer and raises the per-level try counters in GameSettings. In the
 * Paused, LevelFinished and GameOver states, a touch release is matched against dialog or button
 * rectangles to switch screens or to resume. Each event returns true except touchDown for any
 * pointer but the first.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Input;

class GameInputListener extends com.badlogic.gdx.InputAdapter
{
	final GameScreen screen;

	GameInputListener(GameScreen gameScreen)
	{
		super();
		screen = gameScreen;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		// back, backspace or escape
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL || keycode == Input.Keys.ESCAPE)
		{
			screen.onBack();
		} else if (keycode == Input.Keys.LEFT)
		{
			GameScreen.rocket.setLeft(true);
		}else if (keycode == Input.Keys.RIGHT)
		{
			GameScreen.rocket.setRight(true);
		} else if (keycode == Input.Keys.SPACE)
		{
			if (screen.state == GameState.Running)
			{
				GameScreen.rocket.startThrust();
				// Only the first thrust on this screen counts as a try. levelTries always rises,
				// tries until gold rise only while gold is not yet earned, and tries until silver
				// rise only while the level is also not completed. Example: a level that is
				// completed but has no gold gets +1 try and +1 until gold, with silver unchanged.
				if (!screen.timerStarted)
				{
					screen.timerStarted = true;
					if (!screen.zoomStarted)
					{
						screen.zoomStarted = true;
					}
					GameSettings.levelTries[GameSettings.currentWorld][GameSettings.currentLevel] += 1;
					if (!GameSettings.levelGold[GameSettings.currentWorld][GameSettings.currentLevel])
					{
						GameSettings.levelTriesUntilGold[GameSettings.currentWorld][GameSettings.currentLevel] += 1;
						if (!GameSettings.levelCompleted[GameSettings.currentWorld][GameSettings.currentLevel])
						{
							GameSettings.levelTriesUntilSilver[GameSettings.currentWorld][GameSettings.currentLevel] += 1;
						}
					}

				} // timer started
			}
		} // spacebar thrust
		// Returning true marks every key as consumed, including keys nothing handles.
		return true;
	}

	@Override
	public boolean keyUp(int keycode)
	{
		if (keycode == Input.Keys.LEFT)
		{
			GameScreen.rocket.setLeft(false);
		} else if (keycode == Input.Keys.RIGHT)
		{
			GameScreen.rocket.setRight(false);
		} else if (keycode == Input.Keys.SPACE)
		{
			if (screen.state == GameState.Running)
			{
				GameScreen.rocket.stop();
			}
		}
		return true;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Only the first finger can thrust or pause.
		if (pointer != 0) return false;

		if (screen.state == GameState.Running)
		{
			com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3();
			touchPoint.set(x, y, 0);
			// Converts window pixels to camera coordinates so they can be compared with the layout
			// rectangles.
			screen.viewCamera.unproject(touchPoint);
			final int touchX = (int) touchPoint.x, touchY = (int) touchPoint.y;
			// The pause hit box is twice the icon's size and starts one icon width left of the
			// view's centre at y 0. A touch inside it pauses instead of thrusting.
			if (screen.textRenderer.containsPoint(touchX, touchY, screen.viewWidth / 2 - Assets.pauseIcon.getRegionWidth(), 0.0f, Assets.pauseIcon.getRegionWidth() * 2, Assets.pauseIcon.getRegionHeight() * 2))
			{
				screen.pause();
			} else
			{
				GameScreen.rocket.startThrust();
				if (!screen.timerStarted)
				{
					screen.timerStarted = true;
					if (!screen.zoomStarted)
					{
						screen.zoomStarted = true;
					}

					GameSettings.levelTries[GameSettings.currentWorld][GameSettings.currentLevel] += 1;
					if (!GameSettings.levelGold[GameSettings.currentWorld][GameSettings.currentLevel])
					{
						GameSettings.levelTriesUntilGold[GameSettings.currentWorld][GameSettings.currentLevel] += 1;
						if (!GameSettings.levelCompleted[GameSettings.currentWorld][GameSettings.currentLevel])
						{
							GameSettings.levelTriesUntilSilver[GameSettings.currentWorld][GameSettings.currentLevel] += 1;
						}
					}
				}
			}
		}

		return true;
	}


	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3();
		touchPoint.set(x, y, 0);
		screen.viewCamera.unproject(touchPoint);
		final int touchX = (int) touchPoint.x;
		final int touchY = (int) touchPoint.y;

		// touchUp does not check the pointer, so lifting any finger stops thrust.
		if (screen.state == GameState.Running)
		{
			GameScreen.rocket.stop();
		} else if (screen.state == GameState.Paused)
		{
			// Pause dialog items: 0 opens level select, 1 restarts with a fresh GameScreen, and 2
			// resumes by setting the state back to Running.
			if (screen.textRenderer.containsPoint(touchX, touchY, screen.pauseDialog.itemBounds[0]))
			{
				Assets.playClickSound();
				screen.game.setScreen(new LevelSelectScreen2(screen.game));
				return true;
			}
			if (screen.textRenderer.containsPoint(touchX, touchY, screen.pauseDialog.itemBounds[1]))
			{
				Assets.playClickSound();
				screen.game.setScreen(new GameScreen(screen.game));
				return true;
			}
			if (screen.textRenderer.containsPoint(touchX, touchY, screen.pauseDialog.itemBounds[2]))
			{
				Assets.playClickSound();
				screen.state = GameState.Running;
				return true;
			}
		} else if (screen.state == GameState.LevelFinished)
		{
			// Buttons respond only after the details are shown and the first button has a positive
			// x position.
			if (screen.showDetails && screen.buttonBounds[0][0] > 0)
			{
				if (screen.textRenderer.containsPoint(touchX, touchY, screen.buttonBounds[0]))
				{
					Assets.playClickSound();
					screen.game.setScreen(new LevelSelectScreen2(screen.game));
					return true;
				}
				if (screen.textRenderer.containsPoint(touchX, touchY, screen.buttonBounds[1]))
				{
					Assets.playClickSound();
					screen.game.setScreen(new GameScreen(screen.game));
					return true;
				}

				if (screen.textRenderer.containsPoint(touchX, touchY, screen.buttonBounds[2]))
				{
					// If the level index is below 7 and no unlock was shown, the next level starts
					// directly. Otherwise the world advances only when it is below 13 and its
					// unlocked flag is set, and level select opens in either case. Example: level
					// 7 of world 2 with worldUnlocked[2] true moves to world 3, level 0.
					if (GameSettings.currentLevel < 7 && !screen.unlockShown)
					{
						// play the next level in this world.
						GameSettings.currentLevel++;
						Assets.playClickSound();
						screen.game.setScreen(new GameScreen(screen.game));
						return true;
					}
					if (GameSettings.currentWorld < 13 && GameSettings.worldUnlocked[GameSettings.currentWorld])
					{
						// go to the first level of the next world on the level select screen.
						GameSettings.currentWorld++;
						GameSettings.currentLevel = 0;
					}
					Assets.playClickSound();
					screen.game.setScreen(new LevelSelectScreen(screen.game));
					return true;
				}
			}
		} else if (screen.state == GameState.GameOver)
		{
			// Game over items: 0 opens level select and 1 retries the level.
			if (screen.textRenderer.containsPoint(touchX, touchY, screen.gameOverDialog.itemBounds[0]))
			{
				Assets.playClickSound();
				screen.game.setScreen(new LevelSelectScreen2(screen.game));
				return true;
			}
			if (screen.textRenderer.containsPoint(touchX, touchY, screen.gameOverDialog.itemBounds[1]))
			{
				Assets.playClickSound();
				screen.game.setScreen(new GameScreen(screen.game));
				return true;
			}
		}
		return true;
	}

}
