/*
 * Runs the main screen: a three-page ViewPager2 (page 0 under the video maker icon, 1 grid, 2
 * template) with a bottom icon bar, plus a container_home area where studio, gallery and exit
 * fragments are laid over the pager. It overrides the BaseActivity hooks for layout, views,
 * listeners and data, and setupData prepares ads, a Room database, billing, native media and
 * background asset copies before wiring the pager. Pager swipes and icon taps both end in the
 * select*Tab methods, which keep icons and labels in step and are refused while the template page
 * is loading. Tab fragments are found by pager tag and refreshed from EventBus String messages,
 * and MyApplication.isPurchased, updated by the billing listener, decides whether ads are
 * attached.
 */
package com.dallavan.vmaker21.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import adapters.TabPagerAdapter;

import app.ads2.AdManager;

import app.ads.AdCache;
import app.ads.AdLoader2;
import ads.NativeAdHelper;
import ads.RateManager;

import app.util.BillingManager;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.base.BaseActivity;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.VideoModel;
import com.dallavan.vmaker21.utils.FrameHolder;
import com.bstech.slideshow.videomaker.R;

import app.analytics.Analytics;
import config.AppConfig;

import app.dialog.RateDialog;

import dw.nativemedia.DWNativeMediaMuxer;

import fragment.ExitFragment;
import app.fragment.GalleryFragment;
import app.fragment.GridFragment;
import app.fragment.HomeFragment;
import app.fragment.StudioFragment;
import app.fragment.TemplateFragment;

import java.util.List;
import java.util.Locale;

import androidx.room.Room;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import theme.ThemeStyles;

import transformer.TabPageTransformer;

import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.media2.GalleryLoader;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.MusicLoader;
import app.media2.PrefsHelper;
import app.media2.StorageUtils;

import app.videodb.VideoViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Event names posted as plain String messages on EventBus; onMessageEvent compares incoming
     * strings with the studio, purchase and native-load names.
     */
    public static final String EVENT_UPDATE_STUDIO = "update_studio";
    public static final String EVENT_EX_HOME_CLICK_FINISH = "ex_home_click_finish";
    public static final String EVENT_EX_HOME_CLICK_POP = "ex_home_click_pop";
    public static final String EVENT_LOAD_NATIVE_DONE = "load_native_done";
    public static final String EVENT_IN_APP_PURCHASED = "in_app_purchased";

    /**
     * Raised in setupData and cleared in onDestroy; being public static, it can be read without a
     * reference to the activity.
     */
    public static boolean isActive = false;
    ViewPager2 viewPager;
    TabPagerAdapter pagerAdapter;
    ImageView videoMakerIcon;
    ImageView templateIcon;
    ImageView gridIcon;
    TextView videoMakerText;
    TextView templateText;
    TextView gridText;
    View loadingView;
    private final String TAG = HomeActivity.class.getSimpleName();
    private VideoViewModel viewModel;
    private VideoRoomDatabase database;
    /**
     * Duration of the copied default audio, filled in by loadAudioDuration; it stays 0 when no
     * path comes back.
     */
    private int audioDurationDefault = 0;
    private NativeAdHelper nativeAd;
    private View parentView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void setupViews() {
        viewPager = findViewById(R.id.view_pager_home);
        videoMakerIcon = findViewById(R.id.iv_video_maker);
        templateIcon = findViewById(R.id.iv_template);
        gridIcon = findViewById(R.id.iv_grid);
        parentView = findViewById(R.id.view_parent);
        templateText = findViewById(R.id.tv_template);
        videoMakerText = findViewById(R.id.tv_video_maker);
        gridText = findViewById(R.id.tv_grid);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.iv_video_maker).setOnClickListener(this);
        findViewById(R.id.iv_template).setOnClickListener(this);
        findViewById(R.id.iv_grid).setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Falls back to the first theme when the stored index is out of range
        int themeIndex = AppConfig.getThemeIndex();
        int index = themeIndex < 0 || themeIndex >= ThemeStyles.getStyleList().size() ? 0 : themeIndex;
        // Applied before super.onCreate so the theme is in effect before any view is inflated from
        // it.
        setTheme(ThemeStyles.getStyleList().get(index));
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void setupData() {
        // SplashActivity normally builds the ad manager; this builds and loads one only when no
        // instance exists, so a second build is skipped.
        if (AdManager.getInstance() == null) {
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
            AdManager.instance.load();
        }
        isActive = true;
        // allowMainThreadQueries lets Room run queries on the UI thread instead of throwing.
        database = Room.databaseBuilder(this, VideoRoomDatabase.class, "mydb")
                .allowMainThreadQueries()
                .build();
        // The three asset jobs run on the io scheduler and nothing below waits for them.
        loadAudioDuration();
        preloadImages();
        preloadFrames();
        DWNativeMediaMuxer.nativeVerifyApp(this);
        DWNativeMediaMuxer.nativeCreateImageDecoder();
        setupViewPager();
        initNativeAd();
        BillingManager.getInstance().init(this);
        BillingManager.getInstance().startConnection();
        // Runs for each purchase query result: the flag is saved to preferences and copied to the
        // static MyApplication.isPurchased read by countAppUse, onStart and onMessageEvent, then
        // ads are either turned off with the ad cache emptied or turned back on.
        BillingManager.getInstance().setPurchaseQueryListener(purchased -> {
            PrefsHelper.putBoolean2(HomeActivity.this, "Lose.Weight.KEY_PURCHASED_PRODUCT", purchased);
            MyApplication.isPurchased = purchased;
            if (purchased) {
                AdManager.disableAds(HomeActivity.this);
                AdCache.getInstance().clear();
            } else {
                AdManager.enableAds(HomeActivity.this);
            }
        });
        viewModel = new ViewModelProvider(this).get(VideoViewModel.class);
        // Below 512 as reported by getInternalAvailableMb, the blocking storage dialog appears and
        // setup stops here, so the start-up dialog check, use count, frame holder and analytics
        // event are skipped; the pager, ads and billing set up above still run.
        if (MediaShareUtil.getInternalAvailableMb() < 512) {
            showStorageFullDialog();
            return;
        }
        DialogUtils.checkOnStart(this);
        countAppUse();
        FrameHolder.getInstance(getApplicationContext());
        Analytics.logEvent("vmaker_on_home");
    }

    /**
     * Copies audio in the background, then measures the default track on the main thread and saves
     * its duration. onComplete follows onNext, so the stored value is the one just measured; on
     * error nothing is stored.
     */
    private void loadAudioDuration() {
        Observable.fromCallable(() -> prepareFramesPath()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onComplete() {
                PrefsHelper.putLong(HomeActivity.this, "com.dallavan.KEY_AUDIO_DURATION_DEFAULT", audioDurationDefault);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String path) {
                if (path != null) {
                    audioDurationDefault = MusicLoader.getDuration(path);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * The default audio is copied first so its path can be returned; the other audio assets follow
     * in the same background call.
     */
    private String prepareFramesPath() throws Exception {
        String audioPath = StorageUtils.copyDefaultAudio(this);
        StorageUtils.copyAudioAssets(this);
        return audioPath;
    }

    /**
     * Copies the frames asset folder in the background; the empty callbacks ignore both the result
     * and any error.
     */
    private void preloadFrames() {
        Observable.fromCallable(() -> prepareFrames()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Returns an empty string because RxJava 3 does not accept null from fromCallable; the
     * subscriber ignores the value.
     */
    private String prepareFrames() throws Exception {
        StorageUtils.copyAssetsFolderToFiles(HomeActivity.this, "frames");
        return "";
    }

    /**
     * Same pattern as preloadFrames, for the images asset folder.
     */
    private void preloadImages() {
        Observable.fromCallable(() -> prepareImages()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private String prepareImages() throws Exception {
        StorageUtils.copyAssetsFolderToFiles(HomeActivity.this, "images");
        return "";
    }

    /**
     * Sets up the native ad without automatic loading, with caching and the media view on and the
     * icon hidden; the callback given to the builder calls showNativeAd.
     */
    private void initNativeAd() {
        NativeAdHelper.Builder builder = new NativeAdHelper.Builder(this, getString(R.string.admob_native_ad), () -> showNativeAd());
        builder.autoLoad = false;
        builder.cacheEnabled = true;
        builder.showMedia = true;
        builder.showIcon = false;
        nativeAd = new NativeAdHelper(builder);
    }

    /**
     * Passes showRatingDialog and showHomeFragment as the helper's two actions; which one runs is
     * decided inside NativeAdHelper. Does nothing before initNativeAd has run.
     */
    private void showNativeAd() {
        if (nativeAd != null) {
            nativeAd.show(this::showRatingDialog, this::showHomeFragment);
        }
    }

    /**
     * Puts an ExitFragment into container_home; onBackPressed pops it when it is on top. Returns
     * true because the callback takes a boolean result.
     */
    private boolean showHomeFragment() {
        Fragment homeFragment = ExitFragment.newInstance();
        replaceFragment(homeFragment, R.id.container_home);
        return true;
    }

    private void setupViewPager() {
        // A repeated call keeps the existing adapter instead of registering a second page
        // callback.
        if (pagerAdapter != null) return;

        pagerAdapter = new TabPagerAdapter(HomeActivity.this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(new TabPageTransformer());
        // With three pages, a limit of 2 keeps every page's fragment alive, so getTabFragment can
        // reach tabs 0 to 2 while another page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // While the template page is busy the handler returns before touching the bar, so
                // the icons keep their old selection although the pager has moved; a missing
                // template fragment does not block.
                Fragment template = getTabFragment(2);
                if (template instanceof TemplateFragment) {
                    boolean isTemplateLoading = ((TemplateFragment) template).getState() != TemplateFragment.STATE_IDLE;
                    if (isTemplateLoading) {
                        GlobalToast.showResText(HomeActivity.this, R.string.please_wait);
                        return;
                    }
                }

                // false because the pager already shows this page, so the select methods mostly
                // just sync the bar.
                switch (position) {
                    case 0:
                        selectVideoMakerTab(false);
                        break;
                    case 1:
                        selectGridTab(false);
                        break;
                    case 2:
                        selectTemplateTab(false);
                        break;
                }
            }
        });
    }

    // Counts app launches and now and then shows a dialog to users without the premium purchase
    public final void countAppUse() {
        // Example: a stored count of 3 becomes 4 and passes the greater-than-3 test; the
        // millisecond clock modulo 3 then lets roughly one launch in three through, only for
        // non-purchasers with the dialog enabled in AppConfig. The new count is saved whether or
        // not the dialog shows.
        int useCount = PrefsHelper.getInt(getApplicationContext(), "app_use_cnt", 0) + 1;
        if (!MyApplication.isPurchased && useCount > 3 && System.currentTimeMillis() % 3L == 0L && AppConfig.isDialogEnabled()) {
            DialogUtils.showAfterUses(this);
        }
        PrefsHelper.putInt(getApplicationContext(), "app_use_cnt", useCount);
    }

    // Pager fragments are looked up by their "f" + position tag
    private Fragment getTabFragment(int tab) {
        // Returns null while that page's fragment has not been created yet.
        return getSupportFragmentManager().findFragmentByTag("f" + tab);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard judges too close to the previous one are dropped.
        if (ClickGuard.isDoubleClick()) return;

        // Same template-busy rule as page swipes, so no tab change starts while templates load.
        boolean isTemplateLoading = ((TemplateFragment) getTabFragment(2)).getState() != TemplateFragment.STATE_IDLE;
        if (isTemplateLoading) {
            GlobalToast.showResText(HomeActivity.this, R.string.please_wait);
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_video_maker) {
            selectVideoMakerTab(true);
        } else if (id == R.id.iv_template) {
            selectTemplateTab(true);
        } else if (id == R.id.iv_grid) {
            selectGridTab(true);
        }
    }

    /**
     * With withViewPager true (an icon tap) it returns if page 0 is already current, otherwise
     * updates the bar and moves the pager; that move fires onPageSelected, which calls back in
     * with false and applies the same states again.
     */
    private void selectVideoMakerTab(boolean withViewPager) {
        if (withViewPager && viewPager.getCurrentItem() == 0) return;

        videoMakerIcon.setSelected(true);
        templateIcon.setSelected(false);
        gridIcon.setSelected(false);
        templateText.setVisibility(View.GONE);
        videoMakerText.setVisibility(View.VISIBLE);
        gridText.setVisibility(View.GONE);

        if (withViewPager) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Same pattern as selectVideoMakerTab, for page 2.
     */
    private void selectTemplateTab(boolean withViewPager) {
        if (withViewPager && viewPager.getCurrentItem() == 2) return;

        videoMakerIcon.setSelected(false);
        templateIcon.setSelected(true);
        gridIcon.setSelected(false);
        templateText.setVisibility(View.VISIBLE);
        videoMakerText.setVisibility(View.GONE);
        gridText.setVisibility(View.GONE);

        if (withViewPager) {
            viewPager.setCurrentItem(2);
        }
    }

    /**
     * Same pattern for page 1, except that setCurrentItem(1) is issued before the bar update as
     * well, whatever withViewPager is.
     */
    private void selectGridTab(boolean withViewPager) {
        if (withViewPager && viewPager.getCurrentItem() == 1) return;

        viewPager.setCurrentItem(1);
        videoMakerIcon.setSelected(false);
        templateIcon.setSelected(false);
        gridIcon.setSelected(true);
        templateText.setVisibility(View.GONE);
        videoMakerText.setVisibility(View.GONE);
        gridText.setVisibility(View.VISIBLE);

        if (withViewPager) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Sends the list to the page-0 HomeFragment and to a StudioFragment shown in container_home; a
     * target that is absent or of another type is skipped.
     */
    public void updateVideoModels(final List<VideoModel> videoList) {
        Fragment homeFragment = getTabFragment(0);
        if (homeFragment instanceof HomeFragment) {
            ((HomeFragment) homeFragment).setVideos(videoList);
        }

        Fragment studio = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (studio instanceof StudioFragment) {
            ((StudioFragment) studio).updateVideos(videoList);
        }
    }

    public void onStudioUpdated() {

    }

    @Override
    public void onBackPressed() {
        // Back goes to the overlay first. The studio may consume it, the gallery always does, and
        // the exit fragment is popped. With no overlay and an empty back stack, the export counter
        // is reset and the native ad (or, without one, the exit fragment) is shown.
        Fragment studio = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (studio instanceof StudioFragment) {
            boolean handle = ((StudioFragment) studio).handleBackPress();
            if (!handle) {
                super.onBackPressed();
            }
        } else if (studio instanceof GalleryFragment) {
            ((GalleryFragment) studio).onBackClicked();
        } else if (studio instanceof ExitFragment) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                ExportFragment.resetExportCounter();
                showNativeAd();
            }
        }
    }

    /**
     * Each choice updates RateManager: later asks for a reminder and finishes, feedback turns the
     * prompt off and opens a mail composer while staying here, and rate turns the prompt off,
     * calls AdLoader2.rateApp and finishes.
     */
    private void showRatingDialog() {
        DialogFragment dialog = RateDialog.newInstance(new RateDialog.RateListener() {
            @Override
            public void onLater() {
                RateManager.remindLater(HomeActivity.this.getApplicationContext());
                finish();
            }

            @Override
            public void onFeedback() {
                RateManager.setShowRate(HomeActivity.this.getApplicationContext(), false);
                sendEmail(HomeActivity.this, String.format(Locale.US, "[%s]:Rating-Feedback", "VideoMaker21"), "feedback@support.example");
            }

            @Override
            public void onRate() {
                RateManager.setShowRate(HomeActivity.this.getApplicationContext(), false);
                AdLoader2.rateApp(HomeActivity.this.getApplicationContext());
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    public static void sendEmail(Activity activity, String subject, String email) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme; when none is
        // installed the exception is swallowed and nothing happens.
        String url = String.format("mailto:%s?subject=%s&body=%s", email, subject, "");
        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Non-cancelable, and its single button, labelled with the cancel string, closes the activity,
     * so the screen cannot be used with too little storage.
     */
    private void showStorageFullDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.storage_full));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100 the gallery opens in the overlay only when storage permissions are
        // held; otherwise the result is ignored.
        if (requestCode == 100 && BaseActivity.hasStoragePermissions(HomeActivity.this)) {
            replaceFragmentWithAnimation(GalleryFragment.newInstance(0), R.id.container_home);
        }
    }

    /**
     * Undoes onStart and setupData: leaves EventBus, destroys the ad manager, disconnects billing,
     * lowers isActive and clears the gallery and music loader caches and gallery keys.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        AdManager.getInstance().destroy();
        BillingManager.getInstance().disconnect();
        isActive = false;
        GalleryLoader.clearCache();
        MusicLoader.clearCache();
        GalleryLoader.galleryKeys.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws on a second registration of the same subscriber, and onStop does not
        // unregister, so this check avoids that error when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Ads are attached to this screen only while no purchase is recorded.
        if (!MyApplication.isPurchased) {
            AdManager.getInstance().attach(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so fragments can be called directly; each tab
     * update is skipped when that tab's fragment does not exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String msg) {
        if (msg.equals(EVENT_UPDATE_STUDIO)) {
            onStudioUpdated();
        } else if (msg.equals(EVENT_IN_APP_PURCHASED)) {
            Fragment homeFragment = getTabFragment(0);
            if (homeFragment instanceof HomeFragment) {
                ((HomeFragment) homeFragment).showPremiumState();
            }

            Fragment videoFragment = getTabFragment(1);
            if (videoFragment instanceof GridFragment) {
                ((GridFragment) videoFragment).refreshBanner();
                ((GridFragment) videoFragment).refreshAdapter();
            }
            Fragment templateFragment = getTabFragment(2);

            if (templateFragment instanceof TemplateFragment) {
                ((TemplateFragment) templateFragment).refreshHomeFragment();
            }
        } else if (msg.equals(EVENT_LOAD_NATIVE_DONE)) {
            // Once purchased, any ads cached by a late native load are dropped.
            if (MyApplication.isPurchased) {
                AdCache.getInstance().clear();
            }
        } else if (msg.equals("update_theme_rewards")) {
            Fragment fragment = getTabFragment(2);
            if (fragment instanceof TemplateFragment) {
                ((TemplateFragment) fragment).reloadThemes();
            }
        }
    }

    /**
     * Toggles the loading view between VISIBLE and GONE.
     */
    public void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
