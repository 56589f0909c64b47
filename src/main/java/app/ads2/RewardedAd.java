/*
 * Loads and shows rewarded ads, keeping the loaded SDK ad in rewardedAd. Its load override drops
 * BaseAd's disabled-preference check and only guards against concurrent requests. show swaps in a
 * new listener, attaches full-screen callbacks and shows the ad, sending earned rewards to
 * onUserEarnedReward. Dismissal and failure to show both trigger a reload, and the tracker records
 * each show and dismissal. A close also notifies the shared AdManager instance.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

@SuppressWarnings("UnusedDeclaration")
public class RewardedAd extends BaseAd {

    public static final String TAG = "h";
    public com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;


    /**
     * The reward item's amount and type are not passed on; the listener is only told that a reward
     * was earned.
     */
    private void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {

        Log.d(TAG, "onUserEarnedReward");
        if (listener != null) {
            listener.onRewardEarned();
        }
    }


    public RewardedAd(RewardedAdBuilder builder) {
        super(builder.context, builder.adUnitId, builder.listener);
    }

    @Override
    public void loadAd() {

        Log.d(TAG, "Loading rewarded ad");
        com.google.android.gms.ads.rewarded.RewardedAd.load(context, adUnitId, createAdRequest(), new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.rewarded.RewardedAd ad) {
                Log.d(TAG, "onRewardedAdLoaded");
                // Stays stored until clearRewardedAd runs or a later load fails.
                rewardedAd = ad;
                loading.set(false);
                if (listener != null) {
                    listener.onAdLoaded(RewardedAd.this);
                }
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, "onRewardedAdFailedToLoad");
                rewardedAd = null;
                loading.set(false);
                if (listener != null) {
                    listener.onAdFailedToLoad(RewardedAd.this, loadAdError.getCode());
                }
            }
        });
    }

    @Override
    public void load() {
        if (!loading.get()) {
            loading.set(true);
            loadAd();
        }
    }

    public void clearRewardedAd() {

        if (rewardedAd != null) {
            rewardedAd = null;
        }
    }

    /**
     * Replaces listener with adListener even when no ad is stored. Returns true once an ad is
     * handed to show; otherwise it starts a load and returns false.
     */
    public boolean show(Activity activity, AdListener adListener) {

        Log.d(TAG, "showing rewarded ad");
        this.listener = adListener;
        if (rewardedAd != null) {
            // A new callback is attached on every show and replaces any earlier one on the same ad
            // object.
            rewardedAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "onRewardedAdClosed");
                    tracker.recordDismiss();
                    // The used ad is cleared before the reload, so a show during the reload
                    // returns false instead of showing it again.
                    clearRewardedAd();
                    load();
                    if (listener != null) {
                        listener.onAdClosed(RewardedAd.this);
                    }
                    // AdManager.instance must exist by now; it is notified after the listener.
                    AdManager.instance.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                    Log.d(TAG, "onRewardedAdFailedToShow");
                    // The stored ad is kept. The load is skipped if a request is pending;
                    // otherwise its result replaces the stored ad.
                    load();
                    if (listener != null) {
                        listener.onAdFailedToShow(adError.getMessage());
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The show is counted in onAdShowedFullScreenContent, not when show() returns, so an ad that never
                    // appears is not counted.
                    tracker.recordShow();
                }
            });
            // The lambda routes the SDK reward callback to the private handler above.
            rewardedAd.show(activity, rewardItem -> onUserEarnedReward(rewardItem));
            return true;
        }
        load();
        return false;
    }

    /**
     * Only the context is required; the unit id and listener are optional.
     */
    public static class RewardedAdBuilder {
        public final Context context;
        public String adUnitId;
        public AdListener listener;


        public RewardedAdBuilder(Context context) {
            this.context = context;
        }

        public RewardedAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedAdBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }


        public RewardedAd build() {
            return new RewardedAd(this);
        }
    }

}
