package com.nordevia.vibrating.fuction.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordevia.vibrating.fuction.entity.Temperature;
import com.wuai.adultentertainment.R;

/** Shows the device's state and packets (extra value), offers upgrades, asks before a forced disconnect. */
class StatusReceiver extends BroadcastReceiver {

	final MainActivity activity;

	StatusReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int value = intent.getIntExtra("value", 0);
		switch (intent.getAction()) {
		case "con_success":
			activity.isDeviceConnected = true;
			activity.statusLabel.setText(R.string.connected);
			break;
		case "dis_con":
			activity.isDeviceConnected = false;
			break;
		case "ble_con_fail":
			activity.statusLabel.setText(R.string.connect_failed);
			break;
		case "r_battery":
			activity.statusText.setText(activity.getString(R.string.battery_format, value));
			break;
		case "r_temperature":
			activity.temperature = new Temperature(value);
			activity.temperatureValueText.setText(activity.getString(R.string.temperature_format, value * 9 / 50 + 32, value / 10));
			break;
		case "r_vibrating":
			activity.ampText.setText(activity.getString(R.string.state_format, value));
			break;
		case "g_app_upgrade":
			activity.upgradeHandler.obtainMessage(0, intent.getParcelableExtra("app_upgrade")).sendToTarget();
			break;
		case "stop_connect":
			activity.showStopDialog();
		}
	}
}
