/*
 * Uploads and downloads per-level flight records as JSON over HTTP POST through the shared post
 * helper. The first readScores loads each listed record from local storage and posts them all in
 * one batch. The second posts the wanted indices, saves every returned record, copies the caller's
 * score for that level into GameSettings.levelBestScoreRecorded and sets GameSettings.dirty.
 * encode and decode must write and read the same fields in the same order. Both readScores methods
 * catch IO and runtime failures, log them and answer false instead of throwing.
 */
package com.meldetro.rocketgame2000;

import com.badlogic.gdx.Gdx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trades flight records with the ghost-score server. Both calls block, so they run on the net
 * thread of GhostScoreCallback. On the wire a record is {"index":n,"score":s,"record":base64},
 * where the base64 holds the fields in the order Assets.saveFlightRecord writes a bf_ file.
 */
public class FlightRecordExchange implements ScoreListSource
{
    static final String FLIGHT_RECORD_UPLOAD_URL = "http://highscores.example/flightrecords_upload_json.php";
    static final String FLIGHT_RECORD_URL = "http://highscores.example/flightrecords_json.php";

    /** Sends the stored flight records of the listed level indices (w * 8 + i). */
    @Override
    public boolean readScores(List indices)
    {
        try
        {
            JSONArray records = new JSONArray();
            for (Object o : indices)
            {
                // An index splits into world index / 8 and level index % 8, so 13 is world 1,
                // level 5. A non-Number element throws ClassCastException, which the
                // RuntimeException catch turns into false.
                int index = ((Number) o).intValue();
                SaveData record = Assets.loadFlightRecord(index / 8, index % 8);
                // A level with no stored record is left out of the batch rather than failing it,
                // so the others are still sent.
                if (record == null) log("no flight record to send for " + index);
                else records.put(new JSONObject().put("index", index).put("score", record.score).put("record", encode(record)));
            }
            // One request carries the whole batch, even when every record was skipped and the
            // array is empty. The response body is ignored.
            post(ServerSync.serverUrl(FLIGHT_RECORD_UPLOAD_URL), records.toString());
            return true;
        } catch (IOException | RuntimeException e) {
            log("sending flight records failed: " + e);
            return false;
        }
    }

    /** Fetches the listed records, saves each and marks it with the server's score for its level. */
    @Override
    public boolean readScores(List indices, int[] scores)
    {
        // An empty request list needs no round trip and counts as success.
        if (indices.isEmpty()) return true;
        try
        {
            // The response must parse as a JSON array of record objects. Otherwise org.json throws
            // a JSONException, which is a RuntimeException, and the method ends in false.
            JSONArray records = new JSONArray(post(ServerSync.serverUrl(FLIGHT_RECORD_URL), new JSONArray(indices).toString()));
            int saved = 0;
            for (int i = 0; i < records.length(); i++)
            {
                int index = records.getJSONObject(i).getInt("index");
                // Entries for indices that were not requested are neither written nor counted
                // toward saved.
                if (!indices.contains(index)) continue;
                Assets.saveFlightRecord(decode(records.getJSONObject(i).getString("record")), index / 8, index % 8);
                // scores is indexed by the combined index too, so it must be longer than the
                // largest requested index.
                GameSettings.levelBestScoreRecorded[index / 8][index % 8] = scores[index];
                GameSettings.dirty = true;
                saved++;
            }
            // A shortfall is logged and gives false, but the records already saved in the loop
            // stay saved.
            if (saved == indices.size()) return true;
            log("server sent " + saved + " of " + indices.size() + " flight records");
        } catch (IOException | RuntimeException e) {
            log("fetching flight records failed: " + e);
        }
        return false;
    }

    /**
     * Java serialization writes the fields in a fixed order. Any change here must be matched in
     * decode and in the records already held by the server.
     */
    static String encode(SaveData r) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(r.scores);
        out.writeObject(r.tries);
        out.writeObject(r.times);
        out.writeObject(r.completed);
        out.writeObject(r.flags);
        out.writeObject(r.cleared);
        out.writeInt(r.world);
        out.writeInt(r.score);
        out.writeUTF(r.playerName);
        out.writeObject(r.turns);
        // Closing flushes the ObjectOutputStream's internal buffer. Without it, the bytes taken
        // below could lack their tail.
        out.close();
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static SaveData decode(String base64) throws IOException
    {
        // Malformed base64 makes the decoder throw IllegalArgumentException, which is not caught
        // here but by the callers' RuntimeException handlers.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        try
        {
            SaveData r = new SaveData();
            r.scores = (int[]) in.readObject();
            r.tries = (int[]) in.readObject();
            r.times = (float[]) in.readObject();
            r.completed = (boolean[]) in.readObject();
            r.flags = (short[]) in.readObject();
            r.cleared = (boolean[]) in.readObject();
            r.world = in.readInt();
            r.score = in.readInt();
            r.playerName = in.readUTF();
            r.turns = (byte[]) in.readObject();
            return r;
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("not a flight record", e);
        } finally {
            in.close();
        }
    }

    /** POSTs the JSON body and answers the response body; any status but 200 is an IOException. */
    static String post(String url, String body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // A non-200 status throws before the body is read, and the finally block still
            // disconnects.
            if (connection.getResponseCode() != 200) throw new IOException(url + " answered " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is collected before it is decoded as UTF-8, so a multi-byte character
            // split across two buffers stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    static void log(String message)
    {
        // libGDX prints debug-level messages only when the application's log level includes debug.
        Gdx.app.debug("rg2k", message);
    }
}
