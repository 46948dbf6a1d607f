/*
 * Shows one repair request with its progress steps, up to three photos and the user's rating, and
 * lets the user submit a rating. onCreate fills the shared fields in one of two ways: if msg_type
 * is positive it reads a locally stored Repairs row by the "model" id, otherwise it reads intent
 * extras. It then calls initView, initProgress and getRepairComment in that order. The submit
 * button's enabled state is set by each step in turn: initView disables it, initProgress enables
 * it for status 3, and the later comment reply disables it again if a comment already exists.
 * submit posts the rating and closes the screen once the server accepts it.
 */
package com.ct.apps.neighbor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.Repairs;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.util.ViewUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RepairInfoActivity extends BaseActivity {
	
	@ViewInject(R.id.repair_content_text)
	private TextView repair_content_text;
	@ViewInject(R.id.repair_time_text)
	private TextView repair_time_text;
	//报修进度
	@ViewInject(R.id.repair_status_content)
	private TextView repair_status_content;
	@ViewInject(R.id.repair_status_text)
	private TextView repair_status_text;
	/**
	 * Each progress row pairs a content text with a marker text; initProgress sets the marker's
	 * background and colour.
	 */
	@ViewInject(R.id.repair_status1_content)
	private TextView repair_status1_content;
	@ViewInject(R.id.repair_status1_text)
	private TextView repair_status1_text;
	@ViewInject(R.id.repair_status2_content)
	private TextView repair_status2_content;
	@ViewInject(R.id.repair_status2_text)
	private TextView repair_status2_text;
	@ViewInject(R.id.repair_status3_content)
	private TextView repair_status3_content;
	@ViewInject(R.id.repair_status3_text)
	private TextView repair_status3_text;
	
	@ViewInject(R.id.repair_image1)
	private ImageView repair_image1;
	@ViewInject(R.id.repair_image2)
	private ImageView repair_image2;
	@ViewInject(R.id.repair_image3)
	private ImageView repair_image3;
	
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	
	@ViewInject(R.id.ratingBar_text)
	private TextView ratingBar_text;
	
	@ViewInject(R.id.evaluate_content)
	private EditText evaluate_content;
	
	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;
	
	/**
	 * Order matches the index of each URL in picture_url, so the i-th downloaded picture goes into
	 * images[i].
	 */
	private ImageView[] images;
	
	private float rating;
	
	private int repairs_id;
	private int repairs_people_id;
	private int community_id;
	private int user_id;
	/**
	 * Progress code read by initProgress: 1 to 4 each redraw the rows, and any other value leaves
	 * them as laid out.
	 */
	private int status;
	private String repairs_title;
	private String repairs_content;
	private String picture_url;
	private String start_time;
	private String end_time;
	private String create_time;
	private String complete_time;
	private String repairs_people_name;
	private String repairs_people_phone;
	
	/**
	 * A positive value makes onCreate load the record from the local database instead of from the
	 * extras.
	 */
	private int msg_type;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repairinfo);
        initHeader("报修详情", false);
        // Must run before any view field is used, so it comes before initView and initProgress.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        msg_type=intent.getIntExtra("msg_type",0);
        if(msg_type>0){
        	// Row id passed to dbUtil.findById; when it is 0 the lookup is skipped and every field
        	// keeps its default (ids 0, strings null).
        	int  model=intent.getIntExtra("model",0);
        	if(model>0){
        		Repairs 	repairs=dbUtil.findById(Repairs.class, model);
        		repairs_id=repairs.getRepairs_id();
        		community_id=repairs.getCommunity_id();
        		user_id=repairs.getUser_id();
        		repairs_title=repairs.getRepairs_title();
        		repairs_content=repairs.getRepairs_content();
        		picture_url=repairs.getPicture_url();
        		// Times are formatted with type 1, the same format RepairListActivity uses for its
        		// extras, so both paths give the same strings.
        		start_time=CommonUtil.formatDateByType(repairs.getStart_time(), 1);
        		end_time=CommonUtil.formatDateByType(repairs.getEnd_time(), 1);
        		repairs_people_id=repairs.getRepairs_people_id();
        		repairs_people_name=repairs.getRepairs_people_name();
        		repairs_people_phone=repairs.getRepairs_people_phone();
        		complete_time=CommonUtil.formatDateByType(repairs.getComplete_time(), 1);
        		create_time=CommonUtil.formatDateByType(repairs.getCreate_time(), 1);
        		status=repairs.getStatus();
        	}
        } else {
        	repairs_id = intent.getIntExtra("repairs_id", 0);
    		repairs_people_id = intent.getIntExtra("repairs_people_id", 0);
    		community_id = intent.getIntExtra("community_id", 0);
    		user_id = intent.getIntExtra("user_id", 0);
    		status = intent.getIntExtra("status", 0);
    		
    		repairs_title = intent.getStringExtra("repairs_title");
    		repairs_content = intent.getStringExtra("repairs_content");
    		picture_url = intent.getStringExtra("picture_url");
    		start_time = intent.getStringExtra("start_time");
    		end_time = intent.getStringExtra("end_time");
    		create_time = intent.getStringExtra("create_time");
    		complete_time = intent.getStringExtra("complete_time");
    		
    		repairs_people_name = intent.getStringExtra("repairs_people_name");
    		repairs_people_phone = intent.getStringExtra("repairs_people_phone");
        }
		// Order matters: initView disables the button before initProgress may enable it, and
		// getRepairComment replies asynchronously, so it can disable it afterwards.
		initView();
		initProgress();
		getRepairComment();
	}
	
	private void getRepairComment() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("repairs_id", String.valueOf(repairs_id));
		// The reply arrives later on the callback, after onCreate has returned.
		HttpUtil.callService("comment/CommentParticulars", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.v("HttpUtil", "返回参数---" + response.result);
				// The comment is handled only when checkResultNoHint returns true; otherwise the
				// form stays as initProgress left it.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(response.result))) {
					JSONObject commentObj = JSON.parseObject(response.result).getJSONObject("comment");
					// An existing comment turns the form read-only: the box cannot take focus or
					// show a cursor, the button is disabled, and a text score replaces the rating
					// bar.
					if (commentObj != null) {
						evaluate_content.setCursorVisible(false);// 设置输入框中的光标不可见
						evaluate_content.setFocusable(false);// 无焦点
						evaluate_content.setFocusableInTouchMode(false);// 触摸时也得不到焦点
						submit_btn.setEnabled(false);
						evaluate_content.setText(commentObj.getString("comment_content"));
						// comment_level is shown exactly as returned, with "分" appended.
						ratingBar_text.setText(commentObj.getString("comment_level") + "分");
						ratingBar_text.setVisibility(View.VISIBLE);
						ratingBar.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	private void initProgress() {
		// The status checks are separate ifs, but the values are distinct, so at most one branch
		// runs.
		if (status == 1) {
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status_text, R.color.label_text_green_color);
			repair_status1_content.setText("正在分配维修人员，请稍候……");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress2);
			ViewUtil.setTextColor(this, repair_status1_text, R.color.orange);
		}
		if (status == 2) {
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status_text, R.color.label_text_green_color);
			repair_status1_content.setText("已分配维修人员（" + repairs_people_name + ":" + repairs_people_phone + "）");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status1_text, R.color.label_text_green_color);
			repair_status2_content.setText("维修人员维修中……");
			repair_status2_text.setBackgroundResource(R.drawable.repair_progress2);
			ViewUtil.setTextColor(this, repair_status2_text, R.color.orange);
		}
		if (status == 3) {
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status_text, R.color.label_text_green_color);
			repair_status1_content.setText("已分配维修人员（" + repairs_people_name + repairs_people_phone + "）");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status1_text, R.color.label_text_green_color);
			repair_status2_content.setText("维修完成");
			repair_status2_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status2_text, R.color.label_text_green_color);
			repair_status3_content.setText("请您对本次服务进行评价");
			repair_status3_text.setBackgroundResource(R.drawable.repair_progress2);
			ViewUtil.setTextColor(this, repair_status3_text, R.color.orange);
			// Status 3 is the only state in which initProgress enables rating.
			submit_btn.setEnabled(true);
		}
		if (status == 4) {
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status_text, R.color.label_text_green_color);
			repair_status1_content.setText("已分配维修人员（" + repairs_people_name + repairs_people_phone + "）");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status1_text, R.color.label_text_green_color);
			repair_status2_content.setText("维修完成");
			repair_status2_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status2_text, R.color.label_text_green_color);
			repair_status3_content.setText("评价完成");
			repair_status3_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this, repair_status3_text, R.color.label_text_green_color);
			submit_btn.setEnabled(false);
		}
	}
	
	private void initView() {
		// Starts disabled so that only initProgress's status 3 branch can enable it.
		submit_btn.setEnabled(false);
		images = new ImageView[]{repair_image1, repair_image2, repair_image3};
		repair_content_text.setText("报修内容：" + repairs_content);
		repair_time_text.setText("预约时间：" + create_time);
		//下载报修图片
		if (!TextUtils.isEmpty(picture_url)) {
			// picture_url holds several URLs separated by ";"; each one is downloaded to its own
			// cache file named from repairs_id followed by its index.
			String[] urls = picture_url.split(";");
			for (int i = 0; i < urls.length; i++) {
				final String url = urls[i];
				System.out.println("url----" + url);
				// Copied into finals so the anonymous callback can use them after the loop has
				// moved on.
				final int index = i;
				final String path = Constants.REPAIR_CACHE + repairs_id + i + ".png";
				HttpUtil.downFile(url, path, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						// The picture is loaded into its slot only if the downloaded file exists.
						if (response.result.exists()) {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, images[index]);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.v("MyFragment", "报修图片下载失败");
					}
				});
			}
		}
	}
	
	@OnClick(R.id.submit_btn)
	public void submit(View v) {
		// Disabled at once so repeated taps don't send twice. It is re-enabled on a zero rating or
		// a network failure, but stays disabled if the server reply fails checkResultNoHint.
		submit_btn.setEnabled(false);
		rating = ratingBar.getRating();
		String evaluateContentStr = evaluate_content.getText().toString();
		if (rating == 0) {
			Toast.makeText(mContext, "请对本次服务进行评分，谢谢", Toast.LENGTH_SHORT).show();
			submit_btn.setEnabled(true);
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("repairs_id", String.valueOf(repairs_id));
			// Doubles the star rating and truncates it: 3.5 stars gives (int)(35/5) = 7, and 4.0
			// gives 8. A rating of 0 never reaches this line.
			param.put("comment_level", String.valueOf((int)(rating * 10 / 5)));
			param.put("comment_content", evaluateContentStr);
			HttpUtil.callService("comment/addComment", JSON.toJSONString(param), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					Toast.makeText(mContext, "您的评价提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
					submit_btn.setEnabled(true);
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Log.v("HttpUtil", "返回参数---" + response.result);
					if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(response.result))) {
						Toast.makeText(mContext, "您的评价已成功提交", Toast.LENGTH_SHORT).show();
						// Closes the screen only after the server accepts the comment.
						finish();
					}
				}
			});
		}
	}
}
