/*
 * Singleton (Long, Long) -> Unit function whose invoke ignores both values.
 */
package unnamed

object NoOpLongPairCallback : (Long, Long) -> Unit {
    override fun invoke(p1: Long, p2: Long) {
    }
}
