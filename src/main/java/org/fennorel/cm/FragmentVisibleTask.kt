/*
 * Runnable that sets a platform fragment's user-visible hint to true when a Handler runs it.
 */
package org.fennorel.cm

import android.annotation.TargetApi
import android.app.Fragment
import android.os.Build

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
class FragmentVisibleTask(private val fragment : Fragment) : Runnable {
     override fun run() {
          fragment.userVisibleHint = true
     }
}
