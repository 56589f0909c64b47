package app.ads2;

import android.app.Activity;
import android.content.Context;

import f.m0;

import ne.n_2;

@SuppressWarnings("UnusedDeclaration")
public class InterstitialAd extends BaseAd {

    public ze.a_2 interstitialAd;
    public final Object lock = new Object();

    /**
     * Any listener given to the builder gets load, close and impression callbacks; show() takes a
     * separate ShowCallback just for dismissal.
     */
    public InterstitialAd(InterstitialAdBuilder builder) {
        super(builder.context, builder.adUnitId, builder.listener);
    }

    @Override
    public void loadAd() {

        if (isAdsDisabled(context)) {
            return;
        }

        // Both handlers clear loading, so a later load() can start a new request.
        ze.a_2.e(context, adUnitId, createAdRequest(), new ze.b_2() {
            @Override
            public void b(@m0 ze.a_2 ad) {

                interstitialAd = ad;
                loading.set(false);

                // Listener notifications from the load handlers run under lock, as does the
                // dismiss-time reload in show().
                synchronized (lock) {
                    if (listener != null) {
                        listener.onAdLoaded(InterstitialAd.this);
                    }
                }
            }

            @Override
            public void a(@m0 n_2 loadAdError) {

                // On failure the stored ad is dropped, so isAdReady() and show() report false and
                // request again.
                interstitialAd = null;
                loading.set(false);

                synchronized (lock) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(InterstitialAd.this, loadAdError.a);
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
     * When no ad is stored this starts a load and returns false; the load is a no-op while one is
     * in flight or ads are disabled.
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
     * Returns true only when ads are enabled, an ad is stored and the tracker count is 0. Every
     * other path except the disabled one requests a new ad. tracker must be set first.
     */
    public boolean show(Activity activity, ShowCallback showCallback) {

        if (isAdsDisabled(context)) {
            return false;
        }

        if (interstitialAd != null) {
            interstitialAd.f(new ne.m_2() {
                @Override
                public void b() {

                    loading.set(false);
                    tracker.recordDismiss();
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onAdClosed(InterstitialAd.this);
                        }
                        // Reloading right after dismissal lets the next show() find an ad.
                        load();
                    }
                    if(showCallback != null){
                        showCallback.onDismissed();
                    }
                }

                @Override
                public void c(@m0 ne.a_2 adError) {
                    if(showCallback != null){
                        showCallback.onDismissed();
                    }
                }

                @Override
                public void e() {
                    if (listener != null) {
                        listener.onAdImpression(InterstitialAd.this);
                    }
                    // Clearing here stops the same ad being shown twice; the replacement comes
                    // from the reload in b.
                    interstitialAd = null;
                }
            });
            // The handler above is attached even when the count is nonzero and the ad is not
            // shown.
            if(tracker.getCount() == 0) {
                interstitialAd.i(activity);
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

    public interface  ShowCallback {
        void onDismissed();
    }
}
