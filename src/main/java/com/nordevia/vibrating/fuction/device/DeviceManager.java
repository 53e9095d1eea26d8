package com.nordevia.vibrating.fuction.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.nordevia.bluetooth.BluetoothConnection;
import com.nordevia.bluetooth.ConnectionListener;
import com.nordevia.vibrating.fuction.util.PacketBuilder;

/**
 * Reads the device's packets from the connection and announces them, and the connection's state, as
 * broadcasts: con_success, ble_con_fail, dis_con, r_battery, r_temperature, r_vibrating (extra value).
 */
public class DeviceManager implements BluetoothConnection.Receiver {
	private static DeviceManager instance;

	private final Context context;
	private BluetoothConnection connection;
	private final byte[] packet = new byte[PacketBuilder.LENGTH];
	private int count;

	private DeviceManager(Context context) {
		this.context = context;
	}

	/** One manager for the application. */
	public static DeviceManager getInstance(Context context) {
		if (instance == null || instance.context != context)
			instance = new DeviceManager(context);
		return instance;
	}

	public void setConnection(BluetoothConnection connection) {
		this.connection = connection;
		connection.setReceiver(this);
	}

	public void release() {
		connection.setReceiver(null);
		clear();
	}

	/** Drops a packet read in part. */
	public synchronized void clear() {
		count = 0;
	}

	@Override
	public void onStateChanged(BluetoothDevice device, int state) {
		announce(state == ConnectionListener.CONNECTED ? "con_success"
				: state == ConnectionListener.LOST ? "dis_con" : "ble_con_fail", 0);
	}

	@Override
	public synchronized void onReceive(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			if (count > 0 || data[i] == PacketBuilder.HEAD)
				packet[count++] = data[i];
			if (count == PacketBuilder.LENGTH) {
				count = 0;
				int value = PacketBuilder.value(packet);
				if (packet[1] == PacketBuilder.BATTERY)
					announce("r_battery", value);
				else if (packet[1] == PacketBuilder.TEMPERATURE_NOW)
					announce("r_temperature", value);
				else if (packet[1] == PacketBuilder.VIBRATING)
					announce("r_vibrating", value);
			}
		}
	}

	private void announce(String action, int value) {
		context.sendBroadcast(new Intent(action).putExtra("value", value));
	}
}
