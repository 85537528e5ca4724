/*
 * Stores the presenter's view: attachV sets it and detachV clears it. getView returns whatever is
 * stored, so it is null before the first attachV and after detachV.
 */
package unnamed;

import cn.droidlover.xdroidmvp.mvp.IPresent;

/**
 * Holds the view that made this presenter. The view attaches itself when it first asks for its
 * presenter and detaches when it is destroyed, so getView() is null only after that.
 */
public class BasePresenter<V> implements IPresent<V> {
    private V view;

    @Override
    public void attachV(V view) {
        this.view = view;
    }

    @Override
    public void detachV() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
