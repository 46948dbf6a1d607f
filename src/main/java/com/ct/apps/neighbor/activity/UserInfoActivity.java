/*
 * Shows and edits the current user's profile. onCreate injects the views, loads user data and
 * fills the name, phone, birthday, address, sex and verification labels from userInfo, userAddInfo
 * and local storage. The birthday field opens a date picker whose choice is posted to
 * user/modifyInfo, and the label is rewritten only after the server accepts it. The house-number
 * row opens an editor for a result, and onActivityResult saves the returned values to userAddInfo
 * and the database. onResume reloads userInfo and downloads the avatar, and logout wipes local
 * data before returning a logout flag.
 */
package com.ct.apps.neighbor.activity;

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
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.UserAddInfo;
import com.ct.apps.neighbor.entity.UserInfo;
import com.ct.apps.neighbor.entity.UserLoginOther;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.Constants;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.EditCalender;
import com.ct.apps.neighbor.view.roundedimageview.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    @ViewInject(R.id.user_name)
    private TextView user_name;
    @ViewInject(R.id.user_status)
    private TextView user_status;
    @ViewInject(R.id.user_phone)
    private TextView user_phone;
    @ViewInject(R.id.user_addr)
    private TextView user_addr;
    @ViewInject(R.id.user_sex)
    private ImageView user_sex;
    @ViewInject(R.id.appointment_time_edit)
    private EditCalender appointment_time_edit;
    @ViewInject(R.id.llyt_phone)
    private LinearLayout llytPhone;
    @ViewInject(R.id.llyt_house_num)
    private LinearLayout llytHouseNum;
    @ViewInject(R.id.head_image)
    private RoundedImageView head_image;
    @ViewInject(R.id.logoutButton)
    private Button logoutButton;
    /**
     * Shared between updateBirthday, which creates and shows it, and the update callbacks, which
     * dismiss whatever dialog the field holds when the response arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in InitView and used by the birthday click handler to inflate the date picker, so
     * InitView must run before any click reaches that handler.
     */
    private LayoutInflater mInflater;

    /**
     * Holds the file from the last successful avatar download; the image itself is loaded from the
     * cache path, not from this field.
     */
    private File userIconFile;
    /**
     * Request code for the house-number editor; onActivityResult matches it to apply the returned
     * building, unit and room.
     */
    private static final int REQUEST_CODE_HOUSE_NUM = 1;
    /**
     * Matched in onActivityResult, where the returned filePath extra is stored.
     */
    private static final int REQUEST_CODE_USER_ICON = 2;

    private String filePath;

    /**
     * Directory prefix for the avatar cache; the file name is the user id plus .png.
     */
    private String user_cache = Constants.USER_CACHE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initHeader();
        // Fills every @ViewInject field and binds the @OnClick methods; InitView and initEvent
        // write to those views, so they must follow this call. initHeader uses findViewById and
        // does not depend on it.
        ViewUtils.inject(this);
        getUserData(true);

        // InitView reads userInfo and userAddInfo without null checks, so both must be set once
        // getUserData(true) returns.
        InitView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while userInfo is null; otherwise the record is re-read from the database by
        // user_id so the current icon URL is used, and the avatar is downloaded on every resume,
        // including the first one after onCreate.
        if(userInfo != null) {
            userInfo = dbUtil.findById(UserInfo.class, user_id);
            getUserInfo();
        }
    }

    private void initHeader() {
        TextView headerTitle = (TextView) findViewById(R.id.title_text);
        headerTitle.setText("个人信息管理");
        Button btnCancel = (Button) findViewById(R.id.leftButton);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });
    }

    private void initEvent() {
        appointment_time_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inflated fresh on each click, so the picker opens at its default date rather
                // than the stored birthday.
                final DatePicker dateView = (DatePicker) mInflater.inflate(R.layout.view_datepicker, null);
                new CustomDialog.Builder(mContext)
                        .setTitle("编辑出生日期")
                        .setContentView(dateView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String year = String.valueOf(dateView.getYear());
                                // DatePicker months are zero-based, so index 2 becomes 3; month
                                // and day are then padded to two digits, so 3 becomes "03" and 7
                                // becomes "07", matching the form sent by update.
                                int month = (dateView.getMonth() + 1);
                                int day = dateView.getDayOfMonth();
                                String month_s = month < 10 ? "0"+month: month+"";
                                String day_s = day < 10 ? "0"+day : day+"";
                                UserInfoActivity.this.updateBirthday(year, month_s, day_s);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

    }

    private void InitView() {
        mInflater = LayoutInflater.from(this);

        //获取认证状态
        int status = mLocalStorage.getInt("user_status", 0);
        String status_text =   status == 0  ? "[未认证]" : "[认证用户]";
        user_status.setText(status_text);

        user_name.setText(userInfo.getUser_name());
        user_phone.setText(userInfo.getUser_phone());
        appointment_time_edit.setText(CommonUtil.formatDateByType(userInfo.getUser_birthday(), 4));
        // Address is building + 号楼 + unit + 单元 + room + 室; onActivityResult rebuilds the same
        // format after an edit.
        String house_addr = new StringBuilder().append(userAddInfo.getHouse_building()).append("号楼")
                .append(userAddInfo.getHouse_unit()).append("单元")
                .append(userAddInfo.getHouse_no()).append("室").toString();
        user_addr.setText(house_addr);
        // Sex 1 shows the male icon and 0 the female icon; any other value leaves the layout's
        // default image.
        if (userInfo.getUser_sex() == 1) {
            user_sex.setImageResource(R.drawable.man_icon);
        }
        if(userInfo.getUser_sex() == 0) {
            user_sex.setImageResource(R.drawable.woman_icon);
        }
    }



    private void getUserInfo() {
        // Cache file named by user id, so id 42 gives user_cache + "42.png"; the download writes
        // here and ImageLoader later reads from the same path.
        final String path = user_cache + userInfo.getUser_id() + ".png";
        // No download when the icon URL is null or empty, so the current head image stays.
        if(userInfo.getUser_icon() != null && !"".equals(userInfo.getUser_icon())) {
            HttpUtil.downFile(userInfo.getUser_icon(), path, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> info) {
                    userIconFile = info.result;
                    if (!userIconFile.exists()) {
                        return;
                    }
                    // Waits for head_image to be injected, sleeping 20 ms per pass; after 51
                    // counted sleeps, about one second, it returns without showing the image. An
                    // interrupt is logged and the loop continues without counting that pass.
                    int cnt = 0;
                    while (head_image == null) {
                        try {
                            Thread.sleep(20);
                            cnt++;
                            if (cnt > 50) {
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ImageLoader.getInstance(1, ImageLoader.Type.LIFO).loadImage(path, head_image);//显示图片
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed download is only logged; the head image keeps what it had.
                    error.printStackTrace();
                    Log.v("MyFragment", "用户头像图片下载失败");
                }
            });
        }
    }

    @OnClick(R.id.logoutButton)
    public void logout(View v) {
        new CustomDialog.Builder(this)
                .setTitle("提示").setMessage("确认退出当前登录用户吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the local user, address and other-login records and every stored
                        // preference, then finishes with RESULT_OK and logout=true so the calling
                        // screen can tell a logout from a plain back press.
                        dialog.dismiss();
                        //退出当前登录用户
                        dialog.dismiss();
                        //清理本地数据
                        dbUtil.deleteAll(UserInfo.class);
                        dbUtil.deleteAll(UserAddInfo.class);
                        dbUtil.deleteAll(UserLoginOther.class);
                        //清除本地存储的配置参数
                        mLocalStorage.clear();
                        //带退出标记返回调用界面
                        Intent it = new Intent();
                        it.putExtra("logout",true);
                        setResult(RESULT_OK,it);
                        finish();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @OnClick(R.id.head_image)
    public void album(View v) {
        // Opens the photo selector with mode 0 through startActivity, without waiting for a
        // result.
        Intent album = new Intent(mContext,SelectPhotoActivity.class);
        album.putExtra("mode",0);
        startActivity(album);
    }

    @OnClick(R.id.llyt_house_num)
    public void updateHouseNum(View v){
        // Passes the current building, unit and room plus type and title keys to the editor; its
        // result returns to onActivityResult under REQUEST_CODE_HOUSE_NUM.
        Intent update = new Intent(mContext,AlertDialog.class);

        update.putExtra("house_building",userAddInfo.getHouse_building());
        update.putExtra("house_unit", userAddInfo.getHouse_unit());
        update.putExtra("house_no",userAddInfo.getHouse_no());

        update.putExtra("type","houseInfo");
        update.putExtra("title","houseNum");

        startActivityForResult(update, REQUEST_CODE_HOUSE_NUM);
    }


    private void updateBirthday(final String year,final String month, final String day ) {
        // A new dialog replaces the field on each submit and stays up until either update callback
        // dismisses it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在提交……");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        update(year,  month,  day);
    }

    private void update(final String year,final String month, final String day) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("user_id", user_id);
        // The birthday is sent as the padded parts joined by hyphens, so month 3 and day 7 end in
        // -03-07.
        param.put("user_birthday", year+"-"+month+"-"+day);

        HttpUtil.callService("user/modifyInfo", JSON.toJSONString(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                Log.v("HttpUtil", "返回参数---" + info.result);
                // checkResultNoHint decides success from the parsed JSON reply; the progress
                // dialog is dismissed in both outcomes.
                boolean bool = HttpUtil.checkResultNoHint(mContext, JSON.parseObject(info.result));
                progressDialog.dismiss();
                if (bool) {
                    // On success only the label changes, shown as year年month月day日; this method
                    // leaves userInfo and the database as they were.
                    appointment_time_edit.setText(new StringBuilder().append(year).append("年")
                            .append(month).append("月").append(day).append("日").toString());
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is applied; a cancelled editor leaves the address
        // as it was.
        if (resultCode != RESULT_CANCELED){
            switch (requestCode){
                case REQUEST_CODE_HOUSE_NUM:
                    String house_addr = new StringBuilder().append(data.getStringExtra("house_building")).append("号楼")
                            .append(data.getStringExtra("house_unit")).append("单元")
                            .append(data.getStringExtra("house_no")).append("室").toString();
                    //更新用户配置信息
                    userAddInfo.setHouse_building(data.getStringExtra("house_building"));
                    userAddInfo.setHouse_unit(data.getStringExtra("house_unit"));
                    userAddInfo.setHouse_no(data.getStringExtra("house_no"));
                    dbUtil.updateObj(userAddInfo);
                    user_addr.setText(house_addr);
                    break;
                case REQUEST_CODE_USER_ICON:
                    // Stores the path sent back under the filePath extra and logs it.
                    filePath = data.getStringExtra("filePath");
                    Log.e("rr","filePath--------------------" + filePath);
                    break;

            }
        }
    }

}
