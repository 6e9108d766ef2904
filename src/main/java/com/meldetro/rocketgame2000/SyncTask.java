package com.meldetro.rocketgame2000;

/**
 * Runs fetchScores off the render thread and clears updating afterwards. A task that finds another
 * fetch running leaves it and its flag alone.
 */
class SyncTask implements Runnable {
    final HighscoreScreen screen;

    SyncTask(HighscoreScreen highscoreScreen) {
        screen = highscoreScreen;
    }

    @Override
    public void run() {
        synchronized (screen) {
            if (screen.updating) return;
            screen.updating = true;
        }
        screen.fetchScores();
        screen.updating = false;
    }
}
