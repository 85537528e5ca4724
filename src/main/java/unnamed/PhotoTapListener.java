/*
 * Handles single and double taps on a zoomable image by reading and driving the state kept in an
 * ImageAttacher. A single tap is reported either as a fractional position on the displayed image
 * or as raw view coordinates. A double tap moves the zoom through the attacher's minimum, medium
 * and maximum scales. While the attacher is null, both handlers do nothing and return false.
 */
package unnamed;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoTapListener implements GestureDetector.OnDoubleTapListener {

    /**
     * May be null or replaced at any time through setAttacher; the handlers check it on each
     * event.
     */
    private ImageAttacher attacher;

    public PhotoTapListener(ImageAttacher attacher) {
        this.setAttacher(attacher);
    }

    public void setAttacher(ImageAttacher newAttacher) {
        this.attacher = newAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean handled = false;
        if (this.attacher != null) {
            ImageView imageView = this.attacher.getImageView();
            if (this.attacher.getPhotoTapListener() != null) {
                RectF displayRect = this.attacher.getDisplayRect();
                if (null != displayRect) {
                    float x = e.getX(), y = e.getY();
                    // Report the tap position relative to the displayed image
                    if (displayRect.contains(x, y)) {
                        // For example, with a display rect left 100 and width 400, a tap at x 300
                        // gives 0.5. The contains check keeps both fractions within 0 to 1.
                        float xResponse = (x - displayRect.left) / displayRect.width();
                        float yResponse = (y - displayRect.top) / displayRect.height();
                        this.attacher.getPhotoTapListener().onPhotoTap(imageView, xResponse, yResponse);
                        return true;
                    }
                }
            }

            // Reached when no photo listener is set, the display rect is null, or the tap falls
            // outside the image. This path always returns false, even when the view listener is
            // called.
            if (this.attacher.getViewTapListener() != null) {
                this.attacher.getViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        }

        return handled;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        boolean handled = true;
        if (this.attacher == null) {
            handled = false;
        } else {
            // If setScale throws ArrayIndexOutOfBoundsException, the error is ignored and the tap
            // still counts as handled.
            try {
                // For example, with scales 1, 1.75 and 3: a scale of 1 goes to 1.75, 2 goes to 3,
                // and 3 goes back to 1. Each zoom is centred on the tap point and animated.
                float scale = this.attacher.getScale();
                float x = ev.getX();
                float y = ev.getY();
                // Double tap steps the scale: below minimum goes to minimum, below medium goes to
                // medium, below maximum goes to maximum, and anything else goes back to minimum.
                if (scale < this.attacher.getMinimumScale()) {
                    this.attacher.setScale(this.attacher.getMinimumScale(), x, y, true);
                } else if (scale >= this.attacher.getMinimumScale() && scale < this.attacher.getMediumScale()) {
                    this.attacher.setScale(this.attacher.getMediumScale(), x, y, true);
                } else if (scale < this.attacher.getMaximumScale()) {
                    this.attacher.setScale(this.attacher.getMaximumScale(), x, y, true);
                } else {
                    this.attacher.setScale(this.attacher.getMinimumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }

        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

}
