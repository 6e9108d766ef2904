/*
 * Runs the game's main menu screen. Each frame render() first calls update(), which counts frames,
 * cycles the pro button picture and polls for a new touch; render() then draws the starfield, the
 * menu picture, the buttons and at most one dialog. The single state field picks that dialog and
 * routes taps. While a dialog is open only its controls react, and the settings panel can also be
 * closed from its own button; in Normal the menu buttons react. Purchases, restores and server
 * syncs run elsewhere and report back through the public show* methods, which switch state and
 * sometimes rebuild the dialog text.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;

public class MainMenuScreen extends BaseScreen {

    /**
     * Sizes are in camera units scaled by GameSettings.uiScale. With uiScale 1.5, BUTTON_SIZE is
     * ceil(120) = 120, BUTTON_SPACING is (int)(120/1.5) = 80 and MARGIN is 21. Within this class
     * BUTTON_SPACING only places the about button.
     */
    static final int BUTTON_SIZE = (int)Math.ceil(80*GameSettings.uiScale);
    static final int BUTTON_SPACING = (int)(80*GameSettings.uiScale/1.5f);
    static final int MARGIN = (int)(14*GameSettings.uiScale);
    /**
     * Incremented once per update() call; it drives the star animation, the pro button picture
     * cycle and the timing of repeated settings taps.
     */
    private int frameCount = 0;
    /**
     * Number of quick settings-button taps in a row, paired with the frame of the last counted
     * tap; seven counted taps with a fixed user name set secretUnlocked.
     */
    private int settingsTapCount = 0;
    private int lastSettingsTapFrame = 0;
    /**
     * Once true, the sync button is drawn and tappable even off Android, and it stays that way for
     * the life of this screen.
     */
    private boolean secretUnlocked = false;
    /**
     * Copied from game.isAndroid. It picks the store dialog text, decides whether a sync button
     * exists and sets the bottom-row layout.
     */
    private boolean googlePlatform;
    private int screenWidth;
    private int screenHeight;

    //will be equal [WIDTH, HEIGHT] from GameSettings
    com.badlogic.gdx.graphics.OrthographicCamera camera;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    /**
     * Draws buttons, dialogs and the settings panel into batch, and answers the hit tests made in
     * update().
     */
    private TextRenderer uiRenderer;

    /**
     * Dialogs are built once in the constructor with localized text. purchaseErrorDialog,
     * syncGhostRunningDialog and syncSuccessReportDialog are rebuilt later, when their text has to
     * carry numbers or an error message.
     */
    private OptionDialog exitDialog;
    private OptionDialog aboutDialog;
    private OptionDialog proDialog;
    private OptionDialog syncDialog;
    private OptionDialog syncGhostDialog;
    private OptionDialog syncRunningDialog;
    private OptionDialog syncGhostRunningDialog;
    private OptionDialog syncSuccessDialog;
    private OptionDialog syncSuccessProDialog;
    private OptionDialog syncSuccessReportDialog;
    private OptionDialog syncErrorDialog;

    private OptionDialog purchaseErrorDialog;
    private OptionDialog purchaseSuccessDialog;
    private OptionDialog restoreErrorDialog;
    private OptionDialog restoreSuccessDialog;

    private MenuPanel settingsDialog;
    private OptionDialog storeDialog;
    /**
     * Localized texts are kept here so showSyncSuccessReport() can rebuild its dialog without
     * looking them up again.
     */
    private String defaultSyncReport;
    private String syncReportFormat;
    private String okLabel;

    private Button aboutButton;
    private Button settingsButton;
    private Button syncButton;
    private Button proButton;
    private Button ghostButton;
    private Button leaderboardButton;
    private Button playButton;
    /**
     * Package-visible because InputHandler hit-tests it. It is only created when game.ready is set
     * and the game is not on iOS; otherwise it stays null.
     */
    Button backButton;
    /**
     * Which dialog, if any, is open; Normal means none is open and the menu buttons take taps.
     */
    private MenuState state;

    public MainMenuScreen(ProVersionPurchase game) {
        this(game, false);
    }

    /**
     * When pro is true the menu opens straight on the pro dialog instead of the plain menu.
     */
    public MainMenuScreen(ProVersionPurchase game, boolean pro) {
        super(game);

        this.googlePlatform = game.isAndroid;

        screenWidth = GameSettings.screenWidth;
        screenHeight = GameSettings.screenHeight;

        camera = new com.badlogic.gdx.graphics.OrthographicCamera();
        // Passing true makes y grow downward, like touch coordinates. (0,0) is the top-left
        // corner, and the bottom button row sits at screenHeight - (MARGIN + BUTTON_SIZE).
        camera.setToOrtho(true, screenWidth, screenHeight);

        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        uiRenderer = new TextRenderer(batch);

        // The answer order fixes the indices used in update(): itemBounds[0] is No and keeps
        // playing, itemBounds[1] is Yes and exits.
        exitDialog = new OptionDialog(Assets.bundle.get("question_exit"), new String[] { Assets.bundle.get("answer_no"), Assets.bundle.get("answer_yes") });
        // The three highlighted lines match highlightBounds[0..2], which update() turns into web
        // links; the last argument is the app name.
        aboutDialog = new OptionDialog(Assets.bundle.get("about"),
                new String[] { "ABC, ExampleSoundStudio, JohnSample, ...",
                    "studio.example/ExampleGame/",
                    "facebook.com/ExampleGame" },
                new String[] { Assets.bundle.get("answer_ok") },
                game.appName);
        // The buttons map to itemBounds 0 for buy, 1 for restore and 2 for cancel.
        proDialog = new OptionDialog(Assets.bundle.get("get_pro"),
                new String[]{Assets.bundle.get("button_pro"), Assets.bundle.get("button_restore"), Assets.bundle.get("answer_cancel")}, true);
        syncDialog = new OptionDialog(Assets.bundle.get("sync_question"), new String[]{Assets.bundle.get("answer_yes"), Assets.bundle.get("answer_no")});
        syncGhostDialog = new OptionDialog(Assets.bundle.get("sync_ghost_question"), new String[]{Assets.bundle.get("answer_yes"), Assets.bundle.get("answer_no")}, true);
        syncRunningDialog = new OptionDialog(Assets.bundle.get("sync_running"), new String[]{Assets.bundle.get("answer_cancel")}, true);
        // The marker in the running text shows as "?" until showSyncGhostRunning() supplies real
        // counts.
        syncGhostRunningDialog = new OptionDialog(Assets.bundle.get("sync_ghost_running").replace("xxx", "?"), new String[]{Assets.bundle.get("answer_cancel")}, true);
        syncSuccessDialog = new OptionDialog(Assets.bundle.get("sync_success"), new String[]{Assets.bundle.get("answer_ok")});
        syncSuccessProDialog = new OptionDialog(Assets.bundle.get("sync_success_pro"), new String[]{Assets.bundle.get("answer_ok")});
        syncSuccessReportDialog = new OptionDialog(Assets.bundle.get("sync_success_report0"), new String[]{Assets.bundle.get("answer_ok")});
        syncErrorDialog = new OptionDialog(Assets.bundle.get("sync_error"), new String[]{Assets.bundle.get("answer_ok")});

        purchaseErrorDialog = new OptionDialog(Assets.bundle.get("purchase_error"), new String[]{Assets.bundle.get("answer_ok")}, true);
        purchaseSuccessDialog = new OptionDialog(Assets.bundle.get("purchase_success"), new String[]{Assets.bundle.get("answer_ok")}, true);
        restoreErrorDialog = new OptionDialog(Assets.bundle.get("restore_error"), new String[]{Assets.bundle.get("answer_ok")}, true);
        restoreSuccessDialog = new OptionDialog(Assets.bundle.get("restore_success"), new String[]{Assets.bundle.get("answer_ok")});

        // Checkbox states start from the current GameSettings values. Item indices 0 to 3 are
        // music, sound effects, vibration and graphics, and the settings branch of update()
        // depends on that order.
        settingsDialog = new MenuPanel(
                Assets.bundle.get("settings"),
                new String[]{Assets.bundle.get("music"), Assets.bundle.get("sound_effects"),
                        Assets.bundle.get("vibration"), Assets.bundle.get("graphics")},
                new boolean[]{GameSettings.musicEnabled, GameSettings.soundEnabled,
                        GameSettings.vibrationEnabled, GameSettings.highGraphics},
                new com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion[]{Assets.btnMusic,
                        Assets.btnSound, Assets.btnVibration, Assets.btnHighGraphics},
                new String[]{Assets.bundle.get("answer_ok")});

        // Shown while a purchase or restore is pending. Only its text differs between Android and
        // other platforms, and its single button just closes it.
        if (googlePlatform) {
            storeDialog = new OptionDialog(Assets.bundle.get("connect_to_google"),
                    new String[]{Assets.bundle.get("dont_wait")});
        }
        else {
            storeDialog = new OptionDialog(Assets.bundle.get("connect_to_itunes"),
                    new String[]{Assets.bundle.get("dont_wait")});
        }

        defaultSyncReport = Assets.bundle.get("sync_success_report0");
        syncReportFormat = Assets.bundle.get("sync_success_report");
        okLabel = Assets.bundle.get("answer_ok");

        // Top-right corner, inset by BUTTON_SPACING rather than BUTTON_SIZE, so with uiScale 1 its
        // left edge is at screenWidth - 67 (14 + 53).
        aboutButton = new Button(Assets.btnAbout,
                screenWidth - (MARGIN + BUTTON_SPACING), MARGIN,
                BUTTON_SIZE, BUTTON_SIZE);
        // The bottom row is laid out in slots counted from the right edge, where slot n starts at
        // screenWidth - (MARGIN + BUTTON_SIZE)*n; this is slot 1.
        settingsButton = new Button(Assets.btnSettings,
                screenWidth - (MARGIN + BUTTON_SIZE), screenHeight - (MARGIN + BUTTON_SIZE),
                BUTTON_SIZE, BUTTON_SIZE);

        // On Android, sync takes slot 3, pro and ghost share slot 4 and leaderboard takes slot 5,
        // leaving slot 2 free. With uiScale 1 (size 80, margin 14), slot 3 starts at screenWidth -
        // 282.
        if (googlePlatform) {
            syncButton = new Button(Assets.btnSync,
                    screenWidth - (MARGIN + BUTTON_SIZE)*3, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
            proButton = new Button(Assets.btnPro,
                    screenWidth - (MARGIN + BUTTON_SIZE)*4, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
            ghostButton = new Button(Assets.btnGhost,
                    screenWidth - (MARGIN + BUTTON_SIZE)*4, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
            leaderboardButton = new Button(Assets.btnRanking,
                    screenWidth - (MARGIN + BUTTON_SIZE)*5, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
        }
        else {
            // Here there is no sync button, so syncButton stays null until the secret unlock. Pro
            // and ghost share slot 3 and leaderboard takes slot 4.
            proButton = new Button(Assets.btnPro,
                    screenWidth - (MARGIN + BUTTON_SIZE)*3, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
            ghostButton = new Button(Assets.btnGhost,
                    screenWidth - (MARGIN + BUTTON_SIZE)*3, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
            leaderboardButton = new Button(Assets.btnRanking,
                    screenWidth - (MARGIN + BUTTON_SIZE)*4, screenHeight - (MARGIN + BUTTON_SIZE),
                    BUTTON_SIZE, BUTTON_SIZE);
        }

        // Bottom-left corner, the only button on the left side of the bottom row.
        playButton = new Button(Assets.btnPlay, MARGIN, screenHeight - (MARGIN + BUTTON_SIZE),
                BUTTON_SIZE, BUTTON_SIZE);
        if (game.ready && !game.isIos) {
            // Created without an explicit size and then scaled by 2.
            backButton = new Button(Assets.backButton, MARGIN, MARGIN);
            backButton.setScale(2F);
        }

        // The ghost button's enabled look mirrors the stored ghost setting.
        ghostButton.enabled = GameSettings.ghostEnabled;
        if (pro) {
            state = MenuState.Pro;
        } else {
            state = MenuState.Normal;
        }
    }


    /**
     * Flips the setting and applies it at once; pausing rather than stopping lets play() resume
     * the track where it was.
     */
    private void toggleMusic() {
        GameSettings.musicEnabled = !GameSettings.musicEnabled;
        if (GameSettings.musicEnabled) {
            Assets.bossRideMusic.play();
        } else {
            Assets.bossRideMusic.pause();
        }
    }

    private void toggleSoundEffects() {
        GameSettings.soundEnabled = !GameSettings.soundEnabled;
    }

    /**
     * Flips vibration only when GameSettings.hasNewId is set; otherwise the stored value is left
     * as it was.
     */
    private void toggleVibration() {
        if (GameSettings.hasNewId) {
            GameSettings.vibrationEnabled = !GameSettings.vibrationEnabled;
        }
    }

    @Override
    public void show() {
        // Catching the back key sends Android's back button to InputHandler.keyDown instead of
        // leaving the app. The new handler replaces any input processor a previous screen set.
        game.listener.setActivityVisible(false);
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(new InputHandler(this));
    }

    @Override
    public void onDispose() {
        batch.dispose();
    }

    @Override
    public void render(float delta) {
        // Taps are handled before drawing, so a tap shows its result in the same frame.
        update(delta);
        Gdx.gl.glClearColor(0f, 0f, 0.25882354f, 1f);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        camera.update();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // Each world entry draws one star sprite, centred on its position with side iconMargin;
        // its animation frame comes from frameCount.
        for (int i = 0; i < Assets.worldEntries.length; i++) {
            Planet e = Assets.worldEntries[i];
            batch.draw(Assets.sparklingStars[e.getFrame(frameCount)],
                    e.getPosX()-(Assets.iconMargin/2), e.getPosY()-(Assets.iconMargin/2),
                    Assets.iconMargin, Assets.iconMargin);
        }
        // menu image is 5:3
        batch.draw(Assets.menuRegion, (screenWidth - screenHeight*5/3f)/2, 0F, screenHeight*5/3f, screenHeight);

        // Drawing goes back to front, so buttons sit over the menu picture and any dialog drawn
        // below sits over the buttons.
        uiRenderer.drawButton(playButton);
        uiRenderer.drawButton(leaderboardButton);
        // Pro and ghost share one rectangle. The full version shows the ghost toggle; otherwise
        // the pro offer is shown.
        if (GameSettings.isFullVersion) {
            uiRenderer.drawButton(ghostButton);
        } else {
            uiRenderer.drawButton(proButton);
        }
        // Same guard as in update(), so a syncButton that is null off Android is only drawn once
        // the secret unlock has created it.
        if (googlePlatform || secretUnlocked) {
            uiRenderer.drawButton(syncButton);
        }
        uiRenderer.drawButton(settingsButton);
        uiRenderer.drawButton(aboutButton);

        if (game.ready && !game.isIos) {
            uiRenderer.drawButton(backButton);
        }

        // Each non-Normal state draws exactly one dialog or the settings panel; Normal draws none.
        if (state == MenuState.Exit) {
            uiRenderer.drawDialog(exitDialog);
        } else if (state == MenuState.Pro) {
            uiRenderer.drawDialog(proDialog);
        } else if (state == MenuState.About) {
            uiRenderer.drawDialog(aboutDialog);
        } else if (state == MenuState.Sync) {
            uiRenderer.drawDialog(syncDialog);
        } else if (state == MenuState.SyncGhost) {
            uiRenderer.drawDialog(syncGhostDialog);
        } else if (state == MenuState.SyncRunning) {
            uiRenderer.drawDialog(syncRunningDialog);
        } else if (state == MenuState.SyncGhostRunning) {
            uiRenderer.drawDialog(syncGhostRunningDialog);
        } else if (state == MenuState.SyncSuccess) {
            uiRenderer.drawDialog(syncSuccessDialog);
        } else if (state == MenuState.SyncSuccessPro) {
            uiRenderer.drawDialog(syncSuccessProDialog);
        } else if (state == MenuState.SyncSuccessReport) {
            uiRenderer.drawDialog(syncSuccessReportDialog);
        } else if (state == MenuState.SyncError) {
            uiRenderer.drawDialog(syncErrorDialog);
        } else if (state == MenuState.Store) {
            uiRenderer.drawDialog(storeDialog);
        } else if (state == MenuState.PurchaseError) {
            uiRenderer.drawDialog(purchaseErrorDialog);
        } else if (state == MenuState.PurchaseSuccessful) {
            uiRenderer.drawDialog(purchaseSuccessDialog);
        } else if (state == MenuState.RestoreError) {
            uiRenderer.drawDialog(restoreErrorDialog);
        } else if (state == MenuState.RestoreSuccessful) {
            uiRenderer.drawDialog(restoreSuccessDialog);
        } else if (state == MenuState.Settings) {
            uiRenderer.drawMenuPanel(settingsDialog);
        }
        batch.end();
    }

    public void showRestoreError(String error) {
        state = MenuState.RestoreError;
    }

    public void update(float delta) {
        frameCount++;
        //cycle through images for pro-version button
        if (!GameSettings.isFullVersion && frameCount % 50 == 0) {
            // Every 50 frames the pro button picture advances. Frame 50 gives interval 1 and the
            // no-ads picture, 100 the ghost, 150 the unlock picture, and 200 (remainder 0) the pro
            // picture again, so each picture stays for 50 frames.
            final int interval = frameCount / 50;

            switch (interval % 4) {
                case 1: {
                    proButton.setTexture(Assets.btnNoAds);
                    break;
                }
                case 2: {
                    proButton.setTexture(Assets.btnGhost);
                    break;
                }
                case 3: {
                    proButton.setTexture(Assets.btnUnlock);
                    break;
                }
                default: {
                    proButton.setTexture(Assets.btnPro);
                }
            }
        }

        // Touches are polled here rather than through InputHandler. justTouched is only true in
        // the frame a touch starts, so one tap triggers one action.
        if (Gdx.input.justTouched()) {
            com.badlogic.gdx.math.Vector3 point = new com.badlogic.gdx.math.Vector3();
            point.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Converts window pixels to camera units, so touches compare correctly against the
            // button rectangles at any window size.
            camera.unproject(point);
            int touchX = (int)point.x;
            int touchY = (int)point.y;

            // The chain tests the open dialog first, so the menu buttons beneath a dialog cannot
            // be reached. Only Normal falls through to the button tests.
            if (state == MenuState.Exit) {
                if (uiRenderer.containsPoint(touchX, touchY, exitDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                } else if (uiRenderer.containsPoint(touchX, touchY, exitDialog.itemBounds[1])) {
                    Assets.playClickSound();
                    exitGame();
                }
            } else if (state == MenuState.Pro) {
                // Buy and restore both show the store dialog and hand the request to the platform
                // resolver; the outcome arrives later through the show* methods. State is set
                // first so a result reported during the call is not overwritten.
                if (uiRenderer.containsPoint(touchX, touchY, proDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Store;
                    BaseGame.getPlatformResolver().purchase(game.productId);
                } else if (uiRenderer.containsPoint(touchX, touchY, proDialog.itemBounds[1])) {
                    Assets.playClickSound();
                    state = MenuState.Store;
                    BaseGame.getPlatformResolver().restorePurchases();
                } else if (uiRenderer.containsPoint(touchX, touchY, proDialog.itemBounds[2])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.Store) {
                // Only changes state; a later purchase or restore callback can still open its
                // result dialog.
                if (uiRenderer.containsPoint(touchX, touchY, storeDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.PurchaseError) {
                if (uiRenderer.containsPoint(touchX, touchY, purchaseErrorDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.PurchaseSuccessful) {
                // A successful purchase turns ghosts on at once and goes straight to the offer to
                // download ghost scores.
                if (uiRenderer.containsPoint(touchX, touchY, purchaseSuccessDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    GameSettings.ghostEnabled = true;
                    ghostButton.enabled = true;
                    state = MenuState.SyncGhost;
                }
            } else if (state == MenuState.RestoreError) {
                if (uiRenderer.containsPoint(touchX, touchY, restoreErrorDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.RestoreSuccessful) {
                if (uiRenderer.containsPoint(touchX, touchY, restoreSuccessDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.About) {
                // OK closes the dialog; each of the three highlighted lines opens its matching web
                // page.
                if (uiRenderer.containsPoint(touchX, touchY, aboutDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                } else if (uiRenderer.containsPoint(touchX, touchY, aboutDialog.highlightBounds[0])) {
                    Assets.playClickSound();
                    Gdx.net.openURI("http://www.studio.example/ExampleGame/credits.html");
                } else if (uiRenderer.containsPoint(touchX, touchY, aboutDialog.highlightBounds[1])) {
                    Assets.playClickSound();
                    Gdx.net.openURI("http://studio.example/ExampleGame/");
                } else if (uiRenderer.containsPoint(touchX, touchY, aboutDialog.highlightBounds[2])) {
                    Assets.playClickSound();
                    Gdx.net.openURI("http://facebook.com/ExampleGame");
                }
            } else if (state == MenuState.Sync) {
                // The running dialog is shown before the sync starts, so a result that comes back
                // through a showSync* method replaces it rather than being replaced.
                if (uiRenderer.containsPoint(touchX, touchY, syncDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.SyncRunning;
                    ServerSync.synchronizeGameProgress(game, this);
                } else if (uiRenderer.containsPoint(touchX, touchY, syncDialog.itemBounds[1])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncGhost) {
                if (uiRenderer.containsPoint(touchX, touchY, syncGhostDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    // Rebuilt with the "?" marker so counts from an earlier ghost sync are not
                    // shown; showSyncGhostRunning() fills in the new counts.
                    syncGhostRunningDialog = new OptionDialog(Assets.bundle.get("sync_ghost_running").replace("xxx", "?"), new String[]{Assets.bundle.get("answer_cancel")}, true);
                    state = MenuState.SyncGhostRunning;
                    ServerSync.fetchGhostScores(game, this);
                } else if (uiRenderer.containsPoint(touchX, touchY, syncGhostDialog.itemBounds[1])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncRunning) {
                // Cancel only hides the dialog; nothing here stops ServerSync, so a later
                // showSync* call can still switch the state.
                if (uiRenderer.containsPoint(touchX, touchY, syncRunningDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncGhostRunning) {
                if (uiRenderer.containsPoint(touchX, touchY, syncGhostRunningDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncError) {
                if (uiRenderer.containsPoint(touchX, touchY, syncErrorDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncSuccess) {
                if (uiRenderer.containsPoint(touchX, touchY, syncSuccessDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncSuccessPro) {
                if (uiRenderer.containsPoint(touchX, touchY, syncSuccessProDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.SyncSuccessReport) {
                if (uiRenderer.containsPoint(touchX, touchY, syncSuccessReportDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                }
            } else if (state == MenuState.Settings) {
                // The items use else-if, so one tap toggles at most one setting; each item flips
                // both the panel's checkbox and the matching GameSettings value.
                if (uiRenderer.containsPoint(touchX, touchY,
                        settingsDialog.getItemBounds(0))) {
                    Assets.playClickSound();
                    settingsDialog.toggleItem(0);
                    toggleMusic();
                } else if (uiRenderer.containsPoint(touchX, touchY,
                        settingsDialog.getItemBounds(1))) {
                    settingsDialog.toggleItem(1);
                    toggleSoundEffects();
                    Assets.playClickSound();
                } else if (uiRenderer.containsPoint(touchX, touchY,
                        settingsDialog.getItemBounds(2))) {
                    settingsDialog.toggleItem(2);
                    toggleVibration();
                    Assets.playClickSound();
                } else if (uiRenderer.containsPoint(touchX, touchY,
                        settingsDialog.getItemBounds(3))) {
                    Assets.playClickSound();
                    settingsDialog.toggleItem(3);
                    GameSettings.highGraphics = !GameSettings.highGraphics;
                }

                // Checked apart from the items: OK, or another tap on the settings button, closes
                // the panel and saves the settings.
                if (uiRenderer.containsPoint(touchX, touchY,
                        settingsDialog.buttonPositions[0])
                        || settingsButton.contains(touchX, touchY)) {
                    Assets.playClickSound();
                    state = MenuState.Normal;
                    GameSettings.saveSettings(game);
                }
            } else if (leaderboardButton.contains(touchX, touchY)) {
                Assets.playClickSound();
                game.setScreen(new HighscoreScreen(game));
            } else if (proButton.contains(touchX, touchY)) {
                if (GameSettings.isFullVersion) {
                    Assets.playClickSound();
                    GameSettings.ghostEnabled = !GameSettings.ghostEnabled;
                    ghostButton.enabled = GameSettings.ghostEnabled;
                    if (GameSettings.ghostEnabled) {
                        state = MenuState.SyncGhost;
                    }
                } else {
                    Assets.playClickSound();
                    state = MenuState.Pro;
                }
            } else if ((googlePlatform || secretUnlocked) && syncButton.contains(touchX, touchY)) {
                Assets.playClickSound();
                state = MenuState.Sync;
            } else if (settingsButton.contains(touchX, touchY)) {
                Assets.playClickSound();
                state = MenuState.Settings;

                // count quick successive taps on the settings button
                if (settingsTapCount == 0 || (settingsTapCount > 0 &&
                        frameCount - lastSettingsTapFrame < 25)) {
                    // A tap counts when it is the first one, or when it comes less than 25 frames
                    // after the last counted tap. For example, a tap counted at frame 100 and a
                    // reopen at frame 120 give a gap of 20 and a count of 2.
                    settingsTapCount++;
                    lastSettingsTapFrame = frameCount;
                } else {
                    // A slower tap resets the count to 0, and that tap itself is not counted.
                    settingsTapCount = 0;
                }

                // On the seventh counted tap with the fixed user name, a sync button is added in
                // slot 2 and the other bottom buttons are rebuilt in the non-Android layout; on
                // Android this moves each of them one slot to the right.
                if (!secretUnlocked && settingsTapCount == 7
                        && GameSettings.userName.equals("Test Pilot")) {
                    secretUnlocked = true;
                    syncButton = new Button(Assets.btnSync,
                            screenWidth - (MARGIN + BUTTON_SIZE)*2, screenHeight - (MARGIN + BUTTON_SIZE),
                            BUTTON_SIZE, BUTTON_SIZE);
                    proButton = new Button(Assets.btnPro,
                            screenWidth - (MARGIN + BUTTON_SIZE)*3, screenHeight - (MARGIN + BUTTON_SIZE),
                            BUTTON_SIZE, BUTTON_SIZE);
                    ghostButton = new Button(Assets.btnGhost,
                            screenWidth - (MARGIN + BUTTON_SIZE)*3, screenHeight - (MARGIN + BUTTON_SIZE),
                            BUTTON_SIZE, BUTTON_SIZE);
                    // The rebuilt ghost button copies the stored setting again, and the rebuilt
                    // pro button starts on the plain pro picture until the next cycle step.
                    ghostButton.enabled = GameSettings.ghostEnabled;
                    leaderboardButton = new Button(Assets.btnRanking,
                            screenWidth - (MARGIN + BUTTON_SIZE)*4, screenHeight - (MARGIN + BUTTON_SIZE),
                            BUTTON_SIZE, BUTTON_SIZE);
                    Assets.playSound(Assets.unlockSound);
                }
            } else if (aboutButton.contains(touchX, touchY)) {
                Assets.playClickSound();
                state = MenuState.About;
            } else if (playButton.contains(touchX, touchY) ||
                uiRenderer.containsPoint(touchX, touchY, (int)(0.5*screenWidth),
                        (int)(0.2*screenHeight), (int)(0.3*screenWidth), (int)(0.6*screenHeight))) {
                // Reached by the play button or by a second hit area given in screen fractions; on
                // an 800x480 screen its four values are 400, 96, 240 and 288.
                Assets.playClickSound();
                game.setScreen(new LevelSelectScreen(game));
            }
        }
    }

    /**
     * If any scores were synced, the first two xxx markers are filled in order; for example, 5 and
     * 2 give "5" then "2". When both counts are 0, the plain report text is used.
     */
    public void showSyncSuccessReport(int syncedScores, int syncedScoresLocal) {
        if (syncedScores + syncedScoresLocal > 0) {
            String syncReport = syncReportFormat.replaceFirst("xxx", "" + syncedScores).replaceFirst("xxx", "" + syncedScoresLocal);
            syncSuccessReportDialog = new OptionDialog(syncReport, new String[]{okLabel}, true);
        } else {
            syncSuccessReportDialog = new OptionDialog(defaultSyncReport, new String[]{okLabel});
        }
        state = MenuState.SyncSuccessReport;
    }

    /**
     * The message replaces every xxx in the localized error text, and it is also logged at debug
     * level.
     */
    public void showPurchaseError(String errorMessage) {
        Gdx.app.debug("rg2k", "errorMessage: " + errorMessage);
        String purchaseError = Assets.bundle.get("purchase_error").replace("xxx", errorMessage);
        purchaseErrorDialog = new OptionDialog(purchaseError, new String[]{Assets.bundle.get("answer_ok")}, true);
        state = MenuState.PurchaseError;
    }

    /**
     * Three xxx markers are filled in order: the ghost count, the local count, and their sum times
     * 64. For example, 3 and 2 give "3", "2" and "320".
     */
    public void showSyncGhostRunning(int synchronizedGhosts, int synchronizedGhostsLocal) {
        state = MenuState.SyncGhostRunning;
        String runningMessage = Assets.bundle.get("sync_ghost_running").replaceFirst("xxx", "" + synchronizedGhosts).replaceFirst("xxx", "" + synchronizedGhostsLocal).replaceFirst("xxx", "" + (synchronizedGhosts + synchronizedGhostsLocal)*64);
        syncGhostRunningDialog = new OptionDialog(runningMessage, new String[]{Assets.bundle.get("answer_cancel")}, true);
    }

    /**
     * These callbacks only switch the state; the next render() draws the matching dialog.
     */
    public void showSyncSuccess() {
        state = MenuState.SyncSuccess;
    }

    /**
     * From Normal, back asks whether to exit. From any dialog it closes the dialog, and closing
     * the settings panel this way saves the settings just as its OK button does.
     */
    @Override
    public void onBack() {
        if (state == MenuState.Normal) {
            state = MenuState.Exit;
        } else {
            if (state == MenuState.Settings) {
                GameSettings.saveSettings(game);
            }
            state = MenuState.Normal;
        }
        Assets.playClickSound(false);
    }

    public void showSyncSuccessPro() {
        state = MenuState.SyncSuccessPro;
    }

    public void showSyncError() {
        state = MenuState.SyncError;
    }

    public void showRestoreSuccessful() {
        state = MenuState.RestoreSuccessful;
    }

    public void showPurchaseSuccessful() {
        state = MenuState.PurchaseSuccessful;
    }

    /**
     * Closes any open dialog without saving settings.
     */
    public void showMainMenu() {
        state = MenuState.Normal;
    }

    /**
     * Settings are saved first; the app is only closed when it is not running on iOS.
     */
    public void exitGame() {
        GameSettings.saveSettings(game);
        if (!game.isIos) {
            Gdx.app.exit();
        }
    }
}
