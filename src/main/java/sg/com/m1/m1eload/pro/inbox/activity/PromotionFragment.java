/*
 * Shows a paged list of type-1 inbox messages with pull-to-refresh and load-more, opens one
 * message's content in a dialog, and deletes messages one at a time or in bulk. Every server call
 * goes through requestData with a numeric code, and onSuccess and onFailure dispatch on that same
 * code. When a reply carries meta code -101, the code to replay is stored in retryAction.
 * requestData(5) then logs in again, requestData(6) fetches the user, and the stored request is
 * sent once more. page and loadMode are shared by the pull listeners and refreshList, which uses
 * them to decide whether new rows replace or extend items.
 */
package sg.com.m1.m1eload.pro.inbox.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseFragment;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.pro.inbox.adapter.InboxAdapter;
import sg.com.m1.m1eload.pro.inbox.event.InboxEvent;
import sg.com.m1.m1eload.pro.inbox.model.InboxModel;
import sg.com.m1.m1eload.pro.inbox.model.InformModel;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.view.list.AbPullToRefreshView;

/**
 * 促销信息列表
 */
public class PromotionFragment extends BaseFragment implements InboxAdapter.OnInboxItemListener,
        InboxAdapter.InboxCallback, AbPullToRefreshView.OnFooterLoadListener,
        AbPullToRefreshView.OnHeaderRefreshListener {

    private AbPullToRefreshView pullRefreshView;
    private ListView listView;

    private InformModel informModel;
    private InboxModel inboxModel;
    private InboxAdapter adapter;
    /**
     * Rows of the last fetched page that have type 1; refreshList clears and refills it on every
     * list reply before merging it into items.
     */
    private List<InformModel.DatasetBean> newItems = new ArrayList<>();
    /**
     * All rows shown so far; the adapter is handed this list after every refresh, load-more and
     * delete.
     */
    private List<InformModel.DatasetBean> items = new ArrayList<>();
    private List<InformModel.DatasetBean> pendingItems = new ArrayList<>();
    private MessageDialog popupDialog;
    private RequestParams requestParams;
    /**
     * Id of the message being opened or deleted; it outlives the request, so a call replayed after
     * re-login targets the same message.
     */
    private String selectedId;
    /**
     * Link from the last detail reply that had one. The gps_aress button passes it to
     * InboxDetailActivity, and it keeps its old value when a later reply has no link.
     */
    private String detailUrl;
    /**
     * adapterMode is only handed to the adapter. The per-page count sent to the server is pageLimit.
     */
    private int adapterMode = View.GONE;
    /**
     * 1-based page number, sent as a path segment of the list URL.
     */
    private int page = 1;
    private int pageLimit = 15;
    //1下拉刷新，2上拉加载，初始为1
    private int loadMode = 1;
    //登录后重试的请求：0 无，1：刷新列表，2：获取详情，3：删除一个元素，5：登录
    private int retryAction = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_promotion;
    }

    @Override
    public void bindViews(View view) {
        // Writes "1" to the static category field shared with InboxActivity; onResume and
        // onHiddenChanged write it again whenever this tab becomes visible.
        InboxActivity.inboxCategory = "1";
        pullRefreshView = (AbPullToRefreshView) view.findViewById(R.id.promotion_pull);
        listView = (ListView) view.findViewById(R.id.promotion_recy);
        // greenrobot EventBus throws if an object registers twice, so a repeated bindViews checks
        // first; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fresh lists and page 1 make every bind start from an empty list rather than rows left by
        // an earlier view.
        newItems = new ArrayList<>();
        items = new ArrayList<>();
        pendingItems = new ArrayList<>();
        page = 1;
        // The adapter starts on newItems, and the first reply switches it to items through
        // setItems.
        adapter = new InboxAdapter(getContext(), newItems, 0, adapterMode);
        adapter.setOnInboxItemListener(this);
        adapter.setSlideListener(this);
        listView.setAdapter(adapter);
        showLoading();
        // loadMode starts at 1, so the first reply replaces the list and closes the header
        // indicator.
        requestData(1);
    }

    @Override
    public void loadData() {

        pullRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        pullRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        pullRefreshView.setOnHeaderRefreshListener(this);
        pullRefreshView.setOnFooterLoadListener(this);
        pullRefreshView.setPullRefreshEnable(true);
        pullRefreshView.setLoadMoreEnable(true);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // page is advanced before the check. With a total of 3 pages, page 3 becomes 4, so the
        // footer just closes and page goes back to 3; with no list yet it closes too.
        page++;
        if (informModel != null && page <= informModel.getTotalPage()) {
            showLoading();
            loadMode = 2;
            requestData(1);
        } else {
            page--;
            finishFooterLoad();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        showLoading();
        // Going back to page 1 with loadMode 1 makes refreshList clear items instead of appending
        // to them.
        page = 1;
        loadMode = 1;
        requestData(1);
    }

    private void requestData(int what) {
        switch (what) {
            case 1:
                // The list request posts type "1" and puts paging in the path; the second page of
                // 15 ends in "/2/15".
                requestParams = new RequestParams();
                requestParams.put("type", "1");
                apiClient.postFormWithParams(1, new AppConfig().pushDetailsUrl + "/" + page + "/" + pageLimit,
                        requestParams);
                break;
            case 2:
                // Detail GET and the delete below use the same path built from selectedId, so both
                // can be replayed after re-login without extra state.
                apiClient.getAuthorized(2, new AppConfig().pushDetailsListUrl + "/" + selectedId);
                break;
            case 3:
                apiClient.deleteByUrl(3, new AppConfig().pushDetailsListUrl + "/" + selectedId);
                break;
            case 5:
                // Logs in again with the stored mobile and password preferences; the reply arrives
                // as code 5.
                apiClient.login(5, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 6:
                // The user fetch after login; only its code-6 reply replays the request stored in
                // retryAction.
                apiClient.getSecure(6, new AppConfig().userUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int what, String result) {
        switch (what) {
            case 1:
                informModel = gson.fromJson(result, InformModel.class);
                // A meta block means an error reply. -101 triggers a re-login, then a replay of
                // the request recorded in retryAction. -100 sends the user to the login page. Any
                // other code ends the pull as a failure.
                if (informModel.getMeta() != null) {
                    if (informModel.getMeta().getCode() == -101) {
                        retryAction = 1;
                        requestData(5);
                    } else if (informModel.getMeta().getCode() == -100) {
                        dismissLoading();
                        gotoLoginPage();
                    } else {
                        dismissLoading();
                        pageLoadFailed();
                    }
                } else {
                    dismissLoading();
                    refreshList();
                }
                break;
            case 2:
                inboxModel = gson.fromJson(result, InboxModel.class);
                if (inboxModel.getMeta() != null) {
                    if (inboxModel.getMeta().getCode() == -101) {
                        retryAction = 2;
                        requestData(5);
                    } else if (inboxModel.getMeta().getCode() == -100) {
                        dismissLoading();
                        gotoLoginPage();
                    }
                } else {
                    dismissLoading();
                    popupDialog = new MessageDialog(getContext(), this, "inbox");
                    // The dialog gets the link, or an empty string when there is none, before
                    // updateButtons, so its buttons are set up from that value.
                    if (inboxModel.getUrl() != null && !inboxModel.getUrl().equals("")) {
                        popupDialog.setValue(inboxModel.getUrl());
                        detailUrl = inboxModel.getUrl();
                    } else {
                        popupDialog.setValue("");
                    }
                    popupDialog.updateButtons();
                    popupDialog.contentText.setText(inboxModel.getContent());
                    popupDialog.show();
                }

                break;
            case 3:
                // An empty delete reply is ignored and the loading indicator is not dismissed
                // here.
                if (!result.equals("")) {
                    //短响应视为删除成功，否则按 JSON 错误信息处理
                    if (result.length() < 8) {
                        dismissLoading();
                        // Removes only the first row whose id matches selectedId, then pushes the
                        // shortened list to the adapter.
                        for (int i = 0; i < items.size(); i++) {
                            if (selectedId.equals(items.get(i).getId())) {
                                items.remove(i);
                                break;
                            }
                        }
                        adapter.setItems(items);
                    } else {
                        JsonModel jsonResponse = gson.fromJson(result, JsonModel.class);
                        if (jsonResponse.getMeta().getCode() == -100) {
                            gotoLoginPage();
                        } else if (jsonResponse.getMeta().getCode() == -101) {
                            retryAction = 3;
                            requestData(5);
                        } else if (jsonResponse.getMeta().getCode() == -99) {
                            dismissLoading();
                            showToast(jsonResponse.getMeta().getMessage());
                        }
                    }
                }
                break;
            case 5:
                // Only a 0 from parseLoginResponse moves on to the user fetch; any other result
                // ends the retry chain.
                if (parseLoginResponse(result) == 0) {
                    requestData(6);
                }
                break;
            case 6:
                if (parseUserResponse(result) == 0) {
                    // retryAction is not reset after the replay, so it holds the last stored value
                    // until the next -101 sets it again.
                    if (retryAction == 1) {
                        requestData(1);
                    } else if (retryAction == 2) {
                        requestData(2);
                    } else if (retryAction == 3) {
                        requestData(3);
                    } else if (retryAction == 5) {
                        requestData(5);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginExpired();
        InboxActivity.inboxCategory = "1";
    }

    private void finishHeaderRefresh() {
        pullRefreshView.onHeaderRefreshFinish();
    }

    private void finishFooterLoad() {
        pullRefreshView.onFooterLoadFinish();
    }

    /**
     * A list request that brought no page ends its pull; a load-more gives its page back, so no
     * page is skipped.
     */
    private void pageLoadFailed() {
        if (loadMode == 2) {
            page--;
            finishFooterLoad();
        } else {
            finishHeaderRefresh();
        }
    }

    private void refreshList() {
        // Keeps only rows with type 1: a page of 15 with 3 rows of other types adds 12 rows.
        newItems.clear();
        for (int i = 0; i < informModel.getDataset().size(); i++) {
            if (informModel.getDataset().get(i).getType() == 1) {
                newItems.add(informModel.getDataset().get(i));
            }
        }
        // Refresh replaces items with the new rows; load-more appends them. Each path then closes
        // its own pull indicator.
        if (loadMode == 1) {
            items.clear();
            items.addAll(newItems);
            adapter.setItems(items);
            finishHeaderRefresh();
        } else if (loadMode == 2) {
            items.addAll(newItems);
            adapter.setItems(items);
            finishFooterLoad();
        }
    }

    @Override
    public void onClick(View v) {
        // Only gps_aress opens the detail screen, passing detailUrl; the other two buttons just
        // close the dialog.
        switch (v.getId()) {
            case R.id.gps_close:
                popupDialog.dismiss();
                break;
            case R.id.gps_aress:
                popupDialog.dismiss();
                Intent intent = new Intent(getActivity(), InboxDetailActivity.class);
                intent.putExtra("url", detailUrl);
                startActivity(intent);
                break;
            case R.id.gps_ok:
                popupDialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemSelect(View itemView, int position, InformModel.DatasetBean item, int mode) {
        // Only items reported with mode View.GONE open the detail dialog.
        if (mode == View.GONE) {
            selectedId = item.getId();
            showLoading();
            requestData(2);
        }
    }

    @Override
    public void onItemDelete(View itemView, int position, String itemId) {
        selectedId = itemId;
        showLoading();
        requestData(3);
    }

    @Override
    public void onFailure(int what, Object error, String content) {
        super.onFailure(what, error, content);
        dismissLoading();
        // Only a failed list request needs pageLoadFailed, which closes the open pull and, for
        // load-more, gives the page back.
        if (what == 1) {
            pageLoadFailed();
        }
    }


    @Subscribe
    public void onMessageEvent(InboxEvent eventMessage) {
        if ("promotions".equals(eventMessage.getKey())) {
            // Compares every selected message against every row by id, then clears the shared
            // selection so the next bulk delete starts empty.
            for (int i = 0; i < InboxActivity.selectedMessages.size(); i++) {
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).getId().equals(InboxActivity.selectedMessages.get(i).getId())) {
                        items.remove(j);
                    }
                }
            }
            InboxActivity.selectedMessages.clear();
            adapter.setItems(items);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again the tab checks the login and marks category "1", as onResume
        // does.
        if (!hidden) {
            checkLoginExpired();
            InboxActivity.inboxCategory = "1";
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in bindViews so the bus drops its reference to this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
