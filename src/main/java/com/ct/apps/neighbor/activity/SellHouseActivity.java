/*
 * Shows one house-for-sale listing received as the serializable "sellHouse" intent extra, with the
 * "isEdit" extra choosing a read-only view or an owner view that adds delete and edit buttons. The
 * listing's semicolon-separated picture_url drives a pager: onCreate builds one ImageView and one
 * indicator dot per URL, the adapter starts each remote image loading through the static
 * bitmapUtils, and the page listener moves the focused dot. Button handlers toggle a locally
 * stored favourite, dial the contact, open the edit screen, or confirm and send a delete request,
 * after which the activity returns RESULT_OK and finishes. Without a listing extra it shows a
 * dialog that closes the activity.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.SellHouse;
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

public class SellHouseActivity extends BaseActivity {
	@ViewInject(R.id.phone_text)
	private TextView phone_text;
	@ViewInject(R.id.contact_name_text)
	private TextView contact_name_text;
	@ViewInject(R.id.desc_text)
	private TextView desc_text;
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
	@ViewInject(R.id.house_title_text)
	private TextView house_title_text;

	@ViewInject(R.id.house_indicate)
	private LinearLayout house_indicate;
	@ViewInject(R.id.house_viewpager)
	private ViewPager house_viewpager;
	@ViewInject(R.id.delButton)
	private Button delButton;
	@ViewInject(R.id.rightButton)
	private Button rightButton;
	@ViewInject(R.id.collect_btn)
	private Button collect_btn;
	@ViewInject(R.id.call_contact_btn)
	private Button call_contact_btn;

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	/**
	 * Static, so it is shared by every instance; each onCreate reconfigures it with this screen's
	 * placeholder, bitmap format and size limit before any page asks it to display an image.
	 */
	private static BitmapUtils bitmapUtils;
	private SellHouse sellHouse;
	/**
	 * Indicator dots and pager pages; both arrays and urls have the same length, so one pager
	 * position indexes all three.
	 */
	private ImageView[] indicateViews = null;
	private ImageView[] imageViews = null;
	private MyViewPagerAdapter pagerAdapter;
	private ProgressDialog progressDialog;
	private String[] urls;
	/**
	 * 0 for read-only viewing, 1 for the owner's view with delete and edit buttons.
	 */
	private int isEdit = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellhouse);
		ViewUtils.inject(this);
		// Bundle.getInt yields 0 when the key is absent, so a missing flag opens the read-only
		// view.
		isEdit = getIntent().getExtras().getInt("isEdit");
		if (isEdit == 0) {
			this.initHeader("售房信息", false);
			delButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
		} else if (isEdit == 1) {
			this.initHeader("售房信息", true);
			delButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(R.drawable.neighbor_release_selector);
			// The release icon is shown as a 25 dp square by resizing the button's existing layout
			// params in place.
			ViewGroup.LayoutParams params = rightButton.getLayoutParams();
			params.width = CommonUtil.dp2px(SellHouseActivity.this, 25);
			params.height = CommonUtil.dp2px(SellHouseActivity.this, 25);
		}
		progressDialog = new ProgressDialog(SellHouseActivity.this);
		bitmapUtils = BitmapHelp.getBitmapUtils(SellHouseActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded bitmaps are capped at the screen size scaled down by 3 and use RGB_565, keeping
		// the memory per page small.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(SellHouseActivity.this).scaleDown(3));
		sellHouse = (SellHouse) getIntent().getExtras().getSerializable(
				"sellHouse");
		if (sellHouse != null) {
			initView();
			String picture_url = sellHouse.getPicture_url();
			if (picture_url != null && !"".equals(picture_url)) {
				// String.split drops trailing empty strings but keeps inner ones, so
				// "a.jpg;;b.jpg" gives three pages, the middle one with an empty URL that the
				// adapter shows as the local placeholder.
				urls = picture_url.split(";");
				System.out.println("urls---" + urls.length);
				indicateViews = new ImageView[urls.length];
				imageViews = new ImageView[urls.length];
				for (int i = 0; i < imageViews.length; i++) {
					ImageView image = new ImageView(mContext);
					image.setImageResource(R.drawable.house_icon1);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews[i] = image;
				}
				pagerAdapter = new MyViewPagerAdapter(imageViews);
			} else {
				// With no pictures a single slot is kept whose URL is null, so the pager still
				// shows one placeholder page and one dot.
				urls = new String[1];
				indicateViews = new ImageView[1];
				imageViews = new ImageView[1];
				for (int i = 0; i < imageViews.length; i++) {
					ImageView image = new ImageView(mContext);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setImageResource(R.drawable.house_icon1);
					imageViews[i] = image;
				}
				pagerAdapter = new MyViewPagerAdapter(imageViews);
			}
			// Dots must exist before the adapter and listener are attached, because onPageSelected
			// indexes indicateViews.
			initIndicate();
			house_viewpager.setAdapter(pagerAdapter);
			house_viewpager.setCurrentItem(0);
			house_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("提示").setMessage("未获取到详细信息")
					.setCancelable(false)
					.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SellHouseActivity.this.finish();
						}
					}).show();
		}
	}

	/**
	 * Copies listing fields into the text views; numbers are joined with unit suffixes rather than
	 * formatted.
	 */
	private void initView() {
		phone_text.setText(sellHouse.getPhone());
		contact_name_text.setText(sellHouse.getLinkman());
		desc_text.setText(sellHouse.getContent());
		community_name_text.setText(sellHouse.getCommunity_name());
		house_address_text.setText(sellHouse.getAddress());
		// A floor of 5 out of 18 is shown as "5/18".
		house_floor_text
				.setText(new StringBuilder().append(sellHouse.getFloor())
						.append("/").append(sellHouse.getFloor_total()));
		house_area_text.setText(new StringBuilder().append(sellHouse.getArea())
				.append("平"));
		// For example room 3, hall 2 and protect 1 give "3室2厅1卫".
		String house_type = new StringBuilder()
				.append(sellHouse.getRoom()).append("室").append(sellHouse.getHall())
						.append("厅").append(sellHouse.getProtect())
						.append("卫").toString();
		house_type_text.setText(house_type);
		house_price_text.setText(new StringBuilder().append(sellHouse.getAmount()).append("万"));
		// The creation time is formatted by CommonUtil with format type 4 and prefixed with a
		// label.
		house_time_text.setText("发布时间："+CommonUtil.formatDateByType(sellHouse.getCreate_time(),4));
		house_title_text.setText(sellHouse.getTitle());

	}
	
	/**
	 * Toggles the favourite by looking the listing up in the local database by house_id: absent
	 * means save it and label the button as collected, present means delete it and restore the
	 * plain label.
	 */
	@OnClick(R.id.collect_btn)
	private void collect(View v) {
		SellHouse collRent = (SellHouse) dbUtil.findById(SellHouse.class,
				sellHouse.getHouse_id());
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

	/**
	 * Dials only when a non-empty phone number exists; otherwise a toast says the contact is
	 * missing.
	 */
	@OnClick(R.id.call_contact_btn)
	private void call(View v) {
		String phone = sellHouse.getPhone();
		System.out.println("phone------" + phone);
		if (phone != null && !"".equals(phone)) {
			AppUtil.call(SellHouseActivity.this, phone);
		} else {
			Toast.makeText(mContext, "联系人信息不存在", Toast.LENGTH_SHORT).show();
		}
	}

	// 初始化指示性标志
	private void initIndicate() {
		// 循环加入底部的点
		for (int i = 0; i < indicateViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// The extra right padding spaces the dots apart in the horizontal indicator row.
			imageView.setPadding(5, 5, 15, 5);
			indicateViews[i] = imageView;
			if (i == 0) {
				// 默认选中第一张图片
				indicateViews[i].setImageResource(R.drawable.indicate_focus);
			} else {
				indicateViews[i].setImageResource(R.drawable.indicate);
			}
			house_indicate.addView(indicateViews[i]);
		}
	}
	
	/**
	 * A remote page's view is attached to the pager container only here, after its bitmap arrives
	 * or fails to load. Until then the page is empty.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {
		/**
		 * The pager container that a loaded page is attached to; the ImageView parameter in the
		 * callbacks shadows this name, so this.container is needed to reach it.
		 */
		private ViewGroup container;

		public CustomBitmapLoadCallBack(ViewGroup container) {
			this.container = container;
		}

		/**
		 * Progress updates are ignored; the page stays detached while loading.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {

		}

		/**
		 * The decoded bitmap is set through fadeInDisplay before attaching, so the page appears
		 * already filled.
		 */
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
			this.container.addView(container);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			// The default handling applies the failure drawable configured in onCreate before the
			// page is attached.
			super.onLoadFailed(container, uri, drawable);
			this.container.addView(container);
		}
	}

	/**
	 * Shows the bitmap at once with centre cropping; no fade animation is applied.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Highlights the dot at the selected position and resets every other dot to the plain
		 * image.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < indicateViews.length; i++) {
				indicateViews[position]
						.setImageResource(R.drawable.indicate_focus);
				if (position != i) {
					indicateViews[i].setImageResource(R.drawable.indicate);
				}
			}
		}

	}

	/**
	 * Serves the pre-built ImageViews, handing back the same view object for a position each time
	 * the pager recreates it.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private ImageView[] imageViews;
		/**
		 * Number of getItemPosition calls that should still report POSITION_NONE after the last
		 * notifyDataSetChanged.
		 */
		private int mChildCount = 0;

		MyViewPagerAdapter(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removing by position works because each position always maps to the same ImageView.
			container.removeView(imageViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view may still be attached from an earlier instantiation, and adding a view that
			// already has a parent throws, so it is removed first.
			ImageView imageView = imageViews[position];
			container.removeView(imageView);

			// A non-empty URL defers attaching to CustomBitmapLoadCallBack; an empty or null one
			// attaches the placeholder at once at index 0.
			String url = urls[position];
			if (url != null && !"".equals(url)) {
				System.out.println("----------------->>>>>>>>" + url);
				bitmapUtils.display(imageView,
						urls[position], new CustomBitmapLoadCallBack(container));
			} else {
				container.addView(imageView, 0);
			}
			return imageView;
		}

		@Override
		public int getCount() {

			// Equals urls.length, since both arrays were sized from the same split.
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Records how many items exist so that many following getItemPosition calls return
			// POSITION_NONE; with 3 pages the first three calls force recreation and later calls
			// fall back to the default.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		// 数据变化后让现有页面全部重建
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
	 * Asks for confirmation; only the positive button goes on to doDelete, the negative one just
	 * closes the dialog.
	 */
	@OnClick(R.id.delButton)
	private void delInfo(View v) {
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确认删除本条信息吗？")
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
				}).show();
	}

	/**
	 * Shows a blocking progress dialog and sends the listing's house_id as JSON to the delete
	 * service; the dialog is dismissed in both callbacks.
	 */
	protected void doDelete() {
		progressDialog.setMessage("正在删除……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// The id is sent as a string, for example {"house_id":"42"}.
		Map<String, String> param = new HashMap<String, String>();
		param.put("house_id", String.valueOf(sellHouse.getHouse_id()));
		HttpUtil.callService("secondHouse/delSecondHouse",
				JSON.toJSONString(param), new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						progressDialog.dismiss();
						exception.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						Log.v("HttpUtil",
								"返回参数---" + (String) responseInfo.result);
						// Success is judged by HttpUtil.checkResultNoHint on the parsed response
						// body, not by the HTTP outcome alone.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(responseInfo.result))) {
							Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT)
									.show();
							// RESULT_OK tells the calling screen the listing is gone before this
							// one finishes; a failed network call only logs the exception and
							// stays on screen.
							setResult(RESULT_OK, new Intent());
							finish();
						} else {
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}
	
	/**
	 * Opens EditHouseActivity with the current listing and a type of 0.
	 */
	@OnClick(R.id.rightButton)
	private void editInfo(View v){
		Bundle bundle = new Bundle();
		bundle.putSerializable("sellHouse", sellHouse);
		bundle.putInt("type", 0);
		switchActivity(EditHouseActivity.class, bundle, false);
	}

}
