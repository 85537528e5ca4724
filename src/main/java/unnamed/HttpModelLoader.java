package unnamed;

import okhttp3.OkHttpClient;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import android.content.Context;

import java.io.InputStream;

/**
 * A simple model loader for fetching media over the network.
 */
public class HttpModelLoader implements ModelLoader {

  /**
   * The default factory for {@link HttpModelLoader}s.
   */
  public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * Volatile so the double-checked locking below publishes a fully built client to other
     * threads.
     */
    private static volatile OkHttpClient clientInstance;
    private OkHttpClient client;

    /**
     * Constructor for a new Factory that runs requests using a static singleton OkHttpClient
     * instance.
     */
    public Factory() {
      this(getInternalClient());
    }

    /**
     * Constructor for a new Factory that runs requests using given client.
     *
     * @param client the client that runs the requests.
     */
    public Factory(OkHttpClient client) {
      this.client = client;
    }

    /**
     * Created lazily at most once per process and shared by every Factory made with the
     * no-argument constructor.
     */
    private static OkHttpClient getInternalClient() {
      if (clientInstance == null) {
        synchronized (Factory.class) {
          if (clientInstance == null) {
            clientInstance = new OkHttpClient();
          }
        }
      }
      return clientInstance;
    }

    @Override
    public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory loaderOptions) {
      // Every loader built by one factory shares that factory's client.
      return new HttpModelLoader(client);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  private final OkHttpClient client;

  public HttpModelLoader(OkHttpClient client) {
    this.client = client;
  }

  @Override
  public DataFetcher getResourceFetcher(Object model, int width,
                                   int height) {
    // The model must be a GlideUrl, or the cast throws ClassCastException.
    return createStreamFetcher((GlideUrl) model, width, height);
  }

  public DataFetcher<InputStream> createStreamFetcher(GlideUrl model, int width,
                                                      int height) {
    // Width and height are not used, so the fetcher always requests the url as given.
    return new HttpStreamFetcher(client, model);
  }
}
