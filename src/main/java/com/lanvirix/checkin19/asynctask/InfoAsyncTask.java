/*
 * Looks up ticket details by ticket code through an authenticated GET and reports the result to an
 * optional listener. doInBackground encodes the code into the URL path and returns the raw
 * response body, or null on an I/O error. onPostExecute decides success only from the body's
 * "status" field, parses "data" with Gson, and takes any failure message from "error". With no
 * network, onPreExecute cancels the task before any request is sent.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.TicketInfoModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAsyncTask extends AsyncTask<String, Void, String> {
    private OnInFoFallback event;
    private Context context;
    /**
     * This is set and logged in doInBackground, but onPostExecute judges the result from the body
     * alone.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public InfoAsyncTask(Context context, OnInFoFallback event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A task cancelled here never reaches onPostExecute, so the listener hears nothing and the
        // alert is the only feedback.
        if (!Utils.IsConnectedToInternet(context)) {
            this.cancel(false);
            Utils.showAlertDialog(context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        boolean isSuccess = false;
        // The default message is kept for a null body, unparsable JSON, a status other than
        // success, or a body with neither key.
        String message = "Hệ thống đang bận. Hãy thử lại sau!";
        TicketInfoModel ticketInfoModel = null;

        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.has("status")) {
                    // The match ignores case, so "Success" or "SUCCESS" also counts.
                    isSuccess = jsonObject.getString("status").equalsIgnoreCase("success");
                    if (isSuccess) {
                        Gson gson = new Gson();
                        ticketInfoModel = gson.fromJson(jsonObject.getString("data"), TicketInfoModel.class);
                    }
                } else if (jsonObject.has("error")) {
                    JSONObject errorJSONObject = jsonObject.getJSONObject("error");
                    message = errorJSONObject.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isSuccess) {
            // With a null listener the result is dropped quietly.
            if (event != null) {
                event.onInFoSuccessfully(isSuccess, ticketInfoModel);
            }
        } else {
            if (event != null) {
                event.onFailedToInFo(message);
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String ticketCode = params[0];
        // Uri.encode percent-encodes reserved characters so the code stays a single path segment.
        // For example, "AB/12" becomes "AB%2F12".
        String url = Constants.URL_InfoHolder + "/" + Uri.encode(ticketCode);

        URL object;
        HttpURLConnection con = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            object = new URL(url);
            con = (HttpURLConnection) object.openConnection();
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Bearer " + UserPreferences.getInstance().getToken(context));
            con.setRequestMethod("GET");
            responseCode = con.getResponseCode();
            Log.d("responseCode", String.valueOf(responseCode));
            InputStream inputStream = (responseCode == HttpURLConnection.HTTP_OK) ? con.getInputStream() : con.getErrorStream();
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (inputStream == null) {
                inputStream = con.getInputStream();
            }

            BufferedReader bufferedReader;
            // StandardCharsets is available from API 19, so older devices name the charset as a
            // string. Both branches decode UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                        StandardCharsets.UTF_8));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            }
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            bufferedReader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Splits the URL into its parts and rebuilds it with the multi-argument URI constructor, which
     * quotes illegal characters. For example, a space in the path becomes %20.
     * MalformedURLException and URISyntaxException are passed to the caller.
     */
    public static String parseUrl(String url) throws Exception {
        URL u = new URL(url);
        return new URI(
                u.getProtocol(), u.getAuthority(),
                u.getPath(), u.getQuery(), u.getRef()).toString();
    }

    public interface OnInFoFallback {
        void onInFoSuccessfully(boolean isSuccess, TicketInfoModel ticketInfoModel);
        void onFailedToInFo(String message);
    }

}
