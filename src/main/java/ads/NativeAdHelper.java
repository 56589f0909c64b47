/*
 * Loads one native ad through the Google Mobile Ads SDK and shows it in a Dialog. load() stores
 * the ad in nativeAd and then runs the builder's onLoaded. show() takes that ad, or a cached one
 * when cacheEnabled is set. It fills the layout_native_ads_home view, hides the headline or body
 * as the builder says, clears nativeAd and opens the dialog. Because nativeAd is cleared, each
 * loaded ad goes into one dialog, and a later show() needs a new load or the cache.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.bstech.slideshow.videomaker.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.function.BooleanSupplier;

import app.ads.AdCache;
import app.ads.AdLoader2;
import app.ads2.BaseAd;

/**
 * A native ad shown in a dialog of its own. The builder's onLoaded runs when the ad has loaded.
 */
public class NativeAdHelper {

    public final Builder builder;
    /**
     * Holds the last loaded ad until show() uses it. It stays null when ads are disabled or no
     * load has finished.
     */
    public NativeAd nativeAd;

    public NativeAdHelper(Builder builder) {
        this.builder = builder;
        // autoLoad defaults to true, so building the helper starts a request unless the builder
        // turned it off first.
        if (builder.autoLoad) {
            load();
        }
    }

    public void load() {
        // With ads disabled no request is made, and show() will then fall through to onNoAd.
        if (BaseAd.isAdsDisabled(builder.activity)) {
            return;
        }
        new AdLoader.Builder(builder.activity, builder.adUnitId)
                .forNativeAd(ad -> {
                    // The ad is stored before onLoaded runs, so a show() called from onLoaded
                    // finds it.
                    nativeAd = ad;
                    if (builder.onLoaded != null) {
                        builder.onLoaded.run();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded ad, or a cached one when the cache is enabled; onClosed runs when its dialog
     * closes. With ads off or no ad, onNoAd runs instead.
     */
    public void show(Runnable onClosed, BooleanSupplier onNoAd) {
        NativeAd ad = nativeAd;
        // The cache is asked only when nothing has loaded and cacheEnabled is set.
        if (ad == null && builder.cacheEnabled) {
            ad = AdCache.getInstance().getRandomAd(builder.activity);
        }
        if (ad == null || BaseAd.isAdsDisabled(builder.activity) || builder.activity.isFinishing()) {
            // The boolean that onNoAd returns is ignored; it is used only as a callback. onClosed
            // does not run in this case.
            onNoAd.getAsBoolean();
            return;
        }
        NativeAdView adView = (NativeAdView) LayoutInflater.from(builder.activity)
                .inflate(R.layout.layout_native_ads_home, null, false);
        AdLoader2.populateNativeAdView(ad, adView, builder.showMedia, builder.showIcon);
        if (!builder.showHeadline) {
            adView.findViewById(R.id.ad_headline).setVisibility(View.GONE);
        }
        if (!builder.showBody) {
            adView.findViewById(R.id.ad_body).setVisibility(View.GONE);
        }
        // The ad is cleared before the dialog opens, so a second show() without a new load uses
        // the cache or runs onNoAd.
        nativeAd = null;
        Dialog dialog = new Dialog(builder.activity);
        dialog.setContentView(adView);
        // Touching outside closes the dialog, and like any other dismissal this runs onClosed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }

    public static class Builder {
        public final Activity activity;
        public final String adUnitId;
        public final Runnable onLoaded;
        public boolean autoLoad = true;
        public boolean cacheEnabled;
        public boolean showMedia = true;
        public boolean showIcon = true;
        public boolean showHeadline = true;
        public boolean showBody = true;

        public Builder(Activity activity, String adUnitId, Runnable onLoaded) {
            this.activity = activity;
            this.adUnitId = adUnitId;
            this.onLoaded = onLoaded;
        }
    }
}
