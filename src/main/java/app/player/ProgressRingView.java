/*
 * Draws a circular progress ring: a full oval as the track, with an arc on top whose sweep follows
 * progress, starting at the top and running clockwise. Both strokes are 3 dp wide, and progress
 * starts at 1, a full ring, until a caller changes it and calls invalidate.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ProgressRingView extends View {
	public float progress = 1.0f;
	public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressRingView(Context context) {
		super(context);
		float f = context.getResources().getDisplayMetrics().density * 3.0f;
		this.trackPaint.setStyle(Paint.Style.STROKE);
		this.trackPaint.setStrokeWidth(f);
		this.trackPaint.setColor(1157627903);
		this.progressPaint.setStyle(Paint.Style.STROKE);
		this.progressPaint.setStrokeWidth(f);
		this.progressPaint.setColor(-13660929);
		this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		float strokeWidth = this.trackPaint.getStrokeWidth();
		// The oval is inset by one stroke width on each side so the stroke is not clipped at the
		// view edges; progress 0.25 sweeps 90 degrees from -90, the top, round to the right side.
		RectF rectF = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		canvas.drawOval(rectF, this.trackPaint);
		canvas.drawArc(rectF, -90.0f, this.progress * 360.0f, false, this.progressPaint);
	}
}
