/*
 * A small stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
 * written from the app's calls. The library is not served here. This one does real HTTP with
 * java.net.HttpURLConnection on a background thread and calls the listener on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/** Starts building a request to a full URL. */
public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    public static ANRequest.Builder delete(String url) {
        return new ANRequest.Builder("DELETE", url);
    }
}
