package unnamed;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * The app's second name for GsonBuilder: each member hands on; create() gives a GsonHelper.
 */
public class JsonConverterBuilder {
    private final GsonBuilder builder = new GsonBuilder();

    public JsonConverterBuilder register(Type type, Object adapter) {
        builder.registerTypeAdapter(type, adapter);
        return this;
    }

    public JsonConverterBuilder registerAdapter(Type type, Object adapter) {
        return register(type, adapter);
    }

    public JsonConverterBuilder setFieldNamingPolicy(FieldNamingPolicy policy) {
        builder.setFieldNamingPolicy(policy);
        return this;
    }

    public GsonHelper create() {
        return new GsonHelper(builder.create());
    }
}
