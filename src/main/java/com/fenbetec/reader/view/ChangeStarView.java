/*
 * A rating bar that draws starCount background stars from starDrawable, then paints the filled
 * part over them with a bitmap of a second drawable through a BitmapShader, cutting the last
 * filled star to the fractional mark. Touch down and move turn the x position into a mark through
 * setStarMark, which rounds it (ceiling when integerMark is set, otherwise to one decimal),
 * notifies the listener and redraws. The view's size is fixed by the star attributes: starCount
 * squares of starSize with starSpacing between them.
 */
package com.fenbetec.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.v3reader.book.R;

public class ChangeStarView extends View {
    private int starSpacing = 0; //距离
    private int starSize; //宽大小
    private int starCount = 5; //个数
    private Drawable starDrawable;
    private Bitmap starBitmap;
    private Paint starPaint;
    /**
     * The mark in stars; touch input keeps it between 0 and starCount.
     */
    private float starMark = 0;
    private boolean integerMark = false;

    public ChangeStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ChangeStarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setClickable(true);

        // Attributes are read by position: spacing, size, count, background drawable, then filled
        // drawable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starSpacing = (int) ta.getDimension(0, 0);
        // A getDimension default is in raw pixels, so the size falls back to 15px.
        starSize = (int) ta.getDimension(1, 15);
        starCount = ta.getInteger(2, 5);
        starDrawable = ta.getDrawable(3);
        Drawable drawableStar = ta.getDrawable(4);


        // This must come after starSize is read, because the bitmap is created at starSize.
        starBitmap = createStarBitmap(drawableStar);//将要显示的星转换为bitmap


        ta.recycle();

        starPaint = new Paint();
        starPaint.setAntiAlias(true);


        if (starBitmap != null) {
            // The shader works in the canvas's local coordinates, so after each translate in
            // onDraw the same star bitmap appears under the drawn rect.
            BitmapShader shader = new BitmapShader(starBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            starPaint.setShader(shader);//利用BitmapShader设置，就可以只在Bitmap图形的部分区域绘制
        }
    }

    /**
     * 设置星星状态为整数
     *
     * @param integerMark true：整星 false:保留一位小数
     */
    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    /**
     * 星星打分
     *
     * @param starMark 分数
     */
    public void setStarMark(float starMark) {
        if (integerMark) {
            // Rounds up, so 2.1 becomes 3.
            this.starMark = (int) Math.ceil(starMark);
        } else {
            // Rounds to one decimal, so 2.46 becomes 25 / 10 = 2.5.
            this.starMark = Math.round(starMark * 10) * 1.0f / 10;
        }
        if (starChangeListener != null) {
            starChangeListener.onStarChange(this.starMark);
        }
        invalidate();//重新绘制
    }

    /**
     * 获取分数
     */
    public float getStarMark() {
        return starMark;
    }

    private OnStarChangeListener starChangeListener;

    /**
     * 设置分数变化后的监听
     */
    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        starChangeListener = onStarChangeListener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置宽和高
        setMeasuredDimension(starSize * starCount + starSpacing * (starCount - 1), starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        //如果bitmap或背景为空，则不绘制
        if (starBitmap == null || starDrawable == null) {
            // Nothing is drawn, not even the background stars, unless both drawables are present.
            return;
        }


        //首先画背景星星
        for (int i = 0; i < starCount; i++) {
            starDrawable.setBounds((starSpacing + starSize) * i, 0, (starSpacing + starSize) * i + starSize, starSize);
            starDrawable.draw(canvas);
        }

        //画前景颜色
        if (starMark > 1) {
            //首先画第一个
            canvas.drawRect(0, 0, starSize, starSize, starPaint);

            // For a whole mark such as 3.0, the loop runs for i = 1 and 2, which adds stars two
            // and three after the first.
            if (starMark - (int) starMark == 0.0) {
                for (int i = 1; i < starMark; i++) {
                    canvas.translate(starSpacing + starSize, 0);//移动坐标系
                    canvas.drawRect(0, 0, starSize, starSize, starPaint);
                }
            } else {
                // For 3.5 the loop draws stars two and three, then the next star is filled to half
                // its width.
                for (int i = 1; i < starMark - 1; i++) {
                    canvas.translate(starSpacing + starSize, 0);//移动坐标系
                    canvas.drawRect(0, 0, starSize, starSize, starPaint);
                }
                canvas.translate(starSpacing + starSize, 0);//移动坐标系
                float decimal = starMark - (int) starMark;//小数部分
                canvas.drawRect(0, 0, starSize * (Math.round(decimal * 10) * 1.0f / 10), starSize, starPaint);
            }
        } else {
            //分数不超过1时只画第一个星星的一部分
            canvas.drawRect(0, 0, starSize * starMark, starSize, starPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        // x is clamped to the view width, so the mark stays between 0 and starCount.
        if (x < 0) {
            x = 0;
        }
        if (x > getMeasuredWidth()) {
            x = getMeasuredWidth();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Each star's cell is the width divided by starCount, spacing included; width 100
                // with 5 stars and x = 50 gives 2.5.
                setStarMark(1.0f * x / (1.0f * getMeasuredWidth() / starCount));

                break;
            }
        }
        invalidate();
        // The view is clickable, so super consumes the event and later move events keep arriving.
        return super.onTouchEvent(event);
    }

    private Bitmap createStarBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }


        //将要显示的星转换成 bitmap
        Bitmap starBitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(starBitmap);
        drawable.setBounds(0, 0, starSize, starSize);
        drawable.draw(canvas);

        return starBitmap;
    }

    public interface OnStarChangeListener {

        void onStarChange(float mark);

    }
}
