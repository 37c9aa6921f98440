package com.norlanex;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.speech.RecognitionListener;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.db.TwinDB;
import com.jalnelin.MyGcmListenerService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixsavio.ContactoVo;
import com.ixsavio.EmojisService;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;
import java.util.ArrayList;

public class TwinMobileChat extends AppCompatActivity implements RecognitionListener {

	private static Context mContext;



    public static AdView adViewChat; 
    public static AdView adViewChat2;
    int FLAG_CICLOS_PUBLICIDAD = 0; 
    boolean YA_MOSTRADA_PUBLICIDAD = false; 
    public static LinearLayout areaAdmobChat;       
    public static TextView creditos_disponibles;

	private static PopupWindow menuPopupChat;
	
    /**
     * Sends one SMS text to every number in phoneNumberList, which is split on "_". Delivery
     * failures are recorded against identificador_nuevo_mensaje. Each call registers two new
     * receivers, for the sent and delivered broadcasts.
     */
    private void sendSMS(Context context, String phoneNumberList, String message, String identificador_nuevo_mensaje) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                // RESULT_OK and any code not listed here leave the message untouched. Only
                // no-service gets its own error text.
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
        }, new IntentFilter(SENT));
        
        registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context arg0, Intent arg1)
            {
                switch (getResultCode())
                {
                    case Activity.RESULT_OK: 
                    break;
                    // A delivery report of RESULT_CANCELED marks the message as failed, the same
                    // as a send failure.
                    case Activity.RESULT_CANCELED: 

                    	MyGcmListenerService mg = new MyGcmListenerService(); 
                    	
                        MyGcmListenerService.MarcaMensajeComoError(mContext, identificador_nuevo_mensaje, getResources().getString(R.string.class_newmesage_error_enviar_mensaje));

                    break;
                    
                }
            }
        }, new IntentFilter(DELIVERED));        

        //Obtenemos el objeto SmsManager
        SmsManager sm = SmsManager.getDefault();
        //Codificamos a mano los caracteres más especiales para que el servicio de Essendex funcione bien
        String mensaje_solo_texto = TextService.MensajeSalidaSoloTexto(message, mContext, 1);
        // Plain-text conversion runs first, so the accent mapping applies to the final text. The
        // message is then split into parts.
        mensaje_solo_texto = codificaMensajeParaEnviarPorEssendex(mensaje_solo_texto);


        // The message is split once, and the same parts are reused for every recipient below.
        ArrayList<String> parts = sm.divideMessage(mensaje_solo_texto);
        int numParts = parts.size();

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();

        // Each part needs its own entry in the intent lists, because the list size must match the
        // part count. With request code 0 and an identical Intent, getBroadcast hands back the
        // same PendingIntent each time, so the receivers cannot tell which part reported.
        for (int i = 0; i < numParts; i++) {
            sentIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0));
            deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(DELIVERED), 0));
        }

        //Enviamos el mensaje a cada uno de los teléfonos de la lista
        String[] idusers = phoneNumberList.split("_");
        // Splitting "600000001_600000002" gives two recipients. An empty list gives one empty
        // number.
        for (int i = 0; i < idusers.length; i++) {
            // A failure for one number is swallowed, so the remaining numbers are still tried.
            try {
                String contact = idusers[i];
                sm.sendMultipartTextMessage(contact, null, parts, sentIntents, deliveryIntents);
            }catch (Exception mex){

            }
        }
    }

    //Codificamos a mano los caracteres más especiales para que el servicio de Essendex funcione bien
    public static String codificaMensajeParaEnviarPorEssendex(String mensaje) {

        // Swaps acute vowels for their grave forms before sending, e.g. "canción" becomes
        // "canciòn".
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
	 * The ad area starts hidden. ADMOB_onReceiveAd shows it only once an ad actually arrives.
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
            // The madvertise values are always 0 here. In IniciaPublicidadAdmob only the value for
            // code 3 decides whether an ad is loaded.
            IniciaPublicidadAdmob(mostrar_mobfox_1, mostrar_mobfox_2, mostrar_madvertise_1, mostrar_madvertise_2, mostrar_admob_1, mostrar_admob_2);

        } else {
            //No mostramos publicidad
        }

    }

    /**
     * Each call counts one more load attempt. ADMOB_onReceiveAd resets the count to 1.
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
	 * Same flow as SuperIniciaPublicidadAdmob, but the ad loads into adViewChat2.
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

    public void IniciaPublicidadAdmob2(int in_mostrar_mobfox_1, int in_mostrar_mobfox_2, int in_mostrar_madvertise_1, int in_mostrar_madvertise_2, int in_mostrar_admob_1, int in_mostrar_admob_2) {

        FLAG_CICLOS_PUBLICIDAD++;

        try {
            if (in_mostrar_admob_2 > 0) {

                AdRequest request = new AdRequest.Builder().build();
                // The loaded view is adViewChat2, but hiding below still acts on the shared
                // areaAdmobChat.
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
	 * Static, so it relies on areaAdmobChat and TwinMobile.areaAdmobList already being set. Any
	 * exception, such as a view not yet created, is ignored.
	 */
	public static void ocultar_toda_publi() {
		try {
			areaAdmobChat.setVisibility(View.GONE);
            TwinMobile.areaAdmobList.setVisibility(View.GONE);
		} catch (Exception mex) {
		}
	}


	


    /**
     * Runs when an ad click leaves the app. It does nothing without a connection.
     */
    public void ADMOB_onLeaveApplication() {
        if (UtilsService.CheckInternetConnection(mContext)) {
            // The warning is shown before the server call, based on the permission stored before
            // this click.
            if (IConstants.getPermisoMostrarPublicidad(mContext) == false )
            {
                UtilsService.mostrar_info_usuario_largo(mContext, "", mContext.getResources().getString(R.string.class_twinmobile_info_creditos_no_permitidos));
            }
            ocultar_toda_publi();
            // The login request is network I/O, which Android does not allow on the main thread.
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
                    UserVo user = UserService.loginToIxsaVio(mContext, true, null, IConstants.getUserApp(getApplicationContext()), IConstants.getPasswordApp(getApplicationContext()), "?cmd=clickpubli&from=" + identificador_pulsado + "&cfg=" + IConstants.getPublicidadAdmob(mContext) + permiso_actual);
                    if (user != null) {
                        // Only a successful (non-null) login copies the ad configuration into the
                        // stored permission.
                        IConstants.setPermisoMostrarPublicidad(mContext, IConstants.getPublicidadAdmob(mContext));

                        //Mostramos que tenemos creditos
                        Message msg = new Message();
                        msg.arg1 = 2001; //Modificamos los créditos disponibles
                        // Views can only be touched on the main thread, so the credit refresh goes
                        // through the handler with code 2001.
                        handler.sendMessage(msg);

                    }
                }
            });
            accionThread.start();
        }
    }

    /**
     * Receiving an ad resets the attempt count to 1 and marks an ad as shown.
     */
    public void ADMOB_onReceiveAd() {
        FLAG_CICLOS_PUBLICIDAD = 1;
        YA_MOSTRADA_PUBLICIDAD = true;
        try {
            if (areaAdmobChat.getVisibility() != View.VISIBLE) {
                int mostrar_admob_2 = 0;
                mostrar_admob_2 = UtilsService.Mostrar_Admob_Inbox(3, this);//GENERAL
                // The area becomes visible only if code 3 or code 9 allows it. If it is already
                // visible, nothing is checked.
                if ((mostrar_admob_2 > 0) || (UtilsService.Mostrar_Admob_Inbox(9, this) > 0)) {
                    areaAdmobChat.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception mex) {

        }
    }

    public void onFailedToReceiveAd() {
    }
    
    /**
     * Static: mContext and creditos_disponibles must be set first. The strings go through
     * Html.fromHtml, so they may contain markup.
     */
    public static void actualizar_texto_créditos_disponibles(){
    	creditos_disponibles.setText(Html.fromHtml(mContext.getResources().getString(R.string.class_twinmobile_info_creditos_disponibles_1) + IConstants.getCreditosDisponibles(mContext) + " " + mContext.getResources().getString(R.string.class_twinmobile_info_creditos_disponibles_2)));        
    }   
	
	
	//Mostramos las opciones del Menú
    private void showSettingChatPopup(final Activity context, Point p) {
    	final int OFFSET_X = 0;
        // 47dp is converted to pixels so the menu sits the same distance below p on any screen
        // density.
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
          // A non-null, empty background lets the focusable popup close on an outside touch
          // without drawing its own frame.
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

        // The label shows the action a tap will take. While sound is on (1), it offers to turn it
        // off.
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

		// The button is wired only when there is a current conversation whose number is not the
		// info number. Otherwise it is hidden.
		if ((IConstants.Conversacion_Actual != null) && ((IConstants.Conversacion_Actual == null) || (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) == false)))
  		{
	        newmenuchat_send_contact.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {            
  		        // When the user check fails, only a notice is shown and the popup stays open.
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
        
          // Calling is offered only for one-to-one chats (group id 0) that are neither the info
          // number nor the wall number.
          if ((IConstants.Conversacion_Actual != null) && ((IConstants.Conversacion_Actual == null) || ((IConstants.Conversacion_Actual.getIdgrupo()==0) && (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) == false) && (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) == false))))
  		{
	        newmenuchat_call_contact.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		            TwinDB twindb = new TwinDB(mContext);
		            ContactoVo contacto = twindb.recuperaContacto(IConstants.Conversacion_Actual.getTelefono());
		            if (contacto != null) {
		    			// For example, a country prefix of 34 and number 600000001 give
		    			// "+34600000001". If the contact is not in the DB, nothing is dialled, but
		    			// the popup still closes.
		    			String phone = "+" + TelefonoService.getPrefijoPais(contacto.getPais()) + contacto.getTelefono();
		    			// ACTION_DIAL only opens the dialer with the number filled in; the user
		    			// still places the call.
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
	 * Modes 0, 1 and 3–6 insert an emoticon. Every other mode value is treated as sound mode.
	 * position must lie inside the array for the current mode.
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
	                    // Mode 0 reads from the history. A bad position is caught and leaves the
	                    // emoji empty, so nothing is inserted.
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
                // Silent and vibrate both leave sound off. Only normal ringer mode together with
                // PLAY_SOUND_CHAT == 1 plays it.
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
                    // The sound plays before the reply check, so it plays even when insertion is
                    // refused below.
                    UtilsService.playSound(EmojisService.emotiSONOS[position][1], context); //Nombre de archivo en mp3
                }

                int se_puede_responder = 0;
                se_puede_responder = comprobarSiSePuedeResponderAlTelefono(IConstants.Conversacion_Actual, mContext);

                // Only a result of 2 allows the sound emoticon into the message.
                if (se_puede_responder==2){
                    InsertarEmotisono(" " + EmojisService.getEmotiSONO_BY_IMAGE_AND_TEXT(position)+"&nbsp;");
                } else {
                    UtilsService.mostrar_info_usuario_largo(context, "", getResources().getString(R.string.class_twinmobile_info_solo_puedes_enviar_a_usuarios_twin));
                }

	        }

	    }

	/**
	 * A long press does nothing in emoticon modes. In sound mode it plays the sound regardless of
	 * ringer mode or PLAY_SOUND_CHAT.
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


}
