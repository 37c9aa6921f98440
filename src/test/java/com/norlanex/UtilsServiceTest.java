package com.norlanex;

import com.ixsavio.TextService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;

/** Entity decoding as TextService uses it for notifications and SMS. */
@RunWith(RobolectricTestRunner.class)
public class UtilsServiceTest {

    /** Notifications and SMS get plain text: numeric, named and unknown entities, and typed < > survive; emojis become their shortcuts. */
    @Test
    public void plainTextDecodesEntitiesAndKeepsTypedAngleBrackets() {
        String guardado = "Canci&#243;n &amp; caf&eacute; &#x20AC;5 a&nbsp;&nbsp; b &foo; 1 &lt; 2 y 3 &gt; 2";
        assertEquals("Canción & café €5 a   b &foo; 1 < 2 y 3 > 2",
                TextService.MensajeSalidaSoloTexto(guardado, app(), 1));
        assertEquals("Uy :$ vale :)", TextService.MensajeSalidaSoloTexto("Uy <img src=\"emo1f633\"> vale <img src=\"emo1f604\">", app(), 1));
    }
}
