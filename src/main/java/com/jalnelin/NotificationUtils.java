/*
 * Registers a notification channel when the wrapper is created and builds notifications for it.
 * The constructor's flag picks either a loud channel with high importance, sound and vibration, or
 * a low-importance silent one with a separate id. createChannels sets channelId, which
 * getAndroidChannelNotification reads, so builders always target whichever channel was created. A
 * static helper makes a bare low-importance channel under any given id. NotificationChannel needs
 * Android 8.0 or later.
 */
package com.jalnelin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

public class NotificationUtils extends ContextWrapper {
    public static final String ANDROID_CHANNEL_ID = "com.twinmobile.pushnotifications.Channel";
    public static final String ANDROID_CHANNEL_NAME = "TWIN CHANNEL";
    private NotificationManager mManager;
    // A channel keeps its first importance and sound, so the silent one has an id of its own.
    private String channelId = ANDROID_CHANNEL_ID;

    public NotificationUtils(Context base, boolean avisar_con_sonidos){
        super(base);
        createChannels(avisar_con_sonidos);
    }

    public void createChannels(boolean avisar_con_sonidos){
        //create android channel
        NotificationChannel androidChannel;
        // The loud branch keeps the channel's default sound. The silent branch clears the sound
        // explicitly, and vibration follows the same flag in both.
        if(avisar_con_sonidos) {
            androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);	// SOLO CON SONIDO Y VIBRACION, SINO, NO	
        } else {
            channelId = ANDROID_CHANNEL_ID + ".silent";
            androidChannel = new NotificationChannel(channelId, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);	// SIN AVISO DE NOTIFICACIONES
            androidChannel.setSound(null, null);
        }
        androidChannel.enableVibration(avisar_con_sonidos);

        getManager().createNotificationChannel(androidChannel);
    }

    // Canal silencioso de la notificación de los servicios en primer plano (RegistrationIntentService)
    public static void createChannel(Context context, String channel_id){
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channel_id, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Looks up the system service once and caches it in mManager.
     */
    public NotificationManager getManager(){
        if(mManager == null){
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }
    /**
     * The caller must still build and post the result. The channel comes from channelId, so it is
     * the one chosen at construction.
     */
    public Notification.Builder getAndroidChannelNotification(String title, String body, int iconshow, Bitmap imagen_a_mostrar_in, PendingIntent mycontentIntent){
    	return new Notification.Builder(getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentIntent(mycontentIntent)
                .setContentText(body)
                .setSmallIcon(iconshow)
                .setLargeIcon(imagen_a_mostrar_in);
    }
}
