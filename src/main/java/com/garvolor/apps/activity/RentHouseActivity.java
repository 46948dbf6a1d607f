/*
 * Shows one rental listing passed in through the launching Intent. onCreate reads the "isEdit"
 * mode and the serialized RentHouse, fills the text fields through initView, and builds one pager
 * page per semicolon-separated picture URL, plus a matching row of indicator dots. Pages are
 * ImageViews held in imageViews and shared with MyViewPagerAdapter; pages with a URL are loaded
 * through the static bitmapUtils and attached to the pager by CustomBitmapLoadCallBack, while
 * MyOnPageChangeListener keeps the dots in step with the current page. Buttons toggle a local
 * favourite record, dial the contact, open the edit screen, or, after confirmation, ask the server
 * to delete the listing and return RESULT_OK.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.RentHouse;
import com.garvolor.apps.util.AppUtil;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RentHouseActivity extends BaseActivity {

	@ViewInject(R.id.house_title_text)
	private TextView house_title_text;
	@ViewInject(R.id.delButton)
	private Button delButton;
	@ViewInject(R.id.rightButton)
	private Button rightButton;
	
	@ViewInject(R.id.house_time_text)
	private TextView house_time_text;
	@ViewInject(R.id.house_viewpager)
	private ViewPager house_viewpager;
	
	@ViewInject(R.id.house_indicate)
	private LinearLayout house_indicate;
	/**
	 * Both arrays are sized together in onCreate, one entry per page, so index i in either array
	 * refers to page i; the indicator entries are only filled in by initIndicate.
	 */
	private ImageView[] indicateViews = null;
	private ImageView[] imageViews = null;
	
	@ViewInject(R.id.phone_text)
	private TextView phone_text;
	@ViewInject(R.id.contact_name_text)
	private TextView contact_name_text;
	@ViewInject(R.id.community_name_text)
	private TextView community_name_text;
	@ViewInject(R.id.desc_text)
	private TextView desc_text;
	@ViewInject(R.id.house_address_text)
	private TextView house_address_text;
	@ViewInject(R.id.house_floor_text)
	private TextView house_floor_text;
	@ViewInject(R.id.house_area_text)
	private TextView house_area_text;
	@ViewInject(R.id.house_type_text)
	private TextView house_type_text;
	@ViewInject(R.id.house_price_text)
	private TextView house_price_text;
	
	@ViewInject(R.id.collect_btn)
	private Button collect_btn;
	@ViewInject(R.id.call_contact_btn)
	private Button call_contact_btn;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Static, so every instance shares it; each onCreate reconfigures its loading image, failure
	 * image, bitmap format and maximum size before any page is displayed.
	 */
	private static BitmapUtils bitmapUtils;
	
	private RentHouse rentHouse;
	private MyViewPagerAdapter pagerAdapter;
	
	/**
	 * Parallel to imageViews: urls[i] is the source for page i. With no pictures it holds a single
	 * null entry, which the adapter treats as having no URL and shows the placeholder.
	 */
	private String[] urls;
	
	//是否编辑	0：查看  	1：编辑
	private int isEdit=0;
	
	/**
	 * The same name is passed to onPageStart and onPageEnd so the analytics start and end events
	 * pair up.
	 */
	private final String mPageName = "RentHouseActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renthouse);
		ViewUtils.inject(this);
		ViewUtils.inject(this);
		// getExtras() must not be null here; a missing "isEdit" key reads as 0, which is view
		// mode. Any value other than 0 or 1 skips header setup and leaves both buttons as the
		// layout defines them.
		this.isEdit=getIntent().getExtras().getInt("isEdit");
		if(isEdit==0){
			initHeader("租房信息", false);
			delButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		}else if(isEdit==1){
			initHeader("租房信息", true);
			delButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.neighbor_release_selector);
			// The button's own params object is changed in place, making it a 25dp square at the
			// next layout pass.
			ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
			lp.width = CommonUtil.dp2px(this, 25);
			lp.height = CommonUtil.dp2px(this, 25);
		}
		progressDialog =new ProgressDialog(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.house_icon2);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// RGB_565 uses 2 bytes per pixel, and decoded pictures are capped at the screen size
		// scaled down by 3, which keeps memory low when several pages are loaded.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		this.rentHouse=(RentHouse) getIntent().getExtras().getSerializable("rentHouse");
		if(rentHouse!=null){
			initView();
			String url=rentHouse.getPicture_url();
			if(url!=null&&!"".equals(url)){
				//有url数据
				urls=url.split(";");
				System.out.println("urls---"+urls.length);
				indicateViews = new ImageView[urls.length];
				imageViews = new ImageView[urls.length];
				for (int i=0;i<imageViews.length;i++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setImageResource(R.drawable.house_icon2);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews[i]=imageView;
				}
				pagerAdapter = new MyViewPagerAdapter(imageViews);
			}else{
				//没有url数据
				urls=new String[1];
				indicateViews = new ImageView[1];
				imageViews = new ImageView[1];
				for (int i=0;i<imageViews.length;i++) {
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageResource(R.drawable.house_icon2);
					imageViews[i]=imageView;
				}
				pagerAdapter = new MyViewPagerAdapter(imageViews);
			}
			// Dots are created before the adapter and listener are installed, so onPageSelected
			// never sees unfilled indicator entries.
			initIndicate();
			house_viewpager.setAdapter(pagerAdapter);
			house_viewpager.setCurrentItem(0);
			house_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		}else{
			// Without a listing, nothing else is initialised; a non-cancellable dialog offers only
			// a button that closes the activity.
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext)
			.setTitle("提示")
			.setMessage("未获取到详细信息").setCancelable(false)
			.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
					
			});
			builder.show();
		}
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
	
	private void initView() {
		this.phone_text.setText(rentHouse.getContact_phone());
		this.contact_name_text.setText(rentHouse.getContact_user());
		this.desc_text.setText(rentHouse.getContent());
		this.community_name_text.setText(rentHouse.getCommunity_name());
		this.house_address_text.setText(rentHouse.getAddress());
		// Shown as floor over total, e.g. floor 3 of 18 displays "3/18".
		this.house_floor_text.setText(rentHouse.getFloor_no()+"/"+rentHouse.getFloor_total());
		this.house_area_text.setText(rentHouse.getArea()+"平");
		String type=rentHouse.getRoom_num()+"室"+rentHouse.getHall_num()+"厅"+rentHouse.getToilet_num()+"卫";
		this.house_type_text.setText(type);
		this.house_price_text.setText(rentHouse.getRent_price()+"元/月");
		this.house_time_text.setText("发布时间："+CommonUtil.formatDateByType(rentHouse.getCreate_time(),4));
		this.house_title_text.setText(rentHouse.getTitle());
	}
	
	@OnClick(R.id.collect_btn)
	private void collect(View v){
		// Favourites are stored locally, keyed by house_id: a stored record is deleted, and an
		// absent one is saved, so each tap flips the state.
		RentHouse collRent=dbUtil.findById(RentHouse.class, rentHouse.getHouse_id());
		if(collRent==null){
			dbUtil.saveObj(rentHouse);
			this.collect_btn.setText("已收藏");
			Toast.makeText(mContext, "已成功收藏本条信息", Toast.LENGTH_SHORT).show();
		}else{
			dbUtil.deleteObj(rentHouse);
			this.collect_btn.setText("收藏");
			Toast.makeText(mContext, "已取消收藏本条信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick(R.id.call_contact_btn)
	private void call(View v){
		// A null or empty phone shows a toast instead of dialing.
		String  phone=rentHouse.getContact_phone();
		System.out.println("phone------"+phone);
		if (phone!=null&&!"".equals(phone)) {
			AppUtil.call(this, phone);
		}else{
			Toast.makeText(mContext, "联系人信息不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 轮换提示图标
	 */
	private void initIndicate() {
		// Dot 0 starts focused to match setCurrentItem(0); every other dot starts plain.
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 5, 15, 5);
			indicateViews[i] = imageView;
			if (i == 0) {
				indicateViews[i].setImageResource(R.drawable.indicate_focus);
			} else {
				indicateViews[i].setImageResource(R.drawable.indicate);
			}
			house_indicate.addView(indicateViews[i]);
		}
	}
	



	/**
	 * 删除本条信息
	 */
	@OnClick(R.id.delButton)
	private void delInfo(View v){
		CustomDialog.Builder build=new CustomDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确认删除本条信息吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doDelete();
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}

				});
		build.show();
	}
	/**
	 * The progress dialog is shown before the request and dismissed in both callbacks. The request
	 * body is JSON such as {"house_id":"42"}, with the id sent as a string.
	 */
	protected void doDelete() {
		progressDialog.setMessage("正在删除……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Map<String,String> param=new HashMap<String, String>();
		param.put("house_id", String.valueOf(rentHouse.getHouse_id()));
		HttpUtil.callService("let/delHouse", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				progressDialog.dismiss();
				// On a network failure the activity stays open and the user gets no toast.
				exception.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> data) {
				progressDialog.dismiss();
				Log.v("HttpUtil", "返回参数---"+data.result);
				JSONObject result = JSON.parseObject(data.result);
				// On success, RESULT_OK tells the caller that the listing is gone before this
				// screen closes.
				if (HttpUtil.checkResultNoHint(mContext,result)) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
		}
			}
		});
	}
	
	@OnClick(R.id.rightButton)
	private void editInfo(View v){
		// The same RentHouse object is handed to EditHouseActivity with "type" set to 1.
		Bundle bundle=new Bundle();
		bundle.putSerializable("rentHouse", this.rentHouse);
		bundle.putInt("type", 1);
		switchActivity(EditHouseActivity.class, bundle, false);
	}
	
	//ViewPager的适配器
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * This is the activity's own array, so each page reuses its single ImageView rather than
		 * creating a new one.
		 */
		private ImageView[] imageViews;
		private int mChildCount = 0;

		MyViewPagerAdapter(ImageView[] views) {
			imageViews = views;
		}

		@Override
		public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
			// Removes the same view that instantiateItem returned for this position.
			viewGroup.removeView(imageViews[position]);
		}
		
		@Override
		public Object instantiateItem(ViewGroup viewGroup, int position) {
			ImageView imageView = imageViews[position];
			String imageUrl = urls[position];
			// A view can have only one parent, so it is detached first; otherwise adding a page
			// that is still attached from an earlier instantiation would throw
			// IllegalStateException.
			viewGroup.removeView(imageView);
			if(imageUrl!=null&&!"".equals(imageUrl)){
				System.out.println("----------------->>>>>>>>"+imageUrl);
				// For a URL the view is not added here; CustomBitmapLoadCallBack adds it to the
				// pager once loading completes or fails.
				bitmapUtils.display(imageView, urls[position], new CustomBitmapLoadCallBack(viewGroup));
			}else{
				viewGroup.addView(imageView,0);
			}
			// The ImageView itself is the page key, matched by identity in isViewFromObject.
			return imageView;
		}

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms a countdown so that the next getCount() calls to getItemPosition return
			// POSITION_NONE, making the pager rebuild every page. With 3 pages, the first 3
			// queries return POSITION_NONE and later ones fall back to the default.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
	
	//ViewPager的监听器
	//当ViewPager中页面的状态发生改变时调用
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each pass marks the selected dot as focused and resets dot i if it is a different
			// page, leaving exactly one focused dot.
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[position].setImageResource(R.drawable.indicate_focus);
				if (position != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			}
		}
		
	}
	
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView>{

		/**
		 * The pager that pages are added to, not the page's ImageView.
		 */
		private ViewGroup container;
		
		public CustomBitmapLoadCallBack(ViewGroup viewGroup) {
			super();
			this.container=viewGroup;
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// The loaded bitmap is set explicitly and the crop scale type reapplied before the
			// view is attached.
			container.setImageBitmap(bitmap);
			container.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// this.container is the pager, while the parameter of the same name is the page's
			// ImageView. The view joins the pager only when loading completes or fails.
			this.container.addView(container);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			// The view is attached on failure as well, so the page still appears in the pager
			// instead of staying empty.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}
		
	}

}
