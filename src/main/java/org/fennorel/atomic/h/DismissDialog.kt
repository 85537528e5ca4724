/*
 * Singleton callback that dismisses whichever dialog it receives, usable as any (DialogInterface)
 * -> Unit.
 */
package org.fennorel.atomic.h

import android.content.DialogInterface

object DismissDialog : (DialogInterface) -> Unit {
    override fun invoke (dialog: DialogInterface) {
        dialog.dismiss ()
    }
}
