package com.norlanex.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norlanex.R;
import com.db.TwinDB;
import com.jalnelin.MyGcmListenerService;
import com.ixsavio.CommunicationService;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BatchService {
	
	static int SEMAFORO_SINCRONIZACION = 0;
	
	static TwinDB twindb = null;
	
	static int NUM_MAX_INTENTOS_ANTES_ERROR = 10;
	
	public static void ENVIAR_MENSAJES(final Context mContext) {
		
		if (SEMAFORO_SINCRONIZACION <= 0) {
			
			SEMAFORO_SINCRONIZACION++; // incrementamos semaforo
			
			Thread accionThread = new Thread(new Runnable() {
	            public void run() {
	            	
	            	int contador_exponencial = 1;
	            	
	            	for (int repetir_envio = 1; repetir_envio <= 10; repetir_envio++) {
	            		
	            		if (repetir_envio > 1) {
	            			
	            			try {
	            				
							
	            				Thread.sleep(contador_exponencial * 60 * 1000);
	            				contador_exponencial *= 2;	            				
							
	            			} catch (Exception ex) {}
	            			
	            		}	// end if "espera si no es el primer intento"
	            		
	            		// vemos si hay conexion a internet
	            		boolean estado_internet = UtilsService.CheckInternetConnection(mContext);
	            		
	            		if (estado_internet == false) {
	            			
	            			// si no hay conexion a internet, actualizamos contador y continuamos
	            			continue;	// hasta un maximo de 10 intentos
	            			
	            		}	// end if "vemos si hay conexion a internet"

		        		int num_procesados = 0;
		        		
		        		try {
		        			
		        			if (twindb == null) {
		        				
		        				twindb = new TwinDB(mContext);
		        				
		        			}
		        			
		       				ArrayList<Message> mensajes = twindb.recuperaMensajesPendienteSubirServer();
		       				
		       				// recorremos cada uno de los mensajes
		       				for (int num_mensajes = 0; num_mensajes < mensajes.size(); num_mensajes++) {
		       					
		       					final Message nuevo_mensaje = mensajes.get(num_mensajes);
		       					
		       					final long idmensaje = nuevo_mensaje.getIdmensaje();
		       					
		       					final String parameters = nuevo_mensaje.getParametrosEnvio();
		       					
		       					try {
		       						
		       						final String identificador_nuevo_mensaje = nuevo_mensaje.getIdconversacion()+"-"+nuevo_mensaje.getIdmensaje();
		       						
		       						// obtenemos parametros de envio
		       						final int tipo_envio = Integer.valueOf(GET_TAG_ENVIO(parameters, "tipo_envio")).intValue();
		       						final int tipo_chat = Integer.valueOf(GET_TAG_ENVIO(parameters, "tipo_chat")).intValue();
		       						final int tipo_mensaje = Integer.valueOf(GET_TAG_ENVIO(parameters, "tipo_mensaje")).intValue();
		       						final String telefono_a_enviar = GET_TAG_ENVIO(parameters, "telefono_a_enviar");
		       						final String contactos_a_enviar = GET_TAG_ENVIO(parameters, "contactos_a_enviar");
		       						final String s_idgrupochat = GET_TAG_ENVIO(parameters, "s_idgrupochat");
		       						final String s_twinwall = GET_TAG_ENVIO(parameters, "s_twinwall");
		       						final int num_intentos = Integer.valueOf(GET_TAG_ENVIO(parameters, "num_intentos")).intValue();
		       						String value_country_telefono = GET_TAG_ENVIO(parameters, "country_telefono");
		       						final String s_country_telefono;
		       						if (value_country_telefono != null && !"".equalsIgnoreCase(value_country_telefono)) {
		       							s_country_telefono = "country=" + value_country_telefono;
		       						} else {
		       							s_country_telefono = "";
		       						}

		       						
		       						// construimos comando, encodeando la url para preparar datos para envio
		       						final String SMS = URLEncoder.encode(nuevo_mensaje.getTexto(), "iso-8859-1");
		       						
		       						// vemos si lanzamos o no en otro thread el envio de este mensaje
		       						// (el envio se hace en un thread paralelo cuando hay archivos adjuntos y desde el principal si no los hay)
		       						boolean lanzar_a_parte = false;
		       						
		       						// el mensaje puede tener un archivo multimedia asociados y un preview relacionado
		       						final String archivo_multimedia = TextService.getFILE_IN_MESSAGE(nuevo_mensaje.getTexto());
		       						final String archivo_preview_multimedia = TextService.getPREVIEW_FILE_IN_MESSAGE(nuevo_mensaje.getTexto());
		       						
		       						// ademas, vemos si el mensaje es reenviado
		       						final String mensaje_is_copied = TextService.GET_TAG_IN_MESSAGE("[COPIED]", "[/COPIED]", nuevo_mensaje.getTexto());
		       						
		       						if (archivo_multimedia != null || archivo_preview_multimedia != null) {
		       							
		       							// si hay un archivo principal, vemos si la subida puede llevar cierto tiempo
		       							// (nos basamos en el tamaño del archivo, si su tamaño es igual o superior a 100 bytes
		       							// se lanza en otro hilo)
		       							if (archivo_multimedia != null) {
		       								
		       						   		long size_archivo = UtilsService.lengthFile( Environment.getExternalStorageDirectory()+"/twin/images/"+archivo_multimedia );
		       						   		
		       						   		if (size_archivo >= 100) {
		       						   			
		       						   			lanzar_a_parte = true;
		       						   			
		       						   		}
		       								
		       							}
		       							
		       							if (archivo_preview_multimedia != null) {
		       								
		       								// si hay preview multimedia tambien lanzarlo en hilo a parte
		       								lanzar_a_parte = true;
		       								
		       							}
		       							
		       						}
		       						
		       						// si hay un archivo principal o el preview, lanzarlo en otro hilo (para no bloquear la ejecucion en el principal)
		       						if (lanzar_a_parte == true) {
										
		       							new Thread(new Runnable() {
		       								
		       					            public void run() {
		       					            	
		       					            	try {
		       					            		
		       					            		// marcamos el mensaje con estado -2 mientras se envia en este hilo
		       					       				twindb.updateEstadoEntregaMensajeConversacion(idmensaje, -2, "");
		       					            		
		       					       				// enviamos el fichero (si tiene)
			       									boolean archivos_anexos_enviados = true;
		       										
			       									if (archivo_multimedia != null) {
			       										
			       										// si hay un archivo multimedia en el mensaje, subir dicho fichero antes
			       										// (si es una copia, no reenviamos el fichero)
			       										if ("1".equalsIgnoreCase(mensaje_is_copied) == false) {
			       											
			       											archivos_anexos_enviados = uploadFileToServer(archivo_multimedia);
			       											
			       										}
			       										
			       									}
			       									
			       									if (archivo_preview_multimedia != null) {
			       										
			       										// si hay un archivo preview en el mensaje, subir dicho fichero antes
			       										// (si es una copia, no reenviamos el fichero)
			       										if ("1".equalsIgnoreCase(mensaje_is_copied) == false && archivos_anexos_enviados) {
			       											
			       											archivos_anexos_enviados = uploadFileToServer(archivo_preview_multimedia);
			       											
			       										}
			       										
			       									}
		       						            		
						       						if (archivos_anexos_enviados) {	
						       							
						       							// en el caso de que se haya enviado todos los archivos anexos, realizar envio
						       							
						       					        // enviamos y obtenemos resultado
						       					        // si estamos enviando SMS, utilizamos otro comando en el envio
						       							UserVo user = null;
				
						       							if (tipo_envio == 1) {
						       								
							       							// dependiendo del tipo de logeo realizar el logeo...
							       							user = UserService.loginToIxsaVio(
							       									mContext,
							       									true,
							       									null,
							       									IConstants.getUserApp(mContext),
							       									IConstants.getPasswordApp(mContext),
							       									"?cmd=sendsms&telefonoto="+ telefono_a_enviar + s_country_telefono + "&msg=" + SMS + "&idmessage=" + identificador_nuevo_mensaje + "&tipomensaje=" + tipo_mensaje + "&tipochat=0&calledfrom=1");
						       								
						       							} else {
						       								
						       								// lanzamos mensaje como chat...
						       								user = UserService.loginToIxsaVio(
						       										mContext,
						       										false,
						       										null,
						       										IConstants.getUserApp(mContext),
						       										IConstants.getPasswordApp(mContext),
						       										"?cmd=sendchat&telefonoto="+ telefono_a_enviar + s_country_telefono + "&msg=" + SMS + "&idmessage=" + identificador_nuevo_mensaje + "&tipomensaje=" + tipo_mensaje + "&tipochat=" + tipo_chat + s_idgrupochat + s_twinwall + "&contacts=" + contactos_a_enviar + "&calledfrom=1");
						       								
						       							}
						       					        
						       					        // una vez enviado el mensaje, miramos el resultado y actualizamos bbdd...
			       										if (user != null) {
			       									        
			       											// enviado satisfactoriamente
			       	       									
			       	       									// actualizar conversacion en bbdd
			       	       									// para saber si esta bien enviado o no...
			       	       									twindb.updateEstadoEntregaMensajeConversacion(idmensaje, 0, "");
			       											
			       										} else {
			       											
			       					        				// error en el envio
			       					        				
			       					        				// miramos en la bbdd el numero de intentos, y actualizamos
			       					        				if (num_intentos <= NUM_MAX_INTENTOS_ANTES_ERROR) {
			       					        					
			       					        					// actualizamos los nuevos parametros...
			       					        					twindb.updateParametersEnvioMensaje(idmensaje, UPDATE_NUM_INTENTOS_ENVIO_MENSAJE(parameters, num_intentos + 1));
			       					        					
			       					        					// actualizamos con estado -1
			       					        					twindb.updateEstadoEntregaMensajeConversacion(idmensaje, -1, "");
			       					        					
			       					        				} else {
			       					        					
			       					        					// ha fallado al enviar x veces (NUM_MAX_INTENTOS_ANTES_ERROR),
			       					        					// por lo que mandamos error en el envio
			       												twindb.updateEstadoEntregaMensajeConversacion(idmensaje, 3, "");
			       					        					
			       					        				}
			       											
			       											
			       										}
						       							
						       						} else if (num_intentos <= NUM_MAX_INTENTOS_ANTES_ERROR) {
						       							
						       							// si no se han podido enviar los archivos anexos, actualizamos el numero de intentos
						       							twindb.updateParametersEnvioMensaje(idmensaje, UPDATE_NUM_INTENTOS_ENVIO_MENSAJE(parameters, num_intentos + 1));
						       							
						       							twindb.updateEstadoEntregaMensajeConversacion(idmensaje, -1, "");
						       							
						       						} else {
						       							
			       					        			// ha fallado al enviar x veces (NUM_MAX_INTENTOS_ANTES_ERROR),
		        					        			// por lo que mandamos error en el envio, agregando el texto de error al mensaje
						       							String mensaje_error = mContext.getResources().getString(R.string.class_newmesage_error_enviar_mensaje);
						       							
						       							String separador_de_error = "";
						       							if (TextService.getTYPE_OF_MESSAGE(nuevo_mensaje.getTexto()) == 0) {
						       								
						       								separador_de_error = "<br><br>";
						       								
						       							}
						       							
						       							String texto_con_error = nuevo_mensaje.getTexto() + separador_de_error + "<b>" + mensaje_error + "</b>";
						       							
						       							if (twindb.updateEstadoEntrega(Long.valueOf(idmensaje), 3, texto_con_error) > 0L) {
						       								
						       								twindb.updateEstadoEntregaNotificacion(Long.valueOf(idmensaje), 3, texto_con_error);
						       								
						       								Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
						       								mContext.sendBroadcast(intent_update_conversation);
						       								
						       							}
						       							
						       						}
						               
		       					            	} catch (Exception e) {
		       					            		
		       					            		// en caso de alguna exception sin controlar, volvemos a dejar el mensaje con estado -1
		       					            		twindb.updateEstadoEntregaMensajeConversacion(idmensaje, -1, "");
		       					            		
		       					            	}
		       					                
		       					            }
		       					            
		       					       }).start();
		       						   
		       						} else {
		       							
		       							UserVo user = null;
		       							
		       							// si hay un archivo multimedia en el mensaje, subir dicho fichero antes
		       							// (si es una copia, no reenviamos el fichero)
		       							boolean archivos_anexos_enviados = true;
		       							if (archivo_multimedia != null) {
		       								
		       									if ("1".equalsIgnoreCase(mensaje_is_copied) == false) {
		       									
		       											archivos_anexos_enviados = uploadFileToServer(archivo_multimedia);
		       										
		       									}
		       								
		       								}
		       						   		
		       						   		// solo enviamos si no hay errores
		       						   		if (archivos_anexos_enviados) {
		       						   			
		       						   			// en el caso de que se haya enviado todos los archivos anexos, realizar envio
					       								if (tipo_envio == 1) {
						       								
							       							// dependiendo del tipo de logeo realizar el logeo...
							       							user = UserService.loginToIxsaVio(
							       									mContext,
							       									true,
							       									null,
							       									IConstants.getUserApp(mContext),
							       									IConstants.getPasswordApp(mContext),
							       									"?cmd=sendsms&telefonoto="+ telefono_a_enviar + s_country_telefono + "&msg=" + SMS + "&idmessage=" + identificador_nuevo_mensaje + "&tipomensaje=" + tipo_mensaje + "&tipochat=0&calledfrom=1");
							       							
							       							if (user != null) {
							       								
							       								// obtenemos la informacion a mostrar al usuario
							       								try {
							       									
							       									String locale_lang = Locale.getDefault().getLanguage();
							       									if (locale_lang == null) {
							       										
							       										locale_lang = "";
							       										
							       									}
							       									CommunicationService twinServer = new CommunicationService();
							       									IConstants.FLAG_INFO_SHOW_USER = twinServer.ObtainResponseFromURL(mContext, "https://www.messaging.example/sms/gratis/appconnection?cmd=infouser&locale=" + locale_lang);
							       									
							       								} catch (Exception e) {}
							       								
							       							}
						       								
						       							} else {
						       								
						       								// lanzamos mensaje como chat...
						       								user = UserService.loginToIxsaVio(
						       										mContext,
						       										false,
						       										null,
						       										IConstants.getUserApp(mContext),
						       										IConstants.getPasswordApp(mContext),
						       										"?cmd=sendchat&telefonoto="+ telefono_a_enviar + s_country_telefono + "&msg=" + SMS + "&idmessage=" + identificador_nuevo_mensaje + "&tipomensaje=" + tipo_mensaje + "&tipochat=" + tipo_chat + s_idgrupochat + s_twinwall + "&contacts=" + contactos_a_enviar + "&calledfrom=1");
						       								
						       							}
						       						   
		       						   		}
		       						   		
		       						   		// una vez enviado el mensaje, miramos el resultado y actualizamos bbdd...
		       						   		// (si no se han podido enviar los archivos anexos, se trata como un error de envio)
		       						   		if (user != null) {
		       						   			
		       						   			// enviado satisfactoriamente
		       						   			twindb.updateEstadoEntregaMensajeConversacion(idmensaje, 0, "");
		       						   			
		       						   		} else {
		       						   			
		       						   			// miramos en la bbdd el numero de intentos, y actualizamos
		       						   			if (num_intentos <= NUM_MAX_INTENTOS_ANTES_ERROR) {
		       						   				
		       						   				// actualizamos los nuevos parametros...
		       						   				twindb.updateParametersEnvioMensaje(idmensaje, UPDATE_NUM_INTENTOS_ENVIO_MENSAJE(parameters, num_intentos + 1));
		       						   				
		       						   			} else {
		       						   				
		       						   				// ha fallado al enviar x veces (NUM_MAX_INTENTOS_ANTES_ERROR),
		       						   				// por lo que mandamos error en el envio
		       						   				twindb.updateEstadoEntregaMensajeConversacion(idmensaje, 3, "");
		       						   				
		       						   			}
		       						   			
		       						   		}
		       					        
		       						}
		       		            
		       					} catch (Exception ex) {
		       						
		       						// nos aseguramos que si error inesperado, la fila pase a error
		       						twindb.updateEstadoEntregaMensajeConversacion(idmensaje, 3, "");
		       						
		       					}
		       					
		       					num_procesados++;
		       					
		       				}
		       				
						} catch (Exception e) {
							
							// si error inesperado, reiniciamos el semaforo
							SEMAFORO_SINCRONIZACION = 0;
							
						}
		        		
		        		// para que sea mas grafico, solo hacemos un unico broadcast del 0 al X nuevos mensajes
		        		if (num_procesados > 0) {
		        			
		        			Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
		        			mContext.sendBroadcast(intent_update_conversation);
		        			
		        		}
	            		
	            		// si llegamos al final del for salir (significa que ha encontrado conexion a internet y se han procesado los mensajes)
	            		break;
	            		
	            	}	// end for "recorremos varias veces la aplicacion"
	            	
					SEMAFORO_SINCRONIZACION--; // decrementamos semaforo
					
					if (SEMAFORO_SINCRONIZACION < 0) {
						
						SEMAFORO_SINCRONIZACION = 0;	// anulamos el decremento
						
					}
					
					if (SEMAFORO_SINCRONIZACION > 1) {
						
						SEMAFORO_SINCRONIZACION = 1;		// si ha aumentado mas de 1 (es decir, queda alguna en espera)
						
					}
					
					if (SEMAFORO_SINCRONIZACION > 0) {
						
						SEMAFORO_SINCRONIZACION = 0;	// para que lo coja la misma ejecucion al tenerlo a 0
						
						// quedan peticiones pendientes, volvemos a lanzar el envio
	    				ENVIAR_MENSAJES(mContext);
						
					}
					
	            }
	            
	       });
			
		   accionThread.start();		// iniciamos el hilo anterior
			
			
		} else {
		
			SEMAFORO_SINCRONIZACION++; // queda una peticion pendiente
			
		}	// end if "vemos si hay algun hilo ejecutando actualmente el metodo"
		
	}	// end metodo
	
	
	
	public static void COMPROBAR_Y_RECIBIR_NUEVOS_MENSAJES(Context mContext) {
		
		String current_user = IConstants.getUserApp(mContext);
		
		if (current_user != null && !"".equalsIgnoreCase(current_user)) {
		 	
		 	// obtenemos un identificador unico, para que el servidor
	 		// pueda diferenciar la peticion del resto
	 		String uniqueUD = Long.valueOf(UtilsService.getUniqueIdentifier()).toString();
	 		
			MyGcmListenerService.NEW_VERSION_writeNotificationIN_ToFile(
					mContext,
					uniqueUD,
					null
			);
			
		}
		
	}	// end metodo que comprueba mensajes pendientes
	
	
	// enviamos el fichero (desde memoria de movil) al servidor
	public static boolean uploadFileToServer(String nombrefichero) {
		return uploadFileToServer(nombrefichero, null, "http://www.messaging.example/sms/gratis/uploadFile");
	}
	
	// carpeta null: twin/images, o twin/sounds para los audios; UtilsService sube asi los avatares y las imagenes de grupo
	public static boolean uploadFileToServer(String nombrefichero, String carpeta, String url) {
		
		boolean returned = false;
		
		try {
			
			// segun si es una imagen o un audio, variamos la ruta
			String PATH_TWIN_FILES = "twin/images";
			if (nombrefichero.indexOf("AUD") >= 0) {
				
				PATH_TWIN_FILES = "twin/sounds";
				
			}
			if (carpeta != null) PATH_TWIN_FILES = carpeta;
			
			if (UtilsService.isFile( Environment.getExternalStorageDirectory()+"/"+PATH_TWIN_FILES+"/"+nombrefichero )) {

				// Create a new HttpClient and Post Header
		    	HttpClient client = new DefaultHttpClient();
		    	HttpPost post = new HttpPost( url );
		    	
		    	MultipartEntity mpEntity = new MultipartEntity();
					
				File file = new File(Environment.getExternalStorageDirectory()+"/"+PATH_TWIN_FILES+"/"+nombrefichero);
				
				FileBody imagenFile = new FileBody(file);
				mpEntity.addPart("image", imagenFile);
		    	
		    	post.setEntity( mpEntity );
		    	
				// enviamos el fichero como parte multipart
				try {
				HttpResponse response = client.execute( post );
				
				HttpEntity resEntity = response.getEntity();
				String resultado_upload = EntityUtils.toString(resEntity);
				
				// procesamos el resultado (OK si se ha subido correctamente)
				if (resultado_upload == null) {
					
					resultado_upload = "";
					
				} else {
					
					resultado_upload = resultado_upload.trim();
					
				}
				
				if ("OK".equalsIgnoreCase(resultado_upload)) {
					
					returned = true;
					
				}
				
				} finally {
	   	        // When HttpClient instance is no longer needed,
	        	// shut down the connection manager to ensure
	        	// immediate deallocation of all system resources
	    	    client.getConnectionManager().shutdown();
				}
				
			}
			
		} catch (Exception e) {
			
			
			
		}
		
		return returned;
		
	}
	
	public static boolean downloadFileFromServer(String nombrefichero) {
		
		boolean returned = false;
		
		try {
			
			// segun si es una imagen o un audio, variamos la ruta
			String PATH_TWIN_FILES = "twin/images";
			String PATH_SERVER_FILES = "http://www.messaging.example/images/";
			if (nombrefichero.indexOf("AUD") >= 0) {
				
				PATH_TWIN_FILES = "twin/sounds";
				PATH_SERVER_FILES = "http://www.messaging.example/sounds/";
	
			}
			
			// el fichero debe quedar dentro del directorio de la aplicacion
			if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), PATH_TWIN_FILES), nombrefichero)) {
				
				return returned;
				
			}
				
				URL url = new URL(PATH_SERVER_FILES+"/"+nombrefichero);
				InputStream input = url.openStream();
				try {
				
				// compruebo que el directorio exista, si no lo creamos
				File directoriotwin = new File(Environment.getExternalStorageDirectory(), PATH_TWIN_FILES);
				if (directoriotwin != null && !directoriotwin.exists()) {
					
					directoriotwin.mkdirs();
					
				}
		
				// vemos si el fichero ya estaba descargado
				File fichero_ya_existe = new File( Environment.getExternalStorageDirectory()+"/"+PATH_TWIN_FILES+"/"+nombrefichero );
				if (fichero_ya_existe != null && fichero_ya_existe.exists()) {
					
					returned = true;
					
				} else {
					
					// sino lo descargamos...
					OutputStream output = new FileOutputStream( Environment.getExternalStorageDirectory()+"/"+PATH_TWIN_FILES+"/"+nombrefichero );
				    
					try {
				        
				    	byte[] buffer = new byte[4096];
				        int bytesRead = 0;
				        
				        while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
				        	
				            output.write(buffer, 0, bytesRead);
				            
				        }
				        
				    } catch (IOException e) {
				    	
				    	// a transfer that broke off leaves no partial file to be taken as downloaded
				    	output.close();
				    	fichero_ya_existe.delete();
				    	throw e;
				    	
				    } finally {
				    	
				        output.close();
				        
				    }
				    
				    input.close();
					
					// compruebo que haya descargado bien el archivo
					File ficheroimagenexiste = new File( Environment.getExternalStorageDirectory()+"/"+PATH_TWIN_FILES+"/"+nombrefichero );
					if (ficheroimagenexiste != null && ficheroimagenexiste.exists()) {
						
						returned = true;
						
					}
					
				}
				} finally {
					input.close();
				}
			
		} catch (Exception e) {
			
			
		}
		
		return returned;
		
	}	// end GET fichero desde url
	
	private static boolean isInsideFolder(File base, String nombrefichero) throws IOException {
		
		String basePath = base.getCanonicalPath();
		String filePath = new File(base, nombrefichero).getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
		
	}
	
	// comando para obtener parametros de envio desde mensaje de conversacion
	public static String GET_TAG_ENVIO(String mensaje, String tag) {
		
		String returned = "";
		
		try {
		
			int pos1 = mensaje.indexOf("<"+tag+">");
			int pos2 = mensaje.indexOf("</"+tag+">");
			
			if (pos1 > -1 && pos2 > -1) {
				
				returned = mensaje.substring(pos1 + ("<"+tag+">").length(), pos2);
				
			}

		} catch (Exception ex) {
			
			
			
		}
		
		return returned;
		
	}	// end metodo
	
	// comando para actualizar el numero de intentos en los parametros de envio del mensaje
	public static String UPDATE_NUM_INTENTOS_ENVIO_MENSAJE(String parameters_envio, int num_intentos) {
		
		// por defecto se devuelve parameters_envio
		String returned = parameters_envio;
		
		try {
		    
			returned = returned.replaceAll("(?<=<num_intentos>)(.*?)(?=</num_intentos>)", Integer.valueOf(num_intentos).toString());
			
		} catch (Exception ex) {
			
		}
		
		return returned;
		
	}	// end update num_intentos
	
}
