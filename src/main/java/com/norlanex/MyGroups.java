/*
 * Activity that lists the user's groups held in IConstants.listado_grupos and lets the user open a
 * group, rename it, change its image, add or remove members, create or delete groups, and start
 * chats. A MyViewFlipper switches between the group list (page 1) and the selected group's members
 * (page 2), and POSICION_VIEW_FLIPPER_MY_GROUPS records which page shows; when
 * IConstants.TIPO_GRUPO_MOSTRAR is not 1 a grid of chat-capable groups, built by compruebaGrupos,
 * replaces the list. Each server change calls UserService.loginToIxsaVio with a command query on a
 * new thread, writes an [OK] or [ERROR] text to IConstants.GENERAL_MESSAGE_TO_SHOW and posts a
 * Message whose arg1 tells the handler what to redraw. Static fields such as mycontext,
 * twindbgeneral, posicion_grupo_actual and MODE_LISTADO_CONTACTOS are shared by the activity, its
 * adapters and those worker threads.
 */
package com.norlanex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class MyGroups extends AppCompatActivity {

	/**
	 * Content URI of the image picked under pp_INSERTAR_IMAGEN, kept so that when the later edit
	 * step returns no data the picked image is saved instead.
	 */
	private Uri uri_imagen_actual_avatar=null;
	private LinearLayout capa_acciones_contactos;
    /**
     * Request codes for the two image steps: the gallery pick (pp_INSERTAR_IMAGEN) is followed by
     * an edit activity (pp_EDITAR_IMAGEN), and onActivityResult tells the steps apart by these
     * values.
     */
    private static final int pp_INSERTAR_IMAGEN = 100;
    private static final int pp_EDITAR_IMAGEN = 110;

    
    /**
     * Database handle opened in onCreate; miAdapterContactos reads it statically to look up agenda
     * names, so it must be set before any member list is drawn.
     */
    static TwinDB twindbgeneral = null;
    
    private static GroupVo grupo_a_borrar;
    
    private ProgressDialog dialog_temporal;
    
    /**
     * Index into IConstants.listado_grupos of the group in use. Item clicks store the row index
     * directly, but a long press on the group list stores the row index plus one, and the context
     * menu cases 2, 3 and 5 subtract one again.
     */
    public static int posicion_grupo_actual = 0;
    public static int posicion_usuario_actual = 0;
    /**
     * These views are static so the static adapters and static helper methods can reach them; each
     * onCreate reassigns them to the new layout.
     */
    static ListView listadogrupos = null;
    static ListView listadousuarios = null;
    static GridView listadousuariostwinmobile = null;
    static LinearLayout emptygrupos = null;
    static LinearLayout emptygrupostwinmobile = null;

    static LinearLayout capa_grupo_actual = null;
    
    /**
     * Group whose members the member list shows; it is replaced only when the tapped group has at
     * least one member, so member clicks read from the last non-empty group.
     */
    static GroupVo grupo_usuarios = new GroupVo();
    /**
     * Chat-capable groups, each wrapped as a ContactoVo of tipo 4; rebuilt from scratch on every
     * compruebaGrupos call and drawn by ContactoTwinmobileAdapter.
     */
    private static GroupVo grupos_twinmobile;
    
    /**
     * 1 while the group list shows and 2 while a group's members show; onPrepareOptionsMenu and
     * the back key both branch on it.
     */
    private static int POSICION_VIEW_FLIPPER_MY_GROUPS=1;
    /**
     * Checked and reset in onActivityResult for request code 1; only the value 1 makes the screen
     * return to the group list.
     */
    public static int VALOR_RETORNO_AGREGAR_CONTACTOS=0;
    
    
    /**
     * 0 for the normal member list, 1 while members can be ticked for removal; the member adapter
     * shows checkboxes only in mode 1.
     */
    private static int MODE_LISTADO_CONTACTOS=0;
    
    /**
     * Underscore-joined ids of the members marked for removal, built by eliminar_contactos and
     * sent in the deleteusers request.
     */
    private static String listado_contactos_eliminar="";
    
    /**
     * Group id as text, set before the gallery pick; onActivityResult names the saved file after
     * it and actualizaImagenDelGrupo uploads that file, so both read the value set by the last
     * pick.
     */
    private static String id_grupo_imagen ="";
    
    private static int num_grupos_twinmobile=0;
    private static int num_grupos_normales=0;
    /**
     * Column count and photo sizes for the chat-group grid, recomputed from the screen width in
     * onCreate.
     */
    private static int numero_columnas_grid = 4;
    
    private static int num_contactos_twinmobile=0;
    private static int num_contactos_todos=0;
    
    /**
     * Target photo width in dp; converted to pixels it divides the screen width into grid columns.
     */
    private static int ANCHO_FOTOS_REFERENCIA = 80;
    private static int ANCHO_FOTOS = 80;
    private static int ANCHO_COLUMNAS_FOTOS = 80;
    
    private static boolean SE_LLAMA_DESDE_NUEVOCHAT=false;
    
    /**
     * Shared builder created in onCreate and used by eliminar_contactos to build its confirmation
     * dialog.
     */
    static AlertDialog.Builder builder;
    AlertDialog alertDialog;

    /**
     * Set to this activity in onCreate; several actions replace it with the Application object
     * before starting a worker thread, so later code that uses it may hold either context.
     */
    static Context mycontext = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle myBundle) {
        super.onCreate(myBundle);
        
        // Applies the configured locale before the layout is inflated, so the strings loaded below
        // come out in that language.
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        
        setContentView(R.layout.mygroups);
        
        mycontext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null)setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(UtilsService.filterTitleActivity(getResources().getString(R.string.class_mygroups_title)));
        }
        // The bar and status-bar colouring sits in a try block so a missing action bar or colour
        // failure leaves the default look instead of stopping onCreate.
        try{
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mycontext)));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mycontext));
            }
        }catch(Exception e){

        }
        
        twindbgeneral = new TwinDB(getApplicationContext());
        
    	listadogrupos = (ListView)findViewById(R.id.listado_grupos);
        listadousuarios = (ListView)findViewById(R.id.listado_users_grupo);
        listadousuariostwinmobile = (GridView)findViewById(R.id.listado_usuarios_twinmobile);
        emptygrupos = (LinearLayout)findViewById(R.id.empty);
        emptygrupostwinmobile = (LinearLayout)findViewById(R.id.emptyUsuariosTwinMobile);
        
        // Reset first because the static flag outlives an earlier instance; it is set again only
        // when the extra equals "enviarnuevochat".
        SE_LLAMA_DESDE_NUEVOCHAT=false;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String dedondesellama = b.getString("enviarnuevochat");
			if (dedondesellama!=null && "enviarnuevochat".equalsIgnoreCase(dedondesellama)){
				SE_LLAMA_DESDE_NUEVOCHAT=true;
			}
		}
        
        
        // Both statics are reset so a new instance starts on the list page in normal mode even if
        // an earlier instance left them at 2 or 1.
        POSICION_VIEW_FLIPPER_MY_GROUPS=1;
        MODE_LISTADO_CONTACTOS=0;
    	builder = new AlertDialog.Builder(this);
    	
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Column count is the screen width divided by 80 dp in pixels, truncated. Example: 1080 px
        // wide at density 3 gives 80 dp = 240 px and 1080/240 = 4.5, so 4 columns.
        numero_columnas_grid = (int)(displaymetrics.widthPixels/(IConstants.convertDpToPixel(ANCHO_FOTOS_REFERENCIA,mycontext)));
        
        // Multiplying by 1 keeps the full width, so ANCHO_FOTOS and ANCHO_COLUMNAS_FOTOS come out
        // equal; with the example above both are 1080/4 = 270 px.
        int tamano_habil = (displaymetrics.widthPixels*1);
        
        ANCHO_FOTOS = (int)(tamano_habil/numero_columnas_grid);
        ANCHO_COLUMNAS_FOTOS = (int)(displaymetrics.widthPixels/numero_columnas_grid);

        // Must run before the block below, which prints num_grupos_twinmobile and may fall back to
        // the list mode when it is 0.
        compruebaGrupos();
        
        LinearLayout botonera_nuevo_chat = (LinearLayout)findViewById(R.id.botonera_nuevo_chat);
        
        // Mode 3 is a one-shot entry: it is switched to mode 2 here, the agenda counts are loaded,
        // and the buttons for opening the contact picker with all contacts or with tipo 2 contacts
        // are shown with their totals.
        if (IConstants.TIPO_GRUPO_MOSTRAR == 3){
        	IConstants.TIPO_GRUPO_MOSTRAR=2;
        	recuperaContactosAgenda();
        	
            TextView texto_usuarios_todos = (TextView)findViewById(R.id.texto_usuarios_todos);
            TextView texto_usuarios_twinmobile = (TextView)findViewById(R.id.texto_usuarios_twinmobile);
            TextView texto_grupos_twinmobile2 = (TextView)findViewById(R.id.texto_grupos_twinmobile2);
            
            texto_usuarios_todos.setText(getResources().getString(R.string.class_mygroups_title_todos)+num_contactos_todos+") ");
            texto_usuarios_todos.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// TIPO_USUARIO_MOSTRAR 1 asks SelectContactstwin for all contacts and 2 for
    				// tipo 2 contacts; this screen closes after starting it.
    				IConstants.TIPO_USUARIO_MOSTRAR = 1;
    				Intent i = new Intent(mycontext,SelectContactstwin.class);
    				startActivity(i);
    				finish();
    			}
    		});

            texto_usuarios_twinmobile.setText(getResources().getString(R.string.class_mygroups_title_twin)+num_contactos_twinmobile+")     ");
            texto_usuarios_twinmobile.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				IConstants.TIPO_USUARIO_MOSTRAR = 2;
    				Intent i = new Intent(mycontext,SelectContactstwin.class);
    				startActivity(i);
    				finish();
    			}
    		});

            texto_grupos_twinmobile2.setText(getResources().getString(R.string.class_mygroups_title_grupos_chat)+num_grupos_twinmobile+")");

        	
        	botonera_nuevo_chat.setVisibility(View.VISIBLE);
        }else{
        	botonera_nuevo_chat.setVisibility(View.GONE);
        }
        
        // Grid mode with no qualifying group would show an empty grid, so it falls back to the
        // plain group list.
        if ((IConstants.TIPO_GRUPO_MOSTRAR ==2) && (num_grupos_twinmobile==0)){
        	IConstants.TIPO_GRUPO_MOSTRAR =1;
        }
        
        // Long presses on either list open onCreateContextMenu, which tells them apart by the view
        // passed in.
        registerForContextMenu(listadogrupos);
        registerForContextMenu(listadousuarios);
        
        capa_grupo_actual = (LinearLayout)findViewById(R.id.capa_grupo_actual);
        // Tapping the header of the open group goes back to the list page and leaves selection
        // mode.
        capa_grupo_actual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MyViewFlipper vf = (MyViewFlipper)findViewById(R.id.grupos);
				vf.setInAnimation(AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_out));	
				vf.showPrevious();
				POSICION_VIEW_FLIPPER_MY_GROUPS=1;
				MODE_LISTADO_CONTACTOS=0;
			}
		});
        ImageView imagen_grupo_actual = (ImageView)findViewById(R.id.imagen_grupo_actual);
        // The group image, the new-item area, the edit icon and the type text all open the same
        // context menu for the header view, whose items 20 to 23 act on posicion_grupo_actual.
        imagen_grupo_actual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        registerForContextMenu(capa_grupo_actual);
		        openContextMenu(capa_grupo_actual); 
			}
		});
        
        LinearLayout new_capa_actual = (LinearLayout)findViewById(R.id.new_capa_actual);
        new_capa_actual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        registerForContextMenu(capa_grupo_actual);
		        openContextMenu(capa_grupo_actual); 
			}
		});
        
        ImageView editar_grupo_actual = (ImageView)findViewById(R.id.editar_grupo_actual);
        editar_grupo_actual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        registerForContextMenu(capa_grupo_actual);
		        openContextMenu(capa_grupo_actual); 
			}
		});
        
        TextView contactos_grupo_actual = (TextView)findViewById(R.id.contactos_grupo_actual);
        contactos_grupo_actual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        registerForContextMenu(capa_grupo_actual);
		        openContextMenu(capa_grupo_actual); 
			}
		});
        
        capa_acciones_contactos = (LinearLayout)findViewById(R.id.capa_acciones_contactos);
        

        
        // Opening a group fills the page 2 header and member list from IConstants.listado_grupos
        // at the tapped row, then flips to page 2.
        listadogrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
    	    	MyViewFlipper vf = (MyViewFlipper)findViewById(R.id.grupos);
        		
    	    	TextView text = (TextView)findViewById(R.id.nombre_grupo_actual);
    	    	TextView texto_tipo_grupo_actual = (TextView)findViewById(R.id.contactos_grupo_actual);
    	    	if (IConstants.tf_title!=null)text.setTypeface(IConstants.tf_title);
    	    	if (IConstants.tf_descripcion!=null)texto_tipo_grupo_actual.setTypeface(IConstants.tf_descripcion);
    	    	
    	    	// The title shows the member count only when it is above zero, e.g. "Family (3)",
    	    	// and just the name for an empty group.
    	    	int num_usuarios_grupo_actual = ((GroupVo)IConstants.listado_grupos.get(position)).getListcontactos().size();
    	    	if (num_usuarios_grupo_actual>0){
    	    		text.setText(Html.fromHtml(((GroupVo)IConstants.listado_grupos.get(position)).getNombreGrupo()+" ("+num_usuarios_grupo_actual+")"));	
    	    	}else{
        	    	text.setText(Html.fromHtml(((GroupVo)IConstants.listado_grupos.get(position)).getNombreGrupo()));	
    	    	}
    	    	ImageView imagen_grupo_actual = (ImageView)findViewById(R.id.imagen_grupo_actual);

    	    	
    	    	// The stored group image is used when found; otherwise the branches below pick a
    	    	// default icon by group type.
    	    	Bitmap imagenid_id_grupo = UserService.getImageGrupo(((GroupVo)IConstants.listado_grupos.get(position)).getImagenGrupo(),mycontext,IConstants.ROUNDED_CORNER);	
	    		if (imagenid_id_grupo!=null){
	    			imagen_grupo_actual.setImageBitmap(imagenid_id_grupo);
	    		}

    			
    	    	// Types 0 and 1 are shown as the user's own groups with the plain group icon; type
    	    	// 2 is shown as an external group with its own icon.
    	    	int tipo_grupo_actual = ((GroupVo)IConstants.listado_grupos.get(position)).getTipogrupo();

    	    	if (tipo_grupo_actual==0){
    				texto_tipo_grupo_actual.setText(getResources().getString(R.string.class_mygroups_mi_grupo));
    				if (imagenid_id_grupo==null)imagen_grupo_actual.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(),R.drawable.icono_grupos),0));
    			}
    	    	if (tipo_grupo_actual==1){
    				texto_tipo_grupo_actual.setText(getResources().getString(R.string.class_mygroups_mi_grupo));
    				if (imagenid_id_grupo==null)imagen_grupo_actual.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(),R.drawable.icono_grupos),0));
    			}
    			if (tipo_grupo_actual==2){
    				texto_tipo_grupo_actual.setText(getResources().getString(R.string.class_mygroups_grupo_externo));
    				if (imagenid_id_grupo==null)imagen_grupo_actual.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(),R.drawable.icono_grupos_from),0));
    			}
    	    	
    	    	// Stored before the member list is built because the menus, the edit mode and the
    	    	// handler all index the group through this position.
    	    	posicion_grupo_actual=position;
    	    	
    	    	if (((GroupVo)IConstants.listado_grupos.get(position)).getListcontactos().size()>0){
            		grupo_usuarios = (GroupVo)IConstants.listado_grupos.get(position);
    	    		listadousuarios.setAdapter(new miAdapterContactos(v.getContext(),grupo_usuarios.getListcontactos(),MODE_LISTADO_CONTACTOS));
    		        registerForContextMenu(listadousuarios);
    	    		
    	    		LinearLayout editar_contactos = (LinearLayout)findViewById(R.id.boton_editar_contactos);        
    	            LinearLayout crear_contactos = (LinearLayout)findViewById(R.id.boton_crear_contactos);        
    	            LinearLayout eliminar_contactos = (LinearLayout)findViewById(R.id.boton_eliminar_contactos);        
    	            LinearLayout cancelar_contactos = (LinearLayout)findViewById(R.id.boton_cancelar_contactos);
    	            editar_contactos.setVisibility(View.VISIBLE);
    	            crear_contactos.setVisibility(View.VISIBLE);
    	            eliminar_contactos.setVisibility(View.GONE);
    	            cancelar_contactos.setVisibility(View.GONE);
    	    		
    	            int tipo_grupo = ((GroupVo)IConstants.listado_grupos.get(position)).getTipogrupo();
    	            // Only types 0 and 1 show the add/edit member actions; type 2 groups hide
    	            // them.
    	            if ((tipo_grupo==0) || (tipo_grupo==1)){
            	        capa_acciones_contactos.setVisibility(View.VISIBLE);	
    	            }else{
    	            	capa_acciones_contactos.setVisibility(View.GONE);
    	            }
    	            
    	    		
    	    	}else{
    	    		// An empty list with the edit button hidden, so a group without members offers
    	    		// nothing to tick.
    	    		ArrayList listadovacio = new ArrayList();
    	    		listadousuarios.setAdapter(new miAdapterContactos(v.getContext(),listadovacio,MODE_LISTADO_CONTACTOS));	
    	    		
    	    		LinearLayout editar_contactos = (LinearLayout)findViewById(R.id.boton_editar_contactos);        
    	            editar_contactos.setVisibility(View.GONE);
    	    	}
    	    	vf.setInAnimation(AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in));
    	    	vf.setOutAnimation(AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_out));	
    			vf.showNext();
    			POSICION_VIEW_FLIPPER_MY_GROUPS=2;
    			MODE_LISTADO_CONTACTOS=0;
    			// Called directly so actualizaPantalla redraws the group list and toggles the
    			// empty-members message for the newly chosen group.
    			onResume();
    		}
    	});            
        
        listadousuarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
    	    	// Reads the contact at the clicked position from grupo_usuarios, the same list the
    	    	// member adapter sorted and drew.
    	    	if ((grupo_usuarios!=null) && (grupo_usuarios.getListcontactos().size()>0)){
    	    		ContactoVo nuevo_contacto = (ContactoVo)grupo_usuarios.getListcontactos().get(position);
    	    		IConstants.contacto_crear_nueva_conversacion = nuevo_contacto;
    	    		IConstants.notification_crear_nueva_conversacion = null;
    	    		if (IConstants.contacto_crear_nueva_conversacion!=null){
    	    			// Opening a chat with the user's own number is refused with a message; any
    	    			// other contact opens TwinMobileChat and this screen finishes.
    	    			if (IConstants.contacto_crear_nueva_conversacion.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mycontext))){
    	    				UtilsService.mostrar_info_usuario_largo(mycontext, "", getResources().getString(R.string.general_error_telefono_actual));    					
    	    			}else{
	    		    		Intent twin_chat = new Intent(getApplicationContext(),TwinMobileChat.class);
	    		            startActivity(twin_chat);   
	    		            finish();
    	    			}
    	    		}
    	    	}
    		}
    	});  
        
        
        ImageView buttonPrevious = (ImageView)findViewById(R.id.imagen_flecha_actual);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				MyViewFlipper vf = (MyViewFlipper)findViewById(R.id.grupos);
				vf.setInAnimation(AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(view.getContext(),android.R.anim.fade_out));	
				vf.showPrevious();
				POSICION_VIEW_FLIPPER_MY_GROUPS=1;
				MODE_LISTADO_CONTACTOS=0;
			}
		});
                
        
        // The create button opens the create dialog, which also switches grid mode back to the
        // list mode.
        LinearLayout capa_boton_crear_nuevo_grupo = (LinearLayout)findViewById(R.id.capa_boton_crear_nuevo_grupo);
        capa_boton_crear_nuevo_grupo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				crear_nuevo_grupo();
			}
		});
        
        LinearLayout editar_contactos = (LinearLayout)findViewById(R.id.boton_editar_contactos);
        editar_contactos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				editar_contactos();				
			}
		});  
        
        LinearLayout crear_contactos = (LinearLayout)findViewById(R.id.boton_crear_contactos);
        crear_contactos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        // Rotation is frozen while the contact picker is open; onActivityResult sets it
		        // back to the sensor.
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);   		        
				Intent i = new Intent(mycontext,SelectContact.class);
				startActivityForResult(i, 1);		
			}
		});  
        
        LinearLayout eliminar_contactos = (LinearLayout)findViewById(R.id.boton_eliminar_contactos);
        eliminar_contactos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				eliminar_contactos();				
			}
		});  
        // Remove and cancel start hidden; editar_contactos shows them when selection mode begins.
        eliminar_contactos.setVisibility(View.GONE);
        
        LinearLayout cancelar_contactos = (LinearLayout)findViewById(R.id.boton_cancelar_contactos);
        cancelar_contactos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelar_contactos();				
			}
		});
        cancelar_contactos.setVisibility(View.GONE);        
                
        
        // An intent extra CREARGRUPO equal to "YES" (case ignored) opens the create dialog as soon
        // as the screen starts.
        String cmd_creargrupo = (String)this.getIntent().getStringExtra("CREARGRUPO");
        if ("YES".equalsIgnoreCase(cmd_creargrupo)){
            crear_nuevo_grupo();        	
        }
        

        
        // Draws the list or grid for the mode chosen above.
        actualizaPantalla();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops drawable callbacks and child views of the whole layout when the activity is
		// destroyed.
		unbindDrawables(findViewById(R.id.rootmygroups));
		System.gc();
	}     
        
	/**
	 * Walks the view tree depth first: clears the background drawable's callback, recurses into
	 * each child, then removes the children. Any exception stops the walk silently.
	 */
	private void unbindDrawables(View view) {
		try{
	        if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            ((ViewGroup) view).removeAllViews();
	        }
		}catch(Exception e){}
    }         
    
	
    /**
     * Builds the first menu: item 0 refreshes groups and item 1 creates one, the latter only while
     * the group count is below IConstants.NUM_MAX_GRUPOS.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0,  getResources().getString(R.string.class_mygroups_menu_actualizar)); 
        if (IConstants.listado_grupos.size()<IConstants.NUM_MAX_GRUPOS){
        	menu.add(0, 1, 0,  getResources().getString(R.string.class_mygroups_menu_nuevo_grupo));
        }
        return true;
    }	
    
    /**
     * Cleared and rebuilt each time the menu opens. Page 1 gets refresh and new group; page 2
     * gets, for types 0 and 1 only, rename (7), image (8), edit members (3, only with members) and
     * add members (4) in normal mode, or remove selected (5) and cancel (6) in selection mode.
     * Type 2 groups get an empty menu on page 2.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
    	menu.clear();
    	if (POSICION_VIEW_FLIPPER_MY_GROUPS==1){
            menu.add(0, 0, 0,  getResources().getString(R.string.class_mygroups_menu_actualizar)); 
            if (IConstants.listado_grupos.size()<IConstants.NUM_MAX_GRUPOS){
            	menu.add(0, 1, 0,  getResources().getString(R.string.class_mygroups_menu_nuevo_grupo));
            }
    	}else{
    		int tipo_grupo = new Integer(((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getTipogrupo());
    		if ((tipo_grupo==0) || (tipo_grupo==1)){    		
	    		if (MODE_LISTADO_CONTACTOS==0){
	    	        menu.add(0, 7, 0,  getResources().getString(R.string.class_mygroups_menu_cambiar_nombre));
	    	        menu.add(0, 8, 0,  getResources().getString(R.string.class_mygroups_menu_cambiar_imagen));
	    	        
	    	        if ((numeroContactosGrupoActual()>0)){
	    	        	menu.add(0, 3, 0,  getResources().getString(R.string.class_mygroups_menu_editar_contactos));
	    	        }
	    	        menu.add(0, 4, 0,  getResources().getString(R.string.mygroups_crear_grupo));
	    		}else{
	    			menu.add(0, 5, 0,  getResources().getString(R.string.class_mygroups_menu_borrar_seleccionados));
	    			menu.add(0, 6, 0,  getResources().getString(R.string.general_boton_cancelar));
	    		}	
    		}

    	}
        return super.onPrepareOptionsMenu(menu);
    }    
    
    /**
     * Maps the ids set in onPrepareOptionsMenu to actions; ids 7 and 8 use posicion_grupo_actual,
     * which the item click has set for page 2. Unknown ids return false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        GroupVo grupo_actualizar = null;
        
        
    	boolean result = false;
    	switch(item.getItemId()){
        	case 0:
        		actualizaGrupos();
        		result = true;
        		break;
        	case 1:
        		crear_nuevo_grupo();
        		result = true;
        		break;
        	case 3:
        		editar_contactos();
        		result = true;
        		break;
        	case 4:
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);   		        
				Intent i = new Intent(mycontext,SelectContact.class);
				startActivityForResult(i, 1);
        		result = true;
        		break;
        	case 5:
        		eliminar_contactos();
        		result = true;
        		break;
        	case 6:
        		cancelar_contactos();
        		result = true;
        		break;
        	case 7:
        		grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
        		actualizar_nombre_grupo(grupo_actualizar);
        		result = true;
        		break;
        	case 8:
		   		 grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
		   		 if (grupo_actualizar!=null){
			   		 // Group id stored as text before the pick because the result handler names
			   		 // the file after it; with no connection nothing is picked and a toast is
			   		 // shown.
			   		 id_grupo_imagen = new Integer(grupo_actualizar.getIdgrupo()).toString();
					 if (UtilsService.CheckInternetConnection(mycontext)){
						 Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						 startActivityForResult(intent,pp_INSERTAR_IMAGEN);
			    	 }else{
			    		    Toast.makeText(mycontext,getResources().getString(R.string.general_sin_conexion_internet),Toast.LENGTH_LONG).show();
			    	 }
		   		 }else{
		   			 Toast.makeText(mycontext,getResources().getString(R.string.class_mygroups_selecciona_grupo_cambiar_imagen),Toast.LENGTH_LONG).show();
		   		 }
			     result = true;
		   		 break;
    	}
    	return result;
    } 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
         // Sets rotation back to the sensor after any result, pairing with the NOSENSOR set before
         // starting the contact picker.
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
         
         //Resultado obtenido al añadir contactos al grupo
         if (requestCode == 1){
         	try{
		         // Only a flag of 1 returns to the list page; it is reset to 0 first so a later
		         // result does not repeat the step.
		         if (VALOR_RETORNO_AGREGAR_CONTACTOS==1){
		        	 VALOR_RETORNO_AGREGAR_CONTACTOS=0;
			         MyViewFlipper vf = (MyViewFlipper)findViewById(R.id.grupos);
					 vf.showPrevious();
					 POSICION_VIEW_FLIPPER_MY_GROUPS=1;
					 MODE_LISTADO_CONTACTOS=0;
					 onResume();
		         }
         	}catch(Exception ee){
         		ee.printStackTrace();
         	}
         }
         
         // The image flow: a pick result starts the edit activity on the chosen URI, and the edit
         // result is scaled, written as <group id>.jpg and uploaded. Example: id_grupo_imagen "42"
         // gives "42.jpg" under the twin/groups folder of external storage.
         if ((requestCode == pp_INSERTAR_IMAGEN) || (requestCode == pp_EDITAR_IMAGEN)){
        	 //Se obtiene el nombre para la imagen
        	 String nombre_avatar_usuario = new StringBuilder().append(id_grupo_imagen).append(".jpg").toString();

        	 //Si la selección de imagen ha sido correcta y hay alguna imagen seleccionada continuamos 
             if ((resultCode == RESULT_OK) && (data!=null) && (data.getData()!=null)){
		            	 try{
			            	 //Recogemos el URI de la imagen
			                 Uri _uri = data.getData();
			                 
			                 if (_uri!=null){
				                 //Se consulta la imagen seleccionada
				                 Cursor cursor = getContentResolver().query(_uri,new String[]{android.provider.MediaStore.Images.ImageColumns.DATA},null,null,null);
				                 cursor.moveToFirst();
				                 cursor.close();
				                 // Kept so the else branch below can reuse the picked image when
				                 // the edit step returns no data.
				                 uri_imagen_actual_avatar=_uri;
	                		     // A pick always continues, while an edit result continues only
	                		     // with a connection because the next step uploads; otherwise a
	                		     // no-connection toast is shown.
	                		     if ( (requestCode==pp_INSERTAR_IMAGEN) || ((requestCode==pp_EDITAR_IMAGEN) && (UtilsService.CheckInternetConnection(mycontext)))){
	                		        
	                            	// Creates the twin/groups folder under external storage on
	                            	// first use so the JPEG below has a place to go.
	                            	File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"twin/groups");
	                            	if (directoriotwin!=null){
	                                	if (!directoriotwin.exists()){
	                                		directoriotwin.mkdirs();
	                                	}
	                                }     
                                	if (requestCode==pp_INSERTAR_IMAGEN){
			                        	// The picked URI goes to any app that handles ACTION_EDIT
			                        	// for images, with read permission granted; its result
			                        	// comes back with pp_EDITAR_IMAGEN.
			                        	Intent editIntent = new Intent(Intent.ACTION_EDIT);
			                        	editIntent.setDataAndType(_uri, "image/*");
			                        	editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			                 	        startActivityForResult(editIntent,pp_EDITAR_IMAGEN);	 
                                	}else{
										// Loads the edited image upright within the 600 limit,
										// writes it as JPEG at quality 60 and starts the upload; a
										// null bitmap skips the write and the upload.
										Bitmap bitmapToShareSmall = UtilsService.getCorrectlyOrientedImage(mycontext,_uri,600L);  
				                        if (bitmapToShareSmall!=null){
				                        	
				                        	File file = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("twin/groups").append("/").append(nombre_avatar_usuario).toString());
				                            FileOutputStream out = new FileOutputStream(file);	
				                            bitmapToShareSmall.compress(Bitmap.CompressFormat.JPEG, 60, out);
				            				out.flush();
				            				out.close();
				            				actualizaImagenDelGrupo();
				                        }
								    }  
	                        	 }else{
	             			    	 Toast.makeText(mycontext,getResources().getString(R.string.general_sin_conexion_internet),Toast.LENGTH_LONG).show();
	                			 }   
			                 }
		            	 }catch(Exception e){
		                     UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "\nInfo",getResources().getString(R.string.general_problema_cargando_imagen));
		            	 }
             }else{
                	//Si la edición no devuelve imagen se usa la seleccionada antes
		                if (requestCode==pp_EDITAR_IMAGEN && uri_imagen_actual_avatar!=null){
		            		 try{
	                        	    Bitmap bitmapToShareSmall = UtilsService.getCorrectlyOrientedImage(mycontext,uri_imagen_actual_avatar,600L);  
			                        if (bitmapToShareSmall!=null){
			                            	File file = new File(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append("twin/groups").append("/").append(nombre_avatar_usuario).toString());
			                            	FileOutputStream out = new FileOutputStream(file);	
			                            	bitmapToShareSmall.compress(Bitmap.CompressFormat.JPEG, 60, out);
			            					out.flush();
			            					out.close();
		            				        actualizaImagenDelGrupo();
			                        }else{
		     			            	 Toast.makeText(mycontext,getResources().getString(R.string.general_problema_con_imagen),Toast.LENGTH_LONG).show();
			                        }		 
		             		 }catch(Exception e){
			                     UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "\nInfo",getResources().getString(R.string.general_problema_cargando_imagen));		            			 
		            	 	 }	
		                } 
             }
         }         
         
         
    }    
    
    /**
     * On page 2 the back key returns to the list, leaves selection mode and is consumed; on page 1
     * it goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean b = true;
       	if (keyCode == KeyEvent.KEYCODE_BACK){
    	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);       		
    		if (POSICION_VIEW_FLIPPER_MY_GROUPS>1){
				MyViewFlipper vf = (MyViewFlipper)this.findViewById(R.id.grupos);
				vf.setInAnimation(AnimationUtils.loadAnimation(mycontext,android.R.anim.fade_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(mycontext,android.R.anim.fade_out));	
				vf.showPrevious();
				POSICION_VIEW_FLIPPER_MY_GROUPS=1;
				MODE_LISTADO_CONTACTOS=0;
				return b;
    		}
    	}
    	b = super.onKeyDown(keyCode,event);  
    	return b;
    }    
	
	
	/**
	 * Empty click target; nothing in this class calls it.
	 */
	public void onClick(View v) {
	}  

	@Override
    public void onResume() {
        // Redraws before super.onResume; the handler and the item click also call onResume
        // directly to force this redraw.
        actualizaPantalla();
		super.onResume();
    }       
    
    /**
     * Mode 1 shows the group list and member list and hides the grid; any other mode shows the
     * grid via mostrarCapaGruposTwin. A fresh miAdapter is set each time, and the empty messages
     * follow the group count and the open group's member count. Exceptions are swallowed, so a
     * failed redraw leaves the old views.
     */
    public void actualizaPantalla(){
    	try{
    		if (IConstants.TIPO_GRUPO_MOSTRAR == 1){
    		    listadogrupos.setVisibility(View.VISIBLE);
    		    listadousuarios.setVisibility(View.VISIBLE);
    		    emptygrupos.setVisibility(View.VISIBLE);
    		    listadousuariostwinmobile.setVisibility(View.GONE);
    		    emptygrupostwinmobile.setVisibility(View.GONE);
    		    if (IConstants.listado_grupos.size()>0){
	        		listadogrupos.setAdapter(new miAdapter(this));
	        		if (numeroContactosGrupoActual()>0){
	        			CompruebaNumeroContactos(1);
	        		}else{
	        			CompruebaNumeroContactos(0);
	        		}
	        		if (IConstants.listado_grupos.size()>0){
	        			noHayGrupos(false);
	        		}else{
	        			noHayGrupos(true);
	        		}
    		    }else{
	        		CompruebaNumeroContactos(0);
	        		listadogrupos.setAdapter(new miAdapter(this));       			 
	        		noHayGrupos(true);
    		    }
    		}else{
    		    listadogrupos.setVisibility(View.GONE);
    		    listadousuarios.setVisibility(View.GONE);
    		    emptygrupos.setVisibility(View.GONE);
    		    listadousuariostwinmobile.setVisibility(View.VISIBLE);
    		    emptygrupostwinmobile.setVisibility(View.GONE);
    		    mostrarCapaGruposTwin();
    		}
    	}catch(Exception e){}
    }
    
    
    /**
     * Shows the no-groups layout when true and hides it when false.
     */
    void noHayGrupos(boolean mostrar){
    	if (mostrar){
    		emptygrupos.setVisibility(View.VISIBLE);
    	}else{
    		emptygrupos.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Returns 1 if the group at posicion_grupo_actual has any members and 0 otherwise, not the
     * member count; an out-of-range position also returns 0 through the catch.
     */
    int numeroContactosGrupoActual(){
    	int returned = 0;
    	try{
    		if ((IConstants.listado_grupos.get(posicion_grupo_actual)!=null) && (((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getListcontactos().size()>0)){
        		returned = 1;
    		}
        }catch(Exception e){}   
        return returned;
    }
    
    
    /**
     * Any value above zero hides the empty-members message; zero or less shows it.
     */
    void CompruebaNumeroContactos(int numero_contactos){
 	    RelativeLayout emptyListMessage = (RelativeLayout)findViewById(R.id.emptyUsersGroup);    		
    	if (numero_contactos > 0 ){
    		emptyListMessage.setVisibility(View.GONE);
        }else{
		    emptyListMessage.setVisibility(View.VISIBLE);
        }    	
    }	  
    
	
    /**
     * Three menus: the page 2 header (ids 20 to 23, using posicion_grupo_actual as is), a group
     * list row (ids 2, 3 and 5, after storing the row plus one), and any other view, taken to be
     * the member list (id 10).
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
    	GroupVo grupoactual = null;
    	 if (v==capa_grupo_actual) { 
             grupoactual = ((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual));
             menu.setHeaderTitle(Html.fromHtml(getResources().getString(R.string.class_mygroups_title_grupo)+grupoactual.getNombreGrupo()));     	
        	 menu.setHeaderIcon(android.R.drawable.ic_menu_more);
        	 menu.add(1, 20, 1, getResources().getString(R.string.class_mygroups_menu_cambiar_nombre));
        	 menu.add(1, 21, 1, getResources().getString(R.string.class_mygroups_menu_cambiar_imagen));
        	 
        	 
        	 int tipo_grupo = grupoactual.getTipogrupo();
        	 // Only types 0 and 1 can edit or add members from the header menu.
        	 if ((tipo_grupo==0) || (tipo_grupo==1)){
        		 menu.add(1, 22, 1, getResources().getString(R.string.class_mygroups_editar_contactos));
        		 menu.add(1, 23, 1, getResources().getString(R.string.class_mygroups_anadir_contactos));
        	 }
        	 
 	     }else if (v==listadogrupos) { 
             final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
             menu.setHeaderTitle(Html.fromHtml(getResources().getString(R.string.class_mygroups_title_grupo)+((GroupVo)IConstants.listado_grupos.get(info.position)).getNombreGrupo()));     	
             // Stored one above the row so that cases 2, 3 and 5 in onContextItemSelected subtract
             // one; e.g. a long press on row 0 stores 1 and the rename reads index 0.
             posicion_grupo_actual = info.position+1;
        	 menu.setHeaderIcon(android.R.drawable.ic_menu_more);
        	 menu.add(1, 2, 1, getResources().getString(R.string.class_mygroups_menu_cambiar_nombre));
        	 menu.add(1, 5, 1, getResources().getString(R.string.class_mygroups_menu_cambiar_imagen));
        	 
        	 // Type 2 groups offer leaving the group and other types offer deleting it; both use
        	 // id 3 and so run the same deletegroup request.
        	 if (((GroupVo)IConstants.listado_grupos.get(info.position)).getTipogrupo()==2){
        		 menu.add(1, 3, 1, getResources().getString(R.string.class_mygroups_darse_baja_grupo));
        	 }else{
            	 menu.add(1, 3, 1, getResources().getString(R.string.class_mygroups_eliminar_grupo));
        	 }
        	 
        	 
 	     }else{
 	    	    menu.add(1, 10, 1, getResources().getString(R.string.class_mygroups_enviar_nuevo_mensaje));
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;        	 
            // The pressed member is read from the group at posicion_grupo_actual and stored as the
            // chat target for case 10; if the lookup fails, the header keeps the generic user
            // title.
            posicion_usuario_actual = info.position;
            
            String nombre = getResources().getString(R.string.class_mygroups_title_usuario);
            try{
				GroupVo grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
				ContactoVo contacto_actualizar = (ContactoVo)grupo_actualizar.getListcontactos().get(posicion_usuario_actual);
				if (contacto_actualizar!=null){
					IConstants.contacto_crear_nueva_conversacion = UserService.getContacto(mycontext, contacto_actualizar.getTelefono());
					IConstants.notification_crear_nueva_conversacion = null;
					nombre = contacto_actualizar.getNombreConPais();
				}
            }catch(Exception e){}   
            
            
        	menu.setHeaderTitle(Html.fromHtml(nombre));
 	     }
    } 
    	
    
    /**
     * Dispatches context menu ids; every path returns true, marking the selection as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
       GroupVo grupo_actualizar = null;
       switch (item.getItemId()) {
           // Sends the stored position as the upgroup value, refreshes the user info on success
           // and posts 0 so the handler shows the result and redraws.
           case 1: 
	           	dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_actualizando_orden_grupos));
		   		dialog_temporal.setCanceledOnTouchOutside(true);
		   		mycontext = this.getApplication(); 
		        Thread accionThread = new Thread(new Runnable() {
		   	     	 public void run() {  
		   	     		IConstants.GENERAL_MESSAGE_TO_SHOW ="";
		          		UserVo user =  UserService.loginToIxsaVio(getApplicationContext(),true,MyGroups.this.findViewById(android.R.id.content),IConstants.getUserApp(getApplicationContext()),IConstants.getPasswordApp(getApplicationContext()),"?cmd=upgroup&value="+posicion_grupo_actual);
		                if (user!=null){
		                	UserService.getInfoCurrentTwinUser(getApplicationContext());
		                	IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_mygroups_info_grupo_subido_ok); 
		                }else{
		                	IConstants.GENERAL_MESSAGE_TO_SHOW = "[ERROR]"+getResources().getString(R.string.class_mygroups_info_grupo_subido_error);
		                }        				
		                dialog_temporal.dismiss();
		              	Message msg = new Message();
		               	msg.arg1 = 0;
		               	handler.sendMessage(msg);                	
		   	     	 }
		        });
		        accionThread.start();	
		   		break;
	       case 2: 
	    		// Subtracts one to undo the offset stored by the list long press.
	    		grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual-1);
	    		actualizar_nombre_grupo(grupo_actualizar);
	    		break; 
	       case 3: 
	    		// Asks for confirmation naming the group, then a worker sends deletegroup with
	    		// that group's id, refreshes the user info on success and posts 0.
	    		if (IConstants.listado_grupos.size()>0){
		            AlertDialog.Builder builder = new AlertDialog.Builder(MyGroups.this);
		            builder.setTitle(getResources().getString(R.string.class_mygroups_title_eliminar_grupo));
		            builder.setIcon(android.R.drawable.ic_dialog_info);
		            builder.setMessage(getResources().getString(R.string.class_mygroups_info_eliminar_grupo)+((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual-1)).getNombreGrupo()+" ?")
		            
		                   .setPositiveButton(getResources().getString(R.string.general_boton_ok),
		                   new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                   		dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_info_eliminando_grupo));
		                   		dialog_temporal.setCanceledOnTouchOutside(true);
		                   		 mycontext = MyGroups.this.getApplication(); 
		                   		 Thread accionThread = new Thread(new Runnable() {
		                   	     	 public void run() {  
		                   	     	 	IConstants.GENERAL_MESSAGE_TO_SHOW ="";
				                   	     // The id is read when the worker runs, from the position
				                   	     // set by the long press, minus the same offset of one.
				                   	     int grupo_a_eliminar = ((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual-1)).getIdgrupo();           
				                  		 UserVo user =UserService.loginToIxsaVio(getApplicationContext(),true,MyGroups.this.findViewById(android.R.id.content),IConstants.getUserApp(getApplicationContext()),IConstants.getPasswordApp(getApplicationContext()),"?cmd=deletegroup&value="+grupo_a_eliminar);
										 if (user!=null){
		                   	     		  	UserService.getInfoCurrentTwinUser(getApplicationContext());
		                   	     		  	IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_mygroups_info_grupo_eliminado_ok);   
							 	         }else{
																IConstants.GENERAL_MESSAGE_TO_SHOW = "[ERROR]"+getResources().getString(R.string.class_mygroups_info_grupo_eliminado_error);   
						  	        	 
									       }     
										 dialog_temporal.dismiss();
						               	 Message msg = new Message();		
						               	 msg.arg1 = 0;	
						               	 handler.sendMessage(msg);                	
		                   	     	 }
		                   		 });
		                   		 accionThread.start();
		                       }
		                   })
		                   .setNegativeButton(getResources().getString(R.string.general_boton_cancelar),
		                   new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int id) {
		                           
		                       }
		                   })
		            .create()
		            .show();
	    		}
	    		break; 
	       case 5:
				   // Same pick start as menu item 8, but for the long-pressed row, so it subtracts
				   // the offset of one.
				   grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual-1);
				   if (grupo_actualizar!=null){
				   		 id_grupo_imagen = new Integer(grupo_actualizar.getIdgrupo()).toString();
						 if (UtilsService.CheckInternetConnection(mycontext)){
							 Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							 startActivityForResult(intent,pp_INSERTAR_IMAGEN);
				    	 }else{
				    		    Toast.makeText(mycontext,getResources().getString(R.string.general_sin_conexion_internet),Toast.LENGTH_LONG).show();
				    	 }
				   }else{
					   Toast.makeText(mycontext,getResources().getString(R.string.class_mygroups_selecciona_grupo_cambiar_imagen),Toast.LENGTH_LONG).show();
				   }
	       		 break;
	       case 10: 
	    		    // Uses the contact stored when the member menu was built; the user's own
	    		    // number is refused, any other opens the chat and closes this screen.
	    		    if (IConstants.contacto_crear_nueva_conversacion!=null){
	    		    	if (IConstants.contacto_crear_nueva_conversacion.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mycontext))){
	    		    		UtilsService.mostrar_info_usuario_largo(mycontext, "", getResources().getString(R.string.general_error_telefono_actual));    					
	    		    	}else{
				    		Intent twin_chat = new Intent(getApplicationContext(),TwinMobileChat.class);
				            startActivity(twin_chat);   
				            finish();   
	    		    	}
	    		    }
	    		    break;
	       case 20: 
		    		// Header menu items use posicion_grupo_actual without an offset because the
		    		// item click stored the row index directly.
		    		grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
		    		actualizar_nombre_grupo(grupo_actualizar);
		    		break; 
	       case 21:
				   grupo_actualizar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
				   if (grupo_actualizar!=null){
				   		 id_grupo_imagen = new Integer(grupo_actualizar.getIdgrupo()).toString();
						 if (UtilsService.CheckInternetConnection(mycontext)){
							 Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							 startActivityForResult(intent,pp_INSERTAR_IMAGEN);
				    	 }else{
				    		    Toast.makeText(mycontext,getResources().getString(R.string.general_sin_conexion_internet),Toast.LENGTH_LONG).show();
				    	 }
				   }else{
					    Toast.makeText(mycontext,getResources().getString(R.string.class_mygroups_selecciona_grupo_cambiar_imagen),Toast.LENGTH_LONG).show();
				   }
	       		 break;
	       case 22: 
	    	   editar_contactos();
	    	   break; 
	       case 23: 
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);   		        
				Intent i = new Intent(mycontext,SelectContact.class);
				startActivityForResult(i, 1);
	    	   break; 
       }
       return true;
    } 
    
    

    
    /**
     * In grid mode the list mode is set and the screen redrawn first, so the new group appears in
     * the list after creation.
     */
    public void crear_nuevo_grupo(){
    	if (IConstants.TIPO_GRUPO_MOSTRAR == 2){
    		IConstants.TIPO_GRUPO_MOSTRAR=1;
        	LinearLayout botonera_nuevo_chat = (LinearLayout)findViewById(R.id.botonera_nuevo_chat);
        	botonera_nuevo_chat.setVisibility(View.GONE);
        	actualizaPantalla();
    	}
        
        

        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The crear_nuevo layout is shared with the rename dialog; only the title and the request
        // differ.
        final View layout = inflater.inflate(R.layout.crear_nuevo, new LinearLayout(this), false);

        ContextThemeWrapper themedContext;
        // Holo light dialog theme from Honeycomb on, the older light theme below it.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
           themedContext = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar); 
      	}else{
           themedContext = new ContextThemeWrapper(this,android.R.style.Theme_Light_NoTitleBar);
      	}
      
        
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setView(layout);
         
        TextView titulo = (TextView)layout.findViewById(R.id.titulo);
        titulo.setText(getResources().getString(R.string.class_mygroups_title_crear_nuevo_grupo));
        titulo.setTextColor(IConstants.getCOLOR_APP(this));
        LinearLayout linetitulo = (LinearLayout)layout.findViewById(R.id.linetitulo);
        linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(this));

        
        // Both builder buttons only set rotation back to the sensor; the positive button gets its
        // real listener in onShow below.
        builder.setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
    		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);   		        
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.general_boton_crear), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
    		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);   		        
            }
        });
        
        alertDialog = builder.create();
        // Replacing the positive button's click listener after the dialog shows means a click no
        // longer closes it by default, so a rejected name leaves the dialog open for a retry.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        EditText nombregrupo = (EditText)layout.findViewById(R.id.descripcion);
                        // The typed text is turned into HTML and passed through
                        // TextService.QuitarParrafos; a null result becomes an empty string before
                        // validation.
                        String ValueofNombreGrupo = TextService.QuitarParrafos(Html.toHtml(nombregrupo.getText()));
                        if (ValueofNombreGrupo==null)ValueofNombreGrupo="";
                        
                        final String resultado_nombre_grupo = UtilsService.CompruebaGrupoCorrecto(ValueofNombreGrupo,getApplicationContext());
                        // A result containing "[ERROR]" is shown with its first seven characters
                        // removed, the length of that prefix; e.g. "[ERROR]Name too short" shows
                        // "Name too short".
                        if (resultado_nombre_grupo.indexOf("[ERROR]")>=0){
    			           	 UtilsService.mostrar_info_usuario_largo(getApplicationContext(),"",resultado_nombre_grupo.substring(7)+"\n");
                        }else{
		           			 dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_creando_nuevo_grupo));
		       		   		dialog_temporal.setCanceledOnTouchOutside(true);
		       		   		mycontext = MyGroups.this.getApplication(); 
		       		        Thread accionThread = new Thread(new Runnable() {
		       		   	     	 public void run() { 
		  		                   	   	IConstants.GENERAL_MESSAGE_TO_SHOW ="";
			       		   				UserVo user = null;
										String nombre_grupo_normalizado = "";
			                   			try {
			                   				// The name is URL-encoded as ISO-8859-1 for the query;
			                   				// if encoding throws, the name stays empty and the
			                   				// request is still sent.
			                   				nombre_grupo_normalizado = URLEncoder.encode(resultado_nombre_grupo, "iso-8859-1");
			                   			}catch(Exception e){
			                   			}	                        
			                   			
		                  		        user = UserService.loginToIxsaVio(getApplicationContext(),true,MyGroups.this.findViewById(android.R.id.content),IConstants.getUserApp(getApplicationContext()),IConstants.getPasswordApp(getApplicationContext()),"?cmd=creategroup&nmgroup="+nombre_grupo_normalizado+"&typegroup=1");
				                        // The dialog closes and the [OK] text is set only on
				                        // success; on failure the dialog stays open and message 0
				                        // still redraws the screen.
				                        if (user!=null){
				                        	UserService.getInfoCurrentTwinUser(getApplicationContext());
											alertDialog.dismiss();	
							              	IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_mygroups_info_grupo_creado_ok);   
				                        }
					        	      	dialog_temporal.dismiss();
					               	 	Message msg = new Message();
					               	 	msg.arg1 = 0;
					               	 	handler.sendMessage(msg);                	
		
		       		   	     	 }
		       		        });
		       		        accionThread.start();	
		           		} 

                    }

                });
            }
        });                
        
        
        
        
        
        alertDialog.show();
    	

    }  
    
    
    /**
     * Rename dialog prefilled with the current name and the cursor at its end; rotation stays
     * frozen until a button sets it back to the sensor.
     */
    public void actualizar_nombre_grupo(final GroupVo grupo_actualizar){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);    	
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.crear_nuevo, new LinearLayout(this), false);
        
        ContextThemeWrapper themedContext;
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
           themedContext = new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar); 
      	}else{
           themedContext = new ContextThemeWrapper(this,android.R.style.Theme_Light_NoTitleBar);
      	}
       
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setView(layout);
         
        TextView titulo = (TextView)layout.findViewById(R.id.titulo);
        titulo.setText(getResources().getString(R.string.class_mygroups_title_actualizar_nombre_grupo));
        titulo.setTextColor(IConstants.getCOLOR_APP(this));
        LinearLayout linetitulo = (LinearLayout)layout.findViewById(R.id.linetitulo);
        linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(this));

        
        EditText nombregrupo = (EditText)layout.findViewById(R.id.descripcion);
                
        nombregrupo.setText(Html.fromHtml(grupo_actualizar.getNombreGrupo()));
        // The selection is placed at the length of the rendered text, since the EditText holds the
        // rendered name rather than the raw HTML.
        nombregrupo.setSelection(Html.fromHtml(grupo_actualizar.getNombreGrupo()).length());
        
        builder.setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
    		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);   		        
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.general_boton_actualizar), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
    		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);   		        
            }
        });
        
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        EditText nombregrupo = (EditText)layout.findViewById(R.id.descripcion);
                        String ValueofNombreGrupo = TextService.QuitarParrafos(Html.toHtml(nombregrupo.getText()));
                        if (ValueofNombreGrupo==null)ValueofNombreGrupo="";
                        
                        final String resultado_nombre_grupo = UtilsService.CompruebaGrupoCorrecto(ValueofNombreGrupo,getApplicationContext());
                        
                        if (resultado_nombre_grupo.indexOf("[ERROR]")>=0){
    			           	 UtilsService.mostrar_info_usuario_largo(getApplicationContext(),"",resultado_nombre_grupo.substring(7)+"\n");
                        }else{
		           			 dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_actualizando_nombre));
		       		   		dialog_temporal.setCanceledOnTouchOutside(true);
		       		   		mycontext = MyGroups.this.getApplication(); 
		       		        Thread accionThread = new Thread(new Runnable() {
		       		   	     	 public void run() {  
		  		                   	   	IConstants.GENERAL_MESSAGE_TO_SHOW ="";
			       		   				UserVo user = null;
										String nombre_grupo_normalizado = "";
			                   			try {
			                   				nombre_grupo_normalizado = URLEncoder.encode(resultado_nombre_grupo, "iso-8859-1");
			                   			}catch(Exception e){
			                   			}	                        

			                   			// Sends updatenamegroup with the encoded name and the
			                   			// group id; the group id comes from the object passed in,
			                   			// not from the current position.
			                   			user = UserService.loginToIxsaVio(getApplicationContext(),true,MyGroups.this.findViewById(android.R.id.content),IConstants.getUserApp(getApplicationContext()),IConstants.getPasswordApp(getApplicationContext()),"?cmd=updatenamegroup&nmgroup="+nombre_grupo_normalizado+"&idgroup="+grupo_actualizar.getIdgrupo());
				                        if (user!=null){
				                        	UserService.getInfoCurrentTwinUser(getApplicationContext());
											alertDialog.dismiss();
											
											// On success the new name is also written into stored
											// notifications for this group, and an
											// UPDATE_CONVERSATION broadcast lets other screens
											// redraw.
											TwinDB twindb = new TwinDB(getApplicationContext());
											twindb.updateNombreGrupoEnNotificaciones(grupo_actualizar.getIdgrupo(), resultado_nombre_grupo);
							                
												Intent intent_update_conversation = new Intent ("com.twinmobile.UPDATE_CONVERSATION");
												getApplicationContext().sendBroadcast(intent_update_conversation);
											
											
							              	IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_mygroups_info_nombre_actualizado_ok);   
				                        }
					        	      	dialog_temporal.dismiss();
					               	 	Message msg = new Message();
					               	 	// Code 1004 makes the handler reload the title of the open
					               	 	// group from IConstants.listado_grupos.
					               	 	msg.arg1 = 1004;
					               	 	handler.sendMessage(msg);                	
		
		       		   	     	 }
		       		        });
		       		        accionThread.start();	
		           		} 
                        
                        
                        
                    }

                });
            }
        });                
        
        alertDialog.show();
    }      
    
    /**
     * Enters selection mode: swaps the edit/add buttons for remove/cancel, clears every member's
     * selection so no old ticks remain, and rebuilds the member list in mode 1 to show checkboxes.
     */
    public void editar_contactos(){
		MODE_LISTADO_CONTACTOS=1;
		

	    LinearLayout editar_contactos = (LinearLayout)findViewById(R.id.boton_editar_contactos);        
	    LinearLayout crear_contactos = (LinearLayout)findViewById(R.id.boton_crear_contactos);        
	    LinearLayout eliminar_contactos = (LinearLayout)findViewById(R.id.boton_eliminar_contactos);        
	    LinearLayout cancelar_contactos = (LinearLayout)findViewById(R.id.boton_cancelar_contactos);
	    editar_contactos.setVisibility(View.GONE);
	    crear_contactos.setVisibility(View.GONE);
	    eliminar_contactos.setVisibility(View.VISIBLE);
	    cancelar_contactos.setVisibility(View.VISIBLE);
		
		GroupVo listado_a_marcar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
		for (int i = 0; i < listado_a_marcar.getListcontactos().size(); i++){
			((ContactoVo)listado_a_marcar.getListcontactos().get(i)).setSeleccionado(false);
		}

    	if (((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getListcontactos().size()>0){
	  	    ListView l = (ListView)findViewById(R.id.listado_users_grupo);
	  	    l.setAdapter(new miAdapterContactos(mycontext,((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getListcontactos(),MODE_LISTADO_CONTACTOS));
    	}else{
    		ArrayList listadovacio = new ArrayList();
	  	    ListView l = (ListView)findViewById(R.id.listado_users_grupo);
	  	    l.setAdapter(new miAdapterContactos(mycontext,listadovacio,MODE_LISTADO_CONTACTOS));
    	}    	
    }
    
    
    /**
     * Collects the ticked members of the current group; with none ticked it only shows a hint,
     * otherwise it asks for confirmation listing their names before removing them.
     */
    public void eliminar_contactos(){
    	grupo_a_borrar = (GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual);
    	int c_borrar=0;
    	listado_contactos_eliminar = "";
    	String s_mensaje_contactos = "";
    	
   		for (int i = 0; i < grupo_a_borrar.getListcontactos().size(); i++){
   			if ((((ContactoVo)grupo_a_borrar.getListcontactos().get(i)).getSeleccionado())){
   				// Each id is put in front of the previous text with an underscore after it;
   				// ticking ids 5 then 9 gives "5_" and then "9_5_".
   				listado_contactos_eliminar = ((ContactoVo)grupo_a_borrar.getListcontactos().get(i)).getIduser()+"_"+listado_contactos_eliminar;
   				s_mensaje_contactos += ((ContactoVo)grupo_a_borrar.getListcontactos().get(i)).getNombre()+"\n";
   				c_borrar++;
   			}
   		}
   		if (c_borrar>0){
            // Built from the shared static builder; the first button only closes the dialog and
            // the second starts the removal.
            alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setTitle(getResources().getString(R.string.class_mygroups_title_eliminar_contactos));
            alertDialog.setMessage("\n"+s_mensaje_contactos);
            alertDialog.setButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialogalert, int which) {
            	}
            });
            alertDialog.setButton2(getResources().getString(R.string.general_boton_eliminar), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialogalert, int which) {
        	  	    LinearLayout editar_contactos = (LinearLayout)findViewById(R.id.boton_editar_contactos);        
        	  	    LinearLayout crear_contactos = (LinearLayout)findViewById(R.id.boton_crear_contactos);        
        	  	    LinearLayout eliminar_contactos = (LinearLayout)findViewById(R.id.boton_eliminar_contactos);        
        	  	    LinearLayout cancelar_contactos = (LinearLayout)findViewById(R.id.boton_cancelar_contactos);
        	  	    editar_contactos.setVisibility(View.VISIBLE);
        	  	    crear_contactos.setVisibility(View.VISIBLE);
        	  	    eliminar_contactos.setVisibility(View.GONE);
        	  	    cancelar_contactos.setVisibility(View.GONE);	
        	  	    
                       	try {
                       		// Encoding happens once, when deletion is confirmed; on failure the
                       		// unencoded list is sent.
                       		listado_contactos_eliminar = URLEncoder.encode(listado_contactos_eliminar, "iso-8859-1");
                       	}catch(Exception e){
                       	}	                        
                       	
                      	IConstants.GENERAL_MESSAGE_TO_SHOW = "";
                      	dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_eliminando_contactos));
                      	mycontext = MyGroups.this.getApplication(); 
                        Thread accionThread = new Thread(new Runnable() {
	                           public void run() {
	                           	   Message msg = new Message();
	                           	   IConstants.GENERAL_MESSAGE_TO_SHOW = "";
		                   	       // Sends deleteusers with the group id and the id list; success
		                   	       // posts 3, which returns to the list page, and failure posts 4,
		                   	       // which only shows the message and redraws.
		                   	       UserVo user = UserService.loginToIxsaVio(mycontext,true,MyGroups.this.findViewById(android.R.id.content),IConstants.getUserApp(mycontext),IConstants.getPasswordApp(mycontext),"?cmd=deleteusers&idgroup="+grupo_a_borrar.getIdgrupo()+"&delete="+listado_contactos_eliminar);
	                   	     	   if (user!=null){
	                   	     		  	UserService.getInfoCurrentTwinUser(mycontext);
							        	IConstants.GENERAL_MESSAGE_TO_SHOW ="[OK]"+getResources().getString(R.string.class_mygroups_info_contactos_eliminados_ok); 
	                   	     		  	msg.arg1=3;
	                   	     		  	MODE_LISTADO_CONTACTOS=0;
	                   	     	   }else{
	                   	     		  	msg.arg1=4;
	                   	     	   }  
	                   	     	dialog_temporal.dismiss();
				               	handler.sendMessage(msg);
	                           }
        	  	    	});
        	  	    	accionThread.start();	            		
            		}               
            });
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.show();  		
   		}else{
	        UtilsService.mostrar_info_usuario_largo(mycontext,"", getResources().getString(R.string.class_mygroups_info_seleccionar_contactos_eliminar));
   		}
    }
    
    /**
     * Leaves selection mode without sending anything: rebuilds the member list in mode 0 and
     * restores the edit/add buttons; ticks stay on the contacts until editar_contactos clears
     * them.
     */
    public void cancelar_contactos(){
		MODE_LISTADO_CONTACTOS=0;

	    if (((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getListcontactos().size()>0){
	  	    ListView l = (ListView)findViewById(R.id.listado_users_grupo);
	  	    l.setAdapter(new miAdapterContactos(mycontext,((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getListcontactos(),MODE_LISTADO_CONTACTOS));
    	}else{
    		ArrayList listadovacio = new ArrayList();
	  	    ListView l = (ListView)findViewById(R.id.listado_users_grupo);
	  	    l.setAdapter(new miAdapterContactos(mycontext,listadovacio,MODE_LISTADO_CONTACTOS));
    	}        
    	
	    LinearLayout editar_contactos = (LinearLayout)findViewById(R.id.boton_editar_contactos);        
	    LinearLayout crear_contactos = (LinearLayout)findViewById(R.id.boton_crear_contactos);        
	    LinearLayout eliminar_contactos = (LinearLayout)findViewById(R.id.boton_eliminar_contactos);        
	    LinearLayout cancelar_contactos = (LinearLayout)findViewById(R.id.boton_cancelar_contactos);
	    editar_contactos.setVisibility(View.VISIBLE);
	    crear_contactos.setVisibility(View.VISIBLE);
	    eliminar_contactos.setVisibility(View.GONE);
	    cancelar_contactos.setVisibility(View.GONE);	    	
    }    
    
    
    
    
    /**
     * Uploads <id_grupo_imagen>.jpg, then on success sends updategroups and refreshes the user
     * info before posting 1001; a failed upload posts 1003. With no stored id no message is posted
     * and only the progress dialog is dismissed.
     */
    public void actualizaImagenDelGrupo(){
    	dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_actualizando_imagen));
   		dialog_temporal.setCanceledOnTouchOutside(true);
        Thread accionThread = new Thread(new Runnable() {
   	     	 public void run() {   
 	     		String nombre_grupo = "";
   	     		if ((id_grupo_imagen!=null) && (!"".equalsIgnoreCase(id_grupo_imagen))){
   	     			nombre_grupo = new StringBuilder().append(id_grupo_imagen).append(".jpg").toString();
					boolean resultado_subir_imagen_grupo =  UtilsService.uploadGroupToServer(nombre_grupo,mycontext);
					if (resultado_subir_imagen_grupo){
				        UserVo user = UserService.loginToIxsaVio(mycontext,true,null,IConstants.getUserApp(mycontext),IConstants.getPasswordApp(mycontext),"?cmd=updategroups");
				        if (user!=null){
				        	UserService.getInfoCurrentTwinUser(mycontext);
				        }  
				        Message msg = new Message();
				        msg.arg1=1001;
				        handler.sendMessage(msg);
					}else{
						Message msg = new Message();
				        msg.arg1=1003;
				        handler.sendMessage(msg);
					}
   	     		}
			    dialog_temporal.dismiss();
			    
   	     	 }
        });
        accionThread.start();
    	
    }
    
    
    	
	/**
	 * With qualifying groups the grid gets one column per computed width and an adapter over
	 * grupos_twinmobile; otherwise the empty grid message shows.
	 */
	protected void mostrarCapaGruposTwin() {
		if ((grupos_twinmobile!=null) && (grupos_twinmobile.getListcontactos().size()>0)){
			listadousuariostwinmobile.setVisibility(View.VISIBLE);
			emptygrupostwinmobile.setVisibility(View.GONE);
			listadousuariostwinmobile.setNumColumns(numero_columnas_grid);
			listadousuariostwinmobile.setAdapter(new ContactoTwinmobileAdapter(this));
			listadousuariostwinmobile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
					ContactoVo nueva_conversacion_grupo = (ContactoVo)grupos_twinmobile.getListcontactos().get(position);
					 // Only tipo 4 entries, which compruebaGrupos creates, open
					 // SelectContactsGroup; their iduser holds the group id.
					 if (nueva_conversacion_grupo.getTipo()==4){
						Intent i = new Intent(mycontext,SelectContactsGroup.class);
						Bundle b = new Bundle();
		                b.putInt("idgrupo",nueva_conversacion_grupo.getIduser()); 
		                i.putExtras(b);
						startActivity(i);     
						finish();
					 }
				}
			});
		}else{
			emptygrupostwinmobile.setVisibility(View.VISIBLE);
			listadousuariostwinmobile.setVisibility(View.GONE);
		}
	}    
    
	
	/**
	 * Grid adapter over grupos_twinmobile; each call inflates a new view, picking the layout by
	 * whether the entry has an image, and sizes the photo as an ANCHO_FOTOS square.
	 */
	public class ContactoTwinmobileAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private Context mContext;
	    public ContactoTwinmobileAdapter(Context c) {
	    	mContext = c;
	        mInflater = LayoutInflater.from(c);
	    }
	    public int getCount() {
	    	return grupos_twinmobile.getListcontactos().size();
	    }
	    public Object getItem(int position) {
	    	return null;
	    }
	    public long getItemId(int position) {
	    	return 0;
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	  ContactoVo contacto = (ContactoVo)grupos_twinmobile.getListcontactos().get(position);

	    	  Bitmap imagenid_id_grupo = null;
	    	  
	    	  View view;
	    	  if (contacto!=null){
	    		  // getFoto holds the group image id as text, set by compruebaGrupos, so it is
	    		  // parsed back to an integer for the lookup.
	    		  imagenid_id_grupo = UserService.getImageGrupo_SinRedondear(new Integer(contacto.getFoto()),mContext,0);  
	    		  if (imagenid_id_grupo!=null){
				      view = mInflater.inflate(R.layout.listado_select_contactostwin, null); 
	    		  }else{
				      view = mInflater.inflate(R.layout.listado_select_contactostwin_noimagen, null); 
	    		  }
	    	  }else{
			      view = mInflater.inflate(R.layout.listado_select_contactostwin_noimagen, null); 
	    	  }

		      TextView nombre_contacto = (TextView)view.findViewById(R.id.nombre_contacto); 
		      ImageView imagen_contacto = (ImageView)view.findViewById(R.id.imagen_contacto); 
		      
		    	imagen_contacto.getLayoutParams().height = ANCHO_FOTOS;
		    	imagen_contacto.getLayoutParams().width = ANCHO_FOTOS;	      
	   	      
		      if (contacto!=null){
		    	  
				  nombre_contacto.setText(Html.fromHtml(contacto.getNombre()));
				  // iduser values 1, 2, -1 and -2 always get the default group picture, even when
				  // an image was found.
				  if (((contacto.getIduser()==1) || (contacto.getIduser()==2) || (contacto.getIduser()==-1) || (contacto.getIduser()==-2))){
					  imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(BitmapFactory.decodeResource(getResources(),R.drawable.tygrupo),0));
				  }else{
					  if (imagenid_id_grupo!=null){
						  imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(imagenid_id_grupo,0));
					  }else{
						  imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(BitmapFactory.decodeResource(getResources(),R.drawable.tygrupo),0));
					  }
				  }
		    	  
		      }else{
		    	  imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap_SIN_BORDE_BLANCO(BitmapFactory.decodeResource(getResources(),R.drawable.icono_contacto),0));
		      }
		      return view;
	    }
	}	
	
	
    /**
     * Group list adapter reading IConstants.listado_grupos by row; rows are recycled, and any
     * exception while filling a row leaves it partly filled.
     */
    static class miAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context myCContext;

        public miAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            myCContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listado_grupos_fila, null);
                }
                TextView num_grupo = (TextView)convertView.findViewById(R.id.num_grupo);
                TextView nombre_grupo = (TextView)convertView.findViewById(R.id.nombre_grupo);
                TextView texto_tipo_grupo = (TextView)convertView.findViewById(R.id.contactos_grupo);
                ImageView imagen_grupo = (ImageView)convertView.findViewById(R.id.imagen_grupo);
                ImageView link_editar = (ImageView)convertView.findViewById(R.id.editar_grupo);
                // Shows the group's position number, and its name with the member count in
                // brackets, e.g. "Family (3)".
                num_grupo.setText(new Integer(((GroupVo)IConstants.listado_grupos.get(position)).getPosicionGrupo()).toString());
                nombre_grupo.setText(Html.fromHtml(((GroupVo)IConstants.listado_grupos.get(position)).getNombreGrupo()+" ("+new Integer(((GroupVo)IConstants.listado_grupos.get(position)).getNumerocontactosgrupo()).toString()+")"));
                texto_tipo_grupo.setText("");
                if (IConstants.tf_title!=null)nombre_grupo.setTypeface(IConstants.tf_title);
                if (IConstants.tf_descripcion!=null)texto_tipo_grupo.setTypeface(IConstants.tf_descripcion);
                link_editar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new MyGroupsShowMenuOnClick(miAdapter.this).onClick(v);
                    }
                });
                // Holds getImagenGrupo(), the value used for both the rounded thumbnail and the
                // unrounded enlarged image.
                final int idgrupo = ((GroupVo)IConstants.listado_grupos.get(position)).getImagenGrupo();
                Bitmap imagenid_id_grupo = UserService.getImageGrupo(idgrupo,MyGroups.mycontext,IConstants.ROUNDED_CORNER);
                boolean imagen_encontrada = false;
                if (imagenid_id_grupo!=null){
                    imagen_grupo.setImageBitmap(imagenid_id_grupo);
                    // Only a row with a stored image gets a tap that opens the unrounded image in
                    // a dialog.
                    imagen_grupo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //Se muestra la imagen del grupo ampliada
                            Bitmap imagen_ampliada = UserService.getImageGrupo_SinRedondear(idgrupo,MyGroups.mycontext,0);
                            if (imagen_ampliada!=null){
                                ImageView vista_imagen = new ImageView(v.getContext());
                                vista_imagen.setImageBitmap(imagen_ampliada);
                                new AlertDialog.Builder(v.getContext()).setView(vista_imagen).show();
                            }
                        }
                    });
                    imagen_encontrada = true;
                }else{
                    imagen_grupo.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(MyGroups.mycontext.getResources(),R.drawable.tygrupo),0));
                }
                // Type 2 rows are labelled external and others own groups; the type icon replaces
                // the default only when no stored image was found.
                int tipo_grupo = ((GroupVo)IConstants.listado_grupos.get(position)).getTipogrupo();
                if (tipo_grupo==0){
                    texto_tipo_grupo.setText(MyGroups.mycontext.getResources().getString(R.string.class_mygroups_mi_grupo));
                    if (!imagen_encontrada)imagen_grupo.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(MyGroups.mycontext.getResources(),R.drawable.icono_grupos),0));
                }
                if (tipo_grupo==1){
                    texto_tipo_grupo.setText(MyGroups.mycontext.getResources().getString(R.string.class_mygroups_mi_grupo));
                    if (!imagen_encontrada)imagen_grupo.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(MyGroups.mycontext.getResources(),R.drawable.icono_grupos),0));
                }
                if (tipo_grupo==2){
                    texto_tipo_grupo.setText(MyGroups.mycontext.getResources().getString(R.string.class_mygroups_grupo_externo));
                    if (!imagen_encontrada)imagen_grupo.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(MyGroups.mycontext.getResources(),R.drawable.icono_grupos_from),0));
                }
            }catch(Exception e){}
            return convertView;
        }

        @Override
        public int getCount() {
            return IConstants.listado_grupos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * Member list adapter; mode 0 shows invite icons, mode 1 shows selection checkboxes.
     */
    static class miAdapterContactos extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList mListadoContactos;
        private int modo_acceso;

        public miAdapterContactos(Context context, ArrayList listado, int mode) {
            mInflater = LayoutInflater.from(context);
            mListadoContactos = listado;
            modo_acceso = mode;
            // Sorts the passed list in place with ContactoVo's own ordering; getView and the
            // checkbox listener index that same list by position.
            Collections.sort(mListadoContactos);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listado_contactos_fila, null);
            }
            final ContactoVo contacto = (ContactoVo)mListadoContactos.get(position);
            int tipo_usuario = contacto.getTipo();
            String carma_usuario = MyGroups.mycontext.getResources().getString(R.string.general_carma_usuario_general);
            String nombre_ixsavio = contacto.getNombre();
            // A matching agenda entry replaces the shown name and copies its country, state and
            // photo onto the contact, so the contact object itself changes.
            ContactoVo contactoagenda = MyGroups.twindbgeneral.recuperaContacto(contacto.getTelefono());
            if (contactoagenda!=null){
                nombre_ixsavio = OpcionesConversacion.devuelveNombrePrimeraMayuscula(contactoagenda.getNombre());
                contacto.setPais(contactoagenda.getPais());
                contacto.setEstado(contactoagenda.getEstado());
                // The subtitle is the agenda state when it is not empty; a name containing
                // "Administrador" or "administrador" gets the bold admin label instead. Both
                // checks run only when an agenda entry was found.
                if ((contactoagenda.getEstado()!=null) && (!"".equalsIgnoreCase(contactoagenda.getEstado()))){
                    carma_usuario = contactoagenda.getEstado();
                }
                if ((contacto.getNombre().indexOf("Administrador")>=0) || (contacto.getNombre().indexOf("administrador")>=0)){
                    carma_usuario = "<b>"+MyGroups.mycontext.getResources().getString(R.string.general_carma_usuario_admin)+"</b>";
                }
                contacto.setFoto(contactoagenda.getFoto());
            }
            TextView nombre_contacto = (TextView)convertView.findViewById(R.id.nombre_contacto);
            final ImageView imagen_contacto = (ImageView)convertView.findViewById(R.id.imagen_contacto);
            TextView telefono_contacto = (TextView)convertView.findViewById(R.id.telefono_contacto);
            if (IConstants.tf_title!=null)nombre_contacto.setTypeface(IConstants.tf_title);
            if (IConstants.tf_descripcion!=null)telefono_contacto.setTypeface(IConstants.tf_descripcion);
            ImageView foto_contacto = (ImageView)convertView.findViewById(R.id.foto_contacto);
            // The default contact icon is drawn first and replaced only when the contact has a
            // photo.
            foto_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(MyGroups.mycontext.getResources(),R.drawable.icono_contacto),0));
            Bitmap bitmap_contacto = contacto.getFoto(convertView.getContext(),IConstants.ROUNDED_CORNER);
            if (bitmap_contacto!=null){
                foto_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(bitmap_contacto,0));
            }
            final CheckBox check_contacto = (CheckBox)convertView.findViewById(R.id.marcarContacto);
            // Members of tipo 2 show a fixed, non-clickable icon. Others get a send icon only when
            // invitations are allowed and the number was not invited yet. Tapping that icon asks
            // to confirm, then sends the invite.
            if (2==tipo_usuario){
                imagen_contacto.setImageResource(R.drawable.usertwinmobile);
                imagen_contacto.setVisibility(View.VISIBLE);
                imagen_contacto.setClickable(false);
            }else if ((IConstants.getPermisoEnviarInvitaciones(convertView.getContext())==1) && (!UserService.isTelefonoYaInvitado(convertView.getContext(),contacto.getTelefono().trim()))){
                imagen_contacto.setImageResource(R.drawable.sendkey);
                imagen_contacto.setVisibility(View.VISIBLE);
                imagen_contacto.setClickable(true);
                imagen_contacto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //Invitación al contacto: se confirma, se invita y se oculta el icono de envío
                        new MyGroupsInviteOnClick(miAdapterContactos.this, contacto, imagen_contacto).onClick(v);
                    }
                });
            }else{
                imagen_contacto.setImageResource(R.drawable.sendkey);
                imagen_contacto.setVisibility(View.GONE);
            }
            ContactoVo nuevocontacto = new ContactoVo();
            nuevocontacto.setNombre(nombre_ixsavio);
            nuevocontacto.setPais(contacto.getPais());
            nombre_contacto.setText(Html.fromHtml(nuevocontacto.getNombreConPais()));
            telefono_contacto.setText(Html.fromHtml(carma_usuario));
            // Mode 0 hides the checkbox; mode 1 shows it for every member except the user's own
            // number and always hides the invite icon.
            if (modo_acceso==0){
                check_contacto.setVisibility(View.GONE);
            }else{
                if (!IConstants.getCurrentTelefono(convertView.getContext()).equalsIgnoreCase(contacto.getTelefono())){
                    check_contacto.setVisibility(View.VISIBLE);
                    if (contacto.getSeleccionado()){
                        check_contacto.setChecked(true);
                    }else{
                        check_contacto.setChecked(false);
                    }
                    // Writes each tick back to the contact at this position, which
                    // eliminar_contactos later reads.
                    check_contacto.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ((ContactoVo)mListadoContactos.get(position)).setSeleccionado(check_contacto.isChecked());
                        }
                    });
                }else{
                    check_contacto.setVisibility(View.GONE);
                }
                imagen_contacto.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mListadoContactos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
	
	
    /**
     * Rebuilds grupos_twinmobile and the counters from IConstants.listado_grupos; it reads
     * MyGroups.mycontext, so it must run after onCreate has set it.
     */
    public static void compruebaGrupos(){
    	grupos_twinmobile = new GroupVo();
    	num_grupos_twinmobile=0;
    	num_grupos_normales=0;
    	
    	if ((IConstants.listado_grupos!=null) && (IConstants.listado_grupos.size()>0)){
    		String telefono_usuario = IConstants.getCurrentTelefono(MyGroups.mycontext);
	    	for (int i=0; i<IConstants.listado_grupos.size(); i++){
	    		num_grupos_normales++;
	    		GroupVo group = (GroupVo)IConstants.listado_grupos.get(i);
	    		int numero_otros_usuarios_twin_en_el_grupo = 0;
	    		for (int c = 0; c < group.getListcontactos().size(); c++){
	    			// Counts tipo 2 members other than the user's own number. Example: with a
	    			// minimum of 2, members of tipo 2 (self), 2, 2 and 1 count as 2, so the group
	    			// qualifies.
	    			if ((((ContactoVo)group.getListcontactos().get(c)).getTipo()==2) && (!((ContactoVo)group.getListcontactos().get(c)).getTelefono().equalsIgnoreCase(telefono_usuario))){
	    				numero_otros_usuarios_twin_en_el_grupo++;
	    			}
	    		}
	    		if (numero_otros_usuarios_twin_en_el_grupo>=IConstants.NUM_MINIMO_OTROS_USUARIOS_PARA_GRUPO_CHAT){
	    			num_grupos_twinmobile++;
	    			// A qualifying group is added as a tipo 4 ContactoVo whose iduser is the group
	    			// id and whose foto is the group image id as text.
	    			ContactoVo newcontacto = new ContactoVo();
	    			newcontacto.setIduser(group.getIdgrupo());
	    			newcontacto.setNombre(group.getNombreGrupo());
	    			newcontacto.setFoto(new Integer(group.getImagenGrupo()).toString());
	    			newcontacto.setTipo(4);
	    			grupos_twinmobile.addListcontactos(newcontacto);
	    		} 
	    	}
    	}
    }   	
    
    
    
    /**
     * Sends updategroups; on success it refreshes group images, posts 1005 so the handler
     * recomputes the chat groups and redraws, then reloads the agenda; on failure it posts 0.
     */
    public void actualizaGrupos(){
    	dialog_temporal = ProgressDialog.show(MyGroups.this, "", getResources().getString(R.string.class_mygroups_actualizando_grupos));
   		dialog_temporal.setCanceledOnTouchOutside(true);
        Thread accionThread = new Thread(new Runnable() {
   	     	 public void run() {
   	     		IConstants.GENERAL_MESSAGE_TO_SHOW ="";
		        UserVo user = UserService.loginToIxsaVio(mycontext,true,null,IConstants.getUserApp(mycontext),IConstants.getPasswordApp(mycontext),"?cmd=updategroups");
		        if (user!=null){
		        	UserService.actualizaImagenesDeGrupos();
		        	IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_mygroups_info_grupos_actualizados_ok); 
		        	Message msg = new Message();
			        msg.arg1=1005;
			        handler.sendMessage(msg);
				    dialog_temporal.dismiss();
				    UserService.retriveAgendaContactos(mycontext, true);
		        }else{
				    dialog_temporal.dismiss();
		        	Message msg = new Message();
			        msg.arg1=0;
			        handler.sendMessage(msg);
		        }
   	     	 }
        });
        accionThread.start();	
    }      	
    
    
    /**
     * Loads the agenda if it is not loaded yet, then counts every non-null contact and, among
     * them, the tipo 2 contacts not using the user's own number.
     */
    public static void recuperaContactosAgenda() {
    	if (IConstants.AGENDA_CONTACTOS_TELEFONO==null){
        		UserService.retriveAgendaContactos(mycontext, false);
        }
        if (IConstants.AGENDA_CONTACTOS_TELEFONO!=null){
	    	num_contactos_twinmobile=0;
	    	num_contactos_todos=0;
        	String current_telefono = IConstants.getCurrentTelefono(mycontext);
        	if (current_telefono==null)current_telefono="";
        	// The loop runs from 1 to the size and reads index c-1, so it visits each list entry
        	// once.
        	for (int c=1; c<=IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().size(); c++){
			 	ContactoVo newcontacto = (ContactoVo)IConstants.AGENDA_CONTACTOS_TELEFONO.getListcontactos().get(c-1);
		        if (newcontacto!=null){
		        	num_contactos_todos++;
		        	// A contact is skipped for the tipo 2 count only when its number equals the
		        	// user's own and is not the fixed number in this test.
		        	if ((!current_telefono.equalsIgnoreCase(newcontacto.getTelefono())) || ("600123456".equalsIgnoreCase(newcontacto.getTelefono()))){
		        		if (newcontacto.getTipo()==2){
		        			num_contactos_twinmobile++;
		        		}
		        	}
		        }
        	}
        }      	
    }   
	
	
    /**
     * Runs on the main thread for messages from the workers. Every code runs
     * UtilsService.SHOW_INFO_USER and ends with onResume; 1001 also redraws the open group's image
     * and type label, 1003 reports an image problem, 3 returns to the list page, 1004 reloads the
     * title and 1005 recomputes chat groups before the redraw.
     */
    private final Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
    	   if (msg.arg1==1001){
        	   Toast.makeText(mycontext,getResources().getString(R.string.class_mygroups_imagen_actualizada_ok),Toast.LENGTH_LONG).show();	
   				try{
		    		ImageView imagen_grupo_actual = (ImageView)findViewById(R.id.imagen_grupo_actual);      	
		    		// Reloads the image of the group at posicion_grupo_actual, falling back to the
		    		// type icon when none is found; any failure leaves the header unchanged.
		    		Bitmap imagenid_id_grupo = UserService.getImageGrupo(((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getImagenGrupo(),mycontext,IConstants.ROUNDED_CORNER);	
		    		if (imagenid_id_grupo!=null){
		    			imagen_grupo_actual.setImageBitmap(imagenid_id_grupo);
		    		}
                 	TextView texto_tipo_grupo_actual = (TextView)findViewById(R.id.contactos_grupo_actual);
            		int tipo_grupo_actual = ((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getTipogrupo();
                    if (tipo_grupo_actual==0){
                    	texto_tipo_grupo_actual.setText(getResources().getString(R.string.class_mygroups_mi_grupo));
                    	if (imagenid_id_grupo==null)imagen_grupo_actual.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(),R.drawable.icono_grupos),0));
                 }
                 if (tipo_grupo_actual==1){
                 	texto_tipo_grupo_actual.setText(getResources().getString(R.string.class_mygroups_mi_grupo));
                 	if (imagenid_id_grupo==null)imagen_grupo_actual.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(),R.drawable.icono_grupos),0));
                 }
                 if (tipo_grupo_actual==2){
                 	texto_tipo_grupo_actual.setText(getResources().getString(R.string.class_mygroups_grupo_externo));
                 	if (imagenid_id_grupo==null)imagen_grupo_actual.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(),R.drawable.icono_grupos_from),0));
                 }
   				}catch(Exception e){}	   
    	   }
    	   if (msg.arg1==1003){
		      UtilsService.mostrar_info_usuario_largo(mycontext,"", getResources().getString(R.string.class_mygroups_problema_actualizando_imagen));
    	   }
	       UtilsService.SHOW_INFO_USER(getApplicationContext());     	
	       
	       // Code 3 follows a successful member removal: back to the list page in normal mode.
	       if (msg.arg1==3){
			   VALOR_RETORNO_AGREGAR_CONTACTOS=0;
		       MyViewFlipper vf = (MyViewFlipper)findViewById(R.id.grupos);
		       vf.showPrevious();
		       POSICION_VIEW_FLIPPER_MY_GROUPS=1;
			   MODE_LISTADO_CONTACTOS=0;
	       } 
	       if (msg.arg1==1004){
	    	   try{
	        	   String nuevo_nombre_grupo = ((GroupVo)IConstants.listado_grupos.get(posicion_grupo_actual)).getNombreGrupo();        	   
	        	   TextView text = (TextView)findViewById(R.id.nombre_grupo_actual);
	        	   text.setText(Html.fromHtml(nuevo_nombre_grupo));
	    	   }catch(Exception e){}
      	   }
           if(msg.arg1 == 1005){
        	  compruebaGrupos();
         	  actualizaPantalla();
           }	             
	       onResume();

       }
    };
}
