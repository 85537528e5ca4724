/*
 * Glide bitmap transformation that keeps the centred largest square of an image and draws it as a
 * circle. transform ignores the requested width and height and passes the work to circleCrop.
 * getId returns the class name, which Glide uses as this transformation's cache key.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleCropTransformation extends BitmapTransformation {
    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int i, int j) {
        return circleCrop(bitmapPool, bitmap);
    }

    private static Bitmap circleCrop(BitmapPool bitmapPool, Bitmap bitmap1) {
        if(bitmap1 == null)
            return null;
        // Example: a 200x100 bitmap gives side i=100 and offsets j=50, k=0, so the middle 100x100
        // square is kept.
        int i = Math.min(bitmap1.getWidth(), bitmap1.getHeight());
        int j = (bitmap1.getWidth() - i) / 2;
        int k = (bitmap1.getHeight() - i) / 2;
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, j, k, i, i);
        // The pool returns null when it has no matching bitmap, so a new one is created on the
        // next line.
        Bitmap bitmap = bitmapPool.get(i, i, android.graphics.Bitmap.Config.ARGB_8888);
        if(bitmap == null)
            bitmap = Bitmap.createBitmap(i, i, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader bitmapshader = new BitmapShader(bitmap2, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP);
        paint.setShader(bitmapshader);
        paint.setAntiAlias(true);
        // The radius is half the side, so the circle touches all four edges of the square output.
        float f = (float)i / 2.0F;
        canvas.drawCircle(f, f, f, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
