/*
 * Collects a complaint made of a type from a nine-button radio group, a text description and up to
 * three photos picked through SelectPhotoActivity, and uploads it to "complaint/addComplaint".
 * onCreate checks community authorization, loads user data and fetches an emergency contact number
 * to display. Picked photos are drawn into three ImageViews and flagged in isSelected. On submit,
 * each flagged image is read back from its view, saved as a PNG file and attached as file0, file1
 * and so on, next to a JSON query parameter. The screen closes only after the server accepts; any
 * failure shows a dialog instead.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.RadioGroup;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：用户投诉界面
 */
public class ComplaintActivity extends BaseActivity{
	/**
	 * Relative service paths handed to HttpUtil for the upload and the config lookup.
	 */
	private static final String URL_ADD_COMPLAINT="complaint/addComplaint";//添加投诉信息URL
	private static final String URL_CONTACT_PHONE="sys/getConfigByParamKey";//获取参数表紧急联系电话URL
	
	/**
	 * 0 means no type chosen, and submit refuses to send while it is 0. Values 1 to 9 match
	 * radio_btn1 to radio_btn9.
	 */
	private int selectType=0;//选择的投诉类型
	private String user_phone;//用户的手机号码
	private String user_name;//用户名称
	//投诉类型选择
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
	@ViewInject(R.id.tv_contact_phone)
	private TextView tv_contact_phone;
	
	private ImageView[] images = null;
	/**
	 * One flag per photo slot, indexes 0 to 2 matching images. A flag is set true when a picked
	 * photo is loaded into its slot, and only flagged slots are uploaded.
	 */
	private boolean[] isSelected =new boolean[3];
	private ProgressDialog progressDialog;
	private final String mPageName = "ComplaintActivity";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		initHeader("投诉", false);
		ViewUtils.inject(this);
		
		//检测小区授权信息
		isCheckAuth();
		//获取用户信息
		getUserData(true);
		
		//获取紧急联系电话
		getContactPhone();
		
		user_phone=mLocalStorage.getString("user_phone", "");
		user_name =mLocalStorage.getString("user_name", "");
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			public void onCheckedChanged(RadioGroup arg0, int table) {
				// A checked id outside the nine buttons leaves selectType unchanged.
				switch (table) {
				case R.id.radio_btn1:
					selectType=1;
					break;
				case R.id.radio_btn2:
					selectType=2;
					break;
				case R.id.radio_btn3:
					selectType=3;
					break;
				case R.id.radio_btn4:
					selectType=4;
					break;
				case R.id.radio_btn5:
					selectType=5;
					break;
				case R.id.radio_btn6:
					selectType=6;
					break;
				case R.id.radio_btn7:
					selectType=7;
					break;
				case R.id.radio_btn8:
					selectType=8;
					break;
				case R.id.radio_btn9:
					selectType=9;
					break;	
				default:
					break;
				}
				System.out.println("选中的投诉类型----"+selectType);
			}
		});
		// Built after ViewUtils.inject so the array holds the injected views rather than nulls.
		// Slot order here matches isSelected and requestCode minus 1.
		images=new ImageView[]{complaint_image1,complaint_image2,complaint_image3};
		
		// One progress dialog is created here and reused for every submit.
		progressDialog = new ProgressDialog(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart(mPageName);//友盟统计页面，需要与onPageEnd成对出现
		 MobclickAgent.onResume(this);//友盟统计时长，必须添加在每个Activity里面或者在Application继承类当中完成初始化。
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd(mPageName);
		 MobclickAgent.onPause(this);
	}
	
	@OnClick(value={R.id.complaint_image1,R.id.complaint_image2,R.id.complaint_image3})
	public void selectImage(View view){
		// The tapped slot number, 1 to 3, is sent as the request code so onActivityResult knows
		// which ImageView to fill.
		int requestCode=0;
		if (view.getId()==R.id.complaint_image1) {
			requestCode=1;
		}else if (view.getId()==R.id.complaint_image2) {
			requestCode=2;
		}else if (view.getId()==R.id.complaint_image3) {
			requestCode=3;
		}
		Intent intent =new Intent();
		intent.setClass(ComplaintActivity.this, SelectPhotoActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A single returned path fills the tapped slot, for example requestCode 2 fills images[1].
		// Several paths fill slots from the first in order, whichever slot was tapped, and paths
		// past the third are skipped: four paths fill slots 0, 1 and 2 and drop the last.
		if (resultCode==RESULT_OK) {
			String[] selectImage=data.getStringArrayExtra("selectImage");
			if (selectImage.length==1) {
				String path =selectImage[0];
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, images[requestCode-1]);
				isSelected[requestCode-1]=true;
			}else {
				for (int i = 0; i <selectImage.length; i++) {
					String path =selectImage[i];
					if(i<images.length){
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, images[i]);
						isSelected[i]=true;
					}
				}
			}
		}
	}
	
	/**
	 * 提交上传数据
	 */
	@OnClick(value={R.id.submit_btn})
	public void submit(View view){
		String content=this.complaint_content.getText().toString();
		// Checks run in order: a type must be chosen, then the trimmed description must be
		// non-empty. Photos are optional.
		if (selectType==0) {
			Toast.makeText(this, "请选择投诉类型", Toast.LENGTH_LONG).show();
		}else if ("".equals(content.trim())) {
			Toast.makeText(this, "请填写您要投诉的问题描述", Toast.LENGTH_LONG).show();
		}else {
			progressDialog.setMessage("正在提交您的投诉……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			List<File> fileList=new ArrayList<File>();
			for (int i = 0; i < isSelected.length; i++) {
				boolean flag =isSelected[i];
				if (flag) {
					// Each image is read back from its ImageView's drawable, not from the picked
					// path, and written to a new temporary PNG named with the current time in
					// milliseconds.
					Bitmap bitmap =CommonUtil.drawableToBitmap(this.images[i].getDrawable());
					System.out.println("bitmap--"+bitmap);
					String fileName="tmp_"+System.currentTimeMillis()+".png";
					String fileUrl=CommonUtil.saveBitmapToSD(fileName, bitmap);
					System.out.println("filePath---"+fileUrl);
					fileList.add(new File(fileUrl));
				}
			}
			
			Map<String,String> param=new HashMap<String, String>();
			param.put("user_id", user_id);
			param.put("community_id", String.valueOf(community_id));
			param.put("complaint_content", content.trim());
			param.put("complaint_type", String.valueOf(selectType));
			
			Log.v("Complain", "请求参数---"+param);
			RequestParams params=new RequestParams();
			// The form fields travel as one JSON string in the "json" query parameter, while the
			// files go in the body. Files are numbered by their position in fileList, so gaps
			// close up: photos in slots 0 and 2 are sent as file0 and file1.
			params.addQueryStringParameter("json", JSON.toJSONString(param));
			for (int i = 0; i < fileList.size(); i++) {
				params.addBodyParameter("file"+i, fileList.get(i));
			}
			HttpUtil.uploadMethod(URL_ADD_COMPLAINT, params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The screen closes only when the response body reports success.
					if (!HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
						// A body that fails the check reuses the failure handler with a null
						// exception, so both kinds of failure dismiss the progress dialog and show
						// the same dialog.
						onFailure(null, responseInfo.result);
						return;
					}
					progressDialog.dismiss();
					Toast.makeText(ComplaintActivity.this, "您的投诉已经提交成功，感谢您提供宝贵意见", Toast.LENGTH_LONG).show();
					finish();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					new CustomDialog.Builder(ComplaintActivity.this)
					.setTitle("提示").setMessage("非常抱歉，您的投诉内容未能正常提交，请稍后再试").
					setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					// Only delegates to the base callback; upload progress is not shown.
					super.onLoading(total, current, isUploading);
				}
			});
		}
	}
	
	/**
	 * 获取系统参数配置信息，获取紧急联系电话
	 */
	private void getContactPhone() {
		Map<String,String> param = new HashMap<String, String>();
		// Asks the config service for the "contact_phone" key; the answer is shown in
		// tv_contact_phone.
		param.put("param_key", "contact_phone");
		HttpUtil.callService(URL_CONTACT_PHONE, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String error_msg) {
				// A failure is only logged, and the contact line keeps its layout text.
				arg0.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil", "返回参数---"+arg0.result);
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))) {
					// The number is read from the sys_config object's param_value field and shown
					// after a fixed label.
					String param_value = JSON.parseObject(arg0.result).getJSONObject("sys_config").getString("param_value");
					tv_contact_phone.setText("紧急联系方式："+param_value);
				}
			}
		});
	}

}
