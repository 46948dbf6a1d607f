/*
 * Rotates a door button and slides a content panel in when the screen opens, then closes the
 * screen on the next tap. onCreate runs initOpenDoor once, which flips openDoor, rotates the
 * button and passes the new state to openOrCloseContent. Each click clears the running rotation
 * and calls initOpenDoor again.
 */
package com.ct.apps.neighbor.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OpenDoorActivity extends BaseActivity  {
	
	@ViewInject(R.id.opendoor_btn)
	public ImageView openDoor_btn;    //开门按钮
	
	@ViewInject(R.id.content_layout)
	public RelativeLayout content_layout;  //内容布局

	/**
	 * False until the first initOpenDoor call in onCreate sets it true. The next toggle sets it
	 * back to false and ends the activity.
	 */
	private boolean openDoor = false;//当前开门是否被按下

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendoor);
		ViewUtils.inject(this);
		isCheckAuth();
		initOpenDoor();
	}

	public void initOpenDoor() {
		float fromDegrees;
		float toDegrees;
		if (openDoor) {
			fromDegrees = -90f;
			toDegrees = 0f;
			openDoor = false;
		} else {
			fromDegrees = 0f;
			toDegrees = -90f;
			openDoor = true;
		}
		openOrCloseContent(openDoor);
		// Rotates about the button's centre over 200 ms. setFillAfter keeps the final angle, e.g.
		// -90 degrees after opening, instead of snapping back.
		Animation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(200);
		rotateAnimation.setFillAfter(true);
		openDoor_btn.startAnimation(rotateAnimation);
	}
	
	@OnClick(R.id.opendoor_btn)
	public void clickOpenDoor(View view){
		openDoor_btn.clearAnimation();
		initOpenDoor();
	}
	
	/**
	 * 打开或关闭内容布局
	 * @param flag
	 */
	public void openOrCloseContent(boolean flag){
		// Clearing first stops a half-finished slide before the other one starts.
		content_layout.clearAnimation();
		if(flag){
			// 加载动画  
			Animation openAnim = AnimationUtils.loadAnimation(this, R.anim.open_bottom_top);
			// 启动动画  
			content_layout.startAnimation(openAnim);
			openAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {
					content_layout.setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation arg0) {}
				public void onAnimationEnd(Animation arg0) {}
			});
		} else {
			Animation closeAnim = AnimationUtils.loadAnimation(this, R.anim.close_top_down);
			content_layout.startAnimation(closeAnim);
			closeAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation arg0) {}
				public void onAnimationRepeat(Animation arg0) {}
				// Hiding the panel and finishing wait for the slide-out to end, so closing the
				// panel always closes this screen.
				public void onAnimationEnd(Animation arg0) {
					content_layout.setVisibility(View.GONE);
					finish();
				}
			});
		}
	}

}
