/*
 * Shows a paged, pull-to-refresh list of promotions of one type, read from the launching intent,
 * and loads pages of ten from the mkt/promo/queryPromoInfoList service. onResume resets isFinish
 * and calls initView, which wires pull-down (reload from offset 0) and pull-up (continue from
 * start), then loads the first page. getPromoList's callback fills promoList, which the adapter
 * holds by reference, advances start, and switches between the loading view, the list and
 * res_layout. For types 2, 3 and 4, binding a row whose compareDate check is not -1 schedules a
 * one-second task on the shared timer. That task posts to the handler to redraw once compareDate
 * returns -1; onStop and onDestroy set isFinish so these tasks cancel.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.LoginActivity;
import com.garvolor.apps.entity.PromoInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.Constants;
import com.garvolor.apps.util.CustomBitmapLoadCallBack;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Paged list of promotions of one promotion type.
 */
public class PromoListActivity extends BaseActivity{

	/**
	 * Offset of the next page: reset to 0 for a reload and advanced by each non-empty page's size,
	 * so pages of 10 then 4 leave it at 14.
	 */
	private int start;
	@ViewInject(R.id.res_layout)
	private LinearLayout res_layout;
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.promo_listview)
	private PullToRefreshListView promo_listview;
	
	private PromoAdapter adapter;
	private BitmapUtils bitmapUtils;
	private String promo_type, promoTypeName;
	private List<PromoInfo> promoList;
	/**
	 * Read by the timer tasks on the Timer thread; true after onStop or onDestroy, false again
	 * from onResume.
	 */
	private boolean isFinish = false;
	private final String mPageName = "PromoListActivity";
	/**
	 * Created with the activity on the main thread, so notifyDataSetChanged runs there even though
	 * message 1 is sent from timer tasks, which must not touch views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		};
	};
	/**
	 * One Timer whose single background thread runs every countdown task scheduled by the adapter.
	 */
	Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promolist);
		// The intent must carry extras holding promo_type; a value outside 1 to 5 leaves
		// promoTypeName null for the header.
		promo_type = getIntent().getExtras().getString("promo_type");
		if ("1".equals(promo_type)) {
			promoTypeName = "今日推荐";
		}else if ("2".equals(promo_type)) {
			promoTypeName = "特惠商品";
		}else if ("3".equals(promo_type)) {
			promoTypeName = "限时抢购";
		}else if ("4".equals(promo_type)) {
			promoTypeName = "社区团购";
		}else if ("5".equals(promo_type)) {
			promoTypeName = "热卖商品";
		}
		initHeader(promoTypeName, false);
		ViewUtils.inject(this);
		promoList = new ArrayList<PromoInfo>();
		// Promotion images are cached under Constants.PROMO_PATH, decoded as RGB_565 and capped at
		// a third of the screen size.
		bitmapUtils = BitmapHelp.getBitmapUtils(this, Constants.PROMO_PATH);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		// The loading view stays up and the list hidden until the first response arrives.
		loadView.setVisibility(View.VISIBLE);
		promo_listview.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Cleared so tasks scheduled after returning to the screen keep running.
		isFinish = false;
		getUserData(false);
		// Every resume rebinds the refresh listener and reloads from offset 0, replacing the list
		// contents.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initView(){
		
		//上下拉刷新
		promo_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Resetting to 0 makes onSuccess clear promoList before adding the fresh page.
				start = 0;
				getPromoList(start);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				System.out.println("---------加载更多-------");
				// Continues from the running offset, so the new page is appended.
				getPromoList(start);
			}
		});
		start = 0;
		getPromoList(0);
	}
	
	
	private void getPromoList(final int start_num){
		Map<String, String> param = new HashMap<String, String>();
		// start_num is the offset and query_num the page size of 10 that onSuccess compares
		// against.
		param.put("start_num", String.valueOf(start_num));
		param.put("query_num", String.valueOf(10));
		param.put("classes_id", String.valueOf(promo_type));//促销活动类型：1、今日推荐2、特惠商品3、限时抢购4、社区团购5、热卖商品
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("mkt/promo/queryPromoInfoList", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				exception.printStackTrace();
				// A network failure hides the list and shows res_layout, whose btnRefresh calls
				// refreshPromo.
				loadView.setVisibility(View.GONE);
				res_layout.setVisibility(View.VISIBLE);
				promo_listview.setVisibility(View.GONE);
				// Stops the pull indicator; onSuccess does the same on every path.
				promo_listview.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "----mkt/promo/queryPromoInfoList-------返回参数---" + responseInfo.result);
				if (HttpUtil.checkResultNoHint(PromoListActivity.this, JSON.parseObject(responseInfo.result))) {
					// Old rows are dropped only for an offset-0 request whose result passes
					// checkResultNoHint.
					if (start_num == 0) {
						promoList.clear();
					}
					// The page's items are under the mkt_product_info key of the response object.
					List<PromoInfo> promoPageList = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("mkt_product_info"), PromoInfo.class);
					if (promoPageList != null && promoPageList.size() > 0) {
						// The mode is chosen only from the first page: 10 or more items enable
						// pull-up too, while for example 7 items allow only pull-down; later pages
						// never change it.
						if (start_num == 0) {
							if (promoPageList.size() >= 10) {
								promo_listview.setMode(Mode.BOTH);
							}else if (promoPageList.size() < 10) {
								promo_listview.setMode(Mode.PULL_FROM_START);
							}
						}
						promoList.addAll(promoPageList);
						// The adapter is built once over the same promoList, so later addAll calls
						// only need notifyDataSetChanged.
						if (adapter == null) {
							adapter = new PromoAdapter(mContext, promoList);
							promo_listview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						start = start + promoPageList.size();
						promo_listview.setVisibility(View.VISIBLE);
					} else if (start_num == 0) {
						// An empty or missing first page hides the list and shows res_layout.
						res_layout.setVisibility(View.VISIBLE);
						promo_listview.setVisibility(View.GONE);
					}
				} else {
					// A response rejected by checkResultNoHint hides the list in favour of
					// res_layout.
					res_layout.setVisibility(View.VISIBLE);
					promo_listview.setVisibility(View.GONE);
				}
				promo_listview.onRefreshComplete();
			}
		});
	}
	
	public class PromoAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;
		private List<PromoInfo> list;
		private int img_width = 0;
		private int img_height = 0;
		
		public PromoAdapter(Context context, List<PromoInfo> list){
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.mContext = context;
			initImageSize();
		}
		
		/**
		 * Images fill the screen width minus 25dp each side at a 2:1 ratio; for example 1080 px at
		 * density 3 gives 1080 - 75 - 75 = 930 wide and 465 high.
		 */
		private void initImageSize() {
			int width = CommonUtil.getWidthPixels(PromoListActivity.this);
			int leftNull = CommonUtil.dp2px(mContext, 25);
			int rightNull = CommonUtil.dp2px(mContext, 25);
			img_width = width - leftNull - rightNull;
			img_height = img_width / 2;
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
			// Row ids are the promotion ids.
			return list.get(position).getPromo_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_promo_info, null);
				holder.promo_icon_layout = (RelativeLayout) convertView.findViewById(R.id.promo_icon_layout);
				holder.promo_text_layout = (LinearLayout) convertView.findViewById(R.id.promo_text_layout);
				holder.promo_icon = (ImageView) convertView.findViewById(R.id.promo_icon);
				holder.promo_tag = (ImageView) convertView.findViewById(R.id.promo_tag);
				holder.promo_clock_icon = (ImageView) convertView.findViewById(R.id.promo_clock_icon);
				holder.promo_text = (TextView) convertView.findViewById(R.id.promo_text);
				holder.promo_name_text = (TextView) convertView.findViewById(R.id.promo_name_text);
				holder.promo_price_text = (TextView) convertView.findViewById(R.id.promo_price_text);
				holder.buy_btn = (Button) convertView.findViewById(R.id.buy_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PromoInfo promoInfo = list.get(position);
			final int promo_id = promoInfo.getPromo_id();
			final String product_id = promoInfo.getProduct_id();
			// The icon container is resized on every bind; the cast requires its parent in
			// item_promo_info to be a LinearLayout.
			LinearLayout.LayoutParams promo_icon_layoutparams = (LinearLayout.LayoutParams) holder.promo_icon_layout.getLayoutParams();
			promo_icon_layoutparams.width = img_width;
			promo_icon_layoutparams.height = img_height;
			bitmapUtils.display(holder.promo_icon, promoInfo.getProduct_icon(), new CustomBitmapLoadCallBack());
			if ("2".equals(promo_type)) {
				holder.promo_text.setText(CommonUtil.formatDateByType(promoInfo.getEnd_time(), 6) + "整结束");
				holder.promo_tag.setImageResource(R.drawable.tag_tehui);
				holder.buy_btn.setText("立即购买");
				// When compareDate returns -1 the button reads 已结束 and is disabled; otherwise it
				// is enabled and a countdown task is started.
				if (CommonUtil.compareDate(promoInfo.getEnd_time()) == -1) {
					holder.buy_btn.setText("已结束");
					holder.buy_btn.setEnabled(false);
				}else {
					holder.buy_btn.setEnabled(true);
					holder.buy_btn.setText("立即购买");
					// The task runs at once and then every second; when compareDate turns -1 it
					// posts message 1 so getView runs again and shows the ended state, and it
					// cancels itself once isFinish is set.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (isFinish) {
								cancel();
							}
							if (CommonUtil.compareDate(promoInfo.getEnd_time()) == -1) {
								handler.sendEmptyMessage(1);
								cancel();
							}
						}
					}, 0, 1000);
				}
			}else if ("3".equals(promo_type)) {
				holder.promo_text.setText("抢购截止" + CommonUtil.formatDateByType(promoInfo.getEnd_time(), 1));
				holder.promo_tag.setImageResource(R.drawable.tag_qianggou);
				// Same ended check and countdown as type 2, with a 抢购截止 time label and the 马上抢
				// caption.
				if(CommonUtil.compareDate(promoInfo.getEnd_time()) == -1){
					holder.buy_btn.setText("已结束");
					holder.buy_btn.setEnabled(false);
				}else {
					holder.buy_btn.setEnabled(true);
					holder.buy_btn.setText("马上抢");
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (isFinish) {
								cancel();
							}
							if (CommonUtil.compareDate(promoInfo.getEnd_time()) == -1) {
								handler.sendEmptyMessage(1);
								cancel();
							}
						}
					}, 0, 1000);
				}
			}else if ("4".equals(promo_type)) {
				holder.promo_text.setText(CommonUtil.formatDateByType(promoInfo.getEnd_time(), 6) + "整结束");
				holder.promo_tag.setImageResource(R.drawable.tag_tuangou);
				// Same ended check and countdown as type 2, with the group-buy tag and the 参加团购
				// caption.
				if (CommonUtil.compareDate(promoInfo.getEnd_time()) == -1) {
					holder.buy_btn.setText("已结束");
					holder.buy_btn.setEnabled(false);
				}else {
					holder.buy_btn.setEnabled(true);
					holder.buy_btn.setText("参加团购");
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (isFinish) {
								cancel();
							}
							if (CommonUtil.compareDate(promoInfo.getEnd_time()) == -1) {
								handler.sendEmptyMessage(1);
								cancel();
							}
						}
					}, 0, 1000);
				}
			}else {
				// Types 1 and 5 show no time text or tag and start no countdown.
				holder.promo_text.setText("");
				holder.promo_tag.setImageResource(0);
				holder.buy_btn.setText("立即购买");
			}
			// The price is passed through currencyFormatToYuan and wrapped with the ￥ sign and the
			// 元 suffix.
			holder.promo_price_text.setText("￥" + CommonUtil.currencyFormatToYuan(promoInfo.getPrice()) + "元");
			holder.promo_name_text.setText(promoInfo.getPromo_name());
			// Tapping the image opens ProductInfoActivity with product_id and the promo id as a
			// string.
			holder.promo_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();				
					bundle.putString("product_id", product_id);
					bundle.putString("promo_id", String.valueOf(promo_id));
					switchActivity(ProductInfoActivity.class, bundle, false);
				}
			});
			holder.buy_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buying needs both userInfo and userAddInfo; otherwise the login screen opens
					// instead of OrderAddActivity.
					if (userInfo != null && userAddInfo != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, OrderAddActivity.class);
						intent.putExtra("product_id", product_id);
						intent.putExtra("promo_id", String.valueOf(promo_id));
						// Request code 100 identifies the order screen's result.
						startActivityForResult(intent, 100);
					}else {
						switchActivity(LoginActivity.class, false);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Manual retry from the error state: hides res_layout, shows the list in refreshing state and
	 * reloads from offset 0.
	 */
	@OnClick(R.id.btnRefresh)
	private void refreshPromo(View v){
		System.out.println("----refreshPromo----");
		res_layout.setVisibility(View.GONE);
		promo_listview.setVisibility(View.VISIBLE);
		promo_listview.setRefreshing(true);
		start = 0;
		getPromoList(start);
	}
	
	/**
	 * Holds the child views of one row so a recycled row can be rebound without searching its
	 * layout again.
	 */
	public class ViewHolder {
		public RelativeLayout promo_icon_layout;
		public LinearLayout promo_text_layout;
		public ImageView promo_icon;
		public ImageView promo_tag;
		public ImageView promo_clock_icon;
		public TextView promo_text;
		public TextView promo_name_text;
		public TextView promo_price_text;
		public Button buy_btn;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping lets each running countdown task cancel on its next one-second tick.
		isFinish = true;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so tasks already scheduled see it on their next run.
		isFinish = true;
		super.onDestroy();
	}

}
