/*
 * Reads the device address book through the ContactsContract provider and turns it into contact
 * value objects. getAgendaTelefono walks every contact, queries its phone rows, and passes each
 * number to compruebaTelefonoCorrecto, which normalizes it, validates it for the user's country
 * and rejects numbers already gathered. The accepted contacts, followed by an entry for the user,
 * fill one GroupVo. Each contact also keeps a photo id that getImagenContacto later decodes, while
 * the Uri-based lookups here just return empty strings.
 */
package com.zentarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.UtilsService;

public class ContactAccessorNewApi extends ContactAccessor {

	
	public Intent getContactPickerIntent() {
		return new Intent(Intent.ACTION_PICK, 
				ContactsContract.Contacts.CONTENT_URI);
	}

	/**
	 * Returns the first phone row of contact id with dashes and spaces removed, e.g. "612-34 56"
	 * becomes "6123456"; a contact without phone rows, or any failure in the query, yields the
	 * empty string.
	 */
	public String devuelveTelefonoNuevo(Activity act, String id) {
		
	    String returned = "";
	    Cursor cursor = null;
	    
	    try {
	    	
	    	cursor = act.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	        		   null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", 
	        		   new String[]{id}, null);
	    	int phone_id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	    	
	    	if(cursor.moveToFirst()){
	    		returned = cursor.getString(phone_id);
	    		// getString can return null for a null column, so the replace calls are guarded
	    		// and null is passed back as is.
	    		if(returned!=null)
	    			returned = returned.replace("-", "").replace(" ", "");
	    	}
	    	
	    } catch(Exception e){
	    	//Ha petado el acceso a los contactos
	    } finally {
	    	if(cursor!=null)
	    		cursor.close();
	    }
	    
	      
	    return returned;
	}
	
	/**
	 * DISPLAY_NAME is read from the contact's first phone row, not from Contacts, so a contact
	 * without a phone number yields the empty string.
	 */
	public String devuelveNombreNuevo(Activity act, String id) {
		
	    String returned = "";
	    Cursor cursor = null;
	    
	    try {
	    	
	    	cursor = act.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	        		   null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", 
	        		   new String[]{id}, null);
	    	int name_id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	    	
	    	if(cursor.moveToFirst()){
	    		returned = cursor.getString(name_id);
	    	}
	    	
	    } catch(Exception e){
	    	//Ha petado el acceso a los contactos
	    } finally {
	    	if(cursor!=null)
	    		cursor.close();
	    }
	    
	      
	    return returned;
	}
	
	
	
/**
 * Results follow the upper-cased display name order of the query. A failure loading the contacts
 * table ends the scan, keeping entries added so far but skipping the user's entry, which is
 * appended only after the loop.
 */
public GroupVo getAgendaTelefono(Context act) {
		
		
		//Recuperamos el pais 
		GroupVo agenda = new GroupVo();
		// Ledger of accepted numbers, each wrapped in dashes such as "-600111222-", so
		// compruebaTelefonoCorrecto can test membership with one indexOf call.
		String listado_entero_ya_recuperados = "";
		String telefono_usuario = IConstants.getCurrentTelefono(act);
		int pais_usuario = 0;
		
		Cursor cursor = null;
		try {
			pais_usuario = IConstants.getCurrentPais(act);
			
			cursor = 
					act.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,null,null, "UPPER("+ContactsContract.Contacts.DISPLAY_NAME+") ASC");
			if (cursor.getCount() > 0) {
				String id;
				String name;
				String telefono;
				
				while (cursor.moveToNext()) {
					id=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					name=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					try{
						// HAS_PHONE_NUMBER is parsed from text; a null or non-numeric value
						// throws, and the per-contact catch then skips that contact.
						if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							
							Cursor pCur = act.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				        		   null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
				        		   new String[]{id}, null);
							
							int phone_id = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							
							while (pCur.moveToNext()) {
							
								try{
									telefono = pCur.getString(phone_id);
									if(telefono == null)
										telefono = "";

									//Comprobamos que el n de telefono sea un n correcto y no este repetido
									ContactoVo contacto_correcto = compruebaTelefonoCorrecto(telefono, UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(name), listado_entero_ya_recuperados, pais_usuario);
									// Comparisons use the validated number, so the user's own
									// number is dropped only when it matches that form ignoring
									// case, and "600 111 222" and "600-111-222" on two contacts
									// count as one.
									if(contacto_correcto!=null && !contacto_correcto.getTelefono().equalsIgnoreCase(telefono_usuario)){
										listado_entero_ya_recuperados += "-"+contacto_correcto.getTelefono()+"-";
										ContactoVo newcontacto = new ContactoVo();	
										newcontacto.setTelefono(contacto_correcto.getTelefono());
										newcontacto.setPais(contacto_correcto.getPais());
										newcontacto.setNombre(contacto_correcto.getNombre());
										newcontacto.setSeleccionado(false);
										newcontacto.setFoto(null);
										
										//SACAMOS LA FOTO DEL CONTACTO
										String img_s = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
										if(img_s !=null && !"".equalsIgnoreCase(img_s))
											newcontacto.setFoto(img_s);
										
										
										agenda.addListcontactos(newcontacto);
									}
								}catch(Exception e){
									//Error al leer el numero
								};
							}
							pCur.close();
							
						}
					}catch(Exception e){
						//ERROR AL RECUPERAR LA PERSONA
					};
				}
			}
			// The user's entry, tipo 0 and without a country, ends up last in the list.
			ContactoVo contacto_usuario = new ContactoVo();	
			contacto_usuario.setNombre(IConstants.getCurrentNombre(act));
			contacto_usuario.setTelefono(telefono_usuario);
			contacto_usuario.setTipo(0);
			agenda.addListcontactos(contacto_usuario);
			
		}catch(Exception e){
			//ERROR AL CARGAR EL CONTENT_URI
		}finally {
			if(cursor!=null)
				cursor.close();
		}
		

		return agenda;
	}
	
	/**
	 * Trims the number and strips dashes and spaces, then takes the national form for pais_usuario
	 * unless that check answers "[NOK]" in any case, in which case
	 * compruebaTelefonoValidoAccesoSinPrefijo is tried. Null means rejected, including when the
	 * accepted number is already in ya_recuperados.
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
			// The dash wrapping stops a shorter number matching inside a longer one: "-11222-" is
			// not found in "-600111222-".
			if(ya_recuperados.indexOf("-"+returned.getTelefono()+"-")>=0)
				returned = null;			
		}
		
		return returned;
	}

	@Override
	public String devuelveTelefonoViejo(Activity act, Uri id) {
		return "";
	}

	@Override
	public String devuelveNombreViejo(Activity act, Uri id) {
		return "";
	}


	
	/**
	 * foto is the _ID of a row in the Data table; its PHOTO blob is decoded into a Bitmap, and no
	 * matching row or a null blob gives null.
	 */
	@Override
	public Bitmap getImagenContacto(Context act, String foto, int rounded_corner) {		
		Bitmap image_returned = null;

		//foto es el _id de la fila de la foto en la tabla Data
		Cursor photo = act.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
			    new String[] {Photo.PHOTO}, ContactsContract.Data._ID+"=?",
			    new String[]{foto}, null);
		
		if (photo.moveToFirst()) {
		    byte[] photoBlob = photo.getBlob(photo.getColumnIndex(Photo.PHOTO));
		    Bitmap photoBitmap = photoBlob == null ? null : BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
		    image_returned = photoBitmap;       
		}
		
		if(photo!=null)
			photo.close();

		return image_returned;
	}
	
}
