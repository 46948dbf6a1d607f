/*
 * Draws the image clipped to an oval filling the view's bounds, a circle when the view is square.
 */
package com.garvolor.apps.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：按控件大小裁成椭圆/圆形绘制
 */
public class RoundedImageView extends ImageView {

	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addOval(rect, Path.Direction.CW);
		// save and restore keep the oval clip from applying to anything drawn on this canvas after
		// the view.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
