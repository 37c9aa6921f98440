package com.ixsavio;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.Toast;

import com.norlanex.AddFile;
import com.norlanex.R;
import com.norlanex.inbox.BatchService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilidades generales de la aplicación: idioma, conexión, mensajes al usuario, nombres,
 * imágenes, ficheros, fechas y sonidos.
 */
public class UtilsService {

	// URLs de subida de la imagen de perfil y de la imagen de grupo
	private static final String URL_UPLOAD_AVATAR = "http://www.messenger.example/sms/gratis/uploadAvatar";
	private static final String URL_UPLOAD_GRUPO = "http://www.messenger.example/sms/gratis/uploadGroup";
	
	// Los grupos del servidor tienen identificador entero; los grupos parciales (parte de un
	// grupo) reciben un identificador único por encima de este valor
	private static final long MAX_ID_GRUPO_ENTERO = Integer.MAX_VALUE;
	
	// Tiempo máximo de espera por cada sonido de una secuencia de emotisonos
	private static final long MAX_ESPERA_SONIDO = 15000L;
	
	private static long ultimo_identificador = 0;
	
	private static final Random random = new Random();
	
	
	public UtilsService() {
	}
	
	
	// ---------------------------------------------------------------------------------------
	// IDIOMA Y CONEXION
	// ---------------------------------------------------------------------------------------
	
	/**
	 * Aplica el idioma elegido en Ajustes ("locale_twin" en las preferencias por defecto: en, es,
	 * fr, pt; vacío = idioma del teléfono). Se llama antes de setContentView.
	 */
	public static void CONFIGURA_IDIOMA_LOCAL(Context context) {
		try {
			String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("locale_twin", "");
			
			Locale locale;
			if (lang == null || "".equals(lang.trim())) {
				locale = Resources.getSystem().getConfiguration().locale;
			} else {
				locale = new Locale(lang.trim());
			}
			
			Locale.setDefault(locale);
			
			aplicaIdioma(context.getResources(), locale);
			if (context.getApplicationContext() != null) {
				aplicaIdioma(context.getApplicationContext().getResources(), locale);
			}
		} catch (Exception e) {}
	}
	
	private static void aplicaIdioma(Resources res, Locale locale) {
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
	
	public static boolean CheckInternetConnection(Context context) {
		boolean returned = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			returned = (info != null && info.isConnected());
		} catch (Exception e) {}
		return returned;
	}
	
	
	// ---------------------------------------------------------------------------------------
	// MENSAJES AL USUARIO
	// ---------------------------------------------------------------------------------------
	
	/** MOSTRAMOS UN TOAST largo con la información para el usuario */
	public static void mostrar_info_usuario_largo(Context context, String titulo, String mensaje) {
		mostrarToast(context, titulo, mensaje);
	}
	
	/** MOSTRAMOS UN TOAST largo confirmando que la acción ha ido bien */
	public static void mostrar_ok_usuario_largo(Context context, String titulo, String mensaje) {
		mostrarToast(context, titulo, mensaje);
	}
	
	private static void mostrarToast(final Context context, String titulo, String mensaje) {
		if (context == null) return;
		
		String texto = "";
		if (titulo != null && !"".equals(titulo.trim())) {
			texto = titulo.trim() + "\n";
		}
		if (mensaje != null) {
			texto += mensaje.trim();
		}
		if ("".equals(texto.trim())) return;
		
		final String texto_toast = texto;
		Runnable mostrar = new Runnable() {
			public void run() {
				try {
					Toast.makeText(context, texto_toast, Toast.LENGTH_LONG).show();
				} catch (Exception e) {}
			}
		};
		
		// El Toast se muestra desde el hilo principal (se llama también desde hilos y receivers)
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mostrar.run();
		} else {
			new Handler(Looper.getMainLooper()).post(mostrar);
		}
	}
	
	/**
	 * Muestra el resultado de la última petición al servidor (IConstants.GENERAL_MESSAGE_TO_SHOW,
	 * "[OK]texto", "[NOK]texto", "[ERROR]texto"...) y la información para el usuario que haya
	 * mandado el servidor (IConstants.FLAG_INFO_SHOW_USER). Cada mensaje se muestra una vez.
	 */
	public static void SHOW_INFO_USER(Context context) {
		
		String mensaje = IConstants.GENERAL_MESSAGE_TO_SHOW;
		IConstants.GENERAL_MESSAGE_TO_SHOW = "";
		
		if (mensaje != null) {
			boolean es_ok = mensaje.indexOf("[OK]") >= 0;
			mensaje = quitaTagsMensaje(mensaje);
			
			if (!"".equals(mensaje)) {
				if (es_ok) {
					mostrar_ok_usuario_largo(context, "", mensaje);
				} else {
					mostrar_info_usuario_largo(context, "", mensaje);
				}
			}
		}
		
		String info = IConstants.FLAG_INFO_SHOW_USER;
		IConstants.FLAG_INFO_SHOW_USER = "";
		
		if (info != null) {
			info = quitaTagsMensaje(info);
			if (!"".equals(info)) {
				mostrar_info_usuario_largo(context, "", info);
			}
		}
	}
	
	private static String quitaTagsMensaje(String mensaje) {
		return mensaje.replace("[OK]", "").replace("[NOK]", "").replace("[INFO]", "").replace("[ERROR]", "")
				.replace("[NO_ACTIVE]", "").replace("[USER_PENDIENTE_ACTIVACION]", "").trim();
	}
	
	
	// ---------------------------------------------------------------------------------------
	// COMPROBACION DE NOMBRES
	// ---------------------------------------------------------------------------------------
	
	/** Devuelve la contraseña o "[ERROR]"+motivo (mínimo 5 caracteres, como en el login) */
	public static String CompruebaPasswordUsuarioCorrecto(String password, Context context) {
		if (password == null) password = "";
		password = password.trim();
		
		if (password.length() < 5) {
			return "[ERROR]" + context.getResources().getString(R.string.class_utilsservice_error_password_corta);
		}
		return password;
	}
	
	/** Devuelve el nombre del grupo limpio o "[ERROR]"+motivo */
	public static String CompruebaGrupoCorrecto(String nombre, Context context) {
		if (nombre == null) nombre = "";
		nombre = nombre.trim();
		
		if (nombre.length() < 3) {
			return "[ERROR]" + context.getResources().getString(R.string.class_utilsservice_error_grupo_corto);
		}
		if (nombre.length() > IConstants.LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO) {
			return "[ERROR]" + context.getResources().getString(R.string.class_utilsservice_error_grupo_largo);
		}
		return nombre;
	}
	
	/** Quita del nombre los separadores de las listas de contactos que se mandan al servidor */
	public static String CompruebaNombreContactoCorrecto(String nombre) {
		if (nombre == null) return "";
		return nombre.replace("-", "").replace("_", "").replace("'", "").replace(",", "").trim();
	}
	
	/** Primera letra mayúscula y el resto como está */
	public static String devuelveNombrePrimeraLetraMayuscula_RestoNormal(String nombre) {
		String returned = "";
		if (nombre != null && !"".equalsIgnoreCase(nombre))
			returned = nombre.substring(0, 1).toUpperCase() + nombre.substring(1);
		return returned;
	}
	
	/** Valor entre <tag> y </tag> ("" si no está) */
	public static String GET_TAG_ENVIO(String mensaje, String tag) {
		return BatchService.GET_TAG_ENVIO(mensaje, tag);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// IDENTIFICADORES
	// ---------------------------------------------------------------------------------------
	
	/** Identificador único (creciente, basado en la hora) para mensajes y grupos parciales */
	public static synchronized long getUniqueIdentifier() {
		long identificador = System.currentTimeMillis();
		if (identificador <= ultimo_identificador) {
			identificador = ultimo_identificador + 1;
		}
		ultimo_identificador = identificador;
		return identificador;
	}
	
	/** Nuevo identificador de grupo parcial (parte de los miembros de un grupo) */
	public static long getGrupoparcial() {
		return getUniqueIdentifier();
	}
	
	/** true si el grupo es un grupo entero del servidor, false si es un grupo parcial o no es grupo */
	public static boolean getIsgrupoentero(long idgrupo) {
		return idgrupo > 0 && idgrupo <= MAX_ID_GRUPO_ENTERO;
	}
	
	
	// ---------------------------------------------------------------------------------------
	// IMAGENES
	// ---------------------------------------------------------------------------------------
	
	/** Icono dibujado sobre un fondo del color indicado, con las esquinas redondeadas */
	public static Bitmap getImageWithCOLOR_BACKGROUND(Context context, int resID, int color) {
		Bitmap returned = null;
		try {
			int tamano = IConstants.convertDpToPixel(64, context);
			returned = Bitmap.createBitmap(tamano, tamano, Bitmap.Config.ARGB_8888);
			returned.eraseColor(color);
			
			Drawable icono = ContextCompat.getDrawable(context, resID);
			if (icono != null) {
				int margen = tamano / 6;
				icono.setBounds(margen, margen, tamano - margen, tamano - margen);
				icono.draw(new Canvas(returned));
			}
			
			returned = UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(returned, IConstants.ROUNDED_CORNER_INBOX);
		} catch (Exception e) {}
		return returned;
	}
	
	/** Muestra de los colores de la aplicación: círculo del color principal con el de acento */
	public static Bitmap drawIconColorsApp(Context context, int color_principal, int color_acento) {
		Bitmap returned = null;
		try {
			int tamano = IConstants.convertDpToPixel(64, context);
			returned = Bitmap.createBitmap(tamano, tamano, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returned);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			paint.setColor(color_principal);
			canvas.drawCircle(tamano / 2f, tamano / 2f, tamano / 2f, paint);
			
			paint.setColor(color_acento);
			canvas.drawCircle(tamano * 0.72f, tamano * 0.72f, tamano * 0.24f, paint);
		} catch (Exception e) {}
		return returned;
	}
	
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/** Carga la imagen reducida para que su lado mayor no pase mucho de max_size */
	public static Bitmap decodeSampledBitmapFromFile(String path, long max_size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		
		options.inSampleSize = calculaInSampleSize(options.outWidth, options.outHeight, max_size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
	
	private static int calculaInSampleSize(int ancho, int alto, long max_size) {
		int inSampleSize = 1;
		int lado_mayor = Math.max(ancho, alto);
		while (max_size > 0 && lado_mayor / (inSampleSize * 2) >= max_size) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
	
	/** Imagen de la galería reducida a max_dim como máximo y girada según su EXIF */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, long max_dim) throws IOException {
		
		// Tamaño de la imagen
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		is.close();
		
		// Orientación
		int grados = 0;
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				is = context.getContentResolver().openInputStream(uri);
				ExifInterface exif = new ExifInterface(is);
				int orientacion = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientacion == ExifInterface.ORIENTATION_ROTATE_90) grados = 90;
				if (orientacion == ExifInterface.ORIENTATION_ROTATE_180) grados = 180;
				if (orientacion == ExifInterface.ORIENTATION_ROTATE_270) grados = 270;
				is.close();
			} catch (Exception e) {
				try { if (is != null) is.close(); } catch (Exception e2) {}
			}
		}
		
		// Carga reducida
		options.inSampleSize = calculaInSampleSize(options.outWidth, options.outHeight, max_dim);
		options.inJustDecodeBounds = false;
		is = context.getContentResolver().openInputStream(uri);
		Bitmap imagen = BitmapFactory.decodeStream(is, null, options);
		is.close();
		
		if (imagen == null) {
			return null;
		}
		
		// Ajuste final al tamaño máximo
		int lado_mayor = Math.max(imagen.getWidth(), imagen.getHeight());
		if (max_dim > 0 && lado_mayor > max_dim) {
			float escala = (float) max_dim / lado_mayor;
			imagen = Bitmap.createScaledBitmap(imagen, Math.max(1, Math.round(imagen.getWidth() * escala)),
					Math.max(1, Math.round(imagen.getHeight() * escala)), true);
		}
		
		if (grados != 0) {
			imagen = RotateBitmap(imagen, grados);
		}
		
		return imagen;
	}
	
	/** Imagen para el logo de la barra (40dp, con un margen a la derecha antes del título) */
	public static Drawable resizeImageForToolbar_MaterialDesign_(Bitmap imagen, Context context) {
		int tamano = IConstants.convertDpToPixel(40, context);
		int margen = IConstants.convertDpToPixel(8, context);
		
		Bitmap escalada = Bitmap.createScaledBitmap(imagen, tamano, tamano, true);
		Bitmap returned = Bitmap.createBitmap(tamano + margen, tamano, Bitmap.Config.ARGB_8888);
		new Canvas(returned).drawBitmap(escalada, 0, 0, null);
		
		return new BitmapDrawable(context.getResources(), returned);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// TITULOS Y CONTROLES
	// ---------------------------------------------------------------------------------------
	
	/** Título en HTML con un margen a la izquierda (para Html.fromHtml) */
	public static String addExtraLeftMargintToTitleActivity(String titulo) {
		if (titulo == null) titulo = "";
		return "&nbsp;&nbsp;" + titulo;
	}
	
	/** Título en una línea, sin espacios sobrantes y con la primera letra mayúscula */
	public static String filterTitleActivity(String titulo) {
		if (titulo == null) return "";
		return devuelveNombrePrimeraLetraMayuscula_RestoNormal(titulo.replace("\n", " ").trim());
	}
	
	/** Colorea el cursor del EditText */
	public static void setCursorColor(EditText editText, int color) {
		try {
			if (Build.VERSION.SDK_INT >= 29) {
				Drawable cursor = editText.getTextCursorDrawable();
				if (cursor != null) {
					cursor = cursor.mutate();
					cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					editText.setTextCursorDrawable(cursor);
				}
			}
		} catch (Exception e) {}
	}
	
	
	// ---------------------------------------------------------------------------------------
	// FICHEROS
	// ---------------------------------------------------------------------------------------
	
	/**
	 * Nombre único para un fichero nuevo, con la extensión del nombre base.
	 * tipo 0 grabación temporal, 2 foto de la cámara (crea twin/tmp, donde la escribe), 4 sonido grabado, 44 emotisono.
	 * Los emotisonos empiezan por "AUD0" (AUD: se suben y descargan en twin/sounds; 0: grabación);
	 * los sonidos grabados (4) viajan como los demás ficheros, por twin/images.
	 */
	public static String getNUEVO_NOMBRE_FICHERO(String nombre_base, int tipo) {
		
		String extension = "";
		if (nombre_base != null && nombre_base.lastIndexOf('.') >= 0) {
			extension = nombre_base.substring(nombre_base.lastIndexOf('.'));
		}
		
		String prefijo;
		switch (tipo) {
			case 0:  prefijo = "REC"; break;
			case 2:  prefijo = "IMG"; new File(Environment.getExternalStorageDirectory(), "twin/tmp").mkdirs(); break;
			case 4:  prefijo = "SND"; break;
			case 44: prefijo = "AUD0"; break;
			default: prefijo = "FIL"; break;
		}
		
		return prefijo + getUniqueIdentifier() + "_" + (1000 + random.nextInt(9000)) + extension;
	}
	
	public static boolean isFile(String path) {
		try {
			return path != null && new File(path).isFile();
		} catch (Exception e) {
			return false;
		}
	}
	
	public static long lengthFile(String path) {
		try {
			return new File(path).length();
		} catch (Exception e) {
			return 0;
		}
	}
	
	/** Tamaño legible: "512 B", "12.3 KB", "1.5 MB" */
	public static String lengthFileString(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1f KB", bytes / 1024f);
		}
		return String.format(Locale.US, "%.1f MB", bytes / (1024f * 1024f));
	}
	
	
	// ---------------------------------------------------------------------------------------
	// FECHAS
	// ---------------------------------------------------------------------------------------
	
	/**
	 * Fecha de un mensaje ("yyyy/MM/dd HH:mm:ss"). En el chat la hora; en los listados la hora si
	 * es de hoy y el día si no.
	 */
	public static String mostrar_fecha_mensaje(String fecha, Context context, boolean en_chat) {
		String returned = "";
		try {
			Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(fecha);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			Calendar hoy = Calendar.getInstance();
			
			boolean es_hoy = cal.get(Calendar.YEAR) == hoy.get(Calendar.YEAR)
					&& cal.get(Calendar.DAY_OF_YEAR) == hoy.get(Calendar.DAY_OF_YEAR);
			
			if (en_chat || es_hoy) {
				returned = new SimpleDateFormat("HH:mm").format(date);
			} else {
				returned = new SimpleDateFormat("dd/MM/yy").format(date);
			}
		} catch (Exception e) {
			if (fecha != null) returned = fecha;
		}
		return returned;
	}
	
	/** Nombre del mes (0 = enero, como Calendar.MONTH) en el idioma de la aplicación */
	public static String getNOMBRE_MES(int mes, Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return new DateFormatSymbols(locale).getMonths()[mes];
	}
	
	
	// ---------------------------------------------------------------------------------------
	// PUBLICIDAD
	// ---------------------------------------------------------------------------------------
	
	/** >0 si se muestra publicidad en esa posición (2 y 3 AdMob; 8 y 9 no se usan) */
	public static int Mostrar_Admob_Inbox(int posicion, Context context) {
		if ((posicion == 2 || posicion == 3) && IConstants.getPublicidadAdmob(context)) {
			return 1;
		}
		return 0;
	}
	
	
	// ---------------------------------------------------------------------------------------
	// SONIDOS
	// ---------------------------------------------------------------------------------------
	
	/** Reproduce un sonido de res/raw */
	public static void playSound(Context context, int resID) {
		try {
			if (resID == 0) return;
			MediaPlayer mp = MediaPlayer.create(context, resID);
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
			}
		} catch (Exception e) {}
	}
	
	/** Reproduce el sonido de res/raw con ese nombre (p.ej. el emotisono "ems05") */
	public static void playSound(String nombre, Context context) {
		try {
			playSound(context, context.getResources().getIdentifier(nombre, "raw", context.getPackageName()));
		} catch (Exception e) {}
	}
	
	/**
	 * Reproduce, uno detrás de otro, los emotisonos del mensaje (<img src="emsNN">) y el sonido
	 * adjunto de un mensaje emotisono ([TYPE]44[/TYPE][FILE]nombre[/FILE], en twin/sounds).
	 */
	public static void playSoundEmotisono(final String mensaje, final Context context) {
		if (mensaje == null || context == null) return;
		
		// La secuencia espera a que acabe cada sonido: nunca en el hilo principal
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				public void run() {
					reproduceSecuencia(mensaje, context);
				}
			}).start();
		} else {
			reproduceSecuencia(mensaje, context);
		}
	}
	
	/** Si el mensaje es un emoticono, se reproduce esa secuencia de sonidos */
	public static void playSoundMessage(String mensaje, Context context) {
		playSoundEmotisono(mensaje, context);
	}
	
	private static void reproduceSecuencia(String mensaje, Context context) {
		
		ArrayList<MediaPlayer> sonidos = new ArrayList<MediaPlayer>();
		
		try {
			Matcher m = Pattern.compile("<img src=\"?(ems[0-9]+)\"?>").matcher(mensaje);
			while (m.find()) {
				int resID = context.getResources().getIdentifier(m.group(1), "raw", context.getPackageName());
				if (resID != 0) {
					MediaPlayer mp = MediaPlayer.create(context, resID);
					if (mp != null) sonidos.add(mp);
				}
			}
			
			if (TextService.getTYPE_OF_MESSAGE(mensaje) == 44) {
				String fichero = TextService.getFILE_IN_MESSAGE(mensaje);
				if (fichero != null) {
					File file = new File(Environment.getExternalStorageDirectory() + "/twin/sounds/" + fichero);
					if (file.exists()) {
						MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
						if (mp != null) sonidos.add(mp);
					}
				}
			}
		} catch (Exception e) {}
		
		for (int i = 0; i < sonidos.size(); i++) {
			reproduceYEspera(sonidos.get(i));
		}
	}
	
	private static void reproduceYEspera(MediaPlayer mp) {
		try {
			final CountDownLatch fin = new CountDownLatch(1);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					fin.countDown();
				}
			});
			mp.start();
			
			long espera = mp.getDuration() > 0 ? mp.getDuration() + 500L : 5000L;
			fin.await(Math.min(espera, MAX_ESPERA_SONIDO), TimeUnit.MILLISECONDS);
		} catch (Exception e) {
		} finally {
			try { mp.release(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Reproduce un sonido de la pestaña de sonidos: los incluidos (idems 1 a 104) desde res/raw,
	 * el resto desde twin/sounds. Devuelve null si se reproduce o el texto del error.
	 */
	public static String playSound_TWINSOUND(Context context, SoundVo sonido) {
		try {
			MediaPlayer mp = null;
			
			if (sonido.getIdems() > 0 && sonido.getIdems() <= 104) {
				int resID = context.getResources().getIdentifier(sonido.getEmsfile(), "raw", context.getPackageName());
				if (resID != 0) {
					mp = MediaPlayer.create(context, resID);
				}
			} else {
				File file = new File(Environment.getExternalStorageDirectory() + "/twin/sounds/" + sonido.getEmsfile());
				if (file.exists()) {
					mp = MediaPlayer.create(context, Uri.fromFile(file));
				}
			}
			
			if (mp != null) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mp.start();
				return null;
			}
		} catch (Exception e) {}
		
		return context.getResources().getString(R.string.class_utilsservice_error_reproducir_sonido);
	}
	
	/** Copia un sonido de res/raw a un fichero */
	public static boolean saveSoundToFile(Context context, int resID, String destino) {
		try {
			return resID != 0 && AddFile.copiar(context.getResources().openRawResource(resID), new File(destino));
		} catch (Exception e) {
			return false;
		}
	}
	
	
	// ---------------------------------------------------------------------------------------
	// SUBIDA DE IMAGENES AL SERVIDOR
	// ---------------------------------------------------------------------------------------
	
	/** Sube la imagen de perfil twin/avatars/<telefono>.jpg */
	public static boolean uploadAvatarToServer(String nombrefichero, Context context) {
		return BatchService.uploadFileToServer(nombrefichero, "twin/avatars", URL_UPLOAD_AVATAR);
	}
	
	/** Sube la imagen de grupo twin/groups/<idgrupo>.jpg */
	public static boolean uploadGroupToServer(String nombrefichero, Context context) {
		return BatchService.uploadFileToServer(nombrefichero, "twin/groups", URL_UPLOAD_GRUPO);
	}
}
