package ads;

import app.ads2.AdManager;

/**
 * Hears of app-open ads, so that an interstitial does not follow one at once.
 */
public class AdsHelper {

    public static AdsHelper instance;

    /**
     * An app-open ad was shown or closed: the interstitial interval starts again.
     */
    public static void notifyOpenAdEvent() {
        if (AdManager.getInstance() != null) {
            AdManager.getInstance().recordDismiss();
        }
    }
}
