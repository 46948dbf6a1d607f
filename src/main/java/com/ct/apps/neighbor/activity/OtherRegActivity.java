/*
 * Completes registration for a user arriving from a third-party login. The login profile and token
 * values come in through the launching intent's extras, and the phone, verification code,
 * community, address and resident type are entered on screen. onCreate reads the extras and calls
 * initView, which fills the name, wires the resident-type radio group and starts the community
 * request that fills the spinner. sendCode requests an SMS code and, on success, enables the
 * submit button. submit validates the shared fields, posts everything to the server and, on
 * success, returns the open_id to the caller.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.adapter.SpinnerAdapter;
import com.ct.apps.neighbor.entity.Community;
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
import com.lidroid.xutils.view.annotation.event.OnItemSelected;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方注册
 */
public class OtherRegActivity extends BaseActivity {
	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(R.id.sendcode_text)
	private TextView sendcode_text;
	@ViewInject(R.id.add_btn)
	private CustomButton add_btn;
	@ViewInject(R.id.sendcode_edit)
	private EditText sendcode_edit;
	@ViewInject(R.id.community_spinner)
	private Spinner community_spinner;
	@ViewInject(R.id.building_edit)
	private EditText building_edit;
	@ViewInject(R.id.unit_edit)
	private EditText unit_edit;
	@ViewInject(R.id.house_no_edit)
	private EditText house_no_edit;
	@ViewInject(R.id.type_radioGroup)
	private RadioGroup type_radioGroup;

	/**
	 * Shown only while submit's request is in flight; both of its callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	private LayoutInflater mInflater;
	/**
	 * Filled by getCommunity; selectCommunity indexes into it by spinner position, so the spinner
	 * items must stay in the same order as this list.
	 */
	private List<Community> communityList;
	/**
	 * Stays null until the community list loads, then defaults to the first community; submit
	 * refuses to proceed while it is empty.
	 */
	private String select_community_id;
	private String select_community_name = "";
	/**
	 * Set only in sendCode from the phone field, so submit validates and sends the number that was
	 * current when the code was requested, not whatever the field holds later.
	 */
	private String phone;
	/**
	 * 0 means no resident type chosen yet; the radio group sets 1 or 2, and submit rejects 0.
	 */
	private int user_type = 0;
	
	@ViewInject(R.id.username_edit)
	private EditText username_edit;
	
	/**
	 * Third-party login profile and token values, copied from the intent extras and sent unchanged
	 * in submit.
	 */
	private String user_name;	
	private String address;
	private String sex;
	private String user_icon;
	private String open_id;
	private String access_token;
	private String login_type;
	private String expires_in;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherreg);
		ViewUtils.inject(this);

		mInflater = LayoutInflater.from(this);
		
		// Assumes the launching intent carries extras; every value below is read from them.
		Bundle bundle = getIntent().getExtras();
		
		user_name = bundle.getString("user_name");
		address = bundle.getString("address");
		sex = bundle.getString("sex");
		user_icon = bundle.getString("user_icon");
		open_id = bundle.getString("open_id");
		access_token = bundle.getString("access_token");
		login_type = bundle.getString("login_type");
		expires_in = bundle.getString("expires_in");
			
		this.initView();
	}
	
	private void initView() {
		progressDialog = new ProgressDialog(this);
		
		username_edit.setText(user_name);

		type_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two radio ids change the type, e.g. checking type_radio_btn2 stores 2;
				// any other id leaves the previous value.
				switch (checkedId) {
					case R.id.type_radio_btn1: {
						user_type = 1;
						break;
					}
					case R.id.type_radio_btn2: {
						user_type = 2;
						break;
					}
				}
			}
		});

		// Asynchronous, so the spinner stays empty and select_community_id stays null until the
		// response arrives.
		this.getCommunity();
	}
	/**
	 * 发送注册验证码
	 */
	@OnClick(R.id.sendcode_text)
	public void sendCode(View v) {
		phone = phone_edit.getText().toString();

		if (ValidateUtil.isNull(phone)) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// Interim label while the request runs; it is put back to the send prompt on failure
			// or when the result check fails.
			sendcode_text.setText("验证码发送中…");
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", phone);

			HttpUtil.callService("user/gainCode", JSON.toJSONString(param),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String errorMsg) {
							exception.printStackTrace();
							
							sendcode_text.setText("发送验证码");
							Toast.makeText(mContext, "验证码发送失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.v("HttpUtil", "返回参数---" + responseInfo.result);
							
							// When the result check passes, submit becomes usable and a countdown
							// starts on the send text, which is given the label to restore.
							if (HttpUtil.checkResult(mContext,
									JSON.parseObject(responseInfo.result))) {
								add_btn.setEnabled(true);
								ViewUtil.CountDownTimer(sendcode_text, "发送验证码");
							} else {
								sendcode_text.setText("发送验证码");
							}
						}
					});
		}
	}
	
	/**
	 * 获取小区列表
	 */
	private void getCommunity() {
		HttpUtil.callService("community/selCommuity", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);

				// The community array is read from the "community" key only after the result check
				// passes.
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					communityList = JSON.parseArray(obj.getString("community"), Community.class);
					
					// A null or empty list leaves both the cached rows and the spinner untouched;
					// otherwise the local Community table is replaced wholesale with the new list.
					if (communityList != null && communityList.size() > 0) {
						dbUtil.deleteAll(Community.class);
						dbUtil.saveAllObj(communityList);
						
						String[] items = new String[communityList.size()];
						Community community;
						
						for (int i = 0; i < communityList.size(); i++) {
							community = communityList.get(i);
							items[i] = community.getCommunity_name();
							
							// Preselects the first entry, e.g. a list [A with id 3, B with id 7]
							// gives name "A" and id "3" before the user touches the spinner.
							if (i == 0) {
								select_community_name = community.getCommunity_name();
								select_community_id = String.valueOf(community.getCommunity_id());
							}
						}
						
						SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext, items);
						community_spinner.setAdapter(spinnerAdapter);
					}
				}
			}
		});
	}
	

	/**
	 * 选择小区
	 */
	@SuppressWarnings("rawtypes")
	@OnItemSelected(R.id.community_spinner)
	public void selectCommunity(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the spinner adapter, whose items were built from communityList in the
		// same order, so position 1 picks the second community.
		Community community = communityList.get(position);
		select_community_name = community.getCommunity_name();
		select_community_id = String.valueOf(community.getCommunity_id());
	}
	
	/**
	 * 确定提交
	 */
	@OnClick(R.id.add_btn)
	public void submit(View v) {
		String sendcode = sendcode_edit.getText().toString();
		String building = building_edit.getText().toString();
		String unit = unit_edit.getText().toString();
		String house_no = house_no_edit.getText().toString();

		// Checks run in order; the first that fails shows its toast and nothing is sent.
		if (ValidateUtil.isNull(phone)) {
			Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)) {
			Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(sendcode)) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(select_community_id)) {
			Toast.makeText(mContext, "请选择小区", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(building) || ValidateUtil.isNull(unit)
				|| ValidateUtil.isNull(house_no) || user_type == 0) {
			Toast.makeText(mContext, "请完善您的居住信息，以便您能使用小区智能设施", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.setMessage("正在努力提交数据……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			
			// Blocks repeat submissions while the request is pending; both the failure path and a
			// failed result check re-enable it.
			add_btn.setEnabled(false);
			
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_name", user_name);
			param.put("sex", sex);
			param.put("user_icon", user_icon);
			param.put("phone", phone);
			param.put("access_token", access_token);
			param.put("login_type", login_type);
			param.put("expires_in", expires_in);
			param.put("house_building", building);
			param.put("house_unit", unit);
			param.put("house_no", house_no);
			param.put("open_id", open_id);
			param.put("code", sendcode);
			param.put("community_id", select_community_id);
			param.put("community_name", select_community_name);
			param.put("user_type", String.valueOf(user_type));

			// Sends the third-party tokens together with the entered phone, code, address,
			// community and resident type in one JSON body.
			HttpUtil.callService("otherLogin/addUserInfo", JSON.toJSONString(param),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception, String errorMsg) {
							progressDialog.dismiss();
							exception.printStackTrace();
							Toast.makeText(mContext, "非常抱歉，您的信息没有提交成功，请稍后再试",
									Toast.LENGTH_SHORT).show();
							add_btn.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.dismiss();
							Log.v("HttpUtil", "返回参数---" + responseInfo.result);

							if (HttpUtil.checkResultNoHint(mContext,
									JSON.parseObject(responseInfo.result))) {
								Toast.makeText(mContext, "您的信息已提交成功，部分功能需认证成功后方可使用",
										Toast.LENGTH_SHORT).show();
								
								// The caller receives the open_id through the result intent, and
								// finish closes this screen.
								Intent intent = new Intent();
								intent.putExtra("open_id", open_id);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								add_btn.setEnabled(true);
								Toast.makeText(mContext, "非常抱歉，您的信息没有提交成功，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
