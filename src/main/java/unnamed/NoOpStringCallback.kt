/*
 * Singleton (String) -> Unit function whose invoke ignores its argument.
 */
package unnamed

object NoOpStringCallback : (String) -> Unit {
    override fun invoke(s: String) {
    }
}
