/*
 * Hosts the template video editor. It maps the picked gallery images onto the template's scene
 * slots and feeds the scene and image layouts to a native muxer. The muxer renders a preview on a
 * GL surface while an AudioPlayer is kept in step with it. The muxer calls back into
 * onDataBufferReady, onPreviewProgressReport and onPlayAndPauseMediaPlayer, which clear the busy
 * flag, move the seek bar and start or pause the music. User actions are refused while busy or
 * while the loading view shows. Export first writes any custom background bitmap on an IO thread,
 * then passes the muxer's current layouts, the music JSON and the background JSON to an
 * ExportFragment.
 */
package com.dallavan.vmaker21.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.base.BaseActivity;
import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.db.VideoRoomDatabase;
import com.dallavan.vmaker21.model.BackgroundModel;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.dallavan.vmaker21.model.TemplateModel;
import com.bstech.slideshow.videomaker.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;

import dw.nativemedia.DWGLSurfaceView;
import dw.nativemedia.DWNativeMediaMuxer;
import dw.nativemedia.DWNativeMediaMuxer.State;

import androidx.annotation.NonNull;

import app.dialog.ExitEditVideoDialog;
import app.dialog.QualityDialog;
import app.audio.AudioPlayer;
import app.videodb.VideoEntity;
import app.media2.AppConstants;
import app.media2.BackgroundHelper;
import app.media2.ClickGuard;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.LayoutJson;
import app.media2.MediaShareUtil;
import app.media2.StorageUtils;
import app.media2.TimeFormatter;
import app.fragment.EditorFragment;
import app.fragment.MusicCutFragment2;
import adapters.TemplatePagerAdapter;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import app.analytics.Analytics;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.google.gson.reflect.TypeToken;

public class VideoMakeActivity extends BaseActivity
        implements DWNativeMediaMuxer.IDWNativeCallback, View.OnClickListener, QualityDialog.QualityListener, ExportFragment.ExportCallback, ExportFragment.ExportHomeBackListener, MediaPlayer.OnPreparedListener, ExitEditVideoDialog.ExitEditVideoListener {

    /**
     * Music descriptor sent to export; it stays empty until applyMusic fills it, and
     * applyMusic(null) empties it again.
     */
    public String musicJson = "";
    /**
     * Cached scene and image layout JSON. Both empty on entry, which makes setupData build them
     * through updateSceneInput; startExport refreshes them from the muxer.
     */
    public String winDefJson = "";
    public String imgDefJson = "";
    public AudioPlayer musicPlayer;
    public DWGLSurfaceView.DWRenderer renderer = null;
    public TemplateModel templateModel;
    public TemplatePagerAdapter pagerAdapter;
    public MusicModel musicModel;
    public List<SceneMode> sceneModes = new ArrayList<>();
    public List<MediaModel> mediaModels = new ArrayList<>();
    public DWNativeMediaMuxer muxer;
    public DWGLSurfaceView surfaceView;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public ImageView playPauseButton;
    public TextView titleView;
    public View loadingView;
    public View parentView;
    /**
     * True from setupData until the muxer's first onDataBufferReady, and again after each seek
     * until the next one; while set, clicks and background changes are ignored.
     */
    public AtomicBoolean busy;
    public SeekBar seekBar;
    /**
     * Set while the user drags the seek bar, so updateProgress stops overwriting the bar and time
     * label.
     */
    public boolean userTracking;
    public TextViewRegular processTimeView;
    public TextViewRegular durationView;
    /**
     * Becomes true in onPrepared; setMusic clears it while a new track loads, so
     * onPlayAndPauseMediaPlayer leaves the player alone until then.
     */
    public AtomicBoolean mediaPrepared;
    /**
     * Sum of scene durations from updateSceneInput, used as the denominator for every
     * percent-to-time conversion.
     */
    public long totalDuration = 0;
    /**
     * Set by startExport and cleared by onExportStarted; while true, onBackPressed does nothing.
     */
    public AtomicBoolean exporting;
    public List<GalleryModel> galleryModels = new ArrayList<>();
    public BackgroundModel backgroundModel;
    /**
     * Last preview position as a percent of totalDuration, e.g. 10 of 40 gives 25.
     */
    public int playProgress = 0;
    public final String tag = "VideoMakeActivity";
    public Bitmap backgroundBitmap = null;
    public View lockMusicCutView;

    public Runnable refreshPlayButtonTask = () -> {
        playPauseButton.setVisibility(View.GONE);
    };

    /**
     * Runs on an IO thread from exportVideo and posts showLoading to the UI. With a live bitmap,
     * it points backgroundModel at a new cache file and returns whether the write succeeded. With
     * no bitmap, or a recycled one, it returns true and keeps the current backgroundModel, so
     * export proceeds.
     */
    private Boolean saveTempBackground() throws Exception {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            runOnUiThread(this::showLoading);
            String bitmapSavePath
                    = StorageUtils.getExportCacheFile(
                    "VideoMaker_" + new SimpleDateFormat("yyMMdd_hhmmss", Locale.US)
                            .format(new Date(System.currentTimeMillis()))
                            + "_tempDw" + ".png",
                    getApplicationContext());
            // backgroundModel is switched to the image path before the save, so a failed write
            // still leaves it pointing at that file.
            backgroundModel = new BackgroundModel(BackgroundModel.BackgroundType.BG_IMAGE
                    .value, bitmapSavePath);

            return BackgroundHelper.saveBitmapAsJpeg(backgroundBitmap, bitmapSavePath);
        }
        return true;
    }

    public int launchType = 0;
    public boolean paused = false;
    public static final int TAB_MUSIC = 0;
    public static final int TAB_BACKGROUND = 1;

    /**
     * Position 0 gets the localized music label and position 1 gets "BG"; any other position is
     * left without text.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case TAB_MUSIC:
                tab.setText(getString(R.string.music));
                break;
            case 1:
                tab.setText("BG");
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_make;
    }

    /**
     * The percent is taken against totalDuration: tracker 10 of a 40 total gives 25. The UI is
     * updated only when the user is not dragging.
     */
    private void updateProgress(float tracker) {
        int progress = (int) ((tracker / (totalDuration * 1.0f)) * 100.0);
        if (!userTracking) {
            seekBar.setProgress(progress);
            processTimeView.setText(TimeFormatter.formatMinutesSeconds((int)
                    tracker));
        }
    }

    /**
     * Ignored while busy. Otherwise it frees the previous bitmap, pauses the preview, hands b to
     * the muxer and keeps b so saveTempBackground can write it at export time.
     */
    public void changeBackground(Bitmap b) {
        if (busy.get()) {
            return;
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        pausePlayback();
        muxer.changeBackground(b);
        backgroundBitmap = b;
    }

    /**
     * Ignored while busy. The previous bitmap is recycled, so a later saveTempBackground skips the
     * save and export uses this model as given.
     */
    public void changeBackgroundModel(BackgroundModel backgroundModel) {
        if (busy.get()) {
            return;
        }

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        pausePlayback();
        muxer.changeBackground(new Gson().toJson(backgroundModel));
        this.backgroundModel = backgroundModel;
    }

    @Override
    public void setupViews() {
        lockMusicCutView = findViewById(R.id.view_lock_music_cut);
        surfaceView = findViewById(R.id.surfaceview);
        viewPager = findViewById(R.id.view_pager_template);
        tabLayout = findViewById(R.id.tab_layout);
        playPauseButton = findViewById(R.id.iv_play_pause);
        titleView = findViewById(R.id.tv_title);
        loadingView = findViewById(R.id.avi_loading);
        parentView = findViewById(R.id.view_parent);
        seekBar = findViewById(R.id.seek_bar_duration);
        processTimeView = findViewById(R.id.tv_process_time);
        durationView = findViewById(R.id.tv_duration);
        // The seek bar starts disabled.
        seekBar.setEnabled(false);
    }

    @Override
    public void finish() {
        // Releases the muxer on every finish path, not only on confirmed exit.
        releaseMuxer();
        super.finish();
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_export).setOnClickListener(this);
        findViewById(R.id.iv_play_pause).setOnClickListener(this);
    }

    @Override
    public void setupData() {
        // Input stays blocked until the muxer reports its first buffer.
        busy = new AtomicBoolean(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        // The template, launch type and gallery list come from the intent extras; a missing bundle
        // or template stops here with an exception.
        templateModel = bundle.getParcelable("com.dallavan.KEY_PUT_TEMPLATE");

        pagerAdapter = new TemplatePagerAdapter(this, this, templateModel);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        new TabLayoutMediator(tabLayout, viewPager, true,
                (tab, position) -> configureTab(tab, position))
                .attach();
        // Defaults to 1 when the extra is absent.
        launchType = bundle.getInt("com.dallavan.KEY_PUT_TYPE_EX", 1);

        backgroundModel = new BackgroundModel();
        exporting = new AtomicBoolean(false);

        // The gallery list must hold at least as many entries as there are media slots across all
        // scenes, because the loop below indexes it by a running counter.
        galleryModels = bundle.getParcelableArrayList("com.dallavan.KEY_PUT_GALLERYS");
        Gson gson = new Gson();
        String json = gson.toJson(galleryModels);

        titleView.setText(templateModel.getTitle());
        muxer = new DWNativeMediaMuxer();
        muxer.setNativeCallback(this);
        renderer = new DWGLSurfaceView.DWRenderer(muxer);
        surfaceView.setRenderer(renderer);

        mediaPrepared = new AtomicBoolean(false);
        musicPlayer = new AudioPlayer(getApplicationContext());
        musicPlayer.setPreparedListener(this);
        musicPlayer.load(templateModel.getPathMusic());
        musicPlayer.setStartPosMs(0);

        sceneModes = templateModel.getSceneModes();
        int imgIndex = 0;
        // Fills each slot in scene order. A scene of duration 6 with 3 slots gives each slot 2.
        for (SceneMode mode : sceneModes) {
            for (int i = 0; i < mode.getMediaModels().size(); i++) {
                MediaModel mediaModel = mode.getMediaModels().get(i);
                mediaModel.setPath(galleryModels.get(imgIndex).getPath());
                // The transition index is chosen from the slot's own grid before the next lines
                // overwrite that grid with the scene's grid.
                mediaModel.setTransitionIndx(DWNativeMediaMuxer
                        .randomTransIndex(mediaModel.getGridX(), mediaModel.getGridY()));
                mediaModel.setSceneIndex(mode.getSceneIndex());
                mediaModel.setGridY(mode.getGridY());
                mediaModel.setGridX(mode.getGridX());
                mediaModel.setDuration(1F * mode.getDuration() / mode.getMediaModels().size());
                mediaModel.setImgIndx(imgIndex);
                imgIndex++;
            }
        }

        // Flattens every slot into mediaModels and renumbers them 0, 1, 2 and so on, in scene
        // order, matching the order used above.
        mediaModels.clear();
        imgIndex = 0;
        for (SceneMode mode : sceneModes) {
            for (MediaModel mediaModel : mode.getMediaModels()) {
                mediaModel.setImgIndx(imgIndex++);
                mediaModels.add(mediaModel);
            }
        }

        // The native renderer and inputs are set up only while the muxer is still before
        // ON_STARTED. Since both JSON fields start empty, the first pass goes through
        // updateSceneInput and so sets totalDuration.
        if (muxer.getState().getValue() < State.ON_STARTED.getValue()) {
            muxer.createNativeMediaRender();

            if (imgDefJson.isEmpty() && winDefJson.isEmpty()) {
                updateSceneInput();
            } else {
                muxer.setImageInput(winDefJson, imgDefJson);
            }
            muxer.setState(State.ON_STARTED);
        }

        muxer.setBackgroundInput(new Gson().toJson(backgroundModel));

        // Describes the template's own track. onPrepared compares its path with the template path
        // to detect the initial load.
        musicModel = new MusicModel(R.drawable.ic_album_default
                , templateModel.getNameMusic(),
                templateModel.getPathMusic(), 0, 0);
        setForceMax(false);
        durationView.setText(TimeFormatter.formatMinutesSeconds((int)
                totalDuration));
        setupSeekBar();
        DialogUtils.init(this);
    }

    /**
     * Serializes scenes and slots, recomputes totalDuration as the sum of scene durations (e.g. 5
     * + 7 gives 12) and pushes both layouts plus the template movie to the muxer.
     */
    public final void updateSceneInput() {
        winDefJson = new Gson().toJson(sceneModes);
        totalDuration = 0;
        for (SceneMode mode : sceneModes) {
            totalDuration += (long) mode.getDuration();
        }
        imgDefJson = LayoutJson.toJson(mediaModels);
        muxer.setImageInput(winDefJson, imgDefJson);
        muxer.setMovInput(templateModel.getPathFile());
    }

    /**
     * Checks run in order: export in progress, locked music cut, an open music cut fragment, the
     * editor's own back handling, then an export screen. Only after all of these does it ask
     * before leaving the editor, or pop the back stack.
     */
    @Override
    public void onBackPressed() {
        if (exporting.get()) {
            return;
        }
        if (lockMusicCutView.getVisibility() == View.VISIBLE) {
            return;
        }
        Fragment musicCutFragment = getSupportFragmentManager().findFragmentById
                (R.id.music_change_container);
        if (musicCutFragment instanceof MusicCutFragment2) {
            // The music cut fragment is popped only when it reports that playback stopped; either
            // way the press is consumed.
            if (((MusicCutFragment2) musicCutFragment).stopPlayback()) {
                getSupportFragmentManager().popBackStack();
            }
            return;
        }
        Fragment mainFrag = getSupportFragmentManager().findFragmentById(R.id.container_maker);
        if (mainFrag instanceof EditorFragment) {
            // The editor returning false consumes the press; returning true lets it continue to
            // the checks below.
            if (!((EditorFragment) mainFrag).handleBackPress()) {
                return;
            }
        }
        if (mainFrag instanceof ExportFragment) {
            ((ExportFragment) mainFrag).handleBackPressed();
            return;
        }
        // With nothing on the back stack, leaving would close the editor, so the preview pauses
        // and ExitEditVideoDialog asks first; confirmation arrives in onExitConfirmed.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            pausePlayback();
            ExitEditVideoDialog.newInstance(this)
                    .show(getSupportFragmentManager(), ExitEditVideoDialog.class.getSimpleName());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped while loading or busy (with a wait message), and repeated taps are
        // filtered by ClickGuard.
        if (findViewById(R.id.avi_loading).getVisibility() == View.VISIBLE) {
            GlobalToast.showResText(getApplicationContext(), R.string.please_wait);
            return;
        }
        if (busy.get()) {
            GlobalToast.showResText(getApplicationContext(), R.string.please_wait);
            return;
        }
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_play_pause:
                // The play flag is flipped first, and then the muxer is told to apply it.
                muxer.setPlaying(!muxer.isPlaying());
                muxer.onTogglePlaynPause();

                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_export:
                pausePlayback();
                // The export button always uses 720p; other resolutions come only through the
                // QualityDialog callbacks.
                exportVideo(AppConstants.ExportResolution.HIGH720);
                Analytics.logEvent("vmaker_export_video_template");
                break;
        }
    }

    /**
     * A no-op when already paused, unlike startPlayback, which always sets playing and toggles.
     */
    public void pausePlayback() {
        if (muxer.isPlaying()) {
            muxer.setPlaying(false);
            muxer.onTogglePlaynPause();
        }

    }

    public void startPlayback() {
        muxer.setPlaying(true);
        muxer.onTogglePlaynPause();

    }

    /**
     * Called by the muxer when a buffer is ready; UI work is posted through runOnUiThread. It
     * clears busy and hides loading. If the activity is paused it pauses the preview and returns
     * 0; otherwise it shows the pause icon, starts the music if needed and returns 1.
     */
    @Override
    public int onDataBufferReady(DWNativeMediaMuxer thiz) {
        busy.set(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });

        if (paused) {
            runOnUiThread(this::showPlayIcon);
            pausePlayback();
            return 0;
        }
        runOnUiThread(this::showPauseIcon);
        if (!musicPlayer.isPlaying()) {
            musicPlayer.play();
        }
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, stops the music and frees the background bitmap.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (musicPlayer != null) {
            musicPlayer.stopAndReset();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    /**
     * Rebuilds the slot and scene lists from the muxer's current JSON. The local lists shadow the
     * fields, so the fields are reached through this.
     */
    @Override
    public void onInitDataBuffer() {
        Gson gson1 = new Gson();
        Type type = new TypeToken<List<MediaModel>>() {
        }.getType();
        List<MediaModel> mediaModels =
                gson1.fromJson(muxer.getImgDefJson(),
                        type);
        Type type1 = new TypeToken<List<SceneMode>>() {
        }.getType();
        List<SceneMode> sceneModes =
                gson1.fromJson(muxer.getWinDefJson(),
                        type1);

        // carry the thumbnails of the current scenes over to the new scenes
        int sceneSize = this.sceneModes.size();
        // Thumbnails are copied by index only where the old list has that index; any extra new
        // scenes keep what the JSON gave them.
        for (int i = 0; i < sceneModes.size(); i++) {
            if (i < sceneSize) {
                sceneModes.get(i).setPathThumbnail(this.sceneModes.get(i).getPathThumbnail());
            }
        }
        //update listMediaModel
        this.mediaModels.clear();
        // Contents are replaced in place, so any holder of these same list objects sees the new
        // data.
        this.mediaModels.addAll(mediaModels);

        //update listSceneModes
        this.sceneModes.clear();
        this.sceneModes.addAll(sceneModes);
    }

    /**
     * Delivered on the main thread. Only "in_app_purchased" is handled, by hiding banners in the
     * editor or export fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        switch (event) {
            case "in_app_purchased":
                Fragment fragment = getSupportFragmentManager().findFragmentById
                        (R.id.container_maker);
                if (fragment instanceof EditorFragment) {
                    ((EditorFragment) fragment).hideBannerAndRefreshFragments();
                } else if (fragment instanceof ExportFragment) {
                    ((ExportFragment) fragment).hideBanner();
                }
                break;
        }
    }

    /**
     * If the loading view is showing, the muxer is left untouched and its state never becomes
     * ON_PAUSE, so onResume will not call muxer.onResume. The paused flag still makes the next
     * onDataBufferReady pause the preview.
     */
    @Override
    public void onPause() {
        setLockMusicCutVisible(false);
        super.onPause();
        boolean isLoading = loadingView.getVisibility() == View.VISIBLE;
        if (!isLoading) {
            // The flags and state change together under the muxer's lock; the toggle that acts on
            // them runs after the lock is released.
            synchronized (muxer) {
                muxer.setFrameAvailable(false);
                muxer.setPlaying(false);
                muxer.setState(State.ON_PAUSE);
            }
            muxer.onTogglePlaynPause();
        }

        Fragment musicCutFragment = getSupportFragmentManager().findFragmentById
                (R.id.music_change_container);
        if (musicCutFragment instanceof MusicCutFragment2) {
            ((MusicCutFragment2) musicCutFragment).pausePlayback();
        }

        paused = true;
    }

    @Override
    public void onPlayAndPauseMediaPlayer(boolean isResume) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playPauseButton.setImageResource(
                        isResume ? R.drawable.ic_pause : R.drawable.ic_play);
            }
        });
        if (musicPlayer != null && mediaPrepared.get()) {
            if (!isResume) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            } else {
                if (!musicPlayer.isPlaying()) {
                    musicPlayer.play();
                }
            }
        }
    }

    public void setUserInputEnabled(boolean boo) {
        viewPager.setUserInputEnabled(boo);
    }

    /**
     * For the template's own track, the whole file becomes the clip: end equals duration, and
     * applyMusic builds the export JSON. For another track, the music jumps to the seek bar
     * position: 50 percent of a 30 second video seeks to 15.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPrepared.set(true);
        if (musicModel.getPath().equalsIgnoreCase
                (templateModel.getPathMusic())) {
            int duration = (int) musicPlayer.getDuration();
            musicModel.setDuration(duration);
            musicModel.setEndPos(duration);
            musicPlayer.setEndPosMs(duration);
            musicPlayer.setVideoDuration(totalDuration);
            applyMusic(musicModel);
        } else {
            float tracker = (seekBar.getProgress() * 1.0f / 100) * totalDuration;
            musicPlayer.seekToSecond(tracker);
        }
    }

    @Override
    public void onPreviewProgressReport(float seconds, int sceneIdx) {
        // The music restarts from 0 when the preview is back at 0, or when the music has reached
        // its end position, so it loops within the clip.
        playProgress = (int) ((seconds / (totalDuration * 1.0f)) * 100.0);

        if (musicPlayer != null && musicPlayer
                .isPlaying()) {
            if (seconds == 0) {
                musicPlayer.seekToSecond(0);
            } else if (musicPlayer.getCurrentPosition() >= musicPlayer.getEndPosMs()) {
                musicPlayer.seekToSecond(0);
            }
        }

        runOnUiThread(() -> updateProgress(seconds));
    }

    @Override
    public void onExportProgressReport(int progress) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setLockMusicCutVisible(false);
        paused = false;
        // The muxer is resumed only if onPause actually moved it to ON_PAUSE.
        if (muxer.getState() == State.ON_PAUSE) {
            muxer.setFrameAvailable(true);
            muxer.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering is guarded because onStart runs on every return to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * With a max of 100, progress is a percent of totalDuration.
     */
    public final void setupSeekBar() {
        seekBar.setProgress(0);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Long math: a 40 second total at 25 percent shows 10.
                    long currentPos = totalDuration * progress / 100;
                    processTimeView.setText(TimeFormatter.formatMinutesSeconds((int) currentPos));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userTracking = true;
                // Dragging pauses both the music and the preview.
                musicPlayer.pause();
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                loadingView.setVisibility(View.VISIBLE);
                // The muxer takes the position as a fraction of 0 to 1, while the music takes
                // seconds: 25 percent of 40 gives 0.25 and 10.
                float tracker = (float) ((seekBar.getProgress() * 1.0 / 100) * 1.0);
                muxer.onToggleSeek(tracker);
                // Stays busy until the muxer's next onDataBufferReady clears it and hides loading.
                busy.set(true);
                musicPlayer.seekToSecond(tracker * totalDuration);

                // userTracking is cleared 100 ms after release, so updateProgress leaves the bar
                // alone for that long.
                seekBar.postDelayed(() -> userTracking = false, 100);
            }
        });
    }

    /**
     * Shows a one-button message that only dismisses itself.
     */
    public final void showStorageFullDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(VideoMakeActivity.this).create();
        alertDialog.setMessage(getString(R.string.storage_full));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Stops with the storage dialog when getExternalAvailableMb reports under 512. Otherwise it
     * takes the muxer's current layouts, sets exporting (which blocks back presses until
     * onExportStarted) and opens the export screen. mediaModels must not be empty, since its first
     * path is passed along.
     */
    public final void startExport(AppConstants.ExportResolution type) {
        long avail = MediaShareUtil.getExternalAvailableMb();
        if (avail < 512) {
            showStorageFullDialog();
            return;
        }
        int videoWidth = type.width;
        int videoHeight = type.height;


        imgDefJson = muxer.getImgDefJson();
        winDefJson = muxer.getWinDefJson();

        exporting.set(true);

        Fragment fragment = ExportFragment.newInstance(VideoMakeActivity.this,
                mediaModels.get(0).getPath(), videoWidth, videoHeight,
                imgDefJson, winDefJson
                , templateModel.getPathFile(), "", totalDuration, true,
                musicJson,
                new Gson().toJson(backgroundModel), 1)
                .setExportHomeListener(VideoMakeActivity.this);

        replaceFragmentWithAnimation(fragment, R.id.container_maker);
        MyApplication.showAdIfAllowed(VideoMakeActivity.this);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showPauseIcon() {
        playPauseButton.setImageResource(R.drawable.ic_pause);
    }

    private void showPlayIcon() {
        playPauseButton.setImageResource(R.drawable.ic_play);
    }

    /**
     * saveTempBackground runs on an IO thread and its result arrives on the main thread. proceed
     * starts true and takes the emitted value; export starts only on completion with true. An
     * exception goes to onError, which just hides loading.
     */
    public void exportVideo(AppConstants.ExportResolution videoResolution) {
        Observable.fromCallable(this::saveTempBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer
                        <Boolean>() {
                    public boolean proceed = true;

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        proceed = aBoolean;
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                        if (proceed) {
                            startExport(videoResolution);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }
                });
    }

    @Override
    public void onQuality720() {
        exportVideo(AppConstants.ExportResolution.HIGH720);
    }

    @Override
    public void onQualityNormal() {
        exportVideo(AppConstants.ExportResolution.NORMAL480);
    }

    @Override
    public void onQuality1080() {
        exportVideo(AppConstants.ExportResolution.HIGH1080);
    }

    @Override
    public void onQuality1080Vip() {
    }

    /**
     * Stores the finished video in the Room database on the calling thread, then posts
     * "update_studio" on EventBus.
     */
    @Override
    public void onExportDone(VideoEntity videoEntity) {
        VideoRoomDatabase.getInstance(VideoMakeActivity.this).videoDao().insert(videoEntity);
        EventBus.getDefault().post("update_studio");
    }

    @Override
    public void onExportStarted() {
        // Re-enables back presses that startExport blocked.
        exporting.set(false);
    }

    @Override
    public void onBackToHome() {
        // Whatever launchType is, sets RESULT_OK, finishes and plays the close animation.
        if (launchType == 1) {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.ac_close_enter, R.anim.ac_close_exit);
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
            overridePendingTransition(R.anim.ac_close_enter, R.anim.ac_close_exit);
        }
    }

    @Override
    public void onEditSceneDone(int changeByte) {
    }

    @Override
    public void onStickerReady(final DWNativeMediaMuxer me, final float timeLeft) {
    }

    /**
     * Calls the superclass back handling directly, so this class's onBackPressed checks are
     * skipped after the user confirms.
     */
    @Override
    public void onExitConfirmed() {
        releaseMuxer();
        super.onBackPressed();
    }

    /**
     * Marks the muxer for destruction under its lock; it can also run from finish.
     */
    public final void releaseMuxer() {
        synchronized (muxer) {
            muxer.setFrameAvailable(false);
            muxer.setDestroyNativeMediaMuxer(true);
        }
    }

    /**
     * Builds a one-entry JSON array with start and end in seconds and the video length. An end of
     * 95000 ms becomes "95.0". A missing file is swapped for the default audio path. It returns
     * the model it was given, so callers can store it.
     */
    public MusicModel applyMusic(MusicModel musicModel) {
        if (musicModel == null) {
            musicJson = "";
        } else {
            musicJson = "[\n" +
                    "{\"fileName\":\"%s\",\"startPos\":%s,\"endPos\":%s,\"duration\":%d}" +
                    "]";
            String end = (float) (musicModel.getEndPos() / 1000.0) + "";
            // Any comma in the number text becomes a dot, keeping JSON number syntax.
            end = end.replace(",", ".");
            String start = (float) (musicModel.getStartPos() / 1000.0) + "";
            start = start.replace(",", ".");
            String fileName = musicModel.getPath();
            if (!new File(fileName).exists()) {
                fileName = StorageUtils.getDefaultAudioPath(this);
            }
            musicJson = String.format(Locale.ENGLISH, musicJson, fileName,
                    start,
                    end, totalDuration);
        }
        return musicModel;
    }

    /**
     * A null model or a zero duration loads nothing and empties musicJson. Otherwise it clears
     * mediaPrepared until the new track fires onPrepared, loads the clip bounds and stores the
     * model.
     */
    public void setMusic(MusicModel musicModel) {
        //music
        musicPlayer.stopAndResetSafely();
        if (musicModel == null || musicModel.getDuration() == 0) {
            musicPlayer.load("");
            applyMusic(null);
        } else {
            mediaPrepared.set(false);
            musicPlayer.load(musicModel.getPath());
            musicPlayer.setStartPosMs(musicModel.getStartPos());
            musicPlayer.setEndPosMs(musicModel.getEndPos());
            musicPlayer.setVideoDuration(totalDuration);
            this.musicModel = applyMusic(musicModel);
        }
    }

    public void setLockMusicCutVisible(boolean visible) {
        lockMusicCutView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks a fragment up by the tag "f" plus the position, e.g. "f1" for TAB_BACKGROUND.
     */
    public final Fragment findTabFragment(int position) {
        return getSupportFragmentManager().findFragmentByTag("f" + position
        );
    }

    public boolean isBusy() {
        return busy.get();
    }
}
