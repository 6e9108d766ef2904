/*
 * Routes the Android back key, Backspace and Escape to HighscoreScreen.goBack; HighscoreScreen
 * installs it as the only input processor.
 */
package com.meldetro.rocketgame2000;

class BackKeyListener extends com.badlogic.gdx.InputAdapter
{
    final HighscoreScreen screen;

    BackKeyListener(HighscoreScreen highscoreScreen)
    {
        screen = highscoreScreen;
    }

    @Override
    public boolean keyDown(int keyCode)
    {
        // back, backspace and escape keys
        if (keyCode == com.badlogic.gdx.Input.Keys.BACK || keyCode == com.badlogic.gdx.Input.Keys.DEL
                || keyCode == com.badlogic.gdx.Input.Keys.ESCAPE) {
            screen.goBack();
        }
        // Returns true for every key, not only these three, so every key-down counts as handled.
        return true;
    }
}
