/*
 * Shows a Snackbar with a close action that dismisses it. The most recent Snackbar is kept in a
 * static field that the action reads.
 */
package unnamed;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {
    private static Snackbar snackbar;

    public static void show(View parent, String text, int duration) {

        // Only 0 picks LENGTH_SHORT. Any other value, including negatives, picks LENGTH_LONG.
        if (duration == 0)
            snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_SHORT);
        else
            snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_LONG);

        snackbar.show();

        snackbar.setAction("close", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
    }
}
