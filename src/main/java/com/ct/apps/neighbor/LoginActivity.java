/*
 * Signs the user in either with a phone number and password or through QQ or WeChat authorization
 * via the Umeng social SDK. Phone login posts to "user/doLogin". Third-party login runs
 * doOauthVerify, then getPlatformInfo, then checkUmengLogin, which posts the authorized uid as
 * open_id to "otherLogin/getUserInfo". On success each path deletes and rewrites the local
 * UserInfo and UserAddInfo rows through dbUtil, writes session keys into mLocalStorage and
 * switches to MainActivity; with an empty community list it offers AddUserInfoActivity instead. An
 * unregistered third-party account goes to OtherRegActivity with request code 100, and
 * onActivityResult then calls otherLogin to repeat the lookup.
 */
package com.ct.apps.neighbor;

import android.app.Activity;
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
import com.ct.apps.neighbor.activity.AddUserInfoActivity;
import com.ct.apps.neighbor.activity.OtherRegActivity;
import com.ct.apps.neighbor.activity.RegisterActivity;
import com.ct.apps.neighbor.activity.UpdatePwdActivity;
import com.ct.apps.neighbor.entity.UserAddInfo;
import com.ct.apps.neighbor.entity.UserInfo;
import com.ct.apps.neighbor.entity.UserLoginOther;
import com.ct.apps.neighbor.util.AppUtil;
import com.ct.apps.neighbor.util.DBUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
 * Login screen whose three buttons and two links are bound by xUtils annotations; all login paths
 * share one progress dialog and report back through asynchronous callbacks on this activity.
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.userphone_text)
	private EditText userphone_text;
	@ViewInject(R.id.user_password_text)
	private EditText user_password_text;
	@ViewInject(R.id.forget)
	private TextView forget;
	@ViewInject(R.id.reg)
	private TextView reg;
	@ViewInject(R.id.login_btn)
	private CustomButton login_btn;
	@ViewInject(R.id.wx_login)
	private CustomButton wx_login;
	@ViewInject(R.id.qq_login)
	private CustomButton qq_login;
	/**
	 * Created once in onCreate and reused by every login path; each success, failure, error or
	 * cancel callback dismisses it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Created in onCreate; the response callbacks use it to clear and rewrite the UserInfo,
	 * UserAddInfo and UserLoginOther tables.
	 */
	private DBUtil dbUtil = null;

	/**
	 * Umeng social controller keyed by "com.umeng.login"; initUmeng registers the QQ and WeChat
	 * handlers that umengLogin later relies on for authorization and profile lookup.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must follow setContentView so the @ViewInject fields resolve and the @OnClick methods
		// are bound; initUmeng reads wx_login and qq_login, so it has to run after this.
		ViewUtils.inject(this);

		progressDialog = new ProgressDialog(this);

		dbUtil = new DBUtil(this);

		// Runs last because it changes the visibility of buttons that only exist after injection.
		initUmeng();
	}

	/**
	 * 初始化分享工具
	 */
	private void initUmeng() {
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Registers the QQ handler with the SDK so doOauthVerify with SHARE_MEDIA.QQ can use it.
		qqSsoHandler.addToSocialSDK();

		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this, appId,
				appSecret);
		// Registers the WeChat handler the same way, for SHARE_MEDIA.WEIXIN.
		wxHandler.addToSocialSDK();

		// 判断是否安装了微信
		if (AppUtil.isInstallApp(mContext, "com.tencent.mm")) {
			// A platform button is shown only when its client app is installed; wxLogin and
			// qqLogin check again at click time in case the app was removed since.
			wx_login.setVisibility(View.VISIBLE);
		} else {
			wx_login.setVisibility(View.GONE);
		}

		// 判断是否安装了手机qq
		if (AppUtil.isInstallApp(mContext, "com.tencent.mobileqq")) {
			qq_login.setVisibility(View.VISIBLE);
		} else {
			qq_login.setVisibility(View.GONE);
		}
	}

	/**
	 * 登录
	 * 
	 * @param v
	 */
	@OnClick(R.id.login_btn)
	private void login(View v) {
		// The raw text is sent; trim is used only for the emptiness checks below, so "
		// 13800000000 " is posted with its spaces.
		final String userphone = userphone_text.getText().toString();
		final String user_password = user_password_text.getText().toString();

		// Whitespace-only input counts as empty; the phone is checked first, so only one hint
		// shows at a time.
		if ("".equals(userphone.trim())) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		} else if ("".equals(user_password.trim())) {
			Toast.makeText(this, "请输入登录密码", Toast.LENGTH_LONG).show();
		} else {
			// 提示框
			progressDialog.setMessage("正在登录中……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			// Both fields go into a map that fastjson serializes into the JSON request body passed
			// to HttpUtil.callService.
			Map<String, String> param = new HashMap<String, String>();
			param.put("user_phone", userphone);
			param.put("user_password", user_password);
			HttpUtil.callService("user/doLogin", JSON.toJSONString(param),
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// 提示框
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}

							// checkResultNoHint decides whether the server accepted the
							// credentials; the body is parsed again below to read the payload.
							if (HttpUtil.checkResultNoHint(LoginActivity.this,
									JSON.parseObject(responseInfo.result))) {
								JSONObject obj = JSON
										.parseObject(responseInfo.result);
								JSONObject  userObj = obj
										.getJSONObject("user_info");
								// The user_add_info array becomes the community list whose
								// emptiness decides between entering the app and asking to
								// complete the profile.
								List<UserAddInfo> jsonList = JSON.parseArray(
										obj.getString("user_add_info"),
										UserAddInfo.class);

								// A non-empty community list is the condition for entering the
								// app; user_info alone is not enough.
								if (jsonList != null && jsonList.size() > 0) {
									List<UserInfo> info = dbUtil
											.findAll(UserInfo.class);

									// Clears existing user rows so the table holds only the user
									// who just logged in.
									if (info != null && info.size() > 0) {
										dbUtil.deleteAll(UserInfo.class);
									}

									// When user_info is absent, the stored user_id, user_name and
									// user_status keep whatever values they had before.
									if(userObj != null){
										dbUtil.saveObjByJSON(userObj,
												new UserInfo());
										mLocalStorage.putString("user_id",
												userObj.getString("user_id"));
										mLocalStorage.putString("user_name",
												userObj.getString("user_name"));
										mLocalStorage.putInt("user_status",
												userObj.getInteger("status"));
										
									}
									
									// Old community rows are removed before the new list is saved,
									// so entries of a previous user do not remain.
									List<UserAddInfo> userAddInfoList = dbUtil
											.findAll(UserAddInfo.class);
									if (userAddInfoList != null
											&& userAddInfoList.size() > 0) {
										dbUtil.deleteAll(UserAddInfo.class);
									}
									if (jsonList.size() > 0) {
										// The first entry becomes the default community: for a
										// list [A id 5, B id 9], community_id is stored as 5 with
										// A's name.
										dbUtil.saveAllObj(jsonList);
										//保存第一个小区为默认小区
										mLocalStorage.putInt("community_id",
												jsonList.get(0)
														.getCommunity_id());
										mLocalStorage.putString(
												"community_name",
												jsonList.get(0)
														.getCommunity_name());
									}

									// The phone and password are stored exactly as typed,
									// untrimmed.
									mLocalStorage.putString("user_phone",
											userphone);
									mLocalStorage.putString("user_password",
											user_password);

									// Reached only after the user and community tables and the
									// storage keys have been written.
									switchActivity(MainActivity.class, true);
								} else {
									// With no communities nothing is saved; the dialog passes the
									// typed phone to AddUserInfoActivity so the profile can be
									// completed for that account.
									new CustomDialog.Builder(mContext)
											.setTitle("提示")
											.setMessage("非常抱歉，您需要完善个人信息后才可使用")
											.setPositiveButton(
													"去完善个人信息",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

															Bundle bundle = new Bundle();
															bundle.putString(
																	"user_phone",
																	userphone);
															switchActivity(
																	AddUserInfoActivity.class,
																	bundle,
																	false);
														}
													}).show();
								}
							} else {
								// Every result rejected by checkResultNoHint shows this same
								// credentials message.
								Toast.makeText(LoginActivity.this, "您输入的用户名或密码不正确", Toast.LENGTH_LONG)
										.show();
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network-level failure: the dialog is dismissed and a connection hint
							// shown, and nothing local is changed.
							error.printStackTrace();
							// 提示框
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, "请求失败，请检查网络",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	@OnClick(R.id.forget)
	public void forget(View v) {
		// Opens the password change screen.
		switchActivity(UpdatePwdActivity.class, false);
	}

	@OnClick(R.id.reg)
	public void reg(View v) {
		// Opens phone registration.
		switchActivity(RegisterActivity.class, false);
	}

	/**
	 * 微信登录
	 * 
	 * @param v
	 */
	@OnClick(R.id.wx_login)
	public void wxLogin(View v) {
		// If WeChat has been uninstalled since the screen opened, the click does nothing and no
		// dialog is shown.
		if (AppUtil.isInstallApp(mContext, "com.tencent.mm")) {
			// 提示框
			progressDialog.setMessage("正在登录中……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			umengLogin(SHARE_MEDIA.WEIXIN);
		}
	}

	/**
	 * 手机qq登录
	 * 
	 * @param v
	 */
	@OnClick(R.id.qq_login)
	public void qqLogin(View v) {
		// Same check for QQ before starting authorization.
		if (AppUtil.isInstallApp(mContext, "com.tencent.mobileqq")) {
			// 提示框
			progressDialog.setMessage("正在登录中……");
			progressDialog.setIndeterminate(true);
			progressDialog.show();

			umengLogin(SHARE_MEDIA.QQ);
		}
	}

	/**
	 * 友盟登录
	 * 
	 * @param platformType
	 */
	private void umengLogin(final SHARE_MEDIA platformType) {
		// 授权期间禁用登录按钮
		login_btn.setEnabled(false);

		// Every outcome other than a completed authorization with profile data dismisses the
		// dialog and re-enables login_btn here; on completion, value carries uid, access_token and
		// expires_in for later steps.
		mController.doOauthVerify(LoginActivity.this, platformType,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						System.out.println("--------授权开始----------");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						System.out.println("--------授权错误----------");
						progressDialog.dismiss();
						e.printStackTrace();
						login_btn.setEnabled(true);
					}

					@Override
					public void onComplete(final Bundle value,
							final SHARE_MEDIA platform) {						
						System.out.println("---------授权完成----------");

						// The uid is read only for logging here; checkUmengLogin reads it again
						// from the same bundle.
						String uid = value.getString("uid");
						System.out.println("uid=" + uid);
						Set<String> values = value.keySet();
						for (String key : values) {
							System.out.println("获取的信息-----" + key + "\r\n");
						}

						// 获取相关授权信息
						mController.getPlatformInfo(mContext, platformType,
								new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Only status 200 with a profile map proceeds; both the
										// authorization bundle and the profile map are passed on
										// because otherReg needs fields from each.
										if (status == 200 && info != null) {
											// Builds a debug dump of every profile field, logged
											// under "TestData" after checkUmengLogin has started
											// its request.
											StringBuilder sb = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												sb.append("--------获取的信息-----"
														+ key
														+ "="
														+ info.get(key)
																.toString()
														+ "\r\n");
											}

											checkUmengLogin(platformType,
													value, info);

											Log.d("TestData", sb.toString());
										} else {
											Log.d("TestData", "发生错误："
													+ status);
											// A failed profile fetch resets the UI so the user can
											// try again.
											progressDialog.dismiss();
											login_btn.setEnabled(true);
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						// A cancelled authorization resets the UI the same way as an error.
						progressDialog.dismiss();
						login_btn.setEnabled(true);
						System.out.println("---------授权取消----------");
					}
				});
	}

	/**
	 * Looks up the authorized account by its uid and either logs in, asks for profile completion,
	 * or starts third-party registration.
	 */
	private void checkUmengLogin(final SHARE_MEDIA platform,
			final Bundle value, final Map<String, Object> info) {
		final String uid = value.getString("uid");

		// A missing or empty uid never reaches the server; the user sees a failure hint and
		// login_btn is re-enabled.
		if (uid != null && !"".equals(uid)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("open_id", uid);
			HttpUtil.callService("otherLogin/getUserInfo",
					JSON.toJSONString(param), new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Re-enabled as soon as any response arrives, whatever its outcome.
							login_btn.setEnabled(true);

							// 提示框
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}

							if (HttpUtil.checkResultNoHint(LoginActivity.this,
									JSON.parseObject(responseInfo.result))) {
								JSONObject obj = JSON
										.parseObject(responseInfo.result);
								JSONObject userOtherObj = obj
										.getJSONObject("user_login_other");
								final JSONObject userObj = obj
										.getJSONObject("user_info");
								List<UserAddInfo> jsonList = JSON.parseArray(
										obj.getString("user_add_info"),
										UserAddInfo.class);

								// The account counts as bound only when both user_login_other and
								// user_info are present; otherwise it goes to registration.
								if (userOtherObj != null && userObj != null) {
									if (jsonList != null && jsonList.size() > 0) {
										List<UserInfo> info = dbUtil
												.findAll(UserInfo.class);
										if (info != null && info.size() > 0) {
											dbUtil.deleteAll(UserInfo.class);
										}
										if (userObj != null) {
											dbUtil.saveObjByJSON(userObj,
													new UserInfo());
											mLocalStorage.putString(
													"user_id",
													userObj.getString("user_id"));
											mLocalStorage
													.putString("user_name",
															userObj.getString("user_name"));
											mLocalStorage
													.putInt("user_status",
															userObj.getInteger("status"));
											mLocalStorage
											.putString("user_phone",
													userObj.getString("user_phone"));
											// Unlike phone login, the phone and password stored
											// here come from the server's user_info, not from user
											// input.
											mLocalStorage
											.putString("user_password",
													userObj.getString("user_password"));
										

											// Each community entry is stamped with the user_id
											// from user_info before saving; with three entries all
											// three get the same user_id.
											for (int i = 0; i < jsonList.size(); i++) {
												UserAddInfo addinfo = jsonList
														.get(i);
												addinfo.setUser_id(userObj
														.getString("user_id"));
											}
										}

										List<UserAddInfo> userAddInfoList = dbUtil
												.findAll(UserAddInfo.class);
										if (userAddInfoList != null
												&& userAddInfoList.size() > 0) {
											dbUtil.deleteAll(UserAddInfo.class);
										}
										// Saved after clearing old rows; the first entry becomes
										// the default community, as in phone login.
										dbUtil.saveAllObj(jsonList);
										mLocalStorage.putInt("community_id",
												jsonList.get(0)
														.getCommunity_id());
										mLocalStorage.putString(
												"community_name", jsonList
														.get(0)
														.getCommunity_name());

										if (userOtherObj != null) {
											// Existing third-party binding rows are removed before
											// the new one is saved.
											dbUtil.deleteAll(UserLoginOther.class);
											dbUtil.saveObjByJSON(userOtherObj,
													new UserLoginOther());
										}

										switchActivity(MainActivity.class,
												true);
									} else {
										// The prompt passes the phone number from user_info, since
										// no phone was typed on this path.
										new CustomDialog.Builder(mContext)
												.setTitle("提示")
												.setMessage("非常抱歉，您需要完善个人信息后才可使用")
												.setPositiveButton(
														"去完善个人信息",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

																Bundle bundle = new Bundle();
																bundle.putString(
																		"user_phone",
																		userObj.getString("user_phone"));
																switchActivity(
																		AddUserInfoActivity.class,
																		bundle,
																		false);
															}
														}).show();
									}
								} else {
									// A successful lookup without binding or user data is treated
									// as an unregistered account.
									otherReg(platform, value, info);
								}
							} else {
								JSONObject obj = JSON
										.parseObject(responseInfo.result);
								
								if (obj != null) {
									// On a rejected result, retCode 2 marks an unregistered
									// account and starts registration; any other code with a
									// parsed body shows no message.
									int retCode = obj.getIntValue("retCode");
									// 代表未注册
									if (retCode == 2) {
										otherReg(platform, value, info);
									}
								} else {
									// A body that parses to null shows a generic failure hint
									// instead.
									Toast.makeText(LoginActivity.this,
											"登录失败，请稍后再试", Toast.LENGTH_LONG)
											.show();
								}
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							login_btn.setEnabled(true);

							error.printStackTrace();
							// 提示框
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, "请求失败，请检查网络",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			// Reached when authorization returned no uid.
			Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
			login_btn.setEnabled(true);
		}
	}

	/**
	 * 第三方登录成功后，获取用户信息
	 * 
	 * @param platform
	 * @param value
	 * @param info
	 */
	public void otherReg(SHARE_MEDIA platform, Bundle value,
			Map<String, Object> info) {
		// The dialog is closed because the registration screen takes over; login_btn was already
		// re-enabled in onSuccess.
		progressDialog.dismiss();

		Bundle bundle = new Bundle();
		// Only QQ and WeChat are handled; for any other platform no screen is opened.
		if (platform == SHARE_MEDIA.QQ) {
			System.out.println("----SHARE_MEDIA.QQ=" + SHARE_MEDIA.QQ);

			String screen_name = (String) info.get("screen_name");
			String province = (String) info.get("province");
			String city = (String) info.get("city");
			String gender = (String) info.get("gender");
			int sex = 0;
			// QQ reports gender as text: "男" maps to sex 1 and every other value, such as "女", to
			// 0.
			if ("男".equals(gender)) {
				sex = 1;
			}

			String profile_image_url = (String) info.get("profile_image_url");

			String access_token = value.getString("access_token");
			String uid = value.getString("uid");
			String expires_in = value.getString("expires_in");

			bundle.putString("user_name", screen_name);
			// Province and city are joined with no separator, e.g. "广东" and "深圳" give "广东深圳".
			bundle.putString("address", province + city);
			bundle.putString("sex", String.valueOf(sex));
			bundle.putString("user_icon", profile_image_url);
			bundle.putString("open_id", uid);
			bundle.putString("access_token", access_token);
			// login_type "2" marks a QQ registration and "3" a WeChat one, both passed to
			// OtherRegActivity.
			bundle.putString("login_type", "2");
			bundle.putString("expires_in", expires_in);

			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, OtherRegActivity.class);
			// Request code 100 is the value onActivityResult matches to continue with otherLogin.
			startActivityForResult(intent, 100);
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			System.out.println("----SHARE_MEDIA.QQ=" + SHARE_MEDIA.QQ);

			String nickname = (String) info.get("nickname");
			String province = (String) info.get("province");
			String city = (String) info.get("city");
			// WeChat reports sex as a number, which is unboxed and passed on as its string form,
			// e.g. 2 becomes "2".
			int sex = (Integer) info.get("sex");
			// WeChat names its avatar field headimgurl; it is passed under the same user_icon key
			// as QQ's profile_image_url.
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
			intent.setClass(this, OtherRegActivity.class);
			startActivityForResult(intent, 100);
		}
	}

	/**
	 * 第三方登录
	 * 
	 * @param uid
	 */
	public void otherLogin(final String uid) {
		// Repeats the checkUmengLogin lookup after registration, but failures only show a hint, so
		// it never reopens OtherRegActivity and cannot loop back into registration.
		if (uid != null && !"".equals(uid)) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("open_id", uid);
			HttpUtil.callService("otherLogin/getUserInfo",
					JSON.toJSONString(param), new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							login_btn.setEnabled(true);

							// 提示框
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}

							if (HttpUtil.checkResultNoHint(LoginActivity.this,
									JSON.parseObject(responseInfo.result))) {
								JSONObject obj = JSON
										.parseObject(responseInfo.result);
								JSONObject userOtherObj = obj
										.getJSONObject("user_login_other");
								final JSONObject userObj = obj
										.getJSONObject("user_info");
								List<UserAddInfo> jsonList = JSON.parseArray(
										obj.getString("user_add_info"),
										UserAddInfo.class);

								if (userOtherObj != null && userObj != null) {
									if (jsonList != null && jsonList.size() > 0) {
										List<UserInfo> info = dbUtil
												.findAll(UserInfo.class);
										if (info != null && info.size() > 0) {
											dbUtil.deleteAll(UserInfo.class);
										}
										
										if (userObj != null) {
											dbUtil.saveObjByJSON(userObj,
													new UserInfo());
											mLocalStorage.putString(
													"user_id",
													userObj.getString("user_id"));
											mLocalStorage
													.putString("user_name",
															userObj.getString("user_name"));
											mLocalStorage
													.putInt("user_status",
															userObj.getInteger("status"));
											mLocalStorage
											.putString("user_phone",
													userObj.getString("user_phone"));
											mLocalStorage
											.putString("user_password",
													userObj.getString("user_password"));
											
											for (int i = 0; i < jsonList.size(); i++) {
												UserAddInfo addinfo = jsonList
														.get(i);
												addinfo.setUser_id(userObj
														.getString("user_id"));
											}
										}

										List<UserAddInfo> userAddInfoList = dbUtil
												.findAll(UserAddInfo.class);
										if (userAddInfoList != null
												&& userAddInfoList.size() > 0) {
											dbUtil.deleteAll(UserAddInfo.class);
										}
										dbUtil.saveAllObj(jsonList);
										mLocalStorage.putInt("community_id",
												jsonList.get(0)
														.getCommunity_id());
										mLocalStorage.putString(
												"community_name", jsonList
														.get(0)
														.getCommunity_name());

										if (userOtherObj != null) {
											dbUtil.deleteAll(UserLoginOther.class);
											dbUtil.saveObjByJSON(userOtherObj,
													new UserLoginOther());
										}
										
										switchActivity(MainActivity.class,
												true);
									} else {
										new CustomDialog.Builder(mContext)
												.setTitle("提示")
												.setMessage("非常抱歉，您需要完善个人信息后才可使用")
												.setPositiveButton(
														"去完善个人信息",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

																Bundle bundle = new Bundle();
																bundle.putString(
																		"user_phone",
																		userObj.getString("user_phone"));
																switchActivity(
																		AddUserInfoActivity.class,
																		bundle,
																		false);
															}
														}).show();
									}
								} else {
									// After registration, a lookup still lacking binding or user
									// data is reported as incomplete information.
									Toast.makeText(LoginActivity.this,
											"登录失败，您的信息不完善", Toast.LENGTH_LONG)
											.show();
								}
							} else {
								// Any result rejected by checkResultNoHint ends here, regardless
								// of retCode.
								Toast.makeText(LoginActivity.this, "登录失败，请稍后再试",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							login_btn.setEnabled(true);

							error.printStackTrace();
							// 提示框
							if (progressDialog.isShowing()
									&& progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, "请求失败，请检查网络",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			// Reached when the registration screen returned no open_id.
			Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
			login_btn.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the registration request continues; the open_id comes from
		// the returned extras, not from the earlier authorization bundle.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String open_id = bundle.getString("open_id");
			otherLogin(open_id);
		}
	}
}
