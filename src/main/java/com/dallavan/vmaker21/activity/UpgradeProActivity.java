/*
 * Presents the VIP upgrade offer, sells it through BillingManager, and switches the screen to the
 * purchased state once the purchase completes. setupData fills the sale percentage, prices and a
 * countdown from AppConfig and BillingManager, registers as the purchase listener, then chooses a
 * layout by AppConfig.getUpgradeType(). Type 1 uses this activity's own views and a looping,
 * muted-able asset video; other types host a fragment in upgrade_pro_container. On purchase,
 * MyApplication.isPurchased is set, "in_app_purchased" is posted on EventBus for screens such as
 * TemplateMakeActivity, ads are disabled and updateVipUi redraws. A Handler-driven countdown ticks
 * once per interval until release stops it in onDestroy.
 */
package com.dallavan.vmaker21.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.base.BaseActivity;
import com.dallavan.vmaker21.exoplayer.ExoPlayerView;
import com.bstech.slideshow.videomaker.R;

import app.ads2.AdManager;
import app.util.BillingManager;
import app.ads.AdCache;
import app.fragment.PremiumUpgradeFragment;
import app.fragment.UpgradePlanFragment;
import player.PlayerListener;
import player.PlayerManager;
import app.analytics.Analytics;
import config.AppConfig;
import app.media2.GlobalToast;
import app.media2.MediaShareUtil;
import app.media2.TimeFormatter;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import com.google.android.exoplayer2.PlaybackException;

public class UpgradeProActivity extends BaseActivity implements View.OnClickListener, BillingManager.IapListener {

    public static final int REQUEST_CODE_IAP = 1320;
    public static final int PLAYER_ID_VIP = 4099;
    /**
     * Compared with AppConfig.getUpgradeType(); only ONE and TWO have cases, so THREE and any
     * other value reach the default PremiumUpgradeFragment.
     */
    public static final int VIP_STATE_ONE = 1;
    public static final int VIP_STATE_TWO = 2;
    public static final int VIP_STATE_THREE = 3;
    public static final String FRAGMENT_TAG = PremiumUpgradeFragment.class.getSimpleName();

    public ExoPlayerView playerView;
    public com.google.android.exoplayer2.ExoPlayer player;
    public TextView clearIapTestText;
    public ImageView volumeButton;
    public TextView accessAdvanceText;
    public TextView saleText;
    public TextView priceText;
    public TextView oldPriceText;
    public TextView countDownText;
    public TextView unlockText;
    public TextView vmakerVipText;
    public ImageView bannerImage;
    public ImageView noAdsImage;
    public ImageView themeImage;
    public ImageView fullHdImage;
    public Handler countDownHandler;
    public Runnable countDownTask;
    public SkuDetails vipSku;
    /**
     * Milliseconds between ticks, and also the amount subtracted from remainingMillis on each
     * tick.
     */
    public long countDownInterval = 1000;
    /**
     * Sale end time minus the current time, in milliseconds; each tick lowers it by
     * countDownInterval.
     */
    public long remainingMillis = 0;
    public boolean isSoundOn = true;
    public boolean isDataLoaded = false;
    /**
     * Ensures the banner fade runs at most once, even though a looping video can reach the ready
     * state again.
     */
    public boolean bannerFaded = false;
    /**
     * Read by the player listener so that a ready state reached while paused does not start
     * playback.
     */
    public boolean inBackground = false;
    public final String VIP_VIDEO_URL = "file:///android_asset/vip_member.mp4";

    @Override
    public int getLayoutId() {
        return R.layout.activity_upgrade_pro;
    }

    /**
     * The task re-posts itself, so the single post in setupData keeps it running until release
     * removes it. Example: with 90,000 ms left, a tick leaves 89,000 and shows 89 seconds in
     * hours-minutes-seconds form.
     */
    private void tickCountDown() {
        remainingMillis -= countDownInterval;
        countDownHandler.postDelayed(countDownTask, countDownInterval);
        countDownText.setText(TimeFormatter.formatHoursMinutesSeconds(remainingMillis / 1000L));
    }

    @Override
    public void setupViews() {
        saleText = findViewById(R.id.tv_sale);
        priceText = findViewById(R.id.tv_price);
        countDownText = findViewById(R.id.tv_count_down);
        oldPriceText = findViewById(R.id.tv_price_df);
        playerView = findViewById(R.id.exoplayer);
        bannerImage = findViewById(R.id.iv_banner);
        fullHdImage = findViewById(R.id.iv_full_hd);
        themeImage = findViewById(R.id.iv_theme);
        noAdsImage = findViewById(R.id.iv_no_ads);
        accessAdvanceText = findViewById(R.id.tv_access_advance);
        unlockText = findViewById(R.id.tv_unlock);
        vmakerVipText = findViewById(R.id.tv_vmaker_vip);
        volumeButton = findViewById(R.id.iv_volume);
        clearIapTestText = findViewById(R.id.tv_clear_iap_test);
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_payment).setOnClickListener(this);
        findViewById(R.id.iv_volume).setOnClickListener(this);
    }

    @Override
    public void setupData() {
        clearIapTestText.setVisibility(View.GONE);
        countDownHandler = new Handler();
        // Stored as one Runnable so release can remove exactly the instance that was posted.
        countDownTask = this::tickCountDown;

        String vmakerVip = getString(com.wang.avi.R.string.app_name) + " VIP";
        vmakerVipText.setText(vmakerVip);

        long endTime = AppConfig.getSaleEndTime();
        // A zero end time means no deadline is configured.
        if (endTime == 0) {
            countDownText.setVisibility(View.INVISIBLE);
        }

        long salePercentage = AppConfig.getSalePercent();
        // With no sale, the badge, old price and countdown are hidden; otherwise a percentage of
        // 30 is shown as "-30%".
        if (salePercentage == 0) {
            saleText.setVisibility(View.GONE);
            oldPriceText.setVisibility(View.GONE);
            countDownText.setVisibility(View.GONE);
        } else {
            saleText.setVisibility(View.INVISIBLE);
            saleText.setText("-" + salePercentage + "%");
        }

        // Example: an end time 3,600,000 ms after now gives an initial text of 3600 seconds in
        // minutes-seconds form.
        remainingMillis = endTime - System.currentTimeMillis();
        // Whatever the earlier branches chose, this line leaves countDownText INVISIBLE, and the
        // tick loop starts in every case.
        countDownText.setVisibility(View.INVISIBLE);
        countDownHandler.postDelayed(countDownTask, countDownInterval);
        countDownText.setText(TimeFormatter.formatMinutesSeconds(remainingMillis / 1000L));

        isDataLoaded = true;
        // A null result leaves the layout's price text unchanged, and the payment button then
        // passes null to launchSkuPurchase.
        vipSku = BillingManager.getInstance().findSkuDetails("com.iap.vip_member");

        if (vipSku != null) {
            String price = vipSku.getPrice();
            priceText.setText(price);

            priceText.setTextColor(getResources().getColor(R.color.yellow_F16));
        }

        // Set the old price
        SkuDetails oldPriceSku = BillingManager.getInstance().findSkuDetails("com.iap.vip_member.old_price");
        if (oldPriceSku != null) {
            oldPriceText.setText(oldPriceSku.getPrice());
        }

        // Registers this activity so that onVipPurchased is called back here.
        BillingManager.getInstance().setIapListener(this);
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        switch ((int) AppConfig.getUpgradeType()) {
            case VIP_STATE_ONE:
                if (MyApplication.isPurchased) {
                    updateVipUi(true);
                } else {
                    // The asset video starts 500 ms after setup, and only for users who have not
                    // purchased; purchased users get the VIP state at once.
                    new Handler().postDelayed(() -> {
                        playVipVideo();
                    }, 500);
                }
                break;

            case VIP_STATE_TWO:
                replaceFragment(UpgradePlanFragment.newInstance(), R.id.upgrade_pro_container);
                break;
            default:
                replaceFragment(PremiumUpgradeFragment.newInstance(), R.id.upgrade_pro_container);
                break;
        }

    }

    @Override
    public void onVipPurchased() {
        MyApplication.isPurchased = true;
        updateVipUi(true);
        EventBus.getDefault().post("in_app_purchased");
        setResult(RESULT_OK, new Intent());
        Analytics.logEvent("vmaker_purchased");
        AdManager.disableAds(this);
        AdCache.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        // While PremiumUpgradeFragment reports a pending skip, back is swallowed; otherwise the
        // activity finishes directly instead of going through the default back handling.
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.upgrade_pro_container);
        if (fragmentById instanceof PremiumUpgradeFragment) {
            if (((PremiumUpgradeFragment) fragmentById).isSkipPending()) {
                return;
            }
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_payment) {
            BillingManager.getInstance().launchSkuPurchase(this, vipSku);
        } else if (id == R.id.iv_volume) {
            // Toggles between volume 0.5 and silence; the icon follows the new state even before a
            // player exists.
            isSoundOn = !isSoundOn;
            volumeButton.setImageResource(isSoundOn ? R.drawable.ic_volume_on : R.drawable.ic_volume_off);
            if (player != null) {
                player.setVolume(isSoundOn ? 0.5f : 0f);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused only when playing and in a state other than 2; inBackground is still
        // set so the listener holds a ready state reached in the background.
        if (player != null && player.isPlaying()) {
            if (player.getPlaybackState() != 2) {
                player.setPlayWhenReady(false);
            }
        }
        inBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        // Playback resumes on return unless the player is in state 2; the player is null until the
        // delayed playVipVideo call has run.
        if (player != null && !player.isPlaying()) {
            if (player.getPlaybackState() != 2) {
                player.setPlayWhenReady(true);
            }
        }
    }

    public final void release() {
        // Both references are nulled, so a second call does nothing.
        if (countDownHandler != null && countDownTask != null) {
            countDownHandler.removeCallbacks(countDownTask);
            countDownHandler = null;
            countDownTask = null;
        }
    }

    public final void fadeOutBanner() {
        if (bannerFaded) return;

        // Fades the banner from opaque to transparent over 800 ms after a 200 ms delay, and
        // fillAfter keeps it transparent when the fade ends.
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(800);
        alphaAnim.setStartOffset(200);
        alphaAnim.setFillAfter(true);

        bannerImage.startAnimation(alphaAnim);
        bannerFaded = true;
    }

    public final void playVipVideo() {
        MediaSource dataSourceFactory = PlayerManager.buildMediaSource(this, Uri.parse(VIP_VIDEO_URL.replaceAll(" ", "%20")));

        player = PlayerManager.getInstance().createPlayer(
                PLAYER_ID_VIP,
                this,
                playerView,
                0,
                false,
                0,
                dataSourceFactory
        );

        PlayerListener listener = new PlayerListener(player) {
            @Override
            public void onPlayerError(PlaybackException error) {
                if (!MediaShareUtil.isConnected(UpgradeProActivity.this)) {
                    GlobalToast.showResText(UpgradeProActivity.this, R.string.not_connect_network);
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The banner over the video fades once the video is ready to show, and a ready
                // state reached while in the background is paused.
                if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
                    if (inBackground) {
                        player.setPlayWhenReady(false);
                    }
                    fadeOutBanner();
                }
            }
        };

        player.addListener(listener);
        PlayerManager.getInstance().setPlaybackParams(PLAYER_ID_VIP, 1f, 1f);
        player.setPlayWhenReady(true);
        player.setRepeatMode(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL);
        // The starting volume matches the value the volume toggle uses for sound on.
        player.setVolume(0.5f);
    }

    public final void releasePlayer() {
        // The check on player is there because player is only assigned in playVipVideo, so layouts
        // that host a fragment never create one.
        if (player != null) {
            PlayerManager.getInstance().stop(PLAYER_ID_VIP);
            PlayerManager.getInstance().release(PLAYER_ID_VIP);
            PlayerManager.getInstance().clearAll();
        }
    }

    public final void updateVipUi(boolean isPurchased) {
        Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.upgrade_pro_container);
        // When PremiumUpgradeFragment is hosted, it draws the purchase state itself; this
        // activity's own views are used only otherwise.
        if (fragmentById instanceof PremiumUpgradeFragment) {
            ((PremiumUpgradeFragment) fragmentById).updatePurchasedState(isPurchased);

        } else {
            // On purchase, the feature icons and text switch to the owned versions, the video is
            // released, and clearAnimation undoes the faded banner so it shows again.
            if (isPurchased) {
                fullHdImage.setImageResource(R.drawable.iv_export_2);
                noAdsImage.setImageResource(R.drawable.iv_no_ads_2);
                themeImage.setImageResource(R.drawable.iv_all_theme_2);
                String advancedAccess = getString(R.string.access_to_advanced_features) + " & " + getString(R.string.premium);
                accessAdvanceText.setText(advancedAccess);
                releasePlayer();
                bannerImage.clearAnimation();
            }

            // Purchase controls and owned-state badges are complementary: each view here is
            // VISIBLE in one state and GONE in the other.
            findViewById(R.id.tv_payment).setVisibility(isPurchased ? View.GONE : View.VISIBLE);
            findViewById(R.id.menu_price).setVisibility(isPurchased ? View.GONE : View.VISIBLE);
            findViewById(R.id.tv_sale).setVisibility(isPurchased ? View.GONE : View.VISIBLE);
            findViewById(R.id.tv_content).setVisibility(isPurchased ? View.GONE : View.VISIBLE);
            findViewById(R.id.iv_vip2).setVisibility(isPurchased ? View.VISIBLE : View.GONE);
            findViewById(R.id.ic_king).setVisibility(isPurchased ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_you_already).setVisibility(isPurchased ? View.VISIBLE : View.GONE);
            unlockText.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
            vmakerVipText.setVisibility(isPurchased ? View.VISIBLE : View.GONE);
            accessAdvanceText.setVisibility(isPurchased ? View.VISIBLE : View.GONE);

        }
    }
}
