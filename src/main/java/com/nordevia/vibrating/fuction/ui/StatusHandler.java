package com.nordevia.vibrating.fuction.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordevia.vibrating.fuction.util.ListUtils;

/** Takes the mode picked in the settings panel (what: its place in R.array.mode) once the panel has shut. */
class StatusHandler extends Handler {

	final MainActivity activity;

	StatusHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String[] entry = activity.modeEntries[msg.what].split(",");
		activity.vibrateMode = Integer.parseInt(entry[1].trim());
		activity.deviceAddressText.setText(ListUtils.toDisplayName(entry[0]));
	}
}
