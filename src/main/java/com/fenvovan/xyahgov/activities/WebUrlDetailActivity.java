/*
 * Opens a web page in an in-app WebView. The base title bar gets a fixed title, then initWidget
 * enables JavaScript and loads the URL from the launching intent's "linkUrl" extra.
 */
package com.fenvovan.xyahgov.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvovan.xyahgov.R;
import com.fenvovan.xyahgov.bases.BaseActivity;

import org.kymjs.kjframe.ui.BindView;

/**
 * Shows the page at the "linkUrl" extra.
 */
public class WebUrlDetailActivity extends BaseActivity {
    @BindView(id = R.id.webView)
    private WebView webView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_web_url_detail);
    }

    @Override
    public void initData() {
        super.initData();
        this.title_tv.setText("详情");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // Loaded last, after the settings and the client are in place, so the first page already
        // uses them.
        webView.loadUrl(getIntent().getStringExtra("linkUrl"));
    }
}
