/*
 * Shows one user's houses for sale and for rent in two tabs, each a pull-to-refresh list loaded
 * page by page from a service and narrowed by dropdown filters. The radio group swaps sellView or
 * rentView into content_layout and calls getHouseDate with type 0 (sell) or 1 (rent) from row 0.
 * The callbacks append rows to sellPageList or rentPageList, which the two adapters read directly,
 * and advance sellStart or rentStart for the next pull-up. A filter pick goes through
 * getSelectList and the shared selectListView into a queryType field and reloads page one;
 * onActivityResult removes a house after its detail screen returns RESULT_OK.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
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
 * 房源中心
 */
public class MyHouseActivity extends BaseActivity {

	/**
	 * Page name handed to MobclickAgent in onResume and onPause, so each start is paired with an
	 * end under the same name.
	 */
	private final String mPageName = "MyHouseActivity";

	
	/**
	 * Service path for the sale list; getHouseDate passes it to HttpUtil.callService with a JSON
	 * string of the query map.
	 */
	private static final String URL_HOUSE_SELL = "house/sell/queryHouseSellList";
	
	/**
	 * Service path for the rental list, used the same way for type 1.
	 */
	private static final String URL_HOUSE_RENT = "house/rent/queryHouseRentList";
	
	@ViewInject(R.id.leftButton)
	private Button backButton;
	@ViewInject(R.id.rightButton)
	private TextView rightButton;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.sellButton)
	private RadioButton sellButton;
	@ViewInject(R.id.rentButton)
	private RadioButton rentButton;
	@ViewInject(R.id.content_layout)
	private LinearLayout content_layout;

	/**
	 * Tab bodies inflated once in initSelectView; only one is a child of content_layout at a time.
	 */
	private View sellView, rentView;
	@ViewInject(R.id.sellhouse_listview)
	private PullToRefreshListView sellhouse_listview;
	@ViewInject(R.id.renthouse_listview)
	private PullToRefreshListView renthouse_listview;
	@ViewInject(R.id.sellLoadView)
	private LoadingView sellLoadView;
	@ViewInject(R.id.rentLoadView)
	private LoadingView rentLoadView;
	@ViewInject(R.id.rent_res_text)
	private TextView rent_res_text;
	@ViewInject(R.id.sell_res_text)
	private TextView sell_res_text;

	/**
	 * Filter header cells: 1 to 3 belong to the sale tab, 4 and 5 to the rent tab, matching the
	 * selectFlag numbering.
	 */
	@ViewInject(R.id.querytype1_layout)
	private LinearLayout querytype1_layout;
	@ViewInject(R.id.querytype1_text)
	private TextView querytype1_text;
	@ViewInject(R.id.querytype2_layout)
	private LinearLayout querytype2_layout;
	@ViewInject(R.id.querytype2_text)
	private TextView querytype2_text;
	@ViewInject(R.id.querytype3_layout)
	private LinearLayout querytype3_layout;
	@ViewInject(R.id.querytype3_text)
	private TextView querytype3_text;

	@ViewInject(R.id.querytype4_layout)
	private LinearLayout querytype4_layout;
	@ViewInject(R.id.querytype4_text)
	private TextView querytype4_text;
	@ViewInject(R.id.querytype5_layout)
	private LinearLayout querytype5_layout;
	@ViewInject(R.id.querytype5_text)
	private TextView querytype5_text;

	/**
	 * Each arrow matches the filter cell with the same number; it shows arrow_up only while that
	 * cell's dropdown is open.
	 */
	@ViewInject(R.id.arrow1_image)
	private ImageView arrow1_image;
	@ViewInject(R.id.arrow2_image)
	private ImageView arrow2_image;
	@ViewInject(R.id.arrow3_image)
	private ImageView arrow3_image;
	@ViewInject(R.id.arrow4_image)
	private ImageView arrow4_image;
	@ViewInject(R.id.arrow5_image)
	private ImageView arrow5_image;

	// 出售
	@ViewInject(R.id.sell_select_head_layout)
	private LinearLayout sell_select_head_layout;
	/**
	 * Holder that receives the loading view and then the shared selectListView when a sale
	 * dropdown opens.
	 */
	@ViewInject(R.id.sell_select_layout)
	private LinearLayout sell_select_layout;
	/**
	 * Its visibility is the open or closed state that sellSelectClick reads to decide whether a
	 * tap opens or closes the dropdown.
	 */
	@ViewInject(R.id.sell_select_content_layout)
	private LinearLayout sell_select_content_layout;
	/**
	 * The part that openOrCloseContent scales in and out for the sale dropdown.
	 */
	@ViewInject(R.id.sell_selectlist_layout)
	private RelativeLayout sell_selectlist_layout;

	// 出租
	@ViewInject(R.id.rent_select_head_layout)
	private LinearLayout rent_select_head_layout;
	@ViewInject(R.id.rent_select_layout)
	private LinearLayout rent_select_layout;
	@ViewInject(R.id.rent_select_content_layout)
	private LinearLayout rent_select_content_layout;
	@ViewInject(R.id.rent_selectlist_layout)
	private RelativeLayout rent_selectlist_layout;

	private LayoutInflater mInflater;

	/**
	 * Selected row positions in each filter list, sent to the service as they are; 0 is the "不限"
	 * row, so the default 0 means no filter.
	 */
	private int queryType1 = 0;
	private int queryType2 = 0;
	private int queryType3 = 0;
	private int queryType4 = 0;
	private int queryType5 = 0;

	/**
	 * Offset of the next page for each tab: the number of rows already received since the last
	 * first-page load.
	 */
	private int sellStart;
	private int rentStart;

	/**
	 * Backing lists of the two adapters; the adapters keep these same list objects, so clearing,
	 * appending or removing here changes what the lists show once notifyDataSetChanged runs.
	 */
	private List<SellHouse> sellPageList;
	private List<RentHouse> rentPageList;
	private SellAdapter mSellAdapter;
	private RentAdapter mRentAdapter;
	/**
	 * Shared by both adapters to load house thumbnails; configured in onCreate before any row is
	 * drawn.
	 */
	private static BitmapUtils bitmapUtils;

	/**
	 * Created on the first dropdown and kept; it wraps itemList, which is refilled in place for
	 * every dropdown.
	 */
	private TextAdapter textAdapter;
	/**
	 * One list view serves all five dropdowns; getSelectList moves it between the sale and rent
	 * holders.
	 */
	private ListView selectListView;
	/**
	 * Written by getSelectList and read by the selectListView click listener to know which
	 * queryType field a pick belongs to.
	 */
	private int selectFlag = 0; // 出售 1:面积 2:户型 3:价格; 出租 4:户型 5:租金
	/**
	 * Labels of the dropdown that is open; a row position picked in selectListView indexes this
	 * list.
	 */
	private List<String> itemList;
	
	/**
	 * Remembered on row tap so onActivityResult knows which entry to remove when the detail screen
	 * returns RESULT_OK.
	 */
	private SellHouse selectSellHouse = null;
	private RentHouse selectRentHouse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhouse);
		// Binds the @ViewInject fields and the @OnClick method against the activity layout.
		ViewUtils.inject(this);
		
		mInflater = LayoutInflater.from(this);
		itemList = new ArrayList<String>();

		// Default image is used both while loading and on failure, so a row never stays blank.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default); // 加载中图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default); // 加载失败图片
		// RGB_565 stores two bytes per pixel and no alpha, and the size cap comes from the screen
		// size scaled down by 3, which keeps thumbnails small in memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));

		// 加载登录用户信息
		getUserData(true);

		// initSelectView must run before the listener setup below, because it injects the fields
		// that live in the sell and rent layouts.
		initHeader();

		initSelectView();

		// 出售
		sellhouse_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pull-down stamps the label with the current date and time and reloads from row 0.
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");

				// Reset before the request so a pull-up during this reload does not use the old
				// offset; the callback resets it again for start_num 0.
				sellStart = 0;
				getHouseDate(0, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				System.out.println("---------加载更多-------");
				// Pull-up asks for rows after those already shown; with 10 rows loaded, sellStart
				// is 10 and start_num "10" is sent.
				getHouseDate(0, sellStart);
			}
		});

		sellhouse_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The click position is one higher than the index in sellPageList, so position - 1
			// maps a row to its house.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// 房源详情
				SellHouse model = sellPageList.get(position - 1);
				selectSellHouse = model;
				Bundle mExtras = new Bundle();        
				mExtras.putSerializable("sellHouse", model); //第二项存放你要传递的数据
				// Opens the detail screen with the house and an isEdit value of 1.
				mExtras.putInt("isEdit", 1);
				
				Intent intent = new Intent();
	            intent.setClass(mContext, SellHouseActivity.class);
	            intent.putExtras(mExtras);
	            // Request code 100 marks a sale detail; onActivityResult uses it to pick
	            // sellPageList.
	            startActivityForResult(intent, 100);
				
			}
		});

		// Same refresh handling for the rent tab, using type 1 and rentStart.
		renthouse_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");

				rentStart = 0;
				getHouseDate(1, 0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				System.out.println("---------加载更多-------");
				getHouseDate(1, rentStart);
			}
		});

		renthouse_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Same as the sale click, but with rentPageList, the "rentHouse" key and request code
			// 101.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// 房源详情
				RentHouse model = rentPageList.get(position - 1);
				selectRentHouse = model;
				Bundle mExtras = new Bundle();        
				mExtras.putSerializable("rentHouse", model); //第二项存放你要传递的数据
				mExtras.putInt("isEdit", 1);
				
				Intent intent = new Intent();
	            intent.setClass(mContext, RentHouseActivity.class);
	            intent.putExtras(mExtras);
	            startActivityForResult(intent, 101);

			}
		});

		// Inflated with no parent so getSelectList can add it to whichever dropdown holder is
		// opening.
		selectListView = (ListView) mInflater.inflate(R.layout.view_list, null);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each branch closes its dropdown, shows the picked label in the header cell,
				// stores the position and reloads that tab from row 0 behind the loading view.
				if (selectFlag == 1) {
					sell_select_content_layout.setVisibility(View.GONE);
					// Position 0 is "不限", so the cell goes back to its default label instead of
					// showing that text.
					if(position ==0){
						querytype1_text.setText("面积");
					}else{
						querytype1_text.setText(itemList.get(position));
					}
					
					openOrCloseContent(false, sell_selectlist_layout);
					// Example: picking "50~70平米" stores 2, and the next request sends build_area
					// "2".
					queryType1 = position;
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					// Start 0 makes the callback clear the list, so the new filter replaces rows
					// instead of appending to them.
					getHouseDate(0, 0);
					
				} else if (selectFlag == 2) {
					sell_select_content_layout.setVisibility(View.GONE);
					if(position ==0){
						querytype2_text.setText("户型");
					}else{
						querytype2_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, sell_selectlist_layout);
					queryType2 = position;
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					getHouseDate(0, 0);
				} else if (selectFlag == 3) {
					sell_select_content_layout.setVisibility(View.GONE);
					if(position ==0){
						querytype3_text.setText("价格");
					}else{
						querytype3_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, sell_selectlist_layout);
					queryType3 = position;
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					getHouseDate(0, 0);
				} else if (selectFlag == 4) {
					// Rent branches do the same with rent_select_content_layout, rentLoadView and
					// getHouseDate(1, 0).
					rent_select_content_layout.setVisibility(View.GONE);
					if(position ==0){
						querytype4_text.setText("户型");
					}else{
						querytype4_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, rent_selectlist_layout);
					queryType4 = position;
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					getHouseDate(1, 0);
				} else if (selectFlag == 5) {
					rent_select_content_layout.setVisibility(View.GONE);
					if(position ==0){
						querytype5_text.setText("价格");
					}else{
						querytype5_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, rent_selectlist_layout);
					queryType5 = position;
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					getHouseDate(1, 0);
				}
				
				// Every arrow points down after a pick, since no dropdown stays open.
				arrow1_image.setImageResource(R.drawable.arrow_down);
				arrow2_image.setImageResource(R.drawable.arrow_down);
				arrow3_image.setImageResource(R.drawable.arrow_down);
				arrow4_image.setImageResource(R.drawable.arrow_down);
				arrow5_image.setImageResource(R.drawable.arrow_down);
			}
		});
		
		// Lists must exist before the first request, because the success callback clears and
		// appends to them without creating them.
		if (sellPageList == null) {
			sellPageList = new ArrayList<SellHouse>();
		}
		if (rentPageList == null) {
			rentPageList = new ArrayList<RentHouse>();
		}
		
		// The sale tab is the initial one, so only its first page is loaded here; the rent tab
		// loads when it is selected.
		sellLoadView.setVisibility(View.VISIBLE);
		getHouseDate(0, 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking; onPause below ends the same page name.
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
	 * 初始化title
	 */
	@SuppressLint("ResourceAsColor")
	private void initHeader() {
		// The title bar's right button is not used on this screen.
		rightButton.setVisibility(View.GONE);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab shows its loader, hides list, message and filter head, puts its view
				// into content_layout, recolors both buttons and reloads from row 0.
				switch (checkedId) {
				// 点击出售
				case R.id.sellButton:

					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);

					// The filter head stays hidden until a non-empty page arrives and getHouseDate
					// shows it again.
					sell_select_head_layout.setVisibility(View.GONE);
					// removeAllViews first because content_layout holds exactly one tab body at a
					// time.
					content_layout.removeAllViews();
					content_layout.addView(sellView);

					ViewUtil.setTextColor(mContext, sellButton,
							R.color.button_theme);
					ViewUtil.setTextColor(mContext, rentButton, R.color.white);
					getHouseDate(0, 0);
					break;

				// 点击出租
				case R.id.rentButton:
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);

					rent_select_head_layout.setVisibility(View.GONE);
					content_layout.removeAllViews();
					content_layout.addView(rentView);

					ViewUtil.setTextColor(mContext, sellButton, R.color.white);
					ViewUtil.setTextColor(mContext, rentButton,
							R.color.button_theme);
					getHouseDate(1, 0);
					break;
				default:
					break;
				}
			}
		});
	}

	// 添加筛选栏
	private void initSelectView() {
		// The sale body is attached at once since the sale tab is the default.
		sellView = mInflater.inflate(R.layout.view_sellhouse, null);
		// Binds fields whose ids live in the inflated sale body, so they are set before sellSelect
		// and onCreate use them.
		ViewUtils.inject(this, sellView);

		content_layout.removeAllViews();
		content_layout.addView(sellView);

		// The list stays hidden until the first response makes it visible.
		sellhouse_listview.setVisibility(View.GONE);

		// The rent body is inflated and injected now but only attached when the rent tab is
		// chosen.
		rentView = mInflater.inflate(R.layout.view_renthouse, null);
		ViewUtils.inject(this, rentView);

		// 初始化筛选
		sellSelect();
		// Both filter bars get their click handlers once here, even though only one tab is
		// visible.
		rentSelect();
	}

	// 出租筛选
	private void rentSelect() {
		// Cells 4 and 5 both go through rentSelectClick with their own number.
		querytype4_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rentSelectClick(4);
			}
		});
		querytype5_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rentSelectClick(5);
			}
		});
	}

	/**
	 * Toggles the rent dropdown; opening sets its arrows and fills the list for type, closing
	 * resets both arrows.
	 */
	protected void rentSelectClick(int type) {
		// 如果是关闭状态则展开，如果是展开则关闭
		if (rent_select_content_layout.getVisibility() == View.VISIBLE) {
			// 关闭
			rent_select_content_layout.setVisibility(View.GONE);
			// Any open rent dropdown is closed on tap, even when a different cell was tapped.
			arrow4_image.setImageResource(R.drawable.arrow_down);
			arrow5_image.setImageResource(R.drawable.arrow_down);

			openOrCloseContent(false, rent_selectlist_layout);
		} else {
			// 展开
			rent_select_content_layout.setVisibility(View.VISIBLE); // 显示筛选栏
			// The content layout must be visible before the list part is animated open inside it.
			openOrCloseContent(true, rent_selectlist_layout);

			// 控制小箭头展开关闭
			if (type == 4) {
				// Only the tapped cell's arrow points up; the other is set down.
				arrow4_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow4_image.setImageResource(R.drawable.arrow_down);
			}

			if (type == 5) {
				arrow5_image.setImageResource(R.drawable.arrow_up);
			} else {
				arrow5_image.setImageResource(R.drawable.arrow_down);
			}

			// A loading view with the animation from AnimUtil.infiniteRotate(1000) is placed in
			// the holder first; getSelectList then replaces it in the same call.
			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(loadingView);

			ImageView loading_view = (ImageView) loadingView
					.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));

			getSelectList(type);
		}
	}

	// 出售筛选
	private void sellSelect() {
		// Cells 1 to 3 all go through sellSelectClick with their own number.
		querytype1_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sellSelectClick(1);
			}
		});
		querytype2_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sellSelectClick(2);
			}
		});
		querytype3_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sellSelectClick(3);
			}
		});
	}

	// 出售筛选点击
	private void sellSelectClick(int type) {
		// 如果是关闭状态则展开，如果是展开则关闭
		if (sell_select_content_layout.getVisibility() == View.VISIBLE) {
			// 关闭
			sell_select_content_layout.setVisibility(View.GONE);
			// Closing resets all three sale arrows, whichever cell was open.
			arrow1_image.setImageResource(R.drawable.arrow_down);
			arrow2_image.setImageResource(R.drawable.arrow_down);
			arrow3_image.setImageResource(R.drawable.arrow_down);

			openOrCloseContent(false, sell_selectlist_layout);
		} else {
			// 展开
			sell_select_content_layout.setVisibility(View.VISIBLE); // 显示筛选栏
			// Opens the sale dropdown with the scale-in animation from openOrCloseContent.
			openOrCloseContent(true, sell_selectlist_layout);

			// 控制小箭头展开关闭
			if (type == 1) {
				// Only the tapped cell's arrow points up; the other two are set down.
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

			// Same loading view as the rent side, placed in sell_select_layout before the list is
			// filled.
			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(loadingView);

			ImageView loading_view = (ImageView) loadingView
					.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));

			getSelectList(type); // 获取集合
		}
	}

	/**
	 * 筛选集合
	 * 
	 * @param flag
	 *            出售 1:面积 2:户型 3:价格; 出租 4:户型 5:租金
	 */
	private void getSelectList(int flag) {
		// Recorded before filling so the selectListView listener maps a pick to the right
		// queryType field.
		this.selectFlag = flag;
		// Cleared and refilled in place because textAdapter holds this same list object.
		itemList.clear();
		if (flag == 1) {
			// Row positions are the values sent to the service: for area, 0 is "不限", 1 is
			// "50平米以下", up to 8 for "200平米以上".
			itemList.add("不限");
			itemList.add("50平米以下");
			itemList.add("50~70平米");
			itemList.add("70~90平米");
			itemList.add("90~110平米");
			itemList.add("110~130平米");
			itemList.add("130~150平米");
			itemList.add("150~200平米");
			itemList.add("200平米以上");

			// selectListView may still be a child of the other holder; a view can have only one
			// parent, so both holders are emptied before it is added.
			rent_select_layout.removeAllViews();
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
		} else if (flag == 2) {
			itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");
			
			rent_select_layout.removeAllViews();
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
		} else if (flag == 3) {
			itemList.add("不限");
			itemList.add("50万元以下");
			itemList.add("50~80万元");
			itemList.add("80~100万元");
			itemList.add("100~120万元");
			itemList.add("120~150万元");
			itemList.add("150~200万元");
			itemList.add("200~300万元");
			itemList.add("300万元以上");
			
			rent_select_layout.removeAllViews();
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
		} else if (flag == 4) {
			itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");
			
			sell_select_layout.removeAllViews();
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(selectListView);
		} else if (flag == 5) {
			itemList.add("不限");
			itemList.add("500元以下");
			itemList.add("500~1000元");
			itemList.add("1000~1500元");
			itemList.add("1500~2000元");
			itemList.add("2000~2500元");
			itemList.add("2500元以上");
			
			sell_select_layout.removeAllViews();
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(selectListView);
		}
		
		// The first dropdown builds the adapter; later ones just refresh it after itemList
		// changed.
		if (textAdapter == null) {
			textAdapter = new TextAdapter(mContext, itemList);
			selectListView.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取用户房源列表
	 */
	private void getHouseDate(int type, final int start_num) {
		//0:出售1:出租
		if(type == 0){
			System.out.println("起始条数--"+start_num);
			// Sale query: start_num is the row offset, sort_type is fixed at "1" and user_id comes
			// from the base activity.
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_num", String.valueOf(start_num));
			param.put("sort_type", "1"); // 默认排序方式
			param.put("user_id", user_id);
			// Filter positions are sent as strings, for example
			// {"build_area":"2","room_num":"0","amount_price":"0",...}.
			param.put("build_area", String.valueOf(queryType1));
			param.put("room_num", String.valueOf(queryType2));
			param.put("amount_price", String.valueOf(queryType3));

			// Both callbacks only change the sale views, so a rent request never touches them.
			HttpUtil.callService(URL_HOUSE_SELL, JSON.toJSONString(param),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// On failure the loader goes away, the message shows and the list is
							// hidden; onRefreshComplete ends the pull indicator.
							arg0.printStackTrace();
							sellLoadView.setVisibility(View.GONE);
							sell_res_text.setVisibility(View.VISIBLE);
							sell_res_text.setText("非常抱歉，未查询到信息。");
							sellhouse_listview.setVisibility(View.GONE);
							sellhouse_listview.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The loader is hidden on any response, whether the result check
							// passes or not.
							sellLoadView.setVisibility(View.GONE);
							Log.v("HttpUtil", "返回参数---" + arg0.result);
							JSONObject obj = JSON.parseObject(arg0.result);

							// Only a passing check touches the list; a failing one leaves shown
							// rows in place, and the message appears below only if the list is
							// already empty.
							boolean flag = HttpUtil.checkResultNoHint(mContext,
									obj);
							if (flag) {
								// A first-page response replaces the list, so it clears the rows
								// and the offset before appending.
								if (start_num == 0) {
									sellPageList.clear();
									sellStart = 0;
								}

								// 用户房源列表
								String housesJson = JSON.parseObject(
										arg0.result).getString(
										"bs_house_sell");

								// Houses come from the JSON array under the "bs_house_sell" key; a
								// missing or empty array adds nothing.
								List<SellHouse> houseList = JSON.parseArray(
										housesJson, SellHouse.class);
								if (houseList != null && houseList.size() > 0) {

									sell_select_head_layout
											.setVisibility(View.VISIBLE);
									sell_res_text.setVisibility(View.GONE);
									sellhouse_listview
											.setVisibility(View.VISIBLE);

									if (start_num == 0) {
										// A first page of 10 or more rows allows pulling up for
										// more; a shorter one allows only pull-down, and later
										// pages leave the mode unchanged.
										if (houseList.size() >= 10) { // 第一页
											sellhouse_listview
													.setMode(PullToRefreshBase.Mode.BOTH);
										} else { // 只能下拉刷新
											sellhouse_listview
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
									}

									// Rows are appended to the list the adapter shares, so
									// notifyDataSetChanged shows them.
									sellPageList.addAll(houseList);
									System.out
											.println("加载后----sellPageList==="
													+ sellPageList.size());
									// The adapter is created on the first non-empty page and
									// reused afterwards.
									if (mSellAdapter == null) {
										mSellAdapter = new SellAdapter(
												mContext, sellPageList);
										sellhouse_listview
												.getRefreshableView()
												.setAdapter(mSellAdapter);
									} else {
										mSellAdapter.notifyDataSetChanged();
									}

									// Example: 10 rows then 7 more move sellStart from 0 to 10 to
									// 17, the next start_num.
									sellStart += houseList.size();

								}

							}
							// Covers an empty first page, a failed check on an empty list and an
							// empty list after clearing.
							if (sellPageList == null
									|| sellPageList.size() == 0) {
								sellhouse_listview.setVisibility(View.GONE);
								sell_res_text.setVisibility(View.VISIBLE);
								sell_res_text.setText("非常抱歉，未查询到信息。");
							}

							// Called on every success so the pull indicator always stops.
							sellhouse_listview.onRefreshComplete();
						}
					});
		}else if(type == 1){
			// Rent query uses the same offset, sort and user fields but only room_num and
			// rent_price filters.
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_num", String.valueOf(start_num));
			param.put("sort_type", "1"); // 默认排序方式
			param.put("user_id", user_id);
			param.put("room_num", String.valueOf(queryType4));
			param.put("rent_price", String.valueOf(queryType5));
			
			HttpUtil.callService(URL_HOUSE_RENT, JSON.toJSONString(param),
					new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							arg0.printStackTrace();
							rentLoadView.setVisibility(View.GONE);
							rent_res_text.setVisibility(View.VISIBLE);
							rent_res_text.setText("非常抱歉，未查询到信息。");
							renthouse_listview.setVisibility(View.GONE);
							renthouse_listview.onRefreshComplete();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							rentLoadView.setVisibility(View.GONE);
							Log.v("HttpUtil", "返回参数---" + arg0.result);
							JSONObject obj = JSON.parseObject(arg0.result);
							
							boolean flag = HttpUtil.checkResultNoHint(mContext,
									obj);
							// Same handling as the sale branch, using rentPageList, rentStart and
							// the "bs_house_rent" key.
							if (flag) {
								if (start_num == 0) {
									rentPageList.clear();
									rentStart = 0;
								}
								
								// 用户房源列表
								String housesJson = JSON.parseObject(
										arg0.result).getString(
										"bs_house_rent");
								
								List<RentHouse> houseList = JSON.parseArray(
										housesJson, RentHouse.class);
								if (houseList != null && houseList.size() > 0) {
									
									rent_select_head_layout
									.setVisibility(View.VISIBLE);
									rent_res_text.setVisibility(View.GONE);
									renthouse_listview
									.setVisibility(View.VISIBLE);
									
									if (start_num == 0) {
										if (houseList.size() >= 10) { // 第一页
											renthouse_listview
											.setMode(PullToRefreshBase.Mode.BOTH);
										} else { // 只能下拉刷新
											renthouse_listview
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
									}
									
									rentPageList.addAll(houseList);
									if (mRentAdapter == null) {
										mRentAdapter = new RentAdapter(
												mContext, rentPageList);
										renthouse_listview
												.getRefreshableView()
												.setAdapter(mRentAdapter);
									} else {
										mRentAdapter.notifyDataSetChanged();
									}
									
									// Advances the rent offset by the number of rows in this page.
									rentStart += houseList.size();
									
								}
								
							}
							// Shows the message when the rent list is empty after the response.
							if (rentPageList == null
									|| rentPageList.size() == 0) {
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
	 * 展开关闭控件
	 * 
	 * @param flag
	 *            true:关闭状态则展开
	 * @param layout
	 *            将要展开/关闭的控件
	 */
	public void openOrCloseContent(boolean flag, final View layout) {
		// Cancels any running scale so a fast second tap starts from a clean state.
		layout.clearAnimation();
		if (flag) {
			// Height scales from 0 to full with the pivot at the top, so the list drops down from
			// the header; width stays at full.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f);

			scale.setDuration(300);
			// The overshoot makes the list stretch slightly past full height before settling.
			scale.setInterpolator(new OvershootInterpolator());
			layout.startAnimation(scale);
			// Becoming visible on start lets the view be seen while it grows.
			scale.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
		} else {
			// Height scales from full to 0 toward the top, with the anticipate interpolator
			// pulling back briefly first.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f);

			scale.setDuration(300);
			scale.setInterpolator(new AnticipateInterpolator());
			layout.startAnimation(scale);

			scale.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Hidden only when the animation ends, so the shrink stays visible until then.
					layout.setVisibility(View.GONE);
				}
			});
		}
	}
	
	

	/**
	 * 发布房源
	 */
	@OnClick(R.id.add_wallet_bt)
	public void releaseHouse(View v) {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of RESULT_OK from either detail screen removes the house remembered on tap and
		// refreshes that list.
		if (requestCode==100){
			if(resultCode == Activity.RESULT_OK){
				//删除房源信息
				sellPageList.remove(selectSellHouse);
				mSellAdapter.notifyDataSetChanged();
			}
		}else if (requestCode == 101){
			if(resultCode == Activity.RESULT_OK){
				//删除房源信息
				rentPageList.remove(selectRentHouse);
				mRentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 我的房源列表
	 */
	public class SellAdapter extends BaseAdapter {
		/**
		 * mList is the activity's sellPageList itself, not a copy made here.
		 */
		private LayoutInflater mInflater;
		private List<SellHouse> mList;

		public SellAdapter(Context context, List<SellHouse> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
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
			// Row ids are positions, so they change when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated with a ViewHolder in the tag; recycled rows reuse the holder
			// and are overwritten below.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_sellhouse, null);
				holder.hourse_image = (ImageView) convertView
						.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) convertView
						.findViewById(R.id.hourse_name_text);
				holder.address_text = (TextView) convertView
						.findViewById(R.id.address_text);
				holder.desc_text = (TextView) convertView
						.findViewById(R.id.desc_text);
				holder.price_text = (TextView) convertView
						.findViewById(R.id.price_text);
				holder.house_type_text = (TextView) convertView
						.findViewById(R.id.house_type_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SellHouse sellHouse = mList.get(position);

			String url = sellHouse.getIcon_url();
			// An empty or null URL sets the default image, so a recycled row does not keep the
			// previous house's picture.
			if(url !=null && !"".equals(url)){
				bitmapUtils.display(holder.hourse_image, url,
						new CustomBitmapLoadCallBack());
			}else{
				holder.hourse_image.setImageResource(R.drawable.image_default);
			}
			
			holder.hourse_name_text.setText(sellHouse.getTitle());

			String addr = sellHouse.getAddress();
			// An empty address hides the line and clears its text, since the view may be recycled.
			if(addr == null || "".equals(addr)){
				holder.address_text.setVisibility(View.GONE);
				holder.address_text.setText("");
			}else{
				holder.address_text.setVisibility(View.VISIBLE);
				holder.address_text.setText(addr);
			}
			
			
			holder.desc_text.setText(sellHouse.getContent());
			// Price is shown with the 万 unit.
			holder.price_text.setText(sellHouse.getAmount_price() + "万");

			// 几室几厅几卫(建筑面积)
			String type = sellHouse.getRoom_num() + "室" + sellHouse.getHall_num()
					+ "厅" + sellHouse.getToilet_num() + "卫("
					+ sellHouse.getBuild_area() + "平)";
			// Example: 3 rooms, 2 halls, 1 toilet and area 89 give "3室2厅1卫(89平)".
			holder.house_type_text.setText(type);

			
			return convertView;
		}
	}

	/**
	 * 我的租房列表
	 */
	public class RentAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<RentHouse> mList;

		public RentAdapter(Context context, List<RentHouse> list) {
			mInflater = LayoutInflater.from(context);
			// Holds rentPageList itself, so the activity's changes to it show after
			// notifyDataSetChanged.
			mList = list;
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
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_renthouse, null);
				holder.hourse_image = (ImageView) convertView
						.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) convertView
						.findViewById(R.id.hourse_name_text);
				holder.desc_text = (TextView) convertView
						.findViewById(R.id.desc_text);
				holder.price_text = (TextView) convertView
						.findViewById(R.id.price_text);
				holder.community_name_text = (TextView) convertView
						.findViewById(R.id.community_name_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RentHouse rentHouse = mList.get(position);

			String url = rentHouse.getIcon_url();
			// Same image rule as the sale list: non-empty URL loads through bitmapUtils, otherwise
			// the default image.
			if(url !=null && !"".equals(url)){
				bitmapUtils.display(holder.hourse_image, url,
						new CustomBitmapLoadCallBack());
			}else{
				holder.hourse_image.setImageResource(R.drawable.image_default);
			}
			
			
			holder.hourse_name_text.setText(rentHouse.getTitle());
			holder.price_text.setText(rentHouse.getRent_price() + "元/月");

			// 装修 几室几厅几卫
			int fitment = rentHouse.getDecorate_type();
			// decorate_type 1 to 4 map to 精装, 中等, 简装 and 毛坯; any other value leaves this empty.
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

			// Example: type 2 with 2 rooms, 1 hall and 1 toilet gives "中等 2室1厅1卫"; with no match
			// the text starts with a space.
			String desc = fitmentStr + " " +rentHouse.getRoom_num() + "室"
					+ rentHouse.getHall_num() + "厅" + rentHouse.getToilet_num()
					+ "卫";
			holder.desc_text.setText(desc);
			holder.community_name_text.setText(rentHouse.getCommunity_name());
			return convertView;
		}
	}

	/**
	 * One holder type for both lists: the sale rows set address_text and house_type_text, the rent
	 * rows set community_name_text, and the fields a list does not use stay null.
	 */
	public class ViewHolder {
		public ImageView hourse_image;
		public TextView hourse_name_text;
		public TextView address_text;
		public TextView price_text;
		public TextView desc_text;
		public TextView house_type_text;
		public TextView community_name_text;
	}

}
