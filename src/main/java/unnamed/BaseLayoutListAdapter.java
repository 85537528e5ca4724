/*
 * Base adapter that shows one row per element of a caller-owned List. getView picks a layout
 * resource id for each position: from layoutIds through getViewTypeIndex, or from defaultViewType
 * when no ids were given. It then asks viewHolder for a row built from that id and hands the
 * holder to the subclass's bindView. addAll and clear change the shared list and call
 * notifyDataSetChanged so the attached list view redraws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over one list, inflating rows through ViewHolder. With layoutIds given, getViewTypeIndex
 * picks an index into them.
 */
public abstract class BaseLayoutListAdapter<T> extends BaseAdapter {

    protected List<T> mList;
    protected Context mContext;
    protected LayoutInflater inflater;
    protected ViewHolder viewHolder = new ViewHolder();
    /**
     * Filled from the constructor's varargs, so a call with no ids yields an empty array, which
     * resolveViewType treats the same as null.
     */
    protected int[] layoutIds;

    public BaseLayoutListAdapter(Context context, List<T> list, int... layoutIds) {
        mContext = context;
        mList = list;
        this.layoutIds = layoutIds;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but getView, addAll and clear still need a non-null
        // list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id follows the position rather than the
        // element when the list changes.
        return i;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The viewHolder field is overwritten on every call, so it holds the holder of the last
        // row bound.
        int mLayoutId = resolveViewType(position);
        viewHolder = viewHolder.getViewHolder(mContext, position, convertView, parent, mLayoutId);
        bindView(viewHolder, position, mList.get(position));
        return viewHolder.getViewByLayout(mLayoutId);
    }

    private int resolveViewType(int position) {
        // With no layoutIds, subclasses must override defaultViewType to return a layout resource
        // id. The index from getViewTypeIndex must lie within layoutIds.
        return layoutIds == null || layoutIds.length == 0 ? defaultViewType(position, mList.get(position)) : layoutIds[getViewTypeIndex(position, mList.get(position))];
    }


    public int defaultViewType(int position, T item) {
        return 0;
    }

    /**
     * The default 0 always selects the first entry of layoutIds; overriding it lets one adapter
     * mix several row layouts.
     */
    public int getViewTypeIndex(int posotion, T item) {
        return 0;
    }


    public abstract void bindView(ViewHolder holder, int position, T itemEntity);

    /**
     * Changes the list passed to the constructor, since the adapter keeps no copy.
     */
    public boolean addAll(List<T> data) {
        // Returns List.addAll's own result, which for an ArrayList is true only when data was
        // non-empty; the refresh is requested either way.
        boolean result = mList.addAll(data);
        notifyDataSetChanged();
        return result;
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public T getTypedItem(int position) {
        // Typed counterpart of getItem, so subclasses and callers avoid casting from Object.
        return mList.get(position);
    }

}
