/*
 * Serializes ChapterContent to a JSON object for Gson, always writing the keys in the same order.
 * The raw-typed write and read methods of TypeAdapter only cast and forward to writeContent and
 * readContent. Reading is not supported.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Declared on the raw TypeAdapter type, so write receives an Object and casts it to
 * ChapterContent.
 */
public class ChapterContentAdapter extends TypeAdapter {
    public ChapterContentAdapter() {
    }

    /**
     * This adapter only writes, and any read attempt throws.
     */
    public ChapterContent readContent(final JsonReader reader) throws IOException {
        throw new IOException("Read is not supported");
    }

    public void writeContent(JsonWriter writer, ChapterContent value) throws IOException {
        if (value == null) {
            // A null chapter is written as JSON null instead of an object.
            writer.nullValue();
        } else {
            writer.beginObject();
            writer.name("url").value(value.url);
            writer.name("encoding").value(value.encoding);
            writer.name("chapterMaxPageIdx").value(value.chapterMaxPageIdx);
            writer.name("utc_timestamp").value(value.utc_timestamp);
            writer.name("image_count").value(value.image_count);
            writer.name("content").value(value.content);
            writer.name("content_len").value(value.content_len);
            writer.name("version").value(value.version);

            // The key is "nextPageURL", unlike the field name, and it is omitted entirely when
            // null, unlike the other string fields.
            if (value.nextPageUrl != null)
                writer.name("nextPageURL").value(value.nextPageUrl);
            writer.name("floor_count").value(value.floor_count);

            // "floors" is always present, written as an empty array when there are none.
            writer.name("floors").beginArray();
            if (!value.floors.isEmpty()) {
                // Each floor becomes a small object holding only its idx and name.
                for (Floor f : value.floors) {
                    writer.beginObject();
                    writer.name("idx").value(f.idx);
                    writer.name("name").value(f.name);
                    writer.endObject();
                }
            }
            writer.endArray();
            writer.endObject();
        }
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // Passing anything other than a ChapterContent fails here with a ClassCastException.
        writeContent(writer, (ChapterContent) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readContent(reader);
    }

}
