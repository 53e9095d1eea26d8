/*
 * On a click, starts downloading the AppUpgrade that the activity's UpgradeHandler stored from its
 * last message; before any message that field is null.
 */
package com.nordevia.vibrating.fuction.ui;

import android.content.DialogInterface;

class UpgradeDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	UpgradeDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.startDownload(activity, ((UpgradeHandler) activity.upgradeHandler).appUpgrade);
	}
}
