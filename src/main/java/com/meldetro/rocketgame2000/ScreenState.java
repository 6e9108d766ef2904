/*
 * States of the highscore screen, deciding which dialog is drawn and handles taps.
 */
package com.meldetro.rocketgame2000;

enum ScreenState
{
    FirstView, View, Update, UpdateError, UpdateAndAskForName, UpdateRunning, UpdateAndAskForNameRunning, AskForName,
    NameAlreadyTaken, NotInList, GameUpdateRequired, SyncRecommended
}
