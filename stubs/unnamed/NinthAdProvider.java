/*
 * Stands in for the ad network FlipAdView picks as provider type 9: a plain stand-in
 * that shows no ad (see AdProvider).
 */
package unnamed;

public class NinthAdProvider extends AdProvider {
}
