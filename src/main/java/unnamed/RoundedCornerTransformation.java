/*
 * A Glide bitmap transformation that draws the source through a shader into a same-size ARGB_8888
 * bitmap shaped as a rounded rectangle. The radius is fixed at construction from dp and the system
 * display density, and getId adds it to Glide's cache key.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Transformation that rounds the corners of the image.
 */
public class RoundedCornerTransformation extends BitmapTransformation {
  /**
   * Per instance, so each instance draws with and reports in getId() its own radius.
   */
  private float radius = 0f;

  public RoundedCornerTransformation(Context context) {
    this(context, 4);
  }

  public RoundedCornerTransformation(Context context, int dp) {
    super(context);
    final float densityMultiplier = Resources.getSystem().getDisplayMetrics().density;
    // Example: 4 dp at a density of 2.0 gives a radius of 8 px, so getId ends in 8.
    radius = dp * densityMultiplier;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    // outWidth and outHeight are ignored, and the output keeps the source's size.
    return roundCorners(pool, toTransform);
  }

  private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
    Bitmap result = null;
    if (source == null) {
      return null;
    }
    // A pooled bitmap of matching size is reused when one is available. Otherwise a new one is
    // allocated.
    result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    // CLAMP on both axes repeats edge pixels, and none are needed because the rectangle matches
    // the source exactly.
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    final RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
    canvas.drawRoundRect(rect, radius, radius, paint);
    return result;
  }

  @Override
  public String getId() {
    return this.getClass().getName() + Math.round(radius);
  }

}
