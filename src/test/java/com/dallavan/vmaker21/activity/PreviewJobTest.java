package com.dallavan.vmaker21.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.PreviewPagerAdapter;
import app.fragment.SceneFragment;
import app.media2.StorageUtils;
import testing.AppDriver;

/** The editor builds scenes from the picked photos, feeds the renderer, plays the default music and shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobTest {

    /** The editor as the gallery opens it (after the home screen), with the device's photos and the default music in place. */
    public static PreviewActivity openEditor(List<String> paths) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The first decode of the run happens on the test thread, before the loaders' threads decode.
        android.graphics.BitmapFactory.decodeFile(paths.get(0));
        StorageUtils.copyAudioAssets(app);
        String music = StorageUtils.getDefaultAudioPath(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(music))), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ArrayList<GalleryModel> photos = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            photos.add(new GalleryModel(app, paths.get(i), "Camera", true, "0", false, i, 0, i));
        }
        Intent intent = new Intent(app, PreviewActivity.class).putParcelableArrayListExtra("com.dallavan.KEY_PUT_PHOTOS", photos);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        AppDriver.idle(500);
        // The renderer's surface comes up and its buffer is ready, as the native side reports; the GL thread draws a frame.
        activity.renderer.onSurfaceChanged(null, 320, 320);
        activity.muxer.onSurfaceReady();
        activity.renderer.onDrawFrame(null);
        AppDriver.waitUntil("scene thumbnails made", () -> !activity.initializing);
        AppDriver.idle(500);
        return activity;
    }

    @Test
    public void buildsScenesFeedsTheRendererPlaysAndShowsTheTabs() throws Exception {
        AppDriver.home();
        List<String> paths = AppDriver.addPhotos("Camera", 5);
        PreviewActivity activity = openEditor(paths);

        List<String> used = new ArrayList<>();
        long duration = 0;
        for (SceneMode scene : activity.scenes) {
            duration += scene.getDuration();
            for (MediaModel media : scene.getMediaModels()) {
                used.add(media.getPath());
            }
        }
        assertEquals(paths, used);
        assertEquals(duration, activity.totalDuration);
        // The renderer holds the scenes and photos it was given.
        assertEquals(activity.windowDefJson, activity.muxer.getWinDefJson());
        for (String path : paths) {
            assertTrue(activity.muxer.getImgDefJson().contains(path));
        }

        // Playback starts with the default music, and the play button pauses and resumes both.
        assertFalse(activity.initializing);
        assertTrue(activity.muxer.isPlaying());
        assertTrue(activity.audioPlayer.isPlaying());
        AppDriver.tap(activity.findViewById(R.id.iv_play_pause));
        assertFalse(activity.muxer.isPlaying());
        assertFalse(activity.audioPlayer.isPlaying());
        AppDriver.tap(activity.findViewById(R.id.iv_play_pause));
        assertTrue(activity.muxer.isPlaying());
        assertTrue(activity.audioPlayer.isPlaying());
        // A seek on the progress bar reaches the renderer.
        AppDriver.drag(activity.progressBar, 50);
        assertEquals(0.5f, activity.muxer.getCurrentTimeStampPreview(), 0.001f);

        // Seven tabs; tapping one shows its page.
        RecyclerView tabs = activity.findViewById(R.id.rcv_tab_layout);
        assertEquals(7, tabs.getAdapter().getItemCount());
        assertTrue(activity.getFragmentAt(PreviewPagerAdapter.SCENE_MENU) instanceof SceneFragment);
        for (int i = 6; i >= 0; i--) {
            tabs.scrollToPosition(i);
            AppDriver.idle(200);
            AppDriver.tap(tabs.findViewHolderForAdapterPosition(i).itemView);
            assertEquals(i, activity.viewPager.getCurrentItem());
            assertTrue(activity.getFragmentAt(i).isAdded());
        }
    }
}
