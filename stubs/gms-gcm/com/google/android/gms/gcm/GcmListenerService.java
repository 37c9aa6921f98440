// Stand-in for the Google Cloud Messaging class com.google.android.gms.gcm.GcmListenerService
// (Play services are not on Maven Central and there is no push server here). A started Service:
// each intent with the action ACTION_RECEIVE ("com.google.android.c2dm.intent.RECEIVE") hands its
// extras to onMessageReceived(from, data) on a worker thread, one message at a time; "from" is the
// extra EXTRA_FROM. Once the last started message is handled the service stops itself.
// A push is played by starting the service (declared with an intent-filter for ACTION_RECEIVE) with
// such an intent, e.g. new Intent(ACTION_RECEIVE).setClass(ctx, MyService.class)
//     .putExtra(EXTRA_FROM, "/topics/x").putExtra("message", "...").
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_FROM = "from";

	private ExecutorService worker;

	public GcmListenerService() {
	}

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		worker = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
						Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
						onMessageReceived(data.getString(EXTRA_FROM), data);
					}
				} finally {
					stopSelf(startId);
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
