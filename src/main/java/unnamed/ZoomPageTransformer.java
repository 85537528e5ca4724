/*
 * Page transformer that shrinks and fades ViewPager pages as they move away from the center.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Pages more than one width away rest at half alpha and 90% scale.
        if (position < -1 || position > 1) {
            page.setAlpha(0.5f);
            page.setScaleX(0.9f);
            page.setScaleY(0.9f);
        } else if (position <= 1) {
            // Scale falls linearly to 0.9 at |position| 1, but alpha already reaches 0.5 at 0.1;
            // at 0.05, for example, scale is 0.995, scaleFactor is 0.95 and alpha is 0.75.
            float scaleFactor = Math.max(0.9f, 1 - Math.abs(position));
            if (position < 0) {
                float scale = 1 + position * 0.1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else {
                float scale = 1 - position * 0.1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
            float alpha = 0.5f + (scaleFactor - 0.9f) / (1 - 0.9f) * (1 - 0.5f);
            page.setAlpha(alpha);
        }
    }
}
