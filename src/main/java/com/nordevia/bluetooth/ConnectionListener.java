package com.nordevia.bluetooth;

import android.bluetooth.BluetoothDevice;

/** Hears a connection's state; called on the connection's thread. */
public interface ConnectionListener {
	int CONNECTED = 1, FAILED = 2, LOST = 3;

	/** device is null when no connection was made yet. */
	void onStateChanged(BluetoothDevice device, int state);
}
