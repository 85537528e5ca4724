/*
 * Countdown shared through getInstance and driven by a Handler. start fixes an end time on the
 * elapsed-realtime clock and posts message 1. Each message 1 runs tick, which reports the
 * remaining time through the listener and posts the next message until onFinish. The setters must
 * run before start. pause removes pending ticks and sets a flag that blocks later ones, and cancel
 * also drops the Handler, so nothing more is posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class CountDownTimer {
    private static CountDownTimer instance = null;
    private long totalTime = -1L;
    private long intervalTime = 0L;
    private long endTime;
    private long remaining;
    private boolean isPause = false;
    private long pausedRemaining;
    private Listener listener;

    /**
     * Built without a Looper, so it binds to the looper of the thread that first creates the
     * instance; message 2 only sets the pause flag.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isPause) {
                        tick();
                    }
                    break;
                case 2:
                    isPause = true;
            }

        }
    };

    public static synchronized CountDownTimer getInstance() {
        if (instance == null) {
            instance = new CountDownTimer();
        }

        return instance;
    }

    public void setCountdownInterval(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setMillisInFuture(long totalTime) {
        this.totalTime = totalTime;
    }

    public void start() {
        if (this.totalTime > 0L || this.intervalTime > 0L) {
            this.endTime = SystemClock.elapsedRealtime() + this.totalTime;
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessage(1);
            }

        } else {
            throw new RuntimeException("you must set the totalTime > 0 or " +
                    "intervalTime >0");
        }
    }

    public void cancel() {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(1);
            this.mHandler = null;
        }

    }

    public void pause() {
        if (this.mHandler != null) {
            this.mHandler.removeMessages(1);
            this.isPause = true;
            this.pausedRemaining = this.remaining;
        }

    }

    private void tick() {
        // Measured against the fixed endTime rather than counted down, so late message delivery
        // does not add up across ticks.
        this.remaining = this.endTime - SystemClock.elapsedRealtime();
        if (this.remaining <= 0L) {
            if (this.listener != null) {
                this.listener.onFinish();
                this.cancel();
            }

        } else if (this.remaining < this.intervalTime) {
            // Less than one interval is left, so this step waits only for the remainder and gives
            // no onTick.
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessageDelayed(1, this.remaining);
            }

        } else {
            long lastTickStart = SystemClock.elapsedRealtime();
            if (this.listener != null) {
                this.listener.onTick(this.remaining);
            }

            long delay;
            // Aims at the next interval boundary from this tick's start, less the time onTick
            // took. If onTick overran, whole intervals are added until the delay is non-negative;
            // e.g. interval 1000 and a 2500 ms onTick give -1500, then -500, then 500.
            for (delay = lastTickStart + this.intervalTime -
                    SystemClock.elapsedRealtime(); delay < 0L; delay +=
                    this.intervalTime) {
                ;
            }

            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessageDelayed(1, delay);
            }

        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTick(long remainingMillis);

        void onFinish();
    }
}
