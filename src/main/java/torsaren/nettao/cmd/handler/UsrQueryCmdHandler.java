/*
 * Handles the reply to a single-user lookup and sends it as a "usr_query" broadcast within the
 * service's package. handleCommand parses a UserQueryAck. Its nested common ack supplies the head
 * and error code, while the user info sits alongside it. On sub-command 1 that info is wrapped in
 * a User and attached; other values report failure. The remaining interface hooks are empty.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.UserRel;
import com.nordevia.vibrating.user.entity.ProCommon;
import com.nordevia.vibrating.user.entity.User;
import com.google.protobuf.InvalidProtocolBufferException;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler;
import torsaren.nettao.pkg.NetPkg;

/**
 * 查找用户
 * 
 */
public class UsrQueryCmdHandler implements ICmdHandler {

	private int cmd;

	private NetService netService;

	public UsrQueryCmdHandler(int cmd, NetService netService) {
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
			UserRel.UserQueryAck ack = UserRel.UserQueryAck.parseFrom(body);
			ProCommon.BussinessHead head = ack.getCommonAck().getHead();
			// The user info is read before the sub-command is checked, but it is used only on
			// success.
			UserRel.UserInfo info = ack.getUserInfo();

			Intent i = new Intent("usr_query");

			if (head.getSubCmd() == 1) {
				i.putExtra("rsp_state", 1);
				// User is Parcelable, since the search handler puts it in a parcelable list, so
				// this call uses the Parcelable putExtra overload under the key "user".
				i.putExtra("user", new User(info));
			} else {
				i.putExtra("rsp_state", 0);
				// The error code comes from the nested common ack and is stored under "errorCode".
				i.putExtra("errorCode", ack.getCommonAck().getErrCode());
			}
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();

			// A parse failure sends rsp_state 0 with neither a user nor an error code, and nothing
			// is logged beyond the stack trace.
			Intent i = new Intent("usr_query");
			i.putExtra("rsp_state", 0);
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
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
