/*
 * Gson adapter that maps ChapterLink to an object with "name", "url" and "vip" keys. On write, a
 * non-null name is trimmed and passed through ChineseConverter with the converting flag given at
 * construction. On read, the fields are taken as they stand.
 */
package unnamed;

import android.content.Context;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ChapterLinkAdapter extends TypeAdapter {

    private Context context;
    private boolean converting;

    /**
     * converting is handed to ChineseConverter.convert for every name written by this instance.
     */
    ChapterLinkAdapter(Context context, boolean converting) {
        this.context = context;
        this.converting = converting;
    }

    /**
     * Keys missing from the object leave ChapterLink's defaults in place: name and url stay null
     * and vip stays false.
     */
    public ChapterLink readChapterLink(JsonReader reader) throws IOException {
        ChapterLink link = new ChapterLink();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "name":
                    link.name = reader.nextString();
                    break;
                case "url":
                    link.url = reader.nextString();
                    break;
                case "vip":
                    link.vip = reader.nextBoolean();
                    break;
                default:
                    break;
            }
        }
        reader.endObject();
        return link;
    }

    public void writeChapterLink(JsonWriter writer, ChapterLink value) throws IOException {

        // The converter is looked up on each write using the stored context.
        ChineseConverter converter = ChineseConverter.getInstance(context);

        writer.beginObject();
        // A null name skips trim and conversion, which would otherwise throw a
        // NullPointerException.
        if (value.name != null) {
            writer.name("name").value(converter.convert(value.name.trim(), converting));
        } else {
            writer.name("name").value(value.name);
        }
        writer.name("url").value(value.url);
        writer.name("vip").value(value.vip);
        writer.endObject();
    }

    /**
     * The raw TypeAdapter casts without checking, so a value that is not a ChapterLink fails with
     * ClassCastException.
     */
    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        writeChapterLink(writer, (ChapterLink) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readChapterLink(reader);
    }


}
