/*
 * Shows a web page in a WebView, with the page title and address taken from the launching intent's
 * extras "ad_title" and "url". onCreate sets the header, injects the views, sets the zoom and
 * layout options, and loads the address when it is non-empty. Link clicks are loaded back into the
 * same WebView, and a chrome client drives the progress bar from load progress. onResume and
 * onPause report page start and end to the analytics agent under one fixed page name.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能说明：广告展现webView
 */
public class AdViewActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	private WebView webview;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;//定义进度条
	private String ad_title="广告展现";//广告标题
	private String url="";//广告链接
	
	/**
	 * The same name is passed to both onPageStart and onPageEnd, so the two calls pair up under
	 * one key.
	 */
	private final String mPageName = "AdViewActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adview);
		
		//获取传入的参数
		Bundle bundle=getIntent().getExtras();
		ad_title=bundle.getString("ad_title");
		url=bundle.getString("url");
		initHeader(ad_title, false);
		
		// Must run before webview is touched, since the @ViewInject fields webview and progressBar
		// stay null until injection fills them.
		ViewUtils.inject(this);
		WebSettings settings = webview.getSettings(); //获得WebSettings
		settings.setJavaScriptEnabled(true); //设置支持JavaScript
		settings.setSupportZoom(true);//设置支持变焦
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置自适应屏幕
		settings.setLoadWithOverviewMode(true);//以概览模式加载页面
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条覆盖在内容区域外侧
		// A null or empty url leaves the WebView blank instead of loading an empty address.
		if (url!=null&&!"".equals(url)) {
			webview.loadUrl(url);//默认展示信息
		}
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setUseWideViewPort(true);//支持双击和手势缩放
		webview.getSettings().setLoadWithOverviewMode(true);//支持双击和手势缩放
		webview.getSettings().setBuiltInZoomControls(true);//加载页面的时候缩放页面比例小
		webview.getSettings().setSupportZoom(true);//设置是否可变焦
		//设置覆盖加载页面
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		//设置显示加载比例
		webview.setWebChromeClient(new MyWebChromeClient());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd(mPageName);
		 MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart(mPageName);//友盟统计页面，需要与onPageEnd成对出现
		 MobclickAgent.onResume(this);//友盟统计时长，必须添加在每个Activity里面或者在Application继承类当中完成初始化。
	}
	
	//自定义webChromeClient
	public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides, and any lower value shows it again if hidden. A new load after
            // completion therefore brings it back: progress 100 and then 10 leaves the bar visible
            // at 10.
            if (newProgress == 100) {
            	progressBar.setVisibility(View.GONE);//如果整个页面加载完毕，则隐藏progressBar对象
            }else{
            	if (progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
            	progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
