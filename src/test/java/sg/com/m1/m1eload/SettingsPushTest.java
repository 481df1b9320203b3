/*
 * Drives the settings, About, terms, navigation drawer, push notification, push token,
 * rooted-device and PdfActivity screens under Robolectric, logging in through the inherited login
 * helper and checking started intents, dialogs, header texts and posted notifications against the
 * test server. The helpers chain together. tapDrawer opens the drawer, clicks a header item and
 * returns the intent that click started; assertOpens checks it, or open turns it into a running
 * screen. aboutWithServerVersion sets the server's version reply before logging in, so it is in
 * place when About asks, then waits for About's loading dialog to go. Notifications are read from
 * the shadowed NotificationManager under the id the messaging service posts with.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.inbox.activity.InboxActivity;
import sg.com.m1.m1eload.pro.main.activity.ChangPINActivity;
import sg.com.m1.m1eload.pro.inbox.activity.InboxDetailActivity;
import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.activity.PdfActivity;
import sg.com.m1.m1eload.pro.mine.activity.AboutActivity;
import sg.com.m1.m1eload.pro.mine.activity.HistoryActivity;
import sg.com.m1.m1eload.pro.mine.activity.SettingActivity;
import sg.com.m1.m1eload.pro.mine.activity.UserAgreementActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import store.prefs.core.PrefStore;

/** Settings, About, Terms, the drawer, push notifications and token, the rooted dialog, PdfActivity. */
public class SettingsPushTest extends AppTestBase {

    /**
     * Retailer account: its login lands on MainActivity, and its drawer header shows "R" with the
     * home and top-up items.
     */
    private static final String R_MOBILE = "81000001";
    /**
     * Distributor account: its login lands on TransferActivity, and its drawer header shows "MD"
     * with only the transfer item among the retail ones.
     */
    private static final String MD_MOBILE = "91000001";

    // ------------------------------------------------------------------ helpers

    private static View header(Activity a) {
        // The drawer's items are views inside the NavigationView's first header view, not menu
        // items, so every lookup goes through getHeaderView(0).
        return ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Opens the drawer with the title's menu button and taps an item; returns the intent it started. */
    private static Intent tapDrawer(Activity a, int item) {
        click(a, R.id.title_left_menu);
        // Lets outstanding server replies settle after the drawer opens and before the item is
        // clicked.
        waitForReplies();
        header(a).findViewById(item).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // intents not yet read; if the click started nothing, the assert fails the test here.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started != null);
        return started;
    }

    private static void assertOpens(Intent started, Class<?> screen) {
        // Compares only the target class name; callers check any extras separately.
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static int visibility(Activity a, int item) {
        return header(a).findViewById(item).getVisibility();
    }

    private static String headerText(Activity a, int id) {
        return ((TextView) header(a).findViewById(id)).getText().toString();
    }

    private Activity settings(Activity home) {
        // Reaches Settings through the drawer, so the screen passed in must have the drawer and
        // its menu button.
        return open(tapDrawer(home, R.id.nav_settings));
    }

    /** Logs in, opens About through Settings with the server on this latest version, and waits for its reply. */
    private BaseActivity aboutWithServerVersion(String version) {
        // Only the second string, the latest version, changes between callers; the first stays at
        // 0.9.0 for both platforms.
        server.setVersionReply("Android:0.9.0;iOS:0.9.0;", version);
        Activity setting = settings(login(R_MOBILE, "123456"));
        click(setting, R.id.setting_about);
        final BaseActivity about = (BaseActivity) next(setting);
        // Polls until About's loading dialog was never made or is hidden again, so the version
        // reply has been handled before the caller taps update.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return about.loadingDialog == null || !about.loadingDialog.isShowing();
            }
        });
        return about;
    }

    private static Dialog dialog() {
        // Returns the most recently shown dialog in the sandbox, so callers read it straight after
        // the click that opened it.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ZTEFirebaseMessagingService messagingService() {
        // create() runs the service's onCreate so that tests can call onMessageReceived on it
        // directly, with no message delivery involved.
        return Robolectric.buildService(ZTEFirebaseMessagingService.class).create().get();
    }

    // ------------------------------------------------------------------ settings, terms, about

    @Test
    public void settingsOpenChangePinTermsAndAbout() {
        Activity setting = settings(login(R_MOBILE, "123456"));
        assertTrue(setting instanceof SettingActivity);

        // Change PIN is only checked as a started intent; the screen itself is never opened.
        click(setting, R.id.setting_chang_pin);
        Intent pin = shadowOf(setting).getNextStartedActivity();
        assertOpens(pin, ChangPINActivity.class);
        // ChangPINActivity is told where it was opened from by this "mark" extra, with the value
        // spelled as the app sends it.
        assertEquals("seeting", pin.getStringExtra("mark"));

        click(setting, R.id.setting_terms);
        Activity terms = next(setting);
        assertTrue(terms instanceof UserAgreementActivity);
        // The terms page is loaded from the test server's base URL.
        WebView web = (WebView) terms.findViewById(R.id.agreen_content);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/static/userAgreement.html", page);
        // The shadow WebView loads nothing, so the page-finished callback is fired by hand; the
        // client answers by loading a javascript URL, which idle() lets run on the main looper.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        idle();
        assertEquals("javascript:footerShow(2)", shadowOf(web).getLastLoadedUrl());

        click(setting, R.id.setting_about);
        assertTrue(next(setting) instanceof AboutActivity);
    }

    /**
     * Plays the system side of startActivityIfNeeded (the store app is there and gets the intent),
     * which Robolectric does not record. Set for every test in robolectric.properties: a shadow
     * set per test is not applied after tests without it in the same sandbox.
     */
    @Implements(Activity.class)
    public static class StoreHostShadow extends ShadowActivity {
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            // Forwarding to startActivity puts the intent in the shadow's started-activity queue,
            // where the tests can read the store intent; returning true tells the caller the
            // intent was handled.
            realActivity.startActivity(intent);
            return true;
        }
    }

    @Test
    public void aboutOffersANewerServerVersionFromTheStore() {
        // The server's latest 1.0.1 is above the installed 1.0.0 shown in about_version, so the
        // update dialog offers the store.
        BaseActivity about = aboutWithServerVersion("Android:1.0.1;iOS:1.0.1;");
        assertEquals("1.0.0", text(about, R.id.about_version));

        click(about, R.id.about_update);
        Dialog d = dialog();
        assertEquals(about.getString(R.string.update_dilog_ok), dialogText(d, R.id.dialog_content));
        // With an update on offer the dialog also shows its close button, giving the user a way to
        // decline.
        assertEquals(View.VISIBLE, d.findViewById(R.id.gps_close).getVisibility());
        // Confirming starts a market intent for the app's package and dismisses the dialog.
        d.findViewById(R.id.gps_aress).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("market://details?id=sg.com.m1.m1eload", store.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void aboutOnAnOlderServerVersionSaysNoUpdate() {
        // the major part decides: 1.0.0 installed is newer than 0.9.9
        BaseActivity about = aboutWithServerVersion("Android:0.9.9;iOS:0.9.9;");

        click(about, R.id.about_update);
        Dialog d = dialog();
        assertEquals(about.getString(R.string.update_dilog_no), dialogText(d, R.id.dialog_content));
        // With nothing newer there is only the one button, and confirming it just closes the
        // dialog and starts nothing.
        assertEquals(View.GONE, d.findViewById(R.id.gps_close).getVisibility());
        d.findViewById(R.id.gps_aress).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        assertFalse(d.isShowing());
    }

    // ------------------------------------------------------------------ push

    @Test
    public void pushNotificationOpensTheAppThenTheInbox() {
        // Logging in first means the tap later leads from LaunchActivity to the home screen and
        // not to login.
        login(R_MOBILE, "123456");
        // A data message with a title: the fixed "eLoad Notification" becomes the content title
        // and the title value becomes the content text.
        messagingService().onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("title", "New data packs"), null));

        Notification n = shadowOf(notifications()).getNotification(ZTEFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("eLoad Notification", shadowOf(n).getContentTitle().toString());
        assertEquals("New data packs", shadowOf(n).getContentText().toString());
        // getSavedIntent gives the intent the PendingIntent wraps: LaunchActivity with isFromPush
        // set to 1.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertOpens(tap, LaunchActivity.class);
        assertEquals(1, tap.getIntExtra("isFromPush", 0));

        // setup() runs create, start and resume, which is when the existing comment's cancel
        // happens.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        // returning to a screen cancels the notification
        assertNull(shadowOf(notifications()).getNotification(ZTEFirebaseMessagingService.NOTIFICATION_ID));
        Activity home = next(launch);
        assertTrue(home instanceof MainActivity);
        // The home screen opens the inbox on its own for a push start, after a delay, so the
        // started intent is polled for.
        assertOpens(waitStarted(home), InboxActivity.class);
    }

    private static Intent waitStarted(final Activity a) {
        // A one-element array lets the anonymous Callable hand the intent back; each poll takes
        // the next queued intent, and the first one found is returned.
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(a).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void pushMessagesWithoutATitlePostNothingAndANotificationBodyIsShown() {
        ZTEFirebaseMessagingService service = messagingService();
        // Data holding only "id" and no "title" posts nothing at all.
        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("id", "12"), null));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // No data but a notification body: the body is posted as the content text under the same
        // notification id.
        service.onMessageReceived(new RemoteMessage("sender", null, "Your balance is low"));
        Notification n = shadowOf(notifications()).getNotification(ZTEFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Your balance is low", shadowOf(n).getContentText().toString());
    }

    @Test
    public void refreshedPushTokenIsSentAtTheNextLogin() {
        // The token is set before the refresh is fired; the assert shows it reaches the server
        // with the next login, stored against that mobile number.
        FirebaseInstanceId.getInstance().setToken("push-token-7");
        Robolectric.buildService(ZTEFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        login(R_MOBILE, "123456");
        assertEquals("push-token-7", server.deviceTokenOf(R_MOBILE));
    }

    // ------------------------------------------------------------------ drawer

    @Test
    public void retailerDrawerShowsTheAgentAndOpensEachScreen() {
        final Activity home = login(R_MOBILE, "123456");
        // 4 unread messages for this agent in the seed
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "4".equals(headerText(home, R.id.nav_inbox_radius));
            }
        });
        assertEquals(View.VISIBLE, visibility(home, R.id.nav_inbox_radius));
        assertRetailerDrawer(home);
        // Settings shows the same header, filled for the same agent, as the home screen.
        assertRetailerDrawer(settings(home));

        assertOpens(tapDrawer(home, R.id.nav_tan_history), HistoryActivity.class);
        assertOpens(tapDrawer(home, R.id.nav_inbox), InboxActivity.class);
        Intent topUp = tapDrawer(home, R.id.nav_top_up);
        assertOpens(topUp, MainActivity.class);
        // Top up and data pack both open MainActivity and differ only in the flag extra: 1 for top
        // up, 2 for data pack.
        assertEquals(1, topUp.getIntExtra("flag", 0));
        assertEquals(2, tapDrawer(home, R.id.nav_datapack).getIntExtra("flag", 0));
        // Home is opened for real so that logout is tapped from the fresh MainActivity.
        Activity main = open(tapDrawer(home, R.id.nav_home));
        assertTrue(main instanceof MainActivity);
        assertOpens(tapDrawer(main, R.id.nav_logout), LoginActivity.class);
        // Logging out opens LoginActivity and writes "no" to the is_login preference.
        assertEquals("no", PrefStore.getInstance().getString("is_login", ""));
    }

    private void assertRetailerDrawer(Activity a) {
        assertEquals(R_MOBILE, headerText(a, R.id.nav_account));
        assertEquals("Corner Mobile Shop", headerText(a, R.id.nav_top_two));
        assertEquals("R", headerText(a, R.id.nav_top_one));
        // A retailer's drawer hides transfer and shows home and top up.
        assertEquals(View.GONE, visibility(a, R.id.nav_transfer));
        assertEquals(View.VISIBLE, visibility(a, R.id.nav_home));
        assertEquals(View.VISIBLE, visibility(a, R.id.nav_top_up));
    }

    @Test
    public void distributorDrawerHidesRetailItems() {
        // A distributor logs straight into TransferActivity and not MainActivity.
        Activity transfer = login(MD_MOBILE, "123456");
        assertTrue(transfer instanceof TransferActivity);
        assertDistributorDrawer(transfer);
        assertDistributorDrawer(settings(transfer));
        // The inbox detail screen is opened with the agreement page as its URL, only to check that
        // its drawer header is also filled for the distributor.
        Intent detail = new Intent(transfer, InboxDetailActivity.class).putExtra("url", server.baseUrl() + "/static/userAgreement.html");
        assertDistributorDrawer(open(detail));
        // From TransferActivity the transfer item opens TransferActivity again.
        assertOpens(tapDrawer(transfer, R.id.nav_transfer), TransferActivity.class);
    }

    private void assertDistributorDrawer(Activity a) {
        assertEquals(MD_MOBILE, headerText(a, R.id.nav_account));
        assertEquals("Harbour Master Distributor", headerText(a, R.id.nav_top_two));
        assertEquals("MD", headerText(a, R.id.nav_top_one));
        assertEquals(View.GONE, visibility(a, R.id.nav_home));
        assertEquals(View.GONE, visibility(a, R.id.nav_top_up));
        assertEquals(View.GONE, visibility(a, R.id.nav_datapack));
        assertEquals(View.VISIBLE, visibility(a, R.id.nav_transfer));
    }

    // ------------------------------------------------------------------ rooted device, PdfActivity

    @Test
    public void rootedDeviceGetsTheBlockingDialogOnLoginHomeAndTransfer() {
        // a build signed with test keys, as rooted custom ROMs have it
        ShadowBuild.setTags("test-keys");
        // Not yet logged in, LaunchActivity forwards to LoginActivity, and the rooted dialog
        // already shows there.
        Activity login = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        assertTrue(login instanceof LoginActivity);
        assertRootedDialog(login);
        Activity home = login(R_MOBILE, "123456");
        assertTrue(home instanceof MainActivity);
        assertRootedDialog(home);
        // Logs the retailer out so that the distributor can log in next and be checked on
        // TransferActivity.
        tapDrawer(home, R.id.nav_logout);
        Activity transfer = login(MD_MOBILE, "123456");
        assertTrue(transfer instanceof TransferActivity);
        assertRootedDialog(transfer);
    }

    private static void assertRootedDialog(Activity a) {
        Dialog d = dialog();
        assertTrue(d.isShowing());
        // The dialog cannot be cancelled, so the user cannot get past it to the screen.
        assertFalse(shadowOf(d).isCancelable());
        assertEquals(a.getString(R.string.rooted_dilog_content), dialogText(d, R.id.dialog_content));
        // Its only button closes the dialog and moves the whole task to the back.
        d.findViewById(R.id.gps_aress).performClick();
        assertFalse(d.isShowing());
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void pdfActivityOpensAndItsDownloadEndsOnTheFailurePath() {
        // a phone with its storage mounted; the pdfUrl host does not resolve on the test machine
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() starts the download at once; the toast text is then polled for, since the
        // failure is reported from another thread.
        Activity pdf = Robolectric.buildActivity(PdfActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "System is unavailable, please try again later.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failure only shows a toast; PdfActivity stays open.
        assertFalse(pdf.isFinishing());
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as the javascript load posted from
        // onPageFinished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
