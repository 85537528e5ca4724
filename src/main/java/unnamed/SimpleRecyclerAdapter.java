/*
 * Keeps rows in its own list and redraws the whole list after every change, because each mutator
 * calls notifyDataSetChanged. Subclasses supply the row layout and a holder factory.
 * onCreateViewHolder inflates that layout against the parent without attaching it, so the parent's
 * layout params apply. Binding rows to holders is left to the subclass.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over data: each row is getLayoutId() inflated and wrapped by createHolder;
 * subclasses bind the rows.
 */
public abstract class SimpleRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected List<T> data = new ArrayList<>();

    public SimpleRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId();

    public abstract VH createHolder(View view);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen. A null list just empties the adapter.
     */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after a notify call.
     */
    public List<T> getDataSource() {
        return data;
    }

    /**
     * A position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
