/*
 * Glide fetches and decodes the image off the main thread and ties the request to ctx's lifecycle.
 */
package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads a book's cover image from its url into the list row. */
object CoverLoader {
    fun loadCover(ctx: Context, url: String, view: ImageView) {
        Glide.with(ctx).load(url).into(view)
    }
}
