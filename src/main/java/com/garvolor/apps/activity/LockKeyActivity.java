/*
 * Shows every key class stored in the local database with the current user's key state, and lets
 * the user apply for a key of any class. onCreate injects the views, loads the user data and then
 * fills the list. For each row the adapter reads the user's keys from the database by phone number
 * and keeps those of that row's class. A held key disables the apply button and shows its validity
 * date. Applying goes through a confirm dialog and then posts the user's id, phone, name and class
 * id to "lock/applyKey".
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.LockClasses;
import com.garvolor.apps.entity.UserLockKey;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钥匙管理界面
 */
public class LockKeyActivity extends BaseActivity {
	private LockKeyAdapter adapter;
	@ViewInject(R.id.key_listview)
	private ListView key_listview;
	private final String mPageName = "LockKeyActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockkey);
		initHeader("钥匙管理", false);
		// Injection must run before getLockKey, which sets the adapter on the injected
		// key_listview.
		ViewUtils.inject(this);
		// User data is loaded before the list is filled because getUserKey reads the phone number
		// from userInfo.
		getUserData(true);
		getLockKey();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 获取钥匙类别
	 */
	private void getLockKey() {
		List<LockClasses> LockClassesList = dbUtil.findAll(LockClasses.class);
		// With no stored classes no adapter is set and the list stays blank.
		if(null != LockClassesList && LockClassesList.size() > 0) {
			adapter = new LockKeyAdapter(this, LockClassesList);
			key_listview.setAdapter(adapter);
		}
    }
	
	/**
	 * 获取用户已拥有钥匙
	 */
	public List<UserLockKey> getUserKey(int classes_id) {
		List<UserLockKey> lockKeyListTmp = new ArrayList<UserLockKey>();
		// The database query filters by phone only; the loop narrows the result to one class. For
		// example, classes_id 2 keeps just the rows whose lock_classes is 2.
		List<UserLockKey> lockKeyList = dbUtil.findAll(UserLockKey.class, "user_phone", "=", userInfo.getUser_phone());
		for(int i = 0; i < lockKeyList.size(); i++) {
			UserLockKey userLockKey = lockKeyList.get(i);
			if(userLockKey.getLock_classes() == classes_id) {
				lockKeyListTmp.add(userLockKey);
			}
		}
		return lockKeyListTmp;
    }
	
	/**
	 * Shows a confirm dialog naming the class; only the positive button goes on to doApply, and
	 * the negative one just closes it.
	 */
	public void apply(String classes_name, final int classes_id) {
		String msg = "您确认要申请" + classes_name + "的钥匙吗？";
		new CustomDialog.Builder(LockKeyActivity.this).setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doApply(classes_id);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
    }
	
	protected void doApply(int lock_classes) {
		//获取请求参数
    	Map<String, String> param = new HashMap<String, String>();
    	param.put("user_id", String.valueOf(user_id));
    	param.put("user_phone", userInfo.getUser_phone());
    	param.put("user_name", userInfo.getUser_name());
    	param.put("lock_classes", String.valueOf(lock_classes));
		
		HttpUtil.callService("lock/applyKey",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
	    			public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(mContext, "申请钥匙失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
	    			}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						
						Log.v("HttpUtil", "返回参数---"+arg0.result);
						// checkResult handles the server answer whatever its outcome. Nothing
						// local is updated here, so rows keep showing the key state already
						// stored.
						HttpUtil.checkResult(mContext, JSON.parseObject(arg0.result));
					}

				});
    }
	
	public class LockKeyAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<LockClasses> mList;// 数据
		
		private Context mContext;
		
		public LockKeyAdapter(Context context, List<LockClasses> list) {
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_lockkey, null);
				holder.key_name = (TextView) convertView.findViewById(R.id.key_name);
				holder.validity_date = (TextView) convertView.findViewById(R.id.validity_date);
				holder.apply_btn = (CustomButton) convertView.findViewById(R.id.apply_btn);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			final LockClasses lockClasses = mList.get(position);
			holder.key_name.setText(lockClasses.getClasses_name());
			// This runs a database query each time a row is bound, so the key state is read from
			// storage again on every scroll or redraw.
			List<UserLockKey> list = getUserKey(lockClasses.getClasses_id());
			
			if(null != list && list.size() > 0) {
				// If several keys of this class are stored, only the first one's validity date is
				// shown.
				UserLockKey userLockKey = list.get(0);
				holder.validity_date.setText("有效期：" + userLockKey.getValidity_date());
				holder.apply_btn.setEnabled(false);
			} else {
				holder.validity_date.setText("未申请或已过有效期");
				holder.apply_btn.setEnabled(true);
			}
			
			// A new listener is set on every bind because a recycled row may have shown another
			// class; the final lockClasses fixes this row's class for the click.
			holder.apply_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					apply(lockClasses.getClasses_name(), lockClasses.getClasses_id());
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Kept in each row's tag so findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		public TextView key_name, validity_date;
		public CustomButton apply_btn;
	}
}
