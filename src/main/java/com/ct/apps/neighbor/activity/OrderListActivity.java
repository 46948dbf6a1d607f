/*
 * Shows a paged list of orders for the inherited user_id in a pull-to-refresh list, fetched from
 * the order/selOrder service and appended to one shared list. Each fetch runs through
 * getOrderList, whose callback clears the list on a first-page load, appends the new rows,
 * advances the start offset and switches between the loading view, the list and an empty-result
 * message. OrderAdapter binds each order to a row. Depending on pay type, pay status and
 * evaluation flag, a row offers a pay dialog that opens PayActivity or an evaluation dialog that
 * posts to goods/goodsEvaluate.
 */
package com.ct.apps.neighbor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.OrderInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.CommonUtil;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.CustomDialog;
import com.ct.apps.neighbor.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity {
	/**
	 * Static and shared by every row; onCreate configures it before any request is sent, so
	 * getView can use it whenever the adapter exists.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * Shared first layer for every fade-in transition, so the image appears to fade in from
	 * nothing.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_text)
	private TextView res_text;
	@ViewInject(R.id.order_listview)
	private PullToRefreshListView order_listview;
	
	private Mode CurrentMode;
	private OrderAdapter adapter;
	private List<OrderInfo> orderPageList;
	/**
	 * Offset of the next page, equal to the number of orders appended since the last first-page
	 * load; sent as start_num.
	 */
	private int start = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		initHeader("我的订单", false);
		// Binds the @ViewInject fields by looking up their ids in the content view, so it must run
		// after setContentView.
		ViewUtils.inject(this);
		
		orderPageList = new ArrayList<OrderInfo>();
		
		// RGB_565 stores two bytes per pixel, and scaleDown(3) caps decoded images at a reduced
		// fraction of the screen size, keeping list thumbnails small in memory.
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
        
        // Stays visible until the first response arrives; both callbacks of getOrderList hide it.
        loadView.setVisibility(View.VISIBLE);	
        
		order_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Resetting to 0 makes the callback clear the list and re-decide the pull mode, as
				// on the first load.
				start = 0;
				getOrderList(start);
			}
		
		
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				System.out.println("---------加载更多-------");
				// Requests the page after the rows already shown; start was advanced by the
				// previous successful load.
				getOrderList(start);
			}
		
		});
		
		// Runs before the first order request, which reads user_id.
		getUserData(false);
		getOrderList(start);
	}
	
	
	
	/**
	 * 获取订单列表
	 */
	private void getOrderList(final int start_num){
		// The offset is a parameter, and it is final so the callback can compare it with 0; the
		// field start may change before the response returns.
		System.out.println("起始条数--" + start_num);
		
		Map<String, String> param = new HashMap<String, String>();
		// Both values are sent as strings inside one JSON body built from this map.
		param.put("user_id", String.valueOf(user_id));
		param.put("start_num", String.valueOf(start_num));

		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				// On a network failure the message is shown without hiding the list, and
				// onRefreshComplete stops any running pull indicator.
				loadView.setVisibility(View.GONE);	
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("非常抱歉，未查询到您的订单信息。");
				order_listview.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);	
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
					// Only a first-page load replaces earlier rows; later pages append. Nothing is
					// cleared unless the response passes the check.
					if(start_num == 0){
						orderPageList.clear();
					}
					
					List<OrderInfo> orderList = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("order_info"), OrderInfo.class);
					if(orderList !=null && orderList.size() > 0){					
						if(start_num == 0){
							// The pull mode is decided only on the first page. With 10 or more
							// rows, pulling up to load more is allowed; with fewer, only pull-down
							// refresh is left. For example, 10 rows set BOTH and start becomes 10,
							// so the next pull-up sends start_num 10.
							if(orderList.size() >= 10){
								order_listview.setMode(Mode.BOTH);
							} else {
								order_listview.setMode(Mode.PULL_FROM_START);
							}
						} 
						
						orderPageList.addAll(orderList);
						
						// The adapter wraps orderPageList itself, so later pages only need
						// notifyDataSetChanged after addAll.
						if(adapter == null){			
							adapter = new OrderAdapter(mContext, orderPageList);			
							order_listview.setVisibility(View.VISIBLE);	
							res_text.setVisibility(View.GONE);
							((ListView) order_listview.getRefreshableView()).setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						
						// Continuing the example, a second page of 4 rows moves start from 10 to
						// 14.
						start = start + orderList.size();
					}
				} 
				
				// Runs after any successful response, including one that fails the check or has no
				// rows, so an empty list always ends in the message.
				if(orderPageList==null || orderPageList.size() == 0){
					order_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("非常抱歉，未查询到您的订单信息。");
				}
				
				
				// Must be called on every path, or the pull header stays in its refreshing state.
				order_listview.onRefreshComplete();
			}
		};

		HttpUtil.callService("order/selOrder", JSON.toJSONString(param), callBack);
	}
	

	
	/**
	 * Cross-fades from the transparent layer to the loaded bitmap over 500 milliseconds.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
	    final TransitionDrawable transitionDrawable =
	            new TransitionDrawable(new Drawable[]{
	                    TRANSPARENT_DRAWABLE,
	                    new BitmapDrawable(imageView.getResources(), bitmap)
	            });
	    imageView.setImageDrawable(transitionDrawable);
	    transitionDrawable.startTransition(500);
	}


	/**
	 * Used for every remote thumbnail so the image fades in when loading completes. The loading
	 * callback deliberately does nothing.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private final ViewHolder holder;
		public CustomBitmapLoadCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {

		}
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
	}
	

	/**
	 * Reads the activity's orderPageList by reference, so appends made in getOrderList appear
	 * after notifyDataSetChanged.
	 */
	public class OrderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<OrderInfo> orderList;
		/**
		 * This lives on the adapter rather than in the dialog, and is reset to 2 when a dialog
		 * opens. Until one is picked it is 2.
		 */
		private int payType = 2;  //默认支付方式
		
		public OrderAdapter(Context context, List<OrderInfo> goodsList) {
			mInflater = LayoutInflater.from(context);
			orderList = goodsList;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when the list has no recycled view; otherwise the cached
			// holder avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_vieworder, null);				
				holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.intro_text = (TextView) convertView.findViewById(R.id.intro_text);
				holder.orderAmount_text = (TextView) convertView.findViewById(R.id.orderAmount_text);							
				holder.positiveButton = (Button) convertView.findViewById(R.id.positiveButton);
				holder.payButton = (Button) convertView.findViewById(R.id.payButton);
				holder.goods_info_layout = (LinearLayout)convertView.findViewById(R.id.goods_info_layout);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final OrderInfo info = orderList.get(position);
			final int pay_status = info.getPay_status();
			
			holder.goods_name.setText(info.getGoods_name());
			holder.intro_text.setText(info.getIntro());		
			holder.orderAmount_text.setText(CommonUtil.currencyFormatToYuan(info.getAmount().doubleValue()));

			String url = info.getGoods_icon();
			// An empty or null icon URL shows the default image directly. Because rows are
			// recycled, it must be set explicitly rather than left unchanged.
			if(url != null && !"".equals(url)){
				bitmapUtils.display(holder.goods_image, url, new CustomBitmapLoadCallBack(holder));
			} else{
				holder.goods_image.setImageResource(R.drawable.image_default);
			}	
			
			// Rows whose goods id equals this value hide the evaluate button here and do not open
			// goods details. The pay-state branches below run later and can override this
			// visibility.
			if(info.getGoods_id() == 1000000000){
				holder.positiveButton.setVisibility(View.GONE);
			} else {
				holder.positiveButton.setVisibility(View.VISIBLE);
			}
			
			//进入商品详情
			holder.goods_info_layout.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					if(info.getGoods_id() != 1000000000){
						Intent intent = new Intent();
						intent.setClass(mContext, ViewGoodsActivity.class);
						Bundle bundle = new Bundle();						
						bundle.putString("goods_id", String.valueOf(info.getGoods_id()));
						bundle.putString("goods_icon",info.getGoods_icon());
						bundle.putString("goods_name",info.getGoods_name());
						bundle.putString("goods_url", info.getGoods_url());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			
				
			// An unpaid order of any pay type other than 1 gets the pay button, and the evaluate
			// button is hidden.
			if(info.getPay_type() != 1 && pay_status == 0){   
				holder.payButton.setVisibility(View.VISIBLE);
				holder.positiveButton.setVisibility(View.GONE);
				holder.payButton.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					// The amount is truncated to whole yuan here and in the orderAmount extra, so
					// 12.8 is shown and sent as 12.
					String msg = "您当前的订单需要支付"+info.getAmount().intValue()+"元";
					
					View view = mInflater.inflate(R.layout.view_select_pay, null);
					TextView selectPayMsg = (TextView) view.findViewById(R.id.selectPayMsg);
					selectPayMsg.setText(msg);
			
					RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
					payType = 2;
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {					
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Maps each radio button to the pay type code sent to PayActivity. If
							// no button is changed, the value stays at 2.
							switch (checkedId) {
								case R.id.radio_btn1: payType = 2; break;
								case R.id.radio_btn2: payType = 3; break;
								case R.id.radio_btn3: payType = 4; break;
							}
						}
					});
					
					CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
					customBuilder.setTitle("请选择支付方式")
					.setContentView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
							Intent intent = new Intent();
							intent.setClass(mContext, PayActivity.class);							
							intent.putExtra("orderAmount", info.getAmount().intValue());  //订单金额
							intent.putExtra("productName", info.getGoods_name());   //商品名称
							intent.putExtra("orderNo", info.getOrder_id());    //订单号			
							// Read when the dialog is confirmed, so it carries the last radio
							// choice; it is sent as a string.
							intent.putExtra("pay_type", String.valueOf(payType));    //支付方式		
							
							startActivity(intent);
							
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();		
					
				}
			});
			}  else if(info.getPay_type() == 1 || pay_status == 1){
				holder.payButton.setVisibility(View.GONE);
				// A paid order, or one of pay type 1, shows the evaluate button only when
				// is_evaluate is non-zero.
				if(info.getIs_evaluate() == 0){
					holder.positiveButton.setVisibility(View.GONE);
				} else {
					holder.positiveButton.setVisibility(View.VISIBLE);
					holder.positiveButton.setOnClickListener(new View.OnClickListener() {										
						@Override
						public void onClick(View v) {
							// The button itself is passed so the evaluation callback can hide it
							// after a successful submit.
							orderEvaluate(v, info.getGoods_id(), info.getOrder_id());
						}
					});
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * 订单评价
	 */
	protected void orderEvaluate(final View v, final int goods_id, final String order_id) {
		// Builds an evaluation dialog with a rating bar and a text box. On submit it posts the
		// rating and the trimmed text for this goods and order.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_orderevaluate, null);
		final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
		final EditText evaluate_content = (EditText)view.findViewById(R.id.evaluate_content);

		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
		customBuilder.setTitle("评价订单")
		.setContentView(view)
		.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Map<String, String> param = new HashMap<String, String>();
				param.put("user_id", String.valueOf(user_id));
				param.put("goods_id", String.valueOf(goods_id));
				param.put("order_id", String.valueOf(order_id));
				param.put("content", evaluate_content.getText().toString().trim());
				// The star rating is doubled and truncated to an int; for example, 3.5 stars gives
				// level 7 and 4 stars gives 8.
				param.put("level", String.valueOf((int)(ratingBar.getRating()*10/5)));
				
				RequestCallBack<String> pCallBack = new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A failed request only prints the stack trace; the dialog has already
						// been dismissed, and the button stays visible so the user can try again.
						loadView.setVisibility(View.GONE);	
						Log.v("HttpUtil", "返回参数---" + responseInfo.result);
						if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
							Toast.makeText(mContext, "您的评价已成功提交,非常感谢您的使用", Toast.LENGTH_SHORT).show();	
							// Hides the clicked evaluate button once the server accepts the
							// evaluation.
							v.setVisibility(View.GONE);
						}
					}
				};
	
				HttpUtil.callService("goods/goodsEvaluate", JSON.toJSONString(param), pCallBack); 
					
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();				

	}

	
	/**
	 * Caches the child views of one inflated row. It is stored as the row's tag and reused when
	 * the list recycles that row.
	 */
	public class ViewHolder {
		public ImageView goods_image;
		public TextView goods_name;
		public TextView intro_text;
		public TextView orderAmount_text;		
		public Button positiveButton;
		public Button payButton;
		public LinearLayout goods_info_layout;
	}
}
