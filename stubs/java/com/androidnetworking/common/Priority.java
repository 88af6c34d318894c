/*
 * A small stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
 * written from the app's calls. The library is not served here. This one does real HTTP with
 * java.net.HttpURLConnection on a background thread and calls the listener on the main thread.
 */
package com.androidnetworking.common;

/** The priority a request is given. Requests here each run on their own thread, so it is only kept. */
public enum Priority {
    MEDIUM
}
