/*
 * Feeds a list view with post rows, each showing the author, avatar, text, time, comment and
 * praise counts, a pinned highlight, praise and favourite icons, and a grid of attached images up
 * to three columns wide. Rows are reused through a ViewHolder kept in the row's tag. The share,
 * praise and favourite buttons share one click listener; it reads the row position from the tapped
 * button's tag and forwards it to the OnClickListener given to setOnClickListener. The comment
 * button and each grid image start their own activities directly. The private GridImgsAdapter
 * fills the image grid with square cells, and all image loading goes through one static
 * BitmapUtils that fades bitmaps in. updateList, loadMoreList and cleanListByPosition change the
 * backing list and then refresh the view. Private helpers post praise and favourite changes to the
 * server as JSON.
 */
package com.ct.apps.neighbor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ct.apps.neighbor.R;
import com.ct.apps.neighbor.activity.NeighborDetailActivity;
import com.ct.apps.neighbor.activity.NeighborGalleryActivity;
import com.ct.apps.neighbor.entity.NeighborInfo;
import com.ct.apps.neighbor.util.BitmapHelp;
import com.ct.apps.neighbor.util.HttpUtil;
import com.ct.apps.neighbor.view.NoScrollGv;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新版的listview适配器
 */
public class NeighborLatestAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private Context context = null;
	private List<NeighborInfo> list = null;
	/**
	 * Static, so all adapters of this class and every GridImgsAdapter share one instance, and each
	 * constructor call reapplies the defaults below to it.
	 */
	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	/**
	 * Receives share, praise and favourite taps. While it is null, those taps do nothing.
	 */
	private OnClickListener mListener;

	private LinearLayout.LayoutParams lp1st = null;
	private LinearLayout.LayoutParams lp2nd = null;
	private LinearLayout.LayoutParams lp3rd = null;
	private FrameLayout.LayoutParams lp = null;
	private boolean isLike = true;
	private int position = -1;

	/**
	 * A null or empty list is swapped for a new ArrayList. A non-empty list is kept by reference,
	 * so later changes through this adapter also reach the caller's list.
	 */
	public NeighborLatestAdapter(Context context, List<NeighborInfo> list) {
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
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

		// Grid widths for one, two and three columns, all based on a 272dp strip less 8dp. At
		// density 2.0 they come to 176, 352 and 528 px, so each column matches the 176 px square
		// cell built by GridImgsAdapter.
		lp1st = new LinearLayout.LayoutParams((dip2px(context, 272) - dip2px(
				context, 8)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The division runs before the doubling, so the width stays an exact multiple of one
		// column: 176 * 2 = 352 px at density 2.0.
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
	/**
	 * One instance serves every share, praise and favourite button. getView writes the row
	 * position into each button's tag on every bind, so the position passed on is the one the row
	 * shows now. The view id picks the callback, and any other id is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				int position = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.llyt_share:
					mListener.onShare(NeighborLatestAdapter.this, v,position);
					break;
				case R.id.llyt_praise:
					mListener.onParise(NeighborLatestAdapter.this, v,position);
					break;
				case R.id.llyt_collection:
					mListener.onCollection(NeighborLatestAdapter.this, v,position);
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// The three action listeners are attached only when the row is inflated. They carry no
		// position of their own, so a recycled row needs only its tags refreshed.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_neighbor_latest, null);

			holder.ivPosted = (ImageView) convertView
					.findViewById(R.id.iv_posted);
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
			holder.collection = (LinearLayout) convertView
					.findViewById(R.id.llyt_collection);
			holder.imgs = (NoScrollGv) convertView
					.findViewById(R.id.no_scroll_gv);

			holder.isStick = ((View) convertView.findViewById(R.id.view_is_stick));
			holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.tvPraiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
			holder.ivCollection = (ImageView) convertView.findViewById(R.id.iv_collection);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			
			holder.share.setOnClickListener(mOnClickListener);
			holder.praise.setOnClickListener(mOnClickListener);
			holder.collection.setOnClickListener(mOnClickListener);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Refreshed on every bind, because a recycled row may now stand for a different position.
		holder.share.setTag(position);
		holder.praise.setTag(position);
		holder.collection.setTag(position);
		

		holder.tvPosted.setText("" + list.get(position).getUser_name());
		holder.tvPostingContent.setText("" + list.get(position).getContent());
		holder.tvPostedTime.setText("" + list.get(position).getDateStr());

		holder.tvCommentNum.setText(list.get(position).getNum_comment());
		holder.tvPraiseNum.setText(list.get(position).getNum_praise());

		// Each flag counts as set only when it is the string "1". Both branches assign a value, so
		// a recycled row never keeps the previous row's colour or icon.
		if (list.get(position).getIs_stick().equals("1"))
			holder.isStick.setBackgroundColor(context.getResources().getColor(R.color.actionbar_color));
		else
			holder.isStick.setBackgroundColor(context.getResources().getColor(R.color.forum_gray_line));
		if (list.get(position).getIs_like().equals("1"))
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_on);
		else 
			holder.ivPraise.setBackgroundResource(R.drawable.neighbor_praise_nm);
		if (list.get(position).getIs_attention().equals("1"))
			holder.ivCollection.setBackgroundResource(R.drawable.neighbor_collection_on);
		else
			holder.ivCollection.setBackgroundResource(R.drawable.neighbor_collection_nm);
		
		
		
		// The ImageView's tag holds the URL last requested, so a recycled row showing the same URL
		// skips the reload. A null URL resets to the default image and clears the tag.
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

		// A null image array hides the grid and clears its tag. Otherwise the tag holds the array
		// last bound, and because arrays compare by identity, the grid is rebuilt only when a
		// different array object arrives.
		if (list.get(position).getStrImgs() == null) {
			holder.imgs.setVisibility(View.GONE);
			holder.imgs.setTag(null);
		} else if (!list.get(position).getStrImgs()
						.equals(holder.imgs.getTag())) {

			// An empty array hides the grid but is still stored as the tag. One image gives 1
			// column, two give 2, and three or more give 3 columns at the full width, so five
			// images fill two rows of three.
			if (list.get(position).getStrImgs().length == 0) {
				holder.imgs.setVisibility(View.GONE);
			} else {
				holder.imgs.setVisibility(View.VISIBLE);
				if (list.get(position).getStrImgs().length == 1) {
					holder.imgs.setNumColumns(1);
					holder.imgs.setLayoutParams(lp1st);
				} else if (list.get(position).getStrImgs().length == 2) {
					holder.imgs.setNumColumns(2);
					holder.imgs.setLayoutParams(lp2nd);
				} else {
					holder.imgs.setNumColumns(3);
					holder.imgs.setLayoutParams(lp3rd);
				}

				// Each rebuild makes a new grid adapter over this row's image URLs.
				GridImgsAdapter adapter = new GridImgsAdapter(context, list
						.get(position).getStrImgs());
				holder.imgs.setAdapter(adapter);
			}
			holder.imgs.setTag(list.get(position).getStrImgs());
		}

		// Replaced on every bind so the captured position matches the current row. The detail
		// screen is asked to scroll to its comments and is passed the post id and the author's id,
		// name and avatar URL.
		holder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						NeighborDetailActivity.class);
				intent.putExtra("scroll2Comment", true);
				intent.putExtra("nvitationId", list.get(position)
						.getNvitation_id());
				intent.putExtra("userId", list.get(position).getUser_id());
				intent.putExtra("userName", list.get(position).getUser_name());
				intent.putExtra("userUrl", list.get(position).getUser_icon());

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
		private View isStick;
		private ImageView ivPosted;
		private TextView tvPosted;
		private TextView tvPostedTime;
		private TextView tvPostingContent;
		private TextView tvCommentNum;
		private TextView tvPraiseNum;
		private ImageView ivPraise;
		private ImageView ivCollection;
		private LinearLayout share;
		private LinearLayout praise;
		private LinearLayout comment;
		private LinearLayout collection;
		private LinearLayout item;
		private NoScrollGv imgs;
	}

	/**
	 * Fills one post's image grid, one square cell per URL. A null or empty array becomes a
	 * zero-length array, so getCount returns 0.
	 */
	private class GridImgsAdapter extends BaseAdapter {

		private Context context = null;
		private String[] imgs = null;
		private LayoutInflater inflater = null;
		private int width = 0;

		public GridImgsAdapter(Context context, String[] imgs) {
			this.context = context;
			if (imgs == null || imgs.length == 0) {
				this.imgs = new String[0];
			} else {
				this.imgs = imgs;
			}
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The cell side is one third of the strip, the same as a single grid column. At
			// density 2.0 this is 176 px.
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

			// Inside this class, ViewHolder refers to the nested one declared below, not the outer
			// row holder.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_neighbor_grid_image, null);
				
				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.iv_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fresh square params are set on every bind, so each cell is width by width pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, width);
			holder.picture.setLayoutParams(params);

			// Each bind asks the shared BitmapUtils for the image, which then fades in through the
			// same callback the avatars use.
			bitmapUtils.display(holder.picture, imgs[position],
					new CustomBitmapLoadCallBack());

			// Opens the gallery with the whole URL array and the index of the tapped image, so the
			// gallery can start at that picture.
			holder.picture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							NeighborGalleryActivity.class);
					intent.putExtra("imgs", imgs);
					intent.putExtra("item", position);
					context.startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			private ImageView picture;
		}
	}

	/**
	 * 点赞
	 */
	private void addPraise(String strNvitationId, String strUserId) {
		// Sends the post id and user id as a JSON object to this service path. A failure only
		// prints the stack trace. On success the raw reply is logged, then parsed and passed to
		// HttpUtil.checkResultNoHint.
		String address = "topicsBBS/addPraise";
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("user_id", strUserId);

		HttpUtil.callService(address, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						HttpUtil.checkResultNoHint(context,
								JSON.parseObject(arg0.result));
					}
				});
	}

	/**
	 * 取消点赞
	 */
	private void delPraise(String strNvitationId, String strUserId) {
		// The same request and handling as addPraise, sent to the delete path instead.
		String address = "topicsBBS/delPraise";
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("user_id", strUserId);

		HttpUtil.callService(address, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						HttpUtil.checkResultNoHint(context,
								JSON.parseObject(arg0.result));

					}
				});
	}

	/**
	 * 加入收藏
	 */
	private void addCollection(String strNvitationId, String strTopicsId,
			String strUserId) {
		// Like the praise calls, but it also sends the topic id along with the post and user ids.
		String address = "topicsBBS/addAttention";
		Map<String, String> param = new HashMap<String, String>();
		param.put("nvitation_id", strNvitationId);
		param.put("topics_id", strTopicsId);
		param.put("user_id", strUserId);

		HttpUtil.callService(address, JSON.toJSONString(param),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						arg0.printStackTrace();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.v("HttpUtil", "返回参数---" + arg0.result);
						HttpUtil.checkResultNoHint(context,
								JSON.parseObject(arg0.result));
					}
				});
	}
	
	
	/**
	 * 更新点赞状态
	 */
	public void updatePraise(boolean isLike) {
		this.isLike = isLike;
	}

	/**
	 * Removes by index, so an index out of range throws IndexOutOfBoundsException. Later rows
	 * shift up by one, and the refresh rebinds them, which rewrites their position tags.
	 */
	public void cleanListByPosition(int position) {
		this.list.remove(position);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each callback receives this adapter, the tapped button view and the row position that was
	 * read from that button's tag.
	 */
	public static interface OnClickListener{
		
		public void onShare(BaseAdapter adapter,View view,int position);

		public void onParise(BaseAdapter adapter,View view, int position);
		
		public void onCollection(BaseAdapter adapter,View view, int position);
	}

	/**
	 * Replaces any earlier listener. Passing null turns off share, praise and favourite handling.
	 */
	public void setOnClickListener(OnClickListener l){
		this.mListener = l;
		
	}
}
