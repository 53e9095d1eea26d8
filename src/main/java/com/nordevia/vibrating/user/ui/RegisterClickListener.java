/*
 * Validates the registration form in order: user name, password, then confirmation. On the first
 * failure it shows a hint, focuses a field and returns. When all checks pass it stores the name
 * and password on the activity, shows progress and sets isRequesting. It then sends either an
 * update of the existing user (upgrade mode) or a new registration.
 */
package com.nordevia.vibrating.user.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nordevia.vibrating.R;
import com.nordevia.vibrating.user.entity.UserRel;
import com.nordevia.vibrating.user.entity.UserRel.UserInfo;

class RegisterClickListener implements android.view.View.OnClickListener {
	
	final UserRegisterActivity activity;
	
	RegisterClickListener(UserRegisterActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// isRequesting is set further down and never cleared in this class, so further clicks are
		// turned away until other code resets it.
		if(activity.isRequesting) {
			Toast.makeText(activity, R.string.hint_requesting, Toast.LENGTH_SHORT).show();
			return;
		}
		EditText etUsr = (EditText)activity.findViewById(R.id.user_name);
		String uName = etUsr.getText().toString();
		
		if("".equals(uName)) {
			Toast.makeText(activity, R.string.hint_name_pwd_invalid, Toast.LENGTH_SHORT).show();
			activity.findViewById(R.id.user_name).requestFocus();
			return;
		}
		// Names of 1 to 16 characters pass; empty and over-long names get the same hint.
		if(uName.length() > 16) {
			Toast.makeText(activity, R.string.hint_name_pwd_invalid, Toast.LENGTH_SHORT).show();
			activity.findViewById(R.id.user_name).requestFocus();
			return;
		}
		
		EditText etPwd = (EditText)activity.findViewById(R.id.password);
		String uPwd = etPwd.getText().toString();
		if("".equals(uPwd)) {
			Toast.makeText(activity, R.string.hint_name_pwd_invalid, Toast.LENGTH_SHORT).show();
			activity.findViewById(R.id.password).requestFocus();
			return;
		}
		if(uPwd.length() > 16) {
			Toast.makeText(activity, R.string.hint_pwd_too_long, Toast.LENGTH_SHORT).show();
			activity.findViewById(R.id.password).requestFocus();
			return;
		}
		
		EditText etPwd2 = (EditText)activity.findViewById(R.id.password_again);
		String uPwd2 = etPwd2.getText().toString();
		
		// Only reached once the first password has passed its checks; focus goes to the first
		// password field, not the confirmation.
		if(!uPwd.equals(uPwd2)) {
			activity.findViewById(R.id.password).requestFocus();
			activity.showPasswordMismatch();
			return;
		}
		
		activity.showProgress();
		activity.username = uName;
		activity.password = uPwd;
		Toast.makeText(activity, R.string.hint_registering, Toast.LENGTH_SHORT).show();
		
		activity.isRequesting = true;
		
		if(activity.isUpgrade) {
			// With no stored user the uid sent is 0; the nick name is set to the user name and the
			// guest flag to 0.
			int uid = activity.user != null ? activity.user.getUid() : 0;
			UserInfo.Builder builder = UserRel.UserInfo.newBuilder();
			builder.setUname(activity.username);
			builder.setPasswd(activity.password);
			builder.setUid(uid);
			builder.setIsGuest(0);
			builder.setNickName(activity.username);
			
			activity.netService.updateUser(builder.build());
		} else {
			activity.netService.register(uName, uPwd, uName, 0);
			 // Message 22 is scheduled 20 s ahead only on the register path; the upgrade path
			 // schedules nothing.
			 activity.handler.sendEmptyMessageDelayed(22, 20000L);
		}
	}
	
}
