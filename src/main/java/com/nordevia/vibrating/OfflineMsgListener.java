package com.nordevia.vibrating;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.file.FileEntity;
import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.FriendOp;
import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.User;

import java.util.HashMap;
import java.util.List;

import torsaren.nettao.cmd.handler.OfflineMsgCmdHandler.IOfflineMsgListener;

class OfflineMsgListener implements IOfflineMsgListener{
	final NetService service;
	OfflineMsgListener(NetService s){
		service = s;	
	}

	@Override
	public String getTag() {
		return "netService";
	}

	@Override
	public boolean onReceiveOffMsg(Msg msg) {
		boolean succ = false;
		List<Friend> mFriendList = service.userCache.getFriends();
		Log.d("NET", "onReceiveOffMsg mFriendList.size() "+mFriendList.size());
		if(msg.getType() == 3){
			//未读消息加一
			HashMap<Integer, Integer> unreadMsgMap = service.userCache.getMsgCounts();
			int srcUid = msg.getSrcUID();
			if(unreadMsgMap.containsKey(srcUid)){
				int unreadMsgCount = unreadMsgMap.get(srcUid);
				unreadMsgMap.put(srcUid, unreadMsgCount + 1);
			}else{
				unreadMsgMap.put(srcUid, 1);
			}
			
			Friend friend = null;
			for(int i = 0 ; i < mFriendList.size(); ++i){
				if(mFriendList.get(i).getFid() == srcUid){
					friend = mFriendList.get(i);
					break;
				}
			}
			if(friend != null){
				friend.msgCountAdd();
				Intent intent1 = new Intent("msgNumUp");
				intent1.putExtra("fid", friend.getFid());
				service.sendOrderedBroadcast(intent1, null);
				Log.d("NET", "onReceiveOffMsg ACTION_MSG_NUM_UPDATE msgCnt : "+service.userCache.getTotalMsgCount());
			}
		}else if (msg.getType() == 5) {
			//好友申请及其回应
			switch (msg.getContentType()) {
			case 1:
				FriendOp op = new FriendOp(msg.getMsgID(), msg.getDestUID(), msg.getSrcUID(), msg.getType(), "");
				op.setSendTime(msg.getSendTime());
				service.saveFriendOp(op);
				break;
			case 2:
				Intent friendAgreeAddIntent = new Intent("usr_agree_add");
				Friend f = new Friend();
				f.setFid(msg.getSrcUID());
				f.setName(msg.getSrcUName());
				f.setMyId(msg.getDestUID());
				friendAgreeAddIntent.putExtra("friend", f);
				friendAgreeAddIntent.putExtra("fid", msg.getSrcUID());
				friendAgreeAddIntent.putExtra("rsp_state", 1);
				service.sendBroadcast(friendAgreeAddIntent);
				break;
			case 3:
				Intent friendRefuseAddIntent = new Intent("usr_ref_add");
				Friend friend1 = new Friend();
				friend1.setFid(msg.getSrcUID());
				friend1.setName(msg.getSrcUName());
				friend1.setMyId(msg.getDestUID());
				friendRefuseAddIntent.putExtra("friend", friend1);
				friendRefuseAddIntent.putExtra("rsp_state", 1);
				service.sendOrderedBroadcast(friendRefuseAddIntent, null);//有序广播
				break;
			case 4:
				Intent friendDeleteIntent = new Intent("usr_del");
				friendDeleteIntent.putExtra("fid", msg.getSrcUID());
				friendDeleteIntent.putExtra("rsp_state", 1);
				service.sendBroadcast(friendDeleteIntent);
				break;
			default:
				break;
			}
		}else if(msg.getType() == 4){
			//文件
			int srcUid =  msg.getSrcUID();
			Friend friend = null;
			
			for(int i = 0 ; i < mFriendList.size(); ++i){
				if(mFriendList.get(i).getFid() == srcUid){
					friend = mFriendList.get(i);
					break;
				}
			}
			if(friend != null){
				String downUrl = msg.getContent();
				if(downUrl == null || "".equals(downUrl)) return true; 
				User mUser = service.userCache.getCurrentUser();
				FileEntity file = new FileEntity();
				file.setUid(mUser.getUid());
				file.setFid(friend.getFid());
				file.setKey(downUrl);
				file.setAction(2);
				file.setFileName(NetService.getFileName(msg.getContentType(), mUser.getName(), friend.getName()));
				file.setFilePath(NetService.getFriendFilePath(friend) + file.getFileName());
				file.setHttpUrl(downUrl);
				file.setMsgId(msg.getMsgID());
				file.setType(msg.getContentType());
				try {
					service.dbManager.saveFile(file);
					if (service.fileManager != null) {
						service.fileManager.downFile(file, service);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return succ;
				}
				
			}
		}
		return succ;
	}

}
