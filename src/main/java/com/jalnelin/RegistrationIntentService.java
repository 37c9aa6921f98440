/*
 * Runs registration on the IntentService worker thread. It fetches an InstanceID token, stores it
 * through IConstants.setAPP_KEY, and subscribes it to every topic in TOPICS. On Android 8.0 and
 * later it then calls startForeground with an empty notification on a low-importance channel. Any
 * exception is logged, and the remaining steps are skipped.
 */
package com.jalnelin;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.ixsavio.IConstants;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
	private static final String TAG = "RegIntentService";
	private static final String[] TOPICS = {"twinmobile"};

	public RegistrationIntentService() {
		super(TAG);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
			// A null or empty token skips both storing and subscribing.
			if ( (token!=null) && (!"".equalsIgnoreCase(token)) ) {
				IConstants.setAPP_KEY( getApplicationContext(), token );
				subscribeTopics(token);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				
				String ANDROID_CHANNEL_ID = "com.twinmobile.Location.Channel";
				int NOTIFICATION_ID = 555;
				// The channel must exist before a notification that names it is shown.
				NotificationUtils.createChannel(this, ANDROID_CHANNEL_ID);
						
				Notification.Builder notification = new Notification.Builder(this, ANDROID_CHANNEL_ID)
						.setContentTitle("")
						.setContentText("")
						.setAutoCancel(true);
				Notification m = notification.build();
				startForeground(NOTIFICATION_ID, m);
			}
		}
		catch(Exception e){
			Log.e(TAG, "Failed to complete registration", e);
		}
	}


	/**
	 * Each topic gets the "/topics/" prefix, so "twinmobile" becomes "/topics/twinmobile". An
	 * IOException propagates to onHandleIntent's catch, which then skips the startForeground step.
	 */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

}
