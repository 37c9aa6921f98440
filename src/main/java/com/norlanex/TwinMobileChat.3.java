package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.norlanex.inbox.Notification;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;
import java.util.ArrayList;

public class TwinMobileChat extends AppCompatActivity implements RecognitionListener {
	
	/**
	 * Both image flags are reset to "" each time a stored conversation is opened, and are filled
	 * only when a real image is found.
	 */
	public static String FLAG_EXISTE_IMAGEN_AVATAR;
	public static String FLAG_EXISTE_IMAGEN_GRUPO;
	
	private static Context mContext = null;
	private static boolean isRegistered_TwinMobile=false;
	
	private static ActionBar ab;

	public static LinearLayout areaAdmobChat;

    public static TextView usuarios_twinwall_disponibles;

	static ListView listado_chat = null;
	static miAdapterChat adapter_chat = null;

	/**
	 * Message count above which the chat list sticks to its newest, bottom entries.
	 */
	static int NUMBER_BOTTOM_FROM=5;

	private boolean isActivated;
	private SpeechRecognizer speech;

    boolean FLAG_MOSTRAR_CONTADOR_CARACTERES=false;


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// isActivated is cleared before the recognizer is destroyed, and any failure while
		// destroying it is ignored.
		if (speech != null) {
			try {
				isActivated = false;
				speech.destroy();	
			}catch (Exception e) {}
		}
		
	}
	
	/**
	 * 
	 * Devuelve 2 si el usuario registro en TwinMobile
	 * Devuelve 1 si el usuario es contacto del tlf origen
	 * Devuelve 0 si no se puede contestar al telefono
	 */
	public int comprobarSiSePuedeResponderAlTelefono(Notification conversacion, Context context) {
		// Besides returning the code, this sets the shared IConstants.USUARIO_ACTUAL_ES_TWINMOBILE
		// in every branch that returns 1 or 2. Callers rely on that value afterwards.
		ContactoVo personadestino = null;
		int returned = 0;
		
		// The phone agenda is loaded only when it has not been loaded yet, so later calls reuse
		// it.
		if (IConstants.AGENDA_CONTACTOS_TELEFONO == null) {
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
			// An empty phone or the info number skips the contact lookup and leaves the result at
			// 0.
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
		// This runs after every branch, including types 300 and 400, so the TwinWall number always
		// ends with 2 and the TwinMobile flag set to 1.
		if (returned == 0 && IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversacion.getTelefono())) {
			returned = 2;
			IConstants.USUARIO_ACTUAL_ES_TWINMOBILE=1;
		}
		return returned;
	}
		
	public static void actualizar_numero_nuevos_mensajes() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		callOnResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		try {
			// The refresh receiver is registered on every resume, and a failed registration is
			// ignored.
			registerReceiver(connectionReceiver, new IntentFilter("com.twinmobile.REFRESH_ADAPTER"));
		}catch (Exception e) {}
		try {
			// The flag is set to true even when registration failed.
			isRegistered_TwinMobile = true;
		}catch (Exception e) {}
	}
	
	public void callOnResume() {
		// Ads stay hidden for the info and TwinWall conversations; any other or no current
		// conversation starts them.
		if (IConstants.Conversacion_Actual != null && (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()) || IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))) {
			if (areaAdmobChat != null) {
			}
			areaAdmobChat.setVisibility(View.GONE);
		}else{
			SuperIniciaPublicidadAdmob();
		}
		
		// Resetting to 0 and then passing 0 always ends in state 1, so every resume reopens the
		// conversation layer and closes the emoticon panel.
		FLAG_IS_CONVERSACION=0;
		doFLAG_IS_CONVERSACION(FLAG_IS_CONVERSACION);
	}
	/**
	 * Static, so the layer state is shared by every instance of this screen.
	 */
	private static int FLAG_IS_CONVERSACION=0;
	/**
	 * Drives which bottom layer is shown. A positive forzar sets the state directly; otherwise the
	 * state steps 0 to 1, 1 to 2 and 2 to 1. For example, if the old state is 1 and forzar is 0,
	 * the state becomes 2 and the emoticon layer is shown. State 1 shows the conversation layer
	 * and any other value shows the emoticons. Views are touched only when the state actually
	 * changes.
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


    public void refreshAdmob() {

    }


	
	/**
	 * With pos -1 the conversation is read from the database by id; otherwise pos indexes
	 * IConstants.BigNotiItems. Any exception in this method is swallowed and leaves the screen
	 * partly updated.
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
			if (pos == -1) {
				conversacion = twindb.recuperaNotificacionByID(id);
			}else{
				conversacion = IConstants.BigNotiItems.get(pos);
			}
			
			if (conversacion != null) {
			 		
				// An id of -1, or no conversation list loaded yet, means there is no stored
				// conversation to look up, so a new one is created for the phone.
				if (conversacion.getID() == -1 || IConstants.CONVERSACIONES_USUARIO == null) {
					
					LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById(R.id.capa_configuracion_twinwall);
					capa_configuracion_twinwall.setVisibility(View.GONE);
						
						ContactoVo nuevocontacto = UserService.getContacto(mContext, conversacion.getTelefono());
						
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
					// Cleared here so values from a previously opened conversation do not carry
					// over.
					FLAG_EXISTE_IMAGEN_AVATAR="";
					FLAG_EXISTE_IMAGEN_GRUPO="";
					String md_nombre_contacto = "";
		                	   				
					// The list is scanned from the end and the loop breaks at the first id match,
					// so only one entry is ever opened.
					for (int i= IConstants.CONVERSACIONES_USUARIO.size()-1;i>=0;i--) {
		                	   					
	   					if (conversacion.getID() == IConstants.CONVERSACIONES_USUARIO.get(i).getID()) {
	   						
	   						// Si hay mensajes sin leer se resetean
	   						int numero_mensajes_nuevos_antes = IConstants.CONVERSACIONES_USUARIO.get(i).getEstadoLeido();
	   						// A positive unread count means the pending-read mark is cleared in
	   						// the database and UPDATE_CONVERSATION is broadcast so other screens
	   						// refresh.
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
                            // This can store -1 when the conversation was opened by id.
                            IConstants.POSICION_CONVERSACION_ACTUAL = pos;
	   						
	   						com.norlanex.inbox.Message mensaje =  NotifEntries.getLastMessage();
	   								
	   						
	   						// Recojo nombre_contacto
	   						String mytitle = NotifEntries.getNombre();
	   						mytitle = getDescriptionTrim(mytitle);
	   						if (mytitle == null) {
								mytitle = "";
							}
	   						
	   						
	   						// telefono del contacto
	   						String md_telefono_contacto = NotifEntries.getTelefono();
	   						// A non-empty phone on the last message takes precedence over the
	   						// conversation's own phone.
	   						if (mensaje != null) {
	   							if (!"".equalsIgnoreCase(mensaje.getTelefono())) {
	   							 md_telefono_contacto  = mensaje.getTelefono();
	   							}
	   						}
	   							
	   						// Types 1, -1 and 2 to 99 are chats. Every other type, such as 300,
	   						// 400 or 100, gets a message-count subtitle instead.
	   						if (NotifEntries.getTipoNotification()==1 || NotifEntries.getTipoNotification() == -1 || (NotifEntries.getTipoNotification() > 1 && NotifEntries.getTipoNotification() < 100)) {
	   							
								if (NotifEntries.getIdgrupo() > 0) {
									// Es un grupo
									String nombre_grupo="";
									// Buscamos la imagen_grupo
									GroupVo grupo_existente = UserService.getGrupo(NotifEntries.getIdgrupo());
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
										// The group image id is recorded only when a group image
										// was actually loaded; otherwise the flag stays at the ""
										// set at the start of this method.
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
											// The avatar flag holds the phone only when the
											// contact has a photo and an avatar file exists for
											// that phone.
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
										
								 	// A status from the contact wins. Otherwise registered users,
								 	// TwinWall and the info number share the general label, and
								 	// anyone else gets the not-registered text.
								 	if (md_carma_contacto != null && !"".equalsIgnoreCase(md_carma_contacto)) {
                    		    		md_carma_contacto = UtilsService.devuelveNombrePrimeraMayuscula(md_carma_contacto);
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
	   			        		
	   			        		// Worked example: 3 messages gives "(3) messages", while 1 or 0
	   			        		// gives the singular "(1) message" or "(0) message".
	   			        		if (NotifEntries.getMensajes().size() > 1 ) {
                                    md_carma_contacto = "(" + NotifEntries.getMensajes().size() + ") messages";
                                } else {
                                    md_carma_contacto = "(" + NotifEntries.getMensajes().size() + ") message";                                                            
                                }	

                        	}
	   						
	   						// Recojo el nombre
	   						md_nombre_contacto = mytitle;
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
															
							IConstants.Conversacion_Actual = NotifEntries;
							
							// A new adapter is built every time a conversation opens, as long as
							// the list view exists.
							if (NotifEntries.getMensajes().size() >= 0 && listado_chat != null) {
								adapter_chat = new miAdapterChat(mContext);
								adapter_chat.notifyDataSetChanged();
                                                                    
								listado_chat.setAdapter(adapter_chat);
                                                                    
							}
							

							int se_puede_responder = comprobarSiSePuedeResponderAlTelefono(NotifEntries,mContext);
                    		// A conversation that already has messages can still be answered as a
                    		// plain contact, unless it is the info number.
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
                                    // The character counter is switched on only for plain
                                    // contacts; this method never switches it off.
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
							
	                    	// Worked example: with NUMBER_BOTTOM_FROM at 5, 6 messages stack from
	                    	// the bottom and 5 stack from the top. The info conversation stacks
	                    	// from the bottom as soon as it has 2 messages.
	                    	if (NotifEntries.getMensajes().size() > NUMBER_BOTTOM_FROM || (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(NotifEntries.getTelefono()) && NotifEntries.getMensajes().size() > 1)) {
	                    			listado_chat.setStackFromBottom(true);
	                    	}else{
	                    		listado_chat.setStackFromBottom(false);
	                    	}
	                    	
	                    	
	                    	// The TwinWall settings layer is shown only while the current
	                    	// conversation is TwinWall, and it is hidden for every other
	                    	// conversation.
	                    	LinearLayout capa_configuracion_twinwall = (LinearLayout) findViewById(R.id.capa_configuracion_twinwall);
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
			// The chat background follows the opened conversation on both paths.
			setImagenDeFondo(-1,conversacion.getFondochat(),0);
		}
		
		RelativeLayout layout_info_emotisonos = (RelativeLayout) findViewById(R.id.layout_info_emotisonos);
		layout_info_emotisonos.setVisibility(View.GONE);
		
		// The info and TwinWall conversations never show ads; every other conversation starts
		// them.
		if (conversacion != null && (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(conversacion.getTelefono()) || IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversacion.getTelefono()))) {
			if (areaAdmobChat != null) {
			}
			areaAdmobChat.setVisibility(View.GONE);
		}else{
			SuperIniciaPublicidadAdmob();
			
			
			// MOSTRAMOS INFO DE EMOTICONOS
			try {
				// The emoticon hint appears only while the current conversation has at most one
				// message.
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
     * Counts TwinWall contacts whose enabled value is above -1. For example, values 0, -1 and 2
     * give 2 available. Failures leave the label unchanged.
     */
    public static void actualiza_num_contactos_twinwall() {
        try {
            TwinDB twindb = new TwinDB(mContext);
            ArrayList<ContactoVo> contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(mContext));
            int numcontactos = 0;
            int num_disponibles=0;
            for (numcontactos=0;numcontactos<contactos_twinwall.size();numcontactos++) {
                // -1 marks a contact as not available; any higher value counts.
                if (contactos_twinwall.get(numcontactos).getIsEnabledToTwinWall() > -1) {
                    num_disponibles++;
                }
            }
            usuarios_twinwall_disponibles.setText(Html.fromHtml("<b>" + mContext.getResources().getString(R.string.twinwall_info_usuarios_disponibles_1) + " " + num_disponibles + " " + mContext.getResources().getString(R.string.twinwall_info_usuarios_disponibles_2) + "</b>"));
        }catch (Exception e) {}
    }


}
