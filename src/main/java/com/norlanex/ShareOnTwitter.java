/*
 * Shows the text held in IConstants.POST_FACEBOOK_TWITTER as HTML in a Twitter dialog and keeps it
 * in messageToPost, resetting the shared IConstants.twitter_sended flag on each creation;
 * doNotShare closes the dialog.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;

public class ShareOnTwitter extends Activity{

	private Context myContext;
    private String messageToPost;
   	
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());

      // recogemos texto a compartir
      String facebookMessage = TextService.FilterQuitarParrafosHTMLTextOUT(IConstants.POST_FACEBOOK_TWITTER); 
      
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.twitter_dialog);
      MyImageGetter imageGetter = new  MyImageGetter(this.getApplicationContext());
  	  TextView post = ((TextView) findViewById(R.id.texto_post));
	  post.setText(Html.fromHtml(facebookMessage,imageGetter,null));
	  
      myContext = this.getApplicationContext();
      messageToPost = facebookMessage;
      // Reset on every creation so a value set during an earlier run does not carry into this one.
      IConstants.twitter_sended = false;
    }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
           // Results are only passed on to the superclass.
           super.onActivityResult(requestCode, resultCode, data);
   }

   // Button to abort the sharing of the message in twitter
   public void doNotShare(View button) {
           finish();
   }
   
}
