/*
 * Locks the mutex, runs the action and unlocks in a finally block.
 */
package unnamed

public suspend fun <T> SyncMutex.withLockAction2(action: suspend () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}
