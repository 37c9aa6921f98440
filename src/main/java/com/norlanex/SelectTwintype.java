/*
 * Lists the kinds of item the user can create, each with an icon and a title, and acts on the one
 * tapped. onCreate builds 17 TwintypeVo entries: ids 1 to 16, with drawables named twin_<id> and
 * titles from R.array.crear_twintwype, plus a history entry with id 100 inserted right after id 1.
 * Tapping a row's title stores the row position in twintype_seleccionado and posts message 1 to
 * handler. The handler looks up the entry at that position and either opens the history, prepares
 * a plain message, or opens CrearTwintype.
 */
package com.norlanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.inbox.NotificationIO;
import com.ixsavio.IConstants;
import com.ixsavio.TwintypeVo;
import com.ixsavio.UtilsService;

import java.util.ArrayList;

public class SelectTwintype extends Activity {      
    /**
     * Order: position 0 holds id 1, position 1 the history entry with id 100, and position k from
     * 2 on holds id k.
     */
    ArrayList listado_twintypes = new ArrayList() ;
    String[] descripcion_tipos ;
    /**
     * Holds the tapped row position, not the type id.
     */
    static int twintype_seleccionado = 1 ;
    private static Context mContext;
    private static ListView listado_twin_twypes ;
    /**
     * Size of the history read in onCreate; it appears in the history title and blocks opening an
     * empty history.
     */
    static int numero_twinpoints_anteriores = 0 ;
    static AlertDialog alertDialog ;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        
        // The array needs at least 16 titles, because indices 0 to 15 are read below.
        descripcion_tipos = getResources().getStringArray(R.array.crear_twintwype);
        
        // Quita el título de la aplicación
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_twintype);
        mContext = getApplication();
   
        /* Se obtiene el número de twinpoints anteriores para el título de eventos */
        NotificationIO io = new NotificationIO();
        // Loads the history into IConstants.HISTORICO_TWINPOINT before its size is read on the
        // next line.
        io.readHISTORICO_TWINPOINT(getApplicationContext());
        numero_twinpoints_anteriores = IConstants.HISTORICO_TWINPOINT.size() ;
          
    	listado_twin_twypes = (ListView) findViewById(R.id.listado_tipos);
    	
        /* Se crean todos los tipos de Twins.
         * Donde el codigo = 1 es para enviar un mensaje normal
        */
    	
    	for (int i=1 ; i<=16 ; i++) {    		
    		TwintypeVo tipo = new TwintypeVo() ;
    		tipo.setIdtipo(i);
    		
    		// getIdentifier returns 0 when no drawable with that name exists.
    		int resID = getResources().getIdentifier("twin_" + i , "drawable", getPackageName());
    		tipo.setIdimagen(resID);
    		tipo.setTitulo(descripcion_tipos[i-1]);
    		
    		listado_twintypes.add(tipo) ;
    		
            /* Se crea la entrada del histórico de eventos. */
    		if (i==1) {
    			// Added right after id 1, which shifts every later type one row down.
    			TwintypeVo tipohistorico = new TwintypeVo() ;
    			resID = getResources().getIdentifier("twin_100" , "drawable", getPackageName());
    			tipohistorico.setIdtipo(100);
    			tipohistorico.setIdimagen(resID);
    			tipohistorico.setTitulo(getResources().getString(R.string.class_selecttwintype_title_mis_eventos)+numero_twinpoints_anteriores+")");
    			listado_twintypes.add(tipohistorico) ;
    		}
    	}
    	
    	registerForContextMenu(listado_twin_twypes);
    	
    	listado_twin_twypes.setClickable(true);

    	if (listado_twintypes.size()>0 && listado_twin_twypes != null) {
    		listado_twin_twypes.setAdapter(new miAdapterTypes(this,listado_twintypes));
    	}
    }
    
    private class miAdapterTypes extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList mListadoTipos ;

       public miAdapterTypes(Context context, ArrayList listado_tipos) {
               mInflater = LayoutInflater.from(context);
               this.mListadoTipos = listado_tipos ;
       }

       /**
        * Rows are reused through convertView, so the click listener is set again on each bind to
        * capture the current position rather than that of an earlier use.
        */
       public View getView(final int position, View convertView, ViewGroup parent) {
    	   
    	   if (convertView == null) {
    		   convertView = mInflater.inflate(R.layout.select_twintype_list, null);
    	   }
    	   ImageView imagen_twintype = (ImageView) convertView.findViewById(R.id.imagen_twintype);
    	   TextView descripcion_twintype = (TextView) convertView.findViewById(R.id.descripcion_twintype);
    	   descripcion_twintype.setOnClickListener(new View.OnClickListener() {
    		   @Override
               public void onClick(View v) { 
    			   	// For example, tapping the third row stores 2, which the handler maps to type
    			   	// id 2.
    			   	twintype_seleccionado = position ;
    			   	Message msg = new Message();
    				msg.arg1 = 1 ;
    				handler.sendMessage(msg);
               }
    	   });  	   
    	   // Se recoge el tipo de la posición y se muestra su imagen y título
           TwintypeVo contacto = (TwintypeVo) mListadoTipos.get(position);
           contacto.getIdtipo();
           int identificador_imagen = contacto.getIdimagen();
           String descripcion_tipo = contacto.getTitulo();   

           descripcion_twintype.setText(descripcion_tipo);          
           imagen_twintype.setImageResource(identificador_imagen);
               
           return convertView ;
       }

       public int getCount() {
    	   return mListadoTipos.size();
       }

       public Object getItem(int position) {
           return position;
       }

       public long getItemId(int position) {
           return position;
       }
    }

    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) { 
            if (msg.arg1 == 1) {
            	TwintypeVo tipo = new TwintypeVo() ;
            	
            	// The stored position indexes the same list the adapter shows.
            	tipo = (TwintypeVo) listado_twintypes.get(twintype_seleccionado) ;

	            if (tipo.getIdtipo() == 100) {
					// A count of 0 shows an info message instead of opening the history screen.
					if (numero_twinpoints_anteriores==0) {
						UtilsService.mostrar_info_usuario_largo(mContext,"",getResources().getString(R.string.class_selecttwintype_info_no_historico_eventos));
					}
					else {						
	            		Intent i = new Intent(mContext,SelectTwintypeHistorico.class);	            		
	            		startActivity(i);
	            		finish();
					}
            	}
            	else if (tipo.getIdtipo() == 1) {
            		// Type 1 sets the shared twinPointType_enviar to a plain message and returns
            		// to the previous screen.
            		IConstants.twinPointType_enviar.setIdtipo(1);
            		IConstants.twinPointType_enviar.setTitulo(getResources().getString(R.string.class_selecttwintype_title_nuevo_mensaje));
            		
            		finish();
            	}    
            	else if (tipo.getIdtipo() == 17) {
					UtilsService.mostrar_info_usuario_largo(mContext, "", getResources().getString(R.string.class_selecttwintype_no_disponible_en_estos_momentos));
            	}
	            else {            		
	            	Bundle bundle = new Bundle();
	            	// Any other id is sent to CrearTwintype as a decimal string; for example, type
	            	// 5 is sent as "5".
	            	bundle.putString("twintype", new Integer(tipo.getIdtipo()).toString());
	            	
		      		Intent i = new Intent(mContext,CrearTwintype.class);  
		      		i.putExtras(bundle);
		      		
		      		startActivity(i);
		      		finish();
	            	
	            }
             }
    	}
    };
}
