/*
 * Robolectric tests for the conversation list, the chat screen and message traffic against a stub
 * server (TwinServer). conMensajeDeBeto is the usual starting point: Ana is logged in, Beto sends
 * her a message through the server, and a push payload delivers it into TwinDB before the test
 * goes on. Tests then act on the screens and check three things: the rows textos reads from the
 * chat's list, the messages waiting on the server (mensajeNuevo), and the rows stored in TwinDB
 * (enTwinDB). Much of the app's state lives in static IConstants fields, such as the current
 * conversation, the list items and the sound flag, so tests both read and set those fields
 * directly. Work triggered by pushes and polling runs off the test thread, so results are awaited
 * with waitFor and the main looper is idled after clicks.
 */
package com.norlanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.EmojisService;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.UserService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.MyJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;


import stub.server.TwinBackend;
import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list, the chat screen, sending and receiving messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Beto's phone; conMensajeDeBeto registers it with password "clave2", which later logins as
	 * Beto must match.
	 */
	static final String BETO = "600000002";

	/** Ana logged in; Beto, another user of the app, sends her "texto"; the push brings it in. */
	private static TwinServer conMensajeDeBeto(String texto) {
		TwinServer server = loggedIn();
		server.registraUsuario(BETO, 34, "Beto", "clave2");
		// Opening the database here creates it before the push's handler thread and this thread
		// could race to create it at once.
		new TwinDB(app()).getReadableDatabase();   // created here, not by the push's thread and this one at once
		long id = server.enviaMensaje(BETO, TELEFONO, texto);
		// "1" followed by the server message id is the payload for a new message; the receipt
		// payload used later starts with "2".
		push("1" + id);
		// Checks the stored text too, since an earlier message could already have created the
		// conversation row.
		waitFor(() -> new TwinDB(app()).recuperaNotificacion(BETO, 0) != null
				&& new TwinDB(app()).recuperaNotificacion(BETO, 0).getMensaje().contains(texto));
		return server;
	}

	/** The texts the chat's rows show. */
	private static String textos(TwinMobileChat chat) {
		ListView lv = (ListView) chat.findViewById(R.id.conversacionlist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows without a mensaje view add an empty entry, so the result keeps one
			// "|"-terminated slot per row.
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.mensaje);
			sb.append(t == null ? "" : t.getText()).append('|');
		}
		return sb.toString();
	}

	/** The first new message (not a receipt) waiting on the server for that phone, or null. */
	private static TwinBackend.Pendiente mensajeNuevo(TwinServer server, String telefono) {
		for (TwinBackend.Pendiente p : server.getPendientes(telefono)) {
			// A stcontrol of 1 marks a new message; receipts come back as 2, as
			// sendReceiveByPushAndPollAndReceipt asserts.
			if (p.stcontrol == 1) return p;
		}
		return null;
	}

	@Before
	public void limpiaEstado() {
		nuevoProceso();   // IConstants is static and lives as long as the JVM; each test starts as the app does
	}

	/** The message with that text in the open conversation, as stored in TwinDB. */
	private static Message enTwinDB(String texto) {
		// Looks only in the conversation IConstants marks as current, so a chat must have been
		// opened first.
		for (Message m : new TwinDB(app()).recuperaMensajesDeConversacion(IConstants.InBox_ID_CURRENT_CONVERSACION)) {
			if (texto.equals(m.getTexto())) return m;
		}
		return null;
	}

	@Test
	public void openConversationFromList() {
		conMensajeDeBeto("Hola Ana");
		TwinMobileChat chat = abreDesdeLista(BETO);
		assertEquals(BETO, IConstants.Conversacion_Actual.getTelefono());
		assertEquals(new TwinDB(app()).recuperaNotificacion(BETO, 0).getID(), IConstants.InBox_ID_CURRENT_CONVERSACION);
		assertTrue(textos(chat), textos(chat).contains("Hola Ana"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_responder).getVisibility());

		// left and come back to twice, then closed: the chat's refresh receiver goes with it
		ultimaPantalla.pause().resume().pause().resume().pause().stop().destroy();
		// The pause/resume pairs check that the refresh receiver's unregistering survives repeated
		// cycles; after destroy, nothing may still listen for REFRESH_ADAPTER.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.twinmobile.REFRESH_ADAPTER")).isEmpty());
	}

	@Test
	public void scrollingToTheTopLoadsOlderMessages() {
		// One page is the number of messages a chat shows when it opens; five extra messages leave
		// exactly five older ones above the first page.
		int pagina = IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR;
		TwinServer server = conMensajeDeBeto("m0");
		// m0 came by push; m1 to m(pagina+4) are queued on the server and fetched by the poll, for
		// pagina+5 stored messages in all.
		for (int i = 1; i < pagina + 5; i++) server.enviaMensaje(BETO, TELEFONO, "m" + i);
		sondea();
		waitFor(() -> new TwinDB(app()).recuperaMensajesDeConversacion(new TwinDB(app()).recuperaNotificacion(BETO, 0).getID()).size() == pagina + 5);

		TwinMobileChat chat = abreDesdeLista(BETO);
		ListView lv = (ListView) chat.findViewById(R.id.conversacionlist);
		android.widget.ListAdapter antes = lv.getAdapter();
		assertEquals(pagina + 5, antes.getCount());
		// The chat opens scrolled to the newest page, so the older five sit above and row 5 or
		// later is first visible.
		assertTrue(lv.getFirstVisiblePosition() > 5);   // it opens on the newest page
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The adapter is replaced when older messages are loaded, so a new adapter object signals
		// that the reload finished.
		waitFor(() -> lv.getAdapter() != antes);
		shadowOf(Looper.getMainLooper()).idle();
		// reloaded, and back where the newest page began: the older messages wait above
		assertTrue(lv.getFirstVisiblePosition() + "", lv.getFirstVisiblePosition() > 0 && lv.getFirstVisiblePosition() <= 5 && 5 <= lv.getLastVisiblePosition());
		assertEquals(pagina + 5, lv.getAdapter().getCount());
	}

	/** The polling job (MyJobService → BatchService) runs once. */
	private static void sondea() {
		// onStartJob(null) runs one polling pass directly, without the JobScheduler.
		Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
	}

	@Test
	public void sendReceiveByPushAndPollAndReceipt() {
		TwinServer server = conMensajeDeBeto("Hola Ana");   // received by push
		TwinMobileChat chat = abreDesdeLista(BETO);
		envia(chat, "Hola Beto");
		waitFor(() -> mensajeNuevo(server, BETO) != null);
		TwinBackend.Pendiente p = mensajeNuevo(server, BETO);
		assertEquals(TELEFONO, p.telefonofrom);
		assertEquals("Hola Beto", p.contenido);
		Message enviado = enTwinDB("Hola Beto");
		// Delivery state 1 means delivered, which only Beto's receipt may set, so it must not be 1
		// yet.
		assertNotEquals(1, enviado.getEstadoEntrega());

		// Beto's phone fetches it and acknowledges it
		assertNotNull(UserService.loginToIxsaVio(app(), true, null, BETO, "clave2", null));
		BatchService.COMPROBAR_Y_RECIBIR_NUEVOS_MENSAJES(app());
		// Fetching takes the message off Beto's pending list and leaves a receipt queued for Ana.
		assertNull(mensajeNuevo(server, BETO));
		assertNotNull(UserService.loginToIxsaVio(app(), true, null, TELEFONO, PASSWORD, null));

		// Ana's phone gets the receipt by push: the message is marked delivered
		TwinBackend.Pendiente acuse = server.getPendientes(TELEFONO).get(0);
		assertEquals(2, acuse.stcontrol);
		// Receipt payload: "2", then the message id, "_" and the sender's id.
		push("2" + acuse.id + "_" + acuse.idfrom);
		waitFor(() -> enTwinDB("Hola Beto").getEstadoEntrega() == 1);

		// A second message from Beto comes by polling
		server.enviaMensaje(BETO, TELEFONO, "Otra vez");
		sondea();
		waitFor(() -> textos(chat).contains("Otra vez"));
		// The poll fetched the second message, so nothing is left waiting for Ana.
		assertTrue(server.getPendientes(TELEFONO).isEmpty());
		assertFalse(server.isClaveEnClaro());   // logins, fetches and receipts send the password over TLS only
	}

	@Test
	public void notificationTapOpensTheConversation() {
		conMensajeDeBeto("Hola Ana");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.size() == 1);   // shown after the message is stored
		PendingIntent tap = nm.getAllNotifications().get(0).contentIntent;
		Intent intent = shadowOf(tap).getSavedIntent();
		// The tap opens the main TwinMobile screen, which forwards to the chat; siguiente picks up
		// that forward.
		assertEquals(TwinMobile.class.getName(), intent.getComponent().getClassName());

		TwinMobile main = Robolectric.buildActivity(TwinMobile.class, intent).setup().get();
		TwinMobileChat chat = siguiente(main, TwinMobileChat.class);
		assertEquals(BETO, IConstants.Conversacion_Actual.getTelefono());
		assertTrue(textos(chat).contains("Hola Ana"));
	}

	@Test
	public void emptyMessageIsNotSent() {
		TwinServer server = conMensajeDeBeto("Hola Ana");
		TwinMobileChat chat = abreDesdeLista(BETO);
		// Count taken before, to show that the empty box added no stored message.
		int antes = new TwinDB(app()).recuperaMensajesDeConversacion(IConstants.InBox_ID_CURRENT_CONVERSACION).size();
		EditText caja = (EditText) chat.findViewById(R.id.textochat);
		caja.setText("Hola");
		// Typing shows the send button; clearing the text must hide it again.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.Button_responder).getVisibility());
		caja.setText("");
		// with the box empty again there is no send button, only the camera and attachments
		assertEquals(View.GONE, chat.findViewById(R.id.Button_responder).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.Button_camara).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is queued for upload and the server received nothing for Beto.
		assertTrue(new TwinDB(app()).recuperaMensajesPendienteSubirServer().isEmpty());
		assertNull(mensajeNuevo(server, BETO));
		assertEquals(antes, new TwinDB(app()).recuperaMensajesDeConversacion(IConstants.InBox_ID_CURRENT_CONVERSACION).size());
	}

	@Test
	public void insertEmoticon() {
		conMensajeDeBeto("Hola Ana");
		TwinMobileChat chat = abreDesdeLista(BETO);
		chat.findViewById(R.id.insertar_emoticono_chat).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.capaEmoticonos).getVisibility());
		chat.findViewById(R.id.capa_mostrar_emoji_1).performClick();
		GridView grid = (GridView) chat.findViewById(R.id.gridview);
		// Clicks the first emoji of the set that capa_mostrar_emoji_1 shows.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		String html = Html.toHtml(((EditText) chat.findViewById(R.id.textochat)).getText());
		// The emoji goes into the box as an image span; Html.toHtml renders it as an img tag whose
		// src is that entry's second column.
		assertTrue(html, html.contains("<img src=\"" + EmojisService.emoticonos_1[0][1] + "\">"));
	}

	@Test
	public void contextMenuCopiesAndDeletesAMessage() {
		TwinServer server = conMensajeDeBeto("Hola Ana");
		TwinMobileChat chat = abreDesdeLista(BETO);
		envia(chat, "Hola Beto");
		waitFor(() -> mensajeNuevo(server, BETO) != null);
		ListView lv = (ListView) chat.findViewById(R.id.conversacionlist);
		// Without measure and layout the list has no child views, and getChildAt in menuContextual
		// would return null.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);

		// Row 0 is the oldest message, Beto's "Hola Ana", so that is what gets copied and then
		// deleted.
		menuContextual(chat, lv, 0, 2);   // copy
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hola Ana", clip.getPrimaryClip().getItemAt(0).getText().toString());

		menuContextual(chat, lv, 0, 3);   // delete
		waitFor(() -> !textos(chat).contains("Hola Ana"));
		assertNull(enTwinDB("Hola Ana"));
		assertNotNull(enTwinDB("Hola Beto"));
	}

	/** Long-presses row pos of the chat and picks the context menu item with that id. */
	private static void menuContextual(TwinMobileChat chat, ListView lv, int pos, int item) {
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible position.
		View fila = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertTrue(lv.showContextMenuForChild(fila));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		// For example, item 3 (delete) is dialog entry 1.
		shadowOf(menu).clickOnItem(item - 2);   // items 2 copy, 3 delete, 4 background, in that order
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void optionsMenuSwitchesChatSound() {
		conMensajeDeBeto("Hola Ana");
		TwinMobileChat chat = abreDesdeLista(BETO);
		// With sound forced on, the menu must offer item 1 and not item 2.
		IConstants.PLAY_SOUND_CHAT = 1;
		Menu menu = new MenuBuilder(chat);
		chat.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(10));   // view profile
		assertNotNull(menu.findItem(11));   // call
		assertNull(menu.findItem(2));
		// Selecting item 1 turns the sound flag to 0; preparing the menu again then swaps item 1
		// for item 2.
		chat.onOptionsItemSelected(menu.findItem(1));
		assertEquals(0, IConstants.PLAY_SOUND_CHAT);
		chat.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(1));
		assertNotNull(menu.findItem(2));
	}

	@Test
	public void longPressDeletesConversationFromItsOptions() {
		loggedIn();
		// Carla is in Ana's contacts but has no account: her SMS opens a conversation
		new TwinDB(app()).insertaCONTACTO("600000009", 34, 0, "Carla", "", 1, "", 0);
		// The SMS arrives with the +34 form of the stored number and must still land on that
		// contact.
		recibeSms("+34600000009", "Hola Ana");
		waitFor(() -> new TwinDB(app()).recuperaNotificacion("600000009", 0) != null);
		long id = new TwinDB(app()).recuperaNotificacion("600000009", 0).getID();

		TwinMobile main = inicio();
		assertTrue(fila(main, "600000009", 0).performLongClick());
		OpcionesConversacion opciones = siguiente(main, OpcionesConversacion.class);
		View eliminar = opciones.findViewById(R.id.eliminar_conversacion);
		assertEquals(View.VISIBLE, eliminar.getVisibility());
		eliminar.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(new TwinDB(app()).recuperaNotificacionByID(id));
		// The in-memory list items are cleared after the database row, so the test waits for them.
		waitFor(() -> IConstants.BigNotiItems.isEmpty());
		assertTrue(opciones.isFinishing());
		// The main screen's list must be empty as well, not only the database.
		assertEquals(0, lista(main).getAdapter().getItemCount());
	}

	@Test
	public void tapMakesTheTappedConversationCurrentNotTheOneWhoseIdIsItsPosition() {
		TwinServer server = loggedIn();
		String[] tlf = {BETO, "600000003", "600000004"};
		String[] nombre = {"Beto", "Carla", "Dani"};
		for (int i = 0; i < 3; i++) {
			server.registraUsuario(tlf[i], 34, nombre[i], "clave" + i);
			// All three are app users on the server and stored as contacts, so chatNuevo can find
			// each of them by name.
			new TwinDB(app()).insertaCONTACTO(tlf[i], 34, i + 2, nombre[i], "", 2, "", 0);
		}
		UserService.retriveAgendaContactos(app(), false);
		for (int i = 0; i < 3; i++) {
			// Each send creates a conversation; waiting for each one keeps the ids in the order
			// Beto, Carla, Dani.
			envia(chatNuevo(nombre[i]), "Hola " + nombre[i]);
			String t = tlf[i];
			waitFor(() -> new TwinDB(app()).recuperaNotificacion(t, 0) != null);
		}
		long idBeto = new TwinDB(app()).recuperaNotificacion(BETO, 0).getID();

		// Carla's row sits at the position that equals Beto's conversation id
		TwinMobile main = inicio();
		RecyclerView rv = lista(main);
		int posCarla = -1;
		for (int i = 0; i < IConstants.BigNotiItems.size(); i++) {
			if (tlf[1].equals(IConstants.BigNotiItems.get(i).getTelefono())) posCarla = i;
		}
		// The setup only proves its point if Carla's list position equals Beto's conversation id;
		// a tap resolved by position taken as an id would then select Beto.
		assertEquals(idBeto, posCarla);
		rv.findViewHolderForAdapterPosition(posCarla).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());   // the first tap explains the long press
		// The current conversation must be Carla's, found through the tapped item.
		assertEquals(new TwinDB(app()).recuperaNotificacion(tlf[1], 0).getID(), IConstants.InBox_ID_CURRENT_CONVERSACION);

		// Beto writes meanwhile: his conversation was not opened, so the message stays unread
		push("1" + server.enviaMensaje(BETO, TELEFONO, "Hola Ana"));
		waitFor(() -> new TwinDB(app()).recuperaNotificacion(BETO, 0).getMensaje().contains("Hola Ana"));
		// Read state 1 means unread here, unlike the 0 the open chat gets in
		// messageForTheOpenChatIsShownReadAndNotNotified.
		assertEquals(1, new TwinDB(app()).recuperaNotificacion(BETO, 0).getEstadoLeido());
	}

	@Test
	public void messageAfterSilentNewsIsStillNotifiedAloud() {
		loggedIn();
		Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("from", "/topics/twinmobile").putExtra("message", "<id>n1</id><df>Twin_Novedades</df>")).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() == 1);   // the news, without sound
		conMensajeDeBeto("Hola Ana, no problems");   // plain text, though a word holds "ems"
		waitFor(() -> shadowOf(nm).size() == 2);
		android.app.Notification aviso = null;
		for (android.app.Notification n : shadowOf(nm).getAllNotifications())
			if ("Hola Ana, no problems".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) aviso = n;
		// The chat message's channel must have high importance even though the silent news
		// notification was shown first.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(aviso.getChannelId()).getImportance());
	}

	@Test
	public void messageForTheOpenChatIsShownReadAndNotNotified() {
		TwinServer server = conMensajeDeBeto("Hola Ana");
		ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.size() == 1);
		android.app.Notification aviso = nm.getAllNotifications().get(0);
		TwinMobileChat chat = abreDesdeLista(BETO);

		// The message arrives while Beto's chat is open: it is shown there and stored as read (0).
		push("1" + server.enviaMensaje(BETO, TELEFONO, "Sigo aqui"));
		waitFor(() -> textos(chat).contains("Sigo aqui"));
		assertEquals(0, new TwinDB(app()).recuperaNotificacion(BETO, 0).getEstadoLeido());
		// The first notification is still the only one, so no new notification was posted.
		assertSame(aviso, nm.getAllNotifications().get(0));
	}

	@Test
	public void messageTheServerRefusesIsSentAgainByThePollingJob() {
		TwinServer server = conMensajeDeBeto("Hola Ana");
		TwinMobileChat chat = abreDesdeLista(BETO);
		// reset drops the accounts, so the server refuses Ana's send.
		server.reset();   // the server is down for Ana's account for a while
		envia(chat, "Hola Beto");
		// A refused send is stored with delivery state -1, which the polling job treats as one to
		// send again.
		waitFor(() -> enTwinDB("Hola Beto") != null && enTwinDB("Hola Beto").getEstadoEntrega() == -1);

		server.registraUsuario(TELEFONO, 34, "Ana", PASSWORD);
		server.registraUsuario(BETO, 34, "Beto", "clave2");
		sondea();
		waitFor(() -> mensajeNuevo(server, BETO) != null);
		assertEquals("Hola Beto", mensajeNuevo(server, BETO).contenido);
		// State 0 means accepted but not yet delivered, as no receipt has arrived.
		waitFor(() -> enTwinDB("Hola Beto").getEstadoEntrega() == 0);
	}

	@Test
	public void messageToNonUserWithoutCreditsIsStoppedAtConfirmation() {
		TwinServer server = loggedIn();
		new TwinDB(app()).insertaCONTACTO("600000009", 34, 0, "Carla", "", 1, "", 0);
		UserService.retriveAgendaContactos(app(), false);
		TwinMobileChat chat = chatNuevo("Carla");
		// Carla has no account, so the chat shows the panel for sending to a non-user.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_enviar_a_notwin).getVisibility());
		envia(chat, "Hola Carla");

		Intent next = shadowOf(chat).peekNextStartedActivity();
		Confirmacion confirmacion = siguiente(chat, Confirmacion.class);
		assertEquals(Html.fromHtml(app().getString(R.string.class_confirmacion_info_no_creditos)).toString(),
				((TextView) confirmacion.findViewById(R.id.texto_no_creditos)).getText().toString());
		// Without credits the confirmation hides its send button and the cancel button reads OK.
		assertEquals(View.GONE, confirmacion.findViewById(R.id.capa_boton_enviar).getVisibility());
		assertEquals(app().getString(R.string.general_boton_ok), ((TextView) confirmacion.findViewById(R.id.boton_cancelar)).getText().toString());
		confirmacion.doCancelar(confirmacion.findViewById(R.id.boton_cancelar));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(confirmacion).getResultCode());
		shadowOf(chat).receiveResult(next, Activity.RESULT_CANCELED, null);
		// After cancelling, nothing is queued for upload and no conversation with Carla exists.
		assertTrue(new TwinDB(app()).recuperaMensajesPendienteSubirServer().isEmpty());
		assertNull(new TwinDB(app()).recuperaNotificacion("600000009", 0));
	}

	@Test
	public void replyInAGroupConversationOpenedFromTheListReachesTheGroup() {
		TwinServer server = loggedIn();
		server.registraUsuario(BETO, 34, "Beto", "clave2");
		server.registraUsuario("612345678", 34, "Carla", "clave3");
		// Beto makes a group with Ana and Carla and writes in it
		peticion(BETO, "clave2", "creategroup&nmgroup=Club&typegroup=1");
		long grupo = server.getGrupos(BETO).get(0).id;
		peticion(BETO, "clave2", "addusers&idgroup=" + grupo + "&add=" + TELEFONO + "-Anacountry=1_612345678-Carlacountry=1_");
		peticion(BETO, "clave2", "sendchat&idgrupochat=" + grupo + "&msg=Hola+grupo&tipomensaje=1&tipochat=1&idmessage=1-1");
		// The group message waits for Ana as a new message; pushing its id brings it in.
		push("1" + mensajeNuevo(server, TELEFONO).id);
		// A group conversation is looked up by an empty phone and the group's id.
		waitFor(() -> new TwinDB(app()).recuperaNotificacion("", grupo) != null);

		TwinMobileChat chat = abreDesdeLista("", grupo);
		// the header counts the others: Beto and Carla, whose phone holds Ana's user id 1
		assertEquals("2" + app().getString(R.string.class_userservice_ver_usuarios_grupo),
				chat.getSupportActionBar().getSubtitle().toString().replace("\u00a0", ""));
		envia(chat, "Hola a todos");
		// The reply must reach both other members, Beto and Carla.
		waitFor(() -> mensajeNuevo(server, BETO) != null && mensajeNuevo(server, "612345678") != null);
		assertEquals("Hola a todos", mensajeNuevo(server, BETO).contenido);
		assertEquals(grupo, mensajeNuevo(server, "612345678").idgrupo);
		// The input box is cleared once the message goes out.
		assertEquals("", ((EditText) chat.findViewById(R.id.textochat)).getText().toString());
	}

	@Test
	public void twinWallPostWithoutTwinWallContactsIsRefused() {
		loggedIn();
		ContactoVo muro = new ContactoVo();
		muro.setTelefono(IConstants.TELEFONO_TWIN_WALL);
		// The chat reads its contact from this static field, so building it without an intent
		// opens the wall.
		IConstants.contacto_crear_nueva_conversacion = muro;
		TwinMobileChat chat = Robolectric.buildActivity(TwinMobileChat.class).setup().get();
		envia(chat, "Hola a todos");
		// The toast shows the resource string trimmed of surrounding whitespace.
		assertEquals(app().getString(R.string.twinwall_info_notienescontactos).trim(), ShadowToast.getTextOfLatestToast());
		assertTrue(new TwinDB(app()).recuperaMensajesPendienteSubirServer().isEmpty());
		assertNull(new TwinDB(app()).recuperaNotificacion(IConstants.TELEFONO_TWIN_WALL, 0));
	}
}
