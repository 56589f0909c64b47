/*
 * Draws TextStickers onto bitmaps and counts pixels. The styled sticker uses a bundled serif font,
 * a red text gradient, a blue 4 px border and a green shadow offset by 4, 4. The checks cover
 * staying within the sticker's own bounds, keeping its colour, and still drawing after cloning.
 * Export frames from drawFrame are checked for the time range, the scale factor, opacity, fade-in
 * and slide-up. The paint, frameAlpha and topRow helpers each draw on a new bitmap and scan every
 * pixel, so no result depends on an earlier draw.
 */
package sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.bs.tech.hsticker2.BaseSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import data.ColorCatalog;
import sticker.text.TextSticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The sticker is shown from 0 to 5,000,000. rebuildLayout runs after every style setter, as
     * each test here does before it reads sizes or draws.
     */
    private TextSticker styledSticker() {
        TextSticker sticker = new TextSticker(context, 720, "Hello");
        sticker.startTime = 0;
        sticker.endTime = 5_000_000L;
        sticker.setFont("text/font/DejaVuSerif.ttf", true);
        sticker.setTextGradient(ColorCatalog.parseColorItem(Arrays.asList("#FF0000", "#FF0000"), 6), -1);
        sticker.setBorderGradient(ColorCatalog.parseColorItem(Arrays.asList("#0000FF"), 0), -1);
        sticker.setBorderWidth(4);
        sticker.setShadowGradient(ColorCatalog.parseColorItem(Arrays.asList("#00FF00", "#000000"), 0), -1);
        sticker.setShadowX(4);
        sticker.setShadowY(4);
        sticker.setShadowRadius(3);
        sticker.rebuildLayout();
        return sticker;
    }

    /** Draws on a canvas twice the sticker's size; returns {pixels inside its bounds, outside, red inside}. */
    private static int[] paint(BaseSticker sticker) {
        int w = sticker.getWidth(), h = sticker.getHeight();
        // The canvas is twice the sticker's size, so anything drawn past the bounds lands in the
        // extra area and is counted as outside.
        Bitmap bitmap = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap));
        int inside = 0, outside = 0, red = 0;
        for (int y = 0; y < h * 2; y++) {
            for (int x = 0; x < w * 2; x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) == 0) continue;
                if (x < w && y < h) {
                    inside++;
                    // Only strongly red pixels count, so the blue border and the green shadow add
                    // nothing to this count.
                    if (Color.red(c) > 200 && Color.green(c) < 80 && Color.blue(c) < 80) red++;
                } else {
                    outside++;
                }
            }
        }
        return new int[]{inside, outside, red};
    }

    /** The highest pixel alpha of one export frame at the given time. */
    private static int frameAlpha(TextSticker sticker, long time) {
        Bitmap frame = Bitmap.createBitmap(sticker.getWidth() * 2, sticker.getHeight() * 2, Bitmap.Config.ARGB_8888);
        sticker.drawFrame(new Canvas(frame), time, 30, 1f);
        int max = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                max = Math.max(max, Color.alpha(frame.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void styledTextDrawsInsideItsBoundsAndTheCloneKeepsThem() {
        TextSticker sticker = styledSticker();
        assertTrue(sticker.getWidth() > 0 && sticker.getHeight() > 0);
        assertNotNull(sticker.getPaint().getTypeface());

        int[] drawn = paint(sticker);
        assertTrue("text drawn", drawn[0] > 0);
        assertEquals("nothing outside the bounds", 0, drawn[1]);
        assertTrue("text in its gradient colour", drawn[2] > 0);

        // The clone must be a separate object with the same size, bounds and border width, and
        // must also draw entirely inside its bounds.
        BaseSticker clone = sticker.clone();
        assertNotSame(sticker, clone);
        assertEquals(sticker.getWidth(), clone.getWidth());
        assertEquals(sticker.getHeight(), clone.getHeight());
        assertEquals(sticker.getBounds(), ((TextSticker) clone).getBounds());
        assertEquals(sticker.getBorderWidth(), ((TextSticker) clone).getBorderWidth());
        int[] cloneDrawn = paint(clone);
        assertEquals(0, cloneDrawn[1]);
        assertTrue(cloneDrawn[0] > 0);
    }

    @Test
    public void exportFrameDrawsOnlyInsideTheTimeRangeAndScaled() {
        TextSticker sticker = styledSticker();
        int w = sticker.getWidth(), h = sticker.getHeight();
        Bitmap late = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
        // 6,000,000 is past endTime (5,000,000), so this frame should stay blank; 2,000,000 falls
        // inside the range.
        sticker.drawFrame(new Canvas(late), 6_000_000L, 30, 2f);
        Bitmap shown = Bitmap.createBitmap(w * 2, h * 2, Bitmap.Config.ARGB_8888);
        sticker.drawFrame(new Canvas(shown), 2_000_000L, 30, 2f);
        boolean anyLate = false, anyFarCorner = false;
        for (int y = 0; y < h * 2; y++) {
            for (int x = 0; x < w * 2; x++) {
                anyLate |= Color.alpha(late.getPixel(x, y)) != 0;
                // The far quadrant (x ≥ w, y ≥ h) can only be reached if the factor of 2 enlarges
                // the drawing.
                if (x >= w && y >= h) anyFarCorner |= Color.alpha(shown.getPixel(x, y)) != 0;
            }
        }
        assertTrue("nothing after endTime", !anyLate);
        assertTrue("the scale of 2 reaches past the unscaled size", anyFarCorner);
    }

    @Test
    public void textOpacityAndFadeInShowInTheFrames() {
        TextSticker plain = new TextSticker(context, 720, "Hello");
        plain.startTime = 0;
        plain.endTime = 5_000_000L;
        // 128 is about half of 255; the upper limit of 130 leaves room for rounding.
        plain.setAlpha(128);
        plain.rebuildLayout();
        int plainAlpha = frameAlpha(plain, 2_000_000L);
        assertTrue("plain white text at half opacity: " + plainAlpha, plainAlpha > 0 && plainAlpha <= 130);

        TextSticker fading = new TextSticker(context, 720, "Hello");
        fading.startTime = 0;
        fading.endTime = 5_000_000L;
        fading.setTextGradient(ColorCatalog.parseColorItem(Arrays.asList("#FF0000", "#FF0000"), 6), -1);
        fading.setAnimationCode(1);
        fading.rebuildLayout();
        // 500,000 past a start of 0 falls inside the fade-in, so the peak alpha stays below 200;
        // at 2,000,000 the text is fully opaque.
        int half = frameAlpha(fading, 500_000L);
        assertTrue("half way through the fade-in: " + half, half < 200);
        assertEquals("opaque once the fade-in is over", 255, frameAlpha(fading, 2_000_000L));
    }

    /** The first row of the 720 x 720 export frame at the given time that the sticker draws on, or -1. */
    private static int topRow(TextSticker sticker, long time) {
        Bitmap frame = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        sticker.drawFrame(new Canvas(frame), time, 30, 1f);
        // The scan runs row by row, so it returns the topmost row that holds any non-transparent
        // pixel.
        for (int y = 0; y < 720; y++) {
            for (int x = 0; x < 720; x++) {
                if (Color.alpha(frame.getPixel(x, y)) != 0) return y;
            }
        }
        return -1;
    }

    @Test
    public void aScaledTextSlidesUpInScreenPixels() {
        TextSticker sticker = styledSticker();
        sticker.setAnimationCode(5);
        // After scaling, the box spans 0..2w × 0..2h. Moving it by (360 − w, 200 − h) centres it
        // at (360, 200).
        sticker.getMatrix().postScale(2f, 2f);
        sticker.getMatrix().postTranslate(360 - sticker.getWidth(), 200 - sticker.getHeight());
        // rest is taken after the slide has ended. For example, a height of 40 gives an expected
        // offset of (720 − 200 + 40) / 2 = 280 rows at the halfway point, within 3 px.
        int rest = topRow(sticker, 2_000_000L);
        // Half way up, the text is half way from below the frame's bottom edge to its place: its
        // centre (at 200) starts at 720 plus half its height on the screen (2 x its own).
        assertEquals(rest + (720 - 200 + sticker.getHeight()) / 2f, topRow(sticker, 500_000L), 3f);
    }

    @Test
    public void theCloneStillDrawsAfterTheOriginalTextChanges() {
        TextSticker sticker = styledSticker();
        BaseSticker clone = sticker.clone();
        // The original's text changes after the clone is made; the clone must still paint pixels
        // inside its bounds.
        sticker.setText("Hello again");
        assertTrue(paint(clone)[0] > 0);
    }
}
