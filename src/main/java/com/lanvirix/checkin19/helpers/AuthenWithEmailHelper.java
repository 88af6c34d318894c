/*
 * Implements AuthenticationHelper for email-and-password accounts: it turns sign-up and login
 * models into JSON request bodies and records the signed-in email in the "Checkin19" private
 * preferences file. The two store methods and logOut all edit that same file, so logOut's clear()
 * wipes what the store methods wrote, along with any other key kept there.
 */
package com.lanvirix.checkin19.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvirix.checkin19.models.LoginModel;
import com.lanvirix.checkin19.models.SignUpModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenWithEmailHelper implements AuthenticationHelper {
    /**
     * Builds the sign-up body with the keys full_name, email and password; org.json removes a key
     * whose value is null rather than storing it, so a null field is simply absent from the body.
     */
    @Override
    public JSONObject createInput(SignUpModel signUpModel) throws JSONException {
        JSONObject input = new JSONObject();
        input.put("full_name", signUpModel.getFullName());
        input.put("email", signUpModel.getEmail());
        input.put("password", signUpModel.getPassword());
        return input;
    }

    @Override
    public JSONObject createInput(LoginModel loginModel) throws JSONException {
        JSONObject input = new JSONObject();
        input.put("email", loginModel.getEmail());
        input.put("password", loginModel.getPassword());
        return input;
    }

    /**
     * apply() saves asynchronously but updates the in-memory SharedPreferences at once, so a read
     * straight after this call already sees the new email.
     */
    @Override
    public void storeCredentials(Context context, LoginModel loginModel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Checkin19", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", loginModel.getEmail());
        // The password is never kept on the device.
        editor.remove("password");
        editor.apply();
    }

    @Override
    public void storeCredentials(Context context, SignUpModel signUpModel) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Checkin19", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", signUpModel.getEmail());
        editor.remove("password");
        editor.apply();
    }

    @Override
    public void logOut(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Checkin19", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
