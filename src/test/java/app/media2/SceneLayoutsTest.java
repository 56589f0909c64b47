/*
 * Checks SceneLayouts, which turns an ordered photo list into SceneMode scenes made of MediaModel
 * slots. A fixed grid type repeats photos until whole scenes are filled; the simple style uses
 * random layouts that take each photo once, in selection order. Each grid frame asset must parse
 * into an SVG with one path per photo slot.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallavan.vmaker21.model.GalleryModel;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dallavan.vmaker21.custom.view.collage.view.svg.SVGItem;

import java.io.InputStream;

import svg.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneLayoutsTest {

    private static List<GalleryModel> photos(int n) {
        List<GalleryModel> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Photo i gets the path /photos/pi.jpg; i is also passed in two other constructor
            // positions.
            list.add(new GalleryModel(null, "/photos/p" + i + ".jpg", "photos", true, "0", false, i, 0, i));
        }
        return list;
    }

    @Test
    public void gridTypeRepeatsPhotosToFillWholeScenes() {
        // Five photos into 2x2 cells: 4 slots per scene gives 2 scenes and 8 slots, so slots 5 to
        // 7 wrap back to p0, p1 and p2.
        List<SceneMode> scenes = SceneLayouts.buildScenesByType(photos(5), SceneLayouts.TYPE_2X2);

        assertEquals(2, scenes.size());
        List<String> paths = new ArrayList<>();
        for (int s = 0; s < scenes.size(); s++) {
            SceneMode scene = scenes.get(s);
            assertEquals(s, scene.getSceneIndex());
            assertEquals("scene/scene_5.xml", scene.getPathFrame());
            assertEquals(6, scene.getDuration());
            for (MediaModel media : scene.getMediaModels()) {
                assertEquals(2, media.getGridX());
                assertEquals(2, media.getGridY());
                assertEquals(s, media.getSceneIndex());
                // The scene's 6 s split over its 4 photos.
                assertEquals(1.5f, media.getDuration(), 0f);
                // Image indexes run on across scenes, 0 to 7, so each equals the number of paths
                // collected so far.
                assertEquals(paths.size(), media.getImgIndx());
                paths.add(media.getPath());
            }
        }
        assertEquals(Arrays.asList("/photos/p0.jpg", "/photos/p1.jpg", "/photos/p2.jpg", "/photos/p3.jpg",
                "/photos/p4.jpg", "/photos/p0.jpg", "/photos/p1.jpg", "/photos/p2.jpg"), paths);
    }

    @Test
    public void photoListFillsRandomLayoutsInSelectionOrder() {
        List<SceneMode> scenes = SceneLayouts.buildScenes(photos(7), SceneLayouts.TYPE_SIMPLE);

        int slot = 0;
        List<Integer> transitions = new ArrayList<>();
        // Copied into a list so contains can be used below.
        for (int t : SceneLayouts.TRANSITION_INDEXES) {
            transitions.add(t);
        }
        for (int s = 0; s < scenes.size(); s++) {
            SceneMode scene = scenes.get(s);
            int count = scene.getMediaModels().size();
            assertEquals(count, scene.getCountPhotos());
            // Only layouts with 1, 2 or 4 cells are accepted.
            assertTrue("simple style has no 3-cell layout", count == 1 || count == 2 || count == 4);
            // The duration is the cell count plus 2: 1 cell gives 3, 2 give 4, 4 give 6, which
            // matches the 6 expected for the 2x2 scenes above.
            assertEquals(count + 2, scene.getDuration());
            assertEquals(s, scene.getSceneIndex());
            for (MediaModel media : scene.getMediaModels()) {
                // A slot counter shared across scenes shows photos placed in selection order;
                // ending at 7 shows none repeated or dropped.
                assertEquals("/photos/p" + slot + ".jpg", media.getPath());
                assertEquals(slot, media.getImgIndx());
                assertEquals(scene.getGridX(), media.getGridX());
                assertEquals(scene.getGridY(), media.getGridY());
                assertTrue(transitions.contains(media.getTransitionIndx()));
                slot++;
            }
        }
        assertEquals(7, slot);
    }

    @Test
    public void everyGridFrameHasOneCellPerPhoto() throws Exception {
        // Visits every integer from TYPE_1X1 to TYPE_2X2, inclusive.
        for (int type = SceneLayouts.TYPE_1X1; type <= SceneLayouts.TYPE_2X2; type++) {
            SceneMode scene = SceneLayouts.getSceneByType(type);
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(scene.getPathFrame())) {
                SVGItem item = PathUtils.parseSvg(in);
                // The scene name is the failure message; path data and paths must each match the
                // photo count, on a viewport 100 units wide.
                assertEquals(scene.getName(), scene.getCountPhotos(), item.pathData.size());
                assertEquals(scene.getCountPhotos(), item.paths.size());
                assertEquals(100f, item.viewportWidth, 0f);
            }
        }
    }
}
