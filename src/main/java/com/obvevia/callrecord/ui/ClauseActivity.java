/*
 * Shows one web page full-screen: initViews finds the WebView in the activity_clause layout and
 * loads pageUrl into it. A subclass picks another page by assigning pageUrl in an instance
 * initializer, which runs after this field's initializer and before initViews.
 */
package com.obvevia.callrecord.ui;

import android.webkit.WebView;

import com.obvevia.callrecord.R;
import com.obvevia.callrecord.base.activity.BaseActivity;

/**
 * The user agreement, the page PrivacyDialog links first.
 */
public class ClauseActivity extends BaseActivity {
    public String pageUrl = "http://docs.example/appsversion/callrecord_yhxy.html";

    @Override
    public int getLayoutId() {
        return R.layout.activity_clause;
    }

    @Override
    public void initViews() {
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(pageUrl);
    }

    @Override
    public void initListeners() {
    }
}
