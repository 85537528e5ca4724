/*
 * Chapter list adapter that builds CategoryViewHolders with the current source id and highlights
 * the row at the chapter index.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class ChapterAdapter extends BaseListAdapter<TxtChapter> {

	private int chapter = 0;

	private String SourceId;

	@Override
	protected ItemHolder<TxtChapter> createItemHolder(int viewType) {
		// The source id is fixed when each holder is built, so setSourceId should be called before
		// rows are created.
		return new CategoryViewHolder(SourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		CategoryViewHolder holder = ((CategoryViewHolder) convertView.getTag());
		// Only the current chapter row gets highlight; setChapter redraws all rows to move it.
		if (position == chapter) {
			holder.highlight();
		}
		return convertView;
	}

	public void setSourceId(String sourceId) {
		SourceId = sourceId;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
		notifyDataSetChanged();
	}
}
