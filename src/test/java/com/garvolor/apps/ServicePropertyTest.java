/*
 * Covers the property services reached from the home tab: community notices, complaints and
 * repairs. Each is filed through its form and then followed through the My tab lists and detail
 * screens. Status changes are set directly in the backend with setComplaintStatus and
 * setRepairStatus between steps, and detail screens are reopened to see them. Tests that attach an
 * image call photo first, before pickPhoto is used on the form. fileRepair and openRepair wrap the
 * repair form and the repair record so a test can walk one repair through its statuses.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.ComplaintActivity;
import com.garvolor.apps.activity.ComplaintInfoActivity;
import com.garvolor.apps.activity.ComplaintListActivity;
import com.garvolor.apps.activity.NoticeActivity;
import com.garvolor.apps.activity.RepairActivity;
import com.garvolor.apps.activity.RepairInfoActivity;
import com.garvolor.apps.activity.RepairListActivity;
import com.garvolor.apps.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Property notices, complaints and repairs from the home page. */
public class ServicePropertyTest extends AppTestCase {

	@Test
	public void residentReadsTheCommunityNotices() {
		MainActivity main = signInResident();
		click(tab(main, HomeFragment.class).findViewById(R.id.notice_btn));
		NoticeActivity notices = next(NoticeActivity.class);
		final ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		waitUntil("the notices", () -> !texts(list).isEmpty());
		// 本小区和全部小区的公告，新的在前，未读的有 "1"
		assertEquals(Arrays.asList("电梯年检", "1", "停水通知", "1", "物业费缴纳提醒", "1"), texts(list));

		clickRow(list, 0);
		assertEquals(Arrays.asList("公告", "电梯年检", "2号楼电梯将于下周一进行年检，届时暂停使用半天。", "2025-06-02 09:00:00", "确定", "取消"),
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// Opening a notice marks it read: its "1" disappears from the list while the dialog is
		// still open.
		waitUntil("the notice marked read", () -> !texts(list).get(1).equals("1"));
		clickDialog(R.id.positiveButton);

		// 已读状态保存在服务器上
		click(tab(main, HomeFragment.class).findViewById(R.id.notice_btn));
		final ListView again = (ListView) next(NoticeActivity.class).findViewById(R.id.notice_listview);
		waitUntil("the notices again", () -> !texts(again).isEmpty());
		// Only the opened notice lost its marker; the other two still show "1".
		assertEquals(Arrays.asList("电梯年检", "停水通知", "1", "物业费缴纳提醒", "1"), texts(again));
	}

	@Test
	public void residentFilesAComplaintWithAPhotoAndReviewsIt() throws Exception {
		photo("complaint.png");
		MainActivity main = signInResident();
		click(tab(main, HomeFragment.class).findViewById(R.id.complaint_btn));
		final ComplaintActivity form = next(ComplaintActivity.class);
		// The emergency phone fills in after the form opens, so the test waits for it before using
		// the form.
		waitUntil("the emergency phone", () -> "紧急联系方式：010-88886666".equals(text(form, R.id.tv_contact_phone)));
		// radio_btn3 gives complaint_type 3, which the detail screen later shows as 投诉类型：噪音.
		click(form, R.id.radio_btn3);
		type(form, R.id.complaint_content, "楼上每天深夜装修，噪音很大");
		pickPhoto(form, R.id.complaint_image1);
		click(form, R.id.submit_btn);
		waitUntil("the complaint sent", form::isFinishing);
		assertEquals("您的投诉已经提交成功，感谢您提供宝贵意见", lastToast());
		JSONObject row = backend.rows("complaints").get(0);
		assertEquals(3, row.getIntValue("complaint_type"));
		assertEquals(1, row.getIntValue("community_id"));
		// The attached photo is stored as a URL containing /files/.
		assertTrue(row.getString("complaint_url").contains("/files/"));

		// Status 3 with a result text is shown by the detail screen as handled, with that text as
		// the handling result.
		backend.setComplaintStatus(row.getIntValue("complaint_id"), 3, "已与楼上住户沟通");
		myRow(main, R.id.complaint_layout);
		ComplaintListActivity mine = next(ComplaintListActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.complaint_listview);
		waitUntil("my complaints", () -> texts(list).equals(Arrays.asList("楼上每天深夜装修，噪音很大")));
		clickRow(list, 0);
		ComplaintInfoActivity info = next(ComplaintInfoActivity.class);
		List<String> shown = texts(info);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("投诉类型：噪音", "楼上每天深夜装修，噪音很大",
				"当前状态：您的投诉已经处理完成", "处理结果：已与楼上住户沟通")));
	}

	@Test
	public void residentRequestsARepairAndRatesItOnceDone() throws Exception {
		photo("repair.png");
		MainActivity main = signInResident();
		RepairActivity form = fileRepair(main, "厨房水管漏水");
		assertEquals("您的报修已经提交成功，感谢您的使用", lastToast());
		assertEquals("1号楼1单元101室", text(form, R.id.house_addr_text));
		// The picked date and time, 2027-03-18 09:05, appear in the form and are sent as
		// begin_time with seconds added.
		assertEquals("2027-03-18 09:05:00", text(form, R.id.appointment_time_edit));
		JSONObject row = backend.rows("repairs").get(0);
		assertEquals("2027-03-18 09:05:00", row.getString("begin_time"));
		assertEquals("0", row.getString("is_rubbish"));
		assertTrue(row.getString("picture_url").contains("/files/"));

		backend.setRepairStatus(row.getIntValue("repair_id"), 3);
		RepairInfoActivity info = openRepair(main, "厨房水管漏水");
		// At status 3 the detail screen shows the assigned worker, the finished state and the
		// rating prompt, with the appointment shown without seconds.
		assertTrue(texts(info).containsAll(Arrays.asList("预约时间：2027-03-18 09:05", "已分配维修人员（王师傅13900000001）", "维修完成",
				"请您对本次服务进行评价")));
		((RatingBar) info.findViewById(R.id.ratingBar)).setRating(4);
		type(info, R.id.evaluate_content, "师傅很专业");
		click(info, R.id.submit_btn);
		waitUntil("the rating sent", info::isFinishing);
		assertEquals("您的评价已成功提交", lastToast());
		// A 4-star rating is stored as comment_level 8, twice the stars, and submitting it moves
		// the repair to status 4.
		assertEquals(8, backend.rows("repair_comments").get(0).getIntValue("comment_level"));
		assertEquals(4, backend.rows("repairs").get(0).getIntValue("status"));
	}

	@Test
	public void repairProgressFollowsTheOperatorAndOnlyAFinishedRepairIsRatedOnce() throws Exception {
		photo("repair.png");
		MainActivity main = signInResident();
		fileRepair(main, "卫生间灯不亮");
		int id = backend.rows("repairs").get(0).getIntValue("repair_id");
		RepairInfoActivity info = openRepair(main, "卫生间灯不亮");
		// A new repair is still waiting for a worker, and its submit button stays disabled until
		// the repair is finished.
		assertTrue(texts(info).containsAll(Arrays.asList("您的报修已经申请成功", "正在分配维修人员，请稍候……")));
		assertFalse(info.findViewById(R.id.submit_btn).isEnabled());

		backend.setRepairStatus(id, 2);
		info = openRepair(main, "卫生间灯不亮");
		// At status 2 a worker is assigned and the repair is in progress; rating is still not
		// possible.
		assertTrue(texts(info).containsAll(Arrays.asList("已分配维修人员（王师傅:13900000001）", "维修人员维修中……")));
		assertFalse(info.findViewById(R.id.submit_btn).isEnabled());

		backend.setRepairStatus(id, 3);
		info = openRepair(main, "卫生间灯不亮");
		// Submitting without any stars is refused with a toast, and the button stays enabled.
		click(info, R.id.submit_btn);
		assertEquals("请对本次服务进行评分，谢谢", lastToast());
		assertTrue(info.findViewById(R.id.submit_btn).isEnabled());
		((RatingBar) info.findViewById(R.id.ratingBar)).setRating(5);
		click(info, R.id.submit_btn);
		waitUntil("the rating sent", info::isFinishing);

		// 已评价：显示分数，不能再评价
		final RepairInfoActivity rated = openRepair(main, "卫生间灯不亮");
		// The 5 stars given above are shown as 10分; afterwards the rating bar is hidden, the
		// button is disabled and the server holds a single comment row.
		waitUntil("the rating shown", () -> texts(rated).contains("10分"));
		assertTrue(texts(rated).contains("评价完成"));
		assertFalse(rated.findViewById(R.id.ratingBar).isShown());
		assertFalse(rated.findViewById(R.id.submit_btn).isEnabled());
		assertEquals(1, backend.rows("repair_comments").size());
	}

	@Test
	public void complaintAndRepairFormsCheckTheirFieldsInOrder() {
		MainActivity main = signInResident();
		View home = tab(main, HomeFragment.class);
		click(home.findViewById(R.id.complaint_btn));
		ComplaintActivity complaint = next(ComplaintActivity.class);
		type(complaint, R.id.complaint_content, "垃圾没有及时清运");
		click(complaint, R.id.submit_btn);
		// The complaint form checks the type first, so content alone gets the type message.
		assertEquals("请选择投诉类型", lastToast());
		click(complaint, R.id.radio_btn9);
		// A single space counts as empty content.
		type(complaint, R.id.complaint_content, " ");
		click(complaint, R.id.submit_btn);
		assertEquals("请填写您要投诉的问题描述", lastToast());

		// 报修：先查预约时间，再查内容，最后要有照片
		click(home.findViewById(R.id.repair_btn));
		RepairActivity repair = next(RepairActivity.class);
		type(repair, R.id.repair_content, "门锁坏了");
		click(repair, R.id.submit_btn);
		assertEquals("请填写预约的上门时间", lastToast());
		click(repair, R.id.appointment_time_edit);
		// Two positive taps accept the date dialog and then the time dialog with their default
		// values.
		clickDialog(R.id.positiveButton);
		clickDialog(R.id.positiveButton);
		// With a time set, empty content is the next failure, and after that a missing photo.
		type(repair, R.id.repair_content, "");
		click(repair, R.id.submit_btn);
		assertEquals("请填写报修的内容", lastToast());
		type(repair, R.id.repair_content, "门锁坏了");
		click(repair, R.id.submit_btn);
		assertEquals("请拍照上传", lastToast());
		assertFalse(complaint.isFinishing() || repair.isFinishing());
		// No failed submission reaches the backend.
		assertTrue(backend.rows("complaints").isEmpty() && backend.rows("repairs").isEmpty());
	}

	/** Home → 报修: booked for 2027-03-18 09:05, the content, 有垃圾 ticked, one photo; submits and waits until sent. */
	private static RepairActivity fileRepair(MainActivity main, String content) {
		click(tab(main, HomeFragment.class).findViewById(R.id.repair_btn));
		RepairActivity form = next(RepairActivity.class);
		// The appointment field opens a date dialog and then a time dialog. DatePicker months are
		// zero-based, so month 2 on the next line is March.
		click(form, R.id.appointment_time_edit);
		((DatePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class)).updateDate(2027, 2, 18);
		clickDialog(R.id.positiveButton); // 日期
		// The time dialog replaces the date dialog, so the latest dialog is looked up again.
		TimePicker time = (TimePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
		time.setHour(9);
		time.setMinute(5);
		clickDialog(R.id.positiveButton); // 时间
		type(form, R.id.repair_content, content);
		click(form, R.id.rubbish_check);
		pickPhoto(form, R.id.repair_image1);
		click(form, R.id.submit_btn);
		// The form finishes only after the server accepts it, so when this returns the repair row
		// exists.
		waitUntil("the repair sent", form::isFinishing);
		return form;
	}

	/** My → 报修记录 → the (only) repair. */
	private static RepairInfoActivity openRepair(MainActivity main, String content) {
		myRow(main, R.id.repair_layout);
		final ListView list = (ListView) next(RepairListActivity.class).findViewById(R.id.repair_listview);
		// Waits until the list holds exactly this one repair, so the helper suits tests that file
		// a single repair.
		waitUntil("my repairs", () -> texts(list).equals(Arrays.asList(content)));
		clickRow(list, 0);
		return next(RepairInfoActivity.class);
	}
}
