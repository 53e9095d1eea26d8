package com.nordevia.vibrating.fuction.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordevia.vibrating.NetService;

class ServiceConnectionImpl implements ServiceConnection {

	final MainActivity activity;

	ServiceConnectionImpl(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.netService = ((NetService.LocalBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
