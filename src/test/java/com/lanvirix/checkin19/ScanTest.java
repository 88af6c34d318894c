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
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Checking tickets in and out and looking them up, by QR and by number, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final String CODE = "6f1c2a9e-3b4d-4e5f-8a6b-7c8d9e0f1a";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Test
    public void checkInByQrThenAgainIsRefusedWithTheLastTimeAndPlace() {
        home();
        scanWith("checkInButton", CODE + "01");
        assertEquals(CheckInResultActivity.class, app.current().getClass());
        assertTrue(text("titleTV").startsWith("Check in thành công"));
        assertFalse(app.view("ll_canhbao").isShown());

        app.tap("button_checkin_continue");
        assertEquals(1, scanner().getIntent().getIntExtra("typeCheckIn", -1));
        scan(CODE + "01");
        assertTrue(text("textView4").startsWith("Bạn đã check in vào lúc"));
        assertTrue(text("textView4").endsWith("tại Chợ An Hòa"));
    }

    @Test
    public void checkOutByQrAndCheckOutWithoutCheckInIsRefused() {
        home();
        scanWith("checkInButton", CODE + "02");
        app.tap("VỀ MÀN HÌNH CHÍNH");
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
        assertTrue(app.view("ll_canhbao").isShown());
        assertTrue(text("textView4").startsWith("Người giữ vé đang trong diện theo dõi y tế"));
        app.tap("button_checkin_continue");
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
        app.back();
        scanWith("infoButton", CODE + "09");
        assertTrue(app.view("chuacothongbaoTV").isShown());
        assertFalse(app.view("holderInfoLv").isShown());
        app.back();
        scanWith("infoButton", "no-such-ticket");
        assertEquals("Không tìm thấy ticket", app.dialogMessage());
    }

    @Test
    public void byNumberChecksInLooksUpAndChecksOut() {
        home();
        byNumber("checkInButton", "");
        assertEquals("Hãy điền mã ticket!", app.dialogMessage());
        app.type("edt_nhap_ma_ticket", "100005");
        app.tap("checkInButton");
        assertTrue(text("titleTV").startsWith("Check in thành công"));
        app.back();
        app.back();

        byNumber("infoButton", "100006");
        app.tap("checkInButton");
        assertEquals(InfoTicketActivity.class, app.current().getClass());
        assertEquals("100006", text("ticketNumberTV"));
        app.back();
        app.back();

        byNumber("checkOutButton", "100005");
        app.tap("checkInButton");
        assertTrue(text("titleTV").startsWith("Check out thành công"));
    }

    @Test
    public void autoScanReopensTheScannerAfterItsSeconds() {
        Prefs.putInt("AUTO_SCAN", 3);
        home();
        scanWith("checkInButton", CODE + "07");
        app.waitFor(Duration.ofSeconds(2));
        assertEquals(CheckInResultActivity.class, app.current().getClass());
        app.waitFor(Duration.ofSeconds(2));
        assertEquals(SimpleScannerActivity.class, app.current().getClass());

        Prefs.putInt("AUTO_SCAN", 0);
        scan(CODE + "07");
        app.waitFor(Duration.ofSeconds(60));
        assertEquals(CheckInResultActivity.class, app.current().getClass());
    }

    @Test
    public void homeScreenGreetsChecksInAndLogsOut() {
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
        assertTrue(text("lastCheckinTv").endsWith("tại Siêu thị Sông Hàn Mart"));
        app.back();
        app.tap("logoutButton");
        app.tap("Có");
        assertEquals(SignInActivity.class, app.current().getClass());
    }

    private void home() {
        app.signIn("mod1@example.com", "123456");
        app.tap("Chợ An Hòa");
    }

    private void scanWith(String button, String code) {
        app.tap(button);
        scan(code);
    }

    private void scan(String code) {
        scanner().handleResult(code);
        app.settle();
    }

    private SimpleScannerActivity scanner() {
        return (SimpleScannerActivity) app.current();
    }

    private void byNumber(String button, String number) {
        app.tap(button);
        app.tap("btn_nhap_ma");
        assertEquals(CheckInByTicketActivity.class, app.current().getClass());
        app.type("edt_nhap_ma_ticket", number);
        if (number.isEmpty()) {
            app.tap("checkInButton");
        }
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
