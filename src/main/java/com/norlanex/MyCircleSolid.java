package com.norlanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vista que dibuja un círculo relleno centrado (botón del micrófono y nivel de voz).
 * setExtraBorder recibe el nivel de voz (0..100, puede ser negativo) y agranda el círculo en
 * proporción al hueco libre de la vista; los valores negativos dejan el tamaño base.
 */
public class MyCircleSolid extends View {

	private final Paint paint;
	private int extraBorder = 0;

	// El círculo base ocupa esta parte del radio disponible; el resto es para el nivel de voz
	private static final float PROPORCION_RADIO_BASE = 0.6f;

	public MyCircleSolid(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffeeeeee);

		setClickable(true);
	}

	public void setCircleColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setExtraBorder(int extraBorder) {
		this.extraBorder = extraBorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int ancho = getWidth() - getPaddingLeft() - getPaddingRight();
		int alto = getHeight() - getPaddingTop() - getPaddingBottom();
		float radio_maximo = Math.min(ancho, alto) / 2f;
		if (radio_maximo <= 0) {
			return;
		}

		float extra = Math.max(0, Math.min(100, extraBorder)) / 100f;
		float radio = radio_maximo * (PROPORCION_RADIO_BASE + (1 - PROPORCION_RADIO_BASE) * extra);

		float cx = getPaddingLeft() + ancho / 2f;
		float cy = getPaddingTop() + alto / 2f;
		canvas.drawCircle(cx, cy, radio, paint);
	}
}
