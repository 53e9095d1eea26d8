/*
 * Keeps the friend list screen in step with FriendManager broadcasts. msgNumUp redraws one row,
 * friListUp reloads and re-sorts the whole list, usr_add hands a friend request to the activity
 * and stops the ordered broadcast, and inviFinish closes an open invite dialog.
 */
package com.nordevia.vibrating.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordevia.vibrating.user.entity.Friend;

import java.util.Collections;

class UserListFriendReceiver extends BroadcastReceiver {

	final UserListActivity activity;
	UserListFriendReceiver(UserListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if (FriendManager.ACTION_msgNumUp.equals(action)) {// 更新朋友的消息数量
			// Integer.MIN_VALUE marks a missing fid extra; a fid not found in the list also leaves
			// the screen unchanged.
			int fid = intent.getIntExtra("fid", Integer.MIN_VALUE);
			if (fid != Integer.MIN_VALUE) {
				Friend cur = null;
				int i = 0;
				// i is declared outside the loop so it still holds the matching row's index after
				// the break.
				for (; i < activity.friends.size(); i++) {
					Friend friend = activity.friends.get(i);
					if (friend.getFid() == fid) {
						cur = friend;
						break;
					}
				}
				if (cur != null) {
					activity.refreshFriendItem(i, cur);
				}
			}
		}else if (FriendManager.ACTION_friListUp.equals(action)) {
			activity.friends.clear();
			// The manager's friends are copied into the activity's own list, so sorting reorders
			// only the copy.
			activity.friends.addAll(activity.friendManager.getFriends());
			Collections.sort(activity.friends, activity.friendComparator);
			activity.friendAdapter.notifyDataSetChanged();
		}else if (FriendManager.ACTION_usr_add.equals(action)) {
			activity.onFriendRequest();
			// Stops the ordered usr_add broadcast here, so lower-priority receivers do not get it.
			abortBroadcast();
		}else if (FriendManager.ACTION_inviFinish.equals(action)) {
			if(activity.inviteDialog!=null && activity.inviteDialog.isShowing()){
				activity.inviteDialog.dismiss();
			}
		}
	}
}
