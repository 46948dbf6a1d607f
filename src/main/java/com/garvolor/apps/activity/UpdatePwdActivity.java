/*
 * Shows the forgot-password screen and fills its message with the customer service phone of the
 * user's community. After the header is set up, getContactPhone posts community_id to the
 * community phone service. When the result check passes, it writes prop_phone from
 * bs_community_info into tvMsg.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.SystemConfig;
import com.garvolor.apps.util.HttpUtil;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UpdatePwdActivity extends BaseActivity {

	private static final String URL_CONTACT_PHONE = "community/queryCommunityPhone";
	@ViewInject(R.id.tv_msg)
	private TextView tvMsg;
	private SystemConfig systemConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		ViewUtils.inject(this);
		initHeader("忘记密码", false);
		getUserData(false);

		getContactPhone();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page timing starts here and ends in onPause under mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private final String mPageName = "UpdatePwdActivity";

	private void getContactPhone() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", String.valueOf(community_id));

		// The message is replaced only on a successful, accepted response; on failure the stack
		// trace is printed and tvMsg keeps its layout text.
		HttpUtil.callService(URL_CONTACT_PHONE, JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						// 验证是否有错误信息
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							JSONObject configObject = JSON
									.parseObject(arg0.result);
							//获取物业电话
							String param_value=configObject.getJSONObject("bs_community_info").getString("prop_phone");
							tvMsg.setText("如果您忘记密码，请联系我们的客服\n客服电话：" + param_value);
						}

					}
				});
	}
}
