/*
 * Fetches one page of places from the server over an authenticated GET and passes the parsed list,
 * with its page numbers, to a listener. The network call runs in doInBackground. It records the
 * HTTP status in a field and returns the raw body. onPostExecute then picks the outcome from that
 * status and the body. A 401 goes to the login helper, a readable 200 page goes to
 * afterLoadingSuccessfully, and every other result goes to emptyData. A missing network connection
 * cancels the task in onPreExecute, before any request is made.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.helpers.LoginHelper;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.lanvirix.checkin19.models.URLParam;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPlacesAsyncTask extends AsyncTask<GetPlacesAsyncTask.GetPlacesParams, Void, String> {

    private Context context;
    private OnAfterLoadingPlaces event;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute. AsyncTask makes
     * the background writes visible there. It keeps the undefined value when no status was
     * received.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public GetPlacesAsyncTask(Context context, OnAfterLoadingPlaces event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute runs on the UI thread. Cancelling here stops doInBackground from running,
        // and onCancelled runs in place of onPostExecute. So the listener gets no callback, only
        // the alert.
        if (!Utils.IsConnectedToInternet(this.context)) {
            this.cancel(false);
            Utils.showAlertDialog(this.context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String s) {

        // A 401 ends the task here, so neither listener method is called.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            LoginHelper.onAccountIsUsedInAnotherDevice(context);
            return;
        }

        int page = 0;
        int pages = 1;
        List<PlaceModel> items = null;
        // A non-empty message serves as the failure flag. Only a fully parsed 200 response clears
        // it.
        String message = "Loading places errors";

        if (s != null && !s.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(s);

                // A JSON body that comes with any status other than 200 skips this block and ends
                // in emptyData.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    page = jsonObject.getInt("page");
                    pages = jsonObject.getInt("pages");

                    Gson gson = new Gson();
                    // getString returns a JSON array as its text, which Gson parses again. For
                    // example, {"page":1,"pages":3,"data":[{..},{..}]} gives two items, page 1 of
                    // 3.
                    PlaceModel[] placeModels = gson.fromJson(jsonObject.getString("data"), PlaceModel[].class);
                    // Arrays.asList returns a fixed-size list backed by the array, so the listener
                    // cannot add or remove items.
                    items = Arrays.asList(placeModels);
                    // The flag is cleared before the callback, so emptyData is skipped only after
                    // a fully successful parse.
                    message = "";

                    event.afterLoadingSuccessfully(items, page, pages);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached for a null or empty body, any non-200 status, or a JSONException.
        if (!"".equals(message)) {
            event.emptyData();
        }

        System.out.print(s);
        super.onPostExecute(s);
    }

    @Override
    protected String doInBackground(GetPlacesParams... params) {
        // Only the first argument is read, so execute must be given at least one GetPlacesParams.
        int limit = params[0].getLimit();
        int page = params[0].getPage();

        String url = Constants.URL_Places;

        URL object;
        HttpURLConnection con = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            List<URLParam> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new URLParam("page", String.valueOf(page)));
            nameValuePairs.add(new URLParam("limit", String.valueOf(limit)));

            // The page and limit become query parameters built by Utils.makeURLParams.
            object = new URL(url + Utils.makeURLParams(nameValuePairs));
            con = (HttpURLConnection) object.openConnection();

            con.setDoInput(true);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Authorization", "Bearer " + UserPreferences.getInstance().getToken(context));

            int httpResult = Constants.UNDEFINED_RESPONSE_CODE;
            // getResponseCode returns -1 when the reply is not valid HTTP. This check leaves
            // responseCode undefined in that case.
            if ((httpResult = con.getResponseCode()) >= 0) {
                responseCode = httpResult;
            }
            InputStream inputStream = (httpResult == HttpURLConnection.HTTP_OK) ? con.getInputStream() : con.getErrorStream();
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (inputStream == null) {
                inputStream = con.getInputStream();
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine drops line endings, so a newline is added back after each line. The body
            // then ends in a newline, which the JSON parser ignores.
            while ((line = bufferedReader.readLine()) !=  null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();

            return stringBuilder.toString();
        } catch (IOException e) {
            // The method returns null and onPostExecute calls emptyData. A status recorded before
            // the failure still counts, so a 401 whose body cannot be read still goes to the login
            // helper.
            e.printStackTrace();
        } finally {
            // The connection is released on both the success path and the failure path.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * Each finished task that is not a 401 calls one of these methods, never both.
     */
    public interface OnAfterLoadingPlaces {
        void afterLoadingSuccessfully(List<PlaceModel> items, int page, int pages);
        void emptyData();
    }

    public static class GetPlacesParams {
        private int limit;
        private int page;

        public GetPlacesParams(int limit, int page) {
            this.setLimit(limit);
            this.setPage(page);
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }
}
