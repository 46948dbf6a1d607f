/*
 * Registers a new account by phone number in two stages: sendCode checks the number and asks the
 * server to text a verification code, then submit posts that code with the chosen password. The
 * register button starts disabled and is enabled only when a code request succeeds. So submit
 * cannot run before sendCode has stored the number in the phone field. After a successful
 * registration the local user tables and local storage are wiped, the user moves on to
 * AddUserInfoActivity with the new user id, and this screen finishes.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.entity.UserLoginOther;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ValidateUtil;
import com.garvolor.apps.util.ViewUtil;
import com.garvolor.apps.view.CustomButton;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;

	@ViewInject(R.id.sendcode_text)
	private TextView sendcode_text;

	@ViewInject(R.id.sendcode_edit)
	private EditText sendcode_edit;

	@ViewInject(R.id.password_edit)
	private EditText password_edit;

	@ViewInject(R.id.confirm_password_edit)
	private EditText confirm_password_edit;

	@ViewInject(R.id.reg_btn)
	private CustomButton reg_btn;

	@ViewInject(R.id.cbo_user_agreement)
	private CheckBox cboUserAgreement;

	@ViewInject(R.id.tv_user_agreement)
	private TextView tvUserAgreement;

	private ProgressDialog progressDialog;

	private boolean isSendSMS = false;
	/**
	 * Set only by sendCode. submit reads this stored value rather than the text box, so a number
	 * edited after the code was sent is not the one that gets registered.
	 */
	private String phone;

	private static final String URL_SEND_CODE = "common/sendSMSCode";
	private static final String URL_REGISTER = "user/register";

	private final String mPageName = "RegisterActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		initHeader("注册", false);
		reg_btn.setEnabled(false);
		progressDialog = new ProgressDialog(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics page time
		// for this screen covers only while it is in the foreground.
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
	 * 获取验证码
	 */
	@OnClick(R.id.sendcode_text)
	public void sendCode(View v) {
		// Emptiness is checked before format, so an empty box gets the "enter number" prompt
		// rather than the "wrong number" one.
		phone = phone_edit.getText().toString();
		if (ValidateUtil.isNull(phone)) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// The label doubles as progress text, and both failure branches below restore it so
			// the user can tap again.
			sendcode_text.setText("验证码发送中…");
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", phone);// 手机号码

			HttpUtil.callService(URL_SEND_CODE, JSON.toJSONString(param),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							exception.printStackTrace();
							sendcode_text.setText("发送验证码");
							Toast.makeText(mContext, "验证码发送失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.v(HttpUtil.class.getSimpleName(), "返回参数---"
									+ responseInfo.result);
							// On an accepted response the server's retMsg is shown and
							// registration is unlocked. The label is then handed to
							// ViewUtil.CountDownTimer with the text it should return to.
							if (HttpUtil.checkResult(mContext,
									JSON.parseObject(responseInfo.result))) {
								String retMsg = JSON
										.parseObject(responseInfo.result)
										.getString("retMsg");
								Toast.makeText(mContext, retMsg,
										Toast.LENGTH_LONG).show();
								reg_btn.setEnabled(true);
								ViewUtil.CountDownTimer(sendcode_text, "发送验证码");
							} else {
								// This callback shows no toast of its own for a rejected response;
								// it only restores the label.
								sendcode_text.setText("发送验证码");
							}
						}
					});
		}
	}

	/**
	 * 提交注册
	 */
	@OnClick(R.id.reg_btn)
	public void submit(View v) {
		// Checks run in a fixed order and stop at the first failure: phone present, agreement
		// ticked, phone format, code, password, confirmation, then equality. So each tap shows at
		// most one toast.
		String sendcode = sendcode_edit.getText().toString();
		String password = password_edit.getText().toString();
		String confirm_password = confirm_password_edit.getText().toString();
		if (ValidateUtil.isNull(phone)) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!cboUserAgreement.isChecked()) {
			Toast.makeText(mContext, "必须同意用户协议", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(sendcode)) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(password)) {
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(confirm_password)) {
			Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
		} else if (!confirm_password.equals(password)) {
			Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.setMessage("正在注册中……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Disabled while the request is in flight so a second tap cannot post a duplicate
			// registration; each failure path below re-enables it.
			reg_btn.setEnabled(false);
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", phone);// 手机号码
			param.put("user_password", password);// 密码
			param.put("code", sendcode);// 验证码
			// reg_type is always sent as "1", and reg_imei is the device id from CommonUtil.
			param.put("reg_type", "1");
			param.put("reg_imei", CommonUtil.getDeviceId(mContext));

			HttpUtil.callService(URL_REGISTER, JSON.toJSONString(param),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							progressDialog.dismiss();
							exception.printStackTrace();
							Toast.makeText(mContext, "非常抱歉，您的信息没有注册成功，请稍后再试",
									Toast.LENGTH_SHORT).show();
							reg_btn.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.dismiss();

							Log.v(HttpUtil.class.getSimpleName(), "返回参数---"
									+ responseInfo.result);

							// On success the stored UserInfo, UserAddInfo and UserLoginOther rows
							// and the local storage are cleared before moving on, so data from an
							// earlier account does not carry into the new one.
							if (HttpUtil.checkResultNoHint(mContext,
									JSON.parseObject(responseInfo.result))) {
								// 清空数据库
								dbUtil.deleteAll(UserInfo.class);
								dbUtil.deleteAll(UserAddInfo.class);
								dbUtil.deleteAll(UserLoginOther.class);

								// 清空缓存
								mLocalStorage.clear();
								String login_user_id = JSON
										.parseObject(responseInfo.result)
										.getString("user_id");
								Toast.makeText(mContext, "注册成功，请完善您的个人信息",
										Toast.LENGTH_SHORT).show();
								// The next screen receives the registered phone, the user_id
								// returned by the server and mode "1".
								Bundle bundle = new Bundle();
								bundle.putString("user_phone", phone);
								bundle.putString("user_id", login_user_id);
								bundle.putString("mode", "1");
								switchActivity(AddUserInfoActivity.class,
										bundle, false);
								// finish takes this screen off the back stack, so pressing back on
								// the profile screen does not return to the registration form.
								finish();
							} else {
								reg_btn.setEnabled(true);
								Toast.makeText(mContext,
										"非常抱歉，您的信息没有注册成功，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@OnClick(R.id.tv_user_agreement)
	public void userAgreement(View v) {
		Intent userAgreement = new Intent(RegisterActivity.this,
				UserAgreementActivity.class);
		startActivity(userAgreement);
	}
}
