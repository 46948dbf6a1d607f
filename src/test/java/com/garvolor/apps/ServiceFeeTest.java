/*
 * Walks the property-fee flow: selecting bills on the fee screen, the order it submits, the
 * payment screen, and the records and notice lists, checking both screen texts and backend rows.
 * The fee helper opens the fee screen from the home tab, bills waits for its list, and records
 * opens the payment records from its header. Tests open fresh screens through these helpers rather
 * than reusing finished ones. PaymentGateway.setPaidForTest makes the payment step answer unpaid,
 * and backend.payBillOrder confirms a payment outside the app, after which the bills and records
 * lists show the change.
 */
package com.garvolor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.activity.FeeActivity;
import com.garvolor.apps.activity.FeeNoticeActivity;
import com.garvolor.apps.activity.PayActivity;
import com.garvolor.apps.activity.PaymentRecordsActivity;
import com.garvolor.apps.fragment.HomeFragment;
import com.garvolor.apps.util.LocalStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import billing.PaymentGateway;

/** Property fees: bills, the fee order, payment, payment records and fee notices. */
public class ServiceFeeTest extends AppTestCase {

	@Test
	public void householderOrdersBillsPaysAndSeesThePaymentRecords() {
		MainActivity main = signInResident();
		FeeActivity fee = fee(main);
		ListView bills = bills(fee);
		assertEquals(Arrays.asList("阳光花园 1号楼1单元101室", "2025年6月物业费", "实缴：150.00元",
				"阳光花园 1号楼1单元101室", "2025年6月停车费", "实缴：300.00元", "(已优惠：20.00元)"), texts(bills));
		// Rows 1 and 2 are the property and parking bills. Selecting both totals 150.00 + 300.00 =
		// 450.00; deselecting row 1 leaves 300.00.
		clickRow(bills, 1);
		clickRow(bills, 2);
		assertEquals("450.00元", text(fee, R.id.price_text));
		clickRow(bills, 1);
		assertEquals("300.00元", text(fee, R.id.price_text));
		click(fee, R.id.submit_layout);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的总缴费金额：300.00元\n\n您确定支付吗？"));
		clickDialog(R.id.positiveButton);
		// Confirming starts the payment screen by intent; the test keeps that intent and starts
		// PayActivity itself later.
		Intent pay = nextIntent();
		assertEquals("您的缴费订单已经成功提交,请进行支付操作", lastToast());
		assertTrue(fee.isFinishing());
		JSONObject order = backend.rows("bill_orders").get(0);
		// Only the parking bill is ordered, listed as "2;" with a trailing semicolon, and the
		// amount is in cents: 300.00 yuan is 30000.
		assertEquals("2;", order.getString("room_bill_id"));
		assertEquals(30000, order.getIntValue("amount"));

		// 支付网关（替身）回答未支付
		PaymentGateway.setPaidForTest(false);
		PayActivity payment = start(PayActivity.class, pay);
		assertEquals(Arrays.asList("物业费", "物业费缴费", "¥300.00", order.getString("order_id"), "网银"),
				Arrays.asList(text(payment, R.id.pay_name_text), text(payment, R.id.pay_desc_text), text(payment, R.id.pay_amount_text),
						text(payment, R.id.pay_order_no_text), text(payment, R.id.pay_way_text)));
		click(payment, R.id.pay_submit_btn);
		// An unpaid answer leaves pay_status at 0 and no payment record.
		assertEquals("支付未完成", text(payment, R.id.pay_status_text));
		assertEquals(0, backend.rows("bill_orders").get(0).getIntValue("pay_status"));
		assertEquals("暂无缴费记录", text(records(fee(main)), R.id.res_text));

		// 付款确认后：待缴列表只剩物业费，缴费记录里有停车费
		backend.payBillOrder(order.getIntValue("order_id"));
		fee = fee(main);
		assertEquals(Arrays.asList("阳光花园 1号楼1单元101室", "2025年6月物业费", "实缴：150.00元"), texts(bills(fee)));
		assertEquals(Arrays.asList("阳光花园 1号楼1单元101室", "2025年6月停车费", "实缴：300.00元", "(已优惠：20.00元)"),
				texts(records(fee).findViewById(R.id.records_listview)));
	}

	@Test
	public void feeNoticesShowNewOnesAndOpen() throws Exception {
		signInResident();
		// 上次查看缴费通知是在通知发出之前
		new LocalStorage(RuntimeEnvironment.getApplication()).putLong("msg_last_time",
				new SimpleDateFormat("yyyy-MM-dd").parse("2025-05-01").getTime());
		FeeNoticeActivity notices = start(FeeNoticeActivity.class, new Intent());
		final ListView list = (ListView) notices.findViewById(R.id.fee_listview);
		waitUntil("the fee notices", () -> !texts(list).isEmpty());
		assertEquals(Arrays.asList("您的2025年6月停车费已出账，请及时缴纳。", "1", "您的2025年6月物业费已出账，请及时缴纳。", "1"), texts(list));
		clickRow(list, 0);
		assertEquals(Arrays.asList("通知", "停车费通知", "您的2025年6月停车费已出账，请及时缴纳。", "2025-06-01 09:05:00", "确定", "取消"),
				texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// Opening the first notice removes its "1" marker, while the second notice keeps its
		// marker.
		assertEquals(Arrays.asList("您的2025年6月停车费已出账，请及时缴纳。", "您的2025年6月物业费已出账，请及时缴纳。", "1"), texts(list));
	}

	@Test
	public void onlyAVerifiedHouseholderMaySelectBills() {
		// 未认证的住户不能使用缴费
		MainActivity main = signIn("13800000002", "123456");
		FeeActivity fee = fee(main);
		// An unverified user is met by a dialog whose positive button closes the fee screen.
		clickDialog(R.id.positiveButton);
		assertTrue(fee.isFinishing());

		// 认证后仍不是该房间的户主：账单可见，不能选择
		backend.verifyUser(2, 1);
		// The app is launched again so it picks up the user's new backend state.
		launchApp();
		main = next(MainActivity.class);
		fee = fee(main);
		clickRow(bills(fee), 1);
		assertEquals("您非当前此账单住房的户主，不能进行缴费。", lastToast());
		assertEquals("0.00元", text(fee, R.id.price_text));
		// Submitting with nothing selected is refused before any order is created.
		click(fee, R.id.submit_layout);
		assertEquals("请选择缴费的项目", lastToast());
		assertTrue(backend.rows("bill_orders").isEmpty());
	}

	/** Home → 物业缴费. */
	private static FeeActivity fee(MainActivity main) {
		click(tab(main, HomeFragment.class).findViewById(R.id.fee_btn));
		return next(FeeActivity.class);
	}

	/** The fee screen's header button → 缴费记录, once the records have come. */
	private static PaymentRecordsActivity records(FeeActivity fee) {
		click(fee, R.id.rightButton);
		final PaymentRecordsActivity records = next(PaymentRecordsActivity.class);
		final View list = records.findViewById(R.id.records_listview);
		// Either the empty-state text or list rows end the wait, so the helper serves both the
		// empty and the filled case.
		waitUntil("the payment records", () -> texts(records).contains("暂无缴费记录") || !texts(list).isEmpty());
		return records;
	}

	/** The fee screen's bill list, once the bills have come. */
	private static ListView bills(FeeActivity fee) {
		final ListView list = listOf(fee, R.id.bill_listview);
		waitUntil("the bills", () -> !texts(list).isEmpty());
		return list;
	}
}
