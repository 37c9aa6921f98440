/*
 * An EditText that draws a character counter over its normal text and, once a limit is passed,
 * also a two-line notice. All three constructors set up the same paints: p1 fills background
 * boxes, p2 writes the notice and p3 the counter. Their text size is 14 dp converted to pixels. On
 * every redraw, onDraw reads the current text length and chooses a layout by comparing it with
 * IConstants.NUM_MAX_CARACTERES_SMS.
 */
package com.norlanex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.ixsavio.IConstants;

public class textMessageArea extends EditText{
    /**
     * Static, so it is shared by every instance and holds the context of whichever one was
     * constructed last.
     */
    static Context mycontext = null;
    Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Given in dp and converted per screen in each constructor; at a density of 2.0, 14 dp becomes
     * 28 px.
     */
    private int text_size = 14;
    public textMessageArea(Context context) {
        super(context);
        float pixels_text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                text_size, getResources().getDisplayMetrics());
        p1.setColor(Color.BLACK);
        p1.setStyle(Paint.Style.FILL);
        p1.setTextSize(pixels_text_size);
        p2.setColor(Color.WHITE);
        p2.setTextSize(pixels_text_size);
        p3.setColor(Color.WHITE);
        p3.setTextSize(pixels_text_size);
        mycontext = context;
    }

    public textMessageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        float pixels_text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                text_size, getResources().getDisplayMetrics());
        p1.setColor(Color.BLACK);
        p1.setStyle(Paint.Style.FILL);
        p1.setTextSize(pixels_text_size);
        p2.setColor(Color.WHITE);
        p2.setTextSize(pixels_text_size);
        p3.setColor(Color.WHITE);
        p3.setTextSize(pixels_text_size);
        mycontext = context;
    }

    public textMessageArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float pixels_text_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                text_size, getResources().getDisplayMetrics());
        p1.setColor(Color.BLACK);
        p1.setStyle(Paint.Style.FILL);
        p1.setTextSize(pixels_text_size);
        p2.setColor(Color.WHITE);
        p2.setTextSize(pixels_text_size);
        p3.setColor(Color.WHITE);
        p3.setTextSize(pixels_text_size);
        mycontext = context;
    }
    @Override
    public void onDraw(Canvas canvas)
    {
        // The parent draws first, so the boxes and counter are painted on top of the typed text.
        super.onDraw(canvas);

        int longitud_actual = getText().toString().length();
        // Over the limit, a dark-grey box at fixed coordinates (10,0)-(300,30) holds two notice
        // lines with baselines at y 13 and 26.
        if(longitud_actual> IConstants.NUM_MAX_CARACTERES_SMS){
            p1.setColor(Color.DKGRAY);
            canvas.drawRect(10, 0, 300, 30, p1);
            canvas.drawText(getResources().getString(R.string.class_text_message_info_sms1), 15,13,p2);
            canvas.drawText(getResources().getString(R.string.class_text_message_info_sms2), 15,26,p2);
            p1.setColor(Color.LTGRAY);

            // Inside this branch the length already exceeds the limit, so this test holds and the
            // counter shows the raw length.
            if(longitud_actual>=IConstants.NUM_MAX_CARACTERES_SMS-20){
                canvas.drawText(" " + longitud_actual + getResources().getString(R.string.class_text_message_info_char), getWidth()-120, 15, p3);
            }else {
                canvas.drawText(" " + (IConstants.NUM_MAX_CARACTERES_SMS_USUARIOS_TWIN_MOBILE - longitud_actual) + getResources().getString(R.string.class_text_message_info_char), getWidth()-120, 15, p3);
            }

        }else{
            p1.setColor(Color.LTGRAY);
            // A light-grey box covers the 95 px before the right edge, from y 5 to 20, behind the
            // counter, whose text starts at width minus 120 on baseline 15.
            canvas.drawRect(getWidth()-100, 5, getWidth()-5, 20, p1);
            // With a limit L, lengths from L-20 to L show the length itself. Shorter texts show
            // NUM_MAX_CARACTERES_SMS_USUARIOS_TWIN_MOBILE minus the length.
            if(longitud_actual>=IConstants.NUM_MAX_CARACTERES_SMS-20){
                canvas.drawText(" " + longitud_actual + getResources().getString(R.string.class_text_message_info_char), getWidth()-120, 15, p3);
            }else {
                canvas.drawText(" " + (IConstants.NUM_MAX_CARACTERES_SMS_USUARIOS_TWIN_MOBILE - longitud_actual) + getResources().getString(R.string.class_text_message_info_char), getWidth()-120, 15, p3);
            }


        }
    }
}
