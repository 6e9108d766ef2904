/*
 * Runs one level of a tile-grid rocket game on libGDX and draws it with its HUD, ghost replay and
 * end-of-level overlays. show() loads the level grid and builds the camera Ball, the rocket, the
 * dialogs and a one-pixel-per-tile level texture. render() throttles the frame rate, then calls
 * update(), which advances a tick counter and, while the state is Running, calls updateGame() for
 * physics, pickups, collisions, tile effects, rotation easing, zoom and finish checks. drawGame()
 * and one state overlay are then drawn in a single sprite batch pass. The GameState field moves
 * between Running, Paused, LevelFinished, GameOver and LevelsScreen through updateGame, pause and
 * onBack, and a finished level writes its scores and unlocks into GameSettings.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;

/**
 * The rocket and camera fields are static, so every call to show() replaces the instances that
 * getCamera() and package code see.
 */
public class GameScreen extends BaseScreen {
    
    /**
     * Package-visible and reassigned in every show(); collision, pickup and drawing code all read
     * its current and previous hull points.
     */
    static Rocket rocket;
    /**
     * Holds the scroll position and scroll speed of the view; rotateRocket, the zoom code and
     * wormholes move it together with the rocket's view offset.
     */
    private static Ball camera;
    
    /**
     * Copied from LevelGrid when the class is initialized, and used to scale the
     * one-texel-per-tile level texture to full tile size.
     */
    private static final int TILE_SIZE = LevelGrid.tileSize;
    
    /**
     * These spacings are computed once, when the class loads, from GameSettings.uiScale. With
     * uiScale 1.5 they are 7, 10, 15 and 30 pixels, because the int cast truncates 7.5 and 10.5.
     */
    private static final int SMALL_GAP = (int) (5.0F * GameSettings.uiScale);
    private static final int GAP = (int) (7.0F * GameSettings.uiScale);
    private static final int MARGIN = (int) (10.0F * GameSettings.uiScale);
    private static final int BIG_GAP = (int) (20.0F * GameSettings.uiScale);
    
    /**
     * Degrees per tick that the view angle moves toward quarterTurns * 90. A quarter turn takes
     * nine ticks: eight steps bring the offset from 90 down to 10, and the ninth tick snaps it to
     * the target.
     */
    private static final int ROTATION_STEP = 10;
    
    /**
     * Draws all text through the shared spriteBatch; its setAlpha is also used to fade sprites
     * drawn between calls.
     */
    TextRenderer textRenderer;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch;
    /**
     * Built with y pointing down in show(), so screen y grows downward in every drawing method.
     */
    OrthographicCamera viewCamera;
    /**
     * Draws the two-colour sky gradient before the sprite batch begins.
     */
    private ShapeRenderer backgroundBuffer;
    
    private Color skyTop;
    private Color skyBottom;
    private Color textColor;
    /**
     * Holds one texel per level tile; levelSprite is that texture flipped vertically to match the
     * y-down camera.
     */
    private Texture levelTexture;
    private com.badlogic.gdx.graphics.g2d.TextureRegion levelSprite;
    
    /**
     * The medal or cup chosen each frame by drawLevelCleared from noDamage and worldBest.
     */
    private com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion activeRegion;
    
    int viewWidth;
    private int viewHeight;
    
    /**
     * World position of the most recent damaging hull point found by checkCollision;
     * resolveCollisions passes it to rocket.applyDamage.
     */
    private int hitX;
    private int hitY;
    
    private LevelGrid grid;
    /**
     * Scale from world pixels to screen pixels. It starts at minZoom, which fits the whole level
     * on screen, and rises to 1 during the zoom-in; prevZoom keeps the value from the previous
     * tick so the camera can be moved by the difference.
     */
    private float zoom;
    private float minZoom;
    private float prevZoom;
    
    /**
     * Initial camera scroll that centres the level at minZoom. It is negative on an axis where the
     * level is smaller than the view.
     */
    private int offsetX;
    private int offsetY;
    
    /**
     * Rebuilt every tick: updateGame clears it and resolveCollisions appends one marker per axis
     * hit plus angle and velocity on a damaging hit.
     */
    private String collisionLog;
    /**
     * Time stamp of the previous frame, used by render() to hold frames at 40 ms.
     */
    private long lastFrameNanos;
    /**
     * Time score: it starts at 100, loses a point every 25 ticks after the timer starts, and adds
     * the pickup bonus; at 0 or below the game ends.
     */
    private int score;
    /**
     * GameSettings.score as it was just before this level's gain was added, so the cleared screen
     * can show the old total and the increase.
     */
    private int savedScore;
    
    OptionDialog pauseDialog;
    OptionDialog gameOverDialog;
    
    /**
     * Flight record of the best earlier run of this level, or null when none was loaded; it is
     * replayed as a translucent ghost.
     */
    private SaveData ghost;
    private int ghostScore;
    
    GameState state = GameState.Running;
    
    /**
     * Frames counted while not paused; the timer, the blinking, the zoom and all animations are
     * measured in these ticks.
     */
    private int ticks = 0;
    /**
     * Tick at which the level was finished; the cleared-screen slide and the details delay count
     * from it.
     */
    private int finishTick = 0;
    /**
     * Added to the time score; each time pickup adds 10.
     */
    private int bonus = 0;
    /**
     * Set when this finish unlocked the current world, so the cleared screen shows the unlock
     * note.
     */
    private boolean unlockPending = false;
    /**
     * Set by checkGoal, but cleared again in the same tick if a damaging hit occurred; once a
     * finish is processed it stays true and switches the HUD to the saved-score display.
     */
    private boolean levelFinished = false;
    /**
     * Cleared by any damaging hit or a black-hole hit; while true the level earns +20 health
     * points, gold status and the gold medal.
     */
    private boolean noDamage = true;
    /**
     * Becomes true 30 ticks after finishing; it switches the cleared card from the sliding rows to
     * the full breakdown and buttons.
     */
    boolean showDetails = false;
    /**
     * Package-visible. This class only reads it and resets it in show(); while false the time
     * score stays at 100, the rocket gets tick -1 and the ghost stays on its first sample.
     */
    boolean timerStarted = false;
    /**
     * Becomes true after 125 ticks if nothing else set it earlier; from then on the zoom rises to
     * 1.
     */
    boolean zoomStarted = false;
    /**
     * Tick at which the timer was first seen running; -1 until then.
     */
    private int startTick = -1;
    /**
     * Tick from which the zoom interpolation counts; latched when zoomStarted first becomes true.
     */
    private int zoomStartTick = -1;
    /**
     * Wall-clock time of the first tick, used to measure the achieved ticks per second at the
     * finish.
     */
    private long startMillis = 0L;
    private float speed = 0.0F;
    
    private int unusedCounterX = 0;
    private int unusedCounterY = 0;
    
    /**
     * The level's stored highscore read at finish, the finish total, and the health part of that
     * total (health plus the 20-point bonus).
     */
    private int highScore = 0;
    private int totalScore = 0;
    private int levelScore = 0;
    
    /**
     * x, y, width and height of the three cleared-card buttons. They stay zero until the details
     * view first draws and are then recomputed every frame.
     */
    int[][] buttonBounds = new int[][] {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};

    /**
     * Tutorial texts, loaded only for world 0 level 0. manualLine2 and manualLine3 must each
     * contain a newline, because drawLevel reads the second part of each split.
     */
    private String manualLine1 = "";
    private String manualLine2 = "";
    private String manualLine3 = "";
    private String manualLine4 = "";
    private String ghostLabel = "";
    
    /**
     * The last three accelerometer readings, newest first, averaged by readTilt to smooth the
     * input.
     */
    private float[] tiltSamples = new float[] {0.0F, 0.0F, 0.0F};
    
    private boolean mirrored = false;
    
    /**
     * Target orientation of the level in quarter turns, kept in 0..3; the goal only counts when it
     * equals grid.direction.
     */
    private int quarterTurns = 0;
    /**
     * Displayed rotation in degrees, eased toward quarterTurns * 90 by ROTATION_STEP each tick and
     * kept in 0..360.
     */
    private double angle = 0.0;
    /**
     * The ghost's own eased rotation, stepped toward its recorded quarter turns while drawGame
     * replays it.
     */
    private double ghostAngle = 0.0;
    
    private boolean bonusAwarded = false;
    private boolean scoreSaved = false;
    private boolean helpShown = false;
    
    /**
     * Makes the unlock sound play only once, although the details view is drawn every frame.
     */
    boolean unlockShown = false;
    
    public GameScreen(ProVersionPurchase game) {
        super(game);
    }
    
    /**
     * Moves the camera and the rocket's view offset by the same amount, so the rocket does not
     * jump on screen when the view is corrected.
     */
    private void shiftX(double dx) {
        camera.moveX(dx);
        rocket.shiftViewX(dx);
    }
    
    // Checks one hull point that crossed a tile border along one axis; returns true when the move is blocked.
    private boolean checkCollision(int lastA, int lastB, int targetA, int targetB, boolean swapAxes, boolean swapAB) {
    
        // Set only where a blocked tile is found; resolveCollisions pushes the point back only
        // when this is true.
        boolean handled = false;
        
        // resolveCollisions passes the point's current position as lastA/lastB and its previous
        // position as targetA/targetB, with A the axis being tested. So lastTileA is the current
        // tile on the cross axis, and targetTileA/targetTileB are the previous tile on the tested
        // and cross axes.
        int lastTileA = lastB / LevelGrid.tileSize;
        
        int targetTileA = targetA / LevelGrid.tileSize;
        int targetTileB = targetB / LevelGrid.tileSize;
        
        // Tile borders used for the corner slope test. targetA2 and targetA3 are the border on the
        // tested axis (the far side of the previous tile when swapAxes is false, the near side
        // when it is true); targetA1 and targetB2 are cross-axis borders.
        int targetA1 = (boolToInt(swapAxes) + targetTileB) * LevelGrid.tileSize;
        int targetA2 = (boolToInt(!swapAxes) + targetTileA) * LevelGrid.tileSize;
        int targetA3 = (boolToInt(!swapAxes) + targetTileA) * LevelGrid.tileSize;
        int targetB2 = (boolToInt(!swapAxes) + targetTileB) * LevelGrid.tileSize;

        // The point stayed in the same cross-axis tile, so only the tested-axis border was crossed
        // and only the neighbour one step along that axis is checked.
        if(lastTileA == targetTileB) {
        
            if(grid.isBlocked(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)){
                handled = true;
                
                // Hard walls always mark a damaging hit in this branch and record the hit point in
                // world x/y order, swapping back when swapAB is true.
                if(grid.isHardWall(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                    rocket.landed = true;
                    hitX = swapAB ? lastB : lastA;
                    hitY = swapAB ? lastA : lastB;
                } else if(grid.isPlatform(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                    // A platform blocks in every direction, but it does not mark a damaging hit
                    // when swapAB is true and swapAxes is false, which is the vertical test for a
                    // point whose y grew.
                    if(!swapAB || swapAxes) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    }
                } else if(grid.isGoalTile(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                    // The goal tile blocks without a damaging hit only from one approach per
                    // direction: direction 0 exempts a growing y, 1 a growing x, 2 a shrinking y
                    // and 3 a shrinking x. Every other approach damages.
                    if((grid.direction != 0 || !swapAB || swapAxes)
                       && (grid.direction != 1 || swapAB || swapAxes)
                       && (grid.direction != 2 || !swapAB || !swapAxes)
                       && (grid.direction != 3 || swapAB || !swapAxes)) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    }
                }
            }
        } else if(lastTileA < targetTileB) {
            
            // Both neighbours are blocked: the point ran into an inner corner. It is damaging only
            // if either neighbour is a hard wall; platform and goal rules are not applied here.
            if(grid.isBlocked(targetTileA, targetTileB, 1, 0, swapAxes, swapAB) &&
               grid.isBlocked(targetTileA, targetTileB, 0, -1, swapAxes, swapAB)) {
                handled = true;
                
                if(grid.isHardWall(targetTileA, targetTileB, 1, 0, swapAxes, swapAB) ||
                    grid.isHardWall(targetTileA, targetTileB, 0, -1, swapAxes, swapAB)) {
                    rocket.landed = true;
                    hitX = swapAB ? lastB : lastA;
                    hitY = swapAB ? lastA : lastB;
                }
            } else if(lastA - targetA != 0 && targetA2 - targetA != 0 &&
                Math.abs((lastB - targetB) / (lastA - targetA)) <
                Math.abs((targetA1 - targetB) / (targetA2 - targetA))) {
                if(grid.isBlocked(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                    handled = true;
    
                    if(grid.isHardWall(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    } else if(grid.isPlatform(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                        if (!swapAB || swapAxes) {
                            rocket.landed = true;
                            hitX = swapAB ? lastB : lastA;
                            hitY = swapAB ? lastA : lastB;
                        }
                    } else if(grid.isGoalTile(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                        if((grid.direction != 0 || !swapAB || swapAxes)
                           && (grid.direction != 1 || swapAB || swapAxes)
                           && (grid.direction != 2 || !swapAB || !swapAxes)
                           && (grid.direction != 3 || swapAB || !swapAxes)) {
                            rocket.landed = true;
                            hitX = swapAB ? lastB : lastA;
                            hitY = swapAB ? lastA : lastB;
                        }
                    }
                }
            } else if(grid.isBlocked(targetTileA, targetTileB, 1, -1, swapAxes, swapAB) &&
                !grid.isBlocked(targetTileA, targetTileB, 0, -1, swapAxes, swapAB)){
                handled = true;
                
                if(grid.isHardWall(targetTileA, targetTileB, 1, -1, swapAxes, swapAB)) {
                    rocket.landed = true;
                    hitX = swapAB ? lastB : lastA;
                    hitY = swapAB ? lastA : lastB;
                } else if(grid.isPlatform(targetTileA, targetTileB, 1, -1, swapAxes, swapAB)) {
                    if(!swapAB || swapAxes) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    }
                } else if(grid.isGoalTile(targetTileA, targetTileB, 1, -1, swapAxes, swapAB)) {
                    if((grid.direction != 0 || !swapAB || swapAxes)
                       && (grid.direction != 1 || swapAB || swapAxes)
                       && (grid.direction != 2 || !swapAB || !swapAxes)
                       && (grid.direction != 3 || swapAB || !swapAxes)) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    }
                }
            }
        } else {
    
            if(grid.isBlocked(targetTileA, targetTileB, 1, 0, swapAxes, swapAB) &&
                grid.isBlocked(targetTileA, targetTileB, 0, 1, swapAxes, swapAB)) {
                handled = true;
        
                if(grid.isHardWall(targetTileA, targetTileB, 1, 0, swapAxes, swapAB) ||
                    grid.isHardWall(targetTileA, targetTileB, 0, 1, swapAxes, swapAB)) {
                    rocket.landed = true;
                    hitX = swapAB ? lastB : lastA;
                    hitY = swapAB ? lastA : lastB;
                }
            } else if(lastA - targetA != 0 && targetA3 - targetA != 0 &&
                Math.abs((lastB - targetB) / (lastA - targetA)) <
                Math.abs((targetB2 - targetB) / (targetA3 - targetA))) {
                if(grid.isBlocked(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                    handled = true;
            
                    if(grid.isHardWall(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    } else if(grid.isPlatform(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                        if (!swapAB || swapAxes) {
                            rocket.landed = true;
                            hitX = swapAB ? lastB : lastA;
                            hitY = swapAB ? lastA : lastB;
                        }
                    } else if(grid.isGoalTile(targetTileA, targetTileB, 1, 0, swapAxes, swapAB)) {
                        if((grid.direction != 0 || !swapAB || swapAxes)
                           && (grid.direction != 1 || swapAB || swapAxes)
                           && (grid.direction != 2 || !swapAB || !swapAxes)
                           && (grid.direction != 3 || swapAB || !swapAxes)) {
                            rocket.landed = true;
                            hitX = swapAB ? lastB : lastA;
                            hitY = swapAB ? lastA : lastB;
                        }
                    }
                }
            } else if(grid.isBlocked(targetTileA, targetTileB, 1, 1, swapAxes, swapAB) &&
                !grid.isBlocked(targetTileA, targetTileB, 0, 1, swapAxes, swapAB)){
                handled = true;
        
                if(grid.isHardWall(targetTileA, targetTileB, 1, 1, swapAxes, swapAB)) {
                    rocket.landed = true;
                    hitX = swapAB ? lastB : lastA;
                    hitY = swapAB ? lastA : lastB;
                } else if(grid.isPlatform(targetTileA, targetTileB, 1, 1, swapAxes, swapAB)) {
                    if(!swapAB || swapAxes) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    }
                } else if(grid.isGoalTile(targetTileA, targetTileB, 1, 1, swapAxes, swapAB)) {
                    if((grid.direction != 0 || !swapAB || swapAxes)
                       && (grid.direction != 1 || swapAB || swapAxes)
                       && (grid.direction != 2 || !swapAB || !swapAxes)
                       && (grid.direction != 3 || swapAB || !swapAxes)) {
                        rocket.landed = true;
                        hitX = swapAB ? lastB : lastA;
                        hitY = swapAB ? lastA : lastB;
                    }
                }
            }
        }
        return handled;
    }
    
    private void shiftY(double dy) {
        camera.moveY(dy);
        rocket.shiftViewY(dy);
    }
    
    /**
     * Draws the level-cleared card over the finished game. It first slides the HUD rows into the
     * card, then shows the score sum, the highscore comparison, any unlock or world-best note, and
     * three buttons.
     */
    private void drawLevelCleared(boolean details) {
    
        float lineHeight = textRenderer.getTextHeight(Assets.fontMedium, "Ig");
    
        // Dims the game already drawn in this batch pass with a half-transparent black quad over
        // the whole view.
        textRenderer.setAlpha(0.5F);
        spriteBatch.draw(Assets.blackPixel, 0.0F, 0.0F, viewWidth, viewHeight);
        textRenderer.setAlpha(1.0F);
    
        // Sizes are scaled by uiScale / 1.5; at uiScale 1.5 the card is 500 wide, the medal 100
        // square and each button 80 square.
        int cardWidth = (int) (500.0F * GameSettings.uiScale / 1.5);
        int medalGap = (int) (20.0F * GameSettings.uiScale);
        int medalTextureWidth = (int) (100.0F * GameSettings.uiScale / 1.5);
        int medalTextureHeight = (int) (100.0F * GameSettings.uiScale / 1.5);
        int scoreTextureSize = (int) (80.0F * GameSettings.uiScale / 1.5);
        float rowHeight = Assets.healthIcon.getRegionHeight();
        // Height holds the title line, a gap, six score rows each with a GAP, the button row and
        // three margins.
        int cardHeight =
                (int) (MARGIN + lineHeight + BIG_GAP + GAP * 6 + 6.0F * rowHeight + MARGIN + scoreTextureSize + MARGIN);
        int cardLeft = (viewWidth - cardWidth) / 2;
        int cardTop = (viewHeight - cardHeight) / 2;
        int cursorY = (int) (MARGIN + cardTop + lineHeight + BIG_GAP);

        // The nine-patch frame extends 10 pixels past the card on every side.
        Assets.dialogNinePatch.draw(spriteBatch, cardLeft - 10, cardTop - 10, cardWidth + 20,
                cardHeight + 20);
        textRenderer.drawTextCentered(Assets.fontMedium,
                "Level " + (GameSettings.currentLevel + 1) + " " + Assets.bundle.get("cleared") + "!", viewWidth / 2,
                MARGIN + cardTop + lineHeight);
        
        int medalAlpha;
        int textureTop;
        int textureLeft;
        if(!showDetails) {
            // the score rows slide from the corner into the card during the first 30 ticks
            textureLeft = (int) (((viewWidth - cardWidth) / 2 + BIG_GAP - GAP) * ((ticks - finishTick) / 30.0F) + GAP);
            textureTop = (int) (GAP + (cursorY - GAP) * ((ticks - finishTick) / 30.0F));
            // medalAlpha fades from 0 to 255 during the slide, so the medal fades in while the
            // health icon and percent fade out.
            medalAlpha = (int) ((ticks - finishTick) / 30.0F * 255.0F);
        } else {
            textureLeft = BIG_GAP + (viewWidth - cardWidth) / 2;
            medalAlpha = 255;
            textureTop = cursorY;
        }
        // A world best needs a stored best player score above zero; with no stored score the
        // silver or gold star is used instead of a cup.
        boolean worldBest = GameSettings.levelBestPlayersScore[GameSettings.currentWorld][GameSettings.currentLevel] > 0
                && totalScore >= GameSettings.levelBestPlayersScore[GameSettings.currentWorld][GameSettings.currentLevel];
        String percent;
        if(noDamage) {
            activeRegion = worldBest ? Assets.cupGold : Assets.goldenStar;
            percent = "100%";
        } else {
            activeRegion = worldBest ? Assets.cupSilver : Assets.silverStar;
            percent = "< 100%";
        }
        textRenderer.setAlpha(medalAlpha);
        spriteBatch.draw(activeRegion, viewWidth / 2, cursorY, medalTextureWidth, medalTextureHeight);
        textRenderer.setAlpha(255);
        
        float textHeight = textRenderer.getTextHeight(Assets.fontSmall, "Ig");
        // Half the combined icon and text height, used to put the percent text on the vertical
        // middle of the health icon.
        int halfScoreTextureSize = (int) ((rowHeight + textHeight) / 2.0F);
        
        // The health icon and percent fade out at the medal's place while the medal fades in. At
        // 15 ticks after finishing, medalAlpha is 127, so both are drawn about half visible.
        textRenderer.setAlpha(255 - medalAlpha);
        spriteBatch.draw(Assets.healthIcon, viewWidth / 2, medalTextureHeight / 2 + cursorY - rowHeight / 2.0F);
        textRenderer.setAlpha(255);
        // Skips the percent text once it would be fully transparent.
        if(255 - medalAlpha > 0) {
            textRenderer.drawText(percent, viewWidth / 2 + medalGap + MARGIN,
                    halfScoreTextureSize + (medalTextureHeight / 2 + cursorY - rowHeight / 2.0F),
                    new Color(1.0F, 1.0F, 1.0F, 1.0F - medalAlpha / 255.0F));
        }
        
        // Right edge for the right-aligned numbers: the icon column, its width, a small gap and
        // room for three digits ("888").
        int textLeft = (int) (textRenderer.getTextWidth(Assets.fontSmall, "888") + (Assets.healthIcon.getRegionWidth() + textureLeft + SMALL_GAP));
        
        // The health, fuel and time rows start at the HUD icon positions and follow
        // textureLeft/textureTop, so during the slide they move with the card animation.
        spriteBatch.draw(Assets.healthIcon, textureLeft, textureTop);
        // Health shown in green when no damage was taken, matching the green +20 in the HUD.
        if(noDamage) {
            textRenderer.drawTextRight("" + levelScore, textLeft,
                    (int) (textureTop + rowHeight / 2.0F + textHeight / 2.0F),
                    Color.GREEN);
        } else {
            textRenderer.drawTextRight("" + levelScore, textLeft,
                    (int) (textureTop + rowHeight / 2.0F + textHeight / 2.0F));
        }
        // The "+" signs sit left of the icon column, so the rows read as a sum ending in the "="
        // row.
        textRenderer.drawTextRight("+ ", textureLeft,
                (int) (GAP + textureTop + rowHeight * 1.5 + textHeight / 2.0F));
        spriteBatch.draw(Assets.fuelIcon, textureLeft, (int) (GAP + textureTop + rowHeight));
        textRenderer.drawTextRight("" + rocket.getFuel(), textLeft,
                (int) (GAP + textureTop + rowHeight * 1.5 + textHeight / 2.0F));
        
        textRenderer.drawTextRight("+ ", textureLeft,
                (int) (GAP * 2 + textureTop + rowHeight * 2.5 + textHeight / 2.0F));
        spriteBatch.draw(Assets.timeIcon, textureLeft, GAP * 2 + textureTop + Assets.fuelIcon.getRegionHeight() * 2);
        textRenderer.drawTextRight("" + score, textLeft,
                (int) (GAP * 2 + textureTop + rowHeight * 2.5 + textHeight / 2.0F));
        
        if(showDetails) {
            // Separator line under the three rows, just above the total.
            spriteBatch.draw(Assets.whitePixel, textureLeft,
                    (float) (textureTop + 2.5 * GAP + Assets.fuelIcon.getRegionHeight() * 3),
                    textLeft - textureLeft, 1.0F);
            
            textRenderer.drawTextCentered("=", Assets.healthIcon.getRegionWidth() / 2 + textureLeft,
                    (int) (GAP * 3 + textureTop + rowHeight * 3.5 + textHeight / 2.0F));
            textRenderer.drawTextRight("" + totalScore, textLeft,
                    (int) (GAP * 3 + textureTop + rowHeight * 3.5 + textHeight / 2.0F));
            // No new highscore: the total is followed by the stored highscore and the world best
            // in parentheses.
            if(totalScore <= highScore) {
                textRenderer.drawTextRight("(" + highScore, textLeft,
                        (int) (GAP * 4 + textureTop + rowHeight * 4.5 + textHeight / 2.0F));
                
                textRenderer.drawText(" " + Assets.bundle.get("highscore") + ")", textLeft,
                        (int) (GAP * 4 + textureTop + rowHeight * 4.5 + textHeight / 2.0F));
                
                textRenderer.drawTextRight("(" + GameSettings.levelBestPlayersScore[GameSettings.currentWorld][GameSettings.currentLevel], textLeft,
                        (int) (GAP * 5 + textureTop + rowHeight * 5.5 + textHeight / 2.0F));
                
                textRenderer.drawText(" " + Assets.bundle.get("world_highscore") + ")", textLeft,
                        (int) (GAP * 5 + textureTop + rowHeight * 5.5 + textHeight / 2.0F));
            } else {
                // New highscore: the old highscore is subtracted and the difference shown as the
                // total score gain. For a total of 180 over a highscore of 150 it shows +30, the
                // same amount updateGame added to GameSettings.score.
                textRenderer.drawText(" " + Assets.bundle.get("new_highscore"), textLeft,
                        (int) (GAP * 3 + textureTop + rowHeight * 3.5 + textHeight / 2.0F));
                
                textRenderer.drawTextCentered("-", Assets.healthIcon.getRegionWidth() / 2 + textureLeft,
                        (int) (GAP * 4 + textureTop + rowHeight * 4.5 + textHeight / 2.0F));
                textRenderer.drawTextRight("" + highScore, textLeft,
                        (int) (GAP * 4 + textureTop + rowHeight * 4.5 + textHeight / 2.0F));
                textRenderer.drawText(" " + Assets.bundle.get("old_highscore"), textLeft,
                        (int) (GAP * 4 + textureTop + rowHeight * 4.5 + textHeight / 2.0F));
                spriteBatch.draw(Assets.whitePixel, textureLeft,
                        (float) (textureTop + 4.5 * GAP + Assets.fuelIcon.getRegionHeight() * 5),
                        textLeft - textureLeft, 1.0F);
                
                textRenderer.drawTextCentered("+", Assets.healthIcon.getRegionWidth() / 2 + textureLeft,
                        (int) (GAP * 5 + textureTop + rowHeight * 5.5 + textHeight / 2.0F));
                textRenderer.drawTextRight("" + (totalScore - highScore), textLeft,
                        (int) (GAP * 5 + textureTop + rowHeight * 5.5 + textHeight / 2.0F));
                textRenderer.drawText(" " + Assets.bundle.get("total_score"), textLeft,
                        (int) (GAP * 5 + textureTop + rowHeight * 5.5 + textHeight / 2.0F));
            }
            
            // An unlock note needs the free version, a world unlocked by this finish and a next
            // world index below 14; a world best alone also shows a note.
            if((!GameSettings.isFullVersion && unlockPending && GameSettings.currentWorld + 1 < 14) || worldBest) {
    
                if(!unlockShown) {
                    unlockShown = true;
                    Assets.playSound(Assets.unlockSound);
                }
                
                String info;
                // The unlock note has priority over the world-best note when both apply.
                if(!GameSettings.isFullVersion && unlockPending && GameSettings.currentWorld + 1 < 14) {
                    info = Assets.worldNames[GameSettings.currentWorld + 1] +
                            "\n" + Assets.bundle.get("unlocked") + "!";
                } else if(worldBest) {
                    if(totalScore > GameSettings.levelBestPlayersScore[GameSettings.currentWorld][GameSettings.currentLevel]) {
                        info = Assets.bundle.get("world_highscore_exceeded");
                    } else {
                        info = Assets.bundle.get("world_highscore_reached");
                    }
                } else {
                    info = "";
                }
                // The note box is sized to its text plus GAP on each side and centred vertically
                // on the medal, to the right of the score column.
                float infoTop = textRenderer.getTextHeight(Assets.fontMedium, info) + GAP * 2;
                float infoWidth = textRenderer.getTextWidth(Assets.fontMedium, info) + GAP * 2;
                Assets.dialogNinePatch.draw(spriteBatch, MARGIN + textLeft - 10,
                                medalTextureHeight / 2 + cursorY - infoTop / 2.0F - 10.0F,
                                20.0F + infoWidth,
                                infoTop + 20.0F);
                textRenderer.drawMultilineText(spriteBatch, Assets.fontMedium, info,
                        new int[] {(int) (MARGIN + textLeft + infoWidth / 2.0F),
                                medalTextureHeight / 2 + cursorY}, true);
            }
            
            // Three equal square buttons centred on the view with BIG_GAP between them, placed
            // below the six score rows; the order is list, repeat, play.
            buttonBounds = new int[][] {{viewWidth / 2 - scoreTextureSize * 3 / 2 - BIG_GAP,
                    (int) (GAP * 6 + textureTop + 6.0F * rowHeight + MARGIN), scoreTextureSize, scoreTextureSize},
                    {viewWidth / 2 - scoreTextureSize / 2,
                            (int) (GAP * 6 + textureTop + 6.0F * rowHeight + MARGIN),
                            scoreTextureSize, scoreTextureSize},
                    {viewWidth / 2 + scoreTextureSize / 2 + BIG_GAP,
                            (int) (GAP * 6 + textureTop + 6.0F * rowHeight + MARGIN),
                            scoreTextureSize, scoreTextureSize}};
            
            // Button frames extend 10 pixels beyond each hit box.
            for(int i = 0; i < 3; i++) {
                Assets.buttonR10.draw(spriteBatch, buttonBounds[i][0] - 10, buttonBounds[i][1] - 10, buttonBounds[i][2] + 20, buttonBounds[i][3] + 20);
            }
            
            spriteBatch.draw(Assets.listIcon, buttonBounds[0][0], buttonBounds[0][1]);
            spriteBatch.draw(Assets.repeatIcon, buttonBounds[1][0], buttonBounds[1][1]);
            spriteBatch.draw(Assets.playIcon, buttonBounds[2][0], buttonBounds[2][1]);
        }
    }
    
    private void updateGame(float deltaTime) {
        // Tilt is read first so the rocket update below uses this tick's smoothed input.
        readTilt(deltaTime);
        
        if(timerStarted) {
            // startTick is latched on the first tick the timer runs, so the time score counts from
            // that tick.
            if(startTick < 0) {
                startTick = ticks;
            }

            // the time score loses one point every 25 ticks
            score = 100 - (int) ((ticks - startTick) * 0.04) + bonus;
        }
        
        // Latches the zoom start when zoomStarted was set before the automatic start below, since
        // zoomStartTick is still -1 then.
        if(zoomStarted && zoomStartTick < 1) {
            zoomStartTick = ticks;
        }
        
        // The rocket receives -1 until the timer runs, otherwise the ticks since the timer
        // started.
        int tick = timerStarted ? ticks - startTick : -1;
        rocket.update(deltaTime, zoom, tick);
        
        // Advances the floating "+N" labels of collected items while they are visible.
        for(int i = 0; i < grid.items.size(); i++) {
            
            Cell collectable = (Cell) grid.items.get(i);
            if(collectable.isScoreVisible()) {
                collectable.updateScore();
            }
        }
        for(int i = 0; i < grid.portals.length; i++) {
            grid.portals[i].update();
        }
        
        // The goal is checked before collisions so a damaging hit in the same tick can cancel it
        // below; pickups are applied before collisions move the rocket.
        checkGoal();
        applyPickups();
        // collisionLog must be cleared here because resolveCollisions only appends to it.
        collisionLog = "";
        resolveCollisions();
        
        // A damaging hit in the same tick cancels a goal reached in that tick and ends the
        // no-damage run.
        if(rocket.landed) {
            levelFinished = false;
            noDamage = false;
        }
        // After an explosion the camera stops, and tile effects, black holes and portals no longer act
        // on the rocket.
        if(rocket.exploded) {
            camera.setSpeedX(0.0);
            camera.setSpeedY(0.0);
        } else {
            checkTileEffect();
            checkBlackHoles();
            checkWormholes();
            
            // Camera tracking runs after tile effects, black holes and wormholes have changed the
            // rocket.
            camera.follow(rocket.getX(), rocket.getY());
        }
        
        // Eases the view angle the shorter way round. From 0 with a target of 270 the offset is
        // -270, which becomes 90 after adding 360, so the angle drops to 350 and keeps falling
        // toward 270.
        double rotationOffset = angle - quarterTurns * 90;
        if(Math.abs(rotationOffset) > 0.01) {
            
            if(Math.abs(rotationOffset) > ROTATION_STEP) {
                if((rotationOffset < 0 ? rotationOffset + 360d : rotationOffset) < 180d) {
                    angle -= ROTATION_STEP;
                } else {
                    angle += ROTATION_STEP;
                }
            } else {
                angle = quarterTurns * 90;
            }
            
            // Keeps the angle in 0..360 after a step crosses either end.
            if(angle >= 360f) {
                angle -= 360f;
            }
            if(angle < 0) {
                angle += 360f;
            }
        }
        
        // Starts the zoom automatically at tick 125 if it has not started yet.
        if(!zoomStarted && ticks >= 5 * 25) {
            zoomStarted = true;
            zoomStartTick = 5 * 25;
        }
        
        if(zoomStarted) {
            if(zoom < 1) {
                
                prevZoom = zoom;
                // The zoom rises linearly from minZoom to 1 over 75 ticks. With minZoom 0.4 and 30
                // ticks elapsed it is 0.4 + 0.6 * 30 / 75 = 0.64.
                zoom = Math.min(1.0F, minZoom + (1.0F - minZoom) * (ticks - zoomStartTick) / 75.0F);
                
                // Moves the camera by the rocket's position times the zoom change, so the rocket
                // keeps its screen place while the world scales around it.
                camera.moveX(rocket.getX() * (zoom - prevZoom));
                camera.moveY(rocket.getY() * (zoom - prevZoom));
                
                // If the rocket left the camera's bounds, the view is nudged one pixel per tick
                // and axis toward it.
                if(rocket.getX() * zoom < camera.getLeft()) {
                    shiftX(-1.0);
                } else if(rocket.getX() * zoom > camera.getRight()) {
                    shiftX(1.0);
                }
                
                if(rocket.getY() * zoom < camera.getTop()) {
                    shiftY(-1.0);
                } else if(rocket.getY() * zoom > camera.getBottom()) {
                    shiftY(1.0);
                }
            }
        }
        
        // Applies the camera's scroll speed to the rocket's view offset every tick.
        rocket.shiftView(camera.getSpeedX(), camera.getSpeedY());
        
        if(levelFinished) {
            finishTick = ticks;
            
            // Measures ticks per second since the first tick and stores it in
            // GameSettings.lastFps.
            speed = finishTick / ((System.currentTimeMillis() - startMillis) / 1000.0F);
    
            GameSettings.lastFps = speed;
            // One-based level number over all worlds, eight levels each: world 2, level 3 gives
            // 20.
            GameSettings.lastLevel = GameSettings.currentLevel + GameSettings.currentWorld * 8 + 1;
            
            rocket.stop();
            // Stores the flight length in ticks in the trail; ghost replay clamps its sample index
            // to this value.
            rocket.trail.world = finishTick - startTick;
            
            state = GameState.LevelFinished;
    
            // The stored highscore is read before it may be replaced, so the cleared card can show
            // the old value and the gain.
            highScore = GameSettings.levelHighscore[GameSettings.currentWorld][GameSettings.currentLevel];
            levelScore = rocket.getHealth();
            if(noDamage) {
                levelScore += 20;
            }
            
            // Total is health, +20 without damage, plus fuel and time score: health 80 without
            // damage, fuel 40 and time 85 give 100 + 40 + 85 = 225.
            totalScore = levelScore + rocket.getFuel() + score;
            
            savedScore = GameSettings.score;
            // Only a better total replaces the level highscore, and the overall score rises by the
            // improvement only, so repeating a level never counts twice.
            if(totalScore > highScore) {
                GameSettings.levelHighscore[GameSettings.currentWorld][GameSettings.currentLevel] = totalScore;
                GameSettings.score += totalScore - highScore;
            }
    
            GameSettings.levelCompleted[GameSettings.currentWorld][GameSettings.currentLevel] = true;
    
            if(noDamage) {
                GameSettings.levelGold[GameSettings.currentWorld][GameSettings.currentLevel] = true;
            }
    
            // A world is marked unlocked once eight levels of it are completed and at least four
            // are gold, and only the first time.
            if(!GameSettings.worldUnlocked[GameSettings.currentWorld]
                    && GameSettings.countCompletedLevels(GameSettings.currentWorld) >= 8
                    && GameSettings.countGoldLevels(GameSettings.currentWorld) >= 4) {
                GameSettings.worldUnlocked[GameSettings.currentWorld] = true;
                unlockPending = true;
            }

            // ghostScore stays 0 when no flight record was loaded, so any positive total
            // is recorded.
            if(totalScore > ghostScore) {
                rocket.trail.score = totalScore;
                Assets.saveFlightRecord(rocket.trail, GameSettings.currentWorld, GameSettings.currentLevel);
                GameSettings.levelBestScoreRecorded[GameSettings.currentWorld][GameSettings.currentLevel] = totalScore;
            }

            Assets.playSound(Assets.winSound);
            // Settings are saved once per finish, after all score, completion and unlock changes.
            GameSettings.saveSettings(game);
        } else if(rocket.getHealth() <= 0 || rocket.getFuel() <= 0 || score <= 0) {
            rocket.stop();
            rocket.trail.world = ticks - startTick;

            state = GameState.GameOver;
            Assets.playSound(Assets.loseSound);
        }
    }
    
    /**
     * Turns the level target by a quarter turn, kept in 0..3; the camera turns around the rocket's
     * zoomed position at once, while the shown angle eases in updateGame.
     */
    private void rotateRocket(boolean right) {
        if(right) {
            quarterTurns++;
            quarterTurns %= 4;
    
            camera.rotateRight(rocket.getX() * zoom, rocket.getY() * zoom);
        } else {
            quarterTurns--;
            if(quarterTurns < 0) {
                quarterTurns += 4;
            }
            
            camera.rotateLeft(rocket.getX() * zoom, rocket.getY() * zoom);
        }
        
        // The rocket gets the new orientation so its own controls match the turned level.
        rocket.setQuarterTurns(quarterTurns);
    }
    
    /**
     * Draws the level, ghost, rocket, effects and HUD. Every world object uses the same transform
     * chain: world position, zoom, offset so the rocket's world point lands on its screen point,
     * and rotation about the rocket's screen position.
     */
    private void drawGame(float deltaTime) {
        Affine2 levelTransform = new Affine2();
        // Each texel of the level texture is one tile, so it is scaled by tile size times zoom.
        levelTransform.setToScaling(zoom * TILE_SIZE, zoom * TILE_SIZE);
        levelTransform.preTranslate(rocket.getScreenX() - (float) rocket.getX() * zoom, rocket.getScreenY() - (float) rocket.getY() * zoom);
        
        // Rotation is skipped when the angle is at most one degree.
        if(Math.abs(angle) > 1.0) {
            levelTransform.preTranslate(-rocket.getScreenX(), -rocket.getScreenY());
            levelTransform.preRotate((float) angle);
            levelTransform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
        }
        
        spriteBatch.draw(levelSprite, grid.width, grid.height, levelTransform);
        
        // Tiles, items, portals and black holes are drawn over the flat level texture.
        drawLevel();
        
        if (GameSettings.ghostEnabled && ghost != null) {
            int tick;
            if (!timerStarted) {
                tick = 0;
            } else {
                // The ghost sample is clamped to the recorded flight length, so after its end the
                // ghost stays on its last sample.
                tick = Math.min(ticks - startTick, ghost.world);
            }
            // The ghost position comes from the scores and tries arrays, scaled by uiScale, and
            // its own rotation from times.
            int sX = (int) (ghost.scores[tick] * GameSettings.uiScale);
            int sY = (int) (ghost.tries[tick] * GameSettings.uiScale);
            byte ghostTurns = ghost.turns[tick];
            float ghostRotation = ghost.times[tick];
            
            // The ghost angle eases toward its recorded quarter turns exactly like the rocket's
            // view angle.
            double angleOffset = ghostAngle - ghostTurns * 90;
            
            if(Math.abs(angleOffset) > 0.01) {
                
                if(Math.abs(angleOffset) > ROTATION_STEP) {
                    if((angleOffset < 0 ? angleOffset + 360d : angleOffset) < 180d) {
                        ghostAngle -= ROTATION_STEP;
                    } else {
                        ghostAngle += ROTATION_STEP;
                    }
                } else {
                    ghostAngle = ghostTurns * 90;
                }
                
                if(ghostAngle >= 360f) {
                    ghostAngle -= 360f;
                }
                if(ghostAngle < 0f) {
                    ghostAngle += 360f;
                }
            }
            
            Affine2 ghostTransform = new Affine2();
            
            // Centre the sprite, turn it by its recorded rotation minus its eased angle, move it
            // to its recorded world position, then apply the same zoom, rocket offset and view
            // rotation as the level.
            ghostTransform.setToTranslation(-rocket.getWidth() / 2, -rocket.getHeight() / 2);
            ghostTransform.preRotate((float) (ghostRotation - ghostAngle));
            ghostTransform.preTranslate(sX, sY);
            ghostTransform.preScale(zoom, zoom);
            ghostTransform.preTranslate(-(float) rocket.getX() * zoom, -(float) rocket.getY() * zoom);
            ghostTransform.preRotate((float) angle);
            ghostTransform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
            
            // The ghost is drawn at alpha 60 of 255, then alpha is restored.
            textRenderer.setAlpha(60);
            
            // The thrust flame is drawn for ghost samples whose completed flag is set.
            if(ghost.completed[tick]) {
                spriteBatch.draw(Assets.thrustOverlay, Assets.thrustOverlay.getRegionWidth(),
                        Assets.thrustOverlay.getRegionHeight(), ghostTransform);
            }
            
            spriteBatch.draw(Assets.rocketFrames[0], Assets.rocketFrames[0].getRegionWidth(),
                    Assets.rocketFrames[0].getRegionHeight(), ghostTransform);
            
            // The damage overlay stage is derived from the recorded flags by the rocket's own
            // mapping.
            int damage = rocket.toDamageStage(ghost.flags[tick]);
            if(damage > 0) {
                spriteBatch.draw(Assets.damageOverlays[damage],
                        Assets.damageOverlays[damage].getRegionWidth(),
                        Assets.damageOverlays[damage].getRegionHeight(), ghostTransform);
            }
            textRenderer.setAlpha(255);
        }
        
        // While the damage timer runs the rocket blinks, hidden two ticks out of four; it always
        // shows once the run is over.
        if(rocket.getDamageTimer() % 4 < 2 || state == GameState.GameOver || state == GameState.LevelFinished) {
    
            float size = 1.0F;
    
            // After an explosion the rocket shrinks with its health: health 50 draws it at half
            // size.
            if(rocket.exploded) {
                size = rocket.getHealth() / 100.0F;
            }
            
            Affine2 rocketTransform = new Affine2();
            // The rocket sprite is centred on its origin, zoomed, turned by the rocket's angle and
            // placed at its screen position.
            rocketTransform.setToTranslation(-rocket.getWidth() * size / 2.0F, -rocket.getHeight() * size / 2.0F);
            rocketTransform.preScale(zoom, zoom);
            rocketTransform.preRotate((float) rocket.getAngle());
            rocketTransform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
            
            if (rocket.isThrusting()) {
                spriteBatch.draw(Assets.thrustOverlay, Assets.thrustOverlay.getRegionWidth() * size, Assets.thrustOverlay.getRegionHeight() * size, rocketTransform);
            }
            
            spriteBatch.draw(Assets.rocketFrames[0], Assets.rocketFrames[0].getRegionWidth() * size, Assets.rocketFrames[0].getRegionHeight() * size, rocketTransform);
    
            if(rocket.getDamageStage() > 0) {
                spriteBatch.draw(Assets.damageOverlays[rocket.getDamageStage()], Assets.damageOverlays[rocket.getDamageStage()].getRegionWidth() * size,
                        size * Assets.damageOverlays[rocket.getDamageStage()].getRegionHeight(), rocketTransform);
            }
        }
        
        // Hit effects and floating numbers are drawn after the rocket so they appear on top.
        drawEffect();
        drawFloatingScores();
        
        float textHeight = textRenderer.getTextHeight(Assets.fontSmall, "8");
        
        // Each HUD value below 5 blinks, shown only on ticks where ticks % 8 is 4..7; after the
        // finish it stays steady.
        if(state == GameState.LevelFinished || rocket.getHealth() >= 5 || ticks % 8 >= 4) {
            spriteBatch.draw(Assets.healthIcon, GAP, GAP);
            textRenderer.drawText("" + rocket.getHealth(), (int) (12.0F * GameSettings.uiScale + Assets.healthIcon.getRegionWidth()),
                    GAP + Assets.healthIcon.getRegionHeight() / 2 + textHeight / 2.0F);
        }
        
        if(noDamage) {
            // The +20 no-damage bonus sits to the right of the health value, spaced by the width
            // of "100.".
            textRenderer.drawText("+20", 12.0F * GameSettings.uiScale + Assets.healthIcon.getRegionWidth() + textRenderer.getTextWidth(Assets.fontSmall, "100."),
                    GAP + Assets.healthIcon.getRegionHeight() / 2 + textHeight / 2.0F, Color.GREEN);
        }
        
        if(state == GameState.LevelFinished || rocket.getFuel() >= 5 || ticks % 8 >= 4) {
            spriteBatch.draw(Assets.fuelIcon, GAP, GAP * 2 + Assets.healthIcon.getRegionHeight());
            textRenderer.drawText("" + rocket.getFuel(), 12.0F * GameSettings.uiScale + Assets.healthIcon.getRegionWidth(),
                    (float) (GAP * 2 + Assets.healthIcon.getRegionHeight() * 1.5 + textHeight / 2.0F));
        }
        
        if(state == GameState.LevelFinished || score >= 5 || ticks % 8 >= 4) {
            spriteBatch.draw(Assets.timeIcon, GAP, GAP * 3 + Assets.fuelIcon.getRegionHeight() * 2);
            textRenderer.drawText("" + score, (int) (12.0F * GameSettings.uiScale + Assets.healthIcon.getRegionWidth()),
                    (int) (GAP * 3 + Assets.healthIcon.getRegionHeight() * 2.5 + textHeight / 2.0F));
        }
        
        // World name and level number sit at the bottom-left, since y grows downward.
        textRenderer.drawText(Assets.worldNames[GameSettings.currentWorld], GAP, viewHeight - GAP * 2 - textHeight, textColor);
        textRenderer.drawText("Level " + (GameSettings.currentLevel + 1), GAP, viewHeight - GAP, textColor);
        
        // After a finish the total shows the score from before this level, and with details the
        // gain: 1200 and 1230 show "001200" and "+030".
        if(levelFinished) {
            textRenderer.drawTextRight(String.format("%06d", savedScore), viewWidth - GAP, GAP + textHeight);
            if(showDetails) {
                textRenderer.drawTextRight("+" + String.format("%03d", GameSettings.score - savedScore), viewWidth - GAP, textHeight * 2.0F + GAP * 2);
            }
        } else {
            textRenderer.drawTextRight(String.format("%06d", GameSettings.score), viewWidth - GAP, textHeight + GAP);
        }
        
        if (GameSettings.ghostEnabled && ghost != null) {
            textRenderer.drawTextRight(ghostLabel + ": " + String.format("%03d", ghostScore), viewWidth - GAP, viewHeight - GAP, textColor);
        }
        
        // The pause icon is drawn only while running.
        if(state == GameState.Running) {
            spriteBatch.draw(Assets.pauseIcon, (viewWidth - Assets.pauseIcon.getRegionWidth()) / 2, GameSettings.largeLineSpacing);
        }
    }
    
    /**
     * Averages the last three readings of the negated accelerometer x to smooth tilt steering.
     */
    private void readTilt(float deltaTime) {
        tiltSamples[2] = tiltSamples[1];
        tiltSamples[1] = tiltSamples[0];
        tiltSamples[0] = -Gdx.input.getAccelerometerX();
        
        float accelerometerX = (tiltSamples[0] + tiltSamples[1] + tiltSamples[2]) / 3.0F;
    
        if(game.isIos) {
            // On iOS the sign flips when Gdx.input.getRotation() returns 270.
            if(Gdx.input.getRotation() == 270) {
                accelerometerX = -accelerometerX;
            }
        }
        
        // Tilt is only passed on mobile; on other platforms the rocket keeps its tilt.
        if(game.isAndroid || game.isIos) {
            rocket.setTilt(accelerometerX);
        }
    }
    
    public static Ball getCamera() {
        return camera;
    }
    
    /**
     * The level width comes from the second row, so a map needs at least two rows and all rows of
     * that length; the height is the row count.
     */
    private void loadLevel() {
        byte[][] level = Assets.allMaps[GameSettings.currentWorld][GameSettings.currentLevel];
        
        int width = level[1].length;
        int height = level.length;
    
        grid = new LevelGrid(level, width, height);
    }
    
    /**
     * Switches to the details view after 30 ticks, when the slide in drawLevelCleared has reached
     * its end.
     */
    private void showBonusDetails() {
        if(ticks - finishTick > 30) {
            showDetails = true;
        }
    }
    
    private void drawEffect() {
        // Shows a wall-hit burst during the first four ticks of the rocket's hit age, while the
        // damage timer runs.
        if(rocket.getDamageTimer() > 0 && rocket.ageTicks < 4) {
            Vector2 location = new Vector2(rocket.hitX, rocket.hitY);
            
            Affine2 transform = new Affine2();
            transform.setToScaling(zoom, zoom);
            // Uses the rocket offset and a rotation of quarterTurns * 90 rather than the eased
            // angle, then shifts the burst half a zoomed tile left.
            transform.preTranslate(rocket.getScreenX() - (float) rocket.getX() * zoom, rocket.getScreenY() - (float) rocket.getY() * zoom);
            
            if(quarterTurns > 0) {
                transform.preTranslate(-rocket.getScreenX(), -rocket.getScreenY());
                transform.preRotate(quarterTurns * 90);
                transform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
            }
    
            transform.applyTo(location);
    
            location.add(-LevelGrid.tileSize * zoom / 2.0F, 0.0F);
    
            // Tinted with the world colour and fading by age: alpha 1, 0.875, 0.75 and 0.625 for
            // ages 0 to 3.
            Color color = new Color(GameSettings.worldColors[GameSettings.currentWorld][0] / 255.0F,
                    GameSettings.worldColors[GameSettings.currentWorld][1] / 255.0F,
                    GameSettings.worldColors[GameSettings.currentWorld][2] / 255.0F, 1.0F - rocket.ageTicks / 8.0F);
            spriteBatch.setColor(color);
            spriteBatch.draw(Assets.wallDamageSprites[rocket.ageTicks], location.x, location.y,
                    Assets.wallDamageSprites[rocket.ageTicks].getRegionWidth() * zoom,
                    Assets.wallDamageSprites[rocket.ageTicks].getRegionHeight() * zoom);
            // The batch colour is reset so later sprites are not tinted.
            spriteBatch.setColor(Color.WHITE);
        }
    }
    
    /**
     * Draws the damage number at the hit point and the "+N" labels of collected items, both placed
     * with the rocket-relative transform turned by quarterTurns * 90.
     */
    private void drawFloatingScores() {
        Affine2 transform = new Affine2();
        transform.setToScaling(zoom, zoom);
        transform.preTranslate(rocket.getScreenX() - (float) rocket.getX() * zoom, rocket.getScreenY() - (float) rocket.getY() * zoom);
    
        transform.preTranslate(-rocket.getScreenX(), -rocket.getScreenY());
        transform.preRotate(quarterTurns * 90);
        transform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
        
        // The damage value shows while the damage timer is at least 8, as the negative of the last
        // damage in yellow.
        if(rocket.getDamageTimer() >= 8) {
            float x = rocket.hitX * zoom - camera.getScrollX();
            if(mirrored) {
                x = viewWidth - x;
            }
            
            Vector2 location = new Vector2(rocket.hitX, rocket.hitY);
            
            transform.applyTo(location);
    
            textRenderer.drawText("" + -rocket.getLastDamage(), location.x, location.y, Color.YELLOW);
        }
        
        for(int i = 0; i < grid.items.size(); i++) {
            Cell collectable = (Cell) grid.items.get(i);
            if(collectable.isScoreVisible()) {
                
                Vector2 location = new Vector2(collectable.getScoreX(), collectable.getScoreY());
                transform.applyTo(location);
                    
                int value;
                
                // Labels match applyPickups: health, fuel and time items show +10, type 5 shows
                // its +5 fuel, and other types show +0.
                switch(collectable.getType()) {
                case 1:
                    value = 10;
                    break;
                case 2:
                    value = 10;
                    break;
                case 3:
                    value = 10;
                    break;
                case 5:
                    value = 5;
                    break;
                default:
                    value = 0;
                    break;
                }
    
                textRenderer.drawText("+" + value, location.x, location.y, Color.GOLD);
            }
        }
    }
    
    /**
     * Dims the game, then draws the pause dialog over it.
     */
    private void drawPaused() {
        textRenderer.setAlpha(0.5F);
        spriteBatch.draw(Assets.blackPixel, 0.0F, 0.0F, viewWidth, viewHeight);
        textRenderer.setAlpha(1.0F);
        
        textRenderer.drawDialog(spriteBatch, pauseDialog);
    }
    
    /**
     * The game-over dialog is drawn without dimming.
     */
    private void drawGameOver() {
        textRenderer.drawDialog(spriteBatch, gameOverDialog);
    }
    
    /**
     * Finishes the level when the level is turned to the goal's direction and hull point 3 or 4
     * enters a goal tile from the right side. For direction 0 the point's previous row must be at
     * most goalRow; directions 1, 2 and 3 test the column or a row or column at least goalRow or
     * goalCol.
     */
    private void checkGoal() {
        if(quarterTurns != grid.direction) {
            return;
        }
        
        for(int i = 3; i <= 4; i++) {
            int targetA = rocket.getPointXs()[i] / LevelGrid.tileSize;
            int targetB = rocket.getPointYs()[i] / LevelGrid.tileSize;
            int targetA2 = rocket.getLastPointXs()[i] / LevelGrid.tileSize;
            int targetB2 = rocket.getLastPointYs()[i] / LevelGrid.tileSize;
            // goalArea is indexed by row, then column.
            if(grid.goalArea[targetB][targetA]) {
                if(grid.direction == 0 && targetB2 <= grid.goalRow ||
                   grid.direction == 1 && targetA2 <= grid.goalCol ||
                   grid.direction == 2 && targetB2 >= grid.goalRow ||
                   grid.direction == 3 && targetA2 >= grid.goalCol) {
                    levelFinished = true;
                    return;
                }
            }
        }
    }
    
    /**
     * Collects each item one of the nine hull points is inside. The inner break makes an item's
     * effect apply once even when several points are in its tile.
     */
    private void applyPickups() {
        for(int i = 0; i < grid.items.size(); i++) {
            Cell collectable = (Cell) grid.items.get(i);
            if(!collectable.isCollected()) {
                for(int j = 0; j < 9; j++) {
                    int targetA = rocket.getPointXs()[j] / LevelGrid.tileSize;
                    int targetB = rocket.getPointYs()[j] / LevelGrid.tileSize;
                    
                    if(targetA == collectable.getTileX() && targetB == collectable.getTileY()) {
                        // 1 adds 10 health, 2 adds 10 fuel, 3 adds 10 to the time score, 4 turns
                        // the level left, and 5 adds 5 fuel and turns it right; other types are
                        // collected with no effect.
                        switch(collectable.getType()) {
                        case 1:
                            rocket.addHealth(10);
                            Assets.playSound(Assets.collectSound);
                            break;
                        case 2:
                            rocket.addFuel(10);
                            Assets.playSound(Assets.collectSound);
                            break;
                        case 3:
                            addBonus();
                            Assets.playSound(Assets.collectSound);
                            break;
                        case 4:
                            rotateRocket(false);
                            Assets.playSound(Assets.collectSound);
                            break;
                        case 5:
                            rocket.addFuel(5);
                            rotateRocket(true);
                            Assets.playSound(Assets.collectSound);
                            break;
                        default:
                            break;
                        }
                        
                        collectable.collect();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * For every hull point whose tile changed this tick, tests the crossed border on each axis and
     * gathers the deepest push back on x and y. It then moves the rocket out, bounces its
     * velocity, stops the camera on that axis, and applies damage if any hit was damaging.
     */
    private void resolveCollisions() {
        // pushLeft collects non-positive corrections for points that moved right, pushRight
        // non-negative ones for points that moved left.
        int pushRight = 0;
        int pushLeft = 0;
        double impactSpeedX = 0.0;
        // one correction for the vertical axis, shared by upward and downward hits
        int pushY = 0;
        
        // Cleared first because checkCollision only ever sets it.
        rocket.landed = false;
        for(int i = 0; i < 9; i++) {
            
            int targetA = rocket.getPointXs()[i] / LevelGrid.tileSize;
            int targetB = rocket.getPointYs()[i] / LevelGrid.tileSize;
            int targetA2 = rocket.getLastPointXs()[i] / LevelGrid.tileSize;
            int targetB2 = rocket.getLastPointYs()[i] / LevelGrid.tileSize;
            
            // Only points that entered a new tile can have crossed a wall this tick.
            if(targetA != targetA2 || targetB != targetB2) {
                
                if(targetA > targetA2) {
                    if(checkCollision(rocket.getPointXs()[i], rocket.getPointYs()[i], rocket.getLastPointXs()[i], rocket.getLastPointYs()[i], false, false)) {
                        
                        // Twice the overshoot past the right border of the previous tile, negated.
                        // With tiles of 32, previous tile 3 and x now 130, the border is 128 and
                        // the factor is -4.
                        int factor = -(rocket.getPointXs()[i] - (LevelGrid.tileSize * targetA2 + LevelGrid.tileSize)) * 2;
                        // A point exactly on the border still gets a push of one pixel.
                        if(factor == 0) {
                            factor = -1;
                        }
                        
                        pushLeft = Math.min(pushLeft, factor);
    
                        collisionLog = collisionLog + "p" + i + " r";
                    }
                } else if(targetA < targetA2) {
                    if(checkCollision(rocket.getPointXs()[i], rocket.getPointYs()[i], rocket.getLastPointXs()[i], rocket.getLastPointYs()[i], true, false)) {
                        
                        // Twice the overshoot past the left border of the previous tile: x 94 with
                        // previous tile 3 has border 96 and gives +4.
                        int factor = -(rocket.getPointXs()[i] - LevelGrid.tileSize * targetA2) * 2;
                        if(factor == 0) {
                            factor = 1;
                        }
                        
                        pushRight = Math.max(pushRight, factor);
                        collisionLog = collisionLog + "l";
                    }
                }
                
                // The y axis is tested with A and B swapped, so checkCollision sees y as its
                // tested axis.
                if(targetB > targetB2) {
                    if(checkCollision(rocket.getPointYs()[i], rocket.getPointXs()[i], rocket.getLastPointYs()[i], rocket.getLastPointXs()[i], false, true)) {
                        
                        int factor = -(rocket.getPointYs()[i] - (LevelGrid.tileSize * targetB2 + LevelGrid.tileSize)) * 2;
                        if(factor == 0) {
                            factor = -1;
                        }
                        
                        // The vertical push also keeps the largest value. Both hit directions
                        // share pushY, so the last direction to hit decides its sign.
                        pushY = Math.min(pushY, factor);
    
                        collisionLog = collisionLog + "b";
                    }
                    
                } else if(targetB < targetB2) {
                    if(checkCollision(rocket.getPointYs()[i], rocket.getPointXs()[i], rocket.getLastPointYs()[i], rocket.getLastPointXs()[i], true, true)) {
                        
                        int factor = -(rocket.getPointYs()[i] - LevelGrid.tileSize * targetB2) * 2;
                        if(factor == 0) {
                            factor = 1;
                        }
                        
                        pushY = Math.max(pushY, factor);
    
                        collisionLog = collisionLog + "t";
                    }
                }
            }
        }
        
        // Hits on both sides cancel each other, so the rocket is not moved; only the horizontal
        // speed and camera speed are stopped.
        if(pushRight != 0 && pushLeft != 0) {
            // The impact speeds keep the speed from before the bounce.
            impactSpeedX = Math.abs(rocket.getVelocityX());
            rocket.setVelocityX(0.0);
            camera.setSpeedX(0.0);
        } else if(pushLeft != 0) {
            impactSpeedX = Math.abs(rocket.getVelocityX());
            rocket.moveX(pushLeft, zoom);
            // The wall returns a fifth of the speed in the opposite direction: vx 5 becomes -1.
            rocket.setVelocityX(-0.2 * rocket.getVelocityX());
            camera.setSpeedX(0.0);
        } else if(pushRight != 0) {
            impactSpeedX = Math.abs(rocket.getVelocityX());
            rocket.moveX(pushRight, zoom);
            rocket.setVelocityX(-0.2 * rocket.getVelocityX());
            camera.setSpeedX(0.0);
        }
        
        double impactSpeedY;
        if(pushY != 0) {
            impactSpeedY = Math.abs(rocket.getVelocityY());
            rocket.moveY(pushY, zoom);
            rocket.setVelocityY(-0.2 * rocket.getVelocityY());
            camera.setSpeedY(0.0);
        } else {
            impactSpeedY = 0.0;
        }
        
        // Damage needs an actual push plus at least one damaging hit; its strength uses the larger
        // axis impact speed, at the last recorded hit point.
        if((pushLeft != 0 || pushRight != 0 || pushY != 0) && rocket.landed) {
            collisionLog = collisionLog + " " + (int) rocket.getAngle() + "\u00b0 vx:" + (int) rocket.getVelocityX() + " vy:" + (int) rocket.getVelocityY();
            rocket.applyDamage(0, hitX, hitY, Math.max(impactSpeedX, impactSpeedY));
        }
    }
    
    private void checkTileEffect() {
        // Uses the tile under the rocket's centre; only the first matching effect applies, in the
        // order bumper, hazard, mirror, booster.
        int targetA = (int) (rocket.getX() / LevelGrid.tileSize);
        int targetB = (int) (rocket.getY() / LevelGrid.tileSize);
        
        if(grid.bumpers[targetB][targetA]) {
            rocket.applyBumper();
        } else if(grid.hazards[targetB][targetA]) {
            rocket.applyHazard();
        } else if(grid.mirrors[targetB][targetA]) {
            rocket.applyMirror();
        } else if(grid.boosters[targetB][targetA]) {
            rocket.applyBooster();
        }
    }
    
    /**
     * Each black hole pulls the rocket, and one at most half a scaled unit away on both axes
     * destroys it.
     */
    private void checkBlackHoles() {

        double pX = rocket.getX();
        double pY = rocket.getY();
        
        for(int i = 0; i < grid.blackHoles.length; i++) {
            
            Body blackHole = grid.blackHoles[i];
            
            // The hole's tile centre; the offset to it is divided by Rocket.TURN_SCALE before the
            // distance test and the force functions use it.
            double eX = (blackHole.index + 0.5) * LevelGrid.tileSize;
            double eY = (blackHole.worldIndex + 0.5) * LevelGrid.tileSize;
            
            double width = (eX - pX) / Rocket.TURN_SCALE;
            double height = (eY - pY) / Rocket.TURN_SCALE;
            
            if(Math.abs(width) <= 0.5 && Math.abs(height) <= 0.5) {
                
                // The explosion tick is recorded for the rocket, and the run loses its no-damage
                // status.
                rocket.exploded = true;
                rocket.explodeTick = ticks;
                
                noDamage = false;
            }
    
            // Every black hole adds force every tick, whatever its distance.
            rocket.addForceX(blackHole.getForceX(width, height));
            rocket.addForceY(blackHole.getForceY(width, height));
        }
    }
    
    /**
     * Each open portal links two tiles; when the rocket centre is inside either end, widened by
     * 0.1 tile on each side, the rocket and the view jump to the other end.
     */
    private void checkWormholes() {
        
        double pX = rocket.getX() / LevelGrid.tileSize;
        double pY = rocket.getY() / LevelGrid.tileSize;
        for(int i = 0; i < grid.portals.length; i++) {
            Slot portal = grid.portals[i];
            
            if(portal.isOpen()) {
                
                int[] portalXs = new int[] {portal.index, portal.x};
                int[] portalYs = new int[] {portal.worldIndex, portal.y};
                
                for(int j = 0; j < portalXs.length; j++) {
                    
                    if(pX >= portalXs[j] - 0.1 && pX < portalXs[j] + 1 + 0.1) {
                        if(pY >= portalYs[j] - 0.1 && pY < portalYs[j] + 1 + 0.1) {
                            
                            portal.use();
    
                            // The jump is the tile difference between the ends: ends at (2, 5) and
                            // (10, 3) with tiles of 32 move by 256 and -64 pixels.
                            int dx = (portalXs[(j + 1) % 2] - portalXs[j]) * LevelGrid.tileSize;
                            int dy = (portalYs[(j + 1) % 2] - portalYs[j]) * LevelGrid.tileSize;
                            
                            rocket.moveX(dx, zoom);
                            rocket.moveY(dy, zoom);
                            
                            // The camera moves by the same amount so the rocket keeps its screen
                            // place after the jump.
                            shiftX(dx);
                            shiftY(dy);
                            
                            Assets.playSound(Assets.collectSound);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Builds one texel per tile: solid tiles get the world colour, so drawGame can draw all plain
     * walls with a single scaled sprite.
     */
    private void buildLevelTexture() {
        
        Pixmap pixmap = new Pixmap(grid.width, grid.height, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.rgba8888(GameSettings.worldColors[GameSettings.currentWorld][0] / 255.0F,
                GameSettings.worldColors[GameSettings.currentWorld][1] / 255.0F,
                GameSettings.worldColors[GameSettings.currentWorld][2] / 255.0F, 1.0F));
        
        for(int j = 0; j < grid.height; j++) {
            for(int i = 0; i < grid.width; i++) {
                if(grid.solids[j][i]) {
                    pixmap.drawPixel(i, j);
                }
            }
        }
        levelTexture = new Texture(pixmap, Pixmap.Format.RGBA8888, false);
        
        // The pixmap's data was copied into the texture, so it is disposed right away; the texture
        // itself is disposed in dispose().
        pixmap.dispose();
        
        levelSprite = new com.badlogic.gdx.graphics.g2d.TextureRegion(levelTexture, grid.width, grid.height);
        
        // The flip matches the y-down camera, so row 0 is drawn at the top.
        levelSprite.flip(false, true);
    }
    
    /**
     * Draws the per-tile details over the level texture: shadows, start and goal marks, animated
     * effect tiles, items, portals, black holes and, on the first level, the tutorial texts.
     */
    private void drawLevel() {
        
        for(int j = 0; j < grid.height; j++) {
            for(int i = 0; i < grid.width; i++) {
                
                if(grid.solids[j][i] ||
                   grid.bumpers[j][i] ||
                   grid.hazards[j][i] ||
                   grid.boosters[j][i] ||
                   grid.mirrors[j][i]) {
                    
                    // A new transform per tile: tile origin, zoom, rocket offset, view rotation,
                    // rocket screen position.
                    Affine2 transform = new Affine2();
                    transform.setToTranslation(LevelGrid.tileSize * i, LevelGrid.tileSize * j);
                    transform.preScale(zoom, zoom);
                    transform.preTranslate(-(float) rocket.getX() * zoom, -(float) rocket.getY() * zoom);
                    transform.preRotate((float) angle);
                    transform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
                    
                    if(grid.solids[j][i]) {
                        if(GameSettings.highGraphics) {
                            // only draw the shadow when the tile is near the visible area
                            float x1 = transform.m02;
                            float y1 = transform.m12;
                            float x2 = transform.m00 * LevelGrid.tileSize + transform.m01 * LevelGrid.tileSize + transform.m02;
                            float y2 = transform.m10 * LevelGrid.tileSize + transform.m11 * LevelGrid.tileSize + transform.m12;
                            
                            float ox = (x1 + x2) / 2.0F;
                            float oy = (y1 + y2) / 2.0F;
    
                            if(ox - LevelGrid.tileSize < viewWidth && ox + LevelGrid.tileSize > 0.0F
                                    && oy - LevelGrid.tileSize < viewHeight && LevelGrid.tileSize + oy > 0.0F) {
                                spriteBatch.draw(Assets.tileShadow, Assets.tileShadow.getRegionWidth(), Assets.tileShadow.getRegionHeight(), transform);
                            }
                        }
                        
                        if(grid.startArea[j][i]) {
                            spriteBatch.draw(Assets.startOverlay, Assets.startOverlay.getRegionWidth(), Assets.startOverlay.getRegionHeight(), transform);
                        } else if(grid.goalArea[j][i]) {
                            Affine2 signTransform = new Affine2();
                            signTransform.setToTranslation(-LevelGrid.tileSize / 2, -LevelGrid.tileSize / 2);
                            // The goal sign is turned about its tile centre by -90 degrees per
                            // goal direction.
                            signTransform.preRotate(grid.direction * -90);
                            signTransform.preTranslate(LevelGrid.tileSize / 2, LevelGrid.tileSize / 2);
                            
                            Affine2 finalTransform = transform.mul(signTransform);
                            
                            // The active finish sprite is shown only when the level orientation
                            // matches the goal, the same condition checkGoal needs.
                            if(quarterTurns == grid.direction) {
                                spriteBatch.draw(Assets.finishOverlay, Assets.finishOverlay.getRegionWidth(),
                                        Assets.finishOverlay.getRegionHeight(), finalTransform);
                            } else {
                                spriteBatch.draw(Assets.finishOverlayDisabled, Assets.finishOverlayDisabled.getRegionWidth(),
                                        Assets.finishOverlayDisabled.getRegionHeight(), finalTransform);
                            }
                        }
                    } else if(grid.bumpers[j][i] ||
                              grid.hazards[j][i] ||
                              grid.boosters[j][i] ||
                              grid.mirrors[j][i]){
                        
                        // A phase cycling from 0 to 0.96 every 25 ticks, reversed for hazards and
                        // boosters.
                        double part = ticks % 25 / 25.0F;
                        if (grid.hazards[j][i] || grid.boosters[j][i]) {
                            part = 1.0 - part;
                        }
                        
                        if(grid.bumpers[j][i] || grid.hazards[j][i]) {
                            // Bumper and hazard icons are turned 90 degrees within their tile.
                            transform.rotate(90.0F);
                            transform.translate(0.0F, -LevelGrid.tileSize);
                        }
                        
                        // The shared gravity icon is drawn in two slices split at the phase: first
                        // the part above it, then the rest shifted down by the same fraction.
                        // setRegion changes the shared Assets region, so each draw sets it fresh.
                        Assets.gravityIcon.setRegion(Assets.gravityRegionX, Assets.gravityRegionY, Assets.gravityRegionWidth, (int) (Assets.gravityRegionHeight * part));
                        textRenderer.setAlpha(0.5F);
                        spriteBatch.draw(Assets.gravityIcon, LevelGrid.tileSize, (float) (LevelGrid.tileSize * part), transform);
                        
                        transform.translate(0.0F, (float) (LevelGrid.tileSize * part));
                        Assets.gravityIcon.setRegion(Assets.gravityRegionX, (int) (Assets.gravityRegionY +
                                Assets.gravityRegionHeight * part), Assets.gravityRegionWidth,
                                (int) (Assets.gravityRegionHeight * (1.0 - part)));
                        spriteBatch.draw(Assets.gravityIcon, LevelGrid.tileSize, (float) ((1.0 - part) * LevelGrid.tileSize), transform);
                        
                        textRenderer.setAlpha(1.0F);
                    }
                }
            }
        }
        
        for(int i = 0; i < grid.items.size(); i++) {
            Cell collectable = (Cell) grid.items.get(i);
            if(!collectable.isCollected()) {
                
                Affine2 transform = new Affine2();
                transform.setToTranslation(collectable.getTileX() * LevelGrid.tileSize, collectable.getTileY() * LevelGrid.tileSize);
                transform.preScale(zoom, zoom);
                transform.preTranslate(rocket.getScreenX() - (float) rocket.getX() * zoom, rocket.getScreenY() - (float) rocket.getY() * zoom);
                
                transform.preTranslate(-rocket.getScreenX(), -rocket.getScreenY());
                transform.preRotate((float) angle);
                transform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
                
                // The icon is inset by half the size difference from the background; the width
                // difference is used for both axes.
                spriteBatch.draw(Assets.collectableBackground, Assets.collectableBackground.getRegionWidth(),
                        Assets.collectableBackground.getRegionHeight(), transform);
                transform.translate((Assets.collectableBackground.getRegionWidth() - Assets.healthIcon.getRegionWidth()) / 2,
                            (Assets.collectableBackground.getRegionWidth() - Assets.healthIcon.getRegionWidth()) / 2);
                
                switch(collectable.getType()) {
                case 1:
                    spriteBatch.draw(Assets.healthIcon, Assets.healthIcon.getRegionWidth(),
                            Assets.healthIcon.getRegionHeight(), transform);
                    break;
                case 2:
                    spriteBatch.draw(Assets.fuelIcon, Assets.fuelIcon.getRegionWidth(),
                            Assets.fuelIcon.getRegionHeight(), transform);
                    break;
                case 3:
                    spriteBatch.draw(Assets.timeIcon, Assets.timeIcon.getRegionWidth(),
                            Assets.timeIcon.getRegionHeight(), transform);
                    break;
                case 4:
                    spriteBatch.draw(Assets.rotateLeftIcon, Assets.rotateLeftIcon.getRegionWidth(),
                            Assets.rotateLeftIcon.getRegionHeight(), transform);
                    break;
                case 5:
                    spriteBatch.draw(Assets.rotateRightIcon, Assets.rotateRightIcon.getRegionWidth(),
                            Assets.rotateRightIcon.getRegionHeight(), transform);
                    break;
                default:
                    break;
                }
            }
        }
        
        // Animation frame 0..3 that advances every second tick.
        int frame = (ticks / 2) % 4;
        for(int i = 0; i < grid.portals.length; i++) {
            Slot portal = grid.portals[i];
            // Used portals are not drawn; open ones fill their tile, closed ones are drawn at half
            // size moved a quarter tile in, so they stay centred.
            if(!portal.isUsed()) {
                int[] portalXs = new int[] {portal.index, portal.x};
                int[] portalYs = new int[] {portal.worldIndex, portal.y};
                
                for(int j = 0; j < portalXs.length; j++) {
                    
                    Affine2 transform = new Affine2();
                    
                    if(portal.isOpen()) {
                        transform.setToTranslation(portalXs[j] * LevelGrid.tileSize, portalYs[j] * LevelGrid.tileSize);
                    } else {
                        transform.setToTranslation((portalXs[j] + 0.25F) * LevelGrid.tileSize, (portalYs[j] + 0.25F) * LevelGrid.tileSize);
                    }
                    transform.preScale(zoom, zoom);
                    transform.preTranslate(rocket.getScreenX() - (float) rocket.getX() * zoom, rocket.getScreenY() - (float) rocket.getY() * zoom);
                    
                    transform.preTranslate(-rocket.getScreenX(), -rocket.getScreenY());
                    transform.preRotate((float) angle);
                    transform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
                    
                    float scale = portal.isOpen() ? 1.0F : 0.5F;
                    // Each portal's background is tinted with its colour from Slot.colors by
                    // portal index, then the batch colour is reset for the sprite.
                    spriteBatch.setColor(Slot.colors[i]);
                    spriteBatch.draw(Assets.collectableBackground, Assets.collectableBackground.getRegionWidth() * scale,
                            Assets.collectableBackground.getRegionHeight() * scale, transform);
                    spriteBatch.setColor(Color.WHITE);
                    
                    spriteBatch.draw(
                            Assets.wormholeSprites[frame],
                            Assets.wormholeSprites[0].getRegionWidth() * scale,
                            scale * Assets.wormholeSprites[0].getRegionHeight(), transform);
                }
            }
        }

        spriteBatch.setColor(Color.WHITE);

        frame = (ticks / 2) % 4;
        for(int i = 0; i < grid.blackHoles.length; i++) {
            
            Body blackHole = grid.blackHoles[i];
            
            Affine2 transform = new Affine2();
            transform.setToTranslation(blackHole.index * LevelGrid.tileSize, blackHole.worldIndex * LevelGrid.tileSize);
            
            transform.preScale(zoom, zoom);
            transform.preTranslate(rocket.getScreenX() - (float) rocket.getX() * zoom, rocket.getScreenY() - (float) rocket.getY() * zoom);
            
            transform.preTranslate(-rocket.getScreenX(), -rocket.getScreenY());
            transform.preRotate((float) angle);
            transform.preTranslate(rocket.getScreenX(), rocket.getScreenY());
    
            spriteBatch.draw(Assets.blackholeIcon, Assets.blackholeIcon.getRegionWidth(), Assets.blackholeIcon.getRegionHeight(), transform);
            
            // four fading rings of dots moving outwards
            for(int j = 0; j < 4; j++) {
                
                // Inside this loop angle is the local loop variable, not the view angle. Ring j
                // has radius j + 1 - frame / 4 tiles, so ring 0 goes 1, 0.75, 0.5, 0.25 tiles over
                // four frames, and its alpha is 1 - j / 4.
                double range = LevelGrid.tileSize * (j + 1 - frame / 4.0);
                textRenderer.setAlpha(1.0F - j / 4.0F);
    
                // Twelve dots per ring, one every 30 degrees around the hole's tile centre.
                for(double angle = 0.0; angle < 2 * Math.PI; angle += Math.PI / 6) {
                    
                    double offsetX = Math.sin(angle) * range;
                    double offsetY = Math.cos(angle) * range;
                    
                    Vector2 location = new Vector2((float) (offsetX + 0.5 * LevelGrid.tileSize),
                            (float) (offsetY + 0.5 * LevelGrid.tileSize));
    
                    transform.applyTo(location);
                    
                    spriteBatch.draw(Assets.whitePixel, location.x, location.y);
                }
            }
            textRenderer.setAlpha(1.0F);
        }
        
        // Tutorial text is placed from the camera scroll and zoom, without the view rotation; item
        // 4 is right-aligned near the goal, two columns right of and one row above it.
        if(GameSettings.currentWorld == 0 && GameSettings.currentLevel == 0) {
            
            String[] lines = manualLine2.split("\n");
            float indent = 1.5F * LevelGrid.tileSize * zoom - camera.getScrollX();
            float y = (1.5F * LevelGrid.tileSize + GameSettings.smallLineSpacing) * zoom - camera.getScrollY();
            textRenderer.drawText("1. " + lines[0], indent, y);
            y += (int) (GameSettings.smallLineSpacing * zoom);
            textRenderer.drawText(lines[1], indent, y);
            
            lines = manualLine3.split("\n");
            y += (int) (1.5F * GameSettings.smallLineSpacing * zoom);
            textRenderer.drawText("2. " + lines[0], indent, y);
            y += GameSettings.smallLineSpacing * zoom;
            textRenderer.drawText(lines[1], indent, y);
            
            y += (int) (1.5F * GameSettings.smallLineSpacing * zoom);
            
            textRenderer.drawText("3. " + manualLine4, indent, y);
    
            textRenderer.drawTextRight("4. " + manualLine1, (grid.goalCol + 2) * LevelGrid.tileSize * zoom - camera.getScrollX(),
                    (grid.goalRow - 1) * LevelGrid.tileSize * zoom - camera.getScrollY());
        }
    }
    
    /**
     * Centre of the start column, with the rocket half its height above the start row's top edge.
     * With tiles of 32, start column 2, start row 10 and height 40 it gives (80, 300).
     */
    private int[] getStartPosition() {
        return new int[] {grid.startCol * LevelGrid.tileSize + LevelGrid.tileSize / 2,
                grid.startRow * LevelGrid.tileSize - Rocket.ROCKET_HEIGHT / 2};
    }
    
    public int boolToInt(boolean v) {
        return v ? 1 : 0;
    }
    
    @Override
    public void show() {
        // The order matters: the level must be loaded before zoom, camera and level texture are
        // computed from its size.
        game.listener.setActivityVisible(false);
        viewWidth = GameSettings.screenWidth;
        viewHeight = GameSettings.screenHeight;
        
        viewCamera = new OrthographicCamera();
        // y-down projection shared by the sprite batch and the shape renderer.
        viewCamera.setToOrtho(true, viewWidth, viewHeight);
        viewCamera.update();
        
        spriteBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        spriteBatch.setProjectionMatrix(viewCamera.combined);
        textRenderer = new TextRenderer(spriteBatch);
        
        loadLevel();
    
        // Fits the whole level with one pixel of spare per tile. An 800x480 view and a 40x30 level
        // of 32-pixel tiles give min(800/1320, 480/990) = 0.485; the value is capped at 1, so
        // small levels are never magnified.
        minZoom = Math.min((float) viewWidth / (grid.width * (LevelGrid.tileSize + 1)),
                (float) viewHeight / (grid.height * (LevelGrid.tileSize + 1)));
        if(minZoom > 1.0F) {
            minZoom = 1.0F;
        }
        zoom = minZoom;
        
        // Centres the level: 40 tiles of 32 at zoom 0.485 are about 621 pixels wide, giving an
        // offset of -89 on an 800-pixel view.
        offsetX = (int) ((grid.width * LevelGrid.tileSize * zoom - viewWidth) / 2.0F);
        offsetY = (int) ((grid.height * LevelGrid.tileSize * zoom - viewHeight) / 2.0F);
        
        camera = new Ball(offsetX, offsetY, viewWidth, viewHeight);
        score = 100;
        
        timerStarted = false;
        zoomStarted = false;
        
        buildLevelTexture();
        
        int[] startPosition = getStartPosition();
        // The rocket starts with the camera's current scroll, so its screen position matches the
        // centred view.
        rocket = new Rocket(GameSettings.rocketType, GameSettings.currentWorld, startPosition,
                new int[] {camera.getScrollX(), camera.getScrollY()}, zoom);
    
        // The rocket type chooses which frame sets go into the shared Assets.smokeFrames and
        // Assets.sparkFrames fields.
        if(rocket.getType() == 0) {
            Assets.smokeFrames = Assets.rocketFrames;
            Assets.sparkFrames = Assets.rocketAltFrames;
        } else {
            Assets.smokeFrames = Assets.explosionFrames;
            Assets.sparkFrames = Assets.debrisFrames;
        }
    
        if(GameSettings.currentWorld == 0 && GameSettings.currentLevel == 0) {
            manualLine1 = Assets.bundle.get("manual_1");
            manualLine2 = Assets.bundle.get("manual_2");
            manualLine3 = Assets.bundle.get("manual_3");
            manualLine4 = Assets.bundle.get("manual_4");
        }
        
        ghostLabel = Assets.bundle.get("ghost");
        
        pauseDialog = new OptionDialog(
                Assets.bundle.get("question_pause"),
                new com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[] {Assets.listIcon, Assets.repeatIcon, Assets.playIcon}
        );
    
        gameOverDialog = new OptionDialog(
                Assets.bundle.get("question_over"),
                new com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[] {Assets.listIcon, Assets.repeatIcon}
        );
        
        // A missing record leaves ghost null, which turns off ghost drawing and the ghost label.
        ghost = Assets.loadFlightRecord(GameSettings.currentWorld, GameSettings.currentLevel);
        
        if(ghost != null) {
            ghostScore = GameSettings.levelBestScoreRecorded[GameSettings.currentWorld][GameSettings.currentLevel];
        }
        
        skyTop = textRenderer.getLighterColor(GameSettings.currentWorld);
        skyBottom = textRenderer.getDarkerColor(GameSettings.currentWorld);
        
        // Worlds whose name starts with one of these prefixes get dark grey HUD text; all others
        // get white.
        if(Assets.worldNames[GameSettings.currentWorld].startsWith("Venus")
                || Assets.worldNames[GameSettings.currentWorld].startsWith("Earth")
                || Assets.worldNames[GameSettings.currentWorld].startsWith("Erde")) {
            textColor = Color.DARK_GRAY;
        } else {
            textColor = Color.WHITE;
        }
        
        backgroundBuffer = new ShapeRenderer();
        backgroundBuffer.setProjectionMatrix(viewCamera.combined);
        
        Gdx.input.setInputProcessor(new GameInputListener(this));
        
        // Starts the frame clock so the first render waits a full frame.
        lastFrameNanos = System.nanoTime();
    }
    
    @Override
    public void render(float deltaTime) {
        
        // caps the frame rate at 25 frames per second
        float frameTime = (System.nanoTime() - lastFrameNanos) / 1E06F;
        // A frame that took 12 ms sleeps for the remaining 28 ms; an interrupted sleep is printed
        // and the frame goes on.
        if(frameTime < 40.0F) {
            try {
                Thread.sleep((long) (40.0F - frameTime));
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        lastFrameNanos = System.nanoTime();
        
        // Logic runs once per rendered frame, before drawing, so the drawing shows this tick's
        // state.
        update(deltaTime);
        
        Gdx.gl.glClearColor(0.0F, 0.0F, 0.25882354F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        backgroundBuffer.begin(ShapeRenderer.ShapeType.Filled);
        // With the y-down camera the first two corner colours are at the top, so skyTop fills the
        // top edge and skyBottom the bottom edge.
        backgroundBuffer.rect(0.0F, 0.0F, viewWidth, viewHeight, skyTop, skyTop, skyBottom, skyBottom);
        backgroundBuffer.end();
        
        spriteBatch.begin();
        
        drawGame(deltaTime);
        
        // The overlay for the current state is drawn in the same batch pass, after the game.
        if(state == GameState.Paused) {
            drawPaused();
        } else if(state == GameState.LevelFinished) {
            drawLevelCleared(showDetails);
        } else if(state == GameState.GameOver) {
            drawGameOver();
        }
        
        spriteBatch.end();
    }
    
    @Override
    public void pause() {
        // Only a running game can pause; the rocket is stopped so it holds still while paused.
        if(state == GameState.Running) {
            rocket.stop();
            state = GameState.Paused;
        }
    }
    
    public void update(float deltaTime) {
        // Ticks advance in every state except Paused, so the finish and game-over animations keep
        // running.
        if(state != GameState.Paused) {
            if (ticks == 0) {
                startMillis = System.currentTimeMillis();
            }
            ticks++;
            // Wraps the tick count to 0 when it reaches Integer.MAX_VALUE.
            if(ticks >= Integer.MAX_VALUE) {
                ticks -= Integer.MAX_VALUE;
            }
        }

        if(state == GameState.Running) {
            updateGame(deltaTime);
        }

        if(state == GameState.LevelFinished) {
            showBonusDetails();
        }
        
        // onBack only sets this state; the screen switch happens on the next update.
        if(state == GameState.LevelsScreen) {
            game.setScreen(new LevelSelectScreen2(game));
        }
    }
    
    @Override
    public void dispose() {
        // Only resources created in show() are released here; the shared Assets regions are left
        // untouched.
        spriteBatch.dispose();
        backgroundBuffer.dispose();
        levelTexture.dispose();
    }
    
    public void addBonus() {
        bonus += 10;
    }
    
    @Override
    public void onBack() {
        // Back leaves a finished or lost level for the level list, resumes a paused game, and
        // pauses a running one.
        if(state == GameState.GameOver || state == GameState.LevelFinished) {
            state = GameState.LevelsScreen;
        } else if(state == GameState.Paused) {
            state = GameState.Running;
        } else if(state == GameState.Running) {
            pause();
        }
    }
}
