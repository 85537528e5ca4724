/*
 * Declares two callbacks: onConfirm for confirmation and onCancel for cancellation.
 */
package unnamed;

public interface Callback {
    void onConfirm();
    void onCancel();
}
