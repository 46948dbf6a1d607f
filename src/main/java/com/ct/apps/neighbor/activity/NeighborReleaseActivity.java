/*
 * Publishes a new post made of text plus up to three pictures to the "topicsBBS/addNvitation"
 * service. Tapping any of the three image views opens SelectPhotoActivity with a request code of 1
 * to 3, and onActivityResult loads the returned paths into the views and marks those slots in
 * isSelected. On submit the text must be non-blank and at least 15 characters long. Each marked
 * slot's current drawable is then saved as a PNG file and uploaded as a multipart part, together
 * with a JSON query parameter. A checked success closes the screen; a failure shows a dialog.
 */
package com.ct.apps.neighbor.activity;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ImageLoader;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighborReleaseActivity extends BaseActivity {
    @ViewInject(R.id.submit_btn)
    private Button submitBtn;
    @ViewInject(R.id.edt_neighbor_content)
    private EditText edtNeighborContent;
    @ViewInject(R.id.neighbor_image1)
    private ImageView neighborImage1;
    @ViewInject(R.id.neighbor_image2)
    private ImageView neighborImage2;
    @ViewInject(R.id.neighbor_image3)
    private ImageView neighborImage3;

    /**
     * 判断选择图片
     */
    private boolean isSelectImage = false;
    /**
     * Entry i is set once a picture is loaded into images[i]; at submit time it decides which
     * views are uploaded.
     */
    private boolean[] isSelected = new boolean[3];
    /**
     * Built in init so that index 0 to 2 matches request code 1 to 3.
     */
    private ImageView[] images = null;

    /**
     * Taken from the "topic_id" extra and sent as topics_id.
     */
    private String strTopicsId = "";

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_release);
        ViewUtils.inject(this);
        initHeader("发布", false);
        getUserData(false);
        init();
    }

    private void init(){
        // Must run after ViewUtils.inject, otherwise the array would hold the fields before
        // injection fills them.
        images = new ImageView[] {neighborImage1, neighborImage2, neighborImage3};
        strTopicsId = getIntent().getStringExtra("topic_id");
    }

    @OnClick(value = {R.id.neighbor_image1, R.id.neighbor_image2, R.id.neighbor_image3})
    public void selectImage(View v){

        // The request code is the 1-based slot number; onActivityResult subtracts one to index
        // images and isSelected.
        int requestCode = 0;
        if(v.getId() == R.id.neighbor_image1){
            requestCode = 1;
        }else if(v.getId() == R.id.neighbor_image2){
            requestCode = 2;
        }else if(v.getId() == R.id.neighbor_image3){
            requestCode = 3;
        }
        Intent intent = new Intent();
        intent.setClass(this, SelectPhotoActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 选择图片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves every slot and flag unchanged.
        if(resultCode == RESULT_OK){
            isSelectImage = true;
            String[] path = data.getStringArrayExtra("selectImage");

            // A single path fills the slot that was tapped: tapping the second image and picking
            // one photo gives requestCode 2, so images[1] is loaded.
            if (path.length == 1) {
                String pathurl = path[0];
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(pathurl, images[requestCode-1]);
                isSelected[requestCode-1] = true;
            }else{
                // Several paths fill slots from the first onward, whichever view was tapped; with
                // five paths only slots 0, 1 and 2 are loaded and the rest are skipped.
                for (int i = 0; i < path.length; i++) {
                    String p = path[i];
                    if(i < images.length){
                        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(p, images[i]);
                        isSelected[i] = true;
                    }
                }
            }
        }
    }

    @OnClick(R.id.submit_btn)
    private void sibmit(View view) {
        String content = edtNeighborContent.getText().toString();
        if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写发布内容", Toast.LENGTH_LONG).show();
        } else if(content.length() >= 15){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // The upload uses each view's displayed drawable, re-encoded through CommonUtil into a
            // timestamped PNG, rather than the picked file itself.
            List<java.io.File> listImage = new ArrayList<java.io.File>();
            for (int i = 0; i < isSelected.length; i++) {
                boolean b = isSelected[i];
                if (b) {
                    Bitmap bitmap = CommonUtil.drawableToBitmap(images[i].getDrawable());
                    Log.e("rr","bitmap--------------"+bitmap.getByteCount());
                    System.out.println("bitmap--"+bitmap);
                    String filename = CommonUtil.saveBitmapToSD("tmp_" + System.currentTimeMillis() + ".png", bitmap);
                    System.out.println("filePath---"+filename);
                    File file = new File(filename);
                    listImage.add(file);
                }
            }

            Map<String, String> param = new HashMap<String, String>();
            param.put("user_id", user_id);
            // community_id is inherited and is turned into a string by concatenation.
            param.put("community_id", community_id + "");
            param.put("topics_id", strTopicsId);
            param.put("content", content.trim());

            Log.v("request", "请求参数---" + param);

            RequestParams params = new RequestParams();
            // The JSON goes in the "json" query parameter and the files go as body parts named
            // file0, file1 and so on, in slot order; with only slots 1 and 3 chosen, they are sent
            // as file0 and file1.
            params.addQueryStringParameter("json", JSON.toJSONString(param));
            for (int i = 0; i < listImage.size(); i++) {
                params.addBodyParameter("file" + i, listImage.get(i));
            }

            HttpUtil.uploadMethod("topicsBBS/addNvitation", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    progressDialog.dismiss();
                    System.out.println("arg0----" + arg0.result);
                    // A false result leaves the screen open with the text and pictures kept.
                    boolean flag = HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result));
                    if (flag) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "发布成功！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    progressDialog.dismiss();
                    new CustomDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("发布失败，请稍后再试").setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }

                // Only the base behaviour runs here, so the indeterminate dialog is the sole
                // progress shown during the upload.
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }
            });

        }else {
            Toast.makeText(this, "发表内容必须15个字以上", Toast.LENGTH_LONG).show();
        }

    }

}
