/*
 * Row contract the adapters drive: createView, then initViews once, then bindData for each
 * position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface ItemHolder<T> {
	View createView(ViewGroup parent);

	void initViews();

	void onClick();

	void bindData(T data, int position);
}
