/*
 * Profile tab of the app. onCreateView inflates the layout, titles the header, routes clicks on
 * the avatar and every menu row to this fragment, sizes the title area and fills name, phone and
 * sex from the user that BaseFragment loaded. onResume re-reads that user and downloads the avatar
 * into a per-user cache file, showing it once head_image exists. Most rows just open an activity.
 * The avatar and user-info row open the user screen with request code 5; when it returns with
 * logout set, login is started and the host activity is finished.
 */
package com.ct.apps.neighbor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct.apps.neighbor.LoginActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.ComplaintListActivity;
import com.ct.apps.neighbor.activity.LockKeyActivity;
import com.ct.apps.neighbor.activity.MyCarActivity;
import com.ct.apps.neighbor.activity.MyHouseActivity;
import com.ct.apps.neighbor.activity.OrderListActivity;
import com.ct.apps.neighbor.activity.RepairListActivity;
import com.ct.apps.neighbor.activity.SettingActivity;
import com.ct.apps.neighbor.activity.UserInfoActivity;
import com.ct.apps.neighbor.entity.UserInfo;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.view.roundedimageview.RoundedImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class MyFragment extends BaseFragment implements View.OnClickListener {

	private RoundedImageView head_image;
	private TextView user_name, user_phone, user_sex;
	private RelativeLayout title_layout, all_order_layout, complaint_layout, repair_layout, setting_layout,
			userinfo_layout, lockkey_layout, myhouse_layout, mycar_layout;
	/**
	 * Cache prefix; the avatar path is this prefix plus the user id plus ".png".
	 */
	private String user_cache = Constants.USER_CACHE;
	private File userIconFile;
	/**
	 * Captured in onCreate and used by initTitle, onClick and onActivityResult.
	 */
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	/* 通信接口 */
	private void getUserInfo() {
		// For example, a user id of 42 gives USER_CACHE followed by "42.png".
		final String path = user_cache + userInfo.getUser_id() + ".png";
		// A null or empty icon URL skips the download entirely, leaving the avatar as laid out.
		if (userInfo.getUser_icon() != null && !"".equals(userInfo.getUser_icon())) {
			HttpUtil.downFile(userInfo.getUser_icon(), path, new RequestCallBack<File>() {

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// The callback's result is the downloaded file at the path passed to downFile.
					userIconFile = responseInfo.result;
					if (userIconFile.exists()) {
						// wait briefly for the header view to be created
						int cnt = 0;
						// Polls every 20 ms and returns without showing the image after the 51st
						// wait, roughly one second; an interrupted sleep throws before the counter
						// is bumped, so it does not count toward the limit.
						while (head_image == null) {
							try {
								Thread.sleep(20);
								if (++cnt > 50)
									return;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Loads from the local cached path, not the remote URL, into the avatar
						// view.
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path, head_image);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure the avatar keeps whatever it already shows.
					error.printStackTrace();
					Log.v("MyFragment", "用户头像图片下载失败");
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my, null);
		initHeader(v, "我的", false);
		title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);

		head_image = (RoundedImageView) v.findViewById(R.id.head_image);
		// The avatar shares its click route with the user-info row, opening the user screen for a
		// result.
		head_image.setOnClickListener(this);
		user_name = (TextView) v.findViewById(R.id.user_name);
		user_phone = (TextView) v.findViewById(R.id.user_phone);
		user_sex = (TextView) v.findViewById(R.id.user_sex);

		all_order_layout = (RelativeLayout) v.findViewById(R.id.all_order_layout);
		all_order_layout.setOnClickListener(this);

		complaint_layout = (RelativeLayout) v.findViewById(R.id.complaint_layout);
		complaint_layout.setOnClickListener(this);

		repair_layout = (RelativeLayout) v.findViewById(R.id.repair_layout);
		repair_layout.setOnClickListener(this);

		setting_layout = (RelativeLayout) v.findViewById(R.id.setting_layout);
		setting_layout.setOnClickListener(this);

		userinfo_layout = (RelativeLayout) v.findViewById(R.id.userinfo_layout);
		userinfo_layout.setOnClickListener(this);

		lockkey_layout = (RelativeLayout) v.findViewById(R.id.lockkey_layout);
		lockkey_layout.setOnClickListener(this);

		myhouse_layout = (RelativeLayout) v.findViewById(R.id.myhouse_layout);
		myhouse_layout.setOnClickListener(this);

		mycar_layout = (RelativeLayout) v.findViewById(R.id.mycar_layout);
		mycar_layout.setOnClickListener(this);

		// initTitle needs title_layout found above and activity from onCreate; initView needs
		// userInfo from BaseFragment.
		initTitle();
		initView();

		return v;
	}

	private void initView() {
		user_name.setText(userInfo.getUser_name());
		user_phone.setText(userInfo.getUser_phone());
		String sex = "";
		// 0 shows 女, 1 shows 男, and any other value leaves the label blank.
		if (userInfo.getUser_sex() == 0) {
			sex = "女";
		} else if (userInfo.getUser_sex() == 1) {
			sex = "男";
		}
		user_sex.setText(sex);
	}

	private void initTitle() {
		int width = CommonUtil.getWidthPixels(activity);
		// The title area is one third of the screen width, e.g. 1080 px wide gives 360 px tall.
		int titleHeight = width / 3;
		// The cast requires title_layout's parent to be a LinearLayout; the height is changed on
		// the existing params object.
		LinearLayout.LayoutParams titlelayoutparams = (LinearLayout.LayoutParams) title_layout.getLayoutParams();
		titlelayoutparams.height = titleHeight;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		// Dispatches on the clicked view's id; unknown ids fall to default and do nothing.
		switch (arg0.getId()) {
		case R.id.all_order_layout: // 全部订单
			switchActivity(OrderListActivity.class);
			break;
		case R.id.complaint_layout: // 我的投诉
			switchActivity(ComplaintListActivity.class);
			break;
		case R.id.repair_layout: // 我的报修
			switchActivity(RepairListActivity.class);
			break;
		case R.id.lockkey_layout: // 我的钥匙
			switchActivity(LockKeyActivity.class);
			break;
		case R.id.myhouse_layout: // 我的房屋
			switchActivity(MyHouseActivity.class);
			break;
		case R.id.mycar_layout: // 我的车辆
			switchActivity(MyCarActivity.class);
			break;
		case R.id.head_image:
		case R.id.userinfo_layout:
			intent.setClass(activity, UserInfoActivity.class);
			// Request code 5 is the one onActivityResult checks for this screen's return.
			startActivityForResult(intent, 5);
			break;
		case R.id.setting_layout:
			switchActivity(SettingActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other results are ignored, so no logout handling happens then.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5) { // 从用户信息界面返回
				// 获取数据
				boolean isLogout = data.getBooleanExtra("logout", false);
				if(isLogout){
					// Login is started before the host activity finishes, so the user lands on
					// login rather than returning here.
					switchActivity(LoginActivity.class);
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user is reloaded by id on every resume so that edits made elsewhere appear. If the
		// row is gone, the previous userInfo is kept and no icon is fetched.
		UserInfo stored = (UserInfo) dbUtil.findById(UserInfo.class, userInfo.getUser_id());
		if(stored != null){
			userInfo = stored;
			getUserInfo();
		}
	}

}
