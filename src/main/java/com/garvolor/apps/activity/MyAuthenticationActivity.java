/*
 * Lists users returned for the current user's type with their authentication state, and lets the
 * current user approve or reject those not yet decided. initView binds an adapter to the list and,
 * when both user records are present, requests the list from "user/queryUserListByUserType"; a
 * success answer replaces the adapter's rows. Tapping the state of an undecided row opens a dialog
 * whose buttons send status "1" or "2" to "user/changeUserType". On success the list is requested
 * again. The progressDialog field is shared: a dialog button creates and shows it, and the
 * callbacks of either request dismiss it.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.Authentication;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAuthenticationActivity extends BaseActivity{
	
	private static final String URL_MY_AUTHENTICATION = "user/queryUserListByUserType";
	private static final String URL_CHANGE_AUTHENTICATION = "user/changeUserType";
	
	private ProgressDialog progressDialog;
	
	/**
	 * Still null when initView builds the adapter, so the adapter starts with its own empty list;
	 * later it holds the last parsed response.
	 */
	private List<Authentication> listAuthentication;
	private MyAuthenticationAdapter myAuthenticationAdapter;
	
	private ListView list_content; // 显示列表
	
	private final String mPageName = "MyAuthenticationActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_authentication);
		initHeader("我的认证", false);
		getUserData(true);
		isCheckAuth();
		initView();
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
	 * 初始化布局
	 */
	private void initView() {
		list_content = (ListView) findViewById(R.id.list_content);
		myAuthenticationAdapter = new MyAuthenticationAdapter(mContext,
				listAuthentication);
		list_content.setAdapter(myAuthenticationAdapter);
		
		// Without both user records no request is made and the list stays empty.
		if(null != userAddInfo && null != userInfo) { // 获取自己的认证
			getMyAuthentication();
		}
	}
	
	/**
	 * 获取认证列表
	 */
	private void getMyAuthentication() {
		//获取请求参数
    	Map<String, String> param = new HashMap<String, String>();
    	param.put("user_id", String.valueOf(user_id));
    	// The list requested is keyed by the current user's type together with their id.
    	param.put("user_type", userAddInfo.getUser_type());
    	
		HttpUtil.callService(URL_MY_AUTHENTICATION, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
	    			public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
	    			}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if(null != progressDialog && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Log.v("HttpUtil", "返回参数---"+arg0.result);
						
						if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
							JSONObject obj = JSON.parseObject(arg0.result);
							// The "user_info" field holds a JSON array that is parsed into
							// Authentication objects.
							listAuthentication = JSON.parseArray(obj.getString("user_info"), Authentication.class);
							// An empty or missing array leaves the rows already shown in place
							// instead of clearing them.
							if(null != listAuthentication && listAuthentication.size() > 0) {
								myAuthenticationAdapter.updateList(listAuthentication);
							}
						}
					}

				});
    }
	
	/**
	 * 认证或取消认证
	 */
	private void changeAuthentication(String user_id, String user_status) {
		//获取请求参数
    	Map<String, String> param = new HashMap<String, String>();
    	param.put("user_id", user_id);
    	param.put("user_status", user_status);
		
		HttpUtil.callService(URL_CHANGE_AUTHENTICATION, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
	    			public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						progressDialog.dismiss();
	    			}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---"+arg0.result);
						if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
							Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
							// On success the progress dialog stays up; the follow-up list request
							// dismisses it in its own callbacks.
							getMyAuthentication();
						} else {
							// A rejected change only closes the progress dialog, and no message is
							// shown here.
							progressDialog.dismiss();
						}
					}

				});
    }
	
	class MyAuthenticationAdapter extends BaseAdapter {
		
		private Context context;
		private List<Authentication> list;// 数据
		
		private LayoutInflater inflater;
		
		class ViewHolder {
			private TextView tvName;
			private TextView tvPhone;
			private TextView tvAuthentication;
		}
		
		public MyAuthenticationAdapter(Context ctx, List<Authentication> data) {
			this.context = ctx;
			// A null or empty argument is replaced by a fresh list, so updateList and loadMoreList
			// always have a list to change; a non-empty argument is used directly.
			if (data == null || data.size() == 0)
				list = new ArrayList<Authentication>();
			else
				list = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * 获取元素数量
		 */
		@Override
		public int getCount() {
			return list.size();
		}
		
		/**
		 * 获取元素
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		/**
		 * 获取元素id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 获取指定位置的元素视图
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_my_authentication, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tvAuthentication = (TextView) convertView.findViewById(R.id.tv_authentication);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getUser_status must not be null because equals is called on it. "0" shows 未认证, "1"
			// shows 已认证, and any other value, such as "2" after a rejection, shows 认证未通过.
			holder.tvName.setText("姓名：" + list.get(position).getUser_name());
			holder.tvPhone.setText("电话：" + list.get(position).getUser_phone());
			// 认证状态(1已认证，0未认证，其他为认证未通过)
			if (list.get(position).getUser_status().equals("0")) {
				holder.tvAuthentication.setText("未认证");
			}else if (list.get(position).getUser_status().equals("1")){
				holder.tvAuthentication.setText("已认证");
			}else{
				holder.tvAuthentication.setText("认证未通过");
			}
			
			holder.tvAuthentication.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only rows whose status is neither "1" nor "2" open the dialog. "0" does, and
					// so would any other value, while approved and rejected rows ignore taps.
					if(!list.get(position).getUser_status().equals("1") && !list.get(position).getUser_status().equals("2")) {
							// The theme colour read as a string has the form "#AARRGGBB";
							// substring(3) drops the "#" and the alpha pair, leaving the six hex
							// digits the font tag expects.
							new CustomDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage(Html.fromHtml("确认<font color=\"#"+getResources().getString(R.color.theme).substring(3)+"\">"+list.get(position).getUser_name()+"</font>为认证成员吗？"))
									.setPositiveButton("同意", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// The progress dialog is shown before the request so
											// the shared field is set by the time the callbacks
											// dismiss it; "1" marks the member as approved.
											progressDialog = new ProgressDialog(MyAuthenticationActivity.this.mContext);
											progressDialog.setMessage("正在提交……");
											progressDialog.setIndeterminate(true);
											progressDialog.show();
											changeAuthentication(list.get(position).getUser_id(), "1");
											dialog.dismiss();
										}
									})
									.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											progressDialog = new ProgressDialog(MyAuthenticationActivity.this.mContext);
											progressDialog.setMessage("正在提交……");
											progressDialog.setIndeterminate(true);
											progressDialog.show();
											// "2" records a rejection, after which this row no
											// longer opens the dialog.
											changeAuthentication(list.get(position).getUser_id(), "2");
											dialog.dismiss();
										}
									})
									.setCancelable(true).show();
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * 加载更多
		 * @param list
		 */
		public void loadMoreList(List<Authentication> list) {
			// Appends to the current rows; if this adapter was built with the caller's list, that
			// list grows too.
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		
		/**
		 * 刷新列表
		 * @param data
		 */
		public void updateList(List<Authentication> data) {
			// Clears and then copies, so the adapter keeps its own list object. data must not be
			// that same list, or clear would empty it before the copy.
			list.clear();
			list.addAll(data);
			notifyDataSetChanged();
		}
	};
	
}
