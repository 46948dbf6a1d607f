/*
 * Shows two pageable housing lists, one of homes for sale and one of rentals, and switches between
 * them with a radio group that swaps which inflated layout sits in content_layout. getHouseDate
 * posts the current filter indices and a start offset to a service, then appends the parsed page
 * to sellPageList or rentPageList. Pull-down restarts at offset 0, while pull-up continues from
 * sellStart or rentStart. Filter headers open a drop-down through sellSelectClick or
 * rentSelectClick, and getSelectList fills the single shared selectListView. Picking an entry
 * stores its index in a queryType field and reloads from offset 0, with selectFlag telling the
 * click handler which filter the open panel belongs to.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters, offsets and tab state live in fields of the activity. queryType values are not reset on
 * a tab switch, so filters chosen on one tab still apply when the user returns to it.
 */
public class OldHouseActivity extends BaseActivity {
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
	
	/**
	 * Holds exactly one of sellView or rentView at a time; every swap removes all children before
	 * adding the other view.
	 */
	@ViewInject(R.id.content_layout)
	private LinearLayout content_layout;
	
	/**
	 * Both tab layouts are inflated once in initSelectView and reused on every switch, so their
	 * list views and adapters survive switching tabs.
	 */
	private View sellView;
	private View rentView;
	private LayoutInflater mInflater;
	
	/**
	 * One list view serves both drop-down panels; getSelectList detaches it from whichever panel
	 * held it and attaches it to sell_select_layout or rent_select_layout.
	 */
	private ListView selectListView;
	/**
	 * Created on the first getSelectList call and bound to itemList; later calls only notify it,
	 * because itemList is refilled in place.
	 */
	private TextAdapter textAdapter;
	
	@ViewInject(R.id.sell_select_content_layout)
	private LinearLayout sell_select_content_layout;
	@ViewInject(R.id.sell_select_layout)
	private LinearLayout sell_select_layout;
	@ViewInject(R.id.rent_select_content_layout)
	private LinearLayout rent_select_content_layout;
	@ViewInject(R.id.rent_select_layout)
	private LinearLayout rent_select_layout;
	
	@ViewInject(R.id.sell_select_head_layout)
	private LinearLayout sell_select_head_layout;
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
	
	@ViewInject(R.id.rent_select_head_layout)
	private LinearLayout rent_select_head_layout;
	@ViewInject(R.id.querytype4_layout)
	private LinearLayout querytype4_layout;
	@ViewInject(R.id.querytype4_text)
	private TextView querytype4_text;
	@ViewInject(R.id.querytype5_layout)
	private LinearLayout querytype5_layout;
	@ViewInject(R.id.querytype5_text)
	private TextView querytype5_text;
	
	@ViewInject(R.id.sell_selectlist_layout)
	private RelativeLayout sell_selectlist_layout;
	@ViewInject(R.id.rent_selectlist_layout)
	private RelativeLayout rent_selectlist_layout;
	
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
	
	/**
	 * Each queryType field holds the position picked in its filter list, where 0 is the first
	 * entry. The value is sent as-is as a request parameter (area, room, amount, room, rent), so
	 * list order must match what the service expects.
	 */
	private int queryType1 = 0;
	private int queryType2 = 0;
	private int queryType3 = 0;
	private int queryType4 = 0;
	private int queryType5 = 0;
	/**
	 * Backing list of textAdapter; it is cleared and refilled but never reassigned, which keeps
	 * the adapter pointed at the current entries.
	 */
	private List<String> itemList;
	private int selectFlag = 0; //1-面积 2-户型 3-二手房价格 4-租房户型 5-租房价格 
	
	/**待售房源列表*/
	private List<SellHouse> sellPageList;
	/**
	 * Count of sale items appended so far, used as start_num for the next pull-up. Example: a
	 * first page of 10 sets it to 10, and pull-up then requests start_num 10.
	 */
	private int sellStart;
	@ViewInject(R.id.sellhouse_listview)
	private PullToRefreshListView sellhouse_listview;
	private SellAdapter mSellAdapter;
	@ViewInject(R.id.sellLoadView)
	private LoadingView sellLoadView;
	@ViewInject(R.id.sell_res_text)
	private TextView sell_res_text;

	/**在租房源列表*/
	private List<RentHouse> rentPageList;
	/**
	 * Same paging offset as sellStart, but for the rental list.
	 */
	private int rentStart;
	@ViewInject(R.id.renthouse_listview)
	private PullToRefreshListView renthouse_listview;
	private RentAdapter mRentAdapter;
	@ViewInject(R.id.rentLoadView)
	private LoadingView rentLoadView;
	@ViewInject(R.id.rent_res_text)
	private TextView rent_res_text;
	
	/**
	 * Static and reassigned on each onCreate; both adapters display row images through it.
	 */
	private static BitmapUtils bitmapUtils;
	
	/**
	 * Passed to ReleaseHouseActivity and read in onActivityResult to pick which list to reload.
	 */
	private int selectType = 0;//0二手房 1租房 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldhouse);
        // Binds the @ViewInject fields and @OnClick method against the activity layout; every
        // field access below depends on this running first.
        ViewUtils.inject(this);
        
        mInflater = LayoutInflater.from(this);
		itemList = new ArrayList<String>();
		
		// Rows show image_default while loading and house_icon1 if a download fails. Bitmaps
		// decode as RGB_565 and are capped at the screen size scaled down by 3.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.house_icon1);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		
		// initSelectView injects fields from the inflated sale and rental layouts, and the
		// listeners set below use those list views, so both init calls must come before them.
		initHeader();
		initSelectView();
		
		sellhouse_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Resetting the offset here, together with onSuccess clearing the list when
				// start_num is 0, makes pull-down replace the list instead of appending to it.
				sellStart = 0;
				getHouseDate(0, sellStart);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				// Continues from the current offset; sellStart only grows in onSuccess, so a
				// failed pull-up retries the same page.
				getHouseDate(0, sellStart);
			}
		});
		
		sellhouse_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 of a PullToRefreshListView belongs to its header, so list index is
				// position minus one.
				SellHouse sellHouse = sellPageList.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("sellHouse", sellHouse);
				switchActivity(SellHouseActivity.class, bundle, false);
			}
		});
		
        renthouse_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				rentStart = 0;
				getHouseDate(1, rentStart);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				// Same as the sale pull-up, using rentStart as the offset for the rental list.
				getHouseDate(1, rentStart);
			}
		});
		
        renthouse_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same header offset as the sale list.
				RentHouse rentHouse = rentPageList.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("rentHouse", rentHouse);
				switchActivity(RentHouseActivity.class, bundle, false);
			}
		});
        
      //--------------选择列表---------------------------------------
    	selectListView = (ListView)mInflater.inflate(R.layout.view_list, null);
    	// selectFlag, set when the panel opened, decides which header label, queryType field and
    	// list this click updates. Each branch hides the panel, shows the loading view and
    	// refetches from offset 0.
    	selectListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(selectFlag == 1){
					sell_select_content_layout.setVisibility(View.GONE);
					// The first entry restores the header's default label instead of showing its
					// own text.
					if(position == 0){
						querytype1_text.setText("面积");
					}else {
						querytype1_text.setText(itemList.get(position));
					}
					
					// The content layout is hidden at once, while the list container runs the
					// shrink animation and goes GONE when it ends.
					openOrCloseContent(false,sell_selectlist_layout);
					// Stored before the request so getHouseDate sends the new index.
					queryType1 = position;
					
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					
					// Offset 0 makes onSuccess clear sellPageList before adding the filtered page.
					getHouseDate(0, 0);
				}else if(selectFlag == 2){
					sell_select_content_layout.setVisibility(View.GONE);
					if(position == 0){
						querytype2_text.setText("户型");
					}else {
						querytype2_text.setText(itemList.get(position));
					}
					
					openOrCloseContent(false,sell_selectlist_layout);
					queryType2 = position;
					
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					
					getHouseDate(0, 0);
				}else if(selectFlag == 3){
					sell_select_content_layout.setVisibility(View.GONE);
					if(position == 0){
						querytype3_text.setText("价格");
					}else {
						querytype3_text.setText(itemList.get(position));
					}
					
					openOrCloseContent(false,sell_selectlist_layout);
					queryType3 = position;
					
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					
					getHouseDate(0, 0);
				}else if(selectFlag == 4){
					rent_select_content_layout.setVisibility(View.GONE);
					if(position == 0){
						querytype4_text.setText("户型");
					}else {
						querytype4_text.setText(itemList.get(position));
					}
					
					openOrCloseContent(false,rent_selectlist_layout);
					queryType4 = position;
					
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					
					getHouseDate(1, 0);
				}else if(selectFlag == 5){
					rent_select_content_layout.setVisibility(View.GONE);
					if(position == 0){
						querytype5_text.setText("价格");
					}else {
						querytype5_text.setText(itemList.get(position));
					}
					
					openOrCloseContent(false,rent_selectlist_layout);
					queryType5 = position;
					
					rentLoadView.setVisibility(View.VISIBLE);
					renthouse_listview.setVisibility(View.GONE);
					rent_res_text.setVisibility(View.GONE);
					
					getHouseDate(1, 0);
				}
				
				// The panel is closed whichever branch ran, so every header arrow goes back to
				// pointing down.
				arrow1_image.setImageResource(R.drawable.arrow_down);
				arrow2_image.setImageResource(R.drawable.arrow_down);
				arrow3_image.setImageResource(R.drawable.arrow_down);
				arrow4_image.setImageResource(R.drawable.arrow_down);
				arrow5_image.setImageResource(R.drawable.arrow_down);
			}
		});
        //------------------------------------------------------
        
        if(sellPageList == null){
    		sellPageList = new ArrayList<SellHouse>();
    	}
        
        if(rentPageList == null){
        	rentPageList = new ArrayList<RentHouse>();
    	}
        
        // The sale tab is the one attached in initSelectView, so the first load fetches its first
        // page.
        sellLoadView.setVisibility(View.VISIBLE);
        getHouseDate(0, 0);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @SuppressLint("ResourceAsColor")
	private void initHeader(){
    	backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OldHouseActivity.this.finish();
			}
		});
    	
    	radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case shows the tab's loading view, hides its list and filter header, swaps
				// the layout, recolours the two buttons and refetches page one.
				switch (checkedId) {
				case R.id.sellButton:
					sellLoadView.setVisibility(View.VISIBLE);
					sellhouse_listview.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.GONE);
					
					// The filter header stays hidden until a successful response with at least one
					// item makes it visible again.
					sell_select_head_layout.setVisibility(View.GONE);
					content_layout.removeAllViews();
					content_layout.addView(sellView);
					ViewUtil.setTextColor(mContext, sellButton, R.color.button_orange);
					ViewUtil.setTextColor(mContext, rentButton, R.color.white);
					// Switching always reloads from offset 0 with the tab's current filters, so
					// earlier pages loaded on that tab are replaced.
					getHouseDate(0, 0);
					// selectType changes right after the request is sent; the response arrives
					// later through the callback.
					selectType = 0;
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
					selectType = 1;
					break;
				}
			}
		});
    }
    
    private void initSelectView(){
    	sellView = mInflater.inflate(R.layout.view_sellhouse, null);
		// This second inject call binds annotated fields to views inside sellView; views that
		// exist only there would stay null without it.
		ViewUtils.inject(this, sellView);
		
		content_layout.removeAllViews();
		content_layout.addView(sellView);
		// Hidden until the first successful response shows it.
		sellhouse_listview.setVisibility(View.GONE);
		
    	rentView = mInflater.inflate(R.layout.view_renthouse, null);
		// Binds annotated fields to views inside rentView in the same way, even though rentView is
		// not attached yet.
		ViewUtils.inject(this, rentView);
		
		sellSelect();
		rentSelect();
    }
    
     //====================================租房选项==========================================
    private void rentSelect(){
    	querytype4_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
    
    //----------------------------
    protected void rentSelectClick(int type) {
    	// Acts as a toggle: while the panel is open, a click on either header closes it, even one
    	// other than the header that opened it.
    	if(rent_select_content_layout.getVisibility() == View.VISIBLE) {
			rent_select_content_layout.setVisibility(View.GONE);
			arrow4_image.setImageResource(R.drawable.arrow_down);
			arrow5_image.setImageResource(R.drawable.arrow_down);
			openOrCloseContent(false,rent_selectlist_layout);
			
		}else {
			rent_select_content_layout.setVisibility(View.VISIBLE);
			openOrCloseContent(true,rent_selectlist_layout);
			
			// Only the clicked header's arrow points up; the other arrow is forced down in case it
			// was left up.
			if(type == 4){
				arrow4_image.setImageResource(R.drawable.arrow_up);
			}else {
				arrow4_image.setImageResource(R.drawable.arrow_down);
			}
			if(type == 5){
				arrow5_image.setImageResource(R.drawable.arrow_up);
			}else {
				arrow5_image.setImageResource(R.drawable.arrow_down);
			}
			
			// A spinning loading view is put in the panel first, but getSelectList builds its
			// entries locally and replaces it with the list in the same call.
			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(loadingView);
			ImageView loading_view = (ImageView) loadingView.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
			
			getSelectList(type);
		}
	}

    //==================================二手房选项=====================================
    private void sellSelect(){
    	querytype1_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
    
    //--------------------------
    private void sellSelectClick(int type) {
    	// Same toggle as rentSelectClick for the three sale headers: any click on an open panel
    	// closes it.
    	if(sell_select_content_layout.getVisibility() == View.VISIBLE) {
			sell_select_content_layout.setVisibility(View.GONE);
			arrow1_image.setImageResource(R.drawable.arrow_down);
			arrow2_image.setImageResource(R.drawable.arrow_down);
			arrow3_image.setImageResource(R.drawable.arrow_down);
			openOrCloseContent(false,sell_selectlist_layout);
			
		}else {
			sell_select_content_layout.setVisibility(View.VISIBLE);
			openOrCloseContent(true,sell_selectlist_layout);
			
			if(type == 1){
				arrow1_image.setImageResource(R.drawable.arrow_up);
			}else {
				arrow1_image.setImageResource(R.drawable.arrow_down);
			}
			if(type == 2){
				arrow2_image.setImageResource(R.drawable.arrow_up);
			}else {
				arrow2_image.setImageResource(R.drawable.arrow_down);
			}
			if(type == 3){
				arrow3_image.setImageResource(R.drawable.arrow_up);
			}else {
				arrow3_image.setImageResource(R.drawable.arrow_down);
			}
			
			// The loading view is swapped for the list by getSelectList before this method
			// returns.
			View loadingView = mInflater.inflate(R.layout.view_loading, null);
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(loadingView);
			ImageView loading_view = (ImageView) loadingView.findViewById(R.id.loading_view);
			loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
			
			getSelectList(type);
		}
	}
    
    //--------------------------
    private void getSelectList(int flag){
    	// Remembered so the shared item click handler knows which filter and which list this panel
    	// belongs to.
    	selectFlag = flag;
    	itemList.clear();
    	// A view can have only one parent, so the shared list must be detached before another
    	// panel adds it; addView would throw otherwise.
    	if(selectListView.getParent() != null){
    		((ViewGroup) selectListView.getParent()).removeView(selectListView);
    	}
    	
    	// Entry positions become the queryType value sent to the service, with 0 meaning no limit.
    	// Flags 1 to 3 fill the sale panel and flags 4 and 5 the rental panel. Any other flag
    	// leaves itemList empty and the list unattached.
    	if(flag == 1) {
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
    	}else if(flag == 2) {
    		itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");
			
			sell_select_layout.removeAllViews();
			sell_select_layout.addView(selectListView);
    	}else if(flag == 3) {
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
    	}else if(flag == 4) {
    		itemList.add("不限");
			itemList.add("一室");
			itemList.add("二室");
			itemList.add("三室");
			itemList.add("四室");
			itemList.add("五室");
			itemList.add("五室以上");
			
			rent_select_layout.removeAllViews();
			rent_select_layout.addView(selectListView);
    	}else if(flag == 5) {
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
    	
    	// itemList is the same object on every call, so after the first call a notify is enough to
    	// show the new entries.
    	if(textAdapter == null){
			textAdapter = new TextAdapter(mContext, itemList);
			selectListView.setAdapter(textAdapter);
		}else {
			textAdapter.notifyDataSetChanged();
		}
    }
    
    //获取房源信息
  	private void getHouseDate(int type, final int start_num){
	    if(type==0){
	    	System.out.println("起始条数--"+start_num);
	    	Map<String, String> param = new HashMap<String, String>();
			 // The map is serialized to JSON as the request body. sort_type is fixed at "1", and
			 // the filter values are positions from getSelectList.
			 param.put("start_num", String.valueOf(start_num));
			 param.put("community_id", String.valueOf(community_id));
			 param.put("area", String.valueOf(queryType1));
			 param.put("room", String.valueOf(queryType2));
			 param.put("sort_type", "1");
			 param.put("amount", String.valueOf(queryType3));
			 
			 HttpUtil.callService("secondHouse/selSecondHouse", JSON.toJSONString(param), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					sellLoadView.setVisibility(View.GONE);
					sell_res_text.setVisibility(View.VISIBLE);
					sell_res_text.setText("非常抱歉，未查询到信息。");
					sellhouse_listview.setVisibility(View.GONE);
					// Ends the pull indicator on failure too; without this the list would keep
					// showing its refreshing state.
					sellhouse_listview.onRefreshComplete();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					sellLoadView.setVisibility(View.GONE);
					Log.v("HttpUtil", "返回参数---" + responseInfo.result);
					
					// Rows are taken only when HttpUtil.checkResultNoHint accepts the parsed
					// response. The empty check below runs either way.
					if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
						// A first-page request clears rows from earlier queries before adding new
						// ones.
						if(start_num == 0){
							sellPageList.clear();
							sellStart = 0;
						}
						// Rows are read from the second_house field of the response; a missing
						// field yields no list, leaving the current rows untouched.
						List<SellHouse> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("second_house"), SellHouse.class);
						if(list != null && list.size() > 0){
							sell_select_head_layout.setVisibility(View.VISIBLE);
							sell_res_text.setVisibility(View.GONE);
							sellhouse_listview.setVisibility(View.VISIBLE);
							
							if(start_num == 0){
								// A first page of 10 or more rows enables pull-up for more; fewer
								// means the end was reached. Example: 7 rows gives PULL_FROM_START
								// only.
								if(list.size() >= 10){
									sellhouse_listview.setMode(Mode.BOTH);
								}else {
									sellhouse_listview.setMode(Mode.PULL_FROM_START);									
								}
							}
							
							// The adapter holds this same list object, so appending then notifying
							// updates the view without rebinding.
							sellPageList.addAll(list);
							System.out.println("加载后----sellPageList==="+sellPageList.size());
							if(mSellAdapter == null){
								mSellAdapter = new SellAdapter(mContext, sellPageList);
								sellhouse_listview.getRefreshableView().setAdapter(mSellAdapter);
							}else {
								mSellAdapter.notifyDataSetChanged();
							}
							// Advances by the rows actually received. Example: 10 then 4 rows give
							// an offset of 14.
							sellStart += list.size();
						}
					}
					// Covers an empty first page, a rejected response with nothing loaded, and a
					// filter that matches nothing.
					if(sellPageList==null||sellPageList.size()==0){
						sellhouse_listview.setVisibility(View.GONE);
						sell_res_text.setVisibility(View.VISIBLE);
						sell_res_text.setText("非常抱歉，未查询到信息。");
					}
					sellhouse_listview.onRefreshComplete();
				}
			});
	    }else 
	    if(type==1){
	    	Map<String, String> param = new HashMap<String, String>();
			 param.put("start_num", String.valueOf(start_num));
			 param.put("community_id", String.valueOf(community_id));
			 param.put("room", String.valueOf(queryType4));
			 param.put("sort_type", "1");
			 param.put("rent", String.valueOf(queryType5));
			 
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
					
					if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
						if(start_num == 0){
							rentPageList.clear();
							rentStart = 0;
						}
						// An absent or empty let_house leaves rentPageList and rentStart unchanged
						// apart from the first-page clear above.
						List<RentHouse> list = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("let_house"), RentHouse.class);
						if(list != null && list.size() > 0){
							rent_select_head_layout.setVisibility(View.VISIBLE);
							rent_res_text.setVisibility(View.GONE);
							renthouse_listview.setVisibility(View.VISIBLE);
							
							if(start_num == 0){
								// Same rule as the sale list: 10 or more rows on the first page
								// turn on pull-up.
								if(list.size() >= 10){
									renthouse_listview.setMode(Mode.BOTH);
								}else {
									renthouse_listview.setMode(Mode.PULL_FROM_START);									
								}
							}
							
							rentPageList.addAll(list);
							if(mRentAdapter == null){
								mRentAdapter = new RentAdapter(mContext, rentPageList);
								renthouse_listview.getRefreshableView().setAdapter(mRentAdapter);
							}else {
								mRentAdapter.notifyDataSetChanged();
							}
							rentStart += list.size();
						}
					}
					if(rentPageList == null||rentPageList.size() == 0){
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
     * Animates a panel's height: true grows it downward from its top edge, false shrinks it toward
     * the top, each over 300 ms.
     */
    public void openOrCloseContent(boolean flag,final View layout){  
        // Cancels any running animation so a quick reopen or reclose does not overlap the previous
        // one.
        layout.clearAnimation();
        if(flag){  
            // Y scale goes from 0 to 1 around a pivot at the view's top edge; X stays at 1.
            ScaleAnimation scale=new ScaleAnimation(1.0f, 1.0f, 0.0f, 1,Animation.RELATIVE_TO_SELF, //确定x轴起始位置
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  //确定y轴的起始位置
            	scale.setDuration(300);
            	scale.setInterpolator(new OvershootInterpolator());
            	layout.startAnimation(scale);
            	scale.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The view is made visible only as the grow starts, so it does not flash
						// at full height first.
						layout.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
            }  
        else{  
            // Y scale goes from 1 to 0 around the same top-edge pivot, with an anticipate curve.
            ScaleAnimation scale=new ScaleAnimation(1.0f, 1.0f, 1.0f, 0 ,Animation.RELATIVE_TO_SELF, //确定x轴起始位置
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  //确定y轴的起始位置
            scale.setDuration(300);
            scale.setInterpolator(new AnticipateInterpolator());
            layout.startAnimation(scale);
            scale.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is set only at the end, so the view stays visible while it shrinks.
					layout.setVisibility(View.GONE);
				}
			});
        }
    }
  	
    @OnClick(R.id.rightButton)
  	public void releaseHouse(View v) {
  		Bundle bundle = new Bundle();
  		bundle.putInt("selectType", selectType);
  		Intent intent = new Intent();
  		intent.putExtras(bundle);
  		intent.setClass(this, ReleaseHouseActivity.class);
  		// Request code 100 is not checked when the result comes back.
  		startActivityForResult(intent, 100);
  	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any RESULT_OK reloads page one of the current tab, so a new listing shows up; other
    	// results leave the list as it is.
    	if(resultCode == RESULT_OK) {
    		if(selectType == 0) {
    			getHouseDate(0, 0);
    		}else{
    			getHouseDate(1, 0);
    		}
    	}
    }
  	
    //====================================Adapter============================================
    /**二手房列表Adapter*/
    public class SellAdapter extends BaseAdapter {
      	private LayoutInflater mInflater;
      	private List<SellHouse> mList;
      	
      	public SellAdapter (Context context,List<SellHouse> list) {
      		this.mInflater = LayoutInflater.from(context);
      		this.mList = list;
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
      	/**
      	 * Recycles rows through a ViewHolder stored in the view tag, so findViewById runs only
      	 * when a row is first inflated.
      	 */
      	@Override
      	public View getView(int position, View convertView, ViewGroup parent) {
      		ViewHolder holder;
      		if (convertView == null) {
      			holder = new ViewHolder();
      			convertView = mInflater.inflate(R.layout.item_sellhouse, null);
      			holder.hourse_image = (ImageView)convertView.findViewById(R.id.hourse_image);
      			holder.hourse_name_text = (TextView)convertView.findViewById(R.id.hourse_name_text);
      			holder.address_text = (TextView)convertView.findViewById(R.id.address_text);
      			holder.desc_text = (TextView)convertView.findViewById(R.id.desc_text);
      			holder.price_text = (TextView)convertView.findViewById(R.id.price_text);
      			holder.house_type_text = (TextView)convertView.findViewById(R.id.house_type_text);
      			convertView.setTag(holder);
      		}else {
      			holder = (ViewHolder)convertView.getTag();
      		}
      		
      		SellHouse sellHouse = mList.get(position);
			 
			String url = sellHouse.getIcon_url();
			// A null or empty URL shows the local house_icon1 drawable without calling
			// bitmapUtils.
			if(null == url || "".equals(url)) {
				holder.hourse_image.setImageResource(R.drawable.house_icon1);
			}else {	
				bitmapUtils.display(holder.hourse_image, url, new CustomBitmapLoadCallBack());
			}
			
			holder.hourse_name_text.setText(sellHouse.getTitle());
			String addr = sellHouse.getAddress();
			// An empty address hides the line and clears its text, so a recycled row does not keep
			// an earlier address.
			if(addr == null || "".equals(addr)){
				holder.address_text.setVisibility(View.GONE);
				holder.address_text.setText("");
			}else {
				holder.address_text.setVisibility(View.VISIBLE);
				holder.address_text.setText(addr);
			}
			holder.desc_text.setText(sellHouse.getContent());
			// The amount is shown with the 万 unit appended.
			holder.price_text.setText(sellHouse.getAmount()+"万");
			
			// Example: room 3, hall 2, protect 1 and area 120 give "3室2厅1卫(120平)".
			String type = sellHouse.getRoom()+"室"+sellHouse.getHall()+"厅"+sellHouse.getProtect()+"卫("+sellHouse.getArea()+"平)";
			holder.house_type_text.setText(type);
      		
      		return convertView;
      	}
    }
  	
    /**租房列表Adapter*/
  	public class RentAdapter extends BaseAdapter {
    	private LayoutInflater mInflater;
    	private List<RentHouse> mList;
    	
    	public RentAdapter (Context context,List<RentHouse> list) {
    		this.mInflater = LayoutInflater.from(context);
    		this.mList = list;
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
    			holder.hourse_image = (ImageView)convertView.findViewById(R.id.hourse_image);
    			holder.hourse_name_text = (TextView)convertView.findViewById(R.id.hourse_name_text);
    			holder.desc_text = (TextView)convertView.findViewById(R.id.desc_text);
    			holder.price_text = (TextView)convertView.findViewById(R.id.price_text);
    			holder.community_name_text = (TextView)convertView.findViewById(R.id.community_name_text);
    			convertView.setTag(holder);
    		}else {
    			holder = (ViewHolder)convertView.getTag();
    		}
    		
    		RentHouse rent = mList.get(position);
    		
    		String url = rent.getIcon_url();
    		if(null == url || "".equals(url)) {
    			holder.hourse_image.setImageResource(R.drawable.house_icon2);
    		}else {	
    			bitmapUtils.display(holder.hourse_image, url, new CustomBitmapLoadCallBack());
    		}
    		holder.hourse_name_text.setText(rent.getTitle());
    		holder.price_text.setText(rent.getRent()+"元/月");
    		
    		// Fitment 0 and 1 map to 简装 and 精装, and any other value leaves the text empty.
    		// Example: fitment 1, room 2, hall 1, protect 1 gives "精装 2室1厅1卫"; an unmapped value
    		// keeps the leading space.
    		int fitment = rent.getFitment();
    		String fitmentStr = "";
    		if(fitment == 0) {
    			fitmentStr = "简装";
    		}else if(fitment == 1) {
    			fitmentStr = "精装";
    		}
    		String desc = fitmentStr + " " + rent.getRoom()+"室"+rent.getHall()+"厅"+rent.getProtect()+"卫";
    		holder.desc_text.setText(desc);
    		holder.community_name_text.setText(rent.getCommunity_name());
    		
    		return convertView;
    	}
    }
  	
  	/**
  	 * Shared by both adapters: the sale rows fill address_text and house_type_text, and the rental
  	 * rows fill community_name_text.
  	 */
  	public class ViewHolder {
  		public ImageView hourse_image;
  		public TextView hourse_name_text;
  		public TextView address_text;
  		public TextView desc_text;
  		public TextView price_text;
  		public TextView house_type_text;
  		public TextView community_name_text;
  	}
}
