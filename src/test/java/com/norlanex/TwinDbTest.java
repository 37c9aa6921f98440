package com.norlanex;

import android.text.Html;
import android.text.SpannableString;

import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.TextService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;

/** The TwinDB members the services call, in the order their callers chain them. */
@RunWith(RobolectricTestRunner.class)
public class TwinDbTest {

    private static final String BEA = "600000002";
    private static final String PARAMETROS = "<num_intentos>1</num_intentos><tipo_envio>0</tipo_envio><tipo_chat>1</tipo_chat>"
            + "<tipo_mensaje>0</tipo_mensaje><telefono_a_enviar>" + BEA + "</telefono_a_enviar>";

    /** As the chat stores a message: outgoing, with its send parameters; -1 queues it, 1 (sent as SMS) does not. */
    private static long escribe(String telefono, String texto, int estadoEntrega) {
        String idConversacionMensaje = MyGcmListenerService.writeNotificationOUTToFile(app(), telefono, "Bea", 0, "", null, texto, 0, estadoEntrega, PARAMETROS);
        return Long.parseLong(idConversacionMensaje.substring(0, idConversacionMensaje.indexOf('-')));
    }

    /** BatchService.ENVIAR_MENSAJES: a failed send stays queued with one more try; a sent one leaves the queue. */
    @Test
    public void pendingMessagesFollowTheSendResults() {
        escribe(BEA, "sms", 1);
        long idConversacion = escribe(BEA, "uno", -1);
        escribe(BEA, "dos", -1);
        TwinDB db = new TwinDB(app());

        ArrayList<Message> pendientes = db.recuperaMensajesPendienteSubirServer();
        assertEquals(2, pendientes.size());
        Message uno = pendientes.get(0), dos = pendientes.get(1);
        assertEquals("uno", uno.getTexto());
        assertEquals("dos", dos.getTexto());
        assertEquals(idConversacion, dos.getIdconversacion());
        assertEquals(PARAMETROS, dos.getParametrosEnvio());

        // "uno" failed: new number of tries, still pending
        db.updateParametersEnvioMensaje(uno.getIdmensaje(), BatchService.UPDATE_NUM_INTENTOS_ENVIO_MENSAJE(PARAMETROS, 2));
        // "dos", the conversation's last message, went out: message and conversation show it
        db.updateEstadoEntregaMensajeConversacion(dos.getIdmensaje(), 0, "");
        pendientes = db.recuperaMensajesPendienteSubirServer();
        assertEquals(1, pendientes.size());
        assertEquals("2", BatchService.GET_TAG_ENVIO(pendientes.get(0).getParametrosEnvio(), "num_intentos"));
        assertEquals(0, db.recuperaMensajeByIdmensaje(dos.getIdmensaje()).getEstadoEntrega());
        assertEquals(0, db.recuperaNotificacion(BEA, 0).getEstadoEntrega());

        // "uno" uploading its file (-2): out of the queue; the conversation keeps its last message's state
        db.updateEstadoEntregaMensajeConversacion(uno.getIdmensaje(), -2, "");
        assertTrue(db.recuperaMensajesPendienteSubirServer().isEmpty());
        assertEquals(-2, db.recuperaMensajeByIdmensaje(uno.getIdmensaje()).getEstadoEntrega());
        assertEquals(0, db.recuperaNotificacion(BEA, 0).getEstadoEntrega());
    }

    /** The TwinWall lists the other Twin users by name; a contact switched off stays off for the receiver too. */
    @Test
    public void twinWallListsOtherTwinUsersWithTheirWallStatus() {
        TwinDB db = new TwinDB(app());
        db.insertaCONTACTO("600000001", 1, 1, "Yo", "", 2, "", 1);
        db.insertaCONTACTO("600000003", 1, 3, "Zoe", "", 2, "", 1);
        db.insertaCONTACTO(BEA, 1, 2, "Bea", "", 2, "", 1);
        db.insertaCONTACTO("600000004", 1, 0, "Ana", "", 0, "", 1);

        ArrayList<ContactoVo> muro = db.recuperarTodosContactosTWIN_WALL("600000001");
        assertEquals(2, muro.size());
        assertEquals("Bea", muro.get(0).getNombre());
        assertEquals("Zoe", muro.get(1).getNombre());
        assertEquals(0, muro.get(1).getIsEnabledToTwinWall());

        db.updateSTATUS_CONTACTO_TWINWALL("600000003", -1);
        assertEquals(-1, db.recuperarTodosContactosTWIN_WALL("600000001").get(1).getIsEnabledToTwinWall());
        assertEquals(-1, db.recuperaContacto("600000003").getIsEnabledToTwinWall());
        db.updateSTATUS_CONTACTO_TWINWALL("600000003", 0);
        assertEquals(0, db.recuperaContacto("600000003").getIsEnabledToTwinWall());
    }

    /** SelectMultimediaContact searches what the user types in the text the chat stored (Html.toHtml). */
    @Test
    public void searchFindsConversationsByTypedText() {
        long conBea = escribe(BEA, TextService.FilterQuitarParrafosHTMLTextOUT(Html.toHtml(new SpannableString("La Canción de hoy"))), -1);
        long otra = escribe("600000003", "Hola", -1);
        TwinDB db = new TwinDB(app());

        assertEquals("-" + conBea + "-", db.buscaTodasLasConversacionesConUnTexto("canción"));
        assertEquals("-" + otra + "-", db.buscaTodasLasConversacionesConUnTexto("HOLA"));
        assertEquals("", db.buscaTodasLasConversacionesConUnTexto("adiós"));
    }

    /** Contact sync: "now a Twin user" goes into the conversation the contact already has, or opens one. */
    @Test
    public void availableNoticeJoinsTheExistingConversationOrOpensOne() {
        long existente = escribe(BEA, "hola", -1);
        TwinDB db = new TwinDB(app());

        assertEquals(existente, db.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(BEA, 0, "Bea", 1, "ya disponible", "", existente));
        Notification conversacion = db.recuperaNotificacionByID(existente);
        assertEquals("ya disponible", conversacion.getMensaje());
        assertEquals(1, conversacion.getEstadoLeido());
        assertEquals(2, db.recuperaMensajesDeConversacion(existente).size());

        long nueva = db.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE("600000003", 0, "Zoe", 1, "ya disponible", "", 0);
        assertTrue(nueva > existente);
        assertEquals("Zoe", db.recuperaNotificacionByID(nueva).getNombre());
        assertEquals(1, db.recuperaMensajesDeConversacion(nueva).size());
    }
}
