// Stand-in for the Google Cloud Messaging class com.google.android.gms.gcm.GcmPubSub
// (Play services are not on Maven Central and there is no push server here). subscribe records the
// topic in the app's SharedPreferences file PREFS_NAME: key KEY_TOPICS holds the set of subscribed
// topics and KEY_TOKEN the token of the last subscription, where a test can read them.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

	public static final String PREFS_NAME = "gcm_pubsub";
	public static final String KEY_TOPICS = "topics";
	public static final String KEY_TOKEN = "token";

	private final Context context;

	private GcmPubSub(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GcmPubSub getInstance(Context context) {
		return new GcmPubSub(context);
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
		synchronized (GcmPubSub.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			Set<String> topics = new HashSet<String>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
			topics.add(topic);
			prefs.edit().putStringSet(KEY_TOPICS, topics).putString(KEY_TOKEN, registrationToken).commit();
		}
	}
}
