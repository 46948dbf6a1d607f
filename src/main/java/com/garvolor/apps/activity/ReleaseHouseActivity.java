/*
 * Collects a house listing for sale or for rent and posts it to one of two server endpoints after
 * the user confirms in a dialog. The int field type holds the mode (0 sale, 1 rent). It is seeded
 * from the launching intent and kept in step with the radio group, whose listener also swaps the
 * price label and unit. submit checks the form, builds a parameter map whose key names depend on
 * the mode, and hands it to doSellSubmit or doRentSubmit. Before the confirmation dialog appears,
 * the progress dialog is shown and the submit button made unclickable. Cancel, request failure and
 * a rejected response each undo both.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ValidateUtil;
import com.garvolor.apps.util.ViewUtil;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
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
 * 发布房源
 */
public class ReleaseHouseActivity extends BaseActivity {

	@ViewInject(R.id.leftButton)
	private Button backButton;

	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;

	@ViewInject(R.id.rentButton)
	private RadioButton rentButton;

	@ViewInject(R.id.sellButton)
	private RadioButton sellButton;

	@ViewInject(R.id.community_name_edit)
	private EditText community_name_edit;

	@ViewInject(R.id.room_edit)
	private EditText room_edit;

	@ViewInject(R.id.hall_edit)
	private EditText hall_edit;

	@ViewInject(R.id.protect_edit)
	private EditText protect_edit;

	@ViewInject(R.id.house_area_edit)
	private EditText house_area_edit;

	@ViewInject(R.id.house_price_edit)
	private EditText house_price_edit;

	@ViewInject(R.id.house_price_text)
	private TextView house_price_text;

	@ViewInject(R.id.house_price_unit)
	private TextView house_price_unit;

	@ViewInject(R.id.intro_content_edit)
	private EditText intro_content_edit;

	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;

	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;

	private ProgressDialog progressDialog;

	/**
	 * Read by submit to pick the endpoint and key names; any value other than 0 takes the rent
	 * path.
	 */
	private int type = 0;// 0: 出售 1：出租

	private static final String URL_HOUSE_ADD_SELL = "house/sell/addSellHouse";
	private static final String URL_HOUSE_ADD_RENT = "house/rent/addRentHouse";

	private final String mPageName = "ReleaseHouseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releasehouse);
		ViewUtils.inject(this);
		// Called before initView, which prefills the community name from userAddInfo.
		getUserData(false);
		progressDialog = new ProgressDialog(this);

		// The launching intent must carry extras, since getExtras returns null without them and
		// this line would throw. If selectType is missing, getInt returns 0, which opens the
		// screen in sale mode.
		type = getIntent().getExtras().getInt("selectType");
		// initHeader registers the radio listener before the check below, so checking the rent
		// button runs that listener and sets the rent label, unit, colors and type. When type is 0
		// no check is made, and the listener does not run at start.
		initHeader();
		initView();
		if (type == 1) {
			radioGroup.check(R.id.rentButton);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		community_name_edit.setText(userAddInfo.getCommunity_name());
	}

	@SuppressLint("ResourceAsColor")
	private void initHeader() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The checked button gets the theme color and the other turns white. The sale price is
		// entered in 万 and the rent in 元/月, and the typed number is sent as is, with no conversion
		// between them.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						switch (id) {
						case R.id.sellButton:
							ViewUtil.setTextColor(mContext, sellButton,
									R.color.button_theme);
							ViewUtil.setTextColor(mContext, rentButton,
									R.color.white);
							house_price_text.setText("期望售价：");
							house_price_unit.setText("万");
							type = 0;
							break;
						case R.id.rentButton:
							ViewUtil.setTextColor(mContext, sellButton,
									R.color.white);
							ViewUtil.setTextColor(mContext, rentButton,
									R.color.button_theme);
							house_price_text.setText("期望租金：");
							house_price_unit.setText("元/月");
							type = 1;
							break;
						}
					}
				});
	}

	/**
	 * 提交房源信息
	 */
	@OnClick(R.id.submit_btn)
	public void submit(View v) {
		String community_name = community_name_edit.getText().toString();
		String room = room_edit.getText().toString();
		String hall = hall_edit.getText().toString();
		String protect = protect_edit.getText().toString();
		String house_price = house_price_edit.getText().toString();
		String house_area = house_area_edit.getText().toString();
		String phone = phone_edit.getText().toString();
		String intro_content = intro_content_edit.getText().toString();
		// All eight fields are required, and protect_edit supplies the toilet count. The phone
		// passes if either checkMobilePhone or checkPhone accepts it, so a number that is not a
		// mobile number can still be used.
		if (ValidateUtil.isNull(community_name) || ValidateUtil.isNull(room)
				|| ValidateUtil.isNull(hall) || ValidateUtil.isNull(protect)
				|| ValidateUtil.isNull(house_price)
				|| ValidateUtil.isNull(house_area)
				|| ValidateUtil.isNull(phone)
				|| ValidateUtil.isNull(intro_content)) {
			Toast.makeText(mContext, "请填写完整信息", Toast.LENGTH_SHORT).show();
		} else if (!ValidateUtil.checkMobilePhone(phone)
				&& !ValidateUtil.checkPhone(phone)) {
			Toast.makeText(mContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.setMessage("正在提交您发布的信息……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// The progress dialog and unclickable button are set before the confirmation dialog
			// opens. So the cancel handlers in doSellSubmit and doRentSubmit must undo both.
			submit_btn.setClickable(false);
			// The two maps share most keys but name area and price differently: sale sends
			// build_area and amount_price, while rent sends area and rent_price.
			if (type == 0) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", String.valueOf(user_id));
				param.put("community_name", community_name);
				param.put("room_num", room);
				param.put("hall_num", hall);
				param.put("toilet_num", protect);
				param.put("build_area", house_area);
				param.put("amount_price", house_price);
				param.put("content", intro_content);
				param.put("contact_phone", phone);

				doSellSubmit(param);
			} else {

				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", String.valueOf(user_id));
				param.put("community_name", community_name);
				param.put("room_num", room);
				param.put("hall_num", hall);
				param.put("toilet_num", protect);
				param.put("area", house_area);
				param.put("rent_price", house_price);
				param.put("content", intro_content);
				param.put("contact_phone", phone);

				doRentSubmit(param);
			}
		}
	}

	/**
	 * Asks for confirmation, then posts the sale listing. On success it returns RESULT_OK with an
	 * empty intent to the caller, which then reloads its list.
	 */
	private void doSellSubmit(final Map<String, String> param) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("您确认发布本条售房信息吗？");
		builder.setPositiveButton("确 定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirmation dialog closes here; the progress dialog stays up
						// until one of the callbacks below dismisses it.
						dialog.dismiss();

						// The body is the parameter map from submit, serialized by fastjson into a
						// JSON object string.
						HttpUtil.callService(URL_HOUSE_ADD_SELL,
								JSON.toJSONString(param),
								new RequestCallBack<String>() {
									@Override
									public void onFailure(
											HttpException exception, String msg) {
										progressDialog.dismiss();
										Toast.makeText(mContext,
												"非常抱歉，您的信息未能成功发布",
												Toast.LENGTH_SHORT).show();
										submit_btn.setClickable(true);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										progressDialog.dismiss();
										Log.v(HttpUtil.class.getSimpleName(),
												"返回参数---"
														+ responseInfo.result);
										// A response rejected by checkResultNoHint ends like a
										// transport failure, with the dialog gone and the button
										// clickable, but its toast adds a request to try again
										// later.
										if (HttpUtil.checkResultNoHint(
												mContext, JSON
														.parseObject(responseInfo.result))) {
											Toast.makeText(mContext,
													"您的信息已经成功发布",
													Toast.LENGTH_SHORT).show();
											ReleaseHouseActivity.this
													.setResult(RESULT_OK,
															new Intent());
											ReleaseHouseActivity.this.finish();
										} else {
											Toast.makeText(mContext,
													"非常抱歉，您的信息未能成功发布，请稍后再试",
													Toast.LENGTH_SHORT).show();
											submit_btn.setClickable(true);
										}
									}
								});
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel undoes what submit set before the dialog opened and sends
						// nothing, leaving the entered values for editing.
						progressDialog.dismiss();
						submit_btn.setClickable(true);
					}
				});
		builder.show();
	}

	/**
	 * Same flow as doSellSubmit, but against the rent endpoint.
	 */
	private void doRentSubmit(final Map<String, String> param) {

		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("您确认发布本条租房信息吗？");
		builder.setPositiveButton("确 定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// The rent map from submit carries area and rent_price in place of the
						// sale keys.
						HttpUtil.callService(URL_HOUSE_ADD_RENT,
								JSON.toJSONString(param),
								new RequestCallBack<String>() {
									@Override
									public void onFailure(
											HttpException exception, String msg) {
										progressDialog.dismiss();
										Toast.makeText(mContext,
												"非常抱歉，您的信息未能成功发布",
												Toast.LENGTH_SHORT).show();
										submit_btn.setClickable(true);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										progressDialog.dismiss();

										Log.v(HttpUtil.class.getSimpleName(),
												"返回参数---"
														+ responseInfo.result);
										if (HttpUtil.checkResultNoHint(
												mContext, JSON
														.parseObject(responseInfo.result))) {
											Toast.makeText(mContext,
													"您的信息已经成功发布",
													Toast.LENGTH_SHORT).show();
											// As on the sale path, a successful listing
											// reports RESULT_OK before finishing.
											ReleaseHouseActivity.this
													.setResult(RESULT_OK,
															new Intent());
											ReleaseHouseActivity.this.finish();
										} else {
											Toast.makeText(mContext,
													"非常抱歉，您的信息未能成功发布，请稍后再试",
													Toast.LENGTH_SHORT).show();
											submit_btn.setClickable(true);
										}
									}
								});
					}
				});
		builder.setNegativeButton("取 消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel restores the same state as on the sale path, keeping the form's
						// entered values.
						progressDialog.dismiss();
						submit_btn.setClickable(true);
					}
				});
		builder.show();
	}

}
