/*
 * Send-button handler of the invitation dialog. It sends an invite command for the captured phone
 * number through UserService.loginToIxsaVio, using the app's stored user and password, and then
 * shows a long message with the result. A non-null UserVo counts as success. Only on success is
 * the number recorded as already invited and the selection image's visibility set to 8.
 */
package com.norlanex;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

class NewMessage$miAdapterSeleccionados$2$1 implements DialogInterface.OnClickListener {
    private final Context val$contexto;
    private final ImageView val$imagen_seleccionado;
    private final String val$telefono_invitar;
    final NewMessage$miAdapterSeleccionados$2 this$1;

    NewMessage$miAdapterSeleccionados$2$1(NewMessage$miAdapterSeleccionados$2 miadapterseleccionados_2, Context context, String telefonoInvitar, ImageView imageView) {
        this.this$1 = miadapterseleccionados_2;
        this.val$contexto = context;
        this.val$telefono_invitar = telefonoInvitar;
        this.val$imagen_seleccionado = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The number is appended to the command as it stands: phone 600111222 gives the query
        // ?cmd=invitetef&idto=600111222.
        UserVo mUserVo = UserService.loginToIxsaVio(this.val$contexto, true, null, IConstants.getUserApp(this.val$contexto), IConstants.getPasswordApp(this.val$contexto), "?cmd=invitetef&idto=" + this.val$telefono_invitar);
        if (mUserVo != null) {
            UtilsService.mostrar_ok_usuario_largo(this.val$contexto, "", this.val$contexto.getResources().getString(R.string.class_newmesage_enviada_invitacion_ok));
            UserService.setTelefonoYaInvitado(this.val$contexto, this.val$telefono_invitar);
            this.val$imagen_seleccionado.setVisibility(8);
            // This return keeps the error message below from also showing after a success.
            return;
        }
        UtilsService.mostrar_info_usuario_largo(this.val$contexto, "", this.val$contexto.getResources().getString(R.string.class_newmesage_enviada_invitacion_error));
    }
}
