/*
 * Lets the user write a comment or a reply on a post, sends it to the "bbs/addComment" service,
 * and returns the new comment to the caller as an activity result. In onCreate, init reads the
 * intent extras. Its "mode" extra picks the input hint and, on click, which of the two submit
 * overloads runs. Each submit detaches the button listener, shows a progress dialog and posts a
 * JSON map of fields. The callbacks restore the listener; on a positive result they copy the sent
 * fields and the server's comment_id into the launching intent, set RESULT_OK and finish.
 */
package com.garvolor.apps.activity;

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
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NeighborCommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Service path handed to HttpUtil.callService by both submit overloads.
     */
    private static final String URL_ADD_COMMENT = "bbs/addComment";

    @ViewInject(R.id.edt_neighbor_content)
    private EditText edtNeighborContent;

    @ViewInject(R.id.submit_btn)
    private Button submitBtn;

    /**
     * These extras are read in init; onClick passes them to submit, and the reply path also echoes
     * to_user_name back in the result intent.
     */
    private String to_user_id;
    private String to_user_name;
    private String parent_id;
    private String nvitation_id;
    private String comment_id;
    private String mode;
    /**
     * Read from mLocalStorage in init, with "" as the default, and returned as from_user_name in
     * the result intent.
     */
    private String user_name;
    /**
     * Recreated on each accepted submit; the HTTP callbacks dismiss whichever dialog this field
     * holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Page name given to MobclickAgent so that onResume and onPause bracket the time spent on this
     * screen.
     */
    private final String mPageName = "NeighborCommentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor_comment);
        ViewUtils.inject(this);

        initHeader("发表评论", false);
        getUserData(false);

        // init must run after ViewUtils.inject, since it sets the hint on the injected EditText
        // and attaches the listener to the injected Button.
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end are paired across onResume and onPause, so each visit to the
        // screen is timed separately.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    private void init() {
        Intent intent = getIntent();
        to_user_id = intent.getStringExtra("to_user_id");//评论用户id
        to_user_name = intent.getStringExtra("to_user_name");//评论用户姓名
        parent_id = intent.getStringExtra("parent_id");
        nvitation_id = intent.getStringExtra("nvitation_id");//帖子id
        comment_id = intent.getStringExtra("comment_id");
        // mode is compared with "reply" here and again in onClick; any other value takes the plain
        // comment path.
        mode = intent.getStringExtra("mode");//评论／回复模式

        user_name = mLocalStorage.getString("user_name", "");
        if (mode.equals("reply")) {
            edtNeighborContent.setHint("回复@" + to_user_name + ":");
        } else {
            edtNeighborContent.setHint("请输入评论内容");
        }


        // The activity is its own listener; submit detaches it while a request is pending, and
        // both callbacks reattach it.
        submitBtn.setOnClickListener(this);

    }


    /**
     * Reply path: sends from_user_id, post_id, content, to_user_id and parent_id, and returns all
     * of them plus to_user_name and the new comment_id.
     */
    private void submit(String to_user_id, String parent_id, String post_id) {
        final String content = edtNeighborContent.getText().toString();
        // Whitespace-only text counts as empty, so "   " only shows a toast and sends nothing.
        if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写评论内容", Toast.LENGTH_LONG).show();
        } else {
            // Removing the listener stops a second tap from sending a duplicate comment before the
            // response arrives.
            submitBtn.setOnClickListener(null);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // Declared final so the anonymous callback can read the sent values back when it
            // builds the result intent.
            final Map<String, String> param = new HashMap<>();
            param.put("from_user_id", user_id);
            // 	留言的user_id
            param.put("post_id", post_id);
            param.put("content", content);
            //	留言的内容
            param.put("to_user_id", to_user_id);
            // A parent_id that is null or "-1" falls back to the comment_id extra; for example,
            // parent_id "-1" with comment_id "42" sends "42", while parent_id "7" is sent as is.
            if (parent_id != null && !parent_id.equals("-1")) {
                param.put("parent_id", parent_id);
            } else {
                //	上一级留言        评论的话传-1
                param.put("parent_id", comment_id);
            }
            // fastjson serializes the map into one JSON string before it is passed to callService.
            HttpUtil.callService(URL_ADD_COMMENT, JSON.toJSONString(param), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    // Reattaches the click listener so the user can try again after closing the
                    // error dialog.
                    submitBtn.setOnClickListener((View.OnClickListener) mContext);
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle("提示").setMessage("评论失败，请稍后再试")
                            .setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }


                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.dismiss();
                    submitBtn.setOnClickListener((View.OnClickListener) mContext);
                    Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                    // The body is parsed as a JSON object and checkResultNoHint decides success;
                    // otherwise the else branch passes the same object to checkResult.
                    if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "评论成功！", Toast.LENGTH_LONG).show();
                        // Taken from the response's top-level "comment_id" key; this local shadows
                        // the field of the same name.
                        String comment_id = JSON.parseObject(responseInfo.result).getString("comment_id");
                        // The launching intent is reused as the result, so any extras the caller
                        // sent come back too, with the keys below overwritten.
                        Intent data = getIntent();
                        data.putExtra("from_user_id", param.get("from_user_id"));
                        data.putExtra("from_user_name", user_name);
                        data.putExtra("nvitation_id", param.get("post_id"));
                        data.putExtra("content", param.get("content"));
                        data.putExtra("to_user_id", param.get("to_user_id"));
                        data.putExtra("to_user_name", to_user_name);
                        data.putExtra("parent_id", param.get("parent_id"));
                        data.putExtra("comment_id", comment_id);
                        // The result is set before finish, so the caller's onActivityResult
                        // receives RESULT_OK together with the new comment's data.
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        HttpUtil.checkResult(mContext, JSON.parseObject(responseInfo.result));
                    }
                }

            });
        }
    }


    /**
     * Comment path: sends only from_user_id, post_id and content, with no to_user_id or parent_id,
     * and returns those plus from_user_name and the new comment_id.
     */
    private void submit(String post_id) {
        final String content = edtNeighborContent.getText().toString();
        if ("".equals(content.trim())) {
            Toast.makeText(this, "请填写评论内容", Toast.LENGTH_LONG).show();
        } else {
            submitBtn.setOnClickListener(null);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在提交……");
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            final Map<String, String> param = new HashMap<>();
            param.put("from_user_id", user_id);
            // 	留言的user_id
            param.put("post_id", post_id);
            param.put("content", content);
            //	留言的内容
            HttpUtil.callService(URL_ADD_COMMENT, JSON.toJSONString(param), new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    submitBtn.setOnClickListener((View.OnClickListener) mContext);
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setTitle("提示").setMessage("评论失败，请稍后再试")
                            .setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }


                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.dismiss();
                    submitBtn.setOnClickListener((View.OnClickListener) mContext);
                    Log.v("HttpUtil", "返回参数---" + responseInfo.result);
                    if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "评论成功！", Toast.LENGTH_LONG).show();
                        String comment_id = JSON.parseObject(responseInfo.result).getString("comment_id");
                        // Unlike the reply path, to_user_id, to_user_name and parent_id are not
                        // written here, so the caller gets back whatever values its own intent
                        // carried for them.
                        Intent data = getIntent();
                        data.putExtra("from_user_id", param.get("from_user_id"));
                        data.putExtra("from_user_name", user_name);
                        data.putExtra("nvitation_id", param.get("post_id"));
                        data.putExtra("content", param.get("content"));
                        data.putExtra("comment_id", comment_id);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        HttpUtil.checkResult(mContext, JSON.parseObject(responseInfo.result));
                    }
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only submit_btn is handled. The mode from init picks the reply overload, which gets the
        // target user and parent, or the comment overload, which gets only the post id.
        switch (v.getId()) {
            case R.id.submit_btn:
                if (mode.equals("reply")) {
                    submit(to_user_id, parent_id, nvitation_id);
                } else {
                    submit(nvitation_id);
                }

                break;
        }
    }
}
