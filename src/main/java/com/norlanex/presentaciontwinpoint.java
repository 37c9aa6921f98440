/*
 * Presentation screen that applies the app's language setting, hides the window title before
 * setting content, and inflates its layout, with no further logic.
 */
package com.norlanex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.ixsavio.UtilsService;

public class presentaciontwinpoint extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.presentaciontwinpoint);
    }
}
