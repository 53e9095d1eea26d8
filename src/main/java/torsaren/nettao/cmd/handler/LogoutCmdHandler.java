/*
 * Decodes a logout reply as CommonAck and broadcasts usr_logout through the NetService. A head
 * sub-command of 1 logs the user name and sends rsp_state 1. Any other value sends rsp_state 0
 * with the error code, and a packet that fails to parse sends rsp_state 0 alone. No session state
 * is touched here, and handleCommand returns 0 in every case.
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

public class LogoutCmdHandler implements ICmdHandler {
	private int cmd;
	private NetService netService;
	
	@Override
	public int getCmd() {
		return cmd;
	}

	public LogoutCmdHandler(int cmd, NetService netService) {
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
		CommonAck common;
		try {
			common = CommonAck
					.parseFrom(msg);
			BussinessHead head = common.getHead();
			Intent intent = new Intent("usr_logout");
			if (head.getSubCmd() == 1) {

				Log.i("NET", "User logout. name:" + head.getUname());

				intent.putExtra("rsp_state", 1);
			} else {
				intent.putExtra("rsp_state", 0);
				// The error code travels under the key errorCode here, whereas the login handler
				// uses err_code, so receivers must read the key that matches the action.
				intent.putExtra("errorCode", common.getErrCode());
			}

			this.netService.sendBroadcast(intent);
		} catch (InvalidProtocolBufferException e) {
			// Parse failures still broadcast, so receivers get one usr_logout per packet, but
			// without errorCode.
			e.printStackTrace();
			Intent intent = new Intent("usr_logout");
			intent.putExtra("rsp_state", 0);
			this.netService.sendBroadcast(intent);
			Log.e("III", "User register rsp error. RegisterCmdHandler");
		}
		return 0;
	}

}
