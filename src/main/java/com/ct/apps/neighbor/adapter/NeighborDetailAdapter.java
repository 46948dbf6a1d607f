/*
 * Feeds a list view with reply rows for a post, one row per NeighborInfo, showing the sender's
 * name, time, avatar and text. Each row is inflated once and then reused through a ViewHolder kept
 * in the row's tag. Avatars load through one static BitmapUtils whose defaults the constructor
 * sets, and each loaded bitmap fades in through CustomBitmapLoadCallBack. A tap on a row opens
 * NeighborCommentActivity in "reply" mode, aimed at that row's sender. updateList and loadMoreList
 * change the backing list and then refresh the view.
 */
package com.ct.apps.neighbor.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.NeighborCommentActivity;
import com.ct.apps.neighbor.entity.NeighborInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class NeighborDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<NeighborInfo> list = null;
	/**
	 * Static, so every adapter of this class shares one instance, and each constructor call
	 * reapplies the defaults below to it.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;
	private LinearLayout.LayoutParams lp3rd = null;
	private boolean isLike = true;
	private int position = -1;

	/**
	 * A null or empty list is swapped for a new ArrayList, so getCount returns 0 instead of
	 * throwing. A non-empty list is kept by reference, so updateList and loadMoreList also change
	 * the caller's list.
	 */
	public NeighborDetailAdapter(Context context, List<NeighborInfo> list) {
		this.context = context;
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
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. Decoded bitmaps are
		// capped at a third of the screen size.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// One third of a 272dp strip less 8dp. At density 2.0 this is (544 - 16) / 3 = 176 px.
		lp1st = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(
				context, 8)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The division runs before the doubling, so at density 2.0 this is 176 * 2 = 352 px, not
		// 528 * 2 / 3.
		lp2nd = new LinearLayout.LayoutParams(
				(dip2px(context, 272) - dip2px(context, 8)) / 3 * 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp3rd = new LinearLayout.LayoutParams(
				dip2px(context, 272) - dip2px(context, 8),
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_neighbor_detail_comment, null);
			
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

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The empty-string prefix turns a null name into the text "null" instead of throwing.
		holder.tvPosted.setText(""+ list.get(position).getFrom_user_name());

		// A null or "-1" target id marks a direct comment, shown as plain text. Any other id is
		// rendered as HTML, with the target's @name in a coloured font ahead of the content.
		if (list.get(position).getTo_user_id() == null || list.get(position).getTo_user_id().equals("-1")) {
			holder.tvPostingContent.setText("" + list.get(position).getContent());
		} else {
			holder.tvPostingContent
					.setText(Html
							.fromHtml("回复<font color=\"#fc8354\">@"
									+ ""
									+ list.get(position).getTo_user_name()
									+ "："
									+ "</font>"
									+ list.get(position).getContent()));
		}

		// The ImageView's tag holds the URL last requested, so a recycled row already showing this
		// URL skips the reload. A null URL shows the default image and clears the tag, so the next
		// real URL always loads.
		if (list.get(position).getUser_icon() != null
				&& !list.get(position).getUser_icon()
						.equals(holder.ivPosted.getTag())) {
			bitmapUtils.display(holder.ivPosted, list.get(position)
					.getUser_icon(), new CustomBitmapLoadCallBack());
			holder.ivPosted.setTag(list.get(position).getUser_icon());
		} else if (list.get(position).getUser_icon() == null) {
			holder.ivPosted.setImageResource(R.drawable.image_default);
			holder.ivPosted.setTag(null);
		}

		holder.tvPostedTime.setText(""+list.get(position).getDateStr());

		
		// The listener is replaced on every bind, so the position it captures always matches the
		// row currently shown.
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(context, NeighborCommentActivity.class);
				// The reply is addressed to this comment's author and carries the post, parent and
				// comment ids the comment screen needs.
				intent.putExtra("to_user_id", list.get(position).getFrom_user_id());
				intent.putExtra("to_user_name", list.get(position).getFrom_user_name());
				intent.putExtra("nvitation_id", list.get(position).getNvitation_id());
				intent.putExtra("parent_id", list.get(position).getParent_id());
				intent.putExtra("comment_id", list.get(position).getComment_id());
				intent.putExtra("mode", "reply");
				context.startActivity(intent);
			}
		});
		

		return convertView;
	}

	/**
	 * Appends to the current list. A null argument makes addAll throw NullPointerException.
	 */
	public void loadMoreList(List<NeighborInfo> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears and then copies. If the argument is this adapter's own list, the clear empties it
	 * first, so the list ends up empty.
	 */
	public void updateList(List<NeighborInfo> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the library's default display with a fade-in. onLoading is left empty, so no
	 * progress is shown.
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
	 * Cross-fades from a transparent layer to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density 1.5
	 * gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	static class ViewHolder {
		private ImageView ivPosted;
		private ImageView ivPostedCorner;
		private TextView tvPosted;
		private TextView tvPostedTime;
		private TextView tvPostingContent;
		private LinearLayout item;
	}

}
