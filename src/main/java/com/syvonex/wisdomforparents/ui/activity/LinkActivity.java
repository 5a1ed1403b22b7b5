/*
 * Opens a link from the intent in a WebView, with the intent's title in the header, after setting
 * the login session id as a JSESSIONID cookie for Constants.SERVER. onCreate sets the cookie first
 * and then calls initView, which sets the title and starts loading. Links followed inside the page
 * stay in the view, and the progress bar takes the page's place until progress reaches 100.
 * onPause and onResume are passed on to the WebView, and onDestroy removes the cookies and
 * destroys the view.
 */
package com.syvonex.wisdomforparents.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvonex.wisdomforparents.R;
import com.syvonex.wisdomforparents.model.Constants;
import com.syvonex.wisdomforparents.ui.base.BaseActivity;

public class LinkActivity extends BaseActivity implements View.OnClickListener {

	private CookieManager mCookieManager;
	private WebView mWebView;
	private String link;
	private String webTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link);
		link = getIntent().getStringExtra("link");
		webTitle = getIntent().getStringExtra("title");
		setCookie();
		initView();
	}

	private void setCookie() {
		// CookieSyncManager is created before the cookie is set and synced. The cookie is tied to
		// the server base URL, so requests to that server carry the session.
		CookieSyncManager.createInstance(this);
		mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);
		mCookieManager.setCookie(Constants.SERVER, "JSESSIONID="+Constants.getLogin().getSessionId());
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("----", "方法被执行");
		mCookieManager.removeSessionCookie();
		mCookieManager.removeAllCookie();
		mWebView.destroy();
	}

	private void initView() {
		findViewById(R.id.head_search_action).setVisibility(View.INVISIBLE);
		findViewById(R.id.head_back_action).setOnClickListener(this);
		TextView head_text = (TextView) findViewById(R.id.head_text);
		if (webTitle == null) {
			webTitle = "";
		}else{
			// Titles longer than 12 characters are cut to their first 10 plus an ellipsis, e.g. 15
			// characters become 13. A null title leaves the header text unset.
			if (webTitle.length()>12) {
				webTitle = webTitle.substring(0, 10)+"...";
			}
			head_text.setText(webTitle);
		}
		if (TextUtils.isEmpty(link)) {
			head_text.setText("无法打开此页面");
		}
		final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
		mWebView = (WebView) findViewById(R.id.webView_link);
		WebSettings settings = mWebView.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		//加载需要显示的网页
		mWebView.loadUrl(link);
		//设置Web视图
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link the user follows inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mWebView.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
				} else {
					mWebView.setVisibility(View.GONE);
					progressbar.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_action:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

}
