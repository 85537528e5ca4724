/*
 * Page style picker whose rows are drawables, with the row at selectedIndex marked as selected. A
 * click moves the selection and redraws. setPageStyle sets the selection from the enum's ordinal.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenbetec.reader.widget.page.PageStyle;

public class PageStyleAdapter extends BaseRecyclerAdapter<Drawable> {

	private int selectedIndex;

	@Override
	protected ItemHolder<Drawable> createItemHolder(int viewType) {
		return new ThemeViewHolder();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Every holder here is an ItemHolderViewHolder that wraps a ThemeViewHolder, because
		// createItemHolder creates only those.
		ThemeViewHolder themeHolder = (ThemeViewHolder) ((ItemHolderViewHolder) holder).itemHolder;
		if (selectedIndex == position) {
			themeHolder.showSelected();
		}
	}

	public void setPageStyle(PageStyle pageStyle) {
		// Uses the ordinal as a row index, so the drawables must follow PageStyle declaration
		// order; no redraw happens here.
		selectedIndex = pageStyle.ordinal();
	}

	@Override
	protected void onItemClicked(View v, int position) {
		super.onItemClicked(v, position);
		selectedIndex = position;
		notifyDataSetChanged();
	}
}
