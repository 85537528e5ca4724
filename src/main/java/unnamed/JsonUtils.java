/*
 * Turns result objects into JSON strings. Each method builds a new Gson with the adapter its type
 * needs: ChapterLinkAdapter for link lists, ChapterContentAdapter for chapter results,
 * NovelAdapter for novels inside list and page results, RequestFormAdapter for forms, and none for
 * toJson. Because a Gson is made per call, per-call settings such as the conversion flag never
 * leak between calls.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import android.content.Context;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 将几种结果对象转换成Json String
 */
public class JsonUtils {
    private static final Type LIST_TYPE = new TypeToken<List<Object>>() {
    }.getType();



    /**
     * 创建缓存文件的Json
     */
    public static String toLinkJson(final Context ctx, final boolean conv2tw, final List<ChapterLink> links) {
        // The adapter gets this call's context and conv2tw, so chapter names are converted
        // according to these arguments.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ChapterLink.class, new ChapterLinkAdapter(ctx, conv2tw));
        Gson converter = builder.create();
        return converter.toJson(links);

    }


    /**
     * Only the nested ChapterContent goes through ChapterContentAdapter. The ContentResult fields use
     * the default mapping.
     */
    public static String toContentJson(ContentResult content) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ChapterContent.class, new ChapterContentAdapter());
        Gson converter = builder.create();
        return converter.toJson(content);

    }


    /**
     * Only the Novel elements go through NovelAdapter. errmsg, the flags and nextpageurl use
     * Gson's default field mapping, which leaves out fields that are null.
     */
    public static String toNovelListJson(NovelListResult result) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Novel.class, new NovelAdapter());
        Gson converter = builder.create();
        return converter.toJson(result);
    }


    /**
     * The form itself is written by the adapter, so the output has exactly the "url" and "pairs"
     * keys.
     */
    public static String toRequestJson(RequestForm request) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(RequestForm.class, new RequestFormAdapter());
        Gson converter = builder.create();
        return converter.toJson(request);
    }


    /**
     * Same setup as toNovelListJson, which adds the unexpected flag on this result type.
     */
    public static String toNovelPageJson(NovelPageResult result) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Novel.class, new NovelAdapter());
        Gson converter = builder.create();
        return converter.toJson(result);
    }

    /**
     * Plain field-name mapping with Gson defaults. CacheWriter uses it for the novel index.
     */
    public static String toJson(Object src) {
        GsonBuilder builder = new GsonBuilder();
        Gson converter = builder.create();
        return converter.toJson(src);
    }
}
