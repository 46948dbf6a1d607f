/*
 * Shows the cars registered for one household group in a pull-to-refresh list, and lets the user
 * apply for parking for a car or cancel that application. The group id is made by joining the
 * building, unit and house number from userAddInfo. The first load, a pull refresh, a closed apply
 * or cancel result dialog and a returned edit screen all reload through getMyCarList, which
 * replaces the adapter's rows. One progressDialog field is shared: each user action creates and
 * shows it before its request, and the callback that returns dismisses it. Cars are added or
 * edited in MyCarUpdateActivity, started for a result in mode 1 (new) or mode 2 (existing car).
 */
package com.ct.apps.neighbor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.apps.neighbor.BaseActivity;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.MyCarInfo;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCarActivity extends BaseActivity{
	@ViewInject(R.id.leftButton)private Button backButton;
	@ViewInject(R.id.title_text)private TextView title;
	@ViewInject(R.id.loadView)private LoadingView loadView;
	@ViewInject(R.id.res_text)private TextView res_text;
	@ViewInject(R.id.lv_mycar)PullToRefreshListView lvMyCar;
	private ListView lvActual;
	private List<MyCarInfo> list;
	@ViewInject(R.id.rightButton)private TextView rightButton;
	private MyCarAdapter myCarAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Request code shared by the add and edit screens; onActivityResult reloads the list when
	 * either returns any result other than RESULT_CANCELED.
	 */
	private static final int REQUEST_CODE_UPDATE_CAR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar);
		ViewUtils.inject(this);
		isCheckAuth();
		getUserData(false);
		// initEvent attaches listeners to lvActual, which is only assigned inside initView, so
		// initView must run first.
		initView();
		initEvent();
	}
	/**
	 * 初始化点击事件
	 */
	private void initEvent(){
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is offset by the pull-to-refresh header
				MyCarInfo myCarInfo = (MyCarInfo) myCarAdapter.getItem(position - 1);
				// Mode 2 opens the update screen for an existing car and passes its plate, brand,
				// ids and parking flag; the add button uses mode 1 with no extras.
				Intent update = new Intent(mContext,MyCarUpdateActivity.class);
				update.putExtra("mode", 2);
				update.putExtra("carNumber",myCarInfo.getPlate_no());
				update.putExtra("carInfo",myCarInfo.getCar_brand());
				update.putExtra("carId",myCarInfo.getPlate_id());
				update.putExtra("groupId",myCarInfo.getGroup_id());
				update.putExtra("userId",myCarInfo.getUser_id());
				update.putExtra("isParking",myCarInfo.getIs_parking());
				startActivityForResult(update, REQUEST_CODE_UPDATE_CAR);
			}
		});
		lvMyCar.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh shows no progress dialog; the list's own indicator is cleared by
				// onRefreshComplete in either callback. The group id is a plain concatenation,
				// e.g. building "3", unit "2" and house "101" give "32101".
				getMyCarList(userAddInfo.getHouse_building()+userAddInfo.getHouse_unit()+userAddInfo.getHouse_no());
			}
		});
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		// The loading view stays up until the first response, whose callbacks hide it and show
		// either the list or res_text.
		loadView.setVisibility(View.VISIBLE);
		lvMyCar.setVisibility(View.GONE);
		
		list=new ArrayList<MyCarInfo>();
		// The adapter receives an empty list here, so its constructor allocates its own; rows
		// reach it later only through updateList.
		myCarAdapter = new MyCarAdapter(mContext, list);
		lvActual = lvMyCar.getRefreshableView();
		lvActual.setAdapter(myCarAdapter);
		getMyCarList(userAddInfo.getHouse_building()+userAddInfo.getHouse_unit()+userAddInfo.getHouse_no());
	}
	@OnClick(R.id.leftButton)
	public void back(View v){
		finish();
	}
	@OnClick(R.id.rightButton)
	public void update(View v){
		Intent update = new Intent(mContext,MyCarUpdateActivity.class);
		update.putExtra("mode", 1);
		startActivityForResult(update, REQUEST_CODE_UPDATE_CAR);
	}
	/**
	 * 获取我的车辆列表
	 */
	private void getMyCarList(String strGroupId) {
		Map<String, String> param=new HashMap<String, String>();
		param.put("group_id", strGroupId);
		HttpUtil.callService("park/getPlateByGroup", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				// The null and isShowing checks are needed because the first load and pull
				// refreshes run without a progress dialog.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// On failure the list is hidden and res_text shows a retry message in place of any
				// rows shown before.
				lvMyCar.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("网络不给力，请稍后再试。");
				lvMyCar.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				res_text.setVisibility(View.GONE);
				loadView.setVisibility(View.GONE);
				lvMyCar.setVisibility(View.VISIBLE);
				Log.v("HttpUtil", "返回参数---"+arg0.result);
				// The response is first tested with the no-hint check; only on a bad result are
				// the rows emptied and checkResult called on the same body.
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
					JSONObject obj = JSON.parseObject(arg0.result);
					list.clear();
					// parseArray may return null, for example when user_plate is absent, so an
					// empty list is substituted before updateList copies the rows into the
					// adapter.
					list=JSON.parseArray(obj.getString("user_plate"), MyCarInfo.class);
					if(list==null){
						list=new ArrayList<MyCarInfo>();
					}
					myCarAdapter.updateList(list);
				}else{
					myCarAdapter.updateList(new ArrayList<MyCarInfo>());
					HttpUtil.checkResult(mContext, JSON.parseObject(arg0.result));
				}
				lvMyCar.onRefreshComplete();
			}
		});
	}
	/**
	 * 申请车辆入库
	 */
	private void getApply(String strGroupId,String strPlateNo) {
		Map<String, String> param=new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("group_id", strGroupId);
		param.put("plate_no", strPlateNo);
		// Sends user_id, group_id and plate_no; getDelApply sends the same three fields to
		// delApplyPark.
		HttpUtil.callService("park/applyPark", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Log.v("HttpUtil", "返回参数---"+arg0.result);
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
					// The back key cannot close the success dialog; closing it with the button
					// shows a progress dialog and reloads, so the row's button reflects the new
					// parking state.
					new com.ct.apps.neighbor.view.CustomDialog.Builder(mContext).setTitle("提示").setMessage("申请成功！")
					.setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog = new ProgressDialog(mContext);
							progressDialog.setMessage("正在提交……");
							progressDialog.setIndeterminate(true);
							progressDialog.show();
							getMyCarList(userAddInfo.getHouse_building()+userAddInfo.getHouse_unit()+userAddInfo.getHouse_no());
							dialog.dismiss();
						}
					}).setCancelable(false).show();
				}else{
					HttpUtil.checkResult(mContext, JSON.parseObject(arg0.result));
				}
				// onRefreshComplete runs here even though this request did not start from a pull.
				lvMyCar.onRefreshComplete();
			}
		});
	}
	/**
	 * 取消入库申请
	 */
	private void getDelApply(String strGroupId,String strPlateNo) {
		Map<String, String> param=new HashMap<String, String>();
		param.put("user_id", user_id);
		param.put("group_id", strGroupId);
		param.put("plate_no", strPlateNo);
		HttpUtil.callService("park/delApplyPark", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				arg0.printStackTrace();
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Log.v("HttpUtil", "返回参数---"+arg0.result);
				if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(arg0.result))){
					new com.ct.apps.neighbor.view.CustomDialog.Builder(mContext).setTitle("提示").setMessage("取消成功！")
					.setPositiveButton("关 闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog = new ProgressDialog(mContext);
							progressDialog.setMessage("正在提交……");
							progressDialog.setIndeterminate(true);
							progressDialog.show();
							getMyCarList(userAddInfo.getHouse_building()+userAddInfo.getHouse_unit()+userAddInfo.getHouse_no());
							dialog.dismiss();
						}
					}).setCancelable(false).show();
				}else{
					// A bad result leaves the rows unchanged, so the row still shows its cancel
					// button.
					HttpUtil.checkResult(mContext, JSON.parseObject(arg0.result));
				}
				lvMyCar.onRefreshComplete();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add or edit keeps the current rows and sends no request.
		if (resultCode == RESULT_CANCELED){
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_UPDATE_CAR:
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("正在提交……");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				getMyCarList(userAddInfo.getHouse_building()+userAddInfo.getHouse_unit()+userAddInfo.getHouse_no());
				break;
			default:
				break;
		}
	}
	private class MyCarAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MyCarInfo> list;

		public MyCarAdapter(Context context, List<MyCarInfo> list) {
			this.context = context;
			// A null or empty argument is replaced by a fresh ArrayList, so list is never null and
			// an empty argument is not shared with the caller.
			if (list == null || list.size() == 0) {
				this.list = new ArrayList<MyCarInfo>();
			} else
				this.list = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Ids are only positions, so the same id can point to a different car after
			// updateList.
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			HolderView holder = null;
			// Rows are recycled: a view is inflated and its two TextViews are cached in a
			// HolderView tag only when no view is passed in.
			if (view == null) {
				holder = new HolderView();
				view = inflater.inflate(R.layout.item_mycar, null);
				holder.carNumber=(TextView) view.findViewById(R.id.tv_car_number);
				holder.apply=(TextView) view.findViewById(R.id.tv_apply);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			
			holder.carNumber.setText(""+list.get(position).getPlate_no());
			// Only the exact string "1" counts as an open application and gives a grey cancel
			// button; any other value gives the orange apply button.
			if(list.get(position).getIs_parking().equals("1")){
				holder.apply.setText("取消申请");
				holder.apply.setBackgroundResource(R.drawable.button_gray_circle);
			}else{
				holder.apply.setText("申请入库");
				holder.apply.setBackgroundResource(R.drawable.button_orange_circle);
			}
			// The listener is set again on every bind, because a recycled view would otherwise
			// keep the listener of the position it showed before; position is final so the dialog
			// callbacks can use it.
			holder.apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(list.get(position).getIs_parking().equals("1")){
						// The confirmation shows the plate in colour through Html.fromHtml.
						// Confirming shows the shared progress dialog and calls getDelApply with
						// the row's own group id, not the one built from userAddInfo.
						new com.ct.apps.neighbor.view.CustomDialog.Builder(mContext).setTitle("提示")
						.setMessage(Html.fromHtml("确定<font color=\"#fc8354\">"+list.get(position).getPlate_no()+"</font>取消申请吗？"))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog = new ProgressDialog(mContext);
								progressDialog.setMessage("正在提交……");
								progressDialog.setIndeterminate(true);
								progressDialog.show();
								getDelApply(list.get(position).getGroup_id(),list.get(position).getPlate_no());
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
							}
						}).setCancelable(false)
						.show();

					}else{
						// The same confirmation flow for a car with no open application, leading
						// to getApply.
						new com.ct.apps.neighbor.view.CustomDialog.Builder(mContext).setTitle("提示")
						.setMessage(Html.fromHtml("确定<font color=\"#fc8354\">"+list.get(position).getPlate_no()+"</font>申请入库吗？"))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progressDialog = new ProgressDialog(mContext);
								progressDialog.setMessage("正在提交……");
								progressDialog.setIndeterminate(true);
								progressDialog.show();
								getApply(list.get(position).getGroup_id(),list.get(position).getPlate_no());
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
							}
						}).setCancelable(false)
						.show();
					}
				}
			});
			return view;
		}

		public void updateList(List<MyCarInfo> data) {
			// Clearing and copying keeps the adapter's own list object, so the activity's list and
			// the adapter never share storage; an empty argument empties the view.
			list.clear();
			list.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Caches the two row views, so getView does not call findViewById on recycled rows.
		 */
		class HolderView {
			private TextView apply;
			private TextView carNumber;
		}

	}
}
