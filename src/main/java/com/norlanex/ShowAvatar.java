/*
 * Shows an avatar file from the twin/avatars folder on external storage in a zoomable WebView with
 * a black background. The file name comes from the "pathimg" extra, and resolveAvatar turns it
 * into a canonical path and returns it only when it lies inside that folder, so a name with ".."
 * or an absolute path pointing elsewhere loads nothing. The title is set with a font from the app
 * assets.
 */
package com.norlanex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsavio.UtilsService;

import java.io.File;
import java.io.IOException;

public class ShowAvatar extends Activity{
	
	WebView mWebView = null;
	ProgressDialog progress;
   	Context myContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
   	  super.onCreate(savedInstanceState);
      UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
  	  requestWindowFeature(Window.FEATURE_NO_TITLE);
   	  setContentView(R.layout.showimage);
   	  myContext = this.getApplicationContext();

   	  // pantalla sin flocar la orientacion
	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	  
   	  mWebView = ((WebView) findViewById(R.id.imageview));
   	  mWebView.setBackgroundColor(Color.parseColor("#000000"));
      // Enable zooming in the GUI of the WebView.
      mWebView.getSettings().setBuiltInZoomControls(true);

   	  
      Bundle extras = getIntent().getExtras();
   	  String imagen = extras.getString( "pathimg" );
   	  if (imagen != null && !"".equalsIgnoreCase(imagen)){
   		  try{
   			  File avatar = resolveAvatar(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/twin/avatars"), imagen);
   			  // A null result means the name resolved outside the avatars folder; then, as after
   			  // an IOException, the WebView stays blank.
   			  if (avatar != null)
   				  mWebView.loadUrl(Uri.fromFile(avatar).toString());
   		  } catch (IOException e){
   		  }
  	  }
      // Fit the image to the screen width
   	  mWebView.getSettings().setLoadWithOverviewMode(true);
   	  // With overview mode, the wide viewport makes the page start zoomed out so the image fits
   	  // the screen width.
   	  mWebView.getSettings().setUseWideViewPort(true);
   	  
      // Typeface type
   	  Typeface ttf_title = Typeface.createFromAsset(myContext.getAssets(), "fonts/HelveticaNeue.ttf");
   	  TextView title_activity = (TextView) findViewById(R.id.title_activity);
   	  title_activity.setTypeface(ttf_title);
   	  title_activity.setText(getResources().getString(R.string.class_showavatar_title));
   	  title_activity.setTextSize(16);
      
    }  

    /**
     * Compares canonical paths: with base /sdcard/twin/avatars and name "../x.png" the file
     * resolves to /sdcard/twin/x.png, which lacks the prefix /sdcard/twin/avatars/ and yields
     * null; the added separator keeps a sibling folder such as avatars2 from matching.
     */
    private static File resolveAvatar(File base, String name) throws IOException {
        File baseDir = base.getCanonicalFile();
        File file = new File(baseDir, name).getCanonicalFile();
        String basePath = baseDir.getPath() + File.separator;
        return file.getPath().startsWith(basePath) ? file : null;
    }

}
