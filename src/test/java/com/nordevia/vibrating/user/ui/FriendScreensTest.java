/*
 * Tests the friend screens against a local ImServer, with NetService logged in as the app's user
 * and other users as Peer clients. Friendships change through MsgRecords of type 5, whose content
 * types the tests trace: 1 from a request, 2 from an agreement, 3 from a refusal and 4 from a
 * delete. Each test checks three things: what the screens list, which records reach the peers, and
 * which friend lists the server returns.
 */
package com.nordevia.vibrating.user.ui;

import static com.nordevia.vibrating.NetService.*;
import static com.nordevia.vibrating.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.UserRel.FriendsID;
import com.nordevia.vibrating.user.entity.UserRel.UserInfo;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class FriendScreensTest {
	ImServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	static List<Integer> friendsOf(Peer p) throws IOException {
		// A CMD_FRIEND_LIST call with an empty UserInfo returns the calling peer's friend ids.
		// call skips packets with any other command until this answer arrives.
		return FriendsID.parseFrom(p.call(CMD_FRIEND_LIST, UserInfo.getDefaultInstance()).getPkgData()).getIdsList();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Builds the activity from the intent that from started last, so the test works on the
		// screen a click opened.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	static void toast(int text) {
		// Polls until the latest toast shows this string, since toasts can come from background
		// replies.
		waitFor(() -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void friendListFromServerShowsSorted() throws Exception {
		Peer me = new Peer(server, "me", "pw");
		for (String name : new String[] { "zoe", "amy" }) {
			// me sends each new peer a type 5, content type 2 record and waits for the server's
			// CMD_MSG_SEND answer. When the app later logs in as me, it gets both peers as
			// friends.
			me.sendRecord(CMD_MSG_SEND, new Peer(server, name, "pw").uid, 5, 2, "");
			me.await(CMD_MSG_SEND);
		}
		me.close();
		saveAccount(me.uid, "me", "pw");
		NetService service = startService();
		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		waitFor(() -> list.friends.size() == 2);
		View row = list.friendAdapter.getView(0, null, null);
		// zoe was added first but amy shows at index 0, so the list is ordered by name. A friend
		// with no messages shows 0 unread.
		assertEquals("amy", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("0 unread", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		assertEquals("zoe", list.friends.get(1).getName());
		// a later login shows the stored friends before the server's list answers again
		service.onLogin(me.uid);
		assertEquals(2, service.userCache.getFriends().size());
	}

	@Test
	public void findsUsersByIdAndByCondition() throws Exception {
		startAs(server, "me");
		Peer amy = new Peer(server, "amy", "pw");
		// Only amy has sex 2. Searching with the spinner at index 2 and an empty id must then find
		// her and not bob.
		amy.call(CMD_USER_EDIT, UserInfo.newBuilder().setUname("amy").setSex(2).build());
		new Peer(server, "bob", "pw");
		UserQueryActivity query = Robolectric.setupActivity(UserQueryActivity.class);
		EditText id = query.findViewById(R.id.query_id);
		id.setText("" + amy.uid);
		query.findViewById(R.id.search_button).performClick();
		FriendListActivity byId = next(query, FriendListActivity.class);
		waitFor(() -> byId.userList.size() == 1);
		assertEquals(amy.uid, byId.userList.get(0).getUid());

		id.setText("");
		query.choiceSpinner.setSelection(2);
		query.findViewById(R.id.search_button).performClick();
		FriendListActivity bySex = next(query, FriendListActivity.class);
		waitFor(() -> bySex.userList.size() == 1);
		assertEquals("amy", bySex.userList.get(0).getName());
		// a pull asks for the next page, which is empty
		ListView lv = bySex.listView;
		// Down at y 5, move to y 200, up at y 400, all at x 5. The next page comes back empty and
		// the hint_no_result toast appears.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_UP, 400 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 5, e[1], 0));
		toast(R.string.hint_no_result);
	}

	@Test
	public void requestsAreMarkedListedAndAnswered() throws Exception {
		int me = startAs(server, "me").userCache.getCurrentUser().getUid();
		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		Peer amy = new Peer(server, "amy", "pw"), bob = new Peer(server, "bob", "pw");
		// amy's request, type 5 with content type 1, must raise the badge on the friend list to 1.
		amy.sendRecord(CMD_USER_ADD, me, 5, 1, "");
		TextView badge = list.findViewById(R.id.request_badge);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		list.findViewById(R.id.requests_button).performClick();
		NewUserActivity requests = next(list, NewUserActivity.class);
		assertEquals("amy", requests.newUsers.get(0).getfName());
		// the open list of requests takes usr_add before the friend list
		bob.sendRecord(CMD_USER_ADD, me, 5, 1, "");
		waitFor(() -> requests.newUsers.size() == 2);
		for (int i = 0; i < 2; i++) {
			// Each row is matched by its fid, not its index: amy is accepted and bob is rejected.
			boolean isAmy = requests.newUsers.get(i).getFid() == amy.uid;
			requests.adapter.getView(i, null, null).findViewById(isAmy ? R.id.accept_button : R.id.reject_button)
					.performClick();
		}
		// Accepting sends amy content type 2 and rejecting sends bob content type 3. Afterwards
		// the server lists me as amy's friend and lists no friends for bob.
		assertEquals(2, received(amy).getContentType());
		assertEquals(3, received(bob).getContentType());
		waitFor(() -> list.friends.size() == 1);
		assertEquals(amy.uid, list.friends.get(0).getFid());
		assertEquals(List.of(me), friendsOf(amy));
		assertEquals(List.of(), friendsOf(bob));
	}

	@Test
	public void askingToAddIsAgreedOrRefused() throws Exception {
		NetService service = startAs(server, "me");
		int me = service.userCache.getCurrentUser().getUid();
		Peer amy = new Peer(server, "amy", "pw"), bob = new Peer(server, "bob", "pw");
		FriendListActivity all = Robolectric.setupActivity(FriendListActivity.class);
		waitFor(() -> all.userList.size() == 2);
		// Clicking both rows sends each peer a content type 1 request and shows the request-sent
		// toast.
		all.listView.performItemClick(null, 0, 0);
		all.listView.performItemClick(null, 1, 0);
		assertEquals(1, received(amy).getContentType());
		assertEquals(1, received(bob).getContentType());
		toast(R.string.hint_friend_request_sent);

		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		bob.sendRecord(CMD_MSG_SEND, me, 5, 3, "");
		// Waiting for the list update after bob's refusal (content type 3) puts it before amy's
		// agreement (content type 2). Only amy ends up a friend.
		broadcast(FriendManager.ACTION_friListUp);
		amy.sendRecord(CMD_MSG_SEND, me, 5, 2, "");
		waitFor(() -> list.friends.size() == 1);
		assertEquals(amy.uid, list.friends.get(0).getFid());
		assertNull(service.findFriend(bob.uid));
	}

	@Test
	public void deletingEndsFriendshipOnBothSides() throws Exception {
		NetService service = startAs(server, "me");
		int me = service.userCache.getCurrentUser().getUid();
		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		Peer amy = new Peer(server, "amy", "pw"), bob = new Peer(server, "bob", "pw");
		for (Peer p : new Peer[] { amy, bob }) {
			p.sendRecord(CMD_MSG_SEND, me, 5, 2, "");
			waitFor(() -> service.findFriend(p.uid) != null);
		}
		waitFor(() -> list.friends.size() == 2);
		ListView lv = list.findViewById(R.id.friend_list);
		// Row 0 is amy because the list is ordered by name. The long click sends her content type
		// 4, and the server drops me from her list.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals(4, received(amy).getContentType());
		assertEquals(List.of(), friendsOf(amy));
		// bob ends the friendship from his side with CMD_USER_DEL and content type 4, which
		// empties the app's list.
		bob.sendRecord(CMD_USER_DEL, me, 5, 4, "");
		waitFor(() -> list.friends.isEmpty());
		// saving the account again brings neither back
		service.userCache.saveUserAccount(me, "me", "pw", 0);
		assertNull(service.findFriend(amy.uid));
		assertFalse(service.friendIds.contains(bob.uid));
	}
}
