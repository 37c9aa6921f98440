/*
 * Shows an options menu for one conversation and routes the user to the next step. The
 * conversation comes from the "idconversacion" extra and is loaded from the database into static
 * state. The row tapped leads to voice-to-text, a recorded message, a camera capture, a file
 * attachment, or deletion after a confirmation dialog. The "FLAG_OPTIONS_ON_CONTEXT" extra decides
 * which rows are visible. The two AddFile options first publish a fresh Notification as
 * IConstants.Conversacion_Actual, built from the conversation's phone, name, group and type, so
 * the next screen has a target. onActivityResult handles a photo result: it fixes the EXIF
 * rotation, recompresses the file, queues it in IConstants.FICHEROS_MULTIMEDIA and sends it
 * through ENVIAR_FOTOGRAFIA_TOMADA.
 */
package com.ixsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.AddFile;
import com.norlanex.R;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;
import com.db.TwinDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class OpcionesConversacion extends Activity {

	/**
	 * Kept as a field so the OnShowListener can fetch the positive button of the delete
	 * confirmation after the dialog is shown.
	 */
	private AlertDialog alertDialog;
	/**
	 * Set to the newest instance in onCreate. The click listeners and updateImageName use it for
	 * resources, the database and new intents.
	 */
	private static Context mcontext;
	/**
	 * Reset to null on every onCreate and loaded only when idconversacion is positive. The image,
	 * file and delete handlers do nothing while it is null.
	 */
	private static Notification NOTIFICACION_ACTUAL = null;
	/**
	 * 0 means no conversation was passed. The voice, recording, image and file handlers all test
	 * for a value greater than 0 before acting.
	 */
	private static long idconversacion = 0;	
	/**
	 * Row-visibility selector read from the intent: 1 keeps only deletion, 2 hides deletion, and
	 * any other value, including the default 0, shows all rows.
	 */
	private static int FLAG_OPTIONS_ON_CONTEXT = 0;
	
	/**
	 * Request code that onActivityResult matches to treat a result as a captured photo.
	 */
	private static final int pp_INSERTAR_IMAGEN = 100;
	
	/**
	 * File name inside the twin/tmp folder on external storage. onActivityResult reads, rotates
	 * and rewrites that file and embeds the name in the queued message text.
	 */
	private static String s_photoFile = "";
	
	//CONTACTO DE LA CONVERSACION ACTUAL
	private static ImageView imagen_contacto = null;	
	/**
	 * Header views, found at the end of onCreate, which updateImageName fills with the
	 * conversation's picture and title.
	 */
	private static TextView nombre_contacto = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);    
      
      // Must come before setContentView, because Android rejects window feature requests once
      // content has been set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      //CARGA VISUAL 
      setContentView(R.layout.opciones_conversacion);
      
      //CONTEXTO
      mcontext = this;
      
      //recuperamos los parametros
      Intent intent = getIntent();
      
      //idconversacion
      try{      
    	  // Missing extras fall back to 0, which leaves every send handler inert and hides no
    	  // rows.
    	  idconversacion = intent.getLongExtra("idconversacion", 0);
    	  FLAG_OPTIONS_ON_CONTEXT = intent.getIntExtra("FLAG_OPTIONS_ON_CONTEXT", 0);
      }
      catch(Exception ese){}
      
      //TWIN DB
      TwinDB twinDB = new TwinDB(this);
      
      //CONVERSACION ACTUAL
      NOTIFICACION_ACTUAL = null;
      // Only a positive id is looked up. Otherwise the field stays null and updateImageName throws
      // inside its own try, so the header keeps its layout defaults.
      if(idconversacion>0)
      {    	  
    	  NOTIFICACION_ACTUAL = twinDB.recuperaNotificacionByID(idconversacion);
      }
      
      LinearLayout enviar_mensaje_voice_to_text = (LinearLayout)findViewById(R.id.enviar_voice_to_text);
      LinearLayout enviar_mensaje_grabado = (LinearLayout)findViewById(R.id.enviar_mensaje_grabado);
      LinearLayout enviar_nueva_imagen = (LinearLayout)findViewById(R.id.enviar_nueva_imagen);
      LinearLayout enviar_nuevo_archivo = (LinearLayout)findViewById(R.id.enviar_nuevo_archivo);      
      LinearLayout eliminar_conversacion = (LinearLayout)findViewById(R.id.eliminar_conversacion);
      
      //SI VIENE POR CONTEXTUAL
      if(FLAG_OPTIONS_ON_CONTEXT==1)
      {    	  
    	  // Opened from a context menu (flag 1): the four send rows are hidden and only deletion
    	  // remains.
    	  enviar_mensaje_voice_to_text.setVisibility(View.GONE);
    	  enviar_mensaje_grabado.setVisibility(View.GONE);
    	  enviar_nueva_imagen.setVisibility(View.GONE);
    	  enviar_nuevo_archivo.setVisibility(View.GONE);
      }
      
      //SI VIENE POR DESPLEGABLE
      if(FLAG_OPTIONS_ON_CONTEXT==2)
      {    	  
    	  // Opened from a drop-down (flag 2): deletion is hidden and the send rows stay.
    	  eliminar_conversacion.setVisibility(View.GONE);
      }
      
      enviar_mensaje_voice_to_text.setOnClickListener
      (
    		new OnClickListener() 
    		{
				
				@Override
				public void onClick(View v) 
				{
					//RECUPERARMOS EL TIPO DE CONVERSACION
					if(idconversacion>0)
			        {					
						// The id is the only data handed to the voice-to-text screen.
						Bundle b=new Bundle();
		                b.putLong("idconversacion", idconversacion);
		                
		                Intent opciones_conversacion_recordsound = new Intent(mcontext, OpcionesConversacionVoicetotext.class);		                
		                opciones_conversacion_recordsound.putExtras(b);		                
		                OpcionesConversacion.this.startActivity(opciones_conversacion_recordsound);
			            
						// Finishing here removes the options menu from the back stack, so Back
						// from the next screen skips it.
						OpcionesConversacion.this.finish();
			        }
				}//OnClick(View v)
			}//OnClickListener
      );
      
      
      //ontiene el listener al boton enviar_mensaje_grabado
      enviar_mensaje_grabado.setOnClickListener
      (
    		new OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					//RECUPERARMOS EL TIPO DE CONVERSACION
					if(idconversacion>0)
			        {					
						Bundle b=new Bundle();
		                // Same hand-off as voice-to-text, but the target is the recording screen.
		                b.putLong("idconversacion", idconversacion);
		                
		                Intent opciones_conversacion_recordsound = new Intent(mcontext, OpcionesConversacionRecordsound.class);		                
		                opciones_conversacion_recordsound.putExtras(b);		                
		                OpcionesConversacion.this.startActivity(opciones_conversacion_recordsound);
			            
						OpcionesConversacion.this.finish();
			        }
				}//OnClick(View v)
			}//OnClickListener
      );
      
      //ontiene el listener al boton enviar_nueva_imagen
      enviar_nueva_imagen.setOnClickListener
      (
    		new OnClickListener() 
    		{
				@Override
				public void onClick(View v) 
				{
					//RECUPERARMOS EL TIPO DE CONVERSACION
					try{
						if(idconversacion>0)
				        {					
							if(NOTIFICACION_ACTUAL!=null)
							{								
								
								// Only five fields are copied: phone, name, group id, group name
								// and notification type. Every other field keeps whatever a new
								// Notification starts with.
								Notification Conversacion_NUEVO_EMOTISONO = new Notification();		
								
								Conversacion_NUEVO_EMOTISONO.setTelefono(NOTIFICACION_ACTUAL.getTelefono());		
								Conversacion_NUEVO_EMOTISONO.setNombre(NOTIFICACION_ACTUAL.getNombre());		
								Conversacion_NUEVO_EMOTISONO.setIdgrupo(NOTIFICACION_ACTUAL.getIdgrupo());		
								Conversacion_NUEVO_EMOTISONO.setNombregrupo(NOTIFICACION_ACTUAL.getNombregrupo());
								Conversacion_NUEVO_EMOTISONO.setTipoNotification(NOTIFICACION_ACTUAL.getTipoNotification());
								
								// The target conversation reaches AddFile through this shared
								// static rather than through intent extras.
								IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;
								
								if(IConstants.Conversacion_Actual!=null)
								{
									//lanzamos la ventana de camara
									Intent twin_chat = new Intent(v.getContext(), AddFile.class);
									
									Bundle b=new Bundle();
					                // The OPEN_VIDEO extra with value YES_CAMERA is what sets this
					                // launch apart from the file option. Unlike the file option,
					                // this path does not clear FICHEROS_MULTIMEDIA.
					                b.putString("OPEN_VIDEO", "YES_CAMERA");
					                twin_chat.putExtras(b);
									
									OpcionesConversacion.this.startActivity(twin_chat);
									OpcionesConversacion.this.finish();
								}
							}
				        }
					}
					catch(ActivityNotFoundException anfe){
				        //display an error message
				        String errorMessage = "Please install a Camera app.";
				        // Only ActivityNotFoundException from startActivity is caught here. Any
				        // other exception thrown in this handler propagates.
				        Toast toast = Toast.makeText(OpcionesConversacion.this, errorMessage, Toast.LENGTH_SHORT);
				        toast.show();
				    }
				}//OnClick(View v)
			}//OnClickListener
      );//enviar_nueva_imagen
      
    //ontiene el listener al boton enviar_nuevo_archivo
      enviar_nuevo_archivo.setOnClickListener
      (
    		new OnClickListener() 
    		{				
				@Override
				public void onClick(View v) 
				{					
					try{						
						//RECUPERARMOS EL TIPO DE CONVERSACION
						if(idconversacion>0)
				        {
							// Any exception inside this block is swallowed silently, leaving the
							// options screen open with no message.
							try{
								if(NOTIFICACION_ACTUAL!=null)
								{								
									//CONVERSACION MENSAJE EN LLAMADA EXTERNA
									Notification Conversacion_NUEVO_EMOTISONO = new Notification();		
									Conversacion_NUEVO_EMOTISONO.setTelefono(NOTIFICACION_ACTUAL.getTelefono());		
									Conversacion_NUEVO_EMOTISONO.setNombre(NOTIFICACION_ACTUAL.getNombre());		
									Conversacion_NUEVO_EMOTISONO.setIdgrupo(NOTIFICACION_ACTUAL.getIdgrupo());		
									Conversacion_NUEVO_EMOTISONO.setNombregrupo(NOTIFICACION_ACTUAL.getNombregrupo());
									Conversacion_NUEVO_EMOTISONO.setTipoNotification(NOTIFICACION_ACTUAL.getTipoNotification());
													
									// Right after publishing the target, the selected-files list
									// is replaced with an empty one, so AddFile starts with no
									// leftover attachments.
									IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;
									
									//LIMPIAMOS LOS ARCHIVOS SELECCIONADOS
									IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();
									
									Intent newfile = new Intent(mcontext, AddFile.class);
									OpcionesConversacion.this.startActivity(newfile);
									OpcionesConversacion.this.finish();					
								}					
							}
							catch(Exception ese){}
				        }
					}catch(ActivityNotFoundException anfe){
				        //display an error message
				        String errorMessage = "Error opening file editos";
				        Toast toast = Toast.makeText(OpcionesConversacion.this, errorMessage, Toast.LENGTH_SHORT);
				        toast.show();
				    }
				}//OnClick(View v)
			}//OnClickListener
      );
      
      
      ImageView imagen_eliminar_sonido = (ImageView)findViewById(R.id.imagen_eliminar_conversacion);
      
      //INFORMACION DEL TIPO DE SONIDO PARA LA IMAGEN
	  SoundVo eliminarsonido = new SoundVo();
	  eliminarsonido.setTysound(10);
      
	  //IMAGEN DEL BOTON ELIMINAR
	  Bitmap ye_action_delete = EmojisService.getImageEmotiSONO_TWINSOUND(mcontext, R.drawable.twinsound_action_delete, eliminarsonido, null, 7);
	  
	  // The delete icon comes from EmojisService, which combines the drawable with a SoundVo whose
	  // type is 10.
	  imagen_eliminar_sonido.setImageBitmap(ye_action_delete);
	  
	  
	  //ontiene el listener al boton eliminar_conversacion
      eliminar_conversacion.setOnClickListener
      (
    		new OnClickListener() 
    		{				
				@Override
				public void onClick(View v) 
				{
					//RECUPERARMOS EL TIPO DE CONVERSACION
					if(NOTIFICACION_ACTUAL!=null)
			        {					
						//CREAMOS EL POP
						LayoutInflater inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						// Inflating against a throwaway LinearLayout with attachToRoot false lets
						// the root's layout parameters resolve without attaching the view to
						// anything.
						View layout = inflater.inflate(R.layout.crear_nuevo_info, new LinearLayout(mcontext), false);
						
						ContextThemeWrapper themedContext;
						
						// API 11 and later gets the Holo light dialog theme; older versions fall
						// back to the light no-title theme.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						    //holo
						    themedContext = new ContextThemeWrapper(OpcionesConversacion.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
						} else {
						    //gingerbread
						    themedContext = new ContextThemeWrapper(OpcionesConversacion.this, android.R.style.Theme_Light_NoTitleBar);
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
				        builder.setView(layout);				    
				        
					    //color
						TextView titulo = (TextView)layout.findViewById(R.id.titulo);
						// The title resource is upper-cased at runtime, so the string resource
						// itself can stay in normal case.
						titulo.setText( getResources().getString(R.string.opciones_conversacion_eliminar_conversacion_title).toUpperCase() );
						
						//COLOR DEL TITULO 
						titulo.setTextColor(IConstants.getCOLOR_APP(mcontext));
												
						//descripcion
						TextView descripcion = (TextView)layout.findViewById(R.id.descripcion);
						descripcion.setText( getResources().getString(R.string.opciones_conversacion_eliminar_conversacion_descripcion) );
						
						//COLOR DE LA LINEA
						LinearLayout linetitulo = (LinearLayout)layout.findViewById(R.id.linetitulo);				
						linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(mcontext));															
						
						// Cancel only restores sensor-driven orientation. The dialog's default
						// behaviour then dismisses it and nothing is deleted.
						builder.setNegativeButton(getResources().getString(R.string.opciones_sonido_general_cancel), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								//ORIENTACION SEGUN SENSOR
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						});   
						
						
						// A positive button must be registered here for getButton to return it
						// later. Its click handling is replaced in onShow.
						builder.setPositiveButton(getResources().getString(R.string.opciones_sonido_boton_ok_eliminar), new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int id) 
							{
								//ORIENTACION SEGUN SENSOR
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);									
							}
						});
						   
						// Kept in the field so the OnShowListener can reach it.
						alertDialog = builder.create();
					        
				    	// getButton is only usable once the dialog is showing, so the real delete
				    	// action is attached here. A View listener set this way also stops the
				    	// automatic dismiss, so the dialog stays open when deletion fails.
				    	alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				            @Override
				            public void onShow(DialogInterface dialog) 
				            {
				                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				                button.setOnClickListener(new View.OnClickListener() 
				                {					                	
				                	@Override
				                	public void onClick(View v) 
				                	{
				                		if(NOTIFICACION_ACTUAL!=null)
								        {
				                			//BORRAR EL ITEM
				                			TwinDB twindb = new TwinDB(mcontext);
											// Deletes by the loaded notification's ID. A result
											// greater than 0 counts as success; 0 or less shows
											// the error message and leaves everything open.
											long resultado_borrado = twindb.borrarCONVERSACION(mcontext, NOTIFICACION_ACTUAL.getID());			
											
											if(resultado_borrado>0)
											{
												//MOSTRAMOS UN TOAST
												UtilsService.mostrar_ok_usuario_largo(mcontext, "", getResources().getString(R.string.class_twinmobile_info_conversacion_eliminada));															

												// The activity finishes before the broadcast.
												// mcontext still refers to it, so sendBroadcast can
												// still be called on it.
												OpcionesConversacion.this.finish();
												
												//FORZAR ACTUALIZACION REFRESCO CONVERSACIONES BROADCAST
												Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");							
												// Broadcast so any registered receiver can refresh
												// its conversation list after the removal.
												mcontext.sendBroadcast(intent_update_conversation);
												
											}
											else
											{
												//MOSTRAMOS UN TOAST
												UtilsService.mostrar_info_usuario_largo(mcontext, "", getResources().getString(R.string.class_twinmobile_error_borrando_contactos));															
											}				                				
								        }
				                	}
				                });
				            }
				        });
					        
					    alertDialog.show();					        
					    
				        
					}					
				
				}//OnClick(View v)
			}//OnClickListener
      );//eliminar_conversacion
      
      ///TITULO CON LA IMAGEN Y EL NOMBRE DE LA CONVERSACION 
      imagen_contacto = (ImageView)findViewById(R.id.imagen_contacto);					
	  nombre_contacto = (TextView)findViewById(R.id.nombre_contacto);
	  
	  // Must run after the two header views above are assigned, because it writes into them.
	  updateImageName();     
    }
    
   /** metodo que se invoca al pulsar*/
    public void doCancelar(View button)
    {
      // No result is set, so a caller that started this screen for a result receives
      // RESULT_CANCELED.
      finish();
    }
    
    /** metodo que se invoca al pulsar*/
    public void doEnviar(View button)
    {
      // Returns RESULT_OK with an empty Intent; no conversation data is sent back.
      Intent i = new Intent();
      setResult(RESULT_OK,i);      
      finish();
    }
        
    /*
	 * @param context
	 * @param sonido
	 * @param tipo 1 notificacion, 2 tono de llamada
	 * @return uri del sonido registrado en MediaStore o null
	 */
	public static Uri setDefaultPathToNotification(final Context context,SoundVo sonido,int tipo)
	{	
		// Stays null when the sound file cannot be placed or found, and also when the MediaStore
		// insert returns null.
		Uri returned = null;
		
		String destino_sonido = "";		
		boolean sonido_copiado = false;
		
		// Ids 1 to 104 inclusive are copied out of raw resources into twin/sounds with an added
		// .mp3 extension. Any other id must already exist there under its file name exactly. For
		// example, emsfile "abc" with id 5 is written to twin/sounds/abc.mp3, while id 200 needs
		// twin/sounds/abc to exist.
		if(sonido.getIdems()>0 && sonido.getIdems()<=104)
		{
			// getIdentifier returns 0 when no raw resource has that name.
			int resSoundId = context.getResources().getIdentifier(sonido.getEmsfile(), "raw", context.getPackageName());				
			destino_sonido = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/sounds" + "/" + sonido.getEmsfile() + ".mp3";
							
			//GUARDA EL SONIDO AHORA EN LA ZONA DE DATOS
			sonido_copiado = UtilsService.saveSoundToFile(context, resSoundId, destino_sonido);			
		}
		else
		{
			//VALIDATE
			destino_sonido = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/sounds" + "/" + sonido.getEmsfile();
						
			File file_existe = new File(destino_sonido);
					
			if(file_existe.exists())
			{
				sonido_copiado = true;			
			}
		}
					
		// MediaStore registration happens only when the file was copied or already exists.
		if(sonido_copiado)
		{		
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destino_sonido);
            // The title is the sound name with only its first letter capitalised, followed by a
            // fixed suffix.
            values.put(MediaStore.MediaColumns.TITLE, devuelveNombrePrimeraMayuscula(sonido.getName())+" by Twin!");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "Twin! Sounds");
                
                
            // tipo 1 marks the entry as a notification sound and tipo 2 as a ringtone. Any other
            // value inserts the entry with none of these four flags set.
            if(tipo==1)
            {
            	values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            	values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            	values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            	values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            }        
        
            if(tipo==2)
            {
            	values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            	values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            	values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            	values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            }
            
            // Picks the internal or external audio table to match the path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destino_sonido);
            
            // Removes any earlier row for the same file path first, so calling this again replaces
            // the entry instead of adding a duplicate.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{destino_sonido});
			
            returned=context.getContentResolver().insert(uri, values);
		}
		
		return returned;
	}    
	
	/*
	 @return nombre modificando primeras letras
	*/
	public static String devuelveNombrePrimeraMayuscula(String nombre)
	{
		String returned = "";
		
		// Null or empty input returns "".
		if(nombre==null || "".equalsIgnoreCase(nombre))
		{
			return returned;
		}
		
		// Only the first character of the whole string is capitalised; the rest is lower-cased.
		// For example, "hELLO wORLD" becomes "Hello world".
		returned = nombre.substring(0,1).toUpperCase()+nombre.substring(1).toLowerCase();
		
		return returned;
	}
	
	/** ACTUALIZA IMAGEN Y NOMBRE DEL CONTACTO DE LA CONVERSACION ACTUAL*/
	private void updateImageName()
	{
		// Every failure, including a null NOTIFICACION_ACTUAL, is swallowed, leaving the header as
		// it was.
		try{
			// A positive group id means a group conversation; otherwise the contact is looked up
			// by phone number.
			if(NOTIFICACION_ACTUAL.getIdgrupo()>0)
		    {
			   //NOMBRE DEL CONTACTO
			   String nombre_grupo_existente = null;			   				   
			   
			   //CONSULTAMOS EL GRUPO POR IDGRUPO PARA CARGARL LA INFORMACION
			   GroupVo grupo_existente = UserService.getGrupo(NOTIFICACION_ACTUAL.getIdgrupo());
			   
				//NOMBRE DEL CONTACTO
			   if(nombre_grupo_existente==null || "".equalsIgnoreCase(nombre_grupo_existente))
			   {						   
				   	// Name priority: the group's stored name from UserService first, then the
				   	// notification's group name, then a generic group string.
				   	if(grupo_existente!=null && grupo_existente.getNombreGrupo()!=null && !"".equalsIgnoreCase(grupo_existente.getNombreGrupo()))
				   	{
				   		nombre_grupo_existente = grupo_existente.getNombreGrupo();
				   	}
				   	else
			   		{
				   		if(NOTIFICACION_ACTUAL.getNombregrupo()==null || "".equalsIgnoreCase(NOTIFICACION_ACTUAL.getNombregrupo()))
				   		{
				   			nombre_grupo_existente = mcontext.getResources().getString(R.string.general_title_grupo);
				   		}
				   		else
				   		{
				   			// Whichever name is chosen is later passed to Html.fromHtml, so any
				   			// markup in it is interpreted.
				   			nombre_grupo_existente = NOTIFICACION_ACTUAL.getNombregrupo();
				   		}							   	
			       }	
			   }
			   
			   //IMAGEN DEL GRUPO
			   Bitmap imagenid_id_grupo = null;
			   
			   //SI EXISTE EL GRUPO
			   if(grupo_existente!=null)
			   {				   
				   //IMAGEN DEL GRUPO
				   imagenid_id_grupo = UserService.getImageGrupo( grupo_existente.getImagenGrupo(), mcontext , IConstants.ROUNDED_CORNER_INBOX);							
			   }
			   
			   //SI TENEMOS FOTO DEL GRUPO
			   if(imagenid_id_grupo!=null)
			   {		
				   
				   //CREAMOS EL ICONO DE LA IMAGEN DEL CONTACTO ENCONTRADO               
					imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagenid_id_grupo, IConstants.ROUNDED_CORNER_INBOX));				
				}
				else{	   		
					//IMAGEN POR DEFECTO DE GRUPO
					imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER_INBOX));				
				}
				
				//CREAMOS EL NOMBRE DEL GRUPO
			    nombre_contacto.setText(Html.fromHtml(nombre_grupo_existente));			    
		    }
		    else
		    {
		    	//OBTIENE EL CONTACTO POR TELEFONO
				ContactoVo contacto = UserService.getContacto(mcontext, NOTIFICACION_ACTUAL.getTelefono());
					
				// Contact found: its name is used. Not found: the notification's own name is used,
				// or a generic user string if that is empty.
				String nombre;
				
				if(contacto!=null)
				{						
					nombre = contacto.getNombre();
						
					// When the contact's phone matches the current user's phone, the "my user"
					// label is appended to the name.
					if(contacto.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mcontext)))
					{
						nombre = nombre + " " + mcontext.getResources().getString(R.string.general_my_user);
					}
						
					nombre_contacto.setText(Html.fromHtml(nombre));
						
					//IMAGEN DEL CONTACTO si se encuentra el contacto
			        Bitmap imagen_del_contacto = null;
					
			        //OBTENEMOS LA FOTOGRAFIA DEL CONTACTO
					imagen_del_contacto = contacto.getFoto( mcontext, IConstants.ROUNDED_CORNER_INBOX);
						
			        // A contact without a photo gets the default contact drawable, rounded like
			        // the others.
			        if(imagen_del_contacto!=null){
			            
			            //CREAMOS EL ICONO DE LA IMAGEN DEL CONTACTO ENCONTRADO               
			            imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_del_contacto, IConstants.ROUNDED_CORNER_INBOX));
			            			            			            
			        }
			        else{
			            	
			            //IMAGEN POR DEFECTO DEL CONTACTO
			            imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
			        }
			            
				}
				else
				{
						// Fallback for numbers not found as a contact.
						if(NOTIFICACION_ACTUAL.getNombre()!=null && !"".equalsIgnoreCase(NOTIFICACION_ACTUAL.getNombre()))
						{
							nombre = NOTIFICACION_ACTUAL.getNombre();
						}
						else
						{
							nombre = mcontext.getResources().getString(R.string.class_mygroups_title_usuario);
						}
						
						//CREAMOS EL NOMBRE DEL CONTACTO
						nombre_contacto.setText(Html.fromHtml(nombre));
						
						//IMAGEN POR DEFECTO DEL CONTACTO
			            imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
			            
			            //CREAMOS EL NOMBRE DEL CONTACTO
					    nombre_contacto.setText(Html.fromHtml(nombre));
		        }
			}
		}
		catch(Exception ee){}
	}
	
	@Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
    	  super.onActivityResult(reqCode, resultCode, data);
    	  
    	  // Only request code 100 with RESULT_OK is handled. All other results go only to the
    	  // superclass.
    	  switch (reqCode) 
    	  {
    	    case pp_INSERTAR_IMAGEN:
    	      if (resultCode == RESULT_OK) 
    	      {
    	    	try{
    	    			    	    		
	    	    	//ENVIAR IMAGEN
					String source_imagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/tmp" + "/" + s_photoFile;
					
					File file = new File(source_imagen);
											
					if(file.exists())
					{		
						//CARGAMOS BITMAP DESDE FICHERO
					    Bitmap bitmapToSend = UtilsService.decodeSampledBitmapFromFile(source_imagen, 1000L);
						
					    
						//ESTADO ORIENTACION ACTUAL DE LA IMAGEN
					    ExifInterface exif = new ExifInterface(source_imagen);
						// ORIENTATION_NORMAL is the default when the tag is missing. Only the 180
						// and 90 cases rotate the bitmap; every other orientation value leaves it
						// unchanged.
						int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
										
						//CHECK DEVICE VIEW EXIF ORIENTATION IN STORED IMAGE
						switch (orientation) 
						{
							case ExifInterface.ORIENTATION_ROTATE_180:
								bitmapToSend = UtilsService.RotateBitmap(bitmapToSend, 180);
								break;
								    				
							case ExifInterface.ORIENTATION_ROTATE_90:
								bitmapToSend = UtilsService.RotateBitmap(bitmapToSend, 90);
								break;
						}//SWITCH ORIENTATION						
						
						//GUARDA DE NUEVO POR SI HA ROTADO
						FileOutputStream out = new FileOutputStream(file);
						try{
						
						bitmapToSend.compress(Bitmap.CompressFormat.JPEG, 40, out);
						out.flush();
						}finally{
				        out.close();
						}
				            
				        //LIMPIAMOS LOS ARCHIVOS SELECCIONADOS
						IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();
								    	    
				       	//Añadimos el mensaje al array
			            Message nuevo_mensaje = new Message();							            
			            // Queued text follows the tag format expected for attachments. For
			            // example, s_photoFile "a.jpg" gives "[TYPE]2[/TYPE][FILE]a.jpg[/FILE]".
			            nuevo_mensaje.setTexto("[TYPE]2[/TYPE][FILE]" + s_photoFile + "[/FILE]" );						    
			            IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
				            
						//ENVIAMOS EL MENSAJE					
						ENVIAR_FOTOGRAFIA_TOMADA();
					}//IF FILE.EXIST
					else
					{
						UtilsService.mostrar_info_usuario_largo(OpcionesConversacion.this, "", getResources().getString(R.string.general_problema_cargando_imagen));
				    }//ELSE FILE.EXIST
				}
				catch(Exception ee)
				{
					// Any failure, including EXIF or file output errors, shows the same
					// image-loading message as a missing file.
					UtilsService.mostrar_info_usuario_largo(OpcionesConversacion.this, "", getResources().getString(R.string.general_problema_cargando_imagen));
				}
    	      }     	         		  
              break;
    	  }    	  
    }//ONACTIVITY
	
	
	
	
    
    /*
  	 * ENVIA UNA FOTOGRAFIA TOMADA
    */	
  	private void ENVIAR_FOTOGRAFIA_TOMADA()
  	{		
  		  // Nothing is sent when the conversation was never loaded.
  		  if(NOTIFICACION_ACTUAL!=null)
          {
  			Notification Conversacion_NUEVO_EMOTISONO = new Notification();
  			Conversacion_NUEVO_EMOTISONO.setTelefono(NOTIFICACION_ACTUAL.getTelefono());		
  			Conversacion_NUEVO_EMOTISONO.setNombre(NOTIFICACION_ACTUAL.getNombre());		
  			Conversacion_NUEVO_EMOTISONO.setIdgrupo(NOTIFICACION_ACTUAL.getIdgrupo());		
  			Conversacion_NUEVO_EMOTISONO.setNombregrupo(NOTIFICACION_ACTUAL.getNombregrupo());  			
  			Conversacion_NUEVO_EMOTISONO.setTipoNotification(NOTIFICACION_ACTUAL.getTipoNotification());
  			
  			// The target is published again, because the send call relies on
  			// IConstants.Conversacion_Actual, not on a parameter.
  			IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;
  			
  			//SI TENEMOS ARCHIVOS LO ENVIAMOS
  			if(IConstants.FICHEROS_MULTIMEDIA.size()>0)
  			{
  				//ENVIAMOS ARRAY DE ARCHIVOS CON LA FOTGRAFIA
  				AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA(mcontext, IConstants.FICHEROS_MULTIMEDIA);
  				
  				//COMPROBAMOS MENSAJES PENDIENTES POR ENVIAR
  				if(IConstants.FICHEROS_MULTIMEDIA.size()==0)
  				{
  					//BORRA ARCHIVOS DE LA TMP
  					AddFile.BORRAR_ARCHIVOS_TMP();
  					
  					// An empty list after ENVIAR_ARCHIVOS_MULTIMEDIA counts as success: temporary
  					// files are deleted and the success message is shown.
  					finish();	
  					
  					//MOSTRAMOS MENSAJE DE OK
  					UtilsService.mostrar_info_usuario_largo(mcontext, "", " " + mcontext.getString(R.string.media_imagen_enviada_correctamente));															
  				}
  				else
  				{
  					// Items still left in the list mean at least one file was not sent, so the
  					// problem message is shown instead.
  					UtilsService.mostrar_info_usuario_largo(mcontext, "", " " + mcontext.getString(R.string.media_problema_enviando_fichero));
  				}
  				
  				//LIMPIAMOS LA CONVERSACION ACTUAL EN CONTEXTO
  				IConstants.Conversacion_Actual = null;
  				
  				// The shared target is cleared before leaving, so later screens do not reuse this
  				// conversation by accident.
  				finish();	
  			}else
  			{
  				//LIMPIAMOS LA CONVERSACION ACTUAL EN CONTEXTO
  				IConstants.Conversacion_Actual = null;
  				
  				//PROBLEMA ENVIANDO ARCHIVOS  			
  				UtilsService.mostrar_info_usuario_largo(mcontext, "", " " + mcontext.getString(R.string.media_problema_enviando_fichero));															
  				
  				// An empty queue before sending is reported as a send problem, and the screen
  				// closes.
  				finish();	
  			}
        }

  		  
  	}//ENVIAR_FOTOGRAFIA_TOMADA
	
}
