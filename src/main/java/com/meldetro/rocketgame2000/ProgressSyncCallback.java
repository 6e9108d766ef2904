/*
 * Applies the server's reply to a progress sync. A "success:" reply is parsed as JSON and
 * overwrites the name, full-version flag and per-world level progress in GameSettings, then raises
 * the total score if needed, stores the sync token as userID and saves. A "saved" reply only
 * stores the token and saves. Results reach the MainMenuScreen through showSyncSuccess,
 * showSyncSuccessPro or showSyncError. The game passed in must also be a ProVersionPurchase,
 * because saveSettings receives it cast to one.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the HTTP response of the game progress synchronization request.
 */
final class ProgressSyncCallback implements com.badlogic.gdx.Net.HttpResponseListener
{

	final String syncToken;
	final BaseGame screen;
	final MainMenuScreen handler;

	ProgressSyncCallback(String syncTokenParm, BaseGame game, MainMenuScreen resultHandler)
	{
		syncToken = syncTokenParm;
		screen = game;
		handler = resultHandler;

	}

	@Override
	public void handleHttpResponse(com.badlogic.gdx.Net.HttpResponse result)
	{
		String response = result.getResultAsString();
		// An empty body is treated as a sync error.
		if (response.length() > 0)
		{
			Gdx.app.debug("rg2k", "synchronizeGameProgress response: " + response );
			if ( response.startsWith("success:"))
			{
				// 8 is the length of "success:", so only the JSON array is kept.
				String jdata = response.substring(8);
				// Return data will be a JSON array of objects, one containing the name and purchase status, and one for each returned World.

				try
				{
					JSONArray allData = new JSONArray(jdata);
					// Element 0 is the header with the name and an optional pro flag, and elements
					// 1 onward describe worlds.
					JSONObject header = allData.getJSONObject(0);
					GameSettings.userName = header.getString("name");
					boolean isPro=false;
					if (header.has("pro") && (header.getBoolean("pro")==true))
					{
						// isPro is set only when this sync turns the full version on, so
						// showSyncSuccessPro appears only then.
						if (!GameSettings.isFullVersion)
						{
							// already purchased pro version, make this device pro, too.
							GameSettings.isFullVersion = true;
							isPro = true;
						}
					}

					// Run through the World data
					for (int i=1; i < allData.length(); i++)
					{
						JSONObject chParm = allData.getJSONObject(i);
						// World numbers start at 1, so world 3 writes index 2. Entries below 1 are
						// skipped, and each write is bounds-checked, so worlds or levels the local
						// arrays lack are ignored.
						int wNum = chParm.getInt("world");
						if (wNum < 1)
						{
							continue;
						}
						if (wNum-1 < GameSettings.worldUnlocked.length)
						{
							GameSettings.worldUnlocked[wNum-1] = chParm.getBoolean("worldComplete");
						}
						JSONArray scores = chParm.getJSONArray("scores");
						JSONArray complete = chParm.getJSONArray("complete");
						JSONArray gold = chParm.getJSONArray("gold");
						JSONArray tries = chParm.getJSONArray("tries");
						JSONArray triesSilver = chParm.getJSONArray("triesSilver");
						JSONArray triesGold = chParm.getJSONArray("triesGold");
						// The loop follows the length of scores and reads the other arrays at the
						// same j. A shorter array, or any missing key, throws JSONException, which
						// the catch below turns into a sync error.
						for (int j=0; j < scores.length(); j++)
						{
							if (wNum-1 < GameSettings.levelHighscore.length && j < GameSettings.levelHighscore[wNum - 1].length)
							{
								GameSettings.levelHighscore[wNum - 1][j] = scores.getInt(j);
							}
							if(wNum-1 < GameSettings.levelCompleted.length && j < GameSettings.levelCompleted[wNum - 1].length)
							{
								GameSettings.levelCompleted[wNum - 1][j] = complete.getBoolean(j);
							}
							if (wNum-1 < GameSettings.levelGold.length && j < GameSettings.levelGold[wNum - 1].length)
							{
								GameSettings.levelGold[wNum - 1][j] = gold.getBoolean(j);
							}
							if(wNum-1 < GameSettings.levelTries.length && j < GameSettings.levelTries[wNum - 1].length)
							{
								GameSettings.levelTries[wNum - 1][j] = tries.getInt(j);
							}
							if(wNum-1 < GameSettings.levelTriesUntilSilver.length && j < GameSettings.levelTriesUntilSilver[wNum - 1].length)
							{
								GameSettings.levelTriesUntilSilver[wNum - 1][j] = triesSilver.getInt(j);
							}
							if(wNum-1 < GameSettings.levelTriesUntilGold.length && j < GameSettings.levelTriesUntilGold[wNum - 1].length)
							{
								GameSettings.levelTriesUntilGold[wNum - 1][j] = triesGold.getInt(j);
							}
						}
					}
					// Update the total score.
					int totalScore = 0;
					// The sum of all level highscores replaces the score only when it is larger,
					// so a sync never lowers it.
					for (int[] row: GameSettings.levelHighscore) {
						for (int      score: row  )	{
							totalScore += score;
						}
					}
					if (totalScore > GameSettings.score)
					{
						GameSettings.score = totalScore;
					}
					GameSettings.userID = syncToken;
					GameSettings.usingNewId=true;
					GameSettings.saveSettings( (ProVersionPurchase) screen);

					if (isPro)
					{
						handler.showSyncSuccessPro();
					} else {
						handler.showSyncSuccess();
					}
				} catch (JSONException e)
				{
					// Values assigned before the exception stay in GameSettings but are not saved
					// here.
					Gdx.app.debug("rg2k", "JSON problem.", e);
					handler.showSyncError();
				}
			} else if (response.startsWith("saved" ))
			{
				// Saved without any game data coming back; treated as a success.
				GameSettings.userID = syncToken;
				GameSettings.usingNewId=true;
				GameSettings.saveSettings( (ProVersionPurchase) screen);
				handler.showSyncSuccess();
			} else {
				handler.showSyncError();
			}

		} else {
			Gdx.app.debug("rg2k", "synchronizeGameProgress response: [none]" );
			handler.showSyncError();
		}
	}

	@Override
	public void failed(Throwable ex)
	{
		Gdx.app.debug("rg2k", "synchronizeGameProgress failed.");
		handler.showSyncError();
	}

	/**
	 * A cancelled request shows no message to the user.
	 */
	@Override
	public void cancelled()
	{
	}
}
