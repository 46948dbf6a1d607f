/*
 * Shows two paged house listings, one for sale and one for rent, with a header radio group that
 * swaps between two inflated content views. Each content view has filter tabs, a pull-to-refresh
 * list and an empty-result text. Tapping a filter tab opens a drop-down that reuses one ListView
 * and one option list. Picking a row stores its position as that tab's query code and reloads from
 * offset 0. getHouseDate is the one loading path: it posts the filters and a start offset as JSON,
 * then on success replaces or appends to the page list, advances the offset and sets the list's
 * pull mode. selectFlag and selectType tell the drop-down click and the publish result which
 * listing to reload.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.adapter.TextAdapter;
import com.garvolor.apps.entity.RentHouse;
import com.garvolor.apps.entity.SellHouse;
import com.garvolor.apps.util.AnimUtil;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CustomBitmapLoadCallBack;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ViewUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * ClassName: OldHouseActivity.java
 * </p>
 * <p>
 * Description: 二手房出租
 * </p>
 * 
 */
public class OldHouseActivity extends BaseActivity {
	// 页面名称
	private final String mPageName = "OldHouseActivity";
	
	/**
	 * Fields bound to ids inside view_sellhouse or view_renthouse stay null until initSelectView
	 * runs ViewUtils.inject on those inflated views; ViewUtils.inject(this) in onCreate only fills
	 * ids found in the activity layout.
	 */
	@ViewInject(R.id.leftButton)
	private Button backButton;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.sellButton)
	private RadioButton sellButton;
	@ViewInject(R.id.rentButton)
	private RadioButton rentButton;
	@ViewInject(R.id.rightButton)
	private TextView rightButton;
	
	@ViewInject(R.id.content_layout)
	private LinearLayout content_layout;// 内容布局
	@ViewInject(R.id.sell_select_layout)
	private LinearLayout sell_select_layout;// 筛选布局
	@ViewInject(R.id.sellLoadView)
	private LoadingView sellLoadView;
	
	@ViewInject(R.id.querytype1_layout)
	private LinearLayout querytype1_layout;
	@ViewInject(R.id.querytype2_layout)
	private LinearLayout querytype2_layout;
	@ViewInject(R.id.querytype3_layout)
	private LinearLayout querytype3_layout;
	@ViewInject(R.id.querytype1_text)
	private TextView querytype1_text;
	@ViewInject(R.id.querytype2_text)
	private TextView querytype2_text;
	@ViewInject(R.id.querytype3_text)
	private TextView querytype3_text;
	@ViewInject(R.id.arrow1_image)
	private ImageView arrow1_image;
	@ViewInject(R.id.arrow2_image)
	private ImageView arrow2_image;
	@ViewInject(R.id.arrow3_image)
	private ImageView arrow3_image;
	@ViewInject(R.id.sell_select_content_layout)
	private LinearLayout sell_select_content_layout;
	@ViewInject(R.id.sell_select_head_layout)
	private LinearLayout sell_select_head_layout;
	@ViewInject(R.id.sell_selectlist_layout)
	private RelativeLayout sell_selectlist_layout;
	@ViewInject(R.id.sellhouse_listview)
	private PullToRefreshListView sellhouse_listview;// 二手房列表
	@ViewInject(R.id.sell_res_text)
	private TextView sell_res_text;// 二手房查询结果

	@ViewInject(R.id.rent_select_layout)
	private LinearLayout rent_select_layout;
	@ViewInject(R.id.rentLoadView)
	private LoadingView rentLoadView;
	
	@ViewInject(R.id.querytype4_layout)
	private LinearLayout querytype4_layout;
	@ViewInject(R.id.querytype5_layout)
	private LinearLayout querytype5_layout;
	@ViewInject(R.id.querytype4_text)
	private TextView querytype4_text;
	@ViewInject(R.id.querytype5_text)
	private TextView querytype5_text;
	@ViewInject(R.id.arrow4_image)
	private ImageView arrow4_image;
	@ViewInject(R.id.arrow5_image)
	private ImageView arrow5_image;
	@ViewInject(R.id.rent_select_content_layout)
	private LinearLayout rent_select_content_layout;
	@ViewInject(R.id.rent_select_head_layout)
	private LinearLayout rent_select_head_layout;
	@ViewInject(R.id.rent_selectlist_layout)
	private RelativeLayout rent_selectlist_layout;
	@ViewInject(R.id.renthouse_listview)
	private PullToRefreshListView renthouse_listview;// 出租房列表
	@ViewInject(R.id.rent_res_text)
	private TextView rent_res_text;// 查询结果
	/**
	 * Both content views are inflated once and kept while detached from content_layout, so
	 * switching tabs re-attaches the same views with their filter labels and list contents intact.
	 */
	private View sellView;// 二手房内容
	private View rentView;// 出租房内容

	/**
	 * Static and configured in onCreate; the adapters' getView uses it, so the adapters rely on
	 * onCreate having run first.
	 */
	private static BitmapUtils bitmapUtils;// 自定义图片处理
	
	private LayoutInflater mInflater;
	private SellAdapter mSellAdapter;
	/**
	 * Offset of the next sell page, which equals the number of sell rows loaded so far. For
	 * example, a first page of 10 rows makes it 10, a pull-up then sends start_num 10, and a 7-row
	 * reply makes it 17. It is reset to 0 on pull-down and whenever a start_num 0 reply passes the
	 * result check.
	 */
	private int sellStart;
	/**
	 * The same list object is handed to SellAdapter, so clearing or appending here and then
	 * calling notifyDataSetChanged is what refreshes the screen.
	 */
	private List<SellHouse> sellPageList;// 二手房信息
	private RentAdapter mRentAdapter;
	private int rentStart;
	private List<RentHouse> rentPageList;// 出租房信息
	/**
	 * Built on itemList; getSelectList refills that list in place, so this one adapter serves
	 * every filter tab.
	 */
	private TextAdapter textAdapter;
	/**
	 * One drop-down list is shared by all five tabs and moved between sell_select_layout and
	 * rent_select_layout. Because a view can have only one parent, both containers are emptied
	 * before it is added.
	 */
	private ListView selectListView;
	private List<String> itemList;
	// 接口地址
	private static final String URL_HOUSE_SELL = "house/sell/queryHouseSellList";
	private static final String URL_HOUSE_RENT = "house/rent/queryHouseRentList";
	
	/**
	 * Each query type holds the chosen row position and is sent unchanged as the filter code; 0 is
	 * the "不限" row. For example, picking "70~90平米" (row 3) sends build_area "3".
	 */
	private int queryType1 = 0;// 查询条件-面积
	private int queryType2 = 0;// 查询条件-室
	private int queryType3 = 0;// 查询条件-价格
	
	private int queryType4 = 0;// 查询条件-室
	private int queryType5 = 0;// 查询条件-价格

	/**
	 * 1 to 3 mean a sell tab opened the drop-down, and 4 or 5 mean a rent tab; getSelectList sets
	 * it and the drop-down row click reads it.
	 */
	private int selectFlag = 0;// 筛选标志
	/**
	 * Set on each radio switch; it is passed to ReleaseHouseActivity and picks which listing
	 * onActivityResult reloads.
	 */
	private int selectType = 0;// 0-二手房，1-出租房
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_oldhouse);
         
         ViewUtils.inject(this);
         
         mInflater = LayoutInflater.from(this);
         itemList = new ArrayList<String>();

	     // Configured before any adapter exists. RGB_565 stores 2 bytes per pixel instead of 4,
	     // and the maximum decode size is the screen size scaled down by a factor of 3.
	     bitmapUtils = BitmapHelp.getBitmapUtils(this);
	     bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		 bitmapUtils.configDefaultLoadFailedImage(R.drawable.house_icon1);
		 bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		 bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
         // initHeader only wires header views; initSelectView must run before the code below,
         // which uses views from the inflated content layouts.
         initHeader();
         
         initSelectView();
         
         // 二手房下拉加载事件监听
  		 sellhouse_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
  			@Override
  			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
  				// Stamps the pull header with the current date and time, resets sellStart and asks
  				// for the first page, which replaces the list.
  				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
  						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
  				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  				System.out.println("---------加载最新-------");
  				sellStart = 0;// 加载最新
  				getHouseDate(0, 0);
  			}

  			@Override
  			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
  				System.out.println("---------加载更多-------");
  				// Appends the next page starting after the rows already loaded.
  				getHouseDate(0, sellStart);
  			}
  		});
  		 
  		sellhouse_listview.setOnItemClickListener(new OnItemClickListener() {
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				// Click positions count the pull-to-refresh header row as position 0, so data
  				// index is position minus one.
  				SellHouse sellHouse = sellPageList.get(position - 1);

  				Bundle bundle = new Bundle();
  				bundle.putSerializable("sellHouse", sellHouse);
  		        switchActivity(SellHouseActivity.class, bundle, false);
  			}
  		});
  		// 出租房下拉加载事件监听
  		renthouse_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
  			@Override
  			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
  				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
  						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
  				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  				System.out.println("---------加载最新-------");
  				rentStart = 0;// 加载最新
  				getHouseDate(1, 0);
  			}

  			@Override
  			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
  				System.out.println("---------加载更多-------");
  				getHouseDate(1, rentStart);
  			}
  		});
  		renthouse_listview.setOnItemClickListener(new OnItemClickListener() {
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				RentHouse rentHouse = rentPageList.get(position - 1);

  				Bundle bundle = new Bundle();
  				bundle.putSerializable("rentHouse", rentHouse);
  		        switchActivity(RentHouseActivity.class, bundle, false);
  			}
  		});
  		 
  		// Inflated without a parent so it can be attached to either filter container later.
  		selectListView = (ListView) mInflater.inflate(R.layout.view_list, null);

 		selectListView.setOnItemClickListener(new OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				// Branches 1 to 3 update a sell filter and branches 4 and 5 a rent filter. Each
 				// branch hides the panel, relabels the tab, collapses the list, stores the row
 				// position as the filter, shows the loader and reloads from offset 0.
 				if(selectFlag == 1){
 					// 面积
 					sell_select_content_layout.setVisibility(View.GONE);

 					// Row 0 is "不限", so the tab goes back to its default title instead of showing
 					// that text.
 					if (position == 0) {
 						querytype1_text.setText("面积");
 					} else {
 						querytype1_text.setText(itemList.get(position));
 					}
 					openOrCloseContent(false, sell_selectlist_layout);
 					
 					// The position is stored after the label so the next getHouseDate sends the
 					// new filter. Example: row 2 of the area list sends build_area "2".
 					queryType1 = position;
 					sellLoadView.setVisibility(View.VISIBLE);
 					sellhouse_listview.setVisibility(View.GONE);
 					sell_res_text.setVisibility(View.GONE);
 					getHouseDate(0, 0);
 				} else if(selectFlag == 2){
 					// 户型
 					sell_select_content_layout.setVisibility(View.GONE);

 					if (position == 0) {
 						querytype2_text.setText("户型");
 					} else {
 						querytype2_text.setText(itemList.get(position));
 					}
 					openOrCloseContent(false, sell_selectlist_layout);
 					
 					queryType2 = position;
 					sellLoadView.setVisibility(View.VISIBLE);
 					sellhouse_listview.setVisibility(View.GONE);
 					sell_res_text.setVisibility(View.GONE);
 					getHouseDate(0, 0);
 				} else if(selectFlag == 3){
 					// 价格
 					sell_select_content_layout.setVisibility(View.GONE);

 					if (position == 0) {
 						querytype3_text.setText("价格");
 					} else {
 						querytype3_text.setText(itemList.get(position));
 					}
 					openOrCloseContent(false, sell_selectlist_layout);
 					
 					queryType3 = position;
 					sellLoadView.setVisibility(View.VISIBLE);
 					sellhouse_listview.setVisibility(View.GONE);
 					sell_res_text.setVisibility(View.GONE);
 					getHouseDate(0, 0);
 				} else if (selectFlag == 4) {
 					// 户型
 					rent_select_content_layout.setVisibility(View.GONE);

 					if (position == 0) {
 						querytype4_text.setText("户型");
 					} else {
 						querytype4_text.setText(itemList.get(position));
 					}
 					openOrCloseContent(false, rent_selectlist_layout);

 					queryType4 = position;
 					rentLoadView.setVisibility(View.VISIBLE);
 					renthouse_listview.setVisibility(View.GONE);
 					rent_res_text.setVisibility(View.GONE);
 					getHouseDate(1, 0);
 				} else if (selectFlag == 5) {
 					// 价格
 					rent_select_content_layout.setVisibility(View.GONE);

 					if (position == 0) {
 						querytype5_text.setText("价格");
 					} else {
 						querytype5_text.setText(itemList.get(position));
 					}
 					openOrCloseContent(false, rent_selectlist_layout);

 					queryType5 = position;
 					rentLoadView.setVisibility(View.VISIBLE);
 					renthouse_listview.setVisibility(View.GONE);
 					rent_res_text.setVisibility(View.GONE);
 					getHouseDate(1, 0);
 				}
 				// All five arrows are reset whichever tab was open, because the panel is closed
 				// after any pick.
 				arrow1_image.setImageResource(R.drawable.arrow_down);
 				arrow2_image.setImageResource(R.drawable.arrow_down);
 				arrow3_image.setImageResource(R.drawable.arrow_down);
 				arrow4_image.setImageResource(R.drawable.arrow_down);
 				arrow5_image.setImageResource(R.drawable.arrow_down);
 			}
 		});
 		 
        // Both lists must exist before the first reply arrives, since the success callbacks clear
        // and append to them without a null check.
        if(sellPageList == null){
			sellPageList = new ArrayList<SellHouse>();
		}
        if(rentPageList == null){
			rentPageList = new ArrayList<RentHouse>();
        }
        
        // The sell view is attached first by initSelectView, so the first load is the sell
        // listing.
        sellLoadView.setVisibility(View.VISIBLE);
        getHouseDate(0, 0);
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		// Page tracking starts here and ends in onPause, so each visible period is counted once.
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
	 * 设置头部数据
	 */
	@SuppressLint("ResourceAsColor") 
	private void initHeader() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OldHouseActivity.this.finish();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs shows the loader and hides the list, the result text and the
				// filter header. The filter header comes back only when a reply holds rows. The
				// matching content view is then attached, the button colours are swapped and the
				// first page is reloaded.
				switch (checkedId) {
				case R.id.sellButton:// 二手房
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					sell_select_head_layout.setVisibility(View.GONE);
					
					// content_layout holds one content view at a time; removing first keeps the
					// other view detached so it can be added again later.
					content_layout.removeAllViews();
					content_layout.addView(sellView);
					
					ViewUtil.setTextColor(mContext, sellButton, R.color.button_theme);
					ViewUtil.setTextColor(mContext, rentButton, R.color.white);
					
					getHouseDate(0, 0);
					// Set after the request is started; this is harmless because the request
					// returns asynchronously.
					selectType = 0;
					break;

				case R.id.rentButton:// 出租
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					rent_select_head_layout.setVisibility(View.GONE);
					
					content_layout.removeAllViews();
					content_layout.addView(rentView);
					
					ViewUtil.setTextColor(mContext, sellButton, R.color.white);
					ViewUtil.setTextColor(mContext, rentButton, R.color.button_theme);
					
					getHouseDate(1, 0);
					selectType = 1;
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void initSelectView() {
		// The sell view is attached at once and its list stays hidden until the first load
		// succeeds; the rent view is only inflated and injected here.
		sellView = mInflater.inflate(R.layout.view_sellhouse, null);
		ViewUtils.inject(this, sellView);

		content_layout.removeAllViews();
		content_layout.addView(sellView);
		sellhouse_listview.setVisibility(View.GONE);

		rentView = mInflater.inflate(R.layout.view_renthouse, null);
		ViewUtils.inject(this, rentView);
		
		// 二手房筛选
		sellSelect();
		// 出租房筛选
		rentSelect();
	}
	
	/**
	 * 出租房筛选
	 */
	private void rentSelect() {
		querytype4_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both rent tabs share rentSelectClick, and the number passed becomes selectFlag
				// and picks the option set.
				rentSelectClick(4);
			}
		});

		querytype5_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rentSelectClick(5);
			}
		});
	}
	
	/**
	 * @param type
	 */
	protected void rentSelectClick(int type) {
		// Toggles the rent drop-down. If the panel is open, a tap on either tab closes it and
		// resets both arrows. Otherwise the panel opens, only the tapped tab's arrow points up,
		// and a spinning loading view is placed in the list container. getSelectList then swaps
		// that spinner for the option list.
		if (rent_select_content_layout.getVisibility() == View.VISIBLE) {
			rent_select_content_layout.setVisibility(View.GONE);
			arrow4_image.setImageResource(R.drawable.arrow_down);
			arrow5_image.setImageResource(R.drawable.arrow_down);
			openOrCloseContent(false, rent_selectlist_layout);
		} else {
			rent_select_content_layout.setVisibility(View.VISIBLE);
			openOrCloseContent(true, rent_selectlist_layout);

			if (type == 4) {
				arrow4_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow4_image.setImageResource(R.drawable.arrow_down);
			}

			if (type == 5) {
				arrow5_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow5_image.setImageResource(R.drawable.arrow_down);
			}

			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(loadingView);
			ImageView loading_view = (ImageView) loadingView.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
			getSelectList(type);
		}
	}
	
	/**
	 * 二手房筛选
	 */
	private void sellSelect() {
		querytype1_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each sell tab passes its own number, 1 to 3, which selects its option set and
				// later its query field.
				sellSelectClick(1);
			}
		});

		querytype2_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sellSelectClick(2);
			}
		});

		querytype3_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sellSelectClick(3);
			}
		});
	}
	
	/**
	 * @param type
	 */
	private void sellSelectClick(int type) {
		// Same toggle as rentSelectClick for the three sell tabs: any tap on an open panel closes
		// it and resets all three arrows.
		if (sell_select_content_layout.getVisibility() == View.VISIBLE) {
			sell_select_content_layout.setVisibility(View.GONE);
			arrow1_image.setImageResource(R.drawable.arrow_down);
			arrow2_image.setImageResource(R.drawable.arrow_down);
			arrow3_image.setImageResource(R.drawable.arrow_down);
			openOrCloseContent(false, sell_selectlist_layout);
		} else {
			sell_select_content_layout.setVisibility(View.VISIBLE);
			openOrCloseContent(true, sell_selectlist_layout);

			if (type == 1) {
				arrow1_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow1_image.setImageResource(R.drawable.arrow_down);
			}

			if (type == 2) {
				arrow2_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow2_image.setImageResource(R.drawable.arrow_down);
			}

			if (type == 3) {
				arrow3_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow3_image.setImageResource(R.drawable.arrow_down);
			}

			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(loadingView);
			ImageView loading_view = (ImageView) loadingView.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
			getSelectList(type);
		}
	}
	
	/**
	 * Records which tab opened the drop-down and rebuilds itemList in place. The row order is the
	 * query code order, so inserting or reordering rows changes what the server receives. Both
	 * containers are emptied before the shared list is attached to the right one.
	 */
	private void getSelectList(int flag){
		selectFlag = flag;

		itemList.clear();
		if (flag == 1) {
			// 面积
			itemList.add("不限");
			itemList.add("50平米以下");
			itemList.add("50~70平米");
			itemList.add("70~90平米");
			itemList.add("90~110平米");
			itemList.add("110~130平米");
			itemList.add("130~150平米");
			itemList.add("150~200平米");
			itemList.add("200平米以上");

			sell_select_layout.removeAllViews();
			rent_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
		} else if (flag == 2) {
			// 户型
			itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");

			sell_select_layout.removeAllViews();
			rent_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
		} else if (flag == 3) {
			// 价格
			itemList.add("不限");
			itemList.add("50万元以下");
			itemList.add("50~80万元");
			itemList.add("80~100万元");
			itemList.add("100~120万元");
			itemList.add("120~150万元");
			itemList.add("150~200万元");
			itemList.add("200~300万元");
			itemList.add("300万元以上");

			sell_select_layout.removeAllViews();
			rent_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
		} else if(flag == 4){
			// 户型
			itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");

			rent_select_layout.removeAllViews();
			sell_select_layout.removeAllViews();
			rent_select_layout.addView(selectListView);
		} else if(flag == 5){
			// 价格
			itemList.add("不限");
			// Rent prices are monthly amounts in yuan, unlike the sell price options, which are in
			// 万元.
			itemList.add("500元以下");
			itemList.add("500~1000元");
			itemList.add("1000~1500元");
			itemList.add("1500~2000元");
			itemList.add("2000~2500元");
			itemList.add("2500元以上");

			rent_select_layout.removeAllViews();
			sell_select_layout.removeAllViews();
			rent_select_layout.addView(selectListView);
		}

		// The adapter is created on first use; after that only a notify is needed because itemList
		// is the same object.
		if (textAdapter == null) {
			textAdapter = new TextAdapter(mContext, itemList);
			selectListView.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取房屋信息
	 * 1-租房，0-购房
	 * @param type
	 * @param start_num
	 */
	private void getHouseDate(final int type, final int start_num){
		// type 0 loads the sell listing and type 1 the rent listing; any other value sends
		// nothing. The body is a JSON object of string values: start_num, sort_type "1" and the
		// current filter codes.
		if(type == 0){
			System.out.println("起始条数--"+start_num);
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_num", String.valueOf(start_num));
			param.put("sort_type", "1");
			
			param.put("build_area", String.valueOf(queryType1));
			param.put("room_num", String.valueOf(queryType2));
			param.put("amount_price", String.valueOf(queryType3));
			
			String jsonStr = JSON.toJSONString(param);
			HttpUtil.callService(URL_HOUSE_SELL, jsonStr, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					// On failure the loader goes away, the no-result message shows and the list
					// hides. onRefreshComplete is called so a pull gesture in progress ends.
					exception.printStackTrace();
					sellLoadView.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.VISIBLE);
					sell_res_text.setText("非常抱歉，未查询到信息。");
					sellhouse_listview.setVisibility(View.GONE);
					sellhouse_listview.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					sellLoadView.setVisibility(View.GONE);
					Log.v("HttpUtil", "返回参数---"+response.result);

					JSONObject resObject = JSON.parseObject(response.result);
					if (HttpUtil.checkResultNoHint(mContext, resObject)) {
						// start_num 0 marks a fresh query, so old rows and the offset are dropped.
						// This happens only after the result check passes, so a rejected reply
						// leaves the current rows in place.
						if (start_num == 0) {
							sellPageList.clear();
							sellStart = 0;
						}
						
						// The rows come from the "bs_house_sell" array of the reply; a missing key
						// gives a null list, which skips the update.
						List<SellHouse> userList = JSON.parseArray(JSON.parseObject(response.result).getString("bs_house_sell"), SellHouse.class);
						if (userList != null && userList.size() > 0) {
							sell_select_head_layout.setVisibility(View.VISIBLE);
							sell_res_text.setVisibility(View.GONE);
							sellhouse_listview.setVisibility(View.VISIBLE);
							
							// The first page decides paging: 10 or more rows enable pull-up for
							// more, and fewer allow only pull-down. For example, a 7-row first
							// page sets PULL_FROM_START. Later pages keep the mode they got.
							if (start_num == 0) {
								if (userList.size() >= 10) {
									sellhouse_listview.setMode(Mode.BOTH);
								} else {
									sellhouse_listview.setMode(Mode.PULL_FROM_START);
								}
							}
							sellPageList.addAll(userList);
							System.out.println("加载后----sellPageList==="+sellPageList.size());
							// The adapter is created on the first non-empty reply and bound to
							// sellPageList; later replies only notify it.
							if (mSellAdapter == null) {
								mSellAdapter = new SellAdapter(mContext, sellPageList);
								sellhouse_listview.getRefreshableView().setAdapter(mSellAdapter);
							} else {
								mSellAdapter.notifyDataSetChanged();
							}
							
							sellStart += userList.size();
						}
					}
					
					// Runs whether or not the result check passed, so the message appears whenever
					// no rows are held, while previously loaded rows stay visible after an empty
					// page.
					if(sellPageList == null || sellPageList.size() == 0){
						sellhouse_listview.setVisibility(View.GONE);
						sell_res_text.setVisibility(View.VISIBLE);
						sell_res_text.setText("非常抱歉，未查询到信息。");
					}
					// Always called so the pull indicator stops spinning on every success path.
					sellhouse_listview.onRefreshComplete();
				}
			});
		} else if(type == 1){
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_num", String.valueOf(start_num));
			param.put("sort_type", "1");
			
			param.put("room_num", String.valueOf(queryType4));
			param.put("rent_price", String.valueOf(queryType5));
			
			String jsonStr = JSON.toJSONString(param);
			HttpUtil.callService(URL_HOUSE_RENT, jsonStr, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					exception.printStackTrace();
					rentLoadView.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.VISIBLE);
					rent_res_text.setText("非常抱歉，未查询到信息。");
					renthouse_listview.setVisibility(View.GONE);
					renthouse_listview.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					rentLoadView.setVisibility(View.GONE);
					Log.v("HttpUtil", "返回参数---"+response.result);

					JSONObject resObject = JSON.parseObject(response.result);
					if (HttpUtil.checkResultNoHint(mContext, resObject)) {
						// Same fresh-query rule as the sell branch: clear rows and offset only
						// once the result check passes.
						if (start_num == 0) {
							rentPageList.clear();
							rentStart = 0;
						}
						
						// Rent rows come from the "bs_house_rent" array; paging, adapter and
						// offset handling mirror the sell branch.
						List<RentHouse> userList = JSON.parseArray(JSON.parseObject(response.result).getString("bs_house_rent"), RentHouse.class);
						if (userList != null && userList.size() > 0) {
							rent_select_head_layout.setVisibility(View.VISIBLE);
							rent_res_text.setVisibility(View.GONE);
							renthouse_listview.setVisibility(View.VISIBLE);
							
							if (start_num == 0) {
								if (userList.size() >= 10) {
									renthouse_listview.setMode(Mode.BOTH);
								} else {
									renthouse_listview.setMode(Mode.PULL_FROM_START);
								}
							}
							rentPageList.addAll(userList);
							
							if (mRentAdapter == null) {
								mRentAdapter = new RentAdapter(mContext, rentPageList);
								renthouse_listview.getRefreshableView().setAdapter(mRentAdapter);
							} else {
								mRentAdapter.notifyDataSetChanged();
							}
							
							rentStart += userList.size();
						}
					}
					
					if(rentPageList == null || rentPageList.size() == 0){
						renthouse_listview.setVisibility(View.GONE);
						rent_res_text.setVisibility(View.VISIBLE);
						rent_res_text.setText("非常抱歉，未查询到信息。");
					}
					renthouse_listview.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * One holder type serves both adapters. The sell rows fill address_text and house_type_text,
	 * the rent rows fill community_name_text, and fields a layout does not use stay null.
	 */
	public class ViewHolder {
		public ImageView hourse_image;
		public TextView hourse_name_text;
		public TextView address_text;
		public TextView desc_text;
		public TextView price_text;
		public TextView house_type_text;// 户型
		public TextView community_name_text;
	}
	
	/**
	 * Reads the activity's sellPageList by reference, so it shows whatever the loader last put
	 * there; getItemId is simply the position.
	 */
	public class SellAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<SellHouse> mList;

		public SellAdapter(Context context, List<SellHouse> data) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = data;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views looked up once, and later
			// rows reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_sellhouse, null);
				holder.hourse_image = (ImageView) convertView.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) convertView.findViewById(R.id.hourse_name_text);
				holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
				holder.desc_text = (TextView) convertView.findViewById(R.id.desc_text);
				holder.price_text = (TextView) convertView.findViewById(R.id.price_text);
				holder.house_type_text = (TextView) convertView.findViewById(R.id.house_type_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SellHouse sellHouse = mList.get(position);
			String urlStr = sellHouse.getIcon_url();
			// A non-empty URL is loaded by bitmapUtils into the row image; a missing or empty one
			// shows the sell placeholder image.
			if (urlStr != null && !"".equals(urlStr)) {
				bitmapUtils.display(holder.hourse_image, urlStr, new CustomBitmapLoadCallBack());
			} else {
				holder.hourse_image.setImageResource(R.drawable.house_icon1);
			}

			holder.hourse_name_text.setText(sellHouse.getTitle());
			String address = sellHouse.getAddress();
			// Recycled rows can carry an old address, so an empty address both hides the view and
			// clears its text.
			if (address != null && !"".equals(address)) {
				holder.address_text.setVisibility(View.VISIBLE);
				holder.address_text.setText(address);
			} else {
				holder.address_text.setVisibility(View.GONE);
				holder.address_text.setText("");
			}
			
			holder.desc_text.setText(sellHouse.getContent());
			// The sell price is shown in units of 万, ten thousand yuan.
			holder.price_text.setText(sellHouse.getAmount_price() + "万");

			// Builds the layout line. For example, 3 rooms, 2 halls, 1 bathroom and area 98 give
			// "3室2厅1卫(98平)".
			String type = sellHouse.getRoom_num() + "室" + sellHouse.getHall_num() + "厅" + sellHouse.getToilet_num() + "卫(" + sellHouse.getBuild_area() + "平)";
			holder.house_type_text.setText(type);
			return convertView;
		}
	}
	
	/**
	 * Same recycling pattern as SellAdapter over rentPageList, using item_renthouse and its own
	 * placeholder image.
	 */
	public class RentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RentHouse> mList;

		public RentAdapter(Context context, List<RentHouse> data) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = data;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_renthouse, null);
				holder.hourse_image = (ImageView) convertView.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) convertView.findViewById(R.id.hourse_name_text);
				holder.desc_text = (TextView) convertView.findViewById(R.id.desc_text);
				holder.price_text = (TextView) convertView.findViewById(R.id.price_text);
				holder.community_name_text = (TextView) convertView.findViewById(R.id.community_name_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RentHouse rentHouse = mList.get(position);
			String urlStr = rentHouse.getIcon_url();
			if (urlStr != null && !"".equals(urlStr)) {
				bitmapUtils.display(holder.hourse_image, urlStr, new CustomBitmapLoadCallBack());
			} else {
				holder.hourse_image.setImageResource(R.drawable.house_icon2);
			}
			holder.hourse_name_text.setText(rentHouse.getTitle());
			holder.price_text.setText(rentHouse.getRent_price() + "元/月");

			// decorate_type 1 to 4 map to a finish label. Any other value leaves it empty, so the
			// line then starts with a space. Example: type 2 with 2 rooms, 1 hall and 1 bathroom
			// gives "中等 2室1厅1卫".
			int fitment = rentHouse.getDecorate_type();
			String fitmentStr = "";
			if (fitment == 1) {
				fitmentStr = "精装";
			} else if (fitment == 2) {
				fitmentStr = "中等";
			} else if (fitment == 3) {
				fitmentStr = "简装";
			} else if (fitment == 4) {
				fitmentStr = "毛坯";
			}
			String desc = fitmentStr + " " + rentHouse.getRoom_num() + "室" + rentHouse.getHall_num() + "厅" + rentHouse.getToilet_num() + "卫";
			holder.desc_text.setText(desc);

			holder.community_name_text.setText(rentHouse.getCommunity_name());
			return convertView;
		}
	}
	
	/**
	 * 
	 * Description: 伸展内容
	 * 
	 * @param flag true - 显示，false-隐藏
	 * @return void
	 */
	public void openOrCloseContent(boolean flag, final View layout) {
		// Cancels any running open or close on this layout so the new animation starts from its
		// own first frame.
		layout.clearAnimation();
		if (flag) {
			// Scales height from 0 to full while width stays fixed, pivoting on the top edge, so
			// the panel unrolls downward with an overshoot bounce. It becomes visible when the
			// animation starts.
			ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
			scaleAnim.setDuration(300);
			scaleAnim.setInterpolator(new OvershootInterpolator());
			layout.startAnimation(scaleAnim);
			scaleAnim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					layout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});
		} else {
			// Shrinks height to 0 toward the top edge with an anticipating pull-back. Visibility
			// turns GONE only when the animation ends, so the collapse stays visible while it
			// runs.
			ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 1f, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
			scaleAnim.setDuration(300);
			scaleAnim.setInterpolator(new AnticipateInterpolator());
			layout.startAnimation(scaleAnim);
			scaleAnim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					layout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * After getUserData(false), a null userAddInfo or an empty room id sends the user to login.
	 * Otherwise the publish screen opens with the current selectType and request code 100.
	 */
	@OnClick(R.id.rightButton)
	public void releaseHouse(View view){
		getUserData(false);
		if (userAddInfo == null || userAddInfo.getRoom_id().equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("selectType", selectType);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(OldHouseActivity.this, ReleaseHouseActivity.class);
			startActivityForResult(intent, 100);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. Any RESULT_OK return reloads the listing selected by
		// selectType from offset 0, replacing its rows.
		switch (resultCode) {
		case RESULT_OK:
			if(selectType == 0){
				getHouseDate(0, 0);
			} else {
				getHouseDate(1, 0);
			}
			break;
			
		}
	}
}
