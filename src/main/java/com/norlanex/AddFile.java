package com.norlanex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.Window;
import android.webkit.MimeTypeMap;

import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Añade un archivo multimedia a la conversación.
 *
 * Se abre sin extras (elegir un archivo del teléfono) o con OPEN_VIDEO = "YES_CAMERA" (hacer una
 * fotografía) o "YES_VIDEO" (grabar un vídeo). El archivo se copia en la carpeta temporal
 * twin/tmp y se añade a IConstants.FICHEROS_MULTIMEDIA como un mensaje con sus etiquetas
 * ([TYPE]..[/TYPE][FILE]..[/FILE]...). Si hay conversación actual (IConstants.Conversacion_Actual)
 * se envía en el momento; si no (SelectMultimediaContact) queda en la lista para que el usuario
 * elija después a quién enviarlo.
 *
 * Tipos de mensaje: 1 imagen, 2 fotografía, 3 vídeo (con imagen de previsualización), 4 audio,
 * 5 archivo. Los archivos enviados se guardan en twin/images, salvo los que llevan "AUD" en el
 * nombre (sonidos), que van a twin/sounds, igual que los sube y descarga BatchService.
 */
public class AddFile extends Activity {

	private static final int pp_HACER_FOTOGRAFIA = 100;
	private static final int pp_GRABAR_VIDEO = 101;
	private static final int pp_SELECCIONAR_ARCHIVO = 102;

	private static final String DIRECTORIO_TMP = "twin/tmp";
	private static final String DIRECTORIO_IMAGENES = "twin/images";
	private static final String DIRECTORIO_SONIDOS = "twin/sounds";

	// Nombre, dentro de twin/tmp, del archivo que escribe la cámara
	private static String s_photoFile = "";

	private Context mcontext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mcontext = this;

		// Tras recrearse la actividad sólo queda esperar el resultado ya pedido
		if (savedInstanceState != null) {
			s_photoFile = savedInstanceState.getString("s_photoFile", s_photoFile);
			return;
		}

		String modo = null;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			modo = b.getString("OPEN_VIDEO");
		}

		File directorio_tmp = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), DIRECTORIO_TMP);
		if (!directorio_tmp.exists()) {
			directorio_tmp.mkdirs();
		}

		try {
			if ("YES_CAMERA".equalsIgnoreCase(modo)) {
				s_photoFile = UtilsService.getNUEVO_NOMBRE_FICHERO("camera.jpg", 2);
				Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camara.putExtra(MediaStore.EXTRA_OUTPUT, getUriSalida(new File(directorio_tmp, s_photoFile)));
				camara.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(camara, pp_HACER_FOTOGRAFIA);
			} else if ("YES_VIDEO".equalsIgnoreCase(modo)) {
				s_photoFile = UtilsService.getNUEVO_NOMBRE_FICHERO("video.mp4", 3);
				Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				video.putExtra(MediaStore.EXTRA_OUTPUT, getUriSalida(new File(directorio_tmp, s_photoFile)));
				video.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(video, pp_GRABAR_VIDEO);
			} else {
				Intent archivo = new Intent(Intent.ACTION_GET_CONTENT);
				archivo.setType("*/*");
				archivo.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(archivo, pp_SELECCIONAR_ARCHIVO);
			}
		} catch (ActivityNotFoundException e) {
			UtilsService.mostrar_info_usuario_largo(mcontext, "", getResources().getString(R.string.new_addfile_sin_aplicacion));
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("s_photoFile", s_photoFile);
	}

	private Uri getUriSalida(File fichero) {
		if (android.os.Build.VERSION.SDK_INT > 23) {
			return FileProvider.getUriForFile(mcontext, "com.norlanex.provider", fichero);
		}
		return Uri.fromFile(fichero);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (resultCode != RESULT_OK) {
			finish();
			return;
		}

		Message nuevo_mensaje = null;
		try {
			switch (reqCode) {
				case pp_HACER_FOTOGRAFIA:
					nuevo_mensaje = prepararImagen(s_photoFile, 2);
					break;

				case pp_GRABAR_VIDEO:
					File video = ficheroTmp(s_photoFile);
					// Algunas cámaras ignoran EXTRA_OUTPUT y devuelven el vídeo en data
					if ((video == null || !video.exists() || video.length() == 0) && data != null && data.getData() != null) {
						copiarDesdeUri(data.getData(), s_photoFile);
					}
					nuevo_mensaje = prepararVideo(s_photoFile);
					break;

				case pp_SELECCIONAR_ARCHIVO:
					if (data != null && data.getData() != null) {
						nuevo_mensaje = prepararArchivoSeleccionado(data.getData());
					}
					break;
			}
		} catch (Exception e) {
			nuevo_mensaje = null;
		}

		if (nuevo_mensaje == null) {
			UtilsService.mostrar_info_usuario_largo(mcontext, "", getResources().getString(R.string.new_addfile_problema_archivo));
			finish();
			return;
		}

		if (IConstants.FICHEROS_MULTIMEDIA == null) {
			IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();
		}
		IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);

		if (IConstants.Conversacion_Actual != null) {
			// Hay conversación: se envía ya
			ENVIAR_ARCHIVOS_MULTIMEDIA(mcontext, IConstants.FICHEROS_MULTIMEDIA);

			if (IConstants.FICHEROS_MULTIMEDIA.size() == 0) {
				BORRAR_ARCHIVOS_TMP();
				if (reqCode == pp_HACER_FOTOGRAFIA) {
					UtilsService.mostrar_info_usuario_largo(mcontext, "", " " + getString(R.string.media_imagen_enviada_correctamente));
				} else {
					UtilsService.mostrar_info_usuario_largo(mcontext, "", " " + getString(R.string.media_fichero_enviado_correctamente));
				}
			} else {
				UtilsService.mostrar_info_usuario_largo(mcontext, "", " " + getString(R.string.media_problema_enviando_fichero));
			}
		} else {
			// Sin conversación el archivo queda en la lista hasta que se elija destino
			SelectMultimediaContact.actualizar_capas_flotantes();
		}

		finish();
	}

	/*
	 * PREPARACION DE LOS MENSAJES
	 */

	/**
	 * Reduce la imagen de twin/tmp, la gira según su EXIF y la guarda como JPEG de calidad 40,
	 * igual que las fotografías del chat. Devuelve null si no se puede leer.
	 */
	// Copia del caso 100 de TwinMobileChat.onActivityResult, que no se puede llamar (va dentro del switch); aquí una imagen ilegible da null y se envía como archivo.
	private static Message prepararImagen(String nombre_fichero, int tipo) throws IOException {
		File file = ficheroTmp(nombre_fichero);
		if (file == null || !file.exists()) {
			return null;
		}
		String source_imagen = file.getAbsolutePath();

		Bitmap bitmap = UtilsService.decodeSampledBitmapFromFile(source_imagen, 1000L);
		if (bitmap == null) {
			return null;
		}

		ExifInterface ei = new ExifInterface(source_imagen);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = UtilsService.RotateBitmap(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = UtilsService.RotateBitmap(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = UtilsService.RotateBitmap(bitmap, 270);
				break;
		}

		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
			out.flush();
		}

		Message nuevo_mensaje = new Message();
		nuevo_mensaje.setTexto("[TYPE]" + tipo + "[/TYPE][FILE]" + nombre_fichero + "[/FILE]");
		return nuevo_mensaje;
	}

	/**
	 * Vídeo de twin/tmp: imagen de previsualización (nombre del vídeo + "_preview.jpg"),
	 * duración y tamaño.
	 */
	private static Message prepararVideo(String nombre_fichero) {
		File file = ficheroTmp(nombre_fichero);
		if (file == null || !file.exists() || file.length() == 0) {
			return null;
		}

		String preview = "";
		try {
			Bitmap miniatura = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
			if (miniatura != null) {
				String nombre_preview = quitarExtension(nombre_fichero) + "_preview.jpg";
				FileOutputStream out = new FileOutputStream(ficheroTmp(nombre_preview));
				miniatura.compress(Bitmap.CompressFormat.JPEG, 60, out);
				out.flush();
				out.close();
				preview = "[PREVIEW]" + nombre_preview + "[/PREVIEW]";
			}
		} catch (Exception e) {
		}

		Message nuevo_mensaje = new Message();
		nuevo_mensaje.setTexto("[TYPE]3[/TYPE]" + preview + "[FILE]" + nombre_fichero + "[/FILE]" + getTamanoYDuracion(file, true));
		return nuevo_mensaje;
	}

	/**
	 * Copia en twin/tmp el archivo elegido y construye su mensaje según su tipo.
	 */
	private Message prepararArchivoSeleccionado(Uri uri) throws IOException {
		String nombre_original = getNombreArchivo(this, uri, "file");
		String mime = getContentResolver().getType(uri);
		if (mime == null || "".equalsIgnoreCase(mime)) {
			mime = getMimeType(nombre_original);
		}
		mime = mime.toLowerCase(Locale.ROOT);

		int tipo = 5;
		if (mime.startsWith("image/")) {
			tipo = 1;
		} else if (mime.startsWith("video/")) {
			tipo = 3;
		} else if (mime.startsWith("audio/")) {
			tipo = 4;
		}

		String nombre_base = nombreSeguro(nombre_original);
		if (tipo == 1) {
			nombre_base = quitarExtension(nombre_base) + ".jpg";
		}
		// Un audio elegido se nombra como archivo: queda en twin/images, donde el chat reproduce el
		// tipo 4 ("AUD" es la marca de los emotisonos de twin/sounds)
		String nombre_fichero = UtilsService.getNUEVO_NOMBRE_FICHERO(nombre_base, tipo == 4 ? 5 : tipo);

		if (!copiarDesdeUri(uri, nombre_fichero)) {
			return null;
		}

		Message nuevo_mensaje = null;
		if (tipo == 1) {
			nuevo_mensaje = prepararImagen(nombre_fichero, 1);
			if (nuevo_mensaje == null) {
				// No se puede leer como imagen: se envía como archivo
				tipo = 5;
			}
		} else if (tipo == 3) {
			nuevo_mensaje = prepararVideo(nombre_fichero);
		}

		if (nuevo_mensaje == null) {
			File file = ficheroTmp(nombre_fichero);
			nuevo_mensaje = new Message();
			nuevo_mensaje.setTexto("[TYPE]" + (tipo == 4 ? 4 : 5) + "[/TYPE]"
					+ "[FILE]" + nombre_fichero + "[/FILE]"
					+ "[NAME]" + nombre_original + "[/NAME]"
					+ getTamanoYDuracion(file, tipo == 4));
		}
		return nuevo_mensaje;
	}

	/**
	 * "[TIME]ms[/TIME][SIZE]bytes[/SIZE]"; cada parte se omite si no se puede medir.
	 */
	private static String getTamanoYDuracion(File file, boolean con_duracion) {
		String returned = "";
		if (con_duracion) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(file.getAbsolutePath());
				String duracion = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if (duracion != null && Long.parseLong(duracion) > 0) {
					returned = "[TIME]" + Long.parseLong(duracion) + "[/TIME]";
				}
			} catch (Exception e) {
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		if (file != null && file.length() > 0) {
			returned = returned + "[SIZE]" + file.length() + "[/SIZE]";
		}
		return returned;
	}

	/** Nombre (sin carpetas) con el que el proveedor ofrece el archivo de uri, o porDefecto. */
	public static String getNombreArchivo(Context context, Uri uri, String porDefecto) {
		String nombre = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				nombre = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (nombre == null || "".equalsIgnoreCase(nombre)) {
			nombre = uri.getLastPathSegment();
		}
		if (nombre == null || "".equalsIgnoreCase(nombre)) {
			nombre = porDefecto;
		}
		// sólo el nombre, sin carpetas
		nombre = nombre.substring(nombre.lastIndexOf('/') + 1);
		return nombre;
	}

	private boolean copiarDesdeUri(Uri uri, String nombre_fichero) {
		File destino = ficheroTmp(nombre_fichero);
		if (destino == null) {
			return false;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			return in != null && copiar(in, destino);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deja en el nombre sólo letras, números, '.', '_' y '-' (los nombres viajan en URLs). "AUD"
	 * marca los sonidos de twin/sounds, así que no se deja en otros archivos.
	 */
	private static String nombreSeguro(String nombre) {
		String returned = nombre.replaceAll("[^A-Za-z0-9._-]", "_").replace("AUD", "aud");
		if ("".equals(returned.replace(".", "").replace("_", ""))) {
			returned = "file" + returned;
		}
		return returned;
	}

	private static String quitarExtension(String nombre) {
		int punto = nombre.lastIndexOf('.');
		if (punto > 0) {
			return nombre.substring(0, punto);
		}
		return nombre;
	}

	private static String getExtension(String nombre) {
		if (nombre == null) {
			return "";
		}
		int punto = nombre.lastIndexOf('.');
		if (punto < 0 || punto == nombre.length() - 1) {
			return "";
		}
		return nombre.substring(punto + 1).toLowerCase(Locale.ROOT);
	}

	/*
	 * FICHEROS
	 */

	private static File getDirectorio(String carpeta) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), carpeta);
	}

	/** El fichero nombre dentro de carpeta, o null si el nombre sale de ella. */
	private static File ficheroEnCarpeta(String carpeta, String nombre) {
		if (nombre == null || "".equalsIgnoreCase(nombre)) {
			return null;
		}
		return TwinMobileChat.miAdapterChat.ficheroEnCarpeta(carpeta, nombre);
	}

	private static File ficheroTmp(String nombre) {
		return ficheroEnCarpeta(DIRECTORIO_TMP, nombre);
	}

	/** Carpeta donde se guarda un archivo enviado o recibido (la misma que usa BatchService). */
	private static String getCarpetaDefinitiva(String nombre) {
		if (nombre.indexOf("AUD") >= 0) {
			return DIRECTORIO_SONIDOS;
		}
		return DIRECTORIO_IMAGENES;
	}

	/** Copia in en destino y cierra los dos. */
	public static boolean copiar(InputStream in, File destino) throws IOException {
		File padre = destino.getParentFile();
		if (padre != null && !padre.exists()) {
			padre.mkdirs();
		}
		try (InputStream entrada = in; OutputStream out = new FileOutputStream(destino)) {
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = entrada.read(buffer)) > 0) {
				out.write(buffer, 0, leidos);
			}
		}
		return true;
	}

	/**
	 * Copia el fichero from en to (rutas completas). Devuelve true si se ha copiado.
	 */
	public static boolean copyFile(String from, String to) {
		try {
			File origen = new File(from);
			return origen.exists() && copiar(new FileInputStream(origen), new File(to));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Copia a twin/tmp un archivo ya enviado o recibido (twin/images, o twin/sounds para los
	 * sonidos), para volver a enviarlo desde el espacio multimedia.
	 */
	public static boolean copyAndRestoreFileFromImagesToTemp(String nombre_fichero) {
		File origen = ficheroEnCarpeta(getCarpetaDefinitiva(nombre_fichero == null ? "" : nombre_fichero), nombre_fichero);
		File destino = ficheroTmp(nombre_fichero);
		if (origen == null || destino == null || !origen.exists()) {
			return false;
		}
		return copyFile(origen.getAbsolutePath(), destino.getAbsolutePath());
	}

	/**
	 * Borra de twin/images el archivo de un mensaje borrado. Los sonidos de twin/sounds son los
	 * del usuario y no se tocan.
	 */
	public static void deleteFileInMessage(String nombre_fichero) {
		File fichero = ficheroEnCarpeta(DIRECTORIO_IMAGENES, nombre_fichero);
		if (fichero != null && fichero.exists()) {
			fichero.delete();
		}
	}

	/**
	 * Vacía la carpeta temporal twin/tmp.
	 */
	public static void BORRAR_ARCHIVOS_TMP() {
		File[] ficheros = getDirectorio(DIRECTORIO_TMP).listFiles();
		if (ficheros != null) {
			for (File fichero : ficheros) {
				if (fichero.isFile()) {
					fichero.delete();
				}
			}
		}
	}

	/**
	 * Pasa a su carpeta definitiva (twin/images o twin/sounds) el archivo de un mensaje que está en
	 * twin/tmp. true si al final el archivo está allí.
	 */
	private static boolean colocarFichero(String nombre_fichero) {
		File destino = ficheroEnCarpeta(getCarpetaDefinitiva(nombre_fichero), nombre_fichero);
		if (destino == null) {
			return false;
		}
		if (!destino.exists()) {
			File origen = ficheroTmp(nombre_fichero);
			if (origen == null || !origen.exists()) {
				return false;
			}
			copyFile(origen.getAbsolutePath(), destino.getAbsolutePath());
		}
		return destino.exists();
	}

	/*
	 * TIPOS DE ARCHIVO
	 */

	/**
	 * Nombre del icono (drawable) según la extensión del archivo.
	 */
	public static String getIconFileType(String nombre_fichero) {
		String extension = getExtension(nombre_fichero);

		if ("pdf".equals(extension)) {
			return "file_pdf";
		}
		if (",doc,docx,odt,rtf,txt,".indexOf("," + extension + ",") >= 0 && !"".equals(extension)) {
			return "file_doc";
		}
		if (",xls,xlsx,ods,csv,".indexOf("," + extension + ",") >= 0 && !"".equals(extension)) {
			return "file_xls";
		}
		if (",zip,rar,7z,gz,tar,tgz,".indexOf("," + extension + ",") >= 0 && !"".equals(extension)) {
			return "file_zip";
		}

		String mime = getMimeType(nombre_fichero);
		if (mime.startsWith("audio/")) {
			return "file_audio";
		}
		if (mime.startsWith("video/")) {
			return "file_video";
		}
		if (mime.startsWith("image/")) {
			return "file_image";
		}
		return "file_generic";
	}

	/**
	 * Tipo MIME según la extensión; cualquier tipo ("*" + "/*") si no se conoce.
	 */
	public static String getMimeType(String nombre_fichero) {
		String extension = getExtension(nombre_fichero);
		if ("".equals(extension)) {
			return "*/*";
		}

		String mime = null;
		try {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		} catch (Exception e) {
		}
		if (mime != null && !"".equals(mime)) {
			return mime;
		}

		if (",jpg,jpeg,png,gif,bmp,webp,".indexOf("," + extension + ",") >= 0) {
			return "image/" + ("jpg".equals(extension) ? "jpeg" : extension);
		}
		if (",mp4,3gp,avi,mkv,mov,webm,wmv,".indexOf("," + extension + ",") >= 0) {
			return "video/" + extension;
		}
		if (",mp3,wav,ogg,m4a,aac,amr,flac,mid,".indexOf("," + extension + ",") >= 0) {
			return "audio/" + ("mp3".equals(extension) ? "mpeg" : extension);
		}
		if ("pdf".equals(extension)) {
			return "application/pdf";
		}
		return "*/*";
	}

	/*
	 * ENVIO
	 */

	/**
	 * Envía los mensajes de la lista a la conversación elegida en otra pantalla
	 * (IConstants.Conversacion_Actual) y quita de la lista los que quedan enviados: si la lista
	 * queda vacía, todo se ha enviado.
	 */
	public static void ENVIAR_ARCHIVOS_MULTIMEDIA(Context context, ArrayList<Message> ficheros) {
		enviarAConversacionActual(context, ficheros, false);
	}

	/**
	 * Responde en la conversación abierta en el chat con los mensajes de la lista, con los mismos
	 * datos de envío que las respuestas de texto del chat (incluida la lista de miembros de un
	 * grupo nuevo). Quita de la lista los que quedan enviados.
	 */
	public static void RESPONDER_CONVERSACION(Context context, ArrayList<Message> ficheros) {
		enviarAConversacionActual(context, ficheros, true);
	}

	private static void enviarAConversacionActual(Context context, ArrayList<Message> ficheros, boolean con_grupo_nuevo) {
		Notification conversacion = IConstants.Conversacion_Actual;
		if (context == null || conversacion == null || ficheros == null) {
			return;
		}

		boolean enviado_alguno = false;
		Iterator<Message> iterador = ficheros.iterator();
		while (iterador.hasNext()) {
			Message mensaje = iterador.next();
			try {
				String texto = mensaje.getTexto();
				if (texto == null || "".equalsIgnoreCase(texto.trim())) {
					continue;
				}
				texto = texto.trim();

				// Los archivos pasan de twin/tmp a su carpeta definitiva antes de guardar el
				// mensaje; si falta el archivo principal el mensaje no se envía (salvo las copias
				// de mensajes ya enviados, que no vuelven a subir el archivo).
				boolean es_copia = "1".equalsIgnoreCase(TextService.GET_TAG_IN_MESSAGE("[COPIED]", "[/COPIED]", texto));
				String fichero = TextService.getFILE_IN_MESSAGE(texto);
				String preview = TextService.getPREVIEW_FILE_IN_MESSAGE(texto);
				if (fichero != null && !colocarFichero(fichero) && !es_copia) {
					continue;
				}
				if (preview != null && !colocarFichero(preview) && !es_copia) {
					continue;
				}

				String identificador = escribirMensajeSalida(context, conversacion, texto, con_grupo_nuevo);
				// "idconversacion-idmensaje"; sin conversación queda "" o "-idmensaje"
				if (identificador != null && !"".equalsIgnoreCase(identificador) && !identificador.startsWith("-")) {
					iterador.remove();
					enviado_alguno = true;
				}
			} catch (Exception e) {
			}
		}

		if (enviado_alguno) {
			BatchService.ENVIAR_MENSAJES(context);
		}
	}

	/**
	 * Guarda el mensaje como saliente con los parámetros de envío de un chat (tipo_envio 0) y
	 * devuelve "idconversacion-idmensaje".
	 */
	// Copia de TwinMobileChat.RESPONDER_CONVERSACION: aquél es privado del chat abierto (borra su texto, envía SMS, cuenta valoraciones) y aquí no hay chat.
	private static String escribirMensajeSalida(Context context, Notification conversacion, String texto, boolean con_grupo_nuevo) throws Exception {
		int tipo_chat = 1;
		int tipo_mensaje = conversacion.getTipoNotification();
		String telefono_a_enviar = conversacion.getTelefono();
		String nombre_a_enviar = conversacion.getNombre();
		String contactos_a_enviar = "";
		String s_idgrupochat = "";
		String s_twinwall = "";
		ArrayList<ContactoVo> contactos_grupo = new ArrayList<ContactoVo>();

		long idgrupochat = conversacion.getIdgrupo();
		String nmgrupochat = conversacion.getNombregrupo();
		if (idgrupochat > 0) {
			s_idgrupochat = "&idgrupochat=" + idgrupochat;
			if (nmgrupochat != null && !"".equalsIgnoreCase(nmgrupochat)) {
				s_idgrupochat += "&nmgrupochat=" + URLEncoder.encode(nmgrupochat, "iso-8859-1");
			}
			telefono_a_enviar = "";

			// Sólo el primer mensaje de un grupo nuevo lleva sus miembros
			GroupVo grupoactual = IConstants.group_crear_nueva_conversacion;
			if (con_grupo_nuevo && grupoactual != null && grupoactual.getListcontactos() != null && grupoactual.getListcontactos().size() > 0) {
				contactos_grupo = grupoactual.getListcontactos();
				for (int i = 0; i < contactos_grupo.size(); i++) {
					contactos_a_enviar += contactos_grupo.get(i).getIduser() + "_";
				}
				IConstants.group_crear_nueva_conversacion = new GroupVo();
			}
		} else if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(telefono_a_enviar)) {
			s_twinwall = "&istwinwall=yes";
			TwinDB twindb = new TwinDB(context);
			ArrayList<ContactoVo> contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(context));
			if (contactos_twinwall != null) {
				for (int i = 0; i < contactos_twinwall.size(); i++) {
					if (contactos_twinwall.get(i).getIsEnabledToTwinWall() > -1) {
						contactos_a_enviar += contactos_twinwall.get(i).getIduser() + "_";
					}
				}
			}
			texto = "[TWINWALL][CONTACTS]" + contactos_a_enviar + "[/CONTACTS]" + texto;
		} else if (IConstants.getENVIAR_SMS_SI_NO_DISPONIBLE(context) == 1) {
			tipo_chat = 3;
		}

		String MENSAJE_PARAMETERS =
				"<num_intentos>1</num_intentos>" +
				"<tipo_envio>0</tipo_envio>" +
				"<tipo_chat>" + tipo_chat + "</tipo_chat>" +
				"<tipo_mensaje>" + tipo_mensaje + "</tipo_mensaje>" +
				"<telefono_a_enviar>" + telefono_a_enviar + "</telefono_a_enviar>" +
				"<contactos_a_enviar>" + contactos_a_enviar + "</contactos_a_enviar>" +
				"<s_idgrupochat>" + s_idgrupochat + "</s_idgrupochat>" +
				"<s_twinwall>" + s_twinwall + "</s_twinwall>";

		return MyGcmListenerService.writeNotificationOUTToFile(context,
				telefono_a_enviar,
				nombre_a_enviar,
				idgrupochat,
				nmgrupochat,
				contactos_grupo,
				texto,
				tipo_mensaje,
				-1,
				MENSAJE_PARAMETERS);
	}
}
