/*
 * A horizontal bar whose filled share is cur over max; a touch sets cur from its x position and
 * reports it to the listener. A listener set with setTemperatureOnTouchListener sees touches first
 * and can consume them.
 */
package com.nordevia.vibrating.fuction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A bar from 0 to max; touching it sets the current value. */
public class TemperatureSeekBar extends View {

	public interface OnProgressChangedListener {
		void onProgressChanged(TemperatureSeekBar bar, float cur);
	}

	private final Paint paint = new Paint();
	private OnProgressChangedListener listener;
	/**
	 * max defaults to 100; setMax replaces it without rescaling cur.
	 */
	private float max = 100;
	private float cur;

	public TemperatureSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sees touches before the bar does; true keeps them from it. */
	public void setTemperatureOnTouchListener(OnTouchListener l) {
		setOnTouchListener(l);
	}

	public void setOnProgressChanged(OnProgressChangedListener l) {
		listener = l;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public float getCur() {
		return cur;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xFFBDBDBD);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(isEnabled() ? 0xFFF4511E : 0xFF757575);
		// The fill width is width times cur over max: cur 25 of 100 fills a quarter.
		canvas.drawRect(0, 0, getWidth() * cur / max, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		// x is clamped to the bar before scaling, so cur stays within 0 and max; x 150 on a
		// 300-pixel bar with max 20 gives 10. Unlike SeekArc, every touch notifies, even with an
		// unchanged value.
		cur = Math.max(0, Math.min(1, event.getX() / getWidth())) * max;
		invalidate();
		listener.onProgressChanged(this, cur);
		return true;
	}
}
