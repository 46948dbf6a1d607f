/*
 * Runs the housing screens from sign-in against the in-process backend: new-house projects,
 * second-hand sale and rent lists with their filters, a listing's detail with dialling and local
 * bookmarking, publishing, and the resident's own listings with delete and edit. Each test starts
 * from the backend's seeded data, one sale and one rent listing of the signed-in resident, and
 * publish adds listings of the second resident as another phone would. The rows helper reads a
 * house list through its adapter, so waitRows can compare whole lists even past the screen, and
 * tapFilter and fillForm drive the filter panels and the release or edit form.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.EditHouseActivity;
import com.garvolor.apps.activity.MyHouseActivity;
import com.garvolor.apps.activity.NewHouseActivity;
import com.garvolor.apps.activity.OldHouseActivity;
import com.garvolor.apps.activity.ReleaseHouseActivity;
import com.garvolor.apps.activity.RentHouseActivity;
import com.garvolor.apps.activity.SellHouseActivity;
import com.garvolor.apps.activity.ViewNewHouseActivity;
import com.garvolor.apps.entity.SellHouse;
import com.garvolor.apps.util.DBUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The housing jobs (new houses, second-hand sale and rent listings, publishing, my own listings) from the start. */
public class HousingTest extends AppTestCase {

	@Test
	public void newHouseProjectOpensItsWebPage() {
		MainActivity main = signInResident();
		tapLabel(main, "新房");
		NewHouseActivity list = next(NewHouseActivity.class);
		// waitRows returns the shown rows once exactly two are present, so the whole list is
		// compared in order.
		assertEquals(Arrays.asList("锦绣新城 42000元/平", "江畔华府 65000元/平"), waitRows(list, R.id.house_listview, 2));

		// Position 2 is the second data row, because the pull-to-refresh header takes position 0.
		clickRow(listOf(list, R.id.house_listview), 2);
		ViewNewHouseActivity page = next(ViewNewHouseActivity.class);
		assertEquals("江畔华府", text(page, R.id.title_text));
		assertEquals(backend.baseUrl() + "page/project2", shadowOf((WebView) page.findViewById(R.id.house_webview)).getLastLoadedUrl());
	}

	@Test
	public void browseSaleAndRentListingsWithFilters() {
		// Published before sign-in so the first load already holds it; the list shows the newer
		// listing first, ahead of the seeded 560万 one.
		publish("sell", 2, 60, 90);
		MainActivity main = signInResident();
		tapLabel(main, "租售房");
		final OldHouseActivity old = next(OldHouseActivity.class);
		assertEquals(Arrays.asList("阳光花园 2室1厅 90.0万", "阳光花园 3室2厅 南北通透 560.0万"), waitRows(old, R.id.sellhouse_listview, 2));

		click(old, R.id.querytype3_layout);
		// Choosing a price band both labels the filter bar and reloads the list; only the 560万
		// listing is above 300万.
		tapFilter(old, "300万元以上");
		assertEquals("300万元以上", text(old, R.id.querytype3_text));
		assertEquals(Arrays.asList("阳光花园 3室2厅 南北通透 560.0万"), waitRows(old, R.id.sellhouse_listview, 1));

		click(old, R.id.rentButton);
		assertEquals(Arrays.asList("阳光花园 2室1厅 拎包入住 4500元/月"), waitRows(old, R.id.renthouse_listview, 1));
		click(old, R.id.querytype4_layout);
		tapFilter(old, "三室");
		// With no three-room rent listing, the list is replaced by the empty-result text, so the
		// wait is on that text showing.
		waitUntil("no rent listing with three rooms", () -> old.findViewById(R.id.rent_res_text).isShown());
		assertEquals("非常抱歉，未查询到信息。", text(old, R.id.rent_res_text));
	}

	@Test
	public void listingDetailDialsTheContactAndBookmarksLocally() {
		MainActivity main = signInResident();
		tapLabel(main, "租售房");
		OldHouseActivity old = next(OldHouseActivity.class);
		waitRows(old, R.id.sellhouse_listview, 1);
		clickRow(listOf(old, R.id.sellhouse_listview), 1);
		SellHouseActivity detail = next(SellHouseActivity.class);
		assertEquals("3室2厅1卫", text(detail, R.id.house_type_text));
		assertEquals("张业主", text(detail, R.id.contact_name_text));
		// Opened from the public list, the delete button stays hidden even though this listing is
		// the resident's own.
		assertFalse(detail.findViewById(R.id.delButton).isShown());

		click(detail, R.id.call_contact_btn);
		Intent dial = nextIntent();
		// The contact button opens the dialler with the listing's number and does not place the
		// call itself.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		// The bookmark lives only in the local database, so the check reads it back by the
		// listing's id 1.
		DBUtil db = new DBUtil(detail);
		click(detail, R.id.collect_btn);
		assertEquals("已成功收藏本条信息", lastToast());
		assertEquals("已收藏", text(detail, R.id.collect_btn));
		assertEquals("阳光花园 3室2厅 南北通透", db.findById(SellHouse.class, 1).getTitle());
		// A second tap on the same button removes the bookmark, making the button a toggle.
		click(detail, R.id.collect_btn);
		assertEquals("已取消收藏本条信息", lastToast());
		assertNull(db.findById(SellHouse.class, 1));
	}

	@Test
	public void publishedSaleListingShowsInTheReloadedList() {
		MainActivity main = signInResident();
		tapLabel(main, "租售房");
		OldHouseActivity old = next(OldHouseActivity.class);
		waitRows(old, R.id.sellhouse_listview, 1);
		click(old, R.id.rightButton);
		ReleaseHouseActivity release = next(ReleaseHouseActivity.class);
		// The release form comes prefilled with the resident's community.
		assertEquals("阳光花园", text(release, R.id.community_name_edit));
		fillForm(release, "13900000009");
		click(release, R.id.submit_btn);
		clickDialog(R.id.positiveButton);
		waitUntil("the release screen to finish", release::isFinishing);
		assertEquals("您的信息已经成功发布", lastToast());

		// The release screen's result makes the sale list reload, which is why the new 300万
		// listing appears first.
		returnResult(old, release);
		assertEquals("阳光花园 3室1厅 300.0万", waitRows(old, R.id.sellhouse_listview, 2).get(0));
		// The seeded listing is the only one stored before, so the second stored sale row is the
		// one just published.
		assertEquals("13900000009", backend.rows("sell_houses").get(1).getString("contact_phone"));
	}

	@Test
	public void deleteOwnSaleListingAndEditOwnRentListing() {
		MainActivity main = signInResident();
		click(main, R.id.my_frameLayout);
		click(main, R.id.myhouse_layout);
		MyHouseActivity mine = next(MyHouseActivity.class);
		waitRows(mine, R.id.sellhouse_listview, 1);
		clickRow(listOf(mine, R.id.sellhouse_listview), 1);
		SellHouseActivity sell = next(SellHouseActivity.class);
		click(sell, R.id.delButton);
		clickDialog(R.id.positiveButton);
		waitUntil("the deletion", sell::isFinishing);
		returnResult(mine, sell);
		// After the delete confirms, both the reloaded list and the backend are empty.
		assertEquals(0, rows(mine, R.id.sellhouse_listview).size());
		assertEquals(0, backend.rows("sell_houses").size());

		click(mine, R.id.rentButton);
		waitRows(mine, R.id.renthouse_listview, 1);
		clickRow(listOf(mine, R.id.renthouse_listview), 1);
		RentHouseActivity rent = next(RentHouseActivity.class);
		click(rent, R.id.rightButton);
		EditHouseActivity edit = next(EditHouseActivity.class);
		assertEquals("4500", text(edit, R.id.house_price_edit));
		type(edit, R.id.house_price_edit, "4800");
		click(edit, R.id.submit_btn);
		clickDialog(R.id.positiveButton);
		waitUntil("the edit screen to finish", edit::isFinishing);
		assertEquals("您的信息已经成功修改", lastToast());
		// The edit reaches the backend as an integer, 4500 changed to 4800.
		assertEquals(4800, backend.rows("rent_houses").get(0).getIntValue("rent_price"));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void saleListPagesByTenAndPullDownStartsOver() throws Exception {
		// Eleven listings priced 101 to 111 plus the seeded 560 make twelve, more than one page of
		// ten.
		for (int i = 1; i <= 11; i++) {
			publish("sell", 2, 80, 100 + i);
		}
		MainActivity main = signInResident();
		tapLabel(main, "租售房");
		OldHouseActivity old = next(OldHouseActivity.class);
		List<String> first = waitRows(old, R.id.sellhouse_listview, 10);
		assertEquals("阳光花园 2室1厅 111.0万", first.get(0));
		// Newest first, so the first page runs from 111 down to 102.
		assertEquals("阳光花园 2室1厅 102.0万", first.get(9));
		PullToRefreshListView list = (PullToRefreshListView) old.findViewById(R.id.sellhouse_listview);
		assertEquals(Mode.BOTH, list.getMode());

		// Pulling up from the end loads the second page: the two remaining rows, 101 and the
		// seeded listing.
		pull(listOf(old, R.id.sellhouse_listview), true);
		List<String> all = waitRows(old, R.id.sellhouse_listview, 12);
		assertEquals(Arrays.asList("阳光花园 2室1厅 101.0万", "阳光花园 3室2厅 南北通透 560.0万"), all.subList(10, 12));
		pull(listOf(old, R.id.sellhouse_listview), true);
		// A further pull up at the end adds nothing, leaving exactly the twelve rows.
		assertEquals(all, rows(old, R.id.sellhouse_listview));
		pull(listOf(old, R.id.sellhouse_listview), false);
		// Pulling down from the top starts over, so the list drops back to the same first ten.
		assertEquals(first, waitRows(old, R.id.sellhouse_listview, 10));

		click(old, R.id.rentButton);
		waitRows(old, R.id.renthouse_listview, 1);
		// The rent list only reloads from the top, while the sale list allows both directions.
		assertEquals(Mode.PULL_FROM_START, ((PullToRefreshListView) old.findViewById(R.id.renthouse_listview)).getMode());
	}

	@Test
	public void rentListingIsCheckedBeforeItIsSentAndReloadsTheRentList() {
		MainActivity main = signInResident();
		tapLabel(main, "租售房");
		OldHouseActivity old = next(OldHouseActivity.class);
		click(old, R.id.rentButton);
		waitRows(old, R.id.renthouse_listview, 1);
		click(old, R.id.rightButton);
		ReleaseHouseActivity release = next(ReleaseHouseActivity.class);
		assertEquals("期望租金：", text(release, R.id.house_price_text));
		assertEquals("元/月", text(release, R.id.house_price_unit));

		click(release, R.id.submit_btn);
		// An empty form is refused before anything is sent.
		assertEquals("请填写完整信息", lastToast());
		fillForm(release, "12345");
		click(release, R.id.submit_btn);
		// A five-digit number is refused; the landline form typed next passes the check and
		// reaches the confirm dialog.
		assertEquals("请输入正确的联系电话", lastToast());
		type(release, R.id.phone_edit, "010-62345678");
		click(release, R.id.submit_btn);
		// Cancelling the dialog sends nothing and leaves the button usable again; the backend
		// still has only the seeded rent listing.
		clickDialog(R.id.negativeButton);
		assertTrue(release.findViewById(R.id.submit_btn).isClickable());
		assertEquals(1, backend.rows("rent_houses").size());

		click(release, R.id.submit_btn);
		clickDialog(R.id.positiveButton);
		waitUntil("the release screen to finish", release::isFinishing);
		returnResult(old, release);
		assertEquals("阳光花园 3室1厅 300元/月", waitRows(old, R.id.renthouse_listview, 2).get(0));
		// The area typed as 98 is stored as a number on the new row.
		assertEquals(98, backend.rows("rent_houses").get(1).getIntValue("area"));
	}

	@Test
	public void myListingsAreOnlyMineAndAnEditIsCheckedBeforeItIsSent() {
		publish("sell", 2, 60, 90);
		MainActivity main = signInResident();
		click(main, R.id.my_frameLayout);
		click(main, R.id.myhouse_layout);
		MyHouseActivity mine = next(MyHouseActivity.class);
		// The second resident's listing is absent; my listings show only the signed-in resident's
		// own.
		assertEquals(Arrays.asList("阳光花园 3室2厅 南北通透 560.0万"), waitRows(mine, R.id.sellhouse_listview, 1));
		clickRow(listOf(mine, R.id.sellhouse_listview), 1);
		SellHouseActivity sell = next(SellHouseActivity.class);
		// Opened from my listings, the delete button shows, unlike the same detail opened from the
		// public list.
		assertTrue(sell.findViewById(R.id.delButton).isShown());
		click(sell, R.id.rightButton);
		EditHouseActivity edit = next(EditHouseActivity.class);
		assertEquals("修改售房信息", text(edit, R.id.title_text));
		assertEquals("期望售价：", text(edit, R.id.house_price_text));
		// The edit form is prefilled from the listing, including a fractional area.
		assertEquals("120.5", text(edit, R.id.house_area_edit));
		assertEquals("1", text(edit, R.id.protect_edit));

		type(edit, R.id.intro_content_edit, "");
		click(edit, R.id.submit_btn);
		assertEquals("请填写完整信息", lastToast());
		type(edit, R.id.intro_content_edit, "降价出售");
		// A ten-digit mobile number fails the phone check.
		type(edit, R.id.phone_edit, "1380000000");
		click(edit, R.id.submit_btn);
		assertEquals("请输入正确的联系电话", lastToast());
		type(edit, R.id.phone_edit, "13800000001");
		type(edit, R.id.house_price_edit, "520");
		click(edit, R.id.submit_btn);
		clickDialog(R.id.positiveButton);
		waitUntil("the edit screen to finish", edit::isFinishing);
		JSONObject row = backend.rows("sell_houses").get(0);
		assertEquals(520, row.getIntValue("amount_price"));
		assertEquals("降价出售", row.getString("content"));
		// The second resident's listing keeps its price of 90, so the edit touched only the
		// resident's row.
		assertEquals(90, backend.rows("sell_houses").get(1).getIntValue("amount_price"));
	}

	@Test
	public void aListingRemovedMeanwhileIsNeitherDeletedNorEdited() {
		MainActivity main = signInResident();
		click(main, R.id.my_frameLayout);
		click(main, R.id.myhouse_layout);
		MyHouseActivity mine = next(MyHouseActivity.class);
		click(mine, R.id.rentButton);
		waitRows(mine, R.id.renthouse_listview, 1);
		clickRow(listOf(mine, R.id.renthouse_listview), 1);
		final RentHouseActivity rent = next(RentHouseActivity.class);
		// Another client removes the rent listing while its detail is open; retCode 0 means that
		// call succeeded.
		assertEquals(0, call("let/delHouse", "{house_id:'1'}").getIntValue("retCode"));

		click(rent, R.id.delButton);
		clickDialog(R.id.positiveButton);
		waitUntil("the refusal", () -> "删除失败".equals(lastToast()));
		// The failed delete leaves the detail open rather than finishing it.
		assertFalse(rent.isFinishing());

		click(rent, R.id.rightButton);
		final EditHouseActivity edit = next(EditHouseActivity.class);
		click(edit, R.id.submit_btn);
		clickDialog(R.id.positiveButton);
		waitUntil("the refusal", () -> "非常抱歉，您的信息修改失败，请稍后再试".equals(lastToast()));
		assertFalse(edit.isFinishing());
		// After the refused edit the form stays open and its submit button takes taps again.
		assertTrue(edit.findViewById(R.id.submit_btn).isClickable());
	}

	// ---------------------------------------------------------------- helpers

	/** The rows a pull-to-refresh house list shows, as "title price", in order (none while the list is hidden). */
	protected static List<String> rows(Activity activity, int listId) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(listId);
		List<String> titles = new ArrayList<String>();
		ListView list = ptr.getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// Returns no rows while the list has no adapter or is hidden, as the inactive tab's list
		// is.
		if (adapter == null || !ptr.isShown()) {
			return titles;
		}
		// The adapter count includes the header and footer views, so the loop runs only over data
		// positions.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Builds each row fresh without a recycled view, so rows scrolled off screen are read
			// too.
			View row = adapter.getView(i, null, list);
			titles.add(text(row, R.id.hourse_name_text) + " " + text(row, R.id.price_text));
		}
		return titles;
	}

	protected static List<String> waitRows(final Activity activity, final int listId, final int count) {
		// Waits for an exact count, not a minimum, so it also serves when a reload must shrink the
		// list back.
		waitUntil(count + " rows", () -> rows(activity, listId).size() == count);
		return rows(activity, listId);
	}

	/** Taps the row showing label in the open filter panel (the one list both panels share). */
	protected static void tapFilter(Activity activity, String label) {
		// Looks in both the sale and the rent panel holders; an open panel has its filter list as
		// the first child.
		for (int holder : new int[] { R.id.sell_select_layout, R.id.rent_select_layout }) {
			ViewGroup group = (ViewGroup) activity.findViewById(holder);
			if (group != null && group.getChildCount() > 0 && group.getChildAt(0) instanceof ListView) {
				ListView filter = (ListView) group.getChildAt(0);
				for (int i = 0; i < filter.getAdapter().getCount(); i++) {
					// Items are matched by equality with the label string, so the adapter's items
					// must be the shown strings.
					if (label.equals(filter.getAdapter().getItem(i))) {
						clickRow(filter, i);
						return;
					}
				}
			}
		}
		throw new AssertionError("no filter row " + label);
	}

	/** Fills the release form: 3室1厅1卫, 98平, price 300, with the given phone. */
	protected static void fillForm(Activity form, String phone) {
		type(form, R.id.room_edit, "3");
		type(form, R.id.hall_edit, "1");
		// This field takes the third count of the form's three, the one shown as 1卫.
		type(form, R.id.protect_edit, "1");
		type(form, R.id.house_area_edit, "98");
		type(form, R.id.house_price_edit, "300");
		type(form, R.id.phone_edit, phone);
		type(form, R.id.intro_content_edit, "学区房");
	}

	/** The other resident (user 2) publishes a listing ("sell" or "rent") from another phone. */
	protected static void publish(String kind, int rooms, int area, int price) {
		boolean sell = "sell".equals(kind);
		JSONObject p = JSON.parseObject("{user_id:'2',community_name:'阳光花园',hall_num:'1',toilet_num:'1',contact_phone:'13800000002'}");
		p.put("room_num", "" + rooms);
		// Sale and rent listings use different keys for area and price; each value is sent as a
		// string.
		p.put(sell ? "build_area" : "area", "" + area);
		p.put(sell ? "amount_price" : "rent_price", "" + price);
		// A retCode other than 0 fails the test at the publish rather than later in the screens.
		assertEquals(0, call(sell ? "house/sell/addSellHouse" : "house/rent/addRentHouse", p.toJSONString()).getIntValue("retCode"));
	}
}
