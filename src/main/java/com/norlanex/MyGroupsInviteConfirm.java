/*
 * Sends an invitation once the user confirms the invite dialog. It calls
 * UserService.loginToIxsaVio with the stored app user and password plus an invite command carrying
 * the contact's user id. A non-null UserVo counts as success, and either outcome is reported with
 * a long user message. On success it also records the phone and hides the invite icon handed over
 * from MyGroupsInviteOnClick.
 */
package com.norlanex;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.UserService;
import com.ixsavio.UserVo;
import com.ixsavio.UtilsService;

class MyGroupsInviteConfirm implements DialogInterface.OnClickListener {
    private final ContactoVo contacto;
    private final Context contexto;
    private final ImageView imagen_contacto;
    final MyGroupsInviteOnClick parent;

    MyGroupsInviteConfirm(MyGroupsInviteOnClick clickListener, Context context, ContactoVo contactoVo, ImageView imageView) {
        this.parent = clickListener;
        this.contexto = context;
        this.contacto = contactoVo;
        this.imagen_contacto = imageView;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The command string ends with the contact's id, e.g. id 57 gives "?cmd=invite&idto=57".
        UserVo user = UserService.loginToIxsaVio(this.contexto, true, null, IConstants.getUserApp(this.contexto), IConstants.getPasswordApp(this.contexto), "?cmd=invite&idto=" + this.contacto.getIduser());
        if (user != null) {
            UtilsService.mostrar_ok_usuario_largo(this.contexto, "", MyGroups.mycontext.getResources().getString(R.string.class_mygroups_invitar_ok));
            // On success the phone is remembered as already invited, and the invite icon is hidden.
            UserService.setTelefonoYaInvitado(this.contexto, this.contacto.getTelefono());
            this.imagen_contacto.setVisibility(View.GONE);
            return;
        }
        UtilsService.mostrar_info_usuario_largo(this.contexto, "", MyGroups.mycontext.getResources().getString(R.string.class_mygroups_invitar_error));
    }
}
