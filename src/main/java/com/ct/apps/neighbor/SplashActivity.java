/*
 * Serves as the launch screen and decides where the app goes on start. onCreate builds the
 * LocalStorage and DBUtil helpers, runs MainInit.init, then getData reads the first cached
 * UserInfo row. A phone-registered user is logged in again through user/doLogin, and a third-party
 * user through otherLogin/getUserInfo using the stored open id. With no cached user, LoadingTask
 * waits one second and opens the guide or login screen. A successful login replaces the cached
 * user and community rows, writes ids and names to LocalStorage and opens MainActivity; a business
 * error falls back to LoginActivity, and a network error shows a dialog that closes the splash.
 */
package com.ct.apps.neighbor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.activity.GuideActivity;
import com.ct.apps.neighbor.entity.UserAddInfo;
import com.ct.apps.neighbor.entity.UserInfo;
import com.ct.apps.neighbor.entity.UserLoginOther;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.DBUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.LocalStorage;
import com.ct.apps.neighbor.util.MainInit;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends Activity {
	/**
	 * Key/value store that receives the login results (user id, name, status, community,
	 * credentials, isInitBDTS flag); it is created in onCreate before getData needs it.
	 */
	private LocalStorage mLocalStorage;

	/**
	 * Database helper holding the cached UserInfo, UserAddInfo and UserLoginOther rows that
	 * getData reads and the login callbacks rewrite.
	 */
	public DBUtil dbUtil;
	private boolean isInitBDTS = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mLocalStorage = new LocalStorage(SplashActivity.this);
		dbUtil = new DBUtil(SplashActivity.this);

		// Density and screen size are computed only for the diagnostic print below.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		int mHeightPixels = CommonUtil.getHeightPixels(this);
		int mWidthPixels = CommonUtil.getWidthPixels(this);
		System.out.println("density=" + density
				+ ";Height="
				+ CommonUtil.px2dip(SplashActivity.this, mHeightPixels)
				+ ";width="
				+ CommonUtil.px2dip(SplashActivity.this, mWidthPixels));
		MainInit.init(SplashActivity.this);

		// 获取用户信息、各种查询以及自动登陆
		getData();
	}

	/**
	 * 获取本地信息
	 */
	private void getData() {
		// Only the first row is used; both login callbacks delete every UserInfo row before saving
		// one, so after a login the table holds a single user.
		List<UserInfo> list = dbUtil.findAll(UserInfo.class);
		if (list != null && list.size() > 0) {
			UserInfo user = list.get(0);
			// reg_type 1 replays the stored phone and password. Values 2 or 3 look up the
			// third-party record by user_id and need a non-empty open_id. Any other value, a
			// missing record or an empty id goes straight to the login screen.
			int reg_type = user.getReg_type();
			if (reg_type == 1) {// 手机号登陆
				login(user.getUser_phone(), user.getUser_password());
			} else if (reg_type == 2 || reg_type == 3) { // 第三方登陆
				UserLoginOther userOther = (UserLoginOther) dbUtil.findById(
						UserLoginOther.class, user.getUser_id());
				if (userOther != null) {
					String op_id = userOther.getOpen_id();
					if (op_id != null && !"".equals(op_id)) {
						otherLogin(op_id);
					} else {
						switchActivity();
					}
				} else {
					switchActivity();
				}
			} else {
				switchActivity();
			}
		} else {
			// A null or empty user table means no automatic login is possible, so the delayed
			// guide-or-login decision in LoadingTask runs instead.
			new LoadingTask().execute();
		}

	}

	/**
	 * 页面切换，跳转到登录页面
	 */
	public void switchActivity() {
		// Finishing after starting LoginActivity takes the splash off the back stack, so Back does
		// not return here.
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		SplashActivity.this.finish();
	}

	/**
	 * 手机号登录
	 */
	public void login(final String username, final String user_password) {
		// The request body is the JSON object {"user_phone":...,"user_password":...} built from
		// this map.
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_phone", username);
		param.put("user_password", user_password);

		HttpUtil.callService("user/doLogin", JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response string is parsed once for the result check and again for
						// the data. When the check fails, the user is sent to the login screen
						// with no message.
						if (HttpUtil.checkResultNoHint(SplashActivity.this, JSON
								.parseObject(responseInfo.result))) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							JSONObject userObj = obj.getJSONObject("user_info");
							List<UserAddInfo> jsonList = JSON.parseArray(obj.getString("user_add_info"), UserAddInfo.class);

							// 清空旧数据
							List<UserInfo> info = dbUtil.findAll(UserInfo.class);
							if (info != null && info.size() > 0) {
								dbUtil.deleteAll(UserInfo.class);
							}
							if (userObj != null) {
								dbUtil.saveObjByJSON(userObj, new UserInfo());
								mLocalStorage.putString("user_id", userObj.getString("user_id"));
								mLocalStorage.putString("user_name", userObj.getString("user_name"));
								mLocalStorage.putInt("user_status", userObj.getInteger("status"));
							}

							// 刷新小区信息
							List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
							if (userAddInfoList != null && userAddInfoList.size() > 0) {
								dbUtil.deleteAll(UserAddInfo.class);
							}

							if (jsonList != null && jsonList.size() > 0) {
								dbUtil.saveAllObj(jsonList);
								mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
								mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());
							}

							// The credentials stored are the values that were sent, not values
							// read from the response.
							mLocalStorage.putString("user_phone", username);
							mLocalStorage.putString("user_password", user_password);
							//百度初始化
							MainInit.initBaiduTS(SplashActivity.this);
							mLocalStorage.putBoolean("isInitBDTS", true);

							Intent intent = new Intent();
							intent.setClass(SplashActivity.this,
									MainActivity.class);
							startActivity(intent);
							SplashActivity.this.finish();
						} else {
							// 发生业务异常后跳转到登陆界面
							switchActivity();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// There is no retry: the dialog finishes the splash once the user
						// confirms.
						new CustomDialog.Builder(SplashActivity.this)
								.setTitle("提示")
								.setMessage("请求失败，请检查网络或稍后再试")
								.setPositiveButton("确 定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												SplashActivity.this.finish();
											}
										}).show();
					}
				});
	}

	/**
	 *  第三方登陆
	 */
	public void otherLogin(String uid) {
		// Because getData filters out empty ids before calling, this branch is not reached from
		// there. Note that it shows a toast and returns without navigating or finishing.
		if (uid == null || "".equals(uid)) {
			Toast.makeText(SplashActivity.this, "登录失败，请稍后再试",
					Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("open_id", uid);

		HttpUtil.callService("otherLogin/getUserInfo", JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (HttpUtil.checkResultNoHint(SplashActivity.this, JSON
								.parseObject(responseInfo.result))) {
							JSONObject obj = JSON.parseObject(responseInfo.result);
							// The response must contain both user_login_other and user_info, or a
							// toast appears and the user goes to the login screen. A missing or
							// empty user_add_info also leads to the login screen, but without a
							// toast.
							JSONObject userOtherObj = obj.getJSONObject("user_login_other");
							JSONObject userObj = obj.getJSONObject("user_info");
							List<UserAddInfo> jsonList = JSON.parseArray(obj.getString("user_add_info"), UserAddInfo.class);

							if (userOtherObj != null && userObj != null) {
								//第三方数据获取刷新
								if (jsonList != null && jsonList.size() > 0) {
									// 清空旧数据
									List<UserInfo> info = dbUtil.findAll(UserInfo.class);
									if (info != null && info.size() > 0) {
										dbUtil.deleteAll(UserInfo.class);
									}
									// 数据获取刷新
									if (userObj != null) {
										dbUtil.saveObjByJSON(userObj, new UserInfo());
										mLocalStorage.putString("user_id", userObj.getString("user_id"));
										mLocalStorage.putString("user_name", userObj.getString("user_name"));
										mLocalStorage.putInt("user_status", userObj.getInteger("status"));
										mLocalStorage.putString("user_phone", userObj.getString("user_phone"));
										mLocalStorage.putString("user_password", userObj.getString("user_password"));
										//若有多个小区则遍历修改userid
										for (int i = 0; i < jsonList.size(); i++) {
											UserAddInfo addinfo = (UserAddInfo) jsonList.get(i);
											addinfo.setUser_id(userObj.getString("user_id"));
										}
									}

									// 刷新小区信息
									List<UserAddInfo> userAddInfoList = dbUtil
											.findAll(UserAddInfo.class);
									if (userAddInfoList != null
											&& userAddInfoList.size() > 0) {
										dbUtil.deleteAll(UserAddInfo.class);
									}
									dbUtil.saveAllObj(jsonList);
									mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
									mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());

									// 刷新授权信息
									if (userOtherObj != null) {
										// All authorisation rows are deleted before the new one is
										// saved, so a single third-party record remains for
										// getData's findById on the next launch.
										dbUtil.deleteAll(UserLoginOther.class);
										dbUtil.saveObjByJSON(userOtherObj, new UserLoginOther());
									}
									//百度初始化
									MainInit.initBaiduTS(SplashActivity.this);
									mLocalStorage.putBoolean("isInitBDTS", true);
									Intent intent = new Intent();
									intent.setClass(SplashActivity.this, MainActivity.class);
									startActivity(intent);
									SplashActivity.this.finish();
								} else {
									//跳转到登陆界面
									switchActivity();
								}
							} else {
								Toast.makeText(SplashActivity.this, "登录失败，您的信息不完善",
										Toast.LENGTH_LONG).show();
								switchActivity();
							}
						} else {
							//跳转到登陆界面
							switchActivity();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// As with the phone login, a network failure only shows a dialog and
						// closes the splash on confirm.
						new CustomDialog.Builder(SplashActivity.this)
								.setTitle("提示")
								.setMessage("请求失败，请检查网络或稍后再试")
								.setPositiveButton("确 定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												SplashActivity.this.finish();
											}
										}).show();
					}
				});

	}

	/**
	 * 延时后跳转到引导页或登录页
	 */
	class LoadingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Sleeps one second off the main thread so the splash stays visible; onPostExecute then
		 * runs on the UI thread to navigate.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An empty isGuide value, which is the default when the key is absent, opens
			// GuideActivity; any other value goes to the login screen.
			if (mLocalStorage.getString("isGuide", "").equals("")
					|| mLocalStorage.getString("isGuide", "") == null) {
				Intent guide = new Intent(SplashActivity.this,
						GuideActivity.class);
				startActivity(guide);
				SplashActivity.this.finish();
			} else {
				switchActivity();
			}
		}
	}

}
