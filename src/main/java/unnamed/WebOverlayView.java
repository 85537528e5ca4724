package unnamed;

import android.content.Context;
import android.webkit.WebView;

/** The page view of WebFrame: a plain web view that loads the fragment's url. */
public class WebOverlayView extends WebView {

    public WebOverlayView(Context context) {
        super(context);
    }
}
