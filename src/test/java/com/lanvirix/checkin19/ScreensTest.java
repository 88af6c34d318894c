/*
 * Opens each screen directly with the extras its callers pass and asserts the launched activity is
 * the one asked for. It then walks the main tabs and checks that item_help's text views get their
 * Lato typefaces from FontCache. A moderator profile is stored in UserPreferences before each
 * test, because screens read the signed-in user from it. open builds the intent from a Bundle that
 * extras makes out of alternating keys and values.
 */
package com.lanvirix.checkin19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvirix.checkin19.activities.ChangePasswordActivity;
import com.lanvirix.checkin19.activities.CheckInByTicketActivity;
import com.lanvirix.checkin19.activities.CheckInResultActivity;
import com.lanvirix.checkin19.activities.DKDiaDiem1Activity;
import com.lanvirix.checkin19.activities.DKDiaDiem2Activity;
import com.lanvirix.checkin19.activities.DKDiaDiem3Activity;
import com.lanvirix.checkin19.activities.HomeActivity;
import com.lanvirix.checkin19.activities.InfoTicketActivity;
import com.lanvirix.checkin19.activities.MainActivity;
import com.lanvirix.checkin19.activities.SelectLocationActivity;
import com.lanvirix.checkin19.activities.SignInActivity;
import com.lanvirix.checkin19.activities.SimpleScannerActivity;
import com.lanvirix.checkin19.common.FontCache;
import com.lanvirix.checkin19.models.CheckInInfoPlusModel;
import com.lanvirix.checkin19.models.HolderInfoModel;
import com.lanvirix.checkin19.models.PlaceModel;
import com.lanvirix.checkin19.models.PlaceTypeModel;
import com.lanvirix.checkin19.models.TicketInfoModel;
import com.lanvirix.checkin19.models.UserModel;
import com.lanvirix.checkin19.models.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Every screen opens with the extras its callers give it, with its layout, views and resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The place passed as placeSelected to every screen that needs one.
     */
    private final PlaceModel place = new PlaceModel("place-1", "Chợ An Hòa", null, null, null);
    private AppDriver app;

    @Before
    public void signedIn() {
        // Stored before the driver is made so each opened screen finds a signed-in moderator
        // without any sign-in request.
        UserPreferences.getInstance().setMyProfile(RuntimeEnvironment.getApplication(),
                new UserModel("user-1", "moderator", "mod1@example.com", "Nguyễn Văn An", null, null, null, new ArrayList<>()));
        app = new AppDriver();
    }

    private Activity open(Class<? extends Activity> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtras(extras);
        Activity activity = app.launch(intent);
        // Fails if the screen redirected and another activity ended up on top instead.
        assertEquals(screen, activity.getClass());
        return activity;
    }

    /**
     * Pairs run key, value, key, value. An odd count throws ArrayIndexOutOfBoundsException at
     * pairs[i + 1], and no pairs give an empty Bundle.
     */
    private Bundle extras(Object... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            // Integers, booleans and strings all implement Serializable, so they are checked first
            // and stored with their typed puts, matching getIntExtra and the like. Anything else,
            // such as the models, is put as Serializable.
            if (pairs[i + 1] instanceof Integer) {
                bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof Boolean) {
                bundle.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
            } else if (pairs[i + 1] instanceof String) {
                bundle.putString((String) pairs[i], (String) pairs[i + 1]);
            } else {
                bundle.putSerializable((String) pairs[i], (java.io.Serializable) pairs[i + 1]);
            }
        }
        return bundle;
    }

    @Test
    public void everyScreenOpens() {
        open(SignInActivity.class, extras());
        open(DKDiaDiem1Activity.class, extras());
        // Each screen gets what the one before it forwards: the sign-up fields, then the chosen
        // place type together with them.
        open(DKDiaDiem2Activity.class, extras("name", "Chủ Quán", "email", "chu@example.com", "password", "123456"));
        open(DKDiaDiem3Activity.class, extras("placeTypeModelSelected", new PlaceTypeModel("pt-market", "Chợ"),
                "name", "Chủ Quán", "email", "chu@example.com", "password", "123456"));
        open(SelectLocationActivity.class, extras("isFromSettings", true));
        open(HomeActivity.class, extras("placeSelected", place));
        open(SimpleScannerActivity.class, extras("placeSelected", place, "typeCheckIn", 1));
        open(CheckInByTicketActivity.class, extras("placeSelected", place, "typeCheckIn", 2));
        CheckInInfoPlusModel checkIn = new CheckInInfoPlusModel("h1", "t1", "place-1", null, "user-1", null, null, true, "Check in thành công", "Cảnh báo");
        // Covers both branches of the result screen: a success with its check-in model, and below
        // it a refusal with an empty warning plus a last check-in time and place.
        open(CheckInResultActivity.class, extras("isSuccess", true, "successMessage", "Check in thành công",
                "CheckInInfoPlusModel", checkIn, "placeSelected", place, "typeCheckIn", 1));
        open(CheckInResultActivity.class, extras("isSuccess", false, "errorMessage", "Vé đã check in", "warning", "",
                "last_checkin_time", "2021-03-05T14:07:09.000Z", "last_checkin_place", "Chợ An Hòa", "placeSelected", place, "typeCheckIn", 1));
        HolderInfoModel holder = new HolderInfoModel("Trần Thị B", "12 Lê Lợi", "Tổ 3", "Hải Châu 1", "Hải Châu", "Đà Nẵng", "0905000000");
        // A ticket with holder details and a last check-in, in the form the lookup screen receives
        // it.
        open(InfoTicketActivity.class, extras("TicketInfoModel", new TicketInfoModel("t1", "100001", "active", "assigned", "h1", holder,
                null, null, "2021-03-05T14:07:09.000Z", "Chợ An Hòa")));
        open(ChangePasswordActivity.class, extras());
    }

    @Test
    public void mainShowsEveryTab() {
        open(MainActivity.class, extras("placeSelected", place));
        // MainActivity opens on the home tab with the selected place. Each tap below switches tab
        // by its label and checks a view that tab owns.
        assertTrue(app.screenText().contains("Chợ An Hòa"));
        app.tap("Thống kê");
        assertTrue(app.view("count_date_tv").isShown());
        app.tap("Trợ giúp");
        assertTrue(app.view("hotlineButton").isShown());
        app.tap("Cài đặt");
        assertTrue(app.screenText().contains("mod1@example.com"));
        app.tap("Trang chủ");
        assertTrue(app.view("checkInButton").isShown());
    }

    @Test
    public void latoTextTakesTheFontOfItsStyle() {
        Activity activity = open(SignInActivity.class, extras());
        // Inflated with the activity's context and no parent, only to read the typefaces its text
        // views end up with.
        View row = LayoutInflater.from(activity).inflate(R.layout.item_help, null);
        Typeface regular = FontCache.getTypeface("fonts/Lato-Regular.ttf", activity);
        Typeface bold = FontCache.getTypeface("fonts/Lato-Bold.ttf", activity);
        assertNotNull(regular);
        assertNotNull(bold);
        // assertSame, not assertEquals: the views must hold the very Typeface objects FontCache
        // returns, regular for the contact name and bold for the phone.
        assertSame(regular, ((TextView) row.findViewById(R.id.tv_contact_name)).getTypeface());
        assertSame(bold, ((TextView) row.findViewById(R.id.tv_contact_phone)).getTypeface());
    }
}
