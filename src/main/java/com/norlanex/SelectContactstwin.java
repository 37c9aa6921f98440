/*
 * Shows the phone-book contacts as a photo grid from which the user picks one to open
 * TwinMobileChat. Two tabs switch between every contact and only contacts whose getTipo() is 2,
 * and two further entries open the group list and the add-contact screen. recuperaContactosAgenda
 * fills the static contactos_twinmobile list and its counters from
 * IConstants.AGENDA_CONTACTOS_TELEFONO. mostrarCapaNuevaConversacion calls it, binds
 * ContactoTwinmobileAdapter to that list and updates the tab labels. The chosen mode lives in the
 * shared IConstants.TIPO_USUARIO_MOSTRAR, and the menu refresh runs on a worker thread that
 * reports to handler.
 */
package com.norlanex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

public class SelectContactstwin extends AppCompatActivity { 

	/**
	 * Shown by actualizaContactosAgenda and dismissed by its worker thread once the login attempt
	 * ends.
	 */
	private ProgressDialog dialog ;
	/**
	 * Application context set in onCreate; the static recuperaContactosAgenda and compruebaGrupos
	 * read it, so onCreate must run before either of them.
	 */
	private static Context mContext;
	/**
	 * Contacts shown in the grid. The adapter and the item click listener both index this list by
	 * position, and it is rebuilt before each new adapter is set.
	 */
	private static GroupVo contactos_twinmobile;
	private static final int pp_SELECCIONAR_CONTACTOS = 200 ;
	/**
	 * Number of kept contacts whose getTipo() is 2; it feeds the second tab label and the fallback
	 * to mode 1.
	 */
	private static int num_contactos_twinmobile = 0 ;
	/**
	 * Number of non-null phone-book entries, counted before any filtering.
	 */
	private static int num_contactos_todos = 0 ;
	private static int num_grupos_twin = 0 ;
	/**
	 * Starts at 4 and is recomputed from the screen width in onCreate.
	 */
	private static int numero_columnas_grid = 4 ;
	private static int ROUNDED_CORNER = 0 ;
	private static int ANCHO_FOTOS_REFERENCIA = 80 ;
	/**
	 * Photo side and column width in pixels; after onCreate both equal the screen width divided by
	 * the column count.
	 */
	private static int ANCHO_FOTOS = 80 ;
	private static int ANCHO_COLUMNAS_FOTOS = 80 ;
	boolean mostrar_capa_grupos = false ;

	/* Recarga el listado tras actualizar los contactos de la agenda */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// 1001 is posted after a successful refresh. The list is emptied and rebuilt with
				// forzar false, so mode 2 can fall back to mode 1 when no type-2 contact remains.
				if (msg.arg1 == 1001) {
					UtilsService.mostrar_ok_usuario_largo(mContext, "", getResources().getString(R.string.general_info_contactos_actualizados_ok));
					contactos_twinmobile = new GroupVo() ;
					mostrarCapaNuevaConversacion(false,mostrar_capa_grupos);
				}
				else if (msg.arg1 == 1002) {
					// 1002 is posted after a failed login and shows whatever text
					// GENERAL_MESSAGE_TO_SHOW holds.
					UtilsService.mostrar_info_usuario_largo(mContext, "", "" + IConstants.GENERAL_MESSAGE_TO_SHOW);
				}
			}
			catch (Exception e) {}
		}
	};
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        setContentView(R.layout.select_contactostwin);  
        mContext = getApplication();

		//ini Action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			this.setSupportActionBar(toolbar);
		}
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(UtilsService.filterTitleActivity(getResources().getString(R.string.class_selectcontactstwin_title)));
		}
		// Colouring errors are caught so the screen still opens; setStatusBarColor exists only
		// from API 21.
		try {
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mContext)));
			if (Build.VERSION.SDK_INT >= 21) {
				getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
			}
		}
		catch (Exception e) {}
		//fin action bar

		/* GUARDA VALOR ANCHO PANTALLA EN px */
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Integer division gives the number of columns. For example, if the 80 reference width
		// converts to 240 px on a 1080 px screen, there are 1080 / 240 = 4 columns, and lines
		// below give photos 1080 / 4 = 270 px wide.
		numero_columnas_grid = (displaymetrics.widthPixels/IConstants.convertDpToPixel(ANCHO_FOTOS_REFERENCIA,mContext)) ;
		// The whole screen width is usable for photos.
		int tamano_habil = (int ) displaymetrics.widthPixels * 1 ;
		ANCHO_FOTOS 	 = (int ) (tamano_habil / numero_columnas_grid) ;
		ANCHO_COLUMNAS_FOTOS = ((int ) ANCHO_FOTOS);
	    /* FIN GUARDA VALOR ANCHO PANTALLA EN px */		

		
		LinearLayout capa_grupos_twinmobile = (LinearLayout) findViewById(R.id.capa_grupos_twinmobile);
		mostrar_capa_grupos = true ;
		compruebaGrupos();
		TextView texto_grupos_twinmobile = (TextView) findViewById(R.id.texto_grupos_twinmobile);
		
		capa_grupos_twinmobile.setVisibility(LinearLayout.VISIBLE);
		// The label uses the count computed by compruebaGrupos just above, so that call must come
		// first.
		texto_grupos_twinmobile.setText(getResources().getString(R.string.class_mygroups_title_grupos_chat) + num_grupos_twin + ")");
        capa_grupos_twinmobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {                	
				// Sets the shared group mode to 3 and passes the "enviarnuevochat" extra to
				// MyGroups, then closes this screen.
				IConstants.TIPO_GRUPO_MOSTRAR=3;
        		Intent i = new Intent(mContext,MyGroups.class);
        		Bundle b = new Bundle();
        		String enviar_nuevo_chat = "enviarnuevochat" ;
        		b.putString("enviarnuevochat", enviar_nuevo_chat);
        		i.putExtras(b);
        		startActivity(i);
        		finish();
            }
        });			
		// Cleared after the label is written; compruebaGrupos recounts from zero on every call.
		num_grupos_twin=0;

        // Starts from an empty list with forzar false, so if mode 2 yields no type-2 contact the
        // screen shows every contact instead.
        contactos_twinmobile = new GroupVo() ;
        mostrarCapaNuevaConversacion(false,mostrar_capa_grupos);

        TextView capatodos = (TextView)findViewById(R.id.texto_usuarios_todos);
        capatodos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// The tabs pass forzar true, so the chosen mode is kept even when its grid is
				// empty.
				IConstants.TIPO_USUARIO_MOSTRAR=1;
        		contactos_twinmobile = new GroupVo() ;
        		mostrarCapaNuevaConversacion(true,mostrar_capa_grupos);
            }
        });   
        
        TextView capatwin = (TextView)findViewById(R.id.texto_usuarios_twinmobile);
        capatwin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// Forced: with no type-2 contacts the empty view is shown instead of switching
				// back to every contact.
				IConstants.TIPO_USUARIO_MOSTRAR=2;
        		contactos_twinmobile = new GroupVo() ;
        		mostrarCapaNuevaConversacion(true,mostrar_capa_grupos);
            }
        });

        TextView texto_agregar_nuevo_contacto = (TextView) findViewById(R.id.btn_agregar_nuevo_contacto);
        texto_agregar_nuevo_contacto.setText(UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(getResources().getString(R.string.agregar_nuevo_contacto_title).toLowerCase()));
		LinearLayout capa_agregar_nuevo_contacto = (LinearLayout) findViewById(R.id.capa_agregar_nuevo_contacto);
        capa_agregar_nuevo_contacto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {            	
            	// Opens AddNewContact and closes this screen.
            	Intent i = new Intent(mContext, AddNewContact.class);		
            	startActivity(i);	
            	finish();		
			}
        });
    }
    
	/**
	 * Rebuilds the grid and tab labels for IConstants.TIPO_USUARIO_MOSTRAR. With forzar false and
	 * mode 2, if no type-2 contact survives the filter, the mode is set to 1 and the list is
	 * rebuilt. For example, a phone book with 5 ordinary contacts and none of type 2 then shows
	 * those 5 under the highlighted first tab. With forzar true the mode stays as set.
	 */
	protected void mostrarCapaNuevaConversacion(boolean forzar, boolean mostrar_capa_grupos) {
        try {
            // Clears the type-2 counter for an empty list, because recuperaContactosAgenda resets
            // it only when the phone book is available.
            if (contactos_twinmobile==null || (contactos_twinmobile!=null &&  contactos_twinmobile.getListcontactos().size()==0)) {
                num_contactos_twinmobile = 0;
            }

            num_contactos_todos = 0;
            recuperaContactosAgenda(IConstants.TIPO_USUARIO_MOSTRAR);

            //POR SI NO HAY CONTACTOS TWIN SE MUESTRAN LOS NORMALES
            if (!forzar && IConstants.TIPO_USUARIO_MOSTRAR == 2 && num_contactos_twinmobile == 0) {
                IConstants.TIPO_USUARIO_MOSTRAR = 1;
                recuperaContactosAgenda(IConstants.TIPO_USUARIO_MOSTRAR);
            }

            // A new adapter is set on every call so that the grid reads the list just rebuilt; an
            // empty list shows the empty layout instead.
            if (contactos_twinmobile != null && contactos_twinmobile.getListcontactos().size() > 0) {
                ((LinearLayout) findViewById(R.id.emptyUsuariosTwinMobile)).setVisibility(LinearLayout.GONE);

                GridView gridview = (GridView) findViewById(R.id.listado_usuarios_twinmobile);
                gridview.setNumColumns(numero_columnas_grid);
                gridview.setColumnWidth(ANCHO_COLUMNAS_FOTOS);
                gridview.setAdapter(new ContactoTwinmobileAdapter(this));
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The position maps straight into contactos_twinmobile because the adapter
                        // shows that list in the same order.
                        ContactoVo nuevo_contacto = (ContactoVo) contactos_twinmobile.getListcontactos().get(position);
                        // The chosen contact is passed to the chat screen through a shared
                        // IConstants field, and any pending notification there is cleared.
                        IConstants.contacto_crear_nueva_conversacion = nuevo_contacto;
                        IConstants.notification_crear_nueva_conversacion = null;

                        if (IConstants.contacto_crear_nueva_conversacion != null) {
                            // Your own number and TELEFONO_INFO_IXSAVIO are refused again here,
                            // since the list filter can keep your own number when it equals
                            // "600000000".
                            if (!(IConstants.contacto_crear_nueva_conversacion.getTelefono()).equalsIgnoreCase(IConstants.getCurrentTelefono(getApplication())) && !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(IConstants.contacto_crear_nueva_conversacion.getTelefono())) {
                                Intent twin_chat = new Intent(getApplicationContext(), TwinMobileChat.class);
                                startActivity(twin_chat);
                                finish();
                            } else {
                                UtilsService.mostrar_info_usuario_largo(getApplication(), "", getResources().getString(R.string.general_error_telefono_actual));
                            }
                        }
                    }
                });

            } else {
                ((LinearLayout) findViewById(R.id.emptyUsuariosTwinMobile)).setVisibility(LinearLayout.VISIBLE);
            }

            ((LinearLayout) findViewById(R.id.capa_usuarios_twinmobile)).setVisibility(LinearLayout.VISIBLE);

            TextView texto_usuarios_todos = (TextView) findViewById(R.id.texto_usuarios_todos);
            TextView texto_usuarios_twinmobile = (TextView) findViewById(R.id.texto_usuarios_twinmobile);

            // Example: 10 phone-book entries, 3 of type 2 of which one is your own number, in mode
            // 1, give labels ending in 10 and 2.
            texto_usuarios_todos.setText(getResources().getString(R.string.class_mygroups_title_todos) + num_contactos_todos + ") ");
            texto_usuarios_twinmobile.setText(getResources().getString(R.string.class_mygroups_title_twin) + num_contactos_twinmobile + ")     ");

            // The tab of the current mode gets the selected background; any mode other than 1
            // highlights the second tab.
            if (IConstants.TIPO_USUARIO_MOSTRAR == 1) {
                texto_usuarios_todos.setBackgroundResource(R.drawable.background_line_buttons_selected);
                texto_usuarios_twinmobile.setBackgroundResource(R.drawable.background_line_buttons);
            } else {
                texto_usuarios_todos.setBackgroundResource(R.drawable.background_line_buttons);
                texto_usuarios_twinmobile.setBackgroundResource(R.drawable.background_line_buttons_selected);
            }
        }
        catch (Exception e) { }
	}

	/**
	 * Rebuilds contactos_twinmobile and both counters from the cached phone book, loading it first
	 * through UserService when nothing is cached. If the phone book is still null, nothing is
	 * touched, so the caller's list and counters remain. Mode 1 accepts every type and mode 2 only
	 * getTipo() 2; in both modes num_contactos_twinmobile counts only kept contacts of type 2.
	 */
	public static void recuperaContactosAgenda(int tipo_a_mostrar) {        
        //POR SI NO HAY INFORMACION CARGADA EN MEMORIA
        if (IConstants.AGENDA_CONTACTOS_TELEFONO == null) {
        	UserService.retriveAgendaContactos(mContext,false);
        }

    	if (IConstants.AGENDA_CONTACTOS_TELEFONO != null) {
    		contactos_twinmobile = new GroupVo() ;
    		num_contactos_twinmobile = 0 ;
            num_contactos_todos = 0 ;  
            String current_telefono = IConstants.getCurrentTelefono(mContext) ;
            // The own number is the receiver of equalsIgnoreCase below, so a null value is
            // replaced by "" so that the comparison can run.
            if (current_telefono==null) current_telefono = "" ;
             
    		// The counter runs from 1 to the size and reads index c-1, so every entry is visited
    		// once.
    		for (int c=1 ; c<=IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size() ; c++) {
    			ContactoVo newcontacto = (ContactoVo) IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().get(c-1);
    			if (newcontacto != null) {

					//SOLO SE MUESTRAN CONTACTOS QUE NO SEAN EL TELEFONO PROPIO NI TELEFONO DE IXSAVIO
    				num_contactos_todos ++ ;
					// A contact is kept when it matches the mode, is not your own number (unless
					// its number is "600000000"), and is not TELEFONO_INFO_IXSAVIO.
					if ( (tipo_a_mostrar == 1 || (tipo_a_mostrar == 2 && newcontacto.getTipo() == 2)) && 
							(!current_telefono.equalsIgnoreCase(newcontacto.getTelefono()) || "600000000".equalsIgnoreCase(newcontacto.getTelefono()) )
							&& !IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(newcontacto.getTelefono())) {
						contactos_twinmobile.addListcontactos(newcontacto) ;
						if (newcontacto.getTipo() == 2) {
							num_contactos_twinmobile ++ ;
						}
					}
    			}
    		}    		    		        	
    	}
	}
	
	public class ContactoTwinmobileAdapter extends BaseAdapter {
	    private Context mContext;
	    private LayoutInflater mInflater;

	    public ContactoTwinmobileAdapter(Context c) {
	        mContext = c;
	        mInflater = LayoutInflater.from(c);
	    }

	    public int getCount() {
	    	int returned = 0 ;
	    	if (contactos_twinmobile != null) returned = contactos_twinmobile.getListcontactos().size() ;
	        return returned;
	    }

	    /**
	     * getItem and getItemId return placeholders; the click listener reads contactos_twinmobile
	     * directly instead.
	     */
	    public Object getItem(int position) {
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }
	
	    /**
	     * Inflates a fresh row on each call without reusing convertView, choosing the layout by
	     * whether the contact has a photo.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
        	ContactoVo contacto = (ContactoVo)contactos_twinmobile.getListcontactos().get(position) ;
        	
	        View contenedor_contacto;
	        Bitmap b_imagen_contacto = null ;
	        if (contacto!=null) 	
	        	b_imagen_contacto = contacto.getFoto(getApplicationContext(),ROUNDED_CORNER) ;
	        if (b_imagen_contacto!=null) {
	            contenedor_contacto = mInflater.inflate(R.layout.listado_select_contactostwin, null);
	        }
	        else {
	            contenedor_contacto = mInflater.inflate(R.layout.listado_select_contactostwin_noimagen, null);
	        }
	        
	        TextView nombre_contacto = (TextView) contenedor_contacto.findViewById(R.id.nombre_contacto);
	        ImageView imagen_contacto = (ImageView) contenedor_contacto.findViewById(R.id.imagen_contacto);
	        // The image is made a square of ANCHO_FOTOS pixels so that it fills one grid column.
	        imagen_contacto.getLayoutParams().height = ANCHO_FOTOS;
	        imagen_contacto.getLayoutParams().width = ANCHO_FOTOS;
	        
	        if (contacto != null) {
	        	nombre_contacto.setText(contacto.getNombreConPais());
	        	if (b_imagen_contacto!=null)
	        		imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(b_imagen_contacto,0));
	        	else 
	        		imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(BitmapFactory.decodeResource(contenedor_contacto.getContext().getResources(), R.drawable.icono_contacto_cuadrado),0));
	        }
	        else {
	        	// A null entry shows only the default icon, and its name keeps the layout's text.
	        	imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(BitmapFactory.decodeResource(contenedor_contacto.getContext().getResources(), R.drawable.icono_contacto_cuadrado),0));        	
	        }

	        return contenedor_contacto ;
	    }
	}	
/*********************** FUNCIONES PARA REFRESCAR LOS CONTACTOS SEGUN INTERFAZ ******************************/
	/** Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu item id 0 is the contact refresh that onOptionsItemSelected checks for.
		menu.add(0, 0, 0, getResources().getString(R.string.setting_actualizar_contactos));
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing before adding keeps a single refresh item, since the menu is prepared again
		// each time it is shown.
		menu.clear();
		menu.add(0, 0, 0, getResources().getString(R.string.setting_actualizar_contactos));
		return super.onPrepareOptionsMenu(menu);
	}
  
	/** Handles item selections. */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returned = true ;
		
		// Only id 0 is handled here; any other id, including the up arrow, returns false.
		if (item.getItemId() == 0) {
			actualizaContactosAgenda();
		}
		else {
			returned = false ;
		}
		return returned;
	}	
    
	/**
	 * Shows a progress dialog, then logs in again on a worker thread with "?cmd=updategroups". On
	 * success it reloads the phone book and posts 1001 before updating group images; on a null
	 * user it posts 1002. The handler does the view work on the UI thread.
	 */
	public void actualizaContactosAgenda() {
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.general_info_actualizando_contactos));
        // Touching outside closes the dialog, but the worker thread keeps running.
        dialog.setCanceledOnTouchOutside(true);
     
        Thread accionThread = new Thread(new Runnable(){
        	public void run() {
        		// Cleared before the attempt so that a 1002 message cannot show text left from an
        		// earlier run.
        		IConstants.GENERAL_MESSAGE_TO_SHOW = "" ;
        		UserVo user = UserService.loginToIxsaVio(mContext,true,null,IConstants.getUserApp(mContext),IConstants.getPasswordApp(mContext),"?cmd=updategroups");
        		if (user != null ) {
            		// Reloads the phone book with true before handler redraws the grid from it.
            		UserService.retriveAgendaContactos(mContext,true);
                	Message msg = new Message();
                	msg.arg1 = 1001 ;
            		handler.sendMessage(msg);
                	dialog.dismiss();
                	
                	/* Se actualizan las imagenes de los grupos. */
                	UserService.actualizaImagenesDeGrupos() ;
        		}
        		else {
        			dialog.dismiss();
                	Message msg = new Message();
                	msg.arg1 = 1002 ;
            		handler.sendMessage(msg);
        		}
        	}
        });
        accionThread.start();
	}      
  
	/** Cuenta los grupos con el número mínimo de otros usuarios twin para el chat de grupo
	 * */
	public static void compruebaGrupos() {
		num_grupos_twin = 0 ;
		// A null or empty group list leaves the count at 0.
		if (IConstants.listado_grupos!=null && IConstants.listado_grupos.size()>0) { 
			String telefono_usuario = IConstants.getCurrentTelefono(mContext) ;
			for (int i=0 ; i < IConstants.listado_grupos.size() ; i++) {
				GroupVo group = (GroupVo)IConstants.listado_grupos.get(i) ;
				/* Obtengo el número de contactos twin del grupo distintos del usuario */
				int numero_twin = 0 ;
				// Example: with a minimum of 2, a group holding 3 type-2 contacts, one of them
				// your own number, has 2 others and is counted.
				for (int c=0 ; c<group.getListcontactos().size() ; c++) {
					if (((ContactoVo)group.getListcontactos().get(c)).getTipo() == 2 && !((ContactoVo)group.getListcontactos().get(c)).getTelefono().equalsIgnoreCase(telefono_usuario)) {
						numero_twin++ ;
					}
				} 
				
				if (numero_twin >= IConstants.NUM_MINIMO_OTROS_USUARIOS_PARA_GRUPO_CHAT) {
					num_grupos_twin++ ;				
				}    				
			}	
		}
	}
}
