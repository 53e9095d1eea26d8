package standin;

import static com.nordevia.vibrating.NetService.*;

import com.google.protobuf.MessageLite;
import com.nordevia.vibrating.user.entity.Message.TransMsg;
import com.nordevia.vibrating.user.entity.Message.TransMsgUserOffline;
import com.nordevia.vibrating.user.entity.ProCommon.BussinessHead;
import com.nordevia.vibrating.user.entity.ProCommon.CommonAck;
import com.nordevia.vibrating.user.entity.ProCommon.MsgRecord;
import com.nordevia.vibrating.user.entity.UserRel.FriendsID;
import com.nordevia.vibrating.user.entity.UserRel.SearchUserReq;
import com.nordevia.vibrating.user.entity.UserRel.SearchUserResp;
import com.nordevia.vibrating.user.entity.UserRel.UserInfo;
import com.nordevia.vibrating.user.entity.UserRel.UserQueryAck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import torsaren.nettao.pkg.NetPkg;

/**
 * Stand-in for the IM server (the real one can't be had): a small server on a loopback port that
 * speaks the app's framing (NetPkg) and protobufs. It keeps accounts, friends, friend requests and
 * their answers, and messages: each record it forwards is held until the receiver acks it, and the
 * records held for a user are sent again when it logs in. It answers user queries and condition
 * search from the accounts that clients registered.
 */
public class ImServer {
	static final int PAGE_SIZE = 10;

	static class Account {
		UserInfo.Builder info;
		Set<Integer> friends = new LinkedHashSet<Integer>();
		List<TransMsg> held = new ArrayList<TransMsg>();
		Conn conn;
	}

	private final ServerSocket server;
	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<Integer, Account> byUid = new HashMap<Integer, Account>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private int nextUid = 1000;

	/** Port 0 takes a free one. */
	public ImServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("ImServer") {
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(server.accept());
						synchronized (ImServer.this) {
							conns.add(c);
						}
						c.start();
					}
				} catch (IOException closed) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops taking clients and closes every connection. */
	public synchronized void close() throws IOException {
		server.close();
		for (Conn c : conns)
			c.socket.close();
	}

	class Conn extends Thread {
		final Socket socket;
		final DataOutputStream out;
		Account account;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					NetPkg pkg = NetPkg.read(in);
					synchronized (ImServer.this) {
						handle(this, pkg.getPkgHead().getCmd(), pkg.getPkgData());
					}
				}
			} catch (IOException e) {
				synchronized (ImServer.this) {
					goOffline(this);
				}
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		void send(int cmd, MessageLite body) {
			try {
				synchronized (out) {
					new NetPkg(cmd, body.toByteArray()).write(out);
				}
			} catch (IOException e) {
				// the reader sees the connection end
			}
		}
	}

	private static CommonAck ack(int subCmd, int errCode, BussinessHead.Builder head) {
		return CommonAck.newBuilder().setHead(head.setSubCmd(subCmd)).setErrCode(errCode).build();
	}

	private static BussinessHead.Builder head(Account a) {
		return BussinessHead.newBuilder().setUid(a.info.getUid()).setUname(a.info.getUname())
				.setTime(System.currentTimeMillis());
	}

	/** What others see of an account: all but the password. */
	private static UserInfo shown(Account a) {
		return a.info.clone().clearPasswd().build();
	}

	private void handle(Conn c, int cmd, byte[] body) throws IOException {
		Account me = c.account;
		if (cmd == CMD_LOGIN) {
			UserInfo u = UserInfo.parseFrom(body);
			Account a = byName.get(u.getUname());
			if (a == null || !a.info.getPasswd().equals(u.getPasswd())) {
				c.send(CMD_LOGIN, ack(0, 1002, BussinessHead.newBuilder()));
				return;
			}
			c.account = a;
			a.conn = c;
			c.send(CMD_LOGIN, ack(1, 0, head(a).setSessionid(UUID.randomUUID().toString())));
			for (TransMsg m : a.held)
				c.send(CMD_OFFLINE_MSG, m);
		} else if (cmd == CMD_REGISTER) {
			UserInfo u = UserInfo.parseFrom(body);
			String name = u.getIsGuest() == 1 ? "guest" + nextUid : u.getUname();
			if (byName.containsKey(name)) {
				c.send(CMD_REGISTER, ack(0, 1001, BussinessHead.newBuilder().setUname(name)));
				return;
			}
			Account a = new Account();
			a.info = u.toBuilder().setUid(nextUid++).setUname(name);
			if (u.getNickName().isEmpty())
				a.info.setNickName(name);
			byName.put(name, a);
			byUid.put(a.info.getUid(), a);
			c.send(CMD_REGISTER, ack(1, 0, head(a)));
		} else if (me == null) {
			return; // the rest needs a logged-in account
		} else if (cmd == CMD_USER_EDIT) {
			UserInfo u = UserInfo.parseFrom(body);
			if (!u.getUname().isEmpty() && !u.getUname().equals(me.info.getUname())) {
				// a new name and password: a guest becomes a named account
				if (byName.containsKey(u.getUname())) {
					c.send(CMD_USER_EDIT, ack(502, 1001, head(me)));
					return;
				}
				byName.remove(me.info.getUname());
				me.info.setUname(u.getUname()).setPasswd(u.getPasswd()).setIsGuest(u.getIsGuest())
						.setNickName(u.getNickName());
				byName.put(u.getUname(), me);
				c.send(CMD_USER_EDIT, ack(2, 0, head(me)));
			} else {
				me.info.setNickName(u.getNickName()).setSex(u.getSex()).setAge(u.getAge()).setArea(u.getArea())
						.setJob(u.getJob()).setIcon(u.getIcon());
				c.send(CMD_USER_EDIT, ack(1, 0, head(me)));
			}
		} else if (cmd == CMD_USER_QUERY) {
			Account a = byUid.get(UserInfo.parseFrom(body).getUid());
			UserQueryAck.Builder r = UserQueryAck.newBuilder();
			if (a == null) {
				r.setCommonAck(ack(0, 1003, head(me)));
			} else {
				r.setCommonAck(ack(1, 0, head(me))).setUserInfo(shown(a));
			}
			c.send(CMD_USER_QUERY, r.build());
		} else if (cmd == CMD_CONDITION_QUERY) {
			SearchUserReq req = SearchUserReq.parseFrom(body);
			UserInfo q = req.getCond();
			SearchUserResp.Builder r = SearchUserResp.newBuilder().setCommonAck(ack(1, 0, head(me)));
			int skip = req.getPage() * PAGE_SIZE;
			for (Account a : byUid.values()) {
				UserInfo u = a.info.build();
				if ((q.getSex() == 0 || q.getSex() == u.getSex()) && (q.getAge() == 0 || q.getAge() == u.getAge())
						&& (q.getArea() == 0 || q.getArea() == u.getArea())
						&& (q.getIcon() == 0 || q.getIcon() == u.getIcon())
						&& skip-- <= 0 && r.getUserInfosCount() < PAGE_SIZE)
					r.addUserInfos(shown(a));
			}
			c.send(CMD_CONDITION_QUERY, r.build());
		} else if (cmd == CMD_FRIEND_LIST) {
			c.send(CMD_FRIEND_LIST, FriendsID.newBuilder().setHead(ack(1, 0, head(me))).addAllIds(me.friends).build());
		} else if (cmd == CMD_USER_ADD || cmd == CMD_USER_DEL || cmd == CMD_MSG_SEND) {
			TransMsg m = TransMsg.parseFrom(body);
			MsgRecord rec = m.getMsgRecord();
			Account dest = byUid.get(rec.getDestUid());
			BussinessHead.Builder h = head(me).setMsgid(rec.getMsgId());
			if (dest == null) {
				c.send(cmd, ack(cmd == CMD_MSG_SEND ? 501 : 0, 1003, h));
				return;
			}
			if (rec.getType() == 5 && rec.getContentType() == 2) { // a request agreed
				me.friends.add(rec.getDestUid());
				dest.friends.add(me.info.getUid());
			} else if (cmd == CMD_USER_DEL) {
				me.friends.remove(rec.getDestUid());
				dest.friends.remove(me.info.getUid());
			}
			TransMsg out = TransMsg.newBuilder().setHead(head(me).setMsgid(rec.getMsgId()))
					.setMsgRecord(rec.toBuilder().setSrcUid(me.info.getUid())).build();
			dest.held.add(out);
			if (dest.conn != null)
				dest.conn.send(CMD_MSG_RECEIVE, out);
			c.send(cmd, ack(1, 0, h));
		} else if (cmd == CMD_MSG_ACK) {
			String msgId = MsgRecord.parseFrom(body).getMsgId();
			for (int i = me.held.size() - 1; i >= 0; i--) {
				if (me.held.get(i).getMsgRecord().getMsgId().equals(msgId))
					me.held.remove(i);
			}
		} else if (cmd == CMD_LOGOUT) {
			c.send(CMD_LOGOUT, ack(1, 0, head(me)));
			goOffline(c);
		}
	}

	/** The account of c leaves: its online friends are told. */
	private void goOffline(Conn c) {
		Account a = c.account;
		c.account = null;
		if (a == null || a.conn != c)
			return;
		a.conn = null;
		for (int fid : a.friends) {
			Account f = byUid.get(fid);
			if (f.conn != null)
				f.conn.send(CMD_USER_OFFLINE, TransMsgUserOffline.newBuilder()
						.setHead(head(f).setSubCmd(1).setMsgid(UUID.randomUUID().toString()))
						.setOfflineUid(a.info.getUid()).build());
		}
	}
}
