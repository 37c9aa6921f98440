/*
 * Drives the app's broadcast receivers, alarm and background job through Robolectric against the
 * stub backend and checks what each one leaves in TwinDB and on the server. Each test starts with
 * nuevoProceso. Most then log in as the test user and plant contacts, conversations or queued
 * messages. Each fires an SMS, a package-replaced intent, an alarm, the job or an Xtify broadcast,
 * then polls with waitFor until the local database or the server's pending list shows the expected
 * outcome. encola and comoBea play the chat screen queuing a message and Bea's phone talking to
 * the backend.
 */
package com.norlanex;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.db.TwinDB;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.MyJobService;
import com.norlanex.inbox.Notification;
import com.xtify.sdk.api.XtifyBroadcastReceiver;
import com.xtify.sdk.api.XtifySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import stub.server.TwinBackend;
import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 8 (polling) and 16: the receivers and the background job the system starts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Bea is stored as a contact in the tests that use her. DESCONOCIDO is never inserted, so an
     * SMS from it has no contact to match.
     */
    private static final String BEA = "600000002";
    private static final String DESCONOCIDO = "600000009";

    /**
     * Runs before every test, so each test below starts from nuevoProceso rather than from
     * whatever the previous test left.
     */
    @Before
    public void sinEstadoDeOtroTest() {
        nuevoProceso();
    }

    @Test
    public void smsFromContactLandsInTheirConversationAndFromStrangerDoesNot() {
        loggedIn();
        // Only Bea becomes a contact, and that is the only difference between the two SMS that
        // follow.
        new TwinDB(app()).insertaCONTACTO(BEA, 34, 0, "Bea", "", 0, "", 1);

        recibeSms("+34" + DESCONOCIDO, "Hola soy nadie");
        recibeSms("+34" + BEA, "Hola Ana");

        // The SMS is handled asynchronously, so the test polls until Bea's conversation exists
        // before reading its messages.
        waitFor(() -> new TwinDB(app()).recuperaNotificacion(BEA, 0) != null);
        Notification conversacion = new TwinDB(app()).recuperaNotificacion(BEA, 0);
        ArrayList<Message> mensajes = new TwinDB(app()).recuperaMensajesDeConversacion(conversacion.getID());
        assertEquals(1, mensajes.size());
        assertTrue(mensajes.get(0).getTexto().contains("Hola Ana"));
        // The received SMS is expected to be stored with in/out flag 1.
        assertEquals(1, mensajes.get(0).getInOut());
        assertNull(new TwinDB(app()).recuperaNotificacion(DESCONOCIDO, 0));
    }

    @Test
    public void packageReplacedRepostsAvailableMessageAndArmsBackgroundWork() {
        loggedIn();
        TwinDB db = new TwinDB(app());
        db.insertaCONTACTO(TELEFONO, 34, 1, "Ana", "", 1, "", 1);
        // An existing conversation with Ana that already holds one message, "Hola".
        long conversacion = db.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(TELEFONO, 0, "Ana", 0, "Hola", "");

        // setPackage limits the broadcast to this app. Idling the main looper lets the receiver
        // run before the assertions.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // The receiver must reuse the same conversation id and append a second message to it,
        // leaving exactly one conversation.
        assertEquals(conversacion, new TwinDB(app()).recuperaNotificacion(TELEFONO, 0).getID());
        ArrayList<Message> mensajes = new TwinDB(app()).recuperaMensajesDeConversacion(conversacion);
        assertEquals(2, mensajes.size());
        assertTrue(mensajes.get(1).getTexto().contains(app().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_TWIN_YA_DISPONIBLE)));
        assertEquals(1, new TwinDB(app()).recuperaTodasLasConversaciones(0).size());
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The package-replaced handling is expected to schedule MyJobService and also arm an
        // alarm.
        assertEquals(MyJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void alarmWakesMainScreenWhichFetchesNewMessages() throws Exception {
        TwinServer server = loggedIn();
        server.registraUsuario(BEA, 34, "Bea", "clave2");
        // The main screen is set up before the server queues Bea's message, and the next scheduled
        // alarm is read afterwards.
        Robolectric.buildActivity(TwinMobile.class).setup();
        server.enviaMensaje(BEA, TELEFONO, "Hola desde el servidor");

        ShadowAlarmManager.ScheduledAlarm alarma =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Sending the alarm's PendingIntent by hand plays the alarm going off.
        alarma.operation.send();

        waitFor(() -> new TwinDB(app()).recuperaNotificacion(BEA, 0) != null);
        assertTrue(new TwinDB(app()).recuperaNotificacion(BEA, 0).getMensaje().contains("Hola desde el servidor"));
    }

    @Test
    public void jobSendsQueuedMessagesAndFetchesNewOnes() {
        TwinServer server = loggedIn();
        server.registraUsuario(BEA, 34, "Bea", "clave2");
        server.enviaMensaje(BEA, TELEFONO, "Mensaje nuevo");
        new TwinDB(app()).insertaCONTACTO(BEA, 34, 0, "Bea", "", 1, "", 1);
        encola("En cola");

        MyJobService servicio = Robolectric.buildService(MyJobService.class).create().get();
        // The job is started with null parameters. Returning true means its work continues after
        // onStartJob returns.
        assertTrue(servicio.onStartJob(null));

        ShadowJobService sombra = shadowOf(servicio);
        // The test waits until the job reports it has finished, and expects it to ask to be
        // rescheduled.
        waitFor(sombra::getIsJobFinished);
        assertTrue(sombra.getIsRescheduleNeeded());
        // Success needs both directions: the queued text reaches Bea's pending list on the server,
        // and Bea's message arrives in TwinDB.
        waitFor(() -> server.getPendientes(BEA).stream().anyMatch(p -> p.contenido.contains("En cola")));
        waitFor(() -> new TwinDB(app()).recuperaNotificacion(BEA, 0).getMensaje().contains("Mensaje nuevo"));
    }

    @Test
    public void xtifyRegistrationLogsInAndItsNewMessageIsFetchedIntoTwinDb() {
        TwinServer server = server();
        server.registraUsuario(TELEFONO, 34, "Ana", PASSWORD);
        server.registraUsuario(BEA, 34, "Bea", "clave2");
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        // the credentials an earlier login kept
        app().getSharedPreferences("twinsetting", 0).edit()
                .putString("USERTWINSMS", TELEFONO).putString("PASSWORDTWINSMS", PASSWORD).commit();

        app().sendBroadcast(new Intent(XtifyBroadcastReceiver.ACTION_REGISTERED));
        shadowOf(Looper.getMainLooper()).idle();
        // After registration, IConstants.my_key must hold Xtify's XID.
        assertEquals(XtifySDK.getXidKey(app()), IConstants.my_key);
        // Login happens in the background, so the test polls until a current user exists.
        waitFor(() -> UserService.getInfoCurrentTwinUser(app()) != null);

        long id = server.enviaMensaje(BEA, TELEFONO, "Hola por Xtify");
        // The title is a type digit followed by an id. Type 1 with server message id 7 gives "17".
        app().sendBroadcast(new Intent(XtifyBroadcastReceiver.ACTION_MESSAGE)
                .putExtra(XtifyBroadcastReceiver.EXTRA_NOTIFICATION_TITLE, "1" + id));
        waitFor(() -> new TwinDB(app()).recuperaNotificacion(BEA, 0) != null);
        assertTrue(new TwinDB(app()).recuperaNotificacion(BEA, 0).getMensaje().contains("Hola por Xtify"));
        // An empty pending list means the app acknowledged the fetched message to the server.
        waitFor(() -> server.getPendientes(TELEFONO).isEmpty());
    }

    // ---- rules and error paths ----

    @Test
    public void smsFromContactJoinsTheirExistingConversation() {
        loggedIn();
        TwinDB db = new TwinDB(app());
        db.insertaCONTACTO(BEA, 34, 0, "Bea", "", 0, "", 1);
        // Bea already has a conversation, so her SMS must join it instead of creating a second
        // one.
        long conversacion = db.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(BEA, 0, "Bea", 0, "Hola", "");

        recibeSms("+34" + BEA, "Segundo mensaje");

        waitFor(() -> new TwinDB(app()).recuperaMensajesDeConversacion(conversacion).size() == 2);
        assertTrue(new TwinDB(app()).recuperaMensajesDeConversacion(conversacion).get(1).getTexto().contains("Segundo mensaje"));
        assertEquals(1, new TwinDB(app()).recuperaTodasLasConversaciones(0).size());
        // The conversation keeps Bea's stored name.
        assertEquals("Bea", new TwinDB(app()).recuperaNotificacion(BEA, 0).getNombre());
    }

    @Test
    public void xtifyReceiptMarksTheSentMessageDelivered() throws Exception {
        TwinServer server = loggedIn();
        server.registraUsuario(BEA, 34, "Bea", "clave2");
        new TwinDB(app()).insertaCONTACTO(BEA, 34, 0, "Bea", "", 1, "", 1);
        String enviado = encola("Te llega?");
        // The returned id has the form "conversation-message". For example, "5-12" yields
        // idmensaje 12.
        long idmensaje = Long.parseLong(enviado.substring(enviado.indexOf('-') + 1));
        BatchService.ENVIAR_MENSAJES(app());
        // Delivery state 0 is the value the test expects once the message has been sent but not
        // yet delivered.
        waitFor(() -> new TwinDB(app()).recuperaMensajeByIdmensaje(idmensaje).getEstadoEntrega() == 0);

        // Bea's phone takes the message, so the server leaves Ana a delivery receipt
        long entrada = server.getPendientes(BEA).get(0).id;
        // Bea acknowledges her pending entry by its server id. The server then queues a receipt
        // for Ana whose idfrom is the sent id.
        comoBea("acuserecibo&idnuevos=" + entrada);
        TwinBackend.Pendiente acuse = server.getPendientes(TELEFONO).get(0);
        assertEquals(enviado, acuse.idfrom);

        app().sendBroadcast(new Intent(XtifyBroadcastReceiver.ACTION_MESSAGE)
                .putExtra(XtifyBroadcastReceiver.EXTRA_NOTIFICATION_TITLE, "2" + acuse.id + "_" + enviado));
        // The receipt must move the message's delivery state from 0 to 1.
        waitFor(() -> new TwinDB(app()).recuperaMensajeByIdmensaje(idmensaje).getEstadoEntrega() == 1);
        waitFor(() -> server.getPendientes(TELEFONO).isEmpty());
    }

    @Test
    public void packageReplacedWithoutUserPostsNothingButStillArmsBackgroundWork() {
        // The backend runs but nobody logs in, so there is no user to post a message for.
        server();
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new TwinDB(app()).recuperaTodasLasConversaciones(0).isEmpty());
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Background work is armed anyway, with exactly one pending job.
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** A chat message to Bea as the chat screen queues it; returns its "conversation-message" id. */
    private static String encola(String texto) {
        // The trailing tags describe the send: one attempt, send type 0, chat and message type 1,
        // Bea as the only recipient, and empty group and wall fields.
        return MyGcmListenerService.writeNotificationOUTToFile(app(), BEA, "Bea", 0, "", new ArrayList<>(), texto, 1, -1,
                "<num_intentos>1</num_intentos><tipo_envio>0</tipo_envio><tipo_chat>1</tipo_chat><tipo_mensaje>1</tipo_mensaje>"
                        + "<telefono_a_enviar>" + BEA + "</telefono_a_enviar><contactos_a_enviar></contactos_a_enviar>"
                        + "<s_idgrupochat></s_idgrupochat><s_twinwall></s_twinwall>");
    }

    /** A request from Bea's phone to the backend. */
    private static void comoBea(String comando) throws Exception {
        // The user and password travel in the query string of a POST. Any status other than 200
        // fails the test.
        HttpURLConnection conexion = (HttpURLConnection) new URL("https://www.messaging.example/sms/gratis/appconnection?cmd="
                + comando + "&user=" + BEA + "&password=clave2").openConnection();
        conexion.setRequestMethod("POST");
        assertEquals(200, conexion.getResponseCode());
        conexion.disconnect();
    }
}
