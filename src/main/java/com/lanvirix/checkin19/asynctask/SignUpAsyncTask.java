/*
 * Registers an account by posting the JSON that AuthenWithEmailHelper builds from a SignUpModel,
 * then signs the user in locally on success. doInBackground keeps the model and returns the reply
 * text, an empty string when an error reply has no body, or null on failure. onPostExecute then
 * stores the token, the helper, the credentials and the profile, in that order. Results reach the
 * context only when it implements OnLoginFallback, and every failed reply also calls logOut on the
 * helper.
 */
package com.lanvirix.checkin19.asynctask;

import android.os.AsyncTask;

import com.lanvirix.checkin19.activities.BaseActivity;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.helpers.AuthenWithEmailHelper;
import com.lanvirix.checkin19.helpers.AuthenticationHelper;
import com.lanvirix.checkin19.models.SignUpModel;
import com.lanvirix.checkin19.models.UserModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpAsyncTask extends AsyncTask<SignUpModel,Void,String> {

    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;
    private BaseActivity context;
    private AuthenticationHelper authenticationHelper;
    private SignUpModel signUpModel;

    public interface OnLoginFallback{
        void onLoginSuccessfully(boolean result);
        void onFailedToLogin(String message);
    }

    /**
     * The helper is created here, so each task signs up by email, and the same instance builds the
     * body, stores credentials and logs out.
     */
    public SignUpAsyncTask(BaseActivity context){
        this.context = context;
        this.authenticationHelper = new AuthenWithEmailHelper();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Offline, the task is cancelled and onPostExecute never runs, so the failure is reported
        // here directly and logOut is not called on this path.
        if (!Utils.IsConnectedToInternet(context)){
            this.cancel(false);
            if (context instanceof OnLoginFallback){
                ((OnLoginFallback) context).onFailedToLogin("Internet không có sẵn");
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        boolean result = false;
        // An empty string from doInBackground fails to parse, so a bodiless error reply also ends
        // with this default message.
        String message = "Email hoặc mật khẩu chưa đúng";

        if (s != null){

            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("status")){
                    result = jsonObject.getString("status").equalsIgnoreCase("success");
                    if (result){
                        JSONObject value = jsonObject.getJSONObject("data");
                        // doInBackground runs before onPostExecute, so signUpModel is already set
                        // when storeCredentials receives it below.
                        UserPreferences.getInstance().setToken(context, value.getString("token"));
                        UserPreferences.getInstance().setAuthenticationHelper(this.authenticationHelper);
                        // Lưu thông tin login
                        authenticationHelper.storeCredentials(context, this.signUpModel);
                        // Lưu thông tin user
                        UserModel userModel = new Gson().fromJson(value.getString("user"), UserModel.class);
                        UserPreferences.getInstance().setMyProfile(context, userModel);
                    }
                }
                else if (jsonObject.has("error")) {
                    JSONObject errorJson = jsonObject.getJSONObject("error");
                    message = errorJson.getString("message");
                    // Unlike the place request, errors is an array here and only its first entry
                    // is used: {"message":"A","errors":[{"message":"B"},{"message":"C"}]} gives B.
                    message = errorJson.has("errors") ? errorJson.getJSONArray("errors").getJSONObject(0).getString("message") : message;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result){
            if (context instanceof SignUpAsyncTask.OnLoginFallback){
                ((OnLoginFallback) context).onLoginSuccessfully(result);
            }
        }
        else {
            if (context instanceof SignUpAsyncTask.OnLoginFallback){
                ((OnLoginFallback) context).onFailedToLogin(message);
            }

            // Runs after the failure callback for every failed reply, including a status other
            // than success.
            authenticationHelper.logOut(context);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(SignUpModel... signUpModels) {
        String link = Constants.URL_SignUp;
        URL url;
        HttpURLConnection connection = null;
        // Kept in a field because onPostExecute passes it to storeCredentials; only the first
        // model is used.
        this.signUpModel = signUpModels[0];
        try {
            url = new URL(link);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // No Authorization header is set on this request; the token only comes from its reply.
            connection.setRequestMethod("POST");

            OutputStream outputStream = connection.getOutputStream();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            outputStreamWriter.write(authenticationHelper.createInput(signUpModel).toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();

            responseCode = connection.getResponseCode();

            // A refused sign-up carries its reason in the error stream, which onPostExecute shows.
            InputStream inputStream = (responseCode == HttpURLConnection.HTTP_OK) ? connection.getInputStream() : connection.getErrorStream();
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line = "";

                StringBuilder builder = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();

                return builder.toString();
            }
            return "";

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        finally {
            if(connection != null) // Make sure the connection is not null.
                connection.disconnect();
        }
        return null;
    }

}
