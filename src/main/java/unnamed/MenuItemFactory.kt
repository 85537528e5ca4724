/*
 * Wraps an id in a detached ActionMenuItem on AppConfig's context; group, order and title stay
 * empty.
 */
package unnamed

import android.support.v7.view.menu.ActionMenuItem
import android.view.MenuItem

/** Makes a bare menu item with the given id, to hand a key to a fragment as if from a menu. */
object MenuItemFactory {
    @JvmStatic
    fun create(id: Int): MenuItem = ActionMenuItem(AppConfig.instance.getCtx(), 0, id, 0, 0, null)
}
