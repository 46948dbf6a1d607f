/*
 * Shows one repair request's details and progress, and lets the user rate the finished repair.
 * onCreate fills the request fields in one of two ways: from a locally stored Repairs row when
 * msg_type is positive, or otherwise from intent extras. It then draws the content and images,
 * marks the progress steps for the status, and asks the server for an existing comment. The steps
 * run in that order because initView disables the submit button, initProgress re-enables it only
 * for status 3, and the comment reply can disable it again after it arrives. Submitting sends the
 * rating and text, then closes the screen once the server accepts them.
 */
package com.garvolor.apps.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.Repairs;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.garvolor.apps.util.ViewUtil;
import com.garvolor.apps.view.CustomButton;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RepairInfoActivity extends BaseActivity{
	
	private final String mPageName = "RepairInfoActivity";
	/**
	 * A positive value means the details come from the local database through the "model" extra;
	 * zero, the default when the extra is missing, means every field is read from its own extra.
	 */
	private int msg_type;
	/**
	 * initProgress reads this: each of the values 1 to 4 marks the steps up to its own as done,
	 * and any other value changes no step.
	 */
	private int status;
	private int community_id;
	private int user_id;
	private String repairs_title;
	private String repairs_content;
	private String picture_url;
	private String start_time;
	private String end_time;
	private String create_time;
	private String complete_time;
	private int repairs_id;
	private int repairs_people_id;
	private String repairs_people_name;
	private String repairs_people_phone;
	/**
	 * Star value read from the RatingBar when submit is pressed; zero is refused.
	 */
	private float rating;
	@ViewInject(R.id.evaluate_content)
	private EditText evaluate_content;
	/**
	 * Built in initView in layout order, so the picture at position i in picture_url is shown in
	 * images[i].
	 */
	private ImageView[] images;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.ratingBar_text)
	private TextView ratingBar_text;
	@ViewInject(R.id.repair_status_content)
	private TextView repair_status_content;
	@ViewInject(R.id.repair_status_text)
	private TextView repair_status_text;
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
	@ViewInject(R.id.repair_content_text)
	private TextView repair_content_text;
	@ViewInject(R.id.repair_time_text)
	private TextView repair_time_text;
	@ViewInject(R.id.repair_image1)
	private ImageView repair_image1;
	@ViewInject(R.id.repair_image2)
	private ImageView repair_image2;
	@ViewInject(R.id.repair_image3)
	private ImageView repair_image3;
	@ViewInject(R.id.submit_btn)
	private CustomButton submit_btn;
	/**
	 * Relative service paths passed to HttpUtil.callService with a JSON body.
	 */
	private static final String URL_ADD_REPAIR_COMMENT = "repair/addComment";
	private static final String URL_REPAIR_COMMENT = "repair/queryRepairComment";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repairinfo);
		
		initHeader("报修详情", false);
		
		// Runs after setContentView because the annotated fields are looked up in the inflated
		// layout, and before initView and the other steps, which touch those fields.
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		msg_type = intent.getIntExtra("msg_type", 0);
		
		if(msg_type > 0){
			int model = intent.getIntExtra("model", 0);
			if(model>0)
			{
				// Looks up the row by the "model" key. It expects a stored row; RepairListActivity
				// writes these rows each time it loads the list. Dates are formatted with type 1,
				// the same format the list passes as extras, so both branches give the same
				// strings.
				Repairs repairs = dbUtil.findById(Repairs.class, model);
				repairs_id = repairs.getRepair_id();
				community_id = repairs.getCommunity_id();
				user_id = repairs.getUser_id();
				repairs_title = repairs.getRepair_title();
				repairs_content = repairs.getRepair_content();
				picture_url = repairs.getPicture_url();
				start_time = CommonUtil.formatDateByType(repairs.getBegin_time(), 1);
				end_time = CommonUtil.formatDateByType(repairs.getEnd_time(), 1);
				repairs_people_id = repairs.getRepairman_id();
				repairs_people_name = repairs.getRepairman_name();
				repairs_people_phone = repairs.getRepairman_phone();
				complete_time = CommonUtil.formatDateByType(repairs.getFinish_time(), 1);
				create_time = CommonUtil.formatDateByType(repairs.getCreate_time(), 1);
				status = repairs.getStatus();
			}
		}else {
			// Extras put by RepairListActivity's item click. Missing int extras fall back to 0 and
			// missing strings to null.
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
		
		// initView must come before initProgress so that status 3 can re-enable the button
		// initView disabled; getRepairComment is asynchronous and may disable it again later.
		initView();
		initProgress();
		getRepairComment();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Asks the server for this repair's comment by repair_id. A network failure is only printed,
	 * so the form stays editable.
	 */
	private void getRepairComment() {
		Map<String,String> param = new HashMap<String,String>();
		param.put("repair_id", String.valueOf(repairs_id));
		HttpUtil.callService(URL_REPAIR_COMMENT, JSON.toJSONString(param), new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil","返回参数---"+arg0.result);
				// checkResultNoHint judges the parsed reply, and the reply is then parsed a second
				// time to read bs_repair_comment.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
					JSONObject obj = JSON.parseObject(arg0.result);
					JSONObject commentObj = obj.getJSONObject("bs_repair_comment");
					// A stored comment makes the screen read-only: the text box can't take focus,
					// submit is off, and the RatingBar is swapped for a text score such as "8分".
					if(commentObj != null){
						evaluate_content.setCursorVisible(false);
						evaluate_content.setFocusable(false);
						evaluate_content.setFocusableInTouchMode(false);
						submit_btn.setEnabled(false);
						evaluate_content.setText( commentObj.getString("comment_content"));
						ratingBar_text.setText(commentObj.getString("comment_level") +"分");
						ratingBar_text.setVisibility(View.VISIBLE);
						ratingBar.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	/**
	 * Marks progress steps for status: finished steps get the repair_progress1 background and the
	 * green label colour, and the current step gets repair_progress2 and the theme colour.
	 */
	@SuppressLint("ResourceAsColor")
	private void initProgress() {
		// Submitted, waiting for a repairman to be assigned.
		if(status == 1){
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status_text,R.color.label_text_green_color);
			repair_status1_content.setText("正在分配维修人员，请稍候……");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress2);
			ViewUtil.setTextColor(this,repair_status1_text,R.color.theme);
		}
		// Repairman assigned and at work; the name and phone are shown in the first finished step.
		if(status == 2){
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status_text,R.color.label_text_green_color);
			repair_status1_content.setText("已分配维修人员（" + repairs_people_name + ":" + repairs_people_phone + "）");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status1_text,R.color.label_text_green_color);
			repair_status2_content.setText("维修人员维修中……");
			repair_status2_text.setBackgroundResource(R.drawable.repair_progress2);
			ViewUtil.setTextColor(this,repair_status2_text,R.color.theme);
		}
		// Repair finished; the evaluation step is current, so submit is enabled.
		if(status == 3){
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status_text,R.color.label_text_green_color);
			repair_status1_content.setText("已分配维修人员（" + repairs_people_name + repairs_people_phone + "）");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status1_text,R.color.label_text_green_color);
			repair_status2_content.setText("维修完成");
			repair_status2_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status2_text,R.color.label_text_green_color);
			repair_status3_content.setText("请您对本次服务进行评价");
			repair_status3_text.setBackgroundResource(R.drawable.repair_progress2);
			ViewUtil.setTextColor(this,repair_status3_text,R.color.theme);
			submit_btn.setEnabled(true);
		}
		// Evaluation done; every step is finished and submit stays off.
		if(status == 4){
			repair_status_content.setText("您的报修已经申请成功");
			repair_status_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status_text,R.color.label_text_green_color);
			repair_status1_content.setText("已分配维修人员（" + repairs_people_name + repairs_people_phone + "）");
			repair_status1_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status1_text,R.color.label_text_green_color);
			repair_status2_content.setText("维修完成");
			repair_status2_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status2_text,R.color.label_text_green_color);
			repair_status3_content.setText("评价完成");
			repair_status3_text.setBackgroundResource(R.drawable.repair_progress1);
			ViewUtil.setTextColor(this,repair_status3_text,R.color.label_text_green_color);
			submit_btn.setEnabled(false);
		}
	}
	
	/**
	 * Disables submit until initProgress decides, shows the content and appointment time, and
	 * starts one download per picture URL.
	 */
	private void initView() {
		submit_btn.setEnabled(false);
		images = new ImageView[] {repair_image1,repair_image2,repair_image3};
		repair_content_text.setText("报修内容：" + repairs_content);
		repair_time_text.setText("预约时间：" + start_time);
		// picture_url holds URLs joined by ';'. For example, "a;b" gives two downloads filling
		// repair_image1 and repair_image2, while null or empty skips pictures.
		if(picture_url != null && !"".equals(picture_url)){
			String[] urls = picture_url.split(";");
			for(int i=0;i<urls.length;i++){
				// Copied into a final local so the callback, which runs later, shows the picture
				// in its own ImageView.
				final int index=i;
				String url = urls[i];
				System.out.println("url----" + url);
				// The cache file name is repairs_id followed by the index, so repair 12 with
				// picture 0 is saved as REPAIR_CACHE + "120.png".
				final String path = Constants.REPAIR_CACHE + repairs_id + i + ".png";
				HttpUtil.downFile(url,path, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> result) {
						// Loads the image from the local file only after the download has produced
						// it.
						if(result.result.exists()){
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, images[index]);
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						Log.v("MyFragment", "报修图片下载失败");
					}
				});
			}
		}
	}
	
	/**
	 * Sends the user's rating and comment text for this repair.
	 */
	@OnClick(R.id.submit_btn)
	public void submit(View v){
		// Turned off at once so a second tap can't send twice; it comes back on only for a zero
		// rating or a network failure.
		submit_btn.setEnabled(false);
		rating = ratingBar.getRating();
		final String evaluateContentStr = evaluate_content.getText().toString();
		if(rating == 0){
			Toast.makeText(mContext, "请对本次服务进行评分，谢谢", Toast.LENGTH_SHORT).show();
			submit_btn.setEnabled(true);
		}else{
			Map<String,String> param = new HashMap<String,String>();
			param.put("repair_id", String.valueOf(repairs_id));
			// Doubles the star value and truncates it: 3.5 stars becomes 7 and 5 stars becomes 10.
			int temp = (int)(rating * 10 / 5);
			param.put("comment_level", String.valueOf(temp));
			param.put("comment_content", evaluateContentStr);
			HttpUtil.callService(URL_ADD_REPAIR_COMMENT, JSON.toJSONString(param), new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					arg0.printStackTrace();
					Toast.makeText(mContext, "您的评价提交失败，请稍候再试", Toast.LENGTH_SHORT).show();
					submit_btn.setEnabled(true);
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.v("HttpUtil","返回参数---"+arg0.result);
					// On success the screen closes. If the check fails, the button stays disabled.
					if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
						Toast.makeText(mContext, "您的评价已成功提交", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}
	}
}
