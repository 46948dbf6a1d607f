/*
 * Shows a sliding panel opened and closed by a rotating button. The openDoor flag starts false, so
 * the initOpenDoor call in onCreate flips it to true, turns the button from 0 to -90 degrees and
 * slides the panel in. A tap flips it back, turns the button to 0, plays the closing slide, and
 * finishes the activity when that slide ends. The screen therefore handles one open and one close.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 门闸
 */
public class OpenDoorActivity extends BaseActivity {
	
	private final String mPageName = "OpenDoorActivity";
	
	@ViewInject(R.id.content_layout)
	public RelativeLayout content_layout;

	@ViewInject(R.id.opendoor_btn)
	public ImageView openDoor_btn;

	/**
	 * True while the panel is open; initOpenDoor inverts it before animating.
	 */
	private boolean openDoor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendoor);
		
		ViewUtils.inject(this);
		
		isCheckAuth();	//检查登录状态
		
		initOpenDoor();
		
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


	public void initOpenDoor() {
		float fromDegrees = 0;  
        float toDegrees = -90;  
		// Both branches set the angles, so the defaults above are always replaced.
		if (openDoor) {
			fromDegrees = -90;  
            toDegrees = 0;  
			openDoor = false;
		} else {
			fromDegrees = 0;  
            toDegrees = -90;  
			openDoor = true;
		}
		
		// Called after the flip, so true plays the opening slide and false the closing one.
		openOrCloseContent(openDoor);
		
		// Pivots at half the button's width and height, so it spins about its centre; fill-after
		// holds the end angle.
		Animation mAnim = new RotateAnimation(fromDegrees, toDegrees,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 将动画效果设置成一个线性效果
		mAnim.setInterpolator(new LinearInterpolator());
		// 动画持续时间
		mAnim.setDuration(200);
		// 如果为true，则动画停止后将保留最后一帧画面，反之将还原到初始状态
		mAnim.setFillAfter(true);
		openDoor_btn.startAnimation(mAnim);
	}

	@OnClick(R.id.opendoor_btn)
	public void clickOpenDoor(View v) {
		// Drops the held end frame; the next rotation starts from the angle where the last one
		// ended.
		openDoor_btn.clearAnimation();
		initOpenDoor();
	}
	
	
	/**
	 * @Description:  根据传入flag判断要进行打开动画还是关闭动画
	 */
	public void openOrCloseContent(boolean flag) {

		content_layout.clearAnimation();
		if (flag) {
			//打开动画
			Animation mAnim = AnimationUtils.loadAnimation(this,R.anim.open_bottom_top);
			content_layout.startAnimation(mAnim);
			mAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Made visible as the slide begins so the panel is drawn while it moves in.
					content_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

		} else {

			//关闭动画
			Animation mAnim = AnimationUtils.loadAnimation(this,R.anim.close_top_down);
			content_layout.startAnimation(mAnim);
			mAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					//将布局隐藏
					content_layout.setVisibility(View.GONE);
					// Closing always ends the screen, so a closed panel is never shown again.
					OpenDoorActivity.this.finish();
				}
			});
		}
	}

}
