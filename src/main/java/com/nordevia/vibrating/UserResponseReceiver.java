package com.nordevia.vibrating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nordevia.vibrating.user.entity.Friend;
import com.nordevia.vibrating.user.entity.User;

import java.util.ArrayList;

class UserResponseReceiver extends BroadcastReceiver {
	final NetService service;
	
	UserResponseReceiver(NetService service){
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("fri_list".equals(action)){
			int state = intent.getIntExtra("rsp_state", 0);
			if(state == 1){
				ArrayList<Integer> idList = intent.getIntegerArrayListExtra("idList");
				service.userCache.setFriendIds(idList);
				
			}
		}else if("usr_query".equals(action)){
			int state = intent.getIntExtra("rsp_state", 0);
			if(state == 1){
				User user = intent.getParcelableExtra("user");
				if(user.getUid() == service.userCache.getCurrentUser().getUid()){
					service.userCache.setCurrentUser(user);
					//保存到数据库
					service.dbManager.saveUser(service.userCache.getCurrentUser());
					Intent intentUser = new Intent("usrInfoUp");
					intentUser.putExtra("user", user);
					service.sendBroadcast(intentUser);
				}else{
					service.userCache.updateFriendInfo(user);
				}
				boolean isFriUpdate = false;
				for(int id : service.friendIds){
					if(user.getUid() == id){
						isFriUpdate = true;
						break;
					}
				}
				if(isFriUpdate){
					if(service.updateFriend(user)){
						Intent intentFriList = new Intent("friListUp");
						service.sendBroadcast(intentFriList);
					}
				}
				
			}
		}else if("usr_agree_add".equals(action)){
			int state = intent.getIntExtra("rsp_state", 0);
			if(state == 1){
				int fid = intent.getIntExtra("fid", -1);
				final Friend friend = service.userCache.confirmFriend(fid);
				if(friend != null){
					Toast.makeText(
							service, 
							service.getResources().getString(R.string.friendRequestAgree) + friend.getName(), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}else if("usr_ref_add".equals(action)){
			int state = intent.getIntExtra("rsp_state", 0);
			if(state == 1){
				Friend friend = intent.getParcelableExtra("friend");
				if(friend != null){
					service.userCache.rejectFriendOp(friend.getFid());
				}
			}
		
		}else if("usr_del".equals(action)){
			int state = intent.getIntExtra("rsp_state", 0);
			if(state == 1){
				int fid = intent.getIntExtra("fid", -1);
				service.userCache.removeFriend(fid);
			}
		
		}else if("usr_logout".equals(action)){
		}
		
		
	}

}
