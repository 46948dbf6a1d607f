/*
 * Lists the current user's repair requests and opens the details of the one the user taps. Each
 * onResume asks the server for the list by the inherited user_id and community_id. A non-empty
 * reply replaces every locally stored Repairs row and is shown through RepairListAdapter, and an
 * empty or failed reply shows a "nothing found" text. Tapping a row passes all its fields as
 * extras to RepairInfoActivity, which reads them because no msg_type extra is given.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.Repairs;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairListActivity extends BaseActivity{
	
	private final String mPageName = "RepairListActivity";
	/**
	 * Set by each successful reply and read by the click listener, so positions match the adapter,
	 * which is built on this same list.
	 */
	private List<Repairs> repairList;
	private RepairListAdapter adapter;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.repair_listview)
	private ListView repair_listview;
	@ViewInject(R.id.res_text)
	private TextView res_text;
	/**
	 * Relative service path for the list query, sent with user_id and community_id.
	 */
	private static final String URL_REPAIR = "repair/queryRepairList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairlist);
		
		initHeader("报修记录", false);
		
		ViewUtils.inject(this);
		
		// The loading view stays visible until the first list reply or failure hides it.
		loadView.setVisibility(View.VISIBLE);
		getUserData(true);
		
		// Dates are formatted with type 1 here, so the detail screen gets display strings and not
		// raw values.
		repair_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Repairs repairs = repairList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, RepairInfoActivity.class);
				intent.putExtra("community_id", repairs.getCommunity_id());
				intent.putExtra("repairs_id", repairs.getRepair_id());
				intent.putExtra("user_id", repairs.getUser_id());
				intent.putExtra("repairs_title", repairs.getRepair_title());
				intent.putExtra("repairs_content", repairs.getRepair_content());
				intent.putExtra("picture_url", repairs.getPicture_url());
				intent.putExtra("start_time", CommonUtil.formatDateByType(repairs.getBegin_time(), 1));
				intent.putExtra("end_time", CommonUtil.formatDateByType(repairs.getEnd_time(), 1));
				intent.putExtra("repairs_people_id", repairs.getRepairman_id());
				intent.putExtra("repairs_people_name", repairs.getRepairman_name());
				intent.putExtra("repairs_people_phone", repairs.getRepairman_phone());
				intent.putExtra("complete_time", CommonUtil.formatDateByType(repairs.getFinish_time(), 1));
				intent.putExtra("create_time", CommonUtil.formatDateByType(repairs.getCreate_time(), 1));
				// No msg_type extra is put, so RepairInfoActivity reads it as 0 and uses these
				// extras and not the database.
				intent.putExtra("status", repairs.getStatus());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Reloads on every resume, so coming back from the detail screen shows fresh statuses.
		getRepairList();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Fetches the list and updates the loading view, list and message text.
	 */
	private void getRepairList() {
		Map<String,String> param = new HashMap<String,String>();
		param.put("user_id", String.valueOf(user_id));
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService(URL_REPAIR, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到您的报修信息。");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil","返回参数---"+arg0.result);
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
					JSONObject obj = JSON.parseObject(arg0.result);
					// The array sits under bs_repair_info; a missing key leaves repairList null.
					repairList = JSON.parseArray(obj.getString("bs_repair_info"), Repairs.class);
					System.out.println("repairList---" + (repairList == null ? 0 : repairList.size()));
					if(repairList!=null && repairList.size()>0){
						// Clears the whole Repairs table before saving, so the stored rows always
						// match the last non-empty reply that RepairInfoActivity may later read by
						// id.
						dbUtil.deleteAll(Repairs.class);
						dbUtil.saveAllObj(repairList);
						adapter = new RepairListAdapter(mContext, repairList);
						repair_listview.setVisibility(View.VISIBLE);
						res_text.setVisibility(View.GONE);
						repair_listview.setAdapter(adapter);
					}
				}
				// Runs even when the result check fails. On a later refresh a failed check keeps
				// the old repairList, so the old list stays on screen.
				if(repairList==null || repairList.size()==0){
					repair_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到您的报修信息。");
				}
			}
		});
	}
	
	
	/**
	 * Shows each request's content text, one row per list entry, reusing rows through ViewHolder.
	 */
	public class RepairListAdapter extends BaseAdapter {
		private List<Repairs> mList;
		private LayoutInflater mInflater;
		private Context mContext;

		public RepairListAdapter(Context context, List<Repairs> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public Object getItem(int i) {
			return this.mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the id, since the entries have no other id here.
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 读取布局文件
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; a recycled row keeps its
			// holder in the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_repair, null);
				holder.repair_text = (TextView) convertView.findViewById(R.id.repair_text);
				convertView.setTag(holder);
			} else {
				// 获取listitem的缓存
				holder = (ViewHolder) convertView.getTag();
			}
			// 根据事件项获取对象
			Repairs repairs = mList.get(position);
			holder.repair_text.setText(repairs.getRepair_content());
			return convertView;
		}
	}
	
	/**
	 * Holds the row's TextView so that getView doesn't have to look it up again for recycled rows.
	 */
	public class ViewHolder {
		public TextView repair_text;
	}
	
}
