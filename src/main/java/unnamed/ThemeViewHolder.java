/*
 * Binds a Drawable to a circular theme swatch that has a selection marker. bindTheme hides the
 * marker, so showSelected must be called after binding for the chosen row.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.v3reader.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ThemeViewHolder extends BaseItemHolder {

    @Override
    public void bindData(Object data, int pos) {
        // Any item that is not a Drawable throws ClassCastException here.
        Drawable drawable = (Drawable) data;
        bindTheme(drawable, pos);
    }

    // view
    private CircleImageView themeBgView;
    private CircleImageView selectedView;

    @Override
    public void initViews() {
        themeBgView = (CircleImageView) findView(R.id.ivThemeBg);
        selectedView = (CircleImageView) findView(R.id.ivSelected);
    }

    public void bindTheme(Drawable item, int pos) {
        themeBgView.setImageDrawable(item);
        selectedView.setVisibility(View.INVISIBLE);
    }

    public void showSelected() {
        selectedView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_read_theme;
    }
}
