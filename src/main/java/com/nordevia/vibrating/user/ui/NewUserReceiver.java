/*
 * On any broadcast it marks the store with updateState(1), reloads newUsers from queryNewUsers and
 * refreshes the adapter. For usr_add it also aborts the broadcast, which stops an ordered
 * broadcast from reaching lower-priority receivers.
 */
package com.nordevia.vibrating.user.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NewUserReceiver extends BroadcastReceiver {
	
	final NewUserActivity activity;
	
	NewUserReceiver(NewUserActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.userStore.updateState(1);
		activity.newUsers.clear();
		activity.newUsers.addAll(activity.userStore.queryNewUsers());
		activity.adapter.notifyDataSetChanged();
		if(intent.getAction().equals("usr_add"))
			abortBroadcast();
	}
}
