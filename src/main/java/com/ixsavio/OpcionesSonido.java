/*
 * Shows an options screen for one stored sound, found in SoundDB by the "idsound" intent extra. It
 * displays the sound's image and name and offers three actions: send to a contact, share, and
 * delete. Send and share close the screen and pass the sound to TwinMobileSoundFragment. Delete
 * plays the sound and asks for confirmation. On success it sets the sound's status to -1,
 * broadcasts the change, removes its audio file when it has one of its own, and closes. Two static
 * helpers register a sound file with MediaStore as a notification or ringtone, and capitalise the
 * title used for it.
 */
package com.ixsavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.R;
import com.norlanex.SelectMultimediaContact;
import com.norlanex.TwinMobileSoundFragment;
import com.db.SoundDB;

import java.io.File;

public class OpcionesSonido extends Activity{

	/**
	 * Points at this instance. The click listeners below use it
	 * both to start activities and for toasts.
	 */
	private Context mcontext;
	/**
	 * Rebuilt on every delete click. The show listener and the positive-button handler read this
	 * field back, both to fetch the button and to dismiss the dialog.
	 */
	private AlertDialog alertDialog ;

	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// Sin titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Y capturo el layout de la pantalla
		this.setContentView(R.layout.opciones_sonido);

		mcontext = this;

		// Recupero el identificador del sonido de los parámetros del intent
		long idsonido = 0;

		// If the extra is missing, idsonido stays 0. A value of 0 skips the database lookup and
		// ends in the not-found toast.
		Intent intent = getIntent();
		try {
			idsonido = intent.getLongExtra("idsound",0);
		} catch (Exception e) {}

		SoundVo emotisono_actual = null;

		SoundDB yeDB = new SoundDB(this);		

		// Only positive ids are looked up. A null result from the lookup also takes the else
		// branch at the bottom.
		if (idsonido > 0)
			emotisono_actual = yeDB.recuperaSonidoByIDSOUND(idsonido);

		if (emotisono_actual != null){

			// Imagen principal del sonido
			try {
				// Any exception while building the main image is swallowed, so the layout's own
				// image stays in place.
				Bitmap bm = EmojisService.getImageEmotiSONO_TWINSOUND(this, 0, emotisono_actual, null, 4);
				if (bm != null){				
					ImageView imagen_sonido = (ImageView) findViewById(R.id.imagen_sonido);							
					imagen_sonido.setImageBitmap(bm);
				}
			} catch (Exception e) {}

			
			// Nombre del sonido
			TextView nombre_sonido = (TextView) findViewById(R.id.nombre_sonido);
			nombre_sonido.setText(Html.fromHtml(emotisono_actual.getName()));

			
			// This final copy lets the anonymous listeners below capture the sound.
			final SoundVo final_emotisono_actual = emotisono_actual;

			
			// IMAGEN ENVIAR CONTACTO
			ImageView imagen_enviar_a_contacto = (ImageView) findViewById(R.id.imagen_enviar_a_contacto);					

			Bitmap my_imagen_imagen_enviar_a_contacto = EmojisService.getImageEmotiSONO(mcontext, R.drawable.icon_floating_menu, IConstants.getCOLOR_APP_ACCENT(mcontext), 4);
			imagen_enviar_a_contacto.setImageBitmap(my_imagen_imagen_enviar_a_contacto);

			LinearLayout layout_enviar_a_contacto = (LinearLayout) findViewById(R.id.enviar_a_contacto);
			layout_enviar_a_contacto.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View button)
				{
					// Closes this options screen before the sound is handed off.
					OpcionesSonido.this.finish();
					
					// Plays it, marks it favourite and leaves it as the only pending message before
					// the contact picker opens.
					TwinMobileSoundFragment.onItemEmoticonoEmotisonoLongClick(mcontext, final_emotisono_actual);
				}
			});

			// IMAGEN COMPARTIR SONIDO
			ImageView imagen_compartir_sonido = (ImageView) findViewById(R.id.imagen_compartir_sonido);					
			// A throwaway SoundVo with only tysound set exists just to feed the image helper. It
			// is never stored.
			SoundVo sonido_compartir = new SoundVo();
			sonido_compartir.setTysound(1);
			Bitmap my_imagen_compartir_sonido = EmojisService.getImageEmotiSONO_TWINSOUND(mcontext, R.drawable.twinsound_action_share_white, sonido_compartir, null, 6);
			imagen_compartir_sonido.setImageBitmap(my_imagen_compartir_sonido);

			LinearLayout compartir_sonido = (LinearLayout) findViewById(R.id.compartir_sonido);
			compartir_sonido.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					OpcionesSonido.this.finish();
					
					TwinMobileSoundFragment.onItemEmoticonoEmotisonoLong_COMPARTIR(v.getContext(), final_emotisono_actual);
				}
			});


			// IMAGEN ELIMINAR SONIDO
			ImageView imagen_eliminar_sonido = (ImageView) findViewById(R.id.imagen_eliminar_sonido);					
			SoundVo eliminarsonido = new SoundVo();
			eliminarsonido.setTysound(10);
			Bitmap ye_action_delete = EmojisService.getImageEmotiSONO_TWINSOUND(mcontext, R.drawable.twinsound_action_delete, eliminarsonido, null, 7);			
			imagen_eliminar_sonido.setImageBitmap(ye_action_delete);


			LinearLayout eliminar_sonido = (LinearLayout) findViewById(R.id.eliminar_sonido);
			eliminar_sonido.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View button)
				{						
					// The sound plays as the confirmation dialog opens.
					TwinMobileSoundFragment.reproducirSonido(mcontext, final_emotisono_actual);

					LayoutInflater inflater = (LayoutInflater)mcontext.getSystemService(LAYOUT_INFLATER_SERVICE);
					// Inflating against a new LinearLayout with attachToRoot false gives the view
					// layout params without attaching it anywhere.
					View layout = inflater.inflate(R.layout.crear_nuevo_info, new LinearLayout(mcontext), false);

					Context themedContext;
					// From API 11 on, the Holo light dialog theme is used. Older devices fall back
					// to the plain light theme.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						themedContext = new ContextThemeWrapper(OpcionesSonido.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);	    
					} else {
						themedContext = new ContextThemeWrapper(OpcionesSonido.this, android.R.style.Theme_Light_NoTitleBar);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
					builder.setView(layout);

					TextView titulo = (TextView) layout.findViewById(R.id.titulo);
					titulo.setText(OpcionesSonido.this.getResources().getString(R.string.opciones_sonido_eliminar).toUpperCase());
					titulo.setTextColor(IConstants.getCOLOR_APP(mcontext));

					TextView descripcion = (TextView) layout.findViewById(R.id.descripcion);
					descripcion.setText(OpcionesSonido.this.getResources().getString(R.string.opciones_sonido_texto_confirmar_eliminar));


					LinearLayout linetitulo = (LinearLayout) layout.findViewById(R.id.linetitulo);
					linetitulo.setBackgroundColor(IConstants.getCOLOR_APP(mcontext));


					// This button only restores sensor orientation. The dialog's default handling
					// then dismisses it.
					builder.setNegativeButton(OpcionesSonido.this.getResources().getString(R.string.opciones_sonido_general_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id)
						{					    		
							OpcionesSonido.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					});

					builder.setPositiveButton(OpcionesSonido.this.getResources().getString(R.string.opciones_sonido_boton_ok_eliminar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id){
							OpcionesSonido.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					});


					alertDialog = builder.create();

					// El listener del botón positivo se asigna al mostrarse el diálogo para que no se cierre solo
					alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							// getButton returns the button only once the dialog has been shown.
							// Replacing its listener here stops the default auto-dismiss, so the
							// dialog stays open when deletion fails.
							Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							b.setOnClickListener(new android.view.View.OnClickListener() {					
								@Override
								public void onClick(View v) {
									// The row is kept and its status is set to -1. A result above
									// 0 counts as success; 0 or less shows the error toast and
									// leaves the dialog open.
									long resultado_eliminar = yeDB.updateStatusSonido(final_emotisono_actual.getIdsound(), -1);

									if (resultado_eliminar > 0){

										Intent intent = new Intent();
										// Sends this action so any registered receiver can reload
										// the user's sounds.
										intent.setAction("com.twindroid.update_user_sounds");
										mcontext.sendBroadcast(intent);

										Toast.makeText(mcontext, R.string.opciones_sonido_eliminado_ok, Toast.LENGTH_LONG).show();

										// Tengo que borrar el archivo de audio del sonido
										if (final_emotisono_actual.getIdems() <= 0 || final_emotisono_actual.getIdems() > 104){
											final String path_sonido = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/sounds" + "/" + final_emotisono_actual.getEmsfile();
											File file_existe = new File(path_sonido);
											if (file_existe.exists()){
												file_existe.delete();
											}
										}

										// The dialog is dismissed before the activity finishes.
										alertDialog.dismiss();
										OpcionesSonido.this.finish();
									} else {
										Toast.makeText(mcontext, R.string.opciones_sonido_eliminado_nok, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					});

					alertDialog.show();

				}
			});

		} else {
			// Reached both for a missing id and for an id with no stored sound.
			Toast.makeText(this, R.string.error_no_se_encuentra_el_sonido, Toast.LENGTH_LONG).show();
			finish();
		}


	}

	/**
	 * Takes a View so it can act as a click handler. It finishes without setting a result, so a
	 * caller receives RESULT_CANCELED.
	 */
	public void doCancelar(View button)
	{
		finish();
	}

	/**
	 * Returns RESULT_OK with an empty intent that carries no extras.
	 */
	public void doEnviar(View button)
	{
		Intent i = new Intent();		
		setResult(RESULT_OK, i);
		finish();
	}
	


	/**
	 * Makes sure the sound exists as a file under twin/sounds on external storage, registers it
	 * with MediaStore and returns the inserted content Uri. It returns null when no file is
	 * available. tipo 1 flags the entry as notification only, tipo 2 as ringtone only, and any
	 * other value leaves those flags unset.
	 */
	public static Uri setDefaultPathToNotification(Context context, SoundVo sonido, int tipo){

		Uri returned = null;		

		boolean sonido_copiado = false;

		String destino_sonido;

		// For idems from 1 to 104, the raw resource named by emsfile is copied out with ".mp3"
		// appended. For example, emsfile "abc" becomes twin/sounds/abc.mp3. Success depends on
		// saveSoundToFile.
		if (sonido.getIdems() > 0 && sonido.getIdems() <= 104){

			// getIdentifier returns 0 when no raw resource has that name.
			int resSoundId = context.getResources().getIdentifier(sonido.getEmsfile(), "raw", context.getPackageName());

			destino_sonido = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/sounds" + "/" + sonido.getEmsfile() + ".mp3";
			sonido_copiado = UtilsService.saveSoundToFile(context, resSoundId, destino_sonido);

		} else {
			
			// Other sounds are not copied. The file must already exist at the plain emsfile path.
			destino_sonido = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "twin/sounds" + "/" + sonido.getEmsfile();
			File file_existe = new File(destino_sonido);
			if (file_existe.exists()){
				sonido_copiado = true;
			}
		}


		if (sonido_copiado){

			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, destino_sonido);
			// The title is the capitalised name plus a fixed suffix.
			values.put(MediaStore.Audio.Media.TITLE, devuelveNombrePrimeraMayuscula(sonido.getName())+" by Ye!");
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
			values.put(MediaStore.Audio.Media.ARTIST, "Ye! Sounds");

			if (tipo == 1){
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			}
			if (tipo == 2){
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			}
			
			// Any existing MediaStore row for the same file path is deleted first, so repeated
			// calls do not pile up duplicate entries. insert returns the new row's Uri, or null.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(destino_sonido);
			context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{destino_sonido});
			returned = context.getContentResolver().insert(uri, values);
		}		

		return returned;

	}

	
	/**
	 * Uppercases the first character and lowercases the rest; for example, "hOLA mundo" becomes
	 * "Hola mundo". Null or empty input returns "".
	 */
	public static String devuelveNombrePrimeraMayuscula(String nombre){
		
		String returned = "";
		
		if (nombre != null && !"".equalsIgnoreCase(nombre))
			returned = nombre.substring(0, 1).toUpperCase()+nombre.substring(1).toLowerCase();
		
		return returned;
	}

}
