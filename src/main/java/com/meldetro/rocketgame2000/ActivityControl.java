/*
 * Callbacks to the host app; HighscoreScreen.onHide calls setActivityVisible(false).
 */
package com.meldetro.rocketgame2000;

public interface ActivityControl
{
    abstract void onProChanged();

    abstract void setActivityVisible(boolean visibility);
}
