/*
 * Turns the server's acknowledgement of a delete-user request into a "usr_del" broadcast that only
 * this app's package receives. handleCommand parses a CommonAck and treats sub-command 1 as
 * success and every other value as failure. On failure it attaches the ack's error code as
 * "errorCode". The lifecycle, callback and tag hooks are empty, so each call works only from the
 * package it is given.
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

public class UsrDelCmdHandler implements ICmdHandler {
	private int cmd;
	private NetService netService;

	public UsrDelCmdHandler(int cmd, NetService netService) {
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

	@Override
	public int handleCommand(NetSocketHandler ns, NetPkg pkg) {
		byte[] body = pkg.getPkgData();
		Intent i;
		try {
			ProCommon.CommonAck ack = ProCommon.CommonAck.parseFrom(body);
			ProCommon.BussinessHead head = ack.getHead();
			i = new Intent("usr_del");
			// An exact match on 1 is required; for example, 2 or 0 both report rsp_state 0 along
			// with the ack's error code.
			if (head.getSubCmd() == 1) {
				i.putExtra("rsp_state", 1);
			} else {
				i.putExtra("rsp_state", 0);
				i.putExtra("errorCode", ack.getErrCode());
			}
			// The package is set so the broadcast reaches only receivers within this app.
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();

			// A parse failure still sends "usr_del" with rsp_state 0 but without "errorCode", so
			// listeners waiting on this action are always answered.
			i = new Intent("usr_del");
			i.putExtra("rsp_state", 0);
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
			Log.e("III", "User register rsp error. RegisterCmdHandler");
		}
		// Always 0, whether the delete succeeded, failed or could not be parsed.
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
