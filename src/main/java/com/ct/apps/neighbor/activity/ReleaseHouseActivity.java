/*
 * Lets the signed-in user publish a house for sale or for rent. The type field is set from the
 * launching intent's selectType extra and then by the radio group. It picks the price labels and
 * which request submit builds: 0 sends amount to secondHouse/addSecondHouse, and 1 sends rent plus
 * status 0 to let/addHouse. submit checks every field, shows a progress dialog and makes the
 * button unclickable, then a confirmation dialog decides whether the request goes out. Every
 * failure or cancel path dismisses the progress dialog and makes the button clickable again.
 */
package com.ct.apps.neighbor.activity;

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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ValidateUtil;
import com.ct.apps.neighbor.util.ViewUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class ReleaseHouseActivity extends BaseActivity {
	
	@ViewInject(R.id.leftButton)
	private Button backButton;
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.sellButton)
	private RadioButton sellButton;
	@ViewInject(R.id.rentButton)
	private RadioButton rentButton;
	@ViewInject(R.id.community_name_edit)
	private EditText community_name_edit;
	@ViewInject(R.id.room_edit)
	private EditText room_edit;
	@ViewInject(R.id.hall_edit)
	private EditText hall_edit;
	@ViewInject(R.id.protect_edit)
	private EditText protect_edit;
	@ViewInject(R.id.house_price_edit)
	private EditText house_price_edit;
	@ViewInject(R.id.house_price_text)
	private TextView house_price_text;
	@ViewInject(R.id.house_price_unit)
	private TextView house_price_unit;
	@ViewInject(R.id.house_area_edit)
	private EditText house_area_edit;
	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(R.id.intro_content_edit)
	private EditText intro_content_edit;
	
	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;
	
	private ProgressDialog progressDialog;
	/**
	 * 0 means sale and 1 means rent. Any other value is submitted as a rental, because submit
	 * tests only for 0.
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releasehouse);
		ViewUtils.inject(this);
		
		// Runs before initView, which reads the inherited userAddInfo.
		getUserData(false);
		
		progressDialog = new ProgressDialog(this);
		// getExtras returns null when the intent carries no extras, so the starter must supply a
		// bundle. A missing selectType key yields 0, a sale.
		type = getIntent().getExtras().getInt("selectType");
		
	    initHeader(); 
		initView();
		// Checking rent fires the listener installed by initHeader, which swaps colours and labels
		// and sets type again, so initHeader must run first. For a sale nothing is checked here,
		// and the initial labels are whatever the layout defines.
		if(type == 1){
			radioGroup.check(R.id.rentButton);
		}
	}
	
	
	private void initView(){
		community_name_edit.setText(userAddInfo.getCommunity_name());
	}
	
	@SuppressLint("ResourceAsColor")
	private void initHeader(){
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sellButton:
					// The selected option gets orange text and the other gets white, so the
					// colours mark the current type.
					ViewUtil.setTextColor(mContext, sellButton, R.color.button_orange);
					ViewUtil.setTextColor(mContext, rentButton, R.color.white);
					house_price_text.setText("期望售价：");
					// The unit label follows the type, so the same price field reads as a sale
					// price in 万 or a rent in 元 per month.
					house_price_unit.setText("万");
					type = 0;
					break;
				case R.id.rentButton:
					ViewUtil.setTextColor(mContext, sellButton, R.color.white);
					ViewUtil.setTextColor(mContext, rentButton, R.color.button_orange);
					house_price_text.setText("期望租金：");
					house_price_unit.setText("元/月");
					type = 1;
					break;
				default:
					break;
				}
			}
		});
	}
	
	@OnClick(R.id.submit_btn)
	public void submit(View v){
		String community_name =  community_name_edit.getText().toString();
		String room =  room_edit.getText().toString();
		String hall =  hall_edit.getText().toString();
		String protect =  protect_edit.getText().toString();
		String house_price =  house_price_edit.getText().toString();
		String house_area =  house_area_edit.getText().toString();
		String phone =  phone_edit.getText().toString();
		String intro_content =  intro_content_edit.getText().toString();
		
		// Any empty field stops submission with one shared message. The empty check runs before
		// the phone format check.
		if(ValidateUtil.isNull(community_name)||
				ValidateUtil.isNull(room)||
				ValidateUtil.isNull(hall)||
				ValidateUtil.isNull(protect)||
				ValidateUtil.isNull(house_price)||
				ValidateUtil.isNull(house_area)||
				ValidateUtil.isNull(phone)||
				ValidateUtil.isNull(intro_content)){
			Toast.makeText(mContext, "请填写完整信息", Toast.LENGTH_SHORT).show();
		}else if(!ValidateUtil.checkMobilePhone(phone)&&!ValidateUtil.checkPhone(phone)){
			Toast.makeText(mContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
		}else{
			
			progressDialog.setMessage("正在提交您发布的信息……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Blocks repeat taps from before the confirmation dialog appears until a callback or
			// the cancel button restores it.
			submit_btn.setClickable(false);
			
			// Both maps use the same keys, except that a sale carries the price as amount, while a
			// rental carries it as rent and adds status 0.
			if(type == 0){
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", String.valueOf(user_id));
				param.put("community_name", community_name);
				param.put("room", room);
				param.put("hall", hall);
				param.put("protect", protect);
				param.put("area", house_area);
				param.put("amount", house_price);
				param.put("content", intro_content);
				// linkman comes from the inherited userInfo, not from any field on this screen.
				param.put("linkman", userInfo.getUser_name());
				param.put("phone", phone);
				
				doSellSubmit(param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", String.valueOf(user_id));
				param.put("community_name", community_name);
				param.put("room", room);
				param.put("hall", hall);
				param.put("protect", protect);
				param.put("area", house_area);
				param.put("rent", house_price);
				param.put("content", intro_content);
				param.put("linkman", userInfo.getUser_name());
				param.put("phone", phone);
				param.put("status", "0");
				
				doRentSubmit(param);
			}
		}
	}
	
	/**
	 * The progress dialog is already showing when this confirmation opens. Confirm sends the map
	 * to the sell endpoint, and cancel undoes the progress state that submit set up.
	 */
	private void doSellSubmit(final Map<String, String> param){
		new CustomDialog.Builder(mContext).setTitle("提示")
		.setMessage("您确认发布本条售房信息吗？")
		.setPositiveButton("确 定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HttpUtil.callService("secondHouse/addSecondHouse", JSON.toJSONString(param), new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException exception,String message) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，您的信息未能成功发布", Toast.LENGTH_SHORT).show();
						submit_btn.setClickable(true);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						progressDialog.dismiss();
						Log.v("HttpUtil", "返回参数---" + response.result);
						if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(response.result))){
							Toast.makeText(mContext, "您的信息已经成功发布", Toast.LENGTH_SHORT).show();
							// Unlike the rent path, no result is set here, so a caller waiting for
							// a result receives RESULT_CANCELED.
							finish();
						}else{
							Toast.makeText(mContext, "非常抱歉，您的信息未能成功发布，请稍后再试", Toast.LENGTH_SHORT).show();
							submit_btn.setClickable(true);
						}
					}
				});
			}
			}).setNegativeButton("取 消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Dismisses the progress dialog shown by submit, since no request will follow.
					progressDialog.dismiss();
					submit_btn.setClickable(true);
				}
			}).show();
	}
	
	private void doRentSubmit(final Map<String, String> param){
		new CustomDialog.Builder(mContext).setTitle("提示")
		.setMessage("您确认发布本条租房信息吗？")
		.setPositiveButton("确 定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HttpUtil.callService("let/addHouse", JSON.toJSONString(param), new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException exception,String message) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，您的信息未能成功发布", Toast.LENGTH_SHORT).show();
						submit_btn.setClickable(true);
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						progressDialog.dismiss();
						Log.v("HttpUtil", "返回参数---" + response.result);
						if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(response.result))){
							Toast.makeText(mContext, "您的信息已经成功发布", Toast.LENGTH_SHORT).show();
							// RESULT_OK with an empty intent tells a caller that started this
							// screen for a result that a rental was published.
							setResult(RESULT_OK, new Intent());
							finish();
						}else{
							Toast.makeText(mContext, "非常抱歉，您的信息未能成功发布，请稍后再试", Toast.LENGTH_SHORT).show();
							submit_btn.setClickable(true);
						}
					}
				});
			}
			}).setNegativeButton("取 消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					progressDialog.dismiss();
					// Restores the button that submit made unclickable, so the user can edit and
					// try again.
					submit_btn.setClickable(true);
				}
			}).show();
	}
	
	
}
