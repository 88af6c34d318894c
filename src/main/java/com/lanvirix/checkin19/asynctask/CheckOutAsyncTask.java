/*
 * Posts a check-out request as JSON, with a ticket, an optional id_tokhai and a check-out place,
 * to the check-out endpoint off the main thread, and reports the result to an OnCheckOutFallback
 * listener on the main thread. onPreExecute cancels the task when there is no network.
 * doInBackground sends a bearer-authenticated POST and returns the raw body, or null on failure.
 * onPostExecute parses that body into a success callback with a CheckInInfoPlusModel or a failure
 * callback with message, warning and last check-in details. The task is started through execute
 * with one GetCheckOutParams.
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

public class CheckOutAsyncTask extends AsyncTask<CheckOutAsyncTask.GetCheckOutParams, Void, String> {
    /**
     * Carries the request values. ticket must not be null, because doInBackground calls length on
     * it, though it may be empty; id_tokhai may be null or empty.
     */
    public static class GetCheckOutParams {

        private String ticket;
        private String checkout_place;
        private String id_tokhai;

        public GetCheckOutParams(String ticket, String checkout_place, String id_tokhai) {
            this.setTicket(ticket);
            this.setCheckout_place(checkout_place);
            this.setId_tokhai(id_tokhai);
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public String getCheckout_place() {
            return checkout_place;
        }

        public void setCheckout_place(String checkout_place) {
            this.checkout_place = checkout_place;
        }

        public String getId_tokhai() {
            return id_tokhai;
        }

        public void setId_tokhai(String id_tokhai) {
            this.id_tokhai = id_tokhai;
        }
    }

    private Context context;
    private OnCheckOutFallback event;
    /**
     * Written in doInBackground from the HTTP status; onPostExecute here does not read it and
     * relies on the body only.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public CheckOutAsyncTask(Context context, OnCheckOutFallback event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.IsConnectedToInternet(context)) {
            // A task cancelled here never reaches doInBackground or onPostExecute, so neither
            // listener method is called.
            cancel(false);
            Utils.showAlertDialog(context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CheckInInfoPlusModel checkInInfoPlusModel = null;
        // Until the body proves otherwise the outcome is a failure with the default message, which
        // covers a null result and JSON that cannot be parsed.
        boolean status = false;
        String message = "Mã ticket không đúng";
        String warning = "";

        String last_checkin_time = "";
        String last_checkin_place = "";

        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    // Only a "status" of "success", in any letter case, is a success; any other
                    // value falls to the failure callback with the default message.
                    status = json.getString("status").equalsIgnoreCase("success");
                    if (status == true) {
                        // A success status whose body lacks "data" throws into the catch with
                        // status still true, so the success callback gets a null model.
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
                        // Reading "warning" without a has check means a missing key throws after
                        // message and the last check-in fields are set; those values still reach
                        // the failure callback.
                        warning = errors.getString("warning");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The listener is optional; with a null event the result is parsed and then dropped.
        if (status)
        {
            if(event != null) {
                event.onCheckOutSuccessfully(status, checkInInfoPlusModel);
            }
        }
        else
        {
            if (event != null) {
                event.onFailedToCheckOut(message, warning, last_checkin_time, last_checkin_place);
            }
        }
    }

    @Override
    protected String doInBackground(GetCheckOutParams... params) {
        JSONObject jsonParam = new JSONObject();
        String ticket = params[0].getTicket();
        String checkout_place = params[0].getCheckout_place();
        String id_tokhai = params[0].getId_tokhai();

        HttpURLConnection conn = null;
        String link = Constants.URL_CheckOut;
        OutputStreamWriter wr = null;
        try {

            URL ur = new URL(link);
            conn = (HttpURLConnection) ur.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            conn.setRequestProperty("Authorization",
                    "Bearer " + UserPreferences.getInstance().getToken(context));
            conn.setRequestMethod("POST");

            OutputStream os = conn.getOutputStream();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                wr = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            else
                wr = new OutputStreamWriter(os, "UTF-8");

            // An empty ticket is left out of the body and a null or empty id_tokhai is left out
            // too, so either one can identify the record; for example, ticket "" with id_tokhai
            // "7" and place "Gate" sends {"id_tokhai":"7","checkin_place":"Gate"}.
            if(ticket.length() > 0){
                jsonParam.put("ticket", ticket);
            }

            if(id_tokhai != null && id_tokhai.length() > 0) {
                jsonParam.put("id_tokhai", id_tokhai);
            }

            // The check-out place is sent under the key "checkin_place", the same key the check-in
            // request uses.
            jsonParam.put("checkin_place", checkout_place);
            System.out.print(jsonParam.toString());

            wr.write(jsonParam.toString());
            wr.flush();
            wr.close();
            responseCode = conn.getResponseCode();
            Log.d("responseCode", String.valueOf(responseCode));
            InputStream in;

            // A 200 reply is read from the input stream; any other status is read from the error
            // stream, so the server's error JSON still becomes the result.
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
            // The body is rebuilt line by line with "\n" after each line; the trailing newline
            // does not affect JSON parsing.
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
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Rebuilds a URL through the multi-argument URI constructor, which quotes characters that are
     * illegal in each component; malformed input throws.
     */
    public static String parseUrl(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
        return uri.toString();
    }
    
    /**
     * Both methods are called on the main thread from onPostExecute, after the network work has
     * finished.
     */
    public interface OnCheckOutFallback {
        void onCheckOutSuccessfully(boolean status, CheckInInfoPlusModel checkInInfoPlusModel);
        void onFailedToCheckOut(String message, String warning, String last_checkin_time, String last_checkin_place);
    }
}
