/*
 * Handles the usr_update reply for the edit screen. Success announces the edited user with a
 * usrInfoUp broadcast, asks the server for the current user's info again and closes the screen;
 * any other outcome shows an error dialog.
 */
package com.nordevia.vibrating.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nordevia.vibrating.R;

class UserEditUpdateReceiver extends BroadcastReceiver {

	final UserEditActivity activity;
	UserEditUpdateReceiver(UserEditActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("usr_update".equals(action)) {
			activity.hideProgress();
			// Cleared before branching, so either outcome allows another update request.
			activity.isUpdating=false;
			// rsp_state defaults to 0, so a reply without it counts as a failure.
			if (intent.getIntExtra("rsp_state", 0) == 1) {
				Intent broadcast = new Intent("usrInfoUp");
				broadcast.putExtra("user", activity.editedUser);
				activity.sendBroadcast(broadcast);
				activity.netService.requestUserInfo(activity.currentUser.getUid(), activity.currentUser.getName());
				Toast.makeText(activity, R.string.hint_involve_iccid_suc, Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				activity.showErrorDialog(R.string.commom_title_error, R.string.hint_iccid_err,
						R.string.btn_iccid_err);
			}
		}
	}
}
