/*
 * Shows one house-for-sale listing passed in the launching Intent as a serialized SellHouse,
 * filling text views from its fields and paging through its pictures in a ViewPager with a row of
 * dot indicators. onCreate has to run in order: inject views, read the "isEdit" extra to set up
 * the header and the edit/delete buttons, configure the shared BitmapUtils, then size the image
 * and indicator arrays to the picture count before the adapter and page listener are attached.
 * Pictures load asynchronously, and a page with a URL is added to the pager only when its load
 * completes or fails. In edit mode the user can delete the listing through a server call or open
 * an editor with the same object.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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
import com.garvolor.apps.entity.SellHouse;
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

public class SellHouseActivity extends BaseActivity {
	private final String mPageName = "SellHouseActivity";
	@ViewInject(R.id.house_viewpager)
	private ViewPager house_viewpager;
	@ViewInject(R.id.collect_btn)
	private Button collect_btn;
	@ViewInject(R.id.call_contact_btn)
	private Button call_contact_btn;
	@ViewInject(R.id.contact_name_text)
	private TextView contact_name_text;
	@ViewInject(R.id.desc_text)
	private TextView desc_text;
	@ViewInject(R.id.phone_text)
	private TextView phone_text;
	@ViewInject(R.id.community_name_text)
	private TextView community_name_text;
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
	@ViewInject(R.id.house_time_text)
	private TextView house_time_text;
	@ViewInject(R.id.house_indicate)
	private LinearLayout house_indicate;
	@ViewInject(R.id.house_title_text)
	private TextView house_title_text;
	@ViewInject(R.id.rightButton)
	private Button rightButton;
	@ViewInject(R.id.delButton)
	private Button delButton;
	/**
	 * Both arrays are built in onCreate with the same length as urls, one entry per page, and the
	 * adapter and page listener index them by page position.
	 */
	private ImageView[] indicateViews = null;
	private ImageView[] imageViews = null;
	private SellHouse sellHouse;
	private MyViewPagerAdapter pagerAdapter;
	private ProgressDialog progressDialog = null;
	/**
	 * Static, so every instance of this activity shares it; each onCreate reconfigures it with
	 * this screen's loading, failure and size defaults.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * Read from the "isEdit" extra: 0 hides the edit and delete buttons, 1 shows them.
	 */
	private int isEdit = 0;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	/**
	 * Picture URLs, one per page; for example "a.jpg;b.jpg" gives two entries, so two pages and
	 * two dots.
	 */
	private String urls[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellhouse);
		ViewUtils.inject(this);
		// Bundle.getInt returns 0 when the key is absent, so a missing "isEdit" opens the
		// read-only layout.
		isEdit = getIntent().getExtras().getInt("isEdit");
		if (isEdit == 0) {
			initHeader("售房信息", false);
			delButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		} else if (isEdit == 1) {
			initHeader("售房信息", true);
			delButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.neighbor_release_selector);
			// The returned params object is changed in place to make the button 25dp square,
			// converted to pixels for the device density.
			ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
			layoutParams.width = CommonUtil.dp2px(this, 25);
			layoutParams.height = CommonUtil.dp2px(this, 25);
		}
		progressDialog = new ProgressDialog(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default_long);
		// RGB_565 stores no alpha and uses half the memory per pixel of ARGB_8888; decoded bitmaps
		// are also capped at the screen size scaled down by a factor of 3.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		sellHouse = (SellHouse) getIntent().getExtras().getSerializable("sellHouse");
		// With no listing there is nothing to show, so a dialog that can't be cancelled closes the
		// activity, and the return skips all view and pager setup.
		if (sellHouse == null) {
			new CustomDialog.Builder(mContext).setTitle("提示").setMessage("未获取到详细信息").setCancelable(false).setPositiveButton("确 定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
			return;
		}
		initView();
		String picturl = sellHouse.getPicture_url();
		// With no picture URL, one page showing the placeholder is made; urls gets a single null
		// entry, so instantiateItem adds that page directly with no network load.
		if (picturl == null || "".equals(picturl)) {
			urls = new String[1];
			indicateViews = new ImageView[1];
			imageViews = new ImageView[1];

			for (int i = 0; i < imageViews.length; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.house_icon1);
				imageViews[i] = imageView;
			}
			pagerAdapter = new MyViewPagerAdapter(imageViews);
		} else {
			// An empty segment such as the middle of "a;;b" becomes an empty URL, which
			// instantiateItem treats as having no picture.
			urls = picturl.split(";");
			System.out.println("urls---" + urls.length);
			indicateViews = new ImageView[urls.length];
			imageViews = new ImageView[urls.length];
			for (int i = 0; i < imageViews.length; i++) {
				ImageView imageView = new ImageView(mContext);
				// The placeholder stays visible until the bitmap load replaces it.
				imageView.setImageResource(R.drawable.house_icon1);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews[i] = imageView;
			}
			pagerAdapter = new MyViewPagerAdapter(imageViews);
		}
		// initIndicate fills indicateViews, which must already be sized, and must run before the
		// page listener can select a dot.
		initIndicate();
		house_viewpager.setAdapter(pagerAdapter);
		house_viewpager.setCurrentItem(0);
		house_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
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
		phone_text.setText(sellHouse.getContact_phone());
		contact_name_text.setText(sellHouse.getContact_user());
		desc_text.setText(sellHouse.getContent());
		community_name_text.setText(sellHouse.getCommunity_name());
		house_address_text.setText(sellHouse.getAddress());
		// For example, floor 3 of 18 shows as "3/18".
		house_floor_text.setText(sellHouse.getFloor_no() + "/" + sellHouse.getFloor_total());
		house_area_text.setText(sellHouse.getBuild_area() + "平");
		// For example, 3 rooms, 2 halls and 1 toilet give "3室2厅1卫".
		String house_type = sellHouse.getRoom_num() + "室" + sellHouse.getHall_num() + "厅" + sellHouse.getToilet_num() + "卫";
		house_type_text.setText(house_type);
		house_price_text.setText(sellHouse.getAmount_price() + "万");
		house_time_text.setText("发布时间：" + CommonUtil.formatDateByType(sellHouse.getCreate_time(), 4));
		house_title_text.setText(sellHouse.getTitle());
	}

	@OnClick(R.id.collect_btn)
	private void collect(View v) {
		// Toggles the favourite in the local database by house id: if no row exists the listing is
		// saved, otherwise it is deleted, and the button label and toast follow the new state.
		SellHouse collRent = dbUtil.findById(SellHouse.class, sellHouse.getHouse_id());
		if (collRent == null) {
			dbUtil.saveObj(sellHouse);
			collect_btn.setText("已收藏");
			Toast.makeText(mContext, "已成功收藏本条信息", Toast.LENGTH_SHORT).show();
		} else {
			dbUtil.deleteObj(sellHouse);
			collect_btn.setText("收藏");
			Toast.makeText(mContext, "已取消收藏本条信息", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.call_contact_btn)
	private void call(View v) {
		String phone = sellHouse.getContact_phone();
		System.out.println("phone------" + phone);
		// A null or empty phone shows a toast and returns before any dial attempt.
		if (phone == null || "".equals(phone)) {
			Toast.makeText(mContext, "联系人信息不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		AppUtil.call(this, phone);
	}

	/***** viewpager切换监听器 **********/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected dot focused and every other dot plain; for example, with 3 dots
			// and page 1 selected, dot 1 is focused and dots 0 and 2 are plain.
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[arg0].setImageResource(R.drawable.indicate_focus);
				if (arg0 != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			}
		}

	}

	/*** viewpager内容适配器 ***/
	public class MyViewPagerAdapter extends PagerAdapter {
		private ImageView[] imageViews = null;
		/**
		 * Set to the page count by notifyDataSetChanged; getItemPosition then returns
		 * POSITION_NONE for that many calls, so the pager recreates its current pages instead of
		 * keeping the old ones.
		 */
		private int mChildCount = 0;

		MyViewPagerAdapter(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view by position from the same array that instantiateItem hands out, so
			// page and view stay one-to-one.
			container.removeView(imageViews[position]);
		}

		/**
		 * The same ImageView instance is handed out every time a page is created, so it is first
		 * detached from any earlier parent, since adding a view that already has a parent throws.
		 * A page with no URL is added at once. A page with a URL is added only by
		 * CustomBitmapLoadCallBack when its load completes or fails.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imageViews[position];
			container.removeView(view);
			String url = urls[position];
			if (url == null || "".equals(url)) {
				container.addView(view, 0);
			} else {
				System.out.println("----------------->>>>>>>>" + url);
				bitmapUtils.display(view, urls[position], new CustomBitmapLoadCallBack(container));
			}
			// The page key is the view itself, which isViewFromObject matches by identity even
			// before the view has been added.
			return view;
		}

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void notifyDataSetChanged() {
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

	/**
	 * Creates one dot per page with 5,5,15,5 pixel padding, focuses the first to match page 0, and
	 * appends each dot to house_indicate in page order.
	 */
	private void initIndicate() {
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView indicateImageView = new ImageView(mContext);
			LinearLayout.LayoutParams invalidateLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			indicateImageView.setLayoutParams(invalidateLayoutParams);
			indicateImageView.setPadding(5, 5, 15, 5);
			indicateViews[i] = indicateImageView;
			if (i == 0) {
				indicateViews[i].setImageResource(R.drawable.indicate_focus);
			} else {
				indicateViews[i].setImageResource(R.drawable.indicate);
			}
			house_indicate.addView(indicateViews[i]);
		}
	}

	/**
	 * Sets the bitmap directly with no animation and reapplies CENTER_CROP to the loaded image.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Holds the pager container so a page view can be attached once its bitmap is ready; the
	 * ImageView parameter named container in each callback is the page view, not the pager.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		private ViewGroup container;

		public CustomBitmapLoadCallBack(ViewGroup container) {
			this.container = container;
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {

		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
			// Attaches the page only now, after the bitmap is set, which completes the add that
			// instantiateItem deferred.
			this.container.addView(container);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
			// The superclass shows the failed-load image configured in onCreate, and the page is
			// still added so it does not stay blank.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}
	}

	/**
	 * Asks for confirmation first; only the positive button runs doDelete, and the negative one
	 * just closes the dialog.
	 */
	@OnClick(R.id.delButton)
	private void delInfo(View v) {
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确认删除本条信息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				doDelete();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Shows an indeterminate progress dialog and posts the house id to the delete service. On
	 * success, a passing result check sets RESULT_OK and finishes so the caller can react, and
	 * otherwise a failure toast is shown. A transport failure only dismisses the progress dialog.
	 */
	protected void doDelete() {
		progressDialog.setMessage("正在删除……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		// For house id 42 the request body is {"house_id":"42"}.
		param.put("house_id", String.valueOf(sellHouse.getHouse_id()));
		HttpUtil.callService("secondHouse/delSecondHouse", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				arg0.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				progressDialog.dismiss();
				Log.v("HttpUtil", "返回参数---" + arg0.result);
				JSONObject result = JSON.parseObject(arg0.result);
				if (HttpUtil.checkResultNoHint(mContext, result)) {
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
	private void editInfo(View v) {
		Bundle bundle = new Bundle();
		// The editor receives the same listing object together with type 0.
		bundle.putSerializable("sellHouse", sellHouse);
		bundle.putInt("type", 0);
		switchActivity(EditHouseActivity.class, bundle, false);
	}
}
