/*
 * Holds the app's endpoint URLs and local storage paths. appRootDir and operLogPath are fixed
 * once, while the class is initialized, from the first non-removable storage volume. Each new
 * AppConfig recomputes the static baseUrl, downloadUrl and denoAndDataUrl from MyApp.getIpPort,
 * then fills the instance URL fields from baseUrl. Code must therefore construct an instance, as
 * ApiClient does, before reading any of those URLs. Later constructions overwrite the static ones
 * for everyone.
 */
package sg.com.m1.m1eload.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.storage.StorageManager;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sg.com.m1.m1eload.base.MyApp;

public class AppConfig {

    public static String packageName = "sg.com.m1.m1eload";

    /**
     * 当前应用存储的根路径
     */
    public static final String appRootDir = getStoragePath();

    /**
     * appRootDir is declared earlier in the file, so it is already set when this line runs. If no
     * volume matched, the root is "" and this becomes a path starting at "/m1eload".
     */
    public static final String operLogPath = appRootDir + "/m1eload/operlog/oper.log";
 
    /**
     * Mutable static, read by ApiClient.login and sent as logintoken. It stays empty unless other
     * code assigns it.
     */
    public static String loginToken = "";
    /**
     * null until the first AppConfig is constructed.
     */
    public static String baseUrl;
    public static String downloadUrl ;
    public static String denoAndDataUrl;
    public static String testPostUrl = "https://test.example/test_post";
    public static String testGetUrl = "https://test.example/test_get/1111";
    public static String baiduUrl = "http://www.baidu.com";

    public AppConfig() {
        // If getIpPort returns X, baseUrl becomes X + "/", and every endpoint below is X + "/" +
        // its path, for example X + "/login".
        baseUrl = MyApp.getIpPort() + "/";
        downloadUrl = MyApp.getIpPort() + "/download?path=";
        loginUrl =  baseUrl+"login";
        smsVerificationsUrl =  baseUrl+"smsVerifications";
        checkCodeUrl =  baseUrl+"smsVerifications/checkCode";
        userUrl =  baseUrl+"user";
        totalMoneyUrl =  baseUrl+"topup/queryTotalMoney";
        eloadTransfersUrl =  baseUrl+"agent/EloadTransfers";
        firstRestPinUrl =  baseUrl+"agent/firstRestPin";
        resetPersonalPinUrl =  baseUrl+"agent/resetpersonalpin";
        // Same path as eloadTransfersUrl. pushDetailsUrl and pushDetailsListUrl below also share
        // one path.
        transferListUrl =  baseUrl+"agent/EloadTransfers";
        amountListUrl =  baseUrl+"topup/queryAmountList";
        getByPhoneUrl =  baseUrl+"agent/getbyphone";
        denoAndDataUrl =  baseUrl+"homeCharge/queryDenoAndData";
        topupChargeUrl =  baseUrl+"topup/charge";
        datapackChargeUrl =  baseUrl+"datapack/charge";
        sendSmsUrl = baseUrl+"agent/EloadTransfers/sendSms";
        transactionReportUrl = baseUrl+"stat/transactionReport";
        effectiveTimeUrl = baseUrl+"systemParamss/Name/APP_effective_time";
        allDenoUrl = baseUrl+"topup/queryAllDeno/1";
        dataPackByTypeUrl = baseUrl+"datapack/queryDataPackByType";
        userAgreementUrl = baseUrl+"static/userAgreement.html";
        versionUrl = baseUrl+"APP/version";
        awardDenoUrl = baseUrl+"homeCharge/queryAwardDeno";
        chargeAwardUrl = baseUrl+"homeCharge/chargeAward";
        promotionByAmountUrl = baseUrl+"topup/queryPromotionByOtherAmount";
        modifyUrl = baseUrl+"agent/modify";
        pushDetailsUrl = baseUrl+"pushDetails";
        pushDetailsListUrl = baseUrl+"pushDetails";
        deletePushUrl = baseUrl+"pushDetails"+"/del";
        subAccountInfoUrl = baseUrl+"agent/querySubAccountInfo";
        logoutUrl = baseUrl+"logout";
        loginTokenUrl = baseUrl+"token/getLoginToken";

    }

    public String loginUrl;
    public String smsVerificationsUrl;
    public String checkCodeUrl;
    public String userUrl;
    public String totalMoneyUrl;
    public String eloadTransfersUrl;
    public String firstRestPinUrl;
    public String resetPersonalPinUrl;
    public String transferListUrl;
    public String amountListUrl;
    public String getByPhoneUrl;
    public String topupChargeUrl;
    public String datapackChargeUrl;
    public String sendSmsUrl;
    public String transactionReportUrl;
    public String effectiveTimeUrl;

    public String allDenoUrl;
    public String dataPackByTypeUrl;
    public String userAgreementUrl;
    public String versionUrl;
    public String awardDenoUrl;
    public String chargeAwardUrl;
    public String promotionByAmountUrl;
    public String modifyUrl;
    public String pushDetailsUrl;
    public String pushDetailsListUrl;
    public String deletePushUrl;
    public String subAccountInfoUrl;
    public String logoutUrl;
    public String loginTokenUrl;

    /**
     * Looks up the fixed packageName, not the context's own package. Returns "" when that package
     * is not installed.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(AppConfig.packageName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }

    /**
     * Turns a null from findVolumePath into "", so appRootDir is never null.
     */
    public static String getStoragePath() {
        // Runs during static initialization of AppConfig. AppContextHolder must therefore already
        // hold a context the first time AppConfig is touched.
        String path = findVolumePath(AppContextHolder.getContext(), false);
        return path == null ? "" : path;
    }

    /**
     * Calls StorageManager.getVolumeList and StorageVolume.getPath and isRemovable through
     * reflection. It returns the path of the first volume whose removable flag equals isRemovable,
     * in list order. The result is null if none matches or if any reflective step throws one of
     * the caught exceptions.
     */
    private static String findVolumePath(Context context, boolean isRemovable) {
        StorageManager manager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = manager.getClass().getMethod("getVolumeList");
            Method getPath = volumeClass.getMethod("getPath");
            Method isRemovableMethod = volumeClass.getMethod("isRemovable");
            Object result = getVolumeList.invoke(manager);
            // getVolumeList is invoked reflectively and returns a plain Object, so
            // java.lang.reflect.Array is used to read its length and elements.
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovableMethod.invoke(storageVolumeElement);
                if (isRemovable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
