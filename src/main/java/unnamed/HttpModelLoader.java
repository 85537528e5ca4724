package unnamed;

import android.content.Context;

import java.io.InputStream;

/**
 * A simple model loader for fetching media over the network.
 */
public class HttpModelLoader implements ModelLoader {

  /**
   * The default factory for {@link HttpModelLoader}s.
   */
  public static class Factory implements ModelLoaderFactory<ImageUrl, InputStream> {
    /**
     * Volatile so the double-checked locking below publishes a fully built client to other
     * threads.
     */
    private static volatile NetRequest clientInstance;
    private NetRequest client;

    /**
     * Constructor for a new Factory that runs requests using a static singleton NetRequest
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
    public Factory(NetRequest client) {
      this.client = client;
    }

    /**
     * Created lazily at most once per process and shared by every Factory made with the
     * no-argument constructor.
     */
    private static NetRequest getInternalClient() {
      if (clientInstance == null) {
        synchronized (Factory.class) {
          if (clientInstance == null) {
            clientInstance = new NetRequest();
          }
        }
      }
      return clientInstance;
    }

    @Override
    public ModelLoader<ImageUrl, InputStream> build(Context context, LoaderOptions loaderOptions) {
      // Every loader built by one factory shares that factory's client.
      return new HttpModelLoader(client);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  private final NetRequest client;

  public HttpModelLoader(NetRequest client) {
    this.client = client;
  }

  @Override
  public DataFetcher createFetcher(Object model, int width,
                                   int height) {
    // The model must be an ImageUrl, or the cast throws ClassCastException.
    return createStreamFetcher((ImageUrl) model, width, height);
  }

  public DataFetcher<InputStream> createStreamFetcher(ImageUrl model, int width,
                                                      int height) {
    // Width and height are not used, so the fetcher always requests the url as given.
    return new HttpStreamFetcher(client, model);
  }
}
