/*
 * Reads the server's reply to a level-score upload, a JSON array of objects each carrying a world
 * number and a scores array, and copies those values into GameSettings.levelBestPlayersScore. The
 * settings are flagged dirty once the whole array has parsed; a JSON error is logged, skips that
 * flag and leaves entries already written in place. Failed and cancelled requests are ignored.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LevelScoreCallback implements Net.HttpResponseListener
{
    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse)
    {
        String responseJson = httpResponse.getResultAsString();

        if(responseJson.length() > 0)
        {
            try
            {
                JSONArray userScores = new JSONArray(responseJson);

                for(int i=0; i<userScores.length(); i++)
                {
                    JSONObject data = userScores.getJSONObject(i);

                    // read world index

                    int foundWorld = data.getInt("world");

                    // iterate the data we got from server

                    JSONArray tempScores = data.getJSONArray("scores");

                    // overwrite given scores

                    for(int m=0; m < tempScores.length(); m++)
                    {
                        // World numbers arrive 1-based, so world 3 fills row 2; entries whose
                        // world or level falls outside the local table are skipped.
                        if(foundWorld >= 1 && foundWorld - 1 < GameSettings.levelBestPlayersScore.length
                                && m < GameSettings.levelBestPlayersScore[foundWorld - 1].length)
                        {
                            GameSettings.levelBestPlayersScore[foundWorld - 1][m] = tempScores.getInt(m);
                        }
                    }
                }

                GameSettings.dirty = true;

            } catch (JSONException je) {

                Gdx.app.error("rg2k", "JSONException", je);

            }
        }
    }

    @Override
    public void failed(Throwable t)
    {

    }

    @Override
    public void cancelled()
    {
    }

}
