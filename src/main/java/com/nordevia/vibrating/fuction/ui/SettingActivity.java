package com.nordevia.vibrating.fuction.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nordevia.vibrating.user.ui.UserEditActivity;
import com.nordevia.vibrating.user.ui.UserListActivity;
import com.nordevia.vibrating.user.ui.UserRegisterActivity;
import com.wuai.adultentertainment.R;

/** The way into the messaging screens. */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		open(R.id.setting_friends, new Intent(this, UserListActivity.class));
		open(R.id.setting_register, new Intent(this, UserRegisterActivity.class));
		open(R.id.setting_edit, new Intent(this, UserEditActivity.class));
	}

	private void open(int id, final Intent intent) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		});
	}
}
