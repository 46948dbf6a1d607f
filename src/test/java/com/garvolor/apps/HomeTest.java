/*
 * Drives the main screen's home dashboard against the in-process backend. A signed-in householder
 * sees the community's grid, recommendations and activities, cannot change city or community,
 * switches tabs, and opens each kind of banner ad. A visitor who backs out of login lands on the
 * main screen and can switch community and city, after which the dashboard reloads and the choice
 * is stored. The private helpers read the activity rows and find banner pages by their left
 * offset; openAd uses adPage to swipe, wait for the page to take taps, tap it and return the
 * intent it started.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.AdViewActivity;
import com.garvolor.apps.activity.AlertDialogList;
import com.garvolor.apps.activity.CitySelectionActivity;
import com.garvolor.apps.activity.NeighborByTopicActivity;
import com.garvolor.apps.activity.ProductInfoActivity;
import com.garvolor.apps.fragment.HomeFragment;
import com.garvolor.apps.fragment.MyFragment;
import com.garvolor.apps.fragment.NeighborFragment;
import com.garvolor.apps.fragment.StoreFragment;
import com.garvolor.apps.util.LocalStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTestCase {

	@Test
	public void tabsSwitchAndHomeShowsTheCommunityDashboard() {
		final MainActivity main = signInResident();
		// The dashboard's parts arrive asynchronously, so this waits for one item from each part
		// before reading the home fragment's texts.
		waitUntil("the dashboard", () -> texts(main).containsAll(Arrays.asList("活动", "有机蔬菜套餐", "二手闲置")));
		List<String> home = texts(tab(main, HomeFragment.class));
		assertTrue(home.containsAll(Arrays.asList("北京市", "阳光花园", "新房", "租售房", "家政", "代驾", "餐饮", "教育", "活动", "更多")));
		// 推荐（最多 4 个）与小区活动
		assertTrue(home.containsAll(Arrays.asList("红富士苹果 5斤装", "纯牛奶 250ml×12", "家庭保洁 2小时", "有机蔬菜套餐", "周末亲子活动", "二手闲置")));
		assertFalse(home.contains("宠物交流"));
		// 已绑定房产的住户：城市和小区随房产，不能切换
		click(tab(main, HomeFragment.class).findViewById(R.id.leftButton));
		click(tab(main, HomeFragment.class).findViewById(R.id.title_layout));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(main, R.id.neighbor_frameLayout);
		// tab returns only a visible fragment, so a null here means switching to the neighbour tab
		// hid the home fragment.
		assertNull(tab(main, HomeFragment.class));
		assertTrue(tab(main, NeighborFragment.class).isShown());
		click(main, R.id.store_frameLayout);
		assertTrue(tab(main, StoreFragment.class).isShown());
		click(main, R.id.my_frameLayout);
		assertTrue(texts(tab(main, MyFragment.class)).contains("张业主"));
		click(main, R.id.home_layout);
		assertTrue(tab(main, HomeFragment.class).isShown());
		assertNull(tab(main, MyFragment.class));
		// The bottom bar marks the chosen tab by the selected state of its icon, not only by which
		// fragment shows.
		assertTrue(main.findViewById(R.id.home_image).isSelected());
	}

	@Test
	public void bannerAdsOpenTheirPageTopicOrProduct() {
		final MainActivity main = signInResident();
		final ViewPager pager = (ViewPager) tab(main, HomeFragment.class).findViewById(R.id.ad_viewpager);
		// Page 0 opens a web page whose URL is built on the backend's base URL, so the address
		// follows whatever port the backend runs on.
		Intent web = openAd(pager, 0);
		assertEquals(AdViewActivity.class.getName(), web.getComponent().getClassName());
		AdViewActivity ad = start(AdViewActivity.class, web);
		assertEquals("社区服务上线", text(ad, R.id.title_text));
		assertEquals(backend.baseUrl() + "page/ad1", web.getStringExtra("url"));

		Intent topic = openAd(pager, 1);
		assertEquals(NeighborByTopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("topics_id"));
		final NeighborByTopicActivity posts = start(NeighborByTopicActivity.class, topic);
		waitUntil("the topic's posts", () -> texts(posts).containsAll(Arrays.asList("#周末亲子活动#", "这个周末小区花园有亲子活动，欢迎大家带孩子来参加！")));

		// Only the product intent's extras are checked; the product screen itself is not started
		// here.
		Intent product = openAd(pager, 2);
		assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1", product.getStringExtra("product_id"));
	}

	@Test
	public void visitorSwitchesCommunityAndCityAndTheDashboardReloads() {
		// 未绑定房产的访客：引导页、登录页返回，再次打开应用进入首页
		LoginActivity login = toLogin();
		// Backing out of login and launching again must lead straight to the main screen with no
		// guide or login in between.
		login.onBackPressed();
		launchApp();
		final MainActivity main = next(MainActivity.class);
		final View home = tab(main, HomeFragment.class);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.ad_viewpager);
		// The first community has two activities and an ad on banner page 1 that takes taps; all
		// three conditions must hold together before the titles are read.
		waitUntil("the first community", () -> activities(home).equals(Arrays.asList("周末亲子活动", "二手闲置")) && adPage(pager, 1) != null && adPage(pager, 1).hasOnClickListeners()
				&& texts(home).contains("有机蔬菜套餐"));
		assertEquals("北京市", text(home, R.id.leftButton));
		assertEquals("阳光花园", text(home, R.id.title_text));

		click(home.findViewById(R.id.title_layout));
		final Activity dialog = next(AlertDialogList.class);
		final ListView communities = (ListView) dialog.findViewById(R.id.community_listview);
		waitUntil("the city's communities", () -> communities.getAdapter() != null);
		assertEquals(2, communities.getAdapter().getCount());
		assertEquals("翠湖小区", communities.getAdapter().getItem(1));
		// Position 1 picks the second community, whose name the adapter's item 1 holds.
		clickRow(communities, 1);
		// The dialog finishes with its choice as a result, which is only handed to the main screen
		// here.
		returnResult(main, dialog);
		assertEquals("翠湖小区", text(home, R.id.title_text));
		// 新小区的活动、广告（只有全部小区的广告，第二页没有广告）和推荐（没有上一个小区独有的商品）
		waitUntil("the new community's dashboard", () -> activities(home).equals(Arrays.asList("二手闲置")) && adPage(pager, 1) != null && !adPage(pager, 1).hasOnClickListeners()
				&& texts(home).contains("纯牛奶 250ml×12") && !texts(home).contains("有机蔬菜套餐"));
		// The selected community is persisted under community_id, so it survives past this screen.
		assertEquals(2, new LocalStorage(main).getInt("community_id", -1));

		click(home.findViewById(R.id.leftButton));
		CitySelectionActivity cities = next(CitySelectionActivity.class);
		final ListView cityList = (ListView) cities.findViewById(R.id.city_listview);
		waitUntil("the cities", () -> cityList.getAdapter() != null);
		assertEquals("上海市", cityList.getAdapter().getItem(1));
		clickRow(cityList, 1);
		// The city list finishes itself; the main screen sees the change only on resume, which
		// comeBackTo drives by pausing and resuming it.
		assertTrue(cities.isFinishing());
		comeBackTo(main);
		waitUntil("the new city's first community", () -> "滨江苑".equals(text(home, R.id.title_text)));
		assertEquals("上海市", text(home, R.id.leftButton));
		// Switching city also selects that city's first community, so the stored id moves from 2
		// to 3.
		assertEquals(3, new LocalStorage(main).getInt("community_id", -1));
	}

	/** The community activity titles shown on the home page. */
	private static List<String> activities(View home) {
		List<String> titles = new ArrayList<String>();
		LinearLayout rows = (LinearLayout) home.findViewById(R.id.community_layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Takes the first shown text of each row; a row showing no text would make get(0)
			// throw.
			titles.add(texts(rows.getChildAt(i)).get(0));
		}
		return titles;
	}

	/** The banner page at a position, once it is in the pager. */
	private static View adPage(ViewPager pager, int page) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pager children are not kept in page order, so each is matched by its left edge: with
			// a pager 480 px wide, page 1 sits at left 480. Null comes back until the pager has
			// laid that page out.
			if (pager.getChildAt(i).getLeft() == page * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Swipes the banner to a page and taps it once its image has loaded. */
	private static Intent openAd(final ViewPager pager, final int page) {
		pager.setCurrentItem(page);
		waitUntil("banner page " + page, () -> adPage(pager, page) != null && adPage(pager, page).hasOnClickListeners());
		// The listener test in the wait above keeps this tap from landing on a page that cannot
		// yet handle it.
		click(adPage(pager, page));
		return nextIntent();
	}
}
