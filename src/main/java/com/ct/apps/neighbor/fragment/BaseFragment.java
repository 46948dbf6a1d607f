/*
 * Shared base for the app's fragments. onCreate builds the local-storage and database helpers,
 * then loads the stored user and the address record for the saved community into public fields
 * that subclasses read. The header helpers set the title text and button visibility inside a given
 * view. switchActivity starts another activity, with or without extras. The one-argument-title
 * overload of initHeader reads userAddInfo, so it depends on initUserInfo having run in onCreate.
 */
package com.ct.apps.neighbor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.UserAddInfo;
import com.ct.apps.neighbor.entity.UserInfo;
import com.ct.apps.neighbor.util.DBUtil;
import com.ct.apps.neighbor.util.LocalStorage;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

public class BaseFragment extends Fragment {

	public LocalStorage mLocalStorage;
	public UserInfo userInfo;
	public DBUtil dbUtil;
	public UserAddInfo userAddInfo = null;
	public int community_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers must exist before initUserInfo, which reads from each of them.
		mLocalStorage = new LocalStorage(getActivity());
		dbUtil = new DBUtil(getActivity());
		initUserInfo();
	}

	public void initUserInfo() {
		// Defaults to -1 when no community was saved, and the address lookup below then filters on
		// that value.
		community_id = mLocalStorage.getInt("community_id", -1);
		List<UserInfo> userInfoList = dbUtil.findAll(UserInfo.class);
		// Only the first stored user row is used; with no rows, userInfo keeps its earlier value,
		// which is null on first creation.
		if (userInfoList != null && userInfoList.size() > 0) {
			userInfo = userInfoList.get(0);
		}
		// A single address record is fetched whose community_id matches the saved id.
		userAddInfo = (UserAddInfo) dbUtil
				.findObj(Selector.from(UserAddInfo.class).where("community_id",
						"=", community_id));
		System.out.println("userAddInfo=" + userAddInfo);
	}

	public void initHeader(View v, boolean isShowRightButton) {
		TextView title_text = (TextView) v.findViewById(R.id.title_text);
		// The title comes from the community name of the address record loaded in initUserInfo.
		title_text.setText(userAddInfo.getCommunity_name());
		Button leftButton = (Button) v.findViewById(R.id.leftButton);
		// The left button is hidden in both overloads; only the right button's visibility depends
		// on the flag.
		leftButton.setVisibility(View.GONE);
		Button rightButton = (Button) v.findViewById(R.id.rightButton);
		if (!isShowRightButton) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	public void initHeader(View v, String title, boolean isShowRightButton) {
		TextView title_text = (TextView) v.findViewById(R.id.title_text);
		title_text.setText(title);
		Button leftButton = (Button) v.findViewById(R.id.leftButton);
		leftButton.setVisibility(View.GONE);
		Button rightButton = (Button) v.findViewById(R.id.rightButton);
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

}
