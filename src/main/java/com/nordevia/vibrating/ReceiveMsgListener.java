package com.nordevia.vibrating;

import android.content.Intent;
import android.util.Log;

import com.nordevia.vibrating.file.FileEntity;
import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.Msg;
import com.nordevia.vibrating.user.entity.User;

import java.util.List;

import torsaren.nettao.cmd.handler.MsgReceiveCmdHandler.IReceiveMsgListener;

class ReceiveMsgListener implements IReceiveMsgListener {
	final NetService service;
	ReceiveMsgListener(NetService s){
		service = s;	
	}
	
	@Override
	public String getTag() {
		return "netService";
	}

	@Override
	public boolean onReceiveMsg(Msg msg) {
		boolean succ = false;
		
		List<Friend> mFriendList = service.userCache.getFriends();
		
		//邀请
		if(msg.getType() == 6){
			switch (msg.getContentType()) {
				//对方收到了我发起的邀请消息
				case 1:
					int srcUid =  msg.getSrcUID();
					Friend friend = null;
					for(int i = 0 ; i < mFriendList.size(); ++i){
						if(mFriendList.get(i).getFid() == srcUid){
							friend = mFriendList.get(i);
							break;
						}
					}
					if(friend != null){
						//更新到本地消息表
						msg.setState(1);
						succ = service.dbManager.saveMsg(msg);
						if(succ){
							friend.msgCountAdd();
							//更新msgNum到数据库
							service.dbManager.updateMsgCount(friend.getFid(), friend.getUid(), friend.getMsgCount());
							
							service.showMsgNotification(friend, R.string.notification_content_unread_msg2);
							Intent intent1 = new Intent("msgNumUp");
							intent1.putExtra("fid", friend.getFid());
							service.sendOrderedBroadcast(intent1, null);
						}
					}
					return true;
				case 5:
					//服务器通知end邀请. 
					String content = service.getResources().getString(R.string.invitationFinish);
					service.dbManager.saveTextMsg(msg.getSrcUID(), msg.getDestUID(), 0, content);
					Intent intent2 = new Intent("inviFinish");
					intent2.putExtra("friend", (Friend)null);
					service.sendOrderedBroadcast(intent2, null);
				
			}
		}else if(msg.getType() == 3){
			//普通消息
			int srcUid =  msg.getSrcUID();
			Friend friend = null;
			for(int i = 0 ; i < mFriendList.size(); ++i){
				if(mFriendList.get(i).getFid() == srcUid){
					friend = mFriendList.get(i);
					break;
				}
			}
			if(friend != null){
				friend.msgCountAdd();
				
				//更新msgNum到数据库
				service.dbManager.updateMsgCount(friend.getFid(), friend.getUid(), friend.getMsgCount());
				
				service.showMsgNotification(friend, R.string.notification_content_unread_msg2);
				Intent intent1 = new Intent("msgNumUp");
				intent1.putExtra("fid", friend.getFid());
				service.sendOrderedBroadcast(intent1, null);
				Log.d("NET", "msgListener msgCnt : "+service.userCache.getTotalMsgCount());
			}
			succ = true;
		}else if(msg.getType() == 5){
			//好友申请及其回应
			switch (msg.getContentType()) {
			case 1:
				Intent friendRequestIntent = new Intent("usr_add");
				Friend friend = new Friend();
				friend.setFid(msg.getSrcUID());
				friend.setName(msg.getSrcUName());
				friend.setMyId(msg.getDestUID());
				friendRequestIntent.putExtra("friend", friend);
				friendRequestIntent.putExtra("rsp_state", 1);
				service.sendBroadcast(friendRequestIntent);
				succ = true;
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
				succ = true;
				break;
			case 3:
				Intent friendRefuseAddIntent = new Intent("usr_ref_add");
				Friend friend1 = new Friend();
				friend1.setFid(msg.getSrcUID());
				friend1.setName(msg.getSrcUName());
				friend1.setMyId(msg.getDestUID());
				friendRefuseAddIntent.putExtra("friend", friend1);
				friendRefuseAddIntent.putExtra("rsp_state", 1);
				service.sendBroadcast(friendRefuseAddIntent);
				succ = true;
				break;
			default:
				break;
			}
		}else if (msg.getType() == 4) {
			//文件
			int srcUid =  msg.getSrcUID();
			Friend friend = service.findFriend(srcUid);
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
					//先存文件信息到数据库 
					service.dbManager.saveMsg(msg);
					service.dbManager.saveFile(file);
					if (service.fileManager != null) {
						service.fileManager.downFile(file, service);
					}
					succ = true;
				} catch (Exception e) {
					e.printStackTrace();
					return succ;
				}
			}
		}
		
		return succ;
	}

}
