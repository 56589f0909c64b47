/*
 * Runs a video preview editor. It turns the photos passed in the launch intent into scene and
 * media models, serializes them to JSON for a native muxer that renders into a GL surface, and
 * plays a separate audio track next to it. The muxer reports back through callbacks such as
 * onDataBufferReady, onPreviewProgressReport and onInitDataBuffer, which keep the play icon, seek
 * bar, scene list, effect and sticker timelines and audio position in step. Menu pages in a
 * ViewPager2 are found by tag and call the public methods to change music, backgrounds, frames,
 * effects and stickers. setupData must run first, since it creates the muxer, audio player,
 * pending-time list and most atomic flags.
 */
package com.dallavan.vmaker21.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bs.tech.hsticker2.BaseSticker;
import com.bs.tech.hsticker2.StickerView;
import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.base.BaseActivity;
import com.dallavan.vmaker21.custom.view.collage.view.CollageView;
import com.dallavan.vmaker21.custom.view.timelineview.BaseInfo;
import com.dallavan.vmaker21.custom.view.timelineview.EffectInfo;
import com.dallavan.vmaker21.custom.view.timelineview.StickerInfo;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.fragment.text.TextToolFragment;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.FrameModel;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.GridModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.dallavan.vmaker21.model.StickerModel;
import com.bstech.slideshow.videomaker.R;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.google.gson.Gson;

import adapters.PreviewMenuAdapter;
import adapters.PreviewPagerAdapter;
import app.audio.AudioPlayer;
import app.dialog.ExitEditVideoDialog;
import app.dialog.QualityDialog;
import app.videodb.VideoEntity;
import app.fragment.AddEffectFragment;
import app.fragment.AddStickerFragment;
import app.fragment.BackgroundFragment;
import app.fragment.EffectFragment;
import app.fragment.GalleryFragment;
import app.fragment.EditorFragment;
import app.fragment.MusicCutFragment2;
import app.fragment.SceneFragment;
import app.fragment.StickerAnimationFragment;
import app.fragment.StickerFragment;
import app.fragment.ThemeFragment;
import app.fragment.ThemeFragment2;
import textinput.InputTextFragment;
import app.analytics.Analytics;
import config.AppConfig;
import app.media2.AppConstants;
import app.media2.BackgroundHelper;
import utils.CacheCleaner;
import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.LayoutJson;
import app.media2.MediaShareUtil;
import app.media2.PausableHandler;
import app.media2.PrefsHelper;
import utils.RevealAnimationHelper;
import app.media2.SceneLayouts;
import app.media2.ScenePreviewGenerator;
import app.media2.StorageUtils;
import app.media2.ThemeManager;
import app.media2.TimeFormatter;

import dw.nativemedia.DWGLSurfaceView;
import dw.nativemedia.DWNativeMediaMuxer;
import dw.nativemedia.util.FastBlurFilter;
import dw.nativemedia.util.StickerSingleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

/**
 * Implements the callbacks of the quality dialog, the native muxer (buffer, progress, export and
 * sticker callbacks), the scene thumbnail generator, the audio MediaPlayer, the export fragment,
 * the scene fragment, the exit dialog and the menu tab adapter, so those components all report
 * straight into this activity.
 */
public class PreviewActivity extends BaseActivity
        implements View.OnClickListener,
        QualityDialog.QualityListener,
        DWNativeMediaMuxer.IDWNativeCallback,
        ScenePreviewGenerator.PreviewListener,
        MediaPlayer.OnPreparedListener,
        ExportFragment.ExportCallback,
        SceneFragment.SceneEditListener,
        ExitEditVideoDialog.ExitEditVideoListener,
        PreviewMenuAdapter.PreviewMenuListener,
        DWNativeMediaMuxer.IDWNativeStickerCallback {

    /**
     * Values of gridType: TYPE_GRID when the intent carries a GridModel, TYPE_HOME otherwise;
     * logPreviewOpened reports any other value as a template preview.
     */
    public static final int TYPE_GRID = 1;
    public static final int TYPE_HOME = 0;
    /**
     * Filled from ThemeManager in setupData and handed to the tab adapter; being static, it is
     * shared by every instance of this activity.
     */
    public static List<Integer> previewMenuIds;
    public static final String UPDATE_THEME_REWARDS = "update_theme_rewards";

    /**
     * Set only in grid mode to cellCount * (50 / cellCount) with integer division, so a 3-cell
     * grid gives 3 * 16 = 48; in home mode it stays 0.
     */
    public int photoCapacity = 0;
    public List<GalleryModel> photos;
    public DWGLSurfaceView glSurfaceView;
    public DWNativeMediaMuxer muxer;
    public List<SceneMode> scenes;
    public List<MediaModel> mediaModels = new ArrayList<>();
    public long totalDuration = 0;

    /**
     * Window and image definitions sent to the muxer; setupData picks setupInitialData when both
     * are still empty, and updateScenes and exportVideo overwrite them.
     */
    public String windowDefJson = "";
    public String imageDefJson = "";
    public String stickerDefJson = "";
    public String backgroundDefJson = "";
    public DWGLSurfaceView.DWRenderer renderer = null;
    /**
     * Timestamps in µs at which playback should stop; guarded by synchronizing on the list itself
     * because onPreviewProgressReport reads it from the muxer callback while the UI adds and
     * clears entries.
     */
    public List<Long> pendingTimes;
    public int gridType;

    /**
     * Together these decide who starts playback: bufferPending turns false at the first
     * onDataBufferReady, initializing turns false when thumbnails finish; whichever of the two
     * happens second shows the right icon and resumes.
     */
    public boolean bufferPending = true;
    public boolean initializing = false;

    public String tag = "PreviewActivity";

    public View loadingView;
    public View loadingOverlay;
    public TextView processTimeText;
    public TextView durationText;
    public ImageView playImage;
    public SeekBar progressBar;

    public String audioDefJson = "";
    public String movieDefJson = "";
    public String frameDefJson = "";

    /**
     * sceneChanging is raised by seekToScene and cleared by onPlaybackProgress, paused mirrors the
     * activity being in the background, and exportInProgress makes onBackPressed return early once
     * exportVideo sets it.
     */
    public AtomicBoolean sceneChanging;
    public AtomicBoolean paused;
    public AtomicBoolean exportInProgress;

    /**
     * Gets this activity in onResume and null in onDestroy; it queues messages while paused, so
     * posted work runs only while the activity is attached.
     */
    public PreviewHandler previewHandler = new PreviewHandler();
    // Music state
    public MusicModel musicModel;
    /**
     * False while a newly loaded track prepares and true after onPrepared; onDataBufferReady and
     * onPlayAndPauseMediaPlayer start or stop audio only once it is true.
     */
    public AtomicBoolean playerPrepared;
    public PreviewMenuAdapter tabAdapter;
    public RecyclerView tabRecycler;
    public ViewPager2 viewPager;
    public GravitySnapHelper snapHelper;
    public PreviewPagerAdapter pagerAdapter;
    public CollageView collageView;
    public ImageFilterView framePreview;
    public ImageFilterView backgroundImage;
    public SeekBar blurSeekBar;
    public TextView blurLevelText;
    public StickerView stickerView;
    public AudioPlayer audioPlayer;
    public BackgroundModel backgroundModel;
    /**
     * sourceBitmap is the full background, scaledBitmap a thumbnail of it from BackgroundHelper,
     * and blurredBitmap the current blur of one of them, recycled and rebuilt on every blur
     * change.
     */
    public Bitmap scaledBitmap;
    public Bitmap sourceBitmap;
    public Bitmap blurredBitmap;
    /**
     * Blur radius on a 0..25 scale, derived from the blur seek bar in steps of 10 percent.
     */
    public int blurRadius;
    public List<BaseInfo> effects;
    public List<BaseInfo> stickerInfos;
    public GridModel gridModel;
    public List<StickerModel> stickerModels;
    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started; results go to onSceneEditResult.
     */
    public final ActivityResultLauncher<Intent> editSceneLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onSceneEditResult(result));

    public boolean seeking = false;
    public View lockMusicCutView;
    /**
     * Opens the upgrade screen from onQuality1080Vip; its result reloads the theme and frame pages
     * in onThemeEditResult.
     */
    public final ActivityResultLauncher<Intent> upgradeLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> onThemeEditResult(result)
            );

    public int lastSceneIndex = 0;
    /**
     * Scene index last reported by the muxer, -1 until the first progress report; onScenesEdit
     * uses it to choose which scene the edit screen opens on.
     */
    public int currentSceneIndex = -1;
    /**
     * DEFAULT_BLUR replaces a model blur of -1; MIN_BLUR splits blurring between the full source
     * bitmap (radius 0) and the scaled thumbnail (radius 1 and up).
     */
    public final int DEFAULT_BLUR = 8;
    public final int MIN_BLUR = 1;

    /**
     * Runs on the io scheduler from applyBackground's FINISH branch; it returns true unless the
     * save throws, in which case the observer's onError restores the previous background.
     */
    private Boolean saveBlurredBitmap(String path) throws Exception {
        BackgroundHelper.saveBitmapAsJpeg(blurredBitmap, path);
        return true;
    }

    /**
     * Runs on the io scheduler before an export. It returns true, letting the export go ahead,
     * when the background page or its bitmap is missing or recycled; otherwise it writes the
     * bitmap to a cache file named from the current time to the second and points backgroundModel
     * at that file as an image background before the write finishes. The loading view is posted to
     * the UI thread because this runs off it.
     */
    private Boolean saveCurrentBackground() throws Exception {
        Fragment fragment = getFragmentAt(PreviewPagerAdapter.BG_MENU);
        if (!(fragment instanceof BackgroundFragment)) return true;

        Bitmap bitmap = ((BackgroundFragment) fragment).getCurrentBitmap();
        if (bitmap == null || bitmap.isRecycled()) return true;

        runOnUiThread(() -> setLoadingVisible(true));

        DateFormat dateFormat = new SimpleDateFormat("yyMMdd_hhmmss", Locale.US);
        String fileName = "VideoMaker_" +
                dateFormat.format(new Date(System.currentTimeMillis())) + "_tempDw" + ".png";

        String path = StorageUtils.getExportCacheFile(fileName, this.getApplicationContext());

        backgroundModel = new BackgroundModel(
                BackgroundModel.BackgroundType.BG_IMAGE.value,
                path
        );

        return BackgroundHelper.saveBitmapAsJpeg(bitmap, path);
    }

    /**
     * Copies each entry listed under the given asset folder to external storage; an empty folder
     * copies nothing and still returns true, while an IOException from listing or copying returns
     * false.
     */
    private Boolean copyStickerAssets(String stickerAssetsFolderName) throws Exception {
        try {
            AssetManager assets = this.getAssets();
            String[] fileNames = assets.list(stickerAssetsFolderName);
            if (fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    StorageUtils.copyAssetsFolderToExternal(this, stickerAssetsFolderName + File.separator + fileNames[i]);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Handles the scene edit screen's result. On RESULT_OK the edited scene replaces the one at
     * its own index, then every media item is renumbered across all scenes: image index runs
     * globally and scene index per scene, so scenes holding 2 and 3 items get image indexes 0..4
     * and scene indexes 0,0,1,1,1. A transition extra other than -1 is applied to every item, and
     * the muxer receives both lists as JSON.
     */
    private void onSceneEditResult(ActivityResult e) {
        Intent intent = e.getData();
        SceneMode sceneMode = null;
        if (intent != null) {
            sceneMode = intent.getParcelableExtra("com.dallavan.KEY_PUT_SCENE_MODE");
        }
        if (e.getResultCode() == Activity.RESULT_OK) {
            mediaModels.clear();
            scenes.set(sceneMode.getSceneIndex(), sceneMode);
            long tempDuration = 0;
            int groupPosition = 0;
            int imagePosition = 0;

            // transition chosen for all scenes, -1 if none
            int transitionIndexAll = e.getData().getIntExtra("com.dallavan.KEY_PUT_TRANSITION_INDEX_ALL_SCENES", -1);

            for (SceneMode scene : scenes) {
                tempDuration += scene.getDuration();
                for (MediaModel mediaModel : scene.getMediaModels()) {
                    mediaModel.setImgIndx(imagePosition++);
                    mediaModel.setSceneIndex(groupPosition);
                    if (transitionIndexAll != -1) mediaModel.setTransitionIndx(transitionIndexAll);

                    mediaModels.add(mediaModel);
                }
                groupPosition++;
            }

            String newScenesJson = new Gson().toJson(scenes);
            String newImagesJson = new Gson().toJson(mediaModels);
            muxer.applyEditScene(sceneMode.getSceneIndex(),
                    newScenesJson, newImagesJson);

            // The seek bar is rescaled only when the summed scene length changed, so it keeps
            // showing the current preview time as a percent of the new total.
            if (totalDuration != tempDuration) {
                setDuration(tempDuration);
                progressBar.setProgress((int) (muxer.getCurrentTimeStampPreview() / totalDuration * 100));
            }

            Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
            if (fragment instanceof SceneFragment) {
                ((SceneFragment) fragment).updateScene(scenes.get(sceneMode.getSceneIndex()), sceneMode.getSceneIndex());
            }
        }
    }

    /**
     * Reloads the theme page and refreshes the frame page so both show the state after the upgrade
     * screen closes with RESULT_OK.
     */
    private void onThemeEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Fragment fragment = getFragmentAt(PreviewPagerAdapter.THEME_MENU);
            if (fragment instanceof ThemeFragment2)
                ((ThemeFragment2) fragment).reloadThemes();

            Fragment fragment2 = getFragmentAt(PreviewPagerAdapter.FRAME_MENU);
            if (fragment2 instanceof ThemeFragment)
                ((ThemeFragment) fragment2).refreshThemes();
        }
    }

    /**
     * Decodes a bitmap from the app's assets; a null path or any exception during open or decode
     * returns null.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        if (assetPath == null) return null;
        try {
            InputStream is = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers this activity as the listener, so the chosen option arrives in one of the
     * onQuality callbacks, each of which calls exportWithQuality.
     */
    private void showQualityDialog() {
        QualityDialog qualityDialog = QualityDialog.newInstance();
        qualityDialog.listener = this;
        qualityDialog.show(getSupportFragmentManager(), QualityDialog.class.getSimpleName());
    }

    /**
     * Runs on the UI thread, posted by onPreviewProgressReport. Progress is the percent of total
     * length, so 3 s of a 12 s video gives 25; the bar and time label move only while playback
     * runs and the user is not dragging.
     */
    private void onPlaybackProgress(float curSecond, int curScene) {
        int newProgress = (int) (curSecond / (totalDuration * 1f) * 100.0);
        if (!seeking && muxer.isPlaying()) {
            progressBar.setProgress(newProgress);
            processTimeText.setText(TimeFormatter.formatMinutesSeconds((int) curSecond));
        }

        // switch scene menu if needed
        if (lastSceneIndex != curScene && !sceneChanging.get() && !seeking && audioPlayer != null && audioPlayer.isPlaying()) {
            Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
            if (fragment instanceof SceneFragment) {
                SceneFragment sceneFragment = (SceneFragment) fragment;
                sceneFragment.scrollToScene(curScene);
                sceneFragment.highlightScene(curScene);
                sceneFragment.refreshScenes();
                lastSceneIndex = curScene;
            }
        } else {
            sceneChanging.compareAndSet(true, false);
        }

        // loop audio
        AudioPlayer player = audioPlayer;
        if (player != null && player.isPlaying() && muxer.isPlaying()) {
            if (curSecond == 0 || audioPlayer.getCurrentPosition() >= audioPlayer.getEndPosMs()) {
                audioPlayer.seekToSecond(0);
            }
        }

        // While the preview plays, audio is started if it stopped and the native status is
        // MSG_NONE; the effect and sticker timelines then get the time in µs, 2.5 s becoming
        // 2,500,000, except while the native status is MSG_SEEK.
        if (muxer.isPlaying()) {
            if (!audioPlayer.isPlaying() && muxer.getNativeStatus() == DWNativeMediaMuxer.NativeStatus.MSG_NONE.getValue()) {
                audioPlayer.play();
            }

            Fragment fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
            if (fragment instanceof EffectFragment) {
                EffectFragment effectFragment = (EffectFragment) fragment;
                // The effect timeline follows playback only when its page is showing or no effects
                // exist.
                if (viewPager.getCurrentItem() == PreviewPagerAdapter.EFFECT_MENU || effects.size() == 0) {
                    if (muxer.getNativeStatus() != DWNativeMediaMuxer.NativeStatus.MSG_SEEK.getValue()) {
                        effectFragment.seekTo((long) (curSecond * 1000000));
                    }
                }
            }

            fragment = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
            if (fragment instanceof StickerFragment) {
                StickerFragment stickerFragment = (StickerFragment) fragment;
                if (muxer.getNativeStatus() != DWNativeMediaMuxer.NativeStatus.MSG_SEEK.getValue()) {
                    stickerFragment.seekTo((long) (curSecond * 1000000));
                }
            }

            updatePlaybackTime((long) (curSecond * 1000000));
        }
    }

    /**
     * Both times are in µs. Past the total it shows the total; up to 200,000 µs it shows 0 so a
     * start just after zero does not flicker; otherwise whole seconds by integer division, so
     * 1,900,000 shows 1.
     */
    private void updateTimeText(long curTimeStamp, long totalDuration) {
        if (curTimeStamp > totalDuration) {
            processTimeText.setText(TimeFormatter.formatMinutesSeconds(totalDuration / 1000000));
        } else if (curTimeStamp <= 200000) {
            processTimeText.setText(TimeFormatter.formatMinutesSeconds(0L));
        } else {
            processTimeText.setText(TimeFormatter.formatMinutesSeconds(curTimeStamp / 1000000));
        }
    }

    /**
     * Maps a gridType value to the analytics preview type; any value other than TYPE_HOME or
     * TYPE_GRID logs as a template.
     */
    public static void logPreviewOpened(int menuIndex) {
        Bundle params = new Bundle();
        switch (menuIndex) {
            case TYPE_HOME:
                params.putString("preview_type", "type_home");
                break;
            case TYPE_GRID:
                params.putString("preview_type", "type_grid");
                break;
            default:
                params.putString("preview_type", "type_template");
                break;
        }
        Analytics.logEvent("vmaker_on_preview", params);
    }

    /**
     * Keeps the full bitmap and builds the scaled thumbnail that applyBackground blurs for any
     * radius of MIN_BLUR or more.
     */
    public void setSourceBitmap(Bitmap blurBg) {
        this.sourceBitmap = blurBg;
        this.scaledBitmap = BackgroundHelper.scaleThumbnail(blurBg);
    }

    /**
     * Maps a menu string resource id to its tab index, then moves both the pager and the snapping
     * tab strip to it; onBackPressed reuses this with the scene menu id.
     */
    @Override
    public void onPreviewMenuSelected(int menuItemId) {
        int tabIndex = ThemeManager.indexOfPreviewMenu(menuItemId);
        viewPager.setCurrentItem(tabIndex, true);
        snapHelper.smoothScrollToPosition(tabIndex);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pauses before handing the new definition to the muxer and shows loading; once movieDefJson
     * is non-empty, the save button skips the quality dialog and exports at 720.
     */
    public void applyMovieJson(String json) {
        pausePlaybackIfPlaying();
        setLoadingVisible(true);
        movieDefJson = json;
        muxer.onMovFrame(json);
    }

    /**
     * Works on a 0..100 percent scale and replaces any earlier listener; updateScenes calls it
     * again after the length changes.
     */
    public final void setupSeekBar() {
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label while dragging is totalDuration * progress / 100 in whole seconds with
                // long arithmetic, so 45 s at 50 shows 22.
                if (fromUser) {
                    long curToSecond = totalDuration * progress / 100;
                    processTimeText.setText(TimeFormatter.formatMinutesSeconds((int) curToSecond));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                if (audioPlayer.isPlaying()) audioPlayer.pause();
                pausePlaybackIfPlaying();
                setLockMusicCutVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setLoadingVisible(true);

                float progressPercent = seekBar.getProgress() / 100.0f;
                seekToPercent(progressPercent);

                seekBar.postDelayed(() -> {
                    seeking = false;
                    setLockMusicCutVisible(false);
                }, 100);
            }
        });
    }

    /**
     * Posted from setupData once stickerView is laid out; the sticker page is found through the
     * tab index of the sticker menu id.
     */
    public final void bindStickers() {
        Fragment fragment = getFragmentAt(ThemeManager.indexOfPreviewMenu(R.string.StickerPreviewMenu));
        if (fragment instanceof StickerFragment)
            ((StickerFragment) fragment).bindStickerView(stickerView);
    }

    public final void showStorageFullDialog() {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.storage_full));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The tab strip is a horizontal list snapping to its start; the pager keeps every page alive
     * (offscreen limit MENU_COUNT - 1), so getFragmentAt can find pages that are not showing, and
     * swiping is disabled so only the tabs change pages.
     */
    public void setupViewPager() {
        tabAdapter = new PreviewMenuAdapter(this, previewMenuIds, this);
        tabRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        tabRecycler.setAdapter(tabAdapter);

        snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(tabRecycler);

        pagerAdapter = new PreviewPagerAdapter(this, this, scenes, effects, stickerInfos, gridType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(PreviewPagerAdapter.MENU_COUNT - 1);
        viewPager.setUserInputEnabled(false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
                Fragment fragmentEffect = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
                if (position == PreviewPagerAdapter.STICKER_MENU || position == PreviewPagerAdapter.EFFECT_MENU) {
                    if (position == PreviewPagerAdapter.STICKER_MENU) {
                        StickerFragment stickerFragment = (StickerFragment) fragment;
                        updatePlaybackTime(stickerFragment.getCurrentTime());
                        updateStickerProgress(stickerFragment.getCurrentTime());
                        progressBar.setVisibility(View.GONE);
                        stickerView.setLocked(false);

                        EffectFragment effectFragment = (EffectFragment) fragmentEffect;
                        effectFragment.exitEditMode();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        EffectFragment effectFragment = (EffectFragment) fragmentEffect;
                        updatePlaybackTime(effectFragment.getCurrentTime());
                        stickerView.setLocked(true);
                        stickerView.setTouching(false);
                        StickerFragment stickerFragment = (StickerFragment) fragment;
                        stickerFragment.exitEditMode();
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    stickerView.setLocked(true);
                    stickerView.setTouching(false);
                    if (fragmentEffect instanceof EffectFragment) {
                        EffectFragment effectFragment = (EffectFragment) fragmentEffect;
                        effectFragment.exitEditMode();
                    }
                    if (fragment instanceof StickerFragment) {
                        StickerFragment stickerFragment = (StickerFragment) fragment;
                        stickerFragment.exitEditMode();
                    }
                }
            }
        });
    }

    /**
     * A null model or id 0 means no music: the player loads an empty path and audioDefJson is
     * cleared. Otherwise playerPrepared is reset so audio waits for onPrepared, the trim window is
     * set in ms, and updateAudioInfo rebuilds the audio JSON.
     */
    public void applyMusic(MusicModel musicModel1) {
        audioPlayer.stopAndResetSafely();
        if (musicModel1 == null || musicModel1.getId() == 0) {
            audioPlayer.load("");
            musicModel = null;
            updateAudioInfo(musicModel);
        } else {
            playerPrepared.set(false);
            audioPlayer.load(musicModel1.getPath());
            audioPlayer.setStartPosMs(musicModel1.getStartPos());
            audioPlayer.setEndPosMs(musicModel1.getEndPos());
            audioPlayer.setVideoDuration(totalDuration);

            musicModel = musicModel1;
            musicModel = updateAudioInfo(musicModel);
        }
    }

    /**
     * Changes only the trim window of the loaded track and realigns audio with the current preview
     * time, without reloading the file.
     */
    public void updateMusic(MusicModel musicModel1) {
        audioPlayer.setStartPosMs(musicModel1.getStartPos());
        audioPlayer.setEndPosMs(musicModel1.getEndPos());
        audioPlayer.seekToSecond(muxer.getCurrentTimeStampPreview());
        musicModel = musicModel1;
        musicModel = updateAudioInfo(musicModel);
    }

    /**
     * Takes µs; the total is stored in seconds and converted here, 12 s becoming 12,000,000, and
     * the label update is posted to the UI thread so any caller thread can use this.
     */
    public void updatePlaybackTime(long curTimeStamp) {
        updateStickerProgress(curTimeStamp);

        long totalDuration = this.totalDuration * 1000000L;

        runOnUiThread(() -> updateTimeText(curTimeStamp, totalDuration));
    }

    public boolean isPlayingAudio() {
        if (audioPlayer != null) {
            return audioPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Takes seconds and pushes the new length to the label, the audio player and both timelines,
     * so all of them share one total.
     */
    public void setDuration(long totalDuration) {
        this.totalDuration = totalDuration;
        durationText.setText(TimeFormatter.formatMinutesSeconds(totalDuration));
        if (audioPlayer != null) audioPlayer.setVideoDuration(this.totalDuration);

        Fragment fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
        if (fragment instanceof EffectFragment)
            ((EffectFragment) fragment).onDurationChanged(totalDuration);

        fragment = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
        if (fragment instanceof StickerFragment)
            ((StickerFragment) fragment).onDurationChanged(totalDuration);
    }

    /**
     * Shows the pause icon, meaning playback is running, and hides loading.
     */
    private void showPlayButton() {
        playImage.setImageResource(R.drawable.ic_pause);
        setLoadingVisible(false);
    }

    public void showSaveButtons() {
        findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
    }

    /**
     * Stores one regenerated scene thumbnail and refreshes the scene list, but only once the scene
     * page exists.
     */
    @Override
    public void onPreviewSaved(String preview, int positionScene) {
        Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        if (fragment instanceof SceneFragment) {
            scenes.get(positionScene).setPathThumbnail(preview);
            ((SceneFragment) fragment).refreshScenes();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // ACTION_MASK removes the pointer index, so every second-finger down is caught. On the
        // scene page, whose snapping list has no multi-touch guard of its own, that touch is
        // consumed.
        int actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN && viewPager.getCurrentItem() == PreviewPagerAdapter.SCENE_MENU)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Thumbnail paths arrive in scene order and are set by index. This ends initialization; if the
     * muxer buffer is already ready, loading is hidden and playback resumes unless the activity is
     * paused.
     */
    @Override
    public void onPreviewsComplete(List<String> pathsThumbnail) {
        if (scenes == null || scenes.size() <= 0) return;

        Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        if (fragment instanceof SceneFragment) {
            for (int i = 0; i < pathsThumbnail.size(); i++) {
                scenes.get(i).setPathThumbnail(pathsThumbnail.get(i));
            }
            ((SceneFragment) fragment).refreshScenes();
        }

        initializing = false;
        if (!bufferPending) {
            setLoadingVisible(false);
            if (paused.get()) {
                runOnUiThread(() -> showPlayIcon());
            } else {
                runOnUiThread(() -> showPauseIcon());
                resumePlayback();
            }
        }
    }

    /**
     * The paused flag is created here rather than with the other flags in setupData.
     */
    @Override
    public int getLayoutId() {
        paused = new AtomicBoolean(false);
        return R.layout.activity_preview;
    }

    @Override
    public void setupViews() {
        lockMusicCutView = findViewById(R.id.view_lock_music_cut);
        tabRecycler = findViewById(R.id.rcv_tab_layout);
        viewPager = findViewById(R.id.view_pager2);
        progressBar = findViewById(R.id.seek_bar_duration);
        playImage = findViewById(R.id.iv_play_pause);
        processTimeText = findViewById(R.id.tv_process_time);
        durationText = findViewById(R.id.tv_duration);
        collageView = findViewById(R.id.collage_scene);
        loadingView = findViewById(R.id.view_loading);
        loadingOverlay = findViewById(R.id.view_loading_overlay);
        backgroundImage = findViewById(R.id.iv_background_layout);
        blurSeekBar = findViewById(R.id.seekbar_blur_bg);
        blurLevelText = findViewById(R.id.tv_blur_level);
        stickerView = findViewById(R.id.sticker_layout_2);
        framePreview = findViewById(R.id.iv_frame_preivew);
    }

    /**
     * Releases the native muxer before the activity finishes.
     */
    @Override
    public void finish() {
        releaseMuxer();
        super.finish();
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_play_pause).setOnClickListener(this);
        findViewById(R.id.view_loading_effect).setOnClickListener(this);
    }

    /**
     * Sends one effect as a one-element JSON array; start and offset go from µs to seconds with
     * two decimals under Locale.US so the decimal mark is a dot, so 1,500,000 and 3,000,000 become
     * 1.50 and 3.00. The effect loading view stays until onDataBufferReady hides it.
     */
    public void applyEffect(EffectInfo effectInfo) {
        String effectjson = String.format(Locale.US,
                "[\n" +
                        "{\"glitch_indx\": %d,\"ss\":%.2f,\"es\":%.2f,\"glitch_code\":%d,\"layerId\":%d}\n" +
                        "]",
                effectInfo.getItemId(),
                effectInfo.getStartTime() / 1000000.f,
                effectInfo.getOffset() / 1000000.f,
                effectInfo.getEffectCode(),
                effectInfo.getLayerId()
        );
        runOnUiThread(this::showEffectLoading);

        muxer.addEffect(effectjson);
    }

    /**
     * onPreviewProgressReport compares only the head entry, so times should be added in ascending
     * order.
     */
    public void addPendingTime(final long timeInMicro) {
        synchronized (pendingTimes) {
            pendingTimes.add(timeInMicro);
        }
    }

    /**
     * Renumbers the global image index of every media item in scene order and rebuilds the flat
     * list; scene indexes are left as they are.
     */
    public void rebuildMediaModels() {
        if (mediaModels != null) {
            mediaModels.clear();
        }

        int imagePosition = 0;
        for (SceneMode scene : scenes) {
            for (MediaModel m : scene.getMediaModels()) {
                m.setImgIndx(imagePosition++);
                mediaModels.add(m);
            }
        }
    }

    /**
     * Finds the earliest sticker start in seconds, capped at the total, and turns it into a
     * fraction: stickers at 4 s and 9 s in a 20 s video give 0.2, an empty list gives 1.0. With
     * updateMuxer, audio and preview seek there and loading shows.
     */
    public void applyStickers(List<StickerModel> stickerModels, boolean updateMuxer) {
        this.stickerModels = stickerModels;
        long cur = totalDuration;
        for (StickerModel stickerModel : stickerModels) {
            if (stickerModel.getStartSecond() < cur) {
                cur = stickerModel.getStartSecond();
            }
        }
        float curPercent = (cur) * 1.0f / totalDuration;

        if (updateMuxer) {
            float curToSecond = cur / 1f;
            audioPlayer.seekToSecond(curToSecond);
            muxer.onToggleSeek(curPercent);
            setLoadingVisible(true);
        }
    }

    /**
     * Copies on the io scheduler; the observer ignores both the result and any error.
     */
    public final void loadStickerAssets(String stickerAssetsFolderName) {
        Observable.fromCallable(() -> copyStickerAssets(stickerAssetsFolderName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * Pauses, then opens the scene editor with the full list, the scene at currentSceneIndex, the
     * native render id and the grid type; the result returns through editSceneLauncher.
     */
    @Override
    public void onScenesEdit(List<SceneMode> sceneModes) {
        pausePlaybackIfPlaying();

        Intent intent = new Intent(PreviewActivity.this, EditSceneActivity.class);
        intent.putParcelableArrayListExtra("com.dallavan.KEY_PUT_SCENE_LIST", (ArrayList<? extends Parcelable>) sceneModes);
        intent.putExtra("com.dallavan.KEY_PUT_SCENE_MODE", sceneModes.get(currentSceneIndex));
        intent.putExtra("com.dallavan.KEY_PUT_RENDER_ID", getRenderId());
        intent.putExtra("com.dallavan.KEY_PUT_GRID_TYPE", gridType);
        editSceneLauncher.launch(intent);
        overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
    }

    public void applyStickerToFragment(StickerInfo stickerInfo) {
        Fragment fragment = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
        if (fragment instanceof StickerFragment)
            ((StickerFragment) fragment).applyStickerDrawable(stickerInfo);
    }

    /**
     * Three modes. BLUR opens the blur panel and previews a blur; FINISH saves that blur to a file
     * and applies it; any other mode applies the model directly.
     */
    public void applyBackground(BackgroundModel backgroundModel1) {
        if (backgroundModel1.getEditMode() == BackgroundModel.EditMode.BLUR.value) {
            pausePlaybackIfPlaying();
            setBlurPanelVisible(true);

            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }

            blurRadius = backgroundModel1.getBlur();
            // A blur of -1 means none chosen yet, so the default 8 is used.
            if (blurRadius == -1) {
                blurRadius = DEFAULT_BLUR;
            }
            if (blurRadius < MIN_BLUR) {
                blurredBitmap = FastBlurFilter.blurBitmap(getApplicationContext(), sourceBitmap, blurRadius);
            } else {
                blurredBitmap = FastBlurFilter.blurBitmap(getApplicationContext(), scaledBitmap, blurRadius);
            }

            // Seek position is radius / 25 * 100 + 1, so radius 8 gives 33 and the label shows 33
            // / 10 = 3.
            float radiusPercent = blurRadius / 25.f;
            int seekParams = (int) ((radiusPercent * 100) + 1);
            blurSeekBar.setProgress(seekParams);
            blurLevelText.setText("" + blurSeekBar.getProgress() / 10);
            blurSeekBar.setKeyProgressIncrement(10);

            backgroundImage.setImageBitmap(blurredBitmap);
            blurSeekBar.setMax(100);

            blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public final int stepSize = 10;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress snaps to a multiple of 10 plus 1: 47 becomes 41 and radius
                    // round(0.40 * 25) = 10. The nested setProgress call computes the same step,
                    // so its second setProgress passes an unchanged value and the recursion stops.
                    // Step 0 gives radius 0, which blurs the full source bitmap.
                    int step = (progress / stepSize) * stepSize;
                    seekBar.setProgress(step + 1);

                    // blur
                    blurRadius = Math.round((step * 1.0f / 100.0f) * 25);
                    // recycle old blur
                    if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                        blurredBitmap.recycle();
                    }

                    // create new blur
                    if (blurRadius < MIN_BLUR) {
                        blurredBitmap = FastBlurFilter.blurBitmap(getApplicationContext(), sourceBitmap, blurRadius);
                    } else {
                        blurredBitmap = FastBlurFilter.blurBitmap(getApplicationContext(), scaledBitmap, blurRadius);
                    }

                    blurLevelText.setText("" + blurSeekBar.getProgress() / stepSize);
                    backgroundImage.setImageBitmap(blurredBitmap);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    setLockMusicCutVisible(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setLockMusicCutVisible(false);
                }
            });
        } else if (backgroundModel1.getEditMode() == BackgroundModel.EditMode.FINISH.value) {
            backgroundModel1.setBlur(blurRadius);
            backgroundModel1.setEditMode(BackgroundModel.EditMode.SELECTED.value);

            String path = StorageUtils.getBgBlurFile("blur_" + System.currentTimeMillis() + ".jpg", getApplicationContext());
            backgroundModel1.setPath(path);

            BackgroundModel previousBackground = backgroundModel;
            backgroundModel = backgroundModel1.copy();

            Observable
                    .fromCallable(() -> saveBlurredBitmap(path))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onComplete() {
                            applyBackgroundModel(backgroundModel1);
                            setBlurPanelVisible(false);
                            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                                blurredBitmap.recycle();
                            }
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            backgroundModel = previousBackground;
                            setBlurPanelVisible(false);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });
            // Reset at once; the model already carries the radius and the save reads
            // blurredBitmap, not this field.
            blurRadius = 0;
        } else {
            applyBackgroundModel(backgroundModel1);
        }
    }

    /**
     * The paid 1080 option opens the upgrade screen rather than exporting.
     */
    @Override
    public void onQuality1080Vip() {
        Intent intent = new Intent(this, UpgradeProActivity.class);
        upgradeLauncher.launch(intent);
        overridePendingTransition(R.anim.ac_open_enter, R.anim.ac_open_exit);
    }

    /**
     * Reads the photos and optional grid from the intent and finishes at once when no photos came.
     * Flags and the effect and sticker lists are created before setupViewPager because the pager
     * adapter receives them. Media items are then numbered, the muxer and GL renderer are created,
     * and the audio player starts on the default track.
     */
    @Override
    public void setupData() {
        Bundle bundle = getIntent().getExtras();
        photos = bundle.getParcelableArrayList("com.dallavan.KEY_PUT_PHOTOS");

        GridModel gridModel = bundle.getParcelable("com.dallavan.KEY_PUT_GRID_TYPE");

        if (photos == null) {
            finish();
            return;
        }

        exportInProgress = new AtomicBoolean(false);

        previewMenuIds = ThemeManager.getPreviewMenuIds();
        pendingTimes = new ArrayList<>();
        sceneChanging = new AtomicBoolean(false);
        // Keeps the screen on while the preview shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLoadingVisible(true);

        findViewById(R.id.tv_save).setVisibility(View.VISIBLE);

        // init
        effects = new ArrayList<>();
        stickerInfos = new ArrayList<>();

        if (gridModel != null) {
            gridType = TYPE_GRID;
            List<SceneMode> scenesByType = SceneLayouts.buildScenesByType(photos, gridModel.getType());
            scenes = new ArrayList<>(scenesByType);

            // grid capacity
            int scenePhotos = 50 / gridModel.getCellCount();
            photoCapacity = gridModel.getCellCount() * scenePhotos;

            this.gridModel = gridModel;
        } else {
            gridType = TYPE_HOME;
            // The open counter stored in preferences picks the layout argument for buildScenes
            // while it is at or below the configured limit, and is incremented on every home-mode
            // open.
            int openCount = PrefsHelper.getInt2(this, "com.dallavan.KEY_OPEN_APP");
            if (openCount <= AppConfig.getTemplateOpenLimit()) {
                List<SceneMode> scenesByType = SceneLayouts.buildScenes(photos, 7);
                scenes = new ArrayList<>(scenesByType);
            } else {
                List<SceneMode> scenesByType = SceneLayouts.buildScenes(photos, 0);
                scenes = new ArrayList<>(scenesByType);
            }
            PrefsHelper.putInt2(this, "com.dallavan.KEY_OPEN_APP", openCount + 1);
        }

        setupViewPager();
        startPreviewGeneration();

        mediaModels.clear();

        int imagePosition = 0;
        for (SceneMode scene : scenes) {
            for (MediaModel mediaModel : scene.getMediaModels()) {
                mediaModel.setImgIndx(imagePosition++);
                mediaModels.add(mediaModel);
            }
        }

        muxer = new DWNativeMediaMuxer();
        muxer.setNativeCallback(this);
        muxer.setGetStickerDrawCb(this);

        glSurfaceView = findViewById(R.id.surfaceview);
        renderer = new DWGLSurfaceView.DWRenderer(muxer);

        glSurfaceView.setRenderer(renderer);

        setupSeekBar();

        playerPrepared = new AtomicBoolean(false);
        audioPlayer = new AudioPlayer(getApplicationContext());
        audioPlayer.setPreparedListener(this);
        audioPlayer.setCompletionListener(mediaPlayer -> restartAudio());

        audioPlayer.load(StorageUtils.getDefaultAudioPath(PreviewActivity.this));
        audioPlayer.setStartPosMs(0);

        // The native render is created only while the muxer state is below ON_STARTED; empty
        // definitions mean a fresh start, so setupInitialData builds and sends them.
        if (muxer.getState().getValue() < DWNativeMediaMuxer.State.ON_STARTED.getValue()) {
            muxer.createNativeMediaRender();
            if (imageDefJson.isEmpty() && windowDefJson.isEmpty()) {
                setupInitialData();
            } else {
                muxer.setImageInput(windowDefJson, imageDefJson);
            }
            muxer.setState(DWNativeMediaMuxer.State.ON_STARTED);
        }

        // Start and end are 0 here; onPrepared fills the length and end from the player because
        // this path is the default track.
        musicModel = new MusicModel(R.drawable.ic_album_default, StorageUtils.getDefaultMusicTitle(PreviewActivity.this),
                StorageUtils.getDefaultAudioPath(PreviewActivity.this), 0, 0);

        stickerView.post(this::bindStickers);
        DialogUtils.showPermissionDialog(PreviewActivity.this);

        logPreviewOpened(gridType);
    }

    public void changeBackgroundBitmap(Bitmap bitmap) {
        pausePlaybackIfPlaying();
        muxer.changeBackground(bitmap);
    }

    /**
     * Builds one JSON array of every effect, comma-and-newline separated with the closing bracket
     * after the last, so two effects give "[{...},\n{...}]"; an empty list sends "[]". Every entry
     * must be an EffectInfo because of the cast.
     */
    public void addEffectsToMuxer() {
        String effectjson = "[";
        for (int i = 0; i < effects.size(); i++) {
            EffectInfo info = (EffectInfo) effects.get(i);
            String eff = String.format(Locale.US,
                    "{\"glitch_indx\": %d,\"ss\":%.2f,\"es\":%.2f,\"glitch_code\":%d,\"layerId\":%d}",
                    info.getItemId(),
                    info.getStartTime() / 1000000.f,
                    info.getOffset() / 1000000.f,
                    info.getEffectCode(),
                    info.getLayerId());
            if (i == effects.size() - 1)
                effectjson = effectjson + eff + "]";
            else
                effectjson = effectjson + eff + ",\n";
        }
        if (effects.isEmpty()) effectjson = "[]";
        muxer.addEffect(effectjson);
    }

    /**
     * Pauses, sends the model as JSON and keeps the result of copy() as backgroundModel, which
     * exportVideo serializes.
     */
    public void applyBackgroundModel(BackgroundModel backgroundModel1) {
        pausePlaybackIfPlaying();
        muxer.changeBackground(new Gson().toJson(backgroundModel1));
        backgroundModel = backgroundModel1.copy();
    }

    /**
     * Fraction 0..1 of the whole video; audio goes to total * fraction seconds, so 0.5 of 30 s is
     * 15 s.
     */
    public void seekToPercent(float progressPercent) {
        muxer.onToggleSeek(progressPercent);
        audioPlayer.seekToSecond(totalDuration * (progressPercent));
    }

    /**
     * Seeks to a time in µs. Example: 3,000,000 in a 12 s video seeks to 0.25.
     */
    public void seekTo(long timeUs) {
        seekToPercent(timeUs / 1000000f / totalDuration);
    }

    /**
     * Flags the muxer as playing or not without toggling it, so a pending seek or edit resumes
     * (or stays stopped) when onDataBufferReady runs.
     */
    public void setPreviewPlaying(boolean playing) {
        // setPlaying only flags the state here; onDataBufferReady and PreviewHandler read this
        // flag to decide whether to resume.
        muxer.setPlaying(playing);
    }

    /**
     * Moves the effect timeline to a fraction of the total length. Example: 0.2 of 10 s is
     * 2,000,000 µs.
     */
    public void scrollTimelineTo(float progress) {
        Fragment fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
        if (fragment instanceof EffectFragment)
            ((EffectFragment) fragment).seekTo((long) (progress * totalDuration * 1000000));
    }

    /**
     * A null frame hides the overlay and clears frameDefJson; otherwise Glide loads the frame into
     * the overlay and frameDefJson holds its path for export. Playback resumes if it was stopped.
     */
    public void applyFrame(FrameModel frameModel) {
        if (frameModel == null) {
            framePreview.setVisibility(View.GONE);
            frameDefJson = "";
        } else {
            String assetUrl = frameModel.storagePath;
            framePreview.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).asBitmap().load(assetUrl).into(framePreview);
            frameDefJson = String.format(Locale.US, "{\"path\":\"%s\"}", assetUrl);
        }
        if (!muxer.isPlaying()) resumePlayback();
    }

    /**
     * Clears the playing flag before toggling, so the muxer sees the stopped state;
     * onPreviewProgressReport calls this from a new thread.
     */
    public void pausePlaybackIfPlaying() {
        if (muxer.isPlaying()) {
            muxer.setPlaying(false);
            muxer.onTogglePlaynPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while an export runs, the user drags the seek bar, or loading shows.
        if (exportInProgress.get()) return;
        if (isSeeking()) return;
        boolean isLoading = loadingView.getVisibility() == View.VISIBLE;
        if (isLoading) {
            GlobalToast.showText(this, getString(R.string.please_wait));
            return;
        }

        // Open overlays are closed in priority order: music cut, editor, text input, export,
        // gallery, then the menu panels and the add-effect panel.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.music_change_container);
        if (fragment instanceof MusicCutFragment2) {
            boolean shouldPop = ((MusicCutFragment2) fragment).stopPlayback();
            if (shouldPop) getSupportFragmentManager().popBackStack();
            return;
        }
        fragment = getSupportFragmentManager().findFragmentById(R.id.container_preview);
        if (fragment instanceof EditorFragment) {
            boolean shouldPop = ((EditorFragment) fragment).handleBackPress();
            // EditorFragment returns false when it handled the back press itself; when it returns
            // true the checks below continue.
            if (!shouldPop) return;
        } else if (fragment instanceof InputTextFragment) {
            InputTextFragment inputTextFragment = (InputTextFragment) fragment;
            inputTextFragment.dismiss();
            stickerView.setLocked(false);
            return;
        }
        if (fragment instanceof ExportFragment) {
            ((ExportFragment) fragment).handleBackPressed();
            return;
        }

        if (fragment instanceof GalleryFragment) {
            boolean g = GalleryFragment.isLoading();
            if (g) {
                GlobalToast.showResText(getApplicationContext(), R.string.please_wait);
            } else {
                getSupportFragmentManager().popBackStack();
            }
            return;
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        if (fragment instanceof TextToolFragment) {
            ((TextToolFragment) fragment).onAccept();
            return;
        }
        if (fragment instanceof AddStickerFragment) {
            AddStickerFragment addStickerFragment = (AddStickerFragment) fragment;
            addStickerFragment.closeWithResult();
            return;
        }
        if (fragment instanceof StickerAnimationFragment) {
            ((StickerAnimationFragment) fragment).closeDialog();
            return;
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.container_add_effect);
        if (fragment instanceof AddEffectFragment) {
            // Pending pause times belong to the add-effect session, so they are cleared before the
            // changes are applied.
            clearPendingTimes();
            ((AddEffectFragment) fragment).applyChanges();
            return;
        }

        if (viewPager.getCurrentItem() == PreviewPagerAdapter.BG_MENU) {
            fragment = getFragmentAt(PreviewPagerAdapter.BG_MENU);
            if (fragment instanceof BackgroundFragment) {
                BackgroundFragment backgroundFragment = (BackgroundFragment) fragment;
                BackgroundModel backgroundModel1 = backgroundFragment.getSelectedBackground();

                // An unfinished blur is switched to FINISH and handed back to the background page,
                // so back confirms the blur instead of leaving the page.
                if (backgroundModel1 != null && backgroundModel1.getEditMode() == BackgroundModel.EditMode.BLUR.value) {
                    backgroundModel1.setEditMode(BackgroundModel.EditMode.FINISH.value);
                    backgroundFragment.onAddImageClick(backgroundModel1);
                    return;
                }
            }
        }

        fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
        if (fragment instanceof EffectFragment) {
            if (((EffectFragment) fragment).exitEditMode()) return;
        }

        fragment = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
        if (fragment instanceof StickerFragment) {
            boolean haveConsumedBackPressed = ((StickerFragment) fragment).exitEditMode();
            if (haveConsumedBackPressed) {
                return;
            }
        }

        // go back to the scene menu first
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && viewPager.getCurrentItem() != PreviewPagerAdapter.SCENE_MENU) {
            int value = viewPager.getCurrentItem();
            onPreviewMenuSelected(R.string.ScenePreviewMenu);
            // Both the old and new tab positions are redrawn so the selection highlight moves.
            tabAdapter.setCurrentPosition(PreviewPagerAdapter.SCENE_MENU);
            tabAdapter.notifyItemChanged(value);
            tabAdapter.notifyItemChanged(viewPager.getCurrentItem());
            return;
        }

        fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        if (fragment instanceof SceneFragment) {
            SceneFragment sceneFragment = (SceneFragment) fragment;
            boolean isConsumed = sceneFragment.isModeMenuVisible();
            if (isConsumed) {
                sceneFragment.setModeMenuVisible(false);
                return;
            }
        }

        // Only on the scene page with nothing on the back stack does back pause and ask for exit
        // confirmation.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && viewPager.getCurrentItem() == PreviewPagerAdapter.SCENE_MENU) {
            pausePlaybackIfPlaying();
            ExitEditVideoDialog d = ExitEditVideoDialog.newInstance(this);
            d.show(getSupportFragmentManager(), ExitEditVideoDialog.class.getSimpleName());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too close together are ignored.
        if (ClickGuard.isDoubleClick()) return;
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_play_pause) {
            // pause play effect
            Fragment fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
            if (fragment instanceof EffectFragment) {
                EffectFragment effectFragment = (EffectFragment) fragment;
                if (effectFragment.isBusy()) return;
            }

            // pause play sticker
            Fragment stickerFragmentView = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
            if (stickerFragmentView instanceof StickerFragment) {
                StickerFragment stickerFragment = (StickerFragment) stickerFragmentView;
                boolean isConsumed = stickerFragment.isBusy();
                if (isConsumed) {
                    return;
                }
            }

            // The flag flips first. When it turns on while the sticker or effect page shows,
            // playback starts from that timeline's position; on any other page the muxer just
            // toggles.
            muxer.setPlaying(!muxer.isPlaying());
            if (muxer.isPlaying()) {
                long time = 0;
                if (viewPager.getCurrentItem() == PreviewPagerAdapter.STICKER_MENU) {
                    StickerFragment stickerFragment = (StickerFragment) stickerFragmentView;
                    time = stickerFragment.getLastPosition();

                } else if (viewPager.getCurrentItem() == PreviewPagerAdapter.EFFECT_MENU) {
                    EffectFragment effectFragment = (EffectFragment) fragment;
                    time = effectFragment.getPlayPosition();
                } else {
                    muxer.onTogglePlaynPause();
                    return;
                }

                float currentTimeStamp = muxer.getCurrentTimeStampPreview() * 1000000f;
                float selectedTime = time;
                // A gap over 50,000 µs (0.05 s) seeks instead of toggling: muxer at 2.00 s and
                // timeline at 2.30 s differ by 300,000, so the preview seeks to 2.3 / total. The
                // sticker timeline stays locked until onDataBufferReady unlocks it.
                if (Math.abs((long) (currentTimeStamp - selectedTime)) > 50000) {
                    runOnUiThread(() -> {
                        setLoadingVisible(true);
                    });
                    ((StickerFragment) stickerFragmentView).setTimelineLock(true);

                    float selectedSecond = selectedTime / 1000000f;
                    muxer.onToggleSeek(selectedSecond / totalDuration);
                    audioPlayer.pause();
                    audioPlayer.seekToSecond(selectedSecond);
                } else {
                    muxer.onTogglePlaynPause();
                }
            } else {
                muxer.onTogglePlaynPause();
            }

        } else if (id == R.id.tv_save) {
            // Saving waits while the scene list snaps or the theme or frame pages are still
            // loading.
            Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
            if (fragment instanceof SceneFragment) {
                if (((SceneFragment) fragment).isSnapping()) {
                    return;
                }
            }

            fragment = getFragmentAt(PreviewPagerAdapter.THEME_MENU);
            if (fragment instanceof ThemeFragment2) {
                ThemeFragment2 themeFragment2 = (ThemeFragment2) fragment;
                boolean c = themeFragment2.isLoading();
                if (c) {
                    GlobalToast.showResText(this, R.string.please_wait);
                    return;
                }
            }

            fragment = getFragmentAt(PreviewPagerAdapter.FRAME_MENU);
            if (fragment instanceof ThemeFragment) {
                ThemeFragment themeFragment = (ThemeFragment) fragment;
                boolean c = themeFragment.isAdLoading();
                if (c) {
                    GlobalToast.showResText(this, R.string.please_wait);
                    return;
                }
            }

            pausePlaybackIfPlaying();
            // Without a movie definition the user picks a quality; with one, export runs at 720.
            if (movieDefJson.equals("")) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    showQualityDialog();
                });

                Analytics.logEvent("vmaker_on_saveclicked");

            } else {
                exportWithQuality(AppConstants.ExportResolution.HIGH720);
            }
        }
    }

    /**
     * Called when the native buffer is ready. During initialization playback is held until
     * thumbnails finish. Otherwise, when not paused, playback starts unless the native status is
     * MSG_EDIT_GLITCH. When paused, playback stops, by toggling before ON_RUNNING or by flag from
     * then on. Returns 1 when it left playback to run, 0 when it stopped it; 0 also while
     * initializing.
     */
    @Override
    public int onDataBufferReady(DWNativeMediaMuxer thiz) {
        int a = 0;
        bufferPending = false;
        if (initializing) {
            pausePlaybackIfPlaying();
            runOnUiThread(() -> resetPlayIconNow());
        } else {
            runOnUiThread(() -> setLoadingVisible(false));

            boolean isPaused = paused.get();
            a = 1;
            if (!isPaused) {
                muxer.getNativeStatus();
                if (muxer.getNativeStatus() != DWNativeMediaMuxer.NativeStatus.MSG_EDIT_GLITCH.getValue()) {
                    runOnUiThread(() -> showPlayButton());
                    muxer.setPlaying(true);
                    if (playerPrepared.get()) {
                        if (!audioPlayer.isPlaying()) audioPlayer.play();
                    }
                } else {
                    if (!muxer.isPlaying()) {
                        runOnUiThread(() -> resetPlayIconAfterEnd());
                        if (audioPlayer.isPlaying()) audioPlayer.pause();
                        a = 0;
                    }
                }
            } else {
                runOnUiThread(() -> resetPlayIconOnStop());
                if (muxer.getState().getValue() < DWNativeMediaMuxer.State.ON_RUNNING.getValue()) {
                    pausePlaybackIfPlaying();
                } else {
                    muxer.setPlaying(false);
                    runOnUiThread(() -> resetPlayIconOnStopNow());
                    if (audioPlayer.isPlaying()) audioPlayer.pause();
                    a = 0;
                }
            }

            // Once running, the theme page stops its loading state and the sticker timeline lock
            // set in onClick is released.
            if (muxer.getState().getValue() >= DWNativeMediaMuxer.State.ON_RUNNING.getValue()) {
                Fragment fragment = getFragmentAt(PreviewPagerAdapter.THEME_MENU);
                if (fragment instanceof ThemeFragment2) {
                    ThemeFragment2 themeFragment2 = (ThemeFragment2) fragment;
                    themeFragment2.setLoading(false);
                }

                Fragment fragment1 = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
                if (fragment1 instanceof StickerFragment) {
                    ((StickerFragment) fragment1).setTimelineLock(false);
                }
            }
        }

        // Runs on every call: hides the effect loading view shown by applyEffect and the sticker
        // animation panel's loading.
        runOnUiThread(() -> updatePlayIconAfterBuffer());
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        if (fragment instanceof StickerAnimationFragment) {
            ((StickerAnimationFragment) fragment).showLoading(false);
        }
        return a;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching makes PreviewHandler drop any message still queued.
        previewHandler.setActivity(null);

        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);

        if (scenes != null) {
            scenes.clear();
        }

        if (audioPlayer != null) audioPlayer.release();

        ScenePreviewGenerator.clearPreviewCache(this);
        CacheCleaner.clear(this);
        BackgroundHelper.clearCache(this);
    }

    /**
     * Called by the muxer with its own definitions, which are parsed back into models. Thumbnail
     * paths are carried over by index for as many windows as there are scenes, and both lists are
     * refilled in place rather than replaced with new objects.
     */
    @Override
    public void onInitDataBuffer() {
        List<MediaModel> imgDefs = new Gson().fromJson(muxer.getImgDefJson(), new TypeToken<List<MediaModel>>() {
        }.getType());
        List<SceneMode> windowDefs = new Gson().fromJson(muxer.getWinDefJson(), new TypeToken<List<SceneMode>>() {
        }.getType());

        int numScenes = scenes.size();
        for (int i = 0; i < windowDefs.size(); i++) {
            if (i < numScenes) {
                windowDefs.get(i).setPathThumbnail(scenes.get(i).getPathThumbnail());
            }
        }

        mediaModels.clear();
        mediaModels.addAll(imgDefs);
        scenes.clear();
        scenes.addAll(windowDefs);
    }

    /**
     * Delivered by EventBus on the main thread; the in_app_purchased message hides banners and
     * refreshes the theme, frame and background pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (message.equals("in_app_purchased")) {
            Fragment fragmentInTab = getSupportFragmentManager().findFragmentById(R.id.container_preview);
            if (fragmentInTab instanceof EditorFragment) {
                ((EditorFragment) fragmentInTab).hideBannerAndRefreshFragments();
            } else if (fragmentInTab instanceof GalleryFragment) {
                ((GalleryFragment) fragmentInTab).hideBannerAd();
            } else if (fragmentInTab instanceof ExportFragment) {
                ((ExportFragment) fragmentInTab).hideBanner();
            }

            Fragment fragment = getFragmentAt(PreviewPagerAdapter.THEME_MENU);
            if (fragment instanceof ThemeFragment2)
                ((ThemeFragment2) fragment).refreshAdapter();

            Fragment fragment2 = getFragmentAt(PreviewPagerAdapter.FRAME_MENU);
            if (fragment2 instanceof ThemeFragment)
                ((ThemeFragment) fragment2).refreshThemes();

            Fragment fragment3 = getFragmentAt(PreviewPagerAdapter.BG_MENU);
            if (fragment3 instanceof BackgroundFragment) {
                ((BackgroundFragment) fragment3).refreshChildAdapter();
            }
            findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
        }
    }

    /**
     * Sets paused, which onDataBufferReady and seekToScene read, and holds queued handler
     * messages. Under the muxer lock also used by releaseMuxer, a playing preview stops frames, is
     * marked not playing and enters ON_PAUSE, which onResume looks for.
     */
    @Override
    public void onPause() {
        setLockMusicCutVisible(false);

        super.onPause();
        paused.set(true);

        previewHandler.pause();

        Fragment fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
        if (fragment instanceof EffectFragment) {
            EffectFragment effectFragment = (EffectFragment) fragment;
            effectFragment.setBusy(false);
        }

        loadingView.getVisibility();
        synchronized (muxer) {
            if (muxer.isPlaying()) {
                muxer.setFrameAvailable(false);
                muxer.setPlaying(false);
                muxer.setState(DWNativeMediaMuxer.State.ON_PAUSE);
                muxer.onTogglePlaynPause();
            }
        }
    }

    /**
     * Native play/pause callback: updates the icon and makes audio follow, once the track is
     * prepared.
     */
    @Override
    public void onPlayAndPauseMediaPlayer(final boolean isPlay) {
        runOnUiThread(() -> updatePlayIcon(isPlay));
        if (audioPlayer != null && playerPrepared.get()) {
            if (!isPlay) {
                if (audioPlayer.isPlaying()) audioPlayer.pause();
            } else {
                if (!audioPlayer.isPlaying()) audioPlayer.play();
            }
        }
    }

    /**
     * For the default track the player's length in ms becomes the model's length and trim end. For
     * any other track audio is positioned at the seek bar's fraction, 40 of 25 s giving 10 s, and
     * a resume is queued for 100 ms later; it resumes only if the muxer is still flagged playing.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playerPrepared.set(true);

        if (musicModel.getPath().equalsIgnoreCase(StorageUtils.getDefaultAudioPath(PreviewActivity.this))) {
            int duration = (int) audioPlayer.getDuration();

            musicModel.setDuration(duration);
            musicModel.setEndPos(duration);
            audioPlayer.setEndPosMs(duration);
            audioPlayer.setVideoDuration(totalDuration);

            updateAudioInfo(musicModel);
        } else {
            float curToSecond = progressBar.getProgress() * 1.0f / 100 * totalDuration;
            audioPlayer.seekToSecond(curToSecond);
            previewHandler.sendMessageDelayed(previewHandler.obtainMessage(PreviewHandler.MSG_CONTROLS, PreviewHandler.ARG_RESUME, 12), 100);
        }
    }

    /**
     * Called from the muxer with the current second. When the head pending time is reached, 4.2 s
     * being 4,200,000 against a pending 4,000,000, it is removed and the pause runs on a new
     * thread, off the callback thread.
     */
    @Override
    public void onPreviewProgressReport(float curSecond, int curScene) {
        currentSceneIndex = curScene;
        runOnUiThread(() -> onPlaybackProgress(curSecond, curScene));
        synchronized (pendingTimes) {
            if (pendingTimes.size() > 0) {
                long time = (long) (curSecond * 1000000);
                long pending = pendingTimes.get(0);
                if (time >= pending) {
                    pendingTimes.remove(0);
                    new Thread(() -> pausePlaybackIfPlaying()).start();
                }
            }
        }
    }

    /**
     * Reattaches the handler and releases held messages. A muxer left in ON_PAUSE by onPause gets
     * frames again and shows the play icon; playback itself is not restarted.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLockMusicCutVisible(false);

        previewHandler.setActivity(this);
        previewHandler.resume();

        paused.set(false);
        if (muxer != null && playImage != null && muxer.getState() == DWNativeMediaMuxer.State.ON_PAUSE) {
            muxer.setFrameAvailable(true);
            playImage.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with EventBus only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Bitmap onGetStickerDraw(float curSec) {
        return null;
    }

    @Override
    public void onEditSceneDone(int res) {
    }

    @Override
    public void onExportProgressReport(int curSecond) {
    }

    @Override
    public void onStickerReady(DWNativeMediaMuxer thiz, float second) {
        // -1 means no position; otherwise loading hides, the pause icon shows and audio plays from
        // that second.
        if (second != -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisible(false);
                    playImage.setImageResource(R.drawable.ic_pause);
                }
            });
            if (!audioPlayer.isPlaying()) audioPlayer.play();
            audioPlayer.seekToSecond(second);
        }
    }

    /**
     * Clears the flag set by exportVideo, so onBackPressed no longer returns early and reaches the
     * ExportFragment branch.
     */
    @Override
    public void onExportStarted() {
        exportInProgress.set(false);
    }

    /**
     * Reports the export to the launching screen and stores the video record in the Room database,
     * on the calling thread.
     */
    @Override
    public void onExportDone(VideoEntity videoEntity) {
        Intent intent = new Intent();
        intent.putExtra("key_result_gallery", "export_done");
        setResult(Activity.RESULT_OK, intent);

        VideoRoomDatabase.getInstance(this).videoDao().insert(videoEntity);
    }

    /**
     * True when the sticker or effect timeline reports busy; the sticker page is checked first.
     */
    public boolean isBusyEditing() {
        Fragment textFragment = getFragmentAt(PreviewPagerAdapter.STICKER_MENU);
        if (textFragment instanceof StickerFragment) {
            boolean isConsumed = ((StickerFragment) textFragment).isBusy();
            if (isConsumed) {
                return true;
            }
        }

        Fragment fragment = getFragmentAt(PreviewPagerAdapter.EFFECT_MENU);
        if (fragment instanceof EffectFragment) {
            EffectFragment effectFragment = (EffectFragment) fragment;
            return effectFragment.isBusy();
        }

        return false;
    }

    /**
     * Re-serializes the scenes, recomputes the total, rebuilds the seek bar, highlights the first
     * scene and sends both definitions with the scene to show.
     */
    public void updateScenes(int currentItemScene) {
        setLoadingVisible(true);
        windowDefJson = new Gson().toJson(scenes);

        long tempDuration = 0;
        for (SceneMode sceneMode : scenes) {
            tempDuration += sceneMode.getDuration();
        }

        setDuration(tempDuration);
        setupSeekBar();

        Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        if (fragment instanceof SceneFragment) {
            SceneFragment sceneFragment = (SceneFragment) fragment;
            sceneFragment.highlightScene(0);
            sceneFragment.refreshScenes();
        }

        imageDefJson = LayoutJson.toJson(mediaModels);

        muxer.updateDataInputDef(windowDefJson, imageDefJson, currentItemScene);
    }

    public void clearPendingTimes() {
        synchronized (pendingTimes) {
            pendingTimes.clear();
        }
    }

    public void recycleBitmaps() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
    }

    /**
     * Shares the muxer lock with onPause; it stops frames and flags the native side for
     * destruction. A null muxer, when setupData finished early, is skipped.
     */
    public void releaseMuxer() {
        if (muxer == null) return;
        synchronized (muxer) {
            muxer.setFrameAvailable(false);
            muxer.setDestroyNativeMediaMuxer(true);
        }
    }

    /**
     * Rebuilds the flat media list with global image indexes in scene order.
     */
    public void resetMediaIndexes() {
        if (mediaModels != null) {
            mediaModels.clear();
        }
        int imagePosition = 0;
        for (SceneMode scene : scenes) {
            scene.getDuration();
            for (MediaModel m : scene.getMediaModels()) {
                m.setImgIndx(imagePosition++);
                mediaModels.add(m);
            }
        }
    }

    /**
     * Saves the background on the io scheduler first. onNext carries the save result before
     * onComplete, and export starts only when it was true; an error just hides loading.
     */
    public final void exportWithQuality(AppConstants.ExportResolution scaleMode) {
        Observable.fromCallable(() -> saveCurrentBackground())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    public boolean shouldExport = true;

                    @Override
                    public void onComplete() {
                        setLoadingVisible(false);
                        if (shouldExport) {
                            exportVideo(scaleMode);
                        }
                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        shouldExport = aBoolean;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        setLoadingVisible(false);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                });
    }

    /**
     * Same as applyStickers: stickers at 6 s and 3 s in a 12 s video give 3 s, a fraction of 0.25;
     * with updateMuxer, audio and preview seek there.
     */
    public void applyStickersAndSeek(List<StickerModel> stickerModels, boolean updateMuxer) {
        this.stickerModels = stickerModels;
        long cur = totalDuration;
        for (StickerModel stickerModel : stickerModels) {
            if (stickerModel.getStartSecond() < cur) {
                cur = stickerModel.getStartSecond();
            }
        }
        float curPercent = (cur) * 1.0f / totalDuration;

        if (updateMuxer) {
            float curToSecond = cur / 1f;
            audioPlayer.seekToSecond(curToSecond);
            muxer.onToggleSeek(curPercent);
            setLoadingVisible(true);
        }
    }

    public final void exportVideo(AppConstants.ExportResolution scaleMode) {
        // Export needs at least 512 MB of free external storage.
        if (MediaShareUtil.getExternalAvailableMb() < 512L) {
            showStorageFullDialog();
            return;
        }

        int width = scaleMode.width;
        int height = scaleMode.height;

        boolean hasMovie = muxer.hasMov();
        float exportScale = width * 1.0f;
        int x = glSurfaceView.getWidth();
        int y = glSurfaceView.getHeight();

        List<BaseSticker> outList = new ArrayList<>();

        StickerSingleton instance = StickerSingleton.getInstance();
        instance.clear();

        // scale sticker
        if (stickerView.getStickersList().size() > 0) {
            instance.setSaveScale(exportScale / stickerView.getWidth());
            for (BaseSticker sticker : stickerView.getStickersList()) {
                instance.add(sticker.clone());
            }
        }

        stickerDefJson = "";

        // The definitions are taken from the muxer rather than the fields, so export gets the
        // native side's current state.
        imageDefJson = muxer.getImgDefJson();
        windowDefJson = muxer.getWinDefJson();
        if (backgroundModel != null)
            backgroundDefJson = new Gson().toJson(backgroundModel);

        if (musicModel != null) {
            musicModel.setDuration((int) totalDuration);
        }

        updateAudioInfo(musicModel);

        setLoadingVisible(true);
        exportInProgress.set(true);

        // mediaModels must hold at least one item, since its first path goes to the export
        // fragment.
        replaceFragmentWithAnimation(
                ExportFragment.newInstanceWithFrame(
                        this,
                        mediaModels.get(0).getPath(),
                        width,
                        height,
                        imageDefJson,
                        windowDefJson,
                        movieDefJson,
                        stickerDefJson,
                        frameDefJson,
                        totalDuration,
                        true,
                        audioDefJson,
                        backgroundDefJson,
                        0
                ), R.id.container_preview
        );

        MyApplication.showAdIfAllowed(this);
    }

    /**
     * Sets the flag before toggling, so the toggle starts playback.
     */
    public void resumePlayback() {
        muxer.setPlaying(true);
        muxer.onTogglePlaynPause();
    }

    @Override
    public void onExitConfirmed() {
        releaseMuxer();
        finish();
    }

    /**
     * Marks initialization; the generator reports back through onPreviewSaved and
     * onPreviewsComplete.
     */
    public final void startPreviewGeneration() {
        initializing = true;
        ScenePreviewGenerator.create(collageView, this, scenes, this).applyCurrentScene();
    }

    /**
     * Ignored before ON_RUNNING. The scene list is highlighted even when editing blocks the seek.
     * The scene starts at the sum of earlier durations: with 3, 4 and 5 s scenes, scene 2 starts
     * at 7 s, a fraction of 7 / 12.
     */
    public void seekToScene(int progress, boolean isFromScene) {
        if (muxer.getState().getValue() < DWNativeMediaMuxer.State.ON_RUNNING.getValue())
            return;

        Fragment fragment = getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        if (fragment instanceof SceneFragment) {
            SceneFragment sceneFragment = (SceneFragment) fragment;
            sceneFragment.highlightScene(progress);
            sceneFragment.refreshScenes();
        }

        if (isBusyEditing()) return;

        fragment = getSupportFragmentManager().findFragmentById(R.id.container_preview_menu);
        if (fragment instanceof AddStickerFragment || fragment instanceof StickerAnimationFragment) {
            return;
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.container_add_effect);
        if (fragment instanceof AddEffectFragment) {
            return;
        }

        setLoadingVisible(true);

        // Flags the seek so onPlaybackProgress does not scroll the list back before the new
        // position arrives.
        sceneChanging.set(true);

        lastSceneIndex = progress;

        int durationTemp = 0;
        for (int i = 0; i < progress; i++) {
            durationTemp += scenes.get(i).getDuration();
        }

        muxer.onToggleSeek(1f * durationTemp / totalDuration);
        if (isFromScene) {
            audioPlayer.seekToSecond(durationTemp);
            audioPlayer.pause();
        }

        // While the activity is paused, audio is positioned and held and the muxer is flagged as
        // not playing.
        if (paused.get()) {
            audioPlayer.seekToSecond(durationTemp);
            audioPlayer.pause();
            muxer.setPlaying(false);
        }
    }

    /**
     * Builds the audio JSON with the file path, trim start and end in seconds and the video
     * length, so a 1,500 ms start becomes "1.5". A missing file falls back to the default track;
     * null clears the JSON and returns null.
     */
    public MusicModel updateAudioInfo(MusicModel musicModel1) {
        if (musicModel1 == null) {
            audioDefJson = "";
            return null;
        }
        audioDefJson = "[\n" +
                "{\"fileName\":\"%s\",\"startPos\":%s,\"endPos\":%s,\"duration\":%d}" +
                "]";
        String endPos = "" + (float) ((musicModel1.getEndPos()) / 1000.0);
        String startPos = "" + (float) ((musicModel1.getStartPos()) / 1000.0);
        String path = musicModel1.getPath();
        if (!new File(path).exists()) {
            path = StorageUtils.getDefaultAudioPath(this);
        }
        audioDefJson = String.format(Locale.ENGLISH, audioDefJson,
                path, startPos.replace(",", "."),
                endPos.replace(",", "."), totalDuration);

        return musicModel1;
    }

    public void updateBrightness(boolean quickMax) {
        SharedPreferences prefsSystem =
                PreferenceManager.getDefaultSharedPreferences(this);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        if (quickMax || prefsSystem.getBoolean("preference_max_brightness", true)) {
            // Set brightness to maximum.
            layoutParams.screenBrightness = 1;
        } else {
            // -1 lets the window follow the system brightness.
            layoutParams.screenBrightness = -1;
        }

        runOnUiThread(() -> applyWindowParams(layoutParams));
    }

    /**
     * BackgroundHelper.loaded stays true while the panel animates. Showing waits for the next
     * layout so the panel has a size, then reveals from its centre; hiding runs the reverse
     * animation, makes the panel invisible at its end and recycles the blurred bitmap.
     */
    public void setBlurPanelVisible(Boolean isVisible) {
        BackgroundHelper.loaded.set(true);
        final View panel = findViewById(R.id.ll_blur_bg_layout);

        if (isVisible) {
            panel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);

                    int cx = panel.getWidth() / 2;
                    int cy = panel.getHeight() / 2;

                    RevealAnimationHelper.start(panel, cx, cy,
                            new RevealAnimationHelper.AnimationListener() {
                                @Override
                                public void onAnimationEnd() {
                                    BackgroundHelper.loaded.set(false);
                                }
                            }, true);
                }
            });

            panel.setVisibility(View.VISIBLE);
            panel.setClickable(true);

            findViewById(R.id.avi_edit_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.avi_edit_bg).setClickable(true);
            backgroundImage.setVisibility(View.VISIBLE);

        } else {
            int cx = panel.getWidth() / 2;
            int cy = panel.getHeight() / 2;

            RevealAnimationHelper.start(panel, cx, cy,
                    new RevealAnimationHelper.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            panel.setVisibility(View.INVISIBLE);
                            BackgroundHelper.loaded.set(false);
                        }
                    }, false);

            findViewById(R.id.avi_edit_bg).setVisibility(View.GONE);
            backgroundImage.setVisibility(View.GONE);

            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                blurredBitmap.recycle();
            }
        }
    }

    /**
     * Serializes the scenes, sums their durations into the total and sends window, image and movie
     * definitions to the muxer.
     */
    public final void setupInitialData() {
        windowDefJson = new Gson().toJson(scenes);

        long totalDuration = 0;
        for (SceneMode sceneMode : scenes) {
            totalDuration += sceneMode.getDuration();
        }
        setDuration(totalDuration);

        imageDefJson = LayoutJson.toJson(mediaModels);

        muxer.setImageInput(windowDefJson, imageDefJson);
        muxer.setMovInput(movieDefJson);
    }

    /**
     * Returns 0 when no muxer exists.
     */
    public long getRenderId() {
        return muxer != null ? muxer.getmMediaRender() : 0;
    }

    /**
     * Posts through the pausable handler with a 100 ms delay; arg2 1 hides the back and save
     * buttons, 0 shows them.
     */
    public void sendControlsMessage(boolean hide) {
        previewHandler.sendMessageDelayed(
                previewHandler.obtainMessage(PreviewHandler.MSG_CONTROLS, PreviewHandler.ARG_CONTROLS_HIDE, hide ? 1 : 0),
                100
        );
    }

    /**
     * Holds messages while the activity is paused, since shouldQueue returns true for each, and
     * runs them on resume; dispatch drops them once detached or when what is not MSG_CONTROLS.
     */
    public class PreviewHandler extends PausableHandler {
        public static final int MSG_CONTROLS = 4609089;
        public static final int ARG_CONTROLS_HIDE = 1;
        public static final int ARG_RESUME = 2;
        public static final int ARG_SHOW = 1;
        public static final int ARG_NONE = 0;
        public static final int MAX_PROGRESS = 100;
        public PreviewActivity activity;

        public PreviewHandler() {
        }

        public void setActivity(PreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            if (activity == null || msg.what != MSG_CONTROLS) {
                return;
            }

            switch (msg.arg1) {
                // Resumes only when the muxer is still flagged playing, so a pause made during the
                // delay wins.
                case ARG_RESUME:
                    if (activity.muxer.isPlaying()) {
                        activity.resumePlayback();
                    }
                    break;
                case ARG_CONTROLS_HIDE:
                    activity.findViewById(R.id.iv_back).setVisibility(msg.arg2 == 1 ? View.INVISIBLE : View.VISIBLE);
                    activity.findViewById(R.id.tv_save).setVisibility(msg.arg2 == 1 ? View.INVISIBLE : View.VISIBLE);
                    break;
            }
        }
    }

    private void showEffectLoading() {
        findViewById(R.id.view_loading_effect).setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        setLoadingVisible(true);
    }

    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        restartAudio();
    }

    private void showPlayIcon() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    private void showPauseIcon() {
        playImage.setImageResource(R.drawable.ic_pause);
    }

    private void showLoadingPanel() {
        setLoadingVisible(true);
    }

    private void hideLoadingPanel() {
        setLoadingVisible(false);
    }

    private void resetPlayIconAfterEnd() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    private void resetPlayIconOnStop() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    private void resetPlayIconNow() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    private void resetPlayIconOnStopNow() {
        playImage.setImageResource(R.drawable.ic_play);
    }

    private void updatePlayIconAfterBuffer() {
        findViewById(R.id.view_loading_effect).setVisibility(View.GONE);
    }

    private void updatePlayIcon(boolean b) {
        playImage.setImageResource(b ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    private void pausePlaybackNow() {
        pausePlaybackIfPlaying();
    }

    private void applyWindowParams(WindowManager.LayoutParams lp) {
        getWindow().setAttributes(lp);
    }

    /**
     * Turns a view x into a fraction of the surface width, so 270 of 1080 gives 0.25; toRelativeY
     * does the same for height.
     */
    public float toRelativeX(float viewX) {
        return viewX / glSurfaceView.getWidth();
    }

    public float toRelativeY(float viewY) {
        return viewY / glSurfaceView.getHeight();
    }

    /**
     * The overlay blocks the music cut area during drags and resets in onPause and onResume.
     */
    public void setLockMusicCutVisible(boolean lockMusicCutVisible) {
        int vis = lockMusicCutVisible ? View.VISIBLE : View.GONE;
        lockMusicCutView.setVisibility(vis);
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Total length in seconds, as the text input panel reads it.
     */
    public long getDurationSeconds() {
        return getTotalDuration();
    }

    /**
     * The back and save buttons hide while the text input panel shows.
     */
    public void setTextInputShowing(boolean showing) {
        sendControlsMessage(showing);
    }

    /**
     * Any button of the text input panel stops the preview first.
     */
    public void onInputButtonClick() {
        pausePlaybackIfPlaying();
    }

    @Override
    public void onQuality720() {
        exportWithQuality(AppConstants.ExportResolution.HIGH720);
    }

    @Override
    public void onQualityNormal() {
        exportWithQuality(AppConstants.ExportResolution.NORMAL480);
    }

    @Override
    public void onQuality1080() {
        exportWithQuality(AppConstants.ExportResolution.HIGH1080);
    }

    public boolean isInitializing() {
        return initializing;
    }

    public boolean isPaused() {
        return paused.get();
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isSaving() {
        return exportInProgress.get();
    }

    public boolean isSceneChanging() {
        return sceneChanging.get();
    }

    /**
     * On completion audio returns to its trim start in ms, not to 0.
     */
    public final void restartAudio() {
        audioPlayer.seekTo(audioPlayer.getStartPosMs());
    }

    public final void noop() {
    }

    public void removeEffect(long currentTime) {
        muxer.removeEffectById(currentTime);
    }

    public void updateStickerProgress(long time) {
        stickerView.updateTime(time);
    }

    /**
     * Finds a pager page by the tag "f" plus position, which ViewPager2's FragmentStateAdapter
     * uses when item ids equal positions; a page not yet created gives null, which callers handle
     * through instanceof.
     */
    public Fragment getFragmentAt(int position) {
        return getSupportFragmentManager()
                .findFragmentByTag("f" + position);
    }

    public List<MediaModel> getMediaModels() {
        return mediaModels;
    }

}
