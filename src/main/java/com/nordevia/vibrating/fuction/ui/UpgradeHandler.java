package com.nordevia.vibrating.fuction.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordevia.vibrating.fuction.entity.AppUpgrade;

/** Keeps the upgrade on offer (obj) and asks the user about it. */
class UpgradeHandler extends Handler {

	final MainActivity activity;
	AppUpgrade appUpgrade;

	UpgradeHandler(MainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		appUpgrade = (AppUpgrade) msg.obj;
		MainActivity.promptUpgrade(activity, appUpgrade.isForced());
	}
}
