/*
 * Static helpers: one checks whether a network connection is up, and the others read typed fields
 * from a JSONObject. On a missing or unconvertible field, the readers log the exception and return
 * a default rather than throw, so callers cannot tell absence from a real default value.
 */
package com.milador.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    //getting network status
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no default network, so both checks are needed for true.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //getting json string
    public static String getJsonString(JSONObject jsonObject, String name) {
        // Stays empty if the key is missing.
        String data = "";
        try {
            data = jsonObject.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    //getting json int
    public static int getJsonInt(JSONObject jsonObject, String name) {
        // Returns 0 for a missing or non-numeric value; a value of 3.9 reads as 3.
        int data = 0;
        try {
            data = jsonObject.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    //getting json double
    public static double getJsonDouble(JSONObject jsonObject, String name) {
        double data = 0.0;
        try {
            data = jsonObject.getDouble(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    //getting json boolean
    public static boolean getJsonBoolean(JSONObject jsonObject, String name) {
        // Returns false when the key is absent or the value is not a boolean.
        boolean data = false;
        try {
            data = jsonObject.getBoolean(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

}
