package com.nordevia.vibrating;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.nordevia.vibrating.user.entity.Message.TransMsg;
import com.nordevia.vibrating.user.entity.ProCommon.MsgRecord;
import com.nordevia.vibrating.user.entity.ProCommon.CommonAck;
import com.nordevia.vibrating.user.entity.UserRel.UserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ImServer;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.pkg.NetPkg;

/** Helpers for the tests: the stand-in server, waiting on the main looper, and a second client. */
public class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a server and points the app's setting at it; saves the account when uid > 0. */
	public static ImServer server() throws IOException {
		ImServer server = new ImServer(0);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("server_port", server.getPort()).commit();
		return server;
	}

	/**
	 * Closes the server and with it the app's connection; what the app's service still had to read
	 * is handled now, in this test.
	 */
	public static void stop(ImServer server) throws IOException {
		server.close();
		NetService service = NetService.getInstance();
		if (service != null) {
			NetSocketHandler socket = ReflectionHelpers.getField(service, "socket");
			waitFor(() -> !socket.isConnected());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void saveAccount(int uid, String name, String password) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("account_id", uid)
				.putString("account_username", name).putString("account_password", password).commit();
	}

	/** Starts the app's service logged in as a new account, name. */
	public static NetService startAs(ImServer server, String name) throws IOException {
		Peer account = new Peer(server, name, "pw");
		account.close();
		saveAccount(account.uid, name, "pw");
		NetService service = startService();
		broadcast("fri_list");
		return service;
	}

	/** peer asks the app's user to be friends and the app accepts. */
	public static void befriend(NetService service, Peer peer) throws IOException {
		peer.sendRecord(NetService.CMD_USER_ADD, service.userCache.getCurrentUser().getUid(), 5, 1, "");
		waitFor(() -> service.userCache.getAcceptedOps().size() > 0);
		service.userCache.confirmFriend(peer.uid);
		peer.await(NetService.CMD_MSG_RECEIVE);
		waitFor(() -> service.findFriend(peer.uid) != null);
	}

	public static NetService startService() {
		return Robolectric.buildService(NetService.class).create().get();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The last broadcast sent with this action, or null. */
	public static Intent sent(String action) {
		List<Intent> intents = shadowOf(app()).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (action.equals(intents.get(i).getAction()))
				return intents.get(i);
		}
		return null;
	}

	/** Waits for a broadcast with this action. */
	public static Intent broadcast(String action) {
		waitFor(() -> sent(action) != null);
		return sent(action);
	}

	/** A second user: a plain client on the server, answered synchronously. */
	public static class Peer {
		public final String name;
		public final String password;
		public int uid;
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;

		public Peer(ImServer server, String name, String password) throws IOException {
			this.name = name;
			this.password = password;
			socket = new Socket("127.0.0.1", server.getPort());
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			UserInfo info = UserInfo.newBuilder().setUname(name).setPasswd(password).build();
			uid = CommonAck.parseFrom(call(NetService.CMD_REGISTER, info).getPkgData()).getHead().getUid();
			call(NetService.CMD_LOGIN, info);
		}

		public void sendRecord(int cmd, int dest, int type, int contentType, String content) throws IOException {
			send(cmd, TransMsg.newBuilder().setMsgRecord(MsgRecord.newBuilder().setMsgId(UUID.randomUUID().toString())
					.setSrcUid(uid).setDestUid(dest).setType(type).setContentType(contentType)
					.setContent(ByteString.copyFromUtf8(content))).build());
		}

		public void send(int cmd, MessageLite body) throws IOException {
			new NetPkg(cmd, body.toByteArray()).write(out);
		}

		/** Reads packages until one with cmd arrives. */
		public NetPkg await(int cmd) throws IOException {
			NetPkg pkg;
			do {
				pkg = NetPkg.read(in);
			} while (pkg.getPkgHead().getCmd() != cmd);
			return pkg;
		}

		public NetPkg call(int cmd, MessageLite body) throws IOException {
			send(cmd, body);
			return await(cmd);
		}

		public void close() throws IOException {
			socket.close();
		}
	}

	/** The next record the server forwards to peer. */
	public static MsgRecord received(Peer peer) throws IOException {
		return TransMsg.parseFrom(peer.await(NetService.CMD_MSG_RECEIVE).getPkgData()).getMsgRecord();
	}
}
