/*
 * Binds a list of NeighborInfo posts to rows of a collection layout. Each row shows an avatar with
 * a corner overlay, name, creation time, text, comment and praise counts, a pinned-state bar and
 * an image grid of one to three columns. A static BitmapUtils loader, configured in every
 * constructor, loads avatars and grid images, and each finished load fades in through
 * fadeInDisplay. Avatar size comes from the screen width, while grid widths come from a fixed
 * 272dp span. loadMoreList and updateList change the backing list and refresh the rows.
 */
package com.ct.apps.neighbor.adapter;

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

import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.entity.NeighborInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.view.NoScrollGv;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

public class NeighborCollectionAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * The caller's own list when it was non-empty at construction, so clearing it in updateList
	 * also clears the caller's list; otherwise a fresh ArrayList.
	 */
	private List<NeighborInfo> list;
	private LayoutInflater inflater;

	/**
	 * Static, so all instances of this adapter share one loader, and each constructor reconfigures
	 * it for all of them.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	/**
	 * Grid widths for one, two and three columns. Each is a whole number of the cells
	 * GridImgsAdapter makes, where a cell is one third of 272dp minus 8dp.
	 */
	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;

	private LinearLayout.LayoutParams lp3rd = null;
	/**
	 * Square size, one sixth of the screen width, applied to both the avatar and its corner
	 * overlay.
	 */
	private FrameLayout.LayoutParams lp = null;

	public NeighborCollectionAdapter(Context context, List<NeighborInfo> list)
	{
		this.context = context;
		if (list == null || list.size() == 0)
			this.list = new ArrayList<NeighborInfo>();
		else
			this.list = list;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Same placeholder for loading and failure, RGB_565 decoding, and decoded bitmaps capped
		// at the screen size scaled down by a factor of 3.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// Example at density 3.0: 272dp is 816px and 8dp is 24px, so a cell is (816-24)/3 = 264px.
		// lp2nd is then 528px and lp3rd is 792px.
		lp1st = new LinearLayout.LayoutParams(
				(dip2px(context, 272) - dip2px(context, 8)) / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(context, 8)) / 3 * 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp3rd = new LinearLayout.LayoutParams(dip2px(context, 272) - dip2px(context, 8),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		// Display.getWidth gives the screen width in pixels. Subtracting dip2px of 0 removes
		// nothing, so on a 1080px-wide screen the avatar is 1080/6 = 180px square.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth();  
		lp = new FrameLayout.LayoutParams((width - dip2px(context, 0))/6, (width - dip2px(context, 0))/6);  
	}

	/**
	 * Shows each loaded avatar or grid bitmap with a fade-in; progress updates are ignored.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView>
	{

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
		{
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current)
		{

		}
	}

	/**
	 * Cached child views of one row, kept as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder
	{
		private ImageView ivPosted;
		private ImageView ivPostedCorner;
		private TextView tvPosted;
		private TextView tvPostedTime;
		private TextView tvPostingContent;
		private NoScrollGv imgs;
		private TextView tvCommentNum;
		private TextView tvPraiseNum;
		private LinearLayout share;
		private LinearLayout praise;
		private LinearLayout comment;
		private View isStick;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids follow the position, not the post.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		if (convertView == null)
		{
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
			holder.tvCommentNum = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			holder.tvPraiseNum = (TextView) convertView
					.findViewById(R.id.tv_praise_num);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The empty-string prefix turns each value into text, so a null value shows as the word
		// null.
		holder.tvPosted.setText("" + list.get(position).getUser_name());
		holder.tvPostingContent.setText("" + list.get(position).getContent());
		holder.tvPostedTime.setText("" + list.get(position).getCreate_time());
		holder.tvCommentNum.setText(list.get(position).getNum_comment());
		holder.tvPraiseNum.setText(list.get(position).getNum_praise());

		// The flag must not be null; only the string "1" selects the pinned color.
		if (list.get(position).getIs_stick().equals("1"))
		{
			holder.isStick.setBackgroundColor(context.getResources().getColor(
					R.color.actionbar_color));
		}
		else
		{
			holder.isStick.setBackgroundColor(context.getResources().getColor(
					R.color.forum_gray_line));
		}

		// The avatar load starts on every bind, even when the row shows the same URL again.
		bitmapUtils.display(holder.ivPosted,
				list.get(position).getUser_icon(), new CustomBitmapLoadCallBack());
		// Both views are resized on each bind, so the overlay always matches the avatar's size.
		holder.ivPosted.setLayoutParams(lp);
		holder.ivPostedCorner.setLayoutParams(lp);
		// getStrImgs must not be null here because its length is read directly; null is turned
		// into an empty array only later, inside GridImgsAdapter.
		if (list.get(position).getStrImgs().length == 0)
		{
			holder.imgs.setVisibility(View.GONE);
		}
		else
		{
			// a recycled row may have been hidden by an item without images
			holder.imgs.setVisibility(View.VISIBLE);
			// One image uses one column and two use two; three or more use three columns, with
			// extra images wrapping onto more rows.
			if (list.get(position).getStrImgs().length == 1)
			{
				holder.imgs.setNumColumns(1);
				holder.imgs.setLayoutParams(lp1st);
			}
			else if (list.get(position).getStrImgs().length == 2)
			{
				holder.imgs.setNumColumns(2);
				holder.imgs.setLayoutParams(lp2nd);
			}
			else
			{
				holder.imgs.setNumColumns(3);
				holder.imgs.setLayoutParams(lp3rd);
			}
			// The grid adapter is recreated on every bind, so a recycled row never keeps another
			// post's images.
			GridImgsAdapter adapter = new GridImgsAdapter(context, list.get(
					position).getStrImgs());
			holder.imgs.setAdapter(adapter);
		}

		holder.share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		holder.praise.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		holder.comment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});

		return convertView;
	}

	/**
	 * Adapter for one post's image grid; every cell is a square one third of 272dp minus 8dp wide.
	 */
	private class GridImgsAdapter extends BaseAdapter
	{

		private Context context = null;
		private String[] imgs = null;
		private LayoutInflater inflater = null;
		private int width = 0;

		public GridImgsAdapter(Context context, String[] imgs)
		{
			this.context = context;
			// Null or empty input becomes an empty array, so getCount returns 0.
			if (imgs == null || imgs.length == 0)
			{
				this.imgs = new String[0];
			}
			else
			{
				this.imgs = imgs;
			}

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			width = (dip2px(context, 272) - dip2px(context, 8)) / 3;
		}

		@Override
		public int getCount()
		{
			return imgs.length;
		}

		@Override
		public Object getItem(int position)
		{
			return imgs[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder
		{
			private ImageView picture;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_neighbor_grid_image, null);

				holder = new ViewHolder();

				holder.picture = (ImageView) convertView.findViewById(R.id.iv_img);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Cell size is applied on every bind and replaces any size set in the layout file.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			holder.picture.setLayoutParams(params);

			// Starts a load on every bind; the callback fades the result in.
			bitmapUtils.display(holder.picture, imgs[position], new CustomBitmapLoadCallBack());

			return convertView;
		}
	}

	/**
	 * 加载更多
	 * 
	 * @param list
	 *            永远都是新增的数据
	 */
	public void loadMoreList(List<NeighborInfo> list)
	{
		// Appends the given items after the current ones and refreshes the rows.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 更新原数据
	 * 
	 * @param data
	 *            永远都是新的数据
	 */
	public void updateList(List<NeighborInfo> data)
	{
		// The list is cleared before copying, so passing the adapter's own list as data empties
		// it.
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 渐显切换图片
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap)
	{
		// A two-layer TransitionDrawable crossfades from transparent to the bitmap over 500 ms.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
				TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	public static int dip2px(Context context, float dpValue)
	{
		// Rounds to the nearest pixel by adding 0.5 before truncating: 7dp at density 1.5 is 10.5
		// + 0.5 = 11.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
