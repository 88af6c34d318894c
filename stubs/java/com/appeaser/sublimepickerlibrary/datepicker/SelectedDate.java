/*
 * A small stand-in for part of the SublimePicker library (com.appeaser.sublimepickerlibrary), written
 * from the app's calls (StatisticFragment and its SublimePickerFragment). The library is not served
 * here.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/** The date a picker hands back: one day (range picking is not used by the app). */
public class SelectedDate {

    private final Calendar firstDate;

    public SelectedDate(Calendar date) {
        this.firstDate = date;
    }

    /** The picked day, the same Calendar the picker passed in. */
    public Calendar getFirstDate() {
        return firstDate;
    }
}
