/*
 * Negative-button handler for the invite dialog; it does nothing, so pressing it only closes the
 * dialog.
 */
package com.norlanex;

import android.content.DialogInterface;

class MyGroupsInviteCancel implements DialogInterface.OnClickListener {
    final MyGroupsInviteOnClick parent;

    MyGroupsInviteCancel(MyGroupsInviteOnClick clickListener) {
        this.parent = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
