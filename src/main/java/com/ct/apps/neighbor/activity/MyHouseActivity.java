/*
 * Shows the user's own housing listings in two tabs, one for sale and one for rent, each a paged
 * pull-to-refresh list loaded from an HTTP service and narrowed by drop-down filter menus.
 * onCreate wires everything, then requests the first sale page. A filter menu click stores the
 * chosen index in a queryType field and reloads from offset 0. getHouseDate sends those indexes
 * with a running offset (sellStart or rentStart) and appends or replaces the rows in the list the
 * adapter reads. One selectListView and one itemList serve all five filter menus, with selectFlag
 * recording which menu is open. Tapping a row opens an edit screen, and a RESULT_OK reply removes
 * that row locally.
 */
package com.ct.apps.neighbor.activity;

import android.annotation.SuppressLint;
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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.adapter.TextAdapter;
import com.ct.apps.neighbor.entity.RentHouse;
import com.ct.apps.neighbor.entity.SellHouse;
import com.ct.apps.neighbor.util.AnimUtil;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.CustomBitmapLoadCallBack;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ViewUtil;
import com.ct.apps.neighbor.view.LoadingView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：我的房源
 *
 */
public class MyHouseActivity extends BaseActivity {
	@ViewInject(value = R.id.leftButton)
	private Button backButton;
	@ViewInject(value = R.id.rightButton)
	private TextView rightButton;
	@ViewInject(value = R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(value = R.id.sellButton)
	private RadioButton sellButton;
	@ViewInject(value = R.id.rentButton)
	private RadioButton rentButton;

	/**
	 * Holds only the current tab's view: initSelectView adds sellView, and the radio group
	 * listener removes all children and adds sellView or rentView.
	 */
	@ViewInject(value = R.id.content_layout)
	private LinearLayout content_layout;
	// 出售
	@ViewInject(value = R.id.sell_select_head_layout)
	private LinearLayout sell_select_head_layout;
	@ViewInject(value = R.id.sellhouse_listview)
	private PullToRefreshListView sellhouse_listview;
	@ViewInject(value = R.id.sellLoadView)
	private LoadingView sellLoadView;
	@ViewInject(value = R.id.querytype1_layout)
	private LinearLayout querytype1_layout;
	@ViewInject(value = R.id.querytype2_layout)
	private LinearLayout querytype2_layout;
	@ViewInject(value = R.id.querytype3_layout)
	private LinearLayout querytype3_layout;
	@ViewInject(value = R.id.querytype1_text)
	private TextView querytype1_text;
	@ViewInject(value = R.id.querytype2_text)
	private TextView querytype2_text;
	@ViewInject(value = R.id.querytype3_text)
	private TextView querytype3_text;
	@ViewInject(value = R.id.sell_res_text)
	private TextView sell_res_text;

	@ViewInject(value = R.id.arrow1_image)
	private ImageView arrow1_image;
	@ViewInject(value = R.id.arrow2_image)
	private ImageView arrow2_image;
	@ViewInject(value = R.id.arrow3_image)
	private ImageView arrow3_image;

	/**
	 * Its visibility is the open/closed flag for the sale filter menu: sellSelectClick closes the
	 * menu when this is VISIBLE and opens it otherwise.
	 */
	@ViewInject(value = R.id.sell_select_content_layout)
	private LinearLayout sell_select_content_layout;
	/**
	 * The panel that openOrCloseContent animates open and closed for the sale filters.
	 */
	@ViewInject(value = R.id.sell_selectlist_layout)
	private RelativeLayout sell_selectlist_layout;
	/**
	 * Container that first gets a loading placeholder and then the shared selectListView from
	 * getSelectList.
	 */
	@ViewInject(value = R.id.sell_select_layout)
	private LinearLayout sell_select_layout;
	/**
	 * Visibility is the open/closed flag for the rent filter menu, read by rentSelectClick.
	 */
	@ViewInject(value = R.id.rent_select_content_layout)
	private LinearLayout rent_select_content_layout;
	@ViewInject(value = R.id.rent_selectlist_layout)
	private RelativeLayout rent_selectlist_layout;

	/**
	 * Hidden whenever the rent tab is selected, and shown again only when a non-empty rent page
	 * arrives.
	 */
	@ViewInject(value = R.id.rent_select_head_layout)
	private LinearLayout rent_select_head_layout;
	@ViewInject(value = R.id.rent_select_layout)
	private LinearLayout rent_select_layout;

	// 出租
	@ViewInject(value = R.id.rentLoadView)
	private LoadingView rentLoadView;
	@ViewInject(value = R.id.renthouse_listview)
	private PullToRefreshListView renthouse_listview;
	@ViewInject(value = R.id.querytype4_layout)
	private LinearLayout querytype4_layout;
	@ViewInject(value = R.id.querytype5_layout)
	private LinearLayout querytype5_layout;
	@ViewInject(value = R.id.querytype4_text)
	private TextView querytype4_text;
	@ViewInject(value = R.id.querytype5_text)
	private TextView querytype5_text;
	@ViewInject(value = R.id.arrow4_image)
	private ImageView arrow4_image;
	@ViewInject(value = R.id.arrow5_image)
	private ImageView arrow5_image;
	@ViewInject(value = R.id.rent_res_text)
	private TextView rent_res_text;

	/**
	 * Both tab views are inflated once in initSelectView and swapped in and out of content_layout
	 * on every tab change, so their injected children keep their state.
	 */
	private View sellView;
	private View rentView;
	/**
	 * Created on the first non-empty sale page and only notified after that, so it stays null
	 * until some sale rows have loaded.
	 */
	private SellAdapter mSellAdapter;
	/**
	 * SellAdapter keeps this same list reference, so clear, addAll and remove here are what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private List<SellHouse> sellPageList;
	/**
	 * Number of sale rows loaded so far, sent as start_num on pull-up. For example, first page 10
	 * rows gives 10, and a pull-up returning 8 more gives 18.
	 */
	private int sellStart;

	private RentAdapter mRentAdapter;
	private List<RentHouse> rentPageList;
	/**
	 * Rent counterpart of sellStart, advanced by the size of each non-empty rent page and reset to
	 * 0 on any start_num 0 load.
	 */
	private int rentStart;

	/**
	 * Configured in onCreate and used by both adapters' getView to load row images.
	 */
	private static BitmapUtils bitmapUtils;
	private ListView selectListView;// 分类筛选ListView
	private TextAdapter textAdapter;

	/**
	 * Each queryType holds the row index picked in one filter menu, and 0 is the first row. Types
	 * 1 to 3 are sent as area, room and amount for sales; types 4 and 5 are sent as room and rent
	 * for rentals.
	 */
	private int queryType1 = 0;
	private int queryType2 = 0;
	private int queryType3 = 0;
	private int queryType4 = 0;
	private int queryType5 = 0;

	/**
	 * Which menu (1 to 5) selectListView is showing; set in getSelectList and read by its item
	 * click listener to route the choice.
	 */
	private int selectFlag = 0;
	/**
	 * The row last opened for editing; onActivityResult removes this exact object from its list on
	 * RESULT_OK.
	 */
	private SellHouse selectSellHouse = null;
	private RentHouse selectRentHouse = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhouse);
		// Injection must come first, because every listener set below uses the annotated view
		// fields.
		ViewUtils.inject(this);
		// mInflater and itemList are created here because initSelectView and getSelectList use
		// them.
		mInflater = LayoutInflater.from(this);
		itemList = new ArrayList<String>();
		// Shared image loader gets the same placeholder for loading and failure, RGB_565 bitmaps
		// and a max size of one third of the screen.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default); // 默认背景图片GB
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default); // 加载失败图片GB
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 色彩模式(色彩质量)
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3)); // 缓存图片宽高

		getUserData(true);
		initHeader();
		// initSelectView inflates the sale and rent sub-layouts and injects fields from them. The
		// list and filter listeners set after this line rely on those fields.
		initSelectView();

		sellhouse_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Label shows an abbreviated date and time of this refresh.
				int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), flags);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Resets the offset and requests from 0; on success the handler also clears
				// sellPageList, so a pull-down replaces the list instead of appending.
				sellStart = 0;
				getHouseDate(0, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				// Pull-up asks for rows after those already loaded, and the handler appends them
				// and advances sellStart.
				getHouseDate(0, sellStart);
			}
		});
		sellhouse_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is shifted down by one before indexing, so position 1 maps
				// to sellPageList index 0.
				SellHouse sellHouse = sellPageList.get(position - 1);
				selectSellHouse = sellHouse;
				Bundle bundle = new Bundle();
				bundle.putSerializable("sellHouse", sellHouse);
				// Request code 100 pairs with the sale branch of onActivityResult, which removes
				// selectSellHouse on RESULT_OK.
				bundle.putInt("isEdit", 1);
				Intent intent = new Intent();
				intent.setClass(mContext, SellHouseActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});

		renthouse_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), flags);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				rentStart = 0;
				getHouseDate(1, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				getHouseDate(1, rentStart);
			}
		});

		renthouse_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same one-row shift as the sale list; position 1 is rentPageList index 0.
				RentHouse rentHouse = rentPageList.get(position - 1);
				selectRentHouse = rentHouse;
				Bundle bundle = new Bundle();
				bundle.putSerializable("rentHouse", rentHouse);
				bundle.putInt("isEdit", 1);
				Intent intent = new Intent();
				intent.setClass(mContext, RentHouseActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);
			}
		});

		// Inflated without a parent; getSelectList attaches it to whichever filter container is
		// opening.
		selectListView = (ListView) mInflater.inflate(R.layout.view_list, null);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every branch follows one pattern: close the menu, relabel the header, store the
				// index, show the loader and reload from offset 0 for that tab.
				if (selectFlag == 1) {
					sell_select_content_layout.setVisibility(View.GONE);
					// Position 0 restores the fixed header caption rather than copying the first
					// menu text.
					if (position == 0) {
						querytype1_text.setText("面积");
					} else {
						querytype1_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, sell_selectlist_layout);
					// The index is sent as area. For example, tapping the third row (position 2)
					// makes the next request carry area=2.
					queryType1 = position;
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					// Offset 0 makes onSuccess clear sellPageList and reset sellStart, so the
					// filtered result replaces the old rows.
					getHouseDate(0, 0);
				} else if (selectFlag == 2) {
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
				} else if (selectFlag == 3) {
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
					rent_select_content_layout.setVisibility(View.GONE);
					if (position == 0) {
						querytype4_text.setText("户型");
					} else {
						querytype4_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, rent_selectlist_layout);
					// Sent as the rent request's room value.
					queryType4 = position;
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					getHouseDate(1, 0);
				} else if (selectFlag == 5) {
					rent_select_content_layout.setVisibility(View.GONE);
					if (position == 0) {
						querytype5_text.setText("价格");
					} else {
						querytype5_text.setText(itemList.get(position));
					}
					openOrCloseContent(false, rent_selectlist_layout);
					// Sent as the rent request's rent value.
					queryType5 = position;
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					getHouseDate(1, 0);
				}
				// Every header arrow points down again after any choice, whichever tab it was.
				arrow1_image.setImageResource(R.drawable.arrow_down);
				arrow2_image.setImageResource(R.drawable.arrow_down);
				arrow3_image.setImageResource(R.drawable.arrow_down);
				arrow4_image.setImageResource(R.drawable.arrow_down);
				arrow5_image.setImageResource(R.drawable.arrow_down);
			}
		});

		// Both lists exist before the first request below, because the success callbacks call
		// clear and addAll on them.
		if (sellPageList == null) {
			sellPageList = new ArrayList<SellHouse>();
		}
		if (rentPageList == null) {
			rentPageList = new ArrayList<RentHouse>();
		}
		// Only the sale tab loads at start; the rent list is first requested when the rent radio
		// button is checked.
		sellLoadView.setVisibility(View.VISIBLE);
		getHouseDate(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("ResourceAsColor")
	private void initHeader() {
		rightButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Switching tabs shows the loader, hides the list, the result text and the filter header,
		// swaps the content view, recolors the buttons and reloads from offset 0. The offset
		// itself is reset in onSuccess.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sellButton:
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					sell_select_head_layout.setVisibility(View.GONE);
					content_layout.removeAllViews();
					content_layout.addView(sellView);
					ViewUtil.setTextColor(mContext, sellButton, R.color.button_orange);
					ViewUtil.setTextColor(mContext, rentButton, R.color.white);
					getHouseDate(0, 0);
					break;
				case R.id.rentButton:
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					rent_select_head_layout.setVisibility(View.GONE);
					content_layout.removeAllViews();
					content_layout.addView(rentView);
					ViewUtil.setTextColor(mContext, sellButton, R.color.white);
					ViewUtil.setTextColor(mContext, rentButton, R.color.button_orange);
					getHouseDate(1, 0);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Only sellView is attached here; rentView is inflated and injected but stays detached until
	 * the rent tab is chosen. The sale list stays hidden until its first page arrives.
	 */
	private void initSelectView() {
		sellView = mInflater.inflate(R.layout.view_sellhouse, null);
		ViewUtils.inject(this, sellView);
		content_layout.removeAllViews();
		content_layout.addView(sellView);
		sellhouse_listview.setVisibility(View.GONE);

		rentView = mInflater.inflate(R.layout.view_renthouse, null);
		ViewUtils.inject(this, rentView);
		sellSelect();
		rentSelect();
	}

	// 出租分类筛选
	private void rentSelect() {
		querytype4_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rentSelectClick(4);
			}
		});
		querytype5_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rentSelectClick(5);
			}
		});
	}

	/**
	 * Toggles the rent menu. Tapping either header while it is open only closes it: with menu 4
	 * open, one tap on header 5 closes it and a second tap opens menu 5.
	 */
	protected void rentSelectClick(int type) {
		if (rent_select_content_layout.getVisibility() == View.VISIBLE) {
			rent_select_content_layout.setVisibility(View.GONE);
			arrow4_image.setImageResource(R.drawable.arrow_down);
			arrow5_image.setImageResource(R.drawable.arrow_down);
			openOrCloseContent(false, rent_selectlist_layout);
		} else {
			rent_select_content_layout.setVisibility(View.VISIBLE);
			// The arrow of the tapped header points up and the other points down.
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
			// A spinning placeholder goes in first; getSelectList then fills itemList and swaps
			// selectListView into rent_select_layout.
			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(loadingView);
			ImageView loading_view = (ImageView) loadingView.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
			getSelectList(type);
		}
	}

	// 出售分类筛选
	private void sellSelect() {
		querytype1_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sellSelectClick(1);
			}
		});
		querytype2_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sellSelectClick(2);
			}
		});
		querytype3_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sellSelectClick(3);
			}
		});
	}

	/**
	 * Sale version of rentSelectClick: any header tap while the menu is open closes it and resets
	 * all three arrows.
	 */
	private void sellSelectClick(int type) {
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
	 * textAdapter keeps this same list, so getSelectList refills it in place and calls
	 * notifyDataSetChanged instead of making a new adapter.
	 */
	private List<String> itemList;
	private LayoutInflater mInflater;

	/**
	 * Remembers the menu, refills itemList and moves the one shared ListView into the sale or rent
	 * container. Row order fixes the index stored in queryType, so inserting a row shifts every
	 * value sent after it.
	 */
	private void getSelectList(int flag) {
		selectFlag = flag;
		itemList.clear();
		// A view may have only one parent, and Android throws if it is added while still attached,
		// so it is detached from the previous container first.
		if (selectListView.getParent() != null) {
			((ViewGroup) selectListView.getParent()).removeView(selectListView);
		}
		if (flag == 1) {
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
			sell_select_layout.addView(selectListView);
		} else if (flag == 2) {
			itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");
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
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(selectListView);
		}
		// The first call creates the adapter over itemList; later calls only notify, since the
		// list object stays the same.
		if (textAdapter == null) {
			textAdapter = new TextAdapter(mContext, itemList);
			selectListView.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * type 0 queries sale listings and type 1 queries rent listings; start_num is the row offset,
	 * and 0 means a fresh load that replaces the list. For example, getHouseDate(0, 18) asks for
	 * sale rows after the first 18 with the current queryType1 to queryType3.
	 */
	private void getHouseDate(int type, int start_num) {
		if (type == 0) {
			System.out.println("起始条数--" + start_num);
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_num", String.valueOf(start_num));
			param.put("community_id", String.valueOf(community_id));
			param.put("room", String.valueOf(queryType2));
			param.put("area", String.valueOf(queryType1));
			// sort_type is always sent as 1, for both tabs.
			param.put("sort_type", "1");
			param.put("amount", String.valueOf(queryType3));
			param.put("user_id", user_id);
			HttpUtil.callService("secondHouse/selSecondHouse", JSON.toJSONString(param),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							error.printStackTrace();
							sellLoadView.setVisibility(View.GONE);
							sell_res_text.setVisibility(View.VISIBLE);
							sell_res_text.setText("非常抱歉，未查询到信息。");
							sellhouse_listview.setVisibility(View.GONE);
							sellhouse_listview.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							sellLoadView.setVisibility(View.GONE);
							Log.v("HttpUtil", "返回参数---" + responseInfo.result);
							JSONObject json = JSON.parseObject(responseInfo.result);
							// Rows are cleared or added only when HttpUtil.checkResultNoHint
							// accepts the JSON; otherwise the earlier rows stay.
							if (HttpUtil.checkResultNoHint(mContext, json)) {
								if (start_num == 0) {
									sellPageList.clear();
									sellStart = 0;
								}
								// Rows come from the second_house array in the response.
								List<SellHouse> list = JSON.parseArray(json.getString("second_house"), SellHouse.class);
								if (list != null && list.size() > 0) {
									sell_select_head_layout.setVisibility(View.VISIBLE);
									sell_res_text.setVisibility(View.GONE);
									sellhouse_listview.setVisibility(View.VISIBLE);
									if (start_num == 0) {
										// Paging mode is set only on a first page. Ten or more
										// rows enable pull-up as well; for example, 7 rows leave
										// only pull-down, and later pages keep that mode.
										if (list.size() >= 10) {
											sellhouse_listview.setMode(PullToRefreshBase.Mode.BOTH);
										} else {
											sellhouse_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
									}
									sellPageList.addAll(list);
									System.out.println("加载后----sellPageList===" + sellPageList.size());
									if (mSellAdapter == null) {
										mSellAdapter = new SellAdapter(mContext, sellPageList);
										((ListView) sellhouse_listview.getRefreshableView()).setAdapter(mSellAdapter);
									} else {
										mSellAdapter.notifyDataSetChanged();
									}
									// Advanced only by non-empty pages, so an empty pull-up leaves
									// the offset unchanged.
									sellStart += list.size();
								}
							}
							// Also reached when the result check fails or the page is empty: if
							// nothing is held, the list is hidden and the message is shown.
							if (sellPageList == null || sellPageList.size() == 0) {
								sellhouse_listview.setVisibility(View.GONE);
								sell_res_text.setVisibility(View.VISIBLE);
								sell_res_text.setText("非常抱歉，未查询到信息。");
							}
							// Called on every success path so a pull gesture never stays in its
							// refreshing state.
							sellhouse_listview.onRefreshComplete();
						}
					});
		} else if (type == 1) {
			// Same flow as the sale branch, without an area filter, and with rows read from the
			// let_house array.
			Map<String, String> param = new HashMap<String, String>();
			param.put("start_num", String.valueOf(start_num));
			param.put("community_id", String.valueOf(community_id));
			param.put("room", String.valueOf(queryType4));
			param.put("sort_type", "1");
			param.put("rent", String.valueOf(queryType5));
			param.put("user_id", user_id);
			HttpUtil.callService("let/selHouseList", JSON.toJSONString(param), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					rentLoadView.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.VISIBLE);
					rent_res_text.setText("非常抱歉，未查询到信息。");
					renthouse_listview.setVisibility(View.GONE);
					renthouse_listview.onRefreshComplete();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					rentLoadView.setVisibility(View.GONE);
					Log.v("HttpUtil", "返回参数---" + responseInfo.result);
					JSONObject json = JSON.parseObject(responseInfo.result);
					if (HttpUtil.checkResultNoHint(mContext, json)) {
						if (start_num == 0) {
							rentPageList.clear();
							rentStart = 0;
						}
						List<RentHouse> list = JSON.parseArray(json.getString("let_house"), RentHouse.class);
						if (list != null && list.size() > 0) {
							rent_select_head_layout.setVisibility(View.VISIBLE);
							rent_res_text.setVisibility(View.GONE);
							renthouse_listview.setVisibility(View.VISIBLE);
							if (start_num == 0) {
								// Rent uses the same 10-row threshold to decide whether pull-up is
								// allowed.
								if (list.size() >= 10) {
									renthouse_listview.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									renthouse_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
							rentPageList.addAll(list);
							if (mRentAdapter == null) {
								mRentAdapter = new RentAdapter(mContext, rentPageList);
								((ListView) renthouse_listview.getRefreshableView()).setAdapter(mRentAdapter);
							} else {
								mRentAdapter.notifyDataSetChanged();
							}
							// Advances rentStart by the page size, like sellStart.
							rentStart += list.size();
						}
					}
					if (rentPageList == null || rentPageList.size() == 0) {
						renthouse_listview.setVisibility(View.GONE);
						rent_res_text.setVisibility(View.VISIBLE);
						rent_res_text.setText("非常抱歉，未查询到信息。");
					}
					renthouse_listview.onRefreshComplete();
				}
			});
		}
	}

	@OnClick(value = { R.id.rightButton })
	public void releaseHouse(View v) {
	}

	/**
	 * Only a RESULT_OK reply changes anything. The edited row is removed by object from its list
	 * and the adapter refreshes, with no new request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				sellPageList.remove(selectSellHouse);
				mSellAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				rentPageList.remove(selectRentHouse);
				mRentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Row adapter over the same list object as sellPageList, so list changes made by the activity
	 * show after notifyDataSetChanged.
	 */
	public class SellAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<SellHouse> mList;

		public SellAdapter(Context context, List<SellHouse> mList) {
			super();
			mInflater = LayoutInflater.from(context);
			this.mList = mList;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_sellhouse, null);
				holder.hourse_image = (ImageView) view.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) view.findViewById(R.id.hourse_name_text);
				holder.address_text = (TextView) view.findViewById(R.id.address_text);
				holder.desc_text = (TextView) view.findViewById(R.id.desc_text);
				holder.price_text = (TextView) view.findViewById(R.id.price_text);
				holder.house_type_text = (TextView) view.findViewById(R.id.house_type_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			SellHouse sellHouse = mList.get(position);
			String url = sellHouse.getIcon_url();
			// A missing or empty icon URL sets the default image explicitly, which clears any
			// picture left in a recycled row.
			if (url != null && !"".equals(url)) {
				bitmapUtils.display(holder.hourse_image, url, new CustomBitmapLoadCallBack());
			} else {
				holder.hourse_image.setImageResource(R.drawable.image_default);
			}
			holder.hourse_name_text.setText(sellHouse.getTitle());
			String addr = sellHouse.getAddress();
			// An empty address hides its line and blanks the text.
			if (addr != null && !"".equals(addr)) {
				holder.address_text.setVisibility(View.VISIBLE);
				holder.address_text.setText(addr);
			} else {
				holder.address_text.setVisibility(View.GONE);
				holder.address_text.setText("");
			}
			holder.desc_text.setText(sellHouse.getContent());
			holder.price_text.setText(sellHouse.getAmount() + "万");
			// Layout summary. For example, room 3, hall 2, protect 1 and area 89 give
			// "3室2厅1卫(89平)".
			String type = sellHouse.getRoom() + "室" + sellHouse.getHall() + "厅" + sellHouse.getProtect() + "卫("
					+ sellHouse.getArea() + "平)";
			holder.house_type_text.setText(type);
			return view;
		}
	}

	/**
	 * Row adapter over the same list object as rentPageList.
	 */
	public class RentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RentHouse> mList;

		public RentAdapter(Context context, List<RentHouse> mList) {
			super();
			mInflater = LayoutInflater.from(context);
			this.mList = mList;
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
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_renthouse, null);
				holder.hourse_image = (ImageView) view.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) view.findViewById(R.id.hourse_name_text);
				holder.desc_text = (TextView) view.findViewById(R.id.desc_text);
				holder.price_text = (TextView) view.findViewById(R.id.price_text);
				holder.community_name_text = (TextView) view.findViewById(R.id.community_name_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			RentHouse rent = mList.get(position);
			String url = rent.getIcon_url();
			if (url != null && !"".equals(url)) {
				bitmapUtils.display(holder.hourse_image, url, new CustomBitmapLoadCallBack());
			} else {
				holder.hourse_image.setImageResource(R.drawable.image_default);
			}
			holder.hourse_name_text.setText(rent.getTitle());
			holder.price_text.setText(rent.getRent() + "元/月");
			// fitment 0 and 1 each map to a label, and any other value gives an empty label. For
			// example, fitment 2 with 2, 1, 1 gives " 2室1厅1卫" with a leading space.
			int fitment = rent.getFitment();
			String fitmentStr = "";
			if (fitment == 0) {
				fitmentStr = "简装";
			} else if (fitment == 1) {
				fitmentStr = "精装";
			}
			String desc = fitmentStr + " " + rent.getRoom() + "室" + rent.getHall() + "厅" + rent.getProtect() + "卫";
			holder.desc_text.setText(desc);
			holder.community_name_text.setText(rent.getCommunity_name());
			return view;
		}
	}

	/**
	 * Shared by both adapters; SellAdapter fills address_text and house_type_text, RentAdapter
	 * fills community_name_text, and the other fields stay null.
	 */
	public class ViewHolder {
		public TextView desc_text, hourse_name_text, price_text, address_text, house_type_text, community_name_text;
		public ImageView hourse_image;
	}

	/**
	 * Animates a filter panel's height from the top edge over 300 ms; X scale stays 1, and pivot Y
	 * at 0 anchors the top. clearAnimation stops a running open or close first, so quick taps
	 * don't stack animations.
	 */
	public void openOrCloseContent(boolean isOpen, final View layout) {
		layout.clearAnimation();
		if (isOpen) {
			ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new OvershootInterpolator());
			layout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Opening makes the panel visible when the grow animation starts, with an
					// overshoot at the end.
					layout.setVisibility(View.VISIBLE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
		} else {
			ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			animation.setInterpolator(new AnticipateInterpolator());
			layout.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Closing sets GONE only when the shrink ends, so the panel stays visible
					// while it collapses.
					layout.setVisibility(View.GONE);
				}
			});
		}
	}
}
