/*
 * Receives the result of the name input that HighscoreScreen opens: confirmed text becomes the
 * user name and is saved at once, and cancelling changes nothing.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Input;

public class NameInputListener implements Input.TextInputListener
{
    final HighscoreScreen screen;

    public NameInputListener(HighscoreScreen origin)
    {
        screen = origin;
    }

    @Override
    public void canceled()
    {
    }

    @Override
    public void input(String text)
    {
        GameSettings.userName = text;
        GameSettings.saveSettings(screen.game);
    }
}
