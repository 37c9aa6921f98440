/*
 * The arc size is fixed in dp and converted to pixels once in the constructor: a 54 dp square
 * offset 23 dp from the top left, stroked 5 dp wide. The second arc starts half a turn after the
 * first. The rotation changes only through setAngle.
 */
package com.norlanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixsavio.IConstants;

/**
 * Vista que dibuja dos sectores circulares opuestos girados segun el angulo
 *
 */
public class MyCircleProgress extends View {
    private final Paint paint;
	private final RectF rect;
	private int ancho_inicial = 54;
	private int ancho;
	private float angle;
	private float apertura_sector = 90;

	// ------------------------------------------------------
	public MyCircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// ANCHO DEL CIRCULO
		ancho = IConstants.convertDpToPixel(ancho_inicial, context);
		int strokeWidth = IConstants.convertDpToPixel(5,context);
		
		int padding_desplazamiento = IConstants.convertDpToPixel(23,context);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(0xffcbe2e2);
		
		// el rectangulo se desplaza segun el padding
		rect = new RectF(0+padding_desplazamiento, 0+padding_desplazamiento, ancho+padding_desplazamiento, ancho+padding_desplazamiento);		
		
		angle = 0;
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		// drawArc counts degrees clockwise from the 3 o'clock position; with angle 30 the arcs
		// cover 30–120 and 210–300 degrees.
		canvas.drawArc(rect, angle, apertura_sector, false, paint);
		canvas.drawArc(rect, 180+angle, apertura_sector, false, paint);
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Only stores the value; the view shows it the next time onDraw runs.
	 */
	public void setAngle(float angle) {
		this.angle = angle;
	}
}
