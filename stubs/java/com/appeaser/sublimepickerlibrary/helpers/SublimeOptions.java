/*
 * A small stand-in for part of the SublimePicker library (com.appeaser.sublimepickerlibrary), written
 * from the app's calls (StatisticFragment and its SublimePickerFragment). The library is not served
 * here.
 */
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a picker dialog shows: which pickers are active (flags), which one shows first, and whether
 * a date range may be picked. Parcelable, so it travels in a fragment's arguments.
 */
public class SublimeOptions implements Parcelable {

    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    public enum Picker {
        DATE_PICKER, TIME_PICKER
    }

    private int displayOptions = ACTIVATE_DATE_PICKER;
    private Picker pickerToShow = Picker.DATE_PICKER;
    private boolean canPickDateRange = false;

    public SublimeOptions() {
    }

    private SublimeOptions(Parcel in) {
        displayOptions = in.readInt();
        pickerToShow = Picker.valueOf(in.readString());
        canPickDateRange = in.readInt() != 0;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        pickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setCanPickDateRange(boolean canPickDateRange) {
        this.canPickDateRange = canPickDateRange;
        return this;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public boolean isDatePickerActive() {
        return (displayOptions & ACTIVATE_DATE_PICKER) != 0;
    }

    public boolean isTimePickerActive() {
        return (displayOptions & ACTIVATE_TIME_PICKER) != 0;
    }

    public Picker getPickerToShow() {
        return pickerToShow;
    }

    public boolean canPickDateRange() {
        return canPickDateRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayOptions);
        dest.writeString(pickerToShow.name());
        dest.writeInt(canPickDateRange ? 1 : 0);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
