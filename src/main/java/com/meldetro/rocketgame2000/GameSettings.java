/*
 * Holds the game's settings and progress in static fields and moves them between those fields and
 * a libGDX Preferences store. loadSettings first works out the logical screen size and UI scale
 * from the device size, then reads every stored value. saveSettings writes all values back through
 * the encrypted-key helpers and then flushes. The private read and write helpers choose between a
 * plain key and keys made by the TextStore helper. That choice follows a flag that is itself
 * stored under a plain key. Per-level progress lives in 14 by 8 arrays, which both methods walk
 * with the same key pattern.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so one copy of these values is shared by all code that reads
 * GameSettings.
 */
public class GameSettings
{
	//Logical screen size used for layout, derived from the device size in loadSettings
	public static int screenHeight;
	/**
	 * Set in loadSettings to screenHeight times the device aspect ratio, truncated to an int.
	 */
	public static int screenWidth;
	/**
	 * After loadSettings the two device fields hold the shorter and the longer side, so
	 * deviceWidth is never less than deviceHeight.
	 */
	public static int deviceHeight;
	public static int deviceWidth;
	
	/**
	 * loadSettings sets this to 1, 4/3 or 1.5. It scales textSize here and the paddings and gaps
	 * in MenuPanel.
	 */
	public static float uiScale;

	//device specific display settings loaded in loadSettings
	public static int smallLineHeight = 0;
	/**
	 * Derived as (int)(uiScale * 7), which gives 7, 9 or 10.
	 */
	public static int textSize;

	public static int smallLineSpacing;
	public static int mediumLineSpacing;
	public static int largeLineSpacing;

	public static boolean hasNewId = false;
	/**
	 * loadSettings always sets this, falling back to the epoch when the stored text fails to
	 * parse. saveSettings relies on that because it formats this value.
	 */
	public static Date highscoreUpdate;

	public static boolean isFullVersion = false;
	/**
	 * saveSettings clears this after flushing; nothing in this class sets it to true.
	 */
	public static boolean dirty = false;
	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	public static boolean ghostEnabled = false;
	public static boolean highGraphics = true;
	public static boolean unusedFlagG = false;
	public static boolean unusedFlagH = false;

	/**
	 * Number of entries that are read into, and written from, the two lists below under indexed
	 * keys.
	 */
	public static int multiplayerGameCount = 0;
		
	/**
	 * Raw list: loadSettings adds Integers here and Strings to multiplayerOpponents. saveSettings
	 * casts back to those types and needs both lists to hold at least multiplayerGameCount
	 * entries.
	 */
	public static List multiplayerGames = new ArrayList();
	public static List multiplayerOpponents = new ArrayList();
	
	public static int rocketType = 0;
	public static int currentWorld = 0;
	public static int currentLevel = 0;

	/**
	 * Indexed [world] or [world][level] with 14 worlds and 8 levels. loadSettings, saveSettings
	 * and the count methods loop over exactly these bounds, so they must change together.
	 */
	public static boolean[] worldUnlocked = new boolean[14];
	public static boolean[][] levelCompleted= new boolean[14][8];
	public static boolean[][] levelGold = new boolean[14][8];
	/**
	 * loadSettings sums every entry of this table and raises score to at least that sum.
	 */
	public static int[][] levelHighscore = new int[14][8];
	public static int[][] levelBestScoreRecorded = new int[14][8];
	public static int[][] levelBestPlayersScore = new int[14][8];
	public static int[][] levelTries = new int[14][8];
	/**
	 * Counts the nr of tries until the first silver
	 */
	public static int[][] levelTriesUntilSilver = new int[14][8];
	/**
	 * Counts the nr of tries until the first gold
	 */
	public static int[][] levelTriesUntilGold = new int[14][8];
	public static int score = 0;
	public static int unusedCounterX = 0;
	public static boolean usingNewId = false;

	public static String platform = "";
	public static String userID = "";
	public static String userName = "";
	public static int rank = 0;
	public static String highscoreList = "";
	public static float fps11 = 0;
	public static float fps36 = 0;
	public static float fps37 = 0;
	public static float fps88 = 0;
	public static float lastFps = 0;
	public static int lastLevel = -1;
	
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Fourteen rows of three ints each, the same count as the per-world arrays.
	 */
	public static final int[][] worldColors = new int[][]
	{
		{78, 85, 104},
		{160, 150, 140},
		{178, 143, 101},
		{218, 190, 146},
		{140, 135, 139},
		{116, 165, 255},
		{160, 157, 152},
		{200, 238, 241},
		{118, 98, 51},
		{78, 85, 104},
		{193, 187, 140},
		{178, 143, 101},
		{218, 190, 146},
		{140, 135, 139}
	};  
	public static final int[][] worldBackgrounds = new int[][]
	{
		{66, 217, 255},
		{200, 209, 179},
		{230, 168, 159},
		{117, 58, 30},
		{12, 0, 63},
		{0, 37, 102},
		{12, 0, 63},
		{113, 138, 177},
		{30, 127, 182},
		{66, 217, 255},
		{218, 229, 199},
		{230, 168, 159},
		{117, 58, 30},
		{12, 0, 63},
	};  
	/**
	 * Fourteen values, one per world index like the arrays above.
	 */
	public static final double[] worldGravity = new double[]  
	{
		9.81, 
		8.87, 
		3.69, 
		10.44,
		3.7,
		11.15,
		1.62,
		8.69,
		14.0,
		9.81, 
		8.87,
		3.69, 
		10.44,
		3.7
	};  
	
	/**
	 * Under encryption this loads as true when either the encrypted or the legacy key holds true.
	 */
	public static boolean oldFlightRecordsTransformed = false;
	/**
	 * Read under a plain key at the start of loadSettings to pick the key scheme for every other
	 * read. saveSettings always sets it to true.
	 */
	public static boolean usingEncryptedPreferences = false;
			
	// takes the higher of the values stored under the legacy key and the encrypted key
	private static int readBestInt (Preferences preferences, TextStore storeHelper, String key, int defaultValue, boolean useEncryption)
	{
		// Without encryption only the plain key is read. Example: legacy 120 and encrypted 90 give
		// 120, so the value never falls below either stored copy.
		if (useEncryption)
		{			
			return Math.max(preferences.getInteger(storeHelper.toLegacyKey(key), defaultValue), preferences.getInteger(storeHelper.toEncryptedKey(key), defaultValue));
		}
		else
		{
			return preferences.getInteger(key, defaultValue);
		}
	}
			
	/**
	 * Under encryption only the encrypted key is read; unlike readBestInt, the legacy key is
	 * ignored.
	 */
	private static int readInt (Preferences preferences, TextStore storeHelper, String key, int defaultValue, boolean useEncryption)
	{
		if (useEncryption)
		{			
			return preferences.getInteger(storeHelper.toEncryptedKey(key), defaultValue);
		}
		else
		{
			return preferences.getInteger(key, defaultValue);
		}
	}
	
	private static float readFloat (Preferences preferences, TextStore storeHelper, String key, float defaultValue, boolean useEncryption)
	{
		if (useEncryption)
		{			
			return preferences.getFloat(storeHelper.toEncryptedKey(key), defaultValue);
		}
		else
		{
			return preferences.getFloat(key, defaultValue);
		}
	}
	
	/**
	 * Writes to a single key and does not remove a value stored under the other key scheme.
	 */
	private static void writeInt (Preferences preferences, TextStore storeHelper, String key, int value, boolean useEncryption)
	{
		if (useEncryption)
		{
			preferences.putInteger (storeHelper.toEncryptedKey(key), value);
		}
		else
		{
			preferences.putInteger (key, value);
		}
	}
	
	private static void writeFloat (Preferences preferences, TextStore storeHelper, String key, float value, boolean useEncryption)
	{
		if (useEncryption)
		{
			preferences.putFloat (storeHelper.toEncryptedKey(key), value);
		}
		else
		{
			preferences.putFloat (key, value);
		}
	}
	
	private static void writeBoolean (Preferences preferences, TextStore storeHelper, String key, boolean value, boolean useEncryption)
	{
		if (useEncryption)
		{
			preferences.putBoolean (storeHelper.toEncryptedKey(key), value);
		}
		else
		{
			preferences.putBoolean (key, value);
		}
	}
	
	/**
	 * Only strings go through encrypt; ints, floats and booleans are stored as they are under the
	 * transformed key.
	 */
	private static void writeString (Preferences preferences, TextStore storeHelper, String key, String value, boolean useEncryption)
	{
		if (useEncryption)
		{
			preferences.putString (storeHelper.toEncryptedKey(key), storeHelper.encrypt(value));
		}
		else
		{
			preferences.putString (key, value);
		}
	}
	
	/**
	 * Under encryption this reads the legacy key. Callers OR the result with readBoolean, so a
	 * flag that is true under either key loads as true.
	 */
	private static boolean readBooleanOrLegacy (Preferences preferences, TextStore storeHelper, String key, boolean defaultValue, boolean useEncryption)
	{
		if (useEncryption)
		{			
			return preferences.getBoolean(storeHelper.toLegacyKey(key), defaultValue);
		}
		else
		{
			return preferences.getBoolean(key, defaultValue);
		}
	}
	
	private static boolean readBoolean (Preferences preferences, TextStore storeHelper, String key, boolean defaultValue, boolean useEncryption)
	{
		if (useEncryption)
		{			
			return preferences.getBoolean(storeHelper.toEncryptedKey(key), defaultValue);
		}
		else
		{
			return preferences.getBoolean(key, defaultValue);
		}
	}
	
	/**
	 * Under encryption the encrypted key wins when present, but an empty decrypted value leaves
	 * the default rather than falling back to the legacy key. When only the legacy key exists, its
	 * value is also decrypted and used even if empty.
	 */
	private static String readString (Preferences preferences, TextStore storeHelper, String key, String defaultValue, boolean useEncryption)
	{
		String result = defaultValue;
		
		if (useEncryption)
		{
			String existingKey = storeHelper.toLegacyKey(key);
			String encryptedKey = storeHelper.toEncryptedKey(key);
			if (preferences.contains(encryptedKey))
			{
				String encrypted = preferences.getString(encryptedKey, defaultValue);
				String decrypted = storeHelper.decrypt(encrypted);
				if (decrypted.length() > 0)
				{
					result = decrypted;
				}
			}
			else if (preferences.contains(existingKey))
			{
				result = storeHelper.decrypt(preferences.getString(existingKey, defaultValue));
			}
		}
		else
		{
			result = preferences.getString(key, defaultValue);
		}
		return result;		
	}
	
	/**
	 * world must be 0 to 13. The result is the number of gold flags among its 8 levels, from 0 to
	 * 8.
	 */
	public static int countGoldLevels (int world)
	{
		int result = 0;
		for(int i=0;i<8;i++) {
			result += (levelGold[world][i] ? 1 : 0); 
		}
		return result;
	}
	
	public static int countCompletedLevels (int world)
	{
		int result = 0;
		for(int i=0;i<8;i++) {
			result += (levelCompleted[world][i] ? 1 : 0); 
		}
		return result;
	}
	
	/**
	 * Uses game.preferences, game.storeHelper, game.isDesktopIos and game.isIos. It must run
	 * before MenuPanel is first used, because MenuPanel copies screenWidth, screenHeight and
	 * uiScale into static finals when its class loads.
	 */
	public static void loadSettings (ProVersionPurchase game)
	{
		Preferences preferences = game.preferences;
		
		deviceWidth = Gdx.graphics.getWidth();
		deviceHeight = Gdx.graphics.getHeight();
		float deviceDensity = Gdx.graphics.getDensity();
		
		// Forces landscape sizes: a portrait report of 1080 by 1920 becomes height 1080, width
		// 1920.
		if (deviceHeight > deviceWidth)
		{
			int height = deviceHeight;
			deviceHeight = deviceWidth;
			deviceWidth = height;
		}
		
		boolean iPhone = (Gdx.app.getType() == ApplicationType.iOS) || game.isDesktopIos;

		// iOS heights: up to 700 maps to 640 at scale 4/3, and 701 to 800 keeps the device height
		// at 1.5. Exactly 1536 maps to 768, and any other larger height maps to 720.
		if (iPhone)
		{
			if (deviceHeight <= 700)
			{
				screenHeight = 640;
				uiScale = 1.3333334f;
			}
			else if (deviceHeight <= 800)
			{
				screenHeight = deviceHeight;
				uiScale = 1.5f;
			}
			else
			{
				if (deviceHeight == 1536)
				{
					screenHeight = 768;
					uiScale = 1.5f;
				}
				else
				{
					screenHeight = 720;
					uiScale = 1.5f;
				}
			}
		}
		else
		{
			// Other heights: above 800 maps to 720, and 720 to 800 keeps the device height, both
			// at scale 1.5. 480 to 552 keeps the height at scale 1. Everything else, below 480 or
			// 553 to 719, maps to 480 at scale 1.
			if (deviceHeight > 800)
			{
				screenHeight = 720;
				uiScale = 1.5f;
			}
			else if (deviceHeight >= 720)
			{
				screenHeight = deviceHeight;
				uiScale = 1.5f; 
			}
			else if ((deviceHeight <= 552) && (deviceHeight >= 480))
			{
				screenHeight = deviceHeight;
				uiScale = 1.f;
			}
			else
			{
				screenHeight = 480;
				uiScale = 1.f;
			}
		}
		
		float deviceRatio;
		// Example: a 1920 by 1080 device gives a ratio near 1.7778, a screenHeight of 720 and a
		// screenWidth of 1280.
		deviceRatio = (float) deviceWidth / deviceHeight;
		screenWidth = (int) ((float) screenHeight * deviceRatio);
		
		Gdx.app.debug("rg2k", "deviceHeight="+deviceHeight+" deviceWidth="+deviceWidth+" screenHeight="+screenHeight+" screenWidth="+screenWidth+" aspectRatio="+deviceRatio+" deviceDensity="+deviceDensity);
		
		soundEnabled = true;
		textSize = (int) (uiScale * 7);
		
		for(int i=0;i<14;i++) {
			worldUnlocked[i] = false;
			for(int j=0;j<8;j++) {
				levelCompleted[i][j] = false;
				levelGold[i][j] = false;
				levelHighscore[i][j] = 0;
			}
		}

		// Read first and under its plain key, because its value decides which keys every later
		// read uses.
		usingEncryptedPreferences = preferences.getBoolean("usingEncryptedPreferences", false);
		musicEnabled = readBoolean (preferences, game.storeHelper, "musicEnabled", true, usingEncryptedPreferences);
		soundEnabled = readBoolean (preferences, game.storeHelper, "soundEnabled", true, usingEncryptedPreferences);
		// Vibration defaults to off on iOS and on elsewhere.
		vibrationEnabled = readBoolean (preferences, game.storeHelper, "vibrationEnabled", !game.isIos, usingEncryptedPreferences);
		ghostEnabled = readBoolean (preferences, game.storeHelper, "ghostEnabled", false, usingEncryptedPreferences);
		highGraphics = readBoolean (preferences, game.storeHelper, "highGraphics", true, usingEncryptedPreferences);
				
		// ORing the two reads keeps a flag true if either the encrypted or the legacy key has it
		// set.
		usingNewId = readBoolean (preferences, game.storeHelper, "usingNewId", false, usingEncryptedPreferences) 
				|| readBooleanOrLegacy (preferences, game.storeHelper, "usingNewId", false, usingEncryptedPreferences);
		
		isFullVersion = readBoolean (preferences, game.storeHelper, "isFullVersion", false, usingEncryptedPreferences) 
				|| readBooleanOrLegacy (preferences, game.storeHelper, "isFullVersion", false, usingEncryptedPreferences);
		oldFlightRecordsTransformed = readBoolean (preferences, game.storeHelper, "oldFlightRecordsTransformed", false, usingEncryptedPreferences)
				|| readBooleanOrLegacy (preferences, game.storeHelper, "oldFlightRecordsTransformed", false, usingEncryptedPreferences);

		currentLevel= readInt (preferences, game.storeHelper, "currentLevel", 0, usingEncryptedPreferences);
		currentWorld = readInt (preferences, game.storeHelper, "currentWorld", 0, usingEncryptedPreferences);
		// Using readBestInt keeps the higher of the legacy and encrypted scores.
		score = readBestInt (preferences, game.storeHelper, "score", 0, usingEncryptedPreferences);
		rank = readInt (preferences, game.storeHelper, "rank", 0, usingEncryptedPreferences);
		lastLevel = readInt (preferences, game.storeHelper, "last_level", 0, usingEncryptedPreferences);
		userName = readString(preferences, game.storeHelper, "userName", "", usingEncryptedPreferences);
		userID = readString(preferences, game.storeHelper, "userID", "", usingEncryptedPreferences);
		highscoreList = readString(preferences, game.storeHelper, "highscoreList", "", usingEncryptedPreferences);
		multiplayerGameCount = readInt (preferences, game.storeHelper, "numberOfMultiplayerGames", 0, usingEncryptedPreferences);
		fps11 = readFloat(preferences, game.storeHelper, "fps_1_1", 0f, usingEncryptedPreferences);
		fps36 = readFloat(preferences, game.storeHelper, "fps_3_6", 0f, usingEncryptedPreferences);
		fps37 = readFloat(preferences, game.storeHelper, "fps_3_7", 0f, usingEncryptedPreferences);
		fps88 = readFloat(preferences, game.storeHelper, "fps_8_8", 0f, usingEncryptedPreferences);
		lastFps = readFloat(preferences, game.storeHelper, "last_fps", 0f, usingEncryptedPreferences);
		
		DateFormat highscoreDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String defaultDate = "2000-01-01 12:00:00";
		// The default string is used when nothing is stored, and it is parsed with the same
		// date-and-time pattern.
		String lastHighscoreUpdateString = readString(preferences, game.storeHelper, "lastHighscoreUpdate", defaultDate, usingEncryptedPreferences);	

		try
		{
			highscoreUpdate = highscoreDateFormat.parse(lastHighscoreUpdateString);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			highscoreUpdate = new Date(0);
		}
		
		// Reads one Integer and one String for each index from 0 to multiplayerGameCount - 1 and
		// appends them to the lists.
		for(int i=0;i<multiplayerGameCount;i++) {
			multiplayerGames.add(readInt (preferences, game.storeHelper, "multiplayerGames"+i, 0, usingEncryptedPreferences));
			multiplayerOpponents.add(readString(preferences, game.storeHelper, "multiplayerOpponents"+i, "", usingEncryptedPreferences));
		}
		
		for(int i=0;i<14;i++) {
			// Keys are built as world, index, level, index and suffix; world 3, level 5 gold reads
			// key "world3level5gold".
			worldUnlocked[i] = readBoolean (preferences, game.storeHelper, "world"+i, false, usingEncryptedPreferences) 
					|| readBooleanOrLegacy (preferences, game.storeHelper, "world"+i, false, usingEncryptedPreferences);

			for(int j=0;j<8;j++) {
				levelCompleted[i][j] = readBoolean (preferences, game.storeHelper, "world"+i+"level"+j, false, usingEncryptedPreferences) 
						|| readBooleanOrLegacy (preferences, game.storeHelper, "world"+i+"level"+j, false, usingEncryptedPreferences);
				levelGold[i][j] = readBoolean (preferences, game.storeHelper, "world"+i+"level"+j+"gold", false, usingEncryptedPreferences) 
						|| readBooleanOrLegacy (preferences, game.storeHelper, "world"+i+"level"+j+"gold", false, usingEncryptedPreferences);
				// Each counter takes the higher of its legacy and encrypted copies, so none of
				// them can decrease when loaded.
				levelHighscore[i][j] = readBestInt (preferences, game.storeHelper, "world"+i+"level"+j+"highscore", 0, usingEncryptedPreferences);
				levelBestScoreRecorded[i][j] = readBestInt (preferences, game.storeHelper, "world"+i+"level"+j+"bestScoreRecorded", 0, usingEncryptedPreferences);
				levelBestPlayersScore[i][j] = readBestInt (preferences, game.storeHelper, "world"+i+"level"+j+"bestPlayersScore", 0, usingEncryptedPreferences);
				levelTries[i][j] = readBestInt (preferences, game.storeHelper, "world"+i+"level"+j+"nrOfTries", 0, usingEncryptedPreferences);
				levelTriesUntilSilver[i][j] = readBestInt (preferences, game.storeHelper, "world"+i+"level"+j+"nrOfTriesUntilSilver", 0, usingEncryptedPreferences);
				levelTriesUntilGold[i][j] = readBestInt (preferences, game.storeHelper, "world"+i+"level"+j+"nrOfTriesUntilGold", 0, usingEncryptedPreferences);
			}
		}
		
		// Example: if level highscores of 100 and 250 are stored and score is 300, the sum is 350
		// and score becomes 350.
		int backupHighscore = 0;
		for (int[] world: levelHighscore)
		{
			for (int highscore: world)
			{
				backupHighscore += highscore;
			}
		}
		if (backupHighscore > score) 
		{
			score = backupHighscore;
		}
			
	}
	
	/**
	 * Always writes with encryption on, stores the scheme flag last under its plain key, then
	 * flushes. Every value is written on each call.
	 */
	public static void saveSettings (ProVersionPurchase game)
	{
		Preferences preferences = game.preferences;
		
		final boolean encryptPreferences = true;
		
		writeBoolean (preferences, game.storeHelper, "musicEnabled", musicEnabled, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "soundEnabled", soundEnabled, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "vibrationEnabled", vibrationEnabled, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "ghostEnabled", ghostEnabled, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "highGraphics", highGraphics, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "usingNewId", usingNewId, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "isFullVersion", isFullVersion, encryptPreferences);
		writeBoolean (preferences, game.storeHelper, "oldFlightRecordsTransformed", oldFlightRecordsTransformed, encryptPreferences);
		writeInt (preferences, game.storeHelper, "currentLevel", currentLevel, encryptPreferences);
		writeInt (preferences, game.storeHelper, "currentWorld", currentWorld, encryptPreferences);
		writeInt (preferences, game.storeHelper, "score", score, encryptPreferences);
		writeInt (preferences, game.storeHelper, "rank", rank, encryptPreferences);
		writeInt (preferences, game.storeHelper, "last_level", lastLevel, encryptPreferences);
		writeString (preferences, game.storeHelper, "userName", userName, encryptPreferences);
		writeString (preferences, game.storeHelper, "userID", userID, encryptPreferences);
		writeString (preferences, game.storeHelper, "highscoreList", highscoreList, encryptPreferences);
		writeFloat (preferences, game.storeHelper, "fps_1_1", fps11, encryptPreferences);
		writeFloat (preferences, game.storeHelper, "fps_3_6", fps36, encryptPreferences);
		writeFloat (preferences, game.storeHelper, "fps_3_7", fps37, encryptPreferences);
		writeFloat (preferences, game.storeHelper, "fps_8_8", fps88, encryptPreferences);
		writeFloat (preferences, game.storeHelper, "last_fps", lastFps, encryptPreferences);
		writeInt (preferences, game.storeHelper, "numberOfMultiplayerGames", multiplayerGameCount, encryptPreferences);
		
		DateFormat highscoreDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Uses the same pattern that loadSettings parses, so the timestamp round-trips to the
		// second.
		writeString(preferences, game.storeHelper, "lastHighscoreUpdate", highscoreDateFormat.format(highscoreUpdate), encryptPreferences);
		
		for(int i=0;i<multiplayerGameCount;i++) {
			// The casts need the list elements to be Integer and String, as loadSettings adds
			// them.
			writeInt (preferences, game.storeHelper, "multiplayerGames"+i, (Integer) multiplayerGames.get(i), encryptPreferences);
			writeString (preferences, game.storeHelper, "multiplayerOpponents"+i, (String) multiplayerOpponents.get(i), encryptPreferences);
		}
			
		for(int i=0;i<14;i++) {
			writeBoolean(preferences, game.storeHelper, "world"+i, worldUnlocked[i], encryptPreferences);
			for(int j=0;j<8;j++) {
				writeBoolean(preferences, game.storeHelper, "world"+i+"level"+j, levelCompleted[i][j], encryptPreferences);
				writeBoolean(preferences, game.storeHelper, "world"+i+"level"+j+"gold", levelGold[i][j], encryptPreferences);
				writeInt(preferences, game.storeHelper, "world"+i+"level"+j+"highscore", levelHighscore[i][j], encryptPreferences);
				writeInt(preferences, game.storeHelper, "world"+i+"level"+j+"bestScoreRecorded", levelBestScoreRecorded[i][j], encryptPreferences);
				writeInt(preferences, game.storeHelper, "world"+i+"level"+j+"bestPlayersScore", levelBestPlayersScore[i][j], encryptPreferences);
				writeInt(preferences, game.storeHelper, "world"+i+"level"+j+"nrOfTries", levelTries[i][j], encryptPreferences);
				writeInt(preferences, game.storeHelper, "world"+i+"level"+j+"nrOfTriesUntilSilver", levelTriesUntilSilver[i][j], encryptPreferences);
				writeInt(preferences, game.storeHelper, "world"+i+"level"+j+"nrOfTriesUntilGold", levelTriesUntilGold[i][j], encryptPreferences);
			}
		}
		
		usingEncryptedPreferences = encryptPreferences;
		// Written with encryption off so that loadSettings can find it under the plain key before
		// it knows which scheme to use.
		writeBoolean (preferences, game.storeHelper, "usingEncryptedPreferences", usingEncryptedPreferences, false);
		
		// libGDX Preferences keep changes in memory until flush writes them to storage.
		preferences.flush();
		
		dirty = false;
	}
	
}
