/*
 * Runs a dictation screen that fills a text box from Android's SpeechRecognizer and sends the text
 * into an existing conversation. onCreate loads the conversation from the id in the launching
 * intent, wires the buttons, fills the contact or group header and starts listening at once; after
 * that, the main circle toggles listening on and off. Recognition callbacks drive the circle
 * colors, the animated ring and the status text, and onResults appends each recognized phrase to
 * the box. Sending copies the conversation's addressing into static IConstants fields and hands a
 * one-message list to AddFile, counting each send that leaves that list empty.
 */
package com.ixsavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.AddFile;
import com.norlanex.MyCircleAnimation;
import com.norlanex.MyCircleProgress;
import com.norlanex.MyCircleSolid;
import com.norlanex.R;
import com.norlanex.TwinMobileChat;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;
import com.db.TwinDB;

import java.util.ArrayList;

public class OpcionesConversacionVoicetotext extends Activity implements RecognitionListener {
	private EditText returnedText;
	/**
	 * Held statically and cleared in onDestroy only by the instance that set them.
	 */
	private static Context mcontext;
	private static TextView nombre_contacto;
	private static ImageView imagen_contacto;
	/**
	 * Conversation loaded in onCreate, only when the id is positive; sending and opening the chat
	 * both require it to be non-null.
	 */
	private Notification NOTIFICACION_ACTUAL = null;
	/**
	 * Id read from the launching intent; 0 when the extra is absent, which skips the lookup.
	 */
	private static long idconversacion = 0;
	private MyCircleSolid circle_solid_pral;
	private MyCircleSolid circle_solid_voice;
	private MyCircleProgress circle_animated;
	private TextView boton_ok_texto;
	private static final Handler handler = new Handler();

	
	private TextView num_mensajes;
	private TextView errores;
	/**
	 * Whether the recognizer is meant to be listening; the main circle's click handler reads it to
	 * choose between starting and stopping.
	 */
	private boolean isActivated;
	private MyCircleAnimation animation;
	
	/**
	 * Counts recognizer errors; reset to 0 each time the user starts listening from the main
	 * circle.
	 */
	private int NUM_INTENTOS;
	/**
	 * Messages sent from this screen, shown with a label in num_mensajes.
	 */
	private int nummensajes;
	
	/**
	 * Packed ARGB colors for the main and voice circles in the idle and listening states, applied
	 * by activaBotonMicro.
	 */
	final int color_circle_pral_inactivo = -1118482;
	final int color_circle_voice_inactivo = -2630175;
	final int color_circle_pral_activo = -11684180;
	final int color_circle_voice_activo = -3415326;
	

    /**
     * Rebuilt on every listen() call.
     */
    private Intent recognizerIntent;

    /** Objeto para el reconocimiento de la voz. */
    private SpeechRecognizer speech;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opciones_conversacion_voicetotext);
		mcontext = this;
		
		Typeface ttf_title_bold = Typeface.createFromAsset(mcontext.getAssets(), "fonts/Roboto-Medium.ttf");
		
		Intent intent = getIntent();
		// A missing extra yields 0, so no notification is loaded below.
		try {
			idconversacion = intent.getLongExtra("idconversacion", 0);
		} catch (Exception e) {
		}
		TwinDB twinDB = new TwinDB(this);
		
		if (idconversacion>0){
			NOTIFICACION_ACTUAL = twinDB.recuperaNotificacionByID(idconversacion);
		}	
		isActivated = false;
		nummensajes = 0;
		
		
	    num_mensajes = (TextView) findViewById(R.id.num_mensajes);
	    num_mensajes.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
	    num_mensajes.setTypeface(ttf_title_bold);
	    // Tapping the sent-messages counter closes this screen and opens the chat with this
	    // conversation selected, passing -1 as the current position.
	    num_mensajes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NOTIFICACION_ACTUAL != null){
					finish();
					IConstants.InBox_ID_CURRENT_CONVERSACION = NOTIFICACION_ACTUAL.getID();
		    		IConstants.InBox_POS_CURRENT_CONVERSACION = -1;
		    		Intent twin_chat = new Intent(mcontext, TwinMobileChat.class);
		    		startActivity(twin_chat);

				}
			}
	    });
	    
	    
	    errores = (TextView) findViewById(R.id.errores);
	    errores.setTypeface(ttf_title_bold);
	    
	    returnedText = (EditText) findViewById(R.id.textoEnviar);
	    returnedText.setTypeface(ttf_title_bold);
        // Greys the send label when the box is empty and uses the app's secondary color otherwise;
        // boton_ok_texto is assigned just below, before any edit can fire this.
        returnedText.addTextChangedListener(new TextWatcher() {
              public void afterTextChanged(Editable s) {}
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
              public void onTextChanged(CharSequence s, int start, int before, int count) {
    				String busqueda = s.toString();
    				if (busqueda == null || "".equalsIgnoreCase(busqueda)){
    					boton_ok_texto.setTextColor(Color.parseColor("#AAAAAA"));
    				}else{
    					boton_ok_texto.setTextColor(IConstants.getCOLOR_APP_SECONDARY(mcontext));
    				}
              }
        });
	    
	    boton_ok_texto = (TextView) findViewById(R.id.boton_ok_texto);
	    boton_ok_texto.setText(getResources().getString(R.string.general_boton_enviar).toUpperCase());
	    // The label and its surrounding layout both send, as the cancel pair below both close.
	    boton_ok_texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ENVIAR_VOICE_TO_TEXT();
			}
	    });
	    
	    LinearLayout boton_ok = (LinearLayout) findViewById(R.id.boton_ok);
	    boton_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ENVIAR_VOICE_TO_TEXT();
			}
	    });


	    TextView boton_cancelar_texto = (TextView) findViewById(R.id.boton_cancelar_texto);
	    boton_cancelar_texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });

	    LinearLayout boton_cancelar = (LinearLayout) findViewById(R.id.boton_cancelar);
	    boton_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });


	    TextView boton_borrar_mensaje = (TextView) findViewById(R.id.boton_borrar_mensaje);
	    // Clears the box, then toggles listening through the main circle's click handler, so it
	    // starts if idle and stops if running.
	    boton_borrar_mensaje.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnedText.setText("");
				circle_solid_pral.performClick();
			}
	    });


	    
	    imagen_contacto = (ImageView) findViewById(R.id.imagen_contacto);
	    nombre_contacto = (TextView) findViewById(R.id.nombre_contacto);
	    
		// Needs both header views assigned and NOTIFICACION_ACTUAL loaded first.
		updateImageName();
		
		circle_solid_pral = (MyCircleSolid) findViewById(R.id.circleSolidPral);
		circle_solid_voice = (MyCircleSolid) findViewById(R.id.circleSolidVoice);
		
		circle_solid_pral.setCircleColor(color_circle_pral_inactivo);
		circle_solid_voice.setCircleColor(color_circle_voice_inactivo);
	
		
		circle_animated = (MyCircleProgress) findViewById(R.id.circleProgress);
	
		// One full 360 sweep every 5000 ms, repeating until activaBotonMicro(false) clears it.
		animation = new MyCircleAnimation(circle_animated, 360);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(5000);
		animation.setRepeatCount(Animation.INFINITE);
		isActivated = true;
		
		// The animation must exist before this call because activaBotonMicro starts it; listening
		// begins as soon as the screen opens.
		activaBotonMicro(true); //activo por defecto
		listen();
		// When idle, switch on, reset the error count and start a new session; when active, switch
		// off and stop the recognizer.
		circle_solid_pral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isActivated){
					isActivated = true;
					activaBotonMicro(true);
					NUM_INTENTOS = 0;
					listen();
				}else{
					isActivated = false;
					activaBotonMicro(false);
					if (speech!=null)
						speech.stopListening();
				}
			}
		});
		
		
	}
	
	 /**
	  * Creates the recognizer once and reuses it afterwards; each call starts a fresh free-form
	  * session asking for a single result, delivered through this activity's RecognitionListener
	  * methods.
	  */
	 private void listen(){
        if(speech == null){
            speech = SpeechRecognizer.createSpeechRecognizer(this);
            speech.setRecognitionListener(this);
        }

        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        speech.startListening(recognizerIntent);
	}
	
	public void onDestroy() {
        super.onDestroy();
        // Only the instance that last set the static references clears them, so destroying an
        // older instance leaves a newer one's views in place.
        if (mcontext == this) {
        	mcontext = null;
        	nombre_contacto = null;
        	imagen_contacto = null;
        }
        // Releases the recognizer; any exception from destroy is swallowed.
        if (speech != null) {
        	try {
        		isActivated = false;
        		speech.destroy();
			} catch (Exception e) {
			}
        }
	}
	
    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Empty text is ignored; anything else goes on to be sent.
	 */
	private void ENVIAR_VOICE_TO_TEXT(){
		String busqueda = returnedText.getText().toString();
		if (busqueda == null || "".equalsIgnoreCase(busqueda)){
		}else{
			COMPONER_VOICE_TO_TEXT_Y_ENVIAR();
		}	
	}
	
	/**
	 * Does nothing unless a conversation was loaded in onCreate.
	 */
	private void COMPONER_VOICE_TO_TEXT_Y_ENVIAR(){
		if (NOTIFICACION_ACTUAL != null){
			// Builds a fresh notification carrying only the addressing fields of the current one
			// (phone, name, group id and name, type) and publishes it in
			// IConstants.Conversacion_Actual while the send runs.
			Notification Conversacion_NUEVO_EMOTISONO = new Notification();
	
			Conversacion_NUEVO_EMOTISONO.setTelefono(NOTIFICACION_ACTUAL.getTelefono());
			Conversacion_NUEVO_EMOTISONO.setNombre(NOTIFICACION_ACTUAL.getNombre());
			Conversacion_NUEVO_EMOTISONO.setIdgrupo(NOTIFICACION_ACTUAL.getIdgrupo());
			Conversacion_NUEVO_EMOTISONO.setNombregrupo(NOTIFICACION_ACTUAL.getNombregrupo());
			Conversacion_NUEVO_EMOTISONO.setTipoNotification(NOTIFICACION_ACTUAL.getTipoNotification());

			  IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;
			
			  // The shared FICHEROS_MULTIMEDIA list is replaced by one holding a single text
			  // message.
			  IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();
			  Message nuevo_mensaje = new Message();
			  nuevo_mensaje.setTexto(returnedText.getText().toString());
			
			  IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
			  if (IConstants.FICHEROS_MULTIMEDIA.size()>0){
			  
				  AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA(mcontext, IConstants.FICHEROS_MULTIMEDIA);
				  // An emptied list counts as a sent message: the counter rises (the third send
				  // shows "(3) " before the label), the box is cleared and the main circle is
				  // clicked to toggle listening.
				  if (IConstants.FICHEROS_MULTIMEDIA.size() == 0){
					  nummensajes++;
					  num_mensajes.setText("("+nummensajes+") "+mcontext.getResources().getString(R.string.voice_to_text_num_mensajes_enviados));
					  returnedText.setText("");
					  circle_solid_pral.performClick();
				  }
		
				  IConstants.Conversacion_Actual = null; //quito referencia a la conversacion global
			  }else{
				  IConstants.Conversacion_Actual = null; //quito referencia a la conversacion global
				  UtilsService.mostrar_info_usuario_largo(mcontext, "", " "+mcontext.getString(R.string.media_problema_enviando_fichero));
				  finish();
			  }
  	  		}

	}
	
	/**
	 * Fills the header from NOTIFICACION_ACTUAL, as a group when its group id is positive and
	 * otherwise as a contact looked up by phone. Any exception, including one from a null
	 * notification, leaves the header as the layout defines it.
	 */
	private void updateImageName(){
		try {
					if (NOTIFICACION_ACTUAL.getIdgrupo()>0){
						String nombre_grupo_existente = null;
						GroupVo grupo_existente = UserService.getGrupo(NOTIFICACION_ACTUAL.getIdgrupo());
						// The name falls back in order: the stored group's name, then the
						// notification's group name, then a generic group title.
						if (nombre_grupo_existente == null || "".equalsIgnoreCase(nombre_grupo_existente)){
							
							if (grupo_existente != null && grupo_existente.getNombreGrupo() != null && !"".equalsIgnoreCase(grupo_existente.getNombreGrupo())){
								nombre_grupo_existente = grupo_existente.getNombreGrupo();
							}else if (NOTIFICACION_ACTUAL.getNombregrupo() != null && !"".equalsIgnoreCase(NOTIFICACION_ACTUAL.getNombregrupo())){
								nombre_grupo_existente = NOTIFICACION_ACTUAL.getNombregrupo();
							}else{
								nombre_grupo_existente = mcontext.getResources().getString(R.string.general_title_grupo);
							}							
						}						
						// Uses the stored group's image when one comes back, otherwise the default
						// group drawable, both with rounded corners.
						Bitmap imagenid_id_grupo = null;
						if (grupo_existente != null){
							imagenid_id_grupo = UserService.getImageGrupo(grupo_existente.getImagenGrupo(), mcontext, IConstants.ROUNDED_CORNER_INBOX);	
						}				
						if (imagenid_id_grupo != null){
							imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagenid_id_grupo, IConstants.ROUNDED_CORNER_INBOX));
						}else{
							imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(),R.drawable.tygrupo), IConstants.ROUNDED_CORNER_INBOX));
						}
						// Names are parsed as HTML before display.
						nombre_contacto.setText(Html.fromHtml(nombre_grupo_existente));
					}else{															
							//Pongo su contacto
							ContactoVo contacto = UserService.getContacto(mcontext, NOTIFICACION_ACTUAL.getTelefono());		
							if (contacto != null){
								String nombre = contacto.getNombre();
								// When the contact's phone is the current user's own, a self label
								// is appended to the name.
								if (contacto.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mcontext))){
									nombre = nombre + " "+ mcontext.getResources().getString(R.string.general_my_user);
								}
								nombre_contacto.setText(Html.fromHtml(nombre));
								Bitmap imagen_del_contacto = contacto.getFoto(mcontext, IConstants.ROUNDED_CORNER_INBOX); 
								if (imagen_del_contacto != null){
									imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_del_contacto, IConstants.ROUNDED_CORNER_INBOX));
								}else{
									imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(),R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
								}
							}else{
								
								// Unknown contact: the notification's name is used only when it
								// carries a group name, otherwise a generic user label; the icon
								// is the default contact drawable.
								String nombretemporal = "";
									if (NOTIFICACION_ACTUAL.getNombregrupo() != null && !"".equalsIgnoreCase(NOTIFICACION_ACTUAL.getNombregrupo())){
										nombretemporal = NOTIFICACION_ACTUAL.getNombre();
									}else{
										nombretemporal = mcontext.getResources().getString(R.string.class_mygroups_title_usuario);
									}
								nombre_contacto.setText(Html.fromHtml(nombretemporal));							
								imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(),R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
							}						
					}
	    		
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Switches the screen between listening and idle by setting isActivated, both circle colors,
	 * the ring animation with its visibility, and the status prompt. Starting applies the
	 * animation before showing the ring; stopping hides the ring and then clears the animation.
	 */
	private void activaBotonMicro(boolean estado){
		//Activado
		if (estado == true){
			isActivated = true;
			circle_solid_pral.setCircleColor(color_circle_pral_activo);
			circle_solid_voice.setCircleColor(color_circle_voice_activo);
			circle_animated.startAnimation(animation);
			circle_animated.setVisibility(View.VISIBLE);
			
			errores.setText(R.string.voice_to_text_mensaje_habla_ahora);
		}else{ //Desactivado
			isActivated = false;
			circle_solid_pral.setCircleColor(color_circle_pral_inactivo);
			circle_solid_voice.setCircleColor(color_circle_voice_inactivo);
			circle_animated.setVisibility(View.GONE);
			circle_animated.clearAnimation();
			
			errores.setText(R.string.voice_to_text_mensaje_toca_para_detener);
		}
	}

	/**
	 * Recognizer callbacks keep the UI in step: the start of speech shows the listening state and
	 * its end shows idle.
	 */
	@Override
	public void onBeginningOfSpeech() {
		isActivated = true;
		activaBotonMicro(true);
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		isActivated = false;
		activaBotonMicro(false);
	}

	/**
	 * Every error raises NUM_INTENTOS. ERROR_NO_MATCH leaves the UI as it is; any other code
	 * switches to idle and shows the text from getErrorText.
	 */
	@Override
	public void onError(int errorCode) {
		NUM_INTENTOS = NUM_INTENTOS + 1;
		if (errorCode == SpeechRecognizer.ERROR_NO_MATCH){
			
		}else{
			isActivated = false;
			activaBotonMicro(false);
			String errorMessage = getErrorText(errorCode, mcontext);
			errores.setText(errorMessage);
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	/**
	 * Takes only the first recognized string and appends it to the box, with a space between when
	 * the box already has text: "hola" plus "mundo" gives "hola mundo". The cursor then moves to
	 * the end.
	 */
	@Override
	public void onResults(Bundle results) {
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String text = "";
		int num_resultados = 0;
        for (String result : matches){
        	if (num_resultados < 1){
        		text += result;
        		num_resultados++;
        	}             
		}
        String current_text = returnedText.getText().toString ();
        if (current_text == null) current_text = "";
        if (current_text.length()>=1)
        	current_text += " ";
        
        returnedText.setText(current_text+ text);
        
        returnedText.setSelection(returnedText.getText().length());
	}

	/**
     * Called when the sound level in the audio stream has changed.
     *
     * @param rmsdB
     *            the new RMS dB value
     */
	@Override
	public void onRmsChanged(float rmsdB) {
		// Scales the level against 65 into a percentage for the voice circle's extra border,
		// truncated by the int cast: rmsdB 32.5 gives 50 and rmsdB 10 gives 15. Negative levels
		// give negative values, and levels above 65 give more than 100. Exceptions from the view
		// are swallowed.
		float medium_max = 65;
		int valor_adicional = (int) ((rmsdB / medium_max) * 100);
		
		try {
			circle_solid_voice.setExtraBorder(valor_adicional);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Maps a SpeechRecognizer error code to a message from the given context's string resources;
	 * codes with no case get the default resource string.
	 */
	public static String getErrorText(int errorCode, Context mycontext) {
        String message;
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = mycontext.getResources().getString(R.string.voice_to_text_error_audio);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
            	message = mycontext.getResources().getString(R.string.voice_to_text_client_side_error);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = mycontext.getResources().getString(R.string.voice_to_text_insufficient_permissions);
            	break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = mycontext.getResources().getString(R.string.voice_to_text_network_error);
            	break;

            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = mycontext.getResources().getString(R.string.voice_to_text_error_network_timeout);
            	break;

            case SpeechRecognizer.ERROR_NO_MATCH:
            	
                message = mycontext.getResources().getString(R.string.voice_to_text_no_match);
            	break;

            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = mycontext.getResources().getString(R.string.voice_to_text_recognition_server_busy);
            	break;

            case SpeechRecognizer.ERROR_SERVER:
                message = mycontext.getResources().getString(R.string.voice_to_text_error_server);
	            break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = mycontext.getResources().getString(R.string.voice_to_text_no_speech_input);
	            break;
            default:
                message = mycontext.getResources().getString(R.string.voice_to_text_try_again);
                break;
        }
        return message;
    }


}
