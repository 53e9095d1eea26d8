/*
 * Reports the outcome of a profile edit as a "usr_update" broadcast limited to the service's
 * package. handleCommand parses a CommonAck, copies its sub-command into both "u_edit_type" and
 * "subcmd", and decides success from that same value. A body that cannot be parsed still produces
 * a "usr_update" broadcast, marked as failed.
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
 * 编辑用户资料
 * 
 */
public class UserEditCmdHandler implements ICmdHandler {

	private int cmd;
	private NetService netService;

	public UserEditCmdHandler(int cmd, NetService netService) {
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
		try {
			ProCommon.CommonAck ack = ProCommon.CommonAck.parseFrom(body);
			ProCommon.BussinessHead head = ack.getHead();

			Intent i = new Intent("usr_update");
			// The same sub-command is stored under two keys, so receivers that read either key get
			// the identical value.
			i.putExtra("u_edit_type", head.getSubCmd());
			i.putExtra("subcmd", head.getSubCmd());

			// Sub-commands 1 and 2 both count as success. For example, 3 yields rsp_state 0 plus
			// "err_code" taken from the ack.
			if (head.getSubCmd() == 1 || head.getSubCmd() == 2) {
				// The head's user name is used only in the log lines and is never put in the
				// intent.
				Log.i("NET", "User edit success. name:" + head.getUname());
				i.putExtra("rsp_state", 1);
			} else {
				Log.e("NET", "User edit fail. name:" + head.getUname()
						+ ", errorCode: " + ack.getErrCode());
				i.putExtra("rsp_state", 0);
				i.putExtra("err_code", ack.getErrCode());
			}
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();

			// Neither sub-command key is set on this path, so receivers see rsp_state 0 with no
			// edit type.
			Intent i = new Intent("usr_update");
			i.putExtra("rsp_state", 0);
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
			Log.e("NET", "User edit fail. ");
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
