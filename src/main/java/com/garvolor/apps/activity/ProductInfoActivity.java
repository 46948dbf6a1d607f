/*
 * Shows one product's details. onCreate reads the product_id and promo_id extras, sizes the image
 * carousel and starts the queryProduct request. A good reply is parsed into ProductInfo, and
 * initView then builds the carousel pages and indicator dots, fills the text fields and sets up
 * the web view for the detail URL. A failed or empty reply shows a toast and closes the screen.
 * The shared arrays urls, imageViews and indicateViews are filled only in initView, so the pager
 * adapter and the page listener rely on it having run first.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.entity.ProductInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomWebView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The suppression covers the setJavaScriptEnabled(true) call that initView makes on the detail web
 * view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductInfoActivity extends BaseActivity {
	@ViewInject(R.id.product_viewpager)
	private ViewPager product_viewpager;
	@ViewInject(R.id.product_indicate)
	private LinearLayout product_indicate;// 轮播the indicating inspect
	@ViewInject(R.id.product_name)
	private TextView product_name;// 商品名称
	@ViewInject(R.id.store_name)
	private TextView store_name;// 店铺
	@ViewInject(R.id.notes_text)
	private TextView notes_text;// 备注
	@ViewInject(R.id.product_info)
	private TextView product_info;// 商品简介
	@ViewInject(R.id.discount_price)
	private TextView discount_price;// 会员价
	@ViewInject(R.id.product_price)
	private TextView product_price;// 零售价
	@ViewInject(R.id.sell_num)
	private TextView sell_num;// 销售数量
	@ViewInject(R.id.stock_num)
	private TextView stock_num;// 库存数量
	@ViewInject(R.id.product_info_layout)
	private LinearLayout product_info_layout;// 商品信息布局
	@ViewInject(R.id.product_layout)
	private LinearLayout product_layout;// 下单控件布局
	@ViewInject(R.id.product_icon_layout)
	private RelativeLayout product_icon_layout;// the icons viewpager layout
	@ViewInject(R.id.webview)
	private CustomWebView webview;// webview用于显示商品详情用url

	@ViewInject(R.id.buy_btn)
	private Button buy_btn;// 购买按钮
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;// loading进度条
	/**
	 * Shown while queryProduct runs; both the failure and the success callback dismiss it before
	 * doing anything else.
	 */
	private ProgressDialog progressDialog;// 加载
	private String product_id;// 商品编号
	/**
	 * Not used to build the query; buy passes it unchanged to the order screen as the "promo_id"
	 * extra.
	 */
	private String promo_id;// 推广编号
	private BitmapUtils bitmapUtils = null;// 图片加载用的工具类
	private ProductInfo productInfo = null;// 商品详情

	/**
	 * One entry per carousel page, read by instantiateItem by position; a product without images
	 * gets a single null entry, which shows only the placeholder.
	 */
	private String[] urls;// the icons urls
	/**
	 * Same length as urls and imageViews; initIndicate fills it and onPageSelected switches which
	 * dot is focused.
	 */
	private ImageView[] indicateViews = null;// products'indicate icons
	private ImageView[] imageViews = null;// the imageviews references
	private MyViewPagerAdapter pagerAdapter;// 轮播器适配器
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	private final String mPageName = "ProductInfoActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productinfo);
		initHeader("商品详情", false);
		// Injection needs the content view set just above, and it must run before any annotated
		// field is used, including in getProduct.
		ViewUtils.inject(this);
		progressDialog = new ProgressDialog(this);
		Bundle bundle = getIntent().getExtras();
		product_id = bundle.getString("product_id");
		// promo_id may be absent from the extras; buy still forwards it through String.valueOf.
		promo_id = bundle.getString("promo_id");

		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
//        设置轮播图的尺寸为手机屏幕的(1/1)大小
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(1));

		// 使布局大小为屏幕的1/1 2/3
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) product_icon_layout.getLayoutParams();
		// Height is two thirds of the screen width, with the integer division done first: width
		// 1080 gives 1080/3=360 and then 720, width 1000 gives 333 and then 666. The params object
		// is changed in place while still in onCreate.
		int width = CommonUtil.getWidthPixels(this);
		params.width = width;
		params.height = width / 3 * 2;

		// Called last, after injection and bitmap setup, because its success path reaches
		// initView, which uses both.
		getProduct();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		getUserData(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * 查询商品信息
	 */
	private void getProduct() {
        // Kept disabled until initView turns it on, so buy cannot be pressed while productInfo is
        // still being fetched.
        buy_btn.setEnabled(false);
		progressDialog.setMessage("正在查询商品详情……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Map<String, String> param = new HashMap<String, String>();
		param.put("product_id", String.valueOf(product_id));
		HttpUtil.callService("mkt/product/queryProduct", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，查询商品详情失败", Toast.LENGTH_SHORT).show();
						// Any failed request closes the screen rather than leaving empty fields.
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progressDialog.dismiss();
                        Log.v("HttpUtil", "返回参数---"+arg0.result);
						// The body is accepted only when checkResultNoHint passes. Its nested
						// "mkt_product_info" string is then parsed a second time into ProductInfo,
						// and a null result also closes the screen.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							JSONObject obj = JSON.parseObject(arg0.result);
							
							productInfo = JSON.parseObject(
									obj.getString("mkt_product_info"),
									ProductInfo.class);
                            if(productInfo!=null){
                                initView();
                            }else{
                                Toast.makeText(mContext, "非常抱歉，未能查询到商品详情！", Toast.LENGTH_SHORT).show();
                                finish();
                            }
						} else {
							Toast.makeText(mContext, "非常抱歉，未能查询到商品详情", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	/**
	 * 展示到变量
	 */
	public void initView() {
        // Enabled here, but the stock check at the end of initView may disable it again.
        buy_btn.setEnabled(true);
		// 判断--商品的图片链接
		String product_image = productInfo.getProduct_image();

		if (product_image != null && !"".equals(product_image)) {
			// The image field is a ";"-separated list, one page per entry. "a;b;c" gives 3 pages
			// and 3 dots. "a;b;" gives 2, because split drops trailing empty strings. "a;;b" gives
			// 3, and its empty middle entry keeps the placeholder.
			urls = product_image.split(";");
            System.out.println("urls---"+urls.length);
			indicateViews = new ImageView[urls.length];
			imageViews = new ImageView[urls.length];

			for (int i = 0; i < imageViews.length; i++) {
				ImageView image = new ImageView(mContext);
				image.setImageResource(R.drawable.image_default_long);
				image.setScaleType(ScaleType.FIT_XY);
				imageViews[i] = image;
			}
			pagerAdapter = new MyViewPagerAdapter(imageViews);
		} else {

			// With no image list, one placeholder page is still made so the pager and indicator
			// are never empty; urls[0] stays null.
			urls = new String[1];
			indicateViews = new ImageView[1];
			imageViews = new ImageView[1];

			for (int i = 0; i < imageViews.length; i++) {
				ImageView image = new ImageView(mContext);
				image.setScaleType(ScaleType.FIT_XY);
				image.setImageResource(R.drawable.image_default_long);

				imageViews[i] = image;

			}

			pagerAdapter = new MyViewPagerAdapter(imageViews);
		}
		// The dots are created before the page listener is attached, because onPageSelected
		// indexes indicateViews.
		initIndicate();
		product_viewpager.setAdapter(pagerAdapter);
		product_viewpager.setCurrentItem(0);
		product_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		product_name.setText(productInfo.getProduct_name());
		product_info.setVisibility(View.GONE);
		discount_price.setText(CommonUtil.currencyFormatToYuan(productInfo
				.getReal_price()) + "元");
		product_price.setText(CommonUtil.currencyFormatToYuan(productInfo
				.getProduct_price()) + "元");
		// Strikes through the retail price so it reads as the crossed-out price next to the member
		// price.
		product_price.getPaint().setFlags(TextPaint.STRIKE_THRU_TEXT_FLAG);
		// 已售、库存
		sell_num.setText("已售" + productInfo.getSell_num());
		stock_num.setText("库存" + productInfo.getStock_num());
		// 判断是否可退货
		String notes = productInfo.getNotes();
		int is_return = productInfo.getIs_return();

		// is_return 0 marks a product as not returnable, and that prefix is shown even without
		// notes. A returnable product with null or empty notes leaves notes_text unchanged.
		if (is_return == 0) {
			notes_text.setText("备注：不可退货；" + (notes != null ? notes : ""));

		} else if (notes != null && !"".equals(notes)) {
			notes_text.setText("备注：" + notes);
		}

		store_name.setText(productInfo.getStore_name());
		// 设置Web视图
		String url = productInfo.getProduct_url();
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// 设置出现缩放工具
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setVerticalScrollbarOverlay(true);
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		System.out.println("url----"+url);
		// With no detail URL, nothing is loaded and the web view stays blank.
		if (url != null && !"".equals(url))
			webview.loadUrl(url);

		// Links load inside this web view and return true, so the clicked pages build history that
		// onKeyDown's back handling walks through.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// 浏览器加载进度条实现
		webview.setWebChromeClient(new MyWebChromeClient());
		// webview上下滑动监听
		webview.setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {

			// dx 水平方向偏移量；dy 垂直方向偏移量
			@Override
			public void onScroll(int dx, int dy) {
				float f = webview.getContentHeight()
						* webview.getScale();

				float webnow = webview.getHeight()
						+ webview.getScrollY();

				Log.i("TAG1", "当前webview的高度====>>" + webnow);
				Log.i("TAG1",
						"当前webview的webview.getScrollY()====>>"
								+ webview.getScrollY());
				Log.i("TAG1", "当前webview的上下偏移量====>>" + dy);
				// 如果当前是在向下滑动,并且已经滚动超过webview高度，则隐藏下单控件布局
				if (dy > 50
						&& (webview.getScrollY()) > webview
								.getHeight()) {
					if (product_layout.getVisibility() == View.VISIBLE)
					{	product_layout.setVisibility(View.GONE);
					}

				} else if (dy < -50
						&& product_layout.getVisibility() == View.GONE) {
					// 如果当前是在向上滑动
					product_layout.setVisibility(View.VISIBLE);
				}
			}
		});

        int wvHeight = webview.getHeight();
        System.out.println("wvHeight---"+wvHeight);

		// With zero or negative stock, the button reads sold out and is disabled, which overrides
		// the enabling at the start of initView.
		int stock_num = productInfo.getStock_num();
		if(stock_num<=0){
			buy_btn.setText("已售完");
			buy_btn.setEnabled(false);
		}
	}

	/**
	 * 给indicate加入线性视图
	 */
	private void initIndicate() {

		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 5, 15, 5);
			indicateViews[i] = imageView;
			// Dot 0 starts focused to match setCurrentItem(0) in initView.
			if (i == 0) {
				indicateViews[i].setImageResource(R.drawable.indicate_focus);
			} else {
				indicateViews[i].setImageResource(R.drawable.indicate);
			}

			product_indicate.addView(indicateViews[i]);
		}
	}

	/**
	 * 购买
	 * 
	 * @param v
	 */
	@OnClick(R.id.buy_btn)
	private void buy(View v) {

		// Three checks run in order: the product must be loaded, it must be in stock, and userInfo
		// and userAddInfo must both be set. If either user field is missing, the login screen
		// opens instead of the order screen.
		if(productInfo!=null) {
			if(productInfo.getStock_num()>0){

				if (userInfo != null && userAddInfo != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, OrderAddActivity.class);
					intent.putExtra("product_id", String.valueOf(productInfo.getProduct_id()));
					intent.putExtra("promo_id", String.valueOf(promo_id));
					// Request code 100 is the one onActivityResult tests.
					startActivityForResult(intent, 100);

				} else {
					switchActivity(LoginActivity.class, false);
				}
			} else {
				Toast.makeText(mContext, "非常抱歉，本商品已经售完", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "正在加载信息，请稍后……", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the order screen also closes this page; a cancel keeps it open.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 广告轮播器 使滑动
	 *
	 *
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private ImageView[] imageViews;
		/**
		 * Holds the page count at the last notifyDataSetChanged. getItemPosition returns
		 * POSITION_NONE that many times so the pager rebuilds every page, and after that it falls
		 * back to the default.
		 */
		private int mChildCount = 0;

		MyViewPagerAdapter(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the ImageView stays in the array and is reused when its page
			// is shown again.
			container.removeView(imageViews[position]);
		}

		public Object instantiateItem(final ViewGroup container, int position) {
			final ImageView imageView = imageViews[position];
			// The same ImageView instance is reused for a position, so it is detached first;
			// adding a view that still has a parent would throw.
			container.removeView(imageView);
			String url = urls[position];

			// A null or empty URL adds the page with its placeholder and starts no download.
			if(url!=null&&!"".equals(url)){
                System.out.println("----------------->>>>>>>>"+url);
				// The view is attached at once, and CustomBitmapLoadCallBack.onLoadCompleted only
				// replaces its image when loading completes.
				container.addView(imageView, 0);
				bitmapUtils.display(imageView,
						urls[position],
						new CustomBitmapLoadCallBack());
			}else{
				container.addView(imageView, 0);

			}

			return imageView;
		}

		public int getCount() {
			return imageViews.length;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, as returned from instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			container.setImageBitmap(bitmap);
			// The loaded bitmap replaces the placeholder, and the scale type switches from the
			// placeholder's FIT_XY to CENTER_CROP, which fills the page without distorting the
			// picture.
			container.setScaleType(ScaleType.CENTER_CROP);
		}
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// After the loop, only the selected dot shows the focus image; each other index gets
			// the plain image.
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[position]
						.setImageResource(R.drawable.indicate_focus);
				if (position != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back first steps through the web view's history and leaves the screen through super only
		// when there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			isHandled = true;
		} else
			isHandled = super.onKeyDown(keyCode, event);

		return isHandled;
	}

	//-----------------------------web浏览器监听进度条---------------
	public class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			// At 100 the bar hides; any lower value shows it again, so a new page load brings the
			// bar back.
			if(newProgress ==100){
				progressBar.setVisibility(View.GONE);//加载完网页进度条消失
			}
			else{
				if(progressBar.getVisibility()==View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);//设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
