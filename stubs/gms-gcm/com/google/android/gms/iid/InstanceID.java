// Stand-in for the Google Play services class com.google.android.gms.iid.InstanceID
// (Play services are not on Maven Central and there is no push server here). getToken creates a
// random token once per (authorizedEntity, scope) and keeps it in the app's SharedPreferences file
// PREFS_NAME, so later calls answer the same token.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

	public static final String PREFS_NAME = "instance_id";

	private static final char[] TOKEN_CHARS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

	private final Context context;

	private InstanceID(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = "token|" + authorizedEntity + "|" + scope;
		synchronized (InstanceID.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String token = prefs.getString(key, null);
			if (token == null) {
				SecureRandom random = new SecureRandom();
				char[] chars = new char[64];
				for (int i = 0; i < chars.length; i++) {
					chars[i] = TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)];
				}
				token = new String(chars);
				prefs.edit().putString(key, token).commit();
			}
			return token;
		}
	}
}
