/*
 * Lets the user edit one scene of a slideshow project against a live native preview, then hands
 * the edited scene back to the caller. setupData reads the scene, render id, scene list and grid
 * type from the launching intent, builds the photo, duration and style tabs (pager positions 0 to
 * 2), and wires a DWNativeMediaMuxer to the GL surface with this activity as its callback. Edits
 * that reach the muxer update the in-memory SceneMode and the muxer together, calling its setters
 * or sending Gson JSON. Each of them sets the loading flag first, which blocks clicks and back
 * presses until onDataBufferReady clears it and refreshes the play button. Applying checks for
 * blank placeholder tiles, queues muxer teardown on the GL thread, renders a thumbnail through
 * ScenePreviewGenerator, and returns the scene and the all-scenes transition index in the result
 * intent.
 */
package com.dallavan.vmaker21.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.editor2.EditImageFragment;
import app.fragment.CropFragment;
import app.fragment.DurationTabFragment;
import app.fragment.EditPhotoTabFragment;
import app.fragment.GalleryFragment;
import app.fragment.StyleTabFragment;
import app.fragment.TransitionFragment;
import app.media2.DialogUtils;
import app.media2.GlobalToast;
import app.media2.ScenePreviewGenerator;
import app.media2.StorageUtils;

import adapters.SceneStyleAdapter;
import adapters.SceneTabsPagerAdapter;

import com.dallavan.vmaker21.base.BaseActivity;
import com.dallavan.vmaker21.custom.view.collage.view.CollageView;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import dw.nativemedia.DWGLSurfaceView;
import dw.nativemedia.DWNativeMediaMuxer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditSceneActivity extends BaseActivity implements View.OnClickListener, DWNativeMediaMuxer.IDWNativeCallback, SceneStyleAdapter.OnStyleSelectedListener {

    public final String TAG = "EditSceneActivity";
    public SceneTabsPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public DWNativeMediaMuxer muxer;
    public DWGLSurfaceView glSurfaceView;
    public SceneMode currentScene;
    /**
     * Copy of the scene taken at setup and after updateSceneMedia; applySceneStyle takes media
     * from it when a new style has more tiles than the current scene.
     */
    public SceneMode originalScene;
    /**
     * Read from the intent and passed to muxer.setmRendererInstance before the renderer is
     * created.
     */
    public long renderId = 0L;
    /**
     * Every scene of the project, from the intent; collectAllMedia counts over it, and
     * finishWithPreview writes the edited scene back into it by scene index.
     */
    public List<SceneMode> scenes;
    public CollageView collageView;
    /**
     * Holds the value returned by muxer.setDurationForScene.
     */
    public long sceneDuration;
    /**
     * Null until exitWithResult points it at currentScene; onEditSceneDone and finishWithPreview
     * return it to the caller.
     */
    public SceneMode nextScene;
    /**
     * -1 means no transition is to be applied to all scenes; applyTransition sets it only when
     * applyToAllScenes is true, and cancelPhotoTransition resets it.
     */
    public int transitionIndexAll = -1;
    /**
     * Baseline copies of the current scene's media, separate from currentScene's own models;
     * cancelPhotoTransition restores transition indexes from it by position.
     */
    public List<MediaModel> mediaModels;
    /**
     * Set in onPause and cleared in onResume, so updatePlaybackUi can keep playback stopped when
     * data arrives while the activity is in the background.
     */
    public boolean paused;
    public DWGLSurfaceView.DWRenderer renderer = null;
    /**
     * Photo total across all scenes, kept in step by onStyleSelected to hold the project limit of
     * 50.
     */
    public int photoCount = 0;
    /**
     * A value of 1 hides the style tab in setupData.
     */
    public int gridType = 0;
    public ImageView playButton;
    /**
     * Starts true so clicks and back presses are refused until the first onDataBufferReady.
     */
    public boolean loading = true;
    public View lockView;
    public View loadingView;

    private ImageView getGuideImage() {
        return guideImage;
    }

    public ImageView guideImage;
    /**
     * Raised by applySceneStyle when it fills a tile with the blank image; updatePlaybackUi shows
     * one toast and clears it.
     */
    public boolean hasBlankImages = false;

    /**
     * A single instance, so removeCallbacks can cancel the hide that postDelayed queued earlier.
     */
    public Runnable hidePlayRunnable = this::hidePlayButton;


    /**
     * Queued on the GL thread by queueEvent when cancelling; Java monitors are reentrant, so the
     * lock that destroyMuxer takes again on the same object does not block.
     */
    private void releaseNativeMuxer() {
        synchronized (muxer) {
            destroyMuxer();
        }
    }

    private void releaseNativeMuxerAsync() {
        synchronized (muxer) {
            destroyMuxer();
        }
    }

    /**
     * Runs on the UI thread after the muxer reports a ready buffer, ending the loading state
     * started by an edit.
     */
    private void updatePlaybackUi(AtomicInteger atomicInteger) {
        if (hasBlankImages) {
            GlobalToast.showResText(this, R.string.replace_blank_imgs);
            hasBlankImages = false;
        }

        findViewById(R.id.avi_loading).setVisibility(View.GONE);
        // While playing, the button hides after 1 s; when stopped, any pending hide is cancelled
        // so the play icon stays visible.
        getPlayButton().setImageResource(muxer.isPlaying() ? R.drawable.ic_pause_2 : R.drawable.ic_play_2);
        getPlayButton().setVisibility(View.VISIBLE);

        if (!muxer.isPlaying()) {
            getPlayButton().removeCallbacks(hidePlayRunnable);
        } else {
            getPlayButton().postDelayed(hidePlayRunnable, 1000);
        }

        // Both the transition menu and the style tab are told loading ended, as each was put into
        // a loading state when its edit started.
        Fragment menuFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_edit_scene);
        if (menuFragment instanceof TransitionFragment) {
            ((TransitionFragment) menuFragment).setLoading(false);
        }

        Fragment stylePositionFragment = getFragmentAt(2);
        if (stylePositionFragment instanceof StyleTabFragment) {
            ((StyleTabFragment) stylePositionFragment).setLoading(false);
        }

        // If data arrived while in the background, a muxer whose state value is still below
        // ON_RUNNING is paused outright, while one already in ON_PAUSE has the counter shared with
        // onDataBufferReady set to 0, its playing flag cleared and the play icon shown.
        if (paused) {
            if (muxer.getState().getValue() < DWNativeMediaMuxer.State.ON_RUNNING.getValue()) {
                pausePlayback();
            } else if (muxer.getState() == DWNativeMediaMuxer.State.ON_PAUSE) {
                atomicInteger.set(0);
                muxer.setPlaying(false);
                getPlayButton().setImageResource(R.drawable.ic_play);
            }
        }

        runOnUiThread(this::hideLoading);
    }

    // Pages of the view pager are tagged "android:switcher:<pager id>:<position>"
    public final Fragment getFragmentAt(int posX) {
        String fragTag = "android:switcher:" + R.id.view_pager_edit + ":" + posX;
        // findFragmentByTag returns null when that page has not been created, which is why callers
        // test with instanceof before casting.
        return getSupportFragmentManager().findFragmentByTag(fragTag);
    }

    public SceneMode getCurrentScene() {
        return currentScene;
    }

    public void setLoading(boolean loading) {
        // The flag is set at once on the calling thread, which may be a muxer callback thread;
        // only the view changes are posted to the UI thread.
        this.loading = loading;
        runOnUiThread(()-> setLoadingState(loading));
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * While loading, cancel and apply stop taking clicks and apply turns grey; on clearing, the
     * spinner hides at once but the touch-blocking overlay stays 500 ms longer.
     */
    private void setLoadingState(boolean isLoading) {
        if (isLoading) {
            findViewById(R.id.tv_cancel).setClickable(false);
            findViewById(R.id.tv_apply).setClickable(false);
            ((TextView) findViewById(R.id.tv_apply)).setTextColor(getResources().getColor(R.color.text_gray));
            findViewById(R.id.avi_loading).setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_cancel).setClickable(true);
            findViewById(R.id.tv_apply).setClickable(true);
            ((TextView) findViewById(R.id.tv_apply)).setTextColor(getResources().getColor(R.color.ori));
            findViewById(R.id.avi_loading).setVisibility(View.GONE);
            new Handler().postDelayed(this::hideLoadingLater, 500);
        }
    }

    public void setTransitionIndexAll(int index){
        this.transitionIndexAll = index;
    }

    /**
     * Disabling gives each tab view a touch listener that returns true, consuming every touch so
     * tabs cannot be switched; enabling removes those listeners. The tab strip is taken to be the
     * TabLayout's first child.
     */
    public void setTabTouchEnabled(Boolean enabled){
        if (!enabled) {
            LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        } else {
            LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setOnTouchListener(null);
            }
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void hideLoadingLater() {
        loadingView.setVisibility(View.GONE);
    }

    public void setSceneDuration(long duration) {
        setLoading(true);
        // duration is in milliseconds.
        sceneDuration = muxer.setDurationForScene(currentScene.getSceneIndex(), duration);
        // The cast applies before the division, so the scene keeps whole seconds: 6500 ms gives 6.
        currentScene.setDuration((int) duration / 1000);

        for (MediaModel model : currentScene.getMediaModels()) {
            // Seconds split evenly by photo count: 6000 ms over 4 photos gives 1.5 s
            // each. A scene with no photos would divide by zero.
            model.setDuration(1F * duration / 1000 / currentScene.getCountPhotos());
        }
    }

    /**
     * The baseline gets copies of the new list while the scene keeps the list itself, and
     * originalScene is refreshed; the muxer receives a one-scene list as JSON along with the media
     * JSON.
     */
    public void updateSceneMedia(List<MediaModel> list) {
        setLoading(true);

        mediaModels.clear();
        for (MediaModel model : list) {
            mediaModels.add(model.copy());
        }
        currentScene.setMediaModels(list);
        originalScene = currentScene.copy();

        String sceneListJson = new Gson().toJson(Arrays.asList(currentScene));
        String mediaInfoListJson = new Gson().toJson(list);
        muxer.updateDataInputDef(sceneListJson, mediaInfoListJson, 0);
    }

    /**
     * index is the tile position within the current scene; the muxer is updated before the model's
     * path.
     */
    public void replacePhoto(int index, String path) {
        setLoading(true);
        muxer.setImgForTile(currentScene.getSceneIndex(), index, path);
        currentScene.getMediaModels().get(index).setPath(path);
    }


    /**
     * Without applyToAll only the tile at photoIndex changes, and an index outside the list
     * changes no model; with it, every tile of the scene gets transIndex. applyToAllScenes only
     * records the index for the caller.
     */
    public void applyTransition(int transIndex, int photoIndex, boolean applyToAll, boolean applyToAllScenes) {
        setLoading(true);
        if (!applyToAll) {
            muxer.setTransForTile(currentScene.getSceneIndex(), photoIndex, transIndex);
            for (int i = 0; i < currentScene.getMediaModels().size(); i++) {
                if (i == photoIndex) {
                    currentScene.getMediaModels().get(i).setTransitionIndx(transIndex);
                    break;
                }
            }
        } else {
            muxer.setTransForScene(currentScene.getSceneIndex(), transIndex);
            for (MediaModel model : currentScene.getMediaModels()) {
                model.setTransitionIndx(transIndex);
            }
        }

        // The photos tab is refreshed so its list shows the new transition indexes.
        Fragment currFrag = getFragmentAt(0);
        if (currFrag instanceof EditPhotoTabFragment) {
            ((EditPhotoTabFragment) currFrag).setMediaList(currentScene.getMediaModels());
        }

        if (applyToAllScenes){
            transitionIndexAll = transIndex;
        }
    }

    /**
     * Tiles other than photoIndex are compared with the baseline; only if one differs are those
     * tiles reset and the baseline JSON sent to the muxer, so an unchanged scene costs no reload.
     * The photoIndex tile keeps its current value. The baseline must have at least as many entries
     * as the scene.
     */
    public void cancelPhotoTransition(int photoIndex) {
        boolean hasChanges = false;
        for (int i = 0; i < currentScene.getMediaModels().size(); i++) {
            if (i != photoIndex && (currentScene.getMediaModels().get(i).getTransitionIndx() != mediaModels.get(i).getTransitionIndx())) {
                hasChanges = true;
                break;
            }
        }

        if (hasChanges) {
            for (int i = 0; i < currentScene.getMediaModels().size(); i++) {
                if (i != photoIndex) {
                    currentScene.getMediaModels().get(i).setTransitionIndx(mediaModels.get(i).getTransitionIndx());
                }
            }
            setLoading(true);
            String mediaInfoListJson = new Gson().toJson(mediaModels);
            muxer.cancelSetTransForScene(photoIndex, mediaInfoListJson);
        }
        transitionIndexAll = -1;
    }

    /**
     * Resets the baseline to fresh copies of the scene's media, then closes an open transition
     * menu through the superclass back handling, which skips this class's loading check.
     */
    public void restoreMediaModels() {
        mediaModels.clear();
        mediaModels.addAll(currentScene.copy().getMediaModels());
        Fragment menuFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_edit_scene);
        if (menuFragment instanceof TransitionFragment)
            super.onBackPressed();
    }

    /**
     * The result has the chosen style's grid and the current scene's index, with its tiles filled
     * from the current scene, then originalScene, then blank images.
     */
    public void applySceneStyle(int sceneIndex, SceneMode scene) {
        setLoading(true);
        SceneMode newScene = scene.copy();
        newScene.setSceneIndex(currentScene.getSceneIndex());

        Random rand = new Random();

        // The current duration is kept if it allows at least one second per photo of the new
        // style; otherwise it becomes the photo count plus 0 or 1 at random. Example: 3 s with a
        // 4-photo style gives 4 or 5 s.
        if (currentScene.getDuration() >= newScene.getCountPhotos() * 1)
            newScene.setDuration(currentScene.getDuration());
        else
            newScene.setDuration(1 * newScene.getCountPhotos() + rand.nextInt(2));

        for (int i = 0; i < newScene.getMediaModels().size(); i++) {
            MediaModel model;

            if (i < currentScene.getMediaModels().size()) {
                model = currentScene.getMediaModels().get(i);
                model.setGridX(newScene.getGridX());
                model.setGridY(newScene.getGridY());
            } else if (i < originalScene.getMediaModels().size()) {
                model = originalScene.getMediaModels().get(i);
                model.setGridX(newScene.getGridX());
                model.setGridY(newScene.getGridY());
            } else {
                model = new MediaModel(StorageUtils.getBlankImagePath(this), newScene.getGridX(), newScene.getGridY());
                if (!hasBlankImages){
                    hasBlankImages = true;
                }
            }

            // The new scene's duration is split evenly over the grid's tiles: 8 s on a 2x2
            // grid gives 2.0 s per photo.
            float duration = 1F * newScene.getDuration() / (newScene.getGridX() * newScene.getGridY());
            model.setDuration(duration);
            model.setSceneIndex(currentScene.getSceneIndex());
            newScene.getMediaModels().set(i, model);
        }

        // currentScene, the baseline and the copy sent to the muxer are separate copies. The muxer
        // copy is renumbered to scene 0 and images 0..n-1 because it is sent as a one-scene list,
        // with the real scene index passed alongside.
        currentScene = newScene.copy();
        SceneMode sceneModeCopy = newScene.copy();
        mediaModels = newScene.copy().getMediaModels();
        sceneModeCopy.setSceneIndex(0);
        List<SceneMode> scenes = new ArrayList<>();
        List<MediaModel> media = new ArrayList<>();
        List<MediaModel> modelList = sceneModeCopy.getMediaModels();
        int index = 0;
        for (MediaModel model : modelList) {
            model.setSceneIndex(0);
            model.setImgIndx(index);
            media.add(model);
            index++;
        }
        scenes.add(sceneModeCopy);

        String mediaInfoListJson = new Gson().toJson(media);
        String sceneListJson = new Gson().toJson(scenes);
        muxer.setStyleForScene(sceneListJson, mediaInfoListJson, currentScene.getSceneIndex());

        // Switches to the photos tab and refreshes the photo and duration tabs to match the new
        // layout.
        viewPager.setCurrentItem(0);

        Fragment currFrag = getFragmentAt(0);
        if (currFrag instanceof EditPhotoTabFragment) {
            ((EditPhotoTabFragment) currFrag).setMediaList(newScene.getMediaModels());
        }
        Fragment currDurationFrag = getFragmentAt(1);
        if (currDurationFrag instanceof DurationTabFragment) {
            ((DurationTabFragment) currDurationFrag).updateDuration(newScene);
        }
    }

    /**
     * Cancelling pauses, locks input, queues teardown on the GL thread and finishes without
     * calling setResult. Applying is refused with a toast while any tile still holds the blank
     * image path; otherwise teardown is queued, the collage view is laid out for the scene, and
     * finishWithPreview runs once that is done.
     */
    public final void exitWithResult(int resultCode) {
        Intent intent = new Intent(this, PreviewActivity.class);
        nextScene = currentScene;

        if (resultCode == Activity.RESULT_CANCELED) {
            pausePlayback();
            setLoading(true);
            glSurfaceView.queueEvent(this::releaseNativeMuxer);
            finishEditing();
        } else {
            for (MediaModel model : nextScene.getMediaModels()) {
                if (model.getPath().equals(StorageUtils.getBlankImagePath(this))) {
                    GlobalToast.showResText(this, R.string.replace_blank_imgs);
                    return;
                }
            }

            pausePlayback();
            setLoading(true);
            SceneMode finalNextScene = nextScene;
            glSurfaceView.queueEvent(this::releaseNativeMuxerAsync);

            ScenePreviewGenerator.applySceneLayout(collageView, currentScene, this,
                    () -> finishWithPreview(intent, finalNextScene, resultCode));
        }
    }

    /**
     * After the thumbnail is saved, its path goes on the scene, the scene replaces its entry in
     * scenes, and image indexes are renumbered across the whole project: scenes of 3 and 2 photos
     * get 0 to 2 and 3 to 4. The result then carries the scene and transitionIndexAll.
     */
    private void finishWithPreview(Intent intent, SceneMode finalNextScene, int resultCode) {
        ScenePreviewGenerator.generatePreview(this, collageView, currentScene, new ScenePreviewGenerator.PreviewListener() {
            @Override
            public void onPreviewsComplete(List<String> paths) {
            }

            @Override
            public void onPreviewSaved(String path, int sceneIndex) {
                currentScene.setPathThumbnail(path);

                intent.putExtra("com.dallavan.KEY_PUT_SCENE_MODE", finalNextScene);
                int curImgIndx = 0;
                scenes.set(currentScene.getSceneIndex(), currentScene);
                for (SceneMode scene : scenes) {
                    for (MediaModel model : scene.getMediaModels()) {
                        model.setImgIndx(curImgIndx);
                        curImgIndx++;
                    }
                }
                // Teardown is queued again on the GL thread under the same lock as
                // releaseNativeMuxerAsync before the result is set.
                glSurfaceView.queueEvent(this::destroyMuxerSync);
                intent.putExtra("com.dallavan.KEY_PUT_SCENE_MODE", finalNextScene);
                intent.putExtra("com.dallavan.KEY_PUT_TRANSITION_INDEX_ALL_SCENES", transitionIndexAll);
                setResult(resultCode, intent);
                finishEditing();
            }

            private void destroyMuxerSync() {
                synchronized (muxer) {
                    destroyMuxer();
                }
            }
        });
    }

    /**
     * Uses the same setPlaying and onTogglePlaynPause pairing as the preview tap and onPause, here
     * always with false.
     */
    public void pausePlayback() {
        muxer.setPlaying(false);
        muxer.onTogglePlaynPause();
    }

    /**
     * Does not free the native muxer itself: it sets the frame-available and destroy flags under
     * the muxer's lock.
     */
    public final void destroyMuxer() {
        synchronized (muxer) {
            muxer.setFrameAvailable(false);
            muxer.setDestroyNativeMediaMuxer(true);
        }

    }

    /**
     * Flattens every scene's media into one new list; setupData uses its size as the starting
     * photo total.
     */
    public final List<MediaModel> collectAllMedia() {
        List<MediaModel> mediaModels = new ArrayList<>();
        for (SceneMode scene : scenes) {
            mediaModels.addAll(scene.getMediaModels());
        }
        return mediaModels;
    }

    public void setLockVisible(boolean visible) {
        lockView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_scene;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void setupViews() {
        viewPager = findViewById(R.id.view_pager_edit);
        tabLayout = findViewById(R.id.tab_layout);
        playButton = findViewById(R.id.iv_play);
        collageView = findViewById(R.id.collage_view);
        loadingView = findViewById(R.id.view_loading);
        guideImage = findViewById(R.id.iv_guide_reorder);
        lockView = findViewById(R.id.view_lock);
    }

    @Override
    public void setupListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_apply).setOnClickListener(this);
        findViewById(R.id.select_trans_view).setOnClickListener(this);
        findViewById(R.id.view_loading).setOnClickListener(this);
        findViewById(R.id.iv_guide_reorder).setOnClickListener(this);
    }

    @Override
    public void setupData() {
        // Loading is on before the muxer exists, so input is refused until its first buffer is
        // ready.
        setLoading(true);

        glSurfaceView = findViewById(R.id.select_trans_view);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        currentScene = bundle.getParcelable("com.dallavan.KEY_PUT_SCENE_MODE");
        originalScene = currentScene.copy();
        renderId = bundle.getLong("com.dallavan.KEY_PUT_RENDER_ID", 0);
        scenes = bundle.getParcelableArrayList("com.dallavan.KEY_PUT_SCENE_LIST");
        gridType = bundle.getInt("com.dallavan.KEY_PUT_GRID_TYPE", 0);

        pagerAdapter = new SceneTabsPagerAdapter(getSupportFragmentManager(), this, currentScene);
        pagerAdapter.setStyleListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Pages up to two away from the current one stay created, so from page 0 getFragmentAt can
        // still find the fragments at positions 1 and 2.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    getGuideImage().setVisibility(View.GONE);
                } else {
                    getGuideImage().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        tabLayout.setupWithViewPager(viewPager);

        // The start scene, renderer instance and callback are set on the muxer before the GL
        // renderer is attached and the native renderer is created.
        muxer = new DWNativeMediaMuxer();
        muxer.setStartScene(currentScene.getSceneIndex());
        muxer.setmRendererInstance(renderId);
        muxer.setNativeCallback(this);

        renderer = new DWGLSurfaceView.DWRenderer(muxer);
        glSurfaceView.setRenderer(renderer);

        muxer.createNativeMediaRender();
        muxer.setEditScene(true);
        muxer.setState(DWNativeMediaMuxer.State.ON_STARTED);

        mediaModels = new ArrayList<>();
        mediaModels.addAll(currentScene.copy().getMediaModels());

        photoCount = collectAllMedia().size();
        if (gridType == 1) {
            // Grid type 1 hides the style tab at position 2.
            tabLayout.getTabAt(2).view.setVisibility(View.GONE);
        }

        DialogUtils.show(this);
        setForceMax(false);
        transitionIndexAll = -1;
    }


    @Override
    public void onBackPressed() {
        if (loading) {
            GlobalToast.showText(this, getString(R.string.please_wait));
            return;
        }

        Fragment pickerFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container_edit_scene);
        Fragment menuFragment = getSupportFragmentManager()
                .findFragmentById(R.id.container_menu_edit_scene);

        if (menuFragment instanceof TransitionFragment) {
            ((TransitionFragment) menuFragment).notifyClosed();
            super.onBackPressed();
        } else if (pickerFragment instanceof GalleryFragment) {
            ((GalleryFragment) pickerFragment).onBackClicked();
        } else if (pickerFragment instanceof EditImageFragment) {
            ((EditImageFragment) pickerFragment).handleBackPressed();
        } else {
            exitWithResult(Activity.RESULT_CANCELED);
        }
    }

    private void hidePlayButton() {
        getPlayButton().setVisibility(View.GONE);
    }

    private ImageView getPlayButton() {
        return playButton;
    }

    /**
     * Clicks are refused while loading or while the photos tab is dragging a tile.
     */
    @Override
    public void onClick(View v) {
        if (loading) {
            GlobalToast.showText(this, getString(R.string.please_wait));
            return;
        }

        Fragment photoFragment = getFragmentAt(0);
        if (photoFragment instanceof EditPhotoTabFragment) {
            if (((EditPhotoTabFragment) photoFragment).isDragging()) {
                return;
            }
        }

        switch (v.getId()) {
            case R.id.tv_cancel:
                pausePlayback();
                onBackPressed();
                break;
            case R.id.tv_apply:
                Fragment currFrag = getFragmentAt(0);
                // The photos tab saves its media before the exit checks for blank tiles.
                if (currFrag instanceof EditPhotoTabFragment) {
                    ((EditPhotoTabFragment) currFrag).saveSceneMedia();
                }
                exitWithResult(Activity.RESULT_OK);
                break;
            case R.id.select_trans_view:
                // A tap on the preview flips the playing flag and toggles the muxer.
                muxer.setPlaying(!muxer.isPlaying());
                muxer.onTogglePlaynPause();
                break;
            case R.id.view_loading:
                GlobalToast.showResText(this, R.string.please_wait);
                break;
            case R.id.iv_guide_reorder:
                GlobalToast.showResText(this, R.string.hold_image_to_move);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStickerReady(DWNativeMediaMuxer dwNativeMediaMuxer, float v) {

    }

    /**
     * Called by the muxer when preview data is ready; the counter starts at 1, updatePlaybackUi
     * may set it to 0, and its value is read right after the UI update is handed to runOnUiThread.
     */
    @Override
    public int onDataBufferReady(DWNativeMediaMuxer dwNativeMediaMuxer) {
        AtomicInteger atomicInteger = new AtomicInteger(1);
        setLoading(false);
        runOnUiThread(() -> updatePlaybackUi(atomicInteger));
        return atomicInteger.get();
    }

    @Override
    public void onPreviewProgressReport(float v, int i) {

    }

    /**
     * Mirrors the icon and auto-hide rules of updatePlaybackUi.
     */
    @Override
    public void onPlayAndPauseMediaPlayer(boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPlayButton().setImageResource(isPlaying ? R.drawable.ic_pause_2 : R.drawable.ic_play_2);
                getPlayButton().setVisibility(View.VISIBLE);

                if (!isPlaying) {
                    getPlayButton().removeCallbacks(hidePlayRunnable);
                } else {
                    getPlayButton().postDelayed(hidePlayRunnable, 1000);
                }
            }
        });
    }

    @Override
    public void onExportProgressReport(int i) {

    }

    @Override
    public void onInitDataBuffer() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration happens in onStart; the isRegistered checks keep both calls from failing on
        // repeat.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        paused = true;
        // Only a running, playing muxer is paused and moved to ON_PAUSE; onResume makes frames
        // available again for that state.
        if (muxer.getState() == DWNativeMediaMuxer.State.ON_RUNNING &&
                muxer.isPlaying()) {
            muxer.setPlaying(false);
            muxer.onTogglePlaynPause();
            muxer.setState(DWNativeMediaMuxer.State.ON_PAUSE);
        }
        setLockVisible(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        // The null check covers a resume before setupData has created the muxer.
        if (muxer != null && muxer.getState() == DWNativeMediaMuxer.State.ON_PAUSE)
            muxer.setFrameAvailable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // A purchase notice hides the banner ad in the crop or gallery page if one is showing.
        if (event.equals("in_app_purchased")) {
            Fragment currFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.container_edit_scene);
            if (currFragment instanceof CropFragment) {
                ((CropFragment) currFragment).hideBannerAd();
            } else if (currFragment instanceof GalleryFragment) {
                ((GalleryFragment) currFragment).hideBannerAd();
            }
        }
    }

    @Override
    public void onEditSceneDone(int resultCode) {
        Intent intent = new Intent(EditSceneActivity.this, PreviewActivity.class);
        // nextScene is null unless exitWithResult has already run.
        intent.putExtra("com.dallavan.KEY_PUT_SCENE_MODE", nextScene);

        setResult(resultCode, intent);
        finishEditing();
    }

    public final void finishEditing(){
        finish();
    }

    @Override
    public void onStyleSelected(int position, SceneMode scene) {
        // A style with the same grid is refused. Otherwise the photo total after the swap must
        // stay within 50: with 48 photos and a 4-photo scene, a 6-photo style gives 50 and is
        // allowed, a 9-photo style gives 53 and is refused.
        if (currentScene.getGridX() == scene.getGridX() && currentScene.getGridY() == scene.getGridY()) {
            GlobalToast.showText(this, getString(R.string.choose_another_style));
            Fragment currFrag = getFragmentAt(2);
            if (currFrag instanceof StyleTabFragment) {
                ((StyleTabFragment) currFrag).setLoading(false);
            }
        } else if ((photoCount + scene.getCountPhotos() - currentScene.getCountPhotos()) > 50) {
            // A project holds at most 50 photos across all scenes
            Fragment currFrag = getFragmentAt(2);
            if (currFrag instanceof StyleTabFragment) {
                ((StyleTabFragment) currFrag).setLoading(false);
            }
            GlobalToast.showText(this, getString(R.string.limited_photos) + " " + 50 + " " + getString(R.string.photos) + "!");
        } else {
            photoCount = photoCount - currentScene.getCountPhotos() + scene.getCountPhotos();
            applySceneStyle(position, scene);
        }
    }

    public interface Callback {
        void onDone();
    }
}
