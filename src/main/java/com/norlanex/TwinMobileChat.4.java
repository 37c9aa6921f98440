package com.norlanex;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.speech.RecognitionListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.norlanex.inbox.Notification;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TwinMobileChat extends AppCompatActivity implements RecognitionListener {
	private static ActionBar ab;
	private static Context mContext;
	private static String s_photoFile="";
	private static int ENVIAR_CHAT_O_SMS=0;
	static ListView listado_chat=null;
	static miAdapterChat adapter_chat=null;
	static int NUMBER_BOTTOM_FROM=5;
	boolean FLAG_MOSTRAR_CONTADOR_CARACTERES=false;
	static EditText chat;
	public void crearNuevaConversacion(ContactoVo contacto, Notification notification){
		Notification NotifEntries = new Notification();
		TwinDB twindb;
		String md_nombre_contacto =  ""; String md_carma_contacto = "";String md_contactos_grupo = ""; Bitmap md_imagen_contacto= null;
		IConstants.contacto_crear_nueva_conversacion   = contacto; 
		IConstants.notification_crear_nueva_conversacion  = notification;
		actualizar_texto_créditos_disponibles();
		// Reset before the lookup, so a contact with no saved conversation leaves -1. The copy and
		// delete menu actions only run when this is above 0.
		IConstants.InBox_ID_CURRENT_CONVERSACION = -1;
		// 1º Preguntamos si este contacto tiene una conversación abierta anteriormente (está en la BD) y recogemos su ID.
		twindb = new TwinDB(mContext);
		// Group conversations are looked up by group id. One-to-one conversations use group id 0.
		if ((notification!=null)&&(notification.getIsgrupoentero())){
			Notification existe_ya_conversacion = twindb.recuperaNotificacion(contacto.getTelefono(), notification.getIdgrupo());
			if (existe_ya_conversacion!=null){
				ArrayList<com.norlanex.inbox.Message> mensajes_anteriores = twindb.recuperaMensajesDeConversacion(existe_ya_conversacion.getID());
				// A saved conversation is adopted only if it still has messages. Otherwise the
				// empty Notification is kept, but the saved ID is still recorded on the next line.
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
		// The list sticks to the bottom once there are more than NUMBER_BOTTOM_FROM messages (6
		// with the value 5). The info number needs only 2 or more.
		if ((NotifEntries.getMensajes().size()>NUMBER_BOTTOM_FROM)||((IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NotifEntries.getTelefono()))&&(NotifEntries.getMensajes().size()>1)))
			listado_chat.setStackFromBottom(true);
		else
			listado_chat.setStackFromBottom(false);
		// desactivamos la capa de información twin wall
		LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById(R.id.capa_configuracion_twinwall); capa_configuracion_twinwall.setVisibility(View.GONE);
		// CONSTRUIMOS LA BARRA DE TITULO AQUÍ //
		if (notification!=null){
			// These values override the ones loaded from the database. The ID becomes -1, so the
			// database ID is kept only in InBox_ID_CURRENT_CONVERSACION.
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

				String estado_del_usuario = contacto.getEstado();
				if ((estado_del_usuario!=null)&&(!"".equalsIgnoreCase(estado_del_usuario))){
					estado_del_usuario = UtilsService.devuelveNombrePrimeraMayuscula(estado_del_usuario);
				} else {
					estado_del_usuario = getResources().getString(R.string.general_carma_usuario_general);
				}
				md_carma_contacto = estado_del_usuario;
				// Type 2 contacts hide the info layout. Every other type shows it and turns on the
				// character counter flag, which nothing here turns off again.
				if (contacto.getTipo()==2){ 
					boton_insertar_emoticono.setVisibility(View.VISIBLE);
					lnlayout_info_cr.setVisibility(View.GONE);
				} else {
					boton_insertar_emoticono.setVisibility(View.VISIBLE);
					lnlayout_info_cr.setVisibility(View.VISIBLE);
					FLAG_MOSTRAR_CONTADOR_CARACTERES=true;
				}
				md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.icono_contacto),0);
				// A photo is looked up only for notification type 1. The else belongs to the inner
				// if, so any other type keeps the plain icon set above.
				if (NotifEntries.getTipoNotification() == 1)
					if (contacto.getFoto(this,IConstants.ROUNDED_CORNER)!=null)
						md_imagen_contacto = UserService.getRoundedCornerBitmap(contacto.getFoto(mContext,IConstants.ROUNDED_CORNER),IConstants.ROUNDED_CORNER);
					else
						md_imagen_contacto = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(),  R.drawable.icono_contacto),IConstants.ROUNDED_CORNER);

		} // fin del else
		  	// Must be set before the adapter is built and before loadNotification runs, because
		  	// loadNotification does nothing while this is null.
		  	IConstants.Conversacion_Actual =  NotifEntries;
			if(ab !=null){
				// Any failure while building the title bar is ignored, so the bar can be left with
				// only some of its parts set.
				try {
					ab.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_nombre_contacto)));
					// A non-empty contact list means a group. Only groups get the subtitle with
					// members and the click that opens ShowContactsGroup. Others show their status
					// instead.
					if (!"".equalsIgnoreCase(md_contactos_grupo)){
						ab.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(md_contactos_grupo)));
						Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
						if (toolbar != null){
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
				// A new adapter is built every time instead of reusing the old one.
				adapter_chat = new  miAdapterChat(mContext);
				adapter_chat.notifyDataSetChanged();
				listado_chat.setAdapter(adapter_chat);
			}

	} // fin crearNuevaconversación
	  //************************************************* CONTEXT MENU **************************************************//
	  @Override
	  public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		  super.onCreateContextMenu(menu, v, menuInfo);
		  menu.setHeaderIcon(android.R.drawable.ic_menu_more);
		  menu.setHeaderTitle(getResources().getString(R.string.class_twinmobile_menu_title_opciones_mensaje));
		  // group Id, item Id, Order, Title
		  menu.add(1, 2, 1, getResources().getString(R.string.class_twinmobile_menu_copiar_mensaje));
		  // Item ids 2, 3 and 4 must match the cases handled in onContextItemSelected.
		  menu.add(1, 3, 1, getResources().getString(R.string.class_twinmobile_borrar_mensaje));
		  menu.add(1, 4, 1, getResources().getString(R.string.class_twinmobile_cambiar_imagen_fondo));

	  }
	  @Override
	  public boolean onContextItemSelected(MenuItem item) {
		  // info.position is used as an index straight into the conversation's message list. This
		  // assumes the rows are in the same order as getMensajes().
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  switch (item.getItemId()) {
		  	  // borrar conversación //
		  	  case 1:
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
					 // Needs a conversation already saved in the database. A new conversation has
					 // ID -1 and is skipped without any message.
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
											String fichero_preview_a_copiar = TextService.getPREVIEW_FILE_IN_MESSAGE(mensaje_a_borrar);
											// A message with no preview counts as copied.
											if (fichero_preview_a_copiar!=null)
												fichero_preview_copiado_bien = AddFile.copyAndRestoreFileFromImagesToTemp(fichero_preview_a_copiar);
											else
												fichero_preview_copiado_bien=true;
											
											// procesamos el FICHERO //
											boolean fichero_copiado_bien=false;
											String fichero_a_copiar = TextService.getFILE_IN_MESSAGE(mensaje_a_borrar);
											if (fichero_a_copiar!=null){
												fichero_copiado_bien = AddFile.copyAndRestoreFileFromImagesToTemp(fichero_a_copiar);
												// A missing main file does not stop the copy. The
												// tag is appended so the preview is no longer tied
												// to the file. For example, "[FILE]a.jpg[/FILE]"
												// becomes "[FILE]a.jpg[/FILE][COPIED]1[/COPIED]".
												if (!fichero_copiado_bien){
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
												// The comment is attached only when the message has
												// a non-empty [COMMENT] tag.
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
								 	// Attached files are removed only after the database delete
								 	// reports at least one row.
								 	if (twindb.borrarMENSAJE(((com.norlanex.inbox.Message)conversacion.getMensajes().get(infopostion)).getID())>0){
									 	// actualizar conversación con el último mensaje //
									 	ArrayList<com.norlanex.inbox.Message> listadomensajes = twindb.recuperaMensajesDeConversacion(conversacion.getID());
									 	if ((listadomensajes!=null)&&(listadomensajes.size()>0)){
										 	// The conversation summary is rewritten with the
										 	// newest remaining message. The broadcast goes out
										 	// only if that update touched a row.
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
		        Intent i = new Intent(mContext,SelectBackground.class);
		        startActivity(i);
		        break;
		   } // fin switch
		   return true;
	  } //fin submenu contextual
    public void loadNotification(boolean forzar) {
        // Uses the same bottom-stacking threshold as crearNuevaConversacion, but without the
        // special rule for the info number.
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
    
	@Override
	public boolean onKeyDown(int kc, KeyEvent kv) {
	    return super.onKeyDown(kc, kv);
	}

	  @Override
	  public void onActivityResult(int reqCode, int resultCode, Intent data) {
		    super.onActivityResult(reqCode, resultCode, data);
		    switch (reqCode) { 
			    case 12: // RESPUESTA
			      if (resultCode == RESULT_OK) {  
			    	  	// The typed text is turned to HTML, its emoticons are swapped for images
			    	  	// and its paragraph tags removed, then it is sent. Empty input sends
			    	  	// nothing.
			    	  	String texto = Html.toHtml(chat.getText());
			    	  	if ((texto!=null)&&(!"".equalsIgnoreCase(texto))){
				    	  	texto = TextService.ReemplazarEmoticonosTextoPorImagenes(texto);
				    	  	texto = TextService.FilterQuitarParrafosHTMLTextOUT(texto);
				    	  	RESPONDER_CONVERSACION(texto,ENVIAR_CHAT_O_SMS);
			    	  	}    
			      }
			      break;
			    case 100: // MANDAR IMAGEN 
				      if (resultCode == RESULT_OK) {
				    	  try{
					    		// s_photoFile must name the file the camera wrote into twin/tmp on
					    		// external storage before this result arrives.
					    		String source_imagen = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"twin/tmp"+"/"+s_photoFile;
					    		File file = new File(source_imagen);
						    	if (file.exists())
						    	{
					    		    Bitmap bitmap = UtilsService.decodeSampledBitmapFromFile(source_imagen,1000L);
					    		    // rotar imagen/bitmap
					    		    ExifInterface ei = new ExifInterface(source_imagen);
					    		    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					    		    // Only 90 and 180 degree EXIF orientations are corrected. Any
					    		    // other value keeps the bitmap as decoded.
					    		    switch(orientation) {
										case ExifInterface.ORIENTATION_ROTATE_90: bitmap = UtilsService.RotateBitmap(bitmap, 90); break;
										case ExifInterface.ORIENTATION_ROTATE_180: bitmap = UtilsService.RotateBitmap(bitmap, 180); break;
					    		    }
						    		// guardar imagen
						            FileOutputStream out = new FileOutputStream(file);
						            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
						            out.flush();
						            out.close();
						            
						            // ENVIAR FOTOGRAFIA RECIEN HECHA
						            IConstants.FICHEROS_MULTIMEDIA = new ArrayList<com.norlanex.inbox.Message>();
						            com.norlanex.inbox.Message nuevo_mensaje = new com.norlanex.inbox.Message();
						            // The photo is sent as a type 2 message that holds only the
						            // file name.
						            nuevo_mensaje.setTexto("[TYPE]2[/TYPE][FILE]"+ s_photoFile + "[/FILE]");
						            IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
									AddFile.RESPONDER_CONVERSACION(mContext,IConstants.FICHEROS_MULTIMEDIA);
									Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
 			    		            mContext.sendBroadcast(intent_update_conversation);
									// Temporary files are removed only when the list is empty
									// after sending. Otherwise they are kept.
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
	            	// Repeats the setup with the contact and notification saved in IConstants at
	            	// the start of crearNuevaConversacion.
	            	crearNuevaConversacion(IConstants.contacto_crear_nueva_conversacion,IConstants.notification_crear_nueva_conversacion);
			    }
			break;
		    } // fin switch
	  } // fin public void onActivityResult(int reqCode, int resultCode, Intent data)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning true with no items keeps an empty options menu.
    	return true;
    }
  } // END JAVA
