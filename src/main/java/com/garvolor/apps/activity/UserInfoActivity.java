/*
 * Shows and edits the signed-in user's profile, using the userInfo and userAddInfo records and the
 * storage helpers it inherits. onCreate binds the header and the injected views, asks for user
 * data, fills the fields and wires the birthday picker. A birthday change goes from a date dialog
 * to a "user/modifyInfo" service call, and the shown date changes only after the reply is
 * accepted. House number and avatar edits run in other activities, and their results come back
 * through onActivityResult, where house values are saved to the database. Logout clears the stored
 * user tables and local storage, then opens MainActivity.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.MainActivity;
import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.entity.UserLoginOther;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.EditCalender;
import com.garvolor.apps.view.roundedimageview.RoundedImageView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Profile screen for the logged-in user. It shows status, name, phone, birthday, address and
 * avatar, and lets the user edit the birthday and house number, pick an avatar or log out.
 */
public class UserInfoActivity extends BaseActivity{

	@ViewInject(R.id.appointment_time_edit)
	private EditCalender appointment_time_edit;

	/**
	 * Request codes passed to startActivityForResult, so that onActivityResult can tell the
	 * house-number editor's result from the avatar picker's.
	 */
	private static final int REQUEST_CODE_HOUSE_NUM = 1;
	private static final int REQUEST_CODE_USER_ICON = 2;
	/**
	 * Set in InitView and used by the birthday dialog to inflate its DatePicker, so initEvent has
	 * to run after InitView.
	 */
	private LayoutInflater mInflater;
	
	@ViewInject(R.id.llyt_house_num)
	private LinearLayout llytHouseNum;
	
	@ViewInject(R.id.llyt_phone)
	private LinearLayout llytPhone;

	@ViewInject(R.id.user_sex)
	private ImageView user_sex;
	
	private ProgressDialog progressDialog;
	
	@ViewInject(R.id.head_image)
	private RoundedImageView head_image;
	
	@ViewInject(R.id.user_status)
	private TextView user_status;
	
	@ViewInject(R.id.user_name)
	private TextView user_name;
	
	@ViewInject(R.id.user_phone)
	private TextView user_phone;
	
	@ViewInject(R.id.user_addr)
	private TextView user_addr;
	
	/**
	 * Folder prefix for the cached avatar; the file name is the user id plus ".png".
	 */
	private String user_cache = Constants.USER_CACHE;
	private File userIconFile;
	
	private String filePath;
	
    @ViewInject(R.id.logoutButton)
	private Button logoutButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		
		initHeader();
		// Injection must come after setContentView because the @ViewInject fields and @OnClick
		// handlers are looked up in that layout, and before InitView, which writes to those
		// fields.
		ViewUtils.inject(this);
		getUserData(true);
		InitView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
    	MobclickAgent.onResume(this);
    	// Runs only once userInfo is set: the record is read again from the database by user_id,
    	// and then the avatar is downloaded again into the cache path.
    	if(this.userInfo != null){
    		userInfo = dbUtil.findById(UserInfo.class, user_id);
    	    getUserInfo();
    	}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
	
	private void initHeader() {
		((TextView)findViewById(R.id.title_text)).setText("个人信息管理");
		Button leftButton = (Button)findViewById(R.id.leftButton);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Page name reported to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "UserInfoActivity";

	private void initEvent() {
		//编辑出生日期
		appointment_time_edit.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				final DatePicker dateView = (DatePicker) mInflater.inflate(R.layout.view_datepicker, null);
				new CustomDialog.Builder(mContext)
				.setTitle("编辑出生日期")
				.setContentView(dateView)
				.setPositiveButton("确定",  new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String year = String.valueOf(dateView.getYear());
						// DatePicker months are zero-based, so March comes back as 2 and is stored
						// as 3.
						int month = dateView.getMonth() + 1;
						int day = dateView.getDayOfMonth();
						String monthStr;
						// Month and day are padded to two digits, so month 3 and day 7 become "03"
						// and "07", and update sends "1990-03-07".
						if(month < 10){
							monthStr = "0" + month;
						}else{
							monthStr = "" + month;
						}
						String dayStr;
						if(day < 10){
							dayStr = "0" + day;
						}else{
							dayStr = "" + day;
						}
						
						updateBirthday(year, monthStr, dayStr);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	private void InitView() {
		mInflater = LayoutInflater.from(this);
		// Status 0, which is also the default when nothing is stored, shows the unverified label;
		// any other value shows the verified one.
		int user_status_int = mLocalStorage.getInt("user_status", 0);
		String user_status_str;
		if(user_status_int==0){
			user_status_str = "[未认证]";
		}else{
			user_status_str = "[认证用户]";
		}
		user_status.setText(user_status_str);
		
		user_name.setText(userInfo.getUser_name());
		user_phone.setText(userInfo.getUser_phone());

		appointment_time_edit.setText(CommonUtil.formatDateByType(userInfo.getUser_birthday(),4));
		
		// The address joins the building, unit and room numbers, so building 3, unit 2, room 501
		// gives "3号楼2单元501室".
		String house_addr = userAddInfo.getBuilding_no()+"号楼"+userAddInfo.getUnit_no()+"单元"+userAddInfo.getRoom_no()+"室";
		user_addr.setText(house_addr);
		// Sex 1 sets the man icon and 0 sets the woman icon; any other value leaves the layout's
		// icon unchanged.
		if(userInfo.getUser_sex()==1){
			user_sex.setImageResource(R.drawable.man_icon);
		}
		if(userInfo.getUser_sex()==0){
			user_sex.setImageResource(R.drawable.woman_icon);
		}
	}
	
	private void getUserInfo(){
		// Cache target, e.g. user id 12 gives user_cache followed by "12.png"; the downloaded file
		// is loaded from this same path.
		final String user_path = user_cache+userInfo.getUser_id()+".png";
		// Skipped when the icon URL is null or empty, and the layout's image is then left as it
		// is.
		if(userInfo.getUser_icon() != null && !"".equals(userInfo.getUser_icon())){
			HttpUtil.downFile(userInfo.getUser_icon(), user_path, new RequestCallBack<File>() {
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					userIconFile =  responseInfo.result;
					if (userIconFile.exists()) {
						
                        // 等待头像控件就绪，最多 50 次
                        int times = 0;
                        while (head_image == null) {
                            try {
                                Thread.sleep(20);
                                times++;
                                if (times > 50) {
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
						ImageLoader loader = ImageLoader.getInstance(1, ImageLoader.Type.LIFO);
						loader.loadImage(user_path, head_image);
                    }
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed download is only logged, and the avatar view keeps its current
					// image.
					error.printStackTrace();
					Log.v("MyFragment", "用户头像图片下载失败");
				}
			});
		}
	}
	
	@OnClick(R.id.logoutButton)
	public void logout(View view){
		new CustomDialog.Builder(this).setTitle("提示")
				.setMessage("确认退出当前登录用户吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored user, address and login records plus all local storage are
						// cleared before MainActivity opens with isReset "1"; finish then removes
						// this screen from the back stack.
						dialog.dismiss();
						dialog.dismiss();
						dbUtil.deleteAll(UserInfo.class);
						dbUtil.deleteAll(UserAddInfo.class);
						dbUtil.deleteAll(UserLoginOther.class);
						mLocalStorage.clear();
						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity.class);
						intent.putExtra("isReset", "1");
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	@OnClick(R.id.llyt_user_icon)
	public void album(View view){
		// Mode 0 is passed to SelectPhotoActivity, and its result comes back under
		// REQUEST_CODE_USER_ICON.
		Intent album = new Intent(mContext,SelectPhotoActivity.class);
		album.putExtra("mode", 0);
		startActivityForResult(album, REQUEST_CODE_USER_ICON);
	}

	@OnClick(R.id.llyt_house_num)
	public void updateHouseNum(View view){
		// AlertDialog here is not imported, so it resolves to the activity of that name in this
		// package. It gets the current building, unit and room, and returns the edited values
		// under the same three keys.
		Intent update = new Intent(mContext, AlertDialog.class);
		update.putExtra("house_building", userAddInfo.getBuilding_no());
		update.putExtra("house_unit", userAddInfo.getUnit_no());
		update.putExtra("house_no", userAddInfo.getRoom_no());
		update.putExtra("type", "houseInfo");
		update.putExtra("title", "houseNum");
		startActivityForResult(update, REQUEST_CODE_HOUSE_NUM);
	}
	
	private void updateBirthday(String year, String month, String day) {
		// A new dialog is created on each call and kept in the field so that update's callbacks
		// can dismiss it on both success and failure.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在提交……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		update(year, month, day);
	}
	
	private void update(final String year,final String month,final String day){
		Map<String ,String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("user_birthday", year+"-"+month+"-"+day);
		
		// The request body is the JSON form of the user_id and user_birthday map.
		HttpUtil.callService("user/modifyInfo", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String arg1) {error.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> result) {
				Log.v("HttpUtil", "返回参数---" + result.result);
				JSONObject json = JSON.parseObject(result.result);
				progressDialog.dismiss();
				// Only a reply accepted by checkResultNoHint changes the field, e.g. to
				// "1990年03月07日"; otherwise the old text stays and a failure toast is shown.
				if(HttpUtil.checkResultNoHint(mContext, json)) {
					appointment_time_edit.setText(year + "年" + month
							+ "月" + day + "日");
				} else {
					Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The house-number editor returns the three house values; the avatar result carries the
		// cropped picture's path in the "filePath" extra.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_HOUSE_NUM:
				userAddInfo.setBuilding_no(data.getStringExtra("house_building"));
				userAddInfo.setUnit_no(data.getStringExtra("house_unit"));
				userAddInfo.setRoom_no(data.getStringExtra("house_no"));
				// The edited address is saved to the database first and then shown in the same
				// building, unit and room format as InitView.
				dbUtil.updateObj(userAddInfo);
				user_addr.setText(userAddInfo.getBuilding_no()+"号楼"+userAddInfo.getUnit_no()+"单元"+userAddInfo.getRoom_no()+"室");
				break;
			case REQUEST_CODE_USER_ICON:
				// The picked image's path is only stored in the field and logged here.
				filePath = data.getStringExtra("filePath");
				
				Log.e("rr", "filePath--------------------" + filePath);
				
				break;

			default:
				break;
			}
		}
	}
}
