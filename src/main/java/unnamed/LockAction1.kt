/*
 * Holds the mutex around the action, unlocking even if it throws.
 */
package unnamed

public suspend fun <T> SyncMutex.withLockAction1(action: suspend () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}
