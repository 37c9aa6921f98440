package com.norlanex;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.db.TwinDB;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.BatchService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.TwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the backend stand-in, a logged-in user, waiting for the app's threads, and the phone's stand-ins. */
public final class TestSupport {

    public static final String TELEFONO = "600000001";
    public static final String PASSWORD = "secreto1";

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The backend stand-in, started once per JVM and emptied for each test. */
    public static TwinServer server() {
        TwinServer server = TwinServer.start();
        server.reset();
        return server;
    }

    /** A user the server knows, with the EULA accepted and logged in through the app's own login. */
    public static TwinServer loggedIn() {
        TwinServer server = server();
        server.registraUsuario(TELEFONO, 1, "Ana", PASSWORD);
        IConstants.setFLAG_CURRENT_EULA_VERSION(app());
        new TwinDB(app()).getReadableDatabase();   // created here, before the app's threads open it at once
        assertNotNull(UserService.loginToIxsaVio(app(), true, null, TELEFONO, PASSWORD, null));
        return server;
    }

    /** The GCM stand-in delivers a push to the app's listener service. */
    public static void push(String message) {
        Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "123").putExtra("message", message)).create().startCommand(0, 1);
    }

    /** A command to the stand-in as another user's phone (setting up what other people do). */
    public static String peticion(String user, String password, String cmd) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://www.messenger.example/sms/gratis/appconnectiontwin?cmd="
                    + cmd + "&user=" + user + "&password=" + password).openConnection();
            c.setRequestMethod("POST");
            return new String(c.getInputStream().readAllBytes(), "ISO-8859-1");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start, TwinMobile, as the launcher opens it. */
    public static TwinMobile inicio() {
        return Robolectric.buildActivity(TwinMobile.class).setup().get();
    }

    /** The screen that 'desde' opened last: of that class, declared in the manifest, built from the intent the app gave it. */
    public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull(clase.getSimpleName(), intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        assertNotNull("not in the manifest: " + clase.getName(), app().getPackageManager().resolveActivity(intent, 0));
        ActivityController<T> controlador = Robolectric.buildActivity(clase, intent).setup();
        ultimaPantalla = controlador;
        return controlador.get();
    }

    /** The lifecycle of the screen that siguiente opened last (to pause, resume or close it). */
    public static ActivityController<? extends Activity> ultimaPantalla;

    /** An entry of TwinMobile's options menu (4 groups, 6 settings, 8 new chat) and the screen it opens. */
    public static <T extends Activity> T desdeMenu(TwinMobile main, int item, Class<T> clase) {
        shadowOf(main).clickMenuItem(item);
        return siguiente(main, clase);
    }

    /** The main screen's conversation list, laid out. */
    public static RecyclerView lista(TwinMobile main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwinMobileFragment) {
                RecyclerView rv = (RecyclerView) f.getView();
                rv.measure(0, 0);
                rv.layout(0, 0, 480, 800);
                return rv;
            }
        }
        throw new AssertionError("no conversation list");
    }

    /** The row of the conversation with that phone (or, for a group, with that group id) in the main screen's list. */
    public static View fila(TwinMobile main, String telefono, long idgrupo) {
        RecyclerView rv = lista(main);
        for (int i = 0; i < IConstants.BigNotiItems.size(); i++) {
            if (idgrupo > 0 ? idgrupo == IConstants.BigNotiItems.get(i).getIdgrupo() : telefono.equals(IConstants.BigNotiItems.get(i).getTelefono())) {
                return rv.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no conversation with " + telefono);
    }

    /** Launches the app, taps that conversation in the list and opens the chat it starts. */
    public static TwinMobileChat abreDesdeLista(String telefono) {
        return abreDesdeLista(telefono, 0);
    }

    public static TwinMobileChat abreDesdeLista(String telefono, long idgrupo) {
        TwinMobile main = inicio();
        fila(main, telefono, idgrupo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(main).peekNextStartedActivity() == null) {
            // the first tap on a Twin user's conversation explains the long press first
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return siguiente(main, TwinMobileChat.class);
    }

    /** New chat from TwinMobile's menu: the picker's "all" grid, the contact whose name starts so. */
    public static TwinMobileChat chatNuevo(String nombre) {
        SelectContactstwin picker = desdeMenu(inicio(), 8, SelectContactstwin.class);
        picker.findViewById(R.id.texto_usuarios_todos).performClick();
        GridView grid = picker.findViewById(R.id.listado_usuarios_twinmobile);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View celda = grid.getAdapter().getView(i, null, grid);
            if (((TextView) celda.findViewById(R.id.nombre_contacto)).getText().toString().startsWith(nombre)) {
                grid.performItemClick(celda, i, i);
                return siguiente(picker, TwinMobileChat.class);
            }
        }
        throw new AssertionError("no contact " + nombre);
    }

    /** The main screen's sounds tab (row 0 is its header). */
    public static RecyclerView listaSonidos(TwinMobile main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwinMobileSoundFragment) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no sounds tab");
    }

    /** The row at that position of a list, made and filled by the list's own adapter. */
    @SuppressWarnings("unchecked")
    public static View fila(RecyclerView lista, int posicion) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adaptador = lista.getAdapter();
        RecyclerView.ViewHolder holder = adaptador.createViewHolder(lista, adaptador.getItemViewType(posicion));
        adaptador.bindViewHolder(holder, posicion);
        return holder.itemView;
    }

    /** Types a text in the chat box and presses send (past the send button's 2-second guard). */
    public static void envia(TwinMobileChat chat, String texto) {
        ((EditText) chat.findViewById(R.id.textochat)).setText(texto);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View enviar = chat.findViewById(R.id.Button_responder);
        assertEquals(View.VISIBLE, enviar.getVisibility());
        enviar.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app works on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Resets the app's statics to a new process's values (one process, one database; each test has a new database). */
    public static void nuevoProceso() {
        try {
            Field db = BatchService.class.getDeclaredField("twindb");
            db.setAccessible(true);
            db.set(null, null);
            Field semaforo = BatchService.class.getDeclaredField("SEMAFORO_SINCRONIZACION");
            semaforo.setAccessible(true);
            semaforo.set(null, 0);
            Field receptor = SelectContactsGroup.class.getDeclaredField("isRegistered");
            receptor.setAccessible(true);
            receptor.set(null, false);
            Field rutas = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");   // each test has its own storage folders
            rutas.setAccessible(true);
            ((java.util.Map<?, ?>) rutas.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        IConstants.INFOTWINSMS = "";
        IConstants.USER_ANDROID = "";
        IConstants.PASSWORD_ANDROID = "";
        IConstants.NUMERO_TELEFONO_A_ACTIVAR = "";
        IConstants.isAppInForegroundMode = false;
        IConstants.isAppInForegroundMode_Chat = false;
        IConstants.AGENDA_CONTACTOS_TELEFONO = null;
        IConstants.CONVERSACIONES_USUARIO = null;
        IConstants.Conversacion_Actual = null;
        IConstants.FICHEROS_MULTIMEDIA = new ArrayList<>();
        IConstants.InBox_ID_CURRENT_CONVERSACION = 0;
        IConstants.InBox_POS_CURRENT_CONVERSACION = -1;
        IConstants.contacto_crear_nueva_conversacion = null;
        IConstants.notification_crear_nueva_conversacion = null;
        IConstants.CURRENT_MENSAJE_CHAT = "";
        IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR = IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR;
        IConstants.listado_notificaciones = "";
        IConstants.listado_acuse_recibo = "";
        TwinMobileChat.mContext = null;
        TwinMobileChat.fondo_chat = null;
    }

    /** The phone book Agenda serves: one row per contact, {name, number}. */
    public static final List<String[]> AGENDA = new ArrayList<String[]>();

    /** Robolectric has no contacts provider: this one serves AGENDA's contacts and their phone rows. */
    public static class Agenda extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
                String[] row = AGENDA.get(Integer.parseInt(args[0]) - 1);
                c.addRow(new Object[]{args[0], row[1], row[0]});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID});
            for (int i = 0; i < AGENDA.size(); i++) c.addRow(new Object[]{"" + (i + 1), AGENDA.get(i)[0], "1", null});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts these {name, number} rows in the phone book and registers Agenda; the app reads it afresh on its next sync. */
    public static void agenda(String[]... filas) {
        AGENDA.clear();
        AGENDA.addAll(Arrays.asList(filas));
        IConstants.AGENDA_CONTACTOS_TELEFONO = null;
        Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
    }

    /** The picked image Galeria serves. */
    static File imagenGaleria;

    /** Robolectric has no gallery: this provider serves the picked image's row (DATA column). */
    public static class Galeria extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[]{imagenGaleria.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return imagenGaleria.getName().endsWith(".png") ? "image/png" : "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts the image file in the gallery (Galeria, its bytes registered with the resolver); returns its content:// uri. */
    public static Uri enGaleria(File imagen) {
        imagenGaleria = imagen;
        Robolectric.setupContentProvider(Galeria.class, "com.norlanex.test.galeria");
        Uri uri = Uri.parse("content://com.norlanex.test.galeria/1");
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(imagen);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** Delivers SMS_RECEIVED with one SMS-DELIVER PDU from that sender, as the telephony stack does. */
    public static void recibeSms(String remitente, String texto) {
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pduEntrante(remitente, texto)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040), text in UCS-2; a sender with "+" is an international number. */
    private static byte[] pduEntrante(String remitente, String texto) {
        boolean internacional = remitente.startsWith("+");
        String digitos = internacional ? remitente.substring(1) : remitente;
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                        // no SMSC address
        pdu.write(0x04);                        // SMS-DELIVER, no more messages
        pdu.write(digitos.length());            // sender: number of digits
        pdu.write(internacional ? 0x91 : 0x81);
        if (digitos.length() % 2 == 1) {
            digitos += "F";
        }
        for (int i = 0; i < digitos.length(); i += 2) {
            pdu.write(Character.digit(digitos.charAt(i + 1), 16) << 4 | Character.digit(digitos.charAt(i), 16));
        }
        pdu.write(0x00);                        // protocol identifier
        pdu.write(0x08);                        // UCS-2
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x40, 0x00, 0x00, 0x00});  // time stamp: 2026-12-16 04:00:00
        byte[] datos = texto.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(datos.length);
        pdu.writeBytes(datos);
        return pdu.toByteArray();
    }
}
