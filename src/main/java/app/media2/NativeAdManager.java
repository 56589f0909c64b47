/*
 * Keeps a process-wide pool of loaded ads, native ads from the Google Mobile Ads SDK and possibly
 * banner AdViews, and binds native ads into inflated layouts. init creates the single instance
 * with the application context and loads at once. loadAdsIfNeeded and refresh request two more
 * native ads only when the user has not purchased, the pool holds at most five ads and three
 * minutes have passed since the last load. Each loaded native ad is also added to AdCache, and an
 * EventBus "load_native_done" event is posted when the second load result arrives and again on
 * every failure.
 */
package app.media2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallavan.vmaker21.MyApplication;
import com.bstech.slideshow.videomaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import adapters.ViewInflater;
import org.greenrobot.eventbus.EventBus;
import app.ads.AdCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdManager {
    public static NativeAdManager instance;
    /**
     * 180000 ms is three minutes between load rounds.
     */
    public static final int RELOAD_INTERVAL_MS = 180000;
    public static final int ADS_PER_REQUEST = 2;
    public static final int LOAD_TARGET_COUNT = 2;
    public static final int DEFAULT_INDEX = 0;
    public static final Object lock = new Object();
    /**
     * Holds both NativeAd and AdView objects, which is why it is typed as Object.
     */
    public final List<Object> ads;
    public final Context context;
    /**
     * Maps a list position to an index in ads, so the same position keeps showing the same ad
     * across rebinds.
     */
    public Map<Integer, Integer> positionMap = new HashMap<>();
    public Random random = new Random(System.currentTimeMillis());
    /**
     * Counts load results of any kind, successes and failures alike.
     */
    public AtomicInteger loadedCount = new AtomicInteger(0);
    /**
     * Starts at 0, so the first call to loadAdsIfNeeded always passes the interval check.
     */
    public long lastLoadTime = 0;

    public NativeAdManager(Context context) {
        this.context = context;
        this.ads = new ArrayList<>();
        loadAdsIfNeeded(context);
    }

    public static NativeAdManager getInstance() {
        synchronized (lock) {
            return instance;
        }
    }

    /**
     * The application context is stored so that the singleton does not hold on to an activity;
     * later calls return the existing instance and ignore their context.
     */
    public static NativeAdManager init(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new NativeAdManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private void addAd(NativeAd ad) {
        AdCache.getInstance().addAd(ad);
        ads.add(ad);
        // The event fires only on the exact step to 2, so later successful loads post no further
        // success event.
        if (loadedCount.incrementAndGet() == LOAD_TARGET_COUNT) {
            EventBus.getDefault().post("load_native_done");
        }
    }

    public Object getRandomAd() {
        if (ads.isEmpty()) {
            return null;
        }

        int randomIndex = random.nextInt(ads.size());
        return ads.get(randomIndex);
    }

    public Object getAdForPosition(int position) {
        if (ads.isEmpty()) {
            return null;
        }

        int adIndex;

        if (positionMap.containsKey(position)) {
            adIndex = positionMap.get(position);
            // A stored index can go out of range if the list has shrunk; the position is then
            // given a new random index.
            if (adIndex < 0 || adIndex >= ads.size()) {
                adIndex = random.nextInt(ads.size());
                positionMap.remove(position);
                positionMap.put(position, adIndex);
            }
        } else {
            adIndex = random.nextInt(ads.size());
            positionMap.put(position, adIndex);
        }

        return ads.get(adIndex);
    }

    // Starts at a random position and returns the first native ad found, wrapping around the list.
    public NativeAd getNativeAd() {
        // Banners and native ads share the list, so the scan skips non-native entries. Example:
        // with size 3 and start 2 it checks indices 2, 0 and 1.
        if (ads.isEmpty()) {
            return null;
        }

        int startIndex = random.nextInt(ads.size());
        int checkedCount = 0;

        while (checkedCount < ads.size()) {
            Object ad = ads.get((startIndex + checkedCount) % ads.size());
            if (ad instanceof NativeAd) {
                return (NativeAd) ad;
            }
            checkedCount++;
        }

        return null;
    }

    public final void loadAdsIfNeeded(Context context) {
        // Purchasers never trigger a load.
        if (MyApplication.isPurchased) {
            return;
        }

        int currentAdCount = ads.size();

        // With six or more ads in the pool no new load starts, even after the interval has passed.
        if (currentAdCount > 5) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // lastLoadTime is updated when the request is sent, not when it completes, so a failing
        // round still waits three minutes before the next try.
        if (currentTime - lastLoadTime > RELOAD_INTERVAL_MS) {
            preloadBanner(context.getString(R.string.admob_banner_ad));
            loadNativeAds(context);
            lastLoadTime = currentTime;
        }
    }

    public void loadNativeAds(Context context) {
        if (MyApplication.isPurchased) {
            return;
        }

        AdLoader adLoader =
                new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                        .forNativeAd(ad -> addAd(ad))
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                loadedCount.incrementAndGet();
                                // Unlike addAd, every failure posts the event, whatever the count.
                                EventBus.getDefault().post("load_native_done");
                            }
                        })
                        .build();
        // Asks for ADS_PER_REQUEST, two, native ads in one request; each arrives separately
        // through addAd.
        adLoader.loadAds(new AdRequest.Builder().build(), ADS_PER_REQUEST);
    }

    public static void showNativeAd(ViewGroup containerView, int layoutResId) {
        // init must have run first, because getInstance returns the field as it is, which may be
        // null.
        NativeAd nativeAd = NativeAdManager.getInstance().getNativeAd();

        if (nativeAd == null) {
            return;
        }

        // The inflated layout's root must be a NativeAdView containing the ids that bindAdView
        // looks up.
        NativeAdView adView = (NativeAdView) ViewInflater.inflate(containerView, layoutResId, null, false);
        bindAdView(nativeAd, adView, false);

        // A view can have only one parent, so it is detached before being added to the container.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        // Replaces whatever the container showed before.
        containerView.removeAllViews();
        containerView.addView(adView);
        containerView.setVisibility(View.VISIBLE);
    }

    public static void showNativeAdWithMedia(ViewGroup containerView, int layoutResId) {
        NativeAd nativeAd = NativeAdManager.getInstance().getNativeAd();

        if (nativeAd == null) {
            return;
        }

        NativeAdView adView = (NativeAdView) ViewInflater.inflate(containerView, layoutResId, null, false);
        bindAdView(nativeAd, adView, true);

        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        containerView.removeAllViews();
        containerView.addView(adView);
        containerView.setVisibility(View.VISIBLE);
    }

    /**
     * Registers each asset view with the NativeAdView before calling setNativeAd, which must come
     * last so the SDK can track clicks on those views.
     */
    public static void bindAdView(NativeAd nativeAd, NativeAdView adView, boolean includeMedia) {
        adView.setVisibility(View.VISIBLE);
        if (includeMedia) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // The media view is only looked up when includeMedia is true, so layouts without
            // ad_media work only with includeMedia false.
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Either the star rating or the advertiser name is shown, never both; with no rating and
        // no advertiser, the advertiser view keeps its space but shows nothing.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
    }

    public final void preloadBanner(String adUnitId) {
        boolean isPurchased = MyApplication.isPurchased;
    }

    public final AdSize getAdSize(int index) {
        // Anchored adaptive banner size for a 320 dp width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, 320);
    }

    public final AdView createBannerAdView(String adUnitId, int index) {
        AdSize adSize = getAdSize(index);
        AdView bannerView = new AdView(context);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdSize(adSize);
        return bannerView;
    }

    public void refresh() {
        loadAdsIfNeeded(context);
    }

    /**
     * On a successful load the banner view joins the shared pool; either outcome counts toward
     * loadedCount.
     */
    public class BannerListener extends AdListener {
        public final NativeAdManager manager;
        public final AdView adView;

        public BannerListener(NativeAdManager manager, AdView adView) {
            this.manager = manager;
            this.adView = adView;
        }

        @Override
        public void onAdLoaded() {
            manager.ads.add(adView);
            manager.loadedCount.incrementAndGet();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            manager.loadedCount.incrementAndGet();
        }
    }
}
