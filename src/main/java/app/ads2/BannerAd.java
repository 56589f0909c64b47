/*
 * Wraps an AdMob AdView in a container supplied by the caller, and keeps both hidden until a load
 * succeeds while the ad-disable preference is clear. A BannerAdBuilder collects the context, unit
 * id, size, listener and container. The constructor attaches the view and registers an SDK
 * listener that clears the shared loading flag and forwards success or failure to the AdListener.
 * Loading goes through BaseAd.load, which skips the request when the preference is set or a load
 * is in flight, and then calls loadAd here. Two static helpers compute adaptive sizes that can be
 * passed to the builder.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.LoadAdError;

@SuppressWarnings("UnusedDeclaration")
public class BannerAd extends BaseAd {

    /**
     * Built in the constructor from the builder's size and the unit id stored by BaseAd; show and
     * hide change only this view's visibility.
     */
    public final AdView adView;

    /**
     * Taken from the builder; onAdLoaded makes it visible together with adView.
     */
    public final ViewGroup container;

    /**
     * container must be set on the builder; the view is added to it here. Both start GONE, so
     * nothing shows until onAdLoaded reveals them.
     */
    public BannerAd(BannerAdBuilder builder) {

        // super stores context and adUnitId, and the lines below read them through those inherited
        // fields.
        super(builder.context, builder.adUnitId, builder.listener);
        container = builder.container;
        this.listener = builder.listener;

        adView = new AdView(context);
        adView.setAdSize(builder.adSize);
        adView.setAdUnitId(adUnitId);

        // Full width with horizontal centre gravity, so a banner narrower than the container sits
        // in the middle.
        FrameLayout.LayoutParams lp =  new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        adView.setLayoutParams(lp);

        // The builder's container must be non-null here. A second BannerAd built on the same
        // container adds another AdView to it.
        container.addView(adView);
        container.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the flag lets the next BaseAd.load send a new request; without it,
                // every later load call would return without doing anything.
                loading.set(false);
                if(listener != null){
                    listener.onAdFailedToLoad(BannerAd.this, loadAdError.getCode());
                }
            }
            @Override
            public void onAdLoaded() {
                loading.set(false);
                // The preference is read again when the load completes. If ads were disabled while
                // the request was pending, the banner stays hidden and the listener hears nothing.
                if (isAdsDisabled(context)) {
                    return;
                }
                adView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                if(listener != null){
                    listener.onAdLoaded(BannerAd.this);
                }
            }
        });

    }

    /**
     * Inline adaptive size for a fixed 320 dp width in the current orientation, whatever the
     * screen width.
     */
    public static com.google.android.gms.ads.AdSize getBannerSize(Context context) {
        return  com.google.android.gms.ads.AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, 320);
    }

    /**
     * Anchored adaptive size for the full display width in dp. For example, 1080 px at density
     * 2.625 gives 411.43, which the int cast truncates to 411.
     */
    public static com.google.android.gms.ads.AdSize getAdaptiveBannerSize(Activity mActivity) {

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    @Override
    public void loadAd() {

        // Repeats the check in BaseAd.load, so a direct call to loadAd also respects the
        // preference.
        if (isAdsDisabled(context)) {
            return;
        }
        adView.loadAd(createAdRequest());
    }

    /**
     * Reveals only the AdView; the container keeps its own visibility, so before the first
     * successful load it is still GONE. Returns true without checking whether an ad is loaded.
     */
    public boolean show() {
        adView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Only the AdView is hidden; a container made visible by onAdLoaded stays visible.
     */
    public void hide() {
        adView.setVisibility(View.GONE);
    }

    /**
     * Fluent setters that return this. Container and adSize have no defaults, so both must be set
     * before build.
     */
    public static class BannerAdBuilder {

        public final Context context;
        public String adUnitId;
        public AdListener listener;
        public ViewGroup container;

        public com.google.android.gms.ads.AdSize adSize;

        public BannerAdBuilder(Context context) {
            this.context = context;
        }

        public BannerAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public BannerAdBuilder setAdSize(com.google.android.gms.ads.AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public BannerAdBuilder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }



        public BannerAd build() {
            return new BannerAd(this);
        }
    }
}
