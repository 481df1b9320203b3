package sg.com.m1.m1eload.base;

import store.prefs.core.PrefStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;

import sg.com.m1.m1eload.pro.main.activity.LoginActivity;
import sg.com.m1.m1eload.pro.main.model.ChildrenUserModel;
import sg.com.m1.m1eload.pro.main.model.LoginModel;
import sg.com.m1.m1eload.pro.main.model.UserModel;
import sg.com.m1.m1eload.utils.ApiClient;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.DisplayUtils;
import sg.com.m1.m1eload.utils.ResponseCallback;

/**
 * Base Fragment
 * <p>
 * All given methods are shared by fragments in this App
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ResponseCallback {
    public String className = getClass().getName();
    public PrefStore prefs;
    public Context context;
    public LoadingDialog loadingDialog;
    public long lastClickTime = 0;
    public ApiClient apiClient;
    public Gson gson;
    public LayoutInflater layoutInflater;
    private View rootView;

    /**
     * Keep the host activity as context
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is taken before super.onCreate and stays the host activity for showLoading and
        // showToast.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    /**
     * Create the view for Fragment
     * The layout is inflated only once and reused afterwards
     *
     * @param inflater
     * @param container
     * @param bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Get shared data
        prefs = PrefStore.getInstance();

        // Pan the window when the soft keyboard shows
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Initial variable and component
        gson = new Gson();
        // A new ApiClient is made on every view creation, with this fragment as the response
        // callback.
        apiClient = new ApiClient(getActivity(), this);
        layoutInflater = inflater;
        // The view is inflated once and reused when the fragment's view is created again.
        // setupViews therefore runs only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            setupViews(rootView);
        }
        // The touch listener is bound again on every onCreateView, including when the view is
        // reused.
        bindTouchListener(rootView);
        return rootView;
    }

    /**
     * Bind touch listener
     *
     * @param view
     */
    public void bindTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go to the host activity's onTouchEvent, which hides the keyboard.
                // Returning false leaves the event to this view's other handlers.
                getActivity().onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews runs on every view creation with the retained rootView, after setupViews for a
        // first inflation, and before loadData.
        bindViews(rootView);

        loadData();
    }

    /**
     * Get layout ID
     * Sub-class need to implement
     */
    public abstract int getLayoutId();


    /**
     * Set up the views for Fragment
     * Sub-class need to implement
     *
     * @param rootView
     */
    public abstract void bindViews(View rootView);

    /**
     * Show loading
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            // Built with the activity stored in onCreate, and created at most once per fragment.
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Dismiss loading
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Destroys.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismiss loading dialog
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Set up the view right after it is first inflated
     * Sub-class might need to implement
     *
     * @param view
     */
    protected void setupViews(View view) {

    }

    /**
     * Load data
     * Sub-class might need to implement
     */
    public void loadData() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Show toast
     *
     * @param text
     */
    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Destroys the view for Fragment
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Save string by key:value to preference file
     *
     * @param key
     * @param value
     */
    public void saveString(String key, String value) {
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
     * Get string data by key
     *
     * @param key
     * @param def
     */
    public String getStringPref(String key, String def) {
        MyApp.lastPrefRead = key + ":" + prefs.getString(key, def);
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
        // Unlike the other getters, this one leaves MyApp.lastPrefRead unchanged.
        return prefs.getInt(key, def);
    }

    /**
     * Get boolean data by key
     *
     * @param key
     */
    public boolean getBooleanPref(String key) {
        MyApp.lastPrefRead = key + ":" + prefs.getBoolean(key, true);
        return prefs.getBoolean(key, true);
    }

    /**
     * Get total balance
     * Null handle
     */
    public String getTotalBalance() {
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
        // The flag read here defaults to false when the key is missing.
        return prefs.getBoolean("two_open", false);
    }

    @Override
    public void onSuccess(int requestCode, String resultJson) {
    }

    @Override
    public void onFailure(int requestCode, Object error, String msg) {
        dismissLoading();
    }

    public void gotoLoginPage() {
        // Unlike the activity's forceLoginPage, this neither finishes the recorded activities nor
        // clears stored login state. It only finishes the host.
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("firstlyLoing", 1);
        startActivity(intent);
        getActivity().finish();
    }

    public void gotoLoginPageWithResult(String result) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("firstlyLoing", 1);
        intent.putExtra("result", result);
        startActivity(intent);
        getActivity().finish();
    }

    public int parseLoginResponse(String resultJson) {
        // resultJson must not be null. An empty string opens the login page, finishes the host and
        // returns -1.
        if (resultJson.equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            LoginModel model = gson.fromJson(resultJson, LoginModel.class);
            if (model.getMeta().getCode() == 0) {
                saveString("token", model.getData());
                return 0;
            }
        }
        // -1 ends the caller's re-login chain, so its loading indicator is closed here.
        dismissLoading();
        return -1;
    }

    public int parseUserResponse(String resultJson) {
        UserModel userModel = gson.fromJson(resultJson, UserModel.class);

        // Same 0 or 1 result as the activity version, but every non-zero meta code returns -1 with
        // no redirect.
        if (userModel.getMeta().getCode() == 0) {
            MyApp.userModel = userModel;
            saveUserInfo(MyApp.userModel);

            // _first_app was just written by saveUserInfo, so a first login is sent to the login
            // page with the PIN message.
            if (getIntPref("_first_app", 0) == 1) {
                dismissLoading();
                gotoLoginPageWithResult("Your PIN has expired");
            }
            return userModel.getData().getSubAccountId() == null ? 0 : 1;
        }
        dismissLoading();
        return -1;
    }

    public int parseChildUserResponse(String resultJson) {
        ChildrenUserModel childrenUserModel = gson.fromJson(resultJson, ChildrenUserModel.class);
        // Success is marked by a missing meta block.
        if (childrenUserModel.getMeta() == null) {
            saveString("user_emial", childrenUserModel.getEmailAddress());
            return 0;
        }
        dismissLoading();
        return -1;
    }

    /**
     * Check how long ago the user logged in
     * Go to login page if expired
     */
    public void checkLoginExpired() {
        String lastStr = getStringPref("login_time", DisplayUtils.getTodayDate());
        int diffDays = DateUtils.daysFromToday(lastStr);
        int loginDay = getIntPref("login_day", 30);

        // Login expires after the configured number of days (30 by default)
        if (diffDays > loginDay) {
            clearLoginState();
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Clear login status
     */
    public void clearLoginState() {
        saveString("is_login", "no");
        saveString("_user_pwd", "");
    }

    /**
     * Save user info to preferences
     */
    public void saveUserInfo(UserModel userModel) {
        saveInt("agentType", userModel.getData().getAgentType());
        saveInt("threshould", Integer.parseInt(userModel.getData().getThreshould()));
        saveInt("otpSwitch", Integer.parseInt(userModel.getData().getOtpSwitch()));
        saveInt("_first_app", userModel.getData().getIsFirstLogin());
        saveString("AllowCardReward", userModel.getData().getAllowCardReward());
        saveString("username", userModel.getData().getAgentName());
        saveString("user_emial", userModel.getData().getEmail());

        // Saving the profile restamps login_time, which restarts the expiry window.
        saveString("login_time", DisplayUtils.getTodayDate());
    }
}
