/*
 * Stands in for the ad network FlipAdView picks as provider type 2: a plain stand-in
 * that shows no ad (see AdProvider).
 */
package unnamed;

public class SecondAdProvider extends AdProvider {
}
