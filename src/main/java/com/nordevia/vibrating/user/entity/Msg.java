/*
 * Holds one message record: the constructor fixes id, receiver, sender, group, type, content type
 * and content, while times, send state, state, sender name and a byte form of the content are set
 * afterwards. MsgStore.saveMsg writes id, sender, receiver, type, content type, content, send
 * time, send state and state; it does not write groupID, srcUName, receiveTime or contentInstruct.
 */
package com.nordevia.vibrating.user.entity;

/**
 * A message record. type: 3 text, 4 file, 5 friend operation, 6 invitation; contentType refines it.
 * sendState: 1 sending, 2 sent or received.
 */
public class Msg {
	private String msgID;
	private int destUID;
	private int srcUID;
	private int groupID;
	private int type;
	private int contentType;
	private String content;
	private byte[] contentInstruct;
	private String srcUName;
	private long sendTime;
	private long receiveTime;
	/**
	 * MsgStore.updateSendState changes the stored value, matching rows by msg_id.
	 */
	private int sendState;
	private int state;

	/**
	 * The argument order puts destUID before srcUID; swapping the two reverses the stored
	 * direction.
	 */
	public Msg(String msgID, int destUID, int srcUID, int groupID, int type, int contentType, String content) {
		this.msgID = msgID;
		this.destUID = destUID;
		this.srcUID = srcUID;
		this.groupID = groupID;
		this.type = type;
		this.contentType = contentType;
		this.content = content;
	}

	public String getMsgID() {
		return msgID;
	}

	public int getDestUID() {
		return destUID;
	}

	public int getSrcUID() {
		return srcUID;
	}

	public int getType() {
		return type;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentInstruct(byte[] contentInstruct) {
		this.contentInstruct = contentInstruct;
	}

	public String getSrcUName() {
		return srcUName;
	}

	public void setSrcUName(String srcUName) {
		this.srcUName = srcUName;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Prints sender to receiver and type over contentType; a message made by saveTextMsg from
		// 7 to 9 with content type 0 prints Msg[null 7->9 type 3/0].
		return "Msg[" + msgID + " " + srcUID + "->" + destUID + " type " + type + "/" + contentType + "]";
	}
}
