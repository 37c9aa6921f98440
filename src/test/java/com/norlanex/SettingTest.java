/*
 * Tests the Settings screen and the screens it opens, driven as a user would, against the stub
 * server returned by loggedIn. Robolectric does not pass activity results between activities, so
 * each test takes the started intent from the shadow, builds the target screen or invents its
 * result, and hands that result back with receiveResult. Work posted to the main looper, such as
 * dialogs and activity recreation, is flushed with idle(). Background work is awaited with
 * waitFor. Static values in IConstants are read and set directly to fix the state under test.
 */
package com.norlanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsavio.ColorPicker;
import com.ixsavio.EstadisticasVo;
import com.ixsavio.IConstants;
import com.norlanex.inbox.NotificationIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Setting and the screens it opens: name, status, avatar, colours, font, language, statistics, credits, help; sharing. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void newNameAndStatusReachTheServerAndShowInSetting() {
        TwinServer server = loggedIn();
        Setting setting = ajustes();

        // Tapping the status text opens the edit dialog that escribeYAcepta fills in.
        setting.findViewById(R.id.texto_carma).performClick();
        escribeYAcepta("De viaje");
        TextView carma = setting.findViewById(R.id.texto_carma);
        waitFor(() -> "De viaje".equals(carma.getText().toString()));
        // This is checked only once the label has changed, so the server must already hold the new
        // status by then.
        assertEquals("De viaje", server.getCarma(TELEFONO));

        // The name is edited from the options menu, not from a view in the layout.
        shadowOf(setting).clickMenuItem(R.id.setting_cambiar_nombre_usuario);
        escribeYAcepta("Beatriz");
        waitFor(() -> "Beatriz".equals(server.getNombre(TELEFONO)));
        CollapsingToolbarLayout cabecera = setting.findViewById(R.id.collapsing_toolbar);
        // The new name shows as the collapsing toolbar's title, which is updated separately from
        // the server call, so it is awaited on its own.
        waitFor(() -> "Beatriz".equals(String.valueOf(cabecera.getTitle())));
    }

    @Test
    public void pickedAvatarIsUploaded() throws Exception {
        TwinServer server = loggedIn();
        Setting setting = ajustes();
        Uri imagen = imagenEnGaleria();

        setting.findViewById(R.id.avatar_usuario).performClick();
        // The avatar goes through two result round trips: a gallery pick, then an edit of the
        // picked image, and both are given the same content Uri.
        ShadowActivity.IntentForResult galeria = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
        shadowOf(setting).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(imagen));
        ShadowActivity.IntentForResult editar = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, editar.intent.getAction());
        shadowOf(setting).receiveResult(editar.intent, Activity.RESULT_OK, new Intent().setData(imagen));

        String ok = app().getString(R.string.class_setting_imagen_actualizada_ok);
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        // The upload lands in the server's avatars folder under the phone number plus .jpg.
        assertNotNull(server.getFichero("avatars", TELEFONO + ".jpg"));
    }

    @Test
    public void chosenColourIsStoredAndAppliedToTheMainScreenOnReturn() {
        loggedIn();
        ActivityController<TwinMobile> main = Robolectric.buildActivity(TwinMobile.class).setup();
        Setting setting = desdeMenu(main.get(), 6, Setting.class);
        // Pausing the main screen while Settings is on top makes the later resume() act as a
        // return to it, which is when the colour must be applied.
        main.pause();
        setting.findViewById(R.id.cambiar_color_app).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(setting).getNextStartedActivityForResult();
        SelectColorDialog dialogo = Robolectric.buildActivity(SelectColorDialog.class, pedido.intent).setup().get();

        ColorPicker picker = dialogo.findViewById(R.id.colorPicker);
        // A tap two thirds across and one sixth down the picker; the next assertion only requires
        // that it changed the colour away from the value held before.
        toca(picker, picker.getWidth() * 0.66f, picker.getHeight() / 6f);
        int elegido = picker.getColor();
        assertNotEquals(0xFF00A1BF, elegido);
        dialogo.findViewById(R.id.boton_ok).performClick();

        assertEquals(elegido, IConstants.getCOLOR_APP(app()));
        assertTrue(dialogo.isFinishing());
        // The dialog's own result code and intent are forwarded by hand, and Setting must finish
        // on receiving them.
        shadowOf(setting).receiveResult(pedido.intent, shadowOf(dialogo).getResultCode(), shadowOf(dialogo).getResultIntent());
        assertTrue(setting.isFinishing());

        main.resume();   // Settings closes back to the same main screen
        TabLayout pestanas = main.get().findViewById(R.id.new_tabs);
        // The tab strip's background is expected to be a plain ColorDrawable holding exactly the
        // stored colour.
        assertEquals(elegido, ((ColorDrawable) pestanas.getBackground()).getColor());
    }

    /** The titles of the main screen's two tabs. */
    private static String pestanas(TwinMobile main) {
        // Joins the first two tab titles with "|", giving "Conversaciones|Sonidos" under the
        // Spanish qualifier.
        TabLayout tabs = main.findViewById(R.id.new_tabs);
        return tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText();
    }

    @Test
    @Config(qualifiers = "es")
    public void fontAndLanguageChoicesRecreateTheMainScreenWithThem() {
        loggedIn();
        ActivityController<TwinMobile> main = Robolectric.buildActivity(TwinMobile.class).setup();
        TwinMobile antes = main.get();
        // No title typeface is set before a font is chosen, so a non-null value after the choice
        // proves the choice was applied.
        assertNull(IConstants.tf_title);
        assertEquals("Conversaciones|Sonidos", pestanas(antes));

        Setting setting = desdeMenu(antes, 6, Setting.class);
        setting.findViewById(R.id.cambiar_tipo_fuente).performClick();
        // Item 1 of the font list is chosen; idle() runs the posted finish and recreation of the
        // main screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // The controller now returns a new instance, which shows the main screen was recreated and
        // not just refreshed.
        assertNotSame(antes, main.get());
        assertNotNull(IConstants.tf_title);

        // English, then the phone's own language again
        String[] elegidos = { "Chats|Sounds", "Conversaciones|Sonidos" };
        int[] opciones = { 0, 4 };
        for (int i = 0; i < 2; i++) {
            antes = main.get();
            setting = desdeMenu(antes, 6, Setting.class);
            setting.findViewById(R.id.cambiar_idioma).performClick();
            // Option 0 switches to English and option 4 returns to the phone's language, each time
            // recreating the main screen with its tab titles.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opciones[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(setting.isFinishing());
            assertNotSame(antes, main.get());
            assertEquals(elegidos[i], pestanas(main.get()));
        }
        // Going back to the phone's language leaves locale_twin empty or absent, so no language
        // stays forced.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("locale_twin", ""));
    }

    @Test
    @Config(qualifiers = "es")
    public void statisticsCountAMessageToATwinUserUnderItsLabel() {
        TwinServer server = loggedIn();
        server.registraUsuario("600000002", 34, "Beto", "clave2");
        new com.db.TwinDB(app()).getReadableDatabase().close();
        push("1" + server.enviaMensaje("600000002", TELEFONO, "Hola Ana"));
        waitFor(() -> new com.db.TwinDB(app()).recuperaNotificacion("600000002", 0) != null);
        // Cleared so that sending the message rebuilds the in-memory statistics; the add below
        // relies on the send having filled the list again.
        IConstants.ESTADISTICAS_ENVIO_SMS = null;
        envia(abreDesdeLista("600000002"), "Hola Beto");
        // last month: five SMS
        NotificationIO io = new NotificationIO();
        Calendar mesPasado = Calendar.getInstance();
        // Calendar rolls the year back on its own: in January this gives December with the year
        // reduced by one, and idmes is 0-based like Calendar.MONTH.
        mesPasado.add(Calendar.MONTH, -1);
        EstadisticasVo pasado = new EstadisticasVo();
        pasado.setIdano(mesPasado.get(Calendar.YEAR));
        pasado.setIdmes(mesPasado.get(Calendar.MONTH));
        // The 5 set here must show on screen as the month's SMS count, with 0 to Twin users.
        pasado.setNumeroUsuario(5);
        IConstants.ESTADISTICAS_ENVIO_SMS.add(pasado);
        // The list is written to the file before it is cleared, so the Estadisticas screen has to
        // read this month and last month back from storage.
        io.writeESTADISTICAS_SMS(app());
        IConstants.ESTADISTICAS_ENVIO_SMS = null;   // como al volver a abrir la aplicación: se lee el fichero

        Setting setting = ajustes();
        setting.findViewById(R.id.estadisticas).performClick();
        Estadisticas estadisticas = siguiente(setting, Estadisticas.class);

        String texto = ((TextView) estadisticas.findViewById(R.id.texto_num_mensajes)).getText().toString();
        String[] meses = app().getResources().getStringArray(R.array.meses_ano);
        // meses_ano is indexed by the 0-based Calendar month; this month shows the single message
        // sent to Beto as one to a Twin user and none by SMS.
        assertTrue(texto, texto.contains(meses[Calendar.getInstance().get(Calendar.MONTH)] + ":\n0 por SMS, 1 a usuarios de Twin"));
        assertTrue(texto, texto.contains(meses[mesPasado.get(Calendar.MONTH)] + ":\n5 por SMS, 0 a usuarios de Twin"));
    }

    @Test
    public void creditsAndHelpOpen() {
        loggedIn();
        Setting setting = ajustes();
        // The ayuda view opens the Credits screen, where the rewarded-videos section is hidden.
        setting.findViewById(R.id.ayuda).performClick();
        Intent creditos = shadowOf(setting).getNextStartedActivity();
        assertEquals(Credits.class.getName(), creditos.getComponent().getClassName());
        Credits pantalla = Robolectric.buildActivity(Credits.class, creditos).setup().get();
        assertEquals(View.GONE, pantalla.findViewById(R.id.infocreditos_como_funciona_rewardedvideos).getVisibility());

        Help ayuda = Robolectric.buildActivity(Help.class).setup().get();
        ayuda.findViewById(R.id.como_funciona_condiciones_generales).performClick();
        Intent enlace = shadowOf(ayuda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        // Help is built directly; its general-conditions entry opens the privacy-policy link in a
        // viewer.
        assertEquals(app().getString(R.string.eula_link_politica_privacidad), enlace.getDataString());
    }

    @Test
    public void shareScreensShowThePostAndDoWhatTheirButtonsSay() throws Exception {
        loggedIn();
        IConstants.POST_FACEBOOK_TWITTER = "Hola <b>mundo</b>";
        ShareOnFacebook facebook = Robolectric.buildActivity(ShareOnFacebook.class).setup().get();
        // The post is given with HTML bold tags and must show as plain text: "Hola <b>mundo</b>"
        // becomes "Hola mundo".
        assertEquals("Hola mundo", ((TextView) facebook.findViewById(R.id.texto_post)).getText().toString());
        assertEquals(View.GONE, facebook.findViewById(R.id.imagen_post).getVisibility());
        facebook.findViewById(R.id.upload_imagen_facebook).performClick();
        ShadowActivity.IntentForResult galeria = shadowOf(facebook).getNextStartedActivityForResult();
        shadowOf(facebook).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(imagenEnGaleria()));
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.imagen_post).getVisibility());
        // The buttons are found by their label through boton, not by id.
        boton(facebook, app().getString(R.string.new_general_compartir)).performClick();
        // Sharing keeps the Facebook screen open; only cancel closes it.
        assertFalse(facebook.isFinishing());
        boton(facebook, app().getString(R.string.general_boton_cancelar)).performClick();
        assertTrue(facebook.isFinishing());

        IConstants.twitter_sended = true;
        ShareOnTwitter twitter = Robolectric.buildActivity(ShareOnTwitter.class).setup().get();
        assertEquals("Hola mundo", ((TextView) twitter.findViewById(R.id.texto_post)).getText().toString());
        // Opening the Twitter screen resets the twitter_sended flag that the test set to true.
        assertFalse(IConstants.twitter_sended);
        boton(twitter, app().getString(R.string.general_boton_cancelar)).performClick();
        assertTrue(twitter.isFinishing());
    }

    @Test
    public void badNameStatusColourNoConnectionAndServerErrorAreRefused() {
        TwinServer server = loggedIn();
        Setting setting = ajustes();

        // nombre de menos de 3 letras y estado de más de 25: el diálogo sigue abierto y nada se envía
        shadowOf(setting).clickMenuItem(R.id.setting_cambiar_nombre_usuario);
        // "B" has one letter, under the minimum of 3; the toast appears and the dialog is still
        // showing.
        escribeYAcepta("B");
        assertEquals(app().getString(R.string.class_setting_info_nombre_corto), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        setting.findViewById(R.id.texto_carma).performClick();
        // The status has 41 characters against a limit of 25.
        escribeYAcepta("Un estado que pasa de veinticinco letras");
        assertEquals(app().getString(R.string.class_setting_info_estado_largo), ShadowToast.getTextOfLatestToast());
        // The server still has the name and status from login, which proves neither rejected value
        // was sent.
        assertEquals("Ana", server.getNombre(TELEFONO));
        assertEquals("", server.getCarma(TELEFONO));

        // el servidor ya no acepta al usuario: el estado no cambia y se avisa
        server.reset();
        setting.findViewById(R.id.texto_carma).performClick();
        escribeYAcepta("De viaje");
        String error = app().getString(R.string.class_setting_info_estado_actualizado_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the stored status keeps its old empty value.
        assertEquals("", IConstants.getCurrentCarma(app()));

        // sin conexión no se abre el diálogo
        AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        setting.findViewById(R.id.texto_carma).performClick();
        assertEquals(app().getString(R.string.general_sin_conexion_internet), ShadowToast.getTextOfLatestToast());
        // The same dialog instance as before is still the latest, so the tap opened no new dialog.
        assertSame(ultimo, ShadowAlertDialog.getLatestAlertDialog());

        // un color casi blanco no se guarda
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        setting.findViewById(R.id.cambiar_color_app).performClick();
        SelectColorDialog dialogo = Robolectric.buildActivity(SelectColorDialog.class,
                shadowOf(setting).getNextStartedActivityForResult().intent).setup().get();
        ColorPicker picker = dialogo.findViewById(R.id.colorPicker);
        // Touched one pixel from the left edge at half height, a point the existing comment names
        // as almost white.
        toca(picker, 1, picker.getHeight() / 2f);
        dialogo.findViewById(R.id.boton_ok).performClick();
        assertEquals(app().getString(R.string.notification_inbox_info_color_no_permitido), ShadowToast.getTextOfLatestToast());
        assertFalse(dialogo.isFinishing());
        // The stored colour is still the value it had before, and the dialog stays open so another
        // colour can be picked.
        assertEquals(0xFF00A1BF, IConstants.getCOLOR_APP(app()));
    }

    // ------------------------------------------------------------------------------------

    /** Settings, from the main screen's menu. */
    private static Setting ajustes() {
        // Starts the main screen through inicio and opens Settings from its menu in one step.
        return desdeMenu(inicio(), 6, Setting.class);
    }

    /** Escribe en el cuadro de diálogo de Setting (nombre o estado) y pulsa Actualizar. */
    private static void escribeYAcepta(String texto) {
        // The dialog is shown by work posted to the main looper, so it is flushed first, otherwise
        // getLatestAlertDialog could return an older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(R.id.descripcion)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void toca(View vista, float x, float y) {
        // Down at time 0 and up at 10 ms at the same point make a tap with no movement.
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Button boton(Activity pantalla, String texto) {
        Button boton = buscaBoton(pantalla.getWindow().getDecorView(), texto);
        // The label is the failure message, so a missing button names the text that was searched
        // for.
        assertNotNull(texto, boton);
        return boton;
    }

    /**
     * Depth-first search in child order that returns the first Button whose text matches, or null
     * if there is none.
     */
    private static Button buscaBoton(View vista, String texto) {
        // contentEquals compares characters only, so styled text on the button still matches a
        // plain String.
        if (vista instanceof Button && texto.contentEquals(((Button) vista).getText())) {
            return (Button) vista;
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Button boton = buscaBoton(((ViewGroup) vista).getChildAt(i), texto);
                if (boton != null) {
                    return boton;
                }
            }
        }
        return null;
    }

    /** Una foto de 400x300 que la galería (un proveedor de contenido de prueba) entrega por content://. */
    private static Uri imagenEnGaleria() throws Exception {
        File foto = new File(app().getCacheDir(), "foto.png");
        // The image is filled with a single colour and saved as PNG, where the quality argument of
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(foto)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return enGaleria(foto);
    }
}
