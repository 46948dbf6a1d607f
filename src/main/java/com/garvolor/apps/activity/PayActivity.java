/*
 * Shows an order summary built from the intent extras and, when the submit button is pressed,
 * hands the order to PaymentGateway. onCreate only fills the labels. pay passes the stored pay
 * type, order number, baofuOrderId and the integer amount. It closes the screen on PAID and shows
 * a not-completed status otherwise.
 */
package com.garvolor.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.CommonUtil;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import billing.PaymentGateway;

/**
 * 功能说明：订单支付。传入 orderAmount（分）、productName、productDesc（可无）、orderNo、
 * pay_type（2 网银，3 支付宝，4 微信）、baofu_order_id（可无），支付交给支付网关。
 */
public class PayActivity extends BaseActivity {

	private final String mPageName = "PayActivity";

	@ViewInject(R.id.pay_name_text)
	private TextView pay_name_text;
	@ViewInject(R.id.pay_desc_layout)
	private LinearLayout pay_desc_layout;
	@ViewInject(R.id.pay_desc_text)
	private TextView pay_desc_text;
	@ViewInject(R.id.pay_amount_text)
	private TextView pay_amount_text;
	@ViewInject(R.id.pay_order_no_text)
	private TextView pay_order_no_text;
	@ViewInject(R.id.pay_way_text)
	private TextView pay_way_text;
	@ViewInject(R.id.pay_status_text)
	private TextView pay_status_text;

	private int orderAmount;
	private String productName, productDesc, orderNo, payType, baofuOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initHeader("订单支付", false);
		ViewUtils.inject(this);

		Intent intent = getIntent();
		// A missing amount reads as 0.
		orderAmount = intent.getIntExtra("orderAmount", 0);
		productName = intent.getStringExtra("productName");
		productDesc = intent.getStringExtra("productDesc");
		orderNo = intent.getStringExtra("orderNo");
		payType = intent.getStringExtra("pay_type");
		baofuOrderId = intent.getStringExtra("baofu_order_id");

		pay_name_text.setText(productName);
		// An absent or empty description hides its whole row rather than showing a blank line.
		if (productDesc == null || "".equals(productDesc)) {
			pay_desc_layout.setVisibility(View.GONE);
		} else {
			pay_desc_text.setText(productDesc);
		}
		// The amount is held in fen. currencyFormatToYuan is used only for the displayed text,
		// while pay sends the integer fen value.
		pay_amount_text.setText("¥" + CommonUtil.currencyFormatToYuan(orderAmount));
		pay_order_no_text.setText(orderNo);
		// 支付方式，与订单详情的写法一致
		String pay_type_str = "";
		// The codes are compared as strings. Any other or missing pay_type leaves the pay-way
		// label empty, but pay still passes the raw value.
		if ("2".equals(payType)) {
			pay_type_str = "网银";
		} else if ("3".equals(payType)) {
			pay_type_str = "支付宝";
		} else if ("4".equals(payType)) {
			pay_type_str = "微信支付";
		}
		pay_way_text.setText(pay_type_str);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Hands the order to the payment gateway and shows its answer; a paid order closes the
	 * screen, an unpaid one stays so the user can try again.
	 */
	@OnClick(R.id.pay_submit_btn)
	private void pay(View view) {
		// The outcome comes back as the return value, so this click handler waits until the
		// gateway call returns.
		PaymentGateway.Result result = PaymentGateway.pay(payType, orderNo, baofuOrderId, orderAmount);
		if (result == PaymentGateway.Result.PAID) {
			Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Any result other than PAID is treated as not completed; the screen stays open and
			// the button can be pressed again.
			pay_status_text.setVisibility(View.VISIBLE);
			pay_status_text.setText("支付未完成");
			Toast.makeText(mContext, "支付未完成", Toast.LENGTH_SHORT).show();
		}
	}
}
