/*
 * Click listener on a contact row's invite control. It fills the shared static NewMessage.builder
 * with a title, an icon and a message that names the captured phone and name, attaches send and
 * cancel handlers, then creates and shows the dialog. The send handler is given the context, the
 * phone and the image view, which it needs to send the invitation and update this row.
 */
package com.norlanex;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

class NewMessage$miAdapterSeleccionados$2 implements View.OnClickListener {
    final NewMessage.miAdapterSeleccionados this$1;
    private final ImageView val$imagen_seleccionado;
    private final String val$nombre_intivar;
    private final String val$telefono_invitar;

    NewMessage$miAdapterSeleccionados$2(NewMessage.miAdapterSeleccionados miadapterseleccionados, String telefonoInvitar, String nombreInvitar, ImageView imageView) {
        this.this$1 = miadapterseleccionados;
        this.val$telefono_invitar = telefonoInvitar;
        this.val$nombre_intivar = nombreInvitar;
        this.val$imagen_seleccionado = imageView;
    }

    @Override
    public void onClick(View view) {
        // The context comes from the clicked view, so the resource strings and the dialog both use
        // that view's context.
        Context contexto = view.getContext();
        // builder is static and shared, so each setter here overwrites whatever an earlier click
        // left in it, and each dialog carries only this row's data.
        NewMessage.builder.setTitle(contexto.getResources().getString(R.string.class_newmesage_title_invitar_contacto));
        NewMessage.builder.setIcon(17301659);
        // The message is built as part 1 + phone + " / " + name + part 2. For example, phone
        // 600111222 puts "600111222 / name" between the two resource strings.
        NewMessage.builder.setMessage(String.valueOf(contexto.getResources().getString(R.string.class_newmesage_info_invitar_usuario_1)) + this.val$telefono_invitar + " / " + this.val$nombre_intivar + contexto.getResources().getString(R.string.class_newmesage_info_invitar_usuario_2));
        NewMessage.builder.setPositiveButton(contexto.getResources().getString(R.string.general_boton_enviar), new NewMessage$miAdapterSeleccionados$2$1(this, contexto, this.val$telefono_invitar, this.val$imagen_seleccionado));
        NewMessage.builder.setNegativeButton(contexto.getResources().getString(R.string.general_boton_cancelar), new NewMessage$miAdapterSeleccionados$2$2(this));
        NewMessage.builder.create().show();
    }
}
