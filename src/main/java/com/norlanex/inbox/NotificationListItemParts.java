/*
 * Plain holder for one inbox row's views, filled by the adapter's getView through findViewById and
 * written through while binding.
 */
package com.norlanex.inbox;

import android.widget.ImageView;
import android.widget.TextView;

public class NotificationListItemParts {
	public ImageView imagen_contacto;
	public TextView title;
	public ImageView imagen_estado_entrega;
	public TextView dateTime;
	public ImageView imagen_in_out;
	public TextView texto_mensaje;
	public ImageView imagen_nueva_conversacion;
	public TextView num_mensajes_nuevos;
	public ImageView message_type_image;
	
}
