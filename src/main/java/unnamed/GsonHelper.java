package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's second name for Gson: each member hands on to the Gson it holds (a default one, or
 * the one JsonConverterBuilder made).
 */
public class GsonHelper {
    private final Gson gson;

    public GsonHelper() {
        this(new Gson());
    }

    GsonHelper(Gson gson) {
        this.gson = gson;
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T convertObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
