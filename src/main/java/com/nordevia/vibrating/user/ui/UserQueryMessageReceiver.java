/*
 * Closes the query screen with a confirmation toast once the server confirms that the message this
 * screen sent was delivered.
 */
package com.nordevia.vibrating.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nordevia.vibrating.R;

class UserQueryMessageReceiver extends BroadcastReceiver {

	final UserQueryActivity activity;
	UserQueryMessageReceiver(UserQueryActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("msg_send_suc".equals(action)) {
			String msgId = intent.getStringExtra("msgId");
			int state = intent.getIntExtra("rsp_state", 0);
			// The reply must report success and carry the id of the message this screen sent.
			// Replies for other messages, replies before anything was sent (sentMessage null) and
			// failures are all ignored.
			if (state == 1 && activity.sentMessage != null && activity.sentMessage.getMsgID().equals(msgId)) {// 添加留言成功
				Toast.makeText(activity, R.string.hint_message_ok,
						Toast.LENGTH_SHORT).show();
				activity.finish();
			}

		}
	}
}
