/*
 * Checks how CollageView places photos into a scene built from SVG path cells. A 100x100 scene of
 * three rectangles is laid out in a 400x200 view, and solid-colour PNGs are written to the cache.
 * The photos load asynchronously, and the test waits for the selection callback on the main
 * looper. It then checks the fitted viewport, each item's bounds, and the colours drawn at the
 * cell centres.
 */
package com.dallavan.vmaker21.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import com.dallavan.vmaker21.custom.view.collage.view.CollageView;
import com.dallavan.vmaker21.custom.view.collage.view.svg.SVGItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {
    /**
     * Cell i gets photo i in COLORS[i], so a sampled pixel tells which photo landed in which cell.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Writes a 60x40 PNG of one colour, named by index so the three photos never overwrite each
     * other.
     */
    private String photo(int color, int index) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + index + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void placesEachPhotoInItsCellOfTheScene() throws Exception {
        // A scene of three cells: the left half and the two quarters on the right.
        SVGItem scene = new SVGItem(new ArrayList<>(Arrays.asList(
                "M0,0h50v100h-50z", "M50,0h50v50h-50z", "M50,50h50v50h-50z")), 100, 100);
        CollageView view = new CollageView(RuntimeEnvironment.getApplication());
        view.setChangedLayout(scene);
        view.layout(0, 0, 400, 200);
        boolean[] loaded = {false};
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            paths.add(photo(COLORS[i], i));
        }
        // The native graphics runtime sets itself up on its first decode; done here on the test
        // thread, as the app's first decode is on the main thread, not on the loader's thread.
        BitmapFactory.decodeFile(paths.get(0));
        // Cells 0, 1 and 2 take the photos in path order.
        view.setPhotos(new ArrayList<>(Arrays.asList(0, 1, 2)), paths, 100);
        view.setSelectionCallback(() -> loaded[0] = true);
        // The callback only arrives when the main looper is idled. The loop gives the loader up to
        // 200 rounds of 10 ms sleep.
        for (int i = 0; i < 200 && !loaded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);

        // The square viewport fits the 400x200 view as the centred 200x200 square.
        assertEquals(new RectF(100, 0, 300, 200), view.getCollageViewRect());
        assertEquals(3, view.items.size());
        assertEquals(new RectF(100, 0, 200, 200), view.items.get(0).getBounds());
        assertEquals(new RectF(200, 100, 300, 200), view.items.get(2).getBounds());

        Bitmap screen = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The samples sit at cell centres: (150,100) in the left half, (250,50) in the top right
        // and (250,150) in the bottom right.
        assertEquals(Color.RED, screen.getPixel(150, 100));
        assertEquals(Color.GREEN, screen.getPixel(250, 50));
        assertEquals(Color.BLUE, screen.getPixel(250, 150));
        // x = 50 lies outside the centred viewport, so nothing is drawn there and the pixel stays
        // fully transparent.
        assertEquals(0, screen.getPixel(50, 100));
    }
}
