/*
 * A menu builder whose addSubMenu creates the item through addInternal and wraps it in a
 * SubMenuWrapper bound to this builder and that item. It sets the wrapper on the item before
 * returning it, so the caller and the item share one submenu object.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.SubMenu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MenuBuilderWithSubMenus extends MenuBuilder{
    public MenuBuilderWithSubMenus(Context context) {
        super(context);
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        final MenuItemImpl item = (MenuItemImpl) addInternal(group, id, categoryOrder, title);
        final SubMenuWrapper subMenu = new SubMenuWrapper(getContext(), this, item);
        item.setSubMenu(subMenu);
        return subMenu;
    }
}
