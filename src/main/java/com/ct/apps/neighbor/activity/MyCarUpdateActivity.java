/*
 * Screen that adds, edits or deletes one car plate record for the signed-in user. onCreate injects
 * the views, calls the inherited getUserData(false), then initView reads intent extras and sets
 * the mode: 1 means add, any other value means edit. The submit button sends the form to addCar or
 * updateCar. Both check the plate format, show a progress dialog and post JSON to park/addPlate or
 * park/updatePlate. The delete button asks for confirmation, then delCar posts to park/delPlate.
 * The shared progressDialog field lets each request's callbacks close the dialog that started it.
 * A successful request sets RESULT_OK and closes the screen; a failed one shows a dialog and keeps
 * it open.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 车辆信息编辑
 */
public class MyCarUpdateActivity extends BaseActivity {
	//车牌号
	@ViewInject(R.id.edt_car_number)
	private EditText carNumber;
	//车辆信息
	@ViewInject(R.id.edt_car_info)
	private EditText carInfo;
	//头部文本Title
	@ViewInject(R.id.title_text)
	private TextView title;
	//车牌号
	private String strCarNumber;
	//车辆信息
	private String strCarInfo;
	//车辆ID
	private String strCarId;
	//社区ID
	private String strGroupId;
	//用户ID
	private String strUserId;
	/**
	 * Taken from the "isParking" extra and passed unchanged as is_parking to the update and delete
	 * requests; this screen never shows or edits it.
	 */
	private String strIsParking;
	//头部提交文本
	@ViewInject(R.id.tv_submit)
    private TextView submit;
	//头部删除按钮
	@ViewInject(R.id.rightButton)
	private TextView rightButton;
	//返回按钮
	@ViewInject(R.id.leftButton)
	private Button backButton;
	//模式 1--新增  其他--更新
	private int mode;
	//等待进度窗
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar_update);
		// Injection must follow setContentView so the @ViewInject fields resolve, and must come
		// before initView, which writes to title, submit and rightButton.
		ViewUtils.inject(this);
		//获取该账号对应信息
		getUserData(false);
		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		//接收模式
		mode = intent.getIntExtra("mode", 1);
		// Any extra not present in the intent is read as null; in add mode these values go unused
		// except user data inherited from the base class.
		strCarNumber = intent.getStringExtra("carNumber");
		strCarInfo = intent.getStringExtra("carInfo");
		strCarId = intent.getStringExtra("carId");
		strGroupId = intent.getStringExtra("groupId");
		strUserId = intent.getStringExtra("userId");
		strIsParking = intent.getStringExtra("isParking");
		//车辆添加
		if(mode == 1){
			title.setText("新增车辆");
			// INVISIBLE hides the delete button but keeps its layout space, so delete can only be
			// reached in edit mode, where strCarNumber and strIsParking come from the intent.
			rightButton.setVisibility(View.INVISIBLE);
			submit.setText("确定");
		}//车辆修改
		else{
			title.setText("编辑车辆信息");
			rightButton.setVisibility(View.VISIBLE);
			submit.setText("修改");
			// Edit mode pre-fills the fields with the values passed in; the user edits these, not
			// the stored strCarNumber.
			carNumber.setText(strCarNumber);
			carInfo.setText(strCarInfo);
		}
	}
	
	/**
	 * 事件-----返回
	 * @param v
	 */
	@OnClick(R.id.leftButton)
	public void back(View v){
		finish();
	}
	
	/**
	 * 事件-----车辆删除
	 * @param v
	 */
	@OnClick(R.id.rightButton)
	public void delete(View v){
		// The prompt and the delete request both use strCarNumber from the intent, not the text
		// field, so unsaved edits to the plate don't change which record is deleted.
		new CustomDialog.Builder(mContext) 
		//标题
		.setTitle("提示")
		//内容
		.setMessage(Html.fromHtml("确定删除<font color=\"#fc8354\">"+strCarNumber+"</font>车辆信息吗？"))
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is created here, not in delCar, and stored in the shared
				// field so that delCar's callbacks can dismiss it.
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("正在提交……");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				//调用车辆删除方法
				delCar(strCarNumber, strIsParking);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setCancelable(false).show(); 
	}
	
	/**
	 * 车辆信息提交按钮
	 * @param v
	 */
	@OnClick(R.id.tv_submit)
	public void update(View v){
		//新增
		if(mode == 1){
			//调用新增方法
			addCar(carNumber.getText().toString(), carInfo.getText().toString());
		}//更新
		else{
			//调用更新方法
			updateCar(strUserId, strGroupId, carNumber.getText().toString(), strCarId, carInfo.getText().toString(), strIsParking);
		}
	}
	
	
	/**
	 * 车辆新增方法
	 * @param strPlateNo 车牌号
	 * @param strCarBrand 车辆信息
	 */
	private void addCar(String strPlateNo, String strCarBrand){
		// Whitespace-only input is rejected here, but the regex below runs on the untrimmed text,
		// so leading or trailing spaces fail the format check.
		if("".equals(strPlateNo.trim())){
			Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
		}else{
			// The plate must be exactly seven characters: one CJK character in the range U+4E00 to
			// U+9FA5, one uppercase Latin letter, then five uppercase letters or digits. For
			// example, "京A12345" passes, "京a12345" fails on the lowercase letter, and "京A1234"
			// fails because it has only six characters.
			String rule = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z0-9]{5}$";
			boolean isTrue = strPlateNo.matches(rule);
			if(!isTrue){
				Toast.makeText(this, "车牌号填写格式不正确", Toast.LENGTH_SHORT).show();
			}
			else{
				/* 隐藏软键盘 */
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				Log.e("rr", "imm.isActive()-----------------"+imm.isActive());
				// The soft keyboard is hidden before the modal progress dialog appears, so it
				// doesn't stay over the screen while the request runs.
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在提交……");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				Map<String,String> param = new HashMap<String, String>();
				param.put("user_id", user_id);
				// The group id is the building, unit and house number joined with no separator,
				// e.g. "3" + "2" + "101" gives "32101". delCar builds it the same way, while
				// updateCar uses the groupId extra instead.
				param.put("group_id", userAddInfo.getHouse_building() + userAddInfo.getHouse_unit()+userAddInfo.getHouse_no());
				param.put("plate_no", strPlateNo);
				param.put("car_brand", strCarBrand);//品牌型号
				Log.e("rr", userAddInfo.getHouse_building());
				Log.e("rr", userAddInfo.getHouse_unit());
				Log.e("rr", userAddInfo.getHouse_no());
				// The parameter map is serialized to a JSON string with fastjson and sent as the
				// request body for the add endpoint.
				HttpUtil.callService("park/addPlate",JSON.toJSONString(param),new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						// The null and isShowing checks allow the dialog to be dismissed whether
						// or not it is still up.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The failure dialog can't be cancelled, so the user must close it; the
						// activity stays open and the form keeps its input for a retry.
						new CustomDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("车辆添加失败，请稍后再试")
						.setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The progress dialog is closed before the response is checked, so it goes
						// away on both the success and the error path.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						//日志输出返回参数
						Log.v(HttpUtil.class.getSimpleName(), "返回参数---" + arg0.result);
						//没有错误信息的时候
						if (HttpUtil.checkResultNoHint(mContext,JSON.parseObject(arg0.result))) {
							progressDialog.dismiss();
							Toast.makeText(mContext, "车辆添加成功！", Toast.LENGTH_SHORT).show();
							//传递-1值到其调用页面,通知更新
							setResult(RESULT_OK);
							// The screen finishes only on success; on an error response it stays
							// open so the user can correct the input and submit again.
							finish();
						}else{
							//错误的时候提示信息
							HttpUtil.checkResult(mContext,JSON.parseObject(arg0.result));
						}
					}
				});
			}
		}
	}
	//车辆信息更新
	private void updateCar(String strUserId, String strGroupId, String strPlateNo, String strPlateId, String strCarBrand, String strIsParking){
		// Uses the same empty and format checks as addCar. The request also carries plate_id and
		// is_parking and takes user_id and group_id from the intent, not from the inherited user
		// data.
		if("".equals(strPlateNo.trim())){
			Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
		}else{
			String rule = "^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z0-9]{5}$";
			boolean isTrue = strPlateNo.matches(rule);
			if(!isTrue){
				Toast.makeText(this, "车牌号填写格式不正确", Toast.LENGTH_SHORT).show();
			}
			else{
				/* 隐藏软键盘 */
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				Log.e("rr", "imm.isActive()-----------------"+imm.isActive());
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在提交……");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				Map<String,String> param = new HashMap<String, String>();
				param.put("user_id", strUserId);
				param.put("group_id", strGroupId);
				param.put("plate_no", strPlateNo);//车牌号
				// The record is identified by plate_id, which lets the plate number itself be
				// changed in the same request.
				param.put("plate_id", strPlateId);//车ID
				param.put("car_brand", strCarBrand);//品牌型号
				param.put("is_parking", strIsParking);
				HttpUtil.callService("park/updatePlate",JSON.toJSONString(param),new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						new CustomDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("车辆信息修改失败，请稍后再试")
						.setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						//日志输出返回参数
						Log.v(HttpUtil.class.getSimpleName(), "返回参数---" + arg0.result);
						//没有错误信息的时候
						if (HttpUtil.checkResultNoHint(mContext,JSON.parseObject(arg0.result))) {
							progressDialog.dismiss();
							Toast.makeText(mContext, "车辆信息修改成功！", Toast.LENGTH_SHORT).show();
							//传递-1值到其调用页面,通知更新
							setResult(RESULT_OK);
							//结束
							finish();
						}else{
							//错误的时候提示信息
							HttpUtil.checkResult(mContext,JSON.parseObject(arg0.result));
						}
					}
				});
			}
		}
	}
	
	//车辆信息删除
	private void delCar(String strPlateNo, String strIsParking){
		// No format check is done here. The record is identified by plate number plus the computed
		// group id, not by strCarId.
		Map<String,String> param = new HashMap<String, String>();
		param.put("group_id", userAddInfo.getHouse_building() + userAddInfo.getHouse_unit() + userAddInfo.getHouse_no());
		param.put("plate_no", strPlateNo);//车牌号
		param.put("is_parking", strIsParking);
		// The progress dialog shown by delete's positive button is still open while this request
		// runs and is closed in either callback.
		HttpUtil.callService("park/delPlate",JSON.toJSONString(param),new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new CustomDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("车辆信息删除失败，请稍后再试")
				.setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setCancelable(false).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				//日志输出返回参数
				Log.v(HttpUtil.class.getSimpleName(), "返回参数---" + arg0.result);
				//没有错误信息的时候
				if (HttpUtil.checkResultNoHint(mContext,JSON.parseObject(arg0.result))) {
					// On success the caller gets RESULT_OK and this screen closes. On an error
					// response the screen stays open and the server's message is shown through
					// checkResult.
					progressDialog.dismiss();
					Toast.makeText(mContext, "车辆信息已删除！", Toast.LENGTH_SHORT).show();
					//传递-1值到其调用页面,通知更新
					setResult(RESULT_OK);
					//结束
					finish();
				}else{
					//错误的时候提示信息
					HttpUtil.checkResult(mContext,JSON.parseObject(arg0.result));
				}
			}
		});
	}
}
