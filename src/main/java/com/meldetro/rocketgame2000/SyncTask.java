package com.meldetro.rocketgame2000;

/**
 * Runs fetchScores off the render thread and clears updating afterwards, even when skipped.
 */
class SyncTask implements Runnable {
    final HighscoreScreen screen;

    SyncTask(HighscoreScreen highscoreScreen) {
        screen = highscoreScreen;
    }

    @Override
    public void run() {
        if (!screen.updating) {
            screen.updating = true;
            screen.fetchScores();
        }
        screen.updating = false;
    }
}
