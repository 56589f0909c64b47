/*
 * Runs a horizontal, center-snapping strip of scenes and a pop-up menu of scene layouts, and keeps
 * the host PreviewActivity's playback in step with the scene the user lands on. The scene list
 * comes in through newInstance and the same list object is handed to SceneAdapter. Every insert or
 * removal here changes that list, renumbers scene and media indexes, notifies the adapter, then
 * calls the activity to rebuild or reset media and update scenes. Touches, clicks and programmatic
 * scrolls coordinate through seekingByUser and scrollFlag, so only snaps that follow a cleared
 * scrollFlag seek playback. Adding or duplicating is capped by a photo count: 50, or totalDuration
 * when sceneType is 1.
 */
package app.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;
import com.github.rubensousa.gravitysnaphelper.GravitySnapRecyclerView;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adapters.SceneAdapter;
import adapters.SceneModeAdapter;

import app.media2.GlobalToast;
import app.media2.SceneLayouts;
import app.media2.TimeFormatter;
import app.ui.base.BaseFragment;
import app.analytics.Analytics;

/**
 * Serves as its own click, scene-mode, scene and gallery listener, so callbacks from both adapters
 * and from GalleryFragment all arrive on this instance.
 */
public class SceneFragment extends BaseFragment implements View.OnClickListener, SceneModeAdapter.SceneModeListener,
        SceneAdapter.SceneListener, GalleryFragment.SceneAddListener {
    public final String tag = SceneFragment.class.getSimpleName();
    public List<SceneMode> modes = new ArrayList<>();
    /**
     * Assigned only in newInstance; loadData tolerates null, but most other methods dereference it
     * directly.
     */
    public List<SceneMode> scenes;
    public SceneMode selectedScene;
    /**
     * Position of the current scene; removal deletes at this index and onSceneChosen inserts at
     * it.
     */
    public int selectedIndex = 0;
    public View menuView;
    public RecyclerView modeRecyclerView;
    public GravitySnapRecyclerView sceneRecycler;
    public SceneModeAdapter sceneModeAdapter;
    public SceneAdapter sceneAdapter;
    public GravitySnapHelper snapHelper;

    /**
     * Set true by a touch on the strip and cleared after every snap; it is passed on to
     * seekToScene.
     */
    public boolean seekingByUser = false;
    /**
     * Set when showTimeAt runs with selectedIndex above 1; cleared on each snap and on resume.
     */
    public boolean scrolledAway = false;
    public TextView timeText;
    public SceneEditListener listener;
    /**
     * With 0, adding opens the layout menu under a fixed cap of 50 photos. With 1, the cap is
     * totalDuration and add copies the layout that matches the current grid.
     */
    public int sceneType;
    public int timePerPhoto;
    /**
     * True means the next snap was started by code and must not seek playback; it exists only on
     * instances built by newInstance.
     */
    public AtomicBoolean scrollFlag;
    public int totalDuration;
    public int maxDuration = 50;
    /**
     * Fields are set directly rather than through an arguments Bundle. scrollFlag starts true so
     * the initial snap to position 0 does not seek.
     */
    public static SceneFragment newInstance(List<SceneMode> scenes, SceneEditListener listener, int sceneType) {
        SceneFragment fragment = new SceneFragment();
        fragment.scenes = scenes;
        fragment.listener = listener;
        fragment.sceneType = sceneType;
        fragment.scrollFlag = new AtomicBoolean(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene, container, false);
    }



    @Override
    public void initViews(View view) {
        menuView = view.findViewById(R.id.menu_scene_mode);
        modeRecyclerView = view.findViewById(R.id.rv_scene_mode);
        sceneRecycler = view.findViewById(R.id.rv_scene);
        timeText = view.findViewById(R.id.tv_time_change);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        view.findViewById(R.id.btn_edit).setOnClickListener(this);
        view.findViewById(R.id.btn_duplicate).setOnClickListener(this);
        view.findViewById(R.id.btn_remove).setOnClickListener(this);
        view.findViewById(R.id.iv_back_scene).setOnClickListener(this);
    }

    @Override
    public void loadData(View view) {
        if (scenes != null && scenes.size() > 0) {
            selectedScene = scenes.get(0);
            if (sceneType == 1) {
                // Splits a 50-unit budget across the first scene's media. For example, 3 media
                // give (int)(50/3.0) = 16, maxDuration 48, and totalDuration = countPhotos * 16.
                timePerPhoto = (int) (50f / selectedScene.getMediaModels().size());
                maxDuration = selectedScene.getMediaModels().size() * timePerPhoto;
                totalDuration = selectedScene.getCountPhotos() * timePerPhoto;
            }
        }
        // These layouts back the mode menu and are also searched by the sceneType 1 add branch for
        // a matching grid.
        modes = SceneLayouts.defaultScenes();
        sceneModeAdapter = new SceneModeAdapter(requireContext(), modes, this);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false);
        modeRecyclerView.setLayoutManager(layoutManager);
        modeRecyclerView.setAdapter(sceneModeAdapter);


        sceneAdapter = new SceneAdapter(requireContext(), scenes, this);
        LinearLayoutManager layoutManager2
                = new LinearLayoutManager(
                requireContext(), LinearLayoutManager.HORIZONTAL, false);
        sceneRecycler.setLayoutManager(layoutManager2);
        sceneRecycler.setAdapter(sceneAdapter);
        // The snap gravity and the first scroll need the adapter already attached; scrollFlag is
        // still true, so this snap does not seek.
        snapHelper = sceneRecycler.getSnapHelper();
        snapHelper.setGravity(Gravity.CENTER);
        snapHelper.smoothScrollToPosition(0);
        // Marks the next snap as user-driven before the RecyclerView handles the gesture.
        sceneRecycler.setOnTouchListener(this::onTouchScene);
        sceneRecycler.setSnapListener(new GravitySnapHelper.SnapListener() {
            @Override
            public void onSnap(int position) {
                // A snap can be delivered after the fragment is detached, and requireActivity
                // would then throw.
                if (!isAdded()) {
                    return;
                }
                if (scenes.size() <= 0) {
                    return;
                }
                selectedIndex = position;
                selectedScene = scenes.get(position);
                scrolledAway = false;
                // While the activity reports saving or initializing, no seek happens, but the
                // flags below are still reset.
                if (!((PreviewActivity) requireActivity()).isSaving()
                        && !((PreviewActivity) requireActivity()).isInitializing()) {
                    // Seeks only when the snap was not started through scrollToScene or the
                    // initial scroll.
                    if (!scrollFlag.get()) {
                        ((PreviewActivity) requireActivity()).seekToScene(scenes.get(position).getSceneIndex(), seekingByUser);
                    }
                }
                seekingByUser = false;
                // Only one programmatic snap is suppressed: after any snap the flag is false, so
                // later snaps seek unless scrollToScene sets it again.
                scrollFlag.set(false);

            }

            // Sums the durations of the scenes before the position to get its start time. For
            // example, durations 3 and 4 with position 2 show 7. It shows nothing unless the user
            // is dragging.
            public void showTimeAt(int position) {
                if (selectedIndex > 1) {
                    scrolledAway = true;
                }
                if (seekingByUser) {
                    if (position == 0) {
                        showTime(0);
                    } else {
                        int frame = 0;
                        for (int i = 0; i < position; i++) {
                            frame += scenes.get(i).getDuration();
                        }
                        showTime(frame);
                    }
                }
            }

        });
    }

    /**
     * Returns false so the RecyclerView still receives the event and scrolls.
     */
    private boolean onTouchScene(View v, MotionEvent event) {
        seekingByUser = true;
        scrollFlag.set(false);
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        return false;
    }

    public boolean isModeMenuVisible() {
        return menuView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSceneModeSelected(SceneMode sceneMode, int position) {
        // Current media count plus the layout's media must stay within 50. For example, 48 + 4 =
        // 52 is rejected with a toast.
        int size = ((PreviewActivity) requireActivity()).getMediaModels().size();
        if (sceneMode.getMediaModels().size() + size > 50) {
            String msg = getString(R.string.limited_photos) + " 50 " + getString(R.string.photos) + "!";
            GlobalToast.showText(requireContext(), msg);
            return;
        }
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        menuView.setVisibility(View.GONE);
        ((PreviewActivity) requireActivity()).sendControlsMessage(true);
        // This fragment is passed as the gallery's listener, so the picked scene comes back
        // through onSceneChosen.
        GalleryFragment fragment = GalleryFragment.newInstanceForScene(2, sceneMode, this);
        replaceFragmentWithAnimation(fragment, R.id.container_preview);
        MyApplication.showAdIfAllowed(requireActivity());
    }

    public boolean isScrolledAway() {
        return scrolledAway;
    }

    @Override
    public void onResume() {
        super.onResume();
        scrolledAway = false;
    }

    @Override
    public void onSceneDismissed() {
        ((PreviewActivity) requireActivity()).sendControlsMessage(false);
    }

    public void refreshScenes() {
        sceneAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before loadData creates the adapter. If selectedIndex no longer fits the list,
     * for example when the list is empty, the activity is finished.
     */
    public void refreshSelectedScene() {
        if (sceneAdapter != null) {
            if (scenes != null && selectedIndex >= 0 && selectedIndex <= scenes.size() - 1) {
                selectedScene = scenes.get(selectedIndex);
                sceneAdapter.notifyDataSetChanged();
                return;
            }
            requireActivity().finish();
        }
    }

    /**
     * Replaces only the selected reference and redraws that row; the scenes list itself is not
     * written.
     */
    public void updateScene(SceneMode sceneMode, int position) {
        this.selectedScene = sceneMode;
        sceneAdapter.notifyItemChanged(position);

    }

    public final void removeSelectedScene() {
        // At least one scene must remain.
        if (scenes.size() <= 1 || selectedIndex >= scenes.size()) {
            GlobalToast.showResText(requireContext(), R.string.can_not_delete);
            return;
        }
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        scenes.remove(selectedIndex);
        // Renumber scenes and the media they hold
        int mediaIndex = 0;
        // For scenes holding 2 and 3 media, image indexes become 0 to 1 in scene 0 and 2 to 4 in
        // scene 1.
        for (int i = 0; i < scenes.size(); i++) {
            scenes.get(i).setSceneIndex(i);
            for (MediaModel media : scenes.get(i).getMediaModels()) {
                media.setImgIndx(mediaIndex);
                media.setSceneIndex(i);
                mediaIndex++;
            }
        }
        // Removing the last scene leaves selectedIndex equal to the new size, so the scene before
        // it becomes selected.
        if (selectedIndex == scenes.size()) {
            selectedScene = scenes.get(selectedIndex - 1);
        } else if (selectedIndex == 0) {
            selectedScene = scenes.get(0);
        }
        sceneAdapter.notifyDataSetChanged();
        // Returns the strip to the start; whether that snap seeks depends on scrollFlag at that
        // moment.
        snapHelper.smoothScrollToPosition(0);
        ((PreviewActivity) requireActivity()).rebuildMediaModels();
        ((PreviewActivity) requireActivity()).updateScenes(selectedIndex);

    }

    public void highlightScene(int selectedIndex) {
        sceneAdapter.setSelectedPosition(selectedIndex);
    }

    public void setModeMenuVisible(boolean visible) {
        menuView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void scrollToScene(int position) {
        if (scrollFlag != null) {
            // The flag is raised before the range check, so it is set even when the position is
            // rejected.
            scrollFlag.set(true);
        }
        if (scenes == null || position < 0 || position >= scenes.size()) {
            return;
        }
        // Nearby scenes are snapped directly; far ones are jumped to first
        if (selectedIndex - position <= 3 && position - selectedIndex <= 3) {
            // A distance of at most 3 scrolls smoothly; with selectedIndex 2, position 5 animates,
            // while position 6 first jumps and then centers.
            snapHelper.smoothScrollToPosition(position);
        } else {
            sceneRecycler.scrollToPosition(position);
            snapHelper.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the strip is moving, because selectedScene and selectedIndex
        // only settle on a snap.
        if (isSnapping()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back_scene:
                menuView.setVisibility(View.GONE);
                break;
            case R.id.btn_add:
                if (sceneType == 0) {
                    int size = ((PreviewActivity) requireActivity()).getMediaModels().size();
                    if (size >= 50) {
                        String msg = getString(R.string.limited_photos) + " 50 " + getString(R.string.photos) + "!";
                        GlobalToast.showText(requireContext(), msg);
                        return;
                    }
                    menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (menuView.getVisibility() == View.VISIBLE) {
                        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
                    }
                } else {
                    int size = ((PreviewActivity) requireActivity()).getMediaModels().size();
                    // For example, 4 counted photos at 16 units each give a cap of 64.
                    if (size >= totalDuration) {
                        String msg = getString(R.string.limited_photos) + " " + totalDuration + " " + getString(R.string.photos) + "!";
                        GlobalToast.showText(requireContext(), msg);
                        return;
                    }
                    ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
                    // Reuses onSceneModeSelected, so the 50-photo check there also applies. If no
                    // layout matches the grid, only the pause takes effect.
                    for (SceneMode mode : modes) {
                        if (mode.getGridX() == selectedScene.getGridX() && mode.getGridY() == selectedScene.getGridY()) {
                            onSceneModeSelected(mode.copy(), -1);
                            return;
                        }
                    }
                }

                break;
            case R.id.btn_edit:
                if (listener != null) {
                    listener.onScenesEdit(scenes);
                }
                // Logged even when no edit listener is set.
                Analytics.logEvent("vmaker_edit_scene");
                break;
            case R.id.btn_remove:
                removeSelectedScene();
                break;
            case R.id.btn_duplicate:
                int size = ((PreviewActivity) requireActivity()).getMediaModels().size();
                // The cap depends on sceneType: totalDuration for 1, otherwise 50.
                if (selectedScene.getMediaModels().size() + size > (sceneType == 1 ? totalDuration : 50)) {
                    String msg = getString(R.string.limited_photos) + " " + (sceneType == 1 ? totalDuration : 50)
                            + " " + getString(R.string.photos) + "!";
                    GlobalToast.showText(requireContext(), msg);
                    return;
                }
                ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
                // The copy is inserted at selectedIndex, so it lands before the original, which
                // shifts one place right.
                onSceneChosen(selectedScene.copy());
                break;
        }
    }

    public boolean isSnapping() {
        return sceneRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }


    @Override
    public void onSceneClicked(SceneMode sceneMode, int position) {
        this.selectedScene = sceneMode;
        this.selectedIndex = position;
        snapHelper.smoothScrollToPosition(position);
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        ((PreviewActivity) requireActivity()).seekToScene(position, true);

    }

    @Override
    public void onSceneChosen(SceneMode sceneMode) {
        // Pushes the current scene one place right; the inserted scene then becomes selectedScene
        // at the same index.
        scenes.add(selectedIndex, sceneMode);
        // Renumber scenes and the media they hold
        int mediaIndex = 0;
        for (int i = 0; i < scenes.size(); i++) {
            SceneMode scene = scenes.get(i);
            scene.setSceneIndex(i);
            for (MediaModel media : scene.getMediaModels()) {
                media.setImgIndx(mediaIndex);
                media.setSceneIndex(i);
                mediaIndex++;
            }
        }
        selectedScene = scenes.get(selectedIndex);
        sceneAdapter.notifyDataSetChanged();
        ((PreviewActivity) requireActivity()).resetMediaIndexes();
        ((PreviewActivity) requireActivity()).updateScenes(selectedIndex);

    }

    /**
     * Each call posts its own hide after 1000 ms, and earlier posts are not cancelled. The value
     * is truncated, so 7.9 is formatted as 7.
     */
    public void showTime(float curSecond) {
        if (timeText != null) {
            timeText.setVisibility(View.VISIBLE);
            timeText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    timeText.setVisibility(View.GONE);
                }
            }, 1000);
            timeText.setText(TimeFormatter.formatMinutesSeconds((int) curSecond));
        }
    }

    /**
     * Receives the full scene list that this fragment edits in place.
     */
    public interface SceneEditListener {
        void onScenesEdit(List<SceneMode> scenes);
    }
}
