package com.ixsavio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import java.io.File;

/**
 * Obtiene las imágenes de los <img src="..."> del texto de los mensajes para Html.fromHtml:
 * 
 *  - emoticonos "emo1f604", emotisonos "ems01", tipos de twinpoint "twin_N" y los iconos
 *    "twinpointdonde" / "twinpointcuando": drawables de la aplicación con ese nombre
 *  - imágenes de la cámara de versiones anteriores "twin/images/NOMBRE": fichero en la
 *    memoria externa
 * 
 * tipo_imagen_mostrar = 2 es el tamaño del chat; con cualquier otro valor (listados,
 * notificaciones) las imágenes se muestran más pequeñas.
 */
public class MyImageGetter implements Html.ImageGetter {

	public int tipo_imagen_mostrar = 1;
	
	private Context mContext;
	
	public MyImageGetter(Context context) {
		mContext = context;
	}
	
	@Override
	public Drawable getDrawable(String source) {
		
		Drawable returned = null;
		
		if (source == null || mContext == null) {
			return null;
		}
		
		try {
			source = source.trim();
			
			// Tamaño de los iconos dentro del texto
			int tamano_icono = IConstants.convertDpToPixel(tipo_imagen_mostrar == 2 ? 24 : 18, mContext);
			
			if (source.indexOf("twin/images") >= 0 || source.indexOf('/') >= 0) {
				
				// Imagen guardada en el teléfono
				String path = source;
				if (!source.startsWith("/")) {
					path = Environment.getExternalStorageDirectory() + "/" + source;
				}
				
				if (new File(path).exists()) {
					Bitmap imagen = UtilsService.decodeSampledBitmapFromFile(path, 600L);
					if (imagen != null) {
						int ancho_maximo = IConstants.convertDpToPixel(tipo_imagen_mostrar == 2 ? 200 : 48, mContext);
						int ancho = Math.min(ancho_maximo, imagen.getWidth());
						int alto = Math.max(1, imagen.getHeight() * ancho / Math.max(1, imagen.getWidth()));
						
						returned = new BitmapDrawable(mContext.getResources(), imagen);
						returned.setBounds(0, 0, ancho, alto);
					}
				}
				
			} else {
				
				// Drawable de la aplicación con ese nombre
				int resID = mContext.getResources().getIdentifier(source, "drawable", mContext.getPackageName());
				
				if (resID != 0) {
					returned = ContextCompat.getDrawable(mContext, resID);
				} else if (source.startsWith("emo")) {
					// Sin imagen para el emoji: se dibuja su carácter unicode
					returned = getDrawableCaracterEmoji(source.substring(3), tamano_icono);
				}
				
				if (returned != null) {
					returned.setBounds(0, 0, tamano_icono, tamano_icono);
				}
			}
			
		} catch (Exception e) {
			returned = null;
		}
		
		return returned;
	}
	
	/**
	 * Dibuja el emoji (código hexadecimal, p.ej. "1f604" o "0023_20e3") como texto.
	 */
	private Drawable getDrawableCaracterEmoji(String codigo_hexadecimal, int tamano) {
		
		String caracter = "";
		String partes[] = codigo_hexadecimal.split("_");
		for (int i = 0; i < partes.length; i++) {
			caracter += EmojisService.getUnicodeChar(partes[i]);
		}
		
		if ("".equals(caracter)) {
			return null;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(tamano, tamano, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(tamano * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		float y = tamano / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(caracter, tamano / 2f, y, paint);
		
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}
}
