/*
 * Shows a send-confirmation dialog built from static recipient data in IConstants: a count and
 * HTML list of free recipients, and a credit warning when some recipients are not free. When any
 * non-free recipient exists, the send button and all recipient lists are hidden and the cancel
 * button reads OK, so the dialog can only be closed. doEnviar returns RESULT_OK to the caller,
 * while doCancelar closes without setting a result.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.MyImageGetter;
import com.ixsavio.UtilsService;

public class Confirmacion extends Activity {

	
	Context mContext;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());


	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.confirmacion);
	
	// Application context, used for the colour lookups below.
	mContext= getApplication();
	
	
	
	LinearLayout imagen_creditos_insuficientes = (LinearLayout) findViewById(R.id.info_estado_creditos);
	TextView texto_no_creditos = (TextView) findViewById(R.id.texto_no_creditos);

	LinearLayout sms_gratis = (LinearLayout) findViewById(R.id.mensajesgratis);
	
	TextView num_usuarios_gratis = (TextView) findViewById(R.id.num_usuarios_gratis);
	TextView usuarios_gratis = (TextView) findViewById(R.id.usuarios_gratis);
	TextView boton_cancelar = (TextView) findViewById(R.id.boton_cancelar);
	boton_cancelar.setText(getResources().getString(R.string.general_boton_cancelar));

	LinearLayout info_ayuda_conseguir_mas_creditos = (LinearLayout) findViewById(R.id.info_ayuda_conseguir_mas_creditos);
	// Hidden by default and shown again only when some recipients are not free.
	info_ayuda_conseguir_mas_creditos.setVisibility(LinearLayout.GONE);
	
		
	ImageView imagen_info_creditos = (ImageView) findViewById(R.id.imagen_info_creditos);
	ImageView imagen_mensajesgratis_1 = (ImageView) findViewById(R.id.imagen_mensajesgratis_1);
	ImageView imagen_mensajesgratis_2 = (ImageView) findViewById(R.id.imagen_mensajesgratis_2);
	
	// Any failure while tinting the credit bar and icons is ignored and the layout colours stay.
	try {
		imagen_creditos_insuficientes.setBackgroundColor(IConstants.getCOLOR_APP(getApplicationContext()));

		imagen_info_creditos.setVisibility(ImageView.GONE);
		
		
		imagen_mensajesgratis_1.setColorFilter(IConstants.getCOLOR_APP(mContext));
		imagen_mensajesgratis_2.setColorFilter(IConstants.getCOLOR_APP(mContext));
 
		
	}catch(Exception ex) {}

	
	
	
	
	LinearLayout sms_no_gratis = (LinearLayout) findViewById(R.id.mensajesnogratis);
	TextView usuarios_no_gratis = (TextView) findViewById(R.id.usuarios_no_gratis);
	
	
	//Mostramos los valores de los destinatarios
	if (IConstants.num_destinatarios_grupo > 0) {

		
			sms_gratis.setVisibility(android.widget.LinearLayout.VISIBLE);
			// The count is placed between two localized text parts; the recipient list is HTML
			// whose images are loaded through MyImageGetter.
			num_usuarios_gratis.setText(getResources().getString(R.string.class_confirmacion_info_enviar1) + IConstants.num_destinatarios_grupo + getResources().getString(R.string.class_confirmacion_info_enviar2));
			
			MyImageGetter imageGetter = new MyImageGetter(getApplication());

			usuarios_gratis.setText(Html.fromHtml(IConstants.cadena_destinatarios,imageGetter,null));
			
			
	
	}else{
		sms_gratis.setVisibility(android.widget.LinearLayout.GONE);
	}

	// This branch runs after the free section is filled, so it overrides that section and hides it
	// again.
	if (IConstants.num_destinatarios_grupo_no_gratis > 0) {

		
		// With some credits the text says they are not enough; with zero or fewer it says there
		// are none.
		if (IConstants.getCreditosDisponibles(getApplicationContext()) > 0) {
			
			texto_no_creditos.setText(Html.fromHtml(getResources().getString(R.string.class_confirmacion_info_creditos_insuficientes)));
			
		}else {
			texto_no_creditos.setText(Html.fromHtml(getResources().getString(R.string.class_confirmacion_info_no_creditos)));
			
		}

		LinearLayout capa_boton_enviar = (LinearLayout) findViewById(R.id.capa_boton_enviar);
		// Without the send button, doEnviar cannot run, so the caller never gets RESULT_OK in this
		// case.
		capa_boton_enviar.setVisibility(android.widget.LinearLayout.GONE);
		
		boton_cancelar.setText(getResources().getString(R.string.general_boton_ok));
		
		//NO VUELVO A MOSTRAR LOS USUARIOS A LOS QUE SI SE LES ENVIARA
		sms_no_gratis.setVisibility(android.widget.LinearLayout.GONE);
		sms_gratis.setVisibility(LinearLayout.GONE);
				
		
		usuarios_gratis.setVisibility(android.widget.TextView.GONE);
		sms_no_gratis.setVisibility(android.widget.LinearLayout.GONE);
		usuarios_no_gratis.setVisibility(android.widget.TextView.GONE);
		
		//SI NO TIENE CREDITOS, SE ACTIVA EL LINK PARA QUE PUEDA SEGUIR...
		info_ayuda_conseguir_mas_creditos.setVisibility(LinearLayout.VISIBLE);
		
			
	}else {
		// No non-free recipients: the non-free list and the credit bar are hidden and the send
		// button stays.
		sms_no_gratis.setVisibility(android.widget.LinearLayout.GONE);
		
		//para la barra izda. del enviar
		imagen_creditos_insuficientes.setVisibility(LinearLayout.GONE);
	} 
	
	

}
     


    
/**
 * Closes without calling setResult, so the caller receives Activity.RESULT_CANCELED.
 */
public void doCancelar (View button) {

	Confirmacion.this.finish();

}


public void doEnviar (View button) {

	Intent i = new Intent();
	
	// The returned Intent carries no extras; the caller learns only that sending was confirmed.
	setResult(Activity.RESULT_OK, i);
	finish();
}    
    
    
    
}
