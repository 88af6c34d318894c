/*
 * Drives the app through an AppDriver to register a place owner and a place, choose a place as a
 * moderator, and use the settings tab. Each test then checks the screen reached, the text shown,
 * the profile in UserPreferences and, once, the API's place list. Each test first signs in or
 * signs up, because the screens read the token and profile that sign-in leaves in UserPreferences.
 * The pick helper selects a spinner row and settles the driver before the next step.
 */
package com.lanvirix.checkin19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.lanvirix.checkin19.activities.DKDiaDiem2Activity;
import com.lanvirix.checkin19.activities.DKDiaDiem3Activity;
import com.lanvirix.checkin19.activities.MainActivity;
import com.lanvirix.checkin19.activities.SelectLocationActivity;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.PlaceTypeModel;
import com.lanvirix.checkin19.models.UserPreferences;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** Registering and choosing a place, and the settings tab, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * The Robolectric application context, through which UserPreferences reads the stored profile
     * and token.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver and no screen
     * stack carries over between tests.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void registeredPlaceCarriesTheChosenWardAndOpensTheTabs() throws Exception {
        app.launchApp();
        app.tap("tv_sign_up");
        app.type("edt_full_name", "Chủ Quán Mới");
        app.type("edt_email", "quanmoi@example.com");
        app.type("edt_password", "123456");
        app.tap("btn_sign_up");
        // Waits because the place types appear only after sign-up finishes, and the tap below
        // needs the row's text on screen.
        assertTrue(app.waitUntil(() -> app.screenText().contains("Siêu thị")));
        app.tap("Siêu thị");
        app.tap("btn_continue");
        // The place type chosen on the previous screen must reach the form as the
        // placeTypeModelSelected extra, keeping its id.
        assertEquals("pt-supermarket", ((PlaceTypeModel) app.current().getIntent().getSerializableExtra("placeTypeModelSelected")).get_id());
        app.type("edt_ten_diadiem", "Tiệm Bánh Hòa Khê");
        app.type("edt_sdt", "0236 3999 999");
        app.type("edt_diachi", "1 Trường Chinh");
        // Picks district row 2, then ward row 2, then district row 1, so the district changes
        // after a ward is chosen. The wardNumber assertion below pins which ward the registration
        // sends after that change.
        pick("spinner_quan_huyen", 2);
        pick("spinner_phuong_xa", 2);
        pick("spinner_quan_huyen", 1);
        app.tap("hoantat_btn");

        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(app.screenText().contains("Tiệm Bánh Hòa Khê"));
        assertEquals("Tiệm Bánh Hòa Khê", UserPreferences.getInstance().getMyProfile(context).getOwner_place().getName());
        // Reads the place list back over HTTP with the token sign-up stored, so the ward is
        // checked as the server kept it rather than as the screen shows it.
        String places = new String(AppDriver.callApi("GET", "/api/v1/places", UserPreferences.getInstance().getToken(context), null)
                .getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(places.contains("\"wardNumber\":\"430203\""));
    }

    @Test
    public void registrationRefusesEmptyFieldsAndShowsTheServersRefusal() {
        app.signIn("owner1@example.com", "123456");
        Intent intent = new Intent(context, DKDiaDiem3Activity.class);
        intent.putExtra("placeTypeModelSelected", new PlaceTypeModel("pt-market", "Chợ"));
        app.launch(intent);
        // All three text fields are still empty, so the app's own check refuses before any request
        // is made.
        app.tap("hoantat_btn");
        assertEquals("Hãy điền đầy đủ thông tin đăng ký!", app.dialogMessage());
        app.type("edt_ten_diadiem", "Chợ Thứ Hai");
        app.type("edt_sdt", "0236 3000 123");
        app.type("edt_diachi", "2 Lê Duẩn");
        app.tap("hoantat_btn");
        // This account already has a place, so the message comes from the server's refusal, and
        // the screen must stay on DKDiaDiem3Activity.
        assertEquals("Tài khoản này đã có địa điểm", app.dialogMessage());
        assertEquals(DKDiaDiem3Activity.class, app.current().getClass());
    }

    @Test
    public void aPlaceAnsweredWithCreatedOpensTheTabs() throws Exception {
        // Creates the owner over the API so the test starts at the place form without the sign-up
        // screens; getResponseCode makes the request run.
        AppDriver.callApi("POST", "/api/v1/auth/signup/owner-place", null,
                "{\"full_name\":\"Chủ Chợ Mới\",\"email\":\"chomoi@example.com\",\"password\":\"123456\"}").getResponseCode();
        app.signIn("chomoi@example.com", "123456");
        Intent intent = new Intent(context, DKDiaDiem3Activity.class);
        intent.putExtra("placeTypeModelSelected", new PlaceTypeModel("pt-market", "Chợ"));
        app.launch(intent);
        app.type("edt_ten_diadiem", "Chợ Mới");
        app.type("edt_sdt", "0236 3000 321");
        app.type("edt_diachi", "3 Lê Duẩn");
        // With successCode set to 201, the tap below must still reach MainActivity and save the
        // place into the stored profile.
        AppDriver.api().successCode = 201;
        app.tap("hoantat_btn");
        assertEquals(MainActivity.class, app.current().getClass());
        assertEquals("Chợ Mới", UserPreferences.getInstance().getMyProfile(context).getOwner_place().getName());
    }

    @Test
    public void choosingAPlaceListsEveryPageAndOpensTheTabsWithIt() {
        app.signIn("mod1@example.com", "123456");
        // The place list fills after sign-in, so this waits until the name is on screen before
        // tapping it.
        assertTrue(app.waitUntil(() -> app.screenText().contains("Nhà hàng Biển Đông")));
        app.tap("Nhà hàng Biển Đông");
        assertEquals(MainActivity.class, app.current().getClass());
        // The chosen place must travel to MainActivity as the placeSelected extra.
        assertEquals("Nhà hàng Biển Đông", ((PlaceModel) app.current().getIntent().getSerializableExtra("placeSelected")).getName());
        assertTrue(app.screenText().contains("Nhà hàng Biển Đông"));
    }

    @Test
    public void settingsShowTheAccountAndSaveTheAutoScanSeconds() {
        app.signIn("mod2@example.com", "123456");
        app.tap("Quán Cà Phê Gió Chiều");
        app.tap("Cài đặt");
        String settings = app.screenText();
        assertTrue(settings.contains("Trần Thị Bình") && settings.contains("mod2@example.com") && settings.contains("Quán Cà Phê Gió Chiều"));
        app.tap("ln_auto_scan");
        // The picker sits in the dialog that ln_auto_scan opens, so it is found by type in the
        // dialog's view tree and its value is set directly.
        AppConsole.find(app.dialog().getWindow().getDecorView(), NumberPicker.class).setValue(5);
        app.tap("OK");
        // The choice is saved under the AUTO_SCAN key in Prefs, the same key ScanTest sets
        // directly; 0 is only the default when the key is absent.
        assertEquals(5, Prefs.getInt("AUTO_SCAN", 0));
        assertTrue(app.screenText().contains("5 giây"));
        app.tap("ln_location");
        // For this moderator the location row opens the place list, and choosing a place returns
        // to the tabs with it.
        assertEquals(SelectLocationActivity.class, app.current().getClass());
        app.tap("Siêu thị Sông Hàn Mart");
        assertEquals(MainActivity.class, app.current().getClass());
        assertTrue(app.screenText().contains("Siêu thị Sông Hàn Mart"));
    }

    @Test
    public void locationRowRegistersAPlaceOnlyForAnOwnerWithout() {
        app.signIn("owner2@example.com", "123456");
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("placeSelected", new PlaceModel("place-1", "Chợ An Hòa", null, null, null));
        app.launch(main);
        app.tap("Cài đặt");
        app.tap("ln_location");
        assertEquals(DKDiaDiem2Activity.class, app.current().getClass());

        // A second driver signs in a second account within the same test. That account has a
        // place, so its location row stays on MainActivity, while the first account's row opened
        // the registration screen.
        AppDriver owner = new AppDriver();
        owner.signIn("owner1@example.com", "123456");
        owner.tap("Quán Cà Phê Gió Chiều");
        owner.tap("Cài đặt");
        owner.tap("ln_location");
        assertEquals(MainActivity.class, owner.current().getClass());
    }

    /**
     * Selects a spinner row by position and settles the driver, so the next step sees the screen
     * after the selection.
     */
    private void pick(String spinnerId, int position) {
        Spinner spinner = app.view(spinnerId);
        spinner.setSelection(position);
        app.settle();
    }
}
