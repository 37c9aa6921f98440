/*
 * Sets up the help screen with the same language, toolbar and color setup as the other screens. It
 * fills three help texts and a conditions-of-use text from HTML string resources. Tapping the
 * conditions text opens the privacy-policy link in another app.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.UtilsService;

public class Help extends AppCompatActivity {

	private Context myContext;
	// -------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		 super.onCreate(savedInstanceState);
		 UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		 setContentView(R.layout.help);
		 myContext = getApplicationContext(); 
		 
		 Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);     
	     if (toolbar != null) {
	            setSupportActionBar(toolbar);
	     }
		 // SETA TITULO EN LA CABECERA
		 ActionBar ab = getSupportActionBar();
		 if (ab != null) {
			// HABILITAR EL BOTTON RETURN PARA LA ORDEN PADRE
			ab.setDisplayHomeAsUpEnabled(true);
			 // SETAR EL TITULO DE LA CABECERA
			 ab.setTitle( UtilsService.filterTitleActivity(getResources().getString(R.string.menu_overlay_acerca_de_twin)));
		 }
		  
		 // ------------------------------------------------
		 // METER LOS COLORES PERSONALIZADOS
		 // ------------------------------------------------	
	     try {
		     // Any exception from a missing action bar or a color lookup is ignored, leaving the
		     // default colors.
		     getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(myContext))); 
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
		// Html.fromHtml turns the markup in each help string into formatted text instead of
		// showing raw tags.
		como_funciona_1_text_view.setText(Html.fromHtml(getString(R.string.help_twin_ayuda_general)));
		TextView como_funciona_2_text_view = (TextView)findViewById(R.id.como_funciona_2);
		como_funciona_2_text_view.setText(Html.fromHtml(getString(R.string.help_twin_ayuda_emotisonos)));
		TextView como_funciona_3_text_view = (TextView)findViewById(R.id.como_funciona_3);
		como_funciona_3_text_view.setText(Html.fromHtml(getString(R.string.help_twin_ayudaeditor)));

		// -------------------------------------------------
		// METER CONDICIONES DE USO
		// -------------------------------------------------
		TextView como_funciona_condiciones_generales = (TextView)findViewById(R.id.como_funciona_condiciones_generales);
		como_funciona_condiciones_generales.setText(Html.fromHtml(getString(R.string.help_twin_ayuda_condiciones_uso)));

		// URL DE LA POLITICA DE PRIVACIDAD
		try {
			// The listener reads the link string at click time and sends it as an ACTION_VIEW
			// intent, so any installed app that handles that URI opens it.
			como_funciona_condiciones_generales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String url = myContext.getResources().getString(R.string.eula_link_politica_privacidad);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					// Help.this names the activity, because inside the anonymous listener plain
					// this refers to the listener itself.
					Help.this.startActivity(i);
				}
			});
		} catch (Exception err) {
		}
	 }
 }
