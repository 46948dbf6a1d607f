/*
 * Drives the neighbour-board screens under Robolectric as a signed-in resident would, one test per
 * job, from opening the tab to the stored result. Each test may seed extra posts or comments
 * through call, signs in, picks a tab of the neighbour fragment and taps views found by id. It
 * then waits for list rows, toasts or backend rows before asserting on shown text, background
 * drawables or stored JSON. Where a tap changes data, the change is checked on screen right after
 * the tap and again in the backend once the request has finished. The static helpers at the end
 * find the neighbour fragment, its child fragments and their lists, read posts and topics back as
 * user 1, and synthesise touches; NeighborRulesTest imports several of them, so their signatures
 * are shared.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.AlertDialogTopic;
import com.garvolor.apps.activity.NeighborByTopicActivity;
import com.garvolor.apps.activity.NeighborCommentActivity;
import com.garvolor.apps.activity.NeighborDetailActivity;
import com.garvolor.apps.activity.NeighborGalleryActivity;
import com.garvolor.apps.activity.NeighborReleaseActivity;
import com.garvolor.apps.activity.NeighborSearchActivity;
import com.garvolor.apps.activity.SelectPhotoActivity;
import com.garvolor.apps.fragment.NeighborCollectionFragment;
import com.garvolor.apps.fragment.NeighborFragment;
import com.garvolor.apps.fragment.NeighborLatestFragment;
import com.garvolor.apps.fragment.NeighborTopicFragment;
import com.garvolor.apps.util.LocalStorage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The neighbour-board jobs, each from the start as a signed-in resident taps them. */
public class NeighborBoardTest extends AppTestCase {

	@Test
	public void latestPostsPageByTen() {
		// Eleven posts by user 2 on top of the two the list starts with make 13: the first page
		// shows 10, one pull brings the other 3, and a second pull only raises the end-of-list
		// toast while the count stays at 13.
		for (int i = 1; i <= 11; i++)
			call("bbs/addPost", "{'login_user_id':'2','community_id':'1','content':'第" + i + "条邻里新鲜事，欢迎大家一起来聊聊'}");
		MainActivity main = signInResident();
		ListView list = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(list, 10);
		// Row 0 stays the seeded topic post, and the eleventh added post comes right after it.
		assertEquals("#周末亲子活动#这个周末小区花园有亲子活动，欢迎大家带孩子来参加！", text(row(list, 0), R.id.tv_posting_content));
		assertEquals("第11条邻里新鲜事，欢迎大家一起来聊聊", text(row(list, 1), R.id.tv_posting_content));
		pull(list, true);
		waitRows(list, 13);
		// POST2, one of the two starting posts, lands at row 12, the last row of the second page.
		assertEquals("请问附近有没有靠谱的家电维修师傅？求推荐，谢谢大家。", text(row(list, 12), R.id.tv_posting_content));
		pull(list, true);
		waitUntil("the end of the list", () -> "已显示全部信息".equals(lastToast()));
		assertEquals(13, rows(list));
	}

	@Test
	public void followAndUnfollowATopicThenReadItsPosts() {
		MainActivity main = signInResident();
		ListView list = list(child(neighborTab(main, R.id.rbt_topic), NeighborTopicFragment.class));
		waitRows(list, 2);
		View pets = row(list, 1);
		assertEquals("#宠物交流#", text(pets, R.id.tv_topic_title));
		// The button label flips on the tap itself, but the stored flag is polled through topic(2)
		// because the request completes later; the row is looked up again after each tap instead
		// of reusing the pets view.
		click(pets.findViewById(R.id.tv_focus));
		assertEquals("取消关注", text(row(list, 1), R.id.tv_focus));
		waitUntil("the follow stored", () -> "1".equals(topic(2).getString("is_focus_topic")));
		click(row(list, 1).findViewById(R.id.tv_focus));
		assertEquals("　关注　", text(row(list, 1), R.id.tv_focus));
		waitUntil("the unfollow stored", () -> "0".equals(topic(2).getString("is_focus_topic")));

		// Row 0 is the family-activity topic, whose page is expected to hold exactly one post.
		click(row(list, 0).findViewById(R.id.llyt_item));
		NeighborByTopicActivity byTopic = next(NeighborByTopicActivity.class);
		ListView posts = listOf(byTopic, R.id.lv_neighbor_by_topic);
		waitRows(posts, 1);
		assertEquals("#周末亲子活动#", text(byTopic, R.id.tv_topic));
		assertEquals(1, rows(posts));
	}

	@Test
	public void readAPostItsCommentsAndItsImages() {
		// Eight replies on post 2 plus its one seeded comment give the 9 rows waited for below,
		// with the last added reply at row 0 and the seeded comment at row 8.
		for (int i = 1; i <= 8; i++)
			call("bbs/addComment", "{'post_id':'2','from_user_id':'2','content':'第" + i + "条回复'}");
		MainActivity main = signInResident();
		ListView latest = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(latest, 2);
		// as on a phone: the finger puts the screens in touch mode, and a screen is up before its first reply
		((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).setInTouchMode(true);
		click(row(latest, 1).findViewById(R.id.llyt_comment));
		NeighborDetailActivity detail;
		synchronized (backend) {
			detail = next(NeighborDetailActivity.class);
		}
		ListView comments = listOf(detail, R.id.lv_neighbor_detail);
		waitRows(comments, 9);
		settle();
		assertEquals("the comment button scrolls to the comments", 2, comments.getFirstVisiblePosition());
		assertEquals("第8条回复", text(row(comments, 0), R.id.tv_posting_content));
		assertEquals("物业服务中心可以帮忙联系维修师傅。", text(row(comments, 8), R.id.tv_posting_content));
		assertEquals("张业主", text(row(comments, 8), R.id.tv_posted));

		// The latest list is still reachable from the main screen; its row 0 is the post with one
		// image, so tapping that image opens the gallery at page 1 of 1.
		click(row(latest, 0).findViewById(R.id.llyt_item));
		NeighborDetailActivity withImage = next(NeighborDetailActivity.class);
		// The right button showing is taken as the sign that the post has loaded, before its text
		// and image grid are read.
		waitUntil("the post", () -> withImage.findViewById(R.id.rightButton).isShown());
		assertEquals("这个周末小区花园有亲子活动，欢迎大家带孩子来参加！", text(withImage, R.id.tv_posting_content));
		click(((ViewGroup) withImage.findViewById(R.id.no_scroll_gv)).getChildAt(0).findViewById(R.id.iv_img));
		NeighborGalleryActivity gallery = next(NeighborGalleryActivity.class);
		assertEquals("1/1", text(gallery, R.id.gallery_page_text));
	}

	@Test
	public void commentOnAPostAndReplyToTheComment() {
		MainActivity main = signInResident();
		ListView latest = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(latest, 2);
		click(row(latest, 1).findViewById(R.id.llyt_item));
		NeighborDetailActivity detail = next(NeighborDetailActivity.class);
		ListView comments = listOf(detail, R.id.lv_neighbor_detail);
		// Post 2 starts with one comment, so one row means the detail has loaded.
		waitRows(comments, 1);

		click(detail, R.id.rightButton);
		NeighborCommentActivity comment = next(NeighborCommentActivity.class);
		type(comment, R.id.edt_neighbor_content, "谢谢，已经联系上师傅了");
		click(comment, R.id.submit_btn);
		waitUntil("the comment sent", comment::isFinishing);
		assertEquals("评论成功！", lastToast());
		// returnResult hands the finished comment screen's result back to the detail, which then
		// shows 2 comments with the new one at row 0.
		returnResult(detail, comment);
		assertEquals(2, rows(comments));
		assertEquals("谢谢，已经联系上师傅了", text(row(comments, 0), R.id.tv_posting_content));

		click(row(comments, 0).findViewById(R.id.llyt_item));
		NeighborCommentActivity reply = next(NeighborCommentActivity.class);
		// Tapping a comment opens the reply form addressed to that comment's author, shown as the
		// hint.
		assertEquals("回复@张业主:", ((EditText) reply.findViewById(R.id.edt_neighbor_content)).getHint().toString());
		type(reply, R.id.edt_neighbor_content, "不客气");
		click(reply, R.id.submit_btn);
		waitUntil("the reply sent", reply::isFinishing);
		returnResult(detail, reply);
		assertEquals("回复@张业主：不客气", text(row(comments, 0), R.id.tv_posting_content));
		List<JSONObject> stored = backend.rows("comments");
		// Index 0 of the stored comments is the seeded one, so index 1 is the new comment and
		// index 2 the reply; the reply keeps post_id 2, takes the comment's id as parent_id and
		// addresses user 1, the resident who wrote that comment.
		JSONObject first = stored.get(1), second = stored.get(2);
		assertEquals(2, first.getIntValue("post_id"));
		assertEquals(2, second.getIntValue("post_id"));
		assertEquals(first.getString("comment_id"), second.getString("parent_id"));
		assertEquals("1", second.getString("to_user_id"));
	}

	@Test
	public void praiseAPostOnce() {
		MainActivity main = signInResident();
		ListView latest = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(latest, 2);
		// The count and icon change at once on the tap; the stored praise_num of post 2 is then
		// polled until the request lands.
		click(row(latest, 1).findViewById(R.id.llyt_praise));
		assertEquals("1", text(row(latest, 1), R.id.tv_praise_num));
		assertEquals(R.drawable.neighbor_praise_on, background(row(latest, 1).findViewById(R.id.iv_praise)));
		waitUntil("the praise stored", () -> "1".equals(post(2).getString("praise_num")));
		// A second tap on the same post raises neither the shown count nor, once everything has
		// settled, the stored one.
		click(row(latest, 1).findViewById(R.id.llyt_praise));
		assertEquals("1", text(row(latest, 1), R.id.tv_praise_num));
		settle();
		assertEquals("1", post(2).getString("praise_num"));
	}

	@Test
	public void collectAPostSeeItInMyCollectionAndRemoveIt() {
		MainActivity main = signInResident();
		NeighborFragment tab = neighborTab(main, R.id.rbt_new);
		ListView latest = list(child(tab, NeighborLatestFragment.class));
		waitRows(latest, 2);
		// Collecting from the latest list turns the icon on and stores one row in collects without
		// leaving the list.
		click(row(latest, 1).findViewById(R.id.llyt_collection));
		assertEquals(R.drawable.neighbor_collection_on, background(row(latest, 1).findViewById(R.id.iv_collection)));
		waitUntil("the collect stored", () -> backend.rows("collects").size() == 1);

		// rbt_focus shows the collection fragment; its list is pulled once so it loads the new
		// collection before rows are counted.
		click(tab.getView().findViewById(R.id.rbt_focus));
		ListView mine = list(child(tab, NeighborCollectionFragment.class));
		pull(mine, false);
		waitRows(mine, 1);
		assertEquals(POST2, text(row(mine, 0), R.id.tv_posting_content));
		click(row(mine, 0).findViewById(R.id.llyt_item));
		NeighborDetailActivity detail = next(NeighborDetailActivity.class);
		assertEquals(POST2, text(detail, R.id.tv_posting_content));
		assertEquals(R.drawable.neighbor_collection_on, background(detail.findViewById(R.id.iv_collection)));

		// a long press on a post of my collection offers to remove it
		longPress(row(mine, 0).findViewById(R.id.llyt_item));
		// Confirming the dialog removes the post both from the list and from the collects table.
		clickDialog(R.id.positiveButton);
		waitUntil("the post removed", () -> rows(mine) == 0);
		assertTrue(backend.rows("collects").isEmpty());
	}

	@Test
	public void shareAPost() {
		MainActivity main = signInResident();
		// The focus tab is opened first and share_url in LocalStorage is awaited, so a link is
		// stored before the share is made.
		neighborTab(main, R.id.rbt_focus);
		waitUntil("the share link", () -> !new LocalStorage(main).getString("share_url", "").isEmpty());
		ListView latest = list(child(neighborTab(main, R.id.rbt_new), NeighborLatestFragment.class));
		waitRows(latest, 2);
		click(row(latest, 1).findViewById(R.id.llyt_share));
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(panel).getTitle().toString());
		// Item 2 of the share panel is the one whose share reaches SHARE_MEDIA.QQ; the share
		// service records the last platform and content for these checks.
		shadowOf(panel).clickOnItem(2);
		assertEquals(SHARE_MEDIA.QQ, UMSocialService.lastSharedPlatform);
		assertEquals(POST2, UMSocialService.lastSharedContent.getShareContent());
		// The shared target is the backend's base URL with "share/" appended, and the shared text
		// is the post's content.
		assertEquals(backend.baseUrl() + "share/", UMSocialService.lastSharedContent.getTargetUrl());
	}

	@Test
	public void postWithATopicAndTwoPhotosThenSeeItInTheLatestList() throws Exception {
		// Two 4x4 PNGs written to the public pictures directory give the photo picker exactly the
		// two grid cells it waits for.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		for (String name : new String[] { "a.png", "b.png" }) {
			FileOutputStream out = new FileOutputStream(new File(pictures, name));
			// PNG is lossless, so the quality value of 100 has no effect on the file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		MainActivity main = signInResident();
		NeighborFragment tab = neighborTab(main, R.id.rbt_new);
		ListView latest = list(child(tab, NeighborLatestFragment.class));
		waitRows(latest, 2);
		click(tab.getView().findViewById(R.id.rightButton));
		NeighborReleaseActivity release = next(NeighborReleaseActivity.class);
		type(release, R.id.edt_neighbor_content, "小区东门新开了一家早餐店，豆浆油条都很好吃");

		click(release, R.id.tv_topic);
		AlertDialogTopic topics = next(AlertDialogTopic.class);
		ListView names = (ListView) topics.findViewById(R.id.topic_listview);
		waitUntil("the topics", () -> names.getChildCount() == 3);
		// The first topic in the dialog is the family-activity topic, stored below as topic_id 1.
		names.performItemClick(names.getChildAt(0), 0, 0);
		returnResult(release, topics);
		assertEquals("#周末亲子活动#", text(release, R.id.tv_topic));

		click(release, R.id.neighbor_image1);
		SelectPhotoActivity photos = next(SelectPhotoActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		waitUntil("the photos", () -> grid.getChildCount() == 2);
		// Both photos are ticked by position before confirming; the second release image holding a
		// BitmapDrawable is the sign they were loaded.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		click(photos, R.id.photo_confirm_btn);
		returnResult(release, photos);
		ImageView second = (ImageView) release.findViewById(R.id.neighbor_image2);
		waitUntil("the photos shown", () -> second.getDrawable() instanceof BitmapDrawable);

		click(release, R.id.submit_btn);
		waitUntil("the post sent", release::isFinishing);
		assertEquals("发布成功！", lastToast());
		List<JSONObject> posts = backend.rows("posts");
		JSONObject post = posts.get(posts.size() - 1);
		assertEquals("1", post.getString("topic_id"));
		// The stored image_url joins the uploaded paths with ';', so two photos split into two
		// parts.
		assertEquals(2, post.getString("image_url").split(";").length);
		returnResult(main, release);
		// After the result comes back, the latest list holds 3 posts and the new one is at row 1.
		waitUntil("the post in the latest list", () -> rows(latest) == 3
				&& text(row(latest, 1), R.id.tv_posting_content).endsWith("豆浆油条都很好吃"));
	}

	@Test
	public void searchPostsAndTopics() {
		MainActivity main = signInResident();
		// With rbt_focus picked, the search screen finds posts; after switching to rbt_new, the
		// same button searches topics instead.
		NeighborFragment tab = neighborTab(main, R.id.rbt_focus);
		click(tab.getView().findViewById(R.id.leftButton));
		NeighborSearchActivity search = next(NeighborSearchActivity.class);
		typeInto(search, R.id.edt_key, "维修");
		click(search, R.id.tv_search);
		ListView results = listOf(search, R.id.lv_neighbor_search);
		waitUntil("the post found", () -> results.getChildCount() > 1 && rows(results) == 1
				&& POST2.equals(text(row(results, 0), R.id.tv_posting_content)));
		click(row(results, 0).findViewById(R.id.llyt_item));
		NeighborDetailActivity detail = next(NeighborDetailActivity.class);
		assertEquals(POST2, text(detail, R.id.tv_posting_content));

		click(tab.getView().findViewById(R.id.rbt_new));
		click(tab.getView().findViewById(R.id.leftButton));
		NeighborSearchActivity topicSearch = next(NeighborSearchActivity.class);
		typeInto(topicSearch, R.id.edt_key, "宠物");
		click(topicSearch, R.id.tv_search);
		ListView topics = listOf(topicSearch, R.id.lv_neighbor_search);
		waitUntil("the topic found", () -> rows(topics) == 1 && "#宠物交流#".equals(text(row(topics, 0), R.id.tv_topic_title)));
		click(row(topics, 0).findViewById(R.id.llyt_item));
		NeighborByTopicActivity byTopic = next(NeighborByTopicActivity.class);
		assertEquals("#宠物交流#", text(byTopic, R.id.tv_topic));
	}

	// ---------------------------------------------------------------- helpers

	static final String POST2 = "请问附近有没有靠谱的家电维修师傅？求推荐，谢谢大家。";

	/** The post as the latest list gives it to the resident (user 1). */
	protected static JSONObject post(int id) {
		// Only the first page (start_num 0) is read as user 1, so a post not on that page gives
		// null, as does an unknown id.
		for (Object p : call("bbs/queryPostList", "{'community_id':'1','start_num':'0','login_user_id':'1'}").getJSONArray("forum_post"))
			if (((JSONObject) p).getIntValue("post_id") == id)
				return (JSONObject) p;
		return null;
	}

	/** The drawable resource a view's background was loaded from. */
	protected static int background(View view) {
		// Robolectric's drawable shadow records the resource id the drawable was created from, so
		// tests compare ids such as R.drawable.neighbor_praise_on instead of images.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The search field has the focus, as on a phone (Robolectric's activity needs to be told). */
	protected static void focusKey(NeighborSearchActivity search) {
		View field = search.findViewById(R.id.edt_key);
		field.requestFocus();
		shadowOf(search).setCurrentFocus(field);
	}

	/** A finger on a view, held for the given time (past the long-press timeout for a long press). */
	protected static void touch(View view, long holdMillis) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch lands at the view's centre in window coordinates and is dispatched from the
		// root view, so the hierarchy routes it to the view as it would a real finger.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling the main looper for the hold time lets delayed callbacks, such as the long-press
		// check, run before the finger lifts; the up event reuses down time t so both belong to
		// one gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	protected static void longPress(View view) {
		// 300 ms beyond the platform's long-press timeout keeps the hold clear of the boundary.
		touch(view, ViewConfiguration.getLongPressTimeout() + 300);
	}

	/** The topic as the topic list gives it to the resident (user 1). */
	private static JSONObject topic(int id) {
		for (Object t : call("bbs/queryTopicsList", "{'community_id':'1','start_num':'0','login_user_id':'1'}").getJSONArray("forum_topic"))
			if (((JSONObject) t).getIntValue("topic_id") == id)
				return (JSONObject) t;
		return null;
	}

	/** Opens the neighbour tab of the main screen and picks one of its tabs (rbt_focus, rbt_new, rbt_topic). */
	protected static NeighborFragment neighborTab(MainActivity main, int tabId) {
		// Tapping the neighbour frame layout shows the neighbour fragment; the loop keeps the last
		// NeighborFragment found, and if there is none the tab lookup fails with a
		// NullPointerException.
		click(main, R.id.neighbor_frameLayout);
		NeighborFragment tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof NeighborFragment)
				tab = (NeighborFragment) f;
		click(tab.getView().findViewById(tabId));
		return tab;
	}

	/**
	 * Returns the first child fragment of the given class, failing the test with an AssertionError
	 * naming the class if the tab has none.
	 */
	protected static <T extends Fragment> T child(NeighborFragment tab, Class<T> cls) {
		for (Fragment f : tab.getChildFragmentManager().getFragments())
			if (cls.isInstance(f))
				return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The list of a neighbour tab. */
	protected static ListView list(Fragment tab) {
		// The pull-to-refresh wrapper is unwrapped to the ListView inside it.
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_neighbor)).getRefreshableView();
	}
}
