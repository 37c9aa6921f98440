package com.jalnelin;

import com.google.android.gms.gcm.GcmListenerService;

//Base de los servicios que reciben los mensajes push de GCM (MyGcmListenerService implementa onMessageReceived)
public abstract class GcmListenerServiceTwin extends GcmListenerService {

	public GcmListenerServiceTwin() {
		super();
	}
}
