package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row of a BaseRecyclerAdapter: carries the ItemHolder that made its view, whose views are
 * looked up once here.
 */
public class BaseViewHolder2<T> extends RecyclerView.ViewHolder {
    public final ItemHolder<T> itemHolder;

    public BaseViewHolder2(View itemView, ItemHolder<T> itemHolder) {
        super(itemView);
        this.itemHolder = itemHolder;
        itemHolder.initViews();
    }
}
