/*
 * Declares the callbacks a card view implements so shared code can set shadow padding, background,
 * radius and padding flag.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface CardDelegate {
    void setShadowPadding(int left, int top, int right, int bottom);
    void setBackgroundDrawable(Drawable background);
    float getRadius();
    boolean isPaddingEnabled();
}
