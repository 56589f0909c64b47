/*
 * Shared base for the ad wrappers: it holds the context, unit id, listener and tracker. Loading is
 * gated on a private SharedPreferences boolean that enableAds and disableAds write and
 * isAdsDisabled reads. load() checks that flag, then uses the loading AtomicBoolean to keep one
 * request in flight until a subclass callback resets it, and then delegates to the abstract
 * loadAd. Subclasses build requests with createAdRequest and report results through AdListener.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import com.google.android.gms.ads.AdRequest;

@SuppressWarnings("UnusedDeclaration")
public abstract class BaseAd {

    public static final String PREFS_NAME = "com.ad_base.prefs";
    public static final String DISABLE_AD_KEY = "com.ad_base.prefs.disable_ad";

    /**
     * In the shown subclasses the Object arguments are the wrapper instances themselves, not the
     * SDK ad objects.
     */
    public interface AdListener {
        void onAdFailedToLoad(Object adObject, int errorCode);

        void onAdFailedToShow(String message);

        void onRewardEarned();

        void onAdLoaded(Object adObject);

        void onAdClosed(Object ad);

        void onAdImpression(Object adObject);
    }

    public AdListener listener;
    public Context context;
    public String adUnitId;

    /**
     * Set by load and cleared by subclass callbacks. If no callback runs, later load calls on this
     * instance do nothing.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Set by destroy; nothing in this class reads it.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public AdManager tracker;

    public BaseAd(Context context, String adUnitId, AdListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so a
     * following isAdsDisabled reads true.
     */
    public static void disableAds(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(DISABLE_AD_KEY, true);

        editor.apply();
    }

    public static void enableAds(Context context) {

        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(DISABLE_AD_KEY, false);

        editor.apply();
    }

    /**
     * A default request with no extras.
     */
    public AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        return builder.build();
    }

    public void load() {

        if (isAdsDisabled(context)) {
            return;
        }
        // The flag is read and then set as two separate steps. On a single thread, a second call
        // made while a request is pending returns without loading.
        if (!loading.get()) {
            loading.set(true);
            loadAd();
        }
    }

    /**
     * A null context counts as ads enabled and does not throw.
     */
    public static boolean isAdsDisabled(Context context) {
        if(context != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
            return pref.getBoolean(DISABLE_AD_KEY, false);
        }
        return false;
    }

    /**
     * Implementations must send the request and reset loading on both success and failure.
     */
    public abstract void loadAd();

    public void destroy() {
        destroyed.set(true);
    }

    public void setTracker(AdManager tracker) {
        this.tracker = tracker;
    }
}
