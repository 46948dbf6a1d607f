/*
 * Lets the user file a complaint with a type, a text description and up to three photos. Tapping
 * an image slot opens SelectPhotoActivity, and onActivityResult loads the returned paths into the
 * slots and marks them in isSelected. On submit the code requires a type and non-blank text,
 * writes each marked slot's current drawable to a temporary PNG, and uploads the JSON fields
 * together with the files to "complaint/addComplaint". A rejected reply is routed to the same
 * failure dialog as a network error, while success shows a thank-you toast and closes the screen.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.RadioGroup;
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
 * 投诉
 * 
 *
 */
public class ComplaintActivity extends BaseActivity {
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.complaint_content)
	private EditText complaint_content;
	@ViewInject(R.id.complaint_image1)
	private ImageView complaint_image1;
	@ViewInject(R.id.complaint_image2)
	private ImageView complaint_image2;
	@ViewInject(R.id.complaint_image3)
	private ImageView complaint_image3;
	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;
	private ImageView[] images;
	/**
	 * 0 means no type chosen yet and blocks submit; the radio buttons set it to 1 through 9.
	 */
	private int selectType = 0;
	private ProgressDialog progressDialog;
	/**
	 * Parallel to images: slot i is uploaded only if a photo was loaded into it.
	 */
	private boolean[] isSelected = new boolean[3];
	//用户手机号
	private String user_phone;
	//用户姓名
	private String user_name;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		initHeader("投诉", false);
		ViewUtils.inject(this);
		isCheckAuth();
		getUserData(true);
		user_phone = mLocalStorage.getString("user_phone", "");
		user_name = mLocalStorage.getString("user_name", "");
		
		//投诉类型判断
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button id maps to a fixed type number, for example radio_btn3 to 3;
				// an unknown id keeps the previous value.
				switch (checkedId) {
				case R.id.radio_btn1:
					selectType = 1;
					break;
				case R.id.radio_btn2:
					selectType = 2;
					break;
				case R.id.radio_btn3:
					selectType = 3;
					break;
				case R.id.radio_btn4:
					selectType = 4;
					break;
				case R.id.radio_btn5:
					selectType = 5;
					break;
				case R.id.radio_btn6:
					selectType = 6;
					break;
				case R.id.radio_btn7:
					selectType = 7;
					break;
				case R.id.radio_btn8:
					selectType = 8;
					break;
				case R.id.radio_btn9:
					selectType = 9;
					break;
				default:
					break;
				}
				System.out.println("选中的投诉类型----" + selectType);
			}
		});
		
		// The order matters: request codes 1, 2 and 3 from selectImage index this array as
		// requestCode - 1.
		images = new ImageView[]{complaint_image1 , complaint_image2 , complaint_image3};
		
		// A single dialog is created here and reused by every submit.
		progressDialog = new ProgressDialog(this);
	}
	
	/**
	 * 选择图片
	 * @param v
	 */
	@OnClick({R.id.complaint_image1 , R.id.complaint_image2 , R.id.complaint_image3})
	public void selectImage(View v){
		// The tapped slot travels as the request code, so onActivityResult knows which ImageView
		// to fill.
		int requestCode = 0;
		if(v.getId() == R.id.complaint_image1){
			requestCode = 1;
		}else if(v.getId() == R.id.complaint_image2){
			requestCode = 2;
		}else if(v.getId() == R.id.complaint_image3){
			requestCode = 3;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(intent , requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// The selected paths come back as a string array under "selectImage".
			String[] str = data.getStringArrayExtra("selectImage");
			// One path fills only the tapped slot; for example, tapping complaint_image2 (code 2)
			// and picking one photo fills images[1].
			if(str.length == 1){
				String imagePath = str[0];
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imagePath, images[requestCode - 1]);
				isSelected[requestCode - 1] = true;
			}else{
				// Several paths ignore the tapped slot and fill slots from the first one in order,
				// so picking five photos fills images[0..2] and drops the last two.
				for(int i = 0 ; i < str.length ; i++){
					String imagePath = str[i];
					if(i < images.length){
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imagePath, images[i]);
						isSelected[i] = true;
					}
				}
			}
		}
	}

	/**
	 * 投诉提交
	 * 
	 * @param v
	 */
	@OnClick(R.id.submit_btn)
	public void submit(View v) {
		String content = complaint_content.getText().toString();
		// Validation order is type first, then the trimmed text; the trimmed text is also what
		// gets sent.
		if(selectType == 0){
			Toast.makeText(this, "请选择投诉类型", 1).show();
		}else{
			if(!"".equals(content.trim())){
				progressDialog.setMessage("正在提交您的投诉……");
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.show();
	    		
				//转换图片
				List<File> fileList = new ArrayList<File>();
				// Photos are taken back from the ImageViews' drawables rather than the picked
				// paths, so each marked slot is re-encoded to a PNG before upload.
				for(int i = 0 ; i < isSelected.length ; i++){
					boolean flag = isSelected[i];
					if(flag){
						Bitmap bitmap = CommonUtil.drawableToBitmap(images[i].getDrawable());
						System.out.println("bitmap--" + bitmap);
						// The file name carries the current millisecond time, so each save creates
						// a new file.
						String filePath = CommonUtil.saveBitmapToSD("tmp_" + System.currentTimeMillis() + ".png", bitmap);
						System.out.println("filePath---" + filePath);
						fileList.add(new File(filePath));
					}
				}
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", user_id);// 用户id
				param.put("community_id", String.valueOf(community_id));// 社区id
				param.put("user_phone", user_phone);// 用户手机号
				param.put("user_name", user_name);// 用户姓名
				param.put("complaint_content", content.trim());// 投诉内容
				param.put("complaint_type", String.valueOf(selectType));// 投诉类型
				
				Log.v("Complain", "请求参数---" + param);
				
				RequestParams params = new RequestParams();
				// The text fields travel as one JSON string in the "json" query parameter,
				// separately from the files.
				params.addQueryStringParameter("json", JSON.toJSONString(param));
				
				// Part names follow the list position, not the slot, so photos in slots 1 and 3 go
				// up as file0 and file1.
				for(int i = 0 ; i < fileList.size() ; i++){
					params.addBodyParameter("file" + i, fileList.get(i));
				}
				//调用接口
				HttpUtil.uploadMethod("complaint/addComplaint", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A reply that HttpUtil.checkResultNoHint rejects is passed to onFailure
						// with a null exception, which is fine because onFailure never reads it.
						if (!HttpUtil.checkResultNoHint(ComplaintActivity.this, JSON.parseObject(arg0.result))) {
							onFailure(null, arg0.result);
							return;
						}
						progressDialog.dismiss();
						Toast.makeText(ComplaintActivity.this, "您的投诉已经提交成功，感谢您提供宝贵意见", 1).show();
						finish();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Dismisses the progress dialog before showing the failure dialog; the
						// screen stays open so the user can resend.
						progressDialog.dismiss();
						//失败，弹出提示框
						new CustomDialog.Builder(ComplaintActivity.this)
								.setTitle("提示")
								.setMessage("非常抱歉，您的投诉内容未能正常提交，请稍后再试")
								.setPositiveButton("关 闭",
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								}).show();
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Only delegates to the base callback; upload progress is not shown.
						super.onLoading(total, current, isUploading);
					}
				});
			}else{
				// 为空时提示框
				Toast.makeText(this, "请填写您要投诉的问题描述", 1).show();
			}
		}
	}
}
