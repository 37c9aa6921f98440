/*
 * Shows a license dialog over a blank layout as soon as the activity is created, with the screen
 * locked to portrait. The dialog cannot be cancelled. Accepting records the current eula version
 * through IConstants, restores sensor rotation and starts TwinMobile. Refusing only ends the
 * activity. A privacy-policy row inside the dialog opens its link with ACTION_VIEW.
 */
package com.ixsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norlanex.R;
import com.norlanex.TwinMobile;

public class Eula extends Activity {

	/**
	 * Set in onCreate before showEula runs; the dialog's listeners use it to read resources and to
	 * build the TwinMobile intent.
	 */
	private Context mycontext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_layout);
        
        mycontext = this.getApplicationContext();
        
        showEula();
    }

    public void showEula() {

    	@SuppressWarnings("unused")
		String eulaAccepted = mycontext.getString(R.string.eula_text);
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);						
		// The throwaway LinearLayout only supplies layout params. Because attachToRoot is false,
		// the view joins no parent and the dialog takes ownership of it.
		View layout = inflater.inflate(R.layout.eula, new LinearLayout(this), false);
    	
		// Light dialog theme, Holo on Honeycomb and later
    	ContextThemeWrapper contextThemeWrapper;
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		contextThemeWrapper = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    	}
    	else {
    		contextThemeWrapper = new ContextThemeWrapper( this, android.R.style.Theme_Light_NoTitleBar);
		}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
    	builder.setView(layout);
        builder.setTitle(R.string.eula_title);
        
        // Show eula hyperlink
        try {
	        // If the row is missing or is not a LinearLayout, the exception is caught below and
	        // the dialog still shows, without a working link.
	        LinearLayout link_privacy_policy = (LinearLayout) layout.findViewById(R.id.link_privacy_policy);
	        link_privacy_policy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = mycontext.getResources().getString(R.string.eula_link_politica_privacidad);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
        }
        catch (Exception e) {
        	// No running code in catch block
		}
        
        // Back and outside taps cannot dismiss the dialog, so the activity is left only through
        // one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.eula_aceptar,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            	// Saving eula viewed
    			IConstants.setFLAG_CURRENT_EULA_VERSION(mycontext);
            	// finish only schedules the end of the activity, so the orientation reset and
            	// startActivity below still run.
            	finish();
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                Intent intent_new = new Intent(mycontext, TwinMobile.class);
                startActivity(intent_new);
            }
        });

        builder.setNegativeButton(R.string.eula_refuse,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });

        builder.create().show();
    }
}
