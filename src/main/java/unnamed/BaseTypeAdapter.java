package unnamed;

import com.google.gson.TypeAdapter;

/**
 * Gson adapter base of the result writers (NovelAdapter, ContentAdapter2, ChapterLinkAdapter,
 * RequestFormAdapter).
 */
public abstract class BaseTypeAdapter extends TypeAdapter<Object> {
}
