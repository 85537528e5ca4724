/*
 * Write-only Gson adapter for Novel. It writes the getter results rather than the raw fields, so
 * the output reflects URL resolution, intro truncation and Chinese conversion. Reading always
 * throws IOException.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NovelAdapter extends TypeAdapter {

    public Novel readNovel(JsonReader reader) throws IOException {

        throw new IOException("Read is not supported");
    }

    public void writeNovel(JsonWriter writer, Novel value) throws IOException {

        // The id is computed once and used both for the "novelid" key and for the "sep" decision
        // below.
        String novelid = value.getNovelId();
        writer.beginObject();
        writer.name("cover").value(value.getCover());
        writer.name("name").value(value.getName());
        writer.name("url").value(value.getUrl());
        writer.name("novelid").value(novelid);
        writer.name("category").value(value.getCategory());
        writer.name("intro").value(value.getIntro());
        writer.name("author").value(value.getAuthor());
        writer.name("update").value(value.getUpdate());
        writer.name("authoronly").value(value.authoronly);
        writer.name("vip").value(value.vip);

        // A novel without an id, because its url is blank or it is author-only, is always written
        // with "sep" true, whatever its own field holds.
        if (novelid == null)
            writer.name("sep").value(true);
        else
            writer.name("sep").value(value.sep);

        writer.endObject();
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        writeNovel(writer, (Novel) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readNovel(reader);
    }


}
