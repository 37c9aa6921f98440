/*
 * Keeps a contact's selection flag in step with its checkbox: each click reads the checkbox's new
 * checked state and writes it onto the ContactoVo at the stored position in the adapter's
 * mListadoContactos list.
 */
package com.norlanex;

import android.view.View;
import android.widget.CheckBox;

import com.ixsavio.ContactoVo;

class MyGroupsCheckContactOnClick implements View.OnClickListener {
    private final CheckBox check_contacto;
    private final int position;
    final MyGroups.miAdapterContactos contactos;

    MyGroupsCheckContactOnClick(MyGroups.miAdapterContactos miadaptercontactos, CheckBox checkBox, int i) {
        this.contactos = miadaptercontactos;
        this.check_contacto = checkBox;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is built, so the list must still hold the same
        // contact at that index when the click arrives.
        if (this.check_contacto.isChecked()) {
            ((ContactoVo) this.contactos.mListadoContactos.get(this.position)).setSeleccionado(true);
        } else {
            ((ContactoVo) this.contactos.mListadoContactos.get(this.position)).setSeleccionado(false);
        }
    }
}
