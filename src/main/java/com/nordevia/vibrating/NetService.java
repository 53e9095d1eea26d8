package com.nordevia.vibrating;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.nordevia.vibrating.file.FileEntity;
import com.nordevia.vibrating.file.FileService;
import com.nordevia.vibrating.file.FileUtil;
import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.FriendOp;
import com.nordevia.vibrating.user.entity.Message.TransMsg;
import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.ProCommon.BussinessHead;
import com.nordevia.vibrating.user.entity.ProCommon.MsgRecord;
import com.nordevia.vibrating.user.entity.User;
import com.nordevia.vibrating.user.entity.UserRel.SearchUserReq;
import com.nordevia.vibrating.user.entity.UserRel.UserInfo;
import com.nordevia.vibrating.user.store.MsgStore;
import com.nordevia.vibrating.user.ui.FriendManager;

import java.util.Set;
import java.util.UUID;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler;
import torsaren.nettao.cmd.handler.FriendListCmdHandler;
import torsaren.nettao.cmd.handler.LoginCmdHandler;
import torsaren.nettao.cmd.handler.LogoutCmdHandler;
import torsaren.nettao.cmd.handler.MsgReceiveCmdHandler;
import torsaren.nettao.cmd.handler.MsgSendCmdHandler;
import torsaren.nettao.cmd.handler.OfflineMsgCmdHandler;
import torsaren.nettao.cmd.handler.RegisterCmdHandler;
import torsaren.nettao.cmd.handler.UserConditionQueryCmdHandler;
import torsaren.nettao.cmd.handler.UserEditCmdHandler;
import torsaren.nettao.cmd.handler.UserOfflineCmdHandler;
import torsaren.nettao.cmd.handler.UsrAddCmdHandler;
import torsaren.nettao.cmd.handler.UsrDelCmdHandler;
import torsaren.nettao.cmd.handler.UsrQueryCmdHandler;
import torsaren.nettao.pkg.NetPkg;

/**
 * The messaging hub: owns the socket to the server (host and port from the settings server_host and
 * server_port), the user cache, the store and the file downloader, and sends the requests.
 */
public class NetService extends Service implements SampleCmdHandler.CallBack, FileService.DownCallBack {

	/** Command numbers, shared with the server. */
	public static final int CMD_CONNECT = 0, CMD_LOGIN = 1, CMD_LOGOUT = 2, CMD_REGISTER = 3, CMD_USER_EDIT = 4,
			CMD_USER_QUERY = 5, CMD_CONDITION_QUERY = 6, CMD_FRIEND_LIST = 7, CMD_USER_ADD = 8, CMD_USER_DEL = 9,
			CMD_MSG_SEND = 10, CMD_MSG_RECEIVE = 11, CMD_OFFLINE_MSG = 12, CMD_USER_OFFLINE = 13, CMD_MSG_ACK = 14;

	private static NetService instance;

	public FriendManager userCache;
	public MsgStore dbManager;
	public FileService fileManager;
	public Set<Integer> friendIds;

	private NetSocketHandler socket;
	private SharedPreferences prefs;
	private BroadcastReceiver responseReceiver;
	private String registerPwd;
	private int registerGuest;

	public class LocalBinder extends Binder {
		public NetService getService() {
			return NetService.this;
		}
	}

	/** The running service, for the screens. */
	public static NetService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dbManager = new MsgStore(this);
		userCache = new FriendManager(this, dbManager);
		friendIds = userCache.getFriendIds();
		fileManager = new FileService();

		socket = new NetSocketHandler(prefs.getString("server_host", "127.0.0.1"), prefs.getInt("server_port", 9090));
		MsgReceiveCmdHandler msgHandler = new MsgReceiveCmdHandler(CMD_MSG_RECEIVE, this);
		msgHandler.registerListener(new ReceiveMsgListener(this));
		OfflineMsgCmdHandler offlineHandler = new OfflineMsgCmdHandler(CMD_OFFLINE_MSG, this);
		offlineHandler.registerListener(new OfflineMsgListener(this));
		ICmdHandler[] handlers = { new SampleCmdHandler(CMD_CONNECT, this), new LoginCmdHandler(CMD_LOGIN, this),
				new LogoutCmdHandler(CMD_LOGOUT, this), new RegisterCmdHandler(CMD_REGISTER, this),
				new UserEditCmdHandler(CMD_USER_EDIT, this), new UsrQueryCmdHandler(CMD_USER_QUERY, this),
				new UserConditionQueryCmdHandler(CMD_CONDITION_QUERY, this),
				new FriendListCmdHandler(CMD_FRIEND_LIST, this), new UsrAddCmdHandler(CMD_USER_ADD, this),
				new UsrDelCmdHandler(CMD_USER_DEL, this), new MsgSendCmdHandler(CMD_MSG_SEND, this), msgHandler,
				offlineHandler, new UserOfflineCmdHandler(CMD_USER_OFFLINE, this) };
		for (ICmdHandler h : handlers)
			socket.registerHandler(h);

		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "fri_list", "usr_query", "usr_agree_add", "usr_ref_add", "usr_del" })
			filter.addAction(action);
		responseReceiver = new UserResponseReceiver(this);
		registerReceiver(responseReceiver, filter);

		Intent alarm = new Intent("com.nordevia.vibrating.alarmReceiver").setClass(this, AlarmReceiver.class);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 60000L, 60000L,
				PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_IMMUTABLE));
		socket.connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		socket.connect();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(responseReceiver);
		socket.close();
		instance = null;
		super.onDestroy();
	}

	/** Connected: log in with the saved account, or register a guest when there is none. */
	@Override
	public void onCallBack(NetSocketHandler s, NetPkg pkg) {
		if (prefs.getInt("account_id", 0) > 0) {
			login(prefs.getString("account_username", ""), prefs.getString("account_password", ""));
		} else {
			register("", UUID.randomUUID().toString().substring(0, 8), "", 1);
		}
	}

	@Override
	public void onClose(NetSocketHandler s) {
		resetSession();
	}

	private void send(int cmd, com.google.protobuf.MessageLite body) {
		send(cmd, body.toByteArray());
	}

	private void send(int cmd, byte[] body) {
		socket.send(new NetPkg(cmd, body));
	}

	private BussinessHead head() {
		User me = userCache.getCurrentUser();
		return BussinessHead.newBuilder().setUid(me.getUid()).setUname(me.getName())
				.setSessionid(prefs.getString("session_id", "")).setTime(System.currentTimeMillis()).build();
	}

	private void login(String username, String password) {
		send(CMD_LOGIN, UserInfo.newBuilder().setUname(username).setPasswd(password).build());
	}

	public void register(String username, String password, String nickName, int isGuest) {
		registerPwd = password;
		registerGuest = isGuest;
		send(CMD_REGISTER, UserInfo.newBuilder().setUname(username).setPasswd(password).setNickName(nickName)
				.setIsGuest(isGuest).build());
	}

	/** The server registered the account asked for by register: it becomes the current one. */
	public void setRegisteredUser(int uid, String username) {
		userCache.saveUserAccount(uid, username, registerPwd, registerGuest);
		login(username, registerPwd);
	}

	/** Edits the current account: its profile, or its name and password (an upgrade). */
	public void updateUser(UserInfo info) {
		send(CMD_USER_EDIT, info);
	}

	public void requestUserInfo(int uid, String username) {
		send(CMD_USER_QUERY, UserInfo.newBuilder().setUid(uid).build());
	}

	/** Searches users by the fields of cond that are not 0, page by page. */
	public void queryUsers(UserInfo cond, int page) {
		send(CMD_CONDITION_QUERY, SearchUserReq.newBuilder().setCond(cond).setPage(page).build());
	}

	public void resetSession() {
		prefs.edit().remove("session_id").commit();
	}

	public void saveSession(int uid, String username, String sessionid) {
		Log.i("NET", "Session of " + uid + " " + username);
		prefs.edit().putString("session_id", sessionid).commit();
	}

	public void onLogin(int uid) {
		userCache.loadFriendData(uid);
		send(CMD_FRIEND_LIST, head());
	}

	/** A new message from the current user to fid, not yet sent. */
	public Msg newMsg(int fid, int type, int contentType, String content) {
		Msg msg = new Msg(UUID.randomUUID().toString(), fid, userCache.getCurrentUser().getUid(), 0, type,
				contentType, content);
		msg.setSendTime(System.currentTimeMillis());
		return msg;
	}

	private void sendRecord(int cmd, Msg msg) {
		MsgRecord record = MsgRecord.newBuilder().setMsgId(msg.getMsgID()).setSrcUid(msg.getSrcUID())
				.setDestUid(msg.getDestUID()).setType(msg.getType()).setContentType(msg.getContentType())
				.setContent(ByteString.copyFromUtf8(msg.getContent())).build();
		send(cmd, TransMsg.newBuilder().setHead(head().toBuilder().setMsgid(msg.getMsgID())).setMsgRecord(record)
				.build());
	}

	/** Sends and stores a message; msg_send_suc answers with its msgId. */
	public void sendMsg(Msg msg) {
		msg.setSendState(1);
		dbManager.saveMsg(msg);
		sendRecord(CMD_MSG_SEND, msg);
	}

	public void addFriend(int fid) {
		sendRecord(CMD_USER_ADD, newMsg(fid, 5, 1, ""));
	}

	public void deleteFriend(int fid) {
		sendRecord(CMD_USER_DEL, newMsg(fid, 5, 4, ""));
	}

	/** Answers a friend request: state 1 agrees, 2 refuses. */
	public void replyFriendOp(long opId, int state) {
		for (Object item : userCache.getAcceptedOps()) {
			FriendOp op = (FriendOp) item;
			if (op.get_id() == opId) {
				dbManager.updateFriendOpState(opId, state);
				sendMsg(newMsg(op.getFid(), 5, state + 1, ""));
			}
		}
	}

	public void saveFriendOp(FriendOp op) {
		userCache.handleFriendOp(op);
	}

	/** Tells the server the record arrived, so it stops holding it. */
	public void ackMsgRecord(MsgRecord record) {
		send(CMD_MSG_ACK, record);
	}

	public void updateMsgState(String msgId, int sendState) {
		dbManager.updateSendState(msgId, sendState);
	}

	public Friend findFriend(int fid) {
		for (Object item : userCache.getFriends()) {
			if (((Friend) item).getFid() == fid)
				return (Friend) item;
		}
		return null;
	}

	/** Stores a friend's new info; false when user is no friend. */
	public boolean updateFriend(User user) {
		Friend friend = findFriend(user.getUid());
		if (friend != null)
			dbManager.saveFriend(friend);
		return friend != null;
	}

	public void showMsgNotification(Friend friend, int textId) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("msg", getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent("com.nordevia.vibrating.new_msg")
				.setClassName(this, "com.nordevia.vibrating.fuction.ui.MainActivity").putExtra("mwhat", 1)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Notification n = new Notification.Builder(this, "msg").setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(friend.getName()).setContentText(getString(textId, friend.getName()))
				.setContentIntent(PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		nm.notify(friend.getFid(), n);
	}

	public FileService getFileService() {
		return fileManager;
	}

	public static String getFileName(int type, String username, String friendName) {
		return friendName + "_" + username + "_" + System.currentTimeMillis() + "." + type;
	}

	public static String getFriendFilePath(Friend friend) {
		return FileUtil.getAppFolderPath() + friend.getUid() + "/" + friend.getFid() + "/";
	}

	@Override
	public void onProgress(FileEntity file, long done, long total) {
	}

	@Override
	public void onSuccess(FileEntity file) {
		Log.i("NET", "Downloaded " + file.getFilePath());
	}

	@Override
	public void onFail(FileEntity file, Exception e) {
		Log.w("NET", "Download failed " + file.getHttpUrl(), e);
	}

	/** Logs out; the socket closes once the server has answered. */
	public void shutdown() {
		send(CMD_LOGOUT, head());
		socket.close();
	}
}
