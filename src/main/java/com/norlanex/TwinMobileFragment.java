/*
 * Shows the inbox as a vertical list of the notification objects held in the shared
 * IConstants.BigNotiItems list. For each row, a title, avatar, message preview, unread counter and
 * delivery icon are worked out when the row is bound. The row's sender is a group, a saved
 * contact, an unknown number, or a Facebook or Twitter entry, and the picture depends on which one
 * it is. Tapping a row stores the chosen conversation in IConstants and opens TwinMobileChat. For
 * a group or registered user, that happens only after an information dialog has been accepted
 * once; those acknowledgements are recorded in shared preferences. The static mcontext is set in
 * onCreateView and is read by the adapter, its listeners and the dialog, so a view must be created
 * before any row is bound.
 */
package com.norlanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;
import com.ixsavio.ContactoVo;
import com.ixsavio.EmojisService;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.OpcionesConversacionRecordsound;
import com.ixsavio.OpcionesConversacionVoicetotext;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Holds no per-instance state of its own: the adapter, the context and the list data all live in
 * static fields, here or in IConstants.
 */
public class TwinMobileFragment extends Fragment {

	/**
	 * Replaced each time onCreateView runs, so it always refers to the adapter of the most
	 * recently created view; being public and static, other code can reach it to refresh the list.
	 */
	public static SimpleStringRecyclerViewAdapter adaptador=null ;
	/**
	 * Null until the first onCreateView, then the context of the latest fragment view; bind code,
	 * click listeners and showInfoContextToSend all depend on it, and the dialog casts it to
	 * Activity.
	 */
	static Context mcontext = null;
	public TwinMobileFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 mcontext=  getContext();
		View rootView =inflater.inflate(R.layout.twin_fragment, container, false);
		// The root of twin_fragment must itself be a RecyclerView, otherwise this cast throws when
		// the view is created.
		final RecyclerView rv =(RecyclerView) rootView;
		setupRecyclerView(rv);
		return rootView;
	}

	/*
	 * Inicializar los componentes del Recycler View y su adaptador
	 * */
	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		// The activity is passed twice: as an Activity it starts the chat and option screens, and
		// as a Context it only resolves the theme attribute in the adapter constructor.
		adaptador=new SimpleStringRecyclerViewAdapter(getActivity(), getActivity() );
		recyclerView.setAdapter(adaptador);
	 }//setupRecyclerView

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the header is set here; no items are added to the menu.
		menu.setHeaderTitle("Menu elemento"  + v.getId());
	 }

	/*
	 * Realizar la diferencia en días
	 */
	public static synchronized long diferenciasDias(Date fechaInicial, Date fechaFinal){
		// The method locks on the class, so two calls never use the shared dateFormatIn at once;
		// other code that uses the same format object is not held back by this lock.
		DateFormat df = TwinMobile.dateFormatIn ;
		String fechaInicioString = df.format(fechaInicial);
		try {
			 // Formatting and reparsing drops every field that dateFormatIn does not print, so
			 // both dates are compared at that precision; if parsing fails, the original Date is
			 // kept unchanged.
			 fechaInicial = df.parse(fechaInicioString);
		}catch (ParseException ex) {
		}		
		String fechaFinalString = df.format(fechaFinal);
		try {
			 fechaFinal = df.parse(fechaFinalString);
		}catch (ParseException ex) {
		}		
		// Both ends are reduced the same way before subtracting, so the result counts whole days
		// between the truncated values rather than between the exact instants.
		long fechaInicialMs = fechaInicial.getTime();
		long fechaFinalMs = fechaFinal.getTime();
		// The span is divided in floating point, so the floor rounds down. For example, 36 hours
		// is 1 day, and an end 36 hours before the start gives -2.
		double dias = Math.floor((fechaFinalMs - fechaInicialMs) / (1000.0 * 60 * 60 * 24));
		// The floor has already been taken, so the cast only changes the type; for example 2.9
		// days becomes 2.0 and then 2.
		return (long) dias;
	}

	/**
	 * Owns no list of its own: item count, view type and row data are all read by position from
	 * IConstants.BigNotiItems. Any change to that list shows on screen only once the adapter is
	 * told about it.
	 */
	public static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
		
		/**
		 * Filled once by the constructor with the theme's selectableItemBackground; mBackground
		 * keeps its resource id for every row created later.
		 */
		private final TypedValue mTypedValue = new TypedValue();
		private int mBackground;       
		Context mContext;
		/**
		 * mContext is still null when this initializer runs, so activity starts as null; the
		 * constructor then replaces it, and every click listener depends on that value.
		 */
		Activity activity = (Activity) mContext;

		/**
		 * One holder type serves both the notification layout and the blank layout, so any view
		 * the inflated layout lacks comes back from findViewById as null.
		 */
		public static class ViewHolder extends RecyclerView.ViewHolder {
			View mView;
			Context context;
			ImageView imagen_contacto;
			TextView title;
			ImageView imagen_estado_entrega;
			TextView dateTime;
			ImageView imagen_in_out;
			TextView texto_mensaje;
			ImageView imagen_nueva_conversacion;
			TextView num_mensajes_nuevos;
			ImageView message_type_image;

			ImageView imagen_action_direct_conversacion;
			ImageView imagen_action_direct_voice;
			ImageView imagen_action_direct_camera;
			ImageView imagen_action_direct_video;


			//Constructor
			public ViewHolder(View view) {
				super(view);
				mView = view;
				context = view.getContext();
				imagen_contacto = (ImageView) view.findViewById(R.id.ico_contacto);
				title = (TextView) view.findViewById(R.id.title);

				imagen_estado_entrega = (ImageView) view.findViewById(R.id.estado_entrega);
				dateTime = (TextView) view.findViewById(R.id.dateTime);
				
				imagen_in_out =  (ImageView) view.findViewById(R.id.image_in_out);
				texto_mensaje = (TextView) view.findViewById(R.id.texto_mensaje);				
				imagen_nueva_conversacion  = (ImageView) view.findViewById(R.id.imagen_crear_nueva_conversacion);
				num_mensajes_nuevos = (TextView) view.findViewById(R.id.num_mensajes_nuevos);
				message_type_image = (ImageView) view.findViewById(R.id.message_type_image);

				imagen_action_direct_conversacion = (ImageView) view.findViewById(R.id.action_direct_conversacion);
				imagen_action_direct_voice = (ImageView) view.findViewById(R.id.action_direct_voice);
				imagen_action_direct_camera = (ImageView) view.findViewById(R.id.action_direct_camera);
				imagen_action_direct_video = (ImageView) view.findViewById(R.id.action_direct_video);

				// The checks skip typeface setup when no typeface has been loaded into IConstants,
				// or when the holder wraps the blank layout and has no title or message view.
				if(IConstants.tf_title!=null && title!=null)
					title.setTypeface(IConstants.tf_title);
				if(IConstants.tf_descripcion!=null && texto_mensaje!=null)
					texto_mensaje.setTypeface(IConstants.tf_descripcion);
			} 
		}//ViewHolder
 
		/**
		 * The id is just the position, so a given notification gets a different id whenever
		 * BigNotiItems is reordered.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		 
		//CONSTRUCTOR
		public SimpleStringRecyclerViewAdapter( Activity activity , Context context ) {
			// The passed context is used only to resolve this theme attribute and is not kept.
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
			mBackground = mTypedValue.resourceId;
			this.activity = activity;
		}

		/*
		* Seleccionar el layout a mostrar
		* */
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null ;
			// Type 1 comes from getItemViewType for any phone other than TELEFONO_TWIN_WALL; type
			// 0 inflates the empty layout.
			if(viewType==1){
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.notification_inbox_list_item, parent, false);
			}else{
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.blank_layout, parent, false);
			}

			// Every row, blank ones included, gets the selectable background, so taps show the
			// theme's pressed feedback.
			view.setBackgroundResource(mBackground);
			return new ViewHolder(view);
		}
		@Override
		public int getItemViewType(int position) {
			// The phone comparison is called on the constant, so a notification with a null phone
			// gets the full row layout (type 1) rather than throwing.
			final Notification conversation =  (Notification)IConstants.BigNotiItems.get(position);
				//COMPROBAMOS SI ES UN MENSAJE DE TWIN BLANCO , PARA MOSTRAR EL LAYOUT VACIO
			if(!IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())){//CONVERSACION DIFERENTE DE TWIN-WALL -> MOSTRAMOS CONVERSACION
				return  1;
			}else{
				return  0;
			}
		}

		/*
		* Rellenar todos los datos del Recycler View
		* */
		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			
		 	// Rows for TELEFONO_TWIN_WALL use the blank layout and are skipped by the test below,
		 	// so nothing is bound or listened to for them.
		 	final Notification conversation =  (Notification)IConstants.BigNotiItems.get(position);
		 	final 	int posicion_click  = position;
		 	// Set to a group id or user id only for groups and registered contacts; a value above
		 	// zero later means the tap checks whether the info dialog has been shown before
		 	// opening the chat.
		 	long id_user_clicked_long_press =0;
		 	int FLAG_OPTIONS_ON_CONTEXT =0; //--> 0 No opciones menu; 1 Editar Usuario ; 2 Opciones Twinmobile ; 3 Enviar invitacion Usuario (Usuario sin cuenta registrada)
		 	
			//COMPROBAMOS SI ES UN MENSAJE DE TWIN BLANCO , PARA MOSTRAR EL LAYOUT VACIO
			if(!IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())){//CONVERSACION DIFERENTE DE TWIN-WALL -> MOSTRAMOS CONVERSACION
				
				// Holders are recycled, so the shortcut icons are hidden first and shown again
				// only in the group and registered-contact branches; video stays hidden in every
				// case.
				holder.imagen_action_direct_conversacion.setVisibility(View.GONE);
				holder.imagen_action_direct_voice.setVisibility(View.GONE);
				holder.imagen_action_direct_camera.setVisibility(View.GONE);
				holder.imagen_action_direct_video.setVisibility(View.GONE);
				
				String fecha_a_mostrar  = "" ;

				// Type -1 hides the counter; any other type below 100 reaches the next branch.
				// Types of 100 and above, such as 300 and 400, leave the counter as the recycled
				// holder had it.
				if(conversation.getTipoNotification() ==-1){
				 	holder.num_mensajes_nuevos.setVisibility(View.GONE);
				 }else if(conversation.getTipoNotification() ==1 || conversation.getTipoNotification() <100){
					
					// InOut 0 and 2 are treated as outgoing everywhere in this method; every other
					// value, including -1, counts as incoming here.
					if(conversation.getInOut()!=2 && conversation.getInOut()!=0 ){//MENSAJE IN  ---> MOSTRAR EL NUMERO DE  MENSAJES NUEVOS
						 if(conversation.getEstadoLeido()>0){
							 // For incoming rows, getEstadoLeido is used as the unread count, so 3
							 // shows a badge reading "3" tinted with the app colour.
							 Drawable fondo_mensajes_nuevos = (Drawable) ContextCompat.getDrawable(mcontext, R.drawable.border_fondo_nuevos_mensajes);
							 try{
								 PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP ;
							     fondo_mensajes_nuevos.setColorFilter(IConstants.getCOLOR_APP(mcontext), mMode);// LO HACESMOS DEL COLOR PRINCIPAL DE LA APP
			                     // setBackground exists from API 16; older devices need the
			                     // deprecated setBackgroundDrawable call.
			                     if(Build.VERSION.SDK_INT >= 16){
			                         holder.num_mensajes_nuevos.setBackground(fondo_mensajes_nuevos);//
			                 	 }else{
			                 		 holder.num_mensajes_nuevos.setBackgroundDrawable(fondo_mensajes_nuevos);// old method
			                 	 }
								
			                     
								holder.num_mensajes_nuevos.setVisibility(View.VISIBLE);
								 // The empty-string prefix turns the int into its text; setText
								 // with a bare int would be taken as a resource id.
								 holder.num_mensajes_nuevos.setText(""+conversation.getEstadoLeido());
								 holder.imagen_in_out.setImageResource(R.drawable.notinbox_in);//MENSAJE IN 
							 }catch(Exception e){
								 
							 }
						  }else{//SI NO HAY CONVERSACIONES NUEVAS PONEMOS EL CONTADOR DE MENSAJES A 0 -> OCULTAMOS
							  	 holder.num_mensajes_nuevos.setVisibility(View.GONE);
								 holder.imagen_in_out.setImageResource(R.drawable.notinbox_in);//MENSAJE IN 
						  }
					 }else{//MENSAJE OUT  ---> OCULTAMOS EL NUMERO DE  MENSAJES NUEVOS
						holder.num_mensajes_nuevos.setVisibility(View.GONE);
					 }
					
					//IN
				 if(IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())){//ICONO TWIN
					 holder.imagen_in_out.setImageResource(R.drawable.notinbox_in);//MENSAJE IN 
				}
				 }
				
				 // The date is set for every notification type, before the type-specific title and
				 // picture.
				 fecha_a_mostrar = UtilsService.mostrar_fecha_mensaje(conversation.getDateAndTime(),mcontext, false);
			
				 holder.dateTime.setText(fecha_a_mostrar);
				 
				 //OBTENER MENSAJE SEGUN EL TIPO DE MENSAJE QUE SEA 
				 String  nombre_usuario_grupo = "";
				 
				 //PINTAR IMAGENES EN LAS NOTIFICACIONES
				 MyImageGetter imageGetter = new MyImageGetter(mcontext); //OBJETO PARA LOS EmotiSONOs E ICONOs
				
				
				// Covers types -1, 1 and 2 to 99; type 0, types below -1 and types of 100 and
				// above get no title or picture here.
				if(	 conversation.getTipoNotification() ==1 
				     || conversation.getTipoNotification() ==-1 	
					 || ( conversation.getTipoNotification() >1 &&  conversation.getTipoNotification() < 100)){
					 
					 String nombre_grupo_existente = "";
					 ContactoVo contacto = null;
					 // A group id above zero makes the row a group row even when the phone also
					 // matches a saved contact; the contact is looked up only to name the sender.
					 if( conversation.getIdgrupo() > 0){ // --> CONTACTO O GRUPO   
						//MOSTRAMOS INFORMACION DEL GRUPO
						
						 holder.imagen_action_direct_conversacion.setVisibility(View.VISIBLE);
						holder.imagen_action_direct_voice.setVisibility(View.VISIBLE);
						holder.imagen_action_direct_camera.setVisibility(View.VISIBLE);

						 // Group rows always offer context options (flag 2), and the group id
						 // becomes the key for the one-time info dialog.
						 FLAG_OPTIONS_ON_CONTEXT = 2;
						 id_user_clicked_long_press = conversation.getIdgrupo();
						 contacto = UserService.getContacto(mcontext, conversation.getTelefono());

						 String grupo_parcial="";				 		
				 		 nombre_grupo_existente = conversation.getNombregrupo(); 						//NOMBRE GRUPO 
				 		 GroupVo grupo_existente = UserService.getGrupo(conversation.getIdgrupo());		//OBTENER EL GRUPO
				 		 
							// A null group name always falls back to the generic group title. An
							// empty one uses the stored group's name when UserService finds the
							// group, and the generic title otherwise.
							if(nombre_grupo_existente == null || "".equalsIgnoreCase(nombre_grupo_existente) ){
								if("".equalsIgnoreCase(nombre_grupo_existente)  && grupo_existente!=null)							
									nombre_grupo_existente = grupo_existente.getNombreGrupo();	
								else{
									nombre_grupo_existente = mcontext.getResources().getString(R.string.general_title_grupo);
								}
							}
						// Outgoing group rows have no sender prefix, so the preview shows just the
						// message text.
						if(conversation.getInOut() ==2 || conversation.getInOut() ==0 ){//MENSAJE OUT
				 			holder.title.setText(  Html.fromHtml("" + nombre_grupo_existente + grupo_parcial, imageGetter, null));
				 			
				 			
				 			nombre_usuario_grupo = "" ;
				 			
				 		}
				 		else{ 
				 			String nombre_contacto = "";
				 			// The name comes from the saved contact, or else from the last
				 			// message's sender name; if the last message cannot be read, the
				 			// exception is swallowed and the name stays empty.
				 			if(contacto!=null){
				 				nombre_contacto = contacto.getNombre();
				 			}else{//CONTACTO EXTERNO -> USAR NOMBRE E ICONO DEL MENSAJE
				 				try{
					 				Message lastmensaje = conversation.getLastMessage();
					 				if(lastmensaje!=null && !"".equalsIgnoreCase(lastmensaje.getNombre())  ){
					 					nombre_contacto = lastmensaje.getNombre();
					 				}
				 				}catch(Exception e){		 				
				 				}
				 			}
				 			
				 			
				 			
			 				// Group titles go through Html.fromHtml with the image getter, so
			 				// markup and embedded icons in the group name are rendered.
			 				holder.title.setText(Html.fromHtml(""+nombre_grupo_existente+grupo_parcial , imageGetter,null ));				
				 			
				 			
				 			// The bold "name: " prefix is used only by the plain-text preview;
				 			// media previews further down ignore it.
				 			if(nombre_contacto!=null && !"".equalsIgnoreCase(nombre_contacto) ){
				 				nombre_usuario_grupo = "<b>"+nombre_contacto+"</b>: ";
				 			}
				 			
				 			
				 		}
				 		
				 		//CARGAR IMAGEN EN LA CONVERSACION
				 		Bitmap imagenid_id_grupo = null ;
				 		// If the group is not found, the default group icon below is used, with
				 		// the same rounded corner radius as the other avatars.
				 		if(grupo_existente!=null){
				 			imagenid_id_grupo = UserService.getImageGrupo(grupo_existente.getImagenGrupo(), mcontext,IConstants.ROUNDED_CORNER_INBOX);
				 		}
				 	  
				 		if(imagenid_id_grupo!=null)				 			
				 			holder.imagen_contacto.setImageBitmap( UserService.getRoundedCornerBitmap(imagenid_id_grupo,IConstants.ROUNDED_CORNER_INBOX));
				 		else{
				 			holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.tygrupo),IConstants.ROUNDED_CORNER_INBOX));//-->TY GRUPO
				 		}				 			
				 		
				 	}//--> Grupo O Contacto 
				  else//MENSAJE INDIVIDUAL ----> COMPROBAR SI EL CONTACTO EXISTE EN EL MOVIL O NO PARA USAR SU LINKED CONTACT O MOSTRAR SU NUMERO DE TELEFONO
					{ 
						nombre_usuario_grupo = "";

						// Individual rows reset the sender prefix, because the title already names
						// the other party.
						contacto = UserService.getContacto(mcontext, conversation.getTelefono());
						 
						if(contacto!=null){//CONTACTO APARECE EN MI LISTA DE CONTACTOS
							
								// Contact type 2 gets flag 2, the user id as dialog key and the
								// shortcut icons; every other saved contact gets flag 1, meaning
								// context options but no one-time dialog.
								if(contacto.getTipo() == 2){//USUARIO REGISTRADO EN EL SISTEMA IXSAVIO
									  	FLAG_OPTIONS_ON_CONTEXT = 2;
									 	 id_user_clicked_long_press = contacto.getIduser();	 
									 	 holder.imagen_action_direct_conversacion.setVisibility(View.VISIBLE);
											holder.imagen_action_direct_voice.setVisibility(View.VISIBLE);
											holder.imagen_action_direct_camera.setVisibility(View.VISIBLE);

								}else{
									FLAG_OPTIONS_ON_CONTEXT = 1;
								}
	
								// This check runs after the type check, so an invited contact gets
								// flag 3 even if its type is 2; the shortcut icons shown for type
								// 2 stay visible.
								if(contacto.getFlagupdate() ==-1){//USUARIO INVITADO POR EL USUARIO PERO NO SE HA INSTALADO LA APLICACION
									FLAG_OPTIONS_ON_CONTEXT = 3;
								}
								String nombre  = contacto.getNombreConPais();
								
			         		   // When the contact is the device's own number, the "my user" label
			         		   // is appended to the title.
			         		   if(contacto.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mcontext)))
			         			   nombre = nombre + " " +mcontext.getResources().getString(R.string.general_my_user);
								
								// toString() drops any markup, so a contact's title is plain text,
								// unlike the group and unknown-number titles.
								holder.title.setText(Html.fromHtml(nombre).toString());
								 Bitmap imagen_contacto = contacto.getFoto(mcontext,IConstants.ROUNDED_CORNER_INBOX);
								 
								if(imagen_contacto!=null)
									holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_contacto,IConstants.ROUNDED_CORNER_INBOX));
								else{
									holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto),IConstants.ROUNDED_CORNER_INBOX));
								}
							 }else{//NO ES CONTACTO MOSTRAMOS INFO DEL IXSAVIO
								 // With no saved contact, the title comes from the notification's
								 // own name field, rendered as HTML.
								 String nombre_existente2 = conversation.getNombre();
								 if(IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())){
									 nombre_existente2 = mcontext.getResources().getString(R.string.twinwall_title);
									 holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.twinwall),IConstants.ROUNDED_CORNER_INBOX));
								 }
								 else{
									 holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto),IConstants.ROUNDED_CORNER_INBOX));
									 FLAG_OPTIONS_ON_CONTEXT = 1;
								  }
								
								 holder.title.setText(Html.fromHtml(nombre_existente2));
								 
								 //AHORA COMPROBAMOS SI ES IXSAVIO PONEMOS SU IMAGEN PROPIA
								 if(IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(conversation.getTelefono())){
									 // The info number keeps flag 1 but gets a twin icon tinted
									 // with the app colour in place of the generic contact icon;
									 // if building that bitmap fails, the generic icon set just
									 // above stays.
									 FLAG_OPTIONS_ON_CONTEXT = 1;

									 try{
										 Bitmap twinbitmap= UtilsService.getImageWithCOLOR_BACKGROUND(mcontext,  R.drawable.twincontacto, IConstants.getCOLOR_APP(mcontext));
										 	
									    holder.imagen_contacto.setImageBitmap(twinbitmap); 
									 }catch(Exception e){
										 
									 }
								 }
						  }
						
				  			
					} //MIRAR IMAGEN
				}

				 
				  // Any exception while building the preview is swallowed, leaving the message
				  // text and type icon as the recycled holder had them.
				  try{
					  String texto_filtrado  = conversation.getMensaje();
						//Transformar Imagenes2 por las equivalentes
						texto_filtrado = TextService.REPLACE_ALL_TAGS_TWIN_MENSAJE(texto_filtrado);
						// The filtered text is used only by the plain-text preview; the message
						// type and [NAME] tags are read from the raw message.
						texto_filtrado = TextService.ReplaceINFO_TWIN(texto_filtrado, mcontext);
						
					  int TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(conversation.getMensaje());	
						if(TYPE_OF_MESSAGE>0){//MENSAJE FICHERO
							
							switch(TYPE_OF_MESSAGE){
									// Case 1 has no break, so it falls into case 2 and shows the
									// image label and camera icon.
									case 1: 
	
									case 2://IMAGEN
										holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_imagen));
										holder.message_type_image.setVisibility(View.VISIBLE);
										holder.message_type_image.setImageResource(R.drawable.attach_camera);
										break;	
								
									case 3://VIDEO
										
										holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_video));
										holder.message_type_image.setVisibility(View.VISIBLE);
										holder.message_type_image.setImageResource(R.drawable.attach_video);
										break;
										
									case 4://SOUND  TWIN_SOUND
									case 44://SOUND EMOJIS
								  		String nombre_audio = TextService.GET_TAG_IN_MESSAGE( "[NAME]", "[/NAME]", conversation.getMensaje());
								  		Bitmap imagen_emotisono = null;
								  		// For sound emojis the name is mapped through
								  		// EmojisService, and the emoji's own image replaces the
								  		// generic icon when one is found.
								  		if(TYPE_OF_MESSAGE==44) {
											nombre_audio = EmojisService.getEmotiSONO_STYLE_BY_FILE_NAME(nombre_audio);
											//Si es un emotisono en vez de poner el icono del microfono lo ponemos del emotisono
											imagen_emotisono= EmojisService.getImageEmotiSONO_TWINSOUND(mcontext, 0, null, TextService.getFILE_IN_MESSAGE(conversation.getMensaje()),5);
											if(imagen_emotisono!=null) holder.message_type_image.setImageBitmap(imagen_emotisono);
										}
  										// An empty name means a recorded clip: it gets the
  										// microphone icon and the "recorded" label. Any other name
  										// is shown as HTML next to the audio icon.
  										if("".equals(nombre_audio))	{
												if(imagen_emotisono==null)
	  										holder.message_type_image.setImageResource(R.drawable.attach_micro);//-->icono de micro
	  										holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_recorded));
  											}
  										else{
  												if(imagen_emotisono==null)
  	  										holder.message_type_image.setImageResource(R.drawable.attach_audio);//-->icono de sonido
  											holder.texto_mensaje.setText(  Html.fromHtml(nombre_audio));
  									 	}	    									
  									    holder.message_type_image.setVisibility(View.VISIBLE);	     		    	  	
										break;	  

									case 5://FILE   
										String nombre_fichero=TextService.GET_TAG_IN_MESSAGE( "[NAME]", "[/NAME]", conversation.getMensaje()); 

								 		if(nombre_fichero==null || "".equalsIgnoreCase(nombre_fichero)){
										 	holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_file));
								 		}else{
								 			holder.texto_mensaje.setText(nombre_fichero);
								 		}
										 holder.message_type_image.setVisibility(View.VISIBLE);	     		    	  	
									

										// The icon name from AddFile is looked up as a drawable in
										// this package; a return of 0 means no drawable has that
										// name, so the generic file icon is used.
										String tipo_fichero = AddFile.getIconFileType(nombre_fichero);

 										int resourceId=mcontext.getResources().getIdentifier(tipo_fichero, "drawable", mcontext.getPackageName());
										 if(resourceId!=0)
											 holder.message_type_image.setImageResource(resourceId);//-->icono segun el tipo de fichero
										else
											holder.message_type_image.setImageResource(R.drawable.attach_file);
									    
										break;	

								    case 6://UBICACION   TWIN_LOCALIZACION
								    	String name_file_map = TextService.GET_TAG_IN_MESSAGE( "[NAME]", "[/NAME]", conversation.getMensaje());
								 		if(name_file_map==null || "".equalsIgnoreCase(name_file_map)){
										 	 holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_location));
								 		}else{
								 			holder.texto_mensaje.setText(Html.fromHtml(name_file_map));
								 		}
									    
								 		holder.message_type_image.setVisibility(View.VISIBLE);
										 holder.message_type_image.setImageResource(R.drawable.attach_location);
										 break;	
									case 7://POST
										 holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_post));
									    holder.message_type_image.setVisibility(View.VISIBLE);
										 holder.message_type_image.setImageResource(R.drawable.attach_post);
									    break;	
								case 8://CONTACT
										 holder.texto_mensaje.setText(mcontext.getResources().getString(R.string.media_type_message_contact));
									    holder.message_type_image.setVisibility(View.VISIBLE);
										 holder.message_type_image.setImageResource(R.drawable.attach_contact);
									    break;
								// Any other positive type sets neither the message text nor the
								// icon, so both keep what the recycled holder last showed.
								default:

									break;
							}
						}else{//TODO LO PONEMOS EN ESTADO TEXTO
							// Hides the media icon, which may still be visible from a recycled
							// media row.
							holder.message_type_image.setVisibility(View.GONE);	 
							holder.texto_mensaje.setText(Html.fromHtml("" + nombre_usuario_grupo + texto_filtrado, imageGetter, null));
						}
					 }catch(Exception e){
						
					 }
				  
				//SI ES UNA NOTIFICACIONE DE TIPO FACEBOOK -> PONER EL LOGO DE FACE
					if(conversation.getTipoNotification() == 300 ){
						 // Types 300 and 400 run after the title and avatar code, which skips
						 // them, so these fixed titles and square icons (corner 0) are their only
						 // title and picture.
						 holder.title.setText("facebook");
						 holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto_facebook),0));//IMAGEN DEFECTO FACEBOOK
					}
					 
					//SI ES UNA NOTIFICACIONE DE TIPO TWITTER -> PONER EL LOGO DE TWITTER
					if(conversation.getTipoNotification() == 400 ){
						 holder.title.setText("twitter");
						 holder.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto_twitter),0));//IMAGEN DEFECTO TWITTER
					}				

					
					// The new-conversation icon is hidden by default and shown again only for
					// InOut -1 below.
					holder.imagen_nueva_conversacion.setVisibility(View.GONE);
					
					if(conversation.getInOut() ==2 || conversation.getInOut() ==0){//MENSAJE OUT

						holder.imagen_estado_entrega.setVisibility(View.VISIBLE);
						holder.imagen_in_out.setVisibility(View.GONE);
						  	 // The checks run in order: 1 and 2 give check1, any value of -1 or
						  	 // below gives check10, 3 gives check3, and anything else (0, or 4 and
						  	 // above) gives check0. For example, a state of 5 shows check0.
						  	 if(conversation.getEstadoEntrega() ==1){
						  		 holder.imagen_estado_entrega.setImageResource(R.drawable.check1);
			  					}else if(conversation.getEstadoEntrega() ==2 ){
			  						holder.imagen_estado_entrega.setImageResource(R.drawable.check1);
					  			}else if( conversation.getEstadoEntrega() <=-1){//CHECK ERROR
					  				//ERROR AL ENVIAR MENSAJE
					  				holder.imagen_estado_entrega.setImageResource(R.drawable.check10);
					  			}else if(conversation.getEstadoEntrega() ==3 ){
						  		 holder.imagen_estado_entrega.setImageResource(R.drawable.check3);
				              }else{
						  		 holder.imagen_estado_entrega.setImageResource(R.drawable.check0);
						  
				              }
	
				}else{

					 holder.imagen_estado_entrega.setVisibility(View.GONE);
						holder.imagen_in_out.setVisibility(View.VISIBLE);
					
					// InOut -1 marks a conversation not started yet: it shows only the
					// new-conversation icon and hides the in/out and shortcut icons.
					if(conversation.getInOut() ==-1){
					 	 holder.imagen_nueva_conversacion.setVisibility(View.VISIBLE);
					 	 holder.imagen_action_direct_conversacion.setVisibility(View.GONE);
						 holder.imagen_action_direct_voice.setVisibility(View.GONE);
						 holder.imagen_in_out.setVisibility(View.GONE);
					
						 holder.imagen_action_direct_camera.setVisibility(View.GONE);
						 holder.imagen_action_direct_video.setVisibility(View.GONE);
					}else{
						holder.imagen_in_out.setVisibility(View.VISIBLE);
					}
					 
				}
				 

					// The listeners below are anonymous classes and can only capture final locals,
					// so the values worked out during binding are copied into finals.
					final long id_user_clicked_long_press_static = id_user_clicked_long_press;
				    final int static_FLAG_OPTIONS_ON_CONTEXT = FLAG_OPTIONS_ON_CONTEXT;
				
				    //CLICK MAIN CONTENT
					holder.mView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// A row with ID -1 and a group id is a group with no conversation yet:
							// a blank contact and a stub notification with the device's own phone
							// are stored in IConstants for the chat screen to use. Any other row
							// clears both fields.
							if(conversation.getID()==-1 && conversation.getIdgrupo()>0){//OBTENER EL TELEFONO DEL GRUPO QUE TIENE ID -1
								IConstants.contacto_crear_nueva_conversacion = new ContactoVo();
								Notification newnotification = new Notification();
								newnotification.setIdgrupo(conversation.getIdgrupo());
								newnotification.setNombregrupo(conversation.getNombregrupo());
								newnotification.setTelefono(IConstants.getCurrentTelefono( mcontext ));
								IConstants.notification_crear_nueva_conversacion = newnotification;
							}else{
								IConstants.contacto_crear_nueva_conversacion = null;
								IConstants.notification_crear_nueva_conversacion = null;
							}
							
								// The position is captured at bind time. It points to the right
								// item only while BigNotiItems keeps its order until the next bind.
								IConstants.InBox_ID_CURRENT_CONVERSACION = conversation.getID() ;
								IConstants.InBox_POS_CURRENT_CONVERSACION = posicion_click ;
				
								// For groups and registered users, the chat opens directly only
								// once the dialog has been acknowledged; otherwise
								// showInfoContextToSend shows the dialog and opens the chat from
								// its OK button.
								if(id_user_clicked_long_press_static>0 ){
									boolean info_shown= getIfUserHasClickedOnInfoLongPress(mcontext, id_user_clicked_long_press_static);
									if(info_shown==false){
										//Mostrar mensaje de informacion
										//Mostrar solo si no lo hemos mostrado antes
										showInfoContextToSend(id_user_clicked_long_press_static);
									}else{
										Intent twin_chat = new Intent(v.getContext(), TwinMobileChat.class);
										// activity is the one set by the constructor.
										activity.startActivity(twin_chat);
										activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);  	
							   }
								}else{																	
										Intent twin_chat = new Intent(v.getContext(), TwinMobileChat.class);
										activity.startActivity(twin_chat);
										activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);  	
								 	}
								 }
						
					});
					
				    //LONG CLICK MAIN CONTENT
					holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Options open only for rows with a flag above zero and a real
							// conversation id above zero; stub rows with ID -1 get nothing.
							if(static_FLAG_OPTIONS_ON_CONTEXT >0 && conversation.getID()>0 ){//MOSTRAR OPCIONES DEL MENU
						    	 Bundle b = new Bundle();
						    	 b.putLong("idconversacion", conversation.getID());
						    	 b.putInt("FLAG_OPTIONS_ON_CONTEXT", static_FLAG_OPTIONS_ON_CONTEXT);
						    	 Intent opciones_conversacion = new Intent(v.getContext(), OpcionesConversacion.class);
						    	 opciones_conversacion.putExtras(b);
								 activity.startActivity(opciones_conversacion);
							}
							// Always returns true, so the long press is consumed even when no
							// options screen opens.
							return true;
						}
					});
					
					
					holder.imagen_action_direct_conversacion.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The same guard and extras as the long press, but this shortcut opens
							// the record-sound screen with that conversation id.
							if(static_FLAG_OPTIONS_ON_CONTEXT >0 && conversation.getID()>0 ){//MOSTRAR OPCIONES DEL MENU
								  	 Bundle b = new Bundle();
							    	 b.putLong("idconversacion", conversation.getID());
							    	 b.putInt("FLAG_OPTIONS_ON_CONTEXT", static_FLAG_OPTIONS_ON_CONTEXT);
							    	 Intent opciones_conversacion = new Intent(v.getContext(), OpcionesConversacionRecordsound.class);
							    	 opciones_conversacion.putExtras(b);
									 activity.startActivity(opciones_conversacion);

 							}
						}
					});
					
					holder.imagen_action_direct_voice.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(static_FLAG_OPTIONS_ON_CONTEXT >0 && conversation.getID()>0 ){//MOSTRAR OPCIONES DEL MENU
								  	 Bundle b = new Bundle();
							    	 b.putLong("idconversacion", conversation.getID());
							    	 b.putInt("FLAG_OPTIONS_ON_CONTEXT", static_FLAG_OPTIONS_ON_CONTEXT); 
							    	 Intent opciones_conversacion = new Intent(v.getContext(), OpcionesConversacionVoicetotext.class);
							    	 opciones_conversacion.putExtras(b);
									 activity.startActivity(opciones_conversacion);

							}
						}
					});
					
					holder.imagen_action_direct_camera.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(static_FLAG_OPTIONS_ON_CONTEXT >0 && conversation.getID()>0 ){//MOSTRAR OPCIONES DEL MENU

								// A fresh notification copy carries phone, names, group and type,
								// and becomes IConstants.Conversacion_Actual before AddFile
								// starts; AddFile receives nothing but the OPEN_VIDEO extra.
								Notification Conversacion_NUEVO_EMOTISONO = new Notification();//CREAR CONTACTO CON NUEVA CONVERSACION
								Conversacion_NUEVO_EMOTISONO.setTelefono(conversation.getTelefono());
								Conversacion_NUEVO_EMOTISONO.setNombre(conversation.getNombre() );
								Conversacion_NUEVO_EMOTISONO.setIdgrupo(conversation.getIdgrupo());
								Conversacion_NUEVO_EMOTISONO.setNombregrupo(conversation.getNombregrupo());
								Conversacion_NUEVO_EMOTISONO.setTipoNotification(conversation.getTipoNotification() );
								IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;

								if(IConstants.Conversacion_Actual!=null ){

									// YES_CAMERA here and YES_VIDEO in the video listener are the
									// only difference between the two shortcuts.
									Intent twin_chat = new Intent(v.getContext(), AddFile.class);
									Bundle b = new Bundle();
									b.putString("OPEN_VIDEO", "YES_CAMERA");

									twin_chat.putExtras(b);
									activity.startActivity(twin_chat);
								}

							}			}
					});
					
					holder.imagen_action_direct_video.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This shortcut's icon is hidden on every bind, so only a caller that
							// makes it visible elsewhere can reach this handler.
							if(static_FLAG_OPTIONS_ON_CONTEXT >0 && conversation!=null  && conversation.getID()>0 ){//MOSTRAR OPCIONES DEL MENU

								Notification Conversacion_NUEVO_EMOTISONO = new Notification();//CREAR CONTACTO CON NUEVA CONVERSACION
								Conversacion_NUEVO_EMOTISONO.setTelefono(conversation.getTelefono());
								Conversacion_NUEVO_EMOTISONO.setNombre(conversation.getNombre() );
								Conversacion_NUEVO_EMOTISONO.setIdgrupo(conversation.getIdgrupo());
								Conversacion_NUEVO_EMOTISONO.setNombregrupo(conversation.getNombregrupo());
								Conversacion_NUEVO_EMOTISONO.setTipoNotification(conversation.getTipoNotification() );
								IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;

								if(IConstants.Conversacion_Actual!=null ){

									Intent twin_chat = new Intent(v.getContext(), AddFile.class);
									Bundle b = new Bundle();
									b.putString("OPEN_VIDEO", "YES_VIDEO");

									twin_chat.putExtras(b);
									activity.startActivity(twin_chat);
								}
							}
						}
					});
				  
			}
		}
	 
		@Override
		public int getItemCount() {
			// The count follows the shared list directly, so it matches the positions read by
			// getItemViewType and onBindViewHolder only if the list is not changed between a
			// notify call and binding.
			return IConstants.BigNotiItems.size();
		}
	}

	/*
	 * Renderizar toda la información sobre la usuario (Longclick) - Usuario seleccionado
	 * */
	  static void showInfoContextToSend(final long iduser){
		 
		 try{
				 // If mcontext is not an Activity, the cast throws, the catch swallows it, and
				 // neither the dialog nor the chat appears.
				 Activity activity =(Activity)mcontext;
				   AlertDialog.Builder adBuilder = new AlertDialog.Builder(activity);
				   adBuilder.setCancelable(true);				 
				   adBuilder.setPositiveButton( activity.getResources().getText(R.string.general_boton_ok), new DialogInterface.OnClickListener() {
						@Override
					public void onClick(DialogInterface dialog, int id) {
						   // Only the OK button records the acknowledgement and opens the chat;
						   // dismissing the dialog by cancelling does neither, so the next tap
						   // shows it again.
						   setUserHasClickedOnInfoLongPress( mcontext,iduser);
							dialog.cancel();
							Intent twin_chat = new Intent(mcontext, TwinMobileChat.class);
							activity.startActivity(twin_chat);
							activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);  
					}});
				  
				   View v=activity.getLayoutInflater().inflate(R.layout.infodialog_user_longpress, null);
					 adBuilder.setView(v);
				   AlertDialog alertDialog=adBuilder.show();
				   // getWindow() is read after show(), when the dialog's window exists, to replace
				   // its default background.
				   alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_dialog_info_general);
		 }catch(Exception e){
		 }
	}
	  
	  public static boolean getIfUserHasClickedOnInfoLongPress(Context context, long iduser)
	  {
	    // Starts as true, so if reading the preferences fails the dialog is treated as already
	    // shown and the chat opens directly.
	    boolean returned =true;
	    try{
	    SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Activity.MODE_PRIVATE);
	    String info_user_clicked=sharedPreferences.getString("info_user_clicked_long_press","");
	    // Ids are stored wrapped in dashes, for example "-12--7-". Looking up 7 finds "-7-", but 2
	    // does not match inside 12, because "-2-" never occurs.
	    if(info_user_clicked.indexOf("-"+iduser+"-")<0){ //No lo hemos encontrado
	    	returned=false;
	    }
	    }catch(Exception e){
	    	
	    }
	    return returned;
	  }
	  
	  public static void setUserHasClickedOnInfoLongPress( Context context, long iduser)
	  {
	    try{
	    SharedPreferences preferenceSettings = context.getSharedPreferences("twinsetting", Activity.MODE_PRIVATE);
	    String info_user_clicked=preferenceSettings.getString("info_user_clicked_long_press","");
	    // The id is appended only if absent, so repeated acknowledgements do not grow the stored
	    // string.
	    if(info_user_clicked.indexOf("-"+iduser+"-")<0){ //No lo hemos encontrado			
	  	  SharedPreferences.Editor preferenceEditor = preferenceSettings.edit();
	  	  info_user_clicked=info_user_clicked+"-"+iduser+"-";
	  	  preferenceEditor.putString("info_user_clicked_long_press", info_user_clicked);
	  	  // commit() writes synchronously, so the next getIfUserHasClickedOnInfoLongPress call
	  	  // sees the new id.
	  	  preferenceEditor.commit();
	    }
	    }catch(Exception e){
	    	
	    }
	  }
	}//TwinMobileFragment
