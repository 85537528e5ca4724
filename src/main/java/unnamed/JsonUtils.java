package unnamed;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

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
        JsonConverterBuilder builder = new JsonConverterBuilder();
        builder.register(ChapterLink.class, new ChapterLinkAdapter(ctx, conv2tw));
        GsonHelper converter = builder.create();
        return converter.toJson(links);

    }


    /**
     * Only the nested ChapterContent goes through ContentAdapter2. The ContentResult fields use
     * the default mapping.
     */
    public static String toContentJson(ContentResult content) {
        JsonConverterBuilder builder = new JsonConverterBuilder();
        builder.register(ChapterContent.class, new ContentAdapter2());
        GsonHelper converter = builder.create();
        return converter.toJson(content);

    }


    /**
     * Novels are written through their getters by NovelAdapter, so values are resolved and
     * converted, not the raw fields.
     */
    public static String toNovelListJson(NovelListResult result) {
        JsonConverterBuilder builder = new JsonConverterBuilder();
        builder.register(Novel.class, new NovelAdapter());
        GsonHelper converter = builder.create();
        return converter.toJson(result);
    }


    /**
     * The same adapter also reads this format back.
     */
    public static String toRequestJson(RequestForm request) {
        JsonConverterBuilder builder = new JsonConverterBuilder();
        builder.register(RequestForm.class, new RequestFormAdapter());
        GsonHelper converter = builder.create();
        return converter.toJson(request);
    }


    public static String toNovelPageJson(NovelPageResult result) {
        JsonConverterBuilder builder = new JsonConverterBuilder();
        builder.register(Novel.class, new NovelAdapter());
        GsonHelper converter = builder.create();
        return converter.toJson(result);
    }

    /**
     * No adapters are registered, so every type uses the default mapping.
     */
    public static String toJson(Object src) {
        JsonConverterBuilder builder = new JsonConverterBuilder();
        GsonHelper converter = builder.create();
        return converter.toJson(src);
    }
}
