// Stand-in for the Xtify push SDK class com.xtify.sdk.api.XtifySDK
// (the SDK is not on Maven Central and there is no push server here). getXidKey answers the
// device's push key: a random key created once and kept in the app's SharedPreferences file
// PREFS_NAME under KEY_XID.
package com.xtify.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XtifySDK {

	public static final String PREFS_NAME = "xtify_sdk";
	public static final String KEY_XID = "xid";

	private XtifySDK() {
	}

	public static String getXidKey(Context context) {
		synchronized (XtifySDK.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String xid = prefs.getString(KEY_XID, null);
			if (xid == null) {
				xid = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_XID, xid).commit();
			}
			return xid;
		}
	}
}
