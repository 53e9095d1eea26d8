package com.nordevia.vibrating.fuction.ui;

import com.nordevia.vibrating.fuction.view.TemperatureSeekBar;

/** Sends the temperature picked on the bar, reckoned as the power button does: 5-25 is 25-45 C, under 1 off. */
class TemperatureProgressListener implements TemperatureSeekBar.OnProgressChangedListener {

	final MainActivity activity;

	TemperatureProgressListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(TemperatureSeekBar bar, float cur) {
		int value = (int) cur;
		if (value >= 5)
			activity.vibratorController.setTemperature((value + 20) * 10);
		else if (value < 1)
			activity.vibratorController.setTemperature(0);
	}
}
