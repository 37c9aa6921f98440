/*
 * Builds the statistics screen, using the same language, toolbar and color setup as the other
 * screens. It loads month names, shows the available credits (plus rewarded-video points when that
 * feature is on) and makes that text open the Credits screen. It then asks NotificationIO for
 * three EstadisticasVo counts of sent messages: current month, previous month and all time. Each
 * count is split into user messages and free messages. The three counts are concatenated into one
 * HTML string for a single TextView. Finally the two heading blocks are colored with the app
 * color.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.inbox.NotificationIO;
import com.ixsavio.EstadisticasVo;
import com.ixsavio.IConstants;
import com.ixsavio.UtilsService;

import java.util.Calendar;

public class Estadisticas extends AppCompatActivity {
	 private Context myContext;
	 /**
	  * Month names from the meses_ano array, indexed by Calendar.MONTH (0 for January), so the
	  * array needs twelve entries.
	  */
	 private String[] mesNombre;

	 // ------------------------------------------------------------------
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
		 UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		 setContentView(R.layout.estadisticas);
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
				ab.setTitle(myContext.getResources().getString(R.string.setting_estadisticas));
		 }
		 // ------------------------------------------------
		 // METER LOS COLORES PERSONALIZADOS
		 // ------------------------------------------------	
	     try {
		     getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(myContext))); 
		     if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	 getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(myContext));
		     }
	     } catch (Exception err) {
	     }
	     
	     // -----------------------------------------------
	     // CARGA LOS MESES DEL AÑO
	     // ----------------------------------------------
	     try {
	    	 // A failed lookup is caught and leaves mesNombre null.
	    	 mesNombre = myContext.getResources().getStringArray(R.array.meses_ano);
	     } catch (Exception err) {
	     }
	     
	     // -------------------------------------------------------------
	     // TEXTVIEW DATOS ESTADISTICOS
	     // --------------------------------------------------------------
	     TextView num_mensajes = (TextView)findViewById(R.id.texto_num_mensajes);
	     TextView creditos_disponibles = (TextView)findViewById(R.id.texto_infocreditosdisponibles);
	     // --------------------------------------------------------------
	     // CARGAR CREDITOS DISPONIBLES
	     // --------------------------------------------------------------
	     String texto_creditos = getResources().getString(R.string.class_estadisticas_info1).replaceAll("XXX", new Integer(IConstants.getCreditosDisponibles(myContext)).toString());

		 // The base credits text has already had XXX replaced by the available-credit count (7
		 // credits turns XXX into 7). When rewarded video is enabled (value 1), a second text is
		 // appended with YYY set to the points available and ZZZ to the points per credit.
		 if (IConstants.getPublicidadAdmobRewardedVideo(myContext) == 1) {
		     texto_creditos += getResources().getString(R.string.class_estadisticas_info1_rewarded).replaceAll("YYY", new Integer(IConstants.getPublicidadAdmobRewardedVideo_Puntos_Disponibles(myContext)).toString()).replaceAll("ZZZ", new Integer(IConstants.getPublicidadAdmobRewardedVideo_Puntos_Por_Credito(myContext)).toString());
		 }
		 // The info2 text is appended last and the whole string is rendered as HTML; tapping it
		 // starts the Credits activity.
		 creditos_disponibles.setText(Html.fromHtml(texto_creditos+getResources().getString(R.string.class_estadisticas_info2)));
		 creditos_disponibles.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 Intent i = new Intent(view.getContext(), Credits.class);
				 startActivity(i);
			 }
		 });
		 // ----------------------------------------------
		 NotificationIO io = new NotificationIO();
	     // NUMERO DE MENSAJES ENVIADOS
	     EstadisticasVo estadisticasmesactual = io.getSMSEnviadosMesActual(myContext);
	     // The three reads are independent; each gives user and free counts that the text below
	     // adds together to decide what to show.
	     EstadisticasVo estadisticasmespasado = io.getSMSEnviadosMesPasado(myContext);
	     EstadisticasVo estadisticasmestotal = io.getSMSEnviadosTotal(myContext);  
	     // ----------------------------------------------------
	     // EXTRAER EL MES ACTUAL Y EL MES PASADO
	     // ---------------------------------------------------
		 Calendar fecha_actual = Calendar.getInstance();
	     // Calendar.MONTH is zero-based, so the previous month wraps: January (0) gives December
	     // (11), while March (2) gives February (1).
	     int mes_actual = fecha_actual.get(Calendar.MONTH);
	     int mes_pasado = 0;
	     if (mes_actual == 0) {
	     	mes_pasado = 11;
	     } else {
	     	mes_pasado = (mes_actual - 1);
	     }
	     String string_mes_actual = mesNombre[mes_actual];
	     String string_mes_pasado = mesNombre[mes_pasado];
	     // -----------------------------------------
	     String texto_mensaje_total = getResources().getString(R.string.class_estadisticas_info3);
	     // Total sent is free plus user messages; for example, 3 free and 12 user gives 15.
	     texto_mensaje_total += (estadisticasmestotal.getNumeroGratis()+estadisticasmestotal.getNumeroUsuario());
	     texto_mensaje_total += getResources().getString(R.string.class_estadisticas_info4);
	     // ---------------------------------
	     if( ((estadisticasmestotal.getNumeroGratis()+estadisticasmestotal.getNumeroUsuario()) > 0 ) && ((estadisticasmespasado.getNumeroGratis()+estadisticasmespasado.getNumeroUsuario()) > 0) ) {
	    	 texto_mensaje_total += "<br><br><i>";	    	 
	    	
	    	 texto_mensaje_total += estadisticasmestotal.getNumeroUsuario();
	    	 texto_mensaje_total += getResources().getString(R.string.class_estadisticas_info5);
	    	 // The free count is bolded only when positive; zero is shown plain, with the same
	    	 // info6 suffix either way.
	    	 if (estadisticasmestotal.getNumeroGratis() > 0) {
	    	     texto_mensaje_total += "<b>";
		    	 texto_mensaje_total += estadisticasmestotal.getNumeroGratis();
		    	 texto_mensaje_total += getResources().getString(R.string.class_estadisticas_info6);
		    	 texto_mensaje_total += "</b>";  	    	     
	    	 } else {
	    	     texto_mensaje_total += estadisticasmestotal.getNumeroGratis();
		    	 texto_mensaje_total += getResources().getString(R.string.class_estadisticas_info6);
	    	 }
	     }
	     // ---------------------------------------------------------------
	     String texto_mensaje_mes_actual = "<br><br><br><b>";
		 texto_mensaje_mes_actual += getResources().getString(R.string.class_estadisticas_info7);
		 texto_mensaje_mes_actual += string_mes_actual + ":</b><br>";
		 texto_mensaje_mes_actual += "<i>"+estadisticasmesactual.getNumeroUsuario();
		 texto_mensaje_mes_actual += getResources().getString(R.string.class_estadisticas_info5);
		 if (estadisticasmesactual.getNumeroGratis() > 0) {
			 texto_mensaje_mes_actual += "<i><b>"+estadisticasmesactual.getNumeroGratis();
			 texto_mensaje_mes_actual += getResources().getString(R.string.class_estadisticas_info6)+"</b></i><br>";
		 } else {
			 texto_mensaje_mes_actual += "<i>"+estadisticasmesactual.getNumeroGratis();
			 texto_mensaje_mes_actual += getResources().getString(R.string.class_estadisticas_info6)+"</i><br>";
		 }
		 String texto_mensaje_mes_pasado = "";
		 // The previous-month section stays an empty string unless last month had at least one
		 // message, so otherwise it adds nothing to the final text.
		 if( (estadisticasmespasado.getNumeroGratis()+estadisticasmespasado.getNumeroUsuario()) > 0 ) {
		     texto_mensaje_mes_pasado = "<br><br><b>";
		     texto_mensaje_mes_pasado += getResources().getString(R.string.class_estadisticas_info8);
			 texto_mensaje_mes_pasado += string_mes_pasado + ":</b><br>";
			 texto_mensaje_mes_pasado += "<i>"+estadisticasmespasado.getNumeroUsuario();
			 texto_mensaje_mes_pasado += getResources().getString(R.string.class_estadisticas_info5);
			 if (estadisticasmespasado.getNumeroGratis() > 0) {
				 texto_mensaje_mes_pasado += "<i><b>"+estadisticasmespasado.getNumeroGratis();
				 texto_mensaje_mes_pasado += getResources().getString(R.string.class_estadisticas_info6)+"</b></i><br>";
			 } else {
				 texto_mensaje_mes_pasado += "<i>"+estadisticasmespasado.getNumeroGratis();
				 texto_mensaje_mes_pasado += getResources().getString(R.string.class_estadisticas_info6)+"</i><br>";		     
			 }		   
		 }

	     // The parts are joined in the order total, current month, previous month, and rendered as
	     // HTML in one TextView.
	     num_mensajes.setText(Html.fromHtml(texto_mensaje_total+texto_mensaje_mes_actual+texto_mensaje_mes_pasado));	
	     
		// -----------------------------------------------------	
	     // BLOQUES  
		// -----------------------------------------------------  
		// COLOCAR EL TITULO NUMERO DE CREDITOS DISPONIBLES
	     TextView creditos_disponibles_texto = (TextView)findViewById(R.id.creditos_disponibles_texto);
	     ImageView creditos_disponibles_imagen = (ImageView) findViewById(R.id.creditos_disponibles_imagen);
	     LinearLayout creditos_disponibles_linea = (LinearLayout) findViewById(R.id.creditos_disponibles_linea);
	   
	     int BACKGROUNG_EULA = IConstants.getCOLOR_APP(getBaseContext());
		 PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;	
		 
		 creditos_disponibles_texto.setTextColor(BACKGROUNG_EULA);
		 // This heading icon is rebuilt as a bitmap in the app color by UtilsService, while the
		 // second icon below uses a color filter instead.
		 Bitmap iconcreditos_disponibles_imagen = UtilsService.getImageWithCOLOR_BACKGROUND(myContext, R.drawable.info_creditosdisponibles, IConstants.getCOLOR_APP(myContext));
		 creditos_disponibles_imagen.setImageBitmap(iconcreditos_disponibles_imagen);
		 // ----------------------------------------------------------------------------------------
		 creditos_disponibles_linea.setBackgroundColor(BACKGROUNG_EULA);

		 TextView creditos_disponibles_texto2 = (TextView) findViewById(R.id.creditos_disponibles_texto2);
		 ImageView creditos_disponibles_imagen2 = (ImageView) findViewById(R.id.creditos_disponibles_imagen2);
		 LinearLayout creditos_disponibles_linea2 = (LinearLayout) findViewById(R.id.creditos_disponibles_linea2);
		 
		 creditos_disponibles_texto2.setTextColor(BACKGROUNG_EULA);
		 creditos_disponibles_imagen2.setColorFilter(BACKGROUNG_EULA, mMode);
		 creditos_disponibles_linea2.setBackgroundColor(BACKGROUNG_EULA);
	 }
	 
	 // --------------------------------------------------------------------------------------------------------------
     // METODO KeyDown
     // --------------------------------------------------------------------------------------------------------------
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Only delegates to the default handling, so the back key and all other keys behave as in
         // any AppCompatActivity.
         boolean returnValue = super.onKeyDown(keyCode, event);
         return returnValue;
     }
}
