/*
 * Stands in for the analytics SDK's event call that FlipAdView logs its ad events through. A plain
 * stand-in: events are written to the log only.
 */
package unnamed;

public class EventReporter {
    public static void report(String event) {
        AppLogger.logVerbose("event " + event);
    }
}
