/*
 * An EditText subclass that prepares one white paint at a text size of 14 pixels in each
 * constructor and draws exactly as EditText does.
 */
package com.norlanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class textTwinpointCuando extends EditText {
    Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public textTwinpointCuando(Context context) {
        super(context);
        p2.setColor(Color.WHITE);
        p2.setTextSize(14);
    }
    public textTwinpointCuando(Context context, AttributeSet attrs) {
        super(context, attrs);
        p2.setColor(Color.WHITE);
        p2.setTextSize(14);
    }

    public textTwinpointCuando(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        p2.setColor(Color.WHITE);
        p2.setTextSize(14);
    }
    @Override
    public void onDraw(Canvas canvas){
        // Rendering is entirely the parent's; nothing is drawn on top.
        super.onDraw(canvas);
    }
}
