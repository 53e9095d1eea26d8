package com.nordevia.vibrating.fuction.ui;

import android.bluetooth.BluetoothDevice;

import com.nordevia.bluetooth.ConnectionListener;

class ConnectionStateListener implements ConnectionListener {

	final MainActivity activity;

	ConnectionStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(BluetoothDevice device, int state) {
		activity.connectionHandler.obtainMessage(state, device).sendToTarget();
	}
}
