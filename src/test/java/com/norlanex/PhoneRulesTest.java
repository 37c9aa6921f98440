package com.norlanex;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixsavio.ContactoVo;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TelefonoService;
import com.ixsavio.TextService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;

/** TelefonoService as SMSReceiver and the phone-book readers use it; TextService.InsertarEmoticono as the chat does. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {

    private static final int ESPANA = 1, FRANCIA = 51, EEUU_CANADA = 10;

    /** A number of the user's country gives its national form; anything else is "[NOK]" and is tried by its prefix. */
    @Test
    public void senderNumberIsNationalOrResolvedByItsCountryPrefix() {
        assertEquals("612345678", TelefonoService.compruebaTelefonoValido("+34 612-345-678", ESPANA));
        assertEquals("612345678", TelefonoService.compruebaTelefonoValido("612345678", ESPANA));
        assertEquals("[NOK]", TelefonoService.compruebaTelefonoValido("912345678", ESPANA));     // fixed line
        assertEquals("[NOK]", TelefonoService.compruebaTelefonoValido("+33612345678", ESPANA));  // other country
        assertEquals("[NOK]", TelefonoService.compruebaTelefonoValido("612345678", 0));          // no country yet
        assertEquals("4162345678", TelefonoService.compruebaTelefonoValido("4162345678", EEUU_CANADA)); // Toronto

        ContactoVo frances = TelefonoService.compruebaTelefonoValidoAccesoSinPrefijo("+33612345678", "Luc");
        assertEquals("612345678", frances.getTelefono());
        assertEquals(FRANCIA, frances.getPais());
        assertEquals("Luc", frances.getNombre());
        assertEquals(EEUU_CANADA, TelefonoService.compruebaTelefonoValidoAccesoSinPrefijo("+14162345678", "Zoe").getPais());
        assertNull(TelefonoService.compruebaTelefonoValidoAccesoSinPrefijo("33123456789", ""));  // French fixed line
        assertNull(TelefonoService.compruebaTelefonoValidoAccesoSinPrefijo("12345", ""));
    }

    /** The cursor counts what the editor shows: an image or accent is one char, a keyboard emoji two, tags none. */
    @Test
    public void emoticonGoesWhereTheCursorIsInTheShownText() {
        MyImageGetter getter = new MyImageGetter(app());
        // a keyboard emoji (two chars in the editor) and an app emoticon (one image char)
        SpannableStringBuilder editor = new SpannableStringBuilder(Html.fromHtml("Hola <img src=\"emo1f604\"> qu&#233; <b>tal</b>", getter, null));
        editor.insert(0, "\uD83D\uDE00 ");
        String html = TextService.QuitarCodigosEstiloPropioTelefono(Html.toHtml(editor));
        String nuevo = "<img src=\"emo1f60d\">";
        String hastaCursor = "\uD83D\uDE00 Hola \uFFFC qué";

        Spanned resultado = Html.fromHtml(TextService.InsertarEmoticono(app(), html, nuevo, hastaCursor.length()), getter, null);
        assertEquals(hastaCursor + "\uFFFC tal", resultado.toString().trim());
        ImageSpan[] imagenes = resultado.getSpans(0, resultado.length(), ImageSpan.class);
        assertEquals("emo1f60d", imagenes[1].getSource());
        assertEquals(hastaCursor.length(), resultado.getSpanStart(imagenes[1]));

        assertTrue(TextService.InsertarEmoticono(app(), html, nuevo, 0).startsWith(nuevo + "&#128512;"));
        assertTrue(TextService.InsertarEmoticono(app(), html, nuevo, -1).trim().endsWith(nuevo));
    }
}
