package com.norlanex;

import android.content.DialogInterface;

class MyGroups$miAdapterContactos$1$2 implements DialogInterface.OnClickListener {
    final MyGroups$miAdapterContactos$1 parent;

    MyGroups$miAdapterContactos$1$2(MyGroups$miAdapterContactos$1 clickListener) {
        this.parent = clickListener;
    }

    /**
     * Cancel does nothing here, because the dialog closes by itself when any button is pressed.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
