/*
 * Turns broadcast replies into updates of a FriendListActivity: a single-user query appends one
 * user, an add request shows a toast, and a conditional query appends a list of users with the
 * current user filtered out. Every branch reads rsp_state and treats only 1 as success. The
 * receiver writes straight into the activity's userList, adapter, handler and listView rather than
 * keeping state of its own.
 */
package com.nordevia.vibrating.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.nordevia.vibrating.R;
import com.nordevia.vibrating.fuction.util.ListUtils;
import com.nordevia.vibrating.user.entity.User;

import java.util.ArrayList;

class FriendListReceiver extends BroadcastReceiver {
	
	final FriendListActivity activity;
	
	FriendListReceiver(FriendListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("FriendListActivity", "action : " + action);
		if("usr_query".equals(action)) {
			// A missing rsp_state extra defaults to 0, so it leads to the error dialog like any
			// value other than 1.
			int code = intent.getIntExtra("rsp_state", 0);
			User u;
			if(code == 1) {
				u = intent.getParcelableExtra("user");
				if(u == null) {
					Toast t = Toast.makeText(activity, R.string.hint_no_result, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					activity.userList.add(u);
					activity.adapter.notifyDataSetChanged();
				}
			} else {
				activity.showDialog(R.string.commom_title_error, R.string.hint_request_failed, R.string.dialog_ok);
			}
		} else if("usr_add".equals(action)) {
			int code = intent.getIntExtra("rsp_state", 0);
			if(code == 1) {
				Toast.makeText(activity, R.string.hint_friend_request_sent, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.hint_request_failed, Toast.LENGTH_SHORT).show();
			}
		} else if("usr_cdt_query".equals(action)) {
			// These three steps run before the state check, so the progress indicator, the pending
			// message 22 and the list's refresh state end on success, failure and empty result
			// alike.
			activity.dismissProgress();
			activity.handler.removeMessages(22);
			activity.listView.onRefreshComplete();
			int code = intent.getIntExtra("rsp_state", 0);
			if(code == 1) {
				ArrayList<User> list = intent.getParcelableArrayListExtra("userlist");
				if(ListUtils.isEmpty(list)) {
					Toast t = Toast.makeText(activity, R.string.hint_no_result, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					// Returning here skips notifyDataSetChanged; userList is left unchanged in
					// this case.
					return;
				}
				
				// Results are appended, so users from earlier queries stay in the list.
				activity.userList.addAll(list);
				
				// drop the current user from the results
				if(activity.currentUser != null) {
					// Scans the whole list, not only the new entries; after a remove, i-- makes
					// the next pass re-check the index the following element shifted into.
					// Example: [A, me, me, B] removes index 1, re-checks index 1, removes the
					// second me and leaves [A, B].
					for(int i=0; i < activity.userList.size(); i++) {
						User u = activity.userList.get(i);
						if(activity.currentUser.getUid() == u.getUid()) {
							activity.userList.remove(i--);
						}
					}
				}
				activity.adapter.notifyDataSetChanged();
				
			} else
				activity.showDialog(R.string.commom_title_error, R.string.hint_request_failed, R.string.dialog_ok);
		} else if("msg_send_suc".equals(action)) {
			// nothing to do for sent messages
		}
	}
	
}
