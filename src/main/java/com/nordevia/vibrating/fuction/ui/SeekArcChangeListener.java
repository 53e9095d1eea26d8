package com.nordevia.vibrating.fuction.ui;

import com.nordevia.vibrating.fuction.view.SeekArc;

class SeekArcChangeListener implements SeekArc.OnSeekArcChangeListener {

	final MainActivity activity;

	SeekArcChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
		activity.seekValueText.setText(String.valueOf(progress));
		activity.vibratorController.setIntensity(progress);
	}
}
