/*
 * Stands in for IconDotTextView (com.assistne.icondottextview), not served by any registry here:
 * a text view (its icon as a compound drawable) that can show a small red dot at its top right
 * corner, as a mark that something new waits there.
 */
package com.assistne.icondottextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconDotTextView extends TextView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dotVisible;

    public IconDotTextView(Context context) {
        this(context, null);
    }

    public IconDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.RED);
    }

    public void setDotVisibility(boolean visible) {
        dotVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotVisible) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - r - getPaddingRight() / 2f, r + getPaddingTop() / 2f, r, dotPaint);
        }
    }
}
