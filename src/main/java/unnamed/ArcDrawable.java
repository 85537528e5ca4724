/*
 * Draws an arc with the paint inherited from BaseArcDrawable, using bounds and angles set
 * beforehand. Canvas.drawArc takes both angles in degrees, with the sweep measured from the start
 * angle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

public class ArcDrawable extends BaseArcDrawable {

    private float startAngle;
    private float sweepAngle;
    private boolean useCenter;

    private RectF rect;


    public void setRect(RectF rect){
        this.rect = rect;
    }

    public void setStartAngle(float startAngle){
        this.startAngle = startAngle;
    }
    public void setSweepAngle(float sweepAngle){
        this.sweepAngle = sweepAngle;
    }

    public float getStartAngle(){
        return startAngle;
    }

    public void draw(Canvas canvas) {
        canvas.drawArc(rect,startAngle,sweepAngle,useCenter,paint);
    }

}
