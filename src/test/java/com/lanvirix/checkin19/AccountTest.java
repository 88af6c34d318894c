/*
 * Runs the account flows end to end under Robolectric: signing in, signing up, changing the
 * password, logging out, and being sent back to sign-in by a token the server does not know. Each
 * test drives the real screens through AppDriver, which talks to the local ApiServer loaded from
 * its seed file. It then checks the screen reached, the dialog text and what UserPreferences
 * stored. The server lives as long as the JVM, so a change one test makes, such as mod3's new
 * password, stays for the tests that run after it.
 */
package com.lanvirix.checkin19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lanvirix.checkin19.activities.DKDiaDiem1Activity;
import com.lanvirix.checkin19.activities.DKDiaDiem2Activity;
import com.lanvirix.checkin19.activities.MainActivity;
import com.lanvirix.checkin19.activities.SelectLocationActivity;
import com.lanvirix.checkin19.activities.SignInActivity;
import com.lanvirix.checkin19.activities.ChangePasswordActivity;
import com.lanvirix.checkin19.models.UserPreferences;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account jobs through the app's screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh AppDriver with an
     * empty screen stack and the server's answer settings reset.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Test
    public void signInStoresTheProfileAndOpensThePlaceChoice() {
        assertEquals(SelectLocationActivity.class, app.signIn("mod1@example.com", "123456").getClass());
        assertEquals("Nguyễn Văn An", UserPreferences.getInstance().getMyProfile(context).getFull_name());
        // Signing in must not leave the typed password in the app's Checkin19 preferences file.
        assertFalse(context.getSharedPreferences("Checkin19", 0).contains("password"));
        // The place list arrives after the screen opens, so this polls for up to 15 seconds
        // instead of reading the screen once.
        assertTrue(app.waitUntil(() -> app.screenText().contains("Nhà hàng Biển Đông")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        assertEquals(SignInActivity.class, app.signIn("mod1@example.com", "wrong").getClass());
        // The dialog must show the message text from the server's refusal.
        assertEquals("Email hoặc mật khẩu không đúng", app.dialogMessage());
        assertEquals("", UserPreferences.getInstance().getToken(context));
    }

    @Test
    public void signUpOpensThePlaceTypes() {
        app.launchApp();
        app.tap("tv_sign_up");
        app.type("edt_full_name", "Chủ Mới");
        app.type("edt_email", "moi@example.com");
        app.type("edt_password", "123456");
        app.tap("btn_sign_up");
        assertEquals(DKDiaDiem2Activity.class, app.current().getClass());
        // The profile saved after sign-up carries the owner role, and the entered email reaches
        // the next screen as its email extra.
        assertEquals("owner-place", UserPreferences.getInstance().getMyProfile(context).getRole());
        assertEquals("moi@example.com", app.current().getIntent().getStringExtra("email"));
        assertFalse(context.getSharedPreferences("Checkin19", 0).contains("password"));
    }

    @Test
    public void signUpWithATakenEmailIsRefused() {
        app.launch(new Intent(context, DKDiaDiem1Activity.class));
        app.type("edt_full_name", "Ai Đó");
        app.type("edt_email", "mod2@example.com");
        app.type("edt_password", "123456");
        app.tap("btn_sign_up");
        assertEquals(DKDiaDiem1Activity.class, app.current().getClass());
        assertEquals("Email mod2@example.com đã được sử dụng", app.dialogMessage());
        // A refused sign-up stays on the first registration screen and saves no profile.
        assertNull(UserPreferences.getInstance().getMyProfile(context));
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() {
        openSettings("mod3@example.com", "123456");
        app.tap("ln_change_password");
        assertEquals(ChangePasswordActivity.class, app.current().getClass());
        app.type("edt_current_password", "123456");
        app.type("edt_new_password", "654321");
        app.type("edt_confirm_password", "654321");
        app.tap("btn_change_password");
        assertEquals("Đổi mật khẩu thành công!", app.dialogMessage());

        // Each sign-in gets its own AppDriver, so it starts on an empty stack rather than on top
        // of the settings screen.
        assertEquals(SignInActivity.class, new AppDriver().signIn("mod3@example.com", "123456").getClass());
        assertEquals(SelectLocationActivity.class, new AppDriver().signIn("mod3@example.com", "654321").getClass());
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongCurrent() {
        app.signIn("mod2@example.com", "123456");
        app.launch(new Intent(context, ChangePasswordActivity.class));
        app.tap("btn_change_password");
        assertEquals("Hãy điền đầy đủ thông tin đổi mật khẩu!", app.dialogMessage());
        app.type("edt_current_password", "123456");
        app.type("edt_new_password", "abcdef");
        app.type("edt_confirm_password", "abcdeg");
        app.tap("btn_change_password");
        assertEquals("Mật khẩu mới không giống nhau.", app.dialogMessage());
        // The new password field still holds abcdef from the step before. Once confirm is set to
        // match it, only the current password is wrong.
        app.type("edt_current_password", "000000");
        app.type("edt_confirm_password", "abcdef");
        app.tap("btn_change_password");
        assertEquals("Mật khẩu hiện tại không đúng!", app.dialogMessage());
    }

    @Test
    public void logOutDeletesTheDeviceTokenAndClearsTheAccount() throws Exception {
        openSettings("mod1@example.com", "123456");
        String pushToken = FirebaseMessaging.getInstance().getToken().getResult();
        // The test registers the device's push token with the server itself, so the logout has a
        // stored token to remove.
        assertEquals(200, AppDriver.callApi("POST", "/api/v1/deviceTokens", UserPreferences.getInstance().getToken(context),
                "{\"token\":\"" + pushToken + "\",\"platform\":\"android\"}").getResponseCode());
        app.tap("ln_logout");
        app.tap("Có");
        assertEquals(SignInActivity.class, app.current().getClass());
        assertEquals("", UserPreferences.getInstance().getToken(context));
        assertNull(UserPreferences.getInstance().getMyProfile(context));
        // A 404 when deleting the same token afterwards shows that the logout already removed it.
        assertEquals(404, AppDriver.callApi("DELETE", "/api/v1/deviceTokens/token/" + pushToken, null, null).getResponseCode());
    }

    @Test
    public void anUnknownTokenOnAListLogsOut() {
        // The server does not know this token, so opening the list must end in the other-device
        // dialog and then the sign-in screen.
        UserPreferences.getInstance().setToken(context, "used-on-another-device");
        app.launch(new Intent(context, SelectLocationActivity.class));
        assertEquals("You have logged in to another device.", app.dialogMessage());
        app.tap("OK");
        assertEquals(SignInActivity.class, app.current().getClass());
    }

    @Test
    public void refusalsWithoutABodyGiveTheDefaultMessages() {
        // From here on, refusals come without a body, so each message checked is the app's own
        // fallback. The sign-in fallback differs by one word from the server's message in
        // wrongPasswordShowsTheServersMessage.
        AppDriver.api().bodilessFailures = true;
        app.signIn("mod1@example.com", "wrong");
        assertEquals("Email hoặc mật khẩu chưa đúng", app.dialogMessage());
        // This sign-in is expected to succeed, which gives the password screen a signed-in
        // account.
        app.signIn("mod2@example.com", "123456");
        app.launch(new Intent(context, ChangePasswordActivity.class));
        app.type("edt_current_password", "000000");
        app.type("edt_new_password", "abcdef");
        app.type("edt_confirm_password", "abcdef");
        app.tap("btn_change_password");
        assertEquals("Mật khẩu hiện tại không đúng!", app.dialogMessage());
        UserPreferences.getInstance().setToken(context, "used-on-another-device");
        app.launch(new Intent(context, SelectLocationActivity.class));
        assertEquals("You have logged in to another device.", app.dialogMessage());
    }

    /**
     * Signs in, waits for the place list and opens the place shown as Chợ An Hòa into
     * MainActivity. It then taps the view showing Cài đặt.
     */
    private void openSettings(String email, String password) {
        app.signIn(email, password);
        assertTrue(app.waitUntil(() -> app.screenText().contains("Chợ An Hòa")));
        app.tap("Chợ An Hòa");
        assertEquals(MainActivity.class, app.current().getClass());
        app.tap("Cài đặt");
    }
}
