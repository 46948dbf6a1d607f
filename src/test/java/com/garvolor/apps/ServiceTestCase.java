package com.garvolor.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.SelectPhotoActivity;
import com.garvolor.apps.fragment.MyFragment;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the Home and property-service tests (issue 6). */
public abstract class ServiceTestCase extends AppTestCase {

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

	/** Taps the row at an adapter position of a list or grid, as a finger on that row would. */
	protected static void clickRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		settle();
	}

	/** The view of the shown fragment of a class in the main screen. */
	protected static View tab(MainActivity main, Class<? extends Fragment> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.isVisible()) {
				return f.getView();
			}
		}
		return null;
	}

	/** Opens the My tab and taps one of its rows. */
	protected static void myRow(MainActivity main, int id) {
		click(main, R.id.my_frameLayout);
		click(tab(main, MyFragment.class).findViewById(id));
	}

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
}
