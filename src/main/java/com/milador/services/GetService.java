/*
 * The requestType given at construction is passed back unchanged, so one listener can tell several
 * requests apart.
 */
package com.milador.services;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

//GETs a url in the background and hands the JSON answer (null on failure) to the listener
public class GetService extends AsyncTask<Void, Void, JSONObject> {

    private GetServiceListener listener;
    private String url;
    private int requestType;

    public GetService(GetServiceListener listener, String url, int requestType) {
        this.listener = listener;
        this.url = url;
        this.requestType = requestType;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // The \A delimiter makes the whole stream one token; an empty body makes next()
                // throw, and the request then ends with a null result.
                return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            } finally {
                // Runs whether reading or parsing failed, so the connection is released on every
                // path.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("GetService", url + " : " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs on the main thread, so the listener may update views; it must handle a null result.
        listener.onServiceResponse(result, requestType);
    }
}
