package unnamed;

/**
 * BasePresenter under its short name; ih() is getView().
 */
public class ly<V> extends BasePresenter<V> {
    public V ih() {
        return getView();
    }
}
