/*
 * Shows the phone's address-book contacts as a checkable list so the user can add several of them
 * at once to the group chosen in MyGroups, then sends them to the server in a single request.
 * onCreate copies the shared contact agenda into the static agenda, keeping only type 2 entries
 * that are not the user's own number, and hands it to the adapter together with the current group.
 * Checkbox clicks in the adapter set each contact's selected flag, and the add button reads those
 * flags to build the request. The request runs on a worker thread, which posts its result to the
 * handler so that the screen is closed on the thread that owns the handler.
 */
package com.norlanex;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

import java.net.URLEncoder;

public class SelectContact extends AppCompatActivity {
	
	/**
	 * Encoded list of selected contacts; the add button resets it on each click and the worker
	 * thread reads it when building the query.
	 */
	private static String nuevos_contactos;
	
	private ProgressDialog dialog;
	/**
	 * Filtered contacts shown in the list, rebuilt in every onCreate; the adapter and the add
	 * button both read its selected flags.
	 */
	private static GroupVo agenda;
	private Context mycontext;
	/**
	 * Group that contacts are added to; used for the title, the already-a-member check in the
	 * adapter and the size limit.
	 */
	private static GroupVo grupoactual;
	
	/**
	 * Created on the thread that builds the activity and receives the worker's result there. It
	 * always shows the stored user message; only when arg1 is 1 does it set the MyGroups return
	 * flag, close the screen and send the new contacts and groups notification.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) 
		{
			UtilsService.SHOW_INFO_USER(getApplicationContext());
			if (msg.arg1 == 1) {
				MyGroups.VALOR_RETORNO_AGREGAR_CONTACTOS=1;
				finish();
				UserService.NOTIFICA_USUARIO_NUEVOS_CONTACTOS_Y_GRUPOS(getApplicationContext(), null);
				}
			
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configura idioma del dispositivo
 		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		this.setContentView(R.layout.agenda);
		mycontext = getApplicationContext();
		
		// Assumes posicion_grupo_actual is a valid index into listado_grupos; an out-of-range
		// value throws before any view is set up.
		grupoactual = IConstants.listado_grupos.get(MyGroups.posicion_grupo_actual);
		
		/** SHOW HEADER BAR ACTIONS INFO **/
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if(ab!=null){
        	ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(grupoactual.getNombreGrupo())));
            ab.setSubtitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(UtilsService.filterTitleActivity(getResources().getString(
                    R.string.class_selectcontact_title)))));
            
            // Uses the group's own image with rounded corners, falls back to the bundled default
            // group drawable, and sets the logo only if one of them produced a bitmap.
            Bitmap imagenid_id_grupo = UserService.getImageGrupo(IConstants.listado_grupos.get(MyGroups.posicion_grupo_actual).getImagenGrupo(), mycontext, IConstants.ROUNDED_CORNER);
    		if (imagenid_id_grupo == null)
    			imagenid_id_grupo = UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER);	
    		if (imagenid_id_grupo != null){
    			Drawable d_imagen_contacto = UtilsService.resizeImageForToolbar_MaterialDesign_(imagenid_id_grupo, mycontext);
    			ab.setLogo(d_imagen_contacto);
    		}
        }   
        
        /** RECOLOR ACTIONBAR **/
       try {
           // Wrapped in try so that a failure leaves the default colours; the status bar colour is
           // only set from API 21, where that call exists.
           getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mycontext)));	
  			if (Build.VERSION.SDK_INT >= 21) {
  				  getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mycontext));		
  			}
  		} catch (Exception e) {}


        //Creamos lista con Todos los contactos de su agenda Twin
		agenda = new GroupVo();
		
		// Refreshes IConstants.AGENDA_CONTACTOS_TELEFONO, which the loop below reads; if it stays
		// null the list is empty and the empty-state layer is not shown.
		UserService.retriveAgendaContactos(getApplicationContext(), false);
		
    	if (IConstants.AGENDA_CONTACTOS_TELEFONO != null){
			String telefono_usuario = IConstants.getCurrentTelefono(getApplicationContext());
	    	// Runs i from 1 to size and reads i-1, so each entry is visited once. Every entry's
	    	// selected flag is cleared first, so a selection from an earlier visit does not carry
	    	// over.
	    	for (int i=1 ; i<=IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size() ; i++){					    		
				ContactoVo contactonuevo = IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().get(i-1);
				contactonuevo.setSeleccionado(false);
				if (contactonuevo.getTipo()==2){
					if (!telefono_usuario.equalsIgnoreCase(contactonuevo.getTelefono())){
						agenda.addListcontactos(contactonuevo);					
					}
				}
	    	}
		
			//Si la agenda esta vacia mostramos capa correcpondiente
			if (agenda.getListcontactos() != null && agenda.getListcontactos().size() == 0){
				LinearLayout emptyContactos = (LinearLayout) findViewById(R.id.emptyContactos);
				emptyContactos.setVisibility(View.VISIBLE);
				LinearLayout botonera = (LinearLayout) findViewById(R.id.botonera);
				botonera.setVisibility(View.GONE);
			}
		}
    	
		
		ListView l = (ListView)findViewById(R.id.listContactos);

        //AGENDA MODERNA
		l.setAdapter(new miAdapterAgenda(getApplicationContext(), agenda, grupoactual));
        
        LinearLayout capaAgregar = (LinearLayout) findViewById(R.id.capaAgregar);
		capaAgregar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Each selected contact adds phone, "-", checked name, "country=" and country,
				// then "_". For example, phone 600111222, name Ana and country ES give
				// "600111222-Anacountry=ES_" if the name check leaves the name unchanged.
				String listado_seleccionados="";
				int contador_nuevos=0;
				nuevos_contactos="";
		    	for (int i=1 ; i<=agenda.getListcontactos().size(); i++){
		    		ContactoVo contacto = agenda.getListcontactos().get(i-1);
		    		if (contacto.getSeleccionado()){
		    			listado_seleccionados+=contacto.getTelefono()+"-";
		    			listado_seleccionados+= UtilsService.CompruebaNombreContactoCorrecto(contacto.getNombre());
		    			listado_seleccionados+= "country="+contacto.getPais();
		    			listado_seleccionados+="_";
		    			contador_nuevos+=1;
		    		}
		    	}
				
				//No hay ninguno seleccionado, advertimos al usuario
		    	if (contador_nuevos==0){
		    		UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "", getResources().getString(R.string.class_selectcontact_info_seleccionar_contactos));
                } 
                //Si pasa de maximo
                else if (IConstants.NUM_MAX_USUARIOS_GRUPO < (contador_nuevos+grupoactual.getListcontactos().size())){
                	UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "", getResources().getString(R.string.class_selectcontact_info_sobrepasado_numero_1)+ (IConstants.NUM_MAX_USUARIOS_GRUPO-grupoactual.getListcontactos().size()) + getResources().getString(R.string.class_selectcontact_info_sobrepasado_numero_2));
                }
                //Hacemos insercción de nuevos contactos
                else{
                	
                	// Uses the activity as context, because a progress dialog needs a window; the
                	// worker thread dismisses it.
                	dialog = ProgressDialog.show( SelectContact.this, "", getResources().getString(R.string.class_selectcontact_anadiendo_contactos_al_grupo));
					mycontext = getApplication();
                	
                	try {
                		// Encodes the list as ISO-8859-1 for the add parameter; if encoding
                		// throws, nuevos_contactos stays as the empty string set above.
                		nuevos_contactos = URLEncoder.encode(listado_seleccionados, "iso-8859-1");
                	} catch(Exception e) {
					}
				
					Thread accionThread = new Thread(new Runnable() {
						
						  public void run() {
							  
							  // Cleared so that the handler shows only the message set by this
							  // request.
							  IConstants.GENERAL_MESSAGE_TO_SHOW="";
								
							  // The add command is sent as the query suffix of a login made with
							  // the stored credentials; a non-null UserVo is taken as success.
							  UserVo user = (UserVo)UserService.loginToIxsaVio(mycontext, true, findViewById(android.R.id.content), IConstants.getUserApp(mycontext), IConstants.getPasswordApp(mycontext), "?cmd=addusers&idgroup="+grupoactual.getIdgrupo()+"&add="+nuevos_contactos);
			            	
							  Message msg = new Message();
			            	  if (user != null) {
			            		  
			            		  // Refreshes the current user's info before the success message
			            		  // is stored.
			            		  UserService.getInfoCurrentTwinUser(mycontext);
			            		  
									IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_selectcontact_mensajes_agregados_contactos_ok);
									msg.arg1 = 1; //Login
								}  		    
								else {
									msg.arg1 = 2; //Nos informasen de  no haber podido validar al usuario
								}
							  
							  // The dialog is dismissed before the result is posted, whether or
							  // not the request succeeded.
							  dialog.dismiss();
							  handler.sendMessage(msg);
			               
						  }
					});
				 
					accionThread.start();
                }
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The toolbar's up arrow behaves like the Back button; all other items go to the default
	    // handling.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            this.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	

	
	//CLASE
	static class miAdapterAgenda extends BaseAdapter {
		
		/**
		 * Filtered agenda; row positions index straight into its contact list.
		 */
		GroupVo mListadoContactos;
		/**
		 * Current group members; a row whose phone matches one of them shows the already-exists
		 * text instead of the checkbox.
		 */
		private GroupVo mListadoExistentes;
		private LayoutInflater mInflater;

		public miAdapterAgenda(Context context, GroupVo agenda, GroupVo grupo_existente) {
            mInflater = LayoutInflater.from(context);
            mListadoContactos = agenda;
            mListadoExistentes = grupo_existente;
        }

        public int getCount() {
            return mListadoContactos.getListcontactos().size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the contact; rows read contacts through
            // mListadoContactos instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are recycled, so every text, visibility, check state and listener is set again
            // below; otherwise a reused view would keep the state of another row.
            if (v == null) {
                v = mInflater.inflate(R.layout.agenda_list, null);
            } 
            
            //Configuramos los valores de la vista
            TextView nombre_contacto = (TextView) v.findViewById(R.id.nombre_contacto);
        	TextView telefono_contacto = (TextView) v.findViewById(R.id.telefono_contacto);
        	TextView texto_ya_existe = (TextView) v.findViewById(R.id.texto_ya_existe);
        	final CheckBox seleccionado = (CheckBox) v.findViewById(R.id.agendaSeleccionado);
            
        	final ContactoVo contacto = mListadoContactos.getListcontactos().get(position);
        	
        	//Aplica el tipo de letra
        	if (IConstants.tf_title!=null){
        		nombre_contacto.setTypeface(IConstants.tf_title);	
        	}
        	if (IConstants.tf_descripcion!=null){
        		telefono_contacto.setTypeface(IConstants.tf_descripcion);
        	}
        	
                nombre_contacto.setText(contacto.getNombreConPais());
            	telefono_contacto.setText(contacto.getTelefono());
            	
            	//Inicializamos el aviso de ya existe contacto en la vista
            	texto_ya_existe.setVisibility(View.GONE);
            	
            	//Inicializamos el valor a visible. Si se encuentra el usuario lo ocultaremos
            	seleccionado.setVisibility(View.VISIBLE);
            	
            	//Obtenemos el valor del checkbox para ese elemento
            	boolean isChecked = contacto.getSeleccionado();
            	// Restores the check state from the model, because a recycled checkbox may still
            	// hold another row's state.
            	if (isChecked){
            		seleccionado.setChecked(true);
            	}else{
            		seleccionado.setChecked(false);
            	}
            	
            	//Si seleccionamos manualmente lo añadimos a Listado
            	seleccionado.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is replaced on each bind and captures this row's position.
						// It writes the new check state back to the contact, which is what the add
						// button later reads.
						if (seleccionado.isChecked()){
							mListadoContactos.getListcontactos().get(position).setSeleccionado(true);
						}else{
							//Quitamos
							mListadoContactos.getListcontactos().get(position).setSeleccionado(false);
						}
					}
				});
            	
            	//IMAGEN DEL CONTACTO
            	ImageView img_contacto = (ImageView)v.findViewById(R.id.ico_contacto);
            	// Sets the default icon first so that a recycled row never shows another contact's
            	// photo; it is replaced when the contact has a photo.
            	img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(v.getContext().getResources(), R.drawable.icono_contacto), 0));
            	if (contacto.getFoto(v.getContext(), IConstants.ROUNDED_CORNER)!=null){
            		img_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(contacto.getFoto(v.getContext(), IConstants.ROUNDED_CORNER), IConstants.ROUNDED_CORNER));
            		
            		
            	}
            	
            	//Buscamos nombre en listado de existentes
            	if (mListadoExistentes.getListcontactos().size()>0){
            		int e=0;
					// Compares this contact's phone with every member, ignoring case; a match
					// hides the checkbox, so the contact cannot be selected from this row.
					for (e=1 ; e<=mListadoExistentes.getListcontactos().size(); e++){
            			ContactoVo contacto_existente = mListadoExistentes.getListcontactos().get(e-1);
            			//Comparamos
            			if (contacto.getTelefono().equalsIgnoreCase(contacto_existente.getTelefono())){
            				//Ponemos en linea texto contacto ya existente y ocultamos checkbox
            				texto_ya_existe.setVisibility(View.VISIBLE);
            				seleccionado.setVisibility(View.GONE);
            			}
            		}
            		return v;
            	}else{
            		return v;
            	}

        }
		
	}
	

}
