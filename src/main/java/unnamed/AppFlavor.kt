/*
 * Reports build-flavour settings; every getter returns the constant 0.
 */
package unnamed

/** Stand-in for the maker's SDK build flavour: no crash reporting mode, no ad flip level, sharing not yet done. */
object AppFlavor {
    @JvmField val instance = this

    fun getCrashMode() = 0

    fun getFlipLevel() = 0

    fun getShareState() = 0
}
