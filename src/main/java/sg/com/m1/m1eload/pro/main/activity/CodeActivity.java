/*
 * Runs a one-time-code step in one of two modes, chosen by the "mark" extra. With "transfer", it
 * sends an OTP for a pending transfer (flag 1) and then submits the transfer with the entered code
 * (flag 2). Otherwise it sends a login SMS code (flag 6) and checks it (flag 7), then routes the
 * user by stored flags and agent type. Each successful send restarts a Timer-driven countdown that
 * ends by showing the resend link. A -101 reply with a remembered password starts a re-login
 * through handleRetry, and retryAction tells retryAfterLogin which request to repeat.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.request.RequestParams;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.main.model.CodeModel;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferResultActivity;
import sg.com.m1.m1eload.pro.transfer.model.CodeSmsModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.ResultModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;
import sg.com.m1.m1eload.view.MyProgress;

public class CodeActivity extends BaseActivity {
    private TextView promptText;
    private EditText codeInput;
    private TextView resendText;
    private TextView submitText;
    private TextView errorText;
    private LinearLayout allLayout;
    private MyProgress progressBar;
    private RequestParams params;
    /**
     * Counts timer ticks and feeds the progress bar. It is reset to 0 by resetCountdown and by
     * timerHandler message 1.
     */
    private int progress = 0;
    /**
     * While this is 1 the ring shows the remaining seconds. Any other value shows the phase number
     * itself.
     */
    private int countdownPhase = 1;
    /**
     * Used both as the countdown start and as the tick count at which message 1 is posted.
     */
    private int totalSeconds = 60;
    private Timer timer;
    /**
     * Set from totalSeconds when the activity is built, and again in resetCountdown before each
     * new countdown.
     */
    private int remainingSeconds = totalSeconds;
    private String mark = "";
    private String accessCode, mobileNumber, money, otp, email;
    /**
     * In transfer mode the OTP prompt gets the username and email appended. In SMS-login mode the
     * SMS prompt gets the stored mobile number.
     */
    private String otpPromptPrefix = "OTP is required for this transfer request. Please enter the OTP that has been sent to ";
    private String smsSentPrefix = "Your OTP has been sent via SMS to ";
    private Bundle extras;
    private Intent launchIntent;
    /**
     * Holds the latest send-SMS reply in transfer mode. Its uid travels with the transfer submit.
     */
    private CodeSmsModel smsModel;
    private String formattedMoney;
    private MessageDialog errorDialog;


    /**
     * Timer ticks run off the main thread and post here. Message 1 (progress reached totalSeconds)
     * zeroes progress and moves countdownPhase down by one. Message 2 (one second left) stops the
     * timer and replaces the progress ring with the resend link.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    progress = 0;
                    countdownPhase--;
                    break;

                case 2:
                    timer.cancel();
                    progressBar.setVisibility(View.GONE);
                    resendText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Any message dismisses loading and opens the popup. The title clicks post it with a 50 ms
     * delay, after the keyboard is hidden and loading is shown.
     */
    private Handler popupHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            showPopupWindow();
        };
    };



    @Override
    public void initLayout() {
        setContentView(R.layout.activity_codes);
    }

    @Override
    public void initViews() {

        promptText = (TextView) findViewById(R.id.code_prompt);

        allLayout = (LinearLayout) findViewById(R.id.code_all);
        // Reads the extras that initData takes from the launch intent. With no extras, the
        // SMS-login prompt is shown. With extras whose mark is not "transfer", the prompt text is
        // left as the layout has it.
        if (extras != null) {
            mark = extras.getString("mark");
            if (mark.equals("transfer")) {
                mobileNumber = extras.getString("moblie");
                money = extras.getString("money");
                email = extras.getString("email");
                accessCode = extras.getString("accessCode");
                promptText.setText(otpPromptPrefix
                        + MyApp.userModel.getData().getUsername() + " and "
                        + MyApp.userModel.getData().getEmail());

            }
        } else {
            mark = "";
            promptText.setText(smsSentPrefix + getStringPrefOrEmpty("mobile"));
        }
        codeInput = (EditText) findViewById(R.id.code);
        progressBar = (MyProgress) findViewById(R.id.progressBar);
        resendText = (TextView) findViewById(R.id.code_resend);
        submitText = (TextView) findViewById(R.id.cod_btn);
        errorText = (TextView) findViewById(R.id.code_erro);
        progressBar.setTextSize(DisplayUtils.dipToPx(this, 40));
        otp = codeInput.getText().toString();

        allLayout.setOnClickListener(this);
        // The first code goes out as soon as the views are ready: flag 1 in transfer mode, flag 6
        // otherwise, both through sendRequestByCode(1).
        showLoading();
        sendRequestByCode(1);

    }

    @Override
    protected void initData() {
        initTitleBar();
        launchIntent = getIntent();
        extras = launchIntent.getExtras();
        if (extras != null) {
            mark = extras.getString("mark");
            // Transfer mode gets the navigation-drawer title with balance, and its three title
            // views report to onClick. The other mode gets a plain titled bar.
            if (mark.equals("transfer")) {
                initNavigationDrawer();
                showTitleMenu();
                hideNavItems();
                fillNavHeader();
                showBalance();
                titleLeftMenu.setOnClickListener(this);
                titleRightNav.setOnClickListener(this);
                titleCenterAccount.setOnClickListener(this);
            }
        } else {
            showTitleNormal();
            setTitle(R.string.code);
        }
    }

    @Override
    public void afterCreate() {
        submitText.setOnClickListener(this);
        resendText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.code_all:
                // Tapping the layout background hides the soft keyboard. Any exception from the
                // input manager is swallowed.
                try {
                    InputMethodManager inputManager = (InputMethodManager) CodeActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case R.id.code_resend:
                // Resend takes the same path as the first send and restarts the countdown only
                // when the reply reports success.
                errorText.setText("");
                showLoading();
                sendRequestByCode(1);
                break;

            case R.id.cod_btn:
                // lastClickTime is updated only when the check passes, so repeated taps are
                // dropped rather than queued. An empty code shows "invalid OTP" without sending
                // anything.
                if (DateUtils.hasSecondElapsed(lastClickTime)) {
                    lastClickTime = System.currentTimeMillis();
                    otp = codeInput.getText().toString();
                    if (TextUtils.isEmpty(otp)) {
                        errorText.setText("invalid OTP");
                        return;
                    }
                    showLoading();
                    errorText.setText("");
                    sendRequestByCode(2);
                }
                break;
            case R.id.gps_close:
                // gps_close only dismisses errorDialog. gps_aress and gps_ok also clear the
                // session and open TransferActivity through startPageAndFinish.
                errorDialog.dismiss();
                break;
            case R.id.gps_aress:
                errorDialog.dismiss();
                clearSession();
                startPageAndFinish(TransferActivity.class);
                break;
            case R.id.gps_ok:
                errorDialog.dismiss();
                clearSession();
                startPageAndFinish(TransferActivity.class);
                break;
            case R.id.title_right_nav:
                // The popup opens only when the balance string is not exactly "0".
                if (!getTotalBalance().equals("0")) {
                    showLoading();
                    hideKeyboard();
                    popupHandler.sendEmptyMessageDelayed(100, 50);
                }
                break;
            case R.id.title_center_account:
                if (!getTotalBalance().equals("0")) {
                    showLoading();
                    hideKeyboard();
                    popupHandler.sendEmptyMessageDelayed(100, 50);
                }
                break;
        }
    }

    /**
     * 展示倒计时
     */
    public void startCountdown() {
        // The first tick runs at once and then every 1000 ms. Tick n sets progress to n and, in
        // phase 1, remainingSeconds to 60 - n. So message 2 is posted on tick 59, when "1s" shows,
        // one tick before progress would reach 60 and post message 1. The first tick also shrinks
        // the text from 40 dip to 30 dip.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progress++;
                progressBar.setProgress(progress);

                if (countdownPhase == 1) {
                    remainingSeconds--;
                    progressBar.setTextSize(DisplayUtils.dipToPx(
                            CodeActivity.this, 30));
                    progressBar.setText(remainingSeconds + "s");
                    if (remainingSeconds == 1) {
                        timerHandler.sendEmptyMessage(2);
                    }
                } else {
                    progressBar.setText("" + countdownPhase);
                }

                if (progress == totalSeconds) {
                    timerHandler.sendEmptyMessage(1);
                }

            }
        }, 0, 1000);
    }

    private void resetCountdown() {
        // Brings back the larger text size, phase 1, 60 seconds and an empty bar before the new
        // Timer starts, so every successful send counts down from the full period.
        progressBar.setTextSize(DisplayUtils.dipToPx(CodeActivity.this, 40));
        countdownPhase = 1;
        remainingSeconds = totalSeconds;
        progress = 0;
        progressBar.setProgress(0);
        startCountdown();
        progressBar.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until the first countdown starts. Cancelling it stops ticks from
        // reaching the views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * In both modes, code 1 sends a code and code 2 checks it. mark picks the endpoint and the
     * request flag, so replies in SMS-login mode arrive as 6 and 7 and never collide with
     * transfer's 1 and 2. Because retryAfterLogin calls this with 1 or 2, a repeated request goes
     * back to the mode it came from.
     */
    public void sendRequestByCode(int code) {
        if ("transfer".equals(mark)) {
            switch (code) {
                case 1:
                    params = new RequestParams();
                    params.put("mobileNumber", mobileNumber);
                    params.put("agentId", MyApp.userModel.getData()
                            .getAgentId() + "");
                    params.put("flag", "1");
                    params.put("money", money);
                    params.put("otpSwitch",
                            getIntPrefOrZero("otpSwitch") + "");
                    apiClient.postWithParams(1, new AppConfig().sendSmsUrl, params);
                    break;
                case 2:
                    showLoading();
                    params = new RequestParams();
                    params.put("accessCode", accessCode);
                    params.put("mobileNumber", mobileNumber);
                    params.put("agentId", MyApp.userModel.getData()
                            .getAgentId() + "");
                    params.put("flag", "1");
                    params.put("money", money);
                    // The uid comes from the send-SMS response stored in onSuccess case 1. Before
                    // that reply, or after a failed send, none goes and the server refuses the OTP.
                    params.put("uid", smsModel == null ? null : smsModel.getUid());
                    params.put("otpSwitch",
                            getIntPrefOrZero("otpSwitch") + "");
                    params.put("validate_code", otp);
                    params.put("channel", "1");
                    // Only the transfer submit uses postWithRetry. If it still fails, onFailure
                    // shows the timeout message for flag 2.
                    apiClient.postWithRetry(2, new AppConfig().transferListUrl, params);
                    break;
            }
        } else {
            switch (code) {
                case 1:
                    params = new RequestParams();
                    params.put("type", "1");
                    params.put("phoneNumber", getStringPrefOrEmpty("mobile"));
                    apiClient.postWithParams(6, new AppConfig().smsVerificationsUrl,
                            params);
                    break;
                case 2:
                    params = new RequestParams();
                    params.put("type", "1");
                    params.put("phoneNumber", getStringPrefOrEmpty("mobile"));
                    params.put("code", otp);
                    apiClient.postWithParams(7, new AppConfig().checkCodeUrl, params);
                    break;
            }
        }
    }

    /**
     * 会话过期后重新登录并获取用户信息
     * 
     * @param code
     */
    private void handleRetry(int code) {
        // Re-login chain: 3 logs in with the stored mobile and the stored encoded password. On
        // success, 4 loads the user, and a status of 1 adds 5 for the sub-account. retryAfterLogin
        // then repeats the failed request.
        switch (code) {
            case 3:
                apiClient.login(3, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 4:
                apiClient.getSecure(4, new AppConfig().userUrl);
                break;
            case 5:
                apiClient.getSecure(5, new AppConfig().subAccountInfoUrl);
                break;
        }
    }

    private int resumeTarget = 0;

    @Override
    public void onSuccess(int code, String result) {
        // Loading is dismissed for every reply, including the re-login steps.
        dismissLoading();
        CodeModel codeModel;
        switch (code) {
            case 1:
                // A reply with no meta counts as sent and restarts the countdown. A -99 stops the
                // countdown and offers resend. A -100 forces login. A -101 records retryAction 3
                // before re-logging in. Any other code is treated as sent.
                smsModel = gson.fromJson(result, CodeSmsModel.class);
                if (smsModel.getMeta() != null) {
                    if (smsModel.getMeta().getCode() == -99) {
                        errorText.setText(smsModel.getMeta().getMessage());
                        progressBar.setVisibility(View.GONE);
                        resendText.setVisibility(View.VISIBLE);
                        if (timer != null) {
                            timer.cancel();
                        }
                    } else if (smsModel.getMeta().getCode() == -100) {
                        forceLoginPage();
                    } else if (smsModel.getMeta().getCode() == -101) {
                        if (getBooleanPref("remeber_pwd")) {
                            retryAction = 3;
                            handleRetry(3);
                        } else {
                            logoutWithMessage("Your session has expired");
                        }
                    } else {
                        errorText.setText("");
                        resetCountdown();
                    }
                } else {
                    resetCountdown();
                    errorText.setText("");
                }
                break;
            case 2:
                // An empty transfer reply ends here with nothing shown and no navigation.
                if (result == null || "".equals(result)) {
                    return;
                }
                ResultModel resultModel = gson.fromJson(result,
                        ResultModel.class);
                // On success, the amount is formatted and the result page gets status "200" with
                // the amount, mobile and returned data, and this activity finishes.
                if (resultModel.getMeta().getCode() == 0) {
                    formattedMoney = DateUtils.formatAmount(Double
                            .parseDouble(money));
                    Intent intent = new Intent(CodeActivity.this,
                            TransferResultActivity.class);
                    intent.putExtra("status", "200");
                    intent.putExtra("money", formattedMoney);
                    intent.putExtra("moblie", mobileNumber);
                    intent.putExtra("result", resultModel.getData());
                    startActivity(intent);
                    finish();
                } else if (resultModel.getMeta().getCode() == -100) {
                    forceLoginPage();

                } else if (resultModel.getMeta().getCode() == -101) {
                    if (getBooleanPref("remeber_pwd")) {
                        retryAction = 4;
                        handleRetry(3);
                    } else {
                        logoutWithMessage("Your session has expired");
                    }
                } else if (resultModel.getMeta().getCode() == -102) {
                    // A -102 shows the server message in a MessageDialog instead of on the error
                    // line.
                    errorDialog = new MessageDialog(CodeActivity.this,
                            CodeActivity.this, "login");
                    errorDialog.contentText.setText(resultModel.getMeta()
                            .getMessage());
                    errorDialog.show();
                } else {
                    errorText.setText(resultModel.getMeta().getMessage());
                }
                break;
            case 3:
                // Each step of the re-login chain moves forward only on a 0 result. A user status
                // of 1 inserts the sub-account fetch before the retry.
                if (parseLoginResponse(result) == 0) {
                    handleRetry(4);
                }
                break;
            case 4:
                int userStatus = parseUserResponse(result);
                if (userStatus == 0) {
                    retryAfterLogin();
                } else if (userStatus == 1) {
                    handleRetry(5);
                }
                break;
            case 5:
                if (parseChildUserResponse(result) == 0) {
                    retryAfterLogin();
                }
                break;
            case 6:
                // An empty body counts as a sent code. Unlike flag 1, only code 0 restarts the
                // countdown here; other codes besides -99, -100 and -101 change nothing.
                if ("".equals(result) || result == null) {
                    resetCountdown();
                } else {
                    JsonModel jsonModel = gson.fromJson(result, JsonModel.class);
                    if (jsonModel.getMeta().getCode() == -99) {
                        errorText.setText(jsonModel.getMeta().getMessage());
                        progressBar.setVisibility(View.GONE);
                        resendText.setVisibility(View.VISIBLE);
                        if (timer != null) {
                            timer.cancel();
                        }
                    } else if (jsonModel.getMeta().getCode() == -100) {
                        forceLoginPage();
                    } else if (jsonModel.getMeta().getCode() == -101) {
                        if (getBooleanPref("remeber_pwd")) {
                            retryAction = 1;
                            handleRetry(3);
                        } else {
                            logoutWithMessage("Your session has expired");
                        }
                    } else if (jsonModel.getMeta().getCode() == 0) {
                        resetCountdown();
                    }
                }
                break;
            case 7:
                codeModel = gson.fromJson(result, CodeModel.class);
                // On a valid code, tcFlag 2 clears the session and opens FirstAcitivity, finishing
                // this page. Otherwise the user is marked logged in. "_first_app" 1 opens
                // ChangPINActivity with the session kept. Any other value clears the session and
                // opens by agentType: 1 or 2 goes to TransferActivity, 3 to MainActivity, and any
                // other value opens nothing. Example: agentType 2 with "_first_app" 0 leads to
                // TransferActivity.
                if (codeModel.getMeta().getCode() == 0) {
                    if (MyApp.userModel.getData().getTcFlag() == 2) {
                        clearSession();
                        startPageAndFinish(FirstAcitivity.class);
                    } else {
                        saveString("is_login", "yes");
                        if (getIntPrefOrZero("_first_app") == 1) {
                            startPage(ChangPINActivity.class);
                        } else {
                            clearSession();
                            if (getIntPrefOrZero("agentType") == 1
                                    || getIntPrefOrZero("agentType") == 2) {
                                startPage(TransferActivity.class);
                            } else if (getIntPrefOrZero("agentType") == 3) {
                                startPage(MainActivity.class);
                            }
                        }
                    }

                } else if (codeModel.getMeta().getCode() == -99) {
                    errorText.setText(codeModel.getMeta().getMessage());
                } else if (codeModel.getMeta().getCode() == -100) {
                    String message = codeModel.getMeta().getMessage();
                    // Blanks "_user_pwd", the value handleRetry(3) logs in with, before logging
                    // out with the server's message.
                    saveString("_user_pwd", "");
                    logoutWithMessage(message);
                } else if (codeModel.getMeta().getCode() == -101) {
                    if (getBooleanPref("remeber_pwd")) {
                        retryAction = 2;
                        handleRetry(3);
                    } else {
                        logoutWithMessage("Your session has expired");
                    }
                }
                break;
        }
    }

    /**
     * Set just before handleRetry(3): 3 for the transfer SMS send, 4 for the transfer submit, 1
     * for the login SMS send and 2 for the login code check. While it is still 0, retryAfterLogin
     * does nothing.
     */
    private int retryAction = 0;

    /**
     * 3 and 1 resend a code, while 4 and 2 repeat the check with the otp value from the last
     * submit. mark is unchanged by the re-login, so each goes to the same endpoint as before.
     */
    private void retryAfterLogin() {
        if (retryAction == 3) {
            sendRequestByCode(1);
        } else if (retryAction == 4) {
            sendRequestByCode(2);
        } else if (retryAction == 2) {
            sendRequestByCode(2);
        } else if (retryAction == 1) {
            sendRequestByCode(1);
        }
    }

    @Override
    public void onFailure(int requestFlag, Object error, String content) {
        super.onFailure(requestFlag, error, content);
        dismissLoading();
        // A failed transfer submit (flag 2) shows the timeout message, and any other failure shows
        // the system error. Every failure stops the countdown and shows the resend link, so the
        // user can ask for a new code.
        if ("transfer".equals(mark)) {
            if (requestFlag == 2) {
                errorText.setText(R.string.time_out_erro);
            } else {
                errorText.setText(R.string.erro_system);
            }
        } else {
            errorText.setText(R.string.erro_system);
        }
        progressBar.setVisibility(View.GONE);
        resendText.setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkLoginExpired();
    }

}
