/*
 * Settings screen that shows the user's avatar and status and lets them change the avatar, display
 * name, status, language, font type, app color and chat background. Each remote change runs on a
 * worker thread that calls UserService.loginToIxsaVio or UtilsService.uploadAvatarToServer, then
 * posts an arg1 code to the handler, which updates views and shows the result on the main thread.
 * An avatar change goes through a gallery pick request, then an image-edit request, then a JPEG
 * file written under twin/avatars, and only then the upload. The status text is cached in the
 * static MY_CURRENT_CARMA by actualizar_todos_los_valores, so that method has to run before the
 * status dialog opens. Language and font changes store a preference, finish this activity and
 * broadcast REFRESH_AFTER_LANGUAGE_CHANGE.
 */
package com.norlanex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.TwinDB;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.TextService;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Activity whose views are looked up by id from R.layout.setting; most actions that reach the
 * server check connectivity first and show only a toast when there is none.
 */
public class Setting extends AppCompatActivity {
	
	/**
	 * Request code for the gallery pick; its result starts the image editor under
	 * pp_EDITAR_IMAGEN.
	 */
	private final static int pp_INSERTAR_IMAGEN = 100;
	/**
	 * Request code for the image editor; its result is compressed and uploaded, using the editor's
	 * returned uri or, when none comes back, the uri picked earlier.
	 */
	private final static int pp_EDITAR_IMAGEN = 110;
	/**
	 * Request code for SelectColorDialog; a RESULT_OK from it closes this screen.
	 */
	private final static int pp_CAMBIAR_COLOR = 200;
	private final static int pp_CAMBIAR_TIPO_TEXTO = 300;
	private final static int pp_CAMBIAR_SIZE_TEXTO = 400;
    /**
     * Uri chosen in the pick step, kept so the edit step can fall back to it when the editor
     * returns no data or is not OK.
     */
    private Uri uri_imagen_actual_avatar = null;
    public final static String CALLBACK_URL = "setting://twinmobile";
    private final static String TOKEN = "access_token_twitter";
    private final static String TOKEN_SECRET = "access_token_twitter_secret";
    
    /**
     * Static progress dialog shared by the avatar upload and the contacts update; the worker
     * thread dismisses it.
     */
    private static ProgressDialog dialog;
    private Context myContext;
    /**
     * Name or status input dialog that is currently open; the worker dismisses it only after a
     * successful server update, so after a failure it stays open for another try.
     */
    private AlertDialog alertDialog;
    /**
     * Progress dialog for name and status updates, dismissed by the worker after either outcome.
     */
    private ProgressDialog dialog_temporal;
    
    private static String MY_CURRENT_NOMBRE_USER = "";
    /**
     * Status text last read by actualizar_todos_los_valores; actualiza_estado_usuario prefills its
     * input from it and picks its title by whether it is empty. It can hold null, which that
     * method turns into "".
     */
    private static String MY_CURRENT_CARMA = "";

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views, while workers only send arg1 codes: 1001 and 1003 avatar upload ok or
     * failed, 1004 name or status saved, 1005 save failed, 1100 contacts updated. Any exception
     * inside is swallowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {if (msg.arg1==1001) {
            		loadAvatarPerfil();
            		Toast.makeText(myContext,getResources().getString(R.string.class_setting_imagen_actualizada_ok), Toast.LENGTH_LONG).show();
					// After a new avatar, a broadcast with this action goes out so any receiver
					// registered for it can refresh its conversation views.
					Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
					myContext.sendBroadcast(intent_update_conversation);
            }
            if (msg.arg1==1003) UtilsService.mostrar_info_usuario_largo(myContext,"",getResources().getString(R.string.class_setting_imagen_actualizada_error));
            if (msg.arg1==1004) {
            	// Re-reads the stored status into the status text before showing the result
            	// information.
            	actualizar_todos_los_valores(getApplicationContext());
            	UtilsService.SHOW_INFO_USER(getApplicationContext());
            }
            if (msg.arg1==1005) {
            	UtilsService.SHOW_INFO_USER(getApplicationContext());
            }
            if (msg.arg1==1100) {
            	UtilsService.mostrar_ok_usuario_largo(myContext,"",getResources().getString(R.string.general_info_contactos_actualizados_ok));
            }
            } catch (Exception e) {}
        }
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated under whatever locale
        // configuration this call applies.
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        setContentView(R.layout.setting);
        myContext = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
    	  setSupportActionBar(toolbar);
        }
        ActionBar ab = getSupportActionBar();
        if( ab != null ){
            ab.setDisplayHomeAsUpEnabled(true);
        }
  		try{
    	  	// A transparent bar background lets the collapsing toolbar's image show through;
    	  	// setStatusBarColor exists only from API 21, hence the version check, and the whole
    	  	// block sits inside a catch.
    	  	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	  	    if (android.os.Build.VERSION.SDK_INT >= 21) {
	  	    	getWindow().setStatusBarColor(0);
	  	    }
    	}catch(Exception e){}
        
        //Inicializamos la toolbar grande		   
 	    CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
 	    // The stored name may contain HTML markup, so it is rendered with Html.fromHtml rather
 	    // than shown raw.
 	    collapsingToolbar.setTitle(Html.fromHtml(IConstants.getCurrentNombre(myContext)));
 	    // Both scrim colors come from the stored app colors, so the collapsed toolbar and status
 	    // bar match the chosen theme.
 	    collapsingToolbar.setContentScrimColor(IConstants.getCOLOR_APP(myContext));
 	    collapsingToolbar.setStatusBarScrimColor(IConstants.getCOLOR_APP_SECONDARY(myContext));
 	   
 	    
		// Must run before the EDITAR_CARMA check further down, because the status dialog reads
		// MY_CURRENT_CARMA, which this call fills.
		actualizar_todos_los_valores(myContext);

        
        restoreCredentials();
        actualizar_estado_twitter();
       
        // The avatar image, its surrounding layout and the menu item all start the same gallery
        // pick with pp_INSERTAR_IMAGEN; without a connection only a toast appears, because the
        // flow ends in an upload.
        ImageView buttonInsertarImagen = (ImageView) findViewById(R.id.avatar_usuario);
        buttonInsertarImagen.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
	            if(UtilsService.CheckInternetConnection(myContext)) {
	  	      	  // ACTION_PICK on the external images content uri returns the chosen image as
	  	      	  // data.getData() in onActivityResult.
	  	      	  Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        	  startActivityForResult(intent, pp_INSERTAR_IMAGEN);
	            }
	            else {
	            	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
	            }
		}
		});
        

        RelativeLayout capa_avatar_usuario = (RelativeLayout) findViewById(R.id.capa_avatar_usuario);
		capa_avatar_usuario.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
				if(UtilsService.CheckInternetConnection(myContext)) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      	  			startActivityForResult(intent, pp_INSERTAR_IMAGEN);
				}
			    else {
			      	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
			    }
	        }
		});

		
		// The status icon, status text, status layout and the menu item all open
		// actualiza_estado_usuario behind the same connectivity check.
		ImageView cambiar_carma = (ImageView) findViewById(R.id.cambiar_carma);
		cambiar_carma.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
                if(UtilsService.CheckInternetConnection(myContext)) {
    	    	  actualiza_estado_usuario();
                }
                else {
                	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
                }
    	    }
    	});
		
		TextView edittext_carma = (TextView) findViewById(R.id.texto_carma);
		edittext_carma.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
                if(UtilsService.CheckInternetConnection(myContext)) {
      	        	actualiza_estado_usuario();
                }
                else {
                   	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
                }
    	    }
    	});
		
		RelativeLayout nueva_capa_carma = (RelativeLayout) findViewById(R.id.nueva_capa_carma);
		nueva_capa_carma.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
			    if(UtilsService.CheckInternetConnection(myContext)) {
			    	actualiza_estado_usuario();
			    }
			    else {
			    	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
				}
			}
		});
		
		LinearLayout cambiar_fondo_chat = (LinearLayout) findViewById(R.id.cambiar_fondo_chat);
		cambiar_fondo_chat.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
                // Passes TOTAL=YES to SelectBackground as an extra; no result is expected back.
                final Bundle b = new Bundle();
                b.putString("TOTAL", "YES");
                Intent intent_new = new Intent(myContext,SelectBackground.class);
                intent_new.putExtras(b);
                startActivity(intent_new);
	        }
	    });
		
		LinearLayout cambiar_idioma = (LinearLayout) findViewById(R.id.cambiar_idioma);
		cambiar_idioma.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
                // The title and divider views exist only after show(), so restyling comes
                // afterwards; getIdentifier finds the platform's own ids, and if a view is not
                // found the null dereference is caught and the dialog keeps its default colors.
                Dialog dialog = onCreateDialogSelectIdioma();
                dialog.show();
                try {
                TextView tv;
                int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                tv = (TextView) dialog.findViewById(textViewId);
                tv.setTextColor(IConstants.getCOLOR_APP(myContext));
    	        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
    	        View divider = dialog.findViewById(dividerId);
    	        divider.setBackgroundColor(IConstants.getCOLOR_APP(myContext));
                } catch (Exception e) {}
	        }
	    });
		

		LinearLayout estadisticas = (LinearLayout) findViewById(R.id.estadisticas);
		estadisticas.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
                Intent intent_new = new Intent(myContext,Estadisticas.class);
                startActivity(intent_new);
	        }
	    });
		
		LinearLayout ayudatwin = (LinearLayout) findViewById(R.id.ayuda);
		ayudatwin.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
                Intent intent_new = new Intent(myContext,Credits.class);
                startActivity(intent_new);
	        }
	    });
		
		
		loadAvatarPerfil();
		
        // Custom Font ---------------------------------------------------------------------------------------------------
	    Typeface ttf_title_bold = Typeface.createFromAsset(myContext.getAssets(),"fonts/Roboto-Medium.ttf");
	 
	    //Cabecera Otros ajustes -------------------------------------------------------
        TextView texto_cabecera_settings = (TextView) findViewById(R.id.texto_cabecera_settings);
        texto_cabecera_settings.setTypeface(ttf_title_bold);
        // The resource text is lowercased before devuelveNombrePrimeraLetraMayuscula_RestoNormal
        // receives it, so the helper always gets lower-case input whatever case the resource uses.
        texto_cabecera_settings.setText(UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(getResources().getString(R.string.setting_otros_ajustes).toLowerCase()));
 
      	//Cabecera Apariencia -------------------------------------------------------
        TextView texto_cabecera_apariencia = (TextView) findViewById(R.id.texto_cabecera_apariencia);
        texto_cabecera_apariencia.setTypeface(ttf_title_bold);
        texto_cabecera_apariencia.setText(UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(getResources().getString(R.string.setting_cambiar_apariencia).toLowerCase()));
		
        
	    //Si se pide editar el estado al abrir -------------------------------------------------------
	    Bundle b = this.getIntent().getExtras();
	    // Callers can open this screen straight into the status dialog by passing
	    // EDITAR_CARMA=YES, compared ignoring case; any other value or a missing extra does
	    // nothing.
	    if(b!=null){
	    	String editar_carma = b.getString("EDITAR_CARMA");
	    	if (editar_carma!=null) {
	    		if ("YES".equalsIgnoreCase(editar_carma)) {
	    			actualiza_estado_usuario();
	    		}
	    	}
	    }
        
	    //Los links del footer del EULA -----------------------------------------------------
	    try {
		    TextView link_eula = (TextView) findViewById(R.id.link_eula);
			link_eula.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
				// Opens the privacy policy url from resources in whichever app handles
				// ACTION_VIEW; the listener setup sits in a try, so a missing view does not stop
				// onCreate.
				String url = myContext.getResources().getString(R.string.eula_link_politica_privacidad);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
	        }
	    });
	    } catch (Exception e) {}
		
	    
	        
	    LinearLayout cambiar_color_app = (LinearLayout) findViewById(R.id.cambiar_color_app);
	    cambiar_color_app.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			Intent i = new Intent(myContext,SelectColorDialog.class);
			// Started for a result so that an OK from the color picker can close this screen in
			// onActivityResult.
			startActivityForResult(i,pp_CAMBIAR_COLOR);
		}
		});
	    
	    LinearLayout cambiar_tipo_fuente = (LinearLayout) findViewById(R.id.cambiar_tipo_fuente);
	    cambiar_tipo_fuente.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View view) {
	    	// The font dialog is rebuilt on every click, so its preselected item reflects the font
	    	// stored at that moment; the restyling after show() is the same as for the language
	    	// dialog.
	    	Dialog dialog = onCreateDialogSelectTipoDeFuente();
	        dialog.show();
	        try {
	    	TextView tv;
	        int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
	        tv = (TextView) dialog.findViewById(textViewId);
	        tv.setTextColor(IConstants.getCOLOR_APP(myContext));
	        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	        View divider = dialog.findViewById(dividerId);
	        divider.setBackgroundColor(IConstants.getCOLOR_APP(myContext));
	        } catch (Exception e) {}
	    }
	    });
	    
	    
	    // Header texts and their underline bars are colored after the typefaces are set, all from
	    // the same stored app color.
	    texto_cabecera_settings.setTextColor(IConstants.getCOLOR_APP(myContext));
	    LinearLayout linea_texto_cabecera_settings = (LinearLayout) findViewById(R.id.linea_texto_cabecera_settings);
	    linea_texto_cabecera_settings.setBackgroundColor(IConstants.getCOLOR_APP(myContext));

	    texto_cabecera_apariencia.setTextColor(IConstants.getCOLOR_APP(myContext));
	    LinearLayout linea_texto_cabecera_apariencia = (LinearLayout) findViewById(R.id.linea_texto_cabecera_apariencia);
	    linea_texto_cabecera_apariencia.setBackgroundColor(IConstants.getCOLOR_APP(myContext));
	    
	    
    }
    
   
     
	//MENU ACTION BAR -------------------------------------------------------------------------------------------------------------------
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_setting, menu);
		return true;
	}
	
 	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	return true;
    }
 	
 	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true and becomes false only for items not handled here, so the framework goes on
		// processing those.
		boolean resultadovuelta = true;
		switch (item.getItemId()) {
		case R.id.setting_cambiar_nombre_usuario: 
			if(UtilsService.CheckInternetConnection(myContext)) {
	        	actualiza_nombre_usuario();
	        }
	        else {
	        	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
	        }
			break;
		case R.id.setting_cambiar_carma_usuario: 
			if(UtilsService.CheckInternetConnection(myContext)) {
	        	actualiza_estado_usuario();
	        }
	        else {
	        	Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
	        }
			break;
		case R.id.setting_cambiar_imagen_usuario: 
			if(UtilsService.CheckInternetConnection(myContext)) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	  		startActivityForResult(intent, pp_INSERTAR_IMAGEN);
    		}
    		else {
    			Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
    		}
			break;
		default: 
			resultadovuelta = false;
		}
		return resultadovuelta;
	}

     
    //Actualizar controles del panel ----------------------------------------------------------------------------------------------	
	public void actualizar_todos_los_valores(Context context) {
		
		//Estado
		TextView texto_carma = (TextView) findViewById(R.id.texto_carma);
		// Placeholder prompt shown when no status is stored.
		String s_current_carma = getResources().getString(R.string.class_setting_title_indicar_estado);
    	String current_carma = IConstants.getCurrentCarma(myContext);
    	// Cached before the null check, so MY_CURRENT_CARMA can still be null;
    	// actualiza_estado_usuario replaces null with "".
    	MY_CURRENT_CARMA = current_carma;
    	if (current_carma==null) current_carma = "";
    	// Example: a stored status "<b>Busy</b>" is shown as a bold Busy, while null or "" shows
    	// the placeholder prompt.
    	if (!"".equalsIgnoreCase(current_carma)) {
    		s_current_carma = current_carma;
    	}
    	texto_carma.setText(Html.fromHtml(s_current_carma));
    
    		
	}

	
	public void actualizar_estado_twitter() {
	}

		   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both avatar steps share this branch. Pick (100) with a uri: remember it and start
    	// ACTION_EDIT as request 110. Edit (110) with a uri: check connectivity, orient the image,
    	// save it and upload. Edit without a uri or not OK: do the same with the remembered pick
    	// uri.
    	if (requestCode==pp_INSERTAR_IMAGEN || requestCode==pp_EDITAR_IMAGEN){
    		// File name is the current phone value plus .jpg, so a phone value 555 gives 555.jpg;
    		// each upload replaces the same file.
    		String nombre_avatar_usuario = IConstants.getCurrentTelefono(myContext)+".jpg";
			if (resultCode == RESULT_OK && data != null && data.getData() != null ) {
    			try {
    				Uri _uri = data.getData();
    				if (_uri != null) {
    					Cursor cursor = getContentResolver().query(_uri,  new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
    					cursor.moveToFirst();
    					cursor.close();
  					    uri_imagen_actual_avatar = _uri;
    					// A pick result skips the connectivity check, because the pick was only
    					// started while connected; an edit result checks again because an upload
    					// follows directly.
    					if(requestCode==pp_INSERTAR_IMAGEN || (requestCode==pp_EDITAR_IMAGEN && UtilsService.CheckInternetConnection(myContext))) {
    						// Creates twin/avatars on external storage when absent, so the
    						// FileOutputStream below can open its file.
    						File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"twin/avatars");  
    				 	  	if (directoriotwin!= null && !directoriotwin.exists() ) {
    				 		  	directoriotwin.mkdirs();
    				 	  	}
    						if (requestCode==pp_INSERTAR_IMAGEN) {
    							Intent editIntent = new Intent(Intent.ACTION_EDIT);
    							editIntent.setDataAndType(_uri, "image/*");
    							// Grants the editor read access to the picked uri, which it might
    							// not be able to open without it.
    							editIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
    							startActivityForResult(editIntent,pp_EDITAR_IMAGEN);
    						}
    						else {
    				    		// A null bitmap in this branch skips the save and upload without
    				    		// showing any message.
    				    		Bitmap bitmapToShareSmall = UtilsService.getCorrectlyOrientedImage(myContext, _uri, (long) 600);
    			 	    		if (bitmapToShareSmall!=null) {
    			 		    	 	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars" + "/" + nombre_avatar_usuario );
    			 		    	 	FileOutputStream out = new FileOutputStream(file);
    			 		  		 	// JPEG at quality 60 overwrites any earlier avatar file of the
    			 		  		 	// same name; actualizaAvatarPerfil then uploads that file by
    			 		  		 	// name.
    			 		  		 	bitmapToShareSmall.compress(Bitmap.CompressFormat.JPEG, 60, out);
    			 		  		 	out.flush();
    			 		  		 	out.close(); 
				    	    		actualizaAvatarPerfil();
    			 	    		}
    						}
    					}
    	    			else {
    	            		Toast.makeText(myContext, getResources().getString(R.string.general_sin_conexion_internet),  Toast.LENGTH_LONG).show();
    	    			}
    				}
    			} catch (Exception e) {
    			  	UtilsService.mostrar_info_usuario_largo(getApplicationContext(),"\nInfo",getResources().getString(R.string.general_problema_cargando_imagen));
    			}
    		} else if (requestCode==pp_EDITAR_IMAGEN && uri_imagen_actual_avatar!=null) {
    			try {
		    		Bitmap bitmapToShareSmall = UtilsService.getCorrectlyOrientedImage(myContext, uri_imagen_actual_avatar, (long) 600);
		    		if (bitmapToShareSmall!=null) {
		    			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/avatars" + "/" + nombre_avatar_usuario );
		    			FileOutputStream out = new FileOutputStream(file);
		    			bitmapToShareSmall.compress(Bitmap.CompressFormat.JPEG, 60, out);
		    			out.flush();
		    			out.close(); 
		    			actualizaAvatarPerfil();
		    		} else {
	            		// Unlike the branch above, a null bitmap here shows a toast.
	            		Toast.makeText(myContext, getResources().getString(R.string.general_problema_con_imagen),  Toast.LENGTH_LONG).show();
		    		}
    			} catch (Exception e) {
    			  	UtilsService.mostrar_info_usuario_largo(getApplicationContext(),"\nInfo",getResources().getString(R.string.general_problema_cargando_imagen));
    			}
    		}
    	}
    	// OK from the color picker finishes this screen; a cancel leaves it open.
    	if (requestCode==pp_CAMBIAR_COLOR) {
	        switch (resultCode) {
		        case RESULT_OK:
		          this.finish();
		          break;
		        case RESULT_CANCELED:
		        	//nada
		          break;
	        }
    	}
    }


    /**
     * Called from onCreate and from handler code 1001 after an upload. Everything sits in one try,
     * so a failure part-way leaves the remaining views as they were.
     */
    public void loadAvatarPerfil() {

    // Cargamos la imagen en el panel
     try {
		String telefono_usuario  	= IConstants.getCurrentTelefono(myContext);
		ImageView buttonInsertarImagen = (ImageView) findViewById(R.id.avatar_usuario);
		ImageView capa_imagen_usuario = (ImageView) findViewById(R.id.capa_imagen_usuario);
		// Avatar for the current phone value; null selects the default-icon branch below.
		Bitmap avatar_usuario = UserService.getImageAvatar(telefono_usuario,myContext,0);

	    RelativeLayout fondo_color = (RelativeLayout) findViewById(R.id.capa_avatar_usuario);
	    if (avatar_usuario!=null) {
	    	buttonInsertarImagen.setImageBitmap(UserService.getRoundedCornerBitmap(avatar_usuario,IConstants.ROUNDED_CORNER_INBOX));
	    	fondo_color.setBackgroundColor(0);
	    	// Avatars at least 200 pixels wide also become the header background; narrower ones
	    	// appear only in the round icon, and the header falls back to the default image over a
	    	// tinted layout.
	    	if (avatar_usuario.getWidth()>=200){
	    		Drawable drawable = new BitmapDrawable(getResources(), avatar_usuario);
	    		capa_imagen_usuario.setImageDrawable(drawable);
	    	} else {
	        	capa_imagen_usuario.setImageResource(R.drawable.menu_header_twin);
	        	int color = IConstants.getCOLOR_APP(myContext);
	        	// Replaces the alpha byte with 0x77: color 0xFF3366CC gives toHexString
	        	// "ff3366cc", upper case "FF3366CC", cut after two characters to "3366CC", so the
	        	// layout gets "#773366CC", the same color partly transparent.
	        	String s_color = "#77"+Integer.toHexString(color).toUpperCase().substring(2);
	        	fondo_color.setBackgroundColor(Color.parseColor(s_color));
	    	}	
		}
		else {
        	// No stored avatar: the default contact icon is rounded and the header gets the same
        	// tinted fallback as a small avatar.
        	buttonInsertarImagen.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(myContext.getResources(),R.drawable.icono_contacto),IConstants.ROUNDED_CORNER_INBOX));
        	capa_imagen_usuario.setImageResource(R.drawable.menu_header_twin);
        	int color = IConstants.getCOLOR_APP(myContext);
        	String s_color = "#77"+Integer.toHexString(color).toUpperCase().substring(2);
        	fondo_color.setBackgroundColor(Color.parseColor(s_color));	
	    }	
	    
	    //Cargamos la imagen de los colores de la app -------------------------------------------------------------------------------------------------------------
	    Bitmap icon_color = UtilsService.drawIconColorsApp(myContext, IConstants.getCOLOR_APP(myContext), IConstants.getCOLOR_APP_ACCENT(myContext));
	    if (icon_color!=null) {
	    	Drawable d_icon_color = new BitmapDrawable(getResources(), icon_color);
	    	d_icon_color.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.SRC_ATOP);
            ImageView image = (ImageView) findViewById(R.id.icono_cambiar_color_app);
            image.setImageDrawable(d_icon_color);
	     }
	    

     } catch (Exception e) {}
    }
    
    
    /**
     * Shows the static progress dialog and uploads <phone>.jpg from a worker thread; the outcome
     * reaches the main thread as handler code 1001 or 1003. onActivityResult calls it only after
     * writing that file.
     */
    public void actualizaAvatarPerfil() {
    	 dialog = ProgressDialog.show(this, "",getResources().getString(R.string.class_setting_title_actualizando_perfil));
    	 dialog.setCanceledOnTouchOutside(true);
         Thread accionThread = new Thread(new Runnable() {
  			public void run() {
  				String nombre_avatar_usuario = IConstants.getCurrentTelefono(myContext)+".jpg";
  				// The file name is built the same way as in onActivityResult, so both refer to the
  				// same file.
  				boolean resultado_subir_avatar = UtilsService.uploadAvatarToServer(nombre_avatar_usuario,myContext);
  				if (resultado_subir_avatar==true) {
  		            Message msg = new Message();  
  		            msg.arg1 = 1001;
  		            handler.sendMessage(msg);  
  				}
  				else {
  		            Message msg = new Message();  
  		            msg.arg1 = 1003;
  		            handler.sendMessage(msg);  
  				}
  			   	dialog.dismiss();  			}
          });
  	      accionThread.start();    	 
    }

    
    
 
    /**
     * Click handler set on a view that simply closes this screen.
     */
    public void doNotShare(View button) {
        finish();
    }
    
    public void share(View button) {
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
    }

    
    public void restoreCredentials(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("twitter-credentials",MODE_PRIVATE);
        sharedPreferences.getString(TOKEN, null);
        sharedPreferences.getString(TOKEN_SECRET, null);
    }

    
    
    //Actualiza el nombre del usuario -------------------------------------------------------------------------------------------
    public void actualiza_nombre_usuario() {
   	  // Builds the display-name dialog from R.layout.crear_nuevo; the themed context uses the Holo
   	  // light dialog theme from Honeycomb on and a plain light theme before it.
   	  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
   	  final View layout = inflater.inflate(R.layout.crear_nuevo, new LinearLayout(this),false);

   	  Context themedContext;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
		}
	
      AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
  	  builder.setView(layout);
   	  
  	  TextView titulo = (TextView) layout.findViewById(R.id.titulo);
  	  titulo.setText(getResources().getString(R.string.class_setting_title_nombre_usuario));
  	  titulo.setTextColor(IConstants.getCOLOR_APP(this));
  	  
  	  LinearLayout linetitulo = (LinearLayout) layout.findViewById(R.id.linetitulo);
	  linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(this));
  	  
  	  EditText nombregrupo = (EditText) layout.findViewById(R.id.descripcion);
   	  // setSelection uses the length of the rendered text, not of the raw HTML, so the cursor
   	  // lands at the visible end of the name.
   	  nombregrupo.setText(Html.fromHtml(IConstants.getCurrentNombre(getApplicationContext())));
   	  nombregrupo.setSelection(Html.fromHtml(IConstants.getCurrentNombre(getApplicationContext())).length());
   	  
   	  // Cancel restores orientation driven by the sensor.
   	  builder.setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
   	    public void onClick(DialogInterface dialog, int id) {
   	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   	    }	    	
   	  });
   	  
   	  builder.setPositiveButton(getResources().getString(R.string.general_boton_actualizar), new DialogInterface.OnClickListener() {
   	    public void onClick(DialogInterface dialog, int id) {
   	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   	    }
   	  });
   	  
   	  alertDialog = builder.create(); 
   	   
   	  // The positive button's click listener is replaced once the dialog is shown; an AlertDialog
   	  // dismisses itself after a builder button click, and replacing the listener keeps it open
   	  // when validation fails.
   	  alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
   	    @Override
   	    public void onShow(DialogInterface dialog) {

   	      Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
   	      button.setOnClickListener(new View.OnClickListener() {	
   	        public void onClick(View v) {
   	        	EditText nombregrupo = (EditText) layout.findViewById(R.id.descripcion);
   	    		// The field's text is converted back to HTML and passed through QuitarParrafos
   	    		// before validation, so the stored name keeps the same HTML form it is displayed
   	    		// from.
   	    		String ValueofNombreGrupo = TextService.QuitarParrafos(Html.toHtml(nombregrupo.getText()));
   	        	if (ValueofNombreGrupo==null) ValueofNombreGrupo="";
   	        	final String resultado_nombre_grupo = CompruebaNombreUsuarioCorrecto(ValueofNombreGrupo,myContext);
   	        	// The validators return either the accepted value or "[ERROR]" followed by a
   	        	// message; substring(7) drops that seven-character prefix, so "[ERROR]Too short"
   	        	// shows "Too short".
   	        	if (resultado_nombre_grupo.indexOf("[ERROR]") >=0) {
   					UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "", resultado_nombre_grupo.substring(7)+"\n");
   	        	}
   	        	else {
   	            	    	// Uses Setting.this because a progress dialog needs an activity
   	            	    	// window, while myContext is the application context.
   	            	    	dialog_temporal = ProgressDialog.show(Setting.this, "",getResources().getString(R.string.class_setting_info_actualizando_nombre));
   	        	   	 	    dialog_temporal.setCanceledOnTouchOutside(true);
   	        		    	myContext = getApplication();
   	        		    	Thread accionThread = new Thread(new Runnable() {
   	        		    	public void run() {
   	        		    	 	IConstants.GENERAL_MESSAGE_TO_SHOW = "";
   	        		    	 	String nombre_carma_normalizado = "";
   	        		    		// The name is capitalized again and URL-encoded as ISO-8859-1 for
   	        		    		// the query string; if encoding throws, an empty name is sent.
   	        		    		try {nombre_carma_normalizado = URLEncoder.encode(OpcionesConversacion.devuelveNombrePrimeraMayuscula(resultado_nombre_grupo), "iso-8859-1");} catch (Exception e){}
   	        		    	 	// Runs on the worker thread; a non-null UserVo counts as success
   	        		    	 	// of the updatenmuser command.
   	        		    	 	UserVo user =UserService.loginToIxsaVio(getApplicationContext(),true,findViewById(android.R.id.content),IConstants.getUserApp(getApplicationContext()),IConstants.getPasswordApp(getApplicationContext()),
 	        		    	 							"?cmd=updatenmuser&nmuser="+nombre_carma_normalizado);
 	        		    	 	Message msg = new Message();
	        		    		if (user!=null) {
	        		    			UserService.getInfoCurrentTwinUser(getApplicationContext());
	        		    			// The input dialog closes only on success, so after a failure
	        		    			// the user can edit and retry.
	        		    			alertDialog.dismiss();
	        		    			msg.arg1 = 1004;
	        		    			final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
	        		    			// The toolbar title is set through runOnUiThread because this
	        		    			// code runs on the worker thread.
	        		    			runOnUiThread(new Runnable() {
	        		    				public void run() {
	        		    					collapsingToolbar.setTitle(Html.fromHtml(IConstants.getCurrentNombre(myContext)));
	        		    				}
	        		    			});
	        		    			// The message is stored with an [OK] or [NOK] prefix before
	        		    			// the handler message is sent.
	        		    			IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_setting_info_nombre_actualizado_ok);
	        		    		}
	        		    		else {
	        		    			IConstants.GENERAL_MESSAGE_TO_SHOW = "[NOK]"+getResources().getString(R.string.class_setting_info_nombre_actualizado_error);
	        		    			msg.arg1 = 1005;
	        		    		}
	        		    		// The progress dialog is dismissed on both outcomes before the
	        		    		// handler message goes out.
	        		    		dialog_temporal.dismiss();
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

    
    
	//Actualiza el estado del usuario -------------------------------------------------------------------------------------------
    public void actualiza_estado_usuario() {
   	  // Same dialog pattern as actualiza_nombre_usuario but for the status; the title depends on
   	  // whether a status exists.
   	  LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
   	  final View layout = inflater.inflate(R.layout.crear_nuevo, new LinearLayout(this),false);

   	  Context themedContext;
  	  if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
  		  themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
  	  }else{
  		  themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
  	  }
  	
      AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
  	  builder.setView(layout);
   	  
  	  TextView titulo = (TextView) layout.findViewById(R.id.titulo);
  	  EditText nombregrupo = (EditText) layout.findViewById(R.id.descripcion);
  	  // MY_CURRENT_CARMA is null when the stored status was null, so it is normalized before
  	  // rendering and the emptiness check.
  	  if (MY_CURRENT_CARMA==null) {
  		  MY_CURRENT_CARMA = "";
  	  }
   	  nombregrupo.setText(Html.fromHtml(MY_CURRENT_CARMA));
   	  nombregrupo.setSelection(Html.fromHtml(MY_CURRENT_CARMA).length());
  	
  	  if ("".equalsIgnoreCase(MY_CURRENT_CARMA)) {
  		titulo.setText(getResources().getString(R.string.class_setting_title_indica_estado));
  	 }
     else {
     	  titulo.setText(getResources().getString(R.string.class_setting_title_tu_estado));
     }
  	 titulo.setTextColor(IConstants.getCOLOR_APP(this));
   	  
  	  LinearLayout linetitulo = (LinearLayout) layout.findViewById(R.id.linetitulo);
	  linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(this));
  	  
   	  builder.setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
   	    public void onClick(DialogInterface dialog, int id) {
   	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   	    }	    	
   	  });
   	  
   	  builder.setPositiveButton(getResources().getString(R.string.general_boton_actualizar), new DialogInterface.OnClickListener() {
   	    public void onClick(DialogInterface dialog, int id) {
   	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   	    }
   	  });
   	  
   	  alertDialog = builder.create(); 
   	   
   	  alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
   	    @Override
   	    public void onShow(DialogInterface dialog) {

   	      // Same replacement of the positive button listener as in the name dialog, keeping the
   	      // dialog open on a validation error.
   	      Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
   	      button.setOnClickListener(new View.OnClickListener() {
   	        public void onClick(View v) {
   	        	EditText nombregrupo = (EditText) layout.findViewById(R.id.descripcion);
   	        	String ValueofNombreGrupo  = TextService.QuitarParrafos(Html.toHtml(nombregrupo.getText()));
   	        	if (ValueofNombreGrupo==null) ValueofNombreGrupo="";
   	        	// The status check has no minimum length, so an empty status is accepted and sent.
   	        	final String resultado_nombre_grupo = CompruebaNombreEstadoCorrecto(ValueofNombreGrupo,myContext);
   	        	if (resultado_nombre_grupo.indexOf("[ERROR]") >=0) {
    				UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "", resultado_nombre_grupo.substring(7)+"\n");
   	        	}
   	        	else {
   	        		    dialog_temporal = ProgressDialog.show(Setting.this, "",getResources().getString(R.string.class_setting_info_actualizando_estado));
   	       	 	    	dialog_temporal.setCanceledOnTouchOutside(true);
   	    		    	myContext = getApplication();
   	    		    	Thread accionThread = new Thread(new Runnable() {
   	    		    	public void run() {
   	    		    	 	IConstants.GENERAL_MESSAGE_TO_SHOW = "";
   	    		    	 	String nombre_carma_normalizado = "";
   	    		    		// The status is sent as the validator returned it, only URL-encoded as
   	    		    		// ISO-8859-1; if encoding throws, an empty value is sent.
   	    		    		try {nombre_carma_normalizado = URLEncoder.encode(resultado_nombre_grupo, "iso-8859-1");} catch (Exception e){}
   	    		    	 	UserVo user =UserService.loginToIxsaVio(getApplicationContext(),true,findViewById(android.R.id.content),IConstants.getUserApp(getApplicationContext()),IConstants.getPasswordApp(getApplicationContext()),
							"?cmd=updatecarma&nmcarma="+nombre_carma_normalizado);
	        		    	 	Message msg = new Message();
   	    		    		if (user!=null) {
		    		    		 	// On success the status is also written to the local TwinDB
		    		    		 	// entry for the current phone value before the user info is
		    		    		 	// reloaded.
		    		    		 	TwinDB twindb = new TwinDB(myContext);
																				twindb.updateCARMA_USUARIO(IConstants.getCurrentTelefono(myContext), resultado_nombre_grupo);
   	            		    			UserService.getInfoCurrentTwinUser(getApplicationContext());
			        		    		alertDialog.dismiss();
			        		    		// Code 1004 makes the handler re-read the status into the
			        		    		// status text and show the result.
			        		    		msg.arg1 = 1004;
			        		    		IConstants.GENERAL_MESSAGE_TO_SHOW = "[OK]"+getResources().getString(R.string.class_setting_info_estado_actualizado_ok);
   	    		    		}
   	    		    		else {
   	    		    			IConstants.GENERAL_MESSAGE_TO_SHOW = "[NOK]"+getResources().getString(R.string.class_setting_info_estado_actualizado_error);
			        		    	msg.arg1 = 1005;
   	    		    		}
		        		    dialog_temporal.dismiss();
		        		    // Sent after the progress dialog is dismissed, so the handler's result
		        		    // display follows it.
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
     * Accepts names whose length is from 3 to LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO
     * inclusive and returns the value from devuelveNombrePrimeraMayuscula; any failure returns
     * "[ERROR]" plus a message. Null is treated as "".
     */
    public static String CompruebaNombreUsuarioCorrecto(String nombreusuario,Context context){
    	String returned = "";
      	if(nombreusuario==null) nombreusuario = "";
    	if (nombreusuario.length()<=IConstants.LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO && nombreusuario.length()>=3) {
    		nombreusuario.toLowerCase();
    		try {
    			nombreusuario = OpcionesConversacion.devuelveNombrePrimeraMayuscula(nombreusuario);
			    returned = nombreusuario;
    		} catch (Exception e) {
    			returned = "[ERROR]"+context.getResources().getString(R.string.class_setting_info_nombre_caracteres_invalidos);
			} 
    	}
    	else {
    		// Out of range with at least 3 characters means over the maximum; fewer than 3 means
    		// too short, so "Al" (2 characters) and "" both give the short-name message.
    		if (nombreusuario.length()>=3) returned = "[ERROR]"+context.getResources().getString(R.string.class_setting_info_nombre_largo);
    		else returned = "[ERROR]"+context.getResources().getString(R.string.class_setting_info_nombre_corto);
    	}
    	return returned;
    }
    
    /**
     * Same shape as CompruebaNombreUsuarioCorrecto, but the lower bound of 0 always holds, so the
     * only errors are an over-long value or an exception from the capitalizing call.
     */
    public static String CompruebaNombreEstadoCorrecto(String nombreusuario,Context context){
    	String returned = "";
      	if(nombreusuario==null) nombreusuario = "";
    	if (nombreusuario.length()<=IConstants.LONGITUD_MAXIMA_NOMBRE_USUARIO_Y_NOMBRE_GRUPO && nombreusuario.length()>=0) {
    		nombreusuario.toLowerCase();
    		try {
    			nombreusuario = OpcionesConversacion.devuelveNombrePrimeraMayuscula(nombreusuario);
			    returned = nombreusuario;
    		} catch (Exception e) {
    			returned = "[ERROR]"+context.getResources().getString(R.string.class_setting_info_estado_caracteres_invalidos);}
    	}
    	else {
    		returned = "[ERROR]"+context.getResources().getString(R.string.class_setting_info_estado_largo);
    	}
    	return returned;
    }

    
    
    
	/**
	 * Runs the updategroups command on a worker thread behind the static progress dialog.
	 */
	public void actualizaContactosAgenda() {
		 dialog = ProgressDialog.show(this, "",getResources().getString(R.string.general_info_actualizando_contactos));
    	 dialog.setCanceledOnTouchOutside(true);
         Thread accionThread = new Thread(new Runnable() {
  			public void run() {
  				IConstants.GENERAL_MESSAGE_TO_SHOW = "";
	  			UserVo user =UserService.loginToIxsaVio(myContext,true,null,IConstants.getUserApp(myContext),IConstants.getPasswordApp(myContext),
	  							"?cmd=updategroups");
	  			if (user!=null) {
	  	    	    	// On success the agenda contacts are reloaded before code 1100 is posted,
	  	    	    	// so the handler's confirmation follows the reload; group images are
	  	    	    	// updated after the dialog is dismissed.
	  	    	    	UserService.retriveAgendaContactos(myContext,true);
  		    		Message msg = new Message();  
  		    		msg.arg1 = 1100;
  		    		handler.sendMessage(msg);  
	  		    	   	dialog.dismiss();  
	  		    	UserService.actualizaImagenesDeGrupos();
	  			}
  			}
  		
          });
  	      accionThread.start();    	 
    }
	
	/**
	 * Single-choice dialog offering the system font at index 0 and the app font at index 1,
	 * preselecting the index stored in FLAG_TIPO_FUENTE.
	 */
	public Dialog onCreateDialogSelectTipoDeFuente() {
        Context themedContext;
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	    	themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	    }else{
	    	themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
	    }
	
        // Themed context chosen by platform version, as in the other dialogs of this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        final CharSequence[] array = {getResources().getString(R.string.setting_cambiar_cambiar_tipo_fuente_sistema),getResources().getString(R.string.setting_cambiar_cambiar_tipo_fuente_twin) };
        builder.setTitle(getResources().getString(R.string.setting_cambiar_cambiar_tipo_fuente));
	    final int valor_locale  = IConstants.getFLAG_TIPO_FUENTE(myContext);
        builder.setSingleChoiceItems(array, valor_locale,new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		// Choosing the current option only closes the dialog; a different one is stored,
        		// this activity finishes and REFRESH_AFTER_LANGUAGE_CHANGE is broadcast so
        		// receivers can redraw.
        		if (valor_locale!= which) {
        			IConstants.setFLAG_TIPO_FUENTE(getApplicationContext(),which);
        			finish();
					Intent intent_update_conversation = new Intent("com.twinmobile.REFRESH_AFTER_LANGUAGE_CHANGE");
					myContext.sendBroadcast(intent_update_conversation);
			}
		        dialog.dismiss();
		    }
	    });
        return builder.create();
    }
	
	/**
	 * Language dialog; the array order matches the codes written by the click listener: 0 en, 1
	 * es, 2 fr, 3 pt, 4 "" for the device default.
	 */
	public Dialog onCreateDialogSelectIdioma() {
        Context themedContext;
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
	    	themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	    }else{
	    	themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
	    }
	
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        final CharSequence[] array = {"English","Español","Français","Português","Set default"};
        builder.setTitle(getResources().getString(R.string.setting_cambiar_idioma));
        int valor_locale = 0;
        try{
        // Preselection comes from the stored locale_twin, or the device language when that is
        // empty. A language outside the four leaves index 0, so "de" preselects English; a stored
        // "" on a device set to "fr" preselects index 2.
        String lang = PreferenceManager.getDefaultSharedPreferences(myContext).getString("locale_twin", "");
        if (TextUtils.isEmpty(lang)) {
        	lang = Locale.getDefault().getLanguage();
        }
        if(!TextUtils.isEmpty(lang)) {
        	if ("en".equalsIgnoreCase(lang)) valor_locale = 0;
        	if ("es".equalsIgnoreCase(lang)) valor_locale = 1;
        	if ("fr".equalsIgnoreCase(lang)) valor_locale = 2;  //Francés
        	if ("pt".equalsIgnoreCase(lang)) valor_locale = 3;  //Portugués
        } else {
    		// Reached only when the device language is empty as well; then the default entry is
    		// preselected.
    		valor_locale = array.length-1;
        }
	    } catch (Exception e) {}
        
        builder.setSingleChoiceItems(array, valor_locale,new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        		if (which==0) Cambia_a_idioma_local("en");
    			    if (which==1) Cambia_a_idioma_local("es");
    			    if (which==2) Cambia_a_idioma_local("fr");
    			    if (which==3) Cambia_a_idioma_local("pt");
    			    // Storing "" for the default entry makes the next opening of this dialog fall
    			    // back to the device language.
    			    if (which==4) Cambia_a_idioma_local("");
	    		
		        dialog.dismiss();
		    }
	    });
        return builder.create();
    }
	
	/**
	 * Stores the chosen code under locale_twin with commit, which writes synchronously, before the
	 * activity finishes and the broadcast goes out, so receivers of REFRESH_AFTER_LANGUAGE_CHANGE
	 * read the new value. Any exception is swallowed.
	 */
	public void Cambia_a_idioma_local(String lang) {
		try {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("locale_twin", lang);
		editor.commit();
		finish();
		Intent intent_update_conversation = new Intent("com.twinmobile.REFRESH_AFTER_LANGUAGE_CHANGE");
		myContext.sendBroadcast(intent_update_conversation);
		} catch (Exception e){}
	}

	}
