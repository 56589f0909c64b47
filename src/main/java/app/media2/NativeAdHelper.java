/*
 * Shows native ads in existing views through two paths. showCachedAd fills an ad view with a
 * random ad already held in AdCache, or hides that view when none is available. loadAdWithShimmer
 * starts a shimmer placeholder and sets up an AdLoader with the native ad unit, layout and
 * container, then starts loading with the caller's listener attached.
 */
package app.media2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bstech.slideshow.videomaker.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.ads.AdCache;
import app.ads.AdLoader;
import app.ads.AdLoader2;

public class NativeAdHelper {
    public static void showCachedAd(Context context, View adView, int idAdView) {
        // The view is hidden both when the cache is empty and when getRandomAd returns null for
        // the given context.
        if (!AdCache.getInstance().getAds().isEmpty()) {
            NativeAd nativeAd = AdCache.getInstance().getRandomAd(context);
            NativeAdView adView1 = adView.findViewById(idAdView);
            if(nativeAd!=null){
                adView.findViewById(idAdView).setVisibility(View.VISIBLE);
                AdLoader2.populateNativeAdView(nativeAd,
                        adView1,
                        true,
                        true);
            }else
                adView.findViewById(idAdView).setVisibility(View.GONE);

        } else {
            adView.findViewById(idAdView).setVisibility(View.GONE);
        }
    }


    public static void loadAdWithShimmer(Context context, ShimmerFrameLayout shimmerContainer,
                                         int layout,
                                         FrameLayout nativeAdContainer, AdLoader.OnNativeAdListener nativeAdListener) {

        // The shimmer starts before loading begins; this method never stops it, so the listener or
        // the loader has to.
        shimmerContainer.showShimmer(true);

        AdLoader.NativeAdLoaderBuilder fbLoaderBuilder = new AdLoader.NativeAdLoaderBuilder(context);
        fbLoaderBuilder.adUnitId = context.getString(R.string.admob_native_ad);
        fbLoaderBuilder.layoutId = layout;
        fbLoaderBuilder.container = nativeAdContainer;

        AdLoader fbAdLoader = fbLoaderBuilder.build();
        fbAdLoader.setListener(nativeAdListener);
        fbAdLoader.load();
    }
}
