package com.nordevia.vibrating.fuction.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The media service that MainActivity stops (nothing starts it yet). */
public class MediaPlayService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
