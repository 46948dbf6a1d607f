/*
 * Order-confirmation screen for buying one product. On every resume it fetches the product named
 * by the launching Intent, and only when stock is above zero does it fill in the buyer, address,
 * price and delivery controls and unlock the submit area. The plus and minus handlers keep the
 * quantity between 1 and the stock, and calcuPayPrice stores the total in payPrice, which submit
 * and submitOrder both read. Radio groups, the date dialog and the spinner write their choices
 * into shared fields that submitOrder sends. Its reply either closes the screen with RESULT_OK or
 * hands the order to PayActivity.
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
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.adapter.SpinnerAdapter;
import com.garvolor.apps.entity.ProductInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomButton;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.EditCalender;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderAddActivity extends BaseActivity{
	
	private final String mPageName = "OrderAddActivity";
	
	@ViewInject(R.id.user_name_text)
	private TextView user_name_text;
	@ViewInject(R.id.phone_text)
	private TextView phone_text;
	@ViewInject(R.id.order_address_text)
	private TextView order_address_text;
	@ViewInject(R.id.product_icon)
	private ImageView product_icon;
	@ViewInject(R.id.product_name)
	private TextView product_name;
	@ViewInject(R.id.nowprice_text)
	private TextView nowprice_text;
	@ViewInject(R.id.prod_unit_text)
	private TextView prod_unit_text;
	@ViewInject(R.id.bug_num_edit)
	private EditText bug_num_edit;
	@ViewInject(R.id.price_text)
	private TextView price_text;
	@ViewInject(R.id.desc_edit)
	private EditText desc_edit;
	@ViewInject(R.id.submit_layout)
	private LinearLayout submit_layout;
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
	@ViewInject(R.id.delivery_date_edit)
	private EditCalender delivery_date_edit;
	@ViewInject(R.id.delivery_time_spinner)
	private Spinner delivery_time_spinner;
	
	@ViewInject(R.id.product_arrow_img)
	private ImageView product_arrow_img;
	@ViewInject(R.id.addnum_btn)
    private CustomButton addnum_btn;
    @ViewInject(R.id.minusnum_btn)
    private CustomButton minusnum_btn;
    
	
	/**
	 * Product from the last queryProduct reply; it stays null until that reply arrives, which is
	 * why viewPruduct checks it.
	 */
	private ProductInfo mProductInfo;
	/**
	 * Starting quantity. Nothing here changes it, so it is also the fallback written back when the
	 * quantity field is empty.
	 */
	private int num = 1;
	/**
	 * Total to pay, real_price times quantity, in the same units as real_price; it stays 0 until
	 * initView runs the first calculation.
	 */
	private int payPrice = 0;
	/**
	 * Code sent as pay_type. It is 1 from the second pay radio (cash on delivery) or whenever the
	 * total is 0. Otherwise it is 2, 3 or 4, chosen in the payment dialog opened by submit.
	 */
	private int payType = 2;
	/**
	 * 0 or 1 from the delivery radio group; 1 makes submit require a delivery date before opening
	 * the payment dialog.
	 */
	private int is_delivery = 0;
	private String product_id;
	private String promo_id;
	private List<String> timeItems;
	private LayoutInflater mInflater;
	/**
	 * Slot sent as delivery_time_slot: the spinner position plus one, so 1 to 4 for the four
	 * entries of timeItems.
	 */
	private int selectTime = 1;
	/**
	 * Stock from the last load. Only the check in getProduct reads this copy; addGoodsNum reads
	 * mProductInfo directly.
	 */
	private int stock_num = 0;
	
	private ProgressDialog progressDialog;
	
	private BitmapUtils bitmapUtils;
	
	/**
	 * Reads product_id and promo_id from the Intent and configures the image loader and slot
	 * labels. The product itself is loaded in onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderadd);
		initHeader("确认订单", false);
		ViewUtils.inject(this);
		progressDialog = new ProgressDialog(this);
		product_id = getIntent().getStringExtra("product_id");
		promo_id = getIntent().getStringExtra("promo_id");
		// A missing extra and the literal text "null" both become an empty string before it is
		// sent as promo_id.
		promo_id = (promo_id != null && !"null".equalsIgnoreCase(promo_id))?promo_id:"";
		mInflater = LayoutInflater.from(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this, Constants.PRODUCT_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded product images are capped at the screen size scaled down by 3, and RGB_565 uses
		// two bytes per pixel instead of four.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		// Labels in spinner order; positions 0 to 3 become slots 1 to 4 through selectDelivery.
		timeItems = new ArrayList<String>();
		timeItems.add("全天（8:00~20:00）");
		timeItems.add("上午（8:00~12:00）");
		timeItems.add("下午（12:00~17:00）");
		timeItems.add("晚上（17:00~20:00）");
	}
	
	/**
	 * Reloads user data and the product on every resume, so returning from ProductInfoActivity
	 * refreshes stock and price. initView then resets the quantity to num and the date to today.
	 * The page start here pairs with the page end in onPause for per-page analytics.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //手动统计页面
	    MobclickAgent.onResume(this);          //统计时长
		getUserData(false);
		getProduct();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Shows the loading dialog and makes submit_layout unclickable until the reply. A network
	 * failure, a failed result check or a missing product all close the screen. A product with no
	 * stock keeps the screen open, with submit disabled and a sold-out notice.
	 */
	private void getProduct(){
		progressDialog.setMessage("正在加载信息……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		submit_layout.setClickable(false);
		Map<String,String> param = new HashMap<String,String>();
		param.put("product_id", String.valueOf(product_id));
		HttpUtil.callService("mkt/product/queryProduct", JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				exception.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(mContext, "非常抱歉，加载信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
					JSONObject obj = JSON.parseObject(responseInfo.result);
					mProductInfo = JSON.parseObject(obj.getString("mkt_product_info"), ProductInfo.class);
					if(mProductInfo != null){
						//库存数量
						stock_num = mProductInfo.getStock_num();
						// Only stock above zero builds the view and makes submit clickable again.
						// With zero stock, setEnabled(false) also disables the area.
						if( stock_num > 0){
							initView();
							submit_layout.setClickable(true);
						}else{
							submit_layout.setEnabled(false);
							new CustomDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("非常抱歉，您要购买的货物已售完")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
						}
					}else{
						Toast.makeText(mContext, "非常抱歉，加载信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					Toast.makeText(mContext, "非常抱歉，加载信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
	
	/**
	 * Fills the form from userInfo, userAddInfo and mProductInfo, so it needs a loaded product. It
	 * runs on each successful load and registers the radio, date and spinner handlers again each
	 * time.
	 */
	private void initView(){
		// Runs first so payPrice and price_text start at the total for num units, which is one
		// unit's price.
		calcuPayPrice(num);
        user_name_text.setText(userInfo.getUser_name());
        phone_text.setText(userInfo.getUser_phone());
        // Joins community, building (号楼(栋)), unit (单元) and room (室). submitOrder builds the same
        // string for the address parameter.
        String addrStr = userAddInfo.getCommunity_name() + " "
        +userAddInfo.getBuilding_no() + "号楼(栋) " + userAddInfo.getUnit_no() + "单元 "
        +userAddInfo.getRoom_no() + "室";
        order_address_text.setText(addrStr);
        
        String iconUrl = mProductInfo.getProduct_icon();
        if(iconUrl != null && !"".equals(iconUrl)){
        	bitmapUtils.display(product_icon, iconUrl);
        }
        product_name.setText(mProductInfo.getProduct_name());
        nowprice_text.setText("￥"+CommonUtil.currencyFormatToYuan(mProductInfo.getReal_price())+"元");
        price_text.setText("￥"+CommonUtil.currencyFormatToYuan(mProductInfo.getReal_price())+"元");
        prod_unit_text.setText(mProductInfo.getUnit());
        bug_num_edit.setText(String.valueOf(num));
        
        // The quantity field cannot take focus or show a cursor. Its text therefore changes only
        // through the plus and minus handlers, and parseInt there reads digits they wrote.
        bug_num_edit.setCursorVisible(false);
		bug_num_edit.setFocusable(false);
		bug_num_edit.setFocusableInTouchMode(false);
        //支付方式
        pay_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pay_radio1:
					payType = 2;
					break;
				case R.id.pay_radio2:
					payType = 1;//货到付款
					break;
				default:
					break;
				}
			}
        });
        //是否配送
        delivery_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.delivery_radio1:
					is_delivery = 0;
					break;
				case R.id.delivery_radio2:
					is_delivery = 1;
					break;
				default:
					break;
				}
			}
        });
        delivery_date_edit.setText(CommonUtil.formatDateByType(new Date(), 5));
        delivery_date_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DatePicker dateView = (DatePicker) mInflater.inflate(R.layout.view_datepicker, null);
				new CustomDialog.Builder(mContext)
				.setTitle("请选择日期")
				.setContentView(dateView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						int year = dateView.getYear();
						// DatePicker months run 0 to 11, hence the +1. For example, month index 2
						// becomes 3 and is padded to "03", so str matches the yyyy-MM-dd pattern
						// used for today below.
						int month = dateView.getMonth() + 1;
						int day = dateView.getDayOfMonth();
						
						String monthStr = "";
						if(month < 10){
							monthStr = "0"+month;
						}else{
							monthStr = month+"";
						}
						String dayStr = "";
						if(day < 10){
							dayStr = "0"+day;
						}else{
							dayStr = day+"";
						}
						
						String str = year+"-"+monthStr+"-"+dayStr;

						Date nowdate = new java.util.Date();
				    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				    	String currDateStr = format.format(nowdate);
				    	Date selectDate = CommonUtil.StrToDate(str);
				    	// Today is matched by string equality before the before() test, so only
				    	// other days are compared with the current instant. Earlier days are
				    	// refused with a toast and the field keeps its old text; the dialog closes
				    	// in every case.
				    	if(!currDateStr.equals(str)){
				    		boolean flag = selectDate.before(nowdate);
				    		if(flag){
				    			Toast.makeText(mContext, "不能早于当前日期", Toast.LENGTH_SHORT).show();
				    		}else{
				    			delivery_date_edit.setText(str);
				    		}
				    	}else{
				    		delivery_date_edit.setText(str);
				    	}
				    	dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
			}
		});
        
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext, timeItems);
        delivery_time_spinner.setAdapter(spinnerAdapter);
	}
	
	/**
	 * Lowers the quantity by one and recomputes the total, but never below 1: text "1" shows a
	 * toast and 1 is written back. An empty field is reset to num.
	 */
	@OnClick(R.id.minusnum_btn)
	public void minusGoodsNum(View v){
		String numStr = bug_num_edit.getText().toString();
		if(numStr != null && !"".equals(numStr)){
			int goodsNum = Integer.parseInt(numStr);
			if(goodsNum > 1){
				goodsNum = goodsNum - 1;
				calcuPayPrice(goodsNum);
			}else{
				Toast.makeText(mContext, "购买数量不能少于一", Toast.LENGTH_SHORT).show();
			}
			bug_num_edit.setText(String.valueOf(goodsNum));
		}else{
			bug_num_edit.setText(String.valueOf(num));
		}
	}
	
	/**
	 * Raises the quantity by one, up to the product's current stock. With stock 5, text "4"
	 * becomes 5 and the total is recomputed; text "5" shows a toast and stays 5.
	 */
	@OnClick(R.id.addnum_btn)
	public void addGoodsNum(View v){
		String numStr = bug_num_edit.getText().toString();
		if(numStr != null && !"".equals(numStr)){
			int goodsNum = Integer.parseInt(numStr);
			if(goodsNum < mProductInfo.getStock_num()){
				goodsNum = goodsNum + 1;
				calcuPayPrice(goodsNum);
			}else{
				Toast.makeText(mContext, "商品的库存数量不足", Toast.LENGTH_SHORT).show();
			}
			bug_num_edit.setText(String.valueOf(goodsNum));
		}else{
			bug_num_edit.setText(String.valueOf(num));
		}
	}
	
	/**
	 * Multiplies the unit price by the count in BigDecimal and keeps the integer part in payPrice.
	 * For example, real_price 1250 and 3 units give 3750, which price_text shows through
	 * currencyFormatToYuan.
	 */
	public void calcuPayPrice(int productNum){
		BigDecimal price = new BigDecimal(mProductInfo.getReal_price());
		BigDecimal num = new BigDecimal(productNum);
		payPrice = price.multiply(num).intValue();
		price_text.setText("￥"+CommonUtil.currencyFormatToYuan(payPrice)+"元");
	}
	
	/**
	 * A zero total forces payType 1, so nothing needs paying online and the plain confirmation is
	 * used. The second pay radio also leads there, because it leaves payType at 1.
	 */
	@OnClick(R.id.submit_layout)
	public void submit(View v){
		if(payPrice == 0){
			payType = 1;
		}
		// For online payment, the user picks the final type (2, 3 or 4) in this dialog. Each time
		// the dialog opens, payType starts again from 2, the option it shows as selected.
		if(payType == 2 || payType == 3 || payType == 4){
			final String msg = "您当前的订单需要支付"+price_text.getText().toString();
			View view = mInflater.inflate(R.layout.view_select_pay, null);
			TextView selectPayMsg = (TextView)view.findViewById(R.id.selectPayMsg);
			selectPayMsg.setText(msg);
			RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
			payType = 2;
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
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
			// With delivery chosen, an empty date field stops here with a toast and no dialog
			// opens. Without delivery, the same dialog opens with no date check.
			if(is_delivery == 1){
				String dateStr = delivery_date_edit.getText().toString();
				if("".equals(dateStr) || selectTime == 0){
					Toast.makeText(mContext, "请填写配送时间", Toast.LENGTH_SHORT).show();
				} else {
					new CustomDialog.Builder(mContext)
					.setTitle("请选择支付方式")
					.setContentView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submitOrder();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
				}
			} else {
				new CustomDialog.Builder(mContext).setTitle("请选择支付方式")
						.setContentView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								submitOrder();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}else{
			// Cash on delivery or a zero total: one dialog shows the amount from price_text and,
			// when confirmed, calls submitOrder.
			String msg = "您当前的订单需要支付"+price_text.getText().toString()+"，确认提交订单吗？";
			new CustomDialog.Builder(mContext).setTitle("提交订单")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitOrder();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
		}
	}
	
	/**
	 * Sends the order with payType, is_delivery, the quantity text, date, slot, promo id and
	 * notes. submit_layout stays unclickable while waiting; the failure paths make it clickable
	 * again, and every success path closes the screen.
	 */
	public void submitOrder(){
		progressDialog.setMessage("正在提交订单中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		submit_layout.setClickable(false);
		Map<String,String> param = new HashMap<String,String>();
		String addrStr = userAddInfo.getCommunity_name() + " "
        +userAddInfo.getBuilding_no() + "号楼(栋) " + userAddInfo.getUnit_no() + "单元 "
        +userAddInfo.getRoom_no() + "室";
		
		param.put("user_id", user_id);
		param.put("community_id", String.valueOf(community_id));
		param.put("pay_type", String.valueOf(payType));
		param.put("is_invoice", "0");
		param.put("is_delivery", String.valueOf(is_delivery));
		param.put("product_id", String.valueOf(mProductInfo.getProduct_id()));
		param.put("unit_price", String.valueOf(mProductInfo.getReal_price()));
		// Quantity goes as the field's text, the same text parsed after success to lower the local
		// stock.
		param.put("quantity", bug_num_edit.getText().toString());
		param.put("receive_name", userInfo.getUser_name());
		param.put("address", addrStr);
		param.put("phone", userInfo.getUser_phone());
		param.put("delivery_date", delivery_date_edit.getText().toString());
		param.put("delivery_time_slot", String.valueOf(selectTime));
		param.put("promo_id", promo_id);
		param.put("notes", desc_edit.getText().toString());
		
		HttpUtil.callService("mkt/order/addOrder", JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				progressDialog.dismiss();
				exception.printStackTrace();
				Toast.makeText(mContext, "非常抱歉，您的订单未能成功提交", Toast.LENGTH_SHORT).show();
				submit_layout.setClickable(true);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
					String order_id = JSON.parseObject(responseInfo.result).getString("order_id");
					//更新商品的库存数量
					int goodsNum = Integer.parseInt(bug_num_edit.getText().toString());
					mProductInfo.setStock_num(mProductInfo.getStock_num()-goodsNum);
					dbUtil.updateObj(mProductInfo);
					// Cash on delivery returns RESULT_OK to the caller. Online codes with a
					// nonzero total open PayActivity with the amount, product name and order id,
					// then close this screen.
					if(payType == 1){
						Toast.makeText(mContext, "您的订单已经成功提交", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK, new Intent());
						finish();
					}else if(payType == 2 || payType == 3 || payType == 4){
						if(payPrice != 0){
							//金额不为零时跳转到支付页面
							Toast.makeText(mContext, "您的订单已经成功提交,请进行支付操作", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setClass(mContext, PayActivity.class);
							intent.putExtra("orderAmount", payPrice);
							intent.putExtra("productName", mProductInfo.getProduct_name());
							intent.putExtra("productDesc", mProductInfo.getNotes());
							intent.putExtra("orderNo", order_id);
							intent.putExtra("pay_type", String.valueOf(payType));
							// Only payType 2 reads baofu_order_id from the reply and passes it to
							// PayActivity.
							if(payType == 2){
								String baofu_order_id = JSON.parseObject(responseInfo.result).getString("baofu_order_id");
								intent.putExtra("baofu_order_id", baofu_order_id);
							}
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(mContext, "您的订单已经成功提交", Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK, new Intent());
							finish();
						}
					}
				}else{
					Toast.makeText(mContext, "非常抱歉，您的订单未能成功提交", Toast.LENGTH_SHORT).show();
					submit_layout.setClickable(true);
				}
			}
		});
	}
	
	
	
	/**
	 * Position 0 (all day) gives slot 1 and position 3 (evening) gives slot 4, the value
	 * submitOrder sends.
	 */
	@OnItemSelected(R.id.delivery_time_spinner)
    public void selectDelivery(AdapterView<?> parent, View view, int position, long id) {
		selectTime = position+1;
	}
	
	/**
	 * Ignores taps before a product has loaded; otherwise opens ProductInfoActivity with the
	 * loaded product's id.
	 */
	@OnClick(R.id.product_arrow_img)
	public void viewPruduct(View v){
		if(mProductInfo == null){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("product_id", String.valueOf(mProductInfo.getProduct_id()));
		switchActivity(ProductInfoActivity.class, bundle,false);
	}
}
