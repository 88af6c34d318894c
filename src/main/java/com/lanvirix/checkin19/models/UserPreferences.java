/*
 * Keeps the signed-in session: the auth token and the user profile persist in one private
 * preferences file, with the profile stored as Gson JSON. The current AuthenticationHelper and
 * connectivity listener live only in memory, on a single shared instance. Token access is static
 * and needs only a Context; the profile and in-memory values go through getInstance().
 */
package com.lanvirix.checkin19.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvirix.checkin19.helpers.AuthenticationHelper;
import com.lanvirix.checkin19.listeners.OnConnectivityChangeListener;
import com.google.gson.Gson;

public class UserPreferences {
    // region Contants
    private static final String SHARED_PREF_NAME = "com.lanvirix.checkin19.SHARED_PREF_NAME";
    private static final String TOKEN_KEY = "com.lanvirix.checkin19.TOKEN_KEY";
    private static final String USER_KEY = "com.lanvirix.checkin19.USER_KEY";
    //endregion

    //region init
    private static UserPreferences instance = null;

    private UserPreferences() {
    }

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * every caller shares one helper and one listener.
     */
    public static UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return instance;
    }

    /**
     * Returns "" when no token is stored, including after setToken(context, null), since putString
     * with a null value removes the key.
     */
    public static String getToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(TOKEN_KEY, "");
    }

    public static void setToken(Context context, String token) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TOKEN_KEY, token);
        editor.apply();
    }
    //endregion

    //region Extension Properties
    private AuthenticationHelper authenticationHelper = null;

    public AuthenticationHelper getAuthenticationHelper() {
        return authenticationHelper;
    }

    public void setAuthenticationHelper(AuthenticationHelper authenticationHelper) {
        this.authenticationHelper = authenticationHelper;
    }

    /**
     * A missing or empty entry yields null; otherwise the JSON is rebuilt into a UserModel, and
     * Gson throws if the stored text is not valid JSON.
     */
    public UserModel getMyProfile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String profile = sharedPreferences.getString(USER_KEY, "");
        if (profile.length() != 0) {
            Gson gson = new Gson();
            return gson.fromJson(profile, UserModel.class);
        }

        return null;
    }

    /**
     * Passing null writes null, which SharedPreferences treats as removing the key, so
     * getMyProfile then returns null.
     */
    public void setMyProfile(Context context, UserModel profile) {
        String myProfileJSON = null;
        if (profile != null) {
            Gson gson = new Gson();
            myProfileJSON = gson.toJson(profile);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_KEY, myProfileJSON);
        editor.apply();
    }

    private OnConnectivityChangeListener connectivityChangeListener;

    public OnConnectivityChangeListener getConnectivityChangeListener() {
        return connectivityChangeListener;
    }

    public void setConnectivityChangeListener(OnConnectivityChangeListener connectivityChangeListener) {
        this.connectivityChangeListener = connectivityChangeListener;
    }
    //endregion
}
