/*
 * Keeps only the callback and runs it when setup() is called; the activity, app id, title and icon
 * are ignored.
 */
package unnamed;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

/** Stand-in for the maker's SDK splash consent step: it shows no prompt and runs the callback. */
public class SetupController {
    private final Function0<?> callback;

    public SetupController(Activity activity, String appId, Function0<?> callback) {
        this.callback = callback;
    }

    /**
     * Returns this so that setup() can be chained after it.
     */
    public SetupController showPrompt(int title, int icon) {
        return this;
    }

    public void setup() {
        callback.invoke();
    }
}
