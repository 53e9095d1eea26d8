package com.nordevia.bluetooth;

import android.content.Context;

public class BluetoothManager {

	public static BluetoothConnection getConnection(Context context) {
		return new BluetoothConnection();
	}
}
