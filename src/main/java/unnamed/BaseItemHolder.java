/*
 * Base for item holders that inflate their own layout into a parent and keep that view and its
 * context for later lookups by subclasses.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseItemHolder<T> implements ItemHolder<T> {
	private Context context;
	private View view;

	@Override
	public View createView(ViewGroup parent) {
		// Inflated without attaching to the parent, because the adapter attaches it; findView and
		// getContext only work after this has run.
		view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
		context = parent.getContext();
		return view;
	}

	protected <V extends View> V findView(int id) {
		return view.findViewById(id);
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void onClick() {

	}

	protected abstract int getLayoutId();
}
