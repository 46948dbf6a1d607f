/*
 * Displays one rental listing passed in the launching Intent as a serialized RentHouse, filling
 * text fields and a swipeable picture pager with a row of dot indicators. The listing's
 * picture_url is split on semicolons into urls, and urls, imageViews and indicateViews are built
 * with the same length, so the pager adapter and the page listener can index all three by page
 * position. Images load through a shared BitmapUtils, and each ImageView with a URL joins the
 * pager container only when its load callback fires. When the "isEdit" extra is 1, the header
 * shows delete and edit buttons: delete asks for confirmation, calls the service and returns
 * RESULT_OK, while edit hands the listing to EditHouseActivity. The collect button toggles a copy
 * of the listing in the local database.
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.RentHouse;
import com.ct.apps.neighbor.util.AppUtil;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomDialog;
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

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 描述：租房信息
 */
public class RentHouseActivity extends BaseActivity {
	
	/**
	 * Static, so every instance of this activity shares it; each onCreate fetches it again and
	 * reapplies the same configuration.
	 */
	private static BitmapUtils bitmapUtils;// 图片加载工具
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	
	@ViewInject(R.id.house_viewpager)
	private ViewPager house_viewpager;
	@ViewInject(R.id.phone_text)
	private TextView phone_text;// 手机号码
	@ViewInject(R.id.contact_name_text)
	private TextView contact_name_text;// 联系人
	@ViewInject(R.id.desc_text)
	private TextView desc_text;// 描述
	@ViewInject(R.id.community_name_text)
	private TextView community_name_text;// 小区名称
	@ViewInject(R.id.house_address_text)
	private TextView house_address_text;// 地址
	@ViewInject(R.id.house_floor_text)
	private TextView house_floor_text;// 所在楼层
	@ViewInject(R.id.house_area_text)
	private TextView house_area_text;// 面积
	@ViewInject(R.id.house_type_text)
	private TextView house_type_text;// 户型
	@ViewInject(R.id.house_price_text)
	private TextView house_price_text;// 租金
	@ViewInject(R.id.house_time_text)
	private TextView house_time_text;// 发布时间
	@ViewInject(R.id.house_indicate)
	private LinearLayout house_indicate;
	@ViewInject(R.id.house_title_text)
	private TextView house_title_text;// 标题
	@ViewInject(R.id.call_contact_btn)
	private Button call_contact_btn;
	@ViewInject(R.id.collect_btn)
	private Button collect_btn;
	@ViewInject(R.id.delButton)
	private Button delButton;// 删除按钮
	@ViewInject(R.id.rightButton)
	private Button rightButton;// 编辑按钮
	
	private RentHouse rentHouse;
	private ProgressDialog progressDialog;// 删除的进度条
	/**
	 * One entry per page; instantiateItem reads urls[position], so its length must match
	 * imageViews.
	 */
	private String[] urls;
	/**
	 * One dot per page, indexed by page position in onPageSelected.
	 */
	private ImageView[] indicateViews = null;
	private ImageView[] imageViews = null;
	private MyViewPagerAdapter pagerAdapter;// 图片适配器
	/**
	 * Value 0 means view-only and 1 shows the delete and edit buttons; any other value leaves
	 * those buttons as the layout defines them.
	 */
	private int isEdit = 0;// 是否是修改页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renthouse);
		ViewUtils.inject(this);
		ViewUtils.inject(this);
		// getInt returns 0 when the key is absent, so a missing extra gives view-only mode.
		isEdit = getIntent().getExtras().getInt("isEdit");
		if (isEdit == 0) {
			initHeader("租房信息", false);
			delButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		} else if (isEdit == 1) {
			initHeader("租房信息", true);
			delButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.neighbor_release_selector);
			android.view.ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
			layoutParams.width = CommonUtil.dp2px(this, 25);
			layoutParams.height = CommonUtil.dp2px(this, 25);
		}
		progressDialog = new ProgressDialog(this);
		// 初始化图片加载工具
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.house_icon2);
		// RGB_565 stores 2 bytes per pixel instead of 4, and the next line caps decoded size at
		// one third of the screen size, which limits memory per picture.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		// A null listing skips all view setup and shows a dialog that closes the activity.
		rentHouse = (RentHouse) getIntent().getExtras().getSerializable("rentHouse");
		if (rentHouse != null) {
			initView();
			String picture_url = rentHouse.getPicture_url();
			if (picture_url != null && !"".equals(picture_url)) {
				// For example, "a.jpg;b.jpg" gives two pages and two dots. String.split drops
				// trailing empty pieces, so "a.jpg;" gives one page, while ";b.jpg" gives an empty
				// first entry that instantiateItem shows as a placeholder.
				urls = picture_url.split(";");
				System.out.println("urls---" + urls.length);
				indicateViews = new ImageView[urls.length];
				imageViews = new ImageView[urls.length];
				for (int i = 0; i < imageViews.length; i++) {
					ImageView image = new ImageView(mContext);
					image.setImageResource(R.drawable.house_icon2);
					image.setScaleType(ScaleType.CENTER_CROP);
					imageViews[i] = image;
				}
				pagerAdapter = new MyViewPagerAdapter(imageViews);
			} else {
				// With no pictures, one page is built and its URL slot stays null, so
				// instantiateItem adds the placeholder view without starting a load.
				urls = new String[1];
				indicateViews = new ImageView[1];
				imageViews = new ImageView[1];
				for (int i = 0; i < imageViews.length; i++) {
					ImageView image = new ImageView(mContext);
					image.setScaleType(ScaleType.CENTER_CROP);
					image.setImageResource(R.drawable.house_icon2);
					imageViews[i] = image;
				}
				pagerAdapter = new MyViewPagerAdapter(imageViews);
			}
			// The dots must exist before the listener is attached, because onPageSelected indexes
			// indicateViews.
			initIndicate();
			house_viewpager.setAdapter(pagerAdapter);
			house_viewpager.setCurrentItem(0);
			house_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		} else {
			// The dialog is not cancelable, so its confirm button is the only way out, and that
			// button finishes the activity.
			new CustomDialog.Builder(mContext).setTitle("提示").setMessage("未获取到详细信息").setCancelable(false)
					.setPositiveButton("确 定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
		}
	}
	
	private void initView() {
		phone_text.setText(rentHouse.getPhone());
		contact_name_text.setText(rentHouse.getLinkman());
		desc_text.setText(rentHouse.getContent());
		community_name_text.setText(rentHouse.getCommunity_name());
		house_address_text.setText(rentHouse.getAddress());
		// Floor is shown as floor over total floors; for example, 3 and 18 give "3/18".
		house_floor_text.setText(new StringBuilder().append(rentHouse.getFloor()).append("/")
				.append(rentHouse.getFloor_total()).toString());
		house_area_text.setText(new StringBuilder().append(rentHouse.getArea()).append("平").toString());
		// Room, hall and bathroom counts are joined with unit characters; for example, 2, 1 and 1
		// give "2室1厅1卫".
		String house_type = new StringBuilder().append(rentHouse.getRoom()).append("室").append(rentHouse.getHall())
				.append("厅").append(rentHouse.getProtect()).append("卫").toString();
		house_type_text.setText(house_type);
		house_price_text.setText(new StringBuilder().append(rentHouse.getRent()).append("元/月").toString());
		house_time_text.setText("发布时间：" + CommonUtil.formatDateByType(rentHouse.getCreate_time(), 4));
		house_title_text.setText(rentHouse.getTitle());
	}
	
	@OnClick(R.id.collect_btn)
	private void collect(View v) {
		// The local database is looked up by house_id, and a found row means the listing is
		// already collected. Each tap therefore flips between saving and deleting, and updates the
		// button label to match.
		RentHouse collRent = (RentHouse) dbUtil.findById(RentHouse.class, rentHouse.getHouse_id());
		if (collRent == null) {
			dbUtil.saveObj(rentHouse);
			collect_btn.setText("已收藏");
			Toast.makeText(mContext, "已成功收藏本条信息", Toast.LENGTH_SHORT).show();
		} else {
			dbUtil.deleteObj(rentHouse);
			collect_btn.setText("收藏");
			Toast.makeText(mContext, "已取消收藏本条信息", Toast.LENGTH_SHORT).show();
		}
	}
	
	@OnClick(R.id.call_contact_btn)
	private void call(View v) {
		String phone = rentHouse.getPhone();
		System.out.println("phone------" + phone);
		// Both null and empty phone values fall to the toast instead of dialing.
		if (phone != null && !"".equals(phone)) {
			AppUtil.call(this, phone);
		} else {
			Toast.makeText(mContext, "联系人信息不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Adds one dot per page to house_indicate, focusing the first dot to match setCurrentItem(0).
	 * The wider right padding spaces the dots apart.
	 */
	private void initIndicate() {
		// 初始化指示圆点
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
	
	public class MyOnPageChangeListener implements OnPageChangeListener {
		
		public void onPageScrollStateChanged(int arg0) {
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		/**
		 * Focuses the selected dot and resets every other dot, so only one dot is highlighted
		 * after each page change.
		 */
		public void onPageSelected(int index) {
			// 改变所有圆点的状态
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[index].setImageResource(R.drawable.indicate_focus);
				if (index != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			}
		}
	}
	
	/**
	 * 
	 * 
	 * 描述：房屋图片适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private ImageView[] mImageViews = null;
		/**
		 * Set by notifyDataSetChanged and counted down by getItemPosition.
		 */
		private int mChildCount = 0;
		
		MyViewPagerAdapter(ImageView[] imageViews) {
			this.mImageViews = imageViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the ImageView stays in the array and is reused when the page
			// is instantiated again.
			container.removeView(mImageViews[position]);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = mImageViews[position];
			// A view may have only one parent, and addView fails if it already has one. Detaching
			// first lets a reused ImageView be added again.
			container.removeView(imageView);
			String url = urls[position];
			// With a URL, the view joins the pager only in CustomBitmapLoadCallBack once the
			// bitmap has loaded or failed. With a null or empty URL it is added at once and keeps the
			// placeholder image.
			if (url != null && !("").equals(url)) {
				System.out.println("----------------->>>>>>>>" + url);
				bitmapUtils.display(imageView, urls[position], new CustomBitmapLoadCallBack(container));
			} else {
				container.addView(imageView, 0);
			}
			// The view itself is the page key, which matches the identity check in
			// isViewFromObject.
			return mImageViews[position];
		}
		
		@Override
		public int getCount() {
			return mImageViews.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Records the page count so that the next getCount calls to getItemPosition report
			// every page as changed.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returns POSITION_NONE for as many calls as there are pages, which makes ViewPager
			// destroy and rebuild each page instead of keeping stale views. After that, it falls
			// back to the default answer.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
	
	/**
	 * 
	 * 
	 * 描述：图片加载完成后显示图片并加入容器
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		/**
		 * The pager container, distinct from the ImageView that the callback methods receive under
		 * the same name.
		 */
		private ViewGroup container;
		
		public CustomBitmapLoadCallBack(ViewGroup container) {
			this.container = container;
		}
		
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
			// Adding the view here is what makes a loaded page visible; without it, the image has
			// no parent in the pager.
			this.container.addView(container);
		}
		
		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			// The default callback applies the failure drawable, which is house_icon2 as
			// configured in onCreate. The view is then added so the page still shows.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}
		
		/**
		 * Empty override, so no progress is shown while a picture downloads.
		 */
		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}
		
	}
	
	/**
	 * 
	 * 
	 * 描述：显示图片
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// Sets the bitmap directly with center-crop scaling; no animation is applied.
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ScaleType.CENTER_CROP);
	}
	
	@OnClick(R.id.delButton)
	private void delInfo(View v) {
		// Deletion starts only from the positive button; the negative button just closes the
		// dialog.
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确认删除本条信息吗？")
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doDelete();
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	// 删除
	protected void doDelete() {
		progressDialog.setMessage("正在删除……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		// The request body is a JSON object with the id as a string, for example
		// {"house_id":"42"}.
		param.put("house_id", String.valueOf(rentHouse.getHouse_id()));
		HttpUtil.callService("let/delHouse", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				// On a transport failure, only the progress dialog is closed, so the activity
				// stays open with no message.
				progressDialog.dismiss();
				exception.printStackTrace();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				JSONObject resultJson = JSON.parseObject(responseInfo.result);
				// HttpUtil.checkResultNoHint decides success from the parsed response JSON.
				boolean isSuccess = HttpUtil.checkResultNoHint(mContext, resultJson);
				if (isSuccess) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					// The caller receives RESULT_OK only after a successful delete, just before
					// this activity finishes.
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 跳转到编辑页面
	 */
	@OnClick(R.id.rightButton)
	private void editInfo(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("rentHouse", rentHouse);
		// The listing and a type of 1 are passed in the bundle, and EditHouseActivity reads both.
		bundle.putInt("type", 1);
		switchActivity(EditHouseActivity.class, bundle, false);
	}
	
}
