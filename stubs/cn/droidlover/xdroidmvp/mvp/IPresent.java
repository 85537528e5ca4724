/*
 * Stands in for XDroidMvp's presenter contract (cn.droidlover.xdroidmvp.mvp), not served by any
 * registry here: XFragment hands itself to its presenter through it, and takes it back when the
 * fragment is destroyed.
 */
package cn.droidlover.xdroidmvp.mvp;

public interface IPresent<V> {
    void attachV(V view);

    void detachV();
}
