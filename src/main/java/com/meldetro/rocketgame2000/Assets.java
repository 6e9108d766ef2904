package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.graphics.g2d.p;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Locale;

/**
 * Static holder for shared assets. Every field is null until loadAssets runs.
 */
@SuppressWarnings("unused")
public class Assets {

    // WorldMap

    public static Planet[] worldEntries;


    // HUD

    public static l fuelIcon;
    public static l healthIcon;
    public static l timeIcon;
    public static l lockIcon;
    public static l rotateLeftIcon;
    public static l rotateRightIcon;
    public static l pauseIcon;
    public static l backButton;
    public static l collectableBackground;
    public static l gravityIcon;
    public static int gravityWidth;
    public static int gravityHeight;
    public static int gravityPivotX;
    public static int gravityPivotY;
    public static l blackholeIcon;

    public static l goldenStar;
    public static l silverStar;
    public static l mixedStar;
    public static l noStar;
    public static l cupGold;
    public static l cupSilver;
    public static l cupMixed;
    public static l checkedIcon;
    public static l uncheckedIcon;
    public static l listIcon;
    public static l playIcon;
    public static l repeatIcon;
    public static l btnSound;
    public static l btnMusic;
    public static l btnVibration;
    public static l btnGhost;
    public static l btnOffOverlay;
    public static l btnPro;
    public static l btnNoAds;
    public static l btnUnlock;
    public static l btnSync;
    public static l btnAbout;
    public static l btnRanking;
    public static l btnPlay;
    public static l btnSettings;
    public static l btnHighGraphics;
    public static NinePatch buttonR10;
    public static NinePatch levelButton;
    public static NinePatch dialogNinePatch;
    public static l blackPixel;
    public static l whitePixel;
    public static l tileShadow;

    /**
     * One entry per world, indexed like worldIcons and filled in loadAssets.
     */
    public static String[] worldNames = new String[14];
    public static String[] worldInfos = new String[14];


    /**
     * Stays 100 until loadAssets sets it from the deploy target.
     */
    private static int inputCatchKey = 100;


    // Music

    public static I18NBundle bundle;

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
        return readFlightRecord(saveFileName);
    }


    /**
     * Returns null when the handle check fails or when reading throws ClassNotFoundException,
     * ClassCastException or IOException. Otherwise returns a record that may lack its optional
     * tail fields.
     */
    private static SaveData readFlightRecord(String filename) {

        FileHandle flightRecordFileHandle = Gdx.files.c(filename);

        SaveData savedRecorder = null;
        if (flightRecordFileHandle.d()) {
            // Read flight recorder's data from file
            ObjectInputStream inputStream = null;
            try {
                inputStream = new ObjectInputStream(flightRecordFileHandle.b());
                savedRecorder = new SaveData();
                // The read order must match the write order in saveFlightRecord: four tracks, map,
                // flags, value, extraValue, name, bytes. Reordering either side breaks every
                // existing file.
                savedRecorder.firstTrack = (int[]) inputStream.readObject();
                savedRecorder.secondTrack = (int[]) inputStream.readObject();
                savedRecorder.floatTrack = (float[]) inputStream.readObject();
                savedRecorder.boolTrack = (boolean[]) inputStream.readObject();
                // The map may be stored as short[] or as int[]
                Object obj = inputStream.readObject();
                // The map is read as short[] or as int[]. An int[] is narrowed to short, which
                // keeps only the low 16 bits, so 70000 becomes 4464.
                if (obj instanceof short[]) {
                    savedRecorder.map = (short[]) obj;
                } else {
                    int[] map = (int[]) obj;
                    for (int i = 0; i < map.length; i++) {
                        savedRecorder.map[i] = (short) map[i];
                    }
                }
                savedRecorder.flags = (boolean[]) inputStream.readObject();
                // EOFException is an IOException, so a file that ends before this point falls to
                // the IOException handler and yields null.
                savedRecorder.value = inputStream.readInt();
                // Files may end before the following fields
                try {
                    savedRecorder.extraValue = inputStream.readInt();
                    savedRecorder.name = inputStream.readUTF();
                } catch (EOFException eofe) {
                    savedRecorder.name = "Unknown"; // Name
                    eofe.printStackTrace();
                }
                // A file without the trailing byte array still loads, and bytes keeps its SaveData
                // default.
                try {
                    savedRecorder.bytes = (byte[]) inputStream.readObject();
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


    public static void applyInputCatch() {
        // Does nothing when the input catch setting is off.
        if (GameSettings.inputCatchEnabled)
            Gdx.input.a(inputCatchKey);
    }


    /**
     * Does nothing when sound is disabled.
     */
    public static void applySoundVolume(Sound soundSample) {
        if (GameSettings.soundEnabled)
            soundSample.a(1);
    }


    /**
     * Uses the same bf_ name as loadFlightRecord, so a later load of that world and level reads
     * this file.
     */
    public static void saveFlightRecord(SaveData flightRecord, int worldId, int levelIndex) {

        String saveFileName = "bf_" + (worldId * 8 + levelIndex);

        FileHandle saveFileHandle = Gdx.files.c(saveFileName);

        ObjectOutputStream outputStream = null;
        try {

            outputStream = new ObjectOutputStream(new FileOutputStream(saveFileHandle.f()));
            outputStream.writeObject(flightRecord.firstTrack);
            outputStream.writeObject(flightRecord.secondTrack);
            outputStream.writeObject(flightRecord.floatTrack);
            outputStream.writeObject(flightRecord.boolTrack);
            outputStream.writeObject(flightRecord.map);
            outputStream.writeObject(flightRecord.flags);
            outputStream.writeInt(flightRecord.value);
            outputStream.writeInt(flightRecord.extraValue);
            // writeUTF throws NullPointerException for a null name, and UTFDataFormatException for
            // more than 65535 encoded bytes. That second one arrives as an IOException and is
            // rethrown below.
            outputStream.writeUTF(flightRecord.name);
            outputStream.writeObject(flightRecord.bytes);

        } catch (IOException e) {
            Gdx.app.error("rg2k", saveFileName + " : IOException : saveFlightRecorderToFile", e);
            e.printStackTrace();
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
     * Computed once, when Assets is first initialised. Later changes to scaleFactor are not
     * reflected. With scaleFactor 1.5 this is 30.
     */
    static final int iconMargin = (int) (20 * GameSettings.scaleFactor);

    public static TextureAtlas atlas;


    public static l menuRegion;
    public static Sound effectTickSound;
    public static Sound crashSound;
    public static Sound thrustSound;
    public static Sound winSound;
    public static Sound loseSound;
    public static Sound collectSound;
    public static Sound unlockSound;
    public static l startOverlay;
    public static l finishOverlay;
    public static l finishOverlayDisabled;

    public static Music bossRideMusic;

    public static l[] worldIcons;


    // In-Flight

    public static l[] smokeFrames;
    public static l[] rocketFrames;
    public static l[] explosionFrames;
    public static l[] sparkFrames;
    public static l[] rocketAltFrames;
    public static l[] debrisFrames;
    public static l[] sparklingStars;

    public static l[] damageOverlays;
    public static p[] wallDamageSprites;
    public static p[] wormholeSprites;
    public static l thrustOverlay;

    public static byte[][][][] allMaps;


    /**
     * Must run before any asset field is used, because every field stays null until here. Maps
     * load last, after the input catch key is set.
     */
    public static void loadAssets(boolean deployTarget) {

        bundle = I18NBundle.createBundle(Gdx.files.b("i18n/Bundle"), Locale.getDefault());

        if (deployTarget) {

            // At widths from 720 up, both targets use atlas720. Below 720, the deploy target uses
            // atlas640 with fonts 43/53/64, and the other target uses atlas480 with 32/40/48.
            if (GameSettings.deviceWidth >= 720) {
                atlas = new TextureAtlas(Gdx.files.b("atlas720.atlas"), false);
                // The true argument is BitmapFont's flip flag, so glyphs are flipped for a y-down
                // coordinate system.
                fontSmall = new BitmapFont(Gdx.files.b("fonts-ios/Action_Man_40.fnt"),
                        Gdx.files.b("fonts-ios/Action_Man_40_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.b("fonts-ios/Action_Man_48.fnt"),
                        Gdx.files.b("fonts-ios/Action_Man_48_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.b("fonts-ios/Action_Man_60.fnt"),
                        Gdx.files.b("fonts-ios/Action_Man_60_0.png"), true);
            } else {
                atlas = new TextureAtlas(Gdx.files.b("atlas640.atlas"), false);
                fontSmall = new BitmapFont(Gdx.files.b("fonts-ios/Action_Man_43.fnt"),
                        Gdx.files.b("fonts-ios/Action_Man_43_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.b("fonts-ios/Action_Man_53.fnt"),
                        Gdx.files.b("fonts-ios/Action_Man_53_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.b("fonts-ios/Action_Man_64.fnt"),
                        Gdx.files.b("fonts-ios/Action_Man_64_0.png"), true);
            }
        } else {

            if (GameSettings.deviceWidth >= 720) {

                atlas = new TextureAtlas(Gdx.files.b("atlas720.atlas"), false);
                fontSmall = new BitmapFont(Gdx.files.b("fonts/Action_Man_40.fnt"),
                        Gdx.files.b("fonts/Action_Man_40_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.b("fonts/Action_Man_48.fnt"),
                        Gdx.files.b("fonts/Action_Man_48_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.b("fonts/Action_Man_60.fnt"),
                        Gdx.files.b("fonts/Action_Man_60_0.png"), true);
            } else {

                atlas = new TextureAtlas(Gdx.files.b("atlas480.atlas"), false);
                fontSmall = new BitmapFont(Gdx.files.b("fonts/Action_Man_32.fnt"),
                        Gdx.files.b("fonts/Action_Man_32_0.png"), true);
                fontMedium = new BitmapFont(Gdx.files.b("fonts/Action_Man_40.fnt"),
                        Gdx.files.b("fonts/Action_Man_40_0.png"), true);
                fontLarge = new BitmapFont(Gdx.files.b("fonts/Action_Man_48.fnt"),
                        Gdx.files.b("fonts/Action_Man_48_0.png"), true);
            }
        }

        // These settings depend on the fonts, so they must stay after font loading. If
        // fontMedium.e() returns 48 and textSize is 16, worldCount is 48 + 20 = 68.
        GameSettings.unusedCounter = (int) fontSmall.e();
        GameSettings.levelCount = GameSettings.unusedCounter + GameSettings.textSize;
        GameSettings.worldCount = (int)(fontMedium.e() + 1.25F * GameSettings.textSize);
        GameSettings.bestLevel = (int)(fontLarge.e() + 1.25F * GameSettings.textSize);


        rocketFrames = new l[4];
        rocketAltFrames = new l[4];
        damageOverlays = new l[4];
        wallDamageSprites = new p[4];
        wormholeSprites = new p[4];
        // Rockets

        menuRegion = atlas.a("menu");
        // Indices 9 to 13 reuse the first five icons. worldNames gives those worlds their own keys
        // ending in 2.
        worldIcons = new l[14];
        worldIcons[0] = atlas.a("world_icon_earth");
        worldIcons[1] = atlas.a("world_icon_venus");
        worldIcons[2] = atlas.a("world_icon_mars");
        worldIcons[3] = atlas.a("world_icon_saturn");
        worldIcons[4] = atlas.a("world_icon_mercury");
        worldIcons[5] = atlas.a("world_icon_neptune");
        worldIcons[6] = atlas.a("world_icon_moon");
        worldIcons[7] = atlas.a("world_icon_uranus");
        worldIcons[8] = atlas.a("world_icon_kepler62f");
        worldIcons[9] = atlas.a("world_icon_earth");
        worldIcons[10] = atlas.a("world_icon_venus");
        worldIcons[11] = atlas.a("world_icon_mars");
        worldIcons[12] = atlas.a("world_icon_saturn");
        worldIcons[13] = atlas.a("world_icon_mercury");
        goldenStar = atlas.a("golden_star3");
        silverStar = atlas.a("silver_star3");
        mixedStar = atlas.a("mixed_star");
        noStar = atlas.a("no_star");
        cupGold = atlas.a("cup_gold");
        cupSilver = atlas.a("cup_silver");
        cupMixed = atlas.a("cup_mixed");
        fuelIcon = atlas.a("fuel");
        healthIcon = atlas.a("health");
        timeIcon = atlas.a("time");
        lockIcon = atlas.a("lock");
        rotateLeftIcon = atlas.a("rotate_left");
        rotateRightIcon = atlas.a("rotate_right");
        blackholeIcon = atlas.a("blackhole");
        gravityIcon = atlas.a("gravity");
        gravityWidth = gravityIcon.d();
        gravityHeight = gravityIcon.f();
        gravityPivotX = gravityIcon.e();
        gravityPivotY = gravityIcon.g();
        checkedIcon = atlas.a("checked");
        uncheckedIcon = atlas.a("unchecked");
        listIcon = atlas.a("list");
        playIcon = atlas.a("play");
        repeatIcon = atlas.a("repeat");
        btnAbout = atlas.a("btn_about");
        btnPlay = atlas.a("btn_play");
        btnRanking = atlas.a("btn_ranking");
        btnSync = atlas.a("btn_sync");
        btnPro = atlas.a("btn_pro");
        btnNoAds = atlas.a("btn_no_ads");
        btnUnlock = atlas.a("btn_unlock");

        btnSettings = atlas.a("btn_settings");
        btnHighGraphics = atlas.a("btn_high_graphics");

        pauseIcon = atlas.a("pause");
        backButton = atlas.a("btn_back");
        collectableBackground = atlas.a("collectable_background");

        btnSound = atlas.a("btn_sound");
        btnMusic = atlas.a("btn_music");
        btnVibration = atlas.a("btn_vibration");

        btnGhost = atlas.a("btn_ghost");
        btnOffOverlay = atlas.a("btn_off_overlay");

        sparklingStars = new l[4];

        sparklingStars[0] = atlas.a("sparkling_star0");
        sparklingStars[1] = atlas.a("sparkling_star1");
        sparklingStars[2] = atlas.a("sparkling_star2");
        sparklingStars[3] = atlas.a("sparkling_star3");


        // Sized by Planet.presetCount, not by the 14-entry world arrays, so the two lengths are
        // not tied together.
        worldEntries = new Planet[Planet.presetCount];
        for (int i = 0; i < worldEntries.length; i++) {
            worldEntries[i] = new Planet(i, GameSettings.screenWidth, GameSettings.deviceWidth);
        }


        // All four entries point to the same "rocket" region, and so do the entries of
        // rocketAltFrames.
        rocketFrames[0] = atlas.a("rocket");
        rocketFrames[1] = atlas.a("rocket");
        rocketFrames[2] = atlas.a("rocket");
        rocketFrames[3] = atlas.a("rocket");

        rocketAltFrames[0] = atlas.a("rocket");
        rocketAltFrames[1] = atlas.a("rocket");
        rocketAltFrames[2] = atlas.a("rocket");
        rocketAltFrames[3] = atlas.a("rocket");


        thrustOverlay = atlas.a("thrust_overlay");

        // Index 0 is left null. Only indices 1 to 3 get an overlay.
        damageOverlays[1] = atlas.a("damage1_overlay");
        damageOverlays[2] = atlas.a("damage2_overlay");
        damageOverlays[3] = atlas.a("damage3_overlay");


        startOverlay = atlas.a("start_overlay");

        finishOverlay = atlas.a("finish_overlay");
        finishOverlayDisabled = atlas.a("finish_overlay_disabled");

        // Both sheets hold four square frames side by side
        final l wallDamage = atlas.a("wall_damage");
        // The size is truncated to int, and frame k starts at k times the size. With scaleFactor 2
        // the size is 48 and the offsets are 0, 48, 96 and 144.
        final int wallDamageSize = (int) (24 * GameSettings.scaleFactor);
        wallDamageSprites[0] = new p(wallDamage, 0, 0, wallDamageSize, wallDamageSize);
        wallDamageSprites[1] = new p(wallDamage, (int) (wallDamageSize * 1), 0, wallDamageSize, wallDamageSize);
        wallDamageSprites[2] = new p(wallDamage, (int) (wallDamageSize * 2), 0, wallDamageSize, wallDamageSize);
        wallDamageSprites[3] = new p(wallDamage, (int) (wallDamageSize * 3), 0, (int) (wallDamageSize), wallDamageSize);

        // The wormhole sheet reuses wallDamageSize, so its frames must have the same size as the
        // wall damage frames.
        final l wormhole = atlas.a("wormhole");
        wormholeSprites[0] = new p(wormhole, 0, 0, wallDamageSize, wallDamageSize);
        wormholeSprites[1] = new p(wormhole, (int) (wallDamageSize * 1), 0, wallDamageSize, wallDamageSize);
        wormholeSprites[2] = new p(wormhole, (int) (wallDamageSize * 2), 0, wallDamageSize, wallDamageSize);
        wormholeSprites[3] = new p(wormhole, (int) (wallDamageSize * 3), 0, (int) (wallDamageSize), wallDamageSize);

        buttonR10 = atlas.b("button_r10");

        levelButton = atlas.b("level_button");

        // The wide-border dialog is chosen only for the deploy target with height under 600.
        if (deployTarget && GameSettings.deviceHeight < 600) {
            dialogNinePatch = atlas.b("dialog4wideborder");
        } else {
            dialogNinePatch = atlas.b("dialog4");
        }


        whitePixel = atlas.a("white_pixel");
        blackPixel = atlas.a("black_pixel");

        tileShadow = atlas.a("tileShadow");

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
        worldInfos[2] = bundle.get("world_mars_info");
        worldInfos[3] = "";
        // Worlds 4, 11 and 13 reuse the Mars info text.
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
            bossRideMusic = Gdx.audio.b(Gdx.files.b("sounds-ios/Artist-BossRide.mp3"));
        } else {
            bossRideMusic = Gdx.audio.b(Gdx.files.b("sounds/Artist-BossRide.ogg"));
        }
        // Looping is set before playback starts. The music is started here only when music is
        // enabled.
        bossRideMusic.setLooping(true);
        bossRideMusic.a(0.85f);
        if (GameSettings.musicEnabled)
            bossRideMusic.a();

        // Sounds
        Gdx.app.debug("rg2k", "ApplicationType = " + Gdx.app.getType());
        // On iOS the effects mix wav and mp3 files from sounds-ios. Other platforms load ogg files
        // from sounds.
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {

            effectTickSound = Gdx.audio.a(Gdx.files.b("sounds-ios/Effect_Tick.mp3"));
            crashSound = Gdx.audio.a(Gdx.files.b("sounds-ios/crash2.wav"));
            thrustSound = Gdx.audio.a(Gdx.files.b("sounds-ios/thrust.wav"));
            winSound = Gdx.audio.a(Gdx.files.b("sounds-ios/Win_270333__sampleartist__jingle-win-00.wav"));
            loseSound = Gdx.audio.a(Gdx.files.b("sounds-ios/Lose_157218__audiouser__video-game-die-or-lose-life.mp3"));
            collectSound = Gdx.audio.a(Gdx.files.b("sounds-ios/Collect_171586__fxuser__3-up-fast-2.wav"));
            unlockSound = Gdx.audio.a(Gdx.files.b("sounds-ios/Unlock_144319__clipuser__decide.mp3"));
        } else {
            effectTickSound = Gdx.audio.a(Gdx.files.b("sounds/Effect_Tick.ogg"));
            crashSound = Gdx.audio.a(Gdx.files.b("sounds/crash2.ogg"));
            thrustSound = Gdx.audio.a(Gdx.files.b("sounds/thrust.ogg"));
            winSound = Gdx.audio.a(Gdx.files.b("sounds/Win_270333__sampleartist__jingle-win-00.ogg"));
            loseSound = Gdx.audio.a(Gdx.files.b("sounds/Lose_157218__audiouser__video-game-die-or-lose-life.ogg"));
            collectSound = Gdx.audio.a(Gdx.files.b("sounds/Collect_171586__fxuser__3-up-fast-2.ogg"));
            unlockSound = Gdx.audio.a(Gdx.files.b("sounds/Unlock_144319__clipuser__decide.ogg"));
        }

        // Until this runs, applyInputCatch uses the initial value of 100.
        inputCatchKey = deployTarget ? 30 : 100;

        loadMaps();
    }


    public static void applyAudioSettings() {
        applyAudioSettings(true);
    }

    /**
     * The one-argument-less overload passes true, so the input catch is applied too.
     */
    public static void applyAudioSettings(boolean inGame) {
        if (GameSettings.soundEnabled) {
            effectTickSound.a(1);
        }

        if (inGame)
            applyInputCatch();
    }

    /**
     * Calling this before loadAssets throws NullPointerException, because atlas is still null. The
     * bundle, maps and world entries are not released here.
     */
    public static void dispose() {
        atlas.c();
        fontSmall.c();
        fontMedium.c();
        fontLarge.c();
        bossRideMusic.c();
        effectTickSound.c();
        crashSound.c();
        thrustSound.c();
        winSound.c();
        loseSound.c();
        collectSound.c();
        unlockSound.c();
    }

    /**
     * Reads all_maps as a single serialized byte[][][][]. Failures are only printed, so allMaps
     * keeps its previous value, which is null on first load.
     */
    private static void loadMaps() {
        InputStream    fis;
        ObjectInputStream ois;

        fis = Gdx.files.b("all_maps").b();

        try {
            ois = new ObjectInputStream(fis);
            allMaps = (byte[][][][]) ois.readObject();
            fis.close();
        } catch (StreamCorruptedException e) {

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
