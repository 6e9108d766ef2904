/*
 * Shows the player's score, name, rank and last update time on the left, and a table of up to
 * eleven highscore entries on the right. On the second frame, update() moves to a running state
 * and starts a SyncTask thread. That thread calls fetchScores, which downloads the list over HTTP,
 * splits off a trailing status footer, saves the list in GameSettings.highscoreList, parses it
 * into parallel arrays and sets the state. render calls update each frame and then draws whatever
 * the state selects, so state and the row arrays are written by the fetch thread and read by the
 * render thread. Column positions come from measured text widths in layoutColumns, which the
 * constructor calls once, after parsing the cached list.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighscoreScreen extends BaseScreen
{
    private String osVersion = "";
    private int index;
    private String language;

    private int screenWidth, screenHeight;
    private com.badlogic.gdx.graphics.OrthographicCamera camera;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    private TextRenderer textRenderer;

    private String yourScoreLabel;
    private String nameLabel;
    private String userNameLabel;
    private String setNameLabel;
    private String changeNameLabel;
    private String rankLabel;
    private String scoreHeader;

    private String lastUpdateLabel;
    private String updateLabel;
    private String pleaseSyncMessage;
    private String nameTakenMessage;
    private String notInListMessage;
    private String updateGameMessage;
    private String okAnswer;
    private String highscoreUrl;

    /**
     * Width of the two left-side buttons (set/change name and update), scaled like the rest of the
     * UI.
     */
    private final int boxWidth = (int) (220 * GameSettings.uiScale);
    private final int buttonHeight = (int) (30 * GameSettings.uiScale);

    /**
     * Rank and name are left edges. Score, gold, stars and cups are centre points for
     * drawTextCentered, and each header icon ends at its column x.
     */
    private int nameColumnX, scoreColumnX, goldColumnX, starsColumnX, cupsColumnX;
    /**
     * Size of the laid-out content; the constructor uses it to derive cameraOffset, which centres
     * the content on screen.
     */
    private int contentWidth = 0, contentHeight = 0;
    /**
     * Number of rows parsed successfully in the last parseScores call; render draws rows 0 to
     * rowCount-1.
     */
    private int rowCount = 0;
    /**
     * Slot n of ranks, names, scores, gold, stars and cups together forms table row n. render
     * treats ranks[0] > 0 as "a list is present".
     */
    private int[] ranks;
    private String[] names;
    private int[] scores;
    private int[] gold;
    private int[] stars;
    private int[] cups;
    /**
     * Threshold parsed from a minScore footer and inserted into the not-in-list dialog text.
     */
    private int requiredScore;
    /**
     * Pixel width of the highscore URL text, which sizes the link button frame under the table.
     */
    private float buttonWidth;
    private int rankSampleWidth, nameSampleWidth, scoreSampleWidth, starsSampleWidth, nameColumnWidth, rankColumnX;
    private final int iconWidth = (int) (20 * GameSettings.uiScale);
    private final int iconHeight = (int) (20 * GameSettings.uiScale);
    /**
     * lastUpdateText shows "-" until a fetch succeeds. goldText, starsText and cupsText are reused
     * per row while drawing.
     */
    private String responseText = "", goldText, cupsText, starsText, lastUpdateText = "-";
    /**
     * Totals over all level groups, computed once in the constructor and sent with the score
     * request.
     */
    private int totalStars = 0, totalGold = 0;

    /**
     * Drives which dialog is drawn and which taps are handled. Set by update() on the render
     * thread and by fetchScores on the fetch thread.
     */
    private ScreenState state;
    private Calendar calendar;
    private Thread updateThread;
    /**
     * Package-visible so SyncTask can set it while a fetch runs; update() starts a new thread only
     * while it is false.
     */
    boolean updating = false;
    /**
     * Negative half of the spare screen space. Translating the camera by it centres the content,
     * and it is also passed to dialogs and added to the background star positions.
     */
    private com.badlogic.gdx.math.Vector2 cameraOffset;
    private Button backButton;
    /**
     * loadingDialog and errorDialog are built in the constructor. The other four are built in
     * fetchScores only when the matching footer arrives, and stay null until their state is set.
     */
    private OptionDialog loadingDialog, updateRequiredDialog, nameTakenDialog, syncDialog, errorDialog, notInListDialog;
    private OptionDialog nameDialog;
    /**
     * Incremented once per update(); selects the animation frame of the sparkling background
     * stars.
     */
    private int frameCounter;
    private NameInputListener nameListener;
    /**
     * Set by layoutColumns. render nests the checks, so stars appear only with gold, and cups only
     * with stars.
     */
    private boolean showGold = true, showStars = true, showCups = true;

    public HighscoreScreen(ProVersionPurchase game)
    {
        super(game);
        index = game.index;
        osVersion = game.osVersion;
        language = Locale.getDefault().getLanguage();

        screenWidth = GameSettings.screenWidth;
        screenHeight = GameSettings.screenHeight;

        camera = new com.badlogic.gdx.graphics.OrthographicCamera();
        // A y-down projection, so every y position in this screen grows down the screen, matching
        // touch coordinates after unproject.
        camera.setToOrtho(true, screenWidth, screenHeight);
        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        textRenderer = new TextRenderer(batch);

        yourScoreLabel = Assets.bundle.get("your_score");
        nameLabel = Assets.bundle.get("name");
        userNameLabel = Assets.bundle.get("user_name");
        setNameLabel = Assets.bundle.get("set_name");
        changeNameLabel = Assets.bundle.get("change_name");
        rankLabel = Assets.bundle.get("your_rank");
        scoreHeader = Assets.bundle.get("score");

        lastUpdateLabel = Assets.bundle.get("last_update");
        updateLabel = Assets.bundle.get("update");
        pleaseSyncMessage = Assets.bundle.get("please_sync");
        nameTakenMessage = Assets.bundle.get("name_already_taken");
        notInListMessage = Assets.bundle.get("not_in_list");
        updateGameMessage = Assets.bundle.get("update_game");
        okAnswer = Assets.bundle.get("answer_ok");
        updateLabel = Assets.bundle.get("update");
        highscoreUrl = Assets.bundle.get("highscore_url");

        // Eleven slots: the top ten plus the player's own entry, which render separates with a
        // line when its rank is above 11.
        ranks = new int[11];
        // Keeps the table hidden until a list is parsed, because render tests ranks[0] > 0.
        ranks[0] = 0;
        names = new String[11];
        scores = new int[11];
        gold = new int[11];
        stars = new int[11];
        cups = new int[11];
        requiredScore = 0;

        // Widths of sample strings for the widest expected rank, name, score and star count;
        // layoutColumns builds the column spacing from them.
        buttonWidth = measureWidth(highscoreUrl);
        rankSampleWidth = measureWidth("100");
        nameSampleWidth = measureWidth("20 letters and again");
        scoreSampleWidth = Math.max(measureWidth("22888"), measureWidth(scoreHeader));
        starsSampleWidth = measureWidth("200");
        // Provisional value only; layoutColumns overwrites rankColumnX.
        rankColumnX = (int) (screenWidth / 2 - 100 * GameSettings.uiScale);

        // Shows the list cached from an earlier fetch right away, before the new download
        // finishes.
        if (GameSettings.highscoreList.length() > 0) {
            parseScores(GameSettings.highscoreList, ranks, scores, names, gold, stars, cups);
        }

        // FirstView becomes Update on the first update() call, and the fetch thread starts on the
        // following one.
        state = ScreenState.FirstView;
        totalStars = 0;
        totalGold = 0;

        // Sums completed and gold levels over level groups 0 to 13; downloadScoreJson reports the
        // sums as the stars and gold parameters.
        for (int i = 0; i < 14; i++) {
            totalStars += GameSettings.countCompletedLevels(i);
            totalGold += GameSettings.countGoldLevels(i);
        }

        calendar = Calendar.getInstance();

        // Runs after parseScores so the name column fits the longest cached name. Later fetches
        // update nameColumnWidth but do not move the columns.
        layoutColumns();

        cameraOffset = new com.badlogic.gdx.math.Vector2(0, 0);

        // Example: screenWidth 800 and contentWidth 700 give x = -50. Moving the camera by -50
        // shifts the content 50 px right, centring it.
        cameraOffset.x = -(screenWidth - contentWidth) / 2;
        cameraOffset.y = -(screenHeight - contentHeight) / 2;

        // backButton stays null unless game.ready, and both update and render test game.ready
        // before using it.
        if (game.ready) {
            // Adding cameraOffset cancels the camera shift, so the button sits MARGIN pixels from
            // the screen corner whatever the centring.
            backButton = new Button(Assets.backButton, (int) (MainMenuScreen.MARGIN + cameraOffset.x),
                                    (int) (MainMenuScreen.MARGIN + cameraOffset.y));
            backButton.setScale(2f);
        }

        camera.translate(cameraOffset);
        loadingDialog = new OptionDialog(Assets.bundle.get("info_loading"),
                                         new String[] { Assets.bundle.get("answer_cancel") }, cameraOffset);
        errorDialog = new OptionDialog(Assets.bundle.get("update_error"), new String[] { Assets.bundle.get("answer_ok") },
                                       cameraOffset);
        nameDialog = new OptionDialog(Assets.bundle.get("ask_for_name"), new String[] { Assets.bundle.get("answer_cancel"),
                Assets.bundle.get("answer_ok") }, cameraOffset);
        frameCounter = 0;

        nameListener = new NameInputListener(this);
        // Catches the Android back key so it reaches BackKeyListener instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(new BackKeyListener(this));
        // Level scores are sent as soon as the screen opens, separately from the highscore fetch
        // that update() starts.
        ServerSync.sendLevelScores(game);
    }

    private int measureWidth(String text)
    {
        // Width in the medium font, truncated to whole pixels.
        return (int) textRenderer.getTextWidth(Assets.fontMedium, text);
    }

    /**
     * Reads every line and appends "\n" after each, so a non-empty result always ends with a
     * newline, which fetchScores trims off the footer. On an IOException it returns what was read
     * so far, and the stream is closed in both cases.
     */
    private static String readStream(InputStream inputStream)
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String newline;

            while ((newline = bufferedReader.readLine()) != null) {
                stringBuilder.append(newline + "\n");
            }
        }
        catch (IOException e) {
            Gdx.app.error("rg2k", "IOException", e);
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                Gdx.app.error("rg2k", "IOException", e);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Expects a JSON array of objects whose rank, name, score, stars, gold and cups fields are
     * numeric strings, and reads at most 11 of them into the given arrays.
     */
    private void parseScores(String listJson, int[] start, int[] scores, String[] names, int[] gold, int[] stars, int[] cups)
    {
        JSONArray receivedList;
        int lastScore = 0, sharedPlace = 0, maxNameWidth = 0;
        // Reset before parsing, so a response that is not a JSON array leaves rowCount at 0 and
        // render draws no rows.
        rowCount = 0;

        try {
            receivedList = new JSONArray(listJson);

            for (int i = 0; i < receivedList.length() && i < 11; i++) {
                try {
                    JSONObject element = receivedList.getJSONObject(i);
                    start[i] = Integer.parseInt(element.getString("rank"));
                    names[i] = element.getString("name");
                    scores[i] = Integer.parseInt(element.getString("score"));
                    stars[i] = Integer.parseInt(element.getString("stars"));
                    gold[i] = Integer.parseInt(element.getString("gold"));
                    cups[i] = Integer.parseInt(element.getString("cups"));

                    // players with equal scores share the rank of the first of them
                    if (scores[i] == lastScore) {
                        sharedPlace++;
                        start[i] -= sharedPlace;
                    }
                    else {
                        sharedPlace = 0;
                    }
                    // The player's rank is taken only from a row whose name and score both match
                    // exactly; otherwise GameSettings.rank keeps its old value.
                    if (names[i].equals(GameSettings.userName) && scores[i] == GameSettings.score) {
                        GameSettings.rank = start[i];
                    }
                    lastScore = scores[i];
                    rowCount++;
                    // Only rows that parsed fully are counted and measured; a row that throws
                    // JSONException is logged and skipped.
                    maxNameWidth = Math.max(measureWidth(names[i]), maxNameWidth);
                }
                catch (JSONException e) {
                    Gdx.app.error("rg2k", "JSONException", e);
                }
            }
        }
        catch (JSONException e) {
            Gdx.app.error("rg2k", "JSONException", e);
            return;
        }
        // An empty or unparsable list keeps the previous name column width.
        if (maxNameWidth > 0) {
            nameColumnWidth = maxNameWidth;
        }
    }

    /**
     * Lays the table out left to right after the left-hand panel, hides trailing columns that do
     * not fit, and uses spare width to shift the table. Worked example with textSize 20,
     * rankColumnX 300, rank sample 30, name 200, score sample 60, star sample 30: name 350, score
     * 630, gold 680, stars 730, cups 780. On an 820 px screen the content width is 800, so the
     * table shifts 20 px right, provided buttonHeight is at least 20.
     */
    private void layoutColumns()
    {
        // The left panel holds the longer of a sample date-time string and the button width; three
        // text sizes of gap follow it.
        rankColumnX = Math.max(measureWidth("2015-08-28 20:20:20"), boxWidth) + GameSettings.textSize * 3;

        int myNameWidth;

        if (nameColumnWidth > 0) {
            myNameWidth = nameColumnWidth;
        }
        else {
            myNameWidth = nameSampleWidth;
        }

        nameColumnX = rankColumnX + rankSampleWidth + GameSettings.textSize;
        scoreColumnX = nameColumnX + myNameWidth + GameSettings.textSize + scoreSampleWidth;
        goldColumnX = scoreColumnX + GameSettings.textSize + starsSampleWidth;
        starsColumnX = goldColumnX + GameSettings.textSize + starsSampleWidth;
        cupsColumnX = starsColumnX + GameSettings.textSize + starsSampleWidth;

        // columns that do not fit into the screen width are hidden
        showGold = screenWidth >= goldColumnX + GameSettings.textSize;
        showStars = screenWidth >= starsColumnX + GameSettings.textSize;
        showCups = screenWidth >= cupsColumnX + GameSettings.textSize;

        if (showCups) {
            contentWidth = cupsColumnX;
        }
        else if (showStars) {
            contentWidth = starsColumnX;
        }
        else if (showGold) {
            contentWidth = goldColumnX;
        }
        else {
            contentWidth = scoreColumnX;
        }

        contentWidth += GameSettings.textSize;

        // When every column fits, up to buttonHeight of the spare width moves the whole table
        // right, and each column is recomputed from the new rankColumnX.
        if (showCups && screenWidth - contentWidth > 0) {
            int overReserve = Math.min(screenWidth - contentWidth, buttonHeight);
            rankColumnX += overReserve;
            nameColumnX = rankColumnX + rankSampleWidth + GameSettings.textSize;
            scoreColumnX = nameColumnX + myNameWidth + GameSettings.textSize + scoreSampleWidth;
            goldColumnX = scoreColumnX + GameSettings.textSize + starsSampleWidth;
            starsColumnX = goldColumnX + GameSettings.textSize + starsSampleWidth;
            cupsColumnX = starsColumnX + GameSettings.textSize + starsSampleWidth;
            contentWidth += overReserve;
        }

        int delta = screenWidth - contentWidth;

        // If even the narrowest layout is wider than the screen, the score and stat columns shift
        // left by the overflow so that contentWidth equals screenWidth. Rank and name columns stay
        // where they are.
        if (delta < 0) {
            scoreColumnX += delta;
            goldColumnX += delta;
            starsColumnX += delta;
            cupsColumnX += delta;
            contentWidth += delta;
        }

        // Ends at the bottom of the update and link buttons, which render draws at 12.5 line
        // spacings.
        contentHeight = (int) (12.5 * GameSettings.mediumLineSpacing + buttonHeight);
    }

    /**
     * Runs on the SyncTask thread. An empty download sets UpdateError. Otherwise it stores the
     * list part, applies any footer state, stamps the update time, reparses and ends a running
     * state. Example response "[...}],minScore=1500\n": the list keeps everything up to "}]", the
     * footer "minScore=1500" drops the "}]," and the trailing newline, and stripping non-digits
     * leaves 1500.
     */
    final void fetchScores()
    {
        responseText = downloadScoreJson();
        int len = responseText.length();
        if (len > 0) {
            int first = responseText.lastIndexOf("}],");

            // With no "}]," marker, the whole response, trailing newline included, is kept as the
            // list.
            if (first < 0) {
                GameSettings.highscoreList = responseText;
            }
            else {
                GameSettings.highscoreList = responseText.substring(0, first + 2);

                // the server may append a status message after the score list
                if (len - 1 > first + 3) {
                    String footer = responseText.substring(first + 3, len - 1);

                    // Checked in this order, and only the first matching keyword sets a state and
                    // its dialog.
                    if (footer.contains("updateRequired")) {
                        state = ScreenState.GameUpdateRequired;
                        updateRequiredDialog = new OptionDialog(updateGameMessage, new String[] { okAnswer }, cameraOffset);
                    }
                    else if (footer.contains("sync")) {
                        state = ScreenState.SyncRecommended;
                        syncDialog = new OptionDialog(pleaseSyncMessage, new String[] { okAnswer }, cameraOffset);
                    }
                    else if (footer.contains("nameAssigned")) {
                        state = ScreenState.NameAlreadyTaken;
                        nameTakenDialog = new OptionDialog(nameTakenMessage.replace("xxx", GameSettings.userName),
                                                           new String[] { okAnswer }, cameraOffset);
                    }
                    else if (footer.contains("minScore=")) {
                        // Removes every non-digit, so any other digits in the footer join the
                        // number.
                        requiredScore = Integer.parseInt(footer.replaceAll("\\D+", ""));
                        state = ScreenState.NotInList;

                        notInListDialog = new OptionDialog(
                                notInListMessage.replace("xxx", Integer.toString(requiredScore)),
                                new String[] { okAnswer }, cameraOffset);
                    }
                }
            }
            // Stamps the device's local time, not a server time. lastUpdateText changes only when
            // the clock's year passes the check, and otherwise keeps its old text.
            GameSettings.highscoreUpdate = new Date();
            calendar.setTime(GameSettings.highscoreUpdate);

            if (calendar.get(Calendar.YEAR) >= 2014) {
                lastUpdateText = GameSettings.dateFormat.format(GameSettings.highscoreUpdate) + " "
                                 + GameSettings.timeFormat.format(GameSettings.highscoreUpdate);
            }
            // Makes the next update() on the render thread save the new list and timestamp.
            GameSettings.dirty = true;
            parseScores(GameSettings.highscoreList, ranks, scores, names, gold, stars, cups);

            // Only a state that is still running moves on. A footer state set above, or View after
            // the user cancelled, is kept, so the footer dialog shows instead of the plain list.
            if (state == ScreenState.UpdateRunning) {
                state = ScreenState.View;
            }
            else if (state == ScreenState.UpdateAndAskForNameRunning) {
                state = ScreenState.AskForName;
            }
        }
        else {
            // Every failure in downloadScoreJson returns "", so any network or HTTP error ends
            // here, even after the user cancelled the loading dialog.
            state = ScreenState.UpdateError;
        }
    }

    /**
     * Builds a GET request carrying the user id, name, score, version, OS, locale, screen size,
     * device and pro flag, and returns the response text. It returns "" when the URL, the
     * connection or the reading fails.
     */
    private String downloadScoreJson()
    {
        String user = GameSettings.userName, os_version = osVersion, device = GameSettings.platform;

        try {
            user = URLEncoder.encode(user, "UTF-8");
            os_version = URLEncoder.encode(os_version, "UTF-8");
            device = URLEncoder.encode(device, "UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new AssertionError("UTF-8 is unknown");
        }
        String os = game.isIos ? "iOS" : "Android";
        int full_version = GameSettings.isFullVersion ? 1 : 0;
        int width = Gdx.graphics.getWidth(), height = Gdx.graphics.getHeight();
        int cupCount = countCups();
        // The OS version is URL-encoded and then wrapped in literal single quotes inside the
        // and_ver parameter.
        String urlString = ServerSync.serverUrl("https://scores.example/game/highscore_json.php?id=") + GameSettings.userID + "&name=" + user
                           + "&score=" + GameSettings.score + "&ver=" + index + "&os=" + os + "&and_ver='" + os_version + "'"
                           + "&locale=" + language + "&width=" + width + "&height=" + height + "&device=" + device + "&pro="
                           + full_version;

        // Stars, gold, cups, last fps and last level are added only when the player has a positive
        // score.
        if (GameSettings.score > 0) {
            urlString = urlString + "&stars=" + totalStars + "&gold=" + totalGold + "&cups=" + cupCount + "&last_fps="
                        + GameSettings.lastFps + "&last_level=" + GameSettings.lastLevel;
        }
        URL url;

        try {
            url = new URL(urlString);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        HttpURLConnection urlConnection;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        try {
            // An HTTP error status makes getInputStream throw an IOException, which results in "".
            // The connection is disconnected in every case.
            return readStream(new BufferedInputStream(urlConnection.getInputStream()));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            urlConnection.disconnect();
        }
        return "";
    }

    /**
     * Counts the levels, over groups 0 to 13 and slots 0 to 7, where the player's highscore
     * reaches the recorded best players' score. Levels with no recorded best (0 or less) are
     * skipped.
     */
    private int countCups()
    {
        int n = 0;

        for (int j = 0; j < 14; j++) {
            for (int k = 0; k < 8; k++) {
                if (GameSettings.levelBestPlayersScore[j][k] > 0) {
                    if (GameSettings.levelHighscore[j][k] >= GameSettings.levelBestPlayersScore[j][k]) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    @Override
    public void onHide()
    {
        game.listener.setActivityVisible(false);
    }

    @Override
    public void render(float delta)
    {
        // State changes from update, including taps, show up in the frame drawn right after.
        update(delta);
        Gdx.gl.glClearColor(0, 0, (float) 0x42 / 0xff, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        for (Planet entry : Assets.worldEntries) {
            // Adding cameraOffset cancels the camera translation, so the background stars stay
            // fixed on screen while the content is centred.
            batch.draw(Assets.sparklingStars[entry.getFrame(frameCounter)], entry.getPosX() - (Assets.iconMargin / 2) + cameraOffset.x,
                    entry.getPosY() - (Assets.iconMargin / 2) + cameraOffset.y, Assets.iconMargin, Assets.iconMargin);
        }
        textRenderer.drawText(Assets.fontMedium, yourScoreLabel, GameSettings.textSize, GameSettings.mediumLineSpacing, com.badlogic.gdx.graphics.Color.SKY);
        // Zero-padded to six digits; for example 4200 is drawn as "004200".
        textRenderer.drawText(Assets.fontMedium, String.format("%06d", GameSettings.score), GameSettings.textSize, GameSettings.mediumLineSpacing * 2);
        textRenderer.drawText(Assets.fontMedium, userNameLabel, GameSettings.textSize, (int) (3.5 * GameSettings.mediumLineSpacing), com.badlogic.gdx.graphics.Color.SKY);

        if (GameSettings.userName.length() == 0) {
            textRenderer.drawText(Assets.fontMedium, "-", GameSettings.textSize, (int) (4.5 * GameSettings.mediumLineSpacing));
        }
        else {
            textRenderer.drawText(Assets.fontMedium, GameSettings.userName, GameSettings.textSize, (int) (4.5 * GameSettings.mediumLineSpacing));
        }
        // This frame and the update button frame below must match the hit boxes tested in
        // update(): 5 and 12.5 line spacings, boxWidth wide and buttonHeight tall.
        textRenderer.drawFrame(Assets.buttonR10, GameSettings.textSize, GameSettings.mediumLineSpacing * 5, boxWidth, buttonHeight, 10);
        textRenderer.drawTextCentered(Assets.fontMedium, (GameSettings.userName.length() == 0) ? setNameLabel : changeNameLabel,
                                      GameSettings.textSize + boxWidth / 2, (int) (GameSettings.mediumLineSpacing * 5 + (buttonHeight
                                                                            + Assets.fontMedium.getLineHeight()) / 2.0F));
        textRenderer.drawText(Assets.fontMedium, rankLabel, GameSettings.textSize, GameSettings.mediumLineSpacing * 8, com.badlogic.gdx.graphics.Color.SKY);
        textRenderer.drawText(Assets.fontMedium, ((GameSettings.rank > 0) ? "#" + GameSettings.rank : "-"), GameSettings.textSize,
                              GameSettings.mediumLineSpacing * 9);
        textRenderer.drawText(Assets.fontMedium, lastUpdateLabel, GameSettings.textSize, (int) (10.5 * GameSettings.mediumLineSpacing),
                              com.badlogic.gdx.graphics.Color.SKY);

        textRenderer.drawText(Assets.fontMedium, lastUpdateText, GameSettings.textSize, (int) (11.5 * GameSettings.mediumLineSpacing));
        textRenderer.drawFrame(Assets.buttonR10, GameSettings.textSize, (int) (12.5 * GameSettings.mediumLineSpacing), boxWidth, buttonHeight, 10);

        textRenderer.drawTextCentered(Assets.fontMedium, updateLabel, GameSettings.textSize + boxWidth / 2, (int) (12.5 * GameSettings.mediumLineSpacing
                                      + (buttonHeight + Assets.fontMedium.getLineHeight()) / 2.0F));

        // Headers, icons and rows are drawn only once a list with a positive first rank has been
        // parsed.
        if (ranks[0] > 0) {
            textRenderer.drawText(Assets.fontMedium, "#", rankColumnX, GameSettings.mediumLineSpacing, com.badlogic.gdx.graphics.Color.SKY);
            textRenderer.drawText(Assets.fontMedium, nameLabel, nameColumnX, GameSettings.mediumLineSpacing, com.badlogic.gdx.graphics.Color.SKY);
            textRenderer.drawTextCentered(Assets.fontMedium, scoreHeader, scoreColumnX, GameSettings.mediumLineSpacing, com.badlogic.gdx.graphics.Color.SKY);

            if (showGold) {
                batch.draw(Assets.goldenStar, goldColumnX - iconWidth, GameSettings.textSize / 2, iconWidth, iconHeight);

                if (showStars) {
                    batch.draw(Assets.mixedStar, starsColumnX - iconWidth, GameSettings.textSize / 2, iconWidth, iconHeight);

                    if (showCups) {
                        batch.draw(Assets.cupMixed, cupsColumnX - iconWidth, GameSettings.textSize / 2, iconWidth, iconHeight);
                    }
                }
            }
            for (int n = 0; n < rowCount; n++) {
                int lineWidth;

                // separates the player's own entry below the top ten
                if (n >= 10 && ranks[n] > 11) {
                    if (showGold) {
                        if (showStars) {
                            if (showCups) {
                                lineWidth = cupsColumnX;
                            }
                            else {
                                lineWidth = starsColumnX;
                            }
                        }
                        else {
                            lineWidth = goldColumnX;
                        }
                    }
                    else {
                        lineWidth = scoreColumnX;
                    }
                    float lineY = (float) ((n + 1.2) * GameSettings.mediumLineSpacing);
                    batch.draw(Assets.whitePixel, rankColumnX, lineY, lineWidth - rankColumnX, 1);
                }
                com.badlogic.gdx.graphics.Color color = com.badlogic.gdx.graphics.Color.WHITE;

                // The player's row is highlighted when the name matches ignoring case and the
                // score is equal.
                if (names[n].equalsIgnoreCase(GameSettings.userName) && scores[n] == GameSettings.score) {
                    color = com.badlogic.gdx.graphics.Color.YELLOW;
                }
                textRenderer.drawText(Assets.fontMedium, "" + ranks[n], rankColumnX, (n + 2) * GameSettings.mediumLineSpacing, color);
                textRenderer.drawText(Assets.fontMedium, names[n], nameColumnX, (n + 2) * GameSettings.mediumLineSpacing, color);
                textRenderer.drawTextCentered(Assets.fontMedium, "" + scores[n], scoreColumnX, (n + 2) * GameSettings.mediumLineSpacing, color);

                if (showGold) {
                    // -1 marks an unknown value and is drawn as "?"; the same applies to stars and
                    // cups.
                    if (gold[n] == -1) {
                        goldText = "?";
                    }
                    else {
                        goldText = "" + gold[n];
                    }
                    textRenderer.drawTextCentered(Assets.fontMedium, goldText, goldColumnX, (n + 2) * GameSettings.mediumLineSpacing, color);

                    if (showStars) {
                        if (stars[n] == -1) {
                            starsText = "?";
                        }
                        else {
                            starsText = "" + stars[n];
                        }
                        textRenderer.drawTextCentered(Assets.fontMedium, starsText, starsColumnX, (n + 2) * GameSettings.mediumLineSpacing, color);

                        if (showCups) {
                            if (cups[n] == -1) {
                                cupsText = "?";
                            }
                            else {
                                cupsText = "" + cups[n];
                            }
                            textRenderer.drawTextCentered(Assets.fontMedium, cupsText, cupsColumnX, (n + 2) * GameSettings.mediumLineSpacing, color);
                        }
                    }
                }
            }
        }
        contentWidth += GameSettings.textSize;
        // The link button sits under the table at the same height as the update button, padded by
        // one text size on each side of the URL.
        textRenderer.drawFrame(Assets.buttonR10, rankColumnX - GameSettings.textSize, (int) (12.5 * GameSettings.mediumLineSpacing),
                               (int) (buttonWidth + GameSettings.textSize * 2), buttonHeight, 10);

        textRenderer.drawText(Assets.fontMedium, highscoreUrl, rankColumnX, (int) (12.5 * GameSettings.mediumLineSpacing
                              + (buttonHeight + Assets.fontMedium.getLineHeight()) / 2.0F));

        if (game.ready) {
            textRenderer.drawButton(backButton);
        }
        // At most one dialog is drawn, chosen by state; FirstView, View, Update and
        // UpdateAndAskForName draw none.
        if (state == ScreenState.UpdateRunning) {
            textRenderer.drawDialog(loadingDialog);
        }
        else if (state == ScreenState.UpdateError) {
            textRenderer.drawDialog(errorDialog);
        }
        else if (state == ScreenState.AskForName) {
            textRenderer.drawDialog(nameDialog);
        }
        else if (state == ScreenState.SyncRecommended) {
            textRenderer.drawDialog(syncDialog);
        }
        else if (state == ScreenState.NameAlreadyTaken) {
            textRenderer.drawDialog(nameTakenDialog);
        }
        else if (state == ScreenState.NotInList) {
            textRenderer.drawDialog(notInListDialog);
        }
        else if (state == ScreenState.GameUpdateRequired) {
            textRenderer.drawDialog(updateRequiredDialog);
        }
        batch.end();
    }

    @Override
    public void onResume()
    {
    }

    public void update(float delta)
    {
        // Saves the settings on the render thread after fetchScores has marked them dirty.
        if (GameSettings.dirty) {
            GameSettings.saveSettings(game);
        }
        frameCounter++;

        // An update request moves to its running state. A thread starts only when no fetch is in
        // progress; otherwise the fetch already running ends the running state.
        if (state == ScreenState.Update || state == ScreenState.UpdateAndAskForName) {
            if (state == ScreenState.Update) {
                state = ScreenState.UpdateRunning;
            }
            else {
                state = ScreenState.UpdateAndAskForNameRunning;
            }

            if (!updating) {
                updateThread = new Thread(new SyncTask(this));
                updateThread.start();
            }
        }
        else if (state == ScreenState.FirstView) {
            state = ScreenState.Update;
        }
        else if (Gdx.input.justTouched()) {
            com.badlogic.gdx.math.Vector3 worldCoord = new com.badlogic.gdx.math.Vector3();
            worldCoord.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Converts the touch into the camera's y-down, offset world coordinates, the same ones
            // used for drawing, so the hit boxes line up.
            camera.unproject(worldCoord);
            int x = (int) worldCoord.x, y = (int) worldCoord.y;

            // The back button is tested before any dialog, so it works even while a dialog is
            // open.
            if (game.ready && backButton.contains(x, y)) {
                goBack();
                Assets.vibrate();
            }
            else if (state == ScreenState.UpdateError) {
                if (textRenderer.containsPoint(x, y, errorDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                }
            }
            else if (state == ScreenState.UpdateRunning || state == ScreenState.UpdateAndAskForNameRunning) {
                // Cancel only hides the dialog. The fetch thread keeps running, and its result
                // still replaces the list and may set an error or footer state afterwards.
                if (textRenderer.containsPoint(x, y, loadingDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                }
            }
            else if (state == ScreenState.AskForName) {
                if (textRenderer.containsPoint(x, y, nameDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                }
                else if (textRenderer.containsPoint(x, y, nameDialog.itemBounds[1])) {
                    Assets.playClickSound();
                    state = ScreenState.Update;
                    Gdx.input.getTextInput(nameListener, Assets.bundle.get("title_set_name_activity"), "", GameSettings.userName);
                }
            }
            else if (state == ScreenState.SyncRecommended) {
                if (textRenderer.containsPoint(x, y, syncDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                }
            }
            else if (state == ScreenState.NameAlreadyTaken) {
                if (textRenderer.containsPoint(x, y, nameTakenDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                    // Dismissing the name-taken notice reopens the name input so the player can
                    // choose another name.
                    Gdx.input.getTextInput(nameListener, Assets.bundle.get("title_set_name_activity"), "", GameSettings.userName);
                }
            }
            else if (state == ScreenState.NotInList) {
                if (textRenderer.containsPoint(x, y, notInListDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                }
            }
            else if (state == ScreenState.GameUpdateRequired) {
                if (textRenderer.containsPoint(x, y, updateRequiredDialog.itemBounds[0])) {
                    Assets.playClickSound();
                    state = ScreenState.View;
                }
            }
            else if (textRenderer.containsPoint(x, y, GameSettings.textSize, GameSettings.mediumLineSpacing * 5, boxWidth, buttonHeight)) {
                Assets.playClickSound();
                Gdx.input.getTextInput(nameListener, Assets.bundle.get("title_set_name_activity"), GameSettings.userName, GameSettings.userName);
            }
            else if (textRenderer.containsPoint(x, y, GameSettings.textSize, (int) (12.5 * GameSettings.mediumLineSpacing), boxWidth, buttonHeight)) {
                Assets.playClickSound();

                // Update button: a player with a positive score but no name gets the name question
                // after the fetch.
                if (GameSettings.userName.length() == 0 && GameSettings.score > 0) {
                    state = ScreenState.UpdateAndAskForName;
                }
                else {
                    state = ScreenState.Update;
                }
            }
            else if (textRenderer.containsPoint(x, y, rankColumnX - GameSettings.textSize, (int) (12.5 * GameSettings.mediumLineSpacing), (int) (buttonWidth + GameSettings.textSize * 2), buttonHeight)) {
                Assets.playClickSound();
                Gdx.net.openURI(ServerSync.serverUrl("https://scores.example/game/highscore_html.php"));
            }
        }
    }

    @Override
    public void onDispose()
    {
        // Only the SpriteBatch is disposed here.
        batch.dispose();
    }

    @Override
    public void goBack()
    {
        // Replaces this screen with a new main menu. Called for a tap on the back button and by
        // BackKeyListener.
        game.setScreen(new MainMenuScreen(game));
        Assets.playClickSound(false);
    }
}
