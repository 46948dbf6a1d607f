/*
 * Backs a list of Topic rows, each showing the title wrapped in '#', the content, a loaded icon
 * and a follow label picked from the topic's focus flag. The constructor sizes the icon from the
 * screen width and configures BitmapUtils, and getView binds rows through a ViewHolder. Clicks on
 * a row or on its follow label reach one internal listener, which reads the row position from the
 * view's tag and forwards it to the OnClickListener set with setOnClickListener.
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

import com.garvolor.apps.entity.Topic;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.util.CommonUtil;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 邻居圈列表的适配器
 */
public class NeighborTopicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never null after construction. A non-empty list from the caller is kept as the same object,
	 * so loadMoreList and updateList also change the caller's list.
	 */
	private List<Topic> list;
	/**
	 * Static, so every new adapter reassigns it and applies its configuration again in the
	 * constructor.
	 */
	private static BitmapUtils bitmapUtils;
	// 话题图标的宽高
	private android.widget.FrameLayout.LayoutParams lp1st = null;
	// 定义按钮点击监听器
	private OnClickListener mListener;

	
	public NeighborTopicAdapter(Context context, List<Topic> list) {
		this.context = context;
		// A null or empty argument gets a fresh ArrayList, so later changes to the caller's empty
		// list are not seen here.
		if (list == null || list.size() == 0) {
			this.list = new ArrayList<Topic>();
		} else {
			this.list = list;
		}
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获得LayoutInflater实例。
		bitmapUtils = BitmapHelp.getBitmapUtils(context); // 获得BitmapUtils实例
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default); // 配置默认的加载图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default); // 配置默认显示的加载失败图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565); // 配置默认的bitmap属性
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3)); // 配置默认bitmap的最大尺寸
		
		// 调整界面
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();
		// The icon is a square whose side is the screen width minus CommonUtil.dp2px(context, 16),
		// divided by 3.5 and cut to an int; with a width of 1080 and a return of 48, 1032 / 3.5 =
		// 294.86 gives 294.
		lp1st = new FrameLayout.LayoutParams((int)((width - CommonUtil.dp2px(context, 16))/3.5), (int)((width - CommonUtil.dp2px(context, 16))/3.5));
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
		ViewHolder holder = null;
		if (convertView == null) {
			// Listeners are attached only when a row is inflated; recycled rows keep them, and
			// only their tags are rebound below.
			convertView = inflater.inflate(R.layout.item_neighbor_topic, null);
			holder = new ViewHolder();
			holder.ivTopicIcon = (ImageView) convertView.findViewById(R.id.iv_topic_icon);
			holder.tvTopicTitle = (TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.tvTopicContent = (TextView) convertView.findViewById(R.id.tv_topic_content);
			holder.tvFocus = (TextView) convertView.findViewById(R.id.tv_focus);
			holder.item = (LinearLayout) convertView.findViewById(R.id.llyt_item);
			holder.item.setOnClickListener(mOnClickListener);
			holder.tvFocus.setOnClickListener(mOnClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are reset on every bind because recycled views move to new positions, and the click
		// handler reads the position back from them.
		holder.item.setTag(position);
		holder.tvFocus.setTag(position);
		holder.tvTopicTitle.setText("#"+list.get(position).getTopic_title()+"#"); // 添加“#”符号显示
		holder.tvTopicContent.setText(""+list.get(position).getTopic_content());
		
		holder.ivTopicIcon.setLayoutParams(lp1st); // 设置宽高
		// The icon tag holds the last URL requested for this view, so a recycled row showing the
		// same URL is not loaded again. A null URL shows the default image and clears the tag.
		if(list.get(position).getIcon_url() != null && !list.get(position).getIcon_url().equals(holder.ivTopicIcon.getTag())){
			bitmapUtils.display(holder.ivTopicIcon, list.get(position).getIcon_url(), new CustomBitmapLoadCallBack()); // bitmapUtils方法
			holder.ivTopicIcon.setTag(list.get(position).getIcon_url());

		} else if (list.get(position).getIcon_url() == null) {
			holder.ivTopicIcon.setImageResource(R.drawable.image_default);
			holder.ivTopicIcon.setTag(null);
		}
		// Only the exact string "1" selects the unfollow label; any other value shows the follow
		// label padded with wide spaces.
		if(list.get(position).getIs_focus_topic().equals("1")){
			holder.tvFocus.setText("取消关注");
		} else {
			holder.tvFocus.setText("　关注　");
		}
		return convertView;
	}
	
	/**
	 * 加载更多
	 */
	public void loadMoreList(List<Topic> list) {
		// Appends to the backing list, and notifyDataSetChanged makes the list ask getCount and
		// getView again.
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 更新列表数据
	 */
	public void updateList(List<Topic> data) {
		// Refills the same list object instead of replacing the field, so a list shared with the
		// caller stays shared.
		list.clear();
		list.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Kept in the row's tag so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		private TextView tvTopicTitle;
		private TextView tvTopicContent;
		private TextView tvFocus;
		private ImageView ivTopicIcon;
		private LinearLayout item;
	}
	
	/**
	 * Cross-fades from a transparent layer to the loaded bitmap over 500 milliseconds instead of
	 * swapping the image at once.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] {
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);

	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config,
				long total, long current) {
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Every completed load goes through the fade, whatever the value of from.
			fadeInDisplay(container, bitmap);
		}

	}
	
	/**
	 * 设置按钮点击监听
	 * @param l
	 */
	public void setOnClickListener(OnClickListener l) {
		// May be null, and then the internal handler ignores clicks.
		this.mListener = l;
	}
	
	public interface OnClickListener {
		/** 点击关注 */
		public void onFocus(BaseAdapter adapter, View view, int position);
		/** 点击进入 */
		public void onItem(BaseAdapter adapter, View view, int position);
	}
	
	/**
	 * 监听按钮点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mListener == null)
				return;
			// The Integer stored by getView on each bind; the view's id below picks which callback
			// runs.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
			case R.id.llyt_item:
				mListener.onItem(NeighborTopicAdapter.this, v, position);
				break;
			case R.id.tv_focus:
				mListener.onFocus(NeighborTopicAdapter.this, v, position);
				break;
			}
		}
	};

}
