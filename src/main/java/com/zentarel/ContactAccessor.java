package com.zentarel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.ixsavio.ContactoVo;
import com.ixsavio.GroupVo;

/**
 * Acceso a la agenda del telefono. Cada metodo se resuelve en el accessor que corresponde a la
 * version del SDK: ContactAccessorOldApi (Contacts.People, antes de API 5) o
 * ContactAccessorNewApi (ContactsContract). Las subclases sobrescriben estos metodos.
 */
public class ContactAccessor {

	private static ContactAccessor sAccessorSDK = null;

	//Devuelve (y crea la primera vez) el accessor de la version del SDK
	private static synchronized ContactAccessor getAccessorSDK() {
		if (sAccessorSDK == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
				sAccessorSDK = new ContactAccessorOldApi();
			else
				sAccessorSDK = new ContactAccessorNewApi();
		}
		return sAccessorSDK;
	}

	public GroupVo getAgendaTelefono(Context act) {
		return getAccessorSDK().getAgendaTelefono(act);
	}

	public ContactoVo compruebaTelefonoCorrecto(String telefono, String nombre, String ya_recuperados, int pais_usuario) {
		return getAccessorSDK().compruebaTelefonoCorrecto(telefono, nombre, ya_recuperados, pais_usuario);
	}

	public String devuelveTelefonoViejo(Activity act, Uri id) {
		return getAccessorSDK().devuelveTelefonoViejo(act, id);
	}

	public String devuelveNombreViejo(Activity act, Uri id) {
		return getAccessorSDK().devuelveNombreViejo(act, id);
	}

	public Bitmap getImagenContacto(Context act, String foto, int rounded_corner) {
		return getAccessorSDK().getImagenContacto(act, foto, rounded_corner);
	}
}
