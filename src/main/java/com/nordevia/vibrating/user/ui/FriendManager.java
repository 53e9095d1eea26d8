/*
 * Keeps the signed-in user's friends, friend operations (requests) and unread counts in memory,
 * mirrors changes into MsgStore, and tells screens about them with broadcasts sent through
 * NetService. An incoming op goes through handleFriendOp or processFriendOp. If the friend's
 * profile is already in friendMap, the op lands in acceptedOps. If not, it waits in pendingOps
 * while requestUserInfo fetches the profile, and updateFriendInfo later moves it across. friendIds
 * decides which fetched profiles become list entries, and accept, confirm, reject and remove
 * change op states and list membership. The lists start empty until loadFriendData or
 * reloadUserData is run for a uid.
 */
package com.nordevia.vibrating.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.FriendOp;
import com.nordevia.vibrating.user.entity.User;
import com.nordevia.vibrating.user.store.MsgStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendManager {
	//朋友操作未读消息数
	private int totalPendingCount = 0;
	//未读消息数[指朋友操作]
	private int pendingCount;
	//消息存储
	private MsgStore userStore;
	//网络服务
	private NetService netService;
	//是否正在更新数据
	private boolean syncing;
	/**
	 * Maps fid to a message count. updateFriendInfo copies the count into each Friend it rebuilds.
	 * loadFriendData fills it with the stored counts, and OfflineMsgListener adds to them.
	 */
	private HashMap msgCounts ;
	
	//申请添加朋友
	public static final String ACTION_usr_add = "usr_add";
	
	//当前用户信息
	private User currentUser;
	//好友列表 
	private List friends;
	//好友Map
	private Map friendMap;
	//当前用户的好友操作
	private LinkedList acceptedOps;
	//待拉取信息的好友操作列表
	private LinkedList pendingOps;
	//好友Id
	private Set friendIds ;
	/**
	 * Default shared preferences: the constructor reads account_id and account_username from here,
	 * and updateAccount writes them back together with the password and guest flag.
	 */
	private SharedPreferences prefs;
	
	//已登录
	final static int LoginState_login = 1;
	//未登录
	final static int LoginState_nologin = 0;
	//正在切换用户登录
	final static int LoginState_switch_user = 2;
	/**
	 * 0未登录（刚进来时是未登录的），1表示已经登录，2正在切换用户
	 */
	private int loginState = LoginState_nologin;
	/**
	 * friListUp is sent after the friends list changes and friendOpUp after an op's state changes;
	 * msgNumUp and inviFinish are not sent by this class.
	 */
	public static final String ACTION_friListUp = "friListUp";
	public static final String ACTION_msgNumUp = "msgNumUp";
	public static final String ACTION_friendOpUp = "friendOpUp";
	public static final String ACTION_inviFinish = "inviFinish";
	
	/**
	 * 初始化好友信息
	 * @param service
	 * @param messageStore
	 */
	@SuppressLint("UseSparseArrays") 
	public FriendManager(NetService service, MsgStore messageStore) {
		netService = service;
		userStore = messageStore;
		friends = new ArrayList();
		friendMap = new HashMap();
		this.friendSnapshot = new ArrayList();
		acceptedOps = new LinkedList();
		pendingOps = new LinkedList();
		friendIds = new HashSet();
		
	 
		msgCounts = new HashMap();
		prefs = PreferenceManager.getDefaultSharedPreferences(service);
		String username = this.prefs.getString("account_username", "").trim();
		int uid = this.prefs.getInt("account_id", 0);
		//当前有登录用户
		if(uid>0){//有用户
			currentUser = userStore.getUser(uid);
			loginState = LoginState_login;
		}else{//未登录
			loginState = LoginState_nologin;
		}
		// When nobody is logged in, or the saved id has no stored user, a bare User is built from
		// the saved id and name, so currentUser is never null once the constructor returns.
		if (currentUser == null)
			this.currentUser = new User(uid, username);
	}

	
	/**
	 * 如果此朋友不存在则加入friends
	 * @param friend
	 */
	private void addFriendIfAbsent(Friend friend) {
		boolean found = false;
		// Linear scan that compares by fid rather than by object, so a different Friend instance
		// with the same id still counts as present.
		for (Iterator iterator = friends.iterator(); iterator.hasNext();) {
			Friend cur = (Friend) iterator.next();
			if (friend.getFid() == cur.getFid()) {
				found = true;
				break;
			}
		}
		if (!found) {
			friends.add(friend);
		}
	}

	/**
	 * Marks the op with this opId as accepted (state 1) in memory and in the store, then adds the
	 * friend. fid goes into friendIds first, so when the profile is not yet known, the later
	 * updateFriendInfo reply creates the list entry; in that case this returns null.
	 */
	public Friend acceptFriend(long opId, int fid) {
		friendIds.add(fid);
		for (Iterator iterator = acceptedOps.iterator(); iterator.hasNext();) {
			FriendOp op = (FriendOp) iterator.next();
			if (opId == op.get_id()) {
				op.setState(1);
				//保存此朋友操作的状态
				userStore.updateFriendOpState(opId, 1);
				netService.sendBroadcast(new Intent(ACTION_friendOpUp)); // 刷新好友操作界面
				break;
			}
		}
		Friend cur = (Friend) friendMap.get(fid);
		if (cur == null) {
			// 获得未登记的朋友的信息
			netService.requestUserInfo(fid, null);
		} else {
			cur.setIsAdd(1);
			userStore.updateFriendAdd(currentUser.getUid(), fid, 1);
			addFriendIfAbsent(cur);
			netService.sendBroadcast(new Intent(ACTION_friListUp));
		}
		return cur;
	}

	/**
	 * Returns the live map, so counts added by callers are the ones updateFriendInfo later copies
	 * into rebuilt friends.
	 */
	public HashMap getMsgCounts() {
		return msgCounts;
	}
	/**
	 * 重新加载指定用户的好友和好友操作
	 * @param uid
	 */
	public void reloadUserData(int uid) {
		// Unlike loadFriendData, this keeps only friends whose isAdd is 1 and leaves friendMap,
		// pendingOps and msgCounts as they were.
		friends.clear();
		friendIds.clear();
		acceptedOps.clear();
		for (Iterator iterator = userStore.getFriends(uid).iterator(); iterator.hasNext();) {
			Friend friend = (Friend) iterator.next();
			if (friend.getIsAdd() == 1)
				friends.add(friend);
		}
		acceptedOps.addAll(userStore.getFriendOps(uid));
		// friendIds is rebuilt from the filtered list, so afterwards it holds exactly the added
		// friends' ids.
		for (int i = 0, size = friends.size(); i < size; i++) {
			Friend friend = (Friend) friends.get(i);
			friendIds.add(friend.getFid());
		}
		Log.d("NET", "userChanged friendList.size()" + friends.size());
	}
	/**
	 * 切换用户
	 * @param uid
	 * @param username
	 */
	public void switchUser(int uid, String username) {
		pendingCount = 0;
		loginState = LoginState_switch_user;
		// syncing stays true until finishSync is called.
		syncing = true;
		reloadUserData(uid);
		//获取已保存的用户
		User user = userStore.getUser(uid);
		if (user == null) { // 这个用户是新的
			//跟服务器发送查询新用户的信息
			netService.requestUserInfo(uid, username);
		} else {
			currentUser = user;
		}
		// For a user not yet in the store, these setters act on the previous user object, which
		// carries the new id and name until the requested info arrives.
		currentUser.setUid(uid);
		currentUser.setName(username);
	}
	/**
	 * 保存用户Account
	 * @param uid
	 * @param username
	 * @param password
	 * @param isGuest
	 */
	public void saveUserAccount(int uid, String username, String password, int isGuest) {
		loginState = LoginState_login; // 已经登录
		reloadUserData(uid);
		// A different name gets a fresh User, so fields of the previous account are not carried
		// over; the same name reuses the existing object.
		if (currentUser != null && !username.equals(currentUser.getName())) {
			this.currentUser = new User();
		}
		currentUser.setUid(uid);
		currentUser.setName(username);
		currentUser.setNickName(username);
		currentUser.setPwd(password);
		currentUser.setIsGuest(isGuest);
		//保存数据
		userStore.saveUser(currentUser);
	}
	/**
	 * 删除朋友操作
	 * @param opId
	 */
	public void removeFriendOp(long opId) {
		//遍历所有
		for (int i = 0; i < acceptedOps.size(); i++) {
			FriendOp op = (FriendOp) acceptedOps.get(i);
			if (op.get_id() == opId) {
				acceptedOps.remove(i);
			}
		}
		//删除此朋友操作
		userStore.deleteFriendOp(opId);
	}

	/**
	 * A fid missing from friendMap gives a null friend, which sends the op down the pending path
	 * of processFriendOp.
	 */
	public void handleFriendOp(FriendOp friendOp) {
		Friend friend = (Friend) friendMap.get(friendOp.getFid());
		processFriendOp(friendOp, friend);
	}
	/**
	 * 处理朋友操作FriendOp
	 * @param friendOp
	 * @param friend
	 */
	public void processFriendOp(FriendOp friendOp, Friend friend) {
		if (friendOp == null){
			return;
		}
		
		// The flag is set before saving, so the stored row already records whether the profile was
		// known.
		if (friend != null){
			friendOp.setIsGetInfo(1);
		}
		//保存朋友操作，返回其id
		long opId = userStore.saveFriendOp(friendOp);
		// A negative id from saveFriendOp means the op was not saved; it is then dropped with
		// nothing queued or broadcast.
		if (opId >= 0L) {
			friendOp.set_id(opId);
			if (friend == null){ // 不再friendMap，这里friend为null，则加入未获得信息的friendOp列表
				netService.requestUserInfo(friendOp.getFid(), null);
				// 保存到第一的位置
				pendingOps.addFirst(friendOp);
			} else {//
				userStore.saveFriend(friend);
				//放入好友Map、操作Id
				friendMap.put(friend.getFid(), friend);
				acceptedOps.addFirst(friendOp);
				pendingCount++;
				totalPendingCount++;
				Intent intent = new Intent(ACTION_usr_add);
				intent.putExtra("friendOp", friendOp);
				intent.putExtra("rsp_state", 1);
				// Sent as an ordered broadcast so a receiver can stop it; UserListFriendReceiver
				// calls abortBroadcast for this action.
				netService.sendOrderedBroadcast(intent, null);
			}
		}
	}
	/**
	 * 设置当前用户
	 * @param currentUser
	 */
	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
	
	private List friendSnapshot;
	
	//设置好友id
	public void setFriendIds(List newFriendIds) {
		// Replaces the id set and asks the server for each profile; because every id is now in the
		// set, each reply through updateFriendInfo rebuilds that friend's list entry.
		friendIds.clear();
		friendIds.addAll(newFriendIds);
		for (Iterator iterator = newFriendIds.iterator(); iterator.hasNext();) {
			Integer fid = (Integer) iterator.next();
			friendIds.add(fid);
			netService.requestUserInfo(fid, null);
		}
	}
	/**
	 * 获取总消息tips数
	 * @return 包括朋友操作和朋友消息
	 */
	public int getTotalMsgCount() {
		// Only friends in the list are counted, not other friendMap entries. Example: pendingCount
		// 2 and friends with message counts 3 and 0 give 5.
		int totalMsgCount = pendingCount;
		for (Iterator iterator = friends.iterator(); iterator.hasNext();) {
			Friend friend = (Friend) iterator.next();
			totalMsgCount += friend.getMsgCount();
		}

		return totalMsgCount;
	}

	
	/**
	 * 加载所有朋友
	 * @param uid
	 */
	public void loadFriendData(int uid) {
		// Every stored friend goes into friendMap and msgCounts, but only those with isAdd 1 join
		// the list.
		friends.clear();
		friendMap.clear();
		for (Iterator iterator = userStore.getFriends(uid).iterator(); iterator.hasNext();) {
			Friend friend = (Friend) iterator.next();
			if (friend.getIsAdd() == 1){
				addFriendIfAbsent(friend);
			}
			//放入Friend Map中
			friendMap.put(friend.getFid(), friend);
			msgCounts.put(friend.getFid(), friend.getMsgCount());
		}
		// 处理好友操作操作
		acceptedOps.clear();
		pendingOps.clear();
		for (Iterator iterator = userStore.getFriendOps(uid).iterator(); iterator.hasNext();) {
			FriendOp friendOp = (FriendOp) iterator.next();
			if (friendOp.getIsGetInfo() == 1) {
				acceptedOps.add(friendOp);
				if (friendOp.getShow() == 0) {
					pendingCount++;
					totalPendingCount++;
				}
				continue;
			}
			pendingOps.add(friendOp);
		}

	}
	/**
	 * 更新用户的数据
	 * @param fid
	 * @param name
	 * @param pwd
	 * @param isGuest
	 */
	public void updateAccount(int fid, String name, String pwd, int isGuest) {
		// Only acts when fid is the current user's id; for any other id nothing changes.
		if (currentUser.getUid() == fid) {
			currentUser.setName(name);
			currentUser.setPwd(pwd);
			userStore.updateAccount(fid, name, pwd, isGuest);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("account_id", fid);
			editor.putString("account_username", name);
			editor.putString("account_password", pwd);
			editor.putInt("account_guest", isGuest);
			// commit writes synchronously and returns whether the write succeeded.
			editor.commit();
		}
	}
	
	/**
	 * 更新好友的信息
	 * @param friendUser 朋友信息
	 */
	public void updateFriendInfo(User friendUser) {
		if (friendUser != null) {
			// Each pending op from this user becomes accepted. The Friend is saved and mapped, the
			// op's get-info flag is set in memory and in the store, the op is moved to
			// acceptedOps, counted as unread and announced.
			for (Iterator iterator = pendingOps.iterator(); iterator.hasNext();) {
				FriendOp friendOp = (FriendOp) iterator.next();
				if (friendUser.getUid() == friendOp.getFid()) {
					Friend friend = new Friend( currentUser.getUid(), friendUser);
					userStore.saveFriend(friend);
					friendOp.setIsGetInfo(1);
					userStore.updateFriendOpGetInfo(friendOp.get_id(), 1);
					friendMap.put(friend.getFid(), friend);
					// Removing through the iterator lets the op leave pendingOps during the loop
					// without a ConcurrentModificationException.
					iterator.remove();
					acceptedOps.add(friendOp);
					pendingCount++;
					totalPendingCount++;
					Log.d("friendRequest", "updateFriendInfo friendOp.getFid() : "+friendOp.getFid()+", friendOp.getfName()"+friendOp.getfName());
					Intent intent = new Intent(ACTION_usr_add);
					intent.putExtra("friendOp", friendOp);
					intent.putExtra("rsp_state", 1);
					netService.sendOrderedBroadcast(intent, null);
				}
			}
			// Only ids in friendIds become list entries. Any entry with this fid is replaced by a
			// new Friend, stored as added, carrying the cached message count.
			if (friendIds.contains(friendUser.getUid())) {
				Friend friend = new Friend(currentUser.getUid(), friendUser);
				friend.setIsAdd(1);
				Integer curMsgCount = (Integer) msgCounts.get(friend.getFid());
				if (curMsgCount != null)
					friend.setMsgCount(curMsgCount);
				// The k-- after a removal keeps k on the slot the next element shifted into. For
				// example, with friends [A(5), B(7), C(5)] and fid 5: A is removed and k returns
				// to 0, B is kept and k moves to 1, C is removed, and the loop ends with [B].
				int k = 0;
				do {
					if (k >= friends.size())
						break;
					Friend cur = (Friend) friends.get(k);
					if (cur.getFid() == friendUser.getUid()) {
						friends.remove(k);
						k--;
					}
					k++;
				} while (true);
				// The rebuilt entry is appended at the end, so list order changes on every
				// refresh.
				friends.add(friend);
				userStore.saveFriend(friend);
				netService.sendBroadcast(new Intent(ACTION_friListUp));
			}
		}
	}

	public int getLoginState() {
		return loginState;
	}

	/**
	 * 接收请求，发请求回去
	 * @param fid
	 * @return
	 */
	public Friend confirmFriend(int fid) {
		// Works like acceptFriend but matches the first op by fid and sends the reply to the
		// server through replyFriendOp instead of writing the op state to the store.
		friendIds.add(fid);
		for (Iterator iterator = acceptedOps.iterator(); iterator.hasNext();) {
			FriendOp op = (FriendOp) iterator.next();
			if (fid == op.getFid()) {
				op.setState(1);
				//朋友操作需要确认
				netService.replyFriendOp(op.get_id(), 1);
				netService.sendBroadcast(new Intent(ACTION_friendOpUp)); //刷新好友操作界面
				break;
			}
		}
		Friend cur = (Friend) friendMap.get(fid);
		if (cur == null) {
			 //获得未登记的朋友的信息
			netService.requestUserInfo(fid, null);
		} else {
			cur.setIsAdd(1);
			userStore.updateFriendAdd(currentUser.getUid(), fid, 1);
			addFriendIfAbsent(cur);
			netService.sendBroadcast(new Intent(ACTION_friListUp));
		}
		return cur;
	}

	/**
	 * Marks the first op from fid as rejected (state 2) and replies to the server. List membership
	 * is untouched, and friListUp is sent even when no op matched.
	 */
	public void rejectFriendOp(int fid) {
		for (Iterator iterator = acceptedOps.iterator(); iterator.hasNext();) {
			FriendOp op = (FriendOp) iterator.next();
			if (fid == op.getFid()) {
				op.setState(2);
				netService.replyFriendOp(op.get_id(), 2);
				netService.sendBroadcast(new Intent(ACTION_friendOpUp));
				break;
			}
		}
		netService.sendBroadcast(new Intent(ACTION_friListUp));
	}

	/**
	 * syncing is set only by switchUser and cleared only by finishSync.
	 */
	public boolean isSyncing() {
		return syncing;
	}
	
	public void finishSync() {
		syncing = false;
	}

	/**
	 * 删除好友
	 * @param friendId
	 * @return
	 */
	public boolean removeFriend(int friendId) {
		// The id leaves friendIds first, so a profile reply arriving later does not put the friend
		// back in the list through updateFriendInfo.
		friendIds.remove(friendId);
		boolean result = false;
		for (int i = 0; i < friends.size(); i++) {
			Friend fri = (Friend) friends.get(i);
			if (fri.getFid() == friendId) {//找到要删除的好友
				fri.setIsAdd(0);
				//在存储中标记该朋友已被删除
				userStore.updateFriendAdd(currentUser.getUid(), friendId, 0);
				friends.remove(i);
				result = true;
				netService.sendBroadcast(new Intent(ACTION_friListUp));
			}
		}
		// True when an entry with this id was found and marked removed.
		return result;
	}

	/**
	 * 朋友操作未读数量
	 * @return
	 */
	public int getUnreadCount() {
		return pendingCount;
	}

	/**
	 * Only this session's unread count is taken off the total. The store update is keyed by
	 * currentUser's uid rather than the argument.
	 */
	public void clearUnreadCount(int uid) {
		//朋友操作未读数量清零
		totalPendingCount -= pendingCount;
		pendingCount = 0;
		//把通知更新为已显示
		userStore.updateFriendOpShow(currentUser.getUid(), 1, 1);
	}

	public User getCurrentUser() {
		return currentUser;
	}

	/**
	 * These getters return the live collections, not copies; UserListFriendReceiver copies
	 * getFriends into its own list before sorting it.
	 */
	public List getFriends() {
		return friends;
	}

	public Map getFriendMap() {
		return friendMap;
	}

	public LinkedList getAcceptedOps() {
		return acceptedOps;
	}

	public Set getFriendIds() {
		return friendIds;
	}

	 
}
