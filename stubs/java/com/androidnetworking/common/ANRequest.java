/*
 * A small stand-in for the Fast Android Networking library (com.amitshekhar.android:android-networking),
 * written from the app's calls. The library is not served here. This one does real HTTP with
 * java.net.HttpURLConnection on a background thread and calls the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request. {@link #getAsJSONObject} sends it on a background thread; a 2xx answer whose
 * body is a JSON object goes to {@code onResponse}, anything else to {@code onError}, both on the
 * main thread. Body parameters are sent as a form ({@code application/x-www-form-urlencoded},
 * UTF-8); a request without any sends no body.
 */
public class ANRequest {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters;

    private ANRequest(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.headers = new LinkedHashMap<>(builder.headers);
        this.bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
    }

    /** Builds a request: the method and URL come from {@code AndroidNetworking}. */
    public static class Builder {
        private final String method;
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public Builder(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Builder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        /** Kept for the caller: every request here runs on its own thread. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Thread thread = new Thread(() -> {
            JSONObject response = null;
            ANError error = null;
            try {
                response = execute();
            } catch (ANError e) {
                error = e;
            }
            final JSONObject finalResponse = response;
            final ANError finalError = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (finalError != null) {
                    listener.onError(finalError);
                } else {
                    listener.onResponse(finalResponse);
                }
            });
        }, "AndroidNetworking " + method + " " + url);
        thread.setDaemon(true);
        thread.start();
    }

    private JSONObject execute() throws ANError {
        int code;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!bodyParameters.isEmpty()) {
                byte[] form = formBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(form.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form);
                }
            }
            code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = readAll(in);
        } catch (IOException e) {
            throw new ANError("Request to " + url + " failed: " + e, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (code < 200 || code >= 300) {
            throw new ANError(serverMessage(code, body), null);
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ANError("The answer (HTTP " + code + ") is not a JSON object: " + body, e);
        }
    }

    private String formBody() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(parameter.getValue() == null ? "" : parameter.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    /** The server's {@code error.message} (or top-level {@code message}) if the body has one. */
    private static String serverMessage(int code, String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject error = json.optJSONObject("error");
            if (error != null && !error.optString("message").isEmpty()) {
                return error.optString("message");
            }
            if (!json.optString("message").isEmpty()) {
                return json.optString("message");
            }
        } catch (JSONException ignored) {
            // Not JSON: fall through to the code and the raw body.
        }
        return body.isEmpty() ? "HTTP " + code : "HTTP " + code + ": " + body;
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
