/*
 * Shows a dialog that names a new item of a given type and writes the type and title into
 * IConstants.twinPointType_enviar. The type comes from the "twintype" string extra, defaulting to
 * 1, and picks the prefilled title from the crear_twintwype string array. Screen rotation is
 * locked while the dialog is open and released by either button.
 */
package com.norlanex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsavio.IConstants;
import com.ixsavio.OpcionesConversacion;
import com.ixsavio.UtilsService;

public class CrearTwintype extends Activity {
	
	static Context mContext;
	static TextView titulo;
	static Button crear;
	String[] descripcion_tipos;
	/**
	 * Type number starting at 1; it is used as index tipo minus 1 into descripcion_tipos.
	 */
	int tipo_twintype_a_crear = 1;
	
	
	
	@Override
    public void onCreate (Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());



		//OBTENGO LAS DESCRIPCIONES DE CADA TIPO
	descripcion_tipos = getResources().getStringArray(R.array.crear_twintwype);
		
		
	// Locks the orientation while the dialog is open; both buttons set it back to
	// SCREEN_ORIENTATION_SENSOR before finishing.
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	 
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.crear_twinpoint);
	
	mContext= getApplication();
	
	
	Button cancelar = (Button) findViewById(R.id.cancelar_nuevo_twinpoint);
	cancelar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			CrearTwintype.this.finish();

		}

	});
	
	crear = (Button) findViewById(R.id.crear_nuevo_twinpoint);
    crear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				//Tiene que tener un nombre
				if (("".equalsIgnoreCase(titulo.getText().toString())) || (titulo.getText().toString().length() <= 2)) {

					 UtilsService.mostrar_ok_usuario_largo(mContext, "", CrearTwintype.this.getResources().getString(R.string.class_creartwintype_info_introducir_nombre));

				}else{
					
					
					IConstants.twinPointType_enviar.setIdtipo(tipo_twintype_a_crear);
					// An untouched field still holds the type description, which is accepted as
					// the title when longer than two characters.
					IConstants.twinPointType_enviar.setTitulo(OpcionesConversacion.devuelveNombrePrimeraMayuscula(titulo.getText().toString()));
					
					finish();
					

				}

				

			}
		});
	
	
	
	
	//OBTENGO EL PARAMETRO DE TIPO
	Bundle datos = this.getIntent().getExtras();	
	
	try {
		// Missing extras or a non-numeric value throw and are caught, so the type stays 1; for "3"
		// the prefilled title is descripcion_tipos[2].
		tipo_twintype_a_crear = new Integer(datos.getString("twintype")).intValue();
		
	}catch(Exception ex) {
		
		//Si tengo fallo se queda el tipo por defecto
	}
	
	
	
	titulo = (TextView) findViewById(R.id.nombrePlan);
	titulo.setText(descripcion_tipos[tipo_twintype_a_crear-1]);
	
	titulo.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			titulo.requestFocus();
			
			// The field is cleared only while it still holds the type description, with the
			// description trimmed and case ignored, so a typed title is kept.
			if (descripcion_tipos[tipo_twintype_a_crear-1].trim().equalsIgnoreCase(titulo.getText().toString())) {
				titulo.setText("");
				titulo.setText("");
				
			}
			
		}
	});
	
	titulo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		
			// Runs on both focus gain and loss with the same test, so a field still showing the
			// description is emptied.
			if (descripcion_tipos[tipo_twintype_a_crear-1].trim().equalsIgnoreCase(titulo.getText().toString())) {
				titulo.setText("");
				titulo.setText("");
				
			}
			
		}
	});
	


}    
    
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs after onCreate, so the create button holds focus when the dialog appears.
		crear.requestFocus();
		
		
		
	}
    

}
