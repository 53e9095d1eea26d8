/*
 * Lists the friend requests kept in the message store and lets the user answer the open ones.
 * onCreate reads the requests once and clears the unread count kept under the current user's uid.
 * Each row shows the sender name and a state text taken from friend_op_states by the request's
 * state number. Only state 0 shows the accept and reject buttons, which pass the request's fid to
 * FriendManager. NewUserReceiver hears usr_add and friendOpUp.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.FriendOp;
import com.nordevia.vibrating.user.store.MsgStore;

import java.util.List;

/** The friend requests received; each open one can be accepted or rejected. */
public class NewUserActivity extends Activity {

	MsgStore userStore;
	List<FriendOp> newUsers;
	ArrayAdapter<FriendOp> adapter;
	private NewUserReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetService service = NetService.getInstance();
		final FriendManager friendManager = service.userCache;
		userStore = service.dbManager;
		// Read once here; the adapter wraps this same list, so any update must change it and then
		// notify the adapter.
		newUsers = userStore.queryNewUsers();
		friendManager.clearUnreadCount(friendManager.getCurrentUser().getUid());
		final String[] states = getResources().getStringArray(R.array.friend_op_states);
		adapter = new ArrayAdapter<FriendOp>(this, R.layout.new_user_item, R.id.op_name, newUsers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				final FriendOp op = getItem(position);
				((TextView) row.findViewById(R.id.op_name)).setText(op.getfName());
				((TextView) row.findViewById(R.id.op_state)).setText(states[op.getState()]);
				View.OnClickListener answer = new View.OnClickListener() {
					public void onClick(View v) {
						if (v.getId() == R.id.accept_button)
							friendManager.confirmFriend(op.getFid());
						else
							friendManager.rejectFriendOp(op.getFid());
					}
				};
				// Both buttons share one listener that tells them apart by view id. Rows are
				// recycled, so the listener and the visibility are set again on every call, and
				// the buttons show only while the state is 0.
				for (int id : new int[] { R.id.accept_button, R.id.reject_button }) {
					View button = row.findViewById(id);
					button.setOnClickListener(answer);
					button.setVisibility(op.getState() == 0 ? View.VISIBLE : View.GONE);
				}
				return row;
			}
		};
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		setContentView(list);
		receiver = new NewUserReceiver(this);
		IntentFilter filter = new IntentFilter(FriendManager.ACTION_usr_add);
		filter.addAction(FriendManager.ACTION_friendOpUp);
		// above UserListActivity's, so an open list of requests takes usr_add first
		filter.setPriority(2);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
