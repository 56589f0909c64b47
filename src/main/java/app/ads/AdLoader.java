/*
 * Requests one native ad from the Google Mobile Ads SDK and places it into the builder's
 * container. On success, it inflates builder.layoutId, fills it through
 * AdLoader2.populateNativeAdView with media and icon shown, replaces the container's children with
 * it, makes the container visible and calls onAdLoaded. On failure only onAdFailed gets the error
 * code. The listener is read when each callback fires, so it can be set after load().
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads one native ad into a container: the builder's layout, whose root is a NativeAdView, is
 * filled with the ad and put in the container. The listener hears of the load or its failure.
 */
public class AdLoader {

    public final NativeAdLoaderBuilder builder;
    public OnNativeAdListener listener;

    public AdLoader(NativeAdLoaderBuilder builder) {
        this.builder = builder;
    }

    public void setListener(OnNativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // The SDK loader is written out in full because this class is also named AdLoader.
        new com.google.android.gms.ads.AdLoader.Builder(builder.context, builder.adUnitId)
                .forNativeAd(nativeAd -> {
                    // The container serves as parent for layout parameters, but the view is not
                    // attached there. The layout's root must be a NativeAdView, or the cast
                    // throws.
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(builder.context)
                            .inflate(builder.layoutId, builder.container, false);
                    AdLoader2.populateNativeAdView(nativeAd, adView, true, true);
                    // Removing the old children means a second load replaces the earlier ad rather
                    // than stacking under it.
                    builder.container.removeAllViews();
                    builder.container.addView(adView);
                    builder.container.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        // A failure leaves the container's visibility and children as they were;
                        // only the numeric error code is passed on.
                        if (listener != null) {
                            listener.onAdFailed(error.getCode());
                        }
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    public interface OnNativeAdListener {
        void onAdLoaded();

        void onAdFailed(int errorCode);
    }

    /**
     * Fields are public and set directly, and build() does no checking. adUnitId, layoutId and
     * container must therefore be set before load().
     */
    public static class NativeAdLoaderBuilder {
        public final Context context;
        public String adUnitId;
        public int layoutId;
        public ViewGroup container;

        public NativeAdLoaderBuilder(Context context) {
            this.context = context;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
