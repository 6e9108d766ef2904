/*
 * Lays out the current world's eight levels as a 4-by-2 grid and starts the one tapped. show
 * builds the camera, batch and input processor. render redraws every tile each frame from
 * GameSettings. tap maps an unprojected touch onto the back button or a tile. The back button is
 * created only when game.ready is true at show time, and each use of it checks that flag first.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

/**
 * The 8 levels of GameSettings.currentWorld as tiles with their number, medal and best score. A
 * tap on a level starts it; back returns to the world list.
 */
public class LevelSelectScreen2 extends BaseScreen
{
    static final int tileSize = (int)(120 * GameSettings.uiScale);
    static final int gap = (int)(30 * GameSettings.uiScale);
    private static final int iconSize = (int)(40 * GameSettings.uiScale);

    TextRenderer hudRenderer;

    OrthographicCamera camera;
    private final int screenHeight;
    private final int screenWidth;

    Button backButton;

    private SpriteBatch spriteBatch;

    public LevelSelectScreen2(ProVersionPurchase game)
    {
        super(game);

        screenWidth = GameSettings.screenWidth;
        screenHeight = GameSettings.screenHeight;
    }

    // levels 0 to 3 in the upper row, 4 to 7 in the lower one
    private int tileX(int level)
    {
        // The grid is centred horizontally. With a uiScale of 1 (tileSize 120, gap 30, width 1280)
        // the left margin is (1280 - 480 - 90) / 2 = 355, so level 5 sits at x = 355 + 1 * 150 =
        // 505.
        return (screenWidth - tileSize * 4 - gap * 3) / 2 + (level % 4) * (tileSize + gap);
    }

    private int tileY(int level)
    {
        // Row level / 4 = 1 gets the larger y, which lies lower on screen because the camera in
        // show is flipped to grow y downward.
        return (screenHeight - tileSize * 2 - gap) / 2 + (level / 4) * (tileSize + gap);
    }

    @Override
    public void show()
    {
        camera = new OrthographicCamera();
        // The true flag flips y to grow downward, matching window touch coordinates and the tile
        // maths above.
        camera.setToOrtho(true, screenWidth, screenHeight);

        spriteBatch = new SpriteBatch();
        hudRenderer = new TextRenderer(spriteBatch);

        if(game.ready)
        {
            backButton = new Button(Assets.backButton, MainMenuScreen.MARGIN, MainMenuScreen.MARGIN);
            backButton.setScale(2);
        }

        Gdx.input.setInputProcessor(new InputAdapter()
        {
            @Override
            public boolean keyDown(int keycode)
            {
                // DEL and ESCAPE act like the Android back key so a keyboard can leave too.
                // Returning true consumes every key.
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL || keycode == Input.Keys.ESCAPE) onBack();
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button)
            {
                // Touch coordinates arrive in window pixels. unproject converts them into the
                // camera space the tiles are laid out in.
                Vector3 pos = camera.unproject(new Vector3(screenX, screenY, 0));
                tap((int) pos.x, (int) pos.y);
                return true;
            }
        });
    }

    void tap(int x, int y)
    {
        // game.ready is tested before backButton is touched, because backButton stays null when
        // ready was false in show.
        if(game.ready && backButton.contains(x, y))
        {
            onBack();
            return;
        }
        for(int i=0; i<8; i++)
        {
            // Tiles are separated by gap, so at most one can contain the point.
            if(hudRenderer.containsPoint(x, y, tileX(i), tileY(i), tileSize, tileSize))
            {
                GameSettings.currentLevel = i;
                Assets.playClickSound();
                // setScreen hides this screen, and BaseScreen.hide then schedules its dispose, so
                // nothing here is used after this call.
                game.setScreen(new GameScreen(game));
                return;
            }
        }
    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(0, 0, 0.25882354f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);

        spriteBatch.begin();

        int w = GameSettings.currentWorld;
        for(int i=0; i<8; i++)
        {
            Assets.levelButton.draw(spriteBatch, tileX(i), tileY(i), tileSize, tileSize);
            hudRenderer.drawTextCentered(Assets.fontLarge, "" + (i + 1), tileX(i) + tileSize / 2, tileY(i) + gap);

            // The medal is centred horizontally and placed from half a gap above the tile's
            // middle.
            spriteBatch.draw(LevelSelectScreen.medal(w, i), tileX(i) + (tileSize - iconSize) / 2, tileY(i) + tileSize / 2 - gap / 2, iconSize, iconSize);

            hudRenderer.drawTextCentered(Assets.fontSmall, "" + GameSettings.levelHighscore[w][i], tileX(i) + tileSize / 2, tileY(i) + tileSize - gap / 2);
        }

        if(game.ready) hudRenderer.drawButton(backButton);

        spriteBatch.end();
    }

    @Override
    public void onDispose()
    {
        // Only the batch needs releasing. BaseScreen reaches this after hide, once the frame has
        // ended.
        spriteBatch.dispose();
    }

    @Override
    public void onBack()
    {
        game.setScreen(new LevelSelectScreen(game));
        Assets.playClickSound(false);
    }
}
