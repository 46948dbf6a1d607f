/*
 * Shows a dialog-styled list of the topics of the community passed in, loads them from the server
 * page by page, and returns the tapped topic's title and id. onCreate binds one adapter to the
 * names list and starts getTopicList at offset 0. Each successful page is appended to listTopic
 * and names together, and a full page triggers the request for the next offset. A short, empty or
 * failed page ends the chain in showTopics. Because both lists grow in step, a row position
 * indexes listTopic directly in selectTopic.
 */
package com.garvolor.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.Topic;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：话题选择（对话框样式）。传入 community_id，选中后以 RESULT_OK 返回 topicName、topicId。
 */
public class AlertDialogTopic extends BaseActivity {

	private final String mPageName = "AlertDialogTopic";

	// 话题列表
	private static final String URL_TOPIC = "bbs/queryTopicsList";

	@ViewInject(R.id.loadView)
	private LoadingView loadView;

	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.topic_listview)
	private ListView topic_listview;

	private String communityId;

	/**
	 * Topics in load order, kept index-aligned with names, which backs the adapter.
	 */
	private List<Topic> listTopic = new ArrayList<Topic>();

	private List<String> names = new ArrayList<String>();

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_topic);
		ViewUtils.inject(this);
		getUserData(false);
		communityId = getIntent().getStringExtra("community_id");
		// The adapter wraps the names list itself, so later pages only need notifyDataSetChanged
		// rather than a new adapter.
		adapter = new ArrayAdapter<String>(mContext, R.layout.item_dialog_list, names);
		topic_listview.setAdapter(adapter);
		loadView.setVisibility(View.VISIBLE);
		getTopicList(0);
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

	/**
	 * 查询话题列表。The list comes in pages of Constants.PAGE_NUM; a full page asks for the next
	 * one, so the picker ends up with every topic of the community.
	 * @param start_num 起始条数
	 */
	private void getTopicList(final int start_num) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", communityId);// 小区ID
		param.put("start_num", String.valueOf(start_num));// 起始条数
		param.put("login_user_id", String.valueOf(user_id));// 登陆用户ID
		HttpUtil.callService(URL_TOPIC, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				// A failed page ends loading but keeps the topics from earlier pages; the message
				// shows only if none were loaded at all.
				showTopics();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				List<Topic> page = null;
				// A failed check leaves page null, which both skips the append and ends the chain
				// below.
				if (HttpUtil.checkResultNoHint(AlertDialogTopic.this, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					page = JSON.parseArray(obj.getString("forum_topic"), Topic.class);
				}
				if (page != null && page.size() > 0) {
					listTopic.addAll(page);
					for (Topic topic : page) {
						names.add(topic.getTopic_title());
					}
					adapter.notifyDataSetChanged();
				}
				// The next offset is the previous offset plus the number of topics received.
				// Starting at 0, full pages of PAGE_NUM each lead to requests at PAGE_NUM, then
				// 2×PAGE_NUM, and so on, until a page comes back shorter.
				if (page != null && page.size() >= Constants.PAGE_NUM) {
					getTopicList(start_num + page.size());
				} else {
					showTopics();
				}
			}
		});
	}

	/**
	 * 加载结束
	 */
	private void showTopics() {
		loadView.setVisibility(View.GONE);
		// Only an empty overall result replaces the list with the message; the loading view is
		// hidden in every case.
		if (listTopic.size() == 0) {
			topic_listview.setVisibility(View.GONE);
			res_text.setVisibility(View.VISIBLE);
			res_text.setText("未查询到话题。");
		}
	}

	@OnItemClick(R.id.topic_listview)
	private void selectTopic(AdapterView<?> parent, View view, int position, long id) {
		// Rows can be tapped while later pages are still loading. Any visible position is valid,
		// because names grows only together with listTopic.
		Topic topic = listTopic.get(position);
		Intent data = new Intent();
		data.putExtra("topicName", topic.getTopic_title());
		data.putExtra("topicId", topic.getTopic_id());
		setResult(RESULT_OK, data);
		finish();
	}

	@OnClick(R.id.dialog_cancel_btn)
	private void cancel(View view) {
		// Closes without setResult, so the caller gets RESULT_CANCELED.
		finish();
	}
}
