/*
 * Loads the information tab of the inbox page by page into a pull-to-refresh list. It opens a
 * message's content in a dialog and deletes messages one at a time or in a batch. A header pull
 * resets to page 1 and replaces the shown rows (loadMode 1). A footer pull fetches the next page
 * and appends it (loadMode 2). Both go through request 1 and updateListData. Replies are routed by
 * request code in onSuccess, where -101 starts a re-login chain (5, then 6) that repeats the
 * request saved in retryAction. Edit mode and batch deletes arrive from InboxActivity as
 * InboxEvent posts, and unread state goes back through UnreadFlagListener.
 */
package sg.com.m1.m1eload.pro.inbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.pro.inbox.adapter.InboxAdapter;
import sg.com.m1.m1eload.pro.inbox.event.InboxEvent;
import sg.com.m1.m1eload.pro.inbox.model.InboxModel;
import sg.com.m1.m1eload.pro.inbox.model.InformModel;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.view.list.AbPullToRefreshView;

public class InformationFragment extends BaseFragment implements InboxAdapter.OnInboxItemListener,
        InboxAdapter.InboxCallback, AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {


    private AbPullToRefreshView refreshView;
    private ListView listView;
    private MessageDialog messageDialog;

    private InboxAdapter adapter;
    private InformModel informData;
    /**
     * allItems holds only the page just received, while displayItems collects every page shown so
     * far.
     */
    private List<InformModel.DatasetBean> allItems = new ArrayList<>();
    private List<InformModel.DatasetBean> displayItems = new ArrayList<>();
    private RequestParams requestParams;
    /**
     * GONE means a tap opens a message, VISIBLE means edit mode; the value is passed to each
     * InboxAdapter built here.
     */
    private int adapterMode = View.GONE;
    /**
     * One-based page sent in the request path with pageSize, so page 2 requests ".../2/15".
     */
    private int pageNumber = 1;
    private int pageSize = 15;
    /**
     * 1 replaces the shown rows, 2 appends to them.
     */
    private int loadMode = 1;
    private String selectedId;
    private String detailUrl;
    private InboxModel inboxData;
    /**
     * Request to resend after re-login: 1 page, 2 message detail, 3 single delete.
     */
    private int retryAction = 0;
    UnreadFlagListener unreadListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // UnreadFlagListener, as InboxActivity does.
        unreadListener = (UnreadFlagListener)getActivity();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_information;
    }

    @Override
    public void bindViews(View view) {
        // Marks information as the current category so InboxActivity posts "informations" after a
        // batch delete.
        InboxActivity.inboxCategory = "2";
        refreshView = (AbPullToRefreshView) view.findViewById(R.id.information_pull);
        listView = (ListView) view.findViewById(R.id.information_recy);
        adapter = new InboxAdapter(getContext(), allItems, 0, adapterMode);
        adapter.setOnInboxItemListener(this);
        listView.setAdapter(adapter);

        // EventBus rejects registering the same subscriber twice, and bindViews can run again for
        // a new view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        allItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        pageNumber = 1;

        // The first page is fetched as soon as the views are bound.
        showLoading();
        sendRequest(1);
    }

    @Override
    public void loadData() {
        refreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        refreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterLoadListener(this);
        refreshView.setPullRefreshEnable(true);
        refreshView.setLoadMoreEnable(true);

    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        pageNumber++;
        // Relies on informData from an earlier page load; with none yet, or with 3 total pages and
        // a fourth footer pull, it only closes the footer and keeps the page number.
        if (informData != null && pageNumber <= informData.getTotalPage()){
            showLoading();
            loadMode = 2;
            sendRequest(1);
        }else{
            pageNumber--;
            finishFooterRefresh();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        showLoading();
        pageNumber = 1;
        loadMode = 1;
        sendRequest(1);

    }

    private void sendRequest(int requestCode){
        switch (requestCode){
            case 1:
                requestParams = new RequestParams();
                // Page request path is page number then page size, with an empty parameter set.
                apiClient.postFormWithParams(1, new AppConfig().pushDetailsUrl + "/" + pageNumber + "/" + pageSize, requestParams);
                break;
            case 2:
                // Detail is fetched by id, and the reply opens the message dialog in onSuccess
                // case 2.
                apiClient.getAuthorized(2, new AppConfig().pushDetailsListUrl + "/" + selectedId);
                break;
            case 3:
                apiClient.deleteByUrl(3, new AppConfig().pushDetailsListUrl + "/" + selectedId);
                break;
            case 5:
                apiClient.login(5, getStringPrefOrEmpty("mobile"),
                        getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 6:
                apiClient.getSecure(6, new AppConfig().userUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        switch (requestCode){
            case 1:
                // informData is kept so onFooterLoad can compare the next page number with
                // getTotalPage.
                informData = gson.fromJson(response,InformModel.class);
                // A meta block marks an error reply. -101 re-logs in and retries, -100 sends the
                // user to the login page, and any other code ends the pull as a failure.
                if (informData.getMeta() != null){

                    if (informData.getMeta().getCode() == -101){
                        retryAction = 1;
                        sendRequest(5);
                    }else if (informData.getMeta().getCode() == -100){
                        dismissLoading();
                        gotoLoginPage();
                    }else{
                        dismissLoading();
                        pageLoadFailed();
                    }
                }else{
                    dismissLoading();
                    updateListData();
                }
                break;
            case 2:
                inboxData = gson.fromJson(response, InboxModel.class);
                if (inboxData.getMeta() != null){

                    // -101 saves retryAction 2 so the detail is fetched again after login; -100
                    // leaves for the login page.
                    if (inboxData.getMeta().getCode() == -101){
                        retryAction = 2;
                        sendRequest(5);
                    }else if (inboxData.getMeta().getCode() == -100){
                        dismissLoading();
                        gotoLoginPage();
                    }
                }else{
                    dismissLoading();
                    messageDialog = new MessageDialog(getContext(), this, "inbox");
                    // A non-empty url is kept in detailUrl, which the dialog's gps_aress button
                    // opens in InboxDetailActivity.
                    if (inboxData.getUrl() != null && !inboxData.getUrl().equals("")){
                        messageDialog.setValue(inboxData.getUrl());
                        detailUrl = inboxData.getUrl();
                    }else{
                        messageDialog.setValue("");
                    }
                    messageDialog.updateButtons();
                    messageDialog.contentText.setText(inboxData.getContent());
                    messageDialog.show();
                }
                break;
            case 3:
                // An empty reply leaves the list unchanged.
                if (!response.equals("")){
                    // A short response is treated as a successful delete
                    if (response.length() < 8){
                        dismissLoading();
                        // Removes the first shown row with the deleted id, and the break stops
                        // after that one.
                        for (int i = 0; i < displayItems.size(); i++){
                            if (selectedId.equals(displayItems.get(i).getId())){
                                displayItems.remove(i);
                                break;
                            }
                        }
                        adapter.setItems(displayItems);
                    }else{
                        JsonModel data = gson.fromJson(response, JsonModel.class);

                        // -100 leaves for the login page, -101 saves retryAction 3 and logs in
                        // again before repeating the delete, and -99 shows the server's message as
                        // a toast.
                        if (data.getMeta().getCode() == -100){
                            gotoLoginPage();
                        }else if (data.getMeta().getCode() == -101){
                            retryAction = 3;
                            sendRequest(5);
                        }else if (data.getMeta().getCode() == -99){
                            dismissLoading();
                            showToast(data.getMeta().getMessage());
                        }
                    }
                }
                break;
            case 5:
                // A result of 0 moves on to the user fetch; any other result ends the retry chain.
                if (parseLoginResponse(response) == 0){
                    sendRequest(6);
                }
                break;
            case 6:
                // After logging in again, repeat the request that asked for it
                if (parseUserResponse(response) == 0){
                    if (retryAction == 1) {
                        sendRequest(1);
                    } else if(retryAction == 2){
                        sendRequest(2);
                    }else if(retryAction == 3){
                        sendRequest(3);
                    }else if (retryAction == 5){
                        sendRequest(5);
                    }
                }
                break;

        }
    }

    private void finishHeaderRefresh() {
        refreshView.onHeaderRefreshFinish();
    }

    private void finishFooterRefresh() {
        refreshView.onFooterLoadFinish();
    }

    /**
     * A page request that brought no page ends its pull; a footer load gives its page number back,
     * so no page is skipped.
     */
    private void pageLoadFailed() {
        if (loadMode == 2) {
            pageNumber--;
            finishFooterRefresh();
        } else {
            finishHeaderRefresh();
        }
    }

    /**
     * Copies the page's dataset into allItems and treats status 2 as unread. The unread flag is
     * judged from this page alone, so a page of 15 rows with one status-2 row reports "1".
     */
    private void updateListData() {
        allItems.clear();
        boolean hasUnread = false;
        for (int i = 0; i < informData.getDataset().size(); i++) {
            allItems.add(informData.getDataset().get(i));
            if (informData.getDataset().get(i).getStatus() == 2){
                hasUnread = true;
            }
        }

        if (hasUnread){
            unreadListener.onUnreadFlagChanged("1");

        }else{
            unreadListener.onUnreadFlagChanged("0");
        }


        // A refresh replaces the rows; a footer load appends, so 15 rows shown plus a second page
        // of 15 gives 30.
        if (loadMode == 1) {
            displayItems.clear();
            displayItems.addAll(allItems);
            adapter.setItems(displayItems);
            finishHeaderRefresh();
        } else if (loadMode == 2) {
            displayItems.addAll(allItems);
            adapter.setItems(displayItems);
            finishFooterRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gps_close:
                messageDialog.dismiss();
                break;

            // Opens the detail screen with the url saved from the last detail reply.
            case R.id.gps_aress:
                messageDialog.dismiss();
                Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
                intent.putExtra("url", detailUrl);
                startActivity(intent);
                break;

            case R.id.gps_ok:
                messageDialog.dismiss();
                break;


        }
    }

    @Override
    public void onItemSelect(View view, int position, InformModel.DatasetBean item, int mode) {
        // Only acts outside edit mode. The row is marked read (status 1) locally while the detail
        // request is still pending, then unread state is judged again over every shown row.
        if (mode == View.GONE){
            selectedId = item.getId();
            showLoading();
            sendRequest(2);

            item.setStatus(1);
            for (int i = 0; i < displayItems.size(); i++){
                if (selectedId.equals(displayItems.get(i).getId())){
                    displayItems.get(i).setStatus(1);
                    break;
                }
            }

            adapter.setItems(displayItems);
            boolean readFlag = true;
            for (int i = 0; i < displayItems.size(); i++){
                if (displayItems.get(i).getStatus() == 2){
                    readFlag = false;
                    break;
                }
            }
            if (!readFlag){
                unreadListener.onUnreadFlagChanged("1");
            }else{
                unreadListener.onUnreadFlagChanged("0");
            }
        }
    }

    @Override
    public void onItemDelete(View view, int position, String id) {
        selectedId = id;
        showLoading();
        sendRequest(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginExpired();
        // Resets the category on each resume so a batch delete from InboxActivity targets this tab
        // after switching back.
        InboxActivity.inboxCategory = "2";
    }

    @Subscribe
    public void onMessageEvent(InboxEvent event) {
        // InboxActivity posts "informations" after a batch delete succeeds; each selected id is
        // removed from the shown rows and the shared selection is cleared.
        if ("informations".equals(event.getKey())) {
            for (int i = 0; i < InboxActivity.selectedMessages.size(); i++) {
                for (int j = 0; j < displayItems.size(); j++) {
                    if (displayItems.get(j).getId().equals(InboxActivity.selectedMessages.get(i).getId())) {
                        displayItems.remove(j);
                    }

                }
            }

            InboxActivity.selectedMessages.clear();
            adapter.setItems(displayItems);
        } else {
            // Any other event carries an edit mode; both modes rebuild the adapter over
            // displayItems, and leaving edit mode also empties the shared selection.
            if (event.getType() == View.VISIBLE) {
                adapterMode = event.getType();
                // Clears the check marks on every shown row before the edit-mode adapter is built.
                for (int i = 0; i < displayItems.size(); i++) {
                    displayItems.get(i).setCheck(false);
                }
                adapter = new InboxAdapter(getContext(), displayItems, 0, adapterMode);
                adapter.setOnInboxItemListener(this);
                listView.setAdapter(adapter);

            } else if (event.getType() == View.GONE) {
                adapterMode = event.getType();
                adapter = new InboxAdapter(getContext(), displayItems, 0, adapterMode);
                adapter.setOnInboxItemListener(this);
                listView.setAdapter(adapter);
                InboxActivity.selectedMessages.clear();
            }
        }

    }

    @Override
    public void onFailure(int requestCode, Object error, String content) {
        super.onFailure(requestCode, error, content);
        dismissLoading();
        // Only a failed page request has a pull to end; other failed requests just close the
        // loading indicator.
        if (requestCode == 1) {
            pageLoadFailed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The flag is "1" when an unread message is found and "0" otherwise.
     */
    public interface UnreadFlagListener{
        void onUnreadFlagChanged(String flag);
    }
}
