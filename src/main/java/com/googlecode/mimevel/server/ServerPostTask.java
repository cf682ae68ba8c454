/*
 * Background task that posts a MessageRecord as JSON to a fixed server URL and queues the parsed
 * reply in GameConfig.serverMessages. doInBackground reads a mode from params[0] and an optional
 * record from params[1]. Mode 0 builds the body with buildJson and sends it through post; any
 * other mode returns null. onPostExecute runs on the UI thread, parses the reply as a
 * ServerMessage with Gson, and queues it only when status is 1. The mode field carries the choice
 * from the background step to onPostExecute.
 */
package com.googlecode.mimevel.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.pelsavia.tutorial.GameConfig;

public class ServerPostTask extends AsyncTask<Object, String, String> {

    /**
     * Stays -1 until doInBackground sets it, so onPostExecute does nothing for unset or unknown
     * modes.
     */
    private int mode = -1;

    /**
     * Kept as a field so the finally block can disconnect it.
     */
    HttpURLConnection connection;

    /**
     * On HTTP 200 it returns the body's first line. On any other code it returns the error body
     * with a newline after each line, or null if there is no error body or it is empty. Any
     * IOException also returns null.
     */
    public String post(String targetURL, JSONObject jsonParam) {
        URL url;
        BufferedReader reader = null;

        try {
            url = new URL(targetURL);
            connection = (HttpURLConnection) url.openConnection();

            // Enable output
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");

            String json = jsonParam.toString();
            String params = "enviamos:\n" + json;

            // Send the post body
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter isr = new OutputStreamWriter(os, "UTF-8");
            BufferedWriter writer = new BufferedWriter(isr);
            writer.write(json);
            // Closing the writer flushes the body before getResponseCode waits for the reply.
            writer.close();

            int HttpResult = connection.getResponseCode();
            String res = "" + HttpResult + ": "
                    + connection.getResponseMessage();

            if (HttpResult == HttpURLConnection.HTTP_OK) {

                BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuffer responseOutput = new StringBuffer("");

                // Only the first line of the body is read; an empty body yields "".
                String output = responseReader.readLine();
                if (output != null) {
                    responseOutput.append(output);
                }

                responseReader.close();

                String serverResponse = responseOutput.toString();

                return serverResponse;
            } else {
                InputStream is = connection.getErrorStream();

                // Checking if the response is not null
                StringBuffer buffer = new StringBuffer();
                // The server sent no error body.
                if (is == null) {
                    // Do nothing, there is no response
                    return null;
                }

                reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    // Stream was empty. No point in parsing.
                    return null;
                }

                return  buffer.toString();
            }

        } catch (IOException e) {
            // Writing exception to log
            e.printStackTrace();
            return null;

        } finally {
            // disconnect if connection is not null
            if (connection != null) {
                // Runs after the return value has been built, so disconnecting does not cut off
                // reading.
                connection.disconnect();
            }

            // closing the reader if not null
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Log error if closing error occurs
                    Log.e("PARTY", "Error closing stream", e);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        // params[0] must be an Integer, since the cast unboxes it.
        mode = (int) params[0];
        MessageRecord messageRecord = null;
        // Without a second param the record is null; buildJson then fails inside its try and sends
        // an empty JSON object.
        if (params.length > 1) messageRecord = (MessageRecord) params[1];
        // Clears the global puzzleBoard on every run, whatever the mode.
        GameConfig.puzzleBoard = null;

        switch (mode) {
            // Mode 0 is the only handled mode; its result, possibly null, is passed to
            // onPostExecute.
            case 0: {
                // Chamada "server_messages"
                return post("http://www.puzzleserver.example/freesudoku/check_and_set_server_settings_caa.php?", buildJson(messageRecord));
            }

            default: {
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        Gson jsonHelper = new Gson();
        switch (mode){
            case 0: {
                // Chamada server_messages
                try {
                    // The list is created here if missing, so storeMessages finds the queued
                    // entries.
                    if (GameConfig.serverMessages == null) GameConfig.serverMessages = new ArrayList<>();
                    // Gson returns null for a null string; malformed text, including error bodies,
                    // throws and is swallowed below.
                    ServerMessage message = jsonHelper.fromJson(s, ServerMessage.class);
                    // Replies with any status other than 1 are dropped.
                    if (message!= null && message.status == 1) GameConfig.serverMessages.add(message);
                } catch (Exception e){
                    // Apenas ignorar
                }
                break;
            }
        }
    }

    /**
     * Each accumulate call is on a new key, so it behaves like put; if one call throws, the keys
     * already added are kept and the object is still returned.
     */
    public JSONObject buildJson(MessageRecord record) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.accumulate("name", record.name);
            jsonParam.accumulate("date", record.date);
            jsonParam.accumulate("version", record.version);
            jsonParam.accumulate("language", record.language);
        } catch (Exception e) {
            String err = "error json create " + e.getLocalizedMessage();
        }
        return jsonParam;
    }
}
