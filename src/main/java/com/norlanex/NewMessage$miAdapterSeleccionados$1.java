/*
 * Click listener for one checkbox in the selected-contacts list. After each click it copies the
 * checkbox's checked state into the seleccionado flag of the ContactoVo at the captured position
 * in the adapter's mListadoContactos.
 */
package com.norlanex;

import android.view.View;
import android.widget.CheckBox;

import com.ixsavio.ContactoVo;

class NewMessage$miAdapterSeleccionados$1 implements View.OnClickListener {
    final NewMessage.miAdapterSeleccionados this$1;
    private final CheckBox val$checkbox;
    private final int val$position;

    NewMessage$miAdapterSeleccionados$1(NewMessage.miAdapterSeleccionados miadapterseleccionados, CheckBox checkBox, int position) {
        this.this$1 = miadapterseleccionados;
        this.val$checkbox = checkBox;
        this.val$position = position;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so isChecked here already
        // gives the new state the user sees.
        if (this.val$checkbox.isChecked()) {
            ((ContactoVo) this.this$1.mListadoContactos.get(this.val$position)).setSeleccionado(true);
            this.this$1.grupoContactos.getIdgrupo();
        } else {
            ((ContactoVo) this.this$1.mListadoContactos.get(this.val$position)).setSeleccionado(false);
        }
    }
}
