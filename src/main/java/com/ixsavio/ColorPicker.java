/*
 * A custom view that stacks three bands: a full hue gradient, a strip running from white through
 * the chosen pure hue to black, and a sample of the current color. setColor turns an ARGB color
 * into a hue and a 0..1 position on the lower strip. Touches do the reverse: cambiaColor rebuilds
 * the color, redraws, and passes it to SelectColorDialog.update_color_button_ok. The lower strip's
 * gradient depends on both the hue and the view width, so actualizaMatiz runs again after either
 * one changes.
 */
package com.ixsavio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norlanex.SelectColorDialog;

/**
 * Selector de color: una franja superior con todos los tonos y una franja inferior con el tono
 * elegido, de blanco (izquierda) al tono puro (centro) y a negro (derecha). Al tocar una franja
 * cambia el color, se repinta y se avisa a SelectColorDialog.update_color_button_ok.
 */
public class ColorPicker extends View {

	/**
	 * Seven stops with red repeated at the end spread the hues evenly over 0..360, which matches
	 * the x_tono formula in onDraw.
	 */
	private static final int[] COLORES_TONO = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
			0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private final Paint paintTono = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintMatiz = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintMarca = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintMuestra = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF rectTono = new RectF();
	private final RectF rectMatiz = new RectF();
	private final RectF rectMuestra = new RectF();

	private int color = 0xFF00A1BF;
	private float tono = 0;				// 0..360
	/**
	 * Below 0.5 this position encodes saturation at full value; from 0.5 up it encodes falling
	 * value at full saturation.
	 */
	private float posicionMatiz = 0.5f;	// 0..1 en la franja inferior

	// franja que se está arrastrando: 1 tono, 2 matiz
	private int franjaActiva = 0;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		paintMarca.setStyle(Paint.Style.STROKE);
		paintMarca.setStrokeWidth(IConstants.convertDpToPixel(2, context));
		paintMarca.setColor(Color.DKGRAY);
		paintMuestra.setStyle(Paint.Style.FILL);

		setColor(color);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;

		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		tono = hsv[0];
		// A color with saturation 0.4 maps to 0.2; a fully saturated color with value 0.6 maps to
		// 0.5 + 0.4/2 = 0.7.
		if (hsv[1] < 1f) {
			posicionMatiz = hsv[1] / 2f;
		} else {
			posicionMatiz = 0.5f + (1f - hsv[2]) / 2f;
		}
		actualizaMatiz();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		float margen = IConstants.convertDpToPixel(8, getContext());
		// Four margins and three equal bands share the height; with h = 300px and a 24px margin,
		// each band is (300 - 96) / 3 = 68px.
		float alto_franja = (h - 4 * margen) / 3f;

		rectTono.set(margen, margen, w - margen, margen + alto_franja);
		rectMatiz.set(margen, rectTono.bottom + margen, w - margen, rectTono.bottom + margen + alto_franja);
		rectMuestra.set(margen, rectMatiz.bottom + margen, w - margen, h - margen);

		paintTono.setShader(new LinearGradient(rectTono.left, 0, rectTono.right, 0, COLORES_TONO, null, Shader.TileMode.CLAMP));
		actualizaMatiz();
	}

	private void actualizaMatiz() {
		int puro = Color.HSVToColor(new float[] { tono, 1f, 1f });
		// The rect is empty before the first layout, so no shader is built then; onSizeChanged
		// calls this again once the size is known.
		if (rectMatiz.width() > 0) {
			paintMatiz.setShader(new LinearGradient(rectMatiz.left, 0, rectMatiz.right, 0,
					new int[] { Color.WHITE, puro, Color.BLACK }, null, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawRect(rectTono, paintTono);
		canvas.drawRect(rectMatiz, paintMatiz);

		paintMuestra.setColor(color);
		canvas.drawRect(rectMuestra, paintMuestra);

		// marcas de la posición elegida en cada franja
		float x_tono = rectTono.left + rectTono.width() * (tono / 360f);
		canvas.drawLine(x_tono, rectTono.top, x_tono, rectTono.bottom, paintMarca);
		float x_matiz = rectMatiz.left + rectMatiz.width() * posicionMatiz;
		canvas.drawLine(x_matiz, rectMatiz.top, x_matiz, rectMatiz.bottom, paintMarca);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The band limits sit at the midpoints of the gaps, so a touch in a margin picks
				// the nearest band and a touch on the sample picks none.
				if (y <= rectTono.bottom + (rectMatiz.top - rectTono.bottom) / 2f) {
					franjaActiva = 1;
				} else if (y <= rectMatiz.bottom + (rectMuestra.top - rectMatiz.bottom) / 2f) {
					franjaActiva = 2;
				} else {
					franjaActiva = 0;
				}
				// sin break: el primer toque también elige color
			case MotionEvent.ACTION_MOVE:
				if (franjaActiva == 1 && rectTono.width() > 0) {
					tono = 360f * limita((x - rectTono.left) / rectTono.width());
					// Clamping to 1 gives exactly 360, which is outside the [0..360) hue range
					// that HSVToColor takes.
					if (tono >= 360f) {
						tono = 359.9f;
					}
					actualizaMatiz();
					cambiaColor();
				} else if (franjaActiva == 2 && rectMatiz.width() > 0) {
					posicionMatiz = limita((x - rectMatiz.left) / rectMatiz.width());
					cambiaColor();
				}
				// Returning true on DOWN as well as MOVE keeps the rest of the gesture coming to
				// this view.
				return true;

			case MotionEvent.ACTION_UP:
				franjaActiva = 0;
				performClick();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void cambiaColor() {
		float saturacion;
		float valor;
		// For example, 0.25 gives saturation 0.5 and value 1, while 0.75 gives saturation 1 and
		// value 0.5.
		if (posicionMatiz < 0.5f) {
			saturacion = posicionMatiz * 2f;
			valor = 1f;
		} else {
			saturacion = 1f;
			valor = 1f - (posicionMatiz - 0.5f) * 2f;
		}
		color = Color.HSVToColor(new float[] { tono, saturacion, valor });
		invalidate();

		// Any exception from the dialog call is ignored, so the picker still recolors and redraws.
		try {
			SelectColorDialog.update_color_button_ok(color);
		} catch (Exception e) {
		}
	}

	/**
	 * Drags past either end stay at 0 or 1, the edge colors of the strip.
	 */
	private static float limita(float valor) {
		return Math.max(0f, Math.min(1f, valor));
	}
}
