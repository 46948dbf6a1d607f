/*
 * Lists the current user's repair requests for their community and refreshes them from the server
 * on every onResume. A successful, non-empty reply replaces every stored Repairs row in the local
 * database and builds a new adapter over the returned list. Tapping a row opens RepairInfoActivity
 * with that record's fields as extras, times formatted with type 1. repairList is shared by the
 * request callback and the click listener.
 */
package com.ct.apps.neighbor.activity;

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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.Repairs;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.LoadingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairListActivity extends BaseActivity {
	/**
	 * Null until the first successful reply; each accepted reply replaces it.
	 */
	private List<Repairs> repairList;
	
	@ViewInject(R.id.repair_listview)
	private ListView repair_listview;
	
	@ViewInject(R.id.res_text)
	private TextView res_text;
	
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	
	private RepairListAdapter adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairlist);
        initHeader("报修记录", false);
        ViewUtils.inject(this);
        // Stays visible until one of the request callbacks hides it.
        loadView.setVisibility(View.VISIBLE);
		getUserData(false);
		repair_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes repairList directly, which works because the adapter is
				// built over this same list.
				Repairs repairs = repairList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, RepairInfoActivity.class);
				intent.putExtra("community_id", repairs.getCommunity_id());
				intent.putExtra("repairs_id", repairs.getRepairs_id());
				intent.putExtra("user_id", repairs.getUser_id());
				intent.putExtra("repairs_title", repairs.getRepairs_title());
				intent.putExtra("repairs_content", repairs.getRepairs_content());
				intent.putExtra("picture_url", repairs.getPicture_url());
				intent.putExtra("start_time", CommonUtil.formatDateByType(repairs.getStart_time(), 1));
				intent.putExtra("end_time", CommonUtil.formatDateByType(repairs.getEnd_time(), 1));
				intent.putExtra("repairs_people_id", repairs.getRepairs_people_id());
				intent.putExtra("repairs_people_name", repairs.getRepairs_people_name());
				intent.putExtra("repairs_people_phone", repairs.getRepairs_people_phone());
				intent.putExtra("complete_time", CommonUtil.formatDateByType(repairs.getComplete_time(), 1));
				intent.putExtra("create_time", CommonUtil.formatDateByType(repairs.getCreate_time(), 1));
				intent.putExtra("status", repairs.getStatus());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here instead of in onCreate refreshes the list each time the user returns from
		// the detail screen.
		getRepairList();
	}
	
	private void getRepairList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", String.valueOf(user_id));
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("repairs/repairsList", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the same message as an empty result.
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到您的报修信息。");
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + response.result);
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(response.result))) {
					JSONObject obj = JSON.parseObject(response.result);
					//获取报修记录json数组
					repairList = JSON.parseArray(obj.getString("repairs_info"), Repairs.class);
					System.out.println("repairList---" + (repairList == null ? 0 : repairList.size()));
					if (repairList != null && repairList.size() > 0) {
						//保存repairList
						dbUtil.deleteAll(Repairs.class);
						dbUtil.saveAllObj(repairList);
						adapter = new RepairListAdapter(mContext, repairList);
						repair_listview.setVisibility(View.VISIBLE);
						res_text.setVisibility(View.GONE);
						repair_listview.setAdapter(adapter);
					}
				}
				// This also runs when checkResultNoHint fails. In that case repairList keeps its
				// previous value, so a list shown earlier stays on screen.
				if (repairList == null || repairList.size() == 0) {
					repair_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到您的报修信息。");
				}
			}
		});
	}
	
	/**
	 * Caches the row's text view on the recycled row view so findViewById runs only once per
	 * inflated row.
	 */
	public class ViewHolder {
		public TextView repair_text;
	}
	
	
	public class RepairListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Repairs> mList;
		private Context mContext;
		
		public RepairListAdapter(Context context, List<Repairs> coll) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = coll;
			this.mContext = context;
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the list has no recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_repair, null);
				holder.repair_text = (TextView) convertView.findViewById(R.id.repair_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Repairs repairs = mList.get(position);
			// Each row shows only the repair content text.
			holder.repair_text.setText(repairs.getRepairs_content());
			return convertView;
		}
	}
}
