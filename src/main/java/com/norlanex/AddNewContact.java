/*
 * Runs a screen where the user adds a contact by picking a country, typing a phone number and
 * typing a name. onCreate builds the toolbar and the country spinner and wires the create button.
 * comprobar_valores_contacto checks the form, shows inline errors and leaves the checked country
 * code, phone number and name in the three instance fields. The click handler then reads those
 * fields to insert the contact and open a conversation row. It then posts a toast through the
 * handler, closes the screen, broadcasts a conversation refresh and refreshes the user account
 * data.
 */
package com.norlanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.inbox.Notification;
import com.db.TwinDB;
import com.ixsavio.CommunicationService;
import com.ixsavio.ContactoVo;
import com.ixsavio.IConstants;
import com.ixsavio.TelefonoService;
import com.ixsavio.UserService;
import com.ixsavio.UtilsService;

public class AddNewContact extends AppCompatActivity {


	/**
	 * Application context kept in a static field, so it stays usable after the activity finishes.
	 * It is set in onCreate and used for resources, TwinDB, broadcasts and the toast shown by the
	 * handler.
	 */
	private static Context mycontext;
	
	
	/**
	 * These three hold the validated form values; comprobar_valores_contacto writes them and the
	 * create click reads them, so it must run first.
	 */
	int pais_usuario = 0;
	String telefono_usuario ="";
	String nombre_usuario ="";
	

	
	
	/**
	 * Created on the main thread with the activity, so messages run there; only arg1 1001, sent
	 * after a successful insert, shows the toast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			if (msg.arg1 == 1001) {

				Toast.makeText(mycontext, getResources().getString(R.string.agregar_nuevo_contacto_info_creado_ok),Toast.LENGTH_LONG).show();


			}
			

			
			
			
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called before setContentView, so the layout is inflated after the locale call has run.
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());

		
		setContentView(R.layout.agregar_nuevo_contacto);
		mycontext = getApplicationContext();
		
		
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setTitle(Html.fromHtml(UtilsService.addExtraLeftMargintToTitleActivity(getResources().getString(R.string.agregar_nuevo_contacto_title))));
			
			
			//ACTUALIZA SU ICONO DEL TOOLBAR
			Drawable	d_imagen_contacto = UtilsService.resizeImageForToolbar_MaterialDesign_(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mycontext.getResources(), R.drawable.icono_contacto),0), mycontext);

			ab.setLogo(d_imagen_contacto);

		}


		// Any exception while applying the app colours is swallowed and the default theme colours
		// stay.
		try {

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(IConstants.getCOLOR_APP(mycontext)));


			// setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(IConstants.getCOLOR_APP_SECONDARY(mycontext));
			}

		} catch (Exception ex) {}

		
		
		AppCompatEditText telefono = (AppCompatEditText) findViewById(R.id.completar_telefono);
		telefono.setHintTextColor(IConstants.getCOLOR_APP(mycontext));
		
		EditText text = (EditText) findViewById(R.id.completar_nombre);


		
		Spinner s = new Spinner(this);
		
		// Column 1 of each paises_iso row is the shown name and column 0 its numeric country code,
		// so the spinner position equals the row index.
		String[] paises_array = new String[TelefonoService.paises_iso.length];
		
		int pos=0;
		int current_pais = IConstants.getCurrentPais(mycontext);
		
		for (int x=0; x<TelefonoService.paises_iso.length;x++) {
			
			paises_array[x] = TelefonoService.paises_iso[x][1];
			
			// pos ends as the last row whose code matches the current country, or 0 when none
			// matches.
			if (Integer.valueOf(TelefonoService.paises_iso[x][0]) == current_pais)
				pos = x;
			
		}
		
		
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, paises_array);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner spinner = (Spinner) findViewById(R.id.seleccionar_pais);
		spinner.setAdapter(spinnerArrayAdapter);
		
		
		// Position 0 is the spinner's default selection, so only a later match needs setting.
		if (pos>0)
			spinner.setSelection(pos);
		

		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				
				Spinner spinner = (Spinner) findViewById(R.id.seleccionar_pais);
				// ArrayAdapter item ids equal positions, so the selected id indexes paises_iso
				// directly; a code of 0 or below counts as no country and shows the country error.
				pais_usuario = Integer.valueOf(TelefonoService.paises_iso[(int)spinner.getSelectedItemId()][0]);
				
				LinearLayout error_pais = (LinearLayout) findViewById(R.id.error_pais);
				
				if (pais_usuario>0 ) {
					
					error_pais.setVisibility(LinearLayout.GONE);
					
					
				}else {
					
					 TextView error_pais_texto = (TextView)findViewById(R.id.error_pais_texto);
					    error_pais_texto.setText(getResources().getString(R.string.agregar_nuevo_contacto_pais_error));
					    
					    error_pais.setVisibility(LinearLayout.VISIBLE);
					
				}

			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});
		
		
		
		
		
		
				


		LinearLayout capa_boton_crear = (LinearLayout)findViewById(R.id.capa_boton_crear); 
		capa_boton_crear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Validation also fills telefono_usuario, pais_usuario and nombre_usuario, which
				// the insert below depends on.
				boolean todo_ok = comprobar_valores_contacto();
				
				
				if (todo_ok) {
					
					
					//Inserto el contacto
					TwinDB twindb = new TwinDB(mycontext);
					
					

					twindb.insertaCONTACTO(telefono_usuario,pais_usuario,0,nombre_usuario,"",0, "",  -1); 



					// The contact is read back by phone number so the rest of the flow works with
					// the stored row; if it is not found nothing else happens and the screen stays
					// open.
					ContactoVo nuevo_contacto_agregado  = twindb.recuperaContacto(telefono_usuario);




					// An existing conversation for this number (lookup key 0L) has its id copied
					// into flag_aux_1, which is then passed to the conversation insert.
					if (nuevo_contacto_agregado != null) {

						//EXISTE CONVERSACION?
						Notification existe_ya_conversacion =  twindb.recuperaNotificacion(nuevo_contacto_agregado.getTelefono(), 0L);
						//EXISTE CONVERSACION?
						if (existe_ya_conversacion != null)
							nuevo_contacto_agregado.setFlag_aux_1(existe_ya_conversacion.getID());


						// The new conversation starts with read state 1.
						int  estado_leido_inicial_conversacion = 1;



						long returned_insert = twindb.insert_USUARIO_O_GRUPO_TWIN_YA_DISPONIBLE(nuevo_contacto_agregado.getTelefono(),0,nuevo_contacto_agregado.getNombre(),estado_leido_inicial_conversacion,"" + mycontext.getResources().getString(R.string.class_IConstants_INFO_TWIN) + mycontext.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_TWIN_YA_DISPONIBLE),"",nuevo_contacto_agregado.getFlag_aux_1());


						// Only a positive returned id shows the system notification, the toast,
						// closes the screen and sends the broadcast; otherwise the screen stays
						// open with no message.
						if (returned_insert > 0) {

							CommunicationService.ShowNotification_Little(mycontext, nuevo_contacto_agregado.getNombre(), nuevo_contacto_agregado.getTelefono(),0L,mycontext.getResources().getString(R.string.class_IConstants_INFO_MENSAJE_CONTACTO_TWIN_YA_DISPONIBLE),returned_insert,null);


							// OK, AVISAMOS AL USUARIO DE QUE EL CONTACTO SE HA CREADO
							Message msg = new Message();
							// 1001 is the only value the handler reacts to.
							msg.arg1 = 1001;
							handler.sendMessage(msg);



							//Actualiza y cierra dialogo
							AddNewContact.this.finish();

							Intent intent_update_conversation = new Intent("com.twinmobile.UPDATE_CONVERSATION");
							mycontext.sendBroadcast(intent_update_conversation);


							//ACTUALIZAMOS DATOS DE CUENTA TWIN
							UserService.actualizaTodaInfoUser(mycontext);


						}



					}
					
					
					
				}
				
				
				
			}
		});
		
	
		
	}
	
	
	
	
	/**
	 * Returns true only when country, phone and name all pass, showing the matching error panel
	 * for the first failing step. The name is checked only after the country and phone pass.
	 */
	private boolean comprobar_valores_contacto() {

		
		
		
		boolean todo_correcto = true;
		
		
		 // All three error panels are hidden first, so errors from an earlier attempt disappear
		 // when that field now passes.
		 LinearLayout error_pais = (LinearLayout) findViewById(R.id.error_pais);
		    error_pais.setVisibility(LinearLayout.GONE);
		    
		    
		    
		    LinearLayout error_telefono = (LinearLayout) findViewById(R.id.error_telefono);
			error_telefono.setVisibility(LinearLayout.GONE);
 
			LinearLayout error_nombre = (LinearLayout) findViewById(R.id.error_nombre);
			error_nombre.setVisibility(LinearLayout.GONE);

			
			String login_nombre = "";
			String login_telefono = "";

			Spinner spinner = (Spinner) findViewById(R.id.seleccionar_pais);
			pais_usuario = Integer.valueOf(TelefonoService.paises_iso[(int)spinner.getSelectedItemId()][0]);


			EditText telefono = (EditText) findViewById(R.id.completar_telefono);
			login_telefono = telefono.getText().toString();
			if (login_telefono == null)
				login_telefono = "";
			login_telefono = login_telefono.trim();

			EditText user = (EditText) findViewById(R.id.completar_nombre);
			login_nombre = user.getText().toString();
			if (login_nombre == null)
				login_nombre = "";
			login_nombre = login_nombre.trim();


			// The order is fixed: country first, then the phone is checked only with a positive
			// country code, since validation needs that code.
			if (pais_usuario>0 ) {

				
				if (login_telefono.length() > 0) { 
			    
				// The result contains "[NOK]" when the number is invalid for the country;
				// otherwise it is the number that is stored and looked up below.
				telefono_usuario = TelefonoService.compruebaTelefonoValido_REGISTRO_USUARIO(login_telefono, pais_usuario, mycontext);
		    	
		    	if (telefono_usuario.indexOf("[NOK]") >= 0) {
		    		
		    	    todo_correcto = false;
		    	    
		    	    TextView error_telefono_texto = (TextView)findViewById(R.id.error_telefono_texto);
		    	    error_telefono_texto.setText(mycontext.getResources().getString(R.string.class_telefonoservice_tlf_no_correcto_para_el_pais)  + TelefonoService.getNombrePais(pais_usuario).toUpperCase());
		    	    
		    	    error_telefono.setVisibility(LinearLayout.VISIBLE);
		    		
		    		
		    	}else {

					
					

					TwinDB twindb = new TwinDB(mycontext);
					ContactoVo existe_contacto = twindb.recuperaContacto(telefono_usuario);


					// A number that is already a contact, or equals TELEFONO_INFO_IXSAVIO, is
					// refused. For an existing contact, its name and number are added to the
					// message.
					if ((existe_contacto != null) || (IConstants.TELEFONO_INFO_IXSAVIO.equalsIgnoreCase(telefono_usuario))) {

						todo_correcto = false;

						TextView error_telefono_texto = (TextView) findViewById(R.id.error_telefono_texto);
						error_telefono_texto.setText(Html.fromHtml(mycontext.getResources().getString(R.string.agregar_nuevo_contacto_telefono_error_yaexiste) + (existe_contacto != null ? "\n" + existe_contacto.getNombre() + " " + existe_contacto.getTelefono() : "")));

						error_telefono.setVisibility(LinearLayout.VISIBLE);


					}





	    	}
		    	
				}else {
		    		
		    	    todo_correcto = false;
		    	    
		    	    TextView error_telefono_texto = (TextView)findViewById(R.id.error_telefono_texto);
		    	    error_telefono_texto.setText(mycontext.getResources().getString(R.string.agregar_nuevo_contacto_telefono_error_vacio));
		    	    
		    	    error_telefono.setVisibility(LinearLayout.VISIBLE);
		    		
		    		
		    	}
				
				
				
				
				
			}else {
				
				 	todo_correcto = false;
				
				 TextView error_pais_texto = (TextView)findViewById(R.id.error_pais_texto);
				    error_pais_texto.setText(getResources().getString(R.string.agregar_nuevo_contacto_pais_error));
				    
				    error_pais.setVisibility(LinearLayout.VISIBLE);
				
			}


		    
		    
		    //AHORA COMPROBAMOS EL NOMBRE
			if (todo_correcto) {

				nombre_usuario = Setting.CompruebaNombreUsuarioCorrecto(login_nombre, getApplicationContext());

				if (nombre_usuario.indexOf("[ERROR]") >= 0) {

					todo_correcto = false;

					TextView error_nombre_texto = (TextView) findViewById(R.id.error_nombre_texto);
					// substring(7) drops the 7-character "[ERROR]" prefix, so "[ERROR]Too short"
					// shows as "Too short".
					error_nombre_texto.setText(nombre_usuario.substring(7));

					error_nombre.setVisibility(LinearLayout.VISIBLE);

				}else {

					//OK A PARTIR DE AHORA SIEMPRE TENDREMOS UN NOMBRE_USUARIO CON LA 1º LETRA MAYUSCULA OK
					nombre_usuario = UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(nombre_usuario);

					
				}

			}
		
		 
		    
		
		return todo_correcto;
	}
	
	
}
