/*
 * Turns the back keys and first-finger taps on the on-screen back button into
 * MainMenuScreen.onBack(). Other taps are left to the screen's own touch polling.
 */
package com.meldetro.rocketgame2000;

class InputHandler extends com.badlogic.gdx.InputAdapter {
    final MainMenuScreen screen;

    InputHandler(MainMenuScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK, DEL and ESCAPE all act as back; every key returns true, so each key counts as
        // handled.
        if (keycode == com.badlogic.gdx.Input.Keys.BACK
                || keycode == com.badlogic.gdx.Input.Keys.DEL
                || keycode == com.badlogic.gdx.Input.Keys.ESCAPE) {
            screen.onBack();
        }
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (pointer == 0) {
            com.badlogic.gdx.math.Vector3 point = new com.badlogic.gdx.math.Vector3();
            point.set(x, y, 0);
            // Maps window pixels into the camera's units, which are the units the button
            // rectangles use.
            screen.camera.unproject(point);
            int touchX = (int)point.x;
            int touchY = (int)point.y;

            // Same condition under which the screen creates and draws backButton.
            if (screen.game.ready && !screen.game.isIos
                    && screen.backButton.contains(touchX, touchY)) {
                screen.onBack();
                Assets.vibrate();
            }
        }
        return true;
    }
}
