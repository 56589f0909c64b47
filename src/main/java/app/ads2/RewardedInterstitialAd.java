/*
 * Loads and shows rewarded interstitial ads. Unlike the other full-screen wrappers, the
 * full-screen callbacks are attached once, in the load callback, so show only swaps the listener
 * and calls the SDK show. Dismissal clears the ad, records it with the tracker, reloads, and
 * notifies the listener and AdManager.instance. Failure to show clears the ad without reloading.
 * Like RewardedAd's override, load guards only against concurrent requests and ignores the disable
 * preference.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public class RewardedInterstitialAd extends BaseAd {

    public static final String TAG = "j";

    /**
     * Null before the first successful load and again after a dismissal or a failed show.
     */
    public com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd rewardedInterstitialAd = null;

    public RewardedInterstitialAd(RewardedInterstitialAdBuilder builder) {
        super(builder.context, builder.adUnitId, builder.listener);
    }

    /**
     * The reward item's details are not used; the listener gets only the event.
     */
    private void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {

        if (listener != null) {
            listener.onRewardEarned();
        }
    }

    @Override
    public void loadAd() {

        Log.d(TAG, "Loading RewardedInterstitialAd ad");
        com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd.load(context, adUnitId, createAdRequest(), new com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd ad) {

                // On success the listener is not called, only a log line is written, so a caller
                // learns an ad is ready only when show returns true.
                rewardedInterstitialAd = ad;
                loading.set(false);

                rewardedInterstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // tracker must have been set through setTracker before the ad is
                        // dismissed.
                        tracker.recordDismiss();
                        rewardedInterstitialAd = null;
                        // The reference is cleared before the reload, so a show during the reload
                        // returns false instead of reusing the dismissed ad.
                        load();

                        if (listener != null) {
                            listener.onAdClosed(RewardedInterstitialAd.this);
                        }
                        // The shared manager is notified after the listener.
                        AdManager.instance.onAdClosed();

                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                        // Called when fullscreen content is failed to show.
                        // Be sure to nullify the interstitial reference before loading another ad
                        // or use it in future.
                        rewardedInterstitialAd = null;
                        // No reload happens here; the next show call finds the reference null and
                        // starts one.
                        if (listener != null) {
                            listener.onAdFailedToShow(adError.getMessage());
                        }
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        tracker.recordShow();
                    }
                });

                Log.d(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Called when the rewarded interstitial Ad failed to load.
                loading.set(false);
                // A previously stored ad is left in place; this callback does not clear the
                // reference.
                Log.e(TAG,"onAdFailedToLoad");
                if (listener != null) {
                    listener.onAdFailedToLoad(RewardedInterstitialAd.this, loadAdError.getCode());
                }
            }
        });
    }

    @Override
    public void load() {
        // Same guard as RewardedAd's override: only concurrent requests are blocked, and the
        // preference is not consulted.
        if (!loading.get()) {
            loading.set(true);
            loadAd();
        }
    }

    /**
     * Clears only the stored reference; the loading flag is untouched, so a pending request still
     * completes and stores its ad.
     */
    public void clearRewardedInterstitialAd() {

        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd = null;
        }
    }

    /**
     * The parameter replaces this.listener for this and later callbacks. The ad reference is
     * cleared later, by the dismissed or failed-to-show handler attached at load time.
     */
    public boolean show(Activity activity, AdListener listener) {
        Log.d(TAG, "showing BRewardedInterstitialAd");
        this.listener = listener;
        if (rewardedInterstitialAd != null) {
            // Returns true once the ad is handed to the SDK. If it then fails to appear, the
            // load-time callback reports it through onAdFailedToShow.
            rewardedInterstitialAd.show(activity, rewardItem -> onUserEarnedReward(rewardItem));
            return true;
        }
        load();
        return false;
    }


    //region Constructor/builder
    public static class RewardedInterstitialAdBuilder {

        /**
         * Only the context is required; the unit id and listener are optional.
         */
        public final Context context;
        public String adUnitId;
        public AdListener listener;

        public RewardedInterstitialAdBuilder(Context context) {
            this.context = context;
        }

        public RewardedInterstitialAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedInterstitialAdBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }


        public RewardedInterstitialAd build() {
            return new RewardedInterstitialAd(this);
        }
    }
    // endregion

}
