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
import com.garvolor.apps.entity.MsgInfo;
import com.garvolor.apps.util.CommonUtil;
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

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缴费通知界面
 */
public class FeeNoticeActivity extends BaseActivity {

	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.fee_listview)
	private ListView fee_listview;
	@ViewInject(R.id.res_text)
	private TextView res_text;

	private LayoutInflater mInflater;
	private MsgAdapter adapter;
	private List<MsgInfo> msgList;
	private long msg_last_time;

	private final String mPageName = "FeeNoticeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feenotice);
		initHeader("缴费通知", false);
		ViewUtils.inject(this);

		loadView.setVisibility(View.VISIBLE);

		//获取登陆信息
		getUserData(true);
		
		mInflater = LayoutInflater.from(this);
		
		getMsgDate();
		
		// Reads the time of the previous visit before overwriting it with now. On a first visit it
		// defaults to now, so no existing notice counts as new.
		msg_last_time = this.mLocalStorage.getLong("msg_last_time", new Date().getTime());
		this.mLocalStorage.putLong("msg_last_time", new Date().getTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //手动统计页面("FeeNoticeActivity"为页面名称，可自定义)
		MobclickAgent.onResume(this);       //统计时长
	}  
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName); 
	    MobclickAgent.onPause(this);
	}
	
	@OnItemClick(R.id.fee_listview)
	private  void showInfo(AdapterView<?> parent, View view, int position,
			long id){
		MsgInfo msg = msgList.get(position);
		// Marking a notice read is saved to the local store and redrawn at once, so its badge
		// disappears.
		msg.setRead(true);
		dbUtil.updateObj(msg);
		adapter.notifyDataSetChanged();
		
		View viewMsg = mInflater.inflate(R.layout.view_msg, null);
		TextView msg_title = (TextView)viewMsg.findViewById(R.id.msg_title);
		msg_title.setText(msg.getMsg_title());
		
		TextView msg_content = (TextView)viewMsg.findViewById(R.id.msg_content);
		msg_content.setText(msg.getMsg_content());
		
		TextView msg_time = (TextView)viewMsg.findViewById(R.id.msg_time);
		msg_time.setText(CommonUtil.formatDateByType(msg.getCreate_time(), 2));
		
		new CustomDialog.Builder(mContext)
		.setTitle("通知")
		.setContentView(viewMsg)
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
	}
	
	private void getMsgDate() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("msg_type", "3");
		param.put("community_id",String.valueOf(community_id));
		HttpUtil.callService("msg/queryMsg", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure shows the same text as having no notices.
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("您还没有缴费通知。");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				boolean isTrue = HttpUtil.checkResultNoHint(FeeNoticeActivity.this.mContext, JSON.parseObject(arg0.result));
				if (isTrue) {
					JSONObject obj = JSON.parseObject(arg0.result);
					msgList = JSON.parseArray(obj.getString("msg_info"), MsgInfo.class);
					if(msgList != null && msgList.size() > 0){
						// The local copy is replaced wholesale only when the server returns at
						// least one notice. An empty or failed response leaves stored notices
						// untouched.
						dbUtil.deleteAll(MsgInfo.class);
						dbUtil.saveAllObj(msgList);
						adapter = new MsgAdapter(mContext, msgList);
						fee_listview.setAdapter(adapter);
					}
				}
		        // This covers a failed check as well as an empty result. Both leave msgList null
		        // or empty, and the list is then hidden behind the empty-state text.
		        if(msgList == null || msgList.size() == 0){
		        	fee_listview.setVisibility(View.GONE);
		        	res_text.setVisibility(View.VISIBLE);
		        	res_text.setText("您还没有缴费通知。");
		        }
			}
		});
	}
	
	
	/**
	 * 缴费通知列表adapter
	 */
	public class MsgAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<MsgInfo> mList;
		private Context mContext;

		public MsgAdapter(Context context, List<MsgInfo> list) {
			this.mInflater = LayoutInflater.from(context);
			this.mList = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view. Otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_msg, null);
				holder.msg_content_text = (TextView) convertView
						.findViewById(R.id.msg_content_text);
				holder.number_text = (TextView) convertView
						.findViewById(R.id.number_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MsgInfo msg = mList.get(position);
			holder.msg_content_text.setText(msg.getMsg_content());
			boolean isRead = msg.isRead();
			long time = msg.getCreate_time().getTime();
			// The "1" badge appears only for notices not yet opened and created after the previous
			// visit. Otherwise it is hidden, because recycled rows may still carry it.
			if(!isRead && msg_last_time < time){
				holder.number_text.setText("1");
				holder.number_text.setVisibility(View.VISIBLE);
			} else {
				holder.number_text.setText("");
				holder.number_text.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	public class ViewHolder {
		public TextView msg_content_text;
		public TextView number_text;
	}
}
