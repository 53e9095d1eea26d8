/*
 * Runs NetService under Robolectric against a local ImServer on a free port. It checks the service
 * through the broadcasts it sends, the account preferences it reads, and its user cache and store.
 * Each test gets a fresh server in setUp. tearDown closes that server and waits until the
 * service's socket drops, so nothing still queued for the service spills into the next test. Other
 * accounts are Peer clients that register and log in straight on the server.
 */
package com.nordevia.vibrating;

import static com.nordevia.vibrating.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.ImServer;
import torsaren.nettao.NetSocketHandler;

@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
	ImServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() throws Exception {
		stop(server);
	}

	/**
	 * A saved account makes the service log in as soon as it is created. The login broadcast must
	 * carry rsp_state 1 and the uid the server gave alice, a session_id must be stored, and a
	 * fri_list broadcast with rsp_state 1 must follow without the test asking for it.
	 */
	@Test
	public void logsInWithSavedAccountAndAsksFriendList() throws Exception {
		Peer alice = new Peer(server, "alice", "secret");
		saveAccount(alice.uid, "alice", "secret");
		startService();
		Intent login = broadcast("usr_login");
		assertEquals(1, login.getIntExtra("rsp_state", 0));
		assertEquals(alice.uid, login.getIntExtra("uid", 0));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getString("session_id", "").isEmpty());
		assertEquals(1, broadcast("fri_list").getIntExtra("rsp_state", 0));
	}

	@Test
	public void wrongPasswordFailsLogin() throws Exception {
		// The server registered alice with "secret", but the saved password is "wrong". The login
		// broadcast must therefore carry rsp_state 0 and err_code 1002.
		Peer alice = new Peer(server, "alice", "secret");
		saveAccount(alice.uid, "alice", "wrong");
		startService();
		Intent login = broadcast("usr_login");
		assertEquals(0, login.getIntExtra("rsp_state", 1));
		assertEquals(1002, login.getIntExtra("err_code", 0));
	}

	@Test
	public void userInfoOfCurrentUserReachesCacheAndStore() throws Exception {
		NetService service = startAs(server, "bob");
		int uid = service.userCache.getCurrentUser().getUid();
		service.requestUserInfo(uid, "bob");
		User user = broadcast("usr_query").getParcelableExtra("user");
		assertEquals("bob", user.getName());
		assertEquals("bob", service.userCache.getCurrentUser().getNickName());
		assertEquals("bob", service.dbManager.getUser(uid).getNickName());
	}

	@Test
	public void agreementHandedToMessageListenerAddsThatFriend() throws Exception {
		NetService service = startAs(server, "kim");
		Peer lee = new Peer(server, "lee", "pw");
		// The Msg names kim's and lee's uids and is handed straight to ReceiveMsgListener rather
		// than sent over the socket. onReceiveMsg must return true, and lee then turns up among
		// kim's friends.
		Msg agree = new Msg("m1", service.userCache.getCurrentUser().getUid(), lee.uid, 0, 5, 2, "");
		assertTrue(new ReceiveMsgListener(service).onReceiveMsg(agree));
		waitFor(() -> service.findFriend(lee.uid) != null);
	}

	@Test
	public void friendGoingOfflineIsAnnounced() throws Exception {
		NetService service = startAs(server, "carol");
		Peer dave = new Peer(server, "dave", "pw");
		befriend(service, dave);
		// Closing dave's connection to the server is the only trigger here. The usr_offline
		// broadcast that follows must carry his uid.
		dave.close();
		assertEquals(dave.uid, broadcast("usr_offline").getIntExtra("uid", 0));
	}

	@Test
	public void alarmStartsService() {
		new AlarmReceiver().onReceive(app(), new Intent("com.nordevia.vibrating.alarmReceiver"));
		assertEquals(NetService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void shutdownLogsOutAndCloses() throws Exception {
		NetService service = startAs(server, "erin");
		service.shutdown();
		assertEquals(1, broadcast("usr_logout").getIntExtra("rsp_state", 0));
		// socket is a private field of NetService, so it is read by reflection. shutdown must both
		// broadcast rsp_state 1 for the logout and drop this connection.
		NetSocketHandler socket = ReflectionHelpers.getField(service, "socket");
		waitFor(() -> !socket.isConnected());
	}
}
