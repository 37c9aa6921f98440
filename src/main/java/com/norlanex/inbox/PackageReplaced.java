/*
 * Broadcast receiver that, on each broadcast it gets, makes sure the external twin/data directory
 * exists. When a current user is stored, it may add a contact-available message to that user's own
 * conversation, then refreshes contacts and group images on a background thread. It ends by
 * calling BackgroundHelper.initAlarm. Every step sits inside try blocks with empty catches, so a
 * failure silently skips the rest of its block.
 */
package com.norlanex.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.norlanex.R;
import com.db.TwinDB;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;

import java.io.File;

/**
 * Acts only when the broadcast's UID equals this app's own UID (MY_PACKAGE_REPLACED only ever
 * names this app, and carries no UID).
 */
public class PackageReplaced extends BroadcastReceiver {
	  
	@Override
	public void onReceive(final Context context, Intent arg1) {
		try {
			
			TwinDB MDB = new  TwinDB(context);
	       	File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"twin/data");
			if (directoriotwin!= null && ! directoriotwin.exists()) {
				directoriotwin.mkdirs();
			}
	       	// Comprobar si tiene cuenta
	        UserVo user = UserService.getInfoCurrentTwinUser(context);
	    	if (user != null) {
	    		try {
	    			
				 	Bundle extras =  arg1.getExtras(); 
					// For other actions the UID comes from the extras; with no extras, getInt
					// throws and the inner catch skips ahead to the refresh thread.
					int uid_replaced = Intent.ACTION_MY_PACKAGE_REPLACED.equals(arg1.getAction()) ? android.os.Process.myUid() : extras.getInt(Intent.EXTRA_UID);
					int uid_current = android.os.Process.myUid();
					if (uid_replaced == uid_current) {
						boolean existe_ya_conversacion = false;
						// Recupero conversacion
						Notification existe_ya_conversacion_obj = MDB.recuperaNotificacion(IConstants.getCurrentTelefono(context), 0L);
						if (existe_ya_conversacion_obj != null) {
							ContactoVo contactotwin_final = MDB.recuperaContacto(IConstants.getCurrentTelefono(context));
							if (contactotwin_final != null) {
								contactotwin_final.setFlag_aux_1(existe_ya_conversacion_obj.getID());
								int estado_leido_inicial_conversacion = 1;    // Flag de estado leido en conversacion
								long id_mensaje = MDB.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(contactotwin_final.getTelefono(), 0, contactotwin_final.getNombre(),estado_leido_inicial_conversacion,(context.getResources().getString(R.string.class_IConstants_INFO_TWIN)+context.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_TWIN_YA_DISPONIBLE)),"",contactotwin_final.getFlag_aux_1());
								// Only a positive insert id counts as success and triggers the
								// UPDATE_CONVERSATION broadcast.
								if (id_mensaje > 0) {
									existe_ya_conversacion = true;
								}
							}
						}
						if (existe_ya_conversacion) {
							try {
								// Disparar intent para actualizar lista conversaciones
						        Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
						        context.sendBroadcast(intent_update_conversation);
							}
							catch(Exception e) {
								
							}
						}
					}
				}
				catch(Exception e) {
					
				}
				
	    		Context mynewcontext = context;
	    		// onReceive does not wait for this thread, so the refresh may still be running
	    		// after the receiver returns.
	    		new Thread(new Runnable() { 
	    			  @Override
	    			  public void run(){ 
	    					  // Actualizar agenda
	    					  UserService.retriveAgendaContactos(mynewcontext, true);
							  // Actualizar las imagenes de grupos
					  		  UserService.actualizaImagenesDeGrupos();
	    			  }
	    		 }).start();
	    		
			}
	    	
	    	// Outside the user check, so the alarm is reset even with no account, unless something
	    	// above threw.
	    	BackgroundHelper.initAlarm(context);
	    	
		}
		catch(Exception e) {
			
		}
	}
}
