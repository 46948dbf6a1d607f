/*
 * Checks the rules behind the neighbour-board jobs: input that is refused with a toast and stores
 * nothing, actions such as collecting and praising that take effect once, search history kept
 * apart for post and topic searches and cleared on confirmation, and search results and comments
 * paged by ten. Tests reuse NeighborBoardTest's static helpers for navigation and drawable checks,
 * and count stored rows through the backend to prove that a refused or repeated action left no
 * trace. scrollToEnd drags a list upward from near its bottom so it loads its next page, and
 * openSearch opens a fresh search screen with its key field focused.
 */
package com.garvolor.apps;

import static com.garvolor.apps.NeighborBoardTest.POST2;
import static com.garvolor.apps.NeighborBoardTest.background;
import static com.garvolor.apps.NeighborBoardTest.child;
import static com.garvolor.apps.NeighborBoardTest.focusKey;
import static com.garvolor.apps.NeighborBoardTest.list;
import static com.garvolor.apps.NeighborBoardTest.neighborTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.NeighborByTopicActivity;
import com.garvolor.apps.activity.NeighborCommentActivity;
import com.garvolor.apps.activity.NeighborDetailActivity;
import com.garvolor.apps.activity.NeighborReleaseActivity;
import com.garvolor.apps.activity.NeighborSearchActivity;
import com.garvolor.apps.fragment.NeighborFragment;
import com.garvolor.apps.fragment.NeighborLatestFragment;
import com.garvolor.apps.fragment.NeighborTopicFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The rules the neighbour-board jobs rest on: what is refused, what happens once, what is kept where. */
public class NeighborRulesTest extends AppTestCase {

	@Test
	public void aPostFromATopicPageNeedsFifteenCharactersAndKeepsTheTopic() {
		MainActivity main = signInResident();
		ListView topics = list(child(neighborTab(main, R.id.rbt_topic), NeighborTopicFragment.class));
		waitRows(topics, 2);
		click(row(topics, 1).findViewById(R.id.llyt_item));
		NeighborByTopicActivity pets = next(NeighborByTopicActivity.class);
		click(pets, R.id.rightButton);
		NeighborReleaseActivity release = next(NeighborReleaseActivity.class);
		// An empty submit is refused first, with the fill-in toast.
		click(release, R.id.submit_btn);
		assertEquals("请填写发布内容", lastToast());
		// These 14 characters are refused with the length toast, the screen stays open and the
		// backend still has its 2 posts; adding a question mark makes 15, which is accepted.
		type(release, R.id.edt_neighbor_content, "谁家的小橘猫跑丢了吗在三号楼");
		click(release, R.id.submit_btn);
		assertEquals("发表内容必须15个字以上", lastToast());
		assertFalse(release.isFinishing());
		assertEquals(2, backend.rows("posts").size());

		type(release, R.id.edt_neighbor_content, "谁家的小橘猫跑丢了吗？在三号楼");
		click(release, R.id.submit_btn);
		waitUntil("the post sent", release::isFinishing);
		List<JSONObject> posts = backend.rows("posts");
		assertEquals(3, posts.size());
		// The new third post carries topic_id 2, the pets topic whose page it was written from,
		// and an empty image_url because no photo was picked.
		assertEquals("2", posts.get(2).getString("topic_id"));
		assertEquals("", posts.get(2).getString("image_url"));
	}

	@Test
	public void aCommentNeedsText() {
		MainActivity main = signInResident();
		ListView latest = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(latest, 2);
		click(row(latest, 1).findViewById(R.id.llyt_item));
		NeighborDetailActivity detail = next(NeighborDetailActivity.class);
		waitUntil("the comments", () -> detail.findViewById(R.id.rightButton).isShown());
		click(detail, R.id.rightButton);
		NeighborCommentActivity comment = next(NeighborCommentActivity.class);
		// Text of only spaces counts as empty: it gets the fill-in toast, the form stays open, and
		// the one seeded comment is all that is stored.
		type(comment, R.id.edt_neighbor_content, "   ");
		click(comment, R.id.submit_btn);
		assertEquals("请填写评论内容", lastToast());
		assertFalse(comment.isFinishing());
		assertEquals(1, backend.rows("comments").size());
	}

	@Test
	public void collectingFromTheDetailOrATopicPageMarksTheCollectOnlyOnce() {
		MainActivity main = signInResident();
		NeighborFragment tab = neighborTab(main, R.id.rbt_new);
		ListView latest = list(child(tab, NeighborLatestFragment.class));
		waitRows(latest, 2);
		click(row(latest, 1).findViewById(R.id.llyt_item));
		NeighborDetailActivity detail = next(NeighborDetailActivity.class);
		// Collecting from the detail turns the icon on and stores one collect; a second tap there
		// leaves the count at 1 once everything settles.
		click(detail, R.id.llyt_collection);
		assertEquals(R.drawable.neighbor_collection_on, background(detail.findViewById(R.id.iv_collection)));
		waitUntil("the collect stored", () -> backend.rows("collects").size() == 1);
		click(detail, R.id.llyt_collection);
		settle();
		assertEquals(1, backend.rows("collects").size());

		click(tab.getView().findViewById(R.id.rbt_topic));
		ListView topics = list(child(tab, NeighborTopicFragment.class));
		waitRows(topics, 1);
		// Row 0 of the topic tab opens the family-activity page, and collecting its single post
		// there raises the stored collects to 2.
		click(row(topics, 0).findViewById(R.id.llyt_item));
		NeighborByTopicActivity family = next(NeighborByTopicActivity.class);
		ListView posts = listOf(family, R.id.lv_neighbor_by_topic);
		waitRows(posts, 1);
		click(row(posts, 0).findViewById(R.id.llyt_collection));
		assertEquals(R.drawable.neighbor_collection_on, background(row(posts, 0).findViewById(R.id.iv_collection)));
		// Collecting leaves the praise icon off, and a later praise on the same row still counts.
		assertEquals(R.drawable.neighbor_praise_nm, background(row(posts, 0).findViewById(R.id.iv_praise)));
		waitUntil("the second collect stored", () -> backend.rows("collects").size() == 2);
		click(row(posts, 0).findViewById(R.id.llyt_praise));
		assertEquals("a collected post can still be praised", "1", text(row(posts, 0), R.id.tv_praise_num));
	}

	@Test
	public void searchHistoryIsKeptPerKindAndCanBeCleared() {
		MainActivity main = signInResident();
		NeighborFragment tab = neighborTab(main, R.id.rbt_focus);
		NeighborSearchActivity search = openSearch(tab);
		assertEquals("暂无搜索记录", text(search, R.id.tv_neighbor_hint));
		typeInto(search, R.id.edt_key, "维修");
		click(search, R.id.tv_search);
		ListView results = listOf(search, R.id.lv_neighbor_search);
		waitRows(results, 1);
		click(search, R.id.tv_search);

		// Reopening the search shows the earlier key at row 0 and the clear-history row at row 1;
		// tapping the key runs the search again, and the list turns into its one result.
		search = openSearch(tab);
		ListView history = listOf(search, R.id.lv_neighbor_search);
		assertEquals("one entry and the clear row", 2, rows(history));
		assertEquals("维修", text(row(history, 0), R.id.tv_key));
		assertEquals("清空输入历史", text(row(history, 1), R.id.tv_key));
		click(row(history, 0).findViewById(R.id.llyt_item));
		waitUntil("the post found again", () -> rows(history) == 1 && POST2.equals(text(row(history, 0), R.id.tv_posting_content)));

		// Under rbt_new the search is for topics, with its own history and its own hint wrapped in
		// '#', so the post key does not show there.
		click(tab.getView().findViewById(R.id.rbt_new));
		assertEquals("topic searches keep their own history", "#暂无搜索记录#", text(openSearch(tab), R.id.tv_neighbor_hint));

		click(tab.getView().findViewById(R.id.rbt_focus));
		search = openSearch(tab);
		ListView again = listOf(search, R.id.lv_neighbor_search);
		// Row 1 is the clear row; it asks for confirmation, and the positive button empties the
		// list and the stored history, so a new screen shows the empty hint again.
		click(row(again, 1).findViewById(R.id.llyt_item));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认清空输入历史？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, rows(again));
		assertEquals("暂无搜索记录", text(openSearch(tab), R.id.tv_neighbor_hint));
	}

	@Test
	public void searchResultsPageByTenAsTheListIsPulled() {
		for (int i = 1; i <= 11; i++)
			call("bbs/addPost", "{'login_user_id':'1','community_id':'1','content':'周末拼车去郊游第" + i + "帖'}");
		NeighborSearchActivity search = openSearch(neighborTab(signInResident(), R.id.rbt_focus));
		typeInto(search, R.id.edt_key, "拼车");
		click(search, R.id.tv_search);
		ListView results = listOf(search, R.id.lv_neighbor_search);
		waitRows(results, 10);
		pull(results, true);
		assertEquals(11, rows(results));
		assertEquals("周末拼车去郊游第1帖", text(row(results, 10), R.id.tv_posting_content));
		pull(results, false);
		assertEquals("a pull-down shows the first page again", 10, rows(results));
	}

	@Test
	public void commentsPageByTenAsTheListReachesItsEnd() {
		// Eleven replies plus post 2's seeded comment make 12: the first page shows 10 with the
		// last added reply at row 0, scrolling to the end brings the last 2 with the seeded
		// comment at row 11, and a second scroll adds no more.
		for (int i = 1; i <= 11; i++)
			call("bbs/addComment", "{'post_id':'2','from_user_id':'2','content':'第" + i + "条回复'}");
		MainActivity main = signInResident();
		ListView latest = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(latest, 2);
		click(row(latest, 1).findViewById(R.id.llyt_item));
		NeighborDetailActivity detail = next(NeighborDetailActivity.class);
		ListView comments = listOf(detail, R.id.lv_neighbor_detail);
		waitRows(comments, 10);
		settle();
		assertEquals(10, rows(comments));
		assertEquals("第11条回复", text(row(comments, 0), R.id.tv_posting_content));
		scrollToEnd(comments);
		waitRows(comments, 12);
		assertEquals("物业服务中心可以帮忙联系维修师傅。", text(row(comments, 11), R.id.tv_posting_content));
		scrollToEnd(comments);
		assertEquals(12, rows(comments));
		assertFalse("no \"no comments\" under the comments", viewWithText(comments, "暂时没有评论") != null);

		// The post at row 0 of the latest list has no comments, so its detail shows the
		// empty-comments hint, which must not appear under a filled list.
		click(row(latest, 0).findViewById(R.id.llyt_item));
		NeighborDetailActivity none = next(NeighborDetailActivity.class);
		ListView empty = listOf(none, R.id.lv_neighbor_detail);
		waitUntil("no comments", () -> viewWithText(empty, "暂时没有评论") != null);
	}

	/** Scrolls the list to its end with a finger, as the user reaches the last item. */
	private static void scrollToEnd(ListView list) {
		row(list, rows(list) - 1);
		// The drag starts 20 px above the list's bottom and moves up 20 px every 50 ms for ten
		// steps, 200 px in all, with the finger lifting at 600 ms, so the list scrolls as it would
		// for a user reaching its last item.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 200, 0));
		settle();
	}

	private static NeighborSearchActivity openSearch(NeighborFragment tab) {
		// Each call taps the search button anew and takes the newly started activity, so history
		// is read from a fresh screen every time.
		click(tab.getView().findViewById(R.id.leftButton));
		NeighborSearchActivity search = next(NeighborSearchActivity.class);
		focusKey(search);
		return search;
	}
}
