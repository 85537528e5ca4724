/*
 * Keeps its own copy of the rows: setData clears it and copies the given list, so later edits to
 * the caller's list do not show until setData runs again, and null simply empties it. getView
 * inflates a row only when ListView has no recycled view; it keeps the holder made by
 * createViewHolder in that view's tag and reuses it on recycling. So bindItem must set every field
 * of the holder for each row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over data: each row is getLayoutId() inflated once, its holder kept in the view
 * tag, and bound by bindItem.
 */
public abstract class BaseHolderListAdapter<T, H> extends BaseAdapter {
    protected Context context;
    protected List<T> data = new ArrayList<>();

    public BaseHolderListAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract H createViewHolder(View view);

    protected abstract void bindItem(H holder, T item, int position);

    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Empties the list. */
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData calls.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Unchecked cast: a recycled view is always one this adapter inflated, because the
            // adapter has a single view type.
            holder = (H) convertView.getTag();
        }
        bindItem(holder, data.get(position), position);
        return convertView;
    }
}
