package app.media2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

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

@RunWith(RobolectricTestRunner.class)
public class GalleryLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's MediaStore image table, as rows of (path, id, bucket, date). */
    public static class ImageStore extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String image(String name) throws Exception {
        return tmp.newFile(name).getPath();
    }

    private static List<String> paths(List<GalleryModel> list) {
        List<String> paths = new ArrayList<>();
        for (GalleryModel m : list) {
            paths.add(new File(m.getPath()).getName());
        }
        return paths;
    }

    @Test
    public void listsTheImagesTheMediaStoreHoldsAndReloadsAfterClear() throws Exception {
        MyApplication.instance = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ImageStore.class, "media");
        ImageStore.rows.clear();
        ImageStore.rows.add(new Object[]{image("beach.jpg"), 1L, "Camera", 300L});
        ImageStore.rows.add(new Object[]{image("party.png"), 2L, "Camera", 200L});
        ImageStore.rows.add(new Object[]{image("cat.gif"), 3L, "Camera", 150L});
        ImageStore.rows.add(new Object[]{new File(tmp.getRoot(), "gone.jpg").getPath(), 4L, "Camera", 120L});
        ImageStore.rows.add(new Object[]{image("scan.jpg"), 5L, "Docs", 100L});
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        List<GalleryModel> images = GalleryLoader.getImages(activity);

        assertEquals(List.of("beach.jpg", "party.png", "scan.jpg"), paths(images));
        assertEquals(List.of("beach.jpg", "party.png"), paths(GalleryLoader.groupByBucket().get("Camera")));
        assertEquals(List.of("scan.jpg"), paths(GalleryLoader.groupByBucket().get("Docs")));

        ImageStore.rows.add(new Object[]{image("new.jpg"), 6L, "Docs", 50L});
        assertEquals(3, GalleryLoader.getImages(activity).size());
        GalleryLoader.clearCache();
        assertEquals(List.of("beach.jpg", "party.png", "scan.jpg", "new.jpg"), paths(GalleryLoader.getImages(activity)));
    }
}
