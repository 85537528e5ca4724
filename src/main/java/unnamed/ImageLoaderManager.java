/*
 * A single shared loader that starts a Glide request loading a URL into an ImageView, with the
 * listener told of the load's success or failure.
 */
package unnamed;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads pictures into image views through Glide.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager instance = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return instance;
    }

    public void loadImage(ImageView view, String url, RequestListener<String, GlideDrawable> listener) {
        Glide.with(view.getContext()).load(url).listener(listener).into(view);
    }
}
