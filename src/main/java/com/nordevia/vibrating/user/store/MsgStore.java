/*
 * Keeps the messaging data in the SQLite file msg.db at version 1 and creates the five tables when
 * that file is first made. Reads go through query, which binds every argument as a string and
 * leaves closing the cursor to the caller. Writes use ContentValues with insert, replace or the
 * single-column update helper. Users and friends are replaced whole by primary key, while friend
 * operations, messages and files are appended with autoincrement ids.
 */
package com.nordevia.vibrating.user.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordevia.vibrating.file.FileEntity;
import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.FriendOp;
import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The messaging store on SQLite: users, friends, friend operations, messages and files.
 */
public class MsgStore extends SQLiteOpenHelper {

	/**
	 * Each entry is a table name with its columns, run after CREATE TABLE in onCreate; friends are
	 * keyed on the pair uid and fid, so an owner holds each friend once.
	 */
	private static final String[] TABLES = {
			"users (uid INTEGER PRIMARY KEY, name TEXT, nick TEXT, pwd TEXT, guest INTEGER, sex INTEGER,"
					+ " age INTEGER, area INTEGER, job INTEGER, icon INTEGER)",
			"friends (uid INTEGER, fid INTEGER, name TEXT, nick TEXT, icon INTEGER, msg_count INTEGER,"
					+ " is_add INTEGER, PRIMARY KEY (uid, fid))",
			"friend_ops (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, uid INTEGER, fid INTEGER,"
					+ " type INTEGER, content TEXT, fname TEXT, send_time INTEGER, state INTEGER,"
					+ " is_get_info INTEGER, show INTEGER)",
			"msgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, src INTEGER, dest INTEGER, type INTEGER,"
					+ " content_type INTEGER, content TEXT, send_time INTEGER, send_state INTEGER, state INTEGER)",
			"files (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, fid INTEGER, msg_id TEXT, url TEXT,"
					+ " path TEXT, name TEXT, type INTEGER, action INTEGER)" };

	public MsgStore(Context context) {
		// At version 1 onCreate builds the tables; raising the number makes SQLiteOpenHelper call
		// onUpgrade on an existing file instead.
		super(context, "msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES)
			db.execSQL("CREATE TABLE " + table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each value is converted with String.valueOf, so ints and longs bind as text and a null
	 * becomes the string "null"; no values give an empty array.
	 */
	private static String[] args(Object... values) {
		String[] a = new String[values.length];
		for (int i = 0; i < a.length; i++)
			a[i] = String.valueOf(values[i]);
		return a;
	}

	/**
	 * Sets one column on every row matching where, storing the value's text: state 2 is written as
	 * "2", which the INTEGER column converts back to 2. A null where updates all rows.
	 */
	private void update(String table, String column, Object value, String where, Object... whereArgs) {
		ContentValues cv = new ContentValues();
		cv.put(column, String.valueOf(value));
		getWritableDatabase().update(table, cv, where, args(whereArgs));
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	private Cursor query(String sql, Object... selectionArgs) {
		return getReadableDatabase().rawQuery(sql, args(selectionArgs));
	}

	public User getUser(int uid) {
		// The SELECT's column order fixes the indexes read below, 0 for uid up to 9 for icon.
		Cursor c = query("SELECT uid, name, nick, pwd, guest, sex, age, area, job, icon FROM users WHERE uid = ?", uid);
		try {
			// With no row for uid the result is null; the finally block closes the cursor on both
			// paths.
			if (!c.moveToFirst())
				return null;
			User u = new User(c.getInt(0), c.getString(1));
			u.setNickName(c.getString(2));
			u.setPwd(c.getString(3));
			u.setIsGuest(c.getInt(4));
			u.setSex(c.getInt(5));
			u.setAge(c.getInt(6));
			u.setArea(c.getInt(7));
			u.setJob(c.getInt(8));
			u.setIcon(c.getInt(9));
			return u;
		} finally {
			c.close();
		}
	}

	public void saveUser(User u) {
		ContentValues cv = new ContentValues();
		cv.put("uid", u.getUid());
		cv.put("name", u.getName());
		cv.put("nick", u.getNickName());
		cv.put("pwd", u.getPwd());
		cv.put("guest", u.getIsGuest());
		cv.put("sex", u.getSex());
		cv.put("age", u.getAge());
		cv.put("area", u.getArea());
		cv.put("job", u.getJob());
		cv.put("icon", u.getIcon());
		// replace inserts or overwrites the row with the same uid, so saving twice keeps one row.
		getWritableDatabase().replace("users", null, cv);
	}

	/**
	 * Changes only name, pwd and guest on the row for uid; with no such row nothing changes.
	 */
	public void updateAccount(int uid, String name, String pwd, int isGuest) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("pwd", pwd);
		cv.put("guest", isGuest);
		getWritableDatabase().update("users", cv, "uid = ?", args(uid));
	}

	public List<Friend> getFriends(int uid) {
		List<Friend> list = new ArrayList<Friend>();
		// uid is not selected but set on each Friend from the argument; with no matching rows the
		// list is empty.
		Cursor c = query("SELECT fid, name, nick, icon, msg_count, is_add FROM friends WHERE uid = ?", uid);
		while (c.moveToNext()) {
			Friend f = new Friend();
			f.setMyId(uid);
			f.setFid(c.getInt(0));
			f.setName(c.getString(1));
			f.setNickName(c.getString(2));
			f.setIcon(c.getInt(3));
			f.setMsgCount(c.getInt(4));
			f.setIsAdd(c.getInt(5));
			list.add(f);
		}
		c.close();
		return list;
	}

	public void saveFriend(Friend f) {
		ContentValues cv = new ContentValues();
		cv.put("uid", f.getUid());
		cv.put("fid", f.getFid());
		cv.put("name", f.getName());
		cv.put("nick", f.getNickName());
		cv.put("icon", f.getIcon());
		cv.put("msg_count", f.getMsgCount());
		cv.put("is_add", f.getIsAdd());
		// Overwrites the row keyed by uid and fid, so msg_count and is_add take the values in f.
		getWritableDatabase().replace("friends", null, cv);
	}

	public void updateFriendAdd(int uid, int fid, int isAdd) {
		update("friends", "is_add", isAdd, "uid = ? AND fid = ?", uid, fid);
	}

	/**
	 * The parameters arrive as fid, uid but are bound as uid, fid to match the where clause.
	 */
	public void updateMsgCount(int fid, int uid, int count) {
		update("friends", "msg_count", count, "uid = ? AND fid = ?", uid, fid);
	}

	/** Returns the new row's id, or -1. */
	public long saveFriendOp(FriendOp op) {
		ContentValues cv = new ContentValues();
		cv.put("msg_id", op.getMsgId());
		cv.put("uid", op.getUid());
		cv.put("fid", op.getFid());
		cv.put("type", op.getType());
		cv.put("content", op.getContent());
		cv.put("fname", op.getfName());
		cv.put("send_time", op.getSendTime());
		cv.put("state", op.getState());
		cv.put("is_get_info", op.getIsGetInfo());
		cv.put("show", op.getShow());
		// Each call adds a row, even for a msg_id already stored; op's own _id is not written,
		// because the table assigns one.
		return getWritableDatabase().insert("friend_ops", null, cv);
	}

	private List<FriendOp> friendOps(String where, Object... whereArgs) {
		List<FriendOp> list = new ArrayList<FriendOp>();
		// where is pasted into the SQL text while its values bind through whereArgs; rows come
		// back newest first by send_time.
		Cursor c = query("SELECT _id, msg_id, uid, fid, type, content, fname, send_time, state, is_get_info, show"
				+ " FROM friend_ops " + where + " ORDER BY send_time DESC", whereArgs);
		while (c.moveToNext()) {
			FriendOp op = new FriendOp(c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getString(5));
			op.set_id(c.getLong(0));
			op.setfName(c.getString(6));
			op.setSendTime(c.getLong(7));
			op.setState(c.getInt(8));
			op.setIsGetInfo(c.getInt(9));
			op.setShow(c.getInt(10));
			list.add(op);
		}
		c.close();
		return list;
	}

	public List<FriendOp> getFriendOps(int uid) {
		return friendOps("WHERE uid = ?", uid);
	}

	/** The friend requests received, newest first. */
	public List<FriendOp> queryNewUsers() {
		// There is no uid filter, so rows of every owner whose is_get_info is 1 come back.
		return friendOps("WHERE is_get_info = 1");
	}

	public void updateFriendOpState(long id, int state) {
		update("friend_ops", "state", state, "_id = ?", id);
	}

	public void updateFriendOpGetInfo(long id, int isGetInfo) {
		update("friend_ops", "is_get_info", isGetInfo, "_id = ?", id);
	}

	/** Marks as shown (show) the requests of uid whose sender's info is known (isGetInfo). */
	public void updateFriendOpShow(int uid, int isGetInfo, int show) {
		// For example, (7, 1, 1) sets show to 1 on user 7's rows whose is_get_info is 1.
		update("friend_ops", "show", show, "uid = ? AND is_get_info = ?", uid, isGetInfo);
	}

	/** Marks every friend request as shown. */
	public void updateState(int show) {
		update("friend_ops", "show", show, null);
	}

	public void deleteFriendOp(long id) {
		// -1, the id of a record never saved, matches no row.
		getWritableDatabase().delete("friend_ops", "_id = ?", args(id));
	}

	public boolean saveMsg(Msg msg) {
		ContentValues cv = new ContentValues();
		cv.put("msg_id", msg.getMsgID());
		cv.put("src", msg.getSrcUID());
		cv.put("dest", msg.getDestUID());
		cv.put("type", msg.getType());
		cv.put("content_type", msg.getContentType());
		cv.put("content", msg.getContent());
		cv.put("send_time", msg.getSendTime());
		cv.put("send_state", msg.getSendState());
		cv.put("state", msg.getState());
		// insert returns -1 on failure instead of throwing, so failure shows up as false.
		return getWritableDatabase().insert("msgs", null, cv) != -1;
	}

	/** A text message made here, such as a notice. */
	public boolean saveTextMsg(int src, int dest, int contentType, String content) {
		// Builds a type 3 message with no msg_id, group 0 and the current time; its send_state and
		// state stay 0.
		Msg msg = new Msg(null, dest, src, 0, 3, contentType, content);
		msg.setSendTime(System.currentTimeMillis());
		return saveMsg(msg);
	}

	public void updateSendState(String msgId, int sendState) {
		// msg_id is not unique in msgs, so every row carrying it changes.
		update("msgs", "send_state", sendState, "msg_id = ?", msgId);
	}

	public void saveFile(FileEntity file) {
		ContentValues cv = new ContentValues();
		cv.put("uid", file.getUid());
		cv.put("fid", file.getFid());
		cv.put("msg_id", file.getMsgId());
		cv.put("url", file.getHttpUrl());
		cv.put("path", file.getFilePath());
		cv.put("name", file.getFileName());
		cv.put("type", file.getType());
		cv.put("action", file.getAction());
		getWritableDatabase().insert("files", null, cv);
	}
}
