/*
 * Runs the inbox screen. It holds two tabs (InformationFragment and PromotionFragment), uses a
 * title-bar text to switch edit mode on and off, and deletes checked messages in one batch.
 * Edit-mode changes and delete results reach the fragments as EventBus InboxEvent posts. The
 * static selectedMessages list and inboxCategory are shared with the fragments: the fragments set
 * the category and clear the list, and this activity reads both when a delete succeeds. Server
 * replies come back to onSuccess by request code. A -101 meta code starts a login (5), then a user
 * fetch (6), and then resends the request saved in retryAction.
 */
package sg.com.m1.m1eload.pro.inbox.activity;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.pro.inbox.event.InboxEvent;
import sg.com.m1.m1eload.pro.inbox.model.InboxNewMsgModel;
import sg.com.m1.m1eload.pro.inbox.model.InformModel;
import sg.com.m1.m1eload.pro.inbox.model.TopItem;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.CryptoUtils;

public class InboxActivity extends BaseActivity implements TabHost.OnTabChangeListener, InformationFragment.UnreadFlagListener {

    /**
     * Static, so it outlives any one activity instance; it holds the messages checked for deletion
     * and is cleared in initData and by InformationFragment after it removes rows or leaves edit
     * mode.
     */
    public static List<InformModel.DatasetBean> selectedMessages = new ArrayList<>();
    /**
     * InformationFragment sets "2" on bind and resume; "2" makes a successful delete post
     * "informations", "1" posts "promotions", and any other value posts nothing.
     */
    public static String inboxCategory;
    private List<TopItem> tabItems;
    /**
     * Uses View visibility constants as the mode: GONE is normal browsing, VISIBLE is edit mode,
     * and the same value is sent in InboxEvent so fragments build their adapter in the matching
     * mode.
     */
    private int editState = View.GONE;
    /**
     * Request to resend after a re-login: 1 is the batch delete, 2 is the new-message count
     * (request 100), 0 means none.
     */
    private int retryAction = 0;
    private RequestParams requestParams;
    /**
     * Comma-joined ids built by buildSelectedIds and sent as the "ids" parameter of request 1.
     */
    String selectedIds = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_inbox);
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initViews() {
        initTabItems();
        initTabHost();
        titleLeftMenu.setOnClickListener(this);
        titleRightNavText.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        showTitleMenu();
        // agentType 3 hides only the transfer entry of the drawer; any other value hides the other
        // nav items instead.
        if (getIntPref("agentType", 0) == 3) {
            hideNavTransfer();
        } else {
            hideNavItems();
        }
        setTitleRightText("");
        hideTitleRightNav();
        setTitle(R.string.nav_inbox);
        fillNavHeader();
        showTitleRightText();
        // Drops selections left in the static list by an earlier instance of this screen.
        selectedMessages.clear();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_nav_txt:
                // First tap enters edit mode; a later tap leaves it when nothing is checked, or
                // else sends the delete while editState stays VISIBLE.
                if (editState == View.GONE) {
                    editState = View.VISIBLE;
                    EventBus.getDefault().post(new InboxEvent(editState));
                } else {
                    if (selectedMessages.size() == 0) {
                        editState = View.GONE;
                        EventBus.getDefault().post(new InboxEvent(editState));
                    } else {
                        buildSelectedIds();
                        if (selectedMessages.size() != 0) {
                            showLoading();
                            // The reply is handled in onSuccess case 1.
                            sendRequestByCode(1);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Joins the selected ids with commas; ids 12 and 40 give "12,40" once the trailing comma is
     * cut. It starts from empty, so ids of a failed delete are not sent again.
     */
    public void buildSelectedIds() {
        selectedIds = "";
        if (selectedMessages.size() != 0) {
            for (int i = 0; i < selectedMessages.size(); i++) {
                selectedIds += (selectedMessages.get(i).getId() + ",");
            }
            selectedIds = selectedIds.substring(0, (selectedIds.length() - 1));
        }
    }

    /**
     * Both tabs share the same two drawables and differ only in title and fragment class; list
     * order gives tab index 0 to information and 1 to promotion.
     */
    private void initTabItems() {
        tabItems = new ArrayList<>();
        tabItems.add(new TopItem(this, R.drawable.pack_right_foucs, R.drawable.pack_right_press,
                R.string.inbox_information, InformationFragment.class));
        tabItems.add(new TopItem(this, R.drawable.pack_right_foucs, R.drawable.pack_right_press,
                R.string.inbox_promotion, PromotionFragment.class));
    }

    private void initTabHost() {
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < tabItems.size(); i++) {
            TopItem item = tabItems.get(i);
            // The tab tag is the title string, and onTabChanged matches tabId against
            // getTitleString, so the two titles must differ.
            TabHost.TabSpec spec = tabHost.newTabSpec(item.getTitleString()).setIndicator(item.getView());
            tabHost.addTab(spec, item.getFragmentClass(), item.getBundle());
            // Child i of the tab widget is the tab just added, since tabs are added in list order.
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
            tabHost.setOnTabChangedListener(this);
            // The first tab is the one marked checked at start.
            if (i == 0) {
                item.setChecked(true);
            }
        }

    }

    /**
     * Codes: 1 deletes the selected ids, 5 logs in with the stored mobile and password, 6 fetches
     * the user, 100 asks for the new-message count; each reply returns to onSuccess with the same
     * code.
     */
    private void sendRequestByCode(int requestCode) {
        switch (requestCode) {
            case 1:
                requestParams = new RequestParams();
                requestParams.put("ids", selectedIds);
                apiClient.postWithParams(1, new AppConfig().deletePushUrl, requestParams);
                break;
            case 5:
                apiClient.login(5, getStringPrefOrEmpty("mobile"),
                        getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 6:
                apiClient.getSecure(6, new AppConfig().userUrl);
                break;
            case 100:
                apiClient.getAuthorized(requestCode, new AppConfig().pushDetailsListUrl + "/getNewMsgCount");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String response) {

        switch (requestCode) {
            case 1:
                dismissLoading();
                // An empty reply only dismisses the loading indicator.
                if (!response.equals("")) {
                    // A short response is treated as a successful delete
                    if (response.length() < 8) {

                        selectedIds = "";

                        // With ids 12 and 40 selected and category "2", this posts "informations"
                        // with that list, and InformationFragment drops both rows and clears the
                        // list.
                        if ("2".equals(inboxCategory)) {
                            EventBus.getDefault().post(new InboxEvent("informations", selectedMessages));
                        } else if ("1".equals(inboxCategory)) {
                            EventBus.getDefault().post(new InboxEvent("promotions", selectedMessages));
                        }
                    } else {
                        JsonModel data = gson.fromJson(response, JsonModel.class);

                        // -101 saves retryAction 1 and starts the chain 5, 6, 1 so the delete is
                        // sent again after login; -100 only closes the loading indicator.
                        if (data.getMeta().getCode() == -101) {
                            retryAction = 1;
                            sendRequestByCode(5);
                        } else if (data.getMeta().getCode() == -100) {

                            dismissLoading();
                        }
                    }
                }

                break;
            case 5:
                // A result of 0 moves on to the user fetch; any other result ends the retry chain
                // here.
                if (parseLoginResponse(response) == 0) {
                    sendRequestByCode(6);
                }
                break;
            case 6:
                // After logging in again, repeat the request that asked for it
                if (parseUserResponse(response) == 0) {
                    if (retryAction == 1) {
                        sendRequestByCode(1);
                    } else if (retryAction == 2) {
                        sendRequestByCode(100);
                    }
                }
                break;
            case 100:
                if (!response.equals("")) {
                    InboxNewMsgModel data = gson.fromJson(response, InboxNewMsgModel.class);

                    // A meta block marks an error reply; without one, the count is saved under
                    // inbox_unread_cnt and shown on the drawer badge, so 3 shows "3" and 0 hides
                    // the badge.
                    if (data.getMeta() != null) {
                        if (data.getMeta().getCode() == -101) {
                            retryAction = 2;
                            sendRequestByCode(5);
                        } else if (data.getMeta().getCode() == -100) {

                            dismissLoading();
                        }
                    } else {
                        saveInt("inbox_unread_cnt", data.getNewmsgcount());
                        if (data.getNewmsgcount() > 0) {
                            navInboxRadius.setText("" + data.getNewmsgcount());
                            navInboxRadius.setVisibility(View.VISIBLE);
                        } else {
                            navInboxRadius.setVisibility(View.GONE);
                        }
                    }

                }
                // Runs for every count reply, including one that has just started a re-login.
                dismissLoading();
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        hideTitleRight();
        for (int i = 0; i < tabItems.size(); i++) {
            TopItem item = tabItems.get(i);
            if (tabId.equals(item.getTitleString())) {
                item.setChecked(true);
            } else {
                // Only the tab whose tag equals tabId stays checked.
                item.setChecked(false);
            }
        }
    }


    @Subscribe
    public void onMessageEvent(InboxEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUnreadFlagChanged(String flag) {

        // "1" means at least one unread message and shows the badge; any other flag hides it, and
        // the flag is saved under inbox_unread_flag either way.
        if (flag.equals("1")) {
            showUnreadRadius();
        } else {
            hideUnreadRadius();
        }
        saveString("inbox_unread_flag", flag);
    }
}
