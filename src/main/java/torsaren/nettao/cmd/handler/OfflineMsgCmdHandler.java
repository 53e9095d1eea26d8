/*
 * Turns each offline message package into a Msg, lets listeners claim it, and acks it to the
 * server. handleCommand parses the body as a TransMsg and copies the record's ids, type and UTF-8
 * content. It takes the head's uname as the source name and the head's time as the receive time,
 * takes the send time from the package head, and sets send state 2. A type 3 record is saved first
 * and reaches listeners only if saving succeeds. Listeners are asked in registration order until
 * one returns true.
 */
package torsaren.nettao.cmd.handler;

import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.Message.TransMsg;
import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.ProCommon.BussinessHead;
import com.nordevia.vibrating.user.entity.ProCommon.MsgRecord;
import com.nordevia.vibrating.user.store.MsgStore;
import com.google.protobuf.InvalidProtocolBufferException;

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

/**
 * The records the server held while the user was away, sent one by one at login. Each becomes a
 * Msg offered to the listeners (type 3 saved first), then is acked.
 */
public class OfflineMsgCmdHandler implements ICmdHandler {

	public interface IOfflineMsgListener {
		String getTag();

		boolean onReceiveOffMsg(Msg msg);
	}

	/**
	 * Raw list of IOfflineMsgListener in a synchronized wrapper, so going through it needs its
	 * lock or a copy, as both methods below do.
	 */
	private List listeners = Collections.synchronizedList(new LinkedList());
	private int cmd;
	private NetService netService;

	public OfflineMsgCmdHandler(int cmd, NetService netService) {
		this.cmd = cmd;
		this.netService = netService;
	}

	@Override
	public int getCmd() {
		return cmd;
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

	@Override
	public int handleCommand(NetSocketHandler socket, NetPkg pkg) {
		try {
			TransMsg transMsg = TransMsg.parseFrom(pkg.getPkgData());
			BussinessHead bHead = transMsg.getHead();
			MsgRecord msgRecord = transMsg.getMsgRecord();
			Msg msg = new Msg(msgRecord.getMsgId(), msgRecord.getDestUid(),
					msgRecord.getSrcUid(), msgRecord.getGroupId(),
					msgRecord.getType(), msgRecord.getContentType(),
					msgRecord.getContent().toStringUtf8());
			Log.i("NET", "Offline " + msg);
			msg.setSrcUName(bHead.getUname());
			msg.setSendTime(pkg.getPkgHead().getTime());
			msg.setReceiveTime(bHead.getTime());
			msg.setSendState(2);
			// Short-circuit: saveMsg runs only for type 3, and a type 3 record that fails to save
			// is offered to no listener, though it is still acked below.
			if (msgRecord.getType() != 3 || new MsgStore(netService).saveMsg(msg)) {
				// A copy, so a listener can register another during delivery without a
				// ConcurrentModificationException.
				for (Object item : new ArrayList(listeners)) {
					// true means the listener took the message, and later listeners do not see it.
					if (((IOfflineMsgListener) item).onReceiveOffMsg(msg))
						break;
				}
			}
			// Runs for every record that parsed, whether or not a listener took it.
			netService.ackMsgRecord(msgRecord);
		} catch (InvalidProtocolBufferException e) {
			// A body that fails to parse is only printed and never acked.
			e.printStackTrace();
		}
		return 0;
	}

	/** A listener whose tag equals the new one is replaced. */
	public void registerListener(IOfflineMsgListener listener) {
		// The whole replacement runs under the list's lock, so no delivery copy can see both the
		// old listener and the new one.
		synchronized (listeners) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				// The new listener's tag must not be null; with equal tags only the newest
				// listener remains, at the end of the list.
				if (listener.getTag().equals(((IOfflineMsgListener) it.next()).getTag()))
					it.remove();
			}
			listeners.add(listener);
		}
	}
}
