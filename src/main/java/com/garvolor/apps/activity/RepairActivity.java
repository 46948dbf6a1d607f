/*
 * Shows a repair request form and sends it. It fills the user and address labels, has the user
 * pick a date and then a time in two dialogs, one after the other, and takes up to three photos
 * from SelectPhotoActivity. Each photo slot's click passes a request code of 1 to 3, which
 * onActivityResult uses to choose the ImageView and set its isSelected flag. On submit, each
 * selected slot's picture is written to a PNG file and uploaded with the form fields, sent as
 * JSON. A separate request fetches the emergency contact number when the page is created.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.EditCalender;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报修页面
 */
public class RepairActivity extends BaseActivity {
    /**
     * Page name passed to MobclickAgent in onResume and onPause, so the page-start and page-end
     * events match.
     */
    private final String mPageName = "RepairActivity";
    // 联系电话
    @ViewInject(R.id.contact_phone_text)
    private TextView contact_phone_text;
    // 用户名称
    @ViewInject(R.id.user_name_text)
    private TextView user_name_text;
    // 地址
    @ViewInject(R.id.house_addr_text)
    private TextView house_addr_text;
    // 报修电话
    @ViewInject(R.id.repair_phone)
    private TextView repair_phone;
    // 预约上门时间
    @ViewInject(R.id.appointment_time_edit)
    private EditCalender appointment_time_edit;
    // 报修内容
    @ViewInject(R.id.repair_content)
    private EditText repair_content;
    // 报修图片
    @ViewInject(R.id.repair_image1)
    private ImageView repair_image1;
    @ViewInject(R.id.repair_image2)
    private ImageView repair_image2;
    @ViewInject(R.id.repair_image3)
    private ImageView repair_image3;
    /**
     * Photo slots in click order, so slot index equals request code minus one. It is filled in
     * onCreate after injection, because the image fields are null before ViewUtils.inject runs.
     */
    private ImageView[] images = null;
    //提交按钮
    @ViewInject(R.id.submit_btn)
    private CustomButton submit_btn;
    //是否有垃圾（勾选时为0，否则为1）
    @ViewInject(R.id.rubbish_check)
    private CheckBox rubbish_check;
    /**是否选择过图片*/
    private boolean[] isSelected = new boolean[3];
    /**
     * 是否选着图片
     */
    private boolean isSelectImage = false;
    /**
     * Shared between the submit handler and its upload callbacks, which dismiss it on both success
     * and failure.
     */
    private ProgressDialog progressDialog;
    private DatePicker datePicker;
    private LayoutInflater mInflater;
    //联系电话
    @ViewInject(R.id.tv_contact_phone)
    private TextView tv_contact_phone;

    /**
     * Value sent as Is_rubbish. It starts at 1, the same value the listener sets when the box is
     * unchecked, so a user who never touches the box sends 1.
     */
    private int checked = 1;

    /**
     * Order matters: the layout is set before ViewUtils.inject binds the annotated fields, and
     * images and initView both need those bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        initHeader("报修", false);
        ViewUtils.inject(this);
        isCheckAuth();
        mInflater = LayoutInflater.from(this);
        getUserData(true);
        images = new ImageView[]{repair_image1, repair_image2, repair_image3};
        progressDialog = new ProgressDialog(this);
        initView();
        getContactPhone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * User and address labels are filled only when their data objects are non-null, so otherwise
     * the labels keep their layout text. The appointment field opens the date dialog instead of
     * taking typed input.
     */
    private void initView() {
        if (userInfo != null) {
            contact_phone_text.setText(userInfo.getUser_phone());
            user_name_text.setText(userInfo.getUser_name());
        }
        if (userAddInfo != null) {
            // Address is built as building number, unit and room, joined with the Chinese suffixes
            // for building, unit and room.
            String house_addr = userAddInfo.getBuilding_no() + "号楼" + userAddInfo.getUnit_no() + "单元" + userAddInfo.getRoom_no() + "室";
            house_addr_text.setText(house_addr);
        }
        appointment_time_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePicker dateView = (DatePicker) mInflater.inflate(R.layout.view_datepicker, null);
                new CustomDialog.Builder(mContext)
                        .setTitle("请选择日期")
                        .setContentView(dateView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int year = dateView.getYear();
                                // DatePicker months start at zero, so month index 2 becomes 3.
                                // Values below 10 then get a leading zero, so month 3 and day 5
                                // give the suffix "-03-05".
                                int month = dateView.getMonth() + 1;
                                int day = dateView.getDayOfMonth();
                                String monthStr = "";
                                if (month < 10) {
                                    monthStr = "0" + month;
                                } else {
                                    monthStr = "" + month;
                                }
                                String dayStr = "";
                                if (day < 10) {
                                    dayStr = "0" + day;
                                } else {
                                    dayStr = "" + day;
                                }
                                final String date = year + "-" + monthStr + "-" + dayStr;
                                // The date string is passed on to the time dialog, and
                                // appointment_time_edit is set only after a time is confirmed.
                                // Cancelling either dialog leaves the field unchanged.
                                openTime(date);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        // The listener maps checked to 0 and unchecked to 1, and sibmit reads the result from the
        // checked field.
        rubbish_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checked = 0;
                } else {
                    checked = 1;
                }
            }
        });
    }

    /**
     * Second step of picking an appointment. It shows a 24-hour TimePicker and writes the full
     * "date HH:MM:00" string into appointment_time_edit.
     */
    public void openTime(final String date) {
        final TimePicker timeView = (TimePicker) mInflater.inflate(R.layout.view_timepicker, null);
        timeView.setIs24HourView(true);
        new CustomDialog.Builder(mContext)
                .setTitle("请选择时间")
                .setContentView(timeView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int hour = timeView.getCurrentHour();
                        int minute = timeView.getCurrentMinute();
                        String hourStr = "";
                        if (hour < 10) {
                            hourStr = "0" + hour;
                        } else {
                            hourStr = "" + hour;
                        }
                        String minuteStr = "";
                        if (minute < 10) {
                            minuteStr = "0" + minute;
                        } else {
                            minuteStr = "" + minute;
                        }
                        // Seconds are always fixed at "00". For example, hour 9 and minute 7 give
                        // "09:07:00".
                        final String time = hourStr + ":" + minuteStr + ":00";
                        appointment_time_edit.setText(date + " " + time);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * One handler for all three photo slots. The request code it sends (1, 2 or 3) comes back in
     * onActivityResult and chooses the slot to fill.
     */
    @OnClick(value = {R.id.repair_image1, R.id.repair_image2, R.id.repair_image3})
    public void selectImage(View view) {
        //获取点击的view的id
        //根据id判断那个类型的图片
        int code = 0;
        if (view.getId() == R.id.repair_image1) {
            code = 1;
        } else if (view.getId() == R.id.repair_image2) {
            code = 2;
        } else if (view.getId() == R.id.repair_image3) {
            code = 3;
        }
        Intent intent = new Intent();
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, code);
    }

    /**
     * Runs only for RESULT_OK. Any successful return sets isSelectImage, which sibmit requires
     * before it uploads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            isSelectImage = true;
            String[] array = data.getStringArrayExtra("selectImage");
            // With one path, the picture goes into the slot that was clicked, at index requestCode
            // minus one. With several paths, slots are filled from index 0 whatever slot was
            // clicked, and paths past the third are ignored. For example, four paths fill slots 0,
            // 1 and 2.
            if (array.length == 1) {
                String filePath = array[0];
                //显示图片
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(filePath, images[requestCode - 1]);
                isSelected[requestCode - 1] = true;
            } else {
                for (int i = 0; i < array.length; i++) {
                    //获取图片，显示图片，更新对应的isselect数组
                    String filePath = array[i];
                    if (i < images.length) {
                        //显示图片
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(filePath, images[i]);
                        isSelected[i] = true;
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: appointment time, then content, then photos. The first empty one shows
     * its toast and nothing is sent.
     */
    @OnClick(R.id.submit_btn)
    private void sibmit(View view) {
        String appointment_time = appointment_time_edit.getText().toString();
        String content = repair_content.getText().toString();
        if ("".equals(appointment_time.trim())) {
            Toast.makeText(this, "请填写预约的上门时间", Toast.LENGTH_LONG).show();
        } else if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写报修的内容", Toast.LENGTH_LONG).show();
        } else if (isSelectImage) {
            progressDialog.setMessage("正在提交您的报修……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // The images are not re-read from their original paths. Each selected slot's current
            // drawable is turned into a bitmap and saved as a new PNG file, named from the current
            // time in milliseconds.
            List<File> fileList = new ArrayList<File>();
            for (int i = 0; i < isSelected.length; i++) {
                if (isSelected[i]) {
                    //拿到bitmap
                    //保存图片
                    //添加进数组中
                    Bitmap bitmap = CommonUtil.drawableToBitmap(images[i].getDrawable());
                    System.out.println("bitmap--" + bitmap);
                    String filePath = CommonUtil.saveBitmapToSD("tmp_" + System.currentTimeMillis() + ".png", bitmap);
                    System.out.println("filePath---" + filePath);
                    File file = new File(filePath);
                    fileList.add(file);
                }
            }
            // repair_title is always sent empty, and the content is sent trimmed.
            Map<String, String> param = new HashMap<String, String>();
            param.put("user_id", user_id);
            param.put("community_id", String.valueOf(community_id));
            param.put("repair_title", "");
            param.put("repair_content", content.trim());
            // The picker's "yyyy-MM-dd HH:mm:ss" text is passed through CommonUtil.dateFormat
            // before it is sent.
            param.put("begin_time", CommonUtil.dateFormat(appointment_time));
            param.put("Is_rubbish", String.valueOf(checked));
            Log.v("request", "请求参数---" + param);
            RequestParams requestParams = new RequestParams();
            // The form fields travel as one JSON string in the "json" query parameter, while the
            // photos go in the multipart body.
            requestParams.addQueryStringParameter("json", JSON.toJSONString(param));
            //添加图片
            for (int i = 0; i < fileList.size(); i++) {
                // Part names follow the list order, not the slot numbers. For example, if slots 1
                // and 3 are selected, their files go as file0 and file1.
                requestParams.addBodyParameter("file" + i, fileList.get(i));
            }
            String URL_ADD_REPAIR = "repair/addRepair";
            // The progress dialog is dismissed when the response arrives. The page closes only
            // when checkResultNoHint accepts the result; otherwise the user stays on the form.
            HttpUtil.uploadMethod(URL_ADD_REPAIR, requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    progressDialog.dismiss();
                    System.out.println("arg0----" + arg0.result);
                    JSONObject jsStr = JSON.parseObject(arg0.result);
                    if (HttpUtil.checkResultNoHint(mContext, jsStr)) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "您的报修已经提交成功，感谢您的使用", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // Network failure keeps the page open with a dialog, so the user can submit
                    // again.
                    progressDialog.dismiss();
                    new CustomDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("非常抱歉，您的报修未能正常提交，请稍后再试")
                            .setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }
            });
        } else {
            Toast.makeText(this, "请拍照上传", Toast.LENGTH_LONG).show();
        }
    }

    //联系电话
    private static final String URL_CONTACT_PHONE = "sys/getConfigByParamKey";

    /**
     * 获取联系电话
     */
    private void getContactPhone() {
        // Asks the config endpoint for the value stored under the key "contact_phone".
        Map<String, String> param = new HashMap<String, String>();
        param.put("param_key", "contact_phone");
        HttpUtil.callService(URL_CONTACT_PHONE, JSON.toJSONString(param), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.v("HttpUtil", "返回参数---" + arg0.result);
                JSONObject jsStr = JSON.parseObject(arg0.result);
                if (HttpUtil.checkResultNoHint(mContext, jsStr)) {
                    JSONObject data = JSON.parseObject(arg0.result);
                    // The phone number is read from sys_config.param_value in the response. If the
                    // request fails, the error is only printed and the label keeps its layout
                    // text.
                    String param_value = data.getJSONObject("sys_config").getString("param_value");
                    tv_contact_phone.setText("紧急联系方式：" + param_value);
                }
            }
        });
    }
}
