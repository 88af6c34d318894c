/*
 * Tests MainActivity's statistics and help tabs: counts after two fresh check-ins, a date-range
 * search and its validation, zeros when the count is refused, and the help contacts and hotline
 * dial intent. checkIn scans a code and returns home. pick sets a date and time in the dialog a
 * date button opens.
 */
package com.lanvirix.checkin19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvirix.checkin19.activities.MainActivity;
import com.lanvirix.checkin19.activities.SimpleScannerActivity;
import com.lanvirix.checkin19.models.PlaceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The statistic and help tabs as MainActivity shows them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsHelpTest {
    /**
     * Same prefix as in ScanTest; suffixes 11 and 12 appear nowhere else in these tests, so the
     * counts start from these check-ins.
     */
    private static final String CODE = "6f1c2a9e-3b4d-4e5f-8a6b-7c8d9e0f1a";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Test
    public void countsFollowTheCheckInsAndARangeIsCounted() {
        app.signIn("mod1@example.com", "123456");
        app.tap("Nhà hàng Biển Đông");
        checkIn(CODE + "11");
        checkIn(CODE + "12");
        app.tap("Thống kê");
        assertEquals("30 phút gần nhất", text("time_tv"));
        // Both check-ins above fall within the last 30 minutes and within today, so both counts
        // are 2.
        assertEquals("2", text("count_time_tv"));
        assertEquals("2", text("count_date_tv"));

        // The range runs from yesterday to tomorrow, both at 00:00, which spans today's two
        // check-ins.
        pick("startDate", -1);
        pick("endDate", 1);
        app.tap("btnSearch");
        assertTrue(app.view("rl_time_range_view").isShown() && !app.view("rl_time_view").isShown());
        assertEquals("2", text("count_time_range_tv"));

        // A start two days ahead is after the end one day ahead, so the search is refused with a
        // dialog.
        pick("startDate", 2);
        app.tap("btnSearch");
        assertEquals("Vui lòng chọn từ ngày nhỏ hơn hoặc bằng đến ngày.", app.dialogMessage());
        app.tap("OK");
        app.tap("btnDefault");
        assertTrue(app.view("rl_time_view").isShown() && !app.view("rl_time_range_view").isShown());
        assertEquals("2", text("count_date_tv"));
    }

    @Test
    public void aRefusedCountShowsZeros() {
        app.signIn("mod2@example.com", "123456");
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("placeSelected", new PlaceModel("place-1", "Chợ An Hòa", null, null, null));
        app.launch(main);
        ((TextView) app.view("count_date_tv")).setText("7");
        app.tap("Thống kê");
        assertEquals("0", text("count_date_tv"));
        assertEquals("30 phút gần nhất", text("time_tv"));

        // Failures now carry no body, and the count must still fall back to 0 for a place the
        // server does not know.
        AppDriver.api().bodilessFailures = true;
        main.putExtra("placeSelected", new PlaceModel("no-such-place", "Chợ Cũ", null, null, null));
        app.launch(main);
        ((TextView) app.view("count_date_tv")).setText("7");
        app.tap("Thống kê");
        assertEquals("0", text("count_date_tv"));
    }

    @Test
    public void helpListsTheContactsAndDialsTheHotline() {
        app.signIn("mod1@example.com", "123456");
        app.tap("Chợ An Hòa");
        app.tap("Trợ giúp");
        assertTrue(app.screenText().contains("1. Hải Châu") && app.screenText().contains("0398 101 143"));
        app.tap("hotlineButton");
        // The last intent sent outside the app is the one the hotline button just fired.
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02361022", dial.getDataString());
    }

    private void checkIn(String code) {
        app.tap("checkInButton");
        ((SimpleScannerActivity) app.current()).handleResult(code);
        // Settles after the scan so the result screen and its home button are up before tapping
        // it.
        app.settle();
        app.tap("VỀ MÀN HÌNH CHÍNH");
    }

    /** Picks, in the date picker the button opens, the day that many days from today at 00:00. */
    private void pick(String button, int days) {
        app.tap(button);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePicker date = AppConsole.find(app.dialog().getWindow().getDecorView(), DatePicker.class);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = AppConsole.find(app.dialog().getWindow().getDecorView(), TimePicker.class);
        // Both pickers sit in the same dialog, and the time is fixed at 00:00 so each end of the
        // range falls at the start of a day.
        time.setHour(0);
        time.setMinute(0);
        app.tap("OK");
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
