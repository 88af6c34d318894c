/*
 * Builds its whole layout in code: a vertical LinearLayout with a DatePicker and/or TimePicker,
 * both set to the current moment, and an end-aligned row of Cancel and OK buttons, all inside a
 * ScrollView. The pickers are kept in fields so onOk can read them when OK is tapped. A picker the
 * options leave inactive stays null and is skipped both when it is laid out and when it is read.
 * onOk merges the picked values into one Calendar and reports it through Callback, always with no
 * recurrence and a null rule.
 */
package com.lanvirix.checkin19.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * A dialog to pick a day and a time of day (24 hours). The SublimeOptions under "SUBLIME_OPTIONS"
 * in the arguments say which pickers show and which one comes first. OK hands the choice to the
 * callback and closes; Cancel, or Back, tells the callback and closes.
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * dismiss in the button handlers does not trigger onCancel, so each closing reaches at most
     * one of these methods exactly once.
     */
    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    private Callback mCallback;
    /**
     * Either field is null when the options turn that picker off; every read checks for null
     * first.
     */
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * The callback is kept in memory only, so a dialog re-created by the system has none.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the arguments or the options are missing, a default SublimeOptions is used, and its
        // flags decide which pickers exist.
        SublimeOptions options = null;
        if (getArguments() != null) {
            options = getArguments().getParcelable("SUBLIME_OPTIONS");
        }
        if (options == null) {
            options = new SublimeOptions();
        }

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        Calendar now = Calendar.getInstance();
        if (options.isDatePickerActive()) {
            mDatePicker = new DatePicker(getContext());
            // The listener is null because changes are read only on OK. The month is zero-based
            // and passes through unchanged to onOk's calendar.set.
            mDatePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
        }
        if (options.isTimePickerActive()) {
            mTimePicker = new TimePicker(getContext());
            mTimePicker.setIs24HourView(true);
            // setHour and setMinute exist only from API 23. Older releases use the current-hour
            // and current-minute setters with the same values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTimePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setMinute(now.get(Calendar.MINUTE));
            } else {
                mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
            }
        }

        // The picker the options name to show comes first.
        if (options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER) {
            // addPicker skips a null picker, so with only one active the order makes no
            // difference.
            addPicker(content, mTimePicker);
            addPicker(content, mDatePicker);
        } else {
            addPicker(content, mDatePicker);
            addPicker(content, mTimePicker);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);

        Button cancelButton = new Button(getContext());
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                dismiss();
            }
        });
        buttons.addView(cancelButton);

        Button okButton = new Button(getContext());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        buttons.addView(okButton);

        content.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The ScrollView lets the stacked pickers and buttons scroll when they are taller than the
        // dialog.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    private void addPicker(LinearLayout content, View picker) {
        if (picker != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            content.addView(picker, params);
        }
    }

    /**
     * The day comes from the date picker and the time from the time picker; an inactive picker
     * leaves the current day or time. Seconds and milliseconds are zero.
     */
    private void onOk() {
        Calendar calendar = Calendar.getInstance();
        if (mDatePicker != null) {
            // This sets only year, month and day. The hour and minute keep the current time until
            // the next lines replace them.
            calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
        // Without a time picker these stay the current hour and minute, so tapping OK at 14:37
        // with only a date picker reports 14:37 on the picked day.
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (mTimePicker != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hourOfDay = mTimePicker.getHour();
                minute = mTimePicker.getMinute();
            } else {
                hourOfDay = mTimePicker.getCurrentHour();
                minute = mTimePicker.getCurrentMinute();
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // After this the calendar holds exactly the picked minute, for example 14:37:00.000,
        // rather than carrying the seconds of the moment OK was tapped.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (mCallback != null) {
            // hourOfDay and minute repeat values already set in the calendar that SelectedDate
            // wraps.
            mCallback.onDateTimeRecurrenceSet(new SelectedDate(calendar), hourOfDay, minute,
                    SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework calls this for Back and not for dismiss, so this path and the Cancel
        // button never both report for one closing.
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }
}
