/*
 * Fetches check-in counts for one place, optionally limited to a date range, and hands three
 * values to an OnThongKe listener. onPreExecute cancels the task when offline and shows a dialog.
 * doInBackground posts placeId, plus from and to, with the stored bearer token and returns the
 * reply text or null. onPostExecute reads recent, today and time from data: success needs a status
 * of success, matched ignoring case, and all three fields. Anything else, including an error body,
 * gives loadError with one fixed message.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.os.AsyncTask;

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
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ThongKeAsyncTask extends AsyncTask<ThongKeAsyncTask.GetStatisticParams, Void, String> {
    private Context context;
    /**
     * Called without a null check in onPostExecute, so a non-null listener is required.
     */
    private ThongKeAsyncTask.OnThongKe event;
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public interface OnThongKe {
        void afterLoadingSuccessfully(int thongke, int today, String time);
        void loadError(String message);
    }

    public ThongKeAsyncTask(Context context, ThongKeAsyncTask.OnThongKe event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.IsConnectedToInternet(context)){
            // Cancelling keeps doInBackground from running and replaces onPostExecute with
            // onCancelled, so neither listener method is called when offline.
            this.cancel(false);
            Utils.showAlertDialog(context, "Lỗi kết nối", "Network không có sẵn");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        boolean result = false;
        int thongke = 0;
        int today = 0;
        // These defaults are never shown: a "data" that fails to parse ends in loadError.
        String time = "30";


        if (s != null){

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("status")){
                    result = jsonObject.getString("status").equalsIgnoreCase("success");

                    if (result){
                        JSONObject value = jsonObject.getJSONObject("data");
                        // org.json coerces numeric strings, so "recent":"12" also gives 12, while
                        // a missing key or "abc" throws and resets result to false.
                        thongke = value.getInt("recent");
                        today = value.getInt("today");
                        // time is kept as a string and passed through unchanged.
                        time = value.getString("time");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
        }

        System.out.print(s);

        if (result){
            event.afterLoadingSuccessfully(thongke, today, time);
        } else {
            event.loadError("Lỗi tải dữ liệu");
        }
    }

    @Override
    protected String doInBackground(GetStatisticParams... getStatisticParams) {
        String link = Constants.URL_Histories;
        URL url;
        HttpURLConnection connection = null;

        // Only the first parameter object is read; an empty execute call throws here.
        String placeId = getStatisticParams[0].getPlaceID();
        String from = getStatisticParams[0].getStartDate();
        String to = getStatisticParams[0].getEndDate();

        try {
            url = new URL(link);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + UserPreferences.getInstance().getToken(context));
            connection.setRequestMethod("POST");

            OutputStream outputStream = connection.getOutputStream();
            OutputStreamWriter outputStreamWriter = null;

            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
                outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            }else {
                outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            }
            JSONObject jsonObject = new JSONObject();
            // A null placeId is dropped by org.json's put, leaving a body of {} or only the range.
            jsonObject.put("placeId", placeId);
            // The range is sent only when both ends are given: with startDate set and endDate
            // null, neither from nor to goes out and the body holds placeId alone.
            if (from != null && to != null) {
                jsonObject.put("from", from);
                jsonObject.put("to", to);
            }

            System.out.print(jsonObject.toString());

            outputStreamWriter.write(jsonObject.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();

            responseCode = connection.getResponseCode();

            InputStream inputStream = null;

            // A 200 reply is read from the normal stream and any other from the error stream; the
            // error body is read, but onPostExecute ignores its message.
            if (responseCode == HttpURLConnection.HTTP_OK)
                inputStream = connection.getInputStream();
            else
                inputStream = connection.getErrorStream();
            // A success other than 200, or an error without a body, has no error stream: the input
            // stream then gives the body, or throws an IOException that ends in failure.
            if (inputStream == null) {
                inputStream = connection.getInputStream();
            }

            BufferedReader reader = null;

            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
                reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            }else {
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            }

            String line = "";

            StringBuilder builder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();

            System.out.println("link " + link);
            System.out.println("hahahaha " + builder.toString());

            return builder.toString();

        } catch (IOException | JSONException e) {
            // Any I/O or JSON failure ends in the final return null, which onPostExecute turns
            // into loadError.
            e.printStackTrace();
        }
        finally {
            if(connection != null) // Make sure the connection is not null.
                connection.disconnect();
        }
        return null;
    }

    public static class GetStatisticParams{
        private String startDate;
        private String endDate;
        private String placeID;

        /**
         * The place id is the last argument, after the two dates; passing it first would send a
         * date as placeId.
         */
        public GetStatisticParams(String startDate, String endDate, String placeID){
            this.startDate = startDate;
            this.endDate = endDate;
            this.placeID = placeID;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getPlaceID() {
            return placeID;
        }

        public void setPlaceID(String placeID) {
            this.placeID = placeID;
        }
    }
}
