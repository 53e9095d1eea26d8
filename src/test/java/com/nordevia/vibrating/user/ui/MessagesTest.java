/*
 * Tests chat messages, invitations and file links between the app's user, me, and amy. setUp makes
 * amy a friend through befriend. amy is a Peer client that sends MsgRecords. The tests check the
 * screens, NetService's store through raw SQL, the notifications, and the records that reach amy.
 */
package com.nordevia.vibrating.user.ui;

import static com.nordevia.vibrating.NetService.*;
import static com.nordevia.vibrating.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.ProCommon.MsgRecord;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ImServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	ImServer server;
	NetService service;
	Peer amy;
	int me;

	@Before
	public void setUp() throws Exception {
		server = server();
		service = startAs(server, "me");
		me = service.userCache.getCurrentUser().getUid();
		amy = new Peer(server, "amy", "pw");
		befriend(service, amy);
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	/** The first column of the store's first row for sql, or null. */
	static String one(NetService s, String sql, String... args) {
		// The args fill the ? placeholders in order. The cursor is closed in finally whether or
		// not a row was found.
		Cursor c = s.dbManager.getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void messagesAreSentAndReceived() throws Exception {
		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		UserQueryActivity query = Robolectric.setupActivity(UserQueryActivity.class);
		((EditText) query.findViewById(R.id.query_id)).setText("" + amy.uid);
		((EditText) query.findViewById(R.id.message_text)).setText("hi");
		// Sending from the query screen must reach amy as a type 3 record holding hi, after which
		// the screen finishes.
		query.findViewById(R.id.message_button).performClick();
		MsgRecord sent = received(amy);
		assertEquals(3, sent.getType());
		assertEquals("hi", sent.getContent().toStringUtf8());
		waitFor(query::isFinishing);

		// A type 3 message from amy must do three things: set her row to 1 unread, store the text
		// with her uid as src, and post a notification whose intent has the new_msg action.
		amy.sendRecord(CMD_MSG_SEND, me, 3, 0, "yo");
		TextView count = ((ListView) list.findViewById(R.id.friend_list)).getChildAt(0).findViewById(android.R.id.text2);
		waitFor(() -> count.getText().toString().equals("1 unread"));
		assertEquals("" + amy.uid, one(service, "SELECT src FROM msgs WHERE content = ?", "yo"));
		assertEquals(1, service.dbManager.getFriends(me).get(0).getMsgCount());
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("com.nordevia.vibrating.new_msg", shadowOf(n.contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void messageToLoggedOutUserArrivesAtLogin() throws Exception {
		amy.sendRecord(CMD_MSG_SEND, me, 3, 0, "now");
		waitFor(() -> service.findFriend(amy.uid).getMsgCount() == 1);
		// shutdown logs out and onDestroy ends the service, so the next two messages reach the
		// server while me is offline. amy awaiting CMD_MSG_SEND after each one shows the server
		// took both before the restart.
		service.shutdown();
		broadcast("usr_logout");
		service.onDestroy();
		amy.sendRecord(CMD_MSG_SEND, me, 3, 0, "later");
		amy.await(CMD_MSG_SEND);
		amy.sendRecord(CMD_MSG_SEND, me, 3, 0, "later2");
		amy.await(CMD_MSG_SEND);
		NetService again = startService();
		// the stored count is written when the friend list's info has come: then the row is final
		waitFor(() -> again.dbManager.getFriends(me).get(0).getMsgCount() == 3);
		assertEquals("" + amy.uid, one(again, "SELECT src FROM msgs WHERE content = ?", "later"));
		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		TextView count = ((ListView) list.findViewById(R.id.friend_list)).getChildAt(0).findViewById(android.R.id.text2);
		// Three unread: the one from before logout and the two delivered at the next login.
		assertEquals("3 unread", count.getText().toString());
	}

	@Test
	public void invitationFinishClosesDialog() throws Exception {
		UserListActivity list = Robolectric.setupActivity(UserListActivity.class);
		((ListView) list.findViewById(R.id.friend_list)).performItemClick(null, 0, 0);
		MsgRecord invite = received(amy);
		assertEquals(6, invite.getType());
		assertEquals(0, invite.getContentType());
		assertTrue(list.inviteDialog.isShowing());
		// A type 6 reply with content type 1 counts as one message. A later one with content type
		// 5 closes the dialog.
		amy.sendRecord(CMD_MSG_SEND, me, 6, 1, "");
		waitFor(() -> service.findFriend(amy.uid).getMsgCount() == 1);
		amy.sendRecord(CMD_MSG_SEND, me, 6, 5, "");
		waitFor(() -> !list.inviteDialog.isShowing());
	}

	@Test
	public void fileIsDownloadedToFriendFolder() throws Exception {
		// The local HTTP server serves 4 bytes at /f. The link goes to me in a type 4 record, and
		// the app downloads it into amy's folder and stores its path in the files table.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/f", ex -> {
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("data".getBytes());
			ex.close();
		});
		http.start();
		try {
			amy.sendRecord(CMD_MSG_SEND, me, 4, 1, "http://127.0.0.1:" + http.getAddress().getPort() + "/f");
			File dir = new File(NetService.getFriendFilePath(service.findFriend(amy.uid)));
			// The wait also checks the file's length, not just that it exists, so the read below
			// sees all 4 bytes.
			waitFor(() -> dir.list() != null && dir.list().length > 0 && dir.listFiles()[0].length() == 4);
			File file = dir.listFiles()[0];
			assertEquals("data", new String(Files.readAllBytes(file.toPath())));
			assertEquals(file.getPath(), one(service, "SELECT path FROM files"));
		} finally {
			http.stop(0);
		}
	}
}
