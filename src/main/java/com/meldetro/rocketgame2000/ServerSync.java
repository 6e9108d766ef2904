/*
 * Builds the game's three JSON POST requests, sends them through the libGDX network layer and
 * hands each reply to its own callback. fetchGhostScores sets no content and lets
 * GhostScoreCallback compare the returned scores; sendLevelScores uploads the user's id, name and
 * per-world highscores for LevelScoreCallback to answer with best players' scores;
 * synchronizeGameProgress uploads the profile with per-level completion, gold flags, tries and
 * scores and gives ProgressSyncCallback the id it used. Each URL passes through serverUrl, so the
 * rg2k.server system property can point the requests at another host.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSync
{
    /**
     * The code's server addresses, pointed at the host that the system property rg2k.server names
     * (for example http://127.0.0.1:8765) where it is set.
     */
    static String serverUrl(String url)
    {
        String server = System.getProperty("rg2k.server");
        // Only the scheme and host are replaced, so the path is kept; the property value is a
        // regex replacement, where $ and backslash have special meaning, and an unset property
        // leaves the URL unchanged.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static void fetchGhostScores(ProVersionPurchase game, MainMenuScreen mainMenuScreen)
    {
        Gdx.app.debug("rg2k", "sendAndReceiveFlightRecords called!");

        Net.HttpRequest ghostScoresRequest = new Net.HttpRequest("POST");
        ghostScoresRequest.setUrl(serverUrl("http://highscores.example/ghostscores_json.php"));
        ghostScoresRequest.setHeader("Content-Type", "application/json");
        Gdx.net.sendHttpRequest(ghostScoresRequest, new GhostScoreCallback(mainMenuScreen, game));
    }

    public static void sendLevelScores(BaseGame game)
    {
        String frame = "";

        JSONArray userScores = new JSONArray();

        JSONObject user = new JSONObject();

        try
        {
            // The user object is the array's first element, and the world objects follow it.
            user.put("id", GameSettings.userID);
            user.put("name", GameSettings.userName);
            userScores.put(user);

            for(int w=0; w<14; w++)
            {
                JSONObject worldData = new JSONObject();
                // Worlds are sent 1-based, which is how LevelScoreCallback reads them back.
                worldData.put("world", w + 1);

                JSONArray tempScores = new JSONArray();
                boolean someScoresWereSent = false;

                for(int i=0; i<8; i++)
                {
                    tempScores.put(GameSettings.levelHighscore[w][i]);
                    if(GameSettings.levelHighscore[w][i] > 0) someScoresWereSent = true;
                }

                // A world whose eight highscores are all 0 is left out entirely, so the array
                // holds the user plus only the scored worlds.
                if(someScoresWereSent)
                {
                    worldData.put("scores", tempScores);
                    userScores.put(worldData);
                }
            }

            frame = userScores.toString();

        } catch (JSONException je) {

            Gdx.app.error("rg2k", "JSONException", je);
            return;

        }

        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(serverUrl("http://highscores.example/levelscores_json.php"));
        request.setHeader("Content-Type", "application/json");
        request.setContent(frame);
        Gdx.net.sendHttpRequest(request, new LevelScoreCallback());
    }

    public static void synchronizeGameProgress(BaseGame baseGame, MainMenuScreen m)
    {
        Gdx.app.debug("rg2k", "synchronizeGameProgress called!");

        String frame = "";

        JSONArray userData = new JSONArray();
        JSONObject user = new JSONObject();

        // Defaults to the settings id; whichever value it ends with is what the callback receives.
        String storedUserID = GameSettings.userID;

        try
        {
            user.put("name", GameSettings.userName);
            user.put("score", GameSettings.score);

            // The pro key is written only when true, so free-version profiles omit it.
            if(GameSettings.isFullVersion) user.put("pro", GameSettings.isFullVersion);

            // A new-style id goes as id; otherwise the game's userId becomes id and the settings
            // id goes as idOld. On that path baseGame must be a ProVersionPurchase or the cast
            // throws, and an empty userId aborts with a sync error before anything is sent.
            if(GameSettings.usingNewId)
            {
                user.put("id", GameSettings.userID);

            } else {

                storedUserID = ((ProVersionPurchase) baseGame).userId;

                if(storedUserID.length() > 0)
                {
                    user.put("id", storedUserID);
                    user.put("idOld", GameSettings.userID);
                }
                else
                {
                    m.showSyncError();
                    return;
                }
            }

            userData.put(user);

            for(int w=0; w<14; w++)
            {
                JSONObject worldData = new JSONObject();
                worldData.put("world", w + 1);
                worldData.put("worldComplete", GameSettings.worldUnlocked[w]);

                JSONArray tempScores = new JSONArray();
                JSONArray tempComplete = new JSONArray();
                JSONArray tempGold = new JSONArray();
                JSONArray tempTries = new JSONArray();
                JSONArray tempSilverTries = new JSONArray();
                JSONArray tempGoldMedalTries = new JSONArray();

                boolean someScoresWereSent = false;

                for(int i=0; i<8; i++)
                {
                    tempScores.put(GameSettings.levelHighscore[w][i]);
                    tempComplete.put(GameSettings.levelCompleted[w][i]);
                    tempGold.put(GameSettings.levelGold[w][i]);
                    tempTries.put(GameSettings.levelTries[w][i]);
                    tempSilverTries.put(GameSettings.levelTriesUntilSilver[w][i]);
                    tempGoldMedalTries.put(GameSettings.levelTriesUntilGold[w][i]);

                    // Unlike sendLevelScores, a world is included once any of its levels has a
                    // recorded try, even with all scores at 0.
                    if(GameSettings.levelTries[w][i] > 0) someScoresWereSent = true;
                }

                if(someScoresWereSent)
                {
                    worldData.put("scores", tempScores);
                    worldData.put("complete", tempComplete);
                    worldData.put("gold", tempGold);
                    worldData.put("tries", tempTries);
                    worldData.put("triesSilver", tempSilverTries);
                    worldData.put("triesGold", tempGoldMedalTries);

                    userData.put(worldData);
                }
            }

            frame = userData.toString();

        } catch (JSONException je)
        {
            Gdx.app.error("rg2k", "JSONException", je);
            // A JSON failure reports a sync error to the menu and sends no request.
            m.showSyncError();
            return;
        }

        Gdx.app.debug("rg2k", "synchronizeGameProgress:");
        Gdx.app.debug("rg2k", frame);

        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(serverUrl("http://highscores.example/sync_progress_json.php"));
        request.setHeader("Content-Type", "application/json");
        request.setContent(frame);
        Gdx.net.sendHttpRequest(request, new ProgressSyncCallback(storedUserID, baseGame, m));
    }
}
