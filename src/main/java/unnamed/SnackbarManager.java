/*
 * Serialises snackbar-style notifications: at most one Record is current and at most one is next,
 * and each holds its Callback only weakly. show queues a callback as next and asks the current one
 * to dismiss itself. The manager moves on only when that callback reports back through
 * onDismissed, which promotes next via showNext. Timeouts are delayed messages on a main-looper
 * Handler whose obj is the Record, so removeCallbacksAndMessages(record) cancels that one record's
 * timer. The public methods and onTimeout take mLock before touching current and next.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;

import java.lang.ref.WeakReference;

/**
 * Shows one item at a time through its {@link Callback} and keeps at most one item waiting to be shown next.
 *
 * <p>This class is a singleton.</p>
 */
class SnackbarManager {

    private static SnackbarManager instance;

    static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    private SnackbarManager() {
    }

    public void show(int duration, Callback callback) {
        synchronized (mLock) {
            // Showing the callback that is already current only restarts its timer with the new
            // duration. It stays on screen, and next is untouched.
            if (isCurrent(callback)) {
                // It is already current so update its duration
                current.duration = duration;

                mHandler.removeCallbacksAndMessages(current);
                scheduleTimeout(current);
                return;
            } else if (isNext(callback)) {
                // It is already a next item so update it
                next.duration = duration;
            } else {
                // It is not already queued so we need to create a new item
                next = new Record(duration, callback);
            }

            // 4: dismissed because it is replaced
            if (current == null || !dismissRecord(current, 4)) {
                // If no record is current, or the current callback has been collected and so
                // cannot be asked to dismiss, next is shown at once. Otherwise showing waits for
                // that callback to call onDismissed.
                current = null;
                showNext();
            }
        }
    }

    public void dismiss(Callback callback, int event) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // This only cancels the timer and notifies the callback; current is cleared later,
                // when that callback calls onDismissed.
                dismissRecord(current, event);
            } else if (isNext(callback)) {
                dismissRecord(next, event);
            }
        }
    }

    public void onDismissed(Callback callback) {
        synchronized (mLock) {
            // Only the current callback can free the slot; a report from any other callback is
            // ignored.
            if (isCurrent(callback)) {
                current = null;
                if (next != null) {
                    showNext();
                }
            }
        }
    }

    public void restartTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // showNext starts no timer, so a newly shown record's timeout begins only once
                // this or show is called for it.
                scheduleTimeout(current);
            }
        }
    }

    public void pauseTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                // The paused flag makes repeated pause calls harmless and lets resumeTimeout act
                // only after a real pause.
                if (!current.paused) {
                    current.paused = true;
                    mHandler.removeCallbacksAndMessages(current);
                }
            }
        }
    }

    public void resumeTimeout(Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback)) {
                if (current.paused) {
                    current.paused = false;
                    // Resuming restarts the full duration, not the time that was left when paused.
                    scheduleTimeout(current);
                }
            }
        }
    }

    public boolean isCurrentOrNext(Callback callback) {
        synchronized (mLock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    interface Callback {

        void show();

        void onDismissed(int event);
    }

    static class Record {

        /**
         * Held weakly, so a queued record never keeps its callback alive.
         */
        final WeakReference<Callback> callback;

        int duration;

        boolean paused;

        Record(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        boolean matches(Callback callback) {
            // Records match by identity with the live callback. A null argument or a collected
            // callback never matches.
            return callback != null && this.callback.get() == callback;
        }
    }

    private void showNext() {
        if (next != null) {
            current = next;
            next = null;

            // The callback may be gone by the time its record is promoted. In that case current is
            // cleared and nothing is shown.
            final Callback callback = current.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                // Callback already gone, so tidy up
                current = null;
            }
        }
    }

    private boolean dismissRecord(Record record, int event) {
        final Callback callback = record.callback.get();
        if (callback != null) {
            // Make sure we remove any timeouts for the record
            mHandler.removeCallbacksAndMessages(record);
            // Returns false for a collected callback, which lets show stop waiting for an
            // onDismissed call that can never come.
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(Callback callback) {
        return current != null && current.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return next != null && next.matches(callback);
    }

    private static final int MSG_TIMEOUT = 0;

    private void scheduleTimeout(Record record) {
        if (record.duration == Snackbar.LENGTH_INDEFINITE) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }

        // positive durations are used as given, -1 is the short delay, anything else the long one
        int delay = 2750;
        if (record.duration > 0) {
            delay = record.duration;
        } else if (record.duration == Snackbar.LENGTH_SHORT) {
            delay = 1500;
        }
        // Any pending timeout for this record is removed first, so restarting never leaves two
        // timers running.
        mHandler.removeCallbacksAndMessages(record);
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIMEOUT, record), delay);
    }

    void onTimeout(Record record) {
        synchronized (mLock) {
            // A timeout can arrive after its record was replaced or cleared, so stale records are
            // ignored.
            if (current == record || next == record) {
                // 2: dismissed by timeout
                dismissRecord(record, 2);
            }
        }
    }

    private final Object mLock;
    private final Handler mHandler;

    private Record current;
    private Record next;

    {
        mLock = new Object();
        // Timeout messages are handled on the main looper, and onTimeout takes mLock before
        // reading current and next.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        onTimeout((Record) message.obj);
                        return true;
                }
                return false;
            }
        });
    }
}
