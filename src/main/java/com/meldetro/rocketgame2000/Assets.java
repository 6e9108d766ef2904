/*
 * Holds the game's shared resources in static fields and reads and writes per-level flight
 * records. loadAssets fills the fields in one pass. It picks an atlas and three fonts by platform
 * flag and device width, derives line spacing into GameSettings, looks up atlas regions, slices
 * sprite sheets and builds localized world names. It then starts looping music, loads sounds and
 * finally deserializes the level maps. Other code reads the fields directly, and vibrate,
 * playSound and playClickSound consult GameSettings on every call. loadFlightRecord and
 * saveFlightRecord share one Java-serialization layout per file, so the field order in
 * readFlightRecord and saveFlightRecord must change together.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Locale;

@SuppressWarnings("unused")
public class Assets {

    // WorldMap

    public static Planet[] worldEntries;


    // HUD

    public static AtlasRegion fuelIcon;
    public static AtlasRegion healthIcon;
    public static AtlasRegion timeIcon;
    public static AtlasRegion lockIcon;
    public static AtlasRegion rotateLeftIcon;
    public static AtlasRegion rotateRightIcon;
    public static AtlasRegion pauseIcon;
    public static AtlasRegion backButton;
    public static AtlasRegion collectableBackground;
    public static AtlasRegion gravityIcon;
    /**
     * These copy gravityIcon's bounds inside its atlas page once in loadAssets, right after
     * gravityIcon is found. They are not refreshed if gravityIcon is later replaced.
     */
    public static int gravityRegionX;
    public static int gravityRegionWidth;
    public static int gravityRegionY;
    public static int gravityRegionHeight;
    public static AtlasRegion blackholeIcon;

    public static AtlasRegion goldenStar;
    public static AtlasRegion silverStar;
    public static AtlasRegion mixedStar;
    public static AtlasRegion noStar;
    public static AtlasRegion cupGold;
    public static AtlasRegion cupSilver;
    public static AtlasRegion cupMixed;
    public static AtlasRegion checkedIcon;
    public static AtlasRegion uncheckedIcon;
    public static AtlasRegion listIcon;
    public static AtlasRegion playIcon;
    public static AtlasRegion repeatIcon;
    public static AtlasRegion btnSound;
    public static AtlasRegion btnMusic;
    public static AtlasRegion btnVibration;
    public static AtlasRegion btnGhost;
    public static AtlasRegion btnOffOverlay;
    public static AtlasRegion btnPro;
    public static AtlasRegion btnNoAds;
    public static AtlasRegion btnUnlock;
    public static AtlasRegion btnSync;
    public static AtlasRegion btnAbout;
    public static AtlasRegion btnRanking;
    public static AtlasRegion btnPlay;
    public static AtlasRegion btnSettings;
    public static AtlasRegion btnHighGraphics;
    /**
     * Nine-patches are built from atlas regions in loadAssets with createPatch, so they draw from
     * the atlas texture and cannot be drawn once dispose releases the atlas.
     */
    public static NinePatch buttonR10;
    public static NinePatch levelButton;
    public static NinePatch dialogNinePatch;
    public static AtlasRegion blackPixel;
    public static AtlasRegion whitePixel;
    public static AtlasRegion tileShadow;

    /**
     * Indexed by world from 0 to 13, matching worldIcons. The entries are filled from the bundle
     * in loadAssets, and worldInfos holds empty strings for worlds without an info text.
     */
    public static String[] worldNames = new String[14];
    public static String[] worldInfos = new String[14];


    /**
     * Stays 100 until loadAssets sets it for iOS or the other platforms.
     */
    private static int vibrationMillis = 100;


    // Music

    public static I18NBundle bundle;

    /**
     * Sizes depend on platform and width. Their line heights set the spacing values in
     * GameSettings, so replacing a font without rerunning that code leaves the spacing stale.
     */
    public static BitmapFont fontSmall;
    public static BitmapFont fontMedium;
    public static BitmapFont fontLarge;




    /**
     * Loads a flight record from its save file.
     * @return the flight record, or null if the file is missing or unreadable
     */
    public static SaveData loadFlightRecord(int worldId, int levelIndex) {
        // Save files are named bf_<worldId * 8 + levelIndex>
        String saveFileName = "bf_" + (worldId * 8 + levelIndex);
        // Each world owns eight consecutive file numbers, so world 2, level 3 reads bf_19. A
        // levelIndex of 8 or more lands on the next world's numbers, since world 1, level 8 and
        // world 2, level 0 both give bf_16.
        return readFlightRecord(saveFileName);
    }


    /**
     * Reads fields in exactly the order saveFlightRecord writes them. Returns null when the file
     * is absent, when a stored object has an unexpected type, or when an IOException occurs
     * outside the handled tail EOFs. A file that ends before world therefore counts as a failure.
     */
    private static SaveData readFlightRecord(String filename) {

        FileHandle flightRecordFileHandle = Gdx.files.local(filename);

        SaveData savedRecorder = null;
        if (flightRecordFileHandle.exists()) {
            // Read flight recorder's data from file
            ObjectInputStream inputStream = null;
            try {
                inputStream = new ObjectInputStream(flightRecordFileHandle.read());
                // The record is created only after the stream header is read, so a bad header
                // returns null without building anything.
                savedRecorder = new SaveData();
                savedRecorder.scores = (int[]) inputStream.readObject();
                savedRecorder.tries = (int[]) inputStream.readObject();
                savedRecorder.times = (float[]) inputStream.readObject();
                savedRecorder.completed = (boolean[]) inputStream.readObject();
                // The map may be stored as short[] or as int[]
                Object obj = inputStream.readObject();
                if (obj instanceof short[]) {
                    savedRecorder.flags = (short[]) obj;
                } else {
                    // Any object that is neither short[] nor int[] throws ClassCastException here,
                    // which the handler below turns into null. Each int is narrowed to short into
                    // the flags array the new SaveData already holds, so 70000 becomes 4464. That
                    // array must be at least as long as map.
                    int[] map = (int[]) obj;
                    for (int i = 0; i < map.length; i++) {
                        savedRecorder.flags[i] = (short) map[i];
                    }
                }
                savedRecorder.cleared = (boolean[]) inputStream.readObject();
                // world is stored with writeInt, so it is read as a primitive and not as an
                // object. An EOFException here is not caught by the inner handlers and ends the
                // read with null.
                savedRecorder.world = inputStream.readInt();
                // Files may end before the following fields
                try {
                    // If the file ends before score, score keeps the value the new SaveData had.
                    // If it ends between score and name, the score read is kept and only
                    // playerName falls back.
                    savedRecorder.score = inputStream.readInt();
                    savedRecorder.playerName = inputStream.readUTF();
                } catch (EOFException eofe) {
                    savedRecorder.playerName = "Unknown"; // Name
                    eofe.printStackTrace();
                }
                // A separate try lets a file that has score and name but no turns still load, with
                // turns keeping the new SaveData's value. Both inner handlers consume EOFException
                // before the outer IOException handler can see it.
                try {
                    savedRecorder.turns = (byte[]) inputStream.readObject();
                } catch (EOFException eofe) {
                    eofe.printStackTrace();
                }

            } catch (java.lang.ClassNotFoundException cnfe) {
                Gdx.app.error("rg2k", filename + " : ClassNotFoundException", cnfe);
                cnfe.printStackTrace();
                return null;
            } catch (java.lang.ClassCastException cce) {
                Gdx.app.error("rg2k", filename + " : ClassCastException", cce);
                cce.printStackTrace();
                return null;
            } catch (IOException e) {
                Gdx.app.error("rg2k", filename + " : IOException", e);
                e.printStackTrace();
                return null;
            } finally {
                // Closing runs on success and failure alike. A close error is only logged, so a
                // record already read is still returned.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Gdx.app.error("rg2k", filename + " : IOException : inputStream.close()", e);
                        e.printStackTrace();
                    }
                }
            }
        }
        return savedRecorder;
    }


    /**
     * The duration comes from vibrationMillis: 30 ms after loadAssets(true), otherwise 100 ms.
     */
    public static void vibrate() {
        // Does nothing when the vibration setting is off.
        if (GameSettings.vibrationEnabled)
            Gdx.input.vibrate(vibrationMillis);
    }


    /**
     * Plays at full volume 1 only when sound is enabled. The setting is read on each call, so
     * toggling it affects the next sound. soundSample must be non-null whenever sound is enabled.
     */
    public static void playSound(Sound soundSample) {
        if (GameSettings.soundEnabled)
            soundSample.play(1);
    }


    /**
     * Writes the fixed order readFlightRecord expects, always including score, playerName and
     * turns. It uses the same bf_ number as loadFlightRecord and replaces any existing file for
     * that level.
     */
    public static void saveFlightRecord(SaveData flightRecord, int worldId, int levelIndex) {

        String saveFileName = "bf_" + (worldId * 8 + levelIndex);

        FileHandle saveFileHandle = Gdx.files.local(saveFileName);

        ObjectOutputStream outputStream = null;
        try {

            // FileOutputStream on the handle's local file creates the file or truncates an
            // existing one.
            outputStream = new ObjectOutputStream(new FileOutputStream(saveFileHandle.file()));
            outputStream.writeObject(flightRecord.scores);
            outputStream.writeObject(flightRecord.tries);
            outputStream.writeObject(flightRecord.times);
            outputStream.writeObject(flightRecord.completed);
            outputStream.writeObject(flightRecord.flags);
            outputStream.writeObject(flightRecord.cleared);
            outputStream.writeInt(flightRecord.world);
            outputStream.writeInt(flightRecord.score);
            // writeUTF needs a non-null playerName. A NullPointerException from it is not caught
            // by the IOException handler.
            outputStream.writeUTF(flightRecord.playerName);
            outputStream.writeObject(flightRecord.turns);

        } catch (IOException e) {
            Gdx.app.error("rg2k", saveFileName + " : IOException : saveFlightRecorderToFile", e);
            e.printStackTrace();
            // Failures are rethrown unchecked after logging, unlike reading, which returns null.
            // The finally block still closes the stream as the exception leaves.
            throw new RuntimeException(e);
        } finally {

            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Computed once, when Assets is first initialised. Later changes to uiScale are not
     * reflected. With uiScale 1.5 this is 30.
     */
    static final int iconMargin = (int) (20 * GameSettings.uiScale);

    /**
     * One of atlas480, atlas640 or atlas720, chosen in loadAssets. Every AtlasRegion field,
     * nine-patch and sliced sprite in this class points into it.
     */
    public static TextureAtlas atlas;


    public static AtlasRegion menuRegion;
    /**
     * Created in loadAssets for the platform and released in dispose. effectTickSound is the one
     * playClickSound uses.
     */
    public static Sound effectTickSound;
    public static Sound crashSound;
    public static Sound thrustSound;
    public static Sound winSound;
    public static Sound loseSound;
    public static Sound collectSound;
    public static Sound unlockSound;
    public static AtlasRegion startOverlay;
    public static AtlasRegion finishOverlay;
    public static AtlasRegion finishOverlayDisabled;

    public static Music bossRideMusic;

    public static AtlasRegion[] worldIcons;


    // In-Flight

    public static AtlasRegion[] smokeFrames;
    public static AtlasRegion[] rocketFrames;
    public static AtlasRegion[] explosionFrames;
    public static AtlasRegion[] sparkFrames;
    public static AtlasRegion[] rocketAltFrames;
    public static AtlasRegion[] debrisFrames;
    public static AtlasRegion[] sparklingStars;

    public static AtlasRegion[] damageOverlays;
    public static TextureRegion[] wallDamageSprites;
    public static TextureRegion[] wormholeSprites;
    public static AtlasRegion thrustOverlay;

    /**
     * Filled by loadMaps from the serialized all_maps file. It stays null if that read fails,
     * since loadMaps only prints the error.
     */
    public static byte[][][][] allMaps;


    /**
     * Must run before any asset field is used, because every field stays null until here. Maps
     * load last, after the vibration time is set.
     */
    public static void loadAssets(boolean ios) {

        // The default locale is read once here, so the bundle and the world names built from it
        // keep that language until loadAssets runs again.
        bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/Bundle"), Locale.getDefault());

        // The ios argument drives the atlas, font, dialog and vibration choices. Music and sounds
        // below check Gdx.app.getType() instead, so the two checks are independent of each other.
        if (ios) {

            // At widths from 720 up, both targets use atlas720. Below 720, iOS uses
            // atlas640 with fonts 43/53/64, and the other target uses atlas480 with 32/40/48.
            if (GameSettings.deviceWidth >= 720) {
                atlas = new TextureAtlas(Gdx.files.internal("atlas720.atlas"), false);
                // The third constructor argument flips the glyphs for a y-down coordinate system.
                fontSmall = new BitmapFont(Gdx.files.internal("fonts-ios/Action_Man_40.fnt"),
                        Gdx.files.internal("fonts-ios/Action_Man_40_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.internal("fonts-ios/Action_Man_48.fnt"),
                        Gdx.files.internal("fonts-ios/Action_Man_48_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.internal("fonts-ios/Action_Man_60.fnt"),
                        Gdx.files.internal("fonts-ios/Action_Man_60_0.png"), true);
            } else {
                atlas = new TextureAtlas(Gdx.files.internal("atlas640.atlas"), false);
                fontSmall = new BitmapFont(Gdx.files.internal("fonts-ios/Action_Man_43.fnt"),
                        Gdx.files.internal("fonts-ios/Action_Man_43_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.internal("fonts-ios/Action_Man_53.fnt"),
                        Gdx.files.internal("fonts-ios/Action_Man_53_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.internal("fonts-ios/Action_Man_64.fnt"),
                        Gdx.files.internal("fonts-ios/Action_Man_64_0.png"), true);
            }
        } else {

            if (GameSettings.deviceWidth >= 720) {

                atlas = new TextureAtlas(Gdx.files.internal("atlas720.atlas"), false);
                fontSmall = new BitmapFont(Gdx.files.internal("fonts/Action_Man_40.fnt"),
                        Gdx.files.internal("fonts/Action_Man_40_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.internal("fonts/Action_Man_48.fnt"),
                        Gdx.files.internal("fonts/Action_Man_48_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.internal("fonts/Action_Man_60.fnt"),
                        Gdx.files.internal("fonts/Action_Man_60_0.png"), true);
            } else {

                atlas = new TextureAtlas(Gdx.files.internal("atlas480.atlas"), false);
                fontSmall = new BitmapFont(Gdx.files.internal("fonts/Action_Man_32.fnt"),
                        Gdx.files.internal("fonts/Action_Man_32_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.internal("fonts/Action_Man_40.fnt"),
                        Gdx.files.internal("fonts/Action_Man_40_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.internal("fonts/Action_Man_48.fnt"),
                        Gdx.files.internal("fonts/Action_Man_48_0.png"), true);
            }
        }

        // These settings depend on the fonts, so they must stay after font loading. If
        // fontMedium.getLineHeight() returns 48 and textSize is 16, mediumLineSpacing is 48 + 20 = 68.
        GameSettings.smallLineHeight = (int) fontSmall.getLineHeight();
        GameSettings.smallLineSpacing = GameSettings.smallLineHeight + GameSettings.textSize;
        GameSettings.mediumLineSpacing = (int)(fontMedium.getLineHeight() + 1.25F * GameSettings.textSize);
        GameSettings.largeLineSpacing = (int)(fontLarge.getLineHeight() + 1.25F * GameSettings.textSize);


        // Each array has four slots. damageOverlays[0] is never assigned and stays null, so only
        // indices 1 to 3 hold overlays.
        rocketFrames = new AtlasRegion[4];
        rocketAltFrames = new AtlasRegion[4];
        damageOverlays = new AtlasRegion[4];
        wallDamageSprites = new TextureRegion[4];
        wormholeSprites = new TextureRegion[4];
        // Rockets

        menuRegion = atlas.findRegion("menu");
        // Fourteen entries, one per world. Indices 9 to 13 reuse the icons of 0 to 4, while
        // worldNames gives those worlds their own keys.
        worldIcons = new AtlasRegion[14];
        worldIcons[0] = atlas.findRegion("world_icon_earth");
        worldIcons[1] = atlas.findRegion("world_icon_venus");
        worldIcons[2] = atlas.findRegion("world_icon_mars");
        worldIcons[3] = atlas.findRegion("world_icon_saturn");
        worldIcons[4] = atlas.findRegion("world_icon_mercury");
        worldIcons[5] = atlas.findRegion("world_icon_neptune");
        worldIcons[6] = atlas.findRegion("world_icon_moon");
        worldIcons[7] = atlas.findRegion("world_icon_uranus");
        worldIcons[8] = atlas.findRegion("world_icon_kepler62f");
        worldIcons[9] = atlas.findRegion("world_icon_earth");
        worldIcons[10] = atlas.findRegion("world_icon_venus");
        worldIcons[11] = atlas.findRegion("world_icon_mars");
        worldIcons[12] = atlas.findRegion("world_icon_saturn");
        worldIcons[13] = atlas.findRegion("world_icon_mercury");
        goldenStar = atlas.findRegion("golden_star3");
        silverStar = atlas.findRegion("silver_star3");
        mixedStar = atlas.findRegion("mixed_star");
        noStar = atlas.findRegion("no_star");
        cupGold = atlas.findRegion("cup_gold");
        cupSilver = atlas.findRegion("cup_silver");
        cupMixed = atlas.findRegion("cup_mixed");
        fuelIcon = atlas.findRegion("fuel");
        healthIcon = atlas.findRegion("health");
        timeIcon = atlas.findRegion("time");
        lockIcon = atlas.findRegion("lock");
        rotateLeftIcon = atlas.findRegion("rotate_left");
        rotateRightIcon = atlas.findRegion("rotate_right");
        blackholeIcon = atlas.findRegion("blackhole");
        gravityIcon = atlas.findRegion("gravity");
        // gravityIcon must exist in the atlas, because its bounds are read immediately. findRegion
        // returns null for a missing name, and these calls would then throw.
        gravityRegionX = gravityIcon.getRegionX();
        gravityRegionWidth = gravityIcon.getRegionWidth();
        gravityRegionY = gravityIcon.getRegionY();
        gravityRegionHeight = gravityIcon.getRegionHeight();
        checkedIcon = atlas.findRegion("checked");
        uncheckedIcon = atlas.findRegion("unchecked");
        listIcon = atlas.findRegion("list");
        playIcon = atlas.findRegion("play");
        repeatIcon = atlas.findRegion("repeat");
        btnAbout = atlas.findRegion("btn_about");
        btnPlay = atlas.findRegion("btn_play");
        btnRanking = atlas.findRegion("btn_ranking");
        btnSync = atlas.findRegion("btn_sync");
        btnPro = atlas.findRegion("btn_pro");
        btnNoAds = atlas.findRegion("btn_no_ads");
        btnUnlock = atlas.findRegion("btn_unlock");

        btnSettings = atlas.findRegion("btn_settings");
        btnHighGraphics = atlas.findRegion("btn_high_graphics");

        pauseIcon = atlas.findRegion("pause");
        backButton = atlas.findRegion("btn_back");
        collectableBackground = atlas.findRegion("collectable_background");

        btnSound = atlas.findRegion("btn_sound");
        btnMusic = atlas.findRegion("btn_music");
        btnVibration = atlas.findRegion("btn_vibration");

        btnGhost = atlas.findRegion("btn_ghost");
        btnOffOverlay = atlas.findRegion("btn_off_overlay");

        sparklingStars = new AtlasRegion[4];

        sparklingStars[0] = atlas.findRegion("sparkling_star0");
        sparklingStars[1] = atlas.findRegion("sparkling_star1");
        sparklingStars[2] = atlas.findRegion("sparkling_star2");
        sparklingStars[3] = atlas.findRegion("sparkling_star3");


        // Planet.presetCount sets the length, independent of the 14 used by worldNames.
        // screenWidth and screenHeight in GameSettings must already be set when this runs.
        worldEntries = new Planet[Planet.presetCount];
        for (int i = 0; i < worldEntries.length; i++) {
            worldEntries[i] = new Planet(i, GameSettings.screenWidth, GameSettings.screenHeight);
        }


        // All four frames of both rocket arrays point to the same rocket region, so stepping
        // through them shows one image.
        rocketFrames[0] = atlas.findRegion("rocket");
        rocketFrames[1] = atlas.findRegion("rocket");
        rocketFrames[2] = atlas.findRegion("rocket");
        rocketFrames[3] = atlas.findRegion("rocket");

        rocketAltFrames[0] = atlas.findRegion("rocket");
        rocketAltFrames[1] = atlas.findRegion("rocket");
        rocketAltFrames[2] = atlas.findRegion("rocket");
        rocketAltFrames[3] = atlas.findRegion("rocket");


        thrustOverlay = atlas.findRegion("thrust_overlay");

        damageOverlays[1] = atlas.findRegion("damage1_overlay");
        damageOverlays[2] = atlas.findRegion("damage2_overlay");
        damageOverlays[3] = atlas.findRegion("damage3_overlay");


        startOverlay = atlas.findRegion("start_overlay");

        finishOverlay = atlas.findRegion("finish_overlay");
        finishOverlayDisabled = atlas.findRegion("finish_overlay_disabled");

        // Both sheets hold four square frames side by side
        final AtlasRegion wallDamage = atlas.findRegion("wall_damage");
        // The size is truncated to int, and frame k starts at k times the size. With uiScale 2
        // the size is 48 and the offsets are 0, 48, 96 and 144.
        final int wallDamageSize = (int) (24 * GameSettings.uiScale);
        // Offsets and sizes are pixels relative to the wall_damage region, so that region must be
        // at least four frame sizes wide at the current uiScale.
        wallDamageSprites[0] = new TextureRegion(wallDamage, 0, 0, wallDamageSize, wallDamageSize);
        wallDamageSprites[1] = new TextureRegion(wallDamage, wallDamageSize, 0, wallDamageSize, wallDamageSize);
        wallDamageSprites[2] = new TextureRegion(wallDamage, wallDamageSize * 2, 0, wallDamageSize, wallDamageSize);
        wallDamageSprites[3] = new TextureRegion(wallDamage, wallDamageSize * 3, 0, wallDamageSize, wallDamageSize);

        final AtlasRegion wormhole = atlas.findRegion("wormhole");
        // Reuses wallDamageSize, so the wormhole sheet must use the same frame size and layout.
        wormholeSprites[0] = new TextureRegion(wormhole, 0, 0, wallDamageSize, wallDamageSize);
        wormholeSprites[1] = new TextureRegion(wormhole, wallDamageSize, 0, wallDamageSize, wallDamageSize);
        wormholeSprites[2] = new TextureRegion(wormhole, wallDamageSize * 2, 0, wallDamageSize, wallDamageSize);
        wormholeSprites[3] = new TextureRegion(wormhole, wallDamageSize * 3, 0, wallDamageSize, wallDamageSize);

        buttonR10 = atlas.createPatch("button_r10");

        levelButton = atlas.createPatch("level_button");

        // The wide-border dialog is chosen only for iOS with height under 600.
        if (ios && GameSettings.deviceHeight < 600) {
            dialogNinePatch = atlas.createPatch("dialog4wideborder");
        } else {
            dialogNinePatch = atlas.createPatch("dialog4");
        }


        whitePixel = atlas.findRegion("white_pixel");
        blackPixel = atlas.findRegion("black_pixel");

        tileShadow = atlas.findRegion("tileShadow");

        worldNames[0] = bundle.get("world_earth");
        worldNames[1] = bundle.get("world_venus");
        worldNames[2] = bundle.get("world_mars");
        worldNames[3] = bundle.get("world_saturn");
        worldNames[4] = bundle.get("world_mercury");
        worldNames[5] = bundle.get("world_neptune");
        worldNames[6] = bundle.get("world_moon");
        worldNames[7] = bundle.get("world_uranus");
        worldNames[8] = bundle.get("world_kepler62f");
        worldNames[9] = bundle.get("world_earth2");
        worldNames[10] = bundle.get("world_venus2");
        worldNames[11] = bundle.get("world_mars2");
        worldNames[12] = bundle.get("world_saturn2");
        worldNames[13] = bundle.get("world_mercury2");

        worldInfos[0] = "";
        worldInfos[1] = "";
        // Worlds 2, 4, 11 and 13 all show the Mars info text. The worlds set to empty strings have
        // no info.
        worldInfos[2] = bundle.get("world_mars_info");
        worldInfos[3] = "";
        worldInfos[4] = bundle.get("world_mars_info");
        worldInfos[5] = "";
        worldInfos[6] = bundle.get("world_moon_info");
        worldInfos[7] = "";
        worldInfos[8] = bundle.get("world_kepler62f_info");
        worldInfos[9] = "";
        worldInfos[10] = "";
        worldInfos[11] = bundle.get("world_mars_info");
        worldInfos[12] = "";
        worldInfos[13] = bundle.get("world_mars_info");




        // Music
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            // iOS gets MP3 and WAV files, the other targets OGG.
            bossRideMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds-ios/Artist-BossRide.mp3"));
        } else {
            bossRideMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/Artist-BossRide.ogg"));
        }
        // Playback starts here only if music is on at load time. Nothing in this method restarts
        // it if music is turned on later.
        bossRideMusic.setLooping(true);
        bossRideMusic.setVolume(0.85f);
        if (GameSettings.musicEnabled)
            bossRideMusic.play();

        // Sounds
        Gdx.app.debug("rg2k", "ApplicationType = " + Gdx.app.getType());
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {

            effectTickSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/Effect_Tick.mp3"));
            crashSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/crash2.wav"));
            thrustSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/thrust.wav"));
            winSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/Win_270333__sampleartist__jingle-win-00.wav"));
            loseSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/Lose_157218__audiouser__video-game-die-or-lose-life.mp3"));
            collectSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/Collect_171586__fxuser__3-up-fast-2.wav"));
            unlockSound = Gdx.audio.newSound(Gdx.files.internal("sounds-ios/Unlock_144319__clipuser__decide.mp3"));
        } else {
            effectTickSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Effect_Tick.ogg"));
            crashSound = Gdx.audio.newSound(Gdx.files.internal("sounds/crash2.ogg"));
            thrustSound = Gdx.audio.newSound(Gdx.files.internal("sounds/thrust.ogg"));
            winSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Win_270333__sampleartist__jingle-win-00.ogg"));
            loseSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Lose_157218__audiouser__video-game-die-or-lose-life.ogg"));
            collectSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Collect_171586__fxuser__3-up-fast-2.ogg"));
            unlockSound = Gdx.audio.newSound(Gdx.files.internal("sounds/Unlock_144319__clipuser__decide.ogg"));
        }

        // Until this runs, vibrate uses the initial value of 100.
        vibrationMillis = ios ? 30 : 100;

        // Maps load last, and loadMaps catches its read errors, so a failure there leaves the
        // other assets in place.
        loadMaps();
    }


    public static void playClickSound() {
        playClickSound(true);
    }

    /**
     * The overload without an argument passes true, so it vibrates too.
     */
    public static void playClickSound(boolean withVibration) {
        // The tick plays regardless of withVibration. The flag only controls the call to vibrate,
        // which still checks its own setting.
        if (GameSettings.soundEnabled) {
            effectTickSound.play(1);
        }

        if (withVibration)
            vibrate();
    }

    /**
     * Must follow loadAssets, since each field is dereferenced without a null check. Regions,
     * nine-patches and sliced sprites are not disposed separately; they lose their texture with
     * the atlas.
     */
    public static void dispose() {
        atlas.dispose();
        fontSmall.dispose();
        fontMedium.dispose();
        fontLarge.dispose();
        bossRideMusic.dispose();
        effectTickSound.dispose();
        crashSound.dispose();
        thrustSound.dispose();
        winSound.dispose();
        loseSound.dispose();
        collectSound.dispose();
        unlockSound.dispose();
    }

    /**
     * Deserializes the whole map set as one byte[][][][] object. Every exception inside the try is
     * only printed, so on failure allMaps keeps its earlier value, which is null on first load.
     */
    private static void loadMaps() {
        InputStream    fis;
        ObjectInputStream ois;

        // The file is opened outside the try. In libGDX, read() on a missing internal file throws
        // an unchecked exception, which would leave loadAssets.
        fis = Gdx.files.internal("all_maps").read();

        try {
            ois = new ObjectInputStream(fis);
            allMaps = (byte[][][][]) ois.readObject();
            fis.close();
        } catch (StreamCorruptedException e) {

            // StreamCorruptedException is a subclass of IOException, so Java requires it to be
            // caught before the general handler. Both handlers only print the error.
            e.printStackTrace();
        }
        catch (IOException ex) {

            ex.printStackTrace();
        }
        catch (ClassNotFoundException cnfe) {

            cnfe.printStackTrace();
        }
    }

}
