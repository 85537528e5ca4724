/*
 * Gson adapter for RequestForm in the form {"url": ..., "pairs": [{"name": ..., "value": ...},
 * ...]}. Writing always emits both keys in that order, with an empty array when there are no
 * pairs. Reading rebuilds the form and appends one NameValuePair per array object.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class RequestFormAdapter extends TypeAdapter {

    public RequestForm readRequestForm(JsonReader reader) throws IOException {
        RequestForm form = new RequestForm();
        // A missing "url" leaves url null. Parsed pairs are appended to the form's initial empty
        // list.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "url":
                    form.url = reader.nextString();
                    break;
                case "pairs":
                    // A single scratch pair is filled for every array element.
                    NameValuePair pair = new NameValuePair();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name2 = reader.nextName();
                            switch (name2) {
                                case "name":
                                    pair.name = reader.nextString();
                                    break;
                                case "value":
                                    pair.value = reader.nextString();
                                    break;
                                default:
                                    break;
                            }
                        }
                        reader.endObject();
                        // Copying is needed because the scratch pair is reused. Without the copy,
                        // every entry would be the same object holding the last element's values.
                        form.pairs.add(new NameValuePair(pair));
                    }
                    reader.endArray();
                    break;
                default:
                    break;
            }

        }
        reader.endObject();
        return form;
    }

    public void writeRequestForm(JsonWriter writer, RequestForm value) throws IOException {
        writer.beginObject();
        writer.name("url").value(value.url);
        // The array is opened even when pairs is empty, so the output always contains "pairs": [].
        writer.name("pairs").beginArray();
        if (!value.pairs.isEmpty()) {
            for (NameValuePair p : value.pairs) {
                writer.beginObject();
                writer.name("name").value(p.name);
                writer.name("value").value(p.value);
                writer.endObject();
            }
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        writeRequestForm(writer, (RequestForm) value);
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readRequestForm(reader);
    }
}
