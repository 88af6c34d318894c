/*
 * Contract for one sign-in method: build JSON request bodies from sign-up or login data, persist
 * the resulting credentials, and erase them on logout. UserPreferences holds the current instance.
 */
package com.lanvirix.checkin19.helpers;

import android.content.Context;

import com.lanvirix.checkin19.models.LoginModel;
import com.lanvirix.checkin19.models.SignUpModel;

import org.json.JSONException;
import org.json.JSONObject;

public interface AuthenticationHelper {
    JSONObject createInput(SignUpModel signUpModel) throws JSONException;

    JSONObject createInput(LoginModel loginModel) throws JSONException;

    void storeCredentials(Context context, LoginModel loginModel);

    void storeCredentials(Context context, SignUpModel signUpModel);

    void logOut(Context context);
}
