/*
 * Builds the same contact list as the ContactsContract accessor, but reads the
 * android.provider.Contacts People and Phones tables. The Uri-based lookups query the picked Uri
 * with managedQuery, while the id-based lookups return empty strings. Contacts gathered here carry
 * no photo id, and getImagenContacto still reads its blob from the ContactsContract Data table.
 */
package com.zentarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.UtilsService;

public class ContactAccessorOldApi extends ContactAccessor {
	
	public Intent getContactPickerIntent() {
		return new Intent(Intent.ACTION_PICK, 
				Contacts.People.CONTENT_URI);
	}

	public String devuelveTelefonoNuevo(Activity act, String id) {
		return "";
	}

	public String devuelveNombreNuevo(Activity act, String id) {
		return "";
	}
	
	/**
	 * Reads NUMBER from the first row of the picked Uri and strips dashes and spaces;
	 * getColumnIndexOrThrow makes a missing column throw, which like any other failure ends in the
	 * empty string.
	 */
	public String devuelveTelefonoViejo(Activity act, Uri id) {
		
	    String returned = "";
	    Cursor c = null;
	    
	    try {
	    	
	    	c = act.managedQuery(id, null, null, null, null);
		      if (c.moveToFirst()) {
		    	  returned = c.getString(
		            c.getColumnIndexOrThrow(Contacts.PhonesColumns.NUMBER));
		    	  if(returned!=null)
		    		  returned = returned.replace("-", "").replace(" ", "");
		      }
	    } catch(Exception e){
	    	//Ha petado el acceso a los contactos
	    } finally {
	    	if(c!=null)
	    		c.close();
	    }
	    
	      
	    return returned;
	}

	/**
	 * Same pattern as devuelveTelefonoViejo but reads NAME; a null column comes back as null
	 * rather than the empty string.
	 */
	public String devuelveNombreViejo(Activity act, Uri id) {
		
	    String returned = "";
	    Cursor c = null;
	    
	    try {
	    	
	    	c = act.managedQuery(id, null, null, null, null);
		      if (c.moveToFirst()) {
		    	  returned = c.getString(
		            c.getColumnIndexOrThrow(Contacts.PeopleColumns.NAME));
		      }
	    } catch(Exception e){
	    	//Ha petado el acceso a los contactos
	    } finally {
	    	if(c!=null)
	    		c.close();
	    }
	    
	      
	    return returned;
	}


	
/**
 * Walks People in the DISPLAY_NAME order given to the query and keeps each valid, new number that
 * differs from the user's own; the user's entry, tipo 0, is appended last unless the outer query
 * failed first.
 */
public GroupVo getAgendaTelefono(Context act) {
		
		
		//Recuperamos el pais 
		GroupVo agenda = new GroupVo();
		String listado_entero_ya_recuperados = "";
		String telefono_usuario = IConstants.getCurrentTelefono(act);
		int pais_usuario = 0;
		
		Cursor cursor = null;
		try {
			pais_usuario = IConstants.getCurrentPais(act);
			
			cursor = 
					act.getContentResolver().query(Contacts.People.CONTENT_URI, null,null, null, Contacts.People.DISPLAY_NAME+" ASC");
			if (cursor.getCount() > 0) {
				String id;
				String name;
				String telefono;
				
				while (cursor.moveToNext()) {
					name=cursor.getString(cursor.getColumnIndex(Contacts.People.DISPLAY_NAME));
					id=cursor.getString(cursor.getColumnIndex(Contacts.People._ID));

					try{
						// A person counts as having a phone when PRIMARY_PHONE_ID parses to a
						// positive number; null or non-numeric text throws and the person is
						// skipped.
						if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.People.PRIMARY_PHONE_ID))) > 0) {
							
							Cursor pCur = act.getContentResolver().query(Contacts.Phones.CONTENT_URI, 
				        		   null, Contacts.Phones.PERSON_ID + " = ?", 
				        		   new String[]{id}, null);
							
							// With no per-number catch, one failing row ends the phone loop for
							// that person, but the finally still closes pCur before the outer
							// catch swallows the error.
							try {
							while (pCur.moveToNext()) {
							
								telefono = pCur.getString(pCur.getColumnIndex(Contacts.Phones.NUMBER));
								if(telefono == null)
									telefono = "";
								
								//Comprobamos que el n de telefono sea un n correcto y no este repetido
								ContactoVo contacto_correcto = compruebaTelefonoCorrecto(telefono, UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(name), listado_entero_ya_recuperados, pais_usuario);
								if(contacto_correcto!=null && !contacto_correcto.getTelefono().equalsIgnoreCase(telefono_usuario)){
									// Same dash-wrapped ledger as in the other accessor, so a
									// number already taken from an earlier person is rejected.
									listado_entero_ya_recuperados += "-"+contacto_correcto.getTelefono()+"-";
									ContactoVo newcontacto = new ContactoVo();	
									newcontacto.setTelefono(contacto_correcto.getTelefono());
									newcontacto.setPais(contacto_correcto.getPais());
									newcontacto.setNombre(contacto_correcto.getNombre());
									newcontacto.setSeleccionado(false);
											
									agenda.addListcontactos(newcontacto);
								}
							
								
							}
							} finally {
								pCur.close();
							}
							
						}
					}catch(Exception e){};
				}
			}
			ContactoVo contacto_usuario = new ContactoVo();	
			contacto_usuario.setNombre(IConstants.getCurrentNombre(act));
			contacto_usuario.setTelefono(telefono_usuario);
			contacto_usuario.setTipo(0);
			agenda.addListcontactos(contacto_usuario);
			

		}catch(Exception e){}finally {
			if(cursor!=null)
				cursor.close();
		}
		

		return agenda;
	}
	
	/**
	 * Same rule as the other accessor: trim and strip dashes and spaces, take the national form
	 * for pais_usuario unless the check returns "[NOK]", else try
	 * compruebaTelefonoValidoAccesoSinPrefijo. The result is dropped when "-" + number + "-"
	 * occurs in ya_recuperados, so with "-600111222-" there, a candidate whose validated number is
	 * 600111222 returns null.
	 */
	@Override
	public ContactoVo compruebaTelefonoCorrecto(String telefono, String nombre, String ya_recuperados, int pais_usuario){
		ContactoVo returned = null;
		
		String aux_telefono;
		if(telefono == null)
			aux_telefono = "";
		else
			aux_telefono = telefono.trim();
		aux_telefono = aux_telefono.replace("-", "").replace(" ", "");
		String aux_telefono_internacional = aux_telefono;
		
		String aux_telefono_nacional = TelefonoService.compruebaTelefonoValido(aux_telefono, pais_usuario);
		if("[NOK]".equalsIgnoreCase(aux_telefono_nacional))
			aux_telefono_nacional = null;
		else{
			returned = new ContactoVo();	
			returned.setTelefono(aux_telefono_nacional);
			returned.setPais(pais_usuario);
			returned.setNombre(nombre);
		}
		
		
		if(returned == null){
			ContactoVo telefono_internacional = TelefonoService.compruebaTelefonoValidoAccesoSinPrefijo(aux_telefono_internacional, nombre);
			if(telefono_internacional != null)
				returned = telefono_internacional;
		}
			
		
		
		//Comprobamos que no esté ya repetido
		if(returned!=null){
			if(ya_recuperados.indexOf("-"+returned.getTelefono()+"-")>=0)
				returned = null;			
		}
		
		return returned;
	}

	/**
	 * nombrefoto must be a Data row _ID; its PHOTO blob is decoded with BitmapFactory, and no row
	 * or a null blob yields null.
	 */
	@Override
	public Bitmap getImagenContacto(Context act, String nombrefoto, int rounded_corner) {		

		Bitmap image_returned = null;

		Cursor photo;
		
		//nombrefoto es el _id de la fila de la foto en la tabla Data
		photo = act.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{Photo.PHOTO}, ContactsContract.Data._ID+"=?", new String[]{nombrefoto}, null);
		
		if(photo.moveToFirst()) {
			    byte [] data = photo.getBlob(photo.getColumnIndex(Photo.PHOTO));
			    Bitmap image= data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			    image_returned=image;    
		}
		if(photo!=null)
			photo.close();
		
		return image_returned;
	}


	
}
