/*
 * Lets the user search their community's products by name and shows the results in a paged list
 * that loads more when pulled up; tapping a row opens that product's detail screen.
 * searchProductList sends the name, the community and an offset to the product query service. Its
 * callback appends each returned page to productList, and the inner adapter holds that same list,
 * so notifyDataSetChanged is enough to show new rows. The start field is the next offset to
 * request: a new search resets it to 0, which also makes the callback clear old results, and each
 * non-empty page advances it by the page's size. res_layout replaces the list when a query fails
 * or finds nothing.
 */
package com.garvolor.apps.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.entity.ProductInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.CustomBitmapLoadCallBack;
import com.garvolor.apps.util.HttpUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchProductActivity extends BaseActivity {
	/**
	 * Page name reported to the analytics agent in onResume and onPause; the start and end calls
	 * must stay paired.
	 */
	private final String mPageName = "SearchProductActivity";

	@ViewInject(R.id.product_listview)
	private PullToRefreshListView product_listview;
	@ViewInject(R.id.res_layout)
	private LinearLayout res_layout;
	@ViewInject(R.id.search_edit)
	private EditText search_edit;

	private ProductAdapter adapter;
	private BitmapUtils bitmapUtils;
	/**
	 * Offset of the next page to request, which equals the number of products loaded for the
	 * current search.
	 */
	private int start = 0;
	private List<ProductInfo> productList = null;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchproduct);
		initHeader("搜索商品", false);
		// Injection must run after setContentView, because it binds the ViewInject fields to views
		// in that layout; before this call those fields are null.
		ViewUtils.inject(this);
		getUserData(false);
		
		productList = new ArrayList<ProductInfo>();
		progressDialog = new ProgressDialog(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default_long);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.house_icon2);
		// RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory at the cost
		// of transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(1));
		// Only pulling at the end of the list is enabled, so further pages are loaded through
		// onPullUpToRefresh with the current offset.
		product_listview.setMode(Mode.PULL_FROM_END);
		product_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), flags);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				start = 0;
				searchProductList(start);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				searchProductList(start);
			}

		});
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
		        	// Blank or whitespace-only input is rejected with a hint, but the request
		        	// itself sends the untrimmed text.
		        	if("".equals(search_edit.getText().toString().trim())){
		        		Toast.makeText(mContext, "请输入您要搜索的商品名称", Toast.LENGTH_SHORT).show();
		        	}else{
		        		// A new search restarts at offset 0, so the success callback clears the
		        		// previous results.
		        		start = 0;
		        		searchProductList(start);
		        	}
		        }  
		        // Returning false leaves the action unconsumed, so the editor's default handling
		        // still runs.
		        return false;  
		    }  
		});  
		product_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh list counts its header as the first row
				ProductInfo info = productList.get(position - 1);
				int product_id = info.getProduct_id();
				Bundle bundle = new Bundle();
				bundle.putString("product_id", String.valueOf(product_id));
				switchActivity(ProductInfoActivity.class, bundle, false);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( mPageName );
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( mPageName );
		MobclickAgent.onPause(this);
	}

	/**
	 * Shows a progress dialog that the callback dismisses on either outcome; start_num decides
	 * whether the results replace the list or extend it.
	 */
	public void searchProductList(int start_num) {
		progressDialog.setMessage("正在查询商品……");
		progressDialog.setIndeterminate(true);
		progressDialog.show();

		Map<String, String> param = new HashMap<String, String>();
		param.put("start_num", String.valueOf(start_num));
		param.put("community_id", String.valueOf(community_id));
		param.put("product_name", String.valueOf(search_edit.getText().toString()));
		HttpUtil.callService("mkt/product/queryProductList", JSON.toJSONString(param), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				progressDialog.dismiss();
				res_layout.setVisibility(View.VISIBLE);
				product_listview.setVisibility(View.GONE);
				Toast.makeText(mContext, "非常抱歉，查询商品失败", Toast.LENGTH_SHORT).show();
				product_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.dismiss();
				// Only the first page of a search clears the list; later pages append to it.
				if (start_num == 0)
					productList.clear();
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				// When the service result passes HttpUtil's check, the list is shown and the
				// page's products are read from the mkt_product_info field.
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					res_layout.setVisibility(View.GONE);
					product_listview.setVisibility(View.VISIBLE);
					List<ProductInfo> productPageList = JSON.parseArray(JSON.parseObject(responseInfo.result).getString("mkt_product_info"), ProductInfo.class);
					if (productPageList != null && productPageList.size() > 0) {
						productList.addAll(productPageList);
						if (adapter == null) {
							adapter = new ProductAdapter(mContext, productList);
							product_listview.setAdapter(adapter);
						} else
							adapter.notifyDataSetChanged();
						// For example, a first page of 10 items moves start from 0 to 10; the next
						// pull-up requests offset 10, and another 10 items moves start to 20. An
						// empty page leaves start unchanged.
						start += productPageList.size();
					} else {
						// An empty page shows the no-result layout only when nothing has been
						// loaded yet; an empty later page keeps the rows already shown.
						if (start == 0) {
							res_layout.setVisibility(View.VISIBLE);
							product_listview.setVisibility(View.GONE);
						}
					}
				} else {
					// A rejected result hides the list even if earlier pages were loaded; the list
					// keeps its contents unless start_num was 0, in which case it was just
					// cleared.
					res_layout.setVisibility(View.VISIBLE);
					product_listview.setVisibility(View.GONE);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				// Ends the pull indicator on every success path, as onFailure also does.
				product_listview.onRefreshComplete();
			}
		});
	}

	/**
	 * Holds the same list object as the activity's productList rather than a copy, so appended
	 * rows appear once notifyDataSetChanged is called.
	 */
	public class ProductAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ProductInfo> list;
		private Context mContext;

		public ProductAdapter(Context context, List<ProductInfo> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
			mContext = context;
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
			// Uses the product id as the row id.
			return list.get(position).getProduct_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and its child views are cached in a ViewHolder tag.
			// Recycled rows reuse the holder, so every field below must be set on each call or a
			// row would show an earlier product's data.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_product_info, null);
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.product_info = (TextView) convertView.findViewById(R.id.product_info);
				holder.discount_price = (TextView) convertView.findViewById(R.id.discount_price);
				holder.product_price = (TextView) convertView.findViewById(R.id.product_price);
				holder.sell_num = (TextView) convertView.findViewById(R.id.sell_num);
				holder.product_icon = (ImageView) convertView.findViewById(R.id.product_icon);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			ProductInfo product = list.get(position);
			holder.product_name.setText(product.getProduct_name());
			holder.product_price.setText("￥"+CommonUtil.currencyFormatToYuan(product.getProduct_price())+"元");
			// Strikes through the list price so it reads as the original price beside the real
			// price in discount_price.
			holder.product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.discount_price.setText("￥"+CommonUtil.currencyFormatToYuan(product.getReal_price())+"元");
			// Loads the icon asynchronously, using the loading and failure images configured in
			// onCreate.
			bitmapUtils.display(holder.product_icon, product.getProduct_icon(),new CustomBitmapLoadCallBack());
			holder.sell_num.setText("已售"+product.getSell_num());
			holder.product_info.setText("生产地："+product.getPlace()+"   规格："+product.getUnit_spec());

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {
		public TextView product_name;
		public TextView product_price;
		public TextView product_info;
		public TextView discount_price;
		public TextView sell_num;
		public ImageView product_icon;
	}

}
