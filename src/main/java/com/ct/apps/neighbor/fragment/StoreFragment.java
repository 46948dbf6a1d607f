/*
 * Shows the community store's goods in a pull-to-refresh list with a category filter and a sort
 * menu. Goods are fetched page by page from the goods/selGoods service using the shared
 * classes_id, sort_type and start offset. Each page goes into goodsPageList, which GoodsAdapter
 * displays by reference and dbUtil stores. The two header buttons open one shared drop-down panel;
 * its ListView and itemList serve both menus, and selectFlag tells the item handler which menu is
 * showing. Picking an entry sets the filter or sort value and reloads from offset 0, and onResume
 * copies the stored stock count back into the list after a goods item was opened.
 */
package com.ct.apps.neighbor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.GoodsInfoActivity;
import com.ct.apps.neighbor.adapter.TextAdapter;
import com.ct.apps.neighbor.entity.GoodsClasses;
import com.ct.apps.neighbor.entity.GoodsInfo;
import com.ct.apps.neighbor.util.AnimUtil;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.CustomBitmapLoadCallBack;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment  extends BaseFragment implements View.OnClickListener{

	private Activity activity;
	private LayoutInflater mInflater;
	private LinearLayout select_bg_layout,select_content_layout;
	private LinearLayout select_head_layout;
	private LinearLayout classes_layout;
	private LinearLayout orderby_layout;
	private TextView orderby_text;
	private TextView classes_name_text;
	private ImageView arrow_left_image;
	private ImageView arrow_right_image;
	private RelativeLayout select_layout;
	private ListView selectListView;
	private LoadingView loadView;
	private PullToRefreshListView goods_listview;
	/**
	 * Labels shown in the drop-down; one list is reused by both menus and by textAdapter, so it is
	 * cleared and refilled rather than replaced.
	 */
	private List<String> itemList;
	private TextAdapter textAdapter;
	/**
	 * Categories from the last accepted goodsClasses/selClasses response; cached so reopening the
	 * category menu skips the request, and indexed by the same positions as itemList.
	 */
	private List<GoodsClasses> goodsClassesList;
	private TextView res_text;
	private BitmapUtils bitmapUtils;
	private GoodsAdapter adapter;
	/**
	 * All goods loaded so far, in display order; GoodsAdapter holds this same list, so changes
	 * appear after notifyDataSetChanged.
	 */
	private List<GoodsInfo> goodsPageList;
	/**
	 * Empty until a menu entry is picked; both values go into every goods request.
	 */
	private String classes_id = "";
	private String sort_type = "";
	/**
	 * 1 while the category menu is shown, 2 for the sort menu; read by the drop-down item handler
	 * to decide what a tapped position means.
	 */
	private int selectFlag = 0;
	/**
	 * Set once a goods request on this instance returns at least one item; lets onCreateView reuse
	 * the list instead of fetching.
	 */
	private boolean isLoadGoods = false;
	/**
	 * Offset for the next pull-up request: the number of goods received since the last reset to 0.
	 * A first page of 10 sets it to 10, and a following page of 7 to 17.
	 */
	private int start = 0;
	/**
	 * Goods last opened in the detail screen; onResume refreshes its stock from dbUtil.
	 */
	private GoodsInfo selectGoods;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mInflater = LayoutInflater.from(getActivity());
		initUserInfo();
		
		// Starts from whatever dbUtil returns for GoodsInfo; a null result becomes an empty list
		// so later size checks and the adapter never see null.
		goodsPageList=dbUtil.findAll(GoodsInfo.class);
		if(goodsPageList==null){
			goodsPageList=new ArrayList<GoodsInfo>();
		}
		
		bitmapUtils = BitmapHelp.getBitmapUtils(activity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 uses two bytes per pixel instead of four, and decoded images are capped at the
		// screen size scaled down by 3, keeping list thumbnails small in memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity).scaleDown(3));

		
		itemList = new ArrayList<String>();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store, null);
		initHeader(view, "商城", false);
		
		select_bg_layout = (LinearLayout)view.findViewById(R.id.select_bg_layout);
		select_content_layout = (LinearLayout)view.findViewById(R.id.select_content_layout);
		select_head_layout = (LinearLayout)view.findViewById(R.id.select_head_layout);
		classes_layout = (LinearLayout)view.findViewById(R.id.classes_layout);
		classes_layout.setOnClickListener(this);
		orderby_layout = (LinearLayout)view.findViewById(R.id.orderby_layout);
		orderby_layout.setOnClickListener(this);
		orderby_text = (TextView)view.findViewById(R.id.orderby_text);
		classes_name_text = (TextView)view.findViewById(R.id.classes_name_text);
		arrow_left_image = (ImageView)view.findViewById(R.id.arrow_left_image);
		arrow_right_image = (ImageView)view.findViewById(R.id.arrow_right_image);
		select_layout = (RelativeLayout)view.findViewById(R.id.select_layout);
		
		goods_listview = (PullToRefreshListView)view.findViewById(R.id.goods_listview);
		goods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position counts the pull-to-refresh header row, so the first goods item
				// arrives as 1 and maps to index 0.
				selectGoods = goodsPageList.get(position - 1);
				System.out.println(selectGoods.getGoods_name()+"选择商品的库存数量-----"+selectGoods.getStock_num());
				Intent intent = new Intent();
				intent.setClass(activity, GoodsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", selectGoods.getGoods_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		goods_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME |DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Pull-down restarts paging: start is reset before the request so the first-page
				// response replaces the list.
				start = 0;
				getGoodsList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				// Pull-up asks for goods past those already loaded, using the running offset.
				getGoodsList(start);
			}
		});
		res_text = (TextView)view.findViewById(R.id.res_text);
		loadView = (LoadingView)view.findViewById(R.id.loadView);
		
		// One ListView is inflated once and moved into the panel for either menu.
		selectListView = (ListView)mInflater.inflate(R.layout.view_list, null);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(selectFlag==1){
					// The position indexes goodsClassesList directly, which holds only because
					// itemList was filled from it in the same order.
					classes_id = String.valueOf(goodsClassesList.get(position).getClasses_id());
					select_bg_layout.setVisibility(View.GONE);
					classes_name_text.setText(goodsClassesList.get(position).getClasses_name());
					openOrCloseContent(false);
				}else if(selectFlag==2){
					select_bg_layout.setVisibility(View.GONE);
					openOrCloseContent(false);
					// sort_type is the index of the chosen label, so picking the third label sends
					// "2".
					sort_type = String.valueOf(position);
					orderby_text.setText(itemList.get(position));
				}
				arrow_right_image.setImageResource(R.drawable.arrow_down);
				arrow_left_image.setImageResource(R.drawable.arrow_down);
				// Any menu choice reloads from offset 0 with the current filter and sort.
				start = 0;
				getGoodsList(0);
			}
		});
		
        // Reuses the loaded list only when a request on this fragment instance already returned
        // goods; otherwise shows the loading view and fetches the first page.
        if(isLoadGoods&&goodsPageList!=null&&goodsPageList.size()!=0){
			if(adapter==null){
				adapter = new GoodsAdapter(activity, goodsPageList);
				goods_listview.setAdapter(adapter);
			}
			select_head_layout.setVisibility(View.VISIBLE);
			goods_listview.setVisibility(View.VISIBLE);
			System.out.println("--------goodsPageList--"+goodsPageList.size());
			adapter = new GoodsAdapter(activity, goodsPageList);
			goods_listview.setAdapter(adapter);
		}else{
			loadView.setVisibility(View.VISIBLE);
			goods_listview.setVisibility(View.GONE);
			getGoodsList(0);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("----onResume--------");
		// Nothing to refresh until a goods item has been opened.
		if(goodsPageList==null||selectGoods==null){
			return;
		}
		
		// Re-reads the opened goods from dbUtil by id and stops if no stored record is found.
		selectGoods=dbUtil.findById(GoodsInfo.class, selectGoods.getGoods_id());
		if(selectGoods==null){
			return;
		}
		
		// Copies only the stock count, into the first list entry with the same id, and stops
		// there.
		for(int i = 0;i<goodsPageList.size();i++){
			GoodsInfo goodsInfo=goodsPageList.get(i);
			if(goodsInfo.getGoods_id()==selectGoods.getGoods_id()){
				System.out.println("----更新商品数据--------");
				goodsInfo.setStock_num(selectGoods.getStock_num());
				System.out.println(goodsInfo.getGoods_name()+"库存数量-----"+goodsInfo.getStock_num());
				return;
			}
		}
	}
	
	/**
	 * Fills itemList for the chosen menu and puts selectListView into the panel, replacing the
	 * loading placeholder that onClick added. Categories come from the cache when it is non-empty,
	 * otherwise from the goodsClasses/selClasses service; the sort labels are fixed.
	 */
	private void getSelectList(int flag){
		selectFlag = flag;
		itemList.clear();
    	if(flag==1){ //商品类别筛选
    		if(goodsClassesList!=null&&goodsClassesList.size()!=0){
    			for(int i=0;i<goodsClassesList.size();i++){
    				GoodsClasses goodsClasses = goodsClassesList.get(i);
    				itemList.add(goodsClasses.getClasses_name());
    			}
    			select_content_layout.removeAllViews();
	        	select_content_layout.addView(selectListView);
	        	if(textAdapter==null){
	        		textAdapter = new TextAdapter(activity, itemList);
	        		selectListView.setAdapter(textAdapter);
	        	}else{
	        		textAdapter.notifyDataSetChanged();
	        	}
    			return;
    		}
    		Map<String,String> param=new HashMap<String,String>();
			param.put("community_id", String.valueOf(community_id));
			HttpUtil.callService("goodsClasses/selClasses",JSON.toJSONString(param), new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// On failure only the stack trace is printed, so the loading placeholder stays
					// in the panel.
					arg0.printStackTrace();
				}
				@Override
        		public void onSuccess(ResponseInfo<String> arg0) {
        			select_content_layout.removeAllViews();
					Log.v("HttpUtil", "返回参数---"+arg0.result);
					// The menu is filled only when HttpUtil.checkResultNoHint accepts the parsed
					// response.
					if(HttpUtil.checkResultNoHint(activity, JSON.parseObject(arg0.result))){
						JSONObject obj=JSON.parseObject(arg0.result);
						// The goods_classes array feeds both the cache and the label list in the
						// same order, keeping their indexes aligned.
						goodsClassesList=JSON.parseArray(obj.getString("goods_classes"), GoodsClasses.class);
						
						JSONArray array=JSON.parseArray(obj.getString("goods_classes"));
				    	for(int i=0;i<array.size();i++){
				    		JSONObject objItem=array.getJSONObject(i);
				    		itemList.add(objItem.getString("classes_name"));
				    	}
				    	select_content_layout.addView(selectListView);
				    	textAdapter = new TextAdapter(activity, itemList);
				    	selectListView.setAdapter(textAdapter);
					}
				}
			});
    	}else if(flag==2){
    		// The order of these eight labels defines the sort_type values 0 to 7 sent with goods
    		// requests.
    		itemList.add("默认排序");
    		itemList.add("价格升序");
    		itemList.add("价格降序");
    		itemList.add("销量升序");
    		itemList.add("销量降序");
    		itemList.add("评价升序");
    		itemList.add("评价降序");
    		itemList.add("发布时间");
    		select_content_layout.removeAllViews();
        	select_content_layout.addView(selectListView);
        	if(textAdapter==null){
        		textAdapter = new TextAdapter(activity, itemList);
        		selectListView.setAdapter(textAdapter);
        	}else{
        		textAdapter.notifyDataSetChanged();
        	}
    	}
    	
	}
	
	/**
	 * Animates select_layout vertically around its top edge: opening grows it from zero height
	 * with an overshoot, and closing shrinks it back with an anticipate swing.
	 */
	public void openOrCloseContent(boolean isOpen){
		// Cancels any running animation, so a quick reopen or close starts from its own state.
		select_layout.clearAnimation();
        if(isOpen){
        	ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    		animation.setDuration(300);
    		animation.setInterpolator(new OvershootInterpolator());
    		select_layout.startAnimation(animation);
    		animation.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    				// Made visible as the open animation starts; a panel that was gone would
    				// otherwise stay hidden while it grows.
    				select_layout.setVisibility(View.VISIBLE);
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				
    			}
    		});
        }else{
        	ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    		animation.setDuration(300);
    		animation.setInterpolator(new AnticipateInterpolator());
    		select_layout.startAnimation(animation);
    		animation.setAnimationListener(new Animation.AnimationListener() {
    			@Override
    			public void onAnimationStart(Animation animation) {
    				
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    				
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// Hidden only after the shrink finishes, so the collapse stays visible.
    				select_layout.setVisibility(View.GONE);
    			}
    		});
        }
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classes_layout:
			// The visibility of select_bg_layout is the shared open state for both menus: while it
			// is visible, a tap on either header closes the panel.
			if(select_bg_layout.getVisibility()==View.VISIBLE){
				select_bg_layout.setVisibility(View.GONE);
				arrow_left_image.setImageResource(R.drawable.arrow_down);
				arrow_right_image.setImageResource(R.drawable.arrow_down);
				openOrCloseContent(false);
			}else{
				select_bg_layout.setVisibility(View.VISIBLE);
				arrow_left_image.setImageResource(R.drawable.arrow_up);
				openOrCloseContent(true);
				
				// A spinning placeholder fills the panel until getSelectList adds the ListView;
				// for cached categories and sort labels that happens within the same call.
				View loadingView = mInflater.inflate(R.layout.view_loading, null);
				select_content_layout.removeAllViews();
				select_content_layout.addView(loadingView);
				ImageView loading_view = (ImageView)loadingView.findViewById(R.id.loading_view);
				loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
				
	        	getSelectList(1); //商品类别
			}
			break;
		case R.id.orderby_layout:
			if(select_bg_layout.getVisibility()==View.VISIBLE){
				select_bg_layout.setVisibility(View.GONE);
				arrow_right_image.setImageResource(R.drawable.arrow_down);
				arrow_left_image.setImageResource(R.drawable.arrow_down);
				openOrCloseContent(false);
			}else{
				select_bg_layout.setVisibility(View.VISIBLE);
				// Only the arrow of the header that opened a menu turns up; closing resets both.
				arrow_right_image.setImageResource(R.drawable.arrow_up);
				openOrCloseContent(true);
				
				View loadingView = mInflater.inflate(R.layout.view_loading, null);
				select_content_layout.removeAllViews();
				select_content_layout.addView(loadingView);
				ImageView loading_view = (ImageView)loadingView.findViewById(R.id.loading_view);
				loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
				
	        	getSelectList(2); //排序方式
			}
			break;
		}
	}
	
	/**
	 * Requests one page of goods from start_num with the current community, category and sort. A
	 * start_num of 0 replaces the list and the stored goods; any other value appends.
	 */
	private void getGoodsList(final int start_num){
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		param.put("classes_id", classes_id);
		param.put("sort_type", sort_type);
		param.put("start_num", String.valueOf(start_num));
		HttpUtil.callService("goods/selGoods", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				// When nothing is loaded, a failure shows the no-goods message; otherwise the
				// goods already loaded stay on screen.
				if(goodsPageList.size()==0){
					select_head_layout.setVisibility(View.GONE);
					loadView.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					goods_listview.setVisibility(View.GONE);
					res_text.setText("非常抱歉，没有查询到相关商品");
				}else{
					loadView.setVisibility(View.GONE);
					select_head_layout.setVisibility(View.VISIBLE);
					goods_listview.setVisibility(View.VISIBLE);
					if(adapter==null){
						adapter = new GoodsAdapter(activity,goodsPageList);
						goods_listview.setAdapter(adapter);
					}
				}
				// Ends the refresh indicator on both paths so the list can be pulled again.
				goods_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				if (HttpUtil.checkResultNoHint(activity,JSON.parseObject(arg0.result))) {
					if(start_num==0){
						goodsPageList.clear();
					}
					JSONObject obj = JSON.parseObject(arg0.result);
					List<GoodsInfo> goodsList = JSON.parseArray(obj.getString("goods_info"),GoodsInfo.class);
					// An empty or missing goods_info array changes nothing here, so start stays
					// where it was and the next pull-up repeats the same offset.
					if(goodsList!=null&&goodsList.size()>0){
						if(start_num==0){
							// a full first page means more may follow
							if(goodsList.size()>=10){
								goods_listview.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								goods_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						
						res_text.setVisibility(View.GONE);
						goods_listview.setVisibility(View.VISIBLE);
						select_head_layout.setVisibility(View.VISIBLE);
						if(start_num==0){
							goodsPageList.clear();
							// Stored goods are deleted on a first page and each page received is
							// saved, so the store follows goodsPageList, which onCreate later
							// reads back.
							dbUtil.deleteAll(GoodsInfo.class);
						}
						goodsPageList.addAll(goodsList);
						dbUtil.saveAllObj(goodsList);
						
						if(adapter == null){
							adapter = new GoodsAdapter(activity,goodsPageList);
							goods_listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						isLoadGoods=true;
						// Advances by the number of goods received, not by a fixed page size.
						start+=goodsList.size(); //记录目前加载的数据
					}
				}
				// Runs whether or not the response was accepted, so an empty result after a reset
				// to 0 shows the no-goods message.
				if(goodsPageList==null||goodsPageList.size()==0){
					goods_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("非常抱歉，没有查询到相关商品");
				}
				goods_listview.onRefreshComplete();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Binds goodsPageList rows to item_goods views. It reads the caller's list directly, so it
	 * must be told of changes through notifyDataSetChanged.
	 */
	public class GoodsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<GoodsInfo> goodsList;

		public GoodsAdapter(Context context, List<GoodsInfo> goodsList) {
			mInflater = LayoutInflater.from(context);
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its views on first use; recycled rows reuse the ViewHolder
			// stored in their tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_goods, null);
				holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.intro_text = (TextView) convertView.findViewById(R.id.intro_text);
				holder.nowprice_text = (TextView) convertView.findViewById(R.id.nowprice_text);
				holder.oldprice_text = (TextView) convertView.findViewById(R.id.oldprice_text);
				holder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			GoodsInfo info = goodsList.get(position);
			holder.goods_name.setText(info.getGoods_name());
			holder.intro_text.setText(info.getIntro());
			holder.nowprice_text.setText(CommonUtil.currencyFormatToYuan(info.getGoods_now_price()));
			holder.oldprice_text.setText(CommonUtil.currencyFormatToYuan(info.getGoods_old_price()));
			// The old price is drawn struck through.
			holder.oldprice_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			System.out.println("info.getGoods_name()-------"+info.getGoods_name());
			String url = info.getGoods_icon();
			// A null or empty icon URL shows the default image directly; otherwise bitmapUtils
			// loads it and shows the same default while loading or on failure.
			if(url!=null&&!"".equals(url)){
				bitmapUtils.display(holder.goods_image, url, new CustomBitmapLoadCallBack());
			}else{
				holder.goods_image.setImageResource(R.drawable.image_default);
			}
			holder.comment_text.setText(info.getNum()+"评价");
			return convertView;
		}
	}
	
	/**
	 * Row views cached in a convertView tag, so each recycled row skips findViewById.
	 */
	public class ViewHolder {
		public ImageView goods_image;
		public TextView goods_name;
		public TextView intro_text;
		public TextView nowprice_text;
		public TextView oldprice_text;
		public TextView comment_text; 
	}
}
