package app.ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Holds the app's interstitial and rewarded ads. An interstitial is shown at most once per
 * interval, counted from the last show or dismissal.
 */
public class AdManager {

    public static AdManager instance;

    public final Builder builder;
    public InterstitialAd interstitialAd;
    public RewardedAd rewardedAd;
    public Activity activity;
    private int count = 0;
    private long lastShowTime = 0;

    private AdManager(Builder builder) {
        this.builder = builder;
    }

    public static AdManager getInstance() {
        return instance;
    }

    public static void disableAds(Activity activity) {
        BaseAd.disableAds(activity);
    }

    public static void enableAds(Activity activity) {
        BaseAd.enableAds(activity);
    }

    public static boolean isPremium(Context context) {
        return BaseAd.isAdsDisabled(context);
    }

    /**
     * Creates and loads the ads the builder enables.
     */
    public void load() {
        if (!builder.adsEnabled) {
            return;
        }
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd.InterstitialAdBuilder(builder.application)
                    .setAdUnitId(builder.interstitialId).build();
            interstitialAd.setTracker(this);
        }
        interstitialAd.load();
        if (builder.rewardedEnabled) {
            if (rewardedAd == null) {
                rewardedAd = new RewardedAd.RewardedAdBuilder(builder.application)
                        .setAdUnitId(builder.rewardedId).build();
                rewardedAd.setTracker(this);
            }
            rewardedAd.load();
        }
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
    }

    /**
     * Returns true when an interstitial was shown.
     */
    public boolean showAd(Activity activity) {
        return interstitialAd != null && interstitialAd.show(activity, null);
    }

    /**
     * Returns true when a rewarded ad was shown; the listener then hears of the reward and the
     * close.
     */
    public boolean showRewardedAd(Activity activity, BaseAd.AdListener listener) {
        return rewardedAd != null && rewardedAd.show(activity, listener);
    }

    public String getNativeAdUnitId() {
        return builder.nativeId;
    }

    /**
     * A rewarded ad has closed: the interval before the next interstitial starts again.
     */
    public void onAdClosed() {
        lastShowTime = System.currentTimeMillis();
    }

    public void recordShow() {
        count++;
        lastShowTime = System.currentTimeMillis();
    }

    public void recordDismiss() {
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * The number of ads shown within the current interval.
     */
    public int getCount() {
        if (System.currentTimeMillis() - lastShowTime >= builder.interstitialInterval) {
            count = 0;
        }
        return count;
    }

    public static class Builder {
        public final Application application;
        public boolean adsEnabled;
        public boolean rewardedEnabled;
        public String interstitialId;
        public String nativeId;
        public String rewardedId;
        public String openAdId;
        public int interstitialInterval;

        public Builder(Application application) {
            this.application = application;
        }

        public AdManager build() {
            instance = new AdManager(this);
            return instance;
        }
    }
}
