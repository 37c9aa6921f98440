package com.norlanex;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Message;
import android.speech.RecognitionListener;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norlanex.inbox.BatchService;
import com.norlanex.inbox.NotificationIO;
import com.db.TwinDB;
import com.jalnelin.MyGcmListenerService;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TelefonoService;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Chat screen. The fields are static so that the static helpers below can reach the current input
 * box, background layout and context without an instance.
 */
public class TwinMobileChat 
	extends AppCompatActivity
	implements RecognitionListener
{
	private static Context mContext;
	public static String IMAGEN_FONDO_ACTUAL = "";
	static EditText chat;
	
	static LinearLayout fondo_chat = null; 
	MyImageGetter imageGetter = null;
	private static int screen_height = 0;
	private static int screen_width = 0;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Rebuilt on every prepare because the items depend on the current conversation and on the
		// sound flag.
		menu.clear();
		
		// Item 10 means "view group" for groups and "view profile" for other chats except the info
		// and wall numbers. onOptionsItemSelected repeats this test, so the two must stay in step.
		if (IConstants.Conversacion_Actual != null && IConstants.Conversacion_Actual.getIdgrupo() > 0)
		{
			menu.add(0, 10, 0, getResources().getString(R.string.menu_chat_ver_grupo));
		}
		else if (IConstants.Conversacion_Actual != null && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono())
		&& !IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(IConstants.Conversacion_Actual.getTelefono()))
		{
			menu.add(0, 10, 0, getResources().getString(R.string.menu_chat_ver_perfil));
		}
		
		// Calling is offered only for one-to-one chats that are not the info number, the wall, or
		// the user's own number.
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

		// Only one of items 1 and 2 is shown, each switching the chat sound to the other state.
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
				// Called after finish so the back animation is used for this exit.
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
						// The dial string is "+" followed by the country prefix and the stored
						// number, so prefix 34 and 600111222 give "+34600111222". ACTION_DIAL
						// opens the dialer without placing the call. A missing contact or any
						// exception does nothing.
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
	
	/**
	 * Text longer than 103 characters becomes its first 100 plus "...", so the result is never
	 * over 103. For example, 104 characters become 103, and exactly 103 are kept whole.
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
	 * Sends the typed text to the current conversation. Types 0 and 2 always proceed. Type 1 needs
	 * a network connection, otherwise the user is only shown a notice.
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
				String interno_texto_chat = texto_chat.trim();
				
				String s_twinwall = "";
				
				GroupVo grupoactual = new GroupVo();
				long idgrupochat = IConstants.Conversacion_Actual.getIdgrupo();
				String nmgrupochat = IConstants.Conversacion_Actual.getNombregrupo();
				if(idgrupochat > 0)
				{
					// Group details are passed as query-style fragments. The group name is
					// URL-encoded as ISO-8859-1.
					s_idgrupochat = "&idgrupochat=" + idgrupochat;

					if (nmgrupochat != null && !"".equalsIgnoreCase(nmgrupochat))
					{
						s_idgrupochat += "&nmgrupochat=" + URLEncoder.encode(nmgrupochat, "iso-8859-1");
					}
					
					// Group messages carry no recipient phone. Recipients go in contactos_a_enviar
					// as user ids, each followed by "_", so ids 7 and 9 give "7_9_".
					telefono_a_enviar = "";
					
					grupoactual = IConstants.group_crear_nueva_conversacion;
					
					if (grupoactual.getListcontactos().size() > 0)
					{												
						for (int i = 0; i < grupoactual.getListcontactos().size(); i++)
						{
							contactos_a_enviar += ((ContactoVo) grupoactual.getListcontactos().get(i)).getIduser() + "_";
						}
						
						// The pending member list is cleared once used, so only the first message
						// to a new group carries it. grupoactual still refers to the old list for
						// the write below.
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
							// Only wall contacts with an enabled value above -1 are included.
							// Their ids are embedded in the text between the markers.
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
					// For ordinary chats, type 3 is used when the SMS fallback setting is on.
					if(IConstants.getENVIAR_SMS_SI_NO_DISPONIBLE(mContext) == 1)
					{
						tipo_chat = 3;
					}
				}
				
				// Messages sent directly as SMS (type 2) start with delivery state 1, all others
				// with -1.
				int estado_entrega = -1;
				if(interno_tipo_envio == 2)
				{
					estado_entrega = 1;
				}
				
				String country_telefono = "";
				// The recipient's country is added only for type 1 sends.
				if (tipo_envio == 1)
				{
					TwinDB twindb = new TwinDB(mContext);
					ContactoVo telefonoto = twindb.recuperaContacto(telefono_a_enviar);
					if (telefonoto != null)
					{
						country_telefono = "<country_telefono>" + telefonoto.getPais() + "</country_telefono>";
					}
				}
						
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
				
				// The message is stored as outgoing before any send. Its returned identifier links
				// the SMS below to that record.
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
				
				
				// Type 2 goes out immediately as SMS and is counted. Other types are left to the
				// batch sender.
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
			
				// The rating counter advances by send type, and only while counting is enabled.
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
	 * Rebuilds the input through HTML so the emoticon can be inserted at the cursor and rendered
	 * with the image getter. The cursor then moves to the end of the text, not to the end of the
	 * insert. Failures are ignored.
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
	 * Same steps as InsertarEmoticono, with the emoticon given as a string.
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
	 * Shows a chat background. identificador_imagen -1 derives the image from nueva_imagen, 0
	 * loads a gallery file, 1 shows plain grey, and any other value loads the drawable
	 * "screen_NNg". solo_esta 1 saves the choice for the current conversation, 2 saves it as the
	 * global default and clears the per-conversation value, and 0 or less only shows it. Returns
	 * false when loading or saving throws.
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
    		
    		// The key is recorded before any loading, so after a failed load a repeat call with
    		// the same arguments and solo_esta <= 0 still returns early.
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
						// A numeric string picks that image, so "5" gives 5. Any other text is
						// treated as a gallery path (0).
						identificador_imagen = new Integer(nueva_imagen);
					}
					catch (Exception e)
					{
						identificador_imagen = 0;
					}
				}
				else
				{
					identificador_imagen = IConstants.getDefaultImagenBackground(mContext);
				}
			}
    		
    		if (identificador_imagen == 0)
    		{
				try
    			{						
					String imagen_de_galeria = "";
					
					boolean es_imagen_por_defecto = false;
					// An empty path means the global gallery image kept in preferences, rather
					// than a per-conversation one.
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
		    				    
		    				    // Gallery images are fitted to the screen height minus 80.
		    				    int internal_screen_height =  screen_height - 40 - 40;
						        Matrix matrix = new Matrix();
		    				    matrix.postRotate(rotation);
	
		    				    // Only EXIF rotations of 90, 180 and 270 are applied, and only
		    				    // while the screen is in portrait.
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
								d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
								fondo_chat.setBackgroundDrawable(d);
	    					}
	    					catch (Exception e) 
	    					{
	    		    			returned = false;
	    		    			
								UtilsService.mostrar_ok_usuario_largo(mContext, "", mContext.getResources().getString(R.string.general_problema_cargando_imagen));
							}
	    				}
	    				else
	    				{						
	    					// The file is gone, so the setting that pointed to it (the global
	    					// preference or the conversation's field) is reset, and the default is
	    					// then shown with solo_esta 0 so nothing more is saved.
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
    			
    			if (returned)
    			{
    				// The choice is persisted only when loading succeeded, a path was given, and
    				// solo_esta asks to save it.
    				if (nueva_imagen != null && !"".equalsIgnoreCase(nueva_imagen) && (solo_esta == 1 || solo_esta == 2))
    				{
						if (solo_esta == 2)
						{
							IConstants.setDefaultImagenBackground(mContext, 0);
							
							SharedPreferences sharedPreferences = mContext.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							
							editor.putString("IMG_BACKGROUND_SRC", nueva_imagen);
							editor.commit();
						}

						if (identificador_conversacion_actual > 0)
	    				{	
							TwinDB twindb = new TwinDB(mContext);
							
							// The conversation list is told to refresh only when a row was
							// actually updated.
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
    			if (identificador_imagen != 1)
    			{
    				int resID = 0;
    				if (identificador_imagen < 10)
    				{
    					// Numbers below 10 are zero-padded: 5 gives "screen_05g" and 12 gives
    					// "screen_12g".
    					resID = mContext.getResources().getIdentifier("screen_0"+identificador_imagen+"g" , "drawable", mContext.getPackageName());
    				}
    				else
    				{
    					resID = mContext.getResources().getIdentifier("screen_"+identificador_imagen+"g" , "drawable", mContext.getPackageName());
    				}
    				
    				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), resID);	
        			
    				// In landscape the resource is rotated 270 degrees before being stretched to
    				// the screen.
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
    				fondo_chat.setBackgroundDrawable(null);
    				fondo_chat.setBackgroundColor(Color.rgb(225, 225, 225));
    			}
    			
    			if (identificador_conversacion_actual > 0
    					&& (solo_esta == 1 || solo_esta == 2))
				{	
    				TwinDB twindb = new TwinDB(mContext);
					String valor_codigo_recurso = "";
					// Saving as the global default clears the conversation's own value, so the
					// default applies there.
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
}
