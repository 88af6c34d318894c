package com.lanvirix.checkin19.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.lanvirix.checkin19.models.URLParam;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class Utils {

    // region Network
    /**
     * True when the device has an active network that is connected.
     */
    public static boolean IsConnectedToInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Builds the query string for the pairs in order, each name and value URL-encoded as UTF-8,
     * with the leading '?': [page=1, limit=20] gives "?page=1&limit=20". No pairs give "".
     */
    public static String makeURLParams(List<URLParam> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (URLParam param : params) {
            builder.append(builder.length() == 0 ? "?" : "&");
            builder.append(encode(param.getName()));
            builder.append("=");
            builder.append(encode(param.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, Constants.Character_Code_UTF8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }
    // endregion

    // region Dialogs
    /**
     * Shows a message with an OK button that closes it. The context must be an activity with an
     * AppCompat theme.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        if (isFinishing(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows a message that can only be closed with its OK button, which runs the listener.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        if (isFinishing(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onOk)
                .show();
    }

    private static boolean isFinishing(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
    // endregion

    // region Date
    /**
     * Reads date with from and writes it with to; both formatters keep their own time zones.
     * Text that from cannot read is returned as it is ("" for null).
     */
    public static String parseDate(String date, SimpleDateFormat from, SimpleDateFormat to) {
        if (date == null) {
            return "";
        }
        try {
            return to.format(from.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Reads text in Constants.Format_DateTime as the wall-clock time written in it: the trailing
     * 'Z' is a literal, so no zone shift is applied. Returns null for null or unreadable text.
     */
    public static LocalDateTime stringToLocalDateTime(String text) {
        if (text == null) {
            return null;
        }
        try {
            return DateTimeFormat.forPattern(Constants.Format_DateTime).parseLocalDateTime(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    // endregion
}
