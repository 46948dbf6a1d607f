/*
 * Builds the home screen: a five-page ad carousel with indicator dots, a grid of life-service
 * categories, service buttons and two recommended goods, and sends taps on them to other
 * activities. onCreateView sizes the layouts from the screen height, builds the category grid and
 * the dots, and fills the carousel from cached ad rows and image files. It then starts three
 * server calls, for ads, life classes and recommendations, whose callbacks refresh the same views.
 * Ad and recommendation results replace the rows stored through dbUtil, so the next start can show
 * them before the network answers. The carousel adapter, its page-change listener and the bitmap
 * callback share the fragment's adImageViews, indicateViews, urls and adInfoList fields.
 */
package com.ct.apps.neighbor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.MainActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.AdViewActivity;
import com.ct.apps.neighbor.activity.ComplaintActivity;
import com.ct.apps.neighbor.activity.FeeActivity;
import com.ct.apps.neighbor.activity.GoodsInfoActivity;
import com.ct.apps.neighbor.activity.LifeClassesActivity;
import com.ct.apps.neighbor.activity.MerchantListActivity;
import com.ct.apps.neighbor.activity.NewHouseActivity;
import com.ct.apps.neighbor.activity.NoticeActivity;
import com.ct.apps.neighbor.activity.OldHouseActivity;
import com.ct.apps.neighbor.activity.RepairActivity;
import com.ct.apps.neighbor.entity.AdInfo;
import com.ct.apps.neighbor.entity.LifeClasses;
import com.ct.apps.neighbor.entity.Recommend;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ViewUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class HomeFragment extends BaseFragment implements OnClickListener  {

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	
	/**
	 * Set in onCreate and used both to build views and inside the network callbacks.
	 */
	private Activity activity;

	private RelativeLayout ad_layout;
	private ViewPager ad_viewpager;
	private LinearLayout ad_indicate;
	private LinearLayout tenement_layout;
	private LinearLayout myCommunity1_layout;
	private LinearLayout myCommunity2_layout;
	private LinearLayout today_recommend_layout;
	private TextView community_more;
	private LinearLayout visible_layout;
	private LinearLayout func_layout;
	private ImageView today_recommend_left_layout;
	private ImageView today_recommend_right_layout;
	
	private CustomButton notice_btn;
	private CustomButton complaint_btn;
	private CustomButton repair_btn;
	private CustomButton fee_btn;

	/**
	 * Both arrays get length 5 in onCreate, and that length fixes the number of carousel pages and
	 * indicator dots; defaultAdView loops over indicateViews.length to fill adImageViews.
	 */
	private ImageView[] indicateViews = null;
	private ImageView[] adImageViews = null;
	
	private MyViewPagerAdapter adapter;
	/**
	 * Image URLs in the same order as adInfoList; null until loadAD succeeds, and instantiateItem
	 * loads a page from the network only while this is set and the position is below its length.
	 */
	private String[] urls;
	
	/**
	 * Null when the fragment is first created and set by loadAD; defaultAdView takes its second
	 * branch when this is already set, e.g. when the view is rebuilt for the same fragment
	 * instance.
	 */
	private List<AdInfo> adInfoList;
	private int curr_community_id; //当前小区ID
	
	private List<Recommend> recommendList;
	/**
	 * Goods ids for the left and right recommendation slots; an entry stays 0 until loadRecommend
	 * fills it, and onClick opens nothing for a 0 id.
	 */
	private int[] recommendGoodsId; //今日推荐商品Id
	
	public BitmapUtils bitmapUtils;
	/**
	 * Cached ad images are looked up as ad_path + ad_id + ".png", joined with no separator added.
	 */
	private String ad_path = Constants.AD_CACHE; //广告缓存目录

	private List<ImageView> communityImgList; //我家社区ImageView列表
	private List<TextView> communityTextList; //生活分类text列表
	
	/**
	 * lifeNames and lifeIDs are parallel arrays: lifeNames[i] is shown with icon life_<lifeIDs[i]>
	 * and opens category lifeIDs[i]; both start with seven defaults and getLifeClasses replaces
	 * them together.
	 */
	private String[] lifeNames; //生活服务分类列表
	private int[] lifeIDs; //生活服务ID列表

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		
		// Community id saved in local storage, 0 if none is stored; it is sent with the ad and
		// recommendation requests.
		curr_community_id = mLocalStorage.getInt("community_id", 0);
		indicateViews = new ImageView[5];
		adImageViews = new ImageView[5];
		recommendGoodsId = new int[2];
		communityImgList = new ArrayList<ImageView>();
		communityTextList = new ArrayList<TextView>();
		lifeNames = new String[] { "新房", "二手房", "家政", "代驾", "餐饮", "教育", "运动"};
		lifeIDs = new int[] { 1, 2, 3, 4, 5, 6, 7};
		bitmapUtils = BitmapHelp.getBitmapUtils(activity,ad_path);
		// RGB_565 decoding and a size cap of the screen size reduced by scaleDown(3) keep memory
		// use down for ad and recommendation bitmaps.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// 设置图片加载的最大宽高
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(activity).scaleDown(3));
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("-----home------onCreateView---");
		View view = inflater.inflate(R.layout.fragment_home, null);
		initHeader(view,false);
		
		ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout);
		ad_viewpager = (ViewPager) view.findViewById(R.id.ad_viewpager);
		ad_indicate = (LinearLayout) view.findViewById(R.id.ad_indicate);
		tenement_layout = (LinearLayout) view.findViewById(R.id.tenement_layout);
		
		notice_btn = (CustomButton) view.findViewById(R.id.notice_btn);
		notice_btn.setOnClickListener(this);
		complaint_btn = (CustomButton) view.findViewById(R.id.complaint_btn);
		complaint_btn.setOnClickListener(this);
		repair_btn = (CustomButton) view.findViewById(R.id.repair_btn);
		repair_btn.setOnClickListener(this);
		fee_btn = (CustomButton) view.findViewById(R.id.fee_btn);
		fee_btn.setOnClickListener(this);
		
		myCommunity1_layout = (LinearLayout) view.findViewById(R.id.myCommunity1_layout);

		myCommunity2_layout = (LinearLayout) view.findViewById(R.id.myCommunity2_layout);
		today_recommend_layout = (LinearLayout) view.findViewById(R.id.today_recommend_layout);
		community_more = (TextView) view.findViewById(R.id.community_more);
		community_more.setOnClickListener(this);
		visible_layout = (LinearLayout) view.findViewById(R.id.visible_layout);
		func_layout = (LinearLayout) view.findViewById(R.id.func_layout);
		
		today_recommend_left_layout = (ImageView) view.findViewById(R.id.today_recommend_left_layout);
		today_recommend_left_layout.setOnClickListener(this);
		today_recommend_right_layout = (ImageView) view.findViewById(R.id.today_recommend_right_layout);
		today_recommend_right_layout.setOnClickListener(this);
		
		// Order matters: initView sizes ad_layout and creates the indicator dots before
		// defaultAdView builds the pages and attaches the adapter, and both rely on the views
		// found above.
		initView();
		defaultAdView();
		
		//加载今日推荐
		loadRecommend();
		
		return view;
	}

	/**
	 * 今日推荐
	 */
	private void loadRecommend() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(curr_community_id));
		
		// The callbacks run after onCreateView has returned; a failure is only printed.
		HttpUtil.callService("goods/recommend", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> json) {
				Log.v("HttpUtil", "recommend---返回参数---" + json.result);
				
				// The response is parsed twice, once for HttpUtil.checkResultNoHint and again to
				// read the recommend array.
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(json.result))) {
					JSONObject obj = JSON.parseObject(json.result);
					recommendList = JSON.parseArray(obj.getString("recommend"), Recommend.class);
					
					// A non-empty list replaces all stored Recommend rows; an empty or missing
					// list leaves the old rows and the slot images unchanged.
					if(recommendList != null && recommendList.size() > 0) {
						dbUtil.deleteAll(Recommend.class);
						dbUtil.saveAllObj(recommendList);
						
						ImageView[] recommends = new ImageView[] {today_recommend_left_layout, today_recommend_right_layout};
						
						// Only the first two items are used, index 0 for the left slot and 1 for
						// the right; e.g. three items fill both slots and drop the third, while
						// one item fills only the left.
						for(int i=0; i<recommendList.size(); i++) {
							if(i < 2) {
								Recommend recommend = recommendList.get(i);
								
								recommendGoodsId[i]= recommend.getGoods_id();
								bitmapUtils.display(recommends[i], recommend.getPicture_url(),new com.ct.apps.neighbor.util.CustomBitmapLoadCallBack());
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * 加载默认广告项
	 */
	private void defaultAdView() {
		if(adInfoList == null) {
			//获取本地广告信息
			List<AdInfo> adInfoListCache = dbUtil.findAll(AdInfo.class);
			if (adInfoListCache != null && adInfoListCache.size() > 0) {
				System.out.println("本地广告数据，adInfoListCache---" + adInfoListCache.size());
				
				int width = CommonUtil.getWidthPixels(activity);
				// The ad height is a third of the screen width, e.g. 1080 px wide gives 360 px;
				// initView uses the same ratio for the layout heights.
				int adHeight = width / 3;
				
				// Always builds five pages: the first min(5, cached rows) show that ad's cached
				// file or the default image, and the rest show the default image.
				for (int j = 0; j < indicateViews.length; j++) {
					ImageView adImg = new ImageView(activity);
					adImg.setScaleType(ScaleType.CENTER_CROP); //设置图片显示方式

					if(j < adInfoListCache.size()) {
						AdInfo info = adInfoListCache.get(j);
						//判断广告图片文件是否存在,如果存在则显示，否则显示默认图片
						
						String path = ad_path + info.getAd_id()+".png";
						System.out.println("广告--iamge---path---" + path);
						
						File f = new File(path);
						if(f.exists()) {
							//加载该Bitmap
							Bitmap bitmap = CommonUtil.convertToBitmap(path, width, adHeight);
							adImg.setImageBitmap(bitmap);
						} else {
							adImg.setImageResource(R.drawable.ad_default);
						}
						adImageViews[j] = adImg;
					} else {
						adImg.setImageResource(R.drawable.ad_default);
						adImageViews[j] = adImg;	
					}
				}
				
			} else {
				// With no cached rows all five pages get the default image; loadAD is then
				// requested only in this first-load branch.
				initADView();
			}
			
			//获取广告信息
			loadAD();
			
		} else {
			// No new request is made here; a page whose image file is missing is left with no
			// image until the adapter loads its url.
			System.out.println("adInfoList------" + adInfoList.size());
			
			int width = CommonUtil.getWidthPixels(activity);
			int adHeight = width / 3;
			
			for (int j = 0; j < indicateViews.length; j++) {
				ImageView adImg = new ImageView(activity);
				adImg.setScaleType(ScaleType.CENTER_CROP); //设置图片显示方式

				if(j < adInfoList.size()) {
					AdInfo info = adInfoList.get(j);
					//判断广告图片文件是否存在,如果存在则显示
					
					String path = ad_path + info.getAd_id()+".png";
					
					File f = new File(path);
					if(f.exists()) {
						//加载该Bitmap
						Bitmap bitmap = CommonUtil.convertToBitmap(path, width, adHeight);
						adImg.setImageBitmap(bitmap);
					}
					adImageViews[j] = adImg;
				} else {
					adImg.setImageResource(R.drawable.ad_default);
					adImageViews[j] = adImg;	
				}
			}
		}
		
		// The adapter keeps the array passed here; loadAD later only sets urls and calls
		// notifyDataSetChanged.
		adapter = new MyViewPagerAdapter(adImageViews);
		
		ad_viewpager.setAdapter(adapter);
		ad_viewpager.setCurrentItem(0);
		ad_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * The content height is the screen height minus the status bar, a 38dp action bar and a 50dp
	 * tab bar. Example at 1920 px, a 75 px status bar and density 3: 1920-75-114-150 = 1581,
	 * visible_layout gets 1566, and with a 360 px ad height func_layout gets 1206.
	 */
	private void initView() {
		int pixelsHeight = CommonUtil.getScreenHeight(activity);
		System.out.println("pixelsHeight----" + pixelsHeight);
		
		int statusBarHeight = CommonUtil.getStatusBarHeight(activity);
		int actionBarHeight = CommonUtil.dp2px(activity, 38);
		int tabHeight = CommonUtil.dp2px(activity, 50);
		
		int contentHeight = pixelsHeight - statusBarHeight - actionBarHeight - tabHeight;
		// The casts assume visible_layout sits in a FrameLayout, func_layout and ad_layout in
		// LinearLayouts and ad_viewpager in a RelativeLayout; another parent type in fragment_home
		// would throw ClassCastException.
		FrameLayout.LayoutParams params = 
        		(FrameLayout.LayoutParams) visible_layout.getLayoutParams();
        params.height = contentHeight -CommonUtil.dp2px(activity, 5);
        
        visible_layout.setMinimumHeight(contentHeight -CommonUtil.dp2px(activity, 5));
        
		int width = CommonUtil.getWidthPixels(activity);
		int adHeight = width / 3;
        
		LinearLayout.LayoutParams funclayoutparams  = 
        		(LinearLayout.LayoutParams) func_layout.getLayoutParams();
		funclayoutparams.height = contentHeight - adHeight - CommonUtil.dp2px(activity, 5);
        
        LinearLayout.LayoutParams layoutparams  = 
        		(LinearLayout.LayoutParams) ad_layout.getLayoutParams();
        layoutparams.height = adHeight;
        
        RelativeLayout.LayoutParams viewpagerLayoutparams  = 
        		(RelativeLayout.LayoutParams) ad_viewpager.getLayoutParams();
		viewpagerLayoutparams.height = adHeight;
		
        initIndicate();
        
        initMycommunity();
        
        getLifeClasses();
	}
	
	/**
	 * 首页促销图片
	 */
	private void initPromotion() {
		LinearLayout.LayoutParams layoutparams  = 
        		new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutparams.weight = 1.0f;
		
		//分割线
		LinearLayout.LayoutParams viewparams  = 
	        	new LinearLayout.LayoutParams(CommonUtil.dp2px(activity, 1), LinearLayout.LayoutParams.MATCH_PARENT);
		
		//图片列表
		int[] imageList = {R.drawable.image_default_long, R.drawable.image_default_long};
		
		// Adds two equal-weight cells with a placeholder background to today_recommend_layout,
		// with a 1dp divider only after the first cell.
		for(int i=0; i<2; i++) {
			LinearLayout layout = new LinearLayout(activity);  
			layout.setLayoutParams(layoutparams);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL); 
			layout.setEnabled(true);
			
			layout.setBackgroundResource(imageList[i]);

			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("点击---------");
				}
			});
			
			View lineView = new View(activity);
			lineView.setLayoutParams(viewparams);
			lineView.setBackgroundResource(R.color.home_line_color);

			today_recommend_layout.addView(layout);
			
			if(i == 0) {
				today_recommend_layout.addView(lineView);
			}
		}
	}
	
	private void initMycommunity() {
		// This runs again from getLifeClasses once new names arrive, so old cells and their image
		// and text entries are cleared first to avoid duplicates.
		myCommunity1_layout.removeAllViews();
		myCommunity2_layout.removeAllViews();
		communityImgList.clear();
		communityTextList.clear();
		
		LinearLayout.LayoutParams layoutparams  = 
        		new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutparams.weight = 1.0f;
		//分割线
		LinearLayout.LayoutParams viewparams  = 
	        	new LinearLayout.LayoutParams(CommonUtil.dp2px(activity, 1), LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams btnparams  = 
	        	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams textparams  = 
	        	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The loop runs to lifeNames.length inclusive, and the extra index is the 更多 cell. Cells
		// 0–3 go to the first row and every later cell to the second, each followed by a 1dp
		// divider, so seven names give four cells per row.
		for(int i=0 ; i<=lifeNames.length; i++) {
			LinearLayout layout = new LinearLayout(activity);  
			layout.setLayoutParams(layoutparams);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL); 
			layout.setEnabled(true);
			layout.setBackgroundResource(R.drawable.home_selector_grid);
			
			// The listener reads lifeNames and lifeIDs at tap time, not at build time;
			// getLifeClasses replaces both arrays before rebuilding, so they stay aligned with the
			// cell order.
			final int index = i;
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Indices 0 and 1 open the house screens whatever their current names are;
					// other indices pass lifeIDs[index] as classes_id, e.g. index 4 with the
					// default ids passes 5.
					if (index == lifeNames.length) {
						System.out.println("----lifeNames---更多");
						switchActivity(LifeClassesActivity.class);
					} else {
						if (index == 0) { 
							switchActivity(NewHouseActivity.class);
						} else if (index == 1) { 
							switchActivity(OldHouseActivity.class);
						} else {
							System.out.println("----lifeNames---" + lifeNames[index]);
							Bundle bundle = new Bundle();
							bundle.putInt("classes_id", lifeIDs[index]);
							switchActivity(MerchantListActivity.class, bundle);
						}
					}
				}
			});
			
			View lineView = new View(activity);
			lineView.setLayoutParams(viewparams);
			lineView.setBackgroundResource(R.color.home_line_color);

			if(i < 4) {
				myCommunity1_layout.addView(layout);
				myCommunity1_layout.addView(lineView);
			} else {
				myCommunity2_layout.addView(layout);
				myCommunity2_layout.addView(lineView);
			}
			
			//添加图标
			ImageView image = new ImageView(activity);
			image.setLayoutParams(btnparams);
			
			if(i == lifeNames.length) {
				image.setBackgroundResource(R.drawable.life_more);
			} else {
				String imageName = "life_" + lifeIDs[i];
				// The icon is resolved by resource name, e.g. id 3 gives life_3.
				image.setBackgroundResource(CommonUtil.getResIdByName(activity, imageName, "drawable"));
			}
			layout.addView(image);
			communityImgList.add(image);

			//添加文字
			TextView text = new TextView(activity);
			text.setLayoutParams(textparams);
			
			if(i == lifeNames.length) {
				text.setText("更多");
			} else {
				text.setText(lifeNames[i]);
			}
			
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			ViewUtil.setTextColor(activity, text, R.color.label_text_color);
			layout.addView(text);
			communityTextList.add(text);
		}
	}
	
	/**
	 * 获取生活服务分类
	 */
	private void getLifeClasses() {
		// Sent with an empty body; a failure is ignored, so the default categories stay shown.
		HttpUtil.callService("life/lifeShow", "", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> json) {
				Log.v("HttpUtil", "返回参数---" + json.result);
				
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(json.result))) {
					JSONObject obj = JSON.parseObject(json.result);
				    List<LifeClasses> list = JSON.parseArray(obj.getString("life_classes"), LifeClasses.class);
					
					if(list != null && list.size() > 0) {
						// Only a list of seven or more replaces the defaults, and only its first
						// seven entries are kept; e.g. ten classes give seven cells plus 更多, while
						// six classes leave the defaults in place.
						if(list.size() >= 7) {
							lifeNames = new String[7];
							lifeIDs = new int[7];
							
							for(int i=0; i<list.size(); i++) {
								LifeClasses classes = list.get(i);
								if(i >= 7)
									break;
								lifeNames[i] = classes.getClasses_name();
								lifeIDs[i] = classes.getClasses_id();
							}
							
							//更新生活服务列表，从服务器端没有获取到生活服务列表，则使用默认列表
							initMycommunity();
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化指示器
	 */
	private void initIndicate() {
		// One dot per carousel page; dot 0 starts focused because the pager starts at item 0, and
		// the padding values are in pixels.
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(activity); 
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));  
			imageView.setPadding(5, 5, 15, 5);
			indicateViews[i] = imageView;
			
			if (i == 0) { 
				indicateViews[i].setImageResource(R.drawable.indicate_focus);
			} else { 
				indicateViews[i].setImageResource(R.drawable.indicate);
			} 
			
			ad_indicate.addView(indicateViews[i]);
		}
	}
	
	/**
	 * 初始化广告项
	 */
	private void initADView() {
		// Replaces adImageViews with a fresh array of five default-image pages, which
		// defaultAdView then passes to the adapter.
		adImageViews = new ImageView[5];
		for (int j = 0; j < adImageViews.length; j++) {
			ImageView adImg = new ImageView(activity);
			adImg.setScaleType(ScaleType.CENTER_CROP); //设置图片显示方式
			adImg.setImageResource(R.drawable.ad_default);
			adImageViews[j] = adImg;
		}
	}
	
	/**
	 * On a non-empty result this keeps the list in adInfoList, replaces the cached AdInfo rows,
	 * fills urls in the same order and asks the adapter to rebuild its pages so instantiateItem
	 * loads each url.
	 */
	private void loadAD() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(curr_community_id));
		
		//获取轮播图片信息
		HttpUtil.callService("adinfo/show", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> json) {
				Log.v("HttpUtil", "返回参数---" + json.result);
				
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(json.result))) {
					JSONObject obj = JSON.parseObject(json.result);

					adInfoList = JSON.parseArray(obj.getString("ad_info"), AdInfo.class);
					
					if(adInfoList != null && adInfoList.size() > 0) {
						//保存广告信息至本地数据库
						dbUtil.deleteAll(AdInfo.class);
						dbUtil.saveAllObj(adInfoList);
						
						//获取广告图片URL
						urls = new String[adInfoList.size()];
						
						for(int i=0; i<adInfoList.size(); i++) {
							AdInfo info = adInfoList.get(i);
							urls[i] = info.getImage_url();
						}
						
						// Each page the pager holds now reports POSITION_NONE (see
						// MyViewPagerAdapter), so the pager calls instantiateItem again with urls
						// set.
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * Holds the ViewPager passed in and adds the page's ImageView to it once loading ends, whether
	 * it succeeded or failed.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private ViewGroup container;
		
		public CustomBitmapLoadCallBack(ViewGroup container) {
			this.container = container;
		}
		
		/**
		 * Progress is ignored.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
			// Here and in onLoadFailed a page with a url finally joins the ViewPager; see
			// instantiateItem.
			this.container.addView(container);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			// The default failure handling runs first, then the page is added so it still appears.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}

	}

	/**
	 * Sets the loaded bitmap directly, with no animation, and reapplies center-crop scaling.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ScaleType.CENTER_CROP);
	}
	
	/**
	 * Handles taps on the four service buttons, the more link and the two recommendation images;
	 * the bundle is filled only in the recommendation cases.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		
		switch (v.getId()) {
		case R.id.notice_btn:
			switchActivity(NoticeActivity.class);
			break;
		case R.id.complaint_btn:
			switchActivity(ComplaintActivity.class);
			break;
		case R.id.repair_btn:
			switchActivity(RepairActivity.class);
			break;
		case R.id.fee_btn:
			switchActivity(FeeActivity.class);
			break;
		// Switches MainActivity to tab index 2 instead of opening an activity; the cast throws if
		// the host activity is not a MainActivity.
		case R.id.community_more:
			((MainActivity)getActivity()).setTab(2);
			break;
		case R.id.today_recommend_left_layout:
			// 0 means loadRecommend has not filled this slot yet, so the tap does nothing.
			if(recommendGoodsId[0] != 0) {
				bundle.putInt("goods_id", recommendGoodsId[0]);
				switchActivity(GoodsInfoActivity.class, bundle);
			}
			break;
		case R.id.today_recommend_right_layout:
			if(recommendGoodsId[1] != 0) {
				bundle.putInt("goods_id", recommendGoodsId[1]);
				switchActivity(GoodsInfoActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pager adapter over a fixed array of ImageViews that are reused as pages; the page count is
	 * the array length, five here, and each page object is its ImageView.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{//继承PagerAdapter类  

		private ImageView[] adImageViews;  
		
		MyViewPagerAdapter(ImageView[] listViews){
			this.adImageViews = listViews;
		}
		
		
		/**
		 * Number of upcoming getItemPosition calls that should still answer POSITION_NONE;
		 * notifyDataSetChanged sets it to the page count.
		 */
		private int mChildCount = 0;
		
		@Override
        public void notifyDataSetChanged() {
                mChildCount = getCount();
                super.notifyDataSetChanged();
        }
        @Override
        public int getItemPosition(Object object) {
            // Example: after notifyDataSetChanged with five pages, the next five calls return
            // POSITION_NONE, so the pager drops and re-creates those pages; later calls get the
            // default answer.
            if ( mChildCount > 0) {
                    mChildCount --;
                    return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
		
		public void destroyItem(ViewGroup container, int position, Object object) { 
			// Only detaches the view from the pager; the ImageView stays in the array for later
			// instantiateItem calls.
			container.removeView(adImageViews[position]);//删除页卡  
		}  
		 
		public Object instantiateItem(ViewGroup container, final int position) {  //这个方法用来实例化页卡  
			final ImageView imageView = adImageViews[position];
			
			// Views are reused, so one still attached from an earlier instantiation must be
			// detached, or adding it again would throw because it already has a parent.
			container.removeView(imageView); //先移除可能存在的视图
			if(urls != null) {
				if (position < urls.length) {
					// Pages with a url are not added here. CustomBitmapLoadCallBack adds the view
					// to the container only when its bitmap has loaded or failed, so such a page
					// stays empty until then.
					bitmapUtils.display(imageView, urls[position],new CustomBitmapLoadCallBack(container));
					// urls was filled from adInfoList in the same order, so position picks the ad
					// whose title and web url are passed to AdViewActivity.
					imageView.setOnClickListener(new ImageView.OnClickListener() {
						@Override
						public void onClick(View v) {
							AdInfo adInfo = adInfoList.get(position);
							
							Bundle bundle = new Bundle();
							bundle.putString("ad_title", adInfo.getTitle());
							bundle.putString("url", adInfo.getWeb_url());
							switchActivity(AdViewActivity.class, bundle);					
						}
					});
				} else {
					// Positions past the server list, and every position before loadAD succeeds,
					// show their prepared image at once at child index 0.
					container.addView(imageView,0);
				}
			} else {
				container.addView(imageView,0);
			}
			
			return imageView;  
		}  


    	@Override
    	public int getCount() {  
			return adImageViews.length;  
    	}
    	
    	@Override  
    	public boolean isViewFromObject(View arg0, Object arg1) {  
    		// Pages are the ImageViews themselves, so an identity check is enough.
    		return arg0==arg1;
    	}  
    	

	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the dot at the selected position and resets every other dot; pages and
			// dots share the same five indices.
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[position].setImageResource(R.drawable.indicate_focus);
				 if (position != i) {
					 indicateViews[i].setImageResource(R.drawable.indicate);
				 }
			}
		}
	}
	
}
