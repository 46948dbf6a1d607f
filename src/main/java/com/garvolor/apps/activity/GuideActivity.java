/*
 * Shows a three-page welcome pager with no title bar, each page being an item_guide view with its
 * own splash picture. Finishing the guide, by tapping the "over" layout or the last page's
 * picture, stores "isGuide" as "1" in LocalStorage, opens LoginActivity and closes this page.
 * SplashPageAdapter pairs the page views with the pictures by index, so the two lists must stay
 * the same length.
 */
package com.garvolor.apps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvolor.apps.LoginActivity;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.util.LocalStorage;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private List<View> listViews;
	private List<Integer> listPics;
	private SplashPageAdapter adapter;
	private LinearLayout llytOver;// 完毕
	private LocalStorage mLocalStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		initView();
		initEvent();
	}

	private void initEvent() {
		llytOver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is written before the login page opens, so it is already saved when
				// this page finishes.
				mLocalStorage.putString("isGuide", "1");
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initView() {
		// Created before initEvent runs, so both finish handlers have storage ready.
		mLocalStorage = new LocalStorage(this);

		viewPager = (ViewPager) findViewById(R.id.vp);
		llytOver = (LinearLayout) findViewById(R.id.llyt_over);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listViews = new ArrayList<View>();
		// The same layout is inflated once per page, because a view can belong to only one parent
		// at a time.
		listViews.add(inflater.inflate(R.layout.item_guide, null));
		listViews.add(inflater.inflate(R.layout.item_guide, null));
		listViews.add(inflater.inflate(R.layout.item_guide, null));

		listPics = new ArrayList<Integer>();
		listPics.add(R.drawable.splash_icon_1);
		listPics.add(R.drawable.splash_icon_2);
		listPics.add(R.drawable.splash_icon_3);

		adapter = new SplashPageAdapter(this, listViews, listPics);
		viewPager.setAdapter(adapter);

	}

	/**
	 * Adapter whose pages are the prepared views themselves; the same index picks a page's view
	 * and its background.
	 */
	class SplashPageAdapter extends PagerAdapter {

		private List<View> list;
		private Context context;
		private List<Integer> listPics;

		public SplashPageAdapter(Context context, List<View> list,
				List<Integer> listPics) {
			this.context = context;
			this.list = list;
			this.listPics = listPics;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is enough to
			// match them.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView ivBg = (ImageView) list.get(position).findViewById(
					R.id.iv_bg);
			// listPics must have an entry for every position that list has.
			ivBg.setBackgroundResource(listPics.get(position));
			((ViewPager) container).addView(list.get(position));
			// 最后一页
			if (position == list.size() - 1) {
				ivBg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLocalStorage.putString("isGuide", "1");
						Intent intent = new Intent();
						intent.setClass(GuideActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
			return list.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

	}

}
