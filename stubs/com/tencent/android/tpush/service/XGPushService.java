package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Tencent push's (XG) background service (the SDK cannot be had here). No push server
 * is reachable, so it only keeps running once started.
 */
public class XGPushService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
