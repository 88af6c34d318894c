/*
 * A small stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
 * written from the app's calls. The library is not served here. This one does real HTTP with
 * java.net.HttpURLConnection on a background thread and calls the listener on the main thread.
 */
package com.androidnetworking.error;

/**
 * A failed request: a non-2xx answer, an I/O failure, or an answer that is not a JSON object. The
 * message is the server's {@code error.message} when the answer has one, otherwise it names the
 * HTTP code and body, or the I/O failure.
 */
public class ANError extends Exception {

    private static final long serialVersionUID = 1L;

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
