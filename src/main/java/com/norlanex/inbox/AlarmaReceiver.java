/*
 * Passes on each alarm broadcast it receives by sending a new broadcast with the ALARMA_SERVICE
 * action. Any exception from sending is caught and dropped, so onReceive never throws.
 */
package com.norlanex.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.sendBroadcast(new Intent("com.twinmobile.ALARMA_SERVICE"));
        } catch (Exception e) {
        }
    }
}
