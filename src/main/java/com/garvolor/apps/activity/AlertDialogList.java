/*
 * Shows a dialog-styled list of the communities of the city passed in, fetched from the server,
 * and returns the tapped one to its caller. onCreate reads the extras and starts getCommunity. Its
 * callback fills listCommunity and builds a name adapter in the same order, so a row position
 * indexes straight into listCommunity when selectCommunity runs. The current community's row is
 * checked after loading. A failed request or an empty answer replaces the list with a message.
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
import com.garvolor.apps.entity.Community;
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
 * 功能说明：小区选择（对话框样式）。传入 cityId、cityName、communityId、communityName，
 * 选中后以 RESULT_OK 返回同样的四个参数。
 */
public class AlertDialogList extends BaseActivity {

	private final String mPageName = "AlertDialogList";

	// 获取小区列表
	private static final String URL_COMMUNITY = "community/getCommunityList";

	@ViewInject(R.id.loadView)
	private LoadingView loadView;

	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.community_listview)
	private ListView community_listview;

	// 传入的城市及当前小区
	private String cityId, cityName, communityId;

	private List<Community> listCommunity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_list);
		ViewUtils.inject(this);

		Intent intent = getIntent();
		// cityId and cityName are kept only to be handed back unchanged in the result; communityId
		// is used only to mark the current row.
		cityId = intent.getStringExtra("cityId");
		cityName = intent.getStringExtra("cityName");
		communityId = intent.getStringExtra("communityId");
		// The loading view is shown before the request, and every callback branch hides it again.
		loadView.setVisibility(View.VISIBLE);
		getCommunity(cityId);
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
	 * 获取城市的小区
	 * @param cityCode 城市编码
	 */
	private void getCommunity(String cityCode) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("city", String.valueOf(cityCode));
		HttpUtil.callService(URL_COMMUNITY, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到小区信息。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				// checkResultNoHint judges the reply without showing a message to the user. Only a
				// passing reply has bs_community_info parsed; otherwise listCommunity stays null
				// and the empty branch below applies.
				if (HttpUtil.checkResultNoHint(AlertDialogList.this, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					listCommunity = JSON.parseArray(obj.getString("bs_community_info"), Community.class);
				}
				// Covers both a failed check and a successful reply with no communities: the list
				// is hidden and the message is shown in its place.
				if (listCommunity == null || listCommunity.size() == 0) {
					community_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到小区信息。");
					return;
				}
				List<String> names = new ArrayList<String>();
				for (Community community : listCommunity) {
					names.add(community.getCommunity_name());
				}
				// names is built from listCommunity in the same order, so adapter row i is
				// listCommunity.get(i); selectCommunity relies on this.
				community_listview.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_dialog_list, names));
				// 当前小区选中
				for (int i = 0; i < listCommunity.size(); i++) {
					// Ids are compared as text because communityId arrives as a String extra. For
					// example, community id 15 becomes "15" and matches an incoming extra of "15".
					if (String.valueOf(listCommunity.get(i).getCommunity_id()).equals(communityId)) {
						community_listview.setItemChecked(i, true);
					}
				}
			}
		});
	}

	/**
	 * Returns the city passed in with the tapped community, all four as Strings, as
	 * HomeFragment.onActivityResult reads them for request code 1000.
	 */
	@OnItemClick(R.id.community_listview)
	private void selectCommunity(AdapterView<?> parent, View view, int position, long id) {
		// The position is always in range, since rows exist only after listCommunity was filled.
		// The id goes back as a String, in the same form as the incoming extra.
		Community community = listCommunity.get(position);
		Intent data = new Intent();
		data.putExtra("cityName", cityName);
		data.putExtra("cityId", cityId);
		data.putExtra("communityName", community.getCommunity_name());
		data.putExtra("communityId", String.valueOf(community.getCommunity_id()));
		setResult(RESULT_OK, data);
		finish();
	}

	@OnClick(R.id.dialog_cancel_btn)
	private void cancel(View view) {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}
}
