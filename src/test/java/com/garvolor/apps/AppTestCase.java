package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvolor.apps.util.Constants;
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

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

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
		LoginActivity login = toLogin();
		type(login, com.ct.apps.neighbor.R.id.userphone_text, phone);
		type(login, com.ct.apps.neighbor.R.id.user_password_text, password);
		click(login, com.ct.apps.neighbor.R.id.login_btn);
		return next(MainActivity.class);
	}

	/** The seeded householder of room 1 in community 1 (verified). */
	protected static MainActivity signInResident() {
		return signIn("13800000001", "123456");
	}
}
