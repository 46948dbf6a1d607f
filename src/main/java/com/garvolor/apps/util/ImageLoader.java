/*
 * Loads local image files into ImageViews off the main thread. Each loadImage call records the
 * path as the view's latest request, queues a decode task and submits a runner to a fixed pool;
 * each runner takes the newest queued task, so recent requests are served first. Decoding is sized
 * to the view, and the result is posted to the main thread and shown only if the view still wants
 * that path. mTasks and mViewPaths are touched by the caller, the pool and the main thread, hence
 * the lock around each access.
 */
package com.garvolor.apps.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载器：在后台线程按控件大小压缩解码本地图片文件，显示到ImageView
 */
public class ImageLoader {

	/** 任务调度方式 */
	public enum Type {
		/** 后进先出：最新的请求最先加载 */
		LIFO
	}

	/**
	 * A single shared instance; threadCount matters only on the first getInstance call.
	 */
	private static ImageLoader mInstance;

	/** 解码线程池 */
	private ExecutorService mThreadPool;
	/** 等待加载的任务 */
	private LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	/** 每个控件最后一次请求的图片路径，防止旧任务覆盖新图片 */
	private Map<ImageView, String> mViewPaths = new WeakHashMap<ImageView, String>();
	/**
	 * Bound to the main looper, so posted display work runs on the UI thread whichever thread
	 * calls.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount) {
		mThreadPool = Executors.newFixedThreadPool(threadCount);
	}

	/**
	 * 取加载器实例(首次调用时按threadCount创建)
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		// Later calls return the existing loader unchanged, whatever threadCount they pass.
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount);
		}
		return mInstance;
	}

	/**
	 * 加载本地图片到ImageView
	 * @param path 本地文件路径
	 * @param imageView 显示的控件
	 */
	public void loadImage(final String path, final ImageView imageView) {
		synchronized (mViewPaths) {
			// The WeakHashMap keys let a discarded ImageView be collected. A second put for the
			// same view replaces its previous path, which is what lets showBitmap drop stale
			// results.
			mViewPaths.put(imageView, path);
		}
		// The size is read once here, on the calling thread, and captured for the task.
		final int[] size = getImageViewSize(imageView);
		synchronized (mTasks) {
			mTasks.add(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = decodeSampledBitmap(path, size[0], size[1]);
					// A file that cannot be decoded yields null; nothing is shown and the view
					// keeps its previous image.
					if (bitmap != null) {
						showBitmap(path, imageView, bitmap);
					}
				}
			});
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				// 后进先出：取最后加入的任务
				synchronized (mTasks) {
					// Every loadImage call adds one task before submitting one runner, and each
					// runner removes exactly one, so a task is always waiting here. If requests A,
					// B and C queue while the threads are busy, the runners pop C, then B, then A.
					task = mTasks.removeLast();
				}
				task.run();
			}
		});
	}

	/**
	 * 在主线程显示图片；控件已请求其它图片时不显示
	 */
	private void showBitmap(final String path, final ImageView imageView, final Bitmap bitmap) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				String current;
				synchronized (mViewPaths) {
					current = mViewPaths.get(imageView);
				}
				// Compared against the latest recorded path: if the view was given another file in
				// the meantime, this bitmap is dropped.
				if (path.equals(current)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 控件的显示宽高；尚未测量时依次取布局参数、屏幕大小
	 */
	private int[] getImageViewSize(ImageView imageView) {
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Before layout getWidth returns 0. Layout params of MATCH_PARENT (-1) or WRAP_CONTENT
		// (-2) are also ≤ 0, so those cases fall through to the screen size.
		int width = imageView.getWidth();
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0 && lp != null) {
			height = lp.height;
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}
		return new int[] { width, height };
	}

	/**
	 * 按目标宽高计算采样率后解码图片
	 */
	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The ratios are rounded: a 3000×2000 file for a 1080×720 view gives round(2.78) = 3 on
		// both axes, so the sample is 3. The decoder then rounds that down to a power of two.
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRatio = Math.round(options.outWidth * 1.0f / reqWidth);
			int heightRatio = Math.round(options.outHeight * 1.0f / reqHeight);
			inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
