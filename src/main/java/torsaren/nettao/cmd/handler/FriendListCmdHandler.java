/*
 * Decodes a friend-list reply packet as FriendsID and reports it as a fri_list broadcast sent
 * through the NetService. A head sub-command of 1 yields rsp_state 1 plus the ids under idList.
 * Any other value, or a packet that fails to parse, yields rsp_state 0 with no list, so listeners
 * get one broadcast per packet. The other ICmdHandler callbacks do nothing, and handleCommand
 * returns 0 in every case.
 */
package torsaren.nettao.cmd.handler;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.NetService;
import com.nordevia.vibrating.user.entity.ProCommon.CommonAck;
import com.nordevia.vibrating.user.entity.UserRel.FriendsID;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;

import org.jboss.netty.channel.ExceptionEvent;

import torsaren.nettao.ICmdHandler;
import torsaren.nettao.NetSocketHandler;
import torsaren.nettao.SampleCmdHandler.CallBack;
import torsaren.nettao.pkg.NetPkg;

public class FriendListCmdHandler implements ICmdHandler {
	/**
	 * Command number returned by getCmd; set once in the constructor.
	 */
	private int cmd;
	private NetService netService;
	
	@Override
	public int getCmd() {
		return cmd;
	}

	public FriendListCmdHandler(int cmd, NetService netService) {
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
			FriendsID rsp = FriendsID
					.parseFrom(msg);
			CommonAck common = rsp.getHead();
			Intent intent = new Intent("fri_list");
			if (common.getHead().getSubCmd() == 1) {
				intent.putExtra("rsp_state", 1);
				ArrayList<Integer> idList = new ArrayList<Integer>();
				// The repeated ids are copied into an ArrayList because putIntegerArrayListExtra
				// takes an ArrayList<Integer>.
				idList.addAll(rsp.getIdsList());
				intent.putIntegerArrayListExtra("idList", idList);
			} else {
				intent.putExtra("rsp_state", 0);
			}
			this.netService.sendBroadcast(intent);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			Intent intent = new Intent("fri_list");
			intent.putExtra("rsp_state", 0);
			this.netService.sendBroadcast(intent);
			Log.e("III", "User register rsp error. RegisterCmdHandler");
		}
		return 0;
	}

}
