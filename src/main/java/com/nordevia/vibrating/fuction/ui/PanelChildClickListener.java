package com.nordevia.vibrating.fuction.ui;

import android.view.View;
import android.view.ViewGroup;

class PanelChildClickListener implements View.OnClickListener {

	final MainActivity activity;

	PanelChildClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePanel(false, activity.statusHandler, ((ViewGroup) v.getParent()).indexOfChild(v));
	}
}
