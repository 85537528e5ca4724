package unnamed;

import com.google.gson.TypeAdapter;

/**
 * Gson adapter base of the result writers (NovelAdapter, ChapterContentAdapter, ChapterLinkAdapter,
 * RequestFormAdapter).
 */
public abstract class BaseTypeAdapter extends TypeAdapter<Object> {
}
