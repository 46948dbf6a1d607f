/*
 * Binds forum posts to list rows showing the poster, avatar, text, relative time, comment and
 * praise counts, and pinned, praised and collected states, plus a nested grid of post images. Rows
 * are recycled through a ViewHolder, and the avatar and grid are rebuilt only when the item's
 * value differs from the one tagged on the view. Share, praise, comment and collect taps all go
 * through one View listener. It reads the row position from the view's tag and forwards the tap to
 * the OnClickListener set through setOnClickListener. Images load through a static BitmapUtils
 * with a fade-in callback, and tapping a grid image opens NeighborGalleryActivity at that index.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolor.apps.activity.NeighborGalleryActivity;
import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.DateFormat;
import com.garvolor.apps.view.NoScrollGv;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class NeighborByTopicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<NeighborInfo> list;
	/**
	 * Static, so all instances and the grid adapters share one object, and each new adapter's
	 * constructor configures it again.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	public NeighborByTopicAdapter(Context context,
			List<NeighborInfo> list) {
		this.context = context;

		// A null or empty list is replaced by a new ArrayList so that loadMoreList and updateList
		// can add to it; a non-empty list is kept by reference.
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

		// RGB_565 drops alpha to save memory, and the largest decoded size is the screen size
		// scaled down by 3.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// Grid widths come from 272 dp minus 8 dp: at density 2 this is (544 - 16) / 3 = 176 px
		// for one image, 352 for two and 528 for three or more.
		lp1st = new LinearLayout.LayoutParams(
				(dip2px(context, 272) - dip2px(context, 8)) / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams(
				(dip2px(context, 272) - dip2px(context, 8)) / 3 * 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp3rd = new LinearLayout.LayoutParams(dip2px(context, 272)
				- dip2px(context, 8),
				LinearLayout.LayoutParams.WRAP_CONTENT);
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
		// Listeners are attached only when a row is first inflated; the shared listener reads the
		// position from the tag, so recycled rows need no new listeners.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_neighbor_detail_info,
					null);
			holder = new ViewHolder();
			holder.ivPosted = (ImageView) convertView
					.findViewById(R.id.iv_posted);
			holder.tvPosted = (TextView) convertView.findViewById(R.id.tv_posted);
			holder.tvPostingContent = (TextView) convertView
					.findViewById(R.id.tv_posting_content);
			holder.imgs = (NoScrollGv) convertView
					.findViewById(R.id.no_scroll_gv);
			holder.isStick = convertView.findViewById(R.id.view_is_stick);
			holder.tvCommentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			holder.tvPraiseNum = (TextView) convertView
					.findViewById(R.id.tv_praise_num);
			holder.tvPostedTime = (TextView) convertView
					.findViewById(R.id.tv_posted_time);
			holder.ivPraise = (ImageView) convertView
					.findViewById(R.id.iv_praise);
			holder.ivCollection = (ImageView) convertView
					.findViewById(R.id.iv_collection);

			holder.share = (LinearLayout) convertView
					.findViewById(R.id.llyt_share);
			holder.praise = (LinearLayout) convertView
					.findViewById(R.id.llyt_praise);
			holder.comment = (LinearLayout) convertView
					.findViewById(R.id.llyt_comment);
			holder.collection = (LinearLayout) convertView
					.findViewById(R.id.llyt_collection);
			
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			holder.share.setOnClickListener(mOnClickListener);
			holder.praise.setOnClickListener(mOnClickListener);
			holder.collection.setOnClickListener(mOnClickListener);
			holder.comment.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position tags are reset on every bind because a recycled row can show a different
		// position.
		holder.share.setTag(position);
		holder.praise.setTag(position);
		holder.collection.setTag(position);
		holder.comment.setTag(position);
		holder.tvPosted.setText(list.get(position).getUser_name());
		holder.tvPostingContent.setText("" + list.get(position).getContent());
		holder.tvPostedTime
				.setText(""
						+ DateFormat
								.getTime(list.get(position).getCreate_time()));
		holder.tvCommentNum.setText(list.get(position).getComment_num());
		holder.tvPraiseNum.setText(list.get(position).getPraise_num());
		
		// Is_top, is_praise and is_collect are compared with equals on the getter, so they must be
		// non-null; only "1" counts as set.
		if (list.get(position).getIs_top().equals("1")) {
			holder.isStick.setBackgroundColor(context.getResources().getColor(
					R.color.actionbar_theme_color) );
		} else {
			holder.isStick.setBackgroundColor(context.getResources().getColor(
					R.color.forum_gray_line) );
		}
		
		if (list.get(position).getIs_praise().equals("1")) {
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
			holder.tvPraiseNum.setTextColor(context.getResources().getColor(
					R.color.orange));
		} else {
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_nm);
			holder.tvPraiseNum.setTextColor(context.getResources().getColor(
					R.color.button_gray));
		}
		if (list.get(position).getIs_collect().equals("1")) {
			holder.ivCollection
					.setBackgroundResource(R.drawable.neighbor_collection_on);
		} else {
			holder.ivCollection
					.setBackgroundResource(R.drawable.neighbor_collection_nm);
		}
		// 用户头像
		if (null != list.get(position).getUser_icon()
				&& !list.get(position).getUser_icon()
						.equals(holder.ivPosted.getTag())) {
			bitmapUtils.display(holder.ivPosted, list.get(position)
					.getUser_icon(), new CustomBitmapLoadCallBack());
			holder.ivPosted.setTag(list.get(position).getUser_icon());
		} else if (null == list.get(position).getUser_icon()) {
			holder.ivPosted.setImageResource(R.drawable.image_default);
			holder.ivPosted.setTag(null);
		}
		// 帖子图片
		if (null != list.get(position).getPost_images()
				&& !list.get(position).getPost_images()
						.equals(holder.imgs.getTag())) {
			// An empty array hides the grid; one or two images get one or two columns and a
			// matching width, and three or more use three columns at full width.
			if (list.get(position).getPost_images().length == 0) {
				holder.imgs.setVisibility(View.GONE);
			} else {
				holder.imgs.setVisibility(View.VISIBLE);

				if (list.get(position).getPost_images().length == 1) {
					holder.imgs.setNumColumns(1);
					holder.imgs.setLayoutParams(lp1st);
				} else if (list.get(position).getPost_images().length == 2) {
					holder.imgs.setNumColumns(2);
					holder.imgs.setLayoutParams(lp2nd);
				} else {
					holder.imgs.setNumColumns(3);
					holder.imgs.setLayoutParams(lp3rd);
				}
				GridImgsAdapter adapter = new GridImgsAdapter(context, list
						.get(position).getPost_images());
				holder.imgs.setAdapter(adapter);
			}
			// Arrays compare by identity in equals, so only the same array instance skips
			// rebinding, while a new array with the same URLs is rebound.
			holder.imgs.setTag(list.get(position).getPost_images());
		} else if (null == list.get(position).getPost_images()) {
			holder.imgs.setVisibility(View.GONE);
			holder.imgs.setTag(null);
		}
		return convertView;
	}

	 /**
	  * Appends to the current data, while updateList replaces it; both refresh the list view.
	  */
	 public void loadMoreList(List<NeighborInfo> list){
		 this.list.addAll(list);
		 this.notifyDataSetChanged();
	 }

	public void updateList(List<NeighborInfo> data) {
		this.list.clear();
		this.list.addAll(data);
		this.notifyDataSetChanged();
	}

	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			// Every completed load, from any source, goes through the fade-in.
			fadeInDisplay(container, bitmap);
		}
	}

	/**
	 * Cross-fades from a transparent layer to the loaded bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;
	private LinearLayout.LayoutParams lp3rd = null;

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, which truncates
	 * to 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private class GridImgsAdapter extends BaseAdapter {
		private Context context = null;
		private String[] imgs = null;
		private LayoutInflater inflater = null;
		private int width = 0;

		public GridImgsAdapter(Context context, String[] imgs) {
			this.context = context;

			if (null == imgs || imgs.length == 0) {
				this.imgs = new String[0];
			} else {
				this.imgs = imgs;
			}

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Square cell size, the same third of the 272 dp minus 8 dp width as the one-image
			// grid.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_neighbor_grid_image, null);
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			holder.picture.setLayoutParams(params);

			// The image and its click listener are set again on every bind. The listener keeps
			// this position and array, so the gallery opens at the tapped image.
			bitmapUtils.display(holder.picture, imgs[position],
					new CustomBitmapLoadCallBack());
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent gallery = new Intent(context,
							NeighborGalleryActivity.class);
					gallery.putExtra("imgs", imgs);
					gallery.putExtra("item", position);
					context.startActivity(gallery);
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView picture;
		}
	}

	static class ViewHolder {
		private ImageView ivPosted;
		private TextView tvPosted;
		private TextView tvPostingContent;
		private TextView tvPostedTime;
		private TextView tvCommentNum;
		private TextView tvPraiseNum;
		private ImageView ivPraise;
		private ImageView ivCollection;
		private NoScrollGv imgs;
		private View isStick;
		private LinearLayout share, praise, collection, comment, item;
	}

	public interface OnClickListener {
		public void onShare(BaseAdapter adapter, View view, int index);

		public void onParise(BaseAdapter adapter, View view, int index);

		public void onComment(BaseAdapter adapter, View view, int index);

		public void onCollection(BaseAdapter adapter, View view, int index);
	}

	private OnClickListener mListener = null;

	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are dropped when no listener is set; otherwise the view id chooses which
			// callback gets the row index.
			if (null != mListener) {
				int index = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.llyt_share:
					mListener.onShare(NeighborByTopicAdapter.this, v, index);
					break;
				case R.id.llyt_praise:
					mListener.onParise(NeighborByTopicAdapter.this, v, index);
					break;
				case R.id.llyt_comment:
					mListener.onComment(NeighborByTopicAdapter.this, v, index);
					break;
				case R.id.llyt_collection:
					mListener.onCollection(NeighborByTopicAdapter.this, v, index);
					break;
				}
			}
		}
	};
}
