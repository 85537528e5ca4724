/*
 * RecyclerView adapter that keeps its items in an owned list and gets each row's view and binding
 * from an ItemHolder that the subclass makes per view type. Binding attaches click and long-click
 * handlers. These report to optional listeners and to hooks that subclasses can override.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter built from ItemHolders. Every ViewHolder must be an ItemHolderViewHolder that
 * carries its holder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	protected final List<T> mList = new ArrayList<>();

	protected OnItemClickListener itemClickListener;

	protected OnItemLongClickListener itemLongClickListener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemHolder<T> itemHolder = createItemHolder(viewType);
		View v = itemHolder.createView(parent);
		// The holder travels with the ViewHolder so onBindViewHolder can reach it again.
		return new ItemHolderViewHolder<>(v, itemHolder);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ItemHolderViewHolder) {
			final ItemHolder itemHolder = ((ItemHolderViewHolder) holder).itemHolder;
			itemHolder.bindData(getItem(position), position);
			// On a click the external listener runs first, then the holder's onClick, then the
			// onItemClicked hook; the position reported is the one captured at bind time.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (itemClickListener != null) {
						itemClickListener.onClick(view, position);
					}
					itemHolder.onClick();
					onItemClicked(view, position);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returns false unless a long-click listener is set, so without one the long
					// press is not consumed; the hook runs either way.
					boolean result = false;
					if (itemLongClickListener != null) {
						result = itemLongClickListener.onLongClick(view, position);
					}
					onItemLongClicked(view, position);
					return result;
				}
			});
		} else {
			throw new IllegalArgumentException("The ViewHolder item must extend BaseViewHolder");
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	protected abstract ItemHolder<T> createItemHolder(int viewType);

	protected void onItemClicked(View v, int position) {

	}

	protected void onItemLongClicked(View v, int position) {

	}

	public void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Removes every element equal to one in the given list, then redraws all rows.
	 */
	public void removeItems(List<T> list) {
		mList.removeAll(list);
		notifyDataSetChanged();
	}

    public T getItem(int i) {
        return mList.get(i);
    }

	public List<T> getItems() {
		// A read-only view that still reflects later changes to the list.
		return Collections.unmodifiableList(mList);
	}

	public void replaceAll(List<T> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		// Does not notify the RecyclerView; callers must refresh it themselves.
		mList.clear();
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	public interface OnItemLongClickListener {
		boolean onLongClick(View view, int position);
	}
}
