/*
 * Binds a list of Comment entries to rows showing the commenter's name, icon, time and text, with
 * a coloured "@name" prefix when the comment replies to another user. getView inflates each row
 * only when no recycled view is given, caches its views in a ViewHolder, and on every bind stores
 * the row position in the clickable item's tag. A single View.OnClickListener, attached when a row
 * is inflated, reads that tag and forwards taps to the OnClickListener registered through
 * setOnClickListener. Icons load through the shared static BitmapUtils and fade in via
 * CustomBitmapLoadCallBack, and each list-changing method calls notifyDataSetChanged afterwards.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolor.apps.entity.Comment;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.DateFormat;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class NeighborDetailAdapter extends BaseAdapter {

	private Context context;

	private List<Comment> list;

	private LayoutInflater inflater;

	/**
	 * Static, so all instances share one reference; each constructor fetches it and reapplies the
	 * same loading, failure, colour and size defaults.
	 */
	private static BitmapUtils bitmapUtils;
	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;
	private LinearLayout.LayoutParams lp3rd = null;
	private boolean isLike = true;
	
	/**
	 * Receives item taps; it is null until setOnClickListener is called, and taps are ignored
	 * while it is null.
	 */
	private OnClickListener mListener;
	private int position = -1;

	public NeighborDetailAdapter(Context context, List<Comment> list) {
		this.context = context;
		// A null or empty input becomes a new ArrayList; a non-empty one is kept by reference and
		// is changed by the load and update methods.
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<Comment>();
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
		lp1st = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(
				context, 8)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(
				context, 8)) / 3 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp3rd = new LinearLayout.LayoutParams(dip2px(context, 272)
				- dip2px(context, 8), ViewGroup.LayoutParams.WRAP_CONTENT);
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_neighbor_detail_comment,
					null);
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
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			// Attached only once per inflated row; the tapped row is found from the tag set below,
			// not from this closure.
			holder.item.setOnClickListener(mOnClickListener);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only at inflation, because a recycled row may now show another
		// position; the click handler casts this tag to Integer.
		holder.item.setTag(position);

		holder.tvPosted.setText("" + list.get(position).getFrom_user_name());
		
		// A to_user_id of null or "-1" marks a plain comment; any other value renders as Html,
		// with the reply prefix and the target name in #fc8354 before the content.
		if (list.get(position).getTo_user_id() != null && !list.get(position).getTo_user_id().equals("-1")) {
			holder.tvPostingContent.setText(Html.fromHtml("回复<font color=\"#fc8354\">@" + list.get(position).getTo_user_name() + "：</font>" + list.get(position).getContent()));
		} else {
			holder.tvPostingContent.setText("" + list.get(position).getContent());
		}
		
		Log.e("rr", position + "getUser_icon---------------------------" + list.get(position).getUser_icon());
		Log.e("rr", position + "holder.ivPosted.getTag()---------------------------" + holder.ivPosted.getTag());
		
		// reload the icon only when the recycled view shows a different one
		if (list.get(position).getUser_icon() != null && !list.get(position).getUser_icon().equals(holder.ivPosted.getTag()))  {
				// The image view's tag holds the URI last requested for it, so a recycled row
				// already showing this icon skips the reload; a different URI starts a load and
				// records the new URI.
				bitmapUtils.display(holder.ivPosted, list.get(position).getUser_icon(), new CustomBitmapLoadCallBack());
				holder.ivPosted.setTag(list.get(position).getUser_icon());
		} else if (list.get(position).getUser_icon() == null) {
				// A null icon shows the default drawable and clears the tag, so the next non-null
				// icon bound to this view can never match a stale URI.
				holder.ivPosted.setImageResource(R.drawable.image_default);
				holder.ivPosted.setTag(null);
		}
		holder.tvPostedTime.setText(""
				+ DateFormat.getTime((list.get(position).getCreate_time())));

		return convertView;
	}

	public void loadMoreList(List<Comment> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts the comments starting at location and shifts the existing ones later; List.addAll
	 * throws IndexOutOfBoundsException when location is below 0 or above the current size.
	 */
	public void loadMoreList(List<Comment> list, int location) {
		this.list.addAll(location, list);
		notifyDataSetChanged();
	}

	/**
	 * Empties and refills the same list object, then redraws.
	 */
	public void updateList(List<Comment> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	 /**
	  * Cross-fades from a transparent layer to the loaded bitmap over 500 ms.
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
	     * onLoadCompleted skips super, so fadeInDisplay replaces the parent's display step; the
	     * empty onLoading keeps the parent's progress handling from running.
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
			private ImageView ivPosted;
			private LinearLayout item;
		}
	    
	    /**
	     * Rounds dp to pixels by density: at 1.5, 3dp gives 4.5, plus 0.5 truncates to 5.
	     */
	    public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}
	    
	    /**
	     * Callback for row taps; position is the index into this adapter's list, read from the
	     * tapped view's tag.
	     */
	    public interface OnClickListener {
			
			void onItem(BaseAdapter adapter, View v, int position);
		}
	    
	    public void setOnClickListener(OnClickListener l) { 
	    	mListener = l;
	    }
	    
	    /**
	     * One instance serves every row; it branches on view id so only llyt_item taps reach
	     * onItem, and the Integer cast relies on getView having set the tag first.
	     */
	    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					final int position = (Integer) v.getTag();
					switch (v.getId()) {
					case R.id.llyt_item:
						mListener.onItem(NeighborDetailAdapter.this, v, position);
						break;

					default:
						break;
					}
				}
			}
		};
}
