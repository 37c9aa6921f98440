package com.norlanex;

import android.text.Html;
import android.text.SpannableString;

import com.db.TwinDB;
import com.ixsavio.TextService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;

/** TwinDB's conversation search, as SelectMultimediaContact uses it, and the chat's day marks. */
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

    /** The chat shows a day mark before the first message of each date, also on the same day of the next month. */
    @Test
    public void dayChangeIsMarkedWhenOnlyTheMonthChanges() {
        TwinDB db = new TwinDB(app());
        Notification conversacion = new Notification();
        conversacion.setTelefono(BEA);
        String[] fechas = {"2026/01/05 10:00:00", "2026/02/05 10:00:00", "2026/02/05 18:00:00"};
        for (int i = 0; i < fechas.length; i++) {
            Message mensaje = new Message();
            mensaje.setIdmensaje(i + 1);
            mensaje.setTelefono(BEA);
            mensaje.setTexto("m" + i);
            mensaje.setDateAndTime(fechas[i]);
            conversacion.setID(db.insert_update_CONVERSACION(conversacion, mensaje));
        }
        StringBuilder marcas = new StringBuilder();
        for (Message m : db.recuperaMensajesDeConversacion(conversacion.getID())) marcas.append(m.getFlagMostrarCambioDeDia());
        assertEquals("110", marcas.toString());
    }
}
