/*
 * An edit screen styled as a dialog, opened with a "type" extra that shows a phone field, a name
 * field or three house-number fields, plus a "title" extra for the heading. onCreate loads user
 * data, reads the theme's close animations, fills the views from the extras and wires the two
 * buttons. Confirm checks the three house fields, shows a progress dialog and posts them with the
 * user id to "user/modifyInfo". When the check on the response passes, the values go back as
 * RESULT_OK extras on the launching intent and the screen finishes. Every close goes through the
 * overridden finish, which plays the theme's close animation.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.HttpUtil;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能说明：通用文本编辑界面
 */
public class AlertDialog extends BaseActivity{
	private Button btnOk,btnCancel;
	private TextView tvTitle;
	private EditText edtMsg;
	private String strMsg;
	private String strTitle;
	private String strType;
	private String strHouseBuilding,strHouseUnit,strHouseNO;
	private ProgressDialog progressDialog;
	//楼号、单元号、门牌号
	private EditText edt_house_building,edt_house_unit,edt_house_no;
	private LinearLayout llytHouseInfo;

	/**
	 * Resource ids of the theme's activity-close animations, filled by initAnimation and read in
	 * finish; an id of 0 makes overridePendingTransition use no animation.
	 */
	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		getUserData(false);
		initAnimation();
		initView();
		initEvent();
	}
	
	private void initEvent() {
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				submit();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				finish();
			}
		});
	}
	
	private void submit() {
		// Each of the three house fields must be non-empty. No trim is done, so a field holding
		// only a space passes.
		if (edt_house_building.getText().toString().equals("")
				|| edt_house_unit.getText().toString().equals("")
				|| edt_house_no.getText().toString().equals("")) {
			Toast.makeText(mContext, "门牌号不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new ProgressDialog is made on each submit, and the callbacks in update dismiss
		// whichever one the field holds at that point.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		update(edt_house_building.getText().toString(),edt_house_unit.getText().toString(),edt_house_no.getText().toString());
	}
	
	private void initView() {
		tvTitle= (TextView)findViewById(R.id.title);
		edtMsg = (EditText) findViewById(R.id.edt_msg);
		edt_house_building = (EditText) findViewById(R.id.edt_house_building);
		edt_house_unit = (EditText) findViewById(R.id.edt_house_unit);
		edt_house_no = (EditText) findViewById(R.id.edt_house_no);
		llytHouseInfo = (LinearLayout) findViewById(R.id.llyt_house_info);
		btnOk = (Button) findViewById(R.id.positiveButton);
		btnCancel = (Button) findViewById(R.id.negativeButton);
		
		Intent intent=getIntent();
		strMsg    = intent.getStringExtra("msg");
		strType   = intent.getStringExtra("type");
		strHouseBuilding = intent.getStringExtra("house_building");
		strHouseUnit     = intent.getStringExtra("house_unit");
		strHouseNO       = intent.getStringExtra("house_no");
		strTitle  = intent.getStringExtra("title");
		
		// strType picks the layout: "phone" shows the single field with a phone keypad,
		// "houseInfo" shows the three house fields, and anything else, null included, shows the
		// single text field for a name.
		if (strType!=null&&strType.equals("phone")) {//编辑电话界面
			edtMsg.setVisibility(View.VISIBLE);
			llytHouseInfo.setVisibility(View.GONE);
			edtMsg.setInputType(InputType.TYPE_CLASS_PHONE);
			edtMsg.setText(strMsg);
		}else if (strType!=null&&strType.equals("houseInfo")) {//编辑门牌信息界面
			edtMsg.setVisibility(View.GONE);
			llytHouseInfo.setVisibility(View.VISIBLE);
			edtMsg.setInputType(InputType.TYPE_CLASS_TEXT);
			edt_house_building.setText(strHouseBuilding);
			edt_house_unit.setText(strHouseUnit);
			edt_house_no.setText(strHouseNO);
		}else {//编辑姓名界面
			edtMsg.setVisibility(View.VISIBLE);
			llytHouseInfo.setVisibility(View.GONE);
			edtMsg.setInputType(InputType.TYPE_CLASS_TEXT);
			edtMsg.setText(strMsg);
		}
		//根据类型设置标题
		if (strTitle!=null&&strTitle.equals("userName")) {
			tvTitle.setText("编辑姓名");
		}else if (strTitle!=null&&strTitle.equals("phone")) {
			tvTitle.setText("编辑电话");
		}else if (strTitle!=null&&strTitle.equals("houseNum")) {
			tvTitle.setText("编辑门牌号");
		}
	}
	
	private void initAnimation() {
		// Two lookups: first the theme's windowAnimationStyle resource id, then the close-enter
		// and close-exit animations inside that style. Each TypedArray is recycled as soon as its
		// values are read, as the platform requires.
		TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
		int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
		activityStyle.recycle();
		activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[] {
				android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
		activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
		activityStyle.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every touch that no child view handled as consumed by this
		// activity.
		return true;
	}

	public void finish() {
		super.finish();
		// Runs after super.finish so the theme's close animation replaces the default transition.
		// This applies to cancel, to the success path and to any other call to finish.
		overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
	}
	
	/**
	 * 提交用户信息
	 */
	private void update(final String house_building,final String house_unit,final String house_no) {
		Map<String,String> param = new HashMap<String, String>();
		// user_id is inherited from the base activity. The four entries are serialized into one
		// JSON string for callService.
		param.put("user_id", user_id);
		param.put("house_building", house_building);
		param.put("house_unit", house_unit);
		param.put("house_no", house_no);
		HttpUtil.callService("user/modifyInfo", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String errmsg) {
				exception.printStackTrace();
				// The progress dialog is dismissed on a network failure and again on a rejected
				// response; otherwise it would stay on screen.
				progressDialog.dismiss();
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil", "返回参数---"+arg0.result);
				// Only a passing check closes the screen.
				if (HttpUtil.checkResultNoHint(AlertDialog.this, JSON.parseObject(arg0.result))) {
					progressDialog.dismiss();
					// The launching intent is reused as the result, so the caller gets its
					// original extras back plus the three saved house values.
					Intent data = getIntent();
					data.putExtra("house_building", house_building);
					data.putExtra("house_unit", house_unit);
					data.putExtra("house_no", house_no);
					setResult(RESULT_OK, data);
					finish();
				} else {
					progressDialog.dismiss();
					Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
