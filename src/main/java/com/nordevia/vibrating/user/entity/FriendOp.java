/*
 * Holds one friend operation as a row of MsgStore's friend_ops table and as a Parcelable. The
 * constructor fixes msgId, uid, fid, type and content, which have no setters. State, fName, send
 * time and the info and shown flags are set afterwards. The parcel writes the long id, msgId, six
 * ints in one array, then content, fName and send time, and CREATOR reads them back in that order.
 */
package com.nordevia.vibrating.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend request that fid (named fName) sent to uid. state: 0 open, 1 accepted, 2 rejected;
 * isGetInfo 1 once fid's info is known; show 1 once seen.
 */
public class FriendOp implements Parcelable {
	/**
	 * -1 marks a record without a row yet; set_id takes the id the table assigns, and
	 * deleteFriendOp and the update methods find rows by it.
	 */
	private long _id = -1;
	private String msgId;
	private int uid;
	private int fid;
	private int type;
	private String content;
	private String fName = "";
	private long sendTime;
	private int state;
	private int isGetInfo;
	private int show;

	public FriendOp(String msgId, int uid, int fid, int type, String content) {
		this.msgId = msgId;
		this.uid = uid;
		this.fid = fid;
		this.type = type;
		this.content = content;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getUid() {
		return uid;
	}

	public int getFid() {
		return fid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIsGetInfo() {
		return isGetInfo;
	}

	public void setIsGetInfo(int isGetInfo) {
		this.isGetInfo = isGetInfo;
	}

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(_id);
		out.writeString(msgId);
		// The array order uid, fid, type, state, isGetInfo, show is what CREATOR indexes as 0 to
		// 5.
		out.writeIntArray(new int[] { uid, fid, type, state, isGetInfo, show });
		out.writeString(content);
		out.writeString(fName);
		out.writeLong(sendTime);
	}

	public static final Parcelable.Creator<FriendOp> CREATOR = new Parcelable.Creator<FriendOp>() {
		public FriendOp createFromParcel(Parcel in) {
			long id = in.readLong();
			String msgId = in.readString();
			int[] v = in.createIntArray();
			// Content is passed as null here and read below, after the array, because it was
			// written after the array.
			FriendOp op = new FriendOp(msgId, v[0], v[1], v[2], null);
			op._id = id;
			op.state = v[3];
			op.isGetInfo = v[4];
			op.show = v[5];
			op.content = in.readString();
			op.fName = in.readString();
			op.sendTime = in.readLong();
			return op;
		}

		public FriendOp[] newArray(int size) {
			return new FriendOp[size];
		}
	};
}
