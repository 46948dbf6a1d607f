package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.SelectPhotoActivity;
import com.garvolor.apps.activity.UserInfoActivity;
import com.garvolor.apps.fragment.MyFragment;
import com.garvolor.apps.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.Backend;

/**
 * Base of the app's tests: the backend replacement runs in-process on the port the app's config names,
 * emptied of what earlier tests added; activities run under Robolectric as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start(URI.create(Constants.SERVER_HTTP).getPort());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void cleanState() {
		backend.reset();
		UMSocialService.resetStandIn();
	}

	/** Runs the main looper, moving its clock on, until the condition holds (replies come from other threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** Lets queued work and replies already on their way finish. */
	protected static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the app as its launcher does. */
	protected static SplashActivity launchApp() {
		return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	/** The intent of the next activity the app started, waiting for it. */
	protected static Intent nextIntent() {
		final Intent[] next = new Intent[1];
		waitUntil("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Creates and shows the next activity the app started, which must be of the given class. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent intent = nextIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Hands what a finished child activity set as its result to the activity that started it. */
	protected static void returnResult(Activity parent, Activity child) {
		assertNotNull("the child finished", child.isFinishing() ? child : null);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		settle();
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		assertNotNull("view to click", view);
		view.performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a button of the latest dialog the app showed (the app's CustomDialog or a platform one). */
	protected static void clickDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is showing", dialog);
		click(dialog.findViewById(buttonId));
	}

	/** A fresh install up to the login screen: splash, guide, login. */
	protected static LoginActivity toLogin() {
		launchApp();
		Activity guide = next(com.garvolor.apps.activity.GuideActivity.class);
		click(guide, com.ct.apps.neighbor.R.id.llyt_over);
		return next(LoginActivity.class);
	}

	/** Signs in with phone and password from a fresh install, up to the main screen. */
	protected static MainActivity signIn(String phone, String password) {
		logIn(toLogin(), phone, password);
		return next(MainActivity.class);
	}

	/** Types the phone and password on the login screen and taps 登录. */
	protected static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.userphone_text, phone);
		type(login, R.id.user_password_text, password);
		click(login, R.id.login_btn);
	}

	/** My → 个人信息管理 → 退出 → 确定; the running main screen takes the sign-out. */
	protected static void signOut(MainActivity main) {
		click(myTab(main).findViewById(R.id.userinfo_layout));
		click(next(UserInfoActivity.class), R.id.logoutButton);
		clickDialog(R.id.positiveButton);
		main.onNewIntent(nextIntent());
	}

	/** The seeded householder of room 1 in community 1 (verified). */
	protected static MainActivity signInResident() {
		return signIn("13800000001", "123456");
	}

	/** Taps a text field, which takes the focus (Robolectric's activity tracks it apart), and types into it. */
	protected static void typeInto(Activity activity, int id, String text) {
		activity.findViewById(id).requestFocus();
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		type(activity, id, text);
	}

	/** The user comes back to an activity that another screen covered: it pauses and resumes. */
	protected static void comeBackTo(Activity activity) {
		Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		settle();
	}

	// ---------------------------------------------------------------- what a screen shows

	/** The texts of the shown text views under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The first shown text view under a view whose text is the given one; null when none shows it. */
	protected static View viewWithText(View root, String text) {
		return first(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
	}

	/** The first view of a class under a view (a dialog's picker); null when there is none. */
	protected static View find(View root, Class<?> cls) {
		return first(root, cls::isInstance);
	}

	private static View first(View view, Predicate<View> test) {
		if (test.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = first(((ViewGroup) view).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the clickable view around the visible text (a home grid cell, a filter row). */
	protected static void tapLabel(Activity activity, String label) {
		View v = viewWithText(activity.getWindow().getDecorView(), label);
		assertNotNull("a view showing " + label, v);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** The view of the shown fragment of a class in the main screen; null when none is shown. */
	protected static View tab(MainActivity main, Class<? extends Fragment> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.isVisible()) {
				return f.getView();
			}
		}
		return null;
	}

	/** The My tab of the main screen, chosen, as its fragment's view. */
	protected static View myTab(MainActivity main) {
		click(main, R.id.my_frameLayout);
		View my = tab(main, MyFragment.class);
		if (my == null) {
			throw new AssertionError("the My tab is not showing");
		}
		return my;
	}

	/** Opens the My tab and taps one of its rows. */
	protected static void myRow(MainActivity main, int id) {
		click(myTab(main).findViewById(id));
	}

	// ---------------------------------------------------------------- lists

	/** The list inside a pull-to-refresh list of a screen (its header row is position 0). */
	protected static ListView listOf(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The number of data rows (without the pull-to-refresh header and footers). */
	protected static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Waits until the list has at least n data rows. */
	protected static void waitRows(final ListView list, final int n) {
		waitUntil(n + " rows", () -> rows(list) >= n);
	}

	/** The shown view of data row i, scrolled into view. */
	protected static View row(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		list.setSelection(p);
		settle();
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	/** The view a list or grid shows at an adapter position (headers included), or its adapter's view when off screen. */
	protected static View rowView(AdapterView<?> list, int position) {
		settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at an adapter position of a list or grid, as a finger on that row would. */
	protected static void clickRow(AdapterView<?> list, int position) {
		View row = rowView(list, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/**
	 * Pulls a pull-to-refresh list as a finger does: up from its end (next page) or down from its top (reload). The
	 * list starts refreshing and calls the app's refresh listener; waits until the app's reply handler stops it.
	 */
	protected static void pull(ListView list, boolean up) {
		if (rows(list) > 0) {
			row(list, up ? rows(list) - 1 : 0);
		}
		View view = list;
		while (!(view instanceof PullToRefreshListView)) {
			view = (View) view.getParent();
		}
		final PullToRefreshListView ptr = (PullToRefreshListView) view;
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, from = up ? ptr.getHeight() - 10 : 10, step = (up ? -0.09f : 0.09f) * ptr.getHeight();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, from + 10 * step, 0));
		assertTrue("the pull starts a refresh", ptr.isRefreshing());
		settle();
		waitUntil("the list to stop refreshing", () -> !ptr.isRefreshing());
	}

	// ---------------------------------------------------------------- photos and other clients

	/** A photo in the phone's Pictures folder, as the camera leaves it. */
	protected static void photo(String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Taps a photo slot of a form, picks the newest photo in SelectPhotoActivity and confirms it. */
	protected static void pickPhoto(Activity form, int slotId) {
		click(form, slotId);
		final SelectPhotoActivity select = next(SelectPhotoActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.photo_gridview);
		waitUntil("the phone's photos", () -> grid.getAdapter().getCount() > 0);
		clickRow(grid, 0);
		click(select, R.id.photo_confirm_btn);
		returnResult(form, select);
	}

	/** Calls the backend replacement as another client would (a neighbour posting, another phone); the JSON may use single quotes. */
	protected static JSONObject call(String path, String json) {
		try {
			String q = URLEncoder.encode(JSON.parseObject(json).toJSONString(), "UTF-8");
			InputStream in = new URL(backend.baseUrl() + path + "?json=" + q).openStream();
			try {
				return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}
}
