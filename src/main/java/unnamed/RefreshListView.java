/*
 * A ListView with a pull-to-refresh header and a load-more footer. Both are hidden by a negative
 * top padding equal to their measured height. onTouchEvent moves the header with the finger and
 * steps the state from NORMAL to READY to REFRESHING, firing onRefresh on release.
 * onScrollStateChanged opens the footer and fires onLoadMore when scrolling stops on the last row.
 * The owner ends either operation with onRefreshComplete, which closes the footer if a load is
 * pending and otherwise resets the header.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.v3reader.book.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    // 下拉刷新顶部
    private View headerView;
    /**
     * Finger y recorded at ACTION_DOWN. ACTION_MOVE measures the pull from this point.
     */
    private int startY;
    private int headerHeight;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView stateText;
    private TextView timeText;

    // 状态
    private final int STATE_NORMAL = 0;
    private final int STATE_READY = 1;
    private final int STATE_REFRESHING = 2;
    private int state = STATE_NORMAL;

    //动画
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    // 加载更多底部
    private View footerView;
    private int footerHeight;
    /**
     * Set when the footer opens and cleared only by onRefreshComplete, so no further onLoadMore
     * fires while a load is pending.
     */
    private boolean isLoadingMore = false;

    private OnRefreshListener refreshListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnScrollListener(this);
        initHeader();
        initAnimations();
        initFooter();
    }

    private void initHeader() {
        headerView = View.inflate(getContext(), R.layout.head_listview, null);
        arrowImage = headerView.findViewById(R.id.iv_arrow);
        progressBar = headerView.findViewById(R.id.progress);
        stateText = headerView.findViewById(R.id.tv_state);
        timeText = headerView.findViewById(R.id.tv_time);

        // MeasureSpec 0 不指定大小，只是测量
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        // A padding of -headerHeight pushes the header fully above the top of the list.
        // onTouchEvent shrinks this value to reveal the header.
        headerView.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(headerView);
    }

    private void initAnimations() {
        // Both rotations pivot on the arrow's centre. fillAfter keeps the end angle, so flip up
        // leaves the arrow at -180 degrees and flip down carries it on to -360, its starting
        // orientation.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(300);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(300);
        flipDownAnimation.setFillAfter(true);
    }

    private void initFooter() {
        footerView = View.inflate(getContext(), R.layout.load_more, null);
        footerView.measure(0, 0);
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // During a refresh, moves go straight to the ListView and the pinned header stays
                // where it is.
                if (state == STATE_REFRESHING) break;
                // Example: with headerHeight 100, a finger 60 px below startY gives diff -40 and
                // shows 60 px of header. At 130 px diff is 30, which passes zero and switches
                // NORMAL to READY.
                int diff = (int) (ev.getY() - startY) + (-headerHeight);
                // if reached the top scrolling down
                if (diff > -headerHeight && getFirstVisiblePosition() == 0) {
                    headerView.setPadding(0, diff, 0, 0);
                    // Ready to refresh
                    if (diff >= 0 && state == STATE_NORMAL) {
                        state = STATE_READY;
                    } else if (diff < 0 && state == STATE_READY) {
                        state = STATE_NORMAL;
                    } else {
                        // The state did not change, but the event is still consumed so the list
                        // does not scroll while the header is being pulled.
                        return true;
                    }
                    updateHeaderState();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing before full height hides the header again. Releasing in READY pins it
                // fully open until onRefreshComplete.
                if (state == STATE_NORMAL) {
                    headerView.setPadding(0, -headerHeight, 0, 0);
                } else if (state == STATE_READY) {
                    headerView.setPadding(0, 0, 0, 0);
                    state = STATE_REFRESHING;
                    updateHeaderState();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Runs only when the state changes, so each flip animation starts once per crossing.
     */
    private void updateHeaderState() {
        switch (state) {
            case STATE_NORMAL:
                stateText.setText("下拉重新整理");
                arrowImage.startAnimation(flipDownAnimation);
                break;
            case STATE_READY:
                stateText.setText("鬆開重新整理");
                arrowImage.startAnimation(flipUpAnimation);
                break;
            case STATE_REFRESHING:
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);  // Invisible, but still occupy the layout
                progressBar.setVisibility(View.VISIBLE);
                stateText.setText("正在重新整理...");
                break;
        }
    }

    public void onRefreshComplete() {
        // Each call closes one pending operation. While a load-more is in progress the header is
        // left as it is, so a refresh running at the same time needs a second call.
        if (isLoadingMore) {
            footerView.setPadding(0, -footerHeight, 0, 0);
            isLoadingMore = false;
        } else {
            headerView.setPadding(0, -headerHeight, 0, 0);
            state = STATE_NORMAL;
            progressBar.setVisibility(View.INVISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            stateText.setText("下拉重新整理");
            timeText.setText("最後重新整理：" + getCurrentTime());
        }
    }

    private String getCurrentTime() {
        // Formatted in the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so the last visible position here is the
        // footer itself.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !isLoadingMore) {
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            // Selecting position getCount brings the now-expanded footer into view.
            setSelection(getCount());
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
