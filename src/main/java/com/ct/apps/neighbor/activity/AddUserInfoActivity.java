/*
 * Provides a form where a user, identified by the phone number passed in the launching intent,
 * completes name, sex, birthday, resident type, community and house details. onCreate injects the
 * views, binds the two radio groups to the sexType and user_type fields, sets up the birthday date
 * dialog and fetches the community list. That list both refreshes the local Community table and
 * fills the spinner. Choosing a spinner item copies that community's id and name into the
 * selection fields. submit validates the form, then posts one JSON with user_info and
 * user_add_info objects to user/ompleteUser, keeping the button disabled while the request runs.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.adapter.SpinnerAdapter;
import com.ct.apps.neighbor.entity.Community;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ValidateUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.EditCalender;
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

public class AddUserInfoActivity extends BaseActivity {

	@ViewInject(R.id.username_edit)
	private EditText username_edit;
	@ViewInject(R.id.community_spinner)
	private Spinner community_spinner;
	@ViewInject(R.id.building_edit)
	private EditText building_edit;
	@ViewInject(R.id.unit_edit)
	private EditText unit_edit;
	@ViewInject(R.id.house_no_edit)
	private EditText house_no_edit;
	@ViewInject(R.id.plate_edit)
	private EditText plate_edit;

	@ViewInject(R.id.sex_radioGroup)
	private RadioGroup sex_radioGroup;
	@ViewInject(R.id.type_radioGroup)
	private RadioGroup type_radioGroup;
	@ViewInject(R.id.birthday_edit)
	private EditCalender birthday_edit;
	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;

	@ViewInject(R.id.add_btn)
	private CustomButton add_btn;
	/**
	 * Used only to inflate the DatePicker shown in the birthday dialog.
	 */
	private LayoutInflater mInflater;
	// 提交时的等待框
	private ProgressDialog progressDialog;

	/**
	 * radio_btn1 sets 1 and radio_btn2 sets 0; with no choice made, 0 is sent, because submit does
	 * not check sex.
	 */
	private int sexType = 0;
	private String user_phone = "";
	/**
	 * 0 means no resident type has been chosen, and submit refuses to send while it stays 0; the
	 * type radio buttons set 1 or 2.
	 */
	private int user_type = 0;
	private String select_community_name = "";
	/**
	 * This stays null until the community list loads, and submit checks it with
	 * ValidateUtil.isNull before sending.
	 */
	private String select_community_id;
	/**
	 * selectCommunity indexes this list by spinner position, which works because the spinner items
	 * are built from it in the same order.
	 */
	private List<Community> communityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduserinfo);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(this);
		progressDialog = new ProgressDialog(this);

		// The launching intent must carry extras with user_phone. The phone field is made
		// non-editable, and submit sends the user_phone field rather than the field's text.
		user_phone = getIntent().getExtras().getString("user_phone");
		phone_edit.setText(user_phone);
		phone_edit.setCursorVisible(false);
		phone_edit.setFocusable(false);
		phone_edit.setFocusableInTouchMode(false);
		type_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.type_radio_btn1:
						user_type = 1;
						break;
					case R.id.type_radio_btn2:
						user_type = 2;
					default:
						break;
				}
			}
		});
		sex_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radio_btn1:
						sexType = 1;
						break;
					case R.id.radio_btn2:
						sexType = 0;
					default:
						break;
				}
			}
		});

		initView();
		getCommunity();
	}

	private void initView() {

		birthday_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				final DatePicker dateView = (DatePicker) mInflater.inflate(
						R.layout.view_datepicker, null);
				new CustomDialog.Builder(mContext).setTitle("请选择日期")
						.setContentView(dateView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								int year = dateView.getYear();
								// DatePicker months start at zero, so 1 is added and single digits
								// are zero-padded; for example, year 1990, month index 2 and day 5
								// give "1990-03-05".
								int month = dateView.getMonth() + 1;
								int day = dateView.getDayOfMonth();
								String monthStr = month < 10 ? "0" + month : "" + month;
								String dayStr = day < 10 ? "0" + day : "" + day;
								String str = year + "-" + monthStr + "-" + dayStr;
								birthday_edit.setText(str);
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	private void getCommunity() {
		// The request has no body. On failure only the stack trace is printed, so the spinner
		// stays empty and select_community_id stays null.
		HttpUtil.callService("community/selCommuity", new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					communityList = JSON.parseArray(
							obj.getString("community"), Community.class);
					if (communityList != null && communityList.size() > 0) {
						// The local Community table is replaced only when a non-empty list
						// arrives. The first entry is preselected so the fields match the
						// spinner's initial position before any selection event.
						dbUtil.deleteAll(Community.class);
						dbUtil.saveAllObj(communityList);
						String[] items = new String[communityList.size()];
						for (int i = 0; i < communityList.size(); i++) {
							Community community = communityList.get(i);
							items[i] = community.getCommunity_name();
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
	public void selectCommunity(AdapterView<?> parent, View view, int position,
								long id) {
		Community community = communityList.get(position);
		select_community_name = community.getCommunity_name();
		select_community_id = String.valueOf(community.getCommunity_id());
	}

	@OnClick(R.id.add_btn)
	public void submit(View v) {
		String user_name = username_edit.getText().toString();
		String birthday = birthday_edit.getText().toString();

		String building = building_edit.getText().toString();
		String unit = unit_edit.getText().toString();
		String house_no = house_no_edit.getText().toString();
		String plate = plate_edit.getText().toString();

		// The checks run in order and only the first failure is reported. Plate number and sex are
		// not required.
		if (ValidateUtil.isNull(user_name)) {
			Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(birthday)) {
			Toast.makeText(mContext, "请输入生日", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(select_community_id)) {
			Toast.makeText(mContext, "请选择小区", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(building) || ValidateUtil.isNull(unit)
				|| ValidateUtil.isNull(house_no) || user_type == 0) {
			Toast.makeText(mContext, "请完善您的居住信息，以便您能使用小区智能设施", Toast.LENGTH_SHORT).show();
		} else {
			// 提交等待框
			progressDialog.setMessage("正在努力地提交数据……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// The button is disabled to block duplicate submissions, and every failure branch
			// below enables it again.
			add_btn.setEnabled(false);
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", user_phone);
			param.put("user_name", user_name.trim());
			param.put("user_sex", String.valueOf(sexType));
			param.put("user_birthday", birthday);
			// Status is fixed at "0" and notes are empty; only the name is trimmed, and the other
			// fields are sent as typed.
			param.put("status", "0");
			param.put("user_type", String.valueOf(user_type));
			param.put("notes", "");

			Map<String, String> addparam = new HashMap<String, String>();
			addparam.put("community_id", select_community_id);
			addparam.put("community_name", select_community_name);
			addparam.put("house_building", building);
			addparam.put("house_unit", unit);
			addparam.put("house_no", house_no);
			addparam.put("plate_no", plate);

			// 拼装提交Json
			String jsonStr = "{\"user_info\":" + JSON.toJSONString(param)
					+ ",\"user_add_info\":" + JSON.toJSONString(addparam) + "}";

			//更新用户信息
			HttpUtil.callService("user/ompleteUser", jsonStr, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.v("HttpUtil", "返回参数---" + responseInfo.result);
					// On success the activity simply closes; a rejected result gives no message,
					// only the re-enabled button.
					if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
						Toast.makeText(mContext, "您的信息已经提交成功，感谢您的使用", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// 失败后重新激活按钮
						progressDialog.dismiss();
						add_btn.setEnabled(true);
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					// 失败后重新激活按钮
					progressDialog.dismiss();
					add_btn.setEnabled(true);
					Toast.makeText(mContext, "非常抱歉，您的信息没有提交成功，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});

		}
	}
}
