package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;

import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;
import com.norlanex.AddFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This helper owns the contactos, conversaciones and mensajes tables. Every method opens the
 * database and closes it again before returning.
 */
public class TwinDB extends SQLiteOpenHelper  {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "twindb";
    private static Context mycontext = null;
    /**
     * This format must stay the same as the one used to write the date columns. The day-change
     * parsing and the date ordering both depend on it.
     */
    private static final DateFormat dateFormatIn = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    
    public TwinDB(Context context) {
    	// nombreBaseDatos runs before the helper opens anything, so a moved file is in place
    	// before SQLiteOpenHelper looks for it.
    	super(context, nombreBaseDatos(context), null, DATABASE_VERSION);
        mycontext = context;
    }

    //La base de datos se guarda en el almacenamiento interno de la aplicacion;
    //si existe una copia anterior en twin/data se traslada alli.
    private static String nombreBaseDatos(Context context) {
        try {
            File anterior = new File(Environment.getExternalStorageDirectory(), "twin/data" + "/" + DATABASE_NAME);
            File actual = context.getDatabasePath(DATABASE_NAME);
            // It copies only when the old file exists and no internal database exists yet. An
            // existing internal database is never replaced.
            if (anterior.exists() && !actual.exists()) {
                actual.getParentFile().mkdirs();
                InputStream in = new FileInputStream(anterior);
                OutputStream out = new FileOutputStream(actual);
                boolean copiado = false;
                try {
                    byte[] buffer = new byte[8192];
                    int leidos;
                    while ((leidos = in.read(buffer)) > 0) out.write(buffer, 0, leidos);
                    copiado = true;
                } finally {
                    if (!copiado) actual.delete();
                    in.close();
                    out.close();
                }
                // The old file is deleted only after both streams have closed without an
                // exception. Any failure is swallowed and the helper opens or creates the internal
                // database as usual.
                anterior.delete();
            }
        } catch (Exception e) { }
        return DATABASE_NAME;
    }
	
	//Creacion de la base de datos: nombre y atributos de cada tabla
    String sqlCreate = "CREATE TABLE contactos ( telefono TEXT PRIMARY KEY, pais INT , " +
							"iduser INT, nombre TEXT, estado TEXT, tipo INT, imagen TEXT, flagupdate INT, aux1 INT, aux2 TEXT)";
    String sqlCreate_conversaciones = "CREATE TABLE conversaciones (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, iduser INT, telefono TEXT, idgrupo INT, " +
						    		"nombre TEXT, nombregrupo TEXT, contactos TEXT, mensaje TEXT, date TEXT, dtcreate date, " +
						    		"tipomensaje INT, inout INT, estadoleido INT, estadoentrega INT, lastmensaje INT, fondochat TEXT, aux1 INT, aux2 TEXT)";
    /**
     * A message links to its conversation by idconversation, which holds conversaciones.id.
     * idmensaje is a separate id that must be unique.
     */
    String sqlCreate_mensajes = "CREATE TABLE mensajes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, idmensaje INT NOT NULL UNIQUE, idconversation INT, telefono TEXT, idgrupo INT, " +
			    					"nombre TEXT, mensaje TEXT, date TEXT, inout INT, estadoentrega INT, aux1 INT, aux2 TEXT)";
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(sqlCreate);
    	db.execSQL(sqlCreate_conversaciones);
    	db.execSQL(sqlCreate_mensajes);
    }
    
    /**
     * Every version change drops all three tables and recreates them empty. Raising
     * DATABASE_VERSION erases all contacts, conversations and messages.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
    	//BORRAR TABLA SI YA EXISTE PARA CREAR TABLA NUEVA, CON NUEVA ESTRUCTURA
    	db.execSQL("DROP TABLE IF EXISTS contactos");
    	db.execSQL("DROP TABLE IF EXISTS conversaciones");
    	db.execSQL("DROP TABLE IF EXISTS mensajes");
    	//CREAMOS TABLA DE NUEVO CON NUEVA ESTRUCTURA
        db.execSQL(sqlCreate);
        db.execSQL(sqlCreate_conversaciones);
        db.execSQL(sqlCreate_mensajes );
    }
    
	/**
     * Inserta un mensaje en la base de datos (que tiene parent una notificacion).
     * @param notificacion
     * @param mensaje
     */
    public long insert_update_CONVERSACION(Notification notificacion, Message mensaje) {
    	// The result is the conversation id, or 0 when the message or the conversation could not
    	// be stored.
    	long  returned_idconversation = 0;
    	
    	SQLiteDatabase db = getWritableDatabase();
        if (db!=null){         	
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    Date date = new Date();
    	
        	ContentValues valores = new ContentValues();
        	
        	//PRIMERO --> INSERTAMOS MENSAJE nuevo EN LA LISTA DE MENSAJES
        	
        	//SI LA CONVERSACION YA EXISTE --> ENTONCES LA ACTUALIZAMOS
        	//(Y INSERTAMOS TAMBIEN EL MENSAJE NUEVO)
        	if(notificacion.getID()>0){
        		long result_insert_mensaje = 0;
        		
        		valores.put("idmensaje", mensaje.getIdmensaje());
        		valores.put("idconversation", notificacion.getID());
        		valores.put("telefono", mensaje.getTelefono());
        		valores.put("nombre", mensaje.getNombre());
        		valores.put("idgrupo", mensaje.getIdgrupo());
        		valores.put("mensaje", mensaje.getTexto());
        		valores.put("date", mensaje.getDateAndTime());
        		valores.put("inout", mensaje.getInOut());
        		valores.put("estadoentrega",mensaje.getEstadoEntrega());
        		// aux2 guarda los parametros de envio que BatchService necesita para subir el mensaje.
        		valores.put("aux2",mensaje.getParametrosEnvio());
	            
        		try{
        			// idmensaje is UNIQUE, so a repeated message id throws here. The error is
        			// caught, the conversation row is left untouched and 0 is returned.
        			result_insert_mensaje = db.insertOrThrow("mensajes",null,valores);
        			if(result_insert_mensaje<=0){
        				returned_idconversation = 0;
        			}
        		}catch(Exception e){ result_insert_mensaje = 0;  }
	            
	            //SI SE HA INSERTADO EL MENSAJE CORRECTAMENTE --> ACTUALIZAMOS TAMBIEN LA NOTIFICACION
	            if(result_insert_mensaje>0){
	            	ContentValues valores1 = new ContentValues();
			        valores1.put("telefono",notificacion.getTelefono());
			        valores1.put("idgrupo",notificacion.getIdgrupo());
			        valores1.put("nombre",notificacion.getNombre());
			        // Only a non-empty group name or contact list replaces the stored value. An
			        // empty one keeps what the row already has.
			        if(notificacion.getNombregrupo()!=null && !"".equalsIgnoreCase(notificacion.getNombregrupo()))
			        	valores1.put("nombregrupo",notificacion.getNombregrupo());
			        if(notificacion.getContactos()!=null && !"".equalsIgnoreCase(notificacion.getContactos()))
			        	valores1.put("contactos",notificacion.getContactos());
			        valores1.put("mensaje",notificacion.getMensaje());
			        valores1.put("date",mensaje.getDateAndTime());
			        valores1.put("dtcreate",dateFormat.format(date));
			        valores1.put("tipomensaje",notificacion.getTipoNotification());
			        valores1.put("inout",mensaje.getInOut());
			        valores1.put("estadoleido",notificacion.getEstadoLeido());
			        valores1.put("estadoentrega",notificacion.getEstadoEntrega());
			        // lastmensaje records which message the conversation shows, so delivery
			        // updates by message id can reach it.
			        valores1.put("lastmensaje",mensaje.getIdmensaje());
			        valores1.put("fondochat",notificacion.getFondochat());
			  		       	  
			        // update returns a row count, not an id. A count above 0 is turned into the
			        // conversation id below, and 0 means no row had that id.
			        returned_idconversation = db.update("conversaciones",valores1,"id="+notificacion.getID(),null);
			        if(returned_idconversation>0){
			        	returned_idconversation = notificacion.getID();
			        }
	            }

        	}
        	
        	//SI LA CONVERSACION NO EXISTE --> ENTONCES LA INSERTAMOS
        	else{ //INSERT INTO NOTIFICATION.
        		
        		// iduser is taken from the static context saved by the most recent TwinDB
        		// constructor.
        		valores.put("iduser", IConstants.getCurrentIduserInteger(mycontext));
        		valores.put("telefono", notificacion.getTelefono());
        		valores.put("idgrupo", notificacion.getIdgrupo());
		        valores.put("nombre", notificacion.getNombre());
		        valores.put("nombregrupo",notificacion.getNombregrupo());
		        valores.put("contactos",notificacion.getContactos());
		        valores.put("mensaje",notificacion.getMensaje());
		        valores.put("date",mensaje.getDateAndTime());
		        valores.put("dtcreate",dateFormat.format(date));
		        valores.put("tipomensaje",notificacion.getTipoNotification());
		        valores.put("inout",mensaje.getInOut());
		        valores.put("estadoleido",notificacion.getEstadoLeido());
		        valores.put("estadoentrega",notificacion.getEstadoEntrega());
		        valores.put("lastmensaje",mensaje.getIdmensaje());
		        valores.put("fondochat",notificacion.getFondochat());
        		
	            // INSERTAMOS EL REGISTRO.
				returned_idconversation = db.insert("conversaciones",null,valores);
	            if(returned_idconversation>0){

	            	ContentValues valores1 = new ContentValues();
	            	valores1.put("idmensaje", mensaje.getIdmensaje());
	            	valores1.put("idconversation", returned_idconversation);
	            	valores1.put("telefono", mensaje.getTelefono());
	        		valores1.put("idgrupo", mensaje.getIdgrupo());
	        		valores1.put("nombre", mensaje.getNombre());
	        		valores1.put("mensaje", mensaje.getTexto());
	        		valores1.put("date", mensaje.getDateAndTime());
	        		valores1.put("inout", mensaje.getInOut());
	        		valores1.put("estadoentrega",mensaje.getEstadoEntrega());
	        		valores1.put("aux2",mensaje.getParametrosEnvio());
				       	  
	            	long returned_values = db.insert("mensajes",null,valores1);
				    // If the message insert fails, the method returns 0, but the conversation row
				    // inserted above stays in the table.
				    if(returned_values<=0){
				    	returned_idconversation = 0;
				    }

	            }
        	}
        		
       		db.close();
        }
        return returned_idconversation;
    }

    /**
     * Actualiza solo la conversacion con los datos del ultimo mensaje.
     * @param idconversaction
     * @param mensaje
     */
    public long update_SOLO_CONVERSACION(long idconversaction, Message mensaje) {
    	long  returned_idconversation = 0;
    	
    	SQLiteDatabase db = getWritableDatabase();
        if (db!=null){         	
  		
        	ContentValues valores = new ContentValues();
	         
        	// Empty or null telefono and nombre keep the stored values. The other fields are
        	// always overwritten with the message's data.
        	if(mensaje.getTelefono()!=null && !"".equalsIgnoreCase(mensaje.getTelefono()))
        		valores.put("telefono", mensaje.getTelefono());
        	
    		if(mensaje.getNombre()!=null && !"".equalsIgnoreCase(mensaje.getNombre()))
    			valores.put("nombre",mensaje.getNombre());
    		
    		valores.put("mensaje",mensaje.getTexto());
    		valores.put("date",mensaje.getDateAndTime());
    		valores.put("inout",mensaje.getInOut());
    		valores.put("estadoentrega",mensaje.getEstadoEntrega());
    		valores.put("lastmensaje",mensaje.getIdmensaje());
	       	  
	        // REALIZAR ACTUALIZACION DEL REGISTRO.
    		returned_idconversation = db.update("conversaciones",valores,"id="+idconversaction,null);
        
	        db.close();
        }
        
        return returned_idconversation;
    }
    
    
    /**
     * Este metodo devuelve la conversacion de un telefono o, si idgrupo es mayor que 0, la de un grupo.
     * @param telefono
     * @param idgrupo
     */
    public Notification recuperaNotificacion(String telefono, long idgrupo){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Notification notificacion = null;
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String select_by = "";
		        String[] select_args = null;
		        // With a group id, the group alone selects the row. Otherwise the phone must match
		        // and idgrupo must be 0, so a one-to-one chat is never confused with a group.
		        if(idgrupo>0) select_by += "idgrupo="+idgrupo;
		        else{
		        	select_by += "telefono=? AND idgrupo=0";
		        	// A null telefono is bound as the text "null" and matches no real phone.
		        	select_args = new String[]{String.valueOf(telefono)};
		        }
		        // The columns are one comma-separated string, and the indexes read below (0 to 12)
		        // follow its order.
		        String[] valores_recuperar = {"id, telefono, idgrupo, nombre, nombregrupo, contactos, mensaje, date, tipomensaje, inout, estadoleido, estadoentrega, fondochat"};
		        Cursor c = db.query("conversaciones", valores_recuperar, select_by, select_args, null, null, null, null);
		        
		        if (c != null ){
		        	  c.moveToFirst();
		        	
		        	  if(c.getCount()>0){
		        		// If several rows match, each overwrites the previous one, so the last row
		        		// read is returned.
		        		do  {
			        		  notificacion = new Notification();
			        		  notificacion.setID(c.getLong(0));
			        		  notificacion.setTelefono(c.getString(1));
			        		  notificacion.setIdgrupo(c.getLong(2));
			        		  notificacion.setNombre(c.getString(3));
			        		  notificacion.setNombregrupo(c.getString(4));
			        		  notificacion.setContactos(c.getString(5));
			        		  notificacion.setMensaje(c.getString(6));
			        		  notificacion.setDateAndTime(c.getString(7));
			        		  notificacion.setTipoNotification(c.getInt(8));
			        		  notificacion.setInOut(c.getInt(9));
			        		  notificacion.setEstadoLeido(c.getInt(10));
			        		  notificacion.setEstadoEntrega(c.getInt(11));
			        		  notificacion.setFondochat(c.getString(12));
			        		  
		        		} while(c.moveToNext());
		        	  }
		        	
		        	  c.close();
		        }
		        
        	}catch(Exception e){
   		       
			}    
            db.close();
    	
    	return notificacion;
    }
    
    /**
     * Este metodo devuelve la conversacion que corresponde a un determinado id.
     * @param idconversacion
     */
    public Notification recuperaNotificacionByID(long idconversacion){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Notification notificacion = null;
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String select_by = "id="+idconversacion;
		        
		        String[] valores_recuperar = {"id, telefono, idgrupo, nombre, nombregrupo, contactos, mensaje, date, tipomensaje, inout, estadoleido, estadoentrega, fondochat"};
		        Cursor c = db.query("conversaciones", valores_recuperar, select_by, null, null, null, null, null);
		        
		        if (c != null ){
		        	  c.moveToFirst();
		        	
		        	  if(c.getCount()>0){
		        		do  {
			        		  notificacion = new Notification();
			        		  notificacion.setID(c.getLong(0));
			        		  notificacion.setTelefono(c.getString(1));
			        		  notificacion.setIdgrupo(c.getLong(2));
			        		  notificacion.setNombre(c.getString(3));
			        		  notificacion.setNombregrupo(c.getString(4));
			        		  notificacion.setContactos(c.getString(5));
			        		  notificacion.setMensaje(c.getString(6));
			        		  notificacion.setDateAndTime(c.getString(7));
			        		  notificacion.setTipoNotification(c.getInt(8));
			        		  notificacion.setInOut(c.getInt(9));
			        		  notificacion.setEstadoLeido(c.getInt(10));
			        		  notificacion.setEstadoEntrega(c.getInt(11));
			        		  notificacion.setFondochat(c.getString(12));
			        		  
		        		} while(c.moveToNext());
		        	  }
		        	
		        	  c.close();
		        }
		        
        	}catch(Exception e){
   		       
			}    
            db.close();
    	
    	return notificacion;
    }
    
    /**
     * Este metodo devuelve todas las conversaciones ordenadas por fecha;
     * la conversacion actual se devuelve con sus mensajes.
     * @param conversacion_actual
     */
	public ArrayList<Notification> recuperaTodasLasConversaciones(long conversacion_actual){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	ArrayList<Notification> lista_conversaciones = new ArrayList<Notification>();
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String[] valores_recuperar = {"id","telefono","idgrupo","nombre","nombregrupo","contactos","mensaje","date","tipomensaje","inout","estadoleido","estadoentrega","fondochat"};
		        // date is stored as zero-padded "yyyy/MM/dd HH:mm:ss" text, so sorting it as text
		        // gives time order.
		        Cursor c = db.query("conversaciones", valores_recuperar, null, null, null, null, " date ASC", null);
		        
		        if (c != null ){
		        	  c.moveToFirst();
		        	  
		        	  if (c.getCount()>0)
		        	  //NOTIFICATION
		        	  do {	
		        		  Notification conversacion = new Notification();
	        		  	  conversacion.setID(c.getLong(0));
	        		  	  conversacion.setTelefono(c.getString(1));
	        		  	  conversacion.setIdgrupo(c.getLong(2));
	        		  	  conversacion.setNombre(c.getString(3));
	        		  	  conversacion.setNombregrupo(c.getString(4));
	        		  	  conversacion.setContactos(c.getString(5));
	        		  	  conversacion.setMensaje(c.getString(6));
	        		  	  conversacion.setDateAndTime(c.getString(7));
	        		  	  conversacion.setTipoNotification(c.getInt(8));
	        		  	  conversacion.setInOut(c.getInt(9));
	        		  	  conversacion.setEstadoLeido(c.getInt(10));
	        		  	  conversacion.setEstadoEntrega(c.getInt(11));
	        		  	  conversacion.setFondochat(c.getString(12));
	        		  	  
	        		  	//SI estamos dentro de la conversacion --> Obtener todos sus mensajes
	                    if(conversacion.getID()==conversacion_actual){
	                  	  ArrayList<Message> lst_converaciones = recuperaMensajesDeConversacion(conversacion_actual);
	                  	  conversacion.setMensajes(lst_converaciones);
	                    }
	        		  	  
	        		  	  lista_conversaciones.add(conversacion);
		        	  } while (c.moveToNext());

		        	  c.close();
		        }
        		        
        	}catch(Exception e){
        		
        	}
        	   	    
            db.close();
    	
    	return lista_conversaciones;
    }
    
    
    /**
     * Este metodo devuelve el mensaje que corresponde a un determinado id.
     * @param idmensaje
     */
    public Message recuperaMensajeByIdmensaje(long idmensaje){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Message mensaje = null;
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String[] valores_recuperar = {"id","idmensaje","telefono","idgrupo","nombre","mensaje","date","inout","estadoentrega"};
		        // idmensaje is UNIQUE, so at most one row matches. null is returned when none
		        // does.
		        Cursor c = db.query("mensajes", valores_recuperar, "idmensaje="+idmensaje, null, null, null, null, null);
		        
		        if (c != null ){
		        	  c.moveToFirst();
		        	  
		        	  if (c.getCount()>0)
		        	  //MESSAGE
		        	  do {	
		        		  	mensaje = new Message(); 
		        		  	
	        			 	mensaje.setID(c.getLong(0));
	        			 	mensaje.setIdmensaje(c.getLong(1));
	        			 	mensaje.setTelefono(c.getString(2));
	        			 	mensaje.setIdgrupo(c.getLong(3));
	        			 	mensaje.setNombre(c.getString(4));
	        			 	mensaje.setTexto(c.getString(5));
	        			 	mensaje.setDateAndTime(c.getString(6));
	        			 	mensaje.setInOut(c.getInt(7));
	        			 	mensaje.setEstadoEntrega(c.getInt(8));

		        	  } while (c.moveToNext());

		        	  c.close();
		        }
		          
        	}catch(Exception e){
   		       
			}    
            db.close();
    	
    	return mensaje;
    }
    
    /**
     * Este metodo devuelve los mensajes de una conversacion, marcando los cambios de dia.
     * @param idconversation
     */
	public ArrayList<Message> recuperaMensajesDeConversacion(long idconversation){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	ArrayList<Message> lista_mensajes = new ArrayList<Message>();
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String[] valores_recuperar = {"id","idmensaje","telefono","idgrupo","nombre","mensaje","date","inout","estadoentrega"};
		        // Messages come in insertion order (id ASC), not by their date text.
		        Cursor c = db.query("mensajes", valores_recuperar, "idconversation="+idconversation, null, null, null, " id ASC", null);
		        
		        if (c != null ){
		        	  c.moveToFirst();
		        	  
		        	  // Day keys combine the year and the day of the year and are never 0, so
		        	  // starting at 0 always marks the first message with a day change.
		        	  int Current_Message_Day = 0;
		        	  if (c.getCount()>0)
		        	  
		        	  do {	
		        		  
		        		  	//MESSAGE
		        		  	Message mensaje = new Message(); 
	        			 	mensaje.setID(c.getLong(0));
	        			 	mensaje.setIdmensaje(c.getLong(1));
	        			 	mensaje.setTelefono(c.getString(2));
	        			 	mensaje.setIdgrupo(c.getLong(3));
	        			 	mensaje.setNombre(c.getString(4));
	        			 	mensaje.setTexto(c.getString(5));
	        			 	mensaje.setDateAndTime(c.getString(6));
	        			 	mensaje.setInOut(c.getInt(7));
	        			 	mensaje.setEstadoEntrega(c.getInt(8));
	        			 	
	        			 	//GET DATE OF MESSAGE AND SEE IF WE NEED TO DO CHANGE DATE
	        			 	try {
			                    Date fechaMensajeActual = dateFormatIn.parse(mensaje.getDateAndTime());  
			                    Calendar cal = Calendar.getInstance();
			                    cal.setTime(fechaMensajeActual);
			                    
			                    
			                    int dia_actual = cal.get(Calendar.YEAR)*1000 + cal.get(Calendar.DAY_OF_YEAR);
			                    // The year and the day of the year are compared. A message whose date
			                    // cannot be parsed keeps the flag unset and does not move the
			                    // current day.
			                    if(dia_actual!=Current_Message_Day){
			                    	Current_Message_Day = dia_actual;
			                    	mensaje.setFlagMostrarCambioDeDia(1);
			                    }
		                    }catch(Exception e){}

	        			 	lista_mensajes.add(mensaje);
	        			 	
		        	  } while (c.moveToNext());

		        	  c.close();
		        }
		          
        	}catch(Exception e){
   		       
			}    
            db.close();
    	
    	return lista_mensajes;
    }
	

	public long borrarMENSAJE(long idmensaje){
		
		SQLiteDatabase db = getWritableDatabase();
		
		// This deletes by the row id, not by idmensaje.
		long resultado_borrar = db.delete("mensajes", "id="+idmensaje, null);
		
        db.close();
    	
        return resultado_borrar;
	}
	

	public long resetearPENDIENTE_LECTURA_CONVERSACION(long idconversacion){

		SQLiteDatabase db = getWritableDatabase();
        
        ContentValues valores = new ContentValues();
		// estadoleido 0 means nothing is pending to read in this conversation.
		valores.put("estadoleido", 0);
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		long returned = db.update("conversaciones", valores, "id=" + idconversacion, null);
        db.close();
        
		return returned;
	}
	
    //BORRA LOS MENSAJES DE LA CONVERSACION Y LUEGO LA CONVERSACION.
	public long borrarCONVERSACION(long idconversacion){
		SQLiteDatabase db = getWritableDatabase();
		// Messages go first so that none are left pointing at a deleted conversation id.
		long resultado_borrar = db.delete("mensajes", "idconversation="+idconversacion, null);
		// delete returns a count of 0 or more, so the conversation is deleted even when it had no
		// messages. The returned value is the conversation count.
		if(resultado_borrar>=0){
			resultado_borrar = db.delete("conversaciones", "id="+idconversacion, null);
		}
        db.close();
        return resultado_borrar;
	}
	
    //BORRA LOS FICHEROS MULTIMEDIA DE LOS MENSAJES DE LA CONVERSACION Y LUEGO LA CONVERSACION.
	public long borrarCONVERSACION(Context context, long idconversacion){
		ArrayList<Message> mensajes = recuperaMensajesDeConversacion(idconversacion);
		for (int i = 0; i < mensajes.size(); i++) {
			String texto = mensajes.get(i).getTexto();
			try{
				String preview_en_mensaje = TextService.getPREVIEW_FILE_IN_MESSAGE(texto);
				if (preview_en_mensaje!=null)
					AddFile.deleteFileInMessage(preview_en_mensaje);
				String file_en_mensaje = TextService.getFILE_IN_MESSAGE(texto);
				if (file_en_mensaje!=null)
					AddFile.deleteFileInMessage(file_en_mensaje);
			}catch(Exception e){ }
		}
		return borrarCONVERSACION(idconversacion);
	}
	
	
	public void borrarTODAS_LAS_CONVERSACIONES() {
		SQLiteDatabase db = getWritableDatabase();
    	// Messages are cleared before conversations, in the same order as borrarCONVERSACION.
    	db.execSQL("DELETE FROM mensajes");
    	db.execSQL("DELETE FROM conversaciones");
		db.close();
	}

	
    //ACTUALIZA EL ESTADO ENTREGA DEL MENSAJE (Y SU TEXTO SI NO ES VACIO).
	public long updateEstadoEntrega(long idunique, int estadoentrega, String mensaje){
		
		SQLiteDatabase db = getWritableDatabase();
        
        ContentValues valores = new ContentValues();
		valores.put("estadoentrega", estadoentrega);
		// An empty string keeps the stored text. null is not equal to "", so a null is written to
		// the column.
		if(!"".equalsIgnoreCase(mensaje)) valores.put("mensaje", mensaje);
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		long returned = db.update("mensajes", valores, "idmensaje=" + idunique, null);
        db.close();
        
		return returned;
	}
	
    //ACTUALIZA EL ESTADO ENTREGA DE LA CONVERSACION CUYO ULTIMO MENSAJE ES idunique.
	public long updateEstadoEntregaNotificacion(long idunique, int estadoentrega, String mensaje){
		
		SQLiteDatabase db = getWritableDatabase();
        
        ContentValues valores = new ContentValues();
		valores.put("estadoentrega", estadoentrega);
		if(!"".equalsIgnoreCase(mensaje)) valores.put("mensaje", mensaje);
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		long returned = db.update("conversaciones", valores, "lastmensaje=" + idunique, null);
        db.close();
        
		return returned;
	}
	
    //ACTUALIZA EL ESTADO ENTREGA DEL MENSAJE Y DE LA CONVERSACION CUYO ULTIMO MENSAJE ES EL.
	public long updateEstadoEntregaMensajeConversacion(long idunique, int estadoentrega, String mensaje){
		long returned = updateEstadoEntrega(idunique, estadoentrega, mensaje);
		updateEstadoEntregaNotificacion(idunique, estadoentrega, mensaje);
		return returned;
	}
	
    //ACTUALIZA LOS PARAMETROS DE ENVIO (aux2) DEL MENSAJE.
	public long updateParametersEnvioMensaje(long idunique, String parametros_envio){
		
		SQLiteDatabase db = getWritableDatabase();
        
        ContentValues valores = new ContentValues();
		valores.put("aux2", parametros_envio);
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		long returned = db.update("mensajes", valores, "idmensaje=?", new String[]{String.valueOf(idunique)});
        db.close();
        
		return returned;
	}
	
    /**
     * Devuelve los mensajes salientes pendientes de subir al servidor (estadoentrega -1 y con
     * parametros de envio), con su conversacion y sus parametros de envio.
     */
	public ArrayList<Message> recuperaMensajesPendienteSubirServer(){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	ArrayList<Message> lista_mensajes = new ArrayList<Message>();
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String[] valores_recuperar = {"id","idmensaje","telefono","idgrupo","nombre","mensaje","date","inout","estadoentrega","idconversation","aux2"};
		        Cursor c = db.query("mensajes", valores_recuperar, "estadoentrega=? AND aux2 IS NOT NULL AND aux2<>?", new String[]{"-1", ""}, null, null, " id ASC", null);
		        
		        if (c != null ){
		        	  while (c.moveToNext()) {
		        		  	Message mensaje = new Message(); 
	        			 	mensaje.setID(c.getLong(0));
	        			 	mensaje.setIdmensaje(c.getLong(1));
	        			 	mensaje.setTelefono(c.getString(2));
	        			 	mensaje.setIdgrupo(c.getLong(3));
	        			 	mensaje.setNombre(c.getString(4));
	        			 	mensaje.setTexto(c.getString(5));
	        			 	mensaje.setDateAndTime(c.getString(6));
	        			 	mensaje.setInOut(c.getInt(7));
	        			 	mensaje.setEstadoEntrega(c.getInt(8));
	        			 	mensaje.setIdconversacion(c.getLong(9));
	        			 	mensaje.setParametrosEnvio(c.getString(10));
	        			 	
	        			 	lista_mensajes.add(mensaje);
		        	  }
		        	  c.close();
		        }
		          
        	}catch(Exception e){
   		       
			}    
            db.close();
    	
    	return lista_mensajes;
    }
	
    /**
     * Devuelve los id de las conversaciones con algun mensaje que contiene el texto,
     * con el formato "-id--id-" ("" si no hay ninguna).
     */
	public String buscaTodasLasConversacionesConUnTexto(String texto){
		
		String returned = "";
		if(texto==null)
			return returned;
		
		SQLiteDatabase db = getReadableDatabase();
		try{
			// el chat guarda el texto como lo da Html.toHtml (acentos como &#NNN;): se busca en las dos formas
			String texto_html = TextService.QuitarParrafos(Html.toHtml(new SpannableString(texto))).trim();
			Cursor c = db.rawQuery("SELECT DISTINCT idconversation FROM mensajes WHERE instr(lower(mensaje), lower(?))>0 OR instr(lower(mensaje), lower(?))>0", new String[]{texto, texto_html});
			if (c != null ){
				while (c.moveToNext()) {
					returned += "-" + c.getLong(0) + "-";
				}
				c.close();
			}
		}catch(Exception e){ }
		db.close();
		
		return returned;
	}
	
    public long updateNombreGrupoEnNotificaciones(long idgrupo, String nombregrupo){
		
		SQLiteDatabase db = getWritableDatabase();
        
        ContentValues valores = new ContentValues();
		valores.put("nombregrupo", nombregrupo);
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		long returned = db.update("conversaciones", valores, "idgrupo=" + idgrupo, null);
        db.close();
        
		return returned;
	}
    
    //PONEMOS ESTADO ENTREGA A SENT (ENVIADO) EN EL MENSAJE Y EN LA NOTIFICACION.
    //idmensaje tiene el formato: idnotificacion-idmensaje
    public long updateEstadoSentToServer(String idmensaje) {
    	long returned = 0;
    	    	
    	try{
    		//EXTRAEMOS IDNOTIFICACION E IDMENSAJE:
    		int posicion_guion = idmensaje.indexOf("-");
    		String id_notificacion = idmensaje.substring(0, posicion_guion);
    		String id_mensaje = idmensaje.substring(posicion_guion+1);
    		
    		SQLiteDatabase db = getWritableDatabase();
	        
	        ContentValues valores = new ContentValues();
			valores.put("estadoentrega", 0); //0 significa --> SENT To SERVER
			//ACTUALIZA EL REGISTRO EN LA BBDD:
			returned = db.update("mensajes", valores, "idmensaje=?", new String[]{id_mensaje});
			
			//AHORA ACTUALIZAMOS LA NOTIFICACION
			returned = db.update("conversaciones", valores, "id=?", new String[]{id_notificacion});
	        
	        db.close();
    	}catch(Exception e){ }
        
		return returned;
    }
    
    public long updateFondochatConversacion(long id, String fondochat) {
    	
    	SQLiteDatabase db = getWritableDatabase();
        
        ContentValues valores = new ContentValues();
		valores.put("fondochat", fondochat);
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		long returned = db.update("conversaciones", valores, "id=" + id, null);
        db.close();
        
		return returned;
    }

	
	
    /**
     * Inserta un mensaje de sistema en la conversacion Info Twin.
     * @param texto_info_ixsavio
     */
    public long insert_MESSAGE_SYSTEM(String texto_info_ixsavio) {

    	    	  
    	long returned_idmensaje = 0;
    	
    	SQLiteDatabase db = getWritableDatabase();
        if (db!=null){         

        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    Date date = new Date();
	    		    	
        	//BUSCAMOS SI EXISTE UNA NOTIFICACION INFO TWIN YA EN LA BBDD --> SI EXISTE --> SUMAMOS 1 --> SI NO EXISTE --> CREAMOS UNA NUEVA.
		    Notification notificacion = recuperaNotificacion(IConstants.TELEFONO_INFO_IXSAVIO, 0);
        	if(notificacion==null){

    	        //CREAMOS UNA NOTiFICACION NUEVA SOLO INFO
    	        notificacion = new Notification();
    			notificacion.setTelefono(IConstants.TELEFONO_INFO_IXSAVIO);
    			notificacion.setIdgrupo(0);
    			notificacion.setContactos("");
    			notificacion.setNombre("Info Twin");
    			notificacion.setMensaje(texto_info_ixsavio);
    			notificacion.setDateAndTime(dateFormat.format(date));
    			notificacion.setEstadoLeido(1);
    			notificacion.setEstadoEntrega(1);
    			notificacion.setInOut(1);
    			notificacion.setTipoNotification(1);
        	}
        	//SI YA EXISTE LA NOTIFICACION INFO TWIN --> SUMAMOS UNO
        	else{
        		// For this conversation, estadoleido counts unread system messages. Each new one
        		// adds 1, and resetearPENDIENTE_LECTURA_CONVERSACION sets it back to 0.
        		notificacion.setEstadoLeido(notificacion.getEstadoLeido()+1);
        	}
        	
    		//MENSAJE NUEVO
    		Message mensaje = new Message();
    		mensaje.setIdmensaje(UtilsService.getUniqueIdentifier());
    		mensaje.setTelefono(IConstants.TELEFONO_INFO_IXSAVIO);
    		mensaje.setNombre("Info Twin");
    		mensaje.setTexto(texto_info_ixsavio);
    		mensaje.setDateAndTime(dateFormat.format(date));
    		mensaje.setInOut(1);

    		//INSERT EN LA BBDD LA NOTIFICACION
    		if(insert_update_CONVERSACION(notificacion, mensaje)>0)
    			returned_idmensaje = mensaje.getIdmensaje();
           		
       		db.close();
        }
    	
        return returned_idmensaje;
    }

    /**
     * Mensaje NO visible: el campo idconversation va con id 0.
     * @param mensaje
     */
    public long insert_MESSAGE_NO_VISIBLE(Message mensaje) {

    	long returned_idmensaje = 0;
    	    	
    	SQLiteDatabase db = getWritableDatabase();
        if (db!=null){         

        	ContentValues valores = new ContentValues();
        	
        	if(mensaje.getIdmensaje()>0){
	    		//MENSAJE NUEVO
        		valores.put("idmensaje", mensaje.getIdmensaje());
        		// idconversation 0 matches no conversation, because AUTOINCREMENT ids start at 1,
        		// so this message is never listed with any conversation.
        		valores.put("idconversation", 0); //SIEMPRE 0, porque no esta visible.
        		valores.put("telefono", mensaje.getTelefono());
        		valores.put("nombre", mensaje.getNombre());
        		valores.put("mensaje", mensaje.getTexto());
        		valores.put("date", mensaje.getDateAndTime());
        		valores.put("inout", mensaje.getInOut());
        		valores.put("estadoentrega",mensaje.getEstadoEntrega());
	       	  
        		returned_idmensaje = db.insert("mensajes",null,valores);
        	}
        
       		db.close();
        }
    	
        return returned_idmensaje;
    }

    
    
    

    public void insertaCONTACTO(String telefono, int pais,int iduser, String nombre, 
    								String estado, int tipo, String imagen, int flagupdate) {
    	 
    	SQLiteDatabase db = getWritableDatabase();
        if (db!=null){ 
        	ContentValues valores = new ContentValues();
	        valores.put("telefono",telefono);
	        valores.put("pais",pais);
	        valores.put("iduser",iduser);
	        valores.put("nombre",nombre);
			valores.put("estado",estado);
			valores.put("tipo",tipo);
	        valores.put("imagen",imagen);
	        valores.put("flagupdate",flagupdate);
	        
	        try{
	        	// telefono is the primary key, so inserting a known phone throws. The error is
	        	// ignored and the existing row stays as it was; use updateCONTACTO to change it.
	        	db.insertOrThrow("contactos",null,valores);
	        }catch(Exception e){}
			
	        db.close();
        }
    }
    
    public void updateCONTACTO(String telefono, int pais, String nombre, 
			String estado, String imagen, int flagupdate)  {
    	
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues valores = new ContentValues();
		valores.put("pais", pais);
        valores.put("nombre", nombre);
		valores.put("estado", estado);
		valores.put("imagen", imagen);
		valores.put("flagupdate", flagupdate);

		String condicion = "telefono=?";
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		db.update("contactos", valores, condicion, new String[]{String.valueOf(telefono)});
		
        db.close();
    }
    

    public void updateCONTACTO_FROM_TESTED(String telefono, int iduser, int tipo, String carma)  {
    	
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues valores = new ContentValues();
		valores.put("iduser", iduser);
        valores.put("tipo", tipo);
		// The carma value is stored in the estado column.
		valores.put("estado", carma);

		String condicion = "telefono=?";
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		db.update("contactos", valores, condicion, new String[]{String.valueOf(telefono)});
		
        db.close();
    }
    
    public void updateCONTACTO_FROM_TESTED(String telefono, int iduser, int tipo, String carma, int pais)  {
    	
		ContentValues valores = new ContentValues();
		valores.put("iduser", iduser);
        valores.put("tipo", tipo);
		valores.put("estado", carma);
		// Sin <pais> en la respuesta (0) se queda el país que ya tenía el contacto
		if (pais > 0) valores.put("pais", pais);
		actualizaContacto(telefono, valores);
    }
    
    public void updateCARMA_USUARIO(String telefono, String carma)  {
    	
		ContentValues valores = new ContentValues();
		// The carma value is stored in the estado column.
		valores.put("estado", carma);
		actualizaContacto(telefono, valores);
    }
    
    /**
     * Guarda en aux1 si el contacto ve el TwinWall: 0 disponible, -1 no disponible.
     */
    public void updateSTATUS_CONTACTO_TWINWALL(String telefono, int status)  {
    	
		ContentValues valores = new ContentValues();
		valores.put("aux1", status);
		actualizaContacto(telefono, valores);
    }
    
    private void actualizaContacto(String telefono, ContentValues valores)  {
    	
		SQLiteDatabase db = getWritableDatabase();

		String condicion = "telefono=?";
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		db.update("contactos", valores, condicion, new String[]{String.valueOf(telefono)});
		
        db.close();
    }
    
    public void updateCONTACTO_COMO_USER_TWIN(String telefono)  {
    	
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues valores = new ContentValues();
		// tipo 2 marks the contact as a Twin user, the value recuperarTodosContactosTWIN filters
		// on.
		valores.put("tipo", 2); //TIPO 2 --> CONTACTO COMO USER TWIN.

		String condicion = "telefono=?";
		//ACTUALIZA EL REGISTRO EN LA BBDD:
		db.update("contactos", valores, condicion, new String[]{String.valueOf(telefono)});
		
        db.close();
    }
    
    /**
     * Pone a 0 el tipo de todos los contactos.
     */
    public void resetearTodosFlagsTipoContactos() {
    	SQLiteDatabase db = getWritableDatabase();
    	// All contacts go back to tipo 0. Only updateCONTACTO_COMO_USER_TWIN and
    	// updateCONTACTO_FROM_TESTED set tipo again.
    	db.execSQL("UPDATE contactos SET tipo=0 WHERE 1=1");
		db.close();
	}
    
    /**
     * Borra todos los flag contactos (update flags) 
     */
    public void resetearTodosFlagsContactos() {
    	SQLiteDatabase db = getWritableDatabase();
    	// This is the first step of a sync: clear every flag, re-mark the contacts that are still
    	// present, then call eliminaContactosNoActualizados.
    	db.execSQL("UPDATE contactos SET flagupdate=0 WHERE 1=1");
		db.close();
	}
    
    
    /**
     * Primer paso de la sincronizacion de la agenda (ver resetearTodosFlagsContactos). Los contactos
     * que no vienen de la agenda (flagupdate -1: agregados a mano o llegados en un mensaje) se quedan.
     */
    public void resetearTodosFlagsActualizacionContactos() {
    	SQLiteDatabase db = getWritableDatabase();
    	db.execSQL("UPDATE contactos SET flagupdate=? WHERE flagupdate<>?", new Object[]{0, -1});
		db.close();
	}
    
    /**
     * Deshace el primer paso: vuelve a marcar como actualizados los contactos no actualizados.
     */
    public void revertirTodosFlagsActualizacionContactos() {
    	SQLiteDatabase db = getWritableDatabase();
    	db.execSQL("UPDATE contactos SET flagupdate=? WHERE flagupdate=?", new Object[]{1, 0});
		db.close();
	}
    
    /**
     * Cuenta los contactos que eliminaria eliminaContactosNoActualizados (flagupdate=0).
     */
    public int cuentaTODOS_CONTACTOS_A_ELIMINAR() {
    	int returned = 0;
    	SQLiteDatabase db = getReadableDatabase();
    	try {
    		Cursor cursor = db.rawQuery("select count(*) FROM contactos WHERE flagupdate=?", new String[]{"0"});
    		if(cursor!=null) {
    			if(cursor.moveToFirst()) returned = cursor.getInt(0);
    			cursor.close();
    		}
    	} catch(Exception e) {}
    	db.close();
    	return returned;
	}
    
    /**
     * este metodo elimina todos los contactos que no se han actualizado (flagupdate=0)
     */
	public void eliminaContactosNoActualizados() {
		SQLiteDatabase db = getWritableDatabase();
		// Every contact still at flagupdate 0 is deleted, so this must run only after the
		// re-marking step.
		db.execSQL("DELETE FROM contactos WHERE flagupdate=0;");
        db.close();
	}
	
	/**
	 * Borra contacto
	 * @param telefono
	 */
	public void borrarCONTACTO(int telefono){
		SQLiteDatabase db = getWritableDatabase();
        db.delete("contactos", "telefono="+telefono, null);
        db.close();
	}
	
	

	
    /**
     * Este metodo devuelve el contacto que corresponde a un determinado telefono.
     * @param telefono
     */
    public ContactoVo recuperaContacto(String telefono){
    	
    	ContactoVo nuevocontacto = null;
    	
    	// A null or empty phone returns null without opening the database.
    	if(telefono==null || "".equalsIgnoreCase(telefono))
    		return nuevocontacto;
    	
    	
    	SQLiteDatabase db = getReadableDatabase();

        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String[] valores_recuperar = {"telefono","pais","iduser","nombre","estado","tipo","imagen","aux1"};
		        Cursor c = db.query("contactos", valores_recuperar, "telefono=?", new String[]{telefono}, null, null, null, null);
		        
		        if (c != null ){
		        	  c.moveToFirst();
		        	
		        	  if(c.getCount()>0){
		        		do  {	
		        			  nuevocontacto = new ContactoVo();
		        			 	nuevocontacto.setTelefono(c.getString(0));
		        			 	nuevocontacto.setPais(c.getInt(1));
		        			 	nuevocontacto.setIduser(c.getInt(2));
		        			 	nuevocontacto.setNombre(c.getString(3));
		        			 	nuevocontacto.setEstado(c.getString(4));
		        			 	nuevocontacto.setTipo(c.getInt(5));
		        			 	nuevocontacto.setFoto(c.getString(6));
		        			 	//aux1: estado en el TwinWall (0 disponible, -1 no disponible)
		        			 	nuevocontacto.setIsEnabledToTwinWall(c.getInt(7));
		        			 	
		        		} while(c.moveToNext());
		        	  }
		        	
		        	  c.close();
		        }
		          
        	}catch(Exception e){
        		
        	}
        	    
            db.close();
    	
    	return nuevocontacto;
    }
    

    
    public ContactoVo recuperaContactoByIduser(int iduser){
    	
    	SQLiteDatabase db = getReadableDatabase();
    	ContactoVo nuevocontacto = null;
    	
        	//Ejecuta el Select y obtiene el cursor
        	try{
	    
		        String[] valores_recuperar = {"telefono","pais","iduser","nombre","estado","tipo","imagen","aux1"};
		        // If several contacts share the iduser, the last one read is returned.
		        Cursor c = db.query("contactos", valores_recuperar, "iduser="+iduser, null, null, null, null, null);
		        
		        if (c != null ){
		        	  	c.moveToFirst();
	
		        	  	if(c.getCount()>0){
		        	  	
			        		do  {	
			        			 nuevocontacto = new ContactoVo();
			        			 	nuevocontacto.setTelefono(c.getString(0));
			        			 	nuevocontacto.setPais(c.getInt(1));
			        			 	nuevocontacto.setIduser(c.getInt(2));
			        			 	nuevocontacto.setNombre(c.getString(3));
			        			 	nuevocontacto.setEstado(c.getString(4));
			        			 	nuevocontacto.setTipo(c.getInt(5));
			        			 	nuevocontacto.setFoto(c.getString(6));
			        			 	nuevocontacto.setIsEnabledToTwinWall(c.getInt(7));
			        			 	
			        		} while(c.moveToNext());
			        		
		        	  	}
		        	
		        	  	c.close();
		        }
		          
        	}catch(Exception e){
 		       
			} 	    
            db.close();
    	
    	return nuevocontacto;
    }
    

    /**
     * Devuelve todos los contactos ordenados por nombre
     * Utiliza el cursor dado para crear la lista de contactos
     * 
     */  
	public ArrayList<ContactoVo> recuperarTodosContactos(){
		
		SQLiteDatabase db = getReadableDatabase();
	    ArrayList<ContactoVo> lista_contactos = new ArrayList<ContactoVo>();
	    
	 		//Ejecuta el Select y obtiene el cursor
	 		try{
			 
	 			String[] valores_recuperar = {"telefono","pais","iduser","nombre","estado","tipo","imagen"};
	 			Cursor c1 = db.query("contactos", valores_recuperar, null, null, null, null, " nombre ASC", null);
	 			if (c1 != null && c1.getCount()==0) { c1.close(); c1 = null; }

			 	ContactoVo nuevocontacto = null;

			 	if (c1 != null ){
			 		c1.moveToFirst();

			 		do {

			 			nuevocontacto = new ContactoVo();

			 			nuevocontacto.setTelefono(c1.getString(0));
			 			nuevocontacto.setPais(c1.getInt(1));
			 			nuevocontacto.setIduser(c1.getInt(2));
			 			nuevocontacto.setNombre(c1.getString(3));
			 			nuevocontacto.setEstado(c1.getString(4));
			 			nuevocontacto.setTipo(c1.getInt(5));
			 			nuevocontacto.setFoto(c1.getString(6));
			 			
			 			lista_contactos.add(nuevocontacto);

			 		} while (c1.moveToNext());

			 		c1.close();
			 	}
			 
	 		}catch(Exception e){ }
	 		
	 		db.close();
	 	
	 	return lista_contactos;
	}

	



    /**
     * Devuelve el resultado de la query TODOS CONTACTOS filtrando por el campo tipo
     * Utiliza el cursor dado para crear la lista de contactos
     * 
     */  
	public ArrayList<ContactoVo> recuperarTodosContactosTWIN(){
		
		SQLiteDatabase db = getReadableDatabase();
	    ArrayList<ContactoVo> lista_contactos = new ArrayList<ContactoVo>();
	    
	 		//Ejecuta el Select y obtiene el cursor
	 		try{
			 
	 			String[] valores_recuperar = {"telefono","pais","iduser","nombre","estado","tipo","imagen"};
	 			// tipo 2 is the value updateCONTACTO_COMO_USER_TWIN writes.
	 			Cursor c1 = db.query("contactos", valores_recuperar, "tipo=2", null, null, null, " nombre ASC", null);
	 			if (c1 != null && c1.getCount()==0) { c1.close(); c1 = null; }

			 	ContactoVo nuevocontacto = null;

			 	if (c1 != null ){
			 		c1.moveToFirst();

			 		do {

			 			nuevocontacto = new ContactoVo();

			 			nuevocontacto.setTelefono(c1.getString(0));
			 			nuevocontacto.setPais(c1.getInt(1));
			 			nuevocontacto.setIduser(c1.getInt(2));
			 			nuevocontacto.setNombre(c1.getString(3));
			 			nuevocontacto.setEstado(c1.getString(4));
			 			nuevocontacto.setTipo(c1.getInt(5));
			 			nuevocontacto.setFoto(c1.getString(6));
			 			
			 			lista_contactos.add(nuevocontacto);

			 		} while (c1.moveToNext());

			 		c1.close();
			 	}
			 
	 		}catch(Exception e){ }
	 		
	 		db.close();
	 	
	 	return lista_contactos;
	}
	
    /**
     * Devuelve los contactos TWIN (tipo 2) menos el usuario actual, ordenados por nombre,
     * con su estado en el TwinWall (aux1).
     */  
	public ArrayList<ContactoVo> recuperarTodosContactosTWIN_WALL(String telefono_usuario){
		
		SQLiteDatabase db = getReadableDatabase();
	    ArrayList<ContactoVo> lista_contactos = new ArrayList<ContactoVo>();
	    
	 		//Ejecuta el Select y obtiene el cursor
	 		try{
			 
	 			String[] valores_recuperar = {"telefono","pais","iduser","nombre","estado","tipo","imagen","aux1"};
	 			Cursor c1 = db.query("contactos", valores_recuperar, "tipo=? AND telefono<>?", new String[]{"2", String.valueOf(telefono_usuario)}, null, null, " nombre ASC", null);

			 	if (c1 != null ){
			 		while (c1.moveToNext()) {

			 			ContactoVo nuevocontacto = new ContactoVo();

			 			nuevocontacto.setTelefono(c1.getString(0));
			 			nuevocontacto.setPais(c1.getInt(1));
			 			nuevocontacto.setIduser(c1.getInt(2));
			 			nuevocontacto.setNombre(c1.getString(3));
			 			nuevocontacto.setEstado(c1.getString(4));
			 			nuevocontacto.setTipo(c1.getInt(5));
			 			nuevocontacto.setFoto(c1.getString(6));
			 			nuevocontacto.setIsEnabledToTwinWall(c1.getInt(7));
			 			
			 			lista_contactos.add(nuevocontacto);
			 		}

			 		c1.close();
			 	}
			 
	 		}catch(Exception e){ }
	 		
	 		db.close();
	 	
	 	return lista_contactos;
	}
	
	
    /**
     * Crea una conversacion nueva (de usuario o de grupo) con un primer mensaje.
     */
    public long insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(String telefono, int idgrupo, 
    											String nombre, int estado_leido, String texto, String contactos) {
    	return insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(telefono, idgrupo, nombre, estado_leido, texto, contactos, 0);
    }
    
    /**
     * Como el anterior, pero si idconversacion_existente es mayor que 0 el mensaje se añade a esa
     * conversacion; si es 0 (o ya no existe) se crea una conversacion nueva.
     */
    public long insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(String telefono, int idgrupo, 
    											String nombre, int estado_leido, String texto, String contactos, long idconversacion_existente) {

    	long result_insert_conversacion = 0;
    	
    	Notification existente = null;
    	if(idconversacion_existente>0)
    		existente = recuperaNotificacionByID(idconversacion_existente);
    	
    	SQLiteDatabase db = getWritableDatabase();
        if (db!=null){         

        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    Date date = new Date();
	    	
    		//CREAMOS UNA NOTiFICACION NUEVA
    		Notification notificacion = new Notification();
    		// For a group, the name goes to nombregrupo and telefono is empty. For a person, it
    		// goes to nombre and idgrupo is 0, the shape recuperaNotificacion looks up.
    		if(existente!=null){
    			//SI YA EXISTE --> AÑADIMOS EL MENSAJE A ESA CONVERSACION (SUMANDO LOS PENDIENTES DE LEER)
    			notificacion = existente;
    			estado_leido += existente.getEstadoLeido();
    		}else if(idgrupo>0){
    			notificacion.setIdgrupo(idgrupo);
    			notificacion.setTelefono("");
    			notificacion.setNombregrupo(nombre);
    			notificacion.setNombre("");
    			notificacion.setContactos(contactos);
    		}else{
    			notificacion.setIdgrupo(0);
    			notificacion.setTelefono(telefono);
    			notificacion.setNombregrupo("");
    			notificacion.setNombre(nombre);
    			notificacion.setNombregrupo("");
    		}
    		notificacion.setMensaje(texto);
    		notificacion.setDateAndTime(dateFormat.format(date));
			notificacion.setEstadoLeido(estado_leido);
			notificacion.setEstadoEntrega(1);
			notificacion.setInOut(1);
			if(existente==null)
				notificacion.setTipoNotification(1);
    		
    		//MENSAJE NUEVO
    		Message mensaje = new Message();
    		// The message id comes from UtilsService.getUniqueIdentifier, because
    		// mensajes.idmensaje is UNIQUE and a repeated id would make the insert fail.
    		mensaje.setIdmensaje(UtilsService.getUniqueIdentifier());
    		mensaje.setTelefono(telefono);
    		mensaje.setIdgrupo(idgrupo);
    		mensaje.setNombre(nombre);
    		mensaje.setTexto(texto);
    		mensaje.setDateAndTime(dateFormat.format(date));
    		mensaje.setInOut(1);
    		

    		//INSERT EN LA BBDD LA NOTIFICACION
    		try{
	    		result_insert_conversacion = insert_update_CONVERSACION(notificacion, mensaje);
    			// Any failure, thrown or returned, gives 0 to the caller.
    			if(result_insert_conversacion<=0){
	    			result_insert_conversacion = 0;
	  		    }
    		}catch (Exception e) { }
    		
       		db.close();
        }
    	
        return result_insert_conversacion;
    }
}
