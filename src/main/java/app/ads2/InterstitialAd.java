/*
 * Loads and shows full-screen interstitials, keeping the most recently loaded SDK ad in
 * interstitialAd. The loadAd callback stores or clears the ad, resets loading, and notifies the
 * listener while holding lock. show attaches full-screen callbacks and shows the ad only when the
 * tracker's count is zero; otherwise, or when no ad is stored, it requests a load and returns
 * false. Dismissal triggers a reload so a fresh ad is ready for the next show. isAdReady reports
 * readiness and starts a load when no ad is stored.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

@SuppressWarnings("UnusedDeclaration")
public class InterstitialAd extends BaseAd {

    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    /**
     * Held while the listener is notified in the load callbacks and in the dismiss callback.
     */
    public final Object lock = new Object();

    public InterstitialAd(InterstitialAdBuilder builder) {
        super(builder.context, builder.adUnitId, builder.listener);
    }

    @Override
    public void loadAd() {

        if (isAdsDisabled(context)) {
            return;
        }

        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, createAdRequest(), new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull com.google.android.gms.ads.interstitial.InterstitialAd ad) {

                // Stored before the listener call, so a caller reacting to onAdLoaded sees
                // isAdReady return true.
                interstitialAd = ad;
                loading.set(false);

                synchronized (lock) {
                    if (listener != null) {
                        listener.onAdLoaded(InterstitialAd.this);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                interstitialAd = null;
                loading.set(false);

                synchronized (lock) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(InterstitialAd.this, loadAdError.getCode());
                    }
                }
            }
        });
    }

    public void clear() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * A false result also starts a load through BaseAd.load, which does nothing if ads are
     * disabled or a request is pending.
     */
    public boolean isAdReady() {

        if (interstitialAd != null) {
            return true;
        } else {
            load();
            return false;
        }
    }

    /**
     * tracker must be set through setTracker before this runs, because it is used below and in the
     * dismiss callback.
     */
    public boolean show(Activity activity, ShowCallback showCallback) {

        if (isAdsDisabled(context)) {
            return false;
        }

        if (interstitialAd != null) {
            // The callback is attached before the count check, so the stored ad has it even when
            // the show is skipped.
            interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    loading.set(false);
                    tracker.recordDismiss();
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onAdClosed(InterstitialAd.this);
                        }
                        // The reload runs after the listener is told of the close; it does nothing
                        // if ads are disabled.
                        load();
                    }
                    if(showCallback != null){
                        showCallback.onDismissed();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                    // On a show failure only showCallback is told. The stored ad is kept and no
                    // reload is requested.
                    if(showCallback != null){
                        showCallback.onDismissed();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    if (listener != null) {
                        listener.onAdImpression(InterstitialAd.this);
                    }
                    // Clearing here stops the same ad being shown twice; the replacement comes
                    // from the reload in onAdDismissedFullScreenContent.
                    interstitialAd = null;
                }
            });
            // When the count is 0, the ad is shown and recorded and true is returned. For any
            // other count, a load is requested instead, and its result replaces the stored ad.
            if(tracker.getCount() == 0) {
                interstitialAd.show(activity);
                tracker.recordShow();
                return true;
            } else {
                load();
            }
        } else {
            load();
        }
        return false;
    }

    /**
     * Only the context is required; the unit id and listener are set through optional fluent
     * setters.
     */
    public static class InterstitialAdBuilder {

        public final Context context;
        public String adUnitId;
        public AdListener listener;

        public InterstitialAdBuilder(Context context) {
            this.context = context;
        }

        public InterstitialAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public InterstitialAd build() {
            return new InterstitialAd(this);
        }
    }

    /**
     * Called when the ad is dismissed and also when it fails to show, so the caller can carry on
     * either way.
     */
    public interface  ShowCallback {
        void onDismissed();
    }
}
