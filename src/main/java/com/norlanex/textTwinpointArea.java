/*
 * An EditText subclass whose three constructors each set up three white, anti-aliased paints at
 * size 14 and store the context in a shared static field. Drawing itself is left to EditText.
 */
package com.norlanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class textTwinpointArea extends EditText {
    /**
     * Static, so every instance shares it and it holds the context of the most recently
     * constructed one.
     */
    static Context mycontext = null;
    Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    public textTwinpointArea(Context context) {
        super(context);

        p1.setColor(Color.WHITE);
        p1.setStyle(Paint.Style.FILL);
        // Paint.setTextSize takes pixels, so unlike textMessageArea this size does not scale with
        // screen density.
        p1.setTextSize(14);
        p3.setColor(Color.WHITE);
        p3.setTextSize(14);
        p2.setColor(Color.WHITE);
        p2.setTextSize(14);
        mycontext = context;
    }

    public textTwinpointArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        p1.setColor(Color.WHITE);
        p1.setStyle(Paint.Style.FILL);
        p1.setTextSize(14);
        p3.setColor(Color.WHITE);
        p3.setTextSize(14);
        p2.setColor(Color.WHITE);
        p2.setTextSize(14);
        mycontext = context;
    }

    public textTwinpointArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        p1.setColor(Color.WHITE);
        p1.setStyle(Paint.Style.FILL);
        p1.setTextSize(14);
        p3.setColor(Color.WHITE);
        p3.setTextSize(14);
        p2.setColor(Color.WHITE);
        p2.setTextSize(14);
        mycontext = context;
    }
    @Override
    public void onDraw(Canvas canvas)
    {
        // Only delegates to EditText, so the view renders like a plain EditText.
        super.onDraw(canvas);
    }
}
