/*
 * Builds the store home screen from two server queries, one for a row of featured shops and one
 * for a grid of promoted products, both scoped by community_id. onCreateView wires the
 * pull-to-refresh scroll view and hands off to initView, which sizes the fixed entry buttons and
 * starts both loads. Each load's callback first clears its own container and then rebuilds it from
 * the parsed JSON list, so a refresh replaces the views rather than adding to them. Taps on shops,
 * products and the fixed buttons all open other screens through switchActivity, passing ids in a
 * Bundle.
 */
package com.garvolor.apps.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.activity.ProductInfoActivity;
import com.garvolor.apps.activity.ProductListActivity;
import com.garvolor.apps.activity.PromoListActivity;
import com.garvolor.apps.activity.SearchProductActivity;
import com.garvolor.apps.activity.StoreInfoActivity;
import com.garvolor.apps.entity.PromoInfo;
import com.garvolor.apps.entity.StoreInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomButton;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shared image loader for shop icons and product pictures, set up once in onCreate and reused
	 * by every load callback.
	 */
	private BitmapUtils bitmapUtils;
	private Activity activity;
	/** 优秀店铺 */
	private List<StoreInfo> storeList;
	/**
	 * Holds the last product list parsed by loadHotProduct; it is reassigned on each successful
	 * response.
	 */
	private List<PromoInfo> promoList;
	private LinearLayout best_shop_item_layout;
	private LinearLayout hot_product_item_layout;
	private TextView more_product;
	/**
	 * Both load callbacks call onRefreshComplete on this view, on success and on failure, so the
	 * pull-down spinner stops.
	 */
	private PullToRefreshScrollView store_home_layout;
	private LayoutInflater mInflater;
	private CustomButton promo_product_btn;
	private CustomButton limit_buy_btn;
	private CustomButton group_buy_btn;
	private LinearLayout store_search_layout;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "StoreFragment";

	/**
	 * Runs before onCreateView, so activity, mInflater and bitmapUtils are ready when initView
	 * starts the first loads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mInflater = LayoutInflater.from(getActivity());
		initUserInfo();
		
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, and decoded images are
		// capped at one third of the screen size, which keeps memory low for the many small
		// thumbnails.
		bitmapUtils = BitmapHelp.getBitmapUtils(activity,Constants.PROMO_PATH);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity).scaleDown(3));
		System.out.println("重新加载-------StoreFragment----------onCreate-------");
	}
	/**
	 * Inflates the layout, sets the header title and refresh listener, then builds the rest in
	 * initView, which also issues the first requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store, null);
		initHeader(view,"商城",false);
		store_home_layout = (PullToRefreshScrollView)view.findViewById(R.id.store_home_layout);
		store_home_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down calls initUserInfo before reissuing both requests, so each request
				// builds its parameters after that call has run.
				initUserInfo();
				loadBestShop();
				loadHotProduct();
			}

			// Pulling up does nothing; the page loads no further data.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		initView(view);
		return view;
	}

	/**
	 * onPageStart here pairs with onPageEnd in onPause so the page's visible time is measured
	 * under mPageName.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		store_search_layout = (LinearLayout)view.findViewById(R.id.store_search_layout);
		store_search_layout.setOnClickListener(this);
		promo_product_btn = (CustomButton)view.findViewById(R.id.promo_product_btn);
		promo_product_btn.setOnClickListener(this);
		limit_buy_btn = (CustomButton)view.findViewById(R.id.limit_buy_btn);
		limit_buy_btn.setOnClickListener(this);
		group_buy_btn = (CustomButton)view.findViewById(R.id.group_buy_btn);
		group_buy_btn.setOnClickListener(this);
		
		//获取手机宽度
		int width = CommonUtil.getWidthPixels(activity);
		int leftNull = CommonUtil.dp2px(activity, 8);
		int rightNull = CommonUtil.dp2px(activity, 8);
		int centerNull = CommonUtil.dp2px(activity, 4);
		int leftcenterNull = CommonUtil.dp2px(activity, 4);
		// Two buttons share the width between 8dp side margins and a 4dp gap. Example: at 1080px
		// wide, with dp2px giving 24 for 8 and 12 for 4, btn_width = (1080-24-24-12)/2 = 510, and
		// the promo button is made 510 high.
		int btn_width = (width-leftNull-rightNull-centerNull)/2;
		int btn_height = btn_width;
		System.out.println("btn_width----"+btn_width);
		LinearLayout.LayoutParams promo_params = (LinearLayout.LayoutParams) promo_product_btn.getLayoutParams();
		promo_params.height = btn_height;
		LinearLayout.LayoutParams limit_params = (LinearLayout.LayoutParams) limit_buy_btn.getLayoutParams();
		// The limit and group buttons stack beside the promo button, splitting its height around a
		// 4dp gap: with the numbers above, (510-12)/2 = 249 each.
		limit_params.height = (btn_height-leftcenterNull)/2;
		LinearLayout.LayoutParams group_buy_params = (LinearLayout.LayoutParams) group_buy_btn.getLayoutParams();
		group_buy_params.height = (btn_height-leftcenterNull)/2;
		
		best_shop_item_layout = (LinearLayout)view.findViewById(R.id.best_shop_item_layout);
		hot_product_item_layout = (LinearLayout)view.findViewById(R.id.hot_product_item_layout);
		more_product = (TextView)view.findViewById(R.id.more_product);
		more_product.setOnClickListener(this);
		// Both loads start only after every container view has been found, because their callbacks
		// write into those views.
		loadBestShop();
		loadHotProduct();
	}
	/**
	 * 加载优秀店铺
	 */
	private void loadBestShop() {
		// The only request parameter is community_id, sent as a JSON string.
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("mkt/store/queryExcellentStore", JSON.toJSONString(param), new RequestCallBack<String>() {
			// On failure the shop row is emptied, so a failed refresh leaves no stale shops on
			// screen.
			@Override
			public void onFailure(HttpException exception, String message) {
				exception.printStackTrace();
				store_home_layout.onRefreshComplete();
				best_shop_item_layout.removeAllViews();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Clearing first means a repeated refresh rebuilds the row instead of appending a
				// second copy; if checkResultNoHint rejects the result, the row stays empty.
				best_shop_item_layout.removeAllViews();
				Log.v("HttpUtil", "----mkt/promo/queryExcellentStore-------返回参数---" + responseInfo.result);
				if(HttpUtil.checkResultNoHint(activity,JSON.parseObject(responseInfo.result))) {
					//获取服务信息
					JSONObject obj = JSON.parseObject(responseInfo.result);
					// Shops are read from the mkt_store_info array; a missing or empty array adds
					// no items.
					storeList = JSON.parseArray(obj.getString("mkt_store_info"),StoreInfo.class);
					if(storeList!=null && storeList.size()>0) {
						LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
						// One params object, 80dp square with 4dp margins, is applied to both the
						// item container and its image.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = CommonUtil.dp2px(activity, 4);
						params.topMargin = CommonUtil.dp2px(activity, 4);
						params.rightMargin = CommonUtil.dp2px(activity, 4);
						params.bottomMargin = CommonUtil.dp2px(activity, 4);
						params.width = CommonUtil.dp2px(activity, 80);
						params.height = CommonUtil.dp2px(activity, 80);
						for(int i=0;i<storeList.size();i++) {
							final StoreInfo info = storeList.get(i);
							RelativeLayout itemLayout = new RelativeLayout(activity);
							itemLayout.setLayoutParams(params);
							ImageView shopItemBtn = new ImageView(activity);
							shopItemBtn.setLayoutParams(params);
							shopItemBtn.setBackgroundResource(R.drawable.image_default);
							shopItemBtn.setScaleType(ImageView.ScaleType.FIT_XY);
							itemLayout.addView(shopItemBtn);
							// A full-size overlay stacked above the image takes the taps and shows
							// the selector background as press feedback.
							final LinearLayout clickLayout = new LinearLayout(activity);
							clickLayout.setLayoutParams(layout_params);
							clickLayout.setBackgroundResource(R.drawable.btn_selector_color);
							itemLayout.addView(clickLayout);
							best_shop_item_layout.addView(itemLayout);
							
							//添加数据
							if(info.getIcon_url()!=null) {
								// Without an icon URL the image keeps its default background.
								bitmapUtils.display(shopItemBtn, info.getIcon_url(),new com.garvolor.apps.util.CustomBitmapLoadCallBack());
							}
							// info is captured per iteration, so each overlay opens
							// StoreInfoActivity with its own store_id.
							clickLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt("store_id", info.getStore_id());
									switchActivity(StoreInfoActivity.class, bundle);
								}
							});
						}
					}
				}
				// Reached for both accepted and rejected results, so the spinner always stops
				// after a response.
				store_home_layout.onRefreshComplete();
			}
		});
	}

	/**
	 * 加载精品推荐
	 */
	private void loadHotProduct() {
		// Asks for items starting at offset 0, with a count of 8, using the classes_id and
		// community_id shown.
		Map<String, String> param = new HashMap<String, String>();
		param.put("start_num", "0");
		param.put("query_num", "8");
		param.put("classes_id", "5");
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("mkt/promo/queryPromoInfoList", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				exception.printStackTrace();
				store_home_layout.onRefreshComplete();
				hot_product_item_layout.removeAllViews();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				hot_product_item_layout.removeAllViews();
				Log.v("HttpUtil", "----mkt/promo/queryPromoInfoList-------返回参数---" + responseInfo.result);
				if(HttpUtil.checkResultNoHint(activity,JSON.parseObject(responseInfo.result))) {
					//获取服务信息
					JSONObject obj = JSON.parseObject(responseInfo.result);
					promoList = JSON.parseArray(obj.getString("mkt_product_info"),PromoInfo.class);
					if(promoList!=null && promoList.size()>0) {
						// Products are laid out two per inflated row, stepping i by 2; with 5
						// items the rows start at 0, 2 and 4.
						for(int i=0;i<promoList.size();i+=2) {
							final PromoInfo info1 = promoList.get(i);
							View hot_product_view = mInflater.inflate(R.layout.view_hot_project, null);
							hot_product_item_layout.addView(hot_product_view);
							
							//获取手机宽度
							int width = CommonUtil.getWidthPixels(activity);
							int leftNull = CommonUtil.dp2px(activity, 8);
							int rightNull = CommonUtil.dp2px(activity, 8);
							int centerNull = CommonUtil.dp2px(activity, 8);
							// Row height equals one square cell: with 24px for each 8dp gap on a
							// 1080px screen, (1080-72)/2 = 504.
							int btn_height = (width-leftNull-rightNull-centerNull)/2;
							
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hot_product_view.getLayoutParams();
							params.height = btn_height;
							
							ImageView product_icon_1 = (ImageView)hot_product_view.findViewById(R.id.product_icon_1);
							ImageView product_icon_2 = (ImageView)hot_product_view.findViewById(R.id.product_icon_2);
							TextView product_name_1 = (TextView)hot_product_view.findViewById(R.id.product_name_1);
							TextView product_name_2 = (TextView)hot_product_view.findViewById(R.id.product_name_2);
							TextView product_price_1 = (TextView)hot_product_view.findViewById(R.id.product_price_1);
							TextView product_price_2 = (TextView)hot_product_view.findViewById(R.id.product_price_2);
							
							LinearLayout hot_click_layout1 = (LinearLayout)hot_product_view.findViewById(R.id.hot_click_layout1);
							LinearLayout hot_click_layout2 = (LinearLayout)hot_product_view.findViewById(R.id.hot_click_layout2);
							
							product_name_1.setText(info1.getPromo_name());
							product_price_1.setText("￥"+CommonUtil.currencyFormatToYuan(info1.getPrice())+"元");
							bitmapUtils.display(product_icon_1, info1.getProduct_icon(), new com.garvolor.apps.util.CustomBitmapLoadCallBack());
							
							final String product_id1 = info1.getProduct_id();
							hot_click_layout1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("product_id", product_id1);
									bundle.putString("promo_id", "5");
									switchActivity(ProductInfoActivity.class, bundle);
								}
							});
							// The right cell is filled only when a second item exists; for an odd
							// count the last row keeps the layout's right cell with no data and no
							// click listener.
							if(i+1<promoList.size()) {
								final PromoInfo info2 = promoList.get(i+1);
								final String product_id2 = info2.getProduct_id();
								
								product_name_2.setText(info2.getPromo_name());
								product_price_2.setText("￥"+CommonUtil.currencyFormatToYuan(info2.getPrice())+"元");
								bitmapUtils.display(product_icon_2, info2.getProduct_icon(), new com.garvolor.apps.util.CustomBitmapLoadCallBack());
								hot_click_layout2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putString("product_id", product_id2);
										bundle.putString("promo_id", "5");
										switchActivity(ProductInfoActivity.class, bundle);
									}
								});
							}
						}
					}
				}
				// Like the shop callback, this stops the refresh spinner whether or not the result
				// was accepted.
				store_home_layout.onRefreshComplete();
			}
		});
	}
	/**
	 * Routes taps on the fixed views. The three promo buttons open the same list screen and differ
	 * only in the promo_type string; search and more_product pass an empty bundle.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.store_search_layout:
			switchActivity(SearchProductActivity.class, bundle);
			break;
		case R.id.promo_product_btn:
			bundle.putString("promo_type", "2");
			switchActivity(PromoListActivity.class, bundle);
			break;
		case R.id.limit_buy_btn:
			bundle.putString("promo_type", "3");
			switchActivity(PromoListActivity.class, bundle);
			break;
		case R.id.group_buy_btn:
			bundle.putString("promo_type", "4");
			switchActivity(PromoListActivity.class, bundle);
			break;
		case R.id.more_product:
			switchActivity(ProductListActivity.class, bundle);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Loaded bitmaps are set as a CustomButton's background rather than as an image source, and
	 * progress updates are ignored.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<CustomButton> {
		@Override
		public void onLoading(CustomButton container, String uri, BitmapDisplayConfig config,long total, long current) {
		}
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadCompleted(CustomButton container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
			// Wraps the bitmap in a BitmapDrawable and replaces the button's background with it.
			container.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}
}
