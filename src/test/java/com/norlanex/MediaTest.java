/*
 * Tests media messages (dictation, recorded sounds and emotisonos, files, camera photos, contact
 * cards) and the screens that show or play them. Most tests log in, get a conversation with Beto
 * through a push, drive a media screen, and then check both the tagged text stored in TwinDB and
 * what the server object holds. Message text is a chain of tags such as [TYPE], [FILE], [TIME] and
 * [SIZE], which TextService parses, and several tests compare the whole string. The Microfono
 * shadow, installed through @Config, gives every recording exactly 2048 bytes, so SIZE tags and
 * uploaded lengths are known in advance. Uploads and downloads finish off the main thread, so
 * results are polled with waitFor.
 */
package com.norlanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.db.TwinDB;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.OpcionesConversacionRecordsound;
import com.ixsavio.OpcionesConversacionVoicetotext;
import com.ixsavio.OpcionesSonido;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.MyJobService;
import com.norlanex.inbox.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.TwinBackend;
import stub.server.TwinServer;

import static com.norlanex.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Media messages (dictation, recorded sound, files, viewers). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.Microfono.class)
public class MediaTest {

	static final String BETO = "600000002";
	static final String CLAVE_BETO = "clave2";

	/** The phone's microphone: what is recorded ends up in the recorder's output file. */
	@Implements(MediaRecorder.class)
	public static class Microfono extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[2048]);
			} catch (IOException e) {
				// A write failure fails the test instead of leaving an empty recording.
				throw new AssertionError(e);
			}
		}
	}

	@Before
	public void setUp() {
		nuevoProceso();
	}

	/** Ana logged in, with a conversation with Beto (he wrote first); returns its id. */
	private static long conversacionConBeto(TwinServer server) {
		server.registraUsuario(BETO, 34, "Beto", CLAVE_BETO);
		// Stores a message from Beto to Ana on the server and returns its id, which the push then
		// carries.
		long id = server.enviaMensaje(BETO, TELEFONO, "Hola Ana");
		new TwinDB(app()).getReadableDatabase().close(); // created here, not by two threads at once
		// The push payload is "1" followed by the server's message id.
		push("1" + id);
		waitFor(() -> new TwinDB(app()).recuperaNotificacion(BETO, 0) != null);
		// Returns the local conversation id, not the server's message id.
		return new TwinDB(app()).recuperaNotificacion(BETO, 0).getID();
	}

	/** Long-presses Beto's conversation in the main screen's list and taps one of its options. */
	private static Intent opcion(int boton) {
		TwinMobile main = inicio();
		// Long-presses row 0 of Beto's entry; performLongClick must report that the press was
		// handled.
		assertTrue(fila(main, BETO, 0).performLongClick());
		OpcionesConversacion opciones = siguiente(main, OpcionesConversacion.class);
		// The option must be visible, so a hidden option fails here instead of clicking nothing.
		assertEquals(android.view.View.VISIBLE, opciones.findViewById(boton).getVisibility());
		opciones.findViewById(boton).performClick();
		// Returns the started intent for the caller to build, because Robolectric does not launch
		// it.
		return shadowOf(opciones).getNextStartedActivity();
	}

	/** Messages the server holds for that phone. */
	private static String pendientes(TwinServer server, String telefono) {
		StringBuilder sb = new StringBuilder();
		// Contents are joined with '|', so a contains check searches every pending message at
		// once.
		for (TwinBackend.Pendiente p : server.getPendientes(telefono)) sb.append(p.contenido).append('|');
		return sb.toString();
	}

	private static File externo(String ruta) {
		return new File(Environment.getExternalStorageDirectory(), ruta);
	}

	@Test
	public void dictatedTextReachesOtherUserButEmptyDictationIsNot() {
		TwinServer server = loggedIn();
		long id = conversacionConBeto(server);
		Intent abre = opcion(R.id.enviar_voice_to_text);
		assertEquals(OpcionesConversacionVoicetotext.class.getName(), abre.getComponent().getClassName());
		OpcionesConversacionVoicetotext dictado = Robolectric.buildActivity(OpcionesConversacionVoicetotext.class, abre).setup().get();

		int mensajes = new TwinDB(app()).recuperaMensajesDeConversacion(id).size();
		// With the text box empty, OK stores no message.
		dictado.findViewById(R.id.boton_ok).performClick();
		assertEquals(mensajes, new TwinDB(app()).recuperaMensajesDeConversacion(id).size());

		Bundle resultado = new Bundle();
		// Simulates the recognizer's results; after the looper idles, the recognised phrase is in
		// the text box.
		resultado.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("nos vemos mañana")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(resultado);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nos vemos mañana", ((EditText) dictado.findViewById(R.id.textoEnviar)).getText().toString());
		dictado.findViewById(R.id.boton_ok).performClick();
		waitFor(() -> pendientes(server, BETO).contains("nos vemos"));
		assertTrue(pendientes(server, BETO), pendientes(server, BETO).contains("nos vemos mañana"));
		// Sending clears the text box.
		assertEquals("", ((EditText) dictado.findViewById(R.id.textoEnviar)).getText().toString());
	}

	/** Records from the conversation's options, stops, optionally marks it as emotisono, sends; returns the queued text. */
	private static String grabaYEnvia(long id, boolean emotisono) {
		Intent abre = opcion(R.id.enviar_mensaje_grabado);
		assertEquals(OpcionesConversacionRecordsound.class.getName(), abre.getComponent().getClassName());
		OpcionesConversacionRecordsound grabacion = Robolectric.buildActivity(OpcionesConversacionRecordsound.class, abre).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((SwitchCompat) grabacion.findViewById(R.id.switch_emotisonos)).setChecked(emotisono);
		grabacion.findViewById(R.id.boton_ok).performClick();
		assertTrue(grabacion.isFinishing());
		List<Message> mensajes = new TwinDB(app()).recuperaMensajesDeConversacion(id);
		// Returns the newest message of the conversation, which is the one just queued.
		return mensajes.get(mensajes.size() - 1).getTexto();
	}

	@Test
	public void recordedSoundAndEmotisonoAreQueuedWithTheirTagsAndUploaded() {
		TwinServer server = loggedIn();
		long id = conversacionConBeto(server);
		// Every source reports a duration of 1500 ms, which becomes the [TIME] tag.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1500, 0));

		String sonido = grabaYEnvia(id, false);
		String fichero = TextService.getFILE_IN_MESSAGE(sonido);
		assertTrue(sonido, fichero.startsWith("SND"));
		// A plain recording is type 4 with an "SND" name, and its [SIZE] is the shadow's 2048. It
		// is uploaded to the "images" folder.
		assertEquals("[TYPE]4[/TYPE][FILE]" + fichero + "[/FILE][TIME]1500[/TIME][SIZE]2048[/SIZE]", sonido);
		waitFor(() -> pendientes(server, BETO).contains(fichero));
		assertEquals(2048, server.getFichero("images", fichero).length());

		String emotisono = grabaYEnvia(id, true);
		String audio = TextService.getFILE_IN_MESSAGE(emotisono);
		// The emotisono switch changes the type to 44 and the name prefix to "AUD0", and the
		// upload goes to the "sounds" folder instead.
		assertTrue(emotisono, audio.startsWith("AUD0") && emotisono.startsWith("[TYPE]44[/TYPE]"));
		waitFor(() -> pendientes(server, BETO).contains(audio));
		assertEquals(2048, server.getFichero("sounds", audio).length());
	}

	@Test
	public void pickedFileReachesOtherUserAndIsDownloaded() throws IOException {
		TwinServer server = loggedIn();
		long id = conversacionConBeto(server);
		Intent abre = opcion(R.id.enviar_nuevo_archivo);
		assertEquals(AddFile.class.getName(), abre.getComponent().getClassName());
		AddFile addFile = Robolectric.buildActivity(AddFile.class, abre).setup().get();
		// AddFile asks for a file with ACTION_GET_CONTENT as soon as it is created.
		Intent selector = shadowOf(addFile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, selector.getAction());

		// 3000 bytes of value 7: the [SIZE] tag must read 3000, and the server copy must match
		// byte for byte.
		byte[] contenido = new byte[3000];
		Arrays.fill(contenido, (byte) 7);
		File elegido = externo("Download/informe.pdf");
		elegido.getParentFile().mkdirs();
		Files.write(elegido.toPath(), contenido);
		shadowOf(addFile).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegido)));
		assertTrue(addFile.isFinishing());

		List<Message> mensajes = new TwinDB(app()).recuperaMensajesDeConversacion(id);
		String texto = mensajes.get(mensajes.size() - 1).getTexto();
		String fichero = TextService.getFILE_IN_MESSAGE(texto);
		// [NAME] keeps the picked file's own name, while [FILE] is the name the app gave it.
		assertEquals("[TYPE]5[/TYPE][FILE]" + fichero + "[/FILE][NAME]informe.pdf[/NAME][SIZE]3000[/SIZE]", texto);
		waitFor(() -> pendientes(server, BETO).contains(fichero));
		assertArrayEquals(contenido, Files.readAllBytes(server.getFichero("images", fichero).toPath()));

		// Beto's phone: the push brings the message in and the file is downloaded from the server
		assertNotNull(UserService.loginToIxsaVio(app(), true, null, BETO, CLAVE_BETO, null));
		File local = externo("twin/images/" + fichero);
		// The sender's copy is still on disk, so it is deleted first; the bytes checked later can
		// only come from the download.
		assertTrue(local.delete());
		for (TwinBackend.Pendiente p : server.getPendientes(BETO)) {
			// Only the pending message that names the file is pushed.
			if (p.contenido.contains(fichero)) push("1" + p.id);
		}
		waitFor(() -> new TwinDB(app()).recuperaNotificacion(TELEFONO, 0) != null);
		assertTrue(new TwinDB(app()).recuperaNotificacion(TELEFONO, 0).getMensaje().contains(fichero));
		assertArrayEquals(contenido, Files.readAllBytes(local.toPath()));

		// gone from the phone again: a tap in the chat fetches it and opens it through the app's provider
		assertTrue(local.delete());
		TwinMobileChat chat = abreDesdeLista(TELEFONO);
		tocaMensaje(chat, fichero);
		Intent[] visor = new Intent[1];
		// A one-element array lets the lambda store the intent. Polling continues until an
		// ACTION_VIEW is started; any other intent started in between is taken and skipped.
		waitFor(() -> (visor[0] = shadowOf(chat).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(visor[0].getAction()));
		// The viewer gets a content URI from the app's provider rather than a file path.
		assertEquals("content", visor[0].getData().getScheme());
		assertArrayEquals(contenido, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void photoTakenWithTheChatCameraOnAFreshInstallIsSent() throws IOException {
		TwinServer server = loggedIn();
		long id = conversacionConBeto(server);
		assertFalse(externo("twin/tmp").exists());   // nothing has used the app's temporary folder yet
		// the phone's camera app
		ResolveInfo camaraDelTelefono = new ResolveInfo();
		camaraDelTelefono.activityInfo = new ActivityInfo();
		camaraDelTelefono.activityInfo.packageName = "com.android.camera";
		camaraDelTelefono.activityInfo.name = "Camera";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camaraDelTelefono);

		TwinMobileChat chat = chatNuevo("Beto");
		chat.findViewById(R.id.Button_camara).performClick();
		Intent camara = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());

		// the camera app writes the photo where it is told (the provider shares twin/tmp)
		Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.norlanex.provider", salida.getAuthority());
		try (OutputStream out = new FileOutputStream(externo("twin/tmp/" + salida.getLastPathSegment()))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK comes back with no data; the app must read the photo from the output path it
		// handed out.
		shadowOf(chat).receiveResult(camara, Activity.RESULT_OK, null);

		List<Message> mensajes = new TwinDB(app()).recuperaMensajesDeConversacion(id);
		String texto = mensajes.get(mensajes.size() - 1).getTexto();
		String fichero = TextService.getFILE_IN_MESSAGE(texto);
		assertEquals("[TYPE]2[/TYPE][FILE]" + fichero + "[/FILE]", texto);
		// A photo is type 2 with only a [FILE] tag, and its name begins with "IMG" and ends in
		// ".jpg".
		assertTrue(fichero, fichero.startsWith("IMG") && fichero.endsWith(".jpg"));
		waitFor(() -> pendientes(server, BETO).contains(fichero));
		assertNotNull(server.getFichero("images", fichero));
	}

	static final String CARLA = "600000003";

	/** Ana logged in, Beto and Carla (users of the app) in her phone book, synced: a conversation with each. */
	private static TwinServer conBetoYCarla() {
		TwinServer server = loggedIn();
		server.registraUsuario(BETO, 34, "Beto", CLAVE_BETO);
		server.registraUsuario(CARLA, 34, "Carla", "clave3");
		agenda(new String[] { "beto", "+34 600 000 002" }, new String[] { "carla", "+34 600 000 003" });
		// The sync creates a conversation with each contact; Carla's is checked as the proof.
		UserService.retriveAgendaContactos(app(), true);
		assertNotNull(new TwinDB(app()).recuperaNotificacion(CARLA, 0));
		return server;
	}

	@Test
	public void pendingSoundGoesToConversationChosenBySearch() {
		TwinServer server = conBetoYCarla();
		TwinMobile main = inicio();
		RecyclerView sonidos = listaSonidos(main);
		// The image of emotisono 0; the message that reaches Carla must embed it in an img tag.
		String imagen = IConstants.listado_emotisonos.get(0).getImagen();
		// Long-pressing row 1 of the sound list opens OpcionesSonido, and sending to a contact
		// queues exactly one file in FICHEROS_MULTIMEDIA.
		fila(sonidos, 1).performLongClick();
		OpcionesSonido opciones = siguiente(main, OpcionesSonido.class);
		opciones.findViewById(R.id.enviar_a_contacto).performClick();
		SelectMultimediaContact lista = siguiente(main, SelectMultimediaContact.class);
		assertEquals(1, IConstants.FICHEROS_MULTIMEDIA.size());

		RecyclerView rv = lista.findViewById(R.id.contact_list);
		assertEquals(3, rv.getAdapter().getItemCount()); // Beto, Carla and Ana's own number
		// Idling lets the toolbar inflate its search item before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Toolbar toolbar = lista.findViewById(R.id.toolbar);
		SearchView busqueda = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
		busqueda.setQuery("carl", false);
		// Measuring and laying out the list creates the view holders that
		// findViewHolderForAdapterPosition needs.
		rv.measure(0, 0);
		rv.layout(0, 0, 480, 800);
		// The query "carl" narrows the three rows to one.
		assertEquals(1, rv.getAdapter().getItemCount());
		rv.findViewHolderForAdapterPosition(0).itemView.performClick();

		// Choosing the contact empties the queue and closes the list, and only Carla receives the
		// message.
		assertTrue(IConstants.FICHEROS_MULTIMEDIA.isEmpty());
		assertTrue(lista.isFinishing());
		waitFor(() -> pendientes(server, CARLA).contains("<img src=\"" + imagen + "\">"));
		assertEquals("", pendientes(server, BETO));
	}

	@Test
	public void contactCardIsSentToTheOpenConversation() {
		TwinServer server = conBetoYCarla();
		TwinMobileChat chat = abreDesdeLista(BETO);
		// Menu item 12 of the chat opens the contact-card picker.
		shadowOf(chat).clickMenuItem(12);
		SelectContactTosend tarjetas = siguiente(chat, SelectContactTosend.class);
		ListView contactos = tarjetas.findViewById(R.id.listContactos);
		// Two cards are offered, and row 1 is Carla: the card sent holds her name, country 34 and
		// number.
		assertEquals(2, contactos.getAdapter().getCount());
		contactos.getAdapter().getView(1, null, contactos).performClick();

		assertTrue(tarjetas.isFinishing());
		waitFor(() -> pendientes(server, BETO).contains("[TYPE]8[/TYPE]"));
		assertTrue(pendientes(server, BETO), pendientes(server, BETO)
				.contains("[CONTACT]<nombre>Carla</nombre><pais>34</pais><telefono>600000003</telefono>[/CONTACT]"));
	}

	/** A file the server holds (sent up by the app's own uploader) and this phone does not. */
	private static byte[] enServidor(String carpeta, String nombre) throws IOException {
		// 700 bytes of value 3 are uploaded with the app's own BatchService and then deleted
		// locally. A later local copy can only come from a download.
		byte[] datos = new byte[700];
		Arrays.fill(datos, (byte) 3);
		File f = externo(carpeta + "/" + nombre);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), datos);
		assertTrue(BatchService.uploadFileToServer(nombre));
		assertTrue(f.delete());
		return datos;
	}

	@Test
	public void emotisonoInTheChatPlaysItsSound() throws IOException {
		TwinServer server = loggedIn();
		server.registraUsuario(BETO, 34, "Beto", CLAVE_BETO);
		enServidor("twin/sounds", "AUD0beto_1.mp3");
		// An emotisono message (type 44) whose file exists only on the server.
		long idm = server.enviaMensaje(BETO, TELEFONO, "[TYPE]44[/TYPE][FILE]AUD0beto_1.mp3[/FILE][NAME]Risa[/NAME]");
		new TwinDB(app()).getReadableDatabase().close();
		push("1" + idm);
		waitFor(() -> new TwinDB(app()).recuperaNotificacion(BETO, 0) != null);
		// Receiving the message through the push downloads its sound as well.
		assertTrue(externo("twin/sounds/AUD0beto_1.mp3").exists());

		List<MediaPlayer> reproductores = new ArrayList<>();
		File sonido = externo("twin/sounds/AUD0beto_1.mp3");
		// Reports 900 ms only for the exact file URI, and only while the file exists; any other
		// source gets no media info.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> sonido.exists()
				&& fuente.equals(DataSource.toDataSource(Uri.fromFile(sonido).toString())) ? new ShadowMediaPlayer.MediaInfo(900, 0) : null);
		// Collects every MediaPlayer created, so the test can count the players a tap makes.
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(reproductor));
		TwinMobileChat chat = abreDesdeLista(BETO);
		// Runs two seconds of delayed main-thread work started when the chat opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView lv = chat.findViewById(R.id.conversacionlist);
		int pos = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Adapter positions are assumed to match the current conversation's message list; if
			// several messages match, the last one is used.
			if (IConstants.Conversacion_Actual.getMensajes().get(i).getTexto().contains("AUD0beto_1")) pos = i;
		}
		// Players created while the chat opened are dropped, so exactly one must come from the
		// tap.
		reproductores.clear();
		lv.getAdapter().getView(pos, null, lv).performClick();
		assertEquals(1, reproductores.size());
		assertTrue(reproductores.get(0).isPlaying());

		// the file is gone from the phone: the tap fetches it into twin/sounds again and plays it
		assertTrue(sonido.delete());
		reproductores.clear();
		tocaMensaje(chat, "AUD0beto_1");
		// With the file gone, the tap downloads it first and only then plays it, so the test waits
		// for the player.
		waitFor(() -> reproductores.size() == 1);
		assertTrue(sonido.exists() && reproductores.get(0).isPlaying());
	}

	/** Taps the chat's row whose message names that file. */
	private static void tocaMensaje(TwinMobileChat chat, String fichero) {
		ListView lv = chat.findViewById(R.id.conversacionlist);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Taps the first matching row.
			if (IConstants.Conversacion_Actual.getMensajes().get(i).getTexto().contains(fichero)) {
				lv.getAdapter().getView(i, null, lv).performClick();
				return;
			}
		}
		// Fails the test if no message names the file.
		throw new AssertionError("no message with " + fichero);
	}

	@Test
	public void imageAndVideoInTheChatOpenInTheAppsViewers() throws IOException {
		TwinServer server = loggedIn();
		server.registraUsuario(BETO, 34, "Beto", CLAVE_BETO);
		byte[] datos = enServidor("twin/images", "IMG7_1.jpg");
		// Only the video's preview is uploaded; the video itself is never on the server's disk
		// here.
		enServidor("twin/images", "VID2_2_preview.jpg");
		new TwinDB(app()).getReadableDatabase().close();
		server.enviaMensaje(BETO, TELEFONO, "[TYPE]2[/TYPE][FILE]IMG7_1.jpg[/FILE]");
		server.enviaMensaje(BETO, TELEFONO, "[TYPE]3[/TYPE][PREVIEW]VID2_2_preview.jpg[/PREVIEW][FILE]VID2_2.mp4[/FILE]");
		Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);   // the polling job fetches both
		waitFor(() -> new TwinDB(app()).recuperaNotificacion(BETO, 0) != null
				&& new TwinDB(app()).recuperaMensajesDeConversacion(new TwinDB(app()).recuperaNotificacion(BETO, 0).getID()).size() == 2);
		// The image is downloaded with its message, byte for byte.
		assertArrayEquals(datos, Files.readAllBytes(externo("twin/images/IMG7_1.jpg").toPath()));   // downloaded with its message

		// Robolectric will then refuse intents that no activity resolves, so a passing test shows
		// the chat used the app's own ShowImage.
		shadowOf((android.app.Application) app()).checkActivities(true);   // a phone with no image viewer of its own
		TwinMobileChat chat = abreDesdeLista(BETO);
		tocaMensaje(chat, "IMG7_1.jpg");
		ShowImage imagen = siguiente(chat, ShowImage.class);
		String url = "file://" + externo("twin/images/IMG7_1.jpg").getAbsolutePath();
		waitFor(() -> url.equals(shadowOf((WebView) imagen.findViewById(R.id.imageview)).getLastLoadedUrl()));

		// the video is not on the phone: it streams from the server
		tocaMensaje(chat, "VID2_2.mp4");
		ShowVideo video = siguiente(chat, ShowVideo.class);
		assertEquals("http://www.messaging.example/images/VID2_2.mp4",
				shadowOf((VideoView) video.findViewById(R.id.new_video_view)).getVideoURIString());
	}

	@Test
	public void avatarIsShownFromTheAvatarsFolderOnly() throws IOException {
		File avatar = externo("twin/avatars/600000002.jpg");
		avatar.getParentFile().mkdirs();
		Files.write(avatar.toPath(), new byte[10]);
		ShowAvatar visor = Robolectric.buildActivity(ShowAvatar.class,
				new Intent(app(), ShowAvatar.class).putExtra("pathimg", "600000002.jpg")).setup().get();
		// A name inside twin/avatars is loaded from that folder.
		assertEquals(Uri.fromFile(avatar).toString(), shadowOf((WebView) visor.findViewById(R.id.imageview)).getLastLoadedUrl());

		visor = Robolectric.buildActivity(ShowAvatar.class,
				new Intent(app(), ShowAvatar.class).putExtra("pathimg", "../images/x.jpg")).setup().get();
		// A path that leaves the avatars folder loads nothing at all.
		assertNull(shadowOf((WebView) visor.findViewById(R.id.imageview)).getLastLoadedUrl());
	}

	@Test
	public void aQueuedMessageWhoseFileIsMissingStaysQueuedWhileTheOthersAreSent() {
		TwinServer server = loggedIn();
		server.registraUsuario(BETO, 34, "Beto", CLAVE_BETO);
		Notification beto = new Notification();
		beto.setTelefono(BETO);
		beto.setNombre("Beto");
		// Builds Beto's conversation by hand to use as the current one.
		beto.setTipoNotification(1);
		Message sinFichero = new Message();
		// No local file FIL1_1.pdf exists, so this message cannot be sent.
		sinFichero.setTexto("[TYPE]5[/TYPE][FILE]FIL1_1.pdf[/FILE]");
		Message copia = new Message();
		// The [COPIED] tag marks a forwarded copy, which is sent without a local file.
		copia.setTexto("[COPIED]1[/COPIED][TYPE]1[/TYPE][FILE]FIL2_2.jpg[/FILE]");
		ArrayList<Message> cola = new ArrayList<>(Arrays.asList(sinFichero, copia));

		IConstants.Conversacion_Actual = null;   // no conversation chosen yet: nothing goes
		// With no current conversation, nothing is sent and both messages stay in the list.
		AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA(app(), cola);
		assertEquals(2, cola.size());

		IConstants.Conversacion_Actual = beto;
		// The method removes sent messages from the list it is given, in place, so only the
		// message without a file remains.
		AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA(app(), cola);
		assertEquals(Arrays.asList(sinFichero), cola);   // a forwarded copy needs no file of its own
		waitFor(() -> pendientes(server, BETO).contains("FIL2_2.jpg"));
		// The message without a file never reaches the server.
		assertFalse(pendientes(server, BETO).contains("FIL1_1.pdf"));
	}

	@Test
	public void queuedTagsAreWhatTheReceiverReads() {
		String video = "[TYPE]3[/TYPE][PREVIEW]VID5_preview.jpg[/PREVIEW][FILE]VID5.mp4[/FILE][TIME]65000[/TIME][SIZE]2048[/SIZE]";
		assertEquals(3, TextService.getTYPE_OF_MESSAGE(video));
		assertEquals("VID5.mp4", TextService.getFILE_IN_MESSAGE(video));
		// For a video, the file to download is its preview, while [FILE] still names the video.
		assertEquals("VID5_preview.jpg", TextService.getFILE_IN_MESSAGE_TO_DOWNLOAD(video));   // the video itself streams
		// Duration and size: millisToShortDHMS(65000), two &nbsp;, then 2048 bytes shown as "2.0
		// KB" (2048 / 1024 = 2.0).
		assertEquals(TextService.millisToShortDHMS(65000) + "&nbsp;&nbsp;2.0 KB", TextService.getDURACION_MEDIA_Y_TAMANO(video));

		String sonido = "[TYPE]4[/TYPE][FILE]SND6.mp3[/FILE][SIZE]512[/SIZE]";
		assertEquals("SND6.mp3", TextService.getFILE_IN_MESSAGE_TO_DOWNLOAD(sonido));
		// With no [TIME] tag only the size is given, and 512 bytes, below 1024, is shown in bytes.
		assertEquals("&nbsp;&nbsp;512 B", TextService.getDURACION_MEDIA_Y_TAMANO(sonido));

		// Untagged text is type 0.
		assertEquals(0, TextService.getTYPE_OF_MESSAGE("hola"));
		// A contact card carries no file to download, so the result is null.
		assertNull(TextService.getFILE_IN_MESSAGE_TO_DOWNLOAD("[TYPE]8[/TYPE][CONTACT]<nombre>Ana</nombre>[/CONTACT]"));
	}
}
