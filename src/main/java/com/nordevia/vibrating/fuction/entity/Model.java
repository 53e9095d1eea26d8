package com.nordevia.vibrating.fuction.entity;

/** A vibration mode: its number and name. */
public class Model {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
