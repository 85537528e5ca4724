package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A tab of VerticalTabLayout, as its listeners and getTabAt(position) hand it out.
 */
public abstract class Tab extends FrameLayout {

    public Tab(Context context) {
        super(context);
    }

    public abstract void setChecked(boolean checked);

    public abstract Tab updateTitle(TabConfig.Title title);
}
