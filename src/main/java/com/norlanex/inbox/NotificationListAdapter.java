/*
 * Binds a list of Notification records to inbox rows for an Android list. getView inflates a fresh
 * row on every call and fills a NotificationListItemParts holder with that row's views. It then
 * sets the title, avatar, unread badge, date, message preview and delivery icon from the
 * notification's type (tipoNotification), direction (inOut), read count and group id. Rows whose
 * phone equals IConstants.TELEFONO_TWIN_WALL get a blank layout and no binding. Each returned row
 * is also kept in a Vector by position so getItemView can hand it back later; diferenciasDias is a
 * separate static day-difference helper.
 */
package com.norlanex.inbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlanex.AddFile;
import com.norlanex.R;
import com.norlanex.TwinMobile;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class NotificationListAdapter extends BaseAdapter {
	
	/**
	 * Held by reference as passed to the constructor; getCount and getView read it directly, so
	 * changes the caller makes to this list show up on the next redraw.
	 */
	private List<Notification> conversations;
	private final Context context;
	/**
	 * Both fonts are loaded once from the app's assets in the constructor and applied to the title
	 * and preview of every non-wall row.
	 */
	Typeface tf_bold ;
	Typeface tf_normal;
	
	/**
	 * Rows returned by getView, indexed by list position. getView grows it to getCount() with null
	 * slots and writes one slot per call; getItemView reads it.
	 */
	private Vector<View> listItems = new Vector<View>();
	
	/**
	 * Static, so shared by every instance of this adapter; getView overwrites it with the row
	 * being bound, so it only means something during that call.
	 */
	private static Notification conversation; 
	
	/**
	 * Static like conversation; getView replaces it with a new holder for each non-wall row, so it
	 * only reflects the row currently being bound.
	 */
	private static NotificationListItemParts notificationListItemParts;
	
	public NotificationListAdapter(Context context, LayoutInflater inflater,
			List<Notification> conversations2) {
		super();
		this.conversations=conversations2;
		this.context = context;
		
		// Paths are relative to the assets folder; createFromAsset throws if a font file is
		// missing, which would make construction fail.
		tf_bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
		tf_normal = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeue.ttf");
		
	}	
	
	/**
	 * Every row reports itself enabled, so all rows, blank wall rows included, can be clicked or
	 * selected.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public int getCount () {
		return conversations.size();
	}
	public List<Notification> getConversations() {
		return conversations;
	}
	
	
	/**
	 * Returns the view last built for this position, or null when the position is past the
	 * vector's end or getView has not yet filled that slot.
	 */
	public View getItemView (int position) {
		if (position >= listItems.size()) return null;
		return listItems.elementAt(position);
	}
	
	/**
	 * Returns the position itself, boxed as an Integer, not the Notification; the record is
	 * reachable through getConversations().get(position).
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds a new row on every call and never reuses convertView, so each scroll inflates and
	 * binds a full layout. NewApi is suppressed because setBackground is guarded by an SDK check
	 * further down.
	 */
	@Override
	@SuppressLint("NewApi") public View getView(int position, View convertView, ViewGroup parent) {
		// Conseguir conversacion actual
		conversation = conversations.get(position);
		
		View currentConversation;
		TextView title;
		
		Bitmap imagenid_id_grupo;
		
		Bitmap imagen_contacto_bitmap;
		String texto_filtrado ="";
		// Inflar vista
		if ( ! IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
			currentConversation = LayoutInflater.from(context).inflate(R.layout.notification_inbox_list_item, parent, false);
			// Contenedor en inbox
			title= ((TextView) currentConversation.findViewById(R.id.title));
			title.setTypeface(tf_bold);
			((TextView) currentConversation.findViewById(R.id.texto_mensaje)).setTypeface(tf_normal);
		}
		else {
			currentConversation = LayoutInflater.from(context).inflate(R.layout.blank_layout, parent, false);
		}
		
		// Same test as above, so the holder and everything up to the listItems store runs only for
		// full rows.
		if ( ! IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
			notificationListItemParts = new NotificationListItemParts();
			
		    notificationListItemParts.imagen_contacto = (ImageView) currentConversation.findViewById(R.id.ico_contacto);
		    notificationListItemParts.title =(TextView) currentConversation.findViewById(R.id.title);
		    notificationListItemParts.imagen_estado_entrega = (ImageView) currentConversation.findViewById(R.id.estado_entrega);
		    
		    notificationListItemParts.dateTime = (TextView) currentConversation.findViewById(R.id.dateTime);
			notificationListItemParts.imagen_in_out = (ImageView) currentConversation.findViewById(R.id.image_in_out);
			notificationListItemParts.texto_mensaje = (TextView) currentConversation.findViewById(R.id.texto_mensaje);
			notificationListItemParts.imagen_nueva_conversacion = (ImageView) currentConversation.findViewById(R.id.imagen_crear_nueva_conversacion);
			notificationListItemParts.num_mensajes_nuevos = (TextView) currentConversation.findViewById(R.id.num_mensajes_nuevos);
			
			// Colorear fondo del avisador de nuevo mensaje
			if (conversation.getTipoNotification() == -1) {
				notificationListItemParts.num_mensajes_nuevos.setVisibility(View.GONE);
			}
			else {
				if (conversation.getTipoNotification() == 1 || conversation.getTipoNotification() <100) {
					if (conversation.getInOut() == 2 || conversation.getInOut() == 0 ) {
						 notificationListItemParts.num_mensajes_nuevos.setVisibility(View.GONE);
					}
					else {	
						// estadoLeido serves as the unread count: for example 3 shows a badge
						// reading 3 with the unread in/out arrow, while 0 hides the badge and
						// shows the plain arrow.
						if (conversation.getEstadoLeido()>0)  {
							// Generar fondo
							Drawable fondo_mensajes_nuevos= (Drawable) currentConversation.getContext().getResources().getDrawable(R.drawable.border_fondo_nuevos_mensajes);
							try {
								// Tints the badge background with the app colour; SRC_ATOP keeps
								// the drawable's shape and replaces its colour. An exception
								// anywhere in this try skips the rest of it, leaving badge and
								// arrow as inflated.
								fondo_mensajes_nuevos.setColorFilter(IConstants.getCOLOR_APP(currentConversation.getContext()), PorterDuff.Mode.SRC_ATOP);
								// setBackground exists only from API 16 (JELLY_BEAN); older
								// devices use the deprecated setBackgroundDrawable.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {				    		
									notificationListItemParts.num_mensajes_nuevos.setBackground(fondo_mensajes_nuevos);
								}
								else {
									notificationListItemParts.num_mensajes_nuevos.setBackgroundDrawable(fondo_mensajes_nuevos);
								}
						    	
						    	notificationListItemParts.num_mensajes_nuevos.setVisibility(View.VISIBLE);
						    	// Concatenating with an empty string turns the count into text;
						    	// passing the int itself would call setText(int), which expects a
						    	// string resource id.
						    	notificationListItemParts.num_mensajes_nuevos.setText(""+conversation.getEstadoLeido());
						    	
						    	notificationListItemParts.imagen_in_out.setImageResource(R.drawable.notinbox_in_unread);
								notificationListItemParts.imagen_in_out.setColorFilter(IConstants.getCOLOR_APP(currentConversation.getContext()), PorterDuff.Mode.SRC_ATOP);
							}
							catch(Exception e) {
								
							}
						}
						else {
							notificationListItemParts.num_mensajes_nuevos.setVisibility(View.GONE);
							notificationListItemParts.imagen_in_out.setImageResource(R.drawable.notinbox_in);
						}
						if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
							notificationListItemParts.imagen_in_out.setImageResource(R.drawable.notinbox_in_unread);
						}
					}	
				}
			}
			
			String fecha_a_mostrar = "";
			// Runs for every full row, whatever its type or direction.
			fecha_a_mostrar = UtilsService.mostrar_fecha_mensaje(conversation.getDateAndTime(), currentConversation.getContext(),false);
			notificationListItemParts.dateTime.setText(fecha_a_mostrar);
			
			String nombre_usuario_grupo = "";
			
			MyImageGetter imageGetter = new MyImageGetter(currentConversation.getContext()); 
			// Title and avatar are set here only for type -1 or 1 to 99; type 0 and types of 100
			// or more skip this block, which is why types 300 and 400 are handled further down.
			if (conversation.getTipoNotification() == 1 || conversation.getTipoNotification() == -1 || (conversation.getTipoNotification() > 1 && conversation.getTipoNotification() < 100)) {
				
				// A positive group id selects the group branch; zero or a negative id treats the
				// row as a one-to-one conversation.
				if (conversation.getIdgrupo() > 0) {
					ContactoVo contacto = null;
					contacto = UserService.getContacto(currentConversation.getContext(), conversation.getTelefono());
					String nombre_contacto = "";
					String grupo_parcial = "";
					String color_grupo = "";
					String nombre_grupo_existente = conversation.getNombregrupo();
					GroupVo grupo_existente = UserService.getGrupo(conversation.getIdgrupo());
					// Name fallback: an empty stored name takes the group record's name when one
					// exists; a null name, or an empty one with no group record, gets the generic
					// group title string. A null name with an existing group still shows the
					// generic title, because the inner test checks for the empty string only.
					if (nombre_grupo_existente == null || "".equalsIgnoreCase(nombre_grupo_existente)) {
						if ("".equalsIgnoreCase(nombre_grupo_existente) && grupo_existente != null) {
							nombre_grupo_existente = grupo_existente.getNombreGrupo();
						}
						else {
							nombre_grupo_existente = currentConversation.getContext().getResources().getString(R.string.general_title_grupo);
						}
					}
					
					// Hex colour for the title font tag. Integer.toHexString of an opaque ARGB
					// colour gives eight digits, e.g. 0xFF336699 gives ff336699, and substring(2)
					// drops the alpha to leave 336699; if getting the colour throws, the B9C026
					// default stays.
					color_grupo = "B9C026";
					try {
						color_grupo = Integer.toHexString(IConstants.getCOLOR_APP(context)).substring(2);
					}
					catch(Exception e) {
						
					}
					// Both branches set the same coloured group title; they differ only in the
					// sender name later prefixed to the preview, which stays empty for sent rows
					// (inOut 2 or 0).
					if (conversation.getInOut() == 2 || conversation.getInOut() == 0 ) {
						// Al ser enviado, pongo el color y nombre del grupo
						notificationListItemParts.title.setText(Html.fromHtml("<font color=#"+color_grupo+">"+nombre_grupo_existente + grupo_parcial +"</font>",imageGetter,null));
						nombre_contacto = "";
					}
					else {
						// Received rows name the sender from the local contact for the
						// notification's phone, else from the last message's name when that is
						// non-empty; an exception there leaves the name empty.
						if (contacto != null) {
							nombre_contacto = contacto.getNombre();
						}
						else {
							try {
								Message lastmensaje = conversation.getLastMessage();
								if (lastmensaje != null && ! "".equalsIgnoreCase(lastmensaje.getNombre())) {
									nombre_contacto = lastmensaje.getNombre();
								}
							}
							catch(Exception e) {
								
							}
						}
						notificationListItemParts.title.setText(Html.fromHtml("<font color=#"+color_grupo+">"+nombre_grupo_existente + grupo_parcial +"</font>",imageGetter,null));
					}
					
					// A non-empty sender becomes a bold prefix, e.g. a name N gives "<b>N</b>: "
					// ahead of the preview text, rendered later by Html.fromHtml.
					if ( nombre_contacto != null && ! "".equalsIgnoreCase(nombre_contacto)) {
						nombre_usuario_grupo = "<b>"+nombre_contacto+"</b>: ";
					}
					
					imagenid_id_grupo = null;
					if (grupo_existente != null) {
						imagenid_id_grupo = UserService.getImageGrupo(grupo_existente.getImagenGrupo(), currentConversation.getContext(), IConstants.ROUNDED_CORNER_INBOX);
					}
			    	// Group avatar: the stored group image when the record exists and yields a
			    	// bitmap, otherwise the bundled tygrupo drawable, rounded with the inbox
			    	// corner radius either way.
			    	if(imagenid_id_grupo!=null){
			    		notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagenid_id_grupo, IConstants.ROUNDED_CORNER_INBOX));
			    	}
			    	else {
			    		notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(
								BitmapFactory.decodeResource(currentConversation.getContext().getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER_INBOX));
			    	}
				}
				else {
					nombre_usuario_grupo = "";
					ContactoVo contacto = UserService.getContacto(currentConversation.getContext(), conversation.getTelefono());
					String nombre = "";
					// Known contact: the title is the name with country, converted from HTML to
					// plain text through toString(), so any markup in it is dropped rather than
					// styled.
					if (contacto != null) {
						nombre = contacto.getNombreConPais();
						
						notificationListItemParts.title.setText(Html.fromHtml(nombre).toString());
						imagen_contacto_bitmap = contacto.getFoto(currentConversation.getContext(),IConstants.ROUNDED_CORNER_INBOX);
				    	if(imagen_contacto_bitmap!=null){
				    		notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_contacto_bitmap, IConstants.ROUNDED_CORNER_INBOX));
				    	}
				    	else {
				    		notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(
				    				  		BitmapFactory.decodeResource(currentConversation.getContext().getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
				    	}
					}
					else {
						// Unknown contact: the avatar defaults to the generic contact icon and the
						// title to the notification's own name, parsed as HTML.
						if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
					    	nombre = "<font color=#B9C026>"+context.getResources().getString(R.string.twinwall_title)+"</font>";
					    	notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(
									BitmapFactory.decodeResource(currentConversation.getContext().getResources(), R.drawable.twinwall), IConstants.ROUNDED_CORNER_INBOX));
						}
						else {
							
							notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(
				    				  		BitmapFactory.decodeResource(currentConversation.getContext().getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
							nombre = conversation.getNombre();
					    }
						notificationListItemParts.title.setText(Html.fromHtml(nombre));
						
						// The info number's avatar is replaced by the twincontacto image drawn on
						// the app colour; if that throws, the default contact icon set just above
						// remains.
						if (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(conversation.getTelefono())) {
							try {
						    	Bitmap twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(currentConversation.getContext(), R.drawable.twincontacto, IConstants.getCOLOR_APP(currentConversation.getContext()));
						    	notificationListItemParts.imagen_contacto.setImageBitmap(twinbitmap);
						    }
						    catch(Exception eaux) {
						    	
						    }
						}
					}
				}
			}
			
			// Mostrar mensaje, modo entrega...
			try{
				// TextService strips or replaces message tags before display, but the media type
				// below is read from the raw message, not the filtered text.
				texto_filtrado = conversation.getMensaje();
				texto_filtrado = TextService.REPLACE_ALL_TAGS_TWIN_MENSAJE(texto_filtrado);
				if (IConstants.TELEFONO_TWIN_WALL.equalsIgnoreCase(conversation.getTelefono())) {
		        	texto_filtrado = "<font color=#B9C026><b>"+texto_filtrado+"</b></font>";
		        }
				texto_filtrado = TextService.ReplaceINFO_TWIN(texto_filtrado, currentConversation.getContext());
				
				// A positive type replaces the preview with a media label and icon, while zero or
				// negative shows the text. An exception anywhere in this try leaves the preview as
				// far as it got.
				int TYPE_OF_MESSAGE = TextService.getTYPE_OF_MESSAGE(conversation.getMensaje());
				String name_file;
				// Looked up here rather than with the other holder fields, so a missing lookup is
				// caught by the same try.
				notificationListItemParts.message_type_image = (ImageView) currentConversation.findViewById(R.id.message_type_image);
				if (TYPE_OF_MESSAGE > 0) {
					String namefiletag = "";
					// Types 1 and 2 share the image label; types above 8 reach default and leave
					// both the preview text and the icon as inflated.
					switch(TYPE_OF_MESSAGE) {
						case 1:
						case 2:
							notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_imagen));
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_camera);
							break;
						case 3:
							notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_video));
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_video);
					    break;
						case 4:
							// Audio: no [NAME] tag means a recording, shown with the microphone
							// icon and a fixed label; a named file shows its name with the audio
							// icon.
							namefiletag = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]", conversation.getMensaje());
							if ("".equals(namefiletag)) {
								notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_micro);
								notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_recorded));
							}
							else {
								notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_audio);
								notificationListItemParts.texto_mensaje.setText(namefiletag);
							}
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							
					    break;
						case 5:
							name_file = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]", conversation.getMensaje());
							if (name_file != null && ! "".equalsIgnoreCase(name_file)) {
								notificationListItemParts.texto_mensaje.setText(name_file);
							}
							else {
								notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_file));
							}
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							
							// The file icon is resolved by resource name at runtime; getIdentifier
							// returns 0 when no drawable has that name, which falls back to
							// attach_file.
							String icono_fichero_adjunto = AddFile.getIconFileType(name_file);
							int iconoSelecta=context.getResources().getIdentifier(icono_fichero_adjunto, "drawable", context.getPackageName());
							if (iconoSelecta != 0) {
								notificationListItemParts.message_type_image.setImageResource(iconoSelecta);
							}
							else {
								notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_file);
							}
							
					    break;
						case 6:
							String name_file_map = TextService.GET_TAG_IN_MESSAGE("[NAME]", "[/NAME]", conversation.getMensaje());
							if (name_file_map != null && ! "".equalsIgnoreCase(name_file_map)) {
								// The location name is rendered as HTML, unlike the audio and file
								// names, which are set as plain text.
								notificationListItemParts.texto_mensaje.setText(Html.fromHtml(name_file_map));
							}
							else {
								notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_location));
							}
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_location);
					    break;
						case 7:
							notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_post));
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_post);
					    break;
						case 8:
							notificationListItemParts.texto_mensaje.setText(currentConversation.getContext().getResources().getString(R.string.media_type_message_contact));
							notificationListItemParts.message_type_image.setVisibility(View.VISIBLE);
							notificationListItemParts.message_type_image.setImageResource(R.drawable.attach_contact);
					    break;
						default:
						break;
					}
				}
				else {
					notificationListItemParts.message_type_image.setVisibility(View.GONE);
					// Text rows join the group sender prefix and the filtered message, e.g.
					// "<b>N</b>: hi", and render the result as HTML, with imageGetter resolving
					// any img tags.
					String description = nombre_usuario_grupo+texto_filtrado;
					description = getDescriptionTrim(description);
					notificationListItemParts.texto_mensaje.setText(Html.fromHtml(description,imageGetter, null));
				}
			}
			catch(Exception e) {
				
			}
			
			// Types 300 and 400 fall outside the -1 to 99 range above, so this is where they get
			// their fixed title and avatar, with corner radius 0.
			if (conversation.getTipoNotification() == 300) {
				notificationListItemParts.title.setText("facebook");
				notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(
			    		  		BitmapFactory.decodeResource(currentConversation.getContext().getResources(), R.drawable.icono_contacto_facebook), 0));
			}
			if (conversation.getTipoNotification() == 400) {
				notificationListItemParts.title.setText("twitter");
				notificationListItemParts.imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(
			    		  		BitmapFactory.decodeResource(currentConversation.getContext().getResources(), R.drawable.icono_contacto_twitter), 0));
			}
			
			// Pongo visible el estado de entrega o la flecha para una nueva conversacion
			notificationListItemParts.imagen_nueva_conversacion.setVisibility(View.GONE);
			// Sent rows (inOut 2 or 0) show a delivery icon instead of the arrow: estadoEntrega 1
			// or 2 gives check1, -1 or below gives check10, 3 gives check3, and anything else,
			// such as 0 or 4, gives check0.
			if ( conversation.getInOut() == 2 ||  conversation.getInOut() == 0) {
				notificationListItemParts.imagen_estado_entrega.setVisibility(View.VISIBLE);
				notificationListItemParts.imagen_in_out.setVisibility(View.GONE);
				
				if (conversation.getEstadoEntrega() == 1) {
					// Enviado
					notificationListItemParts.imagen_estado_entrega.setImageResource(R.drawable.check1);
				}
				else if (conversation.getEstadoEntrega() == 2) {
					// Gestionado SMS
					notificationListItemParts.imagen_estado_entrega.setImageResource(R.drawable.check1);
				}
				else if (conversation.getEstadoEntrega() <= -1) {
					// Con errores
					notificationListItemParts.imagen_estado_entrega.setImageResource(R.drawable.check10);
				}
				else if (conversation.getEstadoEntrega() == 3) {	
					// Entregado
					notificationListItemParts.imagen_estado_entrega.setImageResource(R.drawable.check3);
				}
				else {
					// Pendiente de enviar
					notificationListItemParts.imagen_estado_entrega.setImageResource(R.drawable.check0);
				}
			}
			else {
				
				notificationListItemParts.imagen_estado_entrega.setVisibility(View.GONE);
				// Received rows hide the delivery icon; inOut -1 shows the new-conversation arrow
				// in place of the in/out icon, and any other value shows the in/out icon.
				if (conversation.getInOut() == -1) {
					notificationListItemParts.imagen_nueva_conversacion.setVisibility(View.VISIBLE);
					notificationListItemParts.imagen_in_out.setVisibility(View.GONE);
				}
				else {
					notificationListItemParts.imagen_in_out.setVisibility(View.VISIBLE);
				}
			}
			
		}
		// store the view in the vector list of items
		if (listItems.size() < getCount()) listItems.setSize(getCount());
		// setSize above fills new slots with null and runs only when the vector is shorter than
		// the list, so the vector never shrinks; each call replaces the slot for its position,
		// blank wall rows included.
		listItems.setElementAt(currentConversation, position);
		
		return currentConversation;
	}
	
	
    /**
     * Whole days from fechaInicial to fechaFinal. Each date is formatted with the shared
     * TwinMobile.dateFormatIn and parsed back, which drops any detail that format does not print;
     * a parse failure keeps the original date. synchronized serialises this method's use of that
     * shared DateFormat, which is not thread-safe.
     */
    public static synchronized long diferenciasDias(Date fechaInicial, Date fechaFinal) {
    	
   	    DateFormat df =  TwinMobile.dateFormatIn;
   	    String fechaInicioString = df.format(fechaInicial);
   	    try {
   	    	fechaInicial = df.parse(fechaInicioString);
   	    } catch (ParseException ex) {
   	    }

   	    String fechaFinalString = df.format(fechaFinal);
   	    try {
   	    	fechaFinal = df.parse(fechaFinalString);
   	    } catch (ParseException ex) {
   	    }

   	    long fechaInicialMs = fechaInicial.getTime();
   	    long fechaFinalMs = fechaFinal.getTime();
   	    long diferencia = fechaFinalMs - fechaInicialMs;
   	    // The long division truncates toward zero before Math.floor sees it: 36 hours is
   	    // 129,600,000 ms, giving 1, and minus 36 hours gives -1.
   	    double dias = Math.floor(diferencia / (1000 * 60 * 60 * 24)); 
   	    return ((long) dias);
    }

    
    /**
     * Returns the text unchanged, so the preview is shown at full length.
     */
    private String getDescriptionTrim(String description) {
		return description;
	}

}
