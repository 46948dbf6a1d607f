/*
 * Forgot-password screen that, as soon as it is created, asks the server for the admin phone
 * setting and shows it as the customer-service contact line.
 */
package com.ct.apps.neighbor.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.SystemConfig;
import com.ct.apps.neighbor.util.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends BaseActivity{
	@ViewInject(R.id.tv_msg)
	private TextView tvMsg;

	/**
	 * Filled only after a successful response; it stays null if the request fails.
	 */
	private SystemConfig systemConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		ViewUtils.inject(this);
		initHeader("忘记密码", false);
		getMsg();
	}
	
	/**
	 * Requests the system config whose param_key is admin_phone; a network failure only prints the
	 * stack trace, leaving tvMsg with its layout text.
	 */
	private void getMsg(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("param_key", "admin_phone");
		HttpUtil.callService("systemConfig/getSystemPhone",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v("HttpUtil",
								"返回参数---" + (String) responseInfo.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(responseInfo.result))) {
							JSONObject obj = JSON
									.parseObject(responseInfo.result);
							// The response's system_config field is read as a string and parsed
							// again into SystemConfig, whose param_value is the phone number
							// shown.
							systemConfig = JSON.parseObject(obj.getString("system_config"), SystemConfig.class);
							tvMsg.setText("如果您忘记密码，请联系我们的客服\n客服电话："+systemConfig.getParam_value());
						}
					}
				});
	}
	
	
}
