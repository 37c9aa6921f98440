package com.ixsavio;

import android.app.Activity;
import android.os.Bundle;

import com.norlanex.R;

public class SeleccionarGrupo extends Activity {
	
	public void onCreate(Bundle savedInstanceState){
		
		 super.onCreate(savedInstanceState);
     // Configuración del idioma por defecto
     UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());

     // Asignación del layout de la pantalla
     this.setContentView(R.layout.seleccionar_grupo);
		
	}	
	
	public void onResume() {
    super.onResume();
 
	}

}
