/*
 * Drives the History and Inbox screens end to end against the test server, reaching them through
 * login and the drawer. History tests check rows built from the server's records, the empty and
 * offline texts, and a reused row whose time is missing. Inbox tests check unread marks, badges,
 * swipe and bulk delete, paging and refresh by pulling, recovery after failed loads, and deletes
 * the server refuses. Helpers read a list's laid-out child rows, mark bold subjects with *, send
 * synthetic touch drags to the pull view, and switch ip_port between the server and a dead
 * address.
 */
package sg.com.m1.m1eload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import de.greenrobot.event.EventBus;

import sg.com.m1.m1eload.pro.inbox.activity.InboxDetailActivity;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.ResponseCallback;
import sg.com.m1.m1eload.view.list.AbPullToRefreshView;
import store.prefs.core.PrefStore;

public class HistoryInboxTest extends AppTestBase {

    /**
     * Robolectric's own TabHost shadow keeps tab indicators out of the TabWidget; these two empty
     * shadows (set for every test in robolectric.properties) let the framework's TabHost run, as on a device.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    /**
     * Each test is a fresh app process: screens of earlier tests are never destroyed here, so
     * their fragments would still take the inbox events of the process-wide EventBus.
     */
    @Before
    public void freshEventBus() throws Exception {
        // With defaultInstance cleared, the next EventBus.getDefault() builds a new bus, so
        // subscribers registered in earlier tests no longer receive this test's posts.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the drawer with the title's menu button and taps an entry of its header. */
    private static Activity fromDrawer(Activity home, int entry) {
        // click idles the looper, so the drawer is open before its entry is tapped; next() then
        // follows the screen that entry starts.
        click(home, R.id.title_left_menu);
        click(home, entry);
        return next(home);
    }

    private static void waitFor(final View v, final int visibility) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return v.getVisibility() == visibility;
            }
        });
    }

    /** The History screen's rows once loaded, laid out. */
    private static RecyclerView historyRows(Activity history) {
        // A RecyclerView creates child rows only during layout, so once an adapter is set the list
        // is measured and laid out by hand. At 480x4000 px every row of these short lists is bound
        // at once, where getChildAt can reach it.
        final RecyclerView list = (RecyclerView) history.findViewById(R.id.history_recy);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Activity openInbox(String mobile) {
        Activity inbox = fromDrawer(login(mobile, "123456"), R.id.nav_inbox);
        // login has already waited for replies; this then waits until the information list has
        // laid-out rows.
        waitForRows(inbox, R.id.information_recy);
        return inbox;
    }

    private static ListView waitForRows(Activity a, int listId) {
        final ListView list = (ListView) a.findViewById(listId);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both counts are checked because the adapter can hold items before layout has
                // created any child view for row() or subjects() to read.
                return list.getChildCount() > 0 && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /** Subjects of the shown rows, "*" marking the bold (unread) ones. */
    private static String subjects(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        // a changed list is laid out again at the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Only laid-out children are read, so rows scrolled out of view are missing from the
        // result. For example, two rows A (bold) and B give "A*|B|". Bold is judged by identity
        // with Typeface.DEFAULT_BOLD.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.promotion_content);
            b.append(t.getText()).append(t.getTypeface() == Typeface.DEFAULT_BOLD ? "*" : "").append('|');
        }
        return b.toString();
    }

    private static void waitForSubjects(final Activity a, final int listId, final String expected) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return subjects(a, listId).equals(expected);
            }
        });
    }

    private static void waitForCount(final ListView list, final int count) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    private static View row(Activity a, int listId, String subject) {
        ListView list = (ListView) a.findViewById(listId);
        // a changed list is laid out again at the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Returns the first laid-out row whose subject matches exactly. If none matches, the error
        // names the subject.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (subject.equals(((TextView) row.findViewById(R.id.promotion_content)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + subject);
    }

    private static void tapRow(Activity a, String subject) {
        // Clicks the row's linear child rather than the row view, then idles so the posted work
        // runs.
        row(a, R.id.information_recy, subject).findViewById(R.id.linear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "Notice" dialog a tapped message opens, once its reply is in. */
    private static Dialog notice() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring dialog_content stops a different dialog that happens to be the latest
                // from passing the check.
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_content) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** A finger put down at (x0,y0) of the view, moved to (x1,y1) and lifted. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share the down time t, and the five moves at 10 ms steps split the path
        // evenly. From (250,20) to (30,20) the moves pass x = 206, 162, 118, 74, 30.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idles 500 ms of looper time, so scrolling and delayed callbacks that the gesture started
        // can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Slides the row left to show its Delete button and taps it. */
    private static void slideAndDelete(Activity a, String subject) {
        View row = row(a, R.id.information_recy, subject);
        // A 220 px drag to the left; the row then has to be scrolled by at least its Delete
        // button's width before that button is clicked.
        drag(row, 250, 20, 30, 20);
        assertTrue("Delete shown", row.getScrollX() >= row.findViewById(R.id.btn_delete).getWidth());
        row.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to the row, then pulls its refresh view down (dy > 0) or up (dy < 0). */
    private static void pull(Activity a, int listId, int row, int dy) {
        ListView list = (ListView) a.findViewById(listId);
        // setSelection brings the given row into view before the drag. Row 14 is the last row of a
        // full first page of 15.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The ListView's parent is taken as the pull-to-refresh view that receives the drag.
        View pull = (View) list.getParent();
        // A pull down runs from y=50 to 50+dy, and a pull up from y=450 to 450+dy; with dy=-300
        // that is 450 to 150.
        drag(pull, 100, dy > 0 ? 50 : 450, 100, dy > 0 ? 50 + dy : 450 + dy);
    }

    /** Points the app at the server, or at an address where nothing listens, as when the server can't be reached. */
    private void serverReachable(boolean reachable) {
        PrefStore.getInstance().edit().putString("ip_port", reachable ? server.baseUrl() : "http://127.0.0.1:1").commit();
    }

    /**
     * Opens the inbox on a tab while the server can't be reached, pulls up before any page came,
     * then pulls down once the server is back: the first page shows.
     */
    private Activity openedOfflineThenReloaded(int tab, int listId) {
        Activity home = login("81000001", "123456");
        serverReachable(false);
        Activity inbox = fromDrawer(home, R.id.nav_inbox);
        ((TabHost) inbox.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(tab).performClick();
        // Lets the failed first load be handled before the pull up, so both gestures meet a list
        // that has no rows.
        waitForReplies();
        pull(inbox, listId, 0, -300);
        serverReachable(true);
        // Only a pull down follows once the server is reachable, and waitForRows then needs the
        // first page to appear.
        pull(inbox, listId, 0, 300);
        waitForRows(inbox, listId);
        return inbox;
    }

    /** Pulls up at the first page's last row while the server can't be reached, then again once it can. */
    private void pullUpFailsThenLoads(Activity inbox, int listId, int count) {
        serverReachable(false);
        // The failed pull up has to leave the list able to page, because the second pull at the
        // same row is expected to load the next page.
        pull(inbox, listId, 14, -300);
        waitForReplies();
        serverReachable(true);
        pull(inbox, listId, 14, -300);
        // count is the total after the second page: 18 for the information tab and 17 for the
        // promotion tab in the tests below.
        waitForCount((ListView) inbox.findViewById(listId), count);
    }

    /** A request through the app's ApiClient as its screens make it (POST with retry, or DELETE); waits for the reply. */
    private static String call(Activity a, String url, RequestParams params) {
        // A one-slot array lets either callback hand back its result; the wait ends on whichever
        // one fills it.
        final String[] reply = new String[1];
        ResponseCallback cb = new ResponseCallback() {
            public void onSuccess(int code, String body) {
                reply[0] = body;
            }

            public void onFailure(int code, Object error, String message) {
                reply[0] = "failure " + message;
            }
        };
        ApiClient client = new ApiClient(a, cb);
        // Non-null params select postWithRetry; null params send a DELETE to the URL through
        // deleteByUrl.
        if (params != null) {
            client.postWithRetry(1, url, params);
        } else {
            client.deleteByUrl(1, url);
        }
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    // ---------------------------------------------------------------- history

    @Test
    public void historyShowsATopUpMadeThroughTheApp() {
        Activity home = login("81000001", "123456");
        RequestParams p = new RequestParams();
        // nanoTime gives each run its own accessCode.
        p.put("accessCode", "test-" + System.nanoTime());
        p.put("denoId", "101");
        p.put("mobileNum", "98765431");
        p.put("otherAmount", "");
        p.put("promotionTopupId", "null");
        p.put("channel", "1");
        // The reply has to contain "code":0; the assertion message shows the whole body when it
        // does not.
        String reply = call(home, new AppConfig().topupChargeUrl, p);
        assertTrue(reply, reply.contains("\"code\":0"));

        RecyclerView list = historyRows(fromDrawer(home, R.id.nav_tan_history));
        // The new top-up is expected first, and its time starts with today's date in dd/MM/yyyy.
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(text(first, R.id.history_time).startsWith(today));
        assertEquals("Top-Up", text(first, R.id.history_type));
        assertEquals("98765431", text(first, R.id.history_context));
        assertTrue(text(first, R.id.history_money).startsWith("-$5"));
        assertTrue(text(first, R.id.history_numbers).startsWith("TX"));
        assertEquals("Successful", text(first, R.id.history_result));
        // a transfer received shows the payer and a plus amount
        View received = list.getChildAt(3);
        assertEquals("Transfer", text(received, R.id.history_type));
        assertEquals("92000001", text(received, R.id.history_context));
        assertTrue(text(received, R.id.history_money).startsWith("$1"));
    }

    @Test
    public void historyWithoutRecordsOrOffline() {
        Activity home = login("81000004", "123456");
        Activity history = fromDrawer(home, R.id.nav_tan_history);
        TextView empty = (TextView) history.findViewById(R.id.no_transactionHistory);
        waitFor(empty, View.VISIBLE);
        assertEquals(history.getString(R.string.no_transaction_history), empty.getText().toString());

        // With no active network, opening History again from the drawer has to show the no_intent
        // text in the same empty view.
        ConnectivityManager cm = (ConnectivityManager) history.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = fromDrawer(history, R.id.nav_tan_history);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_transactionHistory).getVisibility());
        assertEquals(offline.getString(R.string.no_intent), text(offline, R.id.no_transactionHistory));
    }

    @Test
    public void historyShowsRowsTheServerSendsWithoutPayerOrTime() {
        // 92000001's debit without a payer is not listed; its last row, without a time, is
        // scrolled to one row at a time and so shown in a row used before
        RecyclerView list = historyRows(fromDrawer(login("92000001", "123456"), R.id.nav_tan_history));
        assertEquals(5, list.getAdapter().getItemCount());
        // The list is laid out again one row tall, so only one child exists and each scrollBy
        // recycles it. After four scrolls that child holds the fifth row.
        int height = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        for (int i = 1; i < 5; i++) {
            list.scrollBy(0, height);
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("$500", text(last, R.id.history_money));
        // An empty time here shows that the reused row did not keep the previous row's time.
        assertEquals("", text(last, R.id.history_time));
    }

    // ---------------------------------------------------------------- inbox

    @Test
    public void inboxListsAndOpensAMessage() {
        Activity inbox = openInbox("81000001");
        assertEquals("Your monthly summary is ready*|Welcome to the e-load app*|Scheduled maintenance|",
                subjects(inbox, R.id.information_recy));

        // Opening a message removes the bold mark from that row only; the order of the rows stays
        // the same.
        tapRow(inbox, "Welcome to the e-load app");
        Dialog notice = notice();
        assertTrue(((TextView) notice.findViewById(R.id.dialog_content)).getText().toString().startsWith("Top up customers"));
        assertEquals("Your monthly summary is ready*|Welcome to the e-load app|Scheduled maintenance|",
                subjects(inbox, R.id.information_recy));
        notice.findViewById(R.id.gps_aress).performClick();
        Activity detail = next(inbox);
        assertTrue(detail instanceof InboxDetailActivity);
        // The dialog's button opens InboxDetailActivity with a url extra built from the server's
        // base URL and message id 2.
        assertEquals(server.baseUrl() + "/static/notice.html?id=2", detail.getIntent().getStringExtra("url"));
    }

    @Test
    public void badgesFollowTheUnreadCount() {
        Activity inbox = openInbox("81000001");
        // The count of 4 is the two bold information rows plus the two bold promotions seen in
        // promotionTabListsPromotions. After two information rows are opened, the title dot is
        // gone and the drawer reads 2.
        View title = inbox.findViewById(R.id.title_left_unread_radius);
        assertEquals(View.VISIBLE, title.getVisibility());
        click(inbox, R.id.title_left_menu);
        final TextView drawer = (TextView) inbox.findViewById(R.id.nav_inbox_radius);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return drawer.getText().toString().equals("4");
            }
        });

        tapRow(inbox, "Your monthly summary is ready");
        tapRow(inbox, "Welcome to the e-load app");
        // Lets the replies to the two openings arrive before the badges are checked.
        waitForReplies();
        assertEquals(View.GONE, title.getVisibility());
        click(inbox, R.id.title_left_menu);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return drawer.getText().toString().equals("2");
            }
        });
    }

    @Test
    public void slideLeftDeletesAMessage() {
        Activity inbox = openInbox("81000001");
        // The rows that remain after the delete keep their unread marks.
        slideAndDelete(inbox, "Scheduled maintenance");
        waitForSubjects(inbox, R.id.information_recy, "Your monthly summary is ready*|Welcome to the e-load app*|");
    }

    @Test
    public void bulkDeleteRemovesTheTickedRows() {
        Activity inbox = openInbox("81000001");
        // The first tap on the title's right button shows check boxes, and row taps then tick rows
        // instead of opening them. The second tap deletes the ticked rows.
        click(inbox, R.id.title_right_nav_txt);
        assertEquals(View.VISIBLE, row(inbox, R.id.information_recy, "Scheduled maintenance")
                .findViewById(R.id.promotion_check).getVisibility());
        tapRow(inbox, "Scheduled maintenance");
        tapRow(inbox, "Your monthly summary is ready");
        click(inbox, R.id.title_right_nav_txt);
        waitForSubjects(inbox, R.id.information_recy, "Welcome to the e-load app*|");
    }

    @Test
    public void pullUpPagesToTheLastPageAndPullDownReloads() {
        for (int i = 1; i <= 15; i++) {
            // Type-2 messages go to the information list. 15 of them plus the 3 existing messages
            // make 18: a first page of 15, and one pull up loads the other 3.
            server.pushMessage("81000001", 2, "Notice " + i);
        }
        Activity inbox = openInbox("81000001");
        ListView list = (ListView) inbox.findViewById(R.id.information_recy);
        assertEquals(15, list.getAdapter().getCount());
        pull(inbox, R.id.information_recy, 14, -300);
        waitForCount(list, 18);
        // past the last page nothing is asked and the footer closes
        pull(inbox, R.id.information_recy, 17, -300);
        assertEquals(18, list.getAdapter().getCount());
        assertEquals(0, ((AbPullToRefreshView) inbox.findViewById(R.id.information_pull)).getFooterView()
                .getLayoutParams().height);
        // A pull down reloads only the first page, so the count drops back to 15.
        pull(inbox, R.id.information_recy, 0, 300);
        waitForCount(list, 15);
    }

    @Test
    public void informationPullsAfterFailedLoads() {
        for (int i = 1; i <= 15; i++) {
            server.pushMessage("81000001", 2, "Notice " + i);
        }
        // The 15 pushed messages plus the 3 existing ones make the 18 expected after the second
        // page.
        Activity inbox = openedOfflineThenReloaded(0, R.id.information_recy);
        // a refresh that fails closes its header
        serverReachable(false);
        pull(inbox, R.id.information_recy, 0, 300);
        waitForReplies();
        assertEquals(0, ((AbPullToRefreshView) inbox.findViewById(R.id.information_pull)).getHeaderView()
                .getLayoutParams().height);
        pullUpFailsThenLoads(inbox, R.id.information_recy, 18);
    }

    @Test
    public void promotionPullsAfterFailedLoads() {
        for (int i = 1; i <= 15; i++) {
            server.pushMessage("81000001", 1, "Offer " + i);
        }
        // 15 offers plus the 2 existing promotions give 17 after the second page.
        pullUpFailsThenLoads(openedOfflineThenReloaded(1, R.id.promotion_recy), R.id.promotion_recy, 17);
    }

    @Test
    public void promotionTabListsPromotions() {
        Activity inbox = openInbox("81000001");
        TabHost tabs = (TabHost) inbox.findViewById(android.R.id.tabhost);
        // The second tab's indicator has to use the app's own tab_top_left label, which the
        // DeviceTabHost and DeviceTabSpec shadows let appear.
        assertEquals(inbox.getString(R.string.inbox_promotion),
                ((TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.tab_top_left)).getText().toString());
        tabs.getTabWidget().getChildAt(1).performClick();
        // performClick on the tab does not idle, so the looper runs here to let the promotion list
        // start loading.
        shadowOf(Looper.getMainLooper()).idle();
        waitForRows(inbox, R.id.promotion_recy);
        assertEquals("SIM Bonus is back*|Double free credit weekend*|", subjects(inbox, R.id.promotion_recy));
        row(inbox, R.id.promotion_recy, "Double free credit weekend").findViewById(R.id.linear).performClick();
        assertTrue(((TextView) notice().findViewById(R.id.dialog_content)).getText()
                .toString().startsWith("Customers get double"));
    }

    @Test
    public void deletesTheServerRefuses() {
        final Activity inbox = openInbox("81000001");
        // the message is deleted elsewhere (another phone of this agent) before this screen tries
        call(inbox, new AppConfig().pushDetailsListUrl + "/5", null);
        slideAndDelete(inbox, "Your monthly summary is ready");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "This message no longer exists".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused delete shows the server's message as a toast and removes no row.
        assertEquals(3, ((ListView) inbox.findViewById(R.id.information_recy)).getAdapter().getCount());

        // a refused bulk delete, then another try with another row: only that row's id is sent
        click(inbox, R.id.title_right_nav_txt);
        tapRow(inbox, "Your monthly summary is ready");
        click(inbox, R.id.title_right_nav_txt);
        // The bulk delete's dialog closing marks the end of the refused request.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(3, ((ListView) inbox.findViewById(R.id.information_recy)).getAdapter().getCount());
        // The summary row is still bold, so selection mode is still on. Tapping it again unticks
        // it, which leaves only Scheduled maintenance to be deleted.
        tapRow(inbox, "Your monthly summary is ready");
        tapRow(inbox, "Scheduled maintenance");
        click(inbox, R.id.title_right_nav_txt);
        waitForSubjects(inbox, R.id.information_recy, "Your monthly summary is ready*|Welcome to the e-load app*|");
    }
}
