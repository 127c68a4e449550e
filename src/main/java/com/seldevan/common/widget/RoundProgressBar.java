/*
 * Draws a circular progress ring sized to the view. A full ring is drawn in one color, then an arc
 * in another color runs clockwise from the top for the share done, with the percent text centered
 * inside.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seldevan.common.R;

/**
 * 圆形进度条: 灰色圆环上画出进度弧, 中间显示百分比.
 */
public final class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @param progress 0 ~ 100 */
	public void setProgress(int progress) {
		// Clamps the value to 0..100, so 130 becomes 100 and -5 becomes 0, then asks for a redraw.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a 120x120 view the ring is 10 wide and the radius is 60 - 10 = 50, so the stroke's
		// outer edge at 55 stays inside the view.
		float ring = getWidth() / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ring;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		paint.setColor(getContext().getColor(R.color.text_def));
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(getContext().getColor(R.color.app_style));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90 degrees, the top. Progress 25 sweeps 360 * 25 / 100 = 90 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline is pushed down by radius / 6 so the text sits near the center. With radius
		// 50 the text size is 25 and the baseline about 8 px below center.
		canvas.drawText(progress + "%", cx, cy + radius / 6, paint);
	}
}
