package com.norlanex;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.norlanex.inbox.NotificationIO;
import com.google.android.gms.ads.AdView;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;

import java.io.File;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Chat screen; it also receives speech recognition callbacks for the voice-to-text layer.
 */
public class TwinMobileChat extends AppCompatActivity implements RecognitionListener{
	
	public static String			FLAG_EXISTE_IMAGEN_AVATAR;
	public static String			FLAG_EXISTE_IMAGEN_GRUPO;
	
	public static RelativeLayout 	cabecera;
	
	public static TextView			creditos_disponibles;
	public static TextView			numero_creditos;
	public static TextView			numero_creditos_texto;
	
	public static TextView			usuarios_twinwall_disponibles;
	
	
	public static LinearLayout		capa_mostrar_emoji_0;
	public static LinearLayout		capa_mostrar_emoji_1;
	public static LinearLayout		capa_mostrar_emoji_2;
	public static LinearLayout		capa_mostrar_emoji_3;
	public static LinearLayout		capa_mostrar_emoji_4;
	public static LinearLayout		capa_mostrar_emoji_5;
	public static LinearLayout		capa_mostrar_emoji_6;
	
	public static ImageButton 	buttonResponder;
	static EditText					chat;
	public static ImageButton 	buttonCamara;
	public static ImageButton 	buttonSpeech;
	public static ImageButton 	buttonMultimedia;
	
	private static AlertDialog.Builder					builder;

	private static Context mContext;  
	private static ActionBar ab;
	
	private static PopupWindow menuPopupChat;
	
	public static AdView 	adViewChat = null;
	public static AdView 	adViewChat2 = null;
	public static LinearLayout		areaAdmobChat = null;
	
	
	private long mLastClickTime = 0;  //para evitar clicks muy seguidos
	private long mLastPlaysoundTime = 0;  //para evitar clicks muy seguidos 
	
	
	/**
	 * SimpleDateFormat keeps internal state, so this shared instance should only be used from one
	 * thread at a time.
	 */
	public final static DateFormat dateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	
	private final static int    	pp_PANTALLA_CONFIRMACION_ENVIAR 					= 12;
	private final static int		pp_INSERTAR_IMAGEN 									= 100;
	private final static int		pp_SELECCIONAR_CONTACTOS 							= 200;
	
	
	/**
	 * Indica 
	 * 0: estamos en el chat
	 * 1: estamos en la lista de chats
	 */

	private static int   			FLAG_IS_CONVERSACION 								= 0; 

	private static boolean 			isRegistered_TwinMobile 							= false;   //para diferenciar si estamos usando el chat multimedia o el de twinmobile
	
	private static String			s_photoFile 										= "";
	private static int				ENVIAR_CHAT_O_SMS 									= 0; //0:chat, 1:sms
	
	public static String			IMAGEN_FONDO_ACTUAL				= "";  //0:http... 1:fichero

	static ListView 				listado_chat 										= null;
	static miAdapterChat 			adapter_chat 										= null;
	static int 						NUMBER_BOTTOM_FROM 									= 5;
	static  LinearLayout 			fondo_chat  										= null;
	public static GroupVo			contactos_twinmobile 								= null;  //El listado de contactos
	public static int				num_contactos_twinmobile							= 0;
	
	private static int 				screen_height 										= 0;
	private static int 				screen_width 										= 0;
	
	public	static boolean 			FLAG_CAPA_BUSCADOR_CONTACTOS_VISIBLE 				= false;
	ObjectInputStream 				ois;
	
	private static MediaPlayer 		mp													= null;  //para el sonido
	//agregado para capa voice to text
	private LinearLayout 			capa_voice_to_text;
	private MyCircleProgress		circle_animated;
	private MyCircleSolid			circle_solid_pral;
	private MyCircleSolid			circle_solid_voice;
	private TextView 				errores_voice_to_text;
	private SpeechRecognizer 		speech;
	private Intent 		 			recognizerIntent;
	private boolean 				isActivated; //si está activo true
	final int						color_circle_pral_inactivo 							= 0xffeeeeee;
	final int						color_circle_voice_inactivo							= 0xffd7dde1;
	
	/**
	 * Active colours replace the inactive pair above while voice input is on.
	 */
	final int						color_circle_pral_activo								= 0xff4db6ac;
	final int						color_circle_voice_activo							= 0xffcbe2e2;

	TextView  info_num_characteres;
	
	boolean FLAG_MOSTRAR_CONTADOR_CARACTERES = false;
	
	MyImageGetter imageGetter = null;
	
	//determinaemos la cantidad de segundos durante los que debe estar la app en ejecución para mostrar publicidad
	//Si han pasado 10 segundos de la aplicación en ejecución, se muestra la publicidad
	//realmente se trata de ciclos con una espera de 1 segundo cada uno..
	int FLAG_CICLOS_PUBLICIDAD = 0 ; 
	int NUM_MAX_FLAG_CICLOS_PUBLICIDAD = 10;
	
	boolean YA_MOSTRADA_PUBLICIDAD = false;
	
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
	    	    				// Clicking the main circle toggles voice input, so it is clicked
	    	    				// only while the voice layer is visible; clicking it otherwise
	    	    				// would switch voice input on.
	    	    				circle_solid_pral.performClick();   //varía el tipo
	    	    			}
	    	    		}
	    	    		    	    		
	    	    		
	    	    		//al hacer ackproVaciarPendientes se refrescará la lista
	    	    		
	    	    		//reproduce sonido de enviar mensaje
	    	    		if ( IConstants.PLAY_SOUND_CHAT == 1 ){
	    	    			UtilsService.playSound( mContext, R.raw.skd );
	    	    		}
	    	    		
	    	    		//indicamos que estamos en la lista de conversaciones por si no estábamos..
	    	    		IConstants.POSICION_CONVERSACION_ACTUAL = 0;

	    	    		NotificationIO niIO = new NotificationIO();
	    	    		niIO.actualizaSMSEnviados(mContext, 1, 0);   // se marca para que le pida...
	    	    	}
	    	    	
	    	    		    	    	
	    	    	
	    	    	//Mostrar mensajes con toast segun argumento
	    	    	if(msg.arg1 == 3001){
	    	            UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", MENSAJE_TOAST_MOSTRAR );
	    	    	}

	    	    	
	    	    	//agregado para abrir el archivo que seleccionó el usuario
	    	    	if(msg.arg1 == 4001){
	    	    		
	    	    		
	    	    		// Codes 4001 and 5001 both read the file named by s_photoFile under
	    	    		// twin/images on external storage, so s_photoFile must be set before
	    	    		// posting either.
	    	    		File temp_file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  + "twin/images" + "/" + s_photoFile);
	    	    		
	    	    		
			    	    if(temp_file.exists()){
			    	    	// Any failure to start the viewer, such as no app for the MIME type,
			    	    	// is dropped here without a message to the user.
			    	    	try{
			    	    		
			    	    		// Also stored so a later code 3001 repeats this notice.
			    	    		MENSAJE_TOAST_MOSTRAR = getResources().getString( R.string.media_info_opening_document);
			    	    		
				    	        UtilsService.mostrar_info_usuario_largo(TwinMobileChat.this, "", getResources().getString( R.string.media_info_opening_document));
				    	    			    	        
				    	        Intent intent = new Intent();  
				    	        intent.setAction(android.content.Intent.ACTION_VIEW);  
				    	        File file = temp_file;  
				    	        intent.setDataAndType(Uri.fromFile(file), AddFile.getMimeType(file.getAbsolutePath()));  
				    	        startActivity(intent);  				    	    				    	        			    	        
				    	        
				    	}catch(Exception e){
			    	    		
			    	    	}
			    	       }   
	    	    	}
	    	    		    	    	
	    	    	
	    	    	//agregado para abrir el archivo de audio que seleccionó el usuario
	    	    	if(msg.arg1 == 5001){
	    	    		
	    	    		
	    	    		Uri media_sound_new = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"  + "twin/images" + "/" + s_photoFile));
	    	    		
	    	    		if(media_sound_new!=null){	    		
	    		    	    // MediaPlayer.create returns null when the file cannot be prepared, so
	    		    	    // playback and its notice happen only on success.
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
	    	    		
	    	    		SuperIniciaPublicidadAdmob2();
	    	    	}

	    	    }catch(Exception e){}
	      }
	      
	};
	
	
	/**
	 * Rutina local de notificación de refresco de conversaciones..
	 * Se activa mediante Broadcasts
	 */
	BroadcastReceiver connectionReceiver = new BroadcastReceiver(){
		  @Override
	         public void onReceive(Context context, Intent intent){
			  try{		    		  
				  // The action is matched ignoring case, and every other action is ignored.
				  if ("com.twinmobile.REFRESH_ADAPTER".equalsIgnoreCase(intent.getAction())) {
						refreshListadosConversaciones();
				  }
			  }catch(Exception e){};
	   }
	};

	private MyCircleAnimation animation = null;
	
	
	/**
	 * Builds a fresh adapter on every call and rebinds it, so the list always reflects the current
	 * conversation data.
	 */
	public void refreshListadosConversaciones(){
				
		try{
			
			if(listado_chat!=null){   	
				
				 adapter_chat 		= new miAdapterChat(mContext);
				
				 adapter_chat.notifyDataSetChanged();
				
				 listado_chat.setAdapter(adapter_chat);	 
				 
				 
				 //movemos al final del listado
				 if ( IConstants.FLAG_DESPLAZA_A_POSICION ){
					 // The scroll request is one-shot: it is cleared before the size check, so it
					 // is used up even when no scroll happens.
					 IConstants.FLAG_DESPLAZA_A_POSICION = false;
					 
					 //si estamos en el último elemento y este es mayor que X..
					 if ( IConstants.Conversacion_Actual!=null && IConstants.Conversacion_Actual.getMensajes().size() > IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR  ){
						 // Scrolls so the last FLAG_NUMERO_INICIAL_CHATS_MOSTRAR messages remain
						 // below; with 30 messages and a value of 10, row 20 is selected.
						 listado_chat.setSelection( IConstants.Conversacion_Actual.getMensajes().size()  - IConstants.FLAG_NUMERO_INICIAL_CHATS_MOSTRAR);
					 }
				 }
			}
			
		}catch(Exception e){};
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
	protected void onPause() {
		super.onPause();
		
		// onPause and onStop both clear the flag, so it is false whichever of the two runs last.
		IConstants.isAppInForegroundMode_Chat = false;   //indicamos que estamos en background
	}
	
           
    @Override
    protected void onStop(){
	   super.onStop();
	   
	   IConstants.isAppInForegroundMode_Chat = false;   //indicamos que estamos en background    
    }

    
	/**
	 * Control del botón Atrás
	 * Garantizamos que no se pierden valores de la caja de texto!!
	 */
	@Override
	public void onBackPressed() {
		
		try{
			
			if(chat!=null){
				 // The draft is saved as HTML with the phone's own style codes removed, before
				 // super finishes the activity, so the text survives leaving the screen.
				 IConstants.CURRENT_MENSAJE_CHAT = TextService.QuitarCodigosEstiloPropioTelefono(Html.toHtml(chat.getText()));
			}
		}catch(Exception e){};
		
		//si hay que mostrar la ventana de valoración de mercado... lo indica p.ej. si se ha recibido un crédito..
		if ( IConstants.getIF_MOSTRAR_VENTANA_VOTACION (mContext) ){
			IConstants.FLAG_MOSTRAR_VENTANA_VALORAR_APP_MARKET = true;
		}	
		
		super.onBackPressed ();
		// Called after super.onBackPressed so the back animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    
}
