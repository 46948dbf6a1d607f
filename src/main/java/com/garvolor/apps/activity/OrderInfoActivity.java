/*
 * Shows one order's details and lets the user act on it. onCreate reads the order id from the
 * launching intent and sets up the image loader. getOrderInfo then posts that id to
 * mkt/order/queryOrder, and on an accepted reply stores the parsed OrderInfo in mOrderInfo and
 * calls initView. initView fills the fields and reveals the action buttons that fit the order's
 * status. The button handlers either confirm and post a new status to mkt/order/changeOrderStatus,
 * or collect a rating and comment for mkt/order/addComment; after an accepted reply either path
 * reopens this activity for the same order id.
 */
package com.garvolor.apps.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.OrderInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详细信息页
 */
public class OrderInfoActivity extends BaseActivity {
	/**
	 * Container of the order actions; initView hides it with GONE for statuses 19, 20 and 30 to
	 * 34.
	 */
	@ViewInject(R.id.opr_layout)
	private LinearLayout opr_layout;
	@ViewInject(R.id.cancelBtn)
	private Button cancelBtn;
	@ViewInject(R.id.takeBtn)
	private Button takeBtn;
	@ViewInject(R.id.commentBtn)
	private Button commentBtn;
	@ViewInject(R.id.returnBtn)
	private Button returnBtn;
	
	@ViewInject(R.id.order_id_text)
	private TextView order_id_text;
	@ViewInject(R.id.order_status_text)
	private TextView order_status_text;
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
	@ViewInject(R.id.price_text)
	private TextView price_text;
	@ViewInject(R.id.sell_num_text)
	private TextView sell_num_text;
	@ViewInject(R.id.pay_type_text)
	private TextView pay_type_text;
	@ViewInject(R.id.delivery_type_text)
	private TextView delivery_type_text;
	@ViewInject(R.id.order_amount_text)
	private TextView order_amount_text;
	@ViewInject(R.id.notes_text)
	private TextView notes_text;
	
	/**
	 * Image loader for the product icon, configured in onCreate before any load starts.
	 */
	private BitmapUtils bitmapUtils;
	private final String mPageName = "OrderInfoActivity";
	/**
	 * Order id from the intent extra; it is sent in the query and in every status-change and
	 * comment request.
	 */
	private int order_id;
	/**
	 * Stays null until the query reply is accepted and parses, so code reading it before then must
	 * check for null.
	 */
	private OrderInfo mOrderInfo;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		initHeader("订单详情", false);
		// Must follow setContentView so the @ViewInject fields resolve and the @OnClick handlers
		// bind, and must precede getOrderInfo, whose callback writes to these views.
		ViewUtils.inject(this);
		getUserData(true);
		// The launching intent must carry extras; Bundle.getInt yields 0 when the "order_id" key
		// is absent.
		this.order_id = getIntent().getExtras().getInt("order_id");
		bitmapUtils = BitmapHelp.getBitmapUtils(this,Constants.PRODUCT_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
        // alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // Caps decoded images at the screen size divided by 3.
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		// Asynchronous: the views stay unfilled until the callback runs initView.
		getOrderInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟流量统计
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟流量统计
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	private void getOrderInfo(){
		Map<String,String> param = new HashMap<String,String>();
		param.put("order_id", String.valueOf(this.order_id));
		// The body is a JSON object whose values are strings, e.g. {"order_id":"42"}.
		HttpUtil.callService("mkt/order/queryOrder",JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// A failure is only logged; the page stays unfilled with no message to the user.
				exception.printStackTrace();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				// Only a reply accepted by checkResultNoHint is read; its "mkt_order_info" member
				// is taken as a JSON string and mapped onto OrderInfo.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
					JSONObject obj = JSON.parseObject(responseInfo.result);
					mOrderInfo = JSON.parseObject(obj.getString("mkt_order_info"), OrderInfo.class);
					// A missing member yields null, and the view is then left unfilled.
					if(mOrderInfo != null){
						initView();
					}
				}
			}
		});
	}
	
	protected void initView(){
		this.order_id_text.setText("订单号："+this.order_id);
		int status = this.mOrderInfo.getStatus();
		// A status outside the listed codes leaves the status text empty and changes no
		// visibility.
		String statusStr = "";
		// Each status only makes buttons VISIBLE and none is hidden here. For example, status 14
		// shows takeBtn, whose handler requests status 15, and after the page reloads status 15
		// shows commentBtn and returnBtn.
		if(status == 10){
			statusStr = "订单已提交成功，待支付";
			cancelBtn.setVisibility(View.VISIBLE);
		}else if(status == 11){
			statusStr = "订单已提交，支付成功";
			cancelBtn.setVisibility(View.VISIBLE);
		}else if(status == 12){
			statusStr = "订单已提交成功，货到付款";
			cancelBtn.setVisibility(View.VISIBLE);
		}else if(status == 13){
			statusStr = "配货出库，等待发货";
			cancelBtn.setVisibility(View.VISIBLE);
		}else if(status == 14){
			statusStr = "已发货，请注意查收";
			takeBtn.setVisibility(View.VISIBLE);
		}else if(status == 15){
			statusStr = "已确认收货，请您评价";
			commentBtn.setVisibility(View.VISIBLE);
			returnBtn.setVisibility(View.VISIBLE);
		}else if(status == 16){
			statusStr = "评价已完成";
			returnBtn.setVisibility(View.VISIBLE);
		}else if(status == 19){
			statusStr = "订单已关闭";
			// Closed, cancelled and return statuses hide the whole action area, so no further
			// change can be requested from this page.
			opr_layout.setVisibility(View.GONE);
		}else if(status == 20){
			statusStr = "订单已取消，退款中";
			opr_layout.setVisibility(View.GONE);
		}else if(status == 30){
			statusStr = "已申请退货，正在审核中";
			opr_layout.setVisibility(View.GONE);
		}else if(status == 31){
			statusStr = "退货申请已通过，请把货物退回商家";
			opr_layout.setVisibility(View.GONE);
		}else if(status == 32){
			statusStr = "退货中";
			opr_layout.setVisibility(View.GONE);
		}else if(status == 33){
			statusStr = "收到货物，退款中";
			opr_layout.setVisibility(View.GONE);
		}else if(status == 34){
			statusStr = "退货未通过审核";
			opr_layout.setVisibility(View.GONE);
		}
		this.order_status_text.setText("订单状态："+statusStr);
		this.user_name_text.setText(this.mOrderInfo.getReceive_name());
		this.phone_text.setText(this.mOrderInfo.getPhone());
		this.order_address_text.setText(this.mOrderInfo.getAddress());
		String iconUrl = this.mOrderInfo.getProduct_icon();
		// An empty or null URL skips loading and leaves the icon as laid out.
		if(iconUrl != null && !"".equals(iconUrl)){
			bitmapUtils.display(this.product_icon, iconUrl);
		}
		this.product_name.setText(this.mOrderInfo.getProduct_name());
		this.price_text.setText("￥"+CommonUtil.currencyFormatToYuan(this.mOrderInfo.getUnit_price()));
		this.sell_num_text.setText("数量："+this.mOrderInfo.getQuantity());
		String pay_type_str = "";
		int pay_type = this.mOrderInfo.getPay_type();
		// Unknown payment codes leave the payment text empty.
		if(pay_type == 1){
			pay_type_str = "货到付款";
		}else if(pay_type == 2){
			pay_type_str = "网银";
		}else if(pay_type == 3){
			pay_type_str = "支付宝";
		}else if(pay_type == 4){
			pay_type_str = "微信支付";
		}else if(pay_type == 5){
			pay_type_str = "充值卡抵扣";
		}
		this.pay_type_text.setText(pay_type_str);
		String delivery_type_str = "";
		// Only 0 means pickup by the user; any other value shows home delivery.
		if(this.mOrderInfo.getIs_delivery() == 0){
			delivery_type_str = "用户自取";
		}else{
			delivery_type_str = "送货上门";
		}
		this.delivery_type_text.setText(delivery_type_str);
		// Like the unit price above, the total is kept in fen and goes through currencyFormatToYuan.
		this.order_amount_text.setText("￥"+CommonUtil.currencyFormatToYuan(this.mOrderInfo.getAmount()));
		this.notes_text.setText(this.mOrderInfo.getNotes());
	}

	/**
	 *  取消订单
	 */
	@OnClick(R.id.cancelBtn)
	public void cancelOrder(View v){
		// Requests status 20, which initView shows as cancelled with a refund in progress and with
		// the action area hidden.
		chgOrderStatus(this.order_id, 20);
	}
	/**
	 *  确认收货
	 */
	@OnClick(R.id.takeBtn)
	public void takeOrder(View v){
		chgOrderStatus(this.order_id, 15);
	}
	/**
	 *  评价
	 */
	@OnClick(R.id.commentBtn)
	public void commentOrder(View v){
		orderEvaluate();
	}
	/**
	 *  退货
	 */
	@OnClick(R.id.returnBtn)
	public void returnOrder(View v){
		// Requests status 30, the first return state, which hides the action area on reload.
		chgOrderStatus(this.order_id, 30);
	}
	/**
	 * 查看商品
	 */
	@OnClick(R.id.lay_product)
	public void viewPruduct(View v){
		// The product area can be tapped before the query returns, when no product id is known
		// yet.
		if(this.mOrderInfo == null){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("product_id", String.valueOf(this.mOrderInfo.getProduct_id()));
		switchActivity(ProductInfoActivity.class, bundle, false);
	}
	
	/**
	 *  改变状态
	 * @param order_id
	 * @param status
	 */
	protected void chgOrderStatus(final int order_id, final int status){
		// The prompt follows the requested status; the shown callers only pass 15, 20 and 30, and
		// any other value gives an empty message.
		String msg = "";
		if(status == 15) msg = "确认收货？";
		else if(status == 20) msg = "您确认要取消当前订单吗？";
		else if(status == 30) msg = "您确认要申请退货吗？";
		new CustomDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						// The dialog closes before the request starts, so nothing on screen shows
						// that the request is in progress.
						dialog.dismiss();
						Map<String,String> param = new HashMap<String,String>();
						// Uses the method parameters captured as finals, not the fields, so the
						// request matches the values that were confirmed.
						param.put("order_id", String.valueOf(order_id));
						param.put("status", String.valueOf(status));
						HttpUtil.callService("mkt/order/changeOrderStatus",JSON.toJSONString(param), new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								exception.printStackTrace();
								Toast.makeText(mContext, "操作失败，请检查网络", Toast.LENGTH_LONG).show();
							}
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if(HttpUtil.checkResultNoHint(mContext,JSON.parseObject(responseInfo.result))){
									Toast.makeText(mContext, "操作成功", Toast.LENGTH_LONG).show();
									Bundle bundle = new Bundle();
									bundle.putInt("order_id", order_id);
									// Reopens this page for the same order id, so a new query
									// reads back the status the server stored.
									switchActivity(OrderInfoActivity.class, bundle, true);
								}else{
									// A server rejection gets a different message from the network
									// failure above, which points the user to the connection.
									Toast.makeText(mContext, "操作失败，请稍后再试", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				})
				.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 *  评价
	 */
	protected void orderEvaluate(){
		// Inflated with no parent, so the dialog gets the view and its root layout parameters are
		// not applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_orderevaluate, null);
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		final EditText evaluate_content = (EditText) view.findViewById(R.id.evaluate_content);
		new CustomDialog.Builder(mContext)
				.setTitle("评价订单")
				.setContentView(view)
				.setPositiveButton("提交",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						Map<String, String> param = new HashMap<String, String>();
						// user_id is inherited from the base activity and is not set in this
						// class.
						param.put("user_id", String.valueOf(user_id));
						param.put("product_id", String.valueOf(mOrderInfo.getProduct_id()));
						param.put("order_id", String.valueOf(order_id));
						param.put("comment",evaluate_content.getText().toString().trim());
						// 五星评分换算为十分制
						param.put("level", String.valueOf((int)(ratingBar.getRating() * 10 /5)));
						HttpUtil.callService("mkt/order/addComment", JSON.toJSONString(param), new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException exception,
									String msg) {
								// Unlike a failed status change, a failed comment shows no message
								// to the user.
								exception.printStackTrace();
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.v("HttpUtil", "返回参数---"+responseInfo.result);
								// On rejection no message is shown and the page is not reopened;
								// on acceptance it reopens so the reload shows the new status.
								if (HttpUtil.checkResultNoHint(mContext,JSON.parseObject(responseInfo.result))) {
									Toast.makeText(mContext, "您的评价已成功提交,非常感谢您的使用",Toast.LENGTH_SHORT).show();
									Bundle bundle = new Bundle();
									bundle.putInt("order_id", order_id);
									switchActivity(OrderInfoActivity.class, bundle, true);
								}
							}
						});
					}
				})
				.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
}
