/*
 * Turns a plain click into opening the clicked view's context menu through View.showContextMenu.
 */
package com.norlanex;

import android.view.View;

class MyGroupsShowMenuOnClick implements View.OnClickListener {
    final MyGroups.miAdapter adapter;

    MyGroupsShowMenuOnClick(MyGroups.miAdapter miadapter) {
        this.adapter = miadapter;
    }

    @Override
    public void onClick(View view) {
        view.showContextMenu();
    }
}
