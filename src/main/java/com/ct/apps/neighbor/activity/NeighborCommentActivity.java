/*
 * Collects text and posts it to the "topicsBBS/addComment" service, either as a plain comment on a
 * post or as a reply addressed to another user. onCreate injects the views, then init reads the
 * Intent extras, sets the input hint and wires the submit button, which picks one of the two
 * submit overloads from mode. Both overloads reject blank text, show a progress dialog, send a
 * fastjson-serialized map and close the screen once HttpUtil.checkResultNoHint accepts the
 * response. A transport failure shows an error dialog and leaves the typed text in place.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class NeighborCommentActivity extends BaseActivity{
    @ViewInject(R.id.submit_btn)
    private Button submitBtn;
    @ViewInject(R.id.edt_neighbor_content)
    private EditText edtNeighborContent;

    private ProgressDialog progressDialog;

    /**
     * Filled from the launching Intent in init; mode "reply" selects the reply path, and any other
     * value selects the plain comment path.
     */
    private String to_user_id, to_user_name, parent_id, nvitation_id, mode, comment_id;

    /**
     * Read from mLocalStorage with an empty-string default and sent as from_user_name by both
     * submit paths.
     */
    private String user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_comment);
        // Injection must run before init, because init reads the EditText and Button fields that
        // @ViewInject fills in.
        ViewUtils.inject(this);
        initHeader("发表评论",false);
        getUserData(false);
        init();
    }

    private void init(){
        Intent intent = getIntent();
        to_user_id = intent.getStringExtra("to_user_id");
        to_user_name = intent.getStringExtra("to_user_name");
        parent_id = intent.getStringExtra("parent_id");
        nvitation_id = intent.getStringExtra("nvitation_id");
        comment_id = intent.getStringExtra("comment_id");
        mode = intent.getStringExtra("mode");
        user_name = mLocalStorage.getString("user_name", "");

        // The reply hint embeds to_user_name, so the user sees whom the reply goes to before
        // typing.
        if(mode.equals("reply")){
            edtNeighborContent.setHint("回复@" + to_user_name + ":");
        }else{
            edtNeighborContent.setHint("请输入评论内容");
        }

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the reply path passes the recipient and parent fields; the comment path
                // sends nvitation_id alone.
                if(mode.equals("reply")){
                    submit(to_user_id, to_user_name, parent_id, nvitation_id);
                }else{
                    submit(nvitation_id);
                }

            }
        });
    }

    /**
     * 评论回复 盖楼
     */
    private void submit(String to_user_id, String to_user_name, String parent_id, String nvitation_id) {
        String content = edtNeighborContent.getText().toString();
        // Whitespace-only text counts as empty, so a toast is shown and no request or dialog is
        // created.
        if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写评论内容", Toast.LENGTH_LONG).show();
        } else {

            // A new dialog is stored in the field so the asynchronous callbacks below can dismiss
            // it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Map<String, String> param = new HashMap<String, String>();
            param.put("from_user_id", user_id);
            param.put("from_user_name", user_name);
            param.put("nvitation_id", nvitation_id);
            param.put("content", content);
            param.put("to_user_id", to_user_id);
            param.put("to_user_name", to_user_name);


            // parent_id falls back to comment_id when it is absent or "-1": launched with
            // parent_id "-1" and comment_id "42", the request carries parent_id "42"; with
            // parent_id "7" it keeps "7".
            if(parent_id == null || parent_id.equals("-1")){
                param.put("parent_id", comment_id);
            }else{
                param.put("parent_id", parent_id);
            }

            HttpUtil.callService("topicsBBS/addComment", JSON.toJSONString(param), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    arg0.printStackTrace();
                    // The progress dialog is dismissed first so the error dialog is not left
                    // behind it.
                    progressDialog.dismiss();
                    new CustomDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("评论失败，请稍后再试").setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    progressDialog.dismiss();
                    Log.v("HttpUtil", "返回参数---" + arg0.result);
                    // When checkResultNoHint returns false, this callback does nothing more, so
                    // the screen stays open with the text intact for another attempt.
                    boolean flag = HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result));
                    if (flag) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "评论成功！", Toast.LENGTH_LONG).show();
                        // Closing the activity returns the user to the screen that launched it.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 发表评论
     */
    private void submit(String nvitation_id) {
        // Same validation, dialog and callback flow as the reply overload, but the map has no
        // to_user_id, to_user_name or parent_id.
        String content = edtNeighborContent.getText().toString();
        if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写评论内容", Toast.LENGTH_LONG).show();
        } else {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Map<String, String> param = new HashMap<String, String>();
            param.put("from_user_id", user_id);
            param.put("from_user_name", user_name);
            param.put("nvitation_id", nvitation_id);
            param.put("content", content);

            HttpUtil.callService("topicsBBS/addComment", JSON.toJSONString(param), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    arg0.printStackTrace();
                    progressDialog.dismiss();
                    new CustomDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("评论失败，请稍后再试").setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    progressDialog.dismiss();
                    Log.v("HttpUtil", "返回参数---" + arg0.result);
                    boolean flag = HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result));
                    if (flag) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "评论成功！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
        }
    }
}
