/*
 * Lazily builds and caches one Retrofit service per interface, all created from baseUrl and the
 * context returned by AppContextHolder.getContext(). Each getter uses double-checked locking on
 * ApiProvider.class, so all six getters share one lock and each field is assigned at most once
 * while that lock is held.
 */
package unnamed;

public class ApiProvider {
    /**
     * Read only when a service is first created, so changing it later affects only the services
     * not yet fetched.
     */
    public static String baseUrl = "https://api.example/novel/index.php/";

    private static SourceApiService bookApi;
    private static CategoryApiService shelfApi;
    private static UserApiService userApi;
    private static ChoiceApiService rankApi;
    private static BookApiService readApi;
    private static CommentApi commentApi;

    public static SourceApiService getBookApi() {
        // This unsynchronized check lets later calls return the cached service without taking the
        // lock.
        if (bookApi == null) {
            synchronized (ApiProvider.class) {
                // Checked again inside the lock because another thread may have created the
                // service between the first check and taking the lock.
                if (bookApi == null) {
                    // Every service makes its own createRetrofit call with the same arguments, and
                    // create(...) then builds the implementation of the interface.
                    bookApi = XApi.getInstance().createRetrofit(baseUrl, true, AppContextHolder.getContext())
                            .create(SourceApiService.class);
                }
            }
        }
        return bookApi;
    }

    public static CategoryApiService getShelfApi() {
        if (shelfApi == null) {
            synchronized (ApiProvider.class) {
                if (shelfApi == null) {
                    shelfApi = XApi.getInstance().createRetrofit(baseUrl, true, AppContextHolder.getContext())
                        .create(CategoryApiService.class);
                }
            }
        }
        return shelfApi;
    }

    public static UserApiService getUserApi() {
        if (userApi == null) {
            synchronized (ApiProvider.class) {
                if (userApi == null) {
                    userApi = XApi.getInstance().createRetrofit(baseUrl, true, AppContextHolder.getContext())
                        .create(UserApiService.class);
                }
            }
        }
        return userApi;
    }

    public static ChoiceApiService getRankApi() {
        if (rankApi == null) {
            synchronized (ApiProvider.class) {
                if (rankApi == null) {
                    rankApi = XApi.getInstance().createRetrofit(baseUrl, true, AppContextHolder.getContext())
                        .create(ChoiceApiService.class);
                }
            }
        }
        return rankApi;
    }

    public static BookApiService getReadApi() {
        if (readApi == null) {
            synchronized (ApiProvider.class) {
                if (readApi == null) {
                    readApi = XApi.getInstance().createRetrofit(baseUrl, true, AppContextHolder.getContext())
                            .create(BookApiService.class);
                }
            }
        }
        return readApi;
    }

    public static CommentApi getCommentApi() {
        if (commentApi == null) {
            synchronized (ApiProvider.class) {
                if (commentApi == null) {
                    commentApi = XApi.getInstance().createRetrofit(baseUrl, true, AppContextHolder.getContext())
                            .create(CommentApi.class);
                }
            }
        }
        return commentApi;
    }

}
