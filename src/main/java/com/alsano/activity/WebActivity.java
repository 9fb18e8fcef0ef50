/*
 * Shows the page whose URL arrives in the "Activity_Intent" extra in an embedded WebView with
 * JavaScript on.
 */
package com.alsano.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.alsano.qisuen.R;
import com.alsano.widget.BaseActivity;

/**
 * 广告网页
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.activity_web_webview)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initWidget() {
        webView.getSettings().setJavaScriptEnabled(true);
        //在本页面内打开链接
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // The URL is loaded as passed; initWidget must have set the client first for links to stay
        // inside this view.
        webView.loadUrl(getIntent().getStringExtra("Activity_Intent"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first and closes the page only when there is nothing
            // to go back to; either way the key is consumed.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
