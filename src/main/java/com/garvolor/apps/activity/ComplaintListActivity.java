/*
 * Lists the user's complaints and opens a detail screen for the one tapped. Each onResume posts
 * user_id and community_id as JSON to the complaint list service. A checked, non-empty reply
 * replaces the stored Complaint records, becomes complaintList and is bound through
 * ComplaintListAdapter. The click handler reads that same complaintList by position, so the list
 * and the adapter must stay in step. An empty reply, or a failed request, shows a not-found
 * message instead.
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
import com.garvolor.apps.entity.Complaint;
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

/**
 * 投诉列表页面
 * 
 */
public class ComplaintListActivity extends BaseActivity {

	private static final String URL_COMPLAINT = "complaint/queryComplaintList";

	@ViewInject(R.id.complaint_listview)
	private ListView complaint_listview;

	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	
	@ViewInject(R.id.res_text)
	private TextView res_text;

	private ComplaintListAdapter adapter;

	private List<Complaint> complaintList;

	private final String mPageName = "ComplaintListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintlist);
		initHeader("投诉记录", false);
		ViewUtils.inject(this);

		// The loading view stays visible until the first service reply hides it, whether that
		// reply succeeds or fails.
		loadView.setVisibility(View.VISIBLE);

		getUserData(true);
		
		complaint_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				
				// Position maps straight into complaintList because the adapter was built on that
				// same list.
				Complaint comp = complaintList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, ComplaintInfoActivity.class);
				intent.putExtra("complaint_id", comp.getComplaint_id());
				intent.putExtra("community_id", comp.getCommunity_id());
				intent.putExtra("user_id", comp.getUser_id());
				intent.putExtra("complaint_content", comp.getComplaint_content());
				intent.putExtra("complaint_type", comp.getComplaint_type());
				intent.putExtra("complaint_url", comp.getComplaint_url());
				// The time is formatted here so the detail screen can show the string as it is.
				intent.putExtra("create_time", CommonUtil.formatDateByType(comp.getCreate_time(), 1));
				intent.putExtra("result", comp.getResult());
				intent.putExtra("status", comp.getStatus());
				startActivity(intent);
            }
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ComplaintListActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ComplaintListActivity");
		MobclickAgent.onResume(this);
		
		// Runs on every resume, not just once, so coming back from the detail screen reloads the
		// list.
		getComplaintList();
	}


	private void getComplaintList() {
		// Both ids are sent as decimal strings inside one JSON object, such as
		// {"user_id":"5","community_id":"2"}.
		Map<String, String> p = new HashMap<String, String>();
		p.put("user_id", String.valueOf(user_id));
		p.put("community_id", String.valueOf(community_id));

		HttpUtil.callService(URL_COMPLAINT, JSON.toJSONString(p),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure shows the same message as an empty result; the list
						// view's visibility is not changed here.
						loadView.setVisibility(View.GONE);
						res_text.setVisibility(View.VISIBLE);
						res_text.setText("未查询到您的投诉信息。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						loadView.setVisibility(View.GONE);
						Log.v("HttpUtil", "返回参数---" + result.result);
						// When the reply fails the check, this branch does nothing, and
						// complaintList keeps its value from any earlier load; the empty check
						// below then decides what shows.
						if (!HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(result.result))) {
						} else {
							JSONObject jsonObject = JSON
									.parseObject(result.result);
							// The array sits under the bs_complaint_info key; a missing key or an
							// empty array leaves complaintList null or empty.
							complaintList = JSON.parseArray(
									jsonObject.getString("bs_complaint_info"),
									Complaint.class);

							if (complaintList != null
									&& complaintList.size() > 0) {
								
								// Stored records are replaced only when the new list has entries,
								// so an empty reply keeps the old ones. The detail screen looks
								// these up by id when it is opened with msg_type.
								dbUtil.deleteAll(Complaint.class);
								dbUtil.saveAllObj(complaintList);
								
								// A new adapter is built on each load rather than the old one
								// being refreshed.
								adapter = new ComplaintListAdapter(mContext, complaintList);
								complaint_listview.setVisibility(View.VISIBLE);
								res_text.setVisibility(View.GONE);
								complaint_listview.setAdapter(adapter);
							}
						}

						if (complaintList == null
								|| complaintList.size() == 0) {
							complaint_listview.setVisibility(View.GONE);
							res_text.setVisibility(View.VISIBLE);
							res_text.setText("未查询到您的投诉信息。");
						}
					}
				});
	}

	/**
	 * Holds the row's text view in the row's tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView complaint_text;
	}

	public class ComplaintListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<Complaint> mList;

		public ComplaintListAdapter(Context context,
				List<Complaint> list) {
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
			// Position doubles as the id, since items carry no stable ids here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when the list gives no recycled one; a recycled row brings back
			// its holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_complaint,
						null);

				holder.complaint_text = (TextView) convertView
						.findViewById(R.id.complaint_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Complaint complaint = mList.get(position);
			// Each row shows only the complaint text.
			holder.complaint_text.setText(complaint.getComplaint_content());
			return convertView;
		}
	}
}
