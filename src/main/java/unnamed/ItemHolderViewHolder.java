/*
 * A RecyclerView holder that keeps its ItemHolder and calls its initViews as soon as the holder is
 * built, after super has set itemView.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a BaseRecyclerAdapter: carries the ItemHolder that made its view, whose views are
 * looked up once here.
 */
public class ItemHolderViewHolder<T> extends RecyclerView.ViewHolder {
    public final ItemHolder<T> itemHolder;

    public ItemHolderViewHolder(View itemView, ItemHolder<T> itemHolder) {
        super(itemView);
        this.itemHolder = itemHolder;
        itemHolder.initViews();
    }
}
