package com.norlanex;

import android.content.Context;

import com.ixsavio.EmojisService;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.norlanex.TestSupport.app;
import static org.junit.Assert.*;

/** UtilsService name checks, dates and file names; entity decoding as TextService uses it. */
@RunWith(RobolectricTestRunner.class)
public class UtilsServiceTest {

    /** Callers test indexOf("[ERROR]") and show substring(7); otherwise they use the returned name. */
    @Test
    public void nameChecksReturnTheCleanNameOrTheReason() {
        Context c = app();
        String largo = "abcdefghijklmnopqrstuvwxyz".substring(0, IConstants.LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO);

        assertEquals("Amigos", UtilsService.CompruebaGrupoCorrecto("  Amigos  ", c));
        assertEquals(largo, UtilsService.CompruebaGrupoCorrecto(largo, c));
        assertEquals("[ERROR]" + c.getString(R.string.class_utilsservice_error_grupo_corto), UtilsService.CompruebaGrupoCorrecto(" ab ", c));
        assertEquals("[ERROR]" + c.getString(R.string.class_utilsservice_error_grupo_largo), UtilsService.CompruebaGrupoCorrecto(largo + "z", c));

        assertEquals("Ana", Setting.CompruebaNombreUsuarioCorrecto("aNA", c));
        assertEquals("[ERROR]" + c.getString(R.string.class_setting_info_nombre_corto), Setting.CompruebaNombreUsuarioCorrecto(null, c));
        assertEquals("[ERROR]" + c.getString(R.string.class_setting_info_nombre_largo), Setting.CompruebaNombreUsuarioCorrecto(largo + "z", c));
        // registration takes the passwords the login form accepts (5 or more)
        assertEquals("clave", UtilsService.CompruebaPasswordUsuarioCorrecto("clave", c));
        assertEquals("[ERROR]" + c.getString(R.string.class_utilsservice_error_password_corta), UtilsService.CompruebaPasswordUsuarioCorrecto("1234", c));

        // SelectContact sends "<tlf>-<nombre>country=<pais>_": the name loses the list's separators
        assertEquals("AnaMaría ONeil Jr", UtilsService.CompruebaNombreContactoCorrecto(" Ana-María O'Neil, Jr_"));
    }

    /** Chat bubbles show the time; lists show the time for today and the date otherwise. */
    @Test
    public void messageDateIsTimeInChatAndForTodayDateOtherwise() {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String ahora = formato.format(new Date());
        Calendar haceUnAnio = Calendar.getInstance();
        haceUnAnio.add(Calendar.YEAR, -1);
        haceUnAnio.set(Calendar.HOUR_OF_DAY, 9);
        haceUnAnio.set(Calendar.MINUTE, 5);
        String mismoDiaOtroAnio = formato.format(haceUnAnio.getTime());

        assertEquals(ahora.substring(11, 16), UtilsService.mostrar_fecha_mensaje(ahora, app(), false));
        assertEquals("09:05", UtilsService.mostrar_fecha_mensaje(mismoDiaOtroAnio, app(), true));
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(haceUnAnio.getTime()),
                UtilsService.mostrar_fecha_mensaje(mismoDiaOtroAnio, app(), false));
        assertEquals("ayer", UtilsService.mostrar_fecha_mensaje("ayer", app(), false));
    }

    /** BatchService takes files with "AUD" in the name from twin/sounds, all others from twin/images. */
    @Test
    public void onlyEmotisonosGetTheSoundsPrefix() {
        String emotisono = UtilsService.getNUEVO_NOMBRE_FICHERO("grabacion.mp4", 44);
        assertTrue(emotisono, emotisono.startsWith("AUD0") && emotisono.endsWith(".mp4"));
        assertTrue(EmojisService.returnIfArchivoIsEmotiSONO(emotisono));

        int[] otros = {0, 2, 3, 4, 5};
        for (int tipo : otros) {
            String nombre = UtilsService.getNUEVO_NOMBRE_FICHERO("camara.jpg", tipo);
            assertFalse(nombre, nombre.contains("AUD"));
            assertTrue(nombre, nombre.endsWith(".jpg"));
        }
        assertNotEquals(UtilsService.getNUEVO_NOMBRE_FICHERO("a.jpg", 2), UtilsService.getNUEVO_NOMBRE_FICHERO("a.jpg", 2));
    }

    /** Notifications and SMS get plain text: numeric, named and unknown entities, and typed < > survive. */
    @Test
    public void plainTextDecodesEntitiesAndKeepsTypedAngleBrackets() {
        String guardado = "Canci&#243;n &amp; caf&eacute; &#x20AC;5 a&nbsp;&nbsp; b &foo; 1 &lt; 2 y 3 &gt; 2";
        assertEquals("Canción & café €5 a   b &foo; 1 < 2 y 3 > 2",
                TextService.MensajeSalidaSoloTexto(guardado, app(), 1));
    }
}
