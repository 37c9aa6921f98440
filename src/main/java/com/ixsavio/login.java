/*
 * Runs the sign-in screen: it pre-fills the phone number and password saved in the "twinsetting"
 * preferences, checks the password length and the terms checkbox, then calls
 * UserService.loginToIxsaVio on a background thread. The outcome comes back through the shared
 * static IConstants.GENERAL_MESSAGE_TO_SHOW, which the thread inspects for bracketed tags. The
 * thread then posts integer codes to the UI-thread handler, which shows the error banner or a
 * toast. A successful login opens TwinMobile; a "[NO_ACTIVE]" reply opens nuevousuario, and a
 * "[USER_PENDIENTE_ACTIVACION]" reply saves the typed credentials and opens ActivarCuenta. When
 * the reply means a wrong password, tapping the error banner can ask for the password to be sent
 * again.
 */
package com.ixsavio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.R;
import com.norlanex.TwinMobile;
import com.norlanex.inbox.NotificationIO;

import java.io.File;

/**
 * Activity for the sign-in screen; its static helpers at the end read and write the saved login
 * values without needing an instance.
 */
public class login extends AppCompatActivity {

	private ProgressDialog mydialog;
	
	/**
	 * Text of the error banner; assigned near the end of onCreate, before any click or handler
	 * message can use it.
	 */
	private TextView mensaje_error;
	private LinearLayout capa_mensaje_error;
	
	private EditText user;
	private EditText password;	
	/**
	 * Last clicked view, kept so the background thread can build intents from its context.
	 */
	View myview = null;
	/**
	 * Values copied from the input fields on each click and read later by the background threads,
	 * which trim them.
	 */
	String login_user="";
	String login_password="";
	
	private CheckBox opcion_aceptar_condiciones_generales; 
	
	/**
	 * Created in a field initializer, so it is bound to the thread building the activity and runs
	 * its messages there. That lets the worker threads update views only by sending arg1 codes: 1
	 * refreshes the error banner, 2 and 101 show long confirmation messages.
	 */
	private Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  if (msg.arg1 == 1) {
				  	String mensaje_mostrar = IConstants.GENERAL_MESSAGE_TO_SHOW;
				  	if(mensaje_mostrar==null) mensaje_mostrar ="";
				  	// Strips the status tags, so "[ERROR]ERROR PASSWORD INCORRECTO" becomes "ERROR
				  	// PASSWORD INCORRECTO" and "[OK]" becomes empty.
				  	mensaje_mostrar = mensaje_mostrar.replace("[INFO]","").replace("[ERROR]","").replace("[NO_ACTIVE]","").replace("[USER_PENDIENTE_ACTIVACION]","").replace("[OK]","");
				  	
				  	// Empty or single-space text after stripping counts as no message, and the
				  	// else branch hides the banner.
				  	if(!"".equalsIgnoreCase(mensaje_mostrar) && !" ".equalsIgnoreCase(mensaje_mostrar))
				  	{				  		
				  		capa_mensaje_error.setVisibility(View.VISIBLE);
				  		
				  		//CABECERA MUESTRO MENSAJE ERROR
						int color_app = IConstants.getCOLOR_APP(getBaseContext());
						mensaje_error.setTextColor(color_app);
				  		
				  		
				  		
				  		// Only an exact, case-insensitive match gets the resend-code text and a
				  		// clickable banner; any other text is shown as is, with the click action
				  		// cleared.
				  		if("ERROR PASSWORD INCORRECTO".equalsIgnoreCase(mensaje_mostrar))
				  		{
				  			mensaje_error.setText(R.string.VolverEnviarCodigoLogin);
					  		doLinkVolverRecibirCodigo();
				  		}else{
				  			mensaje_error.setText(mensaje_mostrar);
				  			DONTdoLinkVolverRecibirCodigo();				  			
				  		}
				  		
				  	}else{
				  		capa_mensaje_error.setVisibility(View.GONE);
				  		mensaje_error.setText("");
				  		DONTdoLinkVolverRecibirCodigo();
				  	}
			  }
			  if (msg.arg1 == 2) {
				  UtilsService.mostrar_ok_usuario_largo(login.this, "", getResources().getString(R.string.class_activarcuenta_info_acceso_correcto));
				  
				  
			  }
			  if (msg.arg1 == 101) {
				  UtilsService.mostrar_ok_usuario_largo(login.this, "", getResources().getString(R.string.class_activarcuenta_info_cod_enviado_ok));
			  }
		  }
	}; 

	@Override
	public void onResume() {
	    super.onResume();  // Always call the superclass method first
	    // Set again on resume as well as in onCreate, so coming back to this screen restores the
	    // value 1.
	    IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
	    
	}
	
	/**
	 * Static so the listeners and background threads can reach a context; it holds the
	 * Application, not the activity.
	 */
	static Context mycontext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Locale is configured before setContentView so the layout's strings come out in the
        // chosen language.
        UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
        
        setContentView(R.layout.login);
        mycontext = getApplication();
        
        IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
        
        user = (EditText) findViewById(R.id.login_numtelefono);
		password = (EditText) findViewById(R.id.login_password);
		String actual_login_user = getLOGIN_NUM_TELEFONO(mycontext);		
		// Saved values are only copied in when non-empty, leaving the layout's own content
		// otherwise.
		if(actual_login_user!=null && !"".equalsIgnoreCase(actual_login_user)) user.setText(actual_login_user);
		String actual_login_password = getLOGIN_PASSWORD(mycontext);		
		if(actual_login_password!=null && !"".equalsIgnoreCase(actual_login_password)) password.setText(actual_login_password);
		user.requestFocus();
		mycontext = getApplication();
		
		//WRAPPER - USER
		TextInputLayout completar_telefonoWrapper = (TextInputLayout) findViewById(R.id.login_numtelefonoWrapper);
        completar_telefonoWrapper.setHint(getResources().getString(R.string.login_telefono));
        //WRAPPER - PASSWORD
        TextInputLayout completar_nombreWrapper = (TextInputLayout) findViewById(R.id.login_passwordWrapper);
        completar_nombreWrapper.setHint(getResources().getString(R.string.login_password));
        
		
		 //CONDICIONES GENERALES
	     opcion_aceptar_condiciones_generales = (CheckBox) findViewById(R.id.opcion_aceptar_condiciones_generales);
	     // Any exception while wiring the terms link is swallowed, so the screen still opens
	     // without it.
	     try{
			TextView link_condiciones_uso = (TextView) findViewById(R.id.link_condiciones_uso_aceptar);
			link_condiciones_uso.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					// The link opens the URL stored in a string resource with ACTION_VIEW, handing
					// it to whatever app handles it.
					String url = mycontext.getResources().getString(R.string.eula_link_politica_privacidad);
        	        Intent i = new Intent(Intent.ACTION_VIEW);
        	        i.setData(Uri.parse(url));
        	        startActivity(i);
				}
			});
	     }catch(Exception e){	        	 
	     }
		
		
        //LOGIN 
        Button buttonLogin = (Button) findViewById(R.id.btn_login);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	
            	// Hides the banner from a previous attempt before this one starts.
            	capa_mensaje_error.setVisibility(View.GONE);
            	myview = view;
            	
            	EditText user = (EditText) findViewById(R.id.login_numtelefono);
        		login_user = user.getText().toString();
        		EditText password = (EditText) findViewById(R.id.login_password);
        		login_password = password.getText().toString();
        		
            	boolean correcto_telefono = false;
            	boolean correcto_password = false;
            	
            	// The phone number is not checked: this flag is set true unconditionally, so only
            	// the password length and the checkbox gate the login.
            	correcto_telefono = true;
        		
            	if(login_user==null) login_user="";
        		if(login_password==null) login_password="";
        		
        		// Length is measured before trimming, so "abcd " (5 chars) passes here though the
        		// value sent after trim has 4.
        		if(login_password.length()>=5) correcto_password = true;
            	else UtilsService.mostrar_info_usuario_largo(view.getContext(), "", getResources().getString(R.string.class_login_password_corto));
            	
            	if(correcto_telefono && correcto_password)
            	{
            		if(opcion_aceptar_condiciones_generales.isChecked())
            		{      
            			// The progress dialog is dismissed by the thread in both the success and
            			// failure branches.
            			mydialog = ProgressDialog.show(login.this, "", getResources().getString(R.string.class_login_info_accediendo_twin));
    	                Thread receptionThread = new Thread(new Runnable() {
    	                    public void run() {
    	                    	// The call reports its outcome through this shared static string,
    	                    	// so it is cleared first; otherwise a message left by an earlier
    	                    	// attempt would be read as this one's.
    	                    	IConstants.GENERAL_MESSAGE_TO_SHOW = "";
        	                    UserVo currentuser = UserService.loginToIxsaVio(getApplicationContext(), true, myview, login_user.trim(), login_password.trim(), "");
        	                    
        	                    String aux_response = IConstants.GENERAL_MESSAGE_TO_SHOW;
        	                    if(aux_response==null) aux_response = ""; 
        	                    
        	                    // Pending-activation replies skip the banner update, since that
        	                    // case leaves the screen for ActivarCuenta instead. On success the
        	                    // message is still sent, and an empty reply just hides the banner.
        	                    if(aux_response.indexOf("[USER_PENDIENTE_ACTIVACION]")<0)
        	                    {
        	                    	Message msg = new Message();
        	                        msg.arg1 = 1;
        	                        handler.sendMessage(msg);
        	                    }
        	                    
        	                    // A non-null UserVo means the login succeeded; null falls to the
        	                    // tag checks below.
        	                    if(currentuser!=null)
        	                    {            	                    	
        	                    	mydialog.dismiss();
        	                    	
        	                    	Message msg = new Message();
        	                        msg.arg1 = 2;
        	                        handler.sendMessage(msg);
        	                        
        	                    	// Shared static flags in IConstants are set before the main
        	                    	// screen is started.
        	                    	IConstants.PESTAÑA_MOSTRAR_LOGIN = 1;
        	                    	IConstants.RESPONDER_MENSAJE = false;
        	                    	IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
        	                    	Intent i = new Intent(myview.getContext(), TwinMobile.class);
        	            			startActivity(i);
        	            			// The thread keeps running after finish, so the folder
        	            			// creation and the history read below happen after this screen
        	            			// closes.
        	            			login.this.finish();
        	            			
        	            			//CREAR CARPETAS
        	            	        try{
        	            	        	// Creates "twin/data" under external storage if it does
        	            	        	// not exist; any failure is swallowed so it cannot stop
        	            	        	// the login.
        	            	        	File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"twin/data");
        	            	        	if(directoriotwin!=null)
        	            	        	{
        	            	        		if (!directoriotwin.exists())	directoriotwin.mkdirs();
        	            	        	}
        	            	        }catch(Exception e){	            	        		
        	            	        }	            	        	
        	            	        
        	            			// Calls readHISTORICO_TWINPOINT with the application context,
        	            			// still on the background thread.
        	            			NotificationIO io = new NotificationIO();
        	                        io.readHISTORICO_TWINPOINT(getApplicationContext());
        	            			
        	                    }else{
        	                    	mydialog.dismiss();
        	                    	
        	                    	// The two tag checks are independent ifs, each starting its
        	                    	// own activity and finishing this one.
        	                    	if(aux_response.indexOf("[NO_ACTIVE]")>=0)
        	                    	{
        	                    		//S: INVITACION A NUEVA PANTALLA REGISTRO
	        	            			Intent i = new Intent(myview.getContext(), nuevousuario.class);
	        	            			startActivity(i);
	        	            			login.this.finish();
        	                    	}
        	                    	
        	                    	if(aux_response.indexOf("[USER_PENDIENTE_ACTIVACION]")>=0)
        	                    	{
        	                    		//USUARIO CON CUENTA EN TEMPORAL => INGRESO COD ACTIVACION - MENSAJE RECIBIDO
        	                    		IConstants.NUMERO_TELEFONO_A_ACTIVAR = login_user.trim();
        	                    		// LOGIN USER -- PASSWORD
        	                        	setLOGIN_NUM_TELEFONO(mycontext, login_user);
        	                        	setLOGIN_PASSWORD(mycontext, login_password);
        	                        	
        	            				Intent i = new Intent(myview.getContext(), ActivarCuenta.class);
        	            				startActivity(i);
        	            				login.this.finish();
        	            				
        	                    	}
        	                    }	                    
    	                    }
    					});
        	                
    					receptionThread.start();
    					
            		}else{
            			// Without the terms checkbox ticked, nothing is sent and only a toast is
            			// shown.
            			Toast.makeText(mycontext, R.string.login_linkcondiciones_de_uso_aceptar, Toast.LENGTH_LONG).show();
            		}
            	}          	
            }
        });
        
        //CREAR CUENTA 
        LinearLayout buttonCrearCuenta = (LinearLayout) findViewById(R.id.btn_accioncrearcuenta);
        buttonCrearCuenta.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
            	//S: INVITACION A NUEVA PANTALLA REGISTRO
            	EditText user = (EditText) findViewById(R.id.login_numtelefono);
        		String actual_telefono =  user.getText().toString();
        		// The typed phone is passed on only when non-empty, while the current name is
        		// always reset to empty before opening registration. This screen is not finished,
        		// so back returns here.
        		if(actual_telefono!=null && !"".equalsIgnoreCase(actual_telefono))
        		{
        			IConstants.setCurrentTelefono(mycontext, actual_telefono);
        		}
        		IConstants.setCurrentNombre(mycontext,  "");
            	
        		Intent i = new Intent(mycontext, nuevousuario.class);
    			startActivity(i);
            }
        });
		
        //CAMBIO COLORES
        int color_cabecera = Color.parseColor("#4B4B4B");
        
        ImageView icon_header = (ImageView) findViewById(R.id.icon_header);
        icon_header.setColorFilter(color_cabecera, PorterDuff.Mode.SRC_ATOP);
        TextView icon_header_text = (TextView) findViewById(R.id.icon_header_text);
        icon_header_text.setTextColor(color_cabecera);
        
        ImageView icon_mensaje_error = (ImageView) findViewById(R.id.icon_mensaje_error);
        // The error icon is rebuilt as a bitmap from the twincontacto drawable with the accent
        // colour as background.
        Bitmap twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(mycontext, R.drawable.twincontacto, IConstants.getCOLOR_APP_ACCENT(mycontext));
    	icon_mensaje_error.setImageBitmap(twinbitmap);
		

		TextView login_aun_no_usuario_text = (TextView) findViewById(R.id.login_aun_no_usuario_text);
		login_aun_no_usuario_text.setTextColor(IConstants.getCOLOR_APP_ACCENT(mycontext));
		
		//ERROR
		mensaje_error = (TextView) findViewById(R.id.mensaje_error);
		mensaje_error.setText("");
		
		//ERROR
		capa_mensaje_error = (LinearLayout) findViewById(R.id.capa_mensaje_error);
		// The banner starts hidden and is only shown by handler message 1.
		capa_mensaje_error.setVisibility(View.GONE);
		
		//RECORDAR PASSWORD
		TextView recordar_password = (TextView) findViewById(R.id.recordar_password);
		recordar_password.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(final View view) {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		        // Shows an info message with an OK button that does nothing beyond closing the
		        // dialog; touching outside also closes it.
		        builder.setMessage(getResources().getString(R.string.login_remember_password_info))
		               .setPositiveButton(getResources().getString(R.string.general_boton_ok), new DialogInterface.OnClickListener() {
		        	  public void onClick(DialogInterface dialog, int id) { 
		               }
		           });
		        AlertDialog alertDialog = builder.create();
		        alertDialog.setCanceledOnTouchOutside(true);		        
		        alertDialog.show();
		    	
		    }
		});
		
		
    }
    
    
    //MENSAJE ERROR SIN ACCION AL PULSAR
    private void DONTdoLinkVolverRecibirCodigo() {
    	LinearLayout buttonLogin = (LinearLayout) findViewById(R.id.capa_mensaje_error);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
	            public void onClick(final View view) {
	            }
	        });
	}
	
    

    //MENSAJE ERROR: AL PULSAR SE REENVIA EL PASSWORD
    private void doLinkVolverRecibirCodigo() {
    	LinearLayout buttonLogin = (LinearLayout) findViewById(R.id.capa_mensaje_error);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
	            public void onClick(final View view) {
	            	
	            	myview = view;
	            	
	            	EditText user = (EditText) findViewById(R.id.login_numtelefono);
	        		login_user = user.getText().toString();
	        		EditText password = (EditText) findViewById(R.id.login_password);
	        		login_password = password.getText().toString();
	            	
	            	boolean correcto_telefono = false;
	            
	            	if(login_user==null) login_user="";
	            	
	            	// The flag is forced true, so the confirmation dialog always appears, even
	            	// when the phone field is empty.
	            	correcto_telefono = true;
	            	
	            	if(correcto_telefono)
	            	{
	            		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
	    		        builder.setTitle(getResources().getString(R.string.class_activarcuenta_title_enviar_recordatorio_password));
	    		        builder.setIcon(android.R.drawable.ic_dialog_info);
	    		        // The dialog message splices the typed number between two string
	    		        // resources.
	    		        builder.setMessage(getResources().getString(R.string.class_activarcuenta_enviar_password_1) +
	    		        		login_user + getResources().getString(R.string.class_activarcuenta_enviar_password_2))
	    		               .setPositiveButton(getResources().getString(R.string.general_boton_enviar), new DialogInterface.OnClickListener() {
	    		        	  public void onClick(DialogInterface dialog, int id) { 
	    		        		
	    		        		  mydialog = ProgressDialog.show(login.this, "", getResources().getString(R.string.class_activarcuenta_enviando_password));
	    		                  Thread receptionThread = new Thread(new Runnable() {
	    		                      public void run() {
	    		                      	// Cleared before the call for the same reason as in the
	    		                      	// login thread, so only this request's reply is checked.
	    		                      	IConstants.GENERAL_MESSAGE_TO_SHOW = "";
	        	                      	UserService.loginToIxsaVio(getApplicationContext(), true, null, login_user.trim(), "", "?cmd=reenviarpassword&from=1");
	        	                      
	        	                      	mydialog.dismiss();
	      	                    	
	        	                      	// A reply containing "[INFO]" counts as sent and shows the
	        	                      	// confirmation (code 101). Anything else, including null,
	        	                      	// goes through code 1, which shows the stripped reply in
	        	                      	// the banner or hides it when empty.
	        	                      	if( IConstants.GENERAL_MESSAGE_TO_SHOW!=null && IConstants.GENERAL_MESSAGE_TO_SHOW.contains("[INFO]"))
	        	                    	{
	      	                    		Message msg = new Message();
	        	              	        msg.arg1 = 101;
	        	              	        handler.sendMessage(msg);
	        	                    	}else{
	        	                    		Message msg = new Message();
	        		              	        msg.arg1 = 1;
	        		              	        handler.sendMessage(msg);
	        	                    	}	                    
	        	                      
	      		                      }
	      						});      	                
	      		                  receptionThread.start();
	    		        	             
	    		          }
	    		      }).setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
	    		          public void onClick(DialogInterface dialog, int id) {
	    		              // User cancelled the dialog
	    		          }
	    		      	});
	    		      // Create the AlertDialog
	    		      AlertDialog alertDialog = builder.create();
	    		      alertDialog.show();
	    		      
	            	}else{
	            		UtilsService.mostrar_info_usuario_largo(view.getContext(), "", getResources().getString(R.string.class_login_info_introduce_tlf_valido));
	            	}
	            }
	            
	        });
	}
	
    
	

	/*
	 * SETTINGS
    */    
	public static void setLOGIN_NUM_TELEFONO(Context context, String login_numtelefono) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(login_numtelefono==null) login_numtelefono="";
        editor.putString("login_numtelefono",  login_numtelefono.trim());
        editor.commit();
    }
	
	/**
	 * Returns "" when nothing has been saved yet; onCreate treats "" as nothing to pre-fill.
	 */
	public static String getLOGIN_NUM_TELEFONO(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
        String returned = sharedPreferences.getString("login_numtelefono", "");
        return returned;
    }
	
	/**
	 * Saved in plain form under "login_password" in the same private "twinsetting" file, with
	 * trimming and null handling the same as the phone setter.
	 */
	public static void setLOGIN_PASSWORD(Context context, String login_password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(login_password==null) login_password="";
        editor.putString("login_password",  login_password.trim());
        editor.commit();
    }
	
	public static String getLOGIN_PASSWORD(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
        String returned = sharedPreferences.getString("login_password", "");
        return returned;
    }
	
	 /**
	  * Despite the parameter name, the value goes under the "login_codactivacion" key, trimmed,
	  * with null stored as "".
	  */
	 public static void setCODIGO_ACTIVACION(Context context, String login_password) {
	        SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        if(login_password==null) login_password="";
	        editor.putString("login_codactivacion",  login_password.trim());
	        editor.commit();
	    }
		
		/**
		 * Gives "" when no value has been saved under "login_codactivacion".
		 */
		public static String getCODIGO_ACTIVACION(Context context) {
	        SharedPreferences sharedPreferences = context.getSharedPreferences("twinsetting", Context.MODE_PRIVATE);
	        String returned = sharedPreferences.getString("login_codactivacion", "");
	        return returned;
	    }

}
