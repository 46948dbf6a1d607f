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
import com.ct.apps.neighbor.entity.MsgInfo;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.LoadingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists fee notices (msg_type 3) for the user's community and badges unread ones created after the
 * previous visit to this screen.
 */
public class FeeNoticeActivity extends BaseActivity {

	@ViewInject(R.id.fee_listview)
	private ListView fee_listview;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_text)
	private TextView res_text;
	private LayoutInflater mInflater;
	private List<MsgInfo> msgList;
	private MsgAdapter adapter;
	private long msg_last_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feenotice);
		// 初始化头部
		initHeader("缴费通知", false);
		ViewUtils.inject(this);

		loadView.setVisibility(View.VISIBLE);

		// 获取用户信息
		getUserData(true);
		mInflater = LayoutInflater.from(this);
		// 获取消息数据
		getMsgDate();

		// 记录本次获取消息的时间点
		msg_last_time = mLocalStorage.getLong("msg_last_time", new Date().getTime());
		// The earlier value must be read on the line above before it is overwritten with now. On a
		// first visit the default is now, so no older notice gets a badge. getView reads this
		// field whenever rows are drawn.
		mLocalStorage.putLong("msg_last_time", new Date().getTime());

	}

	@OnItemClick(R.id.fee_listview)
	private void showInfo(AdapterView<?> parent, View view, int position, long id) {
		// msgList and adapter are set only by a successful response with at least one notice, and
		// only then does the list have rows to click.
		MsgInfo msg = msgList.get(position);
		msg.setRead(true);
		dbUtil.updateObj(msg);
		// Redrawing after the read flag is set hides this row's badge.
		adapter.notifyDataSetChanged();

		View viewMsg = mInflater.inflate(R.layout.view_msg, null);
		TextView msg_title = (TextView) viewMsg.findViewById(R.id.msg_title);
		msg_title.setText(msg.getMsg_title());
		TextView msg_content = (TextView) viewMsg.findViewById(R.id.msg_content);
		msg_content.setText(msg.getMsg_content());
		TextView msg_time = (TextView) viewMsg.findViewById(R.id.msg_time);
		msg_time.setText(CommonUtil.formatDateByType(msg.getCreate_time(), 2));

		new CustomDialog.Builder(mContext).setTitle("通知").setContentView(viewMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();

	}
	
	
	/**
	 * 获取消息通知
	 */
	private void getMsgDate() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("msg_type", "3");
		// The request is sent before msg_last_time is set, but the rows are drawn in the callback,
		// which reads the field then.
		param.put("community_id", String.valueOf(community_id));
	
		HttpUtil.callService("msg/queryMsg", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				loadView.setVisibility(View.GONE);
			
				res_text.setVisibility(View.VISIBLE);
				// A failed request shows the same text as an empty result.
				res_text.setText("您还没有缴费通知。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					msgList = JSON.parseArray(obj.getString("msg_info"), MsgInfo.class);
					if (msgList != null && msgList.size() > 0) {
						// Stored notices are replaced wholesale, so read flags saved earlier give
						// way to the fetched copies; an empty result leaves the stored rows
						// untouched.
						dbUtil.deleteAll(MsgInfo.class);
						dbUtil.saveAllObj(msgList);
						adapter = new MsgAdapter(mContext, msgList);
						fee_listview.setAdapter(adapter);
					}
				}
				// This also covers a failed result check, where msgList can still be null.
				if (msgList == null || msgList.size() == 0) {
					fee_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("您还没有缴费通知。");
				}
			}
		});
	}

	// 自定义消息适配
	public class MsgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;// 运行上下文
		private List<MsgInfo> mList;// 信息集合

		public MsgAdapter(Context context, List<MsgInfo> list) {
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
			// Recycled rows reuse their ViewHolder, so both branches of the badge below must set
			// text and visibility.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_msg, null);
				holder.msg_content_text = (TextView) convertView.findViewById(R.id.msg_content_text);
				holder.number_text = (TextView) convertView.findViewById(R.id.number_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MsgInfo msg = mList.get(position);
			holder.msg_content_text.setText(msg.getMsg_content());
			boolean isRead = msg.isRead();
			long time = msg.getCreate_time().getTime();
			// A badge needs both an unread flag and a creation time strictly after the previous
			// visit.
			if (!isRead && msg_last_time < time) {
				holder.number_text.setText("1");
				holder.number_text.setVisibility(View.VISIBLE);
			} else {
				holder.number_text.setText("");
				holder.number_text.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	// 信息ListView显示Holder
	public class ViewHolder {
		public TextView number_text;
		public TextView msg_content_text;
	}
}
