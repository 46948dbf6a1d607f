/*
 * Shows a pull-to-refresh, pageable list of a store's products that can be filtered by category
 * and sorted, and caches the loaded rows in a local database. onCreate reads the cached rows,
 * wires the views and asks for the first page. getProductList sends the community, category, sort
 * and store filters with a start offset; its callback either replaces or appends rows in the
 * shared productList, rewrites the cached table on a first page, and moves the offset forward. The
 * two header buttons open one shared drop-down panel that getSelectList fills, and selectFlag
 * tells the panel's tap handler whether a pick sets classes_id or sort_type before reloading from
 * offset zero. onResume copies the stock count of the last tapped product back from the database
 * after the detail screen returns.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.adapter.TextAdapter;
import com.garvolor.apps.entity.ProductClasses;
import com.garvolor.apps.entity.ProductInfo;
import com.garvolor.apps.util.AnimUtil;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.garvolor.apps.util.CustomBitmapLoadCallBack;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the category and sort header buttons and owns the request state
 * (classes_id, sort_type, start) shared by every list reload.
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 加载控件
	 */
	private LoadingView loadView;
	/**
	 * The same list object is handed to ProductAdapter, so clear and addAll here are what the
	 * adapter shows after notifyDataSetChanged.
	 */
	private List<ProductInfo> productList;
	private LayoutInflater mInflater;
	private LinearLayout select_head_layout;//选择头
	private LinearLayout res_layout;//结果显示布局
	private PullToRefreshListView product_listview;//商品列表
	private ProductAdapter adapter;
	/**
	 * 选择的分类及排序
	 */
	private LinearLayout select_bg_layout,classes_layout,orderby_layout;
	/**
	 * 选择框
	 */
	private RelativeLayout select_layout;
	private ListView selectListView;
	/**
	 * Texts for the drop-down, reused for both modes and rebuilt on each open; in category mode
	 * index 0 is the "all" entry, so list position p maps to productClassesList index p-1.
	 */
	private List<String> itemList;
	private TextView classes_name_text,orderby_text;
	private ImageView arrow_left_image,arrow_right_image;
	/**
	 * 选择标记
	 */
	private int selectFlag=0;//0-关闭，1分类搜索，2排序
	/**
	 * One adapter bound to itemList serves both the category and the sort mode.
	 */
	private TextAdapter textAdapter;
	/**
	 * 商品分类列表
	 */
	private List<ProductClasses> productClassesList;
	/**
	 * 选择分类id
	 */
	private String classes_id="";
	/**
	 * 排序方式
	 */
	private String sort_type="";
	/**
	 * 商铺id
	 */
	private int store_id;
	/**
	 * 已加载数据
	 */
	private boolean isLoad=false;
	/**
	 * 开始序号
	 */
	private int start=0;
	/**
	 * 选择商品
	 */
	private ProductInfo selectProduct;
	private BitmapUtils bitmapUtils;
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName;
	public ProductListActivity() {
		mPageName = "ProductListActivity";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		initHeader("商品列表",false);
		ViewUtils.inject(this);
		mInflater=LayoutInflater.from(this);
		getUserData(false);
		// The launching Intent must carry extras; a store_id of 0 means no store filter, because
		// getProductList sends store_id only when it is positive.
		store_id=getIntent().getExtras().getInt("store_id");
		// Rows cached by an earlier visit; a null result becomes an empty list so later size
		// checks and addAll work.
		productList=dbUtil.findAll(ProductInfo.class);
		if(productList==null){
			productList=new ArrayList<ProductInfo>();
		}
		 bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		 bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
         bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
         // RGB_565 stores 2 bytes per pixel instead of 4, and decoded images are capped at the
         // screen size scaled down by 3.
         bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
         bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
		itemList=new ArrayList<String>();
		select_bg_layout=(LinearLayout) findViewById(R.id.select_bg_layout);
		select_content_layout=(LinearLayout) findViewById(R.id.select_content_layout);
		select_head_layout=(LinearLayout) findViewById(R.id.select_head_layout);
		classes_layout=(LinearLayout) findViewById(R.id.classes_layout);
		classes_layout.setOnClickListener(this);
		orderby_layout=(LinearLayout) findViewById(R.id.orderby_layout);
		orderby_layout.setOnClickListener(this);
		orderby_text=(TextView) findViewById(R.id.orderby_text);
		classes_name_text=(TextView) findViewById(R.id.classes_name_text);
		arrow_left_image=(ImageView) findViewById(R.id.arrow_left_image);
		arrow_right_image=(ImageView) findViewById(R.id.arrow_right_image);
		select_layout=(RelativeLayout) findViewById(R.id.select_layout);
		product_listview=(PullToRefreshListView) findViewById(R.id.product_listview);
		product_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The refreshable list's own header takes position 0, so tapping the first
				 // product gives position 1, which is index 0 here.
				 selectProduct=productList.get(position-1);
				 System.out.println(selectProduct.getProduct_name()+"选择商品的库存数量-----"+selectProduct.getStock_num());
				 Intent intent=new Intent();
				 intent.setClass(mContext, ProductInfoActivity.class);
				 Bundle bundle=new Bundle();
				 bundle.putString("product_id", String.valueOf(selectProduct.getProduct_id()));
				 intent.putExtras(bundle);
				 startActivity(intent);
			}
		});
		//监听下拉刷新
		product_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				System.out.println("---------加载最新-------");
				// Reset before the reload; the success callback resets it again for any start_num
				// of 0.
				start=0;
				getProductList(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("---------加载更多-------");
				// start counts rows already loaded, e.g. after two pages of 10 it is 20, so the
				// next page begins at 20.
				getProductList(start);
			}

		});
		res_layout=(LinearLayout) findViewById(R.id.res_layout);
		loadView=(LoadingView) findViewById(R.id.loadView);
		selectListView = (ListView) mInflater.inflate(R.layout.view_list,null);
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选择分类
				if(selectFlag==1){
					// Position 0 is the "all categories" entry and clears the filter; position 3
					// picks productClassesList index 2.
					if(position>0){
						classes_id=String.valueOf(productClassesList.get(position-1).getClasses_id());
						classes_name_text.setText(productClassesList.get(position-1).getClasses_name());
					}else{
						classes_id="";
						classes_name_text.setText("全部分类");
					}
					select_bg_layout.setVisibility(View.GONE);
					openOrCloseContent(false);
				}
				//选择排序
				else if(selectFlag==2){
					select_bg_layout.setVisibility(View.GONE);
					openOrCloseContent(false);
					// The sort code is the list position as a string, so the six entries in
					// itemList order give codes 0 to 5.
					sort_type=String.valueOf(position);
					//0：默认；1：价格升序；2：价格降序；3：销量升序；4：销量降序；5：发布时间降序
					orderby_text.setText((CharSequence) itemList.get(position));
				}
				arrow_right_image.setImageResource(R.drawable.arrow_down);
				arrow_left_image.setImageResource(R.drawable.arrow_down);
				// Any pick reloads from offset 0, which replaces the current rows.
				getProductList(0);
			}
		});
		//如果没到过该页面
		if(!isLoad||productList==null||productList.size()==0){
			loadView.setVisibility(View.VISIBLE);
			product_listview.setVisibility(View.GONE);
			getProductList(0);
		}else{
			//有数据的话更新
			if(adapter==null){
				adapter=new ProductAdapter(mContext,productList);
				product_listview.setAdapter(adapter);
			}
			select_head_layout.setVisibility(View.VISIBLE);
			product_listview.setVisibility(View.VISIBLE);
			adapter=new ProductAdapter(mContext,productList);
			product_listview.setAdapter(adapter);
		}
	}
	
	@OnClick(R.id.refresh_btn)
	private void refresh(View v){
		loadView.setVisibility(View.VISIBLE);
		product_listview.setVisibility(View.GONE);
		res_layout.setVisibility(View.GONE);
		getProductList(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		//刷新商品信息
		if(productList!=null&&selectProduct!=null){
			selectProduct=dbUtil.findById(ProductInfo.class, selectProduct.getProduct_id());
			for(int i=0;i<productList.size();i++){
				ProductInfo curGoodsInfo=productList.get(i);
				if(curGoodsInfo.getProduct_id()==selectProduct.getProduct_id()){
					curGoodsInfo.setStock_num(selectProduct.getStock_num());
					return;
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	/**
	 * 显示选择框
	 * @param flag
	 */
	private void getSelectList(int flag) {
		// selectFlag is set before the list is filled so a tap is read in the right mode; itemList
		// is always cleared first.
		selectFlag=flag;
		itemList.clear();
		//分类
		if(flag==1){
			itemList.add("全部分类");
			//商品分类
			if(productClassesList!=null&&productClassesList.size()!=0){
				for(int i=0;i<productClassesList.size();i++){
					ProductClasses productClasses=productClassesList.get(i);
					itemList.add(productClasses.getClasses_name());
				}
				select_content_layout.removeAllViews();
				select_content_layout.addView(selectListView);
				if(textAdapter==null){
					textAdapter=new TextAdapter(mContext, itemList);
					selectListView.setAdapter(textAdapter);
				}else{
					textAdapter.notifyDataSetChanged();
				}
			}else{
				//加载分类数据
				Map<String, String> param=new HashMap<String, String>();
				// On success the spinner put in the panel by onClick is replaced by the list, and
				// the names are appended after the "all categories" entry already in itemList.
				HttpUtil.callService("mkt/product/queryProductClassesList",JSON.toJSONString(param),new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
					}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							select_content_layout.removeAllViews();
							Log.v("HttpUtil", "返回参数---"+responseInfo.result);
							//成功获取
							if(HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))){
								JSONObject obj=JSON.parseObject(responseInfo.result);
								// The same array is parsed twice: into typed objects kept for id
								// lookup on a pick, and as raw JSON to read the names in the same
								// order.
								productClassesList=JSON.parseArray(obj.getString("mkt_product_classes"),ProductClasses.class);
								JSONArray array=JSON.parseArray(obj.getString("mkt_product_classes"));
								for(int i=0;i<array.size();i++){
									JSONObject objItem=array.getJSONObject(i);
									itemList.add(objItem.getString("classes_name"));
								}
								select_content_layout.addView(selectListView);
								// A new adapter is bound here rather than notifying the old one.
								textAdapter=new TextAdapter(mContext, itemList);
								selectListView.setAdapter(textAdapter);
							}
						}
				 });
			}
		}
		//排序
		else if(flag==2){
			//  排序：0：默认；1：价格升序；2：价格降序；3：销量升序；4：销量降序；5：发布时间降序
			itemList.add("默认排序");
			// The order of these six entries fixes the sort codes sent as sort_type.
			itemList.add("价格升序");
			itemList.add("价格降序");
			itemList.add("销量升序");
			itemList.add("销量降序");
			itemList.add("发布时间");
			select_content_layout.removeAllViews();
			select_content_layout.addView(selectListView);
			if(textAdapter==null){
				textAdapter=new TextAdapter(mContext, itemList);
				selectListView.setAdapter(textAdapter);
			}else{
				textAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Scales only the Y axis, with the pivot at the top edge, so the panel unrolls downward from 0
	 * to full height over 300 ms with an overshoot, or rolls back up with an anticipate; it turns
	 * visible when opening starts and gone only when closing ends, so it stays drawn while it
	 * shrinks.
	 */
	public void openOrCloseContent(boolean openFlag) {
		// Cancels any running open or close so a quick second tap starts from the new animation.
		select_layout.clearAnimation();
		
		if(openFlag){
			ScaleAnimation sa=new ScaleAnimation(1, 1, 0, 1,
					Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
			sa.setDuration(300);
			sa.setInterpolator(new OvershootInterpolator());
			select_layout.startAnimation(sa);
			sa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					select_layout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}else{
			ScaleAnimation sa=new ScaleAnimation(1, 1, 1, 0,
					Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
			sa.setDuration(300);
			sa.setInterpolator(new AnticipateInterpolator());
			select_layout.startAnimation(sa);
			sa.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					select_layout.setVisibility(View.GONE);
				}
			});
		}
	}
	/**
	 * Assigned in onCreate; holds either the loading spinner or the selection list.
	 */
	private LinearLayout select_content_layout;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classes_layout:
			if(select_bg_layout.getVisibility()==View.VISIBLE){
				select_bg_layout.setVisibility(View.GONE);
				arrow_left_image.setImageResource(R.drawable.arrow_down);
				arrow_right_image.setImageResource(R.drawable.arrow_down);
				openOrCloseContent(false);
			}else{
				select_bg_layout.setVisibility(View.VISIBLE);
				arrow_left_image.setImageResource(R.drawable.arrow_up);
				openOrCloseContent(true);
				
				// The spinner stays until getSelectList swaps in the list; with cached categories
				// or sort entries that happens at once.
				View loadingView=mInflater.inflate(R.layout.view_loading, null);
				select_content_layout.removeAllViews();
				select_content_layout.addView(loadingView);
				ImageView loading_view=(ImageView) loadingView.findViewById(R.id.loading_view);
				loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
				
				
				getSelectList(1);
			}
			break;
		case R.id.orderby_layout:
			if(select_bg_layout.getVisibility()==View.VISIBLE){
				select_bg_layout.setVisibility(View.GONE);
				arrow_right_image.setImageResource(R.drawable.arrow_down);
				arrow_left_image.setImageResource(R.drawable.arrow_down);
				openOrCloseContent(false);
			}else{
				select_bg_layout.setVisibility(View.VISIBLE);
				arrow_right_image.setImageResource(R.drawable.arrow_up);
				openOrCloseContent(true);
				
				View loadingView=mInflater.inflate(R.layout.view_loading, null);
				select_content_layout.removeAllViews();
				select_content_layout.addView(loadingView);
				ImageView loading_view=(ImageView) loadingView.findViewById(R.id.loading_view);
				loading_view.setAnimation(AnimUtil.infiniteRotate(1000));
				
				getSelectList(2);
			}
			break;
		}
	}
	/**
	 * Binds product rows to item views; it keeps a reference to the activity's list, not a copy.
	 */
	public class ProductAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<ProductInfo> productList;
		public ProductAdapter(Context context, List<ProductInfo> productList){
	        this.mInflater = LayoutInflater.from(context);
	        this.productList=productList;
	    }
		@Override
		public int getCount() {
			return productList.size();
		}
		@Override
		public Object getItem(int position) {
			return productList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row id is just the position.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        // A recycled view reuses the child views cached in its tag instead of looking them up
	        // again.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.item_product_info, null);
	            holder.product_name=(TextView) convertView.findViewById(R.id.product_name);
	            holder.product_info=(TextView) convertView.findViewById(R.id.product_info);
	            holder.discount_price=(TextView) convertView.findViewById(R.id.discount_price);
	            holder.product_price=(TextView) convertView.findViewById(R.id.product_price);
	            holder.sell_num=(TextView) convertView.findViewById(R.id.sell_num);
	            //商品图标
	            holder.product_icon=(ImageView) convertView.findViewById(R.id.product_icon);
	            convertView.setTag(holder);
	        }else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        ProductInfo product=productList.get(position);
	        holder.product_name.setText(product.getProduct_name());
	        // The list price is shown struck through next to the real price; both go through
	        // currencyFormatToYuan.
	        holder.product_price.setText("￥"+CommonUtil.currencyFormatToYuan(product.getProduct_price())+"元");
	        holder.product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 

	        holder.discount_price.setText("￥"+CommonUtil.currencyFormatToYuan(product.getReal_price())+"元");
	        
	        // Loads the icon asynchronously with the shared bitmapUtils, using the default and
	        // failure images set up in onCreate.
	        bitmapUtils.display(holder.product_icon,product.getProduct_icon(),new CustomBitmapLoadCallBack());
	        //		已售：    规格：
	        holder.sell_num.setText("已售"+product.getSell_num());
	        holder.product_info.setText("生产地："+product.getPlace()+"   规格："+product.getUnit_spec());
			return convertView;
		}
	}
	public class ViewHolder {
		public ImageView product_icon;
		public TextView product_name;
		public TextView product_price;
		public TextView discount_price;
		public TextView product_info;
		public TextView sell_num;
	}
	/**
	 * start_num 0 asks for a fresh first page and replaces the shown rows; any other value appends
	 * the next page.
	 */
	private void getProductList(final int start_num) {
		Map<String, String> param = new HashMap<String, String>();
        param.put("community_id", String.valueOf(community_id));
        param.put("classes_id", classes_id);
        param.put("sort_type", sort_type);
        // The store filter is sent only for a positive id.
        if(store_id>0){
        	param.put("store_id", String.valueOf(store_id));
        }
        param.put("start_num", String.valueOf(start_num));
        HttpUtil.callService("mkt/product/queryProductList", JSON.toJSONString(param),new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				//只有没数据时才弹出来提示
				if(productList.size()==0){
					select_head_layout.setVisibility(View.GONE);
					loadView.setVisibility(View.GONE);
					res_layout.setVisibility(View.VISIBLE);
					product_listview.setVisibility(View.GONE);
				}
				//停止刷新
				product_listview.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---"+responseInfo.result);
				//第一次加载，清除所有数据
				if(start_num==0){
					productList.clear();
					start=0;
				}
				//成功获取
				if(HttpUtil.checkResultNoHint(mContext,JSON.parseObject(responseInfo.result))){
					List<ProductInfo> productPageList=JSON.parseArray(JSON.parseObject(responseInfo.result).getString("mkt_product_info"),ProductInfo.class);
					if(productPageList!=null&&productPageList.size()>0){
						if(start_num==0){
							// A first page of 10 or more rows enables pull-up for more; fewer,
							// e.g. 7, means the end was reached, so only pull-down stays on.
							if(productPageList.size()>=10){
								product_listview.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								product_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}
						res_layout.setVisibility(View.GONE);
						product_listview.setVisibility(View.VISIBLE);
						select_head_layout.setVisibility(View.VISIBLE);
						
						//清空本地保存，再保存
						if(start_num==0){
							productList.clear();
							dbUtil.deleteAll(ProductInfo.class);
						}
						productList.addAll(productPageList);
						dbUtil.saveAllObj(productPageList);
						
						if(adapter==null){
							adapter=new ProductAdapter(mContext, productList);
							product_listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						
						isLoad=true;
						// The offset grows by the rows received, e.g. 10 plus a page of 10 gives
						// 20.
						start+=productPageList.size();
					}
				}
				//没数据
				System.out.println("----productList--"+productList.size());
				// No rows after the response shows the result layout instead of the list.
				if(productList==null||productList.size()==0){
					product_listview.setVisibility(View.GONE);
					res_layout.setVisibility(View.VISIBLE);
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				//停止刷新
				product_listview.onRefreshComplete();
			}
	 });
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
