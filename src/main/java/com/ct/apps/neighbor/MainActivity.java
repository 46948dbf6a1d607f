/*
 * Hosts a four-tab main screen whose content container shows one fragment at a time, and a
 * slide-up door-unlock panel. Tab taps hide the current fragment and show the chosen one, adding
 * it to the container on first use, and then recolour the tab bar. The unlock buttons build the
 * panel from lock categories and user keys, held in fields or read from the local database, and
 * toggle it with a rotation and slide animation. Two network loaders refresh those same tables
 * from the server. The flags unlock and isOpening are shared between the animation callbacks, the
 * unlock handler and the status handler.
 */
package com.ct.apps.neighbor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.entity.LockClasses;
import com.ct.apps.neighbor.entity.UserAddInfo;
import com.ct.apps.neighbor.entity.UserLockKey;
import com.ct.apps.neighbor.fragment.HomeFragment;
import com.ct.apps.neighbor.fragment.MyFragment;
import com.ct.apps.neighbor.fragment.NeighborFragment;
import com.ct.apps.neighbor.fragment.StoreFragment;
import com.ct.apps.neighbor.util.DBUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.LocalStorage;
import com.ct.apps.neighbor.util.MainInit;
import com.ct.apps.neighbor.util.ViewUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Index into fragments of the tab now shown; starts at 0 because onCreate shows the home
	 * fragment first.
	 */
	private int currentTabIndex;
	/**
	 * Tab index chosen by the latest onClick; if the clicked view matches no tab, it keeps its
	 * previous value.
	 */
	private int index;

	private FrameLayout my_frameLayout; // 我
	private FrameLayout store_frameLayout; // 服务
	private FrameLayout neighbor_frameLayout; // 邻里
	private FrameLayout home_layout; // 主页

	private ImageView my_image;
	private ImageView store_image;
	private ImageView neighbor_image;
	private ImageView home_image;
	private TextView my_text;
	private TextView store_text;
	private TextView neighbor_text;
	private TextView home_text;

	private RelativeLayout unlock_layout; // 开门
	private RelativeLayout content_layout;
	private ImageView unlock_btn;
	private ImageView unlock2_btn;

	private MyFragment mMyFragment;
	private HomeFragment mHomeFragment;
	private NeighborFragment mNeighborFragment;
	private StoreFragment mStoreFragment;

	/**
	 * Ordered to match tab indexes 0 to 3 (home, neighbor, store, my), which onClick and
	 * resetTabImage both rely on.
	 */
	private Fragment[] fragments;
	/**
	 * True while the unlock panel is open or opening; unlockActivity flips it and uses it to pick
	 * the animation direction.
	 */
	private boolean unlock = false;

	private LayoutInflater inflater;
	private View unlockView;
	private LinearLayout lock_layout;
	private TextView unlock_status_text;

	/**
	 * -1 means no community is known yet; loadLockClasses then falls back to the first stored
	 * address.
	 */
	private int curr_community_id = -1;
	private String curr_community_name = "";

	/**
	 * Cached lists; setLockClassesView reads them from the database only while they are null, and
	 * the loaders overwrite them with server results.
	 */
	private List<LockClasses> lockClassesList;
	private List<UserLockKey> userLockKeyList;
	private List<CustomButton> lockClassesBtnList;
	private boolean isOpening = false;

	private DBUtil dbUtil;
	private LocalStorage mLocalStorage;

	private FrameLayout frame_content;
	private FrameLayout tab_frameLayout;

	/**
	 * Quotes shown at random in the unlock panel, one per setLockClassesView call.
	 */
	private String[] wordStr = { 
				"注定不属于你的，学会适当的放弃，是人生优雅的转身",
				"生就似一本书,只会越读越精,越写越细.等到读懂时,心境开阔,凡事种种都已淡然于心",
				"要让别人羡慕一下,太容易了,装一下就可以了,但要让自己都羡慕自己,则需要舍去很多东西,拒绝很多东西,懂得很多东西",
				"每个人都是幸福的.只是,你的幸福,常常在别人眼里",
				"耐得住寂寞,才守得住繁华；耐得住寒冬,才等得到花开",
				"文字读懂了你的心,仿佛写出了你自己,那也是一种幸福",
				"行动是治愈恐惧的良药，而犹豫、拖延将不断滋养恐惧",
				"不尝试着做些能力之外的事情，就永远无法成长" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before setTab, because setTab uses mHomeFragment and the tab views
		// that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		inflater = LayoutInflater.from(this);
		dbUtil = new DBUtil(this);
		mLocalStorage = new LocalStorage(this);
		lockClassesBtnList = new ArrayList<CustomButton>();

		// 初始化百度定时推送
		if (!mLocalStorage.getBoolean("isInitBDTS", false)) {
			// Push setup runs on each launch until the stored isInitBDTS flag reads true.
			MainInit.initBaiduTS(MainActivity.this);
		}

		initView();
		setTab(0, mHomeFragment);
	}

	private void initMiaodou() {

	}

	// 初始化控件
	private void initView() {
		frame_content = (FrameLayout) findViewById(R.id.frame_content);

		tab_frameLayout = (FrameLayout) findViewById(R.id.tab_frameLayout);
		home_layout = (FrameLayout) findViewById(R.id.home_layout);
		home_layout.setOnClickListener(this);
		neighbor_frameLayout = (FrameLayout) findViewById(R.id.neighbor_frameLayout);
		neighbor_frameLayout.setOnClickListener(this);
		store_frameLayout = (FrameLayout) findViewById(R.id.store_frameLayout);
		store_frameLayout.setOnClickListener(this);
		my_frameLayout = (FrameLayout) findViewById(R.id.my_frameLayout);
		my_frameLayout.setOnClickListener(this);

		home_image = (ImageView) findViewById(R.id.home_image);
		neighbor_image = (ImageView) findViewById(R.id.neighbor_image);
		store_image = (ImageView) findViewById(R.id.store_image);
		my_image = (ImageView) findViewById(R.id.my_image);

		home_text = (TextView) findViewById(R.id.home_text);
		neighbor_text = (TextView) findViewById(R.id.neighbor_text);
		store_text = (TextView) findViewById(R.id.store_text);
		my_text = (TextView) findViewById(R.id.my_text);

		unlock_btn = (ImageView) findViewById(R.id.unlock_btn);
		// Rebuilds the door buttons, makes the unlock layout visible, then toggles the panel; if
		// the panel was already open, the toggle closes it again.
		unlock_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLockClassesView();
				// 显示开门界面

				unlock_layout.setVisibility(View.VISIBLE);
				unlockActivity();

			}
		});

		mHomeFragment = new HomeFragment();
		mMyFragment = new MyFragment();
		mNeighborFragment = new NeighborFragment();
		mStoreFragment = new StoreFragment();

		fragments = new Fragment[] { mHomeFragment, mNeighborFragment,
				mStoreFragment, mMyFragment };
		unlock2_btn = (ImageView) findViewById(R.id.unlock2_btn);
		unlock2_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockActivity();
			}
		});

		// With a non-null root, inflate attaches view_unlock to content_layout and returns
		// content_layout, so later lookups on unlockView search the whole content layout.
		unlock_layout = (RelativeLayout) findViewById(R.id.unlock_layout);
		content_layout = (RelativeLayout) findViewById(R.id.content_layout);
		unlockView = inflater.inflate(R.layout.view_unlock, content_layout);

		lock_layout = (LinearLayout) unlockView.findViewById(R.id.lock_layout);
		unlock_status_text = (TextView) unlockView
				.findViewById(R.id.unlock_status_text);

		// Status text stays hidden until a door button is pressed; the close animation hides it
		// again.
		unlock_status_text.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 加载锁类型
	private void loadLockClasses() {
		// Stored values win; when no community id is stored, the first UserAddInfo row is used and
		// written back so later calls skip the lookup.
		curr_community_id = mLocalStorage.getInt("community_id", -1);
		curr_community_name = mLocalStorage.getString("community_name", "");
		if (curr_community_id == -1) {
			List<UserAddInfo> userAddInfoList = dbUtil
					.findAll(UserAddInfo.class);
			UserAddInfo userAddInfo;
			// Only the row at index 0 is used; with no rows the id stays -1 and is sent as the
			// string "-1".
			for (int i = 0; i < userAddInfoList.size(); i++) {
				userAddInfo = userAddInfoList.get(i);
				if (i == 0) {
					curr_community_id = userAddInfo.getCommunity_id();
					curr_community_name = userAddInfo.getCommunity_name();
					// 本地存储社区id和名称
					mLocalStorage.putInt("community_id", curr_community_id);
					mLocalStorage.putString("community_name",
							curr_community_name);
				}
			}
		}

		Map<String, String> param = new HashMap<String, String>();
		// Request body is JSON, e.g. {"community_id":"12"}.
		param.put("community_id", String.valueOf(curr_community_id));

		HttpUtil.callService("lock/lockList", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						JSONObject resultJson = (JSONObject) JSON
								.parseObject(arg0.result);
						if (HttpUtil.checkResultNoHint(MainActivity.this,
								resultJson)) {
							JSONObject obj = JSON.parseObject(arg0.result);
							lockClassesList = JSON.parseArray(
									obj.getString("lock_classes"),
									LockClasses.class);
							// Cached rows are replaced only for a non-empty list, so an empty or
							// missing lock_classes keeps the old table, although the field still
							// holds the new result.
							if (lockClassesList != null
									&& lockClassesList.size() > 0) {
								dbUtil.deleteAll(LockClasses.class);
								dbUtil.saveAllObj(lockClassesList); // 保存门禁分类
							}
						}
					}
				});
	}

	// 加载用户钥匙
	private void loadUserKey() {
		Map<String, String> param = new HashMap<String, String>();
		// Falls back to "0" when no user id is stored.
		param.put("user_id",
				String.valueOf(mLocalStorage.getString("user_id", "0")));

		HttpUtil.callService("lock/unlock", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						JSONObject resultJson = (JSONObject) JSON
								.parseObject(arg0.result);
						if (HttpUtil.checkResultNoHint(MainActivity.this,
								resultJson)) {
							JSONObject obj = JSON.parseObject(arg0.result);
							userLockKeyList = JSON.parseArray(
									obj.getString("user_key"),
									UserLockKey.class);
							// As with lock classes, the key table is cleared and rewritten only
							// when the server returns at least one key.
							if (userLockKeyList != null
									&& userLockKeyList.size() > 0) {
								dbUtil.deleteAll(UserLockKey.class);
								dbUtil.saveAllObj(userLockKeyList); // 保存用户钥匙
							}
						}
					}
				});
	}

	@SuppressLint("ResourceAsColor")
	public void setLockClassesView() {
		// Lazy load from the database, so the panel can be built before or without any network
		// response.
		if (lockClassesList == null) {
			System.out.println("-------lockClassesList------");
			lockClassesList = dbUtil.findAll(LockClasses.class);
		}
		if (userLockKeyList == null) {
			userLockKeyList = dbUtil.findAll(UserLockKey.class);
		}

		lock_layout.removeAllViews();

		// Weight 1 with wrap width gives each door column an equal share of the row width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Cleared here because every call rebuilds all the buttons from scratch.
		lockClassesBtnList.clear();
		if (lockClassesList != null) {
			for (int i = 0; i < lockClassesList.size(); i++) {

				LockClasses lockClasses = lockClassesList.get(i);

				final int classid = lockClasses.getClasses_id();
				int resID = R.drawable.door_community;

				System.out.println("classid----" + classid);

				// Known categories 1 to 4 select their own icon; any other id keeps the community
				// icon set above.
				if (classid == 1) {
					resID = R.drawable.door_community;
				} else if (classid == 2) {
					resID = R.drawable.door_unit;
				} else if (classid == 3) {
					resID = R.drawable.door_park;
				} else if (classid == 4) {
					resID = R.drawable.door_elevator;
				}

				// 按钮
				LinearLayout layout = new LinearLayout(MainActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(params);
				layout.setGravity(Gravity.CENTER_HORIZONTAL);

				final CustomButton customButton = new CustomButton(
						MainActivity.this);
				customButton.setLayoutParams(params2);
				customButton.setBackgroundResource(resID);

				// 按钮不可用
				customButton.setEnabled(false);
				// A door is enabled only when at least one user key has a matching lock_classes
				// value, e.g. keys for classes 1 and 3 enable only those two buttons.
				for (int j = 0; j < userLockKeyList.size(); j++) {
					if (userLockKeyList.get(j).getLock_classes() == classid) {
						// 按钮可用
						customButton.setEnabled(true);
						break;
					}
				}

				layout.addView(customButton);
				lockClassesBtnList.add(customButton);

				// classid is final so that each listener keeps its own category id.
				customButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlock(customButton, classid);
					}
				});

				TextView doorName = new TextView(MainActivity.this);
				doorName.setLayoutParams(params2);
				doorName.setText(lockClasses.getClasses_name());
				doorName.setTextSize(14);
				ViewUtil.setTextColor(MainActivity.this, doorName,
						R.color.black);
				layout.addView(doorName);

				lock_layout.addView(layout);
			}
		}

		// 文本说明
		TextView text = new TextView(MainActivity.this);
		text.setLayoutParams(params2);
		text.setText("开门设备安装中，敬请期待……");
		text.setTextSize(14);
		ViewUtil.setTextColor(MainActivity.this, text, R.color.black);

		// Appended after the door buttons on every call, so it always shows as the last item in
		// the row.
		lock_layout.addView(text);

		// 设置日期
		Calendar calendar = Calendar.getInstance();
		String todayStr = "";
		// Day and month are zero-padded to two digits, e.g. day 7 becomes "07"; Calendar.MONTH is
		// zero-based, so March gives 2 + 1 = 3, shown as "03".
		int date = calendar.get(Calendar.DATE);

		if (date >= 10) {
			todayStr = date + "";
		} else {
			todayStr = "0" + date;
		}

		int month = calendar.get(Calendar.MONTH) + 1;
		String dateStr = "";
		if (month >= 10) {
			dateStr = month + "";
		} else {
			dateStr = "0" + month;
		}

		int year = calendar.get(Calendar.YEAR);
		TextView today_view = (TextView) unlockView.findViewById(R.id.today_view);
		today_view.setText(todayStr);
		TextView date_view = (TextView) unlockView.findViewById(R.id.date_view);
		date_view.setText(year + "-" + dateStr);

		Random random = new Random();

		// Picks a uniform index from 0 to wordStr.length - 1; this local shadows the index field.
		int index = random.nextInt(wordStr.length);

		TextView word_view = (TextView) unlockView.findViewById(R.id.word_view);
		word_view.setText(wordStr[index]);
	}

	// 开门
	protected void unlock(final CustomButton customButton, int classid) {
		// Shows the status line; if a previous opening is flagged, clears the flag and returns.
		unlock_status_text.setVisibility(View.VISIBLE);

		if (isOpening) {
			isOpening = false;
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			index = 0;
			break;
		case R.id.neighbor_frameLayout:
			index = 1;
			break;
		case R.id.store_frameLayout:
			index = 2;
			break;
		case R.id.my_frameLayout:
			index = 3;
			break;
		}

		// 切换Fragment
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Each fragment is added once and then only hidden or shown, so its view and state
			// stay alive across tab switches.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.frame_content, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		resetTabImage(index);
		currentTabIndex = index;
	}

	private void unlockActivity() {

		// Stops any running rotation first, so the new one starts from a defined angle.
		unlock2_btn.clearAnimation();
		float fromDegrees;
		float toDegrees;
		// Opening turns the button from 0 to -90 degrees and closing turns it back; e.g. with
		// unlock false it rotates 0 to -90 and sets unlock true.
		if (unlock) {
			fromDegrees = -90f;
			toDegrees = 0f;
			unlock = false;
		} else {
			toDegrees = -90f;
			fromDegrees = 0f;
			unlock = true;
		}

		openOrCloseContent(unlock);

		Animation rotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(100);
		// fillAfter keeps the button at its end angle once the 100 ms rotation finishes.
		rotateAnimation.setFillAfter(true);
		unlock2_btn.startAnimation(rotateAnimation);
	}

	public void openOrCloseContent(boolean flag) {
		content_layout.clearAnimation();
		// flag true slides the content in and shows both layouts when the animation starts; false
		// slides it out and hides them only at the end, so the slide-out stays visible.
		if (flag) {
			Animation openAnim = AnimationUtils.loadAnimation(this,
					R.anim.open_bottom_top);
			content_layout.startAnimation(openAnim);
			openAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					content_layout.setVisibility(View.VISIBLE);
					unlock_layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		} else {
			Animation closeAnim = AnimationUtils.loadAnimation(this,
					R.anim.close_top_down);
			content_layout.startAnimation(closeAnim);
			closeAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Closing also resets isOpening and hides the status text, so the next opening
					// starts from a clean state.
					content_layout.setVisibility(View.GONE);
					unlock_layout.setVisibility(View.GONE);
					isOpening = false;
					unlock_status_text.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Replaces the whole container with one fragment and recolours the tabs; currentTabIndex is
	 * left unchanged.
	 */
	private void setTab(int index, Fragment fragment) {
		// 开启Fragment事务
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 替换身体内容
		fragmentTransaction.replace(R.id.frame_content, fragment);
		// 事务管理提交
		fragmentTransaction.commit();
		resetTabImage(index);
	}

	/**
	 * Indexes outside 0 to 3 do nothing.
	 */
	public void setTab(int index) {
		switch (index) {
		case 0:
			setTab(0, mHomeFragment);
			break;
		case 1:
			setTab(1, mNeighborFragment);
			break;
		case 2:
			setTab(2, mStoreFragment);
			break;
		case 3:
			setTab(3, mMyFragment);
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void resetTabImage(int index) {
		if (index == 0) {
			home_image.setSelected(true);
			ViewUtil.setTextColor(MainActivity.this, home_text,
					R.color.actionbar_color);
		} else {
			home_image.setSelected(false);
			ViewUtil.setTextColor(MainActivity.this, home_text,
					R.color.tab_text_color);
		}

		if (index == 1) {
			neighbor_image.setSelected(true);
			ViewUtil.setTextColor(MainActivity.this, neighbor_text,
					R.color.actionbar_color);
		} else {
			neighbor_image.setSelected(false);
			ViewUtil.setTextColor(MainActivity.this, neighbor_text,
					R.color.tab_text_color);
		}

		if (index == 2) {
			store_image.setSelected(true);
			ViewUtil.setTextColor(MainActivity.this, store_text,
					R.color.actionbar_color);
		} else {
			store_image.setSelected(false);
			ViewUtil.setTextColor(MainActivity.this, store_text,
					R.color.tab_text_color);
		}

		if (index == 3) {
			my_image.setSelected(true);
			ViewUtil.setTextColor(MainActivity.this, my_text,
					R.color.actionbar_color);
		} else {
			my_image.setSelected(false);
			ViewUtil.setTextColor(MainActivity.this, my_text,
					R.color.tab_text_color);
		}

	}

	// 退出相关
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms finish the activity; exitTime starts at 0, so the
			// first press always shows the toast, e.g. a second press 1500 ms later exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is consumed in both branches, so the default back behaviour never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 开门状态更新
	@SuppressLint("ResourceAsColor")
	private class DoorRotateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 100 shows the in-progress text in black, 200 clears isOpening and
			// shows success in green; other codes change nothing.
			switch (msg.what) {
			case 100: {
				unlock_status_text.setText("正在开门……");
				ViewUtil.setTextColor(MainActivity.this, unlock_status_text,
						R.color.black);
				break;
			}
			case 200: {
				isOpening = false;
				unlock_status_text.setText("开门成功");
				ViewUtil.setTextColor(MainActivity.this, unlock_status_text,
						R.color.green);
				break;
			}
			}
		}
	}
}
