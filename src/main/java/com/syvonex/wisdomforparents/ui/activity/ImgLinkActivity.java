/*
 * Shows a web page inside an in-app WebView, taking its address and title from the launching
 * intent, with a back button in the header. onCreate finds the views, resets session cookies, sets
 * the header text and then loads the address.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;

public class ImgLinkActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView_link;
    private TextView textView_head_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_link);

        // initView must run first so the header text view and WebView exist for the steps below.
        initView();
        setCookie();
        String link = getIntent().getStringExtra("link");
        // A missing or empty link only changes the title; loadUrl below still runs.
        if (link == null || link.length() == 0)
            textView_head_text.setText("无法打开此页面");
        String webTitle = getIntent().getStringExtra("title");
        // A non-null title replaces the error text set above.
        if (webTitle != null)
            textView_head_text.setText(webTitle);
        webView_link.loadUrl(link);
    }

    private void setCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies stay accepted, but session cookies from earlier pages are cleared before this
        // page loads.
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void initView() {
        // This screen has no search, so the header's search action is hidden but keeps its space.
        findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
        findViewById(R.id.head_back_action).setOnClickListener(this);
        webView_link = (WebView) findViewById(R.id.webView_link);
        textView_head_text = (TextView) findViewById(R.id.head_text);

        webView_link.getSettings().setJavaScriptEnabled(true);
        webView_link.getSettings().setUseWideViewPort(true);
        webView_link.getSettings().setAppCacheEnabled(true);
        webView_link.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_action:
                finish();
                break;
        }
    }


}
