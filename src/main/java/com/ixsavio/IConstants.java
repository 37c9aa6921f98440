package com.ixsavio;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;

import java.util.ArrayList;

/**
 * Constantes y valores globales de la aplicación.
 * 
 * Los valores que deben sobrevivir al cierre de la aplicación (usuario, colores, créditos,
 * permisos...) se guardan en las preferencias "twinsetting", las mismas que usan UserService,
 * login, EmojisService, etc. El resto son campos estáticos que las pantallas comparten.
 */
public class IConstants {

	// FICHERO DE PREFERENCIAS DE LA APLICACION
	private static final String PREFERENCIAS = "twinsetting";
	
	// VERSION ACTUAL DE LAS CONDICIONES DE USO (EULA)
	private static final int VERSION_EULA_ACTUAL = 1;
	
	// COLOR POR DEFECTO DE LA APLICACION
	private static final int COLOR_APP_POR_DEFECTO = 0xFF00A1BF;
	
	// Puntos de envío a partir de los cuales se propone valorar la aplicación
	private static final int PUNTOS_VALORAR_APP_MARKET = 50;
	
	
	// ---------------------------------------------------------------------------------------
	// TELEFONOS DE LAS CONVERSACIONES DEL SISTEMA
	// ---------------------------------------------------------------------------------------
	public static String TELEFONO_INFO_IXSAVIO = "000000000";	// Conversación "Info Twin"
	public static String TELEFONO_TWIN_WALL = "111111111";		// Conversación TwinWall
	
	
	// ---------------------------------------------------------------------------------------
	// LIMITES Y TAMAÑOS
	// ---------------------------------------------------------------------------------------
	public static int MAX_TIMEOUT_CONNECTION = 30000;					// ms
	public static int DELETE_NOTIFICACIONES_FROM = 100;					// Máximo de twinpoints en el histórico
	public static int FLAG_NUMERO_INICIAL_CHATS_MOSTRAR = 50;				// Mensajes del chat mostrados al abrirlo
	public static int FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR = 50;				// -1 tras cargar los anteriores
	public static int LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO = 25;
	public static int NUM_MAX_CARACTERES_SMS = 160;
	public static int NUM_MAX_CARACTERES_SMS_USUARIOS_TWIN_MOBILE = 1000;
	public static int NUM_MAX_GRUPOS = 20;
	public static int NUM_MAX_USUARIOS_GRUPO = 50;
	public static int NUM_MINIMO_OTROS_USUARIOS_PARA_GRUPO_CHAT = 1;
	public static int ROUNDED_CORNER = 12;
	public static int ROUNDED_CORNER_INBOX = 20;
	public static float TEXT_SIZE_CHAT = 16f;							// sp
	public static int MAX_TIME_BEFORE_UPDATE = 0;						// <timeupdate> del servidor
	
	
	// ---------------------------------------------------------------------------------------
	// ESTADO DE LA APLICACION
	// ---------------------------------------------------------------------------------------
	public static String V_ANDROID = android.os.Build.VERSION.RELEASE;
	public static String USER_ANDROID = "";
	public static String PASSWORD_ANDROID = "";
	public static String INFOTWINSMS = "";
	public static String GENERAL_MESSAGE_TO_SHOW = "";
	public static String FLAG_INFO_SHOW_USER = "";
	public static String NUMERO_TELEFONO_A_ACTIVAR = "";
	public static String my_key = "";
	public static int CURRENT_PAIS_USER = 0;
	public static int ACTUAL_PANTALLA_REGISTRO = 0;				// 1 login, 2 nuevo usuario, 3 activación
	public static int PESTAÑA_MOSTRAR_LOGIN = 0;
	public static boolean RESPONDER_MENSAJE = false;
	public static boolean FLAG_MOSTRAR_VENTANA_VALORAR_APP_MARKET = false;
	public static boolean isAppInForegroundMode = false;
	public static boolean isAppInForegroundMode_Chat = false;
	public static Typeface tf_title = null;
	public static Typeface tf_descripcion = null;
	
	// Contactos, grupos, conversaciones
	public static GroupVo AGENDA_CONTACTOS_TELEFONO = null;
	public static ArrayList<GroupVo> listado_grupos = new ArrayList<GroupVo>();
	public static ArrayList<Notification> CONVERSACIONES_USUARIO = null;
	public static ArrayList<Notification> BigNotiItems = new ArrayList<Notification>();
	public static ArrayList<SoundVo> listado_emotisonos = new ArrayList<SoundVo>();
	public static ArrayList<EstadisticasVo> ESTADISTICAS_ENVIO_SMS = null;
	public static ArrayList<TwintypeVo> HISTORICO_TWINPOINT = new ArrayList<TwintypeVo>();
	public static ArrayList<Message> FICHEROS_MULTIMEDIA = new ArrayList<Message>();
	
	// Bandeja de entrada
	public static int InBox_CAPA_ACTUAL_PRINCIPAL = 0;
	public static long InBox_ID_CURRENT_CONVERSACION = 0;
	public static int InBox_POS_CURRENT_CONVERSACION = -1;
	public static int InBox_POSICION_VIEW_FLIPPER_INBOX = 1;
	public static long InBox_LAST_CONVERSACION_IN = 0;
	public static String InBox_LAST_TELEFONOS_CONVERSACION_IN = "";
	public static int POSICION_CONVERSACION_ACTUAL = -1;
	public static int numero_notificaciones_inbox = 0;
	public static int numero_notificaciones_nuevas = 0;
	public static String listado_notificaciones = "";
	public static String listado_acuse_recibo = "";
	public static String FICHEROS_EN_PROCESO_DESCARGA = "";
	
	// Chat
	public static Notification Conversacion_Actual = null;
	public static String CURRENT_MENSAJE_CHAT = "";
	public static boolean FLAG_DESPLAZA_A_POSICION = false;
	public static int EMOTICONOS_EMOTISONOS = 0;
	public static int PLAY_SOUND_CHAT = 1;
	public static int USUARIO_ACTUAL_ES_TWINMOBILE = 0;
	public static ContactoVo contacto_crear_nueva_conversacion = null;
	public static Notification notification_crear_nueva_conversacion = null;
	public static GroupVo group_crear_nueva_conversacion = new GroupVo();
	public static int TIPO_GRUPO_MOSTRAR = 1;				// 1 lista, 2 cuadrícula, 3 una vez
	public static int TIPO_USUARIO_MOSTRAR = 1;				// 1 todos, 2 sólo usuarios Twin
	
	// Confirmación de envío
	public static String cadena_destinatarios = "";
	public static String cadena_destinatarios_no_gratis = "";
	public static int num_destinatarios_grupo = 0;
	public static int num_destinatarios_grupo_no_gratis = 0;
	
	// Twinpoints y redes sociales
	public static TwintypeVo twinPointType_enviar = new TwintypeVo();
	public static String POST_FACEBOOK_TWITTER = "";
	public static boolean twitter_sended = false;
	
	
	// ---------------------------------------------------------------------------------------
	// UTILIDADES
	// ---------------------------------------------------------------------------------------
	
	/** Convierte dp en pixels según la densidad de la pantalla (80dp a densidad 3 = 240px) */
	public static int convertDpToPixel(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/** Aclara el color hacia el blanco en la proporción indicada (0 igual, 1 blanco) */
	public static int getCOLOR_lighter(int color, float factor) {
		int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
		int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
		int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
		return Color.argb(Color.alpha(color), red, green, blue);
	}
	
	/** Oscurece el color en la proporción indicada (0 igual, 1 negro) */
	private static int getCOLOR_darker(int color, float factor) {
		int red = (int) (Color.red(color) * (1 - factor));
		int green = (int) (Color.green(color) * (1 - factor));
		int blue = (int) (Color.blue(color) * (1 - factor));
		return Color.argb(Color.alpha(color), red, green, blue);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// ACCESO A PREFERENCIAS "twinsetting"
	// ---------------------------------------------------------------------------------------
	private static SharedPreferences getPreferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
	
	private static String getString(Context context, String clave, String por_defecto) {
		String returned = por_defecto;
		try {
			returned = getPreferencias(context).getString(clave, por_defecto);
		} catch (Exception e) {}
		if (returned == null) returned = por_defecto;
		return returned;
	}
	
	private static void setString(Context context, String clave, String valor) {
		try {
			SharedPreferences.Editor editor = getPreferencias(context).edit();
			editor.putString(clave, valor == null ? "" : valor.trim());
			editor.commit();
		} catch (Exception e) {}
	}
	
	private static int getInt(Context context, String clave, int por_defecto) {
		int returned = por_defecto;
		try {
			returned = getPreferencias(context).getInt(clave, por_defecto);
		} catch (Exception e) {}
		return returned;
	}
	
	private static void setInt(Context context, String clave, int valor) {
		try {
			SharedPreferences.Editor editor = getPreferencias(context).edit();
			editor.putInt(clave, valor);
			editor.commit();
		} catch (Exception e) {}
	}
	
	/** El servidor manda los números como texto; si no es un número se guarda el valor por defecto */
	private static int parseInt(String valor, int por_defecto) {
		try {
			return Integer.parseInt(valor.trim());
		} catch (Exception e) {
			return por_defecto;
		}
	}
	
	/** "1" o "true" (como manda el servidor) significan sí */
	private static boolean parseBoolean(String valor) {
		if (valor == null) return false;
		valor = valor.trim();
		return "1".equals(valor) || "true".equalsIgnoreCase(valor);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// USUARIO ACTUAL
	// ---------------------------------------------------------------------------------------
	
	/** Usuario guardado por UserService.loginToIxsaVio tras un login correcto; antes, el del intento en curso (USER_ANDROID) */
	public static String getUserApp(Context context) {
		String guardado = getString(context, "USERTWINSMS", "");
		return "".equals(guardado) && USER_ANDROID != null ? USER_ANDROID : guardado;
	}
	
	/** Password guardada por UserService.loginToIxsaVio tras un login correcto; antes, la del intento en curso */
	public static String getPasswordApp(Context context) {
		String guardado = getString(context, "PASSWORDTWINSMS", "");
		return "".equals(guardado) && PASSWORD_ANDROID != null ? PASSWORD_ANDROID : guardado;
	}
	
	/** Token GCM de la aplicación, que se envía como app_key en cada petición */
	public static String getAPP_KEY(Context context) {
		return getString(context, "APP_KEY", "");
	}
	
	public static void setAPP_KEY(Context context, String newvalue) {
		setString(context, "APP_KEY", newvalue);
	}
	
	public static String getCurrentTelefono(Context context) {
		return getString(context, "CURRENT_TELEFONO", "");
	}
	
	public static void setCurrentTelefono(Context context, String newvalue) {
		setString(context, "CURRENT_TELEFONO", newvalue);
	}
	
	public static String getCurrentNombre(Context context) {
		return getString(context, "CURRENT_NOMBRE", "");
	}
	
	public static void setCurrentNombre(Context context, String newvalue) {
		setString(context, "CURRENT_NOMBRE", newvalue);
	}
	
	/** País (código twin de TelefonoService.paises_iso) del usuario actual */
	public static int getCurrentPais(Context context) {
		int pais = getInt(context, "CURRENT_PAIS", CURRENT_PAIS_USER);
		// CURRENT_PAIS_USER (país por defecto de los contactos) sigue al valor guardado
		if (pais > 0) {
			CURRENT_PAIS_USER = pais;
		}
		return pais;
	}
	
	public static void setCurrentPais(Context context, String newvalue) {
		int pais = parseInt(newvalue, 0);
		CURRENT_PAIS_USER = pais;
		setInt(context, "CURRENT_PAIS", pais);
	}
	
	public static String getCurrendIduser(Context context) {
		return getString(context, "CURRENT_IDUSER", "");
	}
	
	public static void setCurrendIduser(Context context, String newvalue) {
		setString(context, "CURRENT_IDUSER", newvalue);
	}
	
	public static int getCurrentIduserInteger(Context context) {
		return parseInt(getCurrendIduser(context), 0);
	}
	
	public static String getCurrentCarma(Context context) {
		return getString(context, "CURRENT_CARMA", "");
	}
	
	public static void setCurrentCarma(Context context, String newvalue) {
		setString(context, "CURRENT_CARMA", newvalue);
	}
	
	public static void setCurrentSexo(Context context, int newvalue) {
		setInt(context, "CURRENT_SEXO", newvalue);
	}
	
	public static String getTelefonosYaInvitados(Context context) {
		return getString(context, "TELEFONOS_YA_INVITADOS", "");
	}
	
	public static void setTelefonosYaInvitados(Context context, String newvalue) {
		setString(context, "TELEFONOS_YA_INVITADOS", newvalue);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// CREDITOS, PERMISOS Y PUBLICIDAD (valores que manda el servidor en el login)
	// ---------------------------------------------------------------------------------------
	
	public static int getCreditosDisponibles(Context context) {
		return getInt(context, "CREDITOS_DISPONIBLES", 0);
	}
	
	public static void setCreditosDisponibles(Context context, String newvalue) {
		setInt(context, "CREDITOS_DISPONIBLES", parseInt(newvalue, 0));
	}
	
	/** Créditos que cuesta un mensaje (más uno por cada 150 caracteres) */
	public static int getNumCreditosDisponiblesMinimo(Context context) {
		return getInt(context, "NUM_CREDITOS_MINIMO", 1);
	}
	
	public static void setNumCreditosDisponiblesMinimo(Context context, int newvalue) {
		setInt(context, "NUM_CREDITOS_MINIMO", newvalue);
	}
	
	public static void setNumMensajesTotal(Context context, String newvalue) {
		setInt(context, "NUM_MENSAJES_TOTAL", parseInt(newvalue, 0));
	}
	
	public static void setPermisoEnviar(Context context, String newvalue) {
		setInt(context, "PERMISO_ENVIAR", parseInt(newvalue, 0));
	}
	
	public static int getPermisoEnviarInvitaciones(Context context) {
		return getInt(context, "PERMISO_ENVIAR_INVITACIONES", 0);
	}
	
	public static void setPermisoEnviarInvitaciones(Context context, String newvalue) {
		setInt(context, "PERMISO_ENVIAR_INVITACIONES", parseInt(newvalue, 0));
	}
	
	public static boolean getPermisoMostrarPublicidad(Context context) {
		boolean returned = true;
		try {
			returned = getPreferencias(context).getBoolean("PERMISO_MOSTRAR_PUBLICIDAD", true);
		} catch (Exception e) {}
		return returned;
	}
	
	public static void setPermisoMostrarPublicidad(Context context, boolean newvalue) {
		try {
			SharedPreferences.Editor editor = getPreferencias(context).edit();
			editor.putBoolean("PERMISO_MOSTRAR_PUBLICIDAD", newvalue);
			editor.commit();
		} catch (Exception e) {}
	}
	
	/** Configuración <admob> del servidor: si se muestra publicidad */
	public static boolean getPublicidadAdmob(Context context) {
		return parseBoolean(getString(context, "PUBLICIDAD_ADMOB", "0"));
	}
	
	public static void setPublicidadAdmob(Context context, String newvalue) {
		setString(context, "PUBLICIDAD_ADMOB", newvalue);
	}
	
	public static boolean getMOSTRAR_PUBLI(Context context) {
		return getPublicidadAdmob(context);
	}
	
	public static int getPublicidadAdmobRewardedVideo(Context context) {
		return getInt(context, "PUBLICIDAD_ADMOB_REWARDED_VIDEO", 0);
	}
	
	public static void setPublicidadAdmobRewardedVideo(Context context, int newvalue) {
		setInt(context, "PUBLICIDAD_ADMOB_REWARDED_VIDEO", newvalue);
	}
	
	public static void setPublicidadAdmobRewardedVideo_Puntos_Por_Video(Context context, int newvalue) {
		setInt(context, "PUBLICIDAD_ADMOB_REWARDED_VIDEO_PUNTOS_POR_VIDEO", newvalue);
	}
	
	public static int getPublicidadAdmobRewardedVideo_Puntos_Por_Credito(Context context) {
		return getInt(context, "PUBLICIDAD_ADMOB_REWARDED_VIDEO_PUNTOS_POR_CREDITO", 0);
	}
	
	public static void setPublicidadAdmobRewardedVideo_Puntos_Por_Credito(Context context, int newvalue) {
		setInt(context, "PUBLICIDAD_ADMOB_REWARDED_VIDEO_PUNTOS_POR_CREDITO", newvalue);
	}
	
	public static int getPublicidadAdmobRewardedVideo_Puntos_Disponibles(Context context) {
		return getInt(context, "PUBLICIDAD_ADMOB_REWARDED_VIDEO_PUNTOS_DISPONIBLES", 0);
	}
	
	public static void setTimeUpdateBackground(Context context, int newvalue) {
		setInt(context, "TIME_UPDATE_BACKGROUND", newvalue);
	}
	
	public static void setLastTimeUpdate(Context context) {
		try {
			SharedPreferences.Editor editor = getPreferencias(context).edit();
			editor.putLong("LAST_TIME_UPDATE", System.currentTimeMillis());
			editor.commit();
		} catch (Exception e) {}
	}
	
	public static void setFLAG_CERRAR_AL_SALIR(Context context, int newvalue) {
		setInt(context, "FLAG_CERRAR_AL_SALIR", newvalue);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// EULA
	// ---------------------------------------------------------------------------------------
	
	/** El usuario ha aceptado la versión actual de las condiciones de uso */
	public static void setFLAG_CURRENT_EULA_VERSION(Context context) {
		setInt(context, "FLAG_CURRENT_EULA_VERSION", VERSION_EULA_ACTUAL);
	}
	
	/** true si el usuario ya aceptó la versión actual de las condiciones de uso */
	public static boolean getFLAG_CURRENT_EULA_VERSION(Context context) {
		return getInt(context, "FLAG_CURRENT_EULA_VERSION", 0) >= VERSION_EULA_ACTUAL;
	}
	
	
	// ---------------------------------------------------------------------------------------
	// APARIENCIA
	// ---------------------------------------------------------------------------------------
	
	public static int getCOLOR_APP(Context context) {
		return getInt(context, "COLOR_APP", COLOR_APP_POR_DEFECTO);
	}
	
	public static void setCOLOR_APP(Context context, int newvalue) {
		setInt(context, "COLOR_APP", newvalue);
	}
	
	public static int getCOLOR_APP_ACCENT(Context context) {
		return getInt(context, "COLOR_APP_ACCENT", getCOLOR_lighter(getCOLOR_APP(context), 0.2f));
	}
	
	public static void setCOLOR_APP_ACCENT(Context context, int newvalue) {
		setInt(context, "COLOR_APP_ACCENT", newvalue);
	}
	
	/** Variante oscura del color de la aplicación (barra de estado y navegación) */
	public static int getCOLOR_APP_SECONDARY(Context context) {
		return getCOLOR_darker(getCOLOR_APP(context), 0.2f);
	}
	
	/** Fondo claro de las burbujas del chat, con el tono de la aplicación */
	public static int getCOLOR_APP_BUBBLE_CHAT(Context context) {
		return getCOLOR_lighter(getCOLOR_APP(context), 0.85f);
	}
	
	/** 0 fuente del sistema, 1 fuente Twin */
	public static int getFLAG_TIPO_FUENTE(Context context) {
		return getInt(context, "FLAG_TIPO_FUENTE", 0);
	}
	
	public static void setFLAG_TIPO_FUENTE(Context context, int newvalue) {
		setInt(context, "FLAG_TIPO_FUENTE", newvalue);
	}
	
	/** Fondo del chat incluido en la aplicación que se usa por defecto (drawable screen_02g) */
	public static int getNUM_IMAGEN_FONDO_POR_DEFECTO(Context context) {
		return 2;
	}
	
	/** Fondo del chat: 0 imagen de galería (IMG_BACKGROUND_SRC), 1 gris, N drawable screen_NNg */
	public static int getDefaultImagenBackground(Context context) {
		return getInt(context, "DEFAULT_IMAGEN_BACKGROUND", getNUM_IMAGEN_FONDO_POR_DEFECTO(context));
	}
	
	public static void setDefaultImagenBackground(Context context, int newvalue) {
		setInt(context, "DEFAULT_IMAGEN_BACKGROUND", newvalue);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// AJUSTES DE MENSAJES Y SONIDOS
	// ---------------------------------------------------------------------------------------
	
	/** 1: si el usuario no está disponible se envía como SMS */
	public static int getENVIAR_SMS_SI_NO_DISPONIBLE(Context context) {
		return getInt(context, "ENVIAR_SMS_SI_NO_DISPONIBLE", 0);
	}
	
	/** 1: los SMS recibidos se copian en la conversación del contacto */
	public static int getMostrarSMS(Context context) {
		return getInt(context, "MOSTRAR_SMS", 1);
	}
	
	/** Horas en las que un SMS recibido sigue en la misma conversación (0 = siempre la misma) */
	public static int getTiempoMensajes(Context context) {
		return getInt(context, "TIEMPO_MENSAJES", 0);
	}
	
	/** 1 sonido sólo en conversaciones individuales, 3 también en grupos, otro valor sin sonido */
	public static int getPlaySound(Context context) {
		return getInt(context, "PLAY_SOUND", 3);
	}
	
	/** 1 se reproducen los emotisonos, 2 sólo con la página 2 de la bandeja visible */
	public static int getReproducirEmotisonos(Context context) {
		return getInt(context, "REPRODUCIR_EMOTISONOS", 1);
	}
	
	public static void setTOPIC_MESSAGE(Context context, String newvalue) {
		setString(context, "TOPIC_MESSAGE", newvalue);
	}
	
	
	// ---------------------------------------------------------------------------------------
	// VALORACION DE LA APLICACION
	// ---------------------------------------------------------------------------------------
	
	public static boolean getIF_SUMAR_PARA_VALORAR_APP_MARKET(Context context) {
		return getInt(context, "FLAG_VALORAR_APP_MARKET", 0) < PUNTOS_VALORAR_APP_MARKET;
	}
	
	public static void aumentaFLAG_VALORAR_APP_MARKET(Context context, int tipoEnvio) {
		setInt(context, "FLAG_VALORAR_APP_MARKET", getInt(context, "FLAG_VALORAR_APP_MARKET", 0) + 1);
	}
	
	public static boolean getIF_MOSTRAR_VENTANA_VOTACION(Context context) {
		return getInt(context, "FLAG_VALORAR_APP_MARKET", 0) >= PUNTOS_VALORAR_APP_MARKET;
	}
	
	
	// ---------------------------------------------------------------------------------------
	// FICHEROS INTERNOS (NotificationIO)
	// ---------------------------------------------------------------------------------------
	
	public static String getFILE_NAME_HISTORICO_TWINPOINT(Context context) {
		return "historico_twinpoint_" + getCurrentTelefono(context).replace("/", "") + ".dat";
	}
	
	public static String getFILE_NAME_ESTADISTICAS_TWINPOINT(Context context) {
		return "estadisticas_twinpoint_" + getCurrentTelefono(context).replace("/", "") + ".dat";
	}
	
	public static void setNumTwinPoints(Context context, int newvalue) {
		setInt(context, "NUM_TWINPOINTS", newvalue);
	}
	
}
