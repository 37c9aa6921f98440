/*
 * Shows the stored twintype history newest-first and lets the user pick an entry or delete one or
 * all entries from a long-press menu. onCreate has NotificationIO fill the shared static list
 * IConstants.HISTORICO_TWINPOINT, then hands a reversed copy to the adapter. The tap handler and
 * the menu handler both map a list position back to the shared list with size-position-1, so that
 * list must keep the order it had when the rows were built. Each delete writes the list back
 * through NotificationIO and restores the in-memory list if the write fails. A picked entry is
 * placed in IConstants.twinPointType_enviar and the screen closes.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.inbox.NotificationIO;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.TwintypeVo;
import com.ixsavio.UtilsService;

import java.util.ArrayList;

public class SelectTwintypeHistorico extends Activity{

	private ListView listado_twin_twypes;
	/**
	 * Static field set to the application context in onCreate and passed to
	 * IConstants.setNumTwinPoints after a successful delete.
	 */
	private static Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.select_twintype_historico);	   
	    mContext = getApplication();
	    
	    
	    listado_twin_twypes = (ListView) findViewById(R.id.historico_tipos);

	    NotificationIO io = new NotificationIO();
	    // Loads the stored history into the static list; when the list is null or empty no adapter
	    // is set and the screen shows an empty list.
	    io.readHISTORICO_TWINPOINT(this.getApplicationContext());
	    if (IConstants.HISTORICO_TWINPOINT != null && IConstants.HISTORICO_TWINPOINT.size()>0){
	       // The copy is built in reverse so the last stored entry comes first, e.g. with 3
	       // entries the indices are added as 2, 1, 0.
	       ArrayList historico = new ArrayList();
	       // Lo listo en sentido invertido
	       for (int i= IConstants.HISTORICO_TWINPOINT.size(); i>0; i--){
	          historico.add(IConstants.HISTORICO_TWINPOINT.get(i-1));	    	   
	         } 
	       listado_twin_twypes.setAdapter(new miAdapterTypes(this, historico));
	      }
	        
	    // Long-pressing a row opens the menu built in onCreateContextMenu.
	    registerForContextMenu(listado_twin_twypes);

	    listado_twin_twypes.setClickable(true);
	    listado_twin_twypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 
	            @Override
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					TwintypeVo newtwin = new TwintypeVo();
				    // Undoes the display reversal: with 3 entries, tapped position 0 reads index
				    // 2, the newest entry; the TwintypeVo created on the line above is replaced
				    // here.
				    newtwin = (TwintypeVo) IConstants.HISTORICO_TWINPOINT.get(IConstants.HISTORICO_TWINPOINT.size()-position-1);

	    		    // finish() runs whether or not an entry was found, so every tap closes the
	    		    // screen.
	    		    if (newtwin != null){
			        	try{
			        		IConstants.twinPointType_enviar = newtwin;
		
			        		// Actualizar twinpoint
			    	        Bundle extras = new Bundle();
			    	        extras.putString( "cmd", "updatetwinpoint" );

			        	} catch (Exception e){
			        		
			        	}
	    		    }
	    		    // fin del activity
	    		    finish();
	 
	            }
	    });	    
	  }

	@Override
	  public void onCreateContextMenu(ContextMenu menu, View v,
	       ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // Item id 1 deletes the long-pressed entry and id 2 clears the whole history;
	    // onContextItemSelected switches on these ids.
	    menu.add(1, 1, 1, this.getResources().getString(R.string.class_selecttwintypehistorico_menu_borrar_plan));
	    menu.add(1, 2, 1, this.getResources().getString(R.string.class_selecttwintypehistorico_menu_borrar_historico));
	  }

	   @Override
	 public boolean onContextItemSelected(MenuItem item) {
		  AdapterView.AdapterContextMenuInfo info =
	    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  // Position in the reversed list shown on screen, not in the stored list.
		  int infopostion = info.position;
	  switch (item.getItemId()) {
	  case 1:
		  // Borrar objeto de historial
	  	try{
	  	  // Same reversal as the tap handler, e.g. with 5 entries a long press on position 1
	  	  // removes index 3.
	  	  int borrar_pos = IConstants.HISTORICO_TWINPOINT.size()-infopostion-1;
	  	  TwintypeVo borrado = (TwintypeVo) IConstants.HISTORICO_TWINPOINT.remove(borrar_pos);
	      NotificationIO io = new NotificationIO();
	      // Persists the shortened list; if the write reports failure, the removed entry goes back
	      // at the same index so memory and storage match.
	      boolean resultado_borrar = io.writeHISTORICO_TWINPOINT(this.getApplicationContext());
	      if (resultado_borrar){
	    	      // poner numero de twinpoints en configuracion
	    	      IConstants.setNumTwinPoints(mContext,IConstants.HISTORICO_TWINPOINT.size());
	    	      // While entries remain, the activity finishes and starts itself again so
	    	      // onCreate rebuilds the list from the reread history; otherwise it just closes.
	    	      if (IConstants.HISTORICO_TWINPOINT.size() > 0){
		    		    Intent nuevo = new Intent(this.getBaseContext(),SelectTwintypeHistorico.class);
			        	finish();
					    startActivity(nuevo);	    	    	  	    	    	  
			        }
			        else
			        	// programa de regreso
				    	finish();
	      }	 
	      else{
	  	  	IConstants.HISTORICO_TWINPOINT.add(borrar_pos, borrado);
	  	  	UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "",this.getResources().getString(R.string.class_selecttwintypehistorico_error_borrando_plan));	      
	       }
	  	} catch (Exception e){
	  	  	UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "",this.getResources().getString(R.string.class_selecttwintypehistorico_error_borrando_plan));	      
	  	}
	  	
	    return true;

	  case 2:
	    // Borrar historial
	  	try{
	  	  // Snapshot of the old contents, used to refill the list if writing the empty history
	  	  // fails.
	  	  ArrayList anterior = new ArrayList(IConstants.HISTORICO_TWINPOINT);
	  	  // The shared reference now points to a new empty list, so the write below stores an
	  	  // empty history.
	  	  IConstants.HISTORICO_TWINPOINT = new ArrayList();
	      NotificationIO io = new NotificationIO();
	      boolean resultado_borrar = io.writeHISTORICO_TWINPOINT(this.getApplicationContext());
	      if (resultado_borrar){
	    	      // poner numero de twinpoints en configuracion
	    	      IConstants.setNumTwinPoints(mContext,0);
	    	      finish();	      
	      }	 
	      else{
	  	  	IConstants.HISTORICO_TWINPOINT.addAll(anterior);
	  	  	UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "",this.getResources().getString(R.string.class_selecttwintypehistorico_error_borrando_historico));	      
	       }
	  	} catch (Exception e){
	  	  	UtilsService.mostrar_info_usuario_largo(getApplicationContext(), "",this.getResources().getString(R.string.class_selecttwintypehistorico_error_borrando_historico));	      
	  	}
	  	
	    return true;

	  }
	  // Ids other than 1 and 2 also report the event as handled.
	  return true;
	  }
	  
  /* THE COMPLEX ADAPTER THAT DISPLAY HISTORY LISTS */
  private class miAdapterTypes extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The reversed copy from onCreate, so position 0 here is the newest entry.
     */
    private ArrayList mListadoTipos;
    
    public miAdapterTypes(Context context, ArrayList listado_tipos) {
       mInflater = LayoutInflater.from(context);
       mListadoTipos = listado_tipos;
    }

    @Override
    public int getCount() {
            return mListadoTipos.size();
    }

    @Override
    public Object getItem(int position) {
            // Returns the position itself rather than the entry; callers in this class read
            // entries from the shared list instead.
            return position;
    }

    @Override
    public long getItemId(int position) {
           return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //	Mostramos la vista correspondiente
        if (convertView == null) {
           // A row is inflated only when no recycled view is passed; the fields below are set on
           // every call.
           convertView = mInflater.inflate(R.layout.select_twintype_historico_list, null);
        }
        
        TwintypeVo twintype = new TwintypeVo();
        twintype = (TwintypeVo) mListadoTipos.get(position);        
        TextView nombre_twintype = (TextView) convertView.findViewById(R.id.nombre_del_plan);
        nombre_twintype.setText(twintype.getTitulo());
        
        // Mostramos la descripcion del twintype
        TextView descripcion_twintype = (TextView) convertView.findViewById(R.id.descripcion_plan);
        String descripcion = twintype.getDescripcion();
        String donde = twintype.getDonde();
        String cuando = twintype.getCuando();
	    // Builds HTML from the description with paragraphs removed, then for a non-empty place or
	    // time adds a line break, an inline image named twinpointdonde or twinpointcuando for
	    // MyImageGetter to resolve, and the text in superscript.
	    if (!"".equalsIgnoreCase(descripcion))
	    	descripcion = TextService.QuitarParrafos(descripcion);
	    if (!"".equalsIgnoreCase(donde))
	    	descripcion += "<br><img src=\"twinpointdonde\"><sup>   "+ TextService.QuitarParrafos(donde)+"</sup>";
	    if (!"".equalsIgnoreCase(cuando))
	    	descripcion += "<br><img src=\"twinpointcuando\"><sup>   "+ TextService.QuitarParrafos(cuando)+"</sup>";

    	// Desplegamos la descripcion en HTML
		try{
			// An exception from HTML rendering or date formatting is swallowed and skips the rest
			// of this block, including setting the date.
			MyImageGetter imageGetter = new MyImageGetter(convertView.getContext()); 
			descripcion_twintype.setText(Html.fromHtml(descripcion,imageGetter,null));
	
	        // Mostramos la fecha de creacion
	        TextView fecha_twintype = (TextView) convertView.findViewById(R.id.fecha_del_plan);
	        fecha_twintype.setText(UtilsService.mostrar_fecha_mensaje(twintype.getFechaCreacion(), convertView.getContext(), false));
		} catch (Exception e){
			
		}
		        
        // Mostramos el icono del tipo
        ImageView imagen_twintype = (ImageView) convertView.findViewById(R.id.ico_historico_twintype);
        // The icon is looked up by resource name "twin_" plus the type id; getIdentifier returns 0
        // when no such drawable exists.
        int resID = getResources().getIdentifier("twin_"+twintype.getIdtipo(), "drawable", getPackageName());
        imagen_twintype.setImageResource(resID);
            
        return convertView;
    }  
  
  }
    
}
