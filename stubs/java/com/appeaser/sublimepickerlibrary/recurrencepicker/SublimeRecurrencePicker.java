/*
 * A small stand-in for part of the SublimePicker library (com.appeaser.sublimepickerlibrary), written
 * from the app's calls (StatisticFragment and its SublimePickerFragment). The library is not served
 * here.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

/** Only the recurrence option a picker reports; the recurrence picker view itself is not used. */
public final class SublimeRecurrencePicker {

    private SublimeRecurrencePicker() {
    }

    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
