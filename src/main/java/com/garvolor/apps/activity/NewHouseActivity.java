/*
 * Shows a paged, pull-to-refresh list of new housing projects from a remote service, and opens a
 * detail screen with the tapped project's web URL and name. onCreate configures the shared image
 * loader, wires the refresh and click listeners, and requests offset 0. getHouseList posts the
 * offset; on success it clears the list (offset 0) or appends to it, and the adapter renders that
 * same list. The field start counts the items loaded so far, so each pull-up asks for the next
 * slice. The size of the first page decides whether pull-up stays enabled.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.HouseInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CustomBitmapLoadCallBack;
import com.garvolor.apps.util.HttpUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewHouseActivity extends BaseActivity {

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "NewHouseActivity";
	
	//查询新房列表
	private final static String URL_NEW_HOUSE = "house/project/queryHouseProjectList";
	@ViewInject(R.id.house_listview)
	private PullToRefreshListView house_listview;
	
	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	
	private HouseAdapter adapter;
	
	private List<HouseInfo> housePageList;
	
	/**
	 * Offset of the next item to request: reset to 0 on pull-down and advanced by each received
	 * page's size.
	 */
	private int start = 0;//查询的起始条数
	
	private int pageNum = 10;//每页条数
	
	private Mode CurrentMode;
	
	/**
	 * Static, so each onCreate reconfigures the single loader that every adapter row uses to fetch
	 * icons.
	 */
	private static BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newhouse);
		initHeader("新房", false);
		ViewUtils.inject(this);
		
		housePageList = new ArrayList<HouseInfo>();
		
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 stores 16 bits per pixel with no alpha, half the memory of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded bitmaps at a third of the screen size.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		
		// The spinner shows and the list stays hidden until the first response; both callbacks
		// hide the spinner.
		loadView.setVisibility(View.VISIBLE);
		house_listview.setVisibility(View.GONE);
		house_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				System.out.println("-------加载最新-------");
				// With offset 0 the success handler clears the old rows before adding the fresh
				// first page.
				start = 0;
				getHouseList(start);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("-------加载更多-------");
				// Reuses the running offset, e.g. after pages of 10 and 10 items the request asks
				// for start_num 20.
				getHouseList(start);
			}
		});
		
		house_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("点击position----"+position);
				// Click positions run one ahead of housePageList, so position 1 maps to the first
				// house; the refreshable list reports one leading row ahead of the data.
				HouseInfo info = housePageList.get(position-1);
				Intent intent = new Intent();
				intent.setClass(mContext, ViewNewHouseActivity.class);
				intent.putExtra("url", info.getWeb_url());
				intent.putExtra("name", info.getCommunity_name());
				startActivity(intent);
			}
		});
		
		// The first load uses offset 0, so the success handler also sets the pull mode.
		getHouseList(0);
		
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
	 * @Description: 查询最新房源信息
	 */
	protected void getHouseList(int start_num) {
		System.out.println("起始条数--"+start_num);
		Map<String, String> param = new HashMap<String, String>();
		// The body is a JSON object whose single field holds the offset as a string, e.g.
		// {"start_num":"20"}.
		param.put("start_num",String.valueOf(start_num));
		HttpUtil.callService(URL_NEW_HOUSE,JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String arg1) {
				// Rows already on screen stay visible beneath the message; onRefreshComplete ends
				// the pull indicator so another pull is possible.
				exception.printStackTrace();
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("非常抱歉，未查询到新房信息。");
				house_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---"+info.result);
				// Only a response the helper accepts changes the list; otherwise control drops to
				// the empty check below.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(info.result))) {
					// Clearing only at offset 0 makes pull-down replace the rows and pull-up
					// append to them.
					if(start_num==0) {
						housePageList.clear();
					}
					//查询房源列表成功
					JSONObject obj = JSON.parseObject(info.result);
					List<HouseInfo> list = JSON.parseArray(obj.getString("bs_house_project"), HouseInfo.class);
					if(list!=null&&list.size()>0) {
						if (start_num == 0) {
							//如果查询到的数据达到10条，说明每页条数为10条的，有可能还有更多信息
							if((list.size())>=10) {
								house_listview.setMode(Mode.BOTH);
							} else {
								//如果没有查询到10条数据，则说明数据全部加载完毕
								house_listview.setMode(Mode.PULL_FROM_START);
							}
						} 
						System.out.println("list.size()---"+list.size());
						//设置adapter
						house_listview.setVisibility(View.VISIBLE);
						// The adapter holds this same list object, so after it exists
						// notifyDataSetChanged is enough to show appended rows.
						housePageList.addAll(list);
						if(adapter==null) {
							adapter = new HouseAdapter(mContext, housePageList);
							house_listview.setVisibility(View.VISIBLE);
							res_text.setVisibility(View.GONE);
							house_listview.getRefreshableView().setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Advances by the count actually received, e.g. 10 then 7 gives 17.
						start = start + list.size();
					}
				}
				
				// Covers a rejected response and an empty first result, both of which leave
				// nothing to show.
				if(housePageList == null || housePageList.size() == 0){
					house_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("非常抱歉，未查询到新房信息。");
				}

				// Reached on every success path so the refresh indicator always stops.
				house_listview.onRefreshComplete();
				
			}

		});	
	}


	/**
	 * Renders one row per house; getCount uses the list passed in, while getView reads the
	 * activity's housePageList, which is the same object.
	 */
	private class HouseAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<HouseInfo> houseList;
		
		public HouseAdapter(Context mContext,
				List<HouseInfo> list)
		{
			this.mInflater = LayoutInflater.from(mContext);
			this.houseList = list;
		}

		@Override
		public int getCount()
		{
			return houseList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return houseList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_newhourse, null);
				holder.hourse_image = (ImageView) convertView
						.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) convertView
						.findViewById(R.id.hourse_name_text);
				holder.address_text = (TextView) convertView
						.findViewById(R.id.address_text);
				holder.price_text = (TextView) convertView
						.findViewById(R.id.price_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			HouseInfo info = housePageList.get(position);
			String icon_url = info.getIcon_url();
			// A null or empty URL sets the placeholder explicitly, so a recycled row does not keep
			// the previous house's image.
			if(icon_url!=null&&!"".equals(icon_url)) {
				bitmapUtils.display(holder.hourse_image, icon_url,new CustomBitmapLoadCallBack());
			} else {
				holder.hourse_image.setImageResource(R.drawable.image_default);
			}
			holder.hourse_name_text.setText(info.getCommunity_name());
			holder.address_text.setText(info.getAddress());
			// The price is shown with a yuan per square metre suffix.
			holder.price_text.setText(info.getPrice()+"元/平");
			return convertView;
		}
	}
	 
	/**
	 * Caches a row's four child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder
	{
		public ImageView hourse_image;
		public TextView hourse_name_text;
		public TextView address_text;
		public TextView price_text;
	}
	
}
