/*
 * Lists the cities from the server and records the tapped one in local storage for the home page,
 * instead of returning an activity result. onCreate shows the loading view and calls getCity. Its
 * callback fills listCity and builds a name adapter in the same order. selectCity then reads
 * listCity by row position, writes three keys and closes. A failed request or an empty list
 * replaces the list with a message.
 */
package com.garvolor.apps.activity;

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
import com.garvolor.apps.entity.City;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：城市选择。选中的城市存入本地，首页读取 select_city 为 "1" 时加载该城市的小区。
 */
public class CitySelectionActivity extends BaseActivity {

	private final String mPageName = "CitySelectionActivity";

	// 获取城市列表
	private static final String URL_CITY = "address/getCityList";

	@ViewInject(R.id.loadView)
	private LoadingView loadView;

	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.city_listview)
	private ListView city_listview;

	private List<City> listCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_selection);
		initHeader("选择城市", false);
		ViewUtils.inject(this);
		loadView.setVisibility(View.VISIBLE);
		getCity();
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
	 * 获取城市
	 */
	private void getCity() {
		// This callService overload sends no parameters, so the whole city list comes back in one
		// reply.
		HttpUtil.callService(URL_CITY, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未查询到城市信息。");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				// A failed check leaves listCity null, so the empty branch below handles it as "no
				// cities".
				if (HttpUtil.checkResultNoHint(CitySelectionActivity.this, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					listCity = JSON.parseArray(obj.getString("d_city_info"), City.class);
				}
				if (listCity == null || listCity.size() == 0) {
					city_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("未查询到城市信息。");
					return;
				}
				List<String> names = new ArrayList<String>();
				for (City city : listCity) {
					names.add(city.getCity_name());
				}
				// Row i shows listCity.get(i), which is how selectCity maps a tapped position back
				// to its City.
				city_listview.setAdapter(new ArrayAdapter<String>(mContext, R.layout.item_city, names));
			}
		});
	}

	/**
	 * Stores the choice as HomeFragment reads it: city_name, city_id (the city code) and
	 * select_city "1", which makes the home page load that city's communities.
	 */
	@OnItemClick(R.id.city_listview)
	private void selectCity(AdapterView<?> parent, View view, int position, long id) {
		City city = listCity.get(position);
		mLocalStorage.putString("city_name", city.getCity_name());
		mLocalStorage.putString("city_id", city.getCity_code());
		mLocalStorage.putString("select_city", "1");
		// No setResult is made; the choice reaches the home page only through the stored keys.
		finish();
	}
}
