/*
 * Shows the "my" page: a user header with name, phone, community, room and verification label, or
 * a login prompt when no user is loaded, plus menu rows that each start another activity. onCreate
 * and onResume use the userInfo and userAddInfo fields loaded by BaseFragment and download the
 * user's avatar to a local cache file for head_image. onCreateView finds every view before
 * initTitle and initView run. onResume reloads the data and refreshes the same views, and two rows
 * appear only when the householder and verification checks pass.
 */
package com.garvolor.apps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.activity.ComplaintListActivity;
import com.garvolor.apps.activity.LockKeyActivity;
import com.garvolor.apps.activity.MyAuthenticationActivity;
import com.garvolor.apps.activity.MyCarActivity;
import com.garvolor.apps.activity.MyHouseActivity;
import com.garvolor.apps.activity.MyHousePropertyActivity;
import com.garvolor.apps.activity.OrderListActivity;
import com.garvolor.apps.activity.RepairListActivity;
import com.garvolor.apps.activity.SelectPhotoActivity;
import com.garvolor.apps.activity.SettingActivity;
import com.garvolor.apps.activity.UserInfoActivity;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MyFragment extends  BaseFragment implements View.OnClickListener {
	private final String mPageName = "MyFragment";
	private TextView user_name, user_phone, user_community, user_room;
	private TextView user_status;
	private LinearLayout title_layout;
	private LinearLayout login_layout;
	private TextView login;
	private RelativeLayout all_order_layout;
	private RelativeLayout complaint_layout;
	private RelativeLayout repair_layout;
	private RelativeLayout setting_layout;
	private RelativeLayout userinfo_layout;
	private RelativeLayout lockkey_layout;
	private RelativeLayout myhouse_layout;
	private RelativeLayout mycar_layout;
	private RelativeLayout user_authentication_layout,user_house_layout;
	private View user_authentication_line,user_house_line;
	private ImageView head_image;
	private String user_cache = Constants.USER_CACHE;
	private Activity activity;
	private File userIconFile;
	public static final int REQUEST_CODE_UPDATE_USER_ICON = 0x0001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		
		// userInfo is filled by initUserInfo inside super.onCreate, so the avatar download starts
		// here only when a user row exists.
		if(userInfo != null){
			getUserInfo();
		}
	}

	private void getUserInfo() {
		// The avatar file is named by user id: for example, user id 42 gives USER_CACHE followed
		// by 42.png.
		final String path = user_cache + userInfo.getUser_id() + ".png";// 用户头像路径
		// No download is made when the icon URL is null or empty, and head_image then keeps its
		// layout default.
		if(userInfo.getUser_icon() != null && !"".equals(userInfo.getUser_icon())){
			HttpUtil.downFile(userInfo.getUser_icon(), path, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					userIconFile = arg0.result;
					// The download can finish before onCreateView has set head_image, so the
					// callback polls for it every 20 ms. cnt rises only after a sleep completes,
					// and the wait ends once cnt passes 50, which is 51 sleeps or roughly 1 s,
					// leaving the avatar unset.
					if(userIconFile.exists()){
						int cnt = 0;
						// 等待头像控件创建，最多等待50次
						while (head_image == null) {
							try {
								Thread.sleep(20);
								cnt++;
								if (cnt > 50) {
									return;
								}
							} catch (InterruptedException e) {
								// An interrupted sleep is printed and the loop continues without
								// counting that attempt.
								e.printStackTrace();
							}
						}
						// ImageLoader用户加载本用图片
						ImageLoader imgLoader = ImageLoader.getInstance(3,
								ImageLoader.Type.LIFO);
						// The image is loaded from the saved local path rather than from the URL.
						imgLoader.loadImage(path, head_image);
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failed download is only logged, and the header keeps whatever image it
					// showed before.
					arg0.printStackTrace();
					Log.v(mPageName, "用户头像图片下载失败");
				}
			});
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		// Uses the title overload, so the header does not need userAddInfo, which may be null when
		// no user is logged in.
		initHeader(view, "我的", false);
		title_layout = (LinearLayout) view.findViewById(R.id.title_layout);
		login_layout = (LinearLayout) view.findViewById(R.id.login_layout);
		head_image = (ImageView) view.findViewById(R.id.head_image);
		head_image.setOnClickListener(this);
		user_name = (TextView) view.findViewById(R.id.user_name);
		user_phone = (TextView) view.findViewById(R.id.user_phone);
		user_community = (TextView) view.findViewById(R.id.user_community);
		user_room = (TextView) view.findViewById(R.id.user_room);
		user_status = (TextView) view.findViewById(R.id.user_status);
		login = (TextView) view.findViewById(R.id.tv_login);
		login.setOnClickListener(this);
		all_order_layout = (RelativeLayout) view
				.findViewById(R.id.all_order_layout);
		all_order_layout.setOnClickListener(this);
		complaint_layout = (RelativeLayout) view
				.findViewById(R.id.complaint_layout);
		complaint_layout.setOnClickListener(this);
		repair_layout = (RelativeLayout) view.findViewById(R.id.repair_layout);
		repair_layout.setOnClickListener(this);
		setting_layout = (RelativeLayout) view
				.findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(this);
		userinfo_layout = (RelativeLayout) view
				.findViewById(R.id.userinfo_layout);
		userinfo_layout.setOnClickListener(this);
		lockkey_layout = (RelativeLayout) view
				.findViewById(R.id.lockkey_layout);
		lockkey_layout.setOnClickListener(this);
		myhouse_layout = (RelativeLayout) view
				.findViewById(R.id.myhouse_layout);
		myhouse_layout.setOnClickListener(this);
		mycar_layout = (RelativeLayout) view.findViewById(R.id.mycar_layout);
		mycar_layout.setOnClickListener(this);
		
		user_authentication_layout = (RelativeLayout) view.findViewById(R.id.user_authentication_layout);
		user_authentication_layout.setOnClickListener(this);

		user_house_layout = (RelativeLayout) view.findViewById(R.id.user_house_layout);
		user_house_layout.setOnClickListener(this);
		
		user_authentication_line = view.findViewById(R.id.user_authentication_line);
		user_house_line = view.findViewById(R.id.user_house_line);
		
		// initTitle sizes title_layout and login_layout, and initView fills the views found above,
		// so both calls must follow the findViewById calls.
		initTitle();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same mPageName, so the two calls
		// bracket the time the page is visible.
		MobclickAgent.onPageStart(mPageName);
		// User fields are re-read on every resume and the views refilled through initView. The
		// avatar is downloaded again when a user is loaded.
		initUserInfo();
		if(userInfo != null){
			getUserInfo();
		}
		initView();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	private void initView() {
		// The user header needs both records; if either one is missing, the login prompt is shown
		// in its place.
		if (userInfo != null && userAddInfo != null) {
			login_layout.setVisibility(View.GONE);
			title_layout.setVisibility(View.VISIBLE);
			user_name.setText(userInfo.getUser_name());
			user_phone.setText(userInfo.getUser_phone());
			user_community.setText(userAddInfo.getCommunity_name());
			// Builds the room label from the building, unit and room numbers: for example, 3, 2
			// and 501 give 3栋2单元501号.
			user_room.setText(userAddInfo.getBuilding_no() + "栋"
					+ userAddInfo.getUnit_no() + "单元" + userAddInfo.getRoom_no()+"号");
			// The label reads user_status from LocalStorage, not from userInfo. A missing value
			// counts as 0 and shows 未认证, and any other value shows 认证用户.
			int status = mLocalStorage.getInt("user_status", 0);
			String statusStr = "";
			if(status == 0){
				statusStr = "[未认证]";
			}else{
				statusStr = "[认证用户]";
			}
			user_status.setText(statusStr);
		} else {
			login_layout.setVisibility(View.VISIBLE);
			title_layout.setVisibility(View.GONE);
		}
		
		
		// The authentication row and its divider line are shown only when some stored community
		// row has user_type "2".
		boolean flag = isHouseholder();
		if(flag){
			user_authentication_layout.setVisibility(View.VISIBLE);
			user_authentication_line.setVisibility(View.VISIBLE);
		}else{
			user_authentication_layout.setVisibility(View.GONE);
			user_authentication_line.setVisibility(View.GONE);
		}
		
		// This check re-queries the database and replaces userInfo; the house row and its divider
		// appear for a user_status of 0 or 1.
		boolean isAuthentication = isAuthentication();
		if(isAuthentication){
			user_house_layout.setVisibility(View.VISIBLE);
			user_house_line.setVisibility(View.VISIBLE);
		}else{
			user_house_layout.setVisibility(View.GONE);
			user_house_line.setVisibility(View.GONE);
		}

	}

	private void initTitle() {
		int width = CommonUtil.getWidthPixels(activity);
		// The header and the login prompt both get a height of one third of the screen width, so a
		// screen 1080 px wide gives 360 px. Because the heights match, swapping the two in
		// initView leaves the rows below in place.
		int titleHeight = width / 3;
		LinearLayout.LayoutParams titlelayoutparams = (LinearLayout.LayoutParams) title_layout
				.getLayoutParams();
		titlelayoutparams.height = titleHeight;

		LinearLayout.LayoutParams loginlayoutparams = (LinearLayout.LayoutParams) login_layout
				.getLayoutParams();
		loginlayoutparams.height = titleHeight;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_image:// 选择头像
			Intent album = new Intent(activity, SelectPhotoActivity.class);
			album.putExtra("mode", 0);
			startActivity(album);
			break;
		case R.id.tv_login:
			Intent login = new Intent(activity, LoginActivity.class);
			startActivity(login);
			break;
		case R.id.all_order_layout:// 我的预约
			switchActivity(OrderListActivity.class);
			break;
		case R.id.complaint_layout:// 投诉列表
			switchActivity(ComplaintListActivity.class);
			break;
		case R.id.repair_layout:// 报修列表
			switchActivity(RepairListActivity.class);
			break;
		case R.id.lockkey_layout:// 门禁钥匙
			switchActivity(LockKeyActivity.class);
			break;
		case R.id.myhouse_layout:// 我的房产
			switchActivity(MyHouseActivity.class);
			break;
		case R.id.mycar_layout:// 我的车位
			switchActivity(MyCarActivity.class);
			break;
		case R.id.userinfo_layout:// 我的账号
			intent.setClass(activity, UserInfoActivity.class);
			// Starts the account screen for a result with request code 5; when it closes, onResume
			// reloads the user data and refreshes the views.
			startActivityForResult(intent, 5);
			break;
		case R.id.user_authentication_layout:
			Intent authentication = new Intent(activity,
					MyAuthenticationActivity.class);
			startActivity(authentication);
			break;
		case R.id.user_house_layout:
			Intent house = new Intent(activity,
					MyHousePropertyActivity.class);
			startActivity(house);
			break;
		case R.id.setting_layout:// 设置
			switchActivity(SettingActivity.class);
			break;
		default:
			break;
		}
	}

	
}
