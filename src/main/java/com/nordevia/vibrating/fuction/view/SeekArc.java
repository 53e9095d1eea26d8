/*
 * Draws a 270-degree track starting at 135 degrees and, over it, the share filled by progress,
 * then turns touches on the track into a progress from 0 to 100. A listener set through
 * setVibrateOnTouchListener sees each touch before onTouchEvent and can consume it. onTouchEvent
 * calls the change listener on every new value, so a change listener has to be set before the view
 * takes touches.
 */
package com.nordevia.vibrating.fuction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** An arc from lower left round to lower right; touching it sets the progress, 0-100. */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private OnSeekArcChangeListener listener;
	private int progress;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(24);
	}

	/** Sees touches before the arc does; true keeps them from it. */
	public void setVibrateOnTouchListener(OnTouchListener l) {
		setOnTouchListener(l);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the smaller side less 16 pixels, which keeps the 24-pixel stroke (12
		// on each side of the radius) inside the view; a 400 by 300 view gives 134.
		float r = Math.min(getWidth(), getHeight()) / 2f - 16;
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setColor(0xFFBDBDBD);
		canvas.drawArc(oval, 135, 270, false, paint);
		paint.setColor(isEnabled() ? 0xFFD81B60 : 0xFF757575);
		// The sweep grows linearly with progress: 50 gives 135 of the 270 degrees.
		canvas.drawArc(oval, 135, 270 * progress / 100f, false, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		// Adding 225 modulo 360 is the same as subtracting 135, so the arc's start becomes 0; a
		// touch straight up (-90) gives 135, which maps to 50.
		angle = (angle + 225) % 360;
		// Angles above 270 fall in the gap at the bottom; they change nothing but the event is
		// still consumed.
		if (angle <= 270) {
			int p = (int) Math.round(angle * 100 / 270);
			// Only a changed value redraws and notifies, so dragging within one step sends
			// nothing.
			if (p != progress) {
				progress = p;
				invalidate();
				listener.onProgressChanged(this, p, true);
			}
		}
		return true;
	}
}
