/*
 * Stands in for the ad networks' SDK wrappers that FlipAdView drives (banner and interstitial
 * loading through one provider per network). No ad network is reachable here: a plain stand-in
 * that shows no ad; every load ends as "no ad received".
 */
package unnamed;

public class AdProvider {
    protected FlipAdView view;

    public void attach(FlipAdView view) {
        this.view = view;
    }

    public void loadBanner(String unit) {
        view.onAdFailed();
    }

    public void loadInterstitial(String unit) {
        view.onAdFailed();
    }

    public void showInterstitial() {
    }

    public void release() {
    }
}
