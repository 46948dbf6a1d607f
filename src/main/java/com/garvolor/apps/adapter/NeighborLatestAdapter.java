/*
 * Binds a list of NeighborInfo posts into list rows: each row shows the poster's name, avatar,
 * time, content with an optional coloured topic tag, praise and comment counts, praise and collect
 * state, and a grid of post images in up to three columns. getView recycles rows through a
 * ViewHolder and stores the row position as a tag on each clickable part. One shared
 * View.OnClickListener turns taps into calls on the OnClickListener given to setOnClickListener.
 * Images load through the shared static BitmapUtils and fade in via fadeInDisplay, and the inner
 * GridImgsAdapter fills the image grid and opens NeighborGalleryActivity when a picture is tapped.
 */
package com.garvolor.apps.adapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolor.apps.activity.NeighborGalleryActivity;
import com.garvolor.apps.entity.NeighborInfo;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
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

public class NeighborLatestAdapter extends BaseAdapter {
	private Context context;
	private List<NeighborInfo> list;
	private LayoutInflater inflater;
	/**
	 * Static, so every instance of this adapter and its inner adapters use the same loader; each
	 * constructor call reconfigures its default images, bitmap format and maximum size.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	private LinearLayout.LayoutParams lp1st = null; // 1个图片
	private LinearLayout.LayoutParams lp2nd = null; // 2个图片
	private LinearLayout.LayoutParams lp3rd = null; // 3个图片
	@SuppressWarnings("unused")
	private FrameLayout.LayoutParams lp = null;
	private boolean isLike = true;
	private int position = -1;

	public NeighborLatestAdapter(Context context, List<NeighborInfo> list) {
		super();
		this.context = context;
		// A null or empty argument is replaced by a new list; otherwise the caller's list object
		// is kept, so later loadMoreList, updateList and cleanListByPosition change that same
		// list.
		if(list == null || list.size() == 0){
			this.list = new ArrayList<NeighborInfo>();
		} else {
			this.list = list;
		}

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// RGB_565 keeps no alpha and uses two bytes per pixel; the maximum decode size is the
		// screen size scaled down by 3.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// Grid widths for one, two or three columns are thirds of the 272dp-minus-8dp area. For
		// example, if the two conversions give 544 and 16 px, one column is 528/3 = 176, two are
		// 176*2 = 352 and three use the full 528, since the division happens before the
		// multiplication.
		lp1st = new LinearLayout.LayoutParams((CommonUtil.dp2px(context, 272) - 
				CommonUtil.dp2px(context, 8)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

		lp2nd = new LinearLayout.LayoutParams((CommonUtil.dp2px(context, 272) - 
				CommonUtil.dp2px(context, 8)) / 3 * 2, LinearLayout.LayoutParams.WRAP_CONTENT);

		lp3rd = new LinearLayout.LayoutParams((CommonUtil.dp2px(context, 272) - 
				CommonUtil.dp2px(context, 8)), LinearLayout.LayoutParams.WRAP_CONTENT);
		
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
		// A new row is inflated and its views looked up only once; recycled rows reuse the
		// ViewHolder stored as the row's tag, and the click listeners set here stay attached.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_neighbor_latest, null);

			holder.ivPosted = (ImageView) convertView.findViewById(R.id.iv_posted);
			holder.tvPosted = (TextView) convertView.findViewById(R.id.tv_posted);
			holder.tvPostedTime = (TextView) convertView.findViewById(R.id.tv_posted_time);
			holder.tvPostingContent = (TextView) convertView.findViewById(R.id.tv_posting_content);
			holder.share = (LinearLayout) convertView.findViewById(R.id.llyt_share);
			holder.praise = (LinearLayout) convertView.findViewById(R.id.llyt_praise);
			holder.comment = (LinearLayout) convertView.findViewById(R.id.llyt_comment);
			holder.collection = (LinearLayout) convertView.findViewById(R.id.llyt_collection);
			holder.imgs = (NoScrollGv) convertView.findViewById(R.id.no_scroll_gv);
			holder.isStick = convertView.findViewById(R.id.view_is_stick);
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
			holder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_collection);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);

			holder.share.setOnClickListener(mOnClickListener);
			holder.praise.setOnClickListener(mOnClickListener);
			holder.collection.setOnClickListener(mOnClickListener);
			holder.comment.setOnClickListener(mOnClickListener);
			holder.item.setOnClickListener(mOnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions are re-tagged on every bind because a recycled row may now show a different
		// item; mOnClickListener reads these tags to report which item was tapped.
		holder.share.setTag(position);
		holder.praise.setTag(position);
		holder.collection.setTag(position);
		holder.comment.setTag(position);
		holder.item.setTag(position);

		holder.tvPosted.setText(list.get(position).getUser_name() + "");
		// A null or empty topic title shows the content alone; appending "" turns a null content
		// into the text "null".
		if (list.get(position).getTopic_title() == null
				|| list.get(position).getTopic_title().equals("")) {
			holder.tvPostingContent
					.setText(list.get(position).getContent() + "");
		} else {
			// The theme colour's string form loses its first three characters to build the HTML
			// font colour, e.g. "#ff336699" becomes "336699", and the topic is wrapped in # marks
			// before the content.
			holder.tvPostingContent.setText(Html.fromHtml("<font color=\"#"
					+ context.getResources().getString(R.color.theme)
							.substring(3) + "\">#"
					+ list.get(position).getTopic_title() + "#</font>"
					+ list.get(position).getContent()));
		}

		holder.tvPostedTime.setText(DateFormat.getTime(list.get(position)
				.getCreate_time())
				+ "");
		holder.tvCommentNum.setText(list.get(position).getComment_num());
		holder.tvPraiseNum.setText(list.get(position).getPraise_num());

		// getIs_praise and getIs_collect must not return null here, since equals is called on
		// them; only the string "1" counts as praised or collected.
		if (list.get(position).getIs_praise().equals("1")) {
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
			holder.tvPraiseNum
					.setTextColor(context.getResources().getColor(
							R.color.orange));
		} else {
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_nm);
			holder.tvPraiseNum.setTextColor(context.getResources().getColor(
					R.color.button_gray));
		}

		if (list.get(position).getIs_collect().equals("1")) {
			holder.ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
		} else {
			holder.ivCollection.setBackgroundResource(R.drawable.neighbor_collection_nm);
		}

		// The avatar URL is kept as the ImageView's tag so a rebind with the same URL skips
		// reloading; a null URL resets to the default image and clears the tag, so the next
		// non-null URL always loads.
		if (list.get(position).getUser_icon() != null
				&& !list.get(position).getUser_icon()
						.equals(holder.ivPosted.getTag())) {
			bitmapUtils.display(holder.ivPosted, list.get(position)
					.getUser_icon() + "", new CustomBitmapLoadCallBack());
			holder.ivPosted.setTag(list.get(position).getUser_icon());
		} else if (list.get(position).getUser_icon() == null) {
			holder.ivPosted.setImageResource(R.drawable.image_default);
			holder.ivPosted.setTag(null);
		}

		// equals on arrays compares identity, so the grid is rebuilt unless this exact array
		// instance was bound last; a null array hides the grid and clears the tag.
		if (list.get(position).getPost_images() != null
				&& !list.get(position).getPost_images()
						.equals(holder.imgs.getTag())) {
			if (list.get(position).getPost_images().length == 0) {
				holder.imgs.setVisibility(View.GONE);
			} else {
				holder.imgs.setVisibility(View.VISIBLE);

				// One or two images get that many columns with the narrower widths; three or more
				// images all use three columns at full width, wrapping into further rows.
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
			holder.imgs.setTag(list.get(position).getPost_images());
		} else if (list.get(position).getPost_images() == null) {
			holder.imgs.setVisibility(View.GONE);
			holder.imgs.setTag(null);
		}

		return convertView;
	}

	/**
	 * Appends to the current list and refreshes; a null argument throws from addAll.
	 */
	public void loadMoreList(List<NeighborInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents of the existing list object rather than swapping the reference, then
	 * refreshes.
	 */
	public void updateList(List<NeighborInfo> data) {
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView ivPosted;
		private TextView tvPosted;
		private TextView tvPostedTime;
		private TextView tvPostingContent;
		private LinearLayout share;
		private LinearLayout praise;
		private LinearLayout comment;
		private LinearLayout collection;
		private NoScrollGv imgs;
		private View isStick;
		private TextView tvCommentNum;
		private TextView tvPraiseNum;
		private ImageView ivPraise;
		private ImageView ivCollection;
		private LinearLayout item;
	}

	/**
	 * Replaces the library's default display with fadeInDisplay once a bitmap is ready; onLoading
	 * does nothing, so no progress is shown.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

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
		/**
		 * Side of each square picture: one third of the same area used by lp1st, so one cell fills
		 * a one-column grid.
		 */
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
			width = (CommonUtil.dp2px(context, 272) - CommonUtil.dp2px(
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

			// Every bind sets fresh square layout params and starts a new load, even for a
			// recycled cell.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width,width);
			holder.picture.setLayoutParams(params);
			bitmapUtils.display(holder.picture, this.imgs[position],
					new CustomBitmapLoadCallBack());
			// The listener captures this cell's position and the whole URL array, so the gallery
			// opens at the tapped picture; it is replaced on each bind.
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

	/**
	 * Cross-fades from the transparent drawable to the loaded bitmap over 500 ms, starting as soon
	 * as the drawable is set.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	public void updatePraise(boolean isLike) {
		this.isLike = isLike;
	}

	/**
	 * remove(int) deletes by index, so position must be within 0 to getCount()-1 or the list
	 * throws.
	 */
	public void cleanListByPosition(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Each callback receives this adapter, the tapped view and the row position read from its tag.
	 */
	public interface OnClickListener {
		void onShare(final BaseAdapter adapter, final View view,
				final int position);

		void onParise(final BaseAdapter adapter, final View view,
				final int position);

		void onComment(final BaseAdapter adapter, final View view,
				final int position);

		void onItem(final BaseAdapter adapter, final View view,
				final int position);

		void onCollection(final BaseAdapter adapter, final View view,
				final int position);
	}

	private OnClickListener mListener;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(final View view) {

			if (null != mListener) {
				// The tag is the Integer set in getView; taps are dropped while no listener is
				// set.
				final int position = (Integer) view.getTag();
				switch (view.getId()) {
				case R.id.llyt_share:
					mListener.onShare(NeighborLatestAdapter.this, view,
							position);
					break;
				case R.id.llyt_praise:
					mListener.onParise(NeighborLatestAdapter.this, view,
							position);
					break;
				case R.id.llyt_comment:
					mListener.onComment(NeighborLatestAdapter.this, view,
							position);
					break;
				case R.id.llyt_item:
					mListener.onItem(NeighborLatestAdapter.this, view, position);
					break;
				case R.id.llyt_collection:
					mListener.onCollection(NeighborLatestAdapter.this, view,
							position);
					break;
				}
			}
		}
	};

	/**
	 * Replaces any earlier listener; null turns click reporting off.
	 */
	public void setOnClickListener(final OnClickListener listener) {
		mListener = listener;
	}
}
