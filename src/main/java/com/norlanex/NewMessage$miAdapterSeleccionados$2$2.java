/*
 * Cancel-button handler of the invitation dialog. Its onClick does nothing, so cancelling only
 * closes the dialog and sends no invitation.
 */
package com.norlanex;

import android.content.DialogInterface;

class NewMessage$miAdapterSeleccionados$2$2 implements DialogInterface.OnClickListener {
    final NewMessage$miAdapterSeleccionados$2 this$1;

    NewMessage$miAdapterSeleccionados$2$2(NewMessage$miAdapterSeleccionados$2 miadapterseleccionados_2) {
        this.this$1 = miadapterseleccionados_2;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
