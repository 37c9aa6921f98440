/*
 * Lists the user's contacts stored in the local TwinDB and lets the user pick one to send as a
 * contact message. onCreate reads the "mode" extra into FLAG_MODE and loads the contacts into a
 * static list that the adapter reads directly. It then shows either the list or an empty-state
 * layer. Tapping a row builds a message whose text holds the contact's name, country and phone
 * inside tags. In mode 1 that message becomes the only item in IConstants.FICHEROS_MULTIMEDIA and
 * is passed to AddFile.RESPONDER_CONVERSACION; in any other mode it is appended to that list. The
 * screen is then closed through dummyactivity.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

import java.util.ArrayList;

public class SelectContactTosend extends Activity {
	
	/**
	 * Set from the "mode" extra. It is reset on each launch, so a missing or non-numeric extra
	 * gives 0. A value of 1 means replying to a conversation.
	 */
	static int FLAG_MODE=0;
	/**
	 * Application context kept statically so that the static adapter and the status method can
	 * read resources.
	 */
	static Context mycontext;
	
	private static TextView estado_configuracion;
	
	/**
	 * Contacts shown by the list, replaced in each onCreate; getCount and getView index straight
	 * into it.
	 */
	private static ArrayList<ContactoVo> contactos_twinwall;
	private static ListView listview;
	private static miAdapterAgenda mAdapter;
	/**
	 * Refers to the running instance only between onResume and onPause, so a row tap closes the
	 * screen only while it is in the foreground.
	 */
	public static SelectContactTosend dummyactivity;
	
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Configura idioma del dispositivo
  		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.agenda_twinwall);
        mycontext = getApplicationContext();
        
		Typeface ttf_title = Typeface.createFromAsset(getApplicationContext()
				.getAssets(), "fonts/HelveticaNeue.ttf");
        TextView title_activity = (TextView)findViewById(R.id.title_activity);
		title_activity.setTypeface(ttf_title);
		title_activity.setText(Html.fromHtml(getResources().getString(R.string.media_sendcontact_title)));
		ImageView icon_activity = (ImageView)findViewById(R.id.icono_twinwall);
		icon_activity.setImageBitmap(BitmapFactory.decodeResource(mycontext.getResources(), R.drawable.attach_contact));
		
		estado_configuracion = (TextView)findViewById(R.id.info_estado_configuracion);
		
		// si se trata de la responder conversacion, se controla el mode para salir directamente al chat
		Bundle b = this.getIntent().getExtras();
    	String s_idmensaje = "";
    	// Reset before reading the extra so that a value from an earlier launch does not remain.
    	FLAG_MODE = 0;
		if (b != null) {
			s_idmensaje = b.getString("mode");	    		    		    	
    	}
    	if (s_idmensaje!=null && !"".equalsIgnoreCase(s_idmensaje)){
    		try {
    			FLAG_MODE = Integer.valueOf(s_idmensaje);
    		}catch (Exception exx){
    		}
    	}
        
        TwinDB twindb = new TwinDB(mycontext);
        // The adapter is only created when there are contacts; otherwise the list view keeps no
        // adapter and the empty-state layer is shown.
        contactos_twinwall = twindb.recuperarTodosContactosTWIN_WALL(IConstants.getCurrentTelefono(getApplicationContext()));
        if (contactos_twinwall.size()>0){
            //AGENDA MODERNA
    		mAdapter = new miAdapterAgenda(getApplicationContext());
    		listview = (ListView)findViewById(R.id.listContactos);
    		listview.setAdapter(mAdapter);
        }
                    		
		//Si la agenda esta vacia mostramos capa correspondiente
		if (contactos_twinwall==null || (contactos_twinwall!=null && contactos_twinwall.size() == 0)){
			LinearLayout emptyContactos = (LinearLayout) findViewById(R.id.emptyContactos);
			emptyContactos.setVisibility(View.VISIBLE);
            TextView info_estado_configuracion = (TextView)findViewById(R.id.info_estado_configuracion);
            info_estado_configuracion.setVisibility(View.GONE);
            TextView twinwall_info_pantalla_configurar = (TextView)findViewById(R.id.twinwall_info_pantalla_configurar);
            twinwall_info_pantalla_configurar.setVisibility(View.GONE);
		}
		
		//Actualizamos estado de los contactos TWIN WALL
		actualiza_estado_contactos();
		TextView twinwall_info_pantalla_configurar = (TextView)findViewById(R.id.twinwall_info_pantalla_configurar);
		// The configuration hint is hidden whether or not there are contacts.
		twinwall_info_pantalla_configurar.setVisibility(View.GONE);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	dummyactivity = this;
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	dummyactivity = null;
    }

    
     private static void actualiza_estado_contactos() {
    	 try {
	         		
    		 		int num_disponibles = 0;
    		 		
    		 		// Counts every entry, so the count equals the list size; for example, 5
    		 		// contacts give "5 " plus the available-contacts text in bold. Any exception
    		 		// leaves the status text unchanged.
    		 		for (int i=0 ; i<contactos_twinwall.size(); i++) {
						num_disponibles++;
    		 		}
	         		
    		 		String estado = num_disponibles+" "+mycontext.getResources().getString(R.string.media_sendcontact_contacts_available);
	         		estado_configuracion.setText(Html.fromHtml("<b>"+estado+"</b>"));
    		 	
	         	} catch (Exception e){
	         	}
	}
	


     static class miAdapterAgenda extends BaseAdapter {
			
			private LayoutInflater mInflater;
			
			public miAdapterAgenda(Context context) {
	            mInflater = LayoutInflater.from(context);
	        }
			
			public View getView(final int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            if (v == null) {
	            	v = mInflater.inflate(R.layout.agenda_twinwall_list, null); 
	            } 
	            
	            //Configuramos los valores de la vista
	            TextView nombre_contacto = (TextView) v.findViewById(R.id.nombre_contacto);
	        	TextView telefono_contacto = (TextView) v.findViewById(R.id.telefono_contacto);
	        	final ImageView imagen_contacto_is_enabled = (ImageView)v.findViewById(R.id.imagen_contacto_is_enabled);
	        	
	        	// Reads the contact straight from the static list, so the list must not change
	        	// while it is on screen.
	        	final ContactoVo contacto = contactos_twinwall.get(position);
	        	
	        	nombre_contacto.setText(contacto.getNombreConPais());
	        	String estado_disponible = mycontext.getResources().getString(R.string.twinwall_contactos_disponibles);
            	telefono_contacto.setText(estado_disponible);
            	
            	// The listener is replaced on each bind and captures this row's contact; the whole
            	// row, not just the icon, starts the send.
            	v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
								if (contacto!=null){
									com.norlanex.inbox.Message nuevo_mensaje = new com.norlanex.inbox.Message();
									// Contact fields are concatenated into the tags unescaped, so
									// the receiver gets the name, country and phone exactly as
									// they are stored.
									nuevo_mensaje.setTexto("[TYPE]8[/TYPE][CONTACT]<nombre>"+contacto.getNombre()+"</nombre><pais>"+contacto.getPais()+"</pais><telefono>"+contacto.getTelefono()+"</telefono>[/CONTACT]");
									if (FLAG_MODE==1){
										// Mode 1 starts a fresh list so that the reply carries
										// only this contact.
										IConstants.FICHEROS_MULTIMEDIA = new ArrayList<>();
										IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
										AddFile.RESPONDER_CONVERSACION(mycontext,IConstants.FICHEROS_MULTIMEDIA);
									} else {
										// Appends to the existing list; that list must already
										// exist, because this path does not create it.
										IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
									}
									if (dummyactivity!=null) dummyactivity.finish();
									
								}
	            		}
				});
            	
            	//IMAGEN DEL CONTACTO
            	ImageView img_contacto = (ImageView)v.findViewById(R.id.ico_contacto);
            	// Default icon first, so a recycled row never shows another contact's photo; it is
            	// replaced when getFoto returns a bitmap.
            	img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(v.getContext().getResources(), R.drawable.icono_contacto), 0));
            	if (contacto.getFoto(v.getContext(), IConstants.ROUNDED_CORNER)!=null){
            		img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(contacto.getFoto(v.getContext(), IConstants.ROUNDED_CORNER), IConstants.ROUNDED_CORNER));
            	}
            	imagen_contacto_is_enabled.setImageResource(R.drawable.mymenu_sendcontact);
            	
            	return v;
	        }
			
			public int getCount() {
	            return contactos_twinwall.size();
	        }
	
	        public Object getItem(int position) {
	            // Returns the position rather than the contact; rows read contacts from
	            // contactos_twinwall instead.
	            return position;
	        }
	
	        public long getItemId(int position) {
	            return position;
	        }

	        
	        
	}

}
