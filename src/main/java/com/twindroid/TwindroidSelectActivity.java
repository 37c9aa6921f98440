package com.twindroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.db.SoundDB;
import com.ixsavio.SoundVo;
import com.ixsavio.UtilsService;
import com.norlanex.AddFile;
import com.norlanex.R;

import java.io.File;
import java.io.InputStream;

/**
 * Añade un sonido nuevo a los sonidos del usuario: pide un archivo de audio (ACTION_GET_CONTENT
 * audio/*), lo copia en twin/sounds, lo guarda en SoundDB como sonido nuevo y avisa a la pestaña
 * de sonidos con "com.twindroid.update_user_sounds".
 *
 * El archivo se llama "AUD1_..." : "AUD" es la marca de los sonidos (BatchService los sube y
 * descarga de twin/sounds) y el 1 el tipo de sonido (música) que EmojisService lee del nombre
 * (TwindroidEditActivity guarda así, con tipo 0, lo que graba).
 * Extra "new_color": color de la aplicación para la barra de estado.
 */
public class TwindroidSelectActivity extends Activity {

	private static final int pp_SELECCIONAR_SONIDO = 1;

	// Los emotisonos incluidos en la aplicación usan idems 1..104
	private static final int MAX_IDEMS_INCLUIDOS = 104;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getIntent().hasExtra("new_color") && android.os.Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getIntent().getIntExtra("new_color", 0));
		}

		if (savedInstanceState != null) {
			return;
		}

		try {
			startActivityForResult(pedirSonido(), pp_SELECCIONAR_SONIDO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.new_addfile_sin_aplicacion), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** Lo que se pide al teléfono: un archivo de audio. */
	protected Intent pedirSonido() {
		Intent seleccionar = new Intent(Intent.ACTION_GET_CONTENT);
		seleccionar.setType("audio/*");
		seleccionar.addCategory(Intent.CATEGORY_OPENABLE);
		return seleccionar;
	}

	/** Tipo del sonido, en su nombre ("AUD" + tipo) y en SoundDB: 1 música, 0 grabación. */
	protected int tipoSonido() {
		return 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == pp_SELECCIONAR_SONIDO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			if (guardarSonido(data.getData())) {
				Toast.makeText(this, getResources().getString(R.string.new_twindroid_sonido_anadido), Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				intent.setAction("com.twindroid.update_user_sounds");
				sendBroadcast(intent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.new_twindroid_error_sonido), Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}

	private boolean guardarSonido(Uri uri) {
		File destino = null;
		try {
			String nombre_original = AddFile.getNombreArchivo(this, uri, "sonido");

			String extension = "";
			int punto = nombre_original.lastIndexOf('.');
			if (punto > 0 && punto < nombre_original.length() - 1) {
				extension = nombre_original.substring(punto + 1).toLowerCase();
				nombre_original = nombre_original.substring(0, punto);
			} else {
				String mime = getContentResolver().getType(uri);
				if (mime != null) {
					extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
				}
			}
			if (extension == null || !extension.matches("[a-z0-9]{1,5}")) {
				extension = "mp3";
			}

			// la base de datos de sonidos está en twin/data
			File directorio_data = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/data");
			if (!directorio_data.exists()) {
				directorio_data.mkdirs();
			}
			File directorio_sonidos = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/sounds");
			if (!directorio_sonidos.exists()) {
				directorio_sonidos.mkdirs();
			}

			String emsfile = "AUD" + tipoSonido() + "_" + System.currentTimeMillis() + "." + extension;
			destino = new File(directorio_sonidos, emsfile);

			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			AddFile.copiar(in, destino);

			SoundDB yeDB = new SoundDB(this);

			SoundVo sonido = new SoundVo();
			sonido.setIdems(Math.max(yeDB.getMaxIDEMS(), MAX_IDEMS_INCLUIDOS) + 1);
			sonido.setTyrecorded(tipoSonido() == 0 ? 2 : 0);	// EmojisService: 2 grabación
			sonido.setTysound(tipoSonido());
			sonido.setTypublic(1);
			sonido.setName(nombre_original);
			sonido.setEmsfile(emsfile);
			sonido.setImagen("");
			sonido.setDuracion(getDuracion(destino));
			sonido.setStatus(2);		// nuevo sonido
			sonido.setFavorito(0);
			sonido.setSonidoPublico(0);

			if (yeDB.inserta_NUEVO_EMOTISONO(sonido) > 0) {
				return true;
			}
		} catch (Exception e) {
		}

		if (destino != null && destino.exists()) {
			destino.delete();
		}
		return false;
	}

	private static long getDuracion(File fichero) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(fichero.getAbsolutePath());
			String duracion = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duracion != null) {
				return Long.parseLong(duracion);
			}
		} catch (Exception e) {
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return 0;
	}

}
