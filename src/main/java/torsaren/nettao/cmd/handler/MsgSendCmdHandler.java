/*
 * Turns the server's acknowledgement of a sent message into a "msg_send_suc" broadcast that only
 * this app's package receives. handleCommand parses the package body as a CommonAck, reads its
 * head, and decides success or failure from the head's sub-command. It also updates the stored
 * message state through NetService before broadcasting. The lifecycle and callback hooks are
 * empty, so the handler keeps only the command number and service it was built with.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.ProCommon;
import com.google.protobuf.InvalidProtocolBufferException;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler;
import torsaren.nettao.pkg.NetPkg;

/**
 * 发送消息
 * 
 */
public class MsgSendCmdHandler implements ICmdHandler {

	/**
	 * Command number this handler answers to, handed back unchanged by getCmd.
	 */
	private int cmd;
	private NetService netService;

	public MsgSendCmdHandler(int cmd, NetService netService) {
		this.cmd = cmd;
		this.netService = netService;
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
		return cmd;
	}

	/**
	 * Always returns 0. Receivers learn the outcome only from "rsp_state": 1 means success, and 0
	 * means a server-side failure or a body that could not be parsed.
	 */
	@Override
	public int handleCommand(NetSocketHandler ns, NetPkg pkg) {
		byte[] body = pkg.getPkgData();
		try {
			ProCommon.CommonAck ack = ProCommon.CommonAck.parseFrom(body);
			ProCommon.BussinessHead head = ack.getHead();

			Intent i = new Intent("msg_send_suc");
			i.putExtra("msgId", head.getMsgid());

			// Sub-commands below 500 count as success. For example, 499 gives rsp_state 1, while
			// 500 gives rsp_state 0 and adds the ack's error code.
			if (head.getSubCmd() < 500) {
				Log.i("NET", "Send msg success. id: " + head.getMsgid());
				i.putExtra("rsp_state", 1);
			} else {
				Log.i("NET", "Send msg fail. id: " + head.getMsgid()
						+ ", errorCode: " + ack.getErrCode() + " , subCmd: "
						+ head.getSubCmd());
				i.putExtra("rsp_state", 0);
				i.putExtra("err_code", ack.getErrCode());
			}
			i.putExtra("subcmd", head.getSubCmd());
			// Runs for success and failure alike, passing 2 for the message id taken from the
			// head, and it happens before the broadcast is sent.
			netService.updateMsgState(head.getMsgid(), 2);
			// Setting the package limits delivery of the broadcast to receivers in this app.
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();

			// A body that fails to parse still produces the same action with rsp_state 0. It
			// carries no msgId, so receivers cannot tie it to a message, and updateMsgState is not
			// called.
			Intent i = new Intent("msg_send_suc");
			i.putExtra("rsp_state", 0);
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
			Log.e("III", "User register rsp error. RegisterCmdHandler");
		}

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
