package com.nordevia.vibrating.fuction.entity;

/** What the app last asked of the device; mode 0 is off. */
public class DeviceState {
	private int mode;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
