/*
 * Shows a remote terms page in a web view with a progress bar, then asks the loaded page to run a
 * footer script. initViews configures the view and starts the load. The chrome client fills the
 * bar while the page loads, and the view client hides the bar on finish and injects the script.
 * Each resume rechecks the login session.
 */
package sg.com.m1.m1eload.pro.mine.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.utils.AppConfig;
import sg.com.m1.m1eload.utils.SafeWebView;

public class UserAgreementActivity extends BaseActivity {

    private SafeWebView agreementWebView;
    private WebSettings webSettings;
    private ProgressBar progressBar;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_user_agreement);
    }

    @Override
    public void initViews() {
        agreementWebView = (SafeWebView) findViewById(R.id.agreen_content);
        progressBar = (ProgressBar) findViewById(R.id.webProgress);
        // WebChromeClient reports progress from 0 to 100, so this max maps it straight onto the
        // bar.
        progressBar.setMax(100);
        webSettings = agreementWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Fixes text at 100% so the system font-size setting does not rescale the page.
        agreementWebView.getSettings().setTextZoom(100);//set the text size not zoom
        webSettings.setBuiltInZoomControls(true);
        agreementWebView.setWebChromeClient(new ProgressWebChromeClient());
        agreementWebView.setWebViewClient(new FooterWebViewClient());
        agreementWebView.loadUrl(new AppConfig().userAgreementUrl);
    }

    @Override
    protected void initData() {
        initTitleBar();
        showTitleNormal();
        setTitle(R.string.code);
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Makes the bar visible on every progress step, so a later load shows it again after
            // onPageFinished hid it.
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

    private class FooterWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Posting defers the script until after this callback returns. It calls the page's
            // footerShow function with the number 2.
            view.post(new Runnable() {
                @Override
                public void run() {
                    agreementWebView.loadUrl("javascript:footerShow(" + 2 + ")");
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkLoginExpired();
    }
}
