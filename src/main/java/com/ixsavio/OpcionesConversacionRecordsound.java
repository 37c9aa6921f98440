/*
 * Records a voice clip from the microphone as soon as the screen opens, lets the user replay it,
 * and sends it into an existing conversation or group. onCreate loads the conversation's
 * Notification from TwinDB, wires the buttons and starts recordAudio, which shows a modal dialog
 * with a running timer; that dialog's stop button calls guardarMensajeTemporal to finish the file
 * and show its duration and size. The play button toggles playback through reproducteElSonido,
 * playMensaje and startPlayProgressUpdater, which polls the player to move the seek bar. Sending
 * copies the temporary file, queues a tagged Message in IConstants.FICHEROS_MULTIMEDIA and hands
 * that list to AddFile. Most state lives in static fields, so it is shared by every instance of
 * this activity.
 */
package com.ixsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlanex.AddFile;
import com.norlanex.R;
import com.norlanex.inbox.Message;
import com.norlanex.inbox.Notification;
import com.db.TwinDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OpcionesConversacionRecordsound extends Activity {

	
	private static ImageView imagen_contacto;
	private static TextView nombre_contacto;
	/**
	 * Conversation the clip is sent to; stays null when no positive id arrives or the lookup finds
	 * nothing, and then sending only shows an error.
	 */
	private Notification NOTIFICACION_ACTUAL = null;
	private static Context mcontext;
	

	/**
	 * Zero means no conversation was passed; only positive ids are looked up.
	 */
	private static long idconversacion = 0;
	
	/**
	 * Non-null only from recordAudio's start until guardarMensajeTemporal or onPause releases it;
	 * recordAudio checks it so a second recorder is never opened.
	 */
	private MediaRecorder recorder_sound = null;
	
	private boolean FLAG_SOUND_RECORDING = false;
	
	/**
	 * Decides whether a tap on the play button starts or pauses; startPlayProgressUpdater clears
	 * it when playback stops.
	 */
	private static boolean FLAG_SOUNS_PLAYING = false;
	private static SeekBar seekbar = null;
	/**
	 * Holds only the file name, which every method joins to external storage plus twin/tmp to get
	 * the full path.
	 */
	private static String PATH_FILE_SOUND_RECORDED = "";
	/**
	 * Base name handed to UtilsService.getNUEVO_NOMBRE_FICHERO together with a type code to build
	 * each new file name.
	 */
	private static String nombre_temporal_fichero = "message.mp3";
	private static TextView texto_info_message;
	
	private static SwitchCompat switch_emotisonos;
	
	private static ImageView player;
	
	/**
	 * Elapsed-time timer for the recording dialog; cancelled by the stop button and by onPause.
	 */
	private static Timer t;
	private static long tStart;

	private static AlertDialog mAlertDialog;

	private static AlertDialog.Builder adBuilder;

	private static TextView timer;

	/**
	 * One shared handler re-posts the progress updater while a clip plays.
	 */
	private static final Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//definimos el uso sin barra de titulo 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.opciones_conversacion_recordsound);
		
		
		mcontext = this;
		Intent intent = getIntent();
		
		try {
						
			// getLongExtra returns the default 0 when the extra is absent.
			idconversacion = intent.getLongExtra("idconversacion",0);
			
		} catch (Exception e) {
		}

		TwinDB datasource = new TwinDB(this);
		
		if (idconversacion > 0) {
			NOTIFICACION_ACTUAL = datasource.recuperaNotificacionByID(idconversacion);
		}
		
		// The switch's own listener does nothing; its state is read only when sending, to choose
		// between a plain recording and an emotisono.
		switch_emotisonos = (SwitchCompat) findViewById(R.id.switch_emotisonos);
		switch_emotisonos.setSwitchPadding(40);
		switch_emotisonos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
		

		// The text and its container both send, so a tap anywhere on the button works; the cancel
		// pair below works the same way.
		TextView boton_ok_texto = (TextView) findViewById(R.id.boton_ok_texto);
		boton_ok_texto.setText(getResources().getString(R.string.general_boton_enviar).toUpperCase());
		boton_ok_texto.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
					
				COMPONER_SONIDO_Y_ENVIAR();
			}
		});
		
		boton_ok_texto.setTextColor(IConstants.getCOLOR_APP_SECONDARY(mcontext)); 
		
		LinearLayout boton_ok = (LinearLayout) findViewById(R.id.boton_ok);
		boton_ok.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
					
				COMPONER_SONIDO_Y_ENVIAR();
			}
		});

		
		TextView boton_cancelar_texto = (TextView) findViewById(R.id.boton_cancelar_texto);
		boton_cancelar_texto.setText(getResources().getString(R.string.general_boton_cancelar).toUpperCase());
		boton_cancelar_texto.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
					
				// The player is released before finish so playback does not continue after the
				// screen closes.
				salirSinEnviar();
				finish();
			}
		});
		
		LinearLayout boton_cancelar = (LinearLayout) findViewById(R.id.boton_cancelar);
		boton_cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				salirSinEnviar();
				finish();
			}
		});

		TextView texto_info_emotisonos = (TextView) findViewById(R.id.texto_info_emotisonos);
		texto_info_emotisonos.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
					
				mostrarInfoSobreEmotisonos();
			}
		});
		
		ImageView imagen_info_emotisonos = (ImageView) findViewById(R.id.imagen_info_emotisonos);
		imagen_info_emotisonos.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
					
				mostrarInfoSobreEmotisonos();
			}
		});
		
		
		player = (ImageView) findViewById(R.id.player);

		player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				// Playback always starts from position 0.
				reproducteElSonido(0);
			}
		});
		


		imagen_contacto = (ImageView) findViewById(R.id.imagen_contacto);
		nombre_contacto = (TextView) findViewById(R.id.nombre_contacto);
		
		//coloca la imagen de perfil y el nombre del contacto
		updateImageName();
		
		
		
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		texto_info_message = (TextView) findViewById(R.id.texto_info_play);
		
		// On a fresh instance the recorder is null, so recording begins the moment the screen
		// opens.
		if (recorder_sound == null) {
			//inicia la grabación
			FLAG_SOUND_RECORDING = true;
			// Placeholder 0..100 range until playMensaje sets the maximum to the clip's length in
			// milliseconds.
			seekbar.setMax(100);
			seekbar.setProgress(0);
			
			recordAudio();
		}
		
	}

	


	@Override
	protected void onPause() {
		
		//para matar servicios abiertos en esta clase.
		super.onPause();

		
		try {

			// The timer is cancelled first so it stops posting updates to a paused screen.
			if (t != null) {
				t.cancel();
				t = null;
			}
			
			if (recorder_sound != null)
			{
				// The recorder is released without stop, so an unfinished recording is abandoned.
				recorder_sound.release();
				recorder_sound = null;
			}
			if (media_player != null) {
				media_player = null;
			}
			
			AddFile.BORRAR_ARCHIVOS_TMP();
		
			// The pending media list is reset so nothing queued here outlives the pause.
			IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();
		} catch (Exception e) {
		}
	}

	

	
	/**
	 * Copies the player's position in milliseconds onto the seek bar, whose maximum is the clip's
	 * duration, then re-posts itself after 1 ms while the player is still playing. Example: a 3200
	 * ms clip at position 1600 puts the bar at its midpoint. Once playback has stopped, it pauses
	 * the player, restores the play icon and clears the playing flag, which ends the loop.
	 */
	public void startPlayProgressUpdater() {
		
		try {
			
			if (media_player != null && seekbar != null) {
				seekbar.setProgress(media_player.getCurrentPosition());
				
				if (media_player.isPlaying()) {
					Runnable notification = new Runnable() {
						public void run() {
							startPlayProgressUpdater();
						}
					};
					handler.postDelayed(notification,1);
				}else{
					media_player.pause();
					
					player.setImageResource(R.drawable.mymenu_videoplay);
					FLAG_SOUNS_PLAYING = false;
				}				
			}
		} catch (Exception e) {
		}
	}



	/**
	 * Fills the header. A positive group id shows the group: its name from the stored group, else
	 * from the notification, else a generic title, and its image or a default group icon.
	 * Otherwise it shows the contact found by phone number, adding the "my user" label when that
	 * number is the current user's own. If no contact is found, it falls back to the
	 * notification's name or a generic label with the default contact icon. Names are rendered as
	 * HTML.
	 */
	private void updateImageName () {
		
		try {
			
			if (NOTIFICACION_ACTUAL.getIdgrupo() > 0) {

				String nombre_grupo_existente = null;
				GroupVo grupo_existente = UserService.getGrupo(NOTIFICACION_ACTUAL.getIdgrupo());
				
				if (nombre_grupo_existente == null || "".equalsIgnoreCase(nombre_grupo_existente)) {
					
					if (grupo_existente != null && grupo_existente.getNombreGrupo() != null && !"".equalsIgnoreCase(grupo_existente.getNombreGrupo())) {
						nombre_grupo_existente = grupo_existente.getNombreGrupo();
						
					}else{
						
						if (NOTIFICACION_ACTUAL.getNombregrupo() != null && !"".equalsIgnoreCase(NOTIFICACION_ACTUAL.getNombregrupo())) {
							nombre_grupo_existente = NOTIFICACION_ACTUAL.getNombregrupo();
						}else{
							nombre_grupo_existente = mcontext.getResources().getString(R.string.general_title_grupo);
						}
					}
				}
				
				Bitmap imagenid_id_grupo = null;
								
				if (grupo_existente != null) {
					imagenid_id_grupo = UserService.getImageGrupo(grupo_existente.getImagenGrupo(), mcontext, IConstants.ROUNDED_CORNER_INBOX);
				}
				
				if (imagenid_id_grupo != null) {
					imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagenid_id_grupo, IConstants.ROUNDED_CORNER_INBOX));
				}else{
					imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.tygrupo), IConstants.ROUNDED_CORNER_INBOX));
				}
				
				nombre_contacto.setText(Html.fromHtml(nombre_grupo_existente));
			}else {

				ContactoVo contacto = UserService.getContacto(mcontext, NOTIFICACION_ACTUAL.getTelefono());
				String nombre = "";
				if (contacto != null) {
					nombre = contacto.getNombre();
					if (contacto.getTelefono().equalsIgnoreCase(IConstants.getCurrentTelefono(mcontext))) {
						/**
						 * FORMATEAMOS EL TEXTO CON LA PALABRA USER
						 */
						nombre = nombre + " " + mcontext.getResources().getString(R.string.general_my_user);
					}
								
					nombre_contacto.setText(Html.fromHtml(nombre));
					
					Bitmap imagen_del_contacto = contacto.getFoto(mcontext, IConstants.ROUNDED_CORNER_INBOX);
					
					if (imagen_del_contacto != null) {
						imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(imagen_del_contacto, IConstants.ROUNDED_CORNER_INBOX));
					} else {
						imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
					}
				}else {

					if (NOTIFICACION_ACTUAL.getNombre() != null && !"".equalsIgnoreCase(NOTIFICACION_ACTUAL.getNombre())) {
						nombre = NOTIFICACION_ACTUAL.getNombre();
					}else{
						nombre = mcontext.getResources().getString(R.string.class_mygroups_title_usuario);
					}

					nombre_contacto.setText(Html.fromHtml(nombre));
						
					imagen_contacto.setImageBitmap(UserService.getRoundedCornerBitmap(BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.icono_contacto), IConstants.ROUNDED_CORNER_INBOX));
					nombre_contacto.setText(Html.fromHtml(nombre));
				}
			}
		} catch (Exception e) {
		}
		
	}
	

	


	private void recordAudio() {

		try {
			
			if (recorder_sound == null) {

				// Any previously queued media is dropped before a new recording starts.
				IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();

				AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
				adBuilder.setTitle(getResources().getText(R.string.opciones_conversacion_title_recording));
				// The dialog cannot be cancelled, so the stop button is the only way to close it
				// while recording.
				adBuilder.setCancelable(false);

				adBuilder.setPositiveButton(getResources().getText(R.string.general_boton_stop), new DialogInterface.OnClickListener() {                     
					public void onClick(DialogInterface dialog, int id) {
						
						

						// Stop sequence: cancel the timer, drop the player reference and fill the
						// seek bar, then let guardarMensajeTemporal stop the recorder and write
						// the clip info before the dialog closes.
						if (t != null) {
							t.cancel();
							t = null;
						}
						
						if (media_player != null) {
							media_player = null;
						}
						
						player.setImageResource(R.drawable.mymenu_videoplay);
						seekbar.setMax(100);
						seekbar.setProgress(100);
						FLAG_SOUNS_PLAYING = false;
						
						guardarMensajeTemporal();

						dialog.cancel();
					}           
				});

				LayoutInflater mInflater = getLayoutInflater();
				View v = mInflater.inflate(R.layout.record_audio_twin, null);

				adBuilder.setView(v);

				// The dialog is shown before the recorder is prepared; if setup fails, the catch
				// block below dismisses it.
				mAlertDialog = adBuilder.show();
				


				recorder_sound = new MediaRecorder();
		        recorder_sound.setAudioSource(MediaRecorder.AudioSource.MIC);
		        recorder_sound.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		        recorder_sound.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

	        	// Type code 0 is used for the temporary name; the final name is built again when
	        	// sending.
	        	PATH_FILE_SOUND_RECORDED = UtilsService.getNUEVO_NOMBRE_FICHERO(nombre_temporal_fichero, 0);

				// The temporary directory is created when it is missing, so setOutputFile points
				// to a directory that exists.
				File directoriotwin = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/tmp");
	    		if (directoriotwin!= null && !directoriotwin.exists()) {
	    			directoriotwin.mkdirs();
				}

		        File audiofile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + "twin/tmp" + '/' + PATH_FILE_SOUND_RECORDED);
		        
				recorder_sound.setOutputFile(audiofile.getAbsolutePath());

				// prepare must come before start on MediaRecorder; a failure in either lands in
				// the catch below.
				recorder_sound.prepare();
				recorder_sound.start();					

				FLAG_SOUND_RECORDING = true;

				timer = (TextView) v.findViewById(R.id.record_audio_timer);

				// Every 5 ms, elapsed time is formatted on the UI thread. Example: 75340 ms gives
				// 75.34 s, so min 1 and sec 15.34, formatted as "1:15.34" and shown as "1:15:34";
				// %05.2f pads 3.5 s to "03.50", giving "0:03:50". Replacing the comma covers
				// locales that print a comma as the decimal separator.
				t =  new Timer();
				tStart = System.currentTimeMillis();
				t.scheduleAtFixedRate(new TimerTask() {
					

					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							public void run() {

								long tEnd = System.currentTimeMillis();
								long tDelta = tEnd - tStart;
								double mRecordingTime = tDelta / 1000.0;
								int min = (int) (mRecordingTime / 60);
								float sec = (float) (mRecordingTime - (min*60));

								timer.setText(String.format("%d:%05.2f", min, sec).replace(".", ":").replace(",", ":"));
							}
						});
					}
				}, 5, 5);



			}
		} catch (Exception e) {
			// A partly set-up recorder is released and the recording dialog dismissed before the
			// error is shown.
			if (recorder_sound != null) {
				recorder_sound.release();
				recorder_sound = null;
			}
			FLAG_SOUND_RECORDING = false;
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
			UtilsService.mostrar_info_usuario_largo(OpcionesConversacionRecordsound.this, "", getResources().getString(R.string.media_problema_cargando_archivo) + "\n");
		}
	}
	
	

	/**
	 * Stops the recorder so the file is finalised, then opens it with a throwaway MediaPlayer to
	 * read its duration in milliseconds and reads its size. These are joined as tags, for example
	 * "[TIME]3200[/TIME][SIZE]51234[/SIZE]", and a tag is left out when its value is not positive.
	 * TextService turns them into the info line. The recorder is then reset and released.
	 */
	private void guardarMensajeTemporal() {
		
		try {
			
			if (recorder_sound != null) {
				

				recorder_sound.stop();
				
				String destination_s = Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + "twin/tmp" + '/' + PATH_FILE_SOUND_RECORDED;

				String TAMANO_Y_DURACION = "";
				
				try {
					
					MediaPlayer mp = MediaPlayer.create(mcontext, Uri.parse(destination_s));
					int duration = mp.getDuration();
					mp.release();
					
					if (duration > 0) {
						TAMANO_Y_DURACION = "[TIME]" + duration + "[/TIME]";
					}
					
					long longitud_fichero = UtilsService.lengthFile(destination_s);
					
					
					if (longitud_fichero > 0) {
						TAMANO_Y_DURACION = TAMANO_Y_DURACION + "[SIZE]" + longitud_fichero  + "[/SIZE]";
					}
					
					texto_info_message.setText(Html.fromHtml(TextService.getDURACION_MEDIA_Y_TAMANO(TAMANO_Y_DURACION)));

				} catch (Exception e) {
				}

			}

			recorder_sound.reset();
			recorder_sound.release();
			recorder_sound   = null;
			
		} catch (Exception e) {
		}

	}
	
	
	
	/**
	 * Holds the loaded clip; replaced, with the old instance released, on each playMensaje call.
	 */
	private MediaPlayer media_player;
	
	/**
	 * Starts the temporary clip only when the file exists, releasing any earlier player first so
	 * two never play at once. The seek bar then spans the clip's duration in milliseconds and
	 * starts at progress.
	 */
	private void playMensaje(int progress) {
	
		try {
			
			String destination_s = Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + "twin/tmp" + '/' + PATH_FILE_SOUND_RECORDED;
			
			if (UtilsService.isFile(destination_s)){
			
				Uri media_sound = Uri.fromFile(new File(destination_s));
				if (media_player != null) {
					media_player.release();
				}
				media_player = MediaPlayer.create(mcontext, media_sound);
				media_player.start();
			}
			
			if (media_player != null) {
				
				seekbar.setMax(media_player.getDuration());
				seekbar.setProgress(progress);
				
				// Returning true consumes every touch, so the user cannot drag the bar; only the
				// updater moves it.
				seekbar.setOnTouchListener(new View.OnTouchListener() {
		
				 	@Override
					public boolean onTouch(View v, MotionEvent event) {
		
						return true;
					}
				});
			}
			
			
		
		} catch (Exception e) {
		}
		
	}
	
	
	/**
	 * 
	 * @param progress = estado actual en la reproducción del media
	 */
	private void reproducteElSonido(int progress) {
		
		// Toggles playback: when not playing, it starts the clip and the progress loop, otherwise
		// it pauses and restores the play icon.
		if (!FLAG_SOUNS_PLAYING ) {
		
			try {
				
				player.setImageResource(R.drawable.mymenu_videoplay_pause);
							    			    
			    FLAG_SOUNS_PLAYING = true;
			    
			    playMensaje(progress);
			    
			    startPlayProgressUpdater();
			} catch (IllegalStateException e) {
				// If the player rejects the call in its current state, it is paused instead.
				media_player.pause();
			}
		    
		} else {

			try {
				 
				player.setImageResource(R.drawable.mymenu_videoplay);
				FLAG_SOUNS_PLAYING = false;
				media_player.pause();
		    } catch (Exception e) {
		    }
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The player is released, then default back handling closes the activity without
			// sending.
			salirSinEnviar();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Touches only the player; the recorder and timer are left for onPause.
	 */
	private void salirSinEnviar() {
		
		// The player is paused if it is still playing, then released.
		if (media_player != null) {
			if (media_player.isPlaying()) {
				media_player.pause();
			}
			media_player.release();
			media_player = null;
		}
	}
	
	private AlertDialog alertDialog;
	
	/**
	 * Reuses the long-press info layout with its side image hidden to show the recorded-messages
	 * help text in a dialog that closes with OK or by cancelling.
	 */
	private void mostrarInfoSobreEmotisonos() {

		try {

			AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
			adBuilder.setCancelable(true);

			LayoutInflater mInflater = getLayoutInflater();
			View v = mInflater.inflate(R.layout.infodialog_user_longpress, null);

			ImageView imagen_lateral = (ImageView) v.findViewById(R.id.imagen_lateral);
			imagen_lateral.setVisibility(View.GONE);
			
			TextView texto_info = (TextView) v.findViewById(R.id.texto_info);
			texto_info.setText(Html.fromHtml(mcontext.getResources().getString(R.string.help_twin_ayuda_mensajes_grabados)));

			adBuilder.setView(v);


	    	adBuilder.setPositiveButton(mcontext.getResources().getText(R.string.general_boton_ok), new DialogInterface.OnClickListener() {                     
				public void onClick(DialogInterface dialog, int id) {
					
					dialog.dismiss();
				}           
			});

			alertDialog = adBuilder.show();


		} catch (Exception e) {
		}
	}//mostrarInfoSobreEmotisonos
	
	

	/**
	 * Copies the recording under a new name and queues it as a Message for sending. With the
	 * switch off it stays in twin/tmp as type 4; with it on it goes to twin/sounds as type 44. The
	 * message text holds tags, for example "[TYPE]44[/TYPE][FILE]name[/FILE]" followed by any
	 * duration and size tags. Both directories are created when missing before the copy.
	 */
	private void COMPONER_SONIDO_Y_ENVIAR() {
		
		IConstants.FICHEROS_MULTIMEDIA = new ArrayList<Message>();

		try {

			File directorio_tmp = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/tmp");

			if (directorio_tmp != null) {
				if (!directorio_tmp.exists())
				
				directorio_tmp.mkdirs();
			}
			
			File directorio_tmp1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/sounds");

			if (directorio_tmp1 != null) {
				if (!directorio_tmp1.exists()) {
				
					directorio_tmp1.mkdirs();
				}
			}
			
			String DIRECTORIO_TO_COPIAR = "twin/tmp";
			// 4: sonido grabado, 44: emotisono
			int tipo_sonido = 4;
			
			if (switch_emotisonos.isChecked()) {
				tipo_sonido = 44;
				DIRECTORIO_TO_COPIAR = "twin/sounds";
				
			}
			
			String nombre_nuevo_fichero = UtilsService.getNUEVO_NOMBRE_FICHERO(nombre_temporal_fichero, tipo_sonido);
			
			
			// Source is always the temporary recording; the destination folder depends on the
			// switch.
			String from = Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + "twin/tmp" + '/' + PATH_FILE_SOUND_RECORDED;
			String to = Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + DIRECTORIO_TO_COPIAR + '/' + nombre_nuevo_fichero;
			
			
			boolean filecopied = AddFile.copyFile(from, to);

			
			// Queues and sends only when the copy succeeded and the conversation is known;
			// otherwise an error is shown and the screen stays open.
			if (filecopied && NOTIFICACION_ACTUAL != null) {

				String TAMANO_Y_DURACION = "";
				try {
					
					// Duration and size are measured on the copy, not on the temporary file.
					MediaPlayer mp = MediaPlayer.create(this, Uri.parse(to));
					int duration = mp.getDuration();
					mp.release();
					
					if (duration > 0) {
						TAMANO_Y_DURACION = "[TIME]" + duration + "[/TIME]";
					}
					
					String urlfile = to;
					long longitud_fichero = UtilsService.lengthFile(urlfile);
					
					if (longitud_fichero > 0) {
						TAMANO_Y_DURACION = TAMANO_Y_DURACION + "[SIZE]" + longitud_fichero  + "[/SIZE]";
					}
					
				} catch (Exception e) {
				}
				
				Message nuevo_mensaje = new Message();
				nuevo_mensaje.setTexto("[TYPE]" +
						tipo_sonido + 
						"[/TYPE]" +
						"[FILE]" +
						nombre_nuevo_fichero + 
						"[/FILE]" + TAMANO_Y_DURACION);

				IConstants.FICHEROS_MULTIMEDIA.add(nuevo_mensaje);
				
				
				ENVIAR_MENSAJE_GRABADO();				

			}else{

				UtilsService.mostrar_info_usuario_largo(OpcionesConversacionRecordsound.this, "", getResources().getString(R.string.media_problema_cargando_archivo) + "\n");
			}
		} catch (Exception e) {
		}
	}
	
	
	
	/**
	 * Publishes a copy of the conversation's phone, names, group and notification type in
	 * IConstants.Conversacion_Actual while AddFile sends the queued files, then clears it. The
	 * code treats an emptied list as success and shows a sent message; otherwise it shows a send
	 * error. The screen is finished in every branch that reaches the send.
	 */
	private void ENVIAR_MENSAJE_GRABADO() {
		
		if (NOTIFICACION_ACTUAL != null) {

			Notification Conversacion_NUEVO_EMOTISONO = new Notification();
			Conversacion_NUEVO_EMOTISONO.setTelefono(NOTIFICACION_ACTUAL.getTelefono());
			Conversacion_NUEVO_EMOTISONO.setNombre(NOTIFICACION_ACTUAL.getNombre());
			Conversacion_NUEVO_EMOTISONO.setIdgrupo(NOTIFICACION_ACTUAL.getIdgrupo());
			Conversacion_NUEVO_EMOTISONO.setNombregrupo(NOTIFICACION_ACTUAL.getNombregrupo());
			Conversacion_NUEVO_EMOTISONO.setTipoNotification(NOTIFICACION_ACTUAL.getTipoNotification());

			IConstants.Conversacion_Actual = Conversacion_NUEVO_EMOTISONO;
			
			
			if (IConstants.FICHEROS_MULTIMEDIA.size() > 0) {

				AddFile.ENVIAR_ARCHIVOS_MULTIMEDIA(mcontext, IConstants.FICHEROS_MULTIMEDIA);

				if (IConstants.FICHEROS_MULTIMEDIA.size() == 0) {

					AddFile.BORRAR_ARCHIVOS_TMP();
					finish();
					UtilsService.mostrar_info_usuario_largo(mcontext,"", " " + mcontext.getString(R.string.media_sonido_enviado_correctamente));
				} else {

					UtilsService.mostrar_info_usuario_largo(mcontext,"", " " + mcontext.getString(R.string.media_problema_enviando_fichero));
				}
				
				IConstants.Conversacion_Actual = null;
				finish();
				
			}else{
				
				IConstants.Conversacion_Actual = null;
				
				UtilsService.mostrar_info_usuario_largo(mcontext,"", " " + mcontext.getString(R.string.media_problema_enviando_fichero));
				finish();
			}
		}
		
	}

	

}
