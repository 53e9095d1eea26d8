package com.nordevia.vibrating.fuction.ui;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordevia.bluetooth.ConnectionListener;

/** The connection's state on the main thread: keeps a connected device's address, resets the screen when it is lost. */
class ConnectionHandler extends Handler {

	final MainActivity activity;

	ConnectionHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ConnectionListener.CONNECTED)
			MainActivity.saveAddress(activity, (BluetoothDevice) msg.obj);
		else if (msg.what == ConnectionListener.LOST)
			MainActivity.handleDisconnect(activity, (BluetoothDevice) msg.obj);
	}
}
