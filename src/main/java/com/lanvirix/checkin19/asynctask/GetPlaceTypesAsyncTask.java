/*
 * Fetches one page of place types with page and limit query parameters and hands the parsed list,
 * with its paging numbers, to an OnAfterLoadingPlaceTypes listener on the main thread.
 * onPreExecute cancels the task without network. doInBackground stores the HTTP status in
 * responseCode and returns the body, or null on an IOException. onPostExecute reads both: a 401
 * goes to LoginHelper, a 200 whose body holds page, pages and data goes to
 * afterLoadingSuccessfully, and every other outcome goes to emptyData.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.helpers.LoginHelper;
import com.lanvirix.checkin19.models.PlaceTypeModel;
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

public class GetPlaceTypesAsyncTask extends AsyncTask<GetPlaceTypesAsyncTask.GetPlaceTypesParams, Void, String> {
    public static class GetPlaceTypesParams {
        private int limit;
        private int page;

        public GetPlaceTypesParams(int limit, int page) {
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

    private Context context;
    private OnAfterLoadingPlaceTypes event;

    /**
     * Read in onPostExecute to choose the branch; it stays at the undefined sentinel when the
     * connection fails before a status arrives, which then leads to emptyData.
     */
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;


    public GetPlaceTypesAsyncTask(Context context, OnAfterLoadingPlaceTypes event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.IsConnectedToInternet(context)) {
            // Once cancelled here, onPostExecute is never called, so neither emptyData nor
            // afterLoadingSuccessfully fires; only the dialog reports the missing network.
            cancel(false);
            Utils.showAlertDialog(context, "Lỗi tải dữ liệu", "Internet không có sẵn");
        }
    }

    @Override
    protected void onPostExecute(String result) {

        // AsyncTask makes writes in doInBackground visible in onPostExecute, so the status stored
        // on the background thread is read here. A 401 calls LoginHelper and skips both listener
        // methods.
        if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            LoginHelper.onAccountIsUsedInAnotherDevice(context);

        } else {
            List<PlaceTypeModel> placeTypeModels = null;
            int page = 1;
            int pages = 1;
            String message = "Lỗi tải dữ liệu";
            // message doubles as the success flag: it is cleared only after page, pages and data
            // have all parsed. A 500 body, a null result or a missing "pages" key therefore leaves
            // it set, and emptyData fires instead.
            if(result != null && !result.isEmpty()) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        page = json.getInt("page");
                        pages = json.getInt("pages");
                        // Gson maps the "data" array into PlaceTypeModel[], and Arrays.asList
                        // wraps it in a fixed-size list, so the listener cannot add or remove
                        // items.
                        placeTypeModels = Arrays.asList(new Gson().fromJson(json.getString("data"), PlaceTypeModel[].class));
                        message = "";
                        // The listener is called without a null check, so the constructor must
                        // receive a non-null one.
                        event.afterLoadingSuccessfully(placeTypeModels, page, pages);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(!"".equals(message)){
                event.emptyData();
            }

            System.out.print(result);
            super.onPostExecute(result);
        }
    }

    @Override
    protected String doInBackground(GetPlaceTypesParams... getPlaceTypesParams) {
        HttpURLConnection connection = null;

        try {

            int limit = getPlaceTypesParams[0].getLimit();
            int page = getPlaceTypesParams[0].getPage();

            List<URLParam> params = new ArrayList<URLParam>();
            // page is added before limit; Utils.makeURLParams builds the query string, which is
            // appended directly to the endpoint.
            params.add(new URLParam("page", String.valueOf(page)));
            params.add(new URLParam("limit", String.valueOf(limit)));

            URL url = new URL((Constants.URL_PlaceTypes + Utils.makeURLParams(params)));
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            // This request carries no Authorization header and no body, so only the input side is
            // enabled.
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");

            InputStream in;
            responseCode = connection.getResponseCode();

            // A non-200 status reads the error stream, so a 401 or 500 body still returns as text;
            // onPostExecute judges by responseCode and does not parse it.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (in == null) {
                in = connection.getInputStream();
            }
            // The charset-name constructor is used directly, without the API-level branch, and
            // reads the body as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface OnAfterLoadingPlaceTypes {
        void afterLoadingSuccessfully(List<PlaceTypeModel> placeTypes, int page, int pages);
        void emptyData();
    }
}
