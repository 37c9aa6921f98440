/*
 * Opens ShowGroup for a group's picture: a click puts the file name "<idgrupo>.jpg" under the
 * "pathimg" extra, e.g. group 12 gives "12.jpg", and starts the activity through the adapter's
 * myCContext.
 */
package com.norlanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class MyGroupsShowImageOnClick implements View.OnClickListener {
    final MyGroups.miAdapter adapter;
    private final int idgrupo;

    MyGroupsShowImageOnClick(MyGroups.miAdapter miadapter, int i) {
        this.adapter = miadapter;
        this.idgrupo = i;
    }

    @Override
    public void onClick(View view) {
        Bundle b = new Bundle();
        b.putString("pathimg", new StringBuilder(String.valueOf(this.idgrupo)).append(".jpg").toString());
        Intent image_avatar = new Intent(MyGroups.mycontext, ShowGroup.class);
        image_avatar.putExtras(b);
        this.adapter.myCContext.startActivity(image_avatar);
    }
}
