/*
 * Declares a one-method callback; implementers supply the no-argument action that onFinished runs.
 */
package unnamed;

public interface FinishCallback {
    void onFinished();
}
