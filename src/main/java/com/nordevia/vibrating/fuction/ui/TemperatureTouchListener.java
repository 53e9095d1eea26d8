package com.nordevia.vibrating.fuction.ui;

import android.view.MotionEvent;
import android.view.View;

/** A touch while the settings panel is open shuts the panel and goes no further. */
class TemperatureTouchListener implements View.OnTouchListener {

	final MainActivity activity;

	TemperatureTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!activity.isPanelOpen)
			return false;
		activity.hidePanel();
		return true;
	}
}
