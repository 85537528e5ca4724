/*
 * A Glide data fetcher that downloads a GlideUrl with OkHttp and returns the body as an
 * InputStream. loadData delegates to loadStream. loadStream copies the URL's headers onto the
 * request, runs it synchronously and keeps the response body and the wrapped stream in fields.
 * cleanup closes both fields, so it must follow loadStream to release the connection.
 */
package unnamed;

import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.load.data.DataFetcher;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpStreamFetcher implements DataFetcher {

  @Override
  public Object loadData(Priority priority) throws Exception {
    return loadStream(priority);
  }
  private final GlideUrl url;
  private final OkHttpClient client;
  private ResponseBody response;
  private InputStream stream;

  public HttpStreamFetcher(OkHttpClient client, GlideUrl url) {
    this.client = client;
    this.url = url;
  }

  public InputStream loadStream(Priority priority) throws Exception {
    Request.Builder builder = new Request.Builder().url(url.toStringUrl());
    for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
      builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
    }
    Request request = builder.build();

    Response response = client.newCall(request).execute();

    // The body is stored before the status check so cleanup can still close it when the
    // IOException below is thrown.
    this.response = response.body();
    if (!response.isSuccessful()) {
      throw new IOException("Request failed with code: " + response.code());
    }

    // OkHttp reports -1 when the length is unknown, and that value is passed to
    // ContentLengthInputStream as given.
    long contentLength = this.response.contentLength();
    stream = ContentLengthInputStream.obtain(this.response.byteStream(), contentLength);
    return stream;
  }

  @Override
  public void cleanup() {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        // Ignored
      }
    }
    if (response != null) {
      response.close();
    }
  }

  @Override
  public void cancel() {
  }

  @Override
  public String getId() {
    // Glide uses this key to identify the fetched data, so it depends only on the URL's cache key.
    return url.getCacheKey();
  }

}
