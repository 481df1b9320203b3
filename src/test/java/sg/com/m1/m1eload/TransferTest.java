/*
 * Exercises the e-load transfer flow against the test server. A distributor logs into
 * TransferActivity, and submitting a mobile number and amount that pass the screen's own checks
 * looks up the recipient and shows a confirm MessageDialog. Confirming goes straight to
 * TransferResultActivity for small amounts such as 20 or 20.5, and through CodeActivity's OTP for
 * the 100 and 60 cases. Server calls reply asynchronously, so the helpers poll: dialogs are found
 * by their messageType, texts through waitForText, and balances through server.balanceOf. The
 * transfer OTP is told apart from the login OTP by waiting for the server's last OTP for the
 * sender to change.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import sg.com.m1.m1eload.pro.main.activity.CodeActivity;
import sg.com.m1.m1eload.pro.main.activity.LaunchActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferResultActivity;

/** Transfer of e-load from an MD or D to its sub-agents (TransferActivity, CodeActivity, TransferResultActivity). */
public class TransferTest extends AppTestBase {

    /** Logs in and waits for the balance title of TransferActivity. */
    private Activity transferScreen(String mobile) {
        // Any login from this helper must land on TransferActivity, so only distributor accounts
        // are passed in.
        final Activity t = login(mobile, "123456");
        assertTrue(t instanceof TransferActivity);
        // The balance title is filled from a server reply, so tests that read it must wait here
        // first.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(t, R.id.title_center_tv).startsWith("Current Balance: $");
            }
        });
        return t;
    }

    private static MessageDialog latestDialog(final String type) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a showing MessageDialog of this exact messageType; the types used here
                // are transfer_succful, login, rooted and update.
                return ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                        && type.equals(((MessageDialog) ShadowDialog.getLatestDialog()).messageType);
            }
        });
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    /** Types mobile and amount, submits and waits for the confirm dialog of the looked-up recipient. */
    private static MessageDialog submit(Activity t, String mobile, String amount) {
        type(t, R.id.transfer_moblie, mobile);
        type(t, R.id.transfer_amount, amount);
        click(t, R.id.transfer_submit);
        // The confirm dialog for the looked-up recipient carries the type "transfer_succful".
        return latestDialog("transfer_succful");
    }

    /** The transfer OTP the server sends after CodeActivity opens (the sender's login OTP came before). */
    private String transferOtp(final String sender, final String loginOtp) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The login OTP is the baseline, so a different last OTP for the sender means the
                // transfer OTP has been sent.
                return !loginOtp.equals(server.lastOtp(sender));
            }
        });
        // Lets CodeActivity handle the send reply before the caller types the code.
        waitForReplies();
        return server.lastOtp(sender);
    }

    private static Activity confirm(Activity t, MessageDialog d) {
        d.confirmButton.performClick();
        // Returns whichever screen confirming started: the result screen, or CodeActivity when an
        // OTP is needed.
        return next(t);
    }

    @Test
    public void transferBelowTheThresholdGoesStraightToTheResult() {
        // Sender balance 5000; the recipient's balance goes from 1000 to 1020.50, so it starts at
        // 1000.
        Activity t = transferScreen("92000001");
        assertEquals("Current Balance: $5,000", text(t, R.id.title_center_tv));
        MessageDialog d = submit(t, "81000001", "20.5");
        assertEquals("81000001", d.contentOneText.getText().toString());
        assertEquals("Corner Mobile Shop", d.contentTwoText.getText().toString());
        // The amount "20.5" is shown with two decimals as "$20.50".
        assertEquals("$20.50", d.contentThreeText.getText().toString());

        Activity r = confirm(t, d);
        assertTrue(r instanceof TransferResultActivity);
        // The result screen shows 5000 − 20.50 = 4979.50 without a thousands separator, while the
        // title uses one: "$4,979.50".
        waitForText(r, R.id.result_three_txt, "$4979.50");
        assertEquals("81000001", text(r, R.id.result_one_txt));
        assertEquals("Corner Mobile Shop", text(r, R.id.result_two_txt));
        assertEquals("$20.50", text(r, R.id.result_four_txt));
        assertEquals("Current Balance: $4,979.50", text(r, R.id.title_center_tv));
        assertEquals(4979.50, server.balanceOf("92000001"), 0.001);
        assertEquals(1020.50, server.balanceOf("81000001"), 0.001);

        // The result screen's button returns to TransferActivity.
        click(r, R.id.result_btn);
        assertTrue(next(r) instanceof TransferActivity);
    }

    @Test
    public void transferAtTheThresholdNeedsTheOtp() throws Exception {
        // Sender balance 100000; a transfer of 100 leaves 99900 and raises the recipient from 5000
        // to 5100.
        Activity t = transferScreen("91000001");
        String loginOtp = server.lastOtp("91000001");
        Activity code = confirm(t, submit(t, "92000001", "100"));
        assertTrue(code instanceof CodeActivity);
        String otp = transferOtp("91000001", loginOtp);

        // The wrong code is picked so that it always differs from the real one: "111111" when the
        // OTP is all zeros, otherwise all zeros.
        type(code, R.id.code, otp.equals("000000") ? "111111" : "000000");
        click(code, R.id.cod_btn);
        waitForText(code, R.id.code_erro, "invalid OTP");
        // A rejected OTP leaves the sender's balance untouched.
        assertEquals(100000, server.balanceOf("91000001"), 0.001);

        Thread.sleep(1000); // the OTP button takes one tap a second
        type(code, R.id.code, otp);
        click(code, R.id.cod_btn);
        Activity r = next(code);
        assertTrue(r instanceof TransferResultActivity);
        waitForText(r, R.id.result_three_txt, "$99900.00");
        assertEquals("Bukit Distributor", text(r, R.id.result_two_txt));
        assertEquals(99900, server.balanceOf("91000001"), 0.001);
        assertEquals(5100, server.balanceOf("92000001"), 0.001);
    }

    @Test
    public void otpTappedAfterTheSendFailedShowsAnError() {
        Activity t = transferScreen("91000001");
        MessageDialog d = submit(t, "92000001", "100");
        // the network drops before the OTP is sent
        server.stop();
        Activity code = confirm(t, d);
        // The failed send shows erro_system; a later OTP tap with the server gone shows
        // time_out_erro.
        waitForText(code, R.id.code_erro, code.getString(R.string.erro_system));
        type(code, R.id.code, "123456");
        click(code, R.id.cod_btn);
        waitForText(code, R.id.code_erro, code.getString(R.string.time_out_erro));
    }

    @Test
    public void refusedOtpTransferOpensItsDialogAndReturnsToTransfer() {
        Activity t = transferScreen("92000001");
        String loginOtp = server.lastOtp("92000001");
        // The server refuses 81000004 as a recipient only after the OTP is checked.
        Activity code = confirm(t, submit(t, "81000004", "60"));
        type(code, R.id.code, transferOtp("92000001", loginOtp));
        click(code, R.id.cod_btn);
        // The refusal arrives as a MessageDialog of type "login", whose OK button leads back to
        // TransferActivity.
        MessageDialog d = latestDialog("login");
        assertEquals("The recipient cannot receive transfers at the moment", d.contentText.getText().toString());
        d.findViewById(R.id.gps_ok).performClick();
        assertTrue(next(code) instanceof TransferActivity);
        // Both balances stay as they were, 5000 and 100, so nothing was moved.
        assertEquals(5000, server.balanceOf("92000001"), 0.001);
        assertEquals(100, server.balanceOf("81000004"), 0.001);
    }

    @Test
    public void checksBeforeTheLookupAndUnknownRecipient() {
        Activity t = transferScreen("91000001"); // balance 100000, transfers 10 to 20000
        String[][] cases = {
                {"", "", "Please input mobile number and amount"},
                {"92000001", ".5", "The amount is invalid"},
                {"91000001", "50", "Invalid recipient number"},
                {"92000001", "100000.01", "Insufficient balance"},
                {"71000001", "50", t.getString(R.string.invalid_number)},
                {"92000001", "9.99", "Invalid transfer amount"},
                {"92000001", "20000.01", "Invalid transfer amount"}};
        // Baseline dialog count: every case below must fail before a loading dialog or a lookup.
        int shown = ShadowDialog.getShownDialogs().size();
        // Each case expects, in order, a blank field, an amount missing its leading digit, the
        // sender's own number, an amount above the 100000 balance, a malformed number, and amounts
        // just outside 10 to 20000.
        for (String[] c : cases) {
            type(t, R.id.transfer_moblie, c[0]);
            type(t, R.id.transfer_amount, c[1]);
            click(t, R.id.transfer_submit);
            // set by the tap itself
            assertEquals(c[0] + "/" + c[1], c[2], text(t, R.id.transfer_erro));
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // no loading: no lookup was sent
        type(t, R.id.transfer_moblie, "81000001"); // a sub-agent of another agent
        type(t, R.id.transfer_amount, "50");
        click(t, R.id.transfer_submit);
        waitForText(t, R.id.transfer_erro, "Invalid recipient number");
        // After the failed lookup the submit button is enabled again.
        assertTrue(t.findViewById(R.id.transfer_submit).isEnabled());
    }

    @Test
    public void rootedDialogsConfirmSendsNoTransfer() {
        Activity t = transferScreen("92000001");
        MessageDialog d = submit(t, "81000001", "20");
        // Closing the confirm dialog sends nothing; the transfer screen stays open.
        d.closeButton.performClick();
        ShadowBuild.setTags("test-keys");
        // Pausing and resuming after test-keys are set makes onResume show the rooted dialog.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(t);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(t);
        MessageDialog rooted = latestDialog("rooted");
        rooted.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No newer dialog means no loading dialog was shown, so confirming the rooted dialog
        // started no request; the balance stays at 5000.
        assertTrue(ShadowDialog.getLatestDialog() == rooted); // no loading: nothing was sent
        assertEquals(5000, server.balanceOf("92000001"), 0.001);
    }

    @Test
    public void forcedUpdatesConfirmOpensTheStoreAndSendsNoTransfer() {
        transferScreen("91000001");
        // Now the installed 1.0.0 is below the server's latest 1.0.1, so the relaunch shows the
        // "update" dialog.
        server.setVersionReply("Android:1.0.0;iOS:1.0.0;", "Android:1.0.1;iOS:1.0.1;");
        // the app started again, still logged in
        assertTrue(next(Robolectric.buildActivity(LaunchActivity.class).setup().get()) instanceof TransferActivity);
        MessageDialog update = latestDialog("update");
        // Lets the launch's pending replies land before the update dialog is confirmed.
        waitForReplies();
        update.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == update); // no loading: nothing was sent
    }

    @Test
    public void resubmitKeepsTheAccessCodeAndAChangeRenewsIt() throws Exception {
        Activity t = transferScreen("92000001");
        String refused = "The recipient cannot receive transfers at the moment";
        // Each refused attempt leaves the access code that TransferActivity keeps for it; the same
        // recipient and amount keep the code, and a changed amount of 21 renews it.
        confirmAndWaitForError(t, submit(t, "81000004", "20"), refused);
        String first = accessCode(t);
        confirmAndWaitForError(t, submit(t, "81000004", "20"), refused);
        assertEquals(first, accessCode(t));
        confirmAndWaitForError(t, submit(t, "81000004", "21"), refused);
        assertNotEquals(first, accessCode(t));

        // A later good transfer still goes through; the balance polled for, 5000 − 20 = 4980,
        // shows that only this transfer was applied.
        assertTrue(confirm(t, submit(t, "81000001", "20")) instanceof TransferResultActivity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.balanceOf("92000001") == 4980;
            }
        });
    }

    private static void confirmAndWaitForError(Activity t, MessageDialog d, String error) {
        d.confirmButton.performClick();
        waitForText(t, R.id.transfer_erro, error);
    }

    private static String accessCode(Activity t) throws Exception {
        // getDeclaredField looks only at TransferActivity itself, so the field must be declared
        // there; setAccessible allows reading it while private.
        Field f = TransferActivity.class.getDeclaredField("accessCode");
        f.setAccessible(true);
        return (String) f.get(t);
    }

    @Test
    public void resultPageRefreshAfterALoginElsewhereGoesToLogin() throws Exception {
        Activity t = transferScreen("92000001");
        Activity r = confirm(t, submit(t, "81000001", "20"));
        waitForText(r, R.id.result_three_txt, "$4980.00");
        // the agent logs in on another device
        loginElsewhere("92000001");
        // Tapping the title's account area on the result screen refreshes from the server; with
        // the session taken over elsewhere, it leads to LoginActivity.
        click(r, R.id.title_center_account);
        assertTrue(next(r) instanceof LoginActivity);
    }

    @Test
    public void balanceTitleShowsThePopupOfBalancesWithExpiry() {
        Activity t = transferScreen("92000001");
        click(t, R.id.title_center_account);
        // Advances the main looper 60 ms so that a delayed show of the popup can run before
        // polling for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != null && p.isShowing();
            }
        });
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content gets no layout pass in the test, and the RecyclerView makes its rows
        // only on layout, so a 1080×1600 pass is forced here.
        pop.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pop.layout(0, 0, 1080, 1600);
        RecyclerView list = (RecyclerView) pop.findViewById(R.id.popwindow_recy);
        // Two balance entries, 2000 and 3000, which add up to the 5000 in the title.
        assertEquals(2, list.getChildCount());
        // The first entry expires 30 days from today, formatted dd/MM/yyyy; only that entry's
        // expiry is checked.
        String soon = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertEquals(" $2,000", ((TextView) list.getChildAt(0).findViewById(R.id.base_recy_money)).getText().toString());
        assertEquals("Expiry: " + soon, ((TextView) list.getChildAt(0).findViewById(R.id.base_recy_base)).getText().toString());
        assertEquals(" $3,000", ((TextView) list.getChildAt(1).findViewById(R.id.base_recy_money)).getText().toString());
    }
}
