/*
 * Posts a ticket number and check-in place as JSON to the check-in endpoint off the main thread,
 * then reports the outcome to an OnCheckInByNumberFallback listener on the main thread.
 * onPreExecute cancels the task when there is no network. doInBackground sends a
 * bearer-authenticated request and returns the raw response body, or null. onPostExecute turns
 * that body into either a success callback carrying a parsed CheckInInfoPlusModel or a failure
 * callback carrying a message, a warning and last check-in details. AsyncTask runs these steps in
 * order, so the task is started through execute with one GetCheckInByNumberParams.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.CheckInInfoPlusModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.google.gson.Gson;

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

public class CheckInByNumberAsyncTask extends AsyncTask<CheckInByNumberAsyncTask.GetCheckInByNumberParams, Void, String> {
    /**
     * Holds the two values that doInBackground sends; only the first element of the varargs array
     * is read, so callers pass exactly one instance.
     */
    public static class GetCheckInByNumberParams {

        private String ticket_number;
        private String checkin_place;

        public GetCheckInByNumberParams(String ticket_number, String checkin_place) {
            this.setTicket_number(ticket_number);
            this.setCheckin_place(checkin_place);
        }

        public String getTicket_number() {
            return ticket_number;
        }

        public void setTicket_number(String ticket_number) {
            this.ticket_number = ticket_number;
        }

        public String getCheckin_place() {
            return checkin_place;
        }

        public void setCheckin_place(String checkin_place) {
            this.checkin_place = checkin_place;
        }
    }

    private Context context;
    private OnCheckInByNumberFallback event;

    /**
     * doInBackground sets this from the HTTP status, and it keeps the undefined sentinel when the
     * request fails before a status arrives; onPostExecute here decides on the body alone.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public CheckInByNumberAsyncTask(Context context, OnCheckInByNumberFallback event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.IsConnectedToInternet(context)) {
            // Cancelling before the background work starts means doInBackground does not run, and
            // AsyncTask calls onCancelled instead of onPostExecute, so the listener gets no
            // callback and the dialog is the only report.
            cancel(false);
            Utils.showAlertDialog(context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CheckInInfoPlusModel checkInInfoPlusModel = null;
        Log.d("response checkin", String.valueOf(result));

        // The defaults describe a failure: a null body, unparseable JSON, or a body with neither
        // "status" nor "error" all reach the failure callback with the default message and empty
        // warning and last check-in fields.
        boolean status = false;
        String message = "Mã ticket không đúng";
        String warning = "";

        String last_checkin_time = "";
        String last_checkin_place = "";


        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    // Any status value other than "success" (case ignored) counts as failure; such
                    // a body carries no "error" object here, so the default message is reported.
                    status = json.getString("status").equalsIgnoreCase("success");
                    if (status == true) {
                        // If "data" is missing after a success status, the JSONException leaves
                        // status true, and the success callback receives a null model.
                        checkInInfoPlusModel = new Gson().fromJson(json.getString("data"), CheckInInfoPlusModel.class);
                    }
                } else if (json.has("error")) {
                    JSONObject error = json.getJSONObject("error");
                    message = error.getString("message");

                    if (error.has("errors")) {
                        JSONObject errors = error.getJSONObject("errors");
                        if (errors.has("last_checkin_time")) {
                            last_checkin_time = errors.getString("last_checkin_time");
                        }

                        if (errors.has("last_checkin_place")) {
                            last_checkin_place = errors.getString("last_checkin_place");
                        }
                        // "warning" is read without a has check; when it is absent, the
                        // JSONException jumps to the catch with message and last check-in fields
                        // already filled, so the failure callback still gets them, with an empty
                        // warning.
                        warning = errors.getString("warning");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (status) {
            // Callbacks reach the listener handed to the constructor.
            if (event != null) {
                event.onCheckInByNumberSuccessfully(status, checkInInfoPlusModel);
            }
        } else {
            if (event != null) {
                event.onFailedToCheckInByNumber(message, warning, last_checkin_time, last_checkin_place);
            }
        }
    }

    @Override
    protected String doInBackground(GetCheckInByNumberParams... params) {
        // The body has two keys; for example, ticket "T100" and place "Gate A" send
        // {"ticket_number":"T100","checkin_place":"Gate A"}.
        JSONObject jsonParam = new JSONObject();
        String ticket_number = params[0].getTicket_number();
        String checkin_place = params[0].getCheckin_place();

        HttpURLConnection conn = null;
        String link = Constants.URL_CheckIn;
        OutputStreamWriter wr = null;
        try {

            URL ur = new URL(link);
            conn = (HttpURLConnection) ur.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            // The token is read from UserPreferences when the request is built, so a token saved
            // after the task was constructed is still used.
            conn.setRequestProperty("Authorization",
                    "Bearer " + UserPreferences.getInstance().getToken(context));
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            // StandardCharsets exists only from API 19, so older devices name the charset as a
            // string; both branches write UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                wr = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            else
                wr = new OutputStreamWriter(os, "UTF-8");

            jsonParam.put("ticket_number", ticket_number);
            jsonParam.put("checkin_place", checkin_place);
            System.out.print(jsonParam.toString());

            wr.write(jsonParam.toString());
            wr.flush();
            // The body must be complete before getResponseCode, which waits for the server's
            // reply.
            wr.close();
            responseCode = conn.getResponseCode();
            Log.d("responseCode", String.valueOf(responseCode));
            InputStream in;

            // A non-200 status reads the error stream, so the server's error JSON still reaches
            // onPostExecute as the body instead of being lost to an IOException.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
            } else {
                in = conn.getErrorStream();
            }
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (in == null) {
                in = conn.getInputStream();
            }

            BufferedReader reader;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            else
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            StringBuilder sb = new StringBuilder();
            // Each line gets a newline back, so the returned string ends in "\n"; JSONObject skips
            // that trailing whitespace when parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            System.out.println("link " + link);

            System.out.println("hahahaha " + sb.toString());
            return sb.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();

            return null;
        } finally {
            // disconnect runs on every path, including after the body has been returned, releasing
            // the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Splits the URL into its parts and rebuilds it through the multi-argument URI constructor,
     * which percent-encodes characters illegal in each part; for example, a space in the path
     * comes back as %20. Malformed input throws.
     */
    public static String parseUrl(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
        return uri.toString();
    }

    /**
     * Implemented by the caller; both methods run on the main thread from onPostExecute, and
     * exactly one of them fires per completed, uncancelled task.
     */
    public interface OnCheckInByNumberFallback {
        void onCheckInByNumberSuccessfully(boolean status, CheckInInfoPlusModel checkInInfoPlusModel);

        void onFailedToCheckInByNumber(String message, String warning, String last_checkin_time, String last_checkin_place);
    }
}
