/*
 * ListView adapter that keeps its own list of items and gets each row's view from an ItemHolder.
 * The holder is stored as the row view's tag so recycled rows can reuse it. replaceAll swaps the
 * contents and refreshes the list.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	private List<T> mList;

	public BaseListAdapter() {
		mList = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not stay with an item across replaceAll.
		return i;
	}

	public void replaceAll(List<T> list) {
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder<T> itemHolder;
		// A new row gets its holder created, its view inflated, the holder stored as the tag and
		// initViews called once; a recycled row takes its holder from the tag.
		if (convertView == null) {
			itemHolder = createItemHolder(getItemViewType(position));
			convertView = itemHolder.createView(parent);
			convertView.setTag(itemHolder);
			itemHolder.initViews();
		} else {
			itemHolder = (ItemHolder<T>) convertView.getTag();
		}

		itemHolder.bindData(getItem(position), position);
		return convertView;
	}

	protected abstract ItemHolder<T> createItemHolder(int viewType);
}
