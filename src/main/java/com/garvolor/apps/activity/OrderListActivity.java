/*
 * Shows the user's orders in a pull-to-refresh list, fetched page by page from the
 * "mkt/order/queryOrderList" service. getOrderList sends user_id and an offset. Its callback
 * appends the parsed OrderInfo rows to orderPageList, which one OrderAdapter instance renders, and
 * advances start by the number of rows received. An offset of 0 comes from onCreate, pull-down or
 * the retry button; it clears the list and decides whether pull-up paging is offered. Each row
 * opens either a payment dialog leading to PayActivity or OrderInfoActivity, and product icons
 * fade in through CustomBitmapLoadCallBack.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.OrderInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> 类说明</p> 
 * <pre>订单列表</pre>
 */
public class OrderListActivity extends BaseActivity{
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.res_layout)
	private LinearLayout res_layout;
	
	@ViewInject(R.id.order_listview)
	private PullToRefreshListView order_listview;
	
	/**
	 * Offset of the next page: the count of rows received since the last reset to 0, sent as
	 * start_num.
	 */
	private int start=0;
	/**
	 * Shared by reference with the adapter, so it is cleared and appended in place and never
	 * replaced.
	 */
	private List<OrderInfo> orderPageList;
	/**
	 * Created on the first successful response that has rows; later responses only notify it.
	 */
	private OrderAdapter adapter;
	// 上一次刷新模式
	private Mode CurrentMode;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	/**
	 * Static, so each onCreate reassigns and reconfigures it before any row is bound.
	 */
	private static BitmapUtils bitmapUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		initHeader("我的订单",false);
		ViewUtils.inject(this);
		
		orderPageList=new ArrayList<OrderInfo>();
		
		bitmapUtils=BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		
		// The loading view stays up until the first response; both callbacks hide it.
		loadView.setVisibility(View.VISIBLE);
		order_listview.setVisibility(View.GONE);
		
		order_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				int flag = DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL;
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(), flag);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Pull-down reloads from the first row, and onSuccess then clears the old rows.
				start=0;
				getOrderList(start);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				// Pull-up asks for the rows after those already held, using the running offset.
				getOrderList(start);
			}
		});
		
		getUserData(true);
		getOrderList(start);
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
	private final String mPageName = "OrderListActivity";
	
	@OnClick(R.id.btn_refresh)
	private void refresh(View view){
		// Retry from the error layout goes back to the loading state and reloads from the first
		// row.
		loadView.setVisibility(View.VISIBLE);
		order_listview.setVisibility(View.GONE);
		res_layout.setVisibility(View.GONE);
		start=0;
		getOrderList(0);
	}
	
	/**
	 * start_num is captured by the callback, so a reload is told apart from an append by the
	 * offset this request used, not by the current value of start.
	 */
	private void getOrderList(final int start_num){
		System.out.println("起始条数--"+start_num);
		Map<String, String> param=new HashMap<String, String>();
		param.put("user_id", String.valueOf(user_id));
		param.put("start_num", String.valueOf(start_num));
		
		HttpUtil.callService("mkt/order/queryOrderList", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// start is left unchanged, so the same page can be requested again, and the pull
				// gesture is ended so the list does not stay in its refreshing state.
				exception.printStackTrace();
				loadView.setVisibility(View.GONE);
				res_layout.setVisibility(View.VISIBLE);
				order_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v(HttpUtil.class.getSimpleName(),
						"返回参数---" + responseInfo.result);
				// Rows are handled only when checkResultNoHint accepts the response, so a rejected
				// reload keeps the rows already shown.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
					if(start_num==0){
						orderPageList.clear();
					}
					List<OrderInfo> orderList=JSON.parseArray(JSON.parseObject(responseInfo.result).getString("mkt_order_info"), OrderInfo.class);
					if(orderList!=null&&orderList.size()>0){
						if(start_num==0){
							// Only a first page sets the mode. With 10 or more rows pull-up paging
							// is offered. With fewer, for example 7, only pull-down remains.
							if(orderList.size()>=10){
								order_listview.setMode(Mode.BOTH);
							}else{
								order_listview.setMode(Mode.PULL_FROM_START);
							}
						}
						orderPageList.addAll(orderList);
						
						order_listview.setVisibility(View.VISIBLE);
						res_layout.setVisibility(View.GONE);
						if (adapter == null) {
							adapter = new OrderAdapter(mContext, orderPageList);
							order_listview.getRefreshableView().setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						// For example, a first page of 10 moves start to 10. A pull-up then sends
						// start_num 10, and a page of 4 moves start to 14.
						start+=orderList.size();
					}
				}
				// This also covers rejected or empty responses: with nothing to show, the retry
				// layout replaces the list.
				if(orderPageList==null||orderPageList.size()==0){
					order_listview.setVisibility(View.GONE);
					res_layout.setVisibility(View.VISIBLE);
				}
				// Ends the pull gesture on every success path, including those that added no rows.
				order_listview.onRefreshComplete();
			}

		});
	}
	
	/**
	 * Binds orderPageList to rows of item_vieworder and reuses inflated rows through ViewHolder
	 * tags.
	 */
	public class OrderAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<OrderInfo> orderList;
		/**
		 * This value is shared by all rows and is reset to the default 2 when a dialog opens.
		 * Without a new radio choice, the default 2 is sent.
		 */
		private int payType=2;
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row has its child views looked up once; a recycled row takes them from its
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_vieworder, null);
				holder.product_image = (ImageView) convertView.findViewById(R.id.product_image);
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.intro_text = (TextView) convertView.findViewById(R.id.intro_text);
				holder.status_text = (TextView) convertView.findViewById(R.id.status_text);
				holder.orderAmount_text = (TextView) convertView.findViewById(R.id.orderAmount_text);
				holder.positiveButton=(Button) convertView.findViewById(R.id.positiveButton);
				holder.product_info_layout=(LinearLayout) convertView.findViewById(R.id.product_info_layout);
        		convertView.setTag(holder);
			}else{
        		holder = (ViewHolder) convertView.getTag();
        	}
			// These are final because the click listeners created below must capture this row's
			// order, not the one bound last.
			final OrderInfo info=orderList.get(position);
			final int order_id=info.getOrder_id();
			int pay_status=info.getPay_status();
			int pay_type=info.getPay_type();
			holder.product_name.setText(info.getProduct_name());
			String pay_type_str="";
			// pay_type 1 puts a cash-on-delivery prefix before the quantity and notes.
			if(pay_type==1){
				pay_type_str="货到付款  ";
			}
			holder.intro_text.setText(pay_type_str + "购买数量:"
					+ info.getQuantity() + "   备注:" + info.getNotes());
			holder.orderAmount_text.setText(CommonUtil.currencyFormatToYuan(info.getAmount()));
			 String url = info.getProduct_icon();
             // A null or empty icon URL shows the default image at once. Otherwise bitmapUtils
             // loads it, with the default image configured as placeholder and failure image.
             if (url != null
                     && !"".equals(url)) {
            	 bitmapUtils.display(holder.product_image, url, new CustomBitmapLoadCallBack(holder));
             } else {
                 holder.product_image.setImageResource(R.drawable.image_default);
             }
             
             // The pay action is offered only for unpaid orders (pay_status 0) that are not cash
             // on delivery; every other order gets the view-order action. Listeners are replaced
             // on every bind, so a recycled row never keeps the previous order's action.
             if(pay_type!=1 && pay_status==0){
            	 holder.positiveButton.setVisibility(View.VISIBLE);
            	 holder.status_text.setVisibility(View.GONE);
            	 
            	 holder.positiveButton.setText("去支付");
            	 holder.positiveButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String msg = "您当前的订单需要支付"+CommonUtil.currencyFormatToYuan(info.getAmount())+"元";
							View view=mInflater.inflate(R.layout.view_select_pay, null);
							TextView selectPayMsg=(TextView) view.findViewById(R.id.selectPayMsg);
							selectPayMsg.setText(msg);
							RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup);
							payType=2;
							radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup group,int checkedId) {
									// radio_btn1, radio_btn2 and radio_btn3 map to pay types 2, 3
									// and 4; any other id leaves payType unchanged.
									switch (checkedId) {
									case R.id.radio_btn1:
										payType=2;
										break;
									case R.id.radio_btn2:
										payType=3;
										break;
									case R.id.radio_btn3:
										payType=4;
										break;
									}
								}
							});
							new CustomDialog.Builder(mContext).setTitle("请选择支付方式").setContentView(view)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(mContext, PayActivity.class);
									intent.putExtra("orderAmount", info.getAmount());
									intent.putExtra("productName", info.getProduct_name());
									intent.putExtra("orderNo", String.valueOf(order_id));
									// payType is read when the user confirms, so the last radio
									// choice made before confirming is sent, as a string. The
									// amount goes raw from getAmount, not in the yuan format shown
									// in the message.
									intent.putExtra("pay_type", String.valueOf(payType));
									startActivity(intent);
								}}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						}
					});
             }else{
            	 holder.status_text.setVisibility(View.GONE);
            	 holder.positiveButton.setVisibility(View.VISIBLE);
            	 holder.positiveButton.setText("查看订单");
            	 holder.positiveButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("order_id",order_id);
						// The order id goes under the key "order_id", and OrderInfoActivity is
						// opened with it.
						switchActivity(OrderInfoActivity.class, bundle, false);
					}
				});
             }
             holder.positiveButton.setVisibility(View.VISIBLE);
             // Tapping the product area opens the order details whatever the payment state.
             holder.product_info_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("order_id",order_id);
					switchActivity(OrderInfoActivity.class, bundle, false);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Keeps a row's child views once they are found; stored as the row view's tag.
	 */
	public class ViewHolder {
		public ImageView product_image;
		public TextView product_name;
		public TextView status_text;
		public TextView intro_text;
		public TextView orderAmount_text;
		public Button positiveButton;
		public LinearLayout product_info_layout;
    }
	
	/**
	 * Cross-fades from a transparent layer to the loaded bitmap over 500 ms, so the image does not
	 * appear abruptly.
	 */
	private void fadeInDisplay(ImageView imageView,
			Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		private final ViewHolder holder;

		public CustomBitmapLoadCallBack(ViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * Left empty, so no progress is shown while an icon downloads.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Replaces the default display with fadeInDisplay on the view the loader hands back.
			fadeInDisplay(container, bitmap);
		}
	}
}
