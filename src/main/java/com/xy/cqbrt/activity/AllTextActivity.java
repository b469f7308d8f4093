/*
 * Shows web content under a title taken from the intent; only type 0 loads anything, which is the
 * agreement page from the stored URL or a built-in default.
 */
package com.xy.cqbrt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.cqbrt.AppConstants;
import com.xy.cqbrt.R;
import com.xy.cqbrt.utils.SharedPreferencesInfo;
import com.xy.cqbrt.view.TitleBar;

/**
 * 文本页：type 0 为用户注册及服务协议，地址取启动时保存的 agreement_url
 */
public class AllTextActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_text);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_all_text);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.wv_all_text);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // Other types leave the view blank; type defaults to 0 when the extra is absent.
        if (getIntent().getIntExtra("type", 0) == 0) {
            String url = SharedPreferencesInfo.getTagString(this, SharedPreferencesInfo.AGREEMENT_URL);
            // An empty or missing stored URL falls back to AGREEMENT_PAGE.
            webView.loadUrl(TextUtils.isEmpty(url) ? AppConstants.AGREEMENT_PAGE : url);
        }
    }
}
