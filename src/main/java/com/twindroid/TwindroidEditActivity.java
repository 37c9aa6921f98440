package com.twindroid;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * "Nuevo sonido" de la pestaña de sonidos (ACTION_EDIT con data "record"): graba un sonido con la
 * grabadora del teléfono y lo guarda como TwindroidSelectActivity guarda un archivo elegido, como
 * grabación (tipo 0). Sin grabadora en el teléfono avisa igual que TwindroidSelectActivity.
 */
public class TwindroidEditActivity extends TwindroidSelectActivity {

	@Override
	protected Intent pedirSonido() {
		return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
	}

	@Override
	protected int tipoSonido() {
		return 0;
	}
}
