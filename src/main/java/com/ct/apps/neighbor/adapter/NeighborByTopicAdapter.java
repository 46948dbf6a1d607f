/*
 * Binds a list of NeighborInfo posts to list rows. Each row shows the poster's avatar, name, text,
 * time, comment and praise counts, a pinned-state color bar, praise and collection icons, and an
 * image grid of one to three columns. One static BitmapUtils loader, configured in the
 * constructor, loads both avatars and grid images, and each finished load fades in through
 * fadeInDisplay. Share, praise and collection taps go through one View.OnClickListener, which
 * reads the row position from the tapped view's tag and forwards it to the OnClickListener given
 * to setOnClickListener. Comment taps and grid image taps start the detail and gallery activities
 * directly, and loadMoreList and updateList change the backing list and refresh the rows.
 */
package com.ct.apps.neighbor.adapter;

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

import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.NeighborDetailActivity;
import com.ct.apps.neighbor.activity.NeighborGalleryActivity;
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

/**
 * Topic适配器
 * 
 */
public class NeighborByTopicAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * Backing list. It is the caller's own list when that list was non-empty at construction, so
	 * later changes through loadMoreList or updateList also appear in the caller's list; otherwise
	 * it is a fresh ArrayList.
	 */
	private List<NeighborInfo> list;
	private LayoutInflater inflater;

	/**
	 * Static, so every instance of this adapter shares one loader, and each constructor call
	 * reconfigures it for all of them.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	/**
	 * Grid widths for one, two and three image columns. Each is a whole number of image cells,
	 * where a cell is one third of 272dp minus 8dp, the same width GridImgsAdapter gives each
	 * cell.
	 */
	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;

	private LinearLayout.LayoutParams lp3rd = null;
	/**
	 * Receiver for share, praise and collection taps; it is null until setOnClickListener is
	 * called, and taps are ignored while it is null.
	 */
	private OnClickListener mListener;

	public NeighborByTopicAdapter(Context context, List<NeighborInfo> list)
	{
		this.context = context;
		// A null or empty list is replaced by a new ArrayList, so getCount and the update methods
		// never work on null.
		if (list == null || list.size() == 0)
			this.list = new ArrayList<NeighborInfo>();
		else
			this.list = list;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Loading and failure use the same placeholder. RGB_565 uses half the memory per pixel of
		// ARGB_8888 and has no alpha, and decoded bitmaps are capped at the screen size scaled
		// down by a factor of 3.
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// Example at density 2.0: 272dp is 544px and 8dp is 16px, so a cell is (544-16)/3 = 176px.
		// lp1st is then 176px, lp2nd is 176*2 = 352px and lp3rd is the full 528px.
		lp1st = new LinearLayout.LayoutParams(
				(dip2px(context, 272) - dip2px(context, 8)) / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2nd = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(context, 8)) / 3 * 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		lp3rd = new LinearLayout.LayoutParams(dip2px(context, 272) - dip2px(context, 8),
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Load callback for both avatar and grid image loads; it shows each loaded bitmap with a
	 * fade-in instead of showing it at once.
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

		/**
		 * Left empty, so no progress is shown while a load is running.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current)
		{

		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so that a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder
	{
		private ImageView ivPosted;
		private TextView tvPosted;
		private TextView tvPostingContent;
		private NoScrollGv imgs;
		private TextView tvCommentNum;
		private TextView tvPraiseNum;
		private TextView tvPostedTime;
		private ImageView ivPraise;
		private ImageView ivCollection;
		private LinearLayout share;
		private LinearLayout praise;
		private LinearLayout comment;
		private LinearLayout collection;
		private LinearLayout item;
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
		// The position is used as the id, so an id follows the slot in the list, not the post.
		return position;
	}

	/**
	 * Callback for a row's share, praise and collection buttons. Each method receives this
	 * adapter, the tapped button and the row position, which can be passed to getItem.
	 */
	public interface OnClickListener
	{
		// 分享
		public void onShare(BaseAdapter adapter, View view, int position);

		// 点赞
		public void onParise(BaseAdapter adapter, View view, int position);

		// 收藏
		public void onCollection(BaseAdapter adapter, View view, int position);
	}

	/**
	 * A single listener serves every row. It learns which row was tapped only from the Integer tag
	 * that getView puts on each button, so that tag must be set at every bind.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mListener != null)
			{
				int position = (Integer) v.getTag();
				// The button's id picks the callback; any other id is ignored.
				switch (v.getId())
				{
				case R.id.llyt_share:
					mListener.onShare(NeighborByTopicAdapter.this, v, position);
					break;

				case R.id.llyt_praise:
					mListener.onParise(NeighborByTopicAdapter.this, v, position);
					break;

				case R.id.llyt_collection:
					mListener.onCollection(NeighborByTopicAdapter.this, v,
							position);
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		// A row is inflated only when no recycled view is given. The three button listeners are
		// attached just once here, because they are shared and read the position from tags.
		if (convertView == null)
		{
			// With a null parent, the layout root's own layout parameters are not applied.
			convertView = inflater.inflate(R.layout.item_neighbor_detail_info,
					null);

			holder = new ViewHolder();

			holder.ivPosted = (ImageView) convertView
					.findViewById(R.id.iv_posted);

			holder.tvPosted = (TextView) convertView
					.findViewById(R.id.tv_posted);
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

			holder.item = (LinearLayout) convertView
					.findViewById(R.id.llyt_item);

			holder.share.setOnClickListener(mOnClickListener);
			holder.praise.setOnClickListener(mOnClickListener);
			holder.collection.setOnClickListener(mOnClickListener);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are rewritten on every bind because a recycled row now shows a different position;
		// an old tag would report taps for the previous item.
		holder.share.setTag(Integer.valueOf(position));
		holder.praise.setTag(Integer.valueOf(position));
		holder.collection.setTag(Integer.valueOf(position));

		holder.tvPosted.setText(list.get(position).getUser_name());
		// Concatenating with the empty string turns the value into text, so a null content or date
		// shows as the word null.
		holder.tvPostingContent.setText("" + list.get(position).getContent());
		holder.tvPostedTime.setText("" + list.get(position).getDateStr());
		holder.tvCommentNum.setText(list.get(position).getNum_comment());
		holder.tvPraiseNum.setText(list.get(position).getNum_praise());

		// The stick, like and attention flags must not be null. Only the string "1" selects the on
		// state, and any other value selects the off state.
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

		if (list.get(position).getIs_like().equals("1"))
		{
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
		}
		else
		{
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_nm);
		}

		if (list.get(position).getIs_attention().equals("1"))
		{
			holder.ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
		}
		else
		{
			holder.ivCollection.setBackgroundResource(R.drawable.neighbor_collection_nm);
		}

		// The avatar URL is kept in the ImageView's tag, so rebinding with the same URL skips a
		// new load. A null URL resets the image to the default and clears the tag.
		if (list.get(position).getUser_icon() != null)
		{
			if (!list.get(position).getUser_icon().equals(holder.ivPosted.getTag()))
			{
				bitmapUtils.display(holder.ivPosted, list.get(position).getUser_icon(),
						new CustomBitmapLoadCallBack());
				holder.ivPosted.setTag(list.get(position).getUser_icon());
			}
		}
		else
		{
			holder.ivPosted.setImageResource(R.drawable.image_default);
			holder.ivPosted.setTag(null);
		}

		// Arrays compare by identity, so the grid is rebuilt only when the row receives a
		// different array object from the one in its tag; rebinding the same item keeps the
		// existing grid adapter.
		if (list.get(position).getStrImgs() != null)
		{
			if (!list.get(position).getStrImgs().equals(holder.imgs.getTag()))
			{
				// An empty array hides the grid but is still recorded in the tag below.
				if (list.get(position).getStrImgs().length == 0)
				{
					holder.imgs.setVisibility(View.GONE);
				}
				else
				{
					holder.imgs.setVisibility(View.VISIBLE);
					// One image uses one column and two use two. Three or more use three columns,
					// so four images fill one row of three and wrap one image onto a second row.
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
					// A new inner adapter is created only when the array changes, and it sizes
					// each cell itself.
					GridImgsAdapter adapter = new GridImgsAdapter(context, list
							.get(position).getStrImgs());
					holder.imgs.setAdapter(adapter);
				}
				holder.imgs.setTag(list.get(position).getStrImgs());
			}
		}
		else
		{
			// A null array hides the grid and clears the tag, so the next non-null array always
			// counts as a change.
			holder.imgs.setVisibility(View.GONE);
			holder.imgs.setTag(null);
		}

		// A new listener is attached on each bind because it captures this call's position.
		// Tapping comment opens the detail activity with scroll2Comment set, plus the post's id,
		// user id, user name and avatar URL as extras.
		holder.comment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent detail = new Intent(context, NeighborDetailActivity.class);
				detail.putExtra("scroll2Comment", true);
				detail.putExtra("nvitationId", list.get(position).getNvitation_id());
				detail.putExtra("userId", list.get(position).getUser_id());
				detail.putExtra("userName", list.get(position).getUser_name());
				detail.putExtra("userUrl", list.get(position).getUser_icon());
				context.startActivity(detail);
			}
		});

		return convertView;
	}

	/**
	 * Adapter for one post's image grid. Cells are square and always one third of 272dp minus 8dp
	 * wide, so the column count chosen by the outer getView sets how wide the grid is.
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
			// A null or empty array becomes an empty one, so getCount returns 0 instead of
			// throwing.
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

			// Square cell params are applied on every bind, so this size replaces any size given
			// in the layout file.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			holder.picture.setLayoutParams(params);

			// A load starts on every bind; unlike the avatar, there is no tag check here.
			bitmapUtils.display(holder.picture, imgs[position], new CustomBitmapLoadCallBack());

			// Tapping an image starts the gallery activity with the whole array and the tapped
			// index as extras.
			holder.picture.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent gallery = new Intent(context, NeighborGalleryActivity.class);
					gallery.putExtra("imgs", imgs);
					gallery.putExtra("item", position);
					context.startActivity(gallery);
				}
			});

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
		// The list is cleared before copying, so passing the adapter's own list as data leaves it
		// empty. If the constructor kept the caller's list, that list is cleared too.
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 渐显切换图片
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap)
	{
		// Crossfades from the transparent layer to the loaded bitmap over 500 ms, replacing
		// whatever placeholder the view showed.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
				TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	public static int dip2px(Context context, float dpValue)
	{
		// Converts dp to px by the display density and rounds to the nearest pixel by adding 0.5
		// before truncating. For example, 7dp at density 1.5 is 10.5 + 0.5 = 11, which truncates
		// to 11.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setOnClickListener(OnClickListener l)
	{
		// Replaces any earlier listener; passing null makes the three buttons' taps do nothing.
		this.mListener = l;
	}

}
