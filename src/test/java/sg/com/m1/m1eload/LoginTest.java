/*
 * Robolectric tests that drive the app's login flow against the test server held by the base
 * class: the login form, the one-time-code screen, the first-login PIN change, terms acceptance
 * and launch routing. Each test types into and clicks real views through base-class helpers, waits
 * for asynchronous server replies by polling, and then asserts which screen was started or which
 * error or dialog text appears. The private helpers at the end build on those steps: submit fills
 * and clicks the login form, codeScreen stops at the code screen once an OTP exists, and logout
 * goes through the drawer. State carries between steps through PrefStore and the server's
 * per-number tokens and OTPs.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import sg.com.m1.m1eload.pro.main.activity.ChangPINActivity;
import sg.com.m1.m1eload.pro.main.activity.FirstAcitivity;
import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferResultActivity;
import store.prefs.core.PrefStore;

public class LoginTest extends AppTestBase {

    /**
     * Exact message expected, as a dialog or as the login error, when a login on another device
     * supersedes the app's token; the two tests that provoke it share it.
     */
    private static final String ELSEWHERE = "This account has logged on another device. Please login again to resume service.";

    @Test
    public void loginWithOtpLandsOnTheAgentsHome() {
        // 81000001 reaches MainActivity and 91000001 with the same PIN reaches TransferActivity,
        // so the landing screen depends on the account; logging out in between keeps the second
        // login from reusing the first session.
        Activity home = login("81000001", "123456");
        assertTrue(home instanceof MainActivity);
        logout(home);
        assertTrue(login("91000001", "123456") instanceof TransferActivity);
    }

    @Test
    public void logoutEndsTheSessionAndLaunchRoutesToLogin() {
        Activity home = login("92000001", "123456");
        assertTrue(logout(home) instanceof LoginActivity);
        // Logout returns the login screen before the server has necessarily handled the request,
        // so the test polls until the server holds no token for the number before relaunching.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.tokenOf("92000001") == null;
            }
        });
        assertTrue(next(launch()) instanceof LoginActivity);
    }

    @Test
    public void launchRoutesByLoginStateAndAge() {
        // No login has happened yet in this test, so launch must go to the login screen.
        assertTrue(next(launch()) instanceof LoginActivity);
        login("91000001", "123456");
        // After a login, launch skips the login screen and goes straight to this account's home.
        assertTrue(next(launch()) instanceof TransferActivity);
        // more than login_day (30) days since the last login
        PrefStore.getInstance().edit().putString("login_time", "2000-01-01").commit();
        assertTrue(next(launch()) instanceof LoginActivity);
    }

    @Test
    public void loginChecksFieldsPinGpsAndNetwork() {
        // An empty PIN is rejected without a server call, so the error is already set when submit
        // returns and no wait is needed.
        Activity empty = submit("81000001", "");
        assertEquals("Invalid mobile number or PIN", text(empty, R.id.login_erro));
        // the server's -99 for a wrong PIN
        Activity wrong = submit("81000001", "654321");
        // A wrong PIN needs a server round trip, hence waitForText; started returns null because
        // no app screen was opened.
        waitForText(wrong, R.id.login_erro, "Invalid mobile number or PIN");
        assertNull(started(wrong));

        // GPS off is checked before any request: the dialog shows gps_content and nothing is
        // started. The provider is enabled again afterwards so the case below fails only for lack
        // of a network.
        LocationManager lm = (LocationManager) wrong.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity gps = submit("81000001", "123456");
        assertEquals(gps.getString(R.string.gps_content), dialogText());
        assertNull(started(gps));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ConnectivityManager cm = (ConnectivityManager) wrong.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the error is shown at once, without a wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = submit("81000001", "123456");
        assertEquals(offline.getString(R.string.no_intent), text(offline, R.id.login_erro));
    }

    @Test
    public void listedVersionGetsTheForcedUpdateDialog() {
        // Configures the server's version reply; the test relies on the running app's Android
        // version being listed in the first argument.
        server.setVersionReply("Android:0.9.0,1.0.0;iOS:1.0.0;", "Android:1.0.1;iOS:1.0.1;");
        final Activity login = submit("81000001", "123456");
        // The dialog appears only after the login and version replies arrive, so its text is
        // polled rather than read once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.getString(R.string.update_dilog_ok).equals(dialogText());
            }
        });
        // A forced update hides the close button, leaving no way to dismiss the dialog, and no
        // screen is started.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.gps_close).getVisibility());
        assertNull(started(login));
    }

    @Test
    public void wrongOtpShowsTheServersMessage() {
        Activity code = codeScreen("81000001", "123456");
        // At this point the progress bar is running and resend is hidden.
        assertEquals(View.VISIBLE, code.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, code.findViewById(R.id.code_resend).getVisibility());
        // Types a code certain to differ from the one the server issued: 000000, or 111111 when
        // 000000 was the real code.
        type(code, R.id.code, "000000".equals(server.lastOtp("81000001")) ? "111111" : "000000");
        click(code, R.id.cod_btn);
        // The error text comes from the server's reply, not from a local resource.
        waitForText(code, R.id.code_erro, "invalid OTP");
        assertNull(started(code));
    }

    @Test
    public void firstLoginChangesThePinAndTheNextLoginNeedsIt() {
        Activity pin = login("81000002", "111111");
        // 81000002's first login lands on ChangPINActivity instead of a home screen.
        assertTrue(pin instanceof ChangPINActivity);
        type(pin, R.id.change_old_pin, "111111");
        // Five digits fail the length check with change_pin_one, read at once, so no server call
        // is involved.
        type(pin, R.id.change_pin_one, "65432");
        type(pin, R.id.change_pin_two, "65432");
        click(pin, R.id.pin_submit);
        assertEquals(pin.getString(R.string.change_pin_one), text(pin, R.id.pin_erro));
        type(pin, R.id.change_pin_one, "654321");
        // Six digits whose repeat differs fail the match check with change_pin_two.
        type(pin, R.id.change_pin_two, "654322");
        click(pin, R.id.pin_submit);
        assertEquals(pin.getString(R.string.change_pin_two), text(pin, R.id.pin_erro));
        type(pin, R.id.change_pin_two, "654321");
        click(pin, R.id.pin_submit);
        // Only valid input reaches the server; success opens TransferResultActivity, whose button
        // leads to the home screen.
        Activity result = next(pin);
        assertTrue(result instanceof TransferResultActivity);
        assertEquals("Your PIN is changed successfully", text(result, R.id.result_content));
        click(result, R.id.result_btn);
        Activity home = next(result);
        assertTrue(home instanceof MainActivity);

        // The screen logout returns keeps the mobile filled in, so only the PIN is typed; the
        // server now refuses the old PIN and accepts the new one.
        Activity old = logout(home);
        type(old, R.id.login_password, "111111");
        click(old, R.id.login_btn);
        waitForText(old, R.id.login_erro, "Invalid mobile number or PIN");
        assertTrue(login("81000002", "654321") instanceof MainActivity);
    }

    @Test
    public void pinChangeFromSettingsChecksTheOldPin() {
        Activity home = login("91000001", "123456");
        // as Settings opens it
        Activity pin = open(new Intent(home, ChangPINActivity.class).putExtra("mark", "seeting"));
        // A wrong old PIN is refused by the server with its own message; the right one succeeds,
        // and the result button returns to TransferActivity, this account's home.
        type(pin, R.id.change_old_pin, "999999");
        type(pin, R.id.change_pin_one, "654321");
        type(pin, R.id.change_pin_two, "654321");
        click(pin, R.id.pin_submit);
        waitForText(pin, R.id.pin_erro, "The old PIN is incorrect");
        type(pin, R.id.change_old_pin, "123456");
        click(pin, R.id.pin_submit);
        Activity result = next(pin);
        assertEquals("Your PIN is changed successfully", text(result, R.id.result_content));
        click(result, R.id.result_btn);
        assertTrue(next(result) instanceof TransferActivity);
    }

    @Test
    public void termsMustBeAcceptedBeforeAgreeLeadsOn() {
        // Mounted external storage lets the policy PDF be written to the file checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity first = login("92000002", "222222");
        // 92000002's login lands on the terms screen, whose WebView loads the user agreement from
        // the server.
        assertTrue(first instanceof FirstAcitivity);
        WebView web = (WebView) first.findViewById(R.id.firsts_content);
        assertEquals(server.baseUrl() + "/static/userAgreement.html", shadowOf(web).getLastLoadedUrl());
        // Agree before the page's box is ticked only shows firsts_erro and starts nothing.
        click(first, R.id.firsts_aress);
        assertEquals(first.getString(R.string.firsts_erro), text(first, R.id.firsts_erro));
        assertNull(started(first));

        // the page's policy link: the PDF is downloaded to the app's file
        Object page = shadowOf(web).getJavascriptInterface("Android");
        final File pdf = new File(Environment.getExternalStorageDirectory(), "M1pdf/M1DataProtectionPolicy.pdf");
        call(page, "skipLinks", String.class, server.baseUrl() + "/static/DataProtectionPolicy.pdf");
        // The download runs asynchronously, so the test waits until more than 100 bytes have been
        // written.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pdf.length() > 100;
            }
        });
        // ticking the page's box, then Agree
        call(page, "showToast", int.class, 1);
        // call has already idled the main looper, so this click sees the ticked state.
        click(first, R.id.firsts_aress);
        Activity home = next(first);
        assertTrue(home instanceof TransferActivity);
        // the server keeps the acceptance: the next login skips the terms
        logout(home);
        assertTrue(login("92000002", "222222") instanceof TransferActivity);
    }

    @Test
    public void closingTheTermsLogsOut() {
        Activity first = login("92000002", "222222");
        // Closing the terms returns to login and also ends the session, since a fresh launch then
        // goes to login too.
        click(first, R.id.firsts_close);
        assertTrue(next(first) instanceof LoginActivity);
        assertTrue(next(launch()) instanceof LoginActivity);
    }

    @Test
    public void expiredSessionLogsInAgainSilentlyWithTheRememberedPin() {
        Activity code = codeScreen("81000001", "123456");
        // remembered, but not as typed
        assertNotEquals("123456", PrefStore.getInstance().getString("_user_pwd", ""));
        // Overwriting the token makes the next request fail as expired; the app logs in again with
        // the remembered PIN and still reaches MainActivity.
        PrefStore.getInstance().edit().putString("token", "expired").commit();
        type(code, R.id.code, server.lastOtp("81000001"));
        click(code, R.id.cod_btn);
        assertTrue(next(code) instanceof MainActivity);
    }

    @Test
    public void expiredSessionWithoutRememberedPinLogsOut() {
        // This path logs in through LaunchActivity rather than codeScreen, and the test relies on
        // it leaving no PIN remembered, so the expired token ends on the login screen with the
        // expiry dialog.
        Activity login = next(launch());
        type(login, R.id.login_name, "81000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn);
        Activity code = next(login);
        waitForOtp("81000001");
        PrefStore.getInstance().edit().putString("token", "expired").commit();
        type(code, R.id.code, server.lastOtp("81000001"));
        click(code, R.id.cod_btn);
        assertTrue(next(code) instanceof LoginActivity);
        assertEquals("Your session has expired", dialogText());
    }

    @Test
    public void loginOnAnotherDeviceSendsTheAppToLogin() throws Exception {
        Activity code = codeScreen("81000001", "123456");
        // another device logs in as the same agent: the app's token now gets -100
        loginElsewhere("81000001");
        type(code, R.id.code, server.lastOtp("81000001"));
        click(code, R.id.cod_btn);
        // The OTP submit carries the superseded token, so the app opens the login screen and shows
        // ELSEWHERE in a dialog.
        assertTrue(next(code) instanceof LoginActivity);
        assertEquals(ELSEWHERE, dialogText());
    }

    @Test
    public void loginOnAnotherDeviceBeforeTheVersionCheckShowsItsMessage() throws Exception {
        Activity login = submit("81000001", "123456");
        // the app's login is made, and before its reply is handled another device logs in
        for (int i = 0; i < 500 && server.tokenOf("81000001") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        loginElsewhere("81000001");
        // Here the message appears as the login screen's error rather than as a dialog, and no
        // screen is started.
        waitForText(login, R.id.login_erro, ELSEWHERE);
        assertNull(started(login));
    }

    // ---------------------------------------------------------------- helpers

    private static Activity launch() {
        // Runs LaunchActivity through its lifecycle with setup(); callers pass it to next to see
        // where it routes.
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /** A login screen with the mobile and PIN typed and the button clicked. */
    private static Activity submit(String mobile, String pin) {
        // Opens a new LoginActivity from the application context, so it needs no earlier screen.
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_name, mobile);
        type(login, R.id.login_password, pin);
        click(login, R.id.login_btn);
        return login;
    }

    private Activity codeScreen(String mobile, String pin) {
        // Also waits for the server's OTP, so callers can read it with server.lastOtp.
        Activity code = loginToCode(mobile, pin);
        waitForOtp(mobile);
        return code;
    }

    private static Activity logout(Activity home) {
        // Opens the drawer first, since the logout entry is clicked from it; next returns the
        // screen logout starts.
        click(home, R.id.title_left_menu);
        // the drawer's unread count is in before logout, as a person sees it
        waitForReplies();
        click(home, R.id.nav_logout);
        return next(home);
    }

    /** The text of the message dialog on top, or null when none is showing. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so a stale dialog from an earlier step is not
        // reported.
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_content);
        return t == null ? null : t.getText().toString();
    }

    /** The next app screen the activity started, skipping system screens (permission request). */
    private static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Loops because each getNextStartedActivity call removes one queued intent, and intents
        // without a component may be queued ahead of the app's own.
        while (i != null && i.getComponent() == null) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    /** Calls the page's JavaScript bridge as the page's script would. */
    private static void call(Object bridge, String name, Class<?> type, Object arg) {
        try {
            // getMethod finds only public methods with exactly this parameter type, so showToast
            // is called with int.class, not Integer.class.
            Method m = bridge.getClass().getMethod(name, type);
            m.setAccessible(true);
            m.invoke(bridge, arg);
        } catch (Exception e) {
            // Any reflection or invocation failure fails the test.
            throw new AssertionError(e);
        }
        // Idles the main looper so work the bridge posts to the UI thread runs before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
