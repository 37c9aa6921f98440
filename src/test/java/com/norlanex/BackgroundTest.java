package com.norlanex;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.db.TwinDB;
import com.ixsavio.IConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the chat background (SelectBackground) for one conversation or for all. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	static final String BETO = "600000002";
	static final String CARLA = "600000003";

	@Before
	public void setUp() {
		nuevoProceso();   // each test starts a new process, where no chat screen has been opened yet
	}

	/** Ana logged in, with a conversation with each of them (they wrote first). */
	private static void conversacionesCon(String... telefonos) {
		TwinServer server = loggedIn();
		new TwinDB(app()).getReadableDatabase().close();
		for (String telefono : telefonos) {
			server.registraUsuario(telefono, 34, "U" + telefono, "clave");
			long id = server.enviaMensaje(telefono, TELEFONO, "Hola");
			push("1" + id);
			waitFor(() -> new TwinDB(app()).recuperaNotificacion(telefono, 0) != null);
		}
	}

	/** Taps the background at that position of the grid. */
	private static void elige(SelectBackground pantalla, int posicion) {
		GridView grid = pantalla.findViewById(R.id.listado_background);
		grid.getAdapter().getView(posicion, null, grid).findViewById(R.id.imagen_contacto).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String fondo(String telefono) {
		String f = new TwinDB(app()).recuperaNotificacion(telefono, 0).getFondochat();
		return f == null ? "" : f;
	}

	@Test
	public void backgroundChosenForOneConversationIsStoredForItAlone() {
		conversacionesCon(BETO, CARLA);
		int porDefecto = IConstants.getDefaultImagenBackground(app());
		Robolectric.buildActivity(TwinMobile.class).setup();
		IConstants.InBox_ID_CURRENT_CONVERSACION = new TwinDB(app()).recuperaNotificacion(BETO, 0).getID();
		IConstants.InBox_POS_CURRENT_CONVERSACION = -1;
		TwinMobileChat chat = Robolectric.buildActivity(TwinMobileChat.class).setup().get();

		SelectBackground pantalla = Robolectric.buildActivity(SelectBackground.class,
				new Intent(chat, SelectBackground.class)).setup().get();
		pantalla.findViewById(R.id.opcion_tipo_seleccion_soloesta).performClick();
		elige(pantalla, 5);

		assertTrue(pantalla.isFinishing());
		assertEquals("5", fondo(BETO));
		assertEquals("", fondo(CARLA));
		assertEquals(porDefecto, IConstants.getDefaultImagenBackground(app()));
	}

	@Test
	public void backgroundChosenForAllChatsFromSettingsBecomesTheDefault() {
		conversacionesCon(BETO);
		Setting ajustes = Robolectric.buildActivity(Setting.class).setup().get();
		ajustes.findViewById(R.id.cambiar_fondo_chat).performClick();
		Intent abre = shadowOf(ajustes).getNextStartedActivity();
		SelectBackground pantalla = Robolectric.buildActivity(SelectBackground.class, abre).setup().get();
		elige(pantalla, 7);

		assertTrue(pantalla.isFinishing());
		assertEquals(7, IConstants.getDefaultImagenBackground(app()));
		assertEquals("", fondo(BETO));
	}
}
