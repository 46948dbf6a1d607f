/*
 * Shows the current user's complaints. onResume requests them from the complaint/complaintList
 * service each time the screen comes to the front. A successful, non-empty reply replaces the
 * stored Complaint records through dbUtil and is bound to the ListView through
 * ComplaintListAdapter. Tapping a row copies that complaint's fields into intent extras and opens
 * ComplaintInfoActivity. The click listener and the adapter read the same complaintList field, so
 * a row position indexes the list the adapter is showing.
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
import com.ct.apps.neighbor.entity.Complaint;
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

/**
 * 投诉记录
 * 
 */
public class ComplaintListActivity extends BaseActivity {

	@ViewInject(R.id.complaint_listview)
	private ListView complaint_listview;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_text)
	private TextView res_text;
    
	/**
	 * Null until the first successful reply. It is reassigned on each reply that passes the result
	 * check, so the click handler and the empty-state check always see the latest parsed list.
	 */
	private List<Complaint> complaintList;
	private ComplaintListAdapter adapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintlist);
		initHeader("投诉记录", false);
		ViewUtils.inject(this);
		
		// The spinner stays up until one of the request callbacks hides it. onResume runs after
		// onCreate and issues the first request.
		loadView.setVisibility(View.VISIBLE);
		getUserData(false);
        
		complaint_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Complaint complaint = complaintList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, ComplaintInfoActivity.class);
				intent.putExtra("complaint_id", complaint.getComplaint_id());
                intent.putExtra("community_id", complaint.getCommunity_id());
                intent.putExtra("user_id", complaint.getUser_id());
                intent.putExtra("complaint_content", complaint.getComplaint_content());
                intent.putExtra("complaint_type", complaint.getComplaint_type());
                intent.putExtra("complaint_url", complaint.getComplaint_url());
                // The receiver gets create_time as the string produced by formatDateByType with
                // type 1, not as the raw value.
                intent.putExtra("create_time", CommonUtil.formatDateByType(complaint.getCreate_time(), 1));
                intent.putExtra("result", complaint.getResult());
                intent.putExtra("status", complaint.getStatus());
		        startActivity(intent);
			}
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the list current after returning from the detail
        // screen.
        getComplaintList();
    }
	
	/**
	 * 获取当前用户发布投诉列表
	 */
	private void getComplaintList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", String.valueOf(user_id));
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("complaint/complaintList", JSON.toJSONString(param),
                             new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed request shows the same message as an empty result.
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到您的投诉信息。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
					JSONObject obj = JSON.parseObject(arg0.result);
					// parseArray yields null when the "complaint" key is absent, which the
					// empty-state check below handles.
					complaintList = JSON.parseArray(obj.getString("complaint"), Complaint.class);
					if (complaintList != null && complaintList.size() > 0) {

						// 删除所有的记录，再重新插入新的记录
						dbUtil.deleteAll(Complaint.class);
						// All stored rows are deleted before saving, so the local table mirrors
						// the newest list. This only happens for a non-empty list, so an empty
						// reply keeps the old rows.
						dbUtil.saveAllObj(complaintList);
						// 做适配
						adapter = new ComplaintListAdapter(mContext, complaintList);
						complaint_listview.setVisibility(View.VISIBLE);
                        res_text.setVisibility(View.GONE);
						complaint_listview.setAdapter(adapter);
					} 
				} 
				
				// This runs whether or not the result check passed. When the check fails,
				// complaintList keeps its previous value, so a list shown earlier stays visible
				// instead of the empty message.
				if(complaintList == null || complaintList.size() == 0) {
					complaint_listview.setVisibility(View.GONE);
                    res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到您的投诉信息。");
				}
			}
		});
	}
	
	/**
	 * Caches the row's TextView in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView complaint_text;
	}

	public class ComplaintListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Complaint> mList;
		private Context mContext;

		public ComplaintListAdapter(Context context, List<Complaint> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mContext = context;
		}

		public int getCount() {
			// Counts the list reference passed in at construction, which is the list the click
			// handler indexes.
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * The row id is just the position, e.g. the third row has id 2.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Android passes a null convertView only when it has no recycled row. In that case the
			// row is inflated and its holder is attached as the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				// 得到各个控件的对象
				convertView = mInflater.inflate(R.layout.item_complaint, null);
				holder.complaint_text = (TextView) convertView.findViewById(R.id.complaint_text);

				// 设置控件集到convertView
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Complaint complaint = mList.get(position);
			// Only the complaint text is shown per row; the other fields are passed along only
			// when the row is tapped.
			holder.complaint_text.setText(complaint.getComplaint_content());

			return convertView;
		}

	}
}
