/*
 * Shows one store's details: a swipeable image gallery with dot indicators, name, address, opening
 * hours, a call button and up to four of its products. onCreate reads the store id and starts two
 * independent requests. The store-detail reply builds the gallery through initView, and the
 * product-list reply fills the product rows. The gallery adapter reuses one ImageView per URL. It
 * attaches each page to the pager only after the image loader reports completion or failure, or at
 * once when the page has no URL. The urls, imageViews and indicateViews arrays are always the same
 * length, and the adapter and page listener index all three by position.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.ProductInfo;
import com.garvolor.apps.entity.StoreInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreInfoActivity extends BaseActivity {
	
	private final String mPageName = "StoreInfoActivity";
	
	@ViewInject(R.id.store_name_text)
	private TextView store_name_text;
	@ViewInject(R.id.store_addr_text)
	private TextView store_addr_text;
	@ViewInject(R.id.business_time_text)
	private TextView business_time_text;
	@ViewInject(R.id.moreProduct_text)
	private TextView moreProduct_text;
	@ViewInject(R.id.store_viewpager)
	private ViewPager store_viewpager;
	@ViewInject(R.id.product_indicate)
	private LinearLayout product_indicate;
	@ViewInject(R.id.product_list)
	private LinearLayout product_list;
	@ViewInject(R.id.store_image_layout)
	private RelativeLayout store_image_layout;
	@ViewInject(R.id.call_phone_layout)
	private LinearLayout call_phone_layout;

	private ImageView[] indicateViews = null;
	private ImageView[] imageViews = null;

	public BitmapUtils bitmapUtils;
	/**
	 * Read from the "store_id" int extra in onCreate and sent with both requests; stays 0 only
	 * until then.
	 */
	private int store_id = 0;
	private StoreInfo mStoreInfo;
	private MyViewPagerAdapter pagerAdapter;
	private LayoutInflater mInflater;
	/**
	 * One entry per gallery page. An empty or null entry means the page shows only the default
	 * image.
	 */
	private String[] urls;

	private ProgressDialog progressDialog; // 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeinfo);
		ViewUtils.inject(this);
		initHeader("店铺详情", false);
		
		// Throws if the activity is started without any extras bundle.
		store_id = getIntent().getExtras().getInt("store_id");
		
		getUserData(false);
		
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded bitmaps at the screen size scaled down by 3, and decodes with RGB_565 to
		// halve memory per pixel.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));

		progressDialog = new ProgressDialog(this);
		mInflater = LayoutInflater.from(this);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) store_image_layout
				.getLayoutParams();
		int width = CommonUtil.getWidthPixels(this);
		params.width = width;
		// Keeps a 3:2 banner with integer math, dividing before multiplying: a width of 1080 gives
		// 360*2 = 720, and a width of 1081 also gives 720.
		params.height = width / 3 * 2;
		
		// Both requests run concurrently with no order between their replies; each fills only its
		// own views.
		getStore();
		getStoreProductList();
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
	
	/**
	 * 查询店铺详情
	 */
	@SuppressWarnings("deprecation")
	private void getStore() {
		progressDialog.setMessage("正在查询……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Map<String, String> param = new HashMap<String, String>();
		param.put("store_id", String.valueOf(store_id));
		
		// Any failure or empty reply closes the activity, so initView only ever runs with a
		// non-null mStoreInfo.
		HttpUtil.callService("mkt/store/queryStore", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，查询详情失败", Toast.LENGTH_SHORT)
								.show();
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						progressDialog.dismiss();
						Log.v("HttpUtil", "返回参数---" + info.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(info.result))) {
							JSONObject retObj = JSON.parseObject(info.result);
							
							// The store object is read from the "mkt_store_info" field of the
							// reply body. The body is parsed a second time here, after the check
							// above.
							mStoreInfo = JSON.parseObject(
									retObj.getString("mkt_store_info"),
									StoreInfo.class);
							if (mStoreInfo != null) {
								initView();
							} else {
								Toast.makeText(mContext, "非常抱歉，未能查询到详情！",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} else {
							Toast.makeText(mContext, "非常抱歉，未能查询到详情",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	private void initView() {
		String store_image = mStoreInfo.getImage_url();
		if (store_image != null && !"".equals(store_image)) {
			// Several images are packed into one string separated by ";": "a.jpg;b.jpg" gives two
			// pages. Java's split drops trailing empty pieces, but "a;;b" keeps an empty middle
			// entry, and that page shows the default image.
			urls = store_image.split(";");
			
			System.out.println("urls---" + urls.length);
			
			indicateViews = new ImageView[urls.length];
			imageViews = new ImageView[urls.length];
			
			for (int i = 0; i < imageViews.length; i++) {
				ImageView image = new ImageView(mContext);
				image.setImageResource(R.drawable.image_default_long);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews[i] = image;
			}
			pagerAdapter = new MyViewPagerAdapter(imageViews);
		} else {
			// One element left null, so instantiateItem takes its no-URL branch and attaches the
			// placeholder directly.
			urls = new String[1];
			
			indicateViews = new ImageView[1];
			imageViews = new ImageView[1];
			
			for (int i = 0; i < imageViews.length; i++) {
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(R.drawable.image_default_long);
				imageViews[i] = image;
			}
			pagerAdapter = new MyViewPagerAdapter(imageViews);
		}
		
		// Indicators are built before the adapter is set, so onPageSelected always finds a dot for
		// every page.
		initIndicate();
		
		store_viewpager.setAdapter(pagerAdapter);
		store_viewpager.setCurrentItem(0);
		store_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		store_name_text.setText(mStoreInfo.getStore_name());
		store_addr_text.setText(mStoreInfo.getStore_addr());
		// Both times are parsed as "HH:mm:ss" and reformatted with CommonUtil's format type 7
		// before being joined with "-".
		business_time_text.setText("营业时间："
				+ CommonUtil.formatDateByType(CommonUtil.StrToDate(
						mStoreInfo.getBusiness_begin_time(), "HH:mm:ss"),
						7)
				+ "-"
				+ CommonUtil.formatDateByType(CommonUtil.StrToDate(
						mStoreInfo.getBusiness_end_time(), "HH:mm:ss"),
						7));
		
		call_phone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = mStoreInfo.getStore_phone();
				if(phone != null && !"".equals(phone)) {
					// Uses the direct-call action rather than the dialer. An empty or null phone
					// shows a toast instead.
					Intent telIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
					startActivity(telIntent);
				} else {
					Toast.makeText(mContext, "无可用的电话号码", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 初始化指示栏
	 * 
	 */
	private void initIndicate() {
		// The first dot starts focused because the pager is set to item 0 right after this runs.
		// The padding values are raw pixels.
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 5, 15, 5);
			indicateViews[i] = imageView;
			if (i == 0) {
				indicateViews[i].setImageResource(R.drawable.indicate_focus);
			} else {
				indicateViews[i].setImageResource(R.drawable.indicate);
			}

			product_indicate.addView(indicateViews[i]);
		}
	}
	
	/**
	 * Requests only the first batch (start_num "0"). Only the first four results are drawn here;
	 * the rest are reachable through the "more" link.
	 */
	private void getStoreProductList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("store_id", String.valueOf(store_id));
		param.put("start_num", "0");

		HttpUtil.callService("mkt/product/queryProductList",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.v("HttpUtil", "返回参数---" + info.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(info.result))) {
							JSONObject retObj = JSON.parseObject(info.result);
							List<ProductInfo> productPageList = JSON.parseArray(
									retObj.getString("mkt_product_info"),
									ProductInfo.class);
							if (productPageList != null
									&& productPageList.size() > 0) {
								
								// Shared by every separator line; the height is overridden to 1dp.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.height = CommonUtil.dp2px(mContext, 1.0f);
								
								for (int i = 0; i < productPageList.size(); i++) {
										
									// Rows are capped at four, but the loop still walks the whole
									// list. Each row is followed by a 1dp divider in the home line
									// colour.
									if (i < 4) {
										final ProductInfo product = productPageList
												.get(i);
										
										View view = mInflater.inflate(
												R.layout.item_product_info,
												null);
										
										TextView product_name = (TextView) view.findViewById(R.id.product_name);
										TextView product_info = (TextView) view.findViewById(R.id.product_info);
										TextView discount_price = (TextView) view.findViewById(R.id.discount_price);
										TextView product_price = (TextView) view.findViewById(R.id.product_price);
										TextView sell_num = (TextView) view.findViewById(R.id.sell_num);
										ImageView product_icon = (ImageView) view.findViewById(R.id.product_icon);
										
										product_name.setText(product.getProduct_name());
										product_price
												.setText("￥"
														+ CommonUtil
																.currencyFormatToYuan(product
																		.getProduct_price())
														+ "元");
										// The list price is struck through, and the discounted
										// real price beside it is the one shown as current.
										product_price.getPaint().setFlags(
												Paint.STRIKE_THRU_TEXT_FLAG);
										discount_price.setText("￥"
												+ CommonUtil
														.currencyFormatToYuan(product
																.getReal_price())
												+ "元");
										// The fully qualified name picks the util package's
										// CustomBitmapLoadCallBack, not the inner class of the
										// same name, which needs a container.
										bitmapUtils.display(product_icon, product.getProduct_icon(), new com.garvolor.apps.util.CustomBitmapLoadCallBack());
										
										sell_num.setText("已售"+product.getSell_num());
										product_info.setText("生产地："+product.getPlace()+"   规格："+product.getUnit_spec());
										
										View lineView = new View(mContext);
										lineView.setLayoutParams(params);
										lineView.setBackgroundColor(getResources().getColor(R.color.home_line_color));
										product_list.addView(view);
										product_list.addView(lineView);
										
										// product is final so each row's listener opens the detail
										// page for its own product id.
										view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Bundle bundle = new Bundle();
												bundle.putString("product_id", String.valueOf(product.getProduct_id()));
												switchActivity(ProductInfoActivity.class,
														bundle, false);
											}
										});
									}
								}
								System.out.println("productPageList.size()===="+productPageList.size());
								// The link stays hidden unless the reply held more than the four
								// rows shown; with exactly four it is not offered.
								if(productPageList.size() > 4) {
									moreProduct_text.setVisibility(View.VISIBLE);
									moreProduct_text.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("store_id", store_id);
											switchActivity(ProductListActivity.class, bundle, false);
										}
									});
								}
							}
						}
					}
				});
	}

	/**
	 * <p>
	 * CustomBitmapLoadCallBack
	 * </p>
	 * <p>
	 * 图片加载回调
	 * 
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		/**
		 * The ViewGroup that pages are attached to once loading finishes, as passed in by
		 * instantiateItem.
		 */
		private ViewGroup container;

		/**
		 * Built fresh for each page load, so each callback remembers the container that requested
		 * it.
		 */
		public CustomBitmapLoadCallBack(ViewGroup container) {
			this.container = container;
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Center-crop replaces the FIT_XY set in initView, so loaded photos keep their aspect
			// ratio.
			container.setImageBitmap(bitmap);
			container.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The page view is attached to the pager only after loading completes or fails, so a
			// page with a URL stays empty until then. this.container is the pager, and the
			// parameter is the page's ImageView.
			this.container.addView(container);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			// The failed page is still attached, so it is not left blank; its image is whatever
			// the default handling sets.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}
	}

	/**
	 * 
	 * @descriptrion 自定义ViewPager 的Adapter
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * Counts down how many getItemPosition calls still answer POSITION_NONE after
		 * notifyDataSetChanged. This forces every current page to be rebuilt rather than kept.
		 */
		private int mChildCount = 0;

		/**
		 * The same ImageView instances are handed out again whenever a page is re-created; they
		 * are never rebuilt.
		 */
		private ImageView[] imageViews;

		MyViewPagerAdapter(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position, which works because instantiateItem returns the very view
			// stored at that index.
			container.removeView(imageViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews[position];

			// The view may still be attached from an earlier instantiation or a late load
			// callback. Detaching first avoids adding a view that already has a parent.
			container.removeView(imageView);
			String url = urls[position];

			if (url != null && !"".equals(url)) {
				System.out.println("----------------->>>>>>>>" + url);
				bitmapUtils.display(imageView, urls[position],
						new CustomBitmapLoadCallBack(container));
			} else {
				// Pages without a URL are attached synchronously at index 0. Pages with one wait
				// for CustomBitmapLoadCallBack to attach them.
				container.addView(imageView, 0);
			}
			return imageView;
		}

		@Override
		public int getCount() {
			// Matches urls.length, since initView sizes both arrays the same.
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, since each page object is its own ImageView.
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// With a count of 3 after a change, the first three queries return POSITION_NONE;
			// later queries fall back to the default answer.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}

	/**
	 * 
	 * @ClassName MyOnPageChangeListener
	 * @Description 自定义ViewPager滑动改变监听
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every pass re-sets the selected dot and clears any other, so exactly one dot ends up
			// focused. For example, selecting page 2 of 3 focuses dot 2 and resets dots 0 and 1.
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[position]
						.setImageResource(R.drawable.indicate_focus);
				if (position != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			}
		}

	}
}
