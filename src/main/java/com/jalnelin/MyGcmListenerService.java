/*
 * Turns incoming push messages into stored messages, conversation updates and user alerts, and
 * writes outgoing messages into the same conversations. onMessageReceived shows a topic push's
 * text at once, using an id list kept in shared preferences to skip repeats. Any other push is a
 * command whose first character selects the action, and it starts a background thread running
 * NEW_VERSION_writeNotificationIN_ToFile. That method fetches the pending batch, applies control
 * messages and delivery receipts, stores new messages through TwinDB and plays a sound or raises a
 * status-bar notification. It then acknowledges the handled ids to the server and reprocesses
 * whatever the acknowledgement returns. The outgoing writers and MarcaMensajeComoError work on the
 * same tables, send the same conversation-update broadcast and share static IConstants state such
 * as the id of the current conversation.
 */
package com.jalnelin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.norlanex.R;
import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.MessageIN;
import com.norlanex.inbox.Notification;
import com.norlanex.inbox.NotificationIO;
import com.db.TwinDB;
import com.ixsavio.CommunicationService;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Only onMessageReceived is an instance method; every other member is static and works from the
 * Context passed in, which lets the batch writer run on worker threads and call itself.
 */
public class MyGcmListenerService extends GcmListenerServiceTwin {

	/**
	 * Routes a push by its sender: a topic push carries display text, and any other sender carries
	 * a command string. A null message payload is ignored. Server work runs on a new thread, while
	 * the topic branch shows its notification on the calling thread.
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {

		// Kept final so the worker threads started below can still use it after this call returns.
		final Context context = getApplicationContext();

		String message = data.getString("message");

		if (message != null) {

			// Topic pushes are broadcast texts and never touch the message database.
			if (from.startsWith("/topics/twinmobile")) {

				String titulo = "";
				String mensaje = "";

				// The push text is a tagged envelope read with GET_TAG_ENVIO; a push with no id
				// tag is dropped, because the repeat check needs that id.
				final String idmensaje = UtilsService.GET_TAG_ENVIO(message, "id");
				if (idmensaje != null && !"".equalsIgnoreCase(idmensaje)) {

					if (getIfIsMensajeProcesado(getApplicationContext(), idmensaje)) {
						return;
					}

					// The id is recorded before the text is parsed, so a push whose text later
					// turns out empty is still marked as handled.
					setIdmensajeAsProcesado(getApplicationContext(), idmensaje);

					// comprobamos el idioma del dispositivo...
					String idlanguage = Locale.getDefault().getLanguage();

					// The text is looked up under a tag named after the device language code, such
					// as en or es, and falls back to the df tag when that one is missing or empty.
					String mensaje_a_mostrar = UtilsService.GET_TAG_ENVIO(message, idlanguage);
					if (mensaje_a_mostrar == null || "".equalsIgnoreCase(mensaje_a_mostrar)) {
						mensaje_a_mostrar = UtilsService.GET_TAG_ENVIO(message, "df");
					}
					if (mensaje_a_mostrar != null && !"".equalsIgnoreCase(mensaje_a_mostrar)) {

						//aqui estoy asumiendo que se mete el titulo en el mensaje
						if (mensaje_a_mostrar.contains("_")) {
							// Splits at the first underscore only: Aviso_Hoy_abierto gives title
							// Aviso and body Hoy_abierto. A leading underscore leaves the title
							// empty, which then becomes the app name.
							titulo = mensaje_a_mostrar.substring(0, mensaje_a_mostrar.indexOf("_"));
							mensaje = mensaje_a_mostrar.substring(mensaje_a_mostrar.indexOf("_") + 1);
						} else {
							mensaje = mensaje_a_mostrar;
						}
						if ("".equalsIgnoreCase(titulo)) {
							titulo = getResources().getString(R.string.app_name);
						}

						if (mensaje != null && !"".equalsIgnoreCase(mensaje)) {
							IConstants.setTOPIC_MESSAGE(this, mensaje);

							// Topic notifications are silent. Judging by the chat call further
							// down, the empty phone and the zeros mean no group, no conversation
							// id and no status-bar id.
							boolean avisar_con_sonidos = false;

							// The icon is the contact drawable drawn on the app colour; the chat
							// notifications further down pass null instead.
							Bitmap twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(context, R.drawable.twincontacto, IConstants.getCOLOR_APP(context));

							CommunicationService.ShowNotification(this, titulo, "", 0, mensaje, mensaje, avisar_con_sonidos, 0, 0, twinbitmap);
						}
					}
				}

			} else {

				String notificacion = message;
				if (notificacion != null) {

					// Every parsing failure below, such as a missing separator, lands in the empty
					// catch, so a malformed command is dropped with no trace.
					try {

						if (!"".equalsIgnoreCase(notificacion)) {

							/*************************************
							 * 1xxxxx --> (1) Aviso de Notificación Entrada de un mensaje nuevo.
							 **************************************/
							final String cmd = notificacion.substring(0, 1);
							// Everything after the first character is the argument; for command 1
							// it is the id used to fetch the pending batch.
							final String uniqueUD = notificacion.substring(1);

							/************************************* * 1 - Aviso de Notificación Entrada ********************************************/
							if ("1".equalsIgnoreCase(cmd)) {

								// The writer runs on a fresh thread; nothing joins it, and the
								// writer swallows its own failures.
								if (comprobarSiTratarNotificacionEntrada(uniqueUD)) {
									// We need to run this in background.
									new Thread(new Runnable() {
										public void run() {
											MyGcmListenerService.NEW_VERSION_writeNotificationIN_ToFile(context, uniqueUD, null);
										}
									}).start();
								}

								/**************************************
								 * 2 Acuse de Recibo
								 * 	Orden --> IDMENSAJE_IDNOTIFICACION-idMENSAJE
								 *
								 */
							} else if ("2".equalsIgnoreCase(cmd)) {

								// Command 2 parses idmensaje_idnotificacion-idmensaje: 2ab_12-345
								// gives the argument ab_12-345, then idmensaje ab, id_notificacion
								// 12 and id_mensaje 345. If the underscore or the dash is absent,
								// indexOf returns -1 and substring throws into the empty catch.
								final String id_notificacion;
								final String id_mensaje;
								String aux_notificacion = "";
								int posicion_guion = uniqueUD.indexOf("_");
								final String idmensaje = uniqueUD.substring(0, posicion_guion);
								aux_notificacion = uniqueUD.substring(posicion_guion + 1);
								posicion_guion = aux_notificacion.indexOf("-");
								id_notificacion = aux_notificacion.substring(0, posicion_guion);
								id_mensaje = aux_notificacion.substring(posicion_guion + 1);
								if (id_notificacion != null && id_mensaje != null) {
									if (comprobarSiTratarAcuseRecibo(idmensaje)) {
										// We need to run this in background.
										new Thread(new Runnable() {
											public void run() {
												// Only the part after the dash is passed on, and the
												// writer then fetches the batch for that id exactly
												// as it does for command 1.
												MyGcmListenerService.NEW_VERSION_writeNotificationIN_ToFile(context, id_mensaje, null);
											}
										}).start();
									}
								}
							}
						}
					} catch (Exception ex) {
					}

				}
			}


		}

	}


 	/**
	 * Indica si hay que tratar la notificación de entrada; actualmente siempre true.
	 */
	static boolean comprobarSiTratarNotificacionEntrada(String notificacion){

		return true;

	}

	/**
	 * Like the method above, this returns true for any argument, so no receipt is filtered here.
	 */
	static boolean comprobarSiTratarAcuseRecibo(String notificacion){

		return true;

	}



/**
 * Decides from the stored copy of a message whether an incoming one still needs storing. Null
 * means nothing is stored yet and gives true. A stored row whose in/out value is 1 or 10 counts as
 * already received and gives false. An exception from a getter also gives false, so the message is
 * then treated as already processed.
 */
static boolean NEWcomprobarSiTratarNotificacionEntrada(Message mensaje){

    boolean return_value = true;

    try{
        if(mensaje != null){

            if ((mensaje.getInOut() == 1) || (mensaje.getInOut() == 10)) {
                return false;
            }

        }

    }catch(Exception ex){
        return_value = false;
    }

    return return_value;
}


/**
 * Decides whether a delivery receipt may still change a stored outgoing message. Null gives false,
 * since there is nothing to update. Delivery state 1 or 3, which the receipt branch of the batch
 * writer sets, also gives false, so a repeated receipt doesn't rewrite the message. Every other
 * state gives true.
 */
static boolean NEWcomprobarSiTratarAcuseRecibo(Message mensaje){

    boolean return_value = true;

    try{

        if(mensaje == null){
            return false;
        }

        if ((mensaje.getEstadoEntrega() == 1) || (mensaje.getEstadoEntrega() == 3)) {
            return false;
        }

    }catch(Exception ex){
        return_value = false;
    }

    return return_value;
}



/** Load from File the Notifcation List
**/
static void loadNotifcationListFromFile(Context context){

    // The batch writer checks IConstants.CONVERSACIONES_USUARIO right after this call and abandons
    // the batch if it is still null.
    NotificationIO io = new NotificationIO();
    io.read(context, true);
}



/**
 * Core of incoming processing. With a uniqueID and no list it first fetches the pending batch from
 * the server; given a list, as in its own recursive call, it processes that list directly. Each
 * entry is a control message, a delivery receipt (state 2 or 3) or a new message (state 1).
 * Handled ids are gathered into dash-wrapped strings and acknowledged at the end. All exceptions
 * are swallowed, so callers can't tell whether anything was stored.
 */
public static void NEW_VERSION_writeNotificationIN_ToFile(Context context, String uniqueID, ArrayList<MessageIN> Messages_IN) {

	// This one database helper serves the receipt and new-message branches for the whole batch;
	// the phone-tag lookup in the control branch opens its own.
	TwinDB twindb = new TwinDB(context);

	try{

		final String interno_uniqueID = uniqueID;

		if(interno_uniqueID != null){
			// Both gates return true for any id, so processing always continues past this point.
			if(interno_uniqueID != null && !comprobarSiTratarNotificacionEntrada(interno_uniqueID)){
				return;
			}
			if(!comprobarSiTratarAcuseRecibo(interno_uniqueID)){
				return;
			}
		}

		// A message whose text contains this constant is a control message, and the single digit
		// right after the constant selects its type.
		final String CODIGO_CONTROL_UPDATE_ALL_USER_INFO = "7865239547";

		// Counters for the final step: new messages stored, messages already in the database, and
		// receipts handled. Their sum, together with IS_MENSAJE_CONTROL, decides whether the
		// broadcast and the server acknowledgement happen.
		int n_mensajes = 0;
		int interno_numero_mensajes_nuevos = 0;
		int interno_numero_mensajes_YA_EXISTENTES_NUEVOS = 0;
		int interno_numero_mensajes_marcados_nuevos = 0;

		/** * @Cadena Preparada para recoger los identificadores de los mensajes nuevos que proceasmos * * @param String cadena_mensajes_nuevos ************************/
		String interno_cadena_mensajes_nuevos = "";

		/** * @Cadena Preparada para recoger los identificadores de los MENSAJES QUE SE HAN MARCADO COMO INFO DE USUARIO (CONTROLADOS * * @param String cadena_mensajes_marcados ************************/
		String interno_cadena_mensajes_marcados = "";

        /***************************************
        * Procedemos a leer el mensaje del servidor
        * y a agregarlo a la lista de notificaciones
        ****************************************/
        if(interno_uniqueID != null && Messages_IN == null){

            /******************************************************
            * Debemos preparar el identificador del sms
            * para solicitar la información al servidor
            *******************************************************/
            String identificador_notificacion = "&id="+interno_uniqueID;

            // The request has the form ?cmd=receipt&id=<uniqueID>, and the returned list is the
            // batch; a null or empty reply ends the method with nothing acknowledged.
            CommunicationService twinServer = new CommunicationService();
            Messages_IN = twinServer.NEW_VERSION_getNewInBoxMessage(context, "?cmd=receipt"+identificador_notificacion, null);
        }


        /***********************************
        * Procedemos a volcar los mensajes
        * en Base de Datos
        ************************************/
        try{
        if(Messages_IN != null && Messages_IN.size() > 0){

            loadNotifcationListFromFile(context);

            if(IConstants.CONVERSACIONES_USUARIO == null){
                return;
            }

            // Loads the contact agenda once when no cached copy exists; the reloads later in the
            // loop pass true instead.
            if (IConstants.AGENDA_CONTACTOS_TELEFONO == null){
               UserService.retriveAgendaContactos(context, false);
            }


            // Declared outside the loop, so it keeps the type of the last control message in the
            // batch, and later ordinary messages don't reset it. After the loop it decides the
            // broadcast and which user refresh runs.
            int IS_MENSAJE_CONTROL = 0;
            while(n_mensajes < Messages_IN.size()){

                // The fresh object is discarded at once; only the list entry is used, and its text
                // may be rewritten in place below.
                MessageIN NewMESSAGE = new MessageIN();
                NewMESSAGE = (MessageIN)Messages_IN.get(n_mensajes);

                // Becomes false only for a control message with no text after its type digit,
                // which is then stored hidden instead of shown.
                boolean PROCESAR_MENSAJE = true;
                // The constant may appear anywhere for this test, but the type digit and the
                // remainder are read at fixed offsets from the start of the text.
                if(NewMESSAGE.getMensaje() != null && NewMESSAGE.getMensaje().indexOf(CODIGO_CONTROL_UPDATE_ALL_USER_INFO) >= 0){

                    //Vemos si tiene algún mensaje de información
                    IS_MENSAJE_CONTROL = 1;
                    String texto_restante_al_codigo_control = "";
                    try{
                        // A text made of the constant, then 3, then Ana gives type 3 and remainder
                        // Ana. If the text ends right after the constant, the first substring
                        // throws, the type stays 1 and the remainder stays empty; a non-digit
                        // there also throws and leaves the remainder empty.
                        IS_MENSAJE_CONTROL = new Integer(NewMESSAGE.getMensaje().substring(CODIGO_CONTROL_UPDATE_ALL_USER_INFO.length(), CODIGO_CONTROL_UPDATE_ALL_USER_INFO.length()+1));
                        texto_restante_al_codigo_control = NewMESSAGE.getMensaje().substring(CODIGO_CONTROL_UPDATE_ALL_USER_INFO.length()+1);

                    }catch(Exception ex){}

                    if(texto_restante_al_codigo_control != null && texto_restante_al_codigo_control.length() > 0){
                        // Type 3 replaces the remainder with the localized status-change text when
                        // that text is non-empty, then adds the info prefix; type 4 does the same
                        // with the image-change text.
                        if(IS_MENSAJE_CONTROL == 3){
                            //cambio de estado
                            String nuevo_estado = context.getResources().getString(R.string.info_user_has_changed_status);
                            if(nuevo_estado != null && !"".equalsIgnoreCase(nuevo_estado)){
                                texto_restante_al_codigo_control = nuevo_estado;
                            }
                            texto_restante_al_codigo_control = context.getResources().getString(R.string.class_IConstants_INFO_TWIN)+texto_restante_al_codigo_control;
                        }
                        if(IS_MENSAJE_CONTROL == 4){
                            //Cambio de imagen
                            String nueva_imagen = context.getResources().getString(R.string.info_user_has_changed_imagen);
                            if(nueva_imagen != null && !"".equalsIgnoreCase(nueva_imagen)){
                                texto_restante_al_codigo_control = nueva_imagen;
                            }
                            texto_restante_al_codigo_control = context.getResources().getString(R.string.class_IConstants_INFO_TWIN)+texto_restante_al_codigo_control;
                        }
                        // A [tlf]...[/tlf] pair marks a phone number; 5 and 6 are the lengths of
                        // the opening and closing tags.
                        int inicio_tag_telefono = texto_restante_al_codigo_control.indexOf("[tlf]");
                        int fin_tag_telefono = texto_restante_al_codigo_control.indexOf("[/tlf]");
                        if(inicio_tag_telefono >= 0 && fin_tag_telefono >= 0){

                            /*
                             * recuperamos el telefono y recuperamos el contacto
                             */
                            try{
                                // For x[tlf]600[/tlf] y the tags start at 1 and 9, so the phone is
                                // 600 and the text after the closing tag starts at 15.
                                String telefonoaux = texto_restante_al_codigo_control.substring((inicio_tag_telefono+5),fin_tag_telefono);
                                TwinDB MDB = new TwinDB(context);
                                ContactoVo contactoqueinvita = MDB.recuperaContacto(telefonoaux);
                                // A phone found in local contacts yields that contact's name
                                // followed by the text after the closing tag, so anything before
                                // the opening tag is dropped. Otherwise the tag and number are cut
                                // out and both sides are kept, which gives x y in the example.
                                if(contactoqueinvita != null){
                                    /*
                                     * si lo encontramos reemplazamos el nombre por el que tenemos en nuestros contactos
                                     */
                                    NewMESSAGE.setMensaje(contactoqueinvita.getNombre()+texto_restante_al_codigo_control.substring(fin_tag_telefono+6));
                                }else{
                                    NewMESSAGE.setMensaje(texto_restante_al_codigo_control.substring(0,inicio_tag_telefono) + texto_restante_al_codigo_control.substring(fin_tag_telefono+6));
                                }

                            }catch(Exception ex){}
                        }else{
                            NewMESSAGE.setMensaje(texto_restante_al_codigo_control);
                        }
                    }else{
                        NewMESSAGE.setMensaje("");
                        PROCESAR_MENSAJE = false;
                    }

                    // Status and image changes reload the contact agenda once for each such
                    // message, even when its text was empty.
                    if(IS_MENSAJE_CONTROL == 3 || IS_MENSAJE_CONTROL == 4){
                        UserService.retriveAgendaContactos(context, true);
                    }
                }

                /*************************************************
                 * Si es un mensaje que se han marcado como acuseRecibo --> --> Debemos actualizar el mensaje.
                 * Anotamos los mensajes que hay que regitrarener el servidor para marcarlos como leidos
                 * colocamos los id en una cadena
                 *************************************************/
                if(NewMESSAGE.getEstado() == 2 || NewMESSAGE.getEstado() == 3){
                    // States 2 and 3 are delivery receipts for a message this device sent; the
                    // stored message id is the part of IDFrom after its first dash, so 12-345
                    // gives 345.
                    if(comprobarSiTratarAcuseRecibo(NewMESSAGE.getIdmensaje())){

                        String aux_notificacion = "";
                        final String id_mensaje;
                        aux_notificacion = NewMESSAGE.getIDFrom();
                        id_mensaje = aux_notificacion.substring(aux_notificacion.indexOf("-")+1);

                        try{

                            // new Long throws for a non-numeric id; that jumps to the empty catch,
                            // and the receipt is then neither counted nor acknowledged.
                            Message mensaje_a_actualizar = twindb.recuperaMensajeByIdmensaje(new Long(id_mensaje));

                            // A receipt for an unknown message, or for one already in state 1 or
                            // 3, changes nothing but is still counted and added to the
                            // acknowledgement list below.
                            if(mensaje_a_actualizar != null && NEWcomprobarSiTratarAcuseRecibo(mensaje_a_actualizar)){
                                if(NewMESSAGE.getEstado() == 2){
                                    // State 2 sets delivery state 1 and keeps the text; the
                                    // conversation row follows when the update returns zero or
                                    // more.
                                    if(twindb.updateEstadoEntrega(new Long(id_mensaje), 1, "") >= 0){
                                        //avisamos a la conversacion
                                        twindb.updateEstadoEntregaNotificacion(new Long(id_mensaje), 1, "");
                                    }
                                }else{
                                    // State 3 sets delivery state 3 and appends the localized
                                    // not-sent notice to the stored text; here the conversation
                                    // row follows only when the update returns more than zero.
                                    if(twindb.updateEstadoEntrega(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto() + context.getResources().getString(R.string.general_error_trazar_y_avisar_usuario_sms_no_enviado)) > 0){
                                        //avisamos a la conversacion
                                        twindb.updateEstadoEntregaNotificacion(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto() + context.getResources().getString(R.string.general_error_trazar_y_avisar_usuario_sms_no_enviado));
                                    }

                                }
                            }
                            // Each id is wrapped as -id-, so two ids read -a--b-; the
                            // acknowledgement step later turns that into a_b.
                            interno_numero_mensajes_marcados_nuevos++;
                            interno_cadena_mensajes_marcados += "-"+NewMESSAGE.getIdmensaje()+"-";

                        }catch(Exception ex){}
                    }
                }


                /**************************************
                 * PROCESO DE MENSAJES NUEVOS
                 * Ahora preparamos el mensjae para
                 * almacenarlo como IN
                 *
                 **************************************/
                if(NewMESSAGE.getEstado() == 1){

                    // This gate is always true; the real repeat test is the stored-copy lookup on
                    // the next check.
                    if(comprobarSiTratarNotificacionEntrada(NewMESSAGE.getUniqueID())){

                        long ID_LAST_CONVERSATION_IN = 0;
                        String mensaje_notificacion = "";
                        String telefono_notificacion = "";
                        String titulo_notificacion = "";
                        boolean permitir_avisos_sonoros = false;

                        // The unique id must be numeric: new Long throws otherwise, and the outer
                        // catch then ends the batch with the remaining messages and the
                        // acknowledgement skipped.
                        if(NEWcomprobarSiTratarNotificacionEntrada(twindb.recuperaMensajeByIdmensaje(new Long(NewMESSAGE.getUniqueID())))){
                            /*******************************************
                             * Preparamos el mensaje
                             * IN tanto si es nuevo como existente
                             * lo insertamos y actualizamos en la conversacion
                             ********************************************/
                            Message newmessage = new Message();
                            // The stored row takes the server's unique id as its message id, which
                            // is what the lookup above finds when the same message arrives again.
                            newmessage.setIdmensaje(new Long(NewMESSAGE.getUniqueID()));
                            newmessage.setTelefono(NewMESSAGE.getTelefono().trim());
                            newmessage.setNombre(NewMESSAGE.getNombre());
                            try{
                                // If the setter throws on the server date, the current time in the
                                // same yyyy/MM/dd HH:mm:ss pattern is used.
                                newmessage.setDateAndTime(NewMESSAGE.getFecha());
                            }catch(Exception ex){
                                DateFormat mydateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                newmessage.setDateAndTime(mydateFormatIn.format(new Date()));
                            }
                            // Emoticon codes become image markup here, so the stored text, the
                            // notification text and the later ems sound check all see the
                            // converted form.
                            newmessage.setTexto(TextService.ReemplazarEmoticonosTextoPorImagenes(NewMESSAGE.getMensaje()));

                            mensaje_notificacion = newmessage.getTexto();

                            // In/out 1 is one of the values
                            // NEWcomprobarSiTratarNotificacionEntrada treats as already received,
                            // so a later copy of this message is skipped.
                            newmessage.setInOut(1);
                            newmessage.setEstadoEntrega(1);

                            newmessage.setIdgrupo(NewMESSAGE.getIdgrupo());
                            // The status-bar id is the group id for a group message, otherwise the
                            // phone parsed as a number, for example 600123456 for that phone. A
                            // phone with spaces or letters fails to parse and leaves 0.
                            long ID_STATUSBAR_NOTIFICACION = 0;
                            if(newmessage.getIdgrupo() > 0){
                                ID_STATUSBAR_NOTIFICACION = newmessage.getIdgrupo();
                            }else{
                                try{
                                    ID_STATUSBAR_NOTIFICACION = new Long(newmessage.getTelefono()).longValue();
                                }catch(Exception ex){}
                            }

                            if(NewMESSAGE.getIdgrupo() > 0 && NewMESSAGE.getTelefono() != null){
                                newmessage.setIdgrupo(new Long(NewMESSAGE.getIdgrupo()).longValue());
                                newmessage.setNombregrupo(NewMESSAGE.getNombregrupo());
                                newmessage.setContactos(NewMESSAGE.getContactos());
                            }

                            // A twin-wall message is stored only for a known contact whose
                            // twin-wall flag is above -1; otherwise it is dropped with no
                            // notification but is still acknowledged.
                            boolean flag_is_twinwall_message = TextService.CHECK_IF_TWINWALL_MESSAGE(newmessage.getTexto());
                            // Cleared when the attachment download fails or a twin-wall message is
                            // refused; the message is then counted as handled without sound or
                            // notification.
                            boolean mostrar_notificacion = true;

                            long result_create_conversation = 0;


                            /*******************************************
                             * Recuperamos la informacion de la Notificacion
                             ********************************************/

                            if(!PROCESAR_MENSAJE){
                                // A control message with nothing to show is stored hidden and
                                // acknowledged, but not counted as new, so it adds nothing to the
                                // unread counter.
                                twindb.insert_MESSAGE_NO_VISIBLE(newmessage);
                                interno_cadena_mensajes_nuevos += "-"+NewMESSAGE.getUniqueID().trim()+"-";
                            }else{
                                // The conversation is found by phone and group id; null means this
                                // is the first message of that chat on the device.
                                Notification new_notif_new = twindb.recuperaNotificacion(NewMESSAGE.getTelefono(), NewMESSAGE.getIdgrupo());

                                if(new_notif_new == null){

                                    new_notif_new = new Notification();
                                    new_notif_new.setTelefono(NewMESSAGE.getTelefono());
                                    new_notif_new.setNombre(NewMESSAGE.getNombre());

                                    boolean se_ha_agregado_contacto = false;
                                    // An unknown sender is added as a contact of type 2 unless it
                                    // is the service's info number, and the new row is read back
                                    // so its name is used.
                                    ContactoVo contactoagenda = UserService.getContacto(context, NewMESSAGE.getTelefono());
                                    if(contactoagenda == null && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NewMESSAGE.getTelefono())){
                                        twindb.insertaCONTACTO(NewMESSAGE.getTelefono(), 0, 0, NewMESSAGE.getNombre(), "", 2, "",-1);
                                        contactoagenda = twindb.recuperaContacto(NewMESSAGE.getTelefono());
                                        se_ha_agregado_contacto = true;
                                    }
                                    if(contactoagenda != null){
                                        new_notif_new.setNombre(contactoagenda.getNombre());
                                        newmessage.setNombre(new_notif_new.getNombre());

                                        // The contact is marked as an app user and the agenda
                                        // reloaded when it was just added, or when it is not type
                                        // 2 and the chat type is 1 or 3.
                                        if(se_ha_agregado_contacto || (contactoagenda.getTipo() != 2 && (NewMESSAGE.getTipoChat() == 1 || NewMESSAGE.getTipoChat() == 3))){
                                            twindb.updateCONTACTO_COMO_USER_TWIN(NewMESSAGE.getTelefono());
                                            UserService.retriveAgendaContactos(context, true);
                                        }
                                    }



                                    if(NewMESSAGE.getIdgrupo() > 0){
                                        // A group id missing from the local cache triggers a full
                                        // refresh of the user's data before the conversation is
                                        // written.
                                        if(UserService.getGrupo(NewMESSAGE.getIdgrupo()) == null){

                                            /***********************************************************************
                                             * TENGO QUE ACTUALIZAR TODA LA INFORMACION DE USUARIO PORQUE
                                             * No encuentro el grupo. !!!!
                                             ***********************************************************************/
                                            UserService.actualizaTodaInfoUser(context);

                                        }
                                    }
                                    new_notif_new.setIdgrupo(NewMESSAGE.getIdgrupo());
                                    new_notif_new.setNombregrupo(NewMESSAGE.getNombregrupo());
                                    new_notif_new.setContactos(NewMESSAGE.getContactos());

                                    new_notif_new.setMensaje(newmessage.getTexto());
                                    new_notif_new.setDateAndTime(newmessage.getDateAndTime());
                                    new_notif_new.setInOut(1);
                                    // Adds one to the unread count that the new Notification
                                    // starts with.
                                    new_notif_new.setEstadoLeido(new_notif_new.getEstadoLeido()+1);
                                    new_notif_new.setTipoNotification(NewMESSAGE.getTipoMensaje());

                                    // The title is the group name when there is one, otherwise the
                                    // sender name as the server sent it rather than the local
                                    // contact name.
                                    if(NewMESSAGE.getNombregrupo() != null && !"".equalsIgnoreCase(NewMESSAGE.getNombregrupo())){
                                        titulo_notificacion = NewMESSAGE.getNombregrupo();
                                    }else{
                                        titulo_notificacion = NewMESSAGE.getNombre();
                                    }

                                    try{
                                        telefono_notificacion = new_notif_new.getTelefono();

                                        /** Tenemos que descargar el fichero
                                         *  revisamos si hay fichero pendiente por descargar
                                         */
                                        boolean procesado_fichero_multimedia = true;
                                        // An attachment named in the text is downloaded first; if
                                        // the download fails, the message is not written to the
                                        // conversation.
                                        String file_to_download = TextService.getFILE_IN_MESSAGE_TO_DOWNLOAD(newmessage.getTexto());
                                        if(file_to_download != null){
                                            procesado_fichero_multimedia = BatchService.downloadFileFromServer(file_to_download);
                                        }

                                        if(procesado_fichero_multimedia){
                                            if(!flag_is_twinwall_message || (flag_is_twinwall_message && (contactoagenda != null && contactoagenda.getIsEnabledToTwinWall() > -1))){
                                                result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessage);
                                            }else{
                                                // Setting the result to 1 lets the id be counted and
                                                // acknowledged below even though nothing was
                                                // written.
                                                result_create_conversation = 1;
                                                mostrar_notificacion = false;
                                            }
                                        }else{
                                            result_create_conversation = 1;
                                            mostrar_notificacion = false;
                                        }

                                    }catch(Exception ex){
                                        // Any failure while writing ends the whole method,
                                        // skipping the remaining messages and the server
                                        // acknowledgement.
                                        return;
                                    }

                                    try{
                                        // A positive result becomes both the conversation id and
                                        // the id passed to the notification; zero or less leaves
                                        // them unset and later skips counting.
                                        if(result_create_conversation > 0){
                                            new_notif_new.setID(result_create_conversation);
                                            ID_LAST_CONVERSATION_IN  = result_create_conversation;
                                        }
                                        // Only takes the current-conversation slot when it holds
                                        // 0; the existing-conversation branch resets the unread
                                        // count of whichever conversation is held there.
                                        if(IConstants.InBox_ID_CURRENT_CONVERSACION == 0){
                                            IConstants.InBox_ID_CURRENT_CONVERSACION = result_create_conversation;
                                        }

                                    }catch(Exception ex){
                                        return;
                                    }

                                }else{

                                    // The existing conversation keeps its id, but its names, group
                                    // data and last message are overwritten from the incoming
                                    // message.
                                    ID_LAST_CONVERSATION_IN = new_notif_new.getID();
                                    new_notif_new.setTelefono(NewMESSAGE.getTelefono());
                                    new_notif_new.setNombre(NewMESSAGE.getNombre());
                                    new_notif_new.setIdgrupo(NewMESSAGE.getIdgrupo());
                                    new_notif_new.setNombregrupo(NewMESSAGE.getNombregrupo());
                                    new_notif_new.setContactos(NewMESSAGE.getContactos());

                                    new_notif_new.setMensaje(newmessage.getTexto());
                                    new_notif_new.setDateAndTime(newmessage.getDateAndTime());
                                    new_notif_new.setInOut(1);

                                    ContactoVo contactoagenda = null;
                                    // The contact lookup runs only for one-to-one chats; in a
                                    // group contactoagenda stays null, so a twin-wall message
                                    // there is refused.
                                    if(NewMESSAGE.getIdgrupo() == 0 && NewMESSAGE.getTelefono() != null){
                                        boolean se_ha_agregado_contacto = false;
                                        contactoagenda = UserService.getContacto(context, NewMESSAGE.getTelefono());
                                        if(contactoagenda == null && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NewMESSAGE.getTelefono())){
                                            twindb.insertaCONTACTO(NewMESSAGE.getTelefono(), 0, 0, NewMESSAGE.getNombre(), "", 2, "",-1);
                                            contactoagenda = twindb.recuperaContacto(NewMESSAGE.getTelefono());
                                            se_ha_agregado_contacto = true;
                                        }
                                        if(contactoagenda != null){
                                            new_notif_new.setNombre(contactoagenda.getNombre());
                                            newmessage.setNombre(new_notif_new.getNombre());

                                            if(se_ha_agregado_contacto || (contactoagenda.getTipo() != 2 && (NewMESSAGE.getTipoChat() == 1 || NewMESSAGE.getTipoChat() == 3))){
                                                twindb.updateCONTACTO_COMO_USER_TWIN(NewMESSAGE.getTelefono());
                                                UserService.retriveAgendaContactos(context, true);
                                            }
                                        }

                                    }

                                    // The unread count grows by one unless this is the
                                    // conversation recorded as current, which is reset to 0.
                                    if(new_notif_new.getID() != IConstants.InBox_ID_CURRENT_CONVERSACION){
                                        new_notif_new.setEstadoLeido(new_notif_new.getEstadoLeido() + 1);
                                    }else{
                                        new_notif_new.setEstadoLeido(0);
                                    }
                                    if(IConstants.InBox_ID_CURRENT_CONVERSACION == 0){
                                        IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();
                                    }

                                    if(NewMESSAGE.getNombregrupo() != null && !"".equalsIgnoreCase(NewMESSAGE.getNombregrupo())){
                                        titulo_notificacion = NewMESSAGE.getNombregrupo();
                                    }else{
                                        titulo_notificacion = NewMESSAGE.getNombre();
                                    }


                                    try{

                                        telefono_notificacion = NewMESSAGE.getTelefono();

                                        new_notif_new.setTipoNotification(NewMESSAGE.getTipoMensaje());

                                        /** Tenemos que descargar el fichero
                                         *  revisamos si hay fichero pendiente por descargar
                                         */
                                        boolean procesado_fichero_multimedia = true;
                                        String file_to_download = TextService.getFILE_IN_MESSAGE_TO_DOWNLOAD(newmessage.getTexto());
                                        if(file_to_download != null){
                                            procesado_fichero_multimedia = BatchService.downloadFileFromServer(file_to_download);
                                        }

                                        if(procesado_fichero_multimedia){
                                            if(!flag_is_twinwall_message || (flag_is_twinwall_message && (contactoagenda != null && contactoagenda.getIsEnabledToTwinWall() > -1))){
                                                result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessage);
                                            }else{
                                                result_create_conversation = 1;
                                                mostrar_notificacion = false;
                                            }
                                        }else{
                                            result_create_conversation = 1;
                                            mostrar_notificacion = false;
                                        }

                                    }catch(Exception ex){
                                        return;
                                    }
                                }

                                // Only a positive result counts the message as new, adds its id to
                                // the acknowledgement list and allows sound.
                                if(result_create_conversation > 0){

                                    interno_numero_mensajes_nuevos++;
                                    interno_cadena_mensajes_nuevos += "-"+NewMESSAGE.getUniqueID().trim()+"-";

                                    permitir_avisos_sonoros = true;

                                    // Si se ha procesado la información adjunta que va en el mensaje
                                    // y es correcta podemos mostrar la notifacion.
                                    if(mostrar_notificacion){

                                        // When either foreground flag in IConstants is set, only a
                                        // sound is played; otherwise a status-bar notification is
                                        // shown.
                                        if(IConstants.isAppInForegroundMode || IConstants.isAppInForegroundMode_Chat){
                                            boolean avisos_sonoros_por_mostrar = true;
                                            try{
                                                // PLAY_SOUND_CHAT equal to 1 turns the sound on; any
                                                // other value keeps it off.
                                                if(IConstants.PLAY_SOUND_CHAT == 1){
                                                    avisos_sonoros_por_mostrar = true;
                                                }else{
                                                    avisos_sonoros_por_mostrar = false;
                                                }
                                            }catch(Exception ex){
                                            }
                                            try{
                                                if(avisos_sonoros_por_mostrar){
                                                    // The message's own sound plays on a separate thread
                                                    // when that setting is 1 and the text has an "ems" image
                                                    // or the type 44 tag.
                                                    if(IConstants.getReproducirEmotisonos(context) == 1 &&
                                                            (newmessage.getTexto().indexOf("<img src=\"ems") >= 0 || newmessage
                                                                    .getTexto().indexOf("[TYPE]44[/TYPE]") >= 0)){

                                                        final String texto_emotisono = newmessage.getTexto();
                                                        new Thread(new Runnable() {
                                                            public void run() {

                                                                UtilsService.playSoundEmotisono(texto_emotisono, context);
                                                            }
                                                        }).start();
                                                    }else{
                                                        // Falls back to the default ringtone when no
                                                        // notification sound is set; any failure here, such
                                                        // as a null Ringtone, is swallowed by the catch.
                                                        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                                                        if(notification == null){
                                                            notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                                                        }
                                                        Ringtone r = RingtoneManager.getRingtone((context), notification);
                                                        r.play();
                                                    }
                                                }
                                            }catch(Exception ex){}

                                        }else{

                                            try{
                                                // Gets the conversation id and status-bar id
                                                // computed above, with sound allowed; after it
                                                // shows, the login tab flag is reset to 0.
                                                CommunicationService.ShowNotification(context, titulo_notificacion, telefono_notificacion, NewMESSAGE.getIdgrupo(), mensaje_notificacion, mensaje_notificacion, permitir_avisos_sonoros, ID_LAST_CONVERSATION_IN, ID_STATUSBAR_NOTIFICACION, null);
                                                IConstants.PESTAÑA_MOSTRAR_LOGIN = 0;
                                            }catch(Exception ex){}

                                        }

                                    }

                                }

                            }//fin de if(!PROCESAR_MENSAJE){

                        }else{
                            //MENSAJE YA PROCESADO.
                            interno_numero_mensajes_YA_EXISTENTES_NUEVOS++;
                            // Messages already stored are not counted as new, but their ids still
                            // go into the acknowledgement list.
                            interno_cadena_mensajes_nuevos += "-"+NewMESSAGE.getUniqueID().trim()+"-";
                        }

                    }

                }




                n_mensajes++;
            }//Fin while

            // Nothing is broadcast or acknowledged when the batch had no control message and every
            // message was skipped or failed to store.
            if((IS_MENSAJE_CONTROL > 0 ) || (interno_numero_mensajes_nuevos+interno_numero_mensajes_YA_EXISTENTES_NUEVOS+interno_numero_mensajes_marcados_nuevos > 0)){

                Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
                context.sendBroadcast(intent_update_conversation);

                /*****************************
                 * Marcamos los mensajes con
                 * acuse de recibo en el servidor
                 */
                try{
                    CommunicationService twinServer = new CommunicationService();
                    String id_nuevos_mensajes = "";
                    String id_acuse_mensajes = "";
                    if(interno_cadena_mensajes_nuevos != null && !"".equalsIgnoreCase(interno_cadena_mensajes_nuevos)){
                        // Turns -a--b- into a_b: doubled dashes between ids become underscores,
                        // then the outer dashes are removed. The request becomes
                        // ?cmd=acuserecibo&idnuevos=a_b&idamarcar=c, each part present only when
                        // it has ids.
                        id_nuevos_mensajes = "&idnuevos="+interno_cadena_mensajes_nuevos.replace("--", "_").replace("-", "");
                    }
                    if(interno_cadena_mensajes_marcados != null && !"".equalsIgnoreCase(interno_cadena_mensajes_marcados)){
                        id_acuse_mensajes = "&idamarcar="+interno_cadena_mensajes_marcados.replace("--", "_").replace("-", "");
                    }
                    ArrayList<MessageIN> nuevos_recibidos = twinServer.NEW_VERSION_getNewInBoxMessage(context, "?cmd=acuserecibo"+id_nuevos_mensajes+id_acuse_mensajes, null);

                    // A non-null reply adds this run's new count to the global unread counter. A
                    // non-empty reply is handled by a recursive call with no uniqueID, so nothing
                    // is fetched, and that call's acknowledgement may return yet another batch;
                    // the chain stops when a reply is null or empty.
                    if(nuevos_recibidos != null){
                        //switch update notificaciones a OK
                        IConstants.numero_notificaciones_nuevas = IConstants.numero_notificaciones_nuevas+interno_numero_mensajes_nuevos;

                        //procedemos a procesar los nuevos...
                        if(nuevos_recibidos != null && nuevos_recibidos.size() > 0){
                            //Volvemos a procesar el batch
                            NEW_VERSION_writeNotificationIN_ToFile(context, null, nuevos_recibidos);
                        }
                    }


                }catch(Exception ex){}


                // Runs after the acknowledgement and any recursive call: type 1 refreshes all user
                // data, while type 2 only reloads the contact agenda.
                if((IS_MENSAJE_CONTROL == 1 || IS_MENSAJE_CONTROL == 2)){
                    //recuperamos informacion de usuario y contactos
                    if(IS_MENSAJE_CONTROL == 1){
                        UserService.actualizaTodaInfoUser(context);
                    }else{
                        UserService.retriveAgendaContactos(context, true);
                    }
                }
            }
        }


        }catch(Exception ex){

        }


	}catch(Exception ex){
    }
}



/**
 * Writes an outgoing message into its conversation, creating the conversation when the phone and
 * group pair has none, and returns conversationId-messageId, for example 42-9001. If creating a
 * new conversation fails, the id part is empty and the result starts with a dash. On an exception
 * the string built so far, possibly empty, is returned. A null parametros_envio is stored as an
 * empty string.
 */
public static String writeNotificationOUTToFile(Context context, String telefono, String nombre, long idgrupo, String nombregrupo, ArrayList contactos_enviados, String mensaje, int tipo, int estado_entrega, String parametros_envio){

    String returned = "";
    Notification new_notif_new;
    TwinDB twindb = new TwinDB(context);
    try{
        // Group ids below 10 mean no group, so 5 becomes 0 and the message goes to a one-to-one
        // conversation.
        if(idgrupo < 10){
        	idgrupo = 0;
        }
        Message newmessagenew;
        loadNotifcationListFromFile(context);
        newmessagenew = new Message();
        // setMessageOUT gives a fresh unique id and the current time;
        // setMessageOUT_TipoEstadoEntrega below must run after it, because it overrides the in/out
        // and delivery values set here.
        setMessageOUT(newmessagenew,mensaje,estado_entrega, telefono, nombre);
        newmessagenew.setParametrosEnvio(parametros_envio == null ? "" : parametros_envio);
        Notification aux_notif = new Notification();
        // Serves only to carry the resolved name, phone, group name, formatted contacts and type,
        // which are copied onto the stored Notification.
        aux_notif = setNotificationOUT(aux_notif, telefono, nombre, tipo, idgrupo, nombregrupo, contactos_enviados, context);
        new_notif_new =  twindb.recuperaNotificacion(telefono, idgrupo);

        setMessageOUT_TipoEstadoEntrega(newmessagenew,contactos_enviados,tipo, estado_entrega);

        long result_create_conversation = 0;

        if(new_notif_new == null){

            new_notif_new = new Notification();
            // A new outgoing conversation starts with an unread count of 0 and takes the message's
            // delivery state.
            new_notif_new.setInOut(2);
            new_notif_new.setEstadoLeido(0);
            new_notif_new.setEstadoEntrega(newmessagenew.getEstadoEntrega());

            new_notif_new.setTelefono(aux_notif.getTelefono().trim());
            new_notif_new.setNombre(aux_notif.getNombre());
            new_notif_new.setIdgrupo(idgrupo);
            new_notif_new.setNombregrupo(aux_notif.getNombregrupo());
            new_notif_new.setContactos(aux_notif.getContactos());
            new_notif_new.setTipoNotification(aux_notif.getTipoNotification());

            new_notif_new.setMensaje(newmessagenew.getTexto());

            result_create_conversation =  twindb.insert_update_CONVERSACION(new_notif_new, newmessagenew);
            if(result_create_conversation > 0){
                new_notif_new.setID(result_create_conversation);
                returned = (new Long(result_create_conversation)).toString();
            }
            // Creating a conversation always makes it current, even if another one was set, unlike
            // the branch for an existing conversation.
            IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();

        }else{

            new_notif_new.setInOut(2);
            new_notif_new.setEstadoLeido(0);
            new_notif_new.setEstadoEntrega(newmessagenew.getEstadoEntrega());
            // An existing conversation keeps its stored contact list; only the new-conversation
            // branch sets contacts.
            new_notif_new.setTelefono(aux_notif.getTelefono().trim());
            new_notif_new.setNombre(aux_notif.getNombre());
            new_notif_new.setIdgrupo(idgrupo);
            new_notif_new.setNombregrupo(aux_notif.getNombregrupo());

            new_notif_new.setTipoNotification(aux_notif.getTipoNotification());

            new_notif_new.setMensaje(newmessagenew.getTexto());
            result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessagenew);
            // The existing conversation id is returned whether or not the write succeeded; the
            // broadcast below still needs a positive result.
            returned = (new Long(new_notif_new.getID())).toString();

            if(IConstants.InBox_ID_CURRENT_CONVERSACION == 0){
                IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();
            }
        }

        if(result_create_conversation > 0){
            Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
            context.sendBroadcast(intent_update_conversation);
        }
        returned += "-"+ (new Long(newmessagenew.getIdmensaje()).toString());

    }catch (Exception e){}

    return returned;

}



/**
 * Follows the same steps and returns the same conversationId-messageId string as
 * writeNotificationOUTToFile, except that no sending parameters are set on the message.
 */
public static String writeNotificationOUTToFile_NewMessage(Context context, String telefono, String nombre, long idgrupo, String nombregrupo, ArrayList contactos_enviados, String mensaje, int tipo, int estado_entrega){

    String returned = "";
    Notification new_notif_new;
    TwinDB twindb = new TwinDB(context);
    try{
		if(idgrupo < 10){
			idgrupo = 0;
		}
        Message newmessagenew;
        loadNotifcationListFromFile(context);
        newmessagenew = new Message();
        setMessageOUT(newmessagenew,mensaje,estado_entrega, telefono, nombre);
        Notification aux_notif = new Notification();
        aux_notif = setNotificationOUT(aux_notif, telefono, nombre, tipo, idgrupo, nombregrupo, contactos_enviados, context);
        new_notif_new =  twindb.recuperaNotificacion(telefono, idgrupo);

        setMessageOUT_TipoEstadoEntrega(newmessagenew,contactos_enviados,tipo, estado_entrega);

        long result_create_conversation = 0;

        if(new_notif_new == null){

            new_notif_new = new Notification();
            new_notif_new.setInOut(2);
            new_notif_new.setEstadoLeido(0);
            new_notif_new.setEstadoEntrega(newmessagenew.getEstadoEntrega());

            new_notif_new.setTelefono(aux_notif.getTelefono().trim());
            new_notif_new.setNombre(aux_notif.getNombre());
            new_notif_new.setIdgrupo(idgrupo);
            new_notif_new.setNombregrupo(aux_notif.getNombregrupo());
            new_notif_new.setContactos(aux_notif.getContactos());
            new_notif_new.setTipoNotification(aux_notif.getTipoNotification());

            new_notif_new.setMensaje(newmessagenew.getTexto());

            result_create_conversation =  twindb.insert_update_CONVERSACION(new_notif_new, newmessagenew);
            if(result_create_conversation > 0){
                new_notif_new.setID(result_create_conversation);
                returned = (new Long(result_create_conversation)).toString();
            }
            // As in the other writer, a newly created conversation always becomes the current one.
            IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();

        }else{

            new_notif_new.setInOut(2);
            new_notif_new.setEstadoLeido(0);
            new_notif_new.setEstadoEntrega(newmessagenew.getEstadoEntrega());
            new_notif_new.setTelefono(aux_notif.getTelefono().trim());
            new_notif_new.setNombre(aux_notif.getNombre());
            new_notif_new.setIdgrupo(idgrupo);
            new_notif_new.setNombregrupo(aux_notif.getNombregrupo());

            new_notif_new.setTipoNotification(aux_notif.getTipoNotification());

            new_notif_new.setMensaje(newmessagenew.getTexto());
            result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessagenew);
            returned = (new Long(new_notif_new.getID())).toString();

            if(IConstants.InBox_ID_CURRENT_CONVERSACION == 0){
                IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();
            }
        }

        if(result_create_conversation > 0){
            Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
            context.sendBroadcast(intent_update_conversation);
        }
        returned += "-"+ (new Long(newmessagenew.getIdmensaje()).toString());

    }catch (Exception e){}

    return returned;
}



/**
 * Marks a sent message as failed. idmensaje has the form notificationId-messageId, such as 12-345;
 * without a dash, substring throws before any try and the exception reaches the caller. It starts
 * the background trace, shows the error to the user, then appends the error in bold to the stored
 * text with delivery state 3.
 */
public static void MarcaMensajeComoError(Context context, String idmensaje, String mensaje_error){

    String id_notificacion;
    String id_mensaje;


    int posicion_guion = idmensaje.indexOf("-");
    id_notificacion = idmensaje.substring(0,posicion_guion);
    id_mensaje = idmensaje.substring(posicion_guion+1);

    if(id_notificacion != null && id_mensaje != null){
        TrazarErrorEnvioEnIxsaVio(context, "ERROR_DE_USUARIO_ENVIANDO_SMS", "", "");
    }

    // The user sees the error text even when no matching stored message is found.
    UtilsService.mostrar_info_usuario_largo(context, "", mensaje_error);


    loadNotifcationListFromFile(context);

    try{

        TwinDB twindb = new TwinDB(context);
        Message mensaje_a_actualizar = twindb.recuperaMensajeByIdmensaje(new Long(id_mensaje));

    if(mensaje_a_actualizar != null ){
        // The error goes after two HTML line breaks in bold; the conversation row and the
        // broadcast follow only when the update returns more than zero.
        if(twindb.updateEstadoEntrega(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto()+"<br><br><b>"+mensaje_error +"</b>") > 0){
            //avisamos a la conversacion
            twindb.updateEstadoEntregaNotificacion(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto()+"<br><br><b>"+mensaje_error +"</b>");

            Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
            context.sendBroadcast(intent_update_conversation);
        }


    }

    }catch(Exception ex){
    }

}

        //id es identificador del SMS.
static void TrazarErrorEnvioEnIxsaVio(final Context context, final String idmensaje, final String idnotificacion, final String idchat){

    // Contacts the server on a separate thread, trying up to 10 times until a reply is non-null.
    // Each attempt after the first waits 60 seconds first, so the waits add up to at most 9
    // minutes. An attempt made without a connection sends nothing and still counts as a try.
    final Thread receptionThread = new Thread(new Runnable() {
        public void run() {

            String respuesta_from_server = null;
            // idmensaje is sent as the id query parameter of the request.
            String identificador_mensaje = "&id="+idmensaje;
                /****************************
                 * Procedemos a comunicar con el servidor via HTTP.
                 * 10 INTENTOS EN EL PROCESO
                 ****************************/
            for(int repetir_envio = 1; repetir_envio <= 10 && respuesta_from_server == null; repetir_envio++){

                if(repetir_envio > 1){
                    try{
                        Thread.sleep(60*1000);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }

                boolean estado_internet = UtilsService.CheckInternetConnection(context);
                if(estado_internet){
                    CommunicationService twinServer = new CommunicationService();
                    respuesta_from_server = twinServer.ObtainResponseFromURL(context,"https://www.sms-gateway.example/sms/gratis/appconnection?cmd=entregado"+identificador_mensaje);
                }

            }

        }
    });
    receptionThread.start();


}

/**
 * Fills noti with the recipient's display data and returns the same object. A null name or phone
 * becomes an empty string first. A phone found among the contacts takes that contact's name and
 * keeps the phone as given; otherwise the phone is trimmed and the passed name is kept. Contacts
 * are formatted only for a non-null list.
 */
static Notification setNotificationOUT(Notification noti, String telefono, String nombre, int tipo, long idgrupo, String nombregrupo, ArrayList listado_contactos, Context context){

    if(nombre == null){
        nombre = "";
    }
	if(telefono == null){
		telefono = "";
	}
    
    ContactoVo contactoagenda = UserService.getContacto(context, telefono);
    if(contactoagenda != null){
        noti.setTelefono(telefono);
        noti.setNombre(contactoagenda.getNombre());
    }else{
        noti.setTelefono(telefono.trim());
        noti.setNombre(nombre);
    }


    noti.setIdgrupo(idgrupo);
    noti.setNombregrupo(nombregrupo);
    if(listado_contactos != null){
        noti.setContactos(UserService.formateaContactos(listado_contactos));
    }

    noti.setTipoNotification(tipo);


    return noti;
}

/**
 * Sets the fields every outgoing message shares: a new unique id, the current time as yyyy/MM/dd
 * HH:mm:ss, the text, in/out 2 and the given delivery state.
 */
static void setMessageOUT(Message mensaje, String texto, int estado_entrega, String telefono, String nombre){
    mensaje.setIdmensaje(UtilsService.getUniqueIdentifier());
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    mensaje.setDateAndTime(df.format(new Date()));
    mensaje.setTexto(texto);
    mensaje.setInOut(2);
    mensaje.setEstadoEntrega(estado_entrega);
    mensaje.setTelefono(telefono);
    mensaje.setNombre(nombre);
}

/**
 * Overrides in/out and delivery state by type, tested in this order. Type 300 or 400 gives in/out
 * 0 with delivery 1, whatever was passed. A non-empty contact list gives in/out 2, and any other
 * type above 1 gives 0. The rest give 2. So type 5 gives 0 without contacts and 2 with them, while
 * type 300 gives 0 even with contacts.
 */
static void setMessageOUT_TipoEstadoEntrega(Message mensaje, ArrayList contactos, int tipo, int estado_entrega){

    if(tipo == 300 || tipo == 400){
        mensaje.setInOut(0);
        mensaje.setEstadoEntrega(1);

    }else if(contactos != null && contactos.size() > 0){
        mensaje.setInOut(2);
        mensaje.setEstadoEntrega(estado_entrega);
    }else if(tipo > 1){
        mensaje.setInOut(0);
        mensaje.setEstadoEntrega(estado_entrega);
    }else{
        mensaje.setInOut(2);
        mensaje.setEstadoEntrega(estado_entrega);
    }

}

       /**
        * Builds iduser,name-phone_ for each non-null contact and joins them; iduser 7, name
        * Ana-Maria and phone 600 give 7,AnaMaria-600_. A null or empty name becomes No name, and a
        * null or empty list gives an empty string.
        */
       public static String formateaContactos(ArrayList contactos){
            String returned = "";

            if(contactos != null){
                
                for(int i = 0; i < contactos.size(); i++){
                    
                    // Each entry must be a ContactoVo or null; anything else makes the cast throw
                    // ClassCastException to the caller.
                    ContactoVo contacto = (ContactoVo)contactos.get(i);
                    if(contacto != null){
                        String nombre = contacto.getNombre();
                        if(nombre == null){
                            nombre = "";
                        }
                        if("".equalsIgnoreCase(nombre)){
                        	nombre = "No name";
                        }
                        /** * Quitamos del nombre los separadores usados en el formato iduser,nombre-telefono_ **/
                        nombre = nombre.replace("-", "");
                        nombre = nombre.replace("_", "");
                        nombre = nombre.replace("'", "");
                        nombre = nombre.replace(",", "");
                        
                        returned += ""+contacto.getIduser()+","+nombre+"-"+contacto.getTelefono() + "_";
                    }
                }
                return returned;
            }


            return returned;
        }



	    /**
	     * Looks for -id- in the stored list; the wrapping dashes stop 12 from matching inside
	     * -123-. The list lives in shared preferences, so the answer holds across restarts.
	     */
	    public static boolean getIfIsMensajeProcesado(Context context, String idmensaje){

			boolean returned = false;
	        String favoritos_actuales = getMensajesProcesados(context);
	        if(favoritos_actuales.contains("-"+idmensaje+"-")){
	            returned = true;
	        }
	        return returned;
	    }
	
	    /**
	     * Appends -id- only when it is absent, so the string looks like -5--9- with each id at
	     * most once, and writes it back at once.
	     */
	    public static void setIdmensajeAsProcesado(Context context, String idmensaje){

	        String favoritos_actuales = getMensajesProcesados(context);

	        if(!favoritos_actuales.contains("-"+idmensaje+"-")){
	            favoritos_actuales += "-"+idmensaje+"-";
	            setMensajesProcesados(context, favoritos_actuales);
	        }
	        
	        
	    }
	
	
	    /**
	     * Reads the id list from the twinsetting preferences in mode 0, private to the app; a
	     * missing key or any exception gives an empty string.
	     */
	    public static String getMensajesProcesados(Context context){
	        String favoritos = "";
	        try{
	            SharedPreferences twinconfiguracion1 = context.getSharedPreferences("twinsetting",0);
	            favoritos = twinconfiguracion1.getString("FLAG_MSG_GLOBAL_CONTACTADOS", "");
	        }catch(Exception ex){}
	        return favoritos;
	    }
	    public static void setMensajesProcesados(Context context, String newvalue){
	        SharedPreferences twinconfiguracion1 =
	        context.getSharedPreferences("twinsetting",0);
	        SharedPreferences.Editor Editortwinconfiguracion1 =
	        twinconfiguracion1.edit();
	        Editortwinconfiguracion1.putString("FLAG_MSG_GLOBAL_CONTACTADOS", newvalue);
	        // commit writes synchronously, so the new list is saved before this method returns.
	        Editortwinconfiguracion1.commit();
	    }

}
