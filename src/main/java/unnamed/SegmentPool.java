package unnamed;

import javax.annotation.Nullable;

/**
 * A collection of unused segments, necessary to avoid GC churn and zero-fill.
 * This pool is a thread-safe static singleton.
 */
final class SegmentPool {
    /**
     * The maximum number of bytes to pool.
     */
    static final long MAX_SIZE = 64 * 1024; // 64 KiB.

    /**
     * Singly-linked list of segments.
     */
    static @Nullable Segment poolHead;

    /**
     * Total bytes held by the pool; each segment counts 8192 bytes.
     */
    static long poolByteCount;

    private SegmentPool() {
    }

    /**
     * Pops the head under the lock and clears its next link, so the segment leaves detached from
     * the pool list.
     */
    static Segment take() {
        synchronized (SegmentPool.class) {
            if (poolHead != null) {
                Segment result = poolHead;
                poolHead = result.next;
                result.next = null;
                poolByteCount -= 8192L;
                return result;
            }
        }
        return new Segment(); // Pool is empty. Don't zero-fill while holding a lock.
    }

    static void recycle(Segment segment) {
        // Only detached segments are accepted; a linked one would splice its neighbours into the
        // pool list.
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        if (segment.shared) {
            return; // This segment cannot be recycled.
        }
        synchronized (SegmentPool.class) {
            // Each segment counts 8192 bytes, so the 64 KiB cap holds at most eight; extra
            // segments are left to the GC.
            if (poolByteCount + 8192L > MAX_SIZE) {
                return; // Pool is full.
            }
            poolByteCount += 8192L;
            segment.next = poolHead;
            // Resetting pos and limit makes a taken segment start empty.
            segment.pos = segment.limit = 0;
            poolHead = segment;
        }
    }
}
