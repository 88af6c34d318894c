/*
 * Shows check-in statistics for one place, taken from the hosting activity's intent, in either a
 * default view or a date-range view. Each query goes through ThongKeAsyncTask, which answers
 * through afterLoadingSuccessfully or loadError. Those callbacks choose which panels to show by
 * checking whether both date strings are set: null strings mean the default counts, and
 * server-formatted strings mean a range search. The date pickers write the chosen moment into
 * mStartDate or mEndDate and relabel the matching button. findViewById must run before any query,
 * because it binds the views and reads placeSelected.
 */
package com.lanvirix.checkin19.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.lanvirix.checkin19.R;
import com.lanvirix.checkin19.asynctask.ThongKeAsyncTask;
import com.lanvirix.checkin19.common.Utils;
import com.lanvirix.checkin19.models.PlaceModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements OnThongKe so that each ThongKeAsyncTask started here can report its results back to
 * this fragment.
 */
public class StatisticFragment extends BaseFragment  implements ThongKeAsyncTask.OnThongKe{


    /**
     * The pair acts as the mode flag: both null means default mode, and both set means range mode.
     * They keep their last values, so a later willBeDisplayed repeats the most recent kind of
     * query.
     */
    private String startDateStr;
    private String endDateStr;

    private TextView time_tv, count_time_tv, count_date_tv;
    private RelativeLayout mRlRecent, mRlToday, mRlRange;

    /**
     * Picked start and end moments, compared before a range search and formatted for both the
     * buttons and the server.
     */
    private Calendar mStartDate;
    private Calendar mEndDate;
    private TextView count_time_range_tv;

    /**
     * Supplies the place id that every query sends. It is set from the intent extras at the end of
     * findViewById.
     */
    private PlaceModel placeSelected;

    private AppCompatButton btnStart;
    private AppCompatButton btnEnd;

    /**
     * Packs index into the arguments bundle under the key "index" before returning the new
     * fragment.
     */
    public static StatisticFragment newInstance(int index) {
        StatisticFragment fragment = new StatisticFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        fragment.setArguments(b);

        return fragment;
    }
    @Override
    protected View getFragmentLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container and is handed back to the
        // base class, after its child views are bound.
        View view = inflater.inflate(R.layout.activity_thongke, container, false);
        findViewById(view);
        return view;
    }

    private void findViewById(View view) {
        AppCompatButton btnSearchInRange;
        ImageButton btnDefault;

        time_tv = view.findViewById(R.id.time_tv);
        count_time_tv = view.findViewById(R.id.count_time_tv);
        count_date_tv = view.findViewById(R.id.count_date_tv);

        btnStart = view.findViewById(R.id.startDate);
        btnEnd = view.findViewById(R.id.endDate);

        btnSearchInRange = view.findViewById(R.id.btnSearch);
        btnDefault = view.findViewById(R.id.btnDefault);

        count_time_range_tv = view.findViewById(R.id.count_time_range_tv);

        mRlRecent = view.findViewById(R.id.rl_time_view);
        mRlToday = view.findViewById(R.id.rl_date_view);
        mRlRange = view.findViewById(R.id.rl_time_range_view);

        mStartDate = Calendar.getInstance();
        // Both fields now refer to one Calendar, so until a picker reassigns one of them,
        // compareTo returns 0 and a search covers a single moment.
        mEndDate = mStartDate;
        btnStart.setText(getStringDate(mStartDate.getTime()));
        btnEnd.setText(getStringDate(mEndDate.getTime()));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateClicked();
            }
        });
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endDateClicked();
            }
        });
        btnSearchInRange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a start later than the end is rejected, so equal dates pass. A start of
                // 05/03 with an end of 04/03 gives a positive result and the error dialog.
                if (mStartDate.compareTo(mEndDate) > 0) {
                    Utils.showAlertDialog(getContext(), "Lỗi", "Vui lòng chọn từ ngày nhỏ hơn hoặc bằng đến ngày.");
                } else {
                    // The server strings carry the full time and the zone offset, unlike the
                    // button labels, which show only the date.
                    startDateStr = getStringServerDate(mStartDate.getTime());

                    endDateStr = getStringServerDate(mEndDate.getTime());

                    ThongKeAsyncTask.GetStatisticParams params = new ThongKeAsyncTask.GetStatisticParams(startDateStr, endDateStr, placeSelected.getId());
                    ThongKeAsyncTask task = new ThongKeAsyncTask(getContext(), StatisticFragment.this);
                    task.execute(params);
                }
            }
        });

        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both strings sends a null range and makes the result callbacks show the
                // recent and today panels again.
                startDateStr = null;
                endDateStr = null;

                ThongKeAsyncTask.GetStatisticParams params = new ThongKeAsyncTask.GetStatisticParams(startDateStr, endDateStr, placeSelected.getId());
                ThongKeAsyncTask task = new ThongKeAsyncTask(getContext(), StatisticFragment.this);
                task.execute(params);
            }
        });

        // The hosting activity's intent must carry a serializable PlaceModel under
        // "placeSelected", because every query dereferences it.
        placeSelected = (PlaceModel) getActivity().getIntent().getExtras().getSerializable("placeSelected");
    }

    /*****************************************************************************************************
     * @ DATE PICKER
     *****************************************************************************************************/
    SublimePickerFragment.Callback mFragmentStartCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // The picker's first date is kept, its hour and minute are replaced with the picked
            // ones, and seconds are zeroed. Milliseconds are left as the picker returned them.
            mStartDate = selectedDate.getFirstDate();
            mStartDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
            mStartDate.set(Calendar.MINUTE,minute);
            mStartDate.set(Calendar.SECOND,0);
            btnStart.setText(getStringDate(mStartDate.getTime()));
        }
    };

    SublimePickerFragment.Callback mFragmentEndCallback = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            // Mirrors the start callback, but stores into mEndDate and relabels the end button.
            mEndDate = selectedDate.getFirstDate();
            mEndDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
            mEndDate.set(Calendar.MINUTE,minute);
            mEndDate.set(Calendar.SECOND,0);
            btnEnd.setText(getStringDate(mEndDate.getTime()));
        }
    };

    /**
     * Opens the shared picker dialog wired to the start callback. endDateClicked differs only in
     * the callback it attaches.
     */
    public void startDateClicked() {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentStartCallback);

        // Options
        Pair<Boolean, SublimeOptions> optionsPair = getOptions();

        if (!optionsPair.first) { // If options are not valid
            Toast.makeText(getActivity(), "No pickers activated", Toast.LENGTH_SHORT).show();
            return;
        }

        // Valid options
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    public void endDateClicked() {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(mFragmentEndCallback);

        // Options
        Pair<Boolean, SublimeOptions> optionsPair = getOptions();

        if (!optionsPair.first) { // If options are not valid
            Toast.makeText(getActivity(), "No pickers activated", Toast.LENGTH_SHORT).show();
            return;
        }

        // Valid options
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    /*
     * Options Helper Methods
     */
    Pair<Boolean, SublimeOptions> getOptions() {
        SublimeOptions options = new SublimeOptions();
        int displayOptions = 0;

        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        displayOptions |= SublimeOptions.ACTIVATE_TIME_PICKER;
        displayOptions |= SublimeOptions.ACTIVATE_DATE_PICKER;


        options.setDisplayOptions(displayOptions);
        options.setCanPickDateRange(false);

        return new Pair<>(true, options);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void willBeDisplayed() {
        // Reuses the current strings, so after a range search this repeats that range rather than
        // the default query.
        ThongKeAsyncTask.GetStatisticParams params = new ThongKeAsyncTask.GetStatisticParams(startDateStr, endDateStr, placeSelected.getId());
        ThongKeAsyncTask task = new ThongKeAsyncTask(getContext(), this);
        task.execute(params);
    }

    @Override
    public void willBeHidden() {

    }

    @Override
    public void afterLoadingSuccessfully(int countTime, int countDate, String minTime) {
        // In range mode only countDate is shown, in the range panel, and countTime and minTime are
        // ignored. In default mode minTime builds the label, so a minTime of "30" gives "30 phút
        // gần nhất".
        if (startDateStr != null && endDateStr != null) {
            mRlRecent.setVisibility(View.GONE);
            mRlToday.setVisibility(View.GONE);

            mRlRange.setVisibility(View.VISIBLE);
            count_time_range_tv.setText(String.valueOf(countDate));

        } else {
            mRlRecent.setVisibility(View.VISIBLE);
            mRlToday.setVisibility(View.VISIBLE);
            mRlRange.setVisibility(View.GONE);

            time_tv.setText(minTime + " phút gần nhất");
            count_time_tv.setText(String.valueOf(countTime));
            count_date_tv.setText(String.valueOf(countDate));

        }
    }

    @Override
    public void loadError(String message) {
        // The message is not displayed. The panels for the current mode are shown with zero
        // counts, and the default label uses a fixed 30.
        if (startDateStr != null && endDateStr != null) {
            mRlRecent.setVisibility(View.GONE);
            mRlToday.setVisibility(View.GONE);

            mRlRange.setVisibility(View.VISIBLE);
            count_time_range_tv.setText(String.valueOf(0));
        } else {
            mRlRecent.setVisibility(View.VISIBLE);
            mRlToday.setVisibility(View.VISIBLE);
            mRlRange.setVisibility(View.GONE);

            time_tv.setText("30 phút gần nhất");
            count_time_tv.setText("0");
            count_date_tv.setText("0");
        }

    }


    /**
     * Formats in a fixed GMT+7 zone, whatever the device zone, so an instant at 20:00 UTC on 01/03
     * shows as 02/03. A new formatter is built on each call, so no formatter instance is shared.
     */
    public static String getStringDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return dateFormat.format(date);
    }

    public static String getStringServerDate(Date date) {
        // Uses the device's default time zone, and Z appends its offset in a form such as +0700.
        // The same instant can therefore fall on a different day here than on the GMT+7 button
        // label.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return dateFormat.format(date);
    }
}
