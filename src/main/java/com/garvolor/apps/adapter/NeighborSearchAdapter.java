/*
 * Binds NeighborSearch entries to list rows in one of two layouts fixed by mode: mode 0 shows each
 * key as a hint row, and any other mode shows key rows with an icon, where the last row is centred
 * without it. In the second mode each row's container carries its position as a tag, and a shared
 * View.OnClickListener forwards taps to the OnClickListener given to setOnClickListener. The
 * constructor also sets up the shared static BitmapUtils and a size from the screen width, using
 * dip2px to convert dp to pixels.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolor.apps.entity.NeighborSearch;
import com.garvolor.apps.util.BitmapHelp;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class NeighborSearchAdapter extends BaseAdapter {
	private Context context;
	private List<NeighborSearch> list;
	private LayoutInflater inflater;
	/**
	 * Static and shared by all instances; each constructor overwrites its loader defaults.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	
	private FrameLayout.LayoutParams lp1st = null;
	private int mode;
	
	public NeighborSearchAdapter(Context context, List<NeighborSearch> list, int mode) {
		super();
		this.context = context;
		this.mode = mode;
		// A null or empty argument is replaced by a new list; otherwise the caller's list object
		// is kept and later changed by loadMoreList and updateList.
		if(list == null || list.size() == 0){
			this.list = new ArrayList<NeighborSearch>();
		} else {
			this.list = list;
		}

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// lp1st is a third of the width left after 16dp, with height that remainder divided by
		// 4.5. For example, width 1080 px at density 2 gives 16dp = 32 px, so (1080-32)/3 = 349
		// wide and (int)(1048/4.5) = 232 high.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth(); 
		
		lp1st = new FrameLayout.LayoutParams((width - dip2px(context, 16)) / 3, (int)((width - dip2px(context, 16)) / 4.5));
		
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// mode is fixed for the adapter, so recycled rows always carry the layout and holder
			// fields this mode reads; only the non-zero layout gets the click listener.
			if(mode == 0){
				convertView = inflater.inflate(R.layout.item_neighbor_search_no, null);
				holder.tvNeighborHint = (TextView)convertView.findViewById(R.id.tv_neighbor_hint);
				
				convertView.setTag(holder);
			} else {
				convertView = inflater.inflate(R.layout.item_neighbor_search, null);
				
				holder.tvKey =  (TextView)convertView.findViewById(R.id.tv_key);
				holder.ivKey = (ImageView)convertView.findViewById(R.id.iv_key);
				holder.item =  (LinearLayout)convertView.findViewById(R.id.llyt_item);
				holder.item.setOnClickListener(mOnClickListener);
				
				convertView.setTag(holder);
			}
				
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Mode 0 rows set no position tag and have no listener, so they never report taps.
		if(mode == 0){
			holder.tvNeighborHint.setText(list.get(position).getKey());
		} else {
			// The position tag is refreshed on every bind since a recycled row can show a
			// different item.
			holder.item.setTag(position);
			holder.tvKey.setText(list.get(position).getKey());
			
			// the last entry is shown centered without the icon
			if(position == list.size() - 1){
				holder.ivKey.setVisibility(View.GONE);
				holder.tvKey.setGravity(Gravity.CENTER);
			} else {
				// Both branches set visibility and gravity, so a recycled former last row gets its
				// icon and left alignment back.
				holder.ivKey.setVisibility(View.VISIBLE);
				holder.tvKey.setGravity(Gravity.LEFT);
			}
		}
		

		return convertView;
	}

	/**
	 * Appends to the current list and refreshes; a null argument throws from addAll.
	 */
	public void loadMoreList(List<NeighborSearch> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents of the existing list object in place, then refreshes.
	 */
	public void updateList(List<NeighborSearch> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private TextView tvKey;
		private ImageView ivKey;
		private LinearLayout item;
		private TextView tvNeighborHint;
	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		/**
		 * Shows the loaded bitmap through fadeInDisplay instead of the library default; onLoading
		 * ignores progress.
		 */
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}

	/**
	 * 加载图片文件
	 * 
	 */
	private class GridImgsAdapter extends BaseAdapter {
		private Context context = null;
		private String[] imgs = null;
		private LayoutInflater inflater = null;
		private int width = 0;

		public GridImgsAdapter(Context context, String[] imgs) {
			super();
			this.context = context;
			if (imgs == null || imgs.length == 0) {
				this.imgs = new String[0];
			} else {
				this.imgs = imgs;
			}
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each grid cell is a third of 272dp less 8dp, both converted with dip2px.
			width = (dip2px(context, 272) - dip2px(
					context, 8)) / 3;
		}

		@Override
		public int getCount() {
			return this.imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return this.imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_neighbor_grid_image, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.iv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width,width);
			holder.picture.setLayoutParams(params);
			bitmapUtils.display(holder.picture, this.imgs[position],
					new CustomBitmapLoadCallBack());

			return convertView;
		}

		class ViewHolder {
			private ImageView picture;
		}
	}

	/**
	 * Cross-fades from the transparent drawable to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	public interface OnClickListener {
		void onItem(final BaseAdapter adapter, final View view,
				final int position);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 gives
	 * (int)(4.5 + 0.5) = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	private OnClickListener mListener;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(final View view) {

			if (null != mListener) {
				// The tag is the Integer set in getView; with no listener set, taps are ignored.
				final int position = (Integer) view.getTag();
				switch (view.getId()) {
				case R.id.llyt_item:
					mListener.onItem(NeighborSearchAdapter.this, view,
							position);
					break;
				}
			}
		}
	};

	/**
	 * Replaces any earlier listener; null stops tap reporting.
	 */
	public void setOnClickListener(final OnClickListener listener) {
		mListener = listener;
	}

}
