/*
 * Shows the splash animation while five background loaders run, then opens HomeActivity.
 * startLoading first does synchronous set-up of config, analytics, notifications, alarms, the
 * export counter and the ad manager, then starts the init, text-art, color, music and frame-holder
 * tasks. Each task sets its own flag on success or error and calls tryOpenHome, and loaded lists
 * are handed on through static fields of MyApplication. Once all flags are set, home is posted
 * after a delay that depends on how long loading took.
 */
package com.dallavan.vmaker21.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ads2.AdManager;
import admob.SplashState;

import com.airbnb.lottie.LottieAnimationView;
import com.bs.tech.hsticker2.text.CategoriesTextArt;
import com.bs.tech.hsticker2.text.ColorItem;
import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.utils.FrameHolder;
import com.bstech.slideshow.videomaker.R;

import app.analytics.Analytics;
import config.AppConfig;

import dw.nativemedia.ExportVideoService;

import java.util.List;
import java.util.concurrent.Callable;

import tasks.BackgroundTask;

import data.AssetLoader;
import data.ColorCatalog;

import app.media2.AlarmScheduler;
import utils.CacheCleaner;
import app.media2.GalleryLoader;
import app.media2.MediaShareUtil;
import app.media2.MusicLoader2;
import app.media2.ReminderNotifier;
import app.media2.ScenePreviewGenerator;
import app.media2.ThemeManager;
import app.media2.VideoRepository;

public class SplashActivity extends AppCompatActivity {
    /**
     * Extra wait used when loading took one second or more.
     */
    private static final long SPLASH_DELAY = 2000;
    private String TAG = SplashActivity.class.getSimpleName();
    /**
     * Runs only InitTask; the other four loaders each get their own BackgroundTask.
     */
    private BackgroundTask taskRunner = new BackgroundTask();
    /**
     * Set just before the loaders start; tryOpenHome measures load time from it.
     */
    private long startTime = 0;
    /**
     * Holds the storage-permission result taken in onCreate; InitTask preloads gallery images only
     * when it is true.
     */
    private boolean isFirstLaunch = false;
    /**
     * One flag per loader, set on success and on failure alike, so a failing loader cannot hold
     * the splash open.
     */
    private boolean isInitDone = false;
    private boolean isTextArtLoaded = false;
    private boolean isColorLoaded = false;
    private boolean isMusicLoaded = false;
    private boolean isFrameLoaded = false;

    /**
     * Cancels only a running animation; an idle view is left as it is.
     */
    public static void stopAnimation(LottieAnimationView lav) {
        if (lav.isAnimating()) {
            lav.cancelAnimation();
        }
    }

    /**
     * Stops both animations before starting home; finish removes the splash so back from home does
     * not return to it.
     */
    private void openHomeActivity() {
        LottieAnimationView mLoadingLav = findViewById(R.id.animation);
        stopAnimation(mLoadingLav);
        stopAnimation(findViewById(R.id.animation_loading));
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        isFirstLaunch = MediaShareUtil.hasStoragePermissions(this);
        startLoading();
    }

    /**
     * Back is ignored, so the splash cannot be left while loading.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Pairs with the true set in startLoading, so SplashState.isShowing is false once this
        // screen is gone.
        SplashState.isShowing = false;
        super.onDestroy();
    }

    public void startLoading() {
        SplashState.isShowing = true;
        AppConfig.init(SplashActivity.this);
        Analytics.init(this);
        ReminderNotifier.cancelNotification(SplashActivity.this);

        ExportVideoService.closeNotifyExport(SplashActivity.this);
        // Existing alarms are cancelled before the reminder and sync are scheduled again.
        AlarmScheduler.cancelAlarm(SplashActivity.this, 1230);
        AlarmScheduler.cancelAlarm(SplashActivity.this, 1231);
        AlarmScheduler.scheduleReminder(SplashActivity.this);
        AlarmScheduler.scheduleSync(SplashActivity.this);
        ExportFragment.resetExportCounter();

        // Unlike HomeActivity, builds the ad manager unconditionally and starts loading ads before
        // the content tasks begin.
        AdManager.Builder builder = new AdManager.Builder(MyApplication.getInstance());
        builder.adsEnabled = true;
        builder.interstitialId = getString(R.string.admob_full_id);
        builder.nativeId = getString(R.string.admob_native_ad);
        String rewardedId = getString(R.string.admob_rew);
        builder.rewardedEnabled = true;
        builder.rewardedId = rewardedId;
        builder.openAdId = getString(R.string.open_ad_app_id);
        builder.nativeId = getString(R.string.admob_native_ad);
        builder.interstitialInterval = (int) AppConfig.getInterstitialInterval();
        builder.build();

        AdManager.getInstance().load();

        startTime = System.currentTimeMillis();

        taskRunner.execute(new InitTask(), new BackgroundTask.BackgroundTaskCallback<Integer>() {
            @Override
            public void onError(Exception e) {
                isInitDone = true;
                tryOpenHome();
            }

            @Override
            public void onSuccess(Integer result) {
                isInitDone = true;
                tryOpenHome();
            }
        });

        // On success the list goes into a static MyApplication field for later screens; on error
        // that field is left as it was.
        new BackgroundTask().execute(new TextArtLoader(), new BackgroundTask.BackgroundTaskCallback<List<CategoriesTextArt>>() {
            @Override
            public void onError(Exception e) {
                isTextArtLoaded = true;
                tryOpenHome();
            }

            @Override
            public void onSuccess(List<CategoriesTextArt> result) {
                MyApplication.categoriesTextArt = result;
                isTextArtLoaded = true;
                tryOpenHome();
            }
        });

        new BackgroundTask().execute(new ColorLoader(), new BackgroundTask.BackgroundTaskCallback<List<ColorItem>>() {
            @Override
            public void onError(Exception e) {
                isColorLoaded = true;
                tryOpenHome();
            }

            @Override
            public void onSuccess(List<ColorItem> result) {
                MyApplication.colorItems = result;
                isColorLoaded = true;
                tryOpenHome();
            }
        });

        new BackgroundTask().execute(new MusicLoader2(getApplicationContext()), new BackgroundTask.BackgroundTaskCallback<List<MusicModel>>() {
            @Override
            public void onError(Exception e) {
                isMusicLoaded = true;
                tryOpenHome();
            }

            @Override
            public void onSuccess(List<MusicModel> result) {
                MyApplication.musicModels = result;
                isMusicLoaded = true;
                tryOpenHome();
            }
        });

        // Creates the FrameHolder singleton off the main thread; HomeActivity calls getInstance
        // again later.
        new BackgroundTask().execute(() -> prepareFrameHolder(), new BackgroundTask.BackgroundTaskCallback<Void>() {
            @Override
            public void onError(Exception e) {
                isFrameLoaded = true;
                tryOpenHome();
            }

            @Override
            public void onSuccess(Void result) {
                isFrameLoaded = true;
                tryOpenHome();
            }
        });

        Analytics.logEvent("vmaker_on_splash");
    }

    private Void prepareFrameHolder() throws Exception {
        FrameHolder.getInstance(SplashActivity.this);
        return null;
    }

    private void initLibraries() {
        // Clears preview caches and temporary files kept by the scene, theme and video helpers.
        ScenePreviewGenerator.clearPreviewCache(this);
        CacheCleaner.clear(this);
        ThemeManager.deleteTempFiles(this);
        ThemeManager.clearTempCache(this);
        VideoRepository.deleteTempFiles(this);
    }

    // Opens the home screen once every loader has finished, keeping the splash up a bit longer on fast loads
    private void tryOpenHome() {
        // This check passes from the callback that sets the last flag. Example: loaders done at
        // 600 ms wait another 4000 ms (home at about 4.6 s); done at 1500 ms they wait 2000 ms
        // (about 3.5 s).
        if (isTextArtLoaded && isColorLoaded && isInitDone && isMusicLoaded && isFrameLoaded) {
            long deltaTime = System.currentTimeMillis() - startTime;
            long delay = deltaTime < 1000 ? 4000 : SPLASH_DELAY;
            new Handler().postDelayed(this::openHomeActivity, delay);
        }
    }

    private class TextArtLoader implements Callable<List<CategoriesTextArt>> {

        @Override
        public List<CategoriesTextArt> call() throws Exception {
            List<CategoriesTextArt> categoriesTextArtList;
            categoriesTextArtList = AssetLoader.loadCategories(getApplicationContext());
            return categoriesTextArtList;
        }

    }

    private class ColorLoader implements Callable<List<ColorItem>> {

        @Override
        public List<ColorItem> call() throws Exception {
            List<ColorItem> colorItemList;
            colorItemList = ColorCatalog.getColors();
            return colorItemList;
        }

    }

    private class InitTask implements Callable<Integer> {

        @Override
        public Integer call() throws Exception {
            // Cleanup errors are printed and ignored so gallery preloading still runs; a failure
            // in GalleryLoader reaches onError, which also sets isInitDone.
            try {
                initLibraries();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isFirstLaunch) {
                GalleryLoader.getImages(SplashActivity.this);
            }
            return 0;
        }
    }

}
