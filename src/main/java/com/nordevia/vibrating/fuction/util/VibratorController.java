package com.nordevia.vibrating.fuction.util;

import android.app.Activity;

import com.nordevia.bluetooth.BluetoothConnection;
import com.nordevia.bluetooth.packet.BluetoothPacket;
import com.nordevia.vibrating.fuction.entity.DeviceState;

/** Sends the screen's commands to the device; they go out only while a screen drives it. */
public class VibratorController {
	private static VibratorController instance;

	private final DeviceState state = new DeviceState();
	private BluetoothConnection connection;
	private Activity activity;

	public static VibratorController getInstance() {
		if (instance == null)
			instance = new VibratorController();
		return instance;
	}

	public void setConnection(BluetoothConnection connection) {
		this.connection = connection;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public DeviceState getState() {
		return state;
	}

	/** Vibrates in mode from now on (out of a pause too). */
	public void startMode(int mode) {
		state.setMode(mode);
		send(PacketBuilder.RESUME, mode);
	}

	public void setMode(int mode) {
		state.setMode(mode);
		send(PacketBuilder.MODE, mode);
	}

	public void setIntensity(int intensity) {
		send(PacketBuilder.INTENSITY, intensity);
	}

	public void setTemperature(int temperature) {
		send(PacketBuilder.TEMPERATURE, temperature);
	}

	/** Stops vibrating and keeps the device at targetTemperature. */
	public void pause(int targetTemperature) {
		send(PacketBuilder.PAUSE, targetTemperature);
	}

	public void resume(int startTemperature, int targetTemperature, int mode) {
		startMode(mode);
		setTemperature(targetTemperature);
	}

	/** The screen is gone. */
	public void stop() {
		activity = null;
	}

	private void send(byte cmd, int value) {
		if (activity != null) {
			BluetoothPacket packet = new BluetoothPacket();
			packet.data = PacketBuilder.build(cmd, value);
			connection.send(packet);
		}
	}
}
