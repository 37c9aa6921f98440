/*
 * Shows a chat image in a zoomable WebView from twin/images on external storage. When the file is
 * absent, it first downloads the image there on a background thread and then loads it. The
 * "pathimg" extra may carry a "twin/images/" prefix, and the existence check uses the extra as
 * given under the images folder. The download and the display both use the name with that prefix
 * removed. Nothing is loaded unless both forms resolve inside the images folder.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ShowImage extends Activity {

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
        String pathoriginal = imagen;
        final String pathimagen = pathoriginal;
        final File ficheroimagen = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/images/" + pathimagen);
        // Removes every occurrence of the prefix, so "twin/images/a.jpg" becomes "a.jpg".
        final String solo_nombre_fichero = pathimagen.replace("twin/images/", "");
        final File directorioimagenes = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/images");
        // Both forms must pass: e.g. "../x.jpg" resolves outside and leaves the WebView blank.
        final boolean rutavalida = isInsideFolder(directorioimagenes, ficheroimagen)
                && isInsideFolder(directorioimagenes, new File(directorioimagenes, solo_nombre_fichero));
        if (!rutavalida) {
            // La ruta indicada queda fuera de la carpeta de imagenes
        } else if (ficheroimagen != null && ficheroimagen.exists()) {
            mWebView.loadUrl("file://" + android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/twin/images/" + solo_nombre_fichero);
        } else {
            // Indeterminate and cancellable by back, but not by touching outside; the thread still
            // dismisses it when done.
            progress = ProgressDialog.show(this, "", getResources().getString(R.string.class_showimage_info_descargando_imagen), true, false);
            progress.setCancelable(true);
            // The network copy runs off the main thread, and only the final load returns to it.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The server URL uses the stripped name, so it matches the local file
                        // written below.
                        String urlpath = "http://www.imagehost.example/images/" + solo_nombre_fichero;
                        URL url = new URL(urlpath);
                        InputStream input = url.openStream();
                        File directoriotwin = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/images");
                        if (directoriotwin != null && !directoriotwin.exists()) {
                            directoriotwin.mkdirs();
                        }
                        // Writes to the same path that the final load reads.
                        OutputStream output = new FileOutputStream(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/images" + "/" + solo_nombre_fichero);
                        try {
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            // Copies in 4 KB blocks until read returns -1; zero-byte reads just
                            // loop again.
                            while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                                output.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            // The output is closed even if a read or write throws.
                            output.close();
                        }
                        input.close();
                    } catch (Exception e) {
                    }
                    // Runs whether or not the download succeeded, since the catch above is empty,
                    // so the dialog always closes and the load is always attempted.
                    progress.dismiss();
                    // WebView calls must happen on the UI thread, hence the post.
                    mWebView.post(new Runnable() {
                        public void run() {
                            mWebView.loadUrl("file://" + android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/twin/images/" + solo_nombre_fichero);
                        }
                    });
                }
            }).start();
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        Typeface ttf_title = Typeface.createFromAsset(myContext.getAssets(), "fonts/HelveticaNeue.ttf");
        TextView title_activity = (TextView) findViewById(R.id.title_activity);
        title_activity.setTypeface(ttf_title);
        title_activity.setText(getResources().getString(R.string.class_showimage_title));
        title_activity.setTextSize(16f);
    }

    /**
     * Same canonical-path rule as ShowGroup: the file must sit below the base folder, and an
     * IOException counts as outside.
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
