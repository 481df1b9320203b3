/*
 * Robolectric tests of the retailer's signed-in screens against the test server: top-ups, data and
 * roaming packs, their form checks and results, the bottom tabs, the back key and the balance
 * popup. Static helpers find views by their shown text, wait for asynchronous replies, confirm
 * dialogs and read result texts; home() logs R1 in and waits for the catalogue, and most tests
 * start from it. Balances are asserted both on screen and through server.balanceOf, with R1
 * starting at $1,000. post calls the server directly with R1's token to stand for actions on other
 * devices, which several tests use to expire or end the app's session in mid-flow.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import store.prefs.core.PrefStore;
import stubserver.StubServer;

/** The retailer's screens: home, top-ups, data and roaming packs, result, tabs, balance popup. */
public class RetailTest extends AppTestBase {

    /**
     * Retailer account most tests log in as; its start balance of $1,000 is the base of most
     * expected balances below.
     */
    private static final String R1 = "81000001";

    /** The shown view with exactly this text, or null. */
    static View find(View v, String text) {
        // Invisible views and their whole subtrees are skipped, so a hidden screen with the same
        // text cannot match; the text must be equal, not merely contained.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Searches depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static View waitFor(final View root, final String text) {
        // Polls until the text is shown somewhere under root, then searches once more to return
        // the view.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(root, text) != null;
            }
        });
        return find(root, text);
    }

    /** Waits for the tile showing this text and clicks the item holding it. */
    static void tap(Activity a, String text) {
        View v = waitFor(a.getWindow().getDecorView(), text);
        // The text view itself is often not clickable, so the search climbs to the nearest
        // ancestor with a click listener; the tile must have one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles the main looper so the click's posted work, such as opening a form, runs before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must still be showing before its button is clicked.
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the view is shown with a text other than the earlier one, then returns it. */
    static String shown(final Activity a, final int id, final String earlier) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View v = a.findViewById(id);
                // A missing view counts as empty text, so the wait goes on rather than failing.
                String t = v == null ? "" : ((TextView) v).getText().toString();
                // Requiring a text different from earlier lets a second purchase on the same
                // screen wait for its own result instead of returning the first one.
                return v != null && v.isShown() && t.length() > 0 && !t.equals(earlier);
            }
        });
        return text(a, id);
    }

    static String shown(Activity a, int id) {
        return shown(a, id, "");
    }

    /** Types the number on the purchase form, submits, confirms and returns the result text. */
    static String buy(Activity a, String number) {
        View result = a.findViewById(R.id.result_content);
        // Captures the current result text before submitting, since the result view may still hold
        // an earlier purchase's text.
        String earlier = result == null ? "" : ((TextView) result).getText().toString();
        type(a, R.id.ttransversion_mobile, number);
        click(a, R.id.transversion_submit);
        // The charge is made only after the confirm dialog's gps_aress button is clicked.
        confirm(R.id.gps_aress);
        return shown(a, R.id.result_content, earlier);
    }

    /** Picks today in the roaming form's date picker and returns it as the form shows it. */
    static String beginToday(MainActivity main) {
        click(main, R.id.datatime_bgin_txt);
        // The picker is started for a result: the test opens that intent itself, clicks btn_sure
        // and hands the picker's result code and intent back to main as the system would.
        Intent pick = shadowOf(main).getNextStartedActivity();
        Activity picker = open(pick);
        click(picker, R.id.btn_sure);
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The test expects btn_sure to accept today and the form to show it as dd/MM/yyyy.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** Waits until a reply waits, unhandled, on the main looper. */
    static void replyWaiting() throws InterruptedException {
        // The looper stops being idle once a reply is posted to it but not yet run; the loop never
        // idles the looper itself, so the reply stays unhandled, and it gives up after 500 checks
        // 10 ms apart.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
    }

    static PopupWindow popup() {
        // The latest popup window the application has shown, or null when none has.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void back(Activity a) {
        // Sends the back key straight to onKeyDown, so the activity's own back handling runs.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity home() {
        MainActivity main = (MainActivity) login(R1, "123456");
        // $10 is a catalogue tile, so its appearance means the home list has loaded.
        waitFor(main.getWindow().getDecorView(), "$10");
        return main;
    }

    String post(String path, String type, String body) throws Exception {
        // Calls the server directly with R1's current token in the token header, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", String.valueOf(server.tokenOf(R1)));
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request; an error status makes getInputStream throw,
        // which fails the test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A login outside the app that renews the app's session (its token as oldtoken), so that token expires. */
    void loginOutside(String mobile) throws Exception {
        // The PIN goes through StubServer.encodePin and then URL encoding because the body is form
        // data; every caller's PIN is taken to be 123456.
        post("/login", "application/x-www-form-urlencoded", "username=" + mobile + "&loginType=1&oldtoken=" + server.tokenOf(mobile)
                + "&password=" + URLEncoder.encode(StubServer.encodePin("123456"), "UTF-8"));
    }

    /** Another top-up sold by the retailer on the server, outside the app. */
    void sellElsewhere(String amount) throws Exception {
        // Charges 87654321 on the server under R1's token, lowering the balance without the app
        // knowing; the reply must contain code 0.
        assertTrue(post("/topup/charge", "application/json",
                "{\"mobileNum\":\"87654321\",\"otherAmount\":\"" + amount + "\",\"channel\":\"1\"}").contains("\"code\":0"));
    }

    @Test
    public void homeShowsBalanceCatalogueBadgeAndThreeTabs() {
        MainActivity main = home();
        View root = main.getWindow().getDecorView();
        // $1,000 is R1's start balance, shown with a thousands separator.
        assertEquals("Current Balance: $1,000", text(main, R.id.title_center_menutv));
        assertNotNull(find(root, "Day Pass"));
        assertNotNull(find(root, "Asia Roam"));
        ((RecyclerView) main.findViewById(R.id.top_up_recy)).scrollToPosition(5);
        waitFor(root, "$8 SIM Bonus");
        // The inbox badge is expected to show 4 from the server's reply.
        assertEquals("4", text(main, R.id.nav_inbox_radius));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // login_day, the age limit launch routing uses, is stored asynchronously, so it is
                // polled until it reads 30.
                return PrefStore.getInstance().getInt("login_day", -1) == 30;
            }
        });
        assertTrue(main.findViewById(R.id.mian_buttom_sreen).isShown());
        // Switching to the top-up tab keeps the home tab button shown, and clicking that button
        // brings the catalogue back.
        click(main, R.id.mian_buttom_topup);
        assertTrue(main.findViewById(R.id.mian_buttom_sreen).isShown());
        click(main, R.id.mian_buttom_sreen);
        assertNotNull(find(root, "Day Pass"));
    }

    @Test
    public void topUpADenominationFromHomeChecksTheNumber() {
        MainActivity main = home();
        tap(main, "$20");
        assertEquals("$20", text(main, R.id.transversion_money));
        type(main, R.id.ttransversion_mobile, "61234567");
        click(main, R.id.transversion_submit);
        // 61234567 fails the number check at once, and the error is read without waiting.
        assertEquals(main.getString(R.string.invalid_number), text(main, R.id.transversion_erro));
        // buy types a valid number; $1,000 minus $20 gives $980, checked in the result, on the
        // server and in the title bar.
        assertEquals("Successfully top up $20 for 87654321\nCurrent Balance: $980", buy(main, "87654321"));
        assertEquals(980.0, server.balanceOf(R1), 0.001);
        assertEquals("Current Balance: $980", text(main, R.id.title_center_menutv));
    }

    @Test
    public void specialFromHomeThenBackReturnsHome() {
        MainActivity main = home();
        ((RecyclerView) main.findViewById(R.id.top_up_recy)).scrollToPosition(5);
        tap(main, "$18 SIM Bonus");
        // $1,000 minus 18 leaves $982.
        assertEquals("Successfully top up $18 for 98765432\nCurrent Balance: $982", buy(main, "98765432"));
        assertEquals(982.0, server.balanceOf(R1), 0.001);
        // Back from the result hides it and returns to the home catalogue instead of leaving the
        // activity.
        back(main);
        assertFalse(main.findViewById(R.id.result_content).isShown());
        assertNotNull(find(main.getWindow().getDecorView(), "Day Pass"));
    }

    @Test
    public void topUpTabDenominationAndResultButtonReturnsToTheTab() {
        MainActivity main = home();
        click(main, R.id.mian_buttom_topup);
        tap(main, "$5");
        assertEquals("Successfully top up $5 for 87654321\nCurrent Balance: $995", buy(main, "87654321"));
        assertEquals(995.0, server.balanceOf(R1), 0.001);
        // The result button finishes this MainActivity and starts a new one with flag 1; its other
        // tile shows the top-up tab is open there.
        click(main, R.id.result_btn);
        assertTrue(main.isFinishing());
        Activity again = next(main);
        assertEquals(1, again.getIntent().getIntExtra("flag", 0));
        waitFor(again.getWindow().getDecorView(), "other");
        assertNotNull(find(again.getWindow().getDecorView(), "$5"));
    }

    @Test
    public void otherAmountIsCheckedThenCharged() {
        MainActivity main = home();
        click(main, R.id.mian_buttom_topup);
        tap(main, "other");
        type(main, R.id.top_other_moeny_moblie, "87654321");
        // Each row pairs an amount with the string resource name of the error it must show: empty,
        // 2000 above the $1,000 balance, and 3 and 501 refused as invalid, while 25 below is
        // accepted.
        String[][] refused = {{"", "invalid_amount"}, {"2000", "insufficient_balance"},
                {"3", "invalid_amount"}, {"501", "invalid_amount"}};
        for (String[] r : refused) {
            type(main, R.id.top_other_moeny_amount, r[0]);
            click(main, R.id.top_other_moeny_submit);
            // Resolves the resource by name at run time so the table can hold names; the amount
            // serves as the assertion message.
            int id = main.getResources().getIdentifier(r[1], "string", main.getPackageName());
            assertEquals(r[0], main.getString(id), text(main, R.id.top_other_moeny_erro));
        }
        type(main, R.id.top_other_moeny_amount, "25");
        click(main, R.id.top_other_moeny_submit);
        // Before the charge, the confirm dialog shows the amount in dialog_content_two.
        assertEquals("$25", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_two)).getText().toString());
        confirm(R.id.gps_aress);
        assertEquals("Successfully top up $25 for 87654321\nCurrent Balance: $975", shown(main, R.id.result_content));
        assertEquals(975.0, server.balanceOf(R1), 0.001);
    }

    @Test
    public void otherAmountChargeRetriedOnceAfterTheSessionExpired() throws Exception {
        MainActivity main = home();
        click(main, R.id.mian_buttom_topup);
        tap(main, "other");
        type(main, R.id.top_other_moeny_moblie, "87654321");
        type(main, R.id.top_other_moeny_amount, "30");
        click(main, R.id.top_other_moeny_submit);
        // Clicks confirm without idling, unlike confirm, so the reply can be caught before the
        // main looper runs it.
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_aress).performClick();
        // once the promotion reply waits on the main looper, a renewal of the session expires its token
        replyWaiting();
        loginOutside(R1);
        // $1,000 minus 30 is $970, so the retried charge took the balance down only once.
        assertEquals("Successfully top up $30 for 87654321\nCurrent Balance: $970", shown(main, R.id.result_content));
        assertEquals(970.0, server.balanceOf(R1), 0.001);
    }

    @Test
    public void monthPackFromDataPackTabAndBackFromTheForm() {
        MainActivity main = home();
        click(main, R.id.mian_buttom_datapack);
        waitFor(main.getWindow().getDecorView(), "Day Pass Plus");
        click(main, R.id.pack_radio_mouth);
        tap(main, "12GB");
        // Back from the form hides it without leaving the activity; the pack is then tapped again
        // and bought, and the drop from $1,000 to $982 puts its price at $18.
        back(main);
        assertFalse(main.findViewById(R.id.ttransversion_mobile).isShown());
        tap(main, "12GB");
        assertEquals("Successfully purchased data pack 12GB Monthly 12GB for 87654321\nCurrent Balance: $982",
                buy(main, "87654321"));
        assertEquals(982.0, server.balanceOf(R1), 0.001);
    }

    @Test
    public void roamingPackWithBeginDateThenASecondPurchaseShowsItsOwnResult() {
        MainActivity main = home();
        click(main, R.id.mian_buttom_datapack);
        waitFor(main.getWindow().getDecorView(), "Day Pass Plus");
        click(main, R.id.pack_radio_roam);
        tap(main, "$25");
        // Roaming forms add a begin date and have their own mobile, submit, confirm and error ids.
        String today = beginToday(main);
        assertEquals(today, text(main, R.id.datatime_bgin_txt));
        type(main, R.id.datatime_mobile, "87654321");
        click(main, R.id.datatime_submit);
        confirm(R.id.roam_aress);
        assertEquals("Successfully purchased roaming pack $25 for 87654321\nBegin date: " + today + "\nCurrent Balance: $975",
                shown(main, R.id.result_content));
        assertEquals(975.0, server.balanceOf(R1), 0.001);

        // A second purchase on another form: buy waits for a text different from the roaming
        // result, and $975 minus 2 gives $973.
        click(main, R.id.mian_buttom_sreen);
        tap(main, "Day Pass");
        assertEquals("Successfully purchased data pack 1GB Day Pass for 87654321\nCurrent Balance: $973",
                buy(main, "87654321"));
        assertEquals(973.0, server.balanceOf(R1), 0.001);
    }

    /** Buys for the customer number the server refuses, on the open form, and waits for the reason there. */
    static void refused(Activity a, int mobile, int submit, int button, int error) {
        type(a, mobile, "89990000");
        click(a, submit);
        confirm(button);
        // The reason comes from the server after confirming, so it is waited for.
        waitForText(a, error, "This number cannot be topped up at the moment");
    }

    @Test
    public void aRefusedPurchaseShowsTheReasonOnItsForm() {
        MainActivity main = home();
        tap(main, "$20");
        refused(main, R.id.ttransversion_mobile, R.id.transversion_submit, R.id.gps_aress, R.id.transversion_erro);
        click(main, R.id.mian_buttom_sreen);
        tap(main, "Asia Roam");
        beginToday(main);
        refused(main, R.id.datatime_mobile, R.id.datatime_submit, R.id.roam_aress, R.id.datatime_erro);
        click(main, R.id.mian_buttom_topup);
        tap(main, "other");
        type(main, R.id.top_other_moeny_amount, "25");
        refused(main, R.id.top_other_moeny_moblie, R.id.top_other_moeny_submit, R.id.gps_aress, R.id.top_other_moeny_erro);
        // All three refusals leave R1's balance at $1,000.
        assertEquals(1000.0, server.balanceOf(R1), 0.001);
    }

    @Test
    public void aLoginOnAnotherDeviceDuringATopUpOpensTheLoginScreen() throws Exception {
        MainActivity main = home();
        tap(main, "$20");
        type(main, R.id.ttransversion_mobile, "87654321");
        click(main, R.id.transversion_submit);
        // Clicked without idling, so the charge's reply is still pending when the other login ends
        // the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_aress).performClick();
        // the charge is made; before its reply is handled, a login on another device ends this session
        replyWaiting();
        loginElsewhere(R1);
        // The superseded token takes the app from home to LoginActivity.
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void aRefusedSilentReLoginClosesThePackListsLoading() throws Exception {
        MainActivity main = home();
        // the PIN is changed on another device and the session ends there
        String oldPin = URLEncoder.encode(StubServer.encodePin("123456"), "UTF-8");
        String newPin = URLEncoder.encode(StubServer.encodePin("654321"), "UTF-8");
        // The PIN change and the logout are posted with R1's live token, so the app's remembered
        // PIN no longer matches and its silent re-login is refused.
        post("/agent/resetpersonalpin", "application/x-www-form-urlencoded", "oldpin=" + oldPin + "&pin=" + newPin + "&repeatpin=" + newPin);
        post("/logout", "application/x-www-form-urlencoded", "");
        click(main, R.id.mian_buttom_datapack);
        waitForReplies();
        // After all replies are handled, the pack list's loading dialog must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineStartShowsTheCachedHomeAndCallsNoServer() {
        home();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // offline, no server is reachable; the app is started again
        server.stop();
        // A new launch with the network off and the server stopped must still reach home, show the
        // cached catalogue and report no_intent in home_erro.
        Activity again = next(Robolectric.buildActivity(LaunchActivity.class).setup().get());
        waitFor(again.getWindow().getDecorView(), "$10");
        waitForReplies();
        assertEquals(again.getString(R.string.no_intent), text(again, R.id.home_erro));
    }

    @Test
    public void balancePopupRefreshesTheBalanceAndWorksOffline() throws Exception {
        MainActivity main = home();
        // Sales of 500 and 490 bring R1's balance from $1,000 to $10 on the server only.
        sellElsewhere("500");
        sellElsewhere("490");
        click(main, R.id.title_center_account);
        // Advances the looper's clock by 100 ms so delayed work that opens the popup can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow p = popup();
                // Matches " $10" with its leading space, since find compares whole texts exactly.
                return p != null && p.isShowing() && find(p.getContentView(), " $10") != null;
            }
        });
        // Opening the popup also updated the title bar to the fresh balance.
        assertEquals("Current Balance: $10", text(main, R.id.title_center_menutv));
        popup().dismiss();
        tap(main, "$20");
        // With $10 left, tapping the $20 tile shows Insufficient balance on home without a server
        // round trip.
        assertEquals("Insufficient balance", text(main, R.id.home_erro));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the popup still opens and shows the last known balance.
        click(main, R.id.title_center_account);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow offline = popup();
        assertTrue(offline.isShowing());
        assertNotNull(waitFor(offline.getContentView(), " $10"));
    }

    @Test
    public void roamingPackOfASubAccountRetriedAfterTheSessionExpired() throws Exception {
        String till = "81000003";
        // 81000003 has its own balance: the $8 pack leaves $92, so it starts at $100.
        MainActivity main = (MainActivity) login(till, "123456");
        tap(main, "Asia Roam");
        String today = beginToday(main);
        type(main, R.id.datatime_mobile, "87654321");
        click(main, R.id.datatime_submit);
        // The session is renewed outside before confirming, so the purchase's first request meets
        // an expired token and is retried.
        loginOutside(till);
        confirm(R.id.roam_aress);
        assertEquals("Successfully purchased roaming pack $8 for 87654321\nBegin date: " + today + "\nCurrent Balance: $92",
                shown(main, R.id.result_content));
    }

    @Test
    public void backOnATabExitsOnlyOnASecondPressWithinTwoSeconds() {
        MainActivity main = home();
        // The first back press does not finish the activity; only the second one right after it
        // does.
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
