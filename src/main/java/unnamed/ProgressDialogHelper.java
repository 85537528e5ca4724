/*
 * Shows a non-cancelable-by-default, indeterminate progress dialog when constructed, unless the
 * activity is already finishing. It keeps only a weak reference to the activity. Every operation
 * goes through getDialog, which hands out the dialog only while the activity is still reachable
 * and not finishing. Calls made after the activity is gone do nothing.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

public final class ProgressDialogHelper {
    private ProgressDialog progressDialog;
    private WeakReference<Activity> activityRef;

    public ProgressDialogHelper(Activity activity, String message) {
        // For a finishing activity both fields stay null, so getDialog always returns null and
        // every method is a no-op.
        if (!activity.isFinishing()) {
            ProgressDialog progressDialog = ProgressDialog.show(activity, null, message, true);

            this.progressDialog = progressDialog;
            this.activityRef = new WeakReference<>(activity);
        }

    }

    public final ProgressDialog getDialog() {
        WeakReference<Activity> weakReference = this.activityRef;
        Activity activity = null;
        if (weakReference != null)
            activity = weakReference.get();
        // Returns null if the activity was collected or is finishing, and otherwise the stored
        // dialog.
        return activity != null && !activity.isFinishing() ?
                this.progressDialog != null ? this.progressDialog : null : null;
    }

    public final void setCancelable(boolean cancelabel) {
        ProgressDialog progressDialog = this.getDialog();
        if (progressDialog != null) {
            // This changes only whether a touch outside the dialog dismisses it.
            progressDialog.setCanceledOnTouchOutside(cancelabel);
        }
    }

    /**
     * The function runs only when a live dialog is available.
     */
    public final void withDialog(Function1<? super ProgressDialog, Unit> fn) {
        ProgressDialog dialog = this.getDialog();
        if (dialog != null) {
            ProgressDialog p = dialog;
            fn.invoke(p);
        }

    }

    public final void dismiss() {
        ProgressDialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    public final void setMessage(String message) {
        ProgressDialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }

    }

    public final void show() {
        ProgressDialog dialog = this.getDialog();
        if (dialog != null) {
            dialog.show();
        }

    }
}
