/*
 * Base fragment whose onCreate reads the user id and community id from LocalStorage and loads the
 * matching UserInfo and UserAddInfo rows through DBUtil into public fields that subclasses read.
 * It also sets up the shared title bar and launches activities. Two further checks re-query the
 * database for householder and verified status. Subclasses must call super.onCreate before they
 * use these fields.
 */
package com.garvolor.apps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.LocalStorage;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

public class BaseFragment extends Fragment {
	public LocalStorage mLocalStorage;
	public String user_id;// 用户id
	public int community_id;// 小区id
	public UserInfo userInfo;// 用户信息
	public UserAddInfo userAddInfo = null;// 用户小区信息
	public DBUtil dbUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocalStorage = new LocalStorage(getActivity());
		// Both helpers must exist before initUserInfo runs, since it reads both storage and the
		// database.
		dbUtil = new DBUtil(getActivity());
		initUserInfo();
	}

	/**
	 * 初始化UserInfo和UserAddInfo
	 */
	public void initUserInfo() {
		// 获取user_id
		user_id = mLocalStorage.getString("user_id", "");
		// 获取community_id
		community_id = mLocalStorage.getInt("community_id", -1);

		// 获取userinfo信息
		List<UserInfo> userInfoList = dbUtil.findAll(UserInfo.class);
		// Only the first UserInfo row is used; a null or empty result leaves userInfo as it was,
		// which is null on the first load.
		if (userInfoList != null && userInfoList.size() > 0) {
			// 用户信息
			userInfo = userInfoList.get(0);
		}

		// 获取userAddInfo信息
		userAddInfo = (UserAddInfo) dbUtil.findObj(Selector.from(UserAddInfo.class).where(
				"community_id", "=", community_id));
		// userAddInfo is looked up by community_id, and when no id is stored the key -1 is used;
		// userAddInfo stays null when no row matches.
		System.out.println("userAddInfo=" + userAddInfo);

	}

	public void initHeader(View rootView, boolean isShowRightButton) {
		TextView title_text = (TextView) rootView.findViewById(R.id.title_text);
		// Requires userAddInfo to be loaded, since the title is its community name; the overload
		// below takes the title text instead.
		title_text.setText(userAddInfo.getCommunity_name());
		Button leftButton = (Button) rootView.findViewById(R.id.leftButton);
		leftButton.setVisibility(View.GONE);
		Button rightButton = (Button) rootView.findViewById(R.id.rightButton);
		if (!isShowRightButton) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void initHeader(View rootView, String title, boolean isShowRightButton) {
		TextView title_text = (TextView) rootView.findViewById(R.id.title_text);
		title_text.setText(title);
		Button leftButton = (Button) rootView.findViewById(R.id.leftButton);
		leftButton.setVisibility(View.GONE);
		Button rightButton = (Button) rootView.findViewById(R.id.rightButton);
		if (!isShowRightButton) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void switchActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}

	public void switchActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}

	// 判断是不是认证户主
	// user_type 为 "2" 时是户主
	public boolean isHouseholder() {
		// Scans every stored UserAddInfo row, not only the current community's, and stops at the
		// first row whose user_type is "2".
		boolean flag = false;
		List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
		if (userAddInfoList != null) {
			for (int i = 0; i < userAddInfoList.size(); i++) {
				UserAddInfo userAddInfo = userAddInfoList.get(i);
				String user_type = userAddInfo.getUser_type();
				if ("2".equals(user_type)) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	// user_status 为 0 或 1 时返回 true
	public boolean isAuthentication() {
		boolean flag = false;
		List<UserInfo> userInfoList = dbUtil.findAll(UserInfo.class);
		if (userInfoList != null && userInfoList.size() > 0) {
			// Also replaces the userInfo field with the first row, so each call refreshes it as a
			// side effect. A user_status of 0 or 1 gives true, and any other value, such as 2,
			// gives false.
			userInfo = userInfoList.get(0);
			int user_status = userInfo.getUser_status();
			if (user_status == 0) {
				flag = true;
			} else if (user_status == 1) {
				flag = true;
			}
		}
		return flag;
	}
}
