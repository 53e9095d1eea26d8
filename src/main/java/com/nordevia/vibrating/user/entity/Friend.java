/*
 * Holds one friend of a user for the friend list and carries it between components as a
 * Parcelable. The constructor from User copies the friend's id, names and icon and stamps them
 * with the owner's id, while msgCount and isAdd start at 0 and are set or counted up later.
 * MsgStore stores and reads these fields in its friends table.
 */
package com.nordevia.vibrating.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend of the user uid (myId): the friend's id, names and icon, the unread message count and
 * whether the friendship stands (isAdd 1).
 */
public class Friend implements Parcelable {
	private int uid;
	private int fid;
	/**
	 * Names default to empty, so a Friend built with no arguments has non-null names until a
	 * setter or the parcel replaces them.
	 */
	private String name = "";
	private String nickName = "";
	private int icon;
	private int msgCount;
	private int isAdd;

	public Friend() {
	}

	public Friend(int myId, User user) {
		uid = myId;
		fid = user.getUid();
		name = user.getName();
		nickName = user.getNickName();
		icon = user.getIcon();
	}

	public int getUid() {
		return uid;
	}

	/**
	 * Sets uid, the owner's id that getUid returns; the friend's own id is fid.
	 */
	public void setMyId(int myId) {
		this.uid = myId;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	/**
	 * Adds one unread message; only setMsgCount lowers or resets the count.
	 */
	public void msgCountAdd() {
		msgCount++;
	}

	public int getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The array order and then name and nickName must match exactly what CREATOR reads back.
		out.writeIntArray(new int[] { uid, fid, icon, msgCount, isAdd });
		out.writeString(name);
		out.writeString(nickName);
	}

	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		public Friend createFromParcel(Parcel in) {
			Friend f = new Friend();
			// The indexes follow writeToParcel's array: uid, fid, icon, msgCount, isAdd.
			int[] v = in.createIntArray();
			f.uid = v[0];
			f.fid = v[1];
			f.icon = v[2];
			f.msgCount = v[3];
			f.isAdd = v[4];
			f.name = in.readString();
			f.nickName = in.readString();
			return f;
		}

		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};
}
