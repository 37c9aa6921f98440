// Stand-in for the Xtify push SDK class com.xtify.sdk.api.XtifyBroadcastReceiver
// (the SDK is not on Maven Central and there is no push server here). onReceive dispatches by action:
//   ACTION_REGISTERED  -> onRegistered(context)   (the device's key is then XtifySDK.getXidKey)
//   ACTION_MESSAGE     -> onMessage(context, extras)   (extras carry EXTRA_NOTIFICATION_TITLE)
//   ACTION_C2DM_ERROR  -> onC2dmError(context, extra EXTRA_ERROR_ID)
// A push is played by broadcasting such an intent to the app's subclass (declared in the manifest
// with an intent-filter for these actions).
package com.xtify.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class XtifyBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_REGISTERED = "com.xtify.sdk.REGISTERED";
	public static final String ACTION_MESSAGE = "com.xtify.sdk.MESSAGE";
	public static final String ACTION_C2DM_ERROR = "com.xtify.sdk.C2DM_ERROR";

	public static final String EXTRA_NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
	public static final String EXTRA_ERROR_ID = "com.xtify.sdk.ERROR_ID";

	public abstract void onRegistered(Context context);

	public abstract void onMessage(Context context, Bundle data);

	public abstract void onC2dmError(Context context, String errorId);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_REGISTERED.equals(action)) {
			onRegistered(context);
		} else if (ACTION_MESSAGE.equals(action)) {
			Bundle data = intent.getExtras();
			onMessage(context, data != null ? data : new Bundle());
		} else if (ACTION_C2DM_ERROR.equals(action)) {
			onC2dmError(context, intent.getStringExtra(EXTRA_ERROR_ID));
		}
	}
}
