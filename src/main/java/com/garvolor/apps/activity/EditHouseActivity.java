/*
 * Edits an existing house listing, either for sale or for rent. onCreate reads "type" from the
 * intent extras, loads the matching SellHouse or RentHouse, sets the price label and unit, and
 * initView fills the form from that object. submit requires all eight fields to be non-empty and
 * the phone to pass a mobile or landline check. It then shows the shared progress dialog, disables
 * the button and builds a parameter map. doSellSubmit or doRentSubmit asks for confirmation before
 * posting the update. Cancel, a failed request and a rejected result each dismiss the progress
 * dialog and re-enable the button; an accepted result finishes the activity.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.entity.RentHouse;
import com.garvolor.apps.entity.SellHouse;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ValidateUtil;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑房屋信息
 *
 */
@SuppressLint("ResourceAsColor")
public class EditHouseActivity extends BaseActivity {
	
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
	@ViewInject(R.id.house_price_unit)
	private TextView house_price_unit;
	@ViewInject(R.id.house_price_text)
	private TextView house_price_text;
	@ViewInject(R.id.house_area_edit)
	private EditText house_area_edit;
	@ViewInject(R.id.intro_content_edit)
	private EditText intro_content_edit;
	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;
	
	private RentHouse rentHouse; // 租房信息
	private SellHouse sellHouse; // 售房信息
	/**
	 * Chooses which house object is loaded and which endpoint is called. Values other than 0 and 1
	 * set no header, leave both objects null and make initView fill nothing.
	 */
	private int type = 0; // 0 : 售;  1 : 租
	/**
	 * Shown in submit, then dismissed by whichever confirmation or request callback ends the
	 * attempt.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edithouse);
		ViewUtils.inject(this);
		
		getUserData(false);
        progressDialog = new ProgressDialog(this);
        
        final Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without "type" is treated as a
        // sale.
        type = bundle.getInt("type");
        if(type == 0) {
        	initHeader("修改售房信息", false);
        	// The listing arrives as a Serializable extra under a key that matches its type.
        	sellHouse = (SellHouse)bundle.getSerializable("sellHouse");
        	house_price_text.setText("期望售价：");
        	house_price_unit.setText("万");
        } else if(type == 1) {
        	initHeader("修改租房信息", false);
        	rentHouse = (RentHouse)bundle.getSerializable("rentHouse");
        	house_price_text.setText("期望租金：");
        	house_price_unit.setText("元/月");
        }
        
        initView();
	}

	private void initView() {
		if(type == 0) {
			community_name_edit.setText(sellHouse.getCommunity_name());
			// Numbers are converted with String.valueOf so EditText shows text, e.g. a room count
			// of 3 appears as "3".
			room_edit.setText(String.valueOf(sellHouse.getRoom_num()));
			hall_edit.setText(String.valueOf(sellHouse.getHall_num()));
			protect_edit.setText(String.valueOf(sellHouse.getProtect()));
			// Sale and rent prices share one box. The unit label set in onCreate tells them apart:
			// 万 for sale, 元/月 for rent.
			house_price_edit.setText(String.valueOf(sellHouse.getAmount_price()));
			house_area_edit.setText(String.valueOf(sellHouse.getBuild_area()));
			phone_edit.setText(sellHouse.getContact_phone());
			intro_content_edit.setText(sellHouse.getContent());
		} else if(type == 1) {
			community_name_edit.setText(rentHouse.getCommunity_name());
			room_edit.setText(String.valueOf(rentHouse.getRoom_num()));
			hall_edit.setText(String.valueOf(rentHouse.getHall_num()));
			protect_edit.setText(String.valueOf(rentHouse.getProtect()));
			house_price_edit.setText(String.valueOf(rentHouse.getRent_price()));
			house_area_edit.setText(String.valueOf(rentHouse.getArea()));
			phone_edit.setText(rentHouse.getContact_phone());
			intro_content_edit.setText(rentHouse.getContent());
		}
	}

	@OnClick(R.id.submit_btn)
	public void submit(View v) {
		// Text is read as typed, without trimming.
		String community_name = community_name_edit.getText().toString();
		String room = room_edit.getText().toString();
		String hall = hall_edit.getText().toString();
		String protect = protect_edit.getText().toString();
		String house_price = house_price_edit.getText().toString();
		String house_area = house_area_edit.getText().toString();
		String phone = phone_edit.getText().toString();
		String intro_content = intro_content_edit.getText().toString();
		// Any field that fails the isNull check skips submission and shows the "fill in
		// everything" toast.
		if(!ValidateUtil.isNull(community_name) && !ValidateUtil.isNull(room) && !ValidateUtil.isNull(hall) &&
			!ValidateUtil.isNull(protect) && !ValidateUtil.isNull(house_price) && !ValidateUtil.isNull(house_area) &&
			!ValidateUtil.isNull(phone) && !ValidateUtil.isNull(intro_content)) {
			// 判断手机号或者电话号码的有效性
			if(ValidateUtil.checkMobilePhone(phone) || ValidateUtil.checkPhone(phone)) {
				
				// Reached only when the phone passes either the mobile or the landline check.
				progressDialog.setMessage("正在提交您发布的信息……");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
				// The button is disabled before the confirmation dialog, so repeated taps cannot
				// start a second submission. Every path that does not finish the activity
				// re-enables it.
				submit_btn.setClickable(false);
				
				// Type 0 goes to the sale branch; every other value takes the rent branch.
				if(type == 0) {
					Map<String, String> param = new HashMap<String, String>();
					// house_id comes from the loaded listing and names the record to update, while
					// the other values come from the form.
					param.put("house_id", String.valueOf(sellHouse.getHouse_id()));
					param.put("user_id", String.valueOf(user_id));
					param.put("community_name", community_name);
					param.put("room", room);
					param.put("hall", hall);
					param.put("protect", protect);
					param.put("area", house_area);
					// The sale service takes the price under "amount"; the rent branch sends it
					// under "rent".
					param.put("amount", house_price);
					param.put("content", intro_content);
					// The contact name comes from the logged-in userInfo, not from a form field.
					param.put("linkman", userInfo.getUser_name());
					param.put("phone", phone);
					doSellSubmit(param);
				} else {
					Map<String, String> param = new HashMap<String, String>();
					param.put("house_id", String.valueOf(rentHouse.getHouse_id()));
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
					// Only the rent update sends a status, fixed at "0".
					param.put("status", "0");
					doRentSubmit(param);
				}
			} else {
				Toast.makeText(mContext, "请输入正确的联系电话", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "请填写完整信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提交出售信息修改
	 */
	private void doSellSubmit(final Map<String, String> param) {
		
		// The progress dialog shown in submit stays open behind this confirmation.
		new CustomDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage("您确认修改本条售房信息吗？")
		.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The network request starts only after the user confirms.
				dialog.dismiss();
				HttpUtil.callService("secondHouse/updSecondHouse", JSON.toJSONString(param),
                        new RequestCallBack<String>() {

		        	@Override
		        	public void onFailure(HttpException arg0, String arg1) {
		        		progressDialog.dismiss();
		        		Toast.makeText(mContext, "非常抱歉，您的信息修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
		        		submit_btn.setClickable(true);
		        	}

		        	@Override
		        	public void onSuccess(ResponseInfo<String> arg0) {
		        		progressDialog.dismiss();
		        		Log.v("HttpUtil", "返回参数---" + arg0.result);
		        		// The reply is parsed as JSON and passed to checkResultNoHint. Only an
		        		// accepted result closes the screen.
		        		if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
		        			Toast.makeText(mContext, "您的信息已经成功发布", Toast.LENGTH_SHORT).show();
		        			finish();
		                } else {
		                	Toast.makeText(mContext, "非常抱歉，您的信息修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
		                	submit_btn.setClickable(true);
		                }
		        	}
		        });
			}
		})
		.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling undoes what submit set up, so the form can be submitted again.
				dialog.dismiss();
				progressDialog.dismiss();
				submit_btn.setClickable(true);
			}
		}).show();
	}
	
	/**
	 * 提交出租信息修改
	 */
	private void doRentSubmit(final Map<String, String> param) {
		
		new CustomDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage("您确认修改本条租房信息吗？")
		.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The rent update goes to a different service path from the sale update, with the
				// same parameter encoding.
				HttpUtil.callService("let/updHouse", JSON.toJSONString(param),
                        new RequestCallBack<String>() {

		        	@Override
		        	public void onFailure(HttpException arg0, String arg1) {
		        		progressDialog.dismiss();
		        		Toast.makeText(mContext, "非常抱歉，您的信息修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
		        		submit_btn.setClickable(true);
		        	}

		        	@Override
		        	public void onSuccess(ResponseInfo<String> arg0) {
		        		progressDialog.dismiss();
		        		Log.v("HttpUtil", "返回参数---" + arg0.result);
		        		// As in the sale flow, a rejected result keeps the activity open and
		        		// re-enables the button for another try.
		        		if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
		        			Toast.makeText(mContext, "您的信息已经成功修改", Toast.LENGTH_SHORT).show();
		        			finish();
		                } else {
		                	Toast.makeText(mContext, "非常抱歉，您的信息修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
		                	submit_btn.setClickable(true);
		                }
		        	}
		        });
			}
		})
		.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				progressDialog.dismiss();
				submit_btn.setClickable(true);
			}
		}).show();
	}

}
