/*
 * On a click, has the activity's connection disconnect, passing it the activity; the dialog itself
 * is left alone.
 */
package com.nordevia.vibrating.fuction.ui;

import android.content.DialogInterface;

class StopConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	StopConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.connection.disconnect(activity);
	}
}
