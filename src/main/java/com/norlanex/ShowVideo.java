package com.norlanex;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixsavio.UtilsService;

import java.io.File;
import java.io.IOException;

/**
 * Reproduce el vídeo de un mensaje del chat. Extra "fileRes": nombre del fichero en twin/images;
 * si todavía no está descargado se reproduce desde el servidor.
 * FLAG_INIT_FROM_0: quien abre la pantalla lo pone a true para empezar desde el principio; si
 * no, se continúa desde la posición en que se dejó (por ejemplo al girar el teléfono).
 */
public class ShowVideo extends Activity {

	public static boolean FLAG_INIT_FROM_0 = true;

	private static int POSICION_ACTUAL = 0;

	private VideoView videoView = null;

	private boolean completado = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		UtilsService.CONFIGURA_IDIOMA_LOCAL(getBaseContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_showvideo);

		if (FLAG_INIT_FROM_0) {
			POSICION_ACTUAL = 0;
			FLAG_INIT_FROM_0 = false;
		}

		String fichero = null;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			fichero = b.getString("fileRes");
		}

		Uri video = getUriVideo(fichero);
		if (video == null) {
			Toast.makeText(this, getResources().getString(R.string.new_showvideo_no_disponible), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		videoView = (VideoView) findViewById(R.id.new_video_view);
		MediaController controles = new MediaController(this);
		controles.setAnchorView(videoView);
		videoView.setMediaController(controles);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoView.seekTo(POSICION_ACTUAL);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				POSICION_ACTUAL = 0;
				completado = true;
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(ShowVideo.this, getResources().getString(R.string.new_showvideo_no_disponible), Toast.LENGTH_LONG).show();
				finish();
				return true;
			}
		});

		videoView.setVideoURI(video);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			if (!completado || videoView.isPlaying()) {
				POSICION_ACTUAL = videoView.getCurrentPosition();
			}
			videoView.pause();
		}
	}

	/**
	 * El fichero local de twin/images o, si no está, el mismo nombre en el servidor de ficheros.
	 * Devuelve null si no hay nombre o el nombre sale de la carpeta.
	 */
	private static Uri getUriVideo(String fichero) {
		if (fichero == null || "".equalsIgnoreCase(fichero)) {
			return null;
		}
		File carpeta = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "twin/images");
		File video = new File(carpeta, fichero);
		try {
			if (!video.getCanonicalPath().startsWith(carpeta.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		if (video.exists()) {
			return Uri.fromFile(video);
		}
		return Uri.parse("http://www.messaging.example/images/" + Uri.encode(fichero));
	}
}
