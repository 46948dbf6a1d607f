/*
 * Collects the extra details a user signed in through a third-party account must give to register:
 * a phone number confirmed by an SMS code, a community picked from a server-supplied list,
 * building, unit, house number and a user type. onCreate reads the third-party profile from the
 * launching Intent, and initView starts loading the community list. sendCode requests a code and
 * enables the submit button only when the server accepts that request. submit validates the form,
 * posts the profile and address in one request, and on success returns open_id to the caller with
 * RESULT_OK. The phone field is written only by sendCode, so submit checks and sends the number
 * the code was requested for, not whatever the box holds later.
 */
package com.garvolor.apps.activity;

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
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.adapter.SpinnerAdapter;
import com.garvolor.apps.entity.Community;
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
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第三方登录的用户注册页面
 */
public class OtherRegActivity extends BaseActivity {
	/**
	 * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.username_edit)
	private EditText username_edit;
	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(R.id.sendcode_text)
	private TextView sendcode_text;
	@ViewInject(R.id.sendcode_edit)
	private EditText sendcode_edit;
	@ViewInject(R.id.community_spinner)
	private Spinner community_spinner;
	@ViewInject(R.id.add_btn)
	private CustomButton add_btn;
	@ViewInject(R.id.building_edit)
	private EditText building_edit;
	@ViewInject(R.id.unit_edit)
	private EditText unit_edit;
	@ViewInject(R.id.house_no_edit)
	private EditText house_no_edit;
	@ViewInject(R.id.type_radioGroup)
	private RadioGroup type_radioGroup;
	private ProgressDialog progressDialog;// 进度条
	/**
	 * Stays null until the community list loads or an item is selected; submit refuses to post
	 * while it is empty.
	 */
	private String select_community_id;
	private String select_community_name="";
	/**
	 * Set to 1 or 2 by the radio group listener; submit rejects the form while it is still 0.
	 */
	private int user_type = 0;// 用户类型，0为未选择
	/**
	 * Replaced by each successful community fetch; selectCommunity indexes it by spinner position,
	 * so its order must match the spinner items.
	 */
	private List<Community> communityList;// 小区列表
	private LayoutInflater mInflater;
	private String user_name;// 用户昵称
	private String address;// 地址
	private String sex;// 性别
	private String user_icon;// 用户头像
	private String phone;//手机号
	private String open_id;//第三方Open_id
	private String access_token;//第三方access_token
	private String login_type;//第三方授权类型
	private String expires_in;//第三方过期时间
	private final String mPageName = "OtherRegActivity";//统计页面名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherreg);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(this);
		// Bundle.getString gives null for any missing key, and such nulls are later put into the
		// submit request unchanged.
		Bundle bundle = getIntent().getExtras();
		user_name = bundle.getString("user_name");
		address = bundle.getString("address");
		sex = bundle.getString("sex");
		user_icon = bundle.getString("user_icon");
		open_id = bundle.getString("open_id");
		access_token = bundle.getString("access_token");
		login_type = bundle.getString("login_type");
		expires_in = bundle.getString("expires_in");
		// Runs after the extras are read because initView copies user_name into the nickname box.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking start here pairs with the onPageEnd call in onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		username_edit.setText(user_name);
		// Maps the two radio button ids to user types 1 and 2; any other id leaves user_type
		// unchanged.
		type_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.type_radio_btn1:
							user_type = 1;
							break;
						case R.id.type_radio_btn2:
							user_type = 2;
							break;
						default:
							break;
						}
					}
				});
		// The request is asynchronous, so the spinner stays empty until the response arrives.
		getCommunity();// 获取小区列表
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	@OnClick(R.id.sendcode_text)
	public void sendCode(View v) {
		// Stored in the field even when invalid; submit reads this value instead of re-reading the
		// box.
		phone = phone_edit.getText().toString();
		if (ValidateUtil.isNull(phone)) {
			Toast.makeText(mContext,
					"请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)) {
			Toast.makeText(mContext,
					"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// The label doubles as a status; both the failure path and a rejected result restore
			// the original text.
			sendcode_text.setText("验证码发送中…");
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", phone);
			HttpUtil.callService("user/gainCode", JSON.toJSONString(param),
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							exception.printStackTrace();
							sendcode_text.setText("发送验证码");
							Toast.makeText(mContext,
									"验证码发送失败，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.v("HttpUtil", "返回参数---" + response.result);
							if (HttpUtil.checkResult(mContext,
									JSON.parseObject(response.result))) {
								// Submitting stays possible only after the server accepts the code
								// request; the label is then handed to ViewUtil.CountDownTimer
								// along with its reset text.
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
		HttpUtil.callService("community/selCommuity",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("HttpUtil", "返回参数---" + response.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(response.result))) {
							// The community array arrives as a JSON string under the key community
							// and is parsed into Community objects.
							JSONObject obj = JSON.parseObject(response.result);
							communityList = JSON.parseArray(
									obj.getString("community"), Community.class);
							// A missing or empty list leaves the cached table, the spinner and the
							// current selection untouched.
							if (communityList != null
									&& communityList.size() > 0) {
								// The local Community table is cleared before saving, so it holds
								// only the latest server list.
								dbUtil.deleteAll(Community.class);
								dbUtil.saveAllObj(communityList);
								List<String> items = new ArrayList<String>();
								for (int i = 0; i < communityList.size(); i++) {
									Community community = communityList.get(i);
									items.add(community.getCommunity_name());
									// The first entry is preselected, matching the spinner's
									// initial position, so submit has an id even before any
									// selection event.
									if (i == 0) {
										select_community_name = community.getCommunity_name();
										select_community_id = String.valueOf(community.getCommunity_id());
									}
								}
								SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
										mContext, items);
								community_spinner.setAdapter(spinnerAdapter);
							}
						}
					}
				});
	}
	

	@OnItemSelected(R.id.community_spinner)
	public void selectCommunity(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into communityList because the spinner items were built in
		// the same order; for example, position 2 selects the third community.
		Community community = communityList.get(position);
		select_community_name = community.getCommunity_name();
		select_community_id = String.valueOf(community.getCommunity_id());
	}

	/**
	 * 注册
	 * 
	 * @param v
	 */
	@OnClick(R.id.add_btn)
	public void submit(View v) {
		String sendcode = sendcode_edit.getText().toString();
		String building = building_edit.getText().toString();
		String unit = unit_edit.getText().toString();
		String house_no = house_no_edit.getText().toString();
		// Uses the number stored by the last sendCode tap, so a user who never requested a code
		// gets the phone prompt.
		if (ValidateUtil.isNull(phone)) {
			Toast.makeText(mContext,
					"请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)) {
			Toast.makeText(mContext,
					"请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(sendcode)) {
			Toast.makeText(mContext, "请输入验证码",
					Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(select_community_id)) {
			Toast.makeText(mContext,
					"请选择小区", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(building)
				|| ValidateUtil.isNull(unit)
				|| ValidateUtil.isNull(house_no)
				|| user_type == 0) {
			Toast.makeText(mContext,
					"请完善您的居住信息，以便您能使用小区智能设施",
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.setMessage("正在努力提交数据……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Disabled to block duplicate submissions while the request is pending; both failure
			// paths enable it again.
			add_btn.setEnabled(false);
			Map<String, String> param = new HashMap<String, String>();
			// Third-party profile values come from the Intent extras, and the address, code and
			// community come from the form.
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
			HttpUtil.callService("otherLogin/addUserInfo",
					JSON.toJSONString(param), new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							progressDialog.dismiss();
							exception.printStackTrace();
							Toast.makeText(
									mContext,
									"非常抱歉，您的信息没有提交成功，请稍后再试",
									Toast.LENGTH_SHORT).show();
							add_btn.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							progressDialog.dismiss();
							Log.v("HttpUtil", "返回参数---" + response.result);
							if (HttpUtil.checkResultNoHint(mContext,
									JSON.parseObject(response.result))) {
								Toast.makeText(
										mContext,
										"您的信息已提交成功，部分功能需认证成功后方可使用",
										Toast.LENGTH_SHORT).show();
								// On acceptance, only open_id is returned to the calling activity
								// before this screen closes; a rejected result keeps the user here
								// to retry.
								Intent intent = new Intent();
								intent.putExtra("open_id", open_id);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								add_btn.setEnabled(true);
								Toast.makeText(
										mContext,
										"非常抱歉，您的信息没有提交成功，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
