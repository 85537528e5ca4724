/*
 * Click listener that passes a click on to onSafeClick only when more than intervalMillis, 500 by
 * default, has passed since the last click it let through; any other click shows a short toast
 * instead.
 */
package unnamed;

import android.view.View;

import com.v3reader.book.R;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private int delay = 500;
    private int intervalMillis = delay;

    public ThrottledClickListener(){}

    /**
     * 设置两次点击之间的最小间隔
     * @param intervalMillis 间隔毫秒数
     */
    public ThrottledClickListener(int intervalMillis){
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v){
        Calendar nowCal = Calendar.getInstance();
        long nowTime = nowCal.getTimeInMillis();
        // The check is strictly greater, so with 500 ms, clicks at t and t+500 reject the second;
        // a rejected click does not reset the timer.
        if ((nowTime - lastClickTime) > intervalMillis) {
            lastClickTime = nowTime;
            onSafeClick(v);
        }else{//重复点击，给一个提示
            ToastUtil.showShortResource(R.string.too_frequent_operation);
        }
    }

    public abstract void onSafeClick(View v);
}
