/*
 * Sets up the credits information screen. It applies the local language setting, inflates the
 * layout and installs the toolbar as the action bar with an up button and title. It then paints
 * the bar and status bar in the app colors and fills four text blocks from HTML string resources.
 * Two heading blocks (text, icon and divider line) are tinted with the main app color. The
 * rewarded-video section is either tinted or hidden, depending on a configuration value. All work
 * happens once in onCreate; only the application context is kept in a field.
 */
package com.norlanex;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.UtilsService;

public class Credits extends AppCompatActivity {

	/**
	 * Application context used for the IConstants color and configuration lookups; it outlives
	 * this screen, so holding it does not keep the activity alive.
	 */
	private Context myContext;
	// -------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		 super.onCreate(savedInstanceState);
		 // Runs before setContentView, so the layout and strings are loaded only after the
		 // language setup.
		 UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		 setContentView(R.layout.infocreditos);
		 myContext = getApplicationContext(); 
		 
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);     
	     // A toolbar is installed only if the layout has one; without it getSupportActionBar may
	     // return null, which the check below guards.
	     if (toolbar != null) {
	            setSupportActionBar(toolbar);
	     }
		 // SETA TITULO EN LA CABECERA
		 ActionBar ab = getSupportActionBar();
		 if (ab != null) {
			// HABILITAR EL BOTTON RETURN PARA LA ORDEN PADRE
			ab.setDisplayHomeAsUpEnabled(true);
			 // SETAR EL TITULO DE LA CABECERA
			 ab.setTitle( UtilsService.filterTitleActivity(getResources().getString(R.string.infocreditos_title)));
		 }
		 
		 // ------------------------------------------------
		 // METER LOS COLORES PERSONALIZADOS
		 // ------------------------------------------------	
	     try {
		     // If there is no action bar or a color lookup throws, the catch leaves the default
		     // colors and the screen still opens.
		     getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(myContext))); 
		     // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
		     // default status bar.
		     if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	 getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(myContext));
		     }
	     } catch (Exception err) {
	     }
	     // ------------------------------------------------

		// -------------------------------------------------
		// RELLENAR LOS TITULOS
		// -------------------------------------------------
		TextView como_funciona_1_text_view = (TextView)findViewById(R.id.como_funciona_1);
		// Html.fromHtml renders the tags inside each string resource, so bold or line-break markup
		// shows as formatting rather than raw text.
		como_funciona_1_text_view.setText(Html.fromHtml(getString(R.string.infocreditos_como_funciona_1)));
		TextView como_funciona_2_text_view = (TextView)findViewById(R.id.como_funciona_2);
		como_funciona_2_text_view.setText(Html.fromHtml(getString(R.string.infocreditos_como_funciona_2)));
		TextView como_funciona_3_text_view = (TextView)findViewById(R.id.como_funciona_3);
		como_funciona_3_text_view.setText(Html.fromHtml(getString(R.string.infocreditos_como_funciona_3)));
		TextView como_funciona_4_text_view = (TextView)findViewById(R.id.como_funciona_4);
		como_funciona_4_text_view.setText(Html.fromHtml(getString(R.string.infocreditos_como_funciona_4)));
		// -------------------------------------------------
		
     	TextView creditoscomofunciona_texto = (TextView) findViewById(R.id.creditoscomofunciona_texto);
		ImageView creditoscomofunciona_imagen = (ImageView) findViewById(R.id.creditoscomofunciona_imagen);
		LinearLayout creditoscomofunciona_linea = (LinearLayout) findViewById(R.id.creditoscomofunciona_linea);
		
    	// One color is read once and applied to both heading blocks and the rewarded-video
    	// section, so they match the action bar.
    	int BACKGROUNG_EULA = IConstants.getCOLOR_APP(getBaseContext());
		// SRC_ATOP paints the color only over the icon's non-transparent pixels, so each icon
		// keeps its shape but takes the app color.
		PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
		creditoscomofunciona_texto.setTextColor(BACKGROUNG_EULA);
		creditoscomofunciona_imagen.setColorFilter(BACKGROUNG_EULA, mMode);
		creditoscomofunciona_linea.setBackgroundColor(BACKGROUNG_EULA);

		TextView creditoscomofunciona_texto2 = (TextView) findViewById(R.id.creditoscomofunciona_texto2);
		ImageView creditoscomofunciona_imagen2 = (ImageView) findViewById(R.id.creditoscomofunciona_imagen2);
		LinearLayout creditoscomofunciona_linea2 = (LinearLayout) findViewById(R.id.creditoscomofunciona_linea2);
		 
		creditoscomofunciona_texto2.setTextColor(BACKGROUNG_EULA);
		creditoscomofunciona_imagen2.setColorFilter(BACKGROUNG_EULA, mMode);
		creditoscomofunciona_linea2.setBackgroundColor(BACKGROUNG_EULA);

		// -------------------------------------------------------
		// SI NO ESTA DISPONIBLE REWARDED VIDEOS LO ESCONDEMOS
		// -------------------------------------------------------
		TextView infocreditos_como_nuevo = (TextView) findViewById(R.id.infocreditos_como_nuevo);
		TextView infocreditos_como_funciona_rewardedvideos = (TextView) findViewById(R.id.infocreditos_como_funciona_rewardedvideos);
		ImageView image_infocreditos_como_funciona_rewardedvideos = (ImageView) findViewById(R.id.image_infocreditos_como_funciona_rewardedvideos);

		// Only a value of exactly 1 shows and tints the rewarded-video section; any other value,
		// such as 0, hides its title, text and icon with GONE so they take no space.
		if (IConstants.getPublicidadAdmobRewardedVideo(myContext) == 1) {
			infocreditos_como_nuevo.setTextColor(BACKGROUNG_EULA);
			image_infocreditos_como_funciona_rewardedvideos.setColorFilter(BACKGROUNG_EULA, mMode);
		} else {
			infocreditos_como_nuevo.setVisibility(View.GONE);
			infocreditos_como_funciona_rewardedvideos.setVisibility(View.GONE);
			image_infocreditos_como_funciona_rewardedvideos.setVisibility(View.GONE);
		}
		// -------------------------------------------------------
    }
 }
