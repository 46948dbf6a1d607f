/*
 * Layout for cropping a local image to a square. An ImageView drawn through mMatrix sits under an
 * overlay that shades everything outside mFrame, the square set in onSizeChanged. setImage decodes
 * the file and resetMatrix fits it to cover the frame; drags and pinches then change mMatrix, and
 * each change goes through applyMatrix, which pushes the image back to cover the frame. clip()
 * replays the same matrix into a bitmap the size of the frame, and setImage works before or after
 * the first layout because resetMatrix waits for both bitmap and frame.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪布局：图片铺满中间的正方形裁剪框，可拖动、双指缩放，clip() 返回框内的图片
 */
public class ClipImageLayout extends RelativeLayout {

	// 裁剪框距左右两边的距离（dp）
	private static final int HORIZONTAL_PADDING = 20;
	// 解码时图片长边的上限，避免大图占用过多内存
	private static final int MAX_IMAGE_SIDE = 1280;

	private final ImageView mImageView;
	private final View mBorderView;
	/**
	 * Maps bitmap pixels to view coordinates; it is shared by the ImageView display and by clip.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * The square crop area in view coordinates; it stays empty until the first size change.
	 */
	private final RectF mFrame = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private Bitmap mBitmap;
	/**
	 * The scale at which the image just covers the frame; zoom is held between this value and four
	 * times it.
	 */
	private float mMinScale = 1;
	/**
	 * The pointer centroid at the previous touch event, used to turn moves into translation
	 * deltas.
	 */
	private float mLastX, mLastY;
	private int mHorizontalPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts the 20 dp padding to pixels once, truncating; at density 3 it is 60 px.
		mHorizontalPadding = (int) (HORIZONTAL_PADDING * getResources().getDisplayMetrics().density);

		mImageView = new ImageView(context);
		// MATRIX scale type makes the ImageView draw through setImageMatrix instead of fitting the
		// image itself.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Added second, so it draws above the image. It reads mFrame directly and must be
		// invalidated whenever the frame or the image moves.
		mBorderView = new View(context) {
			private final Paint shadePaint = new Paint();
			private final Paint borderPaint = new Paint();
			private final Path shade = new Path();

			@Override
			protected void onDraw(Canvas canvas) {
				// 框外半透明遮罩，框线白色
				shadePaint.setColor(0xaa000000);
				shade.reset();
				// With EVEN_ODD fill, the area inside both rectangles is covered twice and left
				// unfilled, which leaves a clear hole over the frame.
				shade.setFillType(Path.FillType.EVEN_ODD);
				shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
				shade.addRect(mFrame, Path.Direction.CW);
				canvas.drawPath(shade, shadePaint);
				borderPaint.setColor(0xffffffff);
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(2);
				canvas.drawRect(mFrame, borderPaint);
			}
		};
		addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamping example: with min scale 0.5 and current scale 1.8, a factor of 1.2
				// would reach 2.16, above the 2.0 limit. The factor becomes 2.0/1.8 ≈ 1.11, so the
				// scale lands exactly on 4× the minimum.
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 最大放大到铺满裁剪框时的4倍，最小不小于铺满裁剪框
				if (scale * factor > mMinScale * 4) {
					factor = mMinScale * 4 / scale;
				} else if (scale * factor < mMinScale) {
					factor = mMinScale / scale;
				}
				// Scaling about the gesture focus keeps the point between the fingers fixed;
				// applyMatrix then closes any gap the zoom opens at the edges.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * 显示本地图片
	 */
	public void setImage(String localPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);
		int sampleSize = 1;
		// Halves until the longer side is at most 1280: for 4000×3000, 4000/2 = 2000 and then
		// 4000/4 = 1000, so the sample is 4 and the image decodes at about 1000×750. An unreadable
		// file leaves mBitmap null, after which resetMatrix and applyMatrix do nothing and clip
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		mBitmap = BitmapFactory.decodeFile(localPath, options);
		mImageView.setImageBitmap(mBitmap);
		resetMatrix();
	}

	/**
	 * 裁剪：返回裁剪框内的图片
	 */
	public Bitmap clip() {
		// Returns null until both an image and a laid-out frame exist.
		if (mBitmap == null || mFrame.isEmpty()) {
			return null;
		}
		// The output takes the frame's on-screen pixel size, not the source resolution: a 960 px
		// frame gives a 960×960 bitmap whatever the zoom.
		int size = Math.round(mFrame.width());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Shifting by the frame's top-left corner and then applying the display matrix draws the
		// image exactly as it appears in the frame, with (0,0) at the frame's corner.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.concat(mMatrix);
		canvas.drawBitmap(mBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The side is the width minus both paddings, capped by the height, and centred both ways.
		// For example, 1080×1920 with 60 px padding gives 960, from (60,480) to (1020,1440).
		float size = Math.min(w - 2 * mHorizontalPadding, h);
		mFrame.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		// A resize refits the image from scratch and discards any pan or zoom.
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first. Panning below still runs during a pinch,
		// using the centroid of all fingers.
		mScaleDetector.onTouchEvent(event);
		float x = 0, y = 0;
		int count = event.getPointerCount();
		// Averaging all pointers gives a single anchor, so a two-finger gesture pans by the
		// movement of the fingers' midpoint.
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		switch (event.getActionMasked()) {
		// Only moves translate; ACTION_DOWN just records the starting point at the end of the
		// method.
		case MotionEvent.ACTION_MOVE:
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			applyMatrix();
			break;
		default:
			break;
		}
		// 手指数变化时重新记下中心点，避免跳动
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// A lift event still includes the lifting pointer, so the anchor is recomputed from
			// the remaining ones; otherwise the next move would jump by the gap between the two
			// centroids. Fingers at x=100 and x=300 give 200, and lifting the one at 300 resets
			// the anchor to 100.
			int up = event.getActionIndex();
			x = 0;
			y = 0;
			for (int i = 0; i < count; i++) {
				if (i != up) {
					x += event.getX(i);
					y += event.getY(i);
				}
			}
			x /= count - 1;
			y /= count - 1;
		}
		mLastX = x;
		mLastY = y;
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	/**
	 * 图片按比例缩放到刚好铺满裁剪框，并居中
	 */
	private void resetMatrix() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		// The larger ratio makes the image cover the frame on both axes. A 1000×750 image in a 960
		// frame gives max(0.96, 1.28) = 1.28, so it becomes 1280×960 and overhangs only sideways.
		mMinScale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		// Centres the scaled image on the frame: with the frame centred at (540,960) and the image
		// at 1280×960, the offset is (540-640, 960-480) = (-100, 480).
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * mMinScale / 2,
				mFrame.centerY() - mBitmap.getHeight() * mMinScale / 2);
		applyMatrix();
	}

	/**
	 * 保证裁剪框内始终是图片，再显示
	 */
	private void applyMatrix() {
		if (mBitmap == null) {
			return;
		}
		// Maps the bitmap's bounds through the matrix to find where the image currently sits on
		// screen.
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// If an edge has moved inside the frame, the image shifts back by that gap. Because the
		// scale never drops below mMinScale, the image is at least as wide and tall as the frame,
		// so correcting one side cannot expose the opposite one.
		if (rect.left > mFrame.left) {
			dx = mFrame.left - rect.left;
		} else if (rect.right < mFrame.right) {
			dx = mFrame.right - rect.right;
		}
		if (rect.top > mFrame.top) {
			dy = mFrame.top - rect.top;
		} else if (rect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
		// Redraws the overlay after each matrix change.
		mBorderView.invalidate();
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reads the x scale only. The matrix holds only uniform scales and translations, so this
		// equals the current zoom.
		return values[Matrix.MSCALE_X];
	}
}
