/*
 * Decodes a login reply as CommonAck and broadcasts usr_login through the NetService. On a head
 * sub-command of 1 it resets the session, saves the uid, user name and session id, and calls
 * onLogin with the uid. It then broadcasts rsp_state 1 with the uid. Any other sub-command
 * broadcasts rsp_state 0 with err_code, and a parse failure broadcasts rsp_state 0 without
 * err_code. The other callbacks are empty, and handleCommand returns 0 every time.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.ProCommon.BussinessHead;
import com.nordevia.vibrating.user.entity.ProCommon.CommonAck;
import com.google.protobuf.InvalidProtocolBufferException;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler.CallBack;
import torsaren.nettao.pkg.NetPkg;

public class LoginCmdHandler implements ICmdHandler {
	private int cmd;
	private NetService netService;
	
	@Override
	public int getCmd() {
		return cmd;
	}

	public LoginCmdHandler(int cmd, NetService netService) {
		this.cmd = cmd;
		this.netService = netService;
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
		byte[] msg = pkg.getPkgData();
		try {
			CommonAck rspn = CommonAck
					.parseFrom(msg);
			BussinessHead head = rspn.getHead();
			Intent intent = new Intent("usr_login");

			if (head.getSubCmd() == 1) {

				// Reset, save and onLogin all finish before the broadcast is sent, so usr_login
				// receivers run after the new session is stored.
				this.netService.resetSession();

				this.netService.saveSession(head.getUid(),
						head.getUname(), head.getSessionid());
				this.netService.onLogin(head.getUid());

				intent.putExtra("rsp_state", 1);
				intent.putExtra("uid", head.getUid());
			} else {
				intent.putExtra("rsp_state", 0);
				intent.putExtra("err_code", rspn.getErrCode());
			}
			this.netService.sendBroadcast(intent);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			Intent intent = new Intent("usr_login");
			intent.putExtra("rsp_state", 0);
			this.netService.sendBroadcast(intent);

			Log.e("III", "User register rsp error. RegisterCmdHandler");
		}
		return 0;
	}

}
