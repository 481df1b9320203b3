/*
 * Shows an agreement page in a WebView and lets the user accept it before entering the app. The
 * page reports back through the "Android" JavaScript bridge. showToast records pageStatus and
 * posts a message so messageHandler updates the error text on the main thread. skipLinks stores a
 * link that messageHandler then downloads as a PDF into external storage and opens in a viewer.
 * Tapping agree proceeds only once pageStatus is 1: it posts the status to the server and, on an
 * empty reply, routes by stored preferences to the PIN change, transfer or main screen.
 */
package sg.com.m1.m1eload.pro.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.base.MyApp;
import sg.com.m1.m1eload.api.ApiClient;
import sg.com.m1.m1eload.callback.CallbackConfig;
import sg.com.m1.m1eload.callback.ProgressCallback;
import sg.com.m1.m1eload.request.RequestBuilder;
import sg.com.m1.m1eload.pro.main.model.CodeModel;
import sg.com.m1.m1eload.pro.transfer.activity.TransferActivity;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.SafeWebView;

public class FirstAcitivity extends BaseActivity {

    // 标题
    private TextView              titleView;
    // 关闭
    private TextView              closeView;
    // 同意
    private TextView              agreeView;
    // 错误信息显示的tv
    private TextView              errorView;
    // webview
    private SafeWebView           webView;
    // 进度条
    private ProgressBar           progressBar;

    private WebSettings             webSettings;

    // 外部存储根目录
    private static final String storageDir = externalStoragePath();

    // app 存放的文件夹
    private static final String pdfDir = storageDir + "/M1pdf/";
    /**
     * Stays 0 until the page reports through showToast, then becomes 1 or 2; only 1 lets the agree
     * button send the request.
     */
    private int                 pageStatus = 0;
    /**
     * Fixed target of the policy download; ensurePdfFile, the download callback and openPdf all
     * read this same path.
     */
    private String               policyPath = pdfDir + "M1DataProtectionPolicy.pdf";
    /**
     * Written on the JavaScript bridge thread and read by messageHandler when it handles message
     * 3.
     */
    private String               pendingLink = "";

    @Override
    public void initLayout() {
        setContentView(R.layout.dialog_first);
    }

    @Override
    public void initViews() {

        titleView = (TextView) findViewById(R.id.firsts_title);
        closeView = (TextView) findViewById(R.id.firsts_close);
        agreeView = (TextView) findViewById(R.id.firsts_aress);
        errorView = (TextView) findViewById(R.id.firsts_erro);
        webView = (SafeWebView) findViewById(R.id.firsts_content);
        progressBar = (ProgressBar) findViewById(R.id.first_webProgress);

        progressBar.setMax(100);
        webSettings = webView.getSettings();

        closeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);

        // JavaScript must stay enabled because the page calls the JsBridge registered below, and
        // PageClient injects a javascript: URL after each load.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webSettings.setBuiltInZoomControls(true); // 添加缩放按钮

        webView.setWebChromeClient(new ChromeClient());
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.setWebViewClient(new PageClient());
        webView.loadUrl(new AppConfig().userAgreementUrl);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firsts_close:
                // Ends the session and blanks the stored encrypted PIN before going back to the
                // login screen.
                clearSession();
                prefs.edit().putString("_user_pwd", "").commit();
                startPageAndFinish(LoginActivity.class);
                break;
            case R.id.firsts_aress:
                // Accepting is allowed only after the page set pageStatus to 1; a status of 0
                // (nothing reported yet) or 2 shows the error text instead.
                if (pageStatus == 1) {
                    showLoading();
                    sendRequestByCode(1);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.firsts_erro);
                }
                break;
        }
    }

    private void sendRequestByCode(int requestCode) {
        switch (requestCode) {
            case 1:
                // The path identifies the account. With no sub-account, agentId 57 and pageStatus
                // 1 give modifyUrl + "/2/57/0/1"; with sub-account 9 it is modifyUrl + "/2/0/9/1".
                // Relies on MyApp.userModel being populated, as LoginActivity does after fetching
                // user info.
                if (MyApp.userModel.getData().getSubAccountId() == null) {
                    apiClient.postWithoutParams(1, new AppConfig().modifyUrl + "/2/" + MyApp.userModel.getData().getAgentId() + "/" + "0/" + pageStatus);
                } else {
                    apiClient.postWithoutParams(1, new AppConfig().modifyUrl + "/2/0/" + MyApp.userModel.getData().getSubAccountId() + "/" + pageStatus);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        switch (requestCode) {
            case 1:
                dismissLoading();
                // An empty body counts as success; any other body is parsed as an error envelope.
                if (result.equals("")) {
                    // Marks the login as done. An account with _first_app 1 goes to PIN change
                    // first. Otherwise clearSession runs and agentType decides: 1 or 2 opens
                    // transfer, 3 opens main, and any other value leaves this screen open.
                    saveString("is_login", "yes");
                    // 是不是第一次使用app
                    if (getIntPrefOrZero("_first_app") == 1) {
                        startPage(ChangPINActivity.class);
                    } else {
                        clearSession();
                        if (getIntPrefOrZero("agentType") == 1 || getIntPrefOrZero("agentType") == 2) {// 从Preferences 获取用户类型 Key:agentType
                            startPage(TransferActivity.class);
                        } else if (getIntPrefOrZero("agentType") == 3) {
                            startPage(MainActivity.class);
                        }
                    }
                    // Leaves the switch so the error parsing below is skipped.
                    break;
                } else {
                    CodeModel codeModel = gson.fromJson(result, CodeModel.class);
                    // Code -101 logs out with an expiry message only when the PIN is not
                    // remembered; otherwise the reply is ignored.
                    if (codeModel.getMeta().getCode() == -101 && !getBooleanPref("remeber_pwd")) {
                        logoutWithMessage("Your session has expired");
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the BaseActivity login-expiry check every time the screen returns to the
        // foreground.
        checkLoginExpired();
    }

    // 下载PDF文件并打开
    private void downloadPolicy(String url) {
        // The target file is created empty before the download starts. A failure while creating it
        // is only logged, and the download still runs.
        showLoading();

        // 存储的文件夹，文件
        ensurePdfFile();
        // The callback writes to policyPath. Progress keeps the loading indicator up, success
        // opens the saved PDF, and failure puts the download's message on the error line.
        CallbackConfig cb = new CallbackConfig(new ProgressCallback() {
            @Override
            public void onProgress(int progress) {
                showLoading();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                openPdf();
            }

            @Override
            public void onFailure(Object code, String msg) {
                dismissLoading();
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(R.string.erro_system);
                errorView.setText(msg);
            }
        }, policyPath);

        ApiClient.enqueueDownload(RequestBuilder.buildGetPlain(url, null), cb);
    }

    /**
     * 确保文件存在
     */
    private void ensurePdfFile( ) {

        // mkdir creates only the last M1pdf segment, so the storage root above it must already
        // exist.
        File file = new File(pdfDir);
        try {
            if (file.exists()) {
                createFile(pdfDir, new File(policyPath).getName());
            } else {
                // 重新建立。
                file.mkdir();
                createFile(pdfDir, new File(policyPath).getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建文件
     */
    private void createFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        // createNewFile returns false without error when the file already exists, so every
        // download reuses the same file.
        file.createNewFile();
    }

    /**
     * 获取外部存储的根目录
     * Empty when external storage is not mounted.
     */
    public static String externalStoragePath() {
        String state = Environment.getExternalStorageState();
        File storage = null;
        // A read-only mount is not MEDIA_MOUNTED, so it is treated like no storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            storage = Environment.getExternalStorageDirectory();
        }
        return storage == null ? "" : storage.toString();
    }

    /**
     * 打开 PDF 文件
     */
    private void openPdf( ) {
        // Nothing opens if the download left no file at the path.
        File file = new File(policyPath);
        // 检查下载的文件是否存在
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Clearing the component and selector keeps the intent implicit, so the system picks
            // any app registered for application/pdf.
            intent.setComponent(null);
            intent.setSelector(null);

            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            // Request code -1 asks for no result; startActivityIfNeeded launches only when another
            // activity must handle the intent.
            startActivityIfNeeded(intent, -1);
        }
    }

    /**
     * 功能：页面加载完成后隐藏进度条并调用页面的 footerShow
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Posting defers the javascript: call until this callback has returned; the call tells
            // the loaded page to run footerShow(1).
            webView.post(new Runnable() {
                @Override
                public void run() {
                    FirstAcitivity.this.webView.loadUrl("javascript:footerShow(1)");
                }
            });
        }
    }

    /**
     * 功能：重写 WebChromeClient 的方法，显示网页加载进度
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Each progress update shows the bar again, and PageClient hides it when loading
            // finishes.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    }

    /**
     * JS交互
     */
    class JsBridge {

        @JavascriptInterface
        public void showToast(int state) {
            // Runs on a WebView background thread, so it only records the state and leaves view
            // changes to messageHandler. Any state other than 1 becomes 2.
            if (state == 1) {
                pageStatus = 1;
                messageHandler.sendEmptyMessage(1);
            } else {
                pageStatus = 2;
                messageHandler.sendEmptyMessage(2);
            }
        }

        @JavascriptInterface
        public void skipLinks(String url) {
            // The link goes into a field because the message carries no data; a second call before
            // message 3 is handled replaces it.
            pendingLink = url;
            messageHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main looper and every case runs on the UI thread. Messages 1 and 2 hide or show the
     * agreement error; message 3 hides it and starts the PDF download.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    errorView.setVisibility(View.GONE);
                    errorView.setText("");
                    break;
                case 2:
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.firsts_erro);
                    break;
                case 3:
                    errorView.setVisibility(View.GONE);
                    errorView.setText("");
                    downloadPolicy(pendingLink);
                    break;
            }
        }
    };
}
