/*
 * Turns keys and touches into actions on the level-select screen, writing straight into its
 * fields. touchDown records the start point and frame and stops any fling; touchDragged scrolls by
 * the finger's movement at most once per rendered frame; touchUp sets the fling velocity, tells a
 * drag from a tap, and on a tap opens the touched world's level screen or the locked-world dialog.
 * While the dialog is shown, touches are ignored except a release on its button, which closes it.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;

class ScreenInputHandler extends InputAdapter
{
    final LevelSelectScreen screen;

    ScreenInputHandler(LevelSelectScreen s)
    {
        screen = s;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // escape button (back)

        // physical "back" key active
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL || keycode == Input.Keys.ESCAPE)
        {
            screen.onBack();
        }
        // Every key, matched or not, is reported as handled.
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        // only the first touch pointer is handled
        if (pointer != 0 || screen.infoShown) return true;
        // inputActive is first set by touchDown, so drags before any press on this screen are
        // ignored.
        if (!screen.inputActive) return true;

        // convert screen coords to camera's coords
        Vector3 pos = new Vector3();
        pos.set(screenX, screenY, 0);
        screen.camera.unproject(pos);
        int posX = (int) pos.x;

        // Drag events within the same rendered frame are dropped, so tapCount ends up counting
        // frames in which the finger moved.
        if(screen.frameCounter > screen.maxFrame)
        {
            screen.tapCount++;
            screen.maxFrame = screen.frameCounter;

            screen.wasDragged = true;

            // apply sliding effect
            screen.scrollX -= (posX - screen.touchScrollStart);
            if(screen.scrollX < 0) screen.scrollX = 0;
            if(screen.scrollX > screen.maxScroll) screen.scrollX = screen.maxScroll;

            screen.touchScrollStart = posX;
        }

        return true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // only the first touch pointer is handled
        if (pointer != 0 || screen.infoShown) return true;

        // convert screen coords to camera's coords
        Vector3 pos = new Vector3();
        pos.set(screenX, screenY, 0);
        screen.camera.unproject(pos);
        int posX = (int) pos.x;
        int posY = (int) pos.y;

        // back button clicked
        if (screen.game.ready && screen.backButton.contains(posX, posY))
        {
            screen.onBack();
            Assets.vibrate();
            return true;
        }

        screen.touchStartX = posX;
        screen.touchScrollStart = posX;
        screen.touchFrame = screen.frameCounter;
        screen.maxFrame = screen.frameCounter;

        screen.inputActive = true;
        screen.tapCount = 0;
        screen.scrollVelocity = 0;

        screen.touchHeld = true;

        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        // only the first touch pointer is handled
        if (pointer != 0) return true;

        // Proceeds only for a release after a recorded press or while the dialog is shown; a press
        // on the back button sets no touchHeld, so its release does nothing.
        if (!screen.touchHeld && !screen.infoShown) return true;

        screen.touchHeld = false;

        // convert screen coords to camera's coords
        Vector3 pos = new Vector3();
        pos.set(screenX, screenY, 0);
        screen.camera.unproject(pos);
        int posX = (int) pos.x;
        int posY = (int) pos.y;

        if(screen.infoShown)
        {
            if(screen.hudRenderer.containsPoint(posX, posY, screen.infoDialog.itemBounds[0]))
            {
                screen.infoShown = false;
                Assets.playClickSound();
            }

        } else {

            screen.tapCount++;
            // The fling goes opposite to the finger, the total movement split with integer
            // division over the drag steps plus one: a 90-unit swipe right over 2 moving frames
            // gives -90 / 3 = -30.
            screen.scrollVelocity = -(posX - screen.touchStartX) / screen.tapCount;

            screen.holdFrames = screen.frameCounter - screen.touchFrame;
            screen.dragDistance = (int) (Math.abs(posX - screen.touchStartX) / GameSettings.uiScale);

            // A gesture counts as a drag only if it moved on some frame and either lasted over 10
            // frames or covered over 20 unscaled units; anything shorter is handled as a tap.
            screen.wasDragged = screen.wasDragged && (screen.holdFrames > 10 || screen.dragDistance > 20);

            screen.tapCount = 0;

            if (screen.wasDragged) {
                screen.wasDragged = false;
                return true;
            }

            // World 0 can never be locked, so its tile is tested on its own before worlds 1 to 13.
            if (screen.hudRenderer.containsPoint(posX, posY, LevelSelectScreen.gap - screen.scrollX, (screen.screenHeight - LevelSelectScreen.tileHeight) / 2, LevelSelectScreen.tileWidth, LevelSelectScreen.tileHeight))
            {
                GameSettings.currentWorld = 0;
                Assets.playClickSound();
                screen.game.setScreen(new LevelSelectScreen2(screen.game));
            }
            else for(int w=1; w<14; w++)
            {
                if (screen.hudRenderer.containsPoint(posX, posY, LevelSelectScreen.gap + (LevelSelectScreen.tileWidth + LevelSelectScreen.gap) * w - screen.scrollX, (screen.screenHeight - LevelSelectScreen.tileHeight) / 2, LevelSelectScreen.tileWidth, LevelSelectScreen.tileHeight))
                {
                    // A tap on a locked world opens the info dialog instead of leaving the screen.
                    if (!GameSettings.isFullVersion && !GameSettings.worldUnlocked[w - 1]) screen.infoShown = true;
                    else
                    {
                        GameSettings.currentWorld = w;
                        GameSettings.unusedCounterX = 0;
                        Assets.playClickSound();
                        screen.game.setScreen(new LevelSelectScreen2(screen.game));
                    }
                }
            }
        }
        return true;
    }

}
