/*
 * Handles the server's reply to the ghost-score request: it parses a JSON array of integer scores,
 * compares each one with the locally recorded best score for 14 worlds of 8 levels, and splits the
 * level indices into ones to upload and ones to download. Progress and outcome are reported
 * through the main menu, and both transfers go through the session's reporter. An empty body, a
 * JSON error, a failed upload or download, or a network failure all end in the menu's sync error,
 * while a cancelled request does nothing.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

final class GhostScoreCallback implements Net.HttpResponseListener
{
    final MainMenuScreen menu;
    final ProVersionPurchase session;

    GhostScoreCallback(MainMenuScreen a, ProVersionPurchase b)
    {
        menu = a;
        session = b;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse)
    {
        String responseJson = httpResponse.getResultAsString();

        Gdx.app.debug("rg2k", "responseJson (ghostScoreServer): " + responseJson);

        if(responseJson == null || responseJson.length() == 0) { menu.showSyncError(); return; }

        // extract the data we got from server
        int[] serverScores = null;

        try
        {
            JSONArray tempScores = new JSONArray(responseJson);

            serverScores = new int[tempScores.length()];

            // read the scores

            for(int m=0; m < tempScores.length(); m++)
            {
                serverScores[m] = tempScores.getInt(m);
            }

        } catch (JSONException je) {
            Gdx.app.debug("rg2k", "JSON problem.");
            menu.showSyncError();
            return;
        }

        if(serverScores == null)
        {
            menu.showSyncError();

        } else {

            List<Integer> scoresToSend = new ArrayList<Integer>();
            List<Integer> scoresToFetch = new ArrayList<Integer>();

            // check scores that were read from server

            for (int w = 0; w < 14; w++)
            {
                for (int i = 0; i < 8; i++)
                {
                    // The flat index follows the server array's order, eight levels per world;
                    // world 2, level 3 is 2*8+3 = 19.
                    int index = w * 8 + i;

                    // A missing server entry (array shorter than the index) or a lower server
                    // score means the local record is uploaded; equal scores land in neither list.
                    if (index >= serverScores.length || serverScores[index] < GameSettings.levelBestScoreRecorded[w][i])
                        scoresToSend.add(index);
                    else if (serverScores[index] > GameSettings.levelBestScoreRecorded[w][i])
                        scoresToFetch.add(index);
                }
            }

            // send some flight records in return

            menu.showSyncGhostRunning(scoresToSend.size(), scoresToFetch.size());

            if(!scoresToSend.isEmpty())
            {
                Gdx.app.debug("rg2k", "sending " + scoresToSend.size() + " files...");
                if (!session.reporter.readScores(scoresToSend))
                    { menu.showSyncError(); return; }
            }

            Gdx.app.debug("rg2k", "receiving " + scoresToFetch.size() + " files...");
            // The download call runs even when scoresToFetch is empty, and its result alone
            // decides between the success report and the sync error.
            if (session.reporter.readScores(scoresToFetch, serverScores))
            {
                menu.showSyncSuccessReport(scoresToSend.size(), scoresToFetch.size());
            } else menu.showSyncError();

        }
    }

    @Override
    public void failed(Throwable t)
    {
        menu.showSyncError();
    }

    @Override
    public void cancelled()
    {
    }
}
