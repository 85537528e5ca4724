package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

// A timeout and an optional deadline for reads, writes and other operations.


public class Timeout {
    //A Timeout that ignores every setting and never throws.
    public static final Timeout NONE = new Timeout() {
        // NONE returns itself unchanged, so chained settings on this shared instance never take
        // effect.
        @Override public Timeout timeout(long timeout, TimeUnit unit) {
            return this;
        }

        @Override public Timeout deadline(long deadlineNanoTime) {
            return this;
        }

        @Override public void throwIfReached() throws IOException {
            // No-op.
        }
    };

    private boolean hasDeadline;
    private long deadlineNanos;
    private long timeoutNanos;

    // Sets the timeout, stored in nanoseconds. Return this.
    public Timeout timeout(long timeout, TimeUnit timeUnit) {
        if (timeout < 0) throw new IllegalArgumentException("timeout < 0: " + timeout);
        if (timeUnit == null) throw new IllegalArgumentException("unit == null");
        // TimeUnit.toNanos saturates at Long.MAX_VALUE instead of overflowing for very large
        // timeouts.
        this.timeoutNanos = timeUnit.toNanos(timeout);
        return this;
    }

    // Returns the timeout in nanos.
    public long getTimeoutNanos() {
        return timeoutNanos;
    }

    // Returns true if {@link #deadline deadline} has been called.
    public boolean hasDeadline() {
        return hasDeadline;
    }

    //Returns the deadline in {@link System#nanoTime()} units. Throws if no deadline is set.
    public long getDeadlineNanos() {
        if (!hasDeadline) throw new IllegalStateException("No deadline");
        return deadlineNanos;
    }

    //Sets the deadline in {@link System#nanoTime()} units. Return this.
    public Timeout deadline(long deadline) {
        this.hasDeadline = true;
        this.deadlineNanos = deadline;
        return this;
    }

    //Sets the timeout to zero. Return this.
    public Timeout clearTimeout() {
        this.timeoutNanos = 0;
        return this;
    }

    //Removes the deadline. Return this.
    public Timeout clearDeadline() {
        // deadlineNanos is left as is but ignored; getDeadlineNanos throws until deadline is
        // called again.
        this.hasDeadline = false;
        return this;
    }

    //Throws {@link InterruptedIOException} if the deadline has been reached or if the current thread has been interrupted.
    public void throwIfReached() throws IOException {
        // Thread.interrupted clears the interrupt flag, so the interrupt is consumed when this
        // throws.
        if (Thread.interrupted()) {
            throw new InterruptedIOException("thread interrupted");
        }

        // Comparing the difference rather than the two values keeps the check correct when
        // nanoTime wraps past Long.MAX_VALUE.
        if (hasDeadline && deadlineNanos - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
