/*
 * Shows a grid of neighbourhood service categories. It starts from sixteen built-in names with ids
 * 1 to 16, builds the grid rows and then asks "life/lifeShow" for the list. A valid, non-empty
 * reply replaces both arrays, rebuilds the rows in the same list object and refreshes the adapter.
 * Each cell's icon is the drawable named "life_" plus the category id. A tap on id 1 opens
 * NewHouseActivity, id 2 opens OldHouseActivity, and any other id opens MerchantListActivity with
 * that classes_id.
 */
package com.garvolor.apps.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.entity.LifeClasses;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 生活分类
 * 
 */
public class LifeClassesActivity extends BaseActivity {

	@ViewInject(R.id.gridView)
	private GridView gridView;
	private ArrayList<HashMap<String, Object>> itemList;
	private SimpleAdapter saImageItems;
	/**
	 * textArr and idArr run in parallel, with the same index giving one category; the server reply
	 * replaces both together.
	 */
	private String[] textArr = { "新房", "二手房", "家政", "代驾", "餐饮", "教育", "活动", "洗衣",
			"宠物", "生鲜送", "健身", "超市", "装修", "开锁", "通下水", "洗车" };
	private int[] idArr = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifeclasses);
		initHeader("我的小区", false);
		ViewUtils.inject(this);
		getUserData(false);
		// Rows must exist before initView, since the adapter is built around this same itemList
		// object.
		getData();
		initView();
		getLifeClasses();
	}

	/**
	 * 从服务器获取分类，成功则替换默认分类
	 */
	private void getLifeClasses() {
		HttpUtil.callService("life/lifeShow", "",
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(arg0.result))) {
							List<LifeClasses> list = JSON.parseArray(JSON
									.parseObject(arg0.result).getString(
											"life_classes"), LifeClasses.class);
							// A null or empty list also keeps the defaults.
							if (null != list && list.size() > 0) {
								textArr = new String[list.size()];
								idArr = new int[list.size()];
								for (int i = 0; i < list.size(); i++) {
									LifeClasses lifeClasses = list.get(i);
									textArr[i] = lifeClasses.getClasses_name();
									idArr[i] = lifeClasses.getClasses_id();
								}
								// Rebuilding in place and then notifying lets the existing adapter
								// show the new rows without being replaced.
								getData();
								if (saImageItems != null) {
									saImageItems.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	private void getData() {
		if (itemList == null) {

			itemList = new ArrayList<HashMap<String, Object>>();
		} else {
			// The list is cleared rather than replaced, because the SimpleAdapter keeps a
			// reference to this object.
			itemList.clear();
		}

		for (int i = 0; i < textArr.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// For example id 5 gives "life_5", which CommonUtil turns into a drawable resource id
			// for the cell.
			String imageName = "life_" + idArr[i];
			map.put("ItemImage",
					CommonUtil.getResIdByName(mContext, imageName, "drawable"));
			map.put("ItemText", textArr[i]);
			itemList.add(map);
		}
	}

	private void initView() {
		saImageItems = new SimpleAdapter(this,
				itemList,// 数据源
				R.layout.item_lifeclasses,// 配置文件
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions follow the array order, so the position indexes idArr directly.
				int classes_id = idArr[position];
				if (classes_id == 1) {
					switchActivity(NewHouseActivity.class, false);
				} else if (classes_id == 2) {
					switchActivity(OldHouseActivity.class, false);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("classes_id", classes_id);
					switchActivity(MerchantListActivity.class, bundle, false);
				}
			}
		});
	}
}
