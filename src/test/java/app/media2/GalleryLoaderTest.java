/*
 * Feeds GalleryLoader rows from AppDriver's image provider and checks which rows become gallery
 * images, how they group by bucket name, and that a loaded list is cached until clearCache. Real
 * empty files back most rows, so the test can include a row whose file does not exist.
 */
package app.media2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.model.GalleryModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class GalleryLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String image(String name) throws Exception {
        // Creates an empty file in the temp folder, so the row points at a path that exists.
        return tmp.newFile(name).getPath();
    }

    private static List<String> paths(List<GalleryModel> list) {
        // Keeps only file names, so the assertions do not depend on the temp folder's location.
        List<String> paths = new ArrayList<>();
        for (GalleryModel m : list) {
            paths.add(new File(m.getPath()).getName());
        }
        return paths;
    }

    @Test
    public void listsTheImagesTheMediaStoreHoldsAndReloadsAfterClear() throws Exception {
        // Set before any loader call that reads the application instance.
        MyApplication.instance = RuntimeEnvironment.getApplication();
        // Registers the test provider under the authority "media".
        Robolectric.setupContentProvider(AppDriver.ImageStore.class, "media");
        AppDriver.prepare();
        // Each row holds a path, a numeric id, a bucket name and a fourth number.
        AppDriver.ImageStore.rows.add(new Object[]{image("beach.jpg"), 1L, "Camera", 300L});
        AppDriver.ImageStore.rows.add(new Object[]{image("party.png"), 2L, "Camera", 200L});
        AppDriver.ImageStore.rows.add(new Object[]{image("cat.gif"), 3L, "Camera", 150L});
        // gone.jpg's file is never created, and the expected list below leaves it out, along with
        // cat.gif.
        AppDriver.ImageStore.rows.add(new Object[]{new File(tmp.getRoot(), "gone.jpg").getPath(), 4L, "Camera", 120L});
        AppDriver.ImageStore.rows.add(new Object[]{image("scan.jpg"), 5L, "Docs", 100L});
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        List<GalleryModel> images = GalleryLoader.getImages(activity);

        // The result keeps the providers' row order.
        assertEquals(List.of("beach.jpg", "party.png", "scan.jpg"), paths(images));
        assertEquals(List.of("beach.jpg", "party.png"), paths(GalleryLoader.groupByBucket().get("Camera")));
        assertEquals(List.of("scan.jpg"), paths(GalleryLoader.groupByBucket().get("Docs")));

        AppDriver.ImageStore.rows.add(new Object[]{image("new.jpg"), 6L, "Docs", 50L});
        // Still three: the earlier result is reused, so the new row is not seen.
        assertEquals(3, GalleryLoader.getImages(activity).size());
        GalleryLoader.clearCache();
        // After clearCache the provider is queried again, and new.jpg appears last, in row order.
        assertEquals(List.of("beach.jpg", "party.png", "scan.jpg", "new.jpg"), paths(GalleryLoader.getImages(activity)));
    }
}
