/*
 * Shows a new-housing web page whose address comes from the url extra and whose header title comes
 * from the name extra. After injecting the WebView, onCreate enables JavaScript and wide-viewport
 * fitting, keeps link taps in the same WebView, and loads the address only when it is non-empty.
 * Analytics page reporting runs in onResume and onPause.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能说明：新房楼盘网页，传入 url（网页地址）和 name（楼盘名称）
 */
public class ViewNewHouseActivity extends BaseActivity {

	private final String mPageName = "ViewNewHouseActivity";

	/**
	 * Set by ViewUtils.inject, so it is null until that call in onCreate.
	 */
	@ViewInject(R.id.house_webview)
	private WebView house_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_new_house);
		String url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("name");
		// The title is passed straight from the extra, so a missing name extra reaches initHeader
		// as null.
		initHeader(name, false);
		ViewUtils.inject(this);

		WebSettings settings = house_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 链接在本页面中打开
		house_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading marks the link as handled, so it opens here rather
				// than in an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		// A missing or empty url leaves the WebView without a page.
		if (url != null && !"".equals(url)) {
			house_webview.loadUrl(url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
