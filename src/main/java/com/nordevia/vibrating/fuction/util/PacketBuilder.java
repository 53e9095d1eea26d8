package com.nordevia.vibrating.fuction.util;

/**
 * Packets between the app and the device, 4 bytes each: HEAD, a command, a 16-bit value (high byte
 * first). Temperatures are in tenths of a degree Celsius, intensity 0-100, battery in percent.
 */
public class PacketBuilder {
	public static final int LENGTH = 4;
	public static final byte HEAD = (byte) 0xAA;
	/** To the device. PAUSE carries the temperature to keep, RESUME the mode. */
	public static final byte CLOSE = 1, MODE = 2, INTENSITY = 3, TEMPERATURE = 4, PAUSE = 5, RESUME = 6;
	/** From the device: VIBRATING carries the intensity it vibrates at (0: still). */
	public static final byte BATTERY = 0x11, TEMPERATURE_NOW = 0x12, VIBRATING = 0x13;

	public static byte[] build(byte cmd, int value) {
		return new byte[] { HEAD, cmd, (byte) (value >> 8), (byte) value };
	}

	public static int value(byte[] packet) {
		return (packet[2] & 0xFF) << 8 | packet[3] & 0xFF;
	}

	public static byte[] buildClosePacket() {
		return build(CLOSE, 0);
	}
}
