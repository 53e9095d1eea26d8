package com.nordevia.vibrating.fuction.ui;

import android.view.View;

class StartButtonListener implements View.OnClickListener {

	final MainActivity activity;

	StartButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.changePauseState(activity, true);
		activity.vibratorController.startMode(activity.vibrateMode);
	}
}
