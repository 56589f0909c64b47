/*
 * Keeps loaded native ads in a shared list, each stamped with the time it was added, and hands
 * them out at random or by index. loadAd and preloadAd ask the ad SDK for ads; each ad that
 * arrives is appended under the lock, and loadAd then reports success or failure to its callback.
 * On each read the stamp is checked against timeout: an expired entry is removed and one
 * replacement load starts. One instance is shared through getInstance.
 */
package app.ads;

import android.content.Context;

import app.ads2.AdManager;
import app.ads2.TimedAd;

import com.google.android.gms.ads.nativead.NativeAd;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/**
 * Cache of loaded native ads, each kept with the time it was added.
 */
public class AdCache {

    /**
     * Works out to 600,000 ms. Reads compare an ad's age against timeout, which starts at this
     * value.
     */
    public static final long DEFAULT_TIMEOUT = 10 * 60 * 1000L; // 10 minutes

    /**
     * volatile lets the double-checked getInstance see a fully built instance from any thread.
     */
    public static volatile AdCache instance;

    /**
     * In milliseconds. A change applies at the next read, including to ads already stored.
     */
    public long timeout = DEFAULT_TIMEOUT;
    public final Object lock = new Object();
    public final List<TimedAd> ads = new ArrayList<>();

    /**
     * Double-checked: the class lock is taken only while no instance exists yet.
     */
    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    public void setTimeout(long millis) {
        timeout = millis;
    }

    public int size() {
        return ads.size();
    }

    public void addAd(NativeAd nativeAd) {
        ads.add(new TimedAd(nativeAd, System.currentTimeMillis()));
    }

    /**
     * Receives ads requested by preloadAd. The lock keeps the append from overlapping readers and
     * clear.
     */
    private void addAdLoaded(NativeAd nativeAd) {
        synchronized (lock) {
            ads.add(new TimedAd(nativeAd, System.currentTimeMillis()));
        }
    }

    /**
     * Adds under the lock and then calls onReady outside it. This runs once per ad delivered, so a
     * loadAd for several ads can fire onReady several times.
     */
    private void addAdWithCallback(TimedAd.Callback callback, NativeAd m20Ad) {
        synchronized (lock) {
            ads.add(new TimedAd(m20Ad, System.currentTimeMillis()));
        }
        if (callback != null) {
            callback.onReady();
        }
    }

    /**
     * Destroys every ad still in the list before emptying it, including any that a caller is
     * currently showing.
     */
    public void clear() {
        synchronized (lock) {
            for (TimedAd ad : ads) {
                ad.getAd().destroy();
            }
            ads.clear();
        }
    }


    public NativeAd getRandomAd(Context context) {
        synchronized (lock) {
            if (ads.isEmpty()) {
                return null;
            }
            // Uniform index from 0 to size-1; with 3 ads, nextInt(3) gives 0, 1 or 2.
            int randomPosition = new Random().nextInt(ads.size());
            TimedAd timedAd = ads.get(randomPosition);
            // An expired pick is still returned to the caller. It leaves the list, and preloadAd
            // starts one replacement, so the list is one shorter until that load arrives.
            if (System.currentTimeMillis() - timedAd.getTimestamp() > timeout) {
                ads.remove(randomPosition);
                preloadAd(context);
            }
            return timedAd.getAd();
        }
    }

    public NativeAd getAdAt(Context context, int position) {
        synchronized (lock) {
            // A negative or out-of-range position gives null instead of an exception.
            if (ads.isEmpty() || position < 0 || position >= ads.size()) {
                return null;
            }
            TimedAd timedAd = ads.get(position);
            // Same expiry rule as getRandomAd. After a removal, every later ad moves down one
            // index.
            if (System.currentTimeMillis() - timedAd.getTimestamp() > timeout) {
                ads.remove(position);
                preloadAd(context);
            }
            return timedAd.getAd();
        }
    }

    /**
     * Does nothing without a context. Requests one ad for the unit id held by AdManager. No
     * failure listener is set, so a failed load simply adds nothing.
     */
    public final void preloadAd(Context context) {
        if (context == null) {
            return;
        }
        AdLoader m20AdLoader = new AdLoader.Builder(context, AdManager.getInstance().getNativeAdUnitId())
                .forNativeAd(this::addAdLoaded).build();
        AdRequest request = new AdRequest.Builder().build();
        m20AdLoader.loadAd(request);
    }

    /**
     * Requests up to amount ads in one call. The callback may be null; onFailed comes through the
     * AdListener, and onReady comes per ad through addAdWithCallback.
     */
    public void loadAd(Context context, int amount, TimedAd.Callback callback) {
        AdLoader m20AdLoader = new AdLoader.Builder(context, AdManager.getInstance().getNativeAdUnitId())
                .forNativeAd(m20Ad -> addAdWithCallback(callback, m20Ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                })
                .build();
        AdRequest request = new AdRequest.Builder().build();
        m20AdLoader.loadAds(request, amount);
    }

    public boolean isEmpty() {
        return ads.isEmpty();
    }

    public List<TimedAd> getAds() {
        return ads;
    }
}
