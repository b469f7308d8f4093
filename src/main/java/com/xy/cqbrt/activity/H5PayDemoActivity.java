/*
 * Opens the url extra in a WebView with JavaScript enabled, and lets Back step through the page
 * history before leaving.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.cqbrt.R;
import com.xy.cqbrt.view.TitleBar;

/**
 * H5支付页：在页面内打开 extras 中的 url
 */
public class H5PayDemoActivity extends BasicActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_pay);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_h5_pay);
        titleBar.setTitle("支付");
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.wv_h5_pay);
        // JavaScript is on so that scripted pages run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        Bundle extras = getIntent().getExtras();
        // With no url extra, the view stays blank.
        if (extras != null && extras.getString("url") != null) {
            mWebView.loadUrl(extras.getString("url"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first; only at the start of the history does it close the
        // activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
