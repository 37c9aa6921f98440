/*
 * Handles push notifications from the Xtify SDK: onMessage reads a command character and an id
 * from the push title, then on a background thread fetches the matching messages from the server
 * and applies them to the local TwinDB conversation tables. New incoming messages are stored and
 * announced with a sound or a status-bar notification, and delivery receipts change the delivery
 * state of stored outgoing messages. Handled ids are kept as "-id-" segments in the
 * IConstants.listado_notificaciones and IConstants.listado_acuse_recibo strings so repeated pushes
 * are skipped, and they are added only after the server answers the acknowledgement request.
 * Static helpers serve the sending side: they record an outgoing message in its conversation, mark
 * a send as failed and report it, save message images to external storage and serialize contact
 * lists.
 */
package com.norlanex.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.db.TwinDB;
import com.ixsavio.CommunicationService;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;
import com.xtify.sdk.api.XtifyBroadcastReceiver;
import com.xtify.sdk.api.XtifySDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationInboxReceiver extends XtifyBroadcastReceiver {
	/**
	 * Bundle key under which onMessage reads the push title; the title carries a command character
	 * followed by ids, not text to display.
	 */
	private final static String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE"; 

    /**
     * Overwritten with the receiver context on every onMessage call.
     */
    static Context mycontext; 
	static Bitmap existe_imagen_en_mensaje = null;

    /**
     * Called by the push SDK once it assigns this device an id. It stores that id in
     * IConstants.my_key and, when both the saved user name and the saved password are non-empty,
     * logs in again in the background with them.
     */
    @Override 
 
    
	//Cuando la aplicación de Xtify asigna un código único de usuario, hacemos login en IxsaVio si hay credenciales guardadas
    public void onRegistered(Context context) {
        final Context esteContext = context;
        // The id is stored before the credential check, so it is kept even when no login follows.
        IConstants.my_key = XtifySDK.getXidKey(context);
        
        if (!"".equalsIgnoreCase(IConstants.getUserApp(context)) && !"".equalsIgnoreCase(IConstants.getPasswordApp(context)))
        {
        	Thread receptionThread = new Thread(new Runnable() {
    			public void run() {
                    try {
             			// Runs on its own thread so the network login never executes on the
             			// receiver callback's thread; any exception is discarded, so a failed
             			// login leaves no trace here.
             			UserService.loginToIxsaVio(esteContext, true, null, IConstants.getUserApp(esteContext), IConstants.getPasswordApp(esteContext), "");
                    } catch (Exception ex) {
                    }
        		}
        	});
        	// Start the thread
        	receptionThread.start();
        }
    }
 
    @Override 
    public void onC2dmError(Context context, String errorId) {
    }
    
    /**
     * Entry point for every push. Command "1" means a new incoming message and "2" a delivery
     * receipt; any other first character is ignored. For either command it skips ids already
     * listed as processed and starts a new thread running NEW_VERSION_writeNotificationIN_ToFile,
     * which does the fetching and storing.
     */
    @Override 
    public void onMessage(Context context, Bundle data) {
        try {
            // Static copy of the latest context, replaced on every push.
            mycontext = context;
        	
        	String notificacion = data.getString(NOTIFICATION_TITLE);
        	
        	// A null title becomes empty, and an empty title makes substring(0, 1) throw, which
        	// the outer catch absorbs, so the push is dropped. Otherwise a title such as "1987"
        	// gives command "1" and id "987".
        	if (notificacion == null)
        	 notificacion = "";
        	
        	//Descartamos el primer caracter, para conocer cuál es el tipo de notificación, si de entrada o de acuserecibo
     	    final String cmd = notificacion.substring(0, 1);
    	    final String uniqueUD = notificacion.substring(1);     	
    	    
    	    //Si es de entrada y no lo hemos tratado, salvamos la notificación en el archivo con la información correspondiente
     	   if ("1".equalsIgnoreCase(cmd))
     	   {
     	    	// Quick check against the in-memory processed list; the worker thread repeats the
     	    	// check against both lists before it contacts the server.
     	    	if (comprobarSiTratarNotificacionEntrada(uniqueUD))
     	    	{
     	           // Fetching and storing involve network and database work, so they run on a
     	           // separate thread and onMessage returns at once.
     	           Thread receptionThread = new Thread(new Runnable() {
     	                public void run() {
     	                    NEW_VERSION_writeNotificationIN_ToFile(context, uniqueUD, null);
     	                }
     	            });

     	           receptionThread.start();
     	    	}
     	   }
     	   else if ("2".equalsIgnoreCase(cmd))     ////Si es de acuserecibo y no lo hemos tratado, salvamos la notificación en el archivo y ponemos a la notificación correspondiente el estado de enviada
     	   {
     	    	// Receipt ids have the form "A_B-C". For example, "55_12-987" gives idmensaje
     	    	// "55", id_notificacion "12" and id_mensaje "987". A missing "_" or "-" makes
     	    	// indexOf return -1 and substring throw, and the outer catch then drops the push
     	    	// silently.
     	    	int posicion_guion = uniqueUD.indexOf("_");
     	    	final String idmensaje = uniqueUD.substring(0, posicion_guion);
     	    	final String aux_notificacion = uniqueUD.substring(posicion_guion+1);
            
     	    	posicion_guion = aux_notificacion.indexOf("-");
     	    	final String id_notificacion = aux_notificacion.substring(0, posicion_guion);
     	    	final String id_mensaje = aux_notificacion.substring(posicion_guion+1);
		            
     	    	if ((id_notificacion != null) && (id_mensaje != null))  //Si es de acuserecibo y no lo hemos tratado, salvamos la notificación en el archivo con la información correspondiente
     	    	{
     	    		// Only the part before "_" is looked up in the receipt list, while the fetch
     	    		// below uses the part after "-".
     	    		if (comprobarSiTratarAcuseRecibo(idmensaje))
     	    		{
     	    			// Same threading as for incoming messages; the worker decides what the
     	    			// receipt changes locally.
     	    			Thread receptionThread = new Thread(new Runnable() {
 	     	                public void run() {
 	     	                	NEW_VERSION_writeNotificationIN_ToFile(context, id_mensaje, null);
 	     	                }
 	     	            });
 	
 	     	            // Start the thread
 	     	            receptionThread.start();
     	    		}
     	    	}
     	   }
        	
        } catch (Exception ex) {
            // catch-all to prevent notification from failing
        }
     }

	//Primer paso  antes de marcar un acuserecibo de entrada como positivo, comprobamos si se ha tratado ya anteriormente
    static boolean comprobarSiTratarNotificacionEntrada(String notificacion)
    {
    	 // Returns true when the id has not been handled yet. The list is a chain of "-id-"
    	 // segments such as "-12--34-", and searching with dashes around the trimmed id keeps "12"
    	 // from matching inside "-112-". A null id or list throws and yields false, so the message
    	 // counts as already handled.
    	 boolean tratar = true;

    	 try
         {
            if (IConstants.listado_notificaciones.indexOf("-" + notificacion.trim() + "-") >= 0)
 			{
            	tratar = false;
 			}
            
            // The length cap is applied after the lookup, so this call still answers from the old
            // contents. Once the list passes 10000 characters it is emptied, and every earlier id
            // stops matching.
            if (IConstants.listado_notificaciones.length()>10000)
         	{
       	       IConstants.listado_notificaciones = "";
        	}
         }
         catch(Exception ex)
         {
           tratar = false;
         }

    	 return(tratar);
    }
    
    //Primer paso  antes de marcar un acuserecibo de entrada como positivo, comprobamos si se ha tratado ya anteriormente
    static boolean comprobarSiTratarAcuseRecibo(String notificacion)
    {
    	 // Same dash-delimited lookup and 10000-character reset as
    	 // comprobarSiTratarNotificacionEntrada, applied to the receipt list listado_acuse_recibo;
    	 // any exception yields false.
    	 boolean tratar = true;

    	 try
         {
            if (IConstants.listado_acuse_recibo.indexOf("-" + notificacion.trim() + "-") >= 0)
 			{
            	tratar = false;
 			}
            
            if (IConstants.listado_acuse_recibo.length()>10000)
         	{
       	       IConstants.listado_acuse_recibo = "";
        	}
            
         }
         catch(Exception ex)
         {
           tratar = false;
         }

    	 return(tratar);
    }
    
    //Primer paso  antes de marcar un acuserecibo de entrada como positivo, comprobamos si se ha tratado ya anteriormente
    static boolean NEWcomprobarSiTratarNotificacionEntrada(Message mensaje)
    {
    	 // Decides from the local copy whether an incoming message still needs storing. No stored
    	 // message gives true, a stored message whose InOut is 1 or 10 gives false, any other
    	 // stored InOut gives true, and an exception gives false.
    	 boolean tratar = true;
    	 
    	 try
         {
           if (mensaje == null)
           {
        	   tratar = true;
           }
           else if ((mensaje.getInOut() == 1) || (mensaje.getInOut() == 10))
           {
               tratar = false;
           }
         }
         catch(Exception ex)
         {
           tratar = false;
         }

    	 return(tratar);
    }
    
    //Primer paso  antes de marcar un acuserecibo de entrada como positivo, comprobamos si se ha tratado ya anteriormente
    static boolean NEWcomprobarSiTratarAcuseRecibo(Message mensaje)
    {
    	 // Decides whether a receipt may change a stored outgoing message. A missing message gives
    	 // false, and delivery state 1 or 3 gives false, so a message already delivered or in
    	 // error keeps its state. Other states give true.
    	 boolean tratar = true;
    	 
    	 try
         {
           if (mensaje == null)
           {
        	   tratar = false;
           }
           else if ((mensaje.getEstadoEntrega() == 1) || (mensaje.getEstadoEntrega() == 3))
           {
               tratar = false;
           }
         }
         catch(Exception ex)
         {
           tratar = false;
         }

    	 return(tratar);
    }
    
    
    /**
     * Creates a new NotificationIO and reads with the flag true. The inbox, outbox and error paths
     * in this class each call it before they touch local conversations.
     */
    static void loadNotifcationListFromFile(Context context) {

        //leemos la información de las notificaciones desde el archivo
        final NotificationIO io = new NotificationIO();
        io.read(context, true);
    }
        
    /**
     * Core of the inbox flow. Given an id and no list, it returns early if either processed list
     * holds the id, and otherwise asks the server for that notification's messages; given a list,
     * as in the recursive call, it uses the list directly. Each message is treated as a control
     * message, as a delivery status (2 or 3) for a stored outgoing message, or as a new incoming
     * message (1) that is stored in its conversation and announced. Finally it acknowledges the
     * handled ids to the server and records them as processed, and every exception ends in an
     * empty catch.
     */
    public static void NEW_VERSION_writeNotificationIN_ToFile(Context context, String uniqueID, ArrayList<MessageIN> Messages_IN) {

		// One database helper serves every message of the batch.
		final TwinDB twindb = new TwinDB(context);
		String interno_uniqueID = uniqueID;
		
    	try
    	{
            if (interno_uniqueID != null)
            {
                if (interno_uniqueID != null)
                {
                	// A match in either list means an earlier push already brought this id, so the
                	// call returns before any network request.
                	if (comprobarSiTratarNotificacionEntrada(interno_uniqueID) == false)
                	{
                		return;
                	}
                	else if (comprobarSiTratarAcuseRecibo(interno_uniqueID) == false)
                	{
                		return;
                	}
                }
            }

            //Primero nos conectamos con ixsavio busca todos los mensajes nuevos
            if ((interno_uniqueID != null) && (Messages_IN == null))
            {
            	 // For id "987" this builds the query "?cmd=receipt&id=987"; the third argument is
            	 // passed as null.
            	 String identificador_notificacion = "&id="+interno_uniqueID;
            	 CommunicationService twinServer = new CommunicationService();
                 Messages_IN = twinServer.NEW_VERSION_getNewInBoxMessage(context, "?cmd=receipt"+identificador_notificacion, null);
            }
             
            //Comprobamos cada mensaje que hemos recuperado
            if ((Messages_IN != null) && (Messages_IN.size()>0))
            {
        	   
        	    //Recuperamos la lista de mensajes
        	    loadNotifcationListFromFile(context);
        	   
	        	//Solo procesamos si están cargadas las conversaciones del usuario
	        	if (IConstants.CONVERSACIONES_USUARIO != null)
	        	{
	        		
	           	   //Nos aseguramos de tener una copia de los contactos de la agenda del usuario  
	        	   if (IConstants.AGENDA_CONTACTOS_TELEFONO == null) 
	        	   {
	        	     // The agenda is loaded only when missing, so contact names can be resolved
	        	     // below; later branches force a reload when a contact turns out to be an app
	        	     // user.
	        	     UserService.retriveAgendaContactos(context, false);
	        	   }
	          	   
	        	   // The two counters decide at the end whether anything is acknowledged. The two
	        	   // strings collect ids as "-id-" segments, the same form as the processed lists,
	        	   // so they can be appended to those lists directly.
	        	   int interno_numero_mensajes_nuevos = 0;
	        	   int interno_numero_mensajes_marcados_nuevos = 0;
	        	   String interno_cadena_mensajes_nuevos = "";
	        	   String interno_cadena_mensajes_marcados = "";
	               
	        	   boolean is_mensaje_grupo = false; //Esta variable indica que el mensaje es de grupo, para no reproducir el efecto de sonido, en caso de haber seleccionado únicamente los mensajes de contacto individual 

	        	   
	        	   // Any message text that contains this marker is treated as a control message;
	        	   // the single digit after it selects what gets refreshed at the end.
	        	   String CODIGO_CONTROL_UPDATE_ALL_USER_INFO = "7865239547"; //codigo que utilizamos para la actualización de toda la información del usuario (agenda y grupos de mensajería)
	        	   // Declared outside the loop and never reset, so one control message anywhere in
	        	   // the batch keeps it set for the final acknowledgement and refresh step.
	        	   int IS_MENSAJE_CONTROL = 0; //se utilizará este campo para determinar si se trata de un mensaje normal o es un mensaje de control
	        	   
	               // Messages are handled in server order, and the counters and id strings
	               // accumulate across the whole list.
	               for (int n_mensajes = 0; n_mensajes < Messages_IN.size(); n_mensajes++)
	        	   {
	            	   // Each message has its own try, so one malformed message is skipped without
	            	   // stopping the rest of the batch.
	            	   try {
	            	   is_mensaje_grupo = false;
	            	   MessageIN NewMESSAGE = new MessageIN();
	            	   NewMESSAGE = Messages_IN.get(n_mensajes);
	            	   
	            	   boolean PROCESAR_MENSAJE = true;
	            	   
	            	   
	            	   // For example, text "78652395471[tlf]123[/tlf] joined" sets the flag to 1
	            	   // and leaves "[tlf]123[/tlf] joined" as the remaining text.
	            	   if ((NewMESSAGE.getMensaje() != null) && (NewMESSAGE.getMensaje().indexOf(CODIGO_CONTROL_UPDATE_ALL_USER_INFO) >= 0))
	            	   {
	            		   IS_MENSAJE_CONTROL = 1;
	            		  
	            		   String texto_restante_al_codigo_control = "";
	            		   try 
	            		   {
	            			 // The digit is read right after the marker's length, so the marker is
	            			 // expected at the very start of the text. If that character is not a
	            			 // digit, parsing throws, the flag stays 1 and the remaining text
	            			 // stays empty, so the message is blanked and hidden.
	            			 IS_MENSAJE_CONTROL = new Integer(NewMESSAGE.getMensaje().substring(
	            					 CODIGO_CONTROL_UPDATE_ALL_USER_INFO.length(), 
	            					 CODIGO_CONTROL_UPDATE_ALL_USER_INFO.length()+1));
	            			 texto_restante_al_codigo_control = NewMESSAGE.getMensaje().substring(CODIGO_CONTROL_UPDATE_ALL_USER_INFO.length()+1);
	            		   } catch (Exception ex) {}
	            		   
	            		   // The remaining text may hold one "[tlf]...[/tlf]" block with a phone
	            		   // number. The block is replaced by that contact's name, or removed when
	            		   // the contact is unknown.
	            		   if ((texto_restante_al_codigo_control != null) && (texto_restante_al_codigo_control.length() > 0))
	            		   {
	                    		   
	                    		int inicio_tag_telefono = texto_restante_al_codigo_control.indexOf("[tlf]");
	                    		int fin_tag_telefono = texto_restante_al_codigo_control.indexOf("[/tlf]");
	                    		
	                    		if ((inicio_tag_telefono >= 0) && (fin_tag_telefono >= 0))
	                    		{
	                    			// Skips the five characters of "[tlf]"; the closing tag has
	                    			// six characters, hence fin_tag_telefono+6 below. With
	                    			// "[tlf]123[/tlf] joined" the phone is "123" and the tail is "
	                    			// joined".
	                    			int i = inicio_tag_telefono+5;
	                    			            
	    		    	        	try
	    		    	        	{
		                    			 String telefonoaux = texto_restante_al_codigo_control.substring(i, fin_tag_telefono);
	                      			
		                      			 final TwinDB MDB = new TwinDB(context);
		                      			 // A separate database helper is opened just for this
		                      			 // lookup; any failure in this block leaves the message
		                      			 // text unchanged.
		                      			 ContactoVo contactoqueinvita = MDB.recuperaContacto(telefonoaux);
		                    			
		                      			 if (contactoqueinvita != null)
		                      			 {
	                    				     // Known contact: the name replaces the tag block and
	                    				     // anything before it, so the example becomes the name
	                    				     // followed by " joined".
	                    				     NewMESSAGE.setMensaje(contactoqueinvita.getNombre()+texto_restante_al_codigo_control.substring(fin_tag_telefono+6));
		                      			 }
		                      			 else
		                      			 {
	                    				     // Unknown contact: keeps the text before the opening
	                    				     // tag and after the closing tag, dropping the number.
	                    				     NewMESSAGE.setMensaje(texto_restante_al_codigo_control.substring(0, inicio_tag_telefono)+texto_restante_al_codigo_control.substring(fin_tag_telefono+6));
		                      			 }
	    		    	        	}catch (Exception ex) {}
	                    		}
	                    		else
	                    		{                     			            
                				    // No complete tag block: the text after the control digit
                				    // becomes the message unchanged.
                				    NewMESSAGE.setMensaje(texto_restante_al_codigo_control);
	                    		}
                		    }
	            		    else
	            		    {
	            		    	// A control message with nothing after the digit is later stored
	            		    	// hidden instead of shown (see the PROCESAR_MENSAJE check).
	            		    	NewMESSAGE.setMensaje("");
	            		    	PROCESAR_MENSAJE = false;
	              		    }
	            	   }

	            	   
	            	   //Si se trata de un estado de un mensaje enviado, obtenemos la información del estado y actualizamos, si es necesario, el mensaje correspondiente
	            	   if (NewMESSAGE.getEstado() == 1) //Estado 1 = Ok
	            	   {
	            		   
	            	   }
	            	   else if ((NewMESSAGE.getEstado() == 2) || (NewMESSAGE.getEstado() == 3)) //Estado 2 = Processing, 3 = ERROR
	            	   {
	            		  //Si es de acuserecibo y no lo hemos tratado, salvamos la notificación en el archivo y ponemos a la notificación correspondiente el estado de enviada
	            	      if (comprobarSiTratarAcuseRecibo(NewMESSAGE.getIdmensaje()))
	        	    	  {              	  
	        	    		// IDFrom is read as "x-y" and the part after the first "-" is taken as
	        	    		// the local id of the outgoing message. Without a "-", indexOf gives
	        	    		// -1 and the whole IDFrom is used.
	        	    		int posicion_guion = NewMESSAGE.getIDFrom().indexOf("-");
	        	    		String id_mensaje = NewMESSAGE.getIDFrom().substring(posicion_guion+1);
	        	          
	        	    		try
	        	    		{
	        	    			// A non-numeric id makes new Long throw, and the catch below then
	        	    			// skips counting this receipt.
	        	    			Message mensaje_a_actualizar = twindb.recuperaMensajeByIdmensaje(new Long(id_mensaje));
		    	                
	        	    			// Only a stored message not yet in state 1 or 3 is changed, so a
	        	    			// repeated receipt leaves it as it is.
	        	    			if ((mensaje_a_actualizar != null) && (NEWcomprobarSiTratarAcuseRecibo(mensaje_a_actualizar) == true))
		    		            {
	        	    				// Status 2 sets delivery state 1 on the message, and the
	        	    				// notification row is updated only when that changed at least
	        	    				// one row.
	        	    				if (NewMESSAGE.getEstado() == 2)
	        	    				{
	        	    			      if (twindb.updateEstadoEntrega(new Long(id_mensaje), 1, "") > 0) //actualizar a estado entregado
	            		     	      {
	        	    			          twindb.updateEstadoEntregaNotificacion(new Long(id_mensaje), 1, ""); //actualizar a estado entregado
	        	    			      }	        	    				
	        	    			    }
	        	    				else //Error
	        	    				{
	        	    				  // Status 3 sets delivery state 3 and appends an HTML error
	        	    				  // paragraph to the stored text, first on the message and
	        	    				  // then, if a row changed, on its notification.
	        	    				  if (twindb.updateEstadoEntrega(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto() + "<br><br><b>Error: No se ha podido enviar correctamente este mensaje. Por favor trata de enviarlo de nuevo</b>") > 0) //actualizar a estado de error
	            		     		  {
	        	    					twindb.updateEstadoEntregaNotificacion(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto() + "<br><br><b>Error: No se ha podido enviar correctamente este mensaje. Por favor trata de enviarlo de nuevo</b>"); //actualizar a estado de error
	        	    			      }
	        	    				}
		    		            }
		    		              
	                              // The receipt is counted and queued for acknowledgement even
	                              // when no local row changed, so the server still learns it was
	                              // seen.
	                              interno_numero_mensajes_marcados_nuevos = interno_numero_mensajes_marcados_nuevos+1;
	        			    	  PROCESAR_MENSAJE = true;
	        			    	  
	        			    	  if (PROCESAR_MENSAJE)
	                              {
	        	    		        interno_cadena_mensajes_marcados = interno_cadena_mensajes_marcados + "-" + NewMESSAGE.getIdmensaje() + "-";
	        	    		      }
	        	    		    }catch (Exception ex) {}
	        	    	   }
	                   }
	                    
	            	   //Mensajes de entrada (estado 1) que todavía no hemos tratado
	            	   if ((NewMESSAGE.getEstado() == 1) && (comprobarSiTratarNotificacionEntrada(NewMESSAGE.getUniqueID())))  //Actúa sobre mensajes contestados
	            	   {
	                      long ID_LAST_CONVERSATION_IN = 0;	 // Esta variable la utilizamos para indicar en la generación de la notificación de android el id de conversación, en caso de mtis de conversaciones de entrada
	                      long ID_STATUSBAR_NOTIFICACION = 0; // Esta variable la utilizamos para indicar en la generación de la notificación de android el id conversación, para agrupar las notificaciones 
	            		   
	            		  // Skips messages already stored locally as incoming (InOut 1 or 10),
	            		  // which catches ids forgotten after the processed list was reset at
	            		  // 10000 characters.
	            		  if (NEWcomprobarSiTratarNotificacionEntrada(twindb.recuperaMensajeByIdmensaje(new Long(NewMESSAGE.getUniqueID()))) == true)  //Actúa sobre mensajes contestados
			              {
	                          Message newmessage = new Message(); 		     
	                          // UniqueID must parse as a long; otherwise the per-message catch
	                          // skips the message.
	                          newmessage.setIdmensaje(new Long(NewMESSAGE.getUniqueID()));
	                          newmessage.setTelefono(NewMESSAGE.getTelefono().trim());
	                          newmessage.setNombre(NewMESSAGE.getNombre());
	                          try
	                          {
	                             newmessage.setDateAndTime(NewMESSAGE.getFecha());
	                          }
	                          catch(Exception ex)
	                          {
	        	                // Fallback when setDateAndTime rejects the server date: the
	        	                // current time in "yyyy/MM/dd HH:mm:ss".
	        	                final DateFormat mydateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	        	                newmessage.setDateAndTime(mydateFormatIn.format(new Date()));
	                          }
	                     
	                          // Emoticon codes are converted before storage, and this converted
	                          // text is also what the status-bar notification shows.
	                          newmessage.setTexto(TextService.ReemplazarEmoticonosTextoPorImagenes(NewMESSAGE.getMensaje()));
	                          
	                          String mensaje_notificacion = newmessage.getTexto();
	                          
	                          newmessage.setInOut(1);
	                          newmessage.setEstadoEntrega(1);
	                          newmessage.setIdgrupo(NewMESSAGE.getIdgrupo());
	                          
	                          // Status-bar grouping key: the group id for group chats, otherwise
	                          // the sender's phone parsed as a number.
	                          if (newmessage.getIdgrupo() > 0)
	                          {
	                        	  ID_STATUSBAR_NOTIFICACION = newmessage.getIdgrupo();
	                          }
	                          else
	                          {
	                              try
	                              {
	                       	        // A phone that is not a plain number leaves the key at 0.
	                       	        ID_STATUSBAR_NOTIFICACION = new Long(newmessage.getTelefono());
	                              }
	                              catch (Exception ex) {}
	                          }
	                         
	                          // Group messages are flagged so that sound setting 1, which covers
	                          // individual chats only, can mute them below.
	                          if ((NewMESSAGE.getIdgrupo() > 0) && (NewMESSAGE.getTelefono() != null))
	                          {
	                    	        is_mensaje_grupo = true;
	    	                        newmessage.setIdgrupo(new Long(NewMESSAGE.getIdgrupo()));
	    		                    newmessage.setNombregrupo(NewMESSAGE.getNombregrupo());
	        	                    newmessage.setContactos(NewMESSAGE.getContactos());
	                          }
	             
	                          // Only a blank control message arrives here with PROCESAR_MENSAJE
	                          // false. It is stored invisibly and its id is acknowledged, but it
	                          // is not counted as new and raises no alert.
	                          if (!PROCESAR_MENSAJE)
	                          {
	                        	  
	                        	  twindb.insert_MESSAGE_NO_VISIBLE(newmessage);
	                        	  interno_cadena_mensajes_nuevos = interno_cadena_mensajes_nuevos + "-" + NewMESSAGE.getUniqueID().trim() + "-";
	           		           
	                          }
	                          else
	                          {
		                        //Recuperamos la notificación existente de la conversación
		                        Notification new_notif_new = twindb.recuperaNotificacion(NewMESSAGE.getTelefono(), NewMESSAGE.getIdgrupo());
		                       
		                        // Set in both branches below, and used by the alert only when the
		                        // conversation write succeeds.
		                        String titulo_notificacion;
		                        String telefono_notificacion;
	            		        long result_create_conversation;
	            		        
		           	            // No conversation exists yet for this phone and group id, so a new
		           	            // one is built.
		           	            if (new_notif_new == null)
		        			    {
		        				    new_notif_new = new Notification();
		        				    new_notif_new.setTelefono(NewMESSAGE.getTelefono());
		        				    new_notif_new.setNombre(NewMESSAGE.getNombre());
		        				    
		     		                // An agenda name takes precedence over the server name, both
		     		                // for the conversation and for the message.
		     		                ContactoVo contactoagenda = UserService.getContacto(context, NewMESSAGE.getTelefono());
			           	       	                           
		     		                if (contactoagenda != null)
	        	                    {
		              	 		    	new_notif_new.setNombre(contactoagenda.getNombre());
	        	                        newmessage.setNombre(new_notif_new.getNombre());
		            			    
	        	                        // A contact not of type 2 sending with chat type 1 or 3 is
	        	                        // marked as an app user, and the agenda is reloaded.
	        	                        if ((contactoagenda.getTipo() != 2) && ((NewMESSAGE.getTipoChat() == 1) || (NewMESSAGE.getTipoChat() == 3)))
			                            {
		                           	    	twindb.updateCONTACTO_COMO_USER_TWIN(NewMESSAGE.getTelefono());
		                           	    	UserService.retriveAgendaContactos(context, true); 
	        	                        }
	             	                }
	        	                
	        		                if (NewMESSAGE.getIdgrupo() > 0)
		      	   	  	            {
	        		    	            // An unknown group id triggers a full refresh of the
	        		    	            // user's information.
	        		    	            if (UserService.getGrupo(NewMESSAGE.getIdgrupo()) == null)
	        		    			    {
	        		    		  	      UserService.actualizaTodaInfoUser(context);
	        		    			    } 
	        		                }
	        	   	  	                  
		                            new_notif_new.setIdgrupo(NewMESSAGE.getIdgrupo());
		              	 		    new_notif_new.setNombregrupo(NewMESSAGE.getNombregrupo());
		        	                new_notif_new.setContactos(NewMESSAGE.getContactos());
		        	                
	        	                    new_notif_new.setMensaje(newmessage.getTexto());
	        				    	new_notif_new.setDateAndTime(newmessage.getDateAndTime());
	        		        		new_notif_new.setInOut(1);
	           	          
	        		        		// A new conversation starts one above the unread count of a
	        		        		// fresh Notification.
	        		        		new_notif_new.setEstadoLeido(new_notif_new.getEstadoLeido()+1);
	        			        	
	        		        		new_notif_new.setTipoNotification(NewMESSAGE.getTipoMensaje());
	        		        		
	                               // The title is the group name when it is non-empty, otherwise
	                               // the sender name.
	                               if ((NewMESSAGE.getNombregrupo() != null) && (!"".equalsIgnoreCase(NewMESSAGE.getNombregrupo())))
	           	                   {
	                                 titulo_notificacion = NewMESSAGE.getNombregrupo();
	           	                   }
	           	                   else
	           	                   {
	           	    	             titulo_notificacion = NewMESSAGE.getNombre();
	           	                   }
	           			           telefono_notificacion = new_notif_new.getTelefono();

	        		        		
	         		                //Creamos la información correspondiente en la tabla de conversaciones y mensajes en local
	      	                        result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessage);
	      		                
	      	                        // A positive return is the new conversation id, which is
	      	                        // passed to ShowNotification as ID_LAST_CONVERSATION_IN.
	      	                        if (result_create_conversation > 0)
	      	                        {
	     	          	               new_notif_new.setID(result_create_conversation);
	     	                           
	     	                           ID_LAST_CONVERSATION_IN = result_create_conversation;
	     	                        }
	      		                
	       	                        //Vemos si es la primera que se genera, entonces establecemos el identificador como el actual
	        		                if (IConstants.InBox_ID_CURRENT_CONVERSACION == 0)
	        		                {
	        			              // Becomes the current conversation only when none is set;
	        			              // this also happens when the insert returned 0 or less.
	        			              IConstants.InBox_ID_CURRENT_CONVERSACION = result_create_conversation;
	        			            }
		        			   }
			           	       else
			           	       {
			        			      // Existing conversation: its stored id goes into the
			        			      // notification, and its fields are refreshed from the new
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
				        	      
			        		      // Here the agenda is consulted only for individual chats; group
			        		      // messages keep the server name.
			        		      if ((NewMESSAGE.getIdgrupo() == 0) && (NewMESSAGE.getTelefono() != null))
				   	  	          {
			        		    	contactoagenda = UserService.getContacto(context, NewMESSAGE.getTelefono());
			                        
			        		    	if (contactoagenda != null)
			                        {
		                    		 	new_notif_new.setNombre(contactoagenda.getNombre());
	                                    newmessage.setNombre(new_notif_new.getNombre());
			                        }
			                      }
			        	      
		                       //Incrementamos el número NO leído de la conversación, sino la tenemos abierta, en caso contrario únicamente le ponemos a 0 
			        		   if ((IConstants.InBox_POSICION_VIEW_FLIPPER_INBOX == 1) || (new_notif_new.getID() != IConstants.InBox_ID_CURRENT_CONVERSACION))
			        		   {
			        		      // The unread count grows when the flipper is at position 1 or
			        		      // this is not the current conversation; otherwise it is reset to
			        		      // 0.
			        		      new_notif_new.setEstadoLeido(new_notif_new.getEstadoLeido()+1);
			        		   }
			        		   else
			        		   {
			        		   	  new_notif_new.setEstadoLeido(0);
			        		   }

		    	  	 		   // Same fallback as for new conversations when no current
		    	  	 		   // conversation is set.
		    	  	 		   if (IConstants.InBox_ID_CURRENT_CONVERSACION == 0)
		                       {
		    	  	 			  IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();
		                       }

		                       
	                         if ((NewMESSAGE.getNombregrupo() != null) && (!"".equalsIgnoreCase(NewMESSAGE.getNombregrupo())))
		           	         {
	                             titulo_notificacion = NewMESSAGE.getNombregrupo();
		           	         }
		           	         else
		           	         {
		           	    	     titulo_notificacion = NewMESSAGE.getNombre();
		           	         }
			           	     telefono_notificacion = NewMESSAGE.getTelefono();

			           	     new_notif_new.setTipoNotification(NewMESSAGE.getTipoMensaje());


			        		   //Creamos la información correspondiente en la tabla de conversaciones y mensajes en local
		      	               result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessage);
				        	       
			        		   //Actualizamos los contactos si recibimos información sobre uno que todavía no contábamos
		                       if ((contactoagenda != null) && (contactoagenda.getTipo() != 2) && ((NewMESSAGE.getTipoChat() == 1) || (NewMESSAGE.getTipoChat() == 3)))
		                       {
	                         	 	// Same user-upgrade rule as for new conversations, applied
	                         	 	// here after the conversation write.
	                         	 	twindb.updateCONTACTO_COMO_USER_TWIN(NewMESSAGE.getTelefono());
	                         	 	UserService.retriveAgendaContactos(context, true);
		                       }
			           	   }
		           	   
		     		      //Mostramos la notificación del móvil
		     		      if (result_create_conversation > 0)
		                  {   
		                    // Local variable that hides the static field of the same name; it
		                    // holds the picture to attach to the notification, or null.
		                    Bitmap existe_imagen_en_mensaje = null;
		                    boolean procesado_correctamente = false;
		                     
		                    // An image reference runs from "twin/images" to the next double quote.
		                    // For example, `<img src="twin/images/a.jpg">` gives
		                    // "twin/images/a.jpg" and the file name "a.jpg".
		                    if (newmessage.getTexto().indexOf("twin/images") >= 0)
		                    {
		                      int posicion_inicial_source = newmessage.getTexto().indexOf("twin/images");
	      		              int posicion_final_source = newmessage.getTexto().indexOf("\"", posicion_inicial_source+1);
	      		              // With no closing quote, indexOf returns -1, so the reference runs
	      		              // to the end of the text.
	      		              if (posicion_final_source < 0) posicion_final_source = newmessage.getTexto().length();
	      		              String source_imagen = newmessage.getTexto().substring(posicion_inicial_source, posicion_final_source);
				                          		                        
			                  String solo_nombre_fichero = source_imagen.substring("twin/images".length()+1);
		                
		                      // The image is fetched by file name and saved under the same
		                      // relative path on external storage; a failed save leaves
		                      // procesado_correctamente false.
		                      procesado_correctamente = saveImageToSDCard("http://www.messaging.example/images/" + solo_nombre_fichero, source_imagen);
		                      
		                      if (procesado_correctamente)
		                      {
	                    		try
	                          	{
	    		    	        		File storagePath = Environment.getExternalStorageDirectory();
		    		    	   	        // A decode failure only leaves the bitmap null; the
		    		    	   	        // message still counts as processed.
		    		    	   	        existe_imagen_en_mensaje = BitmapFactory.decodeFile(storagePath.getAbsolutePath() + "/" + source_imagen);
	    		    	   	    }catch (Exception ex) {}
		                      }
		                      else
		                      {
		                    	  existe_imagen_en_mensaje = null;
		                      }
		                    }
		                    else
		                    {
		                      // Messages without an image count as processed straight away.
		                      procesado_correctamente = true;
		                      existe_imagen_en_mensaje = null;
		                    }
		                    
		                    // A message whose image could not be saved stays stored, but in this
		                    // pass it is not counted, acknowledged or announced.
		                    if (procesado_correctamente)
		                    {
	                          interno_numero_mensajes_nuevos = interno_numero_mensajes_nuevos + 1;
	                          interno_cadena_mensajes_nuevos = interno_cadena_mensajes_nuevos + "-" + NewMESSAGE.getUniqueID().trim() + "-";

	                          boolean permitir_avisos_sonoros = false;
	                          
		                      // Sound setting 3 allows sound for every message and 1 only for
		                      // non-group messages; any other value keeps the alert silent.
		                      int actual_permiso_sonido = IConstants.getPlaySound(context);
		                      
		                      if ((actual_permiso_sonido == 3) || ((is_mensaje_grupo == false) && (actual_permiso_sonido == 1)))
		                      {
		                          permitir_avisos_sonoros = true;
		                      }
		                      
		                      AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		                  
		                      // Silent or vibrate ringer mode overrides the setting.
		                      if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		                      {
		                          permitir_avisos_sonoros = false;
		                      }

	                          // With the app in the foreground, only a sound is played and no
	                          // status-bar notification is posted; PLAY_SOUND_CHAT must be 1 for
	                          // that sound.
	                          if (IConstants.isAppInForegroundMode == true)
	                          {
		                           try
		                           {
			                          if (IConstants.PLAY_SOUND_CHAT != 1)
			                          {
	  	                                permitir_avisos_sonoros = false;
			                          }
		                           }
		                           catch(Exception ex)
		                           {
		                                 //Si hay algún fallo, se tratan los sonidos como configurados
		                           }

	     	           		          //El usuario está utilizando la aplicación, luego no mostramos notificación del móvil
	     	          		          if (permitir_avisos_sonoros==true)
	     	          		          {
			                           try
			                           {
			                             // An emoticon message plays its own sound sequence when
			                             // emoticon sounds are set to 1, or set to 2 while the
			                             // flipper is at position 2; otherwise the default
			                             // notification tone plays.
			                             if ((newmessage.getTexto().indexOf("<img src=\"ems") >= 0) && ((IConstants.getReproducirEmotisonos(context) == 1) || 
				                             ((IConstants.InBox_POSICION_VIEW_FLIPPER_INBOX == 2) && (IConstants.getReproducirEmotisonos(context)==2))))
			                             {
			                               //Si el mensaje es un emoticono, se reproduce esa secuencia de sonidos
			                        	   UtilsService.playSoundMessage(newmessage.getTexto(), context);
			                             }
			                             else
			                             {
					                       //Obtenemos el timbre por defecto de notificación para emitir un sonido
					                       Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
					                     
					                       // Falls back to the default ringtone when no
					                       // notification tone is set.
					                       if (notification == null)
					                       {
					                    	 notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
					                       }
					                     
					                       // If no tone can be resolved, play throws, and the
					                       // surrounding catch absorbs it.
					                       Ringtone r = RingtoneManager.getRingtone(context, notification);
			                               r.play();
			                             }
	  		    	              }catch (Exception ex) {}
	     	          		        }
	                          }
	                          else
	                          {
		                          // In the background a status-bar notification is posted with the
		                          // title, phone, group id, message text, sound flag, conversation
		                          // id, grouping key and any picture.
		                          try
		                          {
		              	        	//Mostrar notificación al usuario
		              	            CommunicationService.ShowNotification(context, 
		              	            	                                   titulo_notificacion, 
		              	            	                                   telefono_notificacion, 
		              	            	                                   NewMESSAGE.getIdgrupo(),
		              	            	                                   mensaje_notificacion,
		              	            	                                   mensaje_notificacion, 
		              	            	                                   permitir_avisos_sonoros,
		              	            	                        		   ID_LAST_CONVERSATION_IN,
		              	            	                        		   ID_STATUSBAR_NOTIFICACION,
		              	            	                        		   existe_imagen_en_mensaje);
		              	    		   
		           	                  // Reset to 0 only when ShowNotification returned without
		           	                  // throwing.
		           	                  IConstants.PESTAÑA_MOSTRAR_LOGIN = 0;
		      		               
		           	               }catch (Exception ex) {}
	                          }
	                       }
		                  } 
	      		         }
			           }
	            	  }
	            	   } catch (Exception ex) {}
			        }

	                //Si hay mensajes nuevos, marcados o de control, actualizamos la conversación y lo confirmamos al servidor
	                if ((IS_MENSAJE_CONTROL > 0) || ((interno_numero_mensajes_nuevos+interno_numero_mensajes_marcados_nuevos)>0))
	                {
	        			  
	                  // Open screens are told to reload the conversation whenever a new message, a
	                  // receipt or a control message was handled.
	                  Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
	        	  	      context.sendBroadcast(intent_update_conversation);
	        	    
			          //Si hemos marcado algún mensaje como enviado, o recibido, enviamos esta información al servidor para seguir marcado en local
                      try 
                      {
   	                     // The acknowledgement request can also return further pending messages.
   	                     CommunicationService twinServer = new CommunicationService();

   	                     String id_nuevos_mensajes = "";
                         String id_acuse_mensajes = "";
   	                     
                         if ((interno_cadena_mensajes_nuevos != null) && (!"".equalsIgnoreCase(interno_cadena_mensajes_nuevos)))
                         {
                   	       // Turns the "-id-" segments into an underscore list: "-12--34-" becomes
                   	       // "-12_34-" and then "12_34", sent as "&idnuevos=12_34".
                   	       id_nuevos_mensajes = "&idnuevos="+interno_cadena_mensajes_nuevos.replace("--", "_").replace("-", "");
                     	 }

                         if ((interno_cadena_mensajes_marcados != null) && (!"".equalsIgnoreCase(interno_cadena_mensajes_marcados)))
                         {
                   	       id_acuse_mensajes = "&idamarcar="+interno_cadena_mensajes_marcados.replace("--", "_").replace("-", "");
                     	 }
                         
                         // Same request builder as the first fetch, here with "?cmd=acuserecibo"
                         // plus the two id lists.
                         ArrayList<MessageIN> nuevos_recibidos = twinServer.NEW_VERSION_getNewInBoxMessage(context, "?cmd=acuserecibo"+id_nuevos_mensajes+id_acuse_mensajes, null);
   	                
   	                     if (nuevos_recibidos != null)
   	                     {
   	                       // Ids become processed only after the server answers; a null answer or
   	                       // an exception leaves them unrecorded, so a later push can handle them
   	                       // again.
   	                       IConstants.numero_notificaciones_nuevas = IConstants.numero_notificaciones_nuevas + interno_numero_mensajes_nuevos;
                           IConstants.listado_notificaciones = IConstants.listado_notificaciones + interno_cadena_mensajes_nuevos;
                          
                           IConstants.listado_acuse_recibo = IConstants.listado_acuse_recibo + interno_cadena_mensajes_marcados;
                       
                           if (nuevos_recibidos.size()>0)
                           {
                             // Returned messages go through a recursive call with a null id. That
                             // call skips the processed-list check and the first fetch, and
                             // repeats this acknowledgement cycle until the server returns an
                             // empty list or null.
                             NEW_VERSION_writeNotificationIN_ToFile(context, null, nuevos_recibidos);
   	                     }
   	                     }
                      }catch(Exception e){
                        //Si falla la conexión, los mensajes no se añaden a los listados de tratados
                      }
		            
                      //Mensaje de control: con valor 1 se actualiza toda la información del usuario, con otro valor solo la agenda
                      if (IS_MENSAJE_CONTROL > 0)
	        		  {
	    	            // Control digit 1 refreshes all user information; any other positive digit
	    	            // reloads only the agenda.
	    	            if (IS_MENSAJE_CONTROL == 1)
	    	            {
                           UserService.actualizaTodaInfoUser(context);
	    	            }
	    	            else
	    	            {
                           UserService.retriveAgendaContactos(context, true);
	    	            }
	        		  }
	        		}
	              else
	              {
	        		  // No new message, receipt or control message: nothing is broadcast or
	        		  // acknowledged.
	        		  return;
	              }
            }
            }
    	} catch (Exception ex) {}
    }
    

    
	/**
	 * Records a message the user is sending in its local conversation and returns
	 * "conversationId-messageId", for example "15-1234567", which is the "x-y" form that
	 * MarcaMensajeComoError splits. If creating a new conversation fails, it returns "-" plus the
	 * message id, and it returns "" if an exception occurs before that point.
	 */
	public static String writeNotificationOUTToFile(Context context, String telefono, String nombre, long idgrupo,
			String nombregrupo, ArrayList contactos_enviados, String mensaje, int tipo, int estado_entrega) {
		
	    String returned = "";
		final TwinDB twindb = new TwinDB(context);
        
        try {
        	
        	// Group ids below 10 count as no group, so 0 through 9 and negative values are stored
        	// as individual chats.
        	if (idgrupo < 10)
        	{
        		idgrupo = 0;
        	}
             	
        	//leemos la información de las notificaciones desde el archivo
             loadNotifcationListFromFile(context);
        	 
        	 // The message gets a fresh unique id and the current time, and
        	 // setMessageOUT_TipoEstadoEntrega adjusts its InOut and delivery state below.
        	 Message newmessagenew = new Message(); 
      		 setMessageOUT(newmessagenew, mensaje, estado_entrega, telefono, nombre);
             
      		 Notification aux_notif = new Notification();
      		 // setNotificationOUT fills the Notification passed to it and returns that same
      		 // object.
      		 aux_notif = setNotificationOUT(aux_notif, telefono, nombre, tipo, idgrupo, nombregrupo, contactos_enviados, context);
      		 
   	         //Recuperamos la notificación existente de la conversación
      		                        Notification new_notif_new = twindb.recuperaNotificacion(telefono, idgrupo);
      		                        
   	        //Marcamos el tipo os si es para todos o para un contacto en concreto
   	        setMessageOUT_TipoEstadoEntrega(newmessagenew, contactos_enviados, tipo, estado_entrega);
		   	          
		    //Si no existe ninguna notificación, creamos la conversación con el mensaje
      		long result_create_conversation;
      		
		    // A new conversation is marked outgoing (InOut 2) and read (state 0), with the
		    // message's delivery state.
		    if (new_notif_new == null)
		    {
			 Notification new_notif_new1;
	         new_notif_new1 = new Notification();
	         
	         new_notif_new1.setInOut(2);
	         new_notif_new1.setEstadoLeido(0);
	         new_notif_new1.setEstadoEntrega(newmessagenew.getEstadoEntrega());
	         new_notif_new1.setTelefono(aux_notif.getTelefono().trim()); 
	         new_notif_new1.setNombre(aux_notif.getNombre());
	         new_notif_new1.setIdgrupo(idgrupo);
	         new_notif_new1.setNombregrupo(aux_notif.getNombregrupo());
	         new_notif_new1.setContactos(aux_notif.getContactos());
	         new_notif_new1.setTipoNotification(aux_notif.getTipoNotification());
	         new_notif_new1.setMensaje(newmessagenew.getTexto());
              
	         result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new1, newmessagenew);
             
	         if (result_create_conversation > 0)
	     	 {
		       new_notif_new1.setID(result_create_conversation);
		       returned = new Long(result_create_conversation).toString();
	     	 }
             
	         // The new conversation becomes current even if the insert failed, in which case its
	         // id is whatever a fresh Notification holds.
	         IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new1.getID();
		         
	       }
	       else
	       {
	      	 new_notif_new.setInOut(2);
	      	 new_notif_new.setEstadoLeido(0);
	      	 new_notif_new.setEstadoEntrega(newmessagenew.getEstadoEntrega());
	      	 new_notif_new.setTelefono(aux_notif.getTelefono().trim()); 
	   	     new_notif_new.setNombre(aux_notif.getNombre()); 
	   	     new_notif_new.setIdgrupo(idgrupo);
	   	     new_notif_new.setNombregrupo(aux_notif.getNombregrupo());
	   	     new_notif_new.setTipoNotification(aux_notif.getTipoNotification());

	   	     new_notif_new.setMensaje(newmessagenew.getTexto());
	    		
             // The existing conversation keeps its id, so the return value uses that id whatever
             // the write returns.
             result_create_conversation = twindb.insert_update_CONVERSACION(new_notif_new, newmessagenew);
             
	      	 returned = new Long(new_notif_new.getID()).toString();

	      	 if (IConstants.InBox_ID_CURRENT_CONVERSACION == 0)
             {
      	  	  IConstants.InBox_ID_CURRENT_CONVERSACION = new_notif_new.getID();
              }
	       }
	    		  
           // Open screens are refreshed only after a successful write.
           if (result_create_conversation > 0)
	  	   {   	  	    	
	        	//Notificamos a la actividad actual para que actualice la conversación
      	  	    Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
      	  	    context.sendBroadcast(intent_update_conversation);
	  	   } 
           
           // The message id is appended in every case, giving "15-1234567", or "-1234567" when no
           // conversation id was set.
           returned = returned + "-" + new Long(newmessagenew.getIdmensaje()).toString();
           
         } catch (Exception ex) {}
	        return(returned);
    }
     
    
    /**
     * Marks an outgoing message as failed. The id is read as "x-y", where y is the local message
     * id; without a "-" the substring throws before the try, and the exception reaches the caller.
     * The method reports the failure on a background thread, shows mensaje_error to the user, and
     * then sets delivery state 3 with the error appended in bold.
     */
    public static void MarcaMensajeComoError(Context context, String idmensaje, String mensaje_error) 
    {
     	 	int posicion_guion = idmensaje.indexOf("-");
	    	String id_notificacion = idmensaje.substring(0, posicion_guion);
	    	String id_mensaje = idmensaje.substring(posicion_guion+1);
        
    	    if ((id_notificacion != null) && (id_mensaje != null))
        	{
    	    	//Trazamos el error en el servidor
    	    	TrazarErrorEnvioEnIxsaVio(context, "ERROR_DE_USUARIO_ENVIANDO_SMS","", "");
        	}
    	    
       //Mostramos el mensaje al usuario
	   UtilsService.mostrar_info_usuario_largo(context, "", mensaje_error);	
		
	   // Loaded before the database update, as on the send path.
	   loadNotifcationListFromFile(context);
     	    
       try
       {
	       final TwinDB twindb = new TwinDB(context);
       
    	   Message mensaje_a_actualizar = twindb.recuperaMensajeByIdmensaje(new Long(id_mensaje));
           if (mensaje_a_actualizar != null)
   		   {
             // Only when the message row changes are the notification row updated and open screens
             // told to refresh.
             if (twindb.updateEstadoEntrega(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto() + "<br><br><b>" + mensaje_error + "</b>") > 0) //actualizar a estado de error
		     {
                          twindb.updateEstadoEntregaNotificacion(new Long(id_mensaje), 3, mensaje_a_actualizar.getTexto() + "<br><br><b>" + mensaje_error + "</b>"); //actualizar a estado de error
                              
	        	//Notificamos a la actividad actual para que actualice la conversación
                Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
	  	        context.sendBroadcast(intent_update_conversation);
		     }
          }
       } catch (Exception ex) {}
    }
    
    
    
    /**
     * Reports an event to the server on a background thread with retries; only idmensaje goes into
     * the request, as "&id=".
     */
    static void TrazarErrorEnvioEnIxsaVio(Context context, final String idmensaje, final String idnotificacion, final String idchat)
    {
    	Thread receptionThread = new Thread(new Runnable() {
			public void run() {
	    		  String respuesta_from_server = null;
	  	    	  // Built once, so every retry sends the same query.
	  	    	  String identificador_mensaje = "&id=" + idmensaje;
	  	    	  
	  	    	  //Hasta 10 intentos, esperando un minuto entre cada uno, hasta obtener respuesta del servidor
		    	  for (int repetir_envio=1;((repetir_envio<=10) && (respuesta_from_server == null));repetir_envio++)
		    	  {
		    	    try 
		    	    {
		    	      // Waits one minute before attempts 2 to 10, so the loop can last about nine
		    	      // minutes; it stops at the first non-null response.
		    	      if (repetir_envio>1)
		    	      {
		    	        Thread.sleep(60000);
		    	      }
		    	    } catch (Exception e) {e.printStackTrace();}

	      	        //Comprobamos si tenemos conexión a Internet
	    	  	    boolean estado_internet = UtilsService.CheckInternetConnection(context);
	    			
	    	  	    // Without a connection the attempt is skipped but still counted toward the
	    	  	    // ten.
	    	  	    if (estado_internet)
	    	  	    {
	      	            CommunicationService twinServer = new CommunicationService();
	      	            // A null response keeps the loop going.
	      	            respuesta_from_server = twinServer.ObtainResponseFromURL(context, "https://www.messaging.example/sms/gratis/appconnectiontwin?cmd=entregado"+identificador_mensaje);
	    			}
		    	  	  
		    	  }
			}
        });
        // Start the thread
        receptionThread.start();
    }
    
    
    
	/**
	 * Fills noti with the recipient details for an outgoing message and returns the same object.
	 */
	static Notification setNotificationOUT(Notification noti, String telefono, String nombre, int tipo, long idgrupo, String nombregrupo, ArrayList listado_contactos, Context context)
	{
	    // A null name or phone becomes "", so the trim below and the agenda lookup receive a
	    // string.
	    if (nombre == null)
	    {
		  nombre = "";
	    }

	    if (telefono == null)
	    {
		  telefono = "";
	    }

		 // With a matching agenda contact, the agenda name is used and the phone is kept
		 // untrimmed; otherwise the phone is trimmed and the given name is used.
		 ContactoVo contactoagenda = UserService.getContacto(context, telefono);
		 
	     if (contactoagenda != null)
	     {
	        noti.setTelefono(telefono);
	        noti.setNombre(contactoagenda.getNombre());
	     }
	     else
	     {
	        noti.setTelefono(telefono.trim());
	        noti.setNombre(nombre);
	     }

         noti.setIdgrupo(idgrupo);
         noti.setNombregrupo(nombregrupo);
         // Contacts stay unset when the list is null.
         if (listado_contactos != null)
         {
           noti.setContactos(UserService.formateaContactos(listado_contactos));
         }
         
         noti.setTipoNotification(tipo);
         
	 	return(noti);
	}
    
	
	/**
	 * Sets the fields of a new outgoing message: unique id, current time, text, InOut 2, delivery
	 * state, phone and name. setMessageOUT_TipoEstadoEntrega may later override InOut and the
	 * delivery state.
	 */
	static void setMessageOUT(Message mensaje, String texto, int estado_entrega, String telefono, String nombre)
	{
		//Configuramos el mensaje a añadir en la conversación
		mensaje.setIdmensaje(UtilsService.getUniqueIdentifier());
		
		// Same "yyyy/MM/dd HH:mm:ss" pattern as the incoming-date fallback, so stored dates share
		// one format.
		final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    mensaje.setDateAndTime(df.format(new Date()));
	 
	    mensaje.setTexto(texto);
	     
	    mensaje.setInOut(2);
	    mensaje.setEstadoEntrega(estado_entrega);
	    
        mensaje.setTelefono(telefono); 
	    mensaje.setNombre(nombre); 
	}
		
	    
	//Marcamos el tipo os si es para todos o para un contacto en concreto
	static void setMessageOUT_TipoEstadoEntrega(Message mensaje, ArrayList contactos, int tipo, int estado_entrega)
    {
 		 // Types 300 and 400 force InOut 0 and delivery state 1. Otherwise a non-empty contact
 		 // list gives InOut 2, a type above 1 without contacts gives InOut 0, and anything else
 		 // gives InOut 2, all three keeping the given delivery state. For example, type 2 with no
 		 // contacts gives InOut 0.
 		 if ((tipo == 300) || (tipo == 400))
		 {
		  mensaje.setInOut(0);
		  mensaje.setEstadoEntrega(1);
		 }
		 else
		 {
          if ((contactos != null) && (contactos.size()>0)) 
          {
		    mensaje.setInOut(2);
		    mensaje.setEstadoEntrega(estado_entrega);
          }
		  else if (tipo > 1)
		  {
		    mensaje.setInOut(0);
		    mensaje.setEstadoEntrega(estado_entrega);
		  }
		  else
		  {
		    mensaje.setInOut(2);
		    mensaje.setEstadoEntrega(estado_entrega);
		  }
		}
    }
	
	
	
    /**
     * Downloads urlpath to the external-storage file at the relative path nombreimagen and returns
     * true only if that file exists afterwards. Any exception, network failures included, gives
     * false.
     */
    public static boolean saveImageToSDCard(String urlpath, String nombreimagen) {
    	boolean returned = false;
	         
    	try {
	        // Creates the twin/images folder when it is missing, because FileOutputStream does not
	        // create parent directories.
	        File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/images");
            if ((directoriotwin!=null) && (!directoriotwin.exists())) directoriotwin.mkdirs();
            
    		File storagePath = Environment.getExternalStorageDirectory();
    		File ficherodestino = new File(storagePath, nombreimagen);
    		// The canonical target must lie inside twin/images, so names such as
    		// "twin/images/../a.jpg" or "other/a.jpg" are refused before anything is downloaded.
    		if (!ficherodestino.getCanonicalPath().startsWith(directoriotwin.getCanonicalPath() + File.separator))
    		{
    			return returned;
    		}

	    	// The connection is opened only after the path check passes.
	    	URL url = new URL(urlpath);
	    	InputStream input = url.openStream();
	    	try {
	    	
	        OutputStream output = new FileOutputStream (ficherodestino);
	        try {
	            byte[] buffer = new byte[4 * 1024]; // or other buffer size
	            int read;

	            // Copies until read returns -1; a read of 0 bytes writes nothing and the loop
	            // continues.
	            while ((read = input.read(buffer, 0, buffer.length)) >= 0) {
	                output.write(buffer, 0, read);
	            }
	        } finally {
	        	// Each stream is closed in its own finally, so the file and the connection are
	        	// released even when copying throws.
	        	output.close();
	        }
	        
	    	} finally {
	        	input.close();
	    	}
	        
            //Comprobamos que existe realmente en nuestro móvil
            File ficheroimagenexiste = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), nombreimagen);
            
            // Success is judged by whether the file exists, not by how many bytes were copied.
            if ((ficheroimagenexiste!=null) && (ficheroimagenexiste.exists()))
            {
	             returned = true;
            }            
    	}catch(Exception ex){}
        
        return returned;
    }
    
    
   /**
    * Serializes contacts as "iduser,name-phone_" for each non-null entry; a null list gives "".
    * For example, id 7, name "Ana-Mar" and phone "600" give "7,AnaMar-600_".
    */
   public static String formateaContactos(ArrayList contactos){
    	String returned = "";
    	    	
    	if (contactos != null)
    	{
    	 for (int i = 0; i < contactos.size(); i++)
         {		
    		 // Every element must be a ContactoVo, otherwise the cast throws out of this method.
    		 ContactoVo contacto = (ContactoVo) contactos.get(i);
    		 
     	  if (contacto != null)
          {																		
      	    String nombre = contacto.getNombre();
			if (nombre == null)
			{
			  nombre = "";
			}
			
			// Null or empty names become "No name".
			if ("".equalsIgnoreCase(nombre))
			{
				nombre = "No name";
			}
			// Strips "-", "_", "'" and "," from the name; "-", "_" and "," are separators in the
			// output, so a name cannot split a record.
			nombre = nombre.replace("-", "").replace("_", "").replace("'", "").replace(",", "");

	        // The id and the phone are written as they are, so a phone containing "_" or "-" still
	        // shifts the separators.
	        returned = returned + contacto.getIduser() + "," + nombre + "-" +contacto.getTelefono()+"_";
          }
		}
    	}
	    	
    	return returned;
    }
}
