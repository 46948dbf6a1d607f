/*
 * Full-screen pager over the image addresses passed in imgs, starting at the index given in item,
 * with a "current/total" counter. GalleryAdapter creates one ImageView per page as the pager asks
 * for it and loads the image through the shared bitmapUtils. It removes the view again when the
 * pager drops the page. The page listener and the start code both go through showPage to keep the
 * counter current.
 */
package com.garvolor.apps.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.BitmapHelp;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能说明：帖子图片浏览。传入 imgs（图片地址）和 item（开始的位置）。
 */
public class NeighborGalleryActivity extends BaseActivity {

	private final String mPageName = "NeighborGalleryActivity";

	@ViewInject(R.id.gallery_viewpager)
	private ViewPager gallery_viewpager;

	@ViewInject(R.id.gallery_page_text)
	private TextView gallery_page_text;

	private String[] imgs;

	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbor_gallery);
		initHeader("查看图片", false);
		ViewUtils.inject(this);

		imgs = getIntent().getStringArrayExtra("imgs");
		// Defaults to the first image when item is absent.
		int item = getIntent().getIntExtra("item", 0);

		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 uses two bytes per pixel instead of four, halving the memory of full-screen
		// images. scaleDown(1) keeps the maximum decode size at the full screen size.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(1));

		gallery_viewpager.setAdapter(new GalleryAdapter());
		gallery_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The counter is set directly after setCurrentItem, so it is right for the starting page
		// whether or not a page-selected event fires for it.
		gallery_viewpager.setCurrentItem(item);
		showPage(item);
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
	 * 显示 "当前/总数"
	 */
	private void showPage(int position) {
		// position is zero-based, so the third of five images shows "3/5".
		gallery_page_text.setText((position + 1) + "/" + imgs.length);
	}

	public class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(NeighborGalleryActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The pager does not add page views itself, so the view must be added to the container
			// here. display then loads asynchronously, showing image_default while the image loads
			// or if loading fails.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			bitmapUtils.display(imageView, imgs[position]);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The counterpart of the add in instantiateItem: the page view is removed from the
			// container when the pager discards it.
			container.removeView((View) object);
		}
	}
}
