/*
 * Another singleton (String) -> Unit function; invoke discards the string and returns.
 */
package unnamed

object SecondNoOpStringCallback : (String) -> Unit {
    override fun invoke(s: String) {
    }
}
