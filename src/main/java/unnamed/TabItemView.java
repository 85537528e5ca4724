/*
 * Reads a tab's text, icon and layout resource id from the TabItem styleable attributes once, in
 * the constructor, into final fields. layoutResId is 0 when no layout attribute is set. The styled
 * array is recycled right after reading.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds the text, icon and custom layout of a tab item declared in a layout file.
 */
public final class TabItemView extends View {
    public final CharSequence mText;
    public final Drawable mIcon;
    public final int layoutResId;

    public TabItemView(Context context) {
        this(context, (AttributeSet) null);
    }

    public TabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs, R.AppStyleables.TabItem);
        mText = array.getText(R.AppStyleables.TabItem_android_text);
        mIcon = array.getDrawable(R.AppStyleables.TabItem_android_icon);
        layoutResId = array.getResourceId(R.AppStyleables.TabItem_android_layout, 0);
        array.recycle();
    }
}
