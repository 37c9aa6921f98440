package com.norlanex;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animación que gira los sectores de un MyCircleProgress desde su ángulo actual hasta newAngle.
 */
public class MyCircleAnimation extends Animation {

	private MyCircleProgress circle;
	private float oldAngle;
	private float newAngle;

	public MyCircleAnimation(MyCircleProgress circle, int newAngle) {
		this.oldAngle = circle.getAngle();
		this.newAngle = newAngle;
		this.circle = circle;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

		// MyCircleProgress sólo guarda el ángulo: hay que pedir que se vuelva a dibujar
		circle.setAngle(angle);
		circle.requestLayout();
		circle.invalidate();
	}
}
