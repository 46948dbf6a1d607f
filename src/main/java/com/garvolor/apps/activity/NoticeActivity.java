/*
 * Lists community notices from a remote service, caches them in the local database, and marks one
 * as read when it is tapped. onCreate calls getUserData, then requests offset 0 with the base
 * class's community_id and user_id. A successful response replaces noticeList wholesale and builds
 * a new adapter. Tapping a row sets that notice's status to "1" locally, shows it in a dialog, and
 * posts the read status. When the server accepts it, the database copy is updated and the list
 * redrawn so the row's unread badge disappears.
 */
package com.garvolor.apps.activity;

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
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.NoticeInfo;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 公告
 */
public class NoticeActivity extends BaseActivity {

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "NoticeActivity";
	
	// 公告查询
	private final static String URL_NOTICE = "notice/queryNoticeList";

	/**
	 * Endpoint that records a notice as read for the user.
	 */
	private final static String URL_UPDATE_NOTICE_STATUS = "notice/updateNoticeStatus";
	
	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.loadView)
	private LoadingView loadView;

	@ViewInject(R.id.notice_listview)
	private ListView notice_listview;

	/**
	 * Null until the first successful response; each load replaces it with a new list that
	 * showInfo and the adapter both index.
	 */
	private List<NoticeInfo> noticeList;
	
	/**
	 * Used to inflate the notice dialog's content.
	 */
	private LayoutInflater mInflater;
	
	
	private NoticeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initHeader("公告", false);
		ViewUtils.inject(this);
		loadView.setVisibility(View.VISIBLE);
		//获取用户信息
		getUserData(true);
		mInflater = LayoutInflater.from(this);
		// Only offset 0 is ever requested here; the screen has no paging.
		getNoticeDate(0);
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
	 * Positions index noticeList directly because this plain ListView adds no leading row.
	 */
	@OnItemClick(R.id.notice_listview)
	private void showInfo(AdapterView<?> parent, View view, int position, long id) {
		final NoticeInfo notice = noticeList.get(position);
		
		// Changes the object held in noticeList at once, whatever the server replies, so the next
		// redraw hides its badge.
		notice.setStatus("1");
		
		View view_notice = mInflater.inflate(R.layout.view_notice, null);
		TextView notice_title = (TextView) view_notice.findViewById(R.id.notice_title);
		notice_title.setText(notice.getNotice_title());
		TextView notice_content = (TextView) view_notice.findViewById(R.id.notice_content);
		notice_content.setText(notice.getNotice_content());
		TextView notice_time = (TextView) view_notice.findViewById(R.id.notice_time);
		
		notice_time.setText(notice.getIssue_time());
		
		// Both buttons only dismiss the dialog; the read update below is sent regardless.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("公告")
		.setContentView(view_notice)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.dismiss();
			}
		})
		.show();
		
		//更新已读状态
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("notice_id", String.valueOf(notice.getNotice_id()));
		HttpUtil.callService(URL_UPDATE_NOTICE_STATUS,JSON.toJSONString(param), new RequestCallBack<String>() {

			// A failed read update is ignored; the local status has already changed.
			@Override
			public void onFailure(HttpException exception, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.v("HttpUtil", "返回参数---"+info.result);
				if(HttpUtil.checkResultNoHint(NoticeActivity.this,JSON.parseObject(info.result))) {
					// Writes the modified notice to the database. adapter is set, since rows only
					// exist after it was assigned.
					dbUtil.updateObj(notice);
					adapter.notifyDataSetChanged();
				}
			}

		});	
	}

	/**
	 * @Description: 查询公告列表
	 */
	private void getNoticeDate(int start_num) {
		Map<String, String> param = new HashMap<String, String>();
		// All three values are sent as strings.
		param.put("community_id", String.valueOf(community_id));
		param.put("start_num", String.valueOf(start_num));
		param.put("user_id", String.valueOf(user_id));
		HttpUtil.callService(URL_NOTICE,JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String arg1) {
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到公告信息。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---"+info.result);
				if(HttpUtil.checkResultNoHint(NoticeActivity.this, JSON.parseObject(info.result))) {
					//查询公告列表成功
					JSONObject obj = JSON.parseObject(info.result);
					// Replaces the list outright; it stays null when the response lacks the array.
					noticeList = JSON.parseArray(obj.getString("bs_notice_info"), NoticeInfo.class);
					if(noticeList!=null&&noticeList.size()>0) {
						//每次更新数据库
						dbUtil.deleteAll(NoticeInfo.class);
						dbUtil.saveAllObj(noticeList);
						// A new adapter is built on every successful load instead of notifying the
						// old one.
						adapter = new NoticeAdapter(NoticeActivity.this, noticeList);
						notice_listview.setAdapter(adapter);
					}
				}
				
				// Covers both a rejected response and an empty list by hiding the list and showing
				// the message.
				if(noticeList == null || noticeList.size() == 0){
					notice_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到公告信息。");
				}

			}

		});	
	}
	
	
	/**
	 * @Description: 公告adapter
	 */
	public class NoticeAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private List<NoticeInfo> mList;
		private Context mContext;
		
		public NoticeAdapter(Context mContext, List<NoticeInfo> mList)
		{
			this.mInflater = LayoutInflater.from(mContext);
			this.mList = mList;
			this.mContext = mContext;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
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
			if (convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_notice, null);
				holder.notice_title_text = (TextView) convertView
						.findViewById(R.id.notice_title_text);
				holder.number_text = (TextView) convertView
						.findViewById(R.id.number_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			NoticeInfo notice = mList.get(position);
			holder.notice_title_text.setText(notice.getNotice_title());
			// Status "0" means unread and shows a "1" badge; any other value, including null,
			// hides it.
			if("0".equals(notice.getStatus())) {
				holder.number_text.setText("1");
				holder.number_text.setVisibility(View.VISIBLE);
			} else {
				// Clearing and hiding the badge stops a recycled row from keeping an unread mark.
				holder.number_text.setText("");
				holder.number_text.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}

	/**
	 * Caches a notice row's title and badge views for reuse by recycled rows.
	 */
	public class ViewHolder
	{
		public TextView notice_title_text;
		public TextView number_text;
	}

}
