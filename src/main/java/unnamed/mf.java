package unnamed;

import rx.Observable;

/**
 * Schedulers2's transformers under their short names: iu() is apiTransformer, it() is
 * schedulerTransformer.
 */
public class mf {
    public static <T> Observable.Transformer<T, T> iu() {
        return Schedulers2.apiTransformer();
    }

    public static <T> Observable.Transformer<T, T> it() {
        return Schedulers2.schedulerTransformer();
    }
}
