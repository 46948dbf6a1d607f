/*
 * Scans the public Pictures and DCIM folders for images and shows them newest first in a grid. It
 * either returns a multi-selection or, in avatar mode, forwards a single pick to HeadCutActivity.
 * onCreate starts ScanTask off the UI thread, and the task's result fills photoList and refreshes
 * PhotoAdapter. Taps toggle paths in selectList, which drives the check boxes and is what confirm
 * returns. In mode 0 a tap leaves at once, and the confirm button is hidden.
 */
package com.garvolor.apps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolor.apps.BaseActivity;
import com.garvolor.apps.util.BitmapHelp;
import com.garvolor.apps.view.LoadingView;
import com.ct.apps.neighbor.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能说明：选择图片。
 * Started for a result (no extras): returns RESULT_OK with "selectImage", the String[] of the
 * chosen local file paths. Started with "mode" 0 (the avatar): one tap starts HeadCutActivity
 * with "selectImage" holding that one path, and this screen closes; HeadCutActivity's result
 * goes to whoever started this screen.
 */
public class SelectPhotoActivity extends BaseActivity {

	private final String mPageName = "SelectPhotoActivity";

	@ViewInject(R.id.loadView)
	private LoadingView loadView;

	@ViewInject(R.id.res_text)
	private TextView res_text;

	@ViewInject(R.id.photo_gridview)
	private GridView photo_gridview;

	@ViewInject(R.id.photo_confirm_btn)
	private Button photo_confirm_btn;

	// 0：选择头像（单选后裁剪）
	private int mode;

	// 手机中的图片，按时间倒序
	private List<String> photoList = new ArrayList<String>();
	// 已选中的图片
	private List<String> selectList = new ArrayList<String>();

	private PhotoAdapter adapter;

	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initHeader("选择图片", false);
		ViewUtils.inject(this);

		// A missing extra gives -1, which, like any value other than 0, means multi-select.
		mode = getIntent().getIntExtra("mode", -1);
		if (mode == 0) {
			photo_confirm_btn.setVisibility(View.GONE);
		}

		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Grid thumbnails are capped at the screen size divided by 3 and decoded as RGB_565, which
		// limits memory across many cells.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));

		adapter = new PhotoAdapter(this);
		photo_gridview.setAdapter(adapter);
		loadView.setVisibility(View.VISIBLE);
		// The scan runs off the UI thread; loadView stays visible until onPostExecute.
		new ScanTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@OnItemClick(R.id.photo_gridview)
	private void selectPhoto(AdapterView<?> parent, View view, int position, long id) {
		// The position is always valid, since grid rows exist only for entries of photoList.
		String path = photoList.get(position);
		if (mode == 0) {
			// 头像：到裁剪页面
			Intent intent = new Intent(mContext, HeadCutActivity.class);
			intent.putExtra("selectImage", new String[] { path });
			// 裁剪结果直接交给打开本页面的界面
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
			return;
		}
		// A second tap on the same path removes it, so selectList never holds a path twice. The
		// list keeps tap order, and confirm returns it in that order.
		if (selectList.contains(path)) {
			selectList.remove(path);
		} else {
			selectList.add(path);
		}
		// Redraws the cells so their check boxes follow selectList.
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.photo_confirm_btn)
	private void confirm(View view) {
		// An empty selection does not close the screen; it asks the user to choose an image.
		if (selectList.size() == 0) {
			Toast.makeText(mContext, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("selectImage", selectList.toArray(new String[selectList.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Finds the jpg/jpeg/png files under the public Pictures and DCIM folders, newest first.
	 */
	private class ScanTask extends AsyncTask<Void, Void, List<String>> {
		@Override
		protected List<String> doInBackground(Void... params) {
			List<File> files = new ArrayList<File>();
			findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
			findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
			// Sorts newest first by last-modified time. With times 200 and 100, compare returns
			// -1, so the file at 200 goes first. Equal times keep scan order, since
			// Collections.sort is stable.
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					long t1 = f1.lastModified(), t2 = f2.lastModified();
					return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
				}
			});
			List<String> paths = new ArrayList<String>();
			for (File f : files) {
				paths.add(f.getAbsolutePath());
			}
			return paths;
		}

		@Override
		protected void onPostExecute(List<String> paths) {
			loadView.setVisibility(View.GONE);
			// An empty scan, for example when neither folder can be listed, shows the message
			// instead of the grid.
			if (paths.size() == 0) {
				photo_gridview.setVisibility(View.GONE);
				res_text.setVisibility(View.VISIBLE);
				res_text.setText("未找到图片");
				return;
			}
			// Appended after the single scan that onCreate starts, on the UI thread.
			photoList.addAll(paths);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds the image files under dir, its subfolders included; hidden folders such as
	 * .thumbnails are left out.
	 */
	private static void findImages(File dir, List<File> files) {
		// listFiles returns null for a path that is not a directory or cannot be read; together
		// with a null dir, that ends this branch.
		File[] list = dir == null ? null : dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			// Lowercased so that extensions such as .JPG also match. The leading-dot check skips
			// hidden files as well as hidden folders.
			String name = f.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				// Descends into each visible subfolder, adding to the same list.
				findImages(f, files);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				files.add(f);
			}
		}
	}

	/**
	 * 图片adapter
	 */
	public class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PhotoAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated against the grid with attachToRoot false, so item_photo's root layout
				// params apply.
				convertView = mInflater.inflate(R.layout.item_photo, parent, false);
				holder.photo_item_image = (ImageView) convertView.findViewById(R.id.photo_item_image);
				holder.photo_item_check = (CheckBox) convertView.findViewById(R.id.photo_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = photoList.get(position);
			// Loads asynchronously, showing image_default until the file is decoded.
			bitmapUtils.display(holder.photo_item_image, path);
			// 头像模式为单选，不显示选中标记
			holder.photo_item_check.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
			// The check state is recomputed from selectList on every bind, because a recycled cell
			// still carries the state of its previous path.
			holder.photo_item_check.setChecked(selectList.contains(path));
			return convertView;
		}
	}

	/**
	 * Caches one grid cell's image and check box; it is stored in the cell's tag.
	 */
	public class ViewHolder {
		public ImageView photo_item_image;
		public CheckBox photo_item_check;
	}
}
