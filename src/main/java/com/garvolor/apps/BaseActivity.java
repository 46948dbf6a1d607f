/*
 * Base Activity that the app's screens extend. onCreate hides the title bar and builds the
 * LocalStorage and DBUtil helpers that every other method here reads from. Subclasses call
 * getUserData to load the stored user id, community id and the matching UserInfo and UserAddInfo
 * records into public fields. initHeader looks up title-bar views by id, so it must run after the
 * subclass has set its content view. switchActivity opens another screen, and isCheckAuth and
 * isHouseholder gate features on the stored status and address records.
 */
package com.garvolor.apps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.LocalStorage;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

/**
 * 创建Activity基类，简化Activity编写及实现跳转
 */
public class BaseActivity extends Activity {
	/**
	 * Set to this in onCreate so that anonymous dialog listeners can start intents from the
	 * activity.
	 */
	public Context mContext;
	// 存储用户是否已经登陆数据
	public LocalStorage mLocalStorage;
	public DBUtil dbUtil;
	// 用户信息
	public UserInfo userInfo;
	public UserAddInfo userAddInfo;
	public String user_id;
	/**
	 * Holds -1 when no community has been stored yet.
	 */
	public int community_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is added, so subclasses must call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mLocalStorage = new LocalStorage(this);
		dbUtil = new DBUtil(this);
	}

	public void switchActivity(Class<?> cls, boolean isFinish) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	public void switchActivity(Class<?> cls, Bundle bundle, boolean isFinish) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, cls);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * The left button always finishes the screen, acting as back. The right button only has its
	 * visibility set, so the caller attaches its own listener.
	 */
	public void initHeader(String title, boolean isShowRightButton) {
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
		Button leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button rightButton = (Button) findViewById(R.id.rightButton);
		if (!isShowRightButton) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获得当前用户本地信息
	 * 
	 * @param isLogin
	 *            是否需要判断用户登陆 ，true 需要
	 */
	public void getUserData(boolean isLogin) {
		user_id = mLocalStorage.getString("user_id", "");
		community_id = mLocalStorage.getInt("community_id", -1);
		// user_id is "" when nothing is stored, so the lookup then finds no row.
		userInfo = dbUtil.findById(UserInfo.class, user_id);
		userAddInfo = (UserAddInfo) dbUtil.findObj(Selector.from(UserAddInfo.class).where("community_id", "=", community_id));
		// 判断用户信息是否异常，正常情况不应该出现，如果出现应该是本地数据存在问题，这里默认为数据有异常
		if (isLogin && (userInfo == null || userAddInfo == null)) {
			new CustomDialog.Builder(this).setTitle("提示").setMessage("非常抱歉，当前用户信息未发现，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 回到登录页面
					Intent login = new Intent(mContext, LoginActivity.class);
					startActivity(login);
					finish();
				}
			}).show();
		}
	}

	/**
	 * 是否认证,当用户未认证时不能浏览该网页
	 */
	public void isCheckAuth() {
		// A missing key reads as 0, so a user whose status was never stored is treated as
		// unauthenticated.
		int user_status = mLocalStorage.getInt("user_status", 0);
		if (user_status == 0) {
			// The dialog is not cancelable, so closing it is the only way out and that finishes
			// this screen.
			new CustomDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("非常抱歉，您的个人信息未认证，暂时不能使用本功能，请联系管理人员进行认证").setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
		}
	}

	/**
	 * 是否是业主
	 * 
	 * @param room_id
	 *            房间ID
	 */
	public boolean isHouseholder(String room_id) {
		boolean flag = false;
		List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
		for (int i = 0; i < userAddInfoList.size(); i++) {
			UserAddInfo userAddInfo = userAddInfoList.get(i);
			String room_id_tmp = userAddInfo.getRoom_id();
			String user_type = userAddInfo.getUser_type();
			// room_id must be non-null, since equals is called on it. A record matches only when
			// its room equals room_id and its user_type is "2". An empty table returns false.
			if (room_id.equals(room_id_tmp) && "2".equals(user_type)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

}
