/*
 * Loads the paid bills of the logged-in user's community from the server and lists them with room,
 * bill, paid amount and discount. onCreate fetches login data and, when it is present, calls
 * getPayRecord. Its callback parses room_bill_list into roomBillList and hands it to a
 * RecordAdapter. A failed request, a failed check or an empty list replaces the list with a
 * no-records message instead. Rows appear in the order of the server's list.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.RoomBill;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明：缴费记录（已缴费的账单，最新的在前）
 */
public class PaymentRecordsActivity extends BaseActivity {

	private final String mPageName = "PaymentRecordsActivity";

	// 缴费记录
	private static final String URL_PAY_RECORD = "fee/getPayRecordList";

	@ViewInject(R.id.loadView)
	private LoadingView loadView;

	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.records_listview)
	private ListView records_listview;

	/**
	 * Stays null until a reply passes the check; null and empty are both shown as "no records".
	 */
	private List<RoomBill> roomBillList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_records);
		initHeader("缴费记录", false);
		ViewUtils.inject(this);

		// 获取登陆信息
		getUserData(true);
		loadView.setVisibility(View.VISIBLE);
		// Without login data no request is made, as in FeeActivity.
		if (userInfo != null) {
			getPayRecord();
		}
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

	private void getPayRecord() {
		Map<String, String> param = new HashMap<String, String>();
		// user_id and community_id are inherited fields, sent as text.
		param.put("user_id", String.valueOf(user_id));
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService(URL_PAY_RECORD, JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				exception.printStackTrace();
				loadView.setVisibility(View.GONE);
				records_listview.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("暂无缴费记录");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "----" + URL_PAY_RECORD + "-------返回参数---" + responseInfo.result);
				// checkResultNoHint judges the reply without showing a message; on success the
				// body is parsed again to read room_bill_list.
				if (HttpUtil.checkResultNoHint(PaymentRecordsActivity.this, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					roomBillList = JSON.parseArray(obj.getString("room_bill_list"), RoomBill.class);
				}
				// A failed check and an empty list end the same way, with the message shown in
				// place of the list.
				if (roomBillList != null && roomBillList.size() > 0) {
					records_listview.setAdapter(new RecordAdapter(mContext, roomBillList));
				} else {
					records_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("暂无缴费记录");
				}
			}
		});
	}

	/**
	 * Shows each paid bill with the fields of FeeActivity's bill rows.
	 */
	public class RecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RoomBill> list;

		public RecordAdapter(Context context, List<RoomBill> list) {
			this.mInflater = LayoutInflater.from(context);
			// Keeps a reference to the caller's list itself, which getCount and getView read on
			// every call.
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
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its four TextViews are looked up once. A recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the inflater does not apply the layout_ attributes
				// of item_payment_record's root view.
				convertView = mInflater.inflate(R.layout.item_payment_record, null);
				holder.record_room_text = (TextView) convertView.findViewById(R.id.record_room_text);
				holder.record_bill_text = (TextView) convertView.findViewById(R.id.record_bill_text);
				holder.record_fee_text = (TextView) convertView.findViewById(R.id.record_fee_text);
				holder.record_discount_text = (TextView) convertView.findViewById(R.id.record_discount_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RoomBill roomBill = list.get(position);
			holder.record_room_text.setText(roomBill.getRoom_info());
			holder.record_bill_text.setText(roomBill.getBill_info());
			// The fee is in fen and is shown in yuan through currencyFormatToYuan.
			holder.record_fee_text.setText("实缴：" + CommonUtil.currencyFormatToYuan(roomBill.getReal_fee()) + "元");
			int discount_cash = roomBill.getDiscount_cash();
			// Only a positive discount is shown. Zero or a negative value clears the text, so a
			// recycled row never keeps the discount of a previous bill.
			if (discount_cash > 0) {
				holder.record_discount_text.setText("(已优惠：" + CommonUtil.currencyFormatToYuan(discount_cash) + "元)");
			} else {
				holder.record_discount_text.setText("");
			}
			return convertView;
		}
	}

	/**
	 * Caches the views of one record row; it is stored in the row's tag.
	 */
	public class ViewHolder {
		public TextView record_room_text;
		public TextView record_bill_text;
		public TextView record_fee_text;
		public TextView record_discount_text;
	}
}
