/*
 * Moves the user between screens around a session: after login it opens location selection, and on
 * logout it unregisters this device's push token on the server before returning to sign-in. Logout
 * runs asynchronously in two stages, first fetching the Firebase token and then sending a DELETE
 * request. Each of its three outcomes clears the stored token and profile and starts
 * SignInActivity on a fresh task. A separate preferences file records whether the app has been
 * opened before.
 */
package com.lanvirix.checkin19.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.lanvirix.checkin19.activities.SelectLocationActivity;
import com.lanvirix.checkin19.activities.SignInActivity;
import com.lanvirix.checkin19.common.Constants;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.UserPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

public class LoginHelper {
    /**
     * Reads a first-launch flag from its own preferences file, apart from the session files, so
     * clearing session data leaves it intact; it returns false until storeThatAppIsAlreadyOpened
     * has run.
     */
    private static boolean isAppAlreadyOpenedBefore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Checkin19_Installed_v1", Context.MODE_PRIVATE);
        return preferences.getBoolean("isAppAlreadyOpenedBefore", false);
    }

    private static void storeThatAppIsAlreadyOpened(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Checkin19_Installed_v1", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putBoolean("isAppAlreadyOpenedBefore", true);
        sharedPreferencesEditor.apply();
    }

    public static void onLoginSuccessfully(Context context) {
        Intent intent = new Intent(context, SelectLocationActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing back stack, so Back from location
        // selection leaves the app instead of returning to the sign-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, because each completion path casts it and calls finish();
     * the Activity is finished only after the sign-in screen has been started.
     */
    public static void onLogout(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Without a push token there is no device token to delete, and the session still
                // ends here.
                if (!task.isSuccessful()) {
                    UserPreferences.getInstance().setAuthenticationHelper(null);
                    UserPreferences.getInstance().setToken(context,null);
                    UserPreferences.getInstance().setMyProfile(context,null);
                    Intent intent = new Intent(context, SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    return;
                }

                String firebaseToken = task.getResult();

                // The token is placed in the URL path, giving Constants.URL_Device_Token +
                // "/token/" + token, so the DELETE request names this device's registration
                // directly.
                AndroidNetworking.delete(Constants.URL_Device_Token + "/token/" + firebaseToken)
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A server failure does not block logout: onError below repeats
                                // this clean-up, so the user reaches sign-in whether or not the
                                // token was deleted.
                                UserPreferences.getInstance().setToken(context,null);
                                UserPreferences.getInstance().setMyProfile(context,null);
                                Intent intent = new Intent(context, SignInActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            }

                            @Override
                            public void onError(ANError anError) {
                                UserPreferences.getInstance().setAuthenticationHelper(null);
                                UserPreferences.getInstance().setToken(context,null);
                                UserPreferences.getInstance().setMyProfile(context,null);
                                Intent intent = new Intent(context, SignInActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            }
                        });
            }
        });
    }

    /**
     * Logout does not happen here but later, inside the dialog's click listener, so the session
     * stays active until the user responds to the dialog.
     */
    public static void onAccountIsUsedInAnotherDevice(Context context) {
        Utils.showConfirmDialog(context, "Error", "You have logged in to another device.", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context != null) {
                    LoginHelper.onLogout(context);
                }
            }
        });
    }
}
