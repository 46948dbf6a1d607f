/*
 * Lists the lock classes returned by dbUtil and shows, for each one, whether the current user
 * already holds a key for it. Users can request a key from the server for classes they don't have.
 * onCreate calls getUserData before getLockKey, because each row's getView calls getUserKey, which
 * filters the user's keys by userInfo's phone. A row with a matching key shows that key's validity
 * date and disables its button. Otherwise the button opens a confirmation dialog through apply,
 * and its positive button calls doApply to post the request.
 */
package com.ct.apps.neighbor.activity;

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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.LockClasses;
import com.ct.apps.neighbor.entity.UserLockKey;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockKeyActivity extends BaseActivity {
	@ViewInject(R.id.key_listview)
	private ListView key_listview;
	private LockKeyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockkey);
		initHeader("钥匙管理", false);
		ViewUtils.inject(this);
		// Runs before getLockKey, whose rows read userInfo through getUserKey while they are
		// built.
		getUserData(true);
		getLockKey();
	}
	
	private void getLockKey(){
		List<LockClasses> LockClassesList = dbUtil.findAll(LockClasses.class);
		// When no lock classes are stored, no adapter is set and the list stays empty.
		if(LockClassesList != null && LockClassesList.size()>0){
			adapter = new LockKeyAdapter(this, LockClassesList);
			key_listview.setAdapter(adapter);
		}
	}
	
	/**
	 * Binds one row per lock class. The key state of each row is not kept in the list; getView
	 * works it out each time through getUserKey.
	 */
	public class LockKeyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<LockClasses> mList;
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

		/**
		 * Reuses convertView through its ViewHolder tag. The click listener is set again on every
		 * call, so a recycled row applies for the class it now shows, not the one it first showed.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) mInflater.inflate(R.layout.item_lockkey, null);
				holder.key_name = (TextView) convertView.findViewById(R.id.key_name);
				holder.validity_date = (TextView) convertView.findViewById(R.id.validity_date);
				holder.apply_btn = (CustomButton) convertView.findViewById(R.id.apply_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final LockClasses lockClasses = mList.get(position);
			holder.key_name.setText(lockClasses.getClasses_name());
			// If several keys match the class, the first in returned order supplies the date.
			// Disabling the button keeps a second request from being sent while a key exists.
			List<UserLockKey> list = getUserKey(lockClasses.getClasses_id());
			if(list!=null && list.size()>0){
				UserLockKey userLockKey = list.get(0);
				holder.validity_date.setText("有效期："+userLockKey.getValidity_date());
				holder.apply_btn.setEnabled(false);
			}else{
				holder.validity_date.setText("未申请或已过有效期");
				holder.apply_btn.setEnabled(true);
				}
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
	 * Caches the three child views of item_lockkey, so findViewById runs only when a row is
	 * inflated.
	 */
	public class ViewHolder {
		public TextView key_name;
		public TextView validity_date;
		public CustomButton apply_btn;
	}
	
	/**
	 * Returns the current user's keys, matched by phone, whose lock class equals classes_id, or an
	 * empty list. For example, stored keys with lock classes 2, 5 and 2 and a classes_id of 2 give
	 * a list of two keys.
	 */
	public List<UserLockKey> getUserKey(int classes_id){
		List<UserLockKey> lockKeyListTmp = new ArrayList<UserLockKey>();
		List<UserLockKey>  lockKeyList = dbUtil.findAll(UserLockKey.class, "user_phone", "=", userInfo.getUser_phone());
		for(int i =0;i<lockKeyList.size();i++){
			UserLockKey userLockKey = lockKeyList.get(i);
			if(userLockKey.getLock_classes() == classes_id){
				lockKeyListTmp.add(userLockKey);
			}
		}
		return lockKeyListTmp;
	}

	/**
	 * A confirmation step. Only the positive button reaches doApply; the negative button just
	 * dismisses the dialog.
	 */
	public void apply(String classes_name, final int classes_id) {
		String msg = "您确认要申请" + classes_name + "的钥匙吗？";
		new CustomDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doApply(classes_id);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Posts the user id, phone, name and lock class, all as strings, as one JSON object to
	 * "lock/applyKey". A failure shows a toast. A success hands the parsed reply to
	 * HttpUtil.checkResult.
	 */
	protected void doApply(int lock_classes) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", String.valueOf(super.user_id));
		param.put("user_phone", userInfo.getUser_phone());
		param.put("user_name", userInfo.getUser_name());
		param.put("lock_classes", String.valueOf(lock_classes));
		HttpUtil.callService("lock/applyKey", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Toast.makeText(mContext, "申请钥匙失败，请稍后再试",Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						HttpUtil.checkResult(mContext,JSON.parseObject(responseInfo.result));
					}
				});
	}

}
