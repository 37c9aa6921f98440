/*
 * Shows the confirmation dialog for inviting a contact. It fills the shared static
 * MyGroups.builder with a title, an info icon and a message built from the contact's phone and
 * name. Its Send and Cancel buttons are wired to MyGroupsInviteConfirm and MyGroupsInviteCancel,
 * and then the dialog is created and shown.
 */
package com.norlanex;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixsavio.ContactoVo;

class MyGroupsInviteOnClick implements View.OnClickListener {
    private final ContactoVo contacto;
    private final ImageView imagen_contacto;
    final MyGroups.miAdapterContactos contactos;

    MyGroupsInviteOnClick(MyGroups.miAdapterContactos miadaptercontactos, ContactoVo contactoVo, ImageView imageView) {
        this.contactos = miadaptercontactos;
        this.contacto = contactoVo;
        this.imagen_contacto = imageView;
    }

    @Override
    public void onClick(View v) {
        Context contexto = v.getContext();
        // Because the builder is shared, the title, icon, message and both buttons are set again
        // on each click so they don't carry over from the previous contact's dialog.
        MyGroups.builder.setTitle(MyGroups.mycontext.getResources().getString(R.string.class_mygroups_title_invitar));
        MyGroups.builder.setIcon(android.R.drawable.ic_dialog_info);
        // The message reads info1 + phone + " / " + name + info2.
        MyGroups.builder.setMessage(new StringBuilder(String.valueOf(MyGroups.mycontext.getResources().getString(R.string.class_mygroups_info_invitar1))).append(this.contacto.getTelefono()).append(" / ").append(this.contacto.getNombre()).append(MyGroups.mycontext.getResources().getString(R.string.class_mygroups_info_invitar2)).toString());
        MyGroups.builder.setPositiveButton(MyGroups.mycontext.getResources().getString(R.string.general_boton_enviar), new MyGroupsInviteConfirm(this, contexto, this.contacto, this.imagen_contacto));
        MyGroups.builder.setNegativeButton(MyGroups.mycontext.getResources().getString(R.string.general_boton_cancelar), new MyGroupsInviteCancel(this));
        MyGroups.builder.create().show();
    }
}
