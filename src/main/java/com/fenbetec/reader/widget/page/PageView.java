/*
 * Draws the current page through a BaseChapterLoader and turns touches into page turns.
 * getPageLoader creates the loader once and passes it the view size, and onSizeChanged passes
 * later sizes. Each gesture is judged on ACTION_UP: a movement past the touch slop turns by
 * direction, and a tap turns by which third of the width was hit. The listener can veto a whole
 * gesture through onTouch and each single turn through prePage or nextPage.
 */
package com.fenbetec.reader.widget.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenbetec.reader.bean.change.CollBookBean;

import unnamed.BaseChapterLoader;
import unnamed.LocalChapterLoader;
import unnamed.TxtChapterLoader;

/**
 * 阅读页面: 画出当前页, 点击左右三分之一翻页, 点击中间打开菜单
 */
public class PageView extends View {

    private BaseChapterLoader mPageLoader;
    private TouchListener mTouchListener;
    private PageMode mPageMode = PageMode.SIMULATION;

    private int mStartX;
    private int mStartY;
    private boolean isMove;
    /**
     * Decided once per gesture at ACTION_DOWN; false makes ACTION_UP do nothing.
     */
    private boolean canTouch;
    /**
     * Smallest movement in pixels that counts as a drag, as given by the platform for this screen.
     */
    private int mTouchSlop;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 本地书籍用 LocalChapterLoader, 网络书籍用 TxtChapterLoader, 每个视图只创建一次
     */
    public BaseChapterLoader getPageLoader(CollBookBean collBook, Activity activity) {
        // Later calls return the first loader, even for a different book.
        if (mPageLoader != null) {
            return mPageLoader;
        }
        if (collBook.isLocal()) {
            mPageLoader = new LocalChapterLoader(this, activity, collBook);
        } else {
            mPageLoader = new TxtChapterLoader(this, activity, collBook);
        }
        // If the view was already sized, onSizeChanged ran before the loader existed, so the size
        // is passed here instead.
        if (getWidth() != 0 || getHeight() != 0) {
            mPageLoader.prepareDisplay(getWidth(), getHeight());
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public void setPageMode(PageMode pageMode) {
        mPageMode = pageMode;
        // The mode decides on ACTION_UP whether a drag is judged vertically or horizontally.
        invalidate();
    }

    public PageMode getPageMode() {
        return mPageMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPageLoader != null) {
            mPageLoader.prepareDisplay(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until getPageLoader has created a loader.
        if (mPageLoader != null) {
            mPageLoader.drawPage(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                isMove = false;
                // With no listener set, every gesture is accepted.
                canTouch = mTouchListener == null || mTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, the gesture stays a drag even if the finger comes back.
                if (!isMove) {
                    isMove = Math.abs(mStartX - x) > mTouchSlop || Math.abs(mStartY - y) > mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!canTouch) {
                    break;
                }
                // Taps are judged by position: on a 900-pixel-wide view, x below 300 turns back,
                // above 600 turns forward, and 300 to 600 goes to center.
                if (isMove) {
                    // 滑动: 滚动模式看上下, 其它模式看左右
                    int distance = mPageMode == PageMode.SCROLL ? mStartY - y : mStartX - x;
                    // Positive distance means the finger moved left, or up in scroll mode, and
                    // turns forward; for example, start 300 and end 100 gives 200. A drag within
                    // the slop along the judged axis turns nothing.
                    if (distance > mTouchSlop) {
                        turnNext();
                    } else if (distance < -mTouchSlop) {
                        turnPrev();
                    }
                } else if (x < getWidth() / 3) {
                    turnPrev();
                } else if (x > getWidth() * 2 / 3) {
                    turnNext();
                } else if (mTouchListener != null) {
                    mTouchListener.center();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture turns no page; the listener is told instead.
                if (mTouchListener != null) {
                    mTouchListener.cancel();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view after DOWN.
        return true;
    }

    private void turnPrev() {
        // A turn needs a loader and, if a listener is set, its approval.
        if (mPageLoader != null && (mTouchListener == null || mTouchListener.prePage())) {
            mPageLoader.turnPrevPage();
        }
    }

    private void turnNext() {
        if (mPageLoader != null && (mTouchListener == null || mTouchListener.nextPage())) {
            mPageLoader.turnNextPage();
        }
    }

    public interface TouchListener {
        boolean onTouch();

        boolean prePage();

        boolean nextPage();

        void center();

        void cancel();
    }
}
