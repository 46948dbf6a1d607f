/*
 * Logs the user in either with a phone number and password posted to the login endpoint, or
 * through QQ or WeChat authorization by the Umeng social service followed by an open-id lookup on
 * the server. A successful login replaces the local UserInfo and UserAddInfo tables with the
 * server's records and puts the user and first-community fields into mLocalStorage. It then opens
 * MainActivity with "isReset" set to "1". If the server returns no community list, a dialog sends
 * the user to AddUserInfoActivity instead. An unknown third-party account goes to OtherRegActivity
 * under request code 100, and its RESULT_OK returns an open_id that otherLogin uses to repeat the
 * lookup.
 */
package com.garvolor.apps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.activity.AddUserInfoActivity;
import com.garvolor.apps.activity.OtherRegActivity;
import com.garvolor.apps.activity.RegisterActivity;
import com.garvolor.apps.activity.UpdatePwdActivity;
import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.entity.UserLoginOther;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.MainInit;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject(this) in onCreate from the annotation ids, so this and the other
	 * injected views stay null until that call.
	 */
	@ViewInject(R.id.user_password_text)
	private EditText user_password_text;
	@ViewInject(R.id.userphone_text)
	private EditText userphone_text;

	@ViewInject(R.id.login_btn)
	private CustomButton login_btn;
	@ViewInject(R.id.wx_login)
	private CustomButton wx_login;
	@ViewInject(R.id.qq_login)
	private CustomButton qq_login;

	@ViewInject(R.id.reg)
	private TextView reg;

	@ViewInject(R.id.forget)
	private TextView forget;

	/**
	 * Relative service path passed to HttpUtil.callService with the JSON body {"open_id": uid},
	 * used by both checkUmengLogin and otherLogin.
	 */
	private static final String URL_USER_INFO = "otherLogin/getUserInfo";

	/**
	 * Phone login endpoint; login posts {"user_phone": ..., "user_password": ...} to it as a JSON
	 * string.
	 */
	private static final String URL_LOGIN = "login/userAuth";

	/**
	 * One dialog shared by every login path: login, wxLogin and qqLogin show it, and the network
	 * and authorization callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Created in onCreate and used to replace the UserInfo, UserAddInfo and UserLoginOther tables
	 * after a successful login.
	 */
	private DBUtil dbUtil = null;

	/**
	 * Social service keyed "com.umeng.login"; initUmeng adds the QQ and WeChat handlers to the
	 * SDK, and umengLogin runs doOauthVerify and getPlatformInfo through it.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	/**
	 * The same name must go to onPageStart in onResume and to onPageEnd in onPause, so the
	 * statistics pair up.
	 */
	private final String mPageName = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Has to follow setContentView, because the injected views are looked up in the layout
		// that call sets.
		ViewUtils.inject(this);

		initHeader("登录", false);

		progressDialog = new ProgressDialog(this);

		dbUtil = new DBUtil(this);
		// Registers the platform handlers here, so they exist before the WeChat or QQ button can
		// be tapped.
		initUmeng();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause in onPause; one visit counts as one page view of
		// mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Builds one SSO handler for QQ from an app id and key, and one for WeChat from an app id and
	 * secret. addToSocialSDK then lets doOauthVerify route SHARE_MEDIA.QQ and SHARE_MEDIA.WEIXIN
	 * to them.
	 */
	private void initUmeng() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this, appId, appKey);
		qqSsoHandler.addToSocialSDK();

		// 微信登陆
		String appId2 = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this, appId2, appSecret);
		wxHandler.addToSocialSDK();
	}

	/**
	 * Only the trimmed values are checked for emptiness; the raw text is what gets sent and
	 * stored. For example, " 138 " passes the check and is posted with its spaces.
	 */
	@OnClick(R.id.login_btn)
	private void login(View v) {
		String userphone = userphone_text.getText().toString();
		String user_password = user_password_text.getText().toString();
		if ("".equals(userphone.trim())) {
			Toast.makeText(LoginActivity.this, "请输入手机号码", Toast.LENGTH_LONG).show();
			return;
		}
		if ("".equals(user_password.trim())) {
			Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_LONG).show();
			return;
		}

		// The dialog stays up until onSuccess or onFailure dismisses it.
		progressDialog.setMessage("正在登录中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Map<String, String> param = new HashMap<>();

		param.put("user_phone", userphone);
		param.put("user_password", user_password);
		HttpUtil.callService(URL_LOGIN, JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}

				// HttpUtil.checkResultNoHint decides whether the reply counts as a login. Any
				// rejected reply ends in the single wrong-credentials toast in the else branch.
				if (HttpUtil.checkResultNoHint(LoginActivity.this, JSON.parseObject(responseInfo.result))) {
					System.out.println("登录返回信息---" + responseInfo.result);

					JSONObject obj = JSON.parseObject(responseInfo.result);
					JSONObject userObj = obj.getJSONObject("user_info");
					// The community list under "user_live_list" decides the outcome. At least one
					// entry completes the login; an empty list opens the complete-your-info dialog
					// instead.
					List<UserAddInfo> jsonList = JSON.parseArray(obj.getString("user_live_list"), UserAddInfo.class);
					if(jsonList!=null&&jsonList.size()>0){
						// Old user rows are deleted first, so the table holds only the user who
						// just logged in.
						List<UserInfo> info = dbUtil.findAll(UserInfo.class);
						if (info != null && info.size() > 0) {
							dbUtil.deleteAll(UserInfo.class);
						}
						if (userObj != null) {
							dbUtil.saveObjByJSON(userObj, new UserInfo());
							mLocalStorage.putString("user_id", userObj.getString("user_id"));
							mLocalStorage.putString("user_name", userObj.getString("user_name"));
							mLocalStorage.putInt("user_status", userObj.getInteger("user_status"));
						}
						// Old community rows are cleared the same way before the new list is
						// saved.
						List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
						if (userAddInfoList != null && userAddInfoList.size() > 0) {
							dbUtil.deleteAll(UserAddInfo.class);
						}

						// 将列表第一个小区存为默认小区
						if (jsonList.size() > 0) {
							dbUtil.saveAllObj(jsonList);
							mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
							mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());
						}
						// Stores the phone and password exactly as typed, untrimmed, the same
						// values that were posted.
						mLocalStorage.putString("user_phone", userphone);
						mLocalStorage.putString("user_password", user_password);

						// Reports success to any activity that started this screen for a result,
						// before it finishes.
						setResult(RESULT_OK);

						// The flag lives in mLocalStorage, so MainInit.initBaiduTS runs only on
						// the first login that finds it unset, not on later logins.
						if (!mLocalStorage.getBoolean("isInitBDTS", false)) {
							mLocalStorage.putBoolean("isInitBDTS", true);
							MainInit.initBaiduTS(mContext);
						}

						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						// The third-party paths pass the same "isReset" value, in a Bundle through
						// switchActivity.
						intent.putExtra("isReset", "1");
						startActivity(intent);
						finish();
					}else{
						// Copied into a final local so the anonymous click listener below can read
						// it.
						final String login_user_id = userObj.getString("user_id");
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
						customBuilder.setTitle("提示").setMessage("非常抱歉，您需要完善个人信息后才可使用")
								.setPositiveButton("去完善个人信息", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Bundle bundle = new Bundle();
										bundle.putString("user_phone", userphone);
										// Only this phone path passes "mode" = "1" to
										// AddUserInfoActivity; the third-party dialogs send just
										// user_phone and user_id.
										bundle.putString("mode", "1");
										bundle.putString("user_id", login_user_id);
										switchActivity(AddUserInfoActivity.class,bundle, false);
									}
								}).show();
					}
					
				} else {
					Toast.makeText(LoginActivity.this, "您输入的用户名或密码不正确", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Runs on transport errors; the toast blames the network, unlike the credential
				// toast in onSuccess.
				error.printStackTrace();
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	@OnClick(R.id.forget)
	public void forget(View v) {
		switchActivity(UpdatePwdActivity.class, false);
	}

	@OnClick(R.id.reg)
	public void reg(View v) {
		switchActivity(RegisterActivity.class, false);
	}

	/**
	 * 微信登陆
	 * @param v
	 */
	@OnClick(R.id.wx_login)
	public void wxLogin(View v) {
		// The dialog is shown before authorization starts. umengLogin's callbacks dismiss it on
		// error, cancel or a failed profile fetch; on success it stays up until the server lookup
		// answers.
		progressDialog.setMessage("正在登录中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		umengLogin(SHARE_MEDIA.WEIXIN);
	}

	/**
	 * qq登陆
	 * @param v
	 */
	@OnClick(R.id.qq_login)
	public void qqLogin(View v) {
		progressDialog.setMessage("正在登录中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		umengLogin(SHARE_MEDIA.QQ);
	}

	/**
	 * 登陆
	 */
	private void umengLogin(final SHARE_MEDIA platformType) {

		// Two async steps run in order. doOauthVerify returns a Bundle with uid, access_token and
		// expires_in, then getPlatformInfo returns the profile map, and both go on to
		// checkUmengLogin.
		mController.doOauthVerify(LoginActivity.this, platformType, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				System.out.println("--------授权开始----------");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				System.out.println("--------授权错误----------");
				progressDialog.dismiss();
				e.printStackTrace();
			}

			@Override
			public void onComplete(final Bundle value, SHARE_MEDIA platform) {
				System.out.println("---------授权完成----------");
				// uid is the platform open id that checkUmengLogin later posts as "open_id".
				String uid = value.getString("uid");
				System.out.println("uid=" + uid);

				Set<String> values = value.keySet();

				// 只输出键名，授权信息中含有 access_token
				for (String key : values) {
					System.out.println("获取的信息-----" + key + "\r\n");
				}
				// 获取相关授权信息
				mController.getPlatformInfo(mContext, platformType, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only status 200 with a non-null map goes on to the server lookup; any
						// other status just closes the dialog.
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append("--------获取的信息-----" + key + "=" + info.get(key).toString() + "\r\n");
							}

							// value is final so it can be read here. It carries the authorization
							// data, while info carries the profile fields that otherReg needs for
							// registration.
							checkUmengLogin(platformType, value, info);
							Log.d("TestData", sb.toString());
						} else {
							Log.d("TestData", "发生错误：" + status);
							progressDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				progressDialog.dismiss();
				System.out.println("---------授权取消----------");
			}
		});

	}

	/**
	 * 检查微信或者qq是否登录成功
	 * 
	 * @param value
	 */
	private void checkUmengLogin(final SHARE_MEDIA platform, Bundle value, Map<String, Object> info) {

		// An empty or missing uid ends the flow with a toast, because the server lookup needs an
		// open id.
		String uid = value.getString("uid");
		if (uid == null || "".equals(uid)) {
			Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
			progressDialog.dismiss();
			return;
		}

		Map<String, String> param = new HashMap<>();
		param.put("open_id", uid);

		HttpUtil.callService(URL_USER_INFO, JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}

				if (HttpUtil.checkResultNoHint(LoginActivity.this, JSON.parseObject(responseInfo.result))) {
					// 不输出返回内容，其中含有用户密码
					System.out.println("登录返回信息---");

					JSONObject obj = JSON.parseObject(responseInfo.result);

					JSONObject userOtherObj = obj.getJSONObject("user_login_other");
					JSONObject userObj = obj.getJSONObject("user_info");
					// This reply uses the key "user_add_info" for the community list, where the
					// phone login uses "user_live_list".
					List<UserAddInfo> jsonList = JSON.parseArray(obj.getString("user_add_info"), UserAddInfo.class);

					// There are three outcomes. Missing account records start registration, an
					// empty community list asks for more info, and anything else logs the user in.
					if (userOtherObj == null || userObj == null) {
						otherReg(platform, value, info);
					} else if (jsonList == null || jsonList.size() == 0) {
						final JSONObject userInfotemp = userObj;
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
						customBuilder.setTitle("提示").setMessage("非常抱歉，您需要完善个人信息后才可使用")
								.setPositiveButton("去完善个人信息", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Bundle bundle = new Bundle();
										bundle.putString("user_phone", userInfotemp.getString("user_phone"));
										bundle.putString("user_id", userInfotemp.getString("user_id"));
										switchActivity(AddUserInfoActivity.class, bundle, false);
									}
								}).show();
					} else {
						List<UserInfo> info = dbUtil.findAll(UserInfo.class);
						if (info != null && info.size() > 0) {
							dbUtil.deleteAll(UserInfo.class);
						}
						if (userObj != null) {
							dbUtil.saveObjByJSON(userObj, new UserInfo());
							mLocalStorage.putString("user_id", userObj.getString("user_id"));
							mLocalStorage.putString("user_name", userObj.getString("user_name"));
							// The status comes from the key "status" here, while the phone login
							// reads "user_status".
							mLocalStorage.putInt("user_status", userObj.getInteger("status"));
							mLocalStorage.putString("user_phone", userObj.getString("user_phone"));
							// Phone and password come from the server record here, since the user
							// typed none.
							mLocalStorage.putString("user_password", userObj.getString("user_password"));
							
							//存储user_id
							for(int i=0;i<jsonList.size();i++){
								UserAddInfo addinfo = jsonList.get(i);
								addinfo.setUser_id(userObj.getString("user_id"));
							}
						}
						List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
						if (userAddInfoList != null && userAddInfoList.size() > 0) {
							dbUtil.deleteAll(UserAddInfo.class);
						}
						
						// The else-if above guarantees at least one entry, so get(0) always exists
						// here.
						dbUtil.saveAllObj(jsonList);
						mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
						mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());

						// Replaces any stored third-party binding with the one just returned, so
						// the table keeps one record.
						if (userOtherObj != null) {
							dbUtil.deleteAll(UserLoginOther.class);
							dbUtil.saveObjByJSON(userOtherObj, new UserLoginOther());
						}

						Bundle bundle = new Bundle();
						bundle.putString("isReset", "1");
						switchActivity(MainActivity.class, bundle, true);
					}

				} else {
					// For a rejected reply, only retCode 2 starts registration; for example
					// {"retCode":2} leads to otherReg. Other codes change nothing on screen, and
					// only an unparsable body shows the toast.
					JSONObject obj = JSON.parseObject(responseInfo.result);

					if (obj != null) {
						int retCode = obj.getIntValue("retCode");

						if (retCode == 2) {
							otherReg(platform, value, info);
						}
					} else {
						Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
					}

				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 自动注册
	 * @param platform
	 * @param value
	 * @param info
	 */
	public void otherReg(SHARE_MEDIA platform, Bundle value, Map<String, Object> info) {
		progressDialog.dismiss();
		Bundle bundle = new Bundle();
		if (platform == SHARE_MEDIA.QQ) {
			System.out.println("----SHARE_MEDIA.QQ=" + SHARE_MEDIA.QQ);

			String screen_name = (String) info.get("screen_name");
			String province = (String) info.get("province");
			String city = (String) info.get("city");
			String gender = (String) info.get("gender");
			int sex;
			// QQ gives gender as text: "男" maps to sex 1, and every other value, including null,
			// maps to 0.
			if ("男".equals(gender)) {
				sex = 1;
			} else {
				sex = 0;
			}
			String profile_image_url = (String) info.get("profile_image_url");
			String access_token = value.getString("access_token");
			String uid = value.getString("uid");
			String expires_in = value.getString("expires_in");

			bundle.putString("user_name", screen_name);
			// Province and city are joined with no separator, so "Guangdong" and "Shenzhen" become
			// "GuangdongShenzhen".
			bundle.putString("address", province + city);
			bundle.putString("sex", String.valueOf(sex));
			bundle.putString("user_icon", profile_image_url);
			bundle.putString("open_id", uid);
			bundle.putString("access_token", access_token);
			bundle.putString("login_type", "2");
			bundle.putString("expires_in", expires_in);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(LoginActivity.this, OtherRegActivity.class);

			startActivityForResult(intent, 100);
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			System.out.println("----SHARE_MEDIA.QQ=" + SHARE_MEDIA.QQ);

			String nickname = (String) info.get("nickname");
			String province = (String) info.get("province");
			String city = (String) info.get("city");
			// WeChat gives sex as a number in the profile map, so it is cast to Integer and passed
			// on unchanged.
			int sex = (Integer) info.get("sex");

			// WeChat names the avatar field "headimgurl", while QQ uses "profile_image_url"; both
			// end up under "user_icon".
			String user_icon = (String) info.get("headimgurl");
			String access_token = value.getString("access_token");
			String uid = value.getString("uid");
			String expires_in = value.getString("expires_in");

			bundle.putString("user_name", nickname);
			bundle.putString("address", province + city);
			bundle.putString("sex", String.valueOf(sex));
			bundle.putString("user_icon", user_icon);
			bundle.putString("open_id", uid);
			bundle.putString("access_token", access_token);
			bundle.putString("login_type", "3");
			bundle.putString("expires_in", expires_in);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(LoginActivity.this, OtherRegActivity.class);

			startActivityForResult(intent, 100);
		}
	}

	/**
	 * Other登录
	 * 
	 * @param uid
	 */
	public void otherLogin(String uid) {
		if (uid == null || "".equals(uid)) {
			Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}

		Map<String, String> param = new HashMap<>();
		param.put("open_id", uid);

		HttpUtil.callService(URL_USER_INFO, JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// This path shows no dialog of its own, so the dialog is dismissed only if it is
				// still up.
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}

				if (HttpUtil.checkResultNoHint(LoginActivity.this, JSON.parseObject(responseInfo.result))) {
					// 不输出返回内容，其中含有用户密码
					System.out.println("otherLogin--登录返回信息---");

					JSONObject obj = JSON.parseObject(responseInfo.result);

					JSONObject userOtherObj = obj.getJSONObject("user_login_other");
					JSONObject userObj = obj.getJSONObject("user_info");
					List<UserAddInfo> jsonList = JSON.parseArray(obj.getString("user_add_info"), UserAddInfo.class);

					if (userOtherObj == null || userObj == null) {
						Toast.makeText(LoginActivity.this, "登录失败，您的信息不完善", Toast.LENGTH_LONG).show();
					} else if (jsonList == null || jsonList.size() == 0) {
						final JSONObject userInfotemp = userObj;
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
						customBuilder.setTitle("提示").setMessage("非常抱歉，您需要完善个人信息后才可使用")
								.setPositiveButton("去完善个人信息", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Bundle bundle = new Bundle();
										bundle.putString("user_phone", userInfotemp.getString("user_phone"));
										bundle.putString("user_id", userInfotemp.getString("user_id"));
										switchActivity(AddUserInfoActivity.class, bundle, false);
									}
								}).show();
					} else {
						List<UserInfo> info = dbUtil.findAll(UserInfo.class);
						if (info != null && info.size() > 0) {
							dbUtil.deleteAll(UserInfo.class);
						}
						if (userObj != null) {
							dbUtil.saveObjByJSON(userObj, new UserInfo());
							mLocalStorage.putString("user_id", userObj.getString("user_id"));
							mLocalStorage.putString("user_name", userObj.getString("user_name"));
							mLocalStorage.putInt("user_status", userObj.getInteger("status"));
							mLocalStorage.putString("user_phone", userObj.getString("user_phone"));
							mLocalStorage.putString("user_password", userObj.getString("user_password"));
							
							//存储user_id
							for(int i=0;i<jsonList.size();i++){
								UserAddInfo addinfo = jsonList.get(i);
								addinfo.setUser_id(userObj.getString("user_id"));
							}
						}
						List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
						if (userAddInfoList != null && userAddInfoList.size() > 0) {
							dbUtil.deleteAll(UserAddInfo.class);
						}
						
						dbUtil.saveAllObj(jsonList);
						// The first community becomes the default, matching the other login paths.
						mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
						mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());

						if (userOtherObj != null) {
							dbUtil.deleteAll(UserLoginOther.class);
							dbUtil.saveObjByJSON(userOtherObj, new UserLoginOther());
						}

						Bundle bundle = new Bundle();
						bundle.putString("isReset", "1");
						switchActivity(MainActivity.class, bundle, true);
					}

				} else {
					Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				if (progressDialog.isShowing() && progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "请求失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the one otherReg uses. Only a RESULT_OK return carries the open_id
		// extra used to finish the login.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			String open_id = data.getExtras().getString("open_id");
			otherLogin(open_id);
		}

	}

}
