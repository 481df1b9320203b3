/*
 * Shows the page linked from one inbox message in a SafeWebView. The address comes from the "url"
 * extra that InformationFragment puts on the intent. A progress bar tracks loading and is hidden
 * when the page finishes. Title bar and drawer setup follow InboxActivity, and login expiry is
 * checked on every resume.
 */
package sg.com.m1.m1eload.pro.inbox.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import sg.com.m1.m1eload.R;
import sg.com.m1.m1eload.base.BaseActivity;
import sg.com.m1.m1eload.utils.SafeWebView;

public class InboxDetailActivity extends BaseActivity{

    private SafeWebView webView;
    private WebSettings webSettings;
    private String url;
    private ProgressBar progressBar;
    @Override
    public void initLayout() {
        setContentView(R.layout.activity_inbox_message);
    }

    @Override
    public void initViews() {

        Bundle extras = getIntent().getExtras();
        // Without extras, url stays null when loadUrl is called.
        if (extras != null){
            url = extras.getString("url");
        }
        fillNavHeader();
        progressBar = (ProgressBar) findViewById(R.id.inbox_detail_progress);
        webView = (SafeWebView) findViewById(R.id.inbox_detail_context);
        // WebChromeClient reports progress from 0 to 100, so a value of 40 fills the bar to 40
        // percent.
        progressBar.setMax(100);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // A text zoom of 100 renders text at 100 percent of its normal size.
        webView.getSettings().setTextZoom(100);
        webSettings.setBuiltInZoomControls(true);

        // The chrome client shows and advances the bar, and the view client hides it once the page
        // has finished.
        webView.setWebChromeClient(new DetailWebChromeClient());
        webView.setWebViewClient(new DetailWebViewClient());
        webView.loadUrl(url);

        titleLeftMenu.setOnClickListener(this);
        titleRightNavText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTitleBar();
        initNavigationDrawer();
        showTitleMenu();
        if (getIntPrefOrZero("agentType") == 3) {
            hideNavTransfer();
        } else {
            hideNavItems();
        }
        hideTitleRightNav();
        setTitle(R.string.nav_inbox);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The title right text is hidden in initData, and a tap on it does nothing here.
            case R.id.title_right_nav_txt:

                break;
        }
    }

    private class DetailWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            // Guards against a callback arriving while progressBar is null.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    private class DetailWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only on first start.
        checkLoginExpired();
    }
}
