/*
 * List-adapter view holder. The constructor inflates a layout, tags the root view with the holder,
 * and caches child lookups by id. getViewHolder reuses the holder tagged on a recycled view when
 * its layoutId matches, updating only its position; otherwise it builds a new holder.
 * getViewByLayout(layoutId) returns the inflated root.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private SparseArray<View> viewCache = new SparseArray<>();

    protected int mPosition;
    protected int layoutId;
    protected Context mContext;
    private View convertView;
    private SparseArray<View> layoutViews;

    protected ViewHolder() {
        layoutViews = new SparseArray<>();
    }

    @SuppressWarnings("unchecked")
    public <BVH extends ViewHolder> BVH getViewHolder(Context context, int postion, View convertView, ViewGroup parent, int layoutId) {
        BVH holder = null;
        if (convertView == null) {
            holder = (BVH) new ViewHolder(context, postion, parent, layoutId);
        } else {
            // A recycled convertView must carry a ViewHolder tag, which the constructor below
            // sets.
            holder = (BVH) convertView.getTag();
            if (holder.layoutId != layoutId) {
                holder = (BVH) new ViewHolder(context, postion, parent, layoutId);
            } else {
                holder.setPosition(postion);
            }
        }
        return holder;
    }

    protected ViewHolder(Context context, int position, ViewGroup parent, int layoutId) {
        layoutViews = new SparseArray<>();
        // layoutViews was just created, so this lookup finds nothing and the layout is inflated
        // each time this constructor runs.
        convertView = layoutViews.get(layoutId);
        this.mPosition = position;
        this.mContext = context;
        this.layoutId = layoutId;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(layoutId, parent, false);
            layoutViews.put(layoutId, convertView);
            convertView.setTag(this);
        }
    }

    public View getViewByLayout(int key) {
        return layoutViews.get(key);
    }


    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        // An id that findViewById cannot find is stored as null, which reads back as absent, so it
        // is searched again on the next call.
        View view = viewCache.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            viewCache.put(id, view);
        }
        return (V) view;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }
}
