/*
 * Builds the home screen for one selected city and community: a five-page ad pager with dot
 * indicators, an eight-cell grid of life-service categories, four recommended-product slots and a
 * list of community activity topics. The selection comes from userAddInfo when it is set and
 * otherwise from mLocalStorage. When nothing is stored, getCity and getCommunity pick the first
 * city and then that city's first community. Once a community is known, getLifeClasses,
 * loadRecommend and getCommunityActivity each send their own request and redraw their own section
 * when the answer arrives; defaultAdView does the same through loadAD while no ads are held.
 * Pull-to-refresh, the city and community pickers and GetDataTask rerun this chain, and the
 * refresh spinner is stopped from the callbacks that end it.
 */
package com.garvolor.apps.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.activity.AdViewActivity;
import com.garvolor.apps.activity.AlertDialogList;
import com.garvolor.apps.activity.CitySelectionActivity;
import com.garvolor.apps.activity.ComplaintActivity;
import com.garvolor.apps.activity.FeeActivity;
import com.garvolor.apps.activity.NeighborByTopicActivity;
import com.garvolor.apps.activity.NewHouseActivity;
import com.garvolor.apps.activity.NoticeActivity;
import com.garvolor.apps.activity.OldHouseActivity;
import com.garvolor.apps.activity.ProductInfoActivity;
import com.garvolor.apps.activity.RepairActivity;
import com.garvolor.apps.activity.StoreClassesActivity;
import com.garvolor.apps.activity.StoreListActivity;
import com.garvolor.apps.entity.AdInfo;
import com.garvolor.apps.entity.City;
import com.garvolor.apps.entity.Community;
import com.garvolor.apps.entity.LifeClasses;
import com.garvolor.apps.entity.Recommend;
import com.garvolor.apps.entity.Topic;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ViewUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing the home screen; it is its own click listener for the title-bar controls and
 * the four service buttons.
 */
@SuppressLint("ResourceAsColor")
public class HomeFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Host activity captured in onCreate; it is the Context for every view built in code and for
	 * the HTTP result checks.
	 */
	private Activity activity;
	/**
	 * Root inflated in onCreateView; initView finds every child through it, so initView can only
	 * run after the inflate.
	 */
	private View view;
	// 底部小点的图片
	private ImageView[] indicateViews = null;
	// 轮播图片
	private ImageView[] adImageViews = null;
	/**
	 * initView sets the height of ad_layout and ad_viewpager from the screen width; ad_indicate
	 * holds the five dots built by initIndicate.
	 */
	private ViewPager ad_viewpager;
	private LinearLayout ad_indicate;
	private RelativeLayout ad_layout;
	/**
	 * Its refresh listener reruns the loading chain; getCity, getCommunityActivity and GetDataTask
	 * call onRefreshComplete to hide the spinner.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	// 存放轮播图片的地址
	private String ad_path = Constants.AD_CACHE;

	/**
	 * The two grid rows that hold the eight category cells, four per row; the four recommend
	 * layouts; the topic list container; and the four service buttons handled in onClick.
	 */
	private LinearLayout myCommunity1_layout,myCommunity2_layout,
	today_recommend1_layout,today_recommend2_layout,today_recommend3_layout,
	today_recommend4_layout,community_layout,notice_btn,complaint_btn,repair_btn,fee_btn;
	/**
	 * The four recommend slots in order; loadRecommend puts recommendList item i into slot i after
	 * clearing all four.
	 */
	private LinearLayout[] recommendViewList;
	/**
	 * Colors resolved in onStart and applied when initPromotion and initCommunity build rows.
	 */
	private int white,home_gray_bg,actionbar_theme_color,theme,gray;

	/**
	 * leftButton shows the city name and opens city selection; titleText shows the community name,
	 * and tapping titlelayout opens the community picker.
	 */
	private TextView leftButton,titleText;
	private LinearLayout titlelayout;
	//小区数据
	private List<City> listCity;
	/**
	 * Communities of the current city; getCommunity uses only the first entry as the selected
	 * community.
	 */
	private List<Community> listCommunity;
	//推荐数据
	private List<Recommend> recommendList;
	//小区活动数据
	private List<Topic> listNeighbor;
	/**
	 * Icon and label views of the category grid in cell order; initMycommunity clears and refills
	 * both on each rebuild.
	 */
	private List<ImageView> communityImgList;
	private List<TextView> communityTextList;
	//使用ViewPager显示广告
	private MyViewPagerAdapter adapter;  
	/**
	 * Image loader that caches under ad_path, configured in onCreate; it loads topic images,
	 * product icons and ad pages.
	 */
	private BitmapUtils bitmapUtils;
	
	/**
	 * Aspect ratios: 540 by 300 for promotion images, so height is width times 300/540, and 100 by
	 * 100 for topic thumbnails, which come out square.
	 */
	private static final  double WIDTH = 540,HEIGHT = 300,WIDTH_COMMUNITY =100,HEIGHT_COMMUNITY=100;
	//获取城市列表
	private static final String URL_CITY = "address/getCityList"; 
	//获取小区列表
	private static final String URL_COMMUNITY = "community/getCommunityList"; 
	//获取推荐列表
	private static final String URL_RECOMMEND = "mkt/promo/getRecommend";  
	//获取小区活动
	private static final String URL_COMMUNITY_ACTIVITY = "bbs/queryPromoList";
	//获取小区生活分类
	private static final String URL_TYPE = "mkt/store/queryStoreClasses";
	//获取轮播广告
	private static final String URL_AD = "adinfo/getAdByCommunity";
	
	/**
	 * lifeNames and lifeIDs are parallel arrays of seven categories, set to defaults in onCreate
	 * and replaced by getLifeClasses; urls holds the ad image urls in adInfoList order, or is null
	 * while no server ads are held.
	 */
	private String[] lifeNames,urls;
	private int[] lifeIDs;
	/**
	 * -1 means no community has been chosen yet; initView and the refresh listener then start from
	 * getCity.
	 */
	private int community_id = -1;
	/**
	 * select_city holds the flag as read once in initView; when it is "1" the stored city's
	 * communities are fetched and the stored flag is set back to "0".
	 */
	private String community_name = null,city_id=null,city_name=null,select_city;
	/**
	 * Ads from the last loadAD answer; null makes defaultAdView rebuild the pages from the
	 * database cache and request again, so city and community switches set it to null.
	 */
	private List<AdInfo> adInfoList;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "HomeFragment";
	@Override
	public void onStart() {
		super.onStart();
		white = getResources().getColor(R.color.white);
		home_gray_bg = getResources().getColor(R.color.home_gray_bg);
		actionbar_theme_color = getResources().getColor(R.color.actionbar_theme_color);
		theme = getResources().getColor(R.color.theme); 
		gray = getResources().getColor(R.color.gray); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Both arrays have five slots. The pager count comes from adImageViews.length and
		// onPageSelected indexes indicateViews by page, so the two sizes must stay equal.
		indicateViews = new ImageView[5];
		adImageViews = new ImageView[5];
		
		listCity = new ArrayList<City>();
		listCommunity = new ArrayList<Community>();
		recommendList = new ArrayList<Recommend>();
		communityImgList = new ArrayList<ImageView>();
		communityTextList = new ArrayList<TextView>();
		listNeighbor = new ArrayList<Topic>();
		// These defaults stay until getLifeClasses returns at least seven classes; for cells after
		// the first two, the id also picks the icon drawable named life_ plus the id.
		lifeNames = new String[]{"新房","二手房","家政","代驾","餐饮","教育","运动"}; 
		lifeIDs = new int[] {1,2,3,4,5,6,7 };
		
		bitmapUtils = BitmapHelp.getBitmapUtils(activity,ad_path);
		// RGB_565 stores two bytes per pixel instead of four, which halves the memory of decoded
		// bitmaps.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//setting image quality   
		// Decoded bitmaps are capped at the screen size divided by 3, e.g. a 1080 by 1920 screen
		// gives 360 by 640.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity).scaleDown(3));//設置bitmap大小   
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView and initEvent both read this field, so they must follow the inflate; initView
		// also starts the first data load.
		view = inflater.inflate(R.layout.fragment_home, null);
		initView();
		initEvent();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		// 从城市选择（CitySelectionActivity）回来：select_city 为 "1" 时加载所选城市的小区，广告随之重新加载
		if(null==userAddInfo && "1".equals(mLocalStorage.getString("select_city", null))) {
			// Setting the flag back to "0" makes this reload run once per city selection.
			mLocalStorage.putString("select_city", "0");
			// Nulling the ads makes the defaultAdView call that getCommunity reaches rebuild from
			// the cache and fetch the new community's ads.
			adInfoList = null;
			city_name = mLocalStorage.getString("city_name", null);
			city_id = mLocalStorage.getString("city_id", null);
			leftButton.setText(city_name);
			getCommunity(city_id);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	
	/**
	 * 设置响应
	 */
	private void initEvent() {
		// Pull-to-refresh repeats the branch initView takes: with no stored community it picks a
		// city; when the select_city value read in initView is "1" it refetches communities;
		// otherwise it reloads all four sections for the known community. When userAddInfo is set,
		// its ids are used instead.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				/**
				 * 初始化右标题栏信息
				 */
				if(null==userAddInfo) {
					if (community_id == -1) {
						getCity();
					} else {
						if(select_city!=null && select_city.equals("1")){
							mLocalStorage.putString("select_city", "0");
							leftButton.setText(city_name);
							getCommunity(city_id);
						} else {
							leftButton.setText(city_name);
							titleText.setText(community_name);
							getLifeClasses();
							defaultAdView(community_id);
							loadRecommend(0,4,1,community_id);
							getCommunityActivity(0,3,community_id);
						}
					}
				} else {
					// With userAddInfo set, its city and community override the stored ones, and
					// onClick does not offer city selection.
					leftButton.setText(userAddInfo.getCity_name());
					titleText.setText(userAddInfo.getCommunity_name());
					getLifeClasses();
					defaultAdView(userAddInfo.getCommunity_id());
					loadRecommend(0, 4, 1, userAddInfo.getCommunity_id());
					getCommunityActivity(0,3,userAddInfo.getCommunity_id());
				}
				
			}
		});
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		myCommunity1_layout = (LinearLayout)view.findViewById(R.id.myCommunity1_layout);
		myCommunity2_layout = (LinearLayout)view.findViewById(R.id.myCommunity2_layout);
		today_recommend1_layout = (LinearLayout)view.findViewById(R.id.today_recommend1_layout);
		today_recommend2_layout = (LinearLayout)view.findViewById(R.id.today_recommend2_layout);
		today_recommend3_layout = (LinearLayout)view.findViewById(R.id.today_recommend3_layout);
		today_recommend4_layout = (LinearLayout)view.findViewById(R.id.today_recommend4_layout);
		// Order matters: loadRecommend puts recommendList item i into recommendViewList[i].
		recommendViewList = new LinearLayout[]{today_recommend1_layout,today_recommend2_layout,today_recommend3_layout,today_recommend4_layout};
		community_layout = (LinearLayout)view.findViewById(R.id.community_layout);
		mPullRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.mPullRefreshScrollView);
		
		/**
		 * 初始化右标题栏
		 */
		leftButton = (TextView)view.findViewById(R.id.leftButton);
		titleText = (TextView)view.findViewById(R.id.title_text);
		titlelayout = (LinearLayout)view.findViewById(R.id.title_layout);
		leftButton.setOnClickListener(this);
		titlelayout.setOnClickListener(this);
		/**
		 * 初始化住宅服务
		 */
		notice_btn = (LinearLayout)view.findViewById(R.id.notice_btn);
		notice_btn.setOnClickListener(this);
		complaint_btn = (LinearLayout)view.findViewById(R.id.complaint_btn);
		complaint_btn.setOnClickListener(this);
		repair_btn = (LinearLayout)view.findViewById(R.id.repair_btn);
		repair_btn.setOnClickListener(this);
		fee_btn = (LinearLayout)view.findViewById(R.id.fee_btn);
		fee_btn.setOnClickListener(this);
		/**
		 * 初始化广告数据
		 */
		ad_layout = (RelativeLayout) view.findViewById(R.id.ad_layout); 
		ad_indicate = (LinearLayout) view.findViewById(R.id.ad_indicate);
		ad_viewpager = (ViewPager) view.findViewById(R.id.ad_viewpager); 
		// The ad area keeps a width-to-height ratio of 75:32, e.g. on a 1080-pixel-wide screen
		// 1080*32/75 gives 460 after integer division; the container and the pager get the same
		// height.
		int adWidth = CommonUtil.getWidthPixels(activity);
		int adHeight = adWidth * 32/75;
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)ad_layout.getLayoutParams();
		layoutparams.height = adHeight; 
		RelativeLayout.LayoutParams viewpagerLayoutparams = (RelativeLayout.LayoutParams)ad_viewpager.getLayoutParams();
		viewpagerLayoutparams.height = adHeight; 
		// initIndicate runs only here because it appends dots to ad_indicate without clearing it
		// first.
		initIndicate();
		initMycommunity();  
		
		//初始化小区活动
		initCommunity(listNeighbor);
		// Selection stored by earlier runs; community_id falls back to -1 when none is stored.
		select_city = mLocalStorage.getString("select_city", null);
		city_name = mLocalStorage.getString("city_name", null);
		city_id = mLocalStorage.getString("city_id", null);
		community_name = mLocalStorage.getString("community_name", null);
		community_id = mLocalStorage.getInt("community_id", -1);
		if(null==userAddInfo) {
			// No stored community: getCity stores the first city and its first community, then
			// loads the sections.
			if (community_id == -1 ) { 
				getCity();
			} else {
				// Flag "1": communities are refetched for the stored city, which replaces the
				// stored community with that city's first one.
				if(select_city!=null && select_city.equals("1")){
					mLocalStorage.putString("select_city", "0");
					leftButton.setText(city_name);
					getCommunity(city_id);
				} else {
					leftButton.setText(city_name);
					titleText.setText(community_name);
					getLifeClasses();
					defaultAdView(community_id);
					loadRecommend(0,4,1,community_id);
					getCommunityActivity(0,3,community_id);
				}
			}
		} else {
			leftButton.setText(userAddInfo.getCity_name());
			titleText.setText(userAddInfo.getCommunity_name());
			getLifeClasses();
			defaultAdView(userAddInfo.getCommunity_id());
			loadRecommend(0, 4, 1, userAddInfo.getCommunity_id());
			getCommunityActivity(0,3,userAddInfo.getCommunity_id());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// City selection is offered only when the selection does not come from userAddInfo;
		// onResume picks up the new city through the select_city flag.
		case R.id.leftButton:
			if(null==userAddInfo) {
				intent = new Intent(activity,CitySelectionActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.title_layout:
			// The community picker needs a known city and community; its answer comes back under
			// request code 1000 and is handled in onActivityResult.
			if(null!=city_id && community_id != -1) {
				intent = new Intent(activity,AlertDialogList.class);
				intent.putExtra("cityId", city_id);
				intent.putExtra("cityName", city_name);
				intent.putExtra("communityId", String.valueOf(community_id));
				intent.putExtra("communityName", community_name);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.notice_btn:
			// Each service button opens its screen through the inherited switchActivity, with no
			// extras.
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
		default:
			break;
		}
	}
	
	/**
	 * 广告补漏
	 * @param community_id
	 */
	private void defaultAdView(int community_id) {
		// A null adInfoList means no server ads have been loaded yet, or a city or community
		// switch has reset them. In that case ads come from the database cache and from local
		// files named ad_path + ad_id + ".png", and loadAD is called. When the list is present it
		// is reused and no request is made. The urls of the old list are dropped, so until loadAD
		// answers no page loads or opens an ad that the new list may not have.
		if(null==adInfoList) {
			urls = null;
			// The cache holds what the last successful loadAD saved, so the pager can show the
			// previous ads before the new answer arrives.
			List<AdInfo> adInfoListCache = dbUtil.findAll(AdInfo.class);
			if (adInfoListCache!=null && adInfoListCache.size()>0) {
				System.out.println("本地广告数据，adInfoListCache---"+adInfoListCache.size());
				
				int width = CommonUtil.getWidthPixels(activity);
				// The decode target is the screen width by a third of it, e.g. 1080 by 360.
				int adHeight = width/3;
				
				// All five pages are filled: page j shows cached ad j when that ad exists and its
				// png is on disk, and the default image otherwise.
				for (int j = 0; j < indicateViews.length; j++) {
					ImageView adImg = new ImageView(activity);
					adImg.setScaleType(ImageView.ScaleType.FIT_XY);
					if(j<adInfoListCache.size()) {
						final AdInfo info = adInfoListCache.get(j);
						// The file is named by ad id, e.g. ad id 7 gives ad_path plus "7.png".
						String path = ad_path + info.getAd_id() + ".png";
						System.out.println("广告--iamge---path---"+path);
						File f = new File(path);
						if (f.exists()) {
							Bitmap bitmap = CommonUtil.convertToBitmap(path, width,adHeight);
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
				// An empty cache falls back to five default-image pages in a fresh array.
				initADView();
			}
			loadAD(community_id);
		} else {
			// Reuses the ads held in memory without a request; a slot whose png is missing gets no
			// image rather than the default.
			System.out.println("adInfoList------"+adInfoList.size());
			int width = CommonUtil.getWidthPixels(activity);
			int adHeight = width/3;
			
			for (int j = 0; j < indicateViews.length; j++) {
				ImageView adImg = new ImageView(activity);
				adImg.setScaleType(ImageView.ScaleType.FIT_XY);
				if(j<adInfoList.size()) {
					final AdInfo info = adInfoList.get(j);
					String path = ad_path + info.getAd_id() + ".png";
					File f = new File(path);
					if (f.exists()) {
						Bitmap bitmap = CommonUtil.convertToBitmap(path, width,adHeight);
						adImg.setImageBitmap(bitmap);
					}
					adImageViews[j] = adImg;
				} else {
					adImg.setImageResource(R.drawable.ad_default);
					adImageViews[j] = adImg;
				}
			}
		}
		// Each call makes a new adapter bound to the current adImageViews array, so the rebuilt
		// pages replace the old ones and the pager restarts at page 0.
		adapter = new MyViewPagerAdapter(adImageViews);
		ad_viewpager.setAdapter(adapter);// 绑定适配器  
		ad_viewpager.setCurrentItem(0);  
		ad_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Replaces adImageViews with five default-image pages; the adapter that defaultAdView creates
	 * afterwards is bound to this new array.
	 */
	private void initADView() {
		adImageViews = new ImageView[5];
		for (int j = 0; j < adImageViews.length; j++) {
			ImageView adImg = new ImageView(activity);
			adImg.setScaleType(ImageView.ScaleType.FIT_XY);
			adImg.setImageResource(R.drawable.ad_default);
			adImageViews[j] = adImg;
		}
	}

	/**
	 * 初始化底部选中的签
	 */
	private void initIndicate() {
		// Creates one dot per ad page and marks the first as selected, to match the pager starting
		// at page 0.
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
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
	 * 初始化我的社区
	 */
	private void initMycommunity() {
		// Both rows and both view lists are cleared first, so a rebuild after getLifeClasses or a
		// selection change does not stack cells.
		myCommunity1_layout.removeAllViews();
		myCommunity2_layout.removeAllViews();
		communityImgList.clear();
		communityTextList.clear();
		// Cells share the row width equally through zero width and weight 1; the divider after
		// each cell is 1dp wide.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
		layoutparams.weight =1 ;
		LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(CommonUtil.dp2px(activity, 1),LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Runs lifeNames.length + 1 times: with seven names that makes eight cells, and the last
		// one is the fixed "more" cell.
		for(int i=0; i<=lifeNames.length; i++) { 
			//LinearLayout
			LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(layoutparams);
			layout.setPadding(CommonUtil.dp2px(activity, 8), CommonUtil.dp2px(activity, 8), CommonUtil.dp2px(activity, 8), CommonUtil.dp2px(activity, 8));
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setEnabled(true);
			layout.setBackgroundResource(R.drawable.home_selector_grid);
			
			// index is captured per cell. The handler sends the last cell to the class list, cells
			// 0 and 1 to the two house screens, and every other cell to StoreListActivity with
			// that cell's id and name.
			final int index = i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(index==lifeNames.length) {
						System.out.println("----lifeNames---"+"更多");
						switchActivity(StoreClassesActivity.class);
					} else if(index==0) {
						switchActivity(NewHouseActivity.class);
					} else if(index==1) {
						switchActivity(OldHouseActivity.class);
					} else {
						System.out.println("----lifeNames---"+lifeNames[index]);
						Bundle bundle = new Bundle();
						bundle.putInt("classes_id", lifeIDs[index]);
						bundle.putString("classes_name", lifeNames[index]);
						switchActivity(StoreListActivity.class,bundle);
					}
				}
			});
			//View
			View lineView = new View(activity);
			lineView.setLayoutParams(viewparams);
			lineView.setBackgroundResource(R.color.home_line_color);
			//logo
			if (i <4) {
				myCommunity1_layout.addView(layout);
				myCommunity1_layout.addView(lineView);
			} else {
				myCommunity2_layout.addView(layout);
				myCommunity2_layout.addView(lineView);
			}
			
			ImageView image = new ImageView(activity);
			image.setLayoutParams(btnparams);
			if(i==lifeNames.length) {
				image.setBackgroundResource(R.drawable.life_more);
			}else if(i==0) {
				image.setBackgroundResource(R.drawable.life_1);
			}else if( i==1) {
				image.setBackgroundResource(R.drawable.life_2);
			}
			else {
				// Icons for cell 2 and later are looked up by name from the category id, e.g. id 5
				// gives drawable life_5.
				String imageName = "life_"+lifeIDs[i];
				image.setBackgroundResource(CommonUtil.getResIdByName(activity, imageName, "drawable"));
			}
			layout.addView(image);
			communityImgList.add(image);
			//text
			TextView text = new TextView(activity);
			text.setLayoutParams(textparams);
			// Cells 0 and 1 keep fixed labels whatever names getLifeClasses returns.
			if(i==lifeNames.length) {
				text.setText("更多");
			} else if(i==0) {
				text.setText("新房");
			}
			else if( i==1) {
				text.setText("租售房");
			}
			else {
				text.setText(lifeNames[i]);
			}
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			ViewUtil.setTextColor(activity, text, R.color.label_text_color);
			layout.addView(text);
			communityTextList.add(text); 
		}
	}
	
	/**
	 * 初始化时尚推荐
	 */
	private void initPromotion() {
		// Builds four placeholder product tiles, two in each of the first two recommend layouts;
		// tapping a tile opens the product at the same index of recommendList when that index
		// exists.
		today_recommend1_layout.removeAllViews();
		today_recommend2_layout.removeAllViews();
		today_recommend3_layout.removeAllViews();
		today_recommend4_layout.removeAllViews();
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		layoutparams.weight =1 ;
		
		LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(CommonUtil.dp2px(activity, 1),LayoutParams.MATCH_PARENT);
		// Tile width is half the screen minus one pixel, e.g. 1080/2-1 = 539; height keeps the
		// 300:540 ratio, so 300*539/540 ≈ 299.4, cut to 299.
		double width = CommonUtil.getWidthPixels(activity)/2-1;
		double height = HEIGHT*width/WIDTH;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width,(int)height);
		int[] imageList = new int[]{R.drawable.image_default_long,R.drawable.image_default_long,R.drawable.image_default_long,R.drawable.image_default_long};
		
		for (int i = 0; i < 4; i++) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(layoutparams); 
			layout.setBackgroundColor(white);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The tag holds the tile index, which the click handler compares with
			// recommendList.size().
			layout.setTag(i);
			layout.setEnabled(true);
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Integer.valueOf(layout.getTag().toString())<recommendList.size()) {
						Bundle bundle = new Bundle();
						bundle.putString("product_id",String.valueOf(recommendList.get(Integer.valueOf(layout.getTag().toString())).getProduct_id()));
						switchActivity(ProductInfoActivity.class,bundle);
					}
					
				}
			});
			
			//logo
			ImageView image = new ImageView(activity);
			image.setImageResource(imageList[i]);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(params);
			layout.addView(image);
			//View
			View lineView = new View(activity);
			lineView.setLayoutParams(viewparams);
			lineView.setBackgroundResource(R.color.home_line_color);
			// Tiles 0 and 1 go into the first recommend layout and tiles 2 and 3 into the second,
			// each followed by a divider.
			if (i < 2) {
				today_recommend1_layout.addView(layout);
				today_recommend1_layout.addView(lineView);
			} else {
				today_recommend2_layout.addView(layout);
				today_recommend2_layout.addView(lineView);
			}
		}
		
	}

	/**
	 * 初始化小区活动
	 */
	private void initCommunity(List<Topic> listNeighbor) {
		// The topic list is rebuilt from scratch; an empty list leaves the container empty.
		community_layout.removeAllViews();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(0, CommonUtil.dp2px(activity, 4), 0, CommonUtil.dp2px(activity, 4));
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
		textparams.weight =1 ;
		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(CommonUtil.dp2px(activity, 2),LayoutParams.MATCH_PARENT);
		// Thumbnails are a quarter of the screen wide and square, e.g. 1080/4 = 270 by 270.
		double width = CommonUtil.getWidthPixels(activity)/4;
		double height = HEIGHT_COMMUNITY*width/WIDTH_COMMUNITY;
		LinearLayout.LayoutParams customparams = new LinearLayout.LayoutParams((int)width,(int)height);
		
		for (int i = 0; i < listNeighbor.size(); i++) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(params); 
			layout.setPadding(CommonUtil.dp2px(activity, 4), CommonUtil.dp2px(activity, 4), CommonUtil.dp2px(activity, 4),CommonUtil.dp2px(activity, 4));
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setBackgroundColor(home_gray_bg);
			
			LinearLayout imagelayout = new LinearLayout(activity);
			imagelayout.setLayoutParams(imageparams); 
			imagelayout.setOrientation(LinearLayout.HORIZONTAL);
			View view = new View(activity);
			view.setLayoutParams(viewparams);
			view.setBackgroundColor(actionbar_theme_color);
			final ImageView image = new ImageView(activity);
			image.setLayoutParams(customparams);
			image.setImageResource(R.drawable.image_default_long);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image url is kept in the tag so the click handler can pass it on; the title's
			// tag holds the topic id in the same way.
			image.setTag(listNeighbor.get(i).getImage_url());
			bitmapUtils.display(image, listNeighbor.get(i).getImage_url(), new com.garvolor.apps.util.CustomBitmapLoadCallBack());
			
			imagelayout.addView(view);
			imagelayout.addView(image);
			layout.addView(imagelayout);
			LinearLayout textlayout = new LinearLayout(activity);
			textlayout.setLayoutParams(textparams);
			textlayout.setOrientation(LinearLayout.VERTICAL);
			textlayout.setPadding(CommonUtil.dp2px(activity, 8), 0, 0, 0);
			final TextView title = new TextView(activity);
			title.setLayoutParams(layoutparams);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setTextColor(theme);
			title.setText(listNeighbor.get(i).getTopic_title());
			title.setTag(listNeighbor.get(i).getTopic_id());
			title.setTextSize(14);
			final TextView content = new TextView(activity);
			content.setLayoutParams(layoutparams);
			content.setTextColor(gray);
			content.setMaxLines(5);
			content.setEllipsize(TextUtils.TruncateAt.END);
			content.setText(listNeighbor.get(i).getTopic_content());
			content.setTextSize(12);
			textlayout.addView(title);
			textlayout.addView(content);
			layout.addView(textlayout);
			// A tap opens the topic screen with the id, image url, title and content read back
			// from this row's views.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("topics_id", title.getTag().toString());
					intent.putExtra("topics_url", image.getTag().toString());
					intent.putExtra("topics_name", title.getText().toString());
					intent.putExtra("topics_content", content.getText().toString());
					intent.setClass(getActivity(), NeighborByTopicActivity.class);
					startActivity(intent);
				}
			});
			community_layout.addView(layout);
		}
	}
	
	/**
	 * This is the pager-only callback. Other image loads in this class name
	 * com.garvolor.apps.util.CustomBitmapLoadCallBack in full, so they don't pick up this inner
	 * class, which adds views to a container.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		/**
		 * container is the pager given to instantiateItem; both load callbacks attach the ad view
		 * to it.
		 */
		private ViewGroup container;  
		public CustomBitmapLoadCallBack(  ViewGroup container) {  
			this.container = container;  
		}  
		@Override  
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {  
			fadeInDisplay(container,bitmap);  
			// This attaches the loaded view to the pager container given to the constructor. Here
			// and in onLoadFailed an ad page with a url joins the pager.
			this.container.addView(container);  
		}  

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			// A failed load still attaches the page, so the pager slot gets a view; the superclass
			// handles the failure drawable first.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}

		/**
		 * Progress is ignored; the page stays detached until loading ends.
		 */
		@Override  
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {  
		}  
	}

	//显示图片
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Sets the bitmap and stretches it to fill the page with FIT_XY.
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * 获取城市
	 */
	private void getCity() {
		// Starts the chain when nothing is stored; only the first city returned is used.
		HttpUtil.callService(URL_CITY, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				mPullRefreshScrollView.onRefreshComplete();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response is parsed twice: once for the result check and once to read the
				// d_city_info array.
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(responseInfo.result))) { 
					JSONObject obj = JSON.parseObject(responseInfo.result);
					listCity = JSON.parseArray(obj.getString("d_city_info"),City.class);
					if (listCity != null && listCity.size() > 0) {
						city_name = listCity.get(0).getCity_name();
						city_id = listCity.get(0).getCity_code();
						mLocalStorage.putString("city_name", city_name);
						mLocalStorage.putString("city_id", city_id);
						leftButton.setText(city_name);
						// Returns early so the spinner stays up; getCommunityActivity, later in
						// the chain, completes the refresh.
						getCommunity(city_id);
						return;
					}
				}
				// Reached after a failed check or an empty city list; nothing more loads, so the
				// refresh ends here.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});	
	}
	
	/**
	 * 获取社区
	 * @param cityCode
	 */
	private void getCommunity(String cityCode) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("city", String.valueOf(cityCode));  
		HttpUtil.callService(URL_COMMUNITY, JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(responseInfo.result))) { 
					JSONObject obj = JSON.parseObject(responseInfo.result);
					listCommunity = JSON.parseArray(obj.getString("bs_community_info"),Community.class);
					// The first community becomes the selection, is stored, and drives all four
					// section loads; defaultAdView fetches this community's ads only when
					// adInfoList is already null.
					if (listCommunity != null && listCommunity.size() > 0) {
						community_name = listCommunity.get(0).getCommunity_name();
						community_id = listCommunity.get(0).getCommunity_id();
						mLocalStorage.putString("community_name", community_name);
						mLocalStorage.putInt("community_id", community_id);
						titleText.setText(community_name);
						getLifeClasses();
						defaultAdView(community_id);
						
						loadRecommend(0,4,1,community_id);
						getCommunityActivity(0,3,community_id);
					}
				}
			}
		});	
	}
	
	/**
	 * 获取推荐
	 */
	private void loadRecommend(int start_num,int query_num,int classes_id,int community_id) {
		// The request body carries community_id only.
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));  
		HttpUtil.callService(URL_RECOMMEND, JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(responseInfo.result))) { 
					JSONObject obj = JSON.parseObject(responseInfo.result);
					recommendList = JSON.parseArray(obj.getString("mkt_product_info"),Recommend.class);
					// A missing array becomes an empty list, so the size checks that follow and
					// the taps in initPromotion see zero items.
					if (recommendList == null) {
						recommendList = new ArrayList<Recommend>();
					}
					// All four slots are emptied and lose their click handler before filling, so
					// an answer with fewer items leaves the remaining slots blank and not
					// clickable.
					for (int i = 0; i < recommendViewList.length; i++) {
						recommendViewList[i].removeAllViews();
						recommendViewList[i].setOnClickListener(null);
					}
					if (recommendList != null && recommendList.size() > 0) {
						// The stored Recommend table is replaced by the new list only when the
						// list is non-empty.
						dbUtil.deleteAll(Recommend.class);
						dbUtil.saveAllObj(recommendList);
						// At most four items are shown, because the loop stops at the shorter of
						// the list and the slot array.
						for (int i = 0; i < recommendList.size() && i < recommendViewList.length; i++) { 
							final Recommend recommend = recommendList.get(i);
							View recommendView = LayoutInflater.from(activity).inflate(R.layout.view_recommend, null);
							TextView product_name_text = (TextView)recommendView.findViewById(R.id.product_name_text);
							product_name_text.setText(recommend.getProduct_name());
							TextView real_price_text = (TextView)recommendView.findViewById(R.id.real_price_text);
							// Prices go through currencyFormatToYuan with a yuan sign in front;
							// the list price below is drawn struck through.
							real_price_text.setText("￥"+CommonUtil.currencyFormatToYuan(recommend.getReal_price())); 
							TextView unit_price_text = (TextView)recommendView.findViewById(R.id.unit_price_text);
							unit_price_text.setText("￥"+CommonUtil.currencyFormatToYuan(recommend.getProduct_price())); 
							unit_price_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							ImageView product_image = (ImageView)recommendView.findViewById(R.id.product_image);
							bitmapUtils.display(product_image, recommend.getProduct_icon(), new com.garvolor.apps.util.CustomBitmapLoadCallBack());
							recommendViewList[i].removeAllViews();
							recommendViewList[i].addView(recommendView);
							recommendViewList[i].setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									Bundle bundle = new Bundle();
									bundle.putString("product_id",String.valueOf(recommend.getProduct_id()));
									switchActivity(ProductInfoActivity.class,bundle);
								}
							});
						}
					}
				}
			}
		});	
	}
	
	/**
	 * 获取社区生活
	 */
	private void getLifeClasses() {
		// Asks for the first seven classes; the grid is rebuilt only when at least seven come
		// back, and otherwise the current names and ids stay.
		Map<String, String> param = new HashMap<String, String>();
		param.put("start_num", "0");  
		param.put("query_num", "7");  
		HttpUtil.callService(URL_TYPE, JSON.toJSONString(param),new RequestCallBack<String>() {
			// A failed request leaves the grid unchanged.
			@Override
			public void onFailure(HttpException exception, String msg) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(responseInfo.result))) { 
					JSONObject obj = JSON.parseObject(responseInfo.result);
					List<LifeClasses> list = JSON.parseArray(obj.getString("mkt_store_classes"),LifeClasses.class);
					if (list != null && list.size() > 0) {
						if(list.size()>=7) {
							lifeNames = new String[7];
							lifeIDs = new int[7];
							for (int i = 0; i < list.size(); i++) {
								LifeClasses classes = list.get(i);
								// Entries past the seventh are ignored, e.g. ten classes fill
								// slots 0 to 6.
								if(i>=7)break;
								lifeNames[i] = classes.getClasses_name();
								lifeIDs[i] = classes.getClasses_id();
							}
							initMycommunity();
						}
					}
				}
			}
		});	
	}
	
	/**
	 * 获取广告栏数据
	 */
	private void loadAD(int community_id) {
		// Only defaultAdView calls this, and only while no ads are held.
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));  
		HttpUtil.callService(URL_AD, JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("广告--arg0.result---"+ responseInfo.result);
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(responseInfo.result))) { 
					JSONObject obj = JSON.parseObject(responseInfo.result);
					adInfoList = JSON.parseArray(obj.getString("ad_info"),AdInfo.class);
					// An empty or missing ad array keeps the old cache and leaves urls null, so
					// the pages stay as defaultAdView built them.
					if (adInfoList != null && adInfoList.size() > 0) {
						dbUtil.deleteAll(AdInfo.class);
						dbUtil.saveAllObj(adInfoList);
						// urls[i] matches adInfoList item i; instantiateItem and the tap handler
						// depend on that alignment.
						urls = new String[adInfoList.size()];
						
						for (int i = 0; i < adInfoList.size(); i++) {
							final AdInfo info = adInfoList.get(i);
							urls[i] = info.getImage_url();
						}
						// Through the adapter's override, this makes the pager re-create every
						// page, so instantiateItem sees the new urls.
						adapter.notifyDataSetChanged();//通知数据有变化
					}
				}
			}
		});	
	}
	
	/**
	 * 获取社区活动
	 * @param start_num
	 * @param query_num
	 * @param community_id
	 */
	private void getCommunityActivity(int start_num,int query_num,int community_id) {
		// The refresh is completed on failure and after any answer, so this call ends a normal
		// reload chain.
		Map<String, String> param = new HashMap<String, String>();
		param.put("start_num", String.valueOf(start_num));  
		param.put("query_num", String.valueOf(query_num));  
		param.put("community_id", String.valueOf(community_id));  
		HttpUtil.callService(URL_COMMUNITY_ACTIVITY, JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				mPullRefreshScrollView.onRefreshComplete();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "---返回参数---" + responseInfo.result);
				if (HttpUtil.checkResultNoHint(activity, JSON.parseObject(responseInfo.result))) { 
					JSONObject obj = JSON.parseObject(responseInfo.result);
					listNeighbor = JSON.parseArray(obj.getString("forum_promo"),Topic.class);
					// A missing array becomes an empty list; an empty answer leaves the previous
					// topics on screen.
					if (listNeighbor == null) {
						listNeighbor = new ArrayList<Topic>();
					}
					if (listNeighbor != null && listNeighbor.size() > 0) {
						initCommunity(listNeighbor);
					}
				} 
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result reloads nothing.
		if(resultCode==Activity.RESULT_CANCELED) {
			return;
		}
		// Request code 1004 rereads the whole selection from storage, and 1000 takes it from the
		// picker's extras; both clear topics and recommendations, pass the values to GetDataTask
		// and show the spinner.
		switch (requestCode) {
		case 1004:
			Log.e("rr","HOME---------------------");
			// The view work runs only while the fragment is attached.
			if(isAdded()) {
				listNeighbor.clear();
				recommendList.clear();
				
				city_name = mLocalStorage.getString("city_name", null);
				city_id = mLocalStorage.getString("city_id", null);
				community_name = mLocalStorage.getString("community_name", null);
				community_id = mLocalStorage.getInt("community_id", -1);
				leftButton.setText(city_name);
				titleText.setText(community_name);
				new GetDataTask().execute(city_name,city_id,community_name,String.valueOf(community_id));
				mPullRefreshScrollView.setRefreshing(true);
			}
			break;
			case 1000:
				listNeighbor.clear();
				recommendList.clear();
				String cityName = data.getStringExtra("cityName");
				String cityId = data.getStringExtra("cityId");
				
				String communityName = data.getStringExtra("communityName"); 
				String communityId = data.getStringExtra("communityId");
				leftButton.setText(cityName);
				// The ids are also kept in the views' tags.
				leftButton.setTag(cityId);
				titleText.setText(communityName);
				titleText.setTag(communityId);
				new GetDataTask().execute(cityName,cityId,communityName,communityId);
				mPullRefreshScrollView.setRefreshing(true);
			break;
		}
	}

	/**
	 * ViewPager的监听器 
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{ 

		/**
		 * Marks the selected dot and resets the rest, e.g. page 2 of 5 leaves dot 2 focused and
		 * dots 0, 1, 3 and 4 plain; position must be below indicateViews.length.
		 */
		public void onPageSelected(int position) { 
			for (int i = 0; i < indicateViews.length; i++) { 
				indicateViews[position].setImageResource(R.drawable.indicate_focus);
				if (position != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			} 
		} 

		@Override 
		public void onPageScrollStateChanged(int arg0) { 
		} 

		@Override 
		public void onPageScrolled(int arg0, float arg1, int arg2) { 
		} 
	} 

	/**
	 * Pages are the ImageViews it is given. A page with a url loads through bitmapUtils and is
	 * attached by the callback; any other page is attached directly.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{ 
		private ImageView[] adImageViews; 
		//私有属性，包含所有Item视图的数组
		MyViewPagerAdapter(ImageView[] listViews){
			//绑定数组
			adImageViews = listViews;
		}
		//销毁Item的回调
		//position 将要销毁的item的位置
		//object 是instantiateItem()回调的返回值
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position from the array; the object argument is the same view, since
			// instantiateItem returns the view itself.
			container.removeView(adImageViews[position]);
		}
		//实例化Item的回调
		//position 将要实例化的item的位置
		//该函数的返回值是position位置所对应的item view对象
		@SuppressWarnings("deprecation") 
		@Override 
		public Object instantiateItem(ViewGroup container, final int position) { 
			// The view is detached before use because Android throws when a view that still has a
			// parent is added again, which would happen when the same page is instantiated twice.
			ImageView imageView = adImageViews[position];
			//利用bitmapUtils框架绘制图片到ImageView  
			container.removeView(imageView);
			if(urls!=null) {
				if(position<urls.length) {
					// A page with a url is not added to the container here.
					// CustomBitmapLoadCallBack adds it once the bitmap has loaded or failed, so
					// until then the page has no view on screen.
					bitmapUtils.display(imageView, urls[position], new CustomBitmapLoadCallBack(container));
					//设置点击事件
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position indexes both adInfoList and urls. loadAD fills both from
							// the same list in the same order. A tap is ignored while adInfoList
							// has been reset and no longer matches urls.
							if (adInfoList == null || position >= adInfoList.size()) {
								return;
							}
							final AdInfo adInfo = adInfoList.get(position);
							
							// The web url is normalized through CommonUtil.getUrl and written back
							// into the AdInfo before use.
							adInfo.setWeb_url(CommonUtil.getUrl( adInfo.getWeb_url()));
							
							int ad_type = adInfo.getAd_type();
							// Types 1 and 4 open the web view with the title and url, type 2 the
							// topic screen and type 3 the product screen; any other type does
							// nothing.
							if(ad_type==1 || ad_type==4) {
								Bundle bundle = new Bundle();
								bundle.putString("ad_title", adInfo.getAd_title());
								bundle.putString("url", adInfo.getWeb_url());
								switchActivity(AdViewActivity.class,bundle);
							} else {
								if(ad_type==2) {
									Intent intent = new Intent();
									intent.putExtra("topics_id", adInfo.getTopics_id());
									intent.putExtra("topics_url", adInfo.getTopics_icon());
									intent.putExtra("topics_name", adInfo.getTopics_title());
									intent.putExtra("topics_content", adInfo.getTopics_content());
									intent.setClass(getActivity(), NeighborByTopicActivity.class);
									startActivity(intent); 
								} 
								else if(ad_type==3) {
									Bundle bundle = new Bundle();
									bundle.putString("product_id", adInfo.getProduct_id());
									switchActivity(ProductInfoActivity.class,bundle);
								}
							}
						}
					});
					
				} else {
					// Pages beyond the url count, or every page when urls is null, are attached at
					// once with whatever image they hold.
					container.addView(imageView, 0); 
				}
				
			} else {
				container.addView(imageView, 0); 
			}
			
			return imageView; 
		} 
		@Override 
		public int getCount() { 
			// The count is the array length, five here, whatever the number of ads.
			return adImageViews.length; 
		} 
		@Override 
		public boolean isViewFromObject(View arg0, Object arg1) { 
			// Pages are keyed by the view itself.
			return arg0 == arg1; 
		} 

		/**
		 * Counts down the getItemPosition calls that must still report POSITION_NONE after a data
		 * change.
		 */
		private int mChildCount = 0;
		
		@Override
		public void notifyDataSetChanged() {
			// Set before the superclass call, because that call asks getItemPosition about each
			// live page.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			int position;

			 // The first mChildCount calls return POSITION_NONE, so the pager destroys and
			 // re-creates those pages; e.g. with 5 pages the next 5 calls return NONE, after which
			 // the default answer applies.
			 if (mChildCount > 0) {
				mChildCount--;
				position = POSITION_NONE;
			 } else {
				 position = super.getItemPosition(object);
			 }
			 return position;
		}
	}
	
	
	/**
	 * Applies a picked city or community in the background after a one-second pause, then reloads
	 * on the main thread in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<String, Void,String> {
		@Override
		protected String doInBackground(String... params) {
			String arg = null;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
			// Compared with storage: a different city id stores the new city and returns "1";
			// otherwise a different community id stores that community and returns "2"; no change
			// returns null. E.g. same city with community 5 changed to 8 gives "2".
			if(!params[1].equals(mLocalStorage.getString("city_id", null))) {
				city_name = params[0];
				city_id = params[1];
				mLocalStorage.putString("city_name", city_name);
				mLocalStorage.putString("city_id", city_id);
				arg = "1";
			} else if(!params[3].equals(String.valueOf(mLocalStorage.getInt("community_id", -1)))) {
				community_name = params[2];
				community_id = Integer.valueOf(params[3]);
				mLocalStorage.putString("community_name", community_name);
				mLocalStorage.putInt("community_id", community_id);
				arg = "2";
			}
			return arg;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result); 
			// The spinner stops first whatever changed; a null result reloads nothing.
			mPullRefreshScrollView.onRefreshComplete();
			if(null!=result && result.equals("1")) {
				// City change: ads are reset, the grid and topic list are rebuilt from current
				// data, and communities are fetched, which selects the city's first community and
				// reloads the sections.
				adInfoList = null;
				initMycommunity();
				initCommunity(listNeighbor);
				leftButton.setText(city_name);
				getCommunity(mLocalStorage.getString("city_id", null));
				
			}else if(null!=result && result.equals("2")) {
				// Community change: ads are reset and the four sections reload for the new
				// community_id.
				adInfoList = null;
				initMycommunity();
				initCommunity(listNeighbor);
				getLifeClasses();
				
				defaultAdView(community_id);
				loadRecommend(0, 4, 1, community_id);
				getCommunityActivity(0,3,community_id);
			}
		}	
	}
}
