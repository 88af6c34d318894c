/*
 * Looks up ticket details by ticket number through an authenticated GET. The outcome is sent to
 * the Context when it implements OnInFoNumberFallback. The request and parsing follow the same
 * path as the ticket-code lookup. doInBackground returns the body, or null on an I/O error.
 * onPostExecute reads "status", "data" and "error" from that body. The listener given to the
 * constructor is stored, but delivery uses the Context instead.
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

public class InfoByNumberAsyncTask extends AsyncTask<String, Void, String> {

    private OnInFoNumberFallback event;
    private Context context;
    /**
     * Set and logged in the background, but success is decided from the body, not from this code.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public InfoByNumberAsyncTask(Context context, OnInFoNumberFallback event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Cancelling before the request means onPostExecute never runs, so no success or failure
        // callback reaches the Context.
        if (!Utils.IsConnectedToInternet(context)) {
            this.cancel(false);
            Utils.showAlertDialog(context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        boolean isSuccess = false;
        // The default message covers a null body, bad JSON, a non-success status, or a body with
        // neither "status" nor "error".
        String message = "Hệ thống đang bận. Hãy thử lại sau!";
        TicketInfoModel ticketInfoModel = null;

        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.has("status")) {
                    // The status comparison ignores case.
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

        // Results are delivered to the context when it implements the callback
        if (isSuccess) {
            // If the Context does not implement the interface, the outcome is dropped without any
            // notice.
            if (context instanceof OnInFoNumberFallback) {
                ((OnInFoNumberFallback) context).onInFoNumberSuccessfully(isSuccess, ticketInfoModel);
            }
        } else {
            if (context instanceof OnInFoNumberFallback) {
                ((OnInFoNumberFallback) context).onFailedToInFoNumber(message);
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String ticketNumber = params[0];
        // The number is percent-encoded and appended as one path segment. A "/" or a space cannot
        // change the path.
        String url = Constants.URL_InfoHolderByNumber + "/" + Uri.encode(ticketNumber);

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
            // getResponseCode sends the request. A 200 is read from the input stream and any other
            // status from the error stream.
            responseCode = con.getResponseCode();
            Log.d("responseCode", String.valueOf(responseCode));
            InputStream inputStream = (responseCode == HttpURLConnection.HTTP_OK) ? con.getInputStream() : con.getErrorStream();
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (inputStream == null) {
                inputStream = con.getInputStream();
            }

            BufferedReader bufferedReader;
            // Both branches read the body as UTF-8. The constant form needs API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                        StandardCharsets.UTF_8));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            }
            String line;
            // Lines are joined with "\n" because readLine removes line endings.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            bufferedReader.close();
            System.out.println("link aaaaa" + url);
            System.out.println("hahahaha " + stringBuilder.toString());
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
     * Rebuilds the URL through the multi-argument URI constructor, which percent-quotes characters
     * that are illegal in each part. Parse errors are thrown to the caller.
     */
    public static String parseUrl(String url) throws Exception {
        URL u = new URL(url);
        return new URI(
                u.getProtocol(), u.getAuthority(),
                u.getPath(), u.getQuery(), u.getRef()).toString();
    }

    /**
     * The Context activity implements these methods to receive lookup results.
     */
    public interface OnInFoNumberFallback {
        void onInFoNumberSuccessfully(boolean isSuccess, TicketInfoModel ticketInfoModel);
        void onFailedToInFoNumber(String message);
    }
}
