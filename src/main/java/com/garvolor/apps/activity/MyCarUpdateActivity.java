/*
 * Lets the user add, edit or delete one car's plate record on a form screen, with add or edit mode
 * chosen by the launching Intent. onCreate injects the views, then initView copies the Intent
 * extras into fields and sets the title and buttons, filling the form only in edit mode. The
 * submit click goes to addCar or updateCar, which validate the plate, show the shared progress
 * dialog and post a JSON body through HttpUtil. Delete asks for confirmation first, shows the
 * dialog, then calls delCar. Each callback dismisses the dialog and, when the response is
 * accepted, returns RESULT_OK and closes the screen.
 */
package com.garvolor.apps.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyCarUpdateActivity extends BaseActivity {

	/**
	 * Relative service paths given to HttpUtil.callService; each of the add, edit and delete flows
	 * uses its own path.
	 */
	private final static String URL_MY_CAR_ADD = "park/addPlate";// 添加车辆信息

	private final static String URL_MY_CAR_UPDATE = "park/editPlate";// 修改车辆信息

	private final static String URL_MY_CAR_DEL = "park/delPlate";// 删除车辆信息
	@ViewInject(R.id.leftButton)
	private Button backButton;
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.tv_submit)
	private TextView submit;
	@ViewInject(R.id.edt_car_number)
	private EditText carNumber;
	@ViewInject(R.id.edt_car_info)
	private EditText carInfo;
	@ViewInject(R.id.rightButton)
	private TextView rightButton;
	/**
	 * Read from the Intent extra "mode" with default 1, so a launch without the extra opens in add
	 * mode; any other value, such as 2, means edit and also shows the delete button.
	 */
	private int mode;// 1表示新增，其他表示编辑。

	/**
	 * These fields hold the record being edited, copied from Intent extras in initView, and may be
	 * null when an extra is absent; addCar uses none of them.
	 */
	private String strUserId;
	private String strGroupId;
	private String strCarNumber;
	private String strCarInfo;
	private String strCarId;
	private String strIsParking;
	/**
	 * Shared by all three flows: each assigns a new dialog before its request, and the callbacks
	 * dismiss whichever dialog the field holds when they run.
	 */
	private ProgressDialog progressDialog;
	private final String mPageName = "MyCarUpdateActivity";// 友盟统计页面名称。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar_update);
		// Injection must come before initView, which writes to title, submit and the other
		// injected views; otherwise those fields would still be null there.
		ViewUtils.inject(this);
		getUserData(false);
		initView();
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
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 1);
		strCarNumber = intent.getStringExtra("carNumber");
		strCarInfo = intent.getStringExtra("carInfo");
		strCarId = intent.getStringExtra("carId");
		strGroupId = intent.getStringExtra("groupId");
		strUserId = intent.getStringExtra("userId");
		strIsParking = intent.getStringExtra("isParking");
		// Only edit mode prefills the inputs, so a new car starts with a blank form; the delete
		// button stays hidden in add mode, where there is no carId to send.
		if (mode == 1) {
			title.setText("新增车辆");
			rightButton.setVisibility(View.INVISIBLE);
			submit.setText("确定");
		} else {
			title.setText("编辑车辆信息");
			rightButton.setVisibility(View.VISIBLE);
			submit.setText("修改");
			carNumber.setText(strCarNumber);
			carInfo.setText(strCarInfo);
		}
	}

	@OnClick(R.id.leftButton)
	public void back(View v) {
		finish();
	}

	// 删除车辆信息
	@OnClick(R.id.rightButton)
	public void delete(View v) {
		// The message shows the plate number from the Intent, not the edited text, and that same
		// strCarNumber is what delCar sends.
		new CustomDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(
						Html.fromHtml("确定删除" + "<font color=\"#fc8354\">"
								+ strCarNumber + "</font>" + "车辆信息吗？"))
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is created here rather than in delCar, so
								// delCar's callbacks have a dialog to dismiss; the confirm dialog
								// closes only after the request has started.
								progressDialog = new ProgressDialog(mContext);
								progressDialog.setMessage("正在提交……");
								progressDialog.setIndeterminate(true);
								progressDialog.show();
								delCar(strCarNumber, strIsParking, strCarId);
								dialog.dismiss();

							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).setCancelable(false).show();
	}

	@OnClick(R.id.tv_submit)
	public void update(View v) {
		// Edit mode sends the text typed into the form together with the ids and parking flag kept
		// from the Intent.
		if (mode == 1) {
			addCar(carNumber.getText().toString(), carInfo.getText().toString());
		} else {
			updateCar(strUserId, strGroupId, carNumber.getText().toString(),
					strCarId, carInfo.getText().toString(), strIsParking);

		}
	}

	/**
	 * Validates and posts a new plate; each early return shows a toast and sends nothing.
	 */
	private void addCar(String strPlateNo, String strCarBrand) {
		if ("".equals(strPlateNo.trim())) {
			Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
			return;
		}

		// Accepts exactly seven characters: one ideograph in U+4E00..U+9FA5, one uppercase letter,
		// then five uppercase letters or digits. An ideograph followed by A12B45 matches; with
		// a12B45 it fails on the lowercase letter, with A1234 on the missing seventh character.
		// The untrimmed text is matched, so a trailing space also fails.
		String rule = "^[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z0-9]{5}$"; // 以汉字开头的字母串
		boolean isTrue = strPlateNo.matches(rule);
		if (!isTrue) {
			Toast.makeText(this, "车牌号填写格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		Log.e("rr",
				"imm.isActive()-----------------"+imm.isActive());
		// Hides the keyboard before the progress dialog shows; getCurrentFocus() must return a
		// view here, because its window token is read directly.
		imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		// user_id and the room id come from state inherited from BaseActivity, whereas updateCar
		// sends the userId and groupId taken from the Intent.
		param.put("user_id", user_id);
		param.put("room_id", userAddInfo.getRoom_id());
		param.put("plate_no", strPlateNo);
		param.put("car_brand", strCarBrand);
		HttpUtil.callService(URL_MY_CAR_ADD, JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(
							com.lidroid.xutils.exception.HttpException error,
							String msg) {
						error.printStackTrace();

						// The guard skips dismiss when no dialog was created or it is already
						// closed.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						new CustomDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("车辆添加失败，请稍后再试")
						.setPositiveButton("关 闭",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}

								}).setCancelable(false).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Log.v("HttpUtil", "返回参数---" + rs.result);

						// Success needs both a delivered response and checkResultNoHint accepting
						// the parsed JSON; otherwise the same parsed object goes to checkResult
						// and the screen stays open.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(rs.result))) {
							progressDialog.dismiss();
							Toast.makeText(mContext, "车辆添加成功！",
									Toast.LENGTH_SHORT).show();
							// RESULT_OK tells the activity that started this one for a result that
							// the car record changed.
							setResult(Activity.RESULT_OK);
							finish();

						} else {
							HttpUtil.checkResult(mContext,
									JSON.parseObject(rs.result));
						}
					}
				});

	}

	/**
	 * Repeats addCar's empty check, plate pattern and keyboard handling, then posts the edited
	 * plate and brand with the plate id, room id, user id and parking flag from the Intent.
	 */
	private void updateCar(String strUserId, String strGroupId,
			String strPlateNo, String strPlateId, String strCarBrand,
			String strIsParking) {
		if ("".equals(strPlateNo.trim())) {
			Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Same seven-character pattern as in addCar; the two copies must stay identical or add and
		// edit would accept different plates.
		String rule = "^[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z0-9]{5}$"; // 以汉字开头的字母串
		boolean isTrue = strPlateNo.matches(rule);
		if (!isTrue) {
			Toast.makeText(this, "车牌号填写格式不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(INPUT_METHOD_SERVICE);
		Log.e("rr",
				"imm.isActive()-----------------"+imm.isActive());
		imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", strUserId);
		param.put("room_id", strGroupId);
		param.put("plate_no", strPlateNo);
		param.put("plate_id", strPlateId);
		param.put("car_brand", strCarBrand);
		param.put("is_parking", strIsParking);
		HttpUtil.callService(URL_MY_CAR_UPDATE, JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(
							com.lidroid.xutils.exception.HttpException error,
							String msg) {
						error.printStackTrace();
						// Dismissing before the failure dialog keeps the two from showing at the
						// same time.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						new CustomDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("车辆信息修改失败，请稍后再试")
								.setPositiveButton(
										"关 闭",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}

										}).setCancelable(false).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Log.v("HttpUtil", "返回参数---" + rs.result);

						// An accepted edit finishes with RESULT_OK, while a rejected one leaves
						// the edited text in place for another try.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(rs.result))) {
							progressDialog.dismiss();
							Toast.makeText(mContext, "车辆信息修改成功！",
									Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();

						} else {
							HttpUtil.checkResult(mContext,
									JSON.parseObject(rs.result));
						}
					}
				});
	}

	/**
	 * Runs with no validation or keyboard handling and relies on the dialog shown by the confirm
	 * listener; room_id here comes from the inherited userAddInfo, not from the Intent's groupId.
	 */
	private void delCar(String strPlateNo, String strIsParking, String plate_id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("room_id", userAddInfo.getRoom_id());
		param.put("plate_no", strPlateNo);
		param.put("is_parking", strIsParking);
		param.put("plate_id", plate_id);
		HttpUtil.callService(URL_MY_CAR_DEL, JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(
							com.lidroid.xutils.exception.HttpException error,
							String msg) {
						error.printStackTrace();
						// A failed delete only closes the progress dialog and shows a message, so
						// the screen stays open in edit mode.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						new CustomDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("车辆信息删除失败，请稍后再试")
								.setPositiveButton(
										"关 闭",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}

										}).setCancelable(false).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> rs) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Log.v("HttpUtil", "返回参数---" + rs.result);

						// As in the other two flows, only an accepted response closes the screen
						// with RESULT_OK; a rejected one goes to checkResult.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(rs.result))) {
							progressDialog.dismiss();
							Toast.makeText(mContext, "车辆信息已删除！",
									Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();

						} else {
							HttpUtil.checkResult(mContext,
									JSON.parseObject(rs.result));
						}
					}
				});
	}
}
