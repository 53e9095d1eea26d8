/*
 * Closes the dialog on a click and changes nothing else, so the connection stays as it is.
 */
package com.nordevia.vibrating.fuction.ui;

import android.content.DialogInterface;

class StopCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	StopCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
