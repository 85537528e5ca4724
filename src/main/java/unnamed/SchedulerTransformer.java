/*
 * Single static helper that chains c(avr.BW()) and then b(asv.Bt()) onto upstream.
 */
package unnamed;

public class SchedulerTransformer {

    public static <T> ass<T> applySchedulers(final aso<T> upstream) {
        return upstream.c(avr.BW()).b(asv.Bt());
    }

}
