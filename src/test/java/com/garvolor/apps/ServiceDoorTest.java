/*
 * Exercises the door panel on the main screen, key applications from 钥匙管理 and the standalone
 * open-door screen, all against the backend replacement. Keys are applied for through the UI by
 * applyForUnitDoorKey and approved directly in the backend with approveKey. The app must then load
 * the key again, either by signing in anew or through reopenApp, which waits until the key reaches
 * the local database. held reads, by reflection, the main screen's door and key lists that the
 * panel is built from, so tests can wait on that data.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.LockKeyActivity;
import com.garvolor.apps.activity.OpenDoorActivity;
import com.garvolor.apps.entity.UserLockKey;
import com.garvolor.apps.util.DBUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** Door panel, door keys and the open-door screen. */
public class ServiceDoorTest extends AppTestCase {

	@Test
	public void doorPanelListsTheCommunityDoorsAndEnablesThoseWithAKey() {
		final MainActivity main = signInResident();
		applyForUnitDoorKey(main);
		backend.approveKey(backend.rows("keys").get(0).getIntValue("id"));
		// 退出时门禁面板清空，再从“我的”登录时载入本小区的门和用户的钥匙
		signOut(main);
		// Signing out empties both lists the panel draws from, so the sizes checked after login
		// prove a fresh load.
		waitUntil("no doors", () -> held(main, "lockClassesList").isEmpty() && held(main, "userLockKeyList").isEmpty());
		click(myTab(main).findViewById(R.id.tv_login));
		logIn(next(LoginActivity.class), "13800000001", "123456");
		// The intent started by the login screen is delivered by hand to the running main screen;
		// after that the test waits for four doors and one key.
		main.onNewIntent(nextIntent());
		waitUntil("the doors and the key", () -> held(main, "lockClassesList").size() == 4 && held(main, "userLockKeyList").size() == 1);
		click(main, R.id.unlock_btn);
		assertTrue(main.findViewById(R.id.unlock_layout).isShown());
		// 日期、每日一句，然后是本小区的门
		List<String> shown = texts(main.findViewById(R.id.content_layout));
		// The first three texts are the date and daily sentence lines. The last entry is the
		// placeholder note that follows the four doors.
		assertEquals(Arrays.asList("小区大门", "单元门", "停车场", "电梯", "开门设备安装中，敬请期待……"), shown.subList(3, shown.size()));
		ViewGroup doors = (ViewGroup) main.findViewById(R.id.lock_layout);
		boolean[] enabled = new boolean[4];
		for (int i = 0; i < enabled.length; i++) {
			enabled[i] = ((ViewGroup) doors.getChildAt(i)).getChildAt(0).isEnabled();
		}
		// Only the second door, 单元门, has the approved key, so it alone is enabled.
		assertTrue(Arrays.equals(new boolean[] { false, true, false, false }, enabled));
		// Tapping the enabled door brings up the unlock status text.
		click(((ViewGroup) doors.getChildAt(1)).getChildAt(0));
		assertTrue(main.findViewById(R.id.unlock_status_text).isShown());

		click(main, R.id.unlock2_btn);
		final View panel = main.findViewById(R.id.unlock_layout);
		waitUntil("the panel closed", () -> !panel.isShown());
	}

	@Test
	public void residentAppliesForADoorKeyAndSeesItOnceApproved() {
		MainActivity main = signInResident();
		ListView keys = applyForUnitDoorKey(main);
		assertEquals("申请已提交，请等待物业审核", lastToast());
		assertEquals(Arrays.asList("小区大门", "未申请或已过有效期", "申请", "单元门", "未申请或已过有效期", "申请"), texts(keys).subList(0, 6));
		assertEquals(0, backend.rows("keys").get(0).getIntValue("status"));
		// The new key is pending with status 0, and lock_classes 2 matches the 单元门 row it was
		// applied from.
		assertEquals(2, backend.rows("keys").get(0).getIntValue("lock_classes"));
		// 审核中的钥匙不能再申请
		click(keys.getChildAt(1).findViewById(R.id.apply_btn));
		clickDialog(R.id.positiveButton);
		waitUntil("the refusal", () -> "您已申请过该钥匙".equals(lastToast()));
		assertEquals(1, backend.rows("keys").size());

		backend.approveKey(backend.rows("keys").get(0).getIntValue("id"));
		main = reopenApp();
		myRow(main, R.id.lockkey_layout);
		final ListView approved = (ListView) next(LockKeyActivity.class).findViewById(R.id.key_listview);
		waitUntil("the key list", () -> !texts(approved).isEmpty());
		View row = approved.getChildAt(1);
		assertEquals("有效期：" + backend.rows("keys").get(0).getString("validity_date"), text(row, R.id.validity_date));
		// Once the key is approved, the 单元门 row's apply button is disabled, while the 小区大门 row,
		// never applied for, stays enabled.
		assertFalse(row.findViewById(R.id.apply_btn).isEnabled());
		assertTrue(approved.getChildAt(0).findViewById(R.id.apply_btn).isEnabled());
	}

	@Test
	public void openDoorScreenOpensAndClosesWhenStarted() {
		signInResident();
		final OpenDoorActivity door = start(OpenDoorActivity.class, new Intent());
		waitUntil("the door panel open", () -> texts(door).contains("一键开门"));
		click(door, R.id.opendoor_btn);
		waitUntil("the screen closed", door::isFinishing);
		assertFalse(door.findViewById(R.id.content_layout).isShown());
	}

	/** My → 钥匙管理 → 申请 on the 单元门 row → 确定; returns the key list. */
	private static ListView applyForUnitDoorKey(MainActivity main) {
		myRow(main, R.id.lockkey_layout);
		final ListView keys = (ListView) next(LockKeyActivity.class).findViewById(R.id.key_listview);
		waitUntil("the key list", () -> !texts(keys).isEmpty());
		// Row 1 is the 单元门 key; index 1 of the dialog texts is the confirmation message.
		click(keys.getChildAt(1).findViewById(R.id.apply_btn));
		assertEquals("您确认要申请单元门的钥匙吗？", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));
		clickDialog(R.id.positiveButton);
		// Waits for any toast, success or refusal, so callers check its text themselves.
		waitUntil("the application answered", () -> lastToast() != null);
		return keys;
	}

	/** The main screen's lockClassesList or userLockKeyList, which its door panel shows. */
	private static List<?> held(MainActivity main, String field) {
		return ReflectionHelpers.getField(main, field);
	}

	/** The user opens the app again: it signs in by itself and the main screen loads the doors and keys. */
	private static MainActivity reopenApp() {
		launchApp();
		final MainActivity main = next(MainActivity.class);
		// Waits on the local UserLockKey table rather than on the screen; the count of 1 matches
		// the single key approved by the caller.
		waitUntil("the user's keys", () -> new DBUtil(main).findAll(UserLockKey.class).size() == 1);
		return main;
	}
}
