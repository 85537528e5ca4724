/*
 * A dialog that takes the loading_dialog style and the dialog_loading layout in its constructor;
 * create is shorthand for new.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.v3reader.book.R;

/**
 * A small dialog with a spinning wheel and a loading text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
