/*
 * Implements a small editor screen that either edits a single text value (for example a phone
 * number) or edits a house address made of building, unit and number. initView reads the mode, the
 * initial values and the title key from the launching Intent and shows either the single field or
 * the three house fields. The OK button validates the house fields, shows a progress dialog and
 * posts them to the "user/modifyInfo" service. On a successful reply it returns the new values to
 * the caller with RESULT_OK and closes using the theme's close animations, which initAnimation
 * looked up in onCreate.
 */
package com.ct.apps.neighbor.activity;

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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Map;

public class AlertDialog extends BaseActivity{
	
	private Button btnOk;
	private Button btnCancel;
	private EditText edtMsg;
	/**
	 * Animation resource ids filled by initAnimation and applied in finish; they stay 0 if the
	 * theme defines none.
	 */
	protected int activityCloseEnterAnimation;
	protected int activityCloseExitAnimation;
	private String strMsg;
	private String strType;
	private String strTitle;
	private String strHouseBuilding;
	private String strHouseUnit;
	private String strHouseNO;
	private TextView tvTitle;
	private EditText edt_house_building;
	private EditText edt_house_unit;
	private EditText edt_house_no;
	private LinearLayout llytHouseInfo;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		
		getUserData(false);
		
		// Must run before any call to finish, so the close animations are known by the time the
		// overridden finish applies them.
		initAnimation();
		initView();
		initEvent();
	}

	private void initEvent() {
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void submit() {
		// All three house fields must be non-empty whatever mode the screen was opened in, and
		// only these three values are submitted; edtMsg is never sent.
		if(edt_house_building.getText().toString().equals("")||edt_house_unit.getText().toString().equals("")||edt_house_no.getText().toString().equals("")){
			Toast.makeText(mContext, "门牌号不能为空！", 0).show();
			return;
		}
		
		// A new dialog is created on each submit, and both outcomes of the request in update
		// dismiss it.
		progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage("正在提交……");
	    progressDialog.setIndeterminate(true);
	    progressDialog.show();
		update(edt_house_building.getText().toString(),edt_house_unit.getText().toString(),edt_house_no.getText().toString());
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		edtMsg = (EditText) findViewById(R.id.edt_msg);
		edt_house_building = (EditText) findViewById(R.id.edt_house_building);
		edt_house_unit = (EditText) findViewById(R.id.edt_house_unit);
		edt_house_no = (EditText) findViewById(R.id.edt_house_no);
		llytHouseInfo = (LinearLayout) findViewById(R.id.llyt_house_info);
		
		
		btnOk = (Button) findViewById(R.id.positiveButton);
		btnCancel = (Button) findViewById(R.id.negativeButton);
		
		
		// Missing extras come back as null; setText(null) leaves a field blank.
		Intent intent = getIntent();
		strMsg = intent.getStringExtra("msg");
		strType = intent.getStringExtra("type");
		strHouseBuilding=intent.getStringExtra("house_building");
		strHouseUnit=intent.getStringExtra("house_unit");
		strHouseNO=intent.getStringExtra("house_no");
		
		strTitle=intent.getStringExtra("title");
		
		// Only the exact values "phone" and "houseInfo" switch modes; null or any other type falls
		// through to the plain single-line text editor.
		if(strType!=null&&strType.equals("phone")){
			edtMsg.setVisibility(View.VISIBLE);
			llytHouseInfo.setVisibility(View.GONE);
			edtMsg.setInputType(InputType.TYPE_CLASS_PHONE);
			edtMsg.setText(strMsg);
		}else if(strType!=null&&strType.equals("houseInfo")){
			edtMsg.setVisibility(View.GONE);
			llytHouseInfo.setVisibility(View.VISIBLE);
			edtMsg.setInputType(InputType.TYPE_CLASS_TEXT);
			edt_house_building.setText(strHouseBuilding);
			edt_house_unit.setText(strHouseUnit);
			edt_house_no.setText(strHouseNO);

		}else{
			edtMsg.setVisibility(View.VISIBLE);
			llytHouseInfo.setVisibility(View.GONE);
			edtMsg.setInputType(InputType.TYPE_CLASS_TEXT);
			edtMsg.setText(strMsg);
		}
		
		// A null or unrecognised title key leaves tvTitle with whatever text the layout gives it.
		if(strTitle!=null&&strTitle.equals("userName")){
			tvTitle.setText("编辑姓名");
		}else if(strTitle!=null&&strTitle.equals("phone")){
			tvTitle.setText("编辑电话");
		}else if(strTitle!=null&&strTitle.equals("houseNum")){
			tvTitle.setText("编辑门牌号");
		}
	}

	/**
	 * 初始化退场动画
	 * 
	 */
	private void initAnimation() {

		// Resolution takes two steps: first the theme's windowAnimationStyle resource id, then the
		// activity-close enter and exit animations read from that style; getResourceId falls back
		// to 0 at each step.
		int[] attrsAnima = { android.R.attr.windowAnimationStyle };
		TypedArray ta = getTheme().obtainStyledAttributes(attrsAnima);
		int windowAnimationStyleResId = ta.getResourceId(0, 0);
		ta.recycle();

		ta = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
				new int[] { android.R.attr.activityCloseEnterAnimation,
						android.R.attr.activityCloseExitAnimation });
		activityCloseEnterAnimation = ta.getResourceId(0, 0);
		activityCloseExitAnimation = ta.getResourceId(1, 0);
		ta.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity without calling the base implementation,
		// so the base handling of touches outside the window never runs.
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the theme's close animations replace the default
		// transition; ids of 0 mean no animation.
		overridePendingTransition(activityCloseEnterAnimation,
				activityCloseExitAnimation);
	}
	
	/**
	 * 编辑门牌号
	 * 
	 * @param house_building
	 * @param house_unit
	 * @param house_no
	 */
	private void update(final String house_building,final String house_unit,final String house_no){
		// The body sent is a JSON object with keys user_id, house_building, house_unit and
		// house_no; user_id is an inherited field used as it is.
		Map<String,String> param = new HashMap<String, String>();
		
		param.put("user_id", user_id);
		param.put("house_building", house_building);
		param.put("house_unit", house_unit);
		param.put("house_no", house_no);
		
		// Both callbacks dismiss the progress dialog; a reply that HttpUtil.checkResultNoHint
		// rejects is reported with the same toast as a network failure.
		HttpUtil.callService("user/modifyInfo", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				boolean bl = HttpUtil.checkResultNoHint(AlertDialog.this, JSON.parseObject(arg0.result));
				
				if(bl){
					progressDialog.dismiss();
					// The launching Intent is reused as the result so the caller gets the three
					// submitted values back under the same keys it passed in.
					Intent intent=getIntent();
					intent.putExtra("house_building", house_building);
					intent.putExtra("house_unit", house_unit);
					intent.putExtra("house_no", house_no);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					progressDialog.dismiss();
					Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
}
