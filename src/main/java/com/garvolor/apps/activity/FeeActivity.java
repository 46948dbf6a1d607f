package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.RoomBill;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.CustomDialog;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeeActivity extends BaseActivity {

	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.bill_listview)
	private PullToRefreshListView bill_listview;
	@ViewInject(R.id.rightButton)
	private Button rightButton;
	@ViewInject(R.id.price_text)
	private TextView price_text;
	@ViewInject(R.id.list_layout)
	private RelativeLayout list_layout;
	@ViewInject(R.id.res_layout)
	private LinearLayout res_layout;

	private List<RoomBill> roomBillList;

	private BillAdapter adapter;
	private boolean[] checkedList;
	private int payPrice = 0;

	private final String mPageName = "FeeActivity";

	private ProgressDialog progressDialog;
	@ViewInject(R.id.submit_layout)
	private LinearLayout submit_layout;

	private String room_bill_id_str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee);
		initHeader("物业缴费", false);
		ViewUtils.inject(this);

		isCheckAuth();

		// 获取登陆信息
		getUserData(true);
		progressDialog = new ProgressDialog(this);

		// 显示右上角
		rightButton.setVisibility(View.VISIBLE);
		rightButton
				.setBackgroundResource(R.drawable.btn_selector_payment_records);
		ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
		// Resizes the header button to 26 x 18 dp to fit the payment-records background.
		layoutParams.width = CommonUtil.dp2px(FeeActivity.this, 26);
		layoutParams.height = CommonUtil.dp2px(FeeActivity.this, 18);

		list_layout.setVisibility(View.GONE);
		res_layout.setVisibility(View.GONE);
		loadView.setVisibility(View.VISIBLE);
		// Without login data no request is made, and the loading view stays visible.
		if (userInfo != null) {
			initView();
			getRoomBill();
		}
	}

	private void initView() {
		bill_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						getRoomBill();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		bill_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list's item positions run one ahead of roomBillList, so position - 1
						// indexes both roomBillList and checkedList; using position directly would
						// pick the next bill and overrun on the last row.
						RoomBill roomBill = roomBillList.get(position - 1);
						int room_bill_id = roomBill.getRoom_bill_id();
						int room_id = roomBill.getRoom_id();

						// 只有当前房屋的户主才能进行缴费
						if (isHouseholder(String.valueOf(room_id))) {
							if (checkedList[position - 1]) {
								checkedList[position - 1] = false;
								// payPrice is the running sum of real_fee over checked rows and
								// must move in step with checkedList and room_bill_id_str.
								payPrice = payPrice - roomBill.getReal_fee();
								// Removes one id from the ";"-terminated list. A ";" is prepended
								// so the first id is also bounded on both sides. Example: "12;34;"
								// → ";12;34;" → replace ";12;" → ";34;" → substring(1) → "34;".
								// Removing 2 from "12;" leaves it intact.
								room_bill_id_str = (";" + room_bill_id_str).replace(
										";" + room_bill_id + ";", ";").substring(1);
							} else {
								checkedList[position - 1] = true;
								payPrice = payPrice + roomBill.getReal_fee();
								// Ids are stored as "id;" so every entry, including the first,
								// ends with the separator the removal above relies on.
								room_bill_id_str += room_bill_id + ";";
							}
							adapter.notifyDataSetChanged();
							price_text.setText(CommonUtil
									.currencyFormatToYuan(payPrice) + "元");

							System.out.println("-----------" + position
									+ "--------");
						} else {
							Toast.makeText(mContext,
									"您非当前此账单住房的户主，不能进行缴费。", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	private void getRoomBill() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", String.valueOf(user_id));
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("fee/getUserFeeList", JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
						loadView.setVisibility(View.GONE);
						res_layout.setVisibility(View.VISIBLE);
						list_layout.setVisibility(View.GONE);
						loadView.setVisibility(View.GONE);

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadView.setVisibility(View.GONE);
						Log.v("HttpUtil", "----fee/getUserFeeList-------返回参数---"
								+ arg0.result);
						boolean isTrue = HttpUtil.checkResultNoHint(FeeActivity.this, JSON.parseObject(arg0.result));
						if (isTrue) {

							bill_listview.setVisibility(View.VISIBLE);
							list_layout.setVisibility(View.VISIBLE);
							JSONObject obj = JSON.parseObject(arg0.result);
							roomBillList = JSON.parseArray(
									obj.getString("room_bill_list"),
									RoomBill.class);
						// A successful response with a missing or empty room_bill_list shows the
						// empty-result layout, the same as a failed check.
						if (roomBillList != null && roomBillList.size() > 0) {
								
							// A fresh load discards any selection. checkedList is resized to the
							// new list before the adapter sees it, because getView indexes
							// checkedList by position. payPrice and room_bill_id_str are cleared
							// so they match the all-unchecked state.
							checkedList = new boolean[roomBillList.size()];
							payPrice = 0;
							room_bill_id_str = "";
							price_text.setText(CommonUtil
									.currencyFormatToYuan(payPrice) + "元");
							// The adapter is created once and later only handed the new list.
							if (adapter == null) {
								adapter = new BillAdapter(mContext,
										roomBillList);
								bill_listview.setAdapter(adapter);
							} else {
								adapter.setList(roomBillList);
								adapter.notifyDataSetChanged();
							}
						} else {
							res_layout.setVisibility(View.VISIBLE);
							bill_listview.setVisibility(View.GONE);
							list_layout.setVisibility(View.GONE);
							
						}
					    } else {
							res_layout.setVisibility(View.VISIBLE);
							bill_listview.setVisibility(View.GONE);
							list_layout.setVisibility(View.GONE);
						}
						bill_listview.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 手动统计页面(通常用于Activity)
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@OnClick(R.id.rightButton)
	private void viewMsg(View view) {
		Intent intent = new Intent();
		intent.setClass(mContext, PaymentRecordsActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.submit_layout)
	private void pay(View view) {
		// Paying requires at least one checked bill. checkedList is null until the first non-empty
		// load.
		boolean flag = false;
		if (checkedList != null) {
			for (int i = 0; i < checkedList.length; i++) {
				if (checkedList[i]) {
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			Toast.makeText(mContext, "请选择缴费的项目", Toast.LENGTH_SHORT).show();
		} else {
			new CustomDialog.Builder(mContext)
					.setTitle("确认信息")
					.setMessage(
							"您的总缴费金额："
									+ CommonUtil.currencyFormatToYuan(payPrice)
									+ "元" + "\n\n" + "您确定支付吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							submit();
						}
					})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	private void submit() {
		// Blocks repeat taps while the order request is in flight. Every failure path re-enables
		// it; on success the activity finishes.
		submit_layout.setClickable(false);
		progressDialog.setMessage("正在提交中……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		Map<String, String> param = new HashMap<String, String>();
		param.put("user_id", user_id);
		// Sends the accumulated ";"-terminated id list, including its trailing separator.
		param.put("room_bill_id", room_bill_id_str);
		HttpUtil.callService("fee/addRoomBillOrder", JSON.toJSONString(param),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						progressDialog.dismiss();
						Toast.makeText(mContext, "非常抱歉，您的订单未能成功提交",
								Toast.LENGTH_SHORT).show();
						submit_layout.setClickable(true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						progressDialog.dismiss();
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						boolean isTrue = HttpUtil.checkResultNoHint(FeeActivity.this.mContext, JSON.parseObject(arg0.result));
						if (isTrue) {
							String order_id = JSON.parseObject(arg0.result)
									.getString("order_id");
							String baofu_order_id = JSON
									.parseObject(arg0.result).getString(
											"baofu_order_id");
							Toast.makeText(mContext, "您的缴费订单已经成功提交,请进行支付操作",
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent();
							intent.setClass(mContext, PayActivity.class);
							// The amount passed on is the same payPrice sum shown in the
							// confirmation dialog.
							intent.putExtra("orderAmount", payPrice);
							intent.putExtra("productName", "物业费");
							intent.putExtra("productDesc", "物业费缴费");
							intent.putExtra("orderNo", order_id);
							intent.putExtra("pay_type", "2");
							intent.putExtra("baofu_order_id", baofu_order_id);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(mContext, "您的缴费订单提交失败，请稍后再试",
									Toast.LENGTH_SHORT).show();
							submit_layout.setClickable(true);
						}
					}
				});
	}

	/**
	 * Renders the bills. Each row's checkbox state comes from checkedList, which must be at least
	 * as long as the list.
	 */
	public class BillAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RoomBill> list;
		private Context mContext;

		public BillAdapter(Context context, List<RoomBill> list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.mContext = context;
		}

		/**
		 * Does not refresh the view; callers follow this with notifyDataSetChanged.
		 */
		public void setList(List<RoomBill> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.item_room_bill, null);
				holder.room_info_text = (TextView) convertView
						.findViewById(R.id.room_info_text);
				holder.bill_info_text = (TextView) convertView
						.findViewById(R.id.bill_info_text);
				holder.realfee_text = (TextView) convertView
						.findViewById(R.id.realfee_text);
				holder.discount_text = (TextView) convertView
						.findViewById(R.id.discount_text);
				holder.bill_checkbox = (CheckBox) convertView
						.findViewById(R.id.bill_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RoomBill roomBill = list.get(position);
			holder.room_info_text.setText(roomBill.getRoom_info());
			holder.bill_info_text.setText(roomBill.getBill_info());
			holder.realfee_text.setText("实缴：" + CommonUtil.currencyFormatToYuan(roomBill.getReal_fee()) + "元");
			int discount_cash = roomBill.getDiscount_cash();
			// Rows are recycled, so the discount text is cleared explicitly when there is no
			// positive discount.
			if(discount_cash > 0){
				holder.discount_text.setText("(已优惠：" + CommonUtil.currencyFormatToYuan(discount_cash) + "元)");
			} else {
				holder.discount_text.setText("");
			}
			// The checkbox only mirrors checkedList. Toggling happens in the item click handler,
			// not on the checkbox.
			holder.bill_checkbox.setChecked(checkedList[position]);
			return convertView;
		}

	}

	public class ViewHolder {
		public TextView room_info_text;
		public TextView bill_info_text;
		public TextView realfee_text;
		public TextView discount_text;
		public CheckBox bill_checkbox;
	}
}
