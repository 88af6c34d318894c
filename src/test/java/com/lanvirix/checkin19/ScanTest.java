/*
 * Runs check-in, check-out and ticket lookup end to end: sign in, pick a place, start a scan from
 * a home button, feed SimpleScannerActivity a code through handleResult, and assert the result
 * screen, lookup screen or dialog that follows. Codes are CODE plus two digits, one suffix per
 * ticket, so tests don't share check-in state. The default time zone is set to Vietnam's before
 * each test and restored after. lastCheckIn formats the server's UTC time in that zone to match
 * what the screens show. byNumber covers typing the ticket number instead of scanning.
 */
package com.lanvirix.checkin19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanvirix.checkin19.activities.CheckInByTicketActivity;
import com.lanvirix.checkin19.activities.CheckInResultActivity;
import com.lanvirix.checkin19.activities.HomeActivity;
import com.lanvirix.checkin19.activities.InfoTicketActivity;
import com.lanvirix.checkin19.activities.SignInActivity;
import com.lanvirix.checkin19.activities.SimpleScannerActivity;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/** Checking tickets in and out and looking them up, by QR and by number, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The two-digit suffix picks the ticket: the assertions below show CODE + "03" is ticket
     * 100003 and CODE + "04" is 100004.
     */
    private static final String CODE = "6f1c2a9e-3b4d-4e5f-8a6b-7c8d9e0f1a";
    private static final String VIETNAM = "Asia/Ho_Chi_Minh";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * Read when the instance is built, before setDeviceZone runs, so restoreDeviceZone can put the
     * zone back; TimeZone.setDefault is process-wide and would otherwise leak into later tests.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /** The device is in Vietnam's zone, where the server's UTC times show 7 hours on. */
    @Before
    public void setDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone(VIETNAM));
    }

    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void checkInByQrThenAgainIsRefusedWithTheLastTimeAndPlace() throws Exception {
        home();
        scanWith("checkInButton", CODE + "01");
        assertEquals(CheckInResultActivity.class, app.current().getClass());
        assertTrue(text("titleTV").startsWith("Check in thành công"));
        assertFalse(app.view("ll_canhbao").isShown());

        app.tap("button_checkin_continue");
        // Continuing from a check-in result reopens the scanner in check-in mode, typeCheckIn 1;
        // the check-out test below expects 2.
        assertEquals(1, scanner().getIntent().getIntExtra("typeCheckIn", -1));
        scan(CODE + "01");
        // Scanning the same ticket again is refused with its last check-in time and place, in the
        // format lastCheckIn builds.
        assertEquals("Bạn đã check in vào lúc " + lastCheckIn(CODE + "01") + " tại Chợ An Hòa", text("textView4"));
    }

    @Test
    public void checkOutByQrAndCheckOutWithoutCheckInIsRefused() {
        home();
        scanWith("checkInButton", CODE + "02");
        app.tap("VỀ MÀN HÌNH CHÍNH");
        // Check-out succeeds here only because this ticket was checked in just above; CODE + "03"
        // below was never checked in, so it is refused.
        scanWith("checkOutButton", CODE + "02");
        assertTrue(text("titleTV").startsWith("Check out thành công"));
        assertEquals("CHECKOUT TIẾP THEO", text("button_checkin_continue"));
        app.tap("button_checkin_continue");
        assertEquals(2, scanner().getIntent().getIntExtra("typeCheckIn", -1));
        scan(CODE + "03");
        assertEquals("Ticket 100003 chưa check in", text("titleTV"));
    }

    @Test
    public void warningOfTheServerShowsOnSuccessAndAnEmptyQrIsRefused() {
        home();
        scanWith("checkInButton", CODE + "10");
        // The ticket with suffix 10 must show the warning row and its text even though the
        // check-in succeeded.
        assertTrue(app.view("ll_canhbao").isShown());
        assertTrue(text("textView4").startsWith("Người giữ vé đang trong diện theo dõi y tế"));
        app.tap("button_checkin_continue");
        // An empty code must be refused with the invalid-QR title.
        scan("");
        assertEquals("Mã QR không hợp lệ", text("titleTV"));
    }

    @Test
    public void ticketInfoByQrShowsTheHolderOrTheNoticeOrTheError() {
        home();
        scanWith("infoButton", CODE + "04");
        assertEquals(InfoTicketActivity.class, app.current().getClass());
        assertEquals("100004", text("ticketNumberTV"));
        assertTrue(app.screenText().contains("Bùi Thị Ngọc"));
        assertFalse(app.view("chuacothongbaoTV").isShown());
        // Back returns to the home screen so the next scanWith can tap its button.
        app.back();
        scanWith("infoButton", CODE + "09");
        // chuacothongbaoTV is hidden for a ticket with holder details. For suffix 09 it shows, and
        // the holder list is hidden.
        assertTrue(app.view("chuacothongbaoTV").isShown());
        assertFalse(app.view("holderInfoLv").isShown());
        app.back();
        // An unknown code on lookup gives a dialog, not a result screen.
        scanWith("infoButton", "no-such-ticket");
        assertEquals("Không tìm thấy ticket", app.dialogMessage());
    }

    @Test
    public void byNumberChecksInLooksUpAndChecksOut() {
        home();
        // With an empty number byNumber also submits, so the dialog asks for a ticket number.
        byNumber("checkInButton", "");
        assertEquals("Hãy điền mã ticket!", app.dialogMessage());
        app.type("edt_nhap_ma_ticket", "100005");
        // The submit button keeps the id checkInButton whichever home button opened the entry
        // screen.
        app.tap("checkInButton");
        assertTrue(text("titleTV").startsWith("Check in thành công"));
        // Two backs: from the result to the number entry screen, then to home.
        app.back();
        app.back();

        byNumber("infoButton", "100006");
        app.tap("checkInButton");
        assertEquals(InfoTicketActivity.class, app.current().getClass());
        assertEquals("100006", text("ticketNumberTV"));
        app.back();
        app.back();

        // Checks out ticket 100005, which was checked in by number earlier in this test.
        byNumber("checkOutButton", "100005");
        app.tap("checkInButton");
        assertTrue(text("titleTV").startsWith("Check out thành công"));
    }

    @Test
    public void autoScanReopensTheScannerAfterItsSeconds() {
        // AUTO_SCAN is in seconds: with 3, the result screen is still up after 2 seconds and the
        // scanner is back after 4.
        Prefs.putInt("AUTO_SCAN", 3);
        home();
        scanWith("checkInButton", CODE + "07");
        app.waitFor(Duration.ofSeconds(2));
        assertEquals(CheckInResultActivity.class, app.current().getClass());
        app.waitFor(Duration.ofSeconds(2));
        assertEquals(SimpleScannerActivity.class, app.current().getClass());

        // With 0 the result screen is still there after 60 seconds, so 0 turns the automatic
        // reopening off.
        Prefs.putInt("AUTO_SCAN", 0);
        scan(CODE + "07");
        app.waitFor(Duration.ofSeconds(60));
        assertEquals(CheckInResultActivity.class, app.current().getClass());
    }

    @Test
    public void homeScreenGreetsChecksInAndLogsOut() throws Exception {
        app.signIn("mod1@example.com", "123456");
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("placeSelected", new PlaceModel("place-2", "Siêu thị Sông Hàn Mart", null, null, null));
        app.launch(intent);
        assertEquals("Chào, Nguyễn Văn An", text("textView3"));
        assertEquals("Siêu thị Sông Hàn Mart", text("textView2"));
        scanWith("checkInButton", CODE + "08");
        assertTrue(text("titleTV").startsWith("Check in thành công"));
        app.tap("VỀ MÀN HÌNH CHÍNH");
        scanWith("infoButton", CODE + "08");
        // The lookup screen shows the last check-in time followed by the place where it happened.
        assertEquals(lastCheckIn(CODE + "08") + " tại Siêu thị Sông Hàn Mart", text("lastCheckinTv"));
        app.back();
        app.tap("logoutButton");
        app.tap("Có");
        assertEquals(SignInActivity.class, app.current().getClass());
    }

    @Test
    public void refusalsWithoutABodyShowTheDefaultMessages() {
        home();
        // From here API failures come without a body, so each screen falls back to a default: a
        // result title for check-in and check-out, a busy dialog for lookup.
        AppDriver.api().bodilessFailures = true;
        scanWith("checkInButton", "no-such-ticket");
        assertEquals("Mã ticket không đúng", text("titleTV"));
        app.tap("VỀ MÀN HÌNH CHÍNH");
        scanWith("checkOutButton", "no-such-ticket");
        assertEquals("Mã ticket không đúng", text("titleTV"));
        app.tap("VỀ MÀN HÌNH CHÍNH");
        scanWith("infoButton", "no-such-ticket");
        assertEquals("Hệ thống đang bận. Hãy thử lại sau!", app.dialogMessage());
        // Closes the dialog to get back to home before the by-number cases.
        app.tap("OK");

        byNumber("checkInButton", "999999");
        app.tap("checkInButton");
        assertEquals("Mã ticket không đúng", text("titleTV"));
        app.back();
        app.back();
        byNumber("infoButton", "999999");
        app.tap("checkInButton");
        assertEquals("Hệ thống đang bận. Hãy thử lại sau!", app.dialogMessage());
    }

    /** The ticket's last check-in as the server holds it, written as the screens show it in Vietnam. */
    private String lastCheckIn(String code) throws Exception {
        // Fetched with the stored token so the expected text uses the time the server recorded,
        // not the test's clock.
        HttpURLConnection ticket = AppDriver.callApi("GET", "/api/v1/tickets/" + code, UserPreferences.getInstance().getToken(context), null);
        String utc = new JSONObject(new String(ticket.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data").getString("last_checkin_time");
        // Example: last_checkin_time 2021-03-05T14:07:09.000Z is 21:07 in Vietnam and becomes
        // "21h07 ngày 05/03/2021".
        return DateTimeFormatter.ofPattern("HH'h'mm 'ngày' dd/MM/yyyy").withZone(ZoneId.of(VIETNAM)).format(Instant.parse(utc));
    }

    private void home() {
        app.signIn("mod1@example.com", "123456");
        // Taps the place in the list shown after sign-in, which opens the home screen with its
        // buttons.
        app.tap("Chợ An Hòa");
    }

    private void scanWith(String button, String code) {
        app.tap(button);
        scan(code);
    }

    private void scan(String code) {
        // Calls the scanner's result handler with the code as a camera read would, then settles so
        // the next screen is up.
        scanner().handleResult(code);
        app.settle();
    }

    private SimpleScannerActivity scanner() {
        // Valid only while the scanner is the current screen; otherwise the cast throws
        // ClassCastException.
        return (SimpleScannerActivity) app.current();
    }

    private void byNumber(String button, String number) {
        app.tap(button);
        app.tap("btn_nhap_ma");
        // The check-in, check-out and lookup buttons all lead through btn_nhap_ma to this same
        // entry screen.
        assertEquals(CheckInByTicketActivity.class, app.current().getClass());
        app.type("edt_nhap_ma_ticket", number);
        // Only the empty case is submitted here; for a number the caller taps checkInButton itself
        // so it can assert what follows.
        if (number.isEmpty()) {
            app.tap("checkInButton");
        }
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
