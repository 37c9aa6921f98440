/*
 * Runs the screen for one conversation. onCreate binds the views and listeners, then opens the
 * inbox conversation through onListItemClick or starts one through crearNuevaConversacion; both
 * set IConstants.Conversacion_Actual, whose messages miAdapterChat draws row by row. A send goes
 * from the reply button, for plain phone contacts through Confirmacion and request 12, into
 * RESPONDER_CONVERSACION, which writes the message and hands it to BatchService or sendSMS. Worker
 * threads report back by posting numbered messages to handler or broadcasting REFRESH_ADAPTER and
 * UPDATE_CONVERSATION. Views and mContext are static, so the static helpers need onCreate to have
 * run.
 */
package com.norlanex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.db.TwinDB;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixsavio.ContactoVo;
import com.ixsavio.EmojisService;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.OpcionesConversacionVoicetotext;
import com.ixsavio.TelefonoService;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;
import com.jalnelin.MyGcmListenerService;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Notification;
import com.norlanex.inbox.NotificationIO;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Chat screen for one conversation. It handles sending by chat, SMS, group or Twin Wall, the
 * camera and attachments, emoticon categories, speech to text and banner ads. It also implements
 * RecognitionListener for the speech recognizer.
 * <p>
 * The fields are static so that the static helpers below can reach the current input
 * box, background layout and context without an instance.
 */
public class TwinMobileChat extends AppCompatActivity implements RecognitionListener{
	
	/**
	 * onListItemClick clears both flags on each open, then sets FLAG_EXISTE_IMAGEN_AVATAR to the
	 * contact's phone when an avatar file exists for it, and FLAG_EXISTE_IMAGEN_GRUPO to the
	 * group's image number as text when a group image was loaded. An empty string therefore means
	 * no stored picture for the conversation now shown.
	 */
	public static String			FLAG_EXISTE_IMAGEN_AVATAR;
	public static String			FLAG_EXISTE_IMAGEN_GRUPO;
	
	public static RelativeLayout 	cabecera;
	
	// muestra los creditos disponibles
	public static TextView			creditos_disponibles;
	public static TextView			numero_creditos;
	public static TextView			numero_creditos_texto;
	
	// muestra el estado de los contactos twinwall
	public static TextView			usuarios_twinwall_disponibles;
	
	
	/**
	 * One tab per emoticon category. The number in each name is the value its click listener
	 * writes to IConstants.EMOTICONOS_EMOTISONOS: 0 is the recent-emoji history, 2 is the sound
	 * category (emotisonos), and 1 and 3 to 6 are image emoticon sets. updateBotoneraEmoji
	 * highlights the tab that matches that value.
	 */
	public static LinearLayout		capa_mostrar_emoji_0;
	public static LinearLayout		capa_mostrar_emoji_1;
	public static LinearLayout		capa_mostrar_emoji_2;
	public static LinearLayout		capa_mostrar_emoji_3;
	public static LinearLayout		capa_mostrar_emoji_4;
	public static LinearLayout		capa_mostrar_emoji_5;
	public static LinearLayout		capa_mostrar_emoji_6;
	
	/**
	 * These four buttons share one slot: the text watcher on chat shows buttonResponder while the
	 * box holds text and shows camera, multimedia and speech instead while it is empty.
	 */
	public static ImageButton 	buttonResponder;
	/**
	 * Static so that the static InsertarEmoticono and InsertarEmotisono can edit the input box; it
	 * is bound in onCreate and cleared by handler code 10 after each send.
	 */
	static EditText					chat;
	public static ImageButton 	buttonCamara;
	public static ImageButton 	buttonSpeech;
	public static ImageButton 	buttonMultimedia;
	
	// Alert Dialog
	private static AlertDialog.Builder					builder;

	/**
	 * Set to the activity in onCreate before anything else; the static helpers (setImagenDeFondo,
	 * actualizar_texto_créditos_disponibles, actualiza_num_contactos_twinwall) and the adapters
	 * read it, so calling them before the chat has been created leaves it null.
	 */
	static Context mContext;  
	//Necesario si queremos mostrar en la barra los botones de "atras"
	private static ActionBar ab;
	
	/**
	 * Created anew on every showSettingChatPopup call; each item's click listener dismisses the
	 * popup held here when it is showing.
	 */
	private static PopupWindow menuPopupChat;
	
	/**
	 * Two banners in one area: whichever loads hides the other, and the second is requested only
	 * through handler code 20002, five seconds after the first fails to load while the chat is in
	 * the foreground.
	 */
	public static AdView 	adViewChat = null;
	public static AdView 	adViewChat2 = null;
	public static LinearLayout		areaAdmobChat = null;
	
	
	/**
	 * The send button ignores a click that comes less than 2000 ms after the previous accepted
	 * one, measured with SystemClock.elapsedRealtime so clock changes do not matter.
	 */
	private long mLastClickTime = 0;  //para evitar clicks muy seguidos
	/**
	 * Shared by emotisono text focus and audio row taps: a sound starts only when at least 1000 ms
	 * have passed since the last one started.
	 */
	private long mLastPlaysoundTime = 0;  //para evitar clicks muy seguidos 
	
	
	/**
	 * Parses each message's getDateAndTime in getView to build the day-change banner; the text
	 * must match this pattern or the parse throws and the banner keeps its layout default text.
	 */
	public final static DateFormat dateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	
	/**
	 * onActivityResult and the startActivityForResult calls use the literals 12, 100 and 200
	 * directly, so these constants must keep those values to describe the same requests.
	 */
	private final static int    	pp_PANTALLA_CONFIRMACION_ENVIAR 					= 12;
	private final static int		pp_INSERTAR_IMAGEN 									= 100;
	private final static int		pp_SELECCIONAR_CONTACTOS 							= 200;
	
	
	/**
	 * 0 means not yet chosen, 1 shows the conversation layer and 2 shows the emoticon layer;
	 * doFLAG_IS_CONVERSACION is the only method that moves between them.
	 */
	private static int   			FLAG_IS_CONVERSACION 								= 0; 

	private static boolean 			isRegistered_TwinMobile 							= false;   //para diferenciar si estamos usando el chat multimedia o el de twinmobile
	
	/**
	 * Hands a file name between steps that run apart: the camera launch and onActivityResult
	 * request 100 (file under twin/tmp), and the download threads and handler codes 4001 and 5001.
	 * Nothing else may change it in between or the later step reads the wrong file.
	 */
	private static String			s_photoFile 										= "";
	/**
	 * Chosen by the send button before the Confirmacion screen opens and read back in
	 * onActivityResult request 12, so the choice survives the round trip to that screen.
	 */
	private static int				ENVIAR_CHAT_O_SMS 									= 0; // (0=SIN CONFIGURAR) (1=CHAT SI TENGO CREDITO) (2=SMS SI NO TENGO CREDITO)
	
	/**
	 * Key of the background now shown, built as identificador_imagen followed by nueva_imagen; for
	 * example setImagenDeFondo(-1, "3", 0) stores "-13". A later call with an equal key and
	 * solo_esta 0 returns at once without reloading.
	 */
	public static String			IMAGEN_FONDO_ACTUAL				= "";  //0:http... 1:fichero

	static ListView 				listado_chat 										= null;
	static miAdapterChat 			adapter_chat 										= null;
	/**
	 * With more than this many messages the list stacks from the bottom so the newest rows are in
	 * view when a conversation opens.
	 */
	static int 						NUMBER_BOTTOM_FROM 									= 5;
	/**
	 * Layout whose background setImagenDeFondo paints; null means no chat screen has been created,
	 * and setImagenDeFondo then only stores the choice.
	 */
	static  LinearLayout 			fondo_chat  										= null;
	/**
	 * Reset to an empty group with a zero count in every onCreate.
	 */
	public static GroupVo			contactos_twinmobile 								= null;  //El listado de contactos
	public static int				num_contactos_twinmobile							= 0;
	
	/**
	 * Measured in onCreate; setImagenDeFondo scales backgrounds to this size and, when still 0,
	 * reads the size from mContext itself.
	 */
	private static int 				screen_height 										= 0;
	private static int 				screen_width 										= 0;
	
	public	static boolean 			FLAG_CAPA_BUSCADOR_CONTACTOS_VISIBLE 				= false;
	ObjectInputStream 				ois;
	
	private static MediaPlayer 		mp													= null;  //para el sonido
	//agregado para capa voice to text
	// Para capturar el texto y reconocerlo
	private LinearLayout 			capa_voice_to_text;
	/**
	 * circle_animated, circle_solid_voice and errores_voice_to_text are looked up in listen(), not
	 * in onCreate, so activaBotonMicro must follow at least one listen call; the click listener of
	 * circle_solid_pral keeps that order.
	 */
	private MyCircleProgress		circle_animated;
	private MyCircleSolid			circle_solid_pral;
	private MyCircleSolid			circle_solid_voice;
	private TextView 				errores_voice_to_text;
	private SpeechRecognizer 		speech;
	private Intent 		 			recognizerIntent;
	//Variable que indica si está o no activado el botón de Speech
	private boolean 				isActivated; //si está activo true
	/**
	 * activaBotonMicro writes these colours as signed int literals rather than through the fields;
	 * they hold the same values, for example 0xff4db6ac is -11684180 and 0xffeeeeee is -1118482.
	 */
	final int						color_circle_pral_inactivo 							= 0xffeeeeee;
	final int						color_circle_voice_inactivo							= 0xffd7dde1;
	
	final int						color_circle_pral_activo								= 0xff4db6ac;
	final int						color_circle_voice_activo							= 0xffcbe2e2;

	// Indica el número de caracteres y el número de sms que tenemos.
	TextView  info_num_characteres;
	
	/**
	 * Set true when the open conversation is with a plain phone contact (credits bar shown); the
	 * text watcher then shows the character count and SMS parts under the input box.
	 */
	boolean FLAG_MOSTRAR_CONTADOR_CARACTERES = false;
	
	/**
	 * Created lazily by the first getView call and shared by every row, each time with
	 * tipo_imagen_mostrar set to 2.
	 */
	MyImageGetter imageGetter = null;
	
	//determinaemos la cantidad de segundos durante los que debe estar la app en ejecución para mostrar publicidad
	//Si han pasado 10 segundos de la aplicación en ejecución, se muestra la publicidad
	//realmente se trata de ciclos con una espera de 1 segundo cada uno..
	int FLAG_CICLOS_PUBLICIDAD = 0 ; 
	int NUM_MAX_FLAG_CICLOS_PUBLICIDAD = 10;
	
	/**
	 * Set false before each banner request and true by ADMOB_onReceiveAd when one loads.
	 */
	boolean YA_MOSTRADA_PUBLICIDAD = false;
	
	/**
	 * Filled by worker threads before they post code 3001; the handler then shows it on the main
	 * thread, so it must be written before the message is sent.
	 */
	private static String  MENSAJE_TOAST_MOSTRAR = "";
	
	/**
	 * Handler para lanzar procesos según el mensaje recibido
	 */
	private Handler handler = new Handler(){
		
	      @Override
	      public void handleMessage(Message msg) {
	    	  
	    	  super.handleMessage(msg);
	    	  
	    	  
	    	  
	    	  try{
	    		  
	    	    	//Handler para limpiar la caja de texto y mostrar la conversación
	    	    	if(msg.arg1 == 10){
	    	    		    	    		
	    	    		if(chat!=null){   	    			    	
	    	    			
	    	    			chat.setText("");  //limpia la caja de texto del chat 
	    	    			
	    	    			//limpia la variable de mensaje actual para que al dar a varios botones 
	    	    			//del buscador nos hagan falta pulsar demasiadas veces
	    	    			IConstants.CURRENT_MENSAJE_CHAT="";
	    	    			
	    	    			//garantizamos que el voice_to_text no esté activado cuando enviamos mensaje
	    	    			if(capa_voice_to_text!=null && capa_voice_to_text.getVisibility() == View.VISIBLE){
	    	    				// performClick runs the circle's toggle: when isActivated is true
	    	    				// this stops the recognizer and resets the microphone look; when
	    	    				// false it would start listening instead.
	    	    				circle_solid_pral.performClick();   //varía el tipo
	    	    			}
	    	    		}
	    	    		    	    		
	    	    		
	    	    		//al hacer ackproVaciarPendientes se refrescará la lista
	    	    		
	    	    		//reproduce sonido de enviar mensaje
	    	    		if ( IConstants.PLAY_SOUND_CHAT == 1 ){
	    	    			// Sound is played only while the chat sound option (PLAY_SOUND_CHAT)
	    	    			// is 1; the menu items 1 and 2 and the popup switch it.
	    	    			UtilsService.playSound( mContext, R.raw.skd );
	    	    		}
	    	    		
	    	    		//indicamos que estamos en la lista de conversaciones por si no estábamos..
	    	    		IConstants.POSICION_CONVERSACION_ACTUAL = 0;

	    	    		NotificationIO niIO = new NotificationIO();
	    	    		// Called with 1, 0 here for every send, while RESPONDER_CONVERSACION calls
	    	    		// it with 0, 1 after an SMS send.
	    	    		niIO.actualizaSMSEnviados(mContext, 1, 0);   // se marca para que le pida...
	    	    	}
	    	    	
	    	    		    	    	
	    	    	
	    	    	//Mostrar mensajes con toast segun argumento
	    	    	if(msg.arg1 == 3001){
	    	            // Shows whatever a worker thread stored in MENSAJE_TOAST_MOSTRAR just
	    	            // before posting this code.
	    	            UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", MENSAJE_TOAST_MOSTRAR );
	    	    	}

	    	    	
	    	    	//agregado para abrir el archivo que seleccionó el usuario
	    	    	if(msg.arg1 == 4001){
	    	    		
	    	    		
	    	    		// Codes 4001 and 5001 both read the file named by s_photoFile under
	    	    		// twin/images on external storage (5001 under twin/sounds for an AUD file,
	    	    		// where the download puts it), so s_photoFile must be set before posting
	    	    		// either.
	    	    		File temp_file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  + "twin/images" + "/" + s_photoFile);
	    	    		
	    	    		
			    	    // When the file does not exist nothing is shown and nothing is opened.
			    	    if(temp_file.exists()){
			    	    	try{
			    	    		
			    	    		// Also stored in MENSAJE_TOAST_MOSTRAR, so a later 3001 without a
			    	    		// new value repeats this text.
			    	    		MENSAJE_TOAST_MOSTRAR = getResources().getString( R.string.media_info_opening_document);
			    	    		
				    	        UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources().getString( R.string.media_info_opening_document));
				    	    			    	        
				    	        Intent intent = new Intent();  
				    	        intent.setAction(android.content.Intent.ACTION_VIEW);  
				    	        File file = temp_file;  
				    	        if (Build.VERSION.SDK_INT > 23) {
				    	            intent.setDataAndType(FileProvider.getUriForFile(TwinMobileChat.this, "com.norlanex.provider", file), AddFile.getMimeType(file.getAbsolutePath()));
				    	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    	        } else {
				    	            intent.setDataAndType(Uri.fromFile(file), AddFile.getMimeType(file.getAbsolutePath()));
				    	        }
				    	        // When no app can open the type, startActivity throws
				    	        // ActivityNotFoundException, which the empty catch below absorbs
				    	        // after the toast was shown.
				    	        startActivity(intent);  				    	    				    	        			    	        
				    	        
				    	}catch(Exception e){
			    	    		
			    	    	}
			    	       }   
	    	    	}
	    	    		    	    	
	    	    	
	    	    	//agregado para abrir el archivo de audio que seleccionó el usuario
	    	    	if(msg.arg1 == 5001){
	    	    		
	    	    		
	    	    		// Names containing "AUD" are read from twin/sounds, any other name from
	    	    		// twin/images; for example "AUD_12.mp3" resolves to
	    	    		// twin/sounds/AUD_12.mp3.
	    	    		Uri media_sound_new = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  + (s_photoFile.indexOf("AUD") >= 0 ? "twin/sounds" : "twin/images") + "/" + s_photoFile));
	    	    		
	    	    		if(media_sound_new!=null){	    		
	    		    	    // MediaPlayer.create returns null when the file cannot be prepared, in
	    		    	    // which case no toast is shown and nothing plays.
	    		    	    MediaPlayer mediaPlayer = MediaPlayer.create(TwinMobileChat.this,media_sound_new);
	    		    	    if(mediaPlayer!=null){
	    		    	    	UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources().getString(R.string.media_info_playing_aundio));	    		    	    	
	    		    	    	mediaPlayer.start();
	    		    	    }
	    	    		}
	    	    		
	    	    	}
	    	    	
	    	    	//inicia la publicidad
	    	    	if(msg.arg1 == 20001){
	    	    		
	    	    		SuperIniciaPublicidadAdmob();
	    	    	}
	    	    	
	    	    	//inicia la segunda publicidad
	    	    	if(msg.arg1 == 20002){
	    	    		
	    	    		// Reached from the first banner's onAdFailedToLoad, five seconds after the
	    	    		// failure.
	    	    		SuperIniciaPublicidadAdmob2();
	    	    	}

	    	    }catch(Exception e){}
	      }
	      
	};
	
	// Receivers of the SMS sent and delivered reports, one pair per message sent as SMS.
	private final ArrayList<BroadcastReceiver> receptoresSMS = new ArrayList<BroadcastReceiver>();
	
	/**
	 * Rutina local de notificación de refresco de conversaciones..
	 * Se activa mediante Broadcasts
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver(){
		  @Override
	         public void onReceive(Context context, Intent intent){
			  try{		    		  
				  if ("com.twinmobile.REFRESH_ADAPTER".equalsIgnoreCase(intent.getAction())) {
						refreshListadosConversaciones();
				  }
			  }catch(Exception e){};
	   }
	};

	/**
	 * Created on the first listen call and reused for every later one.
	 */
	private MyCircleAnimation animation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view setup below depends on this order: the language is set before setContentView so
        // the layout's strings use it, and mContext is set before any helper that reads it.
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        setContentView(R.layout.notification_chats);

        mContext=this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Group conversations open the member list and other conversations open the contact
            // profile, except the info and wall pseudo-contacts, which open nothing.
            // crearNuevaConversacion replaces this listener when it starts a new group
            // conversation.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() > 0) {   // muestra los contactos del grupo si es una conversacion de un GRUPO

                        Intent i = new Intent(mContext, ShowContactsGroup.class);
                        startActivity(i);

                    } else if (IConstants.Conversacion_Actual != null
                            && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
                            && !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) {   // INFO IXSAVIO y TWIN WALL no muestran perfil

                        Intent image_avatar = new Intent(mContext, ViewContactProfile.class); //Mostrar ViewContactProfile
                        startActivity(image_avatar);

                    }
                }
            });
        }

        // Kept in a static so onListItemClick and crearNuevaConversacion can set the title,
        // subtitle and logo of the conversation.
        ab = getSupportActionBar();
        if (ab != null) { ab.setDisplayHomeAsUpEnabled(true); } //Necesario si queremos mostrar en la barra los botones de "atras"

        //COLORES DEL ACTION BAR Y BARRA INFERIOR DEL MOVIL (RECUERDA QUE EL uso de la librería v7 HACE QUE NO PUEDA USARSE getActionBar() SINO getSupportActionBar())

        try{
                // Any failure leaves the default bar colours, because the catch below is empty.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mContext)));
                // setNavigationBarColor and setStatusBarColor exist only from API 21, hence the
                // version check.
                if (Build.VERSION.SDK_INT >= 21) {    // SOLO PARA VERSIONES DE ANDROID 5 O SUPERIOR
                    getWindow().setNavigationBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
                    getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
                }
            } catch (Exception e){}     // Si da error simplemente no se personalizan los colores de la barra

        builder = new AlertDialog.Builder(mContext);

        listado_chat = (ListView) findViewById (R.id.conversacionlist);

        chat = (EditText) findViewById (R.id.textochat);     //definimos EDIT TEXT
        info_num_characteres = (TextView) findViewById (R.id.info_num_characteres);
        fondo_chat = (LinearLayout) findViewById (R.id.frame_chat);

        creditos_disponibles = (TextView) findViewById (R.id.texto_creditos_disponibles);

        buttonResponder = (ImageButton) findViewById(R.id.Button_responder);     //botón envio
        buttonSpeech= (ImageButton) findViewById(R.id.Button_speech);     //botón Voz a texto
        buttonCamara= (ImageButton) findViewById(R.id.Button_camara);     //botón Camara
        buttonMultimedia= (ImageButton) findViewById(R.id.Button_multimedia);     //botón envio multimedia

        capa_mostrar_emoji_0 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_0);
        capa_mostrar_emoji_1 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_1);
        capa_mostrar_emoji_2 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_2);
        capa_mostrar_emoji_3 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_3);
        capa_mostrar_emoji_4 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_4);
        capa_mostrar_emoji_5 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_5);
        capa_mostrar_emoji_6 = (LinearLayout) findViewById (R.id.capa_mostrar_emoji_6);

        areaAdmobChat = (LinearLayout) findViewById (R.id.areaAdmobChat);
        adViewChat = (AdView) findViewById (R.id.adViewChat);
        adViewChat2 = (AdView) findViewById (R.id.adViewChat2);

        // Marks the chat layer as the current main layer for the rest of the app.
        IConstants.InBox_CAPA_ACTUAL_PRINCIPAL = 1;   // Indicamos que estamos en la Capa CHAT

        if (IConstants.tf_descripcion != null) {
            chat.setTypeface(IConstants.tf_descripcion);
        }

        // Loads older messages when the user reaches the top. The first time the list holds at
        // least the initial number of rows, shows row 0 and is still at the initial count, the
        // count becomes -1 so the full conversation is loaded and FLAG_DESPLAZA_A_POSICION asks
        // refreshListadosConversaciones to keep the view in place. Because the count is then -1,
        // this fires once until onCreate resets it.
        listado_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    if (totalItemCount >= IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR
                        && firstVisibleItem == 0
                        && IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR == IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR){  // SOLO AL INICIO DE UN CHAT

                    IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR = -1;   // LANZAR PLANTILLA NORMAL (Y NO CON OFFSET)
                    IConstants.FLAG_DESPLAZA_A_POSICION=true;

                Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
                mContext.sendBroadcast(intent_update_conversation);  // Enviamos mensaje para cargar la conversacion

                }

            }
        });

        // Long presses on message rows open the menu built in onCreateContextMenu; each row's
        // long-click listener calls showContextMenu for this.
        registerForContextMenu(listado_chat);


        buttonResponder.setOnClickListener(new View.OnClickListener() {

            // Chooses how a reply is sent. Plain phone contacts go through the Confirmacion screen
            // and come back through onActivityResult; groups, the wall and app users are sent at
            // once with tipo_envio 0.
            @Override
            public void onClick(View view) {

                // Preventing multiple clicks, using threshold of 2 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (IConstants.Conversacion_Actual != null) { // si estoy en modo conversacion

                    // Html.toHtml turns the styled box content, including emoji images, into HTML
                    // with img tags; paragraph tags are then stripped before the text is measured
                    // or sent.
                    String texto = Html.toHtml(chat.getText());

                    if ( texto == null) { texto=""; }

                    texto = TextService.FilterQuitarParrafosHTMLTextOUT(texto);  // QUITAMOS LOS PARRAFOS


                    // When the phone is not a saved contact a placeholder contact named "User" is
                    // used, whose tipo is not 2, so it follows the plain contact path.
                    ContactoVo telefonoto = UserService.getContacto(mContext, IConstants.Conversacion_Actual.getTelefono());
                    if (telefonoto==null) { telefonoto = new ContactoVo(); telefonoto.setNombre("User"); }


                    if (telefonoto.getTipo() != 2 && IConstants.Conversacion_Actual.getIdgrupo() <= 0 && !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) { // NO SON GRUPOS NI EL TWIN WALL

                        /* ESTOY EN MODO USUARIO INDIVIDUAL: Lógica para determinar NUMERO DE MENSAJES A ENVIAR */
                        int longitud_mensaje_a_enviar = TextService.cuentaCaracteresTotalTextoSMS (texto, mContext);

                        int NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext);
                        if (longitud_mensaje_a_enviar > 150) {NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext) + 1;}
                        if (longitud_mensaje_a_enviar > 300) {NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext) + 2;}
                        if (longitud_mensaje_a_enviar > 450) {NUMERO_DE_CREDITOS_POR_MENSAJE = IConstants.getNumCreditosDisponiblesMinimo(mContext) + 3;}

                        /* SEGUN LOS CREDITOS SE DETERMINA EL TIPO DE MENSAJE QUE SE ENVIARÁ */
                        if (IConstants.getCreditosDisponibles(mContext) >= NUMERO_DE_CREDITOS_POR_MENSAJE)
                        {    // CHAT
                            ENVIAR_CHAT_O_SMS = 1; IConstants.num_destinatarios_grupo = 1; IConstants.num_destinatarios_grupo_no_gratis = 0; IConstants.cadena_destinatarios= telefonoto.getNombre(); IConstants.cadena_destinatarios_no_gratis="";
                        }
                        else{ // SMS
                            ENVIAR_CHAT_O_SMS = 2; IConstants.num_destinatarios_grupo=0; IConstants.num_destinatarios_grupo_no_gratis = 1; IConstants.cadena_destinatarios=""; IConstants.cadena_destinatarios_no_gratis ="";
                        }

                        // MOSTRAR EL MENSAJE PARA CONFIRMAR EL DESTINO DEL ENVIO
                        Intent i = new Intent(mContext, Confirmacion.class);
                        // Request 12 returns to onActivityResult, which reads the text again from
                        // the box at that moment, not the text measured here.
                        startActivityForResult(i, 12);

                        doFLAG_IS_CONVERSACION(1);   // AL CONTESTAR SIEMPRE ESTAMOS EN MODO CONVERSACION
                    }
                    else
                    {
                        // Only the wall can block the send here: it is refused when the user has
                        // no wall contacts at all.
                        boolean avanti_enviar = true;   // si no hay contactos en twin wall y se intenta mandar el mensaje, se mostrará un error

                        if(IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) {

                            //SI EL USUARIO NO TIENE CONTACTOS EN EL TWIN WALL EL MENSAJE NO SE PUEDE ENVIAR

                            TwinDB twindb = new TwinDB(mContext);
                            ArrayList<ContactoVo> contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(TwinMobileChat.this.getApplicationContext()));

                            if (contactos_twinwall.size()==0) {
                                avanti_enviar = false;
                                UtilsService.mostrar_info_usuario_largo(mContext, "", getResources().getString(R.string.twinwall_info_notienescontactos) );
                            }
                        }

                        if (avanti_enviar)
                        {
                            // Empty text is not sent, but the conversation layer is still forced
                            // visible.
                            if (texto != null && !"".equalsIgnoreCase(texto)) {
                                RESPONDER_CONVERSACION(texto, 0);
                            }
                            doFLAG_IS_CONVERSACION(1);   // AL CONTESTAR SIEMPRE ESTAMOS EN MODO CONVERSACION
                        }
                    }
                }
           }
        });


        buttonCamara.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // USUARIO_ACTUAL_ES_TWINMOBILE is set by comprobarSiSePuedeResponderAlTelefono
                // when a conversation opens; only app users may receive photos.
                if (IConstants.USUARIO_ACTUAL_ES_TWINMOBILE == 1) {

                    try{
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    // Ensure that there's a camera activity to handle the intent
                    // resolveActivity returns null when no camera app exists, and then the click
                    // does nothing.
                    if (takePictureIntent.resolveActivity(TwinMobileChat.this.getPackageManager()) != null) {
                        File photoFile = null;

                        // The name goes into s_photoFile because onActivityResult request 100
                        // rebuilds the same twin/tmp path from it after the camera returns.
                        s_photoFile = UtilsService.getNUEVO_NOMBRE_FICHERO("camera.jpg", 2);   //FORZAR DIRECTORIO TEMPORAL

                        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/tmp" + "/" + s_photoFile );

                        if (photoFile != null){

                            // From API 24 the camera receives a FileProvider content URI for the
                            // output file; older versions receive a plain file URI.
                            if (android.os.Build.VERSION.SDK_INT > 23) { // Android 7 o superior
                                Uri photoUri = FileProvider.getUriForFile(mContext, "com.norlanex.provider", photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            } else {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // Request 100 returns to onActivityResult, which rotates, compresses
                            // and sends the photo.
                            startActivityForResult(takePictureIntent, 100);
                        }
                    }
                 } catch (ActivityNotFoundException e) {
                        // display an error message
                        String errorMessage = "Please install a Camera app.";
                        Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
                else {
                    // Conversations whose reply kind is not an app user get only this message.
                    UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources().getString(R.string.media_info_solo_disponible_para_otros_usuarios_twin) );
                }
            }
        });


        // VOZ A TEXTO
        buttonSpeech.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the voice layer, starts listening by clicking the main circle and hides
                // the speech button, which the text watcher brings back only while the voice layer
                // is hidden.
                capa_voice_to_text.setVisibility(View.VISIBLE);
                circle_solid_pral.performClick();   // forzamos el evento en el circulo PRINCIPAL
                buttonSpeech.setVisibility(View.GONE);
            }
        });


        buttonMultimedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try{
                        // Opens the attachment screen without a request code; this screen does not
                        // receive a result from it.
                        Intent newfile = new Intent(mContext, AddFile.class);
                        startActivity(newfile);
                } catch(Exception e) { }
            }
        });


        // ACTIVIDAD DE EMOTICONOS
        LinearLayout buttonInsertarEmoticonoChat = (LinearLayout) findViewById (R.id.layout_insertar_emoticono_chat);

        // Passing 0 toggles the layer: from the conversation layer to the emoticon layer and back.
        buttonInsertarEmoticonoChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                doFLAG_IS_CONVERSACION(0);   // INDICA QUE ESTAMOS EN MODO INSERTAR EMOTICONOS
            }
        });

        ImageButton buttonImagenInsertarEmoticonoChat = (ImageButton) findViewById (R.id.insertar_emoticono_chat);

        buttonImagenInsertarEmoticonoChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doFLAG_IS_CONVERSACION(0);  // INDICA QUE ESTAMOS EN MODO INSERTAR EMOTICONOS
            }
        });



        LinearLayout layoutInfoCreditos = (LinearLayout) TwinMobileChat.this.findViewById (R.id.layout_enviar_a_notwin);

        // Starts Credits from the touch listener, which the framework calls for each touch event
        // of a gesture; returning false leaves the event to other handlers.
        layoutInfoCreditos.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                Intent i = new Intent(v.getContext(), Credits.class);
                startActivity(i);

                return false;
            }
        });


        LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById (R.id.capa_configuracion_twinwall);

        // Empty telefono_user and idmensaje open the wall contact settings for no particular user
        // or message, the same extras as the wall info message in miAdapterChat.
        capa_configuracion_twinwall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putString("telefono_user", ""); b.putString("idmensaje", "");

                Intent i = new Intent(mContext, SelectContactsTwinwall.class);
                i.putExtras(b);
                startActivity(i);

            }
        });


        usuarios_twinwall_disponibles = (TextView) findViewById(R.id.estado_twinwall);

        final GridView gridview = (GridView) findViewById(R.id.gridview);
        // IconoAdapter reads IConstants.EMOTICONOS_EMOTISONOS each time it counts or draws, so
        // each tab below writes the category and then sets a new adapter.
        gridview.setAdapter(new IconoAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Inserts an image emoticon or, in the sound category, plays and inserts an
                // emotisono.
                onItemEmoticonoEmotisonoClick (mContext, position);
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press so the item click does not also fire.
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                onItemEmoticonoEmotisonoLongClick(mContext, position);
                return true;
            }
        });

        // Highlights the tab of the category that is current when the screen opens.
        updateBotoneraEmoji();

        capa_mostrar_emoji_0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 0;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        capa_mostrar_emoji_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 1;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        capa_mostrar_emoji_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 2;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();

                // Warns when the music stream is quiet on opening the sound category. The ratio is
                // taken in floats times 10: 4 of 15 gives 2.67, under 3, so the warning shows; 5
                // of 15 gives 3.33 and does not.
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                float currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                float porcentajeVolumen = (currentVolume / maxVolume) * 10;

                if (porcentajeVolumen < 3 ) {
                    // Volumen bajo: se avisa al usuario para que lo suba
                    UtilsService.mostrar_info_usuario_largo (mContext, "", getResources().getString(R.string.class_twinmobile_info_subir_volumen));
                }
            }
        });

        capa_mostrar_emoji_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 3;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });


        capa_mostrar_emoji_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 4;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });


        capa_mostrar_emoji_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 5;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        capa_mostrar_emoji_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IConstants.EMOTICONOS_EMOTISONOS = 6;
                gridview.setAdapter(new IconoAdapter(mContext));
                updateBotoneraEmoji();
            }
        });

        // Both reset on every creation so no list from a previous chat is kept.
        contactos_twinmobile = new GroupVo();
        num_contactos_twinmobile= 0;

        // The ad area stays hidden until ADMOB_onReceiveAd shows it after a banner loads.
        areaAdmobChat.setVisibility(View.GONE);

        adViewChat.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                // Only one banner is visible at a time: the one that loaded.
                adViewChat2.setVisibility(View.GONE);
                adViewChat.setVisibility(View.VISIBLE);
                ADMOB_onReceiveAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // The retry thread is started only while the chat is in the foreground; it sleeps
                // off the main thread and then posts 20002 because banners must be loaded on the
                // main thread.
                if (IConstants.isAppInForegroundMode_Chat == true) {   // SOLO SI ESTAMOS EN MODO CHAT
                    Thread accionThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                Message refresh_banner = new Message();
                                refresh_banner.arg1 = 20002;
                                handler.sendMessage(refresh_banner);
                            } catch (Exception err) {}
                        }
                    });
                    accionThread.start();
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Runs after the user taps an ad and leaves the app.
                ADMOB_onLeaveApplication();
            }


        });

        adViewChat2.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adViewChat.setVisibility(View.GONE);
                adViewChat2.setVisibility(View.VISIBLE);
                ADMOB_onReceiveAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {
                ADMOB_onLeaveApplication();
            }


        });


        chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Any text swaps the attachment buttons for the send button; clearing the box
                // swaps them back.
                String busqueda = text.toString();

                if (busqueda != null && !"".equalsIgnoreCase(busqueda)) {


                    buttonResponder.setVisibility(View.VISIBLE);

                    buttonMultimedia.setVisibility(View.GONE);
                    buttonSpeech.setVisibility(View.GONE);
                    buttonCamara.setVisibility(View.GONE);

                    if (FLAG_MOSTRAR_CONTADOR_CARACTERES==true) {
                        info_num_characteres.setVisibility(View.VISIBLE);

                        // The counter uses fixed bands rather than the credit minimum: up to 150
                        // characters is 1 part, 151 gives 2, 301 gives 3 and 451 gives 4. For 200
                        // characters the label becomes the count with the resource suffix followed
                        // by " / 2 SMS"; for 1 part no suffix is added.
                        int longitud_mensaje_a_enviar = TextService.cuentaCaracteresTotalTextoSMS(busqueda, mContext);
                        String mensaje_num_caracteres = longitud_mensaje_a_enviar+getResources().getString(R.string.class_text_message_info_char);

                        int NUMERO_DE_CREDITOS_POR_MENSAJE = 1;
                        if (longitud_mensaje_a_enviar > 150) {NUMERO_DE_CREDITOS_POR_MENSAJE = 2;}
                        if (longitud_mensaje_a_enviar > 300) {NUMERO_DE_CREDITOS_POR_MENSAJE = 3;}
                        if (longitud_mensaje_a_enviar > 450) {NUMERO_DE_CREDITOS_POR_MENSAJE = 4;}

                        if (NUMERO_DE_CREDITOS_POR_MENSAJE > 1) { mensaje_num_caracteres = mensaje_num_caracteres + " / "+NUMERO_DE_CREDITOS_POR_MENSAJE+" SMS"; }
                        info_num_characteres.setText(mensaje_num_caracteres);

                    }




                } else {

                    buttonResponder.setVisibility(View.GONE);

                    buttonMultimedia.setVisibility(View.VISIBLE);
                    // The speech button comes back only when the voice layer is hidden, so it
                    // never appears over an open recognizer.
                    if (capa_voice_to_text.getVisibility() == View.GONE) { buttonSpeech.setVisibility(View.VISIBLE); }
                    buttonCamara.setVisibility(View.VISIBLE);
                    if (FLAG_MOSTRAR_CONTADOR_CARACTERES==true) {
                        info_num_characteres.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });


        // Focus lands in the box, while onResume keeps the soft keyboard hidden until the user
        // taps it.
        chat.requestFocus();

        if(Build.VERSION.SDK_INT >= 21){ UtilsService.setCursorColor(chat, IConstants.getCOLOR_APP_ACCENT(mContext)); } // VERSIONES DE ANDROID 5 O SUPERIORES


        // Restores the draft that onBackPressed stored as HTML, rendering its emoji images with
        // the same getter setting (2) that InsertarEmoticono uses.
        if ( IConstants.CURRENT_MENSAJE_CHAT != null && !"".equalsIgnoreCase(IConstants.CURRENT_MENSAJE_CHAT) ) {     // Recuperar el HTML del mensaje en curso con sus imagenes
            try {
                MyImageGetter imageGetter = new MyImageGetter(mContext); imageGetter.tipo_imagen_mostrar = 2;
                chat.setText(Html.fromHtml(IConstants.CURRENT_MENSAJE_CHAT, imageGetter, null)); } catch(Exception e){}
        }



        DisplayMetrics displaymetrics = new DisplayMetrics(); // Nos servirá para poder usar el alto y ancho
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Stored for setImagenDeFondo, which scales backgrounds to these pixel sizes.
        screen_height = displaymetrics.heightPixels; screen_width = displaymetrics.widthPixels;

        // The default background is shown first; opening the conversation then applies its own
        // saved background, if any.
        setImagenDeFondo(IConstants.getDefaultImagenBackground(mContext), "", 0);
        IConstants.isAppInForegroundMode_Chat = true;

        // A contact waiting for a new conversation takes priority; otherwise the conversation
        // chosen in the inbox is opened by position, or by id when the position is -1.
        if (IConstants.contacto_crear_nueva_conversacion != null) {
            crearNuevaConversacion(IConstants.contacto_crear_nueva_conversacion, IConstants.notification_crear_nueva_conversacion);
        } else {
            // Resets the lazy loading of older messages so the scroll listener can fire again for
            // this conversation.
            IConstants.FLAG_NUMERO_ACTUAL_CHATS_MOSTRAR = IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR;    // se vuelve al numero INICIAL de chats a mostrar
            onListItemClick(IConstants.InBox_POS_CURRENT_CONVERSACION, IConstants.InBox_ID_CURRENT_CONVERSACION);   //Llamada normal
        }


        capa_voice_to_text = (LinearLayout) findViewById (R.id.capa_voice_to_text);
        circle_solid_pral = (MyCircleSolid) findViewById (R.id.circleSolidPral);

        // Each click toggles listening: it starts the recognizer and the active look, or stops it
        // and the look.
        circle_solid_pral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isActivated) {
                    listen();   // Empezar a capturar
                    isActivated = true;
                    activaBotonMicro(true);
                } else {
                    isActivated = false;
                    activaBotonMicro(false);    // Detener de recibir voz

                    if (speech!=null) { speech.stopListening(); }
                }
            }
        });

        TextView boton_borrar_mensaje = (TextView) findViewById (R.id.boton_borrar_mensaje);
        // Empties the box and clicks the main circle, which toggles the recognizer state.
        boton_borrar_mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat.setText("");
                circle_solid_pral.performClick();
            }
        });


        TextView boton_cerrar_voice_to_text = (TextView) findViewById (R.id.boton_cerrar_voice_to_text);
        boton_cerrar_voice_to_text.setText((getResources().getString(R.string.voice_to_text_boton_cerrar)).toUpperCase());  // EN MAYUSCULAS TODO EL TEXTO
        boton_cerrar_voice_to_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forcing isActivated to true makes the following click take the stop branch
                // whatever the state was, so closing the layer always stops listening.
                capa_voice_to_text.setVisibility(View.GONE);
                isActivated = true;

                circle_solid_pral.performClick();
                if (buttonResponder.getVisibility()==View.GONE) { buttonSpeech.setVisibility(View.VISIBLE); }
            }
        });
    }

	@Override
    protected void onStart(){
	   super.onStart();
	   
	   try{
		   //indicamos que estamos en primer plano
		   IConstants.isAppInForegroundMode_Chat = true;
  
	   }catch(Exception e){}	   
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the ad and layer setup again every time the screen returns to the front.
		callOnResume();
		// Keeps the keyboard closed on return even though the input box holds focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		try {
			// The refresh receiver is listening only between here and onDestroy.
			registerReceiver(connectionReceiver, new IntentFilter("com.twinmobile.REFRESH_ADAPTER"));
		}catch (Exception e) {}
		try {
			isRegistered_TwinMobile = true;
		}catch (Exception e) {}
	}

	public void callOnResume() {
		// The info and wall conversations never show ads; every other conversation requests a
		// banner.
		if (IConstants.Conversacion_Actual != null && (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) || IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))) {
			if (areaAdmobChat != null) {
			}
			areaAdmobChat.setVisibility(View.GONE);
		}else{
			SuperIniciaPublicidadAdmob();
		}
		
		// Starting from 0, the call below toggles to 1, so returning to the screen always shows
		// the conversation layer, not the emoticon grid.
		FLAG_IS_CONVERSACION=0;
		doFLAG_IS_CONVERSACION(FLAG_IS_CONVERSACION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Once false, a failed first banner no longer schedules the retry of the second.
		IConstants.isAppInForegroundMode_Chat = false;   //indicamos que estamos en background
	}

    @Override
    protected void onStop(){
	   super.onStop();
	   
	   IConstants.isAppInForegroundMode_Chat = false;   //indicamos que estamos en background    
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Frees the recognizer created in listen; it is only non-null after a first listen.
		if (speech != null) {
			try {
				isActivated = false;
				speech.destroy();	
			}catch (Exception e) {}
		}
		
		// The refresh receiver of onResume and the SMS report receivers are released with the screen.
		try {
			unregisterReceiver(connectionReceiver);
		}catch (Exception e) {}
		for (BroadcastReceiver receptor : receptoresSMS) {
			unregisterReceiver(receptor);
		}
	}

	/**
	 * Control del botón Atrás
	 * Garantizamos que no se pierden valores de la caja de texto!!
	 */
	@Override
	public void onBackPressed() {
		
		// Saves the draft as HTML before leaving, so onCreate can restore it with its emoji
		// images.
		try{
			
			if(chat!=null){
				 IConstants.CURRENT_MENSAJE_CHAT = TextService.QuitarCodigosEstiloPropioTelefono(Html.toHtml(chat.getText()));
			}
		}catch(Exception e){};
		
		//si hay que mostrar la ventana de valoración de mercado... lo indica p.ej. si se ha recibido un crédito..
		if ( IConstants.getIF_MOSTRAR_VENTANA_VOTACION (mContext) ){
			// The rating request is shown elsewhere after the screen closes, when the stored
			// condition asks for it.
			IConstants.FLAG_MOSTRAR_VENTANA_VALORAR_APP_MARKET = true;
		}	
		
		super.onBackPressed ();
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

	@Override
	public boolean onKeyDown(int kc, KeyEvent kv) {
	    return super.onKeyDown(kc, kv);
	}

	  @Override
	  public void onActivityResult(int reqCode, int resultCode, Intent data) {
		    super.onActivityResult(reqCode, resultCode, data);
		    // Handles the three requests this screen starts: 12 from Confirmacion, 100 from the
		    // camera and 200 from contact selection.
		    switch (reqCode) { 
			    case 12: // RESPUESTA
			      if (resultCode == RESULT_OK) {  
			    	  	// The text is read from the box now; emoticon codes become images before
			    	  	// sending, which the direct send path of the button does not do.
			    	  	String texto = Html.toHtml(chat.getText());
			    	  	if ((texto!=null)&&(!"".equalsIgnoreCase(texto))){
				    	  	texto = TextService.ReemplazarEmoticonosTextoPorImagenes(texto);
				    	  	texto = TextService.FilterQuitarParrafosHTMLTextOUT(texto);
				    	  	// Uses the kind chosen when the button was pressed: 1 for a chat
				    	  	// message, 2 for an SMS.
				    	  	RESPONDER_CONVERSACION(texto,ENVIAR_CHAT_O_SMS);
			    	  	}    
			      }
			      break;
			    case 100: // MANDAR IMAGEN 
				      if (resultCode == RESULT_OK) {
				    	  try{
					    		// The same twin/tmp path the camera wrote to, rebuilt from
					    		// s_photoFile.
					    		String source_imagen = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"twin/tmp"+"/"+s_photoFile;
					    		File file = new File(source_imagen);
						    	if (file.exists())
						    	{
					    		    // The photo is decoded at reduced size with a bound of 1000,
					    		    // then rotated for the 90 and 180 degree EXIF orientation
					    		    // tags.
					    		    Bitmap bitmap = UtilsService.decodeSampledBitmapFromFile(source_imagen,1000L);
					    		    // rotar imagen/bitmap
					    		    ExifInterface ei = new ExifInterface(source_imagen);
					    		    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					    		    switch(orientation) {
										case ExifInterface.ORIENTATION_ROTATE_90: bitmap = UtilsService.RotateBitmap(bitmap, 90); break;
										case ExifInterface.ORIENTATION_ROTATE_180: bitmap = UtilsService.RotateBitmap(bitmap, 180); break;
					    		    }
						    		// guardar imagen
						            FileOutputStream out = new FileOutputStream(file);
						            // The rotated bitmap overwrites the original file as JPEG at
						            // quality 40, so the file sent is the smaller one.
						            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
						            out.flush();
						            out.close();
						            
						            // ENVIAR FOTOGRAFIA RECIEN HECHA
						            IConstants.FICHEROS_MULTIMEDIA = new ArrayList<com.norlanex.inbox.Message>();
						            com.norlanex.inbox.Message nuevo_mensaje = new com.norlanex.inbox.Message();
						            nuevo_mensaje.setTexto("[TYPE]2[/TYPE][FILE]"+ s_photoFile + "[/FILE]");
						            IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
									AddFile.RESPONDER_CONVERSACION(mContext,IConstants.FICHEROS_MULTIMEDIA);
									Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
 			    		            mContext.sendBroadcast(intent_update_conversation);
									// The temporary files are removed only when the list is empty
									// after that call.
									if (IConstants.FICHEROS_MULTIMEDIA.size() == 0){
										IConstants.FICHEROS_MULTIMEDIA 			= new ArrayList<com.norlanex.inbox.Message>();						
										AddFile.BORRAR_ARCHIVOS_TMP();
									}
						    	} else {
						    		UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this,"\nInfo",getResources().getString(R.string.general_problema_cargando_imagen));				            		
						    	}
					    		} catch (Exception e){ 
				            		UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this,"\nInfo",getResources().getString(R.string.general_problema_cargando_imagen));				            		
				    		    }
				      }
				      break;
			case 200:
				if (resultCode == RESULT_OK) {
	            	// The contact picker stored the target in IConstants before returning OK, and
	            	// that pair is used to open the conversation.
	            	crearNuevaConversacion(IConstants.contacto_crear_nueva_conversacion,IConstants.notification_crear_nueva_conversacion);
			    }
			break;
		    } // fin switch
	  } // fin public void onActivityResult(int reqCode, int resultCode, Intent data)

	/**
	 * Rebuilds the list with a fresh adapter. After older messages load, it keeps the reader in
	 * place: with 50 messages and an initial count of 20, row 30 is selected, the row that was at
	 * the top before loading.
	 */
	public void refreshListadosConversaciones(){
				
		try{
			
			if(listado_chat!=null){   	
				
				 adapter_chat 		= new miAdapterChat(mContext);
				
				 adapter_chat.notifyDataSetChanged();
				
				 listado_chat.setAdapter(adapter_chat);	 
				 
				 
				 //movemos al final del listado
				 if ( IConstants.FLAG_DESPLAZA_A_POSICION ){
					 IConstants.FLAG_DESPLAZA_A_POSICION = false;
					 
					 //si estamos en el último elemento y este es mayor que X..
					 if ( IConstants.Conversacion_Actual!=null && IConstants.Conversacion_Actual.getMensajes().size() > IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR  ){
						 listado_chat.setSelection( IConstants.Conversacion_Actual.getMensajes().size()  - IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR);
					 }
				 }
			}
			
		}catch(Exception e){};
	}

	/**
	 * Opens a conversation and sets up the title bar, reply controls, background and ads.
	 * Conversations not yet stored (ID -1) or with no loaded list go through
	 * crearNuevaConversacion; others are matched by ID in CONVERSACIONES_USUARIO and become
	 * Conversacion_Actual. Every exception ends the method silently.
	 */
	private void onListItemClick(int pos,long id) {
		try {
			String md_carma_contacto = "";
			
			TwinDB twindb = new TwinDB(mContext);
			
			// Cada vez que abrimos una conversación mostramos la capa de conversación
			doFLAG_IS_CONVERSACION(1);
			
			LinearLayout layoutResponder = (LinearLayout) findViewById(R.id.layout_responder);
			ImageButton buttonInsertarEmoticonoChat = (ImageButton) findViewById(R.id.insertar_emoticono_chat);

            LinearLayout layoutInfoCreditos = (LinearLayout) findViewById(R.id.layout_enviar_a_notwin);


			Notification conversacion;
			// A position of -1 means the caller gave only the ID, so the conversation is read from
			// the database; otherwise it is taken from the inbox list at that position.
			if (pos == -1) {
				conversacion = twindb.recuperaNotificacionByID(id);
			}else{
				conversacion = IConstants.BigNotiItems.get(pos);
			}
			
			if (conversacion != null) {
			 		
				if (conversacion.getID() == -1 || IConstants.CONVERSACIONES_USUARIO == null) {
					
					LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById(R.id.capa_configuracion_twinwall);
					capa_configuracion_twinwall.setVisibility(View.GONE);
						
						ContactoVo nuevocontacto = UserService.getContacto(mContext, conversacion.getTelefono());
						
						// 2 (app user, group or wall) shows the emoticon button and hides the
						// credits bar; 1 (phone contact) shows both with the credits text; 0 hides
						// all reply controls.
						int se_puede_responder = comprobarSiSePuedeResponderAlTelefono(conversacion,mContext);
						if (se_puede_responder == 1 || se_puede_responder == 2) {
							layoutResponder.setVisibility(View.VISIBLE);
							if (se_puede_responder == 2) {
								buttonInsertarEmoticonoChat.setVisibility(View.VISIBLE);
                                layoutInfoCreditos.setVisibility(View.GONE);
							}else{
								buttonInsertarEmoticonoChat.setVisibility(View.VISIBLE);

                                layoutInfoCreditos.setVisibility(View.VISIBLE);
                                actualizar_texto_créditos_disponibles();
							}

						}else{
							layoutResponder.setVisibility(View.GONE);
							layoutInfoCreditos.setVisibility(View.GONE);
							buttonInsertarEmoticonoChat.setVisibility(View.GONE);
                    	}
						
						  crearNuevaConversacion(nuevocontacto,null);
					
				}else{
				
					boolean resetear_leidos = false;
					
					Bitmap md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icono_contacto), 0);
					FLAG_EXISTE_IMAGEN_AVATAR="";
					FLAG_EXISTE_IMAGEN_GRUPO="";
					String md_nombre_contacto = "";
		                	   				
					// Searches the loaded conversations from the end for the one with the same ID;
					// the loop stops with the break after the first match.
					for (int i= IConstants.CONVERSACIONES_USUARIO.size()-1;i>=0;i--) {
		                	   					
	   					if (conversacion.getID() == IConstants.CONVERSACIONES_USUARIO.get(i).getID()) {
	   						
	   						// Si hay mensajes sin leer se resetean
	   						int numero_mensajes_nuevos_antes = IConstants.CONVERSACIONES_USUARIO.get(i).getEstadoLeido();
	   						// Unread messages are reset in the database and an UPDATE_CONVERSATION
	   						// broadcast refreshes the inbox; a conversation whose messages were
	   						// not loaded yet gets them from the database here.
	   						if (numero_mensajes_nuevos_antes > 0) {
	   							resetear_leidos=true;
							}
	   			            
	   						if (resetear_leidos || IConstants.CONVERSACIONES_USUARIO.get(i).getMensajes().size() == 0) {
								if (resetear_leidos) {
									twindb.resetearPENDIENTE_LECTURA_CONVERSACION(IConstants.CONVERSACIONES_USUARIO.get(i).getID());
									
   	 								Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
   			        		    	mContext.sendBroadcast(intent_update_conversation);
								}
	   							
								// si no tiene mensajes los recuperamos
   								if (IConstants.CONVERSACIONES_USUARIO.get(i).getMensajes().size() == 0) {
   									IConstants.CONVERSACIONES_USUARIO.get(i).setMensajes(twindb.recuperaMensajesDeConversacion(IConstants.CONVERSACIONES_USUARIO.get(i).getID()));		   									
   								}
	   			        		
	   			        	}
	                        
	   						Notification NotifEntries = IConstants.CONVERSACIONES_USUARIO.get(i);
	   						// RECOJO DATOS
	   						IConstants.InBox_ID_CURRENT_CONVERSACION = NotifEntries.getID();
                            IConstants.POSICION_CONVERSACION_ACTUAL = pos;
	   						
	   						com.norlanex.inbox.Message mensaje =  NotifEntries.getLastMessage();
	   								
	   						
	   						// Recojo nombre_contacto
	   						String mytitle = NotifEntries.getNombre();
	   						// Titles longer than 103 characters are cut to 100 plus "...".
	   						mytitle = getDescriptionTrim(mytitle);
	   						if (mytitle == null) {
								mytitle = "";
							}
	   						
	   						
	   						// telefono del contacto
	   						String md_telefono_contacto = NotifEntries.getTelefono();
	   						if (mensaje != null) {
	   							if (!"".equalsIgnoreCase(mensaje.getTelefono())) {
	   							 md_telefono_contacto  = mensaje.getTelefono();
	   							}
	   						}
	   							
	   						// Types 1, -1 and 2 to 99 get a name, avatar and status subtitle; any
	   						// other type gets a message count as subtitle instead.
	   						if (NotifEntries.getTipoNotification()==1 || NotifEntries.getTipoNotification() == -1 || (NotifEntries.getTipoNotification() > 1 && NotifEntries.getTipoNotification() < 100)) {
	   							
								if (NotifEntries.getIdgrupo() > 0) {
									// Es un grupo
									String nombre_grupo="";
									// Buscamos la imagen_grupo
									GroupVo grupo_existente = UserService.getGrupo(NotifEntries.getIdgrupo());
									// An empty stored group name falls back to the saved group's
									// name, then to the generic group title.
									nombre_grupo = NotifEntries.getNombregrupo();
									if ("".equalsIgnoreCase(nombre_grupo)) {
										if (grupo_existente != null) {
											nombre_grupo=grupo_existente.getNombreGrupo();
										}else{
											nombre_grupo=getResources().getString(R.string.general_title_grupo);
										}
									}
										
									if (mensaje.getInOut() == 2 || mensaje.getInOut() == 0) {
										mytitle=nombre_grupo;
									}else{
										mytitle=nombre_grupo;
									}
									
									Bitmap imagenid_id_grupo = null;
									if (grupo_existente != null) {
										imagenid_id_grupo = UserService.getImageGrupo(grupo_existente.getImagenGrupo(),mContext, IConstants.ROUNDED_CORNER);
									}
									if (imagenid_id_grupo != null) {
										md_imagen_contacto = imagenid_id_grupo;
										// Records which group image is shown, as the image number
										// in text form.
										FLAG_EXISTE_IMAGEN_GRUPO = new Integer(grupo_existente.getImagenGrupo()).toString();
									}else{
										md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.tygrupo), IConstants.ROUNDED_CORNER);
									}
	   								
	   								
	   							}else{
	   								
		   							String telefono_mensaje = NotifEntries.getTelefono();
		   							
									// Comprobamos si existe como contacto
		   							ContactoVo contacto = UserService.getContacto(mContext,telefono_mensaje);
								 	if (contacto != null) {
								 		mytitle = contacto.getNombreConPais();
								 		md_carma_contacto=contacto.getEstado();
	                    		       
										if (contacto.getFoto(mContext, IConstants.ROUNDED_CORNER) != null) {
											md_imagen_contacto = UserService.getRoundedCornerBitmap(contacto.getFoto(mContext, IConstants.ROUNDED_CORNER),IConstants.ROUNDED_CORNER);
											// The avatar flag is set only when a stored avatar
											// file exists for this phone, not merely a photo from
											// the address book.
											if (UserService.testIfExistsImageAvatar(telefono_mensaje,mContext)) {
												FLAG_EXISTE_IMAGEN_AVATAR = telefono_mensaje;
											}	
										}else{
											md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icono_contacto),IConstants.ROUNDED_CORNER);
										}							
									}else{
										mytitle = NotifEntries.getNombre();
		                    			
										// Hablamos con IXSAVIO
										if (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(telefono_mensaje)) {
	   										Bitmap icontwincontacto = UtilsService.getImageWithCOLOR_BACKGROUND(mContext, R.drawable.twincontacto,IConstants.getCOLOR_APP(mContext));
	   										md_imagen_contacto = icontwincontacto;
   		   
										// hablamos con TwinWall
										}else if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(telefono_mensaje)){
	   		   						   		   		   
	   		        		   		   		mytitle = mContext.getResources().getString(R.string.twinwall_title);
	   		        		   		   		Bitmap icontwinwall = UtilsService.getImageWithCOLOR_BACKGROUND(mContext, R.drawable.twinwall,IConstants.getCOLOR_APP(mContext));
	   		        		   		   		md_imagen_contacto = icontwinwall;
		                    				
		                    				
		                    			}else{
											md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX);
		                    			}
									}
										
								 	// Subtitle order: the contact's own status, capitalised; else
								 	// the general label for app users, the wall and the info
								 	// contact; else the text for a phone that is not a registered
								 	// user.
								 	if (md_carma_contacto != null && !"".equalsIgnoreCase(md_carma_contacto)) {
                    		    		md_carma_contacto = OpcionesConversacion.devuelveNombrePrimeraMayuscula(md_carma_contacto);
                    		  		} else {
	                    			    if (contacto != null && contacto.getTipo() == 2) {
	                    			    	md_carma_contacto = getResources().getString(R.string.general_carma_usuario_general);
	                    			   	// Si es usuario TwinWall
	                    			    }else if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(telefono_mensaje)) {
	                    			    	md_carma_contacto = getResources().getString(R.string.general_carma_usuario_general);	   		   
   		   		   						// Si es usuario TwinInfo 
   		   		   						}else if (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(telefono_mensaje)) {
   		   		   							md_carma_contacto = getResources().getString(R.string.general_carma_usuario_general);	
   		   		   						}else{
   		   		   							md_carma_contacto = getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_NO_USUARIO_REGISTRADO);	
	                    			   }
	                    			}    
	   							}
	   			        	}else{
	   			        		
	   			        		// For example 3 messages give "(3) messages" and 1 gives "(1)
	   			        		// message".
	   			        		if (NotifEntries.getMensajes().size() > 1 ) {
                                    md_carma_contacto = "(" + NotifEntries.getMensajes().size() + ") messages";
                                } else {
                                    md_carma_contacto = "(" + NotifEntries.getMensajes().size() + ") message";                                                            
                                }	

                        	}
	   						
	   						// Recojo el nombre
	   						md_nombre_contacto = mytitle;
	   						// Stores the computed title on the conversation so other screens show
	   						// the same name.
	   						NotifEntries.setNombre(md_nombre_contacto);
	   						
	   						
	   						
	   						// CODIGO PARA FACEBOOK
	   						if (NotifEntries.getTipoNotification() == 300) {
			   					 md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icono_contacto_facebook), 0);
	    			
	    					}


	    					// CODIGO PARA TWITTER
	    					if (NotifEntries.getTipoNotification() == 400) {
	    						 md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icono_contacto_twitter), 0);
                                 
	    					
                            }	
	    					
	    					
	    					// GRUPOS RECUPERO INFO COMPLETA
	    					if (NotifEntries.getContactos() != null && !"".equalsIgnoreCase(NotifEntries.getContactos())) 
	    						 md_carma_contacto = UserService.getListContactsInGrupo(mContext,NotifEntries.getContactos());
															
							// Must be set before the adapter is built, because miAdapterChat reads
							// its messages from Conversacion_Actual.
							IConstants.Conversacion_Actual = NotifEntries;
							
							if (NotifEntries.getMensajes().size() >= 0 && listado_chat != null) {
								adapter_chat = new miAdapterChat(mContext);
								adapter_chat.notifyDataSetChanged();
                                                                    
								listado_chat.setAdapter(adapter_chat);
                                                                    
							}
							

							int se_puede_responder = comprobarSiSePuedeResponderAlTelefono(NotifEntries,mContext);
                    		// A conversation that already has messages and is not the info contact
                    		// can be answered as a phone contact, with credits, even when no reply
                    		// kind was found.
                    		if (se_puede_responder == 0 && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NotifEntries.getTelefono()) && NotifEntries.getMensajes().size() > 0) {
                    			se_puede_responder = 1;
                    		}

                    		// 1=contacto del telefono  2=usuario TwinMobile
                    		if (se_puede_responder == 1 || se_puede_responder == 2) {
								IConstants.Conversacion_Actual = NotifEntries;
								layoutResponder.setVisibility(View.VISIBLE);
								if (se_puede_responder == 2) {
									buttonInsertarEmoticonoChat.setVisibility(View.VISIBLE);
                                    layoutInfoCreditos.setVisibility(View.GONE);
								}else{
									buttonInsertarEmoticonoChat.setVisibility(View.VISIBLE);

                                    layoutInfoCreditos.setVisibility(View.VISIBLE);
                                    layoutInfoCreditos.setBackgroundColor(IConstants.getCOLOR_APP(mContext));
                                    FLAG_MOSTRAR_CONTADOR_CARACTERES = true;
                                    actualizar_texto_créditos_disponibles();

								}
                    		}else{
                    			layoutResponder.setVisibility(View.GONE);
		                    	layoutInfoCreditos.setVisibility(View.GONE);
                    			buttonInsertarEmoticonoChat.setVisibility(View.GONE);
                    			
	                    	}
   					
								
	                    	if (ab != null) {
	                    		
		    					// AÑADO NOMBRE Y CARMA USUARIO	
		    					ab.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_nombre_contacto)));
		    					ab.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_carma_contacto)));
		    					
		                    	// AÑADO ICONO PEQUEÑO
		    					if (md_imagen_contacto != null) { 
		    		        		
		    		        		Drawable d_imagen_contacto = UtilsService.resizeImageForToolbar_MaterialDesign_(md_imagen_contacto, mContext);
		    		        	
		    					ab.setLogo(d_imagen_contacto);
		    					
								}
							}
							
	                    	// More than 5 messages, or more than 1 for the info contact, stacks
	                    	// the list from the bottom so the newest message is in view.
	                    	if (NotifEntries.getMensajes().size() > NUMBER_BOTTOM_FROM || (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NotifEntries.getTelefono()) && NotifEntries.getMensajes().size() > 1)) {
	                    			listado_chat.setStackFromBottom(true);
	                    	}else{
	                    		listado_chat.setStackFromBottom(false);
	                    	}
	                    	
	                    	
	                    	LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById(R.id.capa_configuracion_twinwall);
	                    	// Only the wall conversation shows its settings bar, with the count of
	                    	// available wall users.
	                    	if (IConstants.Conversacion_Actual != null && IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())) {
	                    		capa_configuracion_twinwall.setVisibility(View.VISIBLE);
	                    		ImageView icono_twinwall = (ImageView) findViewById(R.id.icono_twinwall);
	                    		Bitmap icontwinwall = UtilsService.getImageWithCOLOR_BACKGROUND(mContext, R.drawable.twinwall,IConstants.getCOLOR_APP(mContext));
	                    		icono_twinwall.setImageBitmap(icontwinwall);
	                    		
                                // ACTUALIZAMOS LOS USUARIOS DISPONIBLES EN TWINWALL
                                actualiza_num_contactos_twinwall();
	                    		
	                    		TextView info_estado_twinwall = (TextView) findViewById(R.id.info_estado_twinwall);
	                    		info_estado_twinwall.setText(Html.fromHtml(getResources().getString(R.string.twinwall_etiqueta_configurar_twinwall)));
	                    		
	                    	}else{
	                    		capa_configuracion_twinwall.setVisibility(View.GONE);
	                    	}
	                    	
	   				break;
	   				}
				}
			
			}
			// Applies the conversation's own background; an empty value falls back to the default.
			setImagenDeFondo(-1,conversacion.getFondochat(),0);
		}
		
		// The emoticon hint is hidden first and shown again below only for a conversation with at
		// most one message that is not the info or wall contact.
		RelativeLayout layout_info_emotisonos = (RelativeLayout) findViewById(R.id.layout_info_emotisonos);
		layout_info_emotisonos.setVisibility(View.GONE);
		
		// As in callOnResume, the info and wall conversations hide the ads and every other
		// conversation requests a banner.
		if (conversacion != null && (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(conversacion.getTelefono()) || IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversacion.getTelefono()))) {
			if (areaAdmobChat != null) {
			}
			areaAdmobChat.setVisibility(View.GONE);
		}else{
			SuperIniciaPublicidadAdmob();
			
			
			// MOSTRAMOS INFO DE EMOTICONOS
			try {
				if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getMensajes() != null && IConstants.Conversacion_Actual.getMensajes().size() <= 1 && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(conversacion.getTelefono()) && !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversacion.getTelefono())) {
					ImageView info_ems_twin_imagen = (ImageView) findViewById(R.id.info_ems_twin_imagen);
					layout_info_emotisonos.setVisibility(View.VISIBLE);
					info_ems_twin_imagen.setColorFilter(IConstants.getCOLOR_APP(mContext));
				}
			} catch (Exception e) {
			}
			
			
		}
		
		}catch (Exception e) {}
		
	}

	/**
	 * 
	 * Devuelve 2 si el usuario registro en TwinMobile
	 * Devuelve 1 si el usuario es contacto del tlf origen
	 * Devuelve 0 si no se puede contestar al telefono
	 */
	public int comprobarSiSePuedeResponderAlTelefono(Notification conversacion, Context context) {
		// Rules are checked in order: types 300 and 400 give 0, groups give 2, a saved contact
		// gives 2 when tipo is 2 and 1 otherwise, and an unknown, empty or info phone gives 0; a 0
		// for the wall phone then becomes 2. Besides the result it sets
		// USUARIO_ACTUAL_ES_TWINMOBILE to 1 for results of 2 and to 0 for 1; a result of 0 leaves
		// it unchanged.
		ContactoVo personadestino = null;
		int returned = 0;
		
		if (IConstants.AGENDA_CONTACTOS_TELEFONO == null) {
			// The address book is loaded once, the first time it is needed.
			UserService.retriveAgendaContactos(mContext,false);	
		}
		
		
		if (conversacion.getTipoNotification() == 300 || 
			conversacion.getTipoNotification() == 400) {
			returned = 0;
		}else if (conversacion.getIdgrupo() > 0) {
			returned = 2;
			IConstants.USUARIO_ACTUAL_ES_TWINMOBILE = 1;	
		}else{
		  	String telefonoto = conversacion.getTelefono();
			if (!"".equalsIgnoreCase(telefonoto) && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(telefonoto)) {
		    	personadestino = UserService.getContacto(context,conversacion.getTelefono());
		    	if (null != personadestino) {
			   		// Si es usuario TwinMobile
		    		if (personadestino.getTipo() == 2) {
		    			returned=2;
		    			IConstants.USUARIO_ACTUAL_ES_TWINMOBILE=1;
		    		}else{
		    			returned=1;
		    			IConstants.USUARIO_ACTUAL_ES_TWINMOBILE=0;
		    		}
			   }else{
				   returned=0;
			   }
			}
		}
		if (returned == 0 && IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversacion.getTelefono())) {
			returned = 2;
			IConstants.USUARIO_ACTUAL_ES_TWINMOBILE=1;
		}
		return returned;
	}

	/**
	 * forzar above 0 sets that state; 0 toggles it: from 0 or 2 to 1, and from 1 to 2. The layers
	 * are redrawn only when the state changed, so calling with 1 while already at 1 does nothing.
	 */
	private void doFLAG_IS_CONVERSACION(int forzar) {
		int OLD_FLAG_CONVERSACION = FLAG_IS_CONVERSACION;
		
		if (forzar > 0 ) {
			// forzamos el estado indicado
			FLAG_IS_CONVERSACION = forzar;
		}else{
			if (OLD_FLAG_CONVERSACION == 0) {
				FLAG_IS_CONVERSACION = 1;
			}else{
				if (FLAG_IS_CONVERSACION==1) {
					FLAG_IS_CONVERSACION=2;
				}else{
					FLAG_IS_CONVERSACION=1;
				}
			}
		}
		
		if (OLD_FLAG_CONVERSACION != FLAG_IS_CONVERSACION) {
			LinearLayout capaConversacion = (LinearLayout) findViewById(R.id.capaConversacion);
			LinearLayout capaEmoticonos = (LinearLayout) findViewById(R.id.capaEmoticonos);
			ImageButton imageEmoticonos = (ImageButton) findViewById(R.id.insertar_emoticono_chat);
			
			if (FLAG_IS_CONVERSACION==1) {
				capaConversacion.setVisibility(View.VISIBLE);
				capaEmoticonos.setVisibility(View.GONE);
				imageEmoticonos.setBackgroundResource(R.drawable.btn_mysmile);
			}else{	
				capaConversacion.setVisibility(View.GONE);
				capaEmoticonos.setVisibility(View.VISIBLE);
				imageEmoticonos.setBackgroundResource(R.drawable.btn_mysmile_off);	
			}
		}			
	}

	public static void actualizar_numero_nuevos_mensajes() {
	}

	/**
	 * Shows a conversation for a contact, or for a group when notification is given. A stored
	 * conversation for the same phone and group id is reused when it has messages; otherwise a
	 * fresh one is built. It also stores the pair in IConstants, where onCreate and request 200
	 * read it.
	 */
	public void crearNuevaConversacion(ContactoVo contacto, Notification notification){
		Notification NotifEntries = new Notification();
		TwinDB twindb;
		String md_nombre_contacto =  ""; String md_carma_contacto = "";String md_contactos_grupo = ""; Bitmap md_imagen_contacto= null;
		IConstants.contacto_crear_nueva_conversacion   = contacto; 
		IConstants.notification_crear_nueva_conversacion  = notification;
		actualizar_texto_créditos_disponibles();
		// Stays -1 unless a stored conversation is found below, even one without messages.
		IConstants.InBox_ID_CURRENT_CONVERSACION = -1;
		// 1º Preguntamos si este contacto tiene una conversación abierta anteriormente (está en la BD) y recogemos su ID.
		twindb = new TwinDB(mContext);
		// A whole-group conversation is looked up by phone and group id; any other by phone with
		// group id 0.
		if ((notification!=null)&&(notification.getIsgrupoentero())){
			Notification existe_ya_conversacion = twindb.recuperaNotificacion(contacto.getTelefono(), notification.getIdgrupo());
			if (existe_ya_conversacion!=null){
				ArrayList<com.norlanex.inbox.Message> mensajes_anteriores = twindb.recuperaMensajesDeConversacion(existe_ya_conversacion.getID());
				if ((mensajes_anteriores!=null)&&(mensajes_anteriores.size()>0)){
					// tomamos la conversación de la BD con sus mensajes
					NotifEntries  = existe_ya_conversacion;
					NotifEntries.setMensajes(mensajes_anteriores);	
				} 
				IConstants.InBox_ID_CURRENT_CONVERSACION = existe_ya_conversacion.getID();
			}
		}else{
			Notification existe_ya_conversacion = twindb.recuperaNotificacion(contacto.getTelefono(), 0);
			if (existe_ya_conversacion!=null){
				ArrayList<com.norlanex.inbox.Message> mensajes_anteriores = twindb.recuperaMensajesDeConversacion(existe_ya_conversacion.getID());
				if ((mensajes_anteriores!=null)&&(mensajes_anteriores.size()>0)){
					// tomamos la conversación de la BD con sus mensajes
					NotifEntries  = existe_ya_conversacion;
					NotifEntries.setMensajes(mensajes_anteriores);	
				} 
				IConstants.InBox_ID_CURRENT_CONVERSACION = existe_ya_conversacion.getID();
			}
		}
			
		


		LinearLayout layout_responder = (LinearLayout) findViewById(R.id.layout_responder);
		layout_responder.setVisibility(View.VISIBLE);
		ImageButton boton_insertar_emoticono = (ImageButton) findViewById(R.id.insertar_emoticono_chat);
		LinearLayout lnlayout_info_cr = (LinearLayout) findViewById(R.id.layout_enviar_a_notwin);
		// Same stacking rule as onListItemClick: more than 5 messages, or more than 1 for the info
		// contact.
		if ((NotifEntries.getMensajes().size()>NUMBER_BOTTOM_FROM)||((IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NotifEntries.getTelefono()))&&(NotifEntries.getMensajes().size()>1)))
			listado_chat.setStackFromBottom(true);
		else
			listado_chat.setStackFromBottom(false);
		// desactivamos la capa de información twin wall
		LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById(R.id.capa_configuracion_twinwall); capa_configuracion_twinwall.setVisibility(View.GONE);
		// CONSTRUIMOS LA BARRA DE TITULO AQUÍ //
		if (notification!=null){
			// A group conversation copies the group fields, is marked unsaved (ID -1) and read,
			// and uses the group name as title and the member list as subtitle.
			NotifEntries.setTelefono(notification.getTelefono());
			NotifEntries.setNombre(notification.getNombre());
			NotifEntries.setIdgrupo(notification.getIdgrupo());
			NotifEntries.setNombregrupo(notification.getNombregrupo());
			NotifEntries.setContactos(notification.getContactos());
			NotifEntries.setEstadoLeido(0);
			NotifEntries.setID(-1);
			md_nombre_contacto = notification.getNombregrupo();
			md_contactos_grupo = UserService.getListContactsInGrupo(mContext,notification.getContactos());
			boton_insertar_emoticono.setVisibility(View.VISIBLE);
			lnlayout_info_cr.setVisibility(View.GONE);
			md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.tygrupo),0);
		} else {
				NotifEntries.setTelefono(contacto.getTelefono());
				NotifEntries.setNombre(contacto.getNombreConPais());
				NotifEntries.setEstadoLeido(0);
				md_nombre_contacto = NotifEntries.getNombre();

				// The subtitle is the contact's status, capitalised, or the general label when it
				// has none.
				String estado_del_usuario = contacto.getEstado();
				if ((estado_del_usuario!=null)&&(!"".equalsIgnoreCase(estado_del_usuario))){
					estado_del_usuario = OpcionesConversacion.devuelveNombrePrimeraMayuscula(estado_del_usuario);
				} else {
					estado_del_usuario = getResources().getString(R.string.general_carma_usuario_general);
				}
				md_carma_contacto = estado_del_usuario;
				// App users (tipo 2) hide the credits bar; other contacts show it and turn on the
				// character counter.
				if (contacto.getTipo()==2){ 
					boton_insertar_emoticono.setVisibility(View.VISIBLE);
					lnlayout_info_cr.setVisibility(View.GONE);
				} else {
					boton_insertar_emoticono.setVisibility(View.VISIBLE);
					lnlayout_info_cr.setVisibility(View.VISIBLE);
					FLAG_MOSTRAR_CONTADOR_CARACTERES=true;
				}
				md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.icono_contacto),0);
				// The contact photo replaces the default icon only when the conversation's type is
				// 1.
				if (NotifEntries.getTipoNotification() == 1)
					if (contacto.getFoto(this,IConstants.ROUNDED_CORNER)!=null)
						md_imagen_contacto = UserService.getRoundedCornerBitmap(contacto.getFoto(mContext,IConstants.ROUNDED_CORNER),IConstants.ROUNDED_CORNER);
					else
						md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.icono_contacto),IConstants.ROUNDED_CORNER);

		} // fin del else
		  	// Called for its side effect on USUARIO_ACTUAL_ES_TWINMOBILE; the reply kind it
		  	// returns is not used here.
		  	comprobarSiSePuedeResponderAlTelefono(NotifEntries, mContext);
		  	IConstants.Conversacion_Actual =  NotifEntries;
			if(ab !=null){
				try {
					ab.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_nombre_contacto)));
					if (!"".equalsIgnoreCase(md_contactos_grupo)){
						ab.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_contactos_grupo)));
						Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
						if (toolbar != null){
							// A new group conversation replaces the toolbar's click listener with
							// one that opens the member list in "new" mode.
							toolbar.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(v.getContext(), ShowContactsGroup.class);
									i.putExtra("cmd","new");
									startActivity(i);
								}
							});
						}
					}
					else
						ab.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_carma_contacto)));
					if (md_imagen_contacto!=null){
						Drawable d_imagen_contacto = UtilsService.resizeImageForToolbar_MaterialDesign_(md_imagen_contacto, mContext);
                        ab.setLogo(d_imagen_contacto);
                    }
				} catch (Exception e){}
			} // fin construir barra nueva conversación
			// aplicamos el fondo guardado de esta conversación
			if (IConstants.Conversacion_Actual!=null) 
				setImagenDeFondo(-1,IConstants.Conversacion_Actual.getFondochat(),0);
			
			if ((listado_chat!=null)){
				adapter_chat = new  miAdapterChat(mContext);
				adapter_chat.notifyDataSetChanged();
				listado_chat.setAdapter(adapter_chat);
			}

	} // fin crearNuevaconversación

    /**
     * Rebuilds the list after a deletion; unlike onListItemClick it stacks from the bottom only by
     * the 5-message rule, with no case for the info contact.
     */
    public void loadNotification(boolean forzar) {
        if ((listado_chat!=null)&&(IConstants.Conversacion_Actual!=null)) {
            adapter_chat = new miAdapterChat(mContext);
            adapter_chat.notifyDataSetChanged();
            listado_chat.setAdapter(adapter_chat);
            if (IConstants.Conversacion_Actual.getMensajes().size()>NUMBER_BOTTOM_FROM)
                listado_chat.setStackFromBottom(true);
            else
                listado_chat.setStackFromBottom(false);
        }
    }

    public void loadSearchAndCreateNuevaNotification(String search, String telefono_usuario) {
    }

	void noNotificationMsg() {
	}

	/**
	 * Cuts only texts longer than 103 characters, to their first 100 plus "...": 104 characters
	 * become 103, while 101 to 103 characters are left whole.
	 */
	private String getDescriptionTrim(String description)
	{
		String result = description;

		if ((result.length())>103)
		{
			result = result.substring(0, 100) + "...";
		}

		return(result);
	}

	/**
	 * Sends one message. tipo_envio 0 sends at once, 1 (chat) needs a network connection, 2 is an
	 * SMS; anything else shows an error toast. The message is written to file first, the input box
	 * is cleared through handler code 10, then the message is handed to sendSMS or BatchService;
	 * all failures are swallowed.
	 */
	private void RESPONDER_CONVERSACION(String texto_chat, int tipo_envio) 
	{
		if (tipo_envio == 0
			|| (tipo_envio == 1 && UtilsService.CheckInternetConnection(mContext)) 
			|| tipo_envio == 2)
		{
			try
			{	
				int tipo_chat = 1;
				int tipo_mensaje = IConstants.Conversacion_Actual.getTipoNotification();
				String telefono_a_enviar = IConstants.Conversacion_Actual.getTelefono();
				String nombre_a_enviar = IConstants.Conversacion_Actual.getNombre();
				 
				String contactos_a_enviar = "";
				
				String s_idgrupochat = "";
				
				int interno_tipo_envio = tipo_envio;
				// Leading and trailing spaces are trimmed from the text sent, not from the text in
				// the box.
				String interno_texto_chat = texto_chat.trim();
				
				String s_twinwall = "";
				
				GroupVo grupoactual = new GroupVo();
				long idgrupochat = IConstants.Conversacion_Actual.getIdgrupo();
				String nmgrupochat = IConstants.Conversacion_Actual.getNombregrupo();
				// A group send uses query parameters, for example "&idgrupochat=7&nmgrupochat="
				// plus the name encoded as ISO-8859-1, and no phone. Recipients are the member ids
				// of the pending group joined with "_", so ids 12 and 40 give "12_40_", and the
				// pending group is then reset.
				if(idgrupochat > 0)
				{
					s_idgrupochat = "&idgrupochat=" + idgrupochat;

					if (nmgrupochat != null && !"".equalsIgnoreCase(nmgrupochat))
					{
						s_idgrupochat += "&nmgrupochat=" + URLEncoder.encode(nmgrupochat, "iso-8859-1");
					}
					
					telefono_a_enviar = "";
					
					grupoactual = IConstants.group_crear_nueva_conversacion;
					
					if (grupoactual.getListcontactos().size() > 0)
					{												
						for (int i = 0; i < grupoactual.getListcontactos().size(); i++)
						{
							contactos_a_enviar += ((ContactoVo) grupoactual.getListcontactos().get(i)).getIduser() + "_";
						}
						
						IConstants.group_crear_nueva_conversacion = new GroupVo();	
					}
				}
				else if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(telefono_a_enviar))
				{
					tipo_chat = 1;
					s_twinwall = "&istwinwall=yes";
					
					TwinDB twindb = new TwinDB(mContext);
					
					ArrayList<ContactoVo> contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(TwinMobileChat.this.getApplicationContext()));
					 
					if (contactos_twinwall.size() > 0)
					{
						for (int i = 1; i <= contactos_twinwall.size(); i++)
						{
							if (contactos_twinwall.get(i-1).getIsEnabledToTwinWall() > -1)
							{
								contactos_a_enviar += contactos_twinwall.get(i-1).getIduser() + "_";
							}
						}
					}
					
					interno_texto_chat = "[TWINWALL][CONTACTS]" + contactos_a_enviar + "[/CONTACTS]" + interno_texto_chat;
				}
				else
				{
					// Other individual chats use tipo_chat 3 when the setting that allows SMS when
					// not available is 1; otherwise they keep 1.
					if(IConstants.getENVIAR_SMS_SI_NO_DISPONIBLE(mContext) == 1)
					{
						tipo_chat = 3;
					}
				}
				
				// Starts at -1; an SMS starts at 1. miAdapterChat draws -1 or below with the error
				// icon and 1 with the single check.
				int estado_entrega = -1;
				if(interno_tipo_envio == 2)
				{
					estado_entrega = 1;
				}
				
				String country_telefono = "";
				// The recipient's country tag is added only for chat messages (1).
				if (tipo_envio == 1)
				{
					TwinDB twindb = new TwinDB(mContext);
					ContactoVo telefonoto = twindb.recuperaContacto(telefono_a_enviar);
					if (telefonoto != null)
					{
						country_telefono = "<country_telefono>" + telefonoto.getPais() + "</country_telefono>";
					}
				}
						
				// The delivery settings travel as tagged text, for example
				// "<num_intentos>1</num_intentos><tipo_envio>1</tipo_envio><tipo_chat>1</tipo_chat>..."
				// followed by the country tag when present.
				String MENSAJE_PARAMETERS = 
					"<num_intentos>1</num_intentos>" + 
					"<tipo_envio>" + tipo_envio + "</tipo_envio>" + 
					"<tipo_chat>" + tipo_chat + "</tipo_chat>" + 
					"<tipo_mensaje>" + tipo_mensaje + "</tipo_mensaje>" + 
					"<telefono_a_enviar>" + telefono_a_enviar + "</telefono_a_enviar>" +
					"<contactos_a_enviar>" + contactos_a_enviar + "</contactos_a_enviar>" +
					"<s_idgrupochat>" + s_idgrupochat + "</s_idgrupochat>" + 
					"<s_twinwall>" + s_twinwall + "</s_twinwall>" +
					country_telefono 
					;
				
				// Returns the id of the written message, which sendSMS builds into its broadcast
				// actions and uses to mark failures.
				String identificador_nuevo_mensaje = MyGcmListenerService.writeNotificationOUTToFile(mContext, 
																									   telefono_a_enviar, 
																									   nombre_a_enviar, 
																									   idgrupochat,
																									   nmgrupochat,
																									   grupoactual.getListcontactos(), 
																									   interno_texto_chat, 
																									   tipo_mensaje, 
																									   estado_entrega,
																									   MENSAJE_PARAMETERS
																									  );
				
				Message msgBorrarTextoChat = new Message();
				msgBorrarTextoChat.arg1 = 10;
				handler.sendMessage(msgBorrarTextoChat);
				
				
				// An SMS is sent from this phone now and counted; other kinds are left to
				// BatchService to send.
				if(interno_tipo_envio == 2)
				{
					sendSMS(mContext, telefono_a_enviar, interno_texto_chat, identificador_nuevo_mensaje);	
					
					NotificationIO io = new NotificationIO();
					io.actualizaSMSEnviados(mContext, 0, 1);
				}
				else
				{
					BatchService.ENVIAR_MENSAJES(mContext);
				}
			
				if (IConstants.getIF_SUMAR_PARA_VALORAR_APP_MARKET(mContext))
				{
					IConstants.aumentaFLAG_VALORAR_APP_MARKET(mContext, interno_tipo_envio);
				}
			}
			catch (Exception e) 
			{

			}
		}
		else
		{
			UtilsService.mostrar_info_usuario_largo(mContext, 
								   "Info", 
								   getResources().getString(R.string.general_info_problema_enviando_sms));
		}
	}

    /**
     * Sends one SMS text to every number in phoneNumberList, which is split on "_". Delivery
     * failures are recorded against identificador_nuevo_mensaje. Each call registers two new
     * receivers, for the sent and delivered broadcasts of this message alone; they are released
     * when the chat is destroyed.
     */
    private void sendSMS(Context context, String phoneNumberList, String message, String identificador_nuevo_mensaje) {
        // Actions are made unique per message, for example id "77" gives "SMS_SENT77", so the
        // receivers of one message never see reports of another.
        String SENT = "SMS_SENT" + identificador_nuevo_mensaje;
        String DELIVERED = "SMS_DELIVERED" + identificador_nuevo_mensaje;
        
        BroadcastReceiver enviado = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // getResultCode is the code SmsManager set when firing the sent intent; every
                // listed error marks the message as failed, with its own text only for no service.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK: 
                    	break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                        MyGcmListenerService.MarcaMensajeComoError(mContext, identificador_nuevo_mensaje, getResources().getString(R.string.class_newmesage_error_enviar_mensaje));
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE: 

                        MyGcmListenerService.MarcaMensajeComoError(mContext, identificador_nuevo_mensaje, getResources().getString(R.string.class_newmesage_error_sin_servicio));
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU: 

                        MyGcmListenerService.MarcaMensajeComoError(mContext, identificador_nuevo_mensaje, getResources().getString(R.string.class_newmesage_error_enviar_mensaje));
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF: 

                        MyGcmListenerService.MarcaMensajeComoError(mContext, identificador_nuevo_mensaje, getResources().getString(R.string.class_newmesage_error_enviar_mensaje));
                        break;
                }
            }
        };
        registerReceiver(enviado, new IntentFilter(SENT));
        receptoresSMS.add(enviado);
        
        BroadcastReceiver entregado = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK: 
                    break;
                    // A delivery report carrying RESULT_CANCELED marks the message as failed.
                    case Activity.RESULT_CANCELED: 

                    	MyGcmListenerService mg = new MyGcmListenerService(); 
                    	
                        MyGcmListenerService.MarcaMensajeComoError(mContext, identificador_nuevo_mensaje, getResources().getString(R.string.class_newmesage_error_enviar_mensaje));

                    break;
                    
                }
            }
        };
        registerReceiver(entregado, new IntentFilter(DELIVERED));
        receptoresSMS.add(entregado);

        //Obtenemos el objeto SmsManager
        SmsManager sm = SmsManager.getDefault();
        //Codificamos a mano los caracteres más especiales para que el servicio de Essendex funcione bien
        String mensaje_solo_texto = TextService.MensajeSalidaSoloTexto(message, mContext, 1);
        mensaje_solo_texto = codificaMensajeParaEnviarPorEssendex(mensaje_solo_texto);


        // divideMessage splits the text into parts that fit one SMS each; sendMultipartTextMessage
        // needs one sent and one delivery intent per part.
        ArrayList<String> parts = sm.divideMessage(mensaje_solo_texto);
        int numParts = parts.size();

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();

        for (int i = 0; i < numParts; i++) {
            // Equal intents with request code 0 return the same PendingIntent, so every part
            // shares one and the receivers fire once per part. FLAG_IMMUTABLE is required from
            // Android 12 for apps that target it.
            sentIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(SENT), PendingIntent.FLAG_IMMUTABLE));
            deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), PendingIntent.FLAG_IMMUTABLE));
        }

        //Enviamos el mensaje a cada uno de los teléfonos de la lista
        String[] idusers = phoneNumberList.split("_");
        for (int i = 0; i < idusers.length; i++) {
            try {
                String contact = idusers[i];
                sm.sendMultipartTextMessage(contact, null, parts, sentIntents, deliveryIntents);
            }catch (Exception mex){

            }
        }
    }

    //Codificamos a mano los caracteres más especiales para que el servicio de Essendex funcione bien
    public static String codificaMensajeParaEnviarPorEssendex(String mensaje) {

        mensaje = mensaje.replaceAll("á", "à");
        mensaje.replaceAll("È", "É");
        mensaje = mensaje.replaceAll("í", "ì");
        mensaje = mensaje.replaceAll("Í", "Ì");
        mensaje = mensaje.replaceAll("ó", "ò");
        mensaje = mensaje.replaceAll("Ó", "Ò");
        mensaje = mensaje.replaceAll("ú", "ù");
        mensaje = mensaje.replaceAll("Ú", "Ù");

        return mensaje;
    }

	/**
	 * Converts the box to HTML without the phone's own style codes, inserts the given markup at
	 * the cursor position, renders it back with emoji images and moves the cursor to the end of
	 * the text. Uses the static chat and mContext, so it needs the screen to exist; failures are
	 * ignored.
	 */
	public static void InsertarEmoticono(String emoticono) 
	{
		try
		{
			MyImageGetter imageGetter = new MyImageGetter(mContext);
			imageGetter.tipo_imagen_mostrar = 2;
			
			int posicion_cursor = chat.getSelectionStart();
			
			String mensaje_actual = TextService.QuitarCodigosEstiloPropioTelefono(Html.toHtml(chat.getText()));
			mensaje_actual = TextService.InsertarEmoticono(mContext, mensaje_actual, emoticono, posicion_cursor);
			
			chat.setText(Html.fromHtml(mensaje_actual, imageGetter, null));
			chat.setSelection(chat.getText().length());
		}
		catch (Exception e) 
		{
	
		}	
	}

	/**
	 * Same steps as InsertarEmoticono, used for emotisono markup.
	 */
	public static void InsertarEmotisono(String cadena_emoticono) 
	{
		try
		{
			MyImageGetter imageGetter = new MyImageGetter(mContext);
			imageGetter.tipo_imagen_mostrar = 2;
			
			int posicion_cursor = chat.getSelectionStart();
			
			String mensaje_actual = TextService.QuitarCodigosEstiloPropioTelefono(Html.toHtml(chat.getText()));
			mensaje_actual = TextService.InsertarEmoticono(mContext, mensaje_actual, cadena_emoticono, posicion_cursor);
			
			chat.setText(Html.fromHtml(mensaje_actual, imageGetter, null));
			chat.setSelection(chat.getText().length());		
		}
		catch (Exception e) 
		{
	
		}		
	}

	/**
	 * Image categories insert the chosen emoji as an img tag; category 2 plays a sound instead and
	 * inserts it only for app users. position is the grid index, and column 1 of each
	 * EmojisService table holds the drawable or file name.
	 */
	public  void onItemEmoticonoEmotisonoClick(Context context, int position)
	    {
	    	//Si hemos seleccionado EMOTISONOS, no insertamos ningún texto, sino que reproducimos el audio
	        if ((IConstants.EMOTICONOS_EMOTISONOS==0)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==1)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==3)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==4)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==5)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==6)
            )
	        { 	        
	            //Emoticonos
	            String nuevoemoji = "";
	            if (IConstants.EMOTICONOS_EMOTISONOS==0) {
	                try {
	                    // History entries are drawable names; a bad position leaves the name empty
	                    // and nothing is inserted.
	                    nuevoemoji = (String) EmojisService.getHistoricoEmojis(mContext).get(position);
	                } catch (Exception e) {
	                }
	            }
	            if (IConstants.EMOTICONOS_EMOTISONOS==1) {
	                nuevoemoji = EmojisService.emoticonos_1[position][1];
	            }
	            if (IConstants.EMOTICONOS_EMOTISONOS==3) {
	                nuevoemoji = EmojisService.emoticonos_2[position][1];
	            }
	            if (IConstants.EMOTICONOS_EMOTISONOS==4) {
	                nuevoemoji = EmojisService.emoticonos_3[position][1];
	            }
	            if (IConstants.EMOTICONOS_EMOTISONOS==5) {
	                nuevoemoji = EmojisService.emoticonos_4[position][1];
	            }
	            if (IConstants.EMOTICONOS_EMOTISONOS==6) {
	                nuevoemoji = EmojisService.emoticonos_5[position][1];
	            }
	            try {
	                if ((nuevoemoji != null) && ("".equalsIgnoreCase(nuevoemoji) == false)) {
	                    InsertarEmoticono(" <img src=\"" + nuevoemoji + "\"> ");
	                    //Guardamos en el histórico los emojis que no vienen del propio histórico
	                    if (IConstants.EMOTICONOS_EMOTISONOS != 0) {
	                        EmojisService.setHistoricoEmojis(mContext, nuevoemoji);
	                    }
	                }
	            } catch (Exception e) {
	            }
	    	}
	    	else
	    	{	 
	    		//Reproducimos el sonido como AVISO
                AudioManager am = (AudioManager)context.getSystemService(Activity.AUDIO_SERVICE);
                // Only the normal ringer mode allows the sound; silent and vibrate keep it off.
                boolean permitir_emotisonos = false;
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        permitir_emotisonos = false;
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        permitir_emotisonos = true;
                        break;
                }

                if (permitir_emotisonos && (IConstants.PLAY_SOUND_CHAT == 1)) {
                    UtilsService.playSound(EmojisService.emotiSONOS[position][1], context); //Nombre de archivo en mp3
                }

                int se_puede_responder = 0;
                // The sound still plays before this check, but only app-user conversations (2)
                // receive the emotisono in the box.
                se_puede_responder = comprobarSiSePuedeResponderAlTelefono(IConstants.Conversacion_Actual, mContext);

                if (se_puede_responder==2){
                    InsertarEmotisono(" " + EmojisService.getEmotiSONO_BY_IMAGE_AND_TEXT(position)+"&nbsp;");
                } else {
                    UtilsService.mostrar_info_usuario_largo(context, "", getResources().getString(R.string.class_twinmobile_info_solo_puedes_enviar_a_usuarios_twin));
                }

	        }

	    }

	/**
	 * A long press only plays the sound of an emotisono, with no ringer or setting check; image
	 * categories do nothing.
	 */
	public  void onItemEmoticonoEmotisonoLongClick(Context context, int position)
	    {
	    	//Si hemos seleccionado EMOTISONOS, no insertamos ningún texto, sino que reproducimos el audio
	        if ((IConstants.EMOTICONOS_EMOTISONOS==0)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==1)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==3)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==4)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==5)
	        		|| (IConstants.EMOTICONOS_EMOTISONOS==6)
	        											)
	        { 	        
	            //Emoticonos
	           
	    	}
	    	else
	    	{	 
	    		//Reproducimos el sonido
	    		UtilsService.playSound(EmojisService.emotiSONOS[position][1], context); //Nombre de archivo en mp3
	        }

	    }

/**
 * Marks the tab of the current category. setBackground exists only from API 16, so older versions
 * use setBackgroundDrawable; the annotation silences the lint warning for the guarded call.
 */
@SuppressLint("NewApi") 
public void updateBotoneraEmoji()
{	
		try
		{
		ImageView mostrar_emoji_0 = (ImageView) findViewById(R.id.mostrar_emoji_0);
		ImageView mostrar_emoji_1 = (ImageView) findViewById(R.id.mostrar_emoji_1);
		ImageView mostrar_emoji_2 = (ImageView) findViewById(R.id.mostrar_emoji_2);
		
		final ImageView mostrar_emoji_3 = (ImageView) findViewById(R.id.mostrar_emoji_3);
		final ImageView mostrar_emoji_4 = (ImageView) findViewById(R.id.mostrar_emoji_4);
		ImageView mostrar_emoji_5 = (ImageView) findViewById(R.id.mostrar_emoji_5);
		final ImageView mostrar_emoji_6 = (ImageView) findViewById(R.id.mostrar_emoji_6);
		
		Drawable emoji_selected		  = (Drawable) mContext.getResources().getDrawable(R.drawable.background_emojis_selected);
		Drawable emoji_no_selected	  = (Drawable) mContext.getResources().getDrawable(R.drawable.background_emojis);

		try
		{
			PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
			final int color_app = IConstants.getCOLOR_APP(mContext);
			// Only the selected background is tinted with the app colour; a failure leaves it
			// untinted.
			emoji_selected.setColorFilter(color_app,mMode);
			
		}
		catch (Exception e) {}
		

		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 0) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_0.setBackground(emoji_selected); }else{ capa_mostrar_emoji_0.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_0.setImageResource(R.drawable.emoji_0_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_0.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_0.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_0.setImageResource(R.drawable.emoji_0);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 1) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_1.setBackground(emoji_selected); }else{ capa_mostrar_emoji_1.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_1.setImageResource(R.drawable.emoji_1_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_1.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_1.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_1.setImageResource(R.drawable.emoji_1);  
		}
		
		
		// The sound tab has no pressed image, so its icon is tinted with the app colour when
		// selected and the tint is cleared otherwise.
		if(IConstants.EMOTICONOS_EMOTISONOS == 2) 
		{ 
			try
			{ 
				if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_2.setBackground(emoji_selected); }else{ capa_mostrar_emoji_2.setBackgroundDrawable(emoji_selected); }
				PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
				mostrar_emoji_2.setImageResource(R.drawable.emoji_2);
				mostrar_emoji_2.setColorFilter(IConstants.getCOLOR_APP(mContext),mMode);
			}
			catch (Exception e) {	mostrar_emoji_2.setImageResource(R.drawable.emoji_2); }
		}
		else 
		{
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_2.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_2.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_2.clearColorFilter();
			mostrar_emoji_2.setImageResource(R.drawable.emoji_2);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 3) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_3.setBackground(emoji_selected); }else{ capa_mostrar_emoji_3.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_3.setImageResource(R.drawable.emoji_3_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_3.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_3.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_3.setImageResource(R.drawable.emoji_3);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 4) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_4.setBackground(emoji_selected); }else{ capa_mostrar_emoji_4.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_4.setImageResource(R.drawable.emoji_4_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_4.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_4.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_4.setImageResource(R.drawable.emoji_4);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 5) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_5.setBackground(emoji_selected); }else{ capa_mostrar_emoji_5.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_5.setImageResource(R.drawable.emoji_5_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_5.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_5.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_5.setImageResource(R.drawable.emoji_5);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 6) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_6.setBackground(emoji_selected); }else{ capa_mostrar_emoji_6.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_6.setImageResource(R.drawable.emoji_6_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_6.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_6.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_6.setImageResource(R.drawable.emoji_6);  
		}
		
		
		}
		catch (Exception e) {   }
	}

	/**
	 * Paints the chat background and can save the choice. identificador_imagen -1 derives the
	 * image from nueva_imagen or the default, 0 is a gallery file, 1 plain grey and 2 or more a
	 * bundled image. solo_esta 0 only shows it, 1 saves it on the current conversation and 2 makes
	 * it the default and clears the conversation's own. Returns false when loading failed.
	 */
	public static Boolean setImagenDeFondo(
    		int identificador_imagen, 
    		String nueva_imagen, 
    		int solo_esta) 
    {
    	Boolean returned = true;
    	
    	try
    	{	
    		// Nothing to do when the same background is already shown and no forced update is requested
    		if (solo_esta <= 0 && IMAGEN_FONDO_ACTUAL.equalsIgnoreCase(identificador_imagen + "" + nueva_imagen))
    		{
    			return returned;
    		}
    		
    		// The key is stored before loading, so a failed image is not retried by a later call
    		// with the same arguments unless solo_esta is above 0.
    		IMAGEN_FONDO_ACTUAL = identificador_imagen + "" + nueva_imagen;
    		
    		if (nueva_imagen == null)
    		{
    			nueva_imagen = "";
    		}
    			    		
    		long identificador_conversacion_actual = 0;
    		if (IConstants.Conversacion_Actual != null)
    		{
    			identificador_conversacion_actual = IConstants.Conversacion_Actual.getID();
    		}
    		
    		if (identificador_imagen == -1)
			{
				if (!"".equalsIgnoreCase(nueva_imagen))
				{
					try
					{
						// A number string such as "5" selects bundled image 5; a path that does
						// not parse falls to 0, the gallery case.
						identificador_imagen = new Integer(nueva_imagen);
					}
					catch (Exception e)
					{
						identificador_imagen = 0;
					}
				}
				else
				{
					// No image and no number means the default background number.
					identificador_imagen = IConstants.getDefaultImagenBackground(mContext);
				}
			}
    		
    		if (identificador_imagen == 0)
    		{
				try
    			{						
					String imagen_de_galeria = "";
					
					boolean es_imagen_por_defecto = false;
					// With no path given, the gallery default is read from the "twinsetting"
					// preferences, key IMG_BACKGROUND_SRC.
					if (nueva_imagen == null || "".equalsIgnoreCase(nueva_imagen))
					{
						SharedPreferences sharedPreferences = mContext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
						imagen_de_galeria = sharedPreferences.getString("IMG_BACKGROUND_SRC", "");
						
						es_imagen_por_defecto = true;
					}
					else
					{
						imagen_de_galeria = nueva_imagen;
					}
					
    				if (imagen_de_galeria != null && !"".equalsIgnoreCase(imagen_de_galeria))
    				{
    					File imgFile = new File(imagen_de_galeria);
	    				if (imgFile.exists()) 
	    				{ 
	    					try
	    					{
		    					Bitmap scaled = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    					
		    					ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
		    				    int rotation = 0;
		
		    				    // The rotation comes from the EXIF tag: 90, 180 and 270 map to
		    				    // those angles and any other value to 0.
		    				    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    				    switch (orientation)
		    				    {
		    				        case ExifInterface.ORIENTATION_ROTATE_270:
		    				        	rotation = 270;
		    				            break;
		    				        case ExifInterface.ORIENTATION_ROTATE_180:
		    				        	rotation = 180;
		    				            break;
		    				        case ExifInterface.ORIENTATION_ROTATE_90:
		    				        	rotation = 90;
		    				            break;
		    				        default:
		    				        	rotation = 0;
		    				            break;
		    				    }
		    				    
		    				    // Gallery images are fitted to the screen height minus 80. Before any chat
		    				    // has opened (from Settings) the screen size comes from the context.
		    				    if (screen_width == 0) { screen_width = mContext.getResources().getDisplayMetrics().widthPixels; screen_height = mContext.getResources().getDisplayMetrics().heightPixels; }
		    				    int internal_screen_height =  screen_height - 40 - 40;
						        Matrix matrix = new Matrix();
		    				    matrix.postRotate(rotation);
	
		    				    // A rotated image on a portrait screen is turned upright and
		    				    // stretched to the screen width and the height less 80 pixels; any
		    				    // other image is scaled to the screen width, with the same size
		    				    // used when that scale throws.
		    				    if (rotation > 1 && screen_height > screen_width)
		    				    {
		    				    	scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
			    					scaled = Bitmap.createScaledBitmap(scaled, screen_width, internal_screen_height, true);
		    				    }
		    				    else
		    				    {
		    				    	try
		    				    	{
		    				    		scaled = Bitmap.createScaledBitmap(scaled, screen_width, (screen_width*(scaled.getWidth()/scaled.getHeight())), true);
		    				    	}
		    				    	catch (Exception e2)
		    				    	{
		    				    		scaled = Bitmap.createScaledBitmap(scaled, screen_width, internal_screen_height, true);
		    				    	}	    				    	
		    				    }
		    				    
								BitmapDrawable d = new BitmapDrawable(mContext.getResources(), scaled);
								// Repeat tiling fills the layout when it is larger than the
								// bitmap.
								d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
								if (fondo_chat != null) fondo_chat.setBackgroundDrawable(d);
	    					}
	    					catch (Exception e) 
	    					{
	    		    			returned = false;
	    		    			
								UtilsService.mostrar_ok_usuario_largo(mContext, "", mContext.getResources().getString(R.string.general_problema_cargando_imagen));
							}
	    				}
	    				else
	    				{						
	    					// When the file no longer exists, the setting that pointed to it is
	    					// cleared: the default resets to its configured number and the stored
	    					// path empties, or the conversation's own background is emptied in the
	    					// database. The default background is then drawn instead.
	    					if (es_imagen_por_defecto)
		    				{	
		    					IConstants.setDefaultImagenBackground(mContext, IConstants.getNUM_IMAGEN_FONDO_POR_DEFECTO(mContext));
		    					
			    				SharedPreferences sharedPreferences = mContext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
			    				
								editor.putString("IMG_BACKGROUND_SRC", "");
								editor.commit();
		    				}
		    				else
		    				{
		    					TwinDB twindb = new TwinDB(mContext);
		    					twindb.updateFondochatConversacion(identificador_conversacion_actual, "");
		    				}
	
	    					setImagenDeFondo(IConstants.getDefaultImagenBackground(mContext), "", 0);
	    				}
    				}
    			}
    			catch (Exception e) 
    			{
    				returned = false;
    				
    				UtilsService.mostrar_info_usuario_largo(mContext, "", mContext.getResources().getString(R.string.general_problema_cargando_imagen));
				}
    			
    			// Saving only happens for a loaded gallery path with solo_esta 1 or 2; an
    			// UPDATE_CONVERSATION broadcast follows when a conversation row changed.
    			if (returned)
    			{
    				if (nueva_imagen != null && !"".equalsIgnoreCase(nueva_imagen) && (solo_esta == 1 || solo_esta == 2))
    				{
						if (solo_esta == 2)
						{
							// Number 0 as default means the gallery image whose path is stored
							// just below.
							IConstants.setDefaultImagenBackground(mContext, 0);
							
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							
							editor.putString("IMG_BACKGROUND_SRC", nueva_imagen);
							editor.commit();
						}

						if (identificador_conversacion_actual > 0)
	    				{	
							TwinDB twindb = new TwinDB(mContext);
							
							if (twindb.updateFondochatConversacion(identificador_conversacion_actual, ((solo_esta == 2) ? "" : nueva_imagen)) > 0)
							{
								Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
						        mContext.sendBroadcast(intent_update_conversation);
							}
	    				}
    				}
    			}
    		}
			else
    		{
    			// Without a chat on screen, for example when called from Settings, nothing is
    			// drawn but the saving below still runs.
    			if (fondo_chat == null)
    			{
    				// Sin chat en pantalla (desde Ajustes) sólo se guarda la elección
    			}
    			else if (identificador_imagen != 1)
    			{
    				int resID = 0;
    				// Bundled images are looked up by name: 7 gives "screen_07g" and 12 gives
    				// "screen_12g". A name with no drawable makes the decode fail, the catch
    				// returns false and nothing is drawn.
    				if (identificador_imagen < 10)
    				{
    					resID = mContext.getResources().getIdentifier("screen_0"+identificador_imagen+"g" , "drawable", mContext.getPackageName());
    				}
    				else
    				{
    					resID = mContext.getResources().getIdentifier("screen_"+identificador_imagen+"g" , "drawable", mContext.getPackageName());
    				}
    				
    				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resID);	
        			
    				// Portrait screens stretch the image to the screen; landscape screens rotate
    				// it by 270 degrees first, then stretch it.
    				if(screen_height > screen_width)
    				{
    					Bitmap scaled = Bitmap.createScaledBitmap(bm, screen_width, screen_height, true);
						BitmapDrawable d = new BitmapDrawable(mContext.getResources(), scaled);
						
						d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						fondo_chat.setBackgroundDrawable(d);
    				}
    				else
    				{
    					Matrix matrix = new Matrix();
    					matrix.postRotate(270);

    					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    					Bitmap scaled = Bitmap.createScaledBitmap(bm, screen_width, screen_height, true);
    					BitmapDrawable d = new BitmapDrawable(mContext.getResources(), scaled);
    					
    					d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						fondo_chat.setBackgroundDrawable(d);
    				}
    			}
    			else if (identificador_imagen == 1)
    			{    					
    				// Number 1 clears the image and paints a plain light grey, rgb 225, 225, 225.
    				fondo_chat.setBackgroundDrawable(null);
    				fondo_chat.setBackgroundColor(Color.rgb(225, 225, 225));
    			}
    			
    			// The number is saved on the conversation for solo_esta 1; solo_esta 2 saves "" so
    			// the conversation follows the new default.
    			if (identificador_conversacion_actual > 0
    					&& (solo_esta == 1 || solo_esta == 2))
				{	
    				TwinDB twindb = new TwinDB(mContext);
					String valor_codigo_recurso = "";
					if (solo_esta == 2)
					{
						valor_codigo_recurso = "";
					}
					else
					{
						valor_codigo_recurso = new Integer(identificador_imagen).toString();
					}
					
					if (twindb.updateFondochatConversacion(identificador_conversacion_actual, valor_codigo_recurso) > 0)
					{
						Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
			            mContext.sendBroadcast(intent_update_conversation);
					}

				}
    			
    			if (solo_esta == 2)
				{
					IConstants.setDefaultImagenBackground(mContext, identificador_imagen);
				}
    		}
    	}
    	catch (Exception e) 
    	{
    		returned = false;
		}
    	
    	return returned;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning true lets the menu show; its items are built each time in
    	// onPrepareOptionsMenu.
    	return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Rebuilt each time it opens so the items match the conversation: 10 profile or group, 11
		// call (individual, not the info or wall contact nor the user's own phone), 12 send a
		// contact, 1 or 2 to turn chat sound off or on, and 3 to change the background.
		menu.clear();
		
		if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() > 0)
		{
			menu.add(0, 10, 0, getResources().getString(R.string.menu_chat_ver_grupo));
		}
		else if (IConstants.Conversacion_Actual != null && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
		&& !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))
		{
			menu.add(0, 10, 0, getResources().getString(R.string.menu_chat_ver_perfil));
		}
		
		if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() == 0 
				&& !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
				&& !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
				&& !IConstants.getCurrentTelefono(TwinMobileChat.mContext).equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))
		{
			menu.add(0, 11, 0, getResources().getString(R.string.menu_chat_call_contact));
		}
		
		if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() == 0 
				&& !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
				&& !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))
		{
			menu.add(0, 12, 0, getResources().getString(R.string.menu_chat_send_contact));
		}

		if (IConstants.PLAY_SOUND_CHAT == 1)
		{
			menu.add(0, 1, 0, getResources().getString(R.string.class_twinmobile_menu_inferior_desactivar_sonido_chat));
		}
		else
		{
			menu.add(0, 2, 0, getResources().getString(R.string.class_twinmobile_menu_inferior_activar_sonido_chat));
		}
		
		menu.add(0, 3, 0, getResources().getString(R.string.class_twinmobile_menu_inferior_cambiar_fondo));
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Unknown ids return false so the framework can handle them.
		boolean returnval = true;
		
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				TwinMobileChat.this.finish();
				// Closing here uses the same back animation as onBackPressed.
				TwinMobileChat.this.overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
		        break;
			case 0:	
				break;
			case 1:	
				IConstants.PLAY_SOUND_CHAT = 0;
				break;
			case 2:	
				IConstants.PLAY_SOUND_CHAT = 1;
				break;
			case 3: 
				{
					Intent i = new Intent(mContext, SelectBackground.class);
					startActivity(i);
					break;	
				}
			case 4:
				{
					IConstants.TIPO_GRUPO_MOSTRAR = 1;
					Intent i = new Intent(mContext, MyGroups.class);
					startActivity(i);
					break;	
				}
			case 5:	
				break;
			case 6:
				{
					Intent i = new Intent(mContext, Setting.class);
					startActivity(i);
					break;	
				}
			case 7:
				{
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.menu_general_share_subject));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.menu_general_share_body));
					startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.menu_general_share_title)));
					break;
				}
			case 8:
				{
					Intent newchat = new Intent(mContext, SelectContactstwin.class);
					startActivity(newchat);
					break;
				}
			case 10:
				if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() > 0)
				{
					Intent i = new Intent(mContext, ShowContactsGroup.class);
					startActivity(i);
					break;
				}	
				else if (IConstants.Conversacion_Actual != null && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
						&& !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))
				{		
					Intent image_avatar = new Intent(mContext, ViewContactProfile.class);
					startActivity(image_avatar);
					break;	
				}
				else
				{
					break;	
				}
			case 11:	
				try
				{
					TwinDB twindb = new TwinDB(mContext);
					ContactoVo contacto = twindb.recuperaContacto(IConstants.Conversacion_Actual.getTelefono());
					if (contacto != null)
					{
						// The dial string is "+", the country prefix and the stored number;
						// ACTION_DIAL only opens the dialer with it, without calling.
						String phone = "+" + TelefonoService.getPrefijoPais(contacto.getPais()) + contacto.getTelefono();
						Intent intent = new Intent(Intent.ACTION_DIAL, 
						Uri.fromParts("tel", phone, null)); 
						startActivity(intent);
					}
				}
				catch (Exception e2)
				{
					
				}
				break;
			case 12:	
				try
				{
					Intent capture_contact_intent = new Intent(mContext, SelectContactTosend.class);
					capture_contact_intent.putExtra("mode", "1");
					startActivity(capture_contact_intent);
				}
				catch (Exception e2)
				{
					
				}
				break;
			default:
				returnval = false;
		}
		
		return returnval;
	}

	  //************************************************* CONTEXT MENU **************************************************//
	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		  // Each message row offers copy (2), delete (3) and change background (4).
		  super.onCreateContextMenu(menu, v, menuInfo);
		  menu.setHeaderIcon(android.R.drawable.ic_menu_more);
		  menu.setHeaderTitle(getResources().getString(R.string.class_twinmobile_menu_title_opciones_mensaje));
		  // group Id, item Id, Order, Title
		  menu.add(1, 2, 1, getResources().getString(R.string.class_twinmobile_menu_copiar_mensaje));
		  menu.add(1, 3, 1, getResources().getString(R.string.class_twinmobile_borrar_mensaje));
		  menu.add(1, 4, 1, getResources().getString(R.string.class_twinmobile_cambiar_imagen_fondo));

	  }

	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
		  // info.position is the row index, which is also the index in the conversation's message
		  // list because the adapter's rows follow that list.
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  switch (item.getItemId()) {
		  	  // borrar conversación //
		  	  case 1:
			             // Deletes the inbox conversation at that position when it is stored (ID
			             // not -1), then rebuilds the list and confirms when the database removed
			             // it.
			             int infopostion = info.position;
			             if (IConstants.BigNotiItems.get(infopostion).getID()!=-1){
				             // BUSCAMOS LA POSICION DEL ARRAY PINCHADO //
			            	 int posicion_conversacion = -1;
				             if (IConstants.CONVERSACIONES_USUARIO!=null)
					              for (int i=IConstants.CONVERSACIONES_USUARIO.size()-1;i>=0;i--)
						                if (IConstants.BigNotiItems.get(infopostion).getID()==IConstants.CONVERSACIONES_USUARIO.get(i).getID()){
						                	posicion_conversacion=i;
						                }
				             // BORRAR CONVERSACIÓN 
				             if (posicion_conversacion>-1){
					             TwinDB twindb = new TwinDB(mContext);
					             long resultado_borrar=twindb.borrarCONVERSACION(mContext,IConstants.CONVERSACIONES_USUARIO.get(posicion_conversacion).getID());
					             loadNotification(true);
					             if (resultado_borrar>0)
					            	 UtilsService.mostrar_ok_usuario_largo(mContext,"",getResources().getString(R.string.class_twinmobile_info_conversacion_eliminada));
				             }
			             } else
					           UtilsService.mostrar_info_usuario_largo(mContext,"",getResources().getString(R.string.class_twinmobile_error_borrando_contactos));
		           break;
		      // Copiar un mensaje de la mensajería //
		      case 2:
	        		// GET THE POSITION PINCHED IN THE LIST //  
					 infopostion = info.position;
					 // BUSCAMOS LA POSICION DEL ARRAY PINCHADO //
					 int posicion_conversacion = -1;
					 // Finds the open conversation by InBox_ID_CURRENT_CONVERSACION; a
					 // conversation not yet stored (ID -1) has no entry, so nothing is copied.
					 if ((IConstants.CONVERSACIONES_USUARIO!=null) && (IConstants.InBox_ID_CURRENT_CONVERSACION>0)) {
		                for (int i=IConstants.CONVERSACIONES_USUARIO.size()-1;i>=0;i--)
		                	if (IConstants.InBox_ID_CURRENT_CONVERSACION==IConstants.CONVERSACIONES_USUARIO.get(i).getID()){                	                
		                		posicion_conversacion=i;
		                	}
		             }
					 if (posicion_conversacion>-1){
			             try{
								Notification conversacion = IConstants.CONVERSACIONES_USUARIO.get(posicion_conversacion);
								com.norlanex.inbox.Message mensaje_actual = (com.norlanex.inbox.Message)conversacion.getMensajes().get(infopostion);
								String mensaje_a_borrar = mensaje_actual.getTexto();
								ClipboardManager ClipMan= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								if ((mensaje_a_borrar!=null)&&(!"".equalsIgnoreCase(mensaje_a_borrar))){
									// COPIANDO MENSAJE SOLO TEXTO //
									if (!TextService.CHECK_IF_IS_MESSAGE_MULTIMEDIA(mensaje_a_borrar)){									
											String texto_a_copiar = TextService.MensajeSalidaSoloTexto(TextService.REPLACE_ALL_TAGS_TWIN_MENSAJE(mensaje_a_borrar),mContext,2);
											ClipMan.setText(texto_a_copiar);
									// COPIANDO MENSAJE MULTIMEDIA //
									} else{
											// procesamos el PREVIEW del FICHERO //
											boolean fichero_preview_copiado_bien=false;
											// Multimedia messages are not copied to the clipboard;
											// their preview and file are copied back to the
											// temporary folder and the message is queued in
											// FICHEROS_MULTIMEDIA for the attachment screen.
											String fichero_preview_a_copiar = TextService.getPREVIEW_FILE_IN_MESSAGE(mensaje_a_borrar);
											if (fichero_preview_a_copiar!=null)
												fichero_preview_copiado_bien = AddFile.copyAndRestoreFileFromImagesToTemp(fichero_preview_a_copiar);
											else
												fichero_preview_copiado_bien=true;
											
											// procesamos el FICHERO //
											boolean fichero_copiado_bien=false;
											String fichero_a_copiar = TextService.getFILE_IN_MESSAGE(mensaje_a_borrar);
											if (fichero_a_copiar!=null){
												fichero_copiado_bien = AddFile.copyAndRestoreFileFromImagesToTemp(fichero_a_copiar);
												if (!fichero_copiado_bien){
													// When the file cannot be copied the message is
													// marked so its preview stands alone, for example
													// "[FILE]a.jpg[/FILE]" becomes
													// "[FILE]a.jpg[/FILE][COPIED]1[/COPIED]".
													mensaje_a_borrar = mensaje_a_borrar.replace("[/FILE]", "[/FILE][COPIED]1[/COPIED]"); // indicamos al PREVIEW que no tenga conexión con el FILE porque ha faltado.
													fichero_copiado_bien=true; // para permitir seguir.
												}
											}
											else
												fichero_copiado_bien=true;
											
											// COPIANDO.... //
											if ((fichero_preview_copiado_bien)&&(fichero_copiado_bien)){												
												com.norlanex.inbox.Message nuevo_mensaje = new com.norlanex.inbox.Message();
												nuevo_mensaje.setTexto(mensaje_a_borrar);
												String comentario = TextService.GET_TAG_IN_MESSAGE("[COMMENT]", "[/COMMENT]", mensaje_a_borrar);
												if (!"".equalsIgnoreCase(comentario))
													nuevo_mensaje.setParametrosEnvio(comentario); // marcamos el comentario
												IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
												UtilsService.mostrar_info_usuario_largo(this,"",getResources().getString(R.string.media_info_copiado_mensaje_chat_espacio_multimedia));
												ClipMan.setText(""); // después de copiar quitamos todo lo copiado.
											}else
												UtilsService.mostrar_info_usuario_largo(this,"",getResources().getString(R.string.media_info_problema_copiando_mensaje_chat_espacio_multimedia));												
									} // COPIANDO.... MENSAJE MULTIMEDIA										
								} // fin mensaje a borrar!= null							
							} catch (Exception e){}							
					 }
					 break;
		      // Borrar mensaje de la mensajería //
		      case 3:
		    	    // GET THE POSITION PINCHED IN THE LIST //  
					 infopostion = info.position;
					 // BUSCAMOS LA POSICION DEL ARRAY PINCHADO //
					  posicion_conversacion = -1;
					 if ((IConstants.CONVERSACIONES_USUARIO!=null) && (IConstants.InBox_ID_CURRENT_CONVERSACION>0)) {
		                for (int i=IConstants.CONVERSACIONES_USUARIO.size()-1;i>=0;i--)
		                	if (IConstants.InBox_ID_CURRENT_CONVERSACION==IConstants.CONVERSACIONES_USUARIO.get(i).getID()){                	                
		                		posicion_conversacion=i;
		                	}
		             }
					 if (posicion_conversacion>-1){
						 	try{
							 	Notification conversacion = IConstants.CONVERSACIONES_USUARIO.get(posicion_conversacion);
							 	// la conversación sigue con más de un mensaje (si le queda 1 es el último, borramos la conversación)
							 	if (conversacion.getMensajes().size()>1){
								 	TwinDB twindb = new TwinDB(mContext);
								 	String mensaje_a_borrar = ((com.norlanex.inbox.Message)conversacion.getMensajes().get(infopostion)).getTexto();
								 	if (twindb.borrarMENSAJE(((com.norlanex.inbox.Message)conversacion.getMensajes().get(infopostion)).getID())>0){
									 	// actualizar conversación con el último mensaje //
									 	ArrayList<com.norlanex.inbox.Message> listadomensajes = twindb.recuperaMensajesDeConversacion(conversacion.getID());
									 	if ((listadomensajes!=null)&&(listadomensajes.size()>0)){
										 	com.norlanex.inbox.Message lastmessage = listadomensajes.get(listadomensajes.size()-1);
										 	if (twindb.update_SOLO_CONVERSACION(conversacion.getID(), lastmessage)>0){
	         						          	Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION"); // actualizar conversación
	         						          	mContext.sendBroadcast(intent_update_conversation);
										 	}
									 	} // fin actualización conversación en BD
									 	// si tiene archivos Multimedia los borramos //
									 	// borrar preview //
									 	String preview_en_mensaje = TextService.getPREVIEW_FILE_IN_MESSAGE(mensaje_a_borrar);
									 	if (preview_en_mensaje!=null)
									 		AddFile.deleteFileInMessage(preview_en_mensaje);
									 	// borrar file //
									 	String file_en_mensaje = TextService.getFILE_IN_MESSAGE(mensaje_a_borrar);
									 	AddFile.deleteFileInMessage(file_en_mensaje);
								 	}
							 	} else { // sólo era un mensaje y lo borramos //
							 		TwinDB twindb = new TwinDB(mContext);
							 		twindb.borrarCONVERSACION(mContext,conversacion.getID()); 
							 		loadNotification(true);
							 	}
						 	} catch (Exception e){}
					 }
		    	    break;
	        // Configurar el fondo de la conversación //
		    case 4:
		        // Opens the background picker, the same screen as menu item 3.
		        Intent i = new Intent(mContext,SelectBackground.class);
		        startActivity(i);
		        break;
		   } // fin switch
		   return true;
	  } //fin submenu contextual

	//Mostramos las opciones del Menú
    private void showSettingChatPopup(final Activity context, Point p) {
    	final int OFFSET_X = 0;
        final int OFFSET_Y = (int)IConstants.convertDpToPixel(47, mContext);
    	//Inflamos el popup por código
        LayoutInflater layoutInflater = 
                (LayoutInflater)context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
          View layout = layoutInflater.inflate(R.layout.menu_chat, null);
          menuPopupChat = new PopupWindow(context);
          menuPopupChat.setContentView(layout);
          menuPopupChat.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
          menuPopupChat.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
          menuPopupChat.setFocusable(true);
          // The background is an empty drawable, so the popup draws only its own layout.
          menuPopupChat.setBackgroundDrawable(new BitmapDrawable(null,"")); //Sin background personalizado
          
          menuPopupChat.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);
          
        LinearLayout newmenuchat_change_background = (LinearLayout) layout.findViewById(R.id.newmenuchat_change_background);
        newmenuchat_change_background.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Cerramos el popup
                if (menuPopupChat.isShowing()) {
                    menuPopupChat.dismiss();
                }

                Intent i = new Intent(v.getContext(), SelectBackground.class);
                startActivity(i);
            }
        });


        final ImageView newmenuchat_change_sound_image = (ImageView) layout.findViewById(R.id.newmenuchat_change_sound_image);
        final TextView newmenuchat_change_sound_text = (TextView) layout.findViewById(R.id.newmenuchat_change_sound_text);

        // The icon and label show the action a tap will take, not the current state.
        if (IConstants.PLAY_SOUND_CHAT == 1) {
            newmenuchat_change_sound_image.setImageResource(R.drawable.my_ic_action_volume_off);
            newmenuchat_change_sound_text.setText(R.string.menu_chat_desactive_sound);
        } else {
            newmenuchat_change_sound_image.setImageResource(R.drawable.my_ic_action_volume_on);
            newmenuchat_change_sound_text.setText(R.string.menu_chat_active_sound);
        }
        LinearLayout newmenuchat_change_sound = (LinearLayout) layout.findViewById(R.id.newmenuchat_change_sound);

        newmenuchat_change_sound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Cambiamos el texto
                if (IConstants.PLAY_SOUND_CHAT == 1) {
                    //Cambiamos a no reproducir
                    IConstants.PLAY_SOUND_CHAT = 0;
                    newmenuchat_change_sound_image.setImageResource(R.drawable.my_ic_action_volume_on);
                    newmenuchat_change_sound_text.setText(R.string.menu_chat_active_sound);

                } else {

                    //Cambiamos a reproducir
                    IConstants.PLAY_SOUND_CHAT = 1;
                    newmenuchat_change_sound_image.setImageResource(R.drawable.my_ic_action_volume_off);
                    newmenuchat_change_sound_text.setText(R.string.menu_chat_desactive_sound);
                }

                //Cerramos el popup
                if (menuPopupChat.isShowing()) {
                    menuPopupChat.dismiss();
                }
            }
        });
          
        final LinearLayout linea_newmenuchat_send_contact = (LinearLayout)layout.findViewById(R.id.linea_newmenuchat_send_contact);
        final LinearLayout newmenuchat_send_contact = (LinearLayout)layout.findViewById(R.id.newmenuchat_send_contact);

		// In effect the item is shown when a conversation is open and it is not the info contact.
		if ((IConstants.Conversacion_Actual != null) && ((IConstants.Conversacion_Actual == null) || (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) == false)))
  		{
	        newmenuchat_send_contact.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {            
  		        // Only app-user conversations may send a contact card.
  		        if (IConstants.USUARIO_ACTUAL_ES_TWINMOBILE==1){                    
	            	Intent capture_contact_intent = new Intent(mContext, SelectContactTosend.class);
	            	capture_contact_intent.putExtra("mode", "1");
	            	startActivity(capture_contact_intent);
	            	//Cerramos el popup 
                    if (menuPopupChat.isShowing()) {
                        menuPopupChat.dismiss();
                    }
	            } else {
                    UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources().getString(R.string.media_info_solo_disponible_para_otros_usuarios_twin));
	            }
	            }
	        });
  		} else {
  		  //No mostramos el botón, según el tipo de chat
  			linea_newmenuchat_send_contact.setVisibility(View.GONE);
        	newmenuchat_send_contact.setVisibility(View.GONE);
  		}	
		
        final LinearLayout linea_newmenuchat_call_contact = (LinearLayout)layout.findViewById(R.id.linea_newmenuchat_call_contact);
        final LinearLayout newmenuchat_call_contact = (LinearLayout)layout.findViewById(R.id.newmenuchat_call_contact);
        
          // In effect the call item is shown for an open individual conversation that is not the
          // info or wall contact.
          if ((IConstants.Conversacion_Actual != null) && ((IConstants.Conversacion_Actual == null) || ((IConstants.Conversacion_Actual.getIdgrupo()==0) && (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) == false) && (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) == false))))
  		{
	        newmenuchat_call_contact.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		            TwinDB twindb = new TwinDB(mContext);
		            ContactoVo contacto = twindb.recuperaContacto(IConstants.Conversacion_Actual.getTelefono());
		            if (contacto != null) {
		    			String phone = "+" + TelefonoService.getPrefijoPais(contacto.getPais()) + contacto.getTelefono();
		    			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
		    			startActivity(intent);
		            }

                    //Cerramos el popup
                    if (menuPopupChat.isShowing()) {
                        menuPopupChat.dismiss();
                    }
	            }
	        });
  		} else {
  			linea_newmenuchat_call_contact.setVisibility(View.GONE);
        	newmenuchat_call_contact.setVisibility(View.GONE);
  		}

    }

    /**
     * Needs creditos_disponibles bound by onCreate; the credit count sits between two translated
     * parts of the sentence.
     */
    public static void actualizar_texto_créditos_disponibles(){
    	creditos_disponibles.setText(Html.fromHtml(mContext.getResources().getString(R.string.class_twinmobile_info_creditos_disponibles_1) + IConstants.getCreditosDisponibles(mContext) + " " + mContext.getResources().getString(R.string.class_twinmobile_info_creditos_disponibles_2)));        
    }   

    /**
     * Counts wall contacts whose flag is above -1; for example 5 contacts with 2 disabled (-1)
     * show 3.
     */
    public static void actualiza_num_contactos_twinwall() {
        try {
            TwinDB twindb = new TwinDB(mContext);
            ArrayList<ContactoVo> contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(mContext));
            int numcontactos = 0;
            int num_disponibles=0;
            for (numcontactos=0;numcontactos<contactos_twinwall.size();numcontactos++) {
                if (contactos_twinwall.get(numcontactos).getIsEnabledToTwinWall() > -1) {
                    num_disponibles++;
                }
            }
            usuarios_twinwall_disponibles.setText(Html.fromHtml("<b>" + mContext.getResources().getString(R.string.twinwall_info_usuarios_disponibles_1) + " " + num_disponibles + " " + mContext.getResources().getString(R.string.twinwall_info_usuarios_disponibles_2) + "</b>"));
        }catch (Exception e) {}
    }

	/**
	 * Hides the ad area, then, when ads are allowed, asks UtilsService for the placement flags 2,
	 * 3, 8 and 9 and requests the first banner. The area becomes visible again only when a banner
	 * loads.
	 */
	public void SuperIniciaPublicidadAdmob(){

        areaAdmobChat.setVisibility(View.GONE);

        if (IConstants.getMOSTRAR_PUBLI(mContext)) {
            int mostrar_admob_1 = 0;
            int mostrar_admob_2 = 0;
            int mostrar_madvertise_1 = 0;
            int mostrar_madvertise_2 = 0;
            int mostrar_mobfox_1 = 0;
            int mostrar_mobfox_2 = 0;
            mostrar_admob_1 = UtilsService.Mostrar_Admob_Inbox(2, this);
            mostrar_admob_2 = UtilsService.Mostrar_Admob_Inbox(3, this);//GENERAL

            mostrar_mobfox_1 = UtilsService.Mostrar_Admob_Inbox(8, this);
            mostrar_mobfox_2 = UtilsService.Mostrar_Admob_Inbox(9, this);//GENERAL

            YA_MOSTRADA_PUBLICIDAD = false;//Para que deje mostar varias veces
            IniciaPublicidadAdmob(mostrar_mobfox_1, mostrar_mobfox_2, mostrar_madvertise_1, mostrar_madvertise_2, mostrar_admob_1, mostrar_admob_2);

        } else {
            //No mostramos publicidad
        }

    }

    /**
     * Each request counts one ad cycle. Only in_mostrar_admob_2 decides: above 0 loads the first
     * banner, otherwise the visible area is hidden.
     */
    public void IniciaPublicidadAdmob(int in_mostrar_mobfox_1, int in_mostrar_mobfox_2, int in_mostrar_madvertise_1, int in_mostrar_madvertise_2, int in_mostrar_admob_1, int in_mostrar_admob_2) {

        FLAG_CICLOS_PUBLICIDAD++;

        try {
            if (in_mostrar_admob_2 > 0) {

                AdRequest request = new AdRequest.Builder().build();
                adViewChat.loadAd(request);

            } else {
                //Ocultamos toda la publi, cuando no haya reproducido ninguna
                if ((areaAdmobChat.getVisibility() == View.VISIBLE)) {
                    areaAdmobChat.setVisibility(View.GONE);
                }
            }
        } catch (Exception mex) {

        }
    }

	/**
	 * Same steps as SuperIniciaPublicidadAdmob, ending in a request for the second banner.
	 */
	public void SuperIniciaPublicidadAdmob2(){

        areaAdmobChat.setVisibility(View.GONE);

        if (IConstants.getMOSTRAR_PUBLI(mContext)) {
            int mostrar_admob_1 = 0;
            int mostrar_admob_2 = 0;
            int mostrar_madvertise_1 = 0;
            int mostrar_madvertise_2 = 0;
            int mostrar_mobfox_1 = 0;
            int mostrar_mobfox_2 = 0;
            mostrar_admob_1 = UtilsService.Mostrar_Admob_Inbox(2, this);
            mostrar_admob_2 = UtilsService.Mostrar_Admob_Inbox(3, this);//GENERAL

            mostrar_mobfox_1 = UtilsService.Mostrar_Admob_Inbox(8, this);
            mostrar_mobfox_2 = UtilsService.Mostrar_Admob_Inbox(9, this);//GENERAL

            YA_MOSTRADA_PUBLICIDAD = false;//Para que deje mostar varias veces
            IniciaPublicidadAdmob2(mostrar_mobfox_1, mostrar_mobfox_2, mostrar_madvertise_1, mostrar_madvertise_2, mostrar_admob_1, mostrar_admob_2);

        } else {
            //No mostramos publicidad
        }

    }

    /**
     * Same rule as IniciaPublicidadAdmob, loading the second banner.
     */
    public void IniciaPublicidadAdmob2(int in_mostrar_mobfox_1, int in_mostrar_mobfox_2, int in_mostrar_madvertise_1, int in_mostrar_madvertise_2, int in_mostrar_admob_1, int in_mostrar_admob_2) {

        FLAG_CICLOS_PUBLICIDAD++;

        try {
            if (in_mostrar_admob_2 > 0) {

                AdRequest request = new AdRequest.Builder().build();
                adViewChat2.loadAd(request);

            } else {
                //Ocultamos toda la publi, cuando no haya reproducido ninguna
                if ((areaAdmobChat.getVisibility() == View.VISIBLE)) {
                    areaAdmobChat.setVisibility(View.GONE);
                }
            }
        } catch (Exception mex) {

        }
    }

	/**
	 * Also hides the inbox screen's ad area through TwinMobile's static field; failures are
	 * ignored.
	 */
	public static void ocultar_toda_publi() {
		try {
			areaAdmobChat.setVisibility(View.GONE);
            TwinMobile.areaAdmobList.setVisibility(View.GONE);
		} catch (Exception mex) {
		}
	}

    /**
     * After an ad tap, with a network connection, it warns when ads are not yet allowed, hides all
     * ads and reports the click on a worker thread; a successful report stores the ad setting as
     * the new permission.
     */
    public void ADMOB_onLeaveApplication() {
        if (UtilsService.CheckInternetConnection(mContext)) {
            if (IConstants.getPermisoMostrarPublicidad(mContext) == false )
            {
                UtilsService.mostrar_info_usuario_largo(mContext, "", mContext.getResources().getString(R.string.class_twinmobile_info_creditos_no_permitidos));
            }
            ocultar_toda_publi();
            Thread accionThread = new Thread(new Runnable() {
                public void run() {
                    int identificador_pulsado = 3;
                    // For example, this builds "&currentpermission=1" when the stored permission
                    // is true when the thread runs.
                    String permiso_actual = "&currentpermission=";

                    if (IConstants.getPermisoMostrarPublicidad(mContext) == true) {
                        permiso_actual += "1";
                    } else {
                        permiso_actual += "0";
                    }
                    //Hacemos el click de pulsación de publi
                    IConstants.GENERAL_MESSAGE_TO_SHOW = "";
                    // The report uses a query such as "?cmd=clickpubli&from=3&cfg=" plus the ad
                    // setting and the permission part built above.
                    UserVo user = UserService.loginToIxsaVio(mContext, true, null, IConstants.getUserApp(getApplicationContext()), IConstants.getPasswordApp(getApplicationContext()), "?cmd=clickpubli&from=" + identificador_pulsado + "&cfg=" + IConstants.getPublicidadAdmob(mContext) + permiso_actual);
                    if (user != null) {
                        IConstants.setPermisoMostrarPublicidad(mContext, IConstants.getPublicidadAdmob(mContext));

                        //Mostramos que tenemos creditos
                        Message msg = new Message();
                        msg.arg1 = 2001; //Modificamos los créditos disponibles
                        handler.sendMessage(msg);

                    }
                }
            });
            accionThread.start();
        }
    }

    /**
     * A loaded banner resets the cycle count to 1 and shows the area when either general placement
     * flag, 3 or 9, is above 0.
     */
    public void ADMOB_onReceiveAd() {
        FLAG_CICLOS_PUBLICIDAD = 1;
        YA_MOSTRADA_PUBLICIDAD = true;
        try {
            if (areaAdmobChat.getVisibility() != View.VISIBLE) {
                int mostrar_admob_2 = 0;
                mostrar_admob_2 = UtilsService.Mostrar_Admob_Inbox(3, this);//GENERAL
                if ((mostrar_admob_2 > 0) || (UtilsService.Mostrar_Admob_Inbox(9, this) > 0)) {
                    areaAdmobChat.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception mex) {

        }
    }

    public void onFailedToReceiveAd() {
    }

    public void refreshAdmob() {

    }

	/**
	 * Starts the recognizer. It is created once and reused, with this activity as listener; the
	 * views and the animation (a 360 degree turn every 5000 ms, repeating) are bound the first
	 * time. The intent asks for free-form speech and a single result; any failure is ignored.
	 */
	private void listen() 
	{
		try
		{
		
			
		if(speech == null)
		{
			// createSpeechRecognizer must run on the main thread, which the click listeners that
			// call listen guarantee.
			speech = SpeechRecognizer.createSpeechRecognizer(this);
	        speech.setRecognitionListener(this);
		}
		
        
        errores_voice_to_text 					= (TextView) findViewById(R.id.errores_voice_to_text);
        Typeface ttf_title_bold_type_to_text   = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
		errores_voice_to_text.setTypeface(ttf_title_bold_type_to_text);
		
        circle_animated 						= (MyCircleProgress) findViewById(R.id.circleProgress);
        circle_solid_voice 						= (MyCircleSolid) findViewById(R.id.circleSolidVoice);
        ImageView icono_record_button			= (ImageView) findViewById(R.id.grabar_sonido);
        
        icono_record_button.setColorFilter(Color.WHITE);
        
        if(animation == null) 
  	  	{
        	animation = new MyCircleAnimation(circle_animated, 360);
  	  		animation.setInterpolator(new LinearInterpolator());
  	  		animation.setDuration(5000);
  	  		animation.setRepeatCount(Animation.INFINITE);
  	  		}
        
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // "calling_package" is the value of RecognizerIntent.EXTRA_CALLING_PACKAGE, naming this
        // app to the recognition service.
        recognizerIntent.putExtra("calling_package", this.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
   
       
       speech.startListening(recognizerIntent);

	
		} catch (Exception e) { 
			}
		
	}							

	/**
	 * true paints the active colours, starts the turning ring and shows the speak prompt; false
	 * paints the inactive colours, stops and hides the ring and shows the other prompt.
	 */
	private void activaBotonMicro(boolean estado)
	{
		try
		{
			 if(estado)
		      {
				 isActivated = true;
				 circle_solid_pral.setCircleColor(-11684180);
				 circle_solid_voice.setCircleColor(-3415326);
			 
			    circle_animated.startAnimation(animation);
			    circle_animated.setVisibility(View.VISIBLE);
			    errores_voice_to_text.setText(R.string.voice_to_text_mensaje_habla_ahora);
		      }
		      else
		      {
		    	 isActivated = false;
		    	 circle_solid_pral.setCircleColor(-1118482);
		    	 circle_solid_voice.setCircleColor(-2630175);
		        circle_animated.setVisibility(View.GONE);
		        circle_animated.clearAnimation();
		        errores_voice_to_text.setText(R.string.voice_to_text_mensaje_toca_para_detener);
		      }
			
		}
		catch (Exception e) {}
	}

	@Override
	public void onBeginningOfSpeech() {
		isActivated=true;

		// Keeps the look active once the user starts speaking.
		activaBotonMicro(true);

	}

	@Override
	public void onBufferReceived(byte[] buffer) { }

	@Override
	public void onEndOfSpeech() {
		// The look turns inactive when speech ends; the text arrives later in onResults.
		isActivated = false; 	activaBotonMicro(false);
	}

	@Override
	public void onError(int errorCode) 
	{	
		// A no-match error leaves the look as it is; every other error resets it and shows the
		// error text.
		if (errorCode != SpeechRecognizer.ERROR_NO_MATCH)
		{
			isActivated = false;
			activaBotonMicro(false);
			String errorMessage = OpcionesConversacionVoicetotext.getErrorText(errorCode,mContext);
		    errores_voice_to_text.setText(errorMessage);
		}
	}

	@Override
	public void onEvent(int arg0, Bundle arg1) {}

	@Override
	public void onPartialResults(Bundle arg0) {}

	@Override
	public void onReadyForSpeech(Bundle arg0) {
		
	}

	@Override
	public void onResults(Bundle results)
	{ 
		
		// Only the first match is used, so ["hello world", "hello word"] gives "hello world".
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		String text = "";
		
		// Only the first recognition result is used
		int num_resultados = 0;
		for (String result : matches) 
		{
			if(num_resultados < 1)
			{
				text += result;
				num_resultados++;
			}
		} 
	
		
		String current_text = chat.getText().toString();
		if(current_text == null) { current_text = ""; }
		// A space separates new speech from existing text, so "buy" and "milk" give "buy milk".
		if(current_text.length() >= 1) { current_text += " "; }
		
		
		// Setting the text runs the text watcher, which shows the send button; the cursor goes to
		// the end.
		chat.setText(current_text+text); 
		chat.setSelection(chat.getText().length());
		}

	@Override
	public void onRmsChanged(float rmsdB) {
		
		  // Scales the level against 65: rmsdB 13 gives 20, and -2 gives -3 because the cast
		  // truncates toward zero.
		  float medium_max = 65;
		  int valor_adicional = (int) ((rmsdB/medium_max)*100);
		  try {  circle_solid_voice.setExtraBorder(valor_adicional);   } catch (Exception e) {}
	}

    // MESSAGE ADAPTER CHAT
    class miAdapterChat extends BaseAdapter {

        private LayoutInflater mInflater;

	    public miAdapterChat(Context context)
	    {
	      mInflater = LayoutInflater.from(context);

	    }

	    

	    @Override
	    public void notifyDataSetChanged() 
	    {
	        super.notifyDataSetChanged();
	    }

        /**
         * Resolves name inside the given folder of external storage and returns it only when its
         * canonical path stays inside that folder; for example "../tmp/a.jpg" gives null. The
         * trailing separator keeps a folder such as "twin/images2" from passing as "twin/images".
         */
        static File ficheroEnCarpeta(String carpeta, String nombre) {
            File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + carpeta);
            File fichero = new File(base.getAbsolutePath() + "/" + nombre);
            try {
                String rutaBase = base.getCanonicalPath() + File.separator;
                if (fichero.getCanonicalPath().startsWith(rutaBase)) {
                    return fichero;
                }
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {

                com.norlanex.inbox.Message mesage = (com.norlanex.inbox.Message) IConstants.Conversacion_Actual.getMensajes().get(position);
                String texto_filtrado = mesage.getTexto();

                // Types follow the cases below: 0 text, 1 and 2 image, 3 video, 4 audio, 44
                // emotisono, 5 file, 6 location, 7 post, 8 contact.
                int TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(texto_filtrado);
                String message_contain_image = TextService.getIMAGE_IN_MESSAGE(texto_filtrado, TYPE_OF_MESSAGE);
                boolean message_is_infotwin = false;
                boolean message_is_twinwall = false;
                // Info messages are marked by a resource string and rewritten by ReplaceINFO_TWIN;
                // messages from the wall phone also use the info layout unless they are wall
                // posts.
                if (texto_filtrado.indexOf(getResources().getString(R.string.class_IConstants_INFO_TWIN)) > -1) {
                    message_is_infotwin = true;
                    try {
                        texto_filtrado = TextService.ReplaceINFO_TWIN(texto_filtrado, mContext);
                    } catch (Exception e) {
                    }
                } else {

                    // compruebo si el mensaje es de twinwall
                    if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(mesage
                            .getTelefono())) {
                        message_is_infotwin = true;
                    }

                    if (TextService.CHECK_IF_TWINWALL_MESSAGE(texto_filtrado)) {
                        message_is_twinwall = true;
                    }
                }

                // Text shorter than 50 characters uses the short bubble layouts.
                int longitud_message_short = 50;
                if (message_is_infotwin || message_is_twinwall) {
                    if (message_is_twinwall) {
                        convertView = mInflater.inflate(R.layout.messagechat_twinwall, null);

                        ImageView icono_twinwall = (ImageView)convertView
                                .findViewById(R.id.icono_twinwall);

                        // recupero el propietario del mensaje
                        String telefono_usuario_twinwall = null;
                        // InOut 1 and 10 are treated as received from someone else; any other
                        // value as the user's own message.
                        if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {
                            telefono_usuario_twinwall = mesage.getTelefono();
                        } else {
                            telefono_usuario_twinwall = IConstants
                                    .getCurrentTelefono(mContext);
                        }

                        ContactoVo contacto = UserService.getContacto(mContext,
                                telefono_usuario_twinwall);
                        TextView twinwallinfo = (TextView)convertView
                                .findViewById(R.id.twinwallinfo);

                        if (contacto != null) {
                            if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {

                                twinwallinfo.setText(contacto.getNombre()
                                        + " "
                                        + getResources()
                                        .getString(
                                                R.string.twinwall_otro_usuario_ha_publicado));
                            } else {
                                int numero_usuarios_en_mensaje_twinwall = TextService.GET_NUMBER_OF_USERS_TWINWALL_MESSAGE(texto_filtrado);
                                if (numero_usuarios_en_mensaje_twinwall == 0) {
                                    twinwallinfo
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.twinwall_has_publicado));
                                } else {
                                    twinwallinfo
                                            .setText(Html
                                                    .fromHtml(getResources()
                                                            .getString(
                                                                    R.string.twinwall_has_publicado_con_n_usuarios)
                                                            + " <u><b>"
                                                            + numero_usuarios_en_mensaje_twinwall
                                                            + " "
                                                            + getResources()
                                                            .getString(
                                                                    R.string.twinwall_info_usuarios_disponibles_2)
                                                            + "</b></u>"));
                                }
                            }

                            // Enabled wall contacts (flag 0 or above) show their photo or the
                            // tinted wall icon; disabled ones show the off icon.
                            if (contacto.getIsEnabledToTwinWall() >= 0
                                    && contacto.getFoto(
                                    convertView.getContext(),
                                    IConstants.ROUNDED_CORNER) != null) {
                                icono_twinwall.setImageBitmap(UserService
                                        .getRoundedCornerBitmap(contacto
                                                .getFoto(mContext,
                                                        IConstants.ROUNDED_CORNER),
                                                0));
                            } else {
                                if (contacto.getIsEnabledToTwinWall() >= 0) {

                                    Bitmap icontwinwall = UtilsService
                                            .getImageWithCOLOR_BACKGROUND(
                                                    mContext,
                                                    R.drawable.twinwall,
                                                    IConstants
                                                            .getCOLOR_APP(mContext));

                                    icono_twinwall.setImageBitmap(icontwinwall);
                                } else {
                                    icono_twinwall
                                            .setImageBitmap(UserService
                                                    .getRoundedCornerBitmap(
                                                            BitmapFactory
                                                                    .decodeResource(
                                                                            convertView
                                                                                    .getContext()
                                                                                    .getResources(),
                                                                            R.drawable.twinwall_off),
                                                            IConstants.ROUNDED_CORNER));
                                }
                            }
                        } else {

                            if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {

                                twinwallinfo.setText(mesage.getNombre()
                                        + " "
                                        + getResources()
                                        .getString(
                                                R.string.twinwall_otro_usuario_ha_publicado));

                            } else {
                                int numero_usuarios_en_mensaje_twinwall = TextService.GET_NUMBER_OF_USERS_TWINWALL_MESSAGE(texto_filtrado);
                                if (numero_usuarios_en_mensaje_twinwall == 0) {
                                    twinwallinfo
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.twinwall_has_publicado));
                                } else {
                                    twinwallinfo
                                            .setText(Html
                                                    .fromHtml(getResources()
                                                            .getString(
                                                                    R.string.twinwall_has_publicado_con_n_usuarios)
                                                            + " <u><b>"
                                                            + numero_usuarios_en_mensaje_twinwall
                                                            + " "
                                                            + getResources()
                                                            .getString(
                                                                    R.string.twinwall_info_usuarios_disponibles_2)
                                                            + "</b></u>"));
                                }
                            }

                            Bitmap icontwinwall = UtilsService
                                    .getImageWithCOLOR_BACKGROUND(
                                            mContext,
                                            R.drawable.twinwall,
                                            IConstants.getCOLOR_APP(mContext));

                            icono_twinwall.setImageBitmap(icontwinwall);
                        }

                        // compruebo si es una imagen o video
                        if (TextService
                                .CHECK_IF_IS_IMAGE_OR_MULTIMEDIA(texto_filtrado)) {
                            TextView mensaje = (TextView)convertView
                                    .findViewById(R.id.mensaje);
                            mensaje.setGravity(Gravity.CENTER);
                        }

                        FrameLayout mylayout = (FrameLayout)convertView
                                .findViewById(R.id.configurar_twinwall_0);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mylayout
                                .getLayoutParams();
                        // Consecutive wall posts are drawn together with negative margins: 1 uses
                        // 3 dp above and -8 dp below, 2 uses -10 dp on both sides and hides the
                        // settings control, and 3 uses -10 dp above and 0 below.
                        if (mesage.getFlagMostrarComoContinuo() > 0) {
                            int margen_1 = IConstants.convertDpToPixel(2,
                                    mContext);
                            int margen_2 = IConstants.convertDpToPixel(-8,
                                    mContext);
                            int margen_3 = IConstants.convertDpToPixel(-10,
                                    mContext);
                            int margen_4 = IConstants.convertDpToPixel(3,
                                    mContext);

                            if (mesage.getFlagMostrarComoContinuo() == 1) {

                                params.setMargins(margen_1, margen_4, margen_1,
                                        margen_2);
                            }

                            if (mesage.getFlagMostrarComoContinuo() == 2) {

                                // ocultamos control configuracion
                                RelativeLayout control_configuracion_twinwall = (RelativeLayout)convertView
                                        .findViewById(R.id.configurar_twinwall);
                                control_configuracion_twinwall
                                        .setVisibility(View.GONE);

                                params.setMargins(margen_1, margen_3, margen_1,
                                        margen_3);
                            }

                            if (mesage.getFlagMostrarComoContinuo() == 3) {

                                // ocultamos control configuracion
                                RelativeLayout control_configuracion_twinwall = (RelativeLayout)convertView
                                        .findViewById(R.id.configurar_twinwall);
                                control_configuracion_twinwall
                                        .setVisibility(View.GONE);

                                params.setMargins(margen_1, margen_3, margen_1,
                                        0);
                            }

                            mylayout.setLayoutParams(params);
                        }

                        // AQUI SACAREMOS EL TEXTO COMBINIADO PARA TWINWALL
                        texto_filtrado = TextService
                                .REPLACE_TAGS_TWINWALL(TextService
                                        .getFILTERED_TEXT_IN_MESSAGE(
                                                texto_filtrado,
                                                TYPE_OF_MESSAGE));
                    } else {
                        convertView = mInflater.inflate(
                                R.layout.messagechet_info, null);

                        if (texto_filtrado.length() < longitud_message_short) {
                            TextView mensaje = (TextView)convertView
                                    .findViewById(R.id.mensaje);
                            mensaje.setGravity(Gravity.CENTER);
                        }
                    }

                } else {

                    // Outgoing messages (InOut 2) choose image, file, emotisono, short or long
                    // layouts; grey spans are turned white to read on the coloured bubble, which
                    // takes the chat bubble colour.
                    if (mesage.getInOut() == 2) {

                        if (message_contain_image == null) {

                            // compruebo si tiene tags, para saber si tengo que
                            // mostrar la imagen general
                            if (TYPE_OF_MESSAGE >= 1) {
                                if (TYPE_OF_MESSAGE == 44) {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_file_emotisono,
                                            null);
                                } else {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_file, null);
                                }
                            } else {
                                if (texto_filtrado.length() < longitud_message_short) {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_short, null);
                                } else {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout, null);
                                }
                            }

                            if (texto_filtrado != null) {
                                texto_filtrado = texto_filtrado
                                        .replaceAll(
                                                "<span style=\"color:#888888;\">",
                                                "<span style=\"color:#FFFFFF;\">");
                            }


                            GradientDrawable background = (GradientDrawable) convertView.findViewById(R.id.fondo_bubble)
                                    .getBackground();
                            background.setColor(IConstants.getCOLOR_APP_BUBBLE_CHAT(mContext));


                        } else {
                            convertView = mInflater.inflate(
                                    R.layout.messagechatout_image, null);

                            if (texto_filtrado != null) {
                                texto_filtrado = texto_filtrado
                                        .replaceAll(
                                                "<span style=\"color:#888888;\">",
                                                "<span style=\"color:#FFFFFF;\">");
                            }


                            GradientDrawable background = (GradientDrawable) convertView.findViewById(R.id.fondo_bubble)
                                    .getBackground();
                            background.setColor(IConstants.getCOLOR_APP_BUBBLE_CHAT(mContext));

                        }

                    } else {
                        // Messages from the info contact or in a group use the group layouts, with
                        // the sender's name and avatar.
                        if (IConstants.TELEFONO_INFO_IXSAVIO
                                .equalsIgnoreCase(mesage.getTelefono())
                                || mesage.getIdgrupo() > 0) {

                            if (message_contain_image == null) {
                                // compruebo si tiene tags, para saber si tengo
                                // que mostrar la imagen general
                                if (TYPE_OF_MESSAGE >= 1) {
                                    if (TYPE_OF_MESSAGE == 44) {
                                        convertView = mInflater
                                                .inflate(
                                                        R.layout.messagechatin_group_file_emotisono,
                                                        null);
                                    } else {
                                        convertView = mInflater.inflate(
                                                R.layout.messagechatin_group_file,
                                                null);
                                    }
                                } else {
                                    if (texto_filtrado.length() < longitud_message_short) {
                                        convertView = mInflater
                                                .inflate(
                                                        R.layout.messagechatin_group_short,
                                                        null);
                                    } else {
                                        convertView = mInflater.inflate(
                                                R.layout.messagechatin_group,
                                                null);
                                    }
                                }
                            } else {
                                convertView = mInflater.inflate(
                                        R.layout.messagechatin_group_image,
                                        null);
                            }

                            // recupero el contacto del grupo
                            ContactoVo contacto = UserService.getContacto(
                                    mContext, mesage.getTelefono());
                            TextView nombreusuario = (TextView)convertView
                                    .findViewById(R.id.nombreusuario);
                            if (contacto != null) {
                                nombreusuario
                                        .setText(contacto.getNombreConPais());

                                ImageView icono_contacto_grupo = (ImageView)convertView
                                        .findViewById(R.id.icono_contacto_grupo);
                                if (contacto.getFoto(convertView.getContext(),
                                        IConstants.ROUNDED_CORNER) != null) {
                                    icono_contacto_grupo
                                            .setImageBitmap(UserService
                                                    .getRoundedCornerBitmap(
                                                            contacto.getFoto(
                                                                    mContext,
                                                                    IConstants.ROUNDED_CORNER),
                                                            0));
                                } else {
                                    icono_contacto_grupo
                                            .setImageBitmap(UserService
                                                    .getRoundedCornerBitmap(
                                                            BitmapFactory
                                                                    .decodeResource(
                                                                            convertView
                                                                                    .getContext()
                                                                                    .getResources(),
                                                                            R.drawable.icono_contacto),
                                                            IConstants.ROUNDED_CORNER));
                                }

                            } else {
                                // AQUI TENEMOS QUE MOSTRAR EL NOMBRE DEL
                                // CONTACTO
                                ImageView icono_contacto_grupo = (ImageView)convertView
                                        .findViewById(R.id.icono_contacto_grupo);
                                if (mesage.getNombre() != null) {
                                    nombreusuario.setText(mesage.getNombre());
                                }

                                icono_contacto_grupo
                                        .setImageBitmap(UserService
                                                .getRoundedCornerBitmap(
                                                        BitmapFactory
                                                                .decodeResource(
                                                                        convertView
                                                                                .getContext()
                                                                                .getResources(),
                                                                        R.drawable.icono_contacto),
                                                        IConstants.ROUNDED_CORNER));
                            }

                        } else {

                            // Individual received messages (1 or 10) use the incoming layouts; any
                            // other value uses the outgoing ones with the same recolouring.
                            if (mesage.getInOut() == 1
                                    || mesage.getInOut() == 10) {
                                if (message_contain_image == null) {
                                    // compruebo si tiene tags, para saber si
                                    // tengo que mostrar la imagen general
                                    if (TYPE_OF_MESSAGE >= 1) {
                                        if (TYPE_OF_MESSAGE == 44) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatin_file_emotisono,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatin_file,
                                                    null);
                                        }
                                    } else {
                                        if (texto_filtrado.length() < longitud_message_short) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatin_short,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatin,
                                                    null);
                                        }
                                    }

                                } else {

                                    convertView = mInflater.inflate(
                                            R.layout.messagechatin_image, null);
                                }

                            } else {
                                if (message_contain_image == null) {
                                    // compruebo si tiene tags, para saber si
                                    // tengo que mostrar la imagen general
                                    if (TYPE_OF_MESSAGE >= 1) {
                                        if (TYPE_OF_MESSAGE == 44) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatout_file_emotisono,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatout_file,
                                                    null);
                                        }
                                    } else {
                                        if (texto_filtrado.length() < longitud_message_short) {
                                            convertView = mInflater
                                                    .inflate(
                                                            R.layout.messagechatout_short,
                                                            null);
                                        } else {
                                            convertView = mInflater.inflate(
                                                    R.layout.messagechatout,
                                                    null);
                                        }
                                    }

                                } else {
                                    convertView = mInflater.inflate(
                                            R.layout.messagechatout_image,
                                            null);
                                }


                                if (texto_filtrado != null) {
                                    texto_filtrado = texto_filtrado
                                            .replaceAll(
                                                    "<span style=\"color:#888888;\">",
                                                    "<span style=\"color:#FFFFFF;\">");
                                }


                                GradientDrawable background = (GradientDrawable) convertView.findViewById(R.id.fondo_bubble)
                                        .getBackground();
                                background.setColor(IConstants.getCOLOR_APP_BUBBLE_CHAT(mContext));

                            }

                        }
                    }

                    // saco el texto filtrado por si tiene tags
                    texto_filtrado = TextService
                            .getFILTERED_TEXT_IN_MESSAGE(texto_filtrado,
                                    TYPE_OF_MESSAGE);
                }

            //SACO LA FECHA
            String _fecha = UtilsService.mostrar_fecha_mensaje(mesage.getDateAndTime(), getApplicationContext(), true);

            TextView fecha = (TextView)convertView.findViewById(R.id.fecha);
            fecha.setText(_fecha);

            //SI PROCEDE AÑADO EL IDENTIFICADOR DE NUEVA FECHA


                if (mesage.getFlagMostrarCambioDeDia() == 1 && (!(position == 0 && (IConstants.TELEFONO_INFO_IXSAVIO
                        .equalsIgnoreCase(mesage.getTelefono()) || IConstants.TELEFONO_TWIN_WALL
                        .equalsIgnoreCase(mesage.getTelefono()))))) {

                    LinearLayout capanuevodia = (LinearLayout)convertView.findViewById(R.id.nuevodia);
                    capanuevodia.setVisibility(View.VISIBLE);

                    TextView texto_nuevo_dia = (TextView)convertView.findViewById(R.id.nuevodia_text);
                    try {
                        Date fechaMensajeActual = dateFormatIn.parse(mesage.getDateAndTime());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fechaMensajeActual);

                        String hoy = "";
                        Calendar calhoy = Calendar.getInstance();
                        // "TODAY" is added in front when day, month and year match the current
                        // date, followed by day, month name and year.
                        if (calhoy.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH) && calhoy.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                                && calhoy.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                            hoy = getResources().getString(R.string.general_title_hoy).toUpperCase() + " ";
                        }

                        texto_nuevo_dia.setText(hoy + cal.get(Calendar.DAY_OF_MONTH) + " " + UtilsService.getNOMBRE_MES(cal.get(Calendar.MONTH), mContext).toUpperCase() + ", " + cal.get(Calendar.YEAR));
                    } catch (Exception e) {
                    }

                }

                TextView mensaje = (TextView)convertView.findViewById(R.id.mensaje);
                mensaje.setTextSize(IConstants.TEXT_SIZE_CHAT);

                // Delivery icons for own messages: states 1 and 2 show one check, 3 its own icon,
                // -1 or below the error icon and anything else the pending icon.
                if (mesage.getInOut() == 0 || mesage.getInOut() == 2) {
                    ImageView imgstatus = (ImageView)convertView.findViewById(R.id.status_sent);
                    if (mesage.getEstadoEntrega() == 1) {
                        imgstatus.setImageResource(R.drawable.check1_white);
                    } else if (mesage.getEstadoEntrega() == 2) {
                        imgstatus.setImageResource(R.drawable.check1_white);
                    } else if (mesage.getEstadoEntrega() == 3) {
                        imgstatus.setImageResource(R.drawable.check3);
                    } else if (mesage.getEstadoEntrega() <= -1) {
                        imgstatus.setImageResource(R.drawable.check10_white);
                    } else {
                        imgstatus.setImageResource(R.drawable.check0_white);
                    }
                }

                // compruebo si tengo que mostrar la caja para configurar twinwall
                if (message_is_twinwall) {
                    // A wall post's settings open the wall contact screen for the author's phone
                    // on received posts, or for the message id on the user's own posts.
                    if (mesage.getInOut() == 1 || mesage.getInOut() == 10) {

                        // VISTA DEL MENSAJE DEL OTRO USER
                        final String telefono_twin_wall_a_enviar = mesage.getTelefono();

                        ImageView imgstatus = (ImageView)convertView.findViewById(R.id.status_sent);
                        imgstatus.setVisibility(View.GONE);

                        TextView setting_wall = (TextView)convertView.findViewById(R.id.setting_wall);
                        setting_wall.setVisibility(View.VISIBLE);

                        RelativeLayout configurar_twinwall = (RelativeLayout)convertView.findViewById(R.id.configurar_twinwall);
                        configurar_twinwall
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Bundle b = new Bundle();
                                        b.putString("telefono_user", telefono_twin_wall_a_enviar);
                                        b.putString("idmensaje", "");

                                        Intent i = new Intent(
                                                mContext,
                                                SelectContactsTwinwall.class);
                                        i.putExtras(b);
                                        startActivity(i);

                                    }

                                });
                    } else {

                        // VISTA DEL MENSAJE PROPIO
                        final String idmensaje_twinwall = new Long(mesage.getIdmensaje()).toString();

                        RelativeLayout configurar_twinwall = (RelativeLayout)convertView.findViewById(R.id.configurar_twinwall);
                        configurar_twinwall
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Bundle b = new Bundle();
                                        b.putString("idmensaje", idmensaje_twinwall);
                                        b.putString("telefono_user", "");

                                        Intent i = new Intent(
                                                mContext,
                                                SelectContactsTwinwall.class);
                                        i.putExtras(b);
                                        startActivity(i);

                                    }

                                });
                    }
                }

                try {
                    if (imageGetter == null) {
                        imageGetter = new MyImageGetter(mContext);
                    }

                    imageGetter.tipo_imagen_mostrar = 2;
                    if (IConstants.tf_descripcion != null) {
                        mensaje.setTypeface(IConstants.tf_descripcion);
                    }
                    if (texto_filtrado != null
                            && !"".equalsIgnoreCase(texto_filtrado)) {

                        // Text is set only when non-empty, so an empty message keeps the layout's
                        // own text.
                        mensaje.setText(Html.fromHtml(texto_filtrado, imageGetter,
                                null));
                    }
                } catch (Exception e) {
                }


                // compruebo si tengo que mostrar la imagen
                if (message_contain_image != null) {
                    try {

                        Bitmap imagen_cargada = UserService
                                .getImagenCHAT(message_contain_image);

                        FrameLayout capa_imagen = (FrameLayout)convertView
                                .findViewById(R.id.capa_imagen);
                        ImageView imagen = (ImageView)convertView
                                .findViewById(R.id.imagen);

                        capa_imagen.setVisibility(View.VISIBLE);

                        // An image not yet on the device shows a placeholder with a not-available
                        // note.
                        if (imagen_cargada != null) {
                            imagen.setImageBitmap(imagen_cargada);
                        } else {

                            imagen.setImageResource(R.drawable.imagennodisponible);
                            LinearLayout capa_info_downloading = (LinearLayout)convertView
                                    .findViewById(R.id.capa_info_downloading);

                            capa_info_downloading.setVisibility(View.VISIBLE);
                            capa_info_downloading.setBackgroundColor(0);

                            TextView info_downloading = (TextView)convertView
                                    .findViewById(R.id.info_downloading);
                            info_downloading
                                    .setText(getResources()
                                            .getString(
                                                    R.string.media_info_image_not_avalaible));
                        }

                        // opciones propias del video
                        if (TYPE_OF_MESSAGE == 3) {

                            ImageView imagen_videoplay = (ImageView)convertView
                                    .findViewById(R.id.imagen_videoplay);

                            // mostramos el boton play si hay imagen
                            if (imagen_cargada != null) {
                                imagen_videoplay.setVisibility(View.VISIBLE);
                            }

                            LinearLayout capa_info_video = (LinearLayout)convertView
                                    .findViewById(R.id.capa_info_video);
                            capa_info_video.setVisibility(View.VISIBLE);

                            // si tenemos el tamaño o la duracion del video lo mostramos
                            String tamano_y_duracion = TextService
                                    .getTAMANO_Y_DURACION_MEDIA(mesage.getTexto());
                            if (!"".equalsIgnoreCase(tamano_y_duracion)) {
                                TextView text_size = (TextView)convertView
                                        .findViewById(R.id.duracion);
                                text_size.setText(Html.fromHtml(tamano_y_duracion));
                            }

                            // si es mi envio de video con error, se muestra como subiendo
                            if (mesage.getInOut() == 0 || mesage.getInOut() == 2) {

                                if (mesage.getEstadoEntrega() <= -1) {
                                    LinearLayout capa_info_downloading = (LinearLayout)convertView
                                            .findViewById(R.id.capa_info_downloading);

                                    capa_info_downloading.setVisibility(View.VISIBLE);

                                    imagen_videoplay.setVisibility(View.GONE);

                                    TextView info_downloading = (TextView)convertView
                                            .findViewById(R.id.info_downloading);
                                    info_downloading
                                            .setText(getResources()
                                                    .getString(
                                                            R.string.media_info_uploading_video));

                                    ImageView image_downloading = (ImageView)convertView
                                            .findViewById(R.id.image_downloading);
                                    image_downloading
                                            .setImageResource(R.drawable.media_file_upload);

                                }

                            }

                            // compruebo si se está descargando el video
                            long idmensaje = mesage.getIdmensaje();

                            // Downloads in progress are kept as "-id-" markers in one string, for
                            // example "-15--22-" while messages 15 and 22 download.
                            if (IConstants.FICHEROS_EN_PROCESO_DESCARGA
                                    .indexOf("-" + idmensaje + "-") > -1) {
                                LinearLayout capa_info_downloading = (LinearLayout)convertView
                                        .findViewById(R.id.capa_info_downloading);
                                capa_info_downloading.setVisibility(View.VISIBLE);
                                imagen_videoplay.setVisibility(View.GONE);


                                LinearLayout capa_descargar = (LinearLayout)convertView
                                        .findViewById(R.id.capa_descargar);
                                capa_descargar.setVisibility(View.GONE);


                                TextView info_downloading = (TextView)convertView
                                        .findViewById(R.id.info_downloading);
                                info_downloading
                                        .setText(getResources()
                                                .getString(
                                                        R.string.media_info_downloading_video));
                            }

                            if (TextService.testIF_FILE_IN_MESSAGE_EXIST_IN_LOCAL(mesage.getTexto()) == -1) {
                                imagen_videoplay.setImageResource(R.drawable.mymenu_videoplay_online);

                                final String file_do_download = mesage.getTexto();

                                LinearLayout capa_descargar = (LinearLayout)convertView
                                        .findViewById(R.id.capa_descargar);
                                capa_descargar.setVisibility(View.VISIBLE);

                                capa_descargar
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Thread accionThread = new Thread(
                                                            new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {

                                                                        // The marker is added and the list refreshed before
                                                                        // the download so the row shows downloading; it is
                                                                        // removed and the list refreshed again afterwards,
                                                                        // and a toast reports the outcome through code 3001.
                                                                        IConstants.FICHEROS_EN_PROCESO_DESCARGA += "-"
                                                                                + idmensaje
                                                                                + "-";

                                                                        Intent intent_update_conversation = new Intent(
                                                                                "com.twinmobile.REFRESH_ADAPTER");
                                                                        mContext.sendBroadcast(intent_update_conversation);

                                                                        boolean resultado_bajar_video = BatchService
                                                                                .downloadFileFromServer(TextService
                                                                                        .getFILE_IN_MESSAGE(file_do_download));
                                                                        if (resultado_bajar_video) {
                                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                                    .getString(
                                                                                            R.string.media_info_downloading_video_ok);
                                                                        } else {
                                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                                    .getString(
                                                                                            R.string.media_info_downloading_video_nok);
                                                                        }

                                                                        Message msg = new Message();
                                                                        msg.arg1 = 3001;
                                                                        handler.sendMessage(msg);


                                                                        IConstants.FICHEROS_EN_PROCESO_DESCARGA = IConstants.FICHEROS_EN_PROCESO_DESCARGA
                                                                                .replaceAll(
                                                                                        "-" + idmensaje + "-",
                                                                                        "");

                                                                        mContext.sendBroadcast(intent_update_conversation);

                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            });
                                                    accionThread.start();

                                                } catch (Exception e) {
                                                }

                                            }
                                        });
                            }

                        }

                        // An image with no text hides the text view.
                        if (texto_filtrado == null
                                || "".equalsIgnoreCase(texto_filtrado)) {
                            mensaje.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                    }
                } else {

                    if (TYPE_OF_MESSAGE >= 1) {

                        if (message_is_twinwall) {
                            if (message_contain_image == null) {
                                RelativeLayout capa_fichero_twinwall = (RelativeLayout)convertView
                                        .findViewById(R.id.capa_fichero_twinwall);
                                capa_fichero_twinwall.setVisibility(View.VISIBLE);
                            }
                        }

                        TextView file_mensaje = (TextView)convertView
                                .findViewById(R.id.file_mensaje);
                        if (IConstants.tf_descripcion != null) {
                            file_mensaje
                                    .setTypeface(IConstants.tf_descripcion);
                        }

                        ImageView image_type = (ImageView)convertView
                                .findViewById(R.id.image_type);

                        if (texto_filtrado == null
                                || (texto_filtrado != null && "".equalsIgnoreCase(texto_filtrado))) {
                            mensaje.setVisibility(View.GONE);
                        }


                        // Sets the label and icon for each attachment type.
                        switch (TYPE_OF_MESSAGE) {
                            case 1:
                            case 2:

                                file_mensaje
                                        .setText(Html
                                                .fromHtml(convertView.getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.media_type_message_imagen)));
                                image_type
                                        .setImageResource(R.drawable.attach_camera);

                                break;
                            case 3:
                                file_mensaje
                                        .setText(Html
                                                .fromHtml(convertView.getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.media_type_message_video)));
                                image_type
                                        .setImageResource(R.drawable.attach_video);
                                break;
                            case 4:
                            case 44:
                                String nombre_audio = TextService.GET_TAG_IN_MESSAGE(
                                        "[NAME]",
                                        "[/NAME]",
                                        mesage.getTexto());

                                Bitmap imagen_emotisono = null;
                                // Emotisonos show a styled name and their own image, falling back
                                // to the audio icon when no image is found.
                                if (TYPE_OF_MESSAGE == 44) {
                                    nombre_audio = EmojisService
                                            .getEmotiSONO_STYLE_BY_FILE_NAME(nombre_audio);

                                    imagen_emotisono = EmojisService
                                            .getImageEmotiSONO_TWINSOUND(
                                                    mContext,
                                                    0,
                                                    null,
                                                    TextService.getFILE_IN_MESSAGE(mesage
                                                            .getTexto()), 5);

                                    if (imagen_emotisono != null) {
                                        image_type
                                                .setImageBitmap(imagen_emotisono);
                                    }
                                }

                                // Audio with no name counts as a recording.
                                if ("".equals(nombre_audio)) {
                                    file_mensaje
                                            .setText(Html
                                                    .fromHtml(convertView
                                                            .getContext()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.media_type_message_recorded)));
                                    if (imagen_emotisono == null) {
                                        image_type
                                                .setImageResource(R.drawable.attach_micro);
                                    }
                                } else {
                                    file_mensaje.setText(Html.fromHtml(nombre_audio));
                                    if (imagen_emotisono == null) {
                                        image_type
                                                .setImageResource(R.drawable.attach_audio);
                                    }
                                }

                                ImageView imagen_fileplay = (ImageView)convertView
                                        .findViewById(R.id.imagen_fileplay);
                                imagen_fileplay
                                        .setImageResource(R.drawable.mymenu_fileplay);
                                break;
                            case 5:
                                String nombre_fichero = TextService.GET_TAG_IN_MESSAGE(
                                        "[NAME]",
                                        "[/NAME]", mesage.getTexto());

                                if (nombre_fichero != null
                                        && !"".equalsIgnoreCase(nombre_fichero)) {
                                    file_mensaje.setText(Html
                                            .fromHtml(nombre_fichero));
                                } else {
                                    file_mensaje.setText(Html
                                            .fromHtml(convertView.getContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.media_type_message_file)));
                                }


                                // The file icon is a drawable named by AddFile from the file name;
                                // an unknown name uses the generic file icon.
                                String tipo_fichero = AddFile.getIconFileType(nombre_fichero);
                                int resourceId = mContext.getResources().getIdentifier(tipo_fichero, "drawable", mContext.getPackageName());
                                if (resourceId != 0) {
                                    image_type.setImageResource(resourceId);
                                } else {
                                    image_type.setImageResource(R.drawable.attach_file);
                                }

                                break;
                            case 6:
                                String name_file_map = TextService.GET_TAG_IN_MESSAGE(
                                        "[NAME]",
                                        "[/NAME]", mesage.getTexto());

                                if (name_file_map != null
                                        && !"".equalsIgnoreCase(name_file_map)) {
                                    file_mensaje.setText(Html
                                            .fromHtml(name_file_map));
                                } else {
                                    file_mensaje.setText(Html
                                            .fromHtml(convertView.getContext()
                                                    .getResources()
                                                    .getString(
                                                            R.string.media_type_message_location)));
                                }
                                image_type
                                        .setImageResource(R.drawable.attach_location);
                                break;
                            case 7:
                                file_mensaje
                                        .setText(Html
                                                .fromHtml(convertView.getContext()
                                                        .getResources()
                                                        .getString(
                                                                R.string.media_type_message_post)));
                                image_type.setImageResource(R.drawable.attach_post);
                                break;
                            case 8:
                                try {

                                    file_mensaje
                                            .setText(Html
                                                    .fromHtml(convertView.getContext()
                                                            .getResources()
                                                            .getString(
                                                                    R.string.media_type_message_contact)));
                                    image_type
                                            .setImageResource(R.drawable.attach_contact);

                                    // Contact cards carry [CONTACT] with name, phone and country
                                    // tags; a saved contact's name is used when the phone is
                                    // known, and the card shows "+prefix phone".
                                    String info_contacto = TextService.GET_TAG_IN_MESSAGE(
                                            "[CONTACT]", "[/CONTACT]",
                                            mesage.getTexto());

                                    String name_contact = TextService.GET_TAG_IN_MESSAGE(
                                            "<nombre>", "</nombre>",
                                            info_contacto);

                                    final String telefono_contacto_enviado = TextService
                                            .GET_TAG_IN_MESSAGE("<telefono>",
                                                    "</telefono>", info_contacto);

                                    TwinDB db = new TwinDB(mContext);
                                    final ContactoVo contacto = db
                                            .recuperaContacto(telefono_contacto_enviado);

                                    String nombre_contacto = null;
                                    if (contacto != null) {
                                        nombre_contacto = contacto.getNombre();
                                    } else {
                                        nombre_contacto = name_contact;
                                    }
                                    file_mensaje
                                            .setText(Html.fromHtml(nombre_contacto));

                                    String pais_agregar = TextService
                                            .GET_TAG_IN_MESSAGE("<pais>", "</pais>",
                                                    info_contacto);
                                    String prefijo_agregar = "";
                                    if (pais_agregar != null
                                            && !"".equalsIgnoreCase(pais_agregar)) {
                                        try {
                                            prefijo_agregar = TelefonoService
                                                    .getPrefijoPais(new Integer(
                                                            pais_agregar));
                                        } catch (Exception e) {
                                        }
                                    }

                                    TextView file_opcional_info = (TextView)convertView
                                            .findViewById(R.id.file_opcional_info);
                                    if (IConstants.tf_descripcion != null) {
                                        file_opcional_info
                                                .setTypeface(IConstants.tf_descripcion);
                                    }

                                    file_opcional_info.setVisibility(View.VISIBLE);

                                    file_opcional_info.setText(Html
                                            .fromHtml("+" + prefijo_agregar + " "
                                                    + telefono_contacto_enviado));

                                    // A received card for an unknown phone shows the add icon and,
                                    // when the message has no text, a note naming the sender.
                                    if (mesage.getInOut() == 1
                                            || mesage.getInOut() == 10) {

                                        if (contacto == null) {
                                            ImageView imagen_agregar_contacto = (ImageView)convertView
                                                    .findViewById(R.id.imagen_fileplay);
                                            imagen_agregar_contacto
                                                    .setImageResource(R.drawable.mymenu_sendcontact);
                                        }

                                        if (texto_filtrado == null
                                                || "".equalsIgnoreCase(texto_filtrado)) {
                                            mensaje.setVisibility(View.VISIBLE);

                                            if (contacto == null) {
                                                mensaje.setText(Html
                                                        .fromHtml(IConstants.Conversacion_Actual
                                                                .getNombre()
                                                                + " "
                                                                + convertView
                                                                .getContext()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.media_sendcontact_user_has_sent_you_contact)));
                                            } else {
                                                mensaje.setText(Html
                                                        .fromHtml(convertView
                                                                .getContext()
                                                                .getResources()
                                                                .getString(
                                                                        R.string.media_sendcontact_user_available)));
                                            }

                                        }
                                    }

                                    final String telefono_agregar = telefono_contacto_enviado;
                                    final String nombre_agregar = nombre_contacto;

                                    final int tipo_in_out = mesage.getInOut();
                                    convertView
                                            .setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    TwinDB db = new TwinDB(
                                                            mContext);
                                                    ContactoVo mycontacto = db
                                                            .recuperaContacto(telefono_agregar);

                                                    // Tapping opens the profile of a known contact; for
                                                    // a received card of an unknown phone it saves the
                                                    // contact with tipo 2 and reloads the address book
                                                    // on a worker thread.
                                                    if (mycontacto != null) {

                                                        Intent intentviewprofile = new Intent(
                                                                mContext,
                                                                ViewContactProfile.class);
                                                        intentviewprofile
                                                                .putExtra(
                                                                        "telefono",
                                                                        mycontacto
                                                                                .getTelefono()
                                                                                .trim());
                                                        startActivity(intentviewprofile);
                                                    } else {

                                                        try {
                                                            if (tipo_in_out == 1
                                                                    || tipo_in_out == 10) {
                                                                // meto el
                                                                // nuevo
                                                                // contacto
                                                                // si no
                                                                // existe
                                                                TwinDB twindb = new TwinDB(
                                                                        mContext);
                                                                ContactoVo contacto_ya_existe = twindb
                                                                        .recuperaContacto(telefono_agregar);
                                                                if (contacto_ya_existe == null) {

                                                                    twindb.insertaCONTACTO(
                                                                            telefono_agregar,
                                                                            new Integer(
                                                                                    pais_agregar),
                                                                            0,
                                                                            nombre_agregar,
                                                                            "",
                                                                            2,
                                                                            "",
                                                                            -1);

                                                                    // AQUI
                                                                    // TENGO
                                                                    // QUE
                                                                    // ACTUALIZAR
                                                                    // LA
                                                                    // AGENDA
                                                                    // PARA
                                                                    // PODER
                                                                    // HACER
                                                                    // UN
                                                                    // VIEW
                                                                    // con
                                                                    // la
                                                                    // info
                                                                    // del
                                                                    // usuario.
                                                                    Thread receptionThread = new Thread(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    UserService
                                                                                            .retriveAgendaContactos(
                                                                                                    mContext,
                                                                                                    true);

                                                                                    Intent intent_update_conversation = new Intent(
                                                                                            "com.twinmobile.UPDATE_CONVERSATION");
                                                                                    mContext.sendBroadcast(intent_update_conversation);

                                                                                }
                                                                            });
                                                                    receptionThread
                                                                            .start();


                                                                    UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", mContext.getResources().getString(
                                                                            R.string.media_sendcontact_user_added));

                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            });
                                } catch (Exception e) {
                                }
                                break;

                        }

                        String info_adicional = TextService
                                .getTAMANO_Y_DURACION_MEDIA(mesage.getTexto());

                        TextView file_opcional_info = (TextView)convertView
                                .findViewById(R.id.file_opcional_info);
                        if (IConstants.tf_descripcion != null) {
                            file_opcional_info
                                    .setTypeface(IConstants.tf_descripcion);
                        }

                        if (info_adicional != null
                                && !"".equalsIgnoreCase(info_adicional)) {
                            file_opcional_info.setVisibility(View.VISIBLE);

                            file_opcional_info.setText(Html.fromHtml(info_adicional));
                        }
                    }
                }

                // Adds click actions by type. Type 0 falls through to the image cases, so a text
                // with no image only gets the emotisono focus sound.
                switch (TYPE_OF_MESSAGE) {
                    case 0:

                    case 1:
                    case 2:
                    case 3: {

                        if (message_contain_image != null) {

                            final String file_in_message = TextService.getFILE_IN_MESSAGE(mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // Videos open in ShowVideo with the file name, or the
                                            // thumbnail name when there is none.
                                            if (TYPE_OF_MESSAGE == 3) {

                                                Intent intentvideo = new Intent(mContext, ShowVideo.class);
                                                Bundle b = new Bundle();
                                                if (file_in_message != null && !"".equalsIgnoreCase(file_in_message)) {
                                                    b.putString("fileRes", file_in_message);
                                                } else if (message_contain_image != null && !"".equalsIgnoreCase(message_contain_image)) {
                                                    b.putString("fileRes", message_contain_image);
                                                }

                                                ShowVideo.FLAG_INIT_FROM_0 = true;

                                                intentvideo.putExtras(b);
                                                startActivity(intentvideo);
                                            } else {
                                                // Images open in an external viewer through the
                                                // FileProvider; with no viewer ShowImage opens them,
                                                // and a name outside twin/images does nothing.
                                                File photoFile = ficheroEnCarpeta("twin/images", message_contain_image);
                                                if (photoFile == null) {
                                                    return;
                                                }
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                                    if (Build.VERSION.SDK_INT > 23) {

                                                        Uri photoUri = FileProvider.getUriForFile(mContext, "com.norlanex.provider", photoFile);

                                                        intent.setDataAndType(photoUri, "image/*");
                                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                                    } else {
                                                        intent.setDataAndType(
                                                                Uri.fromFile(photoFile),
                                                                "image/*");
                                                    }
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    // sin visor externo, se abre la imagen en la app

                                                    Bundle b = new Bundle();
                                                    b.putString("pathimg", message_contain_image);

                                                    Intent i = new Intent(mContext, ShowImage.class);
                                                    i.putExtras(b);
                                                    startActivity(i);
                                                }
                                            }
                                        }
                                    });

                            ImageView imagen = (ImageView)convertView
                                    .findViewById(R.id.imagen);
                            imagen.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // An image not on the device is downloaded on a worker thread
                                    // first; the toast and list refresh report the result.
                                    if (!TextService.testIF_IMAGE_IN_MESSAGE_EXIST_IN_LOCAL(message_contain_image)) {

                                        UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                .getString(R.string.media_action_action_download_image));

                                        Thread accionThread = new Thread(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        boolean resultado_bajar_imagen = BatchService
                                                                .downloadFileFromServer(message_contain_image);
                                                        if (resultado_bajar_imagen) {
                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                    .getString(
                                                                            R.string.media_info_download_ok);
                                                        } else {
                                                            MENSAJE_TOAST_MOSTRAR = getResources()
                                                                    .getString(
                                                                            R.string.media_info_download_nok);
                                                        }

                                                        Message msg = new Message();
                                                        msg.arg1 = 3001;
                                                        handler.sendMessage(msg);

                                                        // recargamos el
                                                        // adapter de la vista
                                                        Intent intent_refresh_conversation = new Intent(
                                                                "com.twinmobile.REFRESH_ADAPTER");
                                                        mContext.sendBroadcast(intent_refresh_conversation);
                                                    }
                                                });
                                        accionThread.start();

                                    } else {

                                        if (TYPE_OF_MESSAGE == 3) {

                                            Intent intentvideo = new Intent(
                                                    mContext, ShowVideo.class);
                                            Bundle b = new Bundle();

                                            if (file_in_message != null
                                                    && !"".equalsIgnoreCase(file_in_message)) {
                                                b.putString("fileRes",
                                                        file_in_message);
                                            } else if (message_contain_image != null
                                                    && !"".equalsIgnoreCase(message_contain_image)) {
                                                b.putString("fileRes",
                                                        message_contain_image);
                                            }

                                            ShowVideo.FLAG_INIT_FROM_0 = true;

                                            intentvideo.putExtras(b);
                                            startActivity(intentvideo);
                                        } else {
                                            File photoFile = ficheroEnCarpeta("twin/images", message_contain_image);
                                            if (photoFile == null) {
                                                return;
                                            }
                                            try {
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);

                                                if (Build.VERSION.SDK_INT > 23) {

                                                    Uri photoUri = FileProvider.getUriForFile(mContext, "com.norlanex.provider", photoFile);

                                                    intent.setDataAndType(photoUri, "image/*");
                                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                                                } else {

                                                    intent.setDataAndType(
                                                            Uri.fromFile(photoFile),
                                                            "image/*");
                                                }
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {

                                                // sin visor externo, se abre la imagen en la app
                                                Bundle b = new Bundle();
                                                b.putString("pathimg", message_contain_image);

                                                Intent i = new Intent(
                                                        mContext,
                                                        ShowImage.class);
                                                i.putExtras(b);
                                                startActivity(i);

                                            }
                                        }
                                    }
                                }
                            });

                            // Focus acts like a tap, so keyboard or D-pad navigation opens the
                            // image.
                            imagen.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                @Override
                                public void onFocusChange(android.view.View v,
                                                          boolean hasFocus) {

                                    if (hasFocus) {
                                        v.performClick();
                                    }

                                }
                            });

                            imagen.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(android.view.View v) {
                                    v.showContextMenu();
                                    return true;
                                }
                            });

                            break;
                        }

                        try {
                            // Text containing "ems" plays its emotisono on focus, at most once per
                            // second.
                            if (mensaje != null && texto_filtrado != null && texto_filtrado.indexOf("ems") >= 0) {
                                final String my_texto_filtrado = texto_filtrado;
                                mensaje.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                    @Override
                                    public void onFocusChange(android.view.View v, boolean hasFocus) {

                                        if (hasFocus) {
                                            if (SystemClock.elapsedRealtime()
                                                    - mLastPlaysoundTime >= 1000L) {
                                                mLastPlaysoundTime = SystemClock.elapsedRealtime();
                                                UtilsService.playSoundEmotisono(my_texto_filtrado, mContext);
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }

                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 44:
                    case 8: {

                        if (TYPE_OF_MESSAGE == 4
                                || TYPE_OF_MESSAGE == 44) {

                            final String sound_in_message = TextService
                                    .getFILE_IN_MESSAGE(mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // Emotisonos are read from twin/sounds and other audio
                                            // from twin/images; an existing file plays at most
                                            // once per second.
                                            String PATH_SONIDO = "twin/images";
                                            if (TYPE_OF_MESSAGE == 44) {
                                                PATH_SONIDO = "twin/sounds";
                                            }

                                            Uri media_sound = Uri.fromFile(new File(
                                                    Environment
                                                            .getExternalStorageDirectory()
                                                            .getAbsolutePath()
                                                            + "/"
                                                            + PATH_SONIDO
                                                            + "/"
                                                            + sound_in_message));

                                            boolean existe_fichero = false;

                                            if (new File(media_sound.getPath()).exists()) {

                                                existe_fichero = true;

                                                if (SystemClock
                                                        .elapsedRealtime()
                                                        - mLastPlaysoundTime >= 1000L) {
                                                    mLastPlaysoundTime = SystemClock
                                                            .elapsedRealtime();

                                                    MediaPlayer mediaPlayer = MediaPlayer
                                                            .create(mContext,
                                                                    media_sound);

                                                    if (mediaPlayer != null) {

                                                        UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                                .getString(R.string.media_info_playing_aundio));

                                                        mediaPlayer.start();
                                                    }
                                                }
                                            }
                                            // An absent file is downloaded first; code 5001 then
                                            // plays it from s_photoFile, or 3001 reports the
                                            // failure.
                                            if (!existe_fichero) {

                                                UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                        .getString(R.string.media_action_action_download_sound));

                                                Thread accionThread = new Thread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                boolean resultado_bajar_imagen = BatchService
                                                                        .downloadFileFromServer(sound_in_message);
                                                                if (resultado_bajar_imagen) {

                                                                    s_photoFile = sound_in_message;

                                                                    Message msg2 = new Message();
                                                                    msg2.arg1 = 5001;
                                                                    handler.sendMessage(msg2);

                                                                } else {
                                                                    MENSAJE_TOAST_MOSTRAR = getResources()
                                                                            .getString(
                                                                                    R.string.media_info_download_sound_nok);


                                                                    Message msg = new Message();
                                                                    msg.arg1 = 3001;
                                                                    handler.sendMessage(msg);
                                                                }

                                                                // recargamos
                                                                // el adapter
                                                                // de la
                                                                // vista
                                                                Intent intent_refresh_conversation = new Intent(
                                                                        "com.twinmobile.REFRESH_ADAPTER");
                                                                mContext.sendBroadcast(intent_refresh_conversation);
                                                            }
                                                        });
                                                accionThread.start();
                                            }

                                        }
                                    });
                        }

                        if (TYPE_OF_MESSAGE == 5) {

                            final String file_in_message = TextService
                                    .getFILE_IN_MESSAGE(mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            // An existing file opens in a viewer app, a toast
                                            // covering the case of none; otherwise it is
                                            // downloaded and code 4001 opens it.
                                            File temp_file = ficheroEnCarpeta("twin/images", file_in_message);
                                            if (temp_file == null) {
                                                return;
                                            }
                                            if (temp_file.exists()) {
                                                UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                        .getString(R.string.media_info_opening_document));
                                                Intent intent = new Intent();
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                if (Build.VERSION.SDK_INT > 23) {
                                                    Uri photoFileUri = FileProvider.getUriForFile(TwinMobileChat.this, "com.norlanex.provider", temp_file);
                                                    intent.setDataAndType(photoFileUri, AddFile.getMimeType(temp_file.getAbsolutePath()));
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                } else {
                                                    intent.setDataAndType(Uri.fromFile(temp_file), AddFile.getMimeType(temp_file.getAbsolutePath()));
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                }
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(TwinMobileChat.this, "Please install a app to view this type of file", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {

                                                UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources()
                                                        .getString(R.string.media_action_action_download_file));

                                                Thread accionThread = new Thread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                boolean resultado_bajar_imagen = BatchService
                                                                        .downloadFileFromServer(file_in_message);
                                                                if (resultado_bajar_imagen) {

                                                                    s_photoFile = file_in_message;

                                                                    Message msg2 = new Message();
                                                                    msg2.arg1 = 4001;
                                                                    handler.sendMessage(msg2);

                                                                } else {
                                                                    MENSAJE_TOAST_MOSTRAR = getResources()
                                                                            .getString(
                                                                                    R.string.media_info_download_file_nok);


                                                                    Message msg = new Message();
                                                                    msg.arg1 = 3001;
                                                                    handler.sendMessage(msg);
                                                                }

                                                                // recargamos
                                                                // el adapter
                                                                // de la
                                                                // vista
                                                                Intent intent_refresh_conversation = new Intent(
                                                                        "com.twinmobile.REFRESH_ADAPTER");
                                                                mContext.sendBroadcast(intent_refresh_conversation);
                                                            }
                                                        });
                                                accionThread.start();
                                            }
                                        }
                                    });
                        }

                        // le añado el click al mapa
                        if (TYPE_OF_MESSAGE == 6) {
                            final String title = TextService.GET_TAG_IN_MESSAGE(
                                    "[NAME]",
                                    "[/NAME]",
                                    mesage.getTexto());
                            final String parameter = TextService
                                    .GET_TAG_IN_MESSAGE(
                                            "[GPS]",
                                            "[/GPS]",
                                            mesage.getTexto());
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                            try {
                                                String latitud = parameter
                                                        .substring(0,
                                                                parameter
                                                                        .indexOf(","));
                                                String longitud = parameter
                                                        .substring(parameter
                                                                .indexOf(",") + 1);

                                                String g_title = title;

                                                Intent intent = new Intent(
                                                        android.content.Intent.ACTION_VIEW,
                                                        Uri.parse("geo:"
                                                                + latitud + ","
                                                                + longitud + "?q="
                                                                + latitud + ","
                                                                + longitud + "("
                                                                + title + ")"));
                                                intent.setClassName(
                                                        "com.google.android.apps.maps",
                                                        "com.google.android.maps.MapsActivity");
                                                startActivity(intent);

                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(
                                                        TwinMobileChat.this,
                                                        "Please install a maps application",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                        }

                        // el post no tiene accion al pulsar
                        if (TYPE_OF_MESSAGE == 7) {
                            // An empty listener makes the post row clickable so focus forwarding
                            // below still has a target.
                            convertView
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {


                                        }
                                    });
                        }

                        // Focus on any part of the file row acts like a tap on the whole row.
                        final View capa_principal = convertView;
                        try {
                            TextView texto_mensaje = (TextView)convertView
                                    .findViewById(R.id.mensaje);
                            ImageView image_type = (ImageView)convertView
                                    .findViewById(R.id.image_type);
                            LinearLayout capa_info_mensaje = (LinearLayout)convertView
                                    .findViewById(R.id.capa_info_mensaje);
                            TextView file_mensaje = (TextView)convertView
                                    .findViewById(R.id.file_mensaje);
                            TextView file_opcional_info = (TextView)convertView
                                    .findViewById(R.id.file_opcional_info);

                            texto_mensaje.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                @Override
                                public void onFocusChange(android.view.View v,
                                                          boolean hasFocus) {

                                    if (hasFocus) {
                                        capa_principal.performClick();
                                    }
                                }
                            });

                            image_type
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v, boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });

                            capa_info_mensaje
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v, boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });

                            file_mensaje
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v,
                                                                  boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });

                            file_opcional_info
                                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                                        @Override
                                        public void onFocusChange(android.view.View v,
                                                                  boolean hasFocus) {

                                            if (hasFocus) {
                                                capa_principal.performClick();
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Row focus acts like a tap and a long press opens the context menu registered in
                // onCreate.
                convertView
                        .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(android.view.View v, boolean hasFocus) {

                                if (hasFocus) {
                                    v.performClick();
                                }
                            }
                        });


                convertView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(android.view.View v) {
                        v.showContextMenu();
                        return true;
                    }
                });

                    // le doy funcionalidad al twinwall
                    if (IConstants.TELEFONO_TWIN_WALL
                            .equalsIgnoreCase(mesage.getTelefono())
                            && mesage.getTexto().indexOf(
                            getResources()
                                    .getString(R.string.twinwall_info)) >= 0) {

                        // touch the message and launch the activity
                        mensaje.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Bundle b = new Bundle();
                                b.putString("telefono_user", "");
                                b.putString("idmensaje", "");

                                Intent i = new Intent(mContext, SelectContactsTwinwall.class);
                                i.putExtras(b);
                                startActivity(i);

                            }

                        });

                        // focusing the message also launches the activity
                        mensaje.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(android.view.View v,
                                                      boolean hasFocus) {

                                if (hasFocus) {
                                    mensaje.performClick();
                                }
                            }
                        });
                    }


            }catch (Exception e){}
            return convertView;
        }

        @Override
        public int getCount() {

            // Zero rows when no conversation is open or it has no list.
            int numero_chat = 0;
            if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getMensajes() != null) {
                numero_chat = IConstants.Conversacion_Actual.getMensajes().size();
            }

            return numero_chat;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified by their index, matching info.position in the context menu.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

	/**
	 * Supplies the emoticon grid for the current category in IConstants.EMOTICONOS_EMOTISONOS; a
	 * new instance is set after each category change.
	 */
	public class IconoAdapter extends BaseAdapter
	{
	    private Context mContext;
	    
	    public IconoAdapter(Context c)
	    {
	    	mContext = c; 	        
	    }
	
	    public int getCount()
	    {
	    	int numero_emo_ems = 0;
			
	    		// The count is the history size for 0, the emotisono table for 2, and the matching
	    		// table for the other categories; any other value gives 0.
	    		switch(IConstants.EMOTICONOS_EMOTISONOS)
		    	{
	    		case 0: numero_emo_ems = EmojisService.getHistoricoEmojis(mContext).size(); 	break; //EMOJIS RECIENTES
	    		case 1: numero_emo_ems = EmojisService.emoticonos_1.length; 	break; //emoticones
		    	case 2: numero_emo_ems = EmojisService.emotiSONOS.length; 		break; //emotiSONOS
		    	case 3: numero_emo_ems = EmojisService.emoticonos_2.length; 	break;
		    	case 4: numero_emo_ems = EmojisService.emoticonos_3.length; 	break;
		    	case 5: numero_emo_ems = EmojisService.emoticonos_4.length; 	break;
		    	case 6: numero_emo_ems = EmojisService.emoticonos_5.length; 	break;
		    	default:
		    	break;
		    	}
			
	    		return  numero_emo_ems;
	    }

	    public Object getItem(int position)
	    {
	    	return null;
	    }

	    public long getItemId(int position)
	    {
	        return 0;
	    }

	    
		
		
	    /**
	     * Reuses convertView when given; image categories get 3 dp side padding and emotisonos 4
	     * dp. Images are drawables found by name; any failure returns null.
	     */
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ImageView imageView; 
	        
	    	try 
	    	{
	    		if(IConstants.EMOTICONOS_EMOTISONOS == 0 || IConstants.EMOTICONOS_EMOTISONOS == 1 || IConstants.EMOTICONOS_EMOTISONOS == 3 || IConstants.EMOTICONOS_EMOTISONOS == 4 || IConstants.EMOTICONOS_EMOTISONOS == 5 ||IConstants.EMOTICONOS_EMOTISONOS == 6 )
	    		{  
	    			if (convertView == null) 
				    {
	    				imageView = new ImageView(mContext);
				    	
						
						int margen = IConstants.convertDpToPixel(3,mContext);

						imageView.setPadding(margen,0,margen,0);
						
				    } 
	    			else
				    {
				    	imageView = (ImageView) convertView;
				    } 
	    		
	    		
					
			        if(IConstants.EMOTICONOS_EMOTISONOS == 0) //Emojis Recientes (HISTORICOS)
					{
			        	try
			        	{
			        		// History entries are drawable names; an entry that fails leaves the
			        		// reused view's previous image.
			        		final int resID = TwinMobileChat.this.getResources().getIdentifier((String) EmojisService.getHistoricoEmojis(mContext).get(position), "drawable", TwinMobileChat.this.getPackageName());
			        		imageView.setImageResource(resID);
			        	}
			        	catch (Exception e) {}
				        
					}
			        
			        if(IConstants.EMOTICONOS_EMOTISONOS == 1) 
	    			{
			        	final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_1[position][1], "drawable", TwinMobileChat.this.getPackageName());
				        imageView.setImageResource(resID);
	    			}
				        
			        if(IConstants.EMOTICONOS_EMOTISONOS == 3)
				    {
				       final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_2[position][1], "drawable", TwinMobileChat.this.getPackageName());
				       imageView.setImageResource(resID);
				    }
				        
					if(IConstants.EMOTICONOS_EMOTISONOS == 4)
					{
					    final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_3[position][1], "drawable", TwinMobileChat.this.getPackageName());
					    imageView.setImageResource(resID);
					}
						
					if(IConstants.EMOTICONOS_EMOTISONOS == 5)
				    {
					 	final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_4[position][1], "drawable", TwinMobileChat.this.getPackageName());
					    imageView.setImageResource(resID);
					}
				   
				    if(IConstants.EMOTICONOS_EMOTISONOS == 6)
				    {
				    	final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_5[position][1], "drawable", TwinMobileChat.this.getPackageName());
				        imageView.setImageResource(resID);
				    }
				} else   {   
					
					
					if (convertView == null) {
					        imageView = new ImageView(mContext);
					        int margen = IConstants.convertDpToPixel(4,mContext);
							
							imageView.setPadding(margen,0,margen,0);
							
					    } else {
					        imageView = (ImageView) convertView;
					    } 
					
					final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emotiSONOS[position][1], "drawable", TwinMobileChat.this.getPackageName());
					
					// Emotisono images are built from the drawable; when that returns null the
					// view keeps whatever image it had.
					final Bitmap bm = EmojisService.getImageEmotiSONO(mContext,resID,0,0);
					if(bm != null)
					{
						imageView.setImageBitmap(bm);
					}

				}
	        
			        
	    	} catch (Exception e) {  imageView = null; }
	    	
	        return imageView;
	    }
	
	}

}
