package com.norlanex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixsavio.EmojisService;
import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacionVoicetotext;
import java.util.ArrayList;

public class TwinMobileChat  extends AppCompatActivity implements RecognitionListener
{
	
   private	boolean isActivated   = false;
  												
	static EditText chat;
	
	private SpeechRecognizer speech;
	private Intent recognizerIntent;

	
	public static LinearLayout capa_mostrar_emoji_0, capa_mostrar_emoji_1, capa_mostrar_emoji_2, capa_mostrar_emoji_3, capa_mostrar_emoji_4, capa_mostrar_emoji_5, capa_mostrar_emoji_6;

	
	private TextView errores_voice_to_text;
	
	private MyCircleAnimation animation = null;
	private MyCircleProgress circle_animated;
	private MyCircleSolid circle_solid_pral;
	private MyCircleSolid circle_solid_voice;

	
	private static Context mContext;
	


/**
 * Highlights the tab whose index equals IConstants.EMOTICONOS_EMOTISONOS (0 to 6) and resets the
 * others. Any exception silently stops the remaining tabs from updating.
 */
@SuppressLint("NewApi") 
public void updateBotoneraEmoji()
{	
		try
		{
		ImageView mostrar_emoji_0 = (ImageView) findViewById(R.id.mostrar_emoji_0);
		ImageView mostrar_emoji_1 = (ImageView) findViewById(R.id.mostrar_emoji_1);
		ImageView mostrar_emoji_2 = (ImageView) findViewById(R.id.mostrar_emoji_2);
		
		final ImageView mostrar_emoji_3 = (ImageView) findViewById(R.id.mostrar_emoji_3);
		final ImageView mostrar_emoji_4 = (ImageView) findViewById(R.id.mostrar_emoji_4);
		ImageView mostrar_emoji_5 = (ImageView) findViewById(R.id.mostrar_emoji_5);
		final ImageView mostrar_emoji_6 = (ImageView) findViewById(R.id.mostrar_emoji_6);
		
		Drawable emoji_selected		  = (Drawable) mContext.getResources().getDrawable(R.drawable.background_emojis_selected);
		Drawable emoji_no_selected	  = (Drawable) mContext.getResources().getDrawable(R.drawable.background_emojis);

		// If tinting fails, the selected background is still applied without the tint.
		try
		{
			PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
			final int color_app = IConstants.getCOLOR_APP(mContext);
			emoji_selected.setColorFilter(color_app,mMode);
			
		}
		catch (Exception e) {}
		

		
		
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if(IConstants.EMOTICONOS_EMOTISONOS == 0) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_0.setBackground(emoji_selected); }else{ capa_mostrar_emoji_0.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_0.setImageResource(R.drawable.emoji_0_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_0.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_0.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_0.setImageResource(R.drawable.emoji_0);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 1) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_1.setBackground(emoji_selected); }else{ capa_mostrar_emoji_1.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_1.setImageResource(R.drawable.emoji_1_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_1.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_1.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_1.setImageResource(R.drawable.emoji_1);  
		}
		
		
		// Tab 2 has no pressed drawable. It is marked by tinting its icon with the app colour, and
		// the else branch clears that filter so the tint does not linger.
		if(IConstants.EMOTICONOS_EMOTISONOS == 2) 
		{ 
			try
			{ 
				if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_2.setBackground(emoji_selected); }else{ capa_mostrar_emoji_2.setBackgroundDrawable(emoji_selected); }
				PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
				mostrar_emoji_2.setImageResource(R.drawable.emoji_2);
				mostrar_emoji_2.setColorFilter(IConstants.getCOLOR_APP(mContext),mMode);
			}
			catch (Exception e) {	mostrar_emoji_2.setImageResource(R.drawable.emoji_2); }
		}
		else 
		{
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_2.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_2.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_2.clearColorFilter();
			mostrar_emoji_2.setImageResource(R.drawable.emoji_2);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 3) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_3.setBackground(emoji_selected); }else{ capa_mostrar_emoji_3.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_3.setImageResource(R.drawable.emoji_3_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_3.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_3.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_3.setImageResource(R.drawable.emoji_3);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 4) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_4.setBackground(emoji_selected); }else{ capa_mostrar_emoji_4.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_4.setImageResource(R.drawable.emoji_4_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_4.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_4.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_4.setImageResource(R.drawable.emoji_4);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 5) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_5.setBackground(emoji_selected); }else{ capa_mostrar_emoji_5.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_5.setImageResource(R.drawable.emoji_5_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_5.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_5.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_5.setImageResource(R.drawable.emoji_5);  
		}
		
		
		if(IConstants.EMOTICONOS_EMOTISONOS == 6) 
		{ if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_6.setBackground(emoji_selected); }else{ capa_mostrar_emoji_6.setBackgroundDrawable(emoji_selected); }
		mostrar_emoji_6.setImageResource(R.drawable.emoji_6_pressed);  }
		else {
			if(Build.VERSION.SDK_INT >= 16) { capa_mostrar_emoji_6.setBackground(emoji_no_selected); }else{ capa_mostrar_emoji_6.setBackgroundDrawable(emoji_no_selected); }  
			mostrar_emoji_6.setImageResource(R.drawable.emoji_6);  
		}
		
		
		}
		catch (Exception e) {   }
	}
	
	
	
	private class miAdapterChat extends BaseAdapter
	{
	    private LayoutInflater mInflater;

	    public miAdapterChat(Context context)
	    {
	      mInflater = LayoutInflater.from(context);

	    }

	    

	    @Override
	    public void notifyDataSetChanged() 
	    {
	        super.notifyDataSetChanged();
	    }

	}
	
			
	
	
	public class IconoAdapter extends BaseAdapter
	{
	    private Context mContext;
	    
	    public IconoAdapter(Context c)
	    {
	    	mContext = c; 	        
	    }
	
	    /**
	     * Item count for the current category. A value outside 0 to 6 yields an empty grid.
	     * Category 0 reloads the history on each call.
	     */
	    public int getCount()
	    {
	    	int numero_emo_ems = 0;
			
	    		switch(IConstants.EMOTICONOS_EMOTISONOS)
		    	{
	    		case 0: numero_emo_ems = EmojisService.getHistoricoEmojis(mContext).size(); 	break; //EMOJIS RECIENTES
	    		case 1: numero_emo_ems = EmojisService.emoticonos_1.length; 	break; //emoticones
		    	case 2: numero_emo_ems = EmojisService.emotiSONOS.length; 		break; //emotiSONOS
		    	case 3: numero_emo_ems = EmojisService.emoticonos_2.length; 	break;
		    	case 4: numero_emo_ems = EmojisService.emoticonos_3.length; 	break;
		    	case 5: numero_emo_ems = EmojisService.emoticonos_4.length; 	break;
		    	case 6: numero_emo_ems = EmojisService.emoticonos_5.length; 	break;
		    	default:
		    	break;
		    	}
			
	    		return  numero_emo_ems;
	    }

	    public Object getItem(int position)
	    {
	    	return null;
	    }

	    public long getItemId(int position)
	    {
	        return 0;
	    }

	    
		
		
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ImageView imageView; 
	        
	    	try 
	    	{
	    		// Every category except 2 (emotiSONOS) is drawn from a drawable resource.
	    		if(IConstants.EMOTICONOS_EMOTISONOS == 0 || IConstants.EMOTICONOS_EMOTISONOS == 1 || IConstants.EMOTICONOS_EMOTISONOS == 3 || IConstants.EMOTICONOS_EMOTISONOS == 4 || IConstants.EMOTICONOS_EMOTISONOS == 5 ||IConstants.EMOTICONOS_EMOTISONOS == 6 )
	    		{  
	    			// A recycled view keeps the padding it was created with, so a view first made
	    			// for category 2 keeps 4 dp padding when reused for another category.
	    			if (convertView == null) 
				    {
	    				imageView = new ImageView(mContext);
				    	
						
						int margen = IConstants.convertDpToPixel(3,mContext);

						imageView.setPadding(margen,0,margen,0);
						
				    } 
	    			else
				    {
				    	imageView = (ImageView) convertView;
				    } 
	    		
	    		
					
			        if(IConstants.EMOTICONOS_EMOTISONOS == 0) //Emojis Recientes (HISTORICOS)
					{
			        	try
			        	{
			        		// In the history list each entry is a drawable name. A failed lookup
			        		// leaves the view with its previous image.
			        		final int resID = TwinMobileChat.this.getResources().getIdentifier((String) EmojisService.getHistoricoEmojis(mContext).get(position), "drawable", TwinMobileChat.this.getPackageName());
			        		imageView.setImageResource(resID);
			        	}
			        	catch (Exception e) {}
				        
					}
			        
			        if(IConstants.EMOTICONOS_EMOTISONOS == 1) 
	    			{
			        	// Column 1 of each row holds the drawable name. getIdentifier returns 0
			        	// when no drawable has that name.
			        	final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_1[position][1], "drawable", TwinMobileChat.this.getPackageName());
				        imageView.setImageResource(resID);
	    			}
				        
			        if(IConstants.EMOTICONOS_EMOTISONOS == 3)
				    {
				       final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_2[position][1], "drawable", TwinMobileChat.this.getPackageName());
				       imageView.setImageResource(resID);
				    }
				        
					if(IConstants.EMOTICONOS_EMOTISONOS == 4)
					{
					    final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_3[position][1], "drawable", TwinMobileChat.this.getPackageName());
					    imageView.setImageResource(resID);
					}
						
					if(IConstants.EMOTICONOS_EMOTISONOS == 5)
				    {
					 	final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_4[position][1], "drawable", TwinMobileChat.this.getPackageName());
					    imageView.setImageResource(resID);
					}
				   
				    if(IConstants.EMOTICONOS_EMOTISONOS == 6)
				    {
				    	final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emoticonos_5[position][1], "drawable", TwinMobileChat.this.getPackageName());
				        imageView.setImageResource(resID);
				    }
				} else   {   
					
					
					if (convertView == null) {
					        imageView = new ImageView(mContext);
					        int margen = IConstants.convertDpToPixel(4,mContext);
							
							imageView.setPadding(margen,0,margen,0);
							
					    } else {
					        imageView = (ImageView) convertView;
					    } 
					
					final int resID = TwinMobileChat.this.getResources().getIdentifier(EmojisService.emotiSONOS[position][1], "drawable", TwinMobileChat.this.getPackageName());
					
					// If the bitmap is null, a recycled view keeps the image it showed before.
					final Bitmap bm = EmojisService.getImageEmotiSONO(mContext,resID,0,0);
					if(bm != null)
					{
						imageView.setImageBitmap(bm);
					}

				}
	        
			        
	    	} catch (Exception e) {  imageView = null; }
	    	
	        // On any exception above, the view returned is null.
	        return imageView;
	    }
	
	}
	
	
	private void listen() 
	{
		try
		{
		
			
		// The recognizer is created once and reused across calls, with this activity as its
		// listener.
		if(speech == null)
		{
			speech = SpeechRecognizer.createSpeechRecognizer(this);
	        speech.setRecognitionListener(this);
		}
		
        
        errores_voice_to_text 					= (TextView) findViewById(R.id.errores_voice_to_text);
        Typeface ttf_title_bold_type_to_text   = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
		errores_voice_to_text.setTypeface(ttf_title_bold_type_to_text);
		
        circle_animated 						= (MyCircleProgress) findViewById(R.id.circleProgress);
        circle_solid_voice 						= (MyCircleSolid) findViewById(R.id.circleSolidVoice);
        ImageView icono_record_button			= (ImageView) findViewById(R.id.grabar_sonido);
        
        icono_record_button.setColorFilter(Color.WHITE);
        
        // The animation is built once. Each turn takes 5000 ms, and it repeats until
        // activaBotonMicro(false) clears it.
        if(animation == null) 
  	  	{
        	animation = new MyCircleAnimation(circle_animated, 360);
  	  		animation.setInterpolator(new LinearInterpolator());
  	  		animation.setDuration(5000);
  	  		animation.setRepeatCount(Animation.INFINITE);
  	  		}
        
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra("calling_package", this.getPackageName());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only one result is requested, which matches onResults using just the first.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
   
       
       // Any failure while setting up or starting is swallowed, and the widgets stay as they were.
       speech.startListening(recognizerIntent);

	
		} catch (Exception e) { 
			}
		
	}							

	
	@Override
	public void onBeginningOfSpeech() {
		isActivated=true;

		activaBotonMicro(true);

	}

	@Override
	public void onBufferReceived(byte[] buffer) { }

	
	/**
	 * Switches the microphone widgets between listening and idle. It uses the views looked up in
	 * listen(), and any exception is swallowed.
	 */
	private void activaBotonMicro(boolean estado)
	{
		try
		{
			 if(estado)
		      {
				 isActivated = true;
				 circle_solid_pral.setCircleColor(-11684180);
				 circle_solid_voice.setCircleColor(-3415326);
			 
			    circle_animated.startAnimation(animation);
			    circle_animated.setVisibility(View.VISIBLE);
			    errores_voice_to_text.setText(R.string.voice_to_text_mensaje_habla_ahora);
		      }
		      else
		      {
		    	 isActivated = false;
		    	 circle_solid_pral.setCircleColor(-1118482);
		    	 circle_solid_voice.setCircleColor(-2630175);
		        // The circle is hidden and then its animation is cleared, so the endless rotation
		        // stops.
		        circle_animated.setVisibility(View.GONE);
		        circle_animated.clearAnimation();
		        errores_voice_to_text.setText(R.string.voice_to_text_mensaje_toca_para_detener);
		      }
			
		}
		catch (Exception e) {}
	}
	
	
	@Override
	public void onEndOfSpeech() {
		isActivated = false; 	activaBotonMicro(false);
	}

	
	@Override
	public void onError(int errorCode) 
	{	
		// ERROR_NO_MATCH is ignored, so the button state and the message stay as they were.
		if (errorCode != SpeechRecognizer.ERROR_NO_MATCH)
		{
			isActivated = false;
			activaBotonMicro(false);
			String errorMessage = OpcionesConversacionVoicetotext.getErrorText(errorCode,mContext);
		    errores_voice_to_text.setText(errorMessage);
		}
	}

	@Override
	public void onEvent(int arg0, Bundle arg1) {}

	@Override
	public void onPartialResults(Bundle arg0) {}

	@Override
	public void onReadyForSpeech(Bundle arg0) {
		
	}

	@Override
	public void onResults(Bundle results)
	{ 
		
		ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		String text = "";
		
		// Only the first recognition result is used
		int num_resultados = 0;
		for (String result : matches) 
		{
			if(num_resultados < 1)
			{
				text += result;
				num_resultados++;
			}
		} 
	
		
		String current_text = chat.getText().toString();
		if(current_text == null) { current_text = ""; }
		// A space is added only when the field already holds text, so an empty field gets no
		// leading space.
		if(current_text.length() >= 1) { current_text += " "; }
		
		
		chat.setText(current_text+text); 
		// Moves the cursor to the end, so further typing continues after the inserted words.
		chat.setSelection(chat.getText().length());
		}
		
	@Override
	public void onRmsChanged(float rmsdB) {
		
		  // The level is divided by 65 and scaled to a percentage, so rmsdB 13 gives 20 and rmsdB
		  // 10 gives 15 after truncation. Readings above 65 exceed 100, and negative readings give
		  // a negative border.
		  float medium_max = 65;
		  int valor_adicional = (int) ((rmsdB/medium_max)*100);
		  // A failure here is swallowed, so a missing circle only skips this update.
		  try {  circle_solid_voice.setExtraBorder(valor_adicional);   } catch (Exception e) {}
	}
	
	
	
	
	}
