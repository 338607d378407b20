package unnamed;

/** Holder of the interstitial ad shown over a page; it keeps nothing across pages. */
public class InterstitialAdManager {
    /**
     * Each call gives a new instance; nothing is shared between pages.
     */
    public static InterstitialAdManager newInstance() {
        return new InterstitialAdManager();
    }

    public void onDestroyView() {
    }
}
