/*
 * Tests for the chat background screen (SelectBackground), run under Robolectric against a stub
 * server. conversacionesCon logs Ana in and, for each phone given, registers a user who sends her
 * a first message. It pushes that message and blocks until TwinDB holds the conversation. elige
 * taps a cell of the background grid, and fondo reads the background stored on one conversation.
 * The first test picks a cell for one chat from the chat menu. The second picks the gallery for
 * all chats from settings and checks that the default background and the stored image path change
 * while the conversation row stays untouched.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.db.TwinDB;
import com.ixsavio.IConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat background (SelectBackground) for one conversation or for all. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Phones of the two other users; each test registers them on the stub server.
	 */
	static final String BETO = "600000002";
	static final String CARLA = "600000003";

	@Before
	public void setUp() {
		nuevoProceso();   // each test starts a new process, where no chat screen has been opened yet
	}

	/** Ana logged in, with a conversation with each of them (they wrote first). */
	private static void conversacionesCon(String... telefonos) {
		TwinServer server = loggedIn();
		// Opening and closing the database once creates its schema on this thread before the push
		// handler's thread first touches it.
		new TwinDB(app()).getReadableDatabase().close();
		for (String telefono : telefonos) {
			server.registraUsuario(telefono, 34, "U" + telefono, "clave");
			long id = server.enviaMensaje(telefono, TELEFONO, "Hola");
			// A push payload of "1" followed by the server's message id brings that message in, as
			// a real push would.
			push("1" + id);
			// Waiting here lets each user's push be handled and stored before the next one starts;
			// the second argument 0 selects the one-to-one conversation, where the group test
			// passes a group id.
			waitFor(() -> new TwinDB(app()).recuperaNotificacion(telefono, 0) != null);
		}
	}

	/** Taps the background at that position of the grid. */
	private static void elige(SelectBackground pantalla, int posicion) {
		GridView grid = pantalla.findViewById(R.id.listado_background);
		// getView with a null convertView builds a fresh row, so the click reaches the adapter's
		// listener without laying out the grid.
		grid.getAdapter().getView(posicion, null, grid).findViewById(R.id.imagen_contacto).performClick();
		// Runs the main-looper tasks the click queued, such as storing the choice and finishing
		// the screen, before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String fondo(String telefono) {
		String f = new TwinDB(app()).recuperaNotificacion(telefono, 0).getFondochat();
		// A conversation with no background of its own reads as "", so tests can compare against
		// "".
		return f == null ? "" : f;
	}

	@Test
	public void backgroundChosenForOneConversationIsStoredForItAlone() {
		conversacionesCon(BETO, CARLA);
		// Read before the choice and compared at the end to show a one-chat choice leaves the
		// global default alone.
		int porDefecto = IConstants.getDefaultImagenBackground(app());
		TwinMobileChat chat = abreDesdeLista(BETO);
		shadowOf(chat).clickMenuItem(3);
		SelectBackground pantalla = siguiente(chat, SelectBackground.class);
		// Restricts the choice to this conversation only.
		pantalla.findViewById(R.id.opcion_tipo_seleccion_soloesta).performClick();
		elige(pantalla, 5);

		assertTrue(pantalla.isFinishing());
		// The chosen grid position is stored on the conversation as a string: cell 5 gives "5".
		assertEquals("5", fondo(BETO));
		assertEquals("", fondo(CARLA));
		assertEquals(porDefecto, IConstants.getDefaultImagenBackground(app()));
	}

	@Test
	public void ownImageChosenForAllChatsFromSettingsBeforeAnyChatBecomesTheDefault() throws Exception {
		conversacionesCon(BETO);
		File foto = new File(app().getCacheDir(), "fondo.png");
		try (FileOutputStream out = new FileOutputStream(foto)) {
			// Writes a real 60×90 PNG so the path the screen stores points at a decodable image.
			Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri imagen = enGaleria(foto);
		Setting ajustes = desdeMenu(inicio(), 6, Setting.class);
		ajustes.findViewById(R.id.cambiar_fondo_chat).performClick();
		SelectBackground pantalla = siguiente(ajustes, SelectBackground.class);
		elige(pantalla, 0);   // "your image": the gallery
		Intent galeria = shadowOf(pantalla).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(imagen));

		assertTrue(pantalla.isFinishing());
		// Choosing cell 0 and then an image makes 0 the default background index, and the file's
		// path goes into the "twinsetting" preferences.
		assertEquals(0, IConstants.getDefaultImagenBackground(app()));
		assertEquals(foto.getPath(), app().getSharedPreferences("twinsetting", Context.MODE_PRIVATE).getString("IMG_BACKGROUND_SRC", ""));
		// The choice for all chats sets only the default, so Beto's conversation keeps no
		// background of its own.
		assertEquals("", fondo(BETO));
	}
}
