package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import f.m0;

import ne.n_2;

public class RewardedInterstitialAd extends BaseAd {

    public static final String TAG = "j";

    public hf.a_2 rewardedInterstitialAd = null;

    /**
     * The builder's listener is replaced by the one passed to show().
     */
    public RewardedInterstitialAd(RewardedInterstitialAdBuilder builder) {
        super(builder.context, builder.adUnitId, builder.listener);
    }

    private void onUserEarnedReward(gf.b_2 rewardItem) {

        if (listener != null) {
            listener.onRewardEarned();
        }
    }

    @Override
    public void loadAd() {

        Log.d(TAG, "Loading RewardedInterstitialAd ad");
        hf.a_2.h(context, adUnitId, createAdRequest(), new hf.b_2() {
            @Override
            public void b(@m0 hf.a_2 ad) {

                rewardedInterstitialAd = ad;
                loading.set(false);

                // The full-screen handler is attached as soon as the ad loads, so every stored ad
                // already has its close and failure handling before show().
                rewardedInterstitialAd.j(new ne.m_2() {
                    @Override
                    public void b() {

                        tracker.recordDismiss();
                        // Clearing before load() makes show() return false until the next ad
                        // arrives, so the same ad is not shown twice.
                        rewardedInterstitialAd = null;
                        load();

                        if (listener != null) {
                            listener.onAdClosed(RewardedInterstitialAd.this);
                        }
                        AdManager.instance.onAdClosed();

                    }
                    @Override
                    public void c(@m0 ne.a_2 adError) {
                        // Called when fullscreen content is failed to show.
                        // Be sure to nullify the interstitial reference before loading another ad
                        // or use it in future.
                        rewardedInterstitialAd = null;
                        if (listener != null) {
                            listener.onAdFailedToShow(adError.d());
                        }
                    }
                    @Override
                    public void e() {
                        // Called when fullscreen content is shown.
                        tracker.recordShow();
                    }
                });

                Log.d(TAG, "onAdLoaded");
            }

            // Failure leaves rewardedInterstitialAd as it was.
            @Override
            public void a(@m0 n_2 loadAdError) {
                // Called when the rewarded interstitial Ad failed to load.
                loading.set(false);
                Log.e(TAG,"onAdFailedToLoad");
                if (listener != null) {
                    listener.onAdFailedToLoad(RewardedInterstitialAd.this, loadAdError.a);
                }
            }
        });
    }

    /**
     * Unlike BaseAd.load(), this does not check isAdsDisabled, so these ads still load after
     * disableAds().
     */
    @Override
    public void load() {
        if (!loading.get()) {
            loading.set(true);
            loadAd();
        }
    }

    public void clearRewardedInterstitialAd() {

        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd = null;
        }
    }

    /**
     * The parameter replaces this.listener for this and later callbacks. The ad reference is
     * cleared later, by the b or c handler attached at load time.
     */
    public boolean show(Activity activity, AdListener listener) {
        Log.d(TAG, "showing BRewardedInterstitialAd");
        this.listener = listener;
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.o(activity, rewardItem -> onUserEarnedReward(rewardItem));
            return true;
        }
        load();
        return false;
    }


    //region Constructor/builder
    public static class RewardedInterstitialAdBuilder {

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
