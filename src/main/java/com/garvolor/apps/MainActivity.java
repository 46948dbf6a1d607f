/*
 * Hosts the app's four main tabs as fragments in one container and a slide-up door-access panel
 * over them. On creation it fetches the community's lock classes and the user's unlock keys from
 * the service, and it replaces the local database copies only when a non-empty list comes back.
 * The panel builds one button per lock class. A button is enabled only when some user key names
 * that class, and the panel also shows today's date and a random quote. Tab clicks hide the
 * current fragment and show the chosen one. An incoming intent with "isReset" equal to "1"
 * rebuilds a fresh set of fragments, and tab switching uses that set from then on.
 */
package com.garvolor.apps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import com.garvolor.apps.entity.LockClasses;
import com.garvolor.apps.entity.UserAddInfo;
import com.garvolor.apps.entity.UserLockKey;
import com.garvolor.apps.fragment.HomeFragment;
import com.garvolor.apps.fragment.MyFragment;
import com.garvolor.apps.fragment.NeighborFragment;
import com.garvolor.apps.fragment.StoreFragment;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.util.LocalStorage;
import com.garvolor.apps.util.MainInit;
import com.garvolor.apps.util.ViewUtil;
import com.garvolor.apps.view.CustomButton;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends FragmentActivity implements OnClickListener{
	
	public static final int REQUEST_CODE_UPDATE_HOME = 1000;
	public static final int REQUEST_CODE_UPDATE_BBS = 1001;
	public static final int REQUEST_CODE_UPDATE_STORE = 1002;
	public static final int REQUEST_CODE_UPDATE_MY = 1003;
	public static final int REQUEST_CODE_UPDATE_ALL = 1004;
	/**
	 * Returned by inflate with content_layout as root, so it is the content_layout itself; the
	 * panel's date, quote and status views are looked up inside it.
	 */
	private View unlockView;
	
	
	private FrameLayout frame_content;
	private FrameLayout tab_frameLayout;
	private FrameLayout home_layout;
	private FrameLayout neighbor_frameLayout;
	private FrameLayout store_frameLayout;
	private FrameLayout my_frameLayout;
	private ImageView home_image;
	private ImageView neighbor_image;
	private ImageView store_image;
	private ImageView my_image;
	private TextView home_text;
	private TextView neighbor_text;
	private TextView store_text;
	private TextView my_text;
	private ImageView unlock_btn;
	private ImageView unlock2_btn;
	
	private RelativeLayout unlock_layout;
	private RelativeLayout content_layout;
	private LinearLayout lock_layout;
	/**
	 * Null until the lock-list request succeeds; setLockClassesView then falls back to the
	 * database copy.
	 */
	private List<LockClasses> lockClassesList;
	private List<UserLockKey> userLockKeyList;
	
	private DBUtil dbUtil;
	/**
	 * Rebuilt on every panel build, one entry per lock class in list order.
	 */
	private List<CustomButton> lockClassesBtnList;
	/**
	 * True while the door panel is open; unlockActivity flips it and uses it to pick the rotation
	 * direction and whether to slide the content in or out.
	 */
	private boolean unlock = false;
	
	private LayoutInflater inflater;
	/**
	 * -1 means no community chosen yet; loadLockClasses then takes the first saved UserAddInfo
	 * row.
	 */
	private int curr_community_id = -1;
	private String curr_community_name = "";
	
	private LocalStorage mLocalStorage;
	
	/**
	 * Tab position from the last tab click: 0 home, 1 neighbor, 2 store, 3 my, matching the order
	 * of fragments, refreshFragments and str.
	 */
	private int index;
	private TextView unlock_status_text;
	private boolean isOpening = false;
	
	/**
	 * One entry is picked at random each time the door panel is built.
	 */
	private String[] wordStr = {"注定不属于你的，学会适当的放弃，是人生优雅的转身",
			"生就似一本书,只会越读越精,越写越细.等到读懂时,心境开阔,凡事种种都已淡然于心",
			"要让别人羡慕一下,太容易了,装一下就可以了,但要让自己都羡慕自己,则需要舍去很多东西,拒绝很多东西,懂得很多东西",
			"每个人都是幸福的.只是,你的幸福,常常在别人眼里",
			"耐得住寂寞,才守得住繁华；耐得住寒冬,才等得到花开",
			"文字读懂了你的心,仿佛写出了你自己,那也是一种幸福",
			"行动是治愈恐惧的良药，而犹豫、拖延将不断滋养恐惧",
			"不尝试着做些能力之外的事情，就永远无法成长"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		inflater = LayoutInflater.from(this);
		dbUtil = new DBUtil(this);
		mLocalStorage = new LocalStorage(this);
		lockClassesBtnList = new ArrayList<CustomButton>();
		
		//百度推送初始化
		if (!mLocalStorage.getBoolean("isInitBDTS", false)) {
			// Runs only while the stored flag is false or absent, since the default is false.
			MainInit.initBaiduTS(this);
		}
		// Must run first: it creates the tab views and the fragment instances that resetTabImage
		// and addFragment use below.
		initView();
		// 门禁：本小区的门和用户的开锁钥匙，门禁面板和钥匙管理从数据库读取
		loadLockClasses();
		// Both loads are asynchronous, so the panel may be built from cached database rows before
		// the responses arrive.
		loadUserKey();
		resetTabImage(0);
		// Added under the name "mHomeFragment", the same as str[0], so
		// popBackStackToFrag2_Inclusive can later pop it; currentTabIndex starts at 0 to match.
		addFragment(mHomeFragment, "mHomeFragment");
	}
	
	private void initMiaodou() {
	}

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
		
		unlock_btn = (ImageView)findViewById(R.id.unlock_btn);
		// Rebuilds the panel contents each time, then makes the panel visible and toggles it open
		// or closed.
		unlock_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setLockClassesView();
				unlock_layout.setVisibility(View.VISIBLE);
				unlockActivity();
			}
		});
		
		// The array order must match the indexes set in onClick and the names in str.
		mHomeFragment = new HomeFragment();
		mMyFragment = new MyFragment();
		mNeighborFragment = new NeighborFragment();
		mStoreFragment = new StoreFragment();
		fragments = new Fragment[] { mHomeFragment,mNeighborFragment,
				mStoreFragment,mMyFragment};

		// Toggles the panel without rebuilding its buttons.
		unlock2_btn = (ImageView)findViewById(R.id.unlock2_btn);
		unlock2_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unlockActivity();
			}
		});
		
		unlock_layout = (RelativeLayout) findViewById(R.id.unlock_layout);
		content_layout= (RelativeLayout) findViewById(R.id.content_layout);
		unlockView = inflater.inflate(R.layout.view_unlock, content_layout);
		lock_layout = (LinearLayout)unlockView.findViewById(R.id.lock_layout);
		unlock_status_text = (TextView)unlockView.findViewById(R.id.unlock_status_text);
		// Hidden until a door button is pressed.
		unlock_status_text.setVisibility(View.GONE);
	}
	@Override
	protected void  onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	
	FragmentTransaction fragmentTransaction;

	/**
	 * 当前fragment的index
	 */
	private int currentTabIndex;

	private Fragment[] fragments;

	/**
	 *  重建用
	 */
	private HomeFragment mHomeRefreshFragment;
	private NeighborFragment mNeighborRefreshFragment;
	private MyFragment mMyRefreshFragment;
	private StoreFragment mStoreRefreshFragment;
	private Fragment[] refreshFragments;
	
	private HomeFragment mHomeFragment;
	private NeighborFragment mNeighborFragment;
	private StoreFragment mStoreFragment;
	private MyFragment mMyFragment;
	
	private void loadLockClasses(){
		// A stored community wins; otherwise only the first saved address row is used and
		// persisted. With no rows the id stays -1 and "-1" is sent.
		curr_community_id = mLocalStorage.getInt("community_id", -1);
		curr_community_name = mLocalStorage.getString("community_name", "");
		if(curr_community_id==-1){
			List<UserAddInfo> userAddInfoList = dbUtil.findAll(UserAddInfo.class);
			for(int i=0;i<userAddInfoList.size();i++){
				UserAddInfo info = userAddInfoList.get(i);
				if(i==0){
					curr_community_id = info.getCommunity_id();
					curr_community_name = info.getCommunity_name();
					mLocalStorage.putInt("community_id", curr_community_id);
					mLocalStorage.putString("community_name", curr_community_name);
				}
			}
		}
		/** 获取锁控列表 */
		Map<String, String> param = new HashMap<String, String>();
		// The request is asynchronous. A failure is ignored, so the previously cached rows remain
		// the source for the panel.
		param.put("community_id", String.valueOf(curr_community_id));
		/** 获取锁控列表 */
		HttpUtil.callService("lock/lockList", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				if (HttpUtil.checkResultNoHint(MainActivity.this, JSON.parseObject(arg0.result))) {
					JSONObject obj = JSON.parseObject(arg0.result);
					/**锁控列表 **/
					lockClassesList = JSON.parseArray(obj.getString("lock_classes"),LockClasses.class);
					// The cache is replaced only with a non-empty list, but the field still takes
					// an empty result. In that case the panel shows no doors, whereas a null
					// result makes it reload from the database.
					if(lockClassesList!=null&&lockClassesList.size()>0){
						dbUtil.deleteAll(LockClasses.class);
						dbUtil.saveAllObj(lockClassesList);
					}
				}
			}
		});
	}
	
	private void loadUserKey(){
		Map<String, String> param = new HashMap<String, String>();
		// Falls back to "0" when no user id is stored.
		param.put("user_id", String.valueOf(mLocalStorage.getString("user_id", "0")));
		/** 获取用户开锁密钥 */
		HttpUtil.callService("lock/unlock", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				if (HttpUtil.checkResultNoHint(MainActivity.this, JSON.parseObject(arg0.result))) {
					JSONObject obj = JSON.parseObject(arg0.result);
					/**用户开锁密钥 **/
					userLockKeyList = JSON.parseArray(obj.getString("user_key"),UserLockKey.class);
					// Same caching rule as the lock list: old keys stay in the database unless a
					// non-empty list arrives.
					if(userLockKeyList!=null&&userLockKeyList.size()>0){
						dbUtil.deleteAll(UserLockKey.class);
						dbUtil.saveAllObj(userLockKeyList);
					}
				}
			}
		});
	}
	
	/**
	 * Builds the panel's door row, trailing notice, date and quote; it is called before each
	 * opening from the first unlock button.
	 */
	@SuppressLint("ResourceAsColor")
	public void setLockClassesView(){
		// Null here means the network result has not arrived, so the cached database rows are used
		// instead.
		if(lockClassesList == null){
			System.out.println("-------lockClassesList------");
			lockClassesList = dbUtil.findAll(LockClasses.class);
		}
		if(userLockKeyList==null){
			userLockKeyList = dbUtil.findAll(UserLockKey.class);
		}
		// Clears old columns so repeated openings do not stack duplicate buttons.
		lock_layout.removeAllViews();
		// Weight 1 gives every door column an equal share of the row's width.
		LinearLayout.LayoutParams layout_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout_param.weight = 1;
		LinearLayout.LayoutParams btn_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lockClassesBtnList.clear();
		if(lockClassesList != null){
			for(int i=0;i<lockClassesList.size();i++){
				final LockClasses lockClasses = lockClassesList.get(i);
					final int classid = lockClasses.getClasses_id();
					// Class ids 1 to 4 get their own drawables; any other id keeps the community
					// drawable.
					int resID = R.drawable.door_community;
					System.out.println("classid----"+classid);
				    //1.小区锁控 2.单元锁 3.停车 4.电梯
					if(classid==1){
						resID = R.drawable.door_community;
					}else if(classid==2){
						resID = R.drawable.door_unit;
					}else if(classid==3){
						resID = R.drawable.door_park;
					}else if(classid==4){
						resID = R.drawable.door_elevator;
					}
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(layout_param);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					final CustomButton btn = new CustomButton(this);
					btn.setLayoutParams(btn_param);
					btn.setBackgroundResource(resID);
					btn.setEnabled(false);
					// Enabled only when a key's lock_classes equals this class id. For example,
					// keys for classes 1 and 4 enable only the community and elevator buttons.
					for(int j=0;j<userLockKeyList.size();j++){
						if(userLockKeyList.get(j).getLock_classes()==classid){
							btn.setEnabled(true);
							break;
						}
					}
					
					ll.addView(btn);
					lockClassesBtnList.add(btn);
					// classid is captured per iteration, so each button reports its own class.
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							unlock(btn,classid);
						}
					});
					
					TextView doorName = new TextView(this);
					doorName.setLayoutParams(btn_param);
					doorName.setText(lockClasses.getClasses_name());
					doorName.setTextSize(14);
					ViewUtil.setTextColor(this, doorName, R.color.black);
			
					ll.addView(doorName);
					lock_layout.addView(ll);
			}
		}
		// Always appended after the door buttons, even when there are no lock classes.
		TextView textView = new TextView(this);
		textView.setLayoutParams(btn_param);
		textView.setText("开门设备安装中，敬请期待……");
		textView.setTextSize(14);
		ViewUtil.setTextColor(this, textView, R.color.black);
		lock_layout.addView(textView);
		
		/** 初始化正文数据 */
		Calendar calendar = Calendar.getInstance();
		/** 今天日期数字 */
		String todayStr = "";
		// Zero-pads the day, for example 5 becomes "05".
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		if(today>=10){
			todayStr = ""+today;
		}else{
			todayStr = "0"+today;
		}
		/** 年月 */
		String monthStr = "";
		// Calendar.MONTH counts from 0, so March is 2 + 1 = 3, shown as "03".
		int month = calendar.get(Calendar.MONTH)+1;
		if(month>=10){
			monthStr = ""+month;
		}else{
			monthStr = "0"+month;
		}
		// date_view then reads year + "-" + monthStr, for example the year followed by "-03".
		int year = calendar.get(Calendar.YEAR);
		TextView today_view = (TextView)unlockView.findViewById(R.id.today_view);
		today_view.setText(todayStr);
		TextView date_view = (TextView)unlockView.findViewById(R.id.date_view);
		date_view.setText(year+"-"+monthStr);
		
		/** 每日一句正文 */
		Random random = new Random();
		// nextInt(8) gives 0 to 7, so every quote can be chosen; this local index is separate from
		// the tab index field.
		int index = random.nextInt(wordStr.length);
		TextView word_view = (TextView)unlockView.findViewById(R.id.word_view);
		word_view.setText(wordStr[index]);
	}
	
	protected void unlock(CustomButton customButton, int classid) {
		// Shows the status line, which the close animation hides again.
		unlock_status_text.setVisibility(View.VISIBLE);
		if(isOpening){
			isOpening = false;
		}
	}
	
	/**
	 * Updates the status line by message code: 100 shows the in-progress text in black, and 200
	 * shows success in green and clears isOpening. Other codes are ignored.
	 */
	@SuppressLint("ResourceAsColor")
	private class DoorRotateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            /** 正在开锁 */
            case 100:
            	unlock_status_text.setText("正在开门……");
            	ViewUtil.setTextColor(MainActivity.this, unlock_status_text, R.color.black);
            	break;
            /** 开锁成功 */
            case 200:
            	isOpening = false;
        		unlock_status_text.setText("开门成功");
        		ViewUtil.setTextColor(MainActivity.this, unlock_status_text, R.color.green);
            	break;
            default:
            	break;
            }
        }
    }
    
	/**
	 * button点击事件
	 */
	@Override
	public void onClick(View v) {
		// An unrecognized view id leaves index at its old value, so it equals currentTabIndex and
		// no transaction runs.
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
		default:
			break;
		}
		Log.e("rr", "isRefresh---------------"+isRefresh);
		// After resetMain has run, switching uses the rebuilt fragment set; before that it uses
		// the set made in initView.
		if(isRefresh){
			if (currentTabIndex != index) {// 判断当前的fragment是否是点击tab时候对应的fragment，主要是用来避免底部出现两个一样Fragment和tab切换混乱。
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction(); // 开启一个事务
				// Hidden fragments stay added, so each tab keeps its state between switches; a tab
				// goes on the back stack only the first time it is added.
				trx.hide(refreshFragments[currentTabIndex]);  // 隐藏之前的fragment
				if (!refreshFragments[index].isAdded()) {   // 如果他已经加快到容器里面则不再添加
					trx.add(R.id.frame_content, refreshFragments[index]);
					trx.addToBackStack("" + str[index]);
				}
				trx.show(refreshFragments[index]).commit(); // 显示点击tab时候对应的fragment,并提交事务
			}
			// Icons are refreshed even when the same tab is clicked again.
			resetTabImage(index);  //重置图标
			currentTabIndex = index;
		}else{
			if (currentTabIndex != index) {// 判断当前的fragment是否是点击tab时候对应的fragment，主要是用来避免底部出现两个一样Fragment和tab切换混乱。
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction(); // 开启一个事务
				trx.hide(fragments[currentTabIndex]);  // 隐藏之前的fragment
				if (!fragments[index].isAdded()) {   // 如果他已经加快到容器里面则不再添加
					trx.add(R.id.frame_content, fragments[index]);
					trx.addToBackStack("" + str[index]);
				}
				trx.show(fragments[index]).commit(); // 显示点击tab时候对应的fragment,并提交事务
			}
			resetTabImage(index);  //重置图标
			currentTabIndex = index;
		}
	}
	
	private void unlockActivity() {
		// Stops any rotation still running so the new one starts from a fixed angle.
		unlock2_btn.clearAnimation();
		float fromDegrees,toDegrees;
		// Opening rotates the arrow from 0 to -90 degrees, and closing rotates it back.
		if(unlock){
			fromDegrees = -90f; toDegrees = 0f;
			unlock = false;
		}else{
			fromDegrees = 0f; toDegrees = -90f;
			unlock = true;
		}
		// Receives the new state, so true means slide open.
		openOrCloseContent(unlock);
		
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		// Runs for 100 ms, and fillAfter keeps the final angle once the animation ends.
		animation.setDuration(100);
		animation.setFillAfter(true);
		unlock2_btn.startAnimation(animation);
	}

	
	public void openOrCloseContent(boolean flag){
		// Cancels any slide still in progress before the opposite one starts.
		content_layout.clearAnimation();
		// When opening, the layouts are made visible as the slide starts so the movement can be
		// seen.
		if(flag){//打开
			Animation anim = AnimationUtils.loadAnimation(this,R.anim.open_bottom_top);
			content_layout.startAnimation(anim);
			anim.setAnimationListener(new AnimationListener() {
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
			
		}else{//关闭
			Animation anim2 = AnimationUtils.loadAnimation(this,R.anim.close_top_down);
			content_layout.startAnimation(anim2);
			anim2.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// When closing, the layouts are hidden only after the slide ends; the status
					// text and isOpening are also reset so the next opening starts clean.
					content_layout.setVisibility(View.GONE);
					unlock_layout.setVisibility(View.GONE);
					isOpening = false;
					unlock_status_text.setVisibility(View.GONE);
				}
			});
		}
	}

	
	/**
	 * 设置startFragment
	 */
	private void setTab(int index, Fragment fragment) {
		// Uses replace instead of hide and show, so the container's current fragments are removed;
		// currentTabIndex is left unchanged.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction(); // 开启一个事务
		fragmentTransaction.replace(R.id.frame_content, fragment);   //frameLayout容器被commit的fragment替代
		fragmentTransaction.commit();
		resetTabImage(index);  //重置图标
	}
	
	/**
	 * Indexes outside 0 to 3 do nothing.
	 */
	public void setTab(int index){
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
		default:
			break;
		}
	}

	/**
	 * 重置底部tab图标与文字颜色，选中index对应的tab
	 */
	@SuppressLint("ResourceAsColor")
	private void resetTabImage(int index) {
		// For 0 to 3 exactly one tab is highlighted in the theme color; any other value
		// un-highlights all four.
		if(index == 0){
			home_image.setSelected(true);
			ViewUtil.setTextColor(this, home_text, R.color.theme);
		}else{
			home_image.setSelected(false);
			ViewUtil.setTextColor(this, home_text, R.color.tab_text_color);
		}
		if(index == 1){
			neighbor_image.setSelected(true);
			ViewUtil.setTextColor(this, neighbor_text, R.color.theme);
		}else{
			neighbor_image.setSelected(false);
			ViewUtil.setTextColor(this, neighbor_text, R.color.tab_text_color);
		}
		if(index == 2){
			store_image.setSelected(true);
			ViewUtil.setTextColor(this, store_text, R.color.theme);
		}else{
			store_image.setSelected(false);
			ViewUtil.setTextColor(this, store_text, R.color.tab_text_color);
		}
		if(index == 3){
			my_image.setSelected(true);
			ViewUtil.setTextColor(this, my_text, R.color.theme);
		}else{
			my_image.setSelected(false);
			ViewUtil.setTextColor(this, my_text, R.color.tab_text_color);
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// A second press within 2000 ms finishes the activity. For example, presses at t and
			// t+1500 ms exit, while a press at t+2500 ms shows the hint again and restarts the
			// window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent intent){
		// Only delegates to the superclass; none of the request codes are handled here.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Back-stack names by tab index; str[0] is also the name used for popping in resetMain.
	 */
	private String[] str = { "mHomeFragment", "mNeighborFragment", "mStoreFragment",
			"mMyFragment" };
	/**
	 * Stays false until resetMain runs; it decides which fragment array onClick switches between.
	 */
	private boolean isRefresh =false;
	/**
	 * Returns the identifier from commit. The fragment is put on the back stack under stackName.
	 */
	private int addFragment(Fragment fragment, String stackName) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.frame_content, fragment);
		ft.addToBackStack(stackName);
		return ft.commit();
	}

	private void popBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
	}

	/**
	 * Pops every entry above the newest record named str[0], keeping that record.
	 */
	private void popBackStackToFrag2_0() {
		// 弹出回退栈中该记录之上的所有frag（保留该记录）
		getSupportFragmentManager().popBackStack(str[0], 0);
	}

	/**
	 * Also pops the str[0] record itself, which reverses the initial home fragment add and every
	 * tab transaction recorded after it.
	 */
	private void popBackStackToFrag2_Inclusive() {
		// 弹出回退栈中该记录及其之上的所有frag
		getSupportFragmentManager().popBackStack(str[0],
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	private void resetMain() {
		System.out.println("----重置MAIN------");
		// 登录或退出后重新加载门禁
		loadLockClasses();
		loadUserKey();
		// Lock data reloads asynchronously while the old fragments are popped from the back stack.
		popBackStackToFrag2_Inclusive();
		// Set before the new fragments exist, so onClick switches to refreshFragments from here
		// on.
		isRefresh=true;
		mHomeRefreshFragment = new HomeFragment();
		mMyRefreshFragment = new MyFragment();
		mNeighborRefreshFragment = new NeighborFragment();
		mStoreRefreshFragment = new StoreFragment();
		
		// Same order as fragments, so the tab indexes and str names still line up.
		refreshFragments = new Fragment[] { mHomeRefreshFragment,mNeighborRefreshFragment
				,mStoreRefreshFragment,mMyRefreshFragment};
		
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.frame_content, refreshFragments[0]);
		ft.addToBackStack(str[0]);
		ft.commit();
		// Both indexes are reset to 0 to match the home fragment just added.
		index = 0;
		currentTabIndex = 0;
		resetTabImage(0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it rather than the launch
		// intent.
		setIntent(intent);
		String isReset=intent.getStringExtra("isReset");
		System.out.println("----onNewIntent-----isReset-----"+isReset);
		// Only the exact string "1" triggers a reset; a missing extra reads as null, and
		// "1".equals(null) is false.
		if("1".equals(isReset)){
			resetMain();
		}
	}
	
}
