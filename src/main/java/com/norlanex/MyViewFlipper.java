package com.norlanex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper de las pantallas de grupos (lista de grupos / miembros del grupo).
 * Se declara en el layout, por eso sólo necesita el constructor (Context, AttributeSet).
 */
public class MyViewFlipper extends ViewFlipper {

	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
