/*
 * Singleton IOException handler whose invoke has an empty body, so any exception passed to it is
 * ignored.
 */
package unnamed

import java.io.IOException

object IoErrorCallback : (IOException) -> Unit {
  override fun invoke(p1: IOException) {}
}
