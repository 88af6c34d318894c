/*
 * Signs a user in by posting credentials as JSON, then saves the session and reports to the
 * calling activity. doInBackground stores the LoginModel in a field and sends the body built by an
 * email-based AuthenticationHelper. It then returns the server's reply, or null when sending or
 * building the input fails. On a "success" status, onPostExecute saves the token, the helper, the
 * credentials and the user profile to UserPreferences. On any other outcome it reports a message
 * and logs the helper out. Callbacks reach the activity only if it implements OnLoginFallback.
 */
package com.lanvirix.checkin19.asynctask;

import android.os.AsyncTask;

import com.lanvirix.checkin19.activities.BaseActivity;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.helpers.AuthenWithEmailHelper;
import com.lanvirix.checkin19.helpers.AuthenticationHelper;
import com.lanvirix.checkin19.models.LoginModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<LoginModel, Void, String> {

    /**
     * The activity serves as the Context for preferences and as the receiver of login callbacks.
     */
    private BaseActivity context;
    /**
     * The email-based helper is fixed when the task is built. It creates the request body, stores
     * credentials and logs out.
     */
    private AuthenticationHelper authenticationHelper;
    /**
     * Set on the worker thread and read in onPostExecute, so credentials can be stored only after
     * doInBackground has run.
     */
    private LoginModel loginModel;
    private int responseCode = Constants.UNDEFINED_RESPONSE_CODE;

    public LoginAsyncTask(BaseActivity context) {
        this.context = context;

        authenticationHelper = new AuthenWithEmailHelper();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The failure is reported here because a cancelled task never reaches onPostExecute.
        if (!Utils.IsConnectedToInternet(this.context)) {
            this.cancel(false);

            if(context instanceof OnLoginFallback) {
                ((OnLoginFallback)context).onFailedToLogin("Internet không có sẵn");
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // This message is used when the body is null, the JSON is bad, or the status is not
        // success.
        String message = "Email hoặc mật khẩu chưa đúng";
        boolean isSuccess = false;
        UserModel userModel = null;

        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);

                if (jsonObject.has("status")) {
                    isSuccess = jsonObject.getString("status").equalsIgnoreCase("success");

                    if (isSuccess) {
                        JSONObject dataJSONObject = jsonObject.getJSONObject("data");

                        // The token is saved first. Later requests send it as the Bearer header.
                        String token = dataJSONObject.getString("token");
                        UserPreferences.getInstance().setToken(context, token);

                        UserPreferences.getInstance().setAuthenticationHelper(authenticationHelper);
                        // The helper is registered before its credentials are stored, and both use
                        // the model captured in doInBackground.
                        authenticationHelper.storeCredentials(context, loginModel);

                        Gson gson = new Gson();
                        userModel = gson.fromJson(dataJSONObject.getString("user"), UserModel.class);

                        UserPreferences.getInstance().setMyProfile(context, userModel);
                    }
                } else if (jsonObject.has("error")) {
                    JSONObject errorJSONObject = jsonObject.getJSONObject("error");
                    message = errorJSONObject.getString("message");

                    // The first entry of "errors" replaces the general message. For example,
                    // {"error":{"message":"Invalid","errors":[{"message":"Email required"}]}}
                    // reports "Email required".
                    if (errorJSONObject.has("errors")) {
                        JSONArray errorsJSONArray = errorJSONObject.getJSONArray("errors");
                        JSONObject errorJSONObject2 = errorsJSONArray.getJSONObject(0);
                        message = errorJSONObject2.getString("message");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (isSuccess) {
            if(context instanceof OnLoginFallback) {
                ((OnLoginFallback)context).onLoginSuccessfully(isSuccess, userModel);
            }
        } else {
            if(context instanceof OnLoginFallback) {
                ((OnLoginFallback)context).onFailedToLogin(message);
            }

            // Every failure, including a null body or bad JSON, ends in logOut, even when the
            // activity has no callback.
            authenticationHelper.logOut(context);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(LoginModel... params) {
        // Only the first LoginModel is used, so execute needs at least one.
        loginModel = params[0];

        String url = Constants.URL_Login;

        URL object;
        HttpURLConnection con = null;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            object = new URL(url);
            con = (HttpURLConnection) object.openConnection();

            // Output must be enabled to send a POST body.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");

            OutputStream os = con.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            // createInput can throw JSONException, which is caught below. The method then returns
            // null, which leads to the failure path.
            writer.write(authenticationHelper.createInput(params[0]).toString());
            writer.flush();
            // The body must be fully written and the writer closed before getResponseCode sends
            // the request and waits for the reply.
            writer.close();

            int httpResult = Constants.UNDEFINED_RESPONSE_CODE;
            // A -1 from getResponseCode leaves the field undefined.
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
            while ((line = bufferedReader.readLine()) !=  null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();

            return stringBuilder.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    /**
     * The calling activity implements these methods to learn the login outcome.
     */
    public interface OnLoginFallback {
        void onLoginSuccessfully(boolean isSuccess, UserModel userModel);
        void onFailedToLogin(String message);
    }
}
