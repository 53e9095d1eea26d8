/*
 * Turns a search-users reply into a "usr_cdt_query" broadcast for the service's own package.
 * handleCommand parses the body as a SearchUserResp and takes the head of the common ack nested
 * inside it. On sub-command 1 it wraps each returned UserInfo in a User and attaches the whole
 * list as parcelables. Otherwise it sends rsp_state 0 with the error under "errorCode". Unlike the
 * plain acknowledgement handlers, the payload here is a response message that carries the ack
 * inside it.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.UserRel;
import com.nordevia.vibrating.user.entity.ProCommon;
import com.nordevia.vibrating.user.entity.User;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler;
import torsaren.nettao.pkg.NetPkg;

public class UserConditionQueryCmdHandler implements ICmdHandler {
	private int cmd;
	private NetService netService;

	public UserConditionQueryCmdHandler(int cmd, NetService netService) {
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
			UserRel.SearchUserResp searchResp = UserRel.SearchUserResp.parseFrom(body);
			ProCommon.CommonAck ack = searchResp.getCommonAck();
			ProCommon.BussinessHead head = ack.getHead();
			i = new Intent("usr_cdt_query");
			if (head.getSubCmd() == 1) {
				// A successful reply with no matches still sets rsp_state 1 and attaches an empty
				// list, so an empty list means nothing matched, not a failure.
				List<UserRel.UserInfo> listUserInfo = searchResp.getUserInfosList();
				i.putExtra("rsp_state", 1);
				// An ArrayList is built because putParcelableArrayListExtra accepts only that
				// type, not a plain List.
				ArrayList<User> list = new ArrayList<User>();
				for (UserRel.UserInfo userInfo : listUserInfo) {
					list.add(new User(userInfo));
				}
				i.putParcelableArrayListExtra("userlist", list);
			} else {
				i.putExtra("rsp_state", 0);
				// The key here is "errorCode", whereas the message-send and register handlers use
				// "err_code".
				i.putExtra("errorCode", ack.getErrCode());
			}
			i.setPackage(netService.getPackageName());
			netService.sendBroadcast(i);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();

			// A parse failure sends rsp_state 0 with neither an error code nor a user list.
			i = new Intent("usr_cdt_query");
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
