/*
 * Stands in for MKLoader (com.tuyenmonkey.mkloader), not served by any registry here: a small
 * loading spinner, a ring of dots whose bright end turns while the view is shown.
 */
package com.tuyenmonkey.mkloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MKLoader extends View {

    private static final int DOTS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;

    public MKLoader(Context context) {
        this(context, null);
    }

    public MKLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always gray, with attrs unread, unlike the library, whose mk_type and mk_color
        // attributes choose the spinner and its colour.
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = Math.min(cx, cy) / 5f;
        float radius = Math.min(cx, cy) - dot;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(255 * (1 + (i + DOTS - step) % DOTS) / DOTS);
            canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dot, paint);
        }
        if (getVisibility() == VISIBLE) {
            step = (step + 1) % DOTS;
            postInvalidateDelayed(100);
        }
    }
}
