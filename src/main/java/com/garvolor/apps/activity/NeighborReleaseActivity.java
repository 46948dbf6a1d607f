/*
 * Composes a new post with text, an optional topic and up to three images, and uploads it to
 * "bbs/addPost". Tapping the topic view or one of the three image slots starts another activity
 * for a result. onActivityResult then stores the chosen topic, or loads the picked images into the
 * slots and marks them in isSelected. On submit, text of at least 15 characters is sent as a JSON
 * query parameter. Each marked slot's current drawable is saved as a PNG file and attached as
 * file0, file1 and so on, and a successful response closes the screen.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ImageLoader;
import com.garvolor.apps.view.CustomDialog;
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

public class NeighborReleaseActivity extends BaseActivity {

    private static final String URL_RELEASE = "bbs/addPost";

    /**
     * Request code for the topic picker; kept apart from 1 to 3, which onActivityResult reads as
     * image slot numbers.
     */
    public static final int REQUEST_CODE_UPDATE_TOPIC = 1000;

    @ViewInject(R.id.edt_neighbor_content)
    private EditText edtNeighborContent;

    @ViewInject(R.id.submit_btn)
    private Button submitBtn;

    @ViewInject(R.id.tv_topic)
    private TextView tv_topic;
    @ViewInject(R.id.neighbor_image1)
    private ImageView neighborImage1;
    @ViewInject(R.id.neighbor_image2)
    private ImageView neighborImage2;
    @ViewInject(R.id.neighbor_image3)
    private ImageView neighborImage3;
    private ProgressDialog progressDialog;

    private boolean isSelectImage = false;
    private String topicName;
    private String topicId;
    /**
     * Parallel to images: entry i is set once a picture has been loaded into slot i, and sibmit
     * uploads only the marked slots.
     */
    private boolean[] isSelected = new boolean[3];
    /**
     * Filled in init after injection, so indexes 0 to 2 map to neighborImage1 to neighborImage3.
     */
    private ImageView[] images = null;
    private final String mPageName = "NeighborReleaseActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_release);
        ViewUtils.inject(this);

        initHeader("发布", false);
        getUserData(false);
        init();
        initEvent();
    }




    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void initEvent() {
        tv_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topic = new Intent(mContext, AlertDialogTopic.class);
                // community_id is passed as a string extra; the picked topic comes back through
                // onActivityResult under REQUEST_CODE_UPDATE_TOPIC.
                topic.putExtra("community_id", String.valueOf(community_id));
                startActivityForResult(topic, REQUEST_CODE_UPDATE_TOPIC);
            }
        });
    }


    private void init() {

        images = new ImageView[]{neighborImage1, neighborImage2, neighborImage3};
        // The starting topic id comes from the intent and is replaced if a topic is picked later;
        // null or "" means no topic_id is sent.
        topicId = getIntent().getStringExtra("topic_id");

    }

    @OnClick({R.id.neighbor_image1, R.id.neighbor_image2, R.id.neighbor_image3})
    public void selectImage(View v) {

        // The request code doubles as the 1-based slot number: neighbor_image2 gives 2, which
        // onActivityResult turns into images[1].
        int requestCode = 0;
        if (v.getId() == R.id.neighbor_image1) requestCode = 1;
        else if (v.getId() == R.id.neighbor_image2) requestCode = 2;
        else if (v.getId() == R.id.neighbor_image3) requestCode = 3;

        Intent intent = new Intent();
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result from either picker leaves the current topic and images unchanged.
        if (resultCode == RESULT_CANCELED) return;

        if (requestCode == REQUEST_CODE_UPDATE_TOPIC) {
            // topicName is used only for display, wrapped in # marks, so "news" shows as "#news#";
            // topicId is the value sibmit sends.
            topicName = data.getStringExtra("topicName");
            topicId = data.getStringExtra("topicId");
            tv_topic.setText("#" + topicName + "#");
        } else {

            // Any photo-picker result other than RESULT_OK is ignored.
            if (resultCode == RESULT_OK) {
                isSelectImage = true;
                String[] selectImage = data.getStringArrayExtra("selectImage");

                // A single path goes into the tapped slot; for example, tapping the third slot and
                // picking one image fills images[2] only.
                if (selectImage.length == 1) {

                    String imagePath = selectImage[0];
                    //选择一张
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imagePath, images[requestCode - 1]);
                    isSelected[requestCode - 1] = true;

                } else {
                    //选择多张
                    for (int i = 0; i < selectImage.length; i++) {

                        String imagePath = selectImage[i];
                        if (i < images.length) {
                            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imagePath, images[i]);
                            isSelected[i] = true;
                        }
                    }
                }
            }
        }
    }

    @OnClick(R.id.submit_btn)
    private void sibmit(View v) {
        final String content = edtNeighborContent.getText().toString();

        if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写发布内容", Toast.LENGTH_LONG).show();
        } else {

            // The length check counts the untrimmed text, but the trimmed text is what gets sent;
            // for example, 14 characters plus a trailing space pass the check and send 14.
            if (content.length() >= 15) {

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在提交……");
                progressDialog.setIndeterminate(true);
                progressDialog.show();

                List<File> fileList = new ArrayList<>();
                // Each upload is re-read from the ImageView's current drawable rather than from
                // the picked path, then written to a timestamped PNG through saveBitmapToSD.
                for (int i = 0; i < isSelected.length; i++) {
                    if (isSelected[i]) {
                        //获取图片的bitmap对象
                        Bitmap bitmap = CommonUtil.drawableToBitmap(images[i].getDrawable());
                        Log.e("rr", "bitmap--------------" + bitmap.getByteCount());
                        System.out.println("bitmap--" + bitmap);
                        String filePath = CommonUtil.saveBitmapToSD("tmp_" + System.currentTimeMillis() + ".png", bitmap);
                        System.out.println("filePath---" + filePath);
                        fileList.add(new File(filePath));
                    }
                }

                Map<String, String> param = new HashMap<>();
                param.put("login_user_id", user_id);
                param.put("community_id", String.valueOf(community_id));
                if (topicId != null && !topicId.equals("")) {
                    param.put("topic_id", topicId);
                }
                param.put("content", content.trim());

                Log.v("request", "请求参数---" + param);
                RequestParams params = new RequestParams();
                // The text fields travel as one JSON string in the "json" query parameter, and the
                // images go in the body. Images are named by their position in fileList, not by
                // slot, so if only the third slot is selected the upload is named "file0".
                params.addQueryStringParameter("json", JSON.toJSONString(param));
                for (int i = 0; i < fileList.size(); i++)
                    params.addBodyParameter("file" + i, fileList.get(i));
                HttpUtil.uploadMethod(URL_RELEASE, params, new RequestCallBack<String>() {


                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressDialog.dismiss();
                        System.out.println("arg0----" + responseInfo.result);

                        // Success only finishes the activity, with no result set; otherwise
                        // checkResult receives the parsed response.
                        if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                            progressDialog.dismiss();
                            Toast.makeText(mContext, "发布成功！", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            HttpUtil.checkResult(mContext, JSON.parseObject(responseInfo.result));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Unlike success, failure keeps the screen open with the text and images
                        // in place, so the post can be sent again.
                        progressDialog.dismiss();
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle("提示").setMessage("发布失败，请稍后再试")
                                .setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
            } else {
                Toast.makeText(this, "发表内容必须15个字以上", Toast.LENGTH_LONG).show();
            }
        }
    }


}
