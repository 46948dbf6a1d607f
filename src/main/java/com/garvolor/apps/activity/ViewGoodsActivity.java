/*
 * Shows a goods detail web page whose address comes from the goods_url intent extra. onCreate sets
 * the layout and header, injects the WebView, then enables JavaScript and wide-viewport fitting
 * and keeps link taps inside the same WebView. The address is loaded only when present and
 * non-empty; analytics page reporting runs in onResume and onPause.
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
 * 功能说明：商品详情网页，传入 goods_url
 */
public class ViewGoodsActivity extends BaseActivity {

	private final String mPageName = "ViewGoodsActivity";

	/**
	 * Set by ViewUtils.inject, so it is null until that call in onCreate.
	 */
	@ViewInject(R.id.goods_webview)
	private WebView goods_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewgoods);
		String url = getIntent().getStringExtra("goods_url");
		initHeader("商品详情", false);
		ViewUtils.inject(this);

		WebSettings settings = goods_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 链接在本页面中打开
		goods_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true marks it as handled, so navigation
				// stays in this WebView instead of leaving for an outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		// A missing or empty goods_url leaves the WebView without a page.
		if (url != null && !"".equals(url)) {
			goods_webview.loadUrl(url);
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
