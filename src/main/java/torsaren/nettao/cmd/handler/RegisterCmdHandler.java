/*
 * Handles the server's reply to a user registration and reports it as a "usr_register" broadcast
 * limited to the service's package. handleCommand parses the body as a CommonAck. A sub-command of
 * exactly 1 records the new uid and user name on NetService and also places them in the intent.
 * Any other value sends rsp_state 0 with the ack's error code. The remaining interface hooks do
 * nothing.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.ProCommon;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler;
import torsaren.nettao.pkg.NetPkg;

/**
 * 注册用户
 * 
 */
public class RegisterCmdHandler implements ICmdHandler {

	private int cmd;

	private NetService netService;

	public RegisterCmdHandler(int cmd, NetService netService) {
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
		return this.cmd;
	}

	@Override
	public int handleCommand(NetSocketHandler ns, NetPkg pkg) {

		byte[] body = pkg.getPkgData();

		try {
			ProCommon.CommonAck ack = ProCommon.CommonAck.parseFrom(body);
			ProCommon.BussinessHead head = ack.getHead();

			Intent i = new Intent("usr_register");

			int subCmd = head.getSubCmd();
			// Only 1 counts as success here; 0, 2 and every other sub-command are treated as
			// failure.
			if (subCmd == 1) {// 成功
				// 设置用户的uid，username

				netService.setRegisteredUser(head.getUid(), head.getUname());
				// The uid and user name are stored on the service first, then copied into the
				// broadcast as "uid" and "account_username".
				i.putExtra("uid", head.getUid());
				i.putExtra("account_username", head.getUname());

				i.putExtra("rsp_state", 1);

				Log.d("RegisterCmdHandler", "Succ");

			} else {
				i.putExtra("rsp_state", 0);
				i.putExtra("err_code", ack.getErrCode());

				Log.d("RegisterCmdHandler", "fail");
			}

			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);

		} catch (Exception e) {
			// This catches any Exception, not only parse failures. If setRegisteredUser throws,
			// the try block is abandoned and this branch sends an rsp_state 0 broadcast with no
			// error code.
			e.printStackTrace();

			Intent i = new Intent("usr_register");
			i.putExtra("rsp_state", 0);
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);

			Log.d("RegisterCmdHandler", "InvalidProtocolBufferException");
		}

		// Returns 0 whatever the outcome; the result reaches the rest of the app only through the
		// broadcast.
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
