/*
 * Shows the community's notices, marks one as read when it is opened, and mirrors the notices in
 * the local database. onCreate calls getNoticeDate, which fetches notice/noticeList for
 * community_id, replaces every stored NoticeInfo row with the reply and builds NoticeAdapter over
 * noticeList. Tapping a row shows the notice in a dialog and reports the read to notice/doReader.
 * noticeList and adapter are only set by the fetch, so a tap relies on a list having loaded.
 */
package com.ct.apps.neighbor.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import com.ct.apps.neighbor.entity.NoticeInfo;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.LoadingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends BaseActivity {

	@ViewInject(R.id.loadView)
	private LoadingView loadView; // 加载控件

	@ViewInject(R.id.res_text)
	private TextView res_text;// 返回信息

	@ViewInject(R.id.notice_listview)
	private ListView notice_listview;// 公告信息列表

	/**
	 * Used to inflate the dialog body in showInfo.
	 */
	private LayoutInflater mInflater;

	private List<NoticeInfo> noticeList;
	
	private NoticeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initHeader("公告", false);
		ViewUtils.inject(this);
		loadView.setVisibility(View.VISIBLE);
		// Runs before getNoticeDate, which sends the inherited community_id.
		getUserData(true);// 获取用户信息
		mInflater = LayoutInflater.from(this);
		getNoticeDate();
	}
	
	@OnItemClick({ R.id.notice_listview })
	private void showInfo(AdapterView<?> parent, View view, int position, long id) {
		final NoticeInfo notice=(NoticeInfo) noticeList.get(position);
		// The status changes to read in memory before the server answers, so the row loses its
		// unread badge on its next redraw even if the request fails. The database copy is updated
		// only on success.
		notice.setStatus("1");
		View view_notice=mInflater.inflate(R.layout.view_notice, null);
		
		TextView notice_title=(TextView) view_notice.findViewById(R.id.notice_title);
		notice_title.setText(notice.getNotice_title());
		
		TextView notice_content=(TextView) view_notice.findViewById(R.id.notice_content);
		notice_content.setText(notice.getNotice_content());
		
		TextView notice_time=(TextView) view_notice.findViewById(R.id.notice_time);
		notice_time.setText(notice.getIssue_time());
		// Both buttons only dismiss the dialog; neither one affects the read report sent below.
		new CustomDialog.Builder(this)
		.setTitle("公告")
		.setContentView(view_notice)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).show();
		//更新阅读状态、
		Map<String,String> param=new HashMap<String, String>();
		param.put("user_id", user_id);
		// The id is turned into a string, so both values go out as JSON strings.
		param.put("notice_id", String.valueOf(notice.getNotice_id()));
		HttpUtil.callService("notice/doReader", JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						JSONObject result = JSON.parseObject(arg0.result);
						if(HttpUtil.checkResultNoHint(NoticeActivity.this, result)){
							// 保存数据
							dbUtil.updateObj(notice);
							adapter.notifyDataSetChanged();
						}
					}
				});
		
	}

	private void getNoticeDate(){//获取公告信息
		Map<String,String> param=new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("notice/noticeList", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到公告信息。");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				JSONObject result = JSON.parseObject(arg0.result);
				if(HttpUtil.checkResultNoHint(NoticeActivity.this,result)){
					JSONObject obj=JSON.parseObject(arg0.result);
					// Replaces noticeList outright. A missing notice_info field gives null, which
					// the check below treats as empty.
					noticeList=JSON.parseArray(obj.getString("notice_info"), NoticeInfo.class);
					if(noticeList!=null && noticeList.size()>0){
						//保存数据
						dbUtil.deleteAll(NoticeInfo.class);
						dbUtil.saveAllObj(noticeList);
						// A new adapter is built on each fetch because noticeList is a new list
						// each time.
						adapter=new NoticeAdapter(NoticeActivity.this, noticeList);
						notice_listview.setAdapter(adapter);
					}
				}
				// Also reached when the result check fails. In that case noticeList keeps whatever
				// it held before, which is null on the first load.
				if(noticeList==null || noticeList.size() == 0){
					notice_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到公告信息。");
				}
			}
		});
	}
	
	public class NoticeAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<NoticeInfo> mList;
		@SuppressWarnings("unused")
		private Context mContext;

		public NoticeAdapter(Context context, List<NoticeInfo> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
			this.mContext = context;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_notice, null);

				holder.notice_title_text = (TextView) convertView.findViewById(R.id.notice_title_text);
				holder.number_text = (TextView) convertView.findViewById(R.id.number_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NoticeInfo notice = mList.get(position);
			holder.notice_title_text.setText(notice.getNotice_title());
			// Status "0" counts as unread and shows a badge reading 1. Any other value, including
			// null, hides the badge.
			if ("0".equals(notice.getStatus())) {
				holder.number_text.setText("1");
				holder.number_text.setVisibility(View.VISIBLE);
			} else {
				holder.number_text.setText("");
				holder.number_text.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Per-row view cache kept in the row's tag.
	 */
	public class ViewHolder {
		public TextView notice_title_text;
		public TextView number_text;
	}
}
