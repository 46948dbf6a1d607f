package com.garvolor.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.GuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's run command (README), not part of the test run: starts the backend replacement and launches
 * SplashActivity with Robolectric as the Android host, follows each activity the app starts, prints each
 * screen's visible text and saves a PNG of it under target/screens/. On the guide it taps the way out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestCase {

	@Test
	public void run() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity screen = launchApp();
		for (int n = 1; screen != null; n++) {
			settle();
			show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			if (screen instanceof GuideActivity) {
				click(screen, R.id.llyt_over);
			}
			screen = follow();
		}
	}

	/** The next activity the app starts within a few seconds, created and shown; null when none does. */
	private static Activity follow() throws Exception {
		for (int i = 0; i < 60; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			}
			settle();
		}
		return null;
	}

	private static void show(Activity screen, File png) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " " + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + png);
	}
}
