/*
 * Registers a new account by phone number in two steps. sendCode validates the typed number,
 * stores it in the phone field and asks the server for a verification code, and only a successful
 * answer enables the register button. submit then checks the code and the two passwords and posts
 * them with that stored number, the device id and a fixed registration type. On success it opens
 * AddUserInfoActivity with the phone and closes itself. Both requests go through
 * HttpUtil.callService with a JSON body and report back through xUtils callbacks.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ValidateUtil;
import com.ct.apps.neighbor.util.ViewUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity{
	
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
	
	private ProgressDialog progressDialog;
	/**
	 * Number captured by the last sendCode tap. submit validates and sends this value, not what is
	 * in phone_edit at submit time, so editing the field after requesting a code does not change
	 * what gets registered.
	 */
	private String phone;
	private boolean isSendSMS = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Fills the @ViewInject fields and binds the @OnClick methods. The views are null before
		// this call, so it must come before the setEnabled below.
		ViewUtils.inject(this);
		
		// Stays disabled until a code request succeeds, so submit cannot run before a code has
		// been sent.
		reg_btn.setEnabled(false);
		progressDialog = new ProgressDialog(this);
	}
	
	//发送获取验证码
	@OnClick(R.id.sendcode_text)
	public void sendCode(View v){
		
		phone = phone_edit.getText().toString();
		
		if(ValidateUtil.isNull(phone)){
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(!ValidateUtil.checkMobilePhone(phone)){
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			// The label acts as the button and shows progress. Both non-success paths put the
			// original text back.
			sendcode_text.setText("验证码发送中…");
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", phone);
			HttpUtil.callService("user/gainCode", JSON.toJSONString(param), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception,String message) {
					exception.printStackTrace();
					sendcode_text.setText("发送验证码");
					Toast.makeText(mContext, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Log.v("HttpUtil", "返回参数---" + response.result);
					// On success the countdown in ViewUtil takes over the label. The register
					// button stays enabled from here on, even if later requests fail.
					if(HttpUtil.checkResult(mContext, JSON.parseObject(response.result))){
						reg_btn.setEnabled(true);
						ViewUtil.CountDownTimer(sendcode_text, "发送验证码");
					}else{
						sendcode_text.setText("发送验证码");
					}
				}
			});
		}
	}
	
	@OnClick(R.id.reg_btn)
	public void submit(View v){
		String sendcode = sendcode_edit.getText().toString();
		String password = password_edit.getText().toString();
		String confirm_password = confirm_password_edit.getText().toString();
		
		if(ValidateUtil.isNull(phone)){
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		}else if(!ValidateUtil.checkMobilePhone(phone)){
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else if(ValidateUtil.isNull(sendcode)){
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else if(ValidateUtil.isNull(password)){
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(ValidateUtil.isNull(confirm_password)){
			Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
		}else if(!confirm_password.equals(password)){
			Toast.makeText(mContext, "密码不一致", Toast.LENGTH_SHORT).show();
		}else{
			
			progressDialog.setMessage("正在注册中……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Blocks a second submit while the request is in flight. Every callback path except a
			// successful registration turns it back on.
			reg_btn.setEnabled(false);
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", phone);
			param.put("user_password", password);
			param.put("code", sendcode);
			// reg_type is always "1" here, and reg_imei carries the value from
			// CommonUtil.getDeviceId.
			param.put("reg_type", "1");
			param.put("reg_imei", CommonUtil.getDeviceId(mContext));
			HttpUtil.callService("user/register", JSON.toJSONString(param), new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException exception,String message) {
					progressDialog.dismiss();
					exception.printStackTrace();
					Toast.makeText(mContext, "非常抱歉，您的信息没有注册成功，请稍后再试", Toast.LENGTH_SHORT).show();
					reg_btn.setEnabled(true);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					progressDialog.dismiss();
					Log.v("HttpUtil", "返回参数---" + response.result);
					if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(response.result))){
						Toast.makeText(mContext, "注册成功，请完善您的个人信息", Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("user_phone", phone);
						switchActivity(AddUserInfoActivity.class, bundle, false);
						// Removes registration from the back stack, so going back from the profile
						// screen does not return here.
						finish();
					}else{
						reg_btn.setEnabled(true);
						Toast.makeText(mContext, "非常抱歉，您的信息没有注册成功，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
}
