package unnamed;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HttpStreamFetcher implements DataFetcher {

  @Override
  public Object loadData(Priority priority) throws Exception {
    return loadStream(priority);
  }
  private final ImageUrl url;
  private final NetRequest client;
  private ResponseBody response;
  private InputStream stream;

  public HttpStreamFetcher(NetRequest client, ImageUrl url) {
    this.client = client;
    this.url = url;
  }

  public InputStream loadStream(Priority priority) throws Exception {
    Request.RequestBuilder builder = new Request.RequestBuilder().url(url.getUrlString());
    for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
      builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
    }
    Request request = builder.build();

    HttpResponse response = client.newCall(request).execute();

    // The body is kept before the status check so cleanup() can close it even when this method
    // throws on a failed response.
    this.response = response.body();
    if (!response.isSuccessful()) {
      throw new IOException("Request failed with code: " + response.code());
    }

    long contentLength = this.response.contentLength();
    stream = ContentStreams.wrap(this.response.byteStream(), contentLength);
    return stream;
  }

  @Override
  public void cleanup() {
    // Either field may still be null if loadStream failed early or was never called, so each is
    // checked on its own.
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
    // The cache identity comes from the url object alone; headers count only if getCacheKey
    // includes them.
    return url.getCacheKey();
  }

}
