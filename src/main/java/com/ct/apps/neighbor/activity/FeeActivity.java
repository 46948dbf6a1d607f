package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.util.ValidateUtil;
import com.ct.apps.neighbor.view.CustomButton;
import com.ct.apps.neighbor.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 物业缴费页面
 */
public class FeeActivity extends BaseActivity {

	@ViewInject(R.id.rightButton)
	private Button rightButton;
	@ViewInject(R.id.householder_name)
	private EditText householder_name; // 户主姓名
	@ViewInject(R.id.building_edit)
	private EditText building_edit; // 几号楼
	@ViewInject(R.id.unit_edit)
	private EditText unit_edit; // 几单元
	@ViewInject(R.id.house_no_edit)
	private EditText house_no_edit; // 房号
	@ViewInject(R.id.community_name)
	private TextView community_name; // 小区名称
	@ViewInject(R.id.feesum_text)
	private EditText feesum_text; // 缴费金额
	@ViewInject(R.id.pay_btn)
	private CustomButton pay_btn; // 付款按钮
	private ProgressDialog progressDialog; // 进度条对话框
	private String communityName = "";// 小区名称
	private int payPrice = 0; // 支付价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee);
		// 初始化头部
		initHeader("物业缴费", false);
		// ViewUtils.inject fills the @ViewInject fields from the layout set just above, so it must
		// come after setContentView and before any of those fields is touched.
		ViewUtils.inject(this);
		// 判断是否需要重新进入软件
		isCheckAuth();
		// 获取用户信息
		getUserData(true);
		// 初始化进度条
		progressDialog = new ProgressDialog(this);
		// 设置姓名
		householder_name.setText(userInfo.getUser_name());
		// userInfo and userAddInfo are read only after getUserData(true) has run above.
		communityName = userAddInfo.getCommunity_name();
		community_name.setText(communityName);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.btn_selector_msg);
		// The layout params object is changed in place to size the message icon at 26 x 18 dp,
		// converted to pixels for this screen.
		ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
		layoutParams.width = CommonUtil.dp2px(this, 26);
		layoutParams.height = CommonUtil.dp2px(this, 18);
	}

	@OnClick(R.id.rightButton)
	private void viewMsg(View v) {  //查看缴费通知
		Intent intent = new Intent();
		intent.setClass(mContext, FeeNoticeActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.pay_btn)
	private void pay(View v) {   //缴费
		String householder = householder_name.getText().toString();
		String building = building_edit.getText().toString();
		String unit = unit_edit.getText().toString();
		String house_no = house_no_edit.getText().toString();
		String feesum = feesum_text.getText().toString();
		// Checks run in form order and only the first empty field gets a toast; nothing is sent
		// until every field is filled.
		if (ValidateUtil.isNull(householder)) {
		
			Toast.makeText(mContext, "请输入户主姓名", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(building) || ValidateUtil.isNull(unit) || ValidateUtil.isNull(house_no)) {
		
			Toast.makeText(mContext, "请输入您的居住信息", Toast.LENGTH_SHORT).show();
		} else if (ValidateUtil.isNull(feesum)) {
			Toast.makeText(mContext, "请输入您的缴费金额", Toast.LENGTH_SHORT).show();
		} else {
			// Building "3", unit "2" and house "501" give "3号楼(栋) 2单元 501室", which is shown only
			// in the confirm dialog.
			String addrStr = building + "号楼(栋) " + unit + "单元 " + house_no + "室";

			// payPrice is fixed when the dialog opens, so submit() sends the amount typed at that
			// moment; editing the field afterwards needs another tap on pay.
			payPrice = CommonUtil.currencyFormatToFen(feesum);
			new CustomDialog.Builder(mContext)
					.setTitle("确认信息")
					.setMessage("\n户主姓名：" + householder + "\n门牌号：" + addrStr + "\n缴费金额：" + feesum + "元\n\n您确认提交吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submit();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();

		}
	}

	/**
	 * 提交数据到服务器
	 */
	private void submit() {
		// The button stays disabled for the whole request so a second tap cannot create a second
		// order; both failure paths turn it back on.
		pay_btn.setClickable(false);
		progressDialog.setMessage("正在提交中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("goods_id", "1000000000");
		param.put("pay_type", "2");
		param.put("remark", "物业缴费");
		param.put("number", "1");
		param.put("delivery_time", "");
		param.put("time_quantum", "");
		param.put("is_delivery", "2");
		param.put("amount", String.valueOf(payPrice));

		HttpUtil.callService("order/addOrder", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, "非常抱歉，您的订单未能成功提交", 0).show();
				pay_btn.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();

				Log.v("HttpUtil", "返回参数---" + responseInfo.result);

				// The response text is parsed again on each read below.
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					String order_id = JSON.parseObject(responseInfo.result).getString("order_id");
					String baofu_order_id = JSON.parseObject(responseInfo.result).getString("baofu_order_id");
					Toast.makeText(mContext, "您的缴费订单已经成功提交,请进行支付操作", 0).show();

					Intent intent = new Intent();
					intent.setClass(mContext, PayActivity.class);
					// The same payPrice sent as amount is passed on, so the order and the payment
					// screen agree.
					intent.putExtra("orderAmount", payPrice);
					intent.putExtra("productName", "物业费");
					intent.putExtra("productDesc", "物业费缴费");
					intent.putExtra("orderNo", order_id);
					intent.putExtra("pay_type", "2");
					intent.putExtra("baofu_order_id", baofu_order_id);
					startActivity(intent);
					// finish() removes this form, so going back from PayActivity does not return
					// to an already submitted order.
					finish();

				} else {
					Toast.makeText(mContext, "您的缴费订单提交失败，请稍后再试", 0).show();
					pay_btn.setClickable(true);
				}
			}
		});
	}
}
