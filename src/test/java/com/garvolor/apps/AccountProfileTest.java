/*
 * Exercises a signed-in user's own screens: profile and birthday, avatar choice, cropping and
 * upload, house number editing, logout, the property list, deciding on household members and
 * clearing the image cache. Tests walk from the My tab into each screen, act through clicks,
 * typing and dialogs, then check screen text, backend user and live rows, local storage and cached
 * files. Screens started for a result are run by hand: the test captures the started intent,
 * starts that activity itself and hands its result back.
 */
package com.garvolor.apps;

import static com.garvolor.apps.AccountLoginTest.completeProfile;
import static com.garvolor.apps.AccountLoginTest.lives;
import static com.garvolor.apps.AccountLoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.AddUserInfoActivity;
import com.garvolor.apps.activity.AlertDialog;
import com.garvolor.apps.activity.HeadCutActivity;
import com.garvolor.apps.activity.MyAuthenticationActivity;
import com.garvolor.apps.activity.MyHousePropertyActivity;
import com.garvolor.apps.activity.SelectPhotoActivity;
import com.garvolor.apps.activity.SettingActivity;
import com.garvolor.apps.activity.UserInfoActivity;
import com.garvolor.apps.entity.UserInfo;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.DBUtil;
import com.garvolor.apps.util.LocalStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Profile jobs: my profile, birthday, avatar, house number, logout, properties, household members, settings. */
public class AccountProfileTest extends AppTestCase {

	@Test
	public void profileShowsTheUserAndTheBirthdayCanBeChanged() {
		UserInfoActivity info = userInfo(signInResident());
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(
				Arrays.asList("[认证用户]", "张业主", "13800000001", "1980-05-01", "1号楼1单元101室")));
		// The field opens a date dialog, and the test sets the date on its DatePicker directly.
		click(info, R.id.appointment_time_edit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class)).updateDate(1990, 2, 7);
		// DatePicker months start at 0, so month index 2 shows as 03 on screen and in the stored
		// birthday.
		clickDialog(R.id.positiveButton);
		waitUntil("the new birthday", () -> "1990年03月07日".equals(text(info, R.id.appointment_time_edit)));
		assertEquals("1990-03-07", user(1).getString("user_birthday"));
	}

	@Test
	public void newAvatarIsCroppedUploadedAndShownInProfileAndOnTheMyTab() throws Exception {
		// Puts exactly one picture in the public pictures folder, so the photo grid has a single
		// entry to choose.
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
		picture.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x3366cc);
		ImageIO.write(image, "png", picture);

		MainActivity main = signIn("13800000002", "123456");
		final UserInfoActivity info = userInfo(main);
		final ImageView head = (ImageView) info.findViewById(R.id.head_image);
		Drawable before = head.getDrawable();
		click(info, R.id.llyt_user_icon);
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(2, request.requestCode);
		assertEquals(0, request.intent.getIntExtra("mode", -1));
		// The picker is started by hand from the captured request intent.
		SelectPhotoActivity select = start(SelectPhotoActivity.class, request.intent);
		final GridView grid = (GridView) select.findViewById(R.id.photo_gridview);
		waitUntil("the picture in the grid", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		settle();
		assertTrue(select.isFinishing());
		Intent crop = nextIntent();
		// FORWARD_RESULT sends the crop screen's result past the finished picker to the profile
		// screen.
		assertTrue((crop.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		final HeadCutActivity cut = start(HeadCutActivity.class, crop);
		click(cut, R.id.submit_btn);
		waitUntil("the upload", () -> cut.isFinishing());
		assertEquals("修改成功！", lastToast());
		String icon = user(2).getString("user_icon");
		// The stored icon is a URL under the backend's files path.
		assertTrue(icon, icon.startsWith(backend.baseUrl() + "files/"));
		String filePath = shadowOf(cut).getResultIntent().getStringExtra("filePath");
		assertTrue(new File(filePath).isFile());

		// 裁剪页的结果经选图页转交给个人信息页，回到个人信息页时重新下载头像
		shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
		// Returning to the profile reloads the avatar; a different Drawable object shows the
		// reload happened.
		comeBackTo(info);
		waitUntil("the new avatar in the profile", () -> head.getDrawable() != before);

		info.finish();
		// The My tab reloads on resume too, and the avatar is cached under the user id, here 2.png
		// for user 2.
		final ImageView myHead = (ImageView) myTab(main).findViewById(R.id.head_image);
		Drawable myBefore = myHead.getDrawable();
		comeBackTo(main);
		waitUntil("the new avatar on the My tab", () -> myHead.getDrawable() != myBefore);
		assertTrue(new File(Constants.USER_CACHE + "2.png").length() > 0);
	}

	@Test
	public void houseNumberEditorChangesTheHouseAndTheProfileRow() {
		MainActivity main = signInResident();
		final UserInfoActivity info = userInfo(main);
		click(info, R.id.llyt_house_num);
		ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		final AlertDialog editor = start(AlertDialog.class, request.intent);
		assertEquals("编辑门牌号", text(editor, R.id.title));
		assertEquals("1", text(editor, R.id.edt_house_building));
		assertEquals("101", text(editor, R.id.edt_house_no));
		// An empty house number is refused with a toast checked right after the click.
		type(editor, R.id.edt_house_no, "");
		click(editor, R.id.positiveButton);
		assertEquals("门牌号不能为空！", lastToast());
		type(editor, R.id.edt_house_building, "2");
		type(editor, R.id.edt_house_no, "102");
		click(editor, R.id.positiveButton);
		waitUntil("the house to be saved", () -> editor.isFinishing());
		// Building 2, unit 1, house 102 is room 7 in the backend.
		assertEquals("7", lives(1).get(0).getString("room_id"));

		// The profile shows the address as 号楼…室 while the My tab uses 栋…号; both must follow the
		// change, including after reopening the profile.
		returnResult(info, editor);
		assertEquals("2号楼1单元102室", text(info, R.id.user_addr));
		info.finish();
		assertEquals("2号楼1单元102室", text(userInfo(main), R.id.user_addr));
		comeBackTo(main);
		assertEquals("2栋1单元102号", text(myTab(main), R.id.user_room));
	}

	@Test
	public void logoutClearsTheUserAndLeavesMainLoggedOut() {
		MainActivity main = signInResident();
		UserInfoActivity info = userInfo(main);
		click(info, R.id.logoutButton);
		// Cancelling the logout dialog keeps the profile screen open.
		clickDialog(R.id.negativeButton);
		assertFalse(info.isFinishing());
		click(info, R.id.logoutButton);
		clickDialog(R.id.positiveButton);
		// Confirming starts the main screen with isReset 1, after the stored UserInfo rows and the
		// stored user id are gone.
		Intent intent = nextIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("isReset"));
		assertTrue(new DBUtil(main).findAll(UserInfo.class).isEmpty());
		assertEquals("", new LocalStorage(main).getString("user_id", ""));

		// The intent is delivered to the existing main screen by hand; its My tab must then show
		// only the login area.
		main.onNewIntent(intent);
		settle();
		View my = myTab(main);
		assertTrue(my.findViewById(R.id.login_layout).isShown());
		assertFalse(my.findViewById(R.id.title_layout).isShown());
		assertFalse(my.findViewById(R.id.user_house_layout).isShown());
	}

	@Test
	public void myPropertiesListAndAnotherPropertyIsAdded() {
		MainActivity main = signInResident();
		click(myTab(main).findViewById(R.id.user_house_layout));
		final MyHousePropertyActivity houses = next(MyHousePropertyActivity.class);
		final ListView list = (ListView) houses.findViewById(R.id.list_content);
		// Waits because the list fills from the server.
		waitUntil("my property", () -> texts(list).containsAll(Arrays.asList("小区：阳光花园", "地址：1栋1单元101号")));
		click(houses, R.id.tv_add_house_property);
		AddUserInfoActivity add = next(AddUserInfoActivity.class);
		assertEquals("添加房产", text(add, R.id.title_text));
		// Adding a property reuses the profile form with its own title and the user's name
		// prefilled, which completeProfile leaves as it is.
		assertEquals("张业主", text(add, R.id.username_edit));
		completeProfile(add, "张业主");
		assertEquals(2, lives(1).size());

		// Coming back to the list reloads it with both properties.
		comeBackTo(houses);
		waitUntil("both properties", () -> texts(list).containsAll(Arrays.asList("小区：阳光花园", "小区：翠湖小区", "地址：1栋1单元102号")));
	}

	@Test
	public void householderApprovesAMember() {
		MainActivity main = signInResident();
		click(myTab(main).findViewById(R.id.user_authentication_layout));
		MyAuthenticationActivity auth = next(MyAuthenticationActivity.class);
		final ListView list = (ListView) auth.findViewById(R.id.list_content);
		// The householder sees one pending member: name, phone and the unverified label.
		waitUntil("the member", () -> texts(list).equals(Arrays.asList("姓名：李租户", "电话：13800000002", "未认证")));
		click(list.getChildAt(0).findViewById(R.id.tv_authentication));
		// The positive button approves, which sets the member's status to 1.
		clickDialog(R.id.positiveButton);
		waitUntil("the approval", () -> texts(list).contains("已认证"));
		assertEquals("操作成功", lastToast());
		assertEquals(1, user(2).getIntValue("user_status"));
	}

	@Test
	public void rejectedMemberIsShownSoAndOnlyPendingMembersCanBeDecided() {
		View member = myTab(signIn("13800000002", "123456"));
		// As a member, the authentication entry is hidden while the property entry shows.
		assertFalse(member.findViewById(R.id.user_authentication_layout).isShown());
		assertTrue(member.findViewById(R.id.user_house_layout).isShown());

		// The householder then signs in again from a new login screen.
		MainActivity main = signInResidentAgainOnMain();
		click(myTab(main).findViewById(R.id.user_authentication_layout));
		MyAuthenticationActivity auth = next(MyAuthenticationActivity.class);
		final ListView list = (ListView) auth.findViewById(R.id.list_content);
		waitUntil("the member", () -> texts(list).contains("未认证"));
		click(list.getChildAt(0).findViewById(R.id.tv_authentication));
		// The negative button rejects, which sets the status to 2.
		clickDialog(R.id.negativeButton);
		waitUntil("the rejection", () -> texts(list).contains("认证未通过"));
		assertEquals(2, user(2).getIntValue("user_status"));
		// A decided member opens no new dialog: the latest dialog stays the rejection one.
		Dialog last = ShadowDialog.getLatestDialog();
		click(list.getChildAt(0).findViewById(R.id.tv_authentication));
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void settingsClearTheImageCache() {
		MainActivity main = signInResident();
		final File avatar = new File(Constants.USER_CACHE + "1.png");
		// The avatar file appears in the cache after sign-in, so the test waits before clearing.
		waitUntil("the cached avatar", () -> avatar.isFile());
		click(myTab(main).findViewById(R.id.setting_layout));
		SettingActivity setting = next(SettingActivity.class);
		assertEquals("设置", text(setting, R.id.title_text));
		click(setting, R.id.clearcache_layout);
		clickDialog(R.id.negativeButton);
		assertTrue(avatar.isFile());
		click(setting, R.id.clearcache_layout);
		clickDialog(R.id.positiveButton);
		assertEquals("缓存已清除", lastToast());
		// Clearing deletes the cached files but keeps the cache directory.
		assertFalse(avatar.exists());
		assertTrue(new File(Constants.USER_CACHE).isDirectory());
	}

	// ---------------------------------------------------------------- helpers

	/** My tab → 个人信息管理. */
	private static UserInfoActivity userInfo(MainActivity main) {
		click(myTab(main).findViewById(R.id.userinfo_layout));
		return next(UserInfoActivity.class);
	}

	/** The resident logs in again from a new login screen (the install is not fresh any more). */
	private static MainActivity signInResidentAgainOnMain() {
		// Starts a new login screen from an empty intent rather than relaunching the app.
		logIn(start(LoginActivity.class, new Intent()), "13800000001", "123456");
		return next(MainActivity.class);
	}
}
