/*
 * Displays a group picture stored under twin/groups on external storage in a zoomable WebView with
 * a black background and a fixed title. The file name comes from the "pathimg" extra and is loaded
 * only when it is non-empty and resolves inside the groups folder; otherwise the WebView stays
 * blank.
 */
package com.norlanex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsavio.UtilsService;

import java.io.File;
import java.io.IOException;

public class ShowGroup extends Activity {

    Context myContext = null;
    WebView mWebView = null;
    ProgressDialog progress;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showimage);

        myContext = getApplicationContext();
        // Fuerzo a dejarlo con la orientacion que tiene puesto el movil
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        mWebView = (WebView) findViewById(R.id.imageview);
        mWebView.setBackgroundColor(Color.parseColor("#000000"));
        mWebView.getSettings().setBuiltInZoomControls(true);

        Bundle b = getIntent().getExtras();
        String imagen = b.getString("pathimg");
        if (imagen != null && !"".equalsIgnoreCase(imagen)) {
            File directoriogrupos = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/groups");
            // "a.jpg" loads, while "../images/a.jpg" resolves to twin/images and is not loaded.
            if (isInsideFolder(directoriogrupos, new File(directoriogrupos, imagen))) {
                mWebView.loadUrl("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/twin/groups/" + imagen);
            }
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        Typeface ttf_title = Typeface.createFromAsset(myContext.getAssets(), "fonts/HelveticaNeue.ttf");
        TextView title_activity = (TextView) findViewById(R.id.title_activity);
        title_activity.setTypeface(ttf_title);
        title_activity.setText(getResources().getString(R.string.class_showgroup_title));
        title_activity.setTextSize(16f);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; adding the separator
     * rejects the base folder itself and siblings such as "groups2". Any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
