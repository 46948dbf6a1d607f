/*
 * Shows a paged list of new houses fetched from the newHouse/selNewHouse service and opens a
 * detail screen for the tapped entry. onCreate sets up the shared image loader, wires pull-down
 * and pull-up listeners and loads the first page. Every load goes through getHouseList, whose
 * callback appends to housePageList, advances the start offset and picks the refresh mode.
 * housePageList is the one list used by that callback, the click handler and HouseAdapter, so all
 * of them see the same rows.
 */
package com.ct.apps.neighbor.activity;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.HouseInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.CustomBitmapLoadCallBack;
import com.ct.apps.neighbor.util.HttpUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewHouseActivity extends BaseActivity{

	@ViewInject(R.id.loadView)
	private LoadingView loadView; //加载控件

	@ViewInject(R.id.res_text)
	private TextView res_text;//返回信息

	@ViewInject(R.id.house_listview)
	private PullToRefreshListView house_listview;// 新房列表

	private HouseAdapter adapter;
	
	/**
	 * Static, so each onCreate reconfigures the same loader: a placeholder while loading and on
	 * failure, RGB_565 bitmaps, and a size cap of the screen size scaled down by 3.
	 */
	private static BitmapUtils bitmapUtils;

	private List<HouseInfo> housePageList;//分页显示数据集合

	/**
	 * Offset sent as start_num on the next pull-up. It grows by the size of each non-empty page
	 * and pull-down resets it to 0; for example, pages of 10 and then 4 rows leave it at 14.
	 */
	private int start = 0;// 开始条数
	/**
	 * Compared only against the first page's size to choose the refresh mode; it is not sent to
	 * the server.
	 */
	private int pageNum=10;//每次加载条数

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
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		loadView.setVisibility(View.VISIBLE);
		house_listview.setVisibility(View.GONE);

		// 刷新监听
		house_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("-------" + "加载最新" + "-------");
				// Resetting start makes the callback see start_num 0, which clears the old rows
				// and recalculates the refresh mode.
				start = 0;
				getHouseList(0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("-------" + "加载更多" + "-------");
				// start advances only in the success callback, after the page has been appended.
				getHouseList(start);
			}
		});
		house_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("点击position----"+position);
				// The click position is one higher than the index in housePageList, so position 1
				// maps to the first house.
				HouseInfo houseInfo=housePageList.get(position-1);
				Intent intent=new Intent();
				intent.setClass(mContext, ViewNewHouseActivity.class);
				intent.putExtra("url",houseInfo.getWeb_url());
				intent.putExtra("name",houseInfo.getCommunity_name());
				startActivity(intent);
			}
		});
		// 初始化列表信息
		getHouseList(0);
	}


	/**
	 * Posts the offset as JSON, e.g. {"start_num":"10"}, and handles the reply asynchronously.
	 * start_num decides whether the reply replaces the list or extends it.
	 */
	protected void getHouseList(final int start_num) {
		System.out.println("起始条数--" + start_num);
		Map<String, String> param = new HashMap<String, String>();
		param.put("start_num", String.valueOf(start_num));
		// 发送请求
		HttpUtil.callService("newHouse/selNewHouse", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failed request hides the loader and shows the apology text, but any
						// rows already loaded stay in the list.
						exception.printStackTrace();
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("非常抱歉，未查询到新房信息。");
						house_listview.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadView.setVisibility(View.GONE);
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
							// Clearing happens only after the result check passes, so a rejected
							// first-page reply leaves the old rows in place.
							if (start_num == 0) {
								housePageList.clear();
							}
							JSONObject result = JSON.parseObject(arg0.result);
							List<HouseInfo> houseList = JSON.parseArray(result.getString("new_house"), HouseInfo.class);
							if (houseList != null && houseList.size() > 0) {
								// 设置刷新模式
								if (start_num == 0) {
									if (houseList.size() >= pageNum) {
										house_listview.setMode(PullToRefreshBase.Mode.BOTH);
									} else {
										house_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
								System.out.println("list.size()---"+houseList.size());
								house_listview.setVisibility(View.VISIBLE);
								housePageList.addAll(houseList);
								// The adapter is built on the first non-empty page and holds
								// housePageList itself, so later pages only need
								// notifyDataSetChanged.
								if (adapter == null) {
									adapter = new HouseAdapter(mContext, housePageList);
									house_listview.setVisibility(View.VISIBLE);
									res_text.setVisibility(View.GONE);
									((ListView)house_listview.getRefreshableView()).setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								start = start + houseList.size(); // 记录数累计
							}
						}
						// This runs whatever the result check said, so an empty list, whether from
						// a rejected reply or an empty one, is replaced by the apology text.
						if (housePageList == null || housePageList.size() == 0) {
							house_listview.setVisibility(View.GONE);
							res_text.setVisibility(View.VISIBLE);
							res_text.setText("非常抱歉，未查询到新房信息。");
						}
						// Called on the success path as well as the failure path, so the pull
						// indicator ends either way.
						house_listview.onRefreshComplete();
					}
				});
	}
	
	
	private class HouseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<HouseInfo> houseList;

		public HouseAdapter(Context context, List<HouseInfo> list) {
			this.mInflater = LayoutInflater.from(context);
			this.houseList=list;
		}

		public int getCount() {
			return houseList.size();
		}

		public Object getItem(int position) {
			return houseList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_newhourse, null);

				holder.hourse_image = (ImageView) convertView.findViewById(R.id.hourse_image);
				holder.hourse_name_text = (TextView) convertView.findViewById(R.id.hourse_name_text);
				holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
				holder.price_text = (TextView) convertView.findViewById(R.id.price_text);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HouseInfo houseInfo=housePageList.get(position);
			String iconUrl=houseInfo.getIcon_url();
			// A null or empty URL skips the loader and sets the default image directly. This also
			// replaces a stale picture left on a recycled row.
			if (iconUrl!=null && !"".equals(iconUrl)) {
				bitmapUtils.display(holder.hourse_image,iconUrl,new CustomBitmapLoadCallBack());
			} else {
				holder.hourse_image.setImageResource(R.drawable.image_default);
			}
			holder.hourse_name_text.setText(houseInfo.getCommunity_name());
			holder.address_text.setText(houseInfo.getAddress());
			holder.price_text.setText(houseInfo.getPrice()+"元/平");
			return convertView;
		}

	}

	/**
	 * Holds one row's views and is stored as the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public ImageView hourse_image;
		public TextView hourse_name_text;
		public TextView address_text;
		public TextView price_text;
	}
	
	
	
	/** 将当前模式存储 */
	private PullToRefreshBase.Mode CurrentMode;

}
