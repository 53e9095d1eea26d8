package com.nordevia.bluetooth.packet;

/** Bytes to send to the device. */
public class BluetoothPacket {
	public byte[] data;
}
