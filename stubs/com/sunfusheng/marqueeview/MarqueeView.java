/*
 * Stands in for MarqueeView (com.sunfusheng.marqueeview), not served by any registry here: a
 * notice strip that shows its children one at a time, moving on to the next every three seconds
 * (while it has any).
 */
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setAutoStart(true);
    }

    /** A marquee with no items has nothing to move on to. */
    @Override
    public void showNext() {
        if (getChildCount() > 0) {
            super.showNext();
        }
    }
}
