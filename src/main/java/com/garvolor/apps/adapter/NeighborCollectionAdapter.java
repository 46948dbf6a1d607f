/*
 * Binds a list of NeighborInfo posts to list rows, filling each row with the poster's name, time,
 * text, comment and praise counts, a pinned-state colour bar, a poster icon and a grid of post
 * images. getView inflates a row only when no recycled view is given, caches its children in a
 * ViewHolder, and rebinds every field from the list on each call. All image loading goes through a
 * static BitmapUtils set up in the constructor. Both the row icon and the cells of the nested
 * GridImgsAdapter load with CustomBitmapLoadCallBack, which fades each bitmap in through
 * fadeInDisplay. loadMoreList and updateList change the backing list and then trigger a redraw.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.view.NoScrollGv;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class NeighborCollectionAdapter extends BaseAdapter {

	private Context context;

	private List<NeighborInfo> list;

	private LayoutInflater inflater;

	/**
	 * Static, so every adapter instance shares one reference; each constructor call fetches it
	 * from BitmapHelp and reapplies the same defaults, and the nested GridImgsAdapter reads it
	 * too.
	 */
	private static BitmapUtils bitmapUtils;
	/**
	 * Widths for the image grid with one, two or three columns, each a multiple of a third of the
	 * 272dp minus 8dp span, computed once in the constructor.
	 */
	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;
	private LinearLayout.LayoutParams lp3rd = null;
	/**
	 * Square size applied to both the poster icon and its corner overlay so the two stay aligned.
	 */
	private android.widget.FrameLayout.LayoutParams lp = null;

	public NeighborCollectionAdapter(Context context, List<NeighborInfo> list) {
		this.context = context;
		// A null or empty input is replaced by a new ArrayList, so getCount and the add methods
		// always have a list; a non-empty input is kept by reference, so later loadMoreList and
		// updateList calls change the caller's list.
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<NeighborInfo>();
		} else {
			this.list = list;
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888; the next
		// call caps decoded bitmaps at the screen size scaled down by 3.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
		// At density 2.0, 272dp is 544px and 8dp is 16px, so lp1st is (544 - 16) / 3 = 176px,
		// lp2nd is 176 * 2 = 352px and lp3rd is 528px; the integer division happens before the
		// multiply.
		lp1st = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(
				context, 8)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(
				context, 8)) / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3rd = new LinearLayout.LayoutParams(dip2px(context, 272)
				- dip2px(context, 8), ViewGroup.LayoutParams.WRAP_CONTENT);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// One sixth of the screen width on each side, so a 1080px-wide screen gives a 180 by 180
		// pixel icon.
		lp = new FrameLayout.LayoutParams((width - dip2px(context,  0)) / 6,
				(width - dip2px(context,  0)) / 6);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_neighbor_collection,
					null);
			holder = new ViewHolder();
			holder.ivPosted = (ImageView) convertView
					.findViewById(R.id.iv_posted);
			holder.ivPostedCorner = (ImageView) convertView
					.findViewById(R.id.iv_posted_corner);
			holder.tvPosted = (TextView) convertView
					.findViewById(R.id.tv_posted);

			holder.tvPostedTime = (TextView) convertView
					.findViewById(R.id.tv_posted_time);
			holder.tvPostingContent = (TextView) convertView
					.findViewById(R.id.tv_posting_content);

			holder.share = (LinearLayout) convertView
					.findViewById(R.id.llyt_share);
			holder.praise = (LinearLayout) convertView
					.findViewById(R.id.llyt_praise);
			holder.comment = (LinearLayout) convertView
					.findViewById(R.id.llyt_comment);
			holder.imgs = (NoScrollGv) convertView
					.findViewById(R.id.no_scroll_gv);
			holder.isStick = convertView.findViewById(R.id.view_is_stick);
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvPosted.setText("" + list.get(position).getUser_name());
		holder.tvPostingContent.setText("" + list.get(position).getContent());
		holder.tvPostedTime.setText(""
				+ list.get(position).getCreate_time());
		
		holder.tvCommentNum.setText(list.get(position).getComment_num());
		holder.tvPraiseNum.setText(list.get(position).getPraise_num());
		
		// getIs_top must not be null because equals is called on it; "1" picks the theme colour
		// and any other value the gray line colour.
		if (list.get(position).getIs_top().equals("1")) {
			holder.isStick.setBackgroundColor(context.getResources().getColor(
					R.color.actionbar_theme_color));
		} else {
			holder.isStick.setBackgroundColor(context.getResources().getColor(
					R.color.forum_gray_line));
		}

		// Runs on every bind, so a recycled row starts a load for the current post's icon; the
		// loading and failure images configured in the constructor show until the callback fires.
		bitmapUtils.display(holder.ivPosted,
				list.get(position).getUser_icon(), new CustomBitmapLoadCallBack());
		holder.ivPosted.setLayoutParams(lp);
		holder.ivPostedCorner.setLayoutParams(lp);

		// The array must not be null here, since length is read before GridImgsAdapter's own null
		// check could apply.
		if (list.get(position).getPost_images().length == 0) {
			holder.imgs.setVisibility(View.GONE);
		} else {
			holder.imgs.setVisibility(View.VISIBLE);
			// the grid is sized to one, two or three columns by image count
			if (list.get(position).getPost_images().length == 1) {
				holder.imgs.setNumColumns(1);
				holder.imgs.setLayoutParams(lp1st);
			} else if (list.get(position).getPost_images().length == 2) {
				holder.imgs.setNumColumns(2);
				holder.imgs.setLayoutParams(lp2nd);
			} else {
				// Four or more images still get three columns at the full width, so they wrap onto
				// further grid rows.
				holder.imgs.setNumColumns(3);
				holder.imgs.setLayoutParams(lp3rd);
			}
			// A fresh grid adapter is built on each bind, so a recycled row never keeps the
			// previous post's images.
			GridImgsAdapter adapter = new GridImgsAdapter(context,list.get(position).getPost_images());
			holder.imgs.setAdapter(adapter);
		}

		
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.praise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}

	/**
	 * Appends to the existing rows for paging; notifyDataSetChanged makes the list view query
	 * getCount and getView again.
	 */
	public void loadMoreList(List<NeighborInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces all rows with the contents of data while keeping the same backing list object.
	 */
	public void updateList(List<NeighborInfo> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	 /**
	  * Layers a transparent drawable under the loaded bitmap and cross-fades from the first layer
	  * to the second over 500 ms, so the image appears gradually.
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
	    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
	    /**
	     * onLoadCompleted does not call super, so fadeInDisplay replaces the parent's display
	     * step; the empty onLoading keeps the parent's progress handling from running.
	     */
	    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	        @Override
	        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	        }

	        @Override
	        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
	        	
	            fadeInDisplay(container, bitmap);
	        }
	    }

	    static class ViewHolder {
			private ImageView ivPostedCorner;
			private TextView tvPosted;
			private TextView tvPostedTime;
			private TextView tvPostingContent;
			private NoScrollGv imgs;
			private View isStick;
			private ImageView ivPosted;
			private TextView tvPraiseNum;
			private TextView tvCommentNum;
			private LinearLayout share;
			private LinearLayout praise;
			private LinearLayout comment;
		}
	    
	    /**
	     * Non-static inner class so it can reach the outer static bitmapUtils, dip2px and
	     * CustomBitmapLoadCallBack; each instance serves the image URLs of one post.
	     */
	    private class GridImgsAdapter extends BaseAdapter {
	    	
	    	 private Context context = null;
	    	 private String[] imgs = null;
	    	 private LayoutInflater inflater = null;
	    	 private int width = 0;
	    	 
	    	 public GridImgsAdapter(Context context,String[] imgs) {
	    		 this.context = context;
	    		 if (imgs == null || imgs.length == 0) {
	    			 this.imgs = new String[0]; 
	    		 } else {
	    			 this.imgs = imgs;
	    		 }
	    		 inflater = (LayoutInflater) context
		    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		 // Same as lp1st's width, so each cell takes one third of the grid span, for
	    		 // example 176px at density 2.0.
	    		 width = (dip2px(context, 272) - dip2px(context, 8)) / 3;
	    	 }

			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public Object getItem(int position) {
				return imgs[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ViewHolder here resolves to the nested class below that holds one picture, not
				// to the outer row holder.
				ViewHolder holder;
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.item_neighbor_grid_image, null);
					holder = new ViewHolder();
					holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Each cell is forced to a width-by-width square, with new LayoutParams built on
				// every bind.
				final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				holder.picture.setLayoutParams(params);
				bitmapUtils.display(holder.picture, imgs[position], new CustomBitmapLoadCallBack());
				return convertView;
			}
			
			
			class ViewHolder {
				
				private ImageView picture;
			}
	    }
	    
	    /**
	     * Multiplies by the display density and adds 0.5 before truncating, rounding to the
	     * nearest pixel: at density 1.5, 3dp is 4.5 and becomes 5, while 8dp is exactly 12 and
	     * stays 12.
	     */
	    public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
}
