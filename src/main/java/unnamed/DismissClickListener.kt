/*
 * Two stateless singletons for dialog buttons and list picks; both ignore which item was clicked
 * and dismiss the dialog.
 */
package unnamed

import android.content.DialogInterface

/** A dialog button that only closes its dialog. */
object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/** A dialog list pick that only closes its dialog. */
object SimpleDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
