package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bstech.slideshow.videomaker.R;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.activity.PreviewJobTest;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import adapters.PreviewPagerAdapter;
import testing.AppDriver;

/** The scene tab adds a scene from the gallery and removes one, and the renderer follows. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobTest {

    @Test
    public void addsAGalleryScenesAndRemovesOneAndTheRendererFollows() throws Exception {
        AppDriver.home();
        List<String> paths = AppDriver.addPhotos("Camera", 3);
        PreviewActivity activity = PreviewJobTest.openEditor(paths);
        SceneFragment tab = (SceneFragment) activity.getFragmentAt(PreviewPagerAdapter.SCENE_MENU);
        int before = activity.scenes.size();
        int at = tab.selectedIndex;
        List<String> added = AppDriver.addPhotos("New", 2);

        // Add: the layout menu, a two-photo layout, then its photos from the gallery.
        AppDriver.tap(tab.requireView().findViewById(R.id.btn_add));
        assertEquals(View.VISIBLE, tab.menuView.getVisibility());
        AppDriver.tapItem(tab.modeRecyclerView, 1);
        GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_preview);
        AppDriver.waitUntil("gallery loaded", () -> !GalleryFragment.isLoading());
        RecyclerView grid = gallery.requireView().findViewById(R.id.rv_picture);
        for (int i = 0; i < 2; i++) {
            // Next is refused until every cell of the layout has a photo.
            AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
            assertEquals(activity.getString(R.string.need_choose_more_picutre), ShadowToast.getTextOfLatestToast());
            int position = gallery.displayedItems.indexOf(find(gallery, added.get(i)));
            AppDriver.tapItem(grid, position);
            AppDriver.waitUntil("photo drawn", () -> !gallery.galleryAdapter.isLoading());
        }
        // A third photo does not fit the two cells.
        AppDriver.tapItem(grid, gallery.displayedItems.indexOf(find(gallery, paths.get(0))));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.limited_photos) + " 2 "));
        assertEquals(2, gallery.selectedItems.size());
        AppDriver.tap(gallery.requireView().findViewById(R.id.tv_next));
        AppDriver.waitUntil("scene added", () -> activity.scenes.size() == before + 1);
        AppDriver.idle(500);
        // The new scene goes in before the selected one and becomes the selection.
        SceneMode scene = activity.scenes.get(at);
        assertEquals(added, List.of(scene.getMediaModels().get(0).getPath(), scene.getMediaModels().get(1).getPath()));
        assertEquals(before + 1, tab.sceneAdapter.getItemCount());
        assertEquals(activity.windowDefJson, activity.muxer.getWinDefJson());
        assertTrue(activity.muxer.getImgDefJson().contains(added.get(1)));
        assertEquals(paths.size() + 2, activity.mediaModels.size());

        // Remove the selected (new) scene: the renderer gets the original photos back.
        AppDriver.tap(tab.requireView().findViewById(R.id.btn_remove));
        assertEquals(before, activity.scenes.size());
        assertEquals(activity.windowDefJson, activity.muxer.getWinDefJson());
        assertTrue(!activity.muxer.getImgDefJson().contains(added.get(0)));
        for (int i = 0; i < activity.mediaModels.size(); i++) {
            MediaModel media = activity.mediaModels.get(i);
            assertEquals(paths.get(i), media.getPath());
            assertEquals(i, media.getImgIndx());
        }

        // Remove the last scene, selected in the list: the editor stays open with the scenes before it.
        AppDriver.tapItem(tab.sceneRecycler, before - 1);
        assertEquals(before - 1, tab.selectedIndex);
        AppDriver.tap(tab.requireView().findViewById(R.id.btn_remove));
        assertEquals(before - 1, activity.scenes.size());
        assertEquals(before - 1, tab.sceneAdapter.getItemCount());
        assertEquals(paths.get(0), activity.scenes.get(0).getMediaModels().get(0).getPath());
        assertEquals(activity.windowDefJson, activity.muxer.getWinDefJson());
        assertTrue(!activity.isFinishing());
    }

    private static com.dallavan.vmaker21.model.GalleryModel find(GalleryFragment gallery, String path) {
        for (com.dallavan.vmaker21.model.GalleryModel model : gallery.displayedItems) {
            if (model.getPath().equals(path)) return model;
        }
        throw new AssertionError(path);
    }
}
