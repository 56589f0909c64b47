/*
 * Shows a looping preview of one video template and takes the user either to picking gallery media
 * for it or, when its local file is absent, to downloading that file first. setupData reads the
 * template from the launching intent and, only if the file is missing, finds the theme with the
 * same path and labels the button for a plain or ad-gated download. It then starts a player
 * registered with PlayerManager under PLAYER_ID_TEMPLATE. The isProcessing flag is shared by
 * clicks, lifecycle callbacks and the player listener, and keeps the preview paused while a
 * gallery, download or ad step is under way. Gallery selection launches VideoMakeActivity, and an
 * "in_app_purchased" EventBus message lifts the ad gate and hides the banner.
 */
package com.dallavan.vmaker21.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.base.BaseActivity;
import com.dallavan.vmaker21.exoplayer.ExoPlayerView;
import com.dallavan.vmaker21.model.BaseModel;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.TemplateModel;
import com.dallavan.vmaker21.model.ThemeModel;
import com.bstech.slideshow.videomaker.R;

import app.ads2.AdManager;
import app.ads2.BannerAd;
import app.ads2.RewardedAd;
import app.dialog.DownloadProgressDialog;
import app.dialog.RewardAdsDialog;
import app.dialog.VideoInfoDialog;
import app.fragment.GalleryFragment;
import player.PlayerListener;
import player.PlayerManager;
import app.analytics.Analytics;
import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.ThemeManager;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.android.exoplayer2.PlaybackException;

public class TemplateMakeActivity extends BaseActivity implements View.OnClickListener,
        GalleryFragment.SelectionDoneListener,
        DownloadProgressDialog.DownloadDialogListener,
        RewardAdsDialog.RewardAdsListener, RewardedAd.AdListener {

    /**
     * Passed as the type extra to VideoMakeActivity in onSelectionDone.
     */
    public static final int TYPE_DEFAULT = 1;
    /**
     * Key for every PlayerManager call on this screen's player (create, playback params, stop,
     * release); UpgradeProActivity uses 4099, so the two ids do not collide.
     */
    public static final int PLAYER_ID_TEMPLATE = 4098;
    public final String TAG = "TemplateMakeActivity";
    public com.google.android.exoplayer2.ExoPlayer player;
    public ExoPlayerView playerView;
    public TemplateModel template;
    public TextView makeVideoText, descripText, nameText, titleText;
    public ImageView playIcon;
    /**
     * Set true when the make-video button is pressed and in onPause; cleared in onResume, on back
     * from the gallery, on download end and on cancel. While it is true, a player reaching
     * STATE_READY is paused instead of left playing.
     */
    public boolean isProcessing = false;
    public List<ThemeModel> themes;
    /**
     * Stays null when the template file exists or no loaded theme has the same path; in that case
     * the download branches in onClick do nothing after the network check.
     */
    public ThemeModel currentTheme = null;
    /**
     * Kept so startDownload can see whether the previous progress dialog is still attached.
     */
    public DownloadProgressDialog downloadFragment;
    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            handleResult(result);
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_template_make;
    }

    @Override
    public void setupViews() {
        playerView = findViewById(R.id.exoplayer);
        makeVideoText = findViewById(R.id.tv_make_video);
        playIcon = findViewById(R.id.iv_play);
        descripText = findViewById(R.id.tv_descrip);
        nameText = findViewById(R.id.tv_name);
        titleText = findViewById(R.id.tv_title);
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_make_video).setOnClickListener(this);
        findViewById(R.id.exoplayer).setOnClickListener(this);
        findViewById(R.id.v_click).setOnClickListener(this);
    }

    @Override
    public void setupData() {
        themes = ThemeManager.loadThemes(this);
        // Reads the template under the same extra key that onDownloadDone and onSelectionDone
        // write it back under.
        template = getIntent().getExtras().getParcelable("com.dallavan.KEY_PUT_TEMPLATE");
        File file = new File(template.getPathFile());
        // The theme lookup and button relabelling happen only when the file is missing; when it
        // exists, the button keeps its layout text and leads to the gallery.
        if (!file.exists()) {
            // Match is exact string equality on the path, and the first matching theme wins.
            for (ThemeModel item : themes) {
                if (item.getPathFile().equals(template.getPathFile())) {
                    currentTheme = item;
                    break;
                }
            }
            if (currentTheme != null && currentTheme.isRewardAds()) {
                makeVideoText.setText(getString(R.string.watch_ads));
            } else {
                makeVideoText.setText(getString(R.string.download));
            }
        }
        descripText.setText(template.getContent());
        nameText.setText(template.getTitle());
        titleText.setText(template.getTitle());

        setForceMax(false);
        // Only spaces are escaped before parsing, so "my clip.mp4" becomes "my%20clip.mp4"; other
        // characters pass through unchanged.
        MediaSource dataSourceFactory = PlayerManager
                .buildMediaSource(this, Uri.parse(template.getUrlVideoPreview().replaceAll(" ", "%20")));
        player = PlayerManager.getInstance().createPlayer(PLAYER_ID_TEMPLATE, this, playerView, 0,
                false, 0, dataSourceFactory);
        PlayerListener listener = new PlayerListener(player) {

            @Override
            public void onPlayerError(PlaybackException error) {
                // Without a connection the user only gets a toast and stays on the screen; with
                // one, the error is treated as an unsupported preview and the screen is left
                // through onBackPressed.
                if (!MediaShareUtil.isConnected(TemplateMakeActivity.this)) {
                    GlobalToast.showResText(TemplateMakeActivity.this, R.string.not_connect_network);
                } else {
                    GlobalToast.showResText(TemplateMakeActivity.this, R.string.no_supported);
                    onBackPressed();
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The first ready state removes the loading and placeholder views. If the user has
                // already pressed make-video or the activity is paused, the preview is held with
                // the play icon showing.
                if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
                    findViewById(R.id.view_loading).setVisibility(View.GONE);
                    findViewById(R.id.iv_default).setVisibility(View.GONE);
                    if (isProcessing){
                        player.setPlayWhenReady(false);
                        playIcon.setImageResource(R.drawable.ic_play_2);
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        player.addListener(listener);
        PlayerManager.getInstance().setPlaybackParams(PLAYER_ID_TEMPLATE, 1f, 1f);
        player.setPlayWhenReady(true);
        player.setRepeatMode(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL);
        DialogUtils.prepare(this);
        // The banner is loaded only for users who have not purchased; the purchase event hides it
        // later.
        if (!MyApplication.isPurchased) {
            showBannerAd();
        }
    }

    /**
     * Visibility follows MyApplication.isPurchased at the moment of the call.
     */
    public final void updateBannerAds() {
        if (MyApplication.isPurchased) {
            findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fl_banner_ads).setVisibility(View.VISIBLE);
        }
    }

    private void handleResult(ActivityResult result) {
        // Only RESULT_OK from VideoMakeActivity closes this screen too, with the close animation;
        // any other result leaves the preview open.
        if (Objects.requireNonNull(result).getResultCode() == RESULT_OK) {
            finish();
            overridePendingTransition(R.anim.ac_close_enter, R.anim.ac_close_exit);
        }
    }

    @Override
    public void onBackPressed() {
        // When GalleryFragment occupies container_home, it consumes back, and isProcessing is
        // cleared so the next ready state no longer pauses the preview.
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.container_home);
        if (fragmentById instanceof GalleryFragment) {
            isProcessing = false;
            ((GalleryFragment) fragmentById).onBackClicked();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickGuard.isDoubleClick()) return;
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_make_video) {
            // Set before anything else so a ready state arriving during the gallery or download
            // step keeps the preview paused.
            isProcessing = true;
            if (player != null && player.isPlaying()) {
                player.setPlayWhenReady(false);
                playIcon.setImageResource(R.drawable.ic_play_2);
                playIcon.setVisibility(View.VISIBLE);
            }
            File file = new File(template.getPathFile());
            // An existing file goes straight to media selection, followed by an interstitial if
            // MyApplication allows one.
            if (file.exists()) {
                GalleryFragment galleryFragment = GalleryFragment.newInstanceForTemplate(4, template, this);
                replaceFragmentWithAnimation(galleryFragment, R.id.container_home);
                MyApplication.showAdIfAllowed(this);
            } else {
                // The network check applies only to the download path; the gallery path works
                // offline.
                if (!MediaShareUtil.isConnected(this)) {
                    GlobalToast.showText(this, getString(R.string.not_connect_network));
                    return;
                }
                // A theme without the reward flag downloads at once; a flagged one first shows the
                // non-cancelable reward dialog, whose callbacks are onWatchAds, onBuyVip and
                // onCancel.
                if (currentTheme != null && !currentTheme.isRewardAds()) {
                    startDownload(currentTheme);
                } else if (currentTheme != null && currentTheme.isRewardAds()) {
                    RewardAdsDialog rewardAdsDialog = RewardAdsDialog.newInstance(currentTheme);
                    rewardAdsDialog.setRewardListener(this);
                    rewardAdsDialog.setCancelable(false);
                    rewardAdsDialog.show(getSupportFragmentManager(), RewardAdsDialog.class.getSimpleName());
                }
            }
        } else if (view.getId() == R.id.v_click) {
            // The icon is driven by the same value handed to setPlayWhenReady, the negation of isPlaying().
            boolean playing = !player.isPlaying();
            // Example: if the preview is playing, playing becomes false, playback is paused and
            // the play icon stays visible.
            if (playing) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(false);
            }
            runOnUiThread(() -> updatePlayIcon(playing));
        }
    }

    /**
     * A pause icon is shown and then hidden 1000 ms later; a play icon cancels any pending hide so
     * it stays on screen while paused.
     */
    private void updatePlayIcon(boolean playing) {
        playIcon.setImageResource(playing ? R.drawable.ic_pause_2 : R.drawable.ic_play_2);
        playIcon.setVisibility(View.VISIBLE);
        if (!playing) {
            playIcon.removeCallbacks(hidePlayIconTask);
        } else {
            playIcon.postDelayed(hidePlayIconTask, 1000);
        }
    }

    /**
     * One shared Runnable instance, so removeCallbacks can match the one passed to postDelayed.
     */
    public Runnable hidePlayIconTask = this::hidePlayIcon;

    private void hidePlayIcon() {
        playIcon.setVisibility(View.GONE);
    }

    public final void startDownload(ThemeModel themeModelDl) {
        // Nothing new opens while the last dialog's isAdded() is true.
        if (downloadFragment != null && downloadFragment.isAdded()) {
            return;
        }
        // A fresh dialog is made for each download; with this activity as its listener,
        // onDownloadError or onDownloadDone report back here.
        downloadFragment = DownloadProgressDialog
                .newInstance(themeModelDl);
        downloadFragment.setDownloadListener(this);
        downloadFragment.show(getSupportFragmentManager(), VideoInfoDialog.class.getSimpleName());
        // Each opened download logs an analytics event keyed by the template's name.
        Bundle bundle = new Bundle();
        bundle.putString("template_name", template.getMovName());
        Analytics.logEvent("template_download_clicked", bundle);
    }


    @Override
    public void onDownloadError(BaseModel themeModel, boolean isDownloadCancel) {
        isProcessing = false;
        runOnUiThread(() -> showDownloadToast(isDownloadCancel));
        Bundle bundle = new Bundle();
        bundle.putString("template_name", template.getMovName());
        Analytics.logEvent("template_download_error", bundle);
    }

    @Override
    public void onDownloadDone(BaseModel themeModel) {
        isProcessing = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeVideoText.setText(getString(R.string.make_video));
            }
        });
        // The launching activity, if it asked for a result, receives the template with RESULT_OK
        // even if the user backs out without making a video.
        Intent intent = new Intent();
        intent.putExtra("com.dallavan.KEY_PUT_TEMPLATE", template);
        setResult(RESULT_OK, intent);

        Bundle bundle = new Bundle();
        bundle.putString("template_name", template.getMovName());
        Analytics.logEvent("template_download_completed", bundle);
    }

    private void showDownloadToast(boolean cancelled) {
        if (cancelled) {
            GlobalToast.showText(this, getString(R.string.download_cancel));
        } else {
            GlobalToast.showText(this, getString(R.string.download_failed));
        }
    }

    @Override
    public void onCancel() {
        if (currentTheme != null)
            currentTheme.setRewardAds(true);
        isProcessing = false;
    }

    @Override
    public void onBuyVip() {
        DialogUtils.showVipDialog(this);
    }

    @Override
    public void onWatchAds() {
        // Cleared first so a reward from an earlier ad cannot start a download; a false return
        // means no ad could be shown and is handled as a cancel.
        pendingAdDownload = false;
        boolean loaded = AdManager.getInstance().showRewardedAd(this, this);
        if (!loaded) {
            GlobalToast.showText(this, getString(R.string.ads_load_fail));
            onCancel();
        }
    }

    /**
     * Set by onRewardEarned and read then reset in onAdClosed, so the download starts only after
     * the rewarded ad is dismissed.
     */
    public boolean pendingAdDownload = false;

    @Override
    public void onRewardEarned() {
        pendingAdDownload = true;
    }

    @Override
    public void onSelectionDone(List<GalleryModel> galleryModelList) {
        Intent intent = new Intent(this, VideoMakeActivity.class);
        intent.putExtra("com.dallavan.KEY_PUT_TEMPLATE", template);
        intent.putExtra("com.dallavan.KEY_PUT_TYPE_EX", TYPE_DEFAULT);
        intent.putParcelableArrayListExtra("com.dallavan.KEY_PUT_GALLERYS", (ArrayList<GalleryModel>) galleryModelList);
        // Launched through resultLauncher so that handleResult can close this screen when the
        // maker returns RESULT_OK.
        resultLauncher.launch(intent);
        overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus throws when the same
        // subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is paused only if it is playing and its playback state is not 2;
        // isProcessing is then set so a later ready state does not resume it.
        if (player != null && player.isPlaying()) {
            if (player.getPlaybackState() != 2) {
                player.setPlayWhenReady(false);
                playIcon.setImageResource(R.drawable.ic_play_2);
                playIcon.setVisibility(View.VISIBLE);
            }
        }
        isProcessing = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag does not restart playback; the user resumes it through the tap area.
        isProcessing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        releasePlayer();
    }

    public final void releasePlayer() {
        // The player is stopped before it is released by id, and then the manager's clearAll runs.
        PlayerManager.getInstance().stop(PLAYER_ID_TEMPLATE);
        PlayerManager.getInstance().release(PLAYER_ID_TEMPLATE);
        PlayerManager.getInstance().clearAll();
    }

    @Override
    public void onAdImpression(Object ad) {
    }

    @Override
    public void onAdLoaded(Object ad) {
    }

    @Override
    public void onAdFailedToShow(String errorMessage) {
        GlobalToast.showText(this, getString(R.string.ads_load_fail));
        onCancel();
    }


    @Override
    public void onAdClosed(Object ad) {
        // A reward clears the gate on the in-memory theme and starts the download; closing without
        // a reward is treated as a cancel. The flag is reset either way.
        if (pendingAdDownload && currentTheme != null) {
            currentTheme.setRewardAds(false);
            makeVideoText.setText(getString(R.string.download));
            startDownload(currentTheme);
        } else {
            onCancel();
        }
        pendingAdDownload = false;
    }

    @Override
    public void onAdFailedToLoad(Object ad, int errorCode) {
    }

    /**
     * Loads an adaptive-size banner into fl_banner_ads using the banner unit id from resources.
     */
    public final void showBannerAd() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(this);
        builder.container = findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(this);
        new BannerAd(builder).load();
    }

    /**
     * Delivered on the main thread, so views can be changed directly. Any message other than
     * "in_app_purchased" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        switch (message) {
            case "in_app_purchased":
                Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.container_home);
                if (fragmentById instanceof GalleryFragment) {
                    ((GalleryFragment) fragmentById).hideBannerAd();
                }
                // currentTheme is non-null only when the file was missing, so the label changes
                // only on screens that still need a download.
                if (currentTheme != null) {
                    currentTheme.setRewardAds(false);
                    makeVideoText.setText(R.string.download);
                }
                findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
                break;
        }
    }
}
