/*
 * Drives the resident's car screens end to end through the UI and checks each step both on screen
 * and in the backend's plates table. Each test signs in, opens My → my cars, and reaches the
 * editor either through the header's right button (new car) or by tapping a row (edit). When the
 * editor finishes, returnResult hands its result back to the car list, and the test then waits for
 * the list to show the change. The save helper fills both fields and taps submit, and dialogTexts
 * reads the newest dialog, so every dialog check must come after the tap that opens that dialog.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.MyCarActivity;
import com.garvolor.apps.activity.MyCarUpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** My cars and parking applications. */
public class ServiceCarTest extends AppTestCase {

	@Test
	public void residentAddsEditsAppliesForParkingAndDeletesACar() {
		MainActivity main = signInResident();
		myRow(main, R.id.mycar_layout);
		MyCarActivity cars = next(MyCarActivity.class);
		final ListView list = listOf(cars, R.id.lv_mycar);
		waitUntil("no cars yet", () -> texts(cars).contains("未查询到您的车辆信息。"));

		click(cars, R.id.rightButton);
		MyCarUpdateActivity editor = next(MyCarUpdateActivity.class);
		assertEquals("新增车辆", text(editor, R.id.title_text));
		save(editor, "京A12345", "大众");
		waitUntil("the car added", editor::isFinishing);
		assertEquals("车辆添加成功！", lastToast());
		returnResult(cars, editor);
		// A row's texts are the plate and the action button label, so 申请入库 means the car has not
		// yet been applied for parking.
		waitUntil("the new car", () -> texts(list).equals(Arrays.asList("京A12345", "申请入库")));

		// Row 1 is the single car; an editor opened from a row is in edit mode and is prefilled
		// with the saved plate and description.
		clickRow(list, 1);
		editor = next(MyCarUpdateActivity.class);
		assertEquals(Arrays.asList("编辑车辆信息", "京A12345", "大众"), Arrays.asList(text(editor, R.id.title_text),
				text(editor, R.id.edt_car_number), text(editor, R.id.edt_car_info)));
		save(editor, "京B54321", "大众 白色");
		waitUntil("the car saved", editor::isFinishing);
		assertEquals("车辆信息修改成功！", lastToast());
		returnResult(cars, editor);
		waitUntil("the edited car", () -> texts(list).equals(Arrays.asList("京B54321", "申请入库")));

		// 申请入库，再取消申请
		click(list.getChildAt(1).findViewById(R.id.tv_apply));
		// Index 1 of the dialog texts is the message line; it names the edited plate, which shows
		// the row holds the latest data.
		assertEquals("确定京B54321申请入库吗？", dialogTexts().get(1));
		clickDialog(R.id.positiveButton);
		waitUntil("the application", () -> dialogTexts().contains("申请成功！"));
		// A second positive tap closes the success dialog before the list is checked.
		clickDialog(R.id.positiveButton);
		waitUntil("the cancel button", () -> texts(list).equals(Arrays.asList("京B54321", "取消申请")));
		// The same button both applies and cancels: is_parking becomes "1" after the application
		// and "0" after the cancellation.
		assertEquals("1", backend.rows("plates").get(0).getString("is_parking"));
		click(list.getChildAt(1).findViewById(R.id.tv_apply));
		clickDialog(R.id.positiveButton);
		waitUntil("the cancellation", () -> dialogTexts().contains("取消成功！"));
		clickDialog(R.id.positiveButton);
		waitUntil("the apply button", () -> texts(list).equals(Arrays.asList("京B54321", "申请入库")));
		assertEquals("0", backend.rows("plates").get(0).getString("is_parking"));

		clickRow(list, 1);
		editor = next(MyCarUpdateActivity.class);
		// In edit mode the header's right button deletes the car, after a confirmation dialog.
		click(editor, R.id.rightButton);
		clickDialog(R.id.positiveButton);
		waitUntil("the car deleted", editor::isFinishing);
		assertEquals("车辆信息已删除！", lastToast());
		returnResult(cars, editor);
		waitUntil("no cars again", () -> texts(cars).contains("未查询到您的车辆信息。"));
		assertTrue(backend.rows("plates").isEmpty());
	}

	@Test
	public void plateMustBeAChineseCharacterACapitalAndFiveCapitalsOrDigits() {
		MainActivity main = signInResident();
		myRow(main, R.id.mycar_layout);
		MyCarActivity cars = next(MyCarActivity.class);
		click(cars, R.id.rightButton);
		MyCarUpdateActivity editor = next(MyCarUpdateActivity.class);
		// The empty input gets its own message. Each other case breaks one rule: a lowercase
		// letter, four or six trailing characters, no leading Chinese character, or a trailing
		// space.
		for (String bad : new String[] { "", "京a12345", "京A1234", "京A123456", "AA12345", "京A1234 " }) {
			save(editor, bad, "");
			assertEquals(bad.isEmpty() ? "请填写车牌号" : "车牌号填写格式不正确", lastToast());
			assertFalse(editor.isFinishing());
		}
		assertTrue(backend.rows("plates").isEmpty());
		// Capitals and digits may mix after the first capital, so Z8Y7 passes.
		save(editor, "沪C9Z8Y7", "");
		waitUntil("the car added", editor::isFinishing);

		// 已登记的车牌，服务器拒绝，编辑页留着
		returnResult(cars, editor);
		click(cars, R.id.rightButton);
		editor = next(MyCarUpdateActivity.class);
		// The plate passes local checks, but the server refuses a duplicate plate; the editor
		// stays open and the table still holds one row.
		save(editor, "沪C9Z8Y7", "");
		waitUntil("the refusal", () -> "该车牌已登记".equals(lastToast()));
		assertFalse(editor.isFinishing());
		assertEquals(1, backend.rows("plates").size());
	}

	/** Types a plate and a description into the editor and taps its submit button. */
	private static void save(MyCarUpdateActivity editor, String plate, String brand) {
		typeInto(editor, R.id.edt_car_number, plate);
		type(editor, R.id.edt_car_info, brand);
		click(editor, R.id.tv_submit);
	}

	/**
	 * Reads the texts of the most recently shown dialog, so call it only after the tap that opens
	 * that dialog.
	 */
	private static java.util.List<String> dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
