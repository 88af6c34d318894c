/*
 * Turns a PostPlaceParams into a place-creation request and the server's JSON reply into a
 * listener call. AsyncTask runs onPreExecute on the UI thread first, where a missing network
 * cancels the task. doInBackground then sends the four fields of the first parameter and returns
 * the raw reply text, or null on failure. onPostExecute parses that text on the UI thread: a
 * status of success yields a PlaceModel from the data field, and any other reply, or null, ends in
 * onFailedToPostPlace. parseUrl is a standalone static helper for escaping a link.
 */
package com.lanvirix.checkin19.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.PlaceModel;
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

/**
 * Sends one new place as a JSON POST with the stored bearer token. The outcome is delivered to the
 * listener handed to the constructor.
 */
public class PostPlaceAsyncTask extends AsyncTask<PostPlaceAsyncTask.PostPlaceParams, Void, String> {

    /**
     * Called on the UI thread from onPostExecute, at most one method per completed request;
     * neither is called when onPreExecute cancels the task.
     */
    public interface OnPostPlaceFallback {
        void onPostPlaceSuccessfully(boolean result, PlaceModel place);
        void onFailedToPostPlace(String message);
    }

    private Context context;
    private PostPlaceAsyncTask.OnPostPlaceFallback event;
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public PostPlaceAsyncTask(Context context, PostPlaceAsyncTask.OnPostPlaceFallback event) {
        this.context = context;
        this.event = event;
    }

    /**
     * Cancelling here keeps doInBackground from running, and AsyncTask then calls onCancelled
     * instead of onPostExecute, so the listener hears nothing and the alert dialog is the only
     * feedback when offline.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Utils.IsConnectedToInternet(context)){
            this.cancel(false);
            Utils.showAlertDialog(context, "Loading data error", "Network is not available");
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Starts from failure with the default message, so a null reply, unparseable text or a
        // status other than success all reach onFailedToPostPlace with that message unless an
        // error object replaces it.
        boolean result = false;
        String message = "Lỗi Server";
        PlaceModel place = null;

        if (s != null){

            try {
                JSONObject jsonObject = new JSONObject(s);
                // The status match ignores case, so "SUCCESS" also counts.
                if (jsonObject.has("status")){
                    result = jsonObject.getString("status").equalsIgnoreCase("success");
                    if (result){
                        place = new Gson().fromJson(jsonObject.getString("data"), PlaceModel.class);
                    }
                } else if (jsonObject.has("error")) {
                    // Here errors is read as an object: for
                    // {"message":"A","errors":{"message":"B"}} the message becomes B, and without
                    // errors it stays A.
                    JSONObject errorJson = jsonObject.getJSONObject("error");
                    message = errorJson.getString("message");
                    message = errorJson.has("errors") ? errorJson.getJSONObject("errors").getString("message") : message;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result){
            if (event != null){
                event.onPostPlaceSuccessfully(result, place);
            }
        }
        else {
            if (event != null){
                event.onFailedToPostPlace(message);
            }
        }
    }

    /**
     * Only postParams[0] is read, so execute needs at least one argument; an empty call throws
     * ArrayIndexOutOfBoundsException on the background thread.
     */
    @Override
    protected String doInBackground(PostPlaceAsyncTask.PostPlaceParams... postParams) {
        String link = Constants.URL_Places;

        URL url;
        HttpURLConnection connection = null;

        String name = postParams[0].getName();
        String placeType = postParams[0].getPlaceType();
        String wardNumber = postParams[0].getWardNumber();
        String phone_number = postParams[0].getPhone_number();

        try {
            url = new URL(link);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            // The token is read from UserPreferences at send time on this background thread, not
            // when the task is created.
            connection.setRequestProperty("Authorization", "Bearer " + UserPreferences.getInstance().getToken(context));
            connection.setRequestMethod("POST");

            OutputStream outputStream = connection.getOutputStream();
            OutputStreamWriter outputStreamWriter = null;

            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {
                outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            }else {
                outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            }

            // org.json drops a key whose value is put as null, so a PostPlaceParams with a null
            // phone_number sends only name, placeType and wardNumber.
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("placeType", placeType);
            object.put("wardNumber", wardNumber);
            object.put("phone_number", phone_number);

            System.out.print(object.toString());

            outputStreamWriter.write(object.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();

            responseCode = connection.getResponseCode();

            Log.d("responseCode", String.valueOf(responseCode));

            InputStream inputStream = null;

            // A 200 reply is read from the normal stream and any other code from the error stream,
            // so a server error body still reaches onPostExecute for its message.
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

            // readLine strips line breaks, so each line gets "\n" back; an empty body yields ""
            // and a JSONException later in onPostExecute.
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();

            System.out.println("link https://service.example/api/v1/histories/check-in");
            System.out.println("hahahaha " + builder.toString());

            return builder.toString();

        } catch (IOException | JSONException e) {
            // Any I/O or JSON failure leaves through the final return null, which onPostExecute
            // treats as a failure with its default message.
            e.printStackTrace();
        }
        finally {
            if(connection != null) // Make sure the connection is not null.
                connection.disconnect();
        }
        return null;
    }

    public static String parseUrl(String link) throws Exception {
        URL url = new URL(link);

        URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());

        link = uri.toString();

        return link;
    }


    /**
     * Carries the four values copied into the request body; none are checked, and a null one is
     * left out of the JSON.
     */
    public static class PostPlaceParams{
        private String name;
        private String placeType;
        private String wardNumber;
        private String phone_number;



        public PostPlaceParams(String name, String placeType, String wardNumber, String phone_number){
            setName(name);
            setPhone_number(phone_number);
            setPlaceType(placeType);
            setWardNumber(wardNumber);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPlaceType() {
            return placeType;
        }

        public void setPlaceType(String placeType) {
            this.placeType = placeType;
        }

        public String getWardNumber() {
            return wardNumber;
        }

        public void setWardNumber(String wardNumber) {
            this.wardNumber = wardNumber;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }
    }
}
