/*
 * Shows store categories in a grid. onCreate shows the loading view and requests up to 16
 * categories from the server. The callback either fills parallel name and id arrays and builds a
 * SimpleAdapter over them, or shows the retry layout, and tapping that layout repeats the request.
 * A tapped cell is routed by its category id: ids 1 and 2 open the new-house and second-hand-house
 * lists, and any other id opens the store list with that id and name.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.LifeClasses;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区商铺分类界面
 * 
 */
public class StoreClassesActivity extends BaseActivity {
	private final String mPageName = "StoreClassesActivity";
	@ViewInject(R.id.gridView)
	private GridView gridView;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_layout)
	private LinearLayout res_layout;
	private ArrayList<HashMap<String, Object>> itemList;
	private SimpleAdapter saImageItems;
	/**
	 * textArr and idArr are parallel: index i holds one category's name and id, and both are
	 * replaced by arrays sized to the response.
	 */
	private String[] textArr = new String[16];
	private int[] idArr = new int[16];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifeclasses);
		initHeader("我的小区", false);
		ViewUtils.inject(this);
		getUserData(false);
		loadView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		getClasses();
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
	 * 获取商铺分类列表
	 */
	private void getClasses() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("start_num", "0");
		// The request starts at item 0 and asks for 16, matching the initial array size.
		param.put("query_num", "16");
		HttpUtil.callService("mkt/store/queryStoreClasses", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadView.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				res_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				JSONObject json = JSON.parseObject(arg0.result);

				// A failed result check hides both the grid and the loader and shows the retry
				// layout.
				if (!HttpUtil.checkResultNoHint(mContext, json)) {
					loadView.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					res_layout.setVisibility(View.VISIBLE);
					return;
				}

				// The category list is read from the response's "mkt_store_classes" field as
				// LifeClasses objects.
				String result = JSON.parseObject(arg0.result).getString("mkt_store_classes");
				List<LifeClasses> list = JSON.parseArray(result, LifeClasses.class);
				// 通知界面展示数据
				if (list != null && list.size() > 0) {
					loadView.setVisibility(View.GONE);
					res_layout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					// For example, 5 categories give arrays of length 5 filled in response order.
					textArr = new String[list.size()];
					idArr = new int[list.size()];
					for (int i = 0; i < list.size(); i++) {
						LifeClasses lifeBean = list.get(i);
						textArr[i] = lifeBean.getClasses_name();
						idArr[i] = lifeBean.getClasses_id();
					}
					// getData must run before initView because the new adapter is built over
					// itemList.
					getData();
					initView();
					if (saImageItems != null) {
						saImageItems.notifyDataSetChanged();
					} else {
						loadView.setVisibility(View.GONE);
						gridView.setVisibility(View.GONE);
						res_layout.setVisibility(View.VISIBLE);
					}
				} else {
					loadView.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					res_layout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 重新加载
	 * 
	 */
	@OnClick(R.id.res_layout)
	private void refresh(View v) {
		loadView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		res_layout.setVisibility(View.GONE);
		getClasses();
	}

	/****** 为分类列表组装数据 ******/
	private void getData() {
		// On a later load the list is cleared, so rows from an earlier response don't remain.
		if (itemList == null) {
			itemList = new ArrayList<HashMap<String, Object>>();
		} else {
			itemList.clear();
		}
		for (int i = 0; i < textArr.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The icon is found by a drawable name built from the id; for example, id 7 looks up
			// "life_7".
			String imgName = "life_" + idArr[i];
			int resId = CommonUtil.getResIdByName(mContext, imgName, "drawable");
			map.put("ItemImage", resId);
			map.put("ItemText", textArr[i]);
			itemList.add(map);
		}
	}

	/**
	 * 初始化列表 显示数据
	 */
	private void initView() {
		/*** 适配器 ***/
		saImageItems = new SimpleAdapter(this, itemList, R.layout.item_lifeclasses, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		/*** 给GridView设置适配器数据 ***/
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same parallel arrays that built the adapter rows.
				int classesId = idArr[position];
				String class_name = textArr[position];
				if (classesId == 1) { // 周边新房
					switchActivity(NewHouseActivity.class, false);
				} else if (classesId == 2) { // 周边二手房
					switchActivity(OldHouseActivity.class, false);
				} else { // 社区商铺分类
					Bundle bundle = new Bundle();
					bundle.putInt("classes_id", classesId);
					bundle.putString("classes_name", class_name);
					switchActivity(StoreListActivity.class, bundle, false);
				}
			}
		});
	}
}
