/*
 * Order confirmation screen for one goods item passed in through the launching intent. It shows
 * the buyer and address, the item and a total. The plus and minus buttons keep the quantity field
 * and payPrice in step through calcuPayPrice. Radio groups, a date dialog and a spinner set
 * payType, is_delivery, the delivery date and selectTime. submit checks these, asks for payment
 * type or confirmation, then submitOrder posts every value as JSON. On success it lowers the stock
 * kept locally, then finishes or opens PayActivity.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.adapter.SpinnerAdapter;
import com.garvolor.apps.entity.GoodsInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.EditCalender;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 确认订单
 */
public class OrderGoodsActivity extends BaseActivity {

	@ViewInject(R.id.user_name_text)
	private TextView user_name_text;

	@ViewInject(R.id.phone_text)
	private TextView phone_text;

	@ViewInject(R.id.order_address_text)
	private TextView order_address_text;

	@ViewInject(R.id.goods_image)
	private ImageView goods_image;

	@ViewInject(R.id.goods_name)
	private TextView goods_name;

	@ViewInject(R.id.nowprice_text)
	private TextView nowprice_text;

	@ViewInject(R.id.price_text)
	private TextView price_text;

	@ViewInject(R.id.viewgoodsinfo)
	private ImageView viewgoodsinfo;

	@ViewInject(R.id.goodsnum_edit)
	private EditText goodsnum_edit;

	@ViewInject(R.id.desc_edit)
	private EditText desc_edit;

	@ViewInject(R.id.addnum_btn)
	private CustomButton addnum_btn;

	@ViewInject(R.id.minusnum_btn)
	private CustomButton minusnum_btn;

	@ViewInject(R.id.delivery_time_edit)
	private EditCalender delivery_time_edit;

	@ViewInject(R.id.delivery_time_spinner)
	private Spinner delivery_time_spinner;

	@ViewInject(R.id.pay_radioGroup)
	private RadioGroup pay_radioGroup;

	@ViewInject(R.id.pay_radio1)
	private RadioButton pay_radio1;

	@ViewInject(R.id.pay_radio2)
	private RadioButton pay_radio2;

	@ViewInject(R.id.delivery_radioGroup)
	private RadioGroup delivery_radioGroup;

	@ViewInject(R.id.delivery_radio1)
	private RadioButton delivery_radio1;

	@ViewInject(R.id.delivery_radio2)
	private RadioButton delivery_radio2;

	@ViewInject(R.id.submit_layout)
	private LinearLayout submit_layout;

	@ViewInject(R.id.repair_content)
	private EditText repair_content;

	private BitmapUtils bitmapUtils;

	private GoodsInfo goodsInfo;

	private LayoutInflater mInflater;

	private ProgressDialog progressDialog;

	/**
	 * Unit price copied from goodsInfo in onCreate; calcuPayPrice multiplies it by the quantity.
	 */
	private double goods_now_price;
	/**
	 * Starting quantity, and the fallback written back when the quantity field is empty; the shown
	 * code never changes it.
	 */
	private int num = 1;
	/**
	 * Integer total sent as "amount" and passed to PayActivity; only calcuPayPrice writes it.
	 */
	private int payPrice = 0;// 支付金额

	/**
	 * Starts at 2. pay_radio1 sets 2 and pay_radio2 sets 1; the picker in submit sets 2, 3 or 4.
	 * submitOrder's result handling branches on it.
	 */
	private int payType = 2;// 支付方式
	/**
	 * Note the mapping in initView: delivery_radio1 stores 2 and delivery_radio2 stores 1.
	 */
	private int is_delivery = 2;// 是否送货上门 1-是 2-否

	private int selectTime = 1;// 配送时间时间段 1-全天（8:00~20:00） 2-上午（8:00~12:00）
								// 3-下午（12:00~17:00） 4-晚上（17:00~20:00）

	private String[] timeItems = new String[] { "全天（8:00~20:00）",
			"上午（8:00~12:00）", "下午（12:00~17:00）", "晚上（17:00~20:00）" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordergoods);
		initHeader("确认订单", false);
		// Must run before initView and before any click, since it fills every @ViewInject field
		// and binds the @OnClick and @OnItemSelected handlers.
		ViewUtils.inject(this);
		// initView reads the inherited userInfo and userAddInfo, so it runs after this call.
		getUserData(false);
		progressDialog = new ProgressDialog(this);
		// The launching intent must carry a GoodsInfo under this key; the next line reads it
		// without a null check.
		goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("GoodsInfo");

		goods_now_price = goodsInfo.getGoods_now_price();
		mInflater = LayoutInflater.from(this);

		bitmapUtils = BitmapHelp.getBitmapUtils(this, Constants.GOODS_PATH);

		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded bitmaps at the screen size scaled down by 3, and RGB_565 above halves
		// memory per pixel against ARGB_8888.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(
				this).scaleDown(3));

		initView();

	}

	private void initView() {

		// Sets payPrice for the starting quantity, so a submit without pressing plus or minus
		// still sends a total.
		calcuPayPrice(num);
		user_name_text.setText(userInfo.getUser_name());
		phone_text.setText(userInfo.getUser_phone());
		String addrStr = userAddInfo.getCommunity_name() + " "
				+ userAddInfo.getBuilding_no() + "号楼(栋) "
				+ userAddInfo.getUnit_no() + "单元 "
				+ userAddInfo.getRoom_no() + "室";
		order_address_text.setText(addrStr);
		String iconUrl = goodsInfo.getGoods_icon();
		// With no icon URL, no load is started and the layout's own image stays.
		if (iconUrl != null && !"".equals(iconUrl)) {
			bitmapUtils.display(goods_image, iconUrl);
		}
		goods_name.setText(goodsInfo.getGoods_name());
		nowprice_text.setText(CommonUtil.currencyFormatToYuan(goodsInfo
				.getGoods_now_price()));
		price_text.setText(CommonUtil.currencyFormatToYuan(goodsInfo
				.getGoods_now_price()));
		goodsnum_edit.setText(String.valueOf(num));
		// Typing is disabled so the quantity changes only through the two buttons, which recompute
		// payPrice each time.
		goodsnum_edit.setCursorVisible(false);
		goodsnum_edit.setFocusable(false);
		goodsnum_edit.setFocusableInTouchMode(false);

		// 支付方式
		pay_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.pay_radio1:
							payType = 2;
							break;
						case R.id.pay_radio2:
							payType = 1;
							break;
						default:
							break;
						}
					}
				});

		// 是否送货
		delivery_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.delivery_radio1:
							is_delivery = 2;
							break;
						case R.id.delivery_radio2:
							is_delivery = 1;
							break;
						default:
							break;
						}
					}
				});

		delivery_time_edit.setText(CommonUtil.formatDateByType(new Date(), 5));
		delivery_time_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The DatePicker is inflated on each click, so the dialog always opens on the
				// picker's default date, not on the last choice.
				final DatePicker dateView = (DatePicker) mInflater.inflate(
						R.layout.view_datepicker, null);

				CustomDialog.Builder builder1 = new CustomDialog.Builder(
						mContext);
				builder1.setTitle("请选择日期")
						.setContentView(dateView)
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										int year = dateView.getYear();
										// DatePicker months run from 0, so 1 is added; month 3 and
										// day 7 are padded to give "03" and "07".
										int month = dateView.getMonth() + 1;
										int day = dateView.getDayOfMonth();
										String monthStr = "";
										if (month < 10) {
											monthStr = "0" + month;
										} else {
											monthStr = month + "";
										}
										String dayStr = "";
										if (day < 10) {
											dayStr = "0" + day;
										} else {
											dayStr = day + "";
										}

										String dateText = year + "-" + monthStr
												+ "-" + dayStr;

										Date nowdate = new Date();
										SimpleDateFormat format = new SimpleDateFormat(
												"yyyy-MM-dd", Locale.CHINA);
										String currDateStr = format
												.format(nowdate);
										Date selectDate = CommonUtil
												.StrToDate(dateText);
										// Today's date is accepted by string equality and never
										// reaches the before() test. Other dates are accepted only
										// if the parsed date is not before now. A refused date
										// leaves the field unchanged, and the dialog still closes.
										if (!currDateStr.equals(dateText)) {
											boolean flag = selectDate
													.before(nowdate);
											if (flag) {
												Toast.makeText(mContext,
														"不能早于当前日期",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												delivery_time_edit
														.setText(dateText);
											}
										} else {
											delivery_time_edit.setText(dateText);
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});

		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext, timeItems);
		delivery_time_spinner.setAdapter(spinnerAdapter);

	}

	/**
	 * The field's text comes only from setText calls in this class, so parseInt sees digits. At 1,
	 * nothing is recomputed, a toast shows, and the same value is written back.
	 */
	@OnClick(R.id.minusnum_btn)
	public void minusGoodsNum(View v) {
		String numStr = goodsnum_edit.getText().toString();
		if (null != numStr && !"".equals(numStr)) {
			int goodsNum = Integer.parseInt(numStr);
			if (goodsNum > 1) {
				goodsNum--;
				calcuPayPrice(goodsNum);
			} else {
				Toast.makeText(mContext, "购买数量不能少于一", Toast.LENGTH_SHORT).show();
			}
			goodsnum_edit.setText(String.valueOf(goodsNum));
		} else {
			goodsnum_edit.setText(String.valueOf(num));
		}
	}

	/**
	 * Mirror of minusGoodsNum, capped by the stock count. Example: with stock 3 and quantity 3,
	 * the toast shows and the quantity stays 3.
	 */
	@OnClick(R.id.addnum_btn)
	public void addGoodsNum(View v) {
		String numStr = goodsnum_edit.getText().toString();
		if (null != numStr && !"".equals(numStr)) {
			int goodsNum = Integer.parseInt(numStr);
			if (goodsNum < goodsInfo.getStock_num()) {
				goodsNum++;
				calcuPayPrice(goodsNum);
			} else {
				Toast.makeText(mContext, "商品的库存数量不足", Toast.LENGTH_SHORT).show();
			}
			goodsnum_edit.setText(String.valueOf(goodsNum));
		} else {
			goodsnum_edit.setText(String.valueOf(num));
		}
	}

	/**
	 * The parameter is named num and hides the field num. BigDecimal takes the exact binary value
	 * of the double, and intValue drops any fraction. Example: 12.5 times 3 gives 37.5, stored as
	 * 37.
	 */
	public void calcuPayPrice(int goodsNum) {
		BigDecimal price = new BigDecimal(goods_now_price);
		BigDecimal num = new BigDecimal(goodsNum);
		payPrice = price.multiply(num).intValue();
		price_text.setText(CommonUtil.currencyFormatToYuan(payPrice));
	}

	@OnClick(R.id.order_submit_btn)
	public void submit(View v) {

		// Any payment type but 1 opens the method picker, which starts again from 2. Payment
		// type 1 gets a plain confirmation instead.
		if (payType != 1) {
			// Resets to 2 before the picker opens, so confirming with no radio change submits 2.
			payType = 2;
			String msg = "您当前的订单需要支付" + price_text.getText().toString()
					+ "元";
			View payView = mInflater.inflate(R.layout.view_select_pay, null);
			TextView selectPayMsg = (TextView) payView
					.findViewById(R.id.selectPayMsg);
			selectPayMsg.setText(msg);

			RadioGroup radioGroup = (RadioGroup) payView
					.findViewById(R.id.radioGroup);
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.radio_btn1:
								payType = 2;
								break;
							case R.id.radio_btn2:
								payType = 3;
								break;
							case R.id.radio_btn3:
								payType = 4;
								break;
							default:
								break;
							}
						}
					});

			// With is_delivery 1, set by delivery_radio2, a delivery date is required before the
			// picker shows. The field starts with today's date and selectTime starts at 1, so the
			// toast appears only if the date text is empty.
			if (is_delivery == 1) {
				String dateStr = delivery_time_edit.getText().toString();
				System.out.println("dateStr---" + dateStr);
				if (!"".equals(dateStr) && selectTime != 0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							mContext);
					builder.setTitle("请选择支付方式")
							.setContentView(payView)
							.setPositiveButton(
									"确定",
									new android.content.DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
											submitOrder();

										}
									})
							.setNegativeButton(
									"取消",
									new android.content.DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				} else {
					Toast.makeText(mContext, "请填写配送时间", Toast.LENGTH_SHORT)
							.show();
				}
			} else {

				// With no delivery, the same payment picker shows without checking the date.
				CustomDialog.Builder builder = new CustomDialog.Builder(
						mContext);
				builder.setTitle("请选择支付方式")
						.setContentView(payView)
						.setPositiveButton(
								"确定",
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {

										dialog.dismiss();
										submitOrder();

									}
								})
						.setNegativeButton(
								"取消",
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		} else {

			// Payment type 1 skips the picker; only the total is shown for confirmation.
			String msg = "您当前的订单需要支付" + price_text.getText().toString()
					+ "元，确认提交订单吗？";
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("提交订单")
					.setMessage(msg)
					.setPositiveButton(
							"确定",
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
									submitOrder();

								}
							})
					.setNegativeButton(
							"取消",
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

	}

	public void submitOrder() {
		progressDialog.setMessage("正在提交订单中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// Blocks further submits while the request runs. Each failure path turns clicks back on.
		// Success leaves them off, whether the screen finishes or PayActivity opens.
		submit_layout.setClickable(false);
		Map<String, String> param = new HashMap<String, String>();

		param.put("user_id", user_id);
		param.put("goods_id", String.valueOf(goodsInfo.getGoods_id()));
		param.put("pay_type", String.valueOf(payType));
		param.put("remark", desc_edit.getText().toString());
		// The quantity is sent as the field's text, while amount is the integer payPrice computed
		// from it.
		param.put("number", goodsnum_edit.getText().toString());

		param.put("delivery_time", delivery_time_edit.getText().toString());
		param.put("time_quantum", String.valueOf(selectTime));

		param.put("is_delivery", String.valueOf(is_delivery));

		param.put("amount", String.valueOf(payPrice));

		HttpUtil.callService("order/addOrder", JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，您的订单未能成功提交",
								Toast.LENGTH_SHORT).show();
						submit_layout.setClickable(true);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						// checkResultNoHint decides success from the parsed body. A false result
						// takes the same toast-and-re-enable path as a network failure.
						if (HttpUtil.checkResultNoHint(mContext,
								JSON.parseObject(responseInfo.result))) {
							String order_id = JSON.parseObject(
									responseInfo.result).getString("order_id");

							int goodsNum = Integer.parseInt(goodsnum_edit
									.getText().toString());
							// Lowers the local stock by the ordered quantity and saves it through
							// the inherited dbUtil. This happens before the payment branch, so it
							// applies whether or not payment follows.
							goodsInfo.setStock_num(goodsInfo.getStock_num()
									- goodsNum);
							dbUtil.updateObj(goodsInfo);

							// For payment type 1, the order is complete here; RESULT_OK reports
							// this to the caller.
							if (payType == 1) {
								Toast.makeText(mContext, "您的订单已经成功提交",
										Toast.LENGTH_SHORT).show();
								setResult(RESULT_OK, new Intent());
								finish();
							} else if (payType == 2 || payType == 3
									|| payType == 4) {
								// A zero total skips PayActivity and finishes like type 1. Any
								// payType outside 1 to 4 matches neither branch, and the screen
								// stays open with submits disabled.
								if (payPrice != 0) {
									Toast.makeText(mContext,
											"您的订单已经成功提交,请进行支付操作",
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									intent.setClass(mContext, PayActivity.class);
									intent.putExtra("orderAmount", payPrice);
									intent.putExtra("productName",
											goodsInfo.getGoods_name());
									intent.putExtra("productDesc",
											goodsInfo.getIntro());
									intent.putExtra("orderNo", order_id);
									intent.putExtra("pay_type",
											String.valueOf(payType));

									if (payType == 2) {

										// Only payment type 2 reads this extra id from the
										// response and forwards it.
										String baofu_order_id = JSON
												.parseObject(
														responseInfo.result)
												.getString("baofu_order_id");

										intent.putExtra("baofu_order_id",
												baofu_order_id);

									}

									// This activity is not finished here, so returning from
									// PayActivity lands back on this screen.
									startActivity(intent);
								} else {
									Toast.makeText(mContext, "您的订单已经成功提交",
											Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK, new Intent());
									finish();

								}
							}

						} else {
							Toast.makeText(mContext, "非常抱歉，您的订单未能成功提交",
									Toast.LENGTH_SHORT).show();
							submit_layout.setClickable(true);
						}

					}
				});

	}

	@OnItemSelected(R.id.delivery_time_spinner)
	public void selectDelivery(AdapterView<?> parent, View view, int position,
			long id) {
		// Spinner positions start at 0. Position 2, the third entry, gives selectTime 3, the
		// afternoon slot.
		selectTime = (position + 1);

	}

	@OnClick(R.id.viewgoodsinfo)
	public void viewGoods(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, ViewGoodsActivity.class);
		// Passes only the goods URL; ViewGoodsActivity reads it under "goods_url".
		intent.putExtra("goods_url", goodsInfo.getGoods_url());
		startActivity(intent);
	}
}
