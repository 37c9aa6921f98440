/*
 * Shows a small dialog for naming a partial group and applies the name to the conversation held in
 * IConstants.notification_crear_nueva_conversacion. A name passes when it is longer than two
 * characters and UtilsService.CompruebaGrupoCorrecto returns no "[ERROR]" marker. The checked,
 * trimmed name is then set on that shared conversation, a CHANGE_NAME_GRUPO_PARCIAL broadcast is
 * sent and the dialog closes.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.UtilsService;

public class CrearGrupoparcial extends Activity {
	
	static Context mContext;
	
	static EditText nombrePlan;
	
	static Button crear;
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());


	 
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.crear_grupoparcial);
	
	mContext= getApplication();
	
	// Focus goes to the name field here, then onResume moves it to the create button.
	nombrePlan = (EditText) findViewById(R.id.nombrePlan);	
	nombrePlan.requestFocus();
	
	TextView titulo = (TextView) findViewById(R.id.titulo);
	titulo.setTextColor(IConstants.getCOLOR_APP(mContext));
	
	LinearLayout linetitulo = (LinearLayout) findViewById(R.id.linetitulo);
	linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(mContext));
	
	
	ImageView icon_mensaje_error = (ImageView) findViewById(R.id.icon_mensaje_error);
	Bitmap  twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(mContext, R.drawable.twincontacto, IConstants.getCOLOR_APP(mContext));
	icon_mensaje_error.setImageBitmap(twinbitmap);
	
	
	final Button cancelar = (Button) findViewById(R.id.cancelar_nuevo_twinpoint);
	cancelar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			CrearGrupoparcial.this.finish();

		}

	});
	
	
	crear = (Button) findViewById(R.id.crear_nuevo_twinpoint);
    crear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String nombre_grupo_parcial = nombrePlan.getText().toString();

				//Tiene que tener un nombre
				if (("".equalsIgnoreCase(nombre_grupo_parcial)) || (nombre_grupo_parcial.length() <= 2)) {

					 UtilsService.mostrar_info_usuario_largo(CrearGrupoparcial.this, "", CrearGrupoparcial.this.getResources().getString(R.string.class_crear_grupoparcial_info_introducir_nombre));

				}else{

					//COMPROBACION ADICIONAL
					String resultado_nombre_grupo = UtilsService.CompruebaGrupoCorrecto(nombre_grupo_parcial, mContext);

					if (resultado_nombre_grupo.indexOf("[ERROR]") >= 0) {

						// substring(7) removes the 7-character "[ERROR]" prefix before the message
						// is shown.
						UtilsService.mostrar_info_usuario_largo(CrearGrupoparcial.this, "", resultado_nombre_grupo.substring(7) + "\n");


					}else {

					
						try {

							// With no shared conversation the dialog stays open and nothing is
							// shown; exceptions here are also swallowed with no message.
							if (IConstants.notification_crear_nueva_conversacion != null) {

								IConstants.notification_crear_nueva_conversacion.setNombregrupo(resultado_nombre_grupo.trim());


								//Actualiza
								Intent intent_update_conversation = new Intent("com.twinmobile.CHANGE_NAME_GRUPO_PARCIAL");
								mContext.sendBroadcast(intent_update_conversation);
								
								
								//Actualiza y cierra dialogo
								CrearGrupoparcial.this.finish();
	
								
							}
							
							
						}catch (Exception ex) {}
				
					
						
					
					}
					
				}

				

			}
		});
		
}    
    
    
    
    /**
     * Runs after onCreate, so the create button ends up with focus instead of the name field.
     */
    @Override
	public void onResume() {
		super.onResume();
		
		crear.requestFocus();
		
		
		
	}
    
   
}
