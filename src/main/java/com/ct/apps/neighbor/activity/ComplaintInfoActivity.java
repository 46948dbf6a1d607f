/*
 * Shows one complaint's details: type, time, text, processing status, optional result note and up
 * to three images. Data comes either from the local database, when opened from a push message
 * (msg_type > 0, row id in "model"), or from individual Intent extras. initView then fills the
 * views and downloads each image URL into a cache file before loading it into its ImageView.
 */
package com.ct.apps.neighbor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.Complaint;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 
 *   投诉详情
 * 
 *
 */
public class ComplaintInfoActivity extends BaseActivity{
	@ViewInject(R.id.complaint_status)
	private TextView complaint_status;
	@ViewInject(R.id.complaint_time_text)
	private TextView complaint_time_text;
	@ViewInject(R.id.complaint_type_text)
	private TextView complaint_type_text;
	@ViewInject(R.id.complaint_result)
	private TextView complaint_result;//处理结果
	@ViewInject(R.id.complaint_image1)
	private ImageView complaint_image1;
	@ViewInject(R.id.complaint_image2)
	private ImageView complaint_image2;
	@ViewInject(R.id.complaint_image3)
	private ImageView complaint_image3;
	@ViewInject(R.id.complaint_content_edit)
	private TextView complaint_content_edit;
	@ViewInject(R.id.close_btn)
	private CustomButton close_btn;
	
	private ImageView[] images;
	/**
	 * Indexed by complaint_type - 1, so type 1 shows the first entry and type 9 the last.
	 */
	private String[] complaintTypeArr = {"服务","客服","噪音","物业","维修","简洁","安全","安保","其他"};
	private String complaint_content  = "";
	private int complaint_type;
	private String create_time;
	private String complaint_url = "";
	private int community_id;
	private int complaint_id;
	private int msg_type;
	private int status;
	private int user_id;
	//用户手机号
	private String user_phone = "";
	//用户姓名
	private String user_name = "";
	//结果说明
	private String result = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintinfo);
		initHeader("投诉详情", false);
		ViewUtils.inject(this);
		//接收投诉信息对象
		Intent intent = getIntent();
		// 是否消息推送 0为不是 大于0为是
		msg_type = intent.getIntExtra("msg_type", 0);
		// A push message carries only a database row id, so every field is read from the stored
		// Complaint; otherwise each field arrives as its own extra.
		if(msg_type > 0){
			int model = intent.getIntExtra("model", 0);
			if(model > 0){
				// In this branch the stored creation time is formatted with
				// CommonUtil.formatDateByType(..., 1), while the extras branch shows create_time
				// exactly as passed.
				Complaint complaint = dbUtil.findById(Complaint.class , model);
				//投诉id
				complaint_id = complaint.getComplaint_id();
				//社区id
				community_id = complaint.getCommunity_id();
				//用户id
				user_id = complaint.getUser_id();
				//处理状态
				status = complaint.getStatus();
				//投诉内容
				complaint_content = complaint.getComplaint_content();
				//投诉类型
				complaint_type = complaint.getComplaint_type();
				//图片url
				complaint_url = complaint.getComplaint_url();
				//创建日期
				create_time = CommonUtil.formatDateByType(complaint.getCreate_time() , 1);
				//用户姓名
				user_name = complaint.getUser_name();
				//用户手机号
				user_phone = complaint.getUser_phone();
				//处理意见
				result = complaint.getResult();
			}else{
				// With no row id the user only gets a notice dialog, and the return skips
				// initView, so the views keep their layout defaults.
				new CustomDialog.Builder(mContext).setTitle("提示")
				.setMessage("非常抱歉，未查询到对应的投诉信息")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
				return;
			}
		}else{
			//投诉id
			complaint_id = intent.getIntExtra("complaint_id", 0);
			//社区id
			community_id = intent.getIntExtra("community_id", 0);
			//用户id
			user_id = intent.getIntExtra("user_id", 0);
			//处理状态
			status = intent.getIntExtra("status", 0);
			//投诉内容
			complaint_content = intent.getStringExtra("complaint_content");
			//投诉类型
			complaint_type = intent.getIntExtra("complaint_type",-1);
			//图片url
			complaint_url = intent.getStringExtra("complaint_url");
			//创建日期
			create_time = intent.getStringExtra("create_time");
			//用户姓名
			user_name = intent.getStringExtra("user_name");
			//用户手机号
			user_phone = intent.getStringExtra("user_phone");
			//处理意见
			result = intent.getStringExtra("result");
		}
		// Runs only after every field is filled from one of the two sources.
		initView();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		// The array order maps the i-th image URL to the i-th ImageView.
		images = new ImageView[]{complaint_image1 , complaint_image2 , complaint_image3};
		//投诉类型
		complaint_type_text.setText("投诉类型：" + complaintTypeArr[complaint_type - 1]);
		//投诉时间
		complaint_time_text.setText("投诉时间：" + create_time);
		//投诉内容
		complaint_content_edit.setText(complaint_content);
		//投诉状态
		String statusStr = "";
		// Status 1, 2 and 3 mean sent, accepted and completed; any other value leaves the text
		// after the label empty.
		if(status == 1){
			statusStr = "您的投诉已经发出";
		}else if(status == 2){
			statusStr = "您的投诉已经受理";
		}else if(status == 3){
			statusStr = "您的投诉已经处理完成";
		}
		complaint_status.setText("当前状态：" + statusStr);
		//处理意见
		if(result != null && !"".equals(result)){
			// With no result note, the whole line is hidden instead of showing an empty label.
			complaint_result.setText("处理结果：" + result);
		}else{
			complaint_result.setVisibility(View.GONE);
		}
		//图片地址
		if(!"".equals(complaint_url)){
			//解析图片地址
			String[] urls = complaint_url.split(";");
			// URLs are separated by ";" and each is downloaded on its own.
			for(int i = 0 ; i < urls.length ; i++){
				String url = urls[i];
				System.out.println("url----" + url);
				// The cache name joins the id and index as text, so complaint 12 with image 0
				// becomes COMPLAINT_CACHE + "120.png".
				final String path = Constants.COMPLAINT_CACHE + complaint_id + i + ".png";
				// A final copy of i so the asynchronous callback targets the right ImageView.
				final int index = i;
				//下载图片
				HttpUtil.downFile(url, path, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// The image is loaded from the local path only if the downloaded file
						// exists; failures are just logged, and the slot keeps its default.
						if(arg0.result.exists()){
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, images[index]);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Log.v("MyFragment" , "投诉图片下载失败");
					}
					
				});
			}
		}
	}
	
	/**
	 * 关闭页面
	 * @param v
	 */
	@OnClick(R.id.close_btn)
	public void close(View v) {
		// Closes the screen without returning a result.
		finish();
	}
}
