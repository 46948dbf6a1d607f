/*
 * Shows the merchants of one service category and dials a merchant when its row is tapped.
 * onCreate sets up bitmapUtils, reads classes_id from the launching Intent, titles the header from
 * textArr and calls getMerchantList. getMerchantList posts the category, the community and a start
 * offset of 0 to "life/merchantShow". A non-empty reply replaces the stored Merchant rows through
 * dbUtil and is bound to MerchantListAdapter. A failure or an empty result shows a message in
 * res_text instead. Each row loads its first picture URL through bitmapUtils, and
 * CustomBitmapLoadCallBack fades the loaded bitmap in.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvolor.apps.BaseActivity;
import com.ct.apps.neighbor.R;
import com.garvolor.apps.entity.Merchant;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.HttpUtil;
import com.garvolor.apps.view.LoadingView;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantListActivity extends BaseActivity {
	private LayoutInflater mInflater;
	/**
	 * Shared by every adapter row; it is set up once in onCreate, before any row is displayed.
	 */
	public BitmapUtils bitmapUtils;
	private MerchantListAdapter adapter;
	/**
	 * Stays null until a successful, non-empty reply. The same list is handed to the adapter, so
	 * the click listener's position index matches the rows shown.
	 */
	private List<Merchant> merchantList;
	private int classes_id = 0;
	private String [] textArr = {"新房","二手房","家政","代驾","餐饮","教育","活动","洗衣","宠物","生鲜送","健身","超市","装修","开锁","通下水","洗车"};
	@ViewInject(R.id.loadView)
	private LoadingView loadView;
	@ViewInject(R.id.merchant_listview)
	private ListView merchant_listview;
	@ViewInject(R.id.res_text)
	private TextView res_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchantlist);
		ViewUtils.inject(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 uses two bytes per pixel instead of four. Together with the size cap of a third
		// of the screen, this limits the memory each decoded picture takes.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));
		Intent intent = getIntent();
		// A missing classes_id key reads as 0, which the header check below turns into an empty
		// title.
		classes_id = intent.getExtras().getInt("classes_id");
		System.out.println("classes_id="+classes_id);
		// classes_id is 1-based against textArr; ids outside 1..16 get an empty title. For
		// example, classes_id 3 gives the title "家政".
		initHeader(classes_id >= 1 && classes_id <= textArr.length ? textArr[classes_id-1] : "", false);

		// Stays visible until one of the request callbacks hides it.
		loadView.setVisibility(View.VISIBLE);
		this.getUserData(true);
		getMerchantList();
		// ACTION_CALL places the call at once rather than opening the dialer, which requires the
		// CALL_PHONE permission.
		merchant_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Merchant merchant = merchantList.get(position);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+merchant.getMerchant_phone()));
				startActivity(intent);
			}
		});
	}
	
	private void getMerchantList() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("classes_id", String.valueOf(classes_id));
		// The offset is fixed at 0, so only the first batch the service returns is shown.
		param.put("start_num", "0");
		param.put("community_id", String.valueOf(community_id));
		HttpUtil.callService("life/merchantShow", JSON.toJSONString(param), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				loadView.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("非常抱歉，没有发现本类别的商家");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadView.setVisibility(View.GONE);
				Log.v("HttpUtil", "返回参数---" + responseInfo.result);
				// The reply is parsed again only after the check passes, to read its "merchant"
				// array.
				if (HttpUtil.checkResultNoHint(mContext, JSON.parseObject(responseInfo.result))) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					merchantList = JSON.parseArray(obj.getString("merchant"), Merchant.class);
					if (merchantList != null && merchantList.size() > 0) {
						// The stored table is cleared only when the new list is non-empty, so an
						// empty reply leaves the previously saved merchants in place.
						dbUtil.deleteAll(Merchant.class);
						dbUtil.saveAllObj(merchantList);
						adapter = new MerchantListAdapter(mContext, merchantList);
						merchant_listview.setAdapter(adapter);
					}
				}
				// Also covers a failed check. In that case merchantList keeps its earlier value,
				// which is null on the first load.
				if (merchantList == null || merchantList.size() == 0) {
					merchant_listview.setVisibility(View.GONE);
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("没有发现本类别的商家");
				}
			}
		});
	}
	/**
	 * Binds one row per merchant from the same list the item click listener indexes.
	 */
	public class MerchantListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<Merchant> mList;
		private Context mContext;
		public MerchantListAdapter(Context context,List<Merchant> list){
			mInflater = LayoutInflater.from(context);
			mList = list;
			mContext = context;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_merchantlist, null);
				holder.merchant_image = (ImageView) convertView.findViewById(R.id.merchant_image);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
				holder.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
				holder.phone_text = (TextView) convertView.findViewById(R.id.phone_text);
				holder.location_text = (TextView) convertView.findViewById(R.id.location_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Merchant merchant = mList.get(position);
			// The level is halved into stars; for example, level 7 gives a rating of 3.5.
			float rating = merchant.getLevel()/2.0F;
			holder.ratingBar.setRating(rating);
			holder.merchant_name.setText(merchant.getMerchant_name());
			holder.phone_text.setText(merchant.getMerchant_phone());
			String urls = merchant.getPicture_url();
			// picture_url may hold several URLs separated by ";". Only the first one is displayed.
			// With no URL, the ImageView shows the default image.
			if(urls != null && !"".equals(urls)){
				String [] urlArr = urls.split(";");
				bitmapUtils.display(holder.merchant_image, urlArr[0],new CustomBitmapLoadCallBack(holder));
			} else {
				holder.merchant_image.setImageResource(R.drawable.image_default);
			}
			return convertView;
		}
	}
	/**
	 * Caches the child views of item_merchantlist, so findViewById runs only when a row is
	 * inflated.
	 */
	public class ViewHolder {
		public ImageView merchant_image;
		public RatingBar ratingBar;
		public TextView merchant_name;
		public TextView phone_text;
		public TextView location_text;
		public TextView evaluate_text;
	}

	/**
	 * Shows no loading progress. When a bitmap finishes loading, it is faded in through
	 * fadeInDisplay instead of being set directly.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		public CustomBitmapLoadCallBack(ViewHolder viewHolder) {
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
	 * Cross-fades from TRANSPARENT_DRAWABLE to the loaded bitmap over 500 ms. The
	 * TransitionDrawable holds both layers and blends them while the transition runs.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

}
