/*
 * Runs the GCM registration that the main screen starts after login and checks what it leaves
 * behind. The test catches the service intent the activity started and runs that service itself.
 * It then checks the saved token and topic set and the channel of the foreground notification. A
 * process-wide ResponseCache records each URL the app requests during an inbox check, and every
 * one must carry the token as its app_key.
 */
package com.norlanex;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.ixsavio.IConstants;
import com.jalnelin.RegistrationIntentService;
import com.norlanex.inbox.BatchService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: GCM registration started by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @After
    public void sinGrabadora() {
        // ResponseCache.setDefault is process-wide, so without this the recorder would keep
        // collecting URLs in every later test.
        ResponseCache.setDefault(null);
    }

    @Test
    public void mainScreenRegistersTokenAsAppKeyOfEveryRequestAndSubscribesTopic() {
        loggedIn();
        TwinMobile main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        Intent registro = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registro.getComponent().getClassName());

        // Robolectric only queues a started service; building it from the same intent and calling
        // handleIntent runs its work on this thread.
        RegistrationIntentService servicio = Robolectric.buildIntentService(RegistrationIntentService.class, registro)
                .create().handleIntent().get();

        String token = (String) app().getSharedPreferences(InstanceID.PREFS_NAME, Context.MODE_PRIVATE)
                .getAll().values().iterator().next();
        assertEquals(token, IConstants.getAPP_KEY(app()));
        assertTrue(app().getSharedPreferences(GcmPubSub.PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(GcmPubSub.KEY_TOPICS, null).contains("/topics/twinmobile"));
        // the foreground notification is posted on a channel that exists
        String canal = shadowOf(servicio).getLastForegroundNotification().getChannelId();
        assertNotNull(((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(canal));

        // Recording starts only here, so only the requests of the inbox check below are tested,
        // not the registration traffic.
        List<String> peticiones = grabaPeticiones();
        BatchService.COMPROBAR_Y_RECIBIR_NUEVOS_MENSAJES(app());
        waitFor(() -> !peticiones.isEmpty());
        for (String peticion : peticiones) {
            // Both ampersands are required, so the value must match exactly: for token abc,
            // "&app_key=abc&x=1" passes but "&app_key=abcd&" does not, and app_key may not be the
            // last parameter.
            assertTrue(peticion, peticion.contains("&app_key=" + token + "&"));
        }
    }

    /** Records the URL of each HTTP(S) request the app opens (a cache that never answers). */
    private static List<String> grabaPeticiones() {
        List<String> urls = new CopyOnWriteArrayList<>();
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String metodo, Map<String, List<String>> cabeceras) {
                urls.add(uri.toString());
                // Null is a cache miss, so the connection goes on to the network as usual; put
                // also returns null, so nothing is ever stored.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conexion) {
                return null;
            }
        });
        return urls;
    }
}
