/*
 * A TextView drawn as a round badge: a filled inner circle in a state-dependent colour, an outline
 * ring, the text centred, and a progress arc whose sweep is the progress share of 360 degrees.
 * clampProgress keeps progress between 0 and 100 when it is set. setProgressType resets progress
 * to the start value for the chosen direction. tickRunnable steps progress by one every timeMillis
 * / 100 ms and reports each value to the listener together with the caller's tag. onMeasure makes
 * the view square and enlarges it for the rings, and drawableStateChanged keeps the inner colour
 * in step with the view state.
 */
package com.fenbetec.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.v3reader.book.R;

/**
 * <p>
 * 圆形文字进度条控件;<br>
 * 支持计数(顺时针)，计数递减(倒计时,默认)2种方式
 * 支持文字同时显示
 * </p>
 */
public class CircleTextProgressbar extends TextView {

    private int outLineColor = 0x00000000;  //外轮廓颜色
    private int outLineWidth = 2;      // 外轮廓宽度

    /**
     * A ColorStateList, so the inner circle can change colour with states such as pressed.
     */
    private ColorStateList inCircleColors = ColorStateList.valueOf(0x00000000);  // 内圆颜色,
    /**
     * Cached so that refreshInCircleColor redraws only when the state colour really changes.
     */
    private int currentInCircleColor; // 现在的内圆颜色
    private int progressColor = 0xFF0000FF;  // 进度条颜色
    private int progressLineWidth = 8; // 进度条宽度
    private Paint mPaint = new Paint();
    private RectF progressRect = new RectF();
    /**
     * Percent, from 0 to 100.
     */
    private int progress = 100;             // 当前进度
    private ProgressType progressType = ProgressType.COUNT_BACK; //进度条类型
    /**
     * Total duration of a full 100-step run; 3000 gives a 30ms step.
     */
    private long timeMillis = 3000;  //进度条执行时间
    private OnProgressListener progressListener;  //进度条监听器

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        mPaint.setAntiAlias(true);//抗锯齿

        // Only index 0, the inner circle colour, is read from attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);

        // 内圆背景颜色，默认透明
        if (ta.hasValue(0)) {
            inCircleColors = ta.getColorStateList(0);
        } else {
            inCircleColors = ColorStateList.valueOf(0x00000000);
        }
        // Picks the colour for the drawable state at construction.
        currentInCircleColor = inCircleColors.getColorForState(getDrawableState(), 0x00000000);

        ta.recycle();
    }

    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
        invalidate();
    }

    public void setInCircleColor(int inCircleColor) {
        // A single-colour list, so the colour is the same in every state.
        this.inCircleColors = ColorStateList.valueOf(inCircleColor);
        invalidate();
    }


    private void refreshInCircleColor() {
        int color = inCircleColors.getColorForState(getDrawableState(), 0x00000000);
        if (currentInCircleColor != color) {
            currentInCircleColor = color;
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    public void setProgress(int progress) {
        // 150 is stored as 100 and -5 as 0.
        this.progress = clampProgress(progress);
        invalidate();
    }

    private int clampProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        return progress;
    }


    public int getProgress() {
        return progress;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        // Takes effect at the next postDelayed in tickRunnable.
        invalidate();
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        // Switching to COUNT starts at 0 and switching to COUNT_BACK starts at 100.
        resetProgress();
        invalidate();
    }

    private void resetProgress() {
        switch (progressType) {
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
            default:
        }
    }

    public ProgressType getProgressType() {
        return progressType;
    }


    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // Removing pending copies first keeps at most one tick queued.
            removeCallbacks(this); // 移除队列中等待执行的本Runnable
            switch (progressType) {
                case COUNT:
                    progress++;
                    break;
                case COUNT_BACK:
                    progress--;
                    break;
                default:
            }
            // A run ends when a step leaves 0..100; for example, COUNT_BACK going from 0 to -1 is
            // clamped back to 0, is not reported, and is not reposted.
            if (progress >= 0 && progress <= 100) { // 如果没有运行完
                if (progressListener != null) {
                    progressListener.onProgressTick(progressTag, progress);
                }
                invalidate(); // 更新图像
                // 3000 / 100 gives 30ms; a timeMillis below 100 gives a delay of 0 through integer
                // division.
                postDelayed(this, timeMillis / 100); // 延时再次执行该Runnable
            } else {
                progress = clampProgress(progress);
            }
        }
    };

    private int progressTag = 0;

    /**
     * 进度条的值变化时的监听器
     */
    public void setProgressListener(int tag, OnProgressListener progressListener) {
        // The tag is passed back with each tick so one listener can tell several bars apart.
        this.progressTag = tag;
        this.progressListener = progressListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获取内部区域
        final Rect drawingRect = this.drawingRect;//为了不每次new一个Rect
        getDrawingRect(drawingRect);

        float r;
        // The radius is half the smaller side, computed with integer division before it is widened
        // to float.
        if (drawingRect.height() > drawingRect.width()) {
            r = drawingRect.width() / 2;
        } else {
            r = drawingRect.height() / 2;
        }
        //绘制里面的圆心
        int currentInCircleColor = inCircleColors.getColorForState(getDrawableState(), 0x00000000);
        mPaint.setStyle(Paint.Style.FILL);//设置填充
        mPaint.setColor(currentInCircleColor);
        // The fill is shrunk by the outline width so it stays inside the ring.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), r - outLineWidth, mPaint);

        //绘制外轮廓
        mPaint.setStyle(Paint.Style.STROKE);//设置空心
        mPaint.setStrokeWidth(outLineWidth);//设置线的宽度
        mPaint.setColor(outLineColor);//设置颜色
        // A stroke is centred on its path, so r - outLineWidth / 2 puts the ring's outer edge at
        // r.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), r - outLineWidth / 2, mPaint);

        //绘制文字
        //文字要居中，需要设置Paint对象如下
        Paint paint = this.getPaint();
        paint.setColor(getCurrentTextColor());
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred on centerY.
        float y = drawingRect.centerY() - (paint.descent() + paint.ascent()) / 2; //使文字处于所绘制的圆的中心
        canvas.drawText(getText().toString(), drawingRect.centerX(), y, paint);


        //绘制进度圆环
        mPaint.setColor(progressColor);
        mPaint.setStyle(Paint.Style.STROKE);//设置空心
        mPaint.setStrokeWidth(progressLineWidth);//设置线的宽度
        //设置线的格式，雷达上那种
        mPaint.setStrokeCap(Paint.Cap.ROUND);//圆环两端的是圆角
        // The arc rect is inset by half of both stroke widths so the arc stroke stays inside the
        // drawing rect.
        int size = progressLineWidth + outLineWidth;
        progressRect.set(drawingRect.left + size / 2, drawingRect.top + size / 2,
                drawingRect.right - size / 2, drawingRect.bottom - size / 2);

        //画轮廓圆弧
        canvas.drawArc(progressRect, 0, progress * 360 / 100, false, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the default widths this is (2 + 8) * 4 = 40px.
        int extraWidth = (outLineWidth + progressLineWidth) * 4;
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Uses the larger side, so 120 by 80 becomes 160 by 160 with the default widths.
        int width = measuredWidth > measuredHeight ? measuredWidth : measuredHeight;
        setMeasuredDimension(width + extraWidth, width + extraWidth);
    }

    // 内容区域
    final Rect drawingRect = new Rect();

    public static enum ProgressType { // 计数类型
        COUNT, // 计数(顺时针)
        COUNT_BACK, // 倒数计数
    }

    public interface OnProgressListener {
        void onProgressTick(int tag, int value);
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on each state change so the inner circle follows pressed or other states.
        refreshInCircleColor();
    }
}
