/*
 * Shows the friends from FriendManager, sorted by name ignoring case, each row with its name and
 * unread message count. A tap sends the friend a message of type 6 and shows a cancelable progress
 * dialog kept in inviteDialog. A long press asks the server to delete the friend and also drops it
 * from FriendManager. The find and requests buttons open UserQueryActivity and NewUserActivity.
 * UserListFriendReceiver hears msgNumUp, friListUp, usr_add and inviFinish, and onResume refreshes
 * the request badge each time the screen comes back.
 */
package com.nordevia.vibrating.user.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The friends with their unread counts. A tap invites a friend, a long press deletes one; the
 * buttons lead to finding users and to the friend requests.
 */
public class UserListActivity extends Activity {

	List<Friend> friends;
	FriendManager friendManager;
	ArrayAdapter<Friend> friendAdapter;
	Dialog inviteDialog;
	/**
	 * A null name on the first friend compared throws NullPointerException.
	 */
	final Comparator<Friend> friendComparator = new Comparator<Friend>() {
		public int compare(Friend a, Friend b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};
	private ListView listView;
	private TextView badge;
	private UserListFriendReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		final NetService service = NetService.getInstance();
		friendManager = service.userCache;
		// A copy of FriendManager's friends, so sorting here leaves the manager's own collection
		// in its order.
		friends = new ArrayList<Friend>(friendManager.getFriends());
		Collections.sort(friends, friendComparator);
		// simple_list_item_2 has text1 and text2: text1 gets the name and refreshFriendItem puts
		// the unread count in text2.
		friendAdapter = new ArrayAdapter<Friend>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
				friends) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
				refreshFriendItem(row, getItem(position));
				return row;
			}
		};
		listView = (ListView) findViewById(R.id.friend_list);
		listView.setAdapter(friendAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Message type 6, content type 0 and empty content, addressed to the tapped
				// friend.
				service.sendMsg(service.newMsg(friends.get(position).getFid(), 6, 0, ""));
				// Kept in a field rather than a local so that code outside this listener can
				// dismiss it later.
				inviteDialog = ProgressDialog.show(UserListActivity.this, null, getString(R.string.inviting), true,
						true);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int fid = friends.get(position).getFid();
				// The server and the local manager are both told at once; nothing waits for a
				// reply.
				service.deleteFriend(fid);
				friendManager.removeFriend(fid);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		View.OnClickListener open = new View.OnClickListener() {
			public void onClick(View v) {
				// One listener serves both buttons and picks the activity by the clicked view's
				// id.
				startActivity(new Intent(UserListActivity.this,
						v.getId() == R.id.find_button ? UserQueryActivity.class : NewUserActivity.class));
			}
		};
		findViewById(R.id.find_button).setOnClickListener(open);
		findViewById(R.id.requests_button).setOnClickListener(open);
		badge = (TextView) findViewById(R.id.request_badge);

		receiver = new UserListFriendReceiver(this);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { FriendManager.ACTION_msgNumUp, FriendManager.ACTION_friListUp,
				FriendManager.ACTION_usr_add, FriendManager.ACTION_inviFinish })
			filter.addAction(action);
		// below NewUserActivity's, which takes usr_add first while open
		filter.setPriority(1);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onFriendRequest();
	}

	/** Shows on the requests button how many requests are unread. */
	void onFriendRequest() {
		int count = friendManager.getUnreadCount();
		badge.setText(String.valueOf(count));
		// Hidden at 0, so an empty count shows nothing.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	void refreshFriendItem(int position, Friend friend) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one: position 7 with first visible 5 is child 2. A row off screen gives
		// null and is skipped, since getView fills it in when it scrolls back.
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (row != null)
			refreshFriendItem(row, friend);
	}

	private void refreshFriendItem(View row, Friend friend) {
		((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.unread_count, friend.getMsgCount()));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
