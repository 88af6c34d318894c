/*
 * Sends a check-in request off the main thread and reports the outcome to a listener. When there
 * is no network, onPreExecute cancels the task with an alert, so no request is made and no
 * listener method runs. doInBackground posts ticket, id_tokhai and checkin_place as JSON with the
 * stored bearer token. It returns the body text, or null on an I/O or JSON error. onPostExecute
 * turns a "success" status into a CheckInInfoPlusModel, parsed by Gson from the "data" field. Any
 * other reply becomes a failure call carrying the server's message and the details of an earlier
 * check-in when present.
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

public class CheckInAsyncTask extends AsyncTask<CheckInAsyncTask.GetCheckInParams, Void, String> {
    private Context context;
    private OnCheckInFallback event;
    /**
     * Holds the last HTTP status from doInBackground, starting at the constant for an unknown
     * code.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public CheckInAsyncTask(Context context, OnCheckInFallback event) {
        this.context = context;
        this.event = event;
    }

    public interface OnCheckInFallback {
        /**
         * successful is always true when this method is called.
         */
        void onCheckInSuccessfully(boolean successful, CheckInInfoPlusModel model);

        /**
         * Strings missing from the reply arrive as empty strings, and message falls back to the
         * Vietnamese default.
         */
        void onFailedToCheckIn(String message, String warning, String last_checkin_time, String last_checkin_place);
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
        CheckInInfoPlusModel checkInInfoPlusModel = null;
        // These defaults are used when the body is null, is not JSON, or lacks the fields read
        // below.
        String message = "Mã ticket không đúng";
        String warning = "";
        String last_checkin_time = "";
        String last_checkin_place = "";
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("status")) {
                    successfully = jsonObject.getString("status").equalsIgnoreCase("success");
                    if (successfully) {
                        Gson gson = new Gson();
                        // "data" is read as a string and handed to Gson. If "data" is missing,
                        // getString throws after successfully is already true, so the listener
                        // receives a success with a null model.
                        checkInInfoPlusModel = gson.fromJson(jsonObject.getString("data"), CheckInInfoPlusModel.class);
                    }
                } else if (jsonObject.has("error")) {
                    JSONObject error = jsonObject.getJSONObject("error");
                    message = error.getString("message");

                    JSONObject errors;
                    if (error.has("errors")) {
                        errors = error.getJSONObject("errors");
                        // The two earlier-check-in fields are optional and stay empty when absent.
                        if (errors.has("last_checkin_time")) {
                            last_checkin_time = errors.getString("last_checkin_time");
                        }
                        if (errors.has("last_checkin_place")) {
                            last_checkin_place = errors.getString("last_checkin_place");
                        }
                        // "warning" is read with getString, so an "errors" object without it
                        // throws into the catch; the message and any fields already read are kept.
                        warning = errors.getString("warning");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (successfully) {
            if (event != null) {
                // Reached only when the status said success; the model can still be null, as
                // described above.
                event.onCheckInSuccessfully(successfully, checkInInfoPlusModel);
            }
        } else {
            if (event != null) {
                event.onFailedToCheckIn(message, warning, last_checkin_time, last_checkin_place);
            }
        }
    }

    @Override
    protected String doInBackground(GetCheckInParams... params) {
        HttpURLConnection urlConnection = null;

        // Only the first params entry is read, and ticket must not be null, because its length is
        // tested below.
        String ticket = params[0].getTicket();
        String checkin_place = params[0].getCheckin_place();
        // The getter turns a null id_tokhai into an empty string, so the length check below works
        // for it.
        String id_tokhai = params[0].getId_tokhai();

        try {


            URL url = new URL(Constants.URL_CheckIn);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setRequestProperty("Authorization", "Bearer " + UserPreferences.getInstance().getToken(context));

            urlConnection.setRequestMethod("POST");
            OutputStream os = urlConnection.getOutputStream();
            OutputStreamWriter writer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writer = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            } else {
                writer = new OutputStreamWriter(os, "UTF-8");
            }

            JSONObject jsonParam = new JSONObject();
            // An empty ticket or id_tokhai is left out of the body rather than sent as "", while
            // checkin_place is always put. For example, ticket "" with id_tokhai "12" sends only
            // id_tokhai and checkin_place.
            if (ticket.length() > 0) {
                jsonParam.put("ticket", ticket);
            }
            if (id_tokhai.length() > 0) {
                jsonParam.put("id_tokhai", id_tokhai);
            }
            jsonParam.put("checkin_place", checkin_place);

            System.out.print(jsonParam.toString());
            writer.write(jsonParam.toString());
            writer.flush();
            writer.close();

            // Reading the status code sends the request, so the body has to be written and closed
            // first.
            responseCode = urlConnection.getResponseCode();
            Log.d("responseCode", String.valueOf(responseCode));

            InputStream inStream;
            // Replies other than 200 come from the error stream, so the server's JSON error still
            // reaches onPostExecute.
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
            // UTF-8 is given by constant from API 19 and by name before that; both decode the same
            // way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                streamReader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
            } else {
                streamReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            }
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr).append("\n");
            streamReader.close();
            System.out.println("link https://eticket.danang.gov.vn/api/v1/histories/check-in");
            System.out.println("hahahaha " + responseStrBuilder.toString());
            return responseStrBuilder.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {

            // Runs on every exit path and releases the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Rebuilds the URL with the multi-argument URI constructor, which quotes illegal characters
     * such as spaces. Throws on malformed input.
     */
    public static String parseUrl(String urlString) throws Exception {
        URL url = new URL(urlString);
        URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
        return uri.toString();
    }

    /**
     * Carries the three request fields as the single execute argument.
     */
    public static class GetCheckInParams {
        private String ticket;
        private String checkin_place;
        private String id_tokhai;

        public GetCheckInParams(String ticket, String checkin_place, String id_tokhai) {
            this.setTicket(ticket);
            this.setCheckin_place(checkin_place);
            this.setId_tokhai(id_tokhai);
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        public String getCheckin_place() {
            return checkin_place;
        }

        public void setCheckin_place(String checkin_place) {
            this.checkin_place = checkin_place;
        }

        public String getId_tokhai() {
            // Null comes back as "", so callers can test the length without a null check.
            return id_tokhai == null ? "" : id_tokhai;
        }

        public void setId_tokhai(String id_tokhai) {
            this.id_tokhai = id_tokhai;
        }
    }
}
