package com.nordevia.vibrating.fuction.ui;

import android.view.View;

class PanelClickListener implements View.OnClickListener {

	final MainActivity activity;

	PanelClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePanel(true, null, -1);
	}
}
