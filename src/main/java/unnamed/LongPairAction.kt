/*
 * Singleton function of two Longs whose invoke ignores both arguments and returns Unit.
 */
package unnamed

object LongPairAction : (Long, Long) -> Unit {
  override fun invoke(p1: Long, p2: Long) {}
}
