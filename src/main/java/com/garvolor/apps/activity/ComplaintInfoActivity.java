/*
 * Shows one complaint's details: its type, time, text, status, handling result and up to three
 * pictures. onCreate fills the complaint fields from one of two sources, chosen by the msg_type
 * extra. One source is a stored Complaint looked up by the model id; the other is a set of
 * individual extras put by the list screen. initView then renders those fields. Each picture is
 * downloaded into a cache file, and when its download returns it is loaded into the matching
 * ImageView.
 */
package com.garvolor.apps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.Complaint;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 投诉详情页面
 * 
 */
public class ComplaintInfoActivity extends BaseActivity {

	private static final String URL_COMPLAINT_DETAIL = "complaint/queryComplaint";

	@ViewInject(R.id.complaint_type_text)
	private TextView complaint_type_text;
	@ViewInject(R.id.complaint_content_edit)
	private TextView complaint_content_edit;
	@ViewInject(R.id.complaint_time_text)
	private TextView complaint_time_text;
	@ViewInject(R.id.complaint_status)
	private TextView complaint_status;
	@ViewInject(R.id.complaint_result)
	private TextView complaint_result;
	@ViewInject(R.id.complaint_image1)
	private ImageView complaint_image1;
	@ViewInject(R.id.complaint_image2)
	private ImageView complaint_image2;
	@ViewInject(R.id.complaint_image3)
	private ImageView complaint_image3;

	@ViewInject(R.id.close_btn)
	private CustomButton close_btn;

	/**
	 * Built in initView so that the i-th picture URL maps to images[i]; the download callbacks
	 * reach their view through this array.
	 */
	private ImageView[] images;
	
	private int complaint_id;
	private int community_id;
	private int user_id;
	private int status;
	private String complaint_content = "";
	private int complaint_type;
	private String complaint_url = "";
	private String create_time;
	private String user_name = "";
	private String user_phone = "";
	private String result = "";
	
	private int msg_type;

	/**
	 * Indexed by complaint_type minus one, so type 1 shows the first label and type 9 the last;
	 * complaint_type must lie in 1..9.
	 */
	private String[] complaintTypeArr = { "服务", "客服","噪音", "物业",
			"维修", "简洁", "安全", "安保", "其他" };

	private final String mPageName = "ComplaintInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintinfo);
		initHeader("投诉详情", false);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		// A positive msg_type means the screen got a stored record id in the model extra instead
		// of full field extras; zero, the default, takes the extras path.
		msg_type = intent.getIntExtra("msg_type", 0);

		if (msg_type > 0) {
			int model = intent.getIntExtra("model", 0);
			if (model > 0) {
				// Looks up the stored record by the model id and copies every field. create_time
				// is formatted with type 1 so it matches the already formatted string the list
				// screen passes.
				Complaint comp = dbUtil.findById(Complaint.class, model);
				complaint_id = comp.getComplaint_id();
				community_id = comp.getCommunity_id();
				user_id = comp.getUser_id();
				status = comp.getStatus();
				complaint_content = comp.getComplaint_content();
				complaint_type = comp.getComplaint_type();
				complaint_url = comp.getComplaint_url();
				create_time = CommonUtil.formatDateByType(comp.getCreate_time(), 1);
				user_name = comp.getUser_name();
				user_phone = comp.getUser_phone();
				result = comp.getResult();
			} else {
				// With no record id, only a dialog is shown, and onCreate returns before initView,
				// so the views keep their layout defaults. Both buttons only dismiss the dialog.
				new CustomDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("非常抱歉，未查询到对应的投诉信息")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
				return;
			}
		} else {
			// The list screen passes all of these extras except user_name and user_phone, so those
			// two end as null on this path.
			complaint_id = intent.getIntExtra("complaint_id", 0);
			community_id = intent.getIntExtra("community_id", 0);
			user_id = intent.getIntExtra("user_id", 0);
			status = intent.getIntExtra("status", 0);
			complaint_content = intent.getStringExtra("complaint_content");
			complaint_type = intent.getIntExtra("complaint_type", -1);
			complaint_url = intent.getStringExtra("complaint_url");
			create_time = intent.getStringExtra("create_time");
			user_name = intent.getStringExtra("user_name");
			user_phone = intent.getStringExtra("user_phone");
			result = intent.getStringExtra("result");
		}
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ComplaintInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ComplaintInfoActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		
		images = new ImageView[] {complaint_image1,complaint_image2,complaint_image3};
		complaint_type_text.setText("投诉类型："+complaintTypeArr[complaint_type-1]);
		complaint_time_text.setText("投诉时间："+create_time);
		complaint_content_edit.setText(complaint_content);
		// Status 1 means sent, 2 accepted and 3 finished; any other value shows only the prefix.
		String statusStr = "";
		if (status == 1) {
			statusStr = "您的投诉已经发出";
		} else if (status == 2) {
			statusStr = "您的投诉已经受理";
		} else if (status == 3) {
			statusStr = "您的投诉已经处理完成";
		}
		complaint_status.setText("当前状态："+statusStr);
		// The result line is hidden when result is null or the empty string.
		if (result != null && !"".equals(result)) {
			complaint_result.setText("处理结果："+result);
		} else {
			complaint_result.setVisibility(View.GONE);
		}
		// 图片地址以分号分隔，逐个下载到缓存后显示
		if(complaint_url != null && !"".equals(complaint_url)){
			String[] urlArr = complaint_url.split(";");
			for(int i=0;i<urlArr.length;i++){
				String url = urlArr[i];
				System.out.println("url----"+url);
				// The cache name joins the complaint id and the picture index as text, e.g.
				// complaint 12, picture 0 gives 120.png under COMPLAINT_CACHE.
				final String path = Constants.COMPLAINT_CACHE+complaint_id+i+".png";
				// Copied into a final local so each asynchronous callback targets its own
				// ImageView, whatever order the downloads finish in.
				final int index = i;
				HttpUtil.downFile(url, path, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = responseInfo.result;
						// Loads from the local cache path rather than the URL, so the view shows
						// the downloaded copy; if the file is absent nothing is displayed.
						if (file.exists()) {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, images[index]);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed download is only logged, and the matching ImageView keeps what
						// the layout gave it.
						error.printStackTrace();
						Log.v("MyFragment", "投诉图片下载失败");
					}

				});
			}
			
			
		}
	}

	/**
	 * Bound to the close button through the annotation when ViewUtils.inject runs; it finishes the
	 * activity and returns to the caller.
	 */
	@OnClick({ R.id.close_btn })
	public void close(View view) {
		finish();
	}

}
