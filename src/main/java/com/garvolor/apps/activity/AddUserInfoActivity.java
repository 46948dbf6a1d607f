/*
 * Lets the user choose a city, community, building, unit and room through five chained spinners,
 * then either completes their user profile or adds another property for them. onCreate calls
 * getCity, and from there each level's selection listener fetches the next level's list. The
 * current choice at every level is kept in the select_* fields, and the last fetched lists are
 * kept in the list* fields. Submitting resolves the chosen names to a room id with getRoomId. That
 * call then forwards to addHouseInfo when mode is "2" and to addUserInfo otherwise. Any failure in
 * that chain ends in onSubmitFailed.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.adapter.SpinnerAdapter;
import com.garvolor.apps.entity.City;
import com.garvolor.apps.entity.Community;
import com.garvolor.apps.entity.Room;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.ValidateUtil;
import com.garvolor.apps.view.CustomButton;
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
 * 添加用户房屋信息
 */
public class AddUserInfoActivity extends BaseActivity {

	/**
	 * Paths passed to HttpUtil.callService. The three list levels below the community all share
	 * URL_ROOM and differ only in which filter keys they send.
	 */
	private static final String URL_ADD_USER_INFO = "user/addUserLive";
	private static final String URL_ADD_HOUSE_INFO = "user/addOtherUserLive";
	private static final String URL_ROOM = "room/getRoomListByCommunityId";
	private static final String URL_COMMUNITY = "community/getCommunityList";
	private static final String URL_CITY = "address/getCityList";

	private LayoutInflater mInflater;
	private ProgressDialog progressDialog;

	@ViewInject(R.id.tv_userinfo_hint)
	private TextView tvUserInfoHint;
	@ViewInject(R.id.add_btn)
	private CustomButton add_btn;
	

	@ViewInject(R.id.phone_edit)
	private EditText phone_edit;
	@ViewInject(R.id.username_edit)
	private EditText username_edit;

	@ViewInject(R.id.city_spinner)
	private Spinner city_spinner;
	@ViewInject(R.id.community_spinner)
	private Spinner community_spinner;
	@ViewInject(R.id.building_spinner)
	private Spinner building_spinner;
	@ViewInject(R.id.unit_spinner)
	private Spinner unit_spinner;
	@ViewInject(R.id.house_spinner)
	private Spinner house_spinner;

	/**
	 * The lists last returned by the server for each level. Listeners index them by spinner
	 * position, so each must match the adapter currently set on its spinner.
	 */
	private List<City> listCity;
	private List<Community> listCommunity;
	private List<Room> listBuilding;
	private List<Room> listUnit;
	private List<Room> listHouse;
	private List<Room> listRoom;
	private String user_phone = "";
	private String login_user_id;
	private String mode;

	/**
	 * The current selection per level. The name fields start empty, and each fetch sets them to
	 * its first item so that a submit works without the user touching a spinner.
	 */
	private String select_city_name = "";
	private String select_city_id;
	private String select_community_name = "";
	private String select_community_id;
	private String select_building_name = "";
	private String select_unit_name = "";
	private String select_house_name = "";
	private String select_room_id;

	/**
	 * These stay null until their first fetch succeeds, which is why the listeners null-check them
	 * before calling updateAdapter.
	 */
	private SpinnerAdapter communityAdapter = null;
	private SpinnerAdapter buildingAdapter = null;
	private SpinnerAdapter unitAdapter = null;
	private SpinnerAdapter houseAdapter = null;
	
	private final String mPageName = "AddUserInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduserinfo);
		ViewUtils.inject(this);
		getUserData(false);
		
		mInflater = LayoutInflater.from(this);
		progressDialog = new ProgressDialog(this);

		// The caller must pass user_phone, user_id and mode as extras. The name and phone fields
		// are read from them below.
		Bundle bundle = this.getIntent().getExtras();
		user_phone = bundle.getString("user_phone");
		login_user_id = bundle.getString("user_id");
		mode = bundle.getString("mode"); // 2-添加房产，其他-完善用户信息

		// With mode "2", the name is taken from the logged-in userInfo and locked, because only a
		// property is being added. The phone field is locked in both modes.
		if (mode != null && mode.equals("2")) {
			initHeader("添加房产", false);
			username_edit.setText(userInfo.getUser_name());
			username_edit.setCursorVisible(false);
			username_edit.setFocusable(false);
			username_edit.setFocusableInTouchMode(false);
		} else {
			initHeader("完善用户信息", false);
		}
		phone_edit.setText(user_phone);
		phone_edit.setCursorVisible(false);
		phone_edit.setFocusable(false);
		phone_edit.setFocusableInTouchMode(false);

		initView();
		initEvent();
		getCity();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here and the page end in onPause bracket the time this screen is visible
		// for MobclickAgent page statistics.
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
	 * Wires the cascade. A selection at one level records the chosen name or id, calls
	 * updateAdapter on every existing adapter below it, and fetches the next level. Setting a new
	 * adapter makes the spinner report its initial selection, which carries the chain down to the
	 * room level.
	 */
	private void initEvent() {

		city_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				City city = listCity.get(position);
				select_city_name = city.getCity_name();
				// String.valueOf turns a null code into the text "null". This is why the request
				// builders also skip the literal "null".
				select_city_id = String.valueOf(city.getCity_code());

				if (communityAdapter != null)
					communityAdapter.updateAdapter();
				if (buildingAdapter != null)
					buildingAdapter.updateAdapter();
				if (unitAdapter != null)
					unitAdapter.updateAdapter();
				if (houseAdapter != null)
					houseAdapter.updateAdapter();

				getCommunity(select_city_id);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		community_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Community community = listCommunity.get(position);
				select_community_name = community.getCommunity_name();
				select_community_id = String.valueOf(community.getCommunity_id());

				if (buildingAdapter != null)
					buildingAdapter.updateAdapter();
				if (unitAdapter != null)
					unitAdapter.updateAdapter();
				if (houseAdapter != null)
					houseAdapter.updateAdapter();

				getBuilding(select_community_id);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		building_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Room building = listBuilding.get(position);
				select_building_name = building.getBuilding_no();

				if (unitAdapter != null)
					unitAdapter.updateAdapter();
				if (houseAdapter != null)
					houseAdapter.updateAdapter();

				// Units are looked up by community id plus building name, because buildings have
				// no id of their own here.
				getUnit(select_community_id, select_building_name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		unit_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Room unit = listUnit.get(position);
				select_unit_name = unit.getUnit_no();

				if (houseAdapter != null)
					houseAdapter.updateAdapter();

				getHouse(select_community_id, select_building_name, select_unit_name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		house_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The room level ends the chain. It only records the room number that submit later
				// sends to getRoomId.
				Room house = listHouse.get(position);
				select_house_name = house.getRoom_no();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void initView() {
		// A TextView only runs a marquee while it is selected, so this starts the hint scrolling
		// when the layout uses marquee ellipsizing.
		tvUserInfoHint.setSelected(true);
	}

	/**
	 * 获取城市列表
	 */
	private void getCity() {
		// Fetches all cities with no parameters. A failed request is only logged, so the spinners
		// stay empty and nothing further is fetched.
		HttpUtil.callService(URL_CITY, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {

				// HttpUtil.checkResultNoHint gates the response. When it fails, nothing is updated
				// and the previous list stays in place.
				JSONObject result = JSON.parseObject(response.result);
				if (!HttpUtil.checkResultNoHint(mContext, result))
					return;
				JSONObject obj = JSON.parseObject(response.result);
				listCity = JSON.parseArray(obj.getString("d_city_info"), City.class);

				// An empty or missing d_city_info array leaves the city spinner without an
				// adapter, so no community fetch is ever triggered.
				if (listCity != null && listCity.size() > 0) {
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < listCity.size(); i++) {
						City city = listCity.get(i);
						items.add(city.getCity_name());

						if (i == 0) {
							select_city_id = city.getCity_code();
							select_city_name = String.valueOf(city.getCity_name());
						}
					}

					SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext, items);
					city_spinner.setAdapter(spinnerAdapter);
				}

			}
		});

	}
	
	/**
	 * 获取小区列表
	 * @param cityCode
	 */
	private void getCommunity(String cityCode) {

		Map<String, String> param = new HashMap<String, String>();
		// The city filter is sent only for a real code. With null, "" or "null", an empty JSON
		// object {} is posted.
		if (cityCode != null && !cityCode.equals("") && !cityCode.equals("null")) {
			param.put("city", String.valueOf(cityCode));
		}

		HttpUtil.callService(URL_COMMUNITY, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.v("HttpUtil", "返回参数---" + response.result);

				JSONObject result = JSON.parseObject(response.result);
				if (!HttpUtil.checkResultNoHint(mContext, result))
					return;
				JSONObject obj = JSON.parseObject(response.result);
				listCommunity = JSON.parseArray(obj.getString("bs_community_info"),	Community.class);

				if (listCommunity != null && listCommunity.size() > 0) {

					// The stored Community rows are replaced by this city's list, so the database
					// only ever holds the most recently fetched city's communities.
					dbUtil.deleteAll(Community.class);
					dbUtil.saveAllObj(listCommunity);

					List<String> items = new ArrayList<String>();
					for (int i = 0; i < listCommunity.size(); i++) {
						Community community = listCommunity.get(i);

						items.add(community.getCommunity_name());

						if (i == 0) {
							select_community_name = community.getCommunity_name();
							select_community_id = String.valueOf(community.getCommunity_id());
						}
					}

					communityAdapter = new SpinnerAdapter(mContext, items);
					community_spinner.setAdapter(communityAdapter);
				}

			}
		});

	}

	/**
	 * 获取楼栋列表
	 * @param community_id
	 */
	private void getBuilding(String community_id) {

		Map<String, String> param = new HashMap<String, String>();
		if (community_id != null && !community_id.equals("") && !community_id.equals("null")) {
			param.put("community_id", String.valueOf(community_id));
		}

		// Sends only community_id to URL_ROOM. The Building_no of each returned Room becomes a
		// spinner item.
		HttpUtil.callService(URL_ROOM, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.v("HttpUtil", "返回参数---" + response.result);

				JSONObject result = JSON.parseObject(response.result);
				if (!HttpUtil.checkResultNoHint(mContext, result))
					return;
				JSONObject obj = JSON.parseObject(response.result);
				listBuilding = JSON.parseArray(obj.getString("bs_room_info"), Room.class);

				if (listBuilding != null && listBuilding.size() > 0) {

					List<String> items = new ArrayList<String>();
					for (int i = 0; i < listBuilding.size(); i++) {
						Room building = listBuilding.get(i);
						items.add(building.getBuilding_no());

						if (i == 0) {
							select_building_name = String.valueOf(building.getBuilding_no());
						}
					}

					buildingAdapter = new SpinnerAdapter(mContext, items);
					building_spinner.setAdapter(buildingAdapter);

				}

			}
		});

	}

	/**
	 * 获取单元列表
	 * @param community_id
	 * @param building_no
	 */
	private void getUnit(String community_id, String building_no) {

		Map<String, String> param = new HashMap<String, String>();
		if (community_id != null && !community_id.equals("") && !community_id.equals("null")) {
			param.put("community_id", String.valueOf(community_id));
		}
		// Each filter is added only when present. So if the building is unknown, the request
		// degrades to a community-only query.
		if (building_no != null && !building_no.equals("") && !building_no.equals("null")) {
			param.put("building_no", String.valueOf(building_no));
		}

		HttpUtil.callService(URL_ROOM, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("HttpUtil", "返回参数---" + response.result);

						JSONObject result = JSON.parseObject(response.result);
						if (!HttpUtil.checkResultNoHint(mContext, result))
							return;
						JSONObject obj = JSON.parseObject(response.result);
						listUnit = JSON.parseArray(obj.getString("bs_room_info"), Room.class);

						if (listUnit != null && listUnit.size() > 0) {

							List<String> items = new ArrayList<String>();
							for (int i = 0; i < listUnit.size(); i++) {
								Room unit = listUnit.get(i);
								items.add(unit.getUnit_no());

								if (i == 0) {
									select_unit_name = String.valueOf(unit.getUnit_no());
								}
							}

							unitAdapter = new SpinnerAdapter(mContext, items);
							unit_spinner.setAdapter(unitAdapter);

						}

					}

				});

	}

	/**
	 * 获取房屋列表
	 * @param community_id
	 * @param building_no
	 * @param unit_no
	 */
	private void getHouse(String community_id, String building_no,
			String unit_no) {

		Map<String, String> param = new HashMap<String, String>();
		if (community_id != null && !community_id.equals("") && !community_id.equals("null")) {
			param.put("community_id", String.valueOf(community_id));
		}
		if (building_no != null && !building_no.equals("") && !building_no.equals("null")) {
			param.put("building_no", String.valueOf(building_no));
		}
		if (unit_no != null && !unit_no.equals("") && !unit_no.equals("null")) {
			param.put("unit_no", String.valueOf(unit_no));
		}

		// Same endpoint, narrowed by a third key, unit_no. Room_no of each result fills the house
		// spinner.
		HttpUtil.callService(URL_ROOM, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("HttpUtil", "返回参数---" + response.result);

						JSONObject result = JSON.parseObject(response.result);
						if (!HttpUtil.checkResultNoHint(mContext, result))
							return;
						JSONObject obj = JSON.parseObject(response.result);
						listHouse = JSON.parseArray(obj.getString("bs_room_info"), Room.class);

						if (listHouse != null && listHouse.size() > 0) {

							List<String> items = new ArrayList<String>();
							for (int i = 0; i < listHouse.size(); i++) {
								Room house = listHouse.get(i);
								items.add(house.getRoom_no());

								if (i == 0) {
									select_house_name = String.valueOf(house.getRoom_no());
								}
							}

							houseAdapter = new SpinnerAdapter(mContext, items);
							house_spinner.setAdapter(houseAdapter);

						}

					}

				});

	}

	/**
	 * 获取房产ID
	 * @param community_id
	 * @param building_no
	 * @param unit_no
	 * @param room_no
	 */
	private void getRoomId(String community_id, String building_no, String unit_no, String room_no) {

		// Unlike the list fetches, all four keys are always sent, even empty names, so the server
		// receives the exact selection the user submitted.
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", community_id);
		param.put("building_no", building_no);
		param.put("unit_no", unit_no);
		param.put("room_no", room_no);

		// Every failure path in this chain calls onSubmitFailed. That is the only way the disabled
		// submit button becomes usable again.
		HttpUtil.callService(URL_ROOM, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						onSubmitFailed();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("HttpUtil", "返回参数---" + response.result);

						JSONObject result = JSON.parseObject(response.result);
						if (!HttpUtil.checkResultNoHint(mContext, result)) {
							onSubmitFailed();
							return;
						}
						JSONObject obj = JSON.parseObject(response.result);
						listRoom = JSON.parseArray(obj.getString("bs_room_info"), Room.class);

						// Only the first matching room's id is used. If no room matches, no submit
						// request is made; the button is re-enabled and the progress dialog
						// dismissed.
						if (listRoom != null && listRoom.size() > 0) {
							select_room_id = listRoom.get(0).getRoom_id();
							// 2-添加房产信息，其他-完善用户信息
							if (mode != null && mode.equals("2")) {
								addHouseInfo(select_room_id);
							} else {
								addUserInfo(select_room_id);
							}
						} else {
							onSubmitFailed();
						}

					}
				});
	}

	/**
	 * 添加用户房产信息
	 * @param room_id
	 */
	private void addHouseInfo(String room_id) {

		// Uses the base-class user_id and userInfo rather than the login_user_id extra, plus the
		// currently selected community.
		Map<String, String> param = new HashMap<String, String>();
		param.put("community_id", select_community_id);
		param.put("user_id", user_id);
		param.put("user_name", userInfo.getUser_name());
		param.put("room_id", room_id);

		HttpUtil.callService(URL_ADD_HOUSE_INFO, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						onSubmitFailed();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("HttpUtil", "返回参数---" + response.result);
						JSONObject result = JSON.parseObject(response.result);
						if (!HttpUtil.checkResultNoHint(mContext, result)) {
							onSubmitFailed();
						} else {
							Toast.makeText(mContext, "您的信息已经提交成功，感谢您的使用", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	/**
	 * 添加用户信息
	 * @param select_room_id
	 */
	private void addUserInfo(String select_room_id) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", login_user_id);
		param.put("user_name", username_edit.getText().toString().trim());

		Map<String, String> addparam = new HashMap<String, String>();
		addparam.put("community_id", select_community_id);
		addparam.put("room_id", select_room_id);

		// Wraps two objects by string concatenation, giving
		// {"ur_user_info":{user_id,user_name},"ur_user_live":{community_id,room_id}}. The typed
		// name is trimmed here but not in submit's check.
		String jsonStr = "{\"ur_user_info\":" + JSON.toJSONString(param)
				+ ",\"ur_user_live\":" + JSON.toJSONString(addparam) + "}";
		HttpUtil.callService(URL_ADD_USER_INFO, jsonStr, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						onSubmitFailed();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("HttpUtil", "返回参数---" + response.result);
						JSONObject result = JSON.parseObject(response.result);
						if (!HttpUtil.checkResultNoHint(mContext, result)) {
							onSubmitFailed();
						} else {
							Toast.makeText(mContext, "您的信息已经提交成功，感谢您的使用", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
	}

	@OnClick(R.id.add_btn)
	public void submit(View v) {

		// Only the name is validated. The location fields are whatever the spinners last selected,
		// and they may still be empty if a list never loaded.
		String user_name = username_edit.getText().toString();
		if (ValidateUtil.isNull(user_name)) {
			Toast.makeText(mContext, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog stays up until onSubmitFailed dismisses it, or until finish() ends the screen
		// after a successful add.
		progressDialog.setMessage("正在努力地提交数据……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// The button is disabled before the requests start so a second tap cannot submit twice.
		// Only the request callbacks re-enable it.
		add_btn.setEnabled(false);

		// 根据选择项获取房产id
		getRoomId(select_community_id, select_building_name, select_unit_name, select_house_name);

	}

	/**
	 * Shared recovery for the whole submit chain: it restores the button, tells the user, and
	 * closes the progress dialog.
	 */
	private void onSubmitFailed() {
		add_btn.setEnabled(true);
		Toast.makeText(mContext, "非常抱歉，您的信息没有提交成功，请稍后再试", Toast.LENGTH_SHORT).show();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is destroyed so that it does not outlive the
		// activity's window.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

}
