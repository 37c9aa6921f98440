/*
 * Lists contacts for the wall feature in one of two modes, chosen by the "idmensaje" extra:
 * without a valid message id it lets the user turn each stored contact on or off, and with one it
 * shows, read-only, the contacts recorded in that message's text. The list, adapter, list view,
 * status label, context and mode live in static fields so that the static adapter and the status
 * counter can reach them. onCreate fills the static fields and copies them into instance fields,
 * and onResume copies them back. In configuration mode a row tap writes the new status to the
 * database, updates the in-memory contact, recounts, broadcasts an update and redraws the list.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.inbox.Message;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.util.ArrayList;

public class SelectContactsTwinwall extends Activity {
			
	/**
	 * These static fields are shared by every instance, the adapter and
	 * actualiza_estado_contactos, so whichever instance ran onCreate or onResume last decides what
	 * they point at.
	 */
	private static TextView estado_configuracion;
	static miAdapterAgenda mAdapter;
	static Context mycontext; 	
	static ArrayList<ContactoVo> contactos_twinwall;
	private static ListView listview;
	
	// Valores de esta instancia, restaurados en los campos estaticos en onResume
	private TextView miEstado;
	/**
	 * Per-instance snapshot of the static fields, taken at the end of onCreate and restored in
	 * onResume.
	 */
	private miAdapterAgenda miAdapter;
	private ArrayList<ContactoVo> misContactos;
	private ListView miListview;
	private int miModo;
	
	// 0 = configurar contactos, 1 = ver contactos de un mensaje publicado
	private static int FLAG_MODE = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());		
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.agenda_twinwall);
				
		//CONTEXTO DE LA APLICACION
		mycontext = getApplicationContext();	
		
		Typeface ttf_title = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/HelveticaNeue.ttf"
                );
		
		//TITLE
		TextView title_activity = (TextView) findViewById(R.id.title_activity);
		title_activity.setTypeface(ttf_title);
		title_activity.setText(Html.fromHtml( getResources().getString(R.string.twinwall_title_pantalla_configuracion) ));
		
		//ICONO PANTALLA
		ImageView icon_activity = (ImageView) findViewById(R.id.icono_twinwall);	
		Bitmap icontwinwall = UtilsService.getImageWithCOLOR_BACKGROUND( mycontext , R.drawable.twinwall , IConstants.getCOLOR_APP(mycontext));
		icon_activity.setImageBitmap( icontwinwall );
		
		// Assigned before either branch because both modes write their status text into this
		// label.
		estado_configuracion = (TextView) findViewById(R.id.info_estado_configuracion);	
		
		//COGER PARAMETRO DE SI ES UN MENSAJE
		Long idmensaje = 0L;
		// A missing extra or a non-numeric "idmensaje" leaves idmensaje at 0 and selects
		// configuration mode; for example "abc" fails Long.valueOf silently and gives mode 0,
		// while "42" gives mode 1.
		Bundle b = getIntent().getExtras();
		String s_idmensaje = "";
		if(b!=null){
			  s_idmensaje =b.getString("idmensaje");
		}
		
		if( s_idmensaje !=null && !"".equalsIgnoreCase(s_idmensaje)){
			try{
				idmensaje = Long.valueOf(s_idmensaje);
			}catch(Exception e){}
		}
		
		if(idmensaje==0){
			FLAG_MODE = 0;
			
			TwinDB twindb = new TwinDB(mycontext);
			contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(getApplicationContext()));
			if(contactos_twinwall.size() > 0){
				// The adapter is created and attached only when there is at least one contact, so
				// an empty list leaves the list view with no adapter.
				mAdapter = new miAdapterAgenda(getApplicationContext());
			  
				listview = (ListView) findViewById(R.id.listContactos);
				listview.setAdapter(mAdapter);
			}
			
			//SI NO HAY CONTACTOS
			if(contactos_twinwall==null || ((contactos_twinwall!=null)&&(contactos_twinwall.size()==0)) ){
				// Empty state: shows the empty-contacts panel and hides both the status counter
				// and the info text.
				LinearLayout emptyContactos = (LinearLayout) findViewById(R.id.emptyContactos);
				emptyContactos.setVisibility(View.VISIBLE);
				
				TextView info_estado_configuracion = (TextView) findViewById(R.id.info_estado_configuracion);				
				info_estado_configuracion.setVisibility(View.GONE);
				
				//QUITAMOS TEXTO DE INFORMACION
				TextView twinwall_info_pantalla_configurar = (TextView) findViewById(R.id.twinwall_info_pantalla_configurar);
				twinwall_info_pantalla_configurar.setVisibility(View.GONE);
			}
			
			// Runs after the list is loaded because it counts available and unavailable contacts
			// from contactos_twinwall.
			actualiza_estado_contactos();
			
			TextView twinwall_info_pantalla_configurar = (TextView) findViewById(R.id.twinwall_info_pantalla_configurar);
			
			String telefono_user = "";
			Bundle bextra = getIntent().getExtras();
			if(bextra!=null){
				telefono_user =bextra.getString("telefono_user");
			}
			boolean is_telefono_user = false;
			if(telefono_user!=null && !"".equalsIgnoreCase(telefono_user)){
				ContactoVo contacto = twindb.recuperaContacto(telefono_user);
				if(contacto!=null){					
					is_telefono_user = true;
					
					//is_contacto_seleccionado
					if(contacto.getIsEnabledToTwinWall()>-1){
						twinwall_info_pantalla_configurar.setText(Html.fromHtml( "<b>"+contacto.getNombre() + "</b> " + getResources().getString(R.string.twinwall_usuario_actualmente_disponible)));
					}else{
						twinwall_info_pantalla_configurar.setText(Html.fromHtml( "<b>" + contacto.getNombre() + "</b> "  + getResources().getString(R.string.twinwall_usuario_actualmente_no_disponible)));
					}
				}
			}
			
			if(!is_telefono_user)twinwall_info_pantalla_configurar.setText(Html.fromHtml( getResources().getString(R.string.twinwall_info_pantalla_configurar) ));			
			
		}else{
			// Mode 1 makes rows read-only, because getView attaches click listeners only when
			// FLAG_MODE is 0.
			FLAG_MODE = 1;
			
			//QUITAMOS TEXTO DE INFORMACION
			TextView twinwall_info_pantalla_configurar = (TextView) findViewById(R.id.twinwall_info_pantalla_configurar);
			twinwall_info_pantalla_configurar.setVisibility(View.GONE);
			
			//QUITAR TITULO
			TextView title_activity_mensaje = (TextView) findViewById(R.id.title_activity);
			title_activity_mensaje.setVisibility(View.GONE);
			
			//SACAR MENSAJE DE CONVERSACION
			TwinDB twindb = new TwinDB(mycontext);
			Message mensajevo = twindb.recuperaMensajeByIdmensaje(idmensaje);
			
			//METER EN EL ARRAY CONTACTOS_TWINWALL EL RESTO DE DETALLE...
			int numero_usuarios_en_mensaje_twinwall = 0;
			
			if(mensajevo!=null){
				
				// Any exception from parsing or lookup below is swallowed here, which can leave
				// the status label without the text set in this branch.
				try{
				String mensaje = mensajevo.getTexto();
				int pos1 = 0;
				int pos2 = 0;
				
				if(mensaje!=null && mensaje.indexOf("[CONTACTS]")>-1){
				
					//ID CONFIG
					pos1 = mensaje.indexOf("[CONTACTS]");
					pos2 = mensaje.indexOf("[/CONTACTS]");				
					String resultado = mensaje.substring( pos1 + ("[CONTACTS]").length(), pos2 );
					
					//RECUPERAR CONTACTOS ID CONFIG -->  9456_8457_875
					if(resultado!=null && !"".equalsIgnoreCase(resultado)){
						String s[] = resultado.split("_");
						if(s!=null){
							contactos_twinwall = new ArrayList<ContactoVo>();
							for(int n=0;n<s.length;n++){
								// A non-numeric id segment throws and abandons the rest of the
								// loop; ids with no stored contact are skipped and not counted.
								ContactoVo contacto = twindb.recuperaContactoByIduser( new Integer(s[n]) );
								if(contacto!=null){
									contactos_twinwall.add(contacto);
									numero_usuarios_en_mensaje_twinwall++;
								}
							}
						}
					}					
				}		
				
				//MOSTRAR INFO
				if(numero_usuarios_en_mensaje_twinwall>0){
					// Status text embeds the number of contacts that were actually resolved, not
					// the number of ids in the message.
					estado_configuracion.setText(Html.fromHtml( "<b>" + getResources().getString(R.string.twinwall_has_publicado_con_n_usuarios) + " " + numero_usuarios_en_mensaje_twinwall + " " +
							getResources().getString(R.string.twinwall_info_usuarios_disponibles_2) + "</b>" ));
					
					//LISTA DE CONTACTOS...
					if(contactos_twinwall.size() > 0){ 
						mAdapter = new miAdapterAgenda(getApplicationContext());
						  
						listview = (ListView) findViewById(R.id.listContactos);
						listview.setAdapter(mAdapter);
					}
				}else{
					// Shown when the message listed no contacts or none of its ids resolved.
					estado_configuracion.setText(Html.fromHtml( getResources().getString(R.string.twinwall_has_publicado) ));
				}
				
				}catch(Exception e){}
			}else{
				//ERROR PORQUE NO HAY REGISTRO EN BBDD
				estado_configuracion.setText(Html.fromHtml( getResources().getString(R.string.twinwall_has_publicado) ));
			}
		}
		
		// Snapshot of the static state this instance just built, so onResume can put it back after
		// another instance has overwritten it.
		miEstado = estado_configuracion;
		miAdapter = mAdapter;
		misContactos = contactos_twinwall;
		miListview = listview;
		miModo = FLAG_MODE;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores this instance's own list, adapter, label and mode into the shared statics
		// before the list is redrawn.
		estado_configuracion = miEstado;
		mAdapter = miAdapter;
		contactos_twinwall = misContactos;
		listview = miListview;
		FLAG_MODE = miModo;
		if(mAdapter!=null) mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Counts any status above -1 (such as 0) as available and -1 or lower as unavailable; with
	 * statuses 0, 0 and -1 the label reads "2 … / 1 …". A null list or label throws into the empty
	 * catch, so the label is simply left unchanged.
	 */
	static void actualiza_estado_contactos(){
		try{
			int num_disponibles = 0;
			int num_no_disponibles = 0;
			
			for(int i=0; i<contactos_twinwall.size();i++){			
				if(contactos_twinwall.get(i).getIsEnabledToTwinWall()>-1){
					num_disponibles++;
				}else{
					num_no_disponibles++;
				}
			}
			
			String estado = num_disponibles +  " " + mycontext.getResources().getString(R.string.twinwall_contactos_disponibles) 
					+ "  /  " + num_no_disponibles + " " + mycontext.getResources().getString(R.string.twinwall_contactos_no_disponibles);
						
			estado_configuracion.setText(Html.fromHtml( "<b>" + estado + "</b>" ));
		
		}catch(Exception e){}
		
	}
	
    /**
     * Reads the static contactos_twinwall and FLAG_MODE directly, so it always shows whatever list
     * and mode the statics currently hold.
     */
    static class miAdapterAgenda extends BaseAdapter {
    	 private LayoutInflater mInflater; 
    	    
    	 public miAdapterAgenda(Context context) { 
    	  mInflater = LayoutInflater.from(context); 
    	 }
    	    
    	
    	 public int getCount() { 
    	  return contactos_twinwall.size();	  
    	 } 
    	    
    	 /**
    	  * Returns the position itself rather than the contact; callers must index
    	  * contactos_twinwall.
    	  */
    	 public Object getItem(int position) { 
    	  return position; 
    	 } 
    	    
    	 public long getItemId(int position) { 
    	  return position; 
    	 } 
    	    
    	 public View getView(final int position, View convertView, ViewGroup parent) { 
    	  // A fresh row is inflated on every call and convertView is never reused.
    	  View view = mInflater.inflate(R.layout.agenda_twinwall_list, null);
    	    
    	  TextView nombre_contacto = (TextView) view.findViewById(R.id.nombre_contacto);
    	  TextView telefono_contacto = (TextView) view.findViewById(R.id.telefono_contacto);
    	  ImageView imagen_contacto_is_enabled = (ImageView) view.findViewById(R.id.imagen_contacto_is_enabled);

    	  final ContactoVo contacto = contactos_twinwall.get(position);
    	  
    	  nombre_contacto.setText(contacto.getNombreConPais());
    	  telefono_contacto.setText("Disponible");
    	  
    	  //is_contacto_seleccionado
    	  final boolean is_contacto_seleccionado;
    	  String estado_disponible;
    	  // Only a status of exactly 0 marks the row as selected and "Disponible", while
    	  // actualiza_estado_contactos treats any status above -1 as available.
    	  if(contacto.getIsEnabledToTwinWall()==0){
    		  is_contacto_seleccionado = true;
    		  estado_disponible = "Disponible";
    	  }else{
    		  is_contacto_seleccionado = false;
    		  estado_disponible = "No disponible";    		  
    	  }
    	  
    	  telefono_contacto.setText(estado_disponible);    	  
    	  

		  // Tapping toggles the status: a selected contact is set to -1, anything else is set to
		  // 0. The database is written first, then the in-memory contact, so the recount and the
		  // redrawn row agree with the stored value.
		  if(FLAG_MODE==0){view.setOnClickListener(new View.OnClickListener() {
    	    	public void onClick(View arg0) {
    	    		TwinDB twindb = new TwinDB(mycontext);
    	    		    	    		
    	    		// This flag was captured when the row was bound; the notifyDataSetChanged call
    	    		// at the end rebinds the row, so the next tap sees the new state.
    	    		if(is_contacto_seleccionado){
    	    			twindb.updateSTATUS_CONTACTO_TWINWALL( contactos_twinwall.get(position).getTelefono(), -1 );
    	    			contactos_twinwall.get(position).setIsEnabledToTwinWall(-1);
    	    			    	    			
    	    			actualiza_estado_contactos();
    	    			
    	    			//UPDATE -->
    	    			Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
    	    			// Broadcasts the "com.twinmobile.UPDATE_CONVERSATION" action so receivers
    	    			// can refresh after the change.
    	    			mycontext.sendBroadcast(intent_update_conversation);
    	    		    
    	    		}else{
    	    			twindb.updateSTATUS_CONTACTO_TWINWALL( contactos_twinwall.get(position).getTelefono(), 0 );
    	    			contactos_twinwall.get(position).setIsEnabledToTwinWall(0);
    	    			
    	    			actualiza_estado_contactos();
    	    			
    	    			//UPDATE -->
    	    			Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
    	    			mycontext.sendBroadcast(intent_update_conversation);
    	    		}
    	    		
	    			try{
    	    		 // Refreshes the wall contact count held by TwinMobileChat; any failure there
    	    		 // is ignored so the list still redraws.
    	    		 TwinMobileChat.actualiza_num_contactos_twinwall();
	    			}catch(Exception e){}
    	    		 
    	    		// Rebinds every row so the on/off icon and the "Disponible" text reflect the
    	    		// new status.
    	    		mAdapter.notifyDataSetChanged();
    	    		
    	            
    	    	}
    	    });}
    	  
    	  
    	  
    	  ImageView img_contacto = (ImageView) view.findViewById(R.id.ico_contacto);	  
    	  
    	  //Foto Contactos
    	  Bitmap mIcon = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.icono_contacto);    	  
		  mIcon = UserService.getRoundedCornerBitmap(mIcon, 0);
    	  img_contacto.setImageBitmap(mIcon);

    	  if(contacto.getFoto( view.getContext() , IConstants.ROUNDED_CORNER ) != null){    		  
    		  Bitmap mIcon2 = contacto.getFoto( view.getContext() , IConstants.ROUNDED_CORNER );
    		  mIcon2 = UserService.getRoundedCornerBitmap(mIcon2 , IConstants.ROUNDED_CORNER );
    		  img_contacto.setImageBitmap(mIcon2);
    	  }    	 
    	  
    	  //is_contacto_seleccionado
    	  if(is_contacto_seleccionado){
    		  try{
	    		  PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
		    	  
	    		  // An enabled contact gets the "on" icon tinted with the app colour using
	    		  // SRC_ATOP, so only the icon's visible pixels take the colour; the "off" icon is
	    		  // left untinted.
	    		  imagen_contacto_is_enabled.setImageResource(R.drawable.twinwall_contact_on);
		    	      
		    	  int COLOR_APP = IConstants.getCOLOR_APP(view.getContext());
		    	  
		    	  imagen_contacto_is_enabled.setColorFilter(COLOR_APP, mMode);
    		  }catch(Exception e){}
	    	  
    	  }else{    		  
    		  imagen_contacto_is_enabled.setImageResource(R.drawable.twinwall_contact_off);
    	  }
    	    
    	    
    	  return view; 
    	 }
    	    
    	 
    	
	}
	
}
