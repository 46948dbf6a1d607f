/*
 * Lets the user crop a chosen picture and upload the crop as their new avatar. onCreate loads the
 * user data, gives the crop layout the first path from the "selectImage" extra and binds the
 * submit button. Submitting clips the bitmap, saves it as a timestamped PNG and posts it as a
 * multipart upload to "user/userIconUpload", with user_id in a JSON query parameter. When the
 * response passes checkResultNoHint, the returned icon is stored in the local user record and the
 * page closes. Both callbacks put the button listener back.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.ClipImageLayout;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户更改头像页面
 * 
 */
public class HeadCutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the picture being cropped; clip() returns the selected area as the bitmap that gets
	 * uploaded.
	 */
	private ClipImageLayout mClipImageLayout;
	private Button btnSubmit;
	private ImageView ivImg;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_cut);
		getUserData(false);
		initView();
		initEvent();
	}

	private void initEvent() {
		btnSubmit.setOnClickListener(this);
	}

	/**
	 * 提交裁剪的头像数据
	 */
	private void submitCutPic() {
		// Detaching the listener stops repeat taps from starting a second upload while one is in
		// flight; onSuccess and onFailure both reattach it.
		btnSubmit.setOnClickListener(null);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		List<File> fileList = new ArrayList<File>();
		Bitmap bmp = mClipImageLayout.clip();
		// The clipped bitmap goes through a drawable and back through CommonUtil before it is
		// written to storage.
		Drawable drawable = new BitmapDrawable(bmp);
		Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);
		System.out.println("bitmap--" + bitmap);
		// The name carries the current time in milliseconds, for example tmp_1700000000000.png, so
		// each submit writes a new file.
		String filePath = CommonUtil.saveBitmapToSD("tmp_"
				+ System.currentTimeMillis() + ".png", bitmap);
		System.out.println("filePath---" + filePath);
		fileList.add(new File(filePath));

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		Log.v("request", "请求参数---" + param);
		RequestParams params = new RequestParams();
		// The user id travels as a JSON string in the query, for example json={"user_id":"12"},
		// while the image goes in the body.
		params.addQueryStringParameter("json", JSON.toJSONString(param));
		// Body parts are named file0, file1 and so on by list index; with one cropped image only
		// file0 is sent.
		for (int i = 0; i < fileList.size(); i++) {
			params.addBodyParameter("file" + i, fileList.get(i));
		}
		HttpUtil.uploadMethod("user/userIconUpload", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progressDialog.dismiss();
						btnSubmit.setOnClickListener(HeadCutActivity.this);
						Log.v("arg0", "arg0----" + arg0.result);

						// Only a result accepted here changes anything; otherwise the page stays
						// open with the button usable again.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							progressDialog.dismiss();
							Toast.makeText(mContext, "修改成功！",
									Toast.LENGTH_LONG).show();
							// The response is parsed a second time to read the new icon value
							// returned by the server.
							String user_icon = JSON.parseObject(arg0.result)
									.getString("user_icon");
							userInfo.setUser_icon(user_icon);
							// Writes the updated user record back through dbUtil so the new icon
							// is kept locally.
							dbUtil.updateObj(userInfo);
							Log.e("rr",
									"user_icon-------------------"
											+ userInfo.getUser_icon());
							finish();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						btnSubmit.setOnClickListener(HeadCutActivity.this);
						// Upload failures leave the page open and show a dialog whose only button
						// closes it.
						new CustomDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage("修改失败，请稍后再试")
								.setPositiveButton("关 闭",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// 进度回调
						super.onLoading(total, current, isUploading);

					}

				});

	}

	/**
	 * 初始化
	 */
	private void initView() {
		ivImg = (ImageView) findViewById(R.id.iv_img);
		btnSubmit = (Button) findViewById(R.id.submit_btn);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		// Only the first path in the "selectImage" extra is used.
		String[] images = getIntent().getStringArrayExtra("selectImage");
		mClipImageLayout.setImage(images[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the submit button is registered with this listener.
		case R.id.submit_btn: // 提交头像
			submitCutPic();
			break;
		default:
			break;
		}
	}
}
