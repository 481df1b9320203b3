/*
 * Gives every screen of the app a shared base activity. onCreate sets up the window (no title bar,
 * portrait only, pan for the keyboard), records the activity in ActivityStack and creates an
 * ApiClient that reports back to this activity as its ResponseCallback. It then calls the subclass
 * hooks initLayout, initData, initViews and afterCreate in that order. The title bar and drawer
 * helpers find views by id, so they work only after a layout holding those ids is set. Drawer,
 * title-menu and popup clicks all go through onClick, and the preference getters record each read
 * in MyApp.lastPrefRead.
 */
package sg.com.m1.m1eload.base;

import store.prefs.core.PrefStore;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.ZTEFirebaseMessagingService;
import sg.com.m1.m1eload.base.adapter.RecyModelAdapter;
import sg.com.m1.m1eload.pro.inbox.activity.InboxActivity;
import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.activity.MainActivity;
import sg.com.m1.m1eload.pro.main.model.ChildrenUserModel;
import sg.com.m1.m1eload.pro.main.model.LoginModel;
import sg.com.m1.m1eload.pro.main.model.UserModel;
import sg.com.m1.m1eload.pro.mine.activity.HistoryActivity;
import sg.com.m1.m1eload.pro.mine.activity.SettingActivity;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;
import sg.com.m1.m1eload.utils.Logger;
import sg.com.m1.m1eload.utils.ResponseCallback;
import sg.com.m1.m1eload.view.SupportPopupWindow;

/**
 * Base Activity extend from FragmentActivity
 * <p>
 * All given methods are shared by activities in this App
 */

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ResponseCallback {
    /**
     * getClass() runs on the concrete instance, so this holds the subclass name, not BaseActivity;
     * onCreate and onDestroy use it as a log prefix.
     */
    public String className = getClass().getName();
    /**
     * Created in onCreate with this activity as both context and callback, so request results
     * reach the onSuccess and onFailure overrides with the request code that was sent.
     */
    public ApiClient apiClient;
    public Gson gson;
    /**
     * Stays null until showLoading first runs, then is reused for the life of the activity.
     */
    public LoadingDialog loadingDialog;
    /**
     * Assigned in onCreate before the subclass hooks run; every save and get helper below reads
     * it, so none of them may be called earlier.
     */
    public PrefStore prefs;
    /**
     * Stays null until initNavigationDrawer runs; the title_left_menu case in onClick opens it.
     */
    public DrawerLayout drawerLayout;
    /**
     * Filled only by initTitleBar. Apart from the unread-radius pair, the setters below use these
     * fields without null checks.
     */
    public RelativeLayout titleMenu, titleLeftMenu, titleRightNav, titleCenterAccount, titleNormal,
            titleLeftBack, titleRightNavText;
    /**
     * Public so subclasses can update the inbox badge count that initNavigationDrawer sets.
     */
    public TextView navInboxRadius;

    /**
     * Reused by onClick for the top-up and data-pack launches, which add a flag extra.
     */
    private Intent intent;
    private NavigationView navigationView;
    private ImageView navPhoto, titleRightImage;
    private LinearLayout navNormalLayout, navMdLayout;
    private TextView titleCenterText, titleCenterMenuText, titleRightText, titleUnreadRadius,
            navAccount, navHome, navTopUp, navDatapack,
            navTransfer, navTanHistory, navSettings, navLogout, navTopOne, navTopTwo;
    private RelativeLayout navInbox;
    /**
     * Rebuilt by each showPopupWindow call and set back to null when onClick dismisses it.
     */
    private SupportPopupWindow popupWindow;
    private RecyclerView popupRecycler;

    public long lastClickTime = 0;

    /**
     * onCreate(Bundle) is where you initialize your activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the subclass hooks so they and the parse helpers can deserialize
        // responses.
        gson = new Gson();

        /*设置成无title样式*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Config window to fixed orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // ADJUST_PAN moves the window up so the focused field stays visible, rather than resizing
        // the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Record every activity in activity stack
        ActivityStack.getInstance().push(this);

        // Get shared data
        prefs = PrefStore.getInstance();

        // Initial variable and component
        apiClient = new ApiClient(this, this);

        // The window feature request above has to come before any content view is set, so window
        // setup runs before this hook.
        initLayout();
        // Data setup runs before initViews, so views can be filled from values that initData
        // prepared.
        initData();
        initViews();

        // Optional hook with an empty default; it runs after every init hook.
        afterCreate();

        // Runs after the hooks, so resources they resolved earlier used the configuration that was
        // in place before this change.
        setLocaleEnglish();
        Logger.log(className + " onCreate. ");
    }

    /**
     * Sets the locale field of the current Resources configuration to English and applies it with
     * updateConfiguration. The current display metrics are passed so that size and density stay
     * the same.
     */
    private void setLocaleEnglish() {
        // 获取应用程序资源类的实例
        Resources resources = getResources();
        // 获取配置对象
        Configuration configuration = resources.getConfiguration();
        // 获取屏幕参数：获取屏幕分辨率和密度等

        DisplayMetrics dm = resources.getDisplayMetrics();
        // 更改本地语言为英文
        configuration.locale = Locale.ENGLISH;
        // 更改系统语言
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * Initial layout
     */
    public abstract void initLayout();

    /**
     * Initial data
     */
    protected abstract void initData();

    /**
     * Initial Views which in activity
     */
    public abstract void initViews();

    /**
     * Empty by default; override it for work that needs the views that initViews set up.
     */
    public void afterCreate() {
    }

    /**
     * Set Activity content view
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        // set the screen can't be captured
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The secure flag is set before delegating, so every subclass using this overload blocks
        // screenshots and screen capture of its content.
        super.setContentView(layoutResID);
    }

    /**
     * Show loading
     */
    protected void showLoading() {
        // Lazy creation: the dialog is built on first use, bound to this activity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The isShowing check stops a second show call while the dialog is already up.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismiss loading
     */
    protected void dismissLoading() {
        // The null check covers screens that never called showLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Initial title bar components
     */
    public void initTitleBar() {
        // Must run after the content view is set; any id missing from the layout gives null here,
        // and the setters below would then throw.
        titleMenu = (RelativeLayout) findViewById(R.id.title_menu);
        titleLeftMenu = (RelativeLayout) findViewById(R.id.title_left_menu);
        titleRightNav = (RelativeLayout) findViewById(R.id.title_right_nav);
        titleCenterAccount = (RelativeLayout) findViewById(R.id.title_center_account);
        titleNormal = (RelativeLayout) findViewById(R.id.title_nomal);
        titleLeftBack = (RelativeLayout) findViewById(R.id.title_left_back);
        titleCenterText = (TextView) findViewById(R.id.title_center_tv);
        titleRightImage = (ImageView) findViewById(R.id.title_meunright_img);
        titleCenterMenuText = (TextView) findViewById(R.id.title_center_menutv);
        titleRightNavText = (RelativeLayout) findViewById(R.id.title_right_nav_txt);
        titleRightText = (TextView) findViewById(R.id.title_meunright_txt);
        titleUnreadRadius = (TextView) findViewById(R.id.title_left_unread_radius);
        // The back container only finishes this activity and does not start another one.
        titleLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The null check lets onResume call this on screens that never ran initTitleBar.
     */
    public void showUnreadRadius() {
        if (titleUnreadRadius != null) {
            titleUnreadRadius.setVisibility(View.VISIBLE);
        }
    }

    public void hideUnreadRadius() {
        if (titleUnreadRadius != null) {
            titleUnreadRadius.setVisibility(View.GONE);
        }
    }

    /**
     * No null check here, unlike the unread helpers, so initTitleBar must have run.
     */
    public void setTitleRightText(String text) {
        titleRightText.setText(text);
    }

    /**
     * INVISIBLE rather than GONE keeps both right-hand views taking up their space in the layout.
     */
    public void hideTitleRight() {
        titleRightNav.setVisibility(View.INVISIBLE);
        titleRightNavText.setVisibility(View.INVISIBLE);
    }

    public void showTitleRightText() {
        titleRightNavText.setVisibility(View.VISIBLE);
        titleRightNav.setVisibility(View.INVISIBLE);
    }

    /**
     * Set title text
     *
     * @param text
     */
    public void setTitleText(String text) {
        // Both the normal and the menu title views get the text, so it is right whichever bar is
        // showing.
        titleCenterText.setText(text);
        titleCenterMenuText.setText(text);
    }

    @Override
    public void setTitle(int titleResId) {
        // Sends the resource string to the custom title views; super.setTitle is not called, so
        // the window title is unchanged.
        String titleText = getResources().getString(titleResId);
        setTitleText(titleText);
    }

    /**
     * Show menu title bar
     */
    public void showTitleMenu() {
        // The menu bar and the normal bar are toggled as a pair, so only one of them is visible at
        // a time.
        titleMenu.setVisibility(View.VISIBLE);
        titleNormal.setVisibility(View.GONE);
    }

    /**
     * Show normal title
     */
    public void showTitleNormal() {
        titleNormal.setVisibility(View.VISIBLE);
        titleMenu.setVisibility(View.GONE);
    }

    /**
     * Hide title right navigation
     */
    public void hideTitleRightNav() {
        titleRightNav.setVisibility(View.INVISIBLE);
    }

    /**
     * Show total balance in title bar
     */
    public void showBalance() {
        // getTotalBalance turns a missing, empty or "null" value into "0", which parses to 0.0.
        // Any other text that is not a number makes parseDouble throw NumberFormatException.
        setTitleText("Current Balance: $" + DateUtils.formatAmount(Double.parseDouble(getTotalBalance())));
    }

    /**
     * Initial navigation drawer
     */
    public void initNavigationDrawer() {
        // Requires a layout with drawer_layout and nav_view. The drawer items are views inside the
        // header inflated here, not menu resource entries.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setBackgroundResource(R.color.white);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.inflateHeaderView(R.layout.nav_header_main);
        View headerView = navigationView.getHeaderView(0);

        navPhoto = (ImageView) headerView.findViewById(R.id.img_photo);
        navAccount = (TextView) headerView.findViewById(R.id.nav_account);
        navMdLayout = (LinearLayout) headerView.findViewById(R.id.md);

        navHome = (TextView) headerView.findViewById(R.id.nav_home);
        navTopUp = (TextView) headerView.findViewById(R.id.nav_top_up);
        navDatapack = (TextView) headerView.findViewById(R.id.nav_datapack);
        navNormalLayout = (LinearLayout) headerView.findViewById(R.id.nromalR);
        navTransfer = (TextView) headerView.findViewById(R.id.nav_transfer);
        navTanHistory = (TextView) headerView.findViewById(R.id.nav_tan_history);
        navInbox = (RelativeLayout) headerView.findViewById(R.id.nav_inbox);
        navInboxRadius = (TextView) headerView.findViewById(R.id.nav_inbox_radius);
        navSettings = (TextView) headerView.findViewById(R.id.nav_settings);
        navLogout = (TextView) headerView.findViewById(R.id.nav_logout);

        navTopOne = (TextView) headerView.findViewById(R.id.nav_top_one);
        navTopTwo = (TextView) headerView.findViewById(R.id.nav_top_two);
        // Listeners send every item click to this activity's onClick.
        setNavClickListeners();

        // When the two_open flag is true, the data-pack and inbox items are hidden; otherwise the
        // inbox item is shown.
        if (isTwoOpen()) {
            navDatapack.setVisibility(View.GONE);
            navInbox.setVisibility(View.GONE);
        } else {
            navInbox.setVisibility(View.VISIBLE);
        }


        // Show inbox unread message radius count
        int unread = prefs.getInt("inbox_unread_cnt", 1);
        // A missing count defaults to 1, so the badge shows "1" until a count is stored; a stored
        // 0 or a negative count hides it.
        if (unread > 0) {
            navInboxRadius.setText(unread + "");
            navInboxRadius.setVisibility(View.VISIBLE);
        } else {
            navInboxRadius.setVisibility(View.GONE);
        }
    }

    /**
     * Set drawer navigation click listener
     */
    public void setNavClickListeners() {
        // navAccount, navPhoto and the top labels get no listener, so taps on them do nothing.
        navHome.setOnClickListener(this);
        navTopUp.setOnClickListener(this);
        navDatapack.setOnClickListener(this);
        navTransfer.setOnClickListener(this);
        navTanHistory.setOnClickListener(this);
        navInbox.setOnClickListener(this);
        navSettings.setOnClickListener(this);
        navLogout.setOnClickListener(this);
    }

    /**
     * Fill data in navigation header
     */
    public void fillNavHeader() {
        // Must run after initNavigationDrawer. For agentType, 1, 2 and 3 map to the MD, D and R
        // strings; any other value leaves navTopOne's text unchanged.
        navAccount.setText(getStringPrefOrEmpty("mobile"));
        navTopTwo.setText(getStringPrefOrEmpty("username"));
        int agentType = getIntPref("agentType", 0);
        if (agentType == 1)
            navTopOne.setText(R.string.MD);
        else if (agentType == 2)
            navTopOne.setText(R.string.D);
        else if (agentType == 3)
            navTopOne.setText(R.string.R);
    }

    /**
     * Hide nav drawer items
     */
    public void hideNavItems() {
        // Only hides the views; their listeners stay set.
        navHome.setVisibility(View.GONE);
        navTopUp.setVisibility(View.GONE);
        navDatapack.setVisibility(View.GONE);
    }

    public void hideNavTransfer() {
        navTransfer.setVisibility(View.GONE);
    }

    /**
     * Show popup window below the title menu
     */
    public void showPopupWindow() {
        // Each call builds a new full-screen popup and drops the previous reference, so only the
        // latest popup can be dismissed through onClick.
        View popView = View.inflate(this, R.layout.popwindow, null);
        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.white3));
        popupWindow = new SupportPopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyDialogStyleBottom);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popView);
        // A tap on the popup root goes to onClick, whose first step dismisses the popup; its id
        // matches no case, so no navigation follows.
        popView.setOnClickListener(this);

        int[] location = new int[2];
        // getLocationOnScreen fills the array as [x, y] in screen pixels, the top-left corner of
        // the title menu; both values are passed to showAsDropDowns.
        titleMenu.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        SupportPopupWindow.showAsDropDowns(popupWindow, titleMenu, x, y);
        // The list is filled after the popup is shown, from the shared MyApp.recyList.
        initPopupRecycler(popView);
    }

    /**
     * Initial pop up window recycler view
     *
     * @param popView
     */
    private void initPopupRecycler(View popView) {
        popupRecycler = (RecyclerView) popView.findViewById(R.id.popwindow_recy);
        setupPopupAdapter();
    }

    /**
     * Finish all recorded activities
     */
    public void clearSession() {
        // Delegates to ActivityStack, where onCreate pushed each activity; stored preferences are
        // not touched here, which is the job of clearLoginState.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Show toast
     *
     * @param text
     */
    public void showToast(String text) {
        Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Start a page
     *
     * @param cls
     */
    public void startPage(Class<?> cls) {
        startActivity(new Intent(BaseActivity.this, cls));
    }

    /**
     * Start a page and finish this page
     *
     * @param cls
     */
    public void startPageAndFinish(Class<?> cls) {
        // The new activity is started before this one finishes.
        startActivity(new Intent(BaseActivity.this, cls));
        finish();
    }

    /**
     * Start a page with data and optional finish current page
     *
     * @param cls
     * @param bundle
     * @param finish
     */
    public void startPageWithExtras(Class<?> cls, Bundle bundle, boolean finish) {
        // Create Intent
        Intent intent = new Intent(BaseActivity.this, cls);

        // Carry data
        if (bundle != null) {
            // A null bundle is allowed; the intent then carries no extras.
            intent.putExtras(bundle);
        }
        // Both branches start the same intent; the flag only decides whether this activity also
        // finishes.
        if (finish) {
            startActivity(intent);
            finish();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Handle navigation drawer and title menu clicks
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Dismiss popup window
        if (popupWindow != null && popupWindow.isShowing()) {
            // Any click first closes an open popup, even one whose id matches no case; clearing
            // the field lets the next showPopupWindow start fresh.
            popupWindow.dismiss();
            popupWindow = null;
        }
        switch (view.getId()) {
            case R.id.nav_home:
                startPageAndFinish(MainActivity.class);
                break;
            case R.id.nav_inbox:
                startPage(InboxActivity.class);
                break;
            case R.id.nav_top_up:
                // MainActivity gets flag 1 here and flag 2 for the data pack, and this activity
                // finishes.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.nav_datapack:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("flag", 2);
                startActivity(intent);
                finish();
                break;
            case R.id.nav_transfer:
                startPage(TransferActivity.class);
                break;
            case R.id.nav_tan_history:
                startPage(HistoryActivity.class);
                break;
            case R.id.nav_settings:
                startPage(SettingActivity.class);
                break;
            case R.id.nav_logout:
                // Logout order: finish the recorded activities, clear the stored password so
                // isLoggedIn returns false, send the logout request (code 101), drop the cached
                // user model, then open the login screen.
                clearSession();
                clearLoginState();
                sendRequestByCode(101);
                MyApp.userModel = null;
                startPage(LoginActivity.class);
                break;
            case R.id.title_left_menu:
                // The keyboard is hidden before the drawer opens, and the unread-count request
                // (code 100) runs each time the menu is tapped.
                hideKeyboard();
                drawerLayout.openDrawer(Gravity.START);
                sendRequestByCode(100);
                break;
            default:
                break;
        }
    }

    /**
     * Hide keyboard
     */
    public void hideKeyboard() {
        // Any exception while hiding the keyboard is caught and ignored, so the method never
        // throws.
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Is user logged in?
     */
    public boolean isLoggedIn() {
        // Login state depends only on a non-empty stored password; is_login is not read. After
        // clearLoginState this returns false.
        String password = prefs.getString("_user_pwd", "");
        return !password.equals("");
    }

    /**
     * Save string by key:value to preference file
     *
     * @param key
     * @param value
     */
    public void saveString(String key, String value) {
        // Each save helper writes one key through the store's editor and applies it straight away.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Save int by key:value to preference file
     *
     * @param key
     * @param value
     */
    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Save boolean by key:value to preference file
     *
     * @param key
     * @param value
     */
    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Get string data by key
     *
     * @param key
     * @param def
     */
    public String getStringPref(String key, String def) {
        // Each getter below stores "key:value" of the read in MyApp.lastPrefRead before returning the
        // value.
        MyApp.lastPrefRead = key + ":" + prefs.getString(key, def);
        // The value is read once for the lastPrefRead record and once more for the return.
        return prefs.getString(key, def);
    }

    /**
     * Get string data by key, return empty if missing
     *
     * @param key
     */
    public String getStringPrefOrEmpty(String key) {
        MyApp.lastPrefRead = key + ":" + prefs.getString(key, "");
        return prefs.getString(key, "");
    }

    /**
     * Get int data by key
     *
     * @param key
     * @param def
     */
    public int getIntPref(String key, int def) {
        MyApp.lastPrefRead = key + ":" + prefs.getInt(key, def);
        return prefs.getInt(key, def);
    }

    /**
     * A missing key returns 0.
     */
    public int getIntPrefOrZero(String key) {
        MyApp.lastPrefRead = key + ":" + prefs.getInt(key, 0);
        return prefs.getInt(key, 0);
    }

    /**
     * Get boolean data by key
     *
     * @param key
     */
    public boolean getBooleanPref(String key) {
        MyApp.lastPrefRead = key + ":" + prefs.getBoolean(key, true);
        // A missing key returns true.
        return prefs.getBoolean(key, true);
    }

    /**
     * Get total balance
     * Null handle
     */
    public String getTotalBalance() {
        // Reads "_total_acount". Null, empty, or the literal text "null" become "0"; for example,
        // "null" gives "0" and "12.50" is returned as it is. lastPrefRead records it under the
        // label "totalMoney".
        String balance = prefs.getString("_total_acount", "");
        MyApp.lastPrefRead = "totalMoney:" + prefs.getString("_total_acount", "");
        if (balance == null || balance.equals("null") || balance.length() <= 0) {
            balance = "0";
        }
        return balance;
    }

    /**
     * Get flag for whether go to two steps page directly or not
     */
    public boolean isTwoOpen() {
        MyApp.lastPrefRead = "two_open:" + prefs.getBoolean("two_open", true);
        // The returned value uses false as its default, so a missing two_open key gives false and
        // the drawer shows the inbox.
        return prefs.getBoolean("two_open", false);
    }

    /**
     * Setup popup recycler adapter
     */
    public void setupPopupAdapter() {
        popupRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shows MyApp.recyList as it stands when the popup opens.
        RecyModelAdapter adapter = new RecyModelAdapter(this, MyApp.recyList);
        popupRecycler.setAdapter(adapter);
    }

    /**
     * Hide keyboard when touch
     *
     * @param event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a view has focus, a touch hides the keyboard and returns that result without
        // calling super. BaseFragment's touch listener forwards its touches here.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputManager.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(),
                    0
            );
        }
        return super.onTouchEvent(event);
    }

    /**
     * Check permission
     *
     * @param permissions
     * @param requestCode
     */
    protected boolean checkPermissions(String[] permissions, int requestCode) {
        // Below Android M, permissions are granted at install, so the method returns true at once.
        // A null array also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; permissions != null && i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permissions[i]);
                }
            }

            int count = permissionList.size();
            if (count != 0) {
                // Only the missing permissions are requested; false tells the caller to wait for
                // onRequestPermissionsResult with this requestCode.
                requestPermissions(permissionList.toArray(new String[count]), requestCode);
                return false;
            }
        }

        return true;
    }

    /**
     * Callback for request permission
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array means the request was interrupted, so nothing is handled.
        if (grantResults.length == 0) {
            return;
        }
        // Code 1 is kept here; any other code goes to the FragmentActivity handling in super.
        switch (requestCode) {
            case 1:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Server response success
     *
     * @param requestCode
     * @param resultJson
     */
    @Override
    public void onSuccess(int requestCode, String resultJson) {

    }

    /**
     * Server response fail
     *
     * @param requestCode
     * @param error
     * @param msg
     */
    @Override
    public void onFailure(int requestCode, Object error, String msg) {
        // Closes the loading dialog on any failure; subclasses that override this should call
        // super or dismiss it themselves.
        dismissLoading();
    }

    /**
     * Clears the session and login state, then opens the login screen with firstlyLoing set to 1
     * and finishes this activity.
     */
    public void forceLoginPage() {
        clearSession();
        clearLoginState();
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        intent.putExtra("firstlyLoing", 1);
        startActivity(intent);
        BaseActivity.this.finish();
    }

    /**
     * Works like forceLoginPage, but also passes the message under "result" in the bundle.
     */
    public void logoutWithMessage(String message) {
        clearSession();
        clearLoginState();
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("firstlyLoing", 1);
        bundle.putString("result", message);
        intent.putExtras(bundle);
        startActivity(intent);
        BaseActivity.this.finish();
    }

    /**
     * Returns 0 and stores the token when meta code is 0. An empty string opens the login screen
     * and returns -1, and any other code returns -1 without navigating. A null string throws
     * NullPointerException at equals.
     */
    public int parseLoginResponse(String resultJson) {
        if (resultJson.equals("")) {
            startPageAndFinish(LoginActivity.class);
        } else {
            LoginModel model = gson.fromJson(resultJson, LoginModel.class);
            if (model.getMeta().getCode() == 0) {
                saveString("token", model.getData());
                return 0;
            }
        }
        return -1;
    }

    public int parseUserResponse(String resultJson) {
        UserModel userModel = gson.fromJson(resultJson, UserModel.class);

        // Codes: 0 without a sub-account id, 1 with one, -101 passed through, -1 otherwise. Code
        // -100 also forces the login page before returning -1.
        if (userModel.getMeta().getCode() == 0) {
            MyApp.userModel = userModel;
            saveUserInfo(MyApp.userModel);

            // This reads the _first_app value that saveUserInfo just stored. When it is 1 the user
            // is sent to login with the PIN message, yet the method still returns 0 or 1.
            if (getIntPref("_first_app", 0) == 1) {
                dismissLoading();
                logoutWithMessage("Your PIN has expired");
            }
            return userModel.getData().getSubAccountId() == null ? 0 : 1;
        } else if (userModel.getMeta().getCode() == -101) {
            return -101;
        } else if (userModel.getMeta().getCode() == -100) {
            forceLoginPage();
        }
        return -1;
    }

    public int parseChildUserResponse(String resultJson) {
        ChildrenUserModel childrenUserModel = gson.fromJson(resultJson, ChildrenUserModel.class);
        // Success is marked by the absence of meta; only then is the email stored and 0 returned.
        if (childrenUserModel.getMeta() == null) {
            saveString("user_emial", childrenUserModel.getEmailAddress());
            return 0;
        }
        return -1;
    }

    /**
     * Check how long ago the user logged in
     * Go to login page if expired
     */
    public void checkLoginExpired() {
        // A missing login_time defaults to today, so the difference is taken from today's date.
        String lastStr = getStringPref("login_time", DisplayUtils.getTodayDate());
        int diffDays = DateUtils.daysFromToday(lastStr);
        // Example: with the default of 30, a result of 31 expires the login because 31 > 30, while
        // exactly 30 does not.
        int loginDay = getIntPref("login_day", 30);

        // Login expires after the configured number of days (30 by default)
        if (diffDays > loginDay) {
            clearLoginState();
            startPageAndFinish(LoginActivity.class);
        }
    }

    /**
     * Clear login status
     */
    public void clearLoginState() {
        // Only is_login and the password are cleared; the token and the saved user fields remain.
        saveString("is_login", "no");
        saveString("_user_pwd", "");
    }

    /**
     * Save user info to preferences
     */
    public void saveUserInfo(UserModel userModel) {
        saveInt("agentType", userModel.getData().getAgentType());
        // parseInt throws NumberFormatException if threshould or otpSwitch is null or not an
        // integer string; the fields after it are then not saved.
        saveInt("threshould", Integer.parseInt(userModel.getData().getThreshould()));
        saveInt("otpSwitch", Integer.parseInt(userModel.getData().getOtpSwitch()));
        saveInt("_first_app", userModel.getData().getIsFirstLogin());
        saveString("AllowCardReward", userModel.getData().getAllowCardReward());
        saveString("username", userModel.getData().getAgentName());
        saveString("user_emial", userModel.getData().getEmail());

        // Resetting login_time to today restarts the expiry window that checkLoginExpired
        // measures.
        saveString("login_time", DisplayUtils.getTodayDate());
    }

    private void sendRequestByCode(int requestCode) {
        // Code 100 asks for the unread message count at pushDetailsListUrl plus "/getNewMsgCount";
        // code 101 calls the logout URL; any other code sends nothing. Responses come back with
        // the same code, and the base onSuccess ignores them.
        if (requestCode == 100) {
            String unreadMsgUrl = new AppConfig().pushDetailsListUrl;
            apiClient.getAuthorized(requestCode, unreadMsgUrl + "/getNewMsgCount");
        } else if (requestCode == 101) {
            String logoutUrl = new AppConfig().logoutUrl;
            apiClient.getAuthorized(requestCode, logoutUrl);
        }
    }

    /**
     * Update the unread badge and clear the push notification
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Only "1" shows the title unread dot; a missing value defaults to "0", which hides it.
        String firebaseUnread = prefs.getString("inbox_unread_flag", "0");
        if (firebaseUnread.equals("1")) {
            showUnreadRadius();
        } else {
            hideUnreadRadius();
        }

        try {
            // The shown push notification is cancelled by its id each time a screen resumes; any
            // exception is ignored.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ZTEFirebaseMessagingService.NOTIFICATION_ID);
        } catch (Exception e) {
        }
    }

    /**
     * Destroys.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //  Dismiss loading dialog
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Logger.log(className + " onDestroy. ");
    }
}
