package com.nordevia.vibrating.fuction.ui;

/** Like the seek arc's: a touch while the settings panel is open shuts the panel and goes no further. */
class TemperatureTouchListener extends VibrateTouchListener {

	TemperatureTouchListener(MainActivity activity) {
		super(activity);
	}
}
