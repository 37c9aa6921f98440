/*
 * Lets the user pick a chat background from a grid of 24 tiles and applies it through
 * TwinMobileChat.setImagenDeFondo. onCreate sizes the grid from the screen width and reads the
 * current conversation's background to decide which tile is highlighted and which scope value to
 * use, then fills the adapter. A tile tap stores its position in a static field and posts a
 * message to the handler. The handler either applies a built-in image or, for tile 0, opens the
 * gallery, whose pick returns through onActivityResult. The activity finishes when
 * setImagenDeFondo reports success.
 */
package com.norlanex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.TwintypeVo;
import com.ixsavio.UtilsService;

import java.io.File;
import java.util.ArrayList;

public class SelectBackground extends AppCompatActivity {
    private static ActionBar actionBar;
	private static Context mContext;
	  
	private static GridView listado_twin_twypes;
    
	static AlertDialog alertDialog;

	/**
	 * Position of the last tapped tile; set by the tile click listener and read by the handler to
	 * find the TwintypeVo.
	 */
	static int twintype_seleccionado = 1;
	/**
	 * Background stored on the current conversation, which may be a tile number or a file path;
	 * tile 0 tries to load it as an image file.
	 */
	private static String IMAGEN_ACTUAL = "";
	/**
	 * Tile number drawn with the highlighted layout; a background that is not a number gives 0.
	 */
	private static int IMAGEN_SELECTED = -1;
	private static int CAMBIAR_SOLO_EN_ESTA = 2;
	
	String[] descripcion_tipos = null;
	
	ArrayList listado_twintypes = new ArrayList();
	
	/**
	 * Grid layout values, recomputed in onCreate from the screen width; ANCHO_FOTOS_REFERENCIA is
	 * the target tile width in dp.
	 */
	private static int numero_columnas_grid = 4;
	private static int ANCHO_FOTOS_REFERENCIA=80;
	private static int ANCHO_FOTOS=80;
	private static int ANCHO_COLUMNAS_FOTOS=80;
	
	static int numero_twinpoints_anteriores=0;
	
	@Override
	@SuppressLint("NewApi")
	public  void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);

	   // Request code 0 matches the startActivityForResult call in the handler's gallery branch.
	   int SELECT_IMAGE = 0; 
	   if(requestCode == SELECT_IMAGE){
	       if(resultCode == RESULT_OK){
	    	   // Only results that carry a data URI are processed; anything else leaves the
	    	   // activity open.
	    	   if (data!=null && data.getData()!=null){
	    		   
	    		   ArrayList<Uri> array_uri = new ArrayList<Uri>(); 
	               
	    		   Uri _uri_en_data = data.getData();
	    		   if (_uri_en_data!=null){
	    			   array_uri.add(_uri_en_data);
	    		   }else{
				       try{
					       ClipData clipData = data.getClipData();
					       for(int i=0; i<clipData.getItemCount();i++) {
					     	    
							       final ClipData.Item item = clipData.getItemAt(i);
							       Uri uri = item.getUri();
							       array_uri.add(uri);
					       }
					   } catch(Exception e){}
	    		   } 
	    		   
	    		   // Each URI is resolved to a file path through the MediaStore DATA column and
	    		   // applied as background 0, the custom-image tile, with the chosen scope.
	    		   for(int u=0;u<array_uri.size();u++){
	    			   Uri _uri= array_uri.get(u);
	    			   if(_uri != null){
	    				   try {
	    					   Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
	    					   String imageFilePath = null;
	    					   try {
	    						   cursor.moveToFirst();
	    						   imageFilePath = cursor.getString(0);
	    					   } finally {
	    						   if (cursor != null) cursor.close();
	    					   }
	    					   
				               // A null or empty path changes nothing and the activity stays open.
				               if(imageFilePath!=null && !"".equalsIgnoreCase(imageFilePath)){
	                        	   boolean resultado_cambiar_fondo= TwinMobileChat.setImagenDeFondo(0, imageFilePath, CAMBIAR_SOLO_EN_ESTA);
	                        	   if (resultado_cambiar_fondo){
	                        		   // The activity only closes when setImagenDeFondo reports
	                        		   // success.
	                        		   finish();
	                        	   }
				               }
	    				   } catch (Exception e) { 
	    					   // Any failure while querying or applying, including a missing
	    					   // cursor, shows a long error message and keeps the activity open.
	    					   UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "\nInfo", getResources().getString(R.string.general_problema_cargando_imagen));
	                       }
	    			   }
	    		   }
	    	   } 
	       }
	   }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        UtilsService.CONFIGURA_IDIOMA_LOCAL(this.getBaseContext());
        
        // These are static and outlive earlier instances, so they are reset before the
        // conversation is read; otherwise a previous chat's image or scope would carry into this
        // screen.
        IMAGEN_ACTUAL = "";
        CAMBIAR_SOLO_EN_ESTA = 2;
        
        setContentView(R.layout.select_background);
        mContext = this.getApplication();
        // Abierta desde Ajustes sin haber abierto ningún chat: el fondo se guarda con el contexto de la aplicación
        if (TwinMobileChat.mContext == null) TwinMobileChat.mContext = mContext;
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
	        setSupportActionBar(toolbar);
		}
		
        actionBar = getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true); 
            actionBar.setTitle(UtilsService.filterTitleActivity(getResources().getString(R.string.select_background_title)));
        }

        // Colouring failures are ignored so the screen still opens with default colours.
        try{
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mContext)));
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					getWindow().setNavigationBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
					getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mContext));
			}
        }catch(Exception e){
        	
        }
        
        if (descripcion_tipos==null){ descripcion_tipos = mContext.getResources().getStringArray(R.array.background_tipos); }
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        // Columns are the screen width divided by the 80 dp reference width in pixels; e.g. if 80
        // dp is 240 px on a 1080 px screen, that gives 4 columns and 270 px tiles.
        numero_columnas_grid =  displaymetrics.widthPixels/IConstants.convertDpToPixel(ANCHO_FOTOS_REFERENCIA, mContext);
        
        int tamano_habil = displaymetrics.widthPixels * 1;
        ANCHO_FOTOS = tamano_habil / numero_columnas_grid;
        ANCHO_COLUMNAS_FOTOS = ANCHO_FOTOS;
        
        // Default highlighted tile, replaced below when the current conversation has its own
        // background.
        IMAGEN_SELECTED = IConstants.getDefaultImagenBackground(mContext);
        
        boolean MOSTRAR_OPCION_AL_USUARIO = true;
        
        Bundle b = getIntent().getExtras();
        if (b!=null){
	         // An extra "TOTAL" of "YES" (any case) hides the scope choice and skips the
	         // conversation lookup, so the scope stays 2.
	         String editar_carma=b.getString("TOTAL");
	         if(editar_carma!=null && "YES".equalsIgnoreCase(editar_carma)){
	        	 MOSTRAR_OPCION_AL_USUARIO = false;
	        	 ((RadioGroup)findViewById(R.id.opcion_tipo_seleccion)).setVisibility(View.GONE);
	         }
        }
        
        
        try{
        	if (MOSTRAR_OPCION_AL_USUARIO && IConstants.Conversacion_Actual!=null){

        		// A numeric background such as "7" highlights tile 7; one that fails to parse,
        		// such as a file path, highlights tile 0. Either way the scope becomes 1.
        		IMAGEN_ACTUAL = IConstants.Conversacion_Actual.getFondochat();
        		if (IMAGEN_ACTUAL!=null && !"".equalsIgnoreCase(IMAGEN_ACTUAL)){
        			CAMBIAR_SOLO_EN_ESTA = 1;
        			try{
        				IMAGEN_SELECTED = new Integer(IMAGEN_ACTUAL).intValue();
        			}catch(Exception e){
	    	    		IMAGEN_SELECTED = 0;
	    	    	}
        		}
        	}
        }catch(Exception e){}
        
        RadioButton todos = (RadioButton)findViewById(R.id.opcion_tipo_seleccion_todos);
        RadioButton soloesta = (RadioButton)findViewById(R.id.opcion_tipo_seleccion_soloesta);
        // The radio buttons mirror the scope decided above.
        if(CAMBIAR_SOLO_EN_ESTA==2){
        	todos.setChecked(true);
        	soloesta.setChecked(false);
        }else{
	   		todos.setChecked(false);
	   		soloesta.setChecked(true);
        }
        

        listado_twin_twypes = (GridView)findViewById(R.id.listado_background);
        listado_twin_twypes.setNumColumns(numero_columnas_grid);
        listado_twin_twypes.setColumnWidth(ANCHO_COLUMNAS_FOTOS);
        
     
        // Builds 24 tiles, 0 to 23, with type and image equal to the index; background_tipos must
        // hold at least 24 descriptions.
        for (int i=0; i<=23;i++){
	       	 TwintypeVo tipo = new TwintypeVo();
	       	 tipo.setIdtipo(i);
	       	 tipo.setIdimagen(i);
	       	 tipo.setTitulo(descripcion_tipos[i]);
	       	 
	       	 listado_twintypes.add(tipo);
        }
        
        registerForContextMenu(listado_twin_twypes);
        listado_twin_twypes.setClickable(true);
       
        if (listado_twintypes.size()>0 && listado_twin_twypes!=null){
        	listado_twin_twypes.setAdapter(new miAdapterTypes(this, listado_twintypes));
        }
    }
    
	/**
	 * Returns a thumbnail ANCHO_FOTOS pixels square for an image file, turned upright using its
	 * EXIF orientation. It returns null when the path is null, empty or missing, or when decoding
	 * or transforming fails.
	 */
	private Bitmap loadImageFromFile(String imagen_de_galeria){
		
		Bitmap scaled = null;
		
		if (imagen_de_galeria != null && !"".equalsIgnoreCase(imagen_de_galeria)){
    
	        File imgFile = new  File(imagen_de_galeria);
	        if(imgFile.exists()){
	        	
		        try{
				        	scaled = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		        	  		ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
		        	 		// A missing orientation tag reads as 1 (normal), which leaves rotate
		        	 		// at 0.
		        	 		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		        	  		int rotate = 0;
		
		        	  		switch (orientation) {
		        	  			case ExifInterface.ORIENTATION_ROTATE_270:
		        	  				rotate = 270;
		        	    			break;
		        	  			case ExifInterface.ORIENTATION_ROTATE_180:
		        	  				rotate = 180;
		        	  				break;
		        	  			case ExifInterface.ORIENTATION_ROTATE_90:
		        	  				rotate = 90;
		        	  				break;
		        	  		}		 

		        	  		Matrix matrix = new Matrix();
		        			matrix.postRotate(rotate);
		        			
		        			// Rotated images are re-created upright; every image is scaled down to the thumbnail size
		        			if (rotate>1){
		        				scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);		
		        			}
		        			// Both sides become ANCHO_FOTOS, so the aspect ratio is not kept.
		        			scaled = Bitmap.createScaledBitmap(scaled, ANCHO_FOTOS, ANCHO_FOTOS, true);
		        			
		        			
		        } catch (Exception e) { scaled = null; }
	        }
		}
        
		return (scaled);
	}
    
    /**
     * Click handlers that set the scope value to 2 or 1; it is read whenever a background is
     * applied.
     */
    public void onRadioButtonClick2(View v) {
    	 CAMBIAR_SOLO_EN_ESTA = 2;
    }
    
    public void onRadioButtonClick1(View v) {
   	 	CAMBIAR_SOLO_EN_ESTA = 1;
    }    
    
    /**
     * Grid adapter over the TwintypeVo list; getItem and getItemId both return the position, and
     * the handler reads the list directly.
     */
    private class miAdapterTypes extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList mListadoTipos;
		
		public miAdapterTypes(Context context, ArrayList listado_contactos) {
			mInflater = LayoutInflater.from(context);
			mListadoTipos = listado_contactos;
		}

		@Override
		public int getCount() {
			return mListadoTipos.size();
		}

		@Override
		public Object getItem(int position) {
		    return position;
		}

		@Override
		public long getItemId(int position) {
		    return position;
		}

		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			
			int resID = 0;
            
			ImageView imagen_twintype = null;
            TextView descripcion_twintype = null;
            
            TwintypeVo contacto = (TwintypeVo)mListadoTipos.get(position);
            contacto.getIdtipo();
            int identificador_imagen = contacto.getIdimagen();
            String descripcion_tipo = contacto.getTitulo();
            
            // A fresh row is inflated on every call, choosing the highlighted layout when this
            // tile's image number equals IMAGEN_SELECTED.
            if (IMAGEN_SELECTED==identificador_imagen){
                convertView = mInflater.inflate(R.layout.select_background_selected, null);
            }else{
            	convertView = mInflater.inflate(R.layout.select_background_list, null);
            }
            
            imagen_twintype = (ImageView) convertView.findViewById(R.id.imagen_contacto);
            descripcion_twintype = (TextView) convertView.findViewById(R.id.nombre_contacto);
            
            // Tiles are sized to the width computed in onCreate.
            imagen_twintype.getLayoutParams().height = ANCHO_FOTOS;
            imagen_twintype.getLayoutParams().width = ANCHO_FOTOS;
            
            imagen_twintype.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap only records the position and posts a message; the handler does the
					// work afterwards on its own looper.
					twintype_seleccionado = position;
					
					Message msg;msg = new Message();msg.arg1 = 1;handler.sendMessage(msg); 
				}
			});
              
            descripcion_twintype.setText(descripcion_tipo);
          
            boolean cargado_ya = false;
            
            // Tile 0 shows a custom image: first the conversation's background if it is a readable
            // file, then the saved IMG_BACKGROUND_SRC path in the "twinsetting" preferences.
            if(identificador_imagen == 0 && IMAGEN_ACTUAL!=null && !"".equalsIgnoreCase(IMAGEN_ACTUAL)){
            	try{
            		Bitmap imagen_actual = loadImageFromFile(IMAGEN_ACTUAL);
            	
            		if (imagen_actual!=null){
            			imagen_twintype.setImageBitmap(imagen_actual);
            			cargado_ya = true;
            		}
        		} catch (Exception e) {	}
            }
            
            if(identificador_imagen == 0 && !cargado_ya){
            	String imagen_por_defecto = mContext.getSharedPreferences("twinsetting",Context.MODE_PRIVATE).getString("IMG_BACKGROUND_SRC", "");
            	try{
            		Bitmap imagen_actual = loadImageFromFile(imagen_por_defecto);
            		if (imagen_actual!=null){
            			imagen_twintype.setImageBitmap(imagen_actual);
            			cargado_ya = true;
            		}
            	} catch (Exception e) {	}
            }
            
            // Otherwise the image comes from a drawable named by the tile number padded to two
            // digits, e.g. tile 5 uses screen_05 and tile 12 uses screen_12; tile 0 falls back to
            // screen_00.
            if(!cargado_ya){
            	if (identificador_imagen<10){
		        	resID = getResources().getIdentifier("screen_0"+identificador_imagen , "drawable", getPackageName());  
		     	    imagen_twintype.setImageResource(resID);
            	}else{
            		resID = getResources().getIdentifier("screen_"+identificador_imagen , "drawable", getPackageName());  
		     	    imagen_twintype.setImageResource(resID);
            	}
            }
            
            return convertView;
		}         
	}
  
     
    /**
     * Runs the choice made by a tile tap; messages with arg1 other than 1 are ignored.
     */
    private Handler handler = new Handler()
    {         
        @Override
        public void handleMessage(Message msg) 
        {
        	if (msg.arg1 == 1){
        		
        		TwintypeVo twintype = new TwintypeVo();
        		twintype = (TwintypeVo)listado_twintypes.get(twintype_seleccionado);
        			
        		// Type 0 opens the gallery picker and continues in onActivityResult; any other
        		// type applies its built-in image with an empty path and closes on success.
        		if (twintype.getIdtipo()==0){
        			Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        		startActivityForResult(intent, 0);
        		}else{
        			 
        			 boolean resultado_cambiar_fondo= TwinMobileChat.setImagenDeFondo(twintype.getIdimagen(), "", CAMBIAR_SOLO_EN_ESTA);
        			 if (resultado_cambiar_fondo){
        				 finish();
        			 }
        		}
        	}
        }
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch (item.getItemId()) {

        	// The toolbar's up arrow behaves like the back button.
        	case android.R.id.home:
	        				this.onBackPressed();
	        				return true;
	        	   
        	default:
        			return super.onOptionsItemSelected(item);
    	}
    }
}
