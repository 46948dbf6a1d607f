/*
 * Drives the account screens end to end under Robolectric: tests start the app or the login
 * screen, type into fields, tap views and answer dialogs, then check both the screens and the rows
 * held by the backend helper. Replies arrive asynchronously, so they are awaited with waitUntil
 * rather than asserted at once. The static helpers at the end pick spinner items, confirm the
 * app's dialog, fill in the profile form and read live and user rows; AccountProfileTest imports
 * some of them.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.AddUserInfoActivity;
import com.garvolor.apps.activity.GuideActivity;
import com.garvolor.apps.activity.OtherRegActivity;
import com.garvolor.apps.activity.RegisterActivity;
import com.garvolor.apps.activity.UpdatePwdActivity;
import com.garvolor.apps.activity.UserAgreementActivity;
import com.garvolor.apps.util.LocalStorage;
import com.garvolor.apps.view.CustomDialog;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Account jobs: first run, automatic login, phone and QQ/WeChat login, registration, profile completion. */
public class AccountLoginTest extends AppTestCase {

	@Test
	public void guideLastPageLeadsToLoginAndTheNextStartSkipsTheGuide() {
		launchApp();
		GuideActivity guide = next(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
		// Moves to page index 2, the page the test treats as the last.
		pager.setCurrentItem(2);
		settle();
		View last = null;
		// ViewPager keeps neighbouring pages as children and their order need not follow page
		// positions, so the last page is found as the one whose background has a click listener.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.iv_bg).hasOnClickListeners()) {
				last = pager.getChildAt(i).findViewById(R.id.iv_bg);
			}
		}
		click(last);
		assertTrue(guide.isFinishing());
		assertEquals("登录", text(next(LoginActivity.class), R.id.title_text));

		// A second launch goes straight to the main screen, so the first-run state was stored when
		// the guide ended.
		launchApp();
		next(MainActivity.class);
	}

	@Test
	public void storedPhoneUserIsLoggedInAtStartAndARefusedLoginGoesToLogin() {
		MainActivity main = signIn("13800000002", "123456");
		assertEquals("[未认证]", text(myTab(main), R.id.user_status));
		// Changes the member's status in the backend; the relaunch below must log in by itself
		// with the stored credentials and show the new label.
		backend.verifyUser(2, 1);

		launchApp();
		main = next(MainActivity.class);
		assertEquals("[认证用户]", text(myTab(main), R.id.user_status));

		// 存储的密码已不对（如在别处改过）：服务器拒绝，回到登录页
		new LocalStorage(RuntimeEnvironment.getApplication()).putString("user_password", "654321");
		launchApp();
		next(LoginActivity.class);
	}

	@Test
	public void phoneLoginOpensMainSignedIn() {
		MainActivity main = signInResident();
		assertEquals("1", main.getIntent().getStringExtra("isReset"));
		View my = myTab(main);
		assertEquals("张业主", text(my, R.id.user_name));
		assertEquals("阳光花园", text(my, R.id.user_community));
		assertEquals("1栋1单元101号", text(my, R.id.user_room));
		assertEquals("[认证用户]", text(my, R.id.user_status));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		// The phone is checked before the password, and both empty cases give an immediate toast.
		LoginActivity login = toLogin();
		click(login, R.id.login_btn);
		assertEquals("请输入手机号码", lastToast());
		type(login, R.id.userphone_text, "13800000001");
		click(login, R.id.login_btn);
		assertEquals("请输入登录密码", lastToast());
		type(login, R.id.user_password_text, "000000");
		click(login, R.id.login_btn);
		// A wrong password for a known number is refused by the server, so the toast is waited
		// for.
		waitUntil("the refusal", () -> "您输入的用户名或密码不正确".equals(lastToast()));
		type(login, R.id.userphone_text, "13911112222");
		type(login, R.id.user_password_text, "123456");
		// The previous refusal has the same text; without the reset the wait below would pass at
		// once, before the second reply arrives.
		ShadowToast.reset();
		click(login, R.id.login_btn);
		waitUntil("the refusal of an unknown user", () -> "您输入的用户名或密码不正确".equals(lastToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqSignInBindsPhoneAndHouseThenTheNextStartLogsInThroughTheBinding() {
		LoginActivity login = toLogin();
		click(login, R.id.qq_login);
		OtherRegActivity reg = next(OtherRegActivity.class);
		assertEquals("QQ用户", text(reg, R.id.username_edit));
		type(reg, R.id.phone_edit, "13700000007");
		click(reg, R.id.sendcode_text);
		// The code is read back from the backend once the asynchronous send has stored it.
		waitUntil("the code", () -> backend.lastSmsCode("13700000007") != null);
		type(reg, R.id.sendcode_edit, backend.lastSmsCode("13700000007"));
		pick((Spinner) reg.findViewById(R.id.community_spinner), "翠湖小区");
		type(reg, R.id.building_edit, "1");
		type(reg, R.id.unit_edit, "1");
		type(reg, R.id.house_no_edit, "102");
		click(reg, R.id.type_radio_btn2);
		click(reg, R.id.add_btn);
		waitUntil("the binding", () -> reg.isFinishing());
		int id = backend.userId("13700000007");
		// The list itself is the failure message, so a wrong count shows the rows; house 102 of
		// building 1 unit 1 in the chosen community is room 9.
		assertEquals(lives(id).toString(), 1, lives(id).size());
		assertEquals("9", lives(id).get(0).getString("room_id"));

		// Hands the binding form's result to the login screen, which goes on to the main screen as
		// an unverified user.
		returnResult(login, reg);
		MainActivity main = next(MainActivity.class);
		assertEquals("翠湖小区", text(myTab(main), R.id.user_community));
		assertEquals("[未认证]", text(myTab(main), R.id.user_status));

		// Once the backend marks the user verified, a fresh launch logs in through the stored QQ
		// binding.
		backend.verifyUser(id, 1);
		launchApp();
		main = next(MainActivity.class);
		assertEquals("[认证用户]", text(myTab(main), R.id.user_status));

		// 退出后从“我的”用已绑定的 QQ 登录
		signOut(main);
		click(myTab(main).findViewById(R.id.tv_login));
		click(next(LoginActivity.class), R.id.qq_login);
		// The login screen opened from the My tab returns to the existing main screen through a
		// new intent, delivered here by hand.
		main.onNewIntent(nextIntent());
		assertEquals("翠湖小区", text(myTab(main), R.id.user_community));
	}

	@Test
	public void bindingAThirdPartyAccountNeedsTheHouseTheUserTypeAndTheRightCode() {
		LoginActivity login = toLogin();
		click(login, R.id.qq_login);
		final OtherRegActivity reg = next(OtherRegActivity.class);
		type(reg, R.id.phone_edit, "13700000007");
		click(reg, R.id.sendcode_text);
		waitUntil("the code", () -> backend.lastSmsCode("13700000007") != null);
		// Types a code that always differs from the sent one: a sent 000000 gets 111111, any other
		// code gets 000000.
		type(reg, R.id.sendcode_edit, "000000".equals(backend.lastSmsCode("13700000007")) ? "111111" : "000000");
		type(reg, R.id.building_edit, "1");
		type(reg, R.id.unit_edit, "1");
		// A missing house number and then a missing user type each give the same prompt, checked
		// right after the click.
		click(reg, R.id.add_btn);
		assertEquals("请完善您的居住信息，以便您能使用小区智能设施", lastToast());
		type(reg, R.id.house_no_edit, "102");
		click(reg, R.id.add_btn);
		assertEquals("请完善您的居住信息，以便您能使用小区智能设施", lastToast());
		click(reg, R.id.type_radio_btn1);
		click(reg, R.id.add_btn);
		waitUntil("the wrong code's refusal", () -> "非常抱歉，您的信息没有提交成功，请稍后再试".equals(lastToast()));
		assertFalse(reg.isFinishing());
		// After the refused code the phone has no user, reported as -1, and no binding rows exist.
		assertEquals(-1, backend.userId("13700000007"));
		assertTrue(backend.rows("binds").isEmpty());
	}

	@Test
	public void registerWithAnSmsCodeCompleteTheProfileAndLogIn() {
		LoginActivity login = toLogin();
		click(login, R.id.reg);
		final RegisterActivity reg = next(RegisterActivity.class);
		// Registration stays disabled until a code has been sent, so the test waits on the button
		// rather than on the backend.
		assertFalse(reg.findViewById(R.id.reg_btn).isEnabled());
		type(reg, R.id.phone_edit, "13900000009");
		click(reg, R.id.sendcode_text);
		waitUntil("the code to be sent", () -> reg.findViewById(R.id.reg_btn).isEnabled());
		type(reg, R.id.sendcode_edit, backend.lastSmsCode("13900000009"));
		type(reg, R.id.password_edit, "abc123");
		type(reg, R.id.confirm_password_edit, "abc123");
		click(reg, R.id.cbo_user_agreement);
		click(reg, R.id.reg_btn);
		AddUserInfoActivity add = next(AddUserInfoActivity.class);
		assertEquals("注册成功，请完善您的个人信息", lastToast());
		assertTrue(reg.isFinishing());
		int id = backend.userId("13900000009");
		// Submitting the profile without a name is refused first.
		click(add, R.id.add_btn);
		assertEquals("请输入真实姓名", lastToast());

		completeProfile(add, "王新");
		// Compares the whole live row apart from its generated id, so any extra or changed field
		// fails.
		assertEquals("[{\"community_id\":2,\"room_id\":9,\"user_id\":" + id + ",\"user_type\":\"2\"}]",
				strip(lives(id)));

		// The login screen is still open underneath, so the new account signs in from it with the
		// chosen password.
		type(login, R.id.userphone_text, "13900000009");
		type(login, R.id.user_password_text, "abc123");
		click(login, R.id.login_btn);
		View my = myTab(next(MainActivity.class));
		assertEquals("王新", text(my, R.id.user_name));
		assertEquals("1栋1单元102号", text(my, R.id.user_room));
	}

	@Test
	public void registerNeedsASentCodeTheAgreementMatchingPasswordsAndTheRightCode() {
		LoginActivity login = toLogin();
		click(login, R.id.reg);
		final RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.phone_edit, "13800000001");
		click(reg, R.id.sendcode_text);
		// An already registered number is refused when asking for a code, and the button stays
		// disabled.
		waitUntil("the refusal", () -> "该手机号已注册".equals(lastToast()));
		assertFalse(reg.findViewById(R.id.reg_btn).isEnabled());

		type(reg, R.id.phone_edit, "13900000010");
		click(reg, R.id.sendcode_text);
		waitUntil("the code to be sent", () -> reg.findViewById(R.id.reg_btn).isEnabled());
		type(reg, R.id.sendcode_edit, "000000".equals(backend.lastSmsCode("13900000010")) ? "111111" : "000000");
		type(reg, R.id.password_edit, "abc123");
		type(reg, R.id.confirm_password_edit, "abc124");
		// With passwords differing and the agreement unticked the agreement toast comes first, so
		// the agreement is checked before the passwords.
		click(reg, R.id.reg_btn);
		assertEquals("必须同意用户协议", lastToast());
		click(reg, R.id.cbo_user_agreement);
		click(reg, R.id.reg_btn);
		assertEquals("密码不一致", lastToast());
		type(reg, R.id.confirm_password_edit, "abc123");
		click(reg, R.id.reg_btn);
		// Only with matching passwords does the wrong code reach the server; the refusal creates
		// no user and leaves the button enabled for another try.
		waitUntil("the wrong code's refusal", () -> "非常抱歉，您的信息没有注册成功，请稍后再试".equals(lastToast()));
		assertEquals(-1, backend.userId("13900000010"));
		assertTrue(reg.findViewById(R.id.reg_btn).isEnabled());

		click(reg, R.id.tv_user_agreement);
		assertEquals("用户协议", text(next(UserAgreementActivity.class), R.id.title_text));
	}

	@Test
	public void thirdPartyUserWithoutAHouseCompletesTheProfileUnderItsOwnId() {
		UMSocialService.standInUid = "wx-new-1";
		LoginActivity login = toLogin();
		click(login, R.id.wx_login);
		OtherRegActivity reg = next(OtherRegActivity.class);
		type(reg, R.id.phone_edit, "13700000008");
		click(reg, R.id.sendcode_text);
		waitUntil("the code", () -> backend.lastSmsCode("13700000008") != null);
		type(reg, R.id.sendcode_edit, backend.lastSmsCode("13700000008"));
		type(reg, R.id.building_edit, "9");
		type(reg, R.id.unit_edit, "1");
		type(reg, R.id.house_no_edit, "901");
		click(reg, R.id.type_radio_btn1);
		click(reg, R.id.add_btn);
		waitUntil("the binding", () -> reg.isFinishing());
		int id = backend.userId("13700000008");
		// Removes the house just bound, so the next login finds no property; moveOut must return
		// true.
		assertTrue(backend.moveOut(id));

		// 绑定后登录：没有房产，去完善个人信息
		returnResult(login, reg);
		// Without a property, login shows a dialog whose positive button leads to profile
		// completion, with the bound phone already filled in.
		confirm();
		AddUserInfoActivity add = next(AddUserInfoActivity.class);
		assertEquals("13700000008", text(add, R.id.phone_edit));
		completeProfile(add, "赵微信");
		// Completion adds exactly one live row and saves the typed name in the user row.
		assertEquals(1, lives(id).size());
		assertEquals("赵微信", user(id).getString("user_name"));

		// 再次用微信登录时同样（授权后查询用户）
		backend.moveOut(id);
		click(login, R.id.wx_login);
		confirm();
		completeProfile(next(AddUserInfoActivity.class), "赵微信");
		// Still one row, because the earlier one was removed before this completion.
		assertEquals(1, lives(id).size());
	}

	@Test
	public void forgottenPasswordShowsTheCommunityPhone() {
		toLogin();
		// After toLogin, a new launch reaches the main screen with nobody signed in.
		MainActivity main = (MainActivity) launchAppTo(MainActivity.class);
		// The forgot-password text is checked only after community 1 has been stored.
		waitUntil("the visitor's community", () -> new LocalStorage(main).getInt("community_id", -1) == 1);
		click(myTab(main).findViewById(R.id.tv_login));
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.forget);
		final UpdatePwdActivity pwd = next(UpdatePwdActivity.class);
		waitUntil("the phone", () -> text(pwd, R.id.tv_msg).equals("如果您忘记密码，请联系我们的客服\n客服电话：010-88886666"));
	}

	// ---------------------------------------------------------------- helpers (AccountProfileTest uses them too)

	protected static Activity launchAppTo(Class<? extends Activity> cls) {
		launchApp();
		return next(cls);
	}

	/** Picks an item of a spinner once its list holds it (the lists load from the server). */
	protected static void pick(final Spinner spinner, final String item) {
		waitUntil("'" + item + "' in the list", () -> items(spinner).contains(item));
		// The index is looked up again after the wait, from the list as it then stands.
		spinner.setSelection(items(spinner).indexOf(item));
		// Runs pending work so the selection's effects, such as loading the next list, happen
		// before the caller goes on.
		settle();
	}

	protected static List<String> items(Spinner spinner) {
		List<String> l = new ArrayList<String>();
		// The adapter is checked on every pass; a spinner without one gives an empty list, so pick
		// keeps waiting.
		for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
			l.add(String.valueOf(spinner.getAdapter().getItem(i)));
		}
		return l;
	}

	/** Taps the positive button of the app's dialog once it shows (it may wait for a reply). */
	protected static void confirm() {
		// Requires both the app's dialog type and that it is showing, so an earlier or hidden
		// dialog is not clicked.
		waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		clickDialog(R.id.positiveButton);
	}

	/** AddUserInfo: 北京市 → 翠湖小区 → 1 栋 → 1 单元 → 102 (room 9), the name, submit; waits for it to close. */
	protected static void completeProfile(final AddUserInfoActivity add, String name) {
		final Spinner house = (Spinner) add.findViewById(R.id.house_spinner);
		// 默认选中第一项：北京市、阳光花园、1栋、1单元
		waitUntil("the rooms of 阳光花园 1-1", () -> items(house).equals(Arrays.asList("101", "102", "201")));
		pick((Spinner) add.findViewById(R.id.community_spinner), "翠湖小区");
		waitUntil("the rooms of 翠湖小区 1-1", () -> items(house).equals(Arrays.asList("101", "102")));
		assertEquals(Arrays.asList("北京市", "翠湖小区", "1", "1"), Arrays.asList(selected(add, R.id.city_spinner),
				selected(add, R.id.community_spinner), selected(add, R.id.building_spinner), selected(add, R.id.unit_spinner)));
		pick(house, "102");
		// Types the name only when the form does not already hold it, as when adding a property
		// for a known user.
		if (!name.equals(text(add, R.id.username_edit))) {
			type(add, R.id.username_edit, name);
		}
		click(add, R.id.add_btn);
		// The form finishes itself once the server accepts the profile.
		waitUntil("the profile to be sent", () -> add.isFinishing());
		assertEquals("您的信息已经提交成功，感谢您的使用", lastToast());
	}

	/**
	 * With nothing selected getSelectedItem is null, which becomes the string null here.
	 */
	private static String selected(Activity activity, int spinnerId) {
		return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
	}

	protected static List<JSONObject> lives(int userId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : backend.rows("lives")) {
			// fastjson's getIntValue reads a missing user_id as 0.
			if (r.getIntValue("user_id") == userId) {
				l.add(r);
			}
		}
		return l;
	}

	protected static JSONObject user(int userId) {
		// Returns the first users row with the id, or null if none matches.
		for (JSONObject r : backend.rows("users")) {
			if (r.getIntValue("user_id") == userId) {
				return r;
			}
		}
		return null;
	}

	/** Live rows without their generated id, as sorted JSON. */
	private static String strip(List<JSONObject> rows) {
		// Removes id from the row objects themselves, so the caller's list changes too.
		for (JSONObject r : rows) {
			r.remove("id");
		}
		// MapSortField sorts the keys, so the string does not depend on the order the backend
		// stored them in.
		return com.alibaba.fastjson.JSON.toJSONString(rows, com.alibaba.fastjson.serializer.SerializerFeature.MapSortField);
	}
}
