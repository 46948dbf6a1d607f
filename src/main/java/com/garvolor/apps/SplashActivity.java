/*
 * Launch screen that routes the user and replays a stored login. onCreate sets up analytics and
 * helpers, then getData reads the local UserInfo table. A phone user is logged in again through
 * login with the saved password, and a third-party user through otherLogin with the saved open id.
 * With no stored user, LoadingTask waits one second and then opens the guide or main screen. A
 * successful login replaces the cached user and address rows, stores ids and the first community
 * in LocalStorage, initialises push and opens MainActivity. A rejected response opens
 * LoginActivity instead.
 */
package com.garvolor.apps;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.activity.GuideActivity;
import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.entity.UserLoginOther;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.LocalStorage;
import com.garvolor.apps.util.MainInit;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	/**
	 * Relative service path handed to HttpUtil.callService.
	 */
	private static final String URL_LOGIN="login/userAuth";
	private LocalStorage mLocalStorage;
    public DBUtil dbUtil;
	private boolean isInitBDTS = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MobclickAgent.setDebugMode(true);
		// SDK在统计Fragment时，需要关闭Activity自带的页面统计，
		// 然后在每个页面中重新集成页面统计的代码(包括调用了 onResume 和 onPause 的Activity)。

		MobclickAgent.openActivityDurationTrack(false);
		mLocalStorage = new LocalStorage(this);
		dbUtil = new DBUtil(this);
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		// The display metrics feed only this diagnostic printout, with sizes converted from pixels
		// to dip.
		System.out.println("density="+dm.density+";Height="+CommonUtil.px2dip(this, CommonUtil.getHeightPixels(this))+";width="+CommonUtil.px2dip(this, CommonUtil.getWidthPixels(this)));
		// 初始化SDK
		MainInit.init(this);
		getData();
	     // Logs the device JSON built by getDeviceInfo; the result is not used otherwise.
	     Log.e("rr",getDeviceInfo(this));
	}
	 /**
	  * Builds JSON with "mac" and "device_id". device_id falls back from the telephony id to the
	  * MAC and then to ANDROID_ID whenever the previous value is empty. Any exception, for example
	  * a SecurityException from a missing permission, makes it return null.
	  */
	 public static String getDeviceInfo(Context context) {
	        try{
	        JSONObject json = new JSONObject();
	        TelephonyManager tm = (TelephonyManager)
	        context.getSystemService(Context.TELEPHONY_SERVICE);
	        String device_id = tm.getDeviceId();
	        WifiManager wifi = (WifiManager) 
	        context.getSystemService(Context.WIFI_SERVICE);
	        String mac = wifi.getConnectionInfo().getMacAddress();
	        json.put("mac", mac);
	        if( TextUtils.isEmpty(device_id) ){
	        device_id = mac;
	        }
	        if( TextUtils.isEmpty(device_id) ){
	        device_id = Settings.Secure.getString(
	        context.getContentResolver(), 
	        Settings.Secure.ANDROID_ID);
	        }
	        json.put("device_id", device_id);
	        return json.toString();
	        }catch(Exception e){
	        e.printStackTrace();
	        }
	        return null;
	        }
	@Override
	protected void onResume() {
		super.onResume();

		// Page timing is reported manually under mPageName because automatic activity tracking was
		// turned off in onCreate.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Declared below its use but initialised at construction, so it is set before onResume reads
	 * it.
	 */
	private final String mPageName = "SplashActivity";

	/**
	 *  自动登录
	 */
	private void getData() {
		// 判断本地数据库存在，自动登录 
		List<UserInfo> userList = dbUtil.findAll(UserInfo.class);
		if (userList != null && userList.size() > 0) {
			// Only the first row is used. Both login paths delete all UserInfo rows before saving,
			// so normally only one exists.
			UserInfo userInfo = userList.get(0);
			// Values other than 1, 2 or 3 fall through to the login screen.
			int reg_type = userInfo.getReg_type();
			// 用户注册类型：1 手机
			if (reg_type == 1) {
				String username = userInfo.getUser_phone();
				// An unstored password is sent as "", which the server is expected to reject, and
				// that leads to the login screen.
				String password = mLocalStorage.getString("user_password", "");
				login(username, password);
				// 第三方登录
			}else if(reg_type == 2 || reg_type == 3){
				// The third-party record is looked up by the user id; without it, or without an
				// open id, the user must log in by hand.
				UserLoginOther other=dbUtil.findById(UserLoginOther.class, userInfo.getUser_id());
				if(other!=null){
				   String op_id=other.getOpen_id();
				   if(op_id==null||"".equals(op_id)){
					   switchActivity();
					   return;
				   }
				   
				   otherLogin(op_id);
				   
			  }else{
				  switchActivity();
				  return;
				  
			  }
			}else{
				switchActivity();   
			}
		    

		} else {
			// 延时后进入引导页或主页面
			new LoadingTask().execute();

		}
	}

	/**
	 * 跳转到登陆页面
	 */
	public void switchActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 登陆
	 * @param username 用户名（手机）
	 * @param password 密码
	 */
	public void login(final String username, final String password) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_phone", username);
		param.put("user_password", password);

		HttpUtil.callService(URL_LOGIN, JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
			}

			@SuppressWarnings("null")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The body is parsed once to check the result and parsed again below to read the
				// fields.
				if (HttpUtil.checkResultNoHint(SplashActivity.this, JSON.parseObject(responseInfo.result))) {
					System.out.println("登录返回信息---" + responseInfo.result);
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(responseInfo.result);
					com.alibaba.fastjson.JSONObject userObj = obj.getJSONObject("user_info");
					List<UserAddInfo>jsonList= JSON.parseArray(obj.getString("user_live_list"), UserAddInfo.class);
					//删除原有的用户数据并清除缓存
					List<UserInfo> info = dbUtil.findAll(UserInfo.class);
					if(info!=null&&info.size()>0){
						// Old rows are removed first so that the table holds only the user just
						// returned.
						dbUtil.deleteAll(UserInfo.class);
					}
					if(userObj!=null){
						dbUtil.saveObjByJSON(userObj, new UserInfo());
						// 用户登录成功，将用户ID，用户名保存
						mLocalStorage.putString("user_id", userObj.getString("user_id"));
						mLocalStorage.putString("user_name", userObj.getString("user_name"));
						mLocalStorage.putInt("user_status", userObj.getInteger("user_status"));
					}
					//清除用户地址缓存
					List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
					if(userAddInfoList!=null&&userAddInfoList.size()>0){
						dbUtil.deleteAll(UserAddInfo.class);
					
					}
					// When the address list is empty, community_id keeps whatever value was stored
					// before.
					if(jsonList!=null&&jsonList.size()>0){
							// 将数据保存到数据库中
						dbUtil.saveAllObj(jsonList);
							//如果只有一个地址或者有地址，则默认选择第一个小区
							mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
							mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());
					}
						//user_phone,user_password用户重新登陆设备
						mLocalStorage.putString("user_phone", username);
						// The credentials are kept so that the next launch can replay this login.
						mLocalStorage.putString("user_password", password);
						// 初始化推送
						MainInit.initBaiduTS(SplashActivity.this);
						//isInitBDTS判断推送tag是否初始化，true：已经初始化
						mLocalStorage.putBoolean("isInitBDTS", true);
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
				} else {
					//登录返回失败，跳转到登录界面
				   switchActivity();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Confirming the dialog finishes the splash screen without opening any other
				// screen.
				new CustomDialog.Builder(SplashActivity.this).setTitle("提示").setMessage("请求失败，请检查网络或稍后再试").setPositiveButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
			}
		});
	}
	public void otherLogin(final String uid){
		// Rejects an empty open id with a toast and does not leave this screen.
		if (uid == null||"".equals(uid)) {
			Toast.makeText(this, "登录失败，请稍后再试", Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("open_id", uid);

		// This endpoint returns different keys from the phone login: user_login_other, user_info
		// and user_add_info, with the status under "status".
		HttpUtil.callService("otherLogin/getUserInfo", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onStart() {
			}
			@SuppressWarnings("null")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (HttpUtil.checkResultNoHint(SplashActivity.this, JSON.parseObject(responseInfo.result))) {
					com.alibaba.fastjson.JSONObject obj = JSON.parseObject(responseInfo.result);
					com.alibaba.fastjson.JSONObject userOtherObj = obj.getJSONObject("user_login_other");
					com.alibaba.fastjson.JSONObject userObj = obj.getJSONObject("user_info");
					List<UserAddInfo>jsonList= JSON.parseArray(obj.getString("user_add_info"), UserAddInfo.class);
					if(userOtherObj==null||userObj==null){
						Toast.makeText(SplashActivity.this, "登录失败，您的信息不完善", Toast.LENGTH_LONG).show();
						switchActivity();
						return;
					}
					// Unlike the phone login, an empty address list sends the user to the login
					// screen. This also guarantees that the get(0) calls below have an element.
					if(jsonList==null || jsonList.size()<=0){
						//登录返回失败，跳转到登录界面
						switchActivity();					
						return;
					}
					//删除原有的用户数据并清除缓存
					List<UserInfo> info = dbUtil.findAll(UserInfo.class);
					if(info!=null&&info.size()>0){
						dbUtil.deleteAll(UserInfo.class);
					}
					if(userObj!=null){
						dbUtil.saveObjByJSON(userObj, new UserInfo());
						// 用户登录成功，将用户ID，用户名保存
						mLocalStorage.putString("user_id", userObj.getString("user_id"));
						mLocalStorage.putString("user_name", userObj.getString("user_name"));
						mLocalStorage.putInt("user_status", userObj.getInteger("status"));
						//user_phone,user_password用户重新登陆设备
						mLocalStorage.putString("user_phone", userObj.getString("user_phone"));
						// Stores the credentials returned by the server, so later launches hold
						// the same phone and password keys as a phone login.
						mLocalStorage.putString("user_password", userObj.getString("user_password"));
						for(int i=0;i<jsonList.size();i++){
							UserAddInfo addinfo=jsonList.get(i);
							// Each address row is tagged with the id from user_info before saving,
							// so the rows link to that user.
							addinfo.setUser_id(userObj.getString("user_id"));
							
						}
					}
					//清除用户地址缓存
					List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
					if(userAddInfoList!=null&&userAddInfoList.size()>0){
						dbUtil.deleteAll(UserAddInfo.class);
					
					}
								// 将数据保存到数据库中
					dbUtil.saveAllObj(jsonList);
					//如果只有一个地址或者有地址，则默认选择第一个小区
					mLocalStorage.putInt("community_id", jsonList.get(0).getCommunity_id());
					mLocalStorage.putString("community_name", jsonList.get(0).getCommunity_name());
					if(userOtherObj!=null){
					    //存储第三方登陆信息
						dbUtil.deleteAll(UserLoginOther.class);
						dbUtil.saveObjByJSON(userOtherObj, new UserLoginOther());
					}
						// 初始化推送
						MainInit.initBaiduTS(SplashActivity.this);
						//isInitBDTS判断推送tag是否初始化，true：已经初始化
						mLocalStorage.putBoolean("isInitBDTS", true);
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
						
			
				} else {
					//登录返回失败，跳转到登录界面
					switchActivity();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				new CustomDialog.Builder(SplashActivity.this).setTitle("提示").setMessage("请求失败，请检查网络或稍后再试").setPositiveButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
			}
		});	
	}

	/**
	 * Sleeps one second on a background thread, then navigates from onPostExecute on the UI
	 * thread.
	 */
	class LoadingTask extends AsyncTask<Void, Void, Void> {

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
			// An unset or empty isGuide value means the guide has not been shown yet, so the guide
			// opens. Any other value opens MainActivity.
			if (mLocalStorage.getString("isGuide", "").equals("") || mLocalStorage.getString("isGuide", "") == null) {
				Intent guide = new Intent(SplashActivity.this, GuideActivity.class);
				startActivity(guide);
				SplashActivity.this.finish();
			} else {
				Intent main = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(main);
				SplashActivity.this.finish();
			}
		}

	}
}
