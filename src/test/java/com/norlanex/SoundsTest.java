/*
 * Tests the sounds tab of the main screen. Its RecyclerView has a header row at position 0
 * followed by one row per entry in IConstants.listado_emotisonos, so list index i is adapter
 * position i + 1, and posicionDe converts a name into that position. New sounds come from a picked
 * or recorded file, which is copied under twin/sounds on external storage and also appears in
 * SoundDB. Screens started by the tab are caught from the shadow and built with Robolectric, and
 * their results are supplied with receiveResult.
 */
package com.norlanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.db.SoundDB;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesSonido;
import com.ixsavio.SoundVo;
import com.twindroid.TwindroidEditActivity;
import com.twindroid.TwindroidSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sounds tab: list, play, favourite, share, send, a picked file as a new sound, delete. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    @Test
    public void pickedAudioFileBecomesASoundInTheTabAndIsDeletedFromItsOptions() throws Exception {
        loggedIn();
        TwinMobile main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        RecyclerView lista = listaSonidos(main);
        // The 104 sounds that SoundDB counts plus the header row.
        assertEquals(104 + 1, lista.getAdapter().getItemCount());

        // cabecera "buscar": elegir un archivo de audio
        fila(lista, 0).findViewById(R.id.cabecera_crear_emotisonos_search).performClick();
        Intent buscar = shadowOf(main).getNextStartedActivity();
        assertEquals(TwindroidSelectActivity.class.getName(), buscar.getComponent().getClassName());
        assertEquals(Intent.ACTION_GET_CONTENT, buscar.getAction());

        TwindroidSelectActivity select = Robolectric.buildActivity(TwindroidSelectActivity.class, buscar).setup().get();
        ShadowActivity.IntentForResult pedido = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("audio/*", pedido.intent.getType());
        File audio = new File(app().getCacheDir(), "Risa fuerte.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // Four bytes are enough because the file is only copied, never decoded, in this flow.
            out.write(new byte[] { 1, 2, 3, 4 });
        }
        shadowOf(select).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        // One more row, 106, is the sign that the copy and the insert finished on their background
        // path.
        waitFor(() -> lista.getAdapter().getItemCount() == 106);
        assertTrue(select.isFinishing());

        int posicion = posicionDe("Risa fuerte");
        // posicionDe counts the header, so the list index is one less.
        SoundVo nuevo = IConstants.listado_emotisonos.get(posicion - 1);
        File copia = new File(Environment.getExternalStorageDirectory(), "twin/sounds/" + nuevo.getEmsfile());
        assertTrue(copia.exists());
        View filaNuevo = fila(lista, posicion);
        // The name shown is the file name without its extension.
        assertEquals("Risa fuerte", ((TextView) filaNuevo.findViewById(R.id.descripcion_emotisono)).getText().toString());
        // A freshly added sound carries the visible new-message marker.
        assertEquals(View.VISIBLE, filaNuevo.findViewById(R.id.texto_mensaje_nuevo).getVisibility());

        // pulsación larga: opciones del sonido, y eliminar
        filaNuevo.performLongClick();
        Intent opciones = shadowOf(main).getNextStartedActivity();
        assertEquals(OpcionesSonido.class.getName(), opciones.getComponent().getClassName());
        OpcionesSonido pantalla = Robolectric.buildActivity(OpcionesSonido.class, opciones).setup().get();
        pantalla.findViewById(R.id.eliminar_sonido).performClick();
        // The confirmation dialog is shown through the main looper, so it is flushed before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmar = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lista.getAdapter().getItemCount() == 105);

        assertTrue(pantalla.isFinishing());
        assertEquals(-1, posicionDe("Risa fuerte"));
        assertFalse(copia.exists());
        // Deletion leaves the row in SoundDB with status -1, while the copied file itself is
        // removed.
        assertEquals(-1, new SoundDB(app()).recuperaSonidoByIDSOUND(nuevo.getIdsound()).getStatus());
    }

    @Test
    public void soundRecordedFromTheNewIconAppearsInTheTab() throws Exception {
        loggedIn();
        TwinMobile main = inicio();
        RecyclerView lista = listaSonidos(main);
        fila(lista, 0).findViewById(R.id.crear_emotisonos_new).performClick();
        TwindroidEditActivity grabar = siguiente(main, TwindroidEditActivity.class);
        Intent grabadora = shadowOf(grabar).getNextStartedActivityForResult().intent;
        // TwindroidEditActivity hands recording off to the phone's recorder via
        // RECORD_SOUND_ACTION.
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, grabadora.getAction());

        // the phone's recorder hands back its recording
        File grabacion = new File(app().getCacheDir(), "Grabacion 1.amr");
        try (FileOutputStream out = new FileOutputStream(grabacion)) {
            out.write(new byte[] { 5, 6, 7 });
        }
        shadowOf(grabar).receiveResult(grabadora, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(grabacion)));
        waitFor(() -> lista.getAdapter().getItemCount() == 106);
        assertTrue(grabar.isFinishing());

        int posicion = posicionDe("Grabacion 1");
        SoundVo nuevo = IConstants.listado_emotisonos.get(posicion - 1);
        assertEquals(2, nuevo.getTyrecorded());
        assertTrue(nuevo.getEmsfile().startsWith("AUD0"));
        // The three bytes returned by the recorder are stored unchanged under the new AUD0 file
        // name.
        assertEquals(3, new File(Environment.getExternalStorageDirectory(), "twin/sounds/" + nuevo.getEmsfile()).length());
        assertEquals("Grabacion 1", ((TextView) fila(lista, posicion).findViewById(R.id.descripcion_emotisono)).getText().toString());
    }

    @Test
    public void soundPlaysAndIsSharedAsFavourite() {
        loggedIn();
        List<DataSource> reproducidos = new CopyOnWriteArrayList<>();
        // Every data source given to a MediaPlayer is recorded; each is reported as lasting 1000
        // ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> {
            reproducidos.add(fuente);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        TwinMobile main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        RecyclerView lista = listaSonidos(main);
        SoundVo sonido = IConstants.listado_emotisonos.get(0);
        int raw = app().getResources().getIdentifier(sonido.getEmsfile(), "raw", app().getPackageName());

        // Adapter row 1 is list entry 0, the sound read above.
        fila(lista, 1).performClick();
        waitFor(() -> reproducidos.contains(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + raw)));

        // compartir desde el icono de opciones: el mp3 sale por el FileProvider y queda como favorito
        fila(lista, 1).findViewById(R.id.imagen_opciones).performClick();
        OpcionesSonido opciones = siguiente(main, OpcionesSonido.class);
        opciones.findViewById(R.id.compartir_sonido).performClick();
        Intent compartir = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, compartir.getAction());
        Uri uri = (Uri) compartir.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The share Uri comes from the app's FileProvider, with spaces in the sound name turned
        // into hyphens; for example, "Risa fuerte" would give Risa-fuerte.mp3.
        assertEquals("content://com.norlanex.provider/twin_sounds/" + sonido.getName().replace(" ", "-") + ".mp3", uri.toString());
        // The shared file must exist, with content, under twin/sounds.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "twin/sounds/" + uri.getLastPathSegment()).length() > 0);
        // Sharing marks the sound as a favourite in SoundDB.
        assertEquals(1, new SoundDB(app()).recuperaSonidoByIDSOUND(sonido.getIdsound()).getFavorito());
    }

    @Test
    public void missingSoundsAndUnreadableFilesAreReported() {
        loggedIn();
        TwinMobile main = Robolectric.buildActivity(TwinMobile.class).setup().get();
        RecyclerView lista = listaSonidos(main);
        String noEncontrado = app().getString(R.string.error_no_se_encuentra_el_sonido);

        // un archivo elegido que no se puede leer, o la elección cancelada: no se añade nada
        fila(lista, 0).findViewById(R.id.cabecera_crear_emotisonos_search).performClick();
        TwindroidSelectActivity select = siguiente(main, TwindroidSelectActivity.class);
        Intent pedido = shadowOf(select).getNextStartedActivityForResult().intent;
        Uri noExiste = Uri.fromFile(new File(app().getCacheDir(), "no-existe.mp3"));
        shadowOf(select).receiveResult(pedido, Activity.RESULT_OK, new Intent().setData(noExiste));
        assertEquals(app().getString(R.string.new_twindroid_error_sonido), ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        fila(lista, 0).findViewById(R.id.cabecera_crear_emotisonos_search).performClick();
        select = siguiente(main, TwindroidSelectActivity.class);
        pedido = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(select).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertTrue(select.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(104, new SoundDB(app()).cuentaTODOS_LOS_SONIDOS());
        String[] sonidos = new File(Environment.getExternalStorageDirectory(), "twin/sounds").list();
        // The sounds folder may not exist at all, so null from list() counts as empty.
        assertTrue(sonidos == null || sonidos.length == 0);

        // un sonido del usuario cuyo archivo ya no está: ni se reproduce ni se comparte
        SoundVo perdido = new SoundVo();
        perdido.setIdems(200);
        perdido.setName("Perdido");
        perdido.setEmsfile("AUD1_1.mp3");
        perdido.setStatus(1);
        // A row whose file was never written, so both play and share meet a missing file.
        assertTrue(new SoundDB(app()).inserta_NUEVO_EMOTISONO(perdido) > 0);
        // This broadcast makes the main screen reload the user's sounds, so the new row appears in
        // the list.
        main.sendBroadcast(new Intent("ye_update_user_sounds_without_change_view"));
        shadowOf(Looper.getMainLooper()).idle();
        View fila = fila(lista, posicionDe("Perdido"));
        fila.performClick();
        String noReproduce = app().getString(R.string.class_utilsservice_error_reproducir_sonido);
        waitFor(() -> noReproduce.equals(ShadowToast.getTextOfLatestToast()));

        fila.performLongClick();
        OpcionesSonido opciones = Robolectric.buildActivity(OpcionesSonido.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Drains the queue of started intents so that the final assertNull sees only what the
        // share tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // se descartan las pantallas abiertas antes
        }
        opciones.findViewById(R.id.compartir_sonido).performClick();
        assertEquals(noEncontrado, ShadowToast.getTextOfLatestToast());
        // No share intent is started for a missing file.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Posición en la pestaña (la cabecera es la 0) del sonido con ese nombre, o -1. */
    private static int posicionDe(String nombre) {
        // A linear scan of the static list, so with duplicate names the first one wins.
        for (int i = 0; i < IConstants.listado_emotisonos.size(); i++) {
            if (nombre.equals(IConstants.listado_emotisonos.get(i).getName())) {
                return i + 1;
            }
        }
        return -1;
    }
}
