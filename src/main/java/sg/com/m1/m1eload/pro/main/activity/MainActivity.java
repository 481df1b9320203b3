/*
 * Hosts the main screen: three bottom tabs (home, top-up, data pack) and several transaction
 * sub-screens, all fragments placed in R.id.id_content. Each fragment is created on first use and
 * is afterwards only hidden and shown. FMessage events from EventBus store the chosen product,
 * transaction type and result in public static fields, then switch screens through showFragment.
 * Network work goes through ApiClient with numeric request codes. onSuccess routes each reply by
 * its code and starts the next request: login, update check, user, optional sub-account, title
 * data, then unread count. result_type and returnChoose decide whether Back returns to a tab or
 * starts the double-press exit.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.base.model.RecyModel;
import sg.com.m1.m1eload.pro.inbox.activity.InboxActivity;
import sg.com.m1.m1eload.pro.inbox.model.InboxNewMsgModel;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.main.event.FMessage;
import sg.com.m1.m1eload.pro.main.event.OtherEvent;
import sg.com.m1.m1eload.pro.main.model.LoginModel;
import sg.com.m1.m1eload.pro.main.model.UserModel;
import sg.com.m1.m1eload.pro.mine.model.UpdateMessageModel;
import sg.com.m1.m1eload.pro.retail.activity.datapack.DataTimeFragment;
import sg.com.m1.m1eload.pro.retail.activity.datapack.DatePackFragement;
import sg.com.m1.m1eload.pro.retail.activity.home.HomeFragment;
import sg.com.m1.m1eload.pro.retail.activity.home.ResultFragment;
import sg.com.m1.m1eload.pro.retail.activity.home.TransversionFragment;
import sg.com.m1.m1eload.pro.retail.activity.topup.OtherMoenyFragment;
import sg.com.m1.m1eload.pro.retail.activity.topup.TopUpFragment;
import sg.com.m1.m1eload.pro.retail.model.DatePackModel;
import sg.com.m1.m1eload.pro.retail.model.HomeModel;
import sg.com.m1.m1eload.pro.retail.model.SpecialModel;
import sg.com.m1.m1eload.pro.retail.model.TopUpModel;
import sg.com.m1.m1eload.pro.transfer.model.JsonModel;
import sg.com.m1.m1eload.pro.transfer.model.TotalMoneyModel;
import sg.com.m1.m1eload.pro.transfer.model.TransferResultModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;
import sg.com.m1.m1eload.utils.Logger;
import sg.com.m1.m1eload.utils.NetworkUtils;
import sg.com.m1.m1eload.utils.PlayStoreLauncher;

public class MainActivity extends BaseActivity {
    /**
     * The transaction that showFragment is building. showSubFragment adds to it, so it must only
     * run while showFragment has a transaction open and not yet committed.
     */
    private FragmentTransaction fma_transaction;
    /**
     * Each fragment field stays null until its screen is first shown. After that, hideFragments
     * hides it on every switch, and the fragment is never removed.
     */
    private Fragment mainFragment;
    private Fragment chargeFragment;
    private Fragment transversionFragment;
    private Fragment resulteFragment;
    private Fragment datapackFragment;
    private Fragment otherMoneyFragment;
    private Fragment datetimeFragment;

    public static List<TopUpModel> topUpList = new ArrayList<>();
    /**
     * Set from event.type by transversion and datatime events. On the home path, type 1, 2 or 3
     * chooses which of denoBean, datapackBean or specialModel is filled, and the other two keep
     * their old values.
     */
    public static int transType = 0;
    /**
     * Copied from event.succesResult by transversion, OtherMoney and datatime id 2 events before
     * their sub-screen is shown.
     */
    public static String successResult;
    public static HomeModel.DenoInfoVOBean denoBean;
    public static TopUpModel topModel;
    public static DatePackModel datePackModel;
    public static HomeModel.DatapackInfoInfoVOBean datapackBean;
    public static SpecialModel specialModel;
    public static TransferResultModel resultModel;
    /**
     * onKeyDown treats 102 and 103 alike: Back returns to the tab named by result_type and sets
     * this back to 0. Any other value makes Back go to the exit check.
     */
    public static int returnChoose;

    private LinearLayout screenTrans;
    private LinearLayout chargeTrans;
    private LinearLayout datapackTrans;
    private TextView screen_txt;
    private TextView charge_txt;
    private TextView datapack_txt;
    private ApiClient httpRequest;
    /**
     * Empty until the first FMessage arrives. With an empty or unknown name, showSubFragment
     * matches no branch, so codes 10–30 hide the current screen and show nothing.
     */
    private String subScreenName = "";
    /**
     * Taken from the intent's flag extra. The start-up requests run only when it is 0, and in the
     * title-data reply a -101 triggers re-login only when it is 0. A "seeting" event sets it to
     * 21.
     */
    private int choosePosition = 0;
    /**
     * 1 when the activity was opened from login. The start-up chain then begins with a fresh login
     * request (2) instead of the title data request (1).
     */
    private int login = 0;
    /**
     * Picks where the chain resumes after a -101 re-login: 1 resumes at the total balance request
     * (4), 2 at the unread count (100), and 0 at the title data (1). Once set, it stays set.
     */
    private int resetLogin = 0;
    private View divider;
    /**
     * 1 when opened from a push. After the unread-count reply, InboxActivity is opened once and
     * the value is cleared, so later replies do not open it again.
     */
    private int isNotification = 0;
    /**
     * The forced update dialog. It is kept in this field so setupUpdateDialogKeys can attach to it
     * and onDestroy can dismiss it.
     */
    private MessageDialog dialog;
    /**
     * Created again on each resume that finds Logger.isDeviceRooted() true and no root dialog
     * already showing.
     */
    private MessageDialog rootDialog;
    /**
     * Set once a forced update is found. From then on, the gps_aress click opens the store listing
     * instead of handling the rooted dialog.
     */
    private boolean isUpdate;
    /**
     * SUB_ACCOUNT_REQUEST is sent as request 5 and UPDATE_CHECK_REQUEST as request 6 (update check).
     */
    private static final int SUB_ACCOUNT_REQUEST = 5;
    private static final int UPDATE_CHECK_REQUEST = 6;

    /**
     * The tab that Back returns to from a sub-screen, held as "0", "1" or "2". showFragment sets
     * it for tab 2 and for every sub-screen code. Tabs 0 and 1 leave it as it was.
     */
    public static String result_type = "0";

    @Override
    public void initLayout() {

        setContentView(R.layout.activity_main);
    }


    @Override
    public void initViews() {
        // The activity is passed in, and replies come back to the onSuccess and onFailure
        // overrides below, keyed by the request code.
        httpRequest = new ApiClient(this, this);
        // Without extras, only choosePosition is set. login and isNotification keep their default
        // of 0.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            choosePosition = bundle.getInt("flag");
            login = bundle.getInt("isLogin");
            isNotification = bundle.getInt("isFromPush");
        } else {
            choosePosition = 0;
        }

        screenTrans = (LinearLayout) findViewById(R.id.mian_buttom_sreen);
        screen_txt = (TextView) findViewById(R.id.mian_buttom_sreen_txt);
        chargeTrans = (LinearLayout) findViewById(R.id.mian_buttom_topup);
        charge_txt = (TextView) findViewById(R.id.mian_buttom_topup_txt);
        datapackTrans = (LinearLayout) findViewById(R.id.mian_buttom_datapack);
        datapack_txt = (TextView) findViewById(R.id.mian_buttom_datapack_txt);
        divider = findViewById(R.id.main_shu);
        // When isTwoOpen() is true, the data pack tab and its divider are removed from the bar.
        // Tab code 2 can still be reached through events.
        if (isTwoOpen()) {
            datapackTrans.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        showTitleMenu();
        //登录超过期限天数，去登录界面

        long datatime = DateUtils.daysFromToday(getStringPref("login_time", DisplayUtils.getTodayDate()));
        // When login_time is missing, today's date is the default. The check is strict: with the
        // default login_day of 30, a login 31 days ago clears the session and replaces this screen
        // with LoginActivity, while one 30 days ago does not.
        if (datatime > getIntPref("login_day", 30)) {
            clearLoginState();
            startPageAndFinish(LoginActivity.class);
        } else {
            // Offline, the title bar and balance come from stored values and no request is sent.
            // Online, the chain starts only from the home position.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                sendRequestByCode(1);
            } else {
                if (choosePosition == 0) {
                    if (login == 1) {
                        //是登录进来的
                        requestData(2);
                    } else {
                        requestData(1);
                    }
                }
            }
        }
        // EventBus rejects a second registration of the same subscriber, hence the check. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The intent's flag picks the first screen. A value with no case still commits a
        // transaction, leaving the content area empty.
        showFragment(choosePosition);
    }

    /**
     * Offline fallbacks. Code 1 refreshes the title bar and balance from stored data. Code 2 loads
     * the title list cached under title_data into MyApp.recyList, hides loading and opens the
     * popup, and does nothing when no list is cached. Exceptions are caught and dropped.
     */
    public void sendRequestByCode(int code) {
        switch (code) {
            case 1:
                try {
                    showTitleMenu();
                    showBalance();
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 2:
                try {
                    if (!getStringPrefOrEmpty("title_data").equals("")) {
                        // The anonymous TypeToken subclass keeps the generic type List<RecyModel>,
                        // which Gson needs to build typed elements instead of maps.
                        MyApp.recyList = gson.fromJson(getStringPrefOrEmpty("title_data"), new TypeToken<List<RecyModel>>(){
                        }.getType());
                        dismissLoading();
                        showPopupWindow();
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
        }
    }

    @Override
    public void afterCreate() {
        // Every bottom tab and title bar view routes its clicks to onClick below.
        screenTrans.setOnClickListener(this);
        chargeTrans.setOnClickListener(this);
        datapackTrans.setOnClickListener(this);
        titleLeftMenu.setOnClickListener(this);
        titleCenterAccount.setOnClickListener(this);
        titleRightNav.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first. The switch below only acts on the ids
        // listed.
        super.onClick(v);
        try {
            switch (v.getId()) {
                // After a forced update has been found, this id opens the Play Store page for
                // AppConfig.packageName. Otherwise it acts only when rootDialog is the rooted
                // dialog: the dialog is dismissed and the task is moved to the back without
                // finishing.
                case R.id.gps_aress:
                    if (isUpdate) {
                        new PlayStoreLauncher(this).openPlayStore(AppConfig.packageName);
                    } else {
                        if ("rooted".equals(rootDialog.messageType)) {
                            rootDialog.dismiss();
                            moveTaskToBack(true);
                        }
                    }
                    break;
                case R.id.mian_buttom_sreen:
                    // Tab colors are reset first because highlightTab colors only the chosen tab
                    // and never clears the others.
                    resetTabColors();
                    showFragment(0);
                    break;
                case R.id.mian_buttom_topup:
                    resetTabColors();
                    showFragment(1);
                    break;
                case R.id.mian_buttom_datapack:
                    resetTabColors();
                    showFragment(2);
                    break;
                // The balance and account title views do the same thing. When the stored total is
                // not "0", loading shows, the keyboard hides, and message 100 reaches the handler
                // 50 ms later.
                case R.id.title_right_nav:
                    if (!getTotalBalance().equals("0")) {
                        showLoading();
                        hideKeyboard();
                        handler.sendEmptyMessageDelayed(100, 50);
                    }
                    break;
                case R.id.title_center_account:
                    if (!getTotalBalance().equals("0")) {
                        showLoading();
                        hideKeyboard();
                        handler.sendEmptyMessageDelayed(100, 50);
                    }
                    break;

            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        fillNavHeader();
        hideNavTransfer();
        showBalance();
    }


    //切换显示的Fragment
    private void showFragment(int select) {
        try {
            // A new transaction each call. Every created fragment is hidden first, then at most
            // one is added or shown, so after commit one screen at most is visible.
            fma_transaction = getSupportFragmentManager().beginTransaction();
            hideFragments(fma_transaction);
            // 0–2 are the tabs. The other codes show the sub-screen named by subScreenName and set
            // result_type to the tab that back should return to.
            switch (select) {
                // The first visit adds the fragment. Later visits only show it, so the same
                // instance and its state are reused.
                case 0:
                    //显示首页Fragment
                    if (mainFragment == null) {
                        mainFragment = new HomeFragment();
                        //Fragment的添加
                        fma_transaction.add(R.id.id_content, mainFragment);
                    } else {
                        //Fragment的显示
                        fma_transaction.show(mainFragment);
                    }
                    highlightTab(0);
                    break;
                case 1:
                    if (chargeFragment == null) {
                        chargeFragment = new TopUpFragment();
                        fma_transaction.add(R.id.id_content, chargeFragment);
                    } else {
                        fma_transaction.show(chargeFragment);
                    }
                    highlightTab(1);
                    break;

                case 2:
                    // Only the data pack tab sets result_type. Switching to tab 0 or 1 keeps the
                    // previous value, which onKeyDown then reads.
                    result_type = "2";
                    if (datapackFragment == null) {
                        datapackFragment = new DatePackFragement();
                        fma_transaction.add(R.id.id_content, datapackFragment);
                    } else {
                        fma_transaction.show(datapackFragment);
                    }
                    highlightTab(2);
                    break;
                case 10:
                    result_type = "0";
                    showSubFragment(subScreenName);
                    highlightTab(0);
                    break;

                case 11:
                    result_type = "1";
                    showSubFragment(subScreenName);
                    highlightTab(1);
                    break;
                case 12:
                    result_type = "1";
                    showSubFragment(subScreenName);
                    highlightTab(1);
                    break;
                case 13:
                    result_type = "1";
                    showSubFragment(subScreenName);
                    highlightTab(1);
                    break;
                case 20:
                    result_type = "0";
                    showSubFragment(subScreenName);
                    highlightTab(0);
                    break;
                case 21:
                    result_type = "2";
                    showSubFragment(subScreenName);
                    highlightTab(2);
                    break;
                case 22:
                    result_type = "2";
                    showSubFragment(subScreenName);
                    highlightTab(2);
                    break;
                case 23:
                    result_type = "2";
                    showSubFragment(subScreenName);
                    highlightTab(2);
                    break;
                case 30:
                    result_type = "0";
                    showSubFragment(subScreenName);
                    highlightTab(0);
                    break;


            }
            // Committed even when no case matched, in which case every screen ends hidden. Any
            // exception in building or committing is caught and dropped.
            fma_transaction.commit();

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Adds or shows one sub-screen inside fma_transaction, so it must run between beginTransaction
     * and commit in showFragment. Each sub-screen is a single instance shared by every tab. For
     * example, codes 12 and 20 both show the same ResultFragment and differ only in result_type
     * and the highlighted tab.
     */
    public void showSubFragment(String name) {
        if ("transversion".equals(name)) {
            if (transversionFragment == null) {
                transversionFragment = new TransversionFragment();
                fma_transaction.add(R.id.id_content, transversionFragment);
            } else {
                fma_transaction.show(transversionFragment);
            }

        } else if ("result".equals(name)) {
            //显示结果
            if (resulteFragment == null) {
                resulteFragment = new ResultFragment();
                fma_transaction.add(R.id.id_content, resulteFragment);
            } else {
                fma_transaction.show(resulteFragment);
            }
        } else if ("OtherMoney".equals(name)) {
            if (otherMoneyFragment == null) {
                otherMoneyFragment = new OtherMoenyFragment();
                fma_transaction.add(R.id.id_content, otherMoneyFragment);
            } else {
                fma_transaction.show(otherMoneyFragment);
            }
        } else if ("datatime".equals(name)) {
            if (datetimeFragment == null) {
                datetimeFragment = new DataTimeFragment();
                fma_transaction.add(R.id.id_content, datetimeFragment);
            } else {
                fma_transaction.show(datetimeFragment);
            }
        }

    }

    /**
     * Colors only the given tab. Tab clicks and "main" events call resetTabColors first, but the
     * sub-screen codes do not, so an earlier highlight can stay. Values other than 0–2 change
     * nothing.
     */
    public void highlightTab(int selectedTab) {
        switch (selectedTab) {
            case 0:
                screenTrans.setBackgroundColor(getResources().getColor(R.color.normal_color));
                screen_txt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                chargeTrans.setBackgroundColor(getResources().getColor(R.color.normal_color));
                charge_txt.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                datapackTrans.setBackgroundColor(getResources().getColor(R.color.normal_color));
                datapack_txt.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }


    //当切换Fragment时，隐藏所有首页的Fragment
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments still null were never added, so they are skipped. Every added one, tab or
        // sub-screen, is hidden.
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (chargeFragment != null) {
            transaction.hide(chargeFragment);
        }
        if (datapackFragment != null) {
            transaction.hide(datapackFragment);
        }
        if (datetimeFragment != null) {
            transaction.hide(datetimeFragment);
        }
        if (transversionFragment != null) {
            transaction.hide(transversionFragment);
        }
        if (resulteFragment != null) {
            transaction.hide(resulteFragment);
        }
        if (otherMoneyFragment != null) {
            transaction.hide(otherMoneyFragment);
        }
    }

    /**
     * Puts all three tabs back to the unselected look: white background and black text.
     */
    private void resetTabColors() {
        screenTrans.setBackgroundColor(getResources().getColor(R.color.white));
        chargeTrans.setBackgroundColor(getResources().getColor(R.color.white));
        datapackTrans.setBackgroundColor(getResources().getColor(R.color.white));

        screen_txt.setTextColor(getResources().getColor(R.color.black));
        charge_txt.setTextColor(getResources().getColor(R.color.black));
        datapack_txt.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * event.message also becomes subScreenName, which picks the sub-screen for codes 10–30. For
     * "transversion", "result" and "datatime", an event.id without a branch switches nothing.
     */
    @Subscribe
    public void onMessageEvent(FMessage event) {
        subScreenName = event.message;
        // Sets choosePosition to 21 and shows the data pack tab, which also sets result_type to
        // "2". Tab colors are not reset first.
        if ("seeting".equals(event.message)) {
            choosePosition = 21;
            showFragment(2);
        } else if ("transversion".equals(event.message)) {
            // Stored before the id check, so it is kept even when no id branch matches.
            successResult = event.succesResult;

            // From the home tab. For example, type 2 stores datapackBean and shows code 10, the
            // transversion sub-screen, with Back returning to home.
            if (event.id == 0) {
                //主页
                transType = event.type;
                if (event.type == 1) {
                    denoBean = event.denobean;
                } else if (event.type == 2) {
                    datapackBean = event.datapackbean;
                } else if (event.type == 3) {
                    specialModel = event.specialModel;
                }
                showFragment(10);
            } else if (event.id == 1) {
                // From the top-up tab: code 11 shows transversion with Back returning to top-up.
                transType = event.type;
                //充值页面
                topModel = event.topUpModel;
                showFragment(11);
            } else if (event.id == 2) {
                // From the data pack tab: code 21 shows transversion with Back returning to data
                // pack.
                transType = event.type;
                //data pack页面
                datePackModel = event.datePackModel;
                showFragment(21);
            }
        } else if ("result".equals(event.message)) {

            // The result is stored before the id check. Ids 0, 1 and 2 map to codes 20, 12 and 23,
            // so Back returns to home, top-up or data pack.
            resultModel = event.resultModel;

            if (event.id == 0) {
                //主页
                showFragment(20);
            } else if (event.id == 1) {
                //充值页面
                showFragment(12);
            } else if (event.id == 2) {
                //data pack页面
                showFragment(23);
            }
        } else if ("main".equals(event.message)) {
            // Colors are reset even when the id matches no tab. In that case no tab stays
            // highlighted and the screen does not change.
            resetTabColors();
            if (event.id == 0) {
                showFragment(0);
            } else if (event.id == 1) {
                showFragment(1);
            } else if (event.id == 2) {
                showFragment(2);
            }

        } else if ("OtherMoney".equals(event.message)) {
            // Shows the OtherMoney sub-screen under the top-up tab (code 13), whatever event.id
            // is.
            successResult = event.succesResult;
            showFragment(13);
        } else if ("datatime".equals(event.message)) {
            // Id 0 comes from home and shows code 30. Id 2 comes from data pack, stores the
            // result, type and model, and shows code 22. Both show the datatime sub-screen.
            if (event.id == 0) {
                datapackBean = event.datapackbean;
                showFragment(30);
            } else if (event.id == 2) {
                successResult = event.succesResult;
                transType = event.type;
                datePackModel = event.datePackModel;
                showFragment(22);
            }
        } else if ("moeny".equals(event.message)) {
            // Refreshes the balance and the title menu without switching screens.
            showBalance();
            showTitleMenu();
        }
    }

    /**
     * The body is empty and super is not called, so nothing, including the support fragment
     * manager's state, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login-expiry check runs on every resume, not only at creation.
        checkLoginExpired();

        // The rooted dialog cannot be cancelled. Its gps_aress button is handled in onClick.
        if (Logger.isDeviceRooted() && (rootDialog == null || !rootDialog.isShowing())) {
            rootDialog = new MessageDialog(this, this, "rooted");
            rootDialog.setCancelable(false);
            rootDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, pairing with the register in initViews. Both dialogs are
        // dismissed so no window outlives the activity.
        super.onDestroy();
        //取消注册
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (rootDialog != null) {
            rootDialog.dismiss();
        }
    }

    public void requestData(int code) {
        // Maps each request code to one httpRequest call and passes the same code, so onSuccess
        // can route the reply. Code 2 logs in again with the stored mobile and _user_pwd. Unknown
        // codes send nothing.
        switch (code) {
            case 1:
                httpRequest.getAuthorized(1, new AppConfig().amountListUrl);
                break;
            case 2:
                httpRequest.login(2, getStringPrefOrEmpty("mobile"), getStringPrefOrEmpty("_user_pwd"), "");
                break;
            case 3:
                httpRequest.getSecure(3, new AppConfig().userUrl);
                break;
            case 4:
                httpRequest.getAuthorized(4, new AppConfig().totalMoneyUrl);
                break;
            case SUB_ACCOUNT_REQUEST:
                httpRequest.getSecure(SUB_ACCOUNT_REQUEST, new AppConfig().subAccountInfoUrl);
                break;
            case UPDATE_CHECK_REQUEST:
                //apk更新检查
                httpRequest.getAuthorized(UPDATE_CHECK_REQUEST, new AppConfig().versionUrl);
                break;
            // Unread message count, at the push details URL with "/getNewMsgCount" appended.
            case 100:
                //查询新消息
                httpRequest.getAuthorized(code, new AppConfig().pushDetailsListUrl + "/getNewMsgCount");
                break;
        }
    }


    /**
     * Routes each reply by request code. After a fresh login the chain is 2 → 6 → 3 → optional 5 →
     * 1 → 100, and a successful 4 goes on to 1. A meta code of -100 forces the login page where
     * checked. For -101, cases 2, 3 and 4 repeat login when remeber_pwd is set and otherwise log
     * out, while cases 100 and 6 always repeat login. Each case catches and drops its own
     * exceptions.
     */
    @Override
    public void onSuccess(int code, String result) {
        switch (code) {
            case 1:
                try {
                    if (result == null && "".equals(result)) {
                    } else {
                        // A reply containing both "message" and "code" is read as a JsonModel
                        // error envelope. A reply without "message" is taken as the title list. A
                        // reply with "message" but no "code" does nothing.
                        if (result.contains("message")) {
                            if (result.contains("code")) {
                                JsonModel model = gson.fromJson(result, JsonModel.class);

                                if (model.getMeta().getCode() == -100) {
                                    forceLoginPage();
                                }
                                if (model.getMeta().getCode() == -99) {
                                    dismissLoading();
                                } else if (model.getMeta().getCode() == -101) {
                                    //token问题，重新登录
                                    if (choosePosition == 0) {
                                        // A -101 leads to re-login only on the home position, that
                                        // is, when choosePosition is 0.
                                        if (getBooleanPref("remeber_pwd")) {
                                            requestData(2);
                                        } else {
                                            logoutWithMessage("Your session has expired");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Stored in MyApp.recyList and cached under title_data, the key the
                            // offline path in sendRequestByCode(2) reads.
                            MyApp.recyList = gson.fromJson(result, new TypeToken<List<RecyModel>>(){
                            }.getType());
                            saveString("title_data", result);
                            // popupPending is set by the handler, and then a popup opens instead of
                            // posting OtherEvent("yes"). The flag is cleared after one use.
                            if (!popupPending) {
                                dismissLoading();
                                EventBus.getDefault().post(new OtherEvent("yes"));
                            } else {
                                popupPending = false;
                                dismissLoading();
                                showPopupWindow();
                            }
                            // The unread count is requested after either branch, so it follows
                            // every title list that arrives.
                            requestData(100);
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 2:
                try {
                    // An empty login reply goes straight to the login screen.
                    if (result.equals("")) {
                        dismissLoading();
                        startPageAndFinish(LoginActivity.class);
                    } else {
                        LoginModel loginModel = gson.fromJson(result, LoginModel.class);
                        if (loginModel.getMeta() != null) {
                            // Code 0 stores the returned token, then starts the chain with the
                            // update check.
                            if (loginModel.getMeta().getCode() == 0) {
                                //账户正确
                                saveString("token", loginModel.getData());
                                //检查更新
                                requestData(UPDATE_CHECK_REQUEST);
                            } else if (loginModel.getMeta().getCode() == -100) {
                                forceLoginPage();
                            } else if (loginModel.getMeta().getCode() == -101) {
                                if (getBooleanPref("remeber_pwd")) {
                                    requestData(2);
                                } else {
                                    logoutWithMessage("Your session has expired");
                                }
                            } else {

                                // Any other meta code clears the stored password, so a later
                                // requestData(2) cannot reuse it, then opens the login screen.
                                saveString("_user_pwd", "");
                                startPageAndFinish(LoginActivity.class);
                            }
                        } else {
                            // A reply with no meta is handled the same way as a rejected login.
                            saveString("_user_pwd", "");
                            startPageAndFinish(LoginActivity.class);
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 3:
                try {
                    UserModel usemodel = gson.fromJson(result, UserModel.class);
                    if (usemodel.getMeta().getCode() == 0) {
                        // The user is kept in MyApp.userModel and saved before the next request is
                        // chosen.
                        MyApp.userModel = usemodel;
                        saveUserInfo(MyApp.userModel);
                        if (getIntPrefOrZero("_first_app") == 1) {
                            dismissLoading();
                            logoutWithMessage("Your PIN has expired");
                        }
                        // When a sub-account id is present, request 5 runs first. Its reply
                        // resumes the chain through the same resetLogin choice as the else branch
                        // here.
                        if (usemodel.getData().getSubAccountId() != null) {
                            requestData(SUB_ACCOUNT_REQUEST);
                        } else {
                            // Here resetLogin 1 resumes at the balance, 2 at the unread count, and
                            // anything else at the title data.
                            if (resetLogin == 1) {
                                requestData(4);
                            } else if (resetLogin == 2) {
                                requestData(100);
                            } else {
                                requestData(1);
                            }
                        }
                    } else if (usemodel.getMeta().getCode() == -100) {
                        forceLoginPage();
                    } else if (usemodel.getMeta().getCode() == -101) {
                        if (getBooleanPref("remeber_pwd")) {
                            requestData(2);

                        } else {
                            logoutWithMessage("Your session has expired");
                        }
                    }

                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 4:
                try {
                    if (result == null && "".equals(result)) {
                    } else {
                        TotalMoneyModel moneyModel = gson.fromJson(result, TotalMoneyModel.class);
                        // Written before the meta check, so it runs for error replies too.
                        saveString("_total_acount", moneyModel.getMoney() + "");
                        // A reply with meta is an error. Without meta, the balance is shown and
                        // the title list is requested, and that reply finishes the handler's popup
                        // flow.
                        if (moneyModel.getMeta() != null) {
                            if (moneyModel.getMeta().getCode() == -101) {
                                if (getBooleanPref("remeber_pwd")) {
                                    // Marks the chain to resume at the balance (4) once the
                                    // repeated login and user requests succeed.
                                    resetLogin = 1;
                                    requestData(2);
                                } else {
                                    logoutWithMessage("Your session has expired");
                                }
                            } else if (moneyModel.getMeta().getCode() == -99) {
                                dismissLoading();
                            }
                        } else {
                            showBalance();
                            requestData(1);
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case SUB_ACCOUNT_REQUEST:
                try {
                    // Only a result of 0 continues the chain. Any other value stops it here.
                    if (parseChildUserResponse(result) == 0) {
                        if (resetLogin == 1) {
                            requestData(4);
                        } else if (resetLogin == 2) {
                            requestData(100);
                        } else {
                            requestData(1);
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case 100:
                //当前未读消息
                try {
                    // An empty reply skips parsing, but loading is still dismissed and the push
                    // redirect below still runs.
                    if (!result.equals("")) {
                        InboxNewMsgModel inboxModels = gson.fromJson(result, InboxNewMsgModel.class);
                        if (inboxModels.getMeta() != null) {
                            // Meta is present only on errors. For -101, resetLogin 2 makes the
                            // repeated login resume at this unread-count request. remeber_pwd is
                            // not checked here.
                            if (inboxModels.getMeta().getCode() == -101) {
                                //token问题，重新登录
                                resetLogin = 2;
                                requestData(2);
                            } else if (inboxModels.getMeta().getCode() == -100) {
                                dismissLoading();
                            }
                        } else {
                            // No meta means success. The count is stored, and a count of 3, for
                            // example, shows a badge "3" and sets inbox_unread_flag to "1". A
                            // count of 0 or less hides the badge and sets the flag to "0".
                            saveInt("inbox_unread_cnt", inboxModels.getNewmsgcount());
                            if (inboxModels.getNewmsgcount() > 0) {
                                navInboxRadius.setVisibility(View.VISIBLE);
                                navInboxRadius.setText(inboxModels.getNewmsgcount() + "");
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
                    // The push redirect opens the inbox at most once per launch.
                    if (isNotification == 1) {
                        isNotification = 0;
                        startPage(InboxActivity.class);
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            case UPDATE_CHECK_REQUEST:
                try {
                    UpdateMessageModel updateMessageModel = gson.fromJson(result, UpdateMessageModel.class);
                    // Any meta means an error and returns before the version check and the user
                    // request. -101 restarts at login, -100 forces the login page, and other codes
                    // stop the chain.
                    if (updateMessageModel.getMeta() != null) {
                        if (updateMessageModel.getMeta().getCode() == -101) {
                            //token问题，重新登录
                            requestData(2);
                            return;
                        } else if (updateMessageModel.getMeta().getCode() == -100) {
                            forceLoginPage();
                        }
                        return;
                    }

                    // The installed version name, compared as whole text against each entry in the
                    // forced list.
                    String appVersion = AppConfig.getAppVersionName(this);

                    String forcedVersions = "";
                    // Only a forceUpdate string containing "Android" gives a list, cut from after
                    // its first ":" up to its first ";".
                    if (updateMessageModel.getForceUpdate().contains("Android")) {
                        forcedVersions = updateMessageModel.getForceUpdate().substring(updateMessageModel.getForceUpdate().indexOf(":") + 1, updateMessageModel.getForceUpdate().indexOf(";"));
                    }
                    // Each listed version is matched whole. For "Android:1.0.3,1.0.4;" with version
                    // "1.0.4", the segment is "1.0.3,1.0.4", so the forced update dialog opens.
                    if (Arrays.asList(forcedVersions.split(",")).contains(appVersion)) {
                        //需要强制更新，显示更新弹窗
                        isUpdate = true;
                        // The field must be set before setupUpdateDialogKeys, which reads it.
                        dialog = new MessageDialog(this, this, "update");
                        setupUpdateDialogKeys();
                        dialog.contentText.setText(R.string.update_dilog_ok);
                        // With no close button, cancelling disabled and Back routed to onExitKey,
                        // the dialog can only be left through its store button or the double-press
                        // exit.
                        dialog.closeButton.setVisibility(View.GONE);
                        //空白处和返回键不能取消
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    // The user request runs whether or not an update is forced, so the chain goes
                    // on behind the dialog.
                    requestData(3);
                } catch (Exception e) {
                    e.toString();
                }
                break;

        }
    }


    /**
     * Requires dialog to be set. Back inside the dialog goes to the same double-press exit as the
     * activity, and the repeat-count check makes holding Back count once. Other keys return false
     * and get the dialog's default handling, which cannot cancel it.
     */
    public void setupUpdateDialogKeys() {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return onExitKey(keyCode, event);
                }
                return false;
            }
        });
    }


    /**
     * Back with returnChoose 102 or 103 shows the tab named by result_type and clears
     * returnChoose. For example, result_type "1" with returnChoose 103 shows the top-up tab. Any
     * other returnChoose goes to onExitKey. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (result_type.equals("0")) {
                if (returnChoose == 102) {
                    returnChoose = 0;
                    showFragment(0);
                } else if (returnChoose == 103) {
                    returnChoose = 0;
                    showFragment(0);
                } else {
                    return onExitKey(keyCode, event);
                }
            } else if (result_type.equals("1")) {
                if (returnChoose == 102) {
                    returnChoose = 0;
                    showFragment(1);
                } else if (returnChoose == 103) {
                    returnChoose = 0;
                    showFragment(1);
                } else {
                    return onExitKey(keyCode, event);
                }
            } else if (result_type.equals("2")) {
                if (returnChoose == 102) {
                    returnChoose = 0;
                    showFragment(2);
                } else if (returnChoose == 103) {
                    returnChoose = 0;
                    showFragment(2);
                } else {
                    return onExitKey(keyCode, event);
                }
            }

        }
        return false;
    }

    /**
     * Time of the last press that showed the exit toast. Starting at 0 means the first press only
     * shows the toast.
     */
    private long exitTime = 0;

    /**
     * A Back press more than 2000 ms after the stored time shows a toast and records the new time.
     * A press within 2000 ms clears the session and finishes the activity. For example, presses at
     * 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only show the toast again.
     * Every Back down is consumed by returning true.
     */
    public boolean onExitKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                showToast("Press the exit again.");
            } else {
                clearSession();
                this.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Every failed request hides loading and posts OtherEvent("dissmis").
     */
    @Override
    public void onFailure(int code, Object object, String msg) {
        super.onFailure(code, object, msg);
        dismissLoading();
        // Only a failure whose object text mentions SocketTimeoutException clears the login state
        // and goes to the login screen. Other failures keep the current screen.
        if (object.toString().contains("SocketTimeoutException")) {
            clearLoginState();
            startPageAndFinish(LoginActivity.class);
        }
        EventBus.getDefault().post(new OtherEvent("dissmis"));
    }

    /**
     * Every message does the same work. Offline it uses the cached titles. Online it sets popupPending
     * and refreshes the total, whose reply requests titles that then open the popup.
     */
    private Handler handler = new Handler() {
        // A Handler made with no Looper argument binds to the thread that creates the activity,
        // the main thread, so these requests start there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                sendRequestByCode(2);
            } else {
                popupPending = true;
                requestData(4);
            }
        }
    };

    //为true时，标题数据返回后显示弹窗
    private boolean popupPending = false;

}
