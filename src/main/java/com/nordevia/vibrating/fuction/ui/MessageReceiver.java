package com.nordevia.vibrating.fuction.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordevia.vibrating.user.entity.User;

/** Keeps a newly registered account; closes the screen when asked to. */
class MessageReceiver extends BroadcastReceiver {

	final MainActivity activity;

	MessageReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("usr_register".equals(intent.getAction())) {
			if (intent.getIntExtra("rsp_state", 0) == 1) {
				User user = activity.netService.userCache.getCurrentUser();
				activity.saveAccount(intent.getIntExtra("uid", 0), intent.getStringExtra("account_username"),
						user.getPwd(), user.getSex());
			}
		} else {
			activity.finish();
		}
	}
}
