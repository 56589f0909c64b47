/*
 * Robolectric tests of the app's ads, run on a plain Application. buildManager makes an AdManager
 * with ads and rewarded ads on, fixed unit ids and the given interstitial interval. It loads the
 * manager and drains the main looper, so the loads finish before a test shows anything. The tests
 * cover the interstitial's interval and the premium switch, the order of a rewarded ad's
 * callbacks, a native ad filling a container, and the ad cache with a banner loaded twice. events
 * records callback names in arrival order, and the assertions read that order.
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;


import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.MyApplication;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdCache;
import app.ads.AdLoader;
import app.media2.NativeAdHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so events starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdManager buildManager(int interval) {
        AdManager.Builder builder = new AdManager.Builder(RuntimeEnvironment.getApplication());
        builder.adsEnabled = true;
        builder.rewardedEnabled = true;
        builder.interstitialId = "interstitial";
        builder.rewardedId = "rewarded";
        builder.interstitialInterval = interval;
        AdManager manager = builder.build();
        manager.load();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void interstitialWaitsForItsIntervalAndNeverShowsWithAdsOff() throws Exception {
        AdManager manager = buildManager(500);
        // The first show succeeds straight after the load.
        assertTrue(manager.showAd(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissed and reloaded, but the interval has not passed.
        assertFalse(manager.showAd(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // Real time passes here: 600 ms against an interval of 500.
        Thread.sleep(600);
        assertTrue(manager.showAd(activity));
        shadowOf(Looper.getMainLooper()).idle();

        Thread.sleep(600);
        // 600 ms have passed since the last show, so the refusal below comes from the premium
        // state alone.
        AdManager.disableAds(activity);
        assertTrue(AdManager.isPremium(activity));
        assertFalse(manager.showAd(activity));
        // Ads go back on so that the last show can succeed.
        AdManager.enableAds(activity);
        // A purchased app asks for none: the next show still finds its interval passed.
        MyApplication.isPurchased = true;
        MyApplication.showAdIfAllowed(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The static flag is reset straight away so it affects nothing after this call.
        MyApplication.isPurchased = false;
        assertTrue(manager.showAd(activity));
    }

    @Test
    public void rewardedAdRewardReachesTheCaller() {
        // An interval of 0 keeps the interstitial gate out of this test.
        AdManager manager = buildManager(0);
        boolean shown = manager.showRewardedAd(activity, new BaseAd.AdListener() {
            public void onAdFailedToLoad(Object adObject, int errorCode) { events.add("failed"); }
            public void onAdFailedToShow(String message) { events.add("failedToShow"); }
            public void onRewardEarned() { events.add("reward"); }
            public void onAdLoaded(Object adObject) { events.add("loaded"); }
            public void onAdClosed(Object ad) { events.add("closed"); }
            public void onAdImpression(Object adObject) { events.add("impression"); }
        });
        assertTrue(shown);
        // Shown, rewarded and closed: the used ad is not shown again while the next one loads.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The runOneTask before this ran a single queued task, so this check happens before the
        // rest of the queue; the idle after it drains the rest.
        assertFalse(manager.showRewardedAd(activity, manager.rewardedAd.listener));
        shadowOf(Looper.getMainLooper()).idle();
        // The reward is the first callback reported, ahead of the close.
        assertEquals("reward", events.get(0));
        assertTrue(events.contains("closed"));
        assertFalse(events.contains("failedToShow"));
    }

    @Test
    public void nativeAdFillsItsContainer() {
        // The container starts empty; on success its child 0 is the NativeAdView.
        FrameLayout container = new FrameLayout(activity);
        boolean[] loaded = {false};
        NativeAdHelper.loadAdWithShimmer(activity, new ShimmerFrameLayout(activity), R.layout.layout_native_ads_dialog_exit,
                container, new AdLoader.OnNativeAdListener() {
                    public void onAdLoaded() { loaded[0] = true; }
                    public void onAdFailed(int errorCode) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0]);
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
    }

    @Test
    public void cachedNativeAdLoadReportsReadyAndABannerLoadsAgain() {
        // The built manager is not kept; building and loading it only has to happen before the
        // cache and banner loads.
        buildManager(0);
        AdCache.getInstance().loadAd(activity, 1, new TimedAd.Callback() {
            public void onReady() { events.add("ready"); }
            public void onFailed() { events.add("failed"); }
        });
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(activity)
                .setContainer(new FrameLayout(activity)).setListener(new BaseAd.AdListener() {
                    public void onAdFailedToLoad(Object adObject, int errorCode) { events.add("bannerFailed"); }
                    public void onAdFailedToShow(String message) { }
                    public void onRewardEarned() { }
                    public void onAdLoaded(Object adObject) { events.add("banner"); }
                    public void onAdClosed(Object ad) { }
                    public void onAdImpression(Object adObject) { }
                });
        BannerAd banner = builder.build();
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();
        // The same BannerAd loads a second time and must report onAdLoaded again.
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();
        // AdCache is a singleton, so clearing it keeps this test's cached ad out of other tests.
        AdCache.getInstance().clear();
        // The exact list: one ready, then two banner loads, and no failure of either kind.
        assertEquals(List.of("ready", "banner", "banner"), events);
    }
}
