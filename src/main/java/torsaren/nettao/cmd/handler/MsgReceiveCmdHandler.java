/*
 * Decodes each incoming packet as a TransMsg and routes its MsgRecord. Type 5 records with content
 * types 1 to 4 are friend operations: 1 saves a FriendOp, 2 and 3 send ordered broadcasts
 * (usr_agree_add, usr_ref_add), and 4 broadcasts usr_del. Each of these acks the record and
 * returns. Other records become a Msg that is offered to the registered listeners in list order
 * until one returns true. Type 3 messages are first saved through MsgStore and are offered only if
 * the save succeeds. Listeners are kept one per tag, appended or placed first.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.store.MsgStore;
import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.FriendOp;
import com.nordevia.vibrating.user.entity.Message.TransMsg;
import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.ProCommon.BussinessHead;
import com.nordevia.vibrating.user.entity.ProCommon.MsgRecord;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler.CallBack;
import torsaren.nettao.pkg.NetPkg;
import torsaren.nettao.pkg.PkgHead;

public class MsgReceiveCmdHandler implements ICmdHandler {
	/**
	 * getTag identifies a listener for replacement on registration; onReceiveMsg returning true
	 * stops the message from reaching later listeners.
	 */
	public interface IReceiveMsgListener {
		String getTag();

		boolean onReceiveMsg(Msg msg);
	}

	/**
	 * Order matters: listeners nearer the front get the message first and can consume it.
	 */
	private volatile List listeners;
	/**
	 * Incremented on every register call, including calls with a null listener; only used in log
	 * lines.
	 */
	private int count = 0;
	private int cmd;
	private NetService netService;

	@Override
	public int getCmd() {
		return this.cmd;
	}

	public MsgReceiveCmdHandler(int cmd, NetService netService) {
		this.cmd = cmd;
		this.netService = netService;
		this.listeners = Collections.synchronizedList(new LinkedList());
	}

	@Override
	public void onSocketClose(NetSocketHandler socket) {

	}

	@Override
	public void onSocketConnect(NetSocketHandler socket) {

	}

	@Override
	public void onSocketException(NetSocketHandler socket, ExceptionEvent exception) {

	}

	@Override
	public void onWriteComplete(NetSocketHandler socket, long writeCount) {

	}

	@Override
	public void setCallback(CallBack callBack) {

	}

	@Override
	public void init(NetSocketHandler socket) {

	}

	@Override
	public void setTag(Object tag) {

	}

	/**
	 * Returns a copy, so listeners added or removed while a message is being dispatched do not
	 * change the iteration in progress.
	 */
	private List getListeners() {
		List sListeners = new ArrayList();
		synchronized (this.netService) {
			sListeners.addAll(this.listeners);
		}
		return sListeners;
	}

	@Override
	public int handleCommand(NetSocketHandler socket, NetPkg pkg) {
		try {
			PkgHead pHead = pkg.getPkgHead();
			TransMsg transMsg = TransMsg.parseFrom(pkg
					.getPkgData());
			BussinessHead bHead = transMsg.getHead();
			MsgRecord msgRecord = transMsg.getMsgRecord();
			// Only content types 1 to 4 of type 5 take this branch; a type 5 record with any other
			// content type falls through to the general message path below.
			if ((msgRecord.getType() == 5)
					&& ((msgRecord.getContentType() == 1)
							|| (msgRecord.getContentType() == 2)
							|| (msgRecord.getContentType() == 3) || (msgRecord
							.getContentType() == 4))) {
				Intent dataIntent;
				switch (msgRecord.getContentType()) {
				case 1:
					try {
						FriendOp friendOp = new FriendOp(
								msgRecord.getMsgId(), msgRecord
										.getDestUid(), msgRecord
										.getSrcUid(), msgRecord.getType(),
								msgRecord.getContent()
										.toString("UTF-8"));
						friendOp.setfName(bHead.getUname());
						friendOp.setSendTime(pHead.getTime());
						this.netService.saveFriendOp(friendOp);
						Log.d("friendRequest",
								"handleCommand friendOp.getFid() : "
										+ friendOp.getFid()
										+ ", friendOp.getfName()"
										+ friendOp.getfName());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Acked even when UTF-8 decoding failed and no FriendOp was saved.
					this.netService.ackMsgRecord(msgRecord);
					return 0;
				case 2:
					Log.i("NET", "Agree add friend req from : "
							+ bHead.getUname());
					dataIntent = new Intent("usr_agree_add");
					dataIntent.putExtra("fid", msgRecord.getSrcUid());
					dataIntent.putExtra("rsp_state", 1);
					// Sent as an ordered broadcast, so receivers run in priority order and any of
					// them can abort it.
					this.netService.sendOrderedBroadcast(dataIntent, null);

					this.netService.ackMsgRecord(msgRecord);
					return 0;
				case 3:
					Friend friend = new Friend();
					friend.setFid(msgRecord.getSrcUid());
					friend.setName(bHead.getUname());
					friend.setMyId(msgRecord.getDestUid());

					dataIntent = new Intent("usr_ref_add");
					dataIntent.putExtra("friend", friend);
					dataIntent.putExtra("rsp_state", 1);
					this.netService.sendOrderedBroadcast(dataIntent, null);

					this.netService.ackMsgRecord(msgRecord);
					return 0;
				case 4:
					dataIntent = new Intent("usr_del");
					dataIntent.putExtra("fid", msgRecord.getSrcUid());
					dataIntent.putExtra("rsp_state", 1);

					// Unlike cases 2 and 3, deletion uses a normal broadcast, which receivers
					// cannot abort.
					this.netService.sendBroadcast(dataIntent);
					this.netService.ackMsgRecord(msgRecord);
					return 0;
				}

			}

			try {
				Msg msg;
				// For type 6, content type 6 keeps the text (the same UTF-8 string the constructor
				// got), while any other content type also stores the raw bytes through
				// setContentInstruct.
				if (msgRecord.getType() == 6) {
					msg = new Msg(msgRecord.getMsgId(), msgRecord.getDestUid(),
							msgRecord.getSrcUid(), msgRecord.getGroupId(),
							msgRecord.getType(), msgRecord.getContentType(),
							msgRecord.getContent().toString("UTF-8"));
					if (msgRecord.getContentType() == 6) {
						msg.setContent(msgRecord.getContent().toString("UTF-8"));
					} else {
						msg.setContentInstruct(msgRecord.getContent().toByteArray());
					}
				} else {
					msg = new Msg(msgRecord.getMsgId(), msgRecord.getDestUid(),
							msgRecord.getSrcUid(), msgRecord.getGroupId(),
							msgRecord.getType(), msgRecord.getContentType(),
							msgRecord.getContent().toString("UTF-8"));
				}
				Log.i("NET", msg.toString());
				msg.setSrcUName(bHead.getUname());
				msg.setSendTime(pHead.getTime());
				msg.setReceiveTime(bHead.getTime());
				// Every received message is given send state 2 before dispatch.
				msg.setSendState(2);

				// hand the message to the listeners until one consumes it
				if (msgRecord.getType() != 3) {
					// Holding the list's lock during dispatch blocks registerListener and
					// removeListener until listeners return; the type 3 path dispatches without
					// this lock.
					synchronized (this.listeners) {
						for (Object item : getListeners()) {
							IReceiveMsgListener listener = (IReceiveMsgListener) item;
							if (listener != null && listener.onReceiveMsg(msg)) {
								break;
							}
						}
					}
				} else if (new MsgStore(this.netService).saveMsg(msg)) {
					for (Object item : getListeners()) {
						IReceiveMsgListener listener = (IReceiveMsgListener) item;
						if (listener != null && listener.onReceiveMsg(msg)) {
							break;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (transMsg != null) {
				// The ack follows dispatch and is also sent when UTF-8 decoding failed; a parse
				// failure skips both dispatch and ack.
				this.netService.ackMsgRecord(msgRecord);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Removes by equals and leaves count unchanged; a listener that is not present only logs a
	 * failure.
	 */
	public void removeListener(IReceiveMsgListener listener) {
		Log.i("TTT", "Remove msg receiver: " + this.count + ", start...");

		synchronized (this.listeners) {
			if (this.listeners.remove(listener))
				Log.i("TTT", "Remove msg receiver: " + this.count
						+ ", success...");
			else
				Log.i("TTT", "Remove msg receiver: " + this.count + ", fail...");
		}
	}

	public void registerListener(IReceiveMsgListener listener) {
		this.count += 1;
		Log.i("NET", "Register msg receiver: " + this.count + ", start...");

		if (listener != null) {
			synchronized (this.listeners) {
				Iterator itListeners = this.listeners.iterator();
				while (itListeners.hasNext()) {
					IReceiveMsgListener ilsn = (IReceiveMsgListener) itListeners
							.next();
					// A listener with the same tag replaces the older one, so each tag appears at
					// most once; tags are compared with equals. Example: registering two listeners
					// tagged "chat" leaves only the second.
					if (listener.getTag().equals(ilsn.getTag())) {
						itListeners.remove();
					}

				}

				// Appended at the end, so it is offered messages after every listener already
				// present.
				this.listeners.add(listener);
			}
			Log.i("NET", "Register msg receiver: " + this.count + ", stop...");
		}
	}

	public void registerFirstListener(IReceiveMsgListener listener) {
		this.count += 1;
		Log.i("TTT", "Register first msg receiver: " + this.count + ", start...");

		if (listener != null) {
			synchronized (this.listeners) {
				Iterator itListeners = this.listeners.iterator();
				while (itListeners.hasNext()) {
					IReceiveMsgListener ilsn = (IReceiveMsgListener) itListeners
							.next();
					if (listener.getTag().equals(ilsn.getTag())) {
						itListeners.remove();
					}
				}

				// Inserted at index 0, so it is offered each message first and can consume it
				// before any other listener.
				this.listeners.add(0, listener);
			}
			Log.i("NET", "Register first msg receiver: " + this.count + ", stop...");
		}
	}
}
