/*
 * Signs the user in through a chain of requests, each started from onSuccess of the one before.
 * The order is: a login token for the mobile number (0), the login itself with the encrypted PIN
 * (1), a version check (3), and the user profile (2). The profile is stored in MyApp.userModel
 * before CodeActivity opens. A tap on login starts the chain only after the input, GPS and network
 * checks pass. One shared MessageDialog field serves the first-login, GPS, forced-update and
 * rooted-device messages. Its buttons report back to onClick, which tells them apart by
 * messageType.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.pro.main.dialog.IpDialog;
import sg.com.m1.m1eload.pro.main.dialog.MessageDialog;
import sg.com.m1.m1eload.pro.main.model.LoginModel;
import sg.com.m1.m1eload.pro.main.model.LoginTokenModel;
import sg.com.m1.m1eload.pro.main.model.UserModel;
import sg.com.m1.m1eload.pro.mine.model.UpdateMessageModel;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.CryptoUtils;
import sg.com.m1.m1eload.utils.DateUtils;
import sg.com.m1.m1eload.utils.Logger;
import sg.com.m1.m1eload.utils.NetworkUtils;
import sg.com.m1.m1eload.utils.PermissionList;
import sg.com.m1.m1eload.utils.PlayStoreLauncher;
import sg.com.m1.m1eload.utils.ResponseCallback;
import sg.com.m1.m1eload.utils.location.LocationCallback;
import sg.com.m1.m1eload.utils.location.LocationCallbackAdapter;
import sg.com.m1.m1eload.utils.location.LocationHelper;

public class LoginActivity extends BaseActivity implements ResponseCallback {

    private ImageView          iconView;

    // 用户名输入框
    private EditText           nameInput;

    // 密码输入框
    private EditText           passwordInput;

    // 记住密码
    private CheckBox           rememberBox;

    // 错误信息显示的tv
    private TextView           errorView;

    // 登陆按钮
    private TextView           loginButton;
    private TextView           hiddenButton;

    private EditText           ipPortInput;
    private IpDialog           ipDialog;
    private MessageDialog      dialog;

    // 用户名
    private String             mobile;

    // 密码
    private String             password;

    private int                loginMode = 1;

    // 强制升级
    private boolean            forceUpdate;

    /**
     * Holds the request code most recently sent by sendRequestByCode.
     */
    private int                lastStep;

    // 首次登录跳转
    private int                firstLogin = 0;
    private String             resultMessage = "";
    private boolean gpsEnabled;

    private boolean gpsPending;
    private UserModel userInfo;
    private LocationHelper locationHelper;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        checkPermissions(PermissionList.permissions,1);
        ipDialog = new IpDialog(this, this);
        iconView = (ImageView) findViewById(R.id.login_icon);
        nameInput = (EditText) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.login_password);
        rememberBox = (CheckBox) findViewById(R.id.login_remenber);
        errorView = (TextView) findViewById(R.id.login_erro);
        loginButton = (TextView) findViewById(R.id.login_btn);
        hiddenButton = (TextView) findViewById(R.id.login_hidden_btn);
        ipPortInput = (EditText) findViewById(R.id.ip_port);

        // 设置用户名默认为上次登陆的用户名
        nameInput.setText(getStringPrefOrEmpty("mobile"));
        // 密码输入框隐藏输入内容
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Setting a typeface after the password input type replaces the monospace face that the
        // password variation applies.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTypeface(Typeface.DEFAULT_BOLD);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // A missing firstlyLoing extra reads as 0, and a missing result reads as null.
            firstLogin = mBundle.getInt("firstlyLoing");// 是不是第一次
            resultMessage = mBundle.getString("result");// 需要显示的信息
        }
        if (firstLogin == 1) {
            dialog = new MessageDialog(LoginActivity.this, this,"login");
            // The passed message replaces the dialog text unless it is null or a single space;
            // otherwise the layout's own text stays.
            if (!" ".equals(resultMessage) && resultMessage != null) {
                dialog.contentText.setText(resultMessage);
            }
            dialog.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 检查设备 root状态
         */
        if (firstLogin != 1 && Logger.isDeviceRooted()) {
            // Skipped on first login so this dialog does not replace the first-login dialog held
            // in the same field. It cannot be cancelled, so only its confirm button, which sends
            // the app to the background, closes it.
            dialog = new MessageDialog(this, this,"rooted");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void afterCreate() {
        loginButton.setOnClickListener(this);
        hiddenButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_btn:
                // Taps are ignored until DateUtils reports enough time since lastClickTime. The
                // time is stamped before any check, so rapid taps cannot start overlapping request
                // chains.
                if(DateUtils.hasSecondElapsed(lastClickTime)){
                    lastClickTime = System.currentTimeMillis();
                    errorView.setText("");
                    mobile = nameInput.getText().toString();
                    password = passwordInput.getText().toString();

                    // Empty mobile and empty PIN share one message, so the error does not say
                    // which field is missing.
                    if (TextUtils.isEmpty(mobile)) {
                        errorView.setText("Invalid mobile number or PIN");
                        break;
                    }
                    if (TextUtils.isEmpty(password)) {
                        errorView.setText("Invalid mobile number or PIN");
                        break;
                    }
                    gpsEnabled = isGpsEnabled();
                    // Without the GPS provider a dialog of type gps is shown, and its confirm
                    // button leads to the system location settings.
                    if (!gpsEnabled) {
                        gpsPending = true;
                        dialog = new MessageDialog(LoginActivity.this, this,"gps");
                        dialog.show();
                        break;
                    }
                    if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                        errorView.setText(R.string.no_intent);
                        break;
                    }
                    // The loading indicator stays up across the whole chain and is dismissed by
                    // whichever step ends it.
                    showLoading();
                    sendRequestByCode(0);
                }
                break;
            case R.id.login_hidden_btn:
                ipDialog.show();
                break;
            case R.id.gps_close:
                dialog.dismiss();
                break;
            case R.id.gps_aress:
                // One confirm button serves every dialog type, so messageType picks the action.
                // login just closes. update opens the store page for AppConfig.packageName. rooted
                // closes and moves the task to the background. The remaining gps type opens
                // location settings.
                if ("login".equals(dialog.messageType)) {
                    dialog.dismiss();
                } else if ("update".equals(dialog.messageType)) {
                    new PlayStoreLauncher(this).openPlayStore(AppConfig.packageName);
                    dialog.dismiss();
                } else if ("rooted".equals(dialog.messageType)) {
                    dialog.dismiss();
                    moveTaskToBack(true);//将当前的任务移到后台
                } else {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    dialog.dismiss();
                }
                break;
            case R.id.gps_ok:
                dialog.dismiss();
                break;
            case R.id.ip_close:
                ipDialog.dismiss();
                break;
            case R.id.ip_sure:
                ipDialog.dismiss();
                // An empty entry leaves any previously saved ip_port unchanged.
                String ip_port = ipDialog.ipPortInput.getText().toString();
                if (!TextUtils.isEmpty(ip_port)) {
                    saveString("ip_port", ip_port);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 功能：Gps是否打开
     */
    public boolean isGpsEnabled( ) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location does not count as enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    /**
     * 提交
     */
    public void sendRequestByCode(int code) {
        lastStep = code;
        switch (code) {
            case 0: {
                // Only this first step is started from the click. The later steps are triggered
                // from onSuccess as each reply arrives.
                apiClient.requestLoginToken(0, mobile);
                break;
            }
            case 1: {// 请求用户登录
                // The PIN is sent only in encrypted form.
                apiClient.login(1, mobile, CryptoUtils.encrypt(password), "login");
                break;
            }
            case 2: {// 获取用户信息
                apiClient.getSecure(2, new AppConfig().userUrl);
                break;
            }
            case 3:// 请求版本信息
                apiClient.getAuthorized(3, new AppConfig().versionUrl);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        switch (requestCode) {
            case 0: {// 点击登陆
                // An empty body is treated as a timeout. A body carrying meta is an error whose
                // message is shown, and one without meta holds the token.
                if (result.equals("")) {
                    dismissLoading();
                    errorView.setText(R.string.login_tiemout);
                    break;
                }
                LoginTokenModel token = gson.fromJson(result, LoginTokenModel.class);
                if (token.getMeta() != null) {
                    dismissLoading();
                    errorView.setText(token.getMeta().getMessage());
                    break;
                } else {
                    // Kept in a static AppConfig field, so later requests can read the same token.
                    AppConfig.loginToken = token.getToken();
                    sendRequestByCode(1);
                    break;
                }
            }
            case 1:// 登陆返回信息
                if (result.equals("")) {
                    dismissLoading();
                    errorView.setText(R.string.login_tiemout);
                    break;
                }
                loginResult = gson.fromJson(result, LoginModel.class);

                if (loginResult.getMeta() != null) {
                    // Code 0 is success. Mobile and token are saved either way. The encrypted PIN
                    // and remeber_pwd true are kept only when the box is ticked; otherwise the PIN
                    // is blanked and the flag is set false.
                    if (loginResult.getMeta().getCode() == 0) {// 当用户登陆成功的时候
                        if (rememberBox.isChecked()) {
                            saveString("_user_pwd", CryptoUtils.encrypt(password));
                            saveString("mobile", mobile);
                            saveString("token", loginResult.getData());
                            saveBoolean("remeber_pwd", true);
                        } else {
                            saveString("_user_pwd", "");
                            saveString("mobile", mobile);
                            saveString("token", loginResult.getData());
                            saveBoolean("remeber_pwd", false);
                        }
                        // The version check runs before user info, so a forced update stops the
                        // chain before the profile is fetched.
                        sendRequestByCode(3);// 请求升级
                    } else {
                        dismissLoading();
                        errorView.setText(loginResult.getMeta().getMessage());
                    }
                } else {
                    dismissLoading();
                    errorView.setText(R.string.erro_system);
                }
                break;
            case 2:// 用户信息返回
                dismissLoading();

                userInfo = gson.fromJson(result, UserModel.class);
                // On code 0 the profile becomes the app-wide MyApp.userModel, which other screens
                // use to build request paths. It is persisted, and CodeActivity opens whether or
                // not a sub-account id is present. Code -100 shows the login message dialog, and
                // any other code only ends loading.
                if (userInfo.getMeta().getCode() == 0) {// 用户状态正常
                    MyApp.userModel = userInfo;
                    saveUserInfo(MyApp.userModel);// 保存用户信息

                    if (userInfo.getData().getSubAccountId() != null) {
                        goToCodeActivity();
                    } else {
                        goToCodeActivity();
                    }
                } else if (userInfo.getMeta().getCode() == -100) {
                    dialog = new MessageDialog(LoginActivity.this, this,"login");
                    dialog.show();
                }
                break;
            case 3:// 登陆成功之后接着请求更新
                UpdateMessageModel version = gson.fromJson(result, UpdateMessageModel.class);
                if (version.getMeta() != null) {
                    dismissLoading();
                    errorView.setText(version.getMeta().getMessage());
                } else {
                    String app_verson = AppConfig.getAppVersionName(LoginActivity.this);// 当前版本信息

                    String forcedVersions = "";
                    // forceUpdate lists versions per platform. For "Android:1.0.1,1.0.2;iOS:2.0"
                    // the text between the first ':' and the first ';' is "1.0.1,1.0.2". It is
                    // split on commas and compared exactly with the installed version name.
                    if (version.getForceUpdate().contains("Android")) {
                        forcedVersions = version.getForceUpdate().substring(version.getForceUpdate().indexOf(":") + 1, version.getForceUpdate().indexOf(";"));
                    }
                    // A listed version gets an update dialog that cannot be cancelled and has no
                    // close button, and the chain stops there. Any other version goes on to fetch
                    // user info.
                    if (Arrays.asList(forcedVersions.split(",")).contains(app_verson)) {
                        // 强制更新
                        dismissLoading();
                        forceUpdate = true;
                        dialog = new MessageDialog(LoginActivity.this, this,"update");
                        dialog.contentText.setText(R.string.update_dilog_ok);
                        dialog.closeButton.setVisibility(View.GONE);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        // 暂时不升级
                        sendRequestByCode(2);// 接着请求用户信息
                    }
                }
                break;
        }

    }

        private void goToCodeActivity(){
            startPage(CodeActivity.class);
        }

    @Override
    public void onFailure(int requestCode, Object object, String strMsg) {
        super.onFailure(requestCode, object, strMsg);
        errorView.setText(R.string.erro_system);
        dismissLoading();
    }

    private LoginModel loginResult;
    /**
     * Bound to the main looper at construction; message 1 starts a location request.
     */
    private Handler    messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initLocation();
                    break;
            }
        }
    };

    public void initLocation( ) {
        // Requests a location through the shared LocationHelper instance, wrapping the callback in
        // LocationCallbackAdapter.
        locationHelper = LocationHelper.getInstance(LoginActivity.this);

        locationHelper.requestLocation(new LocationCallbackAdapter(new LocationCallback() {
            @Override
            public void onLocation(Location location) {

            }
        }));

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
