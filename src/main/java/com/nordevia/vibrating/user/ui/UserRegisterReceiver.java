/*
 * Handles server replies for the register screen. A successful usr_register saves the new account,
 * returns the name and password to the caller and closes the screen, while a failure shows a hint
 * or the error code. usr_update with subcmd 2 and success stores the updated account, replaces a
 * default nickname, broadcasts usrInfoUp, asks the server for the user's info and closes. With
 * subcmd 502 and error 1001 it shows an error dialog.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nordevia.vibrating.R;

class UserRegisterReceiver extends BroadcastReceiver {

	final UserRegisterActivity activity;
	UserRegisterReceiver(UserRegisterActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		Log.d("UserRegisterActivity", "onReceive action " + action);
		if ("usr_register".equals(action)) {
			activity.hideProgress();
			// Cleared before branching, so the screen accepts a new request whichever way the
			// reply went.
			activity.isRequesting = false;
			// rsp_state defaults to 501, so a reply without a state is handled as a failure.
			int state = intent.getIntExtra("rsp_state", 501);
			if (state == 1) {
				Toast.makeText(
						activity.getApplicationContext(),
						String.format(activity.getString(R.string.user_register_reg_suc), activity.username),
						Toast.LENGTH_SHORT).show();

				Intent data = new Intent();
				data.putExtra("account_username", activity.username);
				data.putExtra("account_password", activity.password);
				// uid defaults to -1 when the reply carries none, and that value is passed to
				// saveAccount as it stands.
				int id = intent.getIntExtra("uid", -1);
				activity.saveAccount(id, activity.username, activity.password, activity.isGuest);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			} else {
				int err = intent.getIntExtra("err_code", Integer.MIN_VALUE);
				// 1001 is the code shown as a name-already-exists hint. Any other code is displayed,
				// or 0 when the reply carries none.
				if (err == 1001) {
					activity.showErrorHint(R.string.user_register_name_exist);
				} else {
					activity.showErrorText(String.valueOf(intent.getIntExtra("err_code", 0)));
				}
			}
		} else if ("usr_update".equals(action)) {
			activity.hideProgress();
			activity.isRequesting = false;
			int subcmd = intent.getIntExtra("subcmd", 0);
			if (subcmd == 2 && intent.getIntExtra("rsp_state", 0) == 1) {
				// uid stays 0 when there is no manager or current user. updateAccount is then
				// skipped, but requestUserInfo still runs with 0.
				int uid = 0;
				if (activity.friendManager != null
						&& activity.friendManager.getCurrentUser() != null) {
					uid = activity.friendManager.getCurrentUser().getUid();
					// isGuest is passed as 0, so the stored account is marked as a non-guest after
					// this update.
					activity.friendManager.updateAccount(uid, activity.username, activity.password, 0);
				}
				// The nickname is replaced only while it still equals the default-name string, so
				// a nickname the user chose is kept.
				if (context.getResources().getString(R.string.user_edit_default_name)
						.equals(activity.user.getNickName())) {
					activity.user.setNickName(activity.username);
				}
				Intent broadcast = new Intent("usrInfoUp");
				broadcast.putExtra("user", activity.user);
				activity.sendBroadcast(broadcast);
				activity.netService.requestUserInfo(uid, activity.username);
				Toast.makeText(activity, R.string.hint_involve_iccid_suc, Toast.LENGTH_SHORT).show();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else if (subcmd == 502 && intent.getIntExtra("err_code", 0) == 1001) {
				activity.showErrorDialog(R.string.commom_title_error, R.string.hint_involve_iccid_err,
						R.string.btn_iccid_err);
			}
		}
	}
}
