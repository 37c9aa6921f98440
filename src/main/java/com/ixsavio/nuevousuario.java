/*
 * Registration screen for a new user. The continue button reads the country, phone, name and both
 * password fields, validates them locally, and on success asks the server on a background thread
 * whether the phone is already known. Worker threads never touch the screen directly; they post a
 * Message whose arg1 code the handler turns into the next step: 2 stores the credentials and opens
 * ActivarCuenta, 3 reports an existing user, 10 asks the user to confirm sending the activation
 * SMS, and 22 reports a server error. Confirming that dialog sends the create-user request on
 * another thread, and its [OK] also ends in code 2. The validated values live in instance fields
 * shared by the click listener, the dialog, the threads and the handler.
 */
package com.ixsavio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.R;
import com.norlanex.Setting;

import java.net.URLEncoder;

public class nuevousuario extends AppCompatActivity{

	/**
	 * Holds the application context set in onCreate. Because it is static, it is shared by every
	 * instance; the handler, the terms link, the toast and the back-key intent all read it.
	 */
	static Context mycontext=null;
	/**
	 * Static so the click listener, the dialog and the worker threads reach the same progress
	 * dialog. Each request shows a new one before starting its thread, and that thread dismisses
	 * it once the server has answered.
	 */
	private static ProgressDialog mydialog =null;
	/**
	 * Written by the worker threads with the raw server reply. It is reset to empty before each
	 * request, so a call that produces nothing falls through to error code 22.
	 */
	String respuesta_from_server="";
	/**
	 * The view from the last continue-button click. The handler and the SMS dialog use its
	 * context, which is set because both of those paths start from that click.
	 */
	View myview=null;
	/**
	 * Validated form values: the country number from column 0 of TelefonoService.paises_iso (it
	 * must be above zero), the phone as returned by the validator, the capitalised name and the
	 * lower-cased password.
	 */
	int pais_usuario = 0;
	String telefono_usuario,password_usuario,nombre_usuario;
	/**
	 * Counts back presses. Being static, the count carries across instances; it returns to 0 when
	 * the second press opens login.
	 */
	private static int NUM_KEY_BACK =0;
	private CheckBox opcion_aceptar_condiciones_generales;
	
	/**
	 * The handler is created on the thread that constructs the activity, so handleMessage runs on
	 * the UI thread and can show dialogs and start activities for results posted from worker
	 * threads. Each code is tested on its own, and every message sets just one.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if (msg.arg1==2) {
	    		// Code 2 arrives both when the server reports the number as pending activation and
	    		// after a successful create-user request. The phone and password are saved and any
	    		// old activation code is cleared before ActivarCuenta opens. This activity then
	    		// finishes.
	    		IConstants.NUMERO_TELEFONO_A_ACTIVAR=telefono_usuario;
	    		login.setLOGIN_NUM_TELEFONO(mycontext, telefono_usuario);
				login.setLOGIN_PASSWORD(mycontext, password_usuario);
				login.setCODIGO_ACTIVACION(mycontext, "");
				Intent i = new Intent(myview.getContext(), ActivarCuenta.class);
				IConstants.ACTUAL_PANTALLA_REGISTRO=3;
			    startActivity(i);
			    nuevousuario.this.finish();
				
			}
	    	if (msg.arg1==3) {//Ya esta dado de alta el numero
				UtilsService.mostrar_ok_usuario_largo(nuevousuario.this,"", getResources().getString(R.string.class_nuevousuario_error_usuario_ya_registrado));
			}
	    	
	    	if (msg.arg1==10){//Todo correcto hay que enviar el sms
				LanzarConfirmacionEnvioSMSActicacion();
			}
	    	
	    	if (msg.arg1==22){//[ERROR] EN CUENTA DE ACTIVACION CENTRAL SERVER
				UtilsService.mostrar_ok_usuario_largo(nuevousuario.this,"", getResources().getString(R.string.class_activarcuenta_error_activando_usuario));
			}
	    }
	};
	
	
	/**
	 * Si es correcto el usuario entonces ponemos a enviar el SMS a la web y le llegará un sms con el código
	 * al usuario con ese pin.
	 */
	private void LanzarConfirmacionEnvioSMSActicacion(){ 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.class_nuevousuario_title_enviar_sms_activacion));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// The message shows the phone and the country name resolved from pais_usuario. Cancel does
		// nothing and leaves the user on the form.
		builder.setMessage(getResources().getString(R.string.class_nuevousuario_info_enviar_codigo_1)+telefono_usuario+" / "+ TelefonoService.getNombrePais(pais_usuario )+getResources().getString(R.string.class_nuevousuario_info_enviar_codigo_2));
		builder.setPositiveButton(getResources().getString(R.string.general_boton_enviar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Guards again against missing or empty values before any request is made. Either
				// failure shows the generic problem message and nothing is sent.
				if (pais_usuario>0 && telefono_usuario!=null && password_usuario!=null && nombre_usuario!=null ){//Si tenemos datos lanzamos el proceso.
					if("".equalsIgnoreCase(telefono_usuario) || "".equalsIgnoreCase(password_usuario) || "".equalsIgnoreCase(nombre_usuario) ){
						UtilsService.mostrar_ok_usuario_largo(nuevousuario.this,"", getResources().getString(R.string.general_info_problema_general));
					}else{
						// Without connectivity no thread starts and the user gets the internet
						// warning instead.
						boolean estado_internet=UtilsService.CheckInternetConnection(getApplication());
			  			if (estado_internet){
			  				mydialog = ProgressDialog.show(nuevousuario.this,
			  						"", getResources().getString(R.string.class_nuevousuario_enviado_sms_activacion));
			  				Thread receptionThread = new Thread(new Runnable() {
			  	                public void run() {
			  	                	CommunicationService twinServer = new CommunicationService();
			  					    respuesta_from_server="";
			  					    try {
			  							// Name and password are URL-encoded as ISO-8859-1, while
			  							// phone and country go in unchanged. Any exception is
			  							// swallowed and leaves the reply empty, which the check
			  							// below turns into code 22.
			  							respuesta_from_server = twinServer.ObtainResponseFromURL(getApplication(),"https://www.smsservice.example/sms/gratis/appconnectiontwin?cmd=createnewuser&tlf="+telefono_usuario+"&pais="+pais_usuario+"&nombre="+URLEncoder.encode(nombre_usuario,"iso-8859-1")+"&password="+URLEncoder.encode(password_usuario,"iso-8859-1"));
			  						} catch (Exception e) {}
			  					    
			  					    mydialog.dismiss();
			  						// Only an exact [OK], compared ignoring case and without
			  						// trimming, moves on to activation with code 2. Any other
			  						// reply, including an empty one, posts 22.
			  						if ("[OK]".equalsIgnoreCase(respuesta_from_server)){
			  							Message msg = new Message();
			  					    	msg.arg1 = 2; // Usuario creado, pasamos a la activación
			  				            handler.sendMessage(msg);  
			  						}else{								
			  							Message msg22 = new Message();
			  							msg22.arg1 = 22; //[ERROR] creando usuario en servidor central
			  							handler.sendMessage(msg22);
			  						}
			  	                }
			  				});
			  				receptionThread.start();
			  			}else{
			  				UtilsService.mostrar_info_usuario_largo(myview.getContext(),"", getResources().getString(R.string.general_info_problema_internet));
			  			}
					}
				}else{
					UtilsService.mostrar_ok_usuario_largo(nuevousuario.this,"", getResources().getString(R.string.general_info_problema_general));
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {

		    }
		});
	
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    // Marks the registration step as 2 each time this screen comes to the front. The handler
	    // sets 3 before opening activation, and the back key sets 1 before opening login.
	    IConstants.ACTUAL_PANTALLA_REGISTRO = 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Configuramos el idioma
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		
		setContentView(R.layout.registro_nuevousuario);
		
		mycontext = getApplication();//Obtenemos el context que tiene todo el telefono para poder acceder a las SharedPreferences.
		
		//Input telefono
		TextInputLayout completar_telefonoWrapper = (TextInputLayout) findViewById(R.id.completar_telefonoWrapper);
		completar_telefonoWrapper.setHint(getResources().getString(R.string.registro_nuevo_usuario_infotelefono));
		
		//Input nombre
		TextInputLayout completar_nombreWrapper = (TextInputLayout) findViewById(R.id.completar_nombreWrapper);
		completar_nombreWrapper.setHint(getResources().getString(R.string.registro_nuevo_usuario_infonombre));
		
		//Input inicio password
		TextInputLayout completar_passwordWrapper = (TextInputLayout) findViewById(R.id.completar_passwordWrapper);
		completar_passwordWrapper.setHint(getResources().getString(R.string.registro_nuevo_usuario_infopassword));
		
		//Input repetir password
		TextInputLayout repetir_passwordWrapper = (TextInputLayout) findViewById(R.id.repetir_passwordWrapper);
		repetir_passwordWrapper.setHint(getResources().getString(R.string.registro_nuevo_usuario_inforepetirpassword));
		
		
		EditText usuario_phone = (EditText) findViewById(R.id.completar_telefono);
		
		EditText usuario_nombre = (EditText) findViewById(R.id.completar_nombre);

		opcion_aceptar_condiciones_generales = (CheckBox) findViewById(R.id.opcion_aceptar_condiciones_generales);
		
		// Any exception while wiring the terms link, such as a missing view, is ignored so the
		// rest of the screen still builds. A tap opens the URL from the string resource in an
		// external viewer.
		try{
			TextView link_condiciones_uso = (TextView) findViewById(R.id.link_condiciones_uso_aceptar);
			link_condiciones_uso.setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
					String url = mycontext.getResources().getString(R.string.eula_link_politica_privacidad);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
		        }
		    });
		}catch(Exception e){}
		
		Button buttonLogin = (Button)findViewById(R.id.btn_continuar_registro);		
		buttonLogin.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View view) {	
				IConstants.ACTUAL_PANTALLA_REGISTRO=2;
				//Recogemos toda la información
				myview = view;
				boolean todo_correcto = true;
                EditText input_field_nombre = (EditText) findViewById(R.id.completar_nombre);
				String login_nombre = input_field_nombre.getText().toString();

				// Each raw value is defaulted to empty, so the checks below only ever deal with
				// strings.
				if (login_nombre==null)login_nombre="";
				//Pais
				Spinner s = (Spinner) findViewById(R.id.seleccionar_pais);
				// With an ArrayAdapter the selected item id equals its position. So pos indexes
				// the same row of TelefonoService.paises_iso that supplied the spinner label, and
				// column 0 of that row is parsed as the country number. For example, picking the
				// third entry gives pos 2 and the number in paises_iso[2][0].
				int pos = (int) s.getSelectedItemId();
				pais_usuario = new Integer(TelefonoService.paises_iso[pos][0]);
				EditText input_field_telefono = (EditText)findViewById(R.id.completar_telefono); //Telefono del contacto
				String login_telefono=input_field_telefono.getText().toString();				

				if (login_telefono==null)login_telefono="";
                EditText input_field_password = (EditText) findViewById(R.id.completar_password);
				String login_password=input_field_password.getText().toString();

				if (login_password==null)login_password="";
                EditText input_field_repetir_password = (EditText) findViewById(R.id.repetir_password);
				String login_repetir_password=input_field_repetir_password.getText().toString();

				if (login_repetir_password==null)login_repetir_password="";
				
				
				//Comprobamos que el telefono es correcto. Y que tengamos país. 
				if (pais_usuario>0){
					// The validator returns either the normalised phone or a message containing
					// [NOK]. substring(5) drops the five marker characters and shows the rest.
					telefono_usuario = TelefonoService.compruebaTelefonoValido_REGISTRO_USUARIO(login_telefono.trim(), pais_usuario, mycontext);
					if (telefono_usuario.indexOf("[NOK]")>=0){
						todo_correcto=false;
						UtilsService.mostrar_info_usuario_largo(view.getContext(),"", telefono_usuario.substring(5));
					}
				}else{
					todo_correcto=false;
					UtilsService.mostrar_info_usuario_largo(view.getContext(),"", getResources().getString(R.string.class_nuevousuario_info_selecciona_pais));
				}
				
				//Comprobamos nombre usuario.
				if (todo_correcto){
					nombre_usuario = Setting.CompruebaNombreUsuarioCorrecto(login_nombre, getApplicationContext());
					// Uses the same convention with the seven-character [ERROR] marker, which
					// substring(7) strips. A valid name is rewritten with only its first letter in
					// capitals.
					if (nombre_usuario.indexOf("[ERROR]")>=0){
						todo_correcto=false;
						UtilsService.mostrar_info_usuario_largo(view.getContext(), "", nombre_usuario.substring(7)+"\n");
					}else{
						nombre_usuario =UtilsService.devuelveNombrePrimeraLetraMayuscula_RestoNormal(nombre_usuario);
					}
				}
				
				//Comprobamos password
				password_usuario = UtilsService.CompruebaPasswordUsuarioCorrecto(login_password, getApplicationContext());
				if (todo_correcto){//Si vas bien, comprueba este pass.
					if (password_usuario.indexOf("[ERROR]")>=0){
						todo_correcto=false;
						UtilsService.mostrar_info_usuario_largo(view.getContext(), "", password_usuario.substring(7)+"\n");
					}else if (!password_usuario.equalsIgnoreCase(login_repetir_password)){
						todo_correcto=false;
						UtilsService.mostrar_info_usuario_largo(view.getContext(), "", getResources().getString(R.string.class_logincompletar_error_no_coinciden_passwords)+"\n");
					}else{
						//Todo correcto
						password_usuario=password_usuario.toLowerCase();
					}		
				}
								
				if (todo_correcto){
					//Comprobar bien que el numero sera correcto o no
					boolean estado_internet=UtilsService.CheckInternetConnection(getApplication());
		  			if (estado_internet){//Comprobamos todo.
		  				// The terms must be accepted before any request; otherwise a toast asks
		  				// for it and nothing is sent.
		  				if (opcion_aceptar_condiciones_generales.isChecked()){
		  				
			  				//Que no exista ese numero (Comprobar numero en server central)
			  				mydialog = ProgressDialog.show(nuevousuario.this,
			  						"", getResources().getString(R.string.class_nuevousuario_info_creando_usuario));
			  				Thread receptionThread = new Thread(new Runnable() {
			  	                public void run() {
			  	                	CommunicationService twinServer = new CommunicationService();
			  					    respuesta_from_server="";
			  					    // Asks the server whether this phone already exists. The reply
			  					    // is trimmed and compared ignoring case:
			  					    // [PENDIENTE_ACTIVACION] posts 2 and skips straight to
			  					    // activation, [USUARIO_YA_EXISTE] posts 3, [OK] posts 10 to
			  					    // offer the SMS, and anything else posts 22.
			  					    respuesta_from_server = twinServer.ObtainResponseFromURL(getApplication(),"https://www.smsservice.example/sms/gratis/appconnectiontwin?cmd=testuserexists&tlf="+telefono_usuario);
			  					    mydialog.dismiss();
			  					    // A null reply becomes empty, so trim does not fail and the
			  					    // reply ends up as code 22.
			  					    if (respuesta_from_server==null)respuesta_from_server="";
			  					    if("[PENDIENTE_ACTIVACION]".equalsIgnoreCase(respuesta_from_server.trim())){	  						    	
			  					    	Message msg = new Message();
				  				        msg.arg1 = 2; //El usuario esta pendiente de activación
				  				        handler.sendMessage(msg);
			  					    }
			  					    
			  					    else if("[USUARIO_YA_EXISTE]".equalsIgnoreCase(respuesta_from_server.trim())){//Ya existe el usuario 
			  				    	Message msg = new Message();
			  					    	msg.arg1 = 3; //El usuario ya existe
			  				            handler.sendMessage(msg); 
			  					    }
			  					    
			  					    else if("[OK]".equalsIgnoreCase(respuesta_from_server.trim())){
					  						Message msg = new Message();
					  				    	msg.arg1 = 10; // Todo correcto 
					  				    	handler.sendMessage(msg); 
			  					    }else{
			  					    	Message msg22 = new Message();
			  					    	msg22.arg1 = 22; //[ERROR] respuesta no esperada del servidor central
			  					    	handler.sendMessage(msg22);
			  					    }
			  	                }
			  				});
			  				receptionThread.start();
		  				}else{
		  					Toast.makeText(mycontext, R.string.login_linkcondiciones_de_uso_aceptar, Toast.LENGTH_LONG).show();
		  				}
		  			}else{
		  				UtilsService.mostrar_info_usuario_largo(view.getContext(),"", getResources().getString(R.string.general_info_problema_internet));
		  			}
				}
			}
		});
		
		//Pintamos la cabecera del color correspondiente
		int color_cabecera = Color.parseColor("#" + "4B4B4B");
		ImageView icon_header = (ImageView)findViewById(R.id.icon_header); 
		// SRC_ATOP keeps the icon's shape and replaces its colour with the header grey, which the
		// title text also uses.
		icon_header.setColorFilter(color_cabecera, PorterDuff.Mode.SRC_ATOP );
		TextView texto_cabecera = (TextView) findViewById(R.id.icon_header_text);
		texto_cabecera.setTextColor(color_cabecera);
		
        //Creamos el SPINNER DE LOS PAISES
		Spinner s = new Spinner(this);
        
		// Spinner labels come from column 1 of TelefonoService.paises_iso in row order. This keeps
		// list positions aligned with the rows the click listener reads back.
		String[] paises_array = new String[TelefonoService.paises_iso.length];;
		for (int row = 0; row < TelefonoService.paises_iso.length; row++) {
			paises_array[row] = TelefonoService.paises_iso[row][1] ;//Name
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, paises_array);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sItems = (Spinner) findViewById(R.id.seleccionar_pais);
        sItems.setAdapter(spinnerArrayAdapter);

	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean donkeyevent=false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The first back press only counts and returns false without calling super. The second
	    	// press opens login and resets the counter. Because the counter is static, presses on
	    	// different instances also add up.
	    	NUM_KEY_BACK++;
	    	if (NUM_KEY_BACK>1){
	    		NUM_KEY_BACK=0;
	    		//Cargamos la pantalla anterior
    	    	Intent i = new Intent(this.mycontext, login.class);
    	    	IConstants.ACTUAL_PANTALLA_REGISTRO=1;
    			startActivity(i);
	    	    donkeyevent=true;
	    	}
	    } else {
			// Keys other than back keep the default behaviour.
			donkeyevent=super.onKeyDown(keyCode, event);
	    }
	    return donkeyevent;
	}

}
