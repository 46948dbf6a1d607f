/*
 * Lets the user frame part of an image picked earlier and uploads the framed area as their new
 * profile icon. onCreate loads the user data, gives the first path in the "selectImage" extra to
 * the ClipImageLayout and attaches the submit listener. A submit clips the frame, writes it to a
 * new PNG and posts it with the user id. On a success answer the returned icon path is saved to
 * the local user record and the activity finishes with RESULT_OK. MobclickAgent page timing opens
 * in onResume and closes in onPause under the same page name.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.ClipImageLayout;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义头像裁剪界面
 */
public class HeadCutActivity extends BaseActivity implements View.OnClickListener{
	
	//ImageView
	private ImageView ivImg;
	//Button
	private Button btnSubmit;
	private ClipImageLayout mClipImageLayout;
	private ProgressDialog progressDialog;
	/**
	 * The same name goes to onPageStart and onPageEnd so the two calls pair up as one page.
	 */
	private final String mPageName = "HeadCutActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_cut);
		getUserData(false);
		initView();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void initEvent() {
		btnSubmit.setOnClickListener(this);
	}
	
	/**
	 * Clips the framed area, writes it to a temporary PNG and uploads it with the user id. On
	 * success it stores the returned icon path locally and closes, returning the PNG as "filePath".
	 */
	private void submitCutPic() {
		// Detaching the listener stops further taps from starting a second upload while this one
		// runs; onSuccess and onFailure both attach it again.
		btnSubmit.setOnClickListener(null);
		progressDialog = new ProgressDialog(HeadCutActivity.this);
		progressDialog.setMessage("正在提交……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		
		List<File> fileList = new ArrayList<File>();
		Bitmap bmp = mClipImageLayout.clip();
		Drawable drawable = new BitmapDrawable(bmp);
		Bitmap bitmap = CommonUtil.drawableToBitmap(drawable); 
		System.out.println("bitmap--"+bitmap);
		// The millisecond timestamp gives each submit its own file name, so an earlier PNG is not
		// overwritten.
		String filePath = CommonUtil.saveBitmapToSD("tmp_"+System.currentTimeMillis()+".png", bitmap);
		System.out.println("filePath---"+filePath);
		fileList.add(new File(filePath));
		//获取请求参数
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		
		Log.v("request", "请求参数---" + param);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("json", JSON.toJSONString(param));
		
		// With the single clipped file the body part is named "file0"; a second file would be
		// "file1", and so on.
		for(int i = 0; i < fileList.size(); i++) {
			params.addBodyParameter("file"+i, fileList.get(i));
		}
		
		HttpUtil.uploadMethod("user/userIconUpload", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				progressDialog.dismiss();
				btnSubmit.setOnClickListener(HeadCutActivity.this);
				Log.v("arg0", "arg0----"+arg0.result);
				// checkResultNoHint only decides success here; the else branch calls checkResult
				// to show the server's error to the user.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
					progressDialog.dismiss();
					Toast.makeText(mContext, "修改成功！", Toast.LENGTH_LONG).show();
					String user_icon = JSON.parseObject(arg0.result).getString("user_icon");// 获取上传成功后的头像
	    			userInfo.setUser_icon(user_icon);
	    			dbUtil.updateObj(userInfo);// 更新用户头像
					// The caller gets the local PNG path, while the server path from "user_icon"
					// goes only into the stored user record.
					setResult(RESULT_OK, new Intent().putExtra("filePath", filePath));
					finish();
				}else {
					// 错误提示以及后续的处理
					HttpUtil.checkResult(mContext, JSON.parseObject(arg0.result));
				}
				
			}
			
			// On a transport failure the button is attached again and a dialog asks the user to
			// try later.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				btnSubmit.setOnClickListener(HeadCutActivity.this);
				new CustomDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("修改失败，请稍后再试")
				.setPositiveButton("关 闭",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
			
			@Override
	        public void onLoading(long total, long current, boolean isUploading) {
	            super.onLoading(total, current, isUploading);
	        }
			
		});
	}
	
	private void initView() {
		ivImg = (ImageView) this.findViewById(R.id.iv_img);
		
		btnSubmit = (Button) this.findViewById(R.id.submit_btn);
		
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// Only the first entry of the array is used as the image to frame.
		String[] selectImages = getIntent().getStringArrayExtra("selectImage");
		
        mClipImageLayout.setImage(selectImages[0]);
        
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn: //提交
			submitCutPic();
			break;
		default:
			break;
		}
	}
	
}
