/*
 * Lets the user pick the app's primary and accent colors: a full picker edits working copies of
 * both, a preview icon shows the pair, and confirming stores them and returns RESULT_OK. Six
 * preset swatches instead store a primary and a derived accent at once and close. All state lives
 * in static fields shared by onCreate, the listeners and the static update_color_button_ok, so
 * onCreate must assign the views and load both colors before the picker calls back.
 * COLOR_SELECCION decides which working color the picker edits, and it survives recreation through
 * the saved instance state.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavio.ColorPicker;
import com.ixsavio.IConstants;
import com.ixsavio.UtilsService;

public class SelectColorDialog extends Activity {

	//SELECCION DE COLOR ---------->
	private static ColorPicker colorPicker;
	private static LinearLayout	button_ok;
	private static Context mycontext;
	private static ImageView imagen_color;
	private static TextView boton_ok_texto;

	private static int COLOR_SELECCION = 1; //Es 1 para color principal y 2 para color acento
	/**
	 * Working copies of the primary and accent colors, edited by the picker and written to storage
	 * only by the OK button.
	 */
	private static int COLOR_PRINCIPAL = 0;
	private static int COLOR_ACENTO = 0;
	
	//ACTIVITY PARA SELECCIONAR UN COLOR -------->
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.select_color_dialog);

		mycontext = getApplicationContext();
		
		// Restoring the mode keeps the primary or accent choice across a rotation; a fresh launch
		// always starts on the primary color.
		if (savedInstanceState!=null){
			COLOR_SELECCION = savedInstanceState.getInt("COLOR_SELECCION");
		}
		else{
			COLOR_SELECCION = 1;
		}
		
		// Below Lollipop the primary/accent selector is hidden and the mode is forced to primary,
		// so only the primary color can be edited there.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
			RelativeLayout capa_seleccionar_tipo_cambio = (RelativeLayout)findViewById(R.id.capa_seleccionar_tipo_cambio);
			capa_seleccionar_tipo_cambio.setVisibility(View.GONE);
			COLOR_SELECCION = 1;
		}
		
		colorPicker = (ColorPicker)findViewById(R.id.colorPicker);
		if (COLOR_SELECCION==1){colorPicker.setColor(IConstants.getCOLOR_APP(mycontext));}
			else {	colorPicker.setColor(IConstants.getCOLOR_APP_ACCENT(mycontext));}
			
		imagen_color = (ImageView)findViewById(R.id.imagen_color);
		
		button_ok = (LinearLayout) findViewById(R.id.boton_ok);
		button_ok.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						
						final int color = colorPicker.getColor();
						
						// The color currently in the picker and the working primary color are
						// tested; the stored values come from the COLOR_PRINCIPAL and COLOR_ACENTO fields.
						if(isColorMuyClaro(color) || isColorMuyClaro(COLOR_PRINCIPAL)){
							Toast.makeText(SelectColorDialog.this, 
									getResources().
									getString(R.string.notification_inbox_info_color_no_permitido),
									Toast.LENGTH_LONG)
									.show();
						} else {
						
						// Both working colors are stored even if only one was edited, and the
						// intent that started the dialog is handed back unchanged with RESULT_OK.
						IConstants.setCOLOR_APP(mycontext, COLOR_PRINCIPAL);
						IConstants.setCOLOR_APP_ACCENT(mycontext, COLOR_ACENTO);
								
						Intent i = getIntent();
						setResult(RESULT_OK, i);
						finish();
						}
					}
				});
		
		boton_ok_texto = (TextView)findViewById(R.id.boton_ok_texto);
		boton_ok_texto.setTextColor(IConstants.getCOLOR_APP(mycontext));
		
		LinearLayout boton_cancelar = (LinearLayout) findViewById(R.id.boton_cancelar);
		boton_cancelar.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// No result is set, so the caller receives the default RESULT_CANCELED and
						// nothing is stored.
						finish();
					}
				});
		
		
		texto_color_principal = (TextView)findViewById(R.id.texto_color_principal);
		texto_color_principal.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						COLOR_SELECCION=1;
						
						// Switching mode loads the working color of that slot into the picker, so
						// edits made in the other slot are kept.
						colorPicker.setColor(COLOR_PRINCIPAL);
						colorPicker.invalidate();
						
						actualizaTextos();
					}
				});
		
		
		texto_color_acento = (TextView)findViewById(R.id.texto_color_acento);
		texto_color_acento.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						COLOR_SELECCION=2;
						
						colorPicker.setColor(COLOR_ACENTO);
						colorPicker.invalidate();
						
						actualizaTextos();
					}
				});
		
		
		// These are loaded after the picker's initial color is set but before actualizaCOLORES,
		// which draws the preview from them and needs imagen_color already assigned.
		COLOR_PRINCIPAL = IConstants.getCOLOR_APP(mycontext);
		COLOR_ACENTO = IConstants.getCOLOR_APP_ACCENT(mycontext);
		
		actualizaCOLORES();
		actualizaTextos();
		asignaColoresBasicos(mycontext);
		
		//Marcamos que el usuario ya ha visto la opcion de cambiar color
		try {
			// commit writes synchronously, and any exception is ignored so the dialog still opens.
			SharedPreferences sharedPreferences = mycontext.getSharedPreferences("twinsetting", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("info_user_cambiar_color_v2", 1);
			editor.commit();
		} 
		catch(Exception e){}
	}
	
	
	/**
	 * Each swatch stores its color as primary and the value IConstants.getCOLOR_lighter returns
	 * for it with 0.2 as accent, then closes with RESULT_OK at once, skipping the brightness check
	 * used by the OK button.
	 */
	private void asignaColoresBasicos(Context context){
		
		final int primario  = -2937041;

		ImageView color_basico_1 = (ImageView) findViewById(R.id.color_basico_1);
		color_basico_1.setImageBitmap(drawCirculoColor(context, primario));
		color_basico_1.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							IConstants.setCOLOR_APP_ACCENT(mycontext,IConstants.getCOLOR_lighter(primario, (float)0.2));
							IConstants.setCOLOR_APP(mycontext,primario);
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}
			});
		
		final int primario2  = -689152;
		
		ImageView color_basico_2 = (ImageView) findViewById(R.id.color_basico_2);
		color_basico_2.setImageBitmap(drawCirculoColor(context, primario2));
		color_basico_2.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							IConstants.setCOLOR_APP_ACCENT(mycontext,IConstants.getCOLOR_lighter(primario2, (float)0.2));
							IConstants.setCOLOR_APP(mycontext,primario2);
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}
			});
		
		final int primario3  = -4669389;
		
		ImageView color_basico_3 = (ImageView) findViewById(R.id.color_basico_3);
		color_basico_3.setImageBitmap(drawCirculoColor(context, primario3));
		color_basico_3.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							IConstants.setCOLOR_APP_ACCENT(mycontext,IConstants.getCOLOR_lighter(primario3, (float)0.2));
							IConstants.setCOLOR_APP(mycontext,primario3);
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}
			});
		
		final int primario4  = -15289414;
		
		ImageView color_basico_4 = (ImageView) findViewById(R.id.color_basico_4);
		color_basico_4.setImageBitmap(drawCirculoColor(context, primario4));
		color_basico_4.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							IConstants.setCOLOR_APP_ACCENT(mycontext,IConstants.getCOLOR_lighter(primario4, (float)0.2));
							IConstants.setCOLOR_APP(mycontext,primario4);
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}
			});
		
		final int primario5  = -16735809;
		
		ImageView color_basico_5 = (ImageView) findViewById(R.id.color_basico_5);
		color_basico_5.setImageBitmap(drawCirculoColor(context, primario5));
		color_basico_5.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							IConstants.setCOLOR_APP_ACCENT(mycontext,IConstants.getCOLOR_lighter(primario5, (float)0.2));
							IConstants.setCOLOR_APP(mycontext,primario5);
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}
			});
		
		
		final int primario6  =  -5701463 ;
		
		ImageView color_basico_6 = (ImageView) findViewById(R.id.color_basico_6);
		color_basico_6.setImageBitmap(drawCirculoColor(context, primario6));
		color_basico_6.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							IConstants.setCOLOR_APP_ACCENT(mycontext,IConstants.getCOLOR_lighter(primario6, (float)0.2));
							IConstants.setCOLOR_APP(mycontext,primario6);
							Intent i = getIntent();
							setResult(RESULT_OK, i);
							finish();
						}
			});
		
			
	}
	
	
	//Dibuja un circulo relleno del color indicado
	public static Bitmap drawCirculoColor(Context context, int color) 
  		{

  		Bitmap cs = null; 
  		// The radius is half the width, so the circle centered at (85, 85) touches all four edges
  		// of the 170 by 170 bitmap.
  		int w = 170, h = 170,radio = w/2;

  		try{
  			cs = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
  			cs = cs.copy(cs.getConfig(), true);
  			Canvas iconImage = new Canvas(cs);

  			Paint p1 = new Paint();
  			 p1.setColor(color);
  			 p1.setStyle(Paint.Style.FILL);
  			 p1.setFlags(Paint.ANTI_ALIAS_FLAG);
  			 iconImage.drawCircle(w/2,w/2, radio,p1);

  		}
  		catch(Exception e){}


  		// If creating the bitmap throws, the exception is ignored and null is returned, which
  		// leaves the caller's ImageView empty.
  		return cs;
  	}
	

	/**
	 * Y is perceived brightness from 0 to 1, since the weights add up to 1. A gray of 230 gives Y
	 * of about 0.902 and luminance 0.098, so it counts as too light; a gray of 200 gives 0.216 and
	 * does not.
	 */
	public boolean isColorMuyClaro(int color){
		
		int r = Color.red(color);
		int b = Color.blue(color);
		int g = Color.green(color);
		
		double Y = (0.299 * r + 0.587 * g + 0.114 * b)/ 255 ;
		double luminance = 1-Y;
		
		if (luminance < 0.1){return true;}
		else {return false;}

	}
	
	
	
	//Esta funcion se llama cuando se cambia del color desde el objeto (COLOR picker) 
	public static void update_color_button_ok(int color){
		
		// The picked color goes into the slot chosen by the current mode. This method depends on
		// onCreate having assigned the static views, and only in primary mode does it recolor the
		// OK text.
		if (COLOR_SELECCION==1){COLOR_PRINCIPAL = color;}
		else {COLOR_ACENTO = color;}
		actualizaCOLORES();
		if (COLOR_SELECCION==1){boton_ok_texto.setTextColor(color);}
		
	}
	
	
	private static void actualizaCOLORES(){
		
		
		//Mostramos como quedaría el icono
		Bitmap icon_color = UtilsService.drawIconColorsApp(mycontext, COLOR_PRINCIPAL,COLOR_ACENTO);
		// If no preview icon is returned, the previous image stays. The fully transparent filter
		// in SRC_ATOP mode leaves every pixel unchanged, replacing any earlier filter.
		if (icon_color!=null){ 
				imagen_color.setImageBitmap(icon_color);
				imagen_color.setColorFilter(Color.parseColor("#00000000"), PorterDuff.Mode.SRC_ATOP);
		}

		
	}
	
	
	
		//Textos para elegir color principal o color acento
		private static TextView texto_color_principal;
		private static TextView texto_color_acento;
	
		/**
		 * The active option is underlined and dark (#222222) and the other is plain and light
		 * (#BBBBBB); both TextViews must be assigned before this runs.
		 */
		private static void actualizaTextos(){
			
			final String color_texto_primary = "#222222";
			final String color_texto_accent = "#BBBBBB"; 

			if (COLOR_SELECCION==1){
				
				texto_color_principal.setText(Html.fromHtml("<u>"+mycontext.getResources().getString(R.string.setting_cambiar_color_select_primary)+"</u>"));
				texto_color_principal.setTextColor(Color.parseColor(color_texto_primary));
				
				texto_color_acento.setText(Html.fromHtml(mycontext.getResources().getString(R.string.setting_cambiar_color_select_accent)));
				texto_color_acento.setTextColor(Color.parseColor(color_texto_accent));

			}
			else{
		
				texto_color_principal.setText(Html.fromHtml(mycontext.getResources().getString(R.string.setting_cambiar_color_select_primary)));
				texto_color_principal.setTextColor(Color.parseColor(color_texto_accent));
				
				texto_color_acento.setText(Html.fromHtml("<u>"+mycontext.getResources().getString(R.string.setting_cambiar_color_select_accent)+"</u>"));
				texto_color_acento.setTextColor(Color.parseColor(color_texto_primary));	
			}
			
		}

		
		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fields are cleared only when the picker belongs to this instance, so an older
		// instance destroyed after a new one was created does not null the new one's views.
		if (colorPicker != null && colorPicker.getContext() == this) {
			colorPicker = null;
			button_ok = null;
			imagen_color = null;
			boton_ok_texto = null;
			texto_color_principal = null;
			texto_color_acento = null;
		}
	}
	
	@Override
	 public void onSaveInstanceState(Bundle savedInstanceState){
		 savedInstanceState.putInt("COLOR_SELECCION", COLOR_SELECCION);
	     super.onSaveInstanceState(savedInstanceState);
	 }
	
}
