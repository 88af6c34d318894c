/*
 * Sends a change-password request off the main thread and reports the result to a listener
 * supplied by the caller. When there is no network, onPreExecute cancels the task and shows an
 * alert, so doInBackground does not run and neither listener method is called. Otherwise
 * doInBackground posts the current and new passwords as JSON with the stored bearer token. It
 * returns the response body text, or null on an I/O or JSON error. onPostExecute parses that text:
 * a "status" of "success" calls onSuccessfully, and any other reply calls onFailed with the
 * server's message or a default one.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.UserPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordAsyncTask extends AsyncTask<ChangePasswordAsyncTask.GetChangePassParams, Void, String> {
    private Context context;
    private OnChangePasswordFallback event;
    /**
     * Holds the last HTTP status, set in doInBackground; it starts at the constant for an unknown
     * code.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public ChangePasswordAsyncTask(Context context, OnChangePasswordFallback event) {
        this.context = context;
        this.event = event;
    }

    /**
     * One of the two methods is called per completed task, and only when a listener was given.
     */
    public interface OnChangePasswordFallback {
        void onSuccessfully(boolean successful, String message);

        void onFailed(String message);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.IsConnectedToInternet(context)) {
            cancel(false);
            Utils.showAlertDialog(context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        boolean successfully = false;
        // This default failure message, in Vietnamese, is kept when the body is null, is not JSON,
        // or has neither "status" nor "error".
        String message = "Mật khẩu hiện tại không đúng!";
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("status")) {
                    // Any status other than "success", compared without regard to case, counts as
                    // failure and reaches onFailed with the default message.
                    successfully = jsonObject.getString("status").equalsIgnoreCase("success");

                } else if (jsonObject.has("error")) {
                    JSONObject error = jsonObject.getJSONObject("error");

                    JSONObject errors;
                    // A missing "message" throws JSONException; the catch then leaves the default
                    // message in place.
                    message = error.getString("message");
                    if (error.has("errors")) {
                        // The "errors" object is read, but nothing from it reaches the listener.
                        errors = error.getJSONObject("errors");


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (successfully) {
            if (event != null) {
                // On this path the listener always gets true and a fixed success message.
                event.onSuccessfully(true, "Đổi mật khẩu thành công!");
            }
        } else {
            if (event != null) {
                event.onFailed(message);
            }
        }
    }

    @Override
    protected String doInBackground(GetChangePassParams... params) {
        HttpURLConnection urlConnection = null;

        // Only the first params entry is used; calling execute with no arguments throws here.
        String currentPassword = params[0].getCurrentPassword();
        String newPassword = params[0].getNewPassword();

        try {


            URL url = new URL(Constants.URL_CHANGE_PASSWORD);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // The token is read from the stored user preferences at the moment the request is
            // sent.
            urlConnection.setRequestProperty("Authorization", "Bearer " + UserPreferences.getInstance().getToken(context));

            urlConnection.setRequestMethod("POST");
            OutputStream os = urlConnection.getOutputStream();
            OutputStreamWriter writer;
            // StandardCharsets exists only from API 19; older devices name the charset as a
            // string, which gives the same UTF-8 encoding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            } else {
                writer = new OutputStreamWriter(os, "UTF-8");
            }

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("currentPassword", currentPassword);
            jsonParam.put("newPassword", newPassword);

            writer.write(jsonParam.toString());
            writer.flush();
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and waits for the reply.
            writer.close();

            responseCode = urlConnection.getResponseCode();
            Log.d("responseCode", String.valueOf(responseCode));

            InputStream inStream;
            // Replies other than 200 are read from the error stream, so the server's JSON error
            // body still reaches onPostExecute.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = urlConnection.getInputStream();
            } else {
                inStream = urlConnection.getErrorStream();
            }
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (inStream == null) {
                inStream = urlConnection.getInputStream();
            }
            BufferedReader streamReader;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                streamReader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
            } else {
                streamReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            }
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // Each line gets a trailing newline, which JSONObject skips as whitespace when
            // parsing.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr).append("\n");
            streamReader.close();
            System.out.println("hahahaha " + responseStrBuilder.toString());
            return responseStrBuilder.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {

            // Runs on every path, including both returns, so the connection is always released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Rebuilds the URL through the multi-argument URI constructor, which quotes characters that
     * are not legal in a URI; for example, a path "/a b" comes out as "/a%20b". Throws if the
     * input is not a valid URL.
     */
    public static String parseUrl(String urlString) throws Exception {
        URL url = new URL(urlString);
        URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
        return uri.toString();
    }

    /**
     * Holds the two passwords and is passed as the single execute argument.
     */
    public static class GetChangePassParams {
        private String currentPassword;
        private String newPassword;

        public GetChangePassParams(String currentPassword, String newPassword) {
            this.setCurrentPassword(currentPassword);
            this.setNewPassword(newPassword);
        }

        public String getCurrentPassword() {
            return currentPassword;
        }

        public void setCurrentPassword(String currentPassword) {
            this.currentPassword = currentPassword;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public void setNewPassword(String newPassword) {
            this.newPassword = newPassword;
        }
    }
}
