/*
 * A small stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
 * written from the app's calls. The library is not served here. This one does real HTTP with
 * java.net.HttpURLConnection on a background thread and calls the listener on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

/** Told, on the main thread, of a request's JSON object answer or of its failure. */
public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
