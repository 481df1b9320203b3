/*
 * Lists this account's transactions and, from the title bar, opens a popup after loading
 * MyApp.recyList. Start-up sends request 1 for one page of history; filterTransactions keeps this
 * account's entries in filteredList on a worker thread and posts to resultHandler. Its
 * onPageLoaded shows them once 20 are kept, or asks for the next page until the reported total is
 * passed. Requests 4 and 5, chosen by agentType, load MyApp.recyList. When request 1, 4 or 5 gets
 * meta code -101 and a password is remembered, its code goes to retryType, requests 2, 3 (and 6 if
 * needed) log in again, and retryRequest resends it.
 */
package sg.com.m1.m1eload.pro.mine.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.base.model.RecyModel;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.pro.mine.adapter.HistoryAdapter;
import sg.com.m1.m1eload.pro.mine.model.HistoryModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.NetworkUtils;
import sg.com.m1.m1eload.utils.ResponseCallback;

public class HistoryActivity extends BaseActivity  implements ResponseCallback  {
    /**
     * Grows across pages and is never cleared here; the adapter receives this same list object.
     */
    private List<HistoryModel.DatasetBean>  filteredList = new ArrayList<>();
    private RecyclerView recyclerView;

    private TextView   emptyView;
    private HistoryAdapter adapter;
    /**
     * Account list from response 5 or the cache, published to MyApp.recyList after its first
     * element is removed.
     */
    private List<RecyModel>  recyList;

    private HistoryModel   history;
    private ApiClient      request;
    private RequestParams  params;

    private int            requestType;
    /**
     * Set when a title-bar refresh starts; responses 4 and 5 open the popup only while it is set
     * and then clear it.
     */
    private boolean    refreshing = false;

    /**
     * Request to resend after re-login: 1, 4 or 5; 0 until a -101 response sets it, and it keeps
     * its value after use.
     */
    private int retryType = 0;

    private int lastRequest = 0;

    /**
     * Page number placed in the report URL, starting at 1; onPageLoaded advances it.
     */
    private int page=1;
    private int pageSize=100;

    /**
     * Created on the main thread, so the delayed refresh runs there. Offline it falls back to the
     * cached list; online, agentType 3 loads the amount list (4) and other types load the transfer
     * list (5).
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = true;
            if(!NetworkUtils.isNetworkAvailable(HistoryActivity.this)) {
                loadCachedTitles();
            } else {
                if (getIntPrefOrZero("agentType") == 3) {
                    sendRequestByCode(4);
                } else {
                    sendRequestByCode(5);
                }
            }
        }
    };

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_history);
    }

    @Override
    public void initViews() {
        recyclerView= (RecyclerView) findViewById(R.id.history_recy);
        emptyView= (TextView) findViewById(R.id.no_transactionHistory);
        // One span, so the grid lays items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this,1));
        request =new ApiClient(this ,this);
        titleLeftMenu.setOnClickListener(this);
        titleRightNav.setOnClickListener(this);
        titleCenterAccount.setOnClickListener(this);
        emptyView.setVisibility(View.GONE);
        // Offline start shows the empty text with a no-network message and sends no history
        // request.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            showBalance();
            emptyView.setText(R.string.no_intent);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            showLoading();
            sendRequestByCode(1);
        }
    }

    /**
     * Fills MyApp.recyList from the cached "title_data" JSON and opens the popup. For types other
     * than 3 the first element is dropped, as response 5 does after saving it as the total; with
     * no cache nothing is loaded or shown.
     */
    public void loadCachedTitles() {
        if (getIntPrefOrZero("agentType") == 3) {
            if (!getStringPrefOrEmpty("title_data").equals("")) {
                MyApp.recyList = gson.fromJson(getStringPrefOrEmpty("title_data"), new TypeToken<List<RecyModel>>(){}.getType());
                dismissLoading();
                showPopupWindow();
            }
        } else {
            if (!getStringPrefOrEmpty("title_data").equals("")) {

                recyList = gson.fromJson(getStringPrefOrEmpty("title_data"), new TypeToken<List<RecyModel>>(){}.getType());
                recyList.remove(0);
                MyApp.recyList = recyList;


                dismissLoading();
                showPopupWindow();
            }
        }
    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        showTitleMenu();
        // agentType 3 and the other types hide different navigation entries.
        if (getIntPrefOrZero("agentType") == 3) {
            hideNavTransfer();
        } else {
            hideNavItems();
        }
        showBalance();
        fillNavHeader();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_right_nav:
                // No refresh while the total balance string is "0".
                if(!getTotalBalance().equals("0")) {
                    showLoading();
                    hideKeyboard();
                    // The 50 ms delay hands control back to the main loop first, so the loading
                    // view can draw before the refresh work starts.
                    refreshHandler.sendEmptyMessageDelayed(100, 50);
                }
                break;

            case R.id.title_center_account:
                if(!getTotalBalance().equals("0")) {
                    showLoading();
                    hideKeyboard();
                    refreshHandler.sendEmptyMessageDelayed(100, 50);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Records the code in requestType, then sends: 1 a history page, 2 login with stored
     * credentials, 3 and 7 user info, 4 the amount list, 5 the transfer list, 6 sub-account info.
     * Codes 1, 2, 3 and 6 use the inherited apiClient, the others the request field.
     */
    public void sendRequestByCode(int requestCode) {
        requestType = requestCode;
        switch (requestCode) {
            case 1:
                params = new RequestParams();
                params.put("transType", "-1");
                params.put("status", "1");
                params.put("channel", "1");
                // The path ends with page and page size, so the first call ends in /1/100.
                apiClient.postWithParams(1, new AppConfig().transactionReportUrl +"/"+page+"/"+pageSize, params);
                break;
            case 2:
                apiClient.login(2, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 3:
                apiClient.getSecure(3, new AppConfig().userUrl);
                break;
            case 4:
                request.getAuthorized(4, new AppConfig().amountListUrl);
                break;
            case 5:
                request.getAuthorized(5, new AppConfig().eloadTransfersUrl);
                break;
            case 6:
                apiClient.getSecure(6, new AppConfig().subAccountInfoUrl);
                break;
            case 7:
                request.getSecure(7, new AppConfig().userUrl);
                break;
        }
    }


    public final int firstPage = 1;

    /** Collects up to 20 entries of the current page that belong to this account, off the main thread. */
    private void filterTransactions() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cap of 20 counts entries kept from earlier pages too, because
                    // filteredList is not reset between pages.
                    for( int i = 0; i < history.getDataset().size(); i++ ) {
                        HistoryModel.DatasetBean bean=history.getDataset().get(i);
                        if (filteredList.size() >= 20) {
                            break;
                        }
                        // Without a user model nothing is kept. A user with a sub-account id keeps
                        // entries whose sub-account id is not null, "0" or empty and that pass
                        // collectSubAccountDebit; other users go through collectPayerOrPayeeEntry.
                        if (MyApp.userModel != null) {
                            if (MyApp.userModel.getData().getSubAccountId() != null) {
                                if (bean.getSubAccountId() != null && !"0".equals(bean.getSubAccountId()) && !"".equals(bean.getSubAccountId())) {
                                    collectSubAccountDebit(bean);
                                }
                            } else {
                                collectPayerOrPayeeEntry(bean);
                            }
                        }
                    }
                    // Sent also when the loop stops at 20; an exception in the loop skips it, so
                    // onPageLoaded does not run for this page.
                    resultHandler.sendEmptyMessage(1);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        }).start();
    }

    private void collectSubAccountDebit(HistoryModel.DatasetBean bean){
        // Only debits made by this mobile as the sub-account are kept. An entry without a
        // sub-account number is not kept.
        if (getStringPrefOrEmpty("mobile").equals(bean.getSubAccountNumber())) {
            // A debit is any money string containing '-', such as "-5.00".
            if(bean.getMoney().contains("-")){
                filteredList.add(bean);
            }
        }
    }

    /**
     * Debits are matched on the payer number and everything else on the payee number, both against
     * the stored mobile; e.g. money "-10" is kept only when the payer number equals the mobile,
     * "10" only when the payee number does.
     */
    private void collectPayerOrPayeeEntry(HistoryModel.DatasetBean bean){
        if(bean.getMoney().contains("-")){
            if (getStringPrefOrEmpty("mobile").equals(bean.getPayerNumber())) {
                filteredList.add(bean);
            }
        }else{
            if (getStringPrefOrEmpty("mobile").equals(bean.getPayeeNumber())) {
                filteredList.add(bean);
            }
        }
    }

    /**
     * Created on the main thread, so the worker thread's message runs onPageLoaded where views may
     * be changed.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    onPageLoaded();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * At 20 or more kept entries it shows them; otherwise it advances page and requests it while
     * page ≤ totalPage, and past the last page it shows either the empty text or the shorter list.
     * Example: totalPage 3, 8 kept after page 1 → page 2 is requested; 15 kept after page 3 → page
     * becomes 4 > 3, so the 15 are shown.
     */
    private void onPageLoaded() {
        if (filteredList.size() >= 20 ) {
            dismissLoading();
            adapter = new HistoryAdapter(HistoryActivity.this, filteredList);
            recyclerView.setAdapter(adapter);
        } else {
            page ++;
            if (page <= history.getTotalPage()) {
                sendRequestByCode(1);
            } else {
                if (filteredList.size() == 0) {
                    dismissLoading();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    dismissLoading();
                    adapter = new HistoryAdapter(HistoryActivity.this, filteredList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        switch (requestCode) {
            case 1:
                try {
                    if(result==null||"".equals(result)) return;
                    // A body containing "message" is read as a JsonModel error envelope; any other
                    // body is parsed as a history page.
                    if(!result.contains("message")) {
                        history = gson.fromJson(result, HistoryModel.class);
                        if (history.getDataset() != null) {
                            // An empty dataset shows the empty text and stops paging.
                            if (history.getDataset().size() == 0) {
                                dismissLoading();
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                filterTransactions();
                            }
                        }
                    }else{
                        if(result.contains("code")){
                            JsonModel jsonModel=gson.fromJson(result,JsonModel.class);
                            // -100 sends the user to the login page and -99 only hides loading; on
                            // -101 a remembered password starts the re-login chain with retryType
                            // 1, otherwise the user is logged out.
                            if(jsonModel.getMeta().getCode()==-100){
                                forceLoginPage();
                            }
                            if(jsonModel.getMeta().getCode()==-99){
                                dismissLoading();
                                return;
                            }
                            if(jsonModel.getMeta().getCode()==-101){
                                if(getBooleanPref("remeber_pwd")){
                                    retryType = 1;
                                    sendRequestByCode(2);
                                }else{
                                    logoutWithMessage("Your session has expired");
                                }

                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
                break;
            case 2:
                try {
                    // Only a login result of 0 continues to the user request.
                    if(parseLoginResponse(result)==0){
                        sendRequestByCode(3);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
                break;
            case  3:
                try {
                    // 0 resends the saved request now; 1 first loads sub-account info (6), whose 0
                    // result resends it.
                    int userResult=parseUserResponse(result);
                    if(userResult==0){
                        retryRequest();
                    }else if(userResult==1){
                        sendRequestByCode(6);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }

                break;
            case 4:
                try {
                    dismissLoading();
                    if(null==result||"".equals(result)) return;
                    if(result.contains("message")){
                        if(result.contains("code")){
                            JsonModel jsonModel=gson.fromJson(result,JsonModel.class);
                            if(jsonModel.getMeta().getCode()==-100){
                                forceLoginPage();
                                return;
                            }
                            if(jsonModel.getMeta().getCode()==-101){
                                if(getBooleanPref("remeber_pwd")){
                                    retryType = 4;
                                    sendRequestByCode(2);
                                }else{
                                    logoutWithMessage("Your session has expired");
                                }
                                return;
                            }
                        }


                    }else{
                        // The amount list is published whole; the popup opens only during a
                        // refresh.
                        MyApp.recyList = gson.fromJson(result, new TypeToken<List<RecyModel>>(){}.getType());
                        if (refreshing) {
                        refreshing = false;
                            dismissLoading();
                            showPopupWindow();
                        }
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
                break;
            case 5:
                try {
                    dismissLoading();
                    if(null==result||"".equals(result)) return;
                    if(!result.contains("message")){
                        recyList = gson.fromJson(result, new TypeToken<List<RecyModel>>(){}.getType());
                        // The first element's money is saved as "_total_acount" and the element
                        // removed, so three entries publish two; an empty list throws here and the
                        // catch leaves MyApp.recyList as it was.
                        saveString("_total_acount",""+recyList.get(0).getMoney());
                        recyList.remove(0);
                        MyApp.recyList = recyList;
                        if (refreshing) {
                            refreshing = false;
                            dismissLoading();
                            showPopupWindow();
                        }
                    }else {
                        if (result.contains("code")) {
                            JsonModel jsonModel = gson.fromJson(result, JsonModel.class);
                            if (jsonModel.getMeta().getCode() == -100) {
                                forceLoginPage();
                                return;
                            }
                            if (jsonModel.getMeta().getCode() == -101) {
                                if (getBooleanPref("remeber_pwd")) {
                                    retryType = 5;
                                    sendRequestByCode(2);
                                } else {
                                    logoutWithMessage("Your session has expired");
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
                break;
            case 6:
                try {
                    if(parseChildUserResponse(result)==0){
                        retryRequest();
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
                break;
            case 7:
                try {
                    dismissLoading();
                } catch (Exception ex) {
                    ex.toString();
                }
                break;
        }
    }

    /** Repeats the request that failed with an expired session after logging in again. */
    private void retryRequest() {
        if(retryType == 1) {
            sendRequestByCode(1);
        } else if(retryType == 4) {
            sendRequestByCode(4);
        } else if(retryType == 5) {
            sendRequestByCode(5);
        }
    }
    
    @Override
    public void onFailure(int requestCode, Object data, String errorMsg) {
        // Every failure hides loading; only a failed history page also shows the empty text.
        super.onFailure(requestCode, data, errorMsg);
        dismissLoading();
        if (requestCode == 1) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login expiry is checked on each return to the foreground.
        checkLoginExpired();
    }
}
