/*
 * Shows a product's web page and lets the user buy it or toggle it as a locally stored favourite.
 * The intent carries either a non-zero "goods_id", which makes the page fetch the product from
 * "goods/selOne" before calling initView, or a serialized "GoodsInfo" that is used directly.
 * initView looks up a CollectGoods row matching this product and user to set the favourite label,
 * sets up the WebView and loads goods_url. buy and collect both act only once goodsInfo is set.
 * buy opens OrderGoodsActivity with request code 100, and a RESULT_OK reply closes this page. The
 * back key steps through the WebView history before leaving.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.entity.CollectGoods;
import com.garvolor.apps.entity.GoodsInfo;
import com.garvolor.apps.util.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class GoodsInfoActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView webview; // 显示HTML的WebView
	/**
	 * Stays null until it comes from the intent or the server; buy and collect show a toast
	 * instead of acting while it is null.
	 */
	private GoodsInfo goodsInfo = null;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.collect_text)
	private TextView collect_text;
	@ViewInject(R.id.buy_layout)
	private LinearLayout buy_layout;
	@ViewInject(R.id.collect_layout)
	private LinearLayout collect_layout;
	/**
	 * The stored favourite row for this product and user, or null when it is not a favourite;
	 * collect switches between these two states.
	 */
	private CollectGoods collectGoods;
	private ProgressDialog progressDialog;
	/**
	 * Zero means no id was passed, so the intent is expected to carry a full GoodsInfo instead.
	 */
	private int goods_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsinfo);
		initHeader("商品详情", false);
		// Must run before any @ViewInject field is used, including in initView and the @OnClick
		// handlers it binds.
		ViewUtils.inject(this);
		progressDialog = new ProgressDialog(this);
		getUserData(false);
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the key is absent, which selects the serialized GoodsInfo branch
		// below.
		goods_id = bundle.getInt("goods_id");
		if (goods_id != 0) {
			// 只传了商品id，需要从服务器查询
			getGoods();
		} else {
			goodsInfo = (GoodsInfo) bundle.getSerializable("GoodsInfo");
			initView();
		}
	}

	private void getGoods() {
		progressDialog.setMessage("正在查询商品信息……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Map<String, String> param = new HashMap<String, String>();
		param.put("goods_id", String.valueOf(goods_id));
		// The body is a JSON object with the id as a string, for example {"goods_id":"42"}.
		HttpUtil.callService("goods/selOne", JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						error.printStackTrace();
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，未能查询到商品信息",
								Toast.LENGTH_SHORT).show();
						// With no product to show, a failed request closes the page.
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progressDialog.dismiss();
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						// If the result fails this check, only the dialog is dismissed; goodsInfo
						// stays null, so a buy tap shows the "loading" toast.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							JSONObject obj = JSON.parseObject(arg0.result);
							// The product is read from the "goods_info" field; a missing field
							// yields null and the page closes.
							goodsInfo = JSON.parseObject(
									obj.getString("goods_info"), GoodsInfo.class);
							if (goodsInfo != null) {
								initView();
							} else {
								Toast.makeText(mContext, "非常抱歉，未能查询到商品信息",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}

					}
				});
	}

	public void initView() {

		// Matching both goods_id and user_id keeps favourites separate per user; a hit sets the
		// label to "已收藏".
		collectGoods = (CollectGoods) dbUtil
				.findObj(Selector
						.from(CollectGoods.class)
						.where("goods_id", "=", goodsInfo.getGoods_id())
						.and("user_id", "=", user_id));
		if (null == collectGoods) {
			collect_text.setText("收藏");
		} else {
			collect_text.setText("已收藏");
		}

		String url = goodsInfo.getGoods_url();
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled for the product page; the class-level SuppressLint covers this
		// setting.
		webSettings.setJavaScriptEnabled(true);
		// 设置webview支持放大、缩小
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// 滚动条覆盖显示在内容区域外侧
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setVerticalScrollbarOverlay(true);
		// 支持viewport宽度设置
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 支持内置缩放控件显示
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		// A null or empty URL leaves the WebView blank and loads nothing.
		if (url != null && !"".equals(url)) {
			webview.loadUrl(url);
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				// Loading the link in this view and returning true keeps navigation inside the
				// page, which the back-key handling relies on.
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	@OnClick(R.id.buy_layout)
	private void buy(View v) {
		if (goodsInfo != null) {
			// A product with stock_num of 0 or below cannot be ordered; the sold-out toast is
			// shown instead.
			if (goodsInfo.getStock_num() > 0) {
				Intent intent = new Intent();
				intent.setClass(mContext, OrderGoodsActivity.class);
				intent.putExtra("GoodsInfo", goodsInfo);
				// Request code 100 is the one onActivityResult checks for.
				startActivityForResult(intent, 100);
			} else {
				Toast.makeText(mContext, "非常抱歉，本商品已经售完",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "正在加载信息，请稍后……", Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the order request closes this page; a cancelled order returns
		// here.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// 退出本页面
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 改写物理按键——返回的逻辑
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the bar and its value while a page loads, for example at 40, and hides it when
	 * progress reaches 100.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@OnClick(R.id.collect_layout)
	private void collect(View v) {
		if (goodsInfo != null) {
			// With no stored favourite, every product field is copied into a new row and saved;
			// otherwise the stored row is deleted.
			if (null == collectGoods) {
				collectGoods = new CollectGoods();
				// user_id must be numeric text, because Integer.parseInt throws
				// NumberFormatException otherwise.
				collectGoods.setUser_id(Integer.parseInt(user_id));
				collectGoods.setGoods_id(goodsInfo.getGoods_id());
				collectGoods.setGoods_name(goodsInfo.getGoods_name());
				collectGoods.setGoods_url(goodsInfo.getGoods_url());
				collectGoods.setGoods_icon(goodsInfo.getGoods_icon());
				collectGoods.setGoods_now_price(goodsInfo.getGoods_now_price());
				collectGoods.setGoods_old_price(goodsInfo.getGoods_old_price());
				collectGoods.setClasses_id(goodsInfo.getClasses_id());
				collectGoods.setLevel(goodsInfo.getLevel());
				collectGoods.setMerchant_id(goodsInfo.getMerchant_id());
				collectGoods.setIs_store(goodsInfo.getIs_store());
				collectGoods.setSold_num(goodsInfo.getSold_num());
				collectGoods.setStock_num(goodsInfo.getStock_num());
				collectGoods.setIs_wages(goodsInfo.getIs_wages());
				collectGoods.setIssue_time(goodsInfo.getIssue_time());
				collectGoods.setCommunity_id(goodsInfo.getCommunity_id());
				collectGoods.setIntro(goodsInfo.getIntro());
				collectGoods.setNum(goodsInfo.getNum());
				dbUtil.saveObj(collectGoods);
				Toast.makeText(mContext, "已成功收藏本商品", Toast.LENGTH_SHORT)
						.show();
				collect_text.setText("已收藏");
			} else {
				dbUtil.deleteObj(collectGoods);
				// Clearing the reference lets the next tap save a new favourite.
				collectGoods = null;
				Toast.makeText(mContext, "已取消收藏本商品", Toast.LENGTH_SHORT)
						.show();
				collect_text.setText("收藏");
			}
		} else {
			Toast.makeText(mContext, "获取商品信息失败", Toast.LENGTH_SHORT).show();
		}
	}
}
