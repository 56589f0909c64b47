/*
 * Wraps ads.NativeAdHelper for the export screen. The constructor copies the four show flags into
 * a helper builder and creates the helper. Because autoLoad keeps its default, this starts an ad
 * request at once. showAd passes straight to the helper's show().
 */
package app.ads;

import androidx.appcompat.app.AppCompatActivity;

import java.util.function.BooleanSupplier;

import ads.NativeAdHelper;

/**
 * The export screen's native ad: ads.NativeAdHelper under this screen's builder names.
 */
public class NativeAd {

    public final NativeAdHelper helper;

    public NativeAd(NativeAdBuilder builder) {
        // cacheEnabled stays false, so show() never falls back to a cached ad here and runs onNoAd
        // when nothing has loaded.
        NativeAdHelper.Builder helperBuilder = new NativeAdHelper.Builder(builder.activity, builder.adUnitId, builder.onLoaded);
        helperBuilder.showBody = builder.isShowBody;
        helperBuilder.showHeadline = builder.isShowHeadline;
        helperBuilder.showIcon = builder.isShowIcon;
        helperBuilder.showMedia = builder.isShowMedia;
        helper = new NativeAdHelper(helperBuilder);
    }

    /**
     * onClosed runs when the ad's dialog closes; with no ad to show, onNoAd runs instead.
     */
    public void showAd(Runnable onClosed, BooleanSupplier onNoAd) {
        // Any dialog closing runs onClosed. With no loaded ad, ads disabled or the activity
        // finishing, onNoAd runs instead.
        helper.show(onClosed, onNoAd);
    }

    public static class NativeAdBuilder {
        public final AppCompatActivity activity;
        public final String adUnitId;
        public final Runnable onLoaded;
        public boolean isShowBody = true;
        public boolean isShowHeadline = true;
        public boolean isShowIcon = true;
        public boolean isShowMedia = true;

        public NativeAdBuilder(AppCompatActivity activity, String adUnitId, Runnable onLoaded) {
            this.activity = activity;
            this.adUnitId = adUnitId;
            this.onLoaded = onLoaded;
        }
    }
}
