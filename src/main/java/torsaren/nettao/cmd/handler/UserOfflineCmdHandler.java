/*
 * Handles a server notice that a user has gone offline and forwards it as a "usr_offline"
 * broadcast within the service's package. handleCommand parses a TransMsgUserOffline and takes the
 * message id and sub-command from its head. It adds the offline uid only for sub-command 1. Before
 * broadcasting, it updates the message state through NetService, the same step the message-send
 * handler takes.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.Message;
import com.nordevia.vibrating.user.entity.ProCommon;
import com.google.protobuf.InvalidProtocolBufferException;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler;
import torsaren.nettao.pkg.NetPkg;

/**
 * 用户下线命令
 * 
 */
public class UserOfflineCmdHandler implements ICmdHandler {

	private int cmd;
	private NetService netService;

	public UserOfflineCmdHandler(int cmd, NetService netservice) {
		this.cmd = cmd;
		this.netService = netservice;
	}

	@Override
	public void init(NetSocketHandler netSocketHandler) {
	}

	@Override
	public void setCallback(SampleCmdHandler.CallBack callback) {
	}

	@Override
	public void setTag(Object param) {
	}

	@Override
	public int getCmd() {
		return this.cmd;
	}

	@Override
	public int handleCommand(NetSocketHandler ns, NetPkg pkg) {

		byte[] body = pkg.getPkgData();
		try {
			Message.TransMsgUserOffline msg = Message.TransMsgUserOffline.parseFrom(body);
			ProCommon.BussinessHead head = msg.getHead();

			Intent i = new Intent("usr_offline");
			i.putExtra("msgId", head.getMsgid());

			// For any sub-command other than 1, the intent carries msgId and subcmd but no "uid".
			if (head.getSubCmd() == 1) {
				Log.w("NET", "User offline. ID: " + msg.getOfflineUid());
				i.putExtra("uid", msg.getOfflineUid());
			}
			i.putExtra("subcmd", head.getSubCmd());
			// Passes 2 as the state for the message id from the head, whatever the sub-command is.
			netService.updateMsgState(head.getMsgid(), 2);
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);

		} catch (InvalidProtocolBufferException e) {
			// A body that fails to parse only prints the stack trace. No broadcast is sent and no
			// message state is updated, so receivers hear nothing at all.
			e.printStackTrace();

		}

		// Returns 0 on both paths.
		return 0;
	}

	@Override
	public void onSocketConnect(NetSocketHandler netSocketHandler) {
	}

	@Override
	public void onSocketClose(NetSocketHandler netSocketHandler) {
	}

	@Override
	public void onWriteComplete(NetSocketHandler netSocketHandler,
			long writtenAmount) {
	}

	@Override
	public void onSocketException(NetSocketHandler netSocketHandler, ExceptionEvent e) {
	}

}
