/*
 * Collects a repair request from the current user and uploads it with up to three photos. Setup
 * fills the name, phone and address from the inherited user data, and wires the appointment field
 * to a date dialog followed by a time dialog. It also wires a checkbox that switches the request
 * type between 1 and 2. Tapping a photo slot opens SelectPhotoActivity; the returned paths are
 * loaded into the slots and marked in isSelected. Submitting checks the time, the content and that
 * a photo was picked. It then writes each marked slot's picture to a PNG file and posts the form
 * as JSON plus the files.
 */
package com.ct.apps.neighbor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.EditCalender;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报修
 *
 */
public class RepairActivity extends BaseActivity {
	@ViewInject(R.id.appointment_time_edit)
	private EditCalender appointment_time_edit;
	@ViewInject(R.id.user_name_text)
	private TextView user_name_text;
	@ViewInject(R.id.rubbish_check)
	private CheckBox rubbish_check;
	@ViewInject(R.id.contact_phone_text)
	private TextView contact_phone_text;
	@ViewInject(R.id.house_addr_text)
	private TextView house_addr_text;
	@ViewInject(R.id.repair_content)
	private EditText repair_content;
	@ViewInject(R.id.repair_phone)
	private TextView repair_phone;
	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;

	@ViewInject(R.id.repair_image1)
	private ImageView repair_image1;
	@ViewInject(R.id.repair_image2)
	private ImageView repair_image2;
	@ViewInject(R.id.repair_image3)
	private ImageView repair_image3;

	/**
	 * Maps slot index 0 to 2 onto the three image views, in the same order as isSelected. It is
	 * filled in onCreate only after injection.
	 */
	private ImageView[] images = null;
	// 是否选择了相片
	private boolean[] isSelected = new boolean[3];

	private ProgressDialog progressDialog;
	private LayoutInflater mInflater;
	private DatePicker datePicker;
	/**
	 * Value sent as the request type: 1 while the checkbox is unchecked, 2 while it is checked.
	 */
	private int checked = 1;

	/**
	 * Becomes true on any successful photo result and is never reset. The submit path requires it
	 * to be true.
	 */
	private boolean isSelectImage = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		initHeader("报修", false);
		// Injection must run before the images array is built below, or the array would capture
		// null fields. It must also run before initView, which calls methods on the injected
		// views.
		ViewUtils.inject(this);
		isCheckAuth();
		mInflater = LayoutInflater.from(this);
		getUserData(true);
		images = new ImageView[] { repair_image1, repair_image2, repair_image3 };
		progressDialog = new ProgressDialog(this);
		initView();
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		contact_phone_text.setText(userInfo.getUser_phone());
		user_name_text.setText(userInfo.getUser_name());

		// Builds the address text from building, unit and room. For example, building 3, unit 2
		// and room 501 give "3号楼2单元501室".
		String house_addr = userAddInfo.getHouse_building() + "号楼" + userAddInfo.getHouse_unit() + "单元"
				+ userAddInfo.getHouse_no() + "室";
		house_addr_text.setText(house_addr);

		appointment_time_edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final DatePicker dateView = (DatePicker) mInflater.inflate(R.layout.view_datepicker, null);
				new CustomDialog.Builder(mContext).setTitle("请选择日期").setContentView(dateView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								int year = dateView.getYear();
								// DatePicker months start at zero, so 1 is added. Month and day
								// are then zero-padded, so a month index of 8 becomes "09".
								int month = dateView.getMonth() + 1;
								int day = dateView.getDayOfMonth();
								String monthStr = month < 10 ? "0" + month : "" + month;
								String dayStr = day < 10 ? "0" + day : "" + day;
								String dateTime = year + "-" + monthStr + "-" + dayStr;
								// The date is passed on to the time dialog rather than written
								// directly. The field is only set after both dialogs are
								// confirmed; cancelling the time dialog leaves it unchanged.
								openTime(dateTime);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		rubbish_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked = 2;
				} else {
					checked = 1;
				}
			}
		});
	}

	/**
	 * 开启时间
	 * 
	 * @param dateStr
	 */
	public void openTime(final String dateStr) {
		final TimePicker timeView = (TimePicker) mInflater.inflate(R.layout.view_timepicker, null);
		timeView.setIs24HourView(true);
		new CustomDialog.Builder(mContext).setTitle("请选择时间").setContentView(timeView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int hour = timeView.getCurrentHour();
						int minute = timeView.getCurrentMinute();
						String hourStr = hour < 10 ? "0" + hour : "" + hour;
						String minuteStr = minute < 10 ? "0" + minute : "" + minute;
						// Seconds are always ":00". For example, hour 9 and minute 5 give
						// "09:05:00", appended after the date and a space.
						String timeStr = hourStr + ":" + minuteStr + ":00";
						appointment_time_edit.setText(dateStr + " " + timeStr);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	@OnClick({ R.id.repair_image1, R.id.repair_image2, R.id.repair_image3 })
	public void selectImage(View v) {
		// The request code carries the slot number 1 to 3 back into onActivityResult, which
		// subtracts one to index images and isSelected.
		int requestCode = 0;
		if (v.getId() == R.id.repair_image1) {
			requestCode = 1;
		} else if (v.getId() == R.id.repair_image2) {
			requestCode = 2;
		} else if (v.getId() == R.id.repair_image3) {
			requestCode = 3;
		}
		Intent intent = new Intent();
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			isSelectImage = true;
			String[] selectImages = data.getStringArrayExtra("selectImage");
			// 判断是否只选择了一个图片
			if (selectImages.length == 1) {
				String imagePath = selectImages[0];
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imagePath, images[requestCode - 1]);
				isSelected[requestCode - 1] = true;
			} else {
				for (int i = 0; i < selectImages.length; i++) {
					String imagePath = selectImages[i];
					if (i < images.length) {
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imagePath, images[i]);
						isSelected[i] = true;
					}
				}
			}
		}
	}

	/**
	 * 提交
	 * 
	 * @param v
	 */
	@OnClick({ R.id.submit_btn })
	private void sibmit(View v) {
		String appointment_time = appointment_time_edit.getText().toString();
		String content = repair_content.getText().toString();
		// Checks run in a fixed order: appointment time, then content, then whether any photo was
		// chosen. Only the first failing check shows a message.
		if ("".equals(appointment_time.trim())) {
			Toast.makeText(this, "请填写预约的上门时间", Toast.LENGTH_LONG).show();
		} else if ("".equals(content.trim())) {
			Toast.makeText(this, "请填写报修的内容", Toast.LENGTH_LONG).show();
		} else if (isSelectImage) {
			progressDialog.setMessage("正在提交您的报修……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			List<File> fileList = new ArrayList<File>();
			// Photos are taken from what each marked view currently displays, not from the
			// original paths. Each picture is rendered to a bitmap and saved as a timestamped
			// temporary PNG. Unmarked slots are skipped, so the file list stays compact and in
			// slot order.
			for (int i = 0; i < isSelected.length; i++) {
				boolean flag = isSelected[i];
				// 判断是否有图片
				if (flag) {
					Bitmap bitmap = CommonUtil.drawableToBitmap(images[i].getDrawable());
					System.out.println("bitmap--" + bitmap);
					String filePath = CommonUtil.saveBitmapToSD("tmp_" + System.currentTimeMillis() + ".png", bitmap);
					System.out.println("filePath---" + filePath);
					fileList.add(new File(filePath));
				}
			}

			Map<String, String> param = new HashMap<String, String>();
			param.put("user_id", user_id);
			param.put("community_id", String.valueOf(community_id));
			// The title is always sent empty; only the trimmed content describes the repair.
			param.put("repairs_title", "");
			param.put("repairs_content", content.trim());
			// The field text has the form "date time" built by the dialogs. CommonUtil.dateFormat
			// converts it before sending.
			param.put("start_time", CommonUtil.dateFormat(appointment_time));
			param.put("type", String.valueOf(checked));
			Log.v("request", "请求参数---" + param);

			RequestParams params = new RequestParams();
			// All form fields travel as a single JSON string in the "json" query parameter. The
			// photos travel separately as body parts.
			params.addQueryStringParameter("json", JSON.toJSONString(param));
			for (int i = 0; i < fileList.size(); i++) {
				// Parts are numbered by position in fileList, not by slot. For example, if slots 1
				// and 3 are chosen, they are sent as file0 and file1.
				params.addBodyParameter("file" + i, fileList.get(i));
			}
			HttpUtil.uploadMethod("repairs/applyRepairs", params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					// The spinner is closed before the result is checked, so it also disappears
					// when the server reports an error. The activity closes only when
					// checkResultNoHint accepts the parsed response.
					progressDialog.dismiss();
					System.out.println("arg0----" + arg0.result);
					if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "您的报修已经提交成功，感谢您的使用", Toast.LENGTH_LONG).show();
						finish();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// On a network failure, the spinner is closed and a dialog is shown. The
					// activity stays open with its input intact, so the user can submit again.
					progressDialog.dismiss();
					new CustomDialog.Builder(mContext).setTitle("提示").setMessage("非常抱歉，您的报修未能正常提交，请稍后再试")
							.setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
		} else {
			Toast.makeText(this, "请拍照上传", Toast.LENGTH_LONG).show();
		}
	}
}
