package com.norlanex;

import android.text.Html;
import android.text.SpannableString;

import com.db.TwinDB;
import com.ixsavio.TextService;
import com.jalnelin.MyGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;

/** TwinDB's conversation search, as SelectMultimediaContact uses it. */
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
}
