/*
 * Runs the transfer screen: it validates a recipient mobile number and an amount, looks up the
 * recipient, asks for confirmation in a dialog and then posts the transfer, either directly or
 * through CodeActivity when an OTP is needed. Every call goes out through sendRequest with a
 * numeric type, and the answer comes back to onSuccess or onFailure under that same number. That
 * is how calls are chained: login (6) leads to version check (10), then user info (7), then an
 * optional sub-account check (9), and finally retryPendingRequest, which resends whatever
 * requestState says was interrupted. A balance load (1) leads to the login-day limit (8) and then
 * the unread inbox count (100). Fields such as mobileNumber, amount, accessCode and dialog are
 * shared state between the click handler, the request builder and the response handlers.
 */
package sg.com.m1.m1eload.pro.transfer.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.base.model.RecyModel;
import sg.com.m1.m1eload.pro.inbox.activity.InboxActivity;
import sg.com.m1.m1eload.pro.inbox.model.InboxNewMsgModel;
import sg.com.m1.m1eload.pro.main.activity.CodeActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.main.model.LoginModel;
import sg.com.m1.m1eload.pro.main.model.UserModel;
import sg.com.m1.m1eload.pro.mine.model.UpdateMessageModel;
import sg.com.m1.m1eload.pro.retail.model.TempMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.LoginDayModel;
import sg.com.m1.m1eload.pro.transfer.model.ResultModel;
import sg.com.m1.m1eload.pro.transfer.model.UserInfoModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.Logger;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;
import sg.com.m1.m1eload.utils.NetworkUtils;
import sg.com.m1.m1eload.utils.PlayStoreLauncher;

/**
 * Transfer screen: it checks the recipient mobile and amount, looks up the recipient (type 3),
 * shows a confirmation dialog and then posts the transfer (type 4). Request types are plain
 * numbers shared by sendRequest and onSuccess, so a new call needs the same number in both.
 */
public class TransferActivity extends BaseActivity {

    private int resumeCount = 0;
    private LinearLayout allLayout;
    private EditText mobileInput;
    private EditText amountInput;
    private TextView errorText;
    private TextView cancelView;
    private TextView submitView;
    private List<RecyModel> recyList;

    private String mobileNumber;
    private String amount;
    private double amountValue = 0;
    /**
     * Transfer id sent with type 4 and handed to CodeActivity. A new id is generated only when the
     * mobile or amount differs from the last failed attempt kept in tempMoney.
     */
    private String accessCode;
    /**
     * Amount formatted by DateUtils.formatAmount when the confirmation dialog opens; it is shown
     * there and passed to TransferResultActivity on success.
     */
    private String formattedAmount;

    private String email;

    private MessageDialog dialog;
    private int pendingFlag = 0;
    /**
     * Set just before a balance reload started from the title bar, so that the type 1 response
     * also opens the account popup and then clears the flag.
     */
    private boolean pendingLoad = false;
    /**
     * Taken from the "isLogin" extra. When it is 1, initViews logs in (type 6) before anything
     * else instead of loading balances (type 1).
     */
    private int loginFlag = 0;
    private boolean amountChanged;
    /**
     * Set once a force-update version matches the running version. After that, the shared dialog's
     * confirm button opens the store page instead of doing its usual action.
     */
    private boolean hasUpdate;
    MessageDialog updateDialog;

    private RequestParams requestParams;
    private ApiClient requestHelper;
    /**
     * Remembers which call a re-login chain should resume: 1 after a recipient lookup answer, 2
     * after a transfer answer, 3 after an inbox count that needed login, and 0 meaning balances.
     * retryPendingRequest reads it.
     */
    private int requestState = 0;
    private int requestType;
    /**
     * Holds the mobile and amount of the last transfer that failed or was refused, so that
     * resubmitting exactly those values keeps the same accessCode.
     */
    private TempMoneyModel tempMoney = new TempMoneyModel();

    /**
     * Taken from the "isFromPush" extra. The first inbox-count answer then opens InboxActivity and
     * resets it to 0, so this happens only once.
     */
    private int fromPush = 0;
    private UserInfoModel userInfo;
    private double balance;

    /**
     * Receives the delayed message from the title taps. When offline it shows the cached account
     * list; when online it reloads balances with pendingLoad set, so the popup opens once fresh
     * data arrives.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!NetworkUtils.isNetworkAvailable(TransferActivity.this)) {
                dismissLoading();
                showCachedData(2);
            } else {
                pendingLoad = true;
                sendRequest(1);
            }
        }
    };


    @Override
    public void initLayout() {
        setContentView(R.layout.activity_transfer);
    }

    @Override
    public void initViews() {
        requestHelper = new ApiClient(this, this);
        allLayout = (LinearLayout) findViewById(R.id.transfer_all);
        mobileInput = (EditText) findViewById(R.id.transfer_moblie);
        amountInput = (EditText) findViewById(R.id.transfer_amount);
        errorText = (TextView) findViewById(R.id.transfer_erro);
        cancelView = (TextView) findViewById(R.id.transfer_cancel);
        submitView = (TextView) findViewById(R.id.transfer_submit);

        // Only changes how the submit button looks while cancel is pressed and released. Returning
        // false lets the normal click handler still clear the fields.
        cancelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        submitView.setBackgroundResource(R.drawable.bg_btn);
                        submitView.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case MotionEvent.ACTION_UP:
                        submitView.setBackgroundResource(R.drawable.bg_login);
                        submitView.setTextColor(getResources().getColor(R.color.white));
                        break;
                }
                return false;
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        fillNavHeader();
        if (bundle != null) {
            this.loginFlag = bundle.getInt("isLogin");
            this.fromPush = bundle.getInt("isFromPush");
        }
        // Forces a new login when the stored login date is too old. With the default limit of 30
        // days, a login_time 31 days ago gives 31 > 30, so the session is cleared and
        // LoginActivity replaces this screen. login_day itself comes from the type 8 response.
        if (DateUtils.daysFromToday(getStringPref("login_time", DisplayUtils.getTodayDate())) > getIntPref("login_day", 30))
        {
            clearLoginState();
            startPageAndFinish(LoginActivity.class);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showCachedData(1);
        } else {
            showLoading();
            // With isLogin set to 1 the chain begins at login and only reaches balances later
            // through retryPendingRequest. Otherwise balances are loaded straight away.
            if (this.loginFlag == 1) {
                sendRequest(6);
            } else {
                sendRequest(1);
            }
        }
    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        showTitleMenu();
        hideNavItems();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoginExpired();
        // resumeCount grows only when a transfer response arrives, so the balance is redrawn on
        // resume only after at least one transfer has come back. Before that, initViews draws it.
        if (resumeCount != 0) {
            showBalance();
        }

        // rooted device check
        if (Logger.isDeviceRooted()) {
            dialog = new MessageDialog(TransferActivity.this, this, "rooted");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void afterCreate() {
        titleLeftMenu.setOnClickListener(this);
        titleRightNav.setOnClickListener(this);
        titleCenterAccount.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        // One watcher class serves both inputs, but whatever text it rewrites is always written
        // into amountInput.
        amountInput.addTextChangedListener(new AmountTextWatcher());
        mobileInput.addTextChangedListener(new AmountTextWatcher());
    }

    /**
     * Shows cached data when the network is unavailable.
     *
     * @param mark 1 for the header and balance, 2 for the cached account list
     */
    public void showCachedData(int mark) {
        // Offline fallback built from preferences saved by earlier type 1 responses. Mark 2 opens
        // the account popup only when cached title_data exists.
        switch (mark) {
            case 1:
                fillNavHeader();
                showBalance();
                break;
            case 2:
                if (!getStringPrefOrEmpty("title_data").equals("")) {
                    recyList = gson.fromJson(getStringPrefOrEmpty("title_data"), new TypeToken<List<RecyModel>>() {
                    }.getType());
                    // Element 0 of the saved list carries the total balance (type 1 stores its
                    // money as _total_acount), so it is dropped before the list is published as
                    // the per-account list.
                    recyList.remove(0);
                    MyApp.recyList = recyList;
                    dismissLoading();
                    showPopupWindow();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            super.onClick(view);
            switch (view.getId()) {
                case R.id.transfer_all:
                    try {
                        // A tap on the background only hides the keyboard; any exception thrown
                        // while doing so is ignored.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.toString();
                    }
                    break;

                case R.id.title_right_nav:
                    // A refresh is only offered when the stored total balance is not the exact
                    // string "0". The work runs through refreshHandler 50 ms later, after the
                    // loading view and keyboard hiding have been requested.
                    if (!getTotalBalance().equals("0")) {
                        showLoading();
                        hideKeyboard();
                        refreshHandler.sendEmptyMessageDelayed(100, 50);
                    }
                    break;

                case R.id.title_center_account:
                    if (!getTotalBalance().equals("0")) {
                        showLoading();
                        hideKeyboard();
                        refreshHandler.sendEmptyMessageDelayed(100, 50);
                    }
                    break;

                case R.id.transfer_cancel:
                    mobileInput.setText("");
                    amountInput.setText("");
                    errorText.setText("");
                    break;
                // Checks run in a fixed order and the first one that fails sets errorText and
                // stops: network, empty fields, leading dot, own number, balance, number pattern,
                // then the min/max range. Only input that passes all of them disables submit and
                // starts the recipient lookup (type 3).
                case R.id.transfer_submit:
                    errorText.setText("");
                    mobileNumber = mobileInput.getText().toString();
                    amount = amountInput.getText().toString();
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        errorText.setText(R.string.no_intent);
                    } else if (TextUtils.isEmpty(mobileNumber) || TextUtils.isEmpty(amount)) {
                        errorText.setText("Please input mobile number and amount");
                    } else if (amount.startsWith(".")) {
                        errorText.setText("The amount is invalid");
                    } else {
                        // The amount is already known to be non-empty here. parseDouble can still
                        // throw on text such as "1.2.3"; that exception is caught by the outer
                        // catch and the click does nothing.
                        if (!TextUtils.isEmpty(amount)) {
                            amountValue = Double.parseDouble(amount);
                        }
                        // A transfer to the mobile number stored as the logged-in user's own is
                        // refused.
                        if (getStringPrefOrEmpty("mobile").equals(mobileNumber)) {
                            errorText.setText("Invalid recipient number");
                            break;
                        }

                        // Compared against the cached total balance string, so a balance of
                        // "20.00" and an amount of 25 gives "Insufficient balance" without any
                        // network call.
                        if (amountValue > Double.parseDouble(getTotalBalance())) {
                            errorText.setText("Insufficient balance");
                            break;
                        }

                        if (!mobileNumber.matches(MyApp.mobilePattern)) {
                            errorText.setText(R.string.invalid_number);
                        } else if (MyApp.userModel.getData().getTransferAmountMin() != null) {
                            if (amountValue < MyApp.userModel.getData().getTransferAmountMin()) {
                                errorText.setText("Invalid transfer amount");
                            } else if (amountValue > MyApp.userModel.getData().getTransferAmountMax()
                                    && MyApp.userModel.getData().getTransferAmountMax() != 0) {
                                errorText.setText("Invalid transfer amount");
                            } else {
                                // Resubmitting the exact mobile and amount of the last failed
                                // transfer keeps the previous accessCode; any change to either
                                // value produces a new id through generateUniqueId.
                                if (tempMoney.getPhonetmp().equals(mobileNumber) && tempMoney.getMoneytmp().equals(amount)) {
                                    amountChanged = false;
                                } else {
                                    amountChanged = true;
                                }

                                if (amountChanged) {
                                    amountChanged = false;
                                    accessCode = DateUtils.generateUniqueId();
                                }

                                // Submit stays disabled until the lookup answer, a failure, or the
                                // dialog's close button turns it back on.
                                setSubmitEnabled(0);
                                showLoading();
                                sendRequest(3);
                            }
                        } else {
                            errorText.setText("");

                            if (tempMoney.getPhonetmp().equals(mobileNumber) && tempMoney.getMoneytmp().equals(amount)) {
                                amountChanged = false;
                            } else {
                                amountChanged = true;
                            }

                            if (amountChanged) {
                                amountChanged = false;

                                accessCode = DateUtils.generateUniqueId();
                            }

                            setSubmitEnabled(0);
                            showLoading();
                            sendRequest(3);
                        }
                    }
                    break;
                // Close button of the confirmation dialog: the transfer is abandoned and submit
                // becomes usable again.
                case R.id.gps_close:
                    setSubmitEnabled(1);
                    dialog.dismiss();
                    break;
                // The shared dialog's confirm button serves three purposes. A pending update opens
                // the store, a rooted-device dialog sends the app to the background, and only a
                // transfer confirmation falls through to the sending steps below.
                case R.id.gps_aress:
                    if (hasUpdate) {
                        new PlayStoreLauncher(TransferActivity.this).openPlayStore(AppConfig.packageName);
                        break;
                    } else if ("rooted".equals(dialog.messageType)) {
                        dialog.dismiss();
                        moveTaskToBack(true);
                        break;
                    } else {
                        // The confirm button is disabled before dismissing, so a second tap cannot
                        // start another transfer.
                        disableConfirmButton();
                        dialog.dismiss();
                    }
                    // With otpSwitch 0, amounts at or above the stored threshould go through
                    // CodeActivity with all transfer details. For example, with a threshould of
                    // 100, an amount of 150 opens CodeActivity while 50 is posted directly. Any
                    // other otpSwitch value always posts directly.
                    if (getIntPrefOrZero("otpSwitch") == 0) {
                        if (amountValue >= getIntPrefOrZero("threshould")) {
                            Intent intent = new Intent(this, CodeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("accessCode", accessCode);
                            bundle.putString("mark", "transfer");
                            bundle.putString("money", amount);
                            bundle.putString("moblie", mobileNumber);
                            bundle.putString("email", email);
                            intent.putExtras(bundle);
                            this.startActivity(intent);
                        } else {
                            sendRequest(4);
                        }
                    } else {
                        sendRequest(4);
                    }
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * A flag of 0 disables submit and greys it out; any other value enables it and restores its
     * normal look.
     */
    public void setSubmitEnabled(int flag) {
        if (flag == 0) {
            submitView.setEnabled(false);
            submitView.setBackgroundResource(R.drawable.bg_foucs);
            submitView.setTextColor(getResources().getColor(R.color.white_yellow));
        } else {
            submitView.setEnabled(true);
            submitView.setBackgroundResource(R.drawable.bg_login);
            submitView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Works on the current dialog field, so it must be called before that field is replaced or
     * dismissed.
     */
    public void disableConfirmButton() {
        dialog.confirmButton.setEnabled(false);
        dialog.confirmButton.setBackgroundResource(R.drawable.bg_foucs);
        dialog.confirmButton.setTextColor(getResources().getColor(R.color.white_yellow));
    }

    /**
     * Each type number passed here must match a case in onSuccess; the same number is handed to
     * the client as the message type. Types with no case here are ignored.
     */
    public void sendRequest(int type) {
        this.requestType = type;

        switch (type) {
            // account balances
            case 1:
                requestHelper.getAuthorized(1, new AppConfig().eloadTransfersUrl);
                break;

            // recipient detail
            case 3:
                requestParams = new RequestParams();
                requestParams.put("mobileNumber", mobileNumber);
                // Posts the entered mobile number; the answer is handled by handleUserInfo, which
                // opens the confirmation dialog.
                requestHelper.postWithParams(3, new AppConfig().getByPhoneUrl, requestParams);
                break;

            // transfer
            case 4:
                // The loading view cannot be cancelled during a transfer, so the user cannot leave
                // while the post with retry is running.
                showLoading();
                loadingDialog.setCancelable(false);
                requestParams = new RequestParams();
                // The same accessCode is sent again when an identical transfer is retried after a
                // failure (see tempMoney).
                requestParams.put("accessCode", accessCode);
                requestParams.put("mobileNumber", mobileNumber);
                requestParams.put("agentId", "" + MyApp.userModel.getData().getAgentId());
                requestParams.put("flag", "0");
                requestParams.put("money", amount);
                requestParams.put("otpSwitch", getIntPrefOrZero("otpSwitch") + "");
                requestParams.put("channel", "1");
                requestHelper.postWithRetry(4, new AppConfig().eloadTransfersUrl, requestParams);
                break;

            // login
            case 6:
                // Logs in again with the stored mobile and password preferences; success saves a
                // new token and continues with the version check.
                requestHelper.login(6, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;

            // get user info
            case 7:
                requestHelper.getSecure(7, new AppConfig().userUrl);
                break;
            // get login day limit
            case 8:
                requestHelper.getAuthorized(8, new AppConfig().effectiveTimeUrl);
                break;

            // sub-account check
            case 9:
                requestHelper.getSecure(9, new AppConfig().subAccountInfoUrl);
                break;
            // check update
            case 10:
                apiClient.getAuthorized(10, new AppConfig().versionUrl);
                break;

            case 100:
                apiClient.getAuthorized(type, new AppConfig().pushDetailsListUrl + "/getNewMsgCount");
                break;
        }
    }

    /**
     * Any exception inside a case is caught and ignored, so a bad or unexpected body leaves the
     * screen as it is, apart from whatever ran before the throw.
     */
    @Override
    public void onSuccess(final int msgType, final String callResult) {
        try {
            switch (msgType) {
                // A meta object in the answer signals an error. On -101 the screen logs in again
                // and remembers (requestState 3) to fetch the count afterwards; without meta, the
                // unread count is stored and the badge is shown or hidden.
                case 100:
                    try {
                        if (!callResult.equals("")) {
                            InboxNewMsgModel inboxNewMsgModel = gson.fromJson(callResult, InboxNewMsgModel.class);
                            if (inboxNewMsgModel.getMeta() != null) {
                                if (inboxNewMsgModel.getMeta().getCode() == -101) {
                                    requestState = 3;
                                    sendRequest(6);
                                } else if (inboxNewMsgModel.getMeta().getCode() == -100) {
                                    dismissLoading();
                                }
                            } else {
                                saveInt("inbox_unread_cnt", inboxNewMsgModel.getNewmsgcount());
                                if (inboxNewMsgModel.getNewmsgcount() > 0) {
                                    navInboxRadius.setVisibility(View.VISIBLE);
                                    navInboxRadius.setText(inboxNewMsgModel.getNewmsgcount() + "");
                                    saveString("inbox_unread_flag", "1");
                                    showUnreadRadius();
                                } else {
                                    saveString("inbox_unread_flag", "0");
                                    hideUnreadRadius();
                                    navInboxRadius.setVisibility(View.GONE);
                                }
                            }
                        }
                        dismissLoading();

                        // Opening the inbox waits for this answer, which is the last step of the
                        // balance chain (1, then 8, then 100).
                        if (this.fromPush == 1) {
                            this.fromPush = 0;
                            startPage(InboxActivity.class);
                        }
                    } catch (Exception e2) {
                    }
                    break;

                case 1:
                    try {
                        dismissLoading();
                        if (callResult != null || !"".equals(callResult)) {
                            // A body containing "message" is an error object, not the account
                            // list; its meta code decides between forcing login, re-logging in or
                            // logging out.
                            if (!callResult.contains("message")) {
                                recyList = gson.fromJson(callResult, new TypeToken<List<RecyModel>>() {
                                }.getType());
                                // Index 0 carries the total, which is saved and redrawn before it
                                // is removed from the list of individual accounts.
                                saveString("_total_acount", recyList.get(0).getMoney() + "");
                                saveString("title_data", callResult);
                                balance = Double.parseDouble(getTotalBalance());
                                showBalance();
                                recyList.remove(0);
                                MyApp.recyList = recyList;
                                fillNavHeader();

                                // Continues the chain: login-day limit, then unread count.
                                sendRequest(8);
                                if (pendingLoad) {
                                    pendingLoad = false;
                                    dismissLoading();
                                    showPopupWindow();
                                }
                            } else {
                                if (callResult.contains("code")) {
                                    JsonModel jsonModel = gson.fromJson(callResult, JsonModel.class);
                                    if (jsonModel.getMeta().getCode() == -100) {
                                        forceLoginPage();
                                    }
                                    else if (jsonModel.getMeta().getCode() == -101) {
                                        // A silent re-login is only tried when the user chose to
                                        // remember the password; otherwise the session ends with a
                                        // message.
                                        if (getBooleanPref("remeber_pwd")) {
                                            sendRequest(6);
                                        } else {
                                            logoutWithMessage("Your session has expired");
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e2) {
                    }
                    break;
                // recipient info
                case 3:
                    try {
                        dismissLoading();
                        // Recorded so that a re-login triggered by this answer resends the
                        // recipient lookup.
                        requestState = 1;
                        handleUserInfo(msgType, callResult);
                    } catch (Exception e2) {
                    }
                    break;

                case 4:
                    try {
                        dismissLoading();
                        setSubmitEnabled(1);
                        // Recorded so that a re-login triggered by this answer resends the
                        // transfer with the same accessCode.
                        requestState = 2;
                        if (callResult != null || !"".equals(callResult)) {
                            // A non-zero count makes onResume redraw the balance.
                            resumeCount++;
                            ResultModel resultModel = gson.fromJson(callResult, ResultModel.class);
                            // Code 0 means success. The result screen gets "200", the formatted
                            // amount, the number and the data string.
                            if (resultModel.getMeta().getCode() == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("status", "200");
                                bundle.putString("money", formattedAmount);
                                bundle.putString("moblie", mobileNumber);
                                bundle.putString("result", resultModel.getData());
                                startPageWithExtras(TransferResultActivity.class, bundle, true);
                            } else if (resultModel.getMeta().getCode() == -101) {
                                if (getBooleanPref("remeber_pwd")) {
                                    sendRequest(6);
                                } else {
                                    logoutWithMessage("Your session has expired");
                                }
                            } else {
                                // A refused transfer is remembered so that submitting the same
                                // values again reuses accessCode.
                                tempMoney.setPhonetmp(mobileNumber);
                                tempMoney.setMoneytmp(amount);
                                errorText.setText(resultModel.getMeta().getMessage());
                            }

                        }
                    } catch (Exception e2) {
                    }
                    break;

                // sendRequest has no type 5; this case only handles such answers if they arrive.
                // Without "message", the parsed list replaces MyApp.recyList as it is, keeping
                // element 0.
                case 5:
                    try {
                        dismissLoading();
                        if (callResult == null && "".equals(callResult))

                        {
                            if (callResult.contains("code")) {
                                JsonModel jsonModel = gson.fromJson(callResult, JsonModel.class);
                                if (jsonModel.getMeta().getCode() == -100) {
                                    forceLoginPage();
                                }
                                else if (jsonModel.getMeta().getCode() == -101) {
                                    if (getBooleanPref("remeber_pwd")) {
                                        sendRequest(6);
                                    } else {
                                        logoutWithMessage("Your session has expired");
                                    }
                                }
                            }
                            return;
                        }
                        if (!callResult.contains("message")) {
                            MyApp.recyList = gson.fromJson(callResult, new TypeToken<List<RecyModel>>() {
                            }.getType());
                        }

                    } catch (Exception e2) {
                    }
                    break;

                // An empty answer sends the user to login. Success stores the token and continues
                // with the version check (type 10).
                case 6:
                    try {
                        if (callResult.equals("")) {
                            dismissLoading();
                            startPageAndFinish(LoginActivity.class);
                        } else {
                            LoginModel loginModel = gson.fromJson(callResult, LoginModel.class);
                            if (loginModel.getMeta().getCode() == 0) {
                                saveString("token", loginModel.getData());
                                sendRequest(10);
                            } else {
                                // A rejected login clears the saved password, so later silent
                                // re-logins use the emptied value.
                                saveString("_user_pwd", "");
                                startPage(LoginActivity.class);
                            }
                        }
                    } catch (Exception e2) {
                    }
                    break;

                // A fresh user model is stored globally and in preferences before any branching,
                // so the range checks in onClick see the new limits.
                case 7:
                    try {
                        UserModel model = gson.fromJson(callResult, UserModel.class);
                        if (model.getMeta().getCode() == 0) {
                            MyApp.userModel = model;
                            saveUserInfo(MyApp.userModel);
                            // first login
                            if (getIntPrefOrZero("_first_app") == 1) {
                                dismissLoading();
                                logoutWithMessage("Your PIN has expired");
                                break;
                            }
                            // sub-account: check its permission first
                            if (model.getData().getSubAccountId() != null) {
                                sendRequest(9);
                            } else {
                                retryPendingRequest();
                            }
                        }
                    } catch (Exception e2) {
                    }
                    break;

                case 8:
                    try {
                        List<LoginDayModel> loginDayList = gson.fromJson(callResult, new TypeToken<List<LoginDayModel>>() {
                        }.getType());
                        // Only the first element is read; its paramValue must parse as an int, or
                        // the catch skips both the save and the inbox request.
                        saveInt("login_day", Integer.parseInt(loginDayList.get(0).getParamValue()));
                        sendRequest(100);
                    } catch (Exception e2) {
                    }

                    break;
                case 9:
                    try {
                        if (parseChildUserResponse(callResult) == 0) {
                            retryPendingRequest();
                        }
                    } catch (Exception e2) {
                    }
                    break;
                // A meta object means no version data: on -100 it logs in again, and either way it
                // returns before user info is requested.
                case 10:
                    try {
                        UpdateMessageModel updateMessageModel = gson.fromJson(callResult, UpdateMessageModel.class);
                        if (updateMessageModel.getMeta() != null)

                        {
                            if (updateMessageModel.getMeta().getCode() == -100) {
                                sendRequest(6);
                            }
                            return;
                        }
                        String currentVersion = AppConfig.getAppVersionName(this);
                        String forceUpdateVersion = "";
                        // The version is the text between the first ':' and the first ';'. For
                        // "Android:2.1.0;…" that is "2.1.0". Without "Android", forceUpdateVersion
                        // stays empty.
                        if (updateMessageModel.getForceUpdate().contains("Android"))
                            forceUpdateVersion = updateMessageModel.getForceUpdate().substring(updateMessageModel.getForceUpdate().indexOf(":") + 1, updateMessageModel.getForceUpdate().indexOf(";"));
                        // A match shows a dialog without a close button; hasUpdate turns its
                        // confirm into a store link, and the key listener limits back to
                        // double-press exit.
                        if (forceUpdateVersion.contains(currentVersion)) {
                            hasUpdate = true;
                            updateDialog = new MessageDialog(this, this, "update");
                            setDialogKeyListener();
                            updateDialog.contentText.setText(R.string.update_dilog_ok);
                            updateDialog.closeButton.setVisibility(View.GONE);
                            updateDialog.show();
                        }
                        // User info is requested whether or not an update was found.
                        sendRequest(7);
                    } catch (Exception e2) {
                    }
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The answer carries meta only on errors; every error code re-enables submit, and -99 shows
     * the server's own message.
     */
    private void handleUserInfo(int msgType, String callResult) {
        userInfo = gson.fromJson(callResult, UserInfoModel.class);
        if (userInfo.getMeta() != null) {
            setSubmitEnabled(1);
            if (userInfo.getMeta().getCode() == -99) {
                errorText.setText(userInfo.getMeta().getMessage());
            } else if (userInfo.getMeta().getCode() == -100) {
                forceLoginPage();
            } else if (userInfo.getMeta().getCode() == -101) {
                if (getBooleanPref("remeber_pwd")) {
                    sendRequest(6);
                } else {
                    logoutWithMessage("Your session has expired");
                }
            }
        } else {
            errorText.setText("");
            // The branch is chosen by the caller's type: type 3 opens the confirmation dialog, and
            // type 2 only keeps the email that CodeActivity later receives.
            if (msgType == 2) {
                email = userInfo.getEmail();
            } else if (msgType == 3) {
                // The amount is parsed again from the text field, so the dialog shows exactly the
                // value that will be sent.
                formattedAmount = DateUtils.formatAmount(Double.parseDouble(amount));
                dialog = new MessageDialog(TransferActivity.this, this, "transfer_succful");
                dialog.setCancelable(false);
                dialog.contentOneText.setText(mobileNumber);
                dialog.contentTwoText.setText(userInfo.getAgentName());
                dialog.contentThreeText.setText("$" + formattedAmount);
                dialog.show();
            }
        }
    }

    /**
     * Final step of the re-login chain (6, then 10, then 7, and possibly 9). It resends the call
     * recorded in requestState; the default of 0 reloads balances.
     */
    private void retryPendingRequest() {
        if (requestState == 1) {
            sendRequest(3);
        } else if (requestState == 2) {
            sendRequest(4);
        } else if (requestState == 3) {
            sendRequest(100);
        } else {
            sendRequest(1);
        }
    }

    @Override
    public void onFailure(int msgType, Object res, String msg) {
        super.onFailure(msgType, res, msg);
        dismissLoading();
        setSubmitEnabled(1);
        if (msgType == 4) {
            tempMoney.setPhonetmp(mobileNumber);
            tempMoney.setMoneytmp(amount);
            errorText.setText(R.string.time_out_erro);
        } else {
            errorText.setText(R.string.erro_system);
        }
    }


    /**
     * Rewrites the typed amount as it changes. Each setText runs onTextChanged again with the new
     * text, which passes these checks on the second run.
     */
    class AmountTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable mEditable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Cuts the text to two decimals. For "12.345", the dot is at index 2 and 6 − 1 − 2 = 3
            // > 2, so it becomes "12.34" with the cursor at the end.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 2 + 1);
                    amountInput.setText(s);
                    amountInput.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor placed after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                amountInput.setText(s);
                amountInput.setSelection(2);
            }

            // A leading zero may only be followed by a dot: "05" is cut back to "0", while "0.5"
            // is kept.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    amountInput.setText(s.subSequence(0, 1));
                    amountInput.setSelection(1);
                    return;
                }
            }
        }

    }


    /**
     * Replaces back handling while the update dialog is shown, so the dialog cannot be dismissed
     * with back; two presses within 2 s exit instead.
     */
    public void setDialogKeyListener() {
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                        lastBackTime = System.currentTimeMillis();
                        showToast("Press the exit again.");
                    } else {
                        clearSession();
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shared by the dialog listener and onKeyDown, so one press in each also counts as a double
     * press.
     */
    private long lastBackTime = 0;

    /**
     * The first back press shows a toast. A second press within 2000 ms clears the session and
     * finishes the screen. Every back key-down is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                lastBackTime = System.currentTimeMillis();
                showToast("Press the exit again.");
            } else {
                clearSession();
                finish();
            }
            return true;
        }

        return false;
    }
}
