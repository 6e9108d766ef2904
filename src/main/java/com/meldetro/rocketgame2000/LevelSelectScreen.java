/*
 * Screen showing 14 world tiles in a horizontally scrolling row, each with its icon, a lock where
 * the free version has not unlocked the previous world, eight medal icons and a name and info
 * text. Touch handling lives in ScreenInputHandler, which reads and writes this screen's
 * package-visible scroll, touch and dialog fields; render consumes them each frame, first
 * advancing scrollX by the decaying fling velocity. A back press closes the info dialog when it is
 * open and otherwise returns to the main menu.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LevelSelectScreen extends BaseScreen
{
    /**
     * These sizes are computed once when the class loads, so GameSettings.uiScale must already
     * hold its final value by then.
     */
    static final int tileWidth = (int)(160 * GameSettings.uiScale);
    static final int tileHeight = (int)(160 * GameSettings.uiScale);
    private static final int lockSize = (int)(133 * GameSettings.uiScale);
    static final int gap = (int)(67 * GameSettings.uiScale);
    private static final int iconWidth = (int)(20 * GameSettings.uiScale);
    private static final int iconHeight = (int)(20 * GameSettings.uiScale);

    static final Color greyColor = new Color(.75f, .75f, .75f, 1);

    TextRenderer hudRenderer;

    OrthographicCamera camera;
    final int screenHeight;
    private final int screenWidth;
    /**
     * scrollX is clamped to 0..maxScroll wherever it changes; maxScroll is set in show.
     */
    int scrollX;
    int maxScroll;

    int frameCounter;
    Button backButton;

    OptionDialog infoDialog;

    private String scoreLabel = "";
    private String newPlanetLabel = "";

    private SpriteBatch spriteBatch;

    /**
     * Touch state shared with ScreenInputHandler: touchFrame and maxFrame are frame stamps,
     * touchStartX and touchScrollStart are camera-space x positions, and tapCount counts frames in
     * which a drag moved.
     */
    int touchFrame = 0;
    int holdFrames = 0;
    int dragDistance = 0;
    int maxFrame = 0;
    int touchStartX = 0;
    int touchScrollStart = 0;
    int tapCount = 0;
    double scrollVelocity;

    boolean wasDragged;
    boolean touchHeld;
    boolean inputActive;
    boolean infoShown;

    public LevelSelectScreen(ProVersionPurchase game)
    {
        super(game);

        scrollVelocity = 0;
        screenWidth = GameSettings.screenWidth;
        screenHeight = GameSettings.screenHeight;
        scrollX = 0;

        wasDragged = false;
        touchHeld = false;
        inputActive = false;
        infoShown = false;
    }

    private void updateScroll()
    {
        // frameCounter only advances here, and it drives both the star animation and the
        // one-drag-step-per-frame rule in the input handler.
        frameCounter++;

        // Each frame the velocity moves scrollX and is pulled 0.3 toward zero; a fling of 3 moves
        // by 3, 2.7, 2.4 and so on, and once it drops under 0.5 it snaps to 0.
        if(Math.abs(scrollVelocity) >= 0.5)
        {
            scrollX += scrollVelocity;
            if(scrollX < 0) scrollX = 0;
            if(scrollX > maxScroll) scrollX = maxScroll;

            if(scrollVelocity > 0)
            {
                scrollVelocity -= 0.3;
            }
            else scrollVelocity += 0.3;
        }
        else scrollVelocity = 0;
    }

    // the medal of level i of world w, a cup where the level reaches the best players' score
    static TextureRegion medal(int w, int i)
    {
        boolean betterThanServer = false;
        // The cup needs a positive best-players score that the local highscore meets or beats;
        // otherwise gold levels show a gold star, completed ones a silver star, and others noStar.
        if(GameSettings.levelBestPlayersScore[w][i] > 0 && GameSettings.levelHighscore[w][i] >= GameSettings.levelBestPlayersScore[w][i])
            betterThanServer = true;

        TextureRegion textureToUse = GameSettings.levelGold[w][i] ? (betterThanServer ? Assets.cupGold : Assets.goldenStar) : (GameSettings.levelCompleted[w][i] ? (betterThanServer ? Assets.cupSilver : Assets.silverStar) : Assets.noStar);
        return textureToUse;
    }

    private void centerScroll()
    {
        // Puts the current world's tile mid-screen: with tileWidth 160, gap 67, a screen 800 wide
        // and world 3, 67 + 3*227 - 320 = 428, then clamped.
        scrollX = gap + GameSettings.currentWorld * (LevelSelectScreen.tileWidth + LevelSelectScreen.gap) - (screenWidth - tileWidth)/2;
        if(scrollX < 0) scrollX = 0;
        if(scrollX > maxScroll) scrollX = maxScroll;
    }

    @Override
    public void show()
    {
        game.listener.setActivityVisible(true);

        camera = new OrthographicCamera();
        // A y-down camera sized to the screen, so unprojected touch points and drawing coordinates
        // share one space.
        camera.setToOrtho(true, screenWidth, screenHeight);

        spriteBatch = new SpriteBatch();
        hudRenderer = new TextRenderer(spriteBatch);

        if(game.ready)
        {
            // The back button only exists when the game is ready; render and touchDown both check
            // game.ready before using it.
            backButton = new Button(Assets.backButton, MainMenuScreen.MARGIN, MainMenuScreen.MARGIN);
            backButton.setScale(2);
        }

        infoDialog = new OptionDialog(Assets.bundle.get("info_world"), new String[]{Assets.bundle.get("answer_ok")});

        scoreLabel = Assets.bundle.get("score");
        newPlanetLabel = Assets.bundle.get("new_planet");

        // The row is 14 tiles and 15 gaps wide; this must be set before centerScroll, which clamps
        // against it.
        maxScroll = tileWidth * 14 + gap * 15 - screenWidth;
        centerScroll();
        frameCounter = 0;


        wasDragged = false;
        touchHeld = false;
        inputActive = false;

        Gdx.input.setInputProcessor(new ScreenInputHandler(this));
    }

    @Override
    public void render(float delta)
    {
        updateScroll();

        Gdx.gl.glClearColor(0, 0, 0.25882354f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);

        spriteBatch.begin();

        // The background stars shift by only a twentieth of scrollX, so they move slower than the
        // tiles.
        for(Planet p : Assets.worldEntries) spriteBatch.draw(Assets.sparklingStars[p.getFrame(frameCounter)], p.getPosX() - Assets.iconMargin/2 - scrollX/20, p.getPosY() - Assets.iconMargin/2, Assets.iconMargin, Assets.iconMargin);

        for(int w=0; w<14; w++)
        {
            // draw world icons

            spriteBatch.draw(Assets.worldIcons[w], gap + ((tileWidth + gap) * w) - scrollX, (screenHeight - tileHeight) / 2);

            // draw lock symbols

            if(!GameSettings.isFullVersion)
            {
                // World 0 never gets a lock; world w shows one while world w-1 is not unlocked.
                if(w >= 1 && !GameSettings.worldUnlocked[w - 1])
                    spriteBatch.draw(Assets.lockIcon, gap + (tileWidth + gap) * w + (tileWidth - lockSize) / 2 - scrollX, (screenHeight - lockSize) / 2);
            }

            // draw score icons

            for (int i=0; i<8; i++)
            {
                TextureRegion textureToUse = medal(w, i);
                // With the y-down camera, the medal row sits above the tile, 10 pixels clear of
                // it, one icon width per level.
                spriteBatch.draw(textureToUse, gap + (tileWidth + gap) * w + (iconWidth * i) - scrollX, (screenHeight - tileHeight) / 2 - iconHeight - 10, iconWidth, iconHeight);
            }


            // draw world name

            Assets.fontSmall.setColor(Color.WHITE);
            hudRenderer.drawMultilineText(spriteBatch, Assets.fontSmall, Assets.worldNames[w], new int[]{gap + (tileWidth + gap) * w + tileWidth / 2 - scrollX, (screenHeight + tileHeight) / 2 + GameSettings.textSize}, false);

            // draw world info

            Assets.fontSmall.setColor(greyColor);
            hudRenderer.drawMultilineText(spriteBatch, Assets.fontSmall, Assets.worldInfos[w], new int[]{gap + (tileWidth + gap) * w + tileWidth / 2 - scrollX, (int) ((screenHeight + tileHeight) / 2 + GameSettings.textSize + Assets.fontSmall.getCapHeight())}, false);
        }

        Assets.fontSmall.setColor(Color.WHITE);

        // draw score

        hudRenderer.drawTextRight(spriteBatch, Assets.fontSmall, scoreLabel + ": " + String.format("%06d", GameSettings.score), screenWidth - GameSettings.textSize, GameSettings.textSize);

        if(game.ready) hudRenderer.drawButton(backButton);

        if(infoShown) hudRenderer.drawDialog(spriteBatch, infoDialog);

        spriteBatch.end();
    }

    @Override
    public void onDispose()
    {
        spriteBatch.dispose();
    }

    @Override
    public void onBack()
    {
        if(infoShown)
        {
            infoShown = false;
        }
        else game.setScreen(new MainMenuScreen(game));
        Assets.playClickSound(false);
    }
}
