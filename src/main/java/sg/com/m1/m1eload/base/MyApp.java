/*
 * Application subclass that sets up preference storage, logging and crash reporting once per
 * process, then exposes shared state through public static fields such as the user and home
 * models, a general cache and the base address. The static getters read the server address and
 * token from PrefStore, so PrefStore.init in onCreate has to run before they are called. onCreate
 * also replaces the resource configuration with defaults before finishing.
 */
package sg.com.m1.m1eload.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.m1.m1eload.base.model.RecyModel;
import sg.com.m1.m1eload.pro.main.model.UserModel;
import sg.com.m1.m1eload.pro.retail.model.HomeModel;
import sg.com.m1.m1eload.pro.transfer.model.UserInfoModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.Logger;
import store.prefs.core.PrefSettings;
import store.prefs.core.PrefStore;

public class MyApp extends Application {
    private static final String TAG = MyApp.class.getSimpleName();

    public static MyApp instance;
    public static Context appContext;

    public static List<RecyModel> recyList = new ArrayList<>();

    public static HomeModel homeModel;
    public static UserModel userModel;
    public static String appVersionName;
    public static String lastPrefRead;
    public static UserInfoModel userInfo;

    //网络连接超时时间
    public static int timeout = 20000;
    /**
     * Matches text whose first character is 8 or 9; the trailing .* accepts anything after it.
     */
    public static String mobilePattern = "^([8]|[9])+.*";
    public static String packageName;

    public static String baseUrl = "https://api.example/android";

    public static String encryptKey = "ENCRYPT_KEY_HERE";

    /**
     * A plain HashMap shared by every caller in the process, with no locking around it.
     */
    public static HashMap<String, Object> cache = new HashMap<>();

    public static String getIpPort() {
        // Falls back to baseUrl when no "ip_port" value has been stored.
        return PrefStore.getInstance().getString("ip_port", baseUrl);
    }

    public static String getToken() {
        // Returns an empty string when no token has been stored.
        return PrefStore.getInstance().getString("token", "");
    }

    private String prefName = "shareMiapp";

    @Override
    public void onCreate() {
        // Initialisation errors are only printed, and onCreate carries on with the remaining
        // setup.
        try {
            PrefStore.init(getApplicationContext(),
                "shareName", "miapp", null,
                new PrefSettings());
        } catch (Exception e) {
            e.printStackTrace();
        }

        sg.com.m1.m1eload.utils.AppContextHolder.setContext(getApplicationContext());
        com.orhanobut.logger.Logger.addLogAdapter(new AndroidLogAdapter());
        com.orhanobut.logger.Logger.addLogAdapter(new DiskLogAdapter());
        // instance is assigned only here, so it stays null until the application has been created.
        instance = this;
        appVersionName = AppConfig.getAppVersionName(this);
        // Bugly初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        try {
            appContext = getApplicationContext();
            // appContext is assigned before this lookup, so it is set even if
            // NameNotFoundException leaves packageName null.
            packageName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // reset the resource configuration (e.g. font scale) to defaults
        Resources res = super.getResources();
        // A fresh Configuration is used instead of the current one, so none of the device's
        // present values are carried over.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        Logger.log(" MyApp onCreate. ");
        super.onCreate();
    }

    /**
     * Returns a private SharedPreferences file named "_USERINFO", kept apart from the PrefStore
     * storage.
     */
    public static SharedPreferences getUserInfoPrefs(Context context) {
        return context.getSharedPreferences(
                "_USERINFO", Context.MODE_PRIVATE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
