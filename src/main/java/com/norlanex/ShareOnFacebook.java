/*
 * Shows the text held in IConstants.POST_FACEBOOK_TWITTER in a dialog, lets the user attach a
 * gallery image, and on share checks the message and the connection before calling
 * loginAndPostToWall. onCreate keeps the filtered message and the application context, and
 * onActivityResult fills bitmapToShare and imageFilePath from the picked image. postToWall
 * branches on bitmapToShare: without an image it builds a text parameter and shows a problem
 * message; with one it compresses the image into the parameters, records an outgoing notification
 * and finishes with RESULT_OK. doNotShare and share take a View, the signature Android uses for
 * click handlers named in a layout.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.MyGcmListenerService;
import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.TextService;
import com.ixsavio.UtilsService;

import java.io.ByteArrayOutputStream;

public class ShareOnFacebook extends Activity{

	private Bitmap bitmapToShare = null;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final int pp_FACEBOOK = 10;
   	private Context myContext;
   	private String messageToPost;
	private String imageFilePath;
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    private static final String[] PERMISSIONS =
        new String[] {"publish_stream"};
    /**
     * Passed to UtilsService.getCorrectlyOrientedImage when decoding the picked image.
     */
    private static long MAX_IMAGE_DIMENSION = 500;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());

      // recogemos texto a compartir
      String facebookMessage = TextService.FilterQuitarParrafosHTMLTextOUT(IConstants.POST_FACEBOOK_TWITTER);
      
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.facebook_dialog);
      MyImageGetter imageGetter = new  MyImageGetter(this.getApplicationContext());
  	  TextView post = ((TextView) findViewById(R.id.texto_post));
	  // The filtered text is rendered as HTML with MyImageGetter resolving inline images, and the
	  // same string is kept in messageToPost for share.
	  post.setText(Html.fromHtml(facebookMessage,imageGetter,null));

      // inicializamos actividades visuale (no visible)
      ImageView imgFacebook = ((ImageView) findViewById(R.id.imagen_post));
      // The preview stays hidden until onActivityResult loads an image and makes it visible.
      imgFacebook.setVisibility(View.GONE);
      
      // Pick an image from the gallery to attach to the post.
      LinearLayout imgUpload = (LinearLayout) findViewById(R.id.upload_imagen_facebook);
      imgUpload.setOnClickListener(new View.OnClickListener() {
 
          @Override
          public void onClick(View view) {
              Intent intent = new Intent(Intent.ACTION_PICK,
                      MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
              // Request code 0 is the only one onActivityResult handles.
              startActivityForResult(intent, 0);                                    
          }
      });
      myContext = this.getApplicationContext();
      messageToPost = facebookMessage;
    }
   	
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
      case 0:
          // A cancelled pick or a result without data leaves any earlier bitmap and preview as
          // they were.
          if (resultCode == RESULT_OK) {
              if (data != null
                      && data.getData() != null) {
                 Uri _uri = data.getData();
         
                 if (_uri != null) {
                     // User had pick an image.
                     Cursor cursor = getContentResolver().query(_uri,
                             new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
                             null, null, null);
                     if (cursor != null) {
                         try {
                             // Reads the file path from the DATA column when a row exists; the
                             // finally block closes the cursor even if reading throws, and with no
                             // row imageFilePath keeps its previous value.
                             if (cursor.moveToFirst()) {
                                 // Link to the image
                                 imageFilePath = cursor.getString(0);
                             }
                         } finally {
                             cursor.close();
                         }
                     }

                     // creamos el bitmap
                     try{
                         // The bitmap is decoded from the content Uri, independently of the path
                         // lookup above; on failure the user sees a load error and the preview
                         // stays as before.
                         bitmapToShare = UtilsService.getCorrectlyOrientedImage(myContext, _uri, MAX_IMAGE_DIMENSION);
                    	
                    	 // Pintamos el bitmap en el view
                         ImageView imgFacebook = ((ImageView) findViewById(R.id.imagen_post));
                         imgFacebook.setImageBitmap(bitmapToShare);
                         imgFacebook.setVisibility(View.VISIBLE);
                     } catch (Exception e){
                    	 UtilsService.mostrar_info_usuario_largo(this.getApplicationContext(), "\nInfo", this.getResources().getString(R.string.general_problema_cargando_imagen));
                     }
                 }
             }
          }
      }
  }

   // Button to abort the sharing of the message in facebook
   public void doNotShare(View button) {
           finish();
   }

   // Button to start the share of the facebook message
   public void share(View button) {
	  // A null or empty message only shows a prompt; both checks use the message captured in
	  // onCreate, not the on-screen text.
	  if (messageToPost != null && !"".equalsIgnoreCase(messageToPost)){
       // hay que loguearse en facebook
	      boolean estado_internet = UtilsService.CheckInternetConnection(this.getApplicationContext());
	  	  if (!estado_internet){
	  		UtilsService.mostrar_info_usuario_largo(this.getApplicationContext(), "\nInfo", this.getResources().getString(R.string.general_sin_conexion_internet)+"\n");
	      }
	      else
	    	  loginAndPostToWall();
	  }
	  else
	      UtilsService.mostrar_info_usuario_largo(this.getApplicationContext(), "", "Write your message before to publish\n");
   }

   // Login and publication on facebook; currently does nothing
   public void loginAndPostToWall() {
   }
  
   // Prepares the post parameters and, when an image is attached, saves the outgoing notification
   public void postToWall(String message){
      // Filtered copy kept for the notification record, taken before message is rewritten below.
      String messate_to_noti_out = TextService.FilterQuitarParrafosHTMLTextOUT(message);

      // Without an attached image the text goes into a "message" parameter, then the problem
      // message is shown and the activity stays open.
      if (bitmapToShare == null){
   	     try{
	         Bundle parameters = new Bundle();
	         if (message == null)
	        	 message = "";
	         message = TextService.MensajeSalidaSoloTexto(message,this.myContext,1);
	         parameters.putString("message", message);
	         UtilsService.mostrar_info_usuario_largo(this.getApplicationContext(), "\nInfo", "Problem sharing your post.\nPlease try again\n");
	       		  
	  	   } catch (Exception e){
	  	     UtilsService.mostrar_info_usuario_largo(this.getApplicationContext(), "\nInfo", "Problem sharing your post.\nPlease try again\n");
		  }	 		         	 
      }
      else{
	  	  byte[] data = null;
	  	  try{
	         Bundle parameters = new Bundle();
		  	 Bitmap newBitmap = bitmapToShare;
		     
		     ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     // JPEG at quality 40 supplies the bytes for the "picture" parameter, sent with method
		     // "photos.upload" and the text as "caption".
		     newBitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		     data = baos.toByteArray();
	         if (message == null)
	        	 message = "";
	         message =  TextService.MensajeSalidaSoloTexto(message,this.myContext,1);
	         parameters.putString("caption", message);
	         // photo upload parameters
             parameters.putString("method", "photos.upload");
             parameters.putByteArray("picture", data);

             // Both references are cleared once the bytes are in the Bundle, so a later call takes
             // the text-only branch unless a new image is picked.
             data = null;
	  	     bitmapToShare = null;	
	  	     // salvamos la notificacion
             MyGcmListenerService.writeNotificationOUTToFile(this.getApplicationContext(), "300", "facebook", 0L, "", null, messate_to_noti_out, 300, 1, "");
  	        
 	        // Reached only when the notification write returns without throwing; the caller gets
 	        // RESULT_OK with an empty Intent and the dialog closes.
 	        Intent i = new Intent();
	        setResult(Activity.RESULT_OK,i);
  	        finish();

	  	  } catch (Exception e){
	  	     // error sharing on facebook
	  	     UtilsService.mostrar_info_usuario_largo(this.getApplicationContext(), "\nInfo", "Problem sharing your post.\nPlease try again\n");
	  	  }	 	  
	  }
   }

   
   /**
    * Short toast on the application context.
    */
   private void showToast(String message){
      Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT);
      toast.show();
   }  
 
    
}
