/*
 * Builds and posts status bar notifications for incoming messages, and fetches and parses the
 * server's XML inbox into MessageIN objects. ShowNotification_Little derives a notification id
 * from the group id or the phone and hands off to ShowNotification. ShowNotification records the
 * last conversation in static IConstants fields, picks a large image, rewrites the text by message
 * type and may play sounds. It then posts through a channel builder on SDK 26 and later, or
 * through NotificationCompat below that, and finally sends a broadcast.
 * NEW_VERSION_getNewInBoxMessage parses a response it is given, or one fetched by
 * ObtainResponseFromURL, reading each field with getTagValue.
 */
package com.ixsavio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.norlanex.R;
import com.norlanex.TwinMobile;
import com.norlanex.inbox.MessageIN;
import com.jalnelin.NotificationUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*** Clase para obtener información desde el servidor **/
public class CommunicationService {
	
	
	/*** Muestra la notificacion **/
	public static void ShowNotification_Little(Context context,String titulo,String telefono,long idgrupo,String mensaje,long ID_CONVERSATION,Bitmap imagen_a_mostrar){
		
		// The notification id is the group id when positive, else the phone number read as a long.
		// For example, idgrupo 0 and telefono "12345" give 12345, while a phone containing spaces
		// or letters fails to parse and leaves 0.
		long ID_STATUSBAR_NOTIFICACION = 0;
		
		if (idgrupo>0){
			ID_STATUSBAR_NOTIFICACION = idgrupo;
		}else{
			try{
				ID_STATUSBAR_NOTIFICACION = new Long(telefono);
			}catch(Exception e){}		
		}
		
		// Passes mensaje as both the short and the full text, and always asks for sounds.
		CommunicationService.ShowNotification(context,titulo,telefono,idgrupo,mensaje,mensaje,true,ID_CONVERSATION,ID_STATUSBAR_NOTIFICACION,imagen_a_mostrar);
		
	}
	
	
	
	/*** Muestra la notificacion en la barra de estados **/
	@SuppressWarnings("deprecation")
	public static void ShowNotification(Context context,String titulo,String telefono,long idgrupo,
			String mensaje,String mensaje_completo,boolean avisar_con_sonidos,long ID_LAST_CONVERSATION_IN,long ID_STATUSBAR_NOTIFICACION,Bitmap imagen_a_mostrar){
		
		
		// This static state is read elsewhere. The last incoming conversation id is overwritten,
		// and the notification id is appended as "-id-", so id 7 adds "-7-"; the string grows on
		// every call.
		IConstants.InBox_LAST_CONVERSACION_IN = ID_LAST_CONVERSATION_IN;
		IConstants.InBox_LAST_TELEFONOS_CONVERSACION_IN += "-"+ID_STATUSBAR_NOTIFICACION+"-";			
		
		int icon = R.drawable.notification_twin; // icon from resources
		CharSequence tickerText = mensaje; // ticker-text
		CharSequence contentTitle = titulo; // message title
		
		// The address-book name replaces the title only when no title was given and a phone is
		// present; if no contact is found, the title stays empty or null.
		if ((titulo==null || "".equalsIgnoreCase(titulo)) && telefono!=null && !"".equalsIgnoreCase(telefono)){
			ContactoVo contactoagenda = UserService.getContacto(context,telefono);
			if (contactoagenda!=null){
				contentTitle = contactoagenda.getNombre();
			}				
		}
			
		Intent notificationIntent = new Intent(context, TwinMobile.class);
		// PendingIntents are matched by action and data but not by extras, and the request code is
		// always 0. The unique data and timestamp action keep FLAG_UPDATE_CURRENT from rewriting
		// the idstatusbar extra of a notification already on screen.
		if (ID_LAST_CONVERSATION_IN>0){
			notificationIntent.putExtra("idstatusbar", ""+Long.valueOf(ID_LAST_CONVERSATION_IN));
			notificationIntent.setData(Uri.parse(notificationIntent.toUri(Intent.URI_INTENT_SCHEME)));
			notificationIntent.setAction(""+System.currentTimeMillis());							
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		
		
		boolean mostrar_emotisonos = false;
		
		// An emotisono is chosen when sounds are wanted and the full text holds an ems image tag
		// or the [TYPE]44[/TYPE] marker; mensaje_completo must not be null in that case.
		if (avisar_con_sonidos && (mensaje_completo.indexOf("<img src=\"ems")>=0 || mensaje_completo.indexOf("[TYPE]44[/TYPE]")>=0)){
			mostrar_emotisonos = true;
		}
		
		/**
		 * emotiSonoS
		 */
		if (mostrar_emotisonos){
			AudioManager servicio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Played only in normal ringer mode, and on its own thread so the notification is
			// built without waiting for the audio.
			if (servicio.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
				final String texto_emotisono = mensaje_completo;
				final Context mycontext = context;
				new Thread(new Runnable() {
					public void run() {
						UtilsService.playSoundEmotisono(texto_emotisono, mycontext);
					}
				}).start();
			}	
		}
		
		// Stays 0 if the type lookup throws, which then skips the type-specific labels below.
		int TYPE_OF_MESSAGE=0;
		try {
			
			TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(tickerText.toString());
			
			String message_contain_image = TextService.getIMAGE_IN_MESSAGE(tickerText.toString(),TYPE_OF_MESSAGE);
			
			/*Si el mensaje contiene una imagen..intentaremos mostrarla*/
			if (message_contain_image!=null){					
				// An image named in the message, rounded, replaces the caller's bitmap; if that
				// image cannot be loaded, the caller's bitmap is lost and the fallback below runs.
				imagen_a_mostrar = UserService.getImagenCHAT(message_contain_image);
				if (imagen_a_mostrar!=null){
					imagen_a_mostrar = UserService.getRoundedCornerBitmap(imagen_a_mostrar,IConstants.ROUNDED_CORNER_INBOX);
				}
			}
			
			/*Si el mensaje no contiene una imagen..intentaremos mostrar la imagen del contacto o, si es mensaje de grupo, imagen de grupo*/
			if (imagen_a_mostrar==null){
				// For groups the order is group image, then the sender's contact photo, then the
				// tygrupo drawable. For one-to-one chats it is contact photo, then icono_contacto.
				// Loaded photos get the inbox corner radius, the drawables radius 0.
				if (idgrupo>0){
					GroupVo grupo_existente = UserService.getGrupo(idgrupo);						
					if (grupo_existente!=null){
						imagen_a_mostrar = UserService.getImageGrupo(grupo_existente.getImagenGrupo(),context,0);
					}
					if (imagen_a_mostrar==null){
						ContactoVo contactoagenda = UserService.getContacto(context,telefono);
						if (contactoagenda!=null){							
							imagen_a_mostrar = contactoagenda.getFoto(context,0);
						}
						if (imagen_a_mostrar==null){
							imagen_a_mostrar = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.tygrupo),0);
						}else{
							imagen_a_mostrar = UserService.getRoundedCornerBitmap(imagen_a_mostrar,IConstants.ROUNDED_CORNER_INBOX);
						}
					}else{
						imagen_a_mostrar = UserService.getRoundedCornerBitmap(imagen_a_mostrar,IConstants.ROUNDED_CORNER_INBOX);
					}
				}else{
					ContactoVo contactoagenda = UserService.getContacto(context,telefono);
					if (contactoagenda!=null){
						imagen_a_mostrar = contactoagenda.getFoto(context,0);
					}	
					if (imagen_a_mostrar==null){
						imagen_a_mostrar = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icono_contacto),0);
					}else{
						imagen_a_mostrar = UserService.getRoundedCornerBitmap(imagen_a_mostrar,IConstants.ROUNDED_CORNER_INBOX);
					}
				}
			}
			
			// Scaled to a 64 dp square. Any exception in this block is swallowed and leaves
			// whatever image had been reached.
			if (imagen_a_mostrar!=null){
				final int tamano = IConstants.convertDpToPixel(64, context);					
				imagen_a_mostrar = Bitmap.createScaledBitmap(imagen_a_mostrar,tamano,tamano,true);					
			}
		 
		} catch (Exception e) {}
		
		String title_final = (String)contentTitle;
		// Reduces the raw message to plain text using mode 2; the branches below may replace it
		// with a resource label.
		String texto_final = TextService.MensajeSalidaSoloTexto(tickerText.toString(), context, 2);
		boolean is_mensaje_twinwall = false;
		
		// is_mensaje_twinwall messages switch to their own icon, show the title followed by a
		// fixed string, and play their own sound in normal ringer mode. For that reason the
		// default sound is not added for them below SDK 26.
		if (TextService.CHECK_IF_TWINWALL_MESSAGE(texto_final)){
			
			is_mensaje_twinwall = true;			
			icon = R.drawable.notification_twinwall;
			
			texto_final = title_final+" "+context.getResources().getString(R.string.twinwall_otro_usuario_ha_publicado);
			
			AudioManager servicio_twinwall = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (servicio_twinwall.getRingerMode()==AudioManager.RINGER_MODE_NORMAL){
				UtilsService.playSound(context,R.raw.notification_twinwall);
			}	
			
		}else{
		
			if (TYPE_OF_MESSAGE>0){
				// Types 1 and 2 map to the image label, 3 to video, and 5 to 8 to file, location,
				// post and contact; other values keep the plain text. Case 44 has no break, so it
				// runs into case 4, whose recorded or sound label replaces the video label. For
				// 44, the emotisono image from the message's file then becomes the large icon, but
				// only if it loads.
				switch(TYPE_OF_MESSAGE){
					case 1:texto_final = context.getResources().getString(R.string.media_type_message_imagen);break;
					case 2:texto_final = context.getResources().getString(R.string.media_type_message_imagen);break;
					case 3:texto_final = context.getResources().getString(R.string.media_type_message_video);break;
					case 44:texto_final = context.getResources().getString(R.string.media_type_message_video);
					case 4:
						texto_final = context.getResources().getString(R.string.media_type_message_video);
						String nombre_audio = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]",tickerText.toString());
						
						// An empty [NAME] tag gives the recorded label, and any name gives the
						// sound label.
						if ("".equals(nombre_audio)){
							texto_final = context.getResources().getString(R.string.media_type_message_recorded);
						}else{
							texto_final = context.getResources().getString(R.string.media_type_message_sound);
						}
						
						if (TYPE_OF_MESSAGE==44){
							String fichero_imagen_sono = TextService.getFILE_IN_MESSAGE(tickerText.toString());
							Bitmap image_sono = EmojisService.getImageEmotiSONO_TWINSOUND(context,0,null,fichero_imagen_sono,5);
							if (image_sono!=null){
								imagen_a_mostrar=image_sono;
							}								
						}
					break;
					case 5:texto_final = context.getResources().getString(R.string.media_type_message_file);break;
					case 6:texto_final = context.getResources().getString(R.string.media_type_message_location);break;
					case 7:texto_final = context.getResources().getString(R.string.media_type_message_post);break;
					case 8:texto_final = context.getResources().getString(R.string.media_type_message_contact);break;
				}
			}	
			
		}
		
		
		try{		
			// The title is flattened the same way and keeps its value on failure; both strings
			// later go through Html.fromHtml.
			title_final = TextService.MensajeSalidaSoloTexto(title_final, context, 2);
		}catch(Exception e){}
		
		
		
		// From SDK 26 the notification goes through NotificationUtils's channel builder, with
		// atender_sonidos set to false while an emotisono is playing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			   
            boolean atender_sonidos=avisar_con_sonidos;
            
            if (mostrar_emotisonos){
            	atender_sonidos = false;
            }

            NotificationUtils mNotificationUtils = new NotificationUtils(context,atender_sonidos);
            Notification.Builder nb = mNotificationUtils.getAndroidChannelNotification(Html.fromHtml(title_final).toString(), Html.fromHtml(texto_final).toString(),icon,imagen_a_mostrar,contentIntent);            
            
            // Posting with an id already in use replaces that notification, so messages from one
            // group or phone share one entry. The cast keeps only the low 32 bits of the long id.
            int HELLO_ID = (int)ID_STATUSBAR_NOTIFICACION;          
            mNotificationUtils.getManager().notify(HELLO_ID, nb.build());
   
        }else{
		
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(icon)
					.setLargeIcon(imagen_a_mostrar).setContentTitle((Html.fromHtml(title_final)))
					.setContentText((Html.fromHtml(texto_final)))
					.setContentIntent(contentIntent);
			
			// With an emotisono, only the default lights are requested, as its own sound is
			// already playing.
			if (mostrar_emotisonos){
				mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	
			
			int HELLO_ID = (int)ID_STATUSBAR_NOTIFICACION;
			
			// The default notification sound is added only when sounds are wanted and neither an
			// emotisono nor the is_mensaje_twinwall sound has already played.
			if (avisar_con_sonidos && !mostrar_emotisonos && !is_mensaje_twinwall){
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			
			notificationManager.notify(HELLO_ID, mBuilder.build());	
			
        }
        
        
		// Broadcasts com.twinmobile.ALARMA_SERVICE after posting; a failure here is ignored and
		// does not affect the notification.
		try{
			Intent intent_update_conversation = new Intent("com.twinmobile.ALARMA_SERVICE");
			context.sendBroadcast(intent_update_conversation);
		}catch(Exception e){}
		
		
		
	}
	
	
	/** Obtanemos respuesta 
	 * 
	 * **/
	public String ObtainResponseFromURL(Context context,String urlString) {
				
		URL url;	
		HttpURLConnection conn = null;
		// Returns the body of a 200 reply, the URL error resource text if building the URL fails,
		// or an empty string for any other status or I/O error.
		String returned = "";		
		
		/*** Comprobamos usuario y clave **/
		url = null;
		// Side effect: stores the device's Android release in the static V_ANDROID, which is also
		// sent as v_android.
		IConstants.V_ANDROID = Build.VERSION.RELEASE;
		
		try {
			
			// User and password are percent-encoded as ISO-8859-1 and added with app_key and the
			// Android release. urlString is expected to end inside a query string, because every
			// parameter is joined with &.
			String user_encoded = URLEncoder.encode(IConstants.getUserApp(context), "iso-8859-1");
			String password_encoded = URLEncoder.encode(IConstants.getPasswordApp(context), "iso-8859-1");
			
			if (user_encoded==null) user_encoded="";
			if (password_encoded==null) password_encoded="";
			
			url = new URL(urlString+"&user="+user_encoded+"&password="+password_encoded+"&app_key="+IConstants.getAPP_KEY(context)+"&v_android="+IConstants.V_ANDROID+"&v_twinmobile="+"150");
		
		} catch (Exception e) {
			returned = context.getResources().getString(R.string.class_IConstants_URL_ERRONEA);
		}						
		BufferedReader in = null;
		if (url != null) {
	        try {
	            conn = (HttpURLConnection)url.openConnection();
	            // A POST with no request body, so all data travels in the query; connect and read
	            // both use MAX_TIMEOUT_CONNECTION.
	            conn.setRequestMethod("POST");
	            conn.setConnectTimeout(IConstants.MAX_TIMEOUT_CONNECTION);
	    		conn.setReadTimeout(IConstants.MAX_TIMEOUT_CONNECTION);
	            
	            // A failed connect is ignored here. getResponseCode then connects on its own or
	            // throws, and the outer catch leaves the empty string.
	            try{
	            	conn.setDoInput(true); 
	            	conn.connect();
	            }catch(Exception ee){}
	            
	            if (conn.getResponseCode() == 200){
	            	 returned = "";
		             in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));
		             StringBuffer strBuff = new StringBuffer(); 
		             String inputLine;
		             // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
		             while ((inputLine = in.readLine()) != null) {
		            	 strBuff.append(inputLine);
		             }
		             returned += strBuff.toString();
	            }
	   		  							
	        } catch (Exception e) {
	        	
	        } finally {
	        	// The reader and the connection are released on every path, including errors.
	        	try {
	        		if (in != null) in.close();
				} catch (Exception localException1) {}
	        	if (conn != null) conn.disconnect();
	        }								
		}
		return returned;
	}
	
	
	/** NUEVA VERSION. 
	 * 
	 * Devuelve los mensajes recibidos en la bandeja de entrada
	 * **/
	public ArrayList<MessageIN> NEW_VERSION_getNewInBoxMessage(Context context,String comando, String response_in) {
		
		// null means no internet, an empty given response, an [INFO] or [ERROR] reply, or a parse
		// failure. A parsed reply with no mensaje elements gives an empty list.
		ArrayList<MessageIN> returned = null;
		String response = "";
        
        boolean estado_internet = false;
        
        /**
         * Se proporciona el inbox..sino lo obtenemos si hay internet
         */
        if (response_in==null){
        	
            // This branch runs only when response_in is null; a non-null response_in is parsed as
            // is, without touching the network. The fetch appends comando to the fixed endpoint
            // and happens only when CheckInternetConnection reports a connection.
            estado_internet = UtilsService.CheckInternetConnection(context);
            
            /** Si no hay internet, salimos **/
            if (!estado_internet){
            	return returned;
            }
        	response = ObtainResponseFromURL(context,"https://www.messaging.example/sms/gratis/appconnection"+comando);
        	
        }else{  
            try{response = response_in;}catch(Exception e){}
            if (response==null || "".equals(response)){
            	return returned;
            }
        }
        
        // A reply containing [INFO] or [ERROR] is treated as a server notice, not XML.
        if (response != null && !"".equalsIgnoreCase(response) 
         && (response.indexOf("[INFO]")<0 && response.indexOf("[ERROR]")<0)) { 
        	
        	returned =  new ArrayList<MessageIN>();
        	org.w3c.dom.Document doc;      

        	try {
        			// External general and parameter entities are turned off and entity references
        			// are not expanded. A parser that rejects these features is still used.
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        			// Evita la resolucion de entidades externas
        			try{
        				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        			}catch(Exception ef){}
        			dbf.setExpandEntityReferences(false);
        			DocumentBuilder db = dbf.newDocumentBuilder();
        			InputSource is = new InputSource();
        			is.setCharacterStream(new StringReader(response));
        			doc = db.parse(is); 
        			NodeList hijos = doc.getChildNodes();
        			
        			// Obtenemos los mensajes
        			for (int i=0;i<hijos.getLength();i++){
        				// The expected shape is a mensajes root holding mensaje elements, with one
        				// child per field. Names match ignoring case, and other children,
        				// including whitespace text nodes, are skipped.
        				Node subnodo = hijos.item(i);
        				if (subnodo instanceof Element && ("mensajes".equalsIgnoreCase(subnodo.getNodeName()))){
        					NodeList listadocontactos = ((Element)subnodo).getChildNodes();
        					for (int lc=0;lc<listadocontactos.getLength();lc++){
        						Node contacto = listadocontactos.item(lc);        						
        						if (contacto instanceof Element && ("mensaje".equalsIgnoreCase(contacto.getNodeName()))){
        							MessageIN nuevo_mensaje = new MessageIN();
        							
        							NodeList un_contacto = ((Element)contacto).getChildNodes();
        							for (int j=0;j<un_contacto.getLength();j++){
        								// Each field has its own try, so a bad value such as
        								// tipomensaje "abc" leaves only that field at its default,
        								// and the message is still added.
        								try{
        									Node subnodocontacto = un_contacto.item(j);
        									if ("idmensaje".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setIdmensaje(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto));
        									}
        									if ("idfrom".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setIDFrom(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto));
        									}
        									if ("telefonofrom".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setTelefono(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto).trim());	
        									}
        									if ("nombrefrom".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setNombre(OpcionesConversacion.devuelveNombrePrimeraMayuscula(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto)));	
        									}
        									if ("tipomensaje".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setTipoMensaje(new Integer(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto)));
        									}
        									if ("tipochat".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setTipoChat(new Integer(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto)));
        									}
        									if ("contenido".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setMensaje(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto));	
        									}
        									if ("idunique".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setUniqueID(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto));	
        									}
        									if ("stcontrol".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setEstado(new Integer(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto)));	
        									}
        									if ("fecha".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										String fecha_aux = getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto);
        										nuevo_mensaje.setFecha(fecha_aux);	
        									}
        									if ("idgrupo".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setIdgrupo(Long.valueOf(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto)));
        									}
        									if ("nmgrupochat".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setNombregrupo(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto));
        									}
        									if ("contactoschat".equalsIgnoreCase(subnodocontacto.getNodeName())){
        										nuevo_mensaje.setContactos(getTagValue(subnodocontacto.getNodeName(),(Element)subnodocontacto).trim());
        									}
        									
        								}catch(Exception ex){}
        							}
        							returned.add(nuevo_mensaje);            							
        						}
        					}
        				}
        			}
        		
        	}catch (Exception e) {
        		// Any parse error discards the messages already collected and returns null.
        		returned = null;
        	}
        }
		
		return returned;	
	}
	
	/**
	 * Returns the value of the element's first child node, which is the text for <tag>text</tag>.
	 * An element with no children makes item(0) null; the exception is caught and an empty string
	 * is returned.
	 */
	private static String getTagValue(String sTag, Element eElement) {
		String returned = "";
		try{    
			returned = eElement.getChildNodes().item(0).getNodeValue();    
		}catch(Exception e){}  
		return returned;
	}
}
