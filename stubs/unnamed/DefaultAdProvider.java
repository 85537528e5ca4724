/*
 * Stands in for the ad network FlipAdView picks as provider type 1: a plain stand-in
 * that shows no ad (see AdProvider).
 */
package unnamed;

public class DefaultAdProvider extends AdProvider {
}
