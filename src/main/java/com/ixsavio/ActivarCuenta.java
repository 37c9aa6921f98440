package com.ixsavio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.R;
import com.norlanex.TwinMobile;
import com.norlanex.inbox.NotificationIO;

import java.io.File;

/** 
 * Muestra la pantalla de activacion de usuario
 */
public class ActivarCuenta extends AppCompatActivity{
	
	// Variables estaticas
	static String CURRENT_TELEFONO = "";
	static String CURRENT_PASSWORD = "";
	static String MENSAJE_ERROR = "";
	
	// Propiedades de la pantalla principal
	private static TextView codigo;
	private static TextView mensaje_error;
	private static LinearLayout capa_mensaje_error;
	
	// Control del dialogo de espera
	private static ProgressDialog mydialog;
	
	private static int NUM_KEY_BACK = 0;
    
	@Override
    public void onResume() {
       super.onResume();
       IConstants.ACTUAL_PANTALLA_REGISTRO = 3;
     }
	

	/**
	 * Coloca el codigo de activacion
	 * 
	 * @param newcodigo
	 */
	public static void setCodigoActivacion(String newcodigo) {
		codigo.setText(newcodigo);
	}

	/**
	 * Evento llamado al crear la activity
	 * 
	 * @param savedInstanceState
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Configuramos el idioma del movil
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		
        this.setContentView(R.layout.activacion);
        
        // 1.- Recuperamos el telefono del usuario
        CURRENT_TELEFONO = IConstants.NUMERO_TELEFONO_A_ACTIVAR.trim();
        
        // 2.- Comprobamos si tiene password de activación para colocarla
        codigo =(EditText)findViewById(R.id.codigo_activacion);
        String current_codigo_activacion = login.getCODIGO_ACTIVACION(this.getApplication());
        if(current_codigo_activacion != null && !"".equalsIgnoreCase(current_codigo_activacion)){
        	codigo.setText(current_codigo_activacion);
        }
		
        ////////////////////
        // CONFIRMAR LOGIN
        ////////////////////
        
        // Capturamos el button para poder asignar un manejador
        Button buttonLogin = (Button)findViewById(R.id.btn_confirmar_activacion);

        // Asociamos a la acción onClick  anonima
        buttonLogin.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View view){
                
                capa_mensaje_error.setVisibility(View.GONE);
                    
        		// Verificamos la conexión a internet
        		boolean estado_internet = UtilsService.CheckInternetConnection(getApplication());
        		
        		if(estado_internet){
                    
	        		// Recuperamos los campos
	        		CURRENT_PASSWORD = codigo.getText().toString().trim();
                    
					if(CURRENT_PASSWORD == null || "".equalsIgnoreCase(CURRENT_PASSWORD) || CURRENT_PASSWORD.length() != 5){
                        UtilsService.mostrar_ok_usuario_largo(ActivarCuenta.this, "", getResources().getString(R.string.class_activarcuenta_info_longitud_codigo));
	        		}
					// Realizamos la activacion en un hilo
					else{
						
						// 1.- Mostrar mensaje progress dialog
						mydialog = ProgressDialog.show(ActivarCuenta.this, "", getResources().getString(R.string.class_activarcuenta_info_accediento_a_twin));
						
						// Creamos un hilo y lanzamos el listener
						Thread receptionThread = new Thread(new Runnable() {
							public void run() {
								
								CommunicationService twinServer = new CommunicationService();
                                
								// Accedo a la URL 
								String respuesta_from_server = twinServer.ObtainResponseFromURL(getApplication(), 
										"https://www.sms-gateway.example/sms/gratis/appconnectiontwin?cmd=activarusuario&tlf=" + CURRENT_TELEFONO + "&act=" + CURRENT_PASSWORD);
                                
                                if(respuesta_from_server != null &&  !"".equalsIgnoreCase(respuesta_from_server) && !"".equalsIgnoreCase(respuesta_from_server)){
	
	                                // Comprobamos si hay error con el password			
									UserVo currentuser = UserService.loginToIxsaVio(getApplicationContext(), true, null,  CURRENT_TELEFONO, respuesta_from_server.trim(), "");
									
									// Comprobamos que ha cargado correctamente el usuario
									if(currentuser != null){
										
										// 3.1.- Quito el dialog principal
										mydialog.dismiss();
										
										// 3.2.- Comprobamos que se pueda mostrar
										Message msg = new Message();
				                        msg.arg1 = 1;
				                        handler.sendMessage(msg);
				                                
				                        IConstants.PESTAÑA_MOSTRAR_LOGIN = 1;
										// Reseteamos los informes de respuesta a mensaje
										IConstants.RESPONDER_MENSAJE = false;
							    		IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
							    		IConstants.NUMERO_TELEFONO_A_ACTIVAR = "";
							    		
										// 3.3.- Accedemos a TwinMobile
										Intent i = new Intent(getApplicationContext(), TwinMobile.class);
										startActivity(i);
										finish();
	
										// 5.- Verificamos que este correctamente creado el directorio de backup SD Card
										try{ 
											File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath() , "twin/data");
											if(directoriotwin != null && !directoriotwin.exists()){
												directoriotwin.mkdirs();
											}
										}catch(Exception e){
										}
										
										// 6.- Recuperamos el historico de twinpoint
								    	NotificationIO io = new NotificationIO();
								    	io.readHISTORICO_TWINPOINT(getApplicationContext());
									}
									// 3.1.- Si usuario no valido
									else {
	
										// 3.2.- Quito el dialog principal
										mydialog.dismiss();
	                                    
										// 3.3.- Mostramos el error al activar el usuario
										MENSAJE_ERROR = getResources().getString(R.string.class_activarcuenta_error_activando_usuario);
                                        
										Message msg = new Message();
				                        msg.arg1 = 3;
				                        handler.sendMessage(msg);
									}
                                }else{
                                    
                                    // 3.1.- Quito el dialog principal
									mydialog.dismiss();
                                    
                                    // 3.2.- Comprobamos que se pueda mostrar el error usuario y password incorrecto
									MENSAJE_ERROR = getResources().getString(R.string.class_activarcuenta_codigo_incorrecto);
                                    
									Message msg = new Message();
			                        msg.arg1 = 2;
			                        handler.sendMessage(msg);
                                }
							}
						});
						// Lanzamos el hilo
						receptionThread.start();
					}
				}
				// No tenemos internet
				else{
					UtilsService.mostrar_info_usuario_largo(ActivarCuenta.this, "", getResources().getString(R.string.general_info_problema_internet));
				}
	        }
        });
        
        
        ///////////////////////
        // REENVIAR LA CLAVE
        //////////////////////
		TextView recordar = (TextView)findViewById(R.id.info_reenviar_codigo);
		
		recordar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
                    
                    capa_mensaje_error.setVisibility(View.GONE);
                    
				    doLinkVolverRecibirCodigo(view);
			}
		});
		
		mensaje_error = (TextView)findViewById(R.id.mensaje_error);
		mensaje_error.setText("");
		capa_mensaje_error = (LinearLayout)findViewById(R.id.capa_mensaje_error);
		capa_mensaje_error.setVisibility(View.GONE);
		
        
        ////////////////////////////////
        // Icono del mensaje de error
        ////////////////////////////////
        ImageView icon_mensaje_error = (ImageView)findViewById(R.id.icon_mensaje_error);
        Bitmap twinbitmap = UtilsService.getImageWithCOLOR_BACKGROUND(getApplication(), R.drawable.twincontacto, IConstants.getCOLOR_APP_ACCENT(getApplication()));
        icon_mensaje_error.setImageBitmap(twinbitmap);
        
        
        /////////////////////////////
        // Recordar password link
        /////////////////////////////
        TextView info_reenviar_codigo = (TextView)findViewById(R.id.info_reenviar_codigo);
        info_reenviar_codigo.setTextColor(IConstants.getCOLOR_APP_ACCENT(getApplication()));
        
    }
    
  
    /**
     * Permite enviar la clave al movil
     * 
     * @param view
     */
    private void doLinkVolverRecibirCodigo(View view){
    	
		// 1.- Recuperamos los valores
    	if(CURRENT_TELEFONO == null)
    		CURRENT_TELEFONO = "";
    	
    	boolean correcto_telefono = true;
    	
		if(correcto_telefono){
						
			// 3.- Preguntar si queremos enviar
			// 3.1.- Mensaje a mostrar
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					
			// 3.3.- Añadimos
			builder.setTitle(getResources().getString(R.string.class_activarcuenta_title_enviar_recordatorio_password));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(getResources().getString(R.string.class_activarcuenta_enviar_password_1) + CURRENT_TELEFONO + getResources().getString(R.string.class_activarcuenta_enviar_password_2))
			.setPositiveButton(getResources().getString(R.string.general_boton_enviar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// Mostramos dialogo de espera
					mydialog = ProgressDialog.show(ActivarCuenta.this, "", getResources().getString(R.string.class_activarcuenta_enviando_password));
					// Creamos un hilo y lanzamos el listener
					Thread receptionThread = new Thread(new Runnable() {
						public void run() {
							
							IConstants.GENERAL_MESSAGE_TO_SHOW = "";
							
							// 3.- Solicitamos el reenvio del codigo
							UserService.loginToIxsaVio(getApplicationContext(), true, null,  CURRENT_TELEFONO, "", "?cmd=reenviarpassword&from=2");
							
							// 3.1.- Quito el dialog principal
			  				mydialog.dismiss();
							
			  				if(IConstants.GENERAL_MESSAGE_TO_SHOW != null && IConstants.GENERAL_MESSAGE_TO_SHOW.contains("[INFO]")){
			  					// 4.- Mostramos el Ok
			  					Message msg = new Message();
	                            msg.arg1 = 101;
	                            handler.sendMessage(msg);
			  				}else{
			  					// 4.- Mostramos el mensaje general
			  					Message msg = new Message();
	                            msg.arg1 = 10;
	                            handler.sendMessage(msg);
			  				}
		  				}
					});
					// Lanzamos el hilo
					receptionThread.start();
				}
			}).setNegativeButton(getResources().getString(R.string.general_boton_cancelar), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// Do nothing
    				}
			}).create().show();
		}	
	}
    
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
	}
    
    
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
             
             NUM_KEY_BACK++;
             
             if (NUM_KEY_BACK > 1)
             {
            	 NUM_KEY_BACK = 0;
            	 
            	 // Volvemos a la pantalla de login
  				 Intent i = new Intent(this.getApplication(), login.class);
  				 IConstants.ACTUAL_PANTALLA_REGISTRO = 1;
  				 this.startActivity(i);
                 handled = true;
            }

        }
        return handled;
    }
    
    
    
    /////////////////////////////////////////////
    // Definición del HANDLER para los mensajes
    /////////////////////////////////////////////
	private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	
	    	// Acceso correcto
			if (msg.arg1==1){
	    		UtilsService.mostrar_ok_usuario_largo(ActivarCuenta.this, "", getResources().getString(R.string.class_activarcuenta_info_acceso_correcto));
	    	}
	    	
			// Error
			if (msg.arg1 == 2){
				UtilsService.mostrar_info_usuario_largo(getApplication(), "", MENSAJE_ERROR);
			}
			
			// Error
			if (msg.arg1 == 3){
				UtilsService.mostrar_info_usuario_largo(getApplication(), "", MENSAJE_ERROR);
			}

			if (msg.arg1 == 10){
			
				// Comprobamos los mensajes generales
	     		String mensaje_mostrar = IConstants.GENERAL_MESSAGE_TO_SHOW;
	     						
	     		if(mensaje_mostrar == null)
	     			mensaje_mostrar = "";
	     				
	     		mensaje_mostrar = mensaje_mostrar.replace("[INFO]", "").replace("[ERROR]", "").replace("[NO_ACTIVE]", "").replace("[USER_PENDIENTE_ACTIVACION]", "").replace("", "");
	     				
	     		if("".equalsIgnoreCase(mensaje_mostrar) || " ".equalsIgnoreCase(mensaje_mostrar)){
	     			capa_mensaje_error.setVisibility(View.GONE);
	     			mensaje_error.setText("");
	     		}
	     		else{
	     			capa_mensaje_error.setVisibility(View.VISIBLE);
	     					
	     			if("ERROR PASSWORD INCORRECTO".equalsIgnoreCase(mensaje_mostrar))
	     				mensaje_error.setText(R.string.VolverEnviarCodigoLogin);
	     			else
	     				mensaje_error.setText(mensaje_mostrar);
	     					
	     		}
	     	}
			
	    	// OK al enviar la password por SMS
			if(msg.arg1 == 101)
				UtilsService.mostrar_ok_usuario_largo(ActivarCuenta.this, "", getResources().getString(R.string.class_activarcuenta_info_cod_enviado_ok));
	    }
	};
}
