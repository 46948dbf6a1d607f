/*
 * Shows a pull-to-refresh list of stores for the category id and name passed in the launching
 * intent, and opens a store's details when a row is tapped. Every load goes through getStroeList.
 * It posts the category, the community and a row offset to the store query service, then merges
 * the returned page into storeList, which is shared with StoreListAdapter. The field start holds
 * the offset of the next page: pull-down and the refresh control reset it to zero, and each
 * non-empty page advances it. The loading view, the list and res_layout are toggled so that the
 * right one shows for each outcome.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.StoreInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 店铺列表界面
 * 
 */
public class StoreListActivity extends BaseActivity {
	/**
	 * Category id and name read from the intent extras in onCreate; the id is sent with every
	 * store query and the name becomes the header title.
	 */
	private int classes_id = 0;
	private String classes_name="";
	/**
	 * Offset of the next page to request; for example, a first page of 10 stores sets it to 10,
	 * and a following pull-up page of 4 stores raises it to 14.
	 */
	private int start=0;
	private LayoutInflater mInflater;
	private StoreListAdapter adapter;
	@ViewInject(R.id.store_listview)
	private PullToRefreshListView store_listview;
	/**
	 * Handed to the adapter by reference, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<StoreInfo> storeList;
	public BitmapUtils bitmapUtils;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_layout)
	private LinearLayout res_layout;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storelist);
		//配置ViewUtils
		ViewUtils.inject(this);

		// Adapter images load through this loader, which shows the default image while loading and
		// on failure, and decodes bitmaps as RGB_565 capped at a third of the screen size to limit
		// memory.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));
		//获取数据
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        classes_id = bundle.getInt("classes_id");
        classes_name = bundle.getString("classes_name");
        System.out.println("classes_id="+classes_id);
        //初始化控件
        initHeader(classes_name, false);
        ///初始化数据
        storeList = new ArrayList<StoreInfo>();
        
        // The loading view stays up until the first request's success or failure callback hides
        // it.
        loadView.setVisibility(View.VISIBLE);
        
        //获取会员资料
        getUserData(false);
        
        //加载数据
        getStroeList(0);
        
        //店铺的点击
        store_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list count one leading header row, so the
				// tapped store is at position minus one.
				StoreInfo storeInfo=storeList.get(position-1);
				Bundle bundle=new Bundle();
				bundle.putInt("store_id", storeInfo.getStore_id());
				switchActivity(StoreInfoActivity.class, bundle,false);
				
			}
		});
       
      //为listview设置监听事件
        store_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				//下拉刷新
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
                System.out.println("---------加载最新-------");

				// A pull-down reloads from the first row, so the offset is reset before the
				// first-page request, whose result clears the old list.
				start=0;
				getStroeList(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				System.out.println("---------加载更多-------");
				// Pull-up asks for the rows after those already loaded, using the offset advanced
				// by earlier pages.
				getStroeList(start);
				
			}
		});
       
      
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing starts here and ends in onPause under mPageName, so the time spent on
		// this screen is recorded.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	private final String mPageName = "StoreListActivity";

	
	/**
	 * Bound to the retry control: it hides the list and res_layout, shows the loading view and
	 * reloads from the first row.
	 */
	@OnClick(R.id.iv_refresh)
	private void refresh(View v)
	{
		loadView.setVisibility(View.VISIBLE);
		store_listview.setVisibility(View.GONE);
		res_layout.setVisibility(View.GONE);
		start=0;
		getStroeList(0);
	}
	/***
	 * 查询店铺列表
	 * @param start_num //加载数据的起始大小
	 */
	private void getStroeList(final int start_num) {
		// community_id is inherited from BaseActivity; start_num tells the service which row to
		// start the page from.
		Map<String, String> param = new HashMap<String, String>();
		param.put("classes_id", String.valueOf(classes_id));
		param.put("start_num", String.valueOf(start_num));
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("mkt/store/queryStoreList",
				JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure res_layout is shown while storeList keeps its contents, and
						// the refresh animation is stopped.
						loadView.setVisibility(View.GONE);
						res_layout.setVisibility(View.VISIBLE);
						store_listview.onRefreshComplete();
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadView.setVisibility(View.GONE);
						Log.v("HttpUtil", "返回参数---" + arg0.result);

						// Only a response that passes the result check is parsed; its
						// mkt_store_info array becomes the page of stores.
						if (HttpUtil.checkResultNoHint(mContext, JSON
								.parseObject(arg0.result))) {
							JSONObject jsonObject = JSON
									.parseObject(arg0.result);

							List<StoreInfo> storePageList = JSON.parseArray(
									jsonObject.getString("mkt_store_info"),
									StoreInfo.class);
							if (storePageList != null) {
								if(storePageList.size() > 0){
									// The first page decides the pull modes: 10 or more stores
									// enable pull-up for more as well as pull-down, while fewer
									// allow pull-down only, which turns paging off. Later pages
									// never change the mode.
									if(start_num == 0){
										if(storePageList.size()>=10){
											store_listview.setMode(PullToRefreshBase.Mode.BOTH);
											
										}else{
											store_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										}
									}
									// A non-empty page hides res_layout and shows the list.
									res_layout.setVisibility(View.GONE);
									store_listview.setVisibility(View.VISIBLE);
									//如果当前加载数据起始为0，清除原来的数据
									if(start_num==0){
										// The list is cleared only for offset 0, so pull-up pages
										// append to what is already shown.
										storeList.clear();
									}

									//将商品列表数据添加到列表中
									storeList.addAll(storePageList);
									//刷新显示店铺列表
									if(adapter==null){
										// The adapter is created on the first non-empty page and
										// afterwards only notified, since it reads the same
										// storeList.
										adapter=new StoreListAdapter(mContext, storeList);
										store_listview.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									//更新列表的起始位置，用于上拉时加载更多数据
									start=start+storePageList.size();
								}
							}
						}
						// An empty list after any response, including a rejected one or an empty
						// first page, swaps the list for res_layout; an empty later page leaves
						// the shown stores alone.
						if(storeList==null || storeList.size()==0){
							store_listview.setVisibility(View.GONE);
							res_layout.setVisibility(View.VISIBLE);
						}
						// Stops the pull-to-refresh animation whatever the outcome of the
						// response.
						store_listview.onRefreshComplete();
					}
				});

	}
	/**
	 * 店铺列表
	 * 
	 */
	public class StoreListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<StoreInfo> mList;
		private Context mContext;

		/**
		 * Keeps the caller's list, so getCount and getView reflect storeList as it is at draw
		 * time.
		 */
		public StoreListAdapter(Context context, List<StoreInfo> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
			mContext = context;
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

			// A new row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is given; recycled rows reuse the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.item_storelist, null);
				//初始化控件
				holder.store_image = (ImageView) convertView.findViewById(R.id.store_image);
				holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
				holder.phone_text = (TextView) convertView.findViewById(R.id.phone_text);
				holder.store_addr = (TextView) convertView.findViewById(R.id.store_addr);

				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 初始化数据
			StoreInfo store = mList.get(position);
			//店铺名称
			holder.store_name.setText(store.getStore_name());
			holder.phone_text.setText(store.getStore_phone());
			holder.store_addr.setText(store.getStore_addr());

			// 设置图片内容后会自动匹配到ImageView上
			String icon = store.getIcon_url();
			// The image loads through the activity's bitmapUtils with a callback that fades it in
			// once the bitmap arrives.
			bitmapUtils.display(holder.store_image,
					icon,
					new CustomBitmapLoadCallBack(holder));

			return convertView;
		}

	}

	public class ViewHolder {
		public TextView store_name;
		public ImageView store_image;
		public TextView evaluate_text;
		public TextView phone_text;
		public TextView store_addr;
	}
	/*****
	 * 以下是加载图片自定义函数
	 *
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	/**
	 * Cross-fades the ImageView from the transparent first layer to the loaded bitmap over 500
	 * milliseconds.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	/**
	 * Load callback whose completion shows the bitmap through fadeInDisplay; the holder passed in
	 * is not kept, and the empty onLoading shows no progress.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		public CustomBitmapLoadCallBack(ViewHolder holder) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}
}
