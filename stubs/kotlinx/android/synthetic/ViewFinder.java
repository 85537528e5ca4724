/*
 * Part of the stand-in for the Kotlin Android Extensions' synthetic views (kotlinx.android.synthetic):
 * finds a view by id. Written in Java so that Kotlin reads the result as a platform type, as it
 * read the generated views: used at once where the view exists, null-checked where it may not.
 */
package kotlinx.android.synthetic;

import android.view.View;

public final class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }
}
