package com.nordevia.vibrating.fuction.entity;

/** A temperature the device measured, in tenths of a degree Celsius. */
public class Temperature {
	private final int value;

	public Temperature(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
